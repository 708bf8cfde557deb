/*
 * Checked IOException subtype that carries a message about malformed data.
 */
package com.garlevel.xiaofubao.util;

import java.io.IOException;

//数据格式不合法
public class CEFormatException extends IOException{
	public CEFormatException(String message){
		super(message);
	}
	
}
