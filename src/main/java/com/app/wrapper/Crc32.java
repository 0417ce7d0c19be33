package com.app.wrapper;

public final class Crc32 {

    /**
     * CRC lookup table.
     */
    private int[] tblHash;

    private int crc;

    Crc32() {
        buildTable();
    }

    /**
     * Creates CRC32 lookup table.
     */
    private void buildTable() {
        tblHash = new int[256];
        for (int ind = 0; ind <= 0xff; ++ind) {
            int crc = ind;
            for (int j = 8; j > 0; --j) {
                if ((crc & 1) == 1) {
                    // 0xEDB88320 is the bit-reversed CRC-32 polynomial, so the table processes the
                    // least significant bit first.
                    crc = (crc >>> 1) ^ 0xEDB88320;
                } else {
                    crc >>>= 1;
                }
            }
            tblHash[ind] = crc;
        }
    }

    /**
     * Calculates checksum for the given data.
     *
     * @param data data to calculate the checksum for
     * @param size size (in bytes) of the data
     * @return checksum (CRC32)
     */
    public final int checksum(byte[] data, int size, int unused) {
        // The third argument is ignored. size must not exceed data.length.
        int index = 0;
        this.crc = 0x00000000;
        // Starting from all ones and inverting at the end gives the standard CRC-32, the same
        // value as java.util.zip.CRC32 cast to int.
        crc ^= 0xFFFFFFFF;
        int d;
        while (size-- != 0) {
            // The byte is sign-extended, but the & 0xFF below keeps only its low 8 bits.
            d = data[index++];
            crc = (crc >>> 8) ^ tblHash[(crc ^ d) & 0xFF];
        }
        return ~crc;
    }

}
