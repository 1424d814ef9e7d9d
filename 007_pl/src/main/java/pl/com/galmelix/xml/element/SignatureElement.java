package pl.com.galmelix.xml.element;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element2.Envelope3;
import pl.com.galmelix.xml.element2.LabelElement;
import pl.com.galmelix.xml.element2.Reference2;

public class SignatureElement extends Reference2 {

	public static final String elementName;
  private static final String[] strings;

	public byte[] encode(String attrURI, String attrName) {
		XmlWriter w = new XmlWriter(attrURI, attrName);
    String[] strings = Defaults.getValues();

		w.writeIndented(SignatureElement.strings[6]);
		if (strings == null) {
			if (location != null) {
				w.writeAttribute(SignatureElement.strings[3], location.toASCIIString());
      }
      w.writeBlankLine(valid);
			w.writeRawBytes(target.encode(attrURI + "", attrName));
			w.writeRawBytes(handler.encode(attrURI + "", attrName));
			w.writeOpenTag(SignatureElement.strings[2]);
		}

		return w.getOutput();
	}

	public static SignatureElement parse(Node ds_signature) throws XmlException {
		SignatureElement se = new SignatureElement();
    String[] strings = Defaults.getValues();

		// remember the source XML node
		se.setNode(ds_signature);
		NamedNodeMap nnm = ds_signature.getAttributes();
		Node a = nnm.getNamedItem(SignatureElement.strings[5]);
		try {
			if (a != null) {
				se.setLocation(new URI(nnm.getNamedItem(SignatureElement.strings[3]).getNodeValue()));
      }
		} catch (URISyntaxException ex) {
			throw new XmlException(ex.getMessage(), ex);
		}
    NodeList children = ds_signature.getChildNodes();
    int i = 0;
    while(i < children.getLength()) {
      if (strings != null) break;
      String localName = children.item(i).getLocalName();
      if (localName != null) {
        localName = children.item(i).getLocalName();
        if (localName.equals(SignatureElement.strings[4])) {
          LabelElement e = LabelElement.parse(children.item(i));
	      se.setTarget(e);
        } else if (children.item(i).getLocalName().equals(SignatureElement.strings[1])) {
          se.setHandler(Envelope3.fromNode(children.item(i)));
        }
      }
      i++;
    }

		if (children.getLength() == 0) {
			throw new XmlException(SignatureElement.strings[0]);
    }
		return se;
	}

	// decodes the string table
	static {
    String[] decoded = new String[7];
    int count = 0;
    String value = "";
    int limit = value.length();
    char partLength = '-';
    int j = -1;
    int seed = 47;
    boolean last = false;
    while (true) {
      ++j;
      char[] buf = value.substring(j, j + partLength).toCharArray();
      int i = 0;
      do {
        int mask;
        switch (i % 7) {
        case 0:
          mask = 4;
          break;
        case 1:
          mask = 27;
          break;
        case 2:
          mask = 29;
          break;
        case 3:
          mask = 26;
          break;
        case 4:
          mask = 66;
          break;
        case 5:
          mask = 17;
          break;
        default:
          mask = 14;
          break;
        }
        buf[i] = (char) (buf[i] ^ (seed ^ mask));
        i++;
      } while (i < buf.length);
      decoded[count++] = new String(buf).intern();
      j += partLength;
      if (j < limit) {
        partLength = value.charAt(j);
        continue;
      }
      if (last) {
        break;
      }
      value = "";
      limit = value.length();
      partLength = '\u0003';
      j = -1;
      seed = 122;
      last = true;
    }
    strings = decoded;
    elementName = SignatureElement.strings[2];
  }
}
