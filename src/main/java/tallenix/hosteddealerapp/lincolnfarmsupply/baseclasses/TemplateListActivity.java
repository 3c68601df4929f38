/*
 * Base for list screens built on SherlockListActivity, with the same action bar setup, menu
 * inflation, login item title and click routing as the other template bases. Item handling goes
 * through TemplateBaseHelper, using its LIST constructor so that the action bar is fetched from
 * this class.
 */
package tallenix.hosteddealerapp.lincolnfarmsupply.baseclasses;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import tallenix.hosteddealerapp.lincolnfarmsupply.Main;
import tallenix.hosteddealerapp.lincolnfarmsupply.R;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.Utils;

public abstract class TemplateListActivity extends SherlockListActivity{
	protected int menuID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TemplateBaseHelper helper = new TemplateBaseHelper(this);
		// Zero means no subclass chose a menu, so the shared R.menu.menu is used.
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
		// The login state is read from the app's private preferences each time the menu is
		// prepared.
		if (Utils.isUserLoggedIn(settings)) {
			MenuItem item = menu.findItem(R.id.btnLogin);
			if ( item != null) item.setTitle(getResources().getString(R.string.logout));
		}
	    return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		TemplateBaseHelper helper = new TemplateBaseHelper(this);
		boolean bRet = helper.onActionBarButtonClicked(item.getItemId());
		// A false result means the item was not handled, or was the current screen, so the
		// framework gets it.
		return (bRet) ? bRet : super.onOptionsItemSelected(item);
	}
}
