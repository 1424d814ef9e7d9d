package pl.com.galmelix.xml.signing2;

import pl.com.galmelix.xml.signature.DigestMethod;
import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Hyperlink extends XmlNodeBase {

	public final static String tagName;

	private String type = null;

    private URI uri = null ;
	private String title = null ;
	private Section2 info = null ;
	private DigestMethod content = null ;
	private SignedElement metadata = null ;

	public Section2 getInfo() {
		return info ;
	}
	public void setInfo(Section2 info2) {
		info = info2 ;
	}

	public String getType() {
		return type ;
	}
	public void setType(String type2) {
		type = type2 ;
	}
	public DigestMethod getContent() {
		return content ;
	}
	public void setContent(DigestMethod content2) {
		content = content2 ;
	}
	public SignedElement getMetadata() {
		return metadata ;
	}
	public void setMetadata(SignedElement metadata2) {
		metadata = metadata2 ;
	}

	public String getTitle() {
		return title ;
	}
	public void setTitle(String title2) {
		this.title = title2 ;
	}

	public URI getUri() {
		return uri ;
	}
	public void setUri(URI uri2) {
		this.uri = uri2 ;
	}

	public byte[] encode(String prefix, String popolo) {
		boolean restricted = RuntimeFlags.isWriteRestricted();
		XmlWriter writer = new XmlWriter(prefix, popolo);
        writer.writeIndented(Namespace.prefix() + decodedStrings[5]);
        // attributes and the start-tag end are only written when the flag allows it
        if (!restricted) {
            if (type != null) {
                writer.writeAttribute(decodedStrings[0], type );
            }
            if (uri != null) {
                if (uri.toASCIIString().contains("") && !uri.toASCIIString().contains(decodedStrings[8])) {
                    try {
                        uri = new URI( uri.toASCIIString().replace("", decodedStrings[11])  );
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
                writer.writeAttribute(decodedStrings[1], uri.toASCIIString());
            }
            if (title != null) {
                writer.writeAttribute(decodedStrings[7], title);
            }
            writer.writeBlankLine(valid);
        }
        if (info != null) {
            writer.writeRawBytes(info.serialize(prefix + "", popolo));
        }
        writer.writeRawBytes(content.serialize(prefix + "", popolo)) ;
        writer.writeRawBytes(metadata.signWithDefaultPrefix(prefix + "", popolo));
        writer.writeOpenTag(Namespace.prefix() + tagName);

        return writer.getOutput();
	}

    /**
     * Read a reference node.
     * @param node
     *        The XML node to read.
     * @return The object read from node.
     * @throws XmlException
     *         if the node has no children or its URI cannot be built.
     */
    public static Hyperlink parse (Node node) throws XmlException {
        Hyperlink ref = new Hyperlink();
        boolean readEnabled = RuntimeFlags.isReadEnabled();
        ref.setNode(node);

        NamedNodeMap map = node.getAttributes();
        Node item = map.getNamedItem(decodedStrings[3]);
        if (readEnabled) {
            if (item != null) {
                ref.setType(map.getNamedItem(decodedStrings[3]).getNodeValue());
            }
            item = map.getNamedItem(decodedStrings[13]);
            if (item != null) {
                String uriText = map.getNamedItem(decodedStrings[13]).getNodeValue() ;
                if( uriText.contains(decodedStrings[11] ) ){
                    uriText = uriText.replace(decodedStrings[11],"");
                }

                try {
					ref.setUri(new URI(uriText));
				} catch (URISyntaxException e) {
					// fall back to letting URI quote the illegal characters of the raw value
					try {
						ref.setUri(new URI(null,null,map.getNamedItem(decodedStrings[13]).getNodeValue(),null)) ;
					} catch (Exception e2) {
						XmlException excpt = new XmlException(e2.getMessage(), e2);

						throw excpt;
					}

				}
            }
            item = map.getNamedItem(decodedStrings[9]);
            if (item != null) {
                ref.setTitle(map.getNamedItem(decodedStrings[9]).getNodeValue());
            }
            item = node;
        }

        NodeList list = item.getChildNodes();
        if (readEnabled) {
            for (int i = 0 ; i < list.getLength() ; i++) {
                String localName = list.item(i).getLocalName();
                if ((localName != null) && localName.equals(decodedStrings[10])) {
                    Node htn = list.item(i);
                    DigestMethod content = DigestMethod.parse(htn);
                    ref.setContent(content);
                }
                else if ((localName != null) && (list.item(i).getLocalName().equals(decodedStrings[12]))) {
                    Node htn = list.item(i);
                    SignedElement signedel = SignedElement.parseElement(htn);
                    ref.setMetadata(signedel);
                }
                else if ((localName != null) && list.item(i).getLocalName().equals(decodedStrings[6])) {
                    Section2 info = Section2.parse(list.item(i));
                    ref.setInfo(info);
                }
            }
        }
        if (list.getLength() != 0)
            return ref;
        else
            throw new XmlException(decodedStrings[2]);
    }

	private static final String[] decodedStrings;

	static {
		String[] strings = new String[14];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0002';
		int position = -1;
		decoding:
		while (true) {
			int key = 119;
			position++;
			String chunk = encoded.substring(position, position + chunkLength);
			int mode = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int index = 0;
				do {
					int mask;
					switch (index % 7) {
					case 0:
						mask = 82;
						break;
					case 1:
						mask = 127;
						break;
					case 2:
						mask = 100;
						break;
					case 3:
						mask = 37;
						break;
					case 4:
						mask = 93;
						break;
					case 5:
						mask = 28;
						break;
					default:
						mask = 114;
						break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				} while (index < chars.length);
				String decoded = new String(chars).intern();
				strings[count++] = decoded;
				position += chunkLength;
				if (mode == 0) {
					if (position >= encodedLength) {
						break decoding;
					}
					chunkLength = encoded.charAt(position);
				} else {
					if (position < encodedLength) {
						chunkLength = encoded.charAt(position);
						continue decoding;
					}
					// switch to the second encoded table
					encoded = "";
					encodedLength = "".length();
					chunkLength = '\u000b';
					position = -1;
				}
				key = 84;
				position++;
				chunk = encoded.substring(position, position + chunkLength);
				mode = 0;
			}
		}
		decodedStrings = strings;
		tagName = decodedStrings[4];
	}

}
