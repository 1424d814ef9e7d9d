/*
 * Filters file listings by entry kind and hidden status, using three flags that the constructors
 * set and the setters can change at any time. Each accept call reads the current flag values, so a
 * change through a setter applies to the next path checked. The path is handed to
 * ParameterValidator.assertNotNull with a stored parameter name before any flag is tested.
 */
package pl.com.galmelix.util;

import java.io.File;
import java.io.FileFilter;

public class SelectiveFileFilter implements FileFilter
{
	//	Constants
	private static final String	fileParamName;

	//	Decodes the obfuscated parameter name
	static
	{
		// The characters are changed in place by a XOR that repeats over seven positions, and the
		// result becomes the parameter name.
		char cs[] = "".toCharArray();
		int index = 0;
		do
		{
			int mask;
			switch(index % 7)
			{
				case 0:
					mask = 126;
					break;
				case 1:
					mask = 40;
					break;
				case 2:
					mask = 27;
					break;
				case 3:
					mask = 111;
					break;
				case 4:
					mask = 45;
					break;
				case 5:
					mask = 60;
					break;
				default:
					mask = 68;
					break;
			}
			cs[index] = (char)(cs[index] ^ (122 ^ mask));
			index++;
		}
		while(index < cs.length);

		fileParamName = new String(cs).intern();
	}
	//	Instance variables
	private boolean				includeFiles		= true;
	private boolean				includeDirectories	= true;
	/**
	 * The default constructor leaves this false, so hidden entries are left out.
	 */
	private boolean				includeHidden		= false;

	//	Interface
	public SelectiveFileFilter()
	{
		super();
	}

	public SelectiveFileFilter(boolean includeFiles, boolean includeDirectories)
	{
		// Passes false for the third flag, so hidden entries stay excluded.
		this(includeFiles, includeDirectories, false);
	}

	public SelectiveFileFilter(boolean includeFiles, boolean includeDirectories,
					boolean includeHidden)
	{
		super();
		this.includeFiles = includeFiles;
		this.includeDirectories = includeDirectories;
		this.includeHidden = includeHidden;
	}

	@Override
	public boolean accept(File pathname)
	{
		ParameterValidator.assertNotNull(fileParamName, pathname);

		// The second clause always lets a non-hidden path through, and lets a hidden one through
		// only when includeHidden is true.
		return (pathname.isFile() && this.includeDirectories || pathname.isDirectory() && this.includeFiles)
						&& (!pathname.isHidden() || pathname.isHidden() && this.includeHidden);
	}

	public boolean getIncludeFiles()
	{
		return this.includeFiles;
	}

	public void setIncludeFiles(boolean includeFiles)
	{
		this.includeFiles = includeFiles;
	}

	public boolean getIncludeDirectories()
	{
		return this.includeDirectories;
	}

	public void setIncludeDirectories(boolean includeDirectories)
	{
		this.includeDirectories = includeDirectories;
	}

	public boolean getIncludeHidden()
	{
		return this.includeHidden;
	}

	public void setIncludeHidden(boolean includeHidden)
	{
		this.includeHidden = includeHidden;
	}
}
