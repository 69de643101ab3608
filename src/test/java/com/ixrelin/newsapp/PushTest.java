/*
 * Sends the push broadcast the app listens for and checks where it leads. With MainActivity on
 * top, the app opens NewsInfoActivity directly. Otherwise it starts MainActivity, whose launch
 * intent then opens the news. Either way, the detail screen shows the title from the server, not
 * the pushed one.
 */
package com.ixrelin.newsapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ixrelin.newsapp.activity.NewsInfoActivity;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTestBase {

	/** The push SDK's broadcast with a pass-through message for news 1. */
	private static void push() {
		Intent intent = new Intent("com.igexin.sdk.action.newsapp");
		// Action 10001 and a UTF-8 JSON payload with id, title and image path make up the
		// pass-through message; id 1 selects the news whose server title is checked.
		intent.putExtra("action", 10001);
		intent.putExtra("payload", "{\"id\":\"1\",\"title\":\"推送\",\"imgurl\":\"/upload/news1.jpg\"}".getBytes(StandardCharsets.UTF_8));
		intent.putExtra("taskid", "task1");
		intent.putExtra("messageid", "message1");
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// Runs the broadcast receiver on the main looper before the test reads which activities
		// were started.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertShowsServerTitle(NewsInfoActivity info) {
		waitFor("news title", () -> info.findViewById(R.id.news_cmt_title) != null);
		assertEquals("全国冬季旅游季启动", ((TextView) info.findViewById(R.id.news_cmt_title)).getText().toString());
	}

	@Test
	public void pushOpensTheNewsWhenMainActivityIsOnTop() {
		MainActivity app = startApp();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = task.topActivity = new ComponentName(app, MainActivity.class);
		// The single listed task has MainActivity as both its base and its top, which is the case
		// where the push opens the news directly.
		shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
		push();
		assertShowsServerTitle(next(NewsInfoActivity.class));
	}

	@Test
	public void pushStartsTheAppWhichOpensTheNews() {
		push();
		Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// Starting MainActivity with the intent the push produced is what opens the news.
		startApp(main);
		assertShowsServerTitle(next(NewsInfoActivity.class));
	}
}
