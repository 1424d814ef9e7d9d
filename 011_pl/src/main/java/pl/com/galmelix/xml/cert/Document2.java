/*
 * Maps a certificate onto an XML element with nine child slots: seven single-valued fields and two
 * repeatable lists. fromSource copies each certificate field's text into a new child object.
 * encode writes a header and prefix through an XmlWriter keyed with the password and salt, then
 * appends each child's signed bytes. parse rebuilds the slots from DOM children by matching their
 * local names. All three read the static state shared by every instance: when it is zero,
 * getMarker is non-zero and the list loops stop after one element, and fromSource advances the
 * state while the node registry is null.
 */
package pl.com.galmelix.xml.cert;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.encoding.Certificate;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.account.Body;
import pl.com.galmelix.xml.account.Cookie;
import pl.com.galmelix.xml.account.Header;
import pl.com.galmelix.xml.account.Host;
import pl.com.galmelix.xml.account.Method;
import pl.com.galmelix.xml.account.Path;
import pl.com.galmelix.xml.account.Query;
import pl.com.galmelix.xml.account.XmlCodec;

public class Document2 extends XmlNodeBase {

	private XmlCodec header = null;
	private Method summary = null;
	private Host settings = null;
	/**
	 * Raw lists of Header and Cookie children; each may hold any number, including none, and keeps
	 * the order in which children were added.
	 */
	private ArrayList entries = new ArrayList();
	private ArrayList items = new ArrayList();
	private Query options = null;
	private Path limits = null;
	private Body rules = null;
	private Trailer trailer = null;

	/**
	 * Shared by all instances; it starts non-zero, so getMarker returns 0 until setState stores 0.
	 */
	private static int state = 44;

	/**
	 * Copies the list into a new array on each call, so changes to the returned array do not reach
	 * the document, unlike getEntryList.
	 */
	public Header[] getEntries() {
		return (Header[]) entries.toArray(new Header[entries.size()]);
	}

	public Cookie[] getItems() {
		return (Cookie[]) items.toArray(new Cookie[items.size()]);
	}

	public Trailer getTrailer() {
		return trailer;
	}

	public void setTrailer(Trailer trailer) {
		this.trailer = trailer;
	}

	/**
	 * Returns the live list, not a copy: adding or removing here changes what encode writes.
	 */
	public ArrayList getItemList() {
		return items;
	}

	public Host getSettings() {
		return settings;
	}

	public void setSettings(Host settings) {
		this.settings = settings;
	}

	public ArrayList getEntryList() {
		return entries;
	}

	public Query getOptions() {
		return options;
	}

	public void setOptions(Query options) {
		this.options = options;
	}

	public Path getLimits() {
		return limits;
	}

	public void setLimits(Path limits) {
		this.limits = limits;
	}

	public Body getRules() {
		return rules;
	}

	public void setRules(Body rules) {
		this.rules = rules;
	}

	public Method getSummary() {
		return summary;
	}

	public void setSummary(Method summary) {
		this.summary = summary;
	}

	public XmlCodec getHeader() {
		return header;
	}

	public void setHeader(XmlCodec header) {
		this.header = header;
	}

