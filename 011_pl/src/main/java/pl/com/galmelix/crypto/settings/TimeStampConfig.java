/*
 * Holds time-stamping settings: a host, a policy, an authorisation string and an optional
 * DigestMethod. fromNode reads them from a DOM element's attributes and child elements, and toXml
 * writes them back with an XmlWriter. toProperties copies them into a TimeStampingProperties
 * object. Each of these methods, and isAuthorised, branches on whether Settings.getFlags() returns
 * null. All tag names come from the string table built in the static block at the end of the
 * class.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.algorithm.BaseXmlProcessor;

public class TimeStampConfig {

	/**
	 * These start as null and are assigned in the static block. That block comes after these
	 * initializers in the source, so its assignment runs last and sticks. Moving the block above
	 * them would leave both tags null.
	 */
	private static String POLICY_TAG = null;
	private static String HOST_TAG = null;

	private String timeStampHost;
	private String policy;
	/**
	 * Null means no authorisation attribute was read. When Settings.getFlags() returns null,
	 * isAuthorised treats null as authorised, and toProperties does so in every case.
	 */
	private String authorisation = null;
	private DigestMethod digestMethod = null;
	
	public DigestMethod getDigestMethod() {
		return digestMethod;
	}

	public void setDigestMethod(DigestMethod digestMethod) {
		this.digestMethod = digestMethod;
	}

	/**
	 * @return the policy
	 */
	public String getPolicy() {
		return policy;
	}

	/**
	 * @param policy the policy to set
	 */
	public void setPolicy(String policy) {
		this.policy = policy;
	}

	/**
	 * @return the timeStampHost
	 */
	public String getTimeStampHost() {
		return timeStampHost;
	}

	/**
	 * @param timeStampHost the timeStampHost to set
	 */
	public void setTimeStampHost(String timeStampHost) {
		this.timeStampHost = timeStampHost;
	}
	
	public byte[] toXml(String namespaceUri) throws Exception {
		
		// The writer gets an empty root name. The outer element comes from writeIndented and from
		// the final ROOT_TAG call.
		XmlWriter xml = new XmlWriter("", namespaceUri);
		int[] sp = Settings.getFlags();
		xml.writeIndented(strings[7]);
		
		if (sp == null) {
			// The attribute is written only when authorisation is set, so a null value round-trips
			// as an absent attribute.
			if (this.authorisation != null)
				xml.writeAttribute(strings[8], this.authorisation);
			xml.writeBlankLine(true);
		}
		
		if (sp == null) {
			if (this.digestMethod != null)
				xml.writeRawBytes(this.digestMethod.digest("", namespaceUri));
			
			xml.writePrefixed(HOST_TAG, false);
			xml.write(this.timeStampHost);
			xml.writeOpenTag(HOST_TAG);
		}
		
		// The policy is optional and left out when null. The host, by contrast, is written
		// whenever the flags are null.
		if (this.policy != null) {
			xml.writePrefixed(POLICY_TAG, false);
			xml.write(this.policy);
			xml.writeOpenTag(POLICY_TAG);
		}
		
		xml.writeOpenTag(ROOT_TAG);
		
		return xml.getOutput();
	}
	
	public static TimeStampConfig fromNode(Node node) throws XmlException {
		
		TimeStampConfig ts = new TimeStampConfig();
		Node n = null;
		NodeList nl = null;
		
		int[] sp = Settings.getFlags();
		
		NamedNodeMap attributes = node.getAttributes();
		n = attributes.getNamedItem(strings[6]);
		Node parent = node;
		if (sp != null)
			parent = n;
		else if (n != null)
			ts.setAuthorisation(attributes.getNamedItem(strings[8]).getNodeValue());
		
		nl = parent.getChildNodes();
		// Children are scanned in order, and a repeated element overwrites the value taken from an
		// earlier one.
		for (int i = 0; i < nl.getLength(); i++) {
			String localName = nl.item(i).getLocalName();
			
			if (sp != null) {
				if (localName.equals(POLICY_TAG))
					ts.setDigestMethod(DigestMethod.parse(nl.item(i)));
				break;
			}
			
			// Non-element children such as whitespace text have a null local name and are skipped.
			if (localName == null)
				continue;
			
			if (localName.equals(POLICY_TAG)) {
				// Only the element's first child node supplies the text value.
				n = nl.item(i).getChildNodes().item(0);
				ts.setPolicy(BaseXmlProcessor.nodeValueOrEmpty(n));
			} else if (localName.equals(HOST_TAG)) {
				n = nl.item(i).getChildNodes().item(0);
				ts.setTimeStampHost(BaseXmlProcessor.nodeValueOrEmpty(n));
			} else if (localName.equals(strings[2])) {
				ts.setDigestMethod(DigestMethod.parse(nl.item(i)));
			}
		}
		
		return ts;
	}
	
	public TimeStampingProperties toProperties() {
		
		int[] spts = Settings.getFlags();
		
		TimeStampingProperties tsp = new TimeStampingProperties();
		
		// The policy is copied in every case. The host and the authorisation check apply only when
		// Settings.getFlags() returns null.
		tsp.setPolicy(this.policy);
		
		if (spts == null) {
			tsp.setTimeStampHost(this.timeStampHost);
			
			// For example, with flags null, an authorisation whose upper-cased form equals
			// strings[4] gives setAuthorisation(false). A null value or any other value falls
			// through to true.
			if (this.authorisation != null && this.authorisation.toUpperCase().equals(strings[4])) {
				tsp.setAuthorisation(false);
				return tsp;
			}
		}
		
		tsp.setAuthorisation(true);
		
		return tsp;
	}

	public void setAuthorisation(String authorisation) {
		this.authorisation = authorisation;
	}
	
	public boolean isAuthorised() {
		int[] sp = Settings.getFlags();
		
		// With flags null, the value is upper-cased before the comparison, and a null value
		// returns true early.
		String toCompare = this.authorisation;
		
		if (sp == null)
			if (this.authorisation == null)
				return true;
			else
				toCompare = this.authorisation.toUpperCase();
		
		boolean res = toCompare.equals(strings[0]);
		
		// With flags null, the comparison result is inverted: a match with strings[0] means not
		// authorised, and anything else means authorised. Otherwise the raw match is returned.
		if (sp == null)
			if (res)
				return false;
			else
				return true;
		
		return res;
	}

	public static final String ROOT_TAG;

	private static final String[] strings;

	// Decodes the length-prefixed, XOR-masked chunks of data into out from index on; returns the next free index
	private static int decode(String data, int length, int key, String[] out, int index) {
		int pos = 0;
		while (true) {
			// Each chunk after the first is preceded by a char that gives its length. The mask
			// cycles over the position within the chunk modulo 7 and is combined with key before
			// the XOR.
			char[] chars = data.substring(pos, pos + length).toCharArray();
			for (int n = 0; n < chars.length; n++) {
				int mask;
				switch (n % 7) {
				case 0:
					mask = 81;
					break;
				case 1:
					mask = 54;
					break;
				case 2:
					mask = 113;
					break;
				case 3:
					mask = 41;
					break;
				case 4:
					mask = 5;
					break;
				case 5:
					mask = 6;
					break;
				default:
					mask = 36;
					break;
				}
				chars[n] = (char) (chars[n] ^ (key ^ mask));
			}
			// Interns each decoded chunk and advances index, so the next call appends after it.
			out[index++] = new String(chars).intern();
			pos += length;
			if (pos >= data.length())
				return index;
			length = data.charAt(pos);
			pos++;
		}
	}
	
	static {
		String[] decoded = new String[9];
		// The two calls fill the nine slots one after another, with the second starting at the
		// index the first returned. ROOT_TAG, POLICY_TAG and HOST_TAG are then taken from slots 5,
		// 3 and 1.
		int next = decode("", 5, 34, decoded, 0);
		decode("", 12, 45, decoded, next);
		strings = decoded;
		ROOT_TAG = strings[5];
		POLICY_TAG = strings[3];
		HOST_TAG = strings[1];
	}
}
