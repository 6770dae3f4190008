/*
 * Runs as a started Android service that keeps one BLE scan open while it has a beacon list.
 * onStartCommand takes the list from the intent and starts the scan once. Each scan result goes
 * through findBeacon, which parses an iBeacon frame and matches it against that list, and a match
 * goes to notifyBeacon. notifyBeacon checks a shared-preferences flag per beacon id, so a beacon
 * notifies at most once, even across service restarts. It then builds a notification whose tap
 * opens the content intent, and onDestroy stops the scan.
 */
package com.velnono.core.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.velnono.R;
import com.velnono.core.beacon.GFINotificationHandler;
import com.velnono.core.helper.GFISharedPreferencesHelper;
import com.velnono.core.helper.notifications.ExtraBundle;
import com.velnono.core.model.Beacon;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

/**
 * Scans for the iBeacons of the "beacons" extra and posts one notification per configured beacon
 * seen, once ever (TRIGGERED_FORMAT key).
 */
public class GFIBeaconService extends Service
{
    private static final String TAG = GFIBeaconService.class.getSimpleName();

    /**
     * Replaced on every start command that carries an intent; findBeacon reads it on the scan
     * callback.
     */
    private ArrayList<Beacon> mBeacons;
    /**
     * Non-null only while a scan is running, which keeps a later start command from registering
     * the callback a second time.
     */
    private BluetoothLeScanner mScanner;

    private final ScanCallback mScanCallback = new ScanCallback()
    {
        @Override
        public void onScanResult(int callbackType, ScanResult result)
        {
            Beacon beacon = findBeacon(result.getScanRecord());
            if (beacon != null) notifyBeacon(beacon);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A new or redelivered intent replaces the list, and a null intent keeps the previous one;
        // the running scan is not restarted, so the callback reads the new list on its next
        // result.
        if (intent != null) mBeacons = (ArrayList<Beacon>) intent.getSerializableExtra("beacons");
        if (mScanner == null && mBeacons != null) {
            // null while Bluetooth is off
            mScanner = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter().getBluetoothLeScanner();
            if (mScanner != null) mScanner.startScan(mScanCallback);
        }
        // START_REDELIVER_INTENT makes the system restart the service with the last intent, so the
        // beacon list comes back after the process is killed.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy()
    {
        if (mScanner != null) mScanner.stopScan(mScanCallback);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    /**
     * The configured beacon of an iBeacon frame (Apple data: 0x02 0x15, uuid, major, minor, power).
     */
    private Beacon findBeacon(ScanRecord record)
    {
        byte[] data = record == null ? null : record.getManufacturerSpecificData(0x004C);
        // At least 22 bytes are needed: 2 prefix bytes, 16 of uuid, 2 of major and 2 of minor; the
        // power byte after them is not read.
        if (data == null || data.length < 22 || data[0] != 0x02 || data[1] != 0x15) return null;
        // ByteBuffer reads big-endian by default, as the frame is laid out: the uuid as two longs,
        // then major and minor as shorts, masked to unsigned so 0xFFFF reads 65535 rather than -1.
        ByteBuffer buffer = ByteBuffer.wrap(data, 2, 20);
        String uuid = new UUID(buffer.getLong(), buffer.getLong()).toString();
        int major = buffer.getShort() & 0xFFFF;
        int minor = buffer.getShort() & 0xFFFF;
        for (Beacon beacon : mBeacons) {
            // The uuid is compared ignoring case because UUID.toString gives lowercase hex; the
            // first configured beacon that matches is returned.
            if (uuid.equalsIgnoreCase(beacon.getUuid()) && major == beacon.getMajor() && minor == beacon.getMinor()) return beacon;
        }
        return null;
    }

    private void notifyBeacon(Beacon beacon)
    {
        String key = String.format(GFISharedPreferencesHelper.TRIGGERED_FORMAT, beacon.getId());
        // A beacon already flagged returns before any intent is built.
        if (GFISharedPreferencesHelper.getBoolean(key, false)) return;
        Intent intent = GFINotificationHandler.getContentIntent(this, new ExtraBundle(
                ExtraBundle.ExtraBundleType.valueOf(beacon.getType().toUpperCase(Locale.US)), beacon.getItemID(), beacon.getUrlStr()));
        // The flag is set only once a content intent exists, so a beacon whose content yields no
        // intent is not marked and is checked again on a later sighting.
        if (intent == null) return;
        GFISharedPreferencesHelper.putBoolean(key, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.mipmap.app_icon)
                .setContentTitle(beacon.getTitle())
                .setContentText(beacon.getMessage())
                .setContentIntent(PendingIntent.getActivity(this, beacon.getId().hashCode(), intent, PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true);
        // Notification channels exist from API 26; creating a channel again with the same id, as
        // happens on each notification, keeps the existing channel.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(TAG, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId(TAG);
        }
        manager.notify(beacon.getId().hashCode(), builder.build());
    }
}
