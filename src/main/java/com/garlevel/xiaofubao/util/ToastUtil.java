/*
 * Static helpers that show a short toast pinned to either the top or the centre of the screen.
 */
package com.garlevel.xiaofubao.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {

	public static void showToastTop(Context context,String content){
		Toast toast=Toast.makeText(context ,
				content, Toast.LENGTH_SHORT);
		// Zero x and y offsets keep the toast flush at the gravity position.
		toast.setGravity(Gravity.TOP, 0, 0);//设置位置
		toast.show();
	}
	public static void showToastCenter(Context context, String content){
		Toast toast=Toast.makeText(context, content, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);//设置位置
		toast.show();
	}
	


}
