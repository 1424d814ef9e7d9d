package pl.com.galmelix.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import pl.com.galmelix.util.lang.LongObject;

/**
 * Class maked of static functions to support files and archives manipulating.
 * You can load or save a line of bytes from or into file in simple way.
 * You can read (<code>loadObject</code>) of fully write (<code>saveObject</code>) a whole object via buffor form a file.
 * You can pack files into an archive (<code>archiveZip</code>) or extract contents of archive files
 * (<code>extractZip</code>).
 * You can transform files into a text (<code>loadTextFile</code>) or write a text into a
 * file (<code>saveTextFile</code>).
 * <br/>Realized functions allow to read directly from the <code>InputStream</code> and from the part of the file (by  
 * <code>RandomAccessFile</code>).
 * <br/>There is a set of uncategorized functions inside this object. It can get extension of a file (<code>getExtension</code>,
 * delete file or content of a folder (<code>delete</code>), finf CRC32 of a file (<code>getCRC32</code>).
 * <br/>There are functions to read contents of a directory possibly sorted by any external comparator (<code>getFiles</code>,
 * <code>getDirs</code> and <code>getFilesAndDirs</code>).
 * <br/>Last part of this object is set of functions to copy data from files and streams either into file or out from it
 * into stream (<code>copy</code>).
 *
 * @see SimpleFileFilter
 */

public class FileUtil {

    /**
     * Buffer size used when copying each source file into the ZIP stream in archiveZip; 256 * 1024
     * = 262144 bytes per read.
     */
    private static final int ZIP_BUFFER_SIZE = 256 * 1024;

    /**
     * Private so the class is used only through its static methods and is never instantiated.
     */
    private FileUtil() { }

    //--------------------------------------------------------------------------------------------------

    /**
     * Method loads the whole content of a file into the single array of bytes.
     * <br/>This method uses only <code>ByteArrayOutputStream</code>.
     * <p/>
     * If <b><code>file</code></b> is <code>null</code> then exception <code>IllegalArgumentException</code>
     * will be thrown. If it doesn't exists <code>FileNotFoundException</code> will be thrown.
     * <br/>If the file is not a plain one <code>IOException</code> can be thrown.
     *
     * @param file File which content will be read.
     * @return Content of the file.
     * @throws FileNotFoundException If file was not found.
     * @throws IOException If anything goes wrong writting content of the file in the single array.
     *
     * @see #loadFile(String)
     * @see #loadFile(File, long, int)
     * @see #loadFile(InputStream)
     */
    public static byte[] loadFile(File file) throws FileNotFoundException, IOException {
        // Rejects null before any stream is opened, so the caller gets IllegalArgumentException
        // instead of a NullPointerException from FileInputStream.
        ParameterValidator.assertNotNull("file", file);
        // Grows as chunks arrive, so the file length does not need to be known in advance; the
        // whole content ends up in memory.
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        FileInputStream in = null;
        try {
            in = new FileInputStream(file); 
            // Reads at most 1024 bytes per call; read may return fewer, so only the first size
            // bytes of the buffer are copied.
            byte[] buffer = new byte[1024]; 
            int size = 0;
            // The loop stops only on -1 (end of stream).
            while((size=in.read(buffer))!=-1) {
                result.write(buffer, 0, size);
            }
        } finally {
            // The stream is null here when the FileInputStream constructor threw (for example a
            // missing file), so there is nothing to close.
            if(in!=null) {
                in.close(); 
            }
        }
        // An empty file gives an array of length 0, never null.
        return result.toByteArray();
    }

    /**
     * Method loads the whole content of a file into the single array of bytes based on it's path.
     * <br/>It is the overloaded edition of the similar method to support path name instead of the whole
     * <code>File</code> object.
     * <p/>
     * If <b><code>fileName</code></b> is <code>null</code> or empty then exception <code>IllegalArgumentException</code>
     * will be thrown. For non existing file <code>FileNotFoundException</code> will be thrown.
     * <br/>If the file is not a plain one <code>IOException</code> can be thrown.
     *
     * @param fileName Name of file which content will be read. The name can be whone file name, name with path
     * or relative path to the file.
     * @return Content of the file.
     * @throws FileNotFoundException If file was not found.
     * @throws IOException If anything goes wrong writting content of the file in the single array.
     *
     * @see #loadFile(File)
     * @see #loadFile(InputStream)
     * @see #loadFile(File, long, int)
     */
    public static byte[] loadFile(String fileName) throws FileNotFoundException, IOException {
        // Rejects both null and an empty name before FileInputStream sees it.
        ParameterValidator.assertNotEmpty("fileName", fileName);
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        FileInputStream in = null;
        try {
            in = new FileInputStream(fileName); 
            byte[] buffer = new byte[1024]; 
            int size = 0;
            while((size=in.read(buffer))!=-1) {
                result.write(buffer, 0, size);
            }
        } finally {
            if(in!=null) {
                in.close(); 
            }
        }
        return result.toByteArray();
    }

    /**
     * Method loads the whole content of the stream into the single array of bytes.
     * <br/>It is the overloaded edition of the similar method to support overloaded of generic stream-based objects.
     * <p/>
     * If <b><code>is</code></b> is <code>null</code> exception <code>IllegalArgumentException</code> will be thrown.
     * <br/>If you want to use this method to load data from a Java resource you can use something like this.
     * <pre>
     * byte[] content = FileUtil.loadFile(MyClass.class.getClassLoader().getResourceAsStream("image.jpg"))
     * </pre>
     * <p/>The stream will be closed after loading data.
     *
     * @param is Object which can be cast into <code>InputStream</code> which content will be read.
     * @return Content of the file.
     * @throws IOException If anything goes wrong writting content of the stream in the single array.
     *
     * @see #loadFile(File)
     * @see #loadFile(String)
     */
    public static byte[] loadFile(InputStream is) throws IOException {
        // Only null is rejected; the stream can be at any position and is read from there to its
        // end.
        ParameterValidator.assertNotNull("is", is);
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        try {
            // Reads one byte per call, so an unbuffered stream makes one underlying read per byte;
            // the caller can wrap it in a BufferedInputStream for speed.
            int value = 0; 
            while((value=is.read())!=-1) {
                result.write(value);
            }
        } finally {
            // The check is always true after the assertion above; the stream passed in is closed
            // here even though the caller created it.
            if(is!=null) {
                is.close(); 
            }
        }
        return result.toByteArray();
    }
        
    /**
     * Method loads content of the file into the single array of bytes <b>using random access describing
     * part of the file using initial position and length</b> instead of the whole <code>File</code> object.
     * <br/>Only the bytes available in the file are returned; reading from the end of the file gives an empty array.
     * <p/>
     * If <b><code>file</code></b> is <code>null</code> then exception <code>IllegalArgumentException</code>
     * will be thrown. If it doesn't exists <code>FileNotFoundException</code> will be thrown.
     * <br/>If the file is not a plain one <code>IOException</code> can be thrown.
     *
     * @param file File which content will be read.
     * @param index Start position in the file.
     * @param size Size of sharp loaded from the file.
     * @return Content of the file between <code>index</code> and <code>index+size</code> positions.
     * @throws FileNotFoundException If file was not found.
     * @throws IOException If anything goes wrong writting content of the file in the single array.
     *
     * @see #loadFile(File)
     * @see #loadFile(String)
     * @see #loadFile(InputStream)
     */
    public static byte[] loadFile(File file, long index, int size) throws FileNotFoundException, IOException {
        // index and size are not validated here; a negative size makes the array allocation below
        // throw.
        ParameterValidator.assertNotNull("file", file);
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        RandomAccessFile f = null;
        try {
            // Opened read-only, so the file is never modified or created.
            f = new RandomAccessFile(file, "r");
            // Seeking past the end is allowed; the read below then returns -1 and the result is an
            // empty array.
            f.seek(index);
            // The buffer is exactly size bytes, so at most size bytes are returned. Example: a
            // 100-byte file read with index 90 and size 20 returns 10 bytes.
            byte[] buffer = new byte[size]; 
            // A single read call; RandomAccessFile on a plain file normally fills the buffer up to
            // the end of the file.
            int readSize = f.read(buffer);
            // readSize is -1 at end of file and 0 when size is 0; neither case writes anything.
            if(readSize>0) {
                result.write(buffer, 0, readSize);
            }
        } finally {
            if(f!=null) {
                f.close();
            }
        }
        return result.toByteArray();
    }

