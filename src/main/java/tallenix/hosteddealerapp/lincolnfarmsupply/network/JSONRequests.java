/*
 * Calls a set of remote GET endpoints and turns their JSON replies into the app's helper result
 * objects for categories, manufacturers, models, listings, listing detail, login, registration and
 * the watch list. Every public method follows the same path. It picks a host prefix from
 * nEnvironment, appends the endpoint name to sServiceURL, adds query values through encode,
 * fetches the body with makeGetRequest or makeGetRequestSkipCache, and parses it with org.json.
 * Both fetch methods read the body as text, ungzipping it when the server says so, and pass it
 * through decrypt, so the parser only ever sees what decrypt returns. IOException and
 * JSONException never escape a public method: each catches them and records bSuccess false with a
 * message on the helper it returns.
 */
package tallenix.hosteddealerapp.lincolnfarmsupply.network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tallenix.hosteddealerapp.lincolnfarmsupply.Main;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.Category;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.CategoryHelper;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.Detail;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.DetailHelper;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.Details;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.Listing;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.ListingsHelper;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.Manufacturer;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.ManufacturerHelper;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.Model;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.ModelHelper;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.UserHelper;
import tallenix.hosteddealerapp.lincolnfarmsupply.security.AESEncryption;

public class JSONRequests {

	/**
	 * Charset name passed to URLEncoder in encode; UTF-8 is a charset every Java platform must
	 * support, so the UnsupportedEncodingException branch there is not expected to run.
	 */
	public static final String CHARSET = "UTF-8";
	private int nEnvironment = 2;	//0 = dev, 1 = stage, 2 = live
	private String sServiceURL = Main.SERVICE_URL;

	/**
	 * Fetches the dealer's category tree into a CategoryHelper. The reply must be a top-level JSON
	 * array of category objects, read to at most three levels. The success path never assigns
	 * bSuccess, leaving it at whatever CategoryHelper starts with.
	 */
	public CategoryHelper getDealerCategories(String sIndustry, String sCRMID, String sCategoryIDList){

		CategoryHelper oCategoryHelper = new CategoryHelper();

		String sDataURL = "";
		if(nEnvironment == 0)
			sDataURL = "http://dev1." + sServiceURL + "/LoadDealerCategories";
		else if(nEnvironment == 1)
			sDataURL = "http://stg1." + sServiceURL + "/LoadDealerCategories";
		else if(nEnvironment == 2)
			sDataURL = "http://www." + sServiceURL + "/LoadDealerCategories";

		// nLanguageID is always sent as 2 here and in getCategories; the three string arguments
		// are URL-encoded, so a list such as "1,2" travels as 1%2C2.
		String sQuery = sDataURL + "?sIndustry=" + encode(sIndustry) + "&sCRMID=" + encode(sCRMID) + "&sCategoryIDList=" + encode(sCategoryIDList)  + "&nLanguageID=" +  2;

		try
		{
			String sReturn = makeGetRequest(sQuery);
			// The reply must be a JSON array; a JSON object, or the text "Error" from a failed
			// decrypt, makes this constructor throw and the call reports "Error building category
			// list.".
			JSONArray jsonReturn = new JSONArray(sReturn);

			List<Category> lCategories = new ArrayList<Category>();
			// Each category object must carry nCategoryID, sCategoryName, bHasChildren and
			// sIndustryName; a missing key or wrong type throws JSONException and abandons the
			// entire list.
			for(int i=0; i<jsonReturn.length(); i++)
			{
				JSONObject row = jsonReturn.getJSONObject(i);
				Category oCategory = new Category();

				oCategory.CategoryID = row.getInt("nCategoryID");
				oCategory.CategoryName = row.getString("sCategoryName");
				oCategory.HasChildren = row.getBoolean("bHasChildren");
				oCategory.IndustryName = row.getString("sIndustryName");

				// SubCategories is read only when bHasChildren is true, so leaf entries may omit
				// the key; when the flag is true but the array is missing, the whole call fails.
				if(oCategory.HasChildren){
					// we had children, create sub-category list and add it.
					List<Category> lSubCategories = new ArrayList<Category>();

					JSONArray jsonSubCats = row.getJSONArray("SubCategories");

					for(int j=0; j<jsonSubCats.length(); j++)
					{
						// row is reused for child objects; this is harmless because every field of
						// the parent row has already been read, and the outer loop fetches a fresh
						// row on its next pass.
						row = jsonSubCats.getJSONObject(j);
						Category oSubCategory = new Category();
						oSubCategory.CategoryID = row.getInt("nCategoryID");
						oSubCategory.CategoryName = row.getString("sCategoryName");
						oSubCategory.HasChildren = row.getBoolean("bHasChildren");
						oSubCategory.IndustryName = row.getString("sIndustryName");
						if(oSubCategory.HasChildren){
							// we had children, create sub-category list and add it.
							List<Category> lSubSubCategories = new ArrayList<Category>();
							JSONArray jsonSubSubCats = row.getJSONArray("SubCategories");

							// Third-level entries keep their bHasChildren flag but their own
							// SubCategories are not read, so the tree returned is at most three
							// levels deep.
							for(int k=0; k<jsonSubSubCats.length(); k++)
							{
								row = jsonSubSubCats.getJSONObject(k);
								Category oSubSubCategory = new Category();
								oSubSubCategory.CategoryID = row.getInt("nCategoryID");
								oSubSubCategory.CategoryName = row.getString("sCategoryName");
								oSubSubCategory.HasChildren = row.getBoolean("bHasChildren");
								oSubSubCategory.IndustryName = row.getString("sIndustryName");
								lSubSubCategories.add(oSubSubCategory);
							}
							oSubCategory.SubCategories = lSubSubCategories;
						}
						lSubCategories.add(oSubCategory);
					}

					oCategory.SubCategories = lSubCategories;
				}

				lCategories.add(oCategory);
			}

			// Assigned only after every level parsed, so a JSONException partway through leaves
			// lCategories as the helper was constructed rather than holding a partial list.
			oCategoryHelper.lCategories = lCategories;
		} catch (IOException e) {
			oCategoryHelper.bSuccess = false;
			oCategoryHelper.sMessage = "Network Error";
		} catch (JSONException e) {
			oCategoryHelper.bSuccess = false;
			oCategoryHelper.sMessage = "Error building category list.";
		}

		return oCategoryHelper;

	}

