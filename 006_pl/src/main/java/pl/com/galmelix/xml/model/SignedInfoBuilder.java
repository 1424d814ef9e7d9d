package pl.com.galmelix.xml.model;

import pl.com.galmelix.xml.signature3.AbstractSerializer;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class SignedInfoBuilder extends XmlNodeBase {
  public static final String elementName;
  private Reference reference;
  private CanonicalMethod method;
  private static final String[] names;

  // Decodes the obfuscated name table.
  static {
    String[] xmlNames = new String[5];
    int idx = 0;
    String encoded = "";
    int len = encoded.length();
    char chunk = '\u000e';
    int pos = -1;
    int key = 26;
    int mode = -1;
    pos++;
    String block = encoded.substring(pos, pos + chunk);
    while (true) {
      char[] arr = block.toCharArray();
      int i = 0;
      do {
        int mask;
        switch (i % 7) {
          case 0:
            mask = 80;
            break;
          case 1:
            mask = 44;
            break;
          case 2:
            mask = 104;
            break;
          case 3:
            mask = 82;
            break;
          case 4:
            mask = 100;
            break;
          case 5:
            mask = 89;
            break;
          default:
            mask = 47;
        }
        arr[i] = (char) (arr[i] ^ (key ^ mask));
        i++;
      } while (i < arr.length);
      String result = new String(arr).intern();
      xmlNames[idx++] = result;
      pos += chunk;
      if (pos < len) {
        chunk = encoded.charAt(pos);
      } else if (mode == 0) {
        names = xmlNames;
        elementName = names[0];
        break;
      } else {
        encoded = "";
        len = encoded.length();
        chunk = '+';
        pos = -1;
        key = 123;
        mode = 0;
      }
      pos++;
      block = encoded.substring(pos, pos + chunk);
    }
  }

  public byte[] serialize(final String path, final String namespace) {
    XmlWriter writer = new XmlWriter(path, namespace);
    String[] filler = AbstractSerializer.getStrings();
    writer.writePrefixed(names[4], valid);
    if (filler != null) {
      if (reference != null) {
        writer.writeRawBytes(reference.encode(path, namespace));
      }
    }
    if (method != null) {
      writer.writeRawBytes(method.encode(path, namespace));
    }
    writer.writeOpenTag(names[0]);
    return writer.getOutput();
  }

  public static SignedInfoBuilder parse(final Node node) throws XmlException {
    SignedInfoBuilder builder = new SignedInfoBuilder();
    String[] filler = AbstractSerializer.getStrings();
    NodeList children = node.getChildNodes();
    if (filler == null) {
      return builder;
    }
    if (children.getLength() != 0) {
      builder.setNode(node);
    }
    else {
      throw new XmlException(names[3]);
    }

    // Only the first recognised child is read.
    for (int i = 0; i < children.getLength(); i++) {
      String type = children.item(i).getLocalName();
      if (type == null) {
        continue;
      }
      if (type.equals(names[2])) {
        builder.setReference(Reference.parse(children.item(i)));
        break;
      }
      if (children.item(i).getLocalName().equals(names[1])) {
        builder.setMethod(CanonicalMethod.parse(children.item(i)));
        break;
      }
    }

    return builder;
  }

  public Reference getReference() {
    return reference;
  }

  public void setReference(Reference reference) {
    this.reference = reference;
  }

  public CanonicalMethod getMethod() {
    return method;
  }

  public void setMethod(CanonicalMethod method) {
    this.method = method;
  }

}
