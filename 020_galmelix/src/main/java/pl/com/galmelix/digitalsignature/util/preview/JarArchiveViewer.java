package pl.com.galmelix.digitalsignature.util.preview;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import pl.com.galmelix.util.html.HTMLBuilder;

public class JarArchiveViewer extends ArchiveViewer
{
	
	/** Serial version UID */
	private static final long serialVersionUID = 1L;
	
	private static final String[] labels;

	// The strings are stored XOR-encoded; every chunk is followed by the length of the next one.
	static {
		String[] decoded = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0004';
		int position = -1;
		while (true)
		{
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do
			{
				int mask;
				switch (index % 7)
				{
					case 0:
						mask = 126;
						break;
					case 1:
						mask = 104;
						break;
					case 2:
						mask = 55;
						break;
					case 3:
						mask = 93;
						break;
					case 4:
						mask = 35;
						break;
					case 5:
						mask = 5;
						break;
					default:
						mask = 62;
						break;
				}
				chars[index] = (char) (chars[index] ^ (64 ^ mask));
				index++;
			}
			while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < packedLength)
			{
				chunkLength = packed.charAt(position);
				continue;
			}
			break;
		}
		labels = decoded;
	}

	public JarArchiveViewer (final boolean showFileDetails)
	{
		super(showFileDetails);
	}

	@Override
	public void openFile (File file) throws Exception
	{

	}

	@Override
	protected FileEntry[] listEntries (final String path) throws Exception
	{
		List<FileEntry> nodes = new ArrayList<FileEntry>();
		JarFile jf = new JarFile(new File(path));
		try
		{
			for (Enumeration<JarEntry> en = jf.entries(); en.hasMoreElements();)
			{
				JarEntry e = en.nextElement();
				FileEntry fileNode = null;
				if (e.isDirectory())
					fileNode = new FileEntry(this, e.getName());
				else
					fileNode = new FileEntry(this, e.getName(), e.getSize(), new Date(e.getTime()));
				nodes.add(fileNode);
			}
		}
		finally
		{
			jf.close();
		}
		return nodes.toArray(new FileEntry[nodes.size()]);
	}

	@Override
	protected String readSummary (final String path) throws Exception
	{
		JarFile jf = new JarFile(new File(path));
		try
		{
			Manifest man = jf.getManifest();
			HTMLBuilder df = new HTMLBuilder();
			df.addText(labels[1]);
			df.addText(labels[0]);
			Attributes atts = man.getMainAttributes();
			if (atts.size() > 0)
			{
				df.openTABLE();
				for (Iterator<Object> i = atts.keySet().iterator(); i.hasNext();)
				{
					Attributes.Name key = (Attributes.Name) i.next();
					Object value = atts.get(key);
					df.openTR();
					df.addTD(key.toString());
					df.addTD(labels[2]);
					df.addTD(value.toString());
					df.closeTR();
				}
				df.closeTABLE();
			}
			return df.toHTMLString();
		}
		finally
		{
			jf.close();
		}
	}

}
