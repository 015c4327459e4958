/*
 * Lets the user pick the news refresh interval from a radio group. The current value in ms arrives
 * as the "txt" extra and selects the matching button. Save maps the checked button back to ms,
 * stores it with UpdateTimer and closes the screen.
 */
package com.sd.sharalhwadth;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import db.DatabaseHandler;

public class TimmingActivity extends Activity {
	private RadioGroup radioTimeGroup;
	private RadioButton radioTimeButton;
	private Button btnSave;
	private String txt;
	private DatabaseHandler db = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timming);
		
		//Get the current interval from the intent extras to check its radio button
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			txt = extras.getString("txt");
		}
		// txt must hold a decimal integer, because parseInt below reads it.
		Log.e("txt contain", txt);
		radioTimeGroup = (RadioGroup) findViewById(R.id.radioTime);
		
		switch (Integer.parseInt(txt)) {
		// Each case is a minute count times 60000: 300000 is 5 minutes and 21600000 is 6 hours.
		// These must match the values written on save, or no button is checked.
		case 300000:
			radioTimeGroup.check(R.id.radio5);
			break;
		case 900000:
			
			radioTimeGroup.check(R.id.radio15);
			
			break;
		case 1800000:
			
			radioTimeGroup.check(R.id.Radio30);
			
			break;
		case 3600000:
			
			radioTimeGroup.check(R.id.RadioHour);
			
			break;
		case 10800000:
			
			radioTimeGroup.check(R.id.Radio3H);
			
			break;
		case 21600000:
			
			radioTimeGroup.check(R.id.Radio6H);
			
			break;

		default:
			break;
		}

		
		addListenerOnButton();
	}

	public void addListenerOnButton() {
		
		// Looked up again because this method reads its own views.
		radioTimeGroup = (RadioGroup) findViewById(R.id.radioTime);
		btnSave = (Button) findViewById(R.id.buttonSaveSetting);

		btnSave.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Each checked button sets time in ms below.
				int time=5;
				// get selected radio button from radioGroup
				int selectedId = radioTimeGroup.getCheckedRadioButtonId();

				// find the radiobutton by returned id
				radioTimeButton = (RadioButton) findViewById(selectedId);
				// With no button checked there is no interval to save.
				if (radioTimeButton == null) {
					return;
				}
		
				switch (selectedId) {
				case R.id.radio5:
					// For example, 15*60000 is 900000, the value onCreate maps back to radio15.
					time=5*60000;
					break;
				case R.id.radio15:
					time=15*60000;
					break;
				case R.id.Radio30:
					time=30*60000;
					break;
				case R.id.RadioHour:
					time=60*60000;
					break;
				case R.id.Radio3H:
					time=180*60000;
					break;
				case R.id.Radio6H:
					time=360*60000;
					break;

				default:
					break;
				}
				db = new DatabaseHandler(getApplicationContext());
				// Stored as a string; NewsFragment reads it through GetTimer as its update
				// interval.
				db.UpdateTimer(Integer.toString(time));
				Log.e("time contain", Integer.toString(time));
				Toast.makeText(TimmingActivity.this,
						radioTimeButton.getText(), Toast.LENGTH_SHORT).show();
				db.close();
				// Returns to the previous screen once the value is saved.
				finish();
			}

		});
	}

}
