package com.garlevel.xiaofubao.common;

/**
 * 用户数据
 */
public class User {
  /**
   * 用户手机号
   */
  private String phone;
  /**
   * 用户登陆密码
   */
  private String userLoginPwd;

  /**
   * @return the phone
   */
  public String getPhone() {
    return phone;
  }

  /**
   * @param phone the phone to set
   */
  public void setPhone(String phone) {
    this.phone = phone;
  }

  /**
   * @return the userLoginPwd
   */
  public String getUserLoginPwd() {
    return userLoginPwd;
  }

  /**
   * @param userLoginPwd the userLoginPwd to set
   */
  public void setUserLoginPwd(String userLoginPwd) {
    this.userLoginPwd = userLoginPwd;
  }
}
