package ir.lanrevex.iranoffline;

import org.mapsforge.android.maps.overlay.OverlayItem;

/**
 * Empty subclass of the mapsforge OverlayItem that adds no fields or behaviour.
 */
public class Marker extends OverlayItem {

}
