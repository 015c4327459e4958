/*
 * Robolectric tests that drive MainActivity's drawer against the StubServer rule. The first test
 * opens the blood list and then each hospital's needs list, checking the row texts. The second
 * test recreates the activity while a list is shown and checks that the rows come back without
 * another wait for the server.
 */
package com.sd.sharalhwadth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Blood requests and the needs of each hospital, opened from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
	@Rule
	public StubServer server = new StubServer();

	@Test
	public void bloodThenEachHospitalsNeeds() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView drawer = (ListView) activity.findViewById(R.id.list_slidermenu);
		// Position 1 is the blood screen.
		drawer.performItemClick(null, 1, 1);
		// The second condition keeps the test waiting while any row text still contains "null".
		StubServer.waitFor(() -> MainActivityTest.rows(activity, R.id.scrollview).size() == 2
				&& !MainActivityTest.rows(activity, R.id.scrollview).toString().contains("null"));
		String bloods = MainActivityTest.rows(activity, R.id.scrollview).toString();
		assertTrue(bloods, bloods.contains("مستشفى الخرطوم : مطلوب فصيلة O سالب"));
		assertTrue(bloods, bloods.contains("مستشفى أم درمان : مطلوب فصيلة A موجب"));

		// Forces MainActivity to reload the drawer from the database; the count of 6 means the
		// four fixed screens plus the two hospitals stored by the blood fetch.
		MainActivity.mDrawerToggle.onDrawerOpened(drawer);
		assertEquals(6, drawer.getAdapter().getCount());
		assertEquals("مستشفى أم درمان", drawer.getAdapter().getItem(5));
		// Position 5 is the second hospital's needs screen. Waiting on a condition that is always
		// true lets pending work run once before onRefresh asks for the needs.
		drawer.performItemClick(null, 5, 5);
		StubServer.waitFor(() -> true);
		NewsFragmentTest.shown(activity).onRefresh();
		StubServer.waitFor(() -> MainActivityTest.rows(activity, R.id.scrollview).size() == 1);
		assertTrue(MainActivityTest.rows(activity, R.id.scrollview).get(0).contains("جهاز أكسجين"));

		// Position 4 is the first hospital, which has two needs.
		drawer.performItemClick(null, 4, 4);
		StubServer.waitFor(() -> MainActivityTest.rows(activity, R.id.scrollview).size() == 2);
		List<String> needs = MainActivityTest.rows(activity, R.id.scrollview);
		assertTrue(needs.toString(), needs.toString().contains("أكياس دم وقفازات"));
		assertTrue(needs.toString(), needs.toString().contains("أدوية ضغط للأطفال"));
	}

	/** The system recreates the activity, and with it the list shown, as after a rotation. */
	@Test
	public void bloodAndNeedsListsComeBackWhenRecreated() throws Exception {
		// The controller is kept so recreate can be called on it.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		ListView drawer = (ListView) controller.get().findViewById(R.id.list_slidermenu);
		drawer.performItemClick(null, 1, 1);
		StubServer.waitFor(() -> MainActivityTest.rows(controller.get(), R.id.scrollview).size() == 2);
		controller.recreate();
		// Checked right after recreate, with no wait, so the rows must come from restored state
		// rather than a new server reply.
		assertEquals(2, MainActivityTest.rows(controller.get(), R.id.scrollview).size());

		((ListView) controller.get().findViewById(R.id.list_slidermenu)).performItemClick(null, 5, 5);
		StubServer.waitFor(() -> true);
		NewsFragmentTest.shown(controller.get()).onRefresh();
		StubServer.waitFor(() -> MainActivityTest.rows(controller.get(), R.id.scrollview).size() == 1);
		controller.recreate();
		assertTrue(MainActivityTest.rows(controller.get(), R.id.scrollview).get(0).contains("جهاز أكسجين"));
	}
}
