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

public class DigestElement extends Reference2 {

	public static final String elementName;
  private static final String[] strings;

  public byte[] encode(String attrURI, String attrName) {
    String[] strings = Defaults.getValues();
    XmlWriter w = new XmlWriter(attrURI, attrName);

		w.writeIndented(DigestElement.strings[6]);
		if (strings == null) {
			if (location != null) {
				w.writeAttribute(DigestElement.strings[0], location.toASCIIString());
      }
			w.writeBlankLine(valid);
			w.writeRawBytes(target.encode(attrURI + "", attrName));
			w.writeRawBytes(handler.encode(attrURI + "", attrName));
			w.writeOpenTag(DigestElement.strings[1]);
		}

		return w.getOutput();
	}

  public static DigestElement parse(Node node) throws XmlException {
    DigestElement digestElement = new DigestElement();
		digestElement.setNode(node);
    String[] strings = Defaults.getValues();

		NamedNodeMap nnm = node.getAttributes();
    
		try {
			Node a = nnm.getNamedItem(DigestElement.strings[2]);
			if (a != null)
        try {
				  digestElement.setLocation(new URI(nnm.getNamedItem(DigestElement.strings[0]).getNodeValue()));
			  } catch (URISyntaxException ex) {
				  throw ex;
        }
		} catch (URISyntaxException ex) {
			throw new XmlException(ex.getMessage(), ex);
		}
    NodeList children = node.getChildNodes();
    int i = 0;
    while(i < children.getLength()) {
      if (strings != null) break;
      String localName = children.item(i).getLocalName();
      if (localName != null) {
        localName = children.item(i).getLocalName();
        if (localName.equals(DigestElement.strings[3])) {
          LabelElement e = LabelElement.parse(children.item(i));
          digestElement.setTarget(e);
        } else {
          if (children.item(i).getLocalName().equals(DigestElement.strings[4])) {
            digestElement.setHandler(Envelope3.fromNode(children.item(i)));
          }
        }
      }
      i++;
    }

    if (children.getLength() == 0) {
      throw new XmlException(DigestElement.strings[5]);
    }
    
    return digestElement;
	}

  // decodes the string table
  static {
    String[] decoded = new String[7];
    int count = 0;
    String str = "";
    int len = str.length();
    char partLength = '\u0003';
    int i = -1;
    int seed = 35;
    boolean last = false;
    while (true) {
      i++;
      char[] arr = str.substring(i, i + partLength).toCharArray();
      int j = 0;
      do {
        int mask;
        switch (j % 7) {
        case 0:
          mask = 99;
          break;
        case 1:
          mask = 37;
          break;
        case 2:
          mask = 45;
          break;
        case 3:
          mask = 87;
          break;
        case 4:
          mask = 115;
          break;
        case 5:
          mask = 43;
          break;
        default:
          mask = 75;
          break;
        }
        arr[j] = (char) (arr[j] ^ (seed ^ mask));
        j++;
      } while (j < arr.length);
      decoded[count++] = new String(arr).intern();
      i = i + partLength;
      if (i < len) {
        partLength = str.charAt(i);
        continue;
      }
      if (last) {
        break;
      }
      str = "";
      len = str.length();
      partLength = '&';
      i = -1;
      seed = 3;
      last = true;
    }
    strings = decoded;
    elementName = DigestElement.strings[1];
  }
}
