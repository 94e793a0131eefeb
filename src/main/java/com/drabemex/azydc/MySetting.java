/*
 * Settings screen for the polling interval and the vibration flag. onCreate reads both from the
 * "config" preferences, maps the stored interval to a spinner slot and shows the flag as an on/off
 * icon. vibrateSetting toggles the flag in memory, and the spinner listener records the chosen
 * interval. closesetting writes both back, returns them to the caller and finishes; azyService
 * reads the same keys and treats the interval as minutes.
 */
package com.drabemex.azydc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;

public class MySetting extends AppCompatActivity {

	protected   static final   int RESULT_SETTING = 1;
	ImageButton vibrateset = null;

	boolean bState = true;

	/**
	 * Interval text that closesetting saves; it starts as "1" and changes only through the spinner
	 * listener.
	 */
	String strTimervalue = "1";
	int iIndex = 0;

	Spinner sp_set_timervalue = null;
	public ArrayAdapter<String> timervalueadapter;
	public   String[]  timervalues= {"1","3","5","10","20","30","60"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mysetting);
		getWindow().setTitle("系统设置");

		SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		String strTimerValue = sp.getString("TimerValue", "1");
		bState = sp.getBoolean("VibrateState", true);
		// A stored value that is not an integer makes parseInt throw here.
		int iTimerValue = Integer.parseInt(strTimerValue);
		// Maps the stored minutes to the first option that is not smaller, so a hand-set 7 selects
		// index 3 ("10") and anything above 30 selects "60".
		if(iTimerValue < 2){
			iIndex = 0;
		}else if(iTimerValue < 4){
			iIndex = 1;
		}else if (iTimerValue < 6){
			iIndex = 2;
		}else if (iTimerValue < 11){
			iIndex = 3;
		}else if (iTimerValue < 21){
			iIndex = 4;
		}else if (iTimerValue < 31){
			iIndex = 5;
		}else {iIndex = 6;}



		vibrateset = (ImageButton)findViewById(R.id.imabtn_vibrate);
		if(bState){
			vibrateset.setImageDrawable(getResources().getDrawable(R.drawable.vibrateon));
		}else{
			vibrateset.setImageDrawable(getResources().getDrawable(R.drawable.vibrateoff));
		}

		sp_set_timervalue = (Spinner) findViewById(R.id.sp_set_timervalue);
		// 将可选内容与ArrayAdapter连接起来
		timervalueadapter = new ArrayAdapter<>(this,
				android.R.layout.simple_spinner_item,timervalues);

		sp_set_timervalue.setAdapter(timervalueadapter);
		timervalueadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		//设置默认值
		sp_set_timervalue.setSelection(iIndex, true);

		//添加事件监听
		sp_set_timervalue.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				strTimervalue = timervalues[arg2];
				arg0.setVisibility(View.VISIBLE);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});


		Intent intent = getIntent();
		intent.getStringExtra("settingValue");
		
	}

	/**
	 * Flips only the in-memory flag and the icon; nothing is stored until closesetting runs.
	 */
	public void vibrateSetting (View view){
		if(bState){
			vibrateset.setImageDrawable(getResources().getDrawable(R.drawable.vibrateoff));
			bState = false;
		}else{
			vibrateset.setImageDrawable(getResources().getDrawable(R.drawable.vibrateon));
			bState = true;
		}

	}

	public void closesetting (View view){
		SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("TimerValue", strTimervalue);
		editor.putBoolean("VibrateState", bState);
		// commit writes synchronously, so the values are on disk before the result is returned.
		editor.commit();

		// The data text has the "minutes:flag" form, e.g. "5:true", which is the shape
		// azyService.setMySetting splits on ':'.
		Uri data = Uri.parse(strTimervalue + ":" + bState);
		Intent result = new Intent(null, data);
		result.putExtra("TimerValue", strTimervalue);
		result.putExtra("VibrateState", bState);
		setResult(RESULT_SETTING, result);
		finish();
	}

}
