/*
 * Decrypts Base64 text with AES in CBC mode, using the key from passKey and a fixed 16-byte IV. It
 * then rewrites the start of the plaintext as an XML declaration. Failures come back as short
 * message strings rather than exceptions, so a caller receives either plaintext or one of those
 * messages.
 */
package tallenix.hosteddealerapp.lincolnfarmsupply.security;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESEncryption {
    /**
     * The UTF-8 bytes of this string form the AES key, so they must number 16, 24 or 32; otherwise
     * init fails and decrypt returns "Invalid key."
     */
    public String passKey = "AES_KEY_16_CHARS";

    public String decrypt(String toDecrypt) throws NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException, IOException {
        // The BadPaddingException handler leaves this initial value untouched, so a padding
        // failure returns it.
        String decryptedString = "Bad padding.";
        try {
            byte[] keyB = passKey.getBytes("UTF-8");
            final SecretKeySpec key = new SecretKeySpec(keyB, "AES");
            byte[] ivKey = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            IvParameterSpec iv = new IvParameterSpec(ivKey);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, iv);

            // After decoding, the length must be a multiple of 16, or doFinal fails and "Illegal
            // block size." is returned.
            byte[] encryptedBytes = Base64.decode(toDecrypt);
            byte[] decrypted = cipher.doFinal(encryptedBytes);
            decryptedString = new String(decrypted, "UTF-8");

            // Replace whatever precedes "encoding" with a clean XML declaration start
            int findPos = decryptedString.indexOf("encoding");
            // Example: for "<?xml version='1.0' encoding='UTF-8'?>", everything before "encoding"
            // becomes <?xml version="1.0" . Text without "encoding", or starting with it, stays
            // unchanged.
            if (findPos > 0) {
                decryptedString = "<?xml version=\"1.0\" " + decryptedString.substring(findPos);
            }
        } catch (BadPaddingException e) {
        } catch (InvalidKeyException e) {
            decryptedString = "Invalid key.";
        } catch (NoSuchAlgorithmException e) {
            decryptedString = "No such algorithm.";
        } catch (NoSuchPaddingException e) {
            decryptedString = "No such padding.";
        } catch (IllegalBlockSizeException e) {
            decryptedString = "Illegal block size.";
        } catch (InvalidAlgorithmParameterException e) {
            decryptedString = "Invalid algorithm parameters.";
        } catch (IOException e) {
            decryptedString = "Input or Output error.";
        }
        return decryptedString;
    }
}
