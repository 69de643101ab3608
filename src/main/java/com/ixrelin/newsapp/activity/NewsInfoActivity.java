/*
 * Shows one news item on two pages, an info page and a comment page, and lets the user share it,
 * add it to a personal schedule and post a comment. onCreate reads the News passed in the intent,
 * and get_Info then fetches its details by id. The fields are filled and the pages built only when
 * that call succeeds, so the fragments' calls to loadUrl and setTitle see filled values. The
 * fragments call back through the CallBack and CallChangeModule methods, which load the page, fill
 * the title and date and swap the bottom bar.
 */
package com.ixrelin.newsapp.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixrelin.newsapp.BaseActivity;
import com.ixrelin.newsapp.R;
import com.ixrelin.newsapp.entity.News;
import com.ixrelin.newsapp.fragment.NewsCommentFragment;
import com.ixrelin.newsapp.fragment.NewsInfoFragment;
import com.ixrelin.newsapp.util.Contants;
import com.ixrelin.newsapp.util.SharedPreferencesUtil;
import com.ixrelin.newsapp.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsInfoActivity extends BaseActivity implements
		NewsInfoFragment.CallBack, NewsCommentFragment.CallChangeModule {
	private ViewPager viewpager;
	private ImageButton btnBack;
	private TextView tvAdd;
	private Button btnCmt;
	private ImageButton btnShare;
	private LinearLayout layoutBtn;
	private LinearLayout layoutDoCmt;
	private LinearLayout layoutCmt;
	private TextView tvCmt;
	private TextView tvInfo;
	private TextView tvDoCmt;
	private EditText etCmt;

	/**
	 * Stored login data: the saved account and password are sent with schedule and comment
	 * requests.
	 */
	SharedPreferencesUtil sp;
	/**
	 * One client shared by every instance of this activity.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	// 获取新闻信息
	public static String getInfo_url = "http://news.example/ajax/news.ashx?action=getnewsinfo";
	// 添加个人计划
	public static String addPlan_url = "http://news.example/ajax/richeng.ashx?action=addricheng";

	// 添加评论
	public static String urlAdd = "http://news.example/ajax/news.ashx?action=addcomment";

	/** 中间界面 */
	private List<Fragment> fragmentList;
	private NewsInfoFragment infoFragment;
	private NewsCommentFragment cmtFragment;

	/**
	 * Item passed in by the caller; its id is sent with every request.
	 */
	News news;
	/**
	 * Page address returned in "msbox" by get_Info; the info page loads it and every share link
	 * uses it.
	 */
	String web_url;
	int id;
	String title, author, aData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_info);
		sp = new SharedPreferencesUtil(this);
		// The caller must put a Serializable News under "news" in the bundle stored as
		// Contants.ARGUMENTS_NAME; without it this line throws.
		news = (News) getIntent().getBundleExtra(Contants.ARGUMENTS_NAME).getSerializable(
				"news");
		id = news.getId();
		initView();
		// The dialog stays up until get_Info's callback closes it.
		createLoadingDialog(this, "加载中...").show();
		get_Info();
	}

	private void initView() {
		btnBack = (ImageButton) findViewById(R.id.news_info_back);
		tvAdd = (TextView) findViewById(R.id.allpaln_add);
		btnShare = (ImageButton) findViewById(R.id.allplan_share);
		btnCmt = (Button) findViewById(R.id.allplan_comment);
		viewpager = (ViewPager) findViewById(R.id.newsinfo_viewpager);
		etCmt = (EditText) findViewById(R.id.info_et_comment);
		layoutBtn = (LinearLayout) findViewById(R.id.info_layout_btn);
		layoutCmt = (LinearLayout) findViewById(R.id.info_layout_cmt);
		layoutDoCmt = (LinearLayout) findViewById(R.id.info_layout_docmt);

		tvCmt = (TextView) findViewById(R.id.info_tv_cmt);
		tvInfo = (TextView) findViewById(R.id.info_tv_msg);
		tvDoCmt = (TextView) findViewById(R.id.info_btn_cmt);
		// 点击时执行分享
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initImagePath();
				showShare();
			}
		});
		tvAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isLogin() from BaseActivity gates the request; add_personPlan's callbacks close
				// the dialog shown here.
				if (isLogin()) {
					createLoadingDialog(NewsInfoActivity.this, "加载中...").show();
					add_personPlan();
				}
			}
		});

		// 后退按钮的点击事件，结束此Activity
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnCmt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewpager.setCurrentItem(2, true);
			}
		});
		tvCmt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Replaces the comment bar with the input row so the user can type and send.
				layoutCmt.setVisibility(View.GONE);
				layoutDoCmt.setVisibility(View.VISIBLE);
			}
		});
		tvInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewpager.setCurrentItem(0, true);
			}
		});
		tvDoCmt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addComment();
			}
		});
	}

	@Override
	public void loadUrl(WebView wv) {
		// Called by the info fragment; web_url is already set because the fragments are created
		// only after get_Info succeeds.
		wv.loadUrl(web_url);
	}

	@Override
	public void changeModule(Boolean b) {
		// true hides the action buttons and shows the comment bar; false restores the buttons and
		// hides the bar.
		if (b) {
			layoutBtn.setVisibility(View.GONE);
			layoutCmt.setVisibility(View.VISIBLE);
		} else {
			layoutBtn.setVisibility(View.VISIBLE);
			layoutCmt.setVisibility(View.GONE);
		}

	}

	@Override
	public void setTitle(TextView tvTitle, TextView tvTime) {
		tvTitle.setText(title);
		tvTime.setText(aData);

	}

	/**
	 * The list fixes the page order: index 0 is the info page and index 1 the comment page, which
	 * is why jumps back to the article use 0. The comment fragment gets the news id, and both
	 * fragments get this activity as their callback.
	 */
	private void initFragment() {
		fragmentList = new ArrayList<Fragment>();
		infoFragment = new NewsInfoFragment();
		infoFragment.setCb(this);
		cmtFragment = new NewsCommentFragment(id);
		cmtFragment.setcMoudle(this);
		fragmentList.add(infoFragment);
		fragmentList.add(cmtFragment);
		viewpager.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager()));
	}

	/** 分享 */
	private void showShare() {

		// title and web_url stay null until get_Info succeeds, so a share started earlier sends
		// null values.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle(title);
		// titleUrl是标题的网络链接
		oks.setTitleUrl(web_url);
		// text是分享文本
		oks.setText(title);
		// imageUrl是图片的网络路径
		oks.setImageUrl("http://news.example" + news.getImgUrl());
		oks.setUrl(web_url);
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(web_url);

		// 启动分享GUI
		oks.setDialogMode();
		oks.show(this);
	}

	// 分享图片在缓存目录中的本地路径，文件名为FILE_NAME
	private static String TEST_IMAGE;
	private static final String FILE_NAME = "logo.jpg";

	// 把分享用的logo图片写入缓存目录
	private void initImagePath() {
		try {
			String cachePath = com.mob.tools.utils.R.getCachePath(this, null);
			TEST_IMAGE = cachePath + FILE_NAME;
			File file = new File(TEST_IMAGE);
			// The file is written only when it does not exist yet, so later calls keep the
			// existing file; the logo is stored as a JPEG at quality 100.
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(),
						R.drawable.share_logo);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			// Any error, such as a missing cache directory or a failed decode, only resets
			// TEST_IMAGE to null; sharing still goes ahead.
			t.printStackTrace();
			TEST_IMAGE = null;
		}
	}

	/** 获取新闻的信息 */
	private void get_Info() {
		RequestParams params = new RequestParams();
		// The news id is the only parameter.
		params.put("id", id);

		client.get(getInfo_url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				closeProDialog();
				try {
					if (response.getString("msg")
							.equals("1")) {

						// On success "msbox" carries the page URL instead of a message.
						web_url = response.getString("msbox");
						title = response.getString("Title");
						author = response.getString("Author");
						aData = response.getString("AddTime");
						// Pages are built only here, so after a failure or an error reply the
						// pager stays empty.
						initFragment();
					} else {
						Toast.makeText(NewsInfoActivity.this, response.getString("msbox"),
								Toast.LENGTH_SHORT).show();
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

				Toast.makeText(NewsInfoActivity.this, "网络连接失败，请重试",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 添加到个人日程
	 */
	public void add_personPlan() {

		// 传入的参数
		String account = sp.get("account", "");
		String password = sp.get("password", "");

		RequestParams params = new RequestParams();
		params.put("phone", account);
		params.put("pwd", password);
		params.put("newsid", id);

		client.post(addPlan_url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				closeProDialog();
				try {
					String code = response
							.getString("msg");
					String strMsg = response.getString("msbox");

					// On success the label changes to plan_addok and its icons are removed,
					// marking the item as added.
					if (code.equals("1")) {
						Toast.makeText(NewsInfoActivity.this, "添加成功",
								Toast.LENGTH_SHORT).show();
						// 成功
						tvAdd.setText(getString(R.string.plan_addok));
						tvAdd.setCompoundDrawables(null, null, null, null);

					} else {
						Toast.makeText(NewsInfoActivity.this, strMsg,
								Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				closeProDialog();
				Toast.makeText(NewsInfoActivity.this, "网络连接失败，请重试",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 提交评论
	private void addComment() {
		String content = etCmt.getEditableText().toString();
		// A blank comment stops here with a toast; a user who is not logged in is sent to
		// LoginActivity before any request is made.
		if (!StringUtils.isNotBlank(content)) {
			Toast.makeText(this, "评价内容不能为空", Toast.LENGTH_SHORT).show();
		} else {

			if (sp.isLogin() == false) {
				skipActivity(this, LoginActivity.class, null);
				return;
			}
			// Sends the stored credentials together with the news id and the comment text.
			RequestParams params = new RequestParams();
			params.put("phone", sp.get("account", ""));
			params.put("pwd", sp.get("password", ""));
			params.put("newsid", id);
			Log.e("content", content);
			params.put("content", content);

			client.post(urlAdd, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					closeProDialog();
					try {
						// Only a "1" reply shows the server text and returns to the info page; any
						// other reply shows nothing.
						if (response.getString("msg").equals("1")) {
							Toast.makeText(NewsInfoActivity.this,
									response.getString("msbox"),
									Toast.LENGTH_SHORT).show();
							viewpager.setCurrentItem(0, true);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString,
							throwable);
					closeProDialog();
					Log.e("responseString------------", statusCode
							+ responseString);
					Toast.makeText(NewsInfoActivity.this, "网络连接失败，请重试",
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Serves pages straight from fragmentList, so the list must be built before this adapter is
	 * set, which initFragment does.
	 */
	class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

	}

}
