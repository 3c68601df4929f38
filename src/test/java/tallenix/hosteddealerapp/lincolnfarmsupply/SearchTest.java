/*
 * Drives the search screen opened from Main's menu. A form fragment's buttons swap in the
 * category, subcategory and maker pickers in the same frame. Range dialogs with two sliders set
 * years and prices, and the results list opens details. A German-locale test checks that
 * dot-grouped price labels still search the intended range. A large-screen test checks that
 * details open in a pane beside the list, from Main and from search, instead of in a new activity.
 */
package tallenix.hosteddealerapp.lincolnfarmsupply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tallenix.hosteddealerapp.lincolnfarmsupply.Screens.clickButton;
import static tallenix.hosteddealerapp.lincolnfarmsupply.Screens.clickItem;
import static tallenix.hosteddealerapp.lincolnfarmsupply.Screens.shown;
import static tallenix.hosteddealerapp.lincolnfarmsupply.Screens.started;
import static tallenix.hosteddealerapp.lincolnfarmsupply.Screens.texts;
import static tallenix.hosteddealerapp.lincolnfarmsupply.Screens.waitFor;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import listingsservice.ListingsService;
import tallenix.hosteddealerapp.lincolnfarmsupply.activities.DetailsActivity;
import tallenix.hosteddealerapp.lincolnfarmsupply.activities.SearchActivity;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.Listing;
import tallenix.hosteddealerapp.lincolnfarmsupply.fragments.SearchFragment;
import tallenix.hosteddealerapp.lincolnfarmsupply.fragments.drilldown.CategoriesFragment;
import tallenix.hosteddealerapp.lincolnfarmsupply.fragments.drilldown.DetailsFragment;
import tallenix.hosteddealerapp.lincolnfarmsupply.fragments.drilldown.ListingsFragment;
import tallenix.hosteddealerapp.lincolnfarmsupply.fragments.drilldown.ManufacturersFragment;
import tallenix.hosteddealerapp.lincolnfarmsupply.fragments.drilldown.SubCategoriesFragment;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	private Main main;

	@Before
	public void startApp() throws Exception {
		ListingsService.start();
		main = Robolectric.buildActivity(Main.class).setup().get();
	}

	private SearchActivity openSearch() {
		// The menu item queues the start of SearchActivity, which is then built from that intent.
		shadowOf(main).clickMenuItem(R.id.btnSearch);
		return Robolectric.buildActivity(SearchActivity.class, started(main, SearchActivity.class)).setup().get();
	}

	/** Moves the dialog's two sliders and presses its button. */
	private static void setRange(int nFrom, int nTo, String sButton) {
		// The range dialog is the latest dialog shown; sbFrom and sbTo are its sliders, and the
		// named button saves the range into the form or clears it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((SeekBar) dialog.findViewById(R.id.sbFrom)).setProgress(nFrom);
		((SeekBar) dialog.findViewById(R.id.sbTo)).setProgress(nTo);
		clickButton(dialog.getWindow().getDecorView(), sButton);
	}

	@Test
	public void searchesByCategoryMakerYearsAndPricesAndOpensAListing() {
		final SearchActivity search = openSearch();
		assertEquals(4, search.getSupportActionBar().getTabCount());
		assertEquals("Farm", search.getSupportActionBar().getSelectedTab().getText());

		// The form and every picker share the flSearchFragment frame, so each pick swaps the
		// fragment there and finishing a pick shows the form again.
		Fragment form = shown(search, R.id.flSearchFragment, SearchFragment.class);
		clickButton(form.getView(), "Category");
		Fragment categories = shown(search, R.id.flSearchFragment, CategoriesFragment.class);
		waitFor(() -> texts(categories.getView()).contains("Tractors"));
		clickButton(categories.getView(), "Tractors");
		clickItem(((ListFragment) shown(search, R.id.flSearchFragment, SubCategoriesFragment.class)).getListView(), "175 HP or Greater");
		form = shown(search, R.id.flSearchFragment, SearchFragment.class);
		// Back on the form, the picked subcategory is shown.
		assertTrue(texts(form.getView()).contains("175 HP or Greater"));

		clickButton(form.getView(), "Manufacturer");
		ListView makers = ((ListFragment) shown(search, R.id.flSearchFragment, ManufacturersFragment.class)).getListView();
		// The search maker picker has no header rows.
		assertEquals(0, makers.getHeaderViewsCount());
		clickItem(makers, "JOHN DEERE");
		form = shown(search, R.id.flSearchFragment, SearchFragment.class);
		assertTrue(texts(form.getView()).contains("JOHN DEERE"));

		// the year range, cleared, then set: 1970 + 43 to 1970 + 47
		clickButton(form.getView(), "Year Range");
		// Clear empties the year label even though the sliders were moved.
		setRange(40, 44, "Clear");
		assertTrue(texts(form.getView().findViewById(R.id.tvYears)).isEmpty());
		clickButton(form.getView(), "Year Range");
		setRange(43, 47, "Save");
		assertEquals("2013 - 2017", texts(form.getView().findViewById(R.id.tvYears)).get(0));

		// prices in thousands, up to 150 unless increased
		clickButton(form.getView(), "Price Range");
		setRange(150, 150, "Clear");
		assertTrue(texts(form.getView().findViewById(R.id.tvPrices)).isEmpty());
		clickButton(form.getView(), "Price Range");
		// Increase widens the price sliders beyond 150, which the value 250 needs.
		clickButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Increase");
		setRange(100, 250, "Save");
		// Slider values are thousands: 100 gives 100,000 and 250 gives 250,000, grouped in the
		// default locale's style.
		assertEquals("$100,000 - $250,000", texts(form.getView().findViewById(R.id.tvPrices)).get(0));

		clickButton(form.getView(), "Search");
		ListView results = ((ListFragment) shown(search, R.id.flSearchFragment, ListingsFragment.class)).getListView();
		// five 7R and four 8R tractors; the one 8R the dealer prices as CALL is left out
		assertEquals(9, results.getAdapter().getCount());
		for (int i = 0; i < results.getAdapter().getCount(); i++) {
			Listing oListing = (Listing) results.getAdapter().getItem(i);
			// Every result must match all four filters: category 102 from the subcategory, the
			// maker, the year range and the price range.
			assertEquals(102, oListing.CategoryID);
			assertEquals("JOHN DEERE", oListing.Manufacturer);
			assertTrue(oListing.Year >= 2013 && oListing.Year <= 2017);
			// Price is held as a plain digit string, so it parses without grouping separators.
			assertTrue(Integer.parseInt(oListing.Price) >= 100000 && Integer.parseInt(oListing.Price) <= 250000);
		}

		Listing oFirst = (Listing) results.getAdapter().getItem(0);
		// The click goes through the list's first laid-out child at position 0.
		results.performItemClick(results.getChildAt(0), 0, 0);
		Intent intent = started(search, DetailsActivity.class);
		assertEquals(oFirst.ListingID, ((Listing) intent.getSerializableExtra("oListing")).ListingID);
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void aPriceRangeWhereTheLocaleGroupsWithADotSearchesThosePrices() {
		Fragment form = shown(openSearch(), R.id.flSearchFragment, SearchFragment.class);
		clickButton(form.getView(), "Price Range");
		setRange(100, 120, "Save");
		// In de-DE the range label groups thousands with a dot and puts a non-breaking space
		// before the dollar sign.
		assertEquals("100.000\u00a0$ - 120.000\u00a0$", texts(form.getView().findViewById(R.id.tvPrices)).get(0));

		clickButton(form.getView(), "Search");
		ListView results = ((ListFragment) shown(form.getActivity(), R.id.flSearchFragment, ListingsFragment.class)).getListView();
		for (int i = 0; i < results.getAdapter().getCount(); i++) {
			// Each result's raw Price must fall between 100,000 and 120,000, so the search sends
			// the slider numbers and not the formatted label.
			int nPrice = Integer.parseInt(((Listing) results.getAdapter().getItem(i)).Price);
			assertTrue(nPrice >= 100000 && nPrice <= 120000);
		}
	}

	@Test
	@Config(qualifiers = "large")
	public void onALargeScreenDetailsOpenBesideTheList() {
		waitFor(() -> texts(main.findViewById(R.id.llCategories)).contains("Combines"));
		clickButton(main.findViewById(R.id.llCategories), "Combines");
		clickItem(((ListFragment) shown(main, R.id.flFragmentOutside, ManufacturersFragment.class)).getListView(), "View All");
		ListView listings = ((ListFragment) shown(main, R.id.flFragmentOutside, ListingsFragment.class)).getListView();
		clickItem(listings, "JOHN DEERE S780");
		// No activity is started; the details fragment fills the details_fragment pane in Main
		// instead.
		assertNull(shadowOf(main).getNextStartedActivity());
		final Fragment details = shown(main, R.id.details_fragment, DetailsFragment.class);
		waitFor(() -> texts(details.getView()).contains("$389,000"));
		// The listings list stays shown next to the details.
		assertTrue(texts(main.findViewById(R.id.flFragmentOutside)).contains("JOHN DEERE S780"));

		SearchActivity search = openSearch();
		clickButton(shown(search, R.id.flSearchFragment, SearchFragment.class).getView(), "Search");
		ListView results = ((ListFragment) shown(search, R.id.flSearchFragment, ListingsFragment.class)).getListView();
		clickItem(results, "JOHN DEERE 8320R");
		// Search on a large screen also starts no activity and shows details in its own
		// flDetailsFragment pane.
		assertNull(shadowOf(search).getNextStartedActivity());
		final Fragment searchDetails = shown(search, R.id.flDetailsFragment, DetailsFragment.class);
		waitFor(() -> texts(searchDetails.getView()).contains("JOHN DEERE 8320R"));
	}
}
