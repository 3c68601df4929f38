/*
 * Shows one manufacturer's models within a category as a list and hands the tapped model to the
 * host activity. The host must implement OnItemSelectedListener, which onAttach checks.
 * onActivityCreated reads the industry, category and manufacturer from the arguments and starts a
 * GetModels task. That task fetches from JSONRequests in the background, then either fills a
 * ModelAdapter or offers Retry and Cancel. oGetModels always holds the newest task: onPause
 * cancels it if unfinished, and onResume starts a new one if it was cancelled.
 */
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
import android.widget.ListView;
import android.widget.ProgressBar;

import tallenix.hosteddealerapp.lincolnfarmsupply.R;
import tallenix.hosteddealerapp.lincolnfarmsupply.adapters.ModelAdapter;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.Model;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.ModelHelper;
import tallenix.hosteddealerapp.lincolnfarmsupply.network.JSONRequests;

/*****************************************************************************
 * Controlling class for List of Models of one manufacturer in one category.
 ******************************************************************************/
public class ModelsFragment extends ListFragment {

	private String sCategoryID, sManufacturer, sCRMID, sEventType, sIndustry;
	private GetModels oGetModels;
	OnItemSelectedListener mListener;

	/*****************************************************************************
	 * Interface to the parent activity to allow model selection
	 ******************************************************************************/
	public interface OnItemSelectedListener {
		public void onModelSelected(Model oModel);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.listfragment, container, false);
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the interface fails here at attach time with a
			// clearer message, rather than later at the first tap.
			mListener = (OnItemSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnItemSelectedListener");
		}
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		sCRMID = getResources().getString(R.string.crmid);
		sEventType = getResources().getString(R.string.eventtype);

		Bundle b = getArguments();
		sIndustry = b.getString("sIndustry");
		sCategoryID = b.getString("sCategoryID");
		sManufacturer = b.getString("sManufacturer");

		// Created here, after onCreateView, because the task looks up its ProgressBar through
		// getView() when it is constructed.
		oGetModels = new GetModels();
		oGetModels.execute();
	}

	public void onPause() {
		super.onPause();
		// Only an unfinished task is cancelled, so onResume restarts the fetch only when a pause
		// actually interrupted it.
		if (oGetModels != null && oGetModels.getStatus() != AsyncTask.Status.FINISHED) {
			oGetModels.cancel(true);
		}
	}

	// Send the web request again if the pause cancelled it.
	public void onResume() {
		super.onResume();
		if (oGetModels != null && oGetModels.isCancelled()) {
			oGetModels = new GetModels();
			oGetModels.execute();
		}
	}

	/*****************************************************************************
	 * The chosen model carries its category and manufacturer on to the listings.
	 ******************************************************************************/
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Model oModel = (Model) l.getItemAtPosition(position);
		// The fragment's own category and manufacturer are written onto the model, overwriting
		// whatever it carried, so the listener receives the full selection.
		oModel.CategoryID = sCategoryID;
		oModel.Manufacturer = sManufacturer;

		mListener.onModelSelected(oModel);
	}

	/*****************************************************************************
	 * Web service call
	 ******************************************************************************/
	private class GetModels extends AsyncTask<String, Void, ModelHelper> {

		/**
		 * Looked up when the task is constructed, so a GetModels may only be created while the
		 * fragment's view exists.
		 */
		ProgressBar pb = (ProgressBar) getView().findViewById(R.id.listfrag_pb);

		@Override
		protected void onPreExecute() {
			pb.setVisibility(View.VISIBLE);
		}

		@Override
		protected ModelHelper doInBackground(String... params) {
			JSONRequests oJSONRequests = new JSONRequests();
			ModelHelper oModelHelper = oJSONRequests.getDealerModels(sIndustry, sEventType, sCategoryID, sManufacturer, sCRMID);
			// After a cancel, AsyncTask calls onCancelled instead of onPostExecute, so this
			// discarded null never reaches onPostExecute.
			if (isCancelled())
				oModelHelper = null;

			return oModelHelper;
		}

		protected void onPostExecute(ModelHelper result) {
			if (result.bSuccess) {
				setListAdapter(new ModelAdapter(result.lModels, getActivity()));
			} else {
				final AlertDialog networkAlert = new AlertDialog.Builder(getActivity()).create();
				networkAlert.setMessage(result.sMessage);
				networkAlert.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.retry), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Retry replaces oGetModels, so onPause and onResume keep tracking the
						// newest task.
						oGetModels = new GetModels();
						oGetModels.execute();
					}
				});
				networkAlert.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						networkAlert.dismiss();
						// Cancel leaves this drill-down step by acting like the back key.
						getActivity().onBackPressed();
					}
				});
				networkAlert.show();
			}
			// The progress bar hides in both branches, including while the error dialog is up.
			pb.setVisibility(View.GONE);
		}
	}
}
