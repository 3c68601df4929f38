package tallenix.hosteddealerapp.lincolnfarmsupply.fragments.drilldown;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import tallenix.hosteddealerapp.lincolnfarmsupply.R;
import tallenix.hosteddealerapp.lincolnfarmsupply.activities.MapListingsActivity;
import tallenix.hosteddealerapp.lincolnfarmsupply.adapters.ListingsAdapter;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.Listing;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.ListingsHelper;
import tallenix.hosteddealerapp.lincolnfarmsupply.network.JSONRequests;

/*****************************************************************************
 * Controlling class for List of Dealer Listings
 ******************************************************************************/
public class ListingsFragment extends SherlockListFragment {
	private String sEventType, sCategoryID, sManufacturer, sModel = "", sModelGroup = "", sPriceTo = "", sPriceFrom = "",
			sYearFrom = "", sYearTo = "", sCurrencyCode = "USD", sCRMID, sIndustry;
	private double dLat, dLong;
	//Used to determine paging
	private int nPageNumber = 1;
	private ListingsHelper oListingsHelper;
	private ListingsAdapter oAdapter;
	//Trailer flag
	private boolean bIsTrailers = false;
	private List<Listing> listOfListings = new ArrayList<Listing>();
	OnItemSelectedListener mListener;
	private boolean bStartedWithHelper = false;
	private GetListings oGetListings;
	private int mPrevTotalItemCount = 0;

	/*****************************************************************************
	 * Controlling class for List of Dealer Listings
	 * Interface to the parent activity to allow listing selection
	 ******************************************************************************/
	public interface OnItemSelectedListener {
		public void onListingSelected(Listing oListing);
	}

	/*****************************************************************************
	 * Controlling class for List of Dealer Listings
	 * Save fragment instance upon orientation change
	 ******************************************************************************/
	@Override
	public void onSaveInstanceState(Bundle outstate) {
		// Every key written here is read back under the same name in onActivityCreated, so
		// renaming one side alone loses that value on rotation.
		outstate.putString("sEventType", sEventType);
		outstate.putString("sCategoryID", sCategoryID);
		outstate.putString("sManufacturer", sManufacturer);
		outstate.putString("sModel", sModel);
		outstate.putString("sModelGroup", sModelGroup);
		outstate.putString("sPriceTo", sPriceTo);
		outstate.putString("sPriceFrom", sPriceFrom);
		outstate.putString("sYearFrom", sYearFrom);
		outstate.putString("sYearTo", sYearTo);
		outstate.putString("sCurrencyCode", sCurrencyCode);
		outstate.putString("sIndustry", sIndustry);

		outstate.putBoolean("bIsTrailers", bIsTrailers);
		outstate.putBoolean("bStartedWithHelper", true);

		outstate.putSerializable("oListingsHelper", oListingsHelper);
		// putSerializable needs a Serializable; List is not one but ArrayList is, hence the cast.
		outstate.putSerializable("listOfListings", (ArrayList<Listing>) listOfListings);
		super.onSaveInstanceState(outstate);

	}

	/*****************************************************************************
	 * Controlling class for List of Dealer Listings
	 * Kill web request if it is still running
	 ******************************************************************************/
	@Override
	public void onDestroy() {
		super.onDestroy();

		//Cancel web service
		if (oGetListings != null && oGetListings.getStatus() != AsyncTask.Status.FINISHED) {
			oGetListings.cancel(true);
		}
	}

	//Cancel web service
	@Override
	public void onPause() {
		super.onPause();

		//Cancel web service
		if (oGetListings != null && oGetListings.getStatus() != AsyncTask.Status.FINISHED) {
			oGetListings.cancel(true);
		}
	}

	//Ask again for the page that the pause cancelled
	@Override
	public void onResume() {
		super.onResume();

		if (oGetListings != null && oGetListings.isCancelled()) {
			oGetListings = new GetListings();
			oGetListings.execute(nPageNumber);
		}
	}

