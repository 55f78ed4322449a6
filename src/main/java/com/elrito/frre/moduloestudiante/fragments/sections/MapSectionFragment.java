/*
 * Shows a map with one marker per campus location, where each marker's snippet gives the distance
 * from the device's last known position. onCreateView wires the MapView's lifecycle and calls
 * initilizeMap, which gets the map, reads a location fix into myPosition, and then builds markers,
 * bounds and listeners through buildMapa. The googleMap field guards setup so it runs once per
 * view, and onDestroyView resets it. Tapping an info window opens the Google Maps app with
 * directions to that marker's position.
 */
package com.elrito.frre.moduloestudiante.fragments.sections;

import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.elrito.frre.moduloestudiante.R;
import com.elrito.frre.moduloestudiante.fragments.PlaceholderFragment;
import com.elrito.frre.moduloestudiante.geo.GeoLocationsUtils;

import java.io.InputStream;
import java.util.ArrayList;

public class MapSectionFragment extends PlaceholderFragment {

    private GoogleMap googleMap;
    /**
     * Filled by buildMapa from its constant string; each entry becomes one marker.
     */
    private ArrayList<MapItems> items = new ArrayList<MapItems>();
    private MapView mMapView;
    private TextView currentMarker;
    /**
     * Set only when an enabled provider exists and has a cached fix; otherwise myPosition stays
     * null and is passed as is to the distance call.
     */
    private Location myLocation;
    private LatLng myPosition;

    @Override
    public String getRequestURI() {
        return null;
    }

    @Override
    public void onResponse(InputStream result) {

    }

    @Override
    public void onResponse(String response) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout id is set before the base onCreateView is called, and that call returns the
        // view searched below.
        setFragmentId(R.layout.fragment_map);

        View theView = super.onCreateView(inflater, container, savedInstanceState);

        currentMarker = (TextView)theView.findViewById(R.id.distance);

        mMapView = (MapView)theView.findViewById(R.id.mapView);

        // A MapView must receive the host's lifecycle calls. onResume follows onCreate at once so
        // the map is active from its first display, and the overrides at the end forward the later
        // calls.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();

        // Any exception from map setup is logged, and the progress is hidden either way.
        try
        {
            initilizeMap();
            showProgress(false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            showProgress(false);
        }

        return theView;
    }

