/*
 * Lets the user pick a counter color from tagged radio buttons and returns the chosen key to the
 * caller. onCreate styles every button as a preview of a counter in that color and checks the one
 * matching the intent's "color" extra. It then attaches a listener that sends the picked key back
 * with RESULT_OK and closes the screen. The home button closes with RESULT_CANCELED instead.
 */
package com.galberia.mycounter;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import tw.com.albert.publib.PubTool;

public class ActivityColor extends AppCompatActivity {
	
	/**
	 * Each button's tag is this prefix followed by its color key, which is how keys map to buttons
	 * and back again.
	 */
	private static final String tagPrefix = "activity_color_rb_";

	private ViewGroup vgAd;
	private MyRadioGroup rg;
	/**
	 * Tool.default_color is used when the intent carries no "color" extra.
	 */
	private int colorOfIntent = Tool.default_color;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_color);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.vgAd = this.findViewById(R.id.activity_color_fl_adView);

		this.colorOfIntent = this.getIntent().getIntExtra("color", this.colorOfIntent);
		this.rg = this.findViewById(R.id.rg_ColorActivity);
		
		Typeface fontType = Typeface.createFromAsset(this.getAssets(), "DS-DIGIT.TTF");
		
		{
			// Keys 1 to 12 are the plain colors, given a taller minimum height of 50 dp.
			for(int colorKey = 1; colorKey <= 12; colorKey++){
				RadioButton radioButton = findRadioButton(colorKey);
				radioButton.setMinHeight(PubTool.dipToPx(this, 50));
				radioButton.setBackground(Tool.getCounterBgDrawable(this, colorKey, false));
				radioButton.setTypeface(fontType);
				radioButton.setText(PubTool.getMyDecimalFormats().df_0D.toStr(9999d));
				radioButton.setTextColor(Tool.getCounterTextColor(colorKey));
			}
			//彩色	編號為 (10~29) * 100 + (1~4)
			for(int group = 10; group <= 29; group++){
				for(int index = 1; index <= 4; index++){
					// Example: group 15 and index 3 give key 1503; the loops cover 20 groups of 4,
					// or 80 keys.
					int colorKey = group * 100 + index;
					RadioButton radioButton = findRadioButton(colorKey);
					radioButton.setMinHeight(PubTool.dipToPx(this, 40));
					radioButton.setBackground(Tool.getCounterBgDrawable(this, colorKey, false));
					radioButton.setTypeface(fontType);
					// Every preview shows the same sample value in the digit font loaded from the
					// assets, with the text color for its key.
					radioButton.setText(PubTool.getMyDecimalFormats().df_0D.toStr(9999d));
					radioButton.setTextColor(Tool.getCounterTextColor(colorKey));
				}
			}
		}
		
		// The check is set before the listener is attached, so the preset selection does not send
		// a result or end the activity.
		this.findRadioButton(this.colorOfIntent).setChecked(true);
		
		this.rg.setOnCheckedChangeListener((group, checkedButton) -> {
			String colorTagStr = (String) checkedButton.getTag();
			// Stripping the prefix leaves the numeric key, such as 1503 for the tag
			// activity_color_rb_1503.
			int color = Integer.parseInt(colorTagStr.replace(ActivityColor.tagPrefix, ""));
			Intent resultIt = new Intent();
			resultIt.putExtra("color", color);
			ActivityColor.this.setResult(RESULT_OK, resultIt);
			ActivityColor.this.finish();
		});
	}
	
	@Override
	public void onResume(){
		super.onResume();
		try{
			PubTool.setAD(this, 3f, this.vgAd, DataAccess.getNoAdDeadline(this), true);
		}catch(Exception e){
            PubTool.handleException("SuperBear", e);
        }
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {                
        case android.R.id.home: {
        	ActivityColor.this.setResult(RESULT_CANCELED, new Intent());
        	ActivityColor.this.finish();
        	return true;
        }
        default: {
        	return super.onOptionsItemSelected(item);
        }
        }
    }
	
	/**
	 * 取得指定key的RadioButton物件
	 */
	private RadioButton findRadioButton(int key){
		return this.rg.findViewWithTag(tagPrefix + key);
	}

}
