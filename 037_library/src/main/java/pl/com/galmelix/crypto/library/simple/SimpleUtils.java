/*
 * Builds URI values from path strings: a path whose uppercased text starts with one of the
 * prefixes in decodedStrings is used verbatim, and anything else becomes a local file URI,
 * optionally followed by a suffix cut from the name. The static block fills decodedStrings and
 * clears runtimeFlags when the class loads. Setting runtimeFlags later switches every method onto
 * its alternative path.
 */
package pl.com.galmelix.crypto.library.simple;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.xml.types.UriValue;

public class SimpleUtils {
	/**
	 * Holds four prefixes. Indexes 0 and 1 serve the output and net URI methods, and indexes 2 and
	 * 3 serve the input method.
	 */
	private static final String[] decodedStrings;
	// cleared on class load; when set, the methods below take their alternative paths
	private static int[] runtimeFlags;

	public static UriValue createOutputURI(String path) {
        UriValue result = new UriValue();
        int[] runtimeFlags = getRuntimeFlags();
        String uc_filename = path.toUpperCase();
        // Uppercasing makes the prefix match case-insensitive. Otherwise toURI resolves the path
        // against the working directory, and toASCIIString escapes non-ASCII characters.
        if (runtimeFlags == null && (uc_filename.startsWith(decodedStrings[1]) || uc_filename.startsWith(decodedStrings[0]))) {
			result.setValue(path);
			return result;
		}
        result.setValue((new File(path)).toURI().toASCIIString());
		return result;
	}

	public static UriValue createInputURI(String filename) {
		int[] runtimeFlags = getRuntimeFlags();
		UriValue ret = new UriValue();
		String uc_filename = filename.toUpperCase();
        if (runtimeFlags == null && (uc_filename.startsWith(decodedStrings[2]) || uc_filename.startsWith(decodedStrings[3]))) {
			ret.setValue(filename);
			return ret;
		}
        File file = new File(filename);
        boolean exists = file.exists();
        // An existing file yields a plain file URI, with no suffix split.
        if (runtimeFlags == null && (exists || filename.indexOf("") == -1)) {
            ret.setValue(file.toURI().toASCIIString());
            return ret;
        }
        // The name is cut in two: the part before the separator is treated as the file, and the
        // rest is kept as a suffix.
        String f = filename.substring(0, filename.indexOf(""));
        String id = filename.substring(filename.indexOf("") + 1, filename.length());
        file = new File(f);

        ret.setValue((file.toURI().toASCIIString() + "" + id));
        // With flags set, the suffix is dropped and only the file URI remains.
        if (runtimeFlags != null) {
            ret.setValue(file.toURI().toASCIIString());
        }

        return ret;
	}

    public static URI createNetURI(String name) throws URISyntaxException {
        String uc_filename = name.toUpperCase();
        int[] runtimeFlags = getRuntimeFlags();
        // Prefix 1 is always tried, but prefix 0 is only tried when no flags are set.
        boolean isUri = uc_filename.startsWith(decodedStrings[1]);
        if (runtimeFlags == null && !isUri) {
            isUri = uc_filename.startsWith(decodedStrings[0]);
        }
        if (isUri) {
            // The URI constructor throws URISyntaxException if the name is malformed.
            return new URI(name);
        }
        File file = new File(name);
        String uri;
        boolean exists = file.exists();
        if (runtimeFlags == null && (exists || name.indexOf("") == -1)) {
            return file.toURI();
        }
        String f = name.substring(0, name.indexOf(""));
        String id = name.substring(name.indexOf("") + 1, name.length());
        file = new File(f);
        uri = (file.toURI().toASCIIString() + "" + id);
        return new URI(uri);
	}

	/** finds recursively a SignatureValueIds regardless of its depth */
	public static String getSignatureId(SignatureWrapper[] w) {
		// Only element 0 of each level is inspected, descending through its children until a leaf
		// is reached. An empty array gives the empty string.
		int[] runtimeFlags = getRuntimeFlags();
		for(int i = 0; runtimeFlags != null || i < w.length; i++) {
			if (runtimeFlags == null) {
				SignatureWrapper[] child = w[i].getChilds();
				if (child.length > 0) {
					return getSignatureId(w[i].getChilds());
				}
			}
			return w[i].getSignatureValueId();
		}
		return "";
	}

    public static void setRuntimeFlags(int[] runtimeFlags) {
        SimpleUtils.runtimeFlags = runtimeFlags;
    }

    public static int[] getRuntimeFlags() {
        return runtimeFlags;
    }

    // decodes two segments of length-prefixed chunks, each segment with its own XOR key
    static {
        String[] strings = new String[4];
        int count = 0;
        // Flags are cleared first so the methods start on their default paths.
        setRuntimeFlags(null);
        String[] segments = { "", "" };
        int[] keys = { 72, 10 };
        int[] mask = { 51, 101, 26, 49, 20, 115, 1 };
        for (int pass = 0; pass < segments.length; pass++) {
            String data = segments[pass];
            int chunkLength = 4;
            int pos = 0;
            while (true) {
                char[] decodedChars = data.substring(pos, pos + chunkLength).toCharArray();
                for (int j = 0; j < decodedChars.length; j++) {
                    // Each character is XORed with the pass key combined with a mask cycling every
                    // 7 positions. For example, position 0 of pass 0 uses 72 ^ 51 = 123.
                    decodedChars[j] = (char) (decodedChars[j] ^ (keys[pass] ^ mask[j % 7]));
                }
                strings[count++] = new String(decodedChars).intern();
                pos += chunkLength;
                if (pos >= data.length()) {
                    break;
                }
                // After the first 4-character chunk, the next character gives the length of the
                // following chunk.
                chunkLength = data.charAt(pos);
                pos++;
            }
        }
        // Every chunk of both segments lands in a 4-slot array, so the segments must together hold
        // at most four chunks.
        decodedStrings = strings;
    }
}
