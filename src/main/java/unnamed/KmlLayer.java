/*
 * Builds a map layer from a KML document given as a stream or a raw resource. The stream is parsed
 * with a namespace-aware pull parser, and the resulting styles, style maps, placemarks, containers
 * and ground overlays are stored in a new KmlRenderer. That renderer is then passed to the
 * superclass method a. The remaining methods delegate to superclass members, renaming some and
 * narrowing return types.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.data.Layer;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class KmlLayer extends Layer {
    public KmlLayer(GoogleMap googleMap, int resourceId, Context context) throws IOException, XmlPullParserException {
        this(googleMap, context.getResources().openRawResource(resourceId), context);
    }

    private static XmlPullParser createParser(InputStream inputFile) throws XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser f = factory.newPullParser();
        // A null encoding lets the parser detect the document's encoding itself.
        f.setInput(inputFile, null);
        return f;
    }

    @Override
    public Iterable<KmlGroundOverlay> c() {
        return super.c();
    }

    public Iterable<KmlPlacemark> getFeatures() {
        return (Iterable<KmlPlacemark>) g();
    }

    @Override
    public Iterable<KmlContainer> h() {
        return super.h();
    }

    public boolean hasFeatures() {
        return k();
    }

    public void clearFeatures() {
        super.b();
    }

    @Override
    public boolean j() {
        return super.j();
    }

    public KmlLayer(GoogleMap googleMap, InputStream inputFile, Context context) throws IOException, XmlPullParserException {
        if (inputFile == null) {
            throw new IllegalArgumentException("KML InputStream cannot be null");
        }
        KmlRenderer r = new KmlRenderer(googleMap, context);
        KmlParser p;
        try {
            XmlPullParser parser = createParser(inputFile);
            p = new KmlParser(parser);
            p.parseKml();
        } finally {
            // The stream is closed even when parsing throws, so callers must not reuse it
            // afterwards. The renderer receives data only after a successful parse.
            inputFile.close();
        }
        r.storeKmlData(p.getStyles(), p.getStyleMaps(), p.getPlacemarks(), p.getContainers(), p.getGroundOverlays());
        a(r);
    }
}
