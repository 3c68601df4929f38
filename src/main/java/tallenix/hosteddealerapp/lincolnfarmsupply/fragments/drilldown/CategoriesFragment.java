/*
 * Shows dealer categories as a column of buttons and reports the chosen one to the host activity:
 * a category with children hands over its subcategories, and any other is reported as done. On a
 * fresh start the industry decides which category ID list GetCategories requests from the server,
 * and the result is kept in catList. onSaveInstanceState stores catList with the request settings,
 * so a restored fragment, or one whose arguments already carry "catList", redraws the buttons
 * without a request. A request that onPause cuts off is sent again from onResume.
 */
package tallenix.hosteddealerapp.lincolnfarmsupply.fragments.drilldown;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import tallenix.hosteddealerapp.lincolnfarmsupply.R;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.Category;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.CategoryHelper;
import tallenix.hosteddealerapp.lincolnfarmsupply.network.JSONRequests;

public class CategoriesFragment extends Fragment {

	private String sCRMID, sIndustry, sCategoryIDList;
	OnItemSelectedListener oListener;
	private GetCategories oGetCategories;
	/**
	 * Null until the first successful result or a restore; it is saved so a rebuilt view needs no
	 * new request.
	 */
	private List<Category> catList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.categoriesfragment, container, false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("savedState", true);
		outState.putString("crmid", sCRMID);
		outState.putString("industry", sIndustry);
		// Also under the arguments' key, which a restore before the categories came reads.
		outState.putString("sIndustry", sIndustry);
		outState.putString("categoryIDList", sCategoryIDList);
		// The cast requires catList to be an ArrayList or null; null is stored when no result has
		// arrived, and that sends a later restore down the fresh-start path.
		outState.putSerializable("catList", (ArrayList<Category>)catList);

		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Takes effect only on a fresh start whose bundle has no "sIndustry" entry; a restore with
	 * "catList" reads "industry" instead.
	 */
	public void SetIndustry(String industry){
		sIndustry = industry;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check covers a fragment restored from catList, which never creates a task.
		if(oGetCategories != null && oGetCategories.getStatus() != AsyncTask.Status.FINISHED)
			oGetCategories.cancel(true);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		if(oGetCategories != null && oGetCategories.getStatus() != AsyncTask.Status.FINISHED)
			oGetCategories.cancel(true);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// A request that onPause cancelled is sent again.
		if(oGetCategories != null && oGetCategories.isCancelled()){
			oGetCategories = new GetCategories();
			oGetCategories.execute();
		}
	}

	public interface OnItemSelectedListener {
		public void onCategorySelectedWithSubCategories(List<Category> subCategories);

		public void onCategoryDone(Category oCategory);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			oListener = (OnItemSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnItemSelectedListener");
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (savedInstanceState == null){
			// With no saved state the arguments bundle is read with the same keys, so a caller can
			// pass a ready category list under "catList".
			savedInstanceState = this.getArguments();
		}
		
		// The presence of "catList" alone picks the restore path; the other keys are read without
		// checks and may come back null.
		if (savedInstanceState != null 
				&& savedInstanceState.getSerializable("catList") != null){
			sIndustry = savedInstanceState.getString("industry");
			sCRMID = savedInstanceState.getString("crmid");
			sCategoryIDList = savedInstanceState.getString("categoryIDList");

			catList = (List<Category>) savedInstanceState.getSerializable("catList");
			populateList(catList);
		} else {
			// A fresh start reads the "sIndustry" key, then the industry given to SetIndustry, and
			// falls back to the app's default industry.
			if(savedInstanceState != null
					&& savedInstanceState.getString("sIndustry") != null){
				sIndustry = savedInstanceState.getString("sIndustry");
			}else if(sIndustry == null){
				sIndustry = getResources().getString(R.string.appindustry);
			}
			
			sCRMID = getResources().getString(R.string.crmid);
			// Example: when sIndustry equals the truck industry string, ignoring case, the request
			// uses truckCatID; an industry matching neither truck nor trailer uses the general
			// categoryidlist.
			if(sIndustry.equalsIgnoreCase(getString(R.string.industryTruck))){
				sCategoryIDList = getResources().getString(R.string.truckCatID);
			}else if(sIndustry.equalsIgnoreCase(getString(R.string.industryTrailer))){
				sCategoryIDList = getResources().getString(R.string.trailerCatID);
			}else{
				sCategoryIDList = getResources().getString(R.string.categoryidlist);
			}

			oGetCategories = new GetCategories();
			oGetCategories.execute();
		}

	}
	
	private class GetCategories extends AsyncTask<String, Void, CategoryHelper>{

		/**
		 * Found in the activity's layout rather than this fragment's, and looked up on
		 * construction, so the task must be created while the fragment is attached.
		 */
		ProgressBar pb = (ProgressBar)getActivity().findViewById(R.id.pb);
		
		@Override
		protected CategoryHelper doInBackground(String... params) {
			JSONRequests oJSONRequests = new JSONRequests();
			CategoryHelper categories = oJSONRequests.getDealerCategories(sIndustry, sCRMID, sCategoryIDList);
			
			// Once a task is cancelled, AsyncTask calls onCancelled instead of onPostExecute, so
			// this null result is not passed to the code below.
			if(isCancelled())
				categories = null;
			
			return categories;
		}
		
		@Override
        protected void onPostExecute(CategoryHelper result){
			
			if(result.bSuccess){
				// Kept so onSaveInstanceState can save the list and a restore can skip the
				// request.
				catList = result.lCategories;
				populateList(result.lCategories);
			}
			else{
				final AlertDialog networkAlert = new AlertDialog.Builder(getActivity()).create();
				networkAlert.setMessage(result.sMessage);
				networkAlert.setButton(AlertDialog.BUTTON_NEUTRAL, "Retry", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which){
						// Retry resends with the same industry, CRM ID and category ID list.
						oGetCategories = new GetCategories();
						oGetCategories.execute();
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
			pb.setVisibility(View.GONE);
        }
		
		@Override
        protected void onPreExecute(){
			pb.setVisibility(View.VISIBLE);
        }
	}
	
	private void populateList(List<Category> listOfCategories) {
		View catView = getView();
		if(catView != null){
			LinearLayout llCategories = (LinearLayout)getView().findViewById(R.id.llCategories);
			
			if (llCategories != null) {
				
				if(listOfCategories.size() > 0){
					// Each button's listener captures its own final oCategory, so a tap reports
					// the category that button shows.
					for (final Category oCategory : listOfCategories) {
						Button btnCategory = new Button(getActivity());
						btnCategory.setText(oCategory.CategoryName);
						llCategories.addView(btnCategory);
						
						btnCategory.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								// HasChildren decides the path; the SubCategories list is passed
								// on as is, and showing it is left to the host.
								if(oCategory.HasChildren){
									oListener.onCategorySelectedWithSubCategories(oCategory.SubCategories);
								} else {
									oListener.onCategoryDone(oCategory);
								}
							}
						});
					}
				}else{
					// An empty result shows the no-listings text instead of buttons.
					getView().findViewById(R.id.tvNoActiveListings).setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
