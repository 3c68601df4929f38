/*
 * Plain holder for one inventory row; every field is a string, even year and price, including
 * edit-form and photo-upload URLs.
 */
package tallenix.hosteddealerapp.lincolnfarmsupply.classes;

    public class InventoryListing {
        public String sStockNumber;
        public String sSerialNumber;
        public String sManufacturer;
        public String sModel;
        public String sPrice;
        public String sYear;
        public String sThumbnail;
        public String sEditFormURL;
        public String sPhotoUploadURL;
        public String sEquipmentGUID;
    }
