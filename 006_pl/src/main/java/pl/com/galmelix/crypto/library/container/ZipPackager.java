package pl.com.galmelix.crypto.library.container;

import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.xml.XMLBuilder;
import pl.com.galmelix.xml.XmlNodeBase;

/**
 * Packs three data blocks into ZIP entries and describes them in XML.
 * Treats packed data as <b>byte[]</b>
 */
public class ZipPackager {
    private static final int[] MASKS = {24, 2, 111, 78, 14, 86, 107};

    private static final String[] compressedExtensions;
    private UriConfig config = null;
    private byte[] firstData = null;
    private byte[] secondData = null;
    private byte[] thirdData = null;
    private long totalLength;
    private static final String[] strings;

    static {
        String[] decoded = new String[14];
        int count = decodeSegments("", '\u0010', 56, decoded, 0);
        decodeSegments("", '\u0004', 13, decoded, count);
        strings = decoded;
        compressedExtensions = new String[]{strings[5], strings[1], strings[3], strings[13]};
    }

    /**
     * Decodes consecutive segments; after each segment the next character holds the next segment's length.
     */
    private static int decodeSegments(String data, int firstLength, int key, String[] target, int index) {
        int segmentLength = firstLength;
        int position = -1;
        while (true) {
            position++;
            target[index++] = decode(data.substring(position, position + segmentLength), key);
            position += segmentLength;
            if (position >= data.length()) {
                return index;
            }
            segmentLength = data.charAt(position);
        }
    }

    private static String decode(String text, int key) {
        char[] chars = text.toCharArray();
        int i = 0;
        do {
            chars[i] ^= key ^ MASKS[i % 7];
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    public ZipPackager(UriConfig config, byte[] firstData, byte[] secondData, byte[] thirdData) {
        ParameterValidator.assertNotNull(strings[12], config);
        ParameterValidator.assertNotNull(strings[8], firstData);
        ParameterValidator.assertNotNull(strings[0], secondData);
        ParameterValidator.assertNotNull(strings[4], thirdData);
        this.config = config;
        this.firstData = firstData;
        this.secondData = secondData;
        this.thirdData = thirdData;

        totalLength = firstData.length + secondData.length + thirdData.length;
    }

    public long getTotalLength() {
        return totalLength;
    }

    UriConfig getConfig() {
        return config;
    }

    void writeTo(ZipOutputStream zos, String prefix, XMLBuilder xb) throws IOException {
        String fileName1 = prefix + ByteUtils.getFileName(config.getFirstUri());
        String fileName2 = prefix + ByteUtils.getFileName(config.getSecondUri());
        String fileName3 = fileName1 + strings[11];
        writeEntry(zos, fileName1, firstData);
        writeEntry(zos, fileName2, secondData);
        writeEntry(zos, fileName3, thirdData);

        xb.addString(strings[2]);
        int guard = UriConfig.getGuard();
        xb.addTag(strings[9], fileName1, true);
        xb.addString(strings[7]);
        xb.addTag(strings[10], fileName2, true);
        xb.addString(strings[7]);
        xb.addTag(strings[6], fileName3, true);
        if (guard != 0) {
            XmlNodeBase.setContext("");
        }
    }

    /**
     * get the level of the compression
     *
     * @param fileName name of processed file
     * @return 0 if compression is useless, compression level otherwise
     */
    private int getCompressionLevel(String fileName) {
        int guard = UriConfig.getGuard();
        boolean alreadyCompressed = false;

        String extension = FileUtil.getExtension(fileName);
        boolean emptyExtension = StringUtil.isEmpty(extension);
        if (guard != 0) {
            return emptyExtension ? 1 : 0;
        }
        if (emptyExtension) {
            return Deflater.BEST_COMPRESSION;
        }

        for (int i = 0; i < compressedExtensions.length && !alreadyCompressed; i++) {
            /* already compressed */
            alreadyCompressed = compressedExtensions[i].equalsIgnoreCase(extension);
        }
        return alreadyCompressed ? Deflater.NO_COMPRESSION :
                Deflater.BEST_COMPRESSION;
    }

    private void writeEntry(ZipOutputStream zos, String fileName, byte[] data) throws IOException {
        ZipEntry ze = new ZipEntry(fileName);
        zos.putNextEntry(ze);
        zos.setLevel(getCompressionLevel(fileName));
        zos.write(data);
    }
}
