package tallenix.hosteddealerapp.lincolnfarmsupply.classes;

import java.io.Serializable;
import java.util.List;

/**
 * Holds lists of Listing objects and a success 
 * indicator that a listings api has been queried. 
 */
public class ListingsHelper implements Serializable {
	/**
	 * Fixed version 1 keeps serialized copies readable across builds while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	//Members

    public boolean bSuccess;
	public boolean bMoreRecords;
    public int nTotalPages;
	public int nTotalListings;
	public String sMessage;
	public String sButton;
	
    public List<Listing> lListings;
	
	//Constructors
	public ListingsHelper(){
		this.bSuccess = true;
	}
	
}
