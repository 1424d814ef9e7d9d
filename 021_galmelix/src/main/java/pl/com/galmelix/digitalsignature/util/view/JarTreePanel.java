/*
 * Lists the entries of a JAR file and describes its manifest main attributes as an HTML table for
 * the message pane. Each of the two methods opens its own JarFile and closes it in a finally
 * block. The texts used for the description are decoded once in the static block.
 */
package pl.com.galmelix.digitalsignature.util.view;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import pl.com.galmelix.util.html.HTMLBuilder;

public class JarTreePanel extends ArchiveTreePanel {

	private static final long serialVersionUID = 1L;

	private static final String[] manifestTexts;

	static {
		// Three slots filled from slot 0, with 8 as the first chunk length.
		String[] decoded = new String[3];
		decodeManifestTexts("", 8, decoded);
		manifestTexts = decoded;
	}

	public JarTreePanel(boolean readOnly) {
		super(readOnly);
	}

	/**
	 * Decodes length-prefixed chunks of the packed text table, each character
	 * masked with a rotating key.
	 */
	private static void decodeManifestTexts(String data, int length, String[] target) {
		int position = 0;
		int count = 0;

		while (true) {
			char[] chars = data.substring(position, position + length).toCharArray();

			int index = 0;
			do {
				int key;
				switch (index % 7) {
				case 0:
					key = 93;
					break;
				case 1:
					key = 48;
					break;
				case 2:
					key = 26;
					break;
				case 3:
					key = 36;
					break;
				case 4:
					key = 88;
					break;
				case 5:
					key = 34;
					break;
				default:
					key = 38;
					break;
				}
				// Same scheme as in ArchiveTreePanel, but the position key is combined with 83,
				// and the index restarts for each chunk.
				chars[index] = (char) (chars[index] ^ (83 ^ key));
			} while (++index < chars.length);

			target[count++] = new String(chars).intern();

			position += length;
			if (position >= data.length()) {
				return;
			}
			length = data.charAt(position);
			position++;
		}
	}

	@Override
	protected DocumentInfo[] listEntries(String value) throws Exception {

		// Opened before the try block, so if opening fails there is nothing to close.
		JarFile file = new JarFile(new File(value));

		List<DocumentInfo> items = new ArrayList<DocumentInfo>();

		try {

			for (Enumeration<JarEntry> enumeration = file.entries(); enumeration.hasMoreElements();) {

				JarEntry entry = enumeration.nextElement();

				DocumentInfo item = null;

				if (entry.isDirectory()) {
					item = new DocumentInfo(this, entry.getName());
				} else {
					// ZipEntry returns -1 for an unknown size or time; those values pass through
					// unchanged, the time as the Date one millisecond before the epoch.
					item = new DocumentInfo(this, entry.getName(), entry.getSize(), new Date(entry.getTime()));
				}

				items.add(item);
			}

		} finally {
			file.close();
		}

		// The entries keep the order in which the archive enumerates them.
		return items.toArray(new DocumentInfo[items.size()]);
	}

	@Override
	protected String describeArchive(String value) throws Exception {

		JarFile file = new JarFile(new File(value));

		try {

			// getManifest returns null for a JAR without a manifest; the call below then throws,
			// which setValue treats as having no description.
			Manifest manifest = file.getManifest();

			HTMLBuilder html = new HTMLBuilder();

			html.addText(manifestTexts[0]);
			html.addText(manifestTexts[2]);

			Attributes attributes = manifest.getMainAttributes();

			// The two leading texts are always added; the table appears only when there is at
			// least one main attribute.
			if (attributes.size() > 0) {

				html.openTABLE();

				for (Object key : attributes.keySet()) {

					Object attribute = attributes.get(key);

					html.openTR();

					html.addTD(key.toString());
					// Each row holds the attribute name, a fixed separator text and the value.
					html.addTD(manifestTexts[1]);
					html.addTD(attribute.toString());

					html.closeTR();
				}

				html.closeTABLE();
			}

			return html.toHTMLString();

		} finally {
			file.close();
		}
	}

	/**
	 * Does nothing; content arrives through setValue.
	 */
	@Override
	public void loadFile(File file) throws Exception {
	}
}
