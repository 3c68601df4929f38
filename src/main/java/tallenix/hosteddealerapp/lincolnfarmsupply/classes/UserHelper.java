/*
 * Result wrapper for a user fetch; success starts false and the user starts as an empty, non-null
 * object.
 */
package tallenix.hosteddealerapp.lincolnfarmsupply.classes;

public class UserHelper {
	
	public boolean bSuccess;
	public String sMessage;
	public User oUser = new User();
	
	public UserHelper(){
	}
}
