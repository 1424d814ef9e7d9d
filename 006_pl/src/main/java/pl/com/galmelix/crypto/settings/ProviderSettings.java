/*
 * Keeps a list of hardware crypto library entries in an XML settings file and manages that list.
 * loadProviders reads the file, and parseProviders turns the matching children of the root into
 * LibraryEntry objects. addProvider and removeProvider load that list, change it and write it back
 * through saveProviders and buildProvidersXml. getSettingsPath picks the file's directory from an
 * environment variable or a system property. Several methods branch on whether Settings.getFlags()
 * returns null.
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

import pl.com.galmelix.crypto.provider.LibraryEntry;
import pl.com.galmelix.crypto.provider.hardware.HardwareProvider2;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ProviderSettings {

    public static final String rootTag;

	public static final String xmlVersion;

	public static final String providerTag;

	public static final String fileName;

	/**
	 * String table filled once by the static initializer; the tag names, charset names, file name
	 * and lookup keys used below are read from fixed indexes in it.
	 */
	private static final String[] strings;

	// Decodes the string table: two packed sources, each a run of length-prefixed parts.
	static {
		// A capacity of 18 must hold every part from both sources, since the constants read
		// indexes up to 16 and main reads index 17.
		String[] decoded = new String[18];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// The length of the first part comes from this constant; each later length is read from
		// the char just after the previous part.
		int partLength = '\t';
		int offset = -1;
		int key = 99;
		boolean secondSource = false;
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				 case 0: mask = 23;
				         break;
				 case 1: mask = 79;
				         break;
				 case 2: mask = 119;
				         break;
				 case 3: mask = 30;
				         break;
				 case 4: mask = 45;
				         break;
				 case 5: mask = 82;
				         break;
				 default: mask = 38;
				}
				// Each char is XORed with key ^ mask, and mask cycles through seven values by
				// position in the part, so the same char decodes differently at positions 0 and 7.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			offset += partLength;
			if (offset < packedLength) {
				partLength = packed.charAt(offset);
				continue;
			}
			// When the first source runs out, the loop switches once to the second source, with
			// its own first length and key, and stops when that one runs out too.
			if (secondSource)
				break;
			secondSource = true;
			packed = "";
			packedLength = packed.length();
			partLength = '\u0016';
			offset = -1;
			key = 31;
		}
		strings = decoded;
		providerTag = strings[16];
		fileName = strings[9];
		xmlVersion = strings[14];
		rootTag = strings[0];
	}

	/**
	 * With non-null flags, a missing file is created with default content and the result of that
	 * write is returned; with null flags, only existence is reported and nothing is written.
	 */
	public static boolean ensureSettingsFile() {
		int[] flags = Settings.getFlags();
		File settingsFile = new File(getSettingsPath());
		boolean exists = settingsFile.exists();

		if (flags != null) {
			if (!exists)
				return writeDefaultFile();
			exists = true;
		}
		return exists;
	}

	public static boolean writeDefaultFile() {
		try {
			// The same table entry serves as the charset here and in loadProviders, so the file
			// bytes are written and read with one charset.
			byte[] data = buildXml(strings[2]);

			DataWriter.writeData(getSettingsPath(), data);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Appends the entry and saves only when indexIn finds no match; a null load result starts a
	 * fresh list. Returns the resulting list, or null if any step throws.
	 */
	public static List<LibraryEntry> addProvider(LibraryEntry entry) {
		try {
			List providers = loadProviders();
			if (providers == null)
				providers = new ArrayList();
			if (entry.indexIn(providers) == null) {
				providers.add(entry);
				saveProviders(providers);
			}

			return providers;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public static boolean removeProvider(LibraryEntry entry) {
		boolean removed = false;
		try {
			List providers = loadProviders();
			// Removal is by the position that indexIn reports; any exception is printed and leaves
			// removed false, and the file is rewritten only after the remove call completes.
			int index = entry.indexIn(providers);
			removed = providers.remove(index) != null;
			saveProviders(providers);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return removed;
	}

	/**
	 * Opens and closes a HardwareProvider2 on the entry's location path; returns true only if both
	 * calls finish without an exception.
	 */
	public static boolean testProvider(LibraryEntry entry) {
		try {
			File libraryFile = new File(entry.getLocation().getPath());
			HardwareProvider2 provider = new HardwareProvider2(libraryFile.getAbsolutePath());

			provider.open();
			provider.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static List<LibraryEntry> loadProviders()
			throws UnsupportedEncodingException, TransportException, XmlException {
		byte[] data = DataReader.readFromFile(getSettingsPath());
		// The bytes are decoded and re-encoded with the same charset before parsing; the
		// document's first child is the root passed to parseProviders.
		String text = new String(data, strings[2]);
		XMLDecoder decoder = new XMLDecoder();
		Node root = decoder.parse(new ByteArrayInputStream(text.getBytes(strings[2]))).getFirstChild();
		return parseProviders(root);
	}

	public static boolean saveProviders(List<LibraryEntry> providers) {
		try {
			byte[] data = buildProvidersXml(strings[1], providers);

			DataWriter.writeData(getSettingsPath(), data);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public static byte[] buildXml(String encoding) {
		XmlWriter writer = new XmlWriter("", encoding);

		// The header template has one placeholder replaced by the charset name, and then the root
		// tag is written through writePrefixed and writeOpenTag with no entries in between.
		writer.writeText(StringUtil.replace(strings[4], strings[13], encoding), true);
		writer.writePrefixed(strings[0], true);
		writer.writeOpenTag(strings[0]);
		return writer.getOutput();
	}

	public static byte[] buildProvidersXml(String encoding, List<LibraryEntry> providers) {
		int[] flags = Settings.getFlags();
		XmlWriter writer = new XmlWriter("", encoding);

		writer.writeText(StringUtil.replace(strings[11], strings[8], encoding), true);
		writer.writePrefixed(strings[10], true);
		int i = 0;
		while (i < providers.size()) {
			// Each entry serializes itself with the given charset and its bytes are copied in
			// unchanged; with null flags the output is returned right after the first entry,
			// without the final tag.
			writer.writeRawBytes(providers.get(i).serialize(encoding));
			i++;
			if (flags == null)
				return writer.getOutput();
		}
		writer.writeOpenTag(strings[0]);
		return writer.getOutput();
	}
	
	public static List<LibraryEntry> parseProviders(Node node) {
		ArrayList providers = new ArrayList();
		int[] flags = Settings.getFlags();

		// Only children whose local name matches the entry tag are converted; other nodes, and
		// entries for which fromXml returns null, are skipped.
		NodeList children = node.getChildNodes();
		int i = 0;

		while (i < children.getLength()) {
			Node child = children.item(i);

			String name = child.getLocalName();
			// With null flags this returns while looking at the first child, before anything is
			// added, so the result is an empty list.
			if (flags == null)
				return providers;
			if (name != null && name.equals(strings[3])) {
				LibraryEntry entry = LibraryEntry.fromXml(child);
				if (entry != null) {
					providers.add(entry);
				}
			}
			i++;
		}

		// With non-null flags an empty result becomes null, which addProvider replaces with a new
		// list.
		if ((flags != null) && (providers.isEmpty())) {
			return null;
		}

		return providers;
	}

	private static String getSettingsPath() {
		int[] flags = Settings.getFlags();

		StringBuilder builder = new StringBuilder();
		String directory = null;
		Path directoryPath = null;
		try {
			// If the variable is unset, new File(null) throws; that is caught, directoryPath stays
			// null, and the system property path is used.
			directory = System.getenv(strings[5]);
			directoryPath = new File(directory).toPath();
		} catch (Exception ignored) {
			// variable unset or not a usable path; fall back below
		}
		if ((directory != null) && ((flags == null) || (directoryPath != null))) {
			if (Files.exists(directoryPath)) {
				builder.append(directory);
				// With non-null flags an existing directory from the environment becomes the base;
				// otherwise the system property value is appended as the base.
				if (flags != null) {
					return builder
							.append(File.separatorChar).append(strings[12]).toString();
				}
			}
		}
		builder.append(System.getProperty(strings[6]));

		return builder.append(File.separatorChar)
				.append(strings[12]).toString();
	}



	/**
	 * Prints the resolved settings path, then the path part of one fixed file's URL built two
	 * ways: through toURI().toURL() and through the deprecated File.toURL().
	 */
	public static void main(String[] args) throws Exception {
		System.out.println(getSettingsPath());

		File file = new File(strings[17]);

		URL uriUrl = file.toURI().toURL();
		URL fileUrl = file.toURL();

		System.out.println(strings[15] + uriUrl.getPath());
		System.out.println(strings[7] + fileUrl.getPath());

	}

}