	/**
	 * Fetches manufacturer names with their listing counts for an industry, event type and
	 * category. The reply must be a JSON array of objects holding sManufacturerName and nCount; an
	 * empty array yields an empty list with no failure set.
	 */
	public ManufacturerHelper getDealerManufacturers(String sIndustry, String sEventType, String sCategoryID, String sCRMID){

		ManufacturerHelper oManufacturerHelper = new ManufacturerHelper();

		String sDataURL = "";
		if(nEnvironment == 0)
			sDataURL = "http://dev1." + sServiceURL + "/LoadDealerManufacturers";
		else if(nEnvironment == 1)
			sDataURL = "http://stg1." + sServiceURL + "/LoadDealerManufacturers";
		else if(nEnvironment == 2)
			sDataURL = "http://www." + sServiceURL + "/LoadDealerManufacturers";


		// All four values are URL-encoded; an empty string goes out as an empty parameter, so
		// sCategoryID "" gives &sCategoryID=.
		String sQuery = sDataURL + "?sIndustry=" + encode(sIndustry) +
				"&sEventType=" + encode(sEventType) +
				"&sCategoryID=" + encode(sCategoryID) +
				"&sCRMID=" + encode(sCRMID);

		try
		{
			String sReturn = makeGetRequest(sQuery);
			JSONArray jsonReturn = new JSONArray(sReturn);
			ArrayList<Manufacturer> lManufacturers = new ArrayList<Manufacturer>();

			for(int i=0; i<jsonReturn.length(); i++)
			{
				Manufacturer oManufacturer = new Manufacturer();
				JSONObject row = jsonReturn.getJSONObject(i);
				oManufacturer.ManufacturerName = row.getString("sManufacturerName");
				oManufacturer.Count = row.getInt("nCount");
				lManufacturers.add(oManufacturer);
			}

			// As with categories, the list is published only when every row parsed, and bSuccess
			// is left untouched on success.
			oManufacturerHelper.lManufacturers = lManufacturers;

		} catch (IOException e) {
			oManufacturerHelper.bSuccess = false;
			oManufacturerHelper.sMessage = "Network Error";
		} catch (JSONException e) {
			oManufacturerHelper.bSuccess = false;
			oManufacturerHelper.sMessage = "Error building manufacturer list.";
		}

		return oManufacturerHelper;

	}


	/**
	 * Fetches the models for a manufacturer within the given industry, event type and category,
	 * parsing a JSON array of sModel, bIsModelGroup and nCount objects into a ModelHelper.
	 */
	public ModelHelper getDealerModels(String sIndustry, String sEventType, String sCategoryID, String sManufacturer, String sCRMID){

		ModelHelper oModelHelper = new ModelHelper();

		String sDataURL = "";
		if(nEnvironment == 0)
			sDataURL = "http://dev1." + sServiceURL + "/LoadDealerModels";
		else if(nEnvironment == 1)
			sDataURL = "http://stg1." + sServiceURL + "/LoadDealerModels";
		else if(nEnvironment == 2)
			sDataURL = "http://www." + sServiceURL + "/LoadDealerModels";

		String sQuery = sDataURL + "?sIndustry=" + encode(sIndustry) +
				"&sEventType=" + encode(sEventType) +
				"&sCategoryID=" + encode(sCategoryID) +
				"&sManufacturer=" + encode(sManufacturer) +
				"&sCRMID=" + encode(sCRMID);

		try
		{
			String sReturn = makeGetRequest(sQuery);
			JSONArray jsonReturn = new JSONArray(sReturn);

			List<Model> lModels = new ArrayList<Model>();
			for(int i=0; i<jsonReturn.length(); i++)
			{
				Model oModel = new Model();
				JSONObject row = jsonReturn.getJSONObject(i);
				oModel.ModelName = row.getString("sModel");
				oModel.IsModelGroup = row.getBoolean("bIsModelGroup");

				// Group entries are relabelled for display, so sModel "8R" with bIsModelGroup true
				// becomes ModelName "8R Series"; the unsuffixed text is not stored anywhere else.
				if(oModel.IsModelGroup){
					oModel.ModelName += " Series";
				}

				oModel.Count = row.getInt("nCount");
				lModels.add(oModel);
			}

			oModelHelper.lModels = lModels;

		} catch (JSONException e) {
			oModelHelper.bSuccess = false;
			oModelHelper.sMessage = "Error building model list.";
		} catch (IOException e) {
			oModelHelper.bSuccess = false;
			oModelHelper.sMessage = "Network Error";
		}

		return oModelHelper;

	}

