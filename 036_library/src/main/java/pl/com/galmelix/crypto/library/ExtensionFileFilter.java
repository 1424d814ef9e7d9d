/*
 * Swing file-chooser filter that accepts directories, and files whose lower-cased name ends in one
 * of three suffixes, and describes itself with a fourth text. All four texts live in a static
 * array filled once when the class loads. readTexts hands two packed blocks to unpack, which
 * slices each block into segments and runs decode on every segment with that block's seed. The
 * TaskProcessor given to the constructor is kept in a field but is not read by the code here.
 */
package pl.com.galmelix.crypto.library;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class ExtensionFileFilter
extends FileFilter {

    private String[] extensions;

    final TaskProcessor processor;

    public ExtensionFileFilter ( TaskProcessor taskProcessor ) {
        super();
        this.processor = taskProcessor;
        // texts is static, so it is already filled before any instance exists even though it is
        // declared further down; the suffixes are its first three entries in reverse order.
        extensions =
                new String[] {
                        texts[2],
                        texts[1],
                        texts[0]
                };
    }

    @Override
	public String getDescription () {
        return texts[3];
    }

    @Override
	public boolean accept ( File fs ) {
        boolean result = false;

        boolean B = ConfigFlags.isFlagged();

        // A null file or a null name is rejected before anything dereferences it.
        if ( B ||
        		fs == null ) {
            return result;
        }

        if ( B ||
                fs.getName() == null ) {
            return result;
        }

        // Directories pass whatever their name, so the chooser can still browse into them.
        if ( B ||
                fs.isDirectory() ) {
            result = true;
            return result;
        }

        String fileName =
                fs.getName().toLowerCase();
        // Stops at the first suffix that matches; if none matches, result stays false.
        for ( int i = 0; B || i < extensions.length; i++ ) {
            result = ( fileName.endsWith( extensions[i] ) )
                    ? true : false;
            if ( B || result ) {
                break;
            }
        }

        return result;
    }

    private static final String texts[] = readTexts();

    // Both packed blocks fill one array; the second continues where the first ended.
    private static String[] readTexts () {
        String[] values = new String[4];
        int count = unpack( "", 10, values, 0 );
        unpack( "", 54, values, count );
        return values;
    }

    // Splits a packed block into length-prefixed segments (the first has length 4) and decodes each.
    private static int unpack ( String data, int seed, String[] target, int count ) {
        // Only the first segment has a fixed length; each later length is the numeric value of the
        // character right after the previous segment, which is then skipped.
        int segmentLength = 4;
        int offset = 0;
        for ( ;; ) {
            target[count++] = decode( data.substring( offset, offset + segmentLength ), seed );
            offset += segmentLength;
            if ( offset >= data.length() ) {
                return count;
            }
            segmentLength = data.charAt( offset );
            offset++;
        }
    }

    // Decodes an obfuscated string constant.
    private static String decode ( String text, int seed ) {
        char[] chars = text.toCharArray();
        int index = 0;
        do {
            int mask;
            switch ( index % 7 ) {
                case 0 :
                    mask = 19;
                    break;
                case 1 :
                    mask = 77;
                    break;
                case 2 :
                    mask = 107;
                    break;
                case 3 :
                    mask = 10;
                    break;
                case 4 :
                    mask = 43;
                    break;
                case 5 :
                    mask = 9;
                    break;
                default :
                    mask = 27;
                    break;
            }
            // Each character is XORed with the seed combined with one of seven masks chosen by
            // index modulo 7, so running the same routine again restores the input.
            chars[index] = (char) ( chars[index] ^ ( seed ^ mask ) );
            index++;
        } while ( index < chars.length );
        return new String( chars ).intern();
    }
}