    //--------------------------------------------------------------------------------------------------
    
    /**
     * Method loads the whole content of a file into the single <code>String</code> directly converting
     * bytes inside directly into characters.
     * <br/>It is the overloaded edition of the method which load bytes array.
     * <p/>
     * If <b><code>file</code></b> is <code>null</code> then exception <code>IllegalArgumentException</code>
     * will be thrown. If it doesn't exists <code>FileNotFoundException</code> will be thrown.
     * <br/>If the file is not a plain one <code>IOException</code> can be thrown.
     *
     * @param file File which content will be read.
     * @return Content of the file.
     * @throws FileNotFoundException If file was not found.
     * @throws IOException If anything goes wrong writting content of the file in the single array.
     *
     * @see #loadTextFile(File, String)
     * @see #loadTextFile(String)
     */
    public static String loadTextFile(File file) throws FileNotFoundException, IOException {
        // Checked here as well as in loadFile, so the error names the parameter of this method.
        ParameterValidator.assertNotNull("file", file);
        // The conversion from bytes to characters is done by StringUtil.toString, not by a charset
        // chosen here.
        return StringUtil.toString(loadFile(file));
    }

    /**
     * Method loads the whole content of a file which name is given into the single <code>String</code> directly 
     * converting bytes inside directly into characters.
     * <br/>It is the overloaded edition of the method which load bytes array.
     * <p/>
     * If <b><code>fileName</code></b> is <code>null</code> or empty then exception <code>IllegalArgumentException</code>
     * will be thrown. If it doesn't exists <code>FileNotFoundException</code> will be thrown.
     * <br/>If the file is not a plain one <code>IOException</code> can be thrown.
     *
     * @param fileName Name of file which content will be read. The name can be whone file name, name with path
     * or relative path to the file.
     * @return Content of the file.
     * @throws FileNotFoundException If file was not found.
     * @throws IOException If anything goes wrong writting content of the file in the single array.
     *
     * @see #loadTextFile(File)
     * @see #loadTextFile(File, String)
     */
    public static String loadTextFile(String fileName) throws FileNotFoundException, IOException {
        // Rejects null and empty names before the file is read.
        ParameterValidator.assertNotEmpty("fileName", fileName);
        return StringUtil.toString(loadFile(fileName));
    }

    /**
     * Method loads the whole content of the file which name is given into the single <code>String</code> directly 
     * converting bytes inside into characters following the given charset.
     * <br/>If method can't parse the string with given <code>CharsetName</code> then can happened only two things: 
     * methods returns some <code>String</code> or <code>UnsupportedEncodingException</code> will be thrown.
     * <br/>If <code>charsetName</code> is null, method will use the default charset of the platform.
     * <p/>
     * If <b><code>fileName</code></b> is <code>null</code> or empty then exception <code>IllegalArgumentException</code>
     * will be thrown. If it doesn't exists <code>FileNotFoundException</code> will be thrown.
     * <br/>If the file is not a plain one <code>IOException</code> can be thrown.
     *
     * @param fileName Name of file which content will be read. The name can be whone file name, name with path
     * or relative path to the file.
     * @param charsetName Name of charset which will be used to convert content of the file into the <code>String</code>.
     * @return Content of the file.
     * @throws FileNotFoundException If file was not found.
     * @throws IOException If anything goes wrong writting content of the file in the single array.
     * @throws UnsupportedEncodingException If can't find conversion for the given <code>charsetName</code> or there is no
     * conversion avaliable for converting bytes into <code>String</code>.
     *
     * @see #loadTextFile(File)
     * @see #loadTextFile(File, String)
     */
    public static String loadTextFile(String fileName, String charsetName) throws FileNotFoundException, IOException {
        // Only the file name is validated; charsetName may be null.
        ParameterValidator.assertNotEmpty("fileName", fileName);
        // The whole file is read before decoding, so an unknown charset name is reported only
        // after the read.
        byte[] content = loadFile(fileName);
        if(charsetName!=null) {
            // Throws UnsupportedEncodingException when the charset name is not supported by the
            // platform.
            return new String(content, charsetName);
        } else {
            // A null charset falls back to the platform default charset, so the result can differ
            // between machines.
            return new String(content);
        }
    }
    
    /**
     * Method loads the whole content of the file into the single <code>String</code> directly 
     * converting bytes inside into characters following the given charset.
     * <br/>If method can't parse the string with given <code>CharsetName</code> then can happened only two things: 
     * methods returns some <code>String</code> or <code>UnsupportedEncodingException</code> will be thrown.
     * <br/>If <code>charsetName</code> is null, method will use the default charset of the platform.
     * <p/>
     * If <b><code>file</code></b> is <code>null</code> then exception <code>IllegalArgumentException</code>
     * will be thrown. If it doesn't exists <code>FileNotFoundException</code> will be thrown.
     * <br/>If the file is not a plain one <code>IOException</code> can be thrown.
     *
     * @param file File which content will be read.
     * @param charsetName Name of charset which will be used to convert content of the file into the <code>String</code>.
     * @return Content of the file.
     * @throws FileNotFoundException If file was not found.
     * @throws IOException If anything goes wrong writting content of the file in the single array.
     * @throws UnsupportedEncodingException If can't find conversion for the given <code>charsetName</code> or there is no
     * conversion avaliable for converting bytes into <code>String</code>.
     *
     * @see #loadTextFile(File)
     * @see #loadTextFile(String, String)
     */
    public static String loadTextFile(File file, String charsetName) throws FileNotFoundException, IOException {
        ParameterValidator.assertNotNull("file", file);
        // Reading happens first; the charset is applied only to the complete byte array, so
        // multibyte characters are never split across buffer boundaries.
        byte[] content = loadFile(file);
        if(charsetName!=null) {
            return new String(content, charsetName);
        } else {
            // Platform default charset when charsetName is null.
            return new String(content);
        }
    }
    
    /**
     * Method loads the whole content of the stream into a single <code>String</code>.
     * <br/>It is the overloaded edition of the similar method to support overloaded of generic stream-based objects.
     * <p/>
     * If <b><code>is</code></b> is <code>null</code> exception <code>IllegalArgumentException</code> will be thrown.
     * <p/>The stream will be closed after loading data.
     *
     * @param is Object which can be cast into <code>InputStream</code> which content will be read.
     * @return Content of the file.
     * @throws IOException If anything goes wrong writting content of the stream in the single array.
     */
    public static String loadTextFile(InputStream is) throws IOException {
        ParameterValidator.assertNotNull("is", is);
        // loadFile closes the stream, so the caller must not use it afterwards.
        byte[] content = loadFile(is); 
        return StringUtil.toString(content);
    }
    
