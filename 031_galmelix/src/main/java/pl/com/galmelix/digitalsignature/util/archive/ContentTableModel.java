/*
 * Table model that shows raw bytes, 32 per row, taken either from a file opened for random access
 * or from an in-memory array. getRowCount derives the row count from the source length, and
 * getValueAt reads or copies one 32-byte slice per call, so a file is never read whole. Column
 * headers come from a decoded two-entry table, and close releases the file and drops the array.
 */
package pl.com.galmelix.digitalsignature.util.archive;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.swing.table.AbstractTableModel;

import pl.com.galmelix.util.ByteArrayUtil;

/* package */class ContentTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	final DefaultViewer owner;

	/**
	 * Either file or data.
	 */
	private RandomAccessFile file;

	private int rowCount;

	private byte[] data;

	/**
	 * @param archive File to use.
	 */
	public ContentTableModel(DefaultViewer owner, File archive) {
		super();

		this.file = null;

		this.rowCount = 0;
		this.data = null;

		this.owner = owner;

		// If opening fails, file stays null; with data also null, the model then reports zero
		// rows.
		try {
			this.file = new RandomAccessFile(archive, "");
		} catch (Exception ex) {
			this.file = null;
		}
	}

	/**
	 * @param rsrc Data to use.
	 */
	public ContentTableModel(DefaultViewer owner, byte[] rsrc) {
		super();

		this.file = null;

		this.rowCount = 0;
		this.data = null;

		this.owner = owner;

		this.data = rsrc;
	}

	@Override
	public int getRowCount() {
		if (DigitalSignaturePanel.isUninitialized()) {
			return rowCount;
		}
		// The file length is converted only while rowCount is 0 and then cached, while the array
		// case is recomputed on each call. Example: 70 bytes give 70 / 32 = 2 full rows plus one
		// row for the 6-byte remainder, so 3 rows.
		if (rowCount == 0
				&& file != null) {
			try {
				rowCount =
					(int) (file.length() / 32)
						+ ((file.length() % 32) == 0 ? 0 : 1);
			} catch (Exception ex) {
				rowCount = 0;
			}
		} else if (data != null) {
			rowCount =
				data.length / 32
					+ ((data.length % 32) == 0 ? 0 : 1);
		}
		return rowCount;
	}

	@Override
	public Object getValueAt(int row, int col) {

		if (DigitalSignaturePanel.isInitialized()
				&& file != null) {
			try {
				byte[] r = new byte[32];

				// Row r starts at byte r * 32; in a 70-byte file the last row reads only 6 bytes
				// and is trimmed to them instead of keeping the buffer's zero padding.
				file.seek(row * 32);
				int len = file.read(r);

				if (len < 32) {
					r = ByteArrayUtil.getArray(r, 0, len);
				}

				return r;
			} catch (Exception ex) {
				return null;
			}
		} else if (!DigitalSignaturePanel.isInitialized()
				|| data != null) {

			try {
				int off, len;
				byte[] tmp;

				tmp = new byte[32];
				// len is the number of bytes left from this row's start; any exception while
				// copying yields null rather than propagating to the table.
				off = row * 32;
				len = data.length - off;
				tmp = ByteArrayUtil.getArray(data, off, tmp.length);

				if (DigitalSignaturePanel.isInitialized()
						&& len < 32) {
					tmp = ByteArrayUtil.getArray(tmp, 0, len);
				}

				return tmp;
			} catch (Exception ex) {
				return null;
			}
		} else {
			return null;
		}
	}

	private static final String[] columnNames;

	static {
		columnNames = unpack("", 3, new String[2]);
	}

	/**
	 * Decodes the packed string table: the first chunk has the given length,
	 * every further chunk is preceded by a char holding its length.
	 */
	private static String[] unpack(String packed, int chunkLength, String[] target) {
		int count = 0;
		int offset = 0;
		while (true) {
			char[] c = packed.substring(offset, offset + chunkLength).toCharArray();
			int i = 0;
			do {
				c[i] = (char) (c[i] ^ (96 ^ mask(i)));
			} while (++i < c.length);
			target[count++] = new String(c).intern();
			offset += chunkLength;
			if (offset >= packed.length()) {
				return target;
			}
			chunkLength = packed.charAt(offset++);
		}
	}

	private static int mask(int i) {
		switch (i % 7) {
		case 0:
			return 112;
		case 1:
			return 113;
		case 2:
			return 1;
		case 3:
			return 68;
		case 4:
			return 15;
		case 5:
			return 115;
		default:
			return 120;
		}
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int column) {
		String str = null;

		// Column 0 shows the second table entry and column 1 the first; any other index gets null.
		switch (column) {
		case 0:
			str = columnNames[1];
			break;
		case 1:
			str = columnNames[0];
			break;
		}

		return str;
	}

	public void close() {
		// Close errors are ignored so that close always goes on to drop the array.
		if (!DigitalSignaturePanel.isUninitialized()
				&& file != null) {
			try {
				file.close();
			} catch (IOException ex) {
				// closing failures are ignored
			}
		}

		if (DigitalSignaturePanel.isUninitialized()
				|| data != null) {
			data = null;
		}
	}
}
