package com.sd.sharalhwadth;

import android.content.Context;
import android.content.Intent;

/** Functions used by other modules. */
public final class CommonUtilities {
    static final String SERVER_URL = "https://script.google.com/macros/s/YOUR_SCRIPT_ID/exec";
    /**
     * Sender ID
     */
    public static final String SENDER_ID ="YOUR_SENDER_ID";

    /**
     * Intent used to display a message in the screen.
     */
    public static final String DISPLAY_MESSAGE_ACTION =
            "com.sd.gcm.DISPLAY_MESSAGE";

    /**
     * Intent's extra that contains the message to be displayed.
     */
    public static final String EXTRA_MESSAGE = "message";

    /**
     * Tag used on log messages.
     */
    static final String TAG = "GCMDemo";

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void displayMessage(Context context, String message) {
        // Broadcasts the message so that any registered receiver for DISPLAY_MESSAGE_ACTION can
        // show it on screen; nothing is delivered if no receiver is registered.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