	/**
	 * Fetches one page of dealer listings filtered by the given criteria. Unlike the list calls
	 * above, the reply is a JSON object whose bSuccess flag is checked first. Only when that flag
	 * is true are lstResult and the paging fields read. sButton tells the caller which action to
	 * offer: "OK" for a server-reported or parse failure, "Retry" for a network failure.
	 */
	public ListingsHelper getDealerListings(String sIndustry, String sManufacturer, String sModel,
			String sModelGroup, String sEventType, String sParentCategoryID,
			String sPriceTo, String sPriceFrom, String sYearFrom,
			String sYearTo, String sLatitude, String sLongitude,
			String sPageCount, String sPageNumber,
			String sCurrencyCode, String sCRMID){

		ListingsHelper oListingsHelper = new ListingsHelper();

		String sDataURL = "";
		if(nEnvironment == 0)
			sDataURL = "http://dev1." + sServiceURL + "/GetDealerListings";
		else if(nEnvironment == 1)
			sDataURL = "http://stg1." + sServiceURL + "/GetDealerListings";
		else if(nEnvironment == 2)
			sDataURL = "http://www." + sServiceURL + "/GetDealerListings";


		// A parent category of "0" is sent as an empty value, so "0" produces &sParentCategoryID=
		// while "14" produces &sParentCategoryID=14; the argument must not be null, because equals
		// is called on it.
		sParentCategoryID = sParentCategoryID.equals("0") ? "" : sParentCategoryID;

		// sCurrencyCode goes out under the name sCurrencyType. The company, date, keyword and sort
		// parameters are always sent empty, and picture bounds are fixed at 120 wide by 200 high.
		String sQuery = sDataURL + "?sIndustry=" + encode(sIndustry) +
				"&sManufacturer=" + encode(sManufacturer) +
				"&sModel=" + encode(sModel) +
				"&sModelGroup=" + encode(sModelGroup) +
				"&sEventType=" + encode(sEventType) +
				"&sParentCategoryID=" + encode(sParentCategoryID) +
				"&sPriceFrom=" + encode(sPriceFrom) +
				"&sPriceTo=" + encode(sPriceTo) +
				"&sYearFrom=" + encode(sYearFrom) +
				"&sYearTo=" + encode(sYearTo) +
				"&sLatitude=" + encode(sLatitude) +
				"&sLongitude=" + encode(sLongitude) +
				"&sPageCount=" + encode(sPageCount) +
				"&sPageNumber=" + encode(sPageNumber) +
				"&sCurrencyType=" + encode(sCurrencyCode) +
				"&sCompanyName=" +
				"&sEventStartDate=" +
				"&sEventEndDate=" +
				"&sKeyWordText=" +
				"&sBeginDate=" +
				"&sSortOrder=" +
				"&sMaxPictureW=120&sMaxPictureH=200" +
				"&sCRMID=" + encode(sCRMID);

		try
		{
			String sReturn = makeGetRequest(sQuery);
			JSONObject jsonReturn = new JSONObject(sReturn);

			// A false bSuccess takes the server's sMessage as the user-facing text. sMessage must
			// then be present, or the JSONException branch replaces it with "Error building
			// listings.".
			if(!jsonReturn.getBoolean("bSuccess")) {
				oListingsHelper.sMessage = jsonReturn.getString("sMessage");
				oListingsHelper.bSuccess = false;
				oListingsHelper.sButton = "OK";
			}
			else {
				ArrayList<Listing> lListings = new ArrayList<Listing>();
				JSONArray jsonArListings = jsonReturn.getJSONArray("lstResult");

				for(int i=0; i<jsonArListings.length(); i++)
				{
					JSONObject row = jsonArListings.getJSONObject(i);
					Listing oListing = new Listing();
					// The category ID arrives under the key sCategoryID but is read with getInt,
					// so it must be a number or a numeric string; anything else fails the whole
					// page.
					oListing.CategoryID = row.getInt("sCategoryID");
					oListing.ListingID = row.getInt("nListingID");
					oListing.Year = row.getInt("nYear");
					oListing.Manufacturer = row.getString("sManufacturer");
					oListing.Model = row.getString("sModel");
					oListing.ModelGroup = row.getString("sModelGroup");
					oListing.MainPhotoURL = row.getString("sMainPhotoURL");
					oListing.Price = row.getString("sPrice");
					oListing.City = row.getString("sCity");
					oListing.State = row.getString("sState");
					oListing.Country = row.getString("sCountry");
					oListing.Longitude = row.getString("sLongitude");
					oListing.Latitude = row.getString("sLatitude");
					// Event type is not part of the reply rows; each listing is stamped with the
					// event type the caller filtered on.
					oListing.EventType = sEventType;
					lListings.add(oListing);
				}

				oListingsHelper.lListings = lListings;
				// The paging fields are read after lListings is assigned, so if one is missing the
				// helper keeps the filled list but is marked failed with "Error building
				// listings.".
				oListingsHelper.bMoreRecords = jsonReturn.getBoolean("bMoreRecords");
				oListingsHelper.nTotalListings = jsonReturn.getInt("nTotalListings");
				oListingsHelper.nTotalPages = jsonReturn.getInt("nTotalPages");
			}
		} catch (JSONException e) {
			oListingsHelper.bSuccess = false;
			oListingsHelper.sMessage = "Error building listings.";
			oListingsHelper.sButton = "OK";
		} catch (IOException e) {
			oListingsHelper.bSuccess = false;
			oListingsHelper.sMessage = "Network Error";
			oListingsHelper.sButton = "Retry";
		}

		return oListingsHelper;

	}

