/*
 * Shows one news category as a paged list that grows when the user pulls up, fetching JSON pages
 * over HTTP and, for the category with id 0, a rotating banner of ad images above the list.
 * Loading starts from onVisible once the view exists and the page is visible, which is why both
 * onCreateView and setUserVisibleHint call it. queryNewsList guards with isLoadingData, get_list
 * builds News objects and either replaces the list for page 0 or appends, and both response
 * handlers clear the flag and stop the pull indicator. isFirst marks that a first page has been
 * parsed, after which the loading dialog is skipped and visibility changes reset paging. The
 * banner loops through a Runnable posted on a shared Handler.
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
import android.widget.TextView;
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
import com.ixrelin.newsapp.util.ImageLoader;
import com.ixrelin.newsapp.util.SharedPreferencesUtil;
import com.ixrelin.newsapp.util.StringUtils;
import com.ixrelin.newsapp.widget.CustomScrollView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻界面
 */
public class NewsFragment extends Fragment {

	/**
	 * Both endpoints pick the server operation through the action query parameter; get_list adds
	 * its own query parameters through RequestParams.
	 */
	public static String getList_url = "http://news.example/ajax/news.ashx?action=getnewslistbyclassid";
	public static String getAdimg_url = "http://news.example/ajax/news.ashx?action=getbannerlist";
	
	private BaseActivity baseActivity;

	private CustomScrollView dataView;// 内容布局
	private LinearLayout noDataView;
	private PullToRefreshListView pullLv;
	private ListView newsLv;
	private NewsIndexAdapter newsAdapter;

	// 广告部分
	private ViewPager viewPager; // 广告
	private PagerAdapter adAdapter; // 广告图片适配器
	private LinearLayout linearPoint; // 广告当前图的位置标示
	private ImageView newsImg; //图片新闻
	private TextView picTitle; //图片新闻标题

	private View myView;
	/**
	 * Static, so one client is shared by every instance of this fragment, such as the pages of
	 * different categories.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Delay in milliseconds between automatic banner page changes, and also before the first
	 * change after loading or resuming.
	 */
	private int SWITCH_TIME = 3000; // 定时刷新时间
	private SharedPreferencesUtil sp;

	private List<News> newsList = new ArrayList<News>();
	private List<Adimg> adList = new ArrayList<Adimg>(); // 广告图片列表
	private List<View> pointList = new ArrayList<View>(); // 广告图片圆点列表
	/**
	 * Grows with each automatic page change and is never wrapped here; the page listener takes it
	 * modulo the ad count to pick a dot.
	 */
	private int currentItem = 0; // 当前广告标号

	int id = 0; // 分类id
	String title; //分类标题
	String city; // 定位城市
	/**
	 * Zero-based page number sent as the page parameter; it is raised before each pull-up request
	 * and lowered again when that page fails or comes back empty.
	 */
	int pageIndex = 0;
	protected boolean isLoadingData = false; // 正在加载数据
	protected boolean isReload = false; // 刷新时先清空列表
	private boolean isFirst = false;// 用来标记第一次加载
	protected boolean isVisible = false;// 当前分页可见

