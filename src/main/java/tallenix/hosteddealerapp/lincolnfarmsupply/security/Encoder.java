/*
 * Declares operations that write encoded or decoded bytes to a stream and return an int; decode
 * takes either a string or a byte-array slice.
 */
package tallenix.hosteddealerapp.lincolnfarmsupply.security;

import java.io.IOException;
import java.io.OutputStream;

public interface Encoder {
    public int encode(byte[] pArray, int pOff, int pLen, OutputStream pOut) throws IOException;
    public int decode(String pArray, OutputStream pOut) throws IOException;

    public int decode(byte[] pArray, int pOff, int pLen, OutputStream pOut) throws IOException;
}
