/*
 * Checked IOException subtype that carries no message or cause.
 */
package com.garlevel.xiaofubao.util;

import java.io.IOException;

public class CEStreamExhausted extends IOException {
	
	public CEStreamExhausted(){
		
	}
}
