/*
 * Keeps one byte array in the per-user Java Preferences node of the given class's package, stored
 * as a Base64 string under a fixed key; getConfigRandom returns null until a value has been
 * stored.
 */
package pl.com.galmelix.szafir.util;

import java.util.Base64;
import java.util.Base64.Decoder;
import java.util.Base64.Encoder;
import java.util.prefs.Preferences;

public class SzafirJavaPreferences {
	private static final String RANDOM_KEY = "SZAFIR_CONFIG_RANDOM";
	private Preferences javaPreferences;
	
	public SzafirJavaPreferences(Class<?> clazz) {
		javaPreferences = Preferences.userNodeForPackage(clazz);
	}
	
	public byte[] getConfigRandom() {
		String base64Random = javaPreferences.get(RANDOM_KEY, null);
		if(base64Random != null) {
			Decoder b64Decoder = Base64.getDecoder();
			// A stored value that is not valid basic Base64 makes decode throw
			// IllegalArgumentException.
			return b64Decoder.decode(base64Random);
		}
		else {
			return null;
		}
	}
	
	public void setConfigRandom(byte[] random) {
		Encoder b64Encoder = Base64.getEncoder();
		String base64Random = b64Encoder.encodeToString(random);		
		javaPreferences.put(RANDOM_KEY, base64Random);
	}
}
