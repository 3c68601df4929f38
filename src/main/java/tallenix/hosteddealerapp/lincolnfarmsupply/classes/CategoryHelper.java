/*
 * Result wrapper for a category fetch: a success flag that starts true, a message and the
 * categories.
 */
package tallenix.hosteddealerapp.lincolnfarmsupply.classes;

import java.util.List;

public class CategoryHelper {
	public boolean bSuccess;
    public List<Category> lCategories;
    public String sMessage;
    
    public CategoryHelper(){
    	this.bSuccess = true;
	}
}
