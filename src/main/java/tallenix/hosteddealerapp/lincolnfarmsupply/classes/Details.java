/*
 * Serializable name/value pair for a listing's extra detail rows, read through its two getters.
 */
package tallenix.hosteddealerapp.lincolnfarmsupply.classes;

import java.io.Serializable;

public class Details  implements Serializable{
	public String DetailName;
	public String DetailValue;	

	public String getDetailName(){
		return DetailName;
	}

	public String getDetailValue(){
		return DetailValue;
	}
}
