package pl.com.galmelix.xml.tasks;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.document.TransformBase;

public class Result extends TransformBase {

  public static final String ELEMENT_NAME;
  private String code;
  private static final String[] STRINGS;
  static {
    // Decodes the class's string table.
    String[] strings = new String[5];
    int count = 0;
    String encoded = "";
    int length = "".length();
    char chunkLength = '\u0006';
    int pos = -1;
    int key = 21;
    boolean second = false;
    while (true) {
      pos++;
      char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
        case 0:
          mask = 2;
          break;
        case 1:
          mask = 100;
          break;
        case 2:
          mask = 8;
          break;
        case 3:
          mask = 110;
          break;
        case 4:
          mask = 67;
          break;
        case 5:
          mask = 95;
          break;
        default:
          mask = 113;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      strings[count++] = new String(chars).intern();
      if ((pos += chunkLength) < length) {
        chunkLength = encoded.charAt(pos);
        continue;
      }
      if (second) {
        break;
      }
      encoded = "";
      length = "".length();
      chunkLength = '#';
      pos = -1;
      key = 62;
      second = true;
    }
    STRINGS = strings;
    ELEMENT_NAME = STRINGS[0];
  }

  public Result() {
  }

  public Result(String value, int code) {
    this.value = value;
    this.code = Integer.toString(code);
  }

  public String getCode() {
    return this.code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public byte[] encodeXML(String indent, String prefix) {
    XmlWriter writer = new XmlWriter(indent, prefix);
    boolean enabled = DataObject.isEnabled();
    String[] strings = STRINGS;
    writer.writeIndented(strings[1]);
    String text = this.code;
    if (enabled) {
      if (text != null) {
        writer.writeAttribute(strings[2], this.code);
      }

      writer.writeBlankLine(this.active);
      if (!enabled) {
        return writer.getOutput();
      }
      text = this.value;
    }

    if (text != null) {
      writer.writeEscaped(this.value);
    }

    writer.writeOpenTag(STRINGS[0]);
    return writer.getOutput();
  }

  public static Result decode(Node node) throws XmlException {
    boolean enabled = DataObject.isEnabled();
    if (!node.getLocalName().equals(STRINGS[0])) {
      throw new XmlException(STRINGS[3]);
    } else {
      Result result = new Result();
      result.setNode(node);
      NamedNodeMap attributes = node.getAttributes();
      Node current = attributes.getNamedItem(STRINGS[4]);
      if (enabled) {
        if (current != null) {
          result.setCode(attributes.getNamedItem(STRINGS[4]).getNodeValue());
        }

        current = node;
      }

      Node child = current.getChildNodes().item(0);
      if (enabled) {
        if (child != null) {
          try {
            result.setValue(XmlSerializer.passThrough(child.getNodeValue()));
          } catch (XmlException e) {
            throw passException(e);
          }

          return result;
        }
      }

      result.setValue("");
      return result;
    }
  }

  private static XmlException passException(XmlException e) {
    return e;
  }
}
