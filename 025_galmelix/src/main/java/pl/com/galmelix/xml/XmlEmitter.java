package pl.com.galmelix.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import pl.com.galmelix.util.StringUtils;
import pl.com.galmelix.g.markup.FlaggedProperty;
import pl.com.galmelix.g.markup.MarkupWriter;
import pl.com.galmelix.g.markup.Property;

public class XmlEmitter implements XmlContentHandler {
    private MarkupWriter emitter = new MarkupWriter();
    private String text = null;
    private int state = -1;
    private String elementName = null;
    private int savedLevel = 0;
    private int indentLevel = 0;

    private static final FlaggedProperty textToken;
    private static final FlaggedProperty nameToken;
    private static final FlaggedProperty paddedToken;
    private static final FlaggedProperty valueToken;
    private static int indentStep;

    static {
        String[] decoded = new String[13];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u0002';
        int pos = -1;
        load: while (true) {
            int key = 59;
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                // the first character is decoded before the length is checked
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 117;
                            break;
                        case 1:
                            mask = 80;
                            break;
                        case 2:
                            mask = 114;
                            break;
                        case 3:
                            mask = 120;
                            break;
                        case 4:
                            mask = 58;
                            break;
                        case 5:
                            mask = 43;
                            break;
                        default:
                            mask = 8;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);
                String e = new String(chars).intern();
                switch (mode) {
                    case 0:
                        decoded[count++] = e;
                        if ((pos += chunkLength) < dataLength) {
                            chunkLength = data.charAt(pos);
                            break;
                        }
                        literals = decoded;
                        textToken = new FlaggedProperty(decoded[8]);
                        nameToken = new FlaggedProperty(decoded[7]);
                        paddedToken = new FlaggedProperty(decoded[5]);
                        valueToken = new FlaggedProperty(decoded[4], true, false);
                        indentStep = 4;
                        break load;
                    default:
                        decoded[count++] = e;
                        if ((pos += chunkLength) < dataLength) {
                            chunkLength = data.charAt(pos);
                            continue load;
                        }
                        data = "";
                        dataLength = data.length();
                        chunkLength = '\u0002';
                        pos = -1;
                        break;
                }
                key = 16;
                pos++;
                chunk = data.substring(pos, pos + chunkLength);
                mode = 0;
            }
        }
    }

    /**
     * @see XmlContentHandler#handleComment(String)
     */
    @Override
    public void handleComment(String comment) {
        text = comment;
    }

    /**
     * Start of the document, write the opening markup and the pending comment
     * 
     * @throws SAXException
     */
    @Override
    public void startDocument() throws SAXException {
        int f = XmlWriter.getMode();
        emitter.openElement(literals[6]);
        if (f == 0) {
            if (text == null) {
                return;
            }
            emitter.append(text, textToken);
        }
        emitter.closeRow();
    }

    /**
     * Ending of the document
     * 
     * @throws SAXException
     */
    @Override
    public void endDocument() throws SAXException {
        emitter.openElement(literals[10]);
    }

    /**
     * Opening of element, start writing out new element tag and its
     * attributes
     * 
     * @throws SAXException
     */
    @Override
    public void startElement(String uri, String localName,
            String qName, Attributes atts) throws SAXException {

        int f = XmlWriter.getFlag();
        if (f != 0 && state == 0) {
            emitter.append("", textToken);
            indentLevel += indentStep;
        }
        String key;
        String value;
        // without the flag the tag is not written and the first attribute is
        // taken unchecked, starting at the current state
        int i = state;
        if (f != 0) {
            if (state != -1) {
                emitter.closeRow();
            }
            writeIndent(indentLevel);
            emitter.append("", textToken);
            emitter.append(qName, nameToken);
            i = 0;
        }
        boolean checked = f != 0;
        while (!checked || i < atts.getLength()) {
            key = atts.getQName(i);
            value = atts.getValue(i);
            emitter.append(" ");
            emitter.append(key, nameToken);
            emitter.append(literals[0], textToken);
            emitter.append(value, valueToken);
            emitter.append("", textToken);
            i++;
            checked = true;
        }
        state = 0;
        elementName = qName;
        if (StringUtils.getKey() != null) {
            ++f;
            XmlWriter.setMode(f);
        }
    }

    /**
     * Closes the XML tag
     * 
     * @throws SAXException
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        int f = XmlWriter.getMode();
        if (f == 0 && state == 0) {
            if (qName.equals(elementName)) {
                emitter.append(literals[11], textToken);
                state = 1;
                elementName = qName;
                return;
            }
            emitter.append("", textToken);
        }
        if (f == 0 && state == 3) {
            emitter.closeRow();
        }
        if (f == 0 && state == 1) {
            emitter.closeRow();
            indentLevel -= indentStep;
            writeIndent(indentLevel);
        } else if (state == 1 || (f == 0 && state == 3)) {
            writeIndent(indentLevel);
        }
        emitter.append(literals[2], textToken);
        emitter.append(qName, nameToken);
        emitter.append("", textToken);
        state = 1;
        elementName = qName;
    }

    /**
     * Writes content of element; text longer than 80 characters, or text
     * following such text, is broken into indented rows of 80 characters
     * 
     * @throws SAXException
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        String element;
        int f = XmlWriter.getFlag();
        element = new String(ch, start, length);
        element = element.trim();
        if (f == 0) {
            return;
        }
        if (element.length() <= 0) {
            elementName = null;
            return;
        }
        if (state == 0) {
            emitter.append("", textToken);
        }
        emitter.append(new Property(literals[3]));
        emitter.closeCell();
        if (state != 3 && element.length() <= 80) {
            emitter.append(element);
            state = 2;
        } else {
            indentLevel += indentStep;
            // continues the column count of the preceding wrapped text
            int level = (state == 3 ? savedLevel : 0);
            int pos = 0;
            while (pos < element.length()) {
                char c = element.charAt(pos);
                // control characters are dropped
                if (c >= ' ') {
                    if (level % 80 == 0 && !(state == 3 && level <= 0)) {
                        emitter.closeRow();
                        writeIndent(indentLevel);
                    }
                    emitter.append(Character.toString(c));
                    level++;
                }
                pos++;
            }
            indentLevel -= indentStep;
            state = 3;
            savedLevel = level;
        }
        emitter.closeLine();
        emitter.closeFrameTag();
        elementName = null;
    }

    /**
     * Writes out the text on its own row, a text of several lines with one
     * trimmed line per row
     * 
     * @see XmlContentHandler#ignorableWhitespace(char[], int, int)
     */
    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
        int f = XmlWriter.getFlag();
        String w = new String(ch, start, length);
        w = w.trim();
        if (f != 0 && w.length() <= 0) {
            return;
        }
        if ((f != 0 ? state : w.length()) == 0) {
            emitter.append("", textToken);
            indentLevel += indentStep;
        }
        emitter.closeRow();
        writeIndent(indentLevel);
        emitter.append(literals[12], textToken);
        String[] values = StringUtils.split(w, "\n");
        if (f != 0 && values.length == 1) {
            emitter.append(" " + w + " ", paddedToken);
        } else {
            // without the flag the first line is taken unchecked past the end
            int i = (f != 0 ? 0 : values.length);
            boolean checked = f != 0;
            while (!checked || i < values.length) {
                emitter.closeRow();
                writeIndent(indentLevel + indentStep);
                emitter.append(values[i].trim(), paddedToken);
                i++;
                checked = true;
            }
            emitter.closeRow();
            writeIndent(indentLevel);
        }
        emitter.append(literals[1], textToken);
        state = 1;
        elementName = literals[9];
    }

    /**
     * Returns whole XML written out so far
     * 
     * @see Object#toString()
     */
    @Override
    public String toString() {
        return emitter.render();
    }

    private void writeIndent(int level) {
        emitter.indent(level);
    }

    private static final String[] literals;
}
