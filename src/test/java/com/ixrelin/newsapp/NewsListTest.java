/*
 * Tests the home news pages against NewsServer. It covers the recommended page with its rows,
 * banner pager and points, paging by pulling up, and pinned big pictures in other categories. It
 * also checks reloads on each visit, empty and failing answers, and picture downloads. Pages are
 * read from the fragments the main ViewPager creates, found by tag through page and pull. Request
 * counts on the server prove how many loads happened and which page numbers were asked for.
 */
package com.ixrelin.newsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrelin.newsapp.activity.NewsInfoActivity;
import com.ixrelin.newsapp.entity.News;
import com.ixrelin.newsapp.fragment.NewsFragment;
import com.ixrelin.newsapp.util.ThreadPoolUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import newsserver.NewsServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class NewsListTest extends AppTestBase {

	/** The news items the list holds, in order. */
	private static List<String> titles(ListView list) {
		// Walks every adapter item, not only the visible children, and skips items that are not
		// News, such as header rows.
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof News) {
				titles.add(((News) list.getItemAtPosition(i)).getTitle());
			}
		}
		return titles;
	}

	private static News opened() {
		// The app passes the news inside a bundle extra named arguments; next also checks that
		// NewsInfoActivity was the activity started.
		return (News) next(NewsInfoActivity.class).getIntent().getBundleExtra("arguments").getSerializable("news");
	}

	@Test
	public void recommendedPageShowsRowsBannersPointsAndPages() {
		MainActivity app = startApp();
		View view = page(app, 0).getView();
		ListView list = pull(app, 0).getRefreshableView();
		LinearLayout points = (LinearLayout) view.findViewById(R.id.linear_point);
		// Ten rows from page 0 and three points, one per banner.
		waitFor("rows and points", () -> titles(list).size() == 10 && points.getChildCount() == 3);
		assertTrue(view.findViewById(R.id.main_scroll_view).isShown());
		// The banner adapter reports Integer.MAX_VALUE pages so the banners can keep moving
		// forward in a loop.
		assertEquals(Integer.MAX_VALUE, ((ViewPager) view.findViewById(R.id.news_index_vp)).getAdapter().getCount());
		// 第十条是三张图片的新闻
		assertEquals("高铁票价调整方案公布", titles(list).get(9));
		// Scrolling that row into view is what makes its three pictures download.
		list.setSelection(list.getHeaderViewsCount() + 9);
		waitFor("three pictures", () -> count("/upload/m3_1.jpg") + count("/upload/m3_2.jpg") + count("/upload/m3_3.jpg") == 3);

		pullUp(pull(app, 0));
		// Page 1 adds two rows to the ten.
		waitFor("page 1 appended", () -> titles(list).size() == 12);
		// Exactly one request asked for page 1, so the pull was not sent twice.
		assertTrue(count("page=1") == 1);
		assertEquals("全国冬季旅游季启动", titles(list).get(11));

		// The first position after the headers is the first news row.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		assertEquals("春运火车票开售时间确定", opened().getTitle());
		((ViewPager) view.findViewById(R.id.news_index_vp)).getChildAt(0).performClick();
		assertEquals(1, opened().getId());
	}

	@Test
	public void otherCategoryShowsItsPinnedItemAsTheBigPicture() {
		MainActivity app = startApp();
		((ViewPager) app.findViewById(R.id.index_viewpager)).setCurrentItem(1);
		// Category 1 lists two rows; its pinned item is not among them but is shown as the big
		// picture.
		waitFor("class 1 rows", () -> titles(pull(app, 1).getRefreshableView()).size() == 2);
		View view = page(app, 1).getView();
		assertEquals("老城区供暖管网完成改造", ((TextView) view.findViewById(R.id.news_picTitle)).getText().toString());
		ListView list = pull(app, 1).getRefreshableView();
		assertEquals(Arrays.asList("公交线路优化调整", "社区食堂开业"), titles(list));
		waitFor("big picture", () -> count("/upload/news13_big.jpg") == 1);
		view.findViewById(R.id.news_bigPic).performClick();
		// The big picture opens the pinned news, id 13.
		assertEquals(13, opened().getId());
	}

	@Test
	public void pageMadeVisibleBeforeItIsCreatedLoadsOnceItsViewExists() {
		MainActivity app = startApp();
		NewsFragment fragment = new NewsFragment();
		Bundle args = new Bundle();
		args.putInt("id", 1);
		args.putString("text", "社会");
		fragment.setArguments(args);
		// 分页适配器在Fragment创建之前就把它设为可见
		fragment.setUserVisibleHint(true);
		// Adding the fragment after its visible hint was set shows that the page still loads once
		// its view exists.
		app.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();
		waitFor("rows", () -> fragment.getView() != null && titles(((PullToRefreshListView) fragment.getView()
				.findViewById(R.id.news_index_pulllv)).getRefreshableView()).size() == 2);
	}

	@Test
	public void emptyLaterPageStepsBackSoTheNextPullAsksForItAgain() {
		MainActivity app = startApp();
		ListView list = pull(app, 0).getRefreshableView();
		waitFor("page 0", () -> titles(list).size() == 10);
		pullUp(pull(app, 0));
		waitFor("page 1", () -> titles(list).size() == 12);
		pullUp(pull(app, 0));
		// Page 2 comes back empty; the wait also needs refreshing to end before the next pull.
		waitFor("empty page 2", () -> count("page=2") == 1 && !pull(app, 0).isRefreshing());
		pullUp(pull(app, 0));
		// Because the empty page stepped the counter back, the next pull asks for page 2 again
		// rather than page 3.
		waitFor("page 2 again", () -> count("page=2") == 2);
		assertEquals(0, count("page=3"));
		// Empty pages add no rows.
		assertEquals(12, titles(list).size());
	}

	@Test
	public void bannersPageWithOneLoopAfterTheyLoadAgain() {
		MainActivity app = startApp();
		ViewPager pager = (ViewPager) app.findViewById(R.id.index_viewpager);
		LinearLayout points = (LinearLayout) page(app, 0).getView().findViewById(R.id.linear_point);
		waitFor("banners", () -> points.getChildCount() == 3);
		View firstPoint = points.getChildAt(0);
		pager.setCurrentItem(1);
		// Leaving the page and returning reloads the banners, rebuilding the points with new
		// views.
		pager.setCurrentItem(0);
		waitFor("banners again", () -> count("getbannerlist") == 2 && points.getChildAt(0) != firstPoint);
		ViewPager banners = (ViewPager) page(app, 0).getView().findViewById(R.id.news_index_vp);
		int before = banners.getCurrentItem();
		// After three seconds of looper time the banner pager has moved exactly one item, as a
		// single timer would move it after the reload.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals(before + 1, banners.getCurrentItem());
	}

	@Test
	public void emptyFirstLoadShowsTheNoDataViewAndTheNextVisitLoadsAgain() {
		MainActivity app = startApp();
		ViewPager pager = (ViewPager) app.findViewById(R.id.index_viewpager);
		pager.setCurrentItem(2);
		// Category 2 has no news at first, so the no-data view replaces the scroll view.
		waitFor("class 2 answer", () -> count("classid=2") == 1 && page(app, 2).getView().findViewById(R.id.no_data).isShown());
		assertFalse(page(app, 2).getView().findViewById(R.id.main_scroll_view).isShown());

		// 科技分类有了一条两张图片的新闻
		JsonObject news = NewsServer.store.getAsJsonArray("news").get(0).getAsJsonObject().deepCopy();
		news.addProperty("Id", 16);
		news.addProperty("Classid", 2);
		news.addProperty("Title", "两张图片的新闻");
		// A Multi_img value with two pipe-separated paths is expected to lead to two picture
		// downloads.
		news.addProperty("Multi_img", "/upload/p1.jpg|/upload/p2.jpg");
		NewsServer.store.getAsJsonArray("news").add(news);
		pager.setCurrentItem(1);
		// Revisiting category 2 asks the server again instead of keeping the empty result.
		pager.setCurrentItem(2);
		waitFor("class 2 again", () -> titles(pull(app, 2).getRefreshableView()).equals(Arrays.asList("两张图片的新闻")));
		assertFalse(page(app, 2).getView().findViewById(R.id.no_data).isShown());
		waitFor("both pictures", () -> count("/upload/p1.jpg") + count("/upload/p2.jpg") == 2);
	}

	@Test
	public void serverFailureSaysTheConnectionFailedAndTheNextVisitAsksForPageZero() {
		NewsServer.broken = true;
		MainActivity app = startApp();
		waitForToast("网络连接失败，请重试");
		// 新闻列表和广告都失败
		waitFor("both failures", () -> ShadowToast.shownToastCount() == 2);
		// Clearing the recorded toasts keeps these two failures out of any later toast checks.
		ShadowToast.reset();
		NewsServer.broken = false;
		ViewPager pager = (ViewPager) app.findViewById(R.id.index_viewpager);
		pager.setCurrentItem(1);
		pager.setCurrentItem(0);
		waitFor("page 0", () -> titles(pull(app, 0).getRefreshableView()).size() == 10);
		// No request carried a negative page, so the failure did not push the page counter below
		// zero.
		assertEquals(0, count("page=-"));
	}

	@Test
	public void pullUpDuringAReloadKeepsThePageNumber() {
		MainActivity app = startApp();
		ViewPager pager = (ViewPager) app.findViewById(R.id.index_viewpager);
		ListView list = pull(app, 0).getRefreshableView();
		waitFor("page 0", () -> titles(list).size() == 10);
		pager.setCurrentItem(1);
		waitFor("class 1", () -> titles(pull(app, 1).getRefreshableView()).size() == 2);
		// The delay keeps the reload of category 0 in flight while the pull happens.
		NewsServer.delay = 2000;
		pager.setCurrentItem(0);
		// 回到推荐分类，列表重新加载时上拉
		pullUp(pull(app, 0));
		// The pull during the reload adds nothing: there are only two classid=0 requests and still
		// 10 rows.
		waitFor("page 0 again", () -> count("classid=0") == 2 && titles(list).size() == 10);
		NewsServer.delay = 0;
		pullUp(pull(app, 0));
		waitFor("page 1", () -> titles(list).size() == 12);
		// The next pull asks for page 1 and never page 2, so the pull during the reload did not
		// advance the page number.
		assertEquals(0, count("page=2"));
	}

	@Test
	public void picturesStillLoadAfterTheirPoolWasShutDown() {
		MainActivity app = startApp();
		waitFor("pictures", () -> count("/upload/") > 0);
		// Shutting down the image pool must not stop later pictures; category 1's big picture
		// still downloads.
		ThreadPoolUtil.shutdown(ThreadPoolUtil.LEVEL_IMAGE_DOWNLOAD);
		((ViewPager) app.findViewById(R.id.index_viewpager)).setCurrentItem(1);
		waitFor("class 1 big picture", () -> count("/upload/news13_big.jpg") == 1);
	}
}
