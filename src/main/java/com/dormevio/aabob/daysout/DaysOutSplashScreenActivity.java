/*
 * Shows the splash drawable through the parent's onCreate, and on every start launches the Days
 * Out guide activity through startGuideActivity.
 */
package com.dormevio.aabob.daysout;

import android.os.Bundle;

import com.dormevio.aaguide.Activities.SplashScreenActivity;

public class DaysOutSplashScreenActivity extends SplashScreenActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.drawable.splash);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		startGuideActivity(DaysOutGuideActivity.class);
	}
}
