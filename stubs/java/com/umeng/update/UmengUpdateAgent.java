// Stand-in for the Umeng update SDK, which no registry serves. A newer version is "published" only by setting
// the system property stub.update.version to a version code (a test's or a try's own call); update() answers
// the listener later on the main thread: status 0 with the response when that code is above the app's
// manifest versionCode, else 1.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static UmengUpdateListener listener;

	public static void update(final Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				int published = Integer.getInteger("stub.update.version", 0);
				int installed;
				try {
					installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
				} catch (Exception e) {
					installed = Integer.MAX_VALUE;
				}
				if (listener != null) {
					boolean newer = published > installed;
					listener.onUpdateReturned(newer ? 0 : 1, newer ? new UpdateResponse(published) : null);
				}
			}
		});
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
		new AlertDialog.Builder(context).setTitle("发现新版本").setMessage("新版本 " + response.version + " 已发布，请更新。")
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
