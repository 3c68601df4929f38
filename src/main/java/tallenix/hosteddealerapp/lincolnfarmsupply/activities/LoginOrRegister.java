/*
 * Lets a user log in, or branch off to registration, and reports success back to whichever
 * activity started it for a result. The Log In button starts a Login AsyncTask that asks
 * JSONRequests to validate the two fields, then either stores the user with Utils.logIn or shows
 * the service's error. The Register button starts RegisterToWebsite for a result. Both successful
 * paths end in loggedIn, which sets RESULT_OK, opens the watch list when asked to, and closes this
 * screen.
 */
package tallenix.hosteddealerapp.lincolnfarmsupply.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import tallenix.hosteddealerapp.lincolnfarmsupply.Main;
import tallenix.hosteddealerapp.lincolnfarmsupply.R;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.UserHelper;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.Utils;
import tallenix.hosteddealerapp.lincolnfarmsupply.network.JSONRequests;

/**
 * Log in with a user name and password, or go on to register. Either way a successful user is
 * logged in, the caller gets RESULT_OK, and with the extra bGoToWatchList the watch list opens.
 */
public class LoginOrRegister extends Activity {

	/**
	 * Tags the RegisterToWebsite request so onActivityResult can tell its answer from any other.
	 */
	private final int REGISTER_REQUEST_CODE = 12;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_or_register);

		Button bLogin = (Button) findViewById(R.id.bLogin);
		bLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Login().execute();
			}
		});

		Button bRegister = (Button) findViewById(R.id.bRegister);
		bRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginOrRegister.this, RegisterToWebsite.class);
				startActivityForResult(intent, REGISTER_REQUEST_CODE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RegisterToWebsite has already logged the new user in.
		if (requestCode == REGISTER_REQUEST_CODE && resultCode == RESULT_OK
				&& data != null && data.getBooleanExtra("bSuccess", false)) {
			loggedIn();
		}
	}

	private void loggedIn() {
		// The result is set before finish, so the caller's onActivityResult receives RESULT_OK.
		setResult(RESULT_OK);
		if (getIntent().getBooleanExtra("bGoToWatchList", false)) {
			// The watch list is started before this screen finishes, so it opens on top of the
			// caller.
			startActivity(new Intent(this, WatchListActivity.class));
		}
		finish();
	}

	/**
	 * Checks the user name and password with the service; a refusal shows the service's message.
	 */
	private class Login extends AsyncTask<String, Void, UserHelper> {

		private final ProgressDialog dialog = new ProgressDialog(LoginOrRegister.this);
		/**
		 * Field initialisers run on the UI thread when the task is built at click time, so the
		 * background work uses the text as typed then and never touches the views.
		 */
		private final String sUserName = ((EditText) findViewById(R.id.etUsername)).getText().toString();
		private final String sPassword = ((EditText) findViewById(R.id.etPassword)).getText().toString();

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Logging in...");
			dialog.show();
		}

		@Override
		protected UserHelper doInBackground(String... params) {
			JSONRequests oJSONRequests = new JSONRequests();
			return oJSONRequests.validateUser(sUserName, sPassword, getString(R.string.appindustry));
		}

		@Override
		protected void onPostExecute(UserHelper result) {
			// Guarded because the dialog may already be gone; a ProgressDialog can be cancelled
			// with the back key by default.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			if (result.bSuccess) {
				Utils.logIn(getSharedPreferences(Main.PREFERENCE_NAME, MODE_PRIVATE), result.oUser.sUserAuthIDHash,
						result.oUser.nUserAuthID, result.oUser.sUserDisplayName);
				loggedIn();
			} else {
				final AlertDialog failureAlert = new AlertDialog.Builder(LoginOrRegister.this).create();
				failureAlert.setTitle("Error");
				failureAlert.setMessage(result.sMessage);
				failureAlert.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						failureAlert.dismiss();
					}
				});
				failureAlert.show();
			}
		}
	}
}
