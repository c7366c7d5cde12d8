/*
 * Builds a single centered text view that shows the app name and the installed version name, which
 * it reads from the package manager when the screen is created.
 */
package com.lorrolor;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the lookup fails, this stays empty and the screen shows "Version " with nothing after
		// it.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		TextView about = new TextView(this);
		about.setGravity(Gravity.CENTER);
		about.setText(getString(R.string.app_name) + "\nVersion " + version);
		setContentView(about);
	}
}
