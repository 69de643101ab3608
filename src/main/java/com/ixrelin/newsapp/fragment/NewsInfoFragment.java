/*
 * Hosts a WebView whose content a CallBack loads, then turns on single-column layout and
 * JavaScript for it.
 */
package com.ixrelin.newsapp.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ixrelin.newsapp.R;
import com.ixrelin.newsapp.activity.NewsInfoActivity;

public class NewsInfoFragment extends Fragment{
	private View myView;
	private NewsInfoActivity activity;
	private WebView webInfo;
	
	String web_url;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Because of this cast, the fragment can only be attached to NewsInfoActivity.
		activity = (NewsInfoActivity)getActivity();
		// 重建的Fragment没有调用setCb，由宿主界面加载网页
		if(cb == null){
			// Assigning the activity to cb compiles only because NewsInfoActivity implements
			// CallBack.
			cb = activity;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		myView = inflater.inflate(R.layout.fragment_news_info, null, false);
		webInfo = (WebView)myView.findViewById(R.id.news_info_web);
		initData();
		return myView;
	}
	
	/**
	 * Receives the WebView once it is inflated and decides what it shows.
	 */
	public interface CallBack{
		public void loadUrl(WebView web);
	}
	
	private CallBack cb;
	
	public CallBack getCb() {
		return cb;
	}

	public void setCb(CallBack cb) {
		this.cb = cb;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initData(){
		// cb must be non-null here, and onCreate falls back to the host activity when setCb was
		// not called; loading starts before the settings below are applied.
		cb.loadUrl(webInfo);
		webInfo.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webInfo.getSettings().setJavaScriptEnabled(true);
	}
}
