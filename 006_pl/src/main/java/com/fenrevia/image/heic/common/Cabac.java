package com.fenrevia.image.heic.common;

class Cabac{
    /**
     * Rows of four LPS widths indexed by state (0 to 63) and the two high bits of a 9-bit range,
     * giving 256 entries.
     */
    private static final int[] RANGE_LPS = {
            128, 176, 208, 240, 128, 167, 197, 227, 128, 158, 187, 216, 123, 150, 178, 205,
            116, 142, 169, 195, 111, 135, 160, 185, 105, 128, 152, 175, 100, 122, 144, 166,
            95, 116, 137, 158, 90, 110, 130, 150, 85, 104, 123, 142, 81, 99, 117, 135,
            77, 94, 111, 128, 73, 89, 105, 122, 69, 85, 100, 116, 66, 80, 95, 110,
            62, 76, 90, 104, 59, 72, 86, 99, 56, 69, 81, 94, 53, 65, 77, 89,
            51, 62, 73, 85, 48, 59, 69, 80, 46, 56, 66, 76, 43, 53, 63, 72,
            41, 50, 59, 69, 39, 48, 56, 65, 37, 45, 54, 62, 35, 43, 51, 59,
            33, 41, 48, 56, 32, 39, 46, 53, 30, 37, 43, 50, 29, 35, 41, 48,
            27, 33, 39, 45, 26, 31, 37, 43, 24, 30, 35, 41, 23, 28, 33, 39,
            22, 27, 32, 37, 21, 26, 30, 35, 20, 24, 29, 33, 19, 23, 27, 31,
            18, 22, 26, 30, 17, 21, 25, 28, 16, 20, 23, 27, 15, 19, 22, 25,
            14, 18, 21, 24, 14, 17, 20, 23, 13, 16, 19, 22, 12, 15, 18, 21,
            12, 14, 17, 20, 11, 14, 16, 19, 11, 13, 15, 18, 10, 12, 15, 17,
            10, 12, 14, 16, 9, 11, 13, 15, 9, 11, 12, 14, 8, 10, 12, 14,
            8, 9, 11, 13, 7, 9, 11, 12, 7, 9, 10, 12, 7, 8, 10, 11,
            6, 8, 9, 11, 6, 7, 9, 10, 6, 7, 8, 9, 2, 2, 2, 2
    };

    /**
     * Shift needed to renormalise after an LPS, indexed by LPS >> 3; for example, an LPS of 6
     * gives index 0 and a shift of 6.
     */
    private static final byte[] RENORM_TABLE = {
            6, 5, 4, 4, 3, 3, 3, 3, 2, 2, 2, 2, 2, 2, 2, 2,
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1
    };

    /**
     * State 62 stays at 62 on MPS and 63 maps to itself, so state 63 is never left.
     */
    static final byte[] NEXT_STATE_MPS = {
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16,
            17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32,
            33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48,
            49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 62, 63
    };

    /**
     * Only state 63 maps to 63; every other state falls back to a lower one on LPS.
     */
    static final byte[] NEXT_STATE_LPS = {
            0, 0, 1, 2, 2, 4, 4, 5, 6, 7, 8, 9, 9, 11, 11, 12,
            13, 13, 15, 15, 16, 16, 18, 18, 19, 19, 21, 21, 22, 22, 23, 24,
            24, 25, 26, 26, 27, 27, 28, 29, 29, 30, 30, 30, 31, 32, 32, 33,
            33, 33, 34, 34, 35, 35, 35, 36, 36, 36, 37, 37, 37, 38, 38, 63
    };

    /*
     * decoder variables
     */
    int range;
    private int end;
    private int value;
    private int bitsNeeded;
    private Bitstream stream;
	
	/* 
	 * entropy codes
	 - The truncated Rice (TR) binarization process is useful when the largest 
	possible value cMax of the syntax element to be decoded is known. 
	 - The Exp-Golomb binarization process is useful when the largest 
	possible value of the syntax element to be decoded is either unknown or 
	very large.
	 - When the syntax element maps to a TU, FL, EGk, or TR binarization, the 
	corresponding bypass decoding engine can be used to reduce the total
	number of processed bins.
	*/

    /**
     * Must be called for every new slice in CABAC encoding mode
     *
     * @param b The input bitstream
     */
    void initDecoder(Bitstream b, int dataSize) {
        this.range = 0;
        this.value = 0;
        // end marks the slice's last byte; reads past it are replaced by implicit zeros.
        this.end = (b.p) + dataSize;
        this.stream = b;
    }

