/*
 * Exposes one shared SignatureEngine, held in a static field, through a facade of mostly thin
 * delegating methods. getInstance or initialize must run first to build the engine from a
 * configuration path. After that, the engine-bound methods check that the engine exists and
 * forward to it, while the conversion, parsing and install helpers call static SignatureEngine
 * methods and need no engine. shutdown stops the crypto provider and clears the engine, so a later
 * getInstance builds a new one. A static message table, built once when the class loads, supplies
 * console text, error messages, a charset name and map keys.
 */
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

public class LibraryFacade {
    /**
     * Shared by every LibraryFacade instance and by the static getInstance; null until getInstance
     * builds it and again after shutdown.
     */
    private static SignatureEngine engine;
    /**
     * Filled by the static initializer. Indexes 1 and 8 are printed by getInstance, 3 and 5 are
     * missing-engine errors, 7 is the charset name in readText, and 0, 2, 4 and 6 are keys in
     * getInfoMap.
     */
    private static final String[] messages;

    // Decodes the obfuscated message table.
    static {
        // Nine slots; count advances once per chunk across both packed strings.
        String[] decoded = new String[9];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 16;
        // Starts at -1 because each pass increments position first, so the first chunk begins at
        // offset 0 with its length set up front.
        int position = -1;
        int xorBase = 48;
        boolean secondPart = false;

        while(true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                // The key cycles through seven values by the character's index within its chunk,
                // so indexes 0 and 7 both use 83.
                switch(index % 7) {
                    case 0:
                        key = 83;
                        break;
                    case 1:
                        key = 93;
                        break;
                    case 2:
                        key = 52;
                        break;
                    case 3:
                        key = 34;
                        break;
                    case 4:
                        key = 63;
                        break;
                    case 5:
                        key = 49;
                        break;
                    default:
                        key = 43;
                }

                // The mask is xorBase ^ key; for example, with xorBase 48 and key 83 the character
                // is XORed with 99.
                chars[index] = (char)(chars[index] ^ (xorBase ^ key));
                index++;
            } while(index < chars.length);

            decoded[count++] = new String(chars).intern();
            // After a chunk, position points at the character just past it, and that character's
            // code gives the next chunk length; the next pass's position++ then steps over that
            // length character.
            position += chunkLength;
            if(position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }

            // The second string is handled only once, so finishing it ends the loop.
            if(secondPart) {
                break;
            }

            // Moves to the second packed string with a fixed first chunk length of 5 and base 50,
            // so its masks differ from the first string's.
            packed = "";
            packedLength = packed.length();
            chunkLength = 5;
            position = -1;
            xorBase = 50;
            secondPart = true;
        }

