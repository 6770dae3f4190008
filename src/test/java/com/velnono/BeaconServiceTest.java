/*
 * Drives GFIBeaconService through Robolectric's ServiceController with the beacons of the loaded
 * content, then calls the registered ScanCallback directly with hand-built iBeacon advertisements.
 * It checks that an unconfigured minor posts nothing and that a configured one posts one
 * notification whose content intent opens the place. It also checks that the preference flag
 * blocks a second notification after the first is dismissed, and that destroying the service
 * unregisters the scan callback.
 */
package com.velnono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;

import com.velnono.app.city_guide.MsCityGuideDetailFragmentActivity;
import com.velnono.core.helper.DataManager;
import com.velnono.core.service.GFIBeaconService;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class BeaconServiceTest {

    @Test
    public void configuredBeaconSeenTwiceNotifiesOnceAndOpensThePlace() throws Exception {
        TestSupport.loadContent();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, GFIBeaconService.class).putExtra("beacons", DataManager.getInstance().getBeacons());
        // startCommand runs onStartCommand with this intent, which starts the scan on
        // Robolectric's shadow scanner.
        ServiceController<GFIBeaconService> service = Robolectric.buildService(GFIBeaconService.class, intent).create().startCommand(0, 1);
        BluetoothLeScanner scanner = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getBluetoothLeScanner();
        // The callback the service registered; the test calls it in place of real radio results.
        ScanCallback callback = shadowOf(scanner).getScanCallbacks().iterator().next();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, scanResult(9)); // not configured
        assertEquals(0, shadowOf(manager).size());
        // Uuid, major 1 and minor 1 together match a configured beacon of the loaded content.
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, scanResult(1));
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        assertEquals("Creek Grill", notifications.get(0).extras.getString(Notification.EXTRA_TITLE));
        Intent opened = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        assertEquals(MsCityGuideDetailFragmentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("rest01", opened.getStringExtra("PARAM_ID"));

        // cancelAll empties the manager, so a count of 0 afterwards shows that no new notification
        // was posted.
        manager.cancelAll(); // dismissed, then seen again: no second notification
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, scanResult(1));
        assertEquals(0, shadowOf(manager).size());

        service.destroy();
        // An empty callback set shows that onDestroy passed the same callback object to stopScan.
        assertTrue(shadowOf(scanner).getScanCallbacks().isEmpty());
    }

    /** An iBeacon advertisement of the configured uuid, major 1 and the given minor. */
    private static ScanResult scanResult(int minor) {
        UUID uuid = UUID.fromString("f7826da6-4fa2-4e98-8024-bc5b71e0893e");
        // One advertising structure of 27 bytes: length 26, type 0xFF for manufacturer data,
        // company id 0x004C in little-endian order, the 0x02 0x15 prefix, then 16 uuid bytes, 2 of
        // major, 2 of minor and 1 of power, so 1 + 26 = 27.
        ByteBuffer bytes = ByteBuffer.allocate(27).put(new byte[] {26, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15})
                .putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits())
                .putShort((short) 1).putShort((short) minor).put((byte) -59);
        // parseFromBytes stores the manufacturer data under id 0x004C without the two company
        // bytes, which is the array findBeacon reads.
        return new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"),
                ScanRecord.parseFromBytes(bytes.array()), -60, 0);
    }
}
