package pl.com.galmelix.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import pl.com.galmelix.util.lang.StringObject;
import pl.com.galmelix.util.xml.SimpleXMLErrorHandler;
import pl.com.galmelix.util.xml.XMLFormatter;

/**
 * File type resolver.
 */
public class FileTypeResolver {

    /* File types */

    /** Text file type (ex. *.txt, *.csv). */
    public static final String TYPE_TEXT = "document.text";
    /** RTF file type (Rich-Text Format). */
    public static final String TYPE_RTF = "document.rtf";
    /** XML file type. */
    public static final String TYPE_XML = "document.xml";
    /** XML document as MS Office Word file type. */
    public static final String TYPE_XML_MSWORD = "document.xml.msword";
    /** PDF file type (Portable Document Format). */
    public static final String TYPE_PDF = "document.pdf";
    /** BMP file type (Windows Bitmap). */
    public static final String TYPE_BMP = "image.bmp";
    /** GIF file type (Graphics Interchange Format). */
    public static final String TYPE_GIF = "image.gif";
    /** Animated GIF file type. */
    public static final String TYPE_ANIMGIF = "image.gif.animated";
    /** JPG file type (Joint Photographic Experts Group). */
    public static final String TYPE_JPG = "image.jpg";
    /** PNG file type (Portable Network Graphics). */
    public static final String TYPE_PNG = "image.png";
    /** ZIP file archive type. */
    public static final String TYPE_ZIP = "archive.zip";
    /** JAR file archive type (Java Archive). */
    public static final String TYPE_JAR = "archive.jar";

    /* File type signature */

    /** Signature of PDF file type. */
    private static final Byte[][] PDF_FILE_SIG = {
        { 0x25, 0x50, 0x44, 0x46 },
    };

    /** Signature of ZIP file type. */
    private static final Byte[][] ZIP_FILE_SIG = {
        { 0x50, 0x4B, 0x03, 0x04 },
    };

    /** Signature of JPG file type. */
    private static final Byte[][] JPG_FILE_SIG = {
        { (byte)0xFF, (byte)0xD8, (byte)0xFF, (byte)0xE0, null, null, (byte)0x4A, (byte)0x46, (byte)0x49, (byte)0x46, (byte)0x00 },
        { (byte)0xFF, (byte)0xD8, (byte)0xFF, (byte)0xE1, null, null, (byte)0x45, (byte)0x78, (byte)0x69, (byte)0x66, (byte)0x00 },
        { (byte)0xFF, (byte)0xD8, (byte)0xFF, (byte)0xE8, null, null, (byte)0x53, (byte)0x50, (byte)0x49, (byte)0x46, (byte)0x46, (byte)0x00 },
    };

    /** Signature of PNG file type. */
    private static final Byte[][] PNG_FILE_SIG = {
        { (byte)0x89, (byte)0x50, (byte)0x4E, (byte)0x47, (byte)0x0D, (byte)0x0A, (byte)0x1A, (byte)0x0A },
    };

    /** Signature of BMP file type. */
    private static final Byte[][] BMP_FILE_SIG = {
        { 0x42, 0x4D },
    };

    /** Signature of GIF file type. */
    private static final Byte[][] GIF_FILE_SIG = {
        { 0x47, 0x49, 0x46, 0x38, 0x37, 0x61 },
        { 0x47, 0x49, 0x46, 0x38, 0x39, 0x61 },
    };

    /** Flag signalizing if extra file type resolver is enabled. */
    private boolean extraFileTypeResolverEnabled = true;
    /** List of extra file type resolver. */
    private List<FileKeyProvider> resolverList = new ArrayList<FileKeyProvider> ();
    /** Map of file type signature (by file type). */
    private Map<String, Byte[][]> fileSignatureMap = new TreeMap<String, Byte[][]> ();
    /** Map of binary file type signature (by file type). */
    private Map<String, Byte[][]> fileSignatureBinaryMap = new TreeMap<String, Byte[][]> ();
    /** Resolved file type cache. */
    private SimpleCache fileTypeCache = null;

    /**
     * Creates file type resolver.
     */
    public FileTypeResolver () {
        this(null, null);
    }

    /**
     * Creates file type resolver.
     * @param cacheMaxSize Max size of cache
     * @param cacheTimeout Timeout (in milliseconds) of cache item
     */
    public FileTypeResolver (Integer cacheMaxSize, Long cacheTimeout) {
        super();

        this.fileSignatureMap.put(TYPE_PDF, PDF_FILE_SIG);
        this.fileSignatureMap.put(TYPE_JPG, JPG_FILE_SIG);
        this.fileSignatureMap.put(TYPE_PNG, PNG_FILE_SIG);
        this.fileSignatureMap.put(TYPE_ZIP, ZIP_FILE_SIG);

        this.fileSignatureBinaryMap.put(TYPE_BMP, BMP_FILE_SIG);
        this.fileSignatureBinaryMap.put(TYPE_GIF, GIF_FILE_SIG);

        // Default cache: 1024 entries, each kept for 4 minutes (1000 * 60 * 4 = 240000 ms).
        int cacheMaxSizeValue = cacheMaxSize != null ? cacheMaxSize : 1024;
        long cahceTimeoutValue = cacheTimeout != null ? cacheTimeout : 1000 * 60 * 4;

        this.fileTypeCache = new SimpleCache(cacheMaxSizeValue, cahceTimeoutValue);
    }