    /**
     * Method loads the whole content of the stream into a single <code>String</code> using explicite charset.
     * <br/>It is the overloaded edition of the similar method to support overloaded of generic stream-based objects.
     * Method support to demand for converting bytes into chars using specified charset.
     * <br/>If <code>charsetName</code> is null, method will use the default charset of the platform.
     * <p/>
     * If <b><code>is</code></b> is <code>null</code> exception <code>IllegalArgumentException</code> will be thrown.
     * <p/>The stream will be closed after loading data.
     *
     * @param is Object which can be cast into <code>InputStream</code> which content will be read.
     * @param charsetName Name of charset which will be used to convert content of the file into the <code>String</code>.
     * @return Content of the file.
     * @throws IOException If anything goes wrong writting content of the stream in the single array.
     */
    public static String loadTextFile(InputStream is, String charsetName) throws IOException {
        ParameterValidator.assertNotNull("is", is);
        // Closes the stream as a side effect of loadFile.
        byte[] content = loadFile(is); 
        if(charsetName!=null) {
            return new String(content, charsetName);
        } else {
            // Platform default charset when charsetName is null.
            return new String(content);
        }
    }
    
    //--------------------------------------------------------------------------------------------------

    /**
     * Method saves an array of bytes into a file.
     * <br/>File can be the existing or note. If file doesn't exists it will be created.
     * <p/>
     * If <b><code>file</code></b> is <code>null</code> exception <code>IllegalArgumentException</code> will be thrown.
     * <br/>Array can be empty (has length equals <code>0</code>) but can't be <code>null</code>.
     * <br/>If the given file can't be writted or is a non-plain file <code>IOException</code>
     * can be thrown.
     * <p/>If after creating file any byte won't be written there will be a ready empty file (size <code>0</code>).
     *
     * @param file File into which content will be written.
     * @param content Array which can be stored in the file.
     * @throws IOException If anything goes wrong writting array in the file.
     *
     * @see #saveFile(String, byte[])
     */
    public static void saveFile(File file, byte[] content) throws IOException {
        // The content array is not validated here; write(null) throws NullPointerException.
        ParameterValidator.assertNotNull("file", file);
        // Opening the stream truncates an existing file to zero length before anything is written;
        // try-with-resources closes it even if write fails.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
    }

    /**
     * Method saves an array of bytes into a file.
     * <br/>It is the overloaded edition of <code>saveFile</code> method which support to use complete path instead
     * of a <code>File</code> object.
     * <br/>File can be the existing or note. If file doesn't exists it will be created.
     * <p/>
     * If <b><code>fileName</code></b> is <code>null</code> or empty exception <code>IllegalArgumentException</code>
     * will be thrown.
     * <br/>Array can be empty (has length equals <code>0</code>) but can't be <code>null</code>.
     * <br/>If the given file can't be written or is a non-plain file <code>IOException</code>
     * can be thrown.
     * <p/>If after creating file any byte won't be written there will be a ready empty file (size <code>0</code>).
     *
     * @param fileName Name of file to write content. The name can be whone file name, name with path
     * or relative path to the file.
     * @param content Array which can be stored in the file.
     * @throws IOException If anything goes wrong writting array in the file described by <code>fileName</code>.
     *
     * @see #saveFile(File, byte[])
     */
    public static void saveFile(String fileName, byte[] content) throws IOException {
        // Rejects null and empty names; the content array is passed to write unchecked.
        ParameterValidator.assertNotEmpty("fileName", fileName);
        FileOutputStream out = null;
        try {
            // Creates the file or truncates an existing one; when this throws, out stays null and
            // the finally block does nothing.
            out = new FileOutputStream(fileName);
            out.write(content);
        } finally {
            if(out!=null) {
                // flush runs in finally, so it also runs after a failed write; an exception here
                // replaces the one thrown by write.
                out.flush();
                out.close();
            }
        }
    }

    /**
     * Method saves a string into a file converting characters of the string into bytes using
     * default charset on the platform this code run.
     * <br/>It is the overloaded edition of <code>saveFile</code> method. Like <code>loadFile</code>, method support to use
     * only <code>File</code> object, not the complete path.
     * <br/>File can be the existing or note. If file doesn't exists it will be created.
     * <p/>
     * If <b><code>file</code></b> is <code>null</code> exception <code>IllegalArgumentException</code> will be thrown.
     * <br/>String can be empty or <code>null</code>; in both cases an empty file is written.
     * <br/>If the given file can't be written or is a non-plain file <code>IOException</code>
     * can be thrown.
     *
     * @param file File into which content will be written.
     * @param content Text which can be stored in the file.
     * @throws IOException If anything goes wrong writting array in the file.
     *
     * @see #saveFile(File, byte[])
     * @see #saveTextFile(String, String)
     */
    public static void saveTextFile(File file, String content) throws IOException {
        // Delegates with a null charset, which selects the platform default in the three-argument
        // method.
        saveTextFile(file, content, null);
    }

    /**
     * Method saves a string into a file which given name or path converting characters of the string into
     * array of bytes using default charset on the platform this code run.
     * <br/>It is the overloaded edition of <code>saveFile</code> method. Like <code>loadFile</code>, method support to use
     * this path of the specific <code>File</code> object.
     * <br/>File can be the existing or note. If file doesn't exists it will be created.
     * <p/>
     * If <b><code>fileName</code></b> is <code>null</code> or empty exception <code>IllegalArgumentException</code>
     * will be thrown.
     * <br/>String can be empty or <code>null</code>; in both cases an empty file is written.
     * <br/>If the given file can't be writted or is a non-plain file <code>IOException</code>
     * can be thrown.
     *
     * @param fileName Name of file to write content. The name can be whone file name, name with path
     * or relative path to the file.
     * @param content Text which can be stored in the file.
     * @throws IOException If anything goes wrong writting array in the file described by <code>fileName</code>.
     *
     * @see #saveFile(String, byte[])
     * @see #saveTextFile(File, String)
     */
    public static void saveTextFile(String fileName, String content) throws IOException {
        // Delegates with a null charset, which selects the platform default.
        saveTextFile(fileName, content, null);
    }

    /**
     * Method saves a string into a file converting it according to given <code>charsetName</code>.
     * <br/>It is the overloaded edition of <code>saveFile</code> method.
     * <br/>File can be the existing or note. If file doesn't exists it will be created.
     * <br/>If <code>charsetName</code> is null, method will use the default charset of the platform.
     * <p/>
     * If <b><code>file</code></b> is <code>null</code> exception <code>IllegalArgumentException</code> will be thrown.
     * <br/>String can be empty or <code>null</code>; in both cases an empty file is written.
     * <br/>If the given file can't be writted or is a non-plain file <code>IOException</code>
     * can be thrown.
     *
     * @param file File into which content will be written.
     * @param content Text which can be stored in the file.
     * @param charsetName Name of charset which will be used to convert the <code>String</code> into bytes.
     * @throws IOException If anything goes wrong writting array in the file.
     * @throws UnsupportedEncodingException If can't find conversion for the given <code>charsetName</code>.
     *
     * @see #saveTextFile(File, String)
     * @see #saveTextFile(String, String)
     */
    public static void saveTextFile(File file, String content, String charsetName) throws IOException {
        ParameterValidator.assertNotNull("file", file);
        // A null text is written as an empty file instead of failing.
        if(content==null) { content = ""; }
        if(charsetName!=null) {
            // Encoding is left to StringUtil.toByteArray with the requested charset.
            saveFile(file, StringUtil.toByteArray(content, charsetName));
        } else {
            // Platform default charset when charsetName is null.
            saveFile(file, content.getBytes());
        }
    }

