/*
 * Lets the user donate by dialing a USSD transfer code built from the entered amount and secret
 * number. The button handler checks that both fields are filled in, picks the code format from the
 * operator name that Network() returns, and starts a call with that code. Any other operator gets
 * a toast and no call.
 */
package com.sd.sharalhwadth;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class DonationFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_donation,
				container, false);
		return rootView;
	}

	/**
	 * Receiving numbers for the two code formats; Zain_Num serves both the Zain SD and Mobitel
	 * branches.
	 */
	String Zain_Num = "0900000001";
	String Suadni_Num = "0100000002";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final EditText Value = (EditText) getView().findViewById(R.id.editText_value);
        final EditText password = (EditText) getView().findViewById(R.id.editText_secnum);
        Button button_donation = (Button) getView().findViewById(R.id.button_donation);


        button_donation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String String_Don = null;

                // Only emptiness is checked here; the amount and secret number go into the code
                // exactly as typed.
                if (Value.getText().length() != 0 && password.getText().length() != 0) {

                    // USSD transfer code depends on the mobile operator
                    if (Network().equalsIgnoreCase("Zain SD")||Network().equalsIgnoreCase("Mobitel")) {
                        // Format is *200*secret*amount*Zain_Num*Zain_Num#. For secret 1234 and
                        // amount 50 this gives *200*1234*50* followed by Zain_Num twice. The "#"
                        // is encoded because a bare "#" in a tel: URI would begin a fragment and
                        // be cut off.
                        String_Don = "*200*"+password.getText()+"*"+Value.getText()+"*"+Zain_Num+"*"+
                                            Zain_Num+ Uri.encode("#");

                    } else if (Network().equalsIgnoreCase("Sudani One")) {
                        // In this format the amount comes before the number and the secret number
                        // comes last.
                        String_Don = "*333*"+Value.getText()+"*"+Suadni_Num+"*"+password.getText()+Uri.encode("#");

                    } else {
                        // No transfer code is known for any other operator, so nothing is dialed.
                        Toast.makeText(getActivity(), "لا يمكن التبرع عبر هذه الشبكة.",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // If no app can place the call, the failure is only logged and the user sees
                    // nothing.
                    try {
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + String_Don));
                    startActivity(callIntent);
                    } catch (ActivityNotFoundException activityException) {
                    Log.e("Calling a Phone Number", "Call failed",
                            activityException);
                    }

                } else {
                    Toast.makeText(
                            getActivity(),
                            "يرجى التاكد من قيمة التبرع و الرقم السري و إعادة المحاوله.",
                            Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

	private String Network() {

		TelephonyManager mTelephonyMgr = (TelephonyManager) getActivity()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Matches against this name are exact apart from case, so an operator showing a different
		// display name gets no transfer code and the user is told so.
		return mTelephonyMgr.getNetworkOperatorName();
	}

}
