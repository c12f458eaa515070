/*
 * Lets the user pick a city and returns it to the caller. init turns the preloaded city_event list
 * into CityItem rows, sorts them with PinyinComparator and shows them in a list. A SideBar letter
 * index sits beside the list: touching a letter jumps to the first row whose sort letter matches.
 * Tapping a row puts its city and province in the result with result code 1 and finishes.
 */
package com.elvivio.boluojie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.CityInfo;
import com.elvivio.boluojie.widget.sortlistview.SideBar;
import com.elvivio.boluojie.widget.sortlistview.PinyinComparator;
import com.elvivio.boluojie.widget.sortlistview.CityListAdapter;
import com.elvivio.boluojie.widget.sortlistview.CityItem;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class AreaActivity extends BaseActivity {
	private SideBar sideBar;
	private TextView dialogText; 
	private ListView listView;
	/**
	 * Built in init only after sorting, so the section positions it reports match the order shown
	 * in the list.
	 */
	private CityListAdapter adapter;
	private List<CityItem> cityList;
	
	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_area);
		initTitle();
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialogText = (TextView)findViewById(R.id.dialog);
	}

	@Override
	protected void initEvents() {

	}

	@Override
	protected void init() {
		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) findViewById(R.id.sidrbar) ;
		dialogText = (TextView)findViewById(R.id.dialog);
		sideBar.setTextView(dialogText) ;
		// The listener reads adapter, which is assigned later in init. This works because the
		// callback can only fire on a touch after init has returned.
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置  
				int position = adapter.getPositionForSection(s.charAt(0));  
				// -1 means no row has that letter, so the list is left where it is.
				if (position != -1) {  
					listView.setSelection(position);  
				}  
			}
		});


		listView = (ListView) findViewById(R.id.country_lvcountry) ;
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent() ;
				intent.putExtra("city", ((CityItem)adapter.getItem(position)).getCity()) ;
				intent.putExtra("provice", ((CityItem)adapter.getItem(position)).getProvince()) ;
				// The result carries the city and province under the keys "city" and "provice",
				// with result code 1.
				setResult(1, intent) ;
				finish() ;
			}
		});


		cityList= buildCityList(mApplication.mPreload.getCity_event());
		// 根据a-z进行排序源数据
		Collections.sort(cityList, pinyinComparator);
		adapter = new CityListAdapter(this, cityList);
		listView.setAdapter(adapter);
	}

	/**
	 * 为ListView填充数据
	 */
	private List<CityItem> buildCityList(ArrayList<CityInfo> objs){
		List<CityItem> items = new ArrayList<CityItem>();
		for(int i=0; i<objs.size(); i++){  
			CityItem item = new CityItem() ; 
			item.setCity(objs.get(i).getCity());
			item.setProvince(objs.get(i).getProvince());
			// 取城市拼音的首字母
			String pinyin = objs.get(i).getCity_pinyin().substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (pinyin.matches("[A-Z]")) {
				item.setSortLetter(pinyin.toUpperCase());
			} else {
				item.setSortLetter("#");
			}
			items.add(item);     
		}
		return items;
	}

	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking; this call must stay paired with MobclickAgent.onPause below.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
