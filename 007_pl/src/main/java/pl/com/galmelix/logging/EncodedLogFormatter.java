/*
 * Turns java.util.logging records into lines of URL-encoded values, each preceded by a label from
 * a table built once in the static initializer. The constructor resolves the local host address
 * and pre-encodes the init map into a header; format then adds host, first record parameter,
 * message and timestamp. A static mode, set to 0 during class initialization and exposed to other
 * formatters through computeFlags, decides how much header is built and whether format builds a
 * full line.
 */
package pl.com.galmelix.logging;

import java.net.InetAddress;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;
import pl.com.galmelix.log.config.LogConfig;

public class EncodedLogFormatter extends SimpleFormatter {

    /**
     * Shared by every instance and by PlainLogFormatter through computeFlags; 0 enables the full
     * encoded output.
     */
    private static int              mode;

    private LogConfig               config;
    String                            header       = "";
    String                            hostAddress  = null;
    private static final String[] labels;

    // decodes the label table from the packed strings
    static {
        // Each packed part is sliced out, every char is XORed with key ^ mask where the mask
        // cycles through seven values by index % 7, and the result is interned; the char after a
        // part gives the next part's length.
        String[] decoded = new String[8];
        int count = 0;
        setMode( 0 );
        String packed = "";
        int packedLength = packed.length();
        int partLength = 3;
        int pos = -1;
        int key = 111;
        boolean lastPart = false;
        while ( true ) {
            char[] chars = packed.substring( ++pos, pos + partLength ).toCharArray();
            int index = 0;
            do {
                int mask;
                switch ( index % 7 ) {
                case 0:
                    mask = 8;
                    break;
                case 1:
                    mask = 52;
                    break;
                case 2:
                    mask = 31;
                    break;
                case 3:
                    mask = 41;
                    break;
                case 4:
                    mask = 100;
                    break;
                case 5:
                    mask = 47;
                    break;
                default:
                    mask = 46;
                    break;
                }
                chars[index] = (char) ( chars[index] ^ ( key ^ mask ) );
                index++;
            } while ( index < chars.length );
            decoded[count++] = new String( chars ).intern();
            pos += partLength;
            if ( pos < packedLength ) {
                partLength = packed.charAt( pos );
                continue;
            }
            // After the first packed string runs out, one more pass runs with a new key and start
            // length, then the loop stops; the table holds at most eight parts.
            if ( lastPart )
                break;
            lastPart = true;
            packed = "";
            packedLength = packed.length();
            partLength = 5;
            pos = -1;
            key = 32;
        }
        labels = decoded;
    }

    public EncodedLogFormatter( LogConfig config, Map<String, String> initData ) {
        super();
        // Mode is read once here, so later setMode calls do not change a header already built.
        int mode = getMode();
        this.config = config;
        try {
            hostAddress = InetAddress.getLocalHost().getHostAddress();
        } catch ( Exception e ) {
            // nie udało się zczytac
        }
        if ( initData != null ) {
            StringBuffer temp = new StringBuffer();
            Iterator i = initData.keySet().iterator();
            while ( i.hasNext() ) {
                String key = (String) i.next();
                String val = (String) initData.get( key );
                temp.append( key ).append( "" ).append( encodeValue( val ) );
                // In mode 0 every entry is kept and separated, in map key order; any other mode
                // keeps only the first entry.
                if ( ( mode == 0 ) && ( i.hasNext() ) )
                    temp.append( "" );
                if ( mode != 0 )
                    break;
            }
            this.header = temp.toString();

        }

    }

    @Override
    public String format( LogRecord record ) {
        int mode = getMode();

        // Drops everything up to and including the first occurrence of config.toString(); e.g.
        // message "abcCFGxyz" with "CFG" gives index 3 + 3 = 6, so "xyz". Without a match the
        // whole message is kept.
        String Msg =
                record.getMessage().substring( ( record.getMessage().indexOf( config.toString() ) >= 0 ) ? record
                        .getMessage().indexOf( config.toString() ) + config.toString().length() : 0 );
        StringBuilder result = new StringBuilder();
        String curHeader = this.header.trim();
        if ( mode == 0 ) {
            if ( ( curHeader.length() > 0 ) )
                result.append( this.header ).append( "" );
            // curHeader now tracks the host address, so an unresolved (null) address skips the
            // host label.
            curHeader = hostAddress;
        }
        if ( ( mode == 0 ) ) {
            if ( curHeader != null ) {
                result.append( labels[2] ).append( "" );
                result.append( encodeValue( hostAddress ) ).append( "" );
            }
            result.append( labels[4] ).append( "" );
            // The first record parameter must exist and be a String, or the cast fails.
            result.append( encodeValue( (String) record.getParameters()[0] ) ).append( "" );
            result.append( labels[5] ).append( "" );
            result.append( encodeValue( Msg ) ).append( "" );
            result.append( labels[7] ).append( "" );
            result.append( encodeValue( String.format( labels[1], formatDate( record.getMillis() ) ) ) );
            curHeader = result.toString();
        }

        // In any mode other than 0 this is just the trimmed header.
        return curHeader;

    }

    private String formatDate( long mSek ) {
        SimpleDateFormat sdf = new SimpleDateFormat( labels[3] );
        String ret = sdf.format( new Date( mSek ) );
        return ret;
    }

    /**
     * Any failure from URLEncoder.encode, with labels[6] as the charset name, yields the fallback
     * labels[0] instead of an exception.
     */
    private String encodeValue( String val ) {

        try {
            return URLEncoder.encode( val, labels[6] );
        } catch ( Exception e ) {
            return labels[0];
        }
    }

    public static void setMode( int mode ) {
        EncodedLogFormatter.mode = mode;
    }

    public static int getMode() {
        return mode;
    }

    /**
     * Returns 0x40 in mode 0 and 0 otherwise; PlainLogFormatter switches on this value.
     */
    public static int computeFlags() {
        if ( getMode() == 0 )
            return 0x40;
        else
            return 0;
    }

}
