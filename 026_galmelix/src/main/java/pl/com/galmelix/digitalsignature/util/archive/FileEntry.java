/*
 * Holds one archive entry's name, size and modification time, plus a directory flag that stays
 * false in the shown code. The constructors check their arguments with ParameterValidator. They
 * pass it labels from a string table that the static block fills at class load, before any
 * constructor runs.
 */
package pl.com.galmelix.digitalsignature.util.archive;

import java.util.Date;

import pl.com.galmelix.util.ParameterValidator;

public class FileEntry
{
	private String	name		= null;
	private boolean directory	= false;
	private long	size		= 0l;
	private Date	modified	= null;

	final ArchiveTreePanel owner;

	private static final String[] texts = new String[4];

	static {
		// decode returns the next free slot, so the second call appends its strings to the same
		// table after the first call's strings.
		int next = decode(texts, 0, "", 85);
		decode(texts, next, "", 102);
	}

	/**
	 * Decodes a string table stored as length-prefixed chunks, each character
	 * masked with the key and a seven-value rotating mask.
	 */
	private static int decode(String[] target, int index, String data, int key)
	{
		// The first chunk has a fixed length of 4, and each later length is read from the
		// character just before its chunk; the mask index restarts at zero for every chunk.
		final int[] mask = {16, 46, 76, 112, 14, 31, 51};
		int length = 4;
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

	public FileEntry(ArchiveTreePanel owner, String name)
	{
		this.owner = owner;

		this.name 		= null;	
		this.directory	= false;
		this.size 		= 0l;
		this.modified	= null;
		
		ParameterValidator.assertNotEmpty(FileEntry.texts[3], name);

		this.name = name;
	}
	
	public FileEntry(ArchiveTreePanel owner, String name, long size, Date modified)
	{
		this.owner = owner;

		this.name 		= null;	
		this.directory	= false;
		this.size 		= 0l;
		this.modified	= null;
		
		ParameterValidator.assertNotEmpty(FileEntry.texts[1], name);
		ParameterValidator.assertRange(FileEntry.texts[2], size, 0l, Long.MAX_VALUE);
		ParameterValidator.assertNotNull(FileEntry.texts[0], modified);

		this.name = name;
		this.size = size;
		this.modified = modified;
	}
	
	public String getName()
	{
		return this.name;
	}
	
	public boolean isDirectory()
	{
		return this.directory;
	}

	public long getSize()
	{
		return this.size;
	}

	public Date getModified()
	{
		return this.modified;
	}
}