	//Inflate menu
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clearing first drops items already added by the activity, so only this fragment's menu
		// shows.
		menu.clear();
		inflater.inflate(R.menu.listingsactionbar, menu);
	}

	//Handle menu item press
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every path returns false, so the activity and other fragments still receive the
		// selection.
		switch (item.getItemId()) {
		case R.id.menu_map:
			switchToMap();
		default:
		}
		return false;
	}

	/*****************************************************************************
	 * Controlling class for List of Dealer Listings
	 * Create view from xml
	 ******************************************************************************/
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.listfragment, container, false);

	}

	/*****************************************************************************
	 * Controlling class for List of Dealer Listings
	 * Bind to parent interface
	 ******************************************************************************/
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The host activity must implement OnItemSelectedListener; otherwise attaching fails
			// with a message naming the activity.
			mListener = (OnItemSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnItemSelectedListener");
		}
	}

	/*****************************************************************************
	 * Controlling class for List of Dealer Listings
	 * Fragment created
	 ******************************************************************************/
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		//Set up menu
		setHasOptionsMenu(true);

		// Get resource values
		sCRMID = getResources().getString(R.string.crmid);
		sCurrencyCode = getResources().getString(R.string.currency);
		sEventType = getResources().getString(R.string.eventtype);

		// Get location
		LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		// GPS last fix is tried first, then the network provider. If both are null, dLat and dLong
		// stay 0.0 and are sent as "0.0".
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

		if (location == null) {
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}

		if (location != null) {
			dLong = location.getLongitude();
			dLat = location.getLatitude();
		}

		// Created here rather than in a field initializer because GetListings reads getView() when
		// built, and the view exists only after onCreateView.
		if (oGetListings == null) {
			oGetListings = new GetListings();
		}
		// See if there's a saved instance (in case of configuration change)

		if (savedInstanceState != null) {
			sEventType = savedInstanceState.getString("sEventType");
			sCategoryID = savedInstanceState.getString("sCategoryID");
			sManufacturer = savedInstanceState.getString("sManufacturer");
			sModel = savedInstanceState.getString("sModel");
			sModelGroup = savedInstanceState.getString("sModelGroup");
			sPriceTo = savedInstanceState.getString("sPriceTo");
			sPriceFrom = savedInstanceState.getString("sPriceFrom");
			sYearFrom = savedInstanceState.getString("sYearFrom");
			sYearTo = savedInstanceState.getString("sYearTo");
			sCurrencyCode = savedInstanceState.getString("sCurrencyCode");
			sIndustry = savedInstanceState.getString("sIndustry");
			bIsTrailers = savedInstanceState.getBoolean("bIsTrailers");
			bStartedWithHelper = false;
			oListingsHelper = (ListingsHelper) savedInstanceState.getSerializable("oListingsHelper");
			listOfListings = (ArrayList<Listing>) savedInstanceState.getSerializable("listOfListings");

		} else {
			// variables from bundle arguments
			Bundle b = getArguments();

			// Missing arguments become empty strings. getArguments() must not be null on a fresh
			// start.
			sCategoryID = (b.getString("sCategoryID") == null) ? "" : b.getString("sCategoryID");
			sManufacturer = (b.getString("sManufacturer") == null) ? "" : b.getString("sManufacturer");
			sIndustry = (b.getString("sIndustry") == null) ? "" : b.getString("sIndustry");
			sModel = (b.getString("sModel") == null) ? "" : b.getString("sModel");
			sModelGroup = (b.getString("sModelGroup") == null) ? "" : b.getString("sModelGroup");
			sYearFrom = (b.getString("sYearFrom") == null) ? "" : b.getString("sYearFrom");
			sYearTo = (b.getString("sYearTo") == null) ? "" : b.getString("sYearTo");
			sPriceFrom = (b.getString("sPriceFrom") == null) ? "" : b.getString("sPriceFrom");
			sPriceTo = (b.getString("sPriceTo") == null) ? "" : b.getString("sPriceTo");
			bIsTrailers = b.getBoolean("bIsTrailers", false);
		}

		// A fresh fragment has bStartedWithHelper false and fetches page nPageNumber. The other
		// branch reuses the held list, falling back to the helper's list.
		if (!bStartedWithHelper) {
			oGetListings.execute(nPageNumber);
		} else {
			List<Listing> l = null;
			if (listOfListings != null) {
				l = listOfListings;
			} else if (oListingsHelper != null) {
				l = oListingsHelper.lListings;
			}

			if (l != null) {
				populateList(l);
			}
		}
	}

	/*****************************************************************************
	 * Controlling class for List of Dealer Listings
	 * Load list of listings 
	 * @param listOfListing List<Listing> Returned listings.
	 ******************************************************************************/
	private void populateList(List<Listing> listOfListing) {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			// The adapter wraps the field listOfListings, not the parameter. loadMore appends to
			// that same list object and only notifies, so both must stay the same reference.
			oAdapter = new ListingsAdapter(listOfListings, activity);

			setListAdapter(oAdapter);
			//Add onscroll listener for loading more records when the user scrolls to the bottom
			getListView().setOnScrollListener(oScrollListener);
		}
	}

	//Scroll listened to load more web records.
	private AbsListView.OnScrollListener oScrollListener = new AbsListView.OnScrollListener() {

		//no scroll state change listener
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		//listener for when the list scrolls with the user
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Fires when the last row is visible and the list holds at least 25 rows. Example:
			// first 15, visible 10, total 25 gives 25 >= 25, so it loads; a list under 25 rows
			// never pages.
			boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount >= 25;

			if (loadMore) {
				// onScroll repeats while the bottom stays visible. Requiring a new total means one
				// request per page, and bMoreRecords comes from the last successful response.
				if (totalItemCount != mPrevTotalItemCount && oListingsHelper.bMoreRecords) {
					mPrevTotalItemCount = totalItemCount;
					// Incremented before the task runs because onPostExecute checks nPageNumber to
					// choose between replacing and appending.
					nPageNumber++;
					// An AsyncTask can execute only once, so each page needs a new instance.
					oGetListings = new GetListings();
					oGetListings.execute(nPageNumber);
				}
			}
		}
	};
	
	/*****************************************************************************
	 * Controlling class for List of Dealer Listings
	 * Adds listings to the end of the current listings. 
	 * @param oListingsHelper ListingsHelper - Returned listings object.
	 ******************************************************************************/
	public void loadMore(ListingsHelper oListingsHelper) {
		// oAdapter must already exist, meaning page 1 went through populateList.
		listOfListings.addAll(oListingsHelper.lListings);

		// Now notify the adapter that its data set changed.
		oAdapter.notifyDataSetChanged();

	}

	/*****************************************************************************
	 * Controlling class for List of Dealer Listings
	 * Fire parent view listingSelected
	 * @param l ListView - Parent view list view
	 * @param v View - List view
	 * @param position int - List item clicked
	 * @param id long - list item id
	 ******************************************************************************/
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Listing oListing = (Listing) l.getItemAtPosition(position);

		mListener.onListingSelected(oListing);
	}

	/*****************************************************************************
	 * Controlling class for List of Dealer Listings
	 * Go to map
	 ******************************************************************************/
	private void switchToMap() {
		Intent i = new Intent(getActivity(), MapListingsActivity.class);
		Bundle b = new Bundle();

		// Wraps the whole accumulated list, not just the last page; this local hides the field of
		// the same name.
		ListingsHelper oListingsHelper = new ListingsHelper();
		oListingsHelper.lListings = listOfListings;
		oListingsHelper.bSuccess = true;

		// Whether the map can load more is taken from the last page's response.
		if (this.oListingsHelper != null && this.oListingsHelper.bMoreRecords)
			oListingsHelper.bMoreRecords = true;
		else
			oListingsHelper.bMoreRecords = false;

		b.putSerializable("listingshelper", oListingsHelper);
		b.putBoolean("bIsTrailers", bIsTrailers);
		b.putString("sIndustry", sIndustry);
		i.putExtras(b);
		startActivity(i);
	}

	/*****************************************************************************
	 * Controlling class for List of Dealer Listings
	 * Web service call
	 ******************************************************************************/
	private class GetListings extends AsyncTask<Integer, Void, ListingsHelper> {
		/**
		 * Looked up once at construction, so a task must be built while the fragment's view
		 * exists.
		 */
		private ProgressBar pb = (ProgressBar) getView().findViewById(R.id.listfrag_pb);

		// Before we start the network call
		@Override
		protected void onPreExecute() {
			pb.setVisibility(View.VISIBLE);
		}

		@Override
		protected ListingsHelper doInBackground(Integer... params) {

			JSONRequests oJSONRequests = new JSONRequests();
			// Send info to oJSONRequests to perform the request and return the response
			ListingsHelper oHelper = oJSONRequests.getDealerListings(sIndustry, sManufacturer, sModel, sModelGroup,
					sEventType, sCategoryID, sPriceTo, sPriceFrom, sYearFrom, sYearTo, String.valueOf(dLat),
					String.valueOf(dLong), "", params[0].toString(), sCurrencyCode, sCRMID);
			// A cancelled task's result is discarded; onPostExecute does not run for it anyway.
			if (isCancelled())
				oHelper = null;

			return oHelper;
		}

		/************************************************************************
		 * Adds the returned records to the list view. If unsuccessful,
		 * display alert.
		 * @param result result Helper object containing listings
		 ************************************************************************/
		protected void onPostExecute(final ListingsHelper result) {
			// if the return was successful
			if (result.bSuccess) {
				// copy result
				oListingsHelper = result;

				// Page 1 replaces the list and builds the adapter; later pages append to it.
				if (nPageNumber < 2) {
					// Assigned before populateList because the adapter is built on this field.
					listOfListings = result.lListings;
					// display listings
					populateList(result.lListings);

				} else {
					// load more items
					loadMore(result);
				}
			} else {
				// If the return was unsuccessful, display the error alert
				final AlertDialog networkAlert = new AlertDialog.Builder(getActivity()).create();

				// set the alert to display the message passed back
				networkAlert.setMessage(result.sMessage);

				// create retry button
				networkAlert.setButton(DialogInterface.BUTTON_NEUTRAL, "Retry", new DialogInterface.OnClickListener() {

					//retry action
					public void onClick(DialogInterface dialog, int which) {
						// Retry asks again for the same page, since nPageNumber was already
						// advanced.
						oGetListings = new GetListings();
						oGetListings.execute(nPageNumber);

					}
				});
				// create cancel button
				networkAlert.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {

					//cancel action
					public void onClick(DialogInterface dialog, int which) {
						networkAlert.dismiss();
						getActivity().onBackPressed();
					}
				});
				// show error alert
				networkAlert.show();
			}

			// Runs after both the success and the failure branch, so the spinner always stops.
			pb.setVisibility(View.GONE);
		}
	}

}
