/*
 * Sends an HTTP POST off the calling thread and reports the outcome to a Handler. The result
 * arrives as a Message whose what is Globals.RESULT_OK, with the parsed JSONObject in obj, or
 * Globals.RESULT_ERROR. The constructor fixes the address, parameter map, handler and context.
 * requestQuery posts once on a new Thread. requestQueryVersion posts the same request; when that
 * reply's returnCode equals RETURN_SUCESS, it chains a version-check request and may store the
 * returned version data. In both methods the map is turned into a JSON array string, which
 * XfbPostRequest encrypts as the sign field.
 */
package com.garlevel.xiaofubao.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.garlevel.xiaofubao.common.Globals;
import com.garlevel.xiaofubao.common.InterFaceCode;
import com.garlevel.xiaofubao.util.BaseHelper;
import com.garlevel.xiaofubao.util.JsonParser;
import com.garlevel.xiaofubao.util.VersionData;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * -------------------------
 *   请求API 
 * -------------------------
 */
public class RequestManage {

  /**
   * Passed to every XfbPostRequest and to the VersionData calls.
   */
  private Context context;
  /**
   * 请求URL路径
   */
  private String url;
  /**
   * 请求参数
   */
  private Map<String, Object> map;
  /**
   * Receives one Message per request on each path in the code below.
   */
  private Handler handler;

  /**
   * 异步访问
   * @param context
   * @param url
   * @param map
   * @param handler
   */
  public RequestManage(String url, Map<String, Object> map, Handler handler,
      Context context) {
    this.context = context;
    this.url = url;
    this.map = map;
    this.handler = handler;
  }

  /**
   * 异步访问
   * @param timeout
   */
  public void requestQuery(final Integer timeout) {
    // Serialised on the caller's thread before the worker starts, so the worker sends the map as
    // it stood at this call.
    final String sign = JsonParser.toJSONArray(map).toString();
    new Thread(new Runnable() {
      @Override
      public void run() {
        XfbPostRequest xfb = new XfbPostRequest(context, url, sign);
        // A null timeout falls back to DEFAULT_TIMEOUT, 15000 ms; passing YKT_TIMEOUT instead
        // gives 25000.
        xfb.setTimeout((timeout == null) ? Globals.DEFAULT_TIMEOUT : timeout);
        final String result = xfb.sendRequest();
        Message msg = new Message();
        // A blank reply and an unparseable reply both end as RESULT_ERROR with obj left null.
        if (BaseHelper.isBlank(result)) {
          msg.what = Globals.RESULT_ERROR;
        } else {
          JSONObject obj = null;
          try {
            obj = JsonParser.stringToJSONObject(result);
          } catch (JSONException e) {
            // obj 保持为 null，下面按错误处理
          }
          if (obj == null) {
            msg.what = Globals.RESULT_ERROR;
          } else {
            msg.what = Globals.RESULT_OK;
            msg.obj = obj;
          }
        }
        // Sent from the worker thread; the Handler then runs it on the thread of its own Looper.
        handler.sendMessage(msg);
      }
    }).start();
  }

  /**
   * 异步访问
   * @param timeout
   */
  public void requestQueryVersion(final Integer timeout, final String pwd,
      final String phone) {
    // A fresh single-thread executor per call; the shutdown below lets the submitted task finish
    // and then releases the thread.
    ExecutorService executor = Executors.newSingleThreadExecutor();
    executor.submit(new Runnable() {
      @Override
      public void run() {
        Message msg = new Message();
        // Unlike requestQuery, the map is serialised inside the worker here, so changes made to it
        // before the task runs are sent.
        String r_sign = JsonParser.toJSONArray(map).toString();
        XfbPostRequest r_xfb = new XfbPostRequest(context, url, r_sign);
        r_xfb.setTimeout((timeout == null) ? Globals.DEFAULT_TIMEOUT : timeout);
        String r_result = r_xfb.sendRequest();
        if (BaseHelper.isBlank(r_result)) {
          msg.what = Globals.RESULT_ERROR;
          handler.sendMessage(msg);
        } else {
          try {
            JSONObject jsonObj = JsonParser.stringToJSONObject(r_result);
            // get throws JSONException when returnCode is absent, which the outer catch turns into
            // RESULT_ERROR. Only the string 000000 leads on to the version check.
            if (Globals.RETURN_SUCESS.equals(jsonObj.get("returnCode"))) {
              String version = VersionData.getVersion(context);
              Map<String, Object> map = BaseHelper.requestVersion(pwd, version,
                  phone);
              String sign = JsonParser.toJSONArray(map).toString();
              XfbPostRequest xfb = new XfbPostRequest(context,
                  Globals.XFB_WAP_URL + InterFaceCode.VERSION_URL, sign);
              // The version check always uses GPRS_TIMEOUT, 20000 ms, whatever timeout the caller
              // passed.
              xfb.setTimeout(Globals.GPRS_TIMEOUT);
              String versionresult = xfb.sendRequest();
              if (BaseHelper.isBlank(versionresult)) {
                msg.what = Globals.RESULT_ERROR;
              } else {
                // A parse failure here escapes the inner try; the outer catch still sends
                // RESULT_ERROR.
                JSONObject versionJson = JsonParser
                    .stringToJSONObject(versionresult);
                try {
                  if (Globals.RETURN_SUCESS.equals(versionJson
                      .getString("returnCode"))) {
                    msg.what = Globals.RESULT_OK;
                    // obj carries the first reply, jsonObj, not the version reply.
                    msg.obj = jsonObj;
                    // getInt throws if refresh is missing, which turns this success into
                    // RESULT_ERROR. Version data is written only when refresh equals
                    // VERSION_REFRESH, which is 1.
                    if (Globals.VERSION_REFRESH == versionJson.getInt("refresh")) {
                      VersionData.getJsonVersionDataList(context,
                          versionresult);
                      VersionData.addVersionData(context, versionresult);
                      VersionData.addVersion(context,
                          VersionData.getJsonVersion(versionresult));
                    }
                  } else {
                    msg.what = Globals.RESULT_ERROR;
                  }
                } catch (JSONException e) {
                  msg.what = Globals.RESULT_ERROR;
                }
              }
              handler.sendMessage(msg);
            } else {
              // A non-success returnCode on the first reply is still sent as RESULT_OK, so the
              // handler has to read returnCode itself.
              msg.what = Globals.RESULT_OK;
              msg.obj = jsonObj;
              handler.sendMessage(msg);
            }
          } catch (JSONException e) {
            msg.what = Globals.RESULT_ERROR;
            handler.sendMessage(msg);
          }
        }
      }
    });
    executor.shutdown();
  }
}
