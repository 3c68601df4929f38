/*
 * Shows the about layout on the shared TemplateActivity base, with the action bar's up arrow
 * turned on for going back.
 */
package tallenix.hosteddealerapp.lincolnfarmsupply.activities;

import android.os.Bundle;

import tallenix.hosteddealerapp.lincolnfarmsupply.R;
import tallenix.hosteddealerapp.lincolnfarmsupply.baseclasses.TemplateActivity;

/**
 * Shows the dealer's about text.
 */
public class About extends TemplateActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
}
