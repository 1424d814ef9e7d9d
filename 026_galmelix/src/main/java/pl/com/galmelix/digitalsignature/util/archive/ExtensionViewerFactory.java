/*
 * Maps file extensions to the names of viewer panel classes and builds those panels by reflection.
 * The static block decodes 29 strings used as map keys, class names and a system property test. A
 * lazily created singleton then holds the map that buildExtensionMap builds. Callers go from a
 * path to a handler name, then to a Class through loadHandlerClass, then to a BaseSignaturePanel
 * through createInstance.
 */
package pl.com.galmelix.digitalsignature.util.archive;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import pl.com.galmelix.util.FileUtil;

public class ExtensionViewerFactory {
	
	private static boolean propertyMatched;
	private static ExtensionViewerFactory instance;
	private Map<String, String> extensionMap = null;
	
	// Decodes the extension and handler class names
	static {
		
		String[] clabels = new String[29];
		int index = 0;
		int length = "".length();
		int counter = -1;
		String crypted = "";
		char key = 37;
		int inloop = 52;
		int j = -1;
		while(true) {
			counter = counter+1;
			String temp = crypted.substring(counter, counter + key);
			char[] chartemp = temp.toCharArray();
			int keyCharLength = temp.toCharArray().length;
			int i = 0;
			boolean loop = false;
			if(keyCharLength > 1)
				loop = true;
			while(true) {
				if(loop) {
					if(keyCharLength <= i) {
						break;
					}
					else {
						loop = false;
					}
					
					continue;
				}
				
				char forSwitch = chartemp[i];
				switch((i % 7)) {
					case 0:
						forSwitch ^= 61 ^ inloop;
						break;
					case 1:
						forSwitch ^= 19 ^ inloop;
						break;
					case 2:
						forSwitch ^= 90 ^ inloop;
						break;
					case 3:
						forSwitch ^= 35 ^ inloop;
						break;
					case 4:
						forSwitch ^= 40 ^ inloop;
						break;
					case 5:
						forSwitch ^= 58 ^ inloop;
						break;
					default:
						forSwitch ^= 125 ^ inloop;	
				}
				chartemp[i] = forSwitch;
				i++;
				loop = true;
			}
			String clear = new String(chartemp).intern();
			clabels[index++] = clear;
			counter += key;
			if(counter < length) {
				key = crypted.charAt(counter);
				continue;
			}
			if(j == 0)
				break;
			// second block of strings, decoded with another seed
			crypted = "";
			length = "".length();
			key = 3;
			counter = -1;
			inloop = 37;
			j = 0;
		}
		// propertyMatched records whether the system property named by strings[2] exists and
		// starts with strings[25]. buildExtensionMap reads this flag, so it is set here before any
		// instance can be created.
		strings = clabels;
		instance = null;
		propertyMatched = false;
		String prop = System.getProperty(ExtensionViewerFactory.strings[2]);
		propertyMatched = ((prop != null) && prop.startsWith(ExtensionViewerFactory.strings[25]));
	}
    private ExtensionViewerFactory(Map<String,String> map) {
    	super();
    	this.extensionMap = map;
    }

    /**
     * Synchronized so two threads cannot both build the map. The instance is created only while
     * BaseSignaturePanel.getMask() returns 0; otherwise whatever is stored, possibly null, is
     * returned.
     */
    public synchronized static ExtensionViewerFactory getInstance() {
		if((BaseSignaturePanel.getMask()) == 0 && instance == null) {
			instance = new ExtensionViewerFactory(buildExtensionMap());
		}
		return instance;
	}
	
	/**
	 * Looks up the handler by the extension that FileUtil.getExtension takes from location. An
	 * extension with no entry gives null whatever the mask.
	 */
	public String getHandlerName(String location) {
		int mask = BaseSignaturePanel.getMask();
		int polish = mask;
		String ext = FileUtil.getExtension(location);
		String handlerName = extensionMap.get(ext);
		if(polish == 0 && handlerName == null)
			return null;
		return handlerName;
	}
	
	/**
	 * A class name that cannot be found gives null instead of an exception.
	 */
	public Class<?> loadHandlerClass(String location) {
		Class<?> handlerClass = null;
    	try {
    		handlerClass = Class.forName(this.getHandlerName(location));
		} catch (ClassNotFoundException e) {
			handlerClass = null;
		}
		return handlerClass;
	}
	
	public BaseSignaturePanel createInstance(Class<?> handlerClass, boolean editable) {
		BaseSignaturePanel viewer = null;
		try {
			// A handler class must expose a public constructor that takes one boolean, the
			// editable flag. Any reflective failure is printed and replaced by the result of
			// createEmpty, which is null.
			Constructor<?> cons = handlerClass.getConstructor(new Class[]{boolean.class});
			viewer = (BaseSignaturePanel)cons.newInstance(new Boolean(editable));
		} catch (Exception e) {
			e.printStackTrace();
			viewer = this.createEmpty(editable);
		}
    	return viewer;
	}
	
	public BaseSignaturePanel createEmpty(boolean editable) {
		// PODLACZYC NULL VIEWER 
		return null;
	}
	
	public BaseSignaturePanel createDefault(boolean editable) {
		return new DefaultViewer(editable);
	}
	
	// Maps file extensions to viewer class names
	private static Map<String, String> buildExtensionMap() {
		// Which entries are added depends on the state value and on two platform checks. A later
		// put replaces an earlier one for an equal key, and any exception here gives an empty map.
		int mask = BaseSignaturePanel.getState();
		try {
			Map<String,String> map = new HashMap<String,String>();
			if(mask != 0 && pl.com.galmelix.system.support.FeatureSupport.isAvailable()) {
				map.put(strings[8], strings[18]);
				map.put(strings[6], strings[20]);
			} else {
				if(mask != 0)
					map.put(strings[28], strings[3]);
				map.put(strings[5], strings[15]);
			}
			// Several extensions share a single handler class name, either strings[1] or
			// strings[13].
			map.put(strings[23], strings[1]);
			map.put(strings[27], strings[1]);
			map.put(strings[19], strings[1]);
			map.put(strings[9] , strings[1]);
			map.put(strings[26], strings[1]);
			map.put(strings[14] , strings[0]);
			map.put(strings[11] , strings[4]);
			map.put(strings[17] , strings[13]);
			map.put(strings[21] , strings[13]);
			map.put(strings[12] , strings[13]);
			map.put(strings[16] , strings[13]);
			map.put(strings[24] , strings[13]);
			// A zero state returns before the property-dependent step, so strings[7] or
			// strings[10] is mapped only for a nonzero state.
			if(mask == 0)
				return map;
			if(propertyMatched && pl.com.galmelix.system.support.PlatformSupport.isSupported()) {
				map.put(strings[7], strings[20]);
				if(mask != 0)
					return map;
			} else map.put(strings[10], strings[22]);
			return map;
		}
		catch(Exception ex) {
			// do nothing
		}
		return new HashMap<String,String>();
		
	}
	
	/**
	 * The static block above fills this array. Java lets that block assign this final field before
	 * its declaration.
	 */
	private final static String[] strings;
}
