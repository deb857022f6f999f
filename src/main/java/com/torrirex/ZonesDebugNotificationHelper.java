/*
 * Subscribes a zone listener to the geofencing service for the "zone" type between start and stop,
 * and acts on each enter or exit event only when ApplicationSettings reports debug mode. On
 * entering a zone that has content from GeofenceContentManager it shows ZoneContentDialog through
 * the fragment manager; otherwise it shows a toast naming the trigger ID. setNotification
 * separately posts a system notification on a fixed high-importance channel, using an incrementing
 * counter as the notification ID so earlier ones are kept rather than replaced.
 */
package com.torrirex;

import android.app.FragmentManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.torrirex.dual.R;
import com.torrirex.settings.applicationsettings.ApplicationSettings;
import com.pelrolin.geofence.GeoFenceObject;
import com.pelrolin.geofence.GeofenceContent;
import com.pelrolin.geofence.GeofenceContentManager;
import com.pelrolin.geofence.ZoneDetection;
import com.pelrolin.sdk.geofencing.GeoFencingUtils;

import java.util.ArrayList;
import java.util.List;

// Debug helper that notifies the user about mist zone enter/exit events
public class ZonesDebugNotificationHelper {

    private final Context context;
    private final FragmentManager fm;

    private int counter = 0;

    public ZonesDebugNotificationHelper(Context context, FragmentManager fm) {
        this.context = context;
        this.fm = fm;
        // The check runs after the fields are assigned, but the constructor still throws, so no
        // instance is returned with a null context.
        if(context == null) {
            throw new NullPointerException("context == null");
        }
    }

    public void notifyUserAboutZone(boolean enter, String triggerId) {
        List<GeofenceContent> content = GeofenceContentManager.getInstance().getContentByTriggerId(triggerId);
        // Content is shown only on entry: entering with content opens the dialog, entering without
        // it toasts "... (no content)", and any exit toasts "Leaving mist zone: <id>" even when
        // content exists.
        if(content != null && enter) {
            showContentDialog(content);
        } else {
            final String message = (enter ? "Entering to mist zone: " : "Leaving mist zone: ") + triggerId + (enter ? " (no content)" : "");
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * start and stop pass this same instance, so unsubscribing removes exactly the listener that
     * was subscribed.
     */
    private ZoneDetection geoFenceListener = new ZoneDetection() {

        @Override
        public void onZoneEnter(GeoFenceObject zone ) {
            notifyUserAboutZone(true, zone);
        }

        @Override
        public void onZoneExit(GeoFenceObject zone) {
            notifyUserAboutZone(false, zone);
        }

        @Override
        public List<String> getListeningTo() {
            // getListeningTo returns null and setListeningTo ignores its argument; the zone type
            // is given to the service in start.
            return null;
        }

        @Override
        public void setListeningTo(List<String> listeningTo) {
        }
    };

    private void notifyUserAboutZone(boolean enter, GeoFenceObject object) {
        // A new ApplicationSettings is built for each event, and the event is dropped unless
        // inDebugMode is true.
        final ApplicationSettings applicationSettings = new ApplicationSettings(context);
        if(applicationSettings.inDebugMode()) {
            notifyUserAboutZone(enter, object.getId());
        }
    }

    private void showContentDialog(List<GeofenceContent> content) {
        ZoneContentDialog.show(fm, content);
    }

    public void setNotification(String title, boolean enter)
    {
        String message = enter ? "You are in : "+title : "You are out of : "+title;
        // Incrementing before notify gives IDs 1, 2, 3 and so on, so each call posts a separate
        // notification instead of replacing the last.
        counter++;
        try {
            int notifyID = 1;
            String CHANNEL_ID = "CHANNEL_NO_" + notifyID;// The id of the channel.
            CharSequence name = "channel " + notifyID; // The user-visible name of the channel.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Notification channels exist only from Android O; on older versions the channel ID
            // given to the builder is ignored, and creating an existing channel again with the
            // same values does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                mChannel.setDescription("default");
                NotificationManager mNotificationManager = context.getSystemService(NotificationManager.class);
                mNotificationManager.createNotificationChannel(mChannel);
            }

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context,CHANNEL_ID)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                            .setContentTitle(title)
                            .setContentText(message)
                            .setChannelId(CHANNEL_ID);
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(counter, mBuilder.build());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static final String MIST_ZONES_TYPE = "zone";

    /**
     * Subscribes only to the "zone" type; stop ends delivery to the same listener.
     */
    public void start() {
        final List<String> typesList = new ArrayList<String>();
        typesList.add(MIST_ZONES_TYPE);
        GeoFencingUtils.subscribeToService(geoFenceListener, typesList);
    }

    public void stop() {
        GeoFencingUtils.unSubscribeFromService(geoFenceListener);
    }
}
