package tallenix.hosteddealerapp.lincolnfarmsupply.classes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

import tallenix.hosteddealerapp.lincolnfarmsupply.R;
import tallenix.hosteddealerapp.lincolnfarmsupply.activities.MapListingsActivity;

public class MapOverlay extends ItemizedOverlay{
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	
	private Context mContext;
	private Context mBaseContext;
    private MapPopupBubble popupBubble;
    private MapView mapV;
	
	public MapOverlay(Drawable defaultMarker) {
		// boundCenterBottom anchors the marker's bottom centre on the point, so the pin tip marks
		// the location.
		super(boundCenterBottom(defaultMarker));
	}
	
    public MapOverlay(Drawable defaultMarker, Context context, MapView mapView, Context baseContext) {
        super(boundCenterBottom(defaultMarker));
        mContext = context;
        mapV = mapView;
        mBaseContext = baseContext;
    }

     
	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}
	
	public void addOverlay(OverlayItem overlay) {
	    mOverlays.add(overlay);
	    // populate() must follow every add so ItemizedOverlay re-reads size() and createItem;
	    // without it the new item is not drawn.
	    this.populate(); 
	}
	
	@Override
	public void draw(Canvas c, MapView m, boolean shadow){
	    // The shadow pass is skipped, so markers are drawn without a shadow.
	    if (!shadow) {
	        super.draw(c, m, shadow);
	    }
	}
    
    /**
     * Shows a popup bubble above the tapped marker; the earlier popup is removed first so only one
     * is on the map.
     */
    protected boolean onTap(int index) {

        //remove any popups from the view
    	MapListingsActivity.removePopupBubble();

        //get CustomOverlayItem from index of tap
        CustomOverlayItem myOverlayItem = (CustomOverlayItem) mOverlays.get(index);  
        
        popupBubble = new MapPopupBubble(mContext, null);	            
    	popupBubble = (MapPopupBubble) LayoutInflater.from(mBaseContext).inflate(R.layout.mappopupbubble, null);        
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, 0);	        
    	popupBubble.setLayoutParams(params);
        mapV.removeView(popupBubble);  	
        popupBubble.setVisibility(View.VISIBLE);

        // Calculate the popup window's height and width
        int h = (int) (65 * mBaseContext.getResources().getDisplayMetrics().density + 0.5f);
        int w = (int) (273 * mBaseContext.getResources().getDisplayMetrics().density + 0.5f);
        int marginheight = (int) (29 * mBaseContext.getResources().getDisplayMetrics().density + 0.5f);
        int marginwidth = (int) (2 * mBaseContext.getResources().getDisplayMetrics().density + 0.5f);

        // Offset popup so that pin ends up pointing to exact point.
        if(myOverlayItem.getTitle().equalsIgnoreCase("You are here.")){
	    	mapV.addView(popupBubble, new MapView.LayoutParams(w, h, myOverlayItem.getPoint(), 0, -4, MapView.LayoutParams.BOTTOM_CENTER));
        }
        else{
	    	// Add the MapView layout
	    	mapV.addView(popupBubble, new MapView.LayoutParams(w, h, myOverlayItem.getPoint(), -marginwidth, -marginheight, MapView.LayoutParams.BOTTOM_CENTER));
        }
        
        //set the popup view and overlay item to shared map activity
        MapListingsActivity.setPopup(popupBubble); 
        MapListingsActivity.setOverlayItem(myOverlayItem);  

    	//get textview of the popup title
    	TextView title = (TextView) popupBubble.findViewById(R.id.popupTitle);
        //set the popup title to the title of the item
    	title.setText(myOverlayItem.getTitle()); 
    	
    	//get textview of the popup price
    	TextView price = (TextView) popupBubble.findViewById(R.id.popupPrice);
        //set the popup price to the snippet of the item
    	price.setText(myOverlayItem.getSnippet());    	
    	        
       	// Returning true marks the tap as handled.
       	return true;
    }
}
