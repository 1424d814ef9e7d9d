/*
 * Forwards calls to an instance of a class supplied at runtime, reaching its methods only through
 * reflection. The constructor creates that instance and resolves the method handles once, by names
 * from a string table that the static initializer builds when the class loads. Each public wrapper
 * logs a start line prefixed with the runtime class name, invokes one handle on the shared
 * instance, and logs an end line. An Exception becomes a default return such as null or false,
 * while an Error is logged and rethrown. Only the option handle may be missing, and setOption
 * checks for it first.
 */
package pl.com.galmelix.crypto.applet;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.Map;

import javax.xml.validation.SchemaFactory;

/**
 * All wrappers call into the one target object held below, and this class adds no synchronization
 * around those calls.
 */
public class CryptoAppletBridge {

  /**
   * Set in the constructor to the runtime class name and put in front of every log line, so a
   * subclass logs under its own name.
   */
  private String logPrefix = "";
  /**
   * The single instance created from the supplied class. Every handle is invoked on it, so any
   * state the target keeps between calls is shared by all wrappers, and getTarget exposes it
   * directly.
   */
  private Object target = null;
  /**
   * Resolved in the constructor. A failed lookup aborts construction, so apart from optionMethod
   * none of these is null once the constructor returns.
   */
  private Method readyMethod = null;
  private Method schemaMethod = null;
  private Method inputMethod = null;
  private Method resetMethod = null;
  private Method resolveMethod = null;

  /**
   * These handles are public, so other code can read or reassign them. A wrapper always invokes
   * whatever its field holds at call time.
   */
  public Method signUriMethod = null;
  public Method signUrisMethod = null;
  public Method deriveKeyMethod = null;
  public Method deriveKeysMethod = null;
  public Method encryptTextMethod = null;
  public Method transformTextMethod = null;
  public Method transformUriMethod = null;
  public Method encryptUriMethod = null;
  public Method encryptUrisMethod = null;
  public Method decryptTextMethod = null;
  public Method storeUriMethod = null;
  public Method signBytesMethod = null;
  public Method encodeTextMethod = null;

  private Method decryptUriMethod = null;
  private Method bytesMethod = null;
  private Method readTextMethod = null;
  private Method copyFileMethod = null;
  private Method loadBytesMethod = null;
  private Method decodeBytesMethod = null;
  private Method normalizeTextMethod = null;
  private Method listAlgorithmsMethod = null;
  private Method closeMethod = null;
  private Method parseMapMethod = null;
  private Method deriveMultiKeyMethod = null;
  private Method verifyTextMethod = null;
  private Method verifyUriMethod = null;
  private Method hashTextMethod = null;
  private Method hashUriMethod = null;
  private Method processMethod = null;
  /**
   * The only handle whose lookup may fail without aborting construction. It stays null in that
   * case.
   */
  private Method optionMethod = null;

  /**
   * Names and log texts, filled once by the static initializer and indexed by fixed positions
   * throughout. An index outside 0..133 throws ArrayIndexOutOfBoundsException.
   */
  private static final String[] strings;

  static {
    // Fixed capacity of 134 entries. If both blocks together held more chunks than that, the store
    // below would throw during class initialization and the class could not be used.
    String[] decoded = new String[134];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    // Length of the first chunk of the first block. Every later length is read from the data
    // itself.
    int chunkLength = 7;
    // Starts at -1 because the loop increments pos before reading. For every later chunk, that
    // increment steps over the length character.
    int pos = -1;
    boolean lastPart = false;
    while (true) {
      pos++;
      // Takes exactly chunkLength characters from pos. A length that runs past the end of data
      // throws StringIndexOutOfBoundsException.
      char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
      // each chunk is XOR-ed with a repeating 7-value key
      for (int k = 0; k < chars.length; k++) {
        int mask;
        // The mask depends only on the character's position within its own chunk, so the key
        // sequence restarts at its first value for every chunk.
        switch (k % 7) {
          case 0:
            mask = 54;
            break;
          case 1:
            mask = 11;
            break;
          case 2:
            mask = 127;
            break;
          case 3:
            mask = 78;
            break;
          case 4:
            mask = 11;
            break;
          case 5:
            mask = 65;
            break;
          default:
            mask = 14;
            break;
        }
        chars[k] = (char) (chars[k] ^ mask);
      }
      // Interning makes each entry the canonical String instance for its content, so equal entries
      // share one object.
      decoded[count++] = new String(chars).intern();
      pos += chunkLength;
      // Worked trace: the first chunk covers positions 0 to 6 and pos becomes 7. The character at
      // 7 gives the next length L, then the loop bumps pos to 8 and reads positions 8 to 7+L.
      if (pos < dataLength) {
        // the next chunk length is stored in front of the chunk
        chunkLength = data.charAt(pos);
        continue;
      }
      // Reaching the end of data a second time means the table is complete. The first time,
      // control falls through to switch to the second block.
      if (lastPart) {
        break;
      }
      // continue with the second encoded block
      lastPart = true;
      // Resetting pos to -1 and the first length to 19 restarts the same parse on the second
      // block. count is not reset, so its entries follow those of the first block.
      data = "";
      dataLength = data.length();
      chunkLength = 19;
      pos = -1;
    }
    strings = decoded;
  }

