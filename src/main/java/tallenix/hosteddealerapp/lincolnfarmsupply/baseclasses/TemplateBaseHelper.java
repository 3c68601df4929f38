/*
 * Holds the action bar and menu behaviour shared by the three template activity bases. Each
 * constructor stores the activity as a Context and tags its kind, so that getActionBar can cast
 * back to the right base class. onActionBarButtonClicked maps a menu item id to one of the private
 * handlers. Each handler starts another activity and reports true when it does. An exception in a
 * handler is swallowed and reported as false.
 */
package tallenix.hosteddealerapp.lincolnfarmsupply.baseclasses;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;

import tallenix.hosteddealerapp.lincolnfarmsupply.Main;
import tallenix.hosteddealerapp.lincolnfarmsupply.R;
import tallenix.hosteddealerapp.lincolnfarmsupply.activities.About;
import tallenix.hosteddealerapp.lincolnfarmsupply.activities.LoginOrRegister;
import tallenix.hosteddealerapp.lincolnfarmsupply.activities.SearchActivity;
import tallenix.hosteddealerapp.lincolnfarmsupply.activities.WatchListActivity;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.Utils;

public class TemplateBaseHelper {
	/**
	 * Records which base class ctx really is, because the three bases share no common type that
	 * exposes getSupportActionBar.
	 */
	private enum ActivityType { ACTIVITY, FRAGMENT, LIST };

	private Context ctx;
	private ActivityType activityType;
	/**
	 * The same value, 11, is checked by TemplateActivity.onActivityResult to refresh its menu.
	 */
	private final int LOGIN_REQUEST_CODE = 11;

	public TemplateBaseHelper(TemplateActivity activity)
	{
		this.ctx = activity;
		this.activityType= ActivityType.ACTIVITY;
	}
	
	public TemplateBaseHelper(TemplateFragmentActivity activity)
	{
		this.ctx = activity;
		this.activityType= ActivityType.FRAGMENT;
	}
	
	public TemplateBaseHelper(TemplateListActivity activity)
	{
		this.ctx = activity;
		this.activityType= ActivityType.LIST;
	}
	
	public void SetActionBar()
	{
		ActionBar actionbar = getActionBar();
		actionbar.setIcon(R.drawable.ic_launcher);
		actionbar.setDisplayShowTitleEnabled(true);
		actionbar.setHomeButtonEnabled(true);
	}

	public boolean onActionBarButtonClicked(int itemID)
	{
		boolean result = false;

		// A target is skipped when ctx is already that exact class. The method then returns false,
		// so the caller hands the item to its superclass.
		switch (itemID)
		{
			case android.R.id.home: //Home button
				// should do the home button unless we are on a phone and on Main
				if(!ctx.getClass().equals(Main.class) || Utils.isTablet(ctx)) result = onHomeButtonClick();
				break;
			case R.id.btnSearch:
				if(!ctx.getClass().equals(SearchActivity.class)) result = onSearchButtonClick();
				break;
			case R.id.btnWatchList:
				if(!ctx.getClass().equals(WatchListActivity.class)) result = onWatchListButtonClick();
				break;
			case R.id.btnAbout:
				if(!ctx.getClass().equals(About.class)) result = onAboutButtonClick();
				break;
			case R.id.btnLogin:
				result = onLoginLogoutButtonClick();
				break;
			default:
				break;
		}

		return result;
	}
	private boolean onHomeButtonClick()
	{
		boolean result = false;
		try {
			Intent intent = new Intent();
			intent.setClass(ctx, Main.class);
			ctx.startActivity(intent);
			result = true;
		} catch (Exception e) {}
		
		return result;
	}
	
	private boolean onSearchButtonClick()
	{
		boolean result = false;
		try {
			Intent intent = new Intent();
			intent.setClass(ctx, SearchActivity.class);
			ctx.startActivity(intent);
			result = true;
		} catch (Exception e) {}
		
		return result;
	}
	
	private boolean onWatchListButtonClick()
	{
		boolean result = false;
		try
		{
			// See if they are logged in
			result = true;
			// This reads the static Utils.bLoggedIn flag, whereas the login item checks the stored
			// preferences.
			if(Utils.bLoggedIn)
			{
				Intent intent = new Intent();
				intent.setClass(ctx, WatchListActivity.class);
				ctx.startActivity(intent);				
			}
			else
			{
				Intent intent = new Intent();
				intent.setClass(ctx, LoginOrRegister.class);
				//  Call the watchlist after logging in
				intent.putExtra("bGoToWatchList", true);
				ctx.startActivity(intent);
			}
		} catch(Exception e)
		{
			result = false;
		}
		
		return result;
	}
	
	private boolean onAboutButtonClick()
	{
		boolean result = false;
		try
		{
			Intent intent = new Intent();
			intent.setClass(ctx, About.class);
			ctx.startActivity(intent);
			result = true;
			
		} catch(Exception ex)
		{
		}
		
		return result;
	}
	
	private boolean onLoginLogoutButtonClick()
	{
		boolean result = false;
		try
		{
			Intent intent = new Intent();
			SharedPreferences settings = ctx.getSharedPreferences(Main.PREFERENCE_NAME, Context.MODE_PRIVATE);
			if (!Utils.isUserLoggedIn(settings))
			{
				intent.setClass(ctx, LoginOrRegister.class);
				((Activity)ctx).startActivityForResult(intent, LOGIN_REQUEST_CODE);
			}
			else
			{
				// When the user is logged in, the item asks for confirmation first. OK logs out,
				// shows a toast and opens Main. Cancel does nothing.
				new AlertDialog.Builder(ctx)
			    .setIcon(android.R.drawable.ic_dialog_alert)
			    .setTitle(R.string.logout)
			    .setMessage(R.string.really_logout)
			    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			    	  @Override
			    	  public void onClick(DialogInterface dialog, int which) {
			    			Intent intent = new Intent();
			    			SharedPreferences settings = ctx.getSharedPreferences(Main.PREFERENCE_NAME, Context.MODE_PRIVATE);
			    		    Utils.logOut(settings);
			    		    Toast.makeText(ctx, R.string.logged_out, Toast.LENGTH_SHORT).show();
			    		    intent.setClass(ctx, Main.class);
			    		    ((Activity)ctx).startActivityForResult(intent, LOGIN_REQUEST_CODE);
			    	  }
		    	})
		    	
		    	.setNegativeButton(android.R.string.cancel, null)
				.show();
			}
			
			// This is true as soon as the login screen or the dialog is shown, whatever the user
			// then chooses.
			result = true;
		} catch(Exception ex)
		{
		}
		
		return result;
	}
	
	private ActionBar getActionBar()
	{
		ActionBar actionbar = null;
		// If the tag and the real class of ctx disagree, the cast throws ClassCastException. The
		// default branch returns null.
		switch(activityType)
		{
			case ACTIVITY:  actionbar = ((TemplateActivity)ctx).getSupportActionBar();
				break;
			case FRAGMENT: actionbar = ((TemplateFragmentActivity)ctx).getSupportActionBar();
				break;
			case LIST: actionbar = ((TemplateListActivity)ctx).getSupportActionBar();
				break;
			default:
				break;
		}
		
		return actionbar;
	}
}
