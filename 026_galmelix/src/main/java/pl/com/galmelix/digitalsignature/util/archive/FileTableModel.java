/*
 * Table model presenting a file or byte array as rows of 32 bytes, read on demand. The file
 * constructor opens a RandomAccessFile that getValueAt seeks in for each row, while the array
 * constructor slices the array instead. close releases whichever source was given. The getMask
 * value selects the branches: with 0 the file is preferred, and the array is used only when there
 * is no file.
 */
package pl.com.galmelix.digitalsignature.util.archive;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.swing.table.AbstractTableModel;

import pl.com.galmelix.util.ByteArrayUtil;

class FileTableModel extends AbstractTableModel
{
	private static final long serialVersionUID = 1L;

	final DefaultViewer owner;

	private RandomAccessFile file = null;
	private int rowCount = 0;
	
	private byte[] data = null;

	public FileTableModel(DefaultViewer owner, File file)
	{
		this.owner = owner;

		try{
			// If opening fails, file stays null and later calls fall through to the array
			// branches, which find no data for this constructor, so the model reports no rows.
			this.file = new RandomAccessFile(file, "");
		}catch(Exception ex){
			this.file = null;
		}
	}

	public FileTableModel(DefaultViewer owner, byte[] data)
	{
		this.owner = owner;
		this.data = data;
	}
	
	@Override
	public int getRowCount()
	{
		int mode = BaseSignaturePanel.getMask();
		if(mode == 0)
		{
			if(this.rowCount == 0 && this.file != null)
			{
				try
				{
					// Rounds up to whole rows and caches the result: a 70-byte file gives 70 / 32
					// = 2 plus 1 for the 6 leftover bytes, so 3 rows.
					this.rowCount = (int)(this.file.length() / 32) + (0 < (this.file.length() % 32) ? 1 : 0); 
				}
				catch(Exception ex)
				{
					this.rowCount = 0;
				}
			}
			else if(this.data != null)
			{
				this.rowCount = this.data.length / 32 + (0 < (this.data.length % 32) ? 1 : 0); 
			}
		}

		return this.rowCount;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		int mode = BaseSignaturePanel.getMask();
		if(mode == 0 && this.file != null)
		{
			try
			{
				byte[] buff = new byte[32];
				this.file.seek(rowIndex * 32);

				int len = this.file.read(buff);
				if(len < 32)
					buff = ByteArrayUtil.getArray(buff, 0, len);

				return buff;
			}
			catch(Exception ex)
			{
				return null;
			}
		}
		else if(mode != 0 || (this.data != null))
		{
			try
			{
				byte[] buff = mode == 0 ? new byte[32] : this.data;
				int i = rowIndex * 32;

				// For a 70-byte array, row 2 starts at 64, rest is 6 and the returned slice holds
				// 6 bytes; any exception yields null.
				int rest = this.data.length - i; 

				buff = ByteArrayUtil.getArray(this.data, i, buff.length);
				if(mode == 0 && rest < 32)
					buff = ByteArrayUtil.getArray(buff, 0, rest);

				return buff;
			}
			catch(Exception ex)
			{
				return null;
			}
		}
		
		return null;
	}

	@Override
	public int getColumnCount()
	{
		return 2;
	}
	
	private static final String[] columnNames = new String[2];

	static {
		decode(columnNames, 0, "", 99);
	}

	/**
	 * Decodes a string table stored as length-prefixed chunks, each character
	 * masked with the key and a seven-value rotating mask.
	 */
	private static int decode(String[] target, int index, String data, int key)
	{
		final int[] mask = {118, 90, 32, 52, 75, 111, 123};
		int length = 3;
		int pos = 0;
		while(true){
			char[] chars = data.substring(pos, pos + length).toCharArray();
			for(int k = 0; k < chars.length; k++)
				chars[k] = (char)(chars[k] ^ (key ^ mask[k % 7]));
			target[index++] = new String(chars).intern();
			pos += length;
			if(pos >= data.length())
				return index;
			length = data.charAt(pos++);
		}
	}

	@Override
	public String getColumnName(int column)
	{
		String ret = null;

		switch(column)
		{
			case 0:
				// Column 0 shows the second table name and column 1 the first; any other column
				// returns null.
				ret = columnNames[1];
				break;

			case 1:
				ret = columnNames[0];
				break;
		}

		return ret;
	}

	public void close()
	{
		int mode = BaseSignaturePanel.getMask();
		if(mode == 0 && this.file != null)
		{
			try
			{
				this.file.close();
			}
			catch(IOException e)
			{
			}
		}

		if(mode != 0 || (this.data != null))
			this.data = null;
	}
}
