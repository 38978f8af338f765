/*
 * Shows a ringing alarm over the lock screen for the AlarmModel passed in EXTRA_MODEL, plays its
 * sound and then closes itself. onCreate reads the model, fills in the text, starts playAlarm and
 * schedules stopAlarm on a view's message queue. Both ways out end in stopAlarmPlaying: the stop
 * button ends quietly, while the 10 second timeout also posts a notification before finishing. The
 * ringtone field is set only by playAlarm and stays null when no sound plays, so every stop path
 * checks it.
 */
package com.minetor.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.minetor.R;
import com.minetor.application.MineTorApplication;
import com.minetor.model.AlarmModel;

public class AlarmActivity extends Activity {
	/**
	 * The id is fixed, so each new missed-alarm notification replaces the previous one instead of
	 * stacking.
	 */
	private static int NOTIFICATION_ID = 1;

	private static final long STOP_ALARM_TIME = 10000; //10 sec before the alarm stops by itself

	public static final String EXTRA_MODEL = "extra_model";

	private Ringtone ringtone;

	private TextView textTitle,
			textAlarm;

	AlarmModel alarm;


	/**
	 * Posted in onCreate to fire after STOP_ALARM_TIME; passing true marks the alarm as
	 * unanswered, so a notification is left behind.
	 */
	private Runnable stopAlarm = new Runnable() {
		@Override
		public void run() {
			stopAlarmPlaying(true);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the screen appear over the lock screen, wakes the display and keeps it on while the
		// alarm shows.
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.activity_alarm);
		alarm = null;
		// Without the extra the screen still opens, but it shows no alarm text, plays nothing and
		// never times out.
		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(EXTRA_MODEL)) {
			alarm = getIntent().getParcelableExtra(EXTRA_MODEL);
		}

		findViewById(R.id.button_stop_alarm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopAlarmPlaying(false);
			}
		});

		textTitle = (TextView) findViewById(R.id.text_title);
		textAlarm = (TextView) findViewById(R.id.text_alarm);

		if (alarm != null) {
			// The two breaks put the name and the formatted time on separate lines, with a blank
			// line between them.
			String text = alarm.name + "<br/><br/>" + MineTorApplication.getInstance().getFormattedAlarmTime(alarm);
			textAlarm.setText(Html.fromHtml(text));

			playAlarm(alarm);

			textTitle.postDelayed(stopAlarm, STOP_ALARM_TIME);
		}
	}

	private void stopAlarmPlaying(boolean showNotification) {
		if (ringtone != null) {
			ringtone.stop();
		}
		// Cancels the pending timeout so that a manual stop cannot later trigger a second stop and
		// a notification.
		textTitle.removeCallbacks(stopAlarm);
		if (showNotification) {
			showNotification();
		}
		finish();
	}

	private void showNotification() {
		// Get a reference to the NotificationManager:
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// Set icon, text and timestamp
		int icon = R.drawable.icon;
		CharSequence tickerText = "Zmanim Clock";
		// Only reached from the timeout, which is scheduled only when alarm was non-null, so
		// alarm.name is available here.
		CharSequence contentText = alarm.name;
		long when = System.currentTimeMillis();

		// Set pending intent
		Intent intent = new Intent(this, HomeActivity.class);
		// Tapping the notification opens HomeActivity, and FLAG_AUTO_CANCEL below removes the
		// notification at that point.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);

		// Construct Notification
		Notification notification = new Notification(icon, tickerText, when);
		notification.setLatestEventInfo(this, tickerText, contentText, contentIntent);


		//Vibrate
		notification.defaults |= Notification.DEFAULT_VIBRATE;

		//Dismiss the notification when it is clicked
		notification.flags |= Notification.FLAG_AUTO_CANCEL;


		notificationManager.notify(NOTIFICATION_ID, notification);
	}

	private void playAlarm(AlarmModel alarm) {
		//Don't play the sound if the phone is in silent mode
		//And the user doesn't want to play the sound on silent
		if ((!isInSilentMode() || alarm.soundOnSilent) && alarm.sound) {
			Uri ringtoneUri = null;
			// A null or empty ringtone string leaves the uri null, which selects the default alarm
			// sound below.
			if (alarm.ringtone != null && alarm.ringtone.length() > 0) {
				ringtoneUri = Uri.parse(alarm.ringtone);
			}

			//No ringtone was chosen, use the default alarm sound
			if (ringtoneUri == null) {
				ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
			}
			ringtone = RingtoneManager.getRingtone(this.getApplicationContext(), ringtoneUri);
			ringtone.setStreamType(AudioManager.STREAM_ALARM);
			ringtone.play();
		}
	}

	private boolean isInSilentMode() {
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

		return audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT
				|| audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Consuming Back means the alarm can't be dismissed except with the stop button.
				result = true;
				break;
			case KeyEvent.KEYCODE_HOME:
				if (ringtone != null) {
					ringtone.stop();
				}
				//Falls through to the default handling
			default:
				result = super.onKeyDown(keyCode, event);
				break;
		}
		return result;
	}
}
