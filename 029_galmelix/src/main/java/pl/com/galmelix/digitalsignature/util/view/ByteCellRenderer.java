/*
 * Renders table cells whose values are byte arrays. Column 0 shows the bytes as printable
 * characters, padded to at least 32 characters. Every other column shows them as hex separated by
 * spaces, produced by ByteUtils.toHex. A null value clears the label text. The font name is
 * computed once in the static block when the class loads.
 */
package pl.com.galmelix.digitalsignature.util.view;

import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import pl.com.galmelix.common.ByteUtils;

class ByteCellRenderer extends JLabel implements TableCellRenderer {

	final ArchiveDetails owner;

	/**
	 * Konstruktor
	 *
	 * @param _parent
	 */
	public ByteCellRenderer(ArchiveDetails _parent) {
		super();

		owner = _parent;

		setFont(new Font(fontName, Font.PLAIN, 12));
		// Adds 4 pixels of padding left and right so the text does not touch the cell edges.
		setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
	}

	/**
	 * @param table
	 * @param value
	 * @param isSelected
	 * @param hasFocus
	 * @param row
	 * @param _column
	 * @return component
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int _column) {

		// Any value that is not a byte array throws ClassCastException here.
		byte[] bytes = (byte[]) value;

		if (bytes == null) {

			setText(null);
		} else {

			if (_column == 0) {
				setText(toPrintableText(bytes));

				return this;
			}

			setText(ByteUtils.toHex(bytes, " "));
		}

		return this;
	}

	/**
	 * @param bytes
	 * @return result
	 */
	private String toPrintableText(byte[] bytes) {

		String result = "";

		for (int i = 0; i < bytes.length; i++) {
			int current = bytes[i];

			// Turns the signed byte into the range 0 to 255, so byte -1 becomes 255.
			if (current < 0) {
				current += 256;
			}

			// Drops control bytes below 32 and 127; bytes 0x41, 0x0A, 0x42 give "AB" and then 30
			// spaces.
			if (current == 127 || current < 32) {

				result += "";
			} else {
				// Decodes the single byte with the platform default charset.
				result += new String(bytes, i, 1);
			}
		}

		// pad to a width of 32 characters
		while (result.length() < 32) {
			// Text already 32 characters or longer is left as it is, not cut.
			result += " ";
		}

		return result;
	}

	/**
	 * Set by XOR-ing each character with a key chosen by its index modulo 5, then interned.
	 */
	private static final String fontName;

	static {
		char[] chars = "".toCharArray();

		for (int i = 0; i < chars.length; i++) {
			int key;

			switch (i % 5) {
			case 0:
				key = 93;
				break;
			case 1:
				key = 98;
				break;
			case 2:
				key = 85;
				break;
			case 3:
				key = 9;
				break;
			default:
				key = 111;
				break;
			}

			chars[i] = (char) (chars[i] ^ key);
		}

		fontName = new String(chars).intern();
	}
}
