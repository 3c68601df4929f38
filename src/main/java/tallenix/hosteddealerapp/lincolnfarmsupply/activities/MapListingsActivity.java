/*
 * Plots the listings carried in the intent as markers on a MapView, and opens a listing's details
 * when its popup is tapped. onCreate turns each listing's text coordinates into micro-degree
 * GeoPoints, tracks their bounding box and feeds CustomOverlayItems to a MapOverlay. It then zooms
 * and centres on that box. MapOverlay talks back through the static setPopup, setOverlayItem and
 * removePopupBubble, which share the static map, bubble and item. The bubble's click handler reads
 * whichever item was set last.
 */
package tallenix.hosteddealerapp.lincolnfarmsupply.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.util.List;

import tallenix.hosteddealerapp.lincolnfarmsupply.R;
import tallenix.hosteddealerapp.lincolnfarmsupply.baseclasses.TemplateActivity;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.CustomOverlayItem;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.Listing;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.ListingsHelper;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.MapOverlay;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.MapPopupBubble;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.Utils;

/**
 * Shows the listings of the extra "listingshelper" on a map, one marker for each listing with a
 * position. MapOverlay shows a popup bubble for a tapped marker; tapping the bubble opens that
 * listing's details.
 */
public class MapListingsActivity extends TemplateActivity {

	/**
	 * The map and its one popup are static because MapOverlay reaches them through the static
	 * methods below.
	 */
	private static MapView mapView;
	private static MapPopupBubble popupBubble;
	private static CustomOverlayItem overlayItem;
	private List<Listing> lListings;
	private String sIndustry;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_listings);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mapView = (MapView) findViewById(R.id.mapView);
		// Cleared so removePopupBubble never removes a bubble left over from an earlier map of
		// this activity.
		popupBubble = null;
		lListings = ((ListingsHelper) getIntent().getSerializableExtra("listingshelper")).lListings;
		sIndustry = getIntent().getStringExtra("sIndustry");

		MapOverlay oMapOverlay = new MapOverlay(getResources().getDrawable(R.drawable.map_marker), this, mapView,
				getBaseContext());
		// Each range starts at the opposite extreme, so the first plotted point sets both of its
		// ends.
		int nMinLat = Integer.MAX_VALUE, nMaxLat = Integer.MIN_VALUE, nMinLon = Integer.MAX_VALUE, nMaxLon = Integer.MIN_VALUE;

		for (int i = 0; i < lListings.size(); i++) {
			Listing oListing = lListings.get(i);
			if (TextUtils.isEmpty(oListing.Latitude) || TextUtils.isEmpty(oListing.Longitude))
				continue;

			// Degrees become integer micro-degrees: a latitude of "40.8136" becomes 40813600.
			GeoPoint point = new GeoPoint((int) (Double.parseDouble(oListing.Latitude) * 1E6),
					(int) (Double.parseDouble(oListing.Longitude) * 1E6));
			nMinLat = Math.min(nMinLat, point.getLatitudeE6());
			nMaxLat = Math.max(nMaxLat, point.getLatitudeE6());
			nMinLon = Math.min(nMinLon, point.getLongitudeE6());
			nMaxLon = Math.max(nMaxLon, point.getLongitudeE6());

			String sPrice = Utils.formatPrice(oListing.Price, getString(R.string.currency));
			// A Year of 0 leaves the year out: Year 2015, Manufacturer "Make" and Model "M5" give
			// "2015 Make M5", while Year 0 gives "Make M5".
			String sTitle = (oListing.Year == 0 ? "" : oListing.Year + " ") + oListing.Manufacturer + " " + oListing.Model;
			// The snippet falls back to the raw Price text when formatPrice returns null. The list
			// index i rides along as the item's id, which showDetails later uses to look the
			// listing up.
			oMapOverlay.addOverlay(new CustomOverlayItem(point, sTitle, sPrice == null ? oListing.Price : sPrice, i));
		}

		if (oMapOverlay.size() > 0) {
			mapView.getOverlays().add(oMapOverlay);
			// Every marker in view, with a margin around them.
			mapView.getController().zoomToSpan((nMaxLat - nMinLat) * 3 / 2, (nMaxLon - nMinLon) * 3 / 2);
			// Example: latitudes 40000000 and 41000000 give a span of 1000000 * 3 / 2 = 1500000
			// and a centre of 40500000; a single marker gives a span of zero.
			mapView.getController().setCenter(new GeoPoint((nMinLat + nMaxLat) / 2, (nMinLon + nMaxLon) / 2));
		}
	}

	/**
	 * Removes the popup bubble from the map.
	 */
	public static void removePopupBubble() {
		if (popupBubble != null) {
			mapView.removeView(popupBubble);
		}
	}

	/**
	 * Each new popup gets a click handler that casts the map's context back to this activity and
	 * opens the item last passed to setOverlayItem. MapOverlay must therefore set the tapped
	 * marker's item before the bubble can be clicked.
	 */
	public static void setPopup(MapPopupBubble popup) {
		popupBubble = popup;
		popupBubble.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MapListingsActivity) mapView.getContext()).showDetails(overlayItem.itemId);
			}
		});
	}

	public static void setOverlayItem(CustomOverlayItem item) {
		overlayItem = item;
	}

	private void showDetails(int nIndex) {
		Intent intent = new Intent(this, DetailsActivity.class);
		intent.putExtra("oListing", lListings.get(nIndex));
		intent.putExtra("sIndustry", sIndustry);
		startActivity(intent);
	}
}