  /**
   * Throws if the class cannot be instantiated or if any required lookup fails, so a constructed
   * bridge holds a non-null handle in every field except possibly optionMethod. newInstance needs
   * a no-argument constructor, and anything that constructor throws propagates out of this one.
   */
  public CryptoAppletBridge(Class<?> targetClass) throws Exception {
    logPrefix = getClass().getName();
    // The instance is created before any lookup, so its constructor has already run even when a
    // later lookup fails and the bridge is never returned.
    target = targetClass.newInstance();
    // getMethod finds public methods, including inherited ones. The getDeclaredMethod calls below
    // search only members declared by targetClass itself, of any access.
    readyMethod = targetClass.getMethod(strings[56]);
    schemaMethod = targetClass.getMethod(strings[46], SchemaFactory.class);
    inputMethod = targetClass.getMethod(strings[84], String.class);
    resetMethod = targetClass.getDeclaredMethod(strings[90]);
    resolveMethod = targetClass.getDeclaredMethod(strings[33], URI.class);
    closeMethod = targetClass.getDeclaredMethod(strings[35]);
    encryptTextMethod = targetClass.getDeclaredMethod(strings[82], String.class,
        String.class);
    // The name at index 105 is resolved six times. The parameter types in each call decide which
    // overload a field receives, so editing a type list silently binds a different overload.
    transformTextMethod = targetClass.getDeclaredMethod(strings[105],
        String.class, String.class, String.class);
    transformUriMethod = targetClass.getDeclaredMethod(strings[105],
        String.class, URI.class, String.class);
    deriveKeyMethod = targetClass.getDeclaredMethod(strings[105], URI.class,
        URI.class, String.class);
    deriveKeysMethod = targetClass.getDeclaredMethod(strings[105], URI[].class,
        URI[].class, String.class);
    signUriMethod = targetClass.getDeclaredMethod(strings[105], URI.class,
        URI.class, String.class, String.class);
    signUrisMethod = targetClass.getDeclaredMethod(strings[105], URI[].class,
        URI[].class, String.class, String.class);
    decryptTextMethod = targetClass.getDeclaredMethod(strings[41], String.class,
        boolean.class);
    // Index 30 yields two overloads, told apart by a URI or a URI[] as the first parameter.
    encryptUriMethod = targetClass.getDeclaredMethod(strings[30], URI.class,
        boolean.class);
    encryptUrisMethod = targetClass.getDeclaredMethod(strings[30], URI[].class,
        boolean.class);
    signBytesMethod = targetClass.getDeclaredMethod(strings[71], byte[].class);
    storeUriMethod = targetClass.getDeclaredMethod(strings[52], URI.class,
        String.class);
    encodeTextMethod = targetClass.getDeclaredMethod(strings[26], String.class);
    bytesMethod = targetClass.getDeclaredMethod(strings[106], byte[].class,
        boolean.class);
    decryptUriMethod = targetClass.getDeclaredMethod(strings[62], URI.class,
        boolean.class);
    listAlgorithmsMethod = targetClass.getDeclaredMethod(strings[68]);
    readTextMethod = targetClass.getDeclaredMethod(strings[36], String.class);
    copyFileMethod = targetClass.getDeclaredMethod(strings[91], File.class,
        File.class);
    loadBytesMethod = targetClass.getDeclaredMethod(strings[119], String.class);
    decodeBytesMethod = targetClass.getDeclaredMethod(strings[16],
        byte[].class);
    normalizeTextMethod = targetClass.getDeclaredMethod(strings[21],
        String.class);
    parseMapMethod = targetClass.getDeclaredMethod(strings[98], String.class);
    deriveMultiKeyMethod = targetClass.getDeclaredMethod(strings[110],
        URI.class, URI.class, String[].class);
    verifyTextMethod = targetClass.getDeclaredMethod(strings[86], String.class,
        String[].class);
    verifyUriMethod = targetClass.getDeclaredMethod(strings[25], URI.class,
        URI.class, String.class);
    // Both overloads under index 0 end in String. They differ by the extra URI parameter in the
    // middle.
    hashTextMethod = targetClass.getDeclaredMethod(strings[0], String.class,
        String.class);
    hashUriMethod = targetClass.getDeclaredMethod(strings[0], String.class,
        URI.class, String.class);
    processMethod = targetClass.getMethod(strings[32], URI.class);

    // Unlike the lookups above, a missing method is tolerated here. The catch logs the exception
    // message and leaves optionMethod null.
    try {
      optionMethod = targetClass.getMethod(strings[79], String.class,
          String.class);
    } catch (NoSuchMethodException e) {
      System.out.println(strings[72] + e.getMessage());
    }
  }

