/*
 * Robolectric tests for the staff features against the StubServer rule. They cover login and
 * logout through the options menu, a wrong password, the three add forms with their paste button,
 * and the Done item that closes rows on the server and in the lists. The helper serverList reads
 * the server's lists back, so a test can check that a post or a close actually reached the server.
 * The helper menu rebuilds a menu from the current login state, because the activity's own menu is
 * only refreshed on invalidation.
 */
package com.sd.sharalhwadth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;

import db.DatabaseHandler;
import db.JSONParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Login and logout, the three add forms with paste, and Done. */
@RunWith(RobolectricTestRunner.class)
public class StaffTest {
	@Rule
	public StubServer server = new StubServer();

	/**
	 * Posts no parameters to a stub list call and returns its "data" array, or null when the reply
	 * has none.
	 */
	static JSONArray serverList(String call) {
		JSONObject json = new JSONParser().getJSONFromUrl(
				"http://backend-server.example/ci/index.php/share/" + call + "/", new ArrayList<>());
		return json.optJSONArray("data");
	}

	/**
	 * A fresh menu prepared by MainActivity reflects the login state stored right now.
	 */
	static RoboMenu menu(MainActivity activity) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	/**
	 * Fills the dialog's two fields in the order MainActivity.login adds them, username then
	 * password, and presses the positive button.
	 */
	private static void login(MainActivity activity, String user, String password) {
		shadowOf(activity).clickMenuItem(MainActivity.MENU_LOGIN);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ViewGroup form = (ViewGroup) shadowOf(dialog).getView();
		((EditText) form.getChildAt(0)).setText(user);
		((EditText) form.getChildAt(1)).setText(password);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void loginShowsStaffItemsAndLogoutClearsThem() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		login(activity, "omdurman_staff", "omdurman-pass");
		// The logout item appears only after the background login has stored the user and the menu
		// has been rebuilt.
		StubServer.waitFor(() -> menu(activity).findItem(MainActivity.MENU_LOGOUT) != null);
		DatabaseHandler db = new DatabaseHandler(activity);
		assertEquals("12", db.getUserDetails().get("uid"));
		// The server's reply gives user 12 the type "7", and both values are stored.
		assertEquals("7", db.GetUserType("12"));
		assertNotNull(menu(activity).findItem(MainActivity.MENU_ADD_BLOOD));
		assertTrue(menu(activity).findItem(MainActivity.MENU_LOGIN) == null);

		shadowOf(activity).clickMenuItem(MainActivity.MENU_ADD_NEED);
		Intent add = shadowOf(activity).getNextStartedActivity();
		assertEquals(Add_Needs_Activity.class.getName(), add.getComponent().getClassName());
		assertEquals("12", add.getStringExtra("User_id"));

		// Logout removes the stored user row, and the login item comes back.
		shadowOf(activity).clickMenuItem(MainActivity.MENU_LOGOUT);
		assertEquals(0, db.getRowCount());
		assertNotNull(menu(activity).findItem(MainActivity.MENU_LOGIN));
	}

	@Test
	public void wrongPasswordShowsServerErrorAndStoresNoUser() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		login(activity, "omdurman_staff", "wrong");
		StubServer.waitFor(() -> ShadowToast.getLatestToast() != null);
		// The toast shows the server's error_msg as received.
		assertEquals("Incorrect username or password!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, new DatabaseHandler(activity).getRowCount());
		assertNotNull(menu(activity).findItem(MainActivity.MENU_LOGIN));
	}

