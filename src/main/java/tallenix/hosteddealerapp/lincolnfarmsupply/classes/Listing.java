/*
 * Serializable summary of one listing in a results list: strings for make, model, price, photo
 * URL, location and event type, plus year and ids, read through getters.
 */
package tallenix.hosteddealerapp.lincolnfarmsupply.classes;

import java.io.Serializable;

public class Listing implements Serializable{
	//fields
	public String Manufacturer, Model, ModelGroup, Price, MainPhotoURL, City, State, Country, EventType,Latitude, Longitude;
	public int Year, ListingID, CategoryID;
	
	//Constructors
	public Listing() {
		// The photo URL starts as an empty string, while every other string field starts null.
		this.MainPhotoURL = "";
	}
	
	// Get Methods
	public String getModel(){
		return Model;
	}
	
	public String getManufacturer(){
		return Manufacturer;
	}
	
	public String getMainPhotoURL(){
		return MainPhotoURL;
	}
	
	public String getPrice(){
		return Price;
	}
		
	public String getCity(){
		return City;
	}
		
	public String getState(){
		return State;
	}
	
	public String getCountry(){
		return Country;
	}
	
	public int getYear(){
		return Year;
	}
	
	public int getId(){
		return ListingID;
	}
}
