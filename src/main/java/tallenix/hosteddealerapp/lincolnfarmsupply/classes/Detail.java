/*
 * Serializable record of one listing's full details: make, model, price, contact, location, dates,
 * dealer, three flags, picture and thumbnail strings, and extra name/value rows.
 */
package tallenix.hosteddealerapp.lincolnfarmsupply.classes;

import java.io.Serializable;
import java.util.ArrayList;

public class Detail implements Serializable{
	/**
	 * A fixed serial version id keeps serialized forms readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = -2641780501697327403L;
	public int ListingID;
	public int Year;
	public String Manufacturer;
	public String Model;
	public String Price;
	public String PriceType;
	public String Phone;
	public String Email;
	public String Website;
	public String City;
	public String StateProvince;
	public String Country;
	public String Zip;
	/**
	 * Coordinates are held as strings, so callers must parse them before placing a point.
	 */
	public String Latitude;
	public String Longitude;
	public String BeginDate;
	public String EndDate;
	
	public String DealerName;
	
	public boolean bOfInterest;
	public boolean bAuctionTime;
	public boolean bBidCaller;
	
	public ArrayList<String> Pictures = new ArrayList<String>();
	
	public ArrayList<String> PicturesThumb = new ArrayList<String>();
	
	public ArrayList<Details> MoreDetails = new ArrayList<Details>();
	
}
