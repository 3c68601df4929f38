/*
 * Static helpers for tablet detection, sign-in state, price formatting and choosing an API path by
 * industry. logIn stores the auth hash, id and display name in SharedPreferences. logOut removes
 * the hash and id. getUser and isUserLoggedIn read the stored hash back and reset the static
 * bLoggedIn flag from whether it is empty, so the flag follows storage after each read.
 */
package tallenix.hosteddealerapp.lincolnfarmsupply.classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.text.NumberFormat;
import java.util.Currency;

public class Utils 
{
	public static String CACHE_DIR = "/dealerapp_imagecache/";
	
	public static boolean isTablet(Context context)
	{
	    // Masks screen layout down to its size bits; size constants rise in order, so large and
	    // extra-large both count as tablets.
	    return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	/**
	 * Shared by every caller; it lasts only as long as the process, while the stored hash
	 * persists.
	 */
	public static boolean bLoggedIn;
	public static boolean logIn(SharedPreferences settings, String sUserAuthIDHash, int nUserAuthID, String sDisplayName)
	{
        SharedPreferences.Editor editor;
        boolean result = false;
    	try
    	{
    		editor = settings.edit();
			editor.putString("sUserAuthIDHash", sUserAuthIDHash);
			editor.putInt("nUserAuthID", nUserAuthID);
			editor.putString("sUserDisplayName", sDisplayName);
			// The flag is set only after commit returns, so an exception before then returns false
			// and leaves the flag as it was.
			editor.commit();
			result = true;
			bLoggedIn = true;
    	}
    	catch(Exception err)
    	{
    		result = false;
    	}
		return result;		
	}
	
	public static boolean logOut(SharedPreferences settings)
	{
        SharedPreferences.Editor editor;
        boolean result = false;
    	try
    	{
    		editor = settings.edit();
			// The display name stays stored; an empty hash is what the readers take as signed out.
			editor.remove("sUserAuthIDHash");
			editor.remove("nUserAuthID");
			editor.commit();
			result = true;
			bLoggedIn = false;
    	}
    	catch(Exception err)
    	{
    		result = false;
    	}
    	
		return result;		
	}
	
	public static User getUser(SharedPreferences settings)
	{
		User oUser = new User();
		oUser.nUserAuthID = settings.getInt("nUserAuthID", 0);
		// Missing keys read back as defaults, so with nothing stored the id is 0 and both strings
		// are empty.
		oUser.sUserAuthIDHash = settings.getString("sUserAuthIDHash", "");
		oUser.sUserDisplayName = settings.getString("sUserDisplayName", "");
		
		if (oUser.sUserAuthIDHash.equalsIgnoreCase("")) bLoggedIn = false;
		else bLoggedIn = true;
		
		return oUser;
	}
	
	public static boolean isUserLoggedIn(SharedPreferences settings)
	{
		String sUserAuthIDHash = settings.getString("sUserAuthIDHash", "");
		if (sUserAuthIDHash.equalsIgnoreCase("")) bLoggedIn = false;
		else bLoggedIn = true;
		
		return bLoggedIn;
	}
	
  	public static String formatPrice(String sPrice, String sCurrencyCode)
  	{
    	String sFormattedPrice = null;
    	// Empty or "call" in any case returns null; any other text is parsed as a double, so
    	// non-numeric text or an unknown currency code throws.
    	if (!sPrice.equalsIgnoreCase("") && !sPrice.equalsIgnoreCase("call")){
            NumberFormat formatter = NumberFormat.getCurrencyInstance();
            Currency newCurrency = Currency.getInstance(sCurrencyCode);
            formatter.setCurrency(newCurrency);
    		// Drops whole-unit cents in every locale, e.g. 1250 shows as "$1,250".
    		if (Double.valueOf(sPrice) % 1 == 0) formatter.setMaximumFractionDigits(0);
    		// With USD in a US locale, "1250.5" keeps its cents and shows as "$1,250.50".
    		sFormattedPrice = formatter.format(Double.valueOf(sPrice));
    	}
    	return sFormattedPrice;
  	}
  	
  	public static String getApiPath(String sIndustry){
		String sApiPath = "";
		// Matches the industry case-insensitively against four names; any other value gets the
		// same path as tractor.
		if (sIndustry.equalsIgnoreCase("aircraft"))
			sApiPath = "aviation-listings.example/listingsservice/ListingsAPI_1_0.svc/rest";
		else if (sIndustry.equalsIgnoreCase("machinery"))
			sApiPath = "equipment-listings.example/listingsservice/ListingsAPI_1_0.svc/rest";
		else if (sIndustry.equalsIgnoreCase("tractor"))
			sApiPath = "farm-listings.example/listingsservice/ListingsAPI_1_0.svc/rest";
		else if (sIndustry.equalsIgnoreCase("truck"))
			sApiPath= "haul-listings.example/listingsservice/ListingsAPI_1_0.svc/rest";
		else // default to Tractor
			sApiPath = "farm-listings.example/listingsservice/ListingsAPI_1_0.svc/rest";
		
		return sApiPath;
	}
}
