/*
 * Reads, writes and deletes registry keys and values by reflectively calling private methods of
 * the platform Preferences class, resolved once in the static initializer. Each public method
 * picks the user or system root from the hive argument and passes it to a private helper. Most
 * helpers follow the same order: open the key to get a handle and a status, act on the handle,
 * then close it. Strings cross the boundary as NUL-terminated byte arrays built by toBytes.
 */
package pl.com.galmelix.cache;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

public class PreferencesAccess {
    /**
     * Hive selectors; every public method ends in IllegalArgumentException for any other hive
     * value.
     */
    public static final int USER_ROOT = 0x80000001;
    public static final int SYSTEM_ROOT = 0x80000002;
    /**
     * Status codes compared against the status slot returned by the native calls.
     */
    public static final int SUCCESS = 0x00000000;
    public static final int ERROR_FILE_NOT_FOUND = 0x00000002;
    public static final int ERROR_ACCESS_DENIED = 0x00000005;
    
    /**
     * Full access is requested for writing and deleting, read access for queries and enumeration.
     */
    private static final int KEY_ALL_ACCESS = 0x000F003F;
    private static final int KEY_READ = 0x00020019;
    
    private static Preferences userRoot = Preferences.userRoot();
    private static Preferences systemRoot = Preferences.systemRoot();
    
    /**
     * The methods are looked up on userRoot's class but are also invoked on systemRoot, so both
     * roots must be instances of that class.
     */
    private static Class<? extends Preferences> prefsClass = userRoot.getClass();
    
    /**
     * These stay null if the lookup in the static block fails, and any later call through them
     * then throws NullPointerException.
     */
    private static Method openKey = null;
    private static Method closeKey = null;
    private static Method readValue = null;
    private static Method enumValues = null;
    private static Method queryInfo = null;
    private static Method enumKeys = null;
    private static Method queryValue = null;
    private static Method writeValue = null;
    private static Method deleteKey = null;
    private static Method deleteValue = null;

    /**
     * Error-message fragments: entry 3 prefixes an unknown hive, and entries 1, 2 and 0 are joined
     * with the status, key and value name.
     */
    private static final String[] messages = new String[] { decode(preDecode("")),
			decode(preDecode("")), decode(preDecode("")), decode(preDecode("")) };
    
    static {
        try {
        	// The methods are private declared methods, so each one is made accessible right after
        	// it is found.
        	openKey = prefsClass.getDeclaredMethod(decode(preDecode("")), int.class, byte[].class, int.class); //HKEY_XXX, byte[] key, int mask
        	openKey.setAccessible(true);

        	closeKey = prefsClass.getDeclaredMethod(decode(preDecode("")), int.class); //HKEY_XXX
        	closeKey.setAccessible(true);
        	
            readValue = prefsClass.getDeclaredMethod(decode(preDecode("")), int.class, byte[].class); //HKEY_XXX, byte[] valueName
            readValue.setAccessible(true);
            
            enumValues = prefsClass.getDeclaredMethod(decode(preDecode("")), int.class, int.class, int.class); //HKEY_XXX, int index, int maxValueNameSize
            enumValues.setAccessible(true);

            queryInfo = prefsClass.getDeclaredMethod(decode(preDecode("")), int.class); //HKEY_XXX
            queryInfo.setAccessible(true);

            enumKeys = prefsClass.getDeclaredMethod(decode(preDecode("")), int.class, int.class, int.class); //HKEY_XXX, int index, int maxValueNameSize
            enumKeys.setAccessible(true);

            queryValue = prefsClass.getDeclaredMethod(decode(preDecode("")), int.class, byte[].class); //HKEY_XXX, byte[] valueName
            queryValue.setAccessible(true);

            writeValue = prefsClass.getDeclaredMethod(decode(preDecode("")), int.class, byte[].class, byte[].class); //HKEY_XXX, byte[] valueName, byte[] value
            writeValue.setAccessible(true);
            
            deleteValue = prefsClass.getDeclaredMethod(decode(preDecode("")), int.class, byte[].class); //HKEY_XXX, byte[] value
            deleteValue.setAccessible(true);
            
            deleteKey = prefsClass.getDeclaredMethod(decode(preDecode("")), int.class, byte[].class); //HKEY_XXX, byte[] subKey
        	deleteKey.setAccessible(true);
    	} catch (Exception e) {
	        // A failure here is only printed; the handle that failed and every handle after it in
	        // this block stay null.
	        e.printStackTrace();
	    }	
    }
    
    private PreferencesAccess(){
    }