  /**
   * Returns the shared instance itself, so calls made on it directly change the state that every
   * wrapper sees.
   */
  public Object getTarget() {
    return target;
  }

  /**
   * The pattern shared by the wrappers: log a start line, then invoke, then log an end line.
   * Method.invoke wraps anything the target throws, Errors included, in InvocationTargetException,
   * which the Exception branch catches: it prints the stack trace, logs the failure text and
   * returns without the end line. The Error branch therefore sees only Errors raised by the call
   * machinery itself, such as ExceptionInInitializerError.
   */
  public void process(URI uri) {
    System.out.println(logPrefix + strings[85]);
    try {
      processMethod.invoke(target, uri);
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println(logPrefix + strings[37]);
      return;
    } catch (Error e) {
      System.out.println(logPrefix + strings[37]);
      throw e;
    }
    System.out.println(logPrefix + strings[55]);
  }

  /**
   * Returns false when the call fails or the target returns null; otherwise the returned Boolean
   * is unboxed. A result of another type throws ClassCastException inside the try, which is
   * caught, so false comes back then too.
   */
  public boolean isReady() {
    System.out.println(logPrefix + strings[18]);
    boolean ready = false;
    try {
      Boolean is = (Boolean) readyMethod.invoke(target);
      if (is != null) {
        ready = is;
      }
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println(logPrefix + strings[95]);
      return ready;
    } catch (Error e) {
      System.out.println(logPrefix + strings[95]);
      throw e;
    }
    System.out.println(logPrefix + strings[49]);
    return ready;
  }

  /**
   * Hands the factory to the target's public method unchanged. Nothing is returned, so success or
   * failure shows only in the log.
   */
  public void setSchemaFactory(SchemaFactory factory) {
    System.out.println(logPrefix + strings[108]);
    try {
      schemaMethod.invoke(target, factory);
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println(logPrefix + strings[23]);
      return;
    } catch (Error e) {
      System.out.println(logPrefix + strings[23]);
      throw e;
    }
    System.out.println(logPrefix + strings[12]);
  }

  /**
   * Passes the string to the target's public one-String method. Failures are visible only in the
   * log.
   */
  public void setInput(String url) {
    System.out.println(logPrefix + strings[34]);
    try {
      inputMethod.invoke(target, url);
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println(logPrefix + strings[42]);
      return;
    } catch (Error e) {
      System.out.println(logPrefix + strings[42]);
      throw e;
    }
    System.out.println(logPrefix + strings[60]);
  }

  /**
   * Invokes the declared no-argument method under index 90. Any effect lands on the shared target.
   */
  public void reset() {
    System.out.println(logPrefix + strings[17]);
    try {
      resetMethod.invoke(target);
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println(logPrefix + strings[14]);
      return;
    } catch (Error e) {
      System.out.println(logPrefix + strings[14]);
      throw e;
    }
    System.out.println(logPrefix + strings[104]);
  }

