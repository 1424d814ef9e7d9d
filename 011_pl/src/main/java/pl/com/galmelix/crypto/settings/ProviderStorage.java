/*
 * Keeps a list of UriEntry providers in an XML file and offers static operations to load, save,
 * add, look up and remove providers, and to test whether one can be opened. loadProviders reads
 * the file with DataReader and parseProviders turns it into entries through XMLDecoder and
 * UriEntry.parse. saveProviders serializes the list with buildXml and rewrites the whole file with
 * DataWriter, so each add or remove is a full load, change and save. getFilePath works out the
 * file location again on every call. Several branches depend on Settings flags, and element names
 * and log texts come from the string table filled by the static initializer.
 */
package pl.com.galmelix.crypto.settings;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.config.crypto.CryptoConfig;
import pl.com.galmelix.crypto.provider.UriEntry;
import pl.com.galmelix.crypto.provider.hardware.HardwareDevice;
import pl.com.galmelix.data.PathResolver;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlWriter;

public class ProviderStorage {
	
	public static final String ROOT_ELEMENT;
	public static final String PROVIDER_ATTRIBUTE;
	public static final String PROVIDER_ELEMENT;
	public static final String PROVIDER_TAG;
	public static final String PROVIDER_PROPERTY;

	private static final String[] strings;

