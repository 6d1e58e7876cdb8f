package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Scalars of 32-byte Curve25519 private keys.
 */
public final class Curve25519Math {

    /**
     * The first 32 bytes of the key's SHA-512, clamped (RFC 8032, 5.1.5).
     */
    public static byte[] transform(byte[] privateKey) throws NoSuchAlgorithmException {
        byte[] scalar = Arrays.copyOf(MessageDigest.getInstance("SHA-512").digest(privateKey), 32);
        scalar[0] &= (byte) 248;
        scalar[31] &= 127;
        scalar[31] |= 64;
        return scalar;
    }

    /**
     * Throws IllegalArgumentException unless the scalar is clamped: low three bits clear, bit 255
     * clear, bit 254 set.
     */
    public static void check(byte[] scalar) {
        if ((scalar[0] & 7) != 0 || (scalar[31] & 0xC0) != 0x40) {
            throw new IllegalArgumentException("Given private key is not a clamped scalar");
        }
    }
}
