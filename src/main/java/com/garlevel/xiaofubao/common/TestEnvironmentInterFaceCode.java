/*
 * Copies InterFaceCode's paths and type names unchanged but replaces most numeric operation codes
 * with 6001. Eight fields share the value 6001: USER_RESETLOGINPWD, USER_REG, USER_LOGIN,
 * REG_USER, USER_SEND_MSG, USER_CHECK_MSG_CODE, USER_REG_SEND_MSG and USER_REG_CHECK_MSG. Code
 * that picks an operation by one of these values alone therefore cannot distinguish them here.
 * VERSION_CODE and QUERY_ORDER keep the production values 00001 and 1001. The type names 1, 4, 6,
 * 7, phoneCheck, register, sendMsg and checkMsg also match production and stay distinct.
 */
package com.garlevel.xiaofubao.common;

/*
 * ---------------------------------
 *        生活平台接口相关类 -2
 * ---------------------------------
 */
public class TestEnvironmentInterFaceCode {
  /**
   * 获取版本更新接口
   */
  public static final String VERSION_CODE = "00001";
  /**
   * Identical to InterFaceCode.VERSION_URL, so the version check differs between environments only
   * by its base address.
   */
  public static final String VERSION_URL = "/outer/refreshVersion.shtml";

  /*
   * ---------------------------------
   * 业务数据接口
   * ---------------------------------
   */
  public static final String BUSS_URL = "/outer/busi.shtml";
  /**
   * 1001:账单查询接口
   */
  public static final String QUERY_ORDER = "1001";
  /**
   * 6001:重置密码.
   */
  public static final String USER_RESETLOGINPWD = "6001";

  /*
   * ---------------------------------
   * 用户中心接口
   * ---------------------------------
   */
  public static final String XFB_USER_URL = "/interPhone/userOperate.shtml";
  /**
   * Same path as in InterFaceCode; only the base address joined before it changes per environment.
   */
  public static final String XFB_USER_REG = "/interPhone/userWap.shtml";

  /**
   * 6001:用户注册.
   */
  public static final String USER_REG = "6001";
  /**
   * 6001:登陆.
   */
  public static final String USER_LOGIN = "6001";
  /**
   * 6001:快速注册，检查手机号码是否存在.
   */
  public static final String REG_USER = "6001";
  /**
   * 6001:注册发送短信验证码
   */
  public static final String USER_SEND_MSG = "6001";
  /**
   * 6001:注册检查短信验证码
   */
  public static final String USER_CHECK_MSG_CODE = "6001";

  /**
   * 7:检查短信验证码.
   */
  public static final String USER_INTER_TYPE_CHECK_MSG_CODE = "7";
  /**
   * 6:发送验证码
   */
  public static final String USER_INTER_TYPE_SEND_MSG = "6";
  /**
   * 4:重置密码
   */
  public static final String USER_INTER_TYPE_RESETLOGINPWD = "4";
  /**
   * 1:登陆
   */
  public static final String USER_INTER_TYPE_LOGIN = "1";
  /**
   * phoneCheck:注册检查手机号码
   */
  public static final String USER_INTER_TYPE_REG = "phoneCheck";
  /**
   * register:注册
   */
  public static final String REG_USER_TYPE = "register";
  /**
   * sendMsg:注册发送短信
   */
  public static final String USER_REG_SEND_MSG_TYPE = "sendMsg";
  /**
   * 6001:注册发送短信验证码
   */
  public static final String USER_REG_SEND_MSG = "6001";
  /**
   * 6001:注册检查短信验证码
   */
  public static final String USER_REG_CHECK_MSG = "6001";
  /**
   * checkMsg:注册检查短信验证码
   */
  public static final String USER_REG_CHECK_MSG_TYPE = "checkMsg";

  /**
   * Private constructor, so only the static fields are used.
   */
  private TestEnvironmentInterFaceCode() {
  }
}
