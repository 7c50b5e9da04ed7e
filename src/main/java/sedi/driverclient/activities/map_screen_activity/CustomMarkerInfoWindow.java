/*
 * Shows a fixed title in an osmdroid marker info window built from layout_osm_marker_info. The
 * title is stored at construction and written into the tvTitle view each time the window opens.
 * Taps on the window go to an empty listener, and closing does nothing extra.
 */
package sedi.driverclient.activities.map_screen_activity;

import android.view.View;
import android.widget.TextView;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.infowindow.MarkerInfoWindow;

import ru.dobrimir.driver.R;

/**
 * Информационное окошко маркера
 * Отображает переданное название точки
 */
public final class CustomMarkerInfoWindow extends MarkerInfoWindow {

    private final String mTitle;

    public CustomMarkerInfoWindow(String title, MapView mapView) {
        super(R.layout.layout_osm_marker_info, mapView);
        mTitle = title;
    }

    @Override
    public void onOpen(Object arg0) {
        this.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        TextView tvTitle = (TextView) this.getView().findViewById(R.id.tvTitle);
        tvTitle.setText(mTitle);
    }

    @Override
    public void onClose() {

    }
}
