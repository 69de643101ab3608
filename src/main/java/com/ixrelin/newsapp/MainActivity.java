/*
 * Main screen with a ViewPager of news category pages beside a personal fragment that is added on
 * first use, and a bottom radio group that toggles which one is visible. On create it initializes
 * the push SDK, binds the location service and writes the city from a successful fix to
 * preferences. The binding is released in onDestroy. When launched with a serialized news extra,
 * it forwards that item to the news detail screen.
 */
package com.ixrelin.newsapp;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.igexin.sdk.PushManager;
import com.ixrelin.newsapp.activity.NewsInfoActivity;
import com.ixrelin.newsapp.entity.News;
import com.ixrelin.newsapp.fragment.NewsFragment;
import com.ixrelin.newsapp.fragment.PersonalFragment;
import com.ixrelin.newsapp.lbs.Location;
import com.ixrelin.newsapp.lbs.LocationService;
import com.ixrelin.newsapp.lbs.OnLocationChangedListener;
import com.ixrelin.newsapp.util.Contants;
import com.ixrelin.newsapp.util.SharedPreferencesUtil;

/**
 * 主界面：底部为新闻和个人两个标签，新闻标签按分类分页
 */
public class MainActivity extends BaseActivity {
	/** 新闻分类id，0为推荐 */
	public static final int[] CLASS_IDS = { 0, 1, 2 };
	/** 新闻分类标题 */
	public static final String[] CLASS_NAMES = { "推荐", "社会", "科技" };

	private ViewPager viewPager;
	private PersonalFragment personalFragment;

	/**
	 * Once bound, registers a listener that stores the city only for successful fixes; a failed
	 * fix leaves the stored city unchanged.
	 */
	private ServiceConnection locationConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			((LocationService.MyBinder) service).getService().setOnLocationChangedListener(
					new OnLocationChangedListener() {
						@Override
						public void onLocationChanged(boolean result, Location location) {
							if (result) {
								new SharedPreferencesUtil(MainActivity.this).put(Contants.LOCATION, location.city);
							}
						}
					});
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);
		PushManager.getInstance().initialize(getApplicationContext());
		// BIND_AUTO_CREATE creates the service for this binding; onDestroy must unbind with this
		// same connection object.
		bindService(new Intent(this, LocationService.class).putExtra("exitOnSuccess", true),
				locationConn, BIND_AUTO_CREATE);

		viewPager = (ViewPager) findViewById(R.id.index_viewpager);
		viewPager.setAdapter(new NewsPagerAdapter(getSupportFragmentManager()));
		((RadioGroup) findViewById(R.id.bottomRg)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than the personal tab shows the news pager.
				showTab(checkedId == R.id.home_tab_personal);
			}
		});

		// 推送消息启动时打开推送的新闻
		News news = (News) getIntent().getSerializableExtra("news");
		if (news != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("news", news);
			skipActivity(this, NewsInfoActivity.class, bundle);
		}
	}

	/**
	 * The first call always adds the fragment, which is visible once added whatever the flag is;
	 * only later calls honor the flag with show or hide.
	 */
	private void showTab(boolean personal) {
		viewPager.setVisibility(personal ? View.GONE : View.VISIBLE);
		if (personalFragment == null) {
			personalFragment = new PersonalFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.content_frame, personalFragment).commit();
		} else if (personal) {
			getSupportFragmentManager().beginTransaction().show(personalFragment).commit();
		} else {
			getSupportFragmentManager().beginTransaction().hide(personalFragment).commit();
		}
	}

	@Override
	protected void onDestroy() {
		// Must pair with the bindService in onCreate, because unbinding a connection that is not
		// registered throws.
		unbindService(locationConn);
		super.onDestroy();
	}

	/**
	 * Page order follows CLASS_IDS and CLASS_NAMES, which must stay the same length, since
	 * getCount reads one array and getPageTitle the other.
	 */
	class NewsPagerAdapter extends FragmentPagerAdapter {

		public NewsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each page gets a new fragment carrying its category id and title.
			// FragmentPagerAdapter calls this only when it has no fragment yet for the position.
			// Example: position 1 gives id 1 and text 社会.
			NewsFragment fragment = new NewsFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("id", CLASS_IDS[position]);
			bundle.putString("text", CLASS_NAMES[position]);
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public int getCount() {
			return CLASS_IDS.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return CLASS_NAMES[position];
		}
	}
}
