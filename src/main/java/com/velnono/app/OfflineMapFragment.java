package com.velnono.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnono.GFIApplication;
import com.velnono.R;
import com.velnono.core.helper.DataManager;
import com.velnono.core.net.GFIAPIClient;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.constants.OpenStreetMapTileProviderConstants;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * The offline map: an osmdroid map drawn from the city's tile archive in osmdroid's folder, with
 * a prompt that downloads that archive from the CMS while it is missing.
 */
public class OfflineMapFragment extends Fragment {
    private static final String TAG = OfflineMapFragment.class.getSimpleName();

    public interface OnOverlayItemTapListener {
        void onOverlayTapped(OverlayItem item);
    }

    /**
     * Read at tap time, so a listener set after the map is built still takes effect.
     */
    private OnOverlayItemTapListener _tapListener;
    // Made before the view, so that the map section can fill it as soon as it adds this fragment
    private final ItemizedIconOverlay<OverlayItem> _mapOverlay = new ItemizedIconOverlay<OverlayItem>(GFIApplication.getInstance(),
            new ArrayList<OverlayItem>(), new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
        // Always reports the tap as handled, even when no listener is set.
        @Override
        public boolean onItemSingleTapUp(int index, OverlayItem item) {
            if (_tapListener != null) {
                _tapListener.onOverlayTapped(item);
            }
            return true;
        }

        @Override
        public boolean onItemLongPress(int index, OverlayItem item) {
            return false;
        }
    });
    private ViewGroup _root;
    private MapView _mapView;
    private View _prompt;
    private Call _download;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _root = (ViewGroup) inflater.inflate(R.layout.offline_map_fragment_layout, container, false);
        _prompt = _root.findViewById(R.id.offline_map_prompt);
        // The prompt shows only while the archive file is absent; the file is checked by name, not
        // by content.
        _prompt.setVisibility(archive().exists() ? View.GONE : View.VISIBLE);
        _root.findViewById(R.id.offline_map_download_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDownloadMapButtonSelected(view);
            }
        });
        _root.findViewById(R.id.offline_map_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancelButtonSelected(view);
            }
        });
        // Runs after _root is inflated, because showMap adds the map into it.
        showMap();
        return _root;
    }

    /**
     * Puts a new MapView in place of the previous one, at its centre and zoom (the hotel at zoom
     * 12 the first time): osmdroid looks for tile archives only when a map is made.
     */
    private void showMap() {
        MapView previous = _mapView;
        _mapView = new MapView(getActivity(), 256);
        _mapView.setMultiTouchControls(true);
        // Tiles come only from local archives; this map never fetches them over the network.
        _mapView.setUseDataConnection(false);
        // The same overlay moves to each new map, so its items survive the rebuild.
        _mapView.getOverlays().add(_mapOverlay);
        // Zoom and centre are read from the old map before it is removed; the first map starts on
        // the hotel at zoom 12.
        _mapView.getController().setZoom(previous == null ? 12 : previous.getZoomLevel());
        _mapView.getController().setCenter(previous == null
                ? DataManager.getInstance().getHotel().getAddress().getGeoPoint() : previous.getMapCenter());
        _root.removeView(previous);
        // Index 0 keeps the map beneath the prompt and buttons of the layout.
        _root.addView(_mapView, 0);
    }

    private File archive() {
        // The file name is the city string plus ".zip", for example "lyon" gives lyon.zip. The
        // same name is requested from the server.
        return new File(OpenStreetMapTileProviderConstants.OSMDROID_PATH, getString(R.string.city) + ".zip");
    }

    public MapView getMapView() {
        return _mapView;
    }

    public IMapController getMapController() {
        // Null until the view has been created.
        return _mapView == null ? null : _mapView.getController();
    }

    public ItemizedIconOverlay<OverlayItem> getMapOverlay() {
        return _mapOverlay;
    }

    public void setOnOverlayItemTapListener(OnOverlayItemTapListener listener) {
        _tapListener = listener;
    }

    /** Downloads the city's tile archive into osmdroid's folder, then shows the map drawn from it. */
    public void onDownloadMapButtonSelected(View view) {
        // Disabled so that a second press cannot start a second download into the same .part file.
        view.setEnabled(false);
        final File archive = archive();
        // The body is written to a .part file and renamed only once complete. A half-written
        // download therefore never passes the prompt's exists() check and is never read by
        // osmdroid.
        final File part = new File(archive.getPath() + ".part");
        // OkHttp callbacks run on a background thread, so view changes are posted to the main
        // looper through this handler.
        final Handler handler = new Handler(Looper.getMainLooper());
        // The call is kept in _download so that the cancel button can reach it.
        _download = new OkHttpClient().newCall(new Request.Builder().url(GFIAPIClient.SERVICE_HOST + "/files/" + archive.getName()).build());
        _download.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w(TAG, "map download failed", e);
            }

            @Override
            public void onResponse(final Call call, Response response) throws IOException {
                // A non-2xx response writes no file.
                if (!response.isSuccessful()) {
                    Log.w(TAG, "map download failed: " + response.code());
                    return;
                }
                part.getParentFile().mkdirs();
                BufferedSink sink = Okio.buffer(Okio.sink(part));
                // The whole body is copied on the callback thread before anything is posted.
                sink.writeAll(response.body().source());
                sink.close();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked here, on the main thread, so that a cancel keeps no archive
                        if (call.isCanceled() || !part.renameTo(archive)) {
                            part.delete();
                        } else if (getView() != null) {
                            _prompt.setVisibility(View.GONE);
                            showMap();
                        }
                    }
                });
            }
        });
    }

    /** Stops a download in progress and closes the prompt. */
    public void onCancelButtonSelected(View view) {
        // Null when no download was started. A cancel that lands after the body is written but
        // before the posted check still discards the file; once the file is renamed, the archive
        // stays.
        if (_download != null) {
            _download.cancel();
        }
        // The prompt hides even without an archive, and shows again the next time the view is
        // created.
        _prompt.setVisibility(View.GONE);
    }
}
