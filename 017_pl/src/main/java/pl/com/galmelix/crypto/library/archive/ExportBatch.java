/*
 * Groups ExportPayload volumes under a size cap and packs them into one in-memory ZIP archive.
 * Callers add payloads with addVolume, may push a Status mode into each payload's settings with
 * setMethod, then call build. build has each payload write its own entries under a numbered path
 * prefix into a shared ZipOutputStream, while an XMLBuilder collects the entry names per volume.
 * That XML is written last, as its own entry, and the finished archive is returned as a byte
 * array.
 */
package pl.com.galmelix.crypto.library.archive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.xml.XMLBuilder;
import pl.com.galmelix.xml.XmlNodeHolder;

public class ExportBatch {
    private static final String[] STRINGS;

    static {
        // Used by build: index 3 and 1 open the XML, 5 is the root tag, 4 the per-volume tag, 0 is
        // added before each volume tag, 1 is also the charset for the XML bytes and 2 the index
        // entry name.
        STRINGS = new String[] {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
        };
    }

    // Decodes an XOR-masked string constant.
    private static String decode(String masked) {
        // XOR with the same key undoes itself. For index 6, 6 % 5 = 1, so that character is XOR-ed
        // with 15.
        char[] data = masked.toCharArray();
        for (int i = 0; i < data.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 15;
                    break;
                case 2:
                    key = 9;
                    break;
                case 3:
                    key = 1;
                    break;
                default:
                    key = 12;
                    break;
            }
            data[i] = (char) (data[i] ^ key);
        }
        return new String(data).intern();
    }

    /**
     * Cap on the combined getSize() of accepted volumes; total is the running sum of those sizes.
     */
    private long limit = 0;
    private ArrayList<ExportPayload> volumes = new ArrayList<>();
    private long total = 0;
    private Status method = Status.NONE;

    public ExportBatch(long maxVolumeSize) {
        this.limit = maxVolumeSize;
    }

    public boolean addVolume(ExportPayload volume) {
        // The first volume is accepted even if it alone exceeds the limit. Later ones fit only
        // while the total stays at or under it: with limit 100 and total 70, a 30-byte volume is
        // added (total 100), a 31-byte one returns false and changes nothing.
        if (this.volumes.size() == 0 || (this.total + volume.getSize()) <= this.limit) {
            this.volumes.add(volume);
            this.total += volume.getSize();
            return true;
        }
        return false;
    }

    public long getTotalSize() {
        return this.total;
    }

    public int getVolumeCount() {
        return this.volumes.size();
    }

    public void setMethod(Status method) {
        // Only volumes already in the list get the mode; ones added afterwards keep the mode their
        // settings already had.
        for (int i = 0; i < this.volumes.size(); i++) {
            this.volumes.get(i).getConfig().setMode(method);
        }
        this.method = method;
    }

    public byte[] build() throws IOException {
        boolean setupDone = ArchiveSettings.isSetupDone();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ZipOutputStream stream = null;
        try {
            stream = new ZipOutputStream(bos);
            XMLBuilder pwArchive = new XMLBuilder();
            pwArchive.openXML(STRINGS[3], STRINGS[1], true);
            pwArchive.startOpenTag(STRINGS[5]);
            pwArchive.endOpenTag(true);
            int i = 0;
            while (i < this.volumes.size()) {
                ExportPayload pair = this.volumes.get(i);
                int num = i + 1;
                // The 1-based number is left-filled with '0' to width 4, so the third volume gets
                // prefix 0003.
                String pathPrefix = StringUtil.fillLeft(Integer.toString(num), 4, '0') + "";
                pwArchive.addString(STRINGS[0]);
                pwArchive.openTag(STRINGS[4], true);
                // The payload writes its entries into the shared stream and adds its names to the
                // XML between this volume's open and close tags.
                pair.writeEntries(stream, pathPrefix, pwArchive);
                pwArchive.addString(STRINGS[0]);
                pwArchive.closeTag(STRINGS[4], true);
                i = num;
            }
            pwArchive.closeTag(STRINGS[5]);
            // The XML is encoded only after every volume has been written, so it is the archive's
            // last entry.
            byte[] dataBytes = pwArchive.toXMLString().getBytes(STRINGS[1]);
            ZipEntry entry = new ZipEntry(STRINGS[2]);
            stream.putNextEntry(entry);
            stream.write(dataBytes);
        } finally {
            if (stream != null) {
                stream.flush();
                stream.close();
            }
        }
        byte[] result = bos.toByteArray();
        if (XmlNodeHolder.counter != 0) {
            ArchiveSettings.setSetupDone(!setupDone);
        }
        return result;
    }
}
