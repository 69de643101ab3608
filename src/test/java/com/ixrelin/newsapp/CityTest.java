/*
 * Checks how a location fix reaches the app and how a chosen city flows back. The fix set on
 * LocationClient is expected to end up in three places: as the city name without its trailing
 * character in shared preferences, as the city code on MyApplication, and on the city screen. A
 * city picked through the letter bar's jump then replaces it and is sent in the next news request.
 * A second test shows that with no fix nothing is stored.
 */
package com.ixrelin.newsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.ixrelin.newsapp.activity.CityActivity;
import com.ixrelin.newsapp.util.SharedPreferencesUtil;
import com.ixrelin.newsapp.widget.MyLetterListView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class CityTest extends AppTestBase {

	@Test
	public void locatedAndChosenCitiesReachTheCityScreenAndTheNewsRequests() throws Exception {
		// The arguments are latitude, longitude, address, city, city code and radius; the waits
		// below expect the city stored as 杭州 and the code 179 kept on the application.
		LocationClient.setCurrentFix(new BDLocation(30.27, 120.15, "浙江省杭州市西湖区", "杭州市", "179", 30f));
		MainActivity app = startApp();
		SharedPreferencesUtil sp = new SharedPreferencesUtil(app);
		waitFor("located city", () -> "杭州".equals(sp.get("location", "")));
		assertEquals("179", ((MyApplication) app.getApplication()).location.cityCode);

		View tab = personalTab(app);
		click(tab, R.id.personal_rltL_city);
		// Captures the startActivityForResult request so its intent can launch CityActivity here,
		// and so its result can be fed back to MainActivity below.
		ShadowActivity.IntentForResult request = shadowOf(app).getNextStartedActivityForResult();
		// 手指在屏幕上：触摸模式
		((Instrumentation) Class.forName("androidx.test.platform.app.InstrumentationRegistry")
				.getMethod("getInstrumentation").invoke(null)).setInTouchMode(true);
		CityActivity city = Robolectric.buildActivity(CityActivity.class, request.intent).setup().get();
		assertEquals("杭州", text(city.getWindow().getDecorView(), R.id.tv_city));

		// 字母栏的第八个字母是H，列表的H标签行应在最上面
		MyLetterListView bar = (MyLetterListView) city.findViewById(R.id.myletterListview);
		ListView list = (ListView) city.findViewById(R.id.city_lv);
		long t = SystemClock.uptimeMillis();
		// If the bar is split into twenty equal slots, a touch at 7.5/20 of its height lands in
		// the middle of the eighth slot, from 7/20 to 8/20, so rounding either way stays inside
		// it.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 7.5f / 20, 0));
		waitFor("H on top", () -> "H".equals(list.getItemAtPosition(list.getFirstVisiblePosition())));

		// The row right after the H header is the first city under H; its text is what the result
		// must carry back.
		String chosen = (String) list.getItemAtPosition(list.getFirstVisiblePosition() + 1);
		list.performItemClick(null, list.getFirstVisiblePosition() + 1, 0);
		assertTrue(city.isFinishing());
		// Hands CityActivity's result code and data to MainActivity as the answer to the request
		// captured above.
		shadowOf(app).receiveResult(request.intent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		assertEquals(chosen, text(tab, R.id.personal_tv_city));

		click(app.getWindow().getDecorView(), R.id.home_tab_main);
		((android.support.v4.view.ViewPager) app.findViewById(R.id.index_viewpager)).setCurrentItem(1);
		// Showing category 1 triggers a news request, and exactly one such request must carry the
		// chosen city.
		waitFor("news request with the city", () -> count("city=" + chosen) == 1);
	}

	@Test
	public void failedFixStoresNothing() {
		MainActivity app = startApp();
		// Three seconds of main-looper time let the location attempt run out with no fix.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("", new SharedPreferencesUtil(app).get("location", ""));
		// With no fix, the application's location stays null rather than holding an empty object.
		assertNull(((MyApplication) app.getApplication()).location);
	}
}
