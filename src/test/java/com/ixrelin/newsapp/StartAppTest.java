package com.ixrelin.newsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import java.util.List;

import org.junit.Test;

public class StartAppTest extends AppTestBase {

	@Test
	public void firstCategoryShowsTheServersNews() {
		MainActivity app = startApp();
		ListView list = pull(app, 0).getRefreshableView();
		waitFor("news rows", () -> !rowTexts(list, R.id.news_title).isEmpty());
		List<String> titles = rowTexts(list, R.id.news_title);
		assertEquals("春运火车票开售时间确定", titles.get(0));
		assertTrue(titles.contains("图书馆延长开放时间"));
	}
}
