/*
 * Checks the start state: with an empty database the drawer holds only the four fixed labels, and
 * a NewsFragment is shown in the frame.
 */
package com.sd.sharalhwadth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule
	public StubServer server = new StubServer();

	/**
	 * Returns the text of each child of the ScrollView's first child. It gives an empty list when
	 * the view is absent or not yet filled, so waitFor conditions in other test classes can poll
	 * it early.
	 */
	static List<String> rows(MainActivity activity, int scrollId) {
		ScrollView sv = (ScrollView) activity.findViewById(scrollId);
		List<String> texts = new ArrayList<String>();
		if (sv != null && sv.getChildCount() > 0) {
			ViewGroup ll = (ViewGroup) sv.getChildAt(0);
			for (int i = 0; i < ll.getChildCount(); i++) {
				texts.add(((TextView) ll.getChildAt(i)).getText().toString());
			}
		}
		return texts;
	}

	@Test
	public void startShowsDrawerAndNews() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView drawer = (ListView) activity.findViewById(R.id.list_slidermenu);
		assertEquals("الأخبار", drawer.getAdapter().getItem(0));
		// Four entries means no hospital is stored yet at start.
		assertEquals(4, drawer.getAdapter().getCount());
		assertTrue(activity.getSupportFragmentManager()
				.findFragmentById(R.id.frame_container) instanceof NewsFragment);
		
	}
}