    /**
     * Method saves a string into a file under given <code>fileName</code> converting it according to given 
     * <code>charsetName</code>.
     * <br/>It is the overloaded edition of <code>saveFile</code> method. Like <code>loadFile</code>, method support to use
     * relative file name.
     * <br/>File can be the existing or note. If file doesn't exists it will be created.
     * <br/>If <code>charsetName</code> is null, method will use the default charset of the platform.
     * <p/>
     * If <b><code>fileName</code></b> is <code>null</code> or empty exception <code>IllegalArgumentException</code>
     * will be thrown.
     * <br/>String can be empty or <code>null</code>; in both cases an empty file is written.
     * <br/>If the given file can't be writted or is a non-plain file <code>IOException</code>
     * can be thrown.
     *
     * @param fileName Name of file to write content. The name can be whone file name, name with path
     * or relative path to the file.
     * @param content Text which can be stored in the file.
     * @param charsetName Name of charset which will be used to convert the <code>String</code> into bytes.
     * @throws IOException If anything goes wrong writting array in the file described by <code>fileName</code>.
     * @throws UnsupportedEncodingException If can't find conversion for the given <code>charsetName</code>.
     *
     * @see #saveTextFile(File, String)
     * @see #saveTextFile(String, String)
     */
    public static void saveTextFile(String fileName, String content, String charsetName) throws IOException {
        ParameterValidator.assertNotEmpty("fileName", fileName);
        // A null text becomes an empty file.
        if(content==null) { content = ""; }
        if(charsetName!=null) {
            // Encoding is left to StringUtil.toByteArray with the requested charset.
            saveFile(fileName, StringUtil.toByteArray(content, charsetName));
        } else {
            // Platform default charset when charsetName is null.
            saveFile(fileName, content.getBytes());
        }
    }

    //--------------------------------------------------------------------------------------------------

    /**
     * Method gets the exension of the file from it's name given as <code>String</code>.
     * <br/>It assume that extension is just after last <code>.</code> ('dot') character in the <code>fileName</code> string.
     * <p/>
     * In common case extension can be composed from many path segments separated bty <code>.</code> ('dot') characters.
     * <br/>If you have such extension, this method returns only the last have found in the file name.
     * <br/>If you call this method with file name that has no extension <code>null</code> will be returned.  
     * <br/>Extension will be converted to lower cases.
     * <p/>
     * If <b><code>fileName</code></b> is <code>null</code> method returns <code>null</code>.
     *
     * @param fileName Name, absolute or relative path of the file which extension will be read.
     * @return Extension of the given file or <code>null</code> if file has no extension or the <code>fileName</code> is <code>null</code>.
     *
     * @see #getExtension(File)
     */
    public static String getExtension(String fileName) {
        if(fileName!=null) {
            // Uses the last dot, so "archive.tar.gz" gives "gz". The search covers the whole
            // string, so a dot in a directory name counts too: "dir.v1/readme" gives "v1/readme".
            int idx = fileName.lastIndexOf(".");
            if(idx>=0) {
                // A trailing dot gives an empty string, not null: "name." gives "". A leading dot
                // counts as an extension: ".profile" gives "profile". toLowerCase uses the default
                // locale.
                return fileName.substring(fileName.lastIndexOf(".")+1).toLowerCase();
            } else {
                // No dot at all means no extension.
                return null;
            }
        } else {        
            return null;
        }
    }

    /**
     * Method gets the exension of the file given as <code>java.io.File</code> object.
     * <p/>
     * If file <b><code>file</code></b> is <code>null</code> or is not a plain, existing file method returns <code>null</code>.
     *
     * @param file File which extension will be read.
     * @return Extension of the given file or <code>null</code> if file has no extension, file is not a plain one,
     * doesn't exists or is <code>null</code>.
     *
     * @see #getExtension(String)
     */
    public static String getExtension(File file) {
        // Directories and files that do not exist return null even if their names contain a dot.
        if((file!=null)&&(file.isFile())) {
            return getExtension(file.getName());
        } else {
            return null;
        }
    }

    //--------------------------------------------------------------------------------------------------
    
    /**
     * Method deletes a file from a file system. If the file is a directory it is deleted with its
     * whole content.
     * <p/>
     * Passing <b><code>file</code></b> as <code>null</code> will cause <code>IllegalArgumentException</code>. 
     * <p/>
     * The same effect can be achived by using the overloaded edition of <code>delete</code> method which accept
     * as <code>boolean</code> parameter.
     *
     * @param file File which can be deleted possiblu with all content if it is a directory.
     * @throws IllegalArgumentException If path <code>file</code> is <code>null</code>.
     */
    public static void delete(File file) {
        // Deletes the directory itself as well as its content (onlyContent is false).
        ParameterValidator.assertNotNull("file", file);
        delete(file, false);
    }
    
    /**
     * Method deletes a file from a file system given as a string with path.
     * <br/>It is the overloaded edition of <code>delete</code> method.
     *
     * @param path Path to file which can be deleted possiblu with all content if it is a directory.
     * @throws IllegalArgumentException If path <code>path</code> is <code>null</code> or empty (has zero length).
     */
    public static void delete(String path) {
        // An empty path is rejected here so that it is never passed to File.
        ParameterValidator.assertNotEmpty("path", path);
        delete(new File(path));
    }

    /**
     * Method deletes a file from a file system. If the file is a directory its whole content is deleted too.
     * <p/>
     * Passing <b><code>file</code></b> as <code>null</code> will cause<code>IllegalArgumentException</code>. 
     * <p/>
     * If <code>onlyContent</code> parameter is <code>true</code> the mothod will delete only the content
     * if the directory.
     * <br/>If <code>onlyContent</code> parameter is <code>false</code> the mothod will delete the directory
     * itsef with it's own content.
     *
     * @param file File which can be deleted possiblu with all content if it is a directory.
     * @param onlyContent If this parameter is <code>true</code> method will delete ONLY content of the directory.
     * @throws IllegalArgumentException If path <code>file</code> is <code>null</code>.
     */
    public static void delete(File file, boolean onlyContent) {
        ParameterValidator.assertNotNull("file", file);
        // A path that does not exist is silently ignored; no exception is thrown.
        if(file.exists()) {
            if(file.isDirectory()) {
                // Lists only the direct children; nested directories are handled by the recursive
                // call below.
                File[] f = file.listFiles();
                for(int i=0; i<f.length; i++) {
                    if(f[i].isDirectory()) {
                        // Subdirectories must be emptied first because File.delete only removes
                        // empty directories.
                        delete(f[i], false);
                    }
                    // Deletes the child after its content; the boolean result of delete is
                    // ignored, so a failure is not reported.
                    f[i].delete();
                }
                // With onlyContent true the top directory is kept and only emptied; nested
                // directories are always removed.
                if(!onlyContent) {
                    file.delete();
                }
            } else {
                // A plain file is removed no matter what onlyContent is.
                file.delete();
            }
        }
    }

