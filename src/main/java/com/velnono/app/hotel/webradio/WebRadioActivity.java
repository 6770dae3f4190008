/*
 * Plays the web radio held by WebRadioService while this screen is shown, and leaves it playing
 * once the screen is gone. The service is started once in onCreate and bound between onStart and
 * onStop. Binding hides the service's notification, and stopping while playing shows it again
 * before unbinding. The play button starts disabled and is enabled at bind time when the stream is
 * already prepared, or later by the local ready broadcast, whichever comes first; each tap toggles
 * play and pause and relabels the button.
 */
package com.velnono.app.hotel.webradio;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velnono.R;
import com.velnono.app.GFIActivity;
import com.velnono.core.helper.BroadcastHelper;
import com.velnono.core.helper.DataManager;
import com.velnono.core.service.WebRadioService;

/**
 * Plays the app's web radio through WebRadioService: the play button works once the stream is
 * ready; left while playing, the service shows its notification until the screen is back.
 */
public class WebRadioActivity extends GFIActivity {
    /**
     * Set only between onServiceConnected and onStop, null otherwise.
     */
    private WebRadioService mService;
    private Button mPlayButton;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mService = ((WebRadioService.WebRadioBinder) binder).getService();
            mService.hideForegroundNotification();
            // The stream may have become ready before this screen bound, so its state is read
            // directly here as well as through the broadcast.
            if (mService.isPrepared()) {
                mPlayButton.setEnabled(true);
            }
            updatePlayButton();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    /**
     * Registered in onCreate and removed in onDestroy, so it still enables the button when the
     * stream gets ready while the screen is stopped.
     */
    private final BroadcastReceiver mReadyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mPlayButton.setEnabled(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = WebRadioActivity.class.getSimpleName();
        setContentView(R.layout.web_radio_activity_layout);

        ((TextView) findViewById(R.id.web_radio_title)).setText(DataManager.getInstance().getApp().getWebRadio().getTitle());
        mPlayButton = (Button) findViewById(R.id.web_radio_play_button);
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mService.isPlaying()) {
                    mService.pause();
                } else {
                    mService.start();
                }
                updatePlayButton();
            }
        });

        LocalBroadcastManager.getInstance(this).registerReceiver(mReadyReceiver, new IntentFilter(BroadcastHelper.WEB_RADIO_READY));
        // Started as well as bound, so that the radio plays on once the screen is left.
        startService(new Intent(this, WebRadioService.class));
    }

    @Override
    protected void onStart() {
        super.onStart();
        bindService(new Intent(this, WebRadioService.class), mConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        // Must run before unbinding, while mService still points at the service.
        if (mService != null && mService.isPlaying()) {
            mService.showForegroundNotification();
        }
        unbindService(mConnection);
        // onServiceDisconnected is not called on a normal unbind, so the reference is dropped
        // here.
        mService = null;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReadyReceiver);
        super.onDestroy();
    }

    /**
     * The label names the next action: "pause" while playing, "play" otherwise.
     */
    private void updatePlayButton() {
        mPlayButton.setText(mService.isPlaying() ? R.string.web_radio_pause : R.string.web_radio_play);
    }
}
