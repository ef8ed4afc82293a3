/*
 * Sends JSON log records to a web log server: each public send method parses JSON into a "value"
 * object, tags it with a "logtype" and passes it to sendData, which starts a thread running
 * SendDataRoutine to POST it. The static mLastestJsonData keeps the last JSON given to
 * sendActionLog or sendSoundLog; the back-key and purchase methods copy it, overwrite some fields
 * and send the result, so they send nothing until one of those two has run.
 */
package org.cocos2dx.weblog;

import com.doubleugames.DoubleUCasino.Logger;

import java.util.ArrayList;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeblogPlugin 
{
	private static final String TAG = WeblogPlugin.class.getSimpleName();
	private static WeblogPlugin instance_ = null;

	/**
	 * Stored before parsing, so text that is not a JSON object is still kept, and later back-key
	 * and purchase calls then fail to parse it and send nothing.
	 */
	private static String mLastestJsonData = null;
    
	public static WeblogPlugin getInstance() {
		if (instance_ == null) {
			instance_ = new WeblogPlugin();
		}
		return instance_;
	}
	
	/**
	 * Read once at class initialization from the system property weblog.url or the default, so
	 * setting the property later has no effect.
	 */
	private static final String SERVER_URL = getServerUrl(); 

	private static String getServerUrl() {
		return System.getProperty("weblog.url", "http://weblog.example/mobile/log/m_analysis_log.php");
	}
	
	private WeblogPlugin() {
		// constructor
	}

	
	/**
	 * Each instance sends one record on its own thread with its own HttpClient, which the finally
	 * block shuts down whether or not the send succeeds.
	 */
	private class SendDataRoutine implements Runnable 
	{
		JSONObject obj_ = null;
		
		public SendDataRoutine(JSONObject obj) {
			obj_ = obj;
		}
		
		@Override
		public void run() {

			/*
			 * 데이터리스트 생성
			 */
			JSONObject objWrapper = new JSONObject();
			// The record goes in a one-element array, so the sent text is
			// {"data":[{"logtype":...,"value":...}]}.
			JSONArray dataList = new JSONArray();
			dataList.put(obj_);
			try {
				objWrapper.put("data", dataList);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			/*
			 * 데이터 작성
			 */
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // The whole wrapper travels as the single URL-encoded form field json_list.
            nameValuePairs.add(new BasicNameValuePair("json_list", objWrapper.toString()));

            /*
             * 전송
             */
            HttpClient httpClient = new DefaultHttpClient();
            try {
                HttpPost httpPost = new HttpPost(SERVER_URL);
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
                httpPost.setEntity(entity);

                Logger.d(TAG, "executing " + httpPost.getURI());
                Logger.d(TAG, "json: " + objWrapper.toString());

                // The status code and body are only logged; nothing reports them back to the
                // caller.
                HttpResponse response = httpClient.execute(httpPost);
                int statusCode = response.getStatusLine().getStatusCode();
                HttpEntity responseEntity = response.getEntity();
                final String body = IOUtils.toString(responseEntity.getContent(), "UTF-8");

                Logger.d(TAG, "response " + statusCode + ": " + body);

            } catch (Exception e) {
            	// Any failure is logged here and the record is dropped.
            	Logger.d(TAG, "sending failed: " + SERVER_URL);
            	e.printStackTrace();
            } finally {
            	httpClient.getConnectionManager().shutdown();
            }
		}
	}
	
	private void sendData(JSONObject obj) {
		// A new thread per record means records sent close together can reach the server in any
		// order.
		SendDataRoutine sendDataRoutine = new SendDataRoutine(obj);
		Thread thread = new Thread(sendDataRoutine);
		thread.start();
	}
	
	public void sendActionLog(String json) {
		try {
			mLastestJsonData = json;
			
			JSONObject value = new JSONObject(json);
			JSONObject data = new JSONObject();
			data.put("logtype", "actionlog");
			data.put("value", value);
			sendData(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void sendSoundLog(String json) {		
		try {
			mLastestJsonData = json;
			
			JSONObject value = new JSONObject(json);
			JSONObject data = new JSONObject();
			data.put("logtype", "soundlog");
			data.put("value", value);
			sendData(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void sendBackkeyActionLog(String coin, String networkCoin) {
		if( TextUtils.isEmpty(mLastestJsonData) ) return;
		
		try {
			// Parsed afresh on each call, so the stored string stays unchanged; the seven puts
			// replace those keys and keep every other field of the last action or sound log.
			JSONObject value = new JSONObject(mLastestJsonData);
			value.put("category", "Activity");
			value.put("category_info", "");
			value.put("action", "Back Key");
			// With networkCoin "1200" this becomes "Show Popup/1200".
			value.put("action_info", "Show Popup/" + networkCoin);
			value.put("staytime", "");
			value.put("isplaynow", "");
			value.put("coin", coin);
			
			JSONObject data = new JSONObject();
			data.put("logtype", "actionlog");
			data.put("value", value);
			sendData(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void sendBackkeyCancelActionLog(String coin, String networkCoin) {
		if( TextUtils.isEmpty(mLastestJsonData) ) return;
		
		try {
			JSONObject value = new JSONObject(mLastestJsonData);
			value.put("category", "Activity");
			value.put("category_info", "");
			value.put("action", "Back Key");
			// The same record as sendBackkeyActionLog except for this prefix.
			value.put("action_info", "Cancel/" + networkCoin);
			value.put("staytime", "");
			value.put("isplaynow", "");
			value.put("coin", coin);
			
			JSONObject data = new JSONObject();
			data.put("logtype", "actionlog");
			data.put("value", value);
			sendData(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void sendPurchaseActionLog(String order, String receipt, String signature) {
		if( TextUtils.isEmpty(mLastestJsonData) ) return;
		
		// Summarizes receipt and signature by at most their first 8 characters plus their length:
		// a 20-character receipt starting "abcdefgh" with no signature gives
		// "R(abcdefgh./20)/S(null)".
		String actionInfo = "";
		
		if( !TextUtils.isEmpty(receipt) ) {
			int size = receipt.length();
			
			// A string of exactly 8 characters takes the else branch and is kept whole, as in
			// "R(abcdefgh/8)".
			if( size > 8 ) {
				actionInfo += "R(" + receipt.substring(0, 8) + "./" + size + ")";
        	} else {
        		actionInfo += "R(" + receipt + "/" + size + ")";
        	}
		} else {
			actionInfo +="R(null)";
		}
		actionInfo += "/";
		if( !TextUtils.isEmpty(signature) ) {
        	int size = signature.length();
        	
        	if( size > 8 ) {
        		actionInfo += "S(" + signature.substring(0, 8) + "./" + size + ")";
        	} else {
        		actionInfo += "S(" + signature + "/" + size + ")";
        	}
		} else {
			actionInfo += "S(null)";
		}
		
		try {
			JSONObject value = new JSONObject(mLastestJsonData);
			value.put("category", "PURCHASE");
			value.put("category_info", order);
			value.put("action", "ENTER(P)");
			value.put("action_info", actionInfo);
			value.put("staytime", "");
			value.put("isplaynow", "");
			// Coin is cleared here, unlike the back-key logs, which take it from the caller.
			value.put("coin", "");
			
			JSONObject data = new JSONObject();
			data.put("logtype", "actionlog");
			data.put("value", value);
			sendData(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does not touch mLastestJsonData, so common logs never feed the back-key or purchase records.
	 */
	public void sendCommonLog(String json) {
		try {
			JSONObject value = new JSONObject(json);
			JSONObject data = new JSONObject();
			data.put("logtype", "commlog");
			data.put("value", value);
			sendData(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
