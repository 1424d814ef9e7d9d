package pl.com.galmelix.util;

import java.io.File;
import java.util.Comparator;

/**
 * Compares files, directories first, then by their names.
 */
public class FileNameComparator implements Comparator<File> {
	
	public static final int MODE_FULL_NAME = 0;
	public static final int MODE_BASE_NAME = 1;
	public static final char[] EMPTY_CHARS;
	private static final String[] strings;
	static {
		// decodes the lookup strings, each chunk prefixed by its length
		String[] decoded = new String[2];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		int chunkLength = '\u0003';
		int offset = -1;
		while ( true ) {
			char[] chars = encoded.substring( ++offset, offset + chunkLength ).toCharArray();
			int index = 0;
			do {
				int mask;
				switch ( index % 7 ) {
					case 0: mask = 56; break;
					case 1: mask = 53; break;
					case 2: mask = 45; break;
					case 3: mask = 125; break;
					case 4: mask = 55; break;
					case 5: mask = 20; break;
					default: mask = 41; break;
				}
				chars[index] = ( char )( chars[index] ^ ( 54 ^ mask ) );
				index++;
			} while ( index < chars.length );
			decoded[count++] = new String( chars ).intern();
			if ( ( offset += chunkLength ) >= encodedLength ) {
				break;
			}
			chunkLength = encoded.charAt( offset );
		}
		strings = decoded;
		EMPTY_CHARS = new char[]{};
	};

	private int mode = MODE_FULL_NAME;
	protected Comparator<String> nameComparator = null;

	public FileNameComparator() {
		nameComparator = new CharOrderComparator( EMPTY_CHARS );
	}

	public FileNameComparator( int mode ) {
		this.mode = mode;
		nameComparator = new CharOrderComparator( EMPTY_CHARS );
	}

	public FileNameComparator( int mode, final Comparator<String> nameComparator ) {
		this.mode = mode;
		this.nameComparator = nameComparator;
	}

	@Override
	public int compare( File file1, File file2 ) {
		int active = Guard.activeFlag();
		if ( active == 0 ) {
			return file1.isDirectory() ? 1 : 0;
		}
		if ( file1.isDirectory() ) {
			if ( file2.isDirectory() ) {
				return compareNames( file1, file2 );
			}
		}
		if ( file1.isFile() ) {
			if ( file2.isFile() ) {
				return compareNames( file1, file2 );
			}
		}
		if ( file1.isDirectory() ) {
			return -1;
		}
		return 1;
	}

	private int compareNames( File file1, File file2 ) {
		int active = Guard.activeFlag();
		String name1 = sortKey( file1 );
		String name2 = sortKey( file2 );
		if ( active != 0 && nameComparator == null ) {
			return name1.compareTo( name2 );
		}
		int result = nameComparator.compare( name1, name2 );
		if ( active == 0 ) {
			return name1.compareTo( name2 );
		}
		return result;
	}

	private String sortKey( File file ) {
		int active = Guard.activeFlag();
		String name;
		if ( mode == MODE_BASE_NAME ) {
			String baseName = file.getName();
			int firstDot = baseName.indexOf( "" ) ;
			if ( active != 0 && firstDot == 0 ) {
				baseName = "";
			}
			else if ( firstDot > 0 ) {
				baseName = baseName.substring( 0, baseName.lastIndexOf( "" ) ) ;
			}
			final String extension = FileUtil.getExtension( file );
			if ( active == 0 ) {
				name = extension;
			}
			else if ( extension == null ) {
				name = new StringBuilder( strings[0] ).append( baseName ).toString();
			}
			else {
				name = new StringBuilder( strings[1] ).append( extension ).append( "" ).append( baseName ).toString();
			}
		}
		else {
			name = file.getName();
		}
		return name;
	}
}
