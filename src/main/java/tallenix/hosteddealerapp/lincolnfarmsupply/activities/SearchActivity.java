/*
 * Runs an equipment search split into industry tabs. A single container, flSearchFragment, swaps
 * among the search form, category, sub-category, manufacturer and listing fragments, with each
 * swap pushed on the back stack. onCreate adds the tabs in an order set by the app's industry
 * string and selects the matching one. Selecting a tab clears the back stack and builds a new
 * SearchFragment in searchFrag, which later callbacks reinsert and fill with the chosen category
 * or manufacturer. Category fragments are built once per industry and reused, and a picked listing
 * opens in DetailsActivity, or in flDetailsFragment when the layout has that pane.
 */
package tallenix.hosteddealerapp.lincolnfarmsupply.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.List;

import tallenix.hosteddealerapp.lincolnfarmsupply.Main;
import tallenix.hosteddealerapp.lincolnfarmsupply.R;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.Category;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.Listing;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.Manufacturer;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.Utils;
import tallenix.hosteddealerapp.lincolnfarmsupply.fragments.SearchFragment;
import tallenix.hosteddealerapp.lincolnfarmsupply.fragments.drilldown.CategoriesFragment;
import tallenix.hosteddealerapp.lincolnfarmsupply.fragments.drilldown.DetailsFragment;
import tallenix.hosteddealerapp.lincolnfarmsupply.fragments.drilldown.ListingsFragment;
import tallenix.hosteddealerapp.lincolnfarmsupply.fragments.drilldown.ManufacturersFragment;
import tallenix.hosteddealerapp.lincolnfarmsupply.fragments.drilldown.SubCategoriesFragment;

