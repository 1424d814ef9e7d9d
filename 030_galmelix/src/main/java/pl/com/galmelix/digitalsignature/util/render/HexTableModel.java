package pl.com.galmelix.digitalsignature.util.render;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.swing.table.AbstractTableModel;

import pl.com.galmelix.digitalsignature.dialogs.EscapableDialog;
import pl.com.galmelix.util.ByteArrayUtil;

class HexTableModel extends AbstractTableModel
{
	private static final long serialVersionUID = 1L;
	final DataHolder parent;
	private RandomAccessFile file = null;
	private int rowCount = 0;
	private byte[] bytes = null;
	private static final String[] columnNames;

	public HexTableModel (DataHolder parent, File file)
	{
		super ();

		this.parent = parent;

		try
		{
			this.file = new RandomAccessFile (file, "");
		}
		catch (Exception e)
		{
			this.file = null;
		}
	}


	public HexTableModel (DataHolder parent, byte[] bytes)
	{
		super ();

		this.parent = parent;
		this.bytes = bytes;
	}


	@Override
	public int getRowCount ()
	{
		EscapableDialog[] buffers = AbstractDataPanel.getBuffers ();

		if (buffers == null)
		{
			if ((rowCount == 0) && (file != null))
			{
				try
				{
					rowCount =
						((int) (file.length () / 32))
						+ (((file.length () % 32) == 0) ? 0 : 1);
				}
				catch (Exception e)
				{
					rowCount = 0;
				}

				return rowCount;
			}

			if (bytes != null)
			{
				rowCount =
					(bytes.length / 32)
					+ (((bytes.length % 32) == 0) ? 0 : 1);
			}
		}

		return rowCount;
	}


	@Override
	public Object getValueAt (int row, int column)
	{
		EscapableDialog[] buffers = AbstractDataPanel.getBuffers ();

		if ((buffers == null) && (file != null))
		{
			try
			{
				byte[] result = new byte[32];

				file.seek (row * 32);

				int length = file.read (result);

				if (length < 32)
					result = ByteArrayUtil.getArray (result, 0, length);

				return result;
			}
			catch (Exception e)
			{
				return null;
			}
		}

		if ((buffers != null) || (bytes != null))
		{
			try
			{
				byte[] result = (buffers == null) ? new byte[32] : bytes;
				int from = row * 32;
				int length = bytes.length - from;

				result =
					ByteArrayUtil.getArray (bytes, from, result.length);

				if ((buffers == null) && (length < 32))
					result = ByteArrayUtil.getArray (result, 0, length);

				return result;
			}
			catch (Exception e)
			{
				return null;
			}
		}

		return null;
	}


	@Override
	public int getColumnCount ()
	{
		return 2;
	}


	@Override
	public String getColumnName (int column)
	{
		String result = null;

		switch (column)
		{
			case 0:
				result = columnNames[0];
				break;
			case 1:
				result = columnNames[1];
				break;
		}

		return result;
	}


	public void close ()
	{
		EscapableDialog[] buffers = AbstractDataPanel.getBuffers ();

		if ((buffers == null) && (file != null))
		{
			try
			{
				file.close ();
			}
			catch (IOException e)
			{
			}
		}

		if ((buffers != null) || (bytes != null))
			bytes = null;
	}


	// decodes the XOR-encoded string table
	static
	{
		String[] array = new String[2];
		int counter = 0;

		String text = "";
		int length = text.length ();
		char block_size = '\u0005';
		int offset = -1;

		for (;;)
		{
			offset++;

			char[] char_buffer = text.substring (offset, offset + block_size).toCharArray ();
			int pos = 0;

			do
			{
				int key;

				switch (pos % 7)
				{
					case 0:
						key = 104;
						break;
					case 1:
						key = 110;
						break;
					case 2:
						key = 64;
						break;
					case 3:
						key = 90;
						break;
					case 4:
						key = 17;
						break;
					case 5:
						key = 82;
						break;
					default:
						key = 57;
						break;
				}

				char_buffer[pos] = (char) (char_buffer[pos] ^ (22 ^ key));
				pos++;
			}
			while (pos < char_buffer.length);

			array[counter++] = new String (char_buffer).intern ();

			if ((offset += block_size) < length)
				block_size = text.charAt (offset);
			else
				break;
		}

		columnNames = array;
	}
}
