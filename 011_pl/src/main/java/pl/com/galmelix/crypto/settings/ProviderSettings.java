/*
 * Keeps a list of provider library entries in an XML settings file whose location getSettingsPath
 * works out. loadProviders reads and parses the file, and parseProviders turns the matching child
 * elements of its first node into LibraryEntry objects. addProvider and removeProvider load that
 * list, change it and write the whole list back through saveProviders, which serializes it with
 * buildProvidersXml. File names, element names, property keys and charset names all come by index
 * from stringTable, which a static initializer fills once. Several methods also branch on whether
 * Settings.getFlags() returns null.
 */
package pl.com.galmelix.crypto.settings;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import pl.com.galmelix.crypto.provider.LibraryEntry;
import pl.com.galmelix.crypto.provider.hardware.HardwareProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XMLUtils;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ProviderSettings {
	/**
	 * Filled once by the static initializer with 18 decoded strings that the rest of the class
	 * reads by index, so changing the chunk order shifts every lookup.
	 */
	private static final String[] stringTable;
	public static final String stringConstantA;
	public static final String stringConstantB;
	public static final String stringConstantC;
	public static final String stringConstantD;
	
	/**
	 * When getFlags() is null and the file is missing, the result is whether a default file could
	 * be written; in every other case it is simply whether the file already exists.
	 */
	public static boolean ensureSettingsFile() {
		 
		int[] createIfNotExist = Settings.getFlags();
		File settingFile = new File(getSettingsPath());
		
		boolean fileExists = settingFile.exists();
		
		if (createIfNotExist == null) {
			if (fileExists == false) {
				return createDefaultFile();
			}
			fileExists = true;
		}
		return fileExists;
	}
	
	public static boolean createDefaultFile() {
		try {
			byte[] data = buildEmptyXml(
					stringTable[3]
					);
			DataWriter.writeData(getSettingsPath(), data);
			return true;
		} catch(Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * An entry is appended and saved only when indexOf finds no match, so a duplicate leaves the
	 * file unchanged. Any load or parse failure, such as a missing file, returns null instead of a
	 * list.
	 */
	public static List<LibraryEntry> addProvider(LibraryEntry entry) {
		try {
			List<LibraryEntry> providers = loadProviders();
			if (providers == null) {
				providers = new ArrayList<>();
			}
			
			if (entry.indexOf(providers) == null) {
				providers.add(entry);
				ProviderSettings.saveProviders(providers);
			}
			return providers;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		
	}
	
	/**
	 * When the entry is absent, or the file holds no entries, unboxing or dereferencing the null
	 * fails; the catch then returns false and the file is not rewritten.
	 */
	public static boolean removeProvider(LibraryEntry entry) {		
		boolean result = false;
		try {
			List<LibraryEntry> providers = loadProviders();
			int index = entry.indexOf(providers);
			result = providers.remove(index) != null;
			ProviderSettings.saveProviders(providers);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}
	
	/**
	 * A library counts as usable only if a HardwareProvider can both open and close it; any
	 * exception on the way yields false.
	 */
	public static boolean canOpenProvider(LibraryEntry entry) {
		try {
			File library = new File(entry.getLocation().getPath());			
			
			HardwareProvider provider = new HardwareProvider(library.getAbsolutePath());
			provider.open();
			provider.close();
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}
	
	public static List<LibraryEntry> loadProviders() throws UnsupportedEncodingException, TransportException, XmlException {
		Document settingsDoc = null;
		
		byte[] data = DataReader.readFromFile(getSettingsPath());
		
		// The bytes are decoded and re-encoded with the same charset name before the XML parser
		// receives them.
		String tmpData = new String(data, stringTable[6]);
		
		ByteArrayInputStream in = new ByteArrayInputStream(tmpData.getBytes(stringTable[6]));
		try {
			settingsDoc = XMLUtils.getRootNode(in);
		} catch (ParserConfigurationException | SAXException | IOException e) {
			throw new XmlException(e.getMessage(), e);
		}
		
		// Parsing starts from the document's first child, not from getDocumentElement.
		Node documentRoot = settingsDoc.getFirstChild();
		
		List<LibraryEntry> entries = ProviderSettings.parseProviders(documentRoot);
		
		return entries;
	}
	
	public static boolean saveProviders(List<LibraryEntry> entries) {
		try {
			// The charset name that loadProviders reads with is also passed here as the writer's
			// version argument.
			byte[] data = buildProvidersXml(
					stringTable[6],
					entries);
			DataWriter.writeData(getSettingsPath(), data);
			return true;
		} catch(Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}
	
	public static byte[] buildEmptyXml(String version) {
		XmlWriter result = new XmlWriter("", version);
		
		// The template in stringTable[7] has its stringTable[1] placeholder replaced by the
		// version argument before being written as the leading text.
		String xmlns = StringUtil.replace(stringTable[7], stringTable[1], version);

		result.writeText(xmlns, true);
		result.writePrefixed(stringTable[16], true);
		result.writeOpenTag(stringTable[16]);
		
		return result.getOutput();
	}
	
	public static byte[] buildProvidersXml(String version, List<LibraryEntry> entries) {
		XmlWriter result = new XmlWriter("", version);
		String xmlns = StringUtil.replace(stringTable[11], stringTable[5], version);
		
		result.writeText(xmlns, true);
		result.writePrefixed(stringTable[9], true);
		
		int[] buildProvidersXml = Settings.getFlags();
		int i = 0;
		while (true) {
			if (i >= entries.size()) break;
			
			LibraryEntry entry = entries.get(i);
			// Each entry writes its own XML fragment, which is appended as raw bytes without
			// further escaping.
			byte[] xmlFragment = entry.toBytes(version);
			
			result.writeRawBytes(xmlFragment);
			i++;
			if (buildProvidersXml != null) {
				return result.getOutput();
			}
		}
		// With an empty list the loop ends at once, so the output holds only the header text, the
		// prefixed element and this final tag.
		result.writeOpenTag(stringTable[16]);
		
		return result.getOutput();
	}
	
	public static List<LibraryEntry> parseProviders(Node documentRoot) {
		List<LibraryEntry> result = new ArrayList<>();

		int[] parseProviders = Settings.getFlags();
		NodeList nodes = documentRoot.getChildNodes();
		int i = 0;
		while (i < nodes.getLength()) {
			Node n = nodes.item(i);

			// getLocalName is null for text and other non-element nodes, which the null check
			// below skips.
			String nodeName = n.getLocalName();
			if (parseProviders != null) {
				return result;
			}
			if (nodeName != null && nodeName.equals(stringTable[13])) {
				LibraryEntry entry = LibraryEntry.parse(n);
				if (entry != null) {
					result.add(entry);
				}
			}

			i++;
		}
		// An empty result is reported as null, which addProvider then replaces with a new list.
		if (parseProviders == null && result.isEmpty()) {
			return null;
		}
		return result;

	}
	
	private static String getSettingsPath() {
		StringBuilder result = new StringBuilder();
		int[] getSettingsPath = Settings.getFlags();
		Path userDir = null;
		String useProperty = null;
		try {
			// A malformed path in the environment variable makes toPath throw; the catch leaves
			// userDir null, so the system-property directory is used.
			useProperty = System.getenv(stringTable[0]);
			if (useProperty != null) {
				userDir = new File(useProperty).toPath();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// the directory from the environment is used when it exists, otherwise the system property
		if (useProperty != null && (getSettingsPath != null || userDir != null)
				&& Files.exists(userDir)) {
			result.append(useProperty);
			if (getSettingsPath != null) {
				result.append(System.getProperty(stringTable[10]));
			}
		} else {
			result.append(System.getProperty(stringTable[10]));
		}
		// The file name from stringTable[15] is always appended after a platform separator,
		// whichever directory was chosen.
		result.append(File.separatorChar).append(stringTable[15]);
		return result.toString();
	}
	
	public static void main(String[] args) throws Exception {
		System.out.println(getSettingsPath());
		File file = new File(stringTable[8]);
		URI fileURI = file.toURI();
		URL fileURLa = fileURI.toURL();
		// File.toURL does not escape characters such as spaces the way toURI().toURL() does, so
		// the two printed paths can differ.
		URL fileURLb = file.toURL();

		System.out.println(stringTable[12] + fileURLa.getPath());
		System.out.println(stringTable[14] + fileURLb.getPath());
	}

	private static String decodeChunk(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int index = 0;
		// the first character is decoded before the length is checked
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 1;
				break;
			case 1:
				mask = 44;
				break;
			case 2:
				mask = 19;
				break;
			case 3:
				mask = 80;
				break;
			case 4:
				mask = 23;
				break;
			case 5:
				mask = 81;
				break;
			default:
				mask = 62;
				break;
			}
			// The key is XOR-ed with a mask that repeats every seven positions; with key 39, index
			// 3 uses mask 80 and 39 ^ 80 = 119.
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	static {
		String[] table = new String[18];
		int tableIndex = 0;

		// each chunk is preceded by its length, except the first one
		String input = "";
		int end = input.length();
		// The first chunk of this input is 24 characters long. Its first character is at index 0
		// because marker starts at -1 and is pre-incremented.
		int chunkLength = '\u0018';
		int marker = -1;
		while (true) {
			String group = input.substring(++marker, marker + chunkLength);
			table[tableIndex++] = decodeChunk(group, 39);
			// After a chunk, marker points at the next length character; for example the first
			// chunk covers indices 0 to 23, its length is read at 24 and the next chunk starts at
			// 25.
			if ((marker += chunkLength) < end) {
				chunkLength = input.charAt(marker);
				continue;
			}
			break;
		}

		input = "";
		end = input.length();
		chunkLength = '\t';
		marker = -1;
		while (true) {
			String group = input.substring(++marker, marker + chunkLength);
			// Chunks of this second input use key 3 and fill the table slots after those of the
			// first input.
			table[tableIndex++] = decodeChunk(group, 3);
			if ((marker += chunkLength) < end) {
				chunkLength = input.charAt(marker);
				continue;
			}
			break;
		}

		// Four table entries are also exposed as public constants, so they are set only after the
		// whole table is built.
		stringTable = table;
		stringConstantC = table[17];
		stringConstantA = table[16];
		stringConstantB = table[4];
		stringConstantD = table[2];
	}
}
