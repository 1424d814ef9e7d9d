/*
 * Holds three byte arrays for one archive item together with the ArchiveSettings whose URIs supply
 * their file names. writeEntry stores the arrays as three ZIP members, the third named after the
 * first plus a fixed suffix, and adds one XML tag per member path to the builder's index. levelFor
 * picks each member's compression level from its file extension. size is fixed at construction as
 * the sum of the three array lengths, and it is the figure ArchiveBuilder budgets against.
 */
package pl.com.galmelix.crypto.library.archive;

import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.xml.XMLBuilder;
import pl.com.galmelix.xml.XmlNodeBase;

public class ArchiveEntry {
	/**
	 * Fixed texts for the parameter names, XML tag names, the third member's suffix and the
	 * extensions that are stored without compression.
	 */
	private static final String[] strings;
	
	static {
		final String[] str = new String[14];
		int count = 0;
		String str2 = "";
		int n = str2.length();
		int c = 12;
		int n2 = -1;
		int n3 = 110;
		boolean lastPart = false;
		// each chunk is preceded by its length; two packed parts with different seeds
		while (true) {
			n2++;
			char[] array = str2.substring(n2, n2 + c).toCharArray();
			int n5 = 0;
			do {
				int key;
				switch (n5 % 7) {
					case 0:
						key = 65;
						break;
					case 1:
						key = 42;
						break;
					case 2:
						key = 96;
						break;
					case 3:
						key = 25;
						break;
					case 4:
						key = 113;
						break;
					case 5:
						key = 5;
						break;
					default:
						key = 60;
						break;
				}
				array[n5] = (char) (array[n5] ^ (n3 ^ key));
				n5++;
			} while (n5 < array.length);
			str[count++] = new String(array).intern();
			if ((n2 += c) < n) {
				c = str2.charAt(n2);
				continue;
			}
			if (lastPart) {
				break;
			}
			str2 = "";
			n = str2.length();
			c = 13;
			n2 = -1;
			n3 = 81;
			lastPart = true;
		}
		strings = str;
	}
	
	private long size;
	private ArchiveSettings uris = null;
	private byte[] primaryContent = null;
	private byte[] secondaryContent = null;
	private byte[] tertiaryContent = null;
	
	/**
	 * All four arguments must be non-null. The arrays are kept by reference, so later changes to
	 * their contents show up in what is written, but size stays as computed here.
	 */
	public ArchiveEntry(ArchiveSettings uris, byte[] primary, byte[] secondary, byte[] tertiary) {
		ParameterValidator.assertNotNull(strings[7], uris);
		ParameterValidator.assertNotNull(strings[5], primary);
		ParameterValidator.assertNotNull(strings[1], secondary);
		ParameterValidator.assertNotNull(strings[6], tertiary);
		this.uris = uris;
		this.primaryContent = primary;
		this.secondaryContent = secondary;
		this.tertiaryContent = tertiary;
		this.size = primary.length + secondary.length + tertiary.length;
	}
	
	public long getSize() {
		return size;
	}
	
	// package-private
	ArchiveSettings getUris() {
		return uris;
	}
	
	// package-private
	void writeEntry(ZipOutputStream zos, String prefix, XMLBuilder xml) throws IOException {
		// Called by ArchiveBuilder.toBytes with the padded prefix. Members are written in the
		// order primary, secondary, tertiary, and the XML tags follow the same order.
		boolean setupDone = ArchiveSettings.isSetupDone();
		String primaryPath = prefix + ByteUtils.getFileName(uris.getPrimaryUri());
		String secondaryPath = prefix + ByteUtils.getFileName(uris.getSecondaryUri());
		// The third path comes from primaryPath rather than from the tertiary URI: the prefix,
		// then the primary file name, then the suffix in strings[11].
		String tertiaryPath = primaryPath + strings[11];
		writeZipEntry(zos, primaryPath, primaryContent);
		writeZipEntry(zos, secondaryPath, secondaryContent);
		try {
			writeZipEntry(zos, tertiaryPath, tertiaryContent);
			xml.addString(strings[9]);
			xml.addTag(strings[10], primaryPath, true);
			xml.addString(strings[8]);
			xml.addTag(strings[12], secondaryPath, true);
			xml.addString(strings[8]);
			xml.addTag(strings[0], tertiaryPath, true);
			// When the setup flag is false, the method falls through and installs a three-slot
			// registry, which ArchiveBuilder.toBytes checks before inverting the flag.
			if (setupDone) {
				return;
			}
		} catch (IOException e) {
			throw unwrapIOException(e);
		}
		XmlNodeBase.setRegistry(new XmlNodeBase[3]);
	}
	
	/**
	 * This field relies on strings being filled first; static initialisers run in textual order,
	 * so it has to stay below the static block.
	 */
	private static final String[] storedEntries = new String[] {
		strings[4], strings[2], strings[13], strings[3]
	};
	
	/**
	 * Returns a Deflater level: 9 for a name with no extension or an unlisted one, and 0 for an
	 * extension in storedEntries, compared ignoring case. While setup is still needed, it instead
	 * returns 1 for no extension and 0 for any extension.
	 */
	private int levelFor(String name) {
		boolean needsSetup = ArchiveSettings.needsSetup();
		String ext = FileUtil.getExtension(name);
		boolean isEmpty = StringUtil.isEmpty(ext);
		if (needsSetup) {
			return isEmpty ? 1 : 0;
		}
		if (isEmpty) {
			return 9;
		}
		// extensions listed in storedEntries are written without compression
		for (int i = 0; i < storedEntries.length; i++) {
			if (storedEntries[i].equalsIgnoreCase(ext)) {
				return 0;
			}
		}
		return 9;
	}
	
	private void writeZipEntry(ZipOutputStream zos, String path, byte[] data) throws IOException {
		ZipEntry ze = new ZipEntry(path);
		zos.putNextEntry(ze);
		// The level is set after putNextEntry and before write, so it applies to this member's
		// data and each member can have its own level.
		zos.setLevel(levelFor(path));
		zos.write(data);
	}

	private static IOException unwrapIOException(IOException e) {
		return e;
	}
}
