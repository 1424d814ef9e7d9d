/*
 * Holds one export unit, three byte arrays (data, index, meta) plus the settings they belong to,
 * and writes them as three ZIP entries. Its size is fixed at construction as the sum of the array
 * lengths, which ExportBatch checks against its cap. writeEntries names the data and index entries
 * after the file names of the settings' primary and secondary URIs behind the caller's prefix,
 * derives the meta name from the data name, writes the three entries in that order and records the
 * same three names as tags in the caller's XMLBuilder. The compression level is picked per entry
 * from its extension.
 */
package pl.com.galmelix.crypto.library.archive;

import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.xml.XMLBuilder;
import pl.com.galmelix.xml.XmlNodeHolder;

public class ExportPayload {
    private static final String[] STORED_EXTENSIONS;
    private static final String[] STRINGS;

    static {
        // Indices 0 to 3 name the constructor arguments in null checks; 7 is the meta name suffix;
        // 5, 8 and 4 are the data, index and meta tags; 6 is added before each tag.
        STRINGS = new String[] {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
        };
        // Extensions that levelFor matches, ignoring case, to level 0.
        STORED_EXTENSIONS = new String[] {
            decode(""),
            decode(""),
            decode(""),
            decode("")
        };
    }

    // Decodes an XOR-masked string constant.
    private static String decode(String masked) {
        char[] data = masked.toCharArray();
        // A one-character input is XOR-ed with 0x28 here and then again with 63 in the loop, so it
        // ends up under both keys.
        if (data.length == 1) {
            data[0] ^= 0x28;
        }
        for (int i = 0; i < data.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 88;
                    break;
                default:
                    key = 40;
                    break;
            }
            data[i] = (char) (data[i] ^ key);
        }
        return new String(data).intern();
    }

    private ArchiveSettings config = null;
    private byte[] data = null;
    private byte[] index = null;
    private byte[] meta = null;
    private long size;

    public ExportPayload(ArchiveSettings config, byte[] data, byte[] index, byte[] meta) {
        // All four arguments must be non-null; the arrays are kept by reference, not copied.
        ParameterValidator.assertNotNull(STRINGS[0], config);
        ParameterValidator.assertNotNull(STRINGS[2], data);
        ParameterValidator.assertNotNull(STRINGS[3], index);
        ParameterValidator.assertNotNull(STRINGS[1], meta);

        this.config = config;
        this.data = data;
        this.index = index;
        this.meta = meta;
        // Sum of the three lengths: arrays of 1000, 200 and 50 bytes give a size of 1250.
        this.size = (long) (data.length + index.length + meta.length);
    }

    public long getSize() {
        return this.size;
    }

    ArchiveSettings getConfig() {
        return this.config;
    }

    /**
     * Must be called while the stream is between entries; each entry left open here is finished by
     * the next putNextEntry or by closing the stream.
     */
    void writeEntries(ZipOutputStream stream, String pathPrefix, XMLBuilder pwArchive) throws IOException {
        boolean setupDone = ArchiveSettings.isSetupDone();
        String dataName = pathPrefix + ByteUtils.getFileName(this.config.getPrimaryUri());
        String indexName = pathPrefix + ByteUtils.getFileName(this.config.getSecondaryUri());
        // With prefix 0002 and a primary file name of a.bin, the data entry is 0002a.bin and the
        // meta entry is 0002a.bin plus the suffix.
        String metaName = dataName + STRINGS[7];

        writeEntry(stream, dataName, this.data);
        writeEntry(stream, indexName, this.index);
        writeEntry(stream, metaName, this.meta);

        pwArchive.addString(STRINGS[6]);
        pwArchive.addTag(STRINGS[5], dataName, true);
        pwArchive.addString(STRINGS[6]);
        pwArchive.addTag(STRINGS[8], indexName, true);
        pwArchive.addString(STRINGS[6]);
        pwArchive.addTag(STRINGS[4], metaName, true);
        if (setupDone) {
            XmlNodeHolder.counter++;
        }
    }

    // Entries whose extension is in the stored list are written without compression.
    private int levelFor(String str) {
        String normalized = FileUtil.getExtension(str);
        if (!StringUtil.isEmpty(normalized)) {
            for (String indexedName : STORED_EXTENSIONS) {
                if (indexedName.equalsIgnoreCase(normalized)) {
                    return 0;
                }
            }
        }
        // Level 9 is Deflater.BEST_COMPRESSION, used for names with no extension or one not in the
        // list.
        return 9;
    }

    private void writeEntry(ZipOutputStream stream, String name, byte[] content) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        stream.putNextEntry(entry);
        // The level is set before any content of this entry is written, so the whole entry is
        // compressed at it.
        stream.setLevel(levelFor(name));
        stream.write(content);
    }
}
