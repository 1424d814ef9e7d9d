/*
 * Builds XML task requests for a shared task processor and returns the encoded result as text. The
 * requests cover signing files, Base64 text and byte arrays, verifying existing signature trees,
 * encrypting to recipient certificates and decrypting. It also offers static helpers for Base64
 * conversion, certificate and signature description, extracting tagged values from response text,
 * and filtering certificates read from a trusted list. The instance methods share one
 * TaskProcessor, which the constructor creates from a configuration string. Most sign-and-run
 * paths call processor.reset() in a finally block. Fixed texts such as tags, charset names and
 * identifiers come from the static string table filled when the class loads.
 */
package pl.com.galmelix.crypto.library;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.helper.InvisiblePasswordHandler;
import pl.com.galmelix.crypto.library.helper.LibraryException;
import pl.com.galmelix.crypto.library.helper.SignatureInfoHelper;
import pl.com.galmelix.crypto.library.simple.SimpleUtils;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.RequestData;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.transport.TransportSettings;
import pl.com.galmelix.util.StringUtils;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XMLException;
import pl.com.galmelix.xml.model.Algorithm;
import pl.com.galmelix.xml.model.BooleanParameter;
import pl.com.galmelix.xml.model.ByteData;
import pl.com.galmelix.xml.model.CertificateCheck;
import pl.com.galmelix.xml.model.CertificateDescription;
import pl.com.galmelix.xml.model.CertificateVerification;
import pl.com.galmelix.xml.model.ContentOutput;
import pl.com.galmelix.xml.model.DecryptItem;
import pl.com.galmelix.xml.model.DecryptTask;
import pl.com.galmelix.xml.model.DocumentData;
import pl.com.galmelix.xml.model.DocumentReference;
import pl.com.galmelix.xml.model.EncryptItem;
import pl.com.galmelix.xml.model.EncryptTask;
import pl.com.galmelix.xml.model.EncryptionParameters;
import pl.com.galmelix.xml.model.Issuer;
import pl.com.galmelix.xml.model.KeyParameter;
import pl.com.galmelix.xml.model.KeyUsage;
import pl.com.galmelix.xml.model.Mechanism;
import pl.com.galmelix.xml.model.OutputReference;
import pl.com.galmelix.xml.model.Recipient;
import pl.com.galmelix.xml.model.RecipientList;
import pl.com.galmelix.xml.model.ResourceUri;
import pl.com.galmelix.xml.model.ResultDocument;
import pl.com.galmelix.xml.model.RevocationCheck;
import pl.com.galmelix.xml.model.SerialNumber;
import pl.com.galmelix.xml.model.SignatureDocument;
import pl.com.galmelix.xml.model.SignatureNode;
import pl.com.galmelix.xml.model.SignatureNodeList;
import pl.com.galmelix.xml.model.SourceDocument;
import pl.com.galmelix.xml.model.StringParameter;
import pl.com.galmelix.xml.model.Subject;
import pl.com.galmelix.xml.model.TaskList;
import pl.com.galmelix.xml.model.TaskRequest;
import pl.com.galmelix.xml.model.TaskResponse;
import pl.com.galmelix.xml.model.TaskStep;
import pl.com.galmelix.xml.model.VerificationResponse;
import pl.com.galmelix.xml.model.VerificationTask;
import pl.com.galmelix.xml.model.VerificationTime;
import pl.com.galmelix.xml.model.signature.SignatureType2;

import sun.security.util.DerValue;
import sun.security.util.ObjectIdentifier;
import sun.security.x509.CertificatePoliciesExtension;
import sun.security.x509.PolicyInformation;

/**
 * Facade that turns simple arguments (URIs, strings, byte arrays, certificate lists) into
 * TaskRequest models and hands them to one TaskProcessor; static members need no instance.
 */
public final class SignatureLibrary{

    /**
     * The single processor every instance method delegates to; its signing certificate, inputs and
     * embedded flag are state shared across calls on this instance.
     */
    private pl.com.galmelix.crypto.library.TaskProcessor processor;

    /**
     * Table of fixed texts indexed by position (strings[n]); the indexes used across the class
     * must match the order in which the static block produces the entries.
     */
    private static final String[] strings;

