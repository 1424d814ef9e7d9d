package pl.com.galmelix.digitalsignature.util.browser;

import java.util.Date;

import pl.com.galmelix.util.ParameterValidator;

/**
	Class DocumentInfo

	Utility class for handling file entry information. Used in FileTreeBuilder
	as an intermediary entry container
 */
public class
DocumentInfo
{
	/**
		Explicit reference to the owner

		@see Note
	 */
	final Note owner ;


	/**
		File entry name
	 */
	private String name = null ;


	/**
		Valid entry flag
	 */
	private boolean valid = false ;


	/**
		File entry size
	 */
	private long size = 0 ;


	/**
		File entry timestamp
	 */
	private Date timestamp = null ;


	/**
		Strings used for parameter validation
	 */
	private static final String[] strings ;


	static {

		String[]	decoded = new String[ 4 ] ;
		String		source ;
		char[]		chars ;
		char		chunkSize ;
		int			stringsCount ;
		int			sourceLength ;
		int			offset ;
		int			index ;
		int			key ;
		int			mask ;
		int			step ;

		stringsCount = 0 ;

		for ( step = 0 ; step < 2 ; step ++ ) {
			if ( step == 0 ) {
				source = "" ;
				key = 16 ;
			}
			else {
				source = "" ;
				key = 9 ;
			}

			sourceLength = source.length() ;
			chunkSize = '\u0004' ;
			offset = -1 ;

			while ( true ) {
				offset ++ ;
				chars = source.substring( offset, offset + chunkSize ).toCharArray() ;
				index = 0 ;

				do {
					switch ( index % 7 ) {
					case 0 :
						mask = '\\' ;
						break ;

					case 1 :
						mask = 'g' ;
						break ;

					case 2 :
						mask = 'k' ;
						break ;

					case 3 :
						mask = '8' ;
						break ;

					case 4 :
						mask = 'C' ;
						break ;

					case 5 :
						mask = '\u0019' ;
						break ;

					default :
						mask = '\u0003' ;
						break ;
					}

					chars[ index ] ^= (char) ( key ^ mask ) ;
				}
				while ( ( ++ index ) < chars.length ) ;

				decoded[ stringsCount ++ ] = new String( chars ).intern() ;
				offset += chunkSize ;

				if ( offset >= sourceLength ) {
					break ;
				}

				chunkSize = source.charAt( offset ) ;
			}
		}

		strings = decoded ;
	}


	/**
		Constructor #1

		@param	owner		explicit reference to the owner of this instance
		@param	aName		file entry name
	 */
	public DocumentInfo( Note owner, String aName )
	{
		super() ;

		this.owner =owner ;

		name = null ;
		valid = false ;

		size = 0 ;
		timestamp = null ;

		ParameterValidator.assertNotEmpty( strings[ 3 ], aName ) ;

		name = aName ;
	}


	/**
		Constructor #2

		@param	owner		explicit reference to the owner of this instance
		@param	aName		file entry name
		@param	aSize		file entry size
		@param	aTimestamp	file entry timestamp
	 */
	public DocumentInfo( Note owner, String aName, long aSize, Date aTimestamp )
	{
		super() ;

		this.owner =owner ;

		name = null ;
		valid = false ;

		size = 0 ;
		timestamp = null ;

		ParameterValidator.assertNotEmpty( strings[ 2 ], aName ) ;
		ParameterValidator.assertRange( strings[ 0 ], aSize, 0L, Long.MAX_VALUE ) ;
		ParameterValidator.assertNotNull( strings[ 1 ], aTimestamp ) ;

		name = aName ;
		size = aSize ;
		timestamp = aTimestamp ;
	}


	/**
		Gets file entry name

		@return	name
	 */
	public String
	getName()
	{
		return name ;
	}


	/**
		Gets valid entry flag

		@return	valid entry flag
	 */
	public boolean
	isValid()
	{
		return valid ;
	}


	/**
		Gets file entry size

		@return	size
	 */
	public long
	getSize()
	{
		return size ;
	}


	/**
		Gets file entry timestamp

		@return	timestamp
	 */
	public Date
	getTimestamp()
	{
		return timestamp ;
	}
}
