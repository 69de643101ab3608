/*
 * Follows an editor from adding an article to finding it in the account's own list and on its
 * category page. The login happens before MainActivity starts; AddArticle checks its fields and
 * posts, AllArticle lists the account's articles, and page 2 of the home pager shows the new item.
 */
package com.ixrelin.newsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.ixrelin.newsapp.activity.AddArticle;
import com.ixrelin.newsapp.activity.AllArticle;

import java.util.Arrays;

import org.junit.Test;

public class EditorTest extends AppTestBase {

	@Test
	public void editorAddsAnArticleAndFindsItInHisListAndItsCategory() {
		login("13800000001", "123456");
		MainActivity app = startApp();
		View tab = personalTab(app);
		// click asserts the row is shown, which holds only for an account allowed to add articles.
		click(tab, R.id.personal_rltl_add);
		AddArticle add = next(AddArticle.class);
		type(add, R.id.add_et_content, "科技馆周末免费开放。");
		click(add.getWindow().getDecorView(), R.id.add_btn_finish);
		waitForToast("标题和内容不能为空");
		type(add, R.id.add_et_title, "新科技馆开馆");
		((Spinner) add.findViewById(R.id.add_sp_type)).setSelection(2);
		click(add.getWindow().getDecorView(), R.id.add_btn_finish);
		waitForToast("发布成功");
		assertTrue(add.isFinishing());

		click(tab, R.id.personal_rltL_all);
		AllArticle all = next(AllArticle.class);
		ListView mine = (ListView) all.findViewById(R.id.all_lv);
		// The list is expected to hold only the new article, so a single row means it arrived.
		waitFor("my articles", () -> mine.getChildCount() == 1);
		assertEquals(Arrays.asList("新科技馆开馆"), rowTexts(mine, R.id.all_item_title));
		assertEquals(Arrays.asList("已发布"), rowTexts(mine, R.id.all_item_state));
		assertEquals(0, countInUrl("pwd="));

		click(app.getWindow().getDecorView(), R.id.home_tab_main);
		((ViewPager) app.findViewById(R.id.index_viewpager)).setCurrentItem(2);
		// The pager creates the page fragment and its view asynchronously, so both must exist
		// before pull() looks up the list.
		waitFor("class 2 list", () -> page(app, 2) != null && page(app, 2).getView() != null);
		ListView news = pull(app, 2).getRefreshableView();
		waitFor("the article in its category", () -> rowTexts(news, R.id.news_title).contains("新科技馆开馆"));
	}
}
