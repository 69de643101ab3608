package com.ixrelin.newsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrelin.newsapp.activity.LoginActivity;
import com.ixrelin.newsapp.lbs.LocationService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import newsserver.NewsServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Starts the news server stand-in and the app as Android would, and waits for their answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Runs before each test. A null fix means no location is reported unless a test sets one
	 * before starting the app.
	 */
	@Before
	public void startServer() throws Exception {
		NewsServer.start();
		LocationClient.setCurrentFix(null);
	}

	protected ActivityController<MainActivity> appController;

	/** Launches MainActivity with the LocationService binding that Android would give it. */
	protected MainActivity startApp(Intent intent) {
		// The service is created with the same intent it is bound with. Its binder is registered
		// so that MainActivity's bindService connects to this instance.
		Intent bind = new Intent(RuntimeEnvironment.getApplication(), LocationService.class).putExtra("exitOnSuccess", true);
		LocationService service = Robolectric.buildService(LocationService.class, bind).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), LocationService.class), service.onBind(bind));
		// The controller is kept so that tests can pause, resume or otherwise drive MainActivity
		// later.
		appController = Robolectric.buildActivity(MainActivity.class, intent).setup();
		return appController.get();
	}

	protected MainActivity startApp() {
		return startApp(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
	}

	/** Shows the personal tab and returns its view. */
	protected static View personalTab(MainActivity app) {
		// The tab's views exist only once it has been shown. Its root view is the whole window, so
		// lookups from it reach any view of the activity.
		app.findViewById(R.id.home_tab_personal).performClick();
		waitFor("personal tab", () -> app.findViewById(R.id.personal_rltL_update) != null);
		return app.findViewById(R.id.personal_rltL_update).getRootView();
	}

	/** Logs in through LoginActivity and the stand-in server. */
	protected static void login(String phone, String pwd) {
		// Built directly rather than opened from the app. A successful login finishes the
		// activity, which is what the wait checks.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_username, phone);
		type(login, R.id.login_password, pwd);
		login.findViewById(R.id.login_btn).performClick();
		waitFor("login", login::isFinishing);
	}

	/** Runs the main looper (and its clock) until the condition holds, for at most ten seconds. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		// 200 rounds of 50 ms make 10 s of looper time. The real sleep gives background threads,
		// such as server requests, time to answer.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// The condition is checked only after the looper has run, so even a condition that
			// already holds gets one round.
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interrupted wait fails the test.
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** Opens the activity that the app started last, with the intent it was started with. */
	protected static <T extends Activity> T next(Class<T> cls) {
		// This call takes the intent off the record, so a second call sees a different intent or
		// none.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static void waitForToast(String text) {
		// Only the latest toast is compared. An earlier toast with the same text would satisfy the
		// wait at once.
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static Fragment page(MainActivity app, int position) {
		// This is the tag FragmentPagerAdapter gives its pages: "android:switcher:", the pager id,
		// ":", and the position. The result is null until that page has been created.
		return app.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.index_viewpager + ":" + position);
	}

	/** The texts of the given TextView in each row the list shows. */
	protected static List<String> rowTexts(ListView list, int textId) {
		List<String> texts = new ArrayList<String>();
		// Only rows the list has laid out are read. Headers, footers and rows without the view are
		// skipped.
		for (int i = 0; i < list.getChildCount(); i++) {
			View text = list.getChildAt(i).findViewById(textId);
			if (text != null) {
				texts.add(((TextView) text).getText().toString());
			}
		}
		return texts;
	}

	/** A finger pulls the list up from its end and lets go, as a user asks for the next page. */
	protected static void pullUp(PullToRefreshListView pull) {
		ListView list = pull.getRefreshableView();
		// Selects the last item before the footers. For example, 13 items with 1 footer selects
		// position 11.
		list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
		waitFor("list at its end", () -> list.getLastVisiblePosition() >= list.getCount() - 2);
		// Press 5 px above the bottom, move up 20 px per event with time advancing by the distance
		// in ms, then release at y=0. With a height of 500: down at 495, moves at 475, 455, …, 15,
		// and up at t+495.
		long t = SystemClock.uptimeMillis();
		float x = pull.getWidth() / 2f;
		int bottom = pull.getHeight() - 5;
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bottom, 0));
		for (int y = bottom - 20; y > 0; y -= 20) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + bottom - y, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + bottom, MotionEvent.ACTION_UP, x, 0, 0));
	}

	protected static long count(String request) {
		synchronized (NewsServer.requests) {
			// The server threads add to this list. It is locked while it is read, and a request
			// matches if the text appears anywhere in it.
			return NewsServer.requests.stream().filter(r -> r.contains(request)).count();
		}
	}

	/** How many requests carried the text in their URL, which servers and proxies write to their logs. */
	protected static long countInUrl(String text) {
		synchronized (NewsServer.requests) {
			// Only the text before the first space of each recorded request is searched; the rest
			// is not.
			return NewsServer.requests.stream().filter(r -> r.split(" ")[0].contains(text)).count();
		}
	}

	protected static void click(View root, int id) {
		View v = root.findViewById(id);
		// Fails if the view is hidden, so a test cannot click a button a user could not see.
		assertTrue(v.isShown());
		v.performClick();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The pull-to-refresh news list of a category page. */
	protected static PullToRefreshListView pull(MainActivity app, int position) {
		// page() is null until the fragment exists; callers wait for it before using this.
		return (PullToRefreshListView) page(app, position).getView().findViewById(R.id.news_index_pulllv);
	}
}
