/*
 * Wraps a raw JSON object with a success flag that starts true and a message.
 */
package tallenix.hosteddealerapp.lincolnfarmsupply.classes;

import org.json.JSONObject;

public class JSONObjectHelper {
	
	public boolean bSuccess;
	public String sMessage;
	public JSONObject jsonObj;

    public JSONObjectHelper(){
    	this.bSuccess = true;
	}
}
