/*
 * Encodes and decodes text for the game and holds small shared helpers. Base32 and Base64 encoding
 * first turn a string into UTF-8 bytes and map groups of bits to alphabet characters, and Base64
 * decoding reverses the second of these. A CRC-32 of a string picks a two-character check pair
 * from a caller's alphabet. Insertion sort and a reader for string-list resources finish the
 * class, and both lookup tables and the CRC table are built once in the static initializer before
 * any method runs.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public final class ImageCodec {
    // BASE32 encoding variables
    private static final String BASE32_STRING_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";


    // BASE64 encoding constants
    private static final int[] BASE_64_MAP = {
        255, 255, 26, 27, 28, 29, 30, 31,
        255, 255, 255, 255, 255, 255, 255, 255,
        255, 0, 1, 2, 3, 4, 5, 6,
        7, 8, 9, 10, 11, 12, 13, 14,
        15, 16, 17, 18, 19, 20, 21, 22,
        23, 24, 25, 255, 255, 255, 255, 255,
        255, 0, 1, 2, 3, 4, 5, 6,
        7, 8, 9, 10, 11, 12, 13, 14,
        15, 16, 17, 18, 19, 20, 21, 22,
        23, 24, 25, 255, 255, 255, 255, 255 };

    private static char[] base64Alphabet;
    private static byte base64Decode[];

    // CRC-32 encoding constants
    private static int[] crcTable;



    static {
        // Static initializer of BASE-64 encoding constants
        int i = 0;
        // Entry n holds the character for 6-bit value n: upper case, then lower case, then digits,
        // then '+' and '/'.
        base64Alphabet = new char[64];
        for (char ch = 'A'; ch <= 'Z'; ch++)
        {
            base64Alphabet[i++] = ch;
        }

        for (char ch = 'a'; ch <= 'z'; ch++)
        {
            base64Alphabet[i++] = ch;
        }
        for (char ch = '0'; ch <= '9'; ch++)
        {
            base64Alphabet[i++] = ch;
        }
        base64Alphabet[i++] = '+';
        base64Alphabet[i] = '/';

        // The reverse table covers only ASCII codes, so fromBase64 must reject characters above
        // 127 before indexing it; -1 marks characters outside the alphabet.
        base64Decode = new byte[128];
        for (i = 0; i < base64Decode.length; i++)
        {
            base64Decode[i] = (byte) -1;
        }
        for (i = 0; i < 64; i++)
        {
            base64Decode[base64Alphabet[i]] = (byte) i;
        }


        // Static initializer of CRC-32 encoding constants
        crcTable = new int[256];
        for (i = 0; i <= 0xFF; ++i)
        {
            // Each of the eight rounds shifts right and XORs in the polynomial when the low bit
            // was set, so entry i is the CRC remainder of the single byte i, least significant bit
            // first.
            int v = i;
            for (int j = 8; j > 0; --j)
            {
                v = (v & 1) == 1 ? (v >>> 1) ^ 0xEDB88320 : v >>> 1;
            }
            crcTable[i] = v;
        }
    } // end static initializer


    /** Encode TEXT as Base32 string. */
    /*package*/ static String toBase32(String text) {
        byte[] originalData;
        try {
            originalData = text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
            return null;
        }
        // No '=' padding is added, so one input byte gives two characters: offset 0 yields its top
        // five bits, then offset 5 spans the boundary, so the low three bits are shifted left two
        // with zero bits from the missing next byte.
        int index = 0, offset = 0, digit;

        int currByte;
        StringBuffer encodedData
            = new StringBuffer(((originalData.length + 7) * 8) / 5);

        // index counts bytes, offset counts bits within the current byte
        while (index < originalData.length) {
            currByte = (originalData[index] >= 0) ?
                originalData[index] : (originalData[index] + 256);

            // Is the current digit going to span a byte boundary?
            if (offset > 3) {
                int nextByte;
                if ((index + 1) < originalData.length) {
                    nextByte = (originalData[index + 1] >= 0) ?
                        originalData[index + 1] :
                        (originalData[index + 1] + 256);
                } else {
                    nextByte = 0;
                }

                // Example at offset 6: keep the low 2 bits, offset becomes 3, shift left 3, then
                // fill with the top 3 bits of the next byte.
                digit = currByte & (0xFF >> offset);
                offset = (offset + 5) % 8;
                digit <<= offset;
                digit |= nextByte >> (8 - offset);
                index++;
            } else { // Not spanning byte boundary.
                digit = (currByte >> (8 - (offset + 5))) & 0x1F;
                offset = (offset + 5) % 8;
                if (offset == 0) {
                    index++;
                }
            }
            encodedData.append(BASE32_STRING_ALPHABET.charAt(digit));
        }
        return encodedData.toString();
    }


    /** Encode TEXT as Base64 string. */
    /*package*/ static String toBase64(String text) {
        byte[] originalData;
        try {
            originalData = text.getBytes("UTF-8");
        } catch (Exception uee) {
            uee.printStackTrace();
            return null;
        }

        int c0, c1, c2, c3, w;
        // totalCount is how many characters carry data; positions at or beyond it become '='. For
        // two bytes "Ma" it is 3, so the fourth of four characters is '='.
        int index = 0, index64 = 0, totalCount = (originalData.length * 4 + 2) / 3;
        char[] encodedData = new char[((originalData.length + 2) / 3) * 4];

        while (index < originalData.length) {
            // Masking with 0377 turns signed bytes into 0..255, and missing bytes of the last
            // group count as zero.
            c0 = originalData[index++] & 0377;
            c1 = index < originalData.length ? originalData[index++] & 0377 : 0;
            c2 = index < originalData.length ? originalData[index++] & 0377 : 0;
            w = c0 >>> 2;
            c3 = c2 & 077;
            c2 = (c1 & 017) << 2 | c2 >>> 6;
            c1 = (c0 & 003) << 4 | c1 >>> 4;
            encodedData[index64++] = base64Alphabet[w];
            encodedData[index64++] = base64Alphabet[c1];
            encodedData[index64] =
                (index64 < totalCount) ? base64Alphabet[c2] : '=';
            index64++;
            encodedData[index64] =
                (index64 < totalCount) ? base64Alphabet[c3] : '=';
            index64++;
        }

        return String.valueOf(encodedData);
    }


    /** Decode Base64 string as byte[]. */
    static public byte[] fromBase64(String data) {
        char[] datac = data.toCharArray();
        int len = datac.length;
        // The '=' padding must still be present, because only full groups of four characters are
        // accepted.
        if (len % 4 != 0) {
            throw new IllegalArgumentException("Length of Base64 encoded " +
                "input string is not a multiple of 4.");
        }
        while (len > 0 && datac[len-1] == '=') {
            len--;
        }
        // Stripped padding shortens the output, so "TWE=" gives len 3 and two bytes; the guards on
        // out_idx below drop the bytes that only padding would have produced.
        int olen = (len * 3) / 4;
        byte [] out = new byte[olen];
        int idx = 0, out_idx = 0;

        while (idx < len) {
            char i0 = datac[idx++];
            char i1 = datac[idx++];
            // Characters past the stripped length read as 'A', which decodes to zero.
            char i2 = idx < len ? datac[idx++] : 'A';
            char i3 = idx < len ? datac[idx++] : 'A';
            if (i0 > 127 || i1 > 127 || i2 > 127 || i3 > 127) {
                throw new IllegalArgumentException("Illegal character " +
                        "in Base64 encoded data.");
            }
            byte b0 = base64Decode[i0];
            byte b1 = base64Decode[i1];
            byte b2 = base64Decode[i2];
            byte b3 = base64Decode[i3];
            if ( b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0 ) {
                throw new IllegalArgumentException("Illegal character " +
                                                   "in Base64 encoded data.");
            }
            int o0 = ( b0 <<2) | (b1>>>4);
            int o1 = ((b1 & 0xf)<<4) | (b2>>>2);
            int o2 = ((b2 & 3)<<6) | b3;
            out[out_idx++] = (byte)o0;
            if (out_idx<olen) out[out_idx++] = (byte)o1;
            if (out_idx<olen) out[out_idx++] = (byte)o2;
        }

        return out;
    }


    /** Compute the CRC-32 of TEXT and pick two characters of A from it,
        to be used as check sum. */
    /*package*/ static String crcPair(String text, String a) {
        int n;
        int crc;

        int m = 255;
        crc = -1;
        // getBytes without a charset uses the platform default encoding, unlike the UTF-8
        // conversions above.
        byte[] bytes = text.getBytes();
        n = bytes.length;
        int iter = 0;
        while (n-- != 0) {
            // The register starts as all ones. The mask keeps only the low eight bits, so sign
            // extension of a negative byte does not affect the table index.
            crc = crc >>> 8 ^ crcTable[(crc ^ bytes[iter++]) & m];
        }
        // Complementing and masking to a long gives the unsigned 32-bit CRC, which is never
        // negative, so the remainder is a valid index into a. The second index uses the CRC
        // shifted right by 9, and an empty a throws ArithmeticException.
        int a1 = (int) (Math.abs(~crc & 0xFFFFFFFFL) % a.length());
        int a2 =
            (int) ((Math.abs(~crc & 0xFFFFFFFFL) >>> 9) % a.length());

        return new String(
                          new char[] { a.charAt(a1), a.charAt(a2) });
    }


    /** Sort an object array using insertion sort algorithm. */
    static void sortObjects(Object[] values, ObjectComparator oc) {
        for (int bottom = 1; bottom < values.length; bottom++) {
            /*
             * iterate up the array
             */
            Object value = values[bottom]; /* copy pertinent values of the element */
            int hole = bottom;

            /*
             * if you are greater than your predecessor, swap places
             */
            while (hole > 0 && oc.compare(values[hole-1],value) < 0 ) {
                values[hole] = values[hole - 1]; /* Pulldown */
                hole--;
            }
            values[hole] = value;
        }
    }


    /** Read list of UTF-8 encoded strings from resource. */
    /*package*/ static String[] readStringResource(String resourceName) {
        DataInputStream dis = null;
        String strings[] = null;
        try {
            // The resource holds an int count followed by that many modified-UTF-8 strings; after
            // any exception the method returns null or a partly filled array.
            InputStream is = resourceName.getClass().getResourceAsStream(resourceName);
            dis = new DataInputStream(is);
            int numElements = dis.readInt();
            strings = new String[numElements];
            for (int i = 0; i < numElements; i++) {
                strings[i] = dis.readUTF();
            }
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strings;
    }


    /**
     * Everything here is static, so no instance is needed.
     */
    private ImageCodec() {

    }

} // end class ImageCodec
