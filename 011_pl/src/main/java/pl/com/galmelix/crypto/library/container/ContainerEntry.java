/*
 * Holds one signed document with its signature and manifest bytes, plus the ContainerSettings that
 * supply their ZIP names. The constructor rejects null arguments and fixes totalSize, which
 * ContainerArchive uses for its size budget. ContainerArchive.toBytes calls writeTo, which writes
 * the three arrays as ZIP entries under a common prefix and adds tags naming them to the shared
 * XMLBuilder. writeEntry picks a compression level for each entry from its file extension.
 */
package pl.com.galmelix.crypto.library.container;

import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.xml.XMLBuilder;
import pl.com.galmelix.xml.XmlNodeBase;

/**
 * Internal container entry.
 * Ensures that entry is complete group of 3 entities:
 * 1) digitally signed document
 * 2) signature
 * 3) manifest file
 */
public class ContainerEntry {
    private ContainerSettings settings = null;
    private byte[] documentBytes = null;
    private byte[] signatureBytes = null;
    private byte[] manifestBytes = null;
    /**
     * Computed once in the constructor from the three array lengths: arrays of 1000, 256 and 300
     * bytes give 1556.
     */
    private long totalSize;

    public ContainerEntry(ContainerSettings __cs, byte[] __d, byte[] __s, byte[] __m) {
        // Each argument is checked against null with its own entry from messages, and this happens
        // before any field is assigned.
        ParameterValidator.assertNotNull(messages[9], __cs);
        ParameterValidator.assertNotNull(messages[3], __d);
        ParameterValidator.assertNotNull(messages[11], __s);
        ParameterValidator.assertNotNull(messages[4], __m);

        settings = __cs;
        documentBytes = __d;
        signatureBytes = __s;
        manifestBytes = __m;
        totalSize = __d.length + __s.length + __m.length;
    }

    public long getTotalSize() {
        return totalSize;
    }

    ContainerSettings getSettings() {
        return settings;
    }

    /**
     * messages holds fourteen strings used as validation texts, a name suffix and tag names.
     * extensions is a four-element subset of it, picked by fixed indices.
     */
    private static final String[] messages, extensions;

    static {
        String[] __s = new String[14];
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        int chunkLength = 8;
        int position = -1;
        int xorValue = 6;
        boolean secondPart = false;
        // two sources of length-prefixed chunks, each chunk XOR-ed with a cycling key
        while (true) {
            position++;
            // This reader works like the one in ContainerArchive, but with starting chunk lengths
            // 8 and 3, xorValue 6 and then 39, and its own seven-key cycle.
            char[] chars = source.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 7;
                        break;
                    case 1:
                        key = 20;
                        break;
                    case 2:
                        key = 73;
                        break;
                    case 3:
                        key = 18;
                        break;
                    case 4:
                        key = 117;
                        break;
                    case 5:
                        key = 5;
                        break;
                    default:
                        key = 87;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (xorValue ^ key));
                index++;
            } while (index < chars.length);
            __s[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < sourceLength) {
                chunkLength = source.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            secondPart = true;
            source = "";
            sourceLength = "".length();
            chunkLength = 3;
            position = -1;
            xorValue = 39;
        }
        messages = __s;
        // extensions reuses the interned strings at messages indices 7, 10, 12 and 1 instead of
        // building new ones.
        __s = new String[4];
        String[] a8 = messages;
        __s[0] = a8[7];
        __s[1] = a8[10];
        __s[2] = a8[12];
        __s[3] = a8[1];
        extensions = __s;
    }

    void writeTo(ZipOutputStream __z, String __c, XMLBuilder __x) throws IOException {
        String __some0, __some1, __some2;
        // The document is written under the prefix plus the string form of the manifest URI, and
        // the signature under the prefix plus the signature URI. The manifest takes the document's
        // name with messages[2] appended, so all three names share the prefix and stay distinct.
        __some0 = __c + ByteUtils.toUriString(settings.getManifestUri());
        __some1 = ContainerSettings.getSharedValue();
        __some2 = __c + ByteUtils.toUriString(settings.getSignatureUri());
        String __entry = __some0 + messages[2];
        // The three entries are written in a fixed order: document, signature, then manifest.
        writeEntry(__z, __some0, documentBytes);
        writeEntry(__z, __some2, signatureBytes);
        writeEntry(__z, __entry, manifestBytes);

        // One tag is added per written entry, each carrying that entry's ZIP name, in the same
        // order the entries were written.
        __x.addString(messages[0]);
        __x.addTag(messages[5], __some0, true);
        __x.addString(messages[6]);
        __x.addTag(messages[13], __some2, true);
        __x.addString(messages[6]);
        __x.addTag(messages[8], __entry, true);

        if (__some1 == null) {
            XmlNodeBase.setStrings(new String[2]);
        }
    }

    /**
     * Entries whose extension is listed in {@code extensions} are stored without compression.
     */
    private int getCompressionLevel(String __e) {
        String __someVar = ContainerSettings.getSharedValue();
        // With the shared value set, an empty extension and any extension not found in the table
        // both give 9, the strongest level ZipOutputStream accepts. A match, compared ignoring
        // case, gives 0.
        String __ext = FileUtil.getExtension(__e);
        boolean __s0 = StringUtil.isEmpty(__ext);
        if (__someVar == null) {
            return __s0 ? 1 : 0;
        }
        if (__s0) {
            return 9;
        }
        for (int __i0 = 0; __i0 < extensions.length; __i0++) {
            if (extensions[__i0].equalsIgnoreCase(__ext)) {
                return 0;
            }
        }
        return 9;
    }

    private void writeEntry(ZipOutputStream __z, String __nameInZip, byte[] __b) throws IOException {
        ZipEntry __entry = new ZipEntry(__nameInZip);
        __z.putNextEntry(__entry);
        // The level is set after putNextEntry and before write, so it governs the data written for
        // this entry only; each entry can therefore get a different level.
        int __cLevel = getCompressionLevel(__nameInZip);
        __z.setLevel(__cLevel);
        __z.write(__b);
    }
}