	/**
	 * Fetches the dealer's featured listings. The request has no paging, price or year filters,
	 * bounds pictures at 200 by 200, and sends the parent category as given, even "0". The reply
	 * is parsed exactly like getDealerListings, with the same OK or Retry button choice.
	 */
	public ListingsHelper getDealerFeaturedListings(String sIndustry, String sEventType, String sParentCategoryID, String sCurrencyType, String sCRMID){

		ListingsHelper oListingsHelper = new ListingsHelper();

		String sDataURL = "";
		if(nEnvironment == 0)
			sDataURL = "http://dev1." + sServiceURL + "/GetDealerFeaturedListings";
		else if(nEnvironment == 1)
			sDataURL = "http://stg1." + sServiceURL + "/GetDealerFeaturedListings";
		else if(nEnvironment == 2)
			sDataURL = "http://www." + sServiceURL + "/GetDealerFeaturedListings";

		String sQuery = sDataURL + "?sIndustry=" + encode(sIndustry) +
				"&sEventType=" + encode(sEventType) +
				"&sParentCategoryID=" + encode(sParentCategoryID) +
				"&sCurrencyType=" + encode(sCurrencyType) +
				"&sCRMID=" + encode(sCRMID) +
				"&sMaxPictureW=200" +
				"&sMaxPictureH=200";

		try
		{
			String sReturn = makeGetRequest(sQuery);
			JSONObject jsonReturn = new JSONObject(sReturn);

			if(!jsonReturn.getBoolean("bSuccess")) {
				oListingsHelper.sMessage = jsonReturn.getString("sMessage");
				oListingsHelper.bSuccess = false;
				oListingsHelper.sButton = "OK";
			}
			else {
				ArrayList<Listing> lListings = new ArrayList<Listing>();
				JSONArray jsonArListings = jsonReturn.getJSONArray("lstResult");

				for(int i=0; i<jsonArListings.length(); i++)
				{
					JSONObject row = jsonArListings.getJSONObject(i);
					Listing oListing = new Listing();
					oListing.CategoryID = row.getInt("sCategoryID");
					oListing.ListingID = row.getInt("nListingID");
					oListing.Year = row.getInt("nYear");
					oListing.Manufacturer = row.getString("sManufacturer");
					oListing.Model = row.getString("sModel");
					oListing.ModelGroup = row.getString("sModelGroup");
					oListing.MainPhotoURL = row.getString("sMainPhotoURL");
					oListing.Price = row.getString("sPrice");
					oListing.City = row.getString("sCity");
					oListing.State = row.getString("sState");
					oListing.Country = row.getString("sCountry");
					oListing.Longitude = row.getString("sLongitude");
					oListing.Latitude = row.getString("sLatitude");
					oListing.EventType = sEventType;
					lListings.add(oListing);
				}
				// As in getDealerListings, the list is stored before the paging fields are read,
				// so a missing paging field leaves a filled list on a helper marked failed.
				oListingsHelper.lListings = lListings;
				oListingsHelper.bMoreRecords = jsonReturn.getBoolean("bMoreRecords");
				oListingsHelper.nTotalListings = jsonReturn.getInt("nTotalListings");
				oListingsHelper.nTotalPages = jsonReturn.getInt("nTotalPages");
			}
		} catch (JSONException e) {
			oListingsHelper.bSuccess = false;
			oListingsHelper.sMessage = "Error getting dealer featured listings.";
			oListingsHelper.sButton = "OK";
		} catch (IOException e) {
			oListingsHelper.bSuccess = false;
			oListingsHelper.sMessage = "Network Error";
			oListingsHelper.sButton = "Retry";
		}

		return oListingsHelper;

	}

	/**
	 * Checks a user name and password against the service and returns the server's verdict with
	 * the user's auth ID, its hash and display name. bSuccess and sMessage come straight from the
	 * reply, so a rejected login carries the server's own message.
	 */
	public UserHelper validateUser(String sUserName, String sPassword, String sIndustry){

		UserHelper oUserHelper = new UserHelper();

		String sDataURL = "";
		if(nEnvironment == 0)
			sDataURL = "http://dev1." + sServiceURL + "/ValidateUser";
		else if(nEnvironment == 1)
			sDataURL = "http://stg1." + sServiceURL + "/ValidateUser";
		else if(nEnvironment == 2)
			sDataURL = "http://www." + sServiceURL + "/ValidateUser";

		String sQuery = sDataURL + "?sUserName=" + encode(sUserName) +
				"&sPassword=" + encode(sPassword) +
				"&sIndustry=" + encode(sIndustry);


		try {
			String sResult = makeGetRequest(sQuery);
			JSONObject jsonReturn = new JSONObject(sResult);
			// All five keys are read unconditionally, so the reply must hold nUserAuthID,
			// sUserAuthIDHash and sUserDisplayName even for a failed login. If one is missing, the
			// JSONException branch sets bSuccess false and overwrites the server's message with
			// "Error logging in.".
			oUserHelper.bSuccess = jsonReturn.getBoolean("bSuccess");
			oUserHelper.sMessage = jsonReturn.getString("sMessage");
			// oUser is dereferenced directly, so UserHelper must supply a non-null oUser when
			// constructed; this holds for every method here that fills oUser.
			oUserHelper.oUser.nUserAuthID = jsonReturn.getInt("nUserAuthID");
			oUserHelper.oUser.sUserAuthIDHash = jsonReturn.getString("sUserAuthIDHash");
			oUserHelper.oUser.sUserDisplayName = jsonReturn.getString("sUserDisplayName");

		} catch (JSONException e) {
			oUserHelper.bSuccess = false;
			oUserHelper.sMessage = "Error logging in.";
		} catch (IOException e) {
			oUserHelper.bSuccess = false;
			oUserHelper.sMessage = "Network Error.";
		}

		return oUserHelper;

	}

