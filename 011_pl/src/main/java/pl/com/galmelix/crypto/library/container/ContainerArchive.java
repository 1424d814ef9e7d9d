/*
 * Collects ContainerEntry objects up to a byte budget and serializes them into one ZIP archive
 * held in memory. addEntry accepts entries while their summed total sizes stay within the limit,
 * keeping a running sum in currentSize. toBytes has each entry write its own ZIP entries and
 * append its tags to one shared XMLBuilder, then stores the finished XML as the last ZIP entry.
 * Most public methods read the static ContainerSettings shared value before doing their work.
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
import pl.com.galmelix.xml.XmlNodeBase;

/**
 * Archive object - sequence of internal container objects.
 */
public class ContainerArchive {
    /**
     * Byte budget for the sum of the entries' getTotalSize values; addEntry enforces it for every
     * entry except the first.
     */
    private long maxSize = 0;
    private ArrayList<ContainerEntry> entries = new ArrayList<ContainerEntry>();
    /**
     * Running sum of getTotalSize over the accepted entries; only addEntry changes it.
     */
    private long currentSize = 0;
    /**
     * Assigned by setCompressionLevel once the loop over the entries has finished.
     */
    private Status compressionLevel = Status.NONE;

    /**
     * The limit is not checked here. With a limit of 0, the first entry is still admitted, and
     * later ones get in only while every size so far is 0.
     */
    public ContainerArchive(long __maxSize) {
        maxSize = __maxSize;
    }

    /**
     * Adds new entry to archive.
     *
     * @param __entry new entry to add to archive
     * @return <code>true</code> if new entry was successfully added,<br>
     *         <code>false</code> if it doesn't fit to current size of archive
     */
    public boolean addEntry(ContainerEntry __entry) {
        String __someVar = ContainerSettings.getSharedValue();
        int __size = entries.size();
        if (__someVar == null) {
            return (__size & 1) != 0;
        }
        // An empty archive takes its first entry whatever its size. After that, an entry is
        // refused if it would push the sum past maxSize: with maxSize 100 and currentSize 60, an
        // entry of 50 gives 110 and returns false.
        if (__size != 0 && currentSize + __entry.getTotalSize() > maxSize) {
            return false;
        }
        entries.add(__entry);
        // The sum grows only on success, so a refused entry leaves both the list and currentSize
        // unchanged.
        currentSize += __entry.getTotalSize();
        return true;
    }

    /**
     * Returns current size.
     *
     * @return current size of archive
     */
    public long getCurrentSize() {
        return currentSize;
    }

    /**
     * Return total count of entries inside archive.
     *
     * @return total count of entries inside archive
     */
    public int getEntryCount() {
        return entries.size();
    }

    /**
     * Sets compression level for all entries.
     *
     * @param __compressionLevel new compression level to be set for all entries
     */
    public void setCompressionLevel(Status __compressionLevel) {
        String __someVar = ContainerSettings.getSharedValue();
        // The level is pushed into each entry's own ContainerSettings; entries added after this
        // call keep whatever level their settings already hold.
        for (int i = 0; i < entries.size(); i++) {
            entries.get(i).getSettings().setCompressionLevel(__compressionLevel);
            if (__someVar == null) {
                return;
            }
        }
        compressionLevel = __compressionLevel;
    }

