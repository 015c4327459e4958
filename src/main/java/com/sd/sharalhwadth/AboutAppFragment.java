/*
 * Shows the about text as clickable HTML, and turns a tap on the share label into a three-item
 * chooser: a plain-text send, a hand-off of a link and message to SettingActivity, or a tweet
 * built after shortening a link. The tweet path runs through URLShort, which reads address and
 * Share_link from fields set just before execute and calls URLShortener on a worker thread. Back
 * on the UI thread it builds a tweet-intent URL from the reply's id and text_to_share. Views are
 * looked up in onActivityCreated, after onCreateView has inflated the layout.
 */
package com.sd.sharalhwadth;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutAppFragment extends Fragment {
	TextView update;
	TextView share; 
	String text_to_share;
	 private String Share_link;
	 private String tweetUrl;
	/**
	 * Dialog row labels. Their order fixes the index the click switch tests: 0 is the plain send,
	 * 1 is SettingActivity, 2 is the tweet.
	 */
	private  CharSequence[] values = {" مشاركة" , "فيسبوك"  ,"تويتر"};
	/**
	 * Endpoint passed to URLShortener together with Share_link; only URLShort.doInBackground reads
	 * it.
	 */
	String address = "https://www.googleapis.com/urlshortener/v1/url";
	String longUrl;
	String ShortUrl;
	
	public AboutAppFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment adds the returned view to container itself;
		// passing true would attach it a second time.
		View rootView = inflater.inflate(R.layout.fragment_about_app,
				container, false);
		return rootView;
	}
	   @Override
	   public void onActivityCreated(final Bundle savedBundleInstance) {
	      super.onActivityCreated(savedBundleInstance);
	      update = (TextView) getView().findViewById(R.id.textView3);
	      // Without LinkMovementMethod the anchors in the HTML string would render but taps on
	      // them would do nothing.
	      update.setMovementMethod(LinkMovementMethod.getInstance());
	      update.setTextSize(18);
	      update.setGravity(Gravity.CENTER);
	      String message = getString(R.string.about_str);
	      update.setText(Html.fromHtml(message));//about
	      
	      
	      
	      share  = (TextView)getView().findViewById(R.id.textView_share);
	      // Each tap builds a fresh dialog, so no chooser state is kept between taps.
	      share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
				alertDialogBuilder.setTitle("");
				 alertDialogBuilder .setItems(values, new DialogInterface.OnClickListener() {
				           // which is the index into values of the tapped row.
				           public void onClick(DialogInterface dialog, int which) {
				           switch(which) {
				           case 0:
				        	   Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
								sharingIntent.setType("text/plain");
								String shareBody = " تطبيق شارع الحوادث   .. نؤمن بانه اينما وجد طفل محتاج يجب ان نتواجد  \n   ون ماركت : http://goo.gl/1pizFu \n قوفل بلاي : http://goo.gl/9P9o48";
								sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "مبادرة شارع الحوادث");
								sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
								sharingIntent.putExtra(android.content.Intent.EXTRA_TITLE, shareBody);
								// createChooser asks for the target app on every share instead of
								// using a saved default.
								startActivity(Intent.createChooser(sharingIntent, "شير في الخير"));
				            
				        
				           break;
				           case 1: // Facebook 
				        	   
				        	   String shareBody_Facebook = " تطبيق شارع الحوادث   .. نؤمن بانه اينما وجد طفل محتاج يجب ان نتواجد  \n   ون ماركت : http://goo.gl/1pizFu \n قوفل بلاي : http://goo.gl/9P9o48";
				        	   Share_link = "http://goo.gl/1pizFus";
							        	       // The link and message travel as extras under the
							        	       // keys Share_link and shareBody, which the receiving
							        	       // activity must read by those exact names.
							        	       Intent Facebookshare= new Intent(getActivity(), SettingActivity.class);
							        	                       Facebookshare.putExtra("Share_link", Share_link);
							        	                       Facebookshare.putExtra("shareBody", shareBody_Facebook);
															    // If SettingActivity is already in the back stack,
															    // the activities above it are finished rather than
															    // another copy being stacked on top.
															    Facebookshare.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);				        	       
							        	   startActivity(Facebookshare);
							        	   
				        	   break;
				           case 2: // Twitter 
				        	   String shareBody_Twitter = " تطبيق شارع الحوادث   .. نؤمن بانه اينما وجد طفل محتاج يجب ان نتواجد  \n   ون ماركت : http://goo.gl/1pizFu \n قوفل بلاي : http://goo.gl/9P9o48";
				        	   // Set before execute because onPostExecute reads text_to_share
				        	   // later, on the UI thread.
				        	   text_to_share = shareBody_Twitter;
				        	   Share_link = "http://app-site.example";
				        	   // Nothing passes arguments to the task. It reads address and
				        	   // Share_link from the fields.
				        	   new URLShort().execute();
				        	  
				        	   break;
				        	  
				           }
				           
				      
				           }
				       });
				 
				 alertDialogBuilder.show();
				
			}
		});

	      
	   }
	   
	   
	   /**
	    * Inner, not static, so it reads and writes the fragment's fields; each execute call makes
	    * one shortening request.
	    */
	   private class URLShort extends AsyncTask<String, String, JSONObject> {
			private ProgressDialog pDialog;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Built for each run on the activity's context; setCancelable(false) keeps the
				// back key from closing it while the request runs.
				pDialog = new ProgressDialog(getActivity());
				pDialog.setMessage("يرجى الإنتظار ..");
				pDialog.setIndeterminate(true);
				pDialog.setCancelable(false);
				pDialog.show();
			}

			@Override
			protected JSONObject doInBackground(String... args) {
				// getJSONFromUrl is called here, on the worker thread, with the endpoint and the
				// link to shorten.
				URLShortener jParser = new URLShortener();
				JSONObject json = jParser.getJSONFromUrl(address, Share_link);
                return json;
			}

			@Override
			protected void onPostExecute(JSONObject json) {
			
				// Closed first, so the spinner goes away whether or not a reply arrived.
				pDialog.dismiss();
				
				try {
					
					// With a null reply nothing is tweeted; the dialog is only dismissed.
					if (json != null ) {
						
					 // getString throws JSONException when the reply has no id key; the catch
					 // below takes it, and no tweet opens.
					 ShortUrl = json.getString("id");
					 
					 Log.e("ShortUrl",ShortUrl);
						
					 pDialog.dismiss();
						
						// The text is encoded, so spaces, newlines or '&' in text_to_share
						// stay in the text.
						tweetUrl =
								"https://twitter.com/intent/tweet?text="
										+ Uri.encode(text_to_share)+
										"&url=" + ShortUrl + "&hashtags=شارع_الحوادث";
											
							Log.e("tweetUrl", tweetUrl);
							// Example: text "a b" and id X give a URL ending
							// ?text=a%20b&url=X&hashtags= followed by the hashtag.
							Uri uri = Uri.parse(tweetUrl);
							
							// ACTION_VIEW on an https URI opens whichever installed app handles
							// that link.
							startActivity(new Intent(Intent.ACTION_VIEW, uri));
						
					} 
					
					else {
						pDialog.dismiss();
					
					}
					
				} catch (JSONException e) {
					
					// A reply without an id ends here. The trace is printed and the user sees no
					// message.
					e.printStackTrace();
				}

			}
		}


}