	/**
	 * Submits a registration form and returns the new user's details in a UserHelper, reading the
	 * same five reply keys as validateUser. The retyped user name and password are forwarded as
	 * given; this method does not compare them with the originals.
	 */
	public UserHelper RegisterForSite(String sFirstName, String sLastName, String sCompanyName, String sPhysicalAddress,
											String sCity, String sCountry, String sStateOrProvince, String sBusinessPostalCode,
											String sListedPhoneNumber, String sAlternatePhone, String sFax, String sEmail, 
											String sUserName, String sRetypeUserName, String sPassword, String sRetypePassword, String sIndustry){

		UserHelper oRegistrationHelper = new UserHelper();

		String sDataURL = "";
		if(nEnvironment == 0)
			sDataURL = "http://dev1." + sServiceURL + "/RegisterForSite";
		else if(nEnvironment == 1)
			sDataURL = "http://stg1." + sServiceURL + "/RegisterForSite";
		else if(nEnvironment == 2)
			sDataURL = "http://www." + sServiceURL + "/RegisterForSite";

		// Each of the seventeen fields is URL-encoded separately, so none may be null; an empty
		// optional field such as sFax goes out as &sFax=.
		String sQuery = sDataURL + "?sFirstName=" + encode(sFirstName) +
									"&sLastName=" + encode(sLastName) +
									"&sCompanyName=" + encode(sCompanyName) +
									"&sPhysicalAddress=" + encode(sPhysicalAddress) +
									"&sCity=" + encode(sCity) +
									"&sCountry=" + encode(sCountry) +
									"&sStateOrProvince=" + encode(sStateOrProvince) +
									"&sBusinessPostalCode=" + encode(sBusinessPostalCode) +
									"&sListedPhoneNumber=" + encode(sListedPhoneNumber) +
									"&sAlternatePhone=" + encode(sAlternatePhone) +
									"&sFax=" + encode(sFax) +
									"&sEmail=" + encode(sEmail) +
									"&sUserName=" + encode(sUserName) +
									"&sRetypeUserName=" + encode(sRetypeUserName) +
					 		  	    "&sPassword=" + encode(sPassword) +
					 		  	    "&sRetypePassword=" + encode(sRetypePassword) +
					 		  	    "&sIndustry=" + encode(sIndustry);

		try {
			String sReturn = makeGetRequest(sQuery);
			JSONObject jsonReturn = new JSONObject(sReturn);
			oRegistrationHelper.bSuccess = jsonReturn.getBoolean("bSuccess");
			oRegistrationHelper.sMessage = jsonReturn.getString("sMessage");
			oRegistrationHelper.oUser.nUserAuthID = jsonReturn.getInt("nUserAuthID");
			oRegistrationHelper.oUser.sUserAuthIDHash = jsonReturn.getString("sUserAuthIDHash");
			oRegistrationHelper.oUser.sUserDisplayName = jsonReturn.getString("sUserDisplayName");

		} catch (JSONException e) {
			oRegistrationHelper.bSuccess = false;
			oRegistrationHelper.sMessage = "Error Registering.";
		} catch (IOException e) {
			oRegistrationHelper.bSuccess = false;
			oRegistrationHelper.sMessage = "Network Error.";
		}

		return oRegistrationHelper;

	}

	/**
	 * Adds one listing to the signed-in user's watch list, identifying the user by the auth ID and
	 * hash obtained at login. The reply is parsed with the same five keys as validateUser, so the
	 * user fields must be present in this reply too.
	 */
	public UserHelper addToWatchList(String sIndustry, int nListingID, String sUserAuthID, String sUserAuthIDHash){

		UserHelper oReturnMessage = new UserHelper();

		String sDataURL = "";
		if(nEnvironment == 0)
			sDataURL = "http://dev1." + sServiceURL + "/AddToWatchList";
		else if(nEnvironment == 1)
			sDataURL = "http://stg1." + sServiceURL + "/AddToWatchList";
		else if(nEnvironment == 2)
			sDataURL = "http://www." + sServiceURL + "/AddToWatchList";

		// nListingID is an int and is appended without encoding; only the string values go through
		// encode.
		String sQuery = sDataURL + "?nListingID=" + nListingID +
				"&sUserAuthID=" + encode(sUserAuthID) +
				"&sUserAuthIDHash=" + encode(sUserAuthIDHash) +
				"&sIndustry=" + encode(sIndustry);

		try	{
			String sReturn = makeGetRequest(sQuery);
			JSONObject jsonReturn = new JSONObject(sReturn);
			oReturnMessage.bSuccess = jsonReturn.getBoolean("bSuccess");
			oReturnMessage.sMessage = jsonReturn.getString("sMessage");
			oReturnMessage.oUser.nUserAuthID = jsonReturn.getInt("nUserAuthID");
			oReturnMessage.oUser.sUserAuthIDHash = jsonReturn.getString("sUserAuthIDHash");
			oReturnMessage.oUser.sUserDisplayName = jsonReturn.getString("sUserDisplayName");
		} catch (JSONException e) {
			oReturnMessage.bSuccess = false;
			oReturnMessage.sMessage = "Error Adding.";
		} catch (IOException e) {
			oReturnMessage.bSuccess = false;
			oReturnMessage.sMessage = "Network Error";
		}

		return oReturnMessage;
	}

	/**
	 * Counterpart of addToWatchList for the RemoveFromWatchList endpoint: same parameters and
	 * reply keys, differing only in the endpoint and the failure text.
	 */
	public UserHelper removeFromWatchList(String sIndustry, int nListingID, String sUserAuthID, String sUserAuthIDHash){

		UserHelper oReturnMessage = new UserHelper();

		String sDataURL = "";
		if(nEnvironment == 0)
			sDataURL = "http://dev1." + sServiceURL + "/RemoveFromWatchList";
		else if(nEnvironment == 1)
			sDataURL = "http://stg1." + sServiceURL + "/RemoveFromWatchList";
		else if(nEnvironment == 2)
			sDataURL = "http://www." + sServiceURL + "/RemoveFromWatchList";

		String sQuery = sDataURL + "?nListingID=" + nListingID +
				"&sUserAuthID=" + encode(sUserAuthID) +
				"&sUserAuthIDHash=" + encode(sUserAuthIDHash) +
				"&sIndustry=" + encode(sIndustry);

		try	{
			String sReturn = makeGetRequest(sQuery);
			JSONObject jsonReturn = new JSONObject(sReturn);
			oReturnMessage.bSuccess = jsonReturn.getBoolean("bSuccess");
			oReturnMessage.sMessage = jsonReturn.getString("sMessage");
			oReturnMessage.oUser.nUserAuthID = jsonReturn.getInt("nUserAuthID");
			oReturnMessage.oUser.sUserAuthIDHash = jsonReturn.getString("sUserAuthIDHash");
			oReturnMessage.oUser.sUserDisplayName = jsonReturn.getString("sUserDisplayName");
		} catch (JSONException e) {
			oReturnMessage.bSuccess = false;
			oReturnMessage.sMessage = "Error Removing.";
		} catch (IOException e) {
			oReturnMessage.bSuccess = false;
			oReturnMessage.sMessage = "Network Error.";
		}

		return oReturnMessage;
	}

