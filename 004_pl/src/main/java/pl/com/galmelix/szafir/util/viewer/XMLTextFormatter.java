/*
 * Pretty-prints an XML byte array into a list of byte arrays, one per output line, indenting
 * nested content by four spaces per level. format runs a SAX parse with an XMLFormatWritter as
 * both content and lexical handler, and the writer records each line into its XMLBuffer. SAX does
 * not report the XML declaration, so getHeader cuts it out of the raw bytes and the writer emits
 * it first. If the first parse fails, the bytes are decoded, re-encoded in the charset named in
 * the document and parsed once more. A second failure becomes IllegalArgumentException.
 */
package pl.com.galmelix.szafir.util.viewer;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

import pl.com.galmelix.szafir.util.XMLSAXParserFactory;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.StringUtil;

class XMLTextFormatter {

  public XMLTextFormatter() {
  }

  public List format(byte[] xml) {
    List result = null;
    String header = getHeader(xml);
    try {
      XMLTextFormatter.XMLFormatWritter formatWritter = new XMLTextFormatter.XMLFormatWritter();
      formatWritter.setXMLHeader(header);
      SAXParser parser = XMLSAXParserFactory.getSaxParserInstance();
      // Registering the writer as lexical handler is what makes comment callbacks reach it;
      // without it comments would be left out of the output.
      parser.setProperty("http://xml.org/sax/properties/lexical-handler", formatWritter);
      parser.parse(new ByteArrayInputStream(xml), formatWritter);
      result = formatWritter.toList();
    } catch (Exception ex) {
      result = null;
    }
    // A null result means the first parse threw, which includes any parser warning, because the
    // writer rethrows those.
    if (result == null) {
      // retry with the bytes re-encoded in the charset declared in the document
      String xmlString = StringUtil.toString(xml);
      // The whole decoded text, not only the header, is searched for the encoding value; with no
      // name found, the platform default charset is used for re-encoding.
      String charsetName = this.getCharsetName(xmlString);
      try {
        XMLTextFormatter.XMLFormatWritter formatWritter = new XMLTextFormatter.XMLFormatWritter();
        formatWritter.setXMLHeader(header);
        SAXParser parser = XMLSAXParserFactory.getSaxParserInstance();
        parser.setProperty("http://xml.org/sax/properties/lexical-handler", formatWritter);
        if (charsetName != null) {
          parser.parse(new ByteArrayInputStream(xmlString.getBytes(charsetName)), formatWritter);
        } else {
          parser.parse(new ByteArrayInputStream(xmlString.getBytes()), formatWritter);
        }

        result = formatWritter.toList();
      } catch (Exception ex) {
        throw new IllegalArgumentException();
      }
    }

    return result;
  }

  /**
   * Returns the XML declaration decoded from the raw bytes, or null when none is found or
   * extraction throws.
   */
  private String getHeader(byte[] xml) {
    try {
      // "<?" and "?>" in a single-byte encoding
      int startTag = ByteArrayUtil.search(xml, new byte[] { 60, 63 });
      int endTag = ByteArrayUtil.search(xml, new byte[] { 63, 62 });
      if (startTag >= 0 && endTag > 0) {
        // Adding 2 keeps both bytes of "?>": for a declaration at offset 0 whose "?>" starts at
        // 36, 38 bytes are copied and decoded with the platform default charset.
        byte[] header = ByteArrayUtil.getArray(xml, startTag, endTag - startTag + 2);
        return new String(header);
      } else {
        // "<?" and "?>" in UTF-16
        startTag = ByteArrayUtil.search(xml, new byte[] { 60, 0, 63 });
        endTag = ByteArrayUtil.search(xml, new byte[] { 63, 0, 62 });
        if (startTag >= 0 && endTag > 0) {
          // These patterns match little-endian UTF-16, where each ASCII character is followed by a
          // zero byte. Prepending one zero byte shifts the run so it decodes as big-endian code
          // units: bytes 3C 00 3F become 00 3C 00 3F, read as "<?". The +3 stops before the last
          // zero byte, and the prepended byte makes up that length.
          byte[] header = ByteArrayUtil.getArray(xml, startTag, endTag - startTag + 3);
          header = ByteArrayUtil.sum(new byte[1], header);
          return new String(header, "UTF-16");
        } else {
          return null;
        }
      }
    } catch (Exception ex) {
      return null;
    }
  }

