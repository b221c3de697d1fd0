package com.dormevio.aaguide.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.dormevio.aaguide.R;

/** The guide's splash screen: shows the guide's splash art and opens the guide. */
public abstract class SplashScreenActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState, int splashDrawable) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		((ImageView) findViewById(R.id.splashImage)).setImageResource(splashDrawable);
	}

	protected void startGuideActivity(Class<?> guideActivity) {
		startActivity(new Intent(this, guideActivity));
	}
}
