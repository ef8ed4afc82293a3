/*
 * Carries Facebook results from Java into native game code: most members are native callbacks, and
 * the Java helpers turn SDK objects into JSON strings for the matching native overload. A profile,
 * from either Profile or GraphUser, becomes one object with userid, nickname, lastname, firstname
 * and gender. Friend lists go out one friend per native call. Nothing here switches threads;
 * callers choose the thread.
 */
package org.cocos2dx.facebook;

import com.doubleugames.DoubleUCasino.Logger;
import com.facebook.model.GraphUser;
import com.sromku.simple.fb.entities.Profile;

import java.util.List;

import org.json.JSONObject;

public class FacebookExport {

	private static final String TAG = FacebookExport.class.getSimpleName();

	public static native void onLoginCancel();
	
	
	public static native void onPostPhotoComplete(String type);
	public static native void onPostPhotoFailed(String type);
	public static native void onPostFeedComplete();
	public static native void onPostFeedFailed();
	
	public static native void onGetFriendListFailed();
	
	
	public static native void onInviteCompleted();
	public static native void onInviteFailed();
	public static native void onInviteCanceled();
	public static native void onRequestFriendCompleted();
	public static native void onRequestFriendFailed();
	
	public static native void onSessionOpened();
	
	static native void onGetUserData(String data);
	/**
	 * org.json's put drops a key whose value is null, so native code can receive fewer than five
	 * fields.
	 */
	static void onGetUserData(Profile profile) {
		
		JSONObject passObj = new JSONObject();
		try {
			passObj.put("userid", profile.getId());
			passObj.put("nickname", profile.getName());
			passObj.put("lastname", profile.getLastName());
			passObj.put("firstname", profile.getFirstName());
			passObj.put("gender", profile.getGender());			
		} catch (Exception e){
			e.printStackTrace();
		}
		onGetUserData(passObj.toString());
	}
	
	static void onGetUserData(GraphUser user) {
		
		JSONObject passObj = new JSONObject();
		try {
			passObj.put("userid", user.getId());
			passObj.put("nickname", user.getName());
			passObj.put("lastname", user.getLastName());
			passObj.put("firstname", user.getFirstName());
			// If the user map has no gender entry, toString throws, the catch prints it, and the
			// JSON still goes out with the four earlier keys.
			passObj.put("gender", user.asMap().get("gender").toString());
		} catch (Exception e){
			e.printStackTrace();
		}
		onGetUserData(passObj.toString());
	}

	
	
	static void onGetFriendListCompleted(List<Profile> friends) {
		JSONObject jsonObject = new JSONObject();

		// An empty list still makes one native call, with empty id, name and url and a length of
		// 0.
		if(friends.size()==0)
		{

			try {
				jsonObject.put("id", "");
				jsonObject.put("name", "");
				jsonObject.put("url", "");

			} catch (Exception e) {

				e.printStackTrace();
			}

			onGetFriendListCompleted(jsonObject.toString(),0);
		}
		else {
			// Each friend is passed to native code separately, together with the total count
			for (int i = 0; i < friends.size(); i++) {

				// One JSONObject is reused, so each put overwrites the previous friend's values;
				// three friends give three calls, each with length 3.
				Profile friend = friends.get(i);

				try {
					jsonObject.put("id", friend.getId());
					jsonObject.put("name", friend.getName());
					jsonObject.put("url", friend.getPicture());


				} catch (Exception e) {

					e.printStackTrace();
				}


				Logger.d(TAG, "onGetFriendListCompleted() / data : " + jsonObject.toString());
				onGetFriendListCompleted(jsonObject.toString(),friends.size());
			}
		}
	}
	static native void onGetFriendListCompleted(String data,int len);
}