	public byte[] encode(String password, String salt) {
		// Read once, so a state change during the call does not alter this encoding.
		boolean markerSet = Document2.getMarker() != 0;
		XmlWriter writer = new XmlWriter(password, salt);
		// The header text is a template from the string table in which every strings[1] occurrence
		// is replaced by the salt.
		String xmlHeader = StringUtil.replace(strings[9], strings[1], salt);
		writer.writeText(xmlHeader, true);
		writer.writePrefixed(strings[0], valid);
		// Output order is fixed: header, summary, settings, each entry, each item, options,
		// limits, rules, trailer, then the closing tag. Any of the seven single fields left null
		// throws NullPointerException here or below.
		writer.writeRawBytes(header.serialize(password + "", salt));
		writer.writeRawBytes(summary.sign(password + "", salt));
		writer.writeRawBytes(settings.sign(password + "", salt));
		// With the marker unset, this loop writes every entry and resets i to 0 once the list is
		// exhausted, so the next loop starts from the first item. With the marker set, it writes
		// one entry and leaves i at 1.
		int i = 0;
		while (true) {
			if (i < getEntries().length) {
				writer.writeRawBytes(getEntries()[i].sign(password + "", salt));
				i++;
				if (markerSet) {
					break;
				}
				if (!markerSet) {
					continue;
				}
				XmlNodeBase.setRegistry(new XmlNodeBase[5]);
			}
			i = 0;
			break;
		}

		// Writes each item, then falls through to the trailing fields once i reaches the item
		// count; with no items, the trailing fields are written at once.
		while (true) {
			if (i < getItems().length) {
				writer.writeRawBytes(getItems()[i].sign(password + "", salt));
				i++;
				if (markerSet) {
					break;
				}
				if (!markerSet) {
					continue;
				}
			}
			writer.writeRawBytes(options.sign(password + "", salt));
			writer.writeRawBytes(limits.sign(password + "", salt));
			writer.writeRawBytes(rules.sign(password + "", salt));
			writer.writeRawBytes(trailer.encode(password + "", salt));
			writer.writeOpenTag(strings[7]);
			break;
		}
		return writer.getOutput();
	}

	/**
	 * Attaches the DOM node, then walks its children once in document order.
	 */
	public static Document2 parse(Node node) throws XmlException {
		Document2 document = new Document2();
		boolean markerSet = Document2.getMarker() != 0;
		document.setNode(node);
		NodeList nodelist = node.getChildNodes();
		int i = 0;
		while (i < nodelist.getLength()) {
			String localName = nodelist.item(i).getLocalName();
			// With the marker set, only the first child is examined, and a strings[5] match is
			// read as a Trailer instead of the header.
			if (markerSet) {
				if (localName.equals(strings[5])) {
					document.setTrailer(Trailer.parse(nodelist.item(i)));
				}
			} else if (localName != null) {
				localName = nodelist.item(i).getLocalName();
				// If a name repeats, each single slot keeps the last matching child; strings[2]
				// and strings[8] children append to the lists, and names not in the table are
				// ignored.
				if (localName.equals(strings[5])) {
					document.setHeader(XmlCodec.parse(nodelist.item(i)));
				} else if (nodelist.item(i).getLocalName().equals(strings[4])) {
					document.setSummary(Method.parse(nodelist.item(i)));
				} else if (nodelist.item(i).getLocalName().equals(strings[10])) {
					document.setSettings(Host.parse(nodelist.item(i)));
				} else if (nodelist.item(i).getLocalName().equals(strings[2])) {
					document.addEntry(Header.parse(nodelist.item(i)));
				} else if (nodelist.item(i).getLocalName().equals(strings[8])) {
					document.addItem(Cookie.parse(nodelist.item(i)));
				} else if (nodelist.item(i).getLocalName().equals(strings[6])) {
					document.setOptions(Query.parse(nodelist.item(i)));
				} else if (nodelist.item(i).getLocalName().equals(strings[3])) {
					document.setLimits(Path.parse(nodelist.item(i)));
				} else if (nodelist.item(i).getLocalName().equals(strings[11])) {
					document.setRules(Body.parse(nodelist.item(i)));
				} else if (nodelist.item(i).getLocalName().equals(strings[12])) {
					document.setTrailer(Trailer.parse(nodelist.item(i)));
				}
			}
			i++;
			if (markerSet) {
				break;
			}
		}

		return document;
	}

	private void addEntry(Header entry) {
		entries.add(entry);
	}

	private void addItem(Cookie item) {
		items.add(item);
	}

