// Stand-in for maps-utils' KmlLayer (Play services can't run here): reads a KML document and
// counts its Placemarks; adding it to the map puts it in the GoogleMap's list of KML layers.
package com.google.maps.android.data.kml;

import android.content.Context;
import android.util.Xml;

import com.google.android.gms.maps.GoogleMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

public class KmlLayer {
    private final GoogleMap map;
    private int placemarkCount;

    public KmlLayer(GoogleMap map, InputStream stream, Context context) throws XmlPullParserException, IOException {
        this.map = map;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(stream, null);
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && "Placemark".equals(parser.getName())) {
                placemarkCount++;
            }
        }
        stream.close();
    }

    public int getPlacemarkCount() {
        return placemarkCount;
    }

    public void addLayerToMap() {
        if (!map.getKmlLayers().contains(this)) {
            map.getKmlLayers().add(this);
        }
    }

    public void removeLayerFromMap() {
        map.getKmlLayers().remove(this);
    }

    public boolean isLayerOnMap() {
        return map.getKmlLayers().contains(this);
    }
}
