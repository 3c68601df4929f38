/*
 * Checks the listing details screen and what leads on from it. The tests cover the shown fields,
 * the menu's call, email, directions and website actions, the error for a listing the service no
 * longer has, the full-size photo gallery, and the listings map whose marker bubble opens details.
 * Each test starts the local listings service and Main, then opens details from a featured gallery
 * item or from an intent of its own. Every activity that a screen starts is built by the test
 * itself from the intent that screen queued, and waitFor covers the background loads.
 */
package tallenix.hosteddealerapp.lincolnfarmsupply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tallenix.hosteddealerapp.lincolnfarmsupply.Screens.clickButton;
import static tallenix.hosteddealerapp.lincolnfarmsupply.Screens.clickItem;
import static tallenix.hosteddealerapp.lincolnfarmsupply.Screens.itemTexts;
import static tallenix.hosteddealerapp.lincolnfarmsupply.Screens.started;
import static tallenix.hosteddealerapp.lincolnfarmsupply.Screens.texts;
import static tallenix.hosteddealerapp.lincolnfarmsupply.Screens.waitFor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.maps.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import listingsservice.ListingsService;
import tallenix.hosteddealerapp.lincolnfarmsupply.activities.DetailsActivity;
import tallenix.hosteddealerapp.lincolnfarmsupply.activities.GalleryActivity;
import tallenix.hosteddealerapp.lincolnfarmsupply.activities.MapListingsActivity;
import tallenix.hosteddealerapp.lincolnfarmsupply.activities.WebViewActivity;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.Listing;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.MapOverlay;
import tallenix.hosteddealerapp.lincolnfarmsupply.fragments.drilldown.ListingsFragment;
import tallenix.hosteddealerapp.lincolnfarmsupply.fragments.drilldown.ManufacturersFragment;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

	/**
	 * Built fresh for each test; openFeatured finds listings in its gallery.
	 */
	private Main main;

	@Before
	public void startApp() throws Exception {
		ListingsService.start();
		main = Robolectric.buildActivity(Main.class).setup().get();
	}

	/** Taps the featured listing that shows the text and waits for its details. */
	private DetailsActivity openFeatured(String text) {
		waitFor(() -> itemTexts((Gallery) main.findViewById(R.id.gallery)).contains(text));
		clickItem((Gallery) main.findViewById(R.id.gallery), text);
		// Main only queues the start; the activity is built here from that intent, and started
		// also asserts the intent's target.
		final DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, started(main, DetailsActivity.class)).setup().get();
		// The title view holds exactly one text once the listing has loaded, so this marks the
		// details as ready.
		waitFor(() -> texts(details.findViewById(R.id.CatMakeModel)).size() == 1);
		return details;
	}

	private static boolean hasPicture(ImageView imageView) {
		// A non-null drawable is taken to mean the picture has arrived.
		return imageView.getDrawable() != null;
	}

	@Test
	public void showsPriceYearMakerDealerLocationPhotoSpecsAndDescription() {
		DetailsActivity details = openFeatured("$389,000");
		List<String> shown = texts(details.findViewById(android.R.id.content));
		// The featured listing priced at $389,000 must show each of these texts somewhere on its
		// screen; the failure message lists every shown text.
		for (String text : new String[] {"$389,000", "2019", "JOHN DEERE S780", "Lincoln Farm Supply", "Salina, KS USA",
				"Hours", "1200", "Stock Number", "LFS1035", "General Information", "Sold by Lincoln Farm Supply, Salina, KS.",
				"Description", "Separator hours 850, yield monitor."}) {
			assertTrue(text + " in " + shown, shown.contains(text));
		}
		// back from another screen, each spec shows once
		ShadowInstrumentation.getInstrumentation().callActivityOnStop(details);
		// Stopping and starting again runs onStart once more, and a spec row such as Hours must
		// still show once rather than be added a second time.
		ShadowInstrumentation.getInstrumentation().callActivityOnStart(details);
		assertEquals(1, Collections.frequency(texts(details.findViewById(android.R.id.content)), "Hours"));
		// The photo loads in the background, after the texts.
		waitFor(() -> hasPicture((ImageView) details.findViewById(R.id.PhotoGallery)));

		// a price the dealer gives as CALL stays as it is
		DetailsActivity callForPrice = openFeatured("Call");
		// The gallery item reads Call, while the details Pricing view keeps the dealer's CALL.
		assertEquals("CALL", texts(callForPrice.findViewById(R.id.Pricing)).get(0));
	}

	@Test
	public void menuCallsEmailsGivesDirectionsAndOpensTheWebsite() {
		DetailsActivity details = openFeatured("$389,000");

		shadowOf(details).clickMenuItem(R.id.menu_call);
		// Each menu action queues an intent, and getNextStartedActivity takes the oldest one, so
		// the checks below read the intents in menu order.
		Intent call = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, call.getAction());
		// The call is an ACTION_VIEW on a tel URI holding the dealer's number.
		assertEquals("tel:402-555-0142", call.getDataString());

		shadowOf(details).clickMenuItem(R.id.menu_email);
		Intent email = shadowOf(details).getNextStartedActivity();
		// Email uses ACTION_SEND with the dealer as the only recipient and the listing's make and
		// model as the subject.
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals(Arrays.asList("sales@lincolnfarmsupply.example"), Arrays.asList(email.getStringArrayExtra(Intent.EXTRA_EMAIL)));
		assertEquals("JOHN DEERE S780", email.getStringExtra(Intent.EXTRA_SUBJECT));

		shadowOf(details).clickMenuItem(R.id.menu_directions);
		// Directions open a maps URL whose destination is the listing's latitude and longitude.
		assertEquals("http://maps.google.com/maps?daddr=38.84,-97.61", shadowOf(details).getNextStartedActivity().getDataString());

		shadowOf(details).clickMenuItem(R.id.menu_website);
		// The website opens in the app's own WebViewActivity, whose WebView loads the dealer's
		// site.
		WebViewActivity website = Robolectric.buildActivity(WebViewActivity.class, started(details, WebViewActivity.class)).setup().get();
		assertEquals("http://www.lincolnfarmsupply.example", shadowOf(Screens.find(website, WebView.class)).getLastLoadedUrl());

		// without telephony the number is shown instead
		TelephonyManager telephony = (TelephonyManager) details.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		// PHONE_TYPE_NONE makes the app treat the device as unable to call, so the same menu item
		// shows an alert with the number instead of starting a call.
		shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		shadowOf(details).clickMenuItem(R.id.menu_call);
		assertEquals("This device does not support phone calls. Please call 402-555-0142",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// a listing without a position has no directions
		DetailsActivity noPosition = openFeatured("$217,500");
		shadowOf(noPosition).clickMenuItem(R.id.menu_directions);
		assertEquals("Directions are not currently available.", ShadowToast.getTextOfLatestToast());
		// Only a toast shows; no activity is started.
		assertEquals(null, shadowOf(noPosition).getNextStartedActivity());
	}

	@Test
	public void aListingTheServiceNoLongerHasShowsTheErrorAndCancelLeaves() {
		// A Listing whose id the service does not know, sent under the extras oListing and
		// sIndustry, which are the keys DetailsActivity reads.
		Listing oGone = new Listing();
		oGone.ListingID = 999;
		oGone.CategoryID = 102;
		Intent intent = new Intent(main, DetailsActivity.class).putExtra("oListing", oGone).putExtra("sIndustry", "Tractor");
		DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();

		AlertDialog error = Screens.shownDialog();
		assertEquals("Error building details.", shadowOf(error).getMessage());
		// The negative button finishes the details activity, and waitFor polls isFinishing until
		// it turns true.
		error.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(details::isFinishing);
	}

	@Test
	public void tappingThePhotoShowsEveryPictureInTheGallery() {
		DetailsActivity details = openFeatured("$389,000");
		details.findViewById(R.id.PhotoGallery).performClick();

		// Tapping the photo starts GalleryActivity with the listing's pictures; the test builds
		// that activity from the queued intent.
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, started(details, GalleryActivity.class)).setup().get();
		final Gallery pictures = Screens.find(gallery, Gallery.class);
		// The adapter's items are the listing's two full-size picture URLs, in order.
		assertEquals(Arrays.asList("http://www.farm-listings.example/photos/fullsize/1035-1.png",
				"http://www.farm-listings.example/photos/fullsize/1035-2.png"),
				Arrays.asList(pictures.getAdapter().getItem(0), pictures.getAdapter().getItem(1)));
		for (int i = 0; i < 2; i++) {
			// Each item view is built fresh from the adapter, and its ivPicture view must get a
			// drawable once the picture has downloaded.
			final ImageView picture = (ImageView) pictures.getAdapter().getView(i, null, pictures).findViewById(R.id.ivPicture);
			waitFor(() -> hasPicture(picture));
		}
	}

	@Test
	public void mapShowsAMarkerPerPlacedListingAndItsBubbleLeadsToTheDetails() {
		// Tab 2 holds the trucks; its Day Cab category leads straight to the makers, whose View
		// All row lists every truck.
		main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(2));
		waitFor(() -> texts(main.findViewById(R.id.llCategories)).contains("Day Cab Trucks"));
		clickButton(main.findViewById(R.id.llCategories), "Day Cab Trucks");
		clickItem(Screens.shownList(main, R.id.flFragmentOutside, ManufacturersFragment.class), "View All");
		// Waits for the listings to load, so the map menu hands the map a filled list.
		Screens.shownList(main, R.id.flFragmentOutside, ListingsFragment.class);

		shadowOf(main).clickMenuItem(R.id.menu_map);
		MapListingsActivity map = Robolectric.buildActivity(MapListingsActivity.class, started(main, MapListingsActivity.class)).setup().get();
		MapView mapView = (MapView) map.findViewById(R.id.mapView);
		// four trucks, one of them without a position
		MapOverlay markers = (MapOverlay) mapView.getOverlays().get(0);
		assertEquals(3, markers.size());

		// The marker's map point is projected to screen pixels, and the tap lands 5 pixels above
		// it.
		Point p = mapView.getProjection().toPixels(markers.getItem(0).getPoint(), null);
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same spot and the same time make a tap on the marker, which
		// opens its bubble inside the map view.
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y - 5, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
		// The bubble is the layout that holds popupTitle; its texts are the title line and the
		// price, in that order.
		LinearLayout bubble = (LinearLayout) mapView.findViewById(R.id.popupTitle).getParent();
		assertEquals(Arrays.asList("2020 PETERBILT 579", "$118,000"), texts(bubble));
		// the bubble takes the look that its layout gives it
		assertEquals(LinearLayout.VERTICAL, bubble.getOrientation());

		bubble.performClick();
		// Tapping the bubble starts details for that marker's listing, id 1040.
		Listing oListing = (Listing) started(map, DetailsActivity.class).getSerializableExtra("oListing");
		assertEquals(1040, oListing.ListingID);
	}
}
