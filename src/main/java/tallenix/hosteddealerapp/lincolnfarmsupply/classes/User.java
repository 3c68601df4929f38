/*
 * Holds a signed-in user's auth hash, numeric auth id and display name.
 */
package tallenix.hosteddealerapp.lincolnfarmsupply.classes;

public class User {
public User(){
	
	}
	
	public String sUserAuthIDHash;
	public int nUserAuthID;
	public String sUserDisplayName;
}