	/**
	 * Fetches one page of the user's watch list through makeGetRequestSkipCache, because the same
	 * URL can return a different list after addToWatchList or removeFromWatchList has run.
	 */
	public ListingsHelper getWatchList(String sIndustry, String sUserAuthID, String sUserAuthIDHash, String sNumPerPage, String sPageNumber, String sCurrencyType) {

		ListingsHelper oListingsHelper = new ListingsHelper();

		String sDataURL = "";
		if(nEnvironment == 0)
			sDataURL = "http://dev1." + sServiceURL + "/GetWatchList";
		else if(nEnvironment == 1)
			sDataURL = "http://stg1." + sServiceURL + "/GetWatchList";
		else if(nEnvironment == 2)
			sDataURL = "http://www." + sServiceURL + "/GetWatchList";

		// Page size and page number are passed in as strings but sent under the names nNumPerPage
		// and nPageNumber.
		String sQuery = sDataURL + "?sUserAuthID=" + encode(sUserAuthID) +
				"&sUserAuthIDHash=" + encode(sUserAuthIDHash) +
				"&sIndustry=" + encode(sIndustry) +
				"&nNumPerPage=" + encode(sNumPerPage) +
				"&nPageNumber=" + encode(sPageNumber) +
				"&sCurrencyType=" + encode(sCurrencyType);

        try {

			String sReturn = makeGetRequestSkipCache(sQuery);
            JSONObject jsonReturn = new JSONObject(sReturn);
			// Unlike getDealerListings, bSuccess and sMessage are copied from the reply before
			// anything else, so a server-side refusal returns its message with no list. Both keys
			// must exist even on success.
			oListingsHelper.bSuccess = jsonReturn.getBoolean("bSuccess");
			oListingsHelper.sMessage = jsonReturn.getString("sMessage");

			if(oListingsHelper.bSuccess) {
				oListingsHelper.nTotalListings = jsonReturn.getInt("nTotalListings");
				oListingsHelper.nTotalPages = jsonReturn.getInt("nTotalPages");
				oListingsHelper.bMoreRecords = jsonReturn.getBoolean("bMoreRecords");

				ArrayList<Listing> lListings = new ArrayList<Listing>();
				JSONArray jsonArListings = jsonReturn.getJSONArray("lstResult");

				for(int i=0; i<jsonArListings.length(); i++)
				{
					JSONObject row = jsonArListings.getJSONObject(i);
					Listing oListing = new Listing();
					// Rows are mapped as in getDealerListings, except that EventType is not set,
					// since this request carries no event-type filter.
					oListing.CategoryID = row.getInt("sCategoryID");
					oListing.ListingID = row.getInt("nListingID");
					oListing.Year = row.getInt("nYear");
					oListing.Manufacturer = row.getString("sManufacturer");
					oListing.Model = row.getString("sModel");
					oListing.ModelGroup = row.getString("sModelGroup");
					oListing.MainPhotoURL = row.getString("sMainPhotoURL");
					oListing.Price = row.getString("sPrice");
					oListing.City = row.getString("sCity");
					oListing.State = row.getString("sState");
					oListing.Country = row.getString("sCountry");
					oListing.Longitude = row.getString("sLongitude");
					oListing.Latitude = row.getString("sLatitude");
					lListings.add(oListing);
				}

				oListingsHelper.lListings = lListings;


			}
		} catch (JSONException e) {
			oListingsHelper.bSuccess = false;
			oListingsHelper.sMessage = "Error retrieving watch list.";
		} catch (IOException e) {
			oListingsHelper.bSuccess = false;
			oListingsHelper.sMessage = "Network Error.";
		}

		return oListingsHelper;

	}

	/**
	 * Fetches the whole category tree for an industry, without the CRM ID and category list that
	 * getDealerCategories sends. Reply shape, three-level parsing and failure handling are
	 * identical to that method.
	 */
	public CategoryHelper getCategories(String sIndustry){

		CategoryHelper oCategoryHelper = new CategoryHelper();

		String sDataURL = "";
		if(nEnvironment == 0)
			sDataURL = "http://dev1." + sServiceURL + "/LoadCategories";
		else if(nEnvironment == 1)
			sDataURL = "http://stg1." + sServiceURL + "/LoadCategories";
		else if(nEnvironment == 2)
			sDataURL = "http://www." + sServiceURL + "/LoadCategories";

		String sQuery = sDataURL + "?sIndustry=" + encode(sIndustry)  + "&nLanguageID=" +  2;

		try
		{
			String sReturn = makeGetRequest(sQuery);
			JSONArray jsonReturn = new JSONArray(sReturn);

			List<Category> lCategories = new ArrayList<Category>();
			for(int i=0; i<jsonReturn.length(); i++)
			{
				JSONObject row = jsonReturn.getJSONObject(i);
				Category oCategory = new Category();

				oCategory.CategoryID = row.getInt("nCategoryID");
				oCategory.CategoryName = row.getString("sCategoryName");
				oCategory.HasChildren = row.getBoolean("bHasChildren");
				oCategory.IndustryName = row.getString("sIndustryName");

				// The depth limit matches getDealerCategories: a third level is read, but not its
				// children.
				if(oCategory.HasChildren){
					// we had children, create sub-category list and add it.
					List<Category> lSubCategories = new ArrayList<Category>();

					JSONArray jsonSubCats = row.getJSONArray("SubCategories");

					for(int j=0; j<jsonSubCats.length(); j++)
					{
						row = jsonSubCats.getJSONObject(j);
						Category oSubCategory = new Category();
						oSubCategory.CategoryID = row.getInt("nCategoryID");
						oSubCategory.CategoryName = row.getString("sCategoryName");
						oSubCategory.HasChildren = row.getBoolean("bHasChildren");
						oSubCategory.IndustryName = row.getString("sIndustryName");
						if(oSubCategory.HasChildren){
							// we had children, create sub-category list and add it.
							List<Category> lSubSubCategories = new ArrayList<Category>();
							JSONArray jsonSubSubCats = row.getJSONArray("SubCategories");

							for(int k=0; k<jsonSubSubCats.length(); k++)
							{
								row = jsonSubSubCats.getJSONObject(k);
								Category oSubSubCategory = new Category();
								oSubSubCategory.CategoryID = row.getInt("nCategoryID");
								oSubSubCategory.CategoryName = row.getString("sCategoryName");
								oSubSubCategory.HasChildren = row.getBoolean("bHasChildren");
								oSubSubCategory.IndustryName = row.getString("sIndustryName");
								lSubSubCategories.add(oSubSubCategory);
							}
							oSubCategory.SubCategories = lSubSubCategories;
						}
						lSubCategories.add(oSubCategory);
					}

					oCategory.SubCategories = lSubCategories;
				}

				lCategories.add(oCategory);
			}

			oCategoryHelper.lCategories = lCategories;
		} catch (IOException e) {
			oCategoryHelper.bSuccess = false;
			oCategoryHelper.sMessage = "Network Error";
		} catch (JSONException e) {
			oCategoryHelper.bSuccess = false;
			oCategoryHelper.sMessage = "Error building category list.";
		}

		return oCategoryHelper;

	}

