package com.minetor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the launcher does, under Robolectric: the application from the manifest, then
 * its MAIN/LAUNCHER activity, and prints what the screen shows. Run by the README's start command;
 * its name keeps it out of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("Application: " + app.getClass().getName());

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		// Resolves the launcher activity from the manifest. Its class is then loaded by that name.
		ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
		// The explicit class makes the built activity receive the same intent the launcher would
		// send.
		launch.setClassName(app, info.activityInfo.name);
		System.out.println("Launcher activity: " + info.activityInfo.name);

		@SuppressWarnings("unchecked")
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
		Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
		print(activity.getWindow().getDecorView());
	}

	private void print(View view) {
		// Only visible TextViews print. Views without a positive id print an empty name.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
			System.out.println("  " + name + ": " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
