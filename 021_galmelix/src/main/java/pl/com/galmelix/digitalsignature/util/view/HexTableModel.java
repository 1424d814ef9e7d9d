/*
 * Table model for a hex view that splits a file or a byte array into rows of 32 bytes. Each cell
 * in a row returns the same byte array, and a short last row is trimmed to the bytes actually
 * present. A file is read by random access on each getValueAt call; an array is sliced in memory.
 * close releases the file and the array.
 */
package pl.com.galmelix.digitalsignature.util.view;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.swing.table.AbstractTableModel;

import pl.com.galmelix.digitalsignature.dialogs.BaseDialog;
import pl.com.galmelix.util.ByteArrayUtil;

/**
 * Model for hex table.
 *
 */
class HexTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;

	private RandomAccessFile file = null;
	/**
	 * For a file the row count is computed once, while it is still 0, and then cached.
	 */
	private int rowCount = 0;
	private byte[] data = null;

	final TableViewer parent;

	private static final String[] COLUMN_NAMES;

	// decode the string table
	static {
		// Decodes the two column titles by XORing each char with a mask picked by index modulo 7
		// and combined with a fixed seed.
		String[] values = new String[2];
		int count = 0;
		String input = "";
		int inputLength = input.length();
		char partLength = 3;
		int position = -1;
		while (true) {
			position++;
			char[] chars = input.substring(position, position + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 121;
					break;
				case 1:
					mask = 108;
					break;
				case 2:
					mask = 100;
					break;
				case 3:
					mask = 20;
					break;
				case 4:
					mask = 62;
					break;
				case 5:
					mask = 51;
					break;
				default:
					mask = 78;
				}
				chars[index] = (char) (chars[index] ^ (100 ^ mask));
				index++;
			} while (index < chars.length);
			values[count++] = new String(chars).intern();
			if ((position += partLength) < inputLength) {
				partLength = input.charAt(position);
				continue;
			}
			break;
		}
		COLUMN_NAMES = values;
	}

	public HexTableModel(TableViewer target, File data) {
		super();
		parent = target;
		try {
			// Any failure to open leaves file null; with no array either, the row count stays 0.
			file = new RandomAccessFile(data, "");
		} catch (Exception e) {
			file = null;
		}
	}

	public HexTableModel(TableViewer target, byte[] data) {
		super();
		parent = target;
		this.data = data;
	}

	/** @see javax.swing.table.TableModel#getRowCount() */
	@Override
	public int getRowCount() {
		BaseDialog[] holders = ValueEditorPanel.getHolders();
		if (holders != null) {
			if (rowCount == 0) {
				if (file != null) {
					try {
						// Ceiling division by 32: a 70-byte file gives 2 full rows plus 1 for the
						// 6 extra bytes, so 3 rows.
						int newRows = (int) (file.length()/32L);
						long extra = file.length()%32L;
						newRows += extra == 0 ? 0 : 1;
						rowCount = newRows;
					} catch (Exception e) {
						rowCount = 0;
					}
				}
			}
		}
		if (holders != null) {
			if (data != null) {
				// Recomputed on every call, using the same ceiling division as for a file.
				int newRows = data.length/32;
				int extra = data.length%32;
				newRows += extra == 0 ? 0 : 1;
				rowCount = newRows;
			}
		}
		return rowCount;
	}

	/** @see javax.swing.table.TableModel#getValueAt(int, int) */
	@Override
	public Object getValueAt(int row, int col) {
		BaseDialog[] holders = ValueEditorPanel.getHolders();
		if (holders != null) {
			if (file != null) {
				try {
					byte[] array = new byte[32];
					// Row 2 starts at offset 64; if only 6 bytes remain, read returns 6 and the
					// array is cut to 6 bytes.
					file.seek(row*32);
					int read = file.read(array);
					if (read < 32)
						array = ByteArrayUtil.getArray(array, 0, read);
					return array;
				} catch (Exception e) {
					return null;
				}
			}
		}
		byte[] masterkey = data;
		if (holders != null) {
			if (masterkey == null) return null;
			// This fresh buffer only supplies the 32-byte length for the slice below.
			masterkey = new byte[32];
		}
		try {
			int written = (row*32);
			// Bytes left from the row start; for a 70-byte array, row 2 gives 70 - 64 = 6, so the
			// slice is trimmed to 6.
			int limit = data.length - written;
			masterkey = ByteArrayUtil.getArray(data, written, masterkey.length);
			if (holders != null) {
				if (limit < 32) masterkey = ByteArrayUtil.getArray(masterkey, 0, limit);
			}
			return masterkey;
		} catch (Exception e) {
			return null;
		}
	}

	/** @see javax.swing.table.TableModel#getColumnCount() */
	@Override
	public int getColumnCount() {
		return 2;
	}

	/** @see javax.swing.table.TableModel#getColumnName(int) */
	@Override
	public String getColumnName(int column) {
		// Column 0 takes the second decoded name and column 1 the first; any other index gives
		// null.
		String title = null;
		switch (column) {
		case 0:
			title = COLUMN_NAMES[1];
			break;
		case 1:
			title = COLUMN_NAMES[0];
			break;
		default:
			break;
		}
		return title;
	}

	// releasing resources

	public void close() {
		BaseDialog[] holders = ValueEditorPanel.getHolders();
		if (holders != null) {
			if (file != null) {
				// A failure while closing is ignored, and the array reference is released after
				// the file is closed.
				try { file.close(); }
				catch (IOException e) { }
			}
		}
		if (holders != null) {
			if (data == null) return;
		}
		data = null;
	}

}
