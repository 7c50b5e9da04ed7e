package sedi.driverclient.activities.map_screen_activity;

/**
 * A map fragment of the main map screen.
 */
public interface IMapFragment {
    /**
     * Switches whether the camera follows the driver; returns true when it now follows.
     */
    boolean setMovingCameraForDriver();
}
