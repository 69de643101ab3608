/*
 * Builds the user profile screen: login state, article entries for level-1 users, city choice,
 * messages and an app-update check. Login details come from SharedPreferencesUtil and are
 * reapplied in onResume, so returning from the login screen refreshes the header. Choosing a city
 * starts CityActivity for a result and stores the returned name under "city". The update row shows
 * a loading dialog and fetches version info asynchronously; checkVersion compares it with the
 * installed version and offers a download through UpdateApk.
 */
package com.ixrelin.newsapp.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.ixrelin.newsapp.BaseActivity;
import com.ixrelin.newsapp.MyApplication;
import com.ixrelin.newsapp.R;
import com.ixrelin.newsapp.activity.AddArticle;
import com.ixrelin.newsapp.activity.AllArticle;
import com.ixrelin.newsapp.activity.CityActivity;
import com.ixrelin.newsapp.activity.LoginActivity;
import com.ixrelin.newsapp.activity.UserMsgActivity;
import com.ixrelin.newsapp.entity.AppVersion;
import com.ixrelin.newsapp.service.UpdateApk;
import com.ixrelin.newsapp.util.Contants;
import com.ixrelin.newsapp.util.SharedPreferencesUtil;
import com.ixrelin.newsapp.util.StringUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalFragment extends Fragment{
	private View myView;
	private BaseActivity baseActivity;
	private TextView tvLogin;
	private TextView tvUsername;
	private RelativeLayout rltlAdd;
	private RelativeLayout rltlAll;
	private RelativeLayout rltlMsg;
	private RelativeLayout rltlUpdate;
	private RelativeLayout rltlCity;
	private TextView tvCity;
	private Button btnLoginout;
	/**
	 * onActivityResult matches this request code to recognise the city picker's reply.
	 */
	public static final int REQUEST_CITY = 1;	
	private SharedPreferencesUtil sp;
	private MyApplication app;
	
	private static AsyncHttpClient client = new AsyncHttpClient();
	public static String version_url = "http://news-api.example/ajax/common.ashx?action=getversion";
	
	String locCity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseActivity = (BaseActivity)getActivity();
		sp = new SharedPreferencesUtil(baseActivity);
		// If neither key is stored the result is an empty string, and initView then leaves the
		// city label unchanged.
		locCity = sp.get("city", sp.get(Contants.LOCATION, "")); // 选择的城市，未选择时为定位城市
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		myView = inflater.inflate(R.layout.fragment_personal, null, false);
		initView(myView);
		return myView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to this screen, so state changed in LoginActivity shows up without
		// recreating the view.
		if(sp.isLogin()){
			tvLogin.setVisibility(View.GONE);
			tvUsername.setVisibility(View.VISIBLE);
			btnLoginout.setVisibility(View.VISIBLE);
			tvUsername.setText("你好，" + sp.get("nickname", ""));
			// Level-1 users see the add and list-all article rows; initView hides them by default
			// and login_out hides them again.
			if(sp.getInt("lv", 0) == 1){
				rltlAdd.setVisibility(View.VISIBLE);
				rltlAll.setVisibility(View.VISIBLE);
			}
		}
		else{
			tvLogin.setVisibility(View.VISIBLE);
			tvUsername.setVisibility(View.GONE);
			btnLoginout.setVisibility(View.GONE);
		}
	}
	
	private void initView(View v){
		tvLogin = (TextView)v.findViewById(R.id.personal_tv_login);
		tvUsername = (TextView)v.findViewById(R.id.personal_tv_username);
		rltlAdd = (RelativeLayout)v.findViewById(R.id.personal_rltl_add);
		rltlAdd.setVisibility(View.GONE);
		rltlAll = (RelativeLayout)v.findViewById(R.id.personal_rltL_all);
		rltlAll.setVisibility(View.GONE);
		rltlMsg = (RelativeLayout)v.findViewById(R.id.personal_rltL_message);
		rltlUpdate = (RelativeLayout)v.findViewById(R.id.personal_rltL_update);
		rltlCity = (RelativeLayout)v.findViewById(R.id.personal_rltL_city);
		tvCity = (TextView)v.findViewById(R.id.personal_tv_city);
		// A blank city leaves whatever text the layout defines.
		if(StringUtils.isNotBlank(locCity)){
			tvCity.setText(locCity);
		}
		
		
		btnLoginout = (Button)v.findViewById(R.id.loginout_btn);
		// One listener serves every clickable row and dispatches on the view id.
		MyListener listener = new MyListener();
		tvLogin.setOnClickListener(listener);
		rltlAdd.setOnClickListener(listener);
		rltlAll.setOnClickListener(listener);
		rltlMsg.setOnClickListener(listener);
		rltlUpdate.setOnClickListener(listener);
		rltlCity.setOnClickListener(listener);
		btnLoginout.setOnClickListener(listener);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is read only when the picker returns RESULT_OK; a cancelled pick leaves the label
		// and the stored city unchanged.
		if(requestCode == REQUEST_CITY){
			if(resultCode == Activity.RESULT_OK){
				String cityName = data.getStringExtra("city");
				tvCity.setText(cityName);
				sp.put("city", cityName);
			}
		}
	}

	class MyListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.personal_tv_login:
				baseActivity.skipActivity(baseActivity, LoginActivity.class, null);
				break;
				
			case R.id.personal_rltl_add:
				if(baseActivity.isLogin()){
					baseActivity.skipActivity(baseActivity, AddArticle.class, null);
				}
				break;
				
			case R.id.personal_rltL_all:
				if(baseActivity.isLogin()){
					baseActivity.skipActivity(baseActivity, AllArticle.class, null);
				}
				break;
				
			case R.id.personal_rltL_city:
				Intent intent = new Intent(baseActivity, CityActivity.class);
				// Started from the fragment rather than the activity, so the result comes back to
				// this fragment's onActivityResult.
				startActivityForResult(intent, REQUEST_CITY);
				break;
				
			case R.id.personal_rltL_message:
				baseActivity.skipActivity(baseActivity, UserMsgActivity.class, null);
				break;
			
			case R.id.personal_rltL_update:
				// do_checkVersion's onSuccess or onFailure closes this dialog.
				baseActivity.createLoadingDialog(baseActivity, "检查中...").show();
				do_checkVersion();
				break;
				
			case R.id.loginout_btn:
				login_out();
				break;
			}
		}
	}
	
	private void checkVersion(AppVersion version){
		int appCode = version.getVersionCode();
		String versionName = version.getVersionName();
		final String url = version.getDownloadUrl();
		app = (MyApplication)baseActivity.getApplication();
		
		// Any difference prompts an update, not only a higher server code: local 5 against server
		// 6 or 4 opens the dialog, and only 5 against 5 shows the up-to-date toast.
		if(app.localVersion != appCode){
			TextView upText = new TextView(baseActivity);
			upText.setText("发现新版本，建议立即更新使用。\n版本名称：" + versionName + "\n版本特性：" + version.getVersionDesc());
			upText.setTextSize(16);
			upText.setTextColor(getResources().getColor(R.color.white));
			
			AlertDialog.Builder alert = new AlertDialog.Builder(baseActivity);
			alert.setTitle("软件升级");
			alert.setView(upText);
			alert.setPositiveButton("更新", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The download goes to UpdateApk with the URL captured from the server
					// response.
					UpdateApk up = new UpdateApk(baseActivity);
					up.downloadApk(url);
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alert.create().show();
		}
		else{
			Toast.makeText(baseActivity, "当前已经是最新版本", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void login_out(){
		// Clears the stored session first, then resets the views onResume would hide for a
		// logged-out user, including the level-1 rows.
		sp.logout();
		tvLogin.setVisibility(View.VISIBLE);
		tvUsername.setVisibility(View.GONE);
		btnLoginout.setVisibility(View.GONE);
		rltlAdd.setVisibility(View.GONE);
		rltlAll.setVisibility(View.GONE);
	}
	
	private void do_checkVersion(){
		client.get(version_url, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// Closes the dialog before parsing, so a parse failure still leaves the screen
				// usable.
				baseActivity.closeProDialog();
				System.out.println("---------response---------" + response);
				try {
					// Version fields are read only when msg is "1"; any other value ends the check
					// with nothing shown.
					if(response.getString("msg").equals("1")){
						AppVersion version = new AppVersion();
						version.setVersionCode(response.getInt("version"));
						version.setVersionName(response.getString("vername"));
						version.setVersionDesc(response.getString("vercontent"));
						version.setDownloadUrl(response.getString("downurl"));
						checkVersion(version);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				baseActivity.closeProDialog();
				Toast.makeText(baseActivity, "网络连接失败，请重试", Toast.LENGTH_SHORT).show();
			}
			
		});
	}
}