  /**
   * Takes the first double-quoted value after the word "encoding"; for encoding="ISO-8859-2" it
   * returns ISO-8859-2. Any exception, such as a missing closing quote, gives null.
   */
  private String getCharsetName(String header) {
    try {
      int valueStart = header.indexOf("encoding");
      valueStart = header.indexOf("\"", valueStart) + 1;
      int valueEnd = header.indexOf("\"", valueStart + 1);
      return header.substring(valueStart, valueEnd);
    } catch (Exception ex) {
      return null;
    }
  }

  /**
   * Collects output text into lines; each finished line is stored as bytes in the platform default
   * charset.
   */
  private class XMLBuffer {
    private ArrayList lineList = new ArrayList();
    private StringBuffer lineBuffer;

    public XMLBuffer() {
      this.lineBuffer = new StringBuffer();
    }

    public void append(String value) {
      this.lineBuffer.append(value);
    }

    public void append(char ch) {
      this.lineBuffer.append(ch);
    }

    public void endLine() {
      this.lineList.add(this.lineBuffer.toString().getBytes());
      this.lineBuffer = new StringBuffer();
    }

    /**
     * A pending unterminated line is flushed before the stored list is returned.
     */
    public List toList() {
      if (this.lineBuffer.length() > 0) {
        this.endLine();
      }

      return this.lineList;
    }
  }

  /**
   * Turns SAX callbacks into indented text. lastElement records what was written last: -1 nothing,
   * 0 a start tag still missing its ">", 1 a closed tag or comment, 2 short inline text, 3 wrapped
   * long text; these values match the constants below. tab is the current indent in spaces.
   */
  private class XMLFormatWritter extends DefaultHandler implements LexicalHandler {

    private static final int NONE = -1;
    private static final int START_ELEMENT = 0;
    private static final int END_ELEMENT = 1;
    private static final int CHARACTER_SHORT = 2;
    private static final int CHARACTER_LONG = 3;

    private int TAB = 4;
    private XMLTextFormatter.XMLBuffer buffer;
    private String header;
    private int lastElement;
    private String lastQName;
    private int lastCharacterLength;
    private int tab;

    public XMLFormatWritter() {
      this.buffer = new XMLTextFormatter.XMLBuffer();
      this.header = null;
      this.lastElement = -1;
      this.lastQName = null;
      this.lastCharacterLength = 0;
      this.tab = 0;
    }

    public void setXMLHeader(String header) {
      if (header != null) {
        header = header.trim();
      }

      this.header = header;
    }

    public void startDocument() throws SAXException {
      if (this.header != null) {
        this.buffer.append(this.header);
        this.buffer.endLine();
      }

    }

    public void endDocument() throws SAXException {
    }

    /**
     * A still-open parent tag is closed with ">" and the indent deepened, and every element after
     * the first starts on a new line. For <a><b/></a> the lines come out as "<a>", "    <b/>",
     * "</a>".
     */
    public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
      if (this.lastElement == 0) {
        this.buffer.append(">");
        this.tab += this.TAB;
      }

      if (this.lastElement != -1) {
        this.buffer.endLine();
      }

      this.buffer.append(StringUtil.fillRight("", this.tab, ' '));
      this.buffer.append("<");
      this.buffer.append(qName);

      for (int i = 0; i < attrs.getLength(); ++i) {
        String attrQName = attrs.getQName(i);
        String attrValue = attrs.getValue(i);
        this.buffer.append(" ");
        this.buffer.append(attrQName);
        this.buffer.append("=\"");
        this.buffer.append(attrValue);
        this.buffer.append("\"");
      }

      this.lastElement = 0;
      this.lastQName = qName;
    }

    /**
     * An element whose start tag is still open and whose name matches lastQName closes as "/>".
     * After wrapped text the line is ended first; after a closed child the line is ended and the
     * indent drops one level, undoing the increase made when that child opened.
     */
    public void endElement(String uri, String localName, String qName) throws SAXException {
      if (this.lastElement == 0) {
        if (qName.equals(this.lastQName)) {
          this.buffer.append("/>");
        } else {
          this.buffer.append(">");
        }
      } else if (this.lastElement == 3) {
        this.buffer.endLine();
      }

      // After short text the closing tag stays on the same line, so <a>text</a> keeps its one-line
      // form and tab is left unchanged.
      if (this.lastElement != 0 || !qName.equals(this.lastQName)) {
        if (this.lastElement == 1) {
          this.buffer.endLine();
          this.tab -= this.TAB;
          this.buffer.append(StringUtil.fillRight("", this.tab, ' '));
        } else if (this.lastElement == 3) {
          this.buffer.append(StringUtil.fillRight("", this.tab, ' '));
        }

        this.buffer.append("</");
        this.buffer.append(qName);
        this.buffer.append(">");
      }

      this.lastElement = 1;
      this.lastQName = qName;
    }

