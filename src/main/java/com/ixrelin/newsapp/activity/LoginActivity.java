/*
 * Signs a user in: once both fields pass the blank check, it shows a loading dialog and posts the
 * account as "phone" and the password as "pwd" to login_url. initUser must succeed first, because
 * it builds the user object that the response callback fills in. When the reply's "msg" is "1",
 * the user's id, nickname and level are copied from the reply and handed to sp.onLoginSuccess, and
 * the activity finishes; otherwise the server's "msbox" text is shown. Both callbacks close the
 * loading dialog.
 */
package com.ixrelin.newsapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixrelin.newsapp.BaseActivity;
import com.ixrelin.newsapp.R;
import com.ixrelin.newsapp.entity.Users;
import com.ixrelin.newsapp.util.SharedPreferencesUtil;
import com.ixrelin.newsapp.util.StringUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	private ImageButton btnBack;
	private Button btnRegister, btnLogin;
	private EditText etAccount, etPassword;
	/**
	 * Raw field text captured by initUser and sent by do_Login.
	 */
	String account, password;

	private SharedPreferencesUtil sp;

	private Users user;

	// 登陆
	public static String login_url = "http://news.example/ajax/user.ashx?action=login";

	/**
	 * One client shared by every LoginActivity instance.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		sp = new SharedPreferencesUtil(this);
		initView();
	}

	/**
	 * 初始化控件和添加监听事件
	 */
	private void initView() {
		btnBack = (ImageButton) findViewById(R.id.login_btn_back);
		btnRegister = (Button) findViewById(R.id.login_btn_register);
		etAccount = (EditText) findViewById(R.id.login_username);
		etPassword = (EditText) findViewById(R.id.login_password);
		btnLogin = (Button) findViewById(R.id.login_btn);

		// 注册点击事件，跳转注册界面
		btnRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				skipActivity(LoginActivity.this, RegisterActivity.class, null);
			}
		});
		// 后退按钮的点击事件，结束此Activity
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 登录按钮点击事件
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is shown only for valid input, and only the request callbacks close
				// it.
				if (initUser()) {
					createLoadingDialog(LoginActivity.this, "登陆中...").show();
					do_Login();
				}
			}
		});
	}

	/**
	 * 初始化用户:
	 * 
	 * @return true:用户信息输入不为空; false:用户信息输入为空
	 */
	private boolean initUser() {
		boolean b = true;
		account = etAccount.getEditableText().toString();
		password = etPassword.getEditableText().toString();
		// Both fields must pass StringUtils.isNotBlank, or a toast is shown and no request is
		// made.
		if (StringUtils.isNotBlank(account) && StringUtils.isNotBlank(password)) {
			user = new Users();
			user.setAccount(account);
			user.setPassword(password);
		} else {
			Toast.makeText(this, "帐号或密码不能为空", Toast.LENGTH_SHORT).show();
			b = false;
		}
		return b;
	}

	/**
	 * 从服务端获取接口数据
	 */
	public void do_Login() {
		RequestParams params = new RequestParams();
		params.put("phone", account);
		params.put("pwd", password);
		client.post(login_url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				closeProDialog();
				System.out.println("---------------" + response);

				try {
					// Only "1" counts as success; any other value shows msbox. A missing key
					// throws JSONException, which is only printed, so the user sees no message and
					// the screen stays open.
					if (response.getString("msg").equals("1")) {
						Toast.makeText(LoginActivity.this, "登录成功",
								Toast.LENGTH_SHORT).show();
						// These three keys must be present, or the exception skips onLoginSuccess
						// and finish.
						user.setId(response.getInt("Id"));
						user.setNickName(response.getString("UserName"));
						user.setLv(response.getInt("JiBie"));
						sp.onLoginSuccess(user);
						finish();
					} else {
						String msbox = response.getString("msbox");
						Toast.makeText(LoginActivity.this, msbox,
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
				// After a network or HTTP failure the user stays on this screen and can try again.
				closeProDialog();
				Toast.makeText(LoginActivity.this, "网络连接失败，请重试",
						Toast.LENGTH_SHORT).show();
			}

		});
	}

}
