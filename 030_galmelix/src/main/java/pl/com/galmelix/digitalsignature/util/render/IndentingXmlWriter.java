/*
 * Acts as a SAX content, lexical and error handler that turns parse events back into XML text laid
 * out as indented lines, gathered by a ChunkCollector built from the formatter configuration.
 * Element, text and comment events append fragments to the current line and flush it when a new
 * line must begin. The state, depth, lastName and column fields carry layout decisions from one
 * event to the next. A header set before parsing becomes the first line, and getLines hands back
 * the result once the parse has finished.
 */
package pl.com.galmelix.digitalsignature.util.render;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

import pl.com.galmelix.digitalsignature.util.archive.ChunkCollector;
import pl.com.galmelix.digitalsignature.util.archive.XmlListParser;
import pl.com.galmelix.util.StringUtil;

class IndentingXmlWriter extends DefaultHandler implements LexicalHandler {

  /**
   * Fragments filled once by the static block; methods pick them by fixed index, up to index 7.
   */
  private static final String[] labels;

  // Unpacks the string table: each chunk is length-prefixed and XOR-masked.
  static {
    String[] decoded = new String[8];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    int chunkLength = 2;
    int pos = -1;
    int key = 17;
    boolean lastGroup = false;
    while (true) {
      pos++;
      String chunk = packed.substring(pos, pos + chunkLength);
      char[] chars = chunk.toCharArray();
      int j = 0;
      do {
        int mask;
        switch (j % 7) {
          case 0:
            mask = 20;
            break;
          case 1:
            mask = 20;
            break;
          case 2:
            mask = 16;
            break;
          case 3:
            mask = 44;
            break;
          case 4:
            mask = 71;
            break;
          case 5:
            mask = 99;
            break;
          default:
            mask = 53;
            break;
        }
        // Each character is XORed with the group key combined with a mask that repeats every seven
        // positions within the chunk.
        chars[j] = (char) (chars[j] ^ (key ^ mask));
        j++;
      } while (j < chars.length);
      decoded[count++] = new String(chars).intern();
      pos += chunkLength;
      if (pos < packedLength) {
        // The character after a chunk gives the next chunk's length; the pos++ at the loop top
        // then steps past it.
        chunkLength = packed.charAt(pos);
        continue;
      }
      // When the first group runs out, the loop restarts on a second group with another key, and
      // the second run-out ends it.
      if (lastGroup) {
        break;
      }
      packed = "";
      packedLength = packed.length();
      chunkLength = 2;
      pos = -1;
      key = 116;
      lastGroup = true;
    }
    labels = decoded;
  }

  /** Indentation step. */
  private int indentStep = 4;

  /** Builder helping in building the output lines. */
  private ChunkCollector builder;

  /** Custom XML header. If present, it is written at the start of the document. */
  private String header;

  /** Writing state;<br>-1 before start,<br>0 inside the start tag,<br>1 after
      an end tag or a comment,<br>2 after short text content,<br>3 after
      wrapped text content.*/
  private int state;

  /** Name of the last element written. */
  private String lastName;

  /** Column counter of the wrapped text, used to continue wrapping. */
  private int column;

  /** Indentation depth for currently written XML tag name. */
  private int depth;

  /** XML formatter configuration. */
  final XmlListParser config;

  public IndentingXmlWriter(XmlListParser config) {
    this.config = config;
    builder = new ChunkCollector(this.config);
    header = null;
    state = -1;
    lastName = null;
    column = 0;
    depth = 0;
  }

  public void setHeader(String header) {
    // Leading and trailing whitespace is removed; null means no header line is written.
    this.header = (header != null) ? header.trim() : null;
  }

  @Override
  public void startDocument() throws SAXException {
    if (header == null) {
      return;
    }
    builder.append(header);
    // Flushing at once keeps the header alone on the first line.
    builder.flushChunk();
  }

  @Override
  public void endDocument() throws SAXException {
  }

  @Override
  public void startElement(
      String namespaceUri,
      String localName,
      String qualName,
      Attributes attributes) throws SAXException {
    // A start tag still open means this element is a child, so the parent's tag is closed and
    // depth grows one step, for example from 4 to 8 spaces.
    if (state == 0) {
      builder.append("");
      depth += indentStep;
    }
    // Every start tag after the first begins on a new line.
    if (state != -1) {
      builder.flushChunk();
    }
    builder.append(
        StringUtil.fillRight("", depth, ' '));
    builder.append("");
    builder.append(qualName);
    for (int i = 0; i < attributes.getLength(); i++) {
      String key = attributes.getQName(i);
      String value = attributes.getValue(i);

      builder.append(" ");
      builder.append(key);
      builder.append(labels[0]);
      builder.append(value);
      builder.append("");
    }
    // State 0 leaves the tag open so an immediate end tag of the same name can close it in short
    // form.
    state = 0;
    lastName = qualName;
  }