    /**
     * Whitespace-only chunks write nothing but still clear lastQName, so an element holding only
     * whitespace closes as "<a></a>" instead of "<a/>".
     */
    public void characters(char[] ch, int start, int length) throws SAXException {
      String value = new String(ch, start, length);
      if (value.trim().length() > 0) {
        if (this.lastElement == 0) {
          this.buffer.append(">");
        }

        // Text longer than 80 characters, or a further chunk of text already being wrapped (a
        // parser may deliver text in several calls), is laid out one level deeper at 80 visible
        // characters per line; characters below 32, such as line breaks and tabs, are dropped.
        if (this.lastElement == 3 || value.length() > 80) {
          this.tab += this.TAB;
          // count carries on from the previous chunk so wrapping continues mid-line: a
          // 200-character value breaks at 0, 80 and 160, giving lines of 80, 80 and 40, and a
          // following chunk starts at count 40, filling that line to 80 before breaking.
          int count = this.lastElement == 3 ? this.lastCharacterLength : 0;

          for (int i = 0; i < value.length(); ++i) {
            char c = value.charAt(i);
            if (c >= 32) {
              if (count % 80 == 0 && (this.lastElement != 3 || count > 0)) {
                this.buffer.endLine();
                this.buffer.append(StringUtil.fillRight("", this.tab, ' '));
              }

              this.buffer.append(c);
              ++count;
            }
          }

          // The indent is restored so the closing tag lines up with its start tag.
          this.tab -= this.TAB;
          this.lastElement = 3;
          this.lastCharacterLength = count;
        } else {
          this.buffer.append(value);
          this.lastElement = 2;
        }
      }

      this.lastQName = null;
    }

    /**
     * Non-empty comments go on their own line at the current indent. A comment of several lines
     * puts each trimmed line one level deeper, with the closing "-->" on a line of its own, while
     * a one-line comment stays as "<!-- text -->".
     */
    public void comment(char[] ch, int start, int length) throws SAXException {
      String comment = new String(ch, start, length);
      comment = comment.trim();
      if (comment.length() > 0) {
        if (this.lastElement == 0) {
          this.buffer.append(">");
          this.tab += this.TAB;
        }

        this.buffer.endLine();
        this.buffer.append(StringUtil.fillRight("", this.tab, ' '));
        this.buffer.append("<!--");
        String[] token = StringUtil.toTokenArray(comment, "\n");
        if (token.length != 1) {
          for (int i = 0; i < token.length; ++i) {
            this.buffer.endLine();
            this.buffer.append(StringUtil.fillRight("", this.tab + this.TAB, ' '));
            this.buffer.append(token[i].trim());
          }

          this.buffer.endLine();
          this.buffer.append(StringUtil.fillRight("", this.tab, ' '));
        } else {
          this.buffer.append(" ");
          this.buffer.append(comment);
          this.buffer.append(" ");
        }

        this.buffer.append("-->");
        // Marking the comment as a closed child makes the next end tag start a new line and drop
        // the indent.
        this.lastElement = 1;
        this.lastQName = "_comment_";
      }

    }

    /**
     * Rethrowing warnings as well as errors makes any parser complaint fail the parse, which sends
     * format down its retry path.
     */
    public void error(SAXParseException ex) throws SAXException {
      throw ex;
    }

    public void fatalError(SAXParseException ex) throws SAXException {
      throw ex;
    }

    public void warning(SAXParseException ex) throws SAXException {
      throw ex;
    }

    /**
     * CDATA content still arrives through characters, so it is written as ordinary text without
     * CDATA markers.
     */
    public void startCDATA() throws SAXException {
    }

    public void endCDATA() throws SAXException {
    }

    public void startEntity(String value) throws SAXException {
    }

    public void endEntity(String value) throws SAXException {
    }

    public void startDTD(String name, String publicId, String systemId) throws SAXException {
    }

    public void endDTD() throws SAXException {
    }

    /**
     * The XML declaration is not reported here, so it is not written twice alongside the header.
     */
    public void processingInstruction(String target, String data) throws SAXException {
      this.buffer.append("<?");
      this.buffer.append(target);
      this.buffer.append(" ");
      this.buffer.append(data);
      this.buffer.append("?>");
      this.buffer.endLine();
    }

    public List toList() {
      return this.buffer.toList();
    }
  }
}
