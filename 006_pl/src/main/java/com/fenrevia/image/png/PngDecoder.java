/*
 * Decodes PNG data, from a byte array or a file, into a BufferedImage. getUncompressedPngData
 * checks the signature, walks the chunks to fill a shared Info (header, palette, transparency, ICC
 * colour space) and inflates the joined IDAT data. getScanList then splits that data into rows and
 * their filter-type bytes, per Adam7 pass when interlaced. filterScans reverses the filters in
 * place, fillInterlaced scatters pass pixels into full rows, and getImageFromList builds an image
 * suited to the colour type and bit depth. The steps must run in this order because each reads
 * Info fields or rows that the step before it set.
 */
package com.fenrevia.image.png;

import com.fenrevia.image.Decoder;
import com.fenrevia.image.JDeliImage;
import com.fenrevia.image.png.data.Info;
import com.fenrevia.image.tiff.Deflate;
import com.fenrevia.image.utility.BitReader;
import com.fenrevia.image.utility.DataByteBig;
import com.fenrevia.image.utility.DataFileBig;
import com.fenrevia.image.utility.DataReader;

import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferUShort;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Basic png Decoder class
 */
@SuppressWarnings({"unchecked", "ForLoopReplaceableByForEach"})
public class PngDecoder extends JDeliImage implements Decoder {

    // Compared byte for byte with the first eight bytes of the input before any chunk is read.
    private static final byte[] SIGNATURE = {(byte) 137, 80, 78, 71, 13, 10, 26, 10};
    // Four-byte chunk type codes held as big-endian ints, so they match the value returned by
    // getU32 directly.
    private static final int IHDR = 0x49484452;
    private static final int PLTE = 0x504c5445;
    private static final int IDAT = 0x49444154;
    private static final int IEND = 0x49454e44;

    // Of these ancillary types only tRNS and iCCP change the output; the rest are read and
    // skipped.
    private static final int tRNS = 0x74524e53;
    private static final int cHRM = 0x6348524d;
    private static final int gAMA = 0x67414d41;
    private static final int iCCP = 0x69434350;
    private static final int sBIT = 0x73424954;
    private static final int sRGB = 0x73524742;
    private static final int tEXt = 0x74455874;
    private static final int iTXt = 0x69545874;
    private static final int zTXt = 0x7a545874;
    private static final int bKGD = 0x624b4744;

    private static final int hIST = 0x68495354;
    private static final int pHYs = 0x70485973;
    private static final int sPLT = 0x73504c54;
    private static final int tIME = 0x74494d45;

    // Colour type values from the IHDR header. Palette images are treated as one sample per pixel
    // wherever the component count matters.
    private static final int COLORTYPE_GRAY = 0;
    private static final int COLORTYPE_RGB = 2;
    private static final int COLORTYPE_PALETTE = 3;
    private static final int COLORTYPE_GRAYALPHA = 4;
    private static final int COLORTYPE_RGBALPHA = 6;

    // Masks indexed by the shift m in fillBits, used to keep the low bits of the target byte.
    private static final int[] LEFTVALUES = {1, 3, 7, 15, 31, 63, 127, 255};

    private static final boolean debug = false;

    @Override
    public BufferedImage read(final byte[] pngRawData) throws Exception {
        final Info info = new Info();
        final DataReader reader = new DataByteBig(pngRawData);
        final byte[] pngData = getUncompressedPngData(info, reader);
        // Inflated data of length zero gives an RGB image of the header size with no pixels set,
        // and no scanline work is done.
        if (pngData.length == 0) {
            return new BufferedImage(info.width, info.height, BufferedImage.TYPE_INT_RGB);//return black image on empty IDAT
        }
        List<byte[]> scanList = getScanList(pngData, info);

        filterScans(scanList, info);

        // De-interlacing comes after unfiltering because filters apply to the reduced rows of each
        // pass, not to full image rows.
        if (info.interlace == 1) {
            scanList = fillInterlaced(scanList, info);
        }
        reader.close();

        return optimiseImage(getImageFromList(scanList, info));
    }

    @Override
    public BufferedImage read(final File file) throws Exception {
        // Same pipeline as the byte-array overload, with the chunks read through DataFileBig.
        final Info info = new Info();
        final DataReader reader = new DataFileBig(file);
        final byte[] pngData = getUncompressedPngData(info, reader);
        if (pngData.length == 0) {
            return new BufferedImage(info.width, info.height, BufferedImage.TYPE_INT_RGB);//return black image on empty IDAT
        }
        List<byte[]> scanList = getScanList(pngData, info);

        filterScans(scanList, info);

        if (info.interlace == 1) {
            scanList = fillInterlaced(scanList, info);
        }
        reader.close();

        return optimiseImage(getImageFromList(scanList, info));
    }

