/*
 * LinearLayout used as the map popup bubble, which MapOverlay inflates and fills with a title and
 * price.
 */
package tallenix.hosteddealerapp.lincolnfarmsupply.classes;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MapPopupBubble extends LinearLayout{
	public MapPopupBubble(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	/**
	 * Only defers to the parent, so it draws exactly like a plain LinearLayout.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas){
		super.dispatchDraw(canvas);
	}
}
