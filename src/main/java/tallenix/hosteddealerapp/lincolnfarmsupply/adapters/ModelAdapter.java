/*
 * Shows one two-line row per Model, with the model name on the main line and its count followed by
 * the word "results" underneath. It reads from the list given to the constructor and builds each
 * row fresh when asked.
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
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.Model;

/**
 * Adapter for displaying Models within a Manufacturer in the Model List View
 *
 */
public class ModelAdapter extends BaseAdapter {

	private List<Model> appModel;

	private Context context;

	public ModelAdapter(List<Model> appModel, Context context) {
		this.appModel = appModel;
		this.context = context;
	}

	@Override
	public int getCount() {
		return appModel.size();
	}

	/**
	 * Returns the Model object itself, typed as Object, so callers cast it back.
	 */
	public Object getItem(int position) {
		return appModel.get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0, whatever its position.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		Model oModel = appModel.get(position);
		LinearLayout itemLayout;

		// A new doublerow layout is inflated on every call; convertView is not reused.
		itemLayout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.doublerow, parent, false);

		TextView tvName = (TextView) itemLayout.findViewById(R.id.maintext);
		tvName.setText(oModel.getModelName());

		TextView tvCount = (TextView) itemLayout.findViewById(R.id.subtext);
		// The count is written as a number followed by " results", so a count of 7 shows "7
		// results".
		tvCount.setText(oModel.getCount() + " results");

		return itemLayout;

	}

}
