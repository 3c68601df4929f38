/*
 * Decodes Base64 text to bytes through android.util.Base64 with its DEFAULT flags.
 */
package tallenix.hosteddealerapp.lincolnfarmsupply.security;

/**
 * Decodes the Base64 text of the service's replies. Line breaks and other characters outside the
 * Base64 alphabet, such as the newline that ends every reply, are skipped.
 */
public class Base64 {

	public static byte[] decode(String sData) {
		return android.util.Base64.decode(sData, android.util.Base64.DEFAULT);
	}
}
