/*
 * Holds the shared constants that the network classes read. These include the base addresses and
 * the timeouts in milliseconds. They also include the codes posted to a Handler as msg.what, the
 * success code compared with a reply's returnCode, and the form field name and charset used to
 * encode a request body.
 */
package com.garlevel.xiaofubao.common;

public final class Globals {
	/**
	 * 外网测试环境URL
	 */
	public static final String XFB_WAP_URL = "https://app.wallet.example";
	/******* 出版时请注意将版本号一到100 *************/
	public static final String INIT_VERSION = "100";
	/**
	 * 外网接口地址
	 */
	public static final String XFB_INTERFACE_URI = "http://interface.wallet.example";
	/** 初始化APP版本的文件 */
	public static final String VERSION_DATA = "version_data";
	/** 基础配置，例如版本号等 */
	public static final String VERSION = "version";
	/** 一分钟的毫秒数 */
	public static final long sec = 60 * 1000;
	/** 保存user的表明 */
	public static final String TB_USER = "xiaofubao@*&!23TB_USER";
	/** 需要刷新版本 */
	public static final int VERSION_REFRESH = 1;
	/** 刷新完成后是否有新版本 */
	public static final String CHECK_ISSHOW_VERSION = "check_isshow_version";
	/** 初始化版号号错误 */
	public static final String RETURN_ERROR = "999999";
	/** 初始化版号号正确 */
	public static final String RETURN_SUCESS = "000000";
	/** 默认编码UTF-8 */
	public final static String charset = "UTF-8";
	/**
	 * 验签公钥存放路径
	 */
	public static final String PUBLIC_KEY = "key/version.txt";
	/** 站内信RESULT的值 */
	public static final int RESULT_OK = 1 << 20;
	/**
	 * Failure code for msg.what. (1 << 24) + 1 is 16777217 and RESULT_OK is 1 << 20, which is
	 * 1048576, so a handler can tell the two outcomes apart by value.
	 */
	public static final int RESULT_ERROR = (1 << 24) + 1;
	/** 请求参数 */
	public final static String REQUEST_PARAM = "sign";
	/**
	 * 设置默认请求超时的毫秒为15秒
	 */
	public static final int DEFAULT_TIMEOUT = 15000;
	/**
	 * 设置校园卡请求超时的毫秒为25秒
	 */
	public static final int YKT_TIMEOUT = 25000;
	/**
	 * 设置GPRS链接超时毫秒为20秒
	 */
	public static final int GPRS_TIMEOUT = 20000;
	/**
	 * 缓存用户名称
	 */
	public static final String PHONE = "phone";
	/**
	 * 缓存用户密码
	 */
	public static final String LOGIN_PWD = "loginPwd";
	/** 发送短信标志 */
	public static final String REG_SEND_MSG = "reg_send_msg";
	/**
	 * These two flag names sit beside REG_SEND_MSG, and all three strings differ from one another.
	 */
	public static final String MODIFY_SEND_MSG = "modify_send_msg";
	public static final String FIND_PWD_SEND_MSG = "find_pwd_send_msg";

	/**
	 * Private so the class cannot be instantiated; it carries only static constants.
	 */
	private Globals() {

	}
}
