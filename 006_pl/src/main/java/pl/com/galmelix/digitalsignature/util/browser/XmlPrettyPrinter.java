/*
 * Turns SAX parse events into a list of indented output lines, acting as both the content handler
 * and the lexical handler so comments are seen too. Each start or end tag, text run and comment
 * writes into a shared ChunkBuffer, which flushChunk closes off as one line. The fields state,
 * depth and lastElement carry what the previous event was, and that decides whether the next piece
 * joins the current line or starts a new, deeper or shallower one. setHeader must be called before
 * parsing starts, and getLines is read after.
 */
package pl.com.galmelix.digitalsignature.util.browser;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

import pl.com.galmelix.util.StringUtil;

/**
 * Formatuje dokument XML do listy wciętych linii.
 */
class XmlPrettyPrinter extends DefaultHandler implements LexicalHandler {
    /**
     * Only passed on to the ChunkBuffer that collects the lines.
     */
    final XmlListParser options;
    /** Wyjście */
    private ChunkBuffer output;
    /** Nagłówek */
    private String header;
    /** Poprzedni element to: -1:nic, 0:otwarty, 1:zamknięty, 2:krótki tekst, 3:długi tekst */
    private int state;
    /** Ostatnia nazwa elementu */
    private String lastElement;
    /** Aktualna kolumna w zawijanym tekście */
    private int column;
    /** Aktualna głębokość = liczba spacji wcięcia */
    private int depth;
    /** Rozmiar wcięcia */
    private int indentSize = 4;

    /** Wartości mieszane z kluczem bloku przy rozszyfrowywaniu napisów */
    private static final int[] XOR_KEYS = {116, 77, 53, 124, 20, 12, 85};

    /** Napisy przechowywane w postaci zaszyfrowanej */
    private static final String[] STRINGS;

    static {
        // Fills eight slots from two packed blocks; the second block starts writing at the index
        // the first call returns.
        String[] strings = new String[8];
        int count = unpack("", 4, 39, strings, 0);
        unpack("", 9, 100, strings, count);
        STRINGS = strings;
    }

    /**
     * Rozpakowuje blok napisów; długość każdego kolejnego napisu
     * zapisana jest w znaku poprzedzającym go w bloku.
     */
    private static int unpack(String packed, int firstLength, int key, String[] target, int count) {
        // The first piece has the given length; after each piece, the next character gives the
        // length of the following piece. For example, with firstLength 4, characters 0 to 3 form
        // the first piece, the value of character 4 is the next length n, and characters 5 to 4+n
        // form the second piece. Returns the index after the last filled slot.
        int length = firstLength;
        int pos = 0;
        while (true) {
            target[count++] = decode(packed.substring(pos, pos + length), key);
            pos += length;
            if (pos >= packed.length()) {
                return count;
            }
            length = packed.charAt(pos);
            pos++;
        }
    }