  @Override
  public void endElement(
      String namespaceUri,
      String localName,
      String qualName) throws SAXException {
    // An element closed right after opening gets the short ending and no separate end tag.
    if (state == 0) {
      if (qualName.equals(lastName)) {
        builder.append(labels[7]);
      } else {
        builder.append("");
      }
    } else if (state == 3) {
      builder.flushChunk();
    }
    if (state != 0 || !qualName.equals(lastName)) {
      // After a child's end tag or a comment, the end tag takes its own line one step shallower,
      // for example 8 back to 4; after short text it stays on the text's line.
      if (state == 1) {
        builder.flushChunk();
        depth -= indentStep;
        builder.append(
            StringUtil.fillRight("", depth, ' '));
      } else if (state == 3) {
        builder.append(
            StringUtil.fillRight("", depth, ' '));
      }
      builder.append(labels[6]);
      builder.append(qualName);
      builder.append("");
    }
    state = 1;
    lastName = qualName;
  }

  @Override
  public void characters(char[] ch, int start, int length)
      throws SAXException {
    // Whitespace-only runs trim to nothing and are dropped, so the source document's own
    // indentation is not copied.
    String ln = new String(ch, start, length).trim();
    if (ln.length() > 0) {
      if (state == 0) {
        builder.append("");
      }
      // Text up to 80 characters stays beside its tag. Longer text, or text that continues wrapped
      // text, is wrapped one step deeper; 200 characters give lines of 80, 80 and 40.
      if (state != 3 && ln.length() <= 80) {
        builder.append(ln);
        state = 2;
      } else {
        depth += indentStep;
        // SAX may split text over several calls, so wrapping resumes at the saved column to keep
        // breaks every 80 characters.
        int col = (state == 3) ? column : 0;
        for (int i = 0; i < ln.length(); i++) {
          char ch0 = ln.charAt(i);
          // Control characters such as newlines and tabs are skipped and do not advance the
          // column.
          if (ch0 < ' ') {
            continue;
          }
          // Break the line every 80 characters, unless continuing wrapped text at its start.
          if (col % 80 == 0 && !(state == 3 && col <= 0)) {
            builder.flushChunk();
            builder.append(
                StringUtil.fillRight("", depth, ' '));
          }
          builder.append(ch0);
          col++;
        }
        // Depth is restored so the end tag lines up with its start tag.
        depth -= indentStep;
        state = 3;
        column = col;
      }
    }
    // This is cleared even for whitespace-only text, so an element holding only whitespace gets an
    // explicit end tag instead of the short form.
    lastName = null;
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
  public void endEntity(String entity) throws SAXException {
  }

  @Override
  public void comment(char[] ch, int start, int length)
      throws SAXException {
    String ln = new String(ch, start, length);
    ln = ln.trim();
    if (ln.length() <= 0) {
      return;
    }
    // A comment as the first child closes the open start tag and deepens indentation just as a
    // child element would.
    if (state == 0) {
      builder.append("");
      depth += indentStep;
    }
    builder.flushChunk();
    builder.append(
        StringUtil.fillRight("", depth, ' '));
    builder.append(labels[1]);
    // A single-line comment stays on one line; in a multi-line one each trimmed line goes one step
    // deeper, and the comment closes on its own line.
    String ln2[] = StringUtil.toTokenArray(ln, "\n");
    if (ln2.length == 1) {
      builder.append(" ");
      builder.append(ln);
      builder.append(" ");
    } else {
      for (int i = 0; i < ln2.length; i++) {
        builder.flushChunk();
        builder.append(
            StringUtil.fillRight(
            "", depth +
            indentStep, ' '));
        builder.append(ln2[i].trim());
      }
      builder.flushChunk();
      builder.append(
          StringUtil.fillRight("", depth, ' '));
    }
    builder.append(labels[5]);
    // State 1 makes the enclosing end tag go on its own line one step shallower, undoing the depth
    // added above.
    state = 1;
    lastName = labels[3];
  }

  @Override
  public void error(SAXParseException exception) throws SAXException {
    // Errors, fatal errors and warnings alike are rethrown, so the first problem stops the parse.
    throw exception;
  }

  @Override
  public void fatalError(SAXParseException exception)
      throws SAXException {
    throw exception;
  }

  @Override
  public void warning(SAXParseException exception) throws SAXException {
    throw exception;
  }

  @Override
  public void processingInstruction(String target, String data)
      throws SAXException {
    // A processing instruction is written without indentation and flushed as its own line.
    builder.append(labels[4]);
    builder.append(target);
    builder.append(" ");
    builder.append(data);
    builder.append(labels[2]);
    builder.flushChunk();
  }

  @Override
  public void startDTD(String name, String publicId, String systemId)
      throws SAXException {
  }

  @Override
  public void endDTD() throws SAXException {
  }

  /**
   * Gets the list of output document lines.
   * @return document lines.
   */
  public List getLines() {
    return builder.getChunks();
  }
}
