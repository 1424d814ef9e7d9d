/*
 * Holds time-stamping settings (a host, a policy, an optional nested Transformation and an
 * authorisation string), converts them to and from XML and turns them into a
 * TimeStampingProperties object. Element and attribute names come from a nine-entry table built at
 * class load, three of which are also kept in named static fields. fromNode reads the
 * authorisation from an attribute and the other values from child elements; toXml writes them back
 * in a fixed order, embedding the Transformation's own bytes. Flags read from Settings on each
 * call decide which parts are parsed, written and copied.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element3.AbstractEncryptor;

public class TimeStampSettings {
	private static String HOST_TAG;
	private static String POLICY_TAG;
	public static final String ELEMENT_NAME;
	
	private String timeStampHost;
	private String policy;
	/**
	 * Both stay null unless set; toXml skips them when null, and createTimeStampingProperties
	 * treats a null authorisation as authorised.
	 */
	private Transformation transformation = null;
	private String authorisation = null;

	public Transformation getTransformation() {
		return transformation;
	}

	public void setTransformation(Transformation transformation) {
		this.transformation = transformation;
	}

	public String getPolicy() {
		return policy;
	}

	public void setPolicy(String policy) {
		this.policy = policy;
	}

	public String getTimeStampHost() {
		return timeStampHost;
	}

	public void setTimeStampHost(String timeStampHost) {
		this.timeStampHost = timeStampHost;
	}
	
	public byte[] toXml(String element) throws Exception {
		// With the flag at 0 the authorisation attribute, a blank line, the transformation and the
		// host are written; the policy is written whenever non-null, and TAGS[6], the same entry
		// as ELEMENT_NAME, ends the output.
		int w = Settings.getFlag();
		XmlWriter xml = new XmlWriter("", element);

		try {
			xml.writeIndented(TAGS[3]);

			if(w == 0 && authorisation != null) {
				xml.writeAttribute(TAGS[7], authorisation);
			}
			
			if (w == 0) {
				xml.writeBlankLine(true);
			}

			if (w == 0 && transformation != null) {
				// The transformation serializes itself with the same element argument and its
				// bytes are copied in as-is, placing it between the blank line and the host.
				byte[] bytes = transformation.toXml(element);
				xml.writeRawBytes(bytes);
			}

			if (w == 0) {
				xml.writeLine(HOST_TAG, false);
				xml.writeEscaped(timeStampHost);
				xml.writeElement(HOST_TAG);
			}

			if (policy != null) {
				xml.writeLine(POLICY_TAG, false);
				xml.writeEscaped(policy);
				xml.writeElement(POLICY_TAG);
			}
			
			xml.writeElement(TAGS[6]);
		}
		catch(Exception ex) {
			// wrapException returns its argument, so the original exception is rethrown unchanged.
			throw wrapException(ex);
		}

		byte[] data = xml.toByteArray();

		return data;
	}

	public static TimeStampSettings fromNode(Node node) throws XmlException {
		TimeStampSettings settings = new TimeStampSettings();
		int w = Settings.getParseFlag();
		String s;

		NamedNodeMap attrs = node.getAttributes();
		// When the TAGS[4] attribute is present, the authorisation text is taken from the TAGS[7]
		// attribute, the name toXml writes it under.
		Node nd = attrs.getNamedItem(TAGS[4]);
		
		if(w != 0) {
			if (nd != null) {
				settings.setAuthorisation(attrs.getNamedItem(TAGS[7]).getNodeValue());
			}
			nd = node;
		}

		NodeList nl = nd.getChildNodes();
		
		for (int i = 0; i < nl.getLength(); i++) {
			s = nl.item(i).getLocalName();
			
			if (w != 0) {
				// Non-element children have a null local name and are skipped.
				if (s == null) {
					continue;
				}
				s = nl.item(i).getLocalName();
			}

			boolean b = s.equals(POLICY_TAG);
		
			if (w != 0) {
				if (b) {
					// Policy and host text come from the matching element's first child node.
					nd = nl.item(i).getChildNodes().item(0);
					settings.setPolicy(AbstractEncryptor.readNodeValue(nd));
					continue;
				}

				b = nl.item(i).getLocalName().equals(HOST_TAG);
			
				if (b) {
					nd = nl.item(i).getChildNodes().item(0);
					settings.setTimeStampHost(AbstractEncryptor.readNodeValue(nd));
					continue;
				}

				b = nl.item(i).getLocalName().equals(TAGS[5]);
			}
		
			if (b) {
				// A TAGS[5] child is handed whole to Transformation.fromNode, which parses its own
				// content.
				Transformation transformation = Transformation.fromNode(nl.item(i));
				settings.setTransformation(transformation);
			}

			// With the parse flag at 0 only the first child is examined.
			if (w == 0) {
				break;
			}
		}

		return settings;
	}
	
	public TimeStampingProperties createTimeStampingProperties() {
		// Example: a non-zero flag gives a stamp with the policy and authorisation true but no
		// host; flag 0 with a null authorisation also gives true, now with the host set.
		int w = Settings.getFlag();
		TimeStampingProperties stamp = new TimeStampingProperties();
		
		stamp.setPolicy(policy);
		
		if(w != 0) {
			stamp.setAuthorisation(true);
			return stamp;
		}
		
		stamp.setTimeStampHost(timeStampHost);
		
		if(w == 0 && authorisation != null) {
			// The stored text is uppercased first, so only a value equal to TAGS[2] after
			// uppercasing turns authorisation off; any other non-null value turns it on.
			if(authorisation.toUpperCase().equals(TAGS[2])) {
				stamp.setAuthorisation(false);
				return stamp;
			}
			
			stamp.setAuthorisation(true);
			return stamp;
		}
		
		stamp.setAuthorisation(true);
		
		return stamp;
	}

	public void setAuthorisation(String authorisation) {
		this.authorisation = authorisation;
	}

	public boolean isAuthorised() {
		int w = Settings.getFlag();
		String s = this.authorisation;

		// With the flag at 0, null counts as authorised and the uppercased text is compared, the
		// result being the negation of the match; with the flag set, the raw text is compared and
		// a match means authorised.
		if (w == 0) {
			if (s == null) {
				return true;
			}
			s = this.authorisation.toUpperCase();
		}

		boolean equals = s.equals(TAGS[1]);

		if (w == 0) {
			return !equals;
		}
		
		return equals;
	}
	
	private static Exception wrapException(Exception ex) {
	    return ex;
	}

    private static final String[] TAGS;
    // decodes the tag names; the second block uses another key
    static {
        // Same scheme as the digest settings table: chunks XORed with key^mask, masks cycling
        // every seven characters, chunk lengths read inline, and a second pass with its own key
        // and first size, nine entries in all.
        String[] decoded = new String[9];
        int idx = 0;
        String temp = "";
        int len = temp.length();
        char size = 6;
        int pos = -1;
        int key = 20;
        boolean last = false;
        for (;;) {
            char[] array = temp.substring(++pos, pos + size).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0: mask = 34; break;
                    case 1: mask = 110; break;
                    case 2: mask = 4; break;
                    case 3: mask = 28; break;
                    case 4: mask = 8; break;
                    case 5: mask = 39; break;
                    default: mask = 90; break;
                }
                array[i] = (char) (array[i] ^ (key ^ mask));
                i++;
            } while (i < array.length);
            decoded[idx++] = new String(array).intern();
            if ((pos += size) < len) {
                size = temp.charAt(pos);
                continue;
            }
            if (last) {
                break;
            }
            temp = "";
            len = temp.length();
            size = 13;
            pos = -1;
            key = 49;
            last = true;
        }
        TAGS = decoded;
        // These named fields alias entries of TAGS so the methods above can refer to them
        // directly.
        ELEMENT_NAME = TAGS[6];
        POLICY_TAG = TAGS[0];
        HOST_TAG = TAGS[8];
    }
}
