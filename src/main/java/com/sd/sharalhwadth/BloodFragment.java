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
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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

public class BloodFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

	private ScrollView sv;
	private LinearLayout ll;
	private ProgressDialog pDialog;
	private String City_name;
	private String longUrl;
	private String text_to_share;
	private String Share_link;
	private String tweetUrl;
	private String ShortUrl;
	String Shre_need;
	private ConnectionDetector cd;
	
	private Integer cid,Timer;
	
	public String Share = "شير في  الخير";
	private SwipeRefreshLayout swipeLayout;
	private DatabaseHandler db = null;

	private CharSequence[] values = { "للإستفسار", " مشاركة","فيسبوك","تويتر" };

	private CharSequence[] values_admin = { "للإستفسار", " مشاركة","فيسبوك","تويتر", 
			"Done" };
	private int Count = 0;
	private Boolean isInternetPresent = false;
	private Handler handler = new Handler();
	private JSONArray List = null;
    private JSONObject obj = null;
	private ArrayAdapter<String> dataAdapter = null;
	private ArrayList<String> list = new ArrayList<String>();
	
	/**
	 * The city id chosen by the caller decides which stored rows get_data lists and which city
	 * names it looks up.
	 */
	public BloodFragment(Integer city_id) {
		cid = city_id;
		Bundle args = new Bundle();
		args.putInt("cid", city_id);
		setArguments(args);
	}

	/** Used when the system recreates the fragment; cid then comes back from the arguments. */
	public BloodFragment() {
	}

	private static String KEY_SUCCESS = "success";
	private static String KEY_ERROR = "error";
	private static String KEY_ERROR_MSG = "error_msg";
	private static String KEY_UID = "uid";
	private static String KEY_TYPE = "type";
	private static String KEY_EMAIL = "email";
	private static String KEY_CREATED_AT = "created_at";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_bloods,
				container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		cid = getArguments().getInt("cid");

        DatabaseHandler db = new DatabaseHandler(getActivity());
		Timer = db.GetTimer();
		cd = new ConnectionDetector(getActivity());
		isInternetPresent = cd.isConnectingToInternet();

		if (isInternetPresent) {

			sv = (ScrollView) getView().findViewById(R.id.scrollview);
			ll = new LinearLayout(getActivity());
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
			ll.setGravity(Gravity.CENTER);
			sv.addView(ll);

            db.getRowCount();
            int IsFirstTime = db.getRowCount_FirstNEEDS();
            if (IsFirstTime == 0) {
                db.First_needs_done();
                blood_update_v();
                city_update_v();
            }else {
                refresh();
            }

        db.close();

		} else {
			db.close();
			Toast.makeText(getActivity(),
					"لا يوجد  إتصال بالانترنت!!",
					Toast.LENGTH_LONG).show();
		}

		swipeLayout = (SwipeRefreshLayout) getView().findViewById(
				R.id.ptr_layout);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

	}

	/**
	 * Rows are rebuilt from scratch on each call. The admin menu, which adds the "Done" item at
	 * index 4, is offered only when the local user table holds at least one row.
	 */
	void refresh() {

		ll.removeAllViews();
		DatabaseHandler db = new DatabaseHandler(getActivity());
		int count = db.getRowCount();
		db.close();
		if (count > 0) {
			get_data(values_admin);
		} else {
			get_data(values);
		}

	}

	/**
	 * Lists the stored entries for cid as long-clickable rows. Slot 0 of each array stays unused
	 * because i is incremented before use, so the first row is 1 and the arrays get one slot more
	 * than the entries.
	 */
	void get_data(final CharSequence[] arr) {

		TextView[] name;
		final String[] phones;
		final String[] ids;

		int i = 0;

        DatabaseHandler db = new DatabaseHandler(getActivity());
        HashMap<String, String>  Bloods = null;
		try {
            // A database failure is only logged. Bloods then stays null and no rows are drawn.
            Bloods = db.getBloods(cid);
            City_name = db.getCity_name(cid);

		} catch (Exception e) {
			Log.e("get_data", e.toString());
		}

		if (Bloods != null && !Bloods.isEmpty()) {
			name = new TextView[Bloods.size() + 1];
			phones = new String[Bloods.size() + 1];
			ids = new String[Bloods.size() + 1];
			if (Bloods!=null) {

                Set<String> keys_bloods = Bloods.keySet();
                Iterator<String> myVeryOwnIterator = keys_bloods.iterator();
                while (myVeryOwnIterator.hasNext()) {
                    String id_blood = myVeryOwnIterator.next();

                    // stored value: text_status_phone_city; only the last three "_" split, as
                    // the text may have its own.
                    String[] split_res = Bloods.get(id_blood).split("_(?=([^_]*_){0,2}[^_]*$)");

                    String id = id_blood;
                    String text = split_res[0];
                    String status = split_res[1];
                    String phoneno = split_res[2];
                    String city = split_res[3];

                    i++;
                    name[i] = new TextView(getActivity());
                    // The row text starts with "i _ ", and the click handler parses that prefix
                    // back into the index. Changing this format breaks phone and id lookup. For
                    // example, row "3 _  مدينة X : help" gives parts[0] = "3 " and so index 3.
                    name[i].setText(i + " _ " + " مدينة " + db.getCity_name(Integer.parseInt(city)) + " : " + text + "\n" +
                                                                "__________");
                    name[i].setTextSize(18);
					name[i].setGravity(Gravity.CENTER);
					phones[i] = phoneno;
					// Spaces are stripped because the id goes straight into the share link path.
					ids[i] = id.replace(" ","");
					name[i].setOnLongClickListener(new OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {

							final TextView mytext = (TextView) v;
							AlertDialog.Builder builder = new AlertDialog.Builder(
									getActivity());
							builder.setTitle("");

							builder.setItems(arr,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// the leading number of the row text is the index into phones and ids
											final String[] parts= mytext.getText().toString().split("_", 2);

                                            int part1 = Integer.parseInt(parts[0].replace(" ",""));
											// parts[1] is the rest of the row after the first
											// "_", so the text keeps its own underscores.
											String part2 = parts[1];
                                        switch (which) {
                                            case 0:

                                                try {
                                                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                                                    // ACTION_CALL places the call directly instead of
                                                    // opening the dialer, so the app needs the
                                                    // CALL_PHONE permission.
                                                    callIntent.setData(Uri.parse("tel:" + phones[part1]));
                                                    startActivity(callIntent);
                                                } catch (ActivityNotFoundException activityException) {
                                                    Log.e("Calling a Phone Number", "Call failed",
                                                            activityException);
                                                }

                                                break;

                                            case 1:

                                                Intent shareIntent = new Intent(
                                                        android.content.Intent.ACTION_SEND);

                                                shareIntent.setType("text/plain");
                                                // Add data to the intent, the receiving app will decide
                                                // what to do with it.
                                                String shareBody = "مبادرة شارع الحوادث  \n";

                                                // The separator line appended to every row is
                                                // removed so it does not appear in the shared text.
                                                shareBody+=part2.replace("__________","")+ " للإستفسار : "
                                                        + phones[part1];
                                                shareIntent.putExtra(
                                                        android.content.Intent.EXTRA_SUBJECT,
                                                        "مبادرة شارع الحوادث");
                                                shareIntent.putExtra(
                                                        android.content.Intent.EXTRA_TEXT, shareBody);
                                                shareIntent.putExtra(Intent.EXTRA_TITLE,
                                                        shareBody);
                                                startActivity(Intent.createChooser(shareIntent,
                                                        "Share via"));
                                                break;

											case 2:

												String shareBody2 = "مبادرة شارع الحوادث  \n";
												shareBody2+=part2.replace("__________","")+ " للإستفسار : "
														+ phones[part1];

												Share_link  = "http://share-portal.example/ci/index.php/share/s/"+ids[part1];
												
												// Facebook sharing is handed to SettingActivity,
												// which receives the link and the body as extras.
												Intent Facebookshare = new Intent(
														getActivity(),
														SettingActivity.class);
                                                Facebookshare.putExtra("Share_link",Share_link);
												Facebookshare.putExtra("shareBody",shareBody2);
												Facebookshare.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												startActivity(Facebookshare);
												break;

                                            case 3:

                                                String shareBody3 = "مبادرة شارع الحوادث \n";
                                                shareBody3+=part2.replace("__________","")+ " للإستفسار : "
                                                        + phones[part1];

                                                // The tweet text is capped at 80 characters so the
                                                // shortened link and the hashtag still fit. A body
                                                // of 120 characters is cut to its first 80.
                                                text_to_share = shareBody3.substring(0, Math.min(80, shareBody3.length()));

                                                    Share_link  = "http://share-portal.example/ci/index.php/share/s/"+ids[part1];

                                                // URLShort reads the fields text_to_share and
                                                // Share_link when it runs, so they must be set before
                                                // execute.
                                                new URLShort().execute();

                                                break;

											case 4:
												pDialog = new ProgressDialog(
														getActivity());
												pDialog.setMessage("يرجى الإنتظار ..");
												pDialog.setIndeterminate(true);
												pDialog.setCancelable(false);
												pDialog.show();

												 // pDialog is stored in a field so that onPostExecute
												 // of the update task can dismiss it, after which the
												 // list is redrawn with the admin menu.
												 done_Async_bloods(ids[part1]);

												break;
										}
									}
								});
							builder.show();
							// Returning false leaves the long click unconsumed.
							return false;
						}
					});
                    ll.addView(name[i]);
                 }
			}
		}

        db.close();
	}


	/**
	 * Sends the id to updatebloods together with one value from the user details, namely whichever
	 * entry the map's iteration returns last. When the server closes it, its row leaves the local
	 * table, and the list reloads either way.
	 */
	public void done_Async_bloods(String ids) {
		final String myid = ids;
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				UserFunctions userFunction = new UserFunctions();
                DatabaseHandler db = new DatabaseHandler(getActivity());
				HashMap<String, String> user = db.getUserDetails();
				String valu = null;
				Set<String> mykey = user.keySet();
				for (Iterator<String> j = mykey.iterator(); j.hasNext();) {
					/* get key */
					String ky = j.next();
					valu = user.get(ky);
				}
				
				JSONObject json = userFunction.updatebloods(myid,valu);
				String res = null;
				try {
					// getString throws JSONException when "success" is missing; that case is
					// caught and only printed. A null json would instead throw
					// NullPointerException.
					res = json.getString(KEY_SUCCESS);
					if(res.equalsIgnoreCase("1")){
						db.delete_from_table("bloods", Integer.parseInt(myid));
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
				get_data(values_admin);
			}

		}.execute();
	}


    /**
     * Fetches the hospital list and stores each id and name through addCity, with a handler of its
     * own. This request never touches the refresh spinner or the drawer lock, and errors are
     * ignored.
     */
    private void city_update_v() {
    	
        
    	String url = "http://share-portal.example/ci/index.php/share/Get_hospitals/";
        final DatabaseHandler db = new DatabaseHandler(getActivity());
        final RequestQueue queue = Volley.newRequestQueue(getActivity());
       
            JsonObjectRequest jsObjRequest = new JsonObjectRequest
            (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {

                    try {
                        JSONArray json_result = response.getJSONArray("hospitals");
                        // Get the Number of Items in the Response
                        int numberOfItemsInResp = json_result.length();
                        // Loop Through the JSON Items
                        for(int i=0; i < numberOfItemsInResp; i++){
                            // Get the JSON object representing a single result
                            JSONObject c = json_result.getJSONObject(i);
                            // Get the Json values and store them in the database
                            int  id = c.getInt("id");
                        	String hospital_name = c.getString("hospital_name");

                            db.addCity(id, hospital_name);
                        }
                        db.close();
                        // the rows show the hospitals' names
                        if (isAdded()) {
                            refresh();
                        }

                    } catch (JSONException e) {
                        Log.e("Error", e.getMessage());
                        e.printStackTrace();
                    }
                    queue.stop();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    queue.stop();
                }
            });
  
        queue.add(jsObjRequest);
    }

    /**
     * Downloads the blood entries into the local database. Every path ends by unlocking the drawer
     * and stopping the refresh spinner, undoing what onRefresh set. Requests closed on the server
     * are removed, and the list is redrawn.
     */
    private void blood_update_v() {

        	String url = "http://share-portal.example/ci/index.php/share/Get_erblood_updated/";
            db = new DatabaseHandler(getActivity());
            final RequestQueue queue = Volley.newRequestQueue(getActivity());
           
                JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                        	
                            JSONArray json_result = response.getJSONArray("data");
                            // Get the Number of Items in the Response
                            int numberOfItemsInResp = json_result.length();
                            // Every stored row is marked stale once; addBloods marks the rows in
                            // this reply fresh again.
                            db.update_table("bloods","2",0);
                            // Loop Through the JSON Items
                            for(int i=0; i < numberOfItemsInResp; i++){
                                // Get the JSON object representing a single result
                                JSONObject c = json_result.getJSONObject(i);
                                // Get the Json values and store them in the database
                                int id = c.getInt("id");
                                String msg = c.getString("msg");
                                String phone_no = c.getString("phone_no");
                                int Hospital = c.getInt("Hospital");
                                    db.addBloods(id, msg, phone_no, Hospital);
                            }

                        } catch (JSONException e) {
                            Log.e("Error", e.getMessage());
                            MainActivity.mDrawerLayout
                                    .setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                            MainActivity.mDrawerToggle
                                    .setDrawerIndicatorEnabled(true);
                            // These same three steps run again just below; the duplicate has no
                            // further effect.
                            swipeLayout.setRefreshing(false);
                        }
                        MainActivity.mDrawerLayout
                                .setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                        MainActivity.mDrawerToggle.setDrawerIndicatorEnabled(true);
                        swipeLayout.setRefreshing(false);
                        db.delete_invalid_data("bloods");
                        db.close();
                        queue.stop();
                        if (isAdded()) {
                            refresh();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MainActivity.mDrawerLayout
                                .setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                        MainActivity.mDrawerToggle
                                .setDrawerIndicatorEnabled(true);
                        swipeLayout.setRefreshing(false);
                        db.close();
                        queue.stop();
                    }
                });
      
            queue.add(jsObjRequest);
        }


	/**
	 * The drawer stays locked while the refresh runs; blood_update_v unlocks it again on success,
	 * on a parse error and on a network error.
	 */
	@Override
	public void onRefresh() {

		MainActivity.mDrawerLayout
				.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		MainActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);
			blood_update_v();
			city_update_v();

	}

	/**
	 * Asks the shortener service for a short form of Share_link, then opens a tweet intent that
	 * contains text_to_share, the short link and a hashtag.
	 */
	private class URLShort extends AsyncTask<String, String, JSONObject> {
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

		@Override
		protected JSONObject doInBackground(String... args) {
			URLShortener jParser = new URLShortener();
			JSONObject json = jParser.getJSONFromUrl(address, Share_link);
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject json) {

			pDialog.dismiss();
			try {
				if (json != null) {
					// "id" in the shortener response holds the short link; if it is missing,
					// JSONException skips the tweet.
					ShortUrl = json.getString("id");
					Log.e("ShortUrl", ShortUrl);
					pDialog.dismiss();
					// The tweet text is URL-encoded, so characters such as "&" or "#" in it stay
					// part of the text.
					tweetUrl = "https://twitter.com/intent/tweet?text="
							+ Uri.encode(text_to_share) + "&url=" + ShortUrl
							+ "&hashtags=شارع_الحوادث";
					Log.e("tweetUrl", tweetUrl);
					Uri uri = Uri.parse(tweetUrl);
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				} else {
					pDialog.dismiss();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	static String address = "https://www.googleapis.com/urlshortener/v1/url";

}
