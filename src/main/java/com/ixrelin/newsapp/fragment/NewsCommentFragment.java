package com.ixrelin.newsapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixrelin.newsapp.R;
import com.ixrelin.newsapp.activity.NewsInfoActivity;
import com.ixrelin.newsapp.adapter.CommentAdatper;
import com.ixrelin.newsapp.entity.Comment;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the comments of one news item, loaded page by page with pull-up.
 */
public class NewsCommentFragment extends Fragment
{
	private View myView;
	private NewsInfoActivity activity;
	private TextView tvTime;
	private TextView tvTitle;
	private ListView cmtLv;

	private PullToRefreshListView pullLv;
	private List<Comment> cmtList = new ArrayList<Comment>();
	private CommentAdatper adatper;
	private TextView tvNoData;
	private Boolean isFirst = true;
	int pageIndex = 0;
	protected boolean isLoadingData = false;
	protected boolean isReload = false;
	private int id;
	private CallChangeModule cMoudle;
	private static AsyncHttpClient client = new AsyncHttpClient();
	public static String url = "http://news-server.example/ajax/news.ashx?action=getcommentlistbynewsid";

	/**
	 * Android recreates the fragment with this constructor; the id comes back from the arguments.
	 */
	public NewsCommentFragment()
	{
	}

	/**
	 * The id is sent as "newsid" with every comment request. It is kept in the arguments, so a
	 * recreated fragment still has it.
	 */
	public NewsCommentFragment(int id)
	{
		this.id = id;
		Bundle args = new Bundle();
		args.putInt("id", id);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The host activity must be a NewsInfoActivity, or this cast throws ClassCastException.
		activity = (NewsInfoActivity) getActivity();
		id = getArguments().getInt("id");
		// 重建的Fragment没有调用setcMoudle，由宿主界面接收回调
		if (cMoudle == null)
		{
			cMoudle = activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		myView = inflater.inflate(R.layout.fragment_news_comment, null, false);
		initView(myView);
		return myView;
	}

	private void initView(View v)
	{
		tvTitle = (TextView) v.findViewById(R.id.news_cmt_title);
		tvTime = (TextView) v.findViewById(R.id.news_cmt_time);
		// cMoudle is set by setcMoudle or in onCreate, before the view is created, because it is
		// used here and in setUserVisibleHint.
		cMoudle.setTitle(tvTitle, tvTime);
		pullLv = (PullToRefreshListView) v.findViewById(R.id.news_cmt_list);
		// Only pull-up is enabled, so the list only loads the next page.
		pullLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		cmtLv = pullLv.getRefreshableView();
		tvNoData = (TextView) v.findViewById(R.id.news_cmt_nodata);
		pullLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				isReload = false;
				
				// If a load is already running, the pull indicator is closed at once instead of
				// queuing a second request, and the page stays.
				if(isLoadingData)
				{
					pullLv.onRefreshComplete();
				}
				else
				{
					// The page is advanced before the request; the empty-page path and onFailure
					// move it back by one.
					pageIndex += 1;
					queryCommentList();
				}
				//加载更多
			}
		});
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		cMoudle.changeModule(isVisibleToUser);
		if(isVisibleToUser && !isLoadingData)
		{
			// Each time the fragment becomes visible, the comments are loaded again from the first
			// page, which replaces the list.
			pageIndex = 0;
			queryCommentList();
		}
		
	}
	
	private void queryCommentList()
	{
		if(isLoadingData)
		{
			return;
		}
		else
		{
			// The loading dialog is shown only when isFirst is false.
			if(!isFirst)
			{
				activity.createLoadingDialog(activity, "正在加载...").show();
			}
			getData();
			// 回调在主线程稍后执行，请求发出后标记正在加载
			isLoadingData = true;
		}
	}
	
	private void getData()
	{

		RequestParams params = new RequestParams();
		// "page" is zero-based: 0 is the first page.
		params.put("newsid", id);
		params.put("page", pageIndex);
		client.post(url, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response)
			{
				super.onSuccess(statusCode, headers, response);
				activity.closeProDialog();
				try
				{
					JSONArray array = response.getJSONArray("data");
					// An empty first page shows the no-data text and leaves the list as it was.
					if (pageIndex == 0 && array.length() == 0)
					{
						tvNoData.setVisibility(View.VISIBLE);
						isLoadingData = false;
					}
					else
					{
						isFirst = false;
						tvNoData.setVisibility(View.GONE);
						List<Comment> subList = new ArrayList<Comment>();
						for (int i =0; i < array.length(); i++)
						{
							JSONObject object = (JSONObject) array.get(i);
							Comment cmt = new Comment();
							cmt.setId(object.getInt("Id"));
							cmt.setAuthor(object.getString("username"));
							cmt.setContent(object.getString("Content"));
							cmt.setAddTime(object.getString("AddTime"));
							subList.add(cmt);
						}
						isFirst = true;
						isLoadingData=false;
						// An empty later page means nothing more to load. The page index steps
						// back so the next pull asks for the same page again.
						if (pageIndex != 0 && subList.size() == 0)
						{
							pullLv.onRefreshComplete();
							pageIndex -= 1;
							pullLv.onRefreshComplete();
							if (isReload)
							{
								cmtList.clear();
								adatper.notifyDataSetChanged();
							}
							return;
						}
						else if (pageIndex == 0)
						{							
							// Page 0 replaces the list and the adapter, dropping rows from any
							// earlier pages.
							cmtList = subList;
							adatper = new CommentAdatper(activity,cmtList);
							cmtLv.setAdapter(adatper);
						}
						else
						{
							if (isReload)
							{
								cmtList.clear();
							}
							// Later pages are appended to the list the adapter already holds, then
							// the adapter is notified.
							cmtList.addAll(subList);
							adatper.notifyDataSetChanged();
						}
						isLoadingData = false;
						pullLv.onRefreshComplete();
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					isLoadingData = false;
					pullLv.onRefreshComplete();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				activity.closeProDialog();
				pullLv.onRefreshComplete();
				isLoadingData = false;
				// A failure undoes the page increment made by the pull-up. After a failed first
				// page it is -1, and the next pull-up or visit asks for page 0 again.
				pageIndex -= 1;
				Toast.makeText(activity, "网络连接失败，请重试",
						Toast.LENGTH_SHORT).show();
			}
		
		});
	}

	public CallChangeModule getcMoudle()
	{
		return cMoudle;
	}

	public void setcMoudle(CallChangeModule cMoudle)
	{
		this.cMoudle = cMoudle;
	}



	public interface CallChangeModule
	{
		void changeModule(Boolean mode);
		
		void setTitle(TextView tvTitle,TextView time);
	}
}
