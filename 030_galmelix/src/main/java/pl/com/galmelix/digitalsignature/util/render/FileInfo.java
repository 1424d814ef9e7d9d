package pl.com.galmelix.digitalsignature.util.render;

import java.util.Date;

import pl.com.galmelix.util.ParameterValidator;

public class FileInfo
{
	private String name = null;
	private boolean enabled = false;
	private long size = 0;
	private Date modified = null;
	final SignatureTreePanel owner;

	private static final String[] messages;

	public FileInfo (SignatureTreePanel owner, String name)
	{
		this.owner = owner;

		ParameterValidator.assertNotEmpty (messages[0], name);
		this.name = name;
	}


	public FileInfo (
		SignatureTreePanel owner, String name, long size, Date modified
	)
	{
		this.owner = owner;

		ParameterValidator.assertNotEmpty (messages[3], name);
		ParameterValidator.assertRange (messages[2], size, 0L, Long.MAX_VALUE);
		ParameterValidator.assertNotNull (messages[1], modified);

		this.name = name;
		this.size = size;
		this.modified = modified;
	}


	public String getName ()
	{
		return name;
	}


	public boolean isEnabled ()
	{
		return enabled;
	}


	public long getSize ()
	{
		return size;
	}


	public Date getModified ()
	{
		return modified;
	}


	// decodes the XOR-encoded string table, stored in two blocks with different masks
	static
	{
		String[] array = new String[4];
		int counter = 0;

		String text = "";
		int length = text.length ();
		char block_size = '\u0004';
		int offset = -1;
		int mask = 127;
		boolean second_part = false;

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
						key = 18;
						break;
					case 1:
						key = 83;
						break;
					case 2:
						key = 26;
						break;
					case 3:
						key = 44;
						break;
					case 4:
						key = 101;
						break;
					case 5:
						key = 119;
						break;
					default:
						key = 112;
						break;
				}

				char_buffer[pos] = (char) (char_buffer[pos] ^ (mask ^ key));
				pos++;
			}
			while (pos < char_buffer.length);

			array[counter++] = new String (char_buffer).intern ();

			if ((offset += block_size) < length)
			{
				block_size = text.charAt (offset);
				continue;
			}

			if (second_part) break;

			second_part = true;
			text = "";
			length = text.length ();
			block_size = '\u0004';
			offset = -1;
			mask = 120;
		}

		messages = array;
	}
}
