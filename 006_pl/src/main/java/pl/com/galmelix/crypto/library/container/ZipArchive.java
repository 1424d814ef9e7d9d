/*
 * Gathers ZipPackager entries under a size budget and builds an in-memory zip from them. addEntry
 * accepts an entry only while the sum of entry lengths stays within maxSize. setState pushes a
 * Status into the config of every entry currently held. toZipBytes walks the entries in insertion
 * order, and each packager writes its data into the shared zip stream and its description into an
 * XML index. The index is then stored as the last zip entry.
 */
package pl.com.galmelix.crypto.library.container;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import pl.com.galmelix.crypto.library.archive.Status;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.xml.XMLBuilder;

public class ZipArchive {
    /**
     * This is an upper bound on the sum of getTotalLength over the accepted entries; it is checked
     * only in addEntry.
     */
    private long maxSize = 0L;
    private ArrayList<ZipPackager> entries = new ArrayList<>();
    private long totalSize = 0L;
    private Status state = Status.NONE;

    public ZipArchive(long maxSize) {
        this.maxSize = maxSize;
    }

    public boolean addEntry(ZipPackager entry) {
        boolean ok = true;
        // The first entry is always accepted, even if it alone exceeds maxSize. With maxSize 100,
        // entries of 60 then 50 give 110 > 100, so the second is rejected and totalSize stays 60.
        if (this.entries.size() != 0 && this.totalSize + entry.getTotalLength() > this.maxSize) {
            ok = false;
        }
        if (ok) {
            this.entries.add(entry);
            this.totalSize += entry.getTotalLength();
        }
        return ok;
    }

    public long getTotalSize() {
        return this.totalSize;
    }

    public int getEntryCount() {
        return this.entries.size();
    }

    /**
     * Only entries already added receive the mode; entries added afterwards keep whatever their
     * config held.
     */
    public void setState(Status state) {
        for(int i = 0; i < this.entries.size(); ++i) {
            ZipPackager entry = this.entries.get(i);
            entry.getConfig().setMode(state);
        }
        this.state = state;
    }

    public byte[] toZipBytes() throws IOException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        ZipOutputStream zos = null;

        try {
            zos = new ZipOutputStream(bout);
            XMLBuilder builder = new XMLBuilder();
            builder.openXML(strings[7], strings[4], true);
            builder.startOpenTag(strings[6]);
            builder.endOpenTag(true);

            for(int i = 0; i < this.entries.size(); ++i) {
                ZipPackager packager = this.entries.get(i);
                // The number handed to fillLeft is 1-based, with width 4 and fill '0'; the first
                // entry passes "1".
                String filenameProposal = StringUtil.fillLeft(Integer.toString(i + 1), 4, '0') + "";

                // Each entry's index section is framed by the same opening and closing tags, and
                // the packager fills the part in between.
                builder.addString(strings[0]);
                builder.openTag(strings[5], true);
                // The packager writes into the same ZipOutputStream, so its zip entries come
                // before the index entry.
                packager.writeTo(zos, filenameProposal, builder);
                builder.addString(strings[9]);
                builder.closeTag(strings[1], true);
            }

            builder.closeTag(strings[8]);
            String indexContents = builder.toXMLString();
            byte[] indexData = indexContents.getBytes(strings[2]);
            // The index goes in after the loop, once the builder holds every entry's section.
            zos.putNextEntry(new ZipEntry(strings[3]));
            zos.write(indexData);
        } finally {
            if (zos != null) {
                zos.flush();
                zos.close();
            }
        }

        // read only after the zip stream is closed, so the archive is complete
        return bout.toByteArray();
    }

    private static final String[] strings;

    // decodes the packed string table: two data parts, each a run of chunks
    // where every chunk after the first is preceded by its length
    static {
        String[] decoded = new String[10];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 4;
        int pos = -1;
        int key = 73;
        boolean secondPart = false;
        while (true) {
            pos++;
            // Same chunk layout as described above: the first part starts with a chunk length of
            // 4, the second part with 7, and at most 10 chunks fit in the array.
            decoded[count++] = decode(data.substring(pos, pos + chunkLength), key);
            pos += chunkLength;
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            secondPart = true;
            data = "";
            dataLength = data.length();
            chunkLength = 7;
            pos = -1;
            key = 110;
        }
        strings = decoded;
    }

    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 67;
                    break;
                case 1:
                    mask = 47;
                    break;
                case 2:
                    mask = 62;
                    break;
                case 3:
                    mask = 48;
                    break;
                case 4:
                    mask = 65;
                    break;
                case 5:
                    mask = 84;
                    break;
                default:
                    mask = 18;
                    break;
            }
            // For example, with key 73 at index 0, mask 67 gives 73 ^ 67 = 10 as the XOR value.
            chars[i] = (char) (chars[i] ^ (key ^ mask));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
}