    // Returns the inflated image data and fills info as a side effect. The loop stops at IEND or
    // at the end of the input, whichever comes first.
    private static byte[] getUncompressedPngData(final Info info, final DataReader reader) throws Exception {
        byte[] temp = new byte[8];
        reader.read(temp);
        for (int i = 0; i < 8; i++) {
            if (SIGNATURE[i] != temp[i]) {
                throw new IOException("Not a valid PNG File");
            }
        }

        boolean isEnd = false;
        try (final ByteArrayOutputStream iDataStream = new ByteArrayOutputStream()) {
            int len = reader.getLength();
            // The length is read once. Chunks are then read back to back as length, type, data and
            // a four-byte trailer.
            while (reader.getPosition() < len && !isEnd) {
                final int chunkLen = reader.getU32();
                final int chunkType = reader.getU32();
                // A length with its top bit set reads back as negative from getU32 and is rejected
                // here.
                if (chunkLen < 0) {
                    throw new IOException("Invalid PNG chunk length");
                }
                // The length is clamped to the bytes that remain, so a truncated last chunk is
                // read as far as the data goes rather than past the end.
                temp = new byte[Math.min(chunkLen, len - reader.getPosition())];
                reader.read(temp);
                // Reads past the four CRC bytes without comparing them. At the very end of the
                // input there is nothing left to read.
                if (reader.getPosition() != len) {
                    reader.getU32();
                }
                switch (chunkType) {
                    case IEND:
                        isEnd = true;
                        break;
                    case IHDR:
                        handleIHDR(info, temp);
                        break;
                    case PLTE:
                        handlePLTE(info, temp);
                        break;
                    case IDAT:
                        // Compressed data may be split across several IDAT chunks. They are joined
                        // in file order into one stream before inflating.
                        iDataStream.write(temp);
                        break;
                    case tRNS:
                        // Stored raw. getPaletteImage later reads it as one alpha byte per palette
                        // entry.
                        info.trnsData = temp.clone();

                        break;
                    case iCCP:
                        handleiCCP(temp, info);
                        break;
                    case cHRM:
                    case sRGB:
                    case gAMA:
                    case sBIT:
                    case tEXt:
                    case zTXt:
                    case pHYs:
                    case tIME:
                    case iTXt:
                    case bKGD:
                    case hIST:
                    case sPLT:
                    default:
                        break;
                }
            }
            iDataStream.close();
            final byte[] pngData = iDataStream.toByteArray();
            // The joined zlib data is inflated in one call. The result is every row, each with its
            // filter-type byte in front.
            return Deflate.decompress(pngData);
        }
    }

    // iCCP data is a name ending in a zero byte, then a one-byte compression method, then the
    // compressed profile. Without a zero byte the chunk is ignored.
    private static void handleiCCP(final byte[] temp, final Info info) throws Exception {
        final int ni = findNullIndex(temp);
        if (ni != -1) {
            info.compressionMethod = temp[ni + 1];
            // Only method 0 is inflated. For any other method info.cs is left unchanged.
            if (info.compressionMethod == 0) {
                final int csLen = temp.length - (ni + 2);
                byte[] cp = new byte[csLen];
                System.arraycopy(temp, ni + 2, cp, 0, csLen);
                cp = Deflate.decompress(cp);
                // A profile that ICC_Profile cannot parse is reported on stderr, and decoding goes
                // on without colour conversion.
                try {
                    info.cs = new ICC_ColorSpace(ICC_Profile.getInstance(cp));
                } catch (final Exception e) {
                    System.err.println("invalid icc profile");
                }
            }
        }
    }

    // Splits the palette into separate red, green and blue arrays, three bytes per entry, so 768
    // bytes give 256 entries. One or two leftover bytes are dropped by the integer division.
    private static void handlePLTE(final Info info, final byte[] temp) {
        info.rr = new byte[temp.length / 3];
        info.gg = new byte[temp.length / 3];
        info.bb = new byte[temp.length / 3];
        int i = 0;
        for (int p = 0; p < info.rr.length; p++) {
            info.rr[p] = temp[i++];
            info.gg[p] = temp[i++];
            info.bb[p] = temp[i++];
        }
    }

    // Width and height are big-endian 32-bit values in bytes 0 to 7. Bytes 8 to 12 are single
    // unsigned fields. The chunk must be at least 13 bytes or indexing throws.
    private static void handleIHDR(final Info info, final byte[] temp) {
        info.width = (temp[0] & 0xff) << 24 | (temp[1] & 0xff) << 16 | (temp[2] & 0xff) << 8 | temp[3] & 0xff;
        info.height = (temp[4] & 0xff) << 24 | (temp[5] & 0xff) << 16 | (temp[6] & 0xff) << 8 | temp[7] & 0xff;
        info.bps = temp[8] & 0xff;
        info.colorType = temp[9] & 0xff;
        info.compression = temp[10] & 0xff;
        info.filter = temp[11] & 0xff;
        info.interlace = temp[12] & 0xff;
    }

