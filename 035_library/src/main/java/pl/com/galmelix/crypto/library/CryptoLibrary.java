package pl.com.galmelix.crypto.library;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import javax.xml.validation.SchemaFactory;

import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.library.helper.LibraryException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.ProviderManager;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.digitalsignature.util.SignatureDebugSettings;

/**
 * Library facade that forwards calls to a shared SignatureLibrary engine.
 */
public class CryptoLibrary {

    // Shared engine instance
    private static SignatureLibrary engine = null;

    // Message table, decoded once at class load
    private static final String[] TEXTS;

    static {
        String[] texts = new String[9];
        int count = decodeBlob("", '\u0010', 90, texts, 0);
        decodeBlob("", '\u000f', 13, texts, count);
        TEXTS = texts;
    }

    /**
     * Library initializer; makes sure the engine instance exists.
     *
     * @param s value passed to the engine
     * @throws EngineException on load failure
     */
    public void init(String s) throws EngineException {
        getInstance(s);
    }

    /**
     * Returns the shared engine, creating it on first use.
     */
    public static SignatureLibrary getInstance(String s) throws EngineException {
        String[] flags = TaskProcessor.getMarker();
        System.out.println(TEXTS[5]);

        if (flags != null) {
            return engine;
        }

        if (engine == null) {
            SignatureDebugSettings.setDebugEnabled(true);
            engine = new SignatureLibrary(s);
        }

        System.out.println(TEXTS[2]);

        return engine;
    }

    /**
     * Passes an input URI to the engine.
     *
     * @param uri input URI
     * @throws LibraryException if the engine is not initialized or on error
     */
	public void load(URI uri) throws LibraryException {
		// The engine check is skipped when the flag table is present
		if (TaskProcessor.getMarker() == null && engine == null) {
			throw new LibraryException(TEXTS[6]);
		}
		engine.validateUri(uri);
	}

	/**
	 * Reads the input as a string.
	 *
	 * @param uri input URI
	 * @return string data, or null if nothing was read
	 * @throws LibraryException on error
	 */
	public String readText(URI uri) throws LibraryException {
		try {
			byte[] b = DataReader.readData(uri);

			if (b == null)
				return null;
			else
				return new String(b, TEXTS[1]);
		} catch (Exception ee) {
			throw new LibraryException(ee.getMessage(), ee);
		}
	}

	/** Checks if the engine has been initialized. */
	public boolean isInitialized() {
		return engine == null ? false : true;
	}

	/**
	 * Accepts a SchemaFactory; does nothing.
	 *
	 * @param factory schema factory
	 */
	public void setSchemaFactory(SchemaFactory factory) {
	}
	
	/** Stops the crypto provider and drops the engine. */
	public void shutdown() throws ProviderException {
		ProviderManager.getInstance().stopCrypto();
		engine = null;
	}

	public String process(URI input1, URI input2, String outputType, String password)
	        throws LibraryException, EngineException {
	    if (TaskProcessor.getMarker() == null && engine == null) {
	        throw new LibraryException(TEXTS[6]);
	    }
	    return engine.signDocuments(input1, input2, outputType, password);
	}

	public String process(URI[] input1, URI[] input2, String output, String password)
	        throws LibraryException, EngineException {
	    if (TaskProcessor.getMarker() == null && engine == null) {
	        throw new LibraryException(TEXTS[6]);
	    }
	    return engine.signDocumentsArrays(input1, input2, output, password);
	}

	public String process(URI input1, URI input2, String outputType)
	        throws LibraryException, EngineException {
	    if (TaskProcessor.getMarker() == null && engine == null) {
	        throw new LibraryException(TEXTS[6]);
	    }
	    return engine.signDocumentsToFile(input1, input2, outputType);
	}

	public String process(URI[] input1, URI[] input2, String outputType)
	        throws LibraryException, EngineException {
	    if (TaskProcessor.getMarker() == null && engine == null) {
	        throw new LibraryException(TEXTS[6]);
	    }
	    return engine.signDocumentsArraysToFile(input1, input2, outputType);
	}

	public String process(String input1, String outputType)
	        throws LibraryException, EngineException {
	    if (TaskProcessor.getMarker() == null && engine == null) {
	        throw new LibraryException(TEXTS[6]);
	    }
	    return engine.signFile(input1, outputType);
	}

	public String process(String input1, URI outFile, String outputType)
	        throws LibraryException, EngineException {
	    if (TaskProcessor.getMarker() == null && engine == null) {
	        throw new LibraryException(TEXTS[6]);
	    }
	    return engine.signFileToUri(input1, outFile, outputType);
	}

	public String process(String input1, String outputType, String password)
	        throws LibraryException, EngineException {
	    if (TaskProcessor.getMarker() == null && engine == null) {
	        throw new LibraryException(TEXTS[6]);
	    }
	    return engine.signFileWithPassword(input1, outputType, password);
	}

	public String process(URI filePath, boolean isBuckMode)
	        throws LibraryException, EngineException {
	    if (TaskProcessor.getMarker() == null && engine == null) {
	        throw new LibraryException(TEXTS[6]);
	    }
	    return engine.signUriWithOptions(filePath, isBuckMode);
	}

	public String process(URI[] filePaths, boolean isBuckMode)
	        throws LibraryException, EngineException {
	    if (TaskProcessor.getMarker() == null && engine == null) {
	        throw new LibraryException(TEXTS[6]);
	    }
	    return engine.signUrisWithOptions(filePaths, isBuckMode);
	}

	public String process(String text, boolean isBuckMode)
	        throws LibraryException, EngineException {
	    if (TaskProcessor.getMarker() == null && engine == null) {
	        throw new LibraryException(TEXTS[6]);
	    }
	    return engine.signStringWithOptions(text, isBuckMode);
	}

