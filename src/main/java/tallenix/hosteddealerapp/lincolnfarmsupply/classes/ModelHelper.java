/*
 * Result wrapper for a model fetch: a success flag that starts true, a message and the models.
 */
package tallenix.hosteddealerapp.lincolnfarmsupply.classes;

import java.util.List;

public class ModelHelper {
	
	public boolean bSuccess;
	public String sMessage;
	public List<Model> lModels;
	
	public ModelHelper(){
    	this.bSuccess = true;
	}
}
