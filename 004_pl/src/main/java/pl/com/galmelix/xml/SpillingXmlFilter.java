/*
 * Passes SAX events on to the BaseXmlFilter pipeline but holds back the text of one marked element
 * and forwards it only when that element closes. The element is marked by a start tag whose name
 * and attribute value match entries of lookupStrings, and it is released by the end tag named by
 * lookupStrings[1]. All of this applies only while XmlNodeHolder.get() returns non-null. Text is
 * held in memory as copied chunks until their total passes SIZE_THRESHOLD; after that a spill
 * buffer from XmlSource takes over and isSpilled reports true.
 */
package pl.com.galmelix.xml;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

class SpillingXmlFilter extends BaseXmlFilter {
    /**
     * Filled by the static initializer: index 0 is the start tag name, 1 the end tag name, 2 an
     * attribute name and 3 the value that attribute must have.
     */
    private static final String[] lookupStrings;
    final XmlStreamProcessor owner;
    /**
     * Copies of the character runs received inside the target element, kept in arrival order;
     * bufferedSize holds their total length in chars.
     */
    private ArrayList chunks = new ArrayList();
    private int bufferedSize = 0;
    /**
     * Equals 15 × 1,048,576 chars. With 8192-char runs, 1920 runs sum to exactly 15728640, which
     * is not above the limit, so the 1921st run triggers the spill.
     */
    private static final int SIZE_THRESHOLD = 15728640;
    private XmlSource spillBuffer = null;
    private OutputStreamWriter spillWriter = null;
    private boolean inTargetElement = false;
    private boolean spilled = false;
    /**
     * When false, no spill file is opened or written, although the spill buffer is still created
     * and spilled still becomes true.
     */
    private boolean closeWriterOnEnd = true;

    public boolean isSpilled() {
        return this.spilled;
    }

    public SpillingXmlFilter(XmlStreamProcessor processor, XMLReader xr, boolean closeWriterOnEnd) {
        super(processor, xr);
        this.owner = processor;
        this.closeWriterOnEnd = closeWriterOnEnd;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        String[] controlFlags = XmlNodeHolder.get();
        String ip = attributes.getValue(lookupStrings[2]);
        // With no flags the start event returns here and is not forwarded at all.
        if (controlFlags == null) {
            return;
        }
        // Both the tag name and the attribute value must match. A missing attribute leaves ip null
        // and inTargetElement unchanged.
        if (lookupStrings[0].equals(qName) && (ip != null && lookupStrings[3].equals(ip))) {
            this.inTargetElement = true;
        }
        // Each forwarded start tag discards any buffered chunks, so buffering begins afresh from
        // this element.
        this.chunks.clear();
        super.startElement(uri, localName, qName, attributes);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        String[] controlFlags = XmlNodeHolder.get();
        try {
            boolean isReady = controlFlags != null ? this.inTargetElement : false;
            if (!isReady) {
                super.characters(ch, start, length);
            } else if (this.spillBuffer == null) {
                // SAX parsers may reuse the ch array between calls, so the slice is copied before
                // it is kept.
                char[] data = new char[length];
                for (int i = 0; i < length; i++) {
                    data[i] = ch[start + i];
                }
                this.chunks.add(data);
                this.bufferedSize += length;
                if (this.bufferedSize > SIZE_THRESHOLD) {
                    // too much buffered text: move it to the spill file
                    this.spilled = true;
                    // From here on spillBuffer is non-null, so later text for this element takes
                    // the direct-write branch below.
                    this.spillBuffer = new XmlSource(1);
                    if (this.closeWriterOnEnd) {
                        if (this.spillWriter == null)
                            this.spillWriter = new OutputStreamWriter(new FileOutputStream(this.spillBuffer.getFile()));
                        for (Iterator iter = this.chunks.iterator(); iter.hasNext();) {
                            char[] cbh = (char[]) iter.next();
                            this.spillWriter.write(cbh);
                        }
                    }
                    this.chunks.clear();
                    this.bufferedSize = 0;
                }
            } else if (this.closeWriterOnEnd) {
                this.spillWriter.write(ch, start, length);
            }
        } catch (Exception e) {
            // Any I/O failure is wrapped, so callers see only SAXException.
            throw new SAXException(e);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        String[] controlFlags = XmlNodeHolder.get();
        try {
            // Only the end tag named lookupStrings[1] releases the held text; other end tags
            // inside the target pass straight through.
            if (controlFlags != null && this.inTargetElement && lookupStrings[1].equals(qName)) {
                this.inTargetElement = false;

                if (this.spillBuffer != null) {
                    // The writer is flushed and closed before spillBuffer.toString() is taken, so
                    // every char written reaches the file first.
                    if (this.closeWriterOnEnd) {
                        this.spillWriter.flush();
                        this.spillWriter.close();
                        this.spillWriter = null;
                    }

                    String st = this.spillBuffer.toString();
                    char[] chars = st.toCharArray();
                    super.characters(chars, 0, chars.length);
                    this.spillBuffer = null;
                } else {
                    for (Iterator iter = this.chunks.iterator(); iter.hasNext();) {
                        char[] cbh = (char[]) iter.next();
                        super.characters(cbh, 0, cbh.length);
                    }
                }
            }
            // Forwarded after the held text, so that text stays inside the element in the output.
            super.endElement(uri, localName, qName);
        } catch (Exception e) {
            throw new SAXException(e);
        }
    }

    static {
        String[] strings = new String[4];
        int count = unpack("", '\t', 3, strings, 0);
        unpack("", '\b', 94, strings, count);
        lookupStrings = strings;
    }

    // splits a pool of length-prefixed segments and decodes each segment into target
    private static int unpack(String packed, int firstLength, int key, String[] target, int index) {
        // Example: with firstLength 9 the first string is chars 0 to 8. If more remains, the char
        // at position 9 gives the next length and reading resumes at 10, until pos reaches the end
        // of packed.
        int segmentLength = firstLength;
        int pos = 0;
        while (true) {
            char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
            int k = 0;
            do {
                // Each char is XORed with key ^ mask(k); k restarts at 0 for every segment, so the
                // mask cycle follows the position within the segment.
                chars[k] = (char) (chars[k] ^ (key ^ mask(k)));
                k++;
            } while (k < chars.length);
            target[index++] = new String(chars).intern();
            pos += segmentLength;
            if (pos >= packed.length()) {
                return index;
            }
            segmentLength = packed.charAt(pos);
            pos++;
        }
    }

    private static int mask(int position) {
        switch (position % 7) {
        case 0:
            return 119;
        case 1:
            return 44;
        case 2:
            return 4;
        case 3:
            return 114;
        case 4:
            return 118;
        case 5:
            return 102;
        default:
            return 62;
        }
    }
}
