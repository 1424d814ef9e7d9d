/*
 * Rewrites the character data of one chosen XML element as it passes through a SAX filter chain. A
 * start tag whose attribute matches turns on capture, and a later end tag turns it off. While
 * capture is on, text chunks that look like a file reference are joined in `text` until the whole
 * reference is there. The reference is then parsed into an `XmlSource`, and the file's contents
 * are sent downstream in its place, either as plain text or Base64-encoded. All other events go to
 * the parent filter unchanged.
 */
package pl.com.galmelix.xml;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.base64.Base64EncodingReader;

class ValueFilter extends BaseXmlFilter {

    /**
     * Set by the matching start tag and cleared by the `tags[4]` end tag; character data is
     * inspected only while this is set.
     */
    private boolean capturing = false;
    private boolean deleteAfterRead = false;
    /**
     * Collects a reference across several `characters` calls, because SAX may split one text node
     * into many chunks.
     */
    private String text = null;
    final XmlStreamProcessor context;
    /**
     * Built once when the class loads. Index 0 is the attribute name, 6 and 4 are the start and
     * end element names, and 2 is the attribute value. Indexes 3 and 5 are start markers, and 1 is
     * the end marker.
     */
    private static final String[] tags = tags();

    public ValueFilter(XmlStreamProcessor context, XMLReader xmlReader, boolean deleteAfterRead) {
        super(context, xmlReader);
        this.context=context;
        this.deleteAfterRead = deleteAfterRead;
    }

    @Override
    public void startElement(String uri, String localName, String nqName, Attributes attrs) throws SAXException {
        final String[] nodeHolder = XmlNodeHolder.get();
        final String name = attrs.getValue(tags[0]);

        if (nodeHolder == null) {
            return;
        }
        // Capture starts only when all three checks pass. For example, a `tags[6]` element whose
        // `tags[0]` attribute holds any other value passes through without capture.
        if (tags[6].equals(nqName) && name != null && tags[2].equals(name)) {
            capturing = true;
        }
        super.startElement(uri, localName, nqName, attrs);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        final String[] nodeHolder = XmlNodeHolder.get();

        try {
            // Only the end tag's qualified name is checked, so capture can stop at an element
            // other than the one that started it.
            if (nodeHolder != null && this.capturing && tags[4].equals(qName)) {
                this.capturing = false;
            }
            super.endElement(uri, localName, qName);
        } catch (Exception e) {
            throw new SAXException(e);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        final String[] nodeHolder = XmlNodeHolder.get();

        try {
            if (nodeHolder != null && capturing) {
                // Trimmed so that surrounding whitespace does not spoil the prefix and suffix
                // checks.
                String sub = new String(ch, start, length).trim();
                // A chunk longer than four characters that starts with `tags[3]`, or is a prefix
                // of `tags[5]`, starts a new reference. Other chunks are appended only to a
                // reference already begun.
                if (sub != "" && (sub.length()>4) && ((sub.startsWith(tags[3])) || (tags[5].startsWith(sub)))) {
                    text = "" + sub;
                } else if (text != null) {
                    text = text+sub;
                }

                // The reference is complete once it starts with `tags[5]` and ends with `tags[1]`;
                // until then its chunks are held back.
                if (text != null && ((text.startsWith(tags[5])) && (text.endsWith(tags[1])))) {
                    XmlSource valueSource = XmlSource.parse(text);
                    if (valueSource != null) {

                        char[] buf = new char[65536];
                        int read = 0;
                        // Mode 1 reads the file as text; any other mode sends it through
                        // `Base64EncodingReader`. The reader is closed before any deletion.
                        try (Reader reader = valueSource.getMode() == 1 ? new InputStreamReader(new FileInputStream(valueSource.getFile())) : new Base64EncodingReader(new FileInputStream(valueSource.getFile()))) {
                            while ((read = reader.read(buf)) > 0) {
                                super.characters(buf, 0, read);
                            }
                        }

                        // The file is deleted only after its whole contents have been passed on.
                        if (deleteAfterRead) { FileUtil.delete(valueSource.getFile()); }
                    } else {
                        super.characters(ch, start, length);
                    }
                } else if (text == null) {
                    // while a reference is being collected its parts are held back
                    super.characters(ch, start, length);
                }
            } else {
                // Outside capture, or when `XmlNodeHolder` gives null, the chunk is forwarded
                // unchanged.
                super.characters(ch, start, length);
            }
        } catch (Exception e) {
            throw new SAXException(e);
        }
    }

    // decodes the obfuscated string table
    private static String[] tags() {
        String ds = "";
        String[] rtags = new String[7];
        int rst = 0;
        int ln = "".length();
        int rp = 8;
        int dse = -1;
        do {
            int kp = 66;
            dse++;
            String xds = ds.substring(dse, dse + rp);
            int rt = -1;
            do {
                char[] chars = xds.toCharArray();
                int i = 0;
                int l = chars.length;
                do {
                    int key;
                    // The key repeats every seven characters of a segment.
                    switch (i % 7) {
                        case 0: {
                            key = 50;
                            break;
                        }
                        case 1: {
                            key = 74;
                            break;
                        }
                        case 2: {
                            key = 32;
                            break;
                        }
                        case 3: {
                            key = 45;
                            break;
                        }
                        case 4: {
                            key = 21;
                            break;
                        }
                        case 5: {
                            key = 123;
                            break;
                        }
                        default: {
                            key = 87;
                        }
                    }
                    // Each character is XORed with `kp ^ key`; at position 0 of the first segment
                    // this is 66 ^ 50 = 112.
                    chars[i] = (char) (chars[i] ^ (kp ^ key));
                    i++;
                } while (i < l);
                // Interning makes equal decoded strings share one instance.
                String s = new String(chars).intern();
                rtags[rst++] = s;
                dse += rp;
                // `rt` is -1 on the first segment of a pass and 0 after it; the method returns
                // once `dse` reaches the end of `ds`.
                if (rt == 0) {
                    if (dse >= ln) {
                        return rtags;
                    }
                    rp = ds.charAt(dse);
                } else {
                    if (dse < ln) {
                        rp = ds.charAt(dse);
                        break;
                    }
                    ds = "";
                    ln = "".length();
                    rp = 30;
                    dse = -1;
                }
                kp = 127;
                dse++;
                xds = ds.substring(dse, dse + rp);
                rt = 0;
            } while (true);
        } while (true);
    }

}
