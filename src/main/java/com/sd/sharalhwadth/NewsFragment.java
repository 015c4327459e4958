/*
 * Shows the locally stored news as numbered TextViews in a vertical LinearLayout inside a
 * ScrollView, and keeps them current from the server. On first use it fetches through Volley.
 * Otherwise it draws from the database at once. Either way it posts a Runnable that re-fetches on
 * a background AsyncTask every Timer ms, and a swipe runs the Volley fetch again. A long press
 * opens a menu that shares the item through the system chooser, hands its link to SettingActivity,
 * or shortens the link and opens a tweet intent. When the database reports rows, a fourth entry
 * sends an update for the item and removes it. The dialog handler fills Share_link and
 * text_to_share before URLShort reads them, and pDialog is shown by that handler and dismissed by
 * done_Async_news.
 */
package com.sd.sharalhwadth;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.widget.FrameLayout;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
	

	// JSON Response node names
			private static String KEY_SUCCESS = "success";
			private static String KEY_ERROR = "error";
			private static String KEY_ERROR_MSG = "error_msg";
			private static String KEY_UID = "uid";
			private static String KEY_TYPE = "type";
			private static String KEY_EMAIL = "email";
			private static String KEY_CREATED_AT = "created_at";

	private String tweetUrl;
	/**
	 * Set by the menu handler from the item's id and read by URLShort.doInBackground, so it must
	 * be assigned before that task starts.
	 */
	private String Share_link;
	private String ShortUrl;
	/**
	 * Passed together with Share_link to URLShortener.getJSONFromUrl.
	 */
	static String address = "https://www.googleapis.com/urlshortener/v1/url"; 
	private String longUrl	;
	private String text_to_share;
	/**
	 * Shown by menu entry 3 and dismissed in done_Async_news.onPostExecute; URLShort uses its own
	 * dialog instead.
	 */
	private ProgressDialog pDialog;
	/**
	 * Built in onActivityCreated and emptied and refilled by refresh and done_Async_news.
	 */
	private LinearLayout ll;
	private ScrollView sv;
	/**
	 * Milliseconds read from the database, used both as the first delay and as the repeat delay of
	 * updater.
	 */
	private Integer Timer;

	private DatabaseHandler db = null;
	private ConnectionDetector cd;

	// flag for Internet connection status
	private Boolean isInternetPresent = false;		
	
	 private Handler handler = new Handler();
	private SwipeRefreshLayout swipeLayout;

	    /**
	     * The position of the chosen item arrives as which in the dialog handler, so entries 0 to
	     * 2 map to share, Facebook and Twitter.
	     */
	    private CharSequence[] values = {" مشاركة","فيسبوك","تويتر"};
	     /**
	      * The extra fourth entry is handled as case 3, which closes the item.
	      */
	     private CharSequence[] values_admin = {" مشاركة","فيسبوك","تويتر","Done"};
	
	   /**
	    * Parse state of news_update, kept in fields between calls.
	    */
	   private JSONArray List = null;
	   private JSONObject obj = null;
	    private ArrayAdapter<String> dataAdapter = null;
	    private ArrayList<String> list = new ArrayList<String>();
	
	
	public NewsFragment(){}
	     @Override
	      public View onCreateView(LayoutInflater inflater, ViewGroup container,
	              Bundle savedInstanceState) {
	          View rootView = inflater.inflate(R.layout.fragment_news, container, false);
	          return rootView;
	    
	      }
	     
	      @Override
	      public void onActivityCreated(Bundle savedInstanceState){
	          super.onActivityCreated(savedInstanceState);
			// A local handler that shadows the field; it is closed on both branches below.
			DatabaseHandler db = new DatabaseHandler(getActivity());
		
			// Interval in ms at which update_Async_ refreshes the news while this screen is shown.
			this.Timer = db.GetTimer();

			
			cd = new ConnectionDetector(getActivity());

				// Check if Internet present
				isInternetPresent = cd.isConnectingToInternet();

			// check for Internet status
			if (isInternetPresent) {
				
				//initlize scroll view
				sv=(ScrollView) getView().findViewById(R.id.scrollview_news);
				  // Built in code and added to the ScrollView, which holds this one child for all
				  // rows.
				  ll = new LinearLayout(getActivity());
				  ll.setOrientation(LinearLayout.VERTICAL); 
				  ll.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			      ll.setGravity(Gravity.CENTER); 
			      sv.addView(ll); 
			      
			      
			      @SuppressWarnings("unused")
					int CountRow=db.getRowCount();
					// A result of 0 counts as first use: the flag is set and the list comes from
					// the Volley reply, which calls refresh. Otherwise stored rows are drawn
					// immediately.
					int IsFirstTime=db.getRowCount_FirstNEWS();
					
					if (IsFirstTime==0) {
						db.First_news_done();
						news_update_v();
					}
					else{
				
						refresh();
					}
					// For example, with Timer 900000 the first background fetch starts 15 minutes
					// after the screen is shown, and updater then reposts itself.
					handler.postDelayed(updater, Timer);
			

				db.close();
			}
			else{
				db.close();
				Toast.makeText(getActivity(), "لا يوجد إتصال بالشبكة !!",Toast.LENGTH_LONG).show();
			}
			
			// Set up whether or not a connection was found.
			swipeLayout = (SwipeRefreshLayout) getView().
					findViewById(R.id.ptr_layout); swipeLayout.setOnRefreshListener(this);
					swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
							android.R.color.holo_green_light,android.R.color.holo_orange_light,
							android.R.color.holo_red_light );
	    }

	      /** Runs update_Async_ every Timer ms until the view goes. */
	      private final Runnable updater = new Runnable() {
	    	  @Override
	    	  public void run() {
	    		  update_Async_();
	    		  // update_Async_ only starts a task, so the interval is counted from the start of
	    		  // one run, not from its end.
	    		  handler.postDelayed(this, Timer);
	    	  }
	      };

	      @Override
	      public void onDestroyView() {
	    	  // Breaks the repost chain; a task already running still finishes.
	    	  handler.removeCallbacks(updater);
	    	  super.onDestroyView();
	      }

	      void refresh(){
	      	ll.removeAllViews();
	  		DatabaseHandler db =new DatabaseHandler(getActivity());
	  		int count = 0;
	  		try {
	  			 // If reading fails, count stays 0 and the three-entry menu is used.
	  			 count=db.getRowCount();
	  			 db.close();
	  		} catch (Exception e) {
	  			Log.e("database error news",e.toString());
	  			db.close();
	  		}
	 
	  		if (count>0) {
	  			get_data(values_admin);
	  		}
	  		else{
	  		get_data(values);}
	    }
	      
	/**
	 * Adds one TextView per entry of db.getNews(), whose keys are ids and whose values are
	 * "text-status". Rows are numbered from 1 in map iteration order, and ids[i] turns a shown
	 * number back into its key. For example, the second view shows "2-…" and ids[2] holds its id.
	 */
	void get_data(final CharSequence[] arr) {
		Log.e("news get data","started");
		
		
		// Index 0 is skipped, so the arrays get one slot more than the stored rows.
		TextView[] name;
		String ids[];
		int i = 0;
		UserFunctions userFunction = new UserFunctions();
		final DatabaseHandler db = new DatabaseHandler(getActivity());
		
		

		// If getNews throws, News stays null, no views are added and the database is still closed.
		HashMap<String, String> News = null;
		try {
			 News = db.getNews();
		   } catch (Exception e) {
			   Log.e("get_data_news_wahakza", e.toString());

		   }
		
		if (News != null && !News.isEmpty()) {
			name = new TextView[News.size() + 1];
			ids = new String[News.size() + 1];
			
			Log.e("news view ", News.toString());
			
		for (Iterator<String> myVeryOwnIterator = News.keySet().iterator(); myVeryOwnIterator
				.hasNext();) {
			String key = myVeryOwnIterator.next();
		
			
			// Each value is "text-status"; only the last '-' splits, as the text may have its own.
			String[] parts = News.get(key).split("-(?=[^-]*$)");
		
			 final String id = key;
			 // For example, "road-closed-1" gives text "road-closed" and status "1".
			 final  String text = parts[0]; 
			 final  String status = parts[1];

			 i++;
			 name[i] = new TextView(getActivity());
			 // The leading number is parsed back in the click handler to find the id in ids.
			 name[i].setText(i+"-"+text+"\n"+"__________");
			 name[i].setTextSize(18);
			 name[i].setGravity(Gravity.CENTER);
			
			   ids[i]=id;
			 
			
			 // Returning false reports the long click as not consumed.
			 name[i].setOnLongClickListener(new View.OnLongClickListener() {
			     
						@Override
						public boolean onLongClick(View view) {

							final TextView mytext = (TextView) view;
							AlertDialog.Builder builder = new AlertDialog.Builder(
									getActivity());
							builder.setTitle("شير في الخير ");

							builder.setItems(arr,
									new android.content.DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {
								
											   // Only the '-' after the row number splits, so
											   // parts[1] keeps the whole news text.
											   String[] parts = mytext.getText().toString().split("-", 2);
											   // For example, "3-road closed\n__________" gives ID
											   // 3 and keeps the newline and underscores in text;
											   // ID indexes ids.
											   int ID = Integer.parseInt(parts[0]);
											  String text = parts[1];
											
												
												
												switch (which) {
												case 0:
													Intent sharingIntent = new Intent(
															Intent.ACTION_SEND);
													sharingIntent.setType("text/plain");
										
													// Only the separator is removed; the newline before
													// it stays in the body.
													String shareBody = text.replace("__________", "");
													// Add data to the intent,
													// the receiving app will
													// decide what to do with
													// it.
													sharingIntent
															.putExtra(
																	android.content.Intent.EXTRA_SUBJECT,
																	"مبادرة شارع الحوادث");
													sharingIntent
															.putExtra(
																	android.content.Intent.EXTRA_TEXT,
																	shareBody);
													sharingIntent.putExtra(Intent.EXTRA_TITLE, shareBody);

													startActivity(Intent
															.createChooser(
																	sharingIntent,
																	"شير في الخير "));
													break;
												case 1:
													
								
													String shareBody1 = text.replace("__________", "");
								
													String share = "http://newsapp.example/ci/index.php/share/n/"+ids[ID];
										
													String s = "https://www.facebook.com/sharer/sharer.php?u="+share;
													
										
													// The link and the cleaned text go to
													// SettingActivity, and FLAG_ACTIVITY_CLEAR_TOP
													// reuses an existing instance from the back stack.
													Share_link="http://newsapp.example/ci/index.php/share/n/"+ids[ID];
													Intent Facebookshare = new Intent(getActivity(), SettingActivity.class);
										
													Facebookshare.putExtra("Share_link",Share_link);
													Facebookshare.putExtra("shareBody",shareBody1);
													
													Facebookshare.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
													 startActivity(Facebookshare);
										
												
													

													break;
												case 2:
													text.replace("__________", "");
												 String shareBody2 = text.replace("#", "");
											
												 Share_link="http://newsapp.example/ci/index.php/share/n/"+ids[ID];
													// At most the first 80 characters are kept: a
													// 200-character body yields 80, and a 50-character
													// one is kept whole.
													text_to_share=shareBody2.substring(0, Math.min(80, shareBody2.length()));
												
												   Log.e("Share_link",Share_link);
												   
												   // URLShort sends Share_link to the shortener.
												   new URLShort().execute();
													
													break;
												case 3:
											
													
													// Kept in the field so that done_Async_news can
													// dismiss it when its task ends.
													pDialog = new ProgressDialog(getActivity());
													pDialog.setMessage("يرجى الانتظار ..");
													pDialog.setIndeterminate(true);
													pDialog.setCancelable(false);
													pDialog.show();
													
															  
													// Passes the database key of the pressed row, not
													// its shown number.
													done_Async_news(ids[ID]);
												
													
													break;
												default:
													break;
												}
											}
					
								

									});

							builder.show();

							return false;
						}
					});
			 ll.addView(name[i]);
			
		}
		}
		// Closed once all views are built; the listeners open their own handlers when needed.
		db.close();
	}
	

	/**
	 * Sends the update for one news id off the UI thread, drops the closed row, then rebuilds the
	 * list with the admin menu.
	 */
	public void done_Async_news(final String ids) {

	new AsyncTask<Void, Void, Void>() {

		@Override
		protected Void doInBackground(Void... arg0) {
			DatabaseHandler db =new DatabaseHandler(getActivity());
			UserFunctions userFunction = new UserFunctions();
		
		
			

			// Runs on the worker thread, since the call waits on the network.
			JSONObject json = userFunction.updatenews(ids);
			
			
			try {
				
			// A closed news item leaves the local table; the list is rebuilt whether the server
			// reports success or not.
			if (json.getString("success").equalsIgnoreCase("1")) {
				// The key must be a decimal integer string for parseInt.
				db.delete_from_table("news", Integer.parseInt(ids));
			}
			
			Log.e("update news ", json.getString("success"));

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismisses the dialog opened by menu entry 3.
			pDialog.dismiss();
			ll.removeAllViews();
			// Rebuilds with the four-entry menu directly, without refresh's row count check.
			get_data(values_admin);
		}
	}.execute();
}
	
	/**
	 * Fetches the news from the server with Volley and stores them in the database.
	 * */
	private void  news_update_v() {
		String url = "http://newsapp.example/ci/index.php/share/Get_news/";
		// Assigned to the field so the success listener can use it and close it.
		db = new DatabaseHandler(getActivity()); 
		// A new queue for each call, stopped in both listeners.
		final RequestQueue queue = Volley.newRequestQueue(getActivity());
	
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url,
		        null, new Response.Listener<JSONObject>() {
		            @Override
		            public void onResponse(final JSONObject response) {
		                try{	
		        	        // Get JSON Array node

		        	        	Log.e("response", response.toString());
		        	        	// The reply carries a "data" array of objects with "id" and
		        	        	// "news".
		        	        	JSONArray json_result = response.getJSONArray("data");
		        	        Log.e("json_result", json_result.toString());
		                    int numberOfItemsInResp = json_result.length();
		                    // Marks every stored row stale once; the rows in this reply are marked
		                    // fresh again by addNews.
		                    db.update_table("news","2",0);
		                    for (int i = 0; i < numberOfItemsInResp; i++) {
				    	        JSONObject c = json_result.getJSONObject(i);
				    	        int id  = c.getInt("id");
				    	        String news  = c.getString("news");
				    	        Log.e("id", Integer.toString(id));
				    	        Log.e("news", news);
				    	        	// Stores or refreshes each row of the reply.
				    	        	db.addNews(id,news);
				    	       
				    	        }

		                } catch (JSONException e) {
		                	Log.e("Error",e.getMessage());
		                	 e.printStackTrace();
		                }
		            	
		            	 // Undoes the lock and the hidden indicator set by onRefresh.
		            	 MainActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			            	MainActivity.mDrawerToggle.setDrawerIndicatorEnabled(true);
							swipeLayout.setRefreshing(false);
							// Called only after every row of the reply has been stored.
							db.delete_invalid_data("news");
							db.close();
							queue.stop();
							// The reply can arrive after the fragment is detached, and refresh
							// needs getActivity.
							if (isAdded()) {
								refresh();
							}
		                }
		        }, new Response.ErrorListener() {

		            @Override
		            public void onErrorResponse(VolleyError error) {
		            	 // On failure, only the drawer and the spinner are restored; the database
		            	 // is left as it was.
		            	 MainActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			            	MainActivity.mDrawerToggle.setDrawerIndicatorEnabled(true);
							swipeLayout.setRefreshing(false);
							queue.stop();
			            	
		            }
		        });
	            
	// Sending is asynchronous, so the method returns before the reply arrives.
	queue.add(jsObjRequest);
	
	}

	public void update_Async_() {
	

	new AsyncTask<Void, Void, Void>() {

		@Override
		protected Void doInBackground(Void... arg0) {
	
		
	
			// The blocking fetch runs here, off the UI thread.
			news_update();
		
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Back on the UI thread, so the views can be rebuilt from the updated table.
			refresh();
			MainActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        	MainActivity.mDrawerToggle.setDrawerIndicatorEnabled(true);
			swipeLayout.setRefreshing(false);
		}
	}.execute();
}
	 
	/**
	 * Fetches the news synchronously and stores them in the database.
	 * */
	 void  news_update() {
		 db = new DatabaseHandler(getActivity()); 
		UserFunctions userFunction = new UserFunctions();
	    
	    // Synchronous; the caller must not be on the UI thread.
	    JSONObject json = userFunction.Get_news();
			

				
				  try {
					   // "data" is read as a string and parsed into an array.
					   List =new JSONArray(json.getString("data"));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
 
					  try {
						// getString throws if "success" is absent, which the catch below absorbs.
						if (json.getString(KEY_SUCCESS) != null && List!=null){
							
								int len= List.length();
								// Marks the stored rows stale before the reply's rows are added,
								// as in news_update_v.
								db.update_table("news","2",0);

							for (int i = 0; i < len; i++) {
								if (List.get(i) != null) {
									
								obj = (JSONObject) List.get(i);
								
								db = new DatabaseHandler(getActivity()); 
								
								db.addNews(obj.getInt("id"), obj.getString("news"));
								}
							}
							
					}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					
					
				
			// Runs even when parsing failed.
			db.delete_invalid_data("news");	
			db.close();
	
	}

	@Override
	public void onRefresh() {
		// Keeps the drawer closed while the Volley fetch runs; both of its listeners unlock it
		// again.
		MainActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    	MainActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);
		news_update_v();
	}
	 
	/**
	 * Shortens Share_link on a worker thread, then opens a tweet intent with text_to_share, the
	 * short link and a hashtag.
	 */
	private class URLShort extends AsyncTask<String, String, JSONObject> { 
		
		 /**
		  * Shadows the fragment's pDialog, so this task's dialog stays separate from menu entry 3.
		  */
		 private ProgressDialog pDialog;

		
		 @Override
		 protected void onPreExecute() {
		 super.onPreExecute();
		 pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage("يرجى الانتظار ..");
		pDialog.setIndeterminate(true);
		pDialog.setCancelable(false);
		pDialog.show();
		 }
		 
		 @Override
		 protected JSONObject doInBackground(String... args) {
		 URLShortener jParser = new URLShortener();
		 
		
		 // Reads the address and Share_link fields; the execute arguments are not used.
		 JSONObject json = jParser.getJSONFromUrl(address,Share_link);
		
		 return json;
		 }
		 
		 @Override
		 protected void onPostExecute(JSONObject json) {
			 
			 pDialog.dismiss();
			 try {
				 
				  if (json != null) {
					  
					     // The "id" field of the reply is used as the short link.
					     ShortUrl = json.getString("id");
					     Log.e("ShortUrl",ShortUrl);
					     pDialog.dismiss();
				
							 // text_to_share is encoded, so spaces or '&' in the news stay in the text.
							 tweetUrl = "https://twitter.com/intent/tweet?text="+Uri.encode(text_to_share)+"&url="+ShortUrl+"&hashtags=شارع_الحوادث";
						     Log.e("tweetUrl",tweetUrl);
						     

						   	
						    		// ACTION_VIEW hands the tweet link to whatever app handles it.
						    		Uri uri = Uri.parse(tweetUrl);
									//start the Activity
									startActivity(new Intent(Intent.ACTION_VIEW, uri));

					   } else {
					   // With no reply, the dialog is closed and nothing is opened.
					   pDialog.dismiss();
					   }

			 } catch (JSONException e) {
			 e.printStackTrace();
			 }
		 }

		 }
	
	
}
