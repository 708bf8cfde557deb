/*
 * Keeps a version string and its version data under two keys. Each is held in the in-memory
 * CaceHashMapUtil and also in the Globals.TB_USER preferences file. Reads try the cache first and
 * then the file. getVersion falls back to Globals.INIT_VERSION, while getVersionData may return
 * null. Static helpers parse a version number and a business list from JSON, and remove clears
 * both keys from both stores.
 */
package com.garlevel.xiaofubao.util;

import android.content.Context;

import com.garlevel.xiaofubao.common.Globals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VersionData {
    private VersionData() {
        
    }
    
    public static String getVersion(Context context) {
    	// The cast assumes the cache holds a String under this key.
    	String version = (String) CaceHashMapUtil.get(Globals.VERSION);
    	// A blank cache entry falls through to preferences, and the value found there is not put
    	// back into the cache.
    	if (BaseHelper.isBlank(version)) {
        	version = new SharedPreferencesHelper(context).getPerference(Globals.TB_USER, Globals.VERSION);

    	}
    	if(BaseHelper.isBlank(version)){
    		version = Globals.INIT_VERSION;
    	}
        return version;
    }
    
    public static void addVersion(Context context, String version) {
    	CaceHashMapUtil.add(Globals.VERSION,version);
        // A null version is stored in the cache but skipped by writePerference, so the old
        // preferences value stays.
        new SharedPreferencesHelper(context).writePerference(Globals.TB_USER, Globals.VERSION, version);
    }
    
    public static String getVersionData(Context context){
    	String version_data = (String) CaceHashMapUtil.get(Globals.VERSION_DATA);
    	if (BaseHelper.isBlank(version_data)) {
    		version_data = new SharedPreferencesHelper(context).getPerference(Globals.TB_USER, Globals.VERSION_DATA);

    	}
    	return version_data;
    }
    public static void addVersionData(Context context,String version_data){
    	CaceHashMapUtil.add(Globals.VERSION_DATA,version_data);
        new SharedPreferencesHelper(context).writePerference(Globals.TB_USER, Globals.VERSION_DATA, version_data);

    }
    /**
	 * 获取版本号
	 */
    public static String getJsonVersion(String json) {
		// This default is what comes back if parsing throws JSONException, for example when
		// "versionNo" is absent.
		String version=Globals.INIT_VERSION;

		try {
			JSONObject jsonObject =JsonParser.stringToJSONObject(json);
			version = jsonObject.getString("versionNo");
		} catch (JSONException e) {
		}
		return version;
	}
	/**
	 * 获取版本的数据列表
	 */
	public static List<Map<String, Object>> getJsonVersionDataList(Context context, String json){
		List<Map<String, Object>> businessList = new ArrayList<Map<String, Object>>();
		if(!BaseHelper.isBlank(json)){
			try {
				// Each element of the "bussi" array becomes a map with bCode, bName and bPic, in
				// array order.
				JSONArray arr = JsonParser.stringToJSONObject(json).getJSONArray("bussi");
				JSONObject versionjson = null;
				for(int i=0; i < arr.length(); i++){
					versionjson = arr.getJSONObject(i);
			         Map<String, Object> map = new HashMap<String, Object>();
			         map.put("bCode", versionjson.getString("bCode"));
			         map.put("bName", versionjson.getString("bName"));
			         map.put("bPic", versionjson.getString("bPic"));
			         businessList.add(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		return businessList;
	}
	public static void remove(Context context){
		// Each key is removed from both the cache and the preferences file, so later reads fall
		// back to defaults.
		CaceHashMapUtil.remove(Globals.VERSION);
		SharedPreferencesHelper mSPH = new SharedPreferencesHelper(context);
		mSPH.removePerference(Globals.TB_USER, Globals.VERSION);
		CaceHashMapUtil.remove(Globals.VERSION_DATA);
		mSPH.removePerference(Globals.TB_USER, Globals.VERSION_DATA);
	}
}
