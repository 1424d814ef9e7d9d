package pl.com.galmelix.digitalsignature.util.render;

import org.xml.sax.helpers.DefaultHandler;

import pl.com.galmelix.digitalsignature.dialogs.EscapableDialog;

class StylesheetHandler extends DefaultHandler
{
	String stylesheet = null;
	final BrowserViewer owner;

	StylesheetHandler (BrowserViewer owner)
	{
		super ();
		this.owner = owner;
	}


	@Override
	public void processingInstruction (String target, String data)
	{
		EscapableDialog[] buffers = AbstractDataPanel.getBuffers ();

		int pos = target.equalsIgnoreCase (markers[1]) ? 1 : 0;

		if (buffers == null)
		{
			if (pos == 0) return;

			pos = data.indexOf (markers[0]);
			if (pos == -1) return;

			pos = data.indexOf ('"');
		}

		if (pos != -1)
		{
			data = data.substring (pos + 1);
			data = data.substring (0, data.indexOf ('"'));
			stylesheet = data;
		}
	}


	public String getStylesheet ()
	{
		return stylesheet;
	}


	private static final String[] markers;

	// decodes the XOR-encoded string table
	static
	{
		String[] array = new String[2];
		int counter = 0;

		String text = "";
		int length = text.length ();
		char block_size = '\u0004';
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
						key = 112;
						break;
					case 1:
						key = 3;
						break;
					case 2:
						key = 54;
						break;
					case 3:
						key = 76;
						break;
					case 4:
						key = 3;
						break;
					case 5:
						key = 35;
						break;
					default:
						key = 97;
						break;
				}

				char_buffer[pos] = (char) (char_buffer[pos] ^ (77 ^ key));
				pos++;
			}
			while (pos < char_buffer.length);

			array[counter++] = new String (char_buffer).intern ();

			if ((offset += block_size) < length)
				block_size = text.charAt (offset);
			else
				break;
		}

		markers = array;
	}
}
