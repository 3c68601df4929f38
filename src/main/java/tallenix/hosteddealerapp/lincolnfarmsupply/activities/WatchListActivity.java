/*
 * Shows a logged-in user's watch list. onCreate sets the layout and the action bar's up button.
 * Each onResume checks stored login state through Utils against the app's private shared
 * preferences, and when logged in places a new WatchListFragment in the frame. The menu callbacks
 * trim the menu built by the superclass and relabel the login entry. When the fragment reports a
 * tapped listing, DetailsActivity opens for it.
 */
package tallenix.hosteddealerapp.lincolnfarmsupply.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import tallenix.hosteddealerapp.lincolnfarmsupply.Main;
import tallenix.hosteddealerapp.lincolnfarmsupply.R;
import tallenix.hosteddealerapp.lincolnfarmsupply.baseclasses.TemplateActivity;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.Listing;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.Utils;
import tallenix.hosteddealerapp.lincolnfarmsupply.fragments.WatchListFragment;

/**
 * Hosts the watch list fragment, but only for a logged-in user. onResume sends anyone else to Main
 * instead and closes this screen.
 */
public class WatchListActivity extends TemplateActivity implements
		WatchListFragment.OnItemSelectedListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.watchlist_activity);
		// Only turns on the up affordance; what tapping it does is left to the inherited
		// onOptionsItemSelected.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Drops the search and watch list entries from the menu the superclass built, leaving its
		// other entries in place.
		menu.removeItem(R.id.btnSearch);
		menu.removeItem(R.id.btnWatchList);
		return true;

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Reads the cached Utils.bLoggedIn flag rather than the preferences; when it is set, the
		// login entry is relabelled with the logout string, and the null check covers a menu
		// without that entry.
		if (Utils.bLoggedIn) {
			final MenuItem item = menu.findItem(R.id.btnLogin);
			if (item != null) {
				item.setTitle(getResources().getString(R.string.logout));
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = super.onOptionsItemSelected(item);
		// Login state is read again from the preferences after the superclass handles the item;
		// this method ignores that result and returns the superclass's answer.
		Utils.isUserLoggedIn(getSharedPreferences(Main.PREFERENCE_NAME, MODE_PRIVATE));
		return ret;
	}

	@Override
	protected void onResume() {
		super.onResume();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// The check runs on every resume, not only at creation, and each pass replaces any earlier
		// fragment under the tag watchlistFrag with a fresh one.
		if (Utils.isUserLoggedIn(getSharedPreferences(Main.PREFERENCE_NAME, MODE_PRIVATE))) {
			Fragment watchList = new WatchListFragment();
			ft.replace(R.id.flWatchListFragment, watchList, "watchlistFrag");
		} else {
			Intent intent = new Intent();
			intent.setClass(this, Main.class);
			startActivity(intent);
			finish();
		}

		// The commit runs in both branches; in the logged-out branch the transaction holds no
		// operations.
		ft.commit();
	}

	public void onListingSelected(Listing oListing) {
		Intent intent = new Intent();
		intent.setClass(this, DetailsActivity.class);
		// The listing goes under the extra key oListing and the app's industry string under
		// sIndustry, and the receiving screen has to read the same keys.
		intent.putExtra("oListing", oListing);
		intent.putExtra("sIndustry", getResources()
				.getString(R.string.appindustry));
		startActivity(intent);

	}
}
