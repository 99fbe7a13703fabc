// Stand-in for the Facebook SDK (sign-in is not rebuilt): a login succeeds at once with a local
// token and profile, and the result returns to the activity like the SDK's login screen's would.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;
import java.util.Date;
import java.util.UUID;

public class LoginManager {

	static final int REQUEST_CODE = 0xface;
	private static final long TOKEN_LIFETIME = 60L * 24 * 3600 * 1000;
	static final String LOCAL_USER_ID = "100000000000001";
	static final String LOCAL_USER_NAME = "Facebook User";

	private static LoginManager instance;

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager,
			final FacebookCallback<LoginResult> callback) {
		((CallbackManager.Impl) callbackManager).register(REQUEST_CODE, new CallbackManager.Handler() {
			@Override
			public void onResult(int resultCode, Intent data) {
				if (resultCode == Activity.RESULT_OK && AccessToken.getCurrentAccessToken() != null) {
					callback.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken()));
				} else {
					callback.onCancel();
				}
			}
		});
	}

	/**
	 * The permissions are ignored here, whereas the Facebook SDK asks the user to grant them and
	 * its token holds only those granted.
	 */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		AccessToken.setCurrentAccessToken(new AccessToken(UUID.randomUUID().toString(), LOCAL_USER_ID,
				new Date(System.currentTimeMillis() + TOKEN_LIFETIME)));
		Profile.setCurrentProfile(new Profile(LOCAL_USER_ID, LOCAL_USER_NAME));
		CallbackManager.Impl.deliver(activity, REQUEST_CODE, new Intent());
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
		Profile.setCurrentProfile(null);
	}
}
