/*
 * Collects a registration form, sends it to the server on a background thread and reports the
 * outcome in a dialog. onCreate masks both password fields, hooks the country spinner to switch
 * between a state list and a typed state field, and has the Register button start a Register task.
 * The task shows a progress dialog, reads every field plus the app's industry name, and calls
 * JSONRequests.RegisterForSite. It then shows a network-error, failure or success alert. On
 * success it stores the login through Utils.logIn and, after OK, returns RESULT_OK with a bSuccess
 * extra.
 */
package tallenix.hosteddealerapp.lincolnfarmsupply.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import tallenix.hosteddealerapp.lincolnfarmsupply.Main;
import tallenix.hosteddealerapp.lincolnfarmsupply.R;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.UserHelper;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.Utils;
import tallenix.hosteddealerapp.lincolnfarmsupply.network.JSONRequests;

public class RegisterToWebsite extends Activity {

	/**
	 * Holds the task from the latest Register click; each click replaces it with a new instance.
	 */
	private Register oRegister;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_website);

		EditText etPassword = (EditText) findViewById(R.id.etPassword);
		etPassword.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		etPassword.setTransformationMethod(new PasswordTransformationMethod());

		EditText etRetypePassword = (EditText) findViewById(R.id.etRetypePassword);
		etRetypePassword.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		etRetypePassword.setTransformationMethod(new PasswordTransformationMethod());

		Button bRegister = (Button) findViewById(R.id.bRegister);
		bRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh task is needed for each click because an AsyncTask instance can be
				// executed only once.
				oRegister = new Register();
				oRegister.execute();
			}

		});

		Spinner spCountries = (Spinner) findViewById(R.id.spCountries);
		// The visibility set here is what doInBackground later checks to choose where the state
		// value comes from, so this listener decides which state source is sent.
		spCountries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				Spinner spStates = (Spinner) findViewById(R.id.spStates);
				TextView tvState = (TextView) findViewById(R.id.tvState);
				EditText etState = (EditText) findViewById(R.id.etState);

				// Only the first country uses the state list; others type the state in
				if (position != 0) {
					spStates.setVisibility(View.GONE);
					tvState.setVisibility(View.GONE);
					etState.setVisibility(View.VISIBLE);
				} else {
					spStates.setVisibility(View.VISIBLE);
					tvState.setVisibility(View.VISIBLE);
					etState.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	public class Register extends AsyncTask<String, Void, UserHelper> {

		/**
		 * Built when the task is constructed, so each Register instance owns its own progress
		 * dialog, and onPostExecute dismisses only that one.
		 */
		private final ProgressDialog dialog = new ProgressDialog(
				RegisterToWebsite.this);

		@Override
		protected UserHelper doInBackground(String... params) {

			// These views are looked up and read inside doInBackground, which runs off the UI
			// thread.
			EditText etFirstName = (EditText) findViewById(R.id.etFirstName);
			EditText etLastName = (EditText) findViewById(R.id.etLastName);
			EditText etCompanyName = (EditText) findViewById(R.id.etCompanyName);
			EditText etAddress = (EditText) findViewById(R.id.etAddress);
			EditText etCity = (EditText) findViewById(R.id.etCity);
			Spinner spCountries = (Spinner) findViewById(R.id.spCountries);
			EditText etPostalCode = (EditText) findViewById(R.id.etPostalCode);
			EditText etPhone = (EditText) findViewById(R.id.etPhone);
			EditText etAltPhone = (EditText) findViewById(R.id.etAltPhone);
			EditText etFax = (EditText) findViewById(R.id.etFax);
			EditText etEmail = (EditText) findViewById(R.id.etEmail);
			EditText etUserName = (EditText) findViewById(R.id.etUsername);
			EditText etRetypeUsername = (EditText) findViewById(R.id.etRetypeUsername);
			EditText etPassword = (EditText) findViewById(R.id.etPassword);
			EditText etRetypePassword = (EditText) findViewById(R.id.etRetypePassword);
			
			EditText etState = (EditText) findViewById(R.id.etState);
			String sState;
			// Uses the typed state when that field is visible and the spinner's selected item
			// otherwise, e.g. the first country sends the chosen list entry.
			if(etState.getVisibility() == View.VISIBLE)
			{
				sState = etState.getText().toString();
			}
			else
			{				
				Spinner spState = (Spinner) findViewById(R.id.spStates);
				sState = spState.getSelectedItem().toString();
			}

			// Maps the app's industry display name to the code sent to the server, ignoring case:
			// "Marketbook" and "Tractor House" both become "TRACTOR"; a name matching none of the
			// five is sent unchanged.
			String sIndustry = getString(R.string.appindustry);
			if (sIndustry.compareToIgnoreCase("Truck Paper") == 0) {
				sIndustry = "TRUCK";
			} else if (sIndustry.compareToIgnoreCase("Tractor House") == 0) {
				sIndustry = "TRACTOR";
			} else if (sIndustry.compareToIgnoreCase("Marketbook") == 0) {
				sIndustry = "TRACTOR";
			} else if (sIndustry.compareToIgnoreCase("Machinery Trader") == 0) {
				sIndustry = "CONSTRUCTION";
			} else if (sIndustry.compareToIgnoreCase("Controller") == 0) {
				sIndustry = "AIRCRAFT";
			}

			JSONRequests oJSONRequests = new JSONRequests();
			// Seventeen positional strings, so their order must match RegisterForSite; username
			// and password go with their retyped copies and are not compared here.
			UserHelper oUserHelper = oJSONRequests.RegisterForSite(
					etFirstName.getText().toString(),
					etLastName.getText().toString(),
					etCompanyName.getText().toString(),
					etAddress.getText().toString(),
					etCity.getText().toString(),
					spCountries.getSelectedItem().toString(), sState,
					etPostalCode.getText().toString(),
					etPhone.getText().toString(),
					etAltPhone.getText().toString(),
					etFax.getText().toString(), etEmail.getText().toString(),
					etUserName.getText().toString(), etRetypeUsername
							.getText().toString(), etPassword.getText()
							.toString(), etRetypePassword.getText().toString(),
					sIndustry);
			
			return oUserHelper;
		}

		@Override
		protected void onPostExecute(final UserHelper result) {

			// Checked before bSuccess, so a message of "Network Error" in any letter case always
			// gets the Retry dialog whatever bSuccess holds.
			if (result.sMessage.equalsIgnoreCase("Network Error")) {
				final AlertDialog networkAlert = new AlertDialog.Builder(
						RegisterToWebsite.this).create();
				networkAlert.setTitle("Network Error");
				networkAlert.setMessage("Could not connect...");
				networkAlert.setButton(AlertDialog.BUTTON_NEUTRAL, "Retry",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Retry starts a new Register, which shows its own progress
								// dialog, because the finished task cannot be run again.
								new Register().execute();
								networkAlert.dismiss();
							}
						});

				networkAlert.show();
			} else if (result.bSuccess == false) {
				final AlertDialog failureAlert = new AlertDialog.Builder(
						RegisterToWebsite.this).create();
				failureAlert.setTitle("Error");
				failureAlert.setMessage(result.sMessage);
				failureAlert.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								failureAlert.dismiss();
							}
						});

				failureAlert.show();
			} else if (result.bSuccess == true) {
				// The login is saved to the private preferences before the alert appears, so it
				// stays stored even if the user leaves without tapping OK.
				Utils.logIn(getSharedPreferences(Main.PREFERENCE_NAME, MODE_PRIVATE),
						result.oUser.sUserAuthIDHash, result.oUser.nUserAuthID,
						result.oUser.sUserDisplayName);

				final AlertDialog successAlert = new AlertDialog.Builder(
						RegisterToWebsite.this).create();
				successAlert.setTitle("Success");
				successAlert.setMessage("You are now registered!");
				successAlert.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								successAlert.dismiss();

								// The result intent flags success to a caller that started this
								// activity for a result; finish then closes the form.
								Intent intent = new Intent();
								intent.putExtra("bSuccess", true);
								setResult(Activity.RESULT_OK, intent);
								finish();
							}
						});

				successAlert.show();
			}

			// Runs after whichever alert was shown, so the progress dialog closes in every branch.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the UI thread before doInBackground, so the dialog is visible
			// while the request is in progress.
			dialog.setMessage("Registering...");
			dialog.show();
		}
	}
}