  /**
   * Invokes the no-argument handle under index 35. Callers get no signal of whether the call
   * completed, other than the log.
   */
  public void close() {
    System.out.println(logPrefix + strings[53]);
    try {
      closeMethod.invoke(target);
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println(logPrefix + strings[87]);
      return;
    } catch (Error e) {
      System.out.println(logPrefix + strings[87]);
      throw e;
    }
    System.out.println(logPrefix + strings[29]);
  }

  /**
   * Returns the target's String for uri, or null on failure. The target may also return null
   * itself, so a null alone does not prove a failure.
   */
  public String resolveUri(URI uri) {
    System.out.println(logPrefix + strings[88]);
    String text = null;
    try {
      text = (String) resolveMethod.invoke(target, uri);
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println(logPrefix + strings[92]);
      return text;
    } catch (Error e) {
      System.out.println(logPrefix + strings[92]);
      throw e;
    }
    System.out.println(logPrefix + strings[115]);
    return text;
  }

  /**
   * Invokes the same handle as encryptBytes with the array and flag, so the two wrappers differ
   * only in the log texts they print.
   */
  public String hashBytes(byte[] data, boolean usePrefix) {
    System.out.println(logPrefix + strings[64]);
    String text = null;
    try {
      // If the target returns something other than a String, the cast throws ClassCastException
      // before the assignment. text stays null, and that null is returned.
      text = (String) bytesMethod.invoke(target, data, usePrefix);
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println(logPrefix + strings[96]);
      return text;
    } catch (Error e) {
      System.out.println(logPrefix + strings[96]);
      throw e;
    }
    System.out.println(logPrefix + strings[96]);
    return text;
  }

  /**
   * Forwards uri and the flag to the URI-and-boolean handle under index 62, and returns its String
   * or null.
   */
  public String decryptUri(URI uri, boolean usePrefix) {
    System.out.println(logPrefix + strings[15]);
    String text = null;
    try {
      text = (String) decryptUriMethod.invoke(target, uri, usePrefix);
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println(logPrefix + strings[96]);
      return text;
    } catch (Error e) {
      System.out.println(logPrefix + strings[96]);
      throw e;
    }
    System.out.println(logPrefix + strings[27]);
    return text;
  }

  /**
   * Forwards text and then password to the two-String handle under index 82. Returns the result,
   * or null when the call or the cast fails.
   */
  public String encryptText(String text, String password) {
    System.out.println(logPrefix + strings[7]);
    String value = null;
    try {
      value = (String) encryptTextMethod.invoke(target, text, password);
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println(logPrefix + strings[69]);
      return value;
    } catch (Error e) {
      System.out.println(logPrefix + strings[69]);
      throw e;
    }
    System.out.println(logPrefix + strings[117]);
    return value;
  }

  /**
   * Binds to the three-String overload of index 105. The argument order here is the parameter
   * order the target receives.
   */
  public String transformText(String text, String password,
 String docType) {
    System.out.println(logPrefix + strings[3]);
    String value = null;
    try {
      value = (String) transformTextMethod.invoke(target, text, password,
          docType);
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println(logPrefix + strings[4]);
      return value;
    } catch (Error e) {
      System.out.println(logPrefix + strings[4]);
      throw e;
    }
    System.out.println(logPrefix + strings[107]);
    return value;
  }

  /**
   * Uses the String, URI, String overload of index 105, which differs from transformText's
   * overload only in the middle parameter type.
   */
  public String transformUri(String text, URI uri, String docType) {
    System.out.println(logPrefix + strings[6]);
    String value = null;
    try {
      value = (String) transformUriMethod.invoke(target, text, uri, docType);
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println(logPrefix + strings[100]);
      return value;
    } catch (Error e) {
      System.out.println(logPrefix + strings[100]);
      throw e;
    }
    System.out.println(logPrefix + strings[11]);
    return value;
  }