	/**
	 * Fetches the full detail of one listing into a DetailHelper, sending the user's auth ID and
	 * hash, and always bypassing the cache. The reply is a JSON array whose first element holds
	 * the listing. An empty array makes getJSONObject(0) throw, and the call reports "Error
	 * building details.".
	 */
	public DetailHelper getListing(String sIndustry, int nListingID, String sObjectCategoryID,
			String sCurrencyType, String sUserAuthID, String sUserAuthIDHash, String sPhotoWidth, String sPhotoHeight) {

		DetailHelper oDetailHelper = new DetailHelper();

		String sDataURL = "";
		if(nEnvironment == 0)
			sDataURL = "http://dev1." + sServiceURL + "/GetListing";
		else if(nEnvironment == 1)
			sDataURL = "http://stg1." + sServiceURL + "/GetListing";
		else if(nEnvironment == 2)
			sDataURL = "http://www." + sServiceURL + "/GetListing";

		JSONObject jsonReturn;
		Detail oDetail = new Detail();

		// Here the query is built apart from the base URL and joined at the call; nListingID is
		// turned into text and encoded, which leaves a value such as 12345 unchanged.
		String sQuery = "?sIndustry=" + encode(sIndustry) +
				"&nListingID=" + encode(String.valueOf(nListingID)) +
				"&sObjectCategoryID=" + encode(sObjectCategoryID) +
				"&sCurrencyType=" + encode(sCurrencyType) +
				"&sUserAuthID=" + encode(sUserAuthID) +
				"&sUserAuthIDHash=" + encode(sUserAuthIDHash) +
				"&sPhotoWidth=" + encode(sPhotoWidth) +
				"&sPhotoHeight=" + encode(sPhotoHeight);

		try	{
			String sReturn = makeGetRequestSkipCache(sDataURL + sQuery);
			jsonReturn = new JSONArray(sReturn).getJSONObject(0);

			oDetail.ListingID = jsonReturn.getInt("nListingID");
			oDetail.Year = jsonReturn.getInt("nYear");
			oDetail.Manufacturer = jsonReturn.getString("sManufacturer");
			oDetail.Model = jsonReturn.getString("sModel");
			oDetail.DealerName = jsonReturn.getString("sDealerName");
			oDetail.City = jsonReturn.getString("sCity");
			oDetail.StateProvince = jsonReturn.getString("sStateProvince");
			oDetail.Zip = jsonReturn.getString("nZip");
			oDetail.Country = jsonReturn.getString("sCountry");
			oDetail.Longitude = jsonReturn.getString("sLongitude");
			oDetail.Latitude = jsonReturn.getString("sLatitude");
			oDetail.Price = jsonReturn.getString("sPrice");
			oDetail.PriceType = jsonReturn.getString("sPriceType");
			oDetail.bOfInterest = jsonReturn.getBoolean("bOfInterest");

			ArrayList<String> lPictures = new ArrayList<String>();
			// arPictures must be present. When it reads back as the text null, in any letter case,
			// the loop is skipped and Pictures is an empty list. Otherwise it must be an array of
			// objects, each carrying sPicture.
			if(jsonReturn.getString("arPictures") != null && !jsonReturn.getString("arPictures").equalsIgnoreCase("null")) {
				JSONArray jsonArPictures = jsonReturn.getJSONArray("arPictures");
				for(int i=0; i<jsonArPictures.length(); i++)
				{
					JSONObject row = jsonArPictures.getJSONObject(i);
					lPictures.add(row.getString("sPicture"));
				}
			}
			oDetail.Pictures = lPictures;

			// Thumbnails follow the same rule as full pictures; the two lists are filled
			// independently, so their lengths need not match.
			ArrayList<String> lPicturesThumb = new ArrayList<String>();
			if(jsonReturn.getString("arPicturesThumb") != null && !jsonReturn.getString("arPicturesThumb").equalsIgnoreCase("null")) {
				JSONArray jsonArPictures = jsonReturn.getJSONArray("arPicturesThumb");
				for(int i=0; i<jsonArPictures.length(); i++)
				{
					JSONObject row = jsonArPictures.getJSONObject(i);
					lPicturesThumb.add(row.getString("sPicture"));
				}
			}
			oDetail.PicturesThumb = lPicturesThumb;

			oDetail.Phone = jsonReturn.getString("sPhone");
			oDetail.Email = jsonReturn.getString("sEmail");
			oDetail.Website = jsonReturn.getString("sWebsite");

			ArrayList<Details> lDetails = new ArrayList<Details>();
			// arMoreDetails has no null guard, so it must always be an array, and each entry needs
			// sDetailName and sDetailValue.
			JSONArray jsonArDetails = jsonReturn.getJSONArray("arMoreDetails");
			for(int i=0; i<jsonArDetails.length(); i++)
			{
				JSONObject row = jsonArDetails.getJSONObject(i);
				Details oDetails = new Details();
				oDetails.DetailName = row.getString("sDetailName");
				oDetails.DetailValue = row.getString("sDetailValue");
				lDetails.add(oDetails);
			}
			oDetail.MoreDetails = lDetails;

			oDetail.BeginDate = jsonReturn.getString("sEventBeginDate");
			oDetail.EndDate = jsonReturn.getString("sEventEndDate");
			oDetail.bAuctionTime = jsonReturn.getBoolean("bAuctionTime");
			oDetail.bBidCaller = jsonReturn.getBoolean("bBidCaller");

			// oDetail is attached only once every field has parsed, so on failure the helper holds
			// no partially filled detail from this call.
			oDetailHelper.oDetail = oDetail;

		} catch (JSONException e) {
			oDetailHelper.bSuccess = false;
			oDetailHelper.sMessage = "Error building details.";
		} catch (IOException e) {
			oDetailHelper.bSuccess = false;
			oDetailHelper.sMessage = "Network Error";
		}

		return oDetailHelper;
	}

