package com.ixrelin.newsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelin.newsapp.activity.LoginActivity;
import com.ixrelin.newsapp.activity.NewsInfoActivity;
import com.ixrelin.newsapp.entity.Comment;
import com.ixrelin.newsapp.entity.News;

import java.io.File;

import newsserver.NewsServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class NewsInfoTest extends AppTestBase {

	private NewsInfoActivity open(int id) {
		MainActivity app = startApp();
		News news = new News();
		news.setId(id);
		Bundle bundle = new Bundle();
		bundle.putSerializable("news", news);
		app.skipActivity(app, NewsInfoActivity.class, bundle);
		NewsInfoActivity info = next(NewsInfoActivity.class);
		waitFor("news info", () -> info.findViewById(R.id.news_cmt_title) != null);
		return info;
	}

	/** Swipes to the comments and waits for their answer. */
	private static ListView comments(NewsInfoActivity info, int count) {
		long before = count("getcommentlistbynewsid");
		((ViewPager) info.findViewById(R.id.newsinfo_viewpager)).setCurrentItem(1);
		waitFor("comments", () -> count("getcommentlistbynewsid") == before + 1);
		ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) info.findViewById(R.id.news_cmt_list)).getRefreshableView();
		waitFor(count + " comments", () -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == count);
		return list;
	}

	@Test
	public void readsTheNewsAndItsCommentsAndComments() {
		login("13800000002", "123456");
		NewsInfoActivity info = open(1);
		assertEquals("全国冬季旅游季启动", text(info.getWindow().getDecorView(), R.id.news_cmt_title));
		assertEquals("2026-12-12 08:10", text(info.getWindow().getDecorView(), R.id.news_cmt_time));
		WebView web = (WebView) info.findViewById(R.id.news_info_web);
		assertEquals("http://news.example/news/1.html", shadowOf(web).getLastLoadedUrl());

		ListView list = comments(info, 2);
		assertEquals("期待今年的冰雪节", ((Comment) list.getItemAtPosition(list.getHeaderViewsCount())).getContent());
		assertTrue(info.findViewById(R.id.info_layout_cmt).isShown());

		click(info.getWindow().getDecorView(), R.id.info_tv_cmt);
		click(info.getWindow().getDecorView(), R.id.info_btn_cmt);
		waitForToast("评价内容不能为空");
		type(info, R.id.info_et_comment, "雪景很美");
		click(info.getWindow().getDecorView(), R.id.info_btn_cmt);
		waitForToast("评论成功");
		assertTrue(NewsServer.store.toString().contains("雪景很美"));
		list = comments(info, 3);
		assertEquals("雪景很美", ((Comment) list.getItemAtPosition(list.getHeaderViewsCount() + 2)).getContent());
		assertEquals("读者", ((Comment) list.getItemAtPosition(list.getHeaderViewsCount() + 2)).getAuthor());
	}

	@Test
	public void newsWithoutCommentsShowsNoData() {
		NewsInfoActivity info = open(2);
		((ViewPager) info.findViewById(R.id.newsinfo_viewpager)).setCurrentItem(1);
		waitFor("no comments", () -> info.findViewById(R.id.news_cmt_nodata).isShown());
	}

	@Test
	public void addToPlanNeedsLoginThenSaysAdded() {
		NewsInfoActivity info = open(1);
		click(info.getWindow().getDecorView(), R.id.allpaln_add);
		next(LoginActivity.class);

		login("13800000002", "123456");
		click(info.getWindow().getDecorView(), R.id.allpaln_add);
		waitFor("plan added", () -> text(info.getWindow().getDecorView(), R.id.allpaln_add).equals(info.getString(R.string.plan_addok)));
		assertEquals(1, NewsServer.store.getAsJsonArray("plans").size());
		assertEquals(0, countInUrl("pwd="));
	}

	@Test
	public void shareWritesTheLogoAndOpensTheChooser() {
		NewsInfoActivity info = open(1);
		click(info.getWindow().getDecorView(), R.id.allplan_share);
		File logo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "logo.jpg");
		assertTrue(logo.length() > 0);
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("全国冬季旅游季启动", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://news.example/news/1.html"));
	}
}
