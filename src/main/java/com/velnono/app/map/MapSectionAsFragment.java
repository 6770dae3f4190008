package com.velnono.app.map;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.velnono.R;
import com.velnono.app.OfflineMapFragment;
import com.velnono.app.city_guide.MsCityGuideDetailFragmentActivity;
import com.velnono.core.helper.DataManager;
import com.velnono.core.helper.GFIStringUtil;
import com.velnono.core.helper.PDFTools;
import com.velnono.core.model.ExploreObject;
import com.velnono.core.model.Hotel;
import com.velnono.core.model.MarkerOptionsProvider;
import com.velnono.core.model.Neighborhood;
import com.velnono.core.model.Nightlife;
import com.velnono.core.model.Restaurant;
import com.velnono.core.model.Shopping;
import com.velnono.core.model.Sightseeing;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.OverlayItem;

public class MapSectionAsFragment extends Fragment
        implements GoogleMap.OnInfoWindowClickListener, OfflineMapFragment.OnOverlayItemTapListener, CustomMapFragment.MapCallback {
    private final static String TAG = MapSectionAsFragment.class.getSimpleName();
    private static final int REQUEST_PERMISSION_LOCATION_CODE = 0;

    private CustomMapFragment _mapFragment;
    private GoogleMap _googleMap;
    private LinearLayout _filterMenuFilters;
    private OfflineMapFragment _offlineMapFragment;
    private Button _offlineOnlineButton;
    private boolean _offlineMapVisible = false;
    private HashMap<Marker, MarkerOptionsProvider> _markerProviderIndex;
    private HashMap<OverlayItem, MarkerOptionsProvider> _offlineMarkersIndex;
    private HashMap<Class,ArrayList<Marker>> _markers;
    private HashMap<Class,ArrayList<OverlayItem>> _offlineMarkers;
    private ArrayList<OverlayItem> _offlineOverlayItems;
    private ArrayList<Class> _enabledFilters;
    private CheckBox hotelButton;
    private boolean mIsAlreadyLocated = false;
    private boolean hasLocationAccess = false;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.custom_filter_map_as_fragment_layout, container, false);

        String mapSectionName = DataManager.getInstance().getApp().getHomeMapButton();
        // Falls back to the localised "homeMapButton" string when the app config gives no map
        // section name.
        getActivity().setTitle( (mapSectionName==null)? GFIStringUtil.GFIgetString("homeMapButton") : mapSectionName);

        FlurryAgent.logEvent("Online_Map_shown");

        // Recall references to objects in filter menu
        LinearLayout filterMenu = (LinearLayout) view.findViewById(R.id.filter_map_filter_menu);
        _filterMenuFilters = (LinearLayout) filterMenu.findViewById(R.id.filter_map_filters);
        _filterMenuFilters.setVisibility(View.GONE);
        _offlineOnlineButton = (Button) filterMenu.findViewById(R.id.filter_map_offline_button);
        _offlineOnlineButton.setVisibility(View.GONE);

        // Setup map, markers storage, filters state
        _markers = new HashMap<Class,ArrayList<Marker>>();
        _markerProviderIndex = new HashMap<Marker, MarkerOptionsProvider>();
        _offlineMarkers = new HashMap<Class, ArrayList<OverlayItem>>();
        _offlineOverlayItems = new ArrayList<OverlayItem>();
        _offlineMarkersIndex = new HashMap<OverlayItem, MarkerOptionsProvider>();
        _enabledFilters = new ArrayList<Class>();

        // The hotel checkbox is stored in a field so onMapReady can pass it to
        // onHotelFilterSelected. It starts checked.
        hotelButton = (CheckBox) view.findViewById(R.id.filter_map_filter_hotel_button);
        hotelButton.setText(" "+GFIStringUtil.GFIgetString(getString(R.string.filter_map_the_hotel)));
        hotelButton.setChecked(true);

        // recall references in general menu items
        ImageButton filterMapFilterButton = (ImageButton)view.findViewById(R.id.filter_map_filter_button);
        ImageButton filterMapMetroButton = (ImageButton)view.findViewById(R.id.filter_map_metro_button);
        // The metro and bus buttons are hidden when the app config has no document for them. Their
        // click handlers pass that value to PDFTools.
        if (DataManager.getInstance().getApp().getMetro()==null){
            filterMapMetroButton.setVisibility(View.GONE);
        }
        ImageButton filterMapBusButton = (ImageButton)view.findViewById(R.id.filter_map_bus_button);
        if (DataManager.getInstance().getApp().getBus()==null){
            filterMapBusButton.setVisibility(View.GONE);
        }
        ImageButton filterMapLocationButton = (ImageButton)view.findViewById(R.id.filter_map_location_button);

        // recall references in filter submenu items
        CheckBox sightSeeingButton = (CheckBox) view.findViewById(R.id.map_filter_sightseeing_button);
        CheckBox neighborhoodButton = (CheckBox) view.findViewById(R.id.map_filter_neighborhood_button);
        CheckBox shoppingButton = (CheckBox) view.findViewById(R.id.map_filter_shopping_button);
        CheckBox restaurantsButton = (CheckBox) view.findViewById(R.id.map_filter_restaurants_button);
        CheckBox nightlifeButton = (CheckBox) view.findViewById(R.id.map_filter_nightlife_button);

        // Localise labelling strings
        _offlineOnlineButton.setText( GFIStringUtil.GFIgetString( getString(_offlineMapVisible ? R.string.filter_map_online_map : R.string.filter_map_offline_map)));
        sightSeeingButton.setText( GFIStringUtil.GFIgetString( getString(R.string.filter_map_sightseeing)));
        neighborhoodButton.setText( GFIStringUtil.GFIgetString( getString(R.string.filter_map_neighborhood)));
        shoppingButton.setText( GFIStringUtil.GFIgetString( getString(R.string.filter_map_shopping)));
        restaurantsButton.setText( GFIStringUtil.GFIgetString( getString(R.string.filter_map_restaurants)));
        nightlifeButton.setText( GFIStringUtil.GFIgetString( getString(R.string.filter_map_nightlife)));

        // Setup event handling
        filterMapFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFilterButtonSelected( view);
            }
        });
        filterMapMetroButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMetroButtonSelected();
            }
        });
        filterMapBusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBusButtonSelected();
            }
        });
        filterMapLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLocationButtonSelected( view);
            }
        });
        _offlineOnlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOfflineOnlineMapSelected( view);
            }
        });
        hotelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onHotelFilterSelected( view);
            }
        });
        sightSeeingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSightseeingFilterSelected( view);
            }
        });
        neighborhoodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNeighborhoodFilterSelected( view);
            }
        });
        shoppingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onShoppingFilterSelected( view);
            }
        });
        restaurantsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRestaurantsFilterSelected(view);
            }
        });
        nightlifeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNightlifeFilterSelected(view);
            }
        });
        return view;
    }

    @Override
    public void onStart(){
        super.onStart();
        // The online map fragment is created on the first onStart only, and onMapReady then sets up
        // the listeners, the hotel marker and the camera. Later starts keep it with its markers.
        if (getView()!=null && _mapFragment==null) {
            // Create the map fragment as child fragment
            _mapFragment = CustomMapFragment.newInstance();
            _mapFragment.setMapCallback(this);
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.replace(R.id.map, _mapFragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (googleMap != null) {
            _googleMap = googleMap;
            _googleMap.setOnInfoWindowClickListener(this);

            // Location is enabled at once if fine location is already granted. Otherwise both fine
            // and coarse are requested, and onRequestPermissionsResult enables it later.
            if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                setLocationEnabled();
            } else {
                hasLocationAccess = false;
                requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},
                        REQUEST_PERMISSION_LOCATION_CODE);
            }

            // Hide the built-in location button, the filter menu has its own
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            // Start with the hotel selected
            onHotelFilterSelected( hotelButton);

            // Initial camera is the hotel position at zoom 12. It is later replaced by the bounds
            // animation in setLocationEnabled once a first location fix arrives.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    DataManager.getInstance().getHotel().getAddress().getLatLng(), 12f));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked, and only if it is for fine location. A grant of coarse
        // location alone does not enable the location layer.
        if (requestCode == REQUEST_PERMISSION_LOCATION_CODE && permissions.length > 0 && grantResults.length > 0) {
            if (permissions[0].equals(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setLocationEnabled();
                }
            }
        }
    }

    private void setLocationEnabled() {
        hasLocationAccess = true;

        // The grant is checked again here because the Google Maps calls below require the location
        // permission at the time they are made.
        if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            _googleMap.setMyLocationEnabled(true);

            _googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(Location location) {
                    // Check if myLocation found at first load, then the camera auto move to fit myLocation and hotel marker into center
                    if (!mIsAlreadyLocated) {
                        mIsAlreadyLocated = true;
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        builder.include(new LatLng(location.getLatitude(), location.getLongitude()));
                        builder.include(DataManager.getInstance().getHotel().getAddress().getLatLng());
                        // Fits both the user's position and the hotel, with a padding of 200
                        // pixels around the bounds.
                        _googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 200));
                    }
                }
            });
        }
    }

    // Toggles the filter submenu and the offline/online button
    public void onFilterButtonSelected(View view){
        _filterMenuFilters.setVisibility(_filterMenuFilters.getVisibility()==View.GONE ? View.VISIBLE : View.GONE);
        // The offline/online button always mirrors the filter submenu visibility: shown when the
        // submenu opens, hidden when it closes.
        _offlineOnlineButton.setVisibility(_filterMenuFilters.getVisibility()==View.GONE ? View.GONE : View.VISIBLE);

        // Force fragment redraw to paint over map area after turning the offline menu off
        if (_offlineMapVisible) {
            _offlineMapFragment.getMapView().invalidate();
        }

    }

    public void onMetroButtonSelected(){
        FlurryAgent.logEvent("Subway_Map_Shown");
        PDFTools.showPDFUrl(getActivity(), DataManager.getInstance().getApp().getMetro());
    }

    public void onBusButtonSelected(){
        FlurryAgent.logEvent("Bus_Map_Shown");
        PDFTools.showPDFUrl(getActivity(), DataManager.getInstance().getApp().getBus());
    }



    public void onLocationButtonSelected(View view) {
        if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // getMyLocation returns null until the location layer has a fix. In that case a toast
            // is shown instead of moving the camera.
            Location l = _googleMap.getMyLocation();
            if (l != null) {
                _googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(l.getLatitude(), l.getLongitude())));
            } else {
                String noLocationSTR = GFIStringUtil.GFIgetString(getString(R.string.nolocation));
                Toast toast = Toast.makeText(getActivity(), noLocationSTR, Toast.LENGTH_SHORT);
                toast.show();
            }
        } else {
            // Without permission, the button only re-requests it. The user must tap again after
            // granting to centre on their location.
            requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},
                    REQUEST_PERMISSION_LOCATION_CODE);
        }
    }

    /**
     * Switches between online (google, over GMS, map) and offline (OsmDroid map). To do so, we change the fragment that occupies the <tt>map</tt> container
     * and change the text on the link that triggered the event.
     * @param view Button that triggered the event
     */
    public void onOfflineOnlineMapSelected(View view){
        FlurryAgent.logEvent("Offline_Map_Download");

        Button button = (Button) view;
        // The offline fragment goes through getFragmentManager, while onStart adds the online map
        // through getChildFragmentManager. Both target the R.id.map container.
        FragmentManager fm = getFragmentManager();

        // _offlineMapVisible decides which map every filter call targets, so it is flipped before
        // resetFilters runs. That way the filters are rebuilt on the map now shown.
        if (_offlineMapVisible) { // switch to online
            if (_mapFragment.getView()!=null){
                _mapFragment.getView().setVisibility(View.VISIBLE);
            }
            // The offline fragment instance is kept in the field after removal. Switching back
            // reuses it, along with any cached overlay items in _offlineMarkers.
            fm.beginTransaction().remove(_offlineMapFragment).commit();
            button.setText( GFIStringUtil.GFIgetString(getString(R.string.filter_map_offline_map)));
            _offlineMapVisible = false;
            resetFilters();
        } else { // switch to offline
            if (_offlineMapFragment==null){
                _offlineMapFragment = new OfflineMapFragment();
            }
            _offlineMapFragment.setOnOverlayItemTapListener(this);
            fm.beginTransaction().replace(R.id.map, _offlineMapFragment).commit();
            button.setText( GFIStringUtil.GFIgetString(getString(R.string.filter_map_online_map)));
            _offlineMapVisible = true;
            resetFilters();

            // The offline map is centred on the online map's camera target, but only when the
            // offline fragment already has a map controller. On its first creation the controller
            // may not exist yet, and the centring is skipped.
            if (_offlineMapFragment.getMapController()!=null){
                _mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        LatLng target = googleMap.getCameraPosition().target;
                        GeoPoint center = new GeoPoint(target.latitude,target.longitude);
                        _offlineMapFragment.getMapController().setCenter(center);
                    }
                });
            }
        }
    }
    public void onDownloadMapButtonSelected(View view) {
        _offlineMapFragment.onDownloadMapButtonSelected(view);
    }
    public void onCancelButtonSelected(View view) {
        _offlineMapFragment.onCancelButtonSelected(view);
    }
    public void onNeighborhoodFilterSelected(View view){
        CheckBox button = (CheckBox) view;
        if (button.isChecked()) {
            enableFilter(Neighborhood.class, DataManager.getInstance().getNeighborhoods());
        } else {
            disableFilter(Neighborhood.class);
        }
        // Checked filters are drawn fully opaque and unchecked ones at 30% alpha. The same rule is
        // repeated in every filter handler.
        view.setAlpha(button.isChecked() ? 1.0f : 0.3f);
    }
    public void onSightseeingFilterSelected(View view){
        CheckBox button = (CheckBox) view;
        if (button.isChecked()) {
            enableFilter(Sightseeing.class, DataManager.getInstance().getSightseeing());
        } else {
            disableFilter(Sightseeing.class);
        }
        view.setAlpha(button.isChecked() ? 1.0f : 0.3f);
    }
    public void onHotelFilterSelected(View view) {
        CheckBox button = (CheckBox) view;
        if (button.isChecked()) {
            // The hotel is a single provider, so it is wrapped in a one-element list to fit
            // enableFilter.
            ArrayList<MarkerOptionsProvider> h = new ArrayList<MarkerOptionsProvider>();
            h.add(DataManager.getInstance().getHotel());
            enableFilter(Hotel.class, h);
        } else {
            disableFilter(Hotel.class);
        }
        view.setAlpha(button.isChecked() ? 1.0f : 0.3f);
    }
    public void onShoppingFilterSelected(View view) {
        CheckBox button = (CheckBox) view;
        if (button.isChecked()) {
            enableFilter(Shopping.class, DataManager.getInstance().getShopping());
        } else {
            disableFilter(Shopping.class);
        }
        view.setAlpha(button.isChecked() ? 1.0f : 0.3f);
    }
    public void onRestaurantsFilterSelected(View view) {
        CheckBox button = (CheckBox) view;
        if (button.isChecked()) {
            enableFilter(Restaurant.class, DataManager.getInstance().getRestaurants());
        } else {
            disableFilter(Restaurant.class);
        }
        view.setAlpha(button.isChecked() ? 1.0f : 0.3f);
    }
    public void onNightlifeFilterSelected(View view) {
        CheckBox button = (CheckBox) view;
        if (button.isChecked()) {
            enableFilter(Nightlife.class, DataManager.getInstance().getNightlife());
        } else {
            disableFilter(Nightlife.class);
        }
        view.setAlpha(button.isChecked() ? 1.0f : 0.3f);
    }


    /**
     * Enables the filter for explore type <tt>explore</tt>. In turn, it will create the list of markers that correspond to the objects in the class and
     * add them to the map. As a side-effect, the method adds <tt>explore</tt> to the list of enabled filters.
     * There are 2 possible cases:
     * <ul>
     *     <li>The markers have not been created before. In this case the method creates them via the providers' <tt>getAllMarkersOptions()</tt>, creates
     *     the markers and adds them to the map. It also saves the list of markers to be able to remove them from displays when the filter is disabled and to
     *     re-create them very quickly if the filter is enabled again.
     *     <li>The markers were created before. In this case, we will simply call <tt>marker.setVisible(true)</tt> on each marker to reveal them on the map. </li>
     * </ul>
     * The method will check if the map is 'online' or 'offline'. If it is online it will use Google's API. Otherwise it will fall
     * back to the OsmDroid map and arguments.
     * @param explore Explore class of the filter that we want to enable, such as <tt>Restaurant.class</tt> or <tt>Nightlife.class</tt>
     */
    private void enableFilter(Class explore){
        // Rebuilds the provider list for a class from DataManager, used when replaying filters.
        // Classes other than the six handled here leave col null and are skipped.
        ArrayList<? extends MarkerOptionsProvider> col = null;
        if (explore==Neighborhood.class){
            col = DataManager.getInstance().getNeighborhoods();
        } else if (explore==Sightseeing.class){
            col = DataManager.getInstance().getSightseeing();
        } else if (explore==Hotel.class){
            ArrayList<MarkerOptionsProvider> h = new ArrayList<MarkerOptionsProvider>();
            h.add( DataManager.getInstance().getHotel());
            col = h;
        } else if (explore==Shopping.class){
            col =  DataManager.getInstance().getShopping();
        } else if (explore==Restaurant.class){
            col = DataManager.getInstance().getRestaurants();
        } else if (explore==Nightlife.class){
            col = DataManager.getInstance().getNightlife();
        }

        if (col!=null){
            enableFilter(explore, col);
        }
    }
    /**
     * Both maps keep one list per filter class, built on first enable and reused afterwards. Each
     * call appends the class to _enabledFilters without checking, so resetFilters later replays it
     * once per entry.
     */
    private void enableFilter(Class explore, ArrayList<? extends MarkerOptionsProvider> p){
        // Mark the explore type for this filter
        _enabledFilters.add(explore);
        if (_offlineMapVisible){
            ArrayList<OverlayItem> overlayItems;
            // get the previous offline markers
            // Check if we have created them before, if not create them and add them to the map
            overlayItems = _offlineMarkers.get(explore);
            // On the offline map, items are created only the first time a class is enabled. Only
            // ExploreObject providers go into _offlineMarkersIndex, so onOverlayTapped ignores taps
            // on anything else.
            if (overlayItems==null){
                overlayItems = new ArrayList<OverlayItem>();
                for (MarkerOptionsProvider b : p){
                    OverlayItem o = b.getOverlayItem(getActivity());
                    overlayItems.add(o);
                    if (b instanceof ExploreObject){
                        _offlineMarkersIndex.put(o,b);
                    }
                }
                _offlineMarkers.put(explore, overlayItems);
            } else {
                overlayItems = _offlineMarkers.get(explore);
            }

            // Add all the overlay items, they'll be drawn next time we repaint
            _offlineOverlayItems.addAll(overlayItems);
            // Sort the overlay items by latitude
            Collections.sort(_offlineOverlayItems, new OverlayItemGeopointComparator());
            _offlineMapFragment.getMapOverlay().removeAllItems();
            _offlineMapFragment.getMapOverlay().addItems(_offlineOverlayItems);
            if (_offlineMapFragment.getMapView()!=null){
                _offlineMapFragment.getMapView().invalidate();
            }
        } else {
            ArrayList<Marker> markers;
            // get the previous online markers
            // Check if we have created them before, if not create them and add them to the map
            markers = _markers.get(explore);
            // Online markers are added to the Google map only once per class. Later enables just
            // make the same Marker objects visible again. _markerProviderIndex keeps each marker
            // mapped to its provider for info-window clicks.
            if (markers==null){
                markers = new ArrayList<Marker>();
                for (MarkerOptionsProvider b : p){
                    // A single MarkerOptionsProvider may generate several marker options, loop through all of them
                    for (MarkerOptions m : b.getAllMarkersOptions()){
                        Marker marker = _googleMap.addMarker(m);
                        _markerProviderIndex.put(marker,b);
                        markers.add(marker);
                    }
                }
                // Keep track of them in case we have to hide/delete them later
                _markers.put(explore, markers);
            } else {
                markers = _markers.get(explore);
                for (Marker o : markers){
                    o.setVisible(true);
                }
            }
        }
    }
    /**
     * On the online map, markers are hidden, not removed, so a later enable can reuse them. On the
     * offline map, items are taken off the overlay and out of the combined list.
     */
    private void disableFilter(Class explore){
        // Remove the filter from the enabled filters
        _enabledFilters.remove(explore);
        if (_offlineMapVisible){
            ArrayList<OverlayItem> markers = _offlineMarkers.get(explore);
            if (markers!=null){
                for (OverlayItem o : markers){
                    _offlineMapFragment.getMapOverlay().removeItem(o);
                    // Also take them out of the active markers list, otherwise they'll still get painted again
                    _offlineOverlayItems.remove(o);
                }
            }
            // This call needs _offlineMapFragment to be set, which only happens after switching to
            // the offline map.
            _offlineMapFragment.getMapView().invalidate();
        } else {
            ArrayList<Marker> markers = _markers.get(explore);
            if (markers!=null){
                for (Marker o : markers) {
                    o.setVisible(false);
                }
            }
        }
    }

    // Reset all markers
    private void resetFilters(){
        if (_offlineMapVisible){
            // Get all overlay items and then remove them from the overlay
            for (OverlayItem o : _offlineOverlayItems){
                _offlineMapFragment.getMapOverlay().removeItem(o);
            }
            _offlineOverlayItems.clear();
        } else {
            // Just hide all markers
            for (ArrayList<Marker> ms : _markers.values()){
                if (ms!=null){
                    for (Marker m : ms){
                        m.setVisible(false);
                    }
                }
            }
        }
        // Recreate the markers
        ArrayList<Class> filters = new ArrayList<Class>(_enabledFilters);
        _enabledFilters.clear();
        for (Class e : filters){
            enableFilter(e);
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // When we click on the marker info window, fetch the corresponding attached MarkerOptionsProvider
        // and if it's an instance of ExploreObject start the corresponding activity.
        MarkerOptionsProvider b = _markerProviderIndex.get(marker);
        if (b instanceof ExploreObject){
            ExploreObject r = (ExploreObject)b;
            Intent intent = new Intent(getActivity(), MsCityGuideDetailFragmentActivity.class);
            intent.putExtra("PARAM_TYPE",r.getExploreType());
            intent.putExtra("PARAM_ID", r.getId());
            startActivity(intent);
        }
    }

    @Override
    public void onOverlayTapped(OverlayItem item) {
        MarkerOptionsProvider m = _offlineMarkersIndex.get(item);
        if (m!=null){
            // This cast holds because only ExploreObject providers are ever stored in
            // _offlineMarkersIndex.
            ExploreObject b = (ExploreObject)m;

            Intent intent = new Intent(getActivity(), MsCityGuideDetailFragmentActivity.class);
            intent.putExtra("PARAM_ID", b.getId());
            intent.putExtra("PARAM_TYPE", b.getExploreType());

            startActivity(intent);
        }
    }

    private class OverlayItemGeopointComparator implements Comparator<OverlayItem> {
        @Override
        public int compare(OverlayItem lhs, OverlayItem rhs) {
            int lhsLatitude = lhs.getPoint().getLatitudeE6();
            int rhsLatitude = rhs.getPoint().getLatitudeE6();
            // Compares the integer E6 latitudes directly, with ties returned as 0. Longitude is
            // not used.
            return (lhsLatitude<rhsLatitude) ? -1 : ((lhsLatitude>rhsLatitude) ? 1 : 0);
        }
    }

}
