/*
 * Base activity that keeps at most one tracked loading dialog, opens other screens with an
 * optional bundle under one shared key, and checks the stored login state, opening the login
 * screen when that check fails.
 */
package com.ixrelin.newsapp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixrelin.newsapp.activity.LoginActivity;
import com.ixrelin.newsapp.util.Contants;
import com.ixrelin.newsapp.util.SharedPreferencesUtil;

/**
 * 所有界面的基类：加载对话框、界面跳转和登录判断
 */
public class BaseActivity extends FragmentActivity {
	/**
	 * The one dialog this activity tracks; createLoadingDialog replaces it and closeProDialog
	 * dismisses it.
	 */
	private Dialog loadingDialog;

	/**
	 * 创建显示msg的加载对话框，closeProDialog()关闭它
	 */
	public Dialog createLoadingDialog(Context context, String msg) {
		// Dismiss any showing dialog before the reference is replaced, so the old one does not
		// stay on screen untracked.
		closeProDialog();
		View v = LayoutInflater.from(context).inflate(R.layout.custom_loading_dialog, null);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
		tipTextView.setText(msg);
		loadingDialog = new Dialog(context, R.style.loading_dialog);
		loadingDialog.setContentView(v);
		// The dialog is returned unshown, so callers chain show().
		return loadingDialog;
	}

	public void closeProDialog() {
		// Null before the first createLoadingDialog; dismissing only when showing makes repeated
		// calls harmless.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * 跳转界面，bundle放在Contants.ARGUMENTS_NAME下
	 */
	public void skipActivity(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			// Receivers read the whole bundle back from this one extra, not from separate extras.
			intent.putExtra(Contants.ARGUMENTS_NAME, bundle);
		}
		context.startActivity(intent);
	}

	/**
	 * 已登录返回true，否则打开登录界面并返回false
	 */
	public boolean isLogin() {
		if (new SharedPreferencesUtil(this).isLogin()) {
			return true;
		}
		// A false result means the login screen has already been started, so callers only need to
		// stop.
		skipActivity(this, LoginActivity.class, null);
		return false;
	}
}
