/*
 * Turns a numeric TIFF IFD tag read from a file into one of these constants: a static map from
 * each constant's value to the constant is filled once at class load, and getIFDKey looks values
 * up in it.
 */
package com.fenrevia.image.tiff;

import java.util.HashMap;

/**
 * Keys for IFD reading.
 */
public enum IFDKeys {
    ImageWidth(0x100),
    ImageHeight(0x101),
    BitsPerSample(0x102),
    Compression(0x103),
    PhotometricInterpolation(0x106),
    FillOrder(0x10A),
    StripOffsets(0x111),
    SamplesPerPixel(0x115),
    RowsPerStrip(0x116),
    StripByteCounts(0x117),
    Xresolution(0x11a),
    Yresolution(0x11b),
    PlanarConfiguration(0x11c),
    T4Options(0x124),
    T6Options(0x125),
    ResolutionUnit(0x128),
    Predictor(0x13d),
    ColorMap(0x140),
    TileWidth(0x142),
    TileLength(0x143),
    TIleOffsets(0x144),
    TIleByteCounts(0x145),
    SampleFormat(0x153),
    JPEGTables(0x15b),
    JPEGProc(0x200),
    JPEGInterchangeFormat(0x201),
    JPEGInterchangeFormatLength(0x202),
    JPEGRestartInterval(0x203),
    JPEGQTables(0x207),
    JPEGDCTables(0x208),
    JPEGACTables(0x209),

    XMP(0x2bc),
    ICC(0x8773),

    /**
     * Fallback for tag numbers with no constant; its own value of -1 is also placed in the map.
     */
    JDELI_UNSUPPORTED(-1);

    final int value;
    private static final HashMap<Integer, IFDKeys> lookup = new HashMap<>();

    static {
        // If two constants ever shared a value, the later one would replace the earlier in the
        // map.
        for (IFDKeys d : IFDKeys.values()) {
            lookup.put(d.value, d);
        }
    }

    IFDKeys(int val) {
        value = val;
    }

    public static com.fenrevia.image.tiff.IFDKeys getIFDKey(final int val) {
        final com.fenrevia.image.tiff.IFDKeys key = lookup.get(val);
        // Any unknown value gives JDELI_UNSUPPORTED, so this method never returns null.
        if(key==null){
            return JDELI_UNSUPPORTED;
        }
        return key;
    }
}
