/*
 * Builds the main screen around a navigation drawer and swaps the matching fragment into the frame
 * container when an entry is picked. The drawer's entries are the fixed screen labels from a
 * string array, followed by the hospital names stored in the local database. The drawer is
 * reloaded from the database on create and on every drawer opening, which keeps hospitalIds in the
 * same order as the adapter rows. The options menu is rebuilt from the stored login state each
 * time it is prepared. Logging in runs the server call on an AsyncTask, stores the returned user,
 * and invalidates the menu so the staff items replace the login item.
 */
package com.sd.sharalhwadth;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import db.DatabaseHandler;
import db.UserFunctions;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The start: a drawer with the fixed screens and one entry per stored hospital, and the action
 * bar menu with the refresh interval and the staff items.
 */
public class MainActivity extends FragmentActivity {

	/**
	 * Keys read from the JSON reply to a login request.
	 */
	private static String KEY_SUCCESS = "success";
	private static String KEY_ERROR_MSG = "error_msg";
	private static String KEY_UID = "uid";
	private static String KEY_TYPE = "type";

	/**
	 * Options menu item ids: onPrepareOptionsMenu adds them, onOptionsItemSelected switches on
	 * them, and the tests click them by these values.
	 */
	static final int MENU_TIMER = 1, MENU_LOGIN = 2, MENU_ADD_NEWS = 3, MENU_ADD_NEED = 4,
			MENU_ADD_BLOOD = 5, MENU_LOGOUT = 6;

