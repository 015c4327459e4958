/*
 * Shows the stored needs for one city as a numbered, long-pressable list and keeps that list in
 * step with the server. On first use, and on each swipe-to-refresh, need_update_v and
 * city_update_v fetch needs and hospitals with Volley into the local DatabaseHandler, and each
 * calls refresh when its reply arrives. Otherwise refresh reads only the local tables. refresh
 * picks the short or the admin option set and hands it to get_data, which rebuilds the rows. A
 * long press opens call, share, Facebook, tweet and, for admins, a Done action that reports to the
 * server and then rebuilds the list.
 */
package com.sd.sharalhwadth;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import db.DatabaseHandler;
import db.UserFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NeedsFragment extends Fragment  implements SwipeRefreshLayout.OnRefreshListener{
	private ScrollView sv;
	private LinearLayout ll;
	private ProgressDialog pDialog;
    private String City_name ;
	public String Share="شير في  الخير";
	String Shre_need;
	private String Share_link,tweetUrl, ShortUrl,text_to_share,longUrl;
	private DatabaseHandler db = null;
	/**
	 * Options shown on a long press; their positions are the switch cases in get_data, so
	 * reordering them changes which action runs.
	 */
	private CharSequence[] values = {"للإستفسار"," مشاركة","فيسبوك","تويتر"};
	/**
	 * Same options plus a fifth at position 4, the only set that can reach the Done branch.
	 */
	private CharSequence[] values_admin = {"للإستفسار"," مشاركة","فيسبوك","تويتر","Done"};
 private int Count=0;
 private ConnectionDetector cd;
 private Boolean isInternetPresent = false;
 private Handler handler = new Handler();

	 // Adapter to the drop down list
	 private ArrayAdapter<String> dataAdapter = null;
	private ArrayList<String> list = new ArrayList<String>();
private Integer Timer;
	private Integer cid;
	private SwipeRefreshLayout swipeLayout;
	private static String KEY_SUCCESS = "success";
	private static String KEY_ERROR = "error";
	private static String KEY_ERROR_MSG = "error_msg";
	private static String KEY_UID = "uid";
	private static String KEY_TYPE = "type";
	private static String KEY_EMAIL = "email";
	private static String KEY_CREATED_AT = "created_at";
	private JSONArray List = null;
	private JSONObject obj = null;

	static String address = "https://www.googleapis.com/urlshortener/v1/url";

	/**
	 * The id also goes into the arguments, because onActivityCreated reads cid from there, not
	 * from the field.
	 */
	public NeedsFragment(Integer city_id) {
		cid = city_id;
		Bundle args = new Bundle();
		args.putInt("cid", city_id);
		setArguments(args);
	}

	/** Used when the system recreates the fragment; cid then comes back from the arguments. */
	public NeedsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_needs, container,
				false);

		return rootView;
	}



	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Read from the arguments so an instance rebuilt through the no-argument constructor still
		// gets its city id.
		cid = getArguments().getInt("cid");

		DatabaseHandler db = new DatabaseHandler(getActivity());
		Timer = db.GetTimer();
		this.cd = new ConnectionDetector(getActivity());
		this.isInternetPresent = cd.isConnectingToInternet();

		// ll is created only on this branch, and refresh and get_data add rows to it.
		if (isInternetPresent) {

			this.sv = (ScrollView) getView().findViewById(R.id.scrollview);
			this.ll = new LinearLayout(getActivity());
			this.ll.setOrientation(LinearLayout.VERTICAL);
			this.ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			this.ll.setGravity(Gravity.CENTER);
			this.sv.addView(this.ll);
			db.getRowCount();
			int IsFirstTime = db.getRowCount_FirstNEEDS();
			// A zero count sends this run to the server fetches first and marks the first fetch
			// done. Later runs show the local tables at once.
			if (IsFirstTime == 0) {

				db.First_needs_done();
				this.need_update_v();
				this.city_update_v();

			}else{
			this.refresh();
			}



			db.close();
		} else {
			// Internet Connection is not present
			db.close();
			Toast.makeText(getActivity(),
					"لا يوجد  إتصال بالانترنت!!",
					Toast.LENGTH_LONG).show();


		}
		// The swipe listener is set on both branches, so a refresh can still be started after an
		// offline start.
		this.swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.ptr_layout);
		this.swipeLayout.setOnRefreshListener(this);
		this.swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
	}


	void refresh(){
		// Rows are cleared first because refresh can be called by both server callbacks in one
		// round; without this the list would appear twice.
		this.ll.removeAllViews();
		DatabaseHandler db = new DatabaseHandler(getActivity());
		int count =db.getRowCount();
		db.close();
		// When the handler's getRowCount is above zero, the options include Done (position 4);
		// otherwise only the first four are offered.
		if (count>0){

			get_data(values_admin);
		}else{

		get_data(values);}
	}

