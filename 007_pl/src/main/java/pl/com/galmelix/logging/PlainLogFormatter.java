/*
 * Formats log records as plain, unencoded text lines: a header built from the init map, then the
 * host address, first record parameter, message and timestamp, each after a label from a table
 * built in the static initializer. Whether the full line is produced depends on
 * EncodedLogFormatter.computeFlags, so this formatter follows the static mode shared with that
 * class.
 */
package pl.com.galmelix.logging;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;
import pl.com.galmelix.logging.filter.LogConfig;

/**
 * {@link java.util.logging.Formatter} dla plain logu.
 */
public class PlainLogFormatter extends SimpleFormatter {

    private LogConfig config;
    String            header       = "";
    String            hostAddress  = null;
    private static final String[] labels;

    // decodes the label table from the packed strings
    static {
        // Same decoding scheme as EncodedLogFormatter, with its own masks and keys; at most six
        // parts fit the table.
        String[] decoded = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int partLength = 9;
        int pos = -1;
        int key = 25;
        boolean lastPart = false;
        while ( true ) {
            char[] chars = packed.substring( ++pos, pos + partLength ).toCharArray();
            int index = 0;
            do {
                int mask;
                switch ( index % 7 ) {
                case 0:
                    mask = 60;
                    break;
                case 1:
                    mask = 117;
                    break;
                case 2:
                    mask = 124;
                    break;
                case 3:
                    mask = 9;
                    break;
                case 4:
                    mask = 103;
                    break;
                case 5:
                    mask = 76;
                    break;
                default:
                    mask = 35;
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
            if ( lastPart )
                break;
            lastPart = true;
            packed = "";
            packedLength = packed.length();
            partLength = 2;
            pos = -1;
            key = 43;
        }
        labels = decoded;
    }

    public PlainLogFormatter( LogConfig config, Map<String, String> initData ) {
        super();
        // 0x40 when the shared mode is 0, else 0; read once per construction.
        int flags = EncodedLogFormatter.computeFlags();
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
                String val = initData.get( key );
                temp.append( key ).append( "" ).append( val );
                // With flags 0 only the first entry goes into the header; otherwise all entries
                // are joined in map key order, with values appended as given, not URL-encoded.
                if ( flags == 0 )
                    break;
                if ( i.hasNext() )
                    temp.append( "" );
            }
            this.header = temp.toString();

        }

    }

    @Override
    public String format( LogRecord record ) {
        int flags = EncodedLogFormatter.computeFlags();

        // Keeps only the text after the first occurrence of config.toString(), or the whole
        // message if absent; getMessage must not return null.
        String Msg =
                record.getMessage().substring( ( record.getMessage().indexOf( config.toString() ) >= 0 ) ? record
                        .getMessage().indexOf( config.toString() ) + config.toString().length() : 0 );
        StringBuilder result = new StringBuilder();
        // The header is written even when flags is 0, but in that case the builder is never
        // returned.
        result.append( header ).append( "" );

        String l_hostAddress = hostAddress;
        // l_hostAddress doubles as the return value: left as the host address when flags is 0,
        // replaced by the full line otherwise.
        if ( flags != 0 ) {
            if ( l_hostAddress != null ) {
                result.append( labels[4] ).append( "" );
                result.append( hostAddress ).append( "" );
            }
            result.append( labels[3] ).append( "" );
            // Unlike the encoded formatter, the first parameter is appended through StringBuilder
            // without a cast, so any object type works.
            result.append( record.getParameters()[0] ).append( "" );
            result.append( labels[1] ).append( "" );
            result.append( Msg ).append( "" );
            result.append( labels[0] ).append( "" );
            // labels[2] is used as a format string receiving the date text; only this formatter
            // ends the line with a newline.
            result.append( String.format( labels[2], formatDate( record.getMillis() ) ) ).append( "\n" );
            l_hostAddress = result.toString();
        }

        return l_hostAddress;

    }

    /**
     * Each call creates its own SimpleDateFormat with pattern labels[5], so no formatter instance
     * is shared between threads calling format.
     */
    private String formatDate( long mSek ) {
        SimpleDateFormat sdf = new SimpleDateFormat( labels[5] );
        String ret = sdf.format( new Date( mSek ) );
        return ret;
    }

}
