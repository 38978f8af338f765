/*
 * Base screen for editing the settings an AlarmModel shares with every alarm: weekdays,
 * notification, sound, play-on-silent and ringtone. onCreate calls findViews, then setListeners,
 * and calls init only when an EXTRA_ALARM was passed. Subclasses override these hooks and must set
 * their layout before calling super.onCreate, because findViews looks up views in it. A null alarm
 * means a new alarm is being created. The ringtone choice lives in selectedAlarmRingtone, updated
 * by the picker result, for subclasses to copy into the model when saving.
 */
package com.minetor.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.minetor.R;
import com.minetor.model.AlarmModel;

public abstract class AlarmSettingsActivity extends Activity {
	protected AlarmModel alarm;

	public static final String EXTRA_ALARM = "extra_alarm";

	//CheckBoxes
	private CheckBox checkSunday,
			checkMonday,
			checkTuesday,
			checkWednesday,
			checkThursday,
			checkFriday,
			checkSaturday;

	protected CheckBox checkPopNotification,
			checkSound,
			checkPlayOnSilent;

	private Button buttonChooseSound;

	/**
	 * Empty means no ringtone was chosen, and playback then uses the default alarm sound.
	 */
	protected String selectedAlarmRingtone = "";

	/**
	 * Request code that lets onActivityResult match the picker's result to this request.
	 */
	private static final int PICK_RINGTONE = 1;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViews();

		setListeners();
		//Load the arguments and initialize the fields
		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(EXTRA_ALARM)) {
			alarm = getIntent().getParcelableExtra(EXTRA_ALARM);
			init();
		} else {
			alarm = null;
		}
	}

	/**
	 * Copies the model into the controls; it reads alarm directly, so it is only called when alarm
	 * is non-null.
	 */
	protected void init() {
		selectedAlarmRingtone = alarm.ringtone;
		//Update the initial value on the UI
		checkPopNotification.setChecked(alarm.notification);
		checkSound.setChecked(alarm.sound);
		checkPlayOnSilent.setChecked(alarm.soundOnSilent);
		setAlarmDays();
	}

	protected void setListeners() {
		buttonChooseSound.setOnClickListener(listener);
	}

	/**
	 * Handles only the choose-sound button; subclasses attach their own listeners in setListeners.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.button_choose_sound:
					chooseRingtone();
					break;
			}
		}
	};

	protected void findViews() {
		//Days
		checkSunday = (CheckBox) findViewById(R.id.check_sunday);
		checkMonday = (CheckBox) findViewById(R.id.check_monday);
		checkTuesday = (CheckBox) findViewById(R.id.check_tuesday);
		checkWednesday = (CheckBox) findViewById(R.id.check_wednesday);
		checkThursday = (CheckBox) findViewById(R.id.check_thursday);
		checkFriday = (CheckBox) findViewById(R.id.check_friday);
		checkSaturday = (CheckBox) findViewById(R.id.check_saturday);

		checkPopNotification = (CheckBox) findViewById(R.id.check_pop_notification);
		checkSound = (CheckBox) findViewById(R.id.check_sound);
		checkPlayOnSilent = (CheckBox) findViewById(R.id.check_play_on_silent);

		buttonChooseSound = (Button) findViewById(R.id.button_choose_sound);
	}

	/**
	 * Each checkbox is checked when its day's bit is set in the alarmDays mask.
	 */
	protected void setAlarmDays() {
		checkMonday.setChecked((alarm.alarmDays & AlarmModel.MONDAY) > 0);
		checkTuesday.setChecked((alarm.alarmDays & AlarmModel.TUESDAY) > 0);
		checkWednesday.setChecked((alarm.alarmDays & AlarmModel.WEDNESDAY) > 0);
		checkThursday.setChecked((alarm.alarmDays & AlarmModel.THURSDAY) > 0);
		checkFriday.setChecked((alarm.alarmDays & AlarmModel.FRIDAY) > 0);
		checkSaturday.setChecked((alarm.alarmDays & AlarmModel.SATURDAY) > 0);
		checkSunday.setChecked((alarm.alarmDays & AlarmModel.SUNDAY) > 0);
	}

	/**
	 * Builds the mask by OR-ing one flag per checked day; e.g. Sunday and Friday checked gives
	 * SUNDAY | FRIDAY, and no day checked gives 0.
	 */
	protected int getAlarmDays() {
		int days = 0;
		if (checkSunday.isChecked()) {
			days |= AlarmModel.SUNDAY;
		}
		if (checkMonday.isChecked()) {
			days |= AlarmModel.MONDAY;
		}
		if (checkTuesday.isChecked()) {
			days |= AlarmModel.TUESDAY;
		}
		if (checkWednesday.isChecked()) {
			days |= AlarmModel.WEDNESDAY;
		}
		if (checkThursday.isChecked()) {
			days |= AlarmModel.THURSDAY;
		}
		if (checkFriday.isChecked()) {
			days |= AlarmModel.FRIDAY;
		}
		if (checkSaturday.isChecked()) {
			days |= AlarmModel.SATURDAY;
		}
		return days;
	}

	protected void chooseRingtone() {
		final Intent chooserIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);

		// The current choice is passed to the picker so it opens with that sound selected; an
		// empty string passes nothing.
		if (selectedAlarmRingtone.length() > 1) {
			chooserIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(selectedAlarmRingtone));
		}

		startActivityForResult(chooserIntent, PICK_RINGTONE);
	}


	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// A picked "none" gives a null uri, stored as an empty string so playback falls back to the
		// default sound.
		if (requestCode == PICK_RINGTONE && resultCode == Activity.RESULT_OK) {
			final Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			if (uri != null) {
				selectedAlarmRingtone = uri.toString();
				Log.d("JC", uri.toString());
			} else {
				selectedAlarmRingtone = "";
				Log.d("JC", "Uri is null");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