	public String[] getSupportedAlgorithms() throws LibraryException, EngineException {
		if (TaskProcessor.getMarker() == null && engine == null) {
			throw new LibraryException(TEXTS[6]);
		}
		return engine.listCertificates();
	}

	public void saveTo(URI data, String fname)
	        throws LibraryException, EngineException {
	    SignatureLibrary.writeSignatureFiles(data, fname);
	}

	public byte[] encrypt(byte[] data)
	        throws LibraryException, IOException, EngineException {
	    return SignatureLibrary.extractSignedContent(data);
	}

	public String encodeToString(byte[] data, boolean nopadding)
	        throws LibraryException, EngineException {
	    return SignatureLibrary.describeSignature(data, nopadding);
	}

	public String convertUri(URI uri, boolean nopadding)
	        throws EngineException {
	    return SignatureLibrary.describeSignatureUri(uri, nopadding);
	}

	public String hashBytes(byte[] b) throws EngineException {
		return SignatureLibrary.encodeBase64(b);
	}

	public String hashString(String b) throws EngineException {
		return SignatureLibrary.encodeBase64Text(b);
	}

	public void transferFile(File source, File destination)
	        throws EngineException {
	    SignatureLibrary.decodeBase64File(source, destination);
	}

	public byte[] decodeString(String b) throws EngineException {
		return SignatureLibrary.decodeBase64(b);
	}

	public String encodeBytes(byte[] data) throws EngineException {
		return SignatureLibrary.certificateInfoXml(data);
	}

	public static String encodeString(String data) throws EngineException {
		return SignatureLibrary.certificateInfoXmlFromString(data);
	}

	/**
	 * Signs a document with multiple certificates.
	 *
	 * @param xmlDoc document URI
	 * @param opt second URI passed to the engine
	 * @param certs certificate aliases
	 * @throws LibraryException on failure
	 */
	public String process(URI xmlDoc, URI opt, String[] certs)
	        throws LibraryException, EngineException {
	    if (TaskProcessor.getMarker() == null && engine == null) {
	        throw new LibraryException(TEXTS[6]);
	    }
	    return engine.signWithCertificateArray(xmlDoc, opt, certs);
	}

	public String process(String data, String[] certs)
	        throws LibraryException, EngineException {
	    if (TaskProcessor.getMarker() == null && engine == null) {
	        throw new LibraryException(TEXTS[6]);
	    }
	    return engine.signWithCertificateList(data, certs);
	}

	public String process2(URI input1, URI input2, String outputType)
	        throws LibraryException, EngineException {
	    if (TaskProcessor.getMarker() == null && engine == null) {
	        throw new LibraryException(TEXTS[8]);
	    }
	    return engine.signDocument(input1, input2, outputType);
	}

	public String process2(String input1, String outputType)
	        throws LibraryException, EngineException {
	    if (TaskProcessor.getMarker() == null && engine == null) {
	        throw new LibraryException(TEXTS[6]);
	    }
	    return engine.signFileContent(input1, outputType);
	}

	public String process2(String text, URI filePath, String outputType)
	        throws EngineException, LibraryException {
	    if (TaskProcessor.getMarker() == null && engine == null) {
	        throw new LibraryException(TEXTS[6]);
	    }
	    return engine.signFileContentToUri(text, filePath, outputType);
	}

	/**
	 * Parses the given text and returns its details as key-value pairs.
	 *
	 * @param text response text
	 * @return detail map, or null if nothing was parsed
	 * @throws Exception on parsing error
	 */
	public static Map<String, String> getDetails(String text) throws Exception {
		Map<String, String> m = null;
		ItemInfo su = SignatureLibrary.parseSignatureResult(text);

		if (su != null) {
			m = new HashMap<String, String>();
			m.put(TEXTS[3], "" + su.getNumber());
			m.put(TEXTS[4], "" + su.getName());
			m.put(TEXTS[7], "" + su.getPosition());
			m.put(TEXTS[0], "" + su.getLabel());
		}

		return m;
	}

	public String getVersion() throws Exception {
		if (TaskProcessor.getMarker() == null && engine == null) {
			throw new LibraryException(TEXTS[6]);
		}
		return engine.getSessionInfo();
	}

	/**
	 * @throws EngineException on failure
	 */
	public byte[] loadKey(String xmlFile) throws EngineException {
		return SignatureLibrary.decodeBase64Value(xmlFile);
	}

	public void runTask(String file, String confirmFile)
	        throws Exception {
	    TaskProcessor.run(file, confirmFile);
	}

	public void disableTransport() {
		SignatureDebugSettings.setDebugEnabled(false);
	}

	/**
	 * Decodes a blob of length-prefixed, XOR-masked chunks into the target array.
	 * The first chunk length is given; each following length is stored in the blob.
	 *
	 * @return index after the last decoded entry
	 */
	private static int decodeBlob(String blob, char firstLength, int key, String[] target, int index) {
		int length = blob.length();
		char chunkLength = firstLength;
		int position = -1;
		while (true) {
			position++;
			char[] chars = blob.substring(position, position + chunkLength).toCharArray();
			int j = 0;
			do {
				chars[j] = (char) (chars[j] ^ (key ^ mask(j)));
				j++;
			} while (j < chars.length);
			target[index++] = new String(chars).intern();
			position += chunkLength;
			if (position >= length) {
				return index;
			}
			chunkLength = blob.charAt(position);
		}
	}

	private static int mask(int position) {
		switch (position % 7) {
			case 0:
				return 121;
			case 1:
				return 85;
			case 2:
				return 27;
			case 3:
				return 77;
			case 4:
				return 101;
			case 5:
				return 96;
			default:
				return 6;
		}
	}
}
