package tallenix.hosteddealerapp.lincolnfarmsupply.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;

import java.util.ArrayList;
import java.util.List;

import tallenix.hosteddealerapp.lincolnfarmsupply.R;
import tallenix.hosteddealerapp.lincolnfarmsupply.adapters.FeaturedListingsAdapter;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.Listing;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.ListingsHelper;
import tallenix.hosteddealerapp.lincolnfarmsupply.network.JSONRequests;

/**
 * Shows the dealer's featured listings in a Gallery. The host activity must implement
 * OnItemSelectedListener, or onAttach throws.
 */
public class FeaturedFragment extends Fragment
{
	private GetFeaturedListings oGetFeaturedListings;
	private List<Listing> listOfListings;
	private String sIndustry;
	private String sFeaturedEventType;
	private String sFeaturedParentCategoryID;
	private String sCurrency;
	private String sCRMID;
	private boolean bCallWebService;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// With no saved state, the arguments bundle is read instead. The single "savedState" check
		// then covers both a real restore and arguments that carry the same keys.
		if (savedInstanceState == null)
		{
			savedInstanceState = getArguments();
		}

		// A restore reuses the stored listings and skips the web request, unless none had come yet.
		if (savedInstanceState != null && savedInstanceState.getBoolean("savedState", false))
		{
			sIndustry = savedInstanceState.getString("sIndustry");
			sFeaturedEventType = savedInstanceState.getString("sFeaturedEventType");
			sFeaturedParentCategoryID = savedInstanceState.getString("sFeaturedParentCategoryID");
			sCurrency = savedInstanceState.getString("sCurrency");
			sCRMID = savedInstanceState.getString("sCRMID");
			listOfListings = (List<Listing>) savedInstanceState.getSerializable("listOfListings");
			bCallWebService = (listOfListings == null);
		}
		else
		{
			// Reached when no bundle has savedState set. The industry comes from a bundle, or from
			// the app's industry when there is none, and the remaining query values come from
			// string resources.
			if (savedInstanceState == null)
			{
				sIndustry = getResources().getString(R.string.appindustry);
			}
			else
			{
				sIndustry = savedInstanceState.getString("sIndustry");
			}
			sFeaturedEventType = getResources().getString(R.string.eventtype);
			sFeaturedParentCategoryID = getResources().getString(R.string.featuredparentcategoryid);
			sCurrency = getResources().getString(R.string.currency);
			sCRMID = getResources().getString(R.string.crmid);
			bCallWebService = true;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.featuredlistingsfragment, container, false);
	}

	@Override
	public void onDestroy()
	{
		// Any request still running is cancelled so its result is not delivered after the fragment
		// is gone.
		if (oGetFeaturedListings != null && oGetFeaturedListings.getStatus() != GetFeaturedListings.Status.FINISHED)
		{
			oGetFeaturedListings.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		// The request is cancelled on pause as well, and sent again on resume. Results arriving
		// with no view would be dropped by setupGallery anyway.
		if (oGetFeaturedListings != null && oGetFeaturedListings.getStatus() != GetFeaturedListings.Status.FINISHED)
		{
			oGetFeaturedListings.cancel(true);
		}

		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if (oGetFeaturedListings != null && oGetFeaturedListings.isCancelled())
		{
			oGetFeaturedListings = new GetFeaturedListings();
			oGetFeaturedListings.execute();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putBoolean("savedState", true);
		outState.putString("sIndustry", sIndustry);
		outState.putString("sFeaturedEventType", sFeaturedEventType);
		outState.putString("sFeaturedParentCategoryID", sFeaturedParentCategoryID);
		outState.putString("sCurrency", sCurrency);
		outState.putString("sCRMID", sCRMID);
		// The cast is needed because putSerializable takes a Serializable. A null list is stored
		// as null.
		outState.putSerializable("listOfListings", (ArrayList) listOfListings);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// A restore with its list shows it; anything else sends the request.
		if (!bCallWebService)
		{
			if (listOfListings != null)
			{
				setupGallery(listOfListings);
			}
		}
		else
		{
			oGetFeaturedListings = new GetFeaturedListings();
			oGetFeaturedListings.execute();
		}
		// The logo is shown on every view creation, whichever path was taken.
		oListener.showLogo();
	}

	private class GetFeaturedListings extends AsyncTask<Integer, Void, ListingsHelper>
	{
		@Override
		protected ListingsHelper doInBackground(Integer... params)
		{
			JSONRequests oJSONRequests = new JSONRequests();
			ListingsHelper lhlistings = oJSONRequests.getDealerFeaturedListings(sIndustry, sFeaturedEventType, sFeaturedParentCategoryID, sCurrency, sCRMID);

			// This is checked only after the request returns. A cancelled AsyncTask calls
			// onCancelled instead of onPostExecute.
			if (isCancelled())
			{
				// Do not return the listings, the process it has been cancelled.
				lhlistings = null;
			}

			// Return a listingshelper
			return lhlistings;
		}

		@Override
		protected void onPostExecute(ListingsHelper result)
		{
			// Only a successful result replaces the list. A failure leaves the previous gallery as
			// it was.
			if (result.bSuccess)
			{
				// The list is kept so onSaveInstanceState can store it, which lets a restore skip
				// the request.
				listOfListings = result.lListings;
				setupGallery(result.lListings);
			}
		}
	}

	private void setupGallery(List<Listing> listOfListing)
	{
		// The task may finish after the view is destroyed, so a null view is skipped.
		View view = getView();
		if (view != null)
		{
			// Get a reference to the Gallery view.
			Gallery gallery = (Gallery)getView().findViewById(R.id.gallery);
			if(gallery != null)
			{
				// Create a new FeaturedListingsAdapter and set it as the Adapter for this Gallery view
				FeaturedListingsAdapter adapter = new FeaturedListingsAdapter(listOfListing, getActivity());
				gallery.setAdapter(adapter);

				gallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick (AdapterView<?> parent, View view, int position, long id)
					{
						oListener.onFeaturedItemSelected((Listing) parent.getItemAtPosition(position));
					}
				});
			}
		}
	}

	/**
	 * When an Industry is selected from the Main screen, make sure to pass the Industry before locating the featured listings
	 */
	public void ChangeIndustry(String industry)
	{
		// This only stores the value and starts no request. The next GetFeaturedListings run uses
		// it.
		sIndustry = industry;
	}

	public interface OnItemSelectedListener // This is our Activity Listener
	{
		public void onFeaturedItemSelected(Listing selectedListing);

		public void showLogo();
	}

	// Our Activity Listener
	private OnItemSelectedListener oListener;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		// we check that the fragment's containing activity
		// implements our callback
		try
		{
			oListener = (OnItemSelectedListener) activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement OnItemSelectedListener");
		}
	}
}
