/*
 * Drives the account features end to end under Robolectric: logging in and out, registering,
 * watching listings, the watch list and the about screen. Before each test, ListingsService is
 * started and Main is built through its whole lifecycle. Screens started by Main or by another
 * screen are then built from the recorded intents, so each hand-off between activities is checked
 * as well. Activity results are fed back by hand with receiveResult. Users are made either through
 * the screens, or directly through JSONRequests followed by Utils.logIn.
 */
package tallenix.hosteddealerapp.lincolnfarmsupply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tallenix.hosteddealerapp.lincolnfarmsupply.Screens.clickButton;
import static tallenix.hosteddealerapp.lincolnfarmsupply.Screens.clickItem;
import static tallenix.hosteddealerapp.lincolnfarmsupply.Screens.itemTexts;
import static tallenix.hosteddealerapp.lincolnfarmsupply.Screens.shownDialog;
import static tallenix.hosteddealerapp.lincolnfarmsupply.Screens.started;
import static tallenix.hosteddealerapp.lincolnfarmsupply.Screens.texts;
import static tallenix.hosteddealerapp.lincolnfarmsupply.Screens.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import listingsservice.ListingsService;
import tallenix.hosteddealerapp.lincolnfarmsupply.activities.About;
import tallenix.hosteddealerapp.lincolnfarmsupply.activities.DetailsActivity;
import tallenix.hosteddealerapp.lincolnfarmsupply.activities.LoginOrRegister;
import tallenix.hosteddealerapp.lincolnfarmsupply.activities.RegisterToWebsite;
import tallenix.hosteddealerapp.lincolnfarmsupply.activities.WatchListActivity;
import tallenix.hosteddealerapp.lincolnfarmsupply.baseclasses.TemplateListActivity;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.Listing;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.ListingsHelper;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.User;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.UserHelper;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.Utils;
import tallenix.hosteddealerapp.lincolnfarmsupply.network.JSONRequests;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Static so the count keeps rising across the tests of one run, giving grower1, grower2 and so
	 * on, so no test reuses a user name.
	 */
	private static int nNewUsers;
	private Main main;

	@Before
	public void startApp() throws Exception {
		ListingsService.start();
		main = Robolectric.buildActivity(Main.class).setup().get();
	}

	private SharedPreferences credentials() {
		// The preference file that Utils.logIn writes, opened with mode 0, the value of
		// MODE_PRIVATE.
		return main.getSharedPreferences(Main.PREFERENCE_NAME, 0);
	}

	private static void type(Activity activity, int nID, String text) {
		((EditText) activity.findViewById(nID)).setText(text);
	}

	/** Logs in on the LoginOrRegister screen and waits for it to close. */
	private static void logIn(final LoginOrRegister login, String sUserName, String sPassword) {
		type(login, R.id.etUsername, sUserName);
		type(login, R.id.etPassword, sPassword);
		clickButton(login.getWindow().getDecorView(), "Log In");
		// Login runs as an AsyncTask, so the helper waits until loggedIn has called finish.
		waitFor(login::isFinishing);
	}

	/** A new user made through the app's own service calls, logged in. */
	private User newUserLoggedIn() {
		String sName = "grower" + (++nNewUsers);
		UserHelper oUserHelper = new JSONRequests().RegisterForSite("Pat", "Grower", "", "", "", "USA", "NE", "", "", "", "",
				"pat@example.com", sName, sName, "wheat", "wheat", "Tractor");
		assertTrue(oUserHelper.sMessage, oUserHelper.bSuccess);
		// Stores the session just as the Login task does after a successful check, without going
		// through any screen.
		Utils.logIn(credentials(), oUserHelper.oUser.sUserAuthIDHash, oUserHelper.oUser.nUserAuthID, oUserHelper.oUser.sUserDisplayName);
		return oUserHelper.oUser;
	}

	@Test
	public void logsInThenOutAndAWrongPasswordStaysLoggedOut() {
		// The menu item's title shows the login state: Log In while logged out.
		assertEquals("Log In", Screens.optionsMenu(main).findItem(R.id.btnLogin).getTitle());
		shadowOf(main).clickMenuItem(R.id.btnLogin);
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		LoginOrRegister login = Robolectric.buildActivity(LoginOrRegister.class, request.intent).setup().get();

		type(login, R.id.etUsername, "demo");
		type(login, R.id.etPassword, "wrong");
		clickButton(login.getWindow().getDecorView(), "Log In");
		// The wrong password takes Login's failure branch, so the dialog shows the service's own
		// message and nothing is stored.
		assertEquals("The user name or password is incorrect.", shadowOf(shownDialog()).getMessage());
		assertFalse(Utils.isUserLoggedIn(credentials()));

		logIn(login, "demo", "harvest1");
		assertEquals("Demo Farmer", Utils.getUser(credentials()).sUserDisplayName);
		// Delivers the login's result to Main by hand; after that the menu title reads Log Out.
		shadowOf(main).receiveResult(request.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertEquals("Log Out", Screens.optionsMenu(main).findItem(R.id.btnLogin).getTitle());

		// log out asks first
		shadowOf(main).clickMenuItem(R.id.btnLogin);
		AlertDialog question = shownDialog();
		assertEquals("Do you really want to log out?", shadowOf(question).getMessage());
		assertTrue(Utils.isUserLoggedIn(credentials()));
		question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waited for rather than checked at once, so the log-out may finish after the click
		// returns.
		waitFor(() -> !Utils.isUserLoggedIn(credentials()));
		assertEquals("You are logged out.", ShadowToast.getTextOfLatestToast());
		assertEquals("Log In", Screens.optionsMenu(main).findItem(R.id.btnLogin).getTitle());
	}

	/** A list-based screen with the shared menu. */
	public static class ListScreen extends TemplateListActivity {
	}

	@Test
	public void aListScreenLogsInAndOutFromItsMenu() {
		ListScreen screen = Robolectric.buildActivity(ListScreen.class).setup().get();
		// Builds the options menu first, so its items exist before clickMenuItem.
		Screens.optionsMenu(screen);
		shadowOf(screen).clickMenuItem(R.id.btnLogin);
		assertEquals(LoginOrRegister.class.getName(), shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());

		newUserLoggedIn();
		shadowOf(screen).clickMenuItem(R.id.btnLogin);
		shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> !Utils.isUserLoggedIn(credentials()));
		// After logging out, this list screen sends the user to Main.
		assertEquals(Main.class.getName(), shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void registersAndLogsTheNewUserInUnlessTheServiceFindsAMistake() {
		shadowOf(main).clickMenuItem(R.id.btnLogin);
		LoginOrRegister login = Robolectric.buildActivity(LoginOrRegister.class, started(main, LoginOrRegister.class)).setup().get();
		clickButton(login.getWindow().getDecorView(), "Register");
		ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
		final RegisterToWebsite register = Robolectric.buildActivity(RegisterToWebsite.class, request.intent).setup().get();

		type(register, R.id.etFirstName, "Lee");
		type(register, R.id.etLastName, "Harvester");
		type(register, R.id.etEmail, "lee@example.com");
		type(register, R.id.etUsername, "demo");
		type(register, R.id.etRetypeUsername, "demo2");
		type(register, R.id.etPassword, "combine9");
		type(register, R.id.etRetypePassword, "combine9");
		// Three attempts in turn: mismatched user names, then the existing "demo" account, then a
		// fresh name. Only the last logs anyone in.
		clickButton(register.getWindow().getDecorView(), "Register");
		assertEquals("The user names do not match.", shadowOf(shownDialog()).getMessage());
		shownDialog().dismiss();

		type(register, R.id.etRetypeUsername, "demo");
		clickButton(register.getWindow().getDecorView(), "Register");
		assertEquals("That user name is taken.", shadowOf(shownDialog()).getMessage());
		shownDialog().dismiss();
		assertFalse(Utils.isUserLoggedIn(credentials()));

		type(register, R.id.etUsername, "leeh");
		type(register, R.id.etRetypeUsername, "leeh");
		clickButton(register.getWindow().getDecorView(), "Register");
		AlertDialog success = shownDialog();
		assertEquals("You are now registered!", shadowOf(success).getMessage());
		assertEquals("Lee Harvester", Utils.getUser(credentials()).sUserDisplayName);
		success.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		waitFor(register::isFinishing);

		// RegisterToWebsite's result carries bSuccess, so LoginOrRegister.onActivityResult calls
		// loggedIn, which sets RESULT_OK and finishes.
		shadowOf(login).receiveResult(request.intent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}

	@Test
	public void watchButtonAddsAndRemovesTheListingOnceLoggedIn() throws Exception {
		// Waits for Main's gallery to fill from the service before tapping the $389,000 listing.
		waitFor(() -> itemTexts((Gallery) main.findViewById(R.id.gallery)).contains("$389,000"));
		clickItem((Gallery) main.findViewById(R.id.gallery), "$389,000");
		Intent showDetails = started(main, DetailsActivity.class);
		final DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, showDetails).setup().get();
		final View btnWatch = details.findViewById(R.id.btnWatch);
		waitFor(() -> btnWatch.getVisibility() == View.VISIBLE);

		// not logged in: on to log in
		btnWatch.performClick();
		// While logged out, a watch tap only starts LoginOrRegister.
		started(details, LoginOrRegister.class);

		User oUser = newUserLoggedIn();
		btnWatch.performClick();
		waitFor(() -> texts(btnWatch).contains("Unwatch"));
		ListingsHelper watched = new JSONRequests().getWatchList("Tractor", String.valueOf(oUser.nUserAuthID), oUser.sUserAuthIDHash, "25", "1", "USD");
		// The new user has watched only this listing, so the first entry carries the opened
		// listing's ID, 1035.
		assertEquals(1035, watched.lListings.get(0).ListingID);

		// the details show it as watched from now on, and the button turns back
		final DetailsActivity again = Robolectric.buildActivity(DetailsActivity.class, showDetails).setup().get();
		waitFor(() -> texts(again.findViewById(R.id.btnWatch)).contains("Unwatch"));
		again.findViewById(R.id.btnWatch).performClick();
		waitFor(() -> texts(again.findViewById(R.id.btnWatch)).contains("Watch"));
		// The service reports "no results" once the list is empty again.
		assertEquals("no results", new JSONRequests().getWatchList("Tractor", String.valueOf(oUser.nUserAuthID),
				oUser.sUserAuthIDHash, "25", "1", "USD").sMessage);

		// a toggle that fails leaves the button as it was once the error is closed
		ListingsService.stop();
		try {
			again.findViewById(R.id.btnWatch).performClick();
			shownDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		} finally {
			// Restarted in finally, so the service runs again even if the dialog step fails.
			ListingsService.start();
		}
		assertEquals(Arrays.asList("Watch"), texts(again.findViewById(R.id.btnWatch)));
		// Both the text and the enabled state are checked, so the button must be re-enabled after
		// the failed toggle.
		assertTrue(again.findViewById(R.id.btnWatch).isEnabled());
	}

	@Test
	public void watchListShowsPagesOf25WithLoadMoreAndOpensDetails() {
		User oUser = newUserLoggedIn();
		// 27 listings, 1001 to 1027: one full page of 25 and two more.
		for (int nListingID = 1001; nListingID <= 1027; nListingID++) {
			assertTrue(new JSONRequests().addToWatchList("Tractor", nListingID, String.valueOf(oUser.nUserAuthID), oUser.sUserAuthIDHash).bSuccess);
		}
		Screens.optionsMenu(main);
		shadowOf(main).clickMenuItem(R.id.btnWatchList);
		WatchListActivity watchList = Robolectric.buildActivity(WatchListActivity.class, started(main, WatchListActivity.class)).setup().get();

		final ListView list = Screens.find(watchList, ListView.class);
		// The adapter count includes the Load More footer: 25 rows plus 1 gives 26.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 26);
		// 25 listings, then the Load More button
		Button loadMore = (Button) list.getAdapter().getView(25, null, list);
		assertEquals("Load More", loadMore.getText());
		loadMore.performClick();
		// The second page brings the last 2 listings, 25 + 2 = 27, and with nothing left the
		// footer is removed.
		waitFor(() -> list.getAdapter().getCount() == 27 && list.getFooterViewsCount() == 0);

		list.performItemClick(list.getChildAt(0), 0, 0);
		// The first row is the first listing added, 1001.
		assertEquals(1001, ((Listing) started(watchList, DetailsActivity.class).getSerializableExtra("oListing")).ListingID);
	}

	@Test
	public void watchListIsEmptyForANewUser() {
		newUserLoggedIn();
		Screens.optionsMenu(main);
		shadowOf(main).clickMenuItem(R.id.btnWatchList);
		final WatchListActivity watchList = Robolectric.buildActivity(WatchListActivity.class, started(main, WatchListActivity.class)).setup().get();
		// The empty-state view appears once the service answers with no listings.
		waitFor(() -> watchList.findViewById(R.id.tvEmpty).getVisibility() == View.VISIBLE);
		assertEquals("Your watch list is empty.", texts(watchList.findViewById(R.id.tvEmpty)).get(0));
	}

	@Test
	public void watchListAsksToLogInFirstThenOpens() {
		// reached logged out, as after logging out on it, it sends the user home and closes
		WatchListActivity loggedOut = Robolectric.buildActivity(WatchListActivity.class).setup().get();
		started(loggedOut, Main.class);
		assertTrue(loggedOut.isFinishing());

		Screens.optionsMenu(main);
		shadowOf(main).clickMenuItem(R.id.btnWatchList);
		Intent intent = started(main, LoginOrRegister.class);
		// Main uses this extra to ask LoginOrRegister to open the watch list after a successful
		// login.
		assertTrue(intent.getBooleanExtra("bGoToWatchList", false));

		LoginOrRegister login = Robolectric.buildActivity(LoginOrRegister.class, intent).setup().get();
		logIn(login, "demo", "harvest1");
		// loggedIn sees bGoToWatchList and starts WatchListActivity before finishing.
		started(login, WatchListActivity.class);
	}

	@Test
	public void aboutShowsTheAboutText() {
		assertTrue(Screens.optionsMenu(main).findItem(R.id.btnAbout).isVisible());
		shadowOf(main).clickMenuItem(R.id.btnAbout);
		About about = Robolectric.buildActivity(About.class, started(main, About.class)).setup().get();
		// Looks for the about_text resource among all the text under the window's content view.
		assertTrue(texts(about.findViewById(android.R.id.content)).contains(main.getString(R.string.about_text)));
	}
}
