/*
 * Shows the full details of one listing. The industry string and the Listing come from the
 * fragment arguments or from saved state, the GetListing background task fetches a Detail for
 * them, and populateDetails and setupSpecs fill the layout from it. The fetched Detail is kept in
 * oDetail and written into the saved state, so a later onStart redraws from it instead of fetching
 * again. The action bar items read oDetail to dial, send an email, open directions or open the
 * website. The watch button runs the Watch task to add the listing to the user's watch list or
 * remove it, and flips oDetail.bOfInterest only when that succeeds; onPause and onDestroy cancel
 * both tasks.
 */
package tallenix.hosteddealerapp.lincolnfarmsupply.fragments.drilldown;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.text.NumberFormat;
import java.util.Currency;

import tallenix.hosteddealerapp.lincolnfarmsupply.Main;
import tallenix.hosteddealerapp.lincolnfarmsupply.R;
import tallenix.hosteddealerapp.lincolnfarmsupply.activities.GalleryActivity;
import tallenix.hosteddealerapp.lincolnfarmsupply.activities.LoginOrRegister;
import tallenix.hosteddealerapp.lincolnfarmsupply.activities.WebViewActivity;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.Detail;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.DetailHelper;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.Listing;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.User;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.UserHelper;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.Utils;
import tallenix.hosteddealerapp.lincolnfarmsupply.network.ImageDownloader;
import tallenix.hosteddealerapp.lincolnfarmsupply.network.JSONRequests;

/**
 * The fields are shared between the lifecycle callbacks and the two inner tasks, which read the
 * user credentials, screen size and currency from here as strings for their requests.
 */
public class DetailsFragment extends SherlockFragment {

