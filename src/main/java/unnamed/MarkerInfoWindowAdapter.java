/*
 * Builds the contents of a map marker's info window from the marker's snippet. The snippet is
 * parsed into a MarkerRecord, and codes 1 and 2 each inflate the custom layout that shows the
 * record's note. A null marker, an unparsable snippet or any other code gives null. getInfoWindow
 * always returns null, so the map keeps its default window frame.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltafen.base.map.MarkerRecord;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class MarkerInfoWindowAdapter implements GoogleMap.OnInfoWindowClickListener, GoogleMap.InfoWindowAdapter
{
	private Activity activity;
	public MarkerInfoWindowAdapter(Activity activity)
	{
		this.activity = activity;
	}
	public View createSnippetView(MarkerRecord marker)
	{
		View view = LinearLayout.inflate(this.activity, R.layout.marker_infowindow_custom, null);
		TextView txtSnippet = (TextView) view.findViewById(R.id.txt_snippet_marker);
		txtSnippet.setText(marker.note);
		return view;
	}
	/**
	 * The body is identical to createSnippetView, so codes 1 and 2 currently render the same way.
	 */
	public View createSnippetViewAlt(MarkerRecord marker)
	{
		View view = LinearLayout.inflate(this.activity, R.layout.marker_infowindow_custom, null);
		TextView txtSnippet = (TextView) view.findViewById(R.id.txt_snippet_marker);
		txtSnippet.setText(marker.note);
		return view;
	}
	@Override
	public View getInfoContents(Marker marker)
	{
		if(marker == null)
			return null;
		MarkerRecord markerRecord =  MarkerRecord.parse(marker.getSnippet());
		if(markerRecord == null)
			return null;
		switch (markerRecord.code)
		{
			case 1:
				return createSnippetView(markerRecord);
			case 2:
				return createSnippetViewAlt(markerRecord);
			default:
				return null;
		}
	}
	@Override
	public View getInfoWindow(Marker marker)
	{
		return null;
	}

	/**
	 * Clicks on an info window are ignored.
	 */
	@Override
	public void onInfoWindowClick(Marker marker)
	{

	}
}
