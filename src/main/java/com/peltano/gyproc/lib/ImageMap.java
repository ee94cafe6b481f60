package com.peltano.gyproc.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.peltano.gyproc.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A picture with tappable areas. The map attribute names a map element of res/xml/maps.xml,
 * whose area elements give each area's android:id, its shape ("rect": left,top,right,bottom, or
 * "poly": x1,y1,x2,y2,...) and coords in the picture's own pixels, and any other attributes,
 * such as name and href, read back through getAreaAttribute.
 */
public class ImageMap extends ImageView {

	private static final String TAG = "ImageMap";
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	/**
	 * Told the id of the area that a tap falls in.
	 */
	public interface OnImageMapClickedHandler {
		void onImageMapClicked(int id);
	}

	private final List<Area> areas = new ArrayList<Area>();
	private final List<OnImageMapClickedHandler> handlers = new ArrayList<OnImageMapClickedHandler>();

	public ImageMap(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageMap);
		String mapName = a.getString(R.styleable.ImageMap_map);
		a.recycle();
		if (mapName != null) {
			loadMap(mapName);
		}
	}

	private void loadMap(String mapName) {
		XmlResourceParser xpp = getResources().getXml(R.xml.maps);
		try {
			boolean inMap = false;
			for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
				if (event == XmlPullParser.START_TAG && xpp.getName().equals("map")) {
					inMap = mapName.equals(xpp.getAttributeValue(null, "name"));
				} else if (event == XmlPullParser.START_TAG && inMap && xpp.getName().equals("area")) {
					areas.add(new Area(xpp));
				}
			}
		} catch (XmlPullParserException e) {
			Log.e(TAG, "Unable to read map " + mapName, e);
		} catch (IOException e) {
			Log.e(TAG, "Unable to read map " + mapName, e);
		} finally {
			xpp.close();
		}
	}

	public void addOnImageMapClickedHandler(OnImageMapClickedHandler handler) {
		handlers.add(handler);
	}

	/**
	 * The value of the named attribute of the area with this id, or null.
	 */
	public String getAreaAttribute(int areaId, String attributeName) {
		for (Area area : areas) {
			if (area.id == areaId) {
				return area.attributes.get(attributeName);
			}
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// from view coordinates back to the picture's pixels
			float[] point = { event.getX() - getPaddingLeft(), event.getY() - getPaddingTop() };
			Matrix inverse = new Matrix();
			getImageMatrix().invert(inverse);
			inverse.mapPoints(point);
			for (Area area : areas) {
				if (area.contains(point[0], point[1])) {
					for (OnImageMapClickedHandler handler : handlers) {
						handler.onImageMapClicked(area.id);
					}
					break;
				}
			}
		}
		return true;
	}

	private static class Area {
		final int id;
		final Map<String, String> attributes = new HashMap<String, String>();
		final boolean rect;
		final float[] coords;

		Area(XmlResourceParser xpp) {
			id = xpp.getAttributeResourceValue(ANDROID_NS, "id", 0);
			for (int i = 0; i < xpp.getAttributeCount(); i++) {
				attributes.put(xpp.getAttributeName(i), xpp.getAttributeValue(i));
			}
			rect = "rect".equals(attributes.get("shape"));
			String[] values = attributes.get("coords").split(",");
			coords = new float[values.length];
			for (int i = 0; i < values.length; i++) {
				coords[i] = Float.parseFloat(values[i].trim());
			}
		}

		boolean contains(float x, float y) {
			if (rect) {
				return x >= coords[0] && y >= coords[1] && x <= coords[2] && y <= coords[3];
			}
			// poly: a ray from the point crosses the outline an odd number of times
			boolean inside = false;
			for (int i = 0, j = coords.length - 2; i < coords.length; j = i, i += 2) {
				if ((coords[i + 1] > y) != (coords[j + 1] > y)
						&& x < (coords[j] - coords[i]) * (y - coords[i + 1]) / (coords[j + 1] - coords[i + 1]) + coords[i]) {
					inside = !inside;
				}
			}
			return inside;
		}
	}
}
