/*
 * Base for screens that share one action bar and options menu. onCreate styles the action bar
 * through a TemplateBaseHelper, and each menu click goes to a new helper. Each time the menu is
 * prepared, the login item title and the About item's visibility are updated. When the login
 * screen returns, the menu is invalidated so that it is prepared again.
 */
package tallenix.hosteddealerapp.lincolnfarmsupply.baseclasses;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import tallenix.hosteddealerapp.lincolnfarmsupply.Main;
import tallenix.hosteddealerapp.lincolnfarmsupply.R;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.Utils;

public abstract class TemplateActivity extends SherlockFragmentActivity {
	/**
	 * Menu resource to inflate. Zero means no subclass chose one, so onCreate falls back to
	 * R.menu.menu.
	 */
	protected int menuID;
	/**
	 * Must match the request code the helper passes to startActivityForResult, or the menu will
	 * not be refreshed after login.
	 */
	private final int LOGIN_REQUEST_CODE = 11;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TemplateBaseHelper helper = new TemplateBaseHelper(this);
		if(menuID == 0) menuID = R.menu.menu;
		helper.SetActionBar();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(this.menuID, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// see if they are logged in
		SharedPreferences settings = getSharedPreferences(Main.PREFERENCE_NAME, MODE_PRIVATE);
		if (Utils.isUserLoggedIn(settings)) {
			MenuItem itemLogin = menu.findItem(R.id.btnLogin);
			if ( itemLogin != null) itemLogin.setTitle(getResources().getString(R.string.logout));
		}
		//  If there is no about text don't show the about title
		if (getString(R.string.about_titles).length() <= 0){
			MenuItem itemAbout = menu.findItem(R.id.btnAbout);
			if (itemAbout != null) itemAbout.setVisible(false);
		}
	    return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		TemplateBaseHelper helper = new TemplateBaseHelper(this);
		boolean bRet = helper.onActionBarButtonClicked(item.getItemId());
		// The helper returns false for unknown items, for the screen already shown, and when
		// starting an activity throws, so those cases reach the framework handler.
		return (bRet) ? bRet : super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    switch(requestCode) {
	       case(LOGIN_REQUEST_CODE) : {
	    	   // Runs onPrepareOptionsMenu again so the login item title follows the new login
	    	   // state.
	    	   this.invalidateOptionsMenu();
	       }
	    }
	}

}