    /**
     * Method scan content of the given directory for files returning them as a list of <code>java.io.File</code>
     * objects.
     *
     * @param path Path of a directory.
     * @param hidden Hidden files setting passed to <code>SimpleFileFilter</code>.
     * @return List of files in the given directory or <code>null</code> if the given <code>path</code> is
     * <code>null</code>. If the given directory is empty method returns array of zero length.
     *
     * @see SimpleFileFilter
     */
    public static File[] getFiles(File path, boolean hidden) {
        File[] result = null;
        if(path!=null) {
            // The filter flags mean files only (no directories); hidden is passed on as given.
            result = path.listFiles(new SimpleFileFilter(false, true, hidden));
        }
        return result;
    }

    /**
     * Method scan content of the given directory for folders returning them as a list of <code>java.io.File</code>
     * objects.
     *
     * @param path Path of a directory.
     * @param hidden Hidden files setting passed to <code>SimpleFileFilter</code>.
     * @return List of folders in the given directory or <code>null</code> if the given <code>path</code> is
     * <code>null</code>. If the given directory is empty method returns array of zero length.
     *
     * @see SimpleFileFilter
     */
    public static File[] getDirs(File path, boolean hidden) {
        File[] result = null;
        if(path!=null) {
            // The filter flags mean directories only.
            result = path.listFiles(new SimpleFileFilter(true, false, hidden));
        }
        return result;
    }

    /**
     * Method scan content of the given directory for files and folders returning both of them as a list
     * of <code>java.io.File</code> objects.
     *
     * @param path Path of a directory.
     * @param hidden Hidden files setting passed to <code>SimpleFileFilter</code>.
     * @return List of files and folders in the given directory or <code>null</code> if the given <code>path</code> is
     * <code>null</code>. If the given directory is empty method returns array of zero length.
     *
     * @see SimpleFileFilter
     */
    public static File[] getFilesAndDirs(File path, boolean hidden) {
        File[] result = null;
        if(path!=null) {
            // The filter flags accept both files and directories.
            result = path.listFiles(new SimpleFileFilter(true, true, hidden));
        }
        return result;
    }

    /**
     * Method scan content of the given directory for files returning them as a list of <code>java.io.File</code>
     * objects.
     * <br/>Additionally method sorts results using given <code>comparator</code>.
     *
     * @param path Path of a directory.
     * @param hidden Hidden files setting passed to <code>SimpleFileFilter</code>.
     * @param comparator Comparatror to sort listawith the result files.
     * @return Sorted list of files in the given directory or <code>null</code> if the given <code>path</code> is
     * <code>null</code>. If the given directory is empty method returns array of zero length.
     *
     * @see SimpleFileFilter
     */
    public static File[] getFiles(File path, boolean hidden, Comparator<File> comparator) {
        // Reuses the unsorted listing; null is returned for a null path and is not sorted.
        File[] result = getFiles(path,  hidden);
        if(result!=null) {
            // Sorts the array in place; the order depends entirely on the comparator passed in.
            Arrays.sort(result, comparator);
        }
        return result;
    }

    /**
     * Method scan content of the given directory for folders returning them as a list of <code>java.io.File</code>
     * objects.
     * <br/>Additionally method sorts results using given <code>comparator</code>.
     *
     * @param path Path of a directory.
     * @param hidden Hidden files setting passed to <code>SimpleFileFilter</code>.
     * @param comparator Comparatror to sort listawith the result files.
     * @return Sorted list of folders in the given directory or <code>null</code> if the given <code>path</code> is
     * <code>null</code>. If the given directory is empty method returns array of zero length.
     *
     * @see SimpleFileFilter
     */
    public static File[] getDirs(File path, boolean hidden, Comparator<File> comparator) {
        // Null path gives null, which is returned without sorting.
        File[] result = getDirs(path, hidden);
        if(result!=null) {
            Arrays.sort(result, comparator);
        }
        return result;
    }

    /**
     * Method scan content of the given directory for files and folders returning both of them as a list
     * of <code>java.io.File</code>objects.
     * <br/>Additionally method sorts results using given <code>comparator</code>.
     *
     * @param path Path of a directory.
     * @param hidden Hidden files setting passed to <code>SimpleFileFilter</code>.
     * @param comparator Comparatror to sort listawith the result files.
     * @return Sorted list of files and folders in the given directory or <code>null</code> if the given
     * <code>path</code> is <code>null</code>. If the given directory is empty method returns array of zero length.
     *
     * @see SimpleFileFilter
     */
    public static File[] getFilesAndDirs(File path, boolean hidden, Comparator<File> comparator) {
        // Null path gives null, which is returned without sorting.
        File[] result = getFilesAndDirs(path, hidden);
        if(result!=null) {
            Arrays.sort(result, comparator);
        }
        return result;
    }

    //--------------------------------------------------------------------------------------------------
    
