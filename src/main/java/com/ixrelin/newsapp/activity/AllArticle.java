/*
 * Lists the articles posted by the stored account. onCreate shows a loading dialog and posts the
 * account and password. Each item in the response's data array becomes one map holding the Title,
 * AddTime and State strings, and a SimpleAdapter binds these to three text views in that order.
 */
package com.ixrelin.newsapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixrelin.newsapp.BaseActivity;
import com.ixrelin.newsapp.R;
import com.ixrelin.newsapp.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我发布的文章，显示标题、时间和状态
 */
public class AllArticle extends BaseActivity {
	/**
	 * Serves both as the JSON keys read from each item and as the adapter's from-keys, so its
	 * order must match the view ids passed to SimpleAdapter.
	 */
	private static final String[] FIELDS = { "Title", "AddTime", "State" };

	private ListView lvArticle;
	private SharedPreferencesUtil sp;

	public static String list_url = "http://news.example/ajax/news.ashx?action=getnewslistbyuser";

	private static AsyncHttpClient client = new AsyncHttpClient();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_article);
		sp = new SharedPreferencesUtil(this);
		lvArticle = (ListView) findViewById(R.id.all_lv);
		findViewById(R.id.all_btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		createLoadingDialog(this, "正在加载...").show();
		get_list();
	}

	private void get_list() {
		RequestParams params = new RequestParams();
		params.put("phone", sp.get("account", ""));
		params.put("pwd", sp.get("password", ""));
		client.post(list_url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				closeProDialog();
				try {
					JSONArray array = response.getJSONArray("data");
					List<Map<String, String>> list = new ArrayList<Map<String, String>>();
					// An empty data array yields an empty list and an empty ListView.
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						for (String field : FIELDS) {
							// If any item lacks one of these fields, the loop aborts, no adapter
							// is set and the list stays blank.
							map.put(field, json.getString(field));
						}
						list.add(map);
					}
					lvArticle.setAdapter(new SimpleAdapter(AllArticle.this, list, R.layout.activity_all_article_item,
							FIELDS, new int[] { R.id.all_item_title, R.id.all_item_time, R.id.all_item_state }));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				closeProDialog();
				Toast.makeText(AllArticle.this, "网络连接失败，请重试",
						Toast.LENGTH_SHORT).show();
			}
		});
	}
}