/// Global Method to call the listViews
    /// used Global for double calling at refresh options////
	void get_data(final CharSequence[] arr){
		final  DatabaseHandler db3 = new DatabaseHandler(
				getActivity());

		HashMap<String, String> Needs=null;

		try{
	Needs = db3.getNeeds(this.cid);



			this.City_name=db3.getCity_name(this.cid);

		}catch(Exception e1){
			Log.e("get_data", e1.toString());
		}
		// Slot 0 is never filled, because i is raised before each use; so the arrays need one slot
		// more than the map has entries.
		final int rows = (Needs != null ? Needs.size() : 0) + 1;
		final TextView name[] = new TextView[rows];
		final String[] phones = new String[rows];
		final String[] ids = new String[rows];
		if (Needs != null) {
			if (!Needs.isEmpty()) {
				if ( Needs != null) {
					int i = 0;
					// Rows follow the HashMap's iteration order, which has no set order, and are
					// numbered from 1 counting only entries that pass the parts check.
					for (Iterator<String> myVeryOwnIterator = Needs.keySet().iterator(); myVeryOwnIterator.hasNext();) {
						String key = myVeryOwnIterator.next();
						// With limit -1, trailing empty pieces are kept, so the last two pieces
						// are always the status and the phone. For example "a_b_1_0912" gives text
						// "a_b", status "1", phone "0912".
						String[] parts = Needs.get(key).split("_", -1);
						// Values with fewer than three pieces have no text, status and phone to
						// take apart, so they get no row and no number.
						if (parts.length < 3) {
							continue;
						}
						int last = parts.length - 1;
						StringBuilder textBuilder = new StringBuilder(parts[0]);
						// Rejoins every piece before the status, so underscores inside the message
						// text survive.
						for (int p = 1; p < last - 1; p++) {
							textBuilder.append('_').append(parts[p]);
						}
						final String id = key ;
						final String text = textBuilder.toString();
						String status = parts[last - 1];
						final String phoneno= parts[last];
						i++;
						// row captures this entry's index, so the listener reads the matching
						// phone and id after the loop has moved on.
						final int row = i;
						name[i] = new TextView(getActivity());

						name[i].setText(i + " _ " + text + "\n" + "__________");
						name[i].setTextSize(18);
						name[i].setGravity(Gravity.CENTER);
						phones[i] = phoneno;

						// Spaces are removed, because the id goes into share links and into
						// Integer.parseInt in done_Async_needs.
						ids[i] = id.replace(" ","");

						name[i].setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View arg0) {
								 final TextView mytext = (TextView)arg0;

								AlertDialog.Builder builder= new AlertDialog.Builder(getActivity());
								builder.setTitle("");

								builder.setItems(arr, new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int which) {

											final String part2 = " " + text + "\n";
											switch (which) {

                                                case 3:
													String shareBody = "مبادرة شارع الحوادث - "+City_name+" \n";
													shareBody += (part2).replace("__________", "")+" للإستفسار : " + phones[row];
													// The tweet text is cut to at most 80 characters; a
													// 120-character body keeps its first 80, a
													// 50-character body stays whole.
													text_to_share=shareBody.substring(0, Math.min(80, shareBody.length()));
													// Share_link and text_to_share must be set before
													// URLShort runs, since its background step and its
													// result handler read these fields.
													Share_link="http://relief-portal.example/ci/index.php/share/s/"+ids[row];
												new URLShort().execute();
													break;

											case 1:

												Intent sharingIntent = new Intent(
														Intent.ACTION_SEND);
												sharingIntent.setType("text/plain");
												String shareBody1 = "مبادرة شارع الحوادث - "+City_name+" \n";
												shareBody1 +=(part2).replace("__________", "")+" للإستفسار : " + phones[row];
												sharingIntent.putExtra(
														android.content.Intent.EXTRA_SUBJECT,
														"مبادرة شارع الحوادث");

												sharingIntent
														.putExtra(
																android.content.Intent.EXTRA_TEXT,
																shareBody1);
												sharingIntent.putExtra(Intent.EXTRA_TITLE,shareBody1);
												startActivity(Intent
														.createChooser(sharingIntent,
																"Share via"));

												break;

											case 0:

												try {

													Intent callIntent = new Intent(
															Intent.ACTION_CALL);
													callIntent.setData(Uri
															.parse("tel:"
																	+ phones[row]));
													startActivity(callIntent);

												} catch (ActivityNotFoundException activityException) {
													Log.e("Calling a Phone Number",
															"Call failed",
															activityException);
												}

												break;
												case 2:

													String shareBody2 = "مبادرة شارع الحوادث - "+City_name+" \n";
													shareBody2 +=(part2).replace("__________", "")+" للإستفسار : " + phones[row];
													Share_link="http://relief-portal.example/ci/index.php/share/s/"+ids[row];
													// The Facebook option passes the link and text on to
													// SettingActivity instead of sharing here.
													Intent Facebookshare = new Intent(getActivity(), SettingActivity.class);
													Facebookshare.putExtra("Share_link",Share_link);
													Facebookshare.putExtra("shareBody", shareBody2);
													Facebookshare.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
													startActivity(Facebookshare);
													break;

											case 4:
												// The field pDialog must be set before
												// done_Async_needs, because its onPostExecute
												// dismisses this same dialog.
												pDialog=new ProgressDialog(getActivity());
												// Set progressbar message
												pDialog.setMessage("يرجى الإنتظار ..");
												pDialog.setIndeterminate(true);
												pDialog.setCancelable(false);
												pDialog.show();
												done_Async_needs(ids[row]);
												break;

											}
										}


								});
								builder.show();

								return false;
							}
						});



						this.ll.addView(name[i]);

					}

				}

			}

		}
		db3.close();

	}
	/**
	 * Reports one need as done and, when the server answers success "1", deletes that row from the
	 * local needs table. The list is then rebuilt with admin options.
	 */
	public void done_Async_needs( final String ids){

		final String myid =ids;

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				UserFunctions userFunction = new UserFunctions();

				DatabaseHandler db = new DatabaseHandler(getActivity());

				HashMap<String, String> user =db.getUserDetails();
				String ky;
				String valu=null;
				Set<String> mykey = user.keySet();
				Iterator<String>j = mykey.iterator();
				// valu ends up holding the value of whichever user-detail entry is visited last.
				// It stays null when the map is empty.
				while (j.hasNext()){
					ky=j.next();
					valu = user.get(ky);



				}
				JSONObject object = userFunction.updateneeds(myid,valu);
				try {

					String success = object.getString(KEY_SUCCESS);

					if(success.equalsIgnoreCase("1")){
						// The id must be numeric after space removal, or parseInt throws a
						// NumberFormatException that this catch does not handle.
						db.delete_from_table("needs", Integer.parseInt(myid));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				db.close();


				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				pDialog.dismiss();

				ll.removeAllViews();
				// Rebuilt with the admin set, because only the admin set offers Done.
				get_data(values_admin);
			}

		}.execute();


	}

	/**
	 * Loads the hospital list into the local city table with addCity for each entry, then redraws
	 * if the fragment is still attached. The redraw lets get_data pick up the city name.
	 */
	private void city_update_v() {


		String url = "http://relief-portal.example/ci/index.php/share/Get_hospitals/";
		// A handler of its own, closed here, as need_update_v uses and closes the field.
		final DatabaseHandler db = new DatabaseHandler(getActivity());
		final RequestQueue queue = Volley.newRequestQueue(getActivity());

// Request a JSON response from the provided URL.
		JsonObjectRequest jsObjRequest = new JsonObjectRequest
				(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try{
							JSONArray json_result = response.getJSONArray("hospitals");
							final int numberOfItemsInResp = json_result.length();



							for(int i=0; i< numberOfItemsInResp; i++)
							{
								// Get JSON object
								JSONObject c = json_result.getJSONObject(i);
								int id = c.getInt("id");
								String hospital_name=c.getString("hospital_name");
								db.addCity(id,hospital_name);




							}
							db.close();
							// Replies can arrive after the fragment is detached; refresh needs
							// getActivity, so it runs only while attached.
							if (isAdded()) {
								refresh();
							}

						}
						catch(JSONException e){
							Log.e("Error",e.getMessage());
							e.printStackTrace();
						}
						// Each call makes its own RequestQueue, and each callback stops it once
						// the single request has finished.
						queue.stop();

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						queue.stop();

					}
				});