    /**
     * Stays null until GetListing succeeds or saved state restores it; onStart uses it to choose
     * between redrawing and fetching.
     */
    private Detail oDetail;
    private Button btnWatch;
    /**
     * Replaced by a new instance whenever a fetch must run again, because an AsyncTask instance
     * can be executed only once.
     */
    private GetListing oGetListing;
    /**
     * Same rule as oGetListing: each tap of the watch button or Retry creates a new Watch.
     */
    private Watch oWatch;
    private Listing oListing;
    /**
     * Passed to Currency.getInstance when formatting the price, and sent with the listing request.
     */
    private String sCurrencyCode;
    private String sUserAuthID;
    private String sUserAuthIDHash;
    /**
     * Display size in pixels, sent as strings with the listing request.
     */
    private String sPhotoWidth;
    private String sPhotoHeight;
    private String sIndustry;
    /**
     * Chooses the widest a spec value may grow before it is cut: 25 ems on a tablet, 10 otherwise.
     */
    private boolean bTablet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the values are read back under the same keys that onSaveInstanceState
        // wrote; with no arguments and no saved state both stay null.
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            if (args != null) {
                sIndustry = args.getString("sIndustry");
                oListing = (Listing) args.getSerializable("oListing");
            }
        } else {
            sIndustry = savedInstanceState.getString("sIndustry");
            oListing = (Listing) savedInstanceState.getSerializable("oListing");
        }

        // Read on every creation; onActivityCreated then replaces it with the saved value when
        // there is one.
        sCurrencyCode = getResources().getString(R.string.currency);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        // Clearing first means only this fragment's items, plus the main menu inside Main, are
        // shown, and none appear twice.
        menu.clear();

        inflater.inflate(R.menu.actionbardetails, menu);

        // If the details fragment is shown inside Main, add the main menu as well
        if (getActivity().findViewById(R.id.details_fragment) != null
                && getActivity().getClass().equals(Main.class)) {

            inflater.inflate(R.menu.menu, menu);

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.detail, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("sCurrencyCode", sCurrencyCode);
        outState.putSerializable("oListing", oListing);
        // Saving the fetched Detail lets a recreated fragment redraw at once instead of fetching
        // again.
        outState.putSerializable("oDetail", oDetail);
        outState.putString("sIndustry", sIndustry);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without this call onCreateOptionsMenu and onOptionsItemSelected are not invoked for this
        // fragment.
        setHasOptionsMenu(true);

        SharedPreferences settings = getActivity().getSharedPreferences(
                Main.PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Credentials are read here even when nobody is logged in; the watch button reads them
        // again when it is tapped.
        User oUser = Utils.getUser(settings);
        sUserAuthID = String.valueOf(oUser.nUserAuthID);
        sUserAuthIDHash = oUser.sUserAuthIDHash;

        // Pixel size of the whole display in its current orientation, so a portrait phone gives a
        // height larger than its width.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);
        sPhotoWidth = String.valueOf(metrics.widthPixels);
        sPhotoHeight = String.valueOf(metrics.heightPixels);
        bTablet = Utils.isTablet(getActivity());

        // Create the Task to get the Listing
        oGetListing = new GetListing();

        // Create watch task
        oWatch = new Watch();

        // Restoring oDetail here is what makes onStart take the redraw path after recreation.
        if (savedInstanceState != null) {
            oListing = (Listing) savedInstanceState
                    .getSerializable("oListing");
            sCurrencyCode = savedInstanceState.getString("sCurrencyCode");
            oDetail = (Detail) savedInstanceState
                    .getSerializable("oDetail");
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        // A listing already in hand is drawn again; otherwise it is fetched, which also happens
        // after a pause cancelled an earlier fetch.
        if (oDetail != null) {
            populateDetails(oDetail);
        } else {
            // A task can only be executed once
            if (oGetListing.getStatus() != AsyncTask.Status.PENDING) {
                // Calling execute on a task that is not PENDING throws IllegalStateException, so a
                // task that already started is replaced.
                oGetListing = new GetListing();
            }
            oGetListing.execute();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (oGetListing != null) {
            // Once a task is cancelled, onPostExecute is not called for it; Watch runs onCancelled
            // instead.
            oGetListing.cancel(true);
        }

        if (oWatch != null) {
            oWatch.cancel(true);
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancelling on pause stops a result from arriving while the fragment is not visible; the
        // next onStart fetches again if oDetail is still null.
        if (oGetListing != null) {
            oGetListing.cancel(true);
        }

        if (oWatch != null) {
            oWatch.cancel(true);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.menu_call:

                // An empty phone string means the listing has none, and the toast below is shown.
                if (!oDetail.Phone.equals("")) {

                    TelephonyManager tManager = (TelephonyManager) getActivity()
                            .getApplicationContext().getSystemService(
                                    Context.TELEPHONY_SERVICE);

                    // PHONE_TYPE_NONE means the device has no telephony, so the number is shown in
                    // a dialog instead of being dialled.
                    if (tManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {

                        final AlertDialog alertBox = new AlertDialog.Builder(getActivity())
                                .create();

                        alertBox.setMessage("This device does not support phone calls. Please call "
                                + oDetail.Phone);

                        alertBox.setButton(AlertDialog.BUTTON_NEUTRAL, "Close",
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        alertBox.dismiss();

                                    }

                                });

                        alertBox.show();

                        // Leaves the switch so the dial intent below is not tried on a device
                        // without telephony.
                        break;

                    }

                    try {

                        // ACTION_VIEW with a tel: URI opens the dialer with the number filled in;
                        // it does not place the call.
                        Intent callIntent = new Intent(Intent.ACTION_VIEW);
                        callIntent.setData(Uri.parse("tel:" + oDetail.Phone));
                        startActivity(callIntent);

                    } catch (Exception e) {

                        // Failures such as no activity to handle the intent are only printed, and
                        // the user sees nothing.
                        e.printStackTrace();

                    }

                } else {

                    // Show message that there is no phone
                    Toast.makeText(getActivity(),
                            "This phone number is not available.",
                            Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.menu_email:

                // If there is an email address
                if (!oDetail.Email.equals("")) {

                    try {

                        // The recipient goes in as a one-element array, and the subject is the
                        // manufacturer and model joined by a space.
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.putExtra(Intent.EXTRA_EMAIL,
                                new String[]{oDetail.Email});
                        emailIntent
                                .putExtra(Intent.EXTRA_SUBJECT,
                                        oDetail.Manufacturer + " "
                                                + oDetail.Model);
                        emailIntent.setType("plain/text");
                        startActivity(emailIntent);

                    } catch (Exception e) {

                        e.printStackTrace();

                    }

                } else {

                    // Show message that there is no email
                    Toast.makeText(getActivity(),
                            "This email address is not available.",
                            Toast.LENGTH_SHORT).show();

                }

                break;

            case R.id.menu_directions:

                // The toast shows only when both are empty; with only one empty the URL is still
                // built, e.g. daddr=41.5, with nothing after the comma.
                if (oDetail.Latitude.equals("")
                        && oDetail.Longitude.equals("")) {

                    Toast.makeText(getActivity(), "Directions are not currently available.",
                            Toast.LENGTH_SHORT).show();

                } else {

                    try {

                        // The coordinates become the destination as "latitude,longitude" in a maps
                        // URL opened with ACTION_VIEW.
                        startActivity(new Intent(
                                Intent.ACTION_VIEW, Uri
                                .parse("http://maps.google.com/maps?" + "daddr="
                                        + oDetail.Latitude + "," + oDetail.Longitude)));

                    } catch (Exception e) {

                        e.printStackTrace();

                    }

                }

                break;

            case R.id.menu_website:

                if (!oDetail.Website.equals("")) {

                    try {

                        // The website opens in the app's own WebViewActivity, passed as the "sURL"
                        // extra, not in an outside browser.
                        Uri uri = Uri.parse(oDetail.Website);

                        Intent myWebIntent = new Intent(getActivity(),
                                WebViewActivity.class);
                        myWebIntent.putExtra("sURL", uri.toString());
                        startActivity(myWebIntent);

                    } catch (Exception e) {

                        e.printStackTrace();

                    }

                } else {

                    // Else, show a prompt
                    Toast.makeText(getActivity(),
                            "The website link is not available.",
                            Toast.LENGTH_SHORT).show();
                }

                break;

        }

        return false;
    }

    /**
     * Needs getView() to be non-null, so it runs only after onCreateView, from onStart or from
     * GetListing's onPostExecute. The parameter hides the field of the same name, and the gallery
     * click listener captures the parameter.
     */
    private void populateDetails(Detail oDetail) {

        View detailsView = getView();

        // Get and Set Year
        TextView textYear = (TextView) detailsView.findViewById(R.id.Year);

        try {

            // A year of 0 is shown as blank, and a NullPointerException while reading it also
            // leaves the field blank.
            if (oDetail.Year == 0) {

                textYear.setText("");

            } else {

                textYear.setText(Integer.toString(oDetail.Year));

            }

        } catch (NullPointerException e) {

            textYear.setText("");

        }

        // Get and Set Price
        TextView textPrice = (TextView) detailsView.findViewById(R.id.Pricing);

        try {

            // A price containing "CALL" is shown as it stands; a null price or one that does not
            // parse as a number falls into the catch and shows "CALL".
            if (oDetail.Price.contains("CALL")) {

                textPrice.setText(oDetail.Price);

            } else {

                // The default locale decides the symbol position and the grouping separators; the
                // currency code only decides which currency is shown.
                NumberFormat nf = NumberFormat.getCurrencyInstance();

                // Get and Set Currency
                Currency newCurrency = Currency.getInstance(sCurrencyCode);
                nf.setCurrency(newCurrency);

                // Format the Price
                Double dblPrice = Double.parseDouble(oDetail.Price);

                // Whole amounts drop their cents. For example, "12500" with USD in a US locale
                // becomes "$12,500".
                if (dblPrice % 1 == 0) {

                    nf.setMaximumFractionDigits(0);

                }
                // A price with cents keeps the default fraction digits, so "12500.5" with USD in a
                // US locale becomes "$12,500.50".
                String formattedValue = nf.format(dblPrice);

                textPrice.setText(formattedValue);

            }

        } catch (NumberFormatException | NullPointerException e) {

            textPrice.setText("CALL");

        }

        // Get and Set Make and Model
        TextView textCatMakeModel = (TextView) detailsView
                .findViewById(R.id.CatMakeModel);
        textCatMakeModel
                .setText(oDetail.Manufacturer + " " + oDetail.Model);

        // Build the location from city, province and country
        String sCity = oDetail.City;
        String sState = oDetail.StateProvince;
        String sCountry = oDetail.Country;

        // Null parts are skipped: city "Springfield", state "IL" and country "USA" give
        // "Springfield, IL USA", and only a country gives "USA".
        String sLocation = "";

        if (sCity != null) {

            sLocation = sCity;

        }

        if (sState != null) {

            if (sLocation.equals("")) {

                sLocation = sState;

            } else {

                sLocation = sLocation + ", " + sState;

            }

        }

        if (sCountry != null) {

            if (sLocation.equals("")) {

                sLocation = sCountry;

            } else {

                sLocation = sLocation + " " + sCountry;

            }

        }

        // Get and Set Dealer Name
        TextView textDealerName = (TextView) getView().findViewById(
                R.id.DealerName);
        textDealerName.setText(oDetail.DealerName);

        // Get and Set Location for the Title
        TextView txtDetailLocation = (TextView) getView().findViewById(
                R.id.DetailLocation);
        txtDetailLocation.setText(sLocation);

        ImageView ivPhoto = (ImageView) getView().findViewById(
                R.id.PhotoGallery);
        ImageDownloader oImageDownloader = new ImageDownloader(getActivity());

        // With no pictures the downloader is given an empty URL.
        String sPictureURL = "";
        if (oDetail.Pictures != null && oDetail.Pictures.size() > 0) {

            sPictureURL = oDetail.Pictures.get(0);

        }

        // The progress bar is looked up in the activity, not in this fragment's view.
        oImageDownloader.download(sPictureURL, ivPhoto,
                (ProgressBar) getActivity().findViewById(R.id.pbPhoto));

        // Make the Main Image Clickable
        ivPhoto.setOnClickListener(new View.OnClickListener() {

            // The gallery gets both the thumbnail list and the full photo list from the captured
            // Detail.
            public void onClick(View v) {

                Intent myIntent = new Intent(getActivity(),
                        GalleryActivity.class);
                myIntent.putStringArrayListExtra("lPhotoListThumb",
                        oDetail.PicturesThumb);
                myIntent.putStringArrayListExtra("lPhotoList",
                        oDetail.Pictures);
                startActivity(myIntent);
            }

        });

        // Setup the Specs
        setupSpecs(oDetail);

        btnWatch = (Button) detailsView.findViewById(R.id.btnWatch);
        // The comparison ignores case; when the industry does not match, the button keeps the
        // visibility set in the layout.
        if (sIndustry.equalsIgnoreCase(getString(R.string.appindustry))) {

            btnWatch.setVisibility(View.VISIBLE);

        }

        // A listing already on the watch list starts with the unwatch text; otherwise the layout's
        // text is kept.
        if (oDetail.bOfInterest) {

            btnWatch.setText(getResources().getString(R.string.unwatch));

        }

        btnWatch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Check to see if user is logged in
                SharedPreferences settings = getActivity()
                        .getSharedPreferences(Main.PREFERENCE_NAME, Context.MODE_PRIVATE);

                // The login check and credential read happen at tap time, so a login made through
                // LoginOrRegister after this fragment started is used.
                if (Utils.isUserLoggedIn(settings)) {

                    User oUser = Utils.getUser(settings);
                    sUserAuthID = String.valueOf(oUser.nUserAuthID);
                    sUserAuthIDHash = oUser.sUserAuthIDHash;

                    // Toggle the listing on the watchlist
                    oWatch = new Watch();
                    // A new Watch is needed for each tap because a finished task cannot run again.
                    oWatch.execute();

                } else {

                    // Without a login the toggle is not sent; the login or register screen opens
                    // instead.
                    startActivity(new Intent(getActivity(),
                            LoginOrRegister.class));

                }

            }

        });

    }

    /**
     * Goes through MoreDetails in order. "GeneralInfo" and "Description" fill their own text views
     * and show their headers, and if either appears twice the later value is the one kept. Every
     * other entry adds a row with the name on the left and the value on the right, followed by a
     * thin gray divider row.
     */
    private void setupSpecs(Detail oDetail) {

        TableLayout t = (TableLayout) getView().findViewById(R.id.tlSpecs);
        // The details may be drawn again on a later onStart, so earlier rows are dropped first.
        t.removeAllViews();

        for (int i = 0; i < oDetail.MoreDetails.size(); i++) {

            // Name and value are read by index; an empty MoreDetails adds no rows and leaves both
            // text sections as the layout defines them.
            String sDetailValue = oDetail.MoreDetails.get(i).DetailValue;
            String sDetailName = oDetail.MoreDetails.get(i).DetailName;

            // If its a General Description, set it as its own thing
            if (sDetailName.equalsIgnoreCase("GeneralInfo")) {

                // Names match without regard to case, so "generalinfo" is also pulled out here.
                TextView tvGenInfo = (TextView) getView().findViewById(
                        R.id.tvGeneralInfo);
                tvGenInfo.setText(sDetailValue);
                tvGenInfo.setVisibility(View.VISIBLE);
                getView().findViewById(R.id.tvGeneralInfoHeader)
                        .setVisibility(View.VISIBLE);

            } else if (sDetailName.equalsIgnoreCase("Description")) {

                TextView tvDescription = (TextView) getView().findViewById(
                        R.id.tvDescription);
                tvDescription.setText(sDetailValue);
                tvDescription.setVisibility(View.VISIBLE);
                getView().findViewById(R.id.tvDescriptionHeader)
                        .setVisibility(View.VISIBLE);

            } else {
                // Add all other specs.

                // Build the spec name that will hold the data
                TextView tvDetailName = new TextView(getActivity());

                tvDetailName.setText(sDetailName);
                tvDetailName.setTextAppearance(getActivity(),
                        R.style.specsText);

                // Build the spec value that will be clipped
                TextView tvDetailValue = new TextView(getActivity());
                // The ems cap combined with end ellipsis cuts long values with a trailing ellipsis
                // instead of letting them push against the name.
                if (bTablet) {

                    tvDetailValue.setMaxEms(25);

                } else {

                    tvDetailValue.setMaxEms(10);

                }
                tvDetailValue.setEllipsize(TextUtils.TruncateAt.END);
                tvDetailValue.setText(sDetailValue);

                RelativeLayout rl = new RelativeLayout(getActivity());

                RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                nameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                // Set the layout for the value.
                RelativeLayout.LayoutParams valueParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                valueParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                // Set properties

                tvDetailName.setLayoutParams(nameParams);
                tvDetailValue.setLayoutParams(valueParams);

                // Add to relative layout

                rl.addView(tvDetailName);
                rl.addView(tvDetailValue);

                // Set layout for Relative layout

                RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rl.setLayoutParams(rlParams);

                // Add RL to table

                t.addView(rl);

                // Horizontal separator
                TableRow trDivider = new TableRow(getActivity());

                // A divider 1 pixel tall and as wide as the table, spanning two columns.
                TableRow.LayoutParams dividerParams = new TableRow.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1);

                View vDivider = new View(getActivity());

                vDivider.setBackgroundColor(getResources().getColor(
                        R.color.gray));

                dividerParams.span = 2;
                // Layout margins are in pixels, so the divider has 5 pixels above and 5 below
                // whatever the screen density.
                dividerParams.topMargin = 5;
                dividerParams.bottomMargin = 5;

                vDivider.setLayoutParams(dividerParams);

                trDivider.addView(vDivider);

                t.addView(trDivider);

            }

        }

    }

    /**
     * The progress bar field is read from getView() when the task is constructed, so a GetListing
     * may be created only once the fragment's view exists, as in onActivityCreated, onStart and
     * the Retry handler.
     */
    private class GetListing extends AsyncTask<String, Void, DetailHelper> {

        ProgressBar pb = (ProgressBar) getView().findViewById(R.id.pb);

        public GetListing() {
        }

        @Override
        protected DetailHelper doInBackground(String... params) {

            // Pull the Listing

            JSONRequests oJSONRequests = new JSONRequests();
            // Sends the listing and category ids together with the currency, the user's
            // credentials and the display size, all as strings.
            DetailHelper oDetailHelper = oJSONRequests.getListing(sIndustry,
                    oListing.ListingID,
                    String.valueOf(oListing.CategoryID), sCurrencyCode, sUserAuthID,
                    sUserAuthIDHash, sPhotoWidth, sPhotoHeight);

            // A result that arrives after cancellation is dropped; onPostExecute is not called for
            // a cancelled task in any case.
            if (isCancelled()) {

                oDetailHelper = null;

            }

            return oDetailHelper;

        }

        @Override
        protected void onPostExecute(DetailHelper result) {

            // On success the Detail is stored before drawing, so it is saved with the state and
            // later onStart calls redraw it without fetching.
            if (result.bSuccess) {

                oDetail = result.oDetail;
                populateDetails(result.oDetail);

            } else {

                Context ctx = getActivity();

                // getActivity() returns null once the fragment is detached; then no dialog is
                // shown, but the progress bar is still hidden below.
                if (ctx != null) {
                    // Show the error with the option to retry or go back
                    final AlertDialog networkAlert = new AlertDialog.Builder(
                            getActivity())
                            .create();
                    networkAlert.setMessage(result.sMessage);

                    networkAlert.setButton(
                            AlertDialog.BUTTON_NEUTRAL, "Retry",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    // Retry starts a new task, because the one that just finished
                                    // cannot be executed again.
                                    oGetListing = new GetListing();
                                    oGetListing.execute();
                                }
                            });

                    networkAlert.setButton(
                            AlertDialog.BUTTON_NEGATIVE, "Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {

                                    networkAlert.dismiss();

                                    // Cancel leaves the details screen through the activity's back
                                    // handling.
                                    getActivity().onBackPressed();

                                }
                            });

                    networkAlert.show();

                }

            }

            // Hidden whether or not the fetch succeeded.
            pb.setVisibility(View.GONE);

        }

        @Override
        protected void onPreExecute() {
            pb.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Whether the listing is added or removed is decided by oDetail.bOfInterest when the task
     * runs; the flag changes only in onPostExecute on success.
     */
    private class Watch extends AsyncTask<String, Void, UserHelper> {

        @Override
        protected UserHelper doInBackground(String... params) {

            JSONRequests oJSONRequests = new JSONRequests();

            // A task cancelled before it starts its work sends no request.
            if (isCancelled()) {

                return null;

            } else if (!oDetail.bOfInterest) {

                // Not yet of interest, so this is an add request; removal takes the same
                // arguments.
                return oJSONRequests.addToWatchList(sIndustry,
                        oListing.ListingID, sUserAuthID,
                        sUserAuthIDHash);

            } else {

                return oJSONRequests.removeFromWatchList(
                        sIndustry, oListing.ListingID,
                        sUserAuthID, sUserAuthIDHash);

            }

        }

        @Override
        protected void onPostExecute(final UserHelper result) {

            if (result.bSuccess) {

                // The flag still holds its value from before the request: false means an add just
                // succeeded, so the button switches to unwatch and the flag becomes true.
                if (!oDetail.bOfInterest) {

                    btnWatch.setText(getResources().getString(
                            R.string.unwatch));

                    oDetail.bOfInterest = true;

                } else {

                    btnWatch.setText(getResources().getString(
                            R.string.watch));

                    oDetail.bOfInterest = false;

                }

                btnWatch.setEnabled(true);

            } else {

                // The button is usable again, whether the user retries or cancels.
                btnWatch.setText(oDetail.bOfInterest ? R.string.unwatch : R.string.watch);
                btnWatch.setEnabled(true);

                Context ctx = getActivity();
                if (ctx != null) {

                    final AlertDialog networkAlert = new AlertDialog.Builder(
                            getActivity()).create();
                    networkAlert.setTitle("Error");

                    networkAlert.setMessage(result.sMessage);

                    networkAlert.setButton(AlertDialog.BUTTON_NEUTRAL,
                            "Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {

                            // The flag did not change on failure, so Retry sends the same add or
                            // remove request again.
                            oWatch = new Watch();
                            oWatch.execute();

                        }
                    });

                    networkAlert.setButton(
                            AlertDialog.BUTTON_NEGATIVE, "Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    networkAlert.dismiss();
                                }
                            });

                    networkAlert.show();

                }

            }

        }

        /**
         * A toggle that failed or that a pause stopped leaves the button as it was before.
         */
        @Override
        protected void onCancelled() {

            btnWatch.setText(oDetail.bOfInterest ? R.string.unwatch : R.string.watch);
            btnWatch.setEnabled(true);

        }

        @Override
        protected void onPreExecute() {

            // The button is disabled while the request runs, so repeated taps do not start
            // overlapping toggles. It is enabled again when the request ends.
            btnWatch.setText("Processing...");
            btnWatch.setEnabled(false);

        }

    }

}
