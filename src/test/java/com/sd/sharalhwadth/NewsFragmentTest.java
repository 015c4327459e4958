/*
 * Robolectric tests for the news screen against the StubServer rule: the initial list, the refresh
 * after an item is closed on the server, the timed refresh at the stored interval, and the message
 * shown without a network. The shown helper is also used by the list tests to trigger a refresh.
 */
package com.sd.sharalhwadth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;

import db.DatabaseHandler;
import db.UserFunctions;

import java.time.Duration;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {
	@Rule
	public StubServer server = new StubServer();

	/**
	 * Casts the fragment in the frame container to the swipe listener, so a test can start a
	 * refresh as a pull-down would.
	 */
	static SwipeRefreshLayout.OnRefreshListener shown(MainActivity activity) {
		return (SwipeRefreshLayout.OnRefreshListener) activity.getSupportFragmentManager()
				.findFragmentById(R.id.frame_container);
	}

	@Test
	public void listsNewsAndDropsClosedOnRefresh() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		StubServer.waitFor(() -> MainActivityTest.rows(activity, R.id.scrollview_news).size() == 3);
		List<String> rows = MainActivityTest.rows(activity, R.id.scrollview_news);
		// Exactly one row carries this news text before the refresh.
		assertEquals(1, rows.stream().filter(r -> r.contains("وصول شحنة أدوية للأطفال")).count());

		// Changes the server's news before the refresh; the refreshed list drops from 3 rows to 2
		// and loses this text.
		new UserFunctions().updatenews("2");
		shown(activity).onRefresh();
		StubServer.waitFor(() -> MainActivityTest.rows(activity, R.id.scrollview_news).size() == 2);
		assertFalse(MainActivityTest.rows(activity, R.id.scrollview_news).toString()
				.contains("وصول شحنة أدوية للأطفال"));
	}

	@Test
	public void refreshesAtTheStoredInterval() throws Exception {
		new DatabaseHandler(RuntimeEnvironment.getApplication()).GetTimer();
		// Stores 900000 ms, fifteen minutes, as the refresh interval before the activity starts.
		new DatabaseHandler(RuntimeEnvironment.getApplication()).UpdateTimer("900000");
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		StubServer.waitFor(() -> MainActivityTest.rows(activity, R.id.scrollview_news).size() == 3);
		// Adds a fourth item on the server; only a timed refresh can bring it into the list.
		new UserFunctions().add_news("خبر جديد", "11");

		// Advances the main looper 899000 ms, one second short of the interval, so the list must
		// still show 3 rows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(899000));
		StubServer.waitFor(() -> true);
		assertEquals(3, MainActivityTest.rows(activity, R.id.scrollview_news).size());
		// The extra 1000 ms reaches exactly 900000 ms, the timed refresh runs, and the fourth row
		// appears.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		StubServer.waitFor(() -> MainActivityTest.rows(activity, R.id.scrollview_news).size() == 4);
	}

	@Test
	public void noConnectionShowsToast() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, ConnectionDetector.isConnectingToInternet returns false, so the
		// start shows the no-connection toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("لا يوجد إتصال بالشبكة !!", ShadowToast.getTextOfLatestToast());
	}
}