	// 在Activity中创建Fragment被调用->在Activity中创建Fragment完成被调用
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The hosting activity must be a BaseActivity or this cast throws ClassCastException; its
		// dialog and navigation helpers are used throughout.
		baseActivity = (BaseActivity) getActivity();
		sp = new SharedPreferencesUtil(baseActivity);
		Bundle bundle = this.getArguments();
		// Arguments are required, since getArguments returns null for a fragment created without a
		// Bundle and this line would then throw.
		id = bundle.getInt("id");// 获取传过来的参数
		title = bundle.getString("text");
		city = sp.get("city", "");
	}
	
	// 加载Fragment中的View(createView是在Fragment的onCreate之后执行的)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// initView must run before initData because initData adds header views to newsLv, which
		// initView looks up.
		myView = inflater.inflate(R.layout.fragment_news_index, null, false);
		initView(myView);
		initData();
		// 当前分页可见时，视图创建后加载数据
		if (getUserVisibleHint()) {
			onVisible();
		}
		return myView;
	}
	
	// 重写此方法后，会在此Fragment被创建、显示、隐藏之前调用一遍。
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
        // Once the first page has loaded, every visibility change, hiding included, drops the
        // loaded items and returns to page 0, so the next onVisible reloads from the start.
        if (isFirst) {
            // 实现数据刷新
            newsList.clear();
            pageIndex = 0;
        }
        if (this.getUserVisibleHint()) {
            isVisible = true;
            // 视图创建之前不加载，由onCreateView加载
            if (getView() != null) {
                onVisible();
            }
        }
	}

	 /**
     * 当前分页可见时加载数据，推荐分类同时加载广告
     */
    private void onVisible() {
        if (isVisible) {
			// The banner request runs alongside the list request; both are asynchronous and
			// neither waits for the other.
			if (id == 0) { // 如果是新闻推荐
				get_Adimg();
				queryNewsList();
			}else {
				queryNewsList();
			}
        }
    }
    
	private void initView(View v) {
		dataView = (CustomScrollView) v.findViewById(R.id.main_scroll_view);
		noDataView = (LinearLayout) v.findViewById(R.id.no_data);
		pullLv = (PullToRefreshListView) v.findViewById(R.id.news_index_pulllv);
		// Only pull-up paging is enabled, which is why the pull-down callback below can stay
		// empty.
		pullLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		newsLv = pullLv.getRefreshableView();
		newsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putString("tag", "MainActivity");
				// The list's own adapter counts the header row, so position is passed to it
				// unchanged; the item must be Serializable to go into the Bundle.
				bundle.putSerializable("news", (Serializable) parent.getAdapter().getItem(position));
				baseActivity.skipActivity(baseActivity, NewsInfoActivity.class, bundle);
			}
		});

		pullLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A pull-up always appends to what is shown, so the list is not cleared first.
				isReload = false;
				// A request is already running. The pull indicator is stopped so it does not hang,
				// and no second request is sent, and the page number stays.
				if (isLoadingData) {
					pullLv.onRefreshComplete();
				} else {
					// The page number is raised before the request. The failure handler lowers it
					// again, so a failed page is asked for again on the next pull.
					pageIndex++;
					queryNewsList();
				}
			}
		});
	}

	// 进入页面查询数据
	private void queryNewsList() {
		// The flag is cleared only by the response handlers, so calls made while a request is
		// pending do nothing.
		if (!isLoadingData) { // 正在加载数据
			if (!isFirst) {
				// The dialog shows only until a first page has been parsed; both response handlers
				// close it.
				baseActivity.createLoadingDialog(baseActivity, "正在加载...").show();
			}
			get_list();
			isLoadingData = true;
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		LayoutInflater layoutInflater = baseActivity.getLayoutInflater();
		if (id == 0) { //如果为新闻推荐，需要加载viewpager
			View ll_head = layoutInflater.inflate(R.layout.news_index_viewpager, null, false);
			viewPager = (ViewPager) ll_head.findViewById(R.id.news_index_vp);
			linearPoint = (LinearLayout) ll_head.findViewById(R.id.linear_point);
			// The header goes in before any adapter is set, since get_list sets the adapter only
			// when page 0 arrives.
			newsLv.addHeaderView(ll_head);
		}else {
			View ll_head = layoutInflater.inflate(R.layout.news_content_imageview,null);
			newsImg = (ImageView) ll_head.findViewById(R.id.news_bigPic);
			picTitle = (TextView) ll_head.findViewById(R.id.news_picTitle);
			newsLv.addHeaderView(ll_head);
		}
	}
	
	/**
	 * 获取列表
	 */
	private void get_list() {
		// The city is read again for every request, so a change made elsewhere applies to the next
		// page; a blank city is left out of the query.
		city = sp.get("city", ""); // 个人中心选择的城市
		RequestParams params = new RequestParams();
		params.put("classid", id);
		params.put("page", pageIndex);
		params.put("pagesize", Contants.PAGE_SIZE);
		if (StringUtils.isNotBlank(city)) {
			params.put("city", city);
		}
		
		client.get(getList_url, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				baseActivity.closeProDialog();
				try {
					// A response without a data array throws JSONException, handled by the catch
					// below, which leaves the current list unchanged.
					JSONArray array = response.getJSONArray("data");
					// Before the first page, an empty result shows the no-data layout and returns
					// early, leaving isFirst false so the loading dialog shows again on the next
					// try.
					if (!isFirst) {
						if (array.length() == 0) { // 首次加载没有数据
							noDataView.setVisibility(View.VISIBLE);
							isLoadingData = false;
							return;
						}else {
							noDataView.setVisibility(View.GONE);
							dataView.setVisibility(View.VISIBLE);
						}
					}else {
						dataView.setVisibility(View.VISIBLE);
					}
					// Holds this page's items only; they are merged into newsList after the loop.
					List<News> subList = new ArrayList<News>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.getJSONObject(i);
						final News news = new News();
						news.setId(json.getInt("Id"));
						news.setClassid(json.getInt("Classid"));
						news.setTitle(json.getString("Title"));
						news.setAuthor(json.getString("Author"));
						news.setClickNum(json.getInt("click"));
						news.setAdate(json.getString("Action_Time"));
						news.setImgUrl(json.getString("ImgUrl")); //缩略图
						news.setImgUrl2(json.getString("ImgUrl2")); //大图
						news.setIsTop(json.getInt("IsTop")); //置顶
						String m_img = json.getString("Multi_img"); //多张图片（目前支持一行三张）
						if (StringUtils.isNotBlank(m_img)) {
							news.setType(1);
							// The pipe is a regex metacharacter, so it is wrapped in a character
							// class to split on a literal "|"; for example "a.jpg|b.jpg|c.jpg"
							// gives three entries, which fill image slots 3, 4 and 5. With fewer
							// pictures the remaining slots stay empty.
							String[] mImg = m_img.split("[|]");
							news.setImgUrl3(mImg[0]);
							news.setImgUrl4(mImg.length > 1 ? mImg[1] : "");
							news.setImgUrl5(mImg.length > 2 ? mImg[2] : "");
						}else {
							news.setType(0); //正常新闻
						}
						// In a normal category a top item leaves the list and fills the header
						// picture instead; if one page has several, the last one wins.
						if (news.getIsTop() == 1 && id != 0) { //非推荐分类的置顶新闻作为图片新闻显示
							// The server returns only a path, so the host is put in front of it to
							// build the image address.
							String url = "http://news.example" + news.getImgUrl2();
							ImageLoader.getInstance().displayImage(url, newsImg);
							picTitle.setText(news.getTitle());
							newsImg.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Bundle bundle = new Bundle();
									bundle.putSerializable("news", news);
									baseActivity.skipActivity(baseActivity, NewsInfoActivity.class, bundle);
								}
							});
						}else {
							subList.add(news);
						}
					}
					// Set once any page is parsed, even an empty later one; it is never set back
					// to false in this class.
					isFirst = true;
					isLoadingData = false;
					// A later page with no list rows means the end was reached; for example, at
					// pageIndex 3 with zero rows the index goes back to 2, so the next pull asks
					// for page 3 again.
					if ((pageIndex != 0) && (subList.size() == 0)) {
						pullLv.onRefreshComplete();
						// 没有获取到数据也要恢复索引值
						pageIndex--;
						pullLv.onRefreshComplete();
						if (isReload) {
							newsList.clear();
							newsAdapter.notifyDataSetChanged();
						}
						return;
					}
					// Page 0 builds a new adapter around the fresh list, which is also the path
					// after a visibility reset; later pages append and notify the existing
					// adapter.
					if (pageIndex == 0) { // 第一页新数据处理
						newsList = subList;
						newsAdapter = new NewsIndexAdapter(baseActivity, newsList);
						newsLv.setAdapter(newsAdapter);
					} else {
						if (isReload) { // 下拉刷新先清空
							newsList.clear();
						}
						newsList.addAll(subList); // 合并后的数据
						newsAdapter.notifyDataSetChanged();
					}

					isLoadingData = false;
					// 最后告诉控件我数据加载完毕了
					pullLv.onRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
					isLoadingData = false;
					pullLv.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				baseActivity.closeProDialog();
				pullLv.onRefreshComplete();
				// For example, a failed pull for page 2 sets the index back to 1, while a failed
				// first load stays at 0 and never goes negative.
				if (pageIndex > 0) { // 首次加载失败时仍为第0页
					pageIndex--; //不成功索引值-1
				}
				isLoadingData = false;
				Toast.makeText(baseActivity, "网络连接失败，请重试", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 获取广告图标
	 */
	private void get_Adimg(){
		client.get(getAdimg_url, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// Cleared before parsing so repeated loads do not stack duplicate ads.
				adList.clear();
				try {
					JSONArray array = response.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.getJSONObject(i);
						Adimg adimg = new Adimg();
						adimg.setId(json.getInt("Id"));
						adimg.setTitle(json.getString("Title"));
						adimg.setImgUrl(json.getString("ImgUrl2"));
						adList.add(adimg);
					}
					// A single ad is shown alone, with no dots and no automatic paging.
					initSwitchImg();
					if (adList.size() > 1) { // 多余一张图启用自动翻页
						initPointImg();
	                    // 先移除正在运行的翻页，只保留一个翻页循环
	                    handler.removeCallbacks(switchImageThread);
	                    handler.postDelayed(switchImageThread, SWITCH_TIME);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(baseActivity, "网络连接失败，请重试", Toast.LENGTH_SHORT).show();
				pullLv.onRefreshComplete();
			}
		});
	}
	
	 @Override
    public void onPause() {
        super.onPause();
        // This stops the auto paging loop while the fragment is paused; onResume starts it again.
        handler.removeCallbacks(switchImageThread);
    }

	@Override
	public void onResume() {
		super.onResume();
		// 回到界面时重新开始广告翻页
		if (adList.size() > 1) {
			handler.postDelayed(switchImageThread, SWITCH_TIME);
		}
	}

	/**
	 * 初始化滚动广告.
	 */
	private void initSwitchImg() {
		// The adapter is made once and reused, while setAdapter runs on each load so the pager
		// rebuilds its pages from the refreshed list.
		if (adAdapter == null) {
			adAdapter = new AdImageAdapter(baseActivity, adList);
		}
		viewPager.setAdapter(adAdapter);
		if (adList.size() > 1) {
			// The listener keeps the previous position to switch its dot back; the modulo keeps
			// indexes inside pointList, so position 7 with three ads lights dot 1.
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				private int oldPosition = 0;
				@Override
				public void onPageSelected(int position) {
					currentItem = position;
					//下面这两步是改变点的资源
					pointList.get((position)%adList.size()).setBackgroundResource(R.drawable.feature_point_cur);
					pointList.get(oldPosition % adList.size()).setBackgroundResource(R.drawable.feature_point);
					oldPosition = position;
				}
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}
				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
		}
	}
	
	/**
	 * 初始化广告当前位置.
	 */
	private void initPointImg() {
		// 清空
		if (pointList.size() > 0) {
			pointList.clear();
		}
		if (linearPoint.getChildCount() > 0) {
			linearPoint.removeAllViews();
		}

		// One dot per ad, with the first highlighted to match pager position 0.
		for (int i = 0; i < adList.size(); i++) {
			ImageView imView = new ImageView(baseActivity);
			if (i == 0) {
				imView.setBackgroundResource(R.drawable.feature_point_cur);
			}else {
				imView.setBackgroundResource(R.drawable.feature_point);
			}
			pointList.add(imView);
			linearPoint.addView(imView);
		}
	}
	
	/**
	 * Advances one page and posts itself again on the same handler, so a single post keeps the
	 * loop going until removeCallbacks stops it.
	 */
	Runnable switchImageThread = new Runnable() {
		@Override
		public void run() {
			currentItem++;
			viewPager.setCurrentItem(currentItem);
			handler.postDelayed(this, SWITCH_TIME);
		}
	};

	/**
	 * Only posts and cancels the paging Runnable and handles no messages; it is bound to the
	 * thread that builds the fragment, so the Runnable runs there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

}
