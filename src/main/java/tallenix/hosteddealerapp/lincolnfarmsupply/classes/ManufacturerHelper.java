/*
 * Serializable result wrapper for a manufacturer fetch: success flag, message and the
 * manufacturers.
 */
package tallenix.hosteddealerapp.lincolnfarmsupply.classes;

import java.io.Serializable;
import java.util.ArrayList;

public class ManufacturerHelper  implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public boolean bSuccess;
	public String sMessage;
	public ArrayList<Manufacturer> lManufacturers;

	
	/**
	 * Success starts true, while the list stays null until a caller fills it.
	 */
	public ManufacturerHelper(){
    	this.bSuccess = true;
	}
}