// Add the request to the RequestQueue.
		queue.add(jsObjRequest);
	}
	/**
	 * Fetches updated needs and stores each one with its message, phone and hospital through
	 * addNeeds. It keeps the handler in the field db, so two calls running at once share that one
	 * field.
	 */
	private void need_update_v(){

		String url = "http://relief-portal.example/ci/index.php/share/Get_erdata_updated/";
		db = new DatabaseHandler(getActivity());
		final RequestQueue queue = Volley.newRequestQueue(getActivity());

// Request a JSON response from the provided URL.
		JsonObjectRequest jsObjRequest = new JsonObjectRequest
				(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try{
							JSONArray json_result = response.getJSONArray("data");
							final int numberOfItemsInResp = json_result.length();
							// Every stored row is marked stale once; addNeeds marks the rows in
							// this reply fresh again.
							db.update_table("needs","2",0);



							for(int i=0; i< numberOfItemsInResp; i++)
							{
								// Get JSON object
								JSONObject c = json_result.getJSONObject(i);
								int id = c.getInt("id");
								String msg=c.getString("msg");
								String phone_no =c.getString("phone_no");
								int Hospital = c.getInt("Hospital");
								// The hospital id is stored with the need; getNeeds later filters
								// by the city id cid.
								db.addNeeds(id, msg,phone_no, Hospital);


							}

						}catch(JSONException e){
							Log.e("Error",e.getMessage());
							e.printStackTrace();
							MainActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
							MainActivity.mDrawerToggle.setDrawerIndicatorEnabled(true);
							swipeLayout.setRefreshing(false);
						}
						// This runs after a JSON error as well, so the drawer is always unlocked
						// and the spinner stopped once a reply comes in.
						MainActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
						MainActivity.mDrawerToggle.setDrawerIndicatorEnabled(true);
						swipeLayout.setRefreshing(false);
						// Removal of invalid rows runs after the stale marking and the inserts, so
						// it sees this reply's rows already stored.
						db.delete_invalid_data("needs");
						db.close();
						queue.stop();
						if (isAdded()) {
							refresh();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// On a network error the stored rows are left as they were and no redraw
						// happens; only the drawer and spinner are reset.
						MainActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
						MainActivity.mDrawerToggle.setDrawerIndicatorEnabled(true);
						swipeLayout.setRefreshing(false);
						db.close();
						queue.stop();
					}
				});

