package tallenix.hosteddealerapp.lincolnfarmsupply.fragments.drilldown;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;

import tallenix.hosteddealerapp.lincolnfarmsupply.R;
import tallenix.hosteddealerapp.lincolnfarmsupply.adapters.ManufacturerAdapter;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.Manufacturer;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.ManufacturerHelper;
import tallenix.hosteddealerapp.lincolnfarmsupply.network.JSONRequests;

/*****************************************************************************
 * Controlling class for List of Manufacturers and View All button.
 ******************************************************************************/
public class ManufacturersFragment extends ListFragment {

	private String sCategoryID, sCRMID, sEventType, sIndustry;
	private boolean bSearch;
	private LinearLayout llViewAll;
	private ManufacturerHelper oManufacturerHelper;
	private GetManufacturers oGetManufacturers;
	OnItemSelectedListener mListener;

	/*****************************************************************************
	 * Controlling class for List of Manufacturers and View All button.
	 * Interface to the parent activity to allow manufacturer selection and View All buton press
	 ******************************************************************************/
	public interface OnItemSelectedListener {
		public void onManufacturerSelected(Manufacturer oManufacturer);

		public void onViewAll(Bundle b);
	}
	
	/*****************************************************************************
	 * Controlling class for List of Manufacturers and View All button.
	 * Fragment created
	 ******************************************************************************/
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Hide homescreen logo for callback
		Bundle b = getArguments();

		// Only on first creation; after a configuration change savedInstanceState is non-null and
		// this is skipped.
		if (b.getBoolean("bHideLogo", false) && savedInstanceState == null) {
			getActivity().findViewById(R.id.ivDealerLogo).setVisibility(View.GONE);
		}