    /**
     * Adds extra file type resolver.
     * @param resolver Extra file type resolver
     */
    public void addResolver (FileKeyProvider resolver) {
        ParameterValidator.assertNotNull("resolver", resolver);
        this.resolverList.add(resolver);
    }

    /**
     * Removes extra file type resolver.
     * @param resolver Extra file type resolver
     */
    public void removeResolver (FileKeyProvider resolver) {
        ParameterValidator.assertNotNull("resolver", resolver);
        this.resolverList.remove(resolver);
    }

    /**
     * Returns list of extra file type resolvers.
     * @return List of extra file type resolvers
     */
    public List<FileKeyProvider> getResolverList () {
        // A copy is returned, so changes to it do not affect the registered resolvers.
        return new ArrayList<FileKeyProvider> (this.resolverList);
    }

    /**
     * Returns flag signalizing if extra file type resolver is enabled.
     * @return <CODE>true</CODE> if extra file type resolver is enabled, or
     *         <CODE>false</CODE> otherwise
     */
    public boolean isExtraFileTypeResolverEnabled () {
        return this.extraFileTypeResolverEnabled;
    }

    /**
     * Sets flag signalizing if extra file type resolver is enabled.
     * @param extraFileTypeResolverEnabled <CODE>true</CODE> if extra file type resolver is enabled, or
     *                                     <CODE>false</CODE> otherwise
     */
    public void setExtraFileTypeResolverEnabled (boolean extraFileTypeResolverEnabled) {
        if( this.extraFileTypeResolverEnabled != extraFileTypeResolverEnabled ) {
            // Cached results depend on whether extra resolvers ran, so the cache is cleared
            // whenever this flag changes.
            this.fileTypeCache.clear();
        }
        this.extraFileTypeResolverEnabled = extraFileTypeResolverEnabled;
    }

    /**
     * Returns max size of cache.
     * @return Max size of cache
     */
    public int getCacheMaxSize () {
        return this.fileTypeCache.getMaxSize();
    }

    /**
     * Sets max size of cache.
     * @param maxSize Max size of cache
     */
    public void setCacheMaxSize (int maxSize) {
        this.fileTypeCache.setMaxSize(maxSize);
    }

    /**
     * Returns timeout value (in milliseconds) of cache item.
     * @return Timeout value (in milliseconds) of cache item
     */
    public long getCacheTimeout () {
        return this.fileTypeCache.getTimeToLive();
    }

    /**
     * Sets timeout value (in milliseconds) of cache item.
     * @param timeout Timeout value (in milliseconds) of cache item
     */
    public void setCacheTimeout (long timeout) {
        this.fileTypeCache.setTimeToLive(timeout);
    }

    /**
     * Resolves file type.
     * @param file      File to check
     * @param useCache  <CODE>true</CODE> to use cache, or
     *                  <CODE>false</CODE> otherwise
     * @return File type (<CODE>null</CODE> if unknown)
     */
    public String getFileType (File file, boolean useCache) {
        ParameterValidator.assertNotNull("file", file);

        if( useCache ) {
            String key;
            if( file.exists() ) {
                // The key includes modification time and length, so a changed file gets a fresh
                // entry instead of a stale type.
                key = file.getAbsolutePath() + "|" + file.lastModified() + "|" + file.length();
            }
            else {
                // Missing files share one key per path, so their unknown result is cached until
                // timeout.
                key = file.getAbsolutePath() + "|0|0";
            }
            StringObject type = (StringObject)this.fileTypeCache.get(key);
            if( type != null ) {
                return type.value;
            }
            else {
                String value = getFileType(file);
                // Null results are wrapped, so an unknown type is cached too, and a cache hit is
                // told apart from a miss.
                this.fileTypeCache.put(key, new StringObject(value));
                return value;
            }
        }
        else {
            return getFileType(file);
        }
    }

