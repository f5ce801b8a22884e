package com.obrinia.laitesmarthome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.obrinia.laitesmarthome.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app in its host, Robolectric, as a launcher would: LaiTeApplication, then
 * WelcomeActivity, then each screen it hands on to. Prints the screens it reached.
 * Run it with the README's start command; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class TryApp {

	@Test
	public void start() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		System.out.println("Application: " + org.robolectric.RuntimeEnvironment.getApplication().getClass().getName());
		Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		for (int hop = 0; hop < 3; hop++) {
			Thread.sleep(2200);
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next == null) {
				break;
			}
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			screen = Robolectric.buildActivity(type, next).setup().get();
			System.out.println("Screen: " + screen.getClass().getSimpleName());
		}
		System.out.println("Reached: " + screen.getClass().getSimpleName());
		android.widget.TextView field = screen.findViewById(R.id.et_pwd);
		if (field != null) {
			System.out.println("Its entry field shows: " + field.getText());
		}
	}
}