    private static List<byte[]> getScanList(final byte[] pngData, final Info info) throws IOException {
        final List<byte[]> scanList = new ArrayList<>();
        // Byte length of one full row, excluding the filter byte.
        final int scanFillLen = info.getScaneLineLength();
        if (info.interlace == 0) {
            // One filter byte per image row. Entries for rows never read stay zero.
            info.filters = new byte[info.height];
            int p = 0;
            for (int i = 0; i < info.height; i++) {
                // A row is taken only if its filter byte and all of its data fit. Short data
                // yields fewer rows than the height, and the missing rows are left unset in the
                // image.
                if (p + scanFillLen < pngData.length) {
                    final byte[] b = new byte[scanFillLen];
                    info.filters[i] = pngData[p++];
                    System.arraycopy(pngData, p, b, 0, scanFillLen);
                    p += scanFillLen;
                    scanList.add(b);
                }
            }
        } else {
            // Adam7 pass tables: start row, start column, row step and column step for each of the
            // seven passes.
            final int nComp = info.colorType == PngDecoder.COLORTYPE_PALETTE ? 1 : info.getNComp();
            final int[] startRow = new int[7];
            final int[] startCol = new int[7];
            final int[] rowInc = new int[7];
            final int[] colInc = new int[7];
            startRow[0] = 0;
            startCol[0] = 0;
            rowInc[0] = 8;
            colInc[0] = 8;
            startRow[1] = 0;
            startCol[1] = 4;
            rowInc[1] = 8;
            colInc[1] = 8;
            startRow[2] = 4;
            startCol[2] = 0;
            rowInc[2] = 8;
            colInc[2] = 4;
            startRow[3] = 0;
            startCol[3] = 2;
            rowInc[3] = 4;
            colInc[3] = 4;
            startRow[4] = 2;
            startCol[4] = 0;
            rowInc[4] = 4;
            colInc[4] = 2;
            startRow[5] = 0;
            startCol[5] = 1;
            rowInc[5] = 2;
            colInc[5] = 2;
            startRow[6] = 1;
            startCol[6] = 0;
            rowInc[6] = 2;
            colInc[6] = 1;
            int i;
            int y;
            int x;
            int totalPixels;
            int p = 0;
            try (final ByteArrayOutputStream filterBos = new ByteArrayOutputStream()) {
                for (i = 0; i < 7; i++) {
                    y = startRow[i];
                    // Counts the pixels this pass holds in row y. A narrow image can give a pass
                    // no columns, for example pass 1 (start column 4) when the width is 3. Such a
                    // pass stores no rows and no filter bytes.
                    for (; y < info.height; y += rowInc[i]) {
                        totalPixels = 0;
                        x = startCol[i];
                        if (x < info.width) {
                            for (; x < info.width; x += colInc[i]) {
                                totalPixels++;
                            }
                        }
                        if (totalPixels > 0) {
                            filterBos.write(pngData[p++]);
                            // Reduced-row length in bytes, rounded up to whole bytes. For example,
                            // 5 pixels at 2 bits with one sample give (10 + 7) >> 3 = 2 bytes.
                            final int scanLen = (totalPixels * info.bps * nComp + 7) >> 3;
                            final byte[] temp = new byte[scanLen];
                            // There is no length check here, so truncated interlaced data makes
                            // arraycopy throw instead of producing a partial image.
                            System.arraycopy(pngData, p, temp, 0, scanLen);
                            p += scanLen;
                            scanList.add(temp);
                        }
                    }
                }
                info.filters = filterBos.toByteArray();
            }
        }
        return scanList;
    }

    // Reverses the per-row filters in place in file row order, so each row sees the
    // already-reconstructed row before it. The previous row is reset at each pass start that
    // getPassStarts marks.
    private static void filterScans(final List<byte[]> scanList, final Info info) {
        final int nComp = info.colorType == COLORTYPE_PALETTE ? 1 : info.getNComp();
        final boolean[] passStarts = getPassStarts(info, scanList.size());
        // For 16-bit samples a pixel is nComp * 2 bytes, and filtering works on whole pixels in
        // bytes. At a pass start the previous row is null, which the filter helpers treat as
        // zeros.
        if (info.bps == 16) {
            byte[] prevScan = null;
            byte[] curScan;
            int k;
            int i;
            int filter;
            byte[] scan;
            int p = 0;
            for (byte[] scanBytes : scanList) {
                scan = scanBytes;
                if (passStarts[p]) {
                    prevScan = null;
                }
                // Filter bytes are signed here. Values of 128 and above become negative, match no
                // mode in filterBytes, and leave the row unchanged.
                filter = info.filters[p++];
                if (filter != 0) {
                    filterBytes(filter, scan, prevScan, scan.length / (nComp * 2), nComp * 2);
                }

                curScan = new byte[scan.length >> 1];
                k = 0;
                for (i = 0; i < curScan.length; i++) {
                    curScan[i] = scan[k++];
                    k++;
                }


                k = 0;
                for (byte aCurScan : curScan) {
                    scan[k++] = aCurScan;
                    k++;
                }

                // A copy of the reconstructed row becomes the reference row for the next one.
                prevScan = scan.clone();
            }
        } else {
            // The reference row of width * nComp bytes is large enough for any row of 8 bits or
            // less. For sub-byte depths nComp is the filter's byte step, which keeps it at least
            // one byte as PNG requires.
            byte[] prevScan = new byte[nComp * info.width];
            int p = 0;
            for (final byte[] scan : scanList) {
                if (passStarts[p]) {
                    // Zeroing instead of using null gives the same results: Up adds nothing, and
                    // Paeth with b = c = 0 always picks the left byte, as Sub does.
                    Arrays.fill(prevScan, (byte) 0);
                }
                final int filter = info.filters[p++];
                if (filter != 0) {
                    filterBytes(filter, scan, prevScan, scan.length / nComp, nComp);
                }
                // Only scan.length bytes are replaced, so bytes of a longer earlier row stay
                // behind. They are never read because each row in a pass has the same length.
                System.arraycopy(scan, 0, prevScan, 0, scan.length);
            }
        }
    }

