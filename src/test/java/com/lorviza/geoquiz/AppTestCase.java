package com.lorviza.geoquiz;

import static org.junit.Assert.assertTrue;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.lorviza.geoquiz.db.AchievementAdapter;
import com.lorviza.geoquiz.db.AchievementHandler;
import com.lorviza.geoquiz.db.DatabaseAdapter;
import com.lorviza.geoquiz.db.DatabaseHandler;
import com.lorviza.geoquiz.db.HighScoreAdapter;
import com.lorviza.geoquiz.db.HighScoreHandler;
import com.lorviza.geoquiz.network.HttpClient;
import com.lorviza.geoquiz.utils.DeviceUuidGenerator;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Base of the app's tests. The app keeps static singletons that would outlive one test while
 * each test gets a new application and new database files, so they are cleared after each test.
 * The framework's own TabHost runs (see FrameworkTabHost).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FrameworkTabHost.class, FrameworkTabHost.Spec.class})
public abstract class AppTestCase {

	@After
	public void clearSingletons() throws Exception {
		clear(DatabaseAdapter.class, "instance", "sqliteDb");
		clear(DatabaseHandler.class, "dh");
		clear(AchievementAdapter.class, "instance", "sqliteDb");
		clear(AchievementHandler.class, "dh");
		clear(HighScoreAdapter.class, "instance");
		clear(HighScoreHandler.class, "dh");
		clear(HttpClient.class, "connectivityManager");
		clear(DeviceUuidGenerator.class, "deviceuuid");
		clear(com.facebook.GraphRequest.class, "scores");
		AccessToken.setCurrentAccessToken(null);
		Profile.setCurrentProfile(null);
	}

	private static void clear(Class<?> type, String... fields) throws Exception {
		for (String name : fields) {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	/** Runs the main looper until the background work (an AsyncTask) shows, at most 10 s. */
	protected static void await(BooleanSupplier done) {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(10));
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
		}
		assertTrue(done.getAsBoolean());
	}
}
