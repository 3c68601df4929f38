/*
 * Shows one level of a category tree as a list and reports each tap to the host activity, which
 * must implement OnItemSelectedListener. The children travel in the fragment's arguments, so the
 * list comes back unchanged when the fragment is recreated.
 */
package tallenix.hosteddealerapp.lincolnfarmsupply.fragments.drilldown;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import tallenix.hosteddealerapp.lincolnfarmsupply.R;
import tallenix.hosteddealerapp.lincolnfarmsupply.adapters.CategoryAdapter;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.Category;

/**
 * Lists the children of a category. A child with children of its own passes them on to the host,
 * any other child is reported as the chosen category.
 */
public class SubCategoriesFragment extends ListFragment {

	OnItemSelectedListener oListener;

	public interface OnItemSelectedListener {
		public void onCategorySelectedWithSubCategories(List<Category> subCategories);

		public void onCategoryDone(Category oCategory);
	}

	/**
	 * Used by the fragment manager when it recreates the fragment from its arguments.
	 */
	public SubCategoriesFragment() {
	}

	/**
	 * bHideLogo hides the home screen's dealer logo while the list shows.
	 */
	public SubCategoriesFragment(List<Category> lSubCategories, boolean bHideLogo) {
		Bundle args = new Bundle();
		// Copied into an ArrayList because putSerializable needs a Serializable value and the List
		// interface is not one. Later changes to the caller's list do not reach the fragment.
		args.putSerializable("lSubCategories", new ArrayList<Category>(lSubCategories));
		args.putBoolean("bHideLogo", bHideLogo);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.listfragment, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			oListener = (OnItemSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnItemSelectedListener");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (getArguments().getBoolean("bHideLogo", false)) {
			// Requires the host's layout to contain R.id.ivDealerLogo whenever bHideLogo is true.
			getActivity().findViewById(R.id.ivDealerLogo).setVisibility(View.GONE);
		}

		// Unchecked cast back to the list stored by the two-argument constructor. A fragment made
		// with the no-argument constructor needs its arguments set before this runs.
		List<Category> lSubCategories = (List<Category>) getArguments().getSerializable("lSubCategories");
		setListAdapter(new CategoryAdapter(lSubCategories, getActivity()));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Category oCategory = (Category) l.getItemAtPosition(position);
		if (oCategory.HasChildren) {
			oListener.onCategorySelectedWithSubCategories(oCategory.SubCategories);
		} else {
			oListener.onCategoryDone(oCategory);
		}
	}
}
