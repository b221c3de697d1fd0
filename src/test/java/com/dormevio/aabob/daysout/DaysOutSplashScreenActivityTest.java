/*
 * Checks with Robolectric that the splash screen shows its splash drawable and starts the guide
 * activity on creation and again after a restart.
 */
package com.dormevio.aabob.daysout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DaysOutSplashScreenActivityTest {

	@Test
	public void showsTheSplashAndStartsTheGuideOnEachStart() {
		ActivityController<DaysOutSplashScreenActivity> controller =
				Robolectric.buildActivity(DaysOutSplashScreenActivity.class).setup();
		DaysOutSplashScreenActivity splash = controller.get();
		ImageView image = splash.findViewById(R.id.splashImage);
		assertEquals(R.drawable.splash, shadowOf(image.getDrawable()).getCreatedFromResId());
		assertEquals(DaysOutGuideActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

		// Expects a second start of the guide after stop, restart and start on the same instance,
		// so starting it from onCreate alone would fail this check.
		controller.pause().stop().restart().start();
		assertEquals(DaysOutGuideActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