        messages = decoded;
        engine = null;
    }

    /**
     * Builds the engine lazily, and only when the registry returns a non-null processor array and
     * no engine exists yet; otherwise it returns the current engine as is, which can be null.
     */
    public static SignatureEngine getInstance(String configPath) throws EngineException {
        TaskProcessor[] processors = TaskProcessorRegistry.getProcessors();
        System.out.println(messages[8]);
        if(processors != null) {
            if(engine == null) {
                try {
                    // Tracing is turned on before each construction, so an earlier disableTracing
                    // call is overridden whenever a new engine is built.
                    SignatureDebugSettings.setDebugEnabled(true);
                    engine = new SignatureEngine(configPath);
                } catch(EngineException exception) {
                    // wrapException returns its argument unchanged, so the cast always holds and
                    // the original EngineException propagates.
                    throw (EngineException) wrapException(exception);
                }
            }

            // Printed on every call that gets a processor array, whether or not the engine was
            // just created.
            System.out.println(messages[1]);
        }

        return engine;
    }

    public void initialize(String configPath) throws EngineException {
        // The returned engine is discarded because it is already stored in the shared static
        // field.
        getInstance(configPath);
    }

    public void loadLibrary(URI uri) throws LibraryException {
        TaskProcessor[] processors = TaskProcessorRegistry.getProcessors();
        // The missing-engine check runs only when the registry returns an array; the same guard
        // precedes every engine-bound method below.
        if(processors != null) {
            if(engine == null) {
                throw new LibraryException(messages[3]);
            }
        }

        // Registers the URI on the shared engine, so the change is seen through every facade
        // instance.
        engine.addUri(uri);
    }

    public String readText(URI uri) throws LibraryException {
        try {
            byte[] bytes;
            // Returns null when the reader yields no bytes; otherwise decodes them with the
            // charset named by messages[7].
            if((bytes = DataReader.readData(uri)) == null) {
                return null;
            } else {
                return new String(bytes, messages[7]);
            }
        } catch (Exception exception) {
            throw new LibraryException(exception.getMessage(), exception);
        }
    }

    public boolean isReady() {
        // True between a successful getInstance and the next shutdown.
        return engine != null;
    }

    public void setSchemaFactory(SchemaFactory schemaFactory) {
    }

    public void shutdown() throws ProviderException {
        // The provider is stopped before the reference is dropped; if stopCrypto throws, engine
        // stays set and isReady still reports true.
        ProviderManager.getInstance().stopCrypto();
        engine = null;
    }

    public String processUris(URI first, URI second, String password, String extension) throws LibraryException, EngineException {
        TaskProcessor[] processors = TaskProcessorRegistry.getProcessors();
        if(processors != null) {
            if(engine == null) {
                throw new LibraryException(messages[3]);
            }
        }

        // Password-bearing form; the returned string comes straight from the engine.
        return engine.signDocument(first, second, password, extension);
    }

    public String processUriArrays(URI[] firstUris, URI[] secondUris, String password, String extension) throws LibraryException, EngineException {
        TaskProcessor[] processors = TaskProcessorRegistry.getProcessors();
        if(processors != null) {
            if(engine == null) {
                throw new LibraryException(messages[3]);
            }
        }

        // Batch form: the two URI arrays are passed together to signDocuments.
        return engine.signDocuments(firstUris, secondUris, password, extension);
    }

    public String processUriPair(URI first, URI second, String extension) throws LibraryException, EngineException {
        TaskProcessor[] processors = TaskProcessorRegistry.getProcessors();
        if(processors != null) {
            if(engine == null) {
                throw new LibraryException(messages[3]);
            }
        }

        return engine.signDocument(first, second, extension);
    }

    public String processUriArrayPair(URI[] firstUris, URI[] secondUris, String extension) throws LibraryException, EngineException {
        TaskProcessor[] processors = TaskProcessorRegistry.getProcessors();
        if(processors != null) {
            if(engine == null) {
                throw new LibraryException(messages[3]);
            }
        }

        return engine.signDocuments(firstUris, secondUris, extension);
    }

    public String processStrings(String data, String extension) throws LibraryException, EngineException {
        TaskProcessor[] processors = TaskProcessorRegistry.getProcessors();
        if(processors != null) {
            if(engine == null) {
                throw new LibraryException(messages[3]);
            }
        }

        return engine.signDocument(data, extension);
    }

    public String processStringUri(String data, URI uri, String extension) throws LibraryException, EngineException {
        TaskProcessor[] processors = TaskProcessorRegistry.getProcessors();
        if(processors != null) {
            if(engine == null) {
                throw new LibraryException(messages[3]);
            }
        }

        return engine.signDocument(data, uri, extension);
    }

    public String processStringTriple(String data, String extension, String format) throws LibraryException, EngineException {
        TaskProcessor[] processors = TaskProcessorRegistry.getProcessors();
        if(processors != null) {
            if(engine == null) {
                throw new LibraryException(messages[3]);
            }
        }

        return engine.signDocument(data, extension, format);
    }

    public String processUri(URI uri, boolean isResource) throws LibraryException, EngineException {
        TaskProcessor[] processors = TaskProcessorRegistry.getProcessors();
        if(processors != null) {
            if(engine == null) {
                throw new LibraryException(messages[3]);
            }
        }

        // isResource is passed through unchanged to signTree.
        return engine.signTree(uri, isResource);
    }

    public String processUriArray(URI[] uris, boolean isResource) throws LibraryException, EngineException {
        TaskProcessor[] processors = TaskProcessorRegistry.getProcessors();
        if(processors != null) {
            if(engine == null) {
                throw new LibraryException(messages[3]);
            }
        }

        return engine.signTree(uris, isResource);
    }

    public String processString(String data, boolean requireBoolean) throws LibraryException, EngineException {
        TaskProcessor[] processors = TaskProcessorRegistry.getProcessors();
        if(processors != null) {
            if(engine == null) {
                throw new LibraryException(messages[3]);
            }
        }

        // Forwards to signBase64 with the flag unchanged.
        return engine.signBase64(data, requireBoolean);
    }

    public String[] getNames() throws LibraryException, EngineException {
        TaskProcessor[] processors = TaskProcessorRegistry.getProcessors();
        if(processors != null) {
            if(engine == null) {
                throw new LibraryException(messages[3]);
            }
        }

        // Returns the engine's certificate list as is.
        return engine.listCertificates();
    }

    public void install(URI uri, String data) throws LibraryException, EngineException {
        // Static call with no engine check, so it works before getInstance.
        SignatureEngine.saveSignatures(uri, data);
    }

    public byte[] convertBytes(byte[] bytes) throws LibraryException, IOException, EngineException {
        return SignatureEngine.extractSignature(bytes);
    }

    public String convertBytesToString(byte[] bytes, boolean data) throws LibraryException, EngineException {
        return SignatureEngine.getSignatureInfo(bytes, data);
    }

    public String convertUri(URI first, boolean second) throws EngineException {
        return SignatureEngine.getSignatureInfo(first, second);
    }

    public String toHex(byte[] second) throws EngineException {
        // Returns SignatureEngine.toBase64 of the bytes, so the output follows that method rather
        // than this method's name.
        return SignatureEngine.toBase64(second);
    }

    public String convertString(String data) throws EngineException {
        return SignatureEngine.toBase64(data);
    }

    public void convertFile(File first, File second) throws EngineException {
        SignatureEngine.decodeFile(first, second);
    }

    public byte[] decodeString(String data) throws EngineException {
        return SignatureEngine.fromBase64(data);
    }

    public String toBase64(byte[] bytes) throws EngineException {
        // Delegates to getCertificateInfo, not to a Base64 encoder.
        return SignatureEngine.getCertificateInfo(bytes);
    }

    public static String hashString(String data) throws EngineException {
        return SignatureEngine.getCertificateInfo(data);
    }

    public String processUriPairWithList(URI uri1, URI uri2, String[] uris) throws LibraryException, EngineException {
        TaskProcessor[] processors = TaskProcessorRegistry.getProcessors();
        if(processors != null) {
            if(engine == null) {
                throw new LibraryException(messages[3]);
            }
        }

        return engine.signWithCertificates(uri1, uri2, uris);
    }

    public String processStringList(String data, String[] certs) throws LibraryException, EngineException {
        TaskProcessor[] processors = TaskProcessorRegistry.getProcessors();
        if(processors != null) {
            if(engine == null) {
                // Uses messages[5] rather than messages[3], the only engine-bound method here with
                // a different error text.
                throw new LibraryException(messages[5]);
            }
        }

        return engine.signWithCertificates(data, certs);
    }

    public String verifyUris(URI uri1, URI uri2, String data) throws LibraryException, EngineException {
        TaskProcessor[] processors = TaskProcessorRegistry.getProcessors();
        if(processors != null) {
            if(engine == null) {
                throw new LibraryException(messages[3]);
            }
        }

        // verifyUris, verifyStrings and verifyStringUri all forward to signDocument2 overloads.
        return engine.signDocument2(uri1, uri2, data);
    }

    public String verifyStrings(String count, String password) throws LibraryException, EngineException {
        TaskProcessor[] processors = TaskProcessorRegistry.getProcessors();
        if(processors != null) {
            if(engine == null) {
                throw new LibraryException(messages[3]);
            }
        }

        return engine.signDocument2(count, password);
    }

    public String verifyStringUri(String data, URI uri, String extension) throws EngineException, LibraryException {
        TaskProcessor[] processors = TaskProcessorRegistry.getProcessors();
        if(processors != null) {
            if(engine == null) {
                throw new LibraryException(messages[3]);
            }
        }

        return engine.signDocument2(data, uri, extension);
    }

    public static Map<String, String> getInfoMap(String data) throws Exception {
        HashMap result = null;
        ItemInfo info = null;
        // Returns null when parseResult yields null. Each value is built with + "", so a value of
        // 3 is stored as "3" and a null field becomes the text "null".
        if((info = SignatureEngine.parseResult(data)) != null) {
            result = new HashMap();
            result.put(messages[6], info.getNumber() + "");
            result.put(messages[4], info.getName() + "");
            result.put(messages[2], info.getPosition() + "");
            result.put(messages[0], info.getLabel() + "");
        }

        return result;
    }

    public String getStatus() throws Exception {
        TaskProcessor[] processors = TaskProcessorRegistry.getProcessors();
        if(processors != null) {
            if(engine == null) {
                throw new LibraryException(messages[3]);
            }
        }

        // The status string is returned unchanged from the engine.
        String statusResp = engine.getStatus();
        return statusResp;
    }

    public byte[] readBytes(String data) throws EngineException {
        return SignatureEngine.extractBase64Section(data);
    }

    public void runTask(String input, String output) throws Exception {
        // Static call on TaskProcessor with no engine check.
        TaskProcessor.run(input, output);
    }

    public void disableTracing() {
        // Only turns tracing off; the next engine construction in getInstance turns it back on.
        SignatureDebugSettings.setDebugEnabled(false);
    }

    private static Exception wrapException(Exception exception) {
        // Returns the same exception object, so callers see the original type and message.
        return exception;
    }
}
