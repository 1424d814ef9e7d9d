/*
 * Lists entries parsed from XML bytes in a scrollable JList. showData and loadData clear any
 * previous model, parse the bytes with XmlEntryParser, and install a new model and
 * TextCellRenderer. setValue reads a file first, and setBytes passes its bytes straight to
 * showData. The font and text attributes are statics shared by all instances and exposed through
 * getters.
 */
package pl.com.galmelix.digitalsignature.util.view;

import java.awt.Font;
import java.awt.GridLayout;
import java.io.File;

import javax.swing.JList;
import javax.swing.JScrollPane;

import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.html.HTMLTextAttributes;

public class ListViewer extends ValueEditorPanel {

	private static final long serialVersionUID = 1L;

	private static final String[] strings;

	static {
		final String[] decoded = new String[6];
		// The second run starts at the slot count the first returns, filling the six slots in
		// order.
		final int count = unpack("", 3, 61, decoded, 0);
		unpack("", 7, 54, decoded, count);
		strings = decoded;
	}

	/**
	 * Shared by every instance and created once at class load.
	 */
	private static final Font font = new Font(ListViewer.strings[3], Font.PLAIN, 12);

	private static final HTMLTextAttributes primaryAttributes =
			new HTMLTextAttributes(ListViewer.strings[5]);
	private static final HTMLTextAttributes secondaryAttributes =
			new HTMLTextAttributes(ListViewer.strings[4]);
	private static final HTMLTextAttributes emphasisAttributes =
			new HTMLTextAttributes(ListViewer.strings[1], true, false);

	/**
	 * Null until the first load; each later load clears this model before replacing it.
	 */
	private ItemListModel model = null;

	private JList list;

	public ListViewer(final boolean enabled) {
		super(enabled);
		this.layoutComponents();
	}

	private void layoutComponents() {
		// A one-by-one grid lets the single scroll pane fill the whole panel.
		this.setLayout(new GridLayout(1, 1));
		this.list = new JList();
		final JScrollPane scrollPane = new JScrollPane();
		scrollPane.setViewportView(this.list);
		this.add(scrollPane);
	}

	/**
	 * Shows a list of signatures and related data.
	 *
	 * @param encodeFileData a file data in XML format
	 *
	 * @throws Exception
	 */
	public void showData(final byte[] encodeFileData) throws Exception {
		// The old model is cleared and a garbage collection requested before the new entries are
		// parsed.
		if (this.model != null) {
			this.model.clear();
			System.gc();
		}

		final XmlEntryParser parser = new XmlEntryParser();

		this.model = new ItemListModel(this, parser.parse(encodeFileData));
		// A fresh renderer and model are set on every load, and updateUI refreshes the list's look
		// afterwards.
		this.list.setCellRenderer(new TextCellRenderer(this));
		this.list.setModel(this.model);
		this.list.updateUI();
	}

	public void refresh() {
	}

	@Override
	public void commit() {
	}

	/**
	 * Loads XML data into the list
	 *
	 * @param xmlBytes An XML to load into the list
	 *
	 * @throws Exception
	 */
	public void loadData(final byte[] xmlBytes) throws Exception {
		// Unlike showData, this method rejects a null array through ParameterValidator before any
		// model is touched.
		ParameterValidator.assertNotNull(ListViewer.strings[0], xmlBytes);

		if (this.model != null) {
			this.model.clear();
			System.gc();
		}

		final XmlEntryParser parser = new XmlEntryParser();

		this.model = new ItemListModel(this, parser.parse(xmlBytes));
		this.list.setCellRenderer(new TextCellRenderer(this));
		this.list.setModel(this.model);
		this.list.updateUI();
	}

	@Override
	public void setValue(final String fileName) throws Exception {
		// A null name fails here, before any file access.
		ParameterValidator.assertNotNull(ListViewer.strings[2], fileName);

		this.showData(FileUtil.loadFile(fileName));
	}

	@Override
	public void setBytes(final byte[] fileDataBytes, final String mimeType) throws Exception {
		// The mime type argument is not used.
		this.showData(fileDataBytes);
	}

	@Override
	public void reset() {
		;
	}

	@Override
	public void loadFile(final File f) throws Exception {
		;
	}

	public static Font getListFont() {
		return font;
	}

	public static HTMLTextAttributes getPrimaryAttributes() {
		return primaryAttributes;
	}

	public static HTMLTextAttributes getSecondaryAttributes() {
		return secondaryAttributes;
	}

	public static HTMLTextAttributes getEmphasisAttributes() {
		return emphasisAttributes;
	}

	/**
	 * Decodes the length-prefixed chunks of a packed string into the target array.
	 *
	 * @return index of the next free slot in the target array
	 */
	private static int unpack(final String packed, final int firstLength, final int seed, final String[] target,
			final int start) {
		// Uses the same chunk layout as the other viewers: after the first chunk, each chunk is
		// preceded by a one-char length.
		int index = start;
		int length = firstLength;
		int pos = -1;
		while (true) {
			pos++;
			target[index++] = decode(packed.substring(pos, pos + length), seed);
			pos += length;
			if (pos >= packed.length()) {
				return index;
			}
			length = packed.charAt(pos);
		}
	}

	/**
	 * Each char is XORed with seed ^ key, where key cycles through this class's own seven
	 * constants by position modulo 7.
	 */
	private static String decode(final String chunk, final int seed) {
		final char[] chars = chunk.toCharArray();
		int pos = 0;
		do {
			final int key;
			switch (pos % 7) {
			case 0:
				key = 77;
				break;
			case 1:
				key = 102;
				break;
			case 2:
				key = 22;
				break;
			case 3:
				key = 125;
				break;
			case 4:
				key = 54;
				break;
			case 5:
				key = 119;
				break;
			default:
				key = 126;
				break;
			}
			chars[pos] = (char) (chars[pos] ^ (seed ^ key));
			pos++;
		} while (pos < chars.length);
		return new String(chars).intern();
	}

}
