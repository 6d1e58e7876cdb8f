/*
 * Computes the 16-byte Poly1305 tag of a message under a 32-byte one-time key. authenticate takes
 * r from the first 16 key bytes and s from the last 16. For each 16-byte block it adds the block
 * to the accumulator h and multiplies by r modulo 2^130−5, keeping five 26-bit limbs in longs.
 * After full reduction it adds s and writes the result little-endian through the two word helpers.
 */
package unnamed;

import java.util.Arrays;

/**
 * Poly1305 message authentication code implementation.
 */
public class Poly1305
{
    /**
     * An empty message skips the loop and yields s itself as the tag.
     */
    public static byte[] authenticate(byte[] key, byte[] message)
    {
        if (key.length != 32)
            throw new IllegalArgumentException("The key length in bytes must be 32.");

        // Reads at byte offsets 0, 3, 6, 9 and 12, shifted by 0, 2, 4, 6 and 8, place limbs at
        // bits 0, 26, 52, 78 and 104; the second mask clamps r.
        long r0 = readLeUnsignedInt(key, 0) >> 0 & 0x3ffffffL & 0x3ffffffL;
        long r1 = readLeUnsignedInt(key, 3) >> 2 & 0x3ffffffL & 0x3ffff03L;
        long r2 = readLeUnsignedInt(key, 6) >> 4 & 0x3ffffffL & 0x3ffc0ffL;
        long r3 = readLeUnsignedInt(key, 9) >> 6 & 0x3ffffffL & 0x3f03fffL;
        long r4 = readLeUnsignedInt(key, 12) >> 8 & 0x3ffffffL & 0x00fffffL;

        // Since 2^130 ≡ 5 mod p, any product reaching limb k+5 folds back into limb k times 5, and
        // these premultiplied values supply that fold.
        long s1 = r1 * 5;
        long s2 = r2 * 5;
        long s3 = r3 * 5;
        long s4 = r4 * 5;

        // A 17th byte lets a full block's padding 1 sit at index 16, which block[16] << 24 places
        // at bit 128.
        byte[] block = new byte[17];

        long h0 = 0;
        long h1 = 0;
        long h2 = 0;
        long h3 = 0;
        long h4 = 0;

        long copy0;
        long copy1;
        long copy2;
        long copy3;
        long copy4;

        long tp0;
        long tp1;
        long tp2;
        long tp3;
        long tp4;

        int bytesRead = 0;

        while (bytesRead < message.length)
        {
            final int toRead = Math.min(16, message.length - bytesRead);
            System.arraycopy(message, bytesRead, block, 0, toRead);
            block[toRead] = (byte) 1;

            // The block is reused, so stale bytes must be zeroed. For 20 bytes, the second pass
            // sets block[4]=1, zeroes 5..16 and adds no bit 128.
            if (toRead != 16)
                Arrays.fill(block, toRead + 1, 17, (byte) 0);

            copy0 = h0 + (readLeUnsignedInt(block, 0) >> 0 & 0x3ffffffL);
            copy1 = h1 + (readLeUnsignedInt(block, 3) >> 2 & 0x3ffffffL);
            copy2 = h2 + (readLeUnsignedInt(block, 6) >> 4 & 0x3ffffffL);
            copy3 = h3 + (readLeUnsignedInt(block, 9) >> 6 & 0x3ffffffL);
            copy4 = h4 + (readLeUnsignedInt(block, 12) >> 8 & 0x3ffffffL | block[16] << 24);

            // Each tp[k] sums products whose limb indices add to k or k+5. Inputs stay under about
            // 2^27 and s under 2^29, so the sums fit in a long.
            tp0 = copy4 * s1;
            tp1 = copy4 * s2;
            tp2 = copy4 * s3;
            tp3 = copy4 * s4;
            tp4 = copy4 * r0;
            tp0 += copy3 * s2;
            tp1 += copy3 * s3;
            tp2 += copy3 * s4;
            tp3 += copy3 * r0;
            tp4 += copy3 * r1;
            tp0 += copy2 * s3;
            tp1 += copy2 * s4;
            tp2 += copy2 * r0;
            tp3 += copy2 * r1;
            tp4 += copy2 * r2;
            tp0 += copy1 * s4;
            tp1 += copy1 * r0;
            tp2 += copy1 * r1;
            tp3 += copy1 * r2;
            tp4 += copy1 * r3;
            tp0 += copy0 * r0;
            tp1 += copy0 * r1;
            tp2 += copy0 * r2;
            tp3 += copy0 * r3;
            tp4 += copy0 * r4;

            // Carry propagation between the limbs
            tp1 += (tp0 >> 26);
            tp2 += (tp1 >> 26);
            tp3 += (tp2 >> 26);
            tp4 += (tp3 >> 26);

            h0 = tp0 & 0x3ffffffL;
            h1 = tp1 & 0x3ffffffL;
            h2 = tp2 & 0x3ffffffL;
            h3 = tp3 & 0x3ffffffL;
            h4 = tp4 & 0x3ffffffL;

            // Overflow past limb 4 counts multiples of 2^130 and re-enters limb 0 times 5.
            h0 += (tp4 >> 26) * 5;

            h1 += (h0 >> 26);
            h0 = h0 & 0x3ffffffL;

            bytesRead += 16;
        }

        // A full carry pass brings every limb under 2^26 before comparing with p.
        h2 += (h1 >> 26);
        h1 = h1 & 0x3ffffffL;
        h3 += (h2 >> 26);
        h2 = h2 & 0x3ffffffL;
        h4 += (h3 >> 26);
        h3 = h3 & 0x3ffffffL;
        h0 += (h4 >> 26) * 5;
        h4 = h4 & 0x3ffffffL;
        h1 += (h0 >> 26);
        h0 = h0 & 0x3ffffffL;

        long g0;
        long g1;
        long g2;
        long g3;
        long g4;

        // Builds g = h + 5 − 2^130, that is h − p; removing 1 << 26 from the top limb subtracts
        // 2^130.
        g0 = h0 + 5;
        g1 = h1 + (g0 >> 26);
        g0 = g0 & 0x3ffffffL;
        g2 = h2 + (g1 >> 26);
        g1 = g1 & 0x3ffffffL;
        g3 = h3 + (g2 >> 26);
        g2 = g2 & 0x3ffffffL;
        g4 = h4 + (g3 >> 26) - (1L << 26);
        g3 = g3 & 0x3ffffffL;

        long m;
        long f0;
        long f1;
        long f2;
        long f3;
        long f;

        // m is all ones when g4 is negative, meaning h < p, so h is kept; otherwise g is taken. It
        // must be read before g4 is masked.
        m = (g4 >> 63);
        g4 = g4 & 0x3ffffffL;
        h0 = (h0 & m) | (g0 & ~m);
        h1 = (h1 & m) | (g1 & ~m);
        h2 = (h2 & m) | (g2 & ~m);
        h3 = (h3 & m) | (g3 & ~m);
        h4 = (h4 & m) | (g4 & ~m);

        // Pack the five 26-bit limbs into four 32-bit words
        h0 = (h0 | (h1 << 26)) & 0xFFFFFFFFL;
        h1 = ((h1 >> 6) | (h2 << 20)) & 0xFFFFFFFFL;
        h2 = ((h2 >> 12) | (h3 << 14)) & 0xFFFFFFFFL;
        h3 = ((h3 >> 18) | (h4 << 8)) & 0xFFFFFFFFL;

        // f keeps each unmasked sum so bits above 32 carry into the next word; the carry out of f3
        // is dropped, giving the sum mod 2^128.
        f0 = h0 + ((long) readLeUnsignedInt(key, 16) & 0xFFFFFFFFL);
        f = f0;
        f0 = f0 & 0xFFFFFFFFL;
        f1 = (f >> 32) + h1 + ((long) readLeUnsignedInt(key, 20) & 0xFFFFFFFFL);
        f = f1;
        f1 = f1 & 0xFFFFFFFFL;
        f2 = (f >> 32) + h2 + ((long) readLeUnsignedInt(key, 24) & 0xFFFFFFFFL);
        f = f2;
        f2 = f2 & 0xFFFFFFFFL;
        f3 = (f >> 32) + h3 + ((long) readLeUnsignedInt(key, 28) & 0xFFFFFFFFL);
        f = f3;
        f3 = f3 & 0xFFFFFFFFL;

        byte[] mac = new byte[16];
        writeLeUnsignedInt(mac, f0, 0);
        writeLeUnsignedInt(mac, f1, 4);
        writeLeUnsignedInt(mac, f2, 8);
        writeLeUnsignedInt(mac, f3, 12);

        return mac;
    }

    public static long readLeUnsignedInt(byte[] b, int off)
    {
        // The top byte shifted by 24 can make an int negative; masking with the long constant
        // turns it into 0..2^32−1.
        return (0xFF & b[off]) | (0xFF & b[off + 1]) << 8 | (0xFF & b[off + 2]) << 16 | (0xFF & b[off + 3]) << 24 & 0xFFFFFFFFL;
    }

    public static void writeLeUnsignedInt(byte[] b, long v, int off)
    {
        // Writes only the low 32 bits of v, least significant byte first.
        for (int i = 0; i < 4; ++i, v >>= 8)
            b[off + i] = (byte) (v & 0xFFL);
    }
}