    // Decodes the packed string table.
    static {
        String[] decoded = new String[34];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // The first chunk is three characters long; each later chunk length is read from the
        // character that follows the previous chunk.
        int chunkLength = 3;
        // Position starts one before the chunk because it is incremented before the substring is
        // taken, which skips the length character after each chunk.
        int position = -1;
        int seed = 81;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles through seven constants by character index and each character is
                // XORed with seed ^ mask, so the same character decodes differently at different
                // positions and in different passes.
                switch (index % 7) {
                    case 0:
                        mask = 77;
                        break;
                    case 1:
                        mask = 91;
                        break;
                    case 2:
                        mask = 53;
                        break;
                    case 3:
                        mask = 40;
                        break;
                    case 4:
                        mask = 113;
                        break;
                    case 5:
                        mask = 58;
                        break;
                    default:
                        mask = 61;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                index++;
            } while (index < chars.length);
            // count keeps growing across both passes, so an entry's index is its position over
            // both passes together, within the 34 slots the array holds.
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            // The first time the packed text runs out, the loop switches to a second pass with
            // chunk length 4 and seed 85; lastPart makes the next exhaustion end the loop.
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = 4;
            position = -1;
            seed = 85;
            lastPart = true;
        }
        // Published only once decoding has finished, so the static methods below never see a
        // partly filled table.
        strings = decoded;
    }
    
    /**
     * Sets the static SerialNumber.libraryMode flag, which affects every user of that class in the
     * JVM and not only this instance, then builds the processor from the configuration string and
     * marks it embedded.
     */
    public SignatureLibrary(final String confF)
            throws pl.com.galmelix.crypto.common.utils.EngineException {
        SerialNumber.libraryMode = true;
        this.processor = new pl.com.galmelix.crypto.library.TaskProcessor(confF);
        this.processor.setEmbedded(true);
    }
    
    /**
     * Runs the one-argument constructor first, then sets the JVM-wide TransportSettings flag to
     * the given value; resetTransport() can later turn it off again.
     */
    public SignatureLibrary(String confF, boolean resetTransport) 
            throws pl.com.galmelix.crypto.common.utils.EngineException{
        this(confF);
        TransportSettings.setEnabled(resetTransport);
    }
    

    /**
     * A URI becomes an input URI resource; any other argument is cast to String and Base64-decoded
     * into inline bytes, so an object of another type fails with ClassCastException.
     */
    private DocumentReference createInputDocument(final Object object)
            throws pl.com.galmelix.crypto.common.utils.EngineException {
        DocumentReference documentReference = new DocumentReference();
        if (object instanceof URI) {
            URI uri = (URI)object;
            documentReference.setContent(SimpleUtils.createInputURI(uri.toASCIIString()));
            return documentReference;
        }
        byte[] data = SignatureLibrary.fromBase64((String)object);
        documentReference.setContent(new ByteData(data));
        return documentReference;
    }

    /**
     * A null URI gives an empty ByteData target, so the result is kept in memory and returned
     * inside the encoded response instead of being written to a location.
     */
    private OutputReference createOutputDocument(URI uri) {
        OutputReference outputReference = new OutputReference();
        if (uri != null) {
            outputReference.setContent(SimpleUtils.createOutputURI(uri.toASCIIString()));
            return outputReference;
        }
        outputReference.setContent(new ByteData());
        return outputReference;
    }

    /**
     * Each step gets a freshly generated id, so the steps of one task list can be told apart in
     * the response.
     */
    private TaskStep buildRequest(DocumentReference documentReference, OutputReference outputReference) {
        TaskStep taskStep = new TaskStep();
        taskStep.setId(XmlUtils.generateId());
        taskStep.setInput(documentReference);
        taskStep.setOutput(outputReference);
        return taskStep;
    }
    
    private TaskStep createRequest(Object object, URI uri)
            throws pl.com.galmelix.crypto.common.utils.EngineException {
        return this.buildRequest(this.createInputDocument(object), this.createOutputDocument(uri));
    }

    /**
     * The step loop indexes outputs by the input index, so outputs must be at least as long as
     * inputs (entries may be null for in-memory output). A null cert leaves the processor's
     * current signing certificate untouched.
     */
    private TaskRequest createSignTaskList(Object[] inputs, URI[] outputs, String cert)
            throws pl.com.galmelix.crypto.common.utils.EngineException {
        if (cert != null)
            this.processor.setSigningCertificate(cert);
        TaskList taskList = new TaskList();
        // Signature type comes from table entry 17, the same value createDefaultTask uses for
        // verification tasks.
        taskList.setSignatureType(new StringParameter(strings[17]));
        taskList.setOption(new BooleanParameter(true));
        for (int n = 0; n < inputs.length; ++n) {
            taskList.addStep(this.createRequest(inputs[n], outputs[n]));
        }
        TaskRequest taskRequest = new TaskRequest();
        taskRequest.addTaskList(taskList);
        return taskRequest;
    }
    
    private TaskRequest createSignTask(Object object, URI uri, String cert)
            throws pl.com.galmelix.crypto.common.utils.EngineException {
        return this.createSignTaskList(new Object[]{object}, new URI[]{uri}, cert);
    }

    /**
     * Single-file form of signFiles: wraps both URIs in one-element arrays, so the password path
     * and the reset are the same.
     */
    public String signFile(URI input, URI output, String cert, String pass)
            throws pl.com.galmelix.crypto.common.utils.EngineException, LibraryException {
        return this.signFiles(new URI[]{input}, new URI[]{output}, cert, pass);
    }

    /**
     * Runs the sign request through runTaskList so the password reaches the processor; reset is in
     * finally, so it runs after success and after any exception from building or running the
     * request.
     */
    public String signFiles(URI[] inputs, URI[] outputs, String cert, String pass) 
            throws pl.com.galmelix.crypto.common.utils.EngineException, LibraryException {
        try {
            TaskRequest taskRequest = this.createSignTaskList(inputs, outputs, cert);
            return this.runTaskList(taskRequest, pass);
        } finally {
            this.processor.reset();
        }
    }
    
    public String signFileWithCertificate(final URI input, final URI output, final String thumbprint)
            throws EngineException, LibraryException {
        return signFilesWithCertificate(new URI[] { input }, new URI[] { output }, thumbprint);
    }
    
    /**
     * Unlike signFiles, this calls doTaskList directly, so no password handler is built here and
     * the returned text is whatever doTaskList produces.
     */
    public String signFilesWithCertificate(final URI[] inputs, final URI[] outputs,
            final String thumbprint) throws EngineException, LibraryException {
        try {
            TaskRequest request = createSignTaskList(inputs, outputs, thumbprint);
            return processor.doTaskList(request);
        } finally {
            processor.reset();
        }
    }
    
    /**
     * The data string is Base64 text (createInputDocument decodes it); a null output means the
     * signed result comes back in memory.
     */
    public String signStringWithCertificate(final String data, final String thumbprint)
            throws EngineException, LibraryException {
        try {
            TaskRequest request = createSignTask(data,
                    null, thumbprint);
            return processor.doTaskList(request);
        } finally {
            processor.reset();
        }
    }
    
    /**
     * Same request as signStringWithCertificate, but routed through runTaskList so the password is
     * handed to an InvisiblePasswordHandler.
     */
    public String signStringWithCertificateAndPassword(final String data,
            final String thumbprint, final String password) throws EngineException, LibraryException {
        try {
            final TaskRequest request = createSignTask(data,
                    null, thumbprint);
            return runTaskList(request, password);
        } finally {
            processor.reset();
        }
    }
    
    /**
     * Base64 input, signed result written to the given URI; no password handler, processor reset
     * afterwards.
     */
    public String signStringToUri(final String data, final URI output,
            final String thumbprint) throws EngineException, LibraryException {
        try {
            TaskRequest request = createSignTask(data, output,
                    thumbprint);
            return processor.doTaskList(request);
        } finally {
            processor.reset();
        }
    }
    
    /**
     * Password-carrying form of signStringToUri; an empty or null password falls back to
     * NullPasswordHandler inside runTaskList.
     */
    public String signStringToUriWithPassword(final String data,
            final URI output, final String thumbprint,
            final String password) throws EngineException, LibraryException {
        try {
            final TaskRequest request = createSignTask(data,
                    output, thumbprint);
            return runTaskList(request, password);
        } finally {
            processor.reset();
        }
    }


    /**
     * Single-URI form of signUrisEnveloped.
     */
    public String signUriEnveloped(URI uri, boolean pades)
            throws pl.com.galmelix.crypto.common.utils.EngineException, LibraryException {
        return this.signUrisEnveloped(new URI[]{uri}, pades);
    }

    /**
     * Builds one verification task holding a node list per URI, each listing the leaf signatures
     * found in that document's signature tree. The boolean is passed as addSignatureNodes'
     * withContent flag.
     */
    public String signUrisEnveloped(final URI[] uris, final boolean pades)
            throws pl.com.galmelix.crypto.common.utils.EngineException, LibraryException {
        final VerificationTask defaultTask = this.createDefaultTask();
        try {
            for (int index = 0; index < uris.length; ++index) {
                final SignatureDocument signatureDocument = new SignatureDocument();
                final ResourceUri inputURI = SimpleUtils.createInputURI(uris[index].toASCIIString());
                signatureDocument.setContent(inputURI);
                final SignatureNodeList signatureNodes = new SignatureNodeList();
                // The tree is read from the document before the request is sent; a signature
                // element that is not a valid URI raises URISyntaxException, which is wrapped as
                // EngineException.
                this.addSignatureNodes(SignatureHelper.getSignatureTree(inputURI.getUri()), signatureNodes, pades);
                signatureNodes.setDocument(signatureDocument);
                defaultTask.addNodeList(signatureNodes);
            }
            final TaskRequest request = new TaskRequest();
            request.addVerificationTask(defaultTask);
            // Uses doTaskList directly and, unlike the sign methods above, does not reset the
            // processor.
            return this.processor.doTaskList(request);
        }
        catch (URISyntaxException e) {
            throw new EngineException(e.getMessage(), e);
        }
    }

    /**
     * Single-URI form of signUrisDetached.
     */
    public String signUriDetached(URI uri, boolean pades)
            throws LibraryException, pl.com.galmelix.crypto.common.utils.EngineException {
        return this.signUrisDetached(new URI[]{uri}, pades);
    }

    /**
     * Same node-list construction as signUrisEnveloped, but the request runs through runTaskList
     * with a null password, so a NullPasswordHandler is used and the response is re-encoded with
     * the request's encoding.
     */
    public String signUrisDetached(final URI[] uris, final boolean pades)
            throws pl.com.galmelix.crypto.common.utils.EngineException, LibraryException {
        final VerificationTask defaultTask = this.createDefaultTask();
        try {
            for (int index = 0; index < uris.length; ++index) {
                final SignatureDocument signatureDocument = new SignatureDocument();
                final ResourceUri inputURI = SimpleUtils.createInputURI(uris[index].toASCIIString());
                signatureDocument.setContent(inputURI);
                final SignatureNodeList signatureNodes = new SignatureNodeList();
                this.addSignatureNodes(SignatureHelper.getSignatureTree(inputURI.getUri()), signatureNodes, pades);
                signatureNodes.setDocument(signatureDocument);
                defaultTask.addNodeList(signatureNodes);
            }
        }
        catch (URISyntaxException ex) {
            throw new EngineException(ex.getMessage(), ex);
        }
        final TaskRequest request = new TaskRequest();
        request.addVerificationTask(defaultTask);
        return this.runTaskList(request, (String)null);
    }

    /**
     * Verifies the signatures in the byte array without requesting content output.
     */
    public String signBytes(final byte[] data) throws pl.com.galmelix.crypto.common.utils.EngineException, LibraryException {
        return this.signBytesWithMode(data, false);
    }

    /**
     * Wraps the raw bytes as the signature document and collects one node per leaf signature. When
     * withContent is true, each node gets an empty in-memory ContentOutput to receive the signed
     * content.
     */
    private String signBytesWithMode(final byte[] data, final boolean withContent)
            throws pl.com.galmelix.crypto.common.utils.EngineException, LibraryException {
        try {
            final VerificationTask defaultTask = this.createDefaultTask();
            final SignatureDocument signatureDocument = new SignatureDocument();
            final ByteData byteData = new ByteData();
            byteData.setValue(data);
            signatureDocument.setContent(byteData);
            final SignatureNodeList signatureNodes = new SignatureNodeList();
            this.addSignatureNodes(SignatureHelper.getSignatureTree(data), signatureNodes, withContent);
            signatureNodes.setDocument(signatureDocument);
            defaultTask.addNodeList(signatureNodes);
            final TaskRequest request = new TaskRequest();
            request.addVerificationTask(defaultTask);
            return this.runTaskList(request, (String)null);
        }
        catch (URISyntaxException ex) {
            // The stack trace is printed before wrapping, unlike the other URISyntaxException
            // handlers in this class.
            ex.printStackTrace();
            throw new EngineException(ex.getMessage(), ex);
        }
    }

    /**
     * Decodes the Base64 text and goes through signBytesDetachedWithMode, the doTaskList path.
     */
    public String signBase64Enveloped(String base64, boolean withContent)
            throws pl.com.galmelix.crypto.common.utils.EngineException, LibraryException {
        return this.signBytesDetachedWithMode(SignatureLibrary.fromBase64(base64), withContent);
    }

    /**
     * Byte-array entry to signBytesDetachedWithMode with content output off.
     */
    public String signBytesDetached(byte[] data)
            throws pl.com.galmelix.crypto.common.utils.EngineException, LibraryException {
        return this.signBytesDetachedWithMode(data, false);
    }

    /**
     * Builds the same request as signBytesWithMode but sends it with doTaskList instead of
     * runTaskList, so no password handler is created here.
     */
    private String signBytesDetachedWithMode(final byte[] data, final boolean withContent)
            throws pl.com.galmelix.crypto.common.utils.EngineException, LibraryException {
        try {
            final VerificationTask defaultTask = this.createDefaultTask();
            final SignatureDocument signatureDocument = new SignatureDocument();
            final ByteData byteData = new ByteData();
            byteData.setValue(data);
            signatureDocument.setContent(byteData);
            final SignatureNodeList signatureNodes = new SignatureNodeList();
            this.addSignatureNodes(SignatureHelper.getSignatureTree(data), signatureNodes, withContent);
            signatureNodes.setDocument(signatureDocument);
            defaultTask.addNodeList(signatureNodes);
            final TaskRequest request = new TaskRequest();
            request.addVerificationTask(defaultTask);
            return this.processor.doTaskList(request);
        }
        catch (URISyntaxException ex) {
            throw new EngineException(ex.getMessage(), ex);
        }
    }

    /**
     * Decodes the Base64 text and goes through signBytesWithMode, the runTaskList path.
     */
    public String signBase64Detached(String base64, boolean withContent)
            throws pl.com.galmelix.crypto.common.utils.EngineException, LibraryException {
        return this.signBytesWithMode(SignatureLibrary.fromBase64(base64), withContent);
    }

    /**
     * Returns the Base64-decoded text between the start tag (entry 6) and the first end tag (entry
     * 23) after it, or null when either is missing.
     */
    public static byte[] extractBase64Payload(String payload) throws EngineException {
        String startTag = strings[6];
        String endTag = strings[23];
        int start = payload.indexOf(startTag);
        // The test is <= 0, so a start tag at index 0 is treated like a missing one; with text
        // beginning with the tag the method returns null.
        if (start <= 0) {
            return null;
        }
        start += startTag.length();
        // The end tag is searched from just after the start tag, so an end tag that appears
        // earlier in the text is ignored.
        int end = payload.indexOf(endTag, start);
        if (end <= 0) {
            return null;
        }
        return SignatureLibrary.fromBase64(payload.substring(start, end));
    }

    /**
     * Same tag search as extractBase64Payload with tags 18 and 25, but returns the raw text
     * between them and an empty string rather than null when a tag is missing.
     */
    public static String extractValue(String text)
            throws pl.com.galmelix.crypto.common.utils.EngineException {
        String startTag = strings[18];
        String endTag = strings[25];
        int start = text.indexOf(startTag);
        if (start <= 0) {
            return "";
        }
        start += startTag.length();
        int end = text.indexOf(endTag, start);
        if (end > 0) {
            return text.substring(start, end);
        }
        return "";
    }

    /**
     * Saves every top-level signature found at the URI. A single signature goes to the path
     * itself; with several, each gets the index appended to the base name. Any failure is wrapped
     * in EngineException.
     */
    public static void writeSignatures(URI uri, String path)
            throws pl.com.galmelix.crypto.common.utils.EngineException {
        try {
            SignatureWrapper[] wrappers = SignatureHelper.getSignatureTree(uri);
            for (int i = 0; i < wrappers.length; ++i) {
                File file = new File(path);
                // several signatures are written to numbered files next to the given path
                if (wrappers.length > 1) {
                    String parent = new File(path).getParent();
                    String extension = ByteUtils.getExtension(path);
                    String baseName = ByteUtils.getBaseName(path);
                    // For example, with three signatures the files use index 0, 1 and 2 between
                    // the base name and the extension that ByteUtils returns for the path, in the
                    // path's parent directory.
                    file = new File(parent, baseName + i + extension);
                }
                SignatureHelper.saveSignature(wrappers[i], file, null);
            }
        }
        catch (Exception ex) {
            throw new EngineException(ex.getMessage(), ex);
        }
        finally {
            // ByteUtils.cleanup runs in finally, so it follows both success and failure.
            ByteUtils.cleanup();
        }
    }

    /**
     * Returns the signed data of the last top-level signature in the tree, or null if the tree is
     * empty.
     */
    public static byte[] getSignatureData(byte[] signatureArray) throws pl.com.galmelix.crypto.common.utils.EngineException {
        byte[] data = null;
        try {
            SignatureWrapper[] wrappers = SignatureHelper.getSignatureTree(signatureArray);
            for (int i = 0; i < wrappers.length; ++i) {
                // Each pass overwrites data, so with two signatures only the second one's content
                // is returned.
                data = SignatureHelper.getSignedData(wrappers[i], null);
            }
            return data;
        }
        catch (Exception ex) {
            throw new EngineException(ex.getMessage(), ex);
        }
        finally {
            ByteUtils.cleanup();
        }
    }
    
    /**
     * Any failure from the processor, checked or not, is wrapped in EngineException with its
     * message.
     */
    public String[] listCertificates() throws EngineException {
        try {
            return processor.listCertificates();
        } catch (Exception ex) {
            throw new EngineException(ex.getMessage(), ex);
        }
    }
    
    /**
     * Concatenates the processor's certificate entries with no separator between the opening text
     * (entry 9) and the closing text (entry 20).
     */
    public String formatCertificateList() throws EngineException {
        final StringBuilder builder = new StringBuilder(strings[9]);
        final String[] certificates = listCertificates();
        for (int index = 0; index < certificates.length; ++index) {
            builder.append(certificates[index]);
        }
        builder.append(strings[20]);
        return builder.toString();
    }
    
    /**
     * Describes the signatures in a byte array and decodes the encoded description using the
     * charset named by entry 2.
     */
    public static String getSignatureInfo(final byte[] array,
            final boolean signatureTimeStamp) throws EngineException {
        try {
            final SignatureInfoHelper signatureInfoHelper = new SignatureInfoHelper();
            final byte[] value = signatureInfoHelper.encodeFromBytes(array,
                    signatureTimeStamp);
            return new String(value, strings[2]);
        } catch (Exception ex) {
            throw new EngineException(ex.getMessage(), ex);
        }
    }
    
    /**
     * Same as getSignatureInfo, but reads the signature from a URI and decodes with the charset
     * named by entry 27.
     */
    public static String getSignatureInfoFromUri(final URI uri,
            final boolean signatureTimeStamp) throws EngineException {
        try {
            final SignatureInfoHelper signatureInfoHelper = new SignatureInfoHelper();
            final byte[] value = signatureInfoHelper.encodeFromUri(uri,
                    signatureTimeStamp);
            return new String(value, strings[27]);
        } catch (Exception ex) {
            throw new EngineException(ex.getMessage(), ex);
        }
    }

    /**
     * A new PublicProvider is created on each call; a failure creating it or encoding is wrapped
     * in EngineException.
     */
    public static String toBase64(byte[] data) throws pl.com.galmelix.crypto.common.utils.EngineException {
        PublicProvider publicProvider;
        try {
            publicProvider = new PublicProvider();
            return publicProvider.binToB64(data);
        }
        catch (Exception ex) {
            throw new EngineException(ex.getMessage(), ex);
        }
    }
    
    /**
     * The string's bytes are taken in the charset named by entry 2 before encoding, so the result
     * depends on that charset and not on the platform default.
     */
    public static String stringToBase64(String content) throws EngineException {
        try {
            final PublicProvider publicProvider = new PublicProvider();
            return publicProvider.binToB64(content.getBytes(strings[2]));
        } catch (Exception ex) {
            throw new EngineException(ex.getMessage(), ex);
        }
    }

    /**
     * Streams the Base64 content of one file into decoded bytes in another through PublicProvider.
     */
    public static void decodeBase64File(File input, File output) throws pl.com.galmelix.crypto.common.utils.EngineException {
        PublicProvider publicProvider;
        try {
            publicProvider = new PublicProvider();
            publicProvider.b64ToBin(input, output);
        }
        catch (Exception ex) {
            throw new EngineException(ex.getMessage(), ex);
        }
    }

    /**
     * Shared decoder used by createInputDocument, addCertificates and the Base64 entry points; any
     * decoding failure becomes EngineException.
     */
    public static byte[] fromBase64(String base64)
            throws pl.com.galmelix.crypto.common.utils.EngineException {
        try {
            PublicProvider publicProvider = new PublicProvider();
            return publicProvider.b64ToBin(base64);
        }
        catch (Exception ex) {
            throw new EngineException(ex.getMessage(), ex);
        }
    }
    
    /**
     * Parses the certificate bytes and builds a description of issuer, subject, serial number and
     * key usage in that order, then encodes it and turns the bytes into text.
     */
    public static String getCertificateInfo(final byte[] cert) throws EngineException {
        try {
            final KeyCertInfo keyCertInfo = new KeyCertInfo();
            keyCertInfo.setCert(cert);
            final CertificateDescription description = new CertificateDescription();
            description.add(new Issuer(keyCertInfo.getBasicIssuer()));
            description.add(new Subject(keyCertInfo.getBasicSubject()));
            description.add(new SerialNumber(keyCertInfo.getSerial()));
            description.add(new KeyUsage(keyCertInfo.getKeyUsage()));
            // Encoded with the encoding from entry 28, then decoded as text with the charset named
            // by entry 10.
            return new String(description.encode("", strings[28]), strings[10]);
        } catch (Exception ex) {
            throw new EngineException(ex.getMessage(), ex);
        }
    }
    
    /**
     * String.getBytes() with no argument uses the platform default charset before parsing.
     */
    public static String getCertificateInfoFromString(String cert)
            throws EngineException {
        return getCertificateInfo(cert.getBytes());
    }

    /**
     * Decodes a response XML and picks the step or verification node to report, returning its
     * status and output as an ArchiveEntry.
     */
    public static ArchiveEntry parseSignatureResponse(String xmlResponse)
            throws XMLException {
        TaskResponse response = null;
        VerificationResponse verification = null;
        XMLDecoder xmlDecoder = new XMLDecoder();
        TaskRequest taskRequest;
        try {
            taskRequest = xmlDecoder.decode(xmlResponse);
        }
        catch (IOException ex) {
            throw new XMLException(ex.getMessage(), ex);
        }
        // Only the first task list is checked; the first step with a non-zero status code is
        // returned at once.
        if (taskRequest.getTaskLists().length > 0 && taskRequest.getTaskLists()[0].getSteps() != null) {
            for (int i = 0; i < taskRequest.getTaskLists()[0].getSteps().length; ++i) {
                response = taskRequest.getTaskLists()[0].getSteps()[i].getResponse();
                // Status codes are parsed as integers, so a non-numeric code throws
                // NumberFormatException out of this method.
                if (Integer.parseInt(response.getStatus().getCode()) == 0) continue;
                return new ArchiveEntry(response.getStatus(), response.getOutput());
            }
        }
        // Then the first node list of the first verification task is searched the same way for the
        // first non-zero status.
        if (taskRequest.getVerificationTasks().length > 0 && taskRequest.getVerificationTasks()[0].getNodeLists() != null) {
            for (int i = 0; i < taskRequest.getVerificationTasks()[0].getNodeLists()[0].getNodes().length; ++i) {
                verification = taskRequest.getVerificationTasks()[0].getNodeLists()[0].getNodes()[i].getResponse();
                if (Integer.parseInt(verification.getStatus().getCode()) == 0) continue;
                return new ArchiveEntry(verification.getStatus(), verification.getOutput());
            }
        }
        // When every status is zero, the last step read is reported, or else the last verification
        // node. This needs at least one step or node to have been read.
        if (response != null) {
            return new ArchiveEntry(response.getStatus(), response.getOutput());
        }
        return new ArchiveEntry(verification.getStatus(), verification.getOutput());
    }
    
    /**
     * Joins code, message, description and details of the chosen entry with the separator from
     * entry 12.
     */
    public static String getSignatureSummary(final String xmlResponse)
            throws Exception {
        final String format = strings[12];
        final ArchiveEntry parseSignatureResponse = parseSignatureResponse(xmlResponse);
        return parseSignatureResponse.getCode() + format + parseSignatureResponse.getMessage() + format + parseSignatureResponse.getDescription() + format + parseSignatureResponse.getDetails();
    }
    
    /**
     * Command-line entry: args[0] names a file whose contents, decoded with the charset from entry
     * 2, are the configuration. Any exception, including a missing argument, is printed instead of
     * thrown.
     */
    public static void main(final String[] args) throws Exception {
        try {
            final byte[] readFromFile = DataReader.readFromFile(args[0]);
            final SignatureLibrary signatureLibrary = new SignatureLibrary(new String(readFromFile, strings[2]));
            signatureLibrary.getSignatureResult();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Reads certificates from the trusted list for the given signature and returns, between the
     * opening (entry 19) and closing (entry 20) texts, the Base64 of each one that passes the key
     * usage, policy and validity checks.
     */
    public static String checkCertificates(final URI trustedList,
            final String signature) throws TransportException {
        final StringBuilder sb = new StringBuilder(
                SignatureLibrary.strings[19]);
        try {
            // The trimmed signature is split into a mutable list, so pieces can be reversed and
            // removed before it is joined again.
            final ArrayList<String> list = new ArrayList<String>(
                    Arrays.asList(signature.trim().split("")));
            String set = list.get(0).toUpperCase();
            // When the first piece, upper-cased, does not start with entry 14, the order of the
            // pieces is reversed.
            if (!set.startsWith(SignatureLibrary.strings[14])) {
                Collections.reverse(list);
            }
            // Default selector text is entry 26; the first piece starting with entry 3 is removed
            // and formatted into entry 32 instead. The loop breaks right after removal, so the
            // list is not modified while iteration continues.
            set = SignatureLibrary.strings[26];
            for (final String anObject : list) {
                if (anObject.toUpperCase().startsWith(
                        SignatureLibrary.strings[3])) {
                    list.remove(anObject);
                    set = String.format(SignatureLibrary.strings[32], anObject);
                    break;
                }
            }
            final String joined = StringUtils.join(list, "");
            // The remaining pieces, rejoined, and the chosen selector are passed to DataReader;
            // each returned element is later cast to byte[].
            final List securityPolicy = DataReader.readCertificates(
                    trustedList, joined, set);
            final ObjectIdentifier obj = new ObjectIdentifier(
                    SignatureLibrary.strings[33]);
            final ObjectIdentifier obj2 = new ObjectIdentifier(
                    SignatureLibrary.strings[5]);
            // Policy identifiers accepted when matching a certificate's policies extension.
            final List<ObjectIdentifier> list3 = new ArrayList<ObjectIdentifier>(
                    Arrays.asList(obj, obj2));
            final CertificateFactory instance = CertificateFactory
                    .getInstance(SignatureLibrary.strings[1]);
            for (final Object entry : securityPolicy) {
                final byte[] array = (byte[]) entry;
                // Parsing happens outside the per-certificate try, so a certificate that cannot be
                // parsed aborts the whole method through the outer handler.
                final X509Certificate cert = (X509Certificate) instance
                        .generateCertificate(new ByteArrayInputStream(
                                array));
                try {
                    final boolean[] keyUsage = cert.getKeyUsage();
                    // Per the X509Certificate API, index 2 of the key usage array is
                    // keyEncipherment; a certificate without a key usage extension is rejected.
                    final boolean b2 = keyUsage != null && cert.getKeyUsage()[2];
                    if (!b2) {
                        throw new CertificateException(
                                SignatureLibrary.strings[15]);
                    }
                    boolean b = false;
                    final byte[] extensionValue = cert
                            .getExtensionValue(SignatureLibrary.strings[11]);
                    // The extension value is wrapped in an OCTET STRING, so its DER data bytes are
                    // what CertificatePoliciesExtension parses.
                    if (extensionValue != null) {
                        final DerValue derValue = new DerValue(extensionValue);
                        final CertificatePoliciesExtension certificatePoliciesExtension = new CertificatePoliciesExtension(
                                true,
                                derValue.getDataBytes());
                        final List list4 = certificatePoliciesExtension
                                .get(SignatureLibrary.strings[24]);
                        final Iterator iterator3 = list4.iterator();
                        while (iterator3.hasNext()) {
                            if (list3
                                    .contains(((PolicyInformation) iterator3
                                            .next()).getPolicyIdentifier()
                                            .getIdentifier())) {
                                b = true;
                                break;
                            }
                        }
                    }
                    // Rejected unless at least one of the certificate's policy identifiers is
                    // among the two accepted ones.
                    if (!b) {
                        throw new CertificateException(
                                new StringBuilder(
                                        SignatureLibrary.strings[7])
                                        .append(obj).append("")
                                        .append(obj2).toString());
                    }
                    // checkValidity throws a CertificateException subtype for expired or
                    // not-yet-valid certificates, so those are dropped like the others.
                    cert.checkValidity();
                    sb.append(SignatureLibrary.strings[13]);
                    sb.append(org.apache.xml.security.utils.Base64.encode(array));
                    sb.append(SignatureLibrary.strings[31]);
                } catch (CertificateException ex) {
                    // certificates failing a check are skipped
                }
            }
        } catch (CertificateException ex2) {
            // A CertificateException here comes from the factory or from parsing and is reported
            // as TransportException with code 1999.
            ex2.printStackTrace();
            throw new TransportException(ex2.getMessage(), 1999);
        } catch (IOException ex3) {
            // An IOException, for example from reading a policies extension, ends the scan: the
            // text from entry 29 is appended and what was collected so far is returned without the
            // closing text.
            ex3.printStackTrace();
            sb.append(SignatureLibrary.strings[29]);
            return sb.toString();
        }
        sb.append(SignatureLibrary.strings[20]);
        return sb.toString();
    }
    
    /**
     * Requires at least one certificate; each byte array is parsed into KeyCertInfo and the file
     * is encrypted to all of them through signWithKeyInfo. An empty or null list throws
     * EngineException with entry 22.
     */
    public String signWithCertificateBytes(final URI uri,
            final URI uri2, final List<byte[]> list) throws EngineException {
        if (list != null && list.size() >= 1) {
            final List<KeyCertInfo> list2 = new ArrayList<KeyCertInfo>();
            try {
                for (int i = 0; i < list.size(); ++i) {
                    final KeyCertInfo keyCertInfo = new KeyCertInfo();
                    keyCertInfo.setCert(list.get(i));
                    list2.add(keyCertInfo);
                }
            } catch (InvalidBERException ex) {
                throw new EngineException(ex.getMessage(), ex);
            }
            return this.signWithKeyInfo(uri, uri2, list2);
        }
        throw new EngineException(SignatureLibrary.strings[22]);
    }

    /**
     * Same as signWithCertificateBytes for certificates given as strings, converted with the
     * platform default charset; an empty or null array raises entry 4.
     */
    public String signWithCertificates(final URI uri,
            final URI uri2, final String[] array) throws EngineException {
        if (array != null && array.length >= 1) {
            final List<KeyCertInfo> list = new ArrayList<KeyCertInfo>();
            try {
                for (int i = 0; i < array.length; ++i) {
                    final KeyCertInfo keyCertInfo = new KeyCertInfo();
                    keyCertInfo.setCert(array[i].getBytes());
                    list.add(keyCertInfo);
                }
            } catch (InvalidBERException ex) {
                throw new EngineException(ex.getMessage(), ex);
            }
            return this.signWithKeyInfo(uri, uri2, list);
        }
        throw new EngineException(SignatureLibrary.strings[4]);
    }
    
    /**
     * Parses both strings as URIs first; a malformed one is reported as EngineException.
     */
    public String signWithCertificatesAt(final String uri,
            final String uri2, final String[] array) throws EngineException {
        try {
            return this.signWithCertificates(new URI(uri), new URI(uri2), array);
        } catch (URISyntaxException ex) {
            throw new EngineException(ex.getMessage(), ex);
        }
    }
    
    /**
     * Encrypts the in-memory data string to every given certificate and returns the encoded
     * response, whose target is in-memory ByteData.
     */
    public String signDataWithCertificates(final String data,
            final String[] array) throws EngineException {
        if (array != null && array.length >= 1) {
            final List<KeyCertInfo> list = new ArrayList<KeyCertInfo>();
            try {
                for (int i = 0; i < array.length; ++i) {
                    final KeyCertInfo keyCertInfo = new KeyCertInfo();
                    keyCertInfo.setCert(array[i].getBytes());
                    list.add(keyCertInfo);
                }
            } catch (InvalidBERException ex) {
                throw new EngineException(ex.getMessage(), ex);
            }
            final ByteData byteData = new ByteData();
            byteData.setValue(data);
            final SourceDocument documentReference = new SourceDocument();
            documentReference.setContent(byteData);
            final DocumentData certificateOutput = new DocumentData();
            certificateOutput.setContent(new ByteData());
            final EncryptItem item = new EncryptItem();
            item.setSource(documentReference);
            item.setTarget(certificateOutput);
            final EncryptTask task = new EncryptTask();
            task.getItems().add(item);
            this.addCertificates(task, list);
            final TaskRequest request = new TaskRequest();
            request.getEncryptTasks().add(task);
            String signatureNodeResult;
            try {
                signatureNodeResult = this
                        .runTaskList(request, null);
            } catch (Exception ex2) {
                throw new EngineException(ex2.getMessage(), ex2);
            }
            // When TaskProcessor holds a marker, the frame state is replaced with a five-element
            // array of nulls after the run.
            if (TaskProcessor.getMarker() != null) {
                CryptoFrame.setState(new String[5]);
            }
            return signatureNodeResult;
        }
        throw new EngineException(SignatureLibrary.strings[22]);
    }
    
    /**
     * Builds one encrypt item from the input location to the output location, adds the recipients
     * and runs it without a password.
     */
    private String signWithKeyInfo(final URI input, final URI output,
            final List<KeyCertInfo> list) throws EngineException {
        final SourceDocument documentReference = new SourceDocument();
        documentReference
                .setContent(SimpleUtils
                        .createOutputURI(input.toASCIIString()));
        final DocumentData certificateOutput = new DocumentData();
        certificateOutput
                .setContent(SimpleUtils
                        .createOutputURI(output.toASCIIString()));
        final EncryptItem item = new EncryptItem();
        item.setSource(documentReference);
        item.setTarget(certificateOutput);
        final EncryptTask task = new EncryptTask();
        task.getItems().add(item);
        this.addCertificates(task, list);
        final TaskRequest request = new TaskRequest();
        request.getEncryptTasks().add(task);
        try {
            return this.runTaskList(request, null);
        } catch (Exception ex) {
            throw new EngineException(ex.getMessage(), ex);
        }
    }

    /**
     * Each certificate is Base64-decoded again from KeyCertInfo.getCert() into a recipient entry;
     * the algorithm (entry 0) and key parameter (entry 30) are the same for every task.
     */
    private void addCertificates(EncryptTask task, List<KeyCertInfo> list)
            throws pl.com.galmelix.crypto.common.utils.EngineException {
        RecipientList recipients = new RecipientList();
        for (Iterator<KeyCertInfo> iterator = list.iterator(); iterator.hasNext();) {
            KeyCertInfo keyCertInfo = iterator.next();
            Recipient signingCertificate = new Recipient();
            ByteData byteData = new ByteData();
            byteData.setValue(SignatureLibrary.fromBase64(keyCertInfo.getCert()));
            signingCertificate.setCertificate(byteData);
            recipients.getRecipients().add(signingCertificate);
        }
        task.setRecipients(recipients);
        EncryptionParameters parameters = new EncryptionParameters();
        parameters.setAlgorithm(new Algorithm(strings[0]));
        KeyParameter signatureReason = new KeyParameter();
        signatureReason.setValue(strings[30]);
        parameters.setKeyParameter(signatureReason);
        task.setParameters(parameters);
    }

    /**
     * Same URI-or-Base64 handling as createInputDocument, but producing the DocumentData used as a
     * decrypt source.
     */
    private DocumentData createCertificateInput(Object object)
            throws pl.com.galmelix.crypto.common.utils.EngineException {
        DocumentData certificateInput = new DocumentData();
        if (object instanceof URI) {
            URI uri = (URI)object;
            certificateInput.setContent(SimpleUtils.createInputURI(uri.toASCIIString()));
            return certificateInput;
        }
        byte[] data = SignatureLibrary.fromBase64((String)object);
        certificateInput.setContent(new ByteData(data));
        return certificateInput;
    }

    /**
     * A null URI gives an in-memory target, as in createOutputDocument.
     */
    private ResultDocument createCertificateOutput(URI uri) {
        ResultDocument certificateOutput = new ResultDocument();
        if (uri != null) {
            certificateOutput.setContent(SimpleUtils.createOutputURI(uri.toASCIIString()));
            return certificateOutput;
        }
        certificateOutput.setContent(new ByteData());
        return certificateOutput;
    }
    
    /**
     * Builds one decrypt task with an item per source. A non-null cert is set on the task; the
     * processor's state is not touched.
     */
    private TaskRequest createEnvelopeTaskList(Object[] signatureDocuments, URI[] outputUrls, String cert) throws EngineException {
        TaskRequest taskRequest = new TaskRequest();
        DecryptTask envelopeTask = new DecryptTask();
        if (cert != null) {
            envelopeTask.setCertificate(cert);
        }
        for (int i = 0; i < signatureDocuments.length; ++i) {
            DecryptItem envNode = new DecryptItem();
            envNode.setSource(this.createCertificateInput(signatureDocuments[i]));
            // outputUrls may be null as a whole or hold null entries, and both cases fall back to
            // in-memory output. When not null it must be as long as the sources array.
            if (outputUrls != null && outputUrls[i] != null) {
                envNode.setTarget(this.createCertificateOutput(outputUrls[i]));
            } else {
                envNode.setTarget(this.createCertificateOutput((URI) null));
            }
            envelopeTask.getItems().add(envNode);
        }
        taskRequest.getDecryptTasks().add(envelopeTask);
        return taskRequest;
    }
    
    /**
     * Decrypt request for one file with no certificate set on the task; the cert argument is
     * passed to runTaskList as the password.
     */
    public String signDetachedFile(final URI input, final URI output,
            final String cert) throws EngineException, LibraryException {
        final TaskRequest request = this.createEnvelopeTaskList(new URI[] { input }, new URI[] { output }, null);
        return this.runTaskList(request, cert);
    }
    
    /**
     * Decrypt request with the certificate set on the task and the password handed to runTaskList.
     */
    public String signDetachedFileWithPassword(final URI input,
            final URI output, final String cert,
            final String password) throws EngineException, LibraryException {
        final TaskRequest request = this.createEnvelopeTaskList(new URI[] { input }, new URI[] { output }, cert);
        return this.runTaskList(request, password);
    }
    
    /**
     * Decrypts Base64 text into an in-memory result; as in signDetachedFile, cert is passed as the
     * password.
     */
    public String signDetachedString(final String data, final String cert)
            throws EngineException, LibraryException {
        final TaskRequest request = this.createEnvelopeTaskList(new String[] { data }, null, null);
        return this.runTaskList(request, cert);
    }

    /**
     * Base64 text in, in-memory result out, with the certificate on the task and a separate
     * password.
     */
    public String signDetachedStringWithPassword(final String data,
            final String cert, final String password)
            throws EngineException, LibraryException {
        final TaskRequest request = this.createEnvelopeTaskList(new String[] { data }, null, cert);
        return this.runTaskList(request, password);
    }
    
    /**
     * Base64 text decrypted to the given URI; cert is used as the password and the task carries no
     * certificate.
     */
    public String signDetachedStringToUri(final String data,
            final URI output, final String cert)
            throws EngineException, LibraryException {
        final TaskRequest request = this.createEnvelopeTaskList(new String[] { data }, new URI[] { output }, null);
        return this.runTaskList(request, cert);
    }
    
    /**
     * Base64 text decrypted to the given URI, with the certificate on the task and the password
     * passed separately.
     */
    public String signDetachedStringToUriWithPassword(final String data,
            final URI output, final String cert,
            final String password) throws EngineException, LibraryException {
        final TaskRequest request = this.createEnvelopeTaskList(new String[] { data }, new URI[] { output }, cert);
        return this.runTaskList(request, password);
    }

    /**
     * URI-parsing wrapper over signDetachedFile; a malformed string becomes EngineException.
     */
    public String signDetachedFileAt(String input, String output, String cert)
            throws pl.com.galmelix.crypto.common.utils.EngineException, LibraryException {
        try {
            return this.signDetachedFile(new URI(input), new URI(output), cert);
        }
        catch (URISyntaxException uriSyntaxException) {
            throw new EngineException(uriSyntaxException.getMessage(), uriSyntaxException);
        }
    }

    /**
     * URI-parsing wrapper over signDetachedFileWithPassword.
     */
    public String signFileAtWithPassword(String input, String output, String cert, String password)
            throws pl.com.galmelix.crypto.common.utils.EngineException, LibraryException {
        try {
            return this.signDetachedFileWithPassword(new URI(input), new URI(output), cert, password);
        }
        catch (URISyntaxException uriSyntaxException) {
            throw new EngineException(uriSyntaxException.getMessage(), uriSyntaxException);
        }
    }
    
    /**
     * Batch decrypt: inputs and outputs are paired by index, and outputs may hold nulls for
     * in-memory results.
     */
    public String signFilesDetached(final URI[] inputs, final URI[] outputs,
            final String cert, final String password)
            throws EngineException, LibraryException {
        final TaskRequest request = this.createEnvelopeTaskList(inputs, outputs, cert);
        return this.runTaskList(request, password);
    }

    /**
     * Only the cause of the caught exception is passed on, so the exception from the processor
     * itself is not kept in the LibraryException chain.
     */
    public void addInput(URI uri) throws LibraryException {
        try {
            this.processor.addInput(uri);
        }
        catch (Exception ex) {
            throw new LibraryException(ex.getMessage(), ex.getCause());
        }
    }
    
    /**
     * Runs whatever the processor has collected, for example inputs added through addInput.
     */
    public String getSignatureResult() throws Exception {
        return this.processor.execute();
    }
    
    /**
     * Static setup of TaskProcessor, so it applies to all instances and does not depend on any
     * constructor having run.
     */
    public static void initProcessor(final boolean selectorDiscovery,
            final File keystoreLocation,
            final URI trustedListLocation) throws Exception {
        TaskProcessor.init(selectorDiscovery, keystoreLocation,
                trustedListLocation);
    }

    public String processUri(URI uri)
            throws pl.com.galmelix.crypto.common.utils.EngineException {
        return this.processor.process(uri);
    }

    /**
     * The Base64 text is decoded to the raw request bytes before the processor parses them.
     */
    public String processBase64Request(String base64)
            throws pl.com.galmelix.crypto.common.utils.EngineException {
        RequestData request = new RequestData(SignatureLibrary.fromBase64(base64));
        return this.processor.processRequest(request);
    }

    /**
     * Every verification request here uses the mechanism from entry 8 and the signature type from
     * entry 17.
     */
    private VerificationTask createDefaultTask() {
        Mechanism mechanism = new Mechanism();
        mechanism.setValue(strings[8]);
        SignatureType2 signatureType = new SignatureType2();
        signatureType.setValue(strings[17]);
        VerificationTask signatureTask = new VerificationTask();
        signatureTask.setSignatureType(signatureType);
        signatureTask.setMechanism(mechanism);
        return signatureTask;
    }

    /**
     * Walks the signature tree depth-first and adds only leaves. For example, A with children B
     * and C, followed by D, yields nodes B, C, D, and A gets no node of its own.
     */
    private void addSignatureNodes(SignatureWrapper[] wrappers, SignatureNodeList nodeList, boolean withContent)
            throws URISyntaxException {
        for (int i = 0; i < wrappers.length; ++i) {
            if (wrappers[i].getChilds().length > 0) {
                this.addSignatureNodes(wrappers[i].getChilds(), nodeList, withContent);
            } else {
                SignatureNode node = this.createSignatureNode(wrappers[i]);
                // An empty in-memory ContentOutput asks for the signed content to be returned with
                // that node's result.
                if (withContent) {
                    ContentOutput contentOutput = new ContentOutput();
                    contentOutput.setContent(new ByteData());
                    node.setContentOutput(contentOutput);
                }
                nodeList.addNode(node);
            }
        }
    }

    private SignatureNode createSignatureNode(SignatureWrapper signatureWrapper)
            throws URISyntaxException {
        CertificateVerification certificateVerification = new CertificateVerification();
        CertificateCheck ocspSignatureInfo = new CertificateCheck();
        ocspSignatureInfo.setVerificationTime(new VerificationTime());
        // The verification time is the signature's timestamp when it has one; otherwise the
        // VerificationTime stays empty.
        if (signatureWrapper.getSignatureTimeStamp() != null) {
            ocspSignatureInfo.getVerificationTime().setValue(signatureWrapper.getSignatureTimeStamp().getTime());
        }
        certificateVerification.setCheck(ocspSignatureInfo);
        SignatureNode signatureNode = new SignatureNode();
        signatureNode.setId(XmlUtils.generateId());
        // The signature element becomes the node's URI; an element that is not a valid URI throws
        // URISyntaxException.
        signatureNode.setSignatureUri(new URI(signatureWrapper.getSignatureElement()));
        StringParameter parallel = new StringParameter();
        signatureNode.setMode(parallel);
        // Parallel and counter signatures get their mode text (entries 21 and 16), a revocation
        // check and no verification time. Other signatures keep the mode parameter without a value
        // and keep the time set above.
        if (signatureWrapper.getSignatureType().isParallel()) {
            parallel.setValue(strings[21]);
            ocspSignatureInfo.setRevocationCheck(new RevocationCheck());
            ocspSignatureInfo.setVerificationTime((VerificationTime) null);
        } else if (signatureWrapper.getSignatureType().isCounter()) {
            parallel.setValue(strings[16]);
            ocspSignatureInfo.setRevocationCheck(new RevocationCheck());
            ocspSignatureInfo.setVerificationTime((VerificationTime) null);
        }
        signatureNode.setCertificateVerification(certificateVerification);
        return signatureNode;
    }

    /**
     * The common run path: wraps the password in a handler, runs the request without a window, and
     * encodes the returned request as text.
     */
    private String runTaskList(TaskRequest tasklist, String password)
            throws pl.com.galmelix.crypto.common.utils.EngineException, LibraryException {
        try {
            IPasswordHandler passwordHandler;
            // A null or empty password selects NullPasswordHandler; anything else is copied into a
            // char array for InvisiblePasswordHandler.
            if (StringUtils.isEmpty(password)) {
                passwordHandler = new NullPasswordHandler();
            } else {
                passwordHandler = new InvisiblePasswordHandler(password.toCharArray());
            }
            TaskRequest taskRequest = this.processor.doTaskListNoWindow(tasklist, passwordHandler, false);
            // The result bytes are decoded with the encoding of the submitted request, not of the
            // returned one; an unknown encoding name becomes EngineException.
            return new String(taskRequest.encode(""), tasklist.getEncoding());
        }
        catch (UnsupportedEncodingException unsupportedEncodingException) {
            throw new EngineException(unsupportedEncodingException.getMessage(), unsupportedEncodingException);
        }
    }

    public String getProcessorInfo() {
        return this.processor.getInfo();
    }

    /**
     * Returns the processor's info text, so printing an instance shows the processor's state.
     */
    @Override
    public String toString() {
        return this.getProcessorInfo();
    }

    /**
     * Turns the JVM-wide transport flag off, undoing a true value set by the two-argument
     * constructor for every instance.
     */
    public void resetTransport() {
        TransportSettings.setEnabled(false);
    }

}
