package com.garlevel.xiaofubao.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper {
	private Context content;

	public SharedPreferencesHelper(Context content) {
		this.content = content;
	}

	/**
	 * qppname names the preference file and name is the key. A null value is skipped, so the old
	 * stored value stays.
	 */
	public void writePerference(String qppname, String name, String dateString) {
		SharedPreferences statInfo = content.getSharedPreferences(qppname, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = statInfo.edit();
		if (dateString != null) {
			editor.putString(name, dateString);
			// commit writes at once and blocks until the write is done.
			editor.commit();
		}
	}

	/**
	 * Here name is the file and value is the key. Returns null when the key is absent.
	 */
	public String getPerference(String name, String value) {
		SharedPreferences statInfo = content.getSharedPreferences(name, Context.MODE_PRIVATE);
		String dateString = statInfo.getString(value, null);
		return dateString;
	}

	public void removePerference(String name, String value) {
		SharedPreferences settings = content.getSharedPreferences(name, Context.MODE_PRIVATE);
		settings.edit().remove(value).commit();
	}
}
