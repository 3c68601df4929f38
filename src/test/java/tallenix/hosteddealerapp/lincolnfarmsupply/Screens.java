/*
 * Helpers the tests share for stepping the app and reading its screen. waitFor advances the app by
 * idling the main looper in a loop until a condition holds. The dialog and fragment lookups build
 * on waitFor to wait until what they return has appeared. Reading works on shown texts and
 * adapters rather than view ids, so a check matches what a user sees. The started, clickItem and
 * clickButton helpers turn those texts into the app's next action or screen.
 */
package tallenix.hosteddealerapp.lincolnfarmsupply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the tests and the start share: waiting for the app's background work, and reading a screen
 * as a user sees it.
 */
public final class Screens {

	private Screens() {
	}

	/** Runs the main looper until the condition holds; the app's AsyncTasks work meanwhile. */
	public static void waitFor(Callable<Boolean> condition) {
		// A 15-second limit; the condition is checked at least once even after the limit has
		// passed.
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				// Idling runs every message posted to the main looper, including the results that
				// the app's background tasks post back.
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) return;
				// fail throws an AssertionError, which is not an Exception, so the catch below
				// lets it through unchanged.
				if (System.currentTimeMillis() > end) fail("The screen did not change in time");
				Thread.sleep(5);
			}
		} catch (Exception e) {
			// Exceptions from the condition, and an interrupted sleep, become assertion failures,
			// so callers need not declare them.
			throw new AssertionError(e);
		}
	}

	/** The activity that the screen started, checked to be of the type. */
	public static Intent started(Activity from, Class<?> type) {
		// getNextStartedActivity removes the intent it returns, so each call moves on to the next
		// started activity.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The alert dialog once it shows; a progress dialog that a task shows while it works is passed over. */
	public static AlertDialog shownDialog() {
		// ProgressDialog extends AlertDialog, hence the explicit check that skips it.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The fragment of that class in the frame once it shows, with its list loaded where it has one. */
	public static Fragment shown(final FragmentActivity activity, final int nFrame, final Class<? extends Fragment> type) {
		waitFor(() -> {
			Fragment fragment = activity.getSupportFragmentManager().findFragmentById(nFrame);
			// A list fragment counts as shown only once its adapter has at least one item, so a
			// list that loads empty makes the wait fail at the time limit.
			return type.isInstance(fragment) && fragment.getView() != null
					&& (!(fragment instanceof ListFragment) || (((ListFragment) fragment).getListAdapter() != null
							&& ((ListFragment) fragment).getListAdapter().getCount() > 0));
		});
		// Looked up again after the wait, because the lambda only answers yes or no.
		return activity.getSupportFragmentManager().findFragmentById(nFrame);
	}

	/** The list of the list fragment of that class in the frame, once loaded. */
	public static ListView shownList(FragmentActivity activity, int nFrame, Class<? extends ListFragment> type) {
		return ((ListFragment) shown(activity, nFrame, type)).getListView();
	}

	/** The options menu as the window builds it for the action bar, prepared for showing. */
	public static Menu optionsMenu(Activity activity) {
		Menu menu = new RoboMenu(activity);
		// The menu is created and then prepared, in the order the window uses; null is passed
		// where a panel view would go.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	/** The first view of the type on the activity's screen. */
	public static <T extends View> T find(Activity activity, Class<T> type) {
		List<View> views = new ArrayList<View>();
		views.add(activity.getWindow().getDecorView());
		// A breadth-first walk: children are appended to the list being iterated, so the first
		// match is the shallowest one and each view is visited once.
		for (int i = 0; i < views.size(); i++) {
			if (type.isInstance(views.get(i))) return type.cast(views.get(i));
			if (views.get(i) instanceof ViewGroup) {
				for (int j = 0; j < ((ViewGroup) views.get(i)).getChildCount(); j++) views.add(((ViewGroup) views.get(i)).getChildAt(j));
			}
		}
		throw new AssertionError("No " + type.getSimpleName() + " shows");
	}

	/** The texts of all the items of a list or gallery, shown or not. */
	public static List<String> itemTexts(AdapterView<?> list) {
		List<String> result = new ArrayList<String>();
		// Every item view is built anew from the adapter, so items out of view count too; a list
		// with no adapter yields an empty result.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			result.addAll(texts(list.getAdapter().getView(i, null, list)));
		}
		return result;
	}

	/** Clicks the item of a list or gallery that shows the text, as a tap on it does. */
	public static void clickItem(AdapterView<?> list, String text) {
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A fresh view of item i is read for its texts, and the click passes that view, its
			// position and the adapter's id, so the list's item click listener runs as it does on
			// a tap.
			View item = adapter.getView(i, null, list);
			if (texts(item).contains(text)) {
				list.performItemClick(item, i, adapter.getItemId(i));
				return;
			}
		}
		fail("No item shows " + text + " in " + list);
	}

	/** Clicks the shown button with the text. */
	public static void clickButton(View root, String text) {
		// getTouchables returns only visible, enabled, clickable views, so a hidden or disabled
		// button is not found; the text must match exactly.
		for (View view : root.getTouchables()) {
			if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
				view.performClick();
				return;
			}
		}
		fail("No button " + text + " shows");
	}

	/** The texts of the visible TextViews (buttons included), in the order they are laid out. */
	public static List<String> texts(View view) {
		List<String> result = new ArrayList<String>();
		// A view that is not VISIBLE hides its whole subtree, so nothing under it is read.
		if (view.getVisibility() != View.VISIBLE) return result;
		// Empty texts are left out, so blank labels do not shift the positions the tests index
		// into.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			result.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				result.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return result;
	}
}