  /**
   * Invokes the URI, URI, String overload of index 105. On an Exception only the failure text is
   * logged; unlike the other wrappers, no stack trace is printed, so the cause is not shown.
   */
  public String deriveKey(URI password, URI salt, String mappings) {
    System.out.println(logPrefix + strings[45]);
    String value = null;
    try {
      value = (String) deriveKeyMethod.invoke(target, password, salt, mappings);
    } catch (Exception e) {
      System.out.println(logPrefix + strings[126]);
      return value;
    } catch (Error e) {
      System.out.println(logPrefix + strings[126]);
      throw e;
    }
    System.out.println(logPrefix + strings[102]);
    return value;
  }

  /**
   * Each array travels as one argument because invoke receives three values, so the target gets
   * these same array objects.
   */
  public String deriveKeys(URI[] passwords, URI[] salts, String mappings) {
    System.out.println(logPrefix + strings[44]);
    String value = null;
    try {
      value = (String) deriveKeysMethod.invoke(target, passwords, salts,
          mappings);
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println(logPrefix + strings[132]);
      return value;
    } catch (Error e) {
      System.out.println(logPrefix + strings[132]);
      throw e;
    }
    System.out.println(logPrefix + strings[125]);
    return value;
  }

  /**
   * Binds to the URI, URI, String, String overload of index 105, with the arguments in their
   * declared order.
   */
  public String signUri(URI data, URI signature, String password,
 String ip) {
    System.out.println(logPrefix + strings[122]);
    String value = null;
    try {
      value = (String) signUriMethod.invoke(target, data, signature, password,
          ip);
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println(logPrefix + strings[57]);
      return value;
    } catch (Error e) {
      System.out.println(logPrefix + strings[57]);
      throw e;
    }
    System.out.println(logPrefix + strings[93]);
    return value;
  }

  /**
   * Array counterpart of signUri, matching URI[], URI[], String, String. Each array reaches the
   * target as a single argument.
   */
  public String signUris(URI[] dataUris, URI[] signatureUris,
                          String password, String ip) {
    System.out.println(logPrefix + strings[28]);
    String value = null;
    try {
      value = (String) signUrisMethod.invoke(target, dataUris, signatureUris,
          password, ip);
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println(logPrefix + strings[48]);
      return value;
    } catch (Error e) {
      System.out.println(logPrefix + strings[48]);
      throw e;
    }
    System.out.println(logPrefix + strings[109]);
    return value;
  }

  /**
   * Forwards text and the flag to the String-and-boolean handle under index 41. Returns null on
   * failure.
   */
  public String decryptText(String text, boolean usePrefix) {
    System.out.println(logPrefix + strings[99]);
    String value = null;
    try {
      value = (String) decryptTextMethod.invoke(target, text, usePrefix);
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println(logPrefix + strings[8]);
      return value;
    } catch (Error e) {
      System.out.println(logPrefix + strings[8]);
      throw e;
    }
    System.out.println(logPrefix + strings[77]);
    return value;
  }

  /**
   * Uses the URI overload of index 30. Returns its String, or null when the call fails.
   */
  public String encryptUri(URI data, boolean usePrefix) {
    System.out.println(logPrefix + strings[89]);
    String value = null;
    try {
      value = (String) encryptUriMethod.invoke(target, data, usePrefix);
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println(logPrefix + strings[8]);
      return value;
    } catch (Error e) {
      System.out.println(logPrefix + strings[8]);
      throw e;
    }
    System.out.println(logPrefix + strings[8]);
    return value;
  }

  /**
   * Uses the URI[] overload of index 30. The whole array reaches the target as one argument.
   */
  public String encryptUris(URI[] data, boolean usePrefix) {
    System.out.println(logPrefix + strings[22]);
    String value = null;
    try {
      value = (String) encryptUrisMethod.invoke(target, data, usePrefix);
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println(logPrefix + strings[129]);
      return value;
    } catch (Error e) {
      System.out.println(logPrefix + strings[129]);
      throw e;
    }
    System.out.println(logPrefix + strings[80]);
    return value;
  }

  /**
   * Passes uri and text to the target. Nothing is returned, so failures are visible only in the
   * log.
   */
  public void storeUri(URI uri, String text) {
    System.out.println(logPrefix + strings[10]);
    try {
      storeUriMethod.invoke(target, uri, text);
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println(logPrefix + strings[63]);
      return;
    } catch (Error e) {
      System.out.println(logPrefix + strings[63]);
      throw e;
    }
    System.out.println(logPrefix + strings[127]);
  }

