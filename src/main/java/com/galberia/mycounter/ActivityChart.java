/*
 * Shows the counters of one type, or of every type, as a bar chart or a pie chart, with the type
 * filter and the total written in a text view underneath. onCreate reads the intent's "mode" and
 * "filterType" and shows only the matching chart. onResume refreshes the ad and calls update each
 * time the screen returns. update reloads and sorts the counters into daoCounterList, which the
 * entry, color and sum builders all read, so that list must be filled before a chart is built. The
 * pie works with shares of a total that leaves out negative counts, while the bar shows raw
 * counts.
 */
package com.galberia.mycounter;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galberia.mycounter.dao.DaoCounter;
import com.galberia.mycounter.dao.DaoDataAccess;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tw.com.albert.publib.PubTool;

public class ActivityChart extends AppCompatActivity {
	
	public static final int color1 = Color.parseColor("#FFFFFF");//白色
	public static final int color2 = Color.parseColor("#FF0000");//紅色
	public static final int color3 = Color.parseColor("#D94600");//橙色
	public static final int color4 = Color.parseColor("#F0F000");//黃色
	public static final int color5 = Color.parseColor("#009100");//綠色
	public static final int color6 = Color.parseColor("#7FFFD4");//淺綠色
	public static final int color7 = Color.parseColor("#00FFFF");//青色
	public static final int color8 = Color.parseColor("#007FFF");//藍色
	public static final int color9 = Color.parseColor("#EE82EE");//紫色
	public static final int color10 = Color.parseColor("#FFC0CB");//粉紅色
	public static final int color11 = Color.parseColor("#BC8F8F");//褐色
	public static final int color12 = Color.parseColor("#808080");//灰色
	