	/**
	 * Performs a GET on the full URL and returns the decrypted body text, used by the category,
	 * manufacturer, model, listing, user and watch-list-change calls. An unreachable host or a
	 * timeout raises IOException, and so does an HTTP error status, from getInputStream. Callers
	 * report all of these as a network error.
	 */
	private String makeGetRequest(String sDataURL) throws IOException, JSONException {

		//Setup connection
		URL url = new URL(sDataURL);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();

		// Make sure we enable compression
		connection.setRequestMethod("GET");
		// Because gzip is requested explicitly, the body is decompressed by hand below whenever
		// the server labels the reply gzip.
		connection.setRequestProperty("Accept-Encoding", "gzip");
		connection.setRequestProperty("User-Agent", "dalvik");
		// Lets the platform's response cache, if one is installed, answer repeated identical URLs.
		// The connect timeout is 5 seconds and the read timeout 15 seconds.
		connection.setUseCaches(true);
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(15000);

		InputStream is = null;
		try {
			is = connection.getInputStream();

			// The match is exact and case-sensitive: only a Content-Encoding of exactly gzip adds
			// the wrapper, and any other value is read as plain text.
			if ("gzip".equals(connection.getContentEncoding())) {
				is = new GZIPInputStream(is);
			}
			String resultString = convertStreamToString(is);
			// The whole body is decrypted as one string, including the newline
			// convertStreamToString appends after each line.
			return decrypt(resultString);
		} finally {
			// convertStreamToString already closes the stream after reading. This close also
			// covers a failure in the gzip wrapper or the read before that point, and disconnect
			// releases the connection on every path.
			if (is != null) {
				is.close();
			}
			connection.disconnect();
		}

	}

	/**
	 * Same request as makeGetRequest plus a Cache-Control: no-cache header, which under HTTP rules
	 * makes any cache revalidate with the server; getWatchList and getListing use it.
	 */
	private String makeGetRequestSkipCache(String sDataURL) throws IOException, JSONException {

		//Setup connection
		URL url = new URL(sDataURL);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();

		// Make sure we enable compression
		connection.setRequestMethod("GET");
		connection.setRequestProperty("Accept-Encoding", "gzip");
		connection.setRequestProperty("User-Agent", "dalvik");
		connection.setRequestProperty("Cache-Control", "no-cache");
		connection.setUseCaches(true);
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(15000);

		InputStream is = null;
		try {
			is = connection.getInputStream();

			if ("gzip".equals(connection.getContentEncoding())) {
				is = new GZIPInputStream(is);
			}
			String resultString = convertStreamToString(is);
			return decrypt(resultString);
		} finally {
			if (is != null) {
				is.close();
			}
			connection.disconnect();
		}

	}

	/**
	 * Reads the stream line by line into a String, ending every line with "\n": a body of
	 * "abc\r\ndef" becomes "abc\ndef\n", and an empty body gives "". Bytes are decoded with the
	 * platform default charset, since no charset is given to InputStreamReader.
	 */
	private static String convertStreamToString(InputStream is) throws IOException {

		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} finally {
			// The stream is always closed here, even when reading throws; a failure to close is
			// printed, not rethrown, so it cannot replace the read result or the original
			// exception.
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Decrypts the reply text with a fresh AESEncryption on every call. Any exception is
	 * swallowed, and the literal "Error" is returned instead. That text is not valid JSON, so the
	 * caller's JSONArray or JSONObject constructor throws, and the caller shows its parse-failure
	 * message, never "Network Error".
	 */
	private String decrypt(String sEncrypted) {
		AESEncryption oAesEncryption = new AESEncryption();
		String sDecrypted = "Error";
		try {
			sDecrypted = oAesEncryption.decrypt(sEncrypted);
		} catch (Exception e) {
		}
		return sDecrypted;
	}

	/**
	 * URL-encodes one query value as UTF-8 in form style: spaces become + and reserved characters
	 * become percent escapes, so "A & B" becomes A+%26+B. If the charset were rejected, the result
	 * would be an empty string.
	 */
	private String encode(String sValue) {
		String sEncoded = "";
		try {
			sEncoded = URLEncoder.encode(sValue, CHARSET);
		} catch (UnsupportedEncodingException oEx) {
			oEx.printStackTrace();
		}
		return sEncoded;
	}

}
