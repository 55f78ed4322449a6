package com.google.android.gms.maps;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' GoogleMap (a renderer, not rebuilt here). It keeps the markers and
 * shows each as a text row of its MapView; a tap on a row runs the marker-click listener and, when
 * that does not consume it, shows the info window from the adapter, whose tap runs the info-window
 * listener. The camera only records where it was sent; the first move runs the camera listener.
 */
public class GoogleMap {

	private final MapView view;
	private final List<Marker> markers = new ArrayList<Marker>();
	private final UiSettings uiSettings = new UiSettings();
	private OnMarkerClickListener onMarkerClickListener;
	private OnCameraChangeListener onCameraChangeListener;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	private View infoWindow;
	private CameraUpdate camera;

	GoogleMap(MapView view) {
		this.view = view;
	}

	/**
	 * Does nothing here, so no my-location layer appears, unlike Google Maps, which shows the
	 * device's location.
	 */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	public Marker addMarker(MarkerOptions options) {
		final Marker marker = new Marker(options);
		markers.add(marker);
		TextView row = new TextView(view.getContext());
		row.setText(marker.getTitle() + "\n" + marker.getSnippet());
		row.setPadding(16, 16, 16, 16);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the listener does not consume the tap, only the info window opens; Google
				// Maps also centers the camera on the marker.
				if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
					showInfoWindow(marker);
				}
			}
		});
		view.addView(row);
		if (camera == null && onCameraChangeListener != null) {
			onCameraChangeListener.onCameraChange(new CameraPosition(marker.getPosition()));
		}
		return marker;
	}

	private void showInfoWindow(final Marker marker) {
		if (infoWindow != null) {
			view.removeView(infoWindow);
		}
		infoWindow = infoWindowAdapter != null ? infoWindowAdapter.getInfoWindow(marker) : null;
		if (infoWindow == null && infoWindowAdapter != null) {
			infoWindow = infoWindowAdapter.getInfoContents(marker);
		}
		if (infoWindow == null) {
			TextView text = new TextView(view.getContext());
			text.setText(marker.getTitle() + "\n" + marker.getSnippet());
			infoWindow = text;
		}
		infoWindow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onInfoWindowClickListener != null) {
					onInfoWindowClickListener.onInfoWindowClick(marker);
				}
			}
		});
		view.addView(infoWindow);
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
		if (listener != null && camera == null && !markers.isEmpty()) {
			listener.onCameraChange(new CameraPosition(markers.get(0).getPosition()));
		}
	}

	/**
	 * Only records the update here: nothing moves and the camera-change listener is not called,
	 * unlike Google Maps.
	 */
	public void animateCamera(CameraUpdate update) {
		camera = update;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

}
