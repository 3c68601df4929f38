/*
 * Result wrapper for one detail fetch: a success flag that starts true, a message and the Detail.
 */
package tallenix.hosteddealerapp.lincolnfarmsupply.classes;

public class DetailHelper {
	
	public boolean bSuccess;
	public String sMessage;
	public Detail oDetail;
	
	public DetailHelper(){
    	this.bSuccess = true;
	}
	
}
