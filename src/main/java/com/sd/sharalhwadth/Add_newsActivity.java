/*
 * Lets a user post a news item. onCreate takes User_id from the intent and wires the save button.
 * A tap shows a blocking progress dialog and runs update_Async_news, which sends the news text and
 * User_id through UserFunctions.add_news on a worker thread and keeps the reply in obj.
 * onPostExecute then shows the server's error text and keeps the form, or returns to MainActivity.
 * paste copies clipboard text into the news field.
 */
package com.sd.sharalhwadth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Scroller;
import android.widget.Spinner;
import android.widget.Toast;

import db.DatabaseHandler;
import db.UserFunctions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Add_newsActivity  extends Activity  {

	/**
	 * The value "1" under this key is the only reply treated as success.
	 */
	private static String KEY_SUCCESS = "success";
	private static String KEY_ERROR = "error";
	/**
	 * Key for the server's failure message, shown in a toast.
	 */
	private static String KEY_ERROR_MSG = "error_msg";
	private static String KEY_UID = "uid";
	private static String KEY_TYPE = "type";
	private static String KEY_EMAIL = "email";
	private static String KEY_CREATED_AT = "created_at";
	private ProgressDialog pDialog;
	Spinner Sp;
	EditText news_text;
	Button btnsend;
	DatabaseHandler db = null;
	JSONArray List = null;
	/**
	 * Holds the reply between the worker step and onPostExecute; AsyncTask orders the write before
	 * the read.
	 */
	JSONObject obj = null;
	ArrayAdapter<String> dataAdapter = null;
	ArrayList<String> list = new ArrayList<String>();
	String User_id;
	String Hospital_ID;
	
	 private ClipboardManager myClipboard;
	 private ClipData myClip;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_add_news);
	     // Reused for every save: shown on the tap and dismissed when the task ends.
	     pDialog = new ProgressDialog(this,
	        ProgressDialog.THEME_HOLO_LIGHT );	 
	     Bundle extras = getIntent().getExtras();
	     // Without extras, User_id stays null and is sent to add_news as null.
	     if (extras != null) {
	    	  User_id = extras.getString("User_id"); // User_id
	    	 
	    	  
	     }
	     
	     
	     
	     // get clip
	     
	     myClipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
	     
	     
	     
	     
	     
	     
	     news_text = (EditText) findViewById(R.id.editText_news);
	     btnsend= (Button) findViewById(R.id.button_savenews);
	     
	     // Keeps the news field at 10 visible lines with scrolling for longer text.
	     news_text.setScroller(new Scroller(getApplicationContext()));
	     news_text.setMaxLines(10);    
	     news_text.setVerticalScrollBarEnabled(true);    
	     news_text.setMovementMethod(new ScrollingMovementMethod());   
	     
		btnsend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				    pDialog.setMessage("يرجى الإنتظار ..");
					pDialog.setIndeterminate(true);
					pDialog.setCancelable(false);
					pDialog.show();	

					// The post runs on a worker thread while the dialog above blocks further taps.
					update_Async_news();	
				    
			}
		});
		

	}

	
	/**
	 * Suppresses lint's API-level check for the clipboard calls.
	 */
	@SuppressLint("NewApi")
	public void paste(View view) {
		
		 ClipData clip = myClipboard.getPrimaryClip();
		 // An empty clipboard has nothing to paste. The text it reads goes into the news field.
		 if (clip == null) {
			 return;
		 }
		 // Reads only the first item of the clip.
		 ClipData.Item item = clip.getItemAt(0);
		 String text = item.getText().toString();
		 news_text.setText(text);
		   Toast.makeText(getApplicationContext(), "Text Pasted" , Toast.LENGTH_SHORT).show();

	}
	
	


	
	/**
	 * Starts a new task on each call, one post per tap.
	 */
	public void update_Async_news() {	

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				 UserFunctions userFunction = new UserFunctions();
	             
	              // Reads the field text on the worker thread and sends it with User_id; the
	              // hospital id plays no part in a news post.
	              JSONObject json = userFunction.add_news(news_text.getText().toString(),User_id);
	              obj = json;
	              
	              try {
					// onPostExecute reads the reply from obj: only success 1 leads back to
					// MainActivity.
					if (json.getString(KEY_SUCCESS) != null) {
					   
					    String res = json.getString(KEY_SUCCESS);
					     Integer.parseInt(res);
					
	                                }
	                        } 
	              
	              catch (NumberFormatException e1) {
	            	  
					e1.printStackTrace();
				} catch (JSONException e1) {
					
					e1.printStackTrace();
				}
		      
			
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				
				// Dismissed ahead of the success test, so both outcomes close the spinner.
				pDialog.dismiss();
				// A failed post keeps the form and its text, and shows why.
				if (!"1".equals(obj.optString(KEY_SUCCESS))) {
					// If the reply has no error_msg the fallback is shown; for example,
					// {"success":"0"} gives the no-network message.
					Toast.makeText(getApplicationContext(), obj.optString(KEY_ERROR_MSG, "لا يوجد إتصال بالشبكة !!"),
							Toast.LENGTH_LONG).show();
					return;
				}
				
				Intent dashboard = new Intent(getApplicationContext(),
						MainActivity.class);
				// MainActivity receives the extra login with the value "true".
				dashboard.putExtra("login", "true");
				// CLEAR_TOP finishes whatever sits above an existing MainActivity, and finish()
				// removes this form, so the back key skips it.
				dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(dashboard);
				finish();
			}
		}.execute();	

	
	}
	

}
