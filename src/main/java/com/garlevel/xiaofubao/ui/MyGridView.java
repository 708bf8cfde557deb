/*
 * A GridView with only the attribute constructor, so layouts can inflate it by name.
 */
package com.garlevel.xiaofubao.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** 首页一页业务宫格 */
public class MyGridView extends GridView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
