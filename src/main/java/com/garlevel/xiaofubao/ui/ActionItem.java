/*
 * Holds one popup menu entry: its title, plus an icon resolved from a drawable id when the item is
 * built.
 */
package com.garlevel.xiaofubao.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** 标题栏弹窗的一项 */
public class ActionItem {
	public final CharSequence mTitle;

	public final Drawable mDrawable;

	public ActionItem(Context context, String title, int drawableId) {
		this.mTitle = title;
		this.mDrawable = context.getResources().getDrawable(drawableId);
	}
}
