/*
 * Screen for posting an article. It checks that title and content are not blank, shows a loading
 * dialog, and posts them along with the stored account and password, the category chosen in the
 * spinner and the typed city. The server's msbox text is toasted, and the screen closes only when
 * msg equals "1". A network failure leaves the screen open with its input, so the user can retry.
 */
package com.ixrelin.newsapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixrelin.newsapp.BaseActivity;
import com.ixrelin.newsapp.MainActivity;
import com.ixrelin.newsapp.R;
import com.ixrelin.newsapp.util.SharedPreferencesUtil;
import com.ixrelin.newsapp.util.StringUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布文章
 */
public class AddArticle extends BaseActivity {
	private ImageButton btnBack;
	private Button btnFinish;
	private EditText etTitle, etContent, etCity;
	private Spinner spType;
	private SharedPreferencesUtil sp;

	public static String add_url = "http://news.example/ajax/news.ashx?action=addnews";

	/**
	 * Static, so one client serves every instance of this screen.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_article);
		sp = new SharedPreferencesUtil(this);
		btnBack = (ImageButton) findViewById(R.id.add_btn_back);
		btnFinish = (Button) findViewById(R.id.add_btn_finish);
		etTitle = (EditText) findViewById(R.id.add_et_title);
		etContent = (EditText) findViewById(R.id.add_et_content);
		etCity = (EditText) findViewById(R.id.add_et_city);
		spType = (Spinner) findViewById(R.id.add_sp_type);
		// Spinner positions line up with MainActivity.CLASS_IDS, and add_Article relies on this to
		// map the selection to a class id.
		spType.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_list_textview, MainActivity.CLASS_NAMES));

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String title = etTitle.getEditableText().toString();
				String content = etContent.getEditableText().toString();
				// Only title and content are required; the city may be empty.
				if (StringUtils.isNotBlank(title, content)) {
					createLoadingDialog(AddArticle.this, "提交中...").show();
					add_Article(title, content);
				} else {
					Toast.makeText(AddArticle.this, "标题和内容不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void add_Article(String title, String content) {
		RequestParams params = new RequestParams();
		// When no account or password is stored, empty strings are sent.
		params.put("phone", sp.get("account", ""));
		params.put("pwd", sp.get("password", ""));
		// Example: selecting the third entry, 科技, sends classid 2.
		params.put("classid", MainActivity.CLASS_IDS[spType.getSelectedItemPosition()]);
		params.put("title", title);
		params.put("content", content);
		params.put("city", etCity.getEditableText().toString());
		client.post(add_url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// The dialog is closed before parsing, so a malformed response does not leave it
				// up.
				closeProDialog();
				try {
					Toast.makeText(AddArticle.this, response.getString("msbox"),
							Toast.LENGTH_SHORT).show();
					// A missing msbox or msg key throws, is only logged, and keeps the screen
					// open.
					if (response.getString("msg").equals("1")) {
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				closeProDialog();
				Toast.makeText(AddArticle.this, "网络连接失败，请重试",
						Toast.LENGTH_SHORT).show();
			}
		});
	}
}
