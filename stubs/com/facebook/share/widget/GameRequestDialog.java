// Stand-in for the Facebook SDK (game requests are not rebuilt): a request is sent at once and its
// id returns to the activity like the SDK's request screen's result would.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GameRequestDialog {

	static final int REQUEST_CODE = 0xfac2;

	private final Activity activity;

	public GameRequestDialog(Activity activity) {
		this.activity = activity;
	}

	public void registerCallback(CallbackManager callbackManager,
			final FacebookCallback<Result> callback) {
		((CallbackManager.Impl) callbackManager).register(REQUEST_CODE, new CallbackManager.Handler() {
			@Override
			public void onResult(int resultCode, Intent data) {
				callback.onSuccess(new Result(data.getStringExtra("request_id"),
						data.getStringArrayListExtra("recipients")));
			}
		});
	}

	/**
	 * The content is ignored and recipients always come back empty, unlike the Facebook SDK, which
	 * shows the message in a dialog where the user picks recipients.
	 */
	public void show(GameRequestContent content) {
		Intent result = new Intent().putExtra("request_id", UUID.randomUUID().toString())
				.putStringArrayListExtra("recipients", new ArrayList<String>());
		CallbackManager.Impl.deliver(activity, REQUEST_CODE, result);
	}

	public static class Result {
		private final String requestId;
		private final List<String> recipients;

		Result(String requestId, List<String> recipients) {
			this.requestId = requestId;
			this.recipients = recipients;
		}

		public String getRequestId() {
			return requestId;
		}

		public List<String> getRequestRecipients() {
			return recipients;
		}
	}
}
