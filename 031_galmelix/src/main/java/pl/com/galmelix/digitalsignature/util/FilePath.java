/*
 * Represents a file location as a type code (strict relative, absolute or anchored), a normalized
 * directory path, an optional parent-directory segment and an optional file name. Factory methods
 * validate their arguments and either pass pre-split parts to the four-argument constructor or
 * hand one string to setFromPath, which splits off the last segment through setPathOrName. Paths
 * are stored with forward slashes, and the platform separator is swapped in only when getPath or
 * getLocalPath builds output. toString drives equality, and each validator call takes its label
 * from a table filled once in the static initializer.
 */
package pl.com.galmelix.digitalsignature.util;

import java.io.File;
import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;

import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;

public class FilePath implements Serializable
{
	private static final long serialVersionUID = 3746858186913376542L;

	/**
	 * Stays -1 until a constructor sets it, and both constructors first pass it to assertRange
	 * with TYPE_STRICT_RELATIVE and TYPE_ANCHORED as bounds.
	 */
	private int type = -1;
	/**
	 * Always stored with forward slashes, because setNormalizedPath converts backslashes before
	 * storing.
	 */
	private String path = null;
	private String parentDir = null;
	private String fileName = null;
	/**
	 * Only isFlag and setFlag use this field, and clone does not carry it over.
	 */
	private boolean flag = false;

	/**
	 * Holds labels looked up by index; the static block fills it before any constructor or factory
	 * can read it.
	 */
	private static final String[] strings;

	/**
	 * Takes parts that are already split. fileName is not validated and may be null, as
	 * ofAbsoluteParts and ofAnchoredParts pass it.
	 */
	private FilePath(int type, String path, String parentDir, String fileName)
	{
		String[] strings2 = strings;
		ParameterValidator.assertRange( strings2[3], type, FilePath.TYPE_STRICT_RELATIVE, FilePath.TYPE_ANCHORED);
		ParameterValidator.assertNotEmpty( strings2[0], path);
        ParameterValidator.assertNotEmpty( strings2[5], parentDir);

		this.type = type;
		this.setNormalizedPath( path);
		this.setParentDir( parentDir);
		this.setFileName( fileName);
	}

	/**
	 * type must be assigned before setFromPath, because setPathOrName reads it to decide whether
	 * the last segment is split into a parent directory and a file name.
	 */
	private FilePath(int type, String path)
	{
		ParameterValidator.assertRange( strings[1], type, FilePath.TYPE_STRICT_RELATIVE, FilePath.TYPE_ANCHORED);

		this.type = type;
		this.setFromPath( path);
	}

	public static FilePath ofRelative( String path)
	{
		return new FilePath( TYPE_STRICT_RELATIVE, path);
	}

	public static FilePath ofAbsolute( String path)
	{
		return new FilePath( TYPE_ABSOLUTE, path);
	}

	public static FilePath ofAbsoluteParts( String path, String parentDir)
	{
        String[] strings2 = strings;
        ParameterValidator.assertNotEmpty( strings2[4], path);
        ParameterValidator.assertNotEmpty( strings2[9], parentDir);

		return new FilePath( TYPE_ABSOLUTE, path, parentDir, null);
	}

	public static FilePath ofAnchored( String path)
	{
		return new FilePath( TYPE_ANCHORED, path);
	}

	public static FilePath ofAnchoredParts( String path, String parentDir)
	{
        String[] strings2 = strings;
        ParameterValidator.assertNotEmpty( strings2[4], path);
        ParameterValidator.assertNotEmpty( strings2[9], parentDir);

		return new FilePath( TYPE_ANCHORED, path, parentDir, null);
	}

	public static FilePath ofAnchoredFull( String path, String parentDir, String fileName)
	{
        String[] strings2 = strings;
        ParameterValidator.assertNotEmpty( strings2[4], path);
        ParameterValidator.assertNotEmpty( strings2[9], parentDir);
        ParameterValidator.assertNotEmpty( strings2[6], fileName);

		return new FilePath( TYPE_ANCHORED, path, parentDir, fileName);
	}

