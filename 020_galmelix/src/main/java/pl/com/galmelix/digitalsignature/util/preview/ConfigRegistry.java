/*
 * Maps aliases to class names and builds platform-support objects from them by reflection.
 * getInstance builds the alias table once, lazily and under the class lock, through buildEntries.
 * The table's contents depend on the token, a feature switch, a verbose setting and a system
 * property read in the static initializer. Callers go from alias to lookup to loadClass to
 * instantiate, and createDefault skips the table.
 */
package pl.com.galmelix.digitalsignature.util.preview;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import pl.com.galmelix.config.settings.AppSettings;
import pl.com.galmelix.config.settings.Features;
import pl.com.galmelix.utils.StringUtils;

public class ConfigRegistry {

  private static ConfigRegistry instance;

  private Map<String, String> entries = null;

  private ConfigRegistry(Map<String, String> entries) {
    super();
    this.entries = entries;
  }

  public static synchronized ConfigRegistry getInstance() {
    final int[] token = PlatformSupport.getToken();
    if (null != token) {
      // Built only once, so later changes to the token or settings do not alter an existing
      // registry; while the token is null, callers get null.
      if (instance == null) {
        instance = new ConfigRegistry(buildEntries());
      }
    }
    return instance;
  }

  /**
   * The alias passes through StringUtils.normalize before the map lookup; an alias with no entry
   * yields null.
   */
  public String lookup(String alias) {
    final int[] token = PlatformSupport.getToken();
    return ConfigRegistry.this.entries.get(StringUtils.normalize(alias));
  }

  /**
   * Returns null when the mapped name cannot be loaded; only ClassNotFoundException is caught
   * here.
   */
  public Class<?> loadClass(String alias) {
    try {
      return Class.forName(lookup(alias));
    } catch (final ClassNotFoundException e) {
      return null;
    }
  }

  /**
   * Needs a public constructor taking one boolean. Any reflective failure, including a failed
   * cast, prints the stack trace and hands over to fallback.
   */
  public PlatformSupport instantiate(Class<?> clazz, boolean signing) {
    try {
      final Constructor<?> constructor = clazz.getConstructor(new Class[] { boolean.class });
      final Object support = constructor.newInstance(new Object[] { signing ? Boolean.TRUE : Boolean.FALSE });
      return (PlatformSupport) support;
    } catch (final Exception e) {
      e.printStackTrace();
    }
    return fallback(signing);
  }

  /**
   * Returns null, so a failed instantiate gives the caller null rather than a default object.
   */
  public PlatformSupport fallback(boolean signing) {
    return null;
  }

  public PlatformSupport createDefault(boolean signing) {
    return new DefaultPlatformSupport(signing);
  }

  private static final String[] lookupStrings;

  /**
   * Set once by the static initializer; stays false when the property is absent.
   */
  private static boolean flagFromProperty = false;

  private static Map<String, String> buildEntries() {
    final int[] token = PlatformSupport.getToken();
    try {
      final Map<String, String> m = new HashMap<String, String>();
      // The null-token and feature-off branches both add the pair at indexes 24 and 20; the
      // feature-on branch adds two other pairs instead.
      if (null == token) {
        m.put(ConfigRegistry.lookupStrings[24], ConfigRegistry.lookupStrings[20]);
      } else if (Features.isEnabled()) {
        m.put(ConfigRegistry.lookupStrings[3], ConfigRegistry.lookupStrings[4]);
        m.put(ConfigRegistry.lookupStrings[23], ConfigRegistry.lookupStrings[25]);
      } else {
        m.put(ConfigRegistry.lookupStrings[9], ConfigRegistry.lookupStrings[27]);
        m.put(ConfigRegistry.lookupStrings[24], ConfigRegistry.lookupStrings[20]);
      }
      // Added whatever the token, though any exception skips them; many aliases share a value,
      // with five keys mapping to index 19 and five to index 8.
      m.put(ConfigRegistry.lookupStrings[13], ConfigRegistry.lookupStrings[19]);
      m.put(ConfigRegistry.lookupStrings[11], ConfigRegistry.lookupStrings[19]);
      m.put(ConfigRegistry.lookupStrings[14], ConfigRegistry.lookupStrings[19]);
      m.put(ConfigRegistry.lookupStrings[6], ConfigRegistry.lookupStrings[19]);
      m.put(ConfigRegistry.lookupStrings[17], ConfigRegistry.lookupStrings[19]);
      m.put(ConfigRegistry.lookupStrings[18], ConfigRegistry.lookupStrings[1]);
      m.put(ConfigRegistry.lookupStrings[7], ConfigRegistry.lookupStrings[21]);
      m.put(ConfigRegistry.lookupStrings[22], ConfigRegistry.lookupStrings[8]);
      m.put(ConfigRegistry.lookupStrings[0], ConfigRegistry.lookupStrings[8]);
      m.put(ConfigRegistry.lookupStrings[28], ConfigRegistry.lookupStrings[8]);
      m.put(ConfigRegistry.lookupStrings[16], ConfigRegistry.lookupStrings[8]);
      m.put(ConfigRegistry.lookupStrings[10], ConfigRegistry.lookupStrings[8]);
      // With no token, the final settings-dependent entry is left out.
      if (null == token) {
        return m;
      }
      // The verbose pair is added only when the property matched and AppSettings reports verbose;
      // otherwise the other pair is added.
      if (flagFromProperty && AppSettings.isVerbose()) {
        m.put(ConfigRegistry.lookupStrings[12], ConfigRegistry.lookupStrings[25]);
      } else {
        m.put(ConfigRegistry.lookupStrings[26], ConfigRegistry.lookupStrings[5]);
      }
      return m;
    } catch (final Exception e) {
    }
    // Any exception while filling the map yields an empty map, and every lookup then returns null.
    return new HashMap<String, String>();
  }

  static {
    // Decodes the lookup strings; each encoded part holds length-prefixed fragments
    final String[] strings = new String[29];
    int count = 0;
    String basis = "";
    int basisLength = basis.length();
    int fragmentLen = 3;
    int key = 14;
    int i = -1;
    boolean lastPart = false;

    while (true) {
      ++i;
      final char[] chunk = basis.substring(i, i + fragmentLen).toCharArray();
      int pos = 0;
      do {
        int mask;
        switch (pos % 7) {
          case 0:
            mask = 51;
            break;
          case 1:
            mask = 6;
            break;
          case 2:
            mask = 102;
            break;
          case 3:
            mask = 82;
            break;
          case 4:
            mask = 10;
            break;
          case 5:
            mask = 76;
            break;
          default:
            mask = 10;
            break;
        }
        // The mask cycles with the position mod 7. For example, position 0 of the first part XORs
        // each char with 14 ^ 51 = 61.
        chunk[pos] = (char) (chunk[pos] ^ (key ^ mask));
        ++pos;
      } while (pos < chunk.length);
      strings[count++] = new String(chunk).intern();
      // The char after a fragment gives the next fragment's length. Once the part is used up, the
      // loop switches once to the second part with its own key and length, then stops.
      if ((i += fragmentLen) < basisLength) {
        fragmentLen = basis.charAt(i);
        continue;
      }
      if (lastPart) {
        break;
      }
      basis = "";
      basisLength = basis.length();
      fragmentLen = 37;
      key = 27;
      i = -1;
      lastPart = true;
    }
    lookupStrings = strings;
    // Must run after lookupStrings is assigned, because both the property name and the expected
    // prefix come from it.
    final String property = System.getProperty(lookupStrings[2]);
    flagFromProperty = (property != null) && property.startsWith(lookupStrings[15]);
  }
}
