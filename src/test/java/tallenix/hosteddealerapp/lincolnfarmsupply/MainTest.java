/*
 * Checks the main screen's first state: four industry tabs in the default order, with the first
 * one selected and tagged Tractor, and the titles of the options menu. The listings service is
 * started before Main is built, since the activity loads from it during setup.
 */
package tallenix.hosteddealerapp.lincolnfarmsupply;

import static org.junit.Assert.assertEquals;

import android.view.Menu;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import listingsservice.ListingsService;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Before
	public void startService() throws Exception {
		ListingsService.start();
	}

	@Test
	public void startsWithTheIndustryTabsInDefaultTabOrderAndTheMenu() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();

		ActionBar actionBar = main.getSupportActionBar();
		assertEquals(4, actionBar.getTabCount());
		// default_tab is "farm": farm first and selected, then construction, trucks and trailers
		String[] expected = {"Farm", "Construction", "Trucks", "Trailers"};
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], actionBar.getTabAt(i).getText());
		}
		assertEquals(0, actionBar.getSelectedNavigationIndex());
		assertEquals("Tractor", actionBar.getSelectedTab().getTag());

		// Built through the activity's panel callbacks by Screens.optionsMenu, so the titles are
		// the ones the action bar would show.
		Menu menu = Screens.optionsMenu(main);
		assertEquals("Search", menu.findItem(R.id.btnSearch).getTitle());
		assertEquals("Watch List", menu.findItem(R.id.btnWatchList).getTitle());
		assertEquals("About", menu.findItem(R.id.btnAbout).getTitle());
		assertEquals("Log In", menu.findItem(R.id.btnLogin).getTitle());
	}
}
