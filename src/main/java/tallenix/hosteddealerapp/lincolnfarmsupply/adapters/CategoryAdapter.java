/*
 * Binds a list of Category objects to a list view, one single-line row per category showing its
 * name. getItemId returns the category's own id, so row ids follow the data rather than the
 * position.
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
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.Category;

/**
 * Adapter for displaying Categories in the Category List View
 */
public class CategoryAdapter extends BaseAdapter {

	private List<Category> appCategory;

	private Context context;

	/**
	 * The list is kept by reference, so getCount and getView read its current contents.
	 */
	public CategoryAdapter(List<Category> appCategory, Context context) {
		this.appCategory = appCategory;
		this.context = context;
	}

	@Override
	public int getCount() {
		return appCategory.size();
	}

	public Object getItem(int position) {
		return appCategory.get(position);
	}

	public long getItemId(int position) {
		return appCategory.get(position).getId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Category oCategory = appCategory.get(position);
		LinearLayout itemLayout;

		// A new row is inflated from R.layout.row on every call; convertView is not reused, so
		// each row holds exactly one category's name.
		itemLayout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.row, parent, false);

		TextView tvName = (TextView) itemLayout.findViewById(R.id.maintext);

		tvName.setText(oCategory.getCategoryName());

		return itemLayout;

	}

}
