/*
 * Holds a Curve25519 private key. The constructor accepts only exactly 32 bytes, then stores the
 * output of Curve25519Math.transform and passes it to Curve25519Math.check.
 */
package unnamed;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public final class Curve25519PrivateKey
implements Primitive {
    public final byte[] keyBytes;

    public Curve25519PrivateKey(byte[] byArray) throws NoSuchAlgorithmException, NoSuchPaddingException {
        // Any other length, including an empty array, fails here before any transform runs.
        if (byArray.length != 32) {
            throw new IllegalArgumentException(String.format("Given private key's length is not %s", 32));
        }
        this.keyBytes = Curve25519Math.transform(byArray);
        Curve25519Math.check(this.keyBytes);
    }
}
