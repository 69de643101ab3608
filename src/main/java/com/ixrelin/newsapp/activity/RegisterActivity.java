/*
 * Registration screen; the back and login buttons both finish it, which returns to the screen
 * beneath. Pressing register copies all four fields into the instance strings through initUser.
 * Only when account, password and nickname are non-blank does it show a dialog and post them with
 * do_Register. The server's msbox text is toasted, and msg equal to "1" closes the screen.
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
import com.ixrelin.newsapp.util.StringUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
	private ImageButton btnBack;
	private Button btnLogin, btnRegister;
	private EditText etAccount, etPassword, etNickname, etEmail;
	/**
	 * Filled by initUser and read by do_Register, so initUser must run first; email is optional
	 * and may be empty.
	 */
	String account, password, nickname, email;

	// 注册
	public static String register_url = "http://news.example/ajax/user.ashx?action=register";

	private static AsyncHttpClient client = new AsyncHttpClient();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
	}

	/**
	 * 初始化控件和添加监听事件
	 */
	private void initView() {
		btnBack = (ImageButton) findViewById(R.id.register_btn_back);
		btnLogin = (Button) findViewById(R.id.register_btn_login);
		etAccount = (EditText) findViewById(R.id.register_et_username);
		etPassword = (EditText) findViewById(R.id.register_et_password);
		etNickname = (EditText) findViewById(R.id.register_et_nickname);
		etEmail = (EditText) findViewById(R.id.register_et_email);
		btnRegister = (Button) findViewById(R.id.register_btn);

		// 后退按钮和登录按钮都回到登录界面
		View.OnClickListener back = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		};
		btnBack.setOnClickListener(back);
		btnLogin.setOnClickListener(back);

		// 注册按钮点击事件
		btnRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// initUser has already shown a toast on failure, so nothing more is done here.
				if (initUser()) {
					createLoadingDialog(RegisterActivity.this, "注册中...").show();
					do_Register();
				}
			}
		});
	}

	/**
	 * @return true:帐号、密码和昵称都已输入; false:有必填项为空
	 */
	private boolean initUser() {
		account = etAccount.getEditableText().toString();
		password = etPassword.getEditableText().toString();
		nickname = etNickname.getEditableText().toString();
		email = etEmail.getEditableText().toString();
		// Email is not checked, so a blank email is still sent.
		if (StringUtils.isNotBlank(account, password, nickname)) {
			return true;
		}
		Toast.makeText(this, "帐号、密码和昵称不能为空", Toast.LENGTH_SHORT).show();
		return false;
	}

	public void do_Register() {
		RequestParams params = new RequestParams();
		// The account field goes out under the phone key.
		params.put("phone", account);
		params.put("pwd", password);
		params.put("nickname", nickname);
		params.put("email", email);
		client.post(register_url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// The dialog is closed first, so it goes away even if parsing fails.
				closeProDialog();
				try {
					Toast.makeText(RegisterActivity.this, response.getString("msbox"),
							Toast.LENGTH_SHORT).show();
					// Any other msg value keeps the form filled for another attempt.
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
				// A network failure also keeps the entered values.
				closeProDialog();
				Toast.makeText(RegisterActivity.this, "网络连接失败，请重试",
						Toast.LENGTH_SHORT).show();
			}

		});
	}

}