	/**
	 * Opens the form as the menu does for the user, pastes into the text field (first with nothing
	 * on the clipboard), and sends.
	 */
	private static Activity post(String userId, Class<? extends Activity> form, int textId, int phoneId,
			int sendId) throws Exception {
		// Stores the user locally with type "3" before the form opens, as a login would.
		new DatabaseHandler(RuntimeEnvironment.getApplication()).addUser(Integer.parseInt(userId), "3");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), form).putExtra("User_id", userId);
		final Activity activity = Robolectric.buildActivity(form, intent).setup().get();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// The paste button is located as the second-to-last child of the form's root layout.
		View paste = root.getChildAt(root.getChildCount() - 2);
		clipboard.clearPrimaryClip();
		// Pasting with an empty clipboard must leave the field empty.
		paste.performClick();
		EditText text = (EditText) activity.findViewById(textId);
		assertEquals("", text.getText().toString());
		clipboard.setPrimaryClip(ClipData.newPlainText("text", "نص ملصوق"));
		paste.performClick();
		assertEquals("نص ملصوق", text.getText().toString());
		// A phoneId of 0 means the form has no phone field, as with news.
		if (phoneId != 0) {
			((EditText) activity.findViewById(phoneId)).setText("0999111222");
		}
		((Button) activity.findViewById(sendId)).performClick();
		return activity;
	}

	/** Posts as a known user and waits to return to MainActivity. */
	private static void send(Class<? extends Activity> form, int textId, int phoneId, int sendId)
			throws Exception {
		// User 11 is known to the stub server, so the post succeeds.
		final Activity activity = post("11", form, textId, phoneId, sendId);
		// A successful post finishes the form and starts MainActivity.
		StubServer.waitFor(() -> activity.isFinishing());
		Intent back = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
	}

	/** Waits for the server's message, then checks that the form stayed open. */
	private static void assertRejected(Activity activity) throws Exception {
		// The form shows the server's rejection text, stays open, and starts nothing.
		StubServer.waitFor(() -> "Unknown user".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	/** A user stored here whom the server doesn't know. */
	@Test
	public void rejectedPostStaysOnTheFormWithServerMessage() throws Exception {
		// User 99 is stored locally but is unknown to the server.
		assertRejected(post("99", Add_newsActivity.class, R.id.editText_news, 0, R.id.button_savenews));
		assertRejected(post("99", Add_Needs_Activity.class, R.id.editText1, R.id.editText_phone,
				R.id.button_Send_needs));
		assertRejected(post("99", Add_Bloods_Activity.class, R.id.editTextbld1, R.id.editText_phonebld,
				R.id.button_Send_needsbld));
	}

	private static JSONObject last(JSONArray list) throws Exception {
		// The newest entry is last in the server's list.
		return list.getJSONObject(list.length() - 1);
	}

	@Test
	public void addNewsReachesServer() throws Exception {
		send(Add_newsActivity.class, R.id.editText_news, 0, R.id.button_savenews);
		assertEquals("نص ملصوق", last(serverList("Get_news")).getString("news"));
	}

	@Test
	public void addNeedReachesServerWithPhoneAndHospital() throws Exception {
		send(Add_Needs_Activity.class, R.id.editText1, R.id.editText_phone, R.id.button_Send_needs);
		JSONObject need = last(serverList("Get_erdata_updated"));
		assertEquals("نص ملصوق", need.getString("msg"));
		assertEquals("0999111222", need.getString("phone_no"));
		// The server records the need under hospital 3 together with the pasted text and the phone
		// number.
		assertEquals(3, need.getInt("Hospital"));
	}

	@Test
	public void addBloodReachesServerWithPhoneAndHospital() throws Exception {
		send(Add_Bloods_Activity.class, R.id.editTextbld1, R.id.editText_phonebld,
				R.id.button_Send_needsbld);
		JSONObject blood = last(serverList("Get_erblood_updated"));
		assertEquals("نص ملصوق", blood.getString("msg"));
		assertEquals("0999111222", blood.getString("phone_no"));
		assertEquals(3, blood.getInt("Hospital"));
	}

	/** Long-presses the first row of the shown list and picks Done. */
	private static void done(MainActivity activity, int scrollId, int doneIndex) {
		ViewGroup rows = (ViewGroup) ((ScrollView) activity.findViewById(scrollId)).getChildAt(0);
		rows.getChildAt(0).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(doneIndex);
	}

	@Test
	public void doneClosesNewsNeedAndBloodOnServerAndList() throws Exception {
		// A staff user is stored before the activity starts.
		new DatabaseHandler(RuntimeEnvironment.getApplication()).addUser(11, "3");
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		StubServer.waitFor(() -> MainActivityTest.rows(activity, R.id.scrollview_news).size() == 3);
		done(activity, R.id.scrollview_news, 3);
		StubServer.waitFor(() -> MainActivityTest.rows(activity, R.id.scrollview_news).size() == 2);
		// Closing the news item also removes it from the server list, from 3 items to 2.
		assertEquals(2, serverList("Get_news").length());

		ListView drawer = (ListView) activity.findViewById(R.id.list_slidermenu);
		drawer.performItemClick(null, 1, 1);
		StubServer.waitFor(() -> MainActivityTest.rows(activity, R.id.scrollview).size() == 2);
		done(activity, R.id.scrollview, 4);
		StubServer.waitFor(() -> MainActivityTest.rows(activity, R.id.scrollview).size() == 1);
		// The server's blood list drops from 2 to 1.
		assertEquals(1, serverList("Get_erblood_updated").length());

		// Reloads the drawer so the first stored hospital is at position 4.
		activity.loadDrawer();
		drawer.performItemClick(null, 4, 4);
		StubServer.waitFor(() -> true);
		NewsFragmentTest.shown(activity).onRefresh();
		StubServer.waitFor(() -> MainActivityTest.rows(activity, R.id.scrollview).size() == 2);
		done(activity, R.id.scrollview, 4);
		StubServer.waitFor(() -> MainActivityTest.rows(activity, R.id.scrollview).size() == 1);
		// The server's needs list spans every hospital, so 2 remain after one of this hospital's
		// needs is closed.
		assertEquals(2, serverList("Get_erdata_updated").length());
	}
}