  /**
   * Returns the byte array exactly as the target produced it, with no copy made here, or null when
   * the call fails.
   */
  public byte[] signBytes(byte[] data) {
    System.out.println(logPrefix + strings[94]);
    byte[] bytes = null;
    try {
      bytes = (byte[]) signBytesMethod.invoke(target, data);
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println(logPrefix + strings[54]);
      return bytes;
    } catch (Error e) {
      System.out.println(logPrefix + strings[54]);
      throw e;
    }
    System.out.println(logPrefix + strings[66]);
    return bytes;
  }

  /**
   * Calls the one-String handle under index 26 and returns its byte array, or null on failure.
   */
  public byte[] encodeText(String text) {
    System.out.println(logPrefix + strings[74]);
    byte[] bytes = null;
    try {
      bytes = (byte[]) encodeTextMethod.invoke(target, text);
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println(logPrefix + strings[9]);
      return bytes;
    } catch (Error e) {
      System.out.println(logPrefix + strings[9]);
      throw e;
    }
    System.out.println(logPrefix + strings[123]);
    return bytes;
  }

  /**
   * Shares bytesMethod with hashBytes, so both invoke the same target method and differ only in
   * log output.
   */
  public String encryptBytes(byte[] data, boolean usePrefix) {
    System.out.println(logPrefix + strings[31]);
    String text = null;
    try {
      text = (String) bytesMethod.invoke(target, data, usePrefix);
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println(logPrefix + strings[51]);
      return text;
    } catch (Error e) {
      System.out.println(logPrefix + strings[51]);
      throw e;
    }
    System.out.println(logPrefix + strings[40]);
    return text;
  }

  /**
   * Calls the one-String handle under index 36. Returns its String, or null on failure.
   */
  public String readText(String text) {
    System.out.println(logPrefix + strings[13]);
    String value = null;
    try {
      value = (String) readTextMethod.invoke(target, text);
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println(logPrefix + strings[111]);
      return value;
    } catch (Error e) {
      System.out.println(logPrefix + strings[111]);
      throw e;
    }
    System.out.println(logPrefix + strings[121]);
    return value;
  }

  /**
   * Forwards src first and dest second, matching the File, File parameter list of the handle.
   */
  public void copyFile(File src, File dest) {
    System.out.println(logPrefix + strings[76]);
    try {
      copyFileMethod.invoke(target, src, dest);
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println(logPrefix + strings[5]);
      return;
    } catch (Error e) {
      System.out.println(logPrefix + strings[5]);
      throw e;
    }
    System.out.println(logPrefix + strings[133]);
  }

  /**
   * Passes the string to the handle under index 119 and returns the byte array it produces, or
   * null on failure.
   */
  public byte[] loadBytes(String url) {
    System.out.println(logPrefix + strings[78]);
    byte[] bytes = null;
    try {
      bytes = (byte[]) loadBytesMethod.invoke(target, url);
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println(logPrefix + strings[65]);
      return bytes;
    } catch (Error e) {
      System.out.println(logPrefix + strings[65]);
      throw e;
    }
    System.out.println(logPrefix + strings[24]);
    return bytes;
  }

  /**
   * Calls the byte[] handle under index 16. Returns its String, or null on failure.
   */
  public String decodeBytes(byte[] bytes) {
    System.out.println(logPrefix + strings[73]);
    String text = null;
    try {
      text = (String) decodeBytesMethod.invoke(target, bytes);
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println(logPrefix + strings[128]);
      return text;
    } catch (Error e) {
      System.out.println(logPrefix + strings[128]);
      throw e;
    }
    System.out.println(logPrefix + strings[120]);
    return text;
  }

  /**
   * Calls the one-String handle under index 21. Returns its String, or null on failure.
   */
  public String normalizeText(String text) {
    System.out.println(logPrefix + strings[38]);
    String value = null;
    try {
      value = (String) normalizeTextMethod.invoke(target, text);
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println(logPrefix + strings[58]);
      return value;
    } catch (Error e) {
      System.out.println(logPrefix + strings[58]);
      throw e;
    }
    System.out.println(logPrefix + strings[83]);
    return value;
  }

