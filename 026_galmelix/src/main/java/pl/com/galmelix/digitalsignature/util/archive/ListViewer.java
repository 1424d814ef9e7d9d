/*
 * Displays signed-archive entries as a scrolling list. Bytes, whether given directly or read from
 * a named file, are parsed by XmlListParser into an EntryListModel and drawn by an
 * HtmlCellRenderer. The font and the three HTML text attribute sets are built once in the static
 * initializer and exposed through package-level static getters for the rendering code. Each load
 * replaces the previous model after clearing it.
 */
package pl.com.galmelix.digitalsignature.util.archive;

import java.awt.Font;
import java.awt.GridLayout;
import java.io.File;

import javax.swing.JList;
import javax.swing.JScrollPane;

import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.html.HTMLTextAttributes;

/**
 * Komponent zawierający widok danych w postaci
 * listy. Istnieje możliwość ładowania danych
 * z podanego zasobu (w postaci pakietu
 * danych bajtowych lub pliku o określonej
 * nazwie).
 */
public class ListViewer extends BaseSignaturePanel {
	private static final long serialVersionUID = 1L;
	private static final Font font;
	private static final HTMLTextAttributes
		titleAttributes, bodyAttributes, emphasisAttributes;

	/**
	 * Null until the first load; replaced with a new model on every load.
	 */
	private EntryListModel model = null;
	private JList list;

	public ListViewer(boolean active) {
		super(active);

		initLayout();
	}

	private void initLayout() {
		setLayout(new GridLayout(1, 1));
		list = new JList();
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setViewportView(list);
		add(scrollPane);
	}

	/**
	 * Ustawia podane dane w widoku listy.
	 * @param data Dane, które mają być wyświetlone.
	 * @throws Exception Rzucany, gdy napotkano
	 * problem podczas wyświetlania danych.
	 */
	public void loadData(byte[] data) throws Exception {
		// Before the new model is built, the previous one is cleared and garbage collection is
		// requested, so its entries can be released.
		int localState = this.getState();

		try {
			if(localState == 0 || this.model != null) {
				this.model.clear();
				System.gc();
			}

		} catch(Exception exc) {
			// Any failure while clearing is rethrown unchanged, and the new data is then not
			// loaded.
			throw passThrough(exc);
		}

		XmlListParser parser = new XmlListParser();
		model = new
			EntryListModel(this, parser.parse(data));
		// A fresh renderer and model are installed on every load, and updateUI makes the list
		// redraw with them.
		list.setCellRenderer(new HtmlCellRenderer(this));
		list.setModel(model);
		list.updateUI();
	}

	@Override
	public void clear() {
	}

	@Override
	public void loadText(String filename)
		throws Exception {
		// Rejects a null name, reporting it under the strings[3] label, before any file access.
		ParameterValidator.assertNotNull(
			strings[3], filename);
		byte[] data = FileUtil.loadFile(filename);
		this.loadData(data);
	}

	@Override
	public void loadBytes(byte[] data,
		String encoding) throws Exception {
		// The encoding argument is not used; list parsing works on the raw bytes.
		this.loadData(data);
	}

	@Override
	public void loadFile(File file)
		throws Exception {
	}

	@Override
	public void refresh() {
	}

	/**
	 * Behaves like loadData, but first rejects null data under the strings[2] label. The guard
	 * before clearing uses a different test than loadData does.
	 */
	public void setDataChecked(byte[] data) throws Exception {
		int localState = this.getState();
		ParameterValidator.assertNotNull(
			strings[2], data);

		try {
			if(localState != 0 || this.model != null) {
				this.model.clear();
				System.gc();
			}

		} catch(Exception exc) {
			throw passThrough(exc);
		}

		XmlListParser parser = new XmlListParser();
		model = new
			EntryListModel(this, parser.parse(data));
		list.setCellRenderer(new HtmlCellRenderer(this));
		list.setModel(model);
		list.updateUI();
	}

	public void reset() {
	}

	private static final String[] strings;

	// Odszyfrowanie stałych napisowych.
	static {
		String[] decoded = new String[6];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int partLength = 4;
		int pos = -1;
		int base = 96;
		boolean secondPart = false;

		// Same length-prefixed scheme as in the other viewers: each char is XORed with base XOR a
		// mask picked by index modulo 7. The second pass uses its own source, length and base.
		while(true) {
			pos++;
			char[] chars = data.substring(pos,
				pos + partLength).toCharArray();
			int k = 0;
			do {
				int mask;
				switch(k % 7) {
				case 0:
					mask = 56;
					break;
				case 1:
					mask = 18;
					break;
				case 2:
					mask = 44;
					break;
				case 3:
					mask = 119;
					break;
				case 4:
					mask = 57;
					break;
				case 5:
					mask = 42;
					break;
				default:
					mask = 101;
					break;
				}
				chars[k] = (char) (chars[k] ^ (base ^ mask));
				k++;
			} while(k < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += partLength;
			if(pos < dataLength) {
				partLength = data.charAt(pos);
				continue;
			}
			if(secondPart) {
				break;
			}
			data = "";
			dataLength = data.length();
			partLength = 7;
			pos = -1;
			base = 127;
			secondPart = true;
		}
		strings = decoded;
		// Font and attributes depend on the strings table, so they must be created after it is
		// assigned within this initializer.
		font = new Font(strings[5], Font.PLAIN, 12);
		titleAttributes =
			new HTMLTextAttributes(strings[0]);
		bodyAttributes =
			new HTMLTextAttributes(strings[4]);
		emphasisAttributes =
			new HTMLTextAttributes(strings[1], true, false);
	}

	static Font getListFont() {
		return font;
	}

	static HTMLTextAttributes getTitleAttributes() {
		return titleAttributes;
	}

	static HTMLTextAttributes getBodyAttributes() {
		return bodyAttributes;
	}

	static HTMLTextAttributes getEmphasisAttributes() {
		return emphasisAttributes;
	}

	private static Exception passThrough(Exception exc) {
		return exc;
	}
}
