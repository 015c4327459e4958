/*
 * Robolectric tests for the long-press dialogs on news, blood and need rows: the call,
 * share-chooser, Facebook and Twitter items. The helper pick finds a row by its text, long-presses
 * it, and clicks a dialog item. The helpers assertShared, assertFacebook and assertTweet check the
 * intent that results. One test seeds the database with more than 100 rows, and another drives
 * SettingActivity on its own.
 */
package com.sd.sharalhwadth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import db.DatabaseHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Call, share, Facebook and Twitter on a news item, a need and a blood request. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	@Rule
	public StubServer server = new StubServer();

	private MainActivity activity;

	/** Long-presses the row holding text, picks an item and returns the intent it starts. */
	private Intent pick(int scrollId, String text, int item) throws Exception {
		// The rows are the children of the ScrollView's single child layout.
		ViewGroup rows = (ViewGroup) ((ScrollView) activity.findViewById(scrollId)).getChildAt(0);
		for (int i = 0; i < rows.getChildCount(); i++) {
			// Every row containing the text is long-pressed, so the text should match one row
			// only.
			if (((TextView) rows.getChildAt(i)).getText().toString().contains(text)) {
				rows.getChildAt(i).performLongClick();
			}
		}
		// Picks from whichever dialog opened last.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return StubServer.nextStarted(activity);
	}

	private void assertShared(Intent chooser, String... parts) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent, whose EXTRA_TEXT holds the shared body.
		String body = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
				.getStringExtra(Intent.EXTRA_TEXT);
		for (String part : parts) {
			assertTrue(body, body.contains(part));
		}
	}

	private void assertFacebook(Intent intent, String link) {
		assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(link, intent.getStringExtra("Share_link"));
	}

	private void assertTweet(Intent intent, String text, String link) {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		Uri tweet = intent.getData();
		assertTrue(tweet.toString(), tweet.toString().startsWith("https://twitter.com/intent/tweet?text="));
		assertTrue(tweet.toString(), tweet.getQueryParameter("text").contains(text));
		String shortLink = tweet.getQueryParameter("url");
		// The tweet carries the short form of the link rather than the long link itself.
		assertTrue(shortLink, shortLink.startsWith("http://goo.gl/"));
		// Compared with what the stub shortener returns for the same long link.
		assertEquals(shortLink, new URLShortener().getJSONFromUrl(NewsFragment.address, link)
				.optString("id"));
	}

	@Test
	public void newsItemSharesToChooserFacebookAndTwitter() throws Exception {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		StubServer.waitFor(() -> MainActivityTest.rows(activity, R.id.scrollview_news).size() == 3);
		String text = "وصول شحنة أدوية للأطفال";
		// On news rows the dialog items are share (0), Facebook (1) and Twitter (2).
		assertShared(pick(R.id.scrollview_news, text, 0), text);
		assertFacebook(pick(R.id.scrollview_news, text, 1),
				"http://newsapp.example/ci/index.php/share/n/2");
		assertTweet(pick(R.id.scrollview_news, text, 2), text,
				"http://newsapp.example/ci/index.php/share/n/2");
	}

	/** Over 100 stored news and blood requests, one of each with a "-" or "_" in its text. */
	@Test
	public void everyStoredRowShowsAndSharesItsWholeText() throws Exception {
		DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
		db.First_news_done();
		db.First_needs_done();
		// Stores hospital 3, which every seeded blood request refers to.
		db.addCity(3, "مستشفى الخرطوم");
		// 100 numbered news items and blood requests, plus one more of each below, give 101 rows.
		for (int id = 1; id <= 100; id++) {
			db.addNews(id, "خبر " + id);
			db.addBloods(id, "طلب " + id, "0912000001", 3);
		}
		db.addNews(101, "قافلة طبية - الخرطوم بحري");
		db.addBloods(101, "مطلوب فصيلة O_سالب", "0912000009", 3);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Checked with no wait: the 101 rows are read from the database as the activity starts.
		assertEquals(101, MainActivityTest.rows(activity, R.id.scrollview_news).size());
		String text = "قافلة طبية - الخرطوم بحري";
		assertTrue(MainActivityTest.rows(activity, R.id.scrollview_news).toString().contains(text));
		assertShared(pick(R.id.scrollview_news, text, 0), text);

		((ListView) activity.findViewById(R.id.list_slidermenu)).performItemClick(null, 1, 1);
		// Position 1 is the blood screen; the test waits until all 101 stored requests are listed.
		StubServer.waitFor(() -> MainActivityTest.rows(activity, R.id.scrollview).size() == 101);
		// A blood row's text is the hospital name, " : " and the request.
		String blood = "مستشفى الخرطوم : مطلوب فصيلة O_سالب";
		assertTrue(MainActivityTest.rows(activity, R.id.scrollview).toString().contains(blood));
		// On blood rows item 0 is call, so share is item 1, and the shared body carries the phone
		// number as well.
		assertShared(pick(R.id.scrollview, blood, 1), blood, "0912000009");
	}

	@Test
	public void bloodAndNeedRowsCallShareFacebookAndTwitter() throws Exception {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView drawer = (ListView) activity.findViewById(R.id.list_slidermenu);
		drawer.performItemClick(null, 1, 1);
		StubServer.waitFor(() -> MainActivityTest.rows(activity, R.id.scrollview).size() == 2);
		String blood = "مطلوب فصيلة A موجب";
		// Item 0 dials the request's phone number as a tel: URI.
		assertEquals("tel:0912000005", pick(R.id.scrollview, blood, 0).getDataString());
		assertShared(pick(R.id.scrollview, blood, 1), blood, "0912000005");
		assertFacebook(pick(R.id.scrollview, blood, 2), "http://share-portal.example/ci/index.php/share/s/8");
		assertTweet(pick(R.id.scrollview, blood, 3), blood,
				"http://share-portal.example/ci/index.php/share/s/8");

		// Reloads the drawer directly, so the hospital stored by the blood fetch is at position 4.
		activity.loadDrawer();
		drawer.performItemClick(null, 4, 4);
		StubServer.waitFor(() -> true);
		NewsFragmentTest.shown(activity).onRefresh();
		StubServer.waitFor(() -> MainActivityTest.rows(activity, R.id.scrollview).size() == 2);
		String need = "أدوية ضغط للأطفال";
		assertEquals("tel:0912000002", pick(R.id.scrollview, need, 0).getDataString());
		// A shared need names its hospital as well as its text and phone number.
		assertShared(pick(R.id.scrollview, need, 1), "مستشفى الخرطوم", need, "0912000002");
		assertFacebook(pick(R.id.scrollview, need, 2), "http://relief-portal.example/ci/index.php/share/s/5");
		assertTweet(pick(R.id.scrollview, need, 3), need,
				"http://relief-portal.example/ci/index.php/share/s/5");
	}

	@Test
	public void settingActivityOpensFacebookSharePageForTheLink() {
		// The "shareBody" extra is also set, but only the link goes into the Facebook page
		// address.
		Intent intent = new Intent().putExtra("Share_link", "http://share-portal.example/ci/index.php/share/s/8")
				.putExtra("shareBody", "body");
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
		Uri page = shadowOf(setting).getNextStartedActivity().getData();
		assertEquals("https://www.facebook.com/sharer/sharer.php?u="
				+ Uri.encode("http://share-portal.example/ci/index.php/share/s/8"), page.toString());
		// getQueryParameter decodes the u parameter back to the original link.
		assertEquals("http://share-portal.example/ci/index.php/share/s/8", page.getQueryParameter("u"));
		assertTrue(setting.isFinishing());
	}
}
