/*
 * Lists the entries of a JAR file for the archive tree and builds an HTML table from the main
 * attributes of its manifest. Each method opens the file itself and closes it in a finally block.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import pl.com.galmelix.util.html.HTMLBuilder;

public class JarViewPanel extends ArchiveViewPanel {

	private static final long serialVersionUID = 1L;
	/**
	 * Three texts used by readDetails: two headings and the separator cell placed between an
	 * attribute's name and value.
	 */
	private static final String[] labels;

	// decodes the packed label table
	static {
		String[] decoded = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// After the first chunk, each chunk length is read from the character that follows the
		// previous chunk.
		int chunkLength = 8;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 71;
					break;
				case 1:
					mask = 13;
					break;
				case 2:
					mask = 117;
					break;
				case 3:
					mask = 49;
					break;
				case 4:
					mask = 125;
					break;
				case 5:
					mask = 108;
					break;
				default:
					mask = 115;
					break;
				}
				chars[index] = (char) (chars[index] ^ (83 ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= packedLength) {
				break;
			}
			chunkLength = packed.charAt(pos);
		}
		labels = decoded;
	}

	public JarViewPanel(boolean active) {
		super(active);
	}

	@Override
	protected FileEntry[] listEntries(String filename)
			throws Exception {
		// When offset is non-zero, the loop breaks before the first entry, so the result is empty.
		boolean offset = getOffset() != 0;
		List<FileEntry> list = new ArrayList<FileEntry>();
		JarFile file = new JarFile(new File(filename));
		try {
			for (Enumeration<JarEntry> entries = file.entries();
			entries.hasMoreElements();) {
				JarEntry entry = entries.nextElement();
				if (offset) {
					break;
				}
				FileEntry fileEntry;
				// Directories get a name-only FileEntry. Files also get a size and date; getSize
				// returns -1 when the size is unknown.
				if (entry.isDirectory()) {
					fileEntry = new FileEntry(this, entry.getName());
				} else {
					fileEntry = new FileEntry(
							this,
							entry.getName(),
							entry.getSize(),
							new Date(entry.getTime())
							);
				}
				list.add(fileEntry);
			}
		} finally {
			// Runs even when reading fails, so the file is closed on every path.
			file.close();
		}
		return list.toArray(new FileEntry[list.size()]);
	}

	@Override
	protected String readDetails(String filename)
			throws Exception {
		boolean offset = getOffset() != 0;
		JarFile file = new JarFile(new File(filename));
		try {
			// getManifest returns null for a JAR without a manifest. The dereference below then
			// throws, and loadText treats that as no description.
			Manifest manifest = file.getManifest();
			HTMLBuilder b = new HTMLBuilder();
			b.addText(labels[0]);
			b.addText(labels[2]);
			Attributes attrs = manifest.getMainAttributes();
			// With offset 0, the table is built only when there is at least one main attribute.
			if (offset || attrs.size() > 0) {
				if (!offset) {
					b.openTABLE();
				}
				for (
						Iterator<Object> i = attrs.keySet().iterator();
						;
						) {
					// The table is closed only after the iterator is exhausted.
					if (!i.hasNext()) {
						b.closeTABLE();
						break;
					}
					Attributes.Name name = (Attributes.Name) i.next();
					Object value = attrs.get(name);
					b.openTR();
					// Example: Manifest-Version with value 1.0 becomes a row with
					// "Manifest-Version", the labels[1] separator and "1.0".
					b.addTD(name.toString());
					b.addTD(labels[1]);
					b.addTD(value.toString());
					b.closeTR();
					if (offset) {
						break;
					}
				}
			}
			return b.toHTMLString();
		} finally {
			file.close();
		}
	}

	@Override
	public void loadFile(File file) throws Exception {
	}
}
