/*
 * Shows one two-line row per Manufacturer, with the manufacturer's name on the main line and its
 * count followed by the word "results" underneath. It reads from the list given to the constructor
 * and builds each row fresh when asked.
 */
package tallenix.hosteddealerapp.lincolnfarmsupply.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import tallenix.hosteddealerapp.lincolnfarmsupply.R;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.Manufacturer;

/**
 * Adapter for displaying Manufacturers in the Manufacturer List View
 * 
 */
public class ManufacturerAdapter extends BaseAdapter {

	private List<Manufacturer> appManufacturer;

	private Context context;

	public ManufacturerAdapter(List<Manufacturer> appManufacturer,
			Context context) {
		this.appManufacturer = appManufacturer;
		this.context = context;
	}

	@Override
	public int getCount() {
		return appManufacturer.size();
	}

	/**
	 * Returns the Manufacturer object itself, typed as Object, so callers cast it back.
	 */
	public Object getItem(int position) {
		return appManufacturer.get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0, whatever its position.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		Manufacturer oManufacturer = appManufacturer.get(position);
		LinearLayout itemLayout;

		// A new doublerow layout is inflated on every call; convertView is not reused.
		itemLayout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.doublerow, parent, false);

		TextView tvName = (TextView) itemLayout.findViewById(R.id.maintext);
		tvName.setText(oManufacturer.ManufacturerName);

		TextView tvCount = (TextView) itemLayout.findViewById(R.id.subtext);
		// The count is written as a number followed by " results", so a count of 12 shows "12
		// results".
		tvCount.setText(oManufacturer.Count + " results");

		return itemLayout;

	}

}