		// inflate view all button
		llViewAll = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.listview_viewall, null);
		
		// Get resource string
		sCRMID = getResources().getString(R.string.crmid);
		sEventType = getResources().getString(R.string.eventtype);

		// if savedstate object exist, copy variables
		if (savedInstanceState != null && savedInstanceState.getSerializable("oManufacturersHelper") != null) {

			sCategoryID = savedInstanceState.getString("sCategoryID");
			sIndustry = savedInstanceState.getString("sIndustry");
			oManufacturerHelper = (ManufacturerHelper) savedInstanceState.getSerializable("oManufacturersHelper");
			bSearch = savedInstanceState.getBoolean("bSearch", false);
			sEventType = savedInstanceState.getString("sEventType");
			populateList(oManufacturerHelper);

		} else { // else get manufacturers

			// get variables from bundle
			sCategoryID = b.getString("sCategoryID");
			sIndustry = b.getString("sIndustry");
			bSearch = b.getBoolean("bSearch", false);

			// assign null values
			if (sCategoryID == null || "".equals(sCategoryID))
				sCategoryID = "0";

			// call web service
			oGetManufacturers = new GetManufacturers();
			oGetManufacturers.execute();
		}
	}

	/*****************************************************************************
	 * Controlling class for List of Manufacturers and View All button.
	 * Save fragment instance upon orientation change
	 ******************************************************************************/
	@Override
	public void onSaveInstanceState(Bundle outState) {

		// put variables into Bundle
		outState.putString("sCategoryID", sCategoryID);
		outState.putString("sIndustry", sIndustry);
		// The key "oManufacturersHelper" must match the restore check and read in
		// onActivityCreated.
		outState.putSerializable("oManufacturersHelper", oManufacturerHelper);
		outState.putBoolean("bSearch", bSearch);
		outState.putString("sEventType", sEventType);
		super.onSaveInstanceState(outState);

	}

	/*****************************************************************************
	 * Controlling class for List of Manufacturers and View All button.
	 * Create view from xml
	 ******************************************************************************/
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.listfragment, container, false);

	}

	/*****************************************************************************
	 * Controlling class for List of Manufacturers and View All button.
	 * Bind to parent interface
	 ******************************************************************************/
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnItemSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnItemSelectedListener");
		}
	}

	/*****************************************************************************
	 * Controlling class for List of Manufacturers and View All button.
	 * Cancel web request if view is paused - only single instance per web object.
	 ******************************************************************************/
	public void onPause() {
		super.onPause();
		// cancel web service object if it is still running
		if (oGetManufacturers != null && oGetManufacturers.getStatus() != AsyncTask.Status.FINISHED) {
			oGetManufacturers.cancel(true);
		}
	}

	/*****************************************************************************
	 * Controlling class for List of Manufacturers and View All button.
	 * Send the web request again if the pause cancelled it.
	 ******************************************************************************/
	public void onResume() {
		super.onResume();
		if (oGetManufacturers != null && oGetManufacturers.isCancelled()) {
			oGetManufacturers = new GetManufacturers();
			oGetManufacturers.execute();
		}
	}

	/*****************************************************************************
	 * Controlling class for List of Manufacturers and View All button.
	 * Populate list with adapter
	 * @param result ManufacturerHelper returned manufacturers
	 ******************************************************************************/
	private void populateList(ManufacturerHelper result) {
		// The adapter is cleared before the header is added and set again after, because ListView
		// takes headers added before an adapter.
		setListAdapter(null);
		// a reload drops the View All header it may already have
		getListView().removeHeaderView(llViewAll);
		// add viewall if there is more than 1 item and searching not used
		if (result.lManufacturers.size() > 1 && !bSearch) {
			getListView().addHeaderView(llViewAll);
		}

		// create adapter
		ManufacturerAdapter adapter = new ManufacturerAdapter(result.lManufacturers, getActivity());

		// set adapter
		this.setListAdapter(adapter);

	}

	/*****************************************************************************
	 * Controlling class for List of Manufacturers and View All button.
	 * 
	 * @return ArrayList<Manufacturer> listOfManufacturers
	 ******************************************************************************/
	public ArrayList<Manufacturer> getManufacturers() {
		// Null until the first successful response or restore.
		return oManufacturerHelper.lManufacturers;
	}

	/*****************************************************************************
	 * Controlling class for List of Manufacturers and View All button.
	 * fire listing selected 
	 * @param l ListView
	 * @param v View
	 * @param position int
	 * @param id long
	 ******************************************************************************/
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// if viewall clicked, prepare bundle with necessary data
		if (l.getHeaderViewsCount() > 0 && position == 0) {
			Bundle b = new Bundle();
			b.putString("sIndustry", sIndustry);
			b.putString("sEventType", sEventType);
			b.putString("sCategoryID", sCategoryID);

			// inform parent of view all selection
			mListener.onViewAll(b);
		}
		// else get manufacturer selected and inform parent
		else {
			Manufacturer oManufacturer = (Manufacturer) l.getItemAtPosition(position);
			// Stamps the current category onto the adapter's own Manufacturer object before
			// handing it to the parent.
			oManufacturer.categoryID = sCategoryID;

			mListener.onManufacturerSelected(oManufacturer);
		}
	}

	/*****************************************************************************
	 * Controlling class for List of Manufacturers and View All button.
	 * Retrieve New manufacturers 
	 * @param sEventType String
	 * @param sCategoryID String 
	 * @param sIndustry String
	 ******************************************************************************/
	public void updateManufacturers(String sEventType, String sCategoryID, String sIndustry) {
		// Get and save the new event type, category id and industry and refresh the manufacturers
		this.sEventType = sEventType;
		this.sCategoryID = sCategoryID;
		this.sIndustry = sIndustry;

		// a task can only run once, so start a fresh one
		oGetManufacturers = new GetManufacturers();
		oGetManufacturers.execute();
	}

	/*****************************************************************************
	 * Controlling class for List of Manufacturers and View All button.
	 * Web service call
	 ******************************************************************************/
	private class GetManufacturers extends AsyncTask<String, Void, ManufacturerHelper> {

		/**
		 * Looked up in the activity's layout, not the fragment's, so the activity must contain
		 * R.id.pb.
		 */
		ProgressBar pb = (ProgressBar) getActivity().findViewById(R.id.pb);

		// Before we start the network call
		@Override
		protected void onPreExecute() {
			pb.setVisibility(View.VISIBLE);
		}

		@Override
		protected ManufacturerHelper doInBackground(String... params) {
			JSONRequests oJSONRequests = new JSONRequests();

			// Performs the web request and returns response.
			ManufacturerHelper oListManufacturers = oJSONRequests.getDealerManufacturers(sIndustry, sEventType, sCategoryID,
					sCRMID);
			if (isCancelled())
				oListManufacturers = null;

			return oListManufacturers;
		}

		/************************************************************************
		 * If result unsuccessful display alert. otherwise populate list. Hide the progress bar.
		 * @param result The returned helper object with manufacturers
		 ************************************************************************/
		protected void onPostExecute(final ManufacturerHelper result) {

			// if result was successful, populate list otherwise show alert.
			if (result.bSuccess) {
				oManufacturerHelper = result;
				populateList(result);

			}
			// unsuccessful result, display alert with retry and cancel options.
			else {
				final AlertDialog networkAlert = new AlertDialog.Builder(getActivity()).create();

				networkAlert.setMessage(result.sMessage);

				networkAlert.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.retry), new DialogInterface.OnClickListener() {

					//retry action
					public void onClick(DialogInterface dialog, int which) {
						// Retry sends the same industry, event type and category again.
						oGetManufacturers = new GetManufacturers();
						oGetManufacturers.execute();

					}
				});

				networkAlert.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {

					//cancel action.
					public void onClick(DialogInterface dialog, int which) {
						networkAlert.dismiss();
						// Cancel leaves this screen through the activity's back handling.
						getActivity().onBackPressed();
					}
				});

				networkAlert.show();

			}
			pb.setVisibility(View.GONE);
		}

	}
}
