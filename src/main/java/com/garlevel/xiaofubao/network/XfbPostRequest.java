/*
 * Provides the address and form body for a POST carried out by AbstractPostRequest. The body is a
 * single field named by Globals.REQUEST_PARAM. Its value is sign encrypted with an RSA public key
 * obtained through RsaKey and then URL-encoded in UTF-8.
 */
package com.garlevel.xiaofubao.network;

import android.content.Context;

import com.garlevel.xiaofubao.common.Globals;
import com.garlevel.xiaofubao.util.Rsa;
import com.garlevel.xiaofubao.util.RsaKey;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.interfaces.RSAPublicKey;

/**
 * 此类用于同ServietApi交互初始化XfbPostRequest
 */
public class XfbPostRequest extends AbstractPostRequest {
  private Context context;
  /**
   * 网路连接路径
   */
  private String url;

  /**
   * Plain text to encrypt; when it is null, writeData writes no body field.
   */
  private String sign;

  private XfbPostRequest() {
  };

  /**
   * 构造函数
   * @param context
   * @param url
   * @param sign
   */
  public XfbPostRequest(Context context, String url, String sign) {
    this.context = context;
    this.sign = sign;
    this.url = url;

  }

  /**
   * 子类实现获取URL的方法
   * @return
   */
  @Override
  public String getUrl() {
    return url;
  }

  /**
   * 公钥加密
   * @param info
   * @return
   */
  private String getRsaSign(String info) {
    // A new RsaKey is built each time a body is written.
    RsaKey rsakey = new RsaKey(context);
    RSAPublicKey key = rsakey.getPublicKey();
    return Rsa.encrypt(info.getBytes(), key);
  }

  /**
   * 提交POST数据
   * 
   * @throws java.io.IOException
   */
  @Override
  public void writeData() throws IOException {
    if (sign != null) {
      // The body starts with &, so it reads &sign= followed by the encoded ciphertext.
      write("&");
      write(URLEncoder.encode(Globals.REQUEST_PARAM,
          Globals.charset));
      write("=");
      // Encryption happens here at write time rather than in the constructor.
      write(URLEncoder.encode(getRsaSign(sign),
          Globals.charset));
    }
  }

  @Override
  protected String getContentType() {
    // This matches the name=value pairs that writeData produces.
    return "application/x-www-form-urlencoded";
  }
}
