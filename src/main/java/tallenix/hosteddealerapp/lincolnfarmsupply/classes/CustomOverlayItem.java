/*
 * Map marker that adds an integer item id to the point, title and snippet held by the base overlay
 * item.
 */
package tallenix.hosteddealerapp.lincolnfarmsupply.classes;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class CustomOverlayItem extends OverlayItem{

	public int itemId;
	
	public CustomOverlayItem(GeoPoint point, String title, String snippet, int id) {
		super(point, title, snippet);
		itemId=id;
	}
}
