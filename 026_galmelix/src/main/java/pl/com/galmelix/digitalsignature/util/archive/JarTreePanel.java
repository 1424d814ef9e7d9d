/*
 * Supplies ArchiveTreePanel with the contents of a JAR. listEntries turns every JarEntry into a
 * FileEntry, and readDetails renders the manifest's main attributes as an HTML table for the info
 * pane. Each method opens and closes its own JarFile, so one load reads the archive twice. The
 * class keeps its own three-string table, built with the same chunk scheme as the parent but with
 * a single key.
 */
package pl.com.galmelix.digitalsignature.util.archive;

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

/**
 * Panel ze strukturą drzewa i detalami dla plików JAR
 */
public class JarTreePanel extends ArchiveTreePanel {
	private static final long serialVersionUID = 1L;

	/**
	 * This field hides the parent's private texts; indexes below refer to this three-element
	 * table.
	 */
	private static final String[] texts = decodeTexts();

	/**
	 * Tworzy nowy <code>JarTreePanel</code>.
	 */
	public JarTreePanel(boolean createSingleton) {
		super(createSingleton);
	}

	/**
	 * Odtwarza zakodowane teksty klasy; długość każdego następnego fragmentu
	 * zapisana jest w znaku poprzedzającym go.
	 */
	private static String[] decodeTexts() {
		String data = "";
		String[] result = new String[3];
		int count = 0;
		// The first chunk's length is fixed at 4. Each later length is read from the char that
		// precedes its chunk.
		int length = 4;
		int pos = 0;
		while (true) {
			char[] chars = data.substring(pos, pos + length).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				// Same XOR scheme as the parent, but with key 55 and this class's own seven-value
				// mask.
				chars[j] = (char) (chars[j] ^ (55 ^ mask(j)));
			}
			result[count++] = new String(chars).intern();
			pos += length;
			if (pos >= data.length()) {
				return result;
			}
			length = data.charAt(pos);
			pos++;
		}
	}

	private static int mask(int index) {
		switch (index % 7) {
			case 0:
				return 15;
			case 1:
				return 66;
			case 2:
				return 99;
			case 3:
				return 61;
			case 4:
				return 117;
			case 5:
				return 1;
			default:
				return 46;
		}
	}

	/* (non-Javadoc)
	 * @see pl.com.galmelix.digitalsignature.util.archive.ArchiveTreePanel#listEntries(java.lang.String)
	 */
	@Override
	protected FileEntry[] listEntries(String archiveName) throws Exception {
		List<FileEntry> l = new ArrayList<FileEntry>();
		JarFile jf = new JarFile(new File(archiveName));
		try {
			for (Enumeration<JarEntry> en = jf.entries(); en.hasMoreElements(); ) {
				JarEntry entry = en.nextElement();
				// Directory entries carry only a name. File entries also carry a size, which
				// ZipEntry reports as -1 when unknown, and a modification date.
				l.add(entry.isDirectory() 
					? new FileEntry(this, entry.getName()) 
					: new FileEntry(this, entry.getName(), entry.getSize(), new Date(entry.getTime())));
			}
		} finally {
			// The finally block closes the archive even if the enumeration throws partway through.
			jf.close();
		}
		
		return l.toArray(new FileEntry[l.size()]);
	}

	/* (non-Javadoc)
	 * @see pl.com.galmelix.digitalsignature.util.archive.ArchiveTreePanel#readDetails(java.lang.String)
	 */
	@Override
	protected String readDetails(String archiveName) throws Exception {
		JarFile jf = new JarFile(new File(archiveName));
		try {
			// For a JAR without a manifest, getManifest returns null and the next call throws.
			// loadText swallows that exception and hides the info pane.
			Manifest manifest = jf.getManifest();
			HTMLBuilder html = new HTMLBuilder();
			// Two heading texts from the table come before the attribute table.
			html.addText(texts[2]);
			html.addText(texts[0]);
			Attributes attributes = manifest.getMainAttributes();
			// The table is emitted only when the manifest has main attributes, so an empty
			// manifest yields just the headings.
			if (attributes.size() > 0) {
				html.openTABLE();

				for (Iterator<Object> it = attributes.keySet().iterator(); it.hasNext(); ) {
					Attributes.Name name = (Attributes.Name)it.next();
					Object value = attributes.get(name);

					html.openTR();
					html.addTD(name.toString());
					// Middle cell that separates the attribute name from its value.
					html.addTD(texts[1]);
					html.addTD(value.toString());
					html.closeTR();
				}

				html.closeTABLE();
			}
			
			return html.toHTMLString();
		} finally {
			jf.close();
		}
	}

	/* (non-Javadoc)
	 * @see pl.com.galmelix.digitalsignature.util.archive.BaseSignaturePanel#loadFile(java.io.File)
	 */
	@Override
	public void loadFile(File file) throws Exception {
		// do nothing
	}

}
