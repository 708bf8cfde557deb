package com.garlevel.xiaofubao.util;

public final class CheckFormat {
	private CheckFormat() {
	}

	/** 11位手机号码 */
	public static boolean checkPhone(String phone) {
		// Whole-string match of 11 digits starting with 1, so "13800000000" passes while
		// "23800000000" and the 12-digit "138000000001" fail.
		return phone != null && phone.matches("1\\d{10}");
	}

	/** 密码长度6-16位 */
	public static boolean validatelenpwd(String pwd) {
		// Bounds are inclusive: "abc12" (5 characters) fails and "abc123" (6 characters) passes.
		return pwd != null && pwd.length() >= 6 && pwd.length() <= 16;
	}
}