	/**
	 * Builds a document from the certificate's getters, storing each value's toString text; the
	 * timestamp is formatted as a UTC date for the trailer.
	 */
	public static Document2 fromSource(Certificate certificate) {
		// Captured before any work; a zero state limits each list to its first element.
		int i = getState();
		Document2 document = new Document2();
		XmlCodec header = new XmlCodec();
		String version = certificate.getVersion().toString();
		header.setValue(version);
		document.setHeader(header);
		Method summary = new Method();
		String serial = certificate.getSerial().toString();
		summary.setValue(serial);
		document.setSummary(summary);
		Host settings = new Host();
		String algorithm = certificate.getAlgorithm().toString();
		settings.setValue(algorithm);
		document.setSettings(settings);
		int j = 0;
		while (true) {
			// Example: with three issuer items and a non-zero state, three Header entries are
			// added and j is reset to 0 for the extension loop.
			if (j < certificate.getIssuerItems().length) {
				Header entry = new Header();
				String issuerItem = certificate.getIssuerItems()[j].toString();
				entry.setValue(issuerItem);
				document.addEntry(entry);
				j++;
				if (i == 0) {
					break;
				}
				if (i != 0) {
					continue;
				}
			}
			j = 0;
			break;
		}
		// Relies on j being back at 0 after the issuer loop.
		while (j < certificate.getExtensionItems().length) {
			Cookie item = new Cookie();
			String extension = certificate.getExtensionItems()[j].toString();
			item.setValue(extension);
			document.addItem(item);
			j++;
			if (i == 0) {
				break;
			}
		}
		Query options = new Query();
		String subject = certificate.getSubject().toString();
		options.setValue(subject);
		document.setOptions(options);
		Path limits = new Path();
		String publicKey = certificate.getPublicKey().toString();
		limits.setValue(publicKey);
		document.setLimits(limits);
		Body rules = new Body();
		String issuerId = certificate.getIssuerId().toString();
		rules.setValue(issuerId);
		document.setRules(rules);
		Trailer trailer = new Trailer();
		trailer.setIdentifier(DateUtils.formatUtcDate(certificate.getTimestamp().toDate()));
		document.setTrailer(trailer);
		// Example: a state of 44 becomes 45 after a call made while the registry is null; with a
		// registry set, the state is unchanged.
		if (XmlNodeBase.getRegistry() == null) {
			setState(i + 1);
		}
		return document;
	}

	/**
	 * Static, so it changes the marker for every document and for all later encode, parse and
	 * fromSource calls.
	 */
	public static void setState(int i) {
		state = i;
	}

	public static int getState() {
		return state;
	}

	/**
	 * Returns 72 while the state is zero, otherwise 0.
	 */
	public static int getMarker() {
		if (getState() == 0) {
			return 72;
		}
		return 0;
	}

	/**
	 * Must stay above endMarker, since static fields initialise in text order and endMarker reads
	 * this table.
	 */
	private static final String[] strings = __decode();
	public static final String endMarker = strings[7];

	/**
	 * Decodes the obfuscated string table, stored as two length-prefixed
	 * chunk sequences with different keys.
	 */
	private static String[] __decode() {
		// Thirteen results; the first pass runs with key 22 and a first chunk length of 8, the
		// second with key 51 and a first chunk length of 10.
		String[] as = new String[13];
		int i = 0;
		String s = "";
		int j = "".length();
		int c = 8;
		int key = 22;
		boolean second = false;
		int k = -1;
		while (true) {
			// k points at a length char before each chunk, so it is stepped past here; the initial
			// -1 makes the first chunk start at 0.
			k++;
			char[] ac = s.substring(k, k + c).toCharArray();
			int i1 = 0;
			do {
				int mask;
				// Each char is XORed with key ^ mask, the mask cycling through seven values by
				// position; for example, the char at index 8 uses the index 1 mask, 46.
				switch (i1 % 7) {
					case 0:
						mask = 81;
						break;
					case 1:
						mask = 46;
						break;
					case 2:
						mask = 12;
						break;
					case 3:
						mask = 18;
						break;
					case 4:
						mask = 95;
						break;
					case 5:
						mask = 30;
						break;
					default:
						mask = 92;
						break;
				}
				ac[i1] = (char) (ac[i1] ^ (key ^ mask));
				i1++;
			} while (i1 < ac.length);
			// Interned, so equal table strings share one instance.
			as[i++] = new String(ac).intern();
			k += c;
			if (k < j) {
				// The char that follows a chunk gives the next chunk's length.
				c = s.charAt(k);
				continue;
			}
			// The table is complete only after the second sequence ends.
			if (second) {
				return as;
			}
			s = "";
			j = "".length();
			c = 10;
			k = -1;
			key = 51;
			second = true;
		}
	}

}