public class SearchActivity extends SherlockFragmentActivity implements
		ActionBar.TabListener, SearchFragment.SearchFragmentListener,
		SubCategoriesFragment.OnItemSelectedListener,
		ManufacturersFragment.OnItemSelectedListener,
		CategoriesFragment.OnItemSelectedListener,
		ListingsFragment.OnItemSelectedListener {

	/**
	 * One CategoriesFragment per IndustryType, indexed by ordinal; built in SetupCatFragments and
	 * reused on each category button click, so a fragment keeps its state between visits.
	 */
	private CategoriesFragment[] catFrags;
	/**
	 * The current search form; replaced on every tab selection and put back by onCategoryDone and
	 * onManufacturerSelected so selections land in the same form.
	 */
	private SearchFragment searchFrag;
	/**
	 * Industry string of the current search, set in onTabSelected and onListingSelected and passed
	 * on to the search form and the details view.
	 */
	private String m_sIndustry = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);

		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		actionbar.setTitle(getString(R.string.search));

		// Each tab's tag holds its industry string, which onTabSelected and onListingSelected read
		// back from the selected tab.
		ActionBar.Tab tractor = actionbar.newTab()
				.setText(R.string.industryTractorTabName)
				.setTag(getString(R.string.industryTractor))
				.setTabListener(this);
		ActionBar.Tab machinery = actionbar.newTab()
				.setText(R.string.industryMachineryTabName)
				.setTag(getString(R.string.industryMachinery))
				.setTabListener(this);
		ActionBar.Tab truck = actionbar.newTab().setText(R.string.industryTruckTabName)
				.setTag(getString(R.string.industryTruck))
				.setTabListener(this);

		ActionBar.Tab trailer = actionbar.newTab()
				.setText(R.string.industryTrailerTabName)
				.setTag(getString(R.string.industryTrailer))
				.setTabListener(this);

		ActionBar.Tab aircraft = actionbar.newTab()
				.setText(R.string.industryAircraftTabName)
				.setTag(getString(R.string.industryAircraft))
				.setTabListener(this);

		SetupCatFragments();

		// The app's industry picks the tab order and which tab starts selected, e.g. "truck" gives
		// truck (selected), trailer, tractor, machinery. The aircraft tab is added only in the
		// aircraft case, which also switches to standard navigation so no tab bar shows. Any other
		// value uses the tractor order.
		if ("tractor".equalsIgnoreCase(getString(R.string.appindustry))) {
			actionbar.addTab(tractor, true);
			actionbar.addTab(machinery, false);
			actionbar.addTab(truck, false);
			actionbar.addTab(trailer, false);
		} else if ("machinery".equalsIgnoreCase(getString(R.string.appindustry))) {
			actionbar.addTab(machinery, true);
			actionbar.addTab(tractor, false);
			actionbar.addTab(truck, false);
			actionbar.addTab(trailer, false);
		} else if ("truck".equalsIgnoreCase(getString(R.string.appindustry))) {
			actionbar.addTab(truck, true);
			actionbar.addTab(trailer, false);
			actionbar.addTab(tractor, false);
			actionbar.addTab(machinery, false);

		} else if ("trailer".equalsIgnoreCase(getString(R.string.appindustry))) {
			actionbar.addTab(trailer, true);
			actionbar.addTab(truck, false);
			actionbar.addTab(tractor, false);
			actionbar.addTab(machinery, false);

		} else if ("aircraft".equalsIgnoreCase(getString(R.string.appindustry))) {
			actionbar.addTab(aircraft, true);
			actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		} else {
			actionbar.addTab(tractor, true);
			actionbar.addTab(machinery, false);
			actionbar.addTab(truck, false);
			actionbar.addTab(trailer, false);
		}

		// Restores the tab by position. This relies on onCreate adding tabs in the same order,
		// which depends only on the app's industry. An aircraft app has no tab navigation and
		// skips this.
		if (savedInstanceState != null
				&& !"aircraft".equalsIgnoreCase(getString(R.string.appindustry))) {
			actionbar.setSelectedNavigationItem(savedInstanceState
					.getInt("selectedTab"));
		}
	}

	private void SetupCatFragments() {
		// Sized to the enum's count so every ordinal has a slot; a constant not set up below would
		// keep a fragment with no sIndustry argument.
		catFrags = new CategoriesFragment[Main.IndustryType.values().length];

		for (int i = 0; i < Main.IndustryType.values().length; i++) {
			catFrags[i] = new CategoriesFragment();
		}

		Bundle b = new Bundle();
		b.putString("sIndustry", getString(R.string.industryTractor));
		catFrags[Main.IndustryType.TRACTOR.ordinal()].setArguments(b);

		b = new Bundle();
		b.putString("sIndustry", getString(R.string.industryMachinery));
		catFrags[Main.IndustryType.MACHINERY.ordinal()].setArguments(b);

		b = new Bundle();
		b.putString("sIndustry", getString(R.string.industryTruck));
		catFrags[Main.IndustryType.TRUCK.ordinal()].setArguments(b);

		b = new Bundle();
		b.putString("sIndustry", getString(R.string.industryTrailer));
		catFrags[Main.IndustryType.TRAILER.ordinal()].setArguments(b);

		b = new Bundle();
		b.putString("sIndustry", getString(R.string.industryAircraft));
		catFrags[Main.IndustryType.AIRCRAFT.ordinal()].setArguments(b);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Drops the btnSearch item from the menu the superclass builds; onPrepareOptionsMenu
		// removes it again on each preparation.
		menu.removeItem(R.id.btnSearch);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar home icon closes the activity; every item, this one included, is still
		// passed on to the superclass.
		case android.R.id.home:
			// app icon in action bar clicked
			finish();
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// When logged in, the login item is relabelled as logout; the null check covers a menu
		// without that item.
		if (Utils.bLoggedIn) {
			MenuItem item = menu.findItem(R.id.btnLogin);

			if (item != null)
				item.setTitle(getResources().getString(R.string.logout));
		}
		menu.removeItem(R.id.btnSearch);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the tab position that onCreate restores.
		outState.putInt("selectedTab", getSupportActionBar()
				.getSelectedNavigationIndex());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void OnSearchClicked(String sIndustry, String sEventType,
			String sCategoryID, String sManufacturer, String sModel,
			String sYearFrom, String sYearTo, String sPriceFrom, String sPriceTo) {
		// The search criteria go to a new ListingsFragment as string arguments.
		Bundle b = new Bundle();
		b.putString("sCategoryID", sCategoryID);
		b.putString("sIndustry", sIndustry);
		b.putString("sManufacturer", sManufacturer);
		b.putString("sModel", sModel);
		b.putString("sYearFrom", sYearFrom);
		b.putString("sYearTo", sYearTo);
		b.putString("sPriceFrom", sPriceFrom);
		b.putString("sPriceTo", sPriceTo);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Swaps whatever fragment is in the container for the listings; with addToBackStack, Back
		// reverses the swap and restores the search form.
		ft.remove(fm.findFragmentById(R.id.flSearchFragment));
		ft.add(R.id.flSearchFragment, Fragment.instantiate(this,
				ListingsFragment.class.getName(), b), "listingsfrag");
		ft.addToBackStack("listingsfrag");
		ft.commit();
	}

	@Override
	public void OnCategoryButtonClicked(String sIndustry) {

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// The fragment is chosen by the search form's selected industry ordinal, not by the
		// sIndustry parameter.
		CategoriesFragment catFrag = catFrags[searchFrag.getSelectedIndustry()
				.ordinal()];
		ft.remove(fm.findFragmentById(R.id.flSearchFragment));
		ft.add(R.id.flSearchFragment, catFrag, "catfrag");
		ft.addToBackStack("catfrag");
		ft.commit();

	}

	@Override
	public void OnManufacturerButtonClicked(String sIndustry,
			String sEventType, String sCategoryID) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// An empty category id is sent as "0", e.g. "" becomes "0" while "12" stays "12"; bSearch
		// is set true for the manufacturer list.
		String s = (sCategoryID.equalsIgnoreCase("") ? "0" : sCategoryID);
		ft.remove(fm.findFragmentById(R.id.flSearchFragment));
		Bundle args = new Bundle();
		args.putString("sCategoryID", s);
		args.putString("sIndustry", sIndustry);
		args.putBoolean("bSearch", true);
		ft.add(R.id.flSearchFragment, ManufacturersFragment.instantiate(this,
				ManufacturersFragment.class.getName(), args), "manfrag");
		ft.addToBackStack("manfrag");
		ft.commit();
	}

	@Override
	public void onCategoryDone(Category oCategory) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		ft.remove(fm.findFragmentById(R.id.flSearchFragment));
		ft.add(R.id.flSearchFragment, searchFrag, "searchfrag");
		ft.addToBackStack("searchFrag");
		ft.commit();

		// The category is set on the same searchFrag instance being added; commit is asynchronous,
		// so this call runs before the transaction takes effect.
		searchFrag.setCategory(oCategory.CategoryName,
				String.valueOf(oCategory.CategoryID));
	}

	@Override
	public void onManufacturerSelected(Manufacturer oManufacturer) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.remove(fm.findFragmentById(R.id.flSearchFragment));
		ft.add(R.id.flSearchFragment, searchFrag, "searchfrag");
		ft.addToBackStack("searchfrag");
		ft.commit();
		searchFrag.setManufacturer(oManufacturer.ManufacturerName);
	}

	@Override
	public void onCategorySelectedWithSubCategories(List<Category> lSubCategories) {
		// Sub-categories are handed straight to the constructor, with false as its second
		// argument.
		SubCategoriesFragment frag = new SubCategoriesFragment(lSubCategories,
				false);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.remove(fm.findFragmentById(R.id.flSearchFragment));
		ft.add(R.id.flSearchFragment, frag, "subcatfrag");
		ft.addToBackStack("subcatfrag");
		ft.commit();
	}

	@Override
	public void onListingSelected(Listing oListing) {
		// Aircraft apps have no tabs to read, so the fixed aircraft string is used; otherwise the
		// selected tab's tag gives the industry.
		if ("aircraft".equalsIgnoreCase(getString(R.string.appindustry))) {
			m_sIndustry = getString(R.string.industryAircraft);
		} else {
			m_sIndustry = getSupportActionBar().getSelectedTab().getTag()
					.toString();
		}
		// Without a details pane in the layout the listing opens in its own activity; with one, it
		// is shown beside the search.
		if (findViewById(R.id.flDetailsFragment) == null) {
			Intent intent = new Intent(this, DetailsActivity.class);
			intent.putExtra("oListing", oListing);
			intent.putExtra("sIndustry", m_sIndustry);
			startActivity(intent);
		} else {
			Bundle b = new Bundle();
			b.putSerializable("oListing", oListing);
			b.putString("sIndustry", m_sIndustry);

			Fragment detailsFrag = Fragment.instantiate(this,
					DetailsFragment.class.getName(), b);

			// Pops the top back-stack entry when a details fragment exists, which removes the
			// previous details transaction if nothing else was pushed since.
			if (getSupportFragmentManager().findFragmentByTag("detailsFrag") != null) {
				getSupportFragmentManager().popBackStack();
			}
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			// The "detailsFrag" tag lets the check above find this fragment next time; the
			// back-stack entry lets Back remove it.
			ft.replace(R.id.flDetailsFragment, detailsFrag, "detailsFrag");
			ft.addToBackStack(null);
			ft.commit();
		}
	}

	@Override
	public void onViewAll(Bundle b) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		if ("aircraft".equalsIgnoreCase(getString(R.string.appindustry))) {
			m_sIndustry = getString(R.string.industryAircraft);
		} else {
			m_sIndustry = getSupportActionBar().getSelectedTab().getTag()
					.toString();
		}
		// clear the whole back stack
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		Bundle args = new Bundle();
		args.putString("sIndustry", m_sIndustry);
		// Each tab selection gets a new search form for that industry, so choices from another tab
		// do not carry over.
		searchFrag = (SearchFragment) (SearchFragment.instantiate(this,
				SearchFragment.class.getName(), args));

		// Removes a details fragment left from the earlier tab so it does not stay beside the new
		// search.
		if (getSupportFragmentManager().findFragmentByTag("detailsFrag") != null) {
			ft.remove(getSupportFragmentManager().findFragmentByTag(
					"detailsFrag"));
		}
		// The tab framework supplies this transaction and commits it after the callback, so no
		// commit is called here.
		ft.replace(R.id.flSearchFragment, searchFrag);
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

}