	// decode the string table
	static {
		// Same chunked XOR scheme as the other settings classes, with seeds 57 and 12 and its own
		// seven masks. The constants below are taken from fixed slots of the result.
		String[] decoded = new String[22];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\t';
		int offset = -1;
		outer: while (true) {
			int seed = 57;
			offset++;
			String chunk = data.substring(offset, offset + chunkLength);
			int phase = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int position = 0;
				do {
					int mask;
					switch (position % 7) {
						case 0:
							mask = 75;
							break;
						case 1:
							mask = 60;
							break;
						case 2:
							mask = 5;
							break;
						case 3:
							mask = 6;
							break;
						case 4:
							mask = 24;
							break;
						case 5:
							mask = 51;
							break;
						default:
							mask = 114;
							break;
					}
					chars[position] = (char) (chars[position] ^ (seed ^ mask));
					position++;
				} while (position < chars.length);
				String value = new String(chars).intern();
				switch (phase) {
					case 0:
						decoded[count++] = value;
						if ((offset += chunkLength) < dataLength) {
							chunkLength = data.charAt(offset);
							break;
						}
						break outer;
					default:
						decoded[count++] = value;
						if ((offset += chunkLength) < dataLength) {
							chunkLength = data.charAt(offset);
							continue outer;
						}
						data = "";
						dataLength = "".length();
						chunkLength = '\t';
						offset = -1;
						break;
				}
				seed = 12;
				offset++;
				chunk = data.substring(offset, offset + chunkLength);
				phase = 0;
			}
		}
		strings = decoded;
		PROVIDER_TAG = strings[18];
		ROOT_ELEMENT = strings[20];
		PROVIDER_ELEMENT = strings[1];
		PROVIDER_PROPERTY = strings[11];
		PROVIDER_ATTRIBUTE = strings[15];
	}

	/**
	 * Never instantiated; every member is static.
	 */
	private ProviderStorage() {
	}

	/**
	 * When Settings.isDisabled() is false, it returns false if key storage is off. Otherwise it
	 * creates a default file when none exists and returns whether that write succeeded. When
	 * disabled, it returns the storage flag without touching the disk.
	 */
	public static boolean ensureFileExists() {
		boolean disabled = Settings.isDisabled();
		boolean storageEnabled = CryptoConfig.isKeyStorageEnabled();
		if (!disabled) {
			if (storageEnabled) {
				String fileName = getFilePath();
				File file = new File(fileName);
				if (!file.exists()) {
					return writeDefaultFile();
				}
				return true;
			}
			return false;
		}
		return storageEnabled;
	}

	/**
	 * Overwrites the file with an empty root element. Errors are printed and reported as false,
	 * not thrown.
	 */
	public static boolean writeDefaultFile() {
		try {
			byte[] xmlBytes = buildEmptyXml(strings[6]);
			String fileName = getFilePath();
			DataWriter.writeData(fileName, xmlBytes);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * A null list is replaced by loading from disk. A null or empty list is swapped for a new
	 * ArrayList because Collections.emptyList(), which loadProviders may return, rejects add. The
	 * entire list is then saved. On any exception the method returns an immutable empty list, so
	 * callers should keep using the returned list and not the one they passed in.
	 */
	public static List<UriEntry> addProvider(UriEntry uriEntry, List<UriEntry> providers) {
		boolean disabled = Settings.isDisabled();
		try {
			if (!disabled) {
				providers = providers == null ? loadProviders() : providers;
			}
			if (disabled) {
				providers.isEmpty();
			} else {
				if (providers == null || providers.isEmpty()) {
					providers = new ArrayList<UriEntry>();
				}

				providers.add(uriEntry);

				saveProviders(providers);
			}

			System.out.println(strings[9] + Thread.currentThread() + " " + new Date()
					+ strings[17]
					+ new File(uriEntry.getUri()).getPath());
		} catch (Exception e) {
			e.printStackTrace();
			providers = Collections.emptyList();
		}
		return providers;
	}

	/**
	 * Changes nothing on disk or in the list. It returns true and logs when uriEntry.indexOf finds
	 * the entry. When Settings.isEnabled() is false, it instead returns whether the given list is
	 * empty.
	 */
	public static boolean enableProvider(UriEntry uriEntry, List<UriEntry> providers) {
		boolean enabled = Settings.isEnabled();
		try {
			if (enabled) {
				providers = providers == null ? loadProviders() : providers;
				if (providers == null) {
					return false;
				}
			}
			boolean empty = providers.isEmpty();
			if (!enabled) {
				return empty;
			}
			if (empty) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}

		if (uriEntry.indexOf(providers) != null) {
			System.out.println(strings[14] + Thread.currentThread() + " "
					+ new Date()
					+ strings[16]
					+ new File(uriEntry.getUri()).getPath() + strings[3]);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Always reloads the list from disk, removes the entry at the index reported by indexOf and
	 * saves the rest. Any exception is printed and leaves the result false.
	 */
	public static boolean removeProvider(UriEntry uriEntry) {
		boolean res = false;
		try {
			List<UriEntry> providers = loadProviders();
			int idx = uriEntry.indexOf(providers);
			UriEntry deleted = providers.remove(idx);
			res = deleted != null;

			saveProviders(providers);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Tests access by opening and then closing a HardwareDevice at the absolute path of the URI.
	 * Any exception, including a failed open, gives false.
	 */
	public static boolean isProviderAccessible(UriEntry uriEntry) {
		try {
			File file = new File(uriEntry.getUri().getPath());
			HardwareDevice device = new HardwareDevice(file.getAbsolutePath());

			device.open();
			device.close();

			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * A missing file yields an immutable empty list when the enabled flag is set. Read errors
	 * propagate as TransportException, while parse errors are absorbed by parseProviders.
	 */
	public static List<UriEntry> loadProviders() throws TransportException {
		boolean enabled = Settings.isEnabled();
		File file = new File(getFilePath());

		if (enabled && !file.exists()) {
			return Collections.emptyList();
		}

		byte[] xmlBytes = DataReader.readFromFile(file.getAbsolutePath());
		return parseProviders(xmlBytes);
	}

	public static boolean saveProviders(List<UriEntry> providers) {
		try {
			byte[] xmlBytes = buildXml(strings[10], providers);
			String fileName = getFilePath();
			DataWriter.writeData(fileName, xmlBytes);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static byte[] buildEmptyXml(String encoding) {
		XmlWriter writer = new XmlWriter("", encoding);
		
		// The header template gets the encoding substituted for its placeholder before the root
		// element is written with no children.
		String root = StringUtil.replace(strings[21], strings[2], encoding);
		String tag = strings[20];

		writer.writeText(root, true);
		writer.writePrefixed(tag, true);
		writer.writeOpenTag(tag);

		return writer.getOutput();
	}

	/**
	 * A null or empty list produces the same document as buildEmptyXml. Otherwise each entry's own
	 * serialized bytes are appended raw inside the root element.
	 */
	public static byte[] buildXml(String encoding, List<UriEntry> providers) {
		boolean disabled = Settings.isDisabled();
		if (!disabled) {
			if (providers == null) {
				return buildEmptyXml(encoding);
			}
		}

		if (providers.isEmpty()) {
			return buildEmptyXml(encoding);
		}

		XmlWriter writer = new XmlWriter("", encoding);

		String header = StringUtil.replace(strings[4], strings[13], encoding);

		String tag = strings[0];

		writer.writeText(header, true);
		writer.writePrefixed(tag, true);

		for (UriEntry key : providers) {
			byte[] nodeBytes = key.serialize(encoding);
			writer.writeRawBytes(nodeBytes);
			if (disabled) {
				return writer.getOutput();
			}
		}

		writer.writeOpenTag(strings[20]);

		return writer.getOutput();
	}

	public static List<UriEntry> parseProviders(byte[] xmlBytes) {
		try {
			XMLDecoder decoder = new XMLDecoder();
			InputStream is = new ByteArrayInputStream(xmlBytes);

			// The first child of the decoded document is taken as the root element. Any decoding
			// failure is logged and gives an empty list.
			Node root = decoder.decode(is).getFirstChild();

			List<UriEntry> keys = parseProviderNodes(root);
			return keys;
		} catch (Exception e) {
			System.out.println(strings[9] + Thread.currentThread() + " " + new Date()
					+ strings[8]);
			return Collections.emptyList();
		}
	}

	public static List<UriEntry> parseProviderNodes(Node root) {
		boolean disabled = Settings.isDisabled();
		List<UriEntry> keys = new ArrayList<UriEntry>();

		// Only children whose local name equals the provider tag are parsed. Calling equals on the
		// constant tolerates null names, and entries that parse to null are dropped.
		NodeList nodes = root.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);

			String tag = node.getLocalName();
			if (disabled) {
				break;
			}
			if (strings[7].equals(tag)) {
				UriEntry key = UriEntry.parse(node);
				if (key != null) {
					keys.add(key);
				}
			}
		}
		return keys;
	}

	// configured directory when it exists, otherwise the directory from a system property
	private static String getFilePath() {
		Path f = null;
		StringBuilder path = new StringBuilder();
		boolean enabled = Settings.isEnabled();
		String configPath = PathResolver.resolve(strings[5]);
		if (configPath != null) {
			f = new File(configPath).toPath();
		}

		// With no resolved config path and the flag set, the file goes under the system-property
		// directory, for example "<property dir>" + separator + file name. An existing configured
		// directory is used instead, and a missing one falls back to the property directory.
		if (enabled && f == null)
			path.append(System.getProperty(strings[19])).append(File.separatorChar)
				.append(strings[12]);
		else {
			if (Files.exists(f)) {
				path.append(configPath);
				if (!enabled)
					path.append(System.getProperty(strings[19]));
			} else {
				path.append(System.getProperty(strings[19]));
			}
			path.append(File.separatorChar).append(strings[12]);
		}
		return path.toString();
	}
}
