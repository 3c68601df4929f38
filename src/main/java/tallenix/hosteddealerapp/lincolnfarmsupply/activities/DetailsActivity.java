/*
 * Hosts a DetailsFragment that fills the window and shows the action bar's up arrow. The launching
 * intent's extras pass through unchanged as the fragment's arguments.
 */
package tallenix.hosteddealerapp.lincolnfarmsupply.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import tallenix.hosteddealerapp.lincolnfarmsupply.baseclasses.TemplateActivity;
import tallenix.hosteddealerapp.lincolnfarmsupply.fragments.drilldown.DetailsFragment;

/**
 * Shows one listing in a DetailsFragment. The extras "oListing" and "sIndustry" become the
 * fragment's arguments.
 */
public class DetailsActivity extends TemplateActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// A recreated activity gets its fragment back from the fragment manager.
		if (savedInstanceState == null) {
			// Fragment.instantiate builds the fragment through its no-argument constructor and
			// sets the extras as its arguments, which the fragment manager keeps when it recreates
			// the fragment.
			Fragment detailsFrag = Fragment.instantiate(this, DetailsFragment.class.getName(), getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, detailsFrag, "detailsFrag").commit();
		}
	}
}
