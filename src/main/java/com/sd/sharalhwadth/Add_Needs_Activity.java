/*
 * Lets a user post a needs request. The user id comes from the intent and the hospital id from the
 * local DatabaseHandler record for that user. The send button shows a blocking progress dialog,
 * then update_Async calls UserFunctions.add_needs off the UI thread with the text field, phone
 * field and both ids, and stores the reply in obj. On the UI thread the reply decides whether an
 * error toast keeps the form open or MainActivity is brought back. paste fills the needs field
 * from the clipboard.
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

public class Add_Needs_Activity  extends Activity  {

	/**
	 * onPostExecute treats this key's value "1" as success.
	 */
	private static String KEY_SUCCESS = "success";
	private static String KEY_ERROR = "error";
	/**
	 * Source of the failure toast's text.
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
	DatabaseHandler db = null;
	JSONArray List = null;
	/**
	 * Filled by doInBackground and read by onPostExecute; AsyncTask makes the worker's write
	 * visible to the UI thread.
	 */
	JSONObject obj = null;
	ArrayAdapter<String> dataAdapter = null;
	ArrayList<String> list = new ArrayList<String>();
	String User_id,Hospital_ID = null;

	
	 private ClipboardManager myClipboard;
	 private ClipData myClip;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_add__needs);
	     pDialog = new ProgressDialog(this,
	        ProgressDialog.THEME_HOLO_LIGHT );	 
	     Bundle extras = getIntent().getExtras();
	     // When the intent has no extras, db is never created and both ids remain null.
	     if (extras != null) {
	    	  User_id = extras.getString("User_id"); // User_id
	    	  Log.e("User_id",User_id);
	    	    
	    	  db = new DatabaseHandler(getApplicationContext());
	    	  
	    	  // The hospital id is looked up locally from User_id, not passed in the intent.
	    	  Hospital_ID = db.GetUserType(User_id); // Hospital_ID 
		      Log.e("Hospital_ID",Hospital_ID);
		     
	    	 
	     }
	     
	     
	     
	     // get clip
	     
	     myClipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
	     
	     
	     
	     
	     
	     phoneno = (EditText) findViewById(R.id.editText_phone);
	     needs_text = (EditText) findViewById(R.id.editText1);
	     btnsend= (Button) findViewById(R.id.button_Send_needs);
	     
	     // Caps the field at 10 visible lines and lets longer text scroll inside it.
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

					// The network work runs off the UI thread; the dialog above stops repeat taps
					// until it finishes.
					update_Async();	
				    
			}
		});
		

	}

	/**
	 * Lint's API-level check is suppressed for the clipboard calls.
	 */
	@SuppressLint("NewApi")
	public void paste(View view) {
		
		 ClipData clip = myClipboard.getPrimaryClip();
		 // An empty clipboard has nothing to paste. The text goes into the needs text field.
		 if (clip == null) {
			 return;
		 }
		 // Only the clip's first item is read.
		 ClipData.Item item = clip.getItemAt(0);
		 String text = item.getText().toString();
		 needs_text.setText(text);
		   Toast.makeText(getApplicationContext(), "Text Pasted" , Toast.LENGTH_SHORT).show();

	}
	
	


	/**
	 * Every call starts a separate task and request.
	 */
	public void update_Async() {	

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				 UserFunctions userFunction = new UserFunctions();
	             
				  
				  Log.e("hospital id", "Hospital_ID = " + Hospital_ID);
	              // Field text is read on the worker thread. The arguments go as text, phone,
	              // hospital id, user id.
	              JSONObject json = userFunction.add_needs(needs_text.getText().toString(),phoneno.getText().toString(),Hospital_ID,User_id);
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
				
				// Closed before the success check, so both outcomes remove the spinner.
				pDialog.dismiss();
				// A failed request keeps the form and its text, and shows why.
				if (!"1".equals(obj.optString(KEY_SUCCESS))) {
					// Without an error_msg key the fallback text is shown. For example,
					// {"success":"0"} gives the no-network message, while {"success":1} counts as
					// success because optString turns 1 into "1".
					Toast.makeText(getApplicationContext(), obj.optString(KEY_ERROR_MSG, "لا يوجد إتصال بالشبكة !!"),
							Toast.LENGTH_LONG).show();
					return;
				}
				
				Intent dashboard = new Intent(getApplicationContext(),
						MainActivity.class);
				// MainActivity gets the extra login with the value "true".
				dashboard.putExtra("login", "true");
				// An existing MainActivity is brought forward with everything above it finished;
				// finish() also removes this form from the back stack.
				dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(dashboard);
				finish();
			}
		}.execute();	

	
	}
	

}
