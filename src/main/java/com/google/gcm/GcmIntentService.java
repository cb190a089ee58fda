package com.google.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.calratec.campocatinoski.R;
import com.calratec.campocatinoski.SplashActivity;

/**
 * Runs each GCM intent on a worker thread, one at a time, and turns it into a status-bar
 * notification.
 */
public class GcmIntentService extends IntentService {

	public static final String TAG = "CampocatinoSKI";
    /**
     * Every post uses this fixed id, so a new message replaces the previous notification instead
     * of stacking.
     */
    public static final int NOTIFICATION_ID = 1;

    NotificationCompat.Builder builder;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    private NotificationManager mNotificationManager; // System notification manager
    
    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // An empty bundle skips all handling but still reaches the wake-lock release below.
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type. Since it is likely that GCM will be
             * extended in the future with new message types, just ignore any message types you're
             * not interested in, or that you don't recognize.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // For send-error and deleted types, the notification text is the whole extras
                // dump.
                sendNotification("Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification("Deleted messages on server: " + extras.toString());
            // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Post notification of received message.

                Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
                
                
                // Only the "message" extra reaches the notification. If the payload has no such
                // key, the text is null.
                sendNotification(extras.getString("message"));
                
                Log.i(TAG, "Received: " + extras.getString("message") );
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private void sendNotification(String msg) {
    	
    	mNotificationManager = (NotificationManager)
                 this.getSystemService(Context.NOTIFICATION_SERVICE);
    	
    	 Context context = getApplicationContext();
         // Creates an Intent for the Activity
         Intent notifyIntent = 
               new Intent(context, SplashActivity.class);
         // Brings an existing instance of the Activity to the top instead of starting a new one
         notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
         // Creates the PendingIntent
         PendingIntent notifyPendingIntent =
                PendingIntent.getActivity(
                context,
                0,
                notifyIntent,
                0
         );

         Notification.Builder mBuilder =
     			new Notification.Builder(this)
     			.setSmallIcon(R.drawable.ic_launcher);
    
     	// One custom layout holds the launcher icon and the message text.
     	RemoteViews mContentView = new RemoteViews(getPackageName(), R.layout.custom_notif);
         mContentView.setImageViewResource(R.id.image, R.drawable.ic_launcher);
         mContentView.setTextViewText(R.id.text, msg);
         
         mBuilder.setContentIntent(notifyPendingIntent);
         mBuilder.setContent(mContentView);
         
         Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
         mBuilder.setSound(alarmSound);

         Notification notif = mBuilder.setContentTitle("CampocatinoSKI")
         		.setContentText("Slide down on note to expand")
         		.setSmallIcon(R.drawable.ic_launcher)
         		.setLargeIcon((Bitmap) null).build(); 
         // The same RemoteViews is set as both collapsed and expanded view. It is assigned on the
         // built Notification, after build().
         notif.bigContentView = mContentView;
         // Tapping the notification removes it as well as opening the splash activity.
         notif.flags |= Notification.FLAG_AUTO_CANCEL;

         // Posting with the same id updates the existing notification in place.
         mNotificationManager.notify(NOTIFICATION_ID, notif);
    }
}
