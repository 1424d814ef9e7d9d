/*
 * A SAX filter that passes events through unchanged, except for text inside one kind of marked
 * element, where it replaces an inline directive with the contents of a file. startElement sets
 * the active flag when the element's qualified name is strings[2] and its strings[3] attribute
 * equals strings[4]. endElement clears the flag when an element with that name closes. While the
 * flag is set, characters joins trimmed text chunks in pendingText, because SAX may split one
 * directive over several calls. Once the text starts with strings[0] and ends with strings[1],
 * FileLocator parses it, and the file is streamed downstream in its place, optionally deleted
 * afterwards.
 */
package pl.com.galmelix.xml;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;

import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.base64.Base64EncodingReader;

class IncludeFilter extends XMLFilterImpl {
    final XmlTransformer context;
    
    // state
    private boolean active = false;

    // options
    private boolean deleteAfterLoad = false;

    // private buffers
    private String pendingText = null;

    /**
     * Creates new instance of the include filter.
     *
     * @param parent parent transformer
     */
    public IncludeFilter(XmlTransformer parent, XMLReader parentReader, boolean deleteAfterLoad) {
        super(parentReader);
        this.context = parent;
        this.deleteAfterLoad = deleteAfterLoad;
    }

    /**
     * Activation needs all three checks to pass: the element name, the attribute being present,
     * and the attribute's value. The element event is still forwarded, so the marked element
     * itself stays in the output.
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        // compare attributes and attribute names
        String attr = atts.getValue(strings[3]);
        if (strings[2].equals(qName) && (null != attr) && strings[4].equals(attr)) {
            this.active = true;
        }
        // call superclass
        super.startElement(uri, localName, qName, atts);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        try {
            // plain text
            if (this.active) {
                // Whitespace around each chunk is trimmed before matching, so spaces at chunk
                // boundaries are lost from the joined directive.
                String content = (new String(ch, start, length)).trim();

                // starts next part of possible directive?
                if (("" != content)
                        && (content.length() > 4)
                        && (content.startsWith(strings[0]) || strings[0].startsWith(content))) {
                    // A chunk longer than four characters that begins with strings[0], or is
                    // itself a prefix of it, starts a new directive and replaces any text still
                    // pending.
                    pendingText = "" + content;
                } else if (null != pendingText) {
                    // Once a directive is pending, later chunks are appended here and are not
                    // forwarded. Only the loaded file's content, if any, reaches the output in
                    // their place.
                    pendingText = pendingText + content;
                }
                // when directive is complete
                if ((null != pendingText)
                        && pendingText.startsWith(strings[0])
                        && pendingText.endsWith(strings[1])) {
                    // load referenced file
                    FileLocator ft = FileLocator.parse(pendingText);
                    // A null locator means the joined text could not be parsed, so only the
                    // current chunk is forwarded as it came.
                    if (null != ft) {
                        Reader reader = null;
                        // Type 0 streams the file's bytes through Base64EncodingReader. Type 1
                        // decodes them as text with InputStreamReader's default charset.
                        switch (ft.getType()) {
                            case 0:
                                reader = new Base64EncodingReader(new FileInputStream(ft.getFile()));
                                break;
                            case 1:
                                reader = new InputStreamReader(new FileInputStream(ft.getFile()));
                                break;
                        }
                        // stream it
                        char[] chars = new char[65536];
                        // The file is forwarded in blocks of up to 65536 characters, each as its
                        // own characters event, so downstream handlers get the content split
                        // across several calls.
                        int readed = 0;
                        while ((readed = reader.read(chars)) > 0) {
                            super.characters(chars, 0, readed);
                        }
                        reader.close();
                        // delete if needed
                        if (deleteAfterLoad) {
                            // Deletion happens only after the whole file has been streamed and the
                            // reader closed, so a read failure leaves the file in place.
                            FileUtil.delete(ft.getFile());
                        }
                    } else {
                        // directive could not be parsed - print as-is
                        super.characters(ch, start, length);
                    }
                } else if (null == pendingText) {
                    // no directive pending - print as-is
                    super.characters(ch, start, length);
                }
            } else {
                // text to print outside directive - print as-is
                super.characters(ch, start, length);
            }
        } catch (Exception e) {
            // wrap to SAX exception
            throw new SAXException(e);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Any failure, including one from a downstream handler, is wrapped into a SAXException.
        try {
            // only if directive active
            if (this.active && strings[2].equals(qName)) {
                // mark directive not active
                this.active = false;
            }
            // call superclass
            super.endElement(uri, localName, qName);
        } catch (Exception e) {
            // wrap to SAX exception
            throw new SAXException(e);
        }
    }

    /**
     * Five marker values: [0] starts a directive, [1] ends it, [2] is the element name, [3] the
     * attribute name, and [4] the attribute value that switches the filter on.
     */
    private static final String[] strings;

    static {
        String[] t = new String[5];
        t[0] = decode("");
        t[1] = decode("");
        t[2] = decode("");
        t[3] = decode("");
        t[4] = decode("");
        strings = t;
    }

    // strings are stored XOR-masked
    private static String decode(String masked) {
        // Each character is XORed with a key that repeats every five positions. For example, index
        // 7 gives 7 % 5 = 2, so key 58 is used.
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 53;
                    break;
                case 1:
                    key = 96;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 8;
                    break;
                default:
                    key = 40;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns the canonical String instance for the decoded text.
        return new String(chars).intern();
    }
}
