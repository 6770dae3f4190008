/*
 * Wraps a MediaPlayer that exists only while the view's SurfaceTexture does.
 * onSurfaceTextureAvailable creates the player, wires its prepared, completion and error callbacks
 * to the listener and then calls OnPlayerInitialized, from which point setDataSource may be
 * called. setDataSource starts asynchronous preparation, and play and pause act only after
 * onPrepared has set mPrepared. When the surface is destroyed, fullStop releases the player and
 * clears the flag, so the next surface starts over with a new player.
 */
package com.velnono.core.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Plays a video on a TextureView. Once the surface exists the listener is told
 * (OnPlayerInitialized) and may set the data source; it hears when the video is prepared, ends or
 * fails.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener
{
    private static final String TAG = TextureVideoView.class.getSimpleName();

    public interface MediaPlayerListener
    {
        void OnPlayerInitialized();

        void OnVideoPrepared();

        void OnVideoEnd();

        void OnError();
    }

    /**
     * Null before the surface is available and again after fullStop.
     */
    private MediaPlayer mMediaPlayer;
    private MediaPlayerListener mListener;
    /**
     * Set by onPrepared and cleared by fullStop; it gates play and pause, because start and pause
     * on an unprepared MediaPlayer throw IllegalStateException.
     */
    private boolean mPrepared;

    public TextureVideoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setListener(MediaPlayerListener listener)
    {
        mListener = listener;
    }

    public void setDataSource(String path)
    {
        try {
            mMediaPlayer.setDataSource(path);
            // prepareAsync returns at once; OnVideoPrepared follows from the prepared callback, or
            // OnError if preparation fails.
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            Log.e(TAG, "setDataSource " + path, e);
            // A source that cannot be opened is reported through the same OnError as playback
            // errors.
            mListener.OnError();
        }
    }

    public void setDataSource(Context context, Uri uri)
    {
        try {
            mMediaPlayer.setDataSource(context, uri);
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            Log.e(TAG, "setDataSource " + uri, e);
            mListener.OnError();
        }
    }

    public void play()
    {
        // Skips start while already playing, so repeated play calls do nothing.
        if (mPrepared && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
        }
    }

    public void pause()
    {
        if (mPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    public void fullStop()
    {
        if (mMediaPlayer != null) {
            // After release the player cannot be reused, so the field is nulled and a new player
            // comes only from the next onSurfaceTextureAvailable.
            mMediaPlayer.release();
            mMediaPlayer = null;
            mPrepared = false;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height)
    {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setSurface(new Surface(surfaceTexture));
        mMediaPlayer.setLooping(false);
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                mPrepared = true;
                mListener.OnVideoPrepared();
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                mListener.OnVideoEnd();
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                mListener.OnError();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener and OnVideoEnd stays silent.
                return true;
            }
        });
        // Called last so the listener gets a fully wired player when it sets the data source.
        mListener.OnPlayerInitialized();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height)
    {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture)
    {
        fullStop();
        // Returning true tells TextureView it may release the SurfaceTexture, as the player using
        // it has just been released.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture)
    {
    }
}
