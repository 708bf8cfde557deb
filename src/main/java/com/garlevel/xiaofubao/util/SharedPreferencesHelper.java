/*
 * Reads, writes and removes single string entries in private SharedPreferences files chosen by
 * name. Each call reopens the file through the stored Context. Writes and removals use commit,
 * which blocks until the data is on disk, and its success flag is ignored.
 */
package com.garlevel.xiaofubao.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper {
	private Context context;

	public SharedPreferencesHelper(Context context) {
		this.context = context;
	}

	/**
	 * A null value is skipped, so the old stored value stays.
	 */
	public void writePerference(String fileName, String key, String value) {
		SharedPreferences statInfo = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = statInfo.edit();
		if (value != null) {
			editor.putString(key, value);
			// The editor is only committed when there is a value, so a null write leaves the file
			// untouched.
			editor.commit();
		}
	}

	/**
	 * Returns null when the key is absent.
	 */
	public String getPerference(String fileName, String key) {
		SharedPreferences statInfo = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return statInfo.getString(key, null);
	}

	public void removePerference(String fileName, String key) {
		SharedPreferences settings = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		settings.edit().remove(key).commit();
	}
}
