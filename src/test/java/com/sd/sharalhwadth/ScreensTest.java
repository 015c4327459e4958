/*
 * Robolectric tests for the About and Donation screens and for the refresh interval screen. The
 * helper open starts MainActivity and picks a drawer position. The helper shareApp clicks the
 * share text, chooses an item in the dialog, and returns the intent that was started. The interval
 * test walks through every radio button and checks both the stored value and the pre-checked
 * button on each reopening.
 */
package com.sd.sharalhwadth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import db.DatabaseHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** About, Donation and the refresh interval. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	@Rule
	public StubServer server = new StubServer();

	private MainActivity open(int position) throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ListView) activity.findViewById(R.id.list_slidermenu)).performItemClick(null, position, position);
		// A condition that is always true lets pending work run once before the screen is
		// inspected.
		StubServer.waitFor(() -> true);
		return activity;
	}

	private Intent shareApp(final MainActivity activity, int item) throws Exception {
		activity.findViewById(R.id.textView_share).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return StubServer.nextStarted(activity);
	}

	@Test
	public void aboutShowsTextWithLinkAndSharesTheApp() throws Exception {
		// Position 3 is the About screen.
		MainActivity activity = open(3);
		TextView about = (TextView) activity.findViewById(R.id.textView3);
		URLSpan[] links = ((Spanned) about.getText()).getSpans(0, about.length(), URLSpan.class);
		assertEquals("http://app-site.example", links[0].getURL());
		assertTrue(about.getText().toString().contains("مبادرة شارع الحوادث"));

		// Item 0 opens a chooser, item 1 passes the app link to SettingActivity, and item 2 builds
		// a tweet.
		Intent chooser = shareApp(activity, 0);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("http://goo.gl/1pizFus", shareApp(activity, 1).getStringExtra("Share_link"));
		Intent tweet = shareApp(activity, 2);
		// The tweet's url parameter must equal the short link the stub shortener returns for the
		// same long link.
		assertEquals(new URLShortener().getJSONFromUrl(NewsFragment.address, "http://app-site.example")
				.getString("id"), tweet.getData().getQueryParameter("url"));
	}

	/**
	 * Sets the operator name on the shadowed TelephonyManager, fills the amount and secret fields,
	 * and presses donate. Returns the started intent's action and data, or null when no call was
	 * started.
	 */
	private String donate(MainActivity activity, String operator, String amount, String secret) {
		TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setNetworkOperatorName(operator);
		((EditText) activity.findViewById(R.id.editText_value)).setText(amount);
		((EditText) activity.findViewById(R.id.editText_secnum)).setText(secret);
		activity.findViewById(R.id.button_donation).performClick();
		Intent call = shadowOf(activity).getNextStartedActivity();
		return call == null ? null : call.getAction() + " " + call.getDataString();
	}

	@Test
	public void donationDialsEachOperatorsTransferCode() throws Exception {
		MainActivity activity = open(2);
		// The trailing %23 is the URI-encoded "#". Amount and secret sit at operator-specific
		// places in the dial string, and the third operator uses a different code layout.
		assertEquals("android.intent.action.CALL tel:*200*4321*50*0900000001*0900000001%23",
				donate(activity, "Zain SD", "50", "4321"));
		assertEquals("android.intent.action.CALL tel:*200*4321*70*0900000001*0900000001%23",
				donate(activity, "Mobitel", "70", "4321"));
		assertEquals("android.intent.action.CALL tel:*333*20*0100000002*1111%23",
				donate(activity, "Sudani One", "20", "1111"));
		// An empty amount starts no call and shows the check-your-input toast.
		assertEquals(null, donate(activity, "Zain SD", "", "1111"));
		assertEquals("يرجى التاكد من قيمة التبرع و الرقم السري و إعادة المحاوله.",
				ShadowToast.getTextOfLatestToast());
		// An operator name that is not recognised starts no call and shows its own toast.
		assertEquals(null, donate(activity, "Roaming Net", "50", "4321"));
		assertEquals("لا يمكن التبرع عبر هذه الشبكة.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void intervalScreenShowsAndStoresEachInterval() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(activity).clickMenuItem(MainActivity.MENU_TIMER);
		Intent timing = shadowOf(activity).getNextStartedActivity();
		// A fresh database holds 300000 ms, five minutes.
		assertEquals("300000", timing.getStringExtra("txt"));

		int[] radios = { R.id.radio5, R.id.radio15, R.id.Radio30, R.id.RadioHour, R.id.Radio3H, R.id.Radio6H };
		// minutes[i] is the interval for radios[i] and is stored as milliseconds; for example, 15
		// minutes is stored as 900000.
		int[] minutes = { 5, 15, 30, 60, 180, 360 };
		DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
		for (int i = 0; i < radios.length; i++) {
			int before = db.GetTimer();
			TimmingActivity screen = Robolectric.buildActivity(TimmingActivity.class,
					new Intent(activity, TimmingActivity.class).putExtra("txt", Integer.toString(before)))
					.setup().get();
			RadioGroup group = (RadioGroup) screen.findViewById(R.id.radioTime);
			// The screen pre-checks the button matching the interval passed in. On the first pass
			// that is the five-minute default, and afterwards it is the button saved on the
			// previous pass, hence index i - 1 with a floor of 0.
			assertEquals(radios[Math.max(i - 1, 0)], group.getCheckedRadioButtonId());
			group.check(radios[i]);
			screen.findViewById(R.id.buttonSaveSetting).performClick();
			assertEquals(Integer.valueOf(minutes[i] * 60000), db.GetTimer());
			assertTrue(screen.isFinishing());
		}

		// "300001" matches no button, so nothing is checked. Saving then neither finishes the
		// screen nor changes the stored 360-minute value.
		TimmingActivity unchecked = Robolectric.buildActivity(TimmingActivity.class,
				new Intent(activity, TimmingActivity.class).putExtra("txt", "300001")).setup().get();
		unchecked.findViewById(R.id.buttonSaveSetting).performClick();
		assertFalse(unchecked.isFinishing());
		assertEquals(Integer.valueOf(360 * 60000), db.GetTimer());
	}
}
