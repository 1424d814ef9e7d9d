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

public class Document2 extends XmlNodeBase {

	private Header header = null;
	private Summary summary = null;
	private Settings settings = null;
	private ArrayList entries = new ArrayList();
	private ArrayList items = new ArrayList();
	private Options options = null;
	private Limits limits = null;
	private Rules rules = null;
	private Trailer trailer = null;

	private static int state = 44;

	public Entry[] getEntries() {
		return (Entry[]) entries.toArray(new Entry[entries.size()]);
	}

	public Item[] getItems() {
		return (Item[]) items.toArray(new Item[items.size()]);
	}

	public Trailer getTrailer() {
		return trailer;
	}

	public void setTrailer(Trailer trailer) {
		this.trailer = trailer;
	}

	public ArrayList getItemList() {
		return items;
	}

	public Settings getSettings() {
		return settings;
	}

	public void setSettings(Settings settings) {
		this.settings = settings;
	}

	public ArrayList getEntryList() {
		return entries;
	}

	public Options getOptions() {
		return options;
	}

	public void setOptions(Options options) {
		this.options = options;
	}

	public Limits getLimits() {
		return limits;
	}

	public void setLimits(Limits limits) {
		this.limits = limits;
	}

	public Rules getRules() {
		return rules;
	}

	public void setRules(Rules rules) {
		this.rules = rules;
	}

	public Summary getSummary() {
		return summary;
	}

	public void setSummary(Summary summary) {
		this.summary = summary;
	}

	public Header getHeader() {
		return header;
	}

	public void setHeader(Header header) {
		this.header = header;
	}

	public byte[] encode(String password, String salt) {
		boolean flag = Document2.getMarker() != 0;
		XmlWriter writer = new XmlWriter(password, salt);
		String s = StringUtil.replace(strings[9], strings[1], salt);
		writer.writeText(s, true);
		writer.writePrefixed(strings[0], prefix);
		writer.writeRawBytes(header.encode(password + "", salt));
		writer.writeRawBytes(summary.encode(password + "", salt));
		writer.writeRawBytes(settings.encode(password + "", salt));
		int i = 0;
		while (true) {
			if (i < getEntries().length) {
				writer.writeRawBytes(getEntries()[i].encode(password + "", salt));
				i++;
				if (flag) {
					break;
				}
				if (!flag) {
					continue;
				}
				XmlNodeBase.setRegistry(new XmlNodeBase[5]);
			}
			i = 0;
			break;
		}

		while (true) {
			if (i < getItems().length) {
				writer.writeRawBytes(getItems()[i].encode(password + "", salt));
				i++;
				if (flag) {
					break;
				}
				if (!flag) {
					continue;
				}
			}
			writer.writeRawBytes(options.encode(password + "", salt));
			writer.writeRawBytes(limits.encode(password + "", salt));
			writer.writeRawBytes(rules.encode(password + "", salt));
			writer.writeRawBytes(trailer.encode(password + "", salt));
			writer.writeOpenTag(strings[7]);
			break;
		}
		return writer.getOutput();
	}

	public static Document2 parse(Node node) throws XmlException {
		Document2 document = new Document2();
		boolean flag = Document2.getMarker() != 0;
		document.setNode(node);
		NodeList nodelist = node.getChildNodes();
		int i = 0;
		while (i < nodelist.getLength()) {
			String s = nodelist.item(i).getLocalName();
			if (flag) {
				if (s.equals(strings[5])) {
					document.setTrailer(Trailer.parse(nodelist.item(i)));
				}
			} else if (s != null) {
				s = nodelist.item(i).getLocalName();
				if (s.equals(strings[5])) {
					document.setHeader(Header.parse(nodelist.item(i)));
				} else if (nodelist.item(i).getLocalName().equals(strings[4])) {
					document.setSummary(Summary.parse(nodelist.item(i)));
				} else if (nodelist.item(i).getLocalName().equals(strings[10])) {
					document.setSettings(Settings.parse(nodelist.item(i)));
				} else if (nodelist.item(i).getLocalName().equals(strings[2])) {
					document.addEntry(Entry.parse(nodelist.item(i)));
				} else if (nodelist.item(i).getLocalName().equals(strings[8])) {
					document.addItem(Item.parse(nodelist.item(i)));
				} else if (nodelist.item(i).getLocalName().equals(strings[6])) {
					document.setOptions(Options.parse(nodelist.item(i)));
				} else if (nodelist.item(i).getLocalName().equals(strings[3])) {
					document.setLimits(Limits.parse(nodelist.item(i)));
				} else if (nodelist.item(i).getLocalName().equals(strings[11])) {
					document.setRules(Rules.parse(nodelist.item(i)));
				} else if (nodelist.item(i).getLocalName().equals(strings[12])) {
					document.setTrailer(Trailer.parse(nodelist.item(i)));
				}
			}
			i++;
			if (flag) {
				break;
			}
		}

		return document;
	}

	private void addEntry(Entry entry) {
		entries.add(entry);
	}

	private void addItem(Item item) {
		items.add(item);
	}

	public static Document2 fromSource(Certificate certificate) {
		int i = getState();
		Document2 document = new Document2();
		Header header = new Header();
		String s = certificate.getVersion().toString();
		header.setIdentifier(s);
		document.setHeader(header);
		Summary summary = new Summary();
		String s1 = certificate.getSerial().toString();
		summary.setIdentifier(s1);
		document.setSummary(summary);
		Settings settings = new Settings();
		String s2 = certificate.getAlgorithm().toString();
		settings.setIdentifier(s2);
		document.setSettings(settings);
		int j = 0;
		while (true) {
			if (j < certificate.getIssuerItems().length) {
				Entry entry = new Entry();
				String s3 = certificate.getIssuerItems()[j].toString();
				entry.setIdentifier(s3);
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
		while (j < certificate.getExtensionItems().length) {
			Item item = new Item();
			String s4 = certificate.getExtensionItems()[j].toString();
			item.setIdentifier(s4);
			document.addItem(item);
			j++;
			if (i == 0) {
				break;
			}
		}
		Options options = new Options();
		String s5 = certificate.getSubject().toString();
		options.setIdentifier(s5);
		document.setOptions(options);
		Limits limits = new Limits();
		String s6 = certificate.getPublicKey().toString();
		limits.setIdentifier(s6);
		document.setLimits(limits);
		Rules rules = new Rules();
		String s7 = certificate.getIssuerId().toString();
		rules.setIdentifier(s7);
		document.setRules(rules);
		Trailer trailer = new Trailer();
		trailer.setIdentifier(DateUtils.formatUtc(certificate.getTimestamp().getValue()));
		document.setTrailer(trailer);
		if (XmlNodeBase.getRegistry() == null) {
			setState(i + 1);
		}
		return document;
	}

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

	private static final String[] strings = __decode();
	public static final String endMarker = strings[7];

	/**
	 * Decodes the obfuscated string table, stored as two length-prefixed
	 * chunk sequences with different keys.
	 */
	private static String[] __decode() {
		String[] as = new String[13];
		int i = 0;
		String s = "";
		int j = "".length();
		int c = 8;
		int key = 22;
		boolean second = false;
		int k = -1;
		while (true) {
			k++;
			char[] ac = s.substring(k, k + c).toCharArray();
			int i1 = 0;
			do {
				int mask;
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
			as[i++] = new String(ac).intern();
			k += c;
			if (k < j) {
				c = s.charAt(k);
				continue;
			}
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
