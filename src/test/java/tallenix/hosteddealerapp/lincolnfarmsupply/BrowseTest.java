/*
 * Drives the main screen as a user would, against the local listings service that each test starts
 * first. It covers the industry tabs with their categories and featured gallery, and the
 * drill-down from category through subcategory, maker and model to listings and details. It also
 * covers paging, prices in a German locale, loading while the screen is paused, and the retry
 * after a network error. Every step reads what is shown through the Screens helpers and waits with
 * waitFor, because the app loads in the background. The drill-down fragments replace one another
 * in one frame, so each step looks up the list of the class it expects to find there.
 */
package tallenix.hosteddealerapp.lincolnfarmsupply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tallenix.hosteddealerapp.lincolnfarmsupply.Screens.clickButton;
import static tallenix.hosteddealerapp.lincolnfarmsupply.Screens.clickItem;
import static tallenix.hosteddealerapp.lincolnfarmsupply.Screens.texts;
import static tallenix.hosteddealerapp.lincolnfarmsupply.Screens.waitFor;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import listingsservice.ListingsService;
import tallenix.hosteddealerapp.lincolnfarmsupply.activities.DetailsActivity;
import tallenix.hosteddealerapp.lincolnfarmsupply.activities.MapListingsActivity;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.Listing;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.ListingsHelper;
import tallenix.hosteddealerapp.lincolnfarmsupply.fragments.drilldown.ListingsFragment;
import tallenix.hosteddealerapp.lincolnfarmsupply.fragments.drilldown.ManufacturersFragment;
import tallenix.hosteddealerapp.lincolnfarmsupply.fragments.drilldown.ModelsFragment;
import tallenix.hosteddealerapp.lincolnfarmsupply.fragments.drilldown.SubCategoriesFragment;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	/**
	 * Built fresh for every test by startApp; the paused-loading and network-error tests replace
	 * it with an activity they build themselves.
	 */
	private Main main;

	@Before
	public void startApp() throws Exception {
		// The service must be up before Main is built, since the activity sends its first requests
		// during setup, as the network-error test shows.
		ListingsService.start();
		main = Robolectric.buildActivity(Main.class).setup().get();
	}

	private List<String> categoryButtons() {
		// Category buttons in layout order; the list is empty while the tab's categories are still
		// loading or after their load failed.
		return texts(main.findViewById(R.id.llCategories));
	}

	private List<String> featured() {
		// Texts of every gallery item, including items scrolled out of view, so a featured maker
		// or price is found wherever it sits.
		return Screens.itemTexts((Gallery) main.findViewById(R.id.gallery));
	}

	/** The list of the drill-down fragment of that class once it has loaded. */
	private ListView list(Class<? extends ListFragment> type) {
		return Screens.shownList(main, R.id.flFragmentOutside, type);
	}

	private Fragment outside() {
		// Whatever fragment the frame holds right now, without waiting, so the paused-loading test
		// can see a step switch fragments before that fragment's list has loaded.
		return main.getSupportFragmentManager().findFragmentById(R.id.flFragmentOutside);
	}

	private Intent detailsOpened() {
		// Consumes the next intent Main started, so each call sees a later start; it also asserts
		// that the intent targets the details screen.
		return Screens.started(main, DetailsActivity.class);
	}

	@Test
	public void eachTabLoadsItsOwnFeaturedListingsAndCategories() {
		// Row i holds the categories that tab i must show, in this exact order, and
		// featuredMaker[i] holds a maker that the tab's gallery must feature.
		String[][] expected = {
				{"Tractors", "Combines"}, {"Excavators", "Wheel Loaders"},
				{"Day Cab Trucks"}, {"Flatbed Trailers", "Livestock Trailers"}};
		String[] featuredMaker = {"JOHN DEERE", "CATERPILLAR", "PETERBILT", "WILSON"};
		for (int i = 0; i < expected.length; i++) {
			// Selecting a tab reloads both the category buttons and the gallery, and either may
			// arrive first, so the wait below checks both.
			main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(i));
			// Copied into final locals because the lambda passed to waitFor may only capture
			// effectively final values, which the loop index is not.
			final List<String> categories = Arrays.asList(expected[i]);
			final String sMaker = featuredMaker[i];
			waitFor(() -> categoryButtons().equals(categories) && featured().contains(sMaker));
		}
		// trucks feature only what the service marks so: not the Freightliner
		main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(2));
		// Waits for the truck gallery first, so the checks below read its loaded items and not the
		// previous tab's.
		waitFor(() -> featured().contains("PETERBILT"));
		assertTrue(featured().contains("KENWORTH"));
		assertTrue(!featured().contains("FREIGHTLINER"));
		// The dealer logo stays visible on the tab screen; once the drill-down starts it is
		// hidden.
		assertEquals(View.VISIBLE, main.findViewById(R.id.ivDealerLogo).getVisibility());
	}

	@Test
	public void aFeaturedListingOpensItsDetails() {
		waitFor(() -> featured().contains("KUBOTA"));
		// Tapping a gallery item starts DetailsActivity instead of showing the listing here; the
		// test builds that activity itself from the queued intent.
		clickItem((Gallery) main.findViewById(R.id.gallery), "KUBOTA");

		final DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, detailsOpened()).setup().get();
		// Details load in the background, so the test waits for the title before reading the
		// price.
		waitFor(() -> texts(details.findViewById(android.R.id.content)).contains("KUBOTA M7-172"));
		assertTrue(texts(details.findViewById(android.R.id.content)).contains("$98,500"));
	}

	@Test
	public void browsesCategorySubCategoryMakerModelGroupListingsAndDetails() {
		waitFor(() -> categoryButtons().contains("Tractors"));
		clickButton(main.findViewById(R.id.llCategories), "Tractors");
		clickItem(list(SubCategoriesFragment.class), "175 HP or Greater");
		// Once a subcategory is picked, the drill-down takes over the screen and the logo is gone.
		assertEquals(View.GONE, main.findViewById(R.id.ivDealerLogo).getVisibility());

		ListView makers = list(ManufacturersFragment.class);
		// Row 0 is built straight from the adapter, so the View All entry counts as the list's
		// first row, ahead of the makers.
		assertEquals("View All", texts(makers.getAdapter().getView(0, null, makers)).get(0));
		clickItem(makers, "JOHN DEERE");

		ListView models = list(ModelsFragment.class);
		clickItem(models, "8R Series");

		// the whole 8R group, and only it
		ListView listings = list(ListingsFragment.class);
		// 18 is the size of the 8R model group in the service's data, and every item must carry
		// that group, so picking a series filters listings by model group.
		assertEquals(18, listings.getAdapter().getCount());
		for (int i = 0; i < listings.getAdapter().getCount(); i++) {
			assertEquals("8R", ((Listing) listings.getAdapter().getItem(i)).ModelGroup);
		}

		clickItem(listings, "JOHN DEERE 8320R");
		// The started intent carries the chosen Listing as the serializable extra oListing.
		assertEquals("8320R", ((Listing) detailsOpened().getSerializableExtra("oListing")).Model);
	}

	@Test
	public void viewAllListsTheWholeCategoryAndScrollingLoadsTheNextPage() {
		waitFor(() -> categoryButtons().contains("Tractors"));
		clickButton(main.findViewById(R.id.llCategories), "Tractors");
		clickItem(list(SubCategoriesFragment.class), "175 HP or Greater");
		clickItem(list(ManufacturersFragment.class), "View All");

		final ListView listings = list(ListingsFragment.class);
		// The first page holds 25 listings.
		assertEquals(25, listings.getAdapter().getCount());
		shadowOf(main).clickMenuItem(R.id.menu_map);
		Intent map = Screens.started(main, MapListingsActivity.class);
		// The map screen receives the listing helper, and its bMoreRecords flag is set while the
		// category has more listings than the first page holds.
		assertTrue(((ListingsHelper) map.getSerializableExtra("listingshelper")).bMoreRecords);
		// Selecting the last row, index 24, makes the list fetch the next page: 31 rows means 6
		// more arrived, and row 30 is the last of them.
		listings.setSelection(24);
		waitFor(() -> listings.getAdapter().getCount() == 31);
		assertTrue(texts(listings.getAdapter().getView(30, null, listings)).contains("NEW HOLLAND T8.380"));
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void pricesKeepTheirThousandsWhereTheLocaleGroupsWithADot() {
		// In de-DE the price 180000 shows as 180.000, a non-breaking space and the dollar sign,
		// and it must look the same in the gallery, the listing row and the Pricing view.
		waitFor(() -> featured().contains("180.000\u00a0$"));
		waitFor(() -> categoryButtons().contains("Tractors"));
		clickButton(main.findViewById(R.id.llCategories), "Tractors");
		clickItem(list(SubCategoriesFragment.class), "175 HP or Greater");
		clickItem(list(ManufacturersFragment.class), "View All");
		ListView listings = list(ListingsFragment.class);
		assertTrue(texts(listings.getAdapter().getView(0, null, listings)).contains("180.000\u00a0$"));
		clickItem(listings, "JOHN DEERE 8245R");
		final DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, detailsOpened()).setup().get();
		waitFor(() -> texts(details.findViewById(R.id.Pricing)).contains("180.000\u00a0$"));
	}

	/** Pauses the screen while its requests wait, lets them end, resumes it, and waits until it has loaded. */
	private static void pauseWhileLoading(ActivityController<Main> controller, final PausedExecutorService requests,
			final Callable<Boolean> loaded) {
		// Pausing first means the waiting requests finish while the screen is paused, which is the
		// case under test.
		controller.pause();
		requests.runAll();
		controller.resume();
		// Resuming may start more requests, so the executor runs on every poll. runAll returns how
		// many tasks it ran, which is never negative, so the first half only runs them and the
		// outcome rests on loaded.
		waitFor(() -> requests.runAll() >= 0 && loaded.call());
	}

	@Test
	public void eachListPausedWhileLoadingLoadsOnceResumed() {
		// the app's requests wait until the test lets them run
		PausedExecutorService requests = new PausedExecutorService();
		// Every AsyncTask the app starts from now on queues on this executor and runs only when
		// the test calls runAll.
		ShadowPausedAsyncTask.overrideExecutor(requests);
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		// Replaces the activity that startApp built, whose requests ran on the normal executor.
		main = controller.get();
		pauseWhileLoading(controller, requests, () -> categoryButtons().contains("Tractors") && featured().contains("JOHN DEERE"));

		clickButton(main.findViewById(R.id.llCategories), "Tractors");
		clickItem(list(SubCategoriesFragment.class), "175 HP or Greater");
		// The fragment switch happens at once, but its list loads only inside pauseWhileLoading,
		// so this waits for the fragment class alone.
		waitFor(() -> outside() instanceof ManufacturersFragment);
		pauseWhileLoading(controller, requests, () -> texts(main.findViewById(R.id.flFragmentOutside)).contains("View All"));

		clickItem(list(ManufacturersFragment.class), "JOHN DEERE");
		waitFor(() -> outside() instanceof ModelsFragment);
		pauseWhileLoading(controller, requests, () -> texts(main.findViewById(R.id.flFragmentOutside)).contains("8R Series"));

		clickItem(list(ModelsFragment.class), "8R Series");
		waitFor(() -> outside() instanceof ListingsFragment);
		pauseWhileLoading(controller, requests, () -> texts(main.findViewById(R.id.flFragmentOutside)).contains("JOHN DEERE 8320R"));
	}

	@Test
	public void trailersGoFromTheMakerStraightToItsListings() {
		// Tab 3 holds the trailers.
		main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(3));
		waitFor(() -> categoryButtons().contains("Livestock Trailers"));
		clickButton(main.findViewById(R.id.llCategories), "Livestock Trailers");
		// Trailer categories skip the subcategory step, and a maker leads straight to its listings
		// without a models list.
		clickItem(list(ManufacturersFragment.class), "WILSON");

		ListView listings = list(ListingsFragment.class);
		assertEquals(1, listings.getAdapter().getCount());
		assertEquals("PSDCL-402", ((Listing) listings.getAdapter().getItem(0)).Model);
	}

	@Test
	public void categoriesShowTheNetworkErrorAndRetryLoadsThemOnceTheServiceIsBack() throws Exception {
		// With the service down, the first load fails.
		ListingsService.stop();
		try {
			main = Robolectric.buildActivity(Main.class).setup().get();
			// shownDialog passes over a progress dialog that is still showing, so this is the
			// error alert.
			AlertDialog dialog = Screens.shownDialog();
			assertEquals("Network Error", shadowOf(dialog).getMessage());
			assertTrue(categoryButtons().isEmpty());
		} finally {
			// Restarting in finally keeps the service up for the retry below, and for later tests
			// when an assertion here fails.
			ListingsService.start();
		}
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		waitFor(() -> categoryButtons().equals(Arrays.asList("Tractors", "Combines")));
	}
}