    /**
     * Serializes all entries to byte array
     *
     * @return byte array representing each entry from archive
     * @throws IOException IOException
     */
    public byte[] toBytes() throws IOException {

        String __someVar = ContainerSettings.getSharedValue();

        // The ZIP is written through to byteArray, which is read only after the finally block
        // closes the stream. Closing finishes the archive, so reading earlier would give
        // incomplete bytes.
        ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
        ZipOutputStream zipOutput = null;
        try {
            zipOutput = new ZipOutputStream(byteArray);

            XMLBuilder __xb = new XMLBuilder();
            // The document and its root element are opened before any entry adds its fragment to
            // the same builder.
            __xb.openXML(xmlNames[5], xmlNames[7], true);
            __xb.startOpenTag(xmlNames[9]);
            __xb.endOpenTag(true);
            ContainerEntry __entry;
            String __depth;
            boolean __closeRoot = true;

            for (int i = 0; i < entries.size(); i++) {
                __entry = entries.get(i);
                // The string of i + 1 is passed to StringUtil.fillLeft with width 4 and '0'.
                // writeTo puts the result in front of each of this entry's ZIP names, so names
                // from different entries do not collide.
                __depth = StringUtil.fillLeft(Integer.toString(i + 1), 4, '0') + "";
                try {
                    __xb.addString(xmlNames[6]);
                    __xb.openTag(xmlNames[2], true);
                    // The entry writes its three ZIP entries and adds its tags between the strings
                    // placed around it here, in list order.
                    __entry.writeTo(zipOutput, __depth, __xb);
                    __xb.addString(xmlNames[1]);
                    __xb.closeTag(xmlNames[4], true);
                } catch (IOException __e) {
                    throw __e;
                }
                if (__someVar == null) {
                    __closeRoot = false;
                    break;
                }
            }
            // The root element is closed only when the loop has run over every entry.
            if (__closeRoot) {
                __xb.closeTag(xmlNames[0]);
            }
            String __xml = __xb.toXMLString();
            // xmlNames[3] serves as the charset name for encoding the XML text. xmlNames[8] names
            // the ZIP entry that holds it, which is written after all content entries.
            byte[] __data = __xml.getBytes(xmlNames[3]);
            ZipEntry __manifest = new ZipEntry(xmlNames[8]);
            zipOutput.putNextEntry(__manifest);
            zipOutput.write(__data);
        } catch (IOException e) {
            throw e;
        } finally {
            if (__someVar == null) {
                zipOutput.close();
            } else if (zipOutput != null) {
                // The stream is flushed and closed here even when an IOException is being
                // rethrown, so the finished ZIP data lands in byteArray on the normal path.
                zipOutput.flush();
                zipOutput.close();
            }
        }
        byte[] __zipBytes = byteArray.toByteArray();
        if (XmlNodeBase.getStrings() == null)
            ContainerSettings.setSharedValue("");
        return __zipBytes;
    }

    /**
     * Names that toBytes passes to XMLBuilder, to String.getBytes as a charset and to ZipEntry as
     * the manifest name; they are filled once by the static block below.
     */
    private static final String[] xmlNames;

    static {
        String[] names = new String[10];
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        int chunkLength = 7;
        int position = -1;
        int xorValue = 70;
        boolean secondPart = false;
        // two sources of length-prefixed chunks, each chunk XOR-ed with a cycling key
        while (true) {
            // position starts at -1, so the first read begins at 0. After each chunk, position
            // lands on a length char, and the next iteration steps past it. With a chunk length of
            // 7, for example, chars 0 to 6 form the first string, char 7 gives the next length,
            // and the next chunk starts at 8.
            position++;
            char[] chars = source.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 42;
                        break;
                    case 1:
                        key = 77;
                        break;
                    case 2:
                        key = 42;
                        break;
                    case 3:
                        key = 68;
                        break;
                    case 4:
                        key = 71;
                        break;
                    case 5:
                        key = 111;
                        break;
                    default:
                        key = 90;
                        break;
                }
                // The mask is xorValue ^ key. With the first source's xorValue of 70 and the key
                // for index 0, which is 42, chars at indices 0, 7, 14 and so on are XOR-ed with
                // 108.
                chars[index] = (char) (chars[index] ^ (xorValue ^ key));
                index++;
            } while (index < chars.length);
            names[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < sourceLength) {
                chunkLength = source.charAt(position);
                continue;
            }
            // When the first source runs out, the loop restarts on the second one with chunk
            // length 11 and xorValue 39. It stops once that source is also used up.
            if (secondPart) {
                break;
            }
            secondPart = true;
            source = "";
            sourceLength = "".length();
            chunkLength = 11;
            position = -1;
            xorValue = 39;
        }
        xmlNames = names;
    }
}
