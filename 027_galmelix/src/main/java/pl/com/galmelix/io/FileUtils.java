package pl.com.galmelix.io;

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
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.SimpleFileFilter;
import pl.com.galmelix.util.StringUtil;

/**
 * File utility.
 */
public class FileUtils {


   // Strings

   // XOR key of the encoded strings below
   private static final int[] KEY = {6, 82, 120, 23, 51};

   // Encoded strings, decoded at class load
   private static final String[] STRINGS = {
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode("")
   };


   private static String decode(String encoded) {
      char[] chars = encoded.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         chars[i] = (char) (chars[i] ^ KEY[i % KEY.length]);
      }
      return new String(chars).intern();
   }


   // Constructor

   private FileUtils() {

   }


   // Read

   /**
    * Reads file content to bytes.
    * @param file source file
    */
   public static byte[] readBytes(File file) throws FileNotFoundException, IOException {
      ParameterValidator.assertNotNull(STRINGS[1], file);

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      FileInputStream in = null;
      try {
         in = new FileInputStream(file);

         byte[] buffer = new byte[1024];
         int len;
         while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
         }
      } finally {
         if (in != null) {
            in.close();
         }
      }
      return out.toByteArray();
   }


   /**
    * Reads file content to bytes.
    * @param file source file
    */
   public static byte[] readBytes(String file) throws FileNotFoundException, IOException {
      ParameterValidator.assertNotNull(STRINGS[0], file);

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      FileInputStream in = null;
      try {
         in = new FileInputStream(file);

         byte[] buffer = new byte[1024];
         int len;
         while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
         }
      } finally {
         if (in != null) {
            in.close();
         }
      }
      return out.toByteArray();
   }


   /**
    * Reads from input stream to bytes.
    * @param in source stream
    */
   public static byte[] readBytes(InputStream in) throws IOException {
      ParameterValidator.assertNotNull(STRINGS[3], in);

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      try {
         int i;
         while ((i = in.read()) != -1) {
            out.write(i);
         }
      } finally {
         if (in != null) {
            in.close();
         }
      }
      return out.toByteArray();
   }


   /**
    * Reads file content to bytes specified range.
    * @param file file
    * @param from from
    * @param length length
    */
   public static byte[] readBytesRange(File file, long from, int length) throws FileNotFoundException, IOException {
      ParameterValidator.assertNotNull(STRINGS[1], file);

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      RandomAccessFile random = null;
      try {
         random = new RandomAccessFile(file, "");
         random.seek(from);

         byte[] buffer = new byte[length];
         int len = random.read(buffer);
         out.write(buffer, 0, len);
      } finally {
         if (random != null) {
            random.close();
         }
      }
      return out.toByteArray();
   }


   /**
    * Reads file content to text.
    * @param file source file
    */
   public static String readText(File file) throws FileNotFoundException, IOException {
      ParameterValidator.assertNotNull(STRINGS[1], file);
      return StringUtil.toString(FileUtils.readBytes(file));
   }


   /**
    * Reads file content to text.
    * @param file source file
    */
   public static String readText(String file) throws FileNotFoundException, IOException {
      ParameterValidator.assertNotNull(STRINGS[0], file);
      return StringUtil.toString(FileUtils.readBytes(file));
   }


   /**
    * Reads file content to text with specified encoding.
    * @param file source file
    * @param encoding encoding
    */
   public static String readText(String file, String encoding) throws FileNotFoundException, IOException {
      ParameterValidator.assertNotNull(STRINGS[0], file);
      byte[] bytes = FileUtils.readBytes(file);
      return encoding != null ? new String(bytes, encoding) : new String(bytes);
   }


   /**
    * Reads file content to text with specified encoding.
    * @param file source file
    * @param encoding encoding
    */
   public static String readText(File file, String encoding) throws FileNotFoundException, IOException {
      ParameterValidator.assertNotNull(STRINGS[1], file);
      byte[] bytes = FileUtils.readBytes(file);
      return encoding != null ? new String(bytes, encoding) : new String(bytes);
   }


   /**
    * Reads from input stream to text.
    * @param in source stream
    */
   public static String readText(InputStream in) throws IOException {
      ParameterValidator.assertNotNull(STRINGS[3], in);
      return StringUtil.toString(FileUtils.readBytes(in));
   }


   /**
    * Reads from input stream to text with specified encoding.
    * @param in source stream
    * @param encoding encoding
    */
   public static String readText(InputStream in, String encoding) throws IOException {
      ParameterValidator.assertNotNull(STRINGS[3], in);
      byte[] bytes = FileUtils.readBytes(in);
      return encoding != null ? new String(bytes, encoding) : new String(bytes);
   }


   // Write

   /**
    * Writes bytes to file.
    * @param file target file
    * @param bytes bytes
    */
   public static void writeBytes(File file, byte[] bytes) throws IOException {
      ParameterValidator.assertNotNull(STRINGS[1], file);

      FileOutputStream out = null;
      try {
         out = new FileOutputStream(file);
         out.write(bytes);
      } finally {
         if (out != null) {
            out.flush();
            out.close();
         }
      }
   }


   /**
    * Writes bytes to file.
    * @param file target file
    * @param bytes bytes
    */
   public static void writeBytes(String file, byte[] bytes) throws IOException {
      ParameterValidator.assertNotNull(STRINGS[0], file);

      FileOutputStream out = null;
      try {
         out = new FileOutputStream(file);
         out.write(bytes);
      } finally {
         if (out != null) {
            out.flush();
            out.close();
         }
      }
   }


   /**
    * Writes text to file.
    * Default encoding is used.
    * @param file target file
    * @param text text
    */
   public static void writeText(File file, String text) throws IOException {
      FileUtils.writeText(file, text, null);
   }


   /**
    * Writes text to file.
    * Default encoding is used.
    * @param file target file
    * @param text text
    */
   public static void writeText(String file, String text) throws IOException {
      FileUtils.writeText(file, text, null);
   }


   /**
    * Writes text to file.
    * @param file target file
    * @param text text
    * @param encoding encoding
    */
   public static void writeText(File file, String text, String encoding) throws IOException {
      ParameterValidator.assertNotNull(STRINGS[1], file);
      if (text == null) {
         text = "";
      }
      if (encoding != null) {
         FileUtils.writeBytes(file, StringUtil.toByteArray(text, encoding));
      } else {
         FileUtils.writeBytes(file, text.getBytes());
      }
   }


   /**
    * Writes text to file.
    * @param file target file
    * @param text text
    * @param encoding encoding
    */
   public static void writeText(String file, String text, String encoding) throws IOException {
      ParameterValidator.assertNotNull(STRINGS[0], file);
      if (text == null) {
         text = "";
      }
      if (encoding != null) {
         FileUtils.writeBytes(file, StringUtil.toByteArray(text, encoding));
      } else {
         FileUtils.writeBytes(file, text.getBytes());
      }
   }


   // File

   /**
    * Return extension of the file or null.
    * @param filename name of file
    */
   public static String getExtension(String filename) {
      if (filename == null) {
         return null;
      }
      if (filename.lastIndexOf("") >= 0) {
         return filename.substring(filename.lastIndexOf("") + 1).toLowerCase();
      }
      return null;
   }


   /**
    * Return extension of the file or null.
    * @param file file
    */
   public static String getExtension(File file) {
      if ((file == null) || !file.isFile()) {
         return null;
      }
      return FileUtils.getExtension(file.getName());
   }


   /**
    * Delete file.
    * @param target target
    */
   public static void delete(File target) {
      ParameterValidator.assertNotNull(STRINGS[1], target);
      FileUtils.deleteRecursively(target, false);
   }


   /**
    * Delete file.
    * @param target target
    */
   public static void delete(String target) {
      ParameterValidator.assertNotNull(STRINGS[6], target);
      FileUtils.delete(new File(target));
   }


   /**
    * Delete file or directory recursively.
    * @param target target
    * @param keepRoot if true only the contents of the target directory are deleted
    */
   public static void deleteRecursively(File target, boolean keepRoot) {
      ParameterValidator.assertNotNull(STRINGS[1], target);
      if (!target.exists()) {
         return;
      }
      if (target.isDirectory()) {
         File children[] = target.listFiles();
         for (int i = 0; i < children.length; i++) {
            if (children[i].isDirectory()) {
               FileUtils.deleteRecursively(children[i], false);
            }
            children[i].delete();
         }
         if (!keepRoot) {
            target.delete();
         }
      } else {
         target.delete();
      }
   }


   // Browse

   /**
    * Returns files contained directly in the given file.
    * @param file source file
    * @param nullable option passed to the filter
    */
   public static File[] listFiles(File file, boolean nullable) {
      if (file == null) {
         return null;
      }
      return file.listFiles(new SimpleFileFilter(false, true, nullable));
   }


   /**
    * Returns directories contained directly in the given file.
    * @param file source file
    * @param nullable option passed to the filter
    */
   public static File[] listDirectories(File file, boolean nullable) {
      if (file == null) {
         return null;
      }
      return file.listFiles(new SimpleFileFilter(true, false, nullable));
   }


   /**
    * Returns files and directories contained directly in the given file.
    * @param file source file
    * @param nullable option passed to the filter
    */
   public static File[] listAll(File file, boolean nullable) {
      if (file == null) {
         return null;
      }
      return file.listFiles(new SimpleFileFilter(true, true, nullable));
   }


   /**
    * Returns files contained directly in the given file.
    * @param file source file
    * @param nullable option passed to the filter
    * @param comparator comparator
    */
   public static File[] listFilesSorted(File file, boolean nullable, Comparator<File> comparator) {
      File files[] = FileUtils.listFiles(file, nullable);
      if (files != null) {
         Arrays.sort(files, comparator);
      }
      return files;
   }


   /**
    * Returns directories contained directly in the given file.
    * @param file source file
    * @param nullable option passed to the filter
    * @param comparator comparator
    */
   public static File[] listDirectoriesSorted(File file, boolean nullable, Comparator<File> comparator) {
      File files[] = FileUtils.listDirectories(file, nullable);
      if (files != null) {
         Arrays.sort(files, comparator);
      }
      return files;
   }


   /**
    * Returns files and directories contained directly in the given file.
    * @param file source file
    * @param nullable option passed to the filter
    * @param comparator comparator
    */
   public static File[] listAllSorted(File file, boolean nullable, Comparator<File> comparator) {
      File files[] = FileUtils.listAll(file, nullable);
      if (files != null) {
         Arrays.sort(files, comparator);
      }
      return files;
   }


   // Copy

   /**
    * Copies data from source to target.
    * @param in source input stream
    * @param out target output stream
    */
   public static void copy(java.io.InputStream in, java.io.OutputStream out) throws IOException {
      BufferedOutputStream bOut = null;
      try {
         BufferedInputStream bIn = new BufferedInputStream(in);
         bOut = new BufferedOutputStream(out);
         byte buffer[] = new byte[1024];
         int len;
         while ((len = bIn.read(buffer)) > 0){
            bOut.write(buffer, 0, len);
         }
      } finally {
         if (bOut != null) {
            bOut.flush();
         }
      }
   }


   /**
    * Copies file.
    * @param source source file
    * @param target target file
    */
   public static void copyFile(File source, File target) throws IOException {
      BufferedInputStream in = null;
      BufferedOutputStream out = null;
      try {
         in = new BufferedInputStream(new FileInputStream(source));
         out = new BufferedOutputStream(new FileOutputStream(target));
         byte buffer[] = new byte[1024];
         int len;
         while ((len = in.read(buffer)) > 0){
            out.write(buffer, 0, len);
         }
      } finally {
         if (in != null) {
            in.close();
         }
         if (out != null) {
            out.flush();
            out.close();
         }
      }
   }


   /**
    * Copies file.
    * @param source source file
    * @param target target file
    */
   public static void copyFile(String source, String target) throws IOException {
      FileUtils.copyFile(new File(source), new File(target));
   }


   // Object

   /**
    * Read object from file.
    * @param file source file
    */
   public static Object readObject(File file) throws FileNotFoundException, IOException, ClassNotFoundException {
      ParameterValidator.assertNotNull(STRINGS[1], file);

      ObjectInputStream in = null;
      try {
         in = new ObjectInputStream(new FileInputStream(file));
         return in.readObject();
      } finally {
         if (in != null) {
            in.close();
         }
      }
   }


   /**
    * Read object from file.
    * @param file source file
    */
   public static Object readObject(String file) throws FileNotFoundException, IOException, ClassNotFoundException {
      ParameterValidator.assertNotNull(STRINGS[0], file);

      ObjectInputStream in = null;
      try {
         in = new ObjectInputStream(new FileInputStream(file));
         return in.readObject();
      } finally {
         if (in != null) {
            in.close();
         }
      }
   }


   /**
    * Write object to file.
    * @param file target file
    * @param obj object which will be written
    */
   public static void writeObject(File file, Object obj) throws FileNotFoundException, IOException {
      ParameterValidator.assertNotNull(STRINGS[1], file);
      ParameterValidator.assertNotNull(STRINGS[2], obj);

      ObjectOutputStream out = null;
      try {
         out = new ObjectOutputStream(new FileOutputStream(file));
         out.writeObject(obj);
      } finally {
         if (out != null) {
            out.flush();
            out.close();
         }
      }
   }


   /**
    * Write object to file.
    * @param file target file
    * @param obj object which will be written
    */
   public static void writeObject(String file, Object obj) throws FileNotFoundException, IOException {
      ParameterValidator.assertNotNull(STRINGS[0], file);
      ParameterValidator.assertNotNull(STRINGS[2], obj);

      ObjectOutputStream out = null;
      try {
         out = new ObjectOutputStream(new FileOutputStream(file));
         out.writeObject(obj);
      } finally {
         if (out != null) {
            out.flush();
            out.close();
         }
      }
   }


   // CRC

   /**
    * Generate CRC32 checksum for file.
    * @param file file
    */
   public static long checksum(File file) throws IOException {
      ParameterValidator.assertNotNull(STRINGS[1], file);
      BufferedInputStream in = null;
      try {
         in = new BufferedInputStream(new FileInputStream(file));
         CRC32 crc = new CRC32();
         byte buffer[] = new byte[4096];
         int len;
         while ((len = in.read(buffer)) > 0){
            crc.update(buffer, 0, len);
         }
         return crc.getValue();
      } finally {
         if (in != null) {
            in.close();
         }
      }
   }


   // Zip

   /**
    * Extract file.
    * @param file source file
    * @param targetDirectory target directory
    */
   public static void unzip(File file, String targetDirectory) throws IOException, NoSuchAlgorithmException {
      ZipFile zip = new ZipFile(file);
      Enumeration entries = zip.entries();
      while (entries.hasMoreElements()) {
         ZipEntry entry = (ZipEntry)entries.nextElement();
         // Is directory?
         if (entry.getSize() == 0) {
            new File(FileUtils.entryPath(targetDirectory, entry)).mkdirs();
            continue;
         }
         // Write file
         String filePath = FileUtils.entryPath(targetDirectory, entry);
         byte[] data = FileUtils.readBytes(zip.getInputStream(entry));
         try {
            FileUtils.writeBytes(filePath, data);
         } catch (FileNotFoundException e) {
            // Parent directory does not exists? Make it then
            new File(filePath).getParentFile().mkdirs();
            FileUtils.writeBytes(filePath, data);
         }
      }
      zip.close();
   }


   private static String entryPath(String targetDirectory, ZipEntry entry) throws IOException {
      String path = targetDirectory + entry.getName();
      File base = new File(targetDirectory.length() == 0 ? "." : targetDirectory).getCanonicalFile();
      if (targetDirectory.length() > 0 && !targetDirectory.endsWith("/") && !targetDirectory.endsWith(File.separator)
            && base.getParentFile() != null) {
         base = base.getParentFile();
      }
      String basePath = base.getPath();
      String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
      String canonical = new File(path).getCanonicalPath();
      if (!canonical.equals(basePath) && !canonical.startsWith(prefix)) {
         throw new IOException("Entry is outside of the target directory: " + entry.getName());
      }
      return path;
   }


   // Other

   /**
    * Check whether the contents of two files are the same.
    * @param file1 file1
    * @param file2 file2
    */
   public static boolean contentEquals(File file1, File file2) {
      ParameterValidator.assertNotNull(STRINGS[5], file1);
      ParameterValidator.assertNotNull(STRINGS[4], file2);

      boolean result = true;
      if (file1.exists()) {
         if (!file2.exists()) {
            result = false;
         } else {
            long len = file1.length();
            long len2 = file2.length();
            if (len != len2) {
               result = false;
            } else {
               InputStream in = null;
               InputStream in2 = null;
               try {
                  in = new FileInputStream(file1);
                  in2 = new FileInputStream(file2);
                  byte buffer[] = new byte[128 * 1024];
                  byte buffer2[] = new byte[128 * 1024];
                  int len3, len4;
                  while ((len3 = in.read(buffer)) > 0){
                     len4 = in2.read(buffer2);
                     if (len3 != len4) {
                        result = false;
                        break;
                     }
                     byte buffer_s[] = (len3 == buffer.length) ? buffer : ByteArrayUtil.getArray(buffer, 0, len3);
                     byte buffer_s2[] = (len4 == buffer2.length) ? buffer2 : ByteArrayUtil.getArray(buffer2, 0, len4);
                     if (!ByteArrayUtil.equals(buffer_s, buffer_s2)) {
                        result = false;
                        break;
                     }
                  }
               } catch (Exception e) {
                  result = false;
               } finally {
                  if (in != null) {
                     try {
                        in.close();
                     } catch (IOException e) {
                     }
                  }
                  if (in2 != null) {
                     try {
                        in2.close();
                     } catch (IOException e) {
                     }
                  }
               }
            }
         }
      } else {
         result = false;
      }
      return result;
   }


}
