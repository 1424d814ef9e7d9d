/*
 * Replaces a file reference found in an element's text with the content of that file while passing
 * every other SAX event on unchanged. startElement turns capturing on for one element name when
 * its mode attribute matches a chosen value, and endElement turns it off again at a closing tag.
 * In between, characters gathers trimmed text pieces in textBuffer. Once the buffer holds a
 * complete reference that EncodedFile.parse accepts, the file's content is streamed downstream,
 * either as plain characters or base64-encoded. Element names, the attribute and the markers come
 * from the strings table built in the static block.
 */
package pl.com.galmelix.xml;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.base64.Base64EncodeReader;

class IncludeFilter extends SaxFilter {
    /**
     * True while the text content of the matching element is being captured.
     */
    private boolean capturing = false;
    /**
     * When true, each included file is deleted after its content has been streamed and its reader
     * closed.
     */
    private boolean deleteIncluded = false;
    /**
     * Holds the text gathered since a piece that looked like the start of a reference; it is null
     * until such a piece arrives.
     */
    private String textBuffer = null;

    final XmlFormatter parent;

    public IncludeFilter(XmlFormatter parent, XMLReader xmlReader, boolean deleteIncluded) {
        super(parent, xmlReader);
        this.parent = parent;
        this.deleteIncluded = deleteIncluded;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // The attribute is read for every element, but capturing starts only when the element name
        // and this value both match their table entries.
        String mode = attributes.getValue(strings[5]);
        if (strings[3].equals(qName)) {
            if (mode != null && strings[0].equals(mode)) {
                capturing = true;
            }
        }
        // The start tag is always forwarded, so the element itself stays in the output.
        super.startElement(uri, localName, qName, attributes);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        try {
            if (capturing) {
                // A parser may split one text node over several calls, which is why the pieces are
                // joined in textBuffer.
                String text = new String(ch, start, length).trim();
                // A piece longer than four characters that starts with one marker, or is a prefix
                // of another, starts a new buffer. Any other piece is appended only if a buffer
                // already exists.
                if (text != "" && text.length() > 4
                        && (text.startsWith(strings[1]) || strings[2].startsWith(text))) {
                    textBuffer = "" + text;
                } else {
                    if (textBuffer != null) {
                        textBuffer += text;
                    }
                }
                // While a buffer exists but does not yet hold a whole reference, nothing is
                // forwarded, so a partial reference is held back.
                if (textBuffer != null) {
                    // Only a complete reference is replaced by the file's content
                    if (textBuffer.startsWith(strings[2]) && textBuffer.endsWith(strings[4])) {
                        // If parse returns null, the current piece is passed through as it came.
                        EncodedFile encodedFile = EncodedFile.parse(textBuffer);
                        if (encodedFile != null) {
                            // Content is forwarded in pieces of up to 65536 characters.
                            char[] c = new char[65536];
                            // Mode 1 reads the file as text with the platform default charset, and
                            // any other mode base64-encodes its bytes. Try-with-resources closes
                            // the reader before a deletion.
                            try (Reader in = encodedFile.getMode() == 1
                                    ? new InputStreamReader(new FileInputStream(encodedFile.getFile()))
                                    : new Base64EncodeReader(new FileInputStream(encodedFile.getFile()))) {
                                int n;
                                // The loop ends when read returns 0 or -1.
                                while ((n = in.read(c)) > 0) {
                                    super.characters(c, 0, n);
                                }
                            }
                            if (deleteIncluded) {
                                FileUtil.delete(encodedFile.getFile());
                            }
                        } else {
                            super.characters(ch, start, length);
                        }
                    }
                } else {
                    // No reference has begun, so the text passes through unchanged.
                    super.characters(ch, start, length);
                }
            } else {
                super.characters(ch, start, length);
            }
        } catch (Exception e) {
            throw new SAXException(e);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        try {
            // Capturing ends at the closing tag whose name matches a separate table entry, which
            // need not be the name that started it.
            if (capturing && strings[6].equals(qName)) {
                capturing = false;
            }
            super.endElement(uri, localName, qName);
        } catch (Exception e) {
            throw new SAXException(e);
        }
    }

    /**
     * Seven entries, filled once by the static block and then indexed by position in the methods
     * above.
     */
    private static final String[] strings;

    // Decodes the string constants used by this class
    static {
        // Entries are stored in the order they are decoded, and that order fixes the indexes used
        // above.
        String[] decoded = new String[7];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\n';
        int pos = -1;
        next:
        while (true) {
            int key = 99;
            pos++;
            String chunk = packed.substring(pos, pos + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int j = 0;
                do {
                    int mask;
                    switch (j % 7) {
                        case 0:
                            mask = 115;
                            break;
                        case 1:
                            mask = 44;
                            break;
                        case 2:
                            mask = 27;
                            break;
                        case 3:
                            mask = 43;
                            break;
                        case 4:
                            mask = 102;
                            break;
                        case 5:
                            mask = 111;
                            break;
                        default:
                            mask = 121;
                            break;
                    }
                    // Each character is XORed with the current key combined with a mask picked by
                    // its position modulo seven.
                    chars[j] = (char) (chars[j] ^ (key ^ mask));
                    j++;
                } while (j < chars.length);
                String value = new String(chars).intern();
                switch (stage) {
                    case 0:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(pos);
                            break;
                        }
                        // The table is assigned only after the last chunk has been decoded.
                        strings = decoded;
                        break next;
                    default:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(pos);
                            continue next;
                        }
                        packed = "";
                        packedLength = "".length();
                        chunkLength = '\b';
                        pos = -1;
                        break;
                }
                key = 102;
                pos++;
                chunk = packed.substring(pos, pos + chunkLength);
                stage = 0;
            }
        }
    }
}