    /**
     * Returns the trimmed value, or null when the key cannot be opened.
     */
    public static String getString(int hive, String key, String valueName) 
    		throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
    	String value = null;
        if (hive==SYSTEM_ROOT) {
        	value = readString(systemRoot, hive, key, valueName);
        } else if (hive==USER_ROOT) {
        	value = readString(userRoot,   hive, key, valueName);
        } else {
        	throw new IllegalArgumentException(messages[3]+hive);
        }
        return value;
    }
    
    /**
     * Returns value names mapped to their values, or null when the key cannot be opened.
     */
    public static Map<String, String> getAll(int hive, String key) 
    		throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
    	Map<String, String> value = null;
        if (hive==SYSTEM_ROOT) {
        	value = readAll(systemRoot, hive, key);
        } else if (hive==USER_ROOT) {
        	value = readAll(userRoot,   hive, key);
        } else {
        	throw new IllegalArgumentException(messages[3]+hive);
        }
        return value;
    }
    
    /**
     * Returns the names of the subkeys, or null when the key cannot be opened.
     */
    public static List<String> getKeys(int hive, String key) 
    		throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
    	List<String> value = null;
        if (hive==SYSTEM_ROOT) {
        	value = readKeys(systemRoot, hive, key);
        } else if (hive==USER_ROOT) {
        	value = readKeys(userRoot,   hive, key);
        } else {
        	throw new IllegalArgumentException(messages[3]+hive);
        }
        return value;
    }
    
    /**
     * queryKey yields the handle in ret[0] and the status in ret[1]; the handle is closed before
     * the status is checked.
     */
    public static void checkKeyExists(int hive, String key) 
    		throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
    	int[] ret = null;
        if (hive==SYSTEM_ROOT) {
        	ret = queryKey(systemRoot, hive, key);
        	closeKey.invoke(systemRoot, new Integer(ret[0]));
        } else if (hive==USER_ROOT) {
        	ret = queryKey(userRoot,   hive, key);
        	closeKey.invoke(userRoot, new Integer(ret[0]));
        } else {
        	throw new IllegalArgumentException(messages[3]+hive);
        }
        if (ret[1]!=SUCCESS) {
            throw new IllegalArgumentException(messages[1]+ret[1]+messages[2]+key);
        }
    }
    
    public static void putString(int hive, String key, String valueName, String value) 
    		throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
    	if (hive==SYSTEM_ROOT) {
        	writeValue(systemRoot, hive, key, valueName, value);
        } else if (hive==USER_ROOT) {
        	writeValue(userRoot,   hive, key, valueName, value);
        } else {
        	throw new IllegalArgumentException(messages[3]+hive);
        }
    }
    
    public static void removeKey(int hive, String key) 
    		throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        // rc starts at -1, so an unknown hive also fails the SUCCESS check and throws.
        int rc=-1;
        if (hive==SYSTEM_ROOT) {
        	rc = removeKeyAt(systemRoot, hive, key);
        } else if (hive==USER_ROOT) {
        	rc = removeKeyAt(userRoot,   hive, key);
        }
        if(rc!=SUCCESS) {
            throw new IllegalArgumentException(messages[1]+rc+messages[2]+key );
        }
    }
    
    public static void removeValue(int hive, String key, String value) 
    		throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        int rc=-1;
        if (hive==SYSTEM_ROOT) {
        	rc = removeValueAt(systemRoot, hive, key, value);
        } else if (hive==USER_ROOT) {
        	rc = removeValueAt(userRoot,   hive, key, value);
        }
        if(rc!=SUCCESS) {
            throw new IllegalArgumentException(messages[1]+rc+messages[2]+key+messages[0]+value);
        }
    }
    
    /**
     * If the open fails, its status is returned without closing anything; otherwise the delete
     * status is returned after the handle is closed.
     */
    private static int removeValueAt(Preferences root, int hive, String key, String value) 
    		throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        //  Open
        int[] ret = (int[]) openKey.invoke(root, new Integer(hive), toBytes(key), new Integer(KEY_ALL_ACCESS) );
        if (ret[1] != SUCCESS) {
            return ret[1];
        }
        //  Delete value
        int rc = ((Integer) deleteValue.invoke(root, new Integer(ret[0]), toBytes(value) )).intValue();
        //  Close
        closeKey.invoke(root, new Integer(ret[0]));
        return rc;
    }
    
    private static int removeKeyAt(Preferences root, int hive, String key) 
    		throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        // Deletes the subkey by name relative to the hive itself, without opening a handle first.
        return ((Integer) deleteKey.invoke(root, new Integer(hive), toBytes(key) )).intValue();
    }
    
    private static String readString(Preferences root, int hive, String key, String value) 
    		throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        //  Open
    	int[] ret = (int[]) openKey.invoke(root, new Integer(hive), toBytes(key), new Integer(KEY_READ));
        // ret[0] is the opened handle and ret[1] the open status; a failed open yields null.
        if (ret[1] != SUCCESS) {
            return null;
        }
        //  Read
        byte[] valb = (byte[]) readValue.invoke(root, new Integer(ret[0]), toBytes(value) );
        //  Close
        closeKey.invoke(root, new Integer(ret[0]));
        // Bytes are decoded with the default charset, and trim also strips the trailing NUL
        // terminator, since '\0' is below ' '.
        return (valb!=null ? new String(valb).trim() : null);       
    }
    
    private static Map<String, String> readAll(Preferences root, int hive, String key) 
    		throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        //  Get handle to key
    	Map<String, String> results = new HashMap<String, String>();
    	int[] ret = (int[]) openKey.invoke(root, new Integer(hive), toBytes(key), new Integer(KEY_READ));
        if (ret[1] != SUCCESS)
            return null;
        // Get values
        int[] info = (int[]) queryInfo.invoke(root, new Integer(ret[0]));
        // info[2] is the number of values and info[3] the longest name length; one is added for
        // the terminator.
        int count = info[2];
        int maxlen = info[3];
        for (int i=0; i<count; i++) {
        	byte[] name = (byte[]) enumValues.invoke(root, new Integer(ret[0]), new Integer(i), new Integer(maxlen+1));
        	// Each value is read through getString, which opens the key again for that one value;
        	// the raw name is passed, and only the map key is trimmed.
        	String value = getString(hive, key, new String(name));
        	results.put(new String(name).trim(), value);
        }
    	closeKey.invoke(root, new Integer(ret[0]));
    	return results;
    }
    
    private static List<String> readKeys(Preferences root, int hive, String key) 
    		throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        //  Get handle to key
    	List<String> results = new ArrayList<String>();
    	int[] ret = (int[]) openKey.invoke(root, new Integer(hive), toBytes(key), new Integer(KEY_READ));
        if (ret[1] != SUCCESS)
            return null;
        // Get subkeys
        int[] info = (int[]) queryInfo.invoke(root, new Integer(ret[0]));
        // The same count and length slots are used here to walk the subkeys by index.
        int count = info[2];
        int maxlen = info[3];
        for (int i=0; i<count; i++) {
        	byte[] name = (byte[]) enumKeys.invoke(root, new Integer(ret[0]), new Integer(i), new Integer(maxlen+1));
        	results.add(new String(name).trim());
        }
    	closeKey.invoke(root, new Integer(ret[0]));
    	return results;
    }
    
    private static int[] queryKey(Preferences root, int hive, String key) 
    		throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        // The returned array holds a handle and a status, which checkKeyExists reads as ret[0] and
        // ret[1].
        return (int[]) queryValue.invoke(root, new Integer(hive), toBytes(key) );
    }
    
    private static void writeValue(Preferences root, int hive, String key, String valueName, String value) 
    		throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		//  Get handle to key for writing
		int[] ret = (int[]) openKey.invoke(root, new Integer(hive), toBytes(key), new Integer(KEY_ALL_ACCESS) );
		//  Write
	    writeValue.invoke(root, new Integer(ret[0]), toBytes(valueName), toBytes(value) );
	    //  Close
	    closeKey.invoke(root, new Integer(ret[0]));        
    }  
    
    //  utility
    
    private static byte[] toBytes(String str) {
        // Keeps only the low 8 bits of each char and appends a 0 terminator: "ab" becomes {97, 98,
        // 0}.
        byte[] result = new byte[str.length()+1];
        for (int i=0; i<str.length(); i++) {
        	result[i] = (byte) str.charAt(i);
        }
    	result[str.length()] = 0;
    	return result;
    }

    // single-character strings get an extra mask before the main decoding
    private static char[] preDecode(String str)
	{
		char ac[] = str.toCharArray();
		if (ac.length == 1)
		{
			ac[0] ^= 0x43;
		}
		return ac;
	}

    private static String decode(char[] ac)
	{
		// XORs each char in place with a mask chosen by its position modulo 5, so the caller's
		// array is changed; the result is interned.
		for(int i = 0; i < ac.length; i++)
		{
			switch(i % 5)
			{
			default:
				ac[i] ^= 0x43;
				break;

			case 0:
				ac[i] ^= 0x50;
				break;

			case 1:
				ac[i] ^= 0x13;
				break;

			case 2:
				ac[i] ^= 0x15;
				break;

			case 3:
				ac[i] ^= 0x58;
				break;
			}
		}

		return (new String(ac)).intern();
	}
}
