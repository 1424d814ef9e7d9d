/*
 * Holds a location made of a mode, either MODE_PRIMARY or MODE_SECONDARY, and a File. It can be
 * built from explicit values, from a mode plus a generated temporary path, or by parsing
 * marker-delimited text; toString writes the mode and the file's URI back out between table
 * strings. parse wraps the text constructor and returns null instead of throwing. All markers,
 * labels, property keys and messages come from the STRINGS table filled in the static initializer.
 * The text constructor and createTempFile branch on XmlCursor.getHolders(), and the text
 * constructor may also reset those holders depending on the XmlNodeBase registry.
 */
package pl.com.galmelix.xml;

import java.io.File;
import java.net.URI;
import java.util.UUID;

import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;

public class FileLocation
{
    /**
     * Filled once at class initialization; the indices are used throughout as validator labels,
     * parse markers, toString pieces, system property keys and an error message.
     */
    private static final String[] STRINGS;

    /**
     * Entry 15 of the decoded table, assigned together with STRINGS.
     */
    public static final String DEFAULT_NAME;

    static
    {
        // decodes the string table; the second packed block uses another key
        final String[] decoded = new String[21];
        // Character j of a segment is XORed with key ^ mask[j % 7], so the mask pattern repeats
        // every seven characters.
        final int[] mask = { 70, 118, 52, 19, 27, 87, 71 };
        int count = 0;
        String packed = "";
        int packedLength = packed.length( );
        // Only the first segment's length is fixed here; each later length is read from the
        // character that follows the previous segment.
        int segmentLength = 11;
        int key = 33;
        boolean lastBlock = false;
        // Starts at -1 because every pass increments pos before reading, which also skips over the
        // length character of the previous segment.
        int pos = -1;

        while( true )
        {
            pos++;
            final char[] chars = packed.substring( pos, pos + segmentLength )
                    .toCharArray( );
            int j = 0;
            do
            {
                chars[j] = (char) ( chars[j] ^ ( key ^ mask[j % 7] ) );
                j++;
            } while( j < chars.length );
            decoded[count++] = new String( chars ).intern( );

            // pos now points at the length character of the next segment, if the block has one.
            pos += segmentLength;
            if( pos < packedLength )
            {
                segmentLength = packed.charAt( pos );
                continue;
            }

            // There are two blocks: after the first is used up, the second is decoded with key 97
            // and a first length of 3, appending to the same array.
            if( lastBlock )
            {
                break;
            }

            lastBlock = true;
            packed = "";
            packedLength = packed.length( );
            segmentLength = 3;
            key = 97;
            pos = -1;
        }

        STRINGS = decoded;
        DEFAULT_NAME = decoded[15];
    }

    public static final int MODE_PRIMARY = 0;

    public static final int MODE_SECONDARY = 1;

    /**
     * Stays -1 unless a constructor assigns a mode.
     */
    private int mode = -1;
    private File file = null;

    /**
     * @param mode
     *            location mode
     * @param file
     *            file
     */
    public FileLocation( final int mode, final File file )
    {
        super( );

        // assert parameters
        ParameterValidator.assertRange( STRINGS[8], mode,
                FileLocation.MODE_PRIMARY, FileLocation.MODE_SECONDARY );
        // mode must lie between the two mode constants and file must be non-null before either
        // field is set.
        ParameterValidator.assertNotNull( STRINGS[12], file );

        this.mode = mode;
        this.file = file;
    }

    public FileLocation( final int mode )
    {
        super( );
        // assert parameters
        ParameterValidator.assertRange( STRINGS[10], mode,
                FileLocation.MODE_PRIMARY, FileLocation.MODE_SECONDARY );
        this.mode = mode;
        // Only a path is produced; nothing here creates the file on disk.
        this.file = FileLocation.newDefaultTempFile( );
    }

