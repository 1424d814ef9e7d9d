package pl.com.galmelix.digitalsignature.util.browser;

import pl.com.galmelix.crypto.library.FeatureGate;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.swing.table.AbstractTableModel;

import pl.com.galmelix.util.ByteArrayUtil;

/**
	Class ChunkedTableModel

	Table model to represent binary file/bytes chunked into 32-byte values for presentation
 */
class
ChunkedTableModel extends AbstractTableModel
{
	/**
		Serial version UID
	 */
	static private final long serialVersionUID = 1L;


	/**
		Array of column names
	 */
	static private final String[] columnNames;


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
		chunkSize = '\u0003' ;
		offset = -1 ;

		while ( true ) {
			offset ++ ;
			chars = source.substring( offset, offset + chunkSize ).toCharArray() ;
			index = 0 ;

			do {
				switch ( index % 7 ) {
				case 0 :
					mask = '_' ;
					break ;

				case 1 :
					mask = 'u' ;
					break ;

				case 2 :
					mask = '\u0002' ;
					break ;

				case 3 :
					mask = 'n' ;
					break ;

				case 4 :
					mask = '}' ;
					break ;

				case 5 :
					mask = ',' ;
					break ;

				default :
					mask = '`' ;
					break ;
				}

				chars[ index ] ^= (char) ( 3 ^ mask ) ;
			}
			while ( ( ++ index ) < chars.length ) ;

			decoded[ stringsCount ++ ] = new String( chars ).intern() ;
			offset += chunkSize ;

			if ( offset >= sourceLength ) {
				break ;
			}

			chunkSize = source.charAt( offset ) ;
		}

		columnNames = decoded ;
	}


	/**
		Explicit reference to the owner

		@see TableViewer
	 */
	final TableViewer owner ;


	/**
		Underlying file access
	 */
	private RandomAccessFile file = null ;


	/**
		Row count
	 */
	private int rowCount = 0 ;


	/**
		In-memory data
	 */
	private byte[] data = null ;


	/**
		Constructor #1

		@param	owner	explicit reference to the owner of this instance
		@param	aFile	underlying file
	 */
	public ChunkedTableModel( TableViewer owner, File aFile )
	{
		super() ;

		this.owner = owner ;

		try {
			file = new RandomAccessFile( aFile, "" ) ;
		}
		catch ( Exception e ) {
			file = null ;
		}
	}


	/**
		Constructor #2

		@param	owner	explicit reference to the owner of this instance
		@param	aData	data to render
	 */
	public ChunkedTableModel( TableViewer owner, byte[] aData )
	{
		super() ;

		this.owner = owner ;
		data = aData ;
	}


	/*
		Model management
	 */


	/**
		@see javax.swing.table.TableModel#getRowCount()
	 */
	public int
	getRowCount()
	{
		boolean	guard ;

		guard = FeatureGate.guardFlag() ;

		if ( guard ) {
			if ( rowCount == 0 ) {
				if ( file != null ) {
					try {
						rowCount = (int) ( file.length() / 32 ) + ( ( ( file.length() % 32 ) == 0 ) ? ( 0 ) : ( 1 ) ) ;
					}
					catch ( Exception e ) {
						rowCount = 0 ;
					}
				}
				else
				if ( data != null ) {
					rowCount = data.length / 32 + ( ( ( data.length % 32 ) == 0 ) ? ( 0 ) : ( 1 ) ) ;
				}
			}
		}

		return rowCount ;
	}


	/**
		@see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object
	getValueAt( int row, int col )
	{
		byte[]	buffers ;
		int		bytesRead ;
		boolean	guard ;

		guard = FeatureGate.guardFlag() ;

		buffers = null ;

		if ( !guard ) {
			// takes the in-memory data from the row offset without trimming
			try {
				buffers = ByteArrayUtil.getArray( data, row * 32, data.length ) ;
			}
			catch ( Exception e ) {
				buffers = null ;
			}
		}
		else
		if ( file != null ) {
			try {
				buffers = new byte[ 32 ] ;
				file.seek( row * 32 ) ;

				bytesRead = file.read( buffers ) ;

				if ( bytesRead < 32 ) {
					buffers = ByteArrayUtil.getArray( buffers, 0, bytesRead ) ;
				}
			}
			catch ( Exception e ) {
				buffers = null ;
			}
		}
		else
		if ( data != null ) {
			try {
				buffers = new byte[ 32 ] ;
				bytesRead = data.length - ( row * 32 ) ;
				buffers = ByteArrayUtil.getArray( data, row * 32, buffers.length ) ;

				if ( bytesRead < 32 ) {
					buffers = ByteArrayUtil.getArray( buffers, 0, bytesRead ) ;
				}
			}
			catch ( Exception e ) {
				buffers = null ;
			}
		}

		return buffers ;
	}


	/**
		@see javax.swing.table.TableModel#getColumnCount()
	 */
	public int
	getColumnCount()
	{
		return columnNames.length ;
	}


	/**
		@see javax.swing.table.AbstractTableModel#getColumnName(int)
	 */
	public String
	getColumnName( int col )
	{
		String	retValue ;


		retValue = null ;

		switch ( col ) {
		case 0 :
			retValue = columnNames[ 1 ] ;
			break ;

		case 1 :
			retValue = columnNames[ 0 ] ;
			break ;
		}

		return retValue ;
	}


	/**
		Closes file and frees inner data
	 */
	public void
	close()
	{
		boolean	guard ;

		guard = FeatureGate.controlFlag() ;

		if ( !guard && file != null ) {
			try {
				file.close() ;
			}
			catch ( IOException e ) {
				// nop
			}
		}

		data = null ;
	}
}
