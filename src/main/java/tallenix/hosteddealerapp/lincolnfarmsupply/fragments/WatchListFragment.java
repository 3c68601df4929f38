/*
 * Shows the signed-in user's watch list as a paged list: GetListings fetches one page in the
 * background, page 1 builds the adapter and an optional Load More footer, and later pages are
 * appended to the same list. The page number lives in nPageNumber, which is shared by the first
 * load, the footer's click handler, the retry button and onResume, and onPostExecute reads it to
 * choose between building and appending. Only one task is kept in oGetListings; pausing cancels it
 * and resuming starts a fresh one. Tapping a row passes its Listing to the host activity.
 */
package tallenix.hosteddealerapp.lincolnfarmsupply.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import tallenix.hosteddealerapp.lincolnfarmsupply.Main;
import tallenix.hosteddealerapp.lincolnfarmsupply.R;
import tallenix.hosteddealerapp.lincolnfarmsupply.adapters.ListingsAdapter;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.Listing;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.ListingsHelper;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.User;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.Utils;
import tallenix.hosteddealerapp.lincolnfarmsupply.network.JSONRequests;

public class WatchListFragment extends ListFragment {
	
	/**
	 * Set in onAttach from the host activity; onListItemClick relies on it.
	 */
	OnItemSelectedListener mListener;
	private String sUserAuthID, sUserAuthIDHash;
	private ListingsAdapter oAdapter;
	private Button oLoadMoreButton;
	/**
	 * Next page to request; it starts at 1 and only the Load More click raises it.
	 */
	private int nPageNumber = 1;
	/**
	 * After the first page this is the list handed to the adapter, so loadMore appends to it and
	 * then only notifies the adapter.
	 */
	private List<Listing> listOfListings = new ArrayList<Listing>();
	private GetListings oGetListings;
	private String sIndustry, sCurrencyCode;
	
	@Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	      // Inflate the layout for this fragment
	      return inflater.inflate(R.layout.watchlistfragment, container, false);
	  }
	
	public interface OnItemSelectedListener {
	    public void onListingSelected(Listing oListing);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try{
				mListener = (OnItemSelectedListener) activity;
		} catch(ClassCastException e){
			throw new ClassCastException(activity.toString() + " must implement OnItemSelectedListener");
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	
		sIndustry = getResources().getString(R.string.appindustry);
		sCurrencyCode = getResources().getString(R.string.currency);
		
		// Credentials come from the app's private shared preferences and are sent with every watch
		// list request.
		User oUser = Utils.getUser(getActivity().getSharedPreferences(Main.PREFERENCE_NAME, Context.MODE_PRIVATE));
		sUserAuthID = String.valueOf(oUser.nUserAuthID);
		sUserAuthIDHash = oUser.sUserAuthIDHash;
		
		// A new view starts again from page 1.
		nPageNumber = 1;
		oGetListings = new GetListings();
		oGetListings.execute(nPageNumber);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		oGetListings.cancel(true);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// A finished task is left alone, so onResume, which checks isCancelled, does not fetch a
		// page that already arrived.
		if (oGetListings.getStatus() != AsyncTask.Status.FINISHED)
			oGetListings.cancel(true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A page that onPause cancelled is asked for again.
		if (oGetListings.isCancelled()) {
			oGetListings = new GetListings();
			oGetListings.execute(nPageNumber);
		}
	}
	
	private class GetListings extends AsyncTask<Integer, Void, ListingsHelper>{

		/**
		 * Looked up when the task is constructed, so a GetListings may only be created once the
		 * fragment's view exists.
		 */
		ProgressBar pb = (ProgressBar)getView().findViewById(R.id.pb);
		
		@Override
		protected ListingsHelper doInBackground(Integer... params) {

			JSONRequests oJSONRequests = new JSONRequests();
			// The page comes from the execute() argument, so each task keeps its own. "25" is the
			// page size sent to the server.
			return oJSONRequests.getWatchList(sIndustry, sUserAuthID, sUserAuthIDHash, "25",
								String.valueOf(params[0]), sCurrencyCode);
		}
		
		@Override
        protected void onPreExecute(){
			pb.setVisibility(View.VISIBLE);
        }
		
		@Override
        protected void onPostExecute(ListingsHelper result){
			// Example: the first load has nPageNumber 1 and goes to populateList; after one Load
			// More click it is 2, so the result is appended by loadMore.
			if(result.bSuccess){
				if(nPageNumber < 2)
					populateList(result);
				else
					loadMore(result);
			}
			else{
				// The server message "no results", in any letter case, means an empty watch list
				// and shows the empty text instead of an error dialog.
				if(result.sMessage.equalsIgnoreCase("no results")){
					getView().findViewById(R.id.tvEmpty).setVisibility(View.VISIBLE);
				}
				else{
					final AlertDialog networkAlert = new AlertDialog.Builder(getActivity()).create();
					networkAlert.setMessage(result.sMessage);
					networkAlert.setButton(AlertDialog.BUTTON_NEUTRAL, "Retry", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which){
							// Retry asks again for the same page, since the failed request left
							// nPageNumber unchanged.
							oGetListings = new GetListings();
							oGetListings.execute(nPageNumber);
						}
					});
					networkAlert.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							networkAlert.dismiss();
							getActivity().onBackPressed();
						}
					});
					networkAlert.show();
				}
			}
			pb.setVisibility(View.GONE);
        }
	}
	
	private void populateList(ListingsHelper oListingsHelper){
		
		FragmentActivity activity = getActivity();
		// getActivity is null once the fragment is detached, and a result that arrives then is
		// dropped.
		if (activity != null){

			listOfListings = oListingsHelper.lListings;
			
			oAdapter = new ListingsAdapter(listOfListings, activity);
			
			if(oListingsHelper.bMoreRecords){
				
				oLoadMoreButton = new Button(activity);
				oLoadMoreButton.setText("Load More");
				oLoadMoreButton.setOnClickListener(oClickListener);
				
				// The footer is added before setListAdapter, which older ListView versions require
				// for a footer to show.
				this.getListView().addFooterView(oLoadMoreButton);
			}
			
			this.setListAdapter(oAdapter);
		}
	}
	
	public void loadMore(ListingsHelper oListingsHelper){
		
		// Relies on populateList having set listOfListings and oAdapter, and oLoadMoreButton while
		// more records exist.
		listOfListings.addAll(oListingsHelper.lListings);
		
		// When the server reports no further records the footer is removed, so no page beyond the
		// last can be requested.
		if(!oListingsHelper.bMoreRecords)
			this.getListView().removeFooterView(oLoadMoreButton);
		
		oAdapter.notifyDataSetChanged();
	}

	private View.OnClickListener oClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			nPageNumber++;
			// An AsyncTask can only run once, so each page needs a fresh task
			oGetListings = new GetListings();
			oGetListings.execute(nPageNumber);
		}
	};

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		
		Listing oListing = (Listing)l.getItemAtPosition(position);
		mListener.onListingSelected(oListing);
	}
}