    /**
     * Method transfers content of the source stream into the target stream using buffered streams.
     * <p/>
     * Neither stream is closed. Target stream is <b>flushed</b>.
     *
     * @param source Source stream.
     * @param target Target stream.
     * @throws IOException If anything goes wrong during transfer data from one stream into another.
     */
    public static void copy(InputStream source, OutputStream target) throws IOException {
        // The wrappers are not closed, so the source and target streams stay open for the caller.
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            in = new BufferedInputStream(source);
            out = new BufferedOutputStream(target);
            byte[] buffer = new byte[1024];
            int len = 0;
            // The loop stops on any result that is not positive, which covers end of stream (-1).
            while((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } finally {
            // The flush is needed because BufferedOutputStream keeps up to its buffer size of
            // data; without it the tail of the data would stay unwritten in the target.
            if(out!=null) out.flush();
        }
    }
    
    /**
     * Method transfers content of the source file into the target file overwriting content of the target file.
     * <br/>If the target file does't exists then file is created.
     * <p/>
     * Source stream is always <b>closed</b> after reading the whole data. Target stream is <b>flushed</b> and
     * <b>closed</b> too.
     * <p/>
     * Use this method to transfer data between single files if you have source ang target as <code>File</code>
     * object. In other cases use generic coversion methods to get <code>File</code> object for your purposes.
     *
     * @param source Source file.
     * @param target Target file where data has to be written.
     * @throws IOException If anything goes wrong during transfer data from one stream into another.
     */
    public static void copy(File source, File target) throws IOException {
        // The source is opened first, so a missing source throws before the target is created or
        // truncated.
        try (BufferedInputStream in = new BufferedInputStream(Files.newInputStream(source.toPath()))) {
            // The nested try closes the output before the input; closing BufferedOutputStream
            // flushes its remaining buffered bytes to the file.
            try (BufferedOutputStream out = new BufferedOutputStream(Files.newOutputStream(target.toPath()))) {
                byte[] buffer = new byte[1024];
                int len = 0;
                // Copies 1024 bytes at a time and stops on end of stream.
                while((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
            }
        }
    }
    
    /**
     * Method transfers content of the source file into the target file overwriting content of the target file.
     * <br/>If the target file does't exists then file is created.
     * <br/>It is the overloaded edition of the <code>copy</code> method which support file paths (handy of you
     * hane't files objects.
     * <p/>
     * Source stream is always <b>closed</b> after reading the whole data. Target stream is <b>flushed</b> and
     * <b>closed</b> too.
     * <p/>
     * Use this method to transfer data between single files if you have source ang target as <code>String</code>.
     * In other cases use generic coversion methods to get <code>String</code> object for your purposes.
     *
     * @param source Source file.
     * @param target Target file where data has to be written.
     * @throws IOException If anything goes wrong during transfer data from one stream into another.
     */
    public static void copy(String source, String target) throws IOException {
        // Paths are not validated; they are passed to File as given.
        copy(new File(source), new File(target));
    }

    //--------------------------------------------------------------------------------------------------
    
    /**
     * Method read an object direct from the file.
     * <br/>The object which need to be stored and read only has to implement <code>Serializable</code> interface.
     * <p/>
     * You can use this method to read objects stored by <code>saveObject()</code> method.
     * </p/>
     * File has to be a single plain file.
     * <br/>You have to know what exactly object you've write earlier to get the same object. This generic method did
     * not provide any way to read what object was written in the file.
     * <br/>If you keep a knowledge what object you stored in the file you can read that object by casting result of this method.
     * <p/>
     * If <b><code>file</code></b> is <code>null</code> exception is <code>IllegalArgumentException</code> will be thrown.
     * <br/>If the given file can't be read or is a non-plain file <code>IOException</code>
     * can be thrown.
     * <p/>
     * Read object has to has all it parts serializable. If only one part import if missing errors will be thrown
     * while reading the object fully. 
     *
     * @param file File which keeps description of deserialized object.
     * @return Deserialized object from the file.
     * @throws FileNotFoundException If the file doesn't exists or isn't a plain file.
     * @throws IOException If anything goes wrong reading the object from the file.
     * @throws ClassNotFoundException If object saved in the given file has some references to classes which doesn't
     * exists in the current library.
     *
     * @see #loadObject(String)
     * @see #saveObject(String, Object)
     * @see #saveObject(File, Object)
     * @see java.io.Serializable
     */
    public static Object loadObject(File file) throws FileNotFoundException, IOException, ClassNotFoundException {
        // The file is checked for null only; the file content is not checked before
        // deserialization.
        ParameterValidator.assertNotNull("file", file);
        Object result = null;
    	ObjectInputStream out = null;
    	try {
            // The ObjectInputStream constructor reads the stream header, so a file that is not a
            // serialization stream fails here. If that happens, the FileInputStream is not
            // reachable from out and stays open.
            out = new ObjectInputStream(new FileInputStream(file));
    		// Returns the first object in the file; any further objects are ignored.
    		result = out.readObject();
    	} finally {
    		// Closing the ObjectInputStream also closes the underlying FileInputStream.
    		if(out!=null) {
    			out.close();
    		}
    	}
    	return result;
    }
    
    /**
     * Method read an object direct from the file.
     * It is the overloaded edition of the similar method which support file paths (handy of you
     * hane't files objects.
     * <br/>The object which need to be stored and read only has to implement <code>Serializable</code> interface.
     * </p/>
     * File has to be a single plain file.
     * <br/>You have to know what exactly object you've write earlier to get the same object. This generic method did
     * not provide any way to read what object was written in the file.
     * <br/>If you keep a knowledge what object you stored in the file you can read that object by casting result of this method.
     * <p/>
     * If <b><code>fileName</code></b> is <code>null</code> or empty exception is <code>IllegalArgumentException</code>
     * will be thrown.
     * <br/>If the given file can't be read or is a non-plain file <code>IOException</code>
     * can be thrown.
     *
     * @param fileName Path to a file which keeps description of deserialized object.
     * @return Deserialized object from the file described by <code>fileName</code>.
     * @throws FileNotFoundException If the file doesn't exists or isn't a plain file.
     * @throws IOException If anything goes wrong reading the object from the file described by <code>fileName</code>.
     * @throws ClassNotFoundException If object saved in the given file has some references to classes which doesn't
     * exists in the current library.
     *
     * @see #loadObject(File)
     * @see #saveObject(String, Object)
     * @see #saveObject(File, Object)
     * @see java.io.Serializable
     */
    public static Object loadObject(String fileName) throws FileNotFoundException, IOException, ClassNotFoundException {
        // Null and empty names are rejected.
        ParameterValidator.assertNotEmpty("fileName", fileName);
        Object result = null;
    	ObjectInputStream out = null;
    	try {
            // The header read in this constructor can fail before out is assigned, which leaves
            // the FileInputStream unclosed.
            out = new ObjectInputStream(new FileInputStream(fileName));
    		// Reads only the first serialized object from the file.
    		result = out.readObject();
    	} finally {
    		if(out!=null) {
    			out.close();
    		}
    	}
    	return result;
    }
    
    /**
     * Method stores an object direct into the file.
     * </br/>You can use this method to save objects which can be read by <code>loadObject()</code> method.
     * It store whole graph of the object. You can serialize only <code>Serializable</code> parts (i.e. fields).
     * <br/>If <b><code>file</code></b> or <b><code>object</code></b> is <code>null</code> exception is
     * <code>IllegalArgumentException</code> will be thrown.
     * <br/>If the given file can't be written or is a non-plain file <code>IOException</code>
     * can be thrown.
     *
     * @param file File into which the given object will be saved.
     * @param object Any object which can be stored into the file. The only one restrication is that the object has
     * to implement <code>Serializable</code> interface (that is the base of <code>ObjectOutputStream</code> and
     * it's <code>writeObject()</code> method.
     * @throws FileNotFoundException If the file can't be created or opened for writing.
     * @throws IOException If anything goes wrong writting the object in the file.
     *
     * @see #loadObject(String)
     * @see #loadObject(File)
     * @see #saveObject(String, Object)
     * @see java.io.Serializable
     */
    public static void saveObject(File file, Object object) throws FileNotFoundException, IOException {
        // Both the file and the object must be non-null; a non-serializable object fails in
        // writeObject with NotSerializableException.
        ParameterValidator.assertNotNull("file", file);
        ParameterValidator.assertNotNull("object", object);
        ObjectOutputStream out = null;
		try {
			// The file is truncated when it is opened, so a failing writeObject leaves a partial
			// or empty file behind.
			out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(object);
		} finally {
			if(out!=null) {
                // The flush before close pushes buffered block data to the file.
                out.flush();
				out.close();
			}
		}
	}

    /**
     * Method stores an object direct into the file, based on path to the file instead of file object.
     * </br/>You can use this method to save objects which can be read by <code>loadObject()</code> method.
     * This is the overloaded edition od the <code>saveObject()</code> which support to use paths to the file
     * instead of the whole <code>File</code> object.
     * It store whole graph of the object. You can serialize only <code>Serializable</code> parts (i.e. fields).
     * <br/>If <b><code>fileName</code></b> is <code>null</code> or empty or <b><code>object</code></b> is
     * <code>null</code> exception is <code>IllegalArgumentException</code> will be thrown.
     * <br/>If the given file can't be written or is a non-plain file <code>IOException</code>
     * can be thrown.
     *
     * @param fileName Path if the file which has to be defined during saving given object.
     * @param object Any object which can be stored into the file. The only one restrication is that the object has
     * to implement <code>Serializable</code> interface (that is the base of <code>ObjectOutputStream</code> and
     * it's <code>writeObject()</code> method.
     * @throws FileNotFoundException If the file can't be created or opened for writing.
     * @throws IOException If anything goes wrong writting the object in the file described by <code>fileName</code>.
     *
     * @see #loadObject(String)
     * @see #loadObject(File)
     * @see #saveObject(File, Object)
     * @see java.io.Serializable
     */
    public static void saveObject(String fileName, Object object) throws FileNotFoundException, IOException {
        // Null or empty name and null object are rejected before the file is touched.
        ParameterValidator.assertNotEmpty("fileName", fileName);
        ParameterValidator.assertNotNull("object", object);
        ObjectOutputStream out = null;
		try {
			// Opening truncates any existing file.
			out = new ObjectOutputStream(new FileOutputStream(fileName));
            out.writeObject(object);
		} finally {
			if(out!=null) {
                // The flush before close pushes buffered block data to the file.
                out.flush();
				out.close();
			}
		}
	}

    //--------------------------------------------------------------------------------------------------
    
    /**
     * Method get <b>CRC32</b> value of the file computed by Java library of <code>CRC32</code> class.
     * <br/>File is read directly from the file input stream through the buffer.
     * <p/>
     * If <b><code>file</code></b> is <code>null</code> exception is <code>IllegalArgumentException</code> will be thrown.
     * <br/>If the given file can't be read or is a non-plain file <code>IOException</code>
     * can be thrown.
     *
     * @param file File which crc32 has to be computed.
     * @return <code>long</code> value of CRC32 code for given <code>file</code>.
     * @throws IOException If anything goes wrong reading the file.
     */
    public static long getCRC32(File file) throws IOException {
        ParameterValidator.assertNotNull("file", file);
    	// Stays 0 only if an exception prevents the value from being set; the empty-file CRC32 is
    	// also 0.
    	long result = 0; 
    	BufferedInputStream is = null;
    	try {
            is = new BufferedInputStream(new FileInputStream(file));
    		// Standard CRC-32 as defined by java.util.zip.CRC32; the value fits in the lower 32
    		// bits of the long.
    		CRC32 crc = new CRC32(); 
    		byte[] buffer = new byte[4096]; 
    		int len = 0;
    		// Updates with only the len bytes actually read, so a short read does not add stale
    		// buffer bytes.
    		while((len = is.read(buffer)) > 0) {
    			crc.update(buffer, 0, len);
    		}
    		result = crc.getValue();
    	} finally {
    		if(is!=null) {
    			is.close();
    		}
    	}
    	return result;
    }

    //--------------------------------------------------------------------------------------------------

    /**
     * Method extract content of the ZIP file into the given <code>path</code>.
     * <p/>
     * This method does not delete the ZIP file.
     * <br/>Entry names are appended directly to <code>path</code>, so it should end with a separator.
     * </p><b>! ATTENTION !</b<br/>This method <b>overwrite</b> files in the <code>path</code> with content of files
     * in ZIP archive if they has the same names and path.
     * </p>This method uses <code>ZipFile</code> when extracting.
     * <p/>
     * File must be readable.
     * <br/>Target directory and all required non-existing to store extracted files will be created.
     *
     * @param fileZIP File with valid content of a ZIP archive.
     * @param path Path to a directory which we want to store the result extraction data.
     * @throws IOException If anything goes wrong reading the archive or writting extracted files.
     *
     * @see #archiveZip(File, File, boolean)
     */
    public static void extractZip(File fileZIP, String path) throws IOException, NoSuchAlgorithmException {
        // ZipFile reads the central directory, so entries come in the order recorded there;
        // try-with-resources closes the archive.
        try (ZipFile zipFile = new ZipFile(fileZIP)) {
            Enumeration<?> en = zipFile.entries();
            while(en.hasMoreElements()) {
                ZipEntry entry = (ZipEntry)en.nextElement();
                if(entry.isDirectory()) {
                    // Every entry name goes through resolveZipEntry, which throws IOException for
                    // names that would land outside the target directory.
                    File dir = resolveZipEntry(path, entry.getName());
                    // The result of mkdirs is ignored; an existing directory is not an error.
                    dir.mkdirs();
                } else {
                    // The canonical path is used, so "." and ".." segments have already been
                    // removed.
                    String name = resolveZipEntry(path, entry.getName()).getPath();
                    // The entry is read fully into memory before writing; loadFile closes the
                    // entry stream.
                    byte[] content = loadFile(zipFile.getInputStream(entry));
                    try {
                        // The first try assumes the parent directory exists, because not every
                        // archive lists directory entries before its files.
                        saveFile(name, content);
                    } catch(FileNotFoundException ex) {
                        // FileNotFoundException here means the parent folder is missing; it is
                        // created and the write is repeated once. A second failure propagates to
                        // the caller.
                        File filePath = new File(name).getParentFile();
                        filePath.mkdirs();
                        // Procedura powtarzalna
                        saveFile(name, content);
                    }
                }
            }
        }
    }

    /**
     * Method resolves the target file of a ZIP entry and checks that it stays inside the extraction directory.
     *
     * @param path Path to a directory which the entry name is appended to.
     * @param entryName Name of the ZIP entry.
     * @return Target file of the entry.
     * @throws IOException If the entry points outside of the extraction directory.
     */
    private static File resolveZipEntry(String path, String entryName) throws IOException {
        // String.valueOf turns a null path into the text "null", so null is not rejected here.
        String prefix = String.valueOf(path);
        // Path and entry name are joined without a separator. Example: path "out/" and entry
        // "a/b.txt" give "out/a/b.txt"; path "out" and entry "x.txt" give "outx.txt".
        File target = new File(prefix+entryName).getCanonicalFile();
        // An empty prefix means the entry is resolved against the current working directory.
        File base = new File(prefix.isEmpty() ? "." : prefix);
        // When the prefix does not end with a separator, the entry name continues the last path
        // segment, so the allowed base becomes that segment's parent. Example: prefix "/tmp/out"
        // and entry "x.txt" give "/tmp/outx.txt", which is checked against "/tmp".
        if(!prefix.isEmpty() && !prefix.endsWith("/") && !prefix.endsWith(File.separator)) {
            File parent = base.getAbsoluteFile().getParentFile();
            // For a root-level path with no parent the absolute path itself is used as the base.
            base = (parent!=null) ? parent : base.getAbsoluteFile();
        }
        // Canonical form resolves "..", "." and symbolic links, so both sides are compared in the
        // same form.
        String basePath = base.getCanonicalPath();
        // The trailing separator stops a sibling with the same prefix from matching. Example: base
        // "/tmp/out" accepts "/tmp/out/a" but not "/tmp/outside/a".
        String baseDir = basePath.endsWith(File.separator) ? basePath : basePath+File.separator;
        String targetPath = target.getPath();
        // A target equal to the base itself is allowed, for example a directory entry that
        // resolves to the base.
        if(!targetPath.equals(basePath) && !targetPath.startsWith(baseDir)) {
            throw new IOException("ZIP entry is outside of the target directory: "+entryName);
        }
        return target;
    }

    //--------------------------------------------------------------------------------------------------
    
    /**
     * Method compare the two plain files fragment by fragment.
     * <br/>Files which don't exist or have different lengths are not equal.
     * <p/>
     * If any of the compared file is <code>null</code> <code>IllegalArgumentException</code> will be thrown.
     * <br/>Files has to be single plain files.
     *
     * @param f1 First tested file.
     * @param f2 Second tested file.
     * @return <code>true</code> if the all bytes inside files between the begin and the end are equals.
     */
    public static boolean equals(File f1, File f2) {
        // Both files must be non-null; files that do not exist are not an error and just compare
        // as unequal.
        ParameterValidator.assertNotNull("f1", f1);
        ParameterValidator.assertNotNull("f2", f2);
        boolean result = false;
        if((f1.exists())&&(f2.exists())) {
            // Differing lengths decide the result without opening either file.
            if(f1.length()==f2.length()) {
                InputStream is1 = null; 
                InputStream is2 = null;
                try {
                    is1 = new FileInputStream(f1);
                    is2 = new FileInputStream(f2);
                    // Both files are read in chunks of 128 * 1024 = 131072 bytes.
                    byte[] bufferA1 = new byte[128*1024];
                    byte[] bufferA2 = new byte[128*1024];
                    byte[] bufferB1 = null;
                    byte[] bufferB2 = null;
                    int size1 = 0;
                    int size2 = 0;
                    // The loop is driven by the first file only; a positive size is needed to
                    // continue, so end of stream ends the comparison.
                    while(((size1 = is1.read(bufferA1))>0)) {
                        size2 = is2.read(bufferA2);
                        // Chunks are compared only when both reads returned the same count; a
                        // different count returns false.
                        if(size1==size2) {
                            // A full buffer is compared as is; a partial one is trimmed first, so
                            // bytes left over from the previous chunk are never compared. Example:
                            // a 200000-byte file gives one 131072-byte chunk and then a 68928-byte
                            // chunk, which is trimmed.
                            if(size1==bufferA1.length) {
                                bufferB1 = bufferA1;
                            } else {
                                bufferB1 = ByteArrayUtil.getArray(bufferA1, 0, size1);
                            }
                            if(size2==bufferA2.length) {
                                bufferB2 = bufferA2;
                            } else {
                                bufferB2 = ByteArrayUtil.getArray(bufferA2, 0, size2);
                            }
                            // Returning from inside try still runs the finally block, so both
                            // streams are closed.
                            if(!ByteArrayUtil.equals(bufferB1, bufferB2)) {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    }
                    // Reached only when every chunk matched through to the end of the first file.
                    result = true;
                } catch (Exception e) {
                } finally {
                    // Each stream is closed on its own, so a failure while closing the first does
                    // not stop the second from being closed.
                    if (is1 != null)
                        try {
                            is1.close();
                        } catch (IOException e) {
                        }
                    if (is2 != null)
                        try {
                            is2.close();
                        } catch (IOException e) {
                        }
                }
            }
        }
        return result;
    }

    //--------------------------------------------------------------------------------------------------

    /**
     * Method archive the whole directory (together with the directory name) into the ZIP file.
     * <p/>
     * This method create the ZIP file if does't exists and overwrite it if it exists.
     * <br/>This method create ZipOutputStream when archiving.
     * <p/>
     * Source <b><code>sourcePath</code></b> and target <b><code>fileZIP</code></b> as nulls will cause
     * <code>IllegalArgumentException</code>.
     *
     * @param fileZIP Target ZIP file initialized as <code>File</code> object. The file will be created
     * if does't exists. 
     * @param sourcePath Path to a source folder which content we want to put into the target <code>fileZIP</code> file.
     * @throws IOException If anything goes wrong reading source files or writting the archive.
     *
     * @see #archiveZip(File, File, boolean)
     * @see #extractZip(File, String)
     */
    public static void archiveZip(File fileZIP, File sourcePath) throws IOException {
        // By default the directory name itself becomes the top-level folder inside the archive.
        archiveZip(fileZIP, sourcePath, false);
    }

    /**
     * Method archive the only (if <code>onlyContent</code> is <code>true</code>) or whole (if <code>onlyContent</code>
     * is <code>false</code>) directory content into the ZIP file.
     * <p/>
     * This method create the ZIP file if does't exists and overwrite it if it exists.
     * <br/>This method create ZipOutputStream when archiving.
     * <br/>Only files are archived; empty folders are skipped.
     * <p/>
     * Source <b><code>sourcePath</code></b> and target <b><code>fileZIP</code></b> as nulls will cause
     * <code>IllegalArgumentException</code>.
     *
     * @param fileZIP Target ZIP file initialized as <code>File</code> object. The file will be created
     * if does't exists. 
     * @param sourcePath Path to a source folder which content we want to put into the target <code>fileZIP</code> file.
     * @param onlyContent Set to <code>true</code> if you want put into target ZIP what we can see in <code>sourcePath</code>)
     * or <code>false</code> if we want to include the folder name too.
     * @throws IOException If anything goes wrong reading source files or writting the archive.
     *
     * @see #archiveZip(File, File)
     * @see #extractZip(File, String)
     */
    public static void archiveZip(File fileZIP, File sourcePath, boolean onlyContent) throws IOException {
        ParameterValidator.assertNotNull("fileZIP", fileZIP);
        ParameterValidator.assertNotNull("sourcePath", sourcePath);
        // Czytaj liste ścieżek plików folderu
        ArrayList<String> fileList = new ArrayList<String>();
        // Total of all file lengths, collected during the scan.
        LongObject dataSize = new LongObject(0);
        // The file list is collected before the ZIP is opened, so a ZIP placed inside sourcePath
        // is not in the list unless it already existed.
        readFileListToArchive(sourcePath, fileList, dataSize);
        // Twórz plik ZIP z podanej ścieżki
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(fileZIP.toPath()))) {
            // getName returns the last path segment, which becomes the top-level folder when
            // onlyContent is false.
            String root = sourcePath.getName();
            for(int i=0; i<fileList.size(); i++) {
                String file = fileList.get(i);
                String entryName = null;
                if(onlyContent) {
                    // Strips the absolute source path. Example: source "/data/src" (9 characters)
                    // and file "/data/src/a/b.txt" give "/a/b.txt", which keeps the leading
                    // separator. Backslashes become "/" as ZIP entry names require.
                    entryName = file.substring(sourcePath.getAbsolutePath().length()).replace('\\', '/');
                } else {
                    // Starts the cut one character before the folder name so the name is kept.
                    // Example: 9 - 3 - 1 = 5 gives "src/a/b.txt". This relies on
                    // sourcePath.getName() being the last segment of its absolute path.
                    entryName = file.substring(sourcePath.getAbsolutePath().length()-root.length()-1).replace('\\', '/');
                }
                // Only files get entries; empty directories are not in the list and so do not
                // appear in the archive.
                ZipEntry entry = new ZipEntry(entryName);
                File f = new File(file);
                // The entry must be started before its data is written; the next putNextEntry
                // closes this one.
                out.putNextEntry(entry);
                // Each source file is closed after its data is copied, which keeps only one source
                // file open at a time.
                try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(f))) {
                    byte[] buffer = new byte[ZIP_BUFFER_SIZE];
                    int len = 0;
                    while((len = in.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                    }
                }
            }
        }
    }

    /**
     * Method scan the whole folder for content and stores list of files in the given <code>resultList</code>.
     * <br/>It calculates also data size ov files inside folders during scanning.
     *
     * @param dir Folder which content has be read.
     * @param resultList List of paths to files which are included in the scaned folder also their sub folders.
     * @param dataSize Reference to <code>LongObject<code> which mutal will be filled by size of all couned files.
     */
    private static void readFileListToArchive(File dir, List<String> resultList, LongObject dataSize) {
        // listFiles returns null when dir is not a directory or cannot be read; the loop condition
        // treats that as empty.
        File[] fileList = dir.listFiles();
        for(int i=0; (fileList!=null)&&(i<fileList.length); i++) {
            File f = fileList[i];
            // Recurses depth-first, so files in subdirectories appear in the list under their
            // parent's position.
            if(f.isDirectory()) {
                readFileListToArchive(f, resultList, dataSize);
            } else {
                // Absolute paths are stored so that archiveZip can strip the absolute source path
                // by its length.
                resultList.add(f.getAbsolutePath());
                // Updated through the shared holder, so the total adds up across the recursive
                // calls.
                dataSize.value+=f.length();
            }
        }
    }

}
