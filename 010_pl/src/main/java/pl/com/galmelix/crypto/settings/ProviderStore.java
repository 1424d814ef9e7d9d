/*
 * Keeps a list of provider library entries in an XML config file. getConfigPath picks the file
 * location, loadProviders reads and parses the file, and saveProviders rewrites the whole file
 * from a list. addProvider and removeProvider each load the list, change it and save it again.
 * Several methods take a different branch when Settings.getNames returns non-null. Every method
 * reads the strings table, which the static initializer fills when the class loads.
 */
package pl.com.galmelix.crypto.settings;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.provider.hardware.HardwareProvider;
import pl.com.galmelix.crypto.provider.LibraryEntry;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ProviderStore {
	/**
	 * When Settings.getNames returns non-null, this only reports whether the file exists.
	 * Otherwise a missing file is created with default content, and the result is whether that
	 * write succeeded.
	 */
	public static boolean isConfigPresent() {
		String[] options = Settings.getNames();
		File configFile = new File(getConfigPath());
		if (options != null) {
			return configFile.exists();
		} else if (!configFile.exists()) {
			return createDefaultConfig();
		} else {
			return true;
		}
	}

	/**
	 * Any exception from building or writing is printed and reported as false rather than thrown.
	 */
	public static boolean createDefaultConfig() {
		try {
			byte[] xml = ProviderStore.buildXmlDocument(strings[5]);

			DataWriter.writeData(ProviderStore.getConfigPath(), xml);
			return true;

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * loadProviders can return null when no entries are found, so an empty list is started. A null
	 * index means the entry is not yet in the list; only then is it added and the file rewritten,
	 * so adding a duplicate changes nothing. Any failure returns null.
	 */
	public static List<LibraryEntry> addProvider(LibraryEntry entry) {
		try {
			List<LibraryEntry> entries = ProviderStore.loadProviders();
			if (entries == null) {
				entries = new ArrayList<LibraryEntry>();
			}
			Integer idx = entry.indexOf(entries);
			if (idx == null) {
				entries.add(entry);
				ProviderStore.saveProviders(entries);
			}
			return entries;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static boolean removeProvider(LibraryEntry entry) {
		boolean success = false;
		try {
			// Any exception from loading, lookup, removal or saving is caught below and leaves
			// success false.
			List<LibraryEntry> entries = ProviderStore.loadProviders();
			int i = entry.indexOf(entries);
			success = (entries.remove(i) != null);
			ProviderStore.saveProviders(entries);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Reports only whether a HardwareProvider at the entry's absolute location path can be opened
	 * and closed without throwing.
	 */
	public static boolean checkProviderDevice(LibraryEntry providerEntry) {
		boolean success = true;
		try {
			File cfgFile = new File(providerEntry.getLocation().getPath());
			HardwareProvider provider = new HardwareProvider(
				cfgFile.getAbsolutePath());
			provider.open();
			provider.close();
		} catch (Exception e) {
			success = false;
			e.printStackTrace();
		}
		return success;
	}

	public static List<LibraryEntry> loadProviders() throws UnsupportedEncodingException, TransportException, XmlException {
		byte[] xml = DataReader.readFromFile(ProviderStore.getConfigPath());
		// The bytes are decoded with the charset named by strings[8] and encoded again with it
		// before XML parsing. The document's first child is handed to parseProviders.
		String configText = new String(xml, strings[8]);

		Node node = (new XMLDecoder()).decode(new ByteArrayInputStream(
			configText.getBytes(strings[8]))).getFirstChild();
		return ProviderStore.parseProviders(node);
	}

	public static boolean saveProviders(List<LibraryEntry> entries) {
		try {
			byte[] xml = ProviderStore.buildProvidersXml(strings[8], entries);
			DataWriter.writeData(ProviderStore.getConfigPath(), xml);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * strings[13] in the header template strings[6] is replaced with the encoding. The root
	 * element name is then written through writePrefixed and writeOpenTag.
	 */
	public static byte[] buildXmlDocument(String docEncoding) {
		XmlWriter writer = new XmlWriter("", docEncoding);
		writer.writeText(StringUtil.replace(strings[6], strings[13], docEncoding), true);
		writer.writePrefixed(ProviderStore.rootElementName, true);
		writer.writeOpenTag(ProviderStore.rootElementName);
		return writer.getOutput();
	}

	public static byte[] buildProvidersXml(String docEncoding, List<LibraryEntry> entries) {
		XmlWriter writer = new XmlWriter("", docEncoding);
		// The header template works the same way, with strings[4] replaced by the encoding.
		// Entries are then written as raw bytes in list order. An empty list gives only the
		// header, strings[10] and the root name.
		writer.writeText(StringUtil.replace(strings[16], strings[4], docEncoding), true);
		writer.writePrefixed(strings[10], true);
		String[] options = Settings.getNames();
		for (int i = 0; i < entries.size(); ++i) {
			writer.writeRawBytes(entries.get(i).toBytes(docEncoding));
			// With options set, only the first entry is written and the element is left open
			if (options != null) {
				return writer.getOutput();
			}
		}
		writer.writeOpenTag(ProviderStore.rootElementName);
		return writer.getOutput();
	}

	public static List<LibraryEntry> parseProviders(Node node) {
		List<LibraryEntry> entries = new ArrayList<LibraryEntry>();
		String[] options = Settings.getNames();
		NodeList childNodes = node.getChildNodes();
		// Only children whose local name equals strings[0] are parsed. Text nodes have a null
		// local name and are skipped, and so are entries for which LibraryEntry.parse returns
		// null.
		for (int i = 0; i < childNodes.getLength(); ++i) {
			Node item = childNodes.item(i);
			String localName = item.getLocalName();
			if (options != null) {
				return entries;
			}
			if (localName != null && localName.equals(strings[0])) {
				LibraryEntry entry = LibraryEntry.parse(item);
				if (entry != null) {
					entries.add(entry);
				}
			}
		}
		if (options != null) {
			return entries;
		}
		// With no matching child the result is null, not an empty list, which is why addProvider
		// checks for null.
		return !entries.isEmpty() ? entries : null;
	}

	/**
	 * Example with Settings.getNames returning null: if the variable named by strings[9] points to
	 * an existing directory, the path is that directory, File.separatorChar and strings[7].
	 * Otherwise the system property named by strings[1] takes the directory's place.
	 */
	private static String getConfigPath() {
		String[] options = Settings.getNames();
		String envPath = null;
		Path envDir = null;
		StringBuilder cfgPath = new StringBuilder();
		try {
			envPath = System.getenv(strings[9]);
			if (envPath != null) {
				envDir = new File(envPath).toPath();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		boolean envDefined = false;
		if (envPath != null && (options != null || envDir != null)
				&& Files.exists(envDir)) {
			cfgPath.append(envPath);
			envDefined = (options == null);
		}
		if (!envDefined) {
			cfgPath.append(System.getProperty(strings[1]));
		}
		cfgPath.append(File.separatorChar).append(strings[7]);
		return cfgPath.toString();
	}

	/**
	 * Prints the config path, then the path of strings[2] converted both through toURI().toURL()
	 * and through File.toURL, so the two results can be compared.
	 */
	public static void main(String[] args) throws Exception {
		System.out.println(ProviderStore.getConfigPath());

		File f = new File(strings[2]);
		URL uri = f.toURI().toURL();
		URL url = f.toURL();
		System.out.println(strings[15] + uri.getPath());
		System.out.println(strings[14] + url.getPath());
	}

	public static final String rootElementName;
	public static final String itemElementName;
	public static final String providersElementName;
	public static final String attributeName;
	/**
	 * Eighteen entries, filled by the static initializer in the order they are decoded. Methods
	 * refer to them only by index.
	 */
	private static final String[] strings;

	static {
		// Decodes the string table: parts of the first block use key 74, parts of the second key 46
		String[] decoded = new String[18];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// '\b' is 8, so the first part is chars 0 to 7. pos then moves to 8, and the char there
		// gives the next part's length. The next part starts at 9.
		int partLength = '\b';
		int pos = -1;
		int key = 74;
		boolean secondBlock = false;
		while (true) {
			++pos;
			char[] chars = data.substring(pos, pos + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 24;
						break;
					case 1:
						mask = 77;
						break;
					case 2:
						mask = 127;
						break;
					case 3:
						mask = 116;
						break;
					case 4:
						mask = 95;
						break;
					case 5:
						mask = 99;
						break;
					default:
						mask = 14;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += partLength;
			if (pos < dataLength) {
				partLength = data.charAt(pos);
			} else if (!secondBlock) {
				data = "";
				dataLength = data.length();
				partLength = '0';
				pos = -1;
				key = 46;
				secondBlock = true;
			} else {
				break;
			}
		}
		strings = decoded;
		// The public names are aliases for fixed table slots, so the decode order must stay
		// unchanged.
		rootElementName = strings[11];
		itemElementName = strings[17];
		providersElementName = strings[12];
		attributeName = strings[3];
	}
}