// Add the request to the RequestQueue.
		queue.add(jsObjRequest);
	}

	@Override
	public void onRefresh() {
		MainActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		MainActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);
			need_update_v();
			city_update_v();
	}

	/**
	 * Shortens Share_link through the shortener endpoint and opens a tweet composer with the short
	 * link, the cut text and a hashtag.
	 */
	private class URLShort extends AsyncTask<String, String, JSONObject> {
		/**
		 * Its own dialog, separate from the fragment's field of the same name.
		 */
		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("يرجى الإنتظار ..");
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected JSONObject doInBackground(String... args) {
			URLShortener jParser = new URLShortener();
			JSONObject json = jParser.getJSONFromUrl(address, Share_link);
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			pDialog.dismiss();
			try {
				// A null result means the shortener call gave nothing back; the dialog closes and
				// no composer opens.
				if (json != null) {
					// Log the short URL
					ShortUrl = json.getString("id");
					Log.e("ShortUrl", ShortUrl );
					pDialog.dismiss();
					// Only the text is URL-encoded; the short URL from the reply's "id" field is
					// added unchanged.
					tweetUrl = "https://twitter.com/intent/tweet?text="+ Uri.encode(text_to_share) +"&url="+ ShortUrl + "&hashtags=شارع_الحوادث";
					Log.e("tweetUrl",tweetUrl);
					Uri uri = Uri.parse(tweetUrl);

					// Open the tweet composer
					startActivity(new Intent(Intent.ACTION_VIEW, uri));


				} else {
					pDialog.dismiss();

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
