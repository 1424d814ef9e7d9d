/*
 * Shows a byte source, either a file read through RandomAccessFile or an in-memory array, as a
 * Swing table with one 32-byte chunk per row. Whichever of file and data is non-null picks the
 * path in getRowCount and getValueAt; with neither, the table has no rows and every cell is null.
 * A row is read or copied only when a cell asks for it, and close releases the file and the array.
 */
package pl.com.galmelix.digitalsignature.util.preview;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.swing.table.AbstractTableModel;

import pl.com.galmelix.digitalsignature.util.view.TableViewer;
import pl.com.galmelix.util.ByteArrayUtil;

class ChunkTableModel extends AbstractTableModel
	{
		private static final long serialVersionUID = 1L;

		private static final int CHUNK_SIZE = 32;

		private RandomAccessFile file = null;

		private int rowCount = 0;

		private byte[] data = null;

		public ChunkTableModel(TableViewer o, File file)
			{
				super();
				this.owner = o;
				try
					{
						this.file = new RandomAccessFile(file, "");
					}
				catch (Exception e)
					{
						// Any exception on opening leaves file null, so the model then has no
						// rows.
						this.file = null;
					}
			}

		public ChunkTableModel(TableViewer o, byte[] data)
			{
				super();
				this.owner = o;
				this.data = data;
			}

		@Override
		public int getRowCount()
			{
				if (this.file != null)
					{
						// The file's row count is computed once and cached; a zero result is
						// computed again on the next call.
						if (rowCount == 0)
							{
								try
									{
										// Rounds up to whole chunks: 70 bytes give 70 / 32 = 2
										// full rows plus 1 for the 6 bytes left over, so 3 rows.
										rowCount = (int) (file.length() / CHUNK_SIZE) + (file.length() % CHUNK_SIZE == 0 ? 0 : 1);
									}
								catch (Exception e)
									{
										rowCount = 0;
									}
							}
					}
				if (this.data != null)
					{
						// Unlike the file path, this is recomputed on every call, with the same
						// rounding up.
						rowCount = data.length / CHUNK_SIZE + (data.length % CHUNK_SIZE == 0 ? 0 : 1);
					}
				return this.rowCount;
			}

		@Override
		public int getColumnCount()
			{
				return columnNames.length;
			}

		@Override
		public String getColumnName(int c)
			{
				switch (c)
					{
					case 0:
						// Column 0 shows the second stored name and column 1 the first.
						return columnNames[1];
					case 1:
						return columnNames[0];
					default:
						return null;
					}
			}

		/**
		 * The column index is not used, so both cells of a row get the same chunk; any exception
		 * yields null for the cell.
		 */
		@Override
		public Object getValueAt(int row, int col)
			{
				if (this.file != null)
					{
						try
							{
								byte[] buf = new byte[CHUNK_SIZE];
								file.seek(row * CHUNK_SIZE);
								int len = file.read(buf);
								// Only the last row is short: for 70 bytes, row 2 starts at offset
								// 64 and the buffer is cut to the 6 bytes read.
								if (len < CHUNK_SIZE)
									{
										buf = ByteArrayUtil.getArray(buf, 0, len);
									}
								return buf;
							}
						catch (Exception e)
							// IOException
							{
								return null;
							}
					}
				if (this.data != null)
					{
						try
							{
								byte[] buf = new byte[CHUNK_SIZE];
								int pos = row * CHUNK_SIZE;
								int len = data.length - pos;
								buf = ByteArrayUtil.getArray(data, pos, buf.length);
								if (len < CHUNK_SIZE)
									{
										buf = ByteArrayUtil.getArray(buf, 0, len);
									}

								return buf;
							}
						catch (Exception e)
							// IOException
							{
								return null;
							}
					}
				return null;
			}

		public void close()
			{
				try
					{
						if (this.file != null)
							{
								file.close();
							}
					}
				catch (IOException e)
					{
					}
				if (this.data != null)
					{
						data = null;
					}
			}

		/**
		 * Unpacks the encoded string table: each chunk follows a character
		 * holding its length (the first length is given) and every character
		 * is XOR-ed with the key and a mask chosen by its position.
		 */
		private static String[] decode(String packed, int firstLength, int key, String[] target)
			{
				int index = 0;
				int length = firstLength;
				int position = 0;
				while (true)
					{
						char[] chars = packed.substring(position, position + length).toCharArray();
						for (int j = 0; j < chars.length; j++)
							chars[j] = (char) (chars[j] ^ (key ^ mask(j)));
						target[index++] = new String(chars).intern();
						position += length;
						if (position >= packed.length())
							return target;
						length = packed.charAt(position++);
					}
			}

		private static int mask(int position)
			{
				switch (position % 7)
					{
					case 0:
						return 103;
					case 1:
						return 94;
					case 2:
						return 90;
					case 3:
						return 99;
					case 4:
						return 58;
					case 5:
						return 103;
					default:
						return 91;
					}
			}

		/**
		 * The array has two slots, so getColumnCount returns 2.
		 */
		private static final String[] columnNames = decode("", 3, 59, new String[2]); // column
																						// names

		final TableViewer owner;
	} /*
		 * ChunkTableModel - CTM
		 */