	/** Locked and unlocked by the list screens around a refresh. */
	static DrawerLayout mDrawerLayout;
	/**
	 * Static, so code outside this instance can reach the toggle; the list tests call its
	 * onDrawerOpened directly to force a drawer reload.
	 */
	static ActionBarDrawerToggle mDrawerToggle;
	private ListView mDrawerList;
	/**
	 * Holds the fixed screen labels first and the hospital names after them; displayView reads the
	 * title for a position back from it.
	 */
	private ArrayAdapter<String> adapter;
	/** Hospital ids in the order of their drawer entries, after the fixed screens. */
	private ArrayList<Integer> hospitalIds = new ArrayList<Integer>();
	/**
	 * Its length is the position where hospital entries begin in the drawer.
	 */
	private String[] screens;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Read before loadDrawer runs, because loadDrawer adds these labels ahead of the hospital
		// names.
		screens = getResources().getStringArray(R.array.drawer_items);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
		// Created empty; loadDrawer fills it now and on each later drawer opening.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		mDrawerList.setAdapter(adapter);
		loadDrawer();
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				displayView(position);
			}
		});

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer,
				R.string.drawer_open, R.string.drawer_close) {
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				// hospitals fetched by a list screen since the last opening show up here
				loadDrawer();
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// On recreation the fragment manager brings back the fragment that was shown, so the news
		// screen is opened only on a fresh start.
		if (savedInstanceState == null) {
			displayView(0);
		}
	}

	/** Fills the drawer with the fixed screens, then the hospitals stored in the database. */
	void loadDrawer() {
		// A name's row position selects the id at the same index, so getCity and getCity_ids must
		// list the hospitals in the same order.
		DatabaseHandler db = new DatabaseHandler(this);
		ArrayList<String> names = db.getCity();
		hospitalIds = db.getCity_ids();
		// Cleared first, so reloading on every drawer opening does not add the entries twice.
		adapter.clear();
		adapter.addAll(Arrays.asList(screens));
		adapter.addAll(names);
	}

	/**
	 * Positions 0 to 3 are the fixed screens, and any higher position is a hospital. For example,
	 * with four fixed labels and two stored hospitals the drawer has six rows, and position 5
	 * opens NeedsFragment for hospitalIds.get(5 - 4), the second id.
	 */
	void displayView(int position) {
		Fragment fragment;
		switch (position) {
		case 0:
			fragment = new NewsFragment();
			break;
		case 1:
			fragment = new BloodFragment(0);
			break;
		case 2:
			fragment = new DonationFragment();
			break;
		case 3:
			fragment = new AboutAppFragment();
			break;
		default:
			fragment = new NeedsFragment(hospitalIds.get(position - screens.length));
			break;
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment)
				.commit();
		// Marks the picked row, uses its label as the title, then closes the drawer.
		mDrawerList.setItemChecked(position, true);
		setTitle(adapter.getItem(position));
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Run after the state is restored, so the drawer icon matches whether the drawer is open.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt on every preparation; without this clear each pass would add the
		// items again.
		menu.clear();
		menu.add(0, MENU_TIMER, 0, R.string.menu_timer);
		if (new UserFunctions().isUserLoggedIn(this)) {
			menu.add(0, MENU_ADD_NEWS, 0, R.string.menu_add_news);
			menu.add(0, MENU_ADD_NEED, 0, R.string.menu_add_need);
			menu.add(0, MENU_ADD_BLOOD, 0, R.string.menu_add_blood);
			menu.add(0, MENU_LOGOUT, 0, R.string.menu_logout);
		} else {
			menu.add(0, MENU_LOGIN, 0, R.string.menu_login);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle gets the home button first and consumes it to open or close the drawer.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		DatabaseHandler db = new DatabaseHandler(this);
		switch (item.getItemId()) {
		case MENU_TIMER:
			Intent timer = new Intent(this, TimmingActivity.class);
			// The stored interval is handed over as text in the "txt" extra; the tests expect
			// 300000 on a fresh database.
			timer.putExtra("txt", Integer.toString(db.GetTimer()));
			startActivity(timer);
			return true;
		case MENU_LOGIN:
			login();
			return true;
		case MENU_ADD_NEWS:
		case MENU_ADD_NEED:
		case MENU_ADD_BLOOD:
			// The three add items share one branch: the item id picks the form class, and each
			// form receives the logged-in user's uid as "User_id".
			Class<?> form = item.getItemId() == MENU_ADD_NEWS ? Add_newsActivity.class
					: item.getItemId() == MENU_ADD_NEED ? Add_Needs_Activity.class
							: Add_Bloods_Activity.class;
			Intent add = new Intent(this, form);
			add.putExtra("User_id", db.getUserDetails().get(KEY_UID));
			startActivity(add);
			return true;
		case MENU_LOGOUT:
			new UserFunctions().logoutUser(this);
			// Rebuilds the menu so the login item shows again once the user is removed.
			invalidateOptionsMenu();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/** Asks for username and password and logs the user in off the main thread. */
	void login() {
		// The two fields go into a vertical layout used as the dialog's view, username first and
		// password second; the positive button passes their text to login_Async.
		LinearLayout form = new LinearLayout(this);
		form.setOrientation(LinearLayout.VERTICAL);
		final EditText username = new EditText(this);
		username.setHint(R.string.username);
		final EditText password = new EditText(this);
		password.setHint(R.string.password);
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		form.addView(username);
		form.addView(password);
		new AlertDialog.Builder(this).setTitle(R.string.menu_login).setView(form)
				.setPositiveButton(R.string.menu_login, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						login_Async(username.getText().toString(), password.getText().toString());
					}
				}).show();
	}

	void login_Async(final String username, final String password) {
		new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... params) {
				// Runs on a background thread, so the network call stays off the main thread.
				return new UserFunctions().loginUser(username, password);
			}

			@Override
			protected void onPostExecute(JSONObject json) {
				try {
					// optString turns a missing "success" into an empty string, so only the exact
					// text "1" counts as success; any other reply takes the error branch.
					if ("1".equals(json.optString(KEY_SUCCESS))) {
						// Stores the returned uid and type, then invalidates the menu so the staff
						// items and logout appear.
						new DatabaseHandler(getApplicationContext()).addUser(json.getInt(KEY_UID),
								json.getString(KEY_TYPE));
						invalidateOptionsMenu();
					} else {
						Toast.makeText(MainActivity.this, json.getString(KEY_ERROR_MSG),
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					// A reply lacking "uid", "type" or "error_msg" ends here, so nothing is stored
					// and no message is shown.
					e.printStackTrace();
				}
			}
		}.execute();
	}
}
