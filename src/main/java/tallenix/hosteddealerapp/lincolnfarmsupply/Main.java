/*
 * Runs a listings browser in one activity that drills down from categories to sub-categories,
 * manufacturers, models, listings and details. onCreate installs an HTTP response cache. For
 * non-aircraft builds it then adds four industry tabs, whose TabListener puts fresh featured and
 * categories fragments into the top and bottom frames; the aircraft build places those two
 * fragments once, directly. Each selection callback works out the current industry, builds an
 * argument Bundle and replaces the outside frame with the next screen, pushing a back-stack entry
 * so Back walks up the drill-down. Selecting a tab pops the back stack through the "mainstack"
 * entry, which is added when a sub-category screen opens.
 */
package tallenix.hosteddealerapp.lincolnfarmsupply;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.integralblue.httpresponsecache.HttpResponseCache;

import java.io.File;
import java.util.List;

import tallenix.hosteddealerapp.lincolnfarmsupply.activities.DetailsActivity;
import tallenix.hosteddealerapp.lincolnfarmsupply.baseclasses.TemplateActivity;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.Category;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.Listing;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.Manufacturer;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.Model;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.Utils;
import tallenix.hosteddealerapp.lincolnfarmsupply.fragments.FeaturedFragment;
import tallenix.hosteddealerapp.lincolnfarmsupply.fragments.WatchListFragment;
import tallenix.hosteddealerapp.lincolnfarmsupply.fragments.drilldown.CategoriesFragment;
import tallenix.hosteddealerapp.lincolnfarmsupply.fragments.drilldown.DetailsFragment;
import tallenix.hosteddealerapp.lincolnfarmsupply.fragments.drilldown.ListingsFragment;
import tallenix.hosteddealerapp.lincolnfarmsupply.fragments.drilldown.ManufacturersFragment;
import tallenix.hosteddealerapp.lincolnfarmsupply.fragments.drilldown.ModelsFragment;
import tallenix.hosteddealerapp.lincolnfarmsupply.fragments.drilldown.SubCategoriesFragment;

/**
 * Implements the selection interfaces of seven fragments so that each fragment can hand a user's
 * choice back here, where the next screen is built.
 */
