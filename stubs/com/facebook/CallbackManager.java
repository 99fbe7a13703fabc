// Stand-in for the Facebook SDK (sign-in and sharing are not rebuilt): results come back to the
// activity's onActivityResult, as the SDK's own screens return them, and the activity hands them
// to its CallbackManager, which runs the callback registered for that request code.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {

	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new Impl();
		}
	}

	/** Runs a result that came back for one request code. */
	interface Handler {
		void onResult(int resultCode, Intent data);
	}

	class Impl implements CallbackManager {

		private final Map<Integer, Handler> handlers = new HashMap<Integer, Handler>();

		public void register(int requestCode, Handler handler) {
			handlers.put(requestCode, handler);
		}

		@Override
		public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
			Handler handler = handlers.get(requestCode);
			if (handler == null) {
				return false;
			}
			handler.onResult(resultCode, data);
			return true;
		}

		/** Returns a result to the activity as a finished SDK screen would. */
		public static void deliver(Activity activity, int requestCode, Intent data) {
			try {
				Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class,
						Intent.class);
				m.setAccessible(true);
				m.invoke(activity, requestCode, Activity.RESULT_OK, data);
			} catch (ReflectiveOperationException e) {
				throw new FacebookException(e.toString());
			}
		}
	}
}