    /**
     * Each character is XORed with key XOR the entry at i mod 7, so the seven-entry table repeats
     * along the piece.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int i = 0;
        do {
            chars[i] = (char) (chars[i] ^ (key ^ XOR_KEYS[i % 7]));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    public XmlPrettyPrinter(XmlListParser options) {
        this.options = options;
        this.output = new ChunkBuffer(this.options);
        this.header = null;
        // Starting at -1 makes the first startElement skip the flush, so no empty line comes
        // before the first element.
        this.state = -1;
        this.lastElement = null;
        this.column = 0;
        this.depth = 0;
    }

    public void setHeader(String header) {
        // startDocument writes the trimmed header as a line of its own before any element.
        this.header = header != null ? header.trim() : header;
    }

    @Override
    public void startDocument() throws SAXException {
        if (header != null)  {
            output.appendString(header);
            output.flushChunk();
        }
    }

    @Override
    public void endDocument() throws SAXException {
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // An open parent tag just before this one means it has children, so everything after it
        // goes one indent (4 spaces) deeper.
        if (state == 0) {
            output.appendString("");
            depth += indentSize;
        }
        if (state != -1) {
            output.flushChunk();
        }
        output.appendString(StringUtil.fillRight("", depth, ' '));
        output.appendString("");
        output.appendString(qName);
        for (int i = 0; i < attributes.getLength(); i++) {
            String attName = attributes.getQName(i);
            String attValue = attributes.getValue(i);
            output.appendString(" ");
            output.appendString(attName);
            output.appendString(STRINGS[3]);
            output.appendString(attValue);
            output.appendString("");
        }
        state = 0;
        lastElement = qName;
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // An element with no content, or with only whitespace that left lastElement intact, closes
        // on its own line using a single stored string.
        if (state == 0 && qName.equals(lastElement)) {
            output.appendString(STRINGS[5]);
        } else {
            // State 0 with a different lastElement happens when whitespace-only text cleared
            // lastElement, so the closing tag stays on the same line. After a closed child (state
            // 1), it moves to a new line one level back. After short text (state 2), it stays on
            // the text line.
            if (state == 0) {
                output.appendString("");
            } else if (state == 1) {
                output.flushChunk();
                depth -= indentSize;
                output.appendString(StringUtil.fillRight("", depth, ' '));
            } else if (state == 3) {
                output.flushChunk();
                output.appendString(StringUtil.fillRight("", depth, ' '));
            }
            output.appendString(STRINGS[2]);
            output.appendString(qName);
            output.appendString("");
        }
        state = 1;
        lastElement = qName;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        String txt = new String(ch, start, length);
        // Text that is only whitespace prints nothing and only clears lastElement.
        txt = txt.trim();
        if (txt.length() > 0) {
            if (state == 0) {
                output.appendString("");
            }
            // A second characters call that continues wrapped text (state 3) keeps wrapping even
            // if its own piece is short.
            if (state != 3 && txt.length() <= 80) {
                // krótki tekst zostaje w linii elementu
                output.appendString(txt);
                state = 2;
            } else {
                // The depth is raised only while wrapping, so the lines of wrapped text sit one
                // level under their element.
                depth += indentSize;
                if (state != 3) {
                    column = 0;
                }
                for (int i = 0; i < txt.length(); i++) {
                    char c = txt.charAt(i);
                    // Characters below a space, such as line breaks and tabs, are dropped and do
                    // not count toward the 80 columns.
                    if (c >= ' ') {
                        // co 80 znaków nowa, wcięta linia
                        if (column % 80 == 0) {
                            // state still holds its value from before this call here. For a new
                            // 200-character text, column starts at 0, so lines of 80, 80 and 40
                            // characters are written. A continuation starts no new line until
                            // column reaches the next multiple of 80.
                            if (state != 3 || column > 0) {
                                output.flushChunk();
                                output.appendString(StringUtil.fillRight("", depth, ' '));
                            }
                        }
                        output.appendChar(c);
                        column++;
                    }
                }
                depth -= indentSize;
                state = 3;
            }
        }
        lastElement = null;
    }

    @Override
    public void comment(char[] ch, int start, int length) throws SAXException {
        String txt = new String(ch, start, length);
        txt = txt.trim();
        if (txt.length() > 0) {
            // As in startElement, a comment directly inside an open tag counts as a child and is
            // indented one level deeper.
            if (state == 0) {
                output.appendString("");
                depth += indentSize;
            }
            output.flushChunk();
            output.appendString(StringUtil.fillRight("", depth, ' '));
            output.appendString(STRINGS[0]);
            String[] txtLines = StringUtil.toTokenArray(txt, "\n");
            if (txtLines.length == 1) {
                output.appendString(" ");
                output.appendString(txt);
                output.appendString(" ");
            } else {
                // Each line of a multi-line comment is trimmed and placed on its own line one
                // level deeper, and the closing string then goes on a line at the comment's depth.
                for (int i = 0; i < txtLines.length; i++) {
                    output.flushChunk();
                    output.appendString(StringUtil.fillRight("", depth + indentSize, ' '));
                    txt = txtLines[i];
                    txt = txt.trim();
                    output.appendString(txt);
                }
                output.flushChunk();
                output.appendString(StringUtil.fillRight("", depth, ' '));
            }
            output.appendString(STRINGS[1]);
            // Setting state 1 makes the comment behave like a closed element for the events that
            // follow.
            state = 1;
            lastElement = STRINGS[6];
        }
    }

    @Override
    public void startCDATA() throws SAXException {
    }

    @Override
    public void endCDATA() throws SAXException {
    }

    @Override
    public void startEntity(String name) throws SAXException {
    }

    @Override
    public void endEntity(String name) throws SAXException {
    }

    @Override
    public void startDTD(String name, String publicId, String systemId) throws SAXException {
    }

    @Override
    public void endDTD() throws SAXException {
    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException {
        // The instruction is not preceded by a flush. The flush after it ends the line, and state
        // and depth are left as they were.
        output.appendString(STRINGS[4]);
        output.appendString(target);
        output.appendString(" ");
        output.appendString(data);
        output.appendString(STRINGS[7]);
        output.flushChunk();
    }

    @Override
    public void error(SAXParseException err) throws SAXException {
        // Warnings are rethrown like errors, so any parser diagnostic stops the formatting.
        throw err;
    }

    @Override
    public void fatalError(SAXParseException err) throws SAXException {
        throw err;
    }

    @Override
    public void warning(SAXParseException err) throws SAXException {
        throw err;
    }

    public List getLines() {
        return output.getChunks();
    }
}
