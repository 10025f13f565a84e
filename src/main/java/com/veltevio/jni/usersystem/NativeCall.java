/*
 * Takes a JSON command string from native code and dispatches it on its "action" field; "analyze"
 * is the only action handled. procAnalyze reads the "data" object and forwards by its "type" to
 * the analyzer from AnalyzerManager, and most types also send a report to the daemon service.
 * checkDeamonReport sends such reports only within 120 seconds of BaseActivity.timeStart, unless
 * the "deamon" type forces them. JSON errors are printed and the call returns with no effect.
 */
package com.veltevio.jni.usersystem;

import android.os.RemoteException;

import com.veltevio.BaseActivity;
import com.veltevio.jni.analyze.ext.AnalyzerInterface;
import com.veltevio.jni.analyze.ext.AnalyzerManager;
import com.veltevio.jni.service.DeamonHelper;
import com.veltevio.jni.service.IDeamonService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeCall {

	private static final String KEY_ACTION_ANALYZE = "analyze";


	/**
	 * Malformed JSON, a missing or blank action, or an unknown action all return silently.
	 */
	public static void callFunc(String json) {
		JSONObject jsonObj;
		try {
			 jsonObj = new JSONObject(json);
		} catch ( JSONException e ) {
			e.printStackTrace();
			return;
		}
		
		String act;
		try {
			act = jsonObj.getString("action");
		} catch (JSONException e) {
			e.printStackTrace();
			return ;			
		}
		
		act = act.trim();
		if ( act.length() == 0 ) {
			return ;
		}
		
		if ( act.equals(KEY_ACTION_ANALYZE)) {
			procAnalyze(jsonObj);
		}  
	}

	private static void procAnalyze(JSONObject jsonObj) {
		try {
			JSONObject obj = jsonObj.getJSONObject("data");
			String type = obj.getString("type").trim();
			// "init" needs key, debug and channel. If any is missing, a JSONException skips init
			// entirely. Debug is on only for the string "1".
			if ( type.equals("init") ) {
				AnalyzerInterface analyzer  = AnalyzerManager.getAnalyzer();
				String key = obj.getString("key");
				String dbg = obj.getString("debug");
				String channel = obj.getString("channel");
				
				boolean bDebug = false;
				if ( dbg.equals("1") ) {
					bDebug = true;
				}
				 
				analyzer.init(null, key);
				analyzer.setDebug(bDebug);
				analyzer.setChannel(channel);
				
			} else if ( type.equals("evt_count") ) {
				String id = obj.getString("id").trim();
				// A blank id skips both the analyzer and the daemon report. "params" must be
				// present even when it is empty.
				if ( id.length() > 0) {
					JSONObject params = obj.getJSONObject("params");
					HashMap<String, String> map = getMapFromJson(params);
					
					AnalyzerInterface analyzer  = AnalyzerManager.getAnalyzer();
					// An empty params map uses the onEvent overload that takes no map.
					if ( map.size() > 0 ) {
						analyzer.onEvent(null, id, map );
					} else {
						analyzer.onEvent(null, id);
					}
					checkDeamonReport(id, map,false);
				}
			} else if ( type.equals("evt_value") ) {
				String id = obj.getString("id").trim();
				if ( id.length() > 0 ) {
					JSONObject params = obj.getJSONObject("params");
					 
					HashMap<String, String> map = getMapFromJson(params);
					
					// "value" is read before any call, so a missing or non-integer value throws
					// and nothing is sent.
					int value = obj.getInt("value");
					AnalyzerInterface analyzer  = AnalyzerManager.getAnalyzer();
					analyzer.onEventValue(null, id, map, value);
					checkDeamonReport(id, map,false);
				} 				
			} else if ( type.equals("error") ) {
				String msg = obj.getString("msg").trim();
				AnalyzerInterface analyzer  = AnalyzerManager.getAnalyzer();
				analyzer.onError(null, msg);
				
				// Errors go to the daemon under the fixed event name "error", with the message as
				// the only parameter.
				HashMap<String, String> mapDeamon = new HashMap<String, String>();
				mapDeamon.put("msg", msg);
				checkDeamonReport("error", mapDeamon,false);
			} else if ( type.equals("deamon") ) {
				String id = obj.getString("id").trim();
				if ( id.length() > 0) {
					JSONObject params = obj.getJSONObject("params");
					HashMap<String, String> map = getMapFromJson(params);	
					// The "deamon" type bypasses the analyzer and passes must=true, so it is sent
					// whatever the elapsed time.
					checkDeamonReport(id, map,true);
				} 
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return ;			
		}
		
	}

	/**
	 * With must=false, the report is sent only while less than 120,000 ms have passed since
	 * BaseActivity.timeStart: 119,999 ms sends, 120,000 ms returns. It builds
	 * {"act":"report","type":event,"data":{...}} and passes the string to execTask. Nothing is
	 * sent when the service is null, and a RemoteException is only printed.
	 */
	private static void checkDeamonReport(String event, HashMap<String, String> data,boolean must ) throws JSONException {
		
		if ( !must ) {
			if ( System.currentTimeMillis() - BaseActivity.timeStart >= 120 * 1000 ) {
				return ;
			}
		}
		IDeamonService deamon = DeamonHelper.getService();
		if ( deamon != null ) {
			JSONObject json = new JSONObject();
			json.put("act", "report");
			json.put("type", event);
			JSONObject jsonParam = new JSONObject();
			
			Iterator<Map.Entry<String,String>> it = data.entrySet().iterator();
			while ( it.hasNext() ) {
				Map.Entry<String,String> en = it.next();
				jsonParam.put(en.getKey(), en.getValue());
			}
			json.put("data", jsonParam);
			try {
				deamon.execTask(json.toString());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} 	 
	}

	private static HashMap<String, String> getMapFromJson(JSONObject params)
			throws JSONException {
		// Copies every key of params into a new map, casting each value to String.
		Iterator<String> it = params.keys();
		HashMap<String, String> map = new HashMap<String, String>();
		while ( it.hasNext() ) {
			final String key = it.next();
			final String value = (String)params.get( key );
			map.put(key, value);
		}
		return map;
	}


 
}