    /**
     * Throws nothing itself apart from what buildMapa throws; onCreateView catches all of it and
     * hides the progress either way.
     */
    private void initilizeMap() throws Exception {

        // Setup runs once per view, while googleMap is still null.
        if (googleMap == null)
        {
            try {
                // An initialization failure is only logged, and setup goes on to getMap.
                MapsInitializer.initialize(getActivity().getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // On a null map a toast is shown and setup stops, leaving googleMap null so the next
            // created view tries again.
            googleMap = mMapView.getMap();
            if (googleMap == null) {
                Toast.makeText(getActivity().getApplicationContext(), "Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
                return;
            }
            googleMap.setMyLocationEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);

            // Get LocationManager object from System Service LOCATION_SERVICE
            LocationManager locationManager = (LocationManager) getActivity().getSystemService(
                    getActivity().LOCATION_SERVICE);

            // Create a criteria object to retrieve provider
            Criteria criteria = new Criteria();
            // getBestProvider(criteria, true) considers only enabled providers and returns null
            // when none qualifies, which the check below handles.
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(true);
            criteria.setPowerRequirement(Criteria.POWER_HIGH);

            // Get the name of the best provider
            String provider = locationManager.getBestProvider(criteria, true);

            if (provider != null) {

                // Get Current Location
                myLocation = locationManager.getLastKnownLocation(provider);

                if(myLocation!=null){

                    double latitude = myLocation.getLatitude();

                    // Get longitude of the current location
                    double longitude = myLocation.getLongitude();

                    // Create a LatLng object for the current location
                    myPosition = new LatLng(latitude, longitude);

                }

            }

            getFirstTime();

        }

    }

    private void getFirstTime() {
        buildMapa();
    }

    /**
     * Parses the constant into MapItems, adds a marker per item, and registers the marker, camera
     * and info window listeners on googleMap, which must already be non-null.
     */
    public void buildMapa() {

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // Records are split by "/", fields by ":" and the coordinates by ",": a record
        // "A:1.5,2.5:B" yields name A, lat "1.5", longitude "2.5" and title B. A record without
        // all three fields throws, and that exception reaches the catch in onCreateView.
        String locations = "French 414:-27.450975,-58.979536:Edificio Central/Avenida Laprida 410:-27.448024,-58.975738:Anexo";

        String[] locationsParsed = locations.split("/");

        for (int i = 0; i < locationsParsed.length; i++)
        {
            String location = locationsParsed[i];
            String[] currentLocation = location.split(":");
            String[] coords = currentLocation[1].split(",");
            MapItems map = new MapItems(currentLocation[0], coords[0], coords[1], currentLocation[2]);
            items.add(map);
        }

        int image;
        String kms;
        for (final MapItems item : items)
        {
            Double lat = Double.valueOf(item.getLat());
            Double longt = Double.valueOf(item.getLongt());
            LatLng pos = new LatLng(lat, longt);

            builder.include(pos);

            // Four corners 0.001 degrees around each point widen the bounds: lat 10.0 and lng 20.0
            // add 9.999 to 10.001 by 19.999 to 20.001, so a single marker still gives a non-empty
            // area.
            builder.include(new LatLng(lat + 0.001, longt + 0.001));
            builder.include(new LatLng(lat + 0.001, longt - 0.001));
            builder.include(new LatLng(lat - 0.001, longt + 0.001));
            builder.include(new LatLng(lat - 0.001, longt - 0.001));
            image = R.drawable.ic_launcher;

            try
            {
                // The distance is rounded to a whole number before display: 2.6 becomes 3 and the
                // snippet reads "Distancia: 3 kms".
                kms = String.valueOf(new Double(Math.round(GeoLocationsUtils.calculationByDistance(myPosition, pos))).intValue());
                kms = "Distancia: " + kms + " kms";
            }
            catch (Exception e)
            {
                // Any exception from the distance step falls back to this fixed snippet.
                kms = "Universidad Tecnologica Nacional";
            }

            googleMap.addMarker(new MarkerOptions()
                                    .position(pos)
                                    .title(item.getCurrentName())
                                    .snippet(kms)
                                    .icon(BitmapDescriptorFactory.fromResource(image))
            );
        }

        // Returning false keeps the map's default marker behavior of centering on the marker and
        // opening its info window.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
                {
                    @Override
                    public boolean onMarkerClick(Marker marker)
                    {
                        return false;
                    }
                }
        );

        // Waits for the first camera change rather than moving the camera right away, then fits
        // all bounds with 50 px padding and removes itself so the fit happens once.
        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener()
                                            {
                                                @Override
                                                public void onCameraChange(CameraPosition arg0)
                                                {
                                                    googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
                                                    googleMap.setOnCameraChangeListener(null);
                                                }
                                            }
        );

        googleMap.setInfoWindowAdapter(new SwipperInfoWindowAdapter(getActivity()));
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // Builds a directions URI with daddr set to "lat,lng" and pins the intent to the
                // Maps app's activity class.
                LatLng pos = marker.getPosition();

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + pos.latitude + "," + pos.longitude));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_LAUNCHER );
                intent.setClassName("com.google.android.apps.maps","com.google.android.maps.MapsActivity");
                startActivity(intent);
            }
        });
    }

    /**
     * Holds one parsed record with its coordinates kept as strings; buildMapa converts them with
     * Double.valueOf.
     */
    private class MapItems {

        private String locationName;
        private String lat;
        private String longt;
        private String currentName;

        public MapItems(String locationName, String lat, String longt, String currentName) {
            this.locationName = locationName;
            this.lat = lat;
            this.longt = longt;
            this.currentName = currentName;
        }

        public String getCurrentName() {
            return currentName;
        }

        public void setCurrentName(String currentName) {
            this.currentName = currentName;
        }

        public String getLocationName() {
            return locationName;
        }

        public void setLocationName(String locationName) {
            this.locationName = locationName;
        }

        public String getLat() {
            return lat;
        }

        public void setLat(String lat) {
            this.lat = lat;
        }

        public String getLongt() {
            return longt;
        }

        public void setLongt(String longt) {
            this.longt = longt;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The map is destroyed before googleMap is cleared, so initilizeMap fetches a fresh one
        // for the next view.
        mMapView.onDestroy();
        // A new view gets its own map.
        googleMap = null;
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        mMapView.onLowMemory();
    }
}
