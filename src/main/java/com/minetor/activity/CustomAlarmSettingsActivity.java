/*
 * Screen for creating a custom alarm or editing an existing one, adding name, time and a day/night
 * flag to the base settings. The time is held as four digits, hour1 hour2 and minute1 minute2. The
 * plus and minus methods step these digits within 00 to 12 hours and 00 to 59 minutes, setTime
 * displays them and getTime turns them into minutes of the day. Holding a plus or minus button
 * repeats its step every 200 ms through a self-reposting Runnable until the touch ends. saveAlarm
 * creates a new model when no alarm was passed in, otherwise it updates the one passed in, and it
 * closes the screen only on success.
 */
package com.minetor.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.minetor.R;
import com.minetor.application.MineTorApplication;
import com.minetor.model.AlarmModel;

public class CustomAlarmSettingsActivity extends AlarmSettingsActivity {
	private TextView textTitle,
			textTime;

	private EditText editAlarmName;

	private Button buttonPlusHour,
			buttonPlusMinute,
			buttonMinusHour,
			buttonMinusMinute,
			buttonSave;

	private CheckBox checkDayNight;

	private int hour1 = 0,
			hour2 = 0,
			minute1 = 0,
			minute2 = 0;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before super.onCreate, whose findViews and init look up views in
		// it.
		setContentView(R.layout.activity_custom_alarm_settings);
		super.onCreate(savedInstanceState);
		// Shows 0 0 : 0 0 for a new alarm; for an existing alarm, init has already displayed its
		// time.
		setTime();
	}

	@Override
	protected void init() {
		super.init();
		textTitle.setText(alarm.name);
		editAlarmName.setText(alarm.name);
		if (alarm.day) {
			checkDayNight.setChecked(true);
		} else {
			checkDayNight.setChecked(false);
		}

		//Get the time to the activity
		int hour = alarm.time / 60;
		int minute = alarm.time % 60;

		hour1 = hour / 10;
		hour2 = hour % 10;

		minute1 = minute / 10;
		minute2 = minute % 10;
		setTime();
		//Preinstalled alarms keep their name and time,
		//only the alarm settings can be changed
		if (alarm.preinstalled) {
			editAlarmName.setEnabled(false);
			buttonMinusHour.setEnabled(false);
			buttonMinusMinute.setEnabled(false);

			buttonPlusHour.setEnabled(false);
			buttonPlusMinute.setEnabled(false);

			checkDayNight.setEnabled(false);
		}
	}

	@Override
	protected void findViews() {
		super.findViews();
		textTitle = (TextView) findViewById(R.id.text_title);

		editAlarmName = (EditText) findViewById(R.id.edit_alarm_name);

		buttonPlusHour = (Button) findViewById(R.id.button_plus_hour);
		buttonPlusMinute = (Button) findViewById(R.id.button_plus_minute);

		buttonMinusHour = (Button) findViewById(R.id.button_minus_hour);
		buttonMinusMinute = (Button) findViewById(R.id.button_minus_minute);

		textTime = (TextView) findViewById(R.id.text_time);

		checkDayNight = (CheckBox) findViewById(R.id.check_day_night);

		buttonSave = (Button) findViewById(R.id.button_save);
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		buttonPlusHour.setOnTouchListener(touchListener);
		buttonMinusHour.setOnTouchListener(touchListener);

		buttonPlusMinute.setOnTouchListener(touchListener);
		buttonMinusMinute.setOnTouchListener(touchListener);

		buttonSave.setOnClickListener(listener);
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.button_plus_hour:
					plusHour();
					break;
				case R.id.button_plus_minute:
					plusMinute();
					break;
				case R.id.button_minus_hour:
					minusHour();
					break;
				case R.id.button_minus_minute:
					minusMinute();
					break;
				case R.id.button_save:
					saveAlarm();
					break;
			}
		}
	};

	private void plusHour() {
		//If it is 0 9
		if (hour1 == 0 && hour2 == 9) {
			hour1 = 1;
			hour2 = 0;
		} else //if it is 1 2
			if (hour1 == 1 && hour2 == 2) {
				//Do nothing
			} else {
				hour2++;
			}

		setTime();
	}

	private void minusHour() {
		//If it is 1 0
		if (hour1 == 1 && hour2 == 0) {
			hour1 = 0;
			hour2 = 9;
		} else //If it is 0 0
			if (hour1 == 0 && hour2 == 0) {
				//Do nothing
			} else {
				hour2--;
			}
		setTime();
	}

	private void plusMinute() {
		// Minutes stop at 59; a units digit of 9 carries, e.g. 29 becomes 30.
		if (minute1 == 5 && minute2 == 9) {
			//Do nothing
		} else
			//x 9
			if (minute2 == 9) {
				minute1++;
				minute2 = 0;
			} else {
				minute2++;
			}
		setTime();
	}

	private void minusMinute() {
		// Stops at 00; a units digit of 0 borrows, e.g. 30 becomes 29.
		if (minute1 == 0 && minute2 == 0) {
			//Do nothing
		} else
			//x 0
			if (minute2 == 0) {
				minute1--;
				minute2 = 9;
			} else {
				minute2--;
			}
		setTime();
	}

	private void setTime() {
		textTime.setText(hour1 + " " + hour2 + " : " + minute1 + " " + minute2);
	}

	private void saveAlarm() {
		boolean saved;
		//If the alarm is null then create a new one
		if (alarm == null) {
			saved = createAlarm();
		} else
			//If it has an alarm
			//Update it
		{
			saved = updateAlarm();
		}

		//Show a message to the user
		//And close this screen
		if (saved) {
			Toast.makeText(this, "Alarm saved", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	private boolean createAlarm() {
		boolean saved = false;
		if (editAlarmName.getText().length() < 1) {
			Toast.makeText(this, "Name can't be empty", Toast.LENGTH_LONG).show();
		} else {
			// Builds the model from the current controls; preinstalled is forced to false, so init
			// keeps this alarm's name and time editable later.
			AlarmModel alarm = new AlarmModel();
			//For custom alarms only!
			alarm.preinstalled = false;

			alarm.name = editAlarmName.getText().toString();
			alarm.time = getTime();
			alarm.day = checkDayNight.isChecked();

			alarm.notification = checkPopNotification.isChecked();
			alarm.sound = checkSound.isChecked();
			alarm.soundOnSilent = checkPlayOnSilent.isChecked();
			alarm.alarmDays = getAlarmDays();
			alarm.ringtone = selectedAlarmRingtone;

			MineTorApplication.getInstance().addAlarm(alarm);
			saved = true;
		}
		return saved;
	}

	private boolean updateAlarm() {
		//For custom alarms only!
		if (!alarm.preinstalled) {
			// Like a new alarm, an edited custom alarm needs a name; returning false keeps the screen
			// open.
			if (editAlarmName.getText().length() < 1) {
				Toast.makeText(this, "Name can't be empty", Toast.LENGTH_LONG).show();
				return false;
			}
			alarm.name = editAlarmName.getText().toString();
			alarm.time = getTime();
			alarm.day = checkDayNight.isChecked();
		}


		// The shared settings below are written for both custom and preinstalled alarms.
		alarm.notification = checkPopNotification.isChecked();
		alarm.sound = checkSound.isChecked();
		alarm.soundOnSilent = checkPlayOnSilent.isChecked();
		alarm.alarmDays = getAlarmDays();
		alarm.ringtone = selectedAlarmRingtone;

		// The title still holds the name the alarm had when the screen opened, because only init
		// sets it, so the application gets the old name alongside the possibly renamed model.
		MineTorApplication.getInstance().updateAlarm(alarm, textTitle.getText().toString());
		return true;
	}

	/**
	 * Will be used for custom alarms only
	 *
	 * @return the selected time in minutes
	 */
	private int getTime() {
		//Get the hours
		int time = hour1 * 600 + hour2 * 60;
		//Get the minutes
		time += minute1 * 10 + minute2;
		// e.g. the digits 1 0 : 4 5 give 600 + 0 + 40 + 5 = 645 minutes.
		return time;
	}


	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// ACTION_DOWN starts the repeat, and ACTION_UP or ACTION_CANCEL stops it, so an
			// interrupted touch does not leave it running; returning false leaves the event to the
			// button's normal handling.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				startAddingTime(v);
			} else
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					stopAddingTime(v);
				}
			return false;
		}
	};

	/**
	 * Runs one step, then reposts itself after 200 ms; the chain ends only when stopAddingTime
	 * removes the pending post.
	 */
	private Runnable plusHours = new Runnable() {
		@Override
		public void run() {
			plusHour();
			buttonPlusHour.postDelayed(plusHours, 200);
		}
	};

	private Runnable minusHours = new Runnable() {
		@Override
		public void run() {
			minusHour();

			buttonMinusHour.postDelayed(minusHours, 200);
		}
	};

	private Runnable plusMinutes = new Runnable() {
		@Override
		public void run() {
			plusMinute();
			buttonPlusMinute.postDelayed(plusMinutes, 200);
		}
	};

	private Runnable minusMinutes = new Runnable() {
		@Override
		public void run() {
			minusMinute();
			buttonMinusMinute.postDelayed(minusMinutes, 200);
		}
	};

	private void startAddingTime(View v) {
		switch (v.getId()) {
			case R.id.button_plus_hour:
				// post runs the first step on the next message-loop pass, and the Runnable
				// schedules the steps after it.
				v.post(plusHours);
				break;

			case R.id.button_plus_minute:
				v.post(plusMinutes);
				break;

			case R.id.button_minus_hour:
				v.post(minusHours);
				break;

			case R.id.button_minus_minute:
				v.post(minusMinutes);
				break;
		}
	}

	private void stopAddingTime(View v) {
		switch (v.getId()) {
			case R.id.button_plus_hour:
				// Removes the pending repost from the same button the Runnable posts itself on.
				v.removeCallbacks(plusHours);
				break;

			case R.id.button_plus_minute:
				v.removeCallbacks(plusMinutes);
				break;

			case R.id.button_minus_hour:
				v.removeCallbacks(minusHours);
				break;

			case R.id.button_minus_minute:
				v.removeCallbacks(minusMinutes);
				break;
		}
	}
}