    void initDecoder2() {
        stream.bs = 0;
        stream.b = 0;

        // A slice of zero or one byte leaves value partly zero-filled and bitsNeeded not negative.
        int dataSize = end - stream.p;

        // 510 is the maximum 9-bit range, and the initial value carries 16 bits.
        range = 510;
        bitsNeeded = 8;

        value = 0;
        if (dataSize > 0) {
            value = (stream.readU8() << 8);
            bitsNeeded -= 8;
        }


        if (dataSize > 1) {
            value |= stream.readU8();
            bitsNeeded -= 8;
        }
    }

    int decodeBit(Model model) {
        // range stays within 256 to 510, so (range >> 6) - 4 is 0 to 3 and selects the column.
        final int LPS = RANGE_LPS[model.state * 4 + (range >> 6) - 4];
        range -= LPS;
        // value holds range scaled by 2^7, so comparisons use range << 7 rather than shifting
        // value down.
        int scaledRange = range << 7;

        int decodedBit;

        if (value < scaledRange) {
            //2a(i)
            decodedBit = model.mps;
            model.state = NEXT_STATE_MPS[model.state];

            // After an MPS, one doubling is enough, because range is then at least 256.
            if (scaledRange < (1 << 15)) {
                // scaledRange >> 6 is range << 1, doubling range with a single shift.
                range = scaledRange >> 6;
                value <<= 1;

                bitsNeeded++;
                if (bitsNeeded == 0) {     //file buffer is empty, refil
                    // A refill of 8 bits resets the counter to -8, the number of bits used before
                    // the next refill.
                    bitsNeeded = -8;
                    if (stream.p < end) { //keep reading as if 0 to end when end
                        value |= stream.readU8();
                    }
                }
            }
        } else {
            final int nBits = RENORM_TABLE[LPS >> 3];
            // The LPS branch subtracts the MPS interval and renormalises by nBits at once.
            value = (value - scaledRange) << nBits;
            range = LPS << nBits;
            decodedBit = 1 - model.mps;

            // At state 0 an LPS swaps which symbol is most probable.
            if (model.state == 0)
                model.mps = decodedBit;

            model.state = NEXT_STATE_LPS[model.state];

            bitsNeeded += nBits;
            if (bitsNeeded >= 0) {
                if (stream.p < end) { //keep reading as if 0 to end when end
                    // The new byte is shifted by the leftover bitsNeeded so it aligns beneath bits
                    // already held.
                    value |= (stream.readU8() << bitsNeeded);
                }
                bitsNeeded -= 8;
            }
        }

        return decodedBit;
    }

    int decodeTermBit() {
        // The terminating bin uses a fixed LPS width of 2, with no context model.
        range -= 2;
        int scaledRange = range << 7;
        if (value >= scaledRange) {
            // A 1 ends the slice, so no renormalisation is done.
            return 1;
        } else if (scaledRange < (1 << 15)) {//2a(i)
            range = scaledRange >> 6;
            value *= 2;

            bitsNeeded++;
            if (bitsNeeded == 0) {     //file buffer is empty, refil
                bitsNeeded = -8;
                if (stream.p < end) { //keep reading as if 0 to end when end
                    value += stream.readU8();
                }
            }
            return 0;
        }
        return 0;
    }

    int decodeBypass() {
        value = value << 1;
        bitsNeeded++;

        // Unlike decodeBit, bitsNeeded keeps growing here once the slice data is used up.
        if (bitsNeeded >= 0 && end > stream.p) {     //file buffer is empty, refil
            bitsNeeded = -8;
            int b = stream.readU8();
            value = value | b;
        }

        // Bypass bins split the interval in half: the value is doubled while range is kept.
        int scaledRange = range << 7;
        if (value >= scaledRange) {
            value -= scaledRange;
            return 1;
        }
        return 0;
    }

    int decodeBypassTU(int cMax) {
        for (int i = 0; i < cMax; i++) {
            final int bit = decodeBypass();
            if (bit == 0)
                return i;
        }
        // A run of cMax ones needs no terminating zero, as truncated unary allows.
        return cMax;
    }

    int decodeBypassFL(int nBits) {
        int v = 0;
        for (int i = 0; i < nBits; i++) {
            v = (v << 1) | decodeBypass();
        }

        return v;
    }

    int decodeBypassEGK(int k) {
        int base = 0, n = k;

        while (true) {
            int bit = decodeBypass();
            if (bit == 0) {
                return base + decodeBypassFL(n);
            } else {
                // Each leading 1 adds 2^n and widens the suffix; for k = 0, prefix "110" gives a
                // base of 1 + 2 = 3 and a 2-bit suffix.
                base += 1 << n;//      += 2^n
                n++;
            }
            // Stops after 32 prefix ones so that 1 << n cannot overflow; corrupt input then
            // decodes as 0.
            if (n == k + 32) {
                return 0; //syntax error
            }
        }
    }

    CtxTbl mCtxModel;

}