    /**
     * Resolves file type.
     * @param file  File to check
     * @return File type (<CODE>null</CODE> if unknown)
     */
    public String getFileType (File file) {
        ParameterValidator.assertNotNull("file", file);

        String result = null;

        /* check extra file type resolvers - priority 0 */
        if( this.extraFileTypeResolverEnabled ) {
            Iterator<FileKeyProvider> iterator = this.resolverList.iterator();
            while( result == null && iterator.hasNext() ) {
                FileKeyProvider resolver = iterator.next();
                if( resolver.getMode() == 0 ) {
                    result = resolver.getKey(file);
                }
            }
        }
        if( result != null ) {
            return result;
        }

        /* load first 128kB of file */
        byte[] buffer = null;
        try {
            // Read errors are swallowed, so unreadable files skip content checks and fall through
            // to the extra resolvers.
            buffer = FileUtil.loadFile(file, 0L, 131072);
        }
        catch (Exception ex) {
            buffer = null;
        }
        if( buffer != null && buffer.length > 0 ) {

            /* compare file signatures */

            // for file types checked before text detection
            Iterator<String> iterator = this.fileSignatureMap.keySet().iterator();
            // TreeMap iterates keys alphabetically, so when masks overlap, the first type in key
            // order wins, not the order of the put calls.
            while( result == null && iterator.hasNext() ) {
                String key = iterator.next();
                Byte[][] sigArray = this.fileSignatureMap.get(key);
                // for signatures of given file type
                for(int i=0; result == null && i < sigArray.length; i++) {
                    Byte[] mask = sigArray[i];
                    // The buffer must be strictly longer than the mask, so a file exactly as long
                    // as a signature is not matched by it.
                    if( buffer.length > mask.length ) {
                        byte[] signature = ByteArrayUtil.getArray(buffer, 0, mask.length);
                        // Null entries in a mask match any byte, so the JPG masks skip the two
                        // length bytes after the marker.
                        if( equals(mask, signature) ) {
                            result = key;
                        }
                    }
                }
            }

            // check if ZIP file is not a JAR file
            if( TYPE_ZIP.equals(result) ) {
                try {
                    // Only the loaded prefix is parsed. A first entry that cannot be read drops
                    // the ZIP result to null, and the file then goes through text/binary
                    // detection.
                    ZipInputStream zipIS = new ZipInputStream( new ByteArrayInputStream(buffer) );
                    ZipEntry entry = zipIS.getNextEntry();
                    entry.getCrc();
                    JarInputStream jarIS = null;
                    try {
                        jarIS = new JarInputStream( new ByteArrayInputStream(buffer) );
                        // A missing manifest makes getManifest return null, and the exception here
                        // sends the file back as a plain ZIP. Both branches return at once, so the
                        // later extra resolvers are never asked about ZIP or JAR files.
                        jarIS.getManifest().toString();
                        return TYPE_JAR;
                    } catch (Exception ex) {
                    	return TYPE_ZIP;
                    } finally {
                        if( jarIS != null ) {
                            jarIS.close();
                        }
                    }
                } catch (Exception ex) {
                    result = null;
                }
            }

            // check text or binary type
            if( result == null ) {
                // Signatures checked before this point win over text detection. BMP and GIF are
                // only checked once the content is found to be binary, because their short magic
                // bytes are printable text.
                boolean isBinaryFile = isBinaryFile(buffer);
                if( ! isBinaryFile ) {
                    // check if text file is XML
                    if( isXML(file) ) {
                        String text = new String(buffer);
                        // Word XML is recognised only when both markers occur within the loaded
                        // prefix.
                        if( text.indexOf("<?mso-application") >= 0 && text.indexOf("Word.Document") >= 0 ) {
                            return TYPE_XML_MSWORD;
                        }
                        return TYPE_XML;
                    }
                    // check if text file is RTF
                    String text = new String(buffer);
                    if( text.indexOf("{\\rtf") >= 0 ) {
                        return TYPE_RTF;
                    }
                    // Any non-binary content that is neither XML nor RTF is reported as text, so
                    // the lower-priority extra resolvers never see such files.
                    return TYPE_TEXT;
                }
                else {
                    iterator = this.fileSignatureBinaryMap.keySet().iterator();
                    while( result == null && iterator.hasNext() ) {
                        String key = iterator.next();
                        Byte[][] sigArray = this.fileSignatureBinaryMap.get(key);
                        // for signatures of given file type
                        for(int i=0; result == null && i < sigArray.length; i++) {
                            Byte[] mask = sigArray[i];
                            if( buffer.length > mask.length ) {
                                byte[] signature = ByteArrayUtil.getArray(buffer, 0, mask.length);
                                if( equals(mask, signature) ) {
                                    result = key;
                                }
                            }
                        }
                    }
                    // check if GIF file is animated
                    if( TYPE_GIF.equals(result) ) {
                        // Byte 10 of a GIF is the logical-screen packed field: bit 7 flags a
                        // global colour table, bits 0-2 give its size as 2^(n+1) entries. For
                        // example, n = 7 gives 256 entries, or 768 bytes of table.
                        byte gtc = buffer[10];
                        String gtcBinary = toBinaryString(gtc);
                        boolean globalColorTableFlag = gtcBinary.charAt(0) == '1';
                        int sizeOfGlobalColorTable = 0;
                        if( globalColorTableFlag ) {
                            sizeOfGlobalColorTable = (int)Math.pow(2, Integer.parseInt(gtcBinary.substring(5, 8), 2) + 1);
                        }
                        // The first block follows the 13-byte header and the 3-byte-per-entry
                        // colour table. An application extension introducer there marks the file
                        // as animated; other files keep TYPE_GIF.
                        byte[] extension = ByteArrayUtil.getArray(buffer, 13 + (3 * sizeOfGlobalColorTable), 3);
                        if( ByteArrayUtil.equals(ByteArrayUtil.toByteArray("21FF0B"), extension) ) {
                            result = TYPE_ANIMGIF;
                        }
                    }
                }
            }
        }

        /* check extra file type resolvers - other priorities */
        if( this.extraFileTypeResolverEnabled ) {
            Iterator<FileKeyProvider> iterator = this.resolverList.iterator();
            while( result == null && iterator.hasNext() ) {
                FileKeyProvider resolver = iterator.next();
                if( resolver.getMode() != 0 ) {
                    result = resolver.getKey(file);
                }
            }
        }

        return result;
    }

