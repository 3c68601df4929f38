/*
 * Serializable manufacturer entry: its name, a count and its category id, held as a string.
 */
package tallenix.hosteddealerapp.lincolnfarmsupply.classes;

import java.io.Serializable;

public class Manufacturer implements Serializable{
	private static final long serialVersionUID = -5141695058491769683L;
	
	public String categoryID;
	public int Count;
	public String ManufacturerName;

}
