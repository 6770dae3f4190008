/*
 * Bound Android service that plays a web radio stream with one MediaPlayer, holds a Wi-Fi lock
 * while playing and shows a foreground notification with play/pause and close controls. onCreate
 * stores the running instance in a static field, configures the player and, when the app data has
 * a web radio URL, starts async preparation. onPrepared sets the prepared flag and broadcasts
 * readiness; after that, clients bound through WebRadioBinder may call start. The nested receivers
 * reach the service through the static instance to toggle playback and rebuild the notification,
 * or to stop the service. stop pauses if playing, removes the notification and stops the service,
 * and onDestroy releases the player and the lock.
 */
package com.velnono.core.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.velnono.R;
import com.velnono.app.hotel.webradio.WebRadioActivity;
import com.velnono.core.helper.BroadcastHelper;
import com.velnono.core.helper.DataManager;
import com.velnono.core.model.App;

import java.io.IOException;

public class WebRadioService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    private static final String TAG = WebRadioService.class.getSimpleName();

    /**
     * Set in onCreate and read by the nested notification receivers, which do nothing while it is
     * null.
     */
    private static WebRadioService sInstance = null;

    /**
     * Every rebuild passes this same id to startForeground, so the shown notification is replaced
     * rather than a second one added.
     */
    private static final int NOTIFICATION_ID = 42;

    // Binder given to clients
    private final IBinder mBinder = new WebRadioBinder();

    private MediaPlayer mMediaPlayer = null;

    private WifiManager.WifiLock mWifiLock;

    /**
     * Becomes true in onPrepared; isPrepared exposes it so callers know start is allowed.
     */
    private boolean mPrepared = false;

    public class WebRadioBinder extends Binder {
        public WebRadioService getService() {
            // Return this instance of WebRadioService so clients can call public methods
            return WebRadioService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Stored first so the receivers can reach the service as soon as it exists.
        sInstance = this;
        initPlayer();
        // With no app or no web radio URL, the player stays idle and unprepared until a client
        // calls setDataSource.
        App app = DataManager.getInstance().getApp();
        if(app != null && app.getWebRadio() != null) {
            String url = app.getWebRadio().getURL();
            if(url != null) {
                this.setDataSource(url);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (mMediaPlayer != null) mMediaPlayer.release();
        if (mWifiLock != null) mWifiLock.release();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Removing the app's task stops playback, drops the notification and ends the service.
        stop();
    }

    /**
     * The first call creates the player; a later call resets it to the idle state so a new data
     * source can be set. The partial wake lock keeps the CPU running during playback with the
     * screen off.
     */
    private void initPlayer() {

        if(mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        } else {
            mMediaPlayer.reset();
        }

        mMediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnErrorListener(this);

        // Equal full volume on left and right.
        this.setVolume(1.0f);

    }

    public void setVolume(float volume) { mMediaPlayer.setVolume(volume, volume); }

    /**
     * An IOException is logged and skips preparation; any other exception from setDataSource
     * reaches the caller.
     */
    public void setDataSource(String streamURL) {
        try {
            mMediaPlayer.setDataSource(streamURL);
            prepare();
        } catch (IOException e) {
            Log.e(TAG, "setDataSource(String)", e);
        }
    }

    private void prepare() {
        try {
            // Asynchronous, so network buffering does not block the calling thread; success
            // arrives in onPrepared and failures in onError.
            mMediaPlayer.prepareAsync();
        } catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
            Log.e(TAG, "prepare.catch", e);
        }
    }

    /** Running service instance, used by the notification receivers */
    static WebRadioService getInstance() {
        return sInstance;
    }

    /** Whether the stream is prepared, so that start() may be called. */
    public boolean isPrepared() { return mPrepared; }

    /**
     * Gives false when there is no player or when the player throws IllegalStateException.
     */
    public boolean isPlaying() {
        boolean isPlaying = false;

        try {
            if (mMediaPlayer != null) {
                isPlaying = mMediaPlayer.isPlaying();
            }
        } catch (IllegalStateException e) {
            // Ignore exception, the mediaPlayer may be in an illegal state
            // because of internal errors
        }

        return isPlaying;
    }

    /**
     * The Wi-Fi lock is created once and is not reference counted, so calling start twice without
     * pause still leaves one lock, which pause releases.
     */
    public void start() {
        WifiManager wifiManager;

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (mWifiLock == null) {
            mWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "web-radio-lock");
            mWifiLock.setReferenceCounted(false);
        }

        // A lock that is not reference counted stays held once, however many times acquire runs.
        mWifiLock.acquire();

        // MediaPlayer allows start only after preparation; see isPrepared.
        mMediaPlayer.start();
    }

    public void pause() {
        mMediaPlayer.pause();

        // One release frees the lock, because it is not reference counted.
        mWifiLock.release();
    }

    /**
     * The content tap opens WebRadioActivity, and three broadcasts go to the nested receivers. The
     * button icon follows isPlaying at build time, so callers rebuild after toggling playback. The
     * web radio title becomes the subtitle, the content text and the channel name.
     */
    private void buildNotification() {
        PendingIntent pendingIntent;
        Notification notification;

        pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                new Intent(getApplicationContext(), WebRadioActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent switchIntent = new Intent(this, WebRadioActionButtonReceiver.class);
        // All three PendingIntents use request code 0, but each targets a different receiver
        // class, so they stay separate intents.
        PendingIntent pendingSwitchIntent = PendingIntent.getBroadcast(this, 0, switchIntent, PendingIntent.FLAG_IMMUTABLE);

        Intent closeIntent = new Intent(this, WebRadioCloseButtonReceiver.class);
        PendingIntent pendingCloseIntent = PendingIntent.getBroadcast(this, 0, closeIntent, PendingIntent.FLAG_IMMUTABLE);

        Intent deleteIntent = new Intent(this, WebRadioDeleteReceiver.class);
        PendingIntent pendingDeleteIntent = PendingIntent.getBroadcast(this, 0, deleteIntent, PendingIntent.FLAG_IMMUTABLE);

        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_web_radio);

        if(isPlaying()) {
            remoteViews.setImageViewResource(R.id.notification_web_radio_action_button, R.drawable.ic_web_radio_pause);
        } else {
            remoteViews.setImageViewResource(R.id.notification_web_radio_action_button, R.drawable.ic_web_radio_play);
        }

        String title = DataManager.getInstance().getApp().getWebRadio().getTitle();
        remoteViews.setTextViewText(R.id.notification_web_radio_subtitle, title);
        remoteViews.setOnClickPendingIntent(R.id.notification_web_radio_action_button, pendingSwitchIntent);
        remoteViews.setOnClickPendingIntent(R.id.notification_web_radio_close_button, pendingCloseIntent);

        NotificationCompat.Builder mBuilder =  new NotificationCompat.Builder(this)
            .setSmallIcon(R.mipmap.app_icon)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(title)
            .setContentIntent(pendingIntent)
            .setContent(remoteViews)
            .setDeleteIntent(pendingDeleteIntent)
            .setAutoCancel(false);

        notification = mBuilder.build();
        // From Android O on, a notification must have a channel. A low-importance channel with id
        // TAG is created, and the built notification is rebuilt through recoverBuilder with that
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(TAG, title, NotificationManager.IMPORTANCE_LOW));
            notification = Notification.Builder.recoverBuilder(this, notification).setChannelId(TAG).build();
        }

        // Moves the service to the foreground and shows or replaces the notification.
        startForeground(NOTIFICATION_ID, notification);
    }

    public void showForegroundNotification() {
        buildNotification();
    }

    public void hideForegroundNotification() {
        // true also removes the notification.
        stopForeground(true);
    }

    /**
     * Pauses first so the Wi-Fi lock is released, then leaves the foreground and ends the service.
     */
    public void stop() {

        if(this.isPlaying())
            this.pause();

        this.hideForegroundNotification();
        this.stopSelf();
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // Preparation is done, so start is now allowed; the broadcast tells the UI.
        mPrepared = true;
        BroadcastHelper.sendWebRadioReady();
    }

    /**
     * Tapping the close button stops playback and the service.
     */
    public static class WebRadioCloseButtonReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            WebRadioService webRadioService;

            webRadioService = WebRadioService.getInstance();
            if (webRadioService != null) {
                webRadioService.stop();
            }
        }
    }

    /**
     * Fired when the user dismisses the notification; it stops the service just as the close
     * button does.
     */
    public static class WebRadioDeleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            WebRadioService webRadioService;

            webRadioService = WebRadioService.getInstance();
            if (webRadioService != null) {
                webRadioService.stop();
            }
        }
    }

    /**
     * Toggles playback, then rebuilds the notification so its icon matches the new state.
     */
    public static class WebRadioActionButtonReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            WebRadioService webRadioService;

            webRadioService = WebRadioService.getInstance();
            if(webRadioService != null) {
                if(webRadioService.isPlaying()) {
                    webRadioService.pause();
                } else {
                    webRadioService.start();
                }
                webRadioService.buildNotification();
            }
        }
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not go on to call a
     * completion listener.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Log.e(TAG, "what:" + what + " - extra:" + extra);
        return true;
    }
}
