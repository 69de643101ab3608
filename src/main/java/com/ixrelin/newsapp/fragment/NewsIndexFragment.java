/*
 * Shows a paged news list under an auto-scrolling banner, and fetches both from a remote JSON API
 * through one shared async client. onCreateView wires the views, resets paging, shows a loading
 * dialog and starts the first list request and the banner request side by side. get_list appends
 * each page to newsList; it creates the list adapter on the first response and after that only
 * notifies it. The isLoadingData flag is set in queryNewsList and cleared in get_list's onFinish,
 * so only one list request is in flight and a pull-up during loading is refused. Banner data fills
 * adList, which drives the pager, the indicator dots and a Runnable that advances the pager every
 * SWITCH_TIME milliseconds until onPause removes it.
 */
package com.ixrelin.newsapp.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixrelin.newsapp.BaseActivity;
import com.ixrelin.newsapp.R;
import com.ixrelin.newsapp.activity.NewsInfoActivity;
import com.ixrelin.newsapp.adapter.AdImageAdapter;
import com.ixrelin.newsapp.adapter.NewsIndexAdapter;
import com.ixrelin.newsapp.entity.Adimg;
import com.ixrelin.newsapp.entity.News;
import com.ixrelin.newsapp.util.Contants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsIndexFragment extends Fragment{
	private View myView;
	private BaseActivity baseActivity;
	private PullToRefreshListView pullLv;
	private ListView newsLv;
	private NewsIndexAdapter newsAdapter;
	private ViewPager viewPager;
	private PagerAdapter adAdapter;
	private LinearLayout linearPoint;//这是包含轮播图中小圆点的容器UI
	/**
	 * Dot views in the same order as adList, so index i is the indicator for ad i; initPointImg
	 * rebuilds them.
	 */
	private List<View> pointList;
	
	/**类型ID*/
	int id;
	String title;
	
	/** 一张图片停留的时间  */
	private int SWITCH_TIME = 3000; 
	
	/**
	 * Static, so every instance of this fragment shares one client.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	public static String getList_url = "http://news-api.example/ajax/news.ashx?action=getnewslistbyclassid";
	public static String getAdimg_url = "http://news-api.example/ajax/news.ashx?action=getbannerlist";
	
	/**
	 * Handed to NewsIndexAdapter by reference; get_list appends to it and only initData clears it,
	 * so pages accumulate.
	 */
	private List<News> newsList = new ArrayList<News>();
	private List<Adimg> adList = new ArrayList<Adimg>();
	
	/**
	 * One-based page number sent as "page"; it is incremented before each pull-up request.
	 */
	int pageIndex = 1;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseActivity =( BaseActivity) getActivity();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		myView = inflater.inflate(R.layout.fragment_news_index, null, false);
		// initView must run first because initData adds the header to newsLv, which initView
		// assigns.
		initView(myView);
		initData();
		// get_list's onSuccess or onFailure closes this dialog; the banner request never does.
		baseActivity.createLoadingDialog(baseActivity, "数据加载中...").show();
		queryNewsList();
		get_Adimg();
		return myView;
	}
	
	private void initData(){
		pointList = new ArrayList<View>();
		// 视图重建时从第一页重新加载，新的列表控件重新设置适配器
		newsList.clear();
		newsAdapter = null;
		pageIndex = 1;
		View headView = baseActivity.getLayoutInflater().inflate(R.layout.news_index_viewpager, null, false);
		viewPager = (ViewPager)headView.findViewById(R.id.news_index_vp);
		linearPoint = (LinearLayout)headView.findViewById(R.id.linear_point);
		// The header is added here, before get_list sets the adapter, which keeps the order older
		// ListView versions require; the carousel then scrolls as list row zero.
		newsLv.addHeaderView(headView);
	}
	
	private void initView(View v){
		pullLv = (PullToRefreshListView)v.findViewById(R.id.news_index_pulllv);
		// BOTH enables the pull-down and pull-up gestures, but only pull-up loads data.
		pullLv.setMode(PullToRefreshBase.Mode.BOTH);
		newsLv = pullLv.getRefreshableView();
		newsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				// With a header present, parent.getAdapter() is the ListView's header-wrapping
				// adapter, so position counts the header and getItem still resolves to the right
				// News.
				bundle.putSerializable("news", (Serializable)parent.getAdapter().getItem(position));
				baseActivity.skipActivity(baseActivity, NewsInfoActivity.class, bundle);
			}
		});
		pullLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isReload = false;
				if(isLoadingData){
					Toast.makeText(baseActivity, "正在加载，请稍后", Toast.LENGTH_SHORT).show();
					// No request will arrive to end this refresh, so ending it here releases the
					// pull-up indicator.
					pullLv.onRefreshComplete();
				}else{
					// The page advances only when a request will really be sent; after page 1
					// loads, the next pull-up asks for page 2.
					pageIndex++;
					queryNewsList();
				}
			}
			
		});
	}
	
	protected boolean isLoadingData = false;
	protected boolean isReload = false;
	protected void queryNewsList()
	{
		// Skips silently while a request is outstanding; get_list's onFinish clears the flag
		// whether the call succeeded or failed.
		if(!isLoadingData){
			get_list();
			isLoadingData = true;
		}
	}
	
	/** 这个run函数会一直重复去执行  */
	Runnable switchImageThread = new Runnable()
	{
		@Override
		public void run()
		{
			// 设置ViewPage的当前Item
			currentItem = currentItem + 1;
			viewPager.setCurrentItem(currentItem);
			// 延迟一张图片停留的时间后再次切换
			handler.postDelayed(this, SWITCH_TIME);
		}
	};
	
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
		
		}
		
	};
	
	
	@Override
	public void onPause()
	{
		super.onPause();
		// 停止轮播
		handler.removeCallbacks(switchImageThread);
	};
	
	@Override
	public void onResume()
	{
		super.onResume();
		// 回到界面时重新开始轮播
		if (adList.size() > 1)
		{
			// A banner with one image never auto-scrolls; onPause removed any pending tick, so
			// this posts one fresh loop.
			handler.postDelayed(switchImageThread, SWITCH_TIME);
		}
	}
	
	
	private int currentItem = 0;
	/**
	 * 初始化轮播图
	 * */
	private void initSwitchImg()
	{
		// The adapter is created once and holds adList by reference, so later refills of adList
		// reuse it.
		if (adAdapter == null)
		{
			adAdapter = new AdImageAdapter(baseActivity,adList);
		}
		
		viewPager.setAdapter(adAdapter);
		if (adList.size() > 1)
		{
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
			{
				private int oldPosition = 0;
				@Override
				public void onPageSelected(int position)
				{
					// Keeps the auto-scroll Runnable in step with the page actually shown.
					currentItem = position;
					
					//由于一直顺序切换图片，所以本次被选中的小圆点的position肯定是上一次的+1，并且不能越界
					//点亮当前被选中的小圆点
					pointList.get(position % adList.size()).setBackgroundResource(R.drawable.feature_point_cur);
					//恢复上一次的小圆点为被选中之前的样子
					pointList.get((oldPosition % adList.size())).setBackgroundResource(R.drawable.feature_point);
					
					// Remembered so the next selection can reset this dot.
					oldPosition = position;
				}
				
				@Override
				public void onPageScrolled(int position, float arg1, int arg2)
				{
					
				}
				
				@Override
				public void onPageScrollStateChanged(int arg0)
				{
					
				}
				
			});
		}
	}
	
	
	/**
	 * 初始化小圆点
	 * */
	private void initPointImg(){
		
		// Clearing both the list and the container first lets repeated banner responses rebuild
		// the dots without duplicates.
		if (pointList.size() > 0)
		{
			pointList.clear();
		}
		if (linearPoint.getChildCount() > 0)
		{
			linearPoint.removeAllViews();
		}
		
		// One dot per ad, added to pointList and to the layout in the same order so their indexes
		// match.
		for (int i = 0; i < adList.size(); i++)
		{
			ImageView imView = new ImageView(getActivity());
			// 初始化状态，所以第一个小圆点默认被选中
			if (i == 0)
			{
				imView.setBackgroundResource(R.drawable.feature_point_cur);
			} else
			{
				imView.setBackgroundResource(R.drawable.feature_point);
			}
			
			pointList.add(imView);
			linearPoint.addView(imView);
			
		}
	}
	
	
	private void get_list(){
		// The keys classid, page and pagesize select one page of one category.
		RequestParams params = new RequestParams();
		params.put("classid", id);
		params.put("page", pageIndex);
		params.put("pagesize", Contants.PAGE_SMMALL_SIZE);
		client.get(getList_url, params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// Only status 200 is parsed; any other success code shows the raw JSON in a toast.
				if(statusCode == 200){
					baseActivity.closeProDialog();
					
					System.out.println("----------response---------" + response);
					
					try {
						// Expects a "data" array of objects with Id, Title, Author and ImgUrl; a
						// missing key throws JSONException and leaves the items parsed before it
						// in newsList.
						JSONArray array = response.getJSONArray("data");
						for(int i = 0; i < array.length(); i++){
							JSONObject obj = array.getJSONObject(i);
							News news = new News();
							news.setId(obj.getInt("Id"));
							news.setTitle(obj.getString("Title"));
							news.setAuthor(obj.getString("Author"));
							news.setImgUrl(obj.getString("ImgUrl"));
							newsList.add(news);
						}
						
						// The first response after initData creates and binds the adapter; because
						// newsList is shared, later pages only need notifyDataSetChanged.
						if(newsAdapter == null){
							newsAdapter = new NewsIndexAdapter(baseActivity, newsList);
							newsLv.setAdapter(newsAdapter);
						}
						else{							
							// An empty page still ends the pull-up animation but does not redraw
							// the list.
							if(array.length() > 0){
								newsAdapter.notifyDataSetChanged();
								pullLv.onRefreshComplete();
							}
							else{
								pullLv.onRefreshComplete();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else{
					Toast.makeText(baseActivity, response.toString(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				baseActivity.closeProDialog();
				pullLv.onRefreshComplete();
				Toast.makeText(baseActivity, "网络连接失败，请重试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after either onSuccess or onFailure, so a pull-up is allowed again even
				// after an error.
				isLoadingData = false;
			}
			
		});
	}
	
	
	private void get_Adimg(){
		// The banner request sends no parameters.
		client.get(getAdimg_url, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if(statusCode == 200){
					System.out.println("------adimg---------" + response);
					try {
						JSONArray array = response.getJSONArray("data");
						// Cleared before parsing so a repeated response replaces the banners
						// instead of appending to them.
						adList.clear();
						for(int i = 0; i < array.length(); i++){
							JSONObject obj = array.getJSONObject(i);
							Adimg adimg = new Adimg();
							adimg.setId(obj.getInt("Id"));
							adimg.setTitle(obj.getString("Title"));
							// The image comes from the ImgUrl2 key, not from ImgUrl as for news
							// items.
							adimg.setImgUrl(obj.getString("ImgUrl2"));
							adList.add(adimg);
						}
						// The pager gets its adapter even for zero or one ad; dots and auto-scroll
						// are set up only for two or more.
						initSwitchImg();
						if(adList.size() > 1){
							initPointImg();
							// 只保留一个轮播循环
							handler.removeCallbacks(switchImageThread);
							handler.postDelayed(switchImageThread, SWITCH_TIME);
						}
					
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else{
					Toast.makeText(baseActivity, response.toString(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(baseActivity, "网络连接失败，请重试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
			
		});
	}
}
