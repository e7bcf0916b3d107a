/*
 * Shows a date picker, a time picker or both, chosen by the "type" extra, and returns the picked
 * value as text. "date" hides the time picker and "time" hides the date picker. "timezh" keeps
 * both with a 12-hour clock, and any other value keeps both with a 24-hour clock. On OK the
 * visible pickers are read and the string is put under "results" in the launching intent, which is
 * returned with result code 99; cancel finishes without a result.
 */
package com.torrorio.rmtj.activity.datetime;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.torrorio.rmtj.R;

public class DateTime extends Activity  implements View.OnClickListener {
	
	
	private Button btn_cancel;
	private Button btn_ok;
	
	public DatePicker date_picker;
	public LinearLayout layout_date_picker;
	public LinearLayout layout_time_picker;
	public TimePicker time_picker;
	/**
	 * Kept from onCreate so the result goes back in the launching intent, carrying its original
	 * extras plus "results".
	 */
	private Intent intent;
	private String type = "datetime";

	public static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};
	
	private int RESULT_CODE = 99;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.datetime_dialog);
		intent = this.getIntent();
		// Extras must be present; a missing "type" key gives null, falls to the last branch and
		// shows both pickers in 24-hour mode.
		type = intent.getExtras().getString("type");
		layout_date_picker = (LinearLayout) this.findViewById(R.id.layout_date_picker);
		layout_time_picker = (LinearLayout) this.findViewById(R.id.layout_time_picker);
		date_picker = (DatePicker) this.findViewById(R.id.date_picker);
		time_picker = (TimePicker) this.findViewById(R.id.time_picker);
		if("date".equals(type)){
			layout_time_picker.setVisibility(View.GONE);
			time_picker.setIs24HourView(true);
		}else if("time".equals(type)){
			layout_date_picker.setVisibility(View.GONE);
			time_picker.setIs24HourView(true);
		}else if("timezh".equals(type)){
			time_picker.setIs24HourView(false);
		}else{
			time_picker.setIs24HourView(true);
		}
		btn_cancel= (Button) this.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		btn_ok = (Button) this.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		if (R.id.btn_cancel == id) {
			this.finish();
		} else if (R.id.btn_ok == id) {
			StringBuilder sb = new StringBuilder();
			// Which parts appear depends on the visibility set in onCreate, so "date" yields only
			// the date, "time" only the time, and the other types both, joined by one space.
			if(layout_date_picker.getVisibility()!=View.GONE){
				// DatePicker months are zero-based, hence the +1; month index 0 is written as
				// "01", and month and day are padded to two digits.
				sb.append(String.format("%d-%02d-%02d", this.date_picker.getYear(), this.date_picker.getMonth() + 1, this.date_picker.getDayOfMonth()));
			}
			if(layout_time_picker.getVisibility()!=View.GONE){
				if(sb.length()>0){
					sb.append(" ");
				}
				// The hour is read in the range 0 to 23, even when the picker shows a 12-hour
				// clock for "timezh".
				sb.append(time_picker.getCurrentHour()).append(":").append(time_picker.getCurrentMinute());
			}
			Bundle bd = new Bundle();
			bd.putString("results", sb.toString());
			intent.putExtras(bd );
			this.setResult(RESULT_CODE, intent);
			this.finish();
		}
	}
}
