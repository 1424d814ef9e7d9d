/*
 * Shows a byte source as a two-column Swing table of 32-byte rows. The bytes come either from a
 * file opened with RandomAccessFile or from an in-memory array. getRowCount and getValueAt both
 * split the bytes at multiples of 32 and leave a shorter last row, and most paths run only when
 * BasePanel.getState() is nonzero. close releases the file and drops the array.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.swing.table.AbstractTableModel;

import pl.com.galmelix.util.ByteArrayUtil;

/**
 * file table model
 */
class DataTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private RandomAccessFile file = null;
	/**
	 * Cached for the file case: it is computed only while still 0, and an I/O error leaves it at
	 * 0.
	 */
	private int rowCount = 0;
	private byte[] data = null;
	final TableViewPanel owner;

	/**
	 * 
	 * @param file
	 */
	public DataTableModel(TableViewPanel owner, File file) {
		this.owner = owner;
		try {
			// Any exception while opening leaves file null, so the file branches of the other
			// methods are skipped.
			this.file = new RandomAccessFile(file, ""); //$NON-NLS-1$
		} catch (Exception e) {
			this.file = null;
		}
	}

	/**
	 * 
	 * @param owner
	 * @param data
	 */
	public DataTableModel(TableViewPanel owner, byte[] data) {

		this.owner = owner;
		this.data = data;
	}

	/**
	 * zwracamy liczbe wierszy
	 * 
	 * @return int
	 */
	@Override
	public int getRowCount() {
		int state = BasePanel.getState();
		if (state != 0 && rowCount == 0 && file != null) {
			try {
				// Rows are the length divided by 32, rounded up: a 70-byte file gives 2 full rows
				// plus 1 for the 6 leftover bytes, so 3.
				rowCount = (int) (file.length() / 32)
					+ (((file.length() % 32) == 0) ? 0 : 1);
			} catch (Exception e) {
				rowCount = 0;
			}
		} else if (state != 0 && data != null) {
			// For an array the count is recomputed on every call with the same rounding, so 64
			// bytes give exactly 2 rows.
			rowCount = data.length / 32 + ((data.length % 32 == 0) ? 0 : 1);
		}
		return rowCount;
	}

	/**
	 * 
	 * @param rowIndex
	 * @param columnIndex
	 * @return Object
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		int state = BasePanel.getState();
		if (state != 0 && file != null) {

			try {
				byte[] row = new byte[32];
				// Row r starts at byte r*32, and every call shares one file pointer, so the seek
				// has to come before each read.
				file.seek(rowIndex * 32);
				int r = file.read(row);
				if (r < 32) {
					// A short read at the end is cut to the bytes actually read; row 2 of a
					// 70-byte file holds 6 bytes.
					row = ByteArrayUtil.getArray(row, 0, r);
				}
				return row;
			} catch (Exception e) {
				return null;
			}

		} else if (state == 0 || data != null) {

			try {

				byte[] row = (state != 0) ? new byte[32] : data;
				int offset = rowIndex * 32;
				// The byte count from this row's start to the array end; for row 2 of 70 bytes it
				// is 6, and the slice is then cut to that length.
				int remainingSize = data.length - offset;
				row = ByteArrayUtil.getArray(data, offset, row.length);
				if (state != 0
					&& remainingSize < 32) {
					row = ByteArrayUtil.getArray(row, 0, remainingSize);
				}
				return row;
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * 
	 * @return int
	 */
	@Override
	public int getColumnCount() {
		// getValueAt never reads columnIndex, so both columns receive the same byte array.
		return 2;
	}

	private static final String[] columnNames;

	/**
	 * 
	 * @param column
	 * @return String
	 */
	@Override
	public String getColumnName(int column) {
		String name = null;
		switch (column) {
		case 0:
			// Column 0 takes the second stored name and column 1 the first; any other index yields
			// null.
			name = columnNames[1];
			break;
		case 1:
			name = columnNames[0];
			break;
		}
		return name;
	}

	public void close() {
		int state = BasePanel.getState();
		if (state != 0 && file != null) {
			try {
				file.close();
			} catch (IOException e) {
				/* blank */
			}
		}
		if (state == 0 || data != null) {
			data = null;
		}
	}

	static {
		// Splits s into parts, each later part's length read from the char after the previous
		// part, XORs every char with a key picked by index modulo 7, and interns each result in
		// order.
		String[] values = new String[2];
		int count = 0;
		String s = "";
		int length = s.length();
		int partLength = 3;
		int pos = -1;
		while (true) {
			pos++;
			char[] c = s.substring(pos, pos + partLength).toCharArray();
			int index = 0;
			do {
				c[index] = (char) (c[index] ^ (8 ^ (index % 7 != 0 ? index % 7 != 1 ? index % 7 != 2 ? index % 7 != 3 ? index % 7 != 4 ? index % 7 != 5 ? 90 : 69 : 124 : 59 : 27 : 50 : 54)));
				index++;
			} while (index < c.length);
			values[count++] = new String(c).intern();
			pos += partLength;
			if (pos >= length) {
				break;
			}
			partLength = s.charAt(pos);
		}
		columnNames = values;
	}

}
