package unnamed;

/**
 * Utility methods for UTF-8 encoding.
 */
public final class Utf8Codec {

  public static final Utf8Processor delegate;

  static {
    delegate = new Utf8Processor();
  }

  public static boolean isValidUtf8(byte[] data, int offset, int limit) {
    return delegate.isValidUtf8(data, offset, limit);
  }

  /**
   * Returns the UTF-8 byte count; a lone surrogate throws UnpairedSurrogateException, and a count
   * beyond int throws IllegalArgumentException.
   */
  public static int encodedLength(CharSequence sequence) {
    int utf16Length = sequence.length();
    int utf8Length = utf16Length;
    int i = 0;

    // This loop optimizes for pure ASCII.
    while (i < utf16Length && sequence.charAt(i) < 0x80) {
      i++;
    }

    // This loop optimizes for chars less than 0x800.
    for (; i < utf16Length; i++) {
      char c = sequence.charAt(i);
      if (c < 0x800) {
        // Adds 1 only for c above 127; e.g. c = 0xE9 counts 2 bytes.
        utf8Length += (127 - c) >>> 31;  // branch free!
      } else {
        utf8Length += encodedLengthGeneral(sequence, i);
        break;
      }
    }

    if (utf8Length < utf16Length) {
      // Necessary and sufficient condition for overflow because of maximum 3x expansion
      throw new IllegalArgumentException("UTF-8 length does not fit in int: "
          + (utf8Length + (1L << 32)));
    }
    return utf8Length;
  }

  /**
   * Returns bytes beyond one per char: +2 per three-byte char, +2 per surrogate pair.
   */
  private static int encodedLengthGeneral(CharSequence sequence, int start) {
    int utf16Length = sequence.length();
    int utf8Length = 0;
    for (int i = start; i < utf16Length; i++) {
      char c = sequence.charAt(i);
      if (c < 0x800) {
        utf8Length += (127 - c) >>> 31;  // branch free!
      } else {
        utf8Length += 2;
        if (Character.MIN_SURROGATE <= c && c <= Character.MAX_SURROGATE) {
          // Check that we have a well-formed surrogate pair.
          if (Character.codePointAt(sequence, i) < 0x10000) {
            throw new UnpairedSurrogateException(i, utf16Length);
          }
          i++;
        }
      }
    }
    return utf8Length;
  }

  /**
   * Writes from out[offset], never past offset + length, and returns the index after the last
   * byte; running out of room throws ArrayIndexOutOfBoundsException.
   */
  public static int encodeUtf8(CharSequence in, byte[] out, int offset, int length) {
    int utf16Length = in.length();
    int j = offset;
    int i = 0;
    int limit = offset + length;

    for (char c; i < utf16Length && i + j < limit && (c = in.charAt(i)) < 0x80; i++) {
      out[j + i] = (byte) c;
    }

    // When we reached here, we have either succeeded on the whole string OR
    // i == n: nothing left to process (it's done!)
    // i < n and j + i == limit: out of space, but may have more Strings - cannot exceed limit!
    if (i == utf16Length) {
      // Successfully encoded the entire string.
      return j + utf16Length;
    }
    j += i;
    for (char c; i < utf16Length; i++) {
      c = in.charAt(i);
      if (c < 0x80 && j < limit) {
        out[j++] = (byte) c;
      } else if (c < 0x800 && j <= limit - 2) { // 11 bits, two UTF-8 bytes
        // 0xF << 6 keeps 0xC0 in the byte, the two-byte lead; 0xE0 and 0xF0 work likewise below.
        out[j++] = (byte) ((0xF << 6) | (c >>> 6));
        out[j++] = (byte) (0x80 | (0x3F & c));
      } else if ((c < Character.MIN_SURROGATE || Character.MAX_SURROGATE < c)
          && j <= limit - 3) {
        // Maximum single-char code point is 0xFFFF, 16 bits, three UTF-8 bytes
        out[j++] = (byte) ((0xF << 5) | (c >>> 12));
        out[j++] = (byte) (0x80 | (0x3F & (c >>> 6)));
        out[j++] = (byte) (0x80 | (0x3F & c));
      } else if (j <= limit - 4) {
        // Minimum code point represented by a surrogate pair is 0x10000, 17 bits,
        // four UTF-8 bytes
        final char low;
        if (i + 1 == in.length()
            || !Character.isSurrogatePair(c, (low = in.charAt(++i)))) {
          // i already points at the second char, so i - 1 reports the high surrogate.
          throw new UnpairedSurrogateException(i - 1, utf16Length);
        }
        int codePoint = Character.toCodePoint(c, low);
        out[j++] = (byte) ((0xF << 4) | (codePoint >>> 18));
        out[j++] = (byte) (0x80 | (0x3F & (codePoint >>> 12)));
        out[j++] = (byte) (0x80 | (0x3F & (codePoint >>> 6)));
        out[j++] = (byte) (0x80 | (0x3F & codePoint));
      } else {
        // If we are surrogates and we're not a surrogate pair, always throw an
        // UnpairedSurrogateException instead of an ArrayOutOfBounds exception
        if ((Character.MIN_SURROGATE <= c && c <= Character.MAX_SURROGATE)
            && (i + 1 == in.length()
                || !Character.isSurrogatePair(c, in.charAt(i + 1)))) {
          throw new UnpairedSurrogateException(i, utf16Length);
        }
        throw new ArrayIndexOutOfBoundsException("Failed writing " + c + " at index " + j);
      }
    }
    return j;
  }

  /**
   * Needs index >= 1 and at most 2 trailing bytes, else AssertionError. Returns -1 unless the lead
   * is 0x80 to 0xF4 and followers 0x80 to 0xBF.
   */
  public static int partialValidation(byte[] bytes, int index, int limit) {
    int lastByte = bytes[index-1];
    int remaining = limit - index;
    if (remaining != 0) {
      if (remaining == 1) {
        byte byte1 = bytes[index];
        if (lastByte <= -12 && byte1 <= -65) {
          return ((byte1 << 8) ^ lastByte);
        }
      } else {
        if (remaining != 2) {
          throw new AssertionError();
        }
        byte byte1 = bytes[index];
        byte byte2 = bytes[index+1];
        if (lastByte <= -12 && byte1 <= -65 && byte2 <= -65) {
          return ((byte1 << 8) ^ lastByte) ^ (byte2 << 16);
        }
      }
    } else if (lastByte <= -12) {
      return lastByte;
    }
    return -1;
  }
}