	/**
	 * A non-directory becomes an absolute FilePath and a directory becomes strict relative; both
	 * are built from the absolute path, so only the type differs.
	 */
	public static FilePath fromFile( File file)
	{
		ParameterValidator.assertNotNull( strings[7], file);

		return !file.isDirectory()? ofAbsolute( file.getAbsolutePath()) :
			ofRelative( file.getAbsolutePath());
	}

	public static FilePath fromUri( URI uri)
	{
		String[] strings2 = strings;
		ParameterValidator.assertNotNull( strings2[11], uri);
		ParameterValidator.assertNotNull( strings2[2], uri.getPath());

		String path = uri.getPath();

		while ( path.startsWith( ""))
			path = path.substring( 1);

		// A null fragment and an empty fragment give the same result; only a non-empty fragment is
		// joined onto the path.
		return uri.getFragment() == null? ofAnchored( path) :
			(uri.getFragment().length() > 0? ofAnchored( path + "" + uri.getFragment()) :
			ofAnchored( path));
	}

	public int getType()
	{
		return this.type;
	}

	/**
	 * Appends parentDir to the local path when one is set, adds a suffix check only for strict
	 * relative paths, then replaces '/' with the platform separator when it differs; on a
	 * backslash platform "a/b/" comes out as "a\b\".
	 */
	public String getPath()
	{
		String path = this.parentDir == null?
				this.getLocalPath(): this.getLocalPath() + this.parentDir;

		if( this.isRelative() && !path.endsWith( "") && !path.endsWith( ""))
			path = path + "";

		char separator = File.separatorChar;
		boolean standard = (separator == '/');

		return standard? path:
			path.replace(  '/', separator);
	}

	public String getLocalPath()
	{
		char separator = File.separatorChar;
		boolean standard = (separator == '/');

		return standard? this.path:
			this.path.replace(  '/', separator);
	}

	public String getParentDir()
	{
		return this.parentDir;
	}

	public String getFileName()
	{
		return this.fileName;
	}

	/**
	 * Returns parentDir alone when fileName is null or empty, so the result is null when neither
	 * part is set.
	 */
	public String getName()
	{
		return this.fileName == null || this.fileName.length() <= 0?
			this.parentDir: this.parentDir + "" + this.fileName;
	}

	/**
	 * The parent is rebuilt as a strict relative FilePath from the local path; setFromPath turns
	 * any platform separators back into forward slashes.
	 */
	public FilePath getParent()
	{
		return this.parentDir == null? null:
			FilePath.ofRelative( this.getLocalPath());
	}

	public void setFromPath( String path)
	{
		ParameterValidator.assertNotEmpty( strings[8], path);

		// Backslashes become forward slashes so the trailing-character check and the split below
		// look at a single separator character.
		path = path.replace( '\\', '/');

		// drop a single trailing separator
		if( path.charAt( path.length() - 1) == '/')
			path = path.substring( 0, path.length() - 1);

		int lastSeparator = path.lastIndexOf( "");

		// The test is > 0 rather than >= 0: a match at index 0 would make substring(0, 0) empty,
		// and setNormalizedPath would reject it, so such text is kept whole as the path.
		if( lastSeparator > 0)
		{
			this.setNormalizedPath( path.substring( 0, lastSeparator));
			this.setPathOrName( path.substring( lastSeparator + 1));
		}
		else
		{
			this.setNormalizedPath( path);
			this.setPathOrName( null);
		}
	}

	public void setNormalizedPath( String path)
	{
		// Shared by the four-argument constructor and setFromPath, so both paths enforce the same
		// non-empty rule and slash conversion.
		ParameterValidator.assertNotEmpty( strings[4], path);

		path = path.replace(  '\\', '/');

		if( !path.endsWith( ""))
			path = path + "";

		this.path = path;
	}

	public void setParentDir( String parentDir)
	{
		this.parentDir = parentDir;
	}