	private ViewGroup vgAd;
	/**
	 * 0 selects the bar chart and 1 the pie chart; onCreate and update throw on any other value.
	 */
	private int mode = 0;
	/**
	 * -2 loads every counter, -1 the counters without a type, and any other value is taken as a
	 * type id.
	 */
	private long filterType = -2L;
	/**
	 * Kept as one list instance and refilled by update; the entry builders, the color list and the
	 * sum all read it by index or in order.
	 */
	private List<DaoCounter> daoCounterList = new ArrayList<>();
	private TextView tvInfo;
	private BarChart bc;
	private PieChart pc;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_chart);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.vgAd = this.findViewById(R.id.activity_chart_fl_adView);
		this.mode = this.getIntent().getIntExtra("mode", this.mode);
		this.filterType = this.getIntent().getLongExtra("filterType", this.filterType);
		this.tvInfo = this.findViewById(R.id.activity_chart_tv_info);
		this.bc = this.findViewById(R.id.activity_chart_bc);
		this.pc = this.findViewById(R.id.activity_chart_pc);
		// Only the chart for the mode stays visible here; its data is set later by update, called
		// from onResume.
		switch (this.mode){
		case 0:{
			this.bc.setVisibility(View.VISIBLE);
			this.pc.setVisibility(View.GONE);
			break;
		}
		case 1:{
			this.bc.setVisibility(View.GONE);
			this.pc.setVisibility(View.VISIBLE);
			break;
		}
		default:{
			throw new RuntimeException("case not found!");
		}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		case android.R.id.home:{
			this.finish();
			return true;
		}
		default: {
			return super.onOptionsItemSelected(menuItem);
		}
		}
    }
	
	@Override
    public void onResume() {
        super.onResume();
		try{
			PubTool.setAD(this, 3f, this.vgAd, DataAccess.getNoAdDeadline(this), true);
        }catch(Exception e){
            PubTool.handleException("SuperBear", e);
        }
		// Runs on every resume, so counts changed in other screens appear when the user comes
		// back.
		this.update();
    }
	
	/**
	 * 更新一切
	 */
	private void update(){
		//先取資料
		List<DaoCounter> daoCounterListTmp2 = null;
		if(this.filterType == -2L) {
			//顯示所有Counter
			daoCounterListTmp2 = DaoDataAccess.selectAllDaoCounter();
		}else {
			//顯示選定type的Counter//包含「尚未設定」那一種
			daoCounterListTmp2 = DaoDataAccess.selectDaoCounterByTypeId(this.filterType);
		}
		// Sorting happens before the copy so the bar x positions follow this order; the pie
		// entries are later re-sorted by share.
		Tool.sortDaoCounters(this, daoCounterListTmp2);
		this.daoCounterList.clear();
		this.daoCounterList.addAll(daoCounterListTmp2);

		//取目前篩選資訊
		String typeInfo = "";
		// With no types defined, typeInfo stays empty and the text view shows only the total line.
		int typeCount = DaoDataAccess.selectDaoType().size();
		if(typeCount > 0){
			//type至少要有一種才需要顯示篩選
			if(this.filterType == -2L) {
				//顯示所有type的
				typeInfo = this.getString(R.string.all_types);
			}else if(this.filterType == -1L){
				//顯示「無類型」那一個type
				typeInfo = this.getString(R.string.unspecified_type);
			}else{
				// Any id other than -2 or -1 is looked up as a type so its name can follow the
				// colon.
				typeInfo = this.getString(R.string.type) + PubTool.getColon() + DaoDataAccess.selectDaoType(filterType).getName();
			}
		}
		
		//繪圖
		switch (this.mode){
		case 0:{
			this.setBc();
			break;
		}
		case 1:{
			this.setPc();
			break;
		}
		default:{
			throw new RuntimeException("case not found!");
		}
		}
		
		//取各種資訊
		Object[] countSumInfo = this.getCounterSum(this.mode == 1);
		long countSum = (long) countSumInfo[0];
		boolean haveNegtiveValue = (boolean) countSumInfo[1];
		
		//顯示計數內容文字
		String counterInfo = this.getString(R.string.total) + PubTool.getColon() + PubTool.getMyDecimalFormats().df_0D_G.toStr(countSum)
				+ (this.mode == 1?" (" + Tool.toPercentValueString(1d) + ")":"") + (this.mode == 1 && haveNegtiveValue? " (＊" + this.getString(R.string.excluding_negative_values) + ")" : "");

		//顯示更新
		this.tvInfo.setText(typeInfo + (typeInfo.trim().length() > 0? "\n" : "") + counterInfo);
	}
	
	/**
	 * 設定長條圖
	 */
	private void setBc(){
		//標題文字
		this.setBcDesc();
		//動畫
		this.bc.animateY(1000, Easing.EasingOption.EaseInOutQuad);

		//右邊的y軸不顯示
		this.bc.getAxisRight().setEnabled(false);
		//x軸文字設定
		this.bc.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
		// Each bar carries its own value label with the counter's name, so the axis labels are
		// blanked.
		this.bc.getXAxis().setValueFormatter((value, axis) -> "");

		//資料顯示
		this.bc.setData(this.getBarData());
		this.bc.invalidate();
	}
	
	/**
	 * 設定圓餅圖
	 */
	private void setPc(){
		//標題文字
		this.setPcDesc();
		//動畫
		this.pc.animateY(1000, Easing.EasingOption.EaseInOutQuad);

		//資料標籤顯示
		this.pc.setDrawEntryLabels(true);
		this.pc.setEntryLabelTextSize(12);
		// The wide left and right offsets leave room for the labels drawn outside the slices.
		this.pc.setExtraOffsets(26, 5, 26, 5);
		this.pc.setDrawHoleEnabled(true);
		//資料標籤顏色
		this.pc.setEntryLabelColor(Color.BLACK);
		// The custom legend of the last resume is dropped, so setData fills the legend from the
		// new data before the percents are appended below.
		this.pc.getLegend().resetCustom();
		//資料顯示
		this.pc.setData(this.getPieData());

		//圖例顯示文字設定
		Legend legend = this.pc.getLegend();
		//設定顯示圖例
		legend.setEnabled(true);
		legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
		legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
		legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
		legend.setForm(Legend.LegendForm.CIRCLE);
		legend.setFormSize(12f);
		legend.setWordWrapEnabled(true);
		//圖例字體
		legend.setTextSize(12f);
		//設定自定圖例
		List<LegendEntry> legendEntries = new ArrayList<LegendEntry>();
		// Each legend entry is rebuilt with the share of the pie entry at the same index appended,
		// read from slot 1 of that entry's data array; entries past the data set's entry count
		// keep their label unchanged.
		for(int i = 0; i < legend.getEntries().length; i++){
			LegendEntry legendEntry = legend.getEntries()[i];

			String legendEntry_label2 = legendEntry.label;
			if(i < this.pc.getData().getDataSet().getEntryCount()){
				PieEntry pieEntry = this.pc.getData().getDataSet().getEntryForIndex(i);
				Object[] pieEntryData = (Object[]) pieEntry.getData();

				//百分比顯示
				legendEntry_label2 += " (" + pieEntryData[1] + ")";
			}

			LegendEntry legendEntry2 = new LegendEntry(legendEntry_label2, legendEntry.form,legendEntry.formSize, legendEntry.formLineWidth, legendEntry.formLineDashEffect, legendEntry.formColor);
			legendEntries.add(legendEntry2);
		}
		// Once a custom list is set, the legend shows these entries instead of ones computed from
		// the data, which is why setPc resets it before the next setData.
		legend.setCustom(legendEntries);

		//讓畫面顯示的東西更新以符合資料設定
		this.pc.notifyDataSetChanged();
		this.pc.invalidate();
	}
	
	/**
	 * 顯示title字樣設定	用於長條圖
	 */
	private void setBcDesc(){
		//取Description來設定字型 請使用以下自製函式內設定後回傳的物件
		Description description = this.getDescription();

		//顯示設定到物件中
		this.bc.setDescription(description);
	}
	
	/**
	 * 顯示title字樣設定	用於圓餅圖
	 */
	private void setPcDesc(){
		//取Description來設定字型 此自製函式內設定後再設定到物件中
		Description description = this.getDescription();
		//顯示設定到物件中
		this.pc.setDescription(description);
	}
	
	/**
	 * Description顯示設定	用於標題
	 */
	private Description getDescription(){
		// A new Description is built on each call, so both charts get the same text size and text
		// without sharing one object.
		Description description = new Description();
		description.setTextSize(20f);
		description.setText("");
		return description;
	}

	/**
	 * 回傳長條圖資料		用於bar chart圖表
	 */
	private BarData getBarData(){
		return this.getBarDataMain();
	}
	
	/**
	 * 回傳圓餅圖資料		用於pie chart圖表
	 */
	private PieData getPieData(){
		return this.getPieDataMain();
	}
	
	/**
	 * 長條圖資料			主要
	 */
	private BarData getBarDataMain() {
		// All bars use one color; the data set label comes from the name string resource.
		BarDataSet barDataSet1 = new BarDataSet(this.getBarEntryListMain(), this.getString(R.string.name));
		barDataSet1.setColor(Color.parseColor("#00aeae"));
		barDataSet1.setValueTextSize(12f);
		// Each bar's label is read from the DaoCounter attached as entry data, giving for example
		// "[12] Coffee" for a count of 12; if the cast fails, the error is reported and the label
		// is empty.
		barDataSet1.setValueFormatter((value, entry, dataSetIndex, viewPortHandler) -> {
            try {
                DaoCounter daoCounter = (DaoCounter) entry.getData();
                return "[" + daoCounter.getCount() + "] " + daoCounter.getName();
            }catch(Exception e) {
                PubTool.handleException(e);
                return "";
            }

        });
		
		List<IBarDataSet> list = new ArrayList<IBarDataSet>();
		list.add(barDataSet1);
		BarData data = new BarData(list);
		
		return data;
	}
	
	/**
	 * 圓餅圖資料			主要
	 */
	private PieData getPieDataMain(){
		PieDataSet pieDataSet = new PieDataSet(this.getPieEntryListMain(), this.getString(R.string.name));
		pieDataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
		pieDataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
		pieDataSet.setColors(this.getCounterCorlorList());
		pieDataSet.setValueTextSize(12f);
		// Shows the share string stored in slot 1 of the entry's data array, the same text that
		// setPc appends to the legend.
		pieDataSet.setValueFormatter((value, entry, dataSetIndex, viewPortHandler) -> {
			try {
				Object[] pieEntryData = (Object[]) entry.getData();
				String percentStr = (String) pieEntryData[1];
				return percentStr;
			}catch(Exception e) {
				PubTool.handleException(e);
				return "";
			}

		});

		PieData data = new PieData(pieDataSet);
		
		return data;
	}

	/**
	 * 取得用於圖的計數物件List
	 */
	private List<BarEntry> getBarEntryListMain(){
		List<BarEntry> barEntryList = new ArrayList<>();
		for(int i = 0; i < this.daoCounterList.size(); i++){
			DaoCounter daoCounter = this.daoCounterList.get(i);
			// The list index is the x value, so bars appear in the sorted order of daoCounterList,
			// and each entry carries its DaoCounter for the label formatter.
			BarEntry barEntry = new BarEntry(i, daoCounter.getCount(), daoCounter);
			barEntryList.add(barEntry);
		}
		return barEntryList;
	}

	/**
	 * 取得用於圖的計數物件List
	 */
	private List<PieEntry> getPieEntryListMain(){
		// The returned entries are ordered from largest share to smallest, since the comparator
		// negates Double.compare.
		List<PieEntry> pieEntryList = new ArrayList<>();

		// The total uses the same rule as the displayed pie total, leaving out negative counts.
		long sum = (long) this.getCounterSum(this.mode == 1)[0];
		// With a total of zero or less no entries are made, so no division by that total takes
		// place and the pie is empty.
		if(sum > 0) {
			for (int i = 0; i < this.daoCounterList.size(); i++) {
				DaoCounter daoCounter = this.daoCounterList.get(i);
				// Example: a count of 5 out of a total of 8 gives 0.625; counts of zero or below
				// give a share of zero or less and get no slice.
				double percent = (double) daoCounter.getCount() / (double) sum;
				//值不能為0或負
				if(percent > 0) {
					// Slot 0 keeps the counter and slot 1 the formatted share, which the value
					// formatter and the legend code read back.
					PieEntry pieEntry = new PieEntry((float) percent, daoCounter.getName(), new Object[]{daoCounter, Tool.toPercentValueString(percent)});
					pieEntryList.add(pieEntry);
				}
			}
		}

		//sort
		Collections.sort(
				pieEntryList,
				(o1, o2) -> -Double.compare(o1.getValue(), o2.getValue())
		);
		
		return pieEntryList;
	}
	
	/**
	 * 圓餅圖的顏色List
	 */
	private List<Integer> getCounterCorlorList(){
		// Twelve colors in a fixed order; the pool is walked again from the start when there are
		// more counters.
		List<Integer> pieColorPoolList = new ArrayList<>();
		pieColorPoolList.add(color3);
		pieColorPoolList.add(color4);
		pieColorPoolList.add(color5);
		pieColorPoolList.add(color6);
		pieColorPoolList.add(color7);
		pieColorPoolList.add(color8);
		pieColorPoolList.add(color9);
		pieColorPoolList.add(color10);
		pieColorPoolList.add(color11);
		pieColorPoolList.add(color12);
		pieColorPoolList.add(color1);
		pieColorPoolList.add(color2);
		List<Integer> result = new ArrayList<>();
		// The result gets exactly one color per counter in daoCounterList. Example: 14 counters
		// take all 12 pool colors and then color3 and color4. With no counters the loop is skipped
		// and the list stays empty.
		if(this.daoCounterList.size() > 0){
			while(true){
				storeCount:
				for(int color: pieColorPoolList){
					result.add(color);
					if(result.size() == this.daoCounterList.size()){
						// Leaves only the for loop; the size check below then ends the while loop.
						break storeCount;
					}
				}
				if(result.size() == this.daoCounterList.size()){
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * 取得計數個數相關資訊
	 * @param ignoreNegativeValue 	true:不將負值的個數計入總和
	 * @return Object[]{總計個數long, 是否有負數boolean}
	 */
	private Object[] getCounterSum(boolean ignoreNegativeValue){
		long countSum = 0;
		boolean haveNegtiveValue = false;
		for(DaoCounter daoCounter: this.daoCounterList){
			// Zero counts add nothing and do not set the flag; only counts below zero mark
			// haveNegtiveValue, whether or not they are added to the sum.
			if(daoCounter.getCount() >= 0){
				//>=0
				countSum += daoCounter.getCount();
			}else{
				//<0
				if(! ignoreNegativeValue) {
					countSum += daoCounter.getCount();
				}
				haveNegtiveValue = true;
			}
		}
		// Returned as an Object array, so callers cast slot 0 to long and slot 1 to boolean.
		return new Object[]{countSum, haveNegtiveValue};
	}

}
