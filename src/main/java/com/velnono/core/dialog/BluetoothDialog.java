/*
 * Offers to turn Bluetooth on, with title and message fetched by key from GFIStringUtil.
 * checkAndShow keeps two shared preferences: a count of times shown and a flag set when the user
 * accepts. Cancelling changes nothing else, so the offer returns on a later check until the count
 * runs out.
 */
package com.velnono.core.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.velnono.core.helper.GFISharedPreferencesHelper;
import com.velnono.core.helper.GFIStringUtil;

/**
 * Asks to turn Bluetooth on for the beacons; at most MAX_COUNT times, and no more once accepted.
 */
public class BluetoothDialog extends DialogFragment
{
    private static final String TAG = BluetoothDialog.class.getSimpleName();
    private static final int MAX_COUNT = 3;

    public void checkAndShow(FragmentManager fragmentManager)
    {
        int count = GFISharedPreferencesHelper.getInt(GFISharedPreferencesHelper.BLUETOOTH_POPUP_COUNT, 0);
        // The count is raised before showing, so a shown dialog counts even if it is cancelled;
        // counts 0, 1 and 2 show it, and at 3 it stops.
        if (!GFISharedPreferencesHelper.getBoolean(GFISharedPreferencesHelper.BLUETOOTH_POPUP_SHOWN, false) && count < MAX_COUNT) {
            GFISharedPreferencesHelper.putInt(GFISharedPreferencesHelper.BLUETOOTH_POPUP_COUNT, count + 1);
            show(fragmentManager, TAG);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        return new AlertDialog.Builder(getActivity())
                .setTitle(GFIStringUtil.GFIgetString("bluetoothPopupTitle"))
                .setMessage(GFIStringUtil.GFIgetString("bluetoothPopupMessage"))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        GFISharedPreferencesHelper.putBoolean(GFISharedPreferencesHelper.BLUETOOTH_POPUP_SHOWN, true);
                        // Hands the actual switch to the system's Bluetooth enable request; its
                        // result is not read here.
                        startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