public class Main extends TemplateActivity implements CategoriesFragment.OnItemSelectedListener, FeaturedFragment.OnItemSelectedListener,
	SubCategoriesFragment.OnItemSelectedListener, ManufacturersFragment.OnItemSelectedListener, ModelsFragment.OnItemSelectedListener,
	ListingsFragment.OnItemSelectedListener, WatchListFragment.OnItemSelectedListener {
	
    /**
     * Reassigned from the app-industry string resource on every onCreate, so other code reading
     * this static sees the derived path only after Main has been created.
     */
    public static String SERVICE_URL = "";
    
    public enum IndustryType {TRACTOR, MACHINERY, TRUCK, TRAILER, AIRCRAFT};
    public static String PREFERENCE_NAME = "Credentials";
    /**
     * Written at the start of each selection callback, from the aircraft industry string or the
     * selected tab's tag, and then used only within that same call.
     */
    private String m_sIndustry = "";
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		// Derived before any fragment is added, so fragments created during this onCreate already
		// see the service path.
		SERVICE_URL = Utils.getApiPath(getString(R.string.appindustry));
        
		setContentView(R.layout.main);
		
        // Cache size is 15 * 1024 * 1024 = 15,728,640 bytes, stored in an "http" folder under the
        // app's cache directory.
        File httpCacheDir = new File(getCacheDir(), "http");
        long httpCacheSize = 15 * 1024 * 1024;
        // The platform class is looked up by name through reflection, so this code still loads
        // where the class does not exist; any exception thrown there falls through to the bundled
        // cache.
        try {
            // use the platform cache where it is available
            Class.forName("android.net.http.HttpResponseCache")
                    .getMethod("install", File.class, long.class)
                    .invoke(null, httpCacheDir, httpCacheSize);		
        } catch (Exception httpResponseCacheNotAvailable) {
            // If the bundled cache also fails to install, the app runs uncached and the failure is
            // only logged.
            try {
            	// fall back to the bundled HttpResponseCache
                HttpResponseCache.install(httpCacheDir, httpCacheSize);
                Log.i(getPackageName(), "Using candrew's cache.");
            } catch (Exception e) {
                Log.i(getPackageName(), "Cache is not being used.");
            }
        }
		
		// Fetched outside the branches because the savedInstanceState check below needs it again
		// for tab restoration.
		ActionBar actionbar = getSupportActionBar(); 
		// Every industry except aircraft gets the tabbed layout; the aircraft case is handled by
		// the else-if branch.
		if (!"aircraft".equalsIgnoreCase(getString(R.string.appindustry))) {
			actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			
			// create tabs
			Bundle bTractors = new Bundle();
			// This industry string is passed to the fragments through the args and is also set as
			// the tab's tag, which the selection callbacks read back through
			// getSelectedTab().getTag().
			bTractors.putString("sIndustry", getString(R.string.industryTractor));
			// Each tab has its own pair of fragment tags, so the TabListener constructor can find
			// and detach only that tab's fragments when the activity is recreated.
			ActionBar.Tab tractorTab = actionbar.newTab().setText(R.string.industryTractorTabName).setTag(
					getString(R.string.industryTractor)).setTabListener(new TabListener(this, "thoCat", "thoFeatured", 
							bTractors));
			
			Bundle bMachinery = new Bundle();
			bMachinery.putString("sIndustry", getString(R.string.industryMachinery));
			ActionBar.Tab machineryTab = actionbar.newTab().setText(R.string.industryMachineryTabName).setTag(
					getString(R.string.industryMachinery)).setTabListener(new TabListener(this, "matCat", "matFeatured", 
							bMachinery));
			
			Bundle bTruck = new Bundle();
			bTruck.putString("sIndustry", getString(R.string.industryTruck));
			ActionBar.Tab truckTab = actionbar.newTab().setText(R.string.industryTruckTabName).setTag(
					getString(R.string.industryTruck)).setTabListener(new TabListener(this, "trkCat", "trkFeatured",
							bTruck));
			
			Bundle bTrailer = new Bundle();
			bTrailer.putString("sIndustry", getString(R.string.industryTrailer));
			ActionBar.Tab trailerTab = actionbar.newTab().setText(R.string.industryTrailerTabName).setTag(
					getString(R.string.industryTrailer)).setTabListener(new TabListener(this, "trailerCat", "trailerFeatured",
							bTrailer));
			
			// default_tab decides which tab starts selected and the order of the tabs. For
			// example, "trucks" gives Truck, Trailer, Tractor, Machinery with Truck selected; an
			// unrecognised value falls back to the farm order.
			if ("farm".equalsIgnoreCase(getString(R.string.default_tab))) {
				actionbar.addTab(tractorTab, true);
				actionbar.addTab(machineryTab, false);
				actionbar.addTab(truckTab, false);
				actionbar.addTab(trailerTab, false);				
			} else if ("construction".equalsIgnoreCase(getString(R.string.default_tab))) {
				actionbar.addTab(machineryTab, true);
				actionbar.addTab(tractorTab, false);
				actionbar.addTab(truckTab, false);
				actionbar.addTab(trailerTab, false);				
			} else if ("trucks".equalsIgnoreCase(getString(R.string.default_tab))) {
				actionbar.addTab(truckTab, true);
				actionbar.addTab(trailerTab, false);
				actionbar.addTab(tractorTab, false);
				actionbar.addTab(machineryTab, false);				
			} else if ("trailers".equalsIgnoreCase(getString(R.string.default_tab))) {
				actionbar.addTab(trailerTab, true);				
				actionbar.addTab(truckTab, false);
				actionbar.addTab(tractorTab, false);
				actionbar.addTab(machineryTab, false);				
			} else {
				actionbar.addTab(tractorTab, true);
				actionbar.addTab(machineryTab, false);
				actionbar.addTab(truckTab, false);
				actionbar.addTab(trailerTab, false);				
			}		   
		} else if ("aircraft".equalsIgnoreCase(getString(R.string.appindustry))) {
			// add the fragments
	        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();        
	        // With no tabs, the aircraft build shows a single fixed pair of featured and
	        // categories fragments, filled in here rather than by a TabListener.
	        Bundle bMainFrags = new Bundle();
	        bMainFrags.putString("sIndustry", getString(R.string.appindustry));
	        ft.replace(R.id.flFragmentTop, FeaturedFragment.instantiate(this, FeaturedFragment.class.getName(), bMainFrags));
	        ft.replace(R.id.flFragmentBottom, CategoriesFragment.instantiate(this, CategoriesFragment.class.getName(), bMainFrags));
	        ft.commit();
		}
        
        // Restores the tab that onSaveInstanceState recorded, defaulting to index 1 if the key is
        // absent; the aircraft build has no tabs and skips this.
        if (savedInstanceState != null) {
        	if (!"aircraft".equalsIgnoreCase(getString(R.string.appindustry)))
        		actionbar.setSelectedNavigationItem(savedInstanceState.getInt("selectedTab", 1));
        }
	}
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The index is saved for every industry, but onCreate reads it back only for the
        // non-aircraft builds.
        outState.putInt("selectedTab", getSupportActionBar().getSelectedNavigationIndex());
        super.onSaveInstanceState(outState);
    } 

	/**
	 * Keeps one tab's featured and categories fragments and the tags used to find them; both
	 * fragments are created anew on every selection.
	 */
	public class TabListener implements ActionBar.TabListener {
		private Fragment mCategoriesFragment;
        private Fragment mFeaturedFragment;
		private final TemplateActivity mActivity;
        private final String catTag;
        private final String fTag;
        private final Bundle mArgs;
        private Fragment mOutsideFragment;

        /**
         * After recreation, the fragment manager may still hold fragments under this tab's tags;
         * detaching them stops them from showing alongside the new instances that onTabSelected
         * creates.
         */
        public TabListener(TemplateActivity activity, String catTag, String fTag, Bundle args) {
            mActivity = activity;
            this.catTag = catTag;
            this.fTag = fTag;
            mArgs = args;
            
            // because tabselected needs to instantiate new fragments
            // we need to check if either of the fragments is already created, and detach them if so
            mFeaturedFragment = mActivity.getSupportFragmentManager().findFragmentByTag(fTag);
            mCategoriesFragment = mActivity.getSupportFragmentManager().findFragmentByTag(catTag);
            if ((mCategoriesFragment != null) && !mCategoriesFragment.isDetached()) {
                FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
                ft.detach(mCategoriesFragment);
                ft.commit();
            }            
            if ((mFeaturedFragment != null) && !mFeaturedFragment.isDetached()) {
                FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
                ft.detach(mFeaturedFragment);
                ft.commit();
            }
        }

        /**
         * Works inside the action bar's transaction and does not commit it itself. The
         * popBackStack call drops every drill-down entry down to and including "mainstack", and
         * then both fragments are rebuilt from mArgs, so switching tabs always returns to that
         * tab's top level.
         */
        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        	// remove the backstack
        	Main.this.getSupportFragmentManager().popBackStack("mainstack", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        	
        	// clear out the outside fragment if it is not done already
			mOutsideFragment = mActivity.getSupportFragmentManager().findFragmentById(R.id.flFragmentOutside); 
			if (mOutsideFragment!= null)
				ft.remove(mOutsideFragment);
			
			// clear out the listings details fragment here too.
			Fragment detailsFrag = Main.this.getSupportFragmentManager().findFragmentByTag("detailsFrag");
			// Only an attached details fragment is detached; a details fragment that is already
			// detached is left as it is.
			if((detailsFrag != null) && !detailsFrag.isDetached())
				ft.detach(detailsFrag);
			
			// manually invalidate the options menu...
			Main.this.invalidateOptionsMenu();
			
    		// create the fragments here, not in ctor
    		mCategoriesFragment = Fragment.instantiate(mActivity, CategoriesFragment.class.getName(), mArgs);
    		// Added under catTag so that the constructor, after recreation, can find this fragment
    		// again.
    		ft.replace(R.id.flFragmentBottom, mCategoriesFragment, catTag);	    

    		mFeaturedFragment = Fragment.instantiate(mActivity, FeaturedFragment.class.getName(), mArgs);
    		ft.replace(R.id.flFragmentTop, mFeaturedFragment, fTag);	    
        }

        /**
         * Removed, not detached, because the next select builds both fragments anew and replace
         * leaves detached ones behind.
         */
        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        	// These fields are either null or hold the fragments from the constructor's lookup or
        	// the last selection; removing them fully leaves nothing behind for the next
        	// onTabSelected to duplicate.
        	if (mCategoriesFragment != null) {
        		// Remove the categories fragment
        		ft.remove(mCategoriesFragment);
        	}
        	if (mFeaturedFragment != null) {
        		// Remove the featured fragment
        		ft.remove(mFeaturedFragment);
        	}
        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        	// Reselecting a tab rebuilds it exactly like a fresh selection, which resets any
        	// drill-down back to the top level.
        	onTabSelected(tab, ft);        
        }
    } 
	
	/**
	 * Hides the top and bottom fragments by detaching them and shows the sub-categories in the
	 * outside frame. The entry is named "mainstack", so popping it inclusively reverses the
	 * detaches; onTabSelected relies on this name.
	 */
	@Override
	public void onCategorySelectedWithSubCategories(List<Category> lSubCategories) {
		// Built with its constructor, so the list is passed directly instead of through an
		// arguments Bundle.
		Fragment frag = new SubCategoriesFragment(lSubCategories, true);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		if (this.getSupportFragmentManager().findFragmentById(R.id.flFragmentTop) != null)
			ft.detach(this.getSupportFragmentManager().findFragmentById(R.id.flFragmentTop));
		if (this.getSupportFragmentManager().findFragmentById(R.id.flFragmentBottom) != null)
			ft.detach(this.getSupportFragmentManager().findFragmentById(R.id.flFragmentBottom));
		
		ft.add(R.id.flFragmentOutside, frag, "subcatfrag");
		ft.addToBackStack("mainstack");
		ft.commit();
	}
	
	@Override
	public void onCategoryDone(Category oCategory) {
		// The same industry lookup opens each callback. The tab tag holds the industry resource
		// string, and the aircraft build has no tab, so it uses the aircraft string instead.
		if ("aircraft".equalsIgnoreCase(getString(R.string.appindustry)))
			m_sIndustry = getString(R.string.industryAircraft);
		else
			m_sIndustry = getSupportActionBar().getSelectedTab().getTag().toString();
		
        Bundle args = new Bundle();
        // CategoryID is passed as a string; bHideLogo is passed as true here, unlike the other
        // screens opened from this class.
        args.putString("sCategoryID", String.valueOf(oCategory.CategoryID));
        args.putString("sIndustry", m_sIndustry);
        args.putBoolean("bHideLogo", true);
        Fragment manfrag = Fragment.instantiate(this, ManufacturersFragment.class.getName(), args);
	            
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        ft.replace(R.id.flFragmentOutside, manfrag, "manfrag");
        // Unnamed entries stack on top of "mainstack", so one inclusive pop in onTabSelected
        // clears the whole drill-down.
        ft.addToBackStack(null);
        ft.commit();
	}
	
	/**
	 * A featured item always opens DetailsActivity, whatever the layout, unlike onListingSelected.
	 */
	@Override
	public void onFeaturedItemSelected(Listing oListing) {
		if ("aircraft".equalsIgnoreCase(getString(R.string.appindustry)))
			m_sIndustry = getString(R.string.industryAircraft);
		else
			m_sIndustry = getSupportActionBar().getSelectedTab().getTag().toString();
		
		Intent intent = new Intent();
		intent.setClass(this, DetailsActivity.class);
		intent.putExtra("oListing", oListing);
		intent.putExtra("sIndustry", m_sIndustry);
		this.startActivity(intent);		
	}
	
	@Override
	public void showLogo(){
		// Fragments call this through the TemplateActivity override to show the dealer logo again.
		findViewById(R.id.ivDealerLogo).setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onManufacturerSelected(Manufacturer oManufacturer) {
		if ("aircraft".equalsIgnoreCase(getString(R.string.appindustry)))
			m_sIndustry =  getString(R.string.industryAircraft);
		else
			m_sIndustry = getSupportActionBar().getSelectedTab().getTag().toString();

		// begin transactions for drawing fragments
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        
        // check if trailer, and go right to listings, otherwise go to models
        if (m_sIndustry.equalsIgnoreCase("Trailer")){
            Bundle args = new Bundle();
        	args.putString("sIndustry", m_sIndustry);
            args.putString("sCategoryID", oManufacturer.categoryID);
            args.putString("sManufacturer", oManufacturer.ManufacturerName);
            args.putBoolean("bIsTrailers", true);
            ft.replace(R.id.flFragmentOutside, Fragment.instantiate(this, ListingsFragment.class.getName(), args), "listfrag");	    
        } else {
            Bundle args = new Bundle();
            args.putString("sIndustry", m_sIndustry);
            args.putString("sCategoryID", oManufacturer.categoryID);
            args.putString("sManufacturer", oManufacturer.ManufacturerName);
            Fragment modelfrag = Fragment.instantiate(this, ModelsFragment.class.getName(), args);
            ft.replace(R.id.flFragmentOutside, modelfrag, "modelfrag");
        }
        ft.addToBackStack(null);
		ft.commit();			
	}
	
	@Override
	public void onListingSelected(Listing oListing) {	
		if ("aircraft".equalsIgnoreCase(getString(R.string.appindustry)))
			m_sIndustry = getString(R.string.industryAircraft);
		else
			m_sIndustry = getSupportActionBar().getSelectedTab().getTag().toString();
		// If the current layout has no details_fragment view, details open in a separate activity;
		// if it has one, details are shown inline in that view.
		if (findViewById(R.id.details_fragment) == null) {
			Intent intent = new Intent();
			intent.setClass(this, DetailsActivity.class);
			intent.putExtra("oListing", oListing);
			intent.putExtra("sIndustry", m_sIndustry);
			startActivity(intent);
		} else {
			Bundle b = new Bundle();
			b.putSerializable("oListing", oListing);
			b.putString("sIndustry", m_sIndustry);
			Fragment detailsFrag = Fragment.instantiate(this, DetailsFragment.class.getName(), b);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// When details are already shown, the top back-stack entry is popped first, so picking
			// another listing replaces the details instead of stacking them, and one Back press
			// leaves details.
			if (getSupportFragmentManager().findFragmentByTag("detailsFrag") != null)
				getSupportFragmentManager().popBackStack();
			ft.replace(R.id.details_fragment, detailsFrag, "detailsFrag");
			ft.addToBackStack(null);
			ft.commit();
		}
	}
	
	@Override
	public void onModelSelected(Model oModel) {		
		if ("aircraft".equalsIgnoreCase(getString(R.string.appindustry)))
			m_sIndustry = getString(R.string.industryAircraft);
		else
			m_sIndustry = getSupportActionBar().getSelectedTab().getTag().toString();
		
		// Changes the caller's Model object. For example, a group named "X Series" gets
		// ModelGroupName "X" and an empty ModelName, so the listings are filtered by group instead
		// of by a single model.
		if (oModel.IsModelGroup) {
			oModel.ModelGroupName = oModel.ModelName.replace(" Series", "");
			oModel.ModelName = "";
		}
		
		// begin transactions for drawing fragments
		Bundle b = new Bundle();
		b.putString("sIndustry", m_sIndustry);
		b.putString("sCategoryID", oModel.CategoryID);
		b.putString("sManufacturer", oModel.Manufacturer);
		b.putString("sModel", oModel.ModelName);
		b.putString("sModelGroup", oModel.ModelGroupName);
		// The year and price bounds are always sent as empty strings from this path.
		b.putString("sYearFrom", "");
		b.putString("sYearTo", "");
		b.putString("sPriceFrom", "");
		b.putString("sPriceTo", "");
        Fragment listingsfrag = Fragment.instantiate(this, ListingsFragment.class.getName(), b);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        ft.replace(R.id.flFragmentOutside, listingsfrag, "listingsfrag");
        ft.addToBackStack(null);
		ft.commit();
	}
	
	/**
	 * Unlike the other callbacks, this one does no industry lookup; the caller's Bundle is passed
	 * to the listings fragment unchanged.
	 */
	@Override
	public void onViewAll(Bundle b) {
        Fragment listingsfrag = Fragment.instantiate(this, ListingsFragment.class.getName(), b);
	    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	    ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
	    ft.replace(R.id.flFragmentOutside, listingsfrag, "listingsfrag");
	    ft.addToBackStack(null);
		ft.commit();	
	}
}
