// Stand-in for the Facebook SDK (sharing is not rebuilt): a share is posted at once and its post
// id returns to the activity like the SDK's share screen's result would.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import java.util.UUID;

public class ShareDialog {

	static final int REQUEST_CODE = 0xfac1;

	private final Activity activity;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	public static boolean canShow(Class<?> contentType) {
		return contentType == ShareLinkContent.class;
	}

	public void registerCallback(CallbackManager callbackManager,
			final FacebookCallback<Sharer.Result> callback) {
		((CallbackManager.Impl) callbackManager).register(REQUEST_CODE, new CallbackManager.Handler() {
			@Override
			public void onResult(int resultCode, Intent data) {
				callback.onSuccess(new Sharer.Result(data.getStringExtra("post_id")));
			}
		});
	}

	public void show(ShareLinkContent content) {
		Intent result = new Intent().putExtra("post_id", UUID.randomUUID().toString());
		CallbackManager.Impl.deliver(activity, REQUEST_CODE, result);
	}
}
