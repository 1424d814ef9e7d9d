/*
 * Maps file extensions to class names and turns a path into a ValueEditorPanel by reflection:
 * getInstance builds the map once, getClassName looks up a path's extension, loadClass resolves
 * that name to a Class, and instantiate calls its boolean constructor. The keys and class names
 * come from a string table decoded in the static initializer, so buildMap needs that table filled
 * first. Which entries appear depends on getHolders, FeatureSupport, PlatformSupport and a
 * system-property check.
 */
package pl.com.galmelix.digitalsignature.util.view;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import pl.com.galmelix.digitalsignature.dialogs.BaseDialog;
import pl.com.galmelix.system.support.FeatureSupport;
import pl.com.galmelix.system.support.PlatformSupport;
import pl.com.galmelix.util.FileUtil;

public class ExtensionRegistry {
	private Map<String, String> extensions = null;
	private static ExtensionRegistry instance = null;
	private static boolean propertyMatched = false;
	private static final String[] constants;

	private ExtensionRegistry(Map<String, String> extensions) {
		this.extensions = extensions;
	}

	/**
	 * Creates the shared instance only when getHolders returns non-null; otherwise it returns
	 * whatever instance exists, which can be null.
	 */
	public static synchronized ExtensionRegistry getInstance() {
		BaseDialog[] holders = ValueEditorPanel.getHolders();

		if (holders != null && instance == null) {
			instance = new ExtensionRegistry(ExtensionRegistry.buildMap());
		}

		return ExtensionRegistry.instance;
	}

	/**
	 * Returns null when the path's extension has no entry.
	 */
	public String getClassName(String targetPath) {
		BaseDialog[] holders = ValueEditorPanel.getHolders();

		String extension = FileUtil.getExtension(targetPath);

		return this.extensions.get(extension);
	}

	/**
	 * The argument goes through getClassName, so its extension is extracted again; an unknown
	 * class name yields null instead of an exception.
	 */
	public Class<?> loadClass(String extension) {
		Class<?> clazz = null;

		try {
			String className = this.getClassName(extension);

			clazz = Class.forName(className);
		} catch (ClassNotFoundException e) {
			clazz = null;
		}

		return clazz;
	}

	/**
	 * The class needs a public constructor taking a primitive boolean; any reflective or cast
	 * failure prints the trace and falls back to createFallback, which returns null.
	 */
	public ValueEditorPanel instantiate(Class<?> clazz, boolean editable) {
		ValueEditorPanel panel = null;

		try {
			Constructor<?> constructor = clazz.getConstructor(new Class[] { Boolean.TYPE });
			panel = (ValueEditorPanel) constructor.newInstance(new Object[] { new Boolean(editable) });
		} catch (Exception e) {
			e.printStackTrace();

			panel = this.createFallback(editable);
		}

		return panel;
	}

	public ValueEditorPanel createFallback(boolean editable) {
		return null;
	}

	public ValueEditorPanel createPrimary(boolean editable) {
		return new TableViewer(editable);
	}

	/**
	 * Several extensions share one class name, e.g. five keys map to constants[2]; a later put
	 * with the same key would overwrite an earlier one.
	 */
	private static Map<String, String> buildMap() {
		BaseDialog[] holders = ValueEditorPanel.getHolders();

		Map<String, String> extensionMap = null;

		try {
			extensionMap = new HashMap<String, String>();

			// The constants[13] entry is added only when getHolders is non-null and FeatureSupport
			// is unavailable.
			if (holders != null && FeatureSupport.isAvailable()) {
				extensionMap.put(ExtensionRegistry.constants[19], ExtensionRegistry.constants[23]);
				extensionMap.put(ExtensionRegistry.constants[18], ExtensionRegistry.constants[0]);
			} else {
				if (holders != null) {
					extensionMap.put(ExtensionRegistry.constants[13], ExtensionRegistry.constants[7]);
				}
				extensionMap.put(ExtensionRegistry.constants[9], ExtensionRegistry.constants[4]);
			}

			extensionMap.put(ExtensionRegistry.constants[12], ExtensionRegistry.constants[2]);
			extensionMap.put(ExtensionRegistry.constants[24], ExtensionRegistry.constants[2]);
			extensionMap.put(ExtensionRegistry.constants[14], ExtensionRegistry.constants[2]);
			extensionMap.put(ExtensionRegistry.constants[5], ExtensionRegistry.constants[2]);
			extensionMap.put(ExtensionRegistry.constants[21], ExtensionRegistry.constants[2]);
			extensionMap.put(ExtensionRegistry.constants[16], ExtensionRegistry.constants[6]);
			extensionMap.put(ExtensionRegistry.constants[27], ExtensionRegistry.constants[10]);
			extensionMap.put(ExtensionRegistry.constants[11], ExtensionRegistry.constants[17]);
			extensionMap.put(ExtensionRegistry.constants[8], ExtensionRegistry.constants[17]);
			extensionMap.put(ExtensionRegistry.constants[25], ExtensionRegistry.constants[17]);
			extensionMap.put(ExtensionRegistry.constants[26], ExtensionRegistry.constants[17]);
			extensionMap.put(ExtensionRegistry.constants[3], ExtensionRegistry.constants[17]);

			// Without holders the map is returned here, lacking the final platform-dependent
			// entry.
			if (holders == null) {
				return extensionMap;
			}

			if (ExtensionRegistry.propertyMatched && PlatformSupport.isSupported()) {
				extensionMap.put(ExtensionRegistry.constants[28], ExtensionRegistry.constants[0]);
			} else {
				extensionMap.put(ExtensionRegistry.constants[15], ExtensionRegistry.constants[20]);
			}
		} catch (Exception e) {
			extensionMap = new HashMap<String, String>();
		}

		return extensionMap;
	}
	static {
		// decodes the string table from two encoded blocks, each with its own key
		String encoded = "";
		int encodedLength = encoded.length();
		int chunkLength = 37;
		int position = -1;
		int key = 118;
		boolean secondPart = false;
		int[] keys = new int[] { 108, 56, 44, 43, 3, 41, 105 };
		String[] result = new String[29];
		int count = 0;
		while (true) {
			// Position starts at -1, so this lands on the first character; later rounds step past
			// the length character read below.
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				// The mask cycles through keys, so index 7 reuses keys[0] and index 8 keys[1].
				chars[index] = (char) (chars[index] ^ (key ^ keys[index % keys.length]));
				index++;
			} while (index < chars.length);
			result[count++] = new String(chars).intern();

			// The character after each chunk holds the next chunk's length; when the first block
			// runs out the second is loaded with its own key and starting length, and finishing
			// that one ends the loop.
			position += chunkLength;
			if (position < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}

			encoded = "";
			encodedLength = encoded.length();
			chunkLength = 3;
			position = -1;
			key = 3;
			secondPart = true;
		}

		constants = result;

		propertyMatched = false;
		instance = null;
		// Must follow the assignment to constants, since both the property name and the prefix
		// come from the table.
		String property = System.getProperty(constants[1]);
		propertyMatched = ((property != null) && property.startsWith(constants[22]));
	}
}
