/*
 * Read-only profile screen that shows the account and nickname from preferences, with empty text
 * after each label when nothing is stored; the back button finishes it.
 */
package com.ixrelin.newsapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixrelin.newsapp.BaseActivity;
import com.ixrelin.newsapp.R;
import com.ixrelin.newsapp.util.SharedPreferencesUtil;

/**
 * 个人信息：登录时保存的帐号和昵称
 */
public class UserMsgActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usermsg);
		// Values are read once here, so changes made elsewhere appear only when the screen is
		// recreated.
		SharedPreferencesUtil sp = new SharedPreferencesUtil(this);
		((TextView) findViewById(R.id.tv_username)).setText("帐号：" + sp.get("account", ""));
		((TextView) findViewById(R.id.tv_nickname)).setText("昵称：" + sp.get("nickname", ""));
		findViewById(R.id.msg_btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
