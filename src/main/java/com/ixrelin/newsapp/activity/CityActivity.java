/*
 * Shows a list of cities to pick from: a grid of cities from R.array.city sits in a header above a
 * long list grouped under letter rows, and a letter bar on the right jumps the list to a group.
 * initData must run before initView, because initView hands listCity and gList to the list
 * adapter, and the letter listener reads alphaIndexer. Tapping the stored location text, a grid
 * cell or a city row all end the same way: the chosen name goes back in a result extra named
 * "city", the "city" preference is set to empty and the activity finishes.
 */
package com.ixrelin.newsapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelin.newsapp.BaseActivity;
import com.ixrelin.newsapp.R;
import com.ixrelin.newsapp.util.Contants;
import com.ixrelin.newsapp.util.PingYinUtil;
import com.ixrelin.newsapp.util.SharedPreferencesUtil;
import com.ixrelin.newsapp.widget.CustomGridView;
import com.ixrelin.newsapp.widget.MyLetterListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CityActivity extends BaseActivity {

	private ImageButton btnBack;

	private ListView lvCity;
	private CustomGridView gvCity;
	/**
	 * Supplies the stored location shown at the top and is written to whenever a city is chosen.
	 */
	private SharedPreferencesUtil sp;

	/** 右侧的LetterListView用来显示A-Z的字母表，用户通过它可以方便地导航到不同字母打头的地点列表项 */
	private MyLetterListView letterListView;

	/**
	 * HashMap来存储数据表中字母出现的位置，用于LetterListView导航
	 */
	private HashMap<String, Integer> alphaIndexer;

	/** 用来填充每个item */
	private ArrayAdapter<String> adapter;

	private TextView tvCity;

	/**
	 * Cities for the header grid, loaded from R.array.city.
	 */
	String[] city;

	/**
	 * Letter tags only; the list adapter uses it to tell group rows from city rows.
	 */
	private List<String> gList = new ArrayList<String>();
	/**
	 * Flat list data: each letter tag followed by the cities of its group, in the order of
	 * city_description_list.
	 */
	private List<String> listCity = new ArrayList<String>();
	private String[] sections;

	/**
	 * The 20 group letters in list order; a letter not listed here gets no group row.
	 */
	String[] cityTag = { "A", "B", "C", "D", "E", "F", "G", "H", "J", "K", "L",
			"M", "N", "Q", "S", "T", "W", "X", "Y", "Z" };
	/**
	 * City counts per letter: entry 0 is a zero seed and entry j holds the count for cityTag[j-1],
	 * so 3 cities under A and 9 under Z; initData turns this array into running totals in place.
	 */
	int[] listsize = { 0, 3, 6, 10, 5, 2, 5, 4, 13, 13, 4, 8, 4, 7, 6, 8, 6,
			10, 7, 11, 9 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);
		sp = new SharedPreferencesUtil(this);
		initData();
		initView();
	}

	/**
	 * 按字母分组存储城市列表，并建立字母索引
	 */
	private void initData() {
		city = getResources().getStringArray(R.array.city);

		String[] city_name_list = getResources().getStringArray(
				R.array.city_description_list);

		// Each pass adds one tag row, then the slice of names that belongs to it. Once listsize[j]
		// is a running total, the slice is listsize[j-1] to listsize[j]-1: for A, 0+3 gives names
		// 0 to 2; for B, 3+6 gives names 3 to 8. The counts add up to 141, so
		// city_description_list needs at least 141 entries or this loop throws.
		for (int j = 1; j < listsize.length; j++) {
			listCity.add(cityTag[j - 1]);
			gList.add(cityTag[j - 1]);
			listsize[j] = listsize[j - 1] + listsize[j];
			for (int i = listsize[j - 1]; i < listsize[j]; i++) {
				listCity.add(city_name_list[i]);
			}

		}
		alphaIndexer = new HashMap<String, Integer>();
		// sections 存放字母ABCD…
		sections = new String[city_name_list.length];

		// For each first pinyin letter where a new group starts, stores the list position of that
		// letter's tag row as found by indexOf, which gives -1 for a letter with no tag row. Every
		// name of a group yields the same value, so which one sets it does not matter. Each pinyin
		// must be non-empty for substring(0, 1) to work.
		for (int i = 0; i < city_name_list.length; i++) {
			// 当前汉语拼音首字母
			String pinyin = PingYinUtil.getPingYin(city_name_list[i]);
			String currentStr = pinyin.substring(0, 1).toUpperCase();
			if (i == 0) {
				// 字母及其在list中的位置
				alphaIndexer.put(currentStr, listCity.indexOf(currentStr));
				sections[i] = currentStr;
			} else {
				String previewStr = (PingYinUtil
						.getPingYin(city_name_list[i - 1])).substring(0, 1).toUpperCase();
				if (!previewStr.equals(currentStr)) {
					// 字母及其在list中的位置
					alphaIndexer.put(currentStr, listCity.indexOf(currentStr));
					sections[i] = currentStr;
				}
			}

		}

	}

	private void initView() {
		btnBack = (ImageButton) findViewById(R.id.city_btn_back);
		lvCity = (ListView) findViewById(R.id.city_lv);
		tvCity = (TextView) findViewById(R.id.tv_city);
		// Shows the location stored under Contants.LOCATION, or empty text when none is stored.
		tvCity.setText(sp.get(Contants.LOCATION, ""));
		tvCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("city", tvCity.getText().toString());
				setResult(RESULT_OK, intent);
				sp.put("city", "");
				finish();
			}
		});

		// 点击时结束此Activity
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 获取HotCityGridView
		View headView = getLayoutInflater().inflate(R.layout.activity_city_top,
				null, false);
		gvCity = (CustomGridView) headView.findViewById(R.id.city_gv);
		// The header takes list position 0, so every row of the city list moves down by one; the
		// letter listener adds getHeaderViewsCount() for the same reason.
		lvCity.addHeaderView(headView);

		// HotCityGridView的adapter
		adapter = new ArrayAdapter<String>(this, R.layout.simple_list_textview,
				city);
		gvCity.setAdapter(adapter);
		gvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("city", parent.getAdapter().getItem(position)
						.toString());
				setResult(RESULT_OK, intent);
				sp.put("city", "");
				finish();
			}
		});

		// 自定义adapter
		CityListAdapter lvAdatper = new CityListAdapter(this, listCity, gList);

		// 给CityListView设置adapter
		lvCity.setAdapter(lvAdatper);
		// The position counts the header. Because a header was added, getAdapter() here returns
		// ListView's wrapping header adapter, whose getItem subtracts the header before reading
		// listCity. Letter rows never reach this listener because CityListAdapter disables them.
		lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("city", parent.getAdapter().getItem(position)
						.toString());
				setResult(RESULT_OK, intent);
				sp.put("city", "");
				finish();
			}
		});

		letterListView = (MyLetterListView) findViewById(R.id.myletterListview);
		// MyLetterListView的监听
		letterListView
				.setOnTouchingLetterChangedListener(new LetterListViewListener());

	}

	/** 自定义ListView的adapter */
	class CityListAdapter extends ArrayAdapter<String> {
		/**
		 * Letter tags; any item equal to one of them is drawn and treated as a group row.
		 */
		private List<String> listTag = null;

		public CityListAdapter(Context context, List<String> objects,
				List<String> tags) {
			super(context, 0, objects);
			this.listTag = tags;
		}

		/**
		 * Returning false for tag rows makes them unclickable, so item clicks only deliver city
		 * names.
		 */
		@Override
		public boolean isEnabled(int position) {
			if (this.listTag.contains(getItem(position))) {
				return false;
			} else {
				return super.isEnabled(position);
			}
		}

		/**
		 * A new row view is inflated on every call and convertView is not reused; both row layouts
		 * must contain group_list_item_text.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;

			if (this.listTag.contains(getItem(position))) {
				view = LayoutInflater.from(getContext()).inflate(
						R.layout.citylist_tag, null);

			} else {
				view = LayoutInflater.from(getContext()).inflate(
						R.layout.citylist_item, null);

			}
			TextView textView = (TextView) view
					.findViewById(R.id.group_list_item_text);
			textView.setText(getItem(position));
			return view;
		}
	}

	/**
	 * Scrolls the city list to the tag row of the touched letter. For B the tag sits at index 4,
	 * after A and its 3 cities, and 1 header row is added, so setSelection(5).
	 */
	private class LetterListViewListener implements
			MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {

			int position = alphaIndexer.get(s) + lvCity.getHeaderViewsCount();
			Log.e("---------------", position + "");
			lvCity.setSelection(position);
		}

	}
}
