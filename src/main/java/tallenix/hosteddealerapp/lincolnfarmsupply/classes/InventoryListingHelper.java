/*
 * Result wrapper for an inventory fetch: success flag, message, the listings, add and edit rights,
 * a button string and a new-equipment form URL.
 */
package tallenix.hosteddealerapp.lincolnfarmsupply.classes;

import java.util.List;

public class InventoryListingHelper {
    public boolean bSuccess;
    public String sMessage;

    public List<InventoryListing> lInventoryListings;

    public boolean bHasAddRights;
    public boolean bHasEditRights;

    public String sButton;
    public String sNewEquipmentFormURL;

    //Constructors
    public InventoryListingHelper(){
        // Only success starts true; both rights flags start false, so rights are denied until a
        // caller sets them.
        this.bSuccess = true;
    }
}
