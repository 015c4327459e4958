/*
 * Lets a user send a blood request. onCreate reads User_id from the intent, looks up Hospital_ID
 * for it in the local DatabaseHandler, and wires the send button. A tap shows a progress dialog
 * that cannot be cancelled and starts update_Async. Its background step posts the text and phone
 * fields with both ids through UserFunctions.add_bloods and keeps the reply in obj. onPostExecute
 * then either shows the server's error_msg and keeps the form, or returns to MainActivity. paste
 * takes a View, the signature a layout click handler needs, and copies clipboard text into the
 * request field.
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
import android.util.Log;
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

public class Add_Bloods_Activity  extends Activity  {

	/**
	 * Reply key whose value "1" counts as success in onPostExecute.
	 */
	private static String KEY_SUCCESS = "success";
	private static String KEY_ERROR = "error";
	/**
	 * Reply key read for the text of the failure toast.
	 */
	private static String KEY_ERROR_MSG = "error_msg";
	private static String KEY_UID = "uid";
	private static String KEY_TYPE = "type";
	private static String KEY_EMAIL = "email";
	private static String KEY_CREATED_AT = "created_at";
	private ProgressDialog pDialog;
	Spinner Sp;
	EditText needs_text;
	EditText phoneno;
	Button btnsend;
	/**
	 * Created only when the intent carries extras.
	 */
	DatabaseHandler db = null;
	JSONArray List = null;
	/**
	 * Written on the worker thread and read in onPostExecute; AsyncTask runs the two in that
	 * order, so the UI thread sees the stored reply.
	 */
	JSONObject obj = null;
	ArrayAdapter<String> dataAdapter = null;
	ArrayList<String> list = new ArrayList<String>();
	/**
	 * Only Hospital_ID has the explicit null, but User_id also starts as null.
	 */
	String User_id,Hospital_ID = null;

	
	 private ClipboardManager myClipboard;
	 private ClipData myClip;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_add__bloods);
	     // A single dialog reused for every send: the click handler shows it and onPostExecute
	     // dismisses it.
	     pDialog = new ProgressDialog(this,
	        ProgressDialog.THEME_HOLO_LIGHT );	 
	     Bundle extras = getIntent().getExtras();
	     // Without extras both ids stay null and are passed to add_bloods that way.
	     if (extras != null) {
	    	  User_id = extras.getString("User_id"); // User_id
	    	  Log.e("User_id",User_id);
	    	    
	    	  db = new DatabaseHandler(getApplicationContext());
	    	  
	    	  // The hospital id comes from the local user record found by User_id, not from the
	    	  // intent.
	    	  Hospital_ID = db.GetUserType(User_id); // Hospital_ID 
		      Log.e("Hospital_ID",Hospital_ID);
		     
	    	 
	     }
	     
	     
	     
	     // get clip
	     
	     myClipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
	     
	     
	     
	     
	     
	     phoneno = (EditText) findViewById(R.id.editText_phonebld);
	     needs_text = (EditText) findViewById(R.id.editTextbld1);
	     btnsend= (Button) findViewById(R.id.button_Send_needsbld);
	     
	     // The Scroller and ScrollingMovementMethod let the field scroll within its 10-line cap
	     // instead of growing past it.
	     needs_text.setScroller(new Scroller(getApplicationContext()));
	     needs_text.setMaxLines(10);    
	     needs_text.setVerticalScrollBarEnabled(true);    
	     needs_text.setMovementMethod(new ScrollingMovementMethod());   
	     
		btnsend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				    pDialog.setMessage("يرجى الإنتظار ..");
					pDialog.setIndeterminate(true);
					pDialog.setCancelable(false);
					pDialog.show();	

					// The request runs on a worker thread; until onPostExecute dismisses the
					// dialog, it blocks further taps.
					update_Async();	
				    
			}
		});
		
	}

	
	/**
	 * Suppresses lint's API-level check for the clipboard calls.
	 */
	@SuppressLint("NewApi")
	public void paste(View view) {
		
		 ClipData clip = myClipboard.getPrimaryClip();
		 // getPrimaryClip returns null when the clipboard is empty, and then there is nothing to
		 // paste. The pasted text goes into the request's text field.
		 if (clip == null) {
			 return;
		 }
		 // Only the first item of the clip is used; any others are ignored.
		 ClipData.Item item = clip.getItemAt(0);
		 String text = item.getText().toString();
		 needs_text.setText(text);
		   Toast.makeText(getApplicationContext(), "Text Pasted" , Toast.LENGTH_SHORT).show();

	}
	
	


	/**
	 * Each call starts a new task, so each tap sends one request.
	 */
	public void update_Async() {	

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				 UserFunctions userFunction = new UserFunctions();
	             
				  
				  Log.e("hospital id", "Hospital_ID = " + Hospital_ID);
	              // The field text is read here, on the worker thread. The argument order is text,
	              // phone, hospital id, user id.
	              JSONObject json = userFunction.add_bloods(needs_text.getText().toString(),phoneno.getText().toString(),Hospital_ID,User_id);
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
				
				// Dismissed before the branch, so the spinner closes on both paths.
				pDialog.dismiss();
				// A failed request keeps the form and its text, and shows why.
				if (!"1".equals(obj.optString(KEY_SUCCESS))) {
					// optString returns the fallback when error_msg is absent. For example, a
					// reply {"success":"0"} shows the no-network message. A numeric success of 1
					// also reads as "1".
					Toast.makeText(getApplicationContext(), obj.optString(KEY_ERROR_MSG, "لا يوجد إتصال بالشبكة !!"),
							Toast.LENGTH_LONG).show();
					return;
				}
				
				Intent dashboard = new Intent(getApplicationContext(),
						MainActivity.class);
				// MainActivity receives the extra login set to "true".
				dashboard.putExtra("login", "true");
				// CLEAR_TOP finishes the activities above an existing MainActivity, and finish()
				// closes this form, so the back key does not return to it.
				dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(dashboard);
				finish();
			}
		}.execute();	

	
	}
	

}
