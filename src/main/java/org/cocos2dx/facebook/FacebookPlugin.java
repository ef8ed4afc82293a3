/*
 * Wraps the SimpleFacebook client for the game's native layer as a lazily created singleton: login
 * and logout, profile and friend queries, photo, feed and story publishing, invites and friend
 * requests. The lifecycle hooks must run first, because __handleOnCreate stores the activity and
 * __handleOnResume creates the client that most calls dereference. Most public calls post their
 * SDK work to the Android UI thread. Results reach native code through FacebookExport, posted to
 * the GL thread for login and photo or feed publishing, and called straight from the listener
 * otherwise. Progress and alert dialogs give the user feedback.
 */
package org.cocos2dx.facebook;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.doubleugames.DoubleUCasino.Logger;
import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookServiceException;
import com.facebook.widget.WebDialog;
import com.facebook.widget.WebDialog.OnCompleteListener;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebook.OnFriendsRequestListener;
import com.sromku.simple.fb.SimpleFacebook.OnInviteListener;
import com.sromku.simple.fb.SimpleFacebook.OnLoginListener;
import com.sromku.simple.fb.SimpleFacebook.OnProfileRequestListener;
import com.sromku.simple.fb.SimpleFacebook.OnPublishListener;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.entities.Photo;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.entities.Story;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPlugin {

	private static final String TAG = FacebookPlugin.class.getSimpleName();
	
	/**
	 * Created by getInstance on first use and kept afterwards; the private constructor leaves
	 * getInstance as the only way to obtain it.
	 */
	private static FacebookPlugin instance_ = null;
	
    /**
     * Set by __handleOnCreate; every dialog and every thread hop in this class goes through it.
     */
    Cocos2dxActivity activity_		= null;
	/**
	 * Null until __handleOnResume runs with an activity set, then replaced on each resume by what
	 * SimpleFacebook.getInstance returns.
	 */
	SimpleFacebook simpleFacebook_	= null;
	/**
	 * Non-null only while a progress dialog is on screen; showProgress and hideProgress keep it
	 * that way.
	 */
	ProgressDialog progress_ 		= null;
	
	public static FacebookPlugin getInstance() {
		if(instance_ == null) {
			instance_ = new FacebookPlugin();
		}	
		return instance_;
	}
	
	private FacebookPlugin() {
	}

	// Export Methods ======================================================================================================================================================
	public boolean isSessionOpened() {
		// Reads the client directly on the calling thread, so it needs __handleOnResume to have
		// run first; before that simpleFacebook_ is null.
		return simpleFacebook_.isLogin();
	}
	
	public void openSession() {
		Logger.d(TAG, "openSession");
		
		activity_.runOnUiThread(new Runnable() {
			public void run() {
				simpleFacebook_.login(new OnLoginListener(){
					@Override
					public void onFail(String reason) {
						Logger.d(TAG, "openSession() / onFail");
						// A failed or throwing login logs out and shows an alert but sends no
						// native callback, so native code hears only of success or declined
						// permissions.
						closeSession();
						showAlert("Failed to open session.");
					}
					
					@Override
					public void onException(Throwable throwable) {
						Logger.d(TAG, "openSession() / onException");
						closeSession();
						showAlert("Failed to open session.");
					}
					
					@Override
					public void onThinking() {
						Logger.d(TAG, "openSession() / onThinking");
					}
					
					@Override
					public void onNotAcceptingPermissions() {
						// Declined permissions is the only login outcome reported as a cancel, and
						// unlike onSessionOpened it is called straight from the listener with no
						// GL-thread hop.
						FacebookExport.onLoginCancel();
						Logger.d(TAG, "openSession() / onNotAcceptingPermissions");						
					}
					
					@Override
					public void onLogin() {
						Logger.d(TAG, "openSession() / onLogin");
						// Success is posted to the GL thread, where the cocos2d-x native code
						// runs.
						activity_.runOnGLThread(new Runnable() {
							public void run() {
								FacebookExport.onSessionOpened();
							}
						});
					}
				});
			}
		});
	}
	
	public void closeSession() {
		Logger.d(TAG, "closeSession");
		
		// Does nothing before __handleOnResume has created the client; the logout is posted to the
		// UI thread with no listener, so its result is never reported.
		if (simpleFacebook_!= null) {
			activity_.runOnUiThread(new Runnable() {
				public void run() {
					simpleFacebook_.logout(null);
				}
			});
		}
	}

	public void getUserData() {
		Logger.d(TAG, "getUserData");
	    
		activity_.runOnUiThread(new Runnable() {
			public void run() {
				// A failure or an exception shows an alert; native code gets no user-data callback
				// for either.
				simpleFacebook_.getProfile(new OnProfileRequestListener(){
					@Override
					public void onFail(String reason) {
						showAlert("Failed to get user information.");
					}
					
					@Override
					public void onException(Throwable throwable) {
						showAlert("Failed to get user information.");
					}
					
					@Override
					public void onThinking() {
						
					}
					
					@Override
					public void onComplete(Profile profile) {
						// FacebookExport converts the profile to JSON and hands it to native code
						// directly from this listener.
						FacebookExport.onGetUserData(profile);
					}
				});
			}
		});
	}
	
	// Inner Methods =======================================================================================================================================================	
	
	
	private void showProgress() {
		Logger.d(TAG, "showProgress");
		
		// Only one dialog exists at a time, so a second call while one is showing does nothing;
		// back press and outside touches cannot dismiss it, so it stays until hideProgress runs.
		if(progress_ == null) {			
			progress_ = new ProgressDialog(activity_);
			progress_.setMessage("Please wait...");
			progress_.setCancelable(false);
			progress_.setCanceledOnTouchOutside(false);
			progress_.show();
		}
	}
	
	private void hideProgress() {
		Logger.d(TAG, "hideProgress");
		
		// Clearing the field lets the next showProgress build a fresh dialog; with no dialog shown
		// this method does nothing.
		if(progress_ != null) {
			progress_.dismiss();
			progress_ = null;
		}
	}
	
	private void showAlert(String message) {
		// The OK button has no listener, so tapping it only dismisses the dialog; building and
		// showing a dialog needs a Looper thread, normally the UI thread.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity_);
        builder.setTitle("Facebook").
        setMessage(message)
        .setPositiveButton("OK", null);
            
        AlertDialog dialog = builder.create();
        dialog.show();		
	}
	
	// Social Methods ===========================================================================================================================
	
	
	
	public void postPhotoSync(final String type, String filePath) {
	    
		Logger.d(TAG, "postPhotoSync");
		
		// The file is decoded on the caller's thread before the UI-thread hop;
		// BitmapFactory.decodeFile returns null when it cannot decode the file.
		final Bitmap image = BitmapFactory.decodeFile(filePath);
		final Photo photo = new Photo(image);
		
		activity_.runOnUiThread(new Runnable(){
			public void run() {
				// The progress dialog stays up until one of the three terminal callbacks below
				// hides it; type is passed back unchanged in both the success and the failure
				// callback.
				showProgress();
				simpleFacebook_.publish(photo, new OnPublishListener() {
					
					@Override
					public void onFail(String reason) {
						Logger.d(TAG, "postPhotoSync: onFail");
						hideProgress();
						activity_.runOnGLThread(new Runnable() {
							public void run() {
								FacebookExport.onPostPhotoFailed(type);
							}
						});
					}
					
					@Override
					public void onException(Throwable throwable) {
						Logger.d(TAG, "postPhotoSync: onException");
						hideProgress();
						activity_.runOnGLThread(new Runnable() {
							public void run() {
								FacebookExport.onPostPhotoFailed(type);
							}
						});
					}
					
					@Override
					public void onThinking() {
						Logger.d(TAG, "postPhotoSync: onThinking");
					}
					
					@Override
					public void onComplete(String id) {
						Logger.d(TAG, "postPhotoSync: onComplete");
						hideProgress();
						activity_.runOnGLThread(new Runnable() {
							public void run() {
								FacebookExport.onPostPhotoComplete(type);
							}
						});
					}
				});
			}
		});
	}
	
	public void postFeedSync(final String json) {
	    
		Logger.d(TAG, "postFeedSync");
		
	    // Every field is read with getString, so a missing key throws JSONException; the catch
	    // only prints it, no dialog appears and native code gets neither a complete nor a failed
	    // callback.
	    try {
			JSONObject obj = new JSONObject(json);
			final String name = obj.getString("name");
			final String caption = obj.getString("caption");
			final String description = obj.getString("description");
			final String image_url = obj.getString("image_url");
			final String link = obj.getString("link");

			activity_.runOnUiThread(new Runnable() {
				public void run() {
					showProgress();
					Feed feed = new Feed.Builder()
			    	.setName(name)
			    	.setCaption(caption)
			    	.setDescription(description)
			    	.setPicture(image_url)
			    	.setLink(link)
			    	.build();
			    	    
					simpleFacebook_.publish(feed, new OnPublishListener() {
						
						@Override
						public void onFail(String reason) {
							Logger.d(TAG, "postFeedSync: onFail");
							hideProgress();
							// The reason, and below the exception message, is logged only when
							// present, so a null never reaches Log.e.
							if(reason != null){
								Log.e(TAG,reason);
							}
							activity_.runOnGLThread(new Runnable() {
								public void run() {
									FacebookExport.onPostFeedFailed();
								}
							});
						}
						
						@Override
						public void onException(Throwable throwable) {
							Logger.d(TAG, "postFeedSync: onException");
							hideProgress();
							if((throwable != null) && (throwable.getMessage() != null)){
								Log.e(TAG,throwable.getMessage());
							}
							activity_.runOnGLThread(new Runnable() {
								public void run() {
									FacebookExport.onPostFeedFailed();
								}
							});
						}
						
						@Override
						public void onThinking() {
							Logger.d(TAG, "postFeedSync: onThinking");
						}
						
						@Override
						public void onComplete(String id) {
							Logger.d(TAG, "postFeedSync: onComplete");
							hideProgress();
							activity_.runOnGLThread(new Runnable() {
								public void run() {
									// An empty post id counts as a failure; any other id, null
									// included, counts as success, since "".equals(null) is false.
									if("".equals(id))
										FacebookExport.onPostFeedFailed();
									else
										FacebookExport.onPostFeedComplete();
								}
							});
						}
					},true);
				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void publishLevelUp(final int level){
		Logger.d(TAG,"publishLevelUp");
		
		activity_.runOnUiThread(new Runnable() {
			public void run() {
				
				// The level goes out as a decimal string property under the reach action; here and
				// in the other story publishers every outcome is only logged and nothing reaches
				// native code.
				final Story story = new Story.Builder()
				.setObject("level" , "http://games.example/facebook/etc/opengraph/levelup.php")
				.addObjectProperty("level", Integer.toString(level))
				.setAction("reach")
				.build();
				simpleFacebook_.publish(story , new OnPublishListener() {
					@Override
					public void onFail(String reason) {
						Logger.d(TAG,"publishLevelUp: onFail");
					}

					@Override
					public void onException(Throwable throwable) {
						Logger.d(TAG,"publishLevelUp: onException");
					}

					@Override
					public void onThinking() {
						Logger.d(TAG,"publishLevelUp: onThinking");
					}

					@Override
					public void onComplete(String id) {
						Logger.d(TAG,"publishLevelUp: onComplete");
					}
				});
			}
		});
	}
	
	public void publishJackpot(final long amount,final String gamename){
		Logger.d(TAG,"publishJackpot");
		
		activity_.runOnUiThread(new Runnable() {
			public void run() {
				
				// Long.toString keeps the full long range, so 1234567890123 is sent as
				// "1234567890123".
				final Story story = new Story.Builder()
				.setObject("jackpot" , "http://games.example/facebook/etc/opengraph/jackpot.php")
				.addObjectProperty("amount", Long.toString(amount))
				.addObjectProperty("gamename", gamename)
				.setAction("win")
				.build();
				simpleFacebook_.publish(story , new OnPublishListener() {
					@Override
					public void onFail(String reason) {
						Logger.d(TAG,"publishJackpot: onFail");
					}

					@Override
					public void onException(Throwable throwable) {
						Logger.d(TAG,"publishJackpot: onException");
					}

					@Override
					public void onThinking() {
						Logger.d(TAG,"publishJackpot: onThinking");
					}

					@Override
					public void onComplete(String id) {
						Logger.d(TAG,"publishJackpot: onComplete");
					}
				});
			}
		});
	}
	
	public void publishPlayGame(final int slotIdx, final String slotName){
		
		Logger.d(TAG,"publishPlayGame");
		
		
		// Indices above 500 are table games, the rest are slots
		if(slotIdx > 500){
			activity_.runOnUiThread(new Runnable() {
				public void run() {
					
					final Story story = new Story.Builder()
					.setObject("fun_game" , "http://games.example/facebook/etc/opengraph/table_enter.php")
					.addObjectProperty("gameidx", Integer.toString(slotIdx))
					.addObjectProperty("gamename", slotName)
					.setAction("enjoy")
					.build();
					simpleFacebook_.publish(story , new OnPublishListener() {
						@Override
						public void onFail(String reason) {
							Logger.d(TAG,"publishPlayGame: onFail");
						}

						@Override
						public void onException(Throwable throwable) {
							Logger.d(TAG,"publishPlayGame: onException");
						}

						@Override
						public void onThinking() {
							Logger.d(TAG,"publishPlayGame: onThinking");
						}

						@Override
						public void onComplete(String id) {
							Logger.d(TAG,"publishPlayGame: onComplete");
						}
					});
				}
			});
		}
		else{
			activity_.runOnUiThread(new Runnable() {
				public void run() {
					
					final Story story = new Story.Builder()
					.setObject("play_game" , "http://games.example/facebook/etc/opengraph/slot_enter.php")
					.addObjectProperty("slotidx", Integer.toString(slotIdx))
					.addObjectProperty("slotname", slotName)
					.setAction("play")
					.build();
					simpleFacebook_.publish(story , new OnPublishListener() {
						@Override
						public void onFail(String reason) {
							Logger.d(TAG,"publishPlayGame: onFail");
						}

						@Override
						public void onException(Throwable throwable) {
							Logger.d(TAG,"publishPlayGame: onException");
						}

						@Override
						public void onThinking() {
							Logger.d(TAG,"publishPlayGame: onThinking");
						}

						@Override
						public void onComplete(String id) {
							Logger.d(TAG,"publishPlayGame: onComplete");
						}
					});
				}
			});
		}
}
	
	public void getFriendList() {
		Logger.d(TAG, "getFriendList()");
		
		activity_.runOnUiThread(new Runnable() {
			public void run() {
				// Completion hands the whole list to FacebookExport, which makes one native call
				// per friend or one placeholder call for an empty list; both outcomes are called
				// from the listener without a GL-thread hop.
				simpleFacebook_.getFriends(new OnFriendsRequestListener(){

					@Override
					public void onFail(String reason) {
						Logger.d(TAG, "getFriendList: onFail");
						FacebookExport.onGetFriendListFailed();
					}

					@Override
					public void onException(Throwable throwable) {
						Logger.d(TAG, "getFriendList: onException");
						FacebookExport.onGetFriendListFailed();
					}

					@Override
					public void onThinking() {
						Logger.d(TAG, "getFriendList: onThinking");
					}

					@Override
					public void onComplete(List<Profile> friends) {
						Logger.d(TAG, "getFriendList: onComplete");
						FacebookExport.onGetFriendListCompleted(friends);
					}
				});
			}
		});
	}
	
	public void inviteFriends(String to, String message) {
		Logger.d(TAG, "inviteFriends()");
		activity_.runOnUiThread(new Runnable() {
			public void run() {
				// Native code gets one of three results, completed, failed or canceled, each
				// called directly from the listener.
				simpleFacebook_.invite(to, message, new OnInviteListener(){

					@Override
					public void onFail(String reason) {
						Logger.d(TAG, "inviteFriends: onFail");
						FacebookExport.onInviteFailed();
					}

					@Override
					public void onException(Throwable throwable) {
						Logger.d(TAG, "inviteFriends: onException");
						
						// Error code 4201 is reported as a cancelled invite
						if(throwable instanceof FacebookServiceException) {
						FacebookServiceException serviceException = (FacebookServiceException)throwable;
						FacebookRequestError error = serviceException.getRequestError();
						// A service error with any code other than 4201 counts as an ordinary
						// failure, as does every other exception type.
						int errorCode = error.getErrorCode();
							if(errorCode == 4201){
								FacebookExport.onInviteCanceled();
							}
							else{
								FacebookExport.onInviteFailed();
							}
						}
						else{
							FacebookExport.onInviteFailed();
						}
						
					}

					@Override
					public void onComplete(List<String> invitedFriends, String requestId) {
						Logger.d(TAG, "inviteFriends: onComplete");
						// The invited friend ids and the request id are not passed on; native code
						// learns only that the invite succeeded.
						FacebookExport.onInviteCompleted();
					}

					@Override
					public void onCancel() {
						Logger.d(TAG, "inviteFriends: onCancel");
						FacebookExport.onInviteCanceled();
					}
				});
			}
		});
	}
	
	
	
	 public void __handleOnCreate(Cocos2dxActivity activity, Bundle savedInstanceState) {
	        // Only stores the activity; the client is created later, in __handleOnResume.
	        activity_ = activity;
	    }

	 public void __handleOnResume() {
	        if(activity_ != null)
	        {
	        	// The client is fetched again and app activation is logged on every resume; both
	        	// are skipped if no activity has been stored.
	        	simpleFacebook_ =SimpleFacebook.getInstance(activity_);
	        	AppEventsLogger.activateApp(activity_);
	        }
	        
		}
	 
	 public void __handleActivityResult(int requestCode, int resultCode, Intent data){
		 // Before the first resume the client is null, so activity results arriving then are
		 // dropped.
		 if(simpleFacebook_ != null){
			 simpleFacebook_.onActivityResult(activity_, requestCode, resultCode, data);
		 }
	 }
	 
	 
	 public void requestFriend(String facebookId){
		 Logger.d(TAG, "inviteFriends()");
			activity_.runOnUiThread(new Runnable() {
				public void run() {
					
					// The friends web dialog gets the target user id, the app id and a fixed
					// message; the Bundle is built on the UI thread, where the dialog is then
					// shown.
					Bundle params = new Bundle();
					params.putString("methods", "friends");
					params.putString("id", facebookId);
					params.putString("app_id", "YOUR_FACEBOOK_APP_ID");
					params.putString("message", "Req");
					
					openRequestFriendDialog(params);
				}
			});
	 }
	 
	 
	 
	 

	 
private void openRequestFriendDialog (Bundle params) {
	    
	    WebDialog dialog = new WebDialog(activity_, "friends", params, android.R.style.Theme_Translucent_NoTitleBar, new OnCompleteListener(){
	        public void onComplete(Bundle values, FacebookException error) {
	            // Both a user cancel and any other error report onRequestFriendFailed, so native
	            // code cannot tell them apart.
	            if(error != null) {
	                if(error instanceof FacebookOperationCanceledException) {
	                    // User clicked Cancel
	                    FacebookExport.onRequestFriendFailed();
	                }else {
	                    FacebookExport.onRequestFriendFailed();
	                }
	            }else {
	                // A request id is returned only when the request was sent
	                final Object obj = values.get( "request" );
	                
	                // With no error but also no request key in the result, native code still gets
	                // onRequestFriendFailed.
	                if( obj == null ) {
	                    FacebookExport.onRequestFriendFailed();
	                }else {
	                    FacebookExport.onRequestFriendCompleted();
	                }
	            }
	        }
	    });
	    
	    Window dialogWindow = dialog.getWindow();
	    
	    // The window flags are set before show, so the status bar stays hidden while the dialog is
	    // up.
	    dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	            WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    dialog.show();
	}

/**
 * Looks up keys to[0] through to[size - 2] and skips absent ones; for a Bundle of 3 entries it
 * checks to[0] and to[1], and if only to[1] exists the result holds that one id.
 */
private static List<String> fetchInvitedFriends(Bundle values) {
    List<String> friends = new ArrayList<String>();
    int i;

    int size = values.size();
    for (i = 0; i < (size - 1); i++) {

        String key = String.format("to[%d]", i);
        String friendId = values.getString(key);
        if (friendId != null) {
            friends.add(friendId);
        }
    }

    return friends;
}
}