    /**
     * Calculates if buffer is a binary file.
     * @param buffer    Buffer to check
     * @return  <CODE>true</CODE> if buffer holds binary file, or
     *          <CODE>false</CODE> otherwise
     */
    private boolean isBinaryFile (byte[] buffer) {
        boolean result = false;

        // Only the first 128 KiB are scanned, matching the prefix loaded by getFileType.
        int size = buffer.length > 131072 ? 131072 : buffer.length;

        // check binary characters
        int ch = 0;
        int count = 0;
        for (int i = 0; ! result && i < size; i++) {
            int b = buffer[i];
            if( b < 0 ) {
                b += 256;
            }
            // Control characters below 0x20 mark binary content, except NUL, tab, line feed, form
            // feed and carriage return.
            if( (b < 0x20 && b != 0x00 && b != 0x0A && b != 0x0D && b != 0x0C && b != 0x09) ) {
                result = true;
            }
            else if( i == 0 ) {
                ch = b;
                count = 1;
            }
            else if( ch == b ) {
                count++;
            }
        }

        // check if all characters are the same
        if( count == buffer.length ) {
            result = true;
        }

        return result;
    }

    /**
     * Converts byte to binary string.
     * @param b Byte to convert
     * @return  String (binary format)
     */
    private static String toBinaryString (byte b) {
        String result = null;

        int i;
        if( b >= 0 ) {
            i = b;
        }
        else {
            // Adding 256 maps a negative byte to its unsigned value, for example -1 to 255.
            i = b+256;
        }

        result = Integer.toBinaryString(i);
        // Left-padding to 8 digits keeps charAt(0) as bit 7 and substring(5, 8) as bits 2-0.
        result = StringUtil.fillLeft(result, 8, '0');

        return result;
    }

    /**
     * Checks if buffer holds file of given mask (null is any byte).
     * @param mask      Mask to check
     * @param buffer    Buffer with file of unknown type
     * @return  <CODE>true</CODE> if buffer holds file of given mask, or
     *          <CODE>false</CODE> otherwise
     */
    private static boolean equals (Byte[] mask, byte[] buffer) {
        ParameterValidator.assertNotNull("mask", mask);
        ParameterValidator.assertNotNull("buffer", buffer);

        boolean result = true;

        // Masks of a different length never match, even when they share a prefix.
        if( mask.length != buffer.length ) {
            result = false;
        }
        else {
            for(int i=0; result && i < mask.length; i++) {
                if( mask[i] != null ) {
                    result = mask[i].byteValue() == buffer[i];
                }
            }
        }

        return result;
    }

    /**
     * Checks if file holds valid XML document.
     * @param file  File to check
     * @return <CODE>true</CODE> if file is XML document, or
     *         <CODE>false</CODE> otherwise
     */
    public static boolean isXML (File file) {
        boolean result = false;

        try {
            SAXParserFactory factory = XMLFormatter.getSAXParserFactoryInstance();
            SAXParser parser = factory.newSAXParser();
            // do not resolve external entities or DTDs of the checked file
            XMLReader reader = parser.getXMLReader();
            try {
                // External entities and DTDs are switched off so that checking a file does not
                // load other resources. Parsers that reject these features are still used as they
                // are.
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (SAXException ex) {
                // feature not supported by the parser
            }
            parser.parse(file, new SimpleXMLErrorHandler());
            result = true;
        } catch (Throwable ex) {
            result = false;
        }

        return result;
    }
}