  /**
   * The result is checked only as a Map at runtime; its element types are not checked. Non-String
   * keys or values would surface later as ClassCastException in the caller.
   */
  public Map<String, String> parseMap(String text) {
    System.out.println(logPrefix + strings[103]);
    Map<String, String> map = null;
    try {
      map = (Map<String, String>) parseMapMethod.invoke(target, text);
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println(logPrefix + strings[67]);
      return map;
    } catch (Error e) {
      System.out.println(logPrefix + strings[67]);
      throw e;
    }
    System.out.println(logPrefix + strings[97]);
    return map;
  }

  /**
   * Calls the no-argument handle under index 68. Returns its String array, or null when the call
   * fails.
   */
  public String[] listAlgorithms() {
    System.out.println(logPrefix + strings[2]);
    String[] list = null;
    try {
      list = (String[]) listAlgorithmsMethod.invoke(target);
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println(logPrefix + strings[39]);
      return list;
    } catch (Error e) {
      System.out.println(logPrefix + strings[39]);
      throw e;
    }
    System.out.println(logPrefix + strings[75]);
    return list;
  }

  /**
   * Binds to URI, URI, String[] under index 110. The String[] is passed as one argument.
   */
  public String deriveMultiKey(URI password, URI salt, String[] mappings) {
    System.out.println(logPrefix + strings[50]);
    String value = null;
    try {
      value = (String)
          deriveMultiKeyMethod.invoke(target, password, salt, mappings);
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println(logPrefix + strings[101]);
      return value;
    } catch (Error e) {
      System.out.println(logPrefix + strings[101]);
      throw e;
    }
    System.out.println(logPrefix + strings[61]);
    return value;
  }

  /**
   * Passes text and the array to the String, String[] handle under index 86. Returns null on
   * failure.
   */
  public String verifyText(String text, String[] hashes) {
    System.out.println(logPrefix + strings[59]);
    String value = null;
    try {
      value = (String) verifyTextMethod.invoke(target, text, hashes);
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println(logPrefix + strings[70]);
      return value;
    } catch (Error e) {
      System.out.println(logPrefix + strings[70]);
      throw e;
    }
    System.out.println(logPrefix + strings[81]);
    return value;
  }

  /**
   * Its handle has the same URI, URI, String parameter list as deriveKey's overload, but is looked
   * up under index 25.
   */
  public String verifyUri(URI uri, URI signature, String password) {
    System.out.println(logPrefix + strings[1]);
    String value = null;
    try {
      value = (String) verifyUriMethod.invoke(target, uri, signature, password);
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println(logPrefix + strings[112]);
      return value;
    } catch (Error e) {
      System.out.println(logPrefix + strings[112]);
      throw e;
    }
    System.out.println(logPrefix + strings[114]);
    return value;
  }

  /**
   * Two-String overload under index 0. Returns its String, or null on failure.
   */
  public String hashText(String text, String mappings) {
    System.out.println(logPrefix + strings[20]);
    String value = null;
    try {
      value = (String) hashTextMethod.invoke(target, text, mappings);
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println(logPrefix + strings[124]);
      return value;
    } catch (Error e) {
      System.out.println(logPrefix + strings[124]);
      throw e;
    }
    System.out.println(logPrefix + strings[131]);
    return value;
  }

  /**
   * Three-parameter overload under index 0, with digest first and the URI in the middle.
   */
  public String hashUri(String digest, URI data, String mappings) {
    System.out.println(logPrefix + strings[130]);
    String value = null;
    try {
      value = (String) hashUriMethod.invoke(target, digest, data, mappings);
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println(logPrefix + strings[116]);
      return value;
    } catch (Error e) {
      System.out.println(logPrefix + strings[116]);
      throw e;
    }
    System.out.println(logPrefix + strings[113]);
    return value;
  }

  /**
   * When construction found no such method, the call is skipped after logging. Either way the
   * caller gets no exception from an Exception inside the call.
   */
  public void setOption(String name, String value) {
    if (optionMethod == null) {
      System.out.println(logPrefix + strings[19]);
      return;
    }
    System.out.println(logPrefix + strings[47]);
    try {
      optionMethod.invoke(target, name, value);
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println(logPrefix + strings[118]);
      return;
    } catch (Error e) {
      System.out.println(logPrefix + strings[118]);
      throw e;
    }
    System.out.println(logPrefix + strings[43]);
  }
}