    // Marks the scanList index where each non-empty Adam7 pass begins. For non-interlaced images
    // every entry stays false.
    private static boolean[] getPassStarts(final Info info, final int count) {
        final int[] startRow = {0, 0, 4, 0, 2, 0, 1};
        final int[] startCol = {0, 4, 0, 2, 0, 1, 0};
        final int[] rowInc = {8, 8, 8, 4, 4, 2, 2};
        final boolean[] passStarts = new boolean[count];
        int p = 0;
        for (int i = 0; info.interlace == 1 && i < 7; i++) {
            // Passes are skipped with the same width and height tests that getScanList uses, so
            // the indexes stay aligned with the stored rows.
            if (startCol[i] < info.width && startRow[i] < info.height && p < count) {
                passStarts[p] = true;
                // The pass holds ceil((height - startRow) / rowInc) rows. With height 10, pass 0
                // has (10 + 7) / 8 = 2 rows, so the next pass starts two entries later.
                p += (info.height - startRow[i] + rowInc[i] - 1) / rowInc[i];
            }
        }
        return passStarts;
    }

    // Builds full-height rows filled with zeros, then writes each reduced row's pixels into its
    // place, in the same pass and row order that getScanList used to store them.
    private static List<byte[]> fillInterlaced(final List<byte[]> scanList, final Info info) {
        final List<byte[]> result = new ArrayList<>();
        byte[] temp;
        for (int i = 0; i < info.height; i++) {
            temp = new byte[info.getScaneLineLength()];
            result.add(temp);
        }

        final int nComp = info.colorType == COLORTYPE_PALETTE ? 1 : info.getNComp();
        // The next destination row for each pass, starting at that pass's first row and advanced
        // by its row step after each stored row.
        final int[] tempScans = {0, 0, 4, 0, 2, 0, 1};

        final int[] startRow = new int[7];
        final int[] startCol = new int[7];
        final int[] rowInc = new int[7];
        final int[] colInc = new int[7];
        startRow[0] = 0;
        startCol[0] = 0;
        rowInc[0] = 8;
        colInc[0] = 8;
        startRow[1] = 0;
        startCol[1] = 4;
        rowInc[1] = 8;
        colInc[1] = 8;
        startRow[2] = 4;
        startCol[2] = 0;
        rowInc[2] = 8;
        colInc[2] = 4;
        startRow[3] = 0;
        startCol[3] = 2;
        rowInc[3] = 4;
        colInc[3] = 4;
        startRow[4] = 2;
        startCol[4] = 0;
        rowInc[4] = 4;
        colInc[4] = 2;
        startRow[5] = 0;
        startCol[5] = 1;
        rowInc[5] = 2;
        colInc[5] = 2;
        startRow[6] = 1;
        startCol[6] = 0;
        rowInc[6] = 2;
        colInc[6] = 1;

        int i;
        int y;
        int x;
        int totalPixels;
        byte[] interScan;
        byte[] imgScan;
        int p = 0;
        for (i = 0; i < 7; i++) {
            y = startRow[i];
            for (; y < info.height; y += rowInc[i]) {
                totalPixels = 0;
                x = startCol[i];
                /// get number of points in this line
                if (x < info.width) {
                    for (; x < info.width; x += colInc[i]) {
                        totalPixels++;
                    }
                }

                if (totalPixels > 0) {
                    interScan = scanList.get(p++);
                    imgScan = result.get(tempScans[i]);

                    switch (i) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            handleCases0to5(i, info, totalPixels, imgScan, interScan, nComp);
                            break;
                        // Pass 6 covers every column of the odd rows, so its reduced row is
                        // already a full row.
                        case 6:
                            /// just copy the data
                            System.arraycopy(interScan, 0, imgScan, 0, interScan.length);
                            break;
                    }
                    tempScans[i] += rowInc[i];
                }
            }
        }
        return result;
    }

    // Copies one reduced row into imgScan at column starts[i] with step counts[i], the same values
    // as the pass tables in fillInterlaced. Pixels below 8 bits per pixel are packed bit by bit.
    // Larger pixels are copied as whole bytes.
    private static void handleCases0to5(final int i, final Info info, final int totalPoints, final byte[] imgScan, final byte[] interScan, final int nComp) {
        final int[] starts = new int[7];
        final int[] counts = new int[7];

        starts[0] = 0;
        counts[0] = 8;
        starts[1] = 4;
        counts[1] = 8;
        starts[2] = 0;
        counts[2] = 4;
        starts[3] = 2;
        counts[3] = 4;
        starts[4] = 0;
        counts[4] = 2;
        starts[5] = 1;
        counts[5] = 2;
        starts[6] = 0;
        counts[6] = 1;

        // Pixel size in bytes for depths of 8 or more. For smaller depths it is zero and unused.
        final byte[] pixels = new byte[(info.bps * nComp) / 8];
        final int pixLen = info.bps * nComp;
        int x = starts[i];
        final DataByteBig buffer = new DataByteBig(interScan);
        final BitReader reader = new BitReader(interScan);
        if (info.bps < 8) {
            for (int z = 0; z < totalPoints; z++) {
                final int pixel = reader.readBits(pixLen);
                fillBits(imgScan, x, pixel, pixLen);
                x += counts[i];
            }
        } else {
            for (int z = 0; z < totalPoints; z++) {
                buffer.read(pixels);
                // The byte offset is the column times the pixel size. For 8-bit RGB in pass 1, x
                // starts at 4, giving offset 12, and the next pixel at x = 12 goes to offset 36.
                System.arraycopy(pixels, 0, imgScan, x * pixels.length, pixels.length);
                x += counts[i];
            }
        }
    }

    // Writes a pixLen-bit value as pixel number x of a packed row, first pixel in the high bits,
    // keeping the bits of the neighbouring pixels already written.
    private static void fillBits(final byte[] imgScan, final int x, final int pixel, final int pixLen) {
        final int r;
        final int bp;
        final int l;
        final int vv;
        int m;

        // At 8 bits per pixel, pixel index and byte index are the same.
        if (pixLen == 8) {
            imgScan[x] = (byte) pixel;
            return;
        }
        // Locates the target bits. For pixLen 2 and x = 5 the bit offset is 10, so bp = 1, l = 2,
        // r = 6 and m = 4. The high l bits of the byte are kept and the value is shifted left by
        // m.
        bp = (x * pixLen) >> 3;
        vv = imgScan[bp] & 0xff;
        l = (x * pixLen) % 8;
        r = 8 - l;
        m = r - pixLen;

        imgScan[bp] = (byte) (((vv >> r) << r) | (pixel << m) | (vv & PngDecoder.LEFTVALUES[m]));
    }

    // Chooses a builder by colour type. Any other colour type value returns null.
    private static BufferedImage getImageFromList(final List<byte[]> scanList, final Info info) {
        BufferedImage img = null;
        switch (info.colorType) {
            case COLORTYPE_PALETTE:
                img = getPaletteImage(scanList, info);
                break;
            case COLORTYPE_GRAY:
            case COLORTYPE_GRAYALPHA:
                img = getGrayImage(scanList, info);
                break;
            case COLORTYPE_RGB:
            case COLORTYPE_RGBALPHA:
                img = getRGBImage(scanList, info);
                break;
        }
        return img;
    }

    // Builds an indexed image from the palette. With tRNS present, entries beyond the tRNS data
    // get alpha 0xff, that is fully opaque.
    private static BufferedImage getPaletteImage(final List<byte[]> scanList, final Info info) {
        final int width = info.width;
        final int height = info.height;
        final int bps = info.bps;
        BufferedImage img = null;
        int p = 0;
        final int scaneLine = (width * bps + 7) / 8;
        IndexColorModel cm;
        if (info.trnsData == null) {
            cm = new IndexColorModel(bps, info.rr.length, info.rr, info.gg, info.bb);
        } else {
            final byte[] aa = new byte[info.rr.length];
            Arrays.fill(aa, (byte) -1);
            System.arraycopy(info.trnsData, 0, aa, 0, Math.min(info.rr.length, info.trnsData.length));
            cm = new IndexColorModel(bps, info.rr.length, info.rr, info.gg, info.bb, aa);
        }
        // Depths 1, 2 and 4 use the packed binary type and 8 uses the indexed type. Any other
        // depth returns null.
        switch (bps) {
            case 1:
            case 2:
            case 4:
                img = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY, cm);
                break;
            case 8:
                img = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED, cm);
                break;
            default:
                break;
        }
        if (img != null) {
            final byte[] imgData = ((DataBufferByte) img.getRaster().getDataBuffer()).getData();
            for (final byte[] scan : scanList) {
                // Rows are copied whole because the packed raster also pads each row to a byte
                // boundary. Width 10 at 2 bits gives (20 + 7) / 8 = 3 bytes per row.
                System.arraycopy(scan, 0, imgData, p * scaneLine, scaneLine);
                p++;
            }
        }
        return img;
    }

    // Copies the interleaved samples into a 3- or 4-byte-per-pixel buffer in file order, RGB or
    // RGBA. handleRGB or handleNonRGB then reorders them into the layout the image type expects.
    private static BufferedImage getRGBImage(final List<byte[]> scanList, final Info info) {
        final int width = info.width;
        final int height = info.height;
        final int bps = info.bps;
        int p = 0, k;
        final int nComp = info.getNComp();
        final int scanLen = width * nComp;
        byte[] imgData;
        final BufferedImage img;
        if (info.colorType == COLORTYPE_RGB) {
            img = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
        } else {
            img = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
        }
        imgData = ((DataBufferByte) img.getRaster().getDataBuffer()).getData();
        if (bps == 8) {
            for (final byte[] scan : scanList) {
                System.arraycopy(scan, 0, imgData, p * scanLen, scanLen);
                p++;
            }
        } else {
            // At 16 bits only the high byte of each sample is kept, so the samples 0x12 0x34
            // become 0x12. The row length in output bytes stays width * nComp.
            byte[] curScan;
            for (final byte[] scan : scanList) {
                k = 0;
                curScan = new byte[scanLen];
                for (int j = 0; j < scanLen; j++) {
                    curScan[j] = scan[k++];
                    k++;
                }
                System.arraycopy(curScan, 0, imgData, p * scanLen, scanLen);
                p++;
            }
        }
        if (info.colorType == COLORTYPE_RGB) {
            handleRGB(info, imgData);
        } else {
            handleNonRGB(info, imgData);
        }
        return img;
    }

    // When an ICC colour space was read, the first three bytes of each pixel are converted to
    // sRGB, truncated back to bytes. Each 4-byte group is then reversed from R,G,B,A to A,B,G,R
    // for TYPE_4BYTE_ABGR.
    private static void handleNonRGB(final Info info, final byte[] imgData) {
        int i;
        int p = 0;
        if (info.cs != null) {
            float[] rgb = new float[3];
            for (i = 0; i < imgData.length; i += 4) {
                rgb[0] = (imgData[i] & 0xff) / 255f;
                rgb[1] = (imgData[i + 1] & 0xff) / 255f;
                rgb[2] = (imgData[i + 2] & 0xff) / 255f;
                rgb = info.cs.toRGB(rgb);
                imgData[i] = (byte) (rgb[0] * 255f);
                imgData[i + 1] = (byte) (rgb[1] * 255f);
                imgData[i + 2] = (byte) (rgb[2] * 255f);
            }
        }
        for (; p < imgData.length; p += 4) {
            byte t0, t1, t2, t3;
            t0 = imgData[p];
            t1 = imgData[p + 1];
            t2 = imgData[p + 2];
            t3 = imgData[p + 3];
            imgData[p] = t3;
            imgData[p + 1] = t2;
            imgData[p + 2] = t1;
            imgData[p + 3] = t0;
        }
    }

    // Applies the optional ICC conversion to each 3-byte pixel, then swaps the first and third
    // bytes to turn RGB into the BGR order of TYPE_3BYTE_BGR.
    private static void handleRGB(final Info info, final byte[] imgData) {
        int i;
        int p = 0;
        byte t0;
        if (info.cs != null) {
            float[] rgb = new float[3];
            for (i = 0; i < imgData.length; i += 3) {
                rgb[0] = (imgData[i] & 0xff) / 255f;
                rgb[1] = (imgData[i + 1] & 0xff) / 255f;
                rgb[2] = (imgData[i + 2] & 0xff) / 255f;
                rgb = info.cs.toRGB(rgb);
                imgData[i] = (byte) (rgb[0] * 255f);
                imgData[i + 1] = (byte) (rgb[1] * 255f);
                imgData[i + 2] = (byte) (rgb[2] * 255f);
            }
        }
        for (; p < imgData.length; p += 3) {
            t0 = imgData[p];
            imgData[p] = imgData[p + 2];
            imgData[p + 2] = t0;
        }
    }

    // Gray and gray-with-alpha images are dispatched by bit depth. Only the 8- and 16-bit builders
    // look at a second component. Any other depth returns null.
    private static BufferedImage getGrayImage(final List<byte[]> scanList, final Info info) {
        BufferedImage img = null;
        final int bps = info.bps;
        switch (bps) {
            case 1:
                img = handleCase1(scanList, info, bps);
                break;
            case 2:
                img = handleCase2(scanList, info, bps);
                break;
            case 4:
                img = handleCase4(scanList, info, bps);
                break;
            case 8:
                img = handleCase8(scanList, info, bps);
                break;
            case 16:
                img = handleCase16(scanList, info);
                break;
            default:
                break;
        }
        return img;
    }

    // Builds 16-bit gray values from big-endian byte pairs. With an alpha channel (nComp 2) the
    // index skips two more bytes per pixel, so alpha is dropped.
    private static BufferedImage handleCase16(final List<byte[]> scanList, final Info info) {
        final int width = info.width;
        final int height = info.height;
        final BufferedImage img;
        short[] imgDataShort;
        byte[] scan;
        int p = 0;
        int k;
        img = new BufferedImage(width, height, BufferedImage.TYPE_USHORT_GRAY);
        imgDataShort = ((DataBufferUShort) img.getRaster().getDataBuffer()).getData();
        for (byte[] anScanList : scanList) {
            scan = anScanList;
            k = 0;
            for (int j = 0; j < width; j++) {
                imgDataShort[p++] = (short) (((scan[k++] & 0xff) << 8) | (scan[k++] & 0xff));
                k += (info.getNComp() - 1) * 2;
            }
        }
        return img;
    }

    // Gray with alpha becomes ABGR, with the gray byte written to all three colour slots. Plain
    // gray is copied row by row and optionally passed through the ICC space, keeping only the
    // first value that toRGB returns.
    private static BufferedImage handleCase8(final List<byte[]> scanList, final Info info, final int bps) {
        final int width = info.width;
        final int height = info.height;
        final int nComp = info.getNComp();
        final int scaneLine = (width * bps * nComp + 7) / 8;
        BufferedImage img;
        byte[] imgData;
        byte[] scan;
        int p = 0;
        int k;
        byte r, a;
        if (info.getNComp() == 2) {
            img = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
            imgData = ((DataBufferByte) img.getRaster().getDataBuffer()).getData();
            for (byte[] anScanList : scanList) {
                scan = anScanList;
                k = 0;
                for (int j = 0; j < width; j++) {
                    r = scan[k++];
                    a = scan[k++];
                    imgData[p++] = a;
                    imgData[p++] = r;
                    imgData[p++] = r;
                    imgData[p++] = r;
                }
            }
        } else {
            img = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
            imgData = ((DataBufferByte) img.getRaster().getDataBuffer()).getData();
            for (final byte[] scan1 : scanList) {
                System.arraycopy(scan1, 0, imgData, p * scaneLine, scaneLine);
                p++;
            }
            if (info.cs != null) {
                float[] rgb = new float[1];
                for (int i = 0; i < imgData.length; i++) {
                    rgb[0] = (imgData[i] & 0xff) / 255f;
                    rgb = info.cs.toRGB(rgb);
                    imgData[i] = (byte) (rgb[0] * 255f);
                }
            }
        }
        return img;
    }

    // Builds a 16-entry colour model with the same table for red, green and blue, so each entry is
    // a gray. The packed 4-bit rows are then copied as they are.
    private static BufferedImage handleCase4(final List<byte[]> scanList, final Info info, final int bps) {
        final byte[] bits4Pal = {(byte) 0x00, (byte) 0x11, (byte) 0x22, (byte) 0x33, (byte) 0x44, (byte) 0x55, (byte) 0x66, (byte) 0x77, (byte) 0x88, (byte) 0x99, (byte) 0xaa, (byte) 0xbb, (byte) 0xcc, (byte) 0xdd, (byte) 0xee, (byte) 0xff};
        final int width = info.width;
        final int height = info.height;
        final int nComp = info.getNComp();
        final int scaneLine = (width * bps * nComp + 7) / 8;
        final IndexColorModel cm = new IndexColorModel(4, 16, bits4Pal, bits4Pal, bits4Pal);
        final BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY, cm);
        final byte[] imgData = ((DataBufferByte) img.getRaster().getDataBuffer()).getData();
        int p = 0;
        for (final byte[] scan : scanList) {
            System.arraycopy(scan, 0, imgData, p * scaneLine, scaneLine);
            p++;
        }
        return img;
    }

    // Does the same as the 4-bit builder but with a 4-entry table for 2-bit samples.
    private static BufferedImage handleCase2(final List<byte[]> scanList, final Info info, final int bps) {
        final byte[] bits2Pal = {(byte) 0x00, (byte) 0x55, (byte) 0xaa, (byte) 0xff};
        final int width = info.width;
        final int height = info.height;
        final int nComp = info.getNComp();
        final int scaneLine = (width * bps * nComp + 7) / 8;
        final IndexColorModel cm = new IndexColorModel(2, 4, bits2Pal, bits2Pal, bits2Pal);
        final BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY, cm);
        final byte[] imgData = ((DataBufferByte) img.getRaster().getDataBuffer()).getData();
        int p = 0;
        for (final byte[] scan : scanList) {
            System.arraycopy(scan, 0, imgData, p * scaneLine, scaneLine);
            p++;
        }
        return img;
    }

    // The default TYPE_BYTE_BINARY model has two entries, black and white, so 1-bit gray rows are
    // copied unchanged.
    private static BufferedImage handleCase1(final List<byte[]> scanList, final Info info, final int bps) {
        final int width = info.width;
        final int height = info.height;
        final int nComp = info.getNComp();
        final int scaneLine = (width * bps * nComp + 7) / 8;
        final BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY);
        final byte[] imgData = ((DataBufferByte) img.getRaster().getDataBuffer()).getData();
        int p = 0;
        for (final byte[] scan : scanList) {
            System.arraycopy(scan, 0, imgData, p * scaneLine, scaneLine);
            p++;
        }
        return img;
    }

    // Dispatches PNG filter modes 1 to 4 (Sub, Up, Average, Paeth). width is the pixel count and
    // nComp is the byte step between matching bytes of neighbouring pixels. Any other mode leaves
    // the row as it is.
    private static void filterBytes(final int mode, final byte[] curScan, final byte[] prevScan, final int width, final int nComp) {
        switch (mode) {
            case 1:
                handleSub(width, nComp, curScan);
                break;
            case 2:
                handleUp(width, nComp, curScan, prevScan);
                break;
            case 3:
                handleAverage(width, nComp, curScan, prevScan);
                break;
            case 4:
                // A null reference row only occurs at the start of a 16-bit pass. With a zero row
                // above, Paeth always selects the left byte, which is exactly Sub.
                if (prevScan == null) {
                    handleSub(width, nComp, curScan);
                } else {
                    handleCase4(width, nComp, curScan, prevScan);
                }
                break;
        }
    }

    // Paeth: predicts from left (a), above (b) and upper-left (c), preferring a, then b, then c on
    // ties. For a = 10, b = 20 and c = 15, p is 15, pa and pb are 5 and pc is 0, so c is added.
    private static void handleCase4(final int width, final int nComp, final byte[] curScan, final byte[] prevScan) {
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < nComp; j++) {
                final int off = j + i * nComp;
                final int x = curScan[off] & 0xff;
                final int a, b, c;
                final int prevOff = j + (i - 1) * nComp;
                a = (i == 0) ? 0 : (curScan[prevOff] & 0xff);
                b = prevScan[off] & 0xff;
                c = (i == 0) ? 0 : (prevScan[prevOff] & 0xff);

                final int p = a + b - c;

                final int pa = Math.abs(p - a);
                final int pb = Math.abs(p - b);
                final int pc = Math.abs(p - c);
                final int pr;
                if (pa <= pb && pa <= pc) {
                    pr = a;
                } else if (pb <= pc) {
                    pr = b;
                } else {
                    pr = c;
                }

                // Addition binds tighter than &, so the sum is wrapped modulo 256.
                curScan[off] = (byte) (x + pr & 0xff);
            }
        }
    }

    // Adds the floor of the mean of left and above, computed in int so it cannot overflow. For a =
    // 200 and b = 101 the added value is 150. Bytes of the first pixel have no left neighbour and
    // use 0.
    private static void handleAverage(final int width, final int nComp, final byte[] curScan, final byte[] prevScan) {
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < nComp; j++) {
                final int off = j + i * nComp;
                final int x = curScan[off] & 0xff;
                final int a;
                final int b;
                final int prevOff = j + (i - 1) * nComp;
                a = (i == 0) ? 0 : (curScan[prevOff] & 0xff);
                b = (prevScan != null) ? prevScan[off] & 0xff : 0;
                curScan[off] = (byte) (x + ((a + b) >> 1) & 0xff);
            }
        }
    }

    // Adds the byte directly above, or 0 when there is no reference row, modulo 256.
    private static void handleUp(final int width, final int nComp, final byte[] curScan, final byte[] prevScan) {
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < nComp; j++) {
                final int off = j + i * nComp;
                final int x = curScan[off] & 0xff;
                final int b = (prevScan != null) ? prevScan[off] & 0xff : 0;
                curScan[off] = (byte) (x + b & 0xff);
            }
        }
    }

    // Must run left to right, because each byte adds its left neighbour after that neighbour has
    // already been reconstructed.
    private static void handleSub(final int width, final int nComp, final byte[] curScan) {
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < nComp; j++) {
                final int off = j + i * nComp;
                final int a, x;
                final int prevOff = j + (i - 1) * nComp;
                a = (i == 0) ? 0 : (curScan[prevOff] & 0xff);
                x = curScan[off] & 0xff;
                curScan[off] = (byte) (a + x & 0xff);
            }
        }
    }

    // Returns the index of the first zero byte, or -1 if there is none.
    private static int findNullIndex(final byte[] temp) {
        for (int i = 0; i < temp.length; i++) {
            if (temp[i] == 0) {
                return i;
            }
        }
        return -1;
    }

}
