package pl.com.galmelix.digitalsignature.util.browser;

import pl.com.galmelix.crypto.library.FeatureGate;

import org.xml.sax.helpers.DefaultHandler;

/**
	Class ProcessingInstructionHandler

	Utility class to retrieve the first quoted value of a matching processing instruction
 */
class
ProcessingInstructionHandler extends DefaultHandler
{
	/**
		Strings used for matching the processing instruction
	 */
	static final private String[] strings ;


	static {

		String[]	decoded = new String[ 2 ] ;
		String		source ;
		char[]		chars ;
		char		chunkSize ;
		int			stringsCount ;
		int			sourceLength ;
		int			offset ;
		int			index ;
		int			mask ;

		source = "" ;

		stringsCount = 0 ;
		sourceLength = source.length() ;
		chunkSize = '\u000E' ;
		offset = -1 ;

		while ( true ) {
			offset ++ ;
			chars = source.substring( offset, offset + chunkSize ).toCharArray() ;
			index = 0 ;

			do {
				switch ( index % 7 ) {
				case 0 :
					mask = '3' ;
					break ;

				case 1 :
					mask = 'S' ;
					break ;

				case 2 :
					mask = '3' ;
					break ;

				case 3 :
					mask = '\\' ;
					break ;

				case 4 :
					mask = 'a' ;
					break ;

				case 5 :
					mask = 'f' ;
					break ;

				default :
					mask = '\\' ;
					break ;
				}

				chars[ index ] ^= (char) ( 127 ^ mask ) ;
			}
			while ( ( ++ index ) < chars.length ) ;

			decoded[ stringsCount ++ ] = new String( chars ).intern() ;
			offset += chunkSize ;

			if ( offset >= sourceLength ) {
				break ;
			}

			chunkSize = source.charAt( offset ) ;
		}

		strings = decoded ;
	}


	/**
		Explicit reference to the owner

		@see BrowserPanel
	 */
	final BrowserPanel owner ;


	/**
		Inner value holder
	 */
	String value = null ;


	/**
		Constructor

		@param	owner	explicit reference to the owner of this instance
	 */
	ProcessingInstructionHandler( BrowserPanel owner )
	{
		super() ;

		this.owner = owner ;
	}


	/**
		@see org.xml.sax.helpers.DefaultHandler#processingInstruction(String, String)
	 */
	public void
	processingInstruction( String target, String data )
	{
		boolean	guard ;
		int		pos ;

		guard = FeatureGate.controlFlag() ;

		pos = target.equalsIgnoreCase( strings[ 0 ] ) ? 1 : 0 ;

		if ( !guard ) {
			if ( pos == 0 ) {
				return ;
			}

			pos = data.indexOf( strings[ 1 ] ) ;

			if ( pos == -1 ) {
				return ;
			}

			pos = data.indexOf( '"' ) ;
		}

		if ( pos != -1 ) {
			data = data.substring( pos + 1 ) ;
			value = data.substring( 0, data.indexOf( '"' ) ) ;
		}
	}


	/**
		Gets retrieved value

		@return	value
	 */
	public String
	getValue()
	{
		return value ;
	}
}