    /**
     * @param location
     *            location
     */
    public FileLocation( final String location )
    {
        super( );

        // Read before parsing; whether holders is null decides which parsing branch runs.
        final XmlNodeBase[] holders = XmlCursor.getHolders( );

        String urlStr = null;

        ParameterValidator.assertNotNull( STRINGS[14], location );

        try
        {
            final String s = location.trim( );

            final int prefixPos = s.indexOf( STRINGS[11] );
            final int attrPos = s.indexOf( STRINGS[7] );

            if( null != holders )
            {
                if( prefixPos < attrPos )
                {
                    throw new IllegalArgumentException( );
                }
            } else
            {
                // Without holders, the text must begin with the STRINGS[11] marker and contain the
                // STRINGS[7] marker after position 0.
                if( 0 != prefixPos || 0 >= attrPos )
                {
                    throw new IllegalArgumentException( );
                }

                // The value starts STRINGS[2].length() characters after attrPos and ends at the
                // next STRINGS[2]; e.g. attrPos 10 and a one-character delimiter give end 11, and
                // a delimiter at 18 yields the characters at 11 to 17.
                int end = attrPos + STRINGS[2].length( );
                int start = s.indexOf( STRINGS[2], end );

                // If this test fails, neither mode nor file is set and no exception is thrown.
                if( 0 < end && 0 < start && end < start )
                {
                    // extracted attributes value
                    final String v = s.substring( end, start );

                    // The value must match one of two table entries exactly; anything else is
                    // rejected.
                    if( STRINGS[13].equals( v ) )
                    {
                        this.mode = FileLocation.MODE_PRIMARY;
                    } else if( STRINGS[6].equals( v ) )
                    {
                        this.mode = FileLocation.MODE_SECONDARY;
                    } else
                    {
                        throw new IllegalArgumentException( );
                    }

                    end = start + STRINGS[2].length( );
                    if( 0 >= end )
                    {
                        throw new IllegalArgumentException( );
                    }

                    // The URL runs from just after the closing delimiter up to the STRINGS[1]
                    // marker.
                    start = s.indexOf( STRINGS[1], end );

                    if( 0 < start )
                    {
                        // extracted URL
                        urlStr = s.substring( end, start );

                        // URI throws URISyntaxException on bad syntax, and File(URI) throws
                        // IllegalArgumentException unless the URI is an absolute file URI; the
                        // catch below turns both into a plain IllegalArgumentException.
                        this.file = new File( new URI( urlStr ) );
                    } else
                    {
                        throw new IllegalArgumentException( );
                    }
                }
            }
        } catch( final Throwable e )
        {
            // Every failure, including Errors, leaves as an IllegalArgumentException with no
            // message or cause.
            throw new IllegalArgumentException( );
        }

        // Reached only when parsing did not throw; a null registry makes the cursor holders a new
        // five-slot array.
        if( null == XmlNodeBase.getRegistry( ) )
        {
            XmlCursor.setHolders( new XmlNodeBase[5] );
        }
    }

    /**
     * @return mode
     */
    public int getMode( )
    {
        return this.mode;
    }

    /**
     * @return location
     */
    public File getFile( )
    {
        return this.file;
    }

    @Override
    public String toString( )
    {
        String result = null;

        // An unrecognized mode leaves result null, so the text "null" is concatenated in its
        // place.
        switch (this.mode)
        {
            case FileLocation.MODE_PRIMARY :
                result = STRINGS[19];
                break;
            case FileLocation.MODE_SECONDARY :
                result = STRINGS[9];
                break;
            default :
                break;
        }

        return STRINGS[3] + result + STRINGS[2]
                + this.file.toURI( ).toASCIIString( ).replace( "", STRINGS[4] )
                + STRINGS[2] + STRINGS[17];
    }

    /**
     * @return result
     */
    private static File newDefaultTempFile( )
    {
        return FileLocation.createTempFile( STRINGS[18] );
    }

    /**
     * @param prefix
     *            optional name prefix
     * 
     * @return result
     */
    public static File createTempFile( final String prefix )
    {
        // Builds a path from the directory in system property STRINGS[0] plus an optional prefix
        // and a random UUID; no file is created.
        final XmlNodeBase[] holders = XmlCursor.getHolders( );

        String nameBase = System.getProperty( STRINGS[0] );

        // With holders present, the name is formed from the first property alone, without the
        // fallback or the separator handling below.
        if( null != holders )
        {
            if( StringUtil.isEmpty( nameBase ) )
            {
                return new File( nameBase + UUID.randomUUID( ).toString( ) );
            }

            return new File(
                    nameBase + prefix + UUID.randomUUID( ).toString( ) );
        }

        // If both STRINGS[0] and STRINGS[20] are unset or empty, a RuntimeException carrying
        // STRINGS[16] is thrown.
        if( StringUtil.isEmpty( nameBase ) )
        {
            nameBase = System.getProperty( STRINGS[20] );

            if( StringUtil.isEmpty( nameBase ) )
            {
                throw new RuntimeException( STRINGS[16] );
            }
        }

        if( !nameBase.endsWith( "" ) && !nameBase.endsWith( "" ) )
        {
            nameBase = nameBase + File.separator;
        }

        // An empty prefix is left out; with base "d/" and prefix "x" the name is "d/x" followed by
        // the 36-character UUID text.
        if( StringUtil.isEmpty( prefix ) )
        {
            return new File( nameBase + UUID.randomUUID( ).toString( ) );
        }

        return new File(
                nameBase + prefix + UUID.randomUUID( ).toString( ) );
    }

    /**
     * @param location
     *            location
     * 
     * @return result
     */
    public static FileLocation parse( final String location )
    {
        FileLocation result = null;

        // Called outside the try, so whatever this validation throws reaches the caller instead of
        // producing null.
        ParameterValidator.assertNotEmpty( STRINGS[5], location );
        try
        {
            // Any Exception from the constructor gives null; Errors are not caught here.
            result = new FileLocation( location );
        } catch( final Exception e )
        {
            result = null;
        }

        return result;
    }
}
