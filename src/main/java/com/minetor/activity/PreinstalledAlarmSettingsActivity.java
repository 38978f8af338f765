/*
 * Settings screen for a preinstalled alarm. The name is fixed, and the user picks a minute offset
 * and whether the alarm falls before or after its reference time. The class extends the base alarm
 * settings screen and overrides findViews, setListeners and init to bind its own views. saveAlarm
 * copies the base screen's checkboxes, days and ringtone, together with this screen's offset and
 * direction, into the alarm. It then stores the alarm through the application and closes the
 * screen.
 */
package com.minetor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.minetor.R;
import com.minetor.application.MineTorApplication;
import com.minetor.model.AlarmModel;

public class PreinstalledAlarmSettingsActivity extends AlarmSettingsActivity {
	private TextView textTitle;
	private EditText editAlarmName;

	private TextView textTime;
	private TextView textAfterBefore;

	private TextView textAlarmTime;

	private Button buttonSave;

	private MineTorApplication app;

	String[] timeArr;
	String[] afterBeforeArr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout and app are set before super.onCreate, so they are already in place if the
		// base onCreate calls the overridden findViews or init, which read them.
		setContentView(R.layout.activity_preinstalled_alarm_settings);
		app = (MineTorApplication) getApplication();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void init() {
		super.init();
		// The name appears in the title and in a disabled edit field, so a preinstalled alarm
		// cannot be renamed here.
		textTitle.setText(alarm.name);

		editAlarmName.setEnabled(false);
		editAlarmName.setText(alarm.name);

		// Both arrays are loaded here, so the dialogs and saveAlarm depend on init having run.
		timeArr = getResources().getStringArray(R.array.time);
		afterBeforeArr = getResources().getStringArray(R.array.after_before);

		// Index 0 of afterBeforeArr stands for after and index 1 for before; saveAlarm maps the
		// text back the same way.
		if (alarm.before) {
			textAfterBefore.setText(afterBeforeArr[1]);
		} else {
			textAfterBefore.setText(afterBeforeArr[0]);
		}

		Log.d("JC", "MIN DELTA = " + alarm.minuteDelta);
		setTime();
		textAlarmTime.setText(Html.fromHtml(getTimeFromAlarm(alarm)));
	}

	/**
	 * A non-negative time is split into hours and minutes, so 450 becomes 07:30, followed by Day
	 * or Night from alarm.day. A negative time has no fixed value, so the application's nominal
	 * time for the alarm is formatted instead.
	 */
	private String getTimeFromAlarm(AlarmModel alarm) {
		String time = "";
		if (alarm.time >= 0) {
			int h = alarm.time / 60;
			int m = alarm.time % 60;
			time = String.format("%02d:%02d", h, m);
			time += " ";
			if (alarm.day) {
				time += "Day";
			} else {
				time += "Night";
			}
		} else {
			time = DateFormat.format("hh:mm aa", app.getAlarmNominalTime(alarm)).toString();
		}

		return time;
	}

	@Override
	protected void findViews() {
		super.findViews();

		textTitle = (TextView) findViewById(R.id.text_title);
		editAlarmName = (EditText) findViewById(R.id.edit_alarm_name);

		textTime = (TextView) findViewById(R.id.text_time);
		textAfterBefore = (TextView) findViewById(R.id.text_after_before);
		buttonSave = (Button) findViewById(R.id.button_save);

		textAlarmTime = (TextView) findViewById(R.id.text_alarm_time);
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		textAfterBefore.setOnClickListener(listener);
		textTime.setOnClickListener(listener);
		buttonSave.setOnClickListener(listener);
	}

	private void setTime() {
		// The value is padded to two digits, so 5 becomes "05", which getTime parses back to 5.
		textTime.setText(String.format("%02d", alarm.minuteDelta));
	}

	private void saveAlarm() {
		alarm.notification = checkPopNotification.isChecked();
		alarm.sound = checkSound.isChecked();
		alarm.soundOnSilent = checkPlayOnSilent.isChecked();
		alarm.alarmDays = getAlarmDays();
		alarm.ringtone = selectedAlarmRingtone;

		String afterBefore = textAfterBefore.getText().toString();
		// Only an exact match with afterBeforeArr[0] means after; any other text sets before.
		if (afterBefore.equals(afterBeforeArr[0])) {
			alarm.before = false;
		} else {
			alarm.before = true;
		}

		alarm.minuteDelta = getTime();
		Log.d("JC", "MIN DELTA = " + alarm.minuteDelta);

		// The title text, which init set to the alarm name, is passed along with the changed
		// alarm.
		MineTorApplication.getInstance().updateAlarm(alarm, textTitle.getText().toString());
		Toast.makeText(this, "Alarm saved", Toast.LENGTH_LONG).show();
		finish();
	}

	private int getTime() {
		// The text holds either the padded delta or an entry of timeArr; parseInt throws
		// NumberFormatException on non-numeric text.
		return Integer.parseInt(textTime.getText().toString());
	}

	/**
	 * One listener serves the time view, the before/after view and the save button, and it
	 * dispatches by view id.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.text_time: {
					showSelectTimeDialog();
					break;
				}

				case R.id.button_save: {
					saveAlarm();
					break;
				}

				case R.id.text_after_before: {
					showAfterBeforeDialog();
					break;
				}
			}
		}
	};

	private void showSelectTimeDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The chosen entry is copied only into textTime; the alarm itself changes when saveAlarm
		// runs.
		builder.setItems(timeArr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				textTime.setText(timeArr[which]);

			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void showAfterBeforeDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The choice changes only the label; saveAlarm later reads it back into alarm.before.
		builder.setItems(afterBeforeArr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				textAfterBefore.setText(afterBeforeArr[which]);
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