	public void setFileName( String fileName)
	{
		this.fileName = fileName;
	}

	public void setPathOrName( String tmp)
	{
		// Empty or null text clears both parentDir and fileName, so getName returns null
		// afterwards.
		if( StringUtil.isEmpty( tmp))
		{
			this.setParentDir( null);
			this.setFileName( null);
		}
		else
			if( this.type == FilePath.TYPE_ANCHORED && tmp.indexOf( "") > 0)
			{
				this.setParentDir( tmp.substring( 0, tmp.lastIndexOf( "")));
				this.setFileName( tmp.substring( tmp.lastIndexOf( "") + 1));
			}
			else
			{
				this.setParentDir( tmp);
				this.setFileName( null);
			}
	}

	public boolean isRelative()
	{
		return (this.type == FilePath.TYPE_STRICT_RELATIVE);
	}

	public boolean isAbsolute()
	{
		return (this.type == FilePath.TYPE_ABSOLUTE);
	}

	public boolean isAnchored()
	{
		return (this.type == FilePath.TYPE_ANCHORED);
	}

	@Override
    public String toString()
	{
		// getPath plus fileName when set; equals compares this text, so it includes platform
		// separators and ignores the type.
		return this.getPath() + (this.fileName != null? "" +
				this.fileName: "");
	}

	@Override
    public boolean equals( Object o)
	{
		// Two instances with different types are still equal when their rendered text matches.
		return o == null ||!(o instanceof FilePath)? false:
			this.toString().equals( ((FilePath) o).toString());
	}

	@Override
    public Object clone()
	{
		// Copies through the four-argument constructor, so the copy goes through the same
		// validation and normalization again.
		return new FilePath( this.type, this.path, this.parentDir, this.fileName);
	}

	public URI toUri()
	{
		try
		{
			// Uses the scheme, path and fragment constructor with a null host, putting fileName in
			// the fragment; a URISyntaxException is rethrown as IllegalArgumentException with the
			// same message.
			return new URI( strings[10]
				                , null, "" + this.getPath(), this.fileName);
		}
		catch( URISyntaxException e)
		{
			throw new IllegalArgumentException( e.getMessage());
		}
	}

	public File toFile()
	{
		// Built from getPath, which leaves out fileName, unlike toString.
		return new File( this.getPath());
	}

	static
	{
		// Decodes the packed string table: each packed text holds chunks
		// prefixed by their length, XOR-ed with its own key and a 7-step mask.
		final int[] mask = { 83, 52, 77, 88, 54, 10, 102};
		final String[] packed = { "", ""};
		final int[] keys = { 104, 2};
		String[] ss = new String[12];
		int count = 0;

		for( int p = 0; p < packed.length; ++p)
		{
			String s = packed[p];
			// The first chunk has a fixed length of 4; each later length comes from the character
			// read at the end of the previous chunk.
			int chunkLength = 4;
			int pos = -1;

			for (;;)
			{
				++pos;
				char[] chars = s.substring( pos, pos + chunkLength).toCharArray();
				int i = 0;

				do
				{
					chars[i] = (char) (chars[i] ^ (keys[p] ^ mask[i % 7]));
					++i;
				}
				while( i < chars.length);

				ss[count++] = new String( chars).intern();
				pos += chunkLength;

				if( pos >= s.length())
					break;

				// The ++pos at the top of the loop then steps past this length character before
				// the next chunk is read.
				chunkLength = s.charAt( pos);
			}
		}

		strings = ss;
	}

	/**
	 * These are compile-time constants, so the static factories and the constructors' range checks
	 * can use them even though they are declared after the static block.
	 */
	private static final int TYPE_STRICT_RELATIVE = 0;
	private static final int TYPE_ABSOLUTE = 1;
	private static final int TYPE_ANCHORED = 2;


	public boolean isFlag()
	{
		return this.flag;
	}

	public void setFlag( boolean flag)
	{
		this.flag = flag;
	}
}
