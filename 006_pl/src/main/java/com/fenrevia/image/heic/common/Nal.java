/*
 * Reads and writes the two-byte NAL unit header; readNal consumes exactly nBytes from the reader
 * and keeps what follows the header as rbsp.
 */
package com.fenrevia.image.heic.common;

import com.fenrevia.image.utility.DataReader;

import java.io.IOException;

/**
 * NAL data holder
 */
class Nal {

    int nal_unit_type;
    int nuh_layer_id;
    int nuh_temporal_id;

    byte[] rbsp;

    static Nal readNal(final DataReader r, final int nBytes) throws IOException {
        if (nBytes < 2) {
            throw new IOException("Invalid NAL unit length: " + nBytes);
        }
        // Big-endian 16-bit header: bits 9 and up give the type, bits 3 to 8 the layer id, and the
        // low three bits the temporal id plus one, so a stored 1 means temporal id 0.
        final int header = r.getU8() << 8 | (r.getU8() & 0xff);

        final Nal res = new Nal();
        res.nal_unit_type = header >> 9;
        res.nuh_layer_id = header >> 3 & 0x3f;
        res.nuh_temporal_id = (header & 7) - 1;

        final int len = nBytes - 2;
        res.rbsp = new byte[len];
        r.read(res.rbsp);

        return res;
    }

    static void writeNal(final ECabac out, final int nal_unit_type, final int nuh_layer_id, final int nuh_temporal_id) {
        // Writes the same layout readNal parses: one skipped bit, then fields of 6, 6 and 3 bits.
        out.skip_bits(1);
        out.write_bits(nal_unit_type, 6);
        out.write_bits(nuh_layer_id, 6);
        out.write_bits(nuh_temporal_id + 1, 3);
    }

    boolean isVCL() {
        return nal_unit_type < 32;
    }

    boolean isIRAP() {
        return nal_unit_type >= 16 && nal_unit_type <= 23;
    }
}
