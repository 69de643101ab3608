/*
 * Exercises NewsInfoActivity against NewsServer. It covers the article header and web view, the
 * comments on the second page of its ViewPager, posting a comment, paging and failure handling of
 * the comment list, recreation, adding to a plan, and sharing. open starts MainActivity, lets it
 * start NewsInfoActivity for a news id, and keeps the controller for recreate. Tests change
 * NewsServer.store, broken and delay directly, and count requests by their text to prove how many
 * loads happened.
 */
package com.ixrelin.newsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrelin.newsapp.activity.LoginActivity;
import com.ixrelin.newsapp.activity.NewsInfoActivity;
import com.ixrelin.newsapp.entity.Comment;
import com.ixrelin.newsapp.entity.News;

import java.io.File;

import newsserver.NewsServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class NewsInfoTest extends AppTestBase {

	/**
	 * Kept so a test can recreate the same activity, as a screen turn would.
	 */
	private ActivityController<NewsInfoActivity> infoController;

	private NewsInfoActivity open(int id) {
		MainActivity app = startApp();
		News news = new News();
		news.setId(id);
		Bundle bundle = new Bundle();
		bundle.putSerializable("news", news);
		// Going through MainActivity.skipActivity builds the intent the app itself uses;
		// Robolectric records it, and it is built into an activity on the next line.
		app.skipActivity(app, NewsInfoActivity.class, bundle);
		infoController = Robolectric.buildActivity(NewsInfoActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		NewsInfoActivity info = infoController.get();
		// The title view exists only once the detail layout is in place.
		waitFor("news info", () -> info.findViewById(R.id.news_cmt_title) != null);
		return info;
	}

	private static PullToRefreshListView pullComments(NewsInfoActivity info) {
		return (PullToRefreshListView) info.findViewById(R.id.news_cmt_list);
	}

	/** Swipes to the comments and waits for their answer. */
	private static ListView comments(NewsInfoActivity info, int count) {
		// Counting comment requests before the swipe lets the wait below demand exactly one new
		// load, even after earlier visits.
		long before = count("getcommentlistbynewsid");
		((ViewPager) info.findViewById(R.id.newsinfo_viewpager)).setCurrentItem(1);
		waitFor("comments", () -> count("getcommentlistbynewsid") == before + 1);
		ListView list = pullComments(info).getRefreshableView();
		// The list fills only after the answer is handled, so the rows are awaited apart from the
		// request.
		waitFor(count + " comments", () -> rows(list) == count);
		return list;
	}

	private static int rows(ListView list) {
		// Header and footer rows of the pull-to-refresh list are not comments; for example, 2
		// comments with one header and one footer give getCount 4 and rows 2.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void readsTheNewsAndItsCommentsAndComments() {
		login("13800000002", "123456");
		NewsInfoActivity info = open(1);
		assertEquals("全国冬季旅游季启动", text(info.getWindow().getDecorView(), R.id.news_cmt_title));
		assertEquals("2026-12-12 08:10", text(info.getWindow().getDecorView(), R.id.news_cmt_time));
		WebView web = (WebView) info.findViewById(R.id.news_info_web);
		// The web view loads the article's page URL rather than inline content.
		assertEquals("http://news.example/news/1.html", shadowOf(web).getLastLoadedUrl());

		ListView list = comments(info, 2);
		assertEquals("期待今年的冰雪节", ((Comment) list.getItemAtPosition(list.getHeaderViewsCount())).getContent());
		// The comment bar is shown while the comments page is current.
		assertTrue(info.findViewById(R.id.info_layout_cmt).isShown());

		click(info.getWindow().getDecorView(), R.id.info_tv_cmt);
		// Sending with no text typed must be refused.
		click(info.getWindow().getDecorView(), R.id.info_btn_cmt);
		waitForToast("评价内容不能为空");
		type(info, R.id.info_et_comment, "雪景很美");
		click(info.getWindow().getDecorView(), R.id.info_btn_cmt);
		waitForToast("评论成功");
		// The comment is in the server's store before the list is read again.
		assertTrue(NewsServer.store.toString().contains("雪景很美"));
		// Swiping back to the comments reloads them from the server, now three.
		list = comments(info, 3);
		assertEquals("雪景很美", ((Comment) list.getItemAtPosition(list.getHeaderViewsCount() + 2)).getContent());
		// The new comment carries the author name the server holds for this account.
		assertEquals("读者", ((Comment) list.getItemAtPosition(list.getHeaderViewsCount() + 2)).getAuthor());
	}

	@Test
	public void eachVisitLoadsTheCommentsAgainFromTheFirstPage() {
		NewsInfoActivity info = open(1);
		// 新闻1共11条评论：第0页10条，第1页1条
		for (int i = 0; i < 9; i++) {
			// deepCopy keeps each added entry separate from the first comment, whose NewsId it
			// shares.
			JsonObject c = NewsServer.store.getAsJsonArray("comments").get(0).getAsJsonObject().deepCopy();
			c.addProperty("Content", "评论" + i);
			NewsServer.store.getAsJsonArray("comments").add(c);
		}
		ViewPager pager = (ViewPager) info.findViewById(R.id.newsinfo_viewpager);
		// With the server broken, the first comments load fails; the final assertion checks that
		// this failure left no negative page number behind.
		NewsServer.broken = true;
		pager.setCurrentItem(1);
		waitForToast("网络连接失败，请重试");
		NewsServer.broken = false;
		// Leaving the comments page and coming back is what asks for them again.
		pager.setCurrentItem(0);
		ListView list = comments(info, 10);
		// Pulling up appends page 1, which holds the eleventh comment.
		pullUp(pullComments(info));
		waitFor("page 1", () -> rows(list) == 11);
		pager.setCurrentItem(0);
		// A later visit shows 10 rows again, so it restarts at page 0 instead of keeping all 11.
		comments(info, 10);
		assertEquals(0, count("page=-"));
	}

	@Test
	public void pullUpWhileTheCommentsLoadSendsNoSecondRequest() {
		NewsInfoActivity info = open(1);
		// A two-second server delay keeps the first load in flight while the pull happens.
		NewsServer.delay = 2000;
		((ViewPager) info.findViewById(R.id.newsinfo_viewpager)).setCurrentItem(1);
		pullUp(pullComments(info));
		ListView list = pullComments(info).getRefreshableView();
		waitFor("2 comments", () -> rows(list) == 2);
		// Only the swipe's load reached the server; the pull made during it sent nothing.
		assertEquals(1, count("getcommentlistbynewsid"));
	}

	@Test
	public void turningTheScreenKeepsTheCommentsOfTheNews() {
		open(1);
		// recreate destroys and rebuilds the activity as a configuration change does; the new
		// instance fetches the article again, which gives two getnewsinfo requests.
		infoController.recreate();
		NewsInfoActivity info = infoController.get();
		waitFor("news info again", () -> count("getnewsinfo") == 2);
		ListView list = comments(info, 2);
		assertEquals("期待今年的冰雪节", ((Comment) list.getItemAtPosition(list.getHeaderViewsCount())).getContent());
	}

	@Test
	public void newsWithoutCommentsShowsNoDataUntilItsFirstComment() {
		NewsInfoActivity info = open(2);
		ViewPager pager = (ViewPager) info.findViewById(R.id.newsinfo_viewpager);
		pager.setCurrentItem(1);
		// News 2 starts with no comments, so the no-data view shows.
		waitFor("no comments", () -> info.findViewById(R.id.news_cmt_nodata).isShown());
		// 有了第一条评论，下次打开评论页时显示
		JsonObject c = NewsServer.store.getAsJsonArray("comments").get(0).getAsJsonObject().deepCopy();
		// Moves the copied comment onto news 2.
		c.addProperty("NewsId", 2);
		NewsServer.store.getAsJsonArray("comments").add(c);
		pager.setCurrentItem(0);
		comments(info, 1);
		// The no-data view is hidden again once a comment is listed.
		assertFalse(info.findViewById(R.id.news_cmt_nodata).isShown());
	}

	@Test
	public void addToPlanNeedsLoginThenSaysAdded() {
		NewsInfoActivity info = open(1);
		click(info.getWindow().getDecorView(), R.id.allpaln_add);
		// While logged out, the plan button starts LoginActivity, and next fails unless that was
		// the activity started.
		next(LoginActivity.class);

		// AppTestBase.login logs in through a separate LoginActivity; afterwards the same detail
		// screen can add the plan.
		login("13800000002", "123456");
		click(info.getWindow().getDecorView(), R.id.allpaln_add);
		// The button's text becomes the plan_addok string once the server answers.
		waitFor("plan added", () -> text(info.getWindow().getDecorView(), R.id.allpaln_add).equals(info.getString(R.string.plan_addok)));
		assertEquals(1, NewsServer.store.getAsJsonArray("plans").size());
		// As with login, adding a plan keeps the password out of every request URL.
		assertEquals(0, countInUrl("pwd="));
	}

	@Test
	public void shareWritesTheLogoAndOpensTheChooser() {
		NewsInfoActivity info = open(1);
		click(info.getWindow().getDecorView(), R.id.allplan_share);
		File logo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "logo.jpg");
		// The share action writes the logo into the cache directory before starting the chooser.
		assertTrue(logo.length() > 0);
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("全国冬季旅游季启动", chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The chooser wraps the send intent, whose text carries the article's page URL.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://news.example/news/1.html"));
	}
}
