/*
 * Builds and writes XML signatures over data given as URIs or transport streams, in detached,
 * enveloping, enveloped, parallel and counter-signature forms. The public entry points store the
 * supplied SigningProperties in the inherited signingProperties field, which every private method
 * reads, so it must be set first. They then route through private branch methods chosen by
 * property flags and by whether the URIs carry a fragment. Each path builds references for the
 * data and for the signed properties, assembles an unsigned SignatureDocument with buildSignature,
 * canonicalizes and hashes one element of its XML, signs that digest with signDigest, completes
 * the result through options.complete and serializes it. When a target node exists, the draft
 * signature is appended to it for hashing, removed, and later appended again in final form.
 */
package pl.com.galmelix.xml.signing;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.logging.LogEvent;
import pl.com.galmelix.logging.LogManager;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.common.utils.MemoryMonitor;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.common.utils.SignatureReader;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.transport.TransportTarget;
import pl.com.galmelix.xml.XmlSource;
import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.link.SitemapBuilder;
import pl.com.galmelix.xml.node.ReferenceBuilder;
import pl.com.galmelix.xml.node.DataObjectFormat;
import pl.com.galmelix.xml.node.SignatureBlock;
import pl.com.galmelix.xml.node.Note;
import pl.com.galmelix.xml.node.Section;
import pl.com.galmelix.xml.node.Content;
import pl.com.galmelix.xml.node.ObjectBuilder;
import pl.com.galmelix.xml.node.XmlSection;
import pl.com.galmelix.xml.elements3.SignatureDocument;
import pl.com.galmelix.xml.elements3.ItemGroup;
import pl.com.galmelix.xml.elements3.Header2;
import pl.com.galmelix.xml.elements3.XmlRecord;
import pl.com.galmelix.xml.elements3.DigestEncryptionMethod;
import pl.com.galmelix.xml.elements3.Channel;

/**
 * Signs data into XML signature documents. It relies on inherited state (signingProperties,
 * signingOptions, options, configuration, algorithms) and on inherited builders such as
 * createReference, createDataObject, createPropertiesReference, buildSignature, signDigest,
 * locateNode and the step counters enterStep and leaveStep.
 */
public class XmlSigner extends AbstractXadesSigner {

    // Message keys and element names, kept encoded and decoded once when the class is loaded
    private static final String[] TEXTS;

    static {
        // Holds up to 32 decoded parts across both packed blocks, and count advances by one for
        // each part decoded.
        String[] texts = new String[32];
        int count = 0;
        // First packed block. Its first part has a fixed length of 18 with no prefix. Each later
        // part is preceded by one character whose code is that part's length.
        String packed = "";
        int length = packed.length();
        int partLength = 18;
        // Per-block key, XORed with the positional mask in decode. The second block uses a
        // different key and initial part length.
        int key = 24;
        boolean secondBlock = false;
        // Starts at -1 because the loop increments before reading, so the first part begins at
        // index 0. After a length prefix is read, the same increment steps past the prefix
        // character.
        int position = -1;
        while (true) {
            position++;
            texts[count++] = decode(packed.substring(position, position + partLength), key);
            // Moves position to the character right after the part. If that character is inside
            // the string, it is the next part's length prefix. For example, a first part of 18
            // chars occupies 0..17, the prefix sits at 18, and the next part starts at 19.
            position += partLength;
            if (position < length) {
                // each following part is prefixed with its length
                partLength = packed.charAt(position);
                continue;
            }
            // Leaves the loop only after the second block has ended. The first time through, the
            // code switches blocks instead of leaving.
            if (secondBlock) {
                break;
            }
            // Switches to the second block. Position, part length and key are reset, but count
            // keeps running, so the second block's parts follow the first block's in TEXTS.
            secondBlock = true;
            packed = "";
            length = packed.length();
            partLength = 4;
            key = 28;
            position = -1;
        }
        TEXTS = texts;
    }

    /**
     * Reverses the encoding by XORing each character with key ^ mask. The mask is picked from
     * seven fixed values by index % 7, so the pattern repeats every seven characters. Because XOR
     * undoes itself, the same routine would also encode. For example, index 9 gives 9 % 7 = 2, so
     * mask 7; with key 24 each such char is XORed with 24 ^ 7 = 31.
     */
    private static String decode(String part, int key)
    {
        char[] chars = part.toCharArray();
        int index = 0;
        // do-while, so the body runs for index 0 before the bound is checked.
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 41;
                    break;
                case 1:
                    mask = 80;
                    break;
                case 2:
                    mask = 7;
                    break;
                case 3:
                    mask = 32;
                    break;
                case 4:
                    mask = 31;
                    break;
                case 5:
                    mask = 96;
                    break;
                default:
                    mask = 61;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        // Interned, so equal decoded texts share a single instance.
        return new String(chars).intern();
    }

    /**
     * Enveloping form: the data from the URI is wrapped as an object inside the signature
     * document, and the signature references that object. The heap check runs first, because the
     * data is loaded into memory.
     */
    private byte[] signUri(URI uriData) throws PasswordException, Exception
    {
        MemoryMonitor.gc(false);
        // Two separate ids: signatureId is given to the signed properties and to buildSignature,
        // while the document id is later copied onto the signed result by serializeSignature.
        String signatureId = XmlUtils.generateId();
        XmlRecord tmpHash = createDataObject(new TransportResource(uriData));
        SignatureDocument signatureDocument = new SignatureDocument();
        signatureDocument.setId(XmlUtils.generateId());
        // Must run before the properties reference is built, because createPropertiesReference
        // takes this object reference as an argument.
        Channel signatureStructure = createObjectReference(tmpHash, signatureDocument);
        Channel p = createPropertiesReference(signatureDocument, uriData, signatureStructure, signatureId);
        // A null node makes serializeSignature produce a standalone signature document rather than
        // inserting it into an existing one.
        return serializeSignature(signatureDocument, buildSignature(signatureStructure, p, signatureId), null);
    }

    /**
     * Detached form: the data is only referenced through createReference and is never embedded as
     * an object.
     */
    private byte[] signUriDataLocation(URI uriData) throws PasswordException, Exception
    {
        String signatureId = XmlUtils.generateId();
        Channel dataObjectStruct = createReference(new TransportResource(uriData));
        SignatureDocument signatureDocument = new SignatureDocument();
        signatureDocument.setId(XmlUtils.generateId());
        Channel p = createPropertiesReference(signatureDocument, uriData, dataObjectStruct, signatureId);
        return serializeSignature(signatureDocument, buildSignature(dataObjectStruct, p, signatureId), null);
    }

    private byte[] signUriPair(URI uriData, URI uriTarget) throws PasswordException, Exception
    {
        return signStreamPair(new TransportResource(uriData), new TransportTarget(uriTarget));
    }

    /**
     * Signs into an existing XML document taken from the target. The data is embedded as an object
     * and the finished signature is appended under the target's fragment node. In-memory target
     * data takes precedence; the target URI is read only when there is none.
     */
    private byte[] signStreamPair(TransportResource res, TransportTarget tar) throws PasswordException, Exception
    {
        String signatureId = XmlUtils.generateId();

        byte[] externalSignature = tar.getInputData() != null ? tar.getInputData()
                : DataReader.readData(tar.getUri());

        // The fragment selects the node under which the signature is later inserted;
        // serializeSignature appends to it and returns the whole owning document.
        Node signatureRootNode = XmlUtils.parseNode(tar.getFragment(), externalSignature);
        XmlRecord tmpHash = createDataObject(res);
        SignatureDocument signatureDocument = new SignatureDocument();
        signatureDocument.setId(XmlUtils.generateId());
        Channel dataObjectStruct = createEmbeddedObjectReference(tmpHash, signatureDocument, signatureRootNode);
        Channel p = createEmbeddedPropertiesReference(signatureRootNode, signatureDocument, res.getUri(),
                dataObjectStruct, signatureId);
        return serializeSignature(signatureDocument, buildSignature(dataObjectStruct, p, signatureId),
                signatureRootNode);
    }

    private byte[] signUriPairEnveloped(URI uriData, URI uriTarget) throws PasswordException, Exception
    {
        return signStreamPairEnveloped(new TransportResource(uriData), new TransportTarget(uriTarget));
    }

    /**
     * Same as signStreamPair except that the data is only referenced, not embedded. The properties
     * reference therefore uses the reference's URI rather than the resource URI.
     */
    private byte[] signStreamPairEnveloped(TransportResource res, TransportTarget tar)
            throws PasswordException, Exception
    {
        Log.log(MessageManager.getMessage(TEXTS[19]));

        byte[] externalSignature = tar.getInputData() != null ? tar.getInputData()
                : DataReader.readData(tar.getUri());

        String signatureId = XmlUtils.generateId();
        Node signatureRootNode = XmlUtils.parseNode(tar.getFragment(), externalSignature);
        SignatureDocument signatureDocument = new SignatureDocument();
        signatureDocument.setId(XmlUtils.generateId());
        Channel dataObjectStruct = createReference(res);
        Channel p = createEmbeddedPropertiesReference(signatureRootNode, signatureDocument,
                dataObjectStruct.getUri(), dataObjectStruct, signatureId);
        return serializeSignature(signatureDocument, buildSignature(dataObjectStruct, p, signatureId),
                signatureRootNode);
    }

    /**
     * The data-attach flag decides between embedding the data as an object inside the target
     * document and only referencing it.
     */
    private byte[] signUriPairAttached(URI uriData, URI uriTarget) throws PasswordException, Exception
    {
        if(signingProperties.isDataAttach())
        {
            return signUriPair(uriData, uriTarget);
        }
        else
        {
            return signUriPairEnveloped(uriData, uriTarget);
        }
    }

    /**
     * ASiC output never embeds the data, even when data attach is requested; the data is then only
     * referenced.
     */
    private byte[] signUriDetached(URI uriData) throws PasswordException, Exception
    {
        if(signingProperties.isDataAttach() && !signingProperties.isAsic())
        {
            return signUri(uriData);
        }
        else
        {
            return signUriDataLocation(uriData);
        }
    }

    /**
     * Detached signature inserted into an existing document. The document at signatureUri is read
     * and parsed at its fragment, and that node receives the signature, while dataUri is only
     * referenced.
     */
    private byte[] signFragmentPair(URI dataUri, URI signatureUri) throws PasswordException, Exception
    {
        String signatureId = XmlUtils.generateId();

        byte[] dataObjectBytes = DataReader.readData(signatureUri);

        Node embeddedSignatureRootNode = XmlUtils.parseNode(signatureUri.getFragment(), dataObjectBytes);

        Channel dataObjectStruct = createReference(new TransportResource(dataUri));
        SignatureDocument signatureDocument = new SignatureDocument();
        signatureDocument.setId(XmlUtils.generateId());

        Channel p = createEmbeddedPropertiesReference(embeddedSignatureRootNode, signatureDocument,
                dataObjectStruct.getUri(), dataObjectStruct, signatureId);
        return serializeSignature(signatureDocument, buildSignature(dataObjectStruct, p, signatureId),
                embeddedSignatureRootNode);
    }

    /**
     * Embeds a node from one document into a signature placed inside another. The data node is
     * located by the data URI's fragment, and its canonical bytes become the embedded object. The
     * signature goes under the node named by the target URI's fragment.
     */
    private byte[] signEmbeddedPair(URI uriData, URI uriTarget) throws PasswordException, Exception
    {
        String signatureId = XmlUtils.generateId();

        byte[] dataObjectBytes = DataReader.readData(uriData);
        byte[] externalSignatureBytes = DataReader.readData(uriTarget);

        Node signatureRootNode = XmlUtils.parseNode(uriTarget.getFragment(), externalSignatureBytes);

        Node embeddedSignatureRootNode = locateNode(uriData.getFragment(), dataObjectBytes);

        // Canonicalizing with the same algorithms used for signing turns the located node into
        // stable bytes before it is wrapped as the object content.
        byte[] embeddedXMLBytes = XmlUtils.canonicalize(algorithms, embeddedSignatureRootNode);

        XmlRecord tmpHash =
                createDataObject(new TransportResource(embeddedXMLBytes));

        SignatureDocument signatureDocument = new SignatureDocument();
        signatureDocument.setId(XmlUtils.generateId());
        Channel dataObjectStruct = createEmbeddedObjectReference(tmpHash, signatureDocument, signatureRootNode);
        Channel p = createEmbeddedPropertiesReference(signatureRootNode, signatureDocument, uriData,
                dataObjectStruct, signatureId);
        return serializeSignature(signatureDocument, buildSignature(dataObjectStruct, p, signatureId),
                signatureRootNode);
    }

    /**
     * Standalone detached signature whose single data reference points at the URI.
     */
    private byte[] signDetachedUri(URI uriData) throws PasswordException, Exception
    {
        String signatureId = XmlUtils.generateId();

        Channel dataObjectStruct = createReference(new TransportResource(uriData));
        SignatureDocument signatureDocument = new SignatureDocument();
        signatureDocument.setId(XmlUtils.generateId());
        Channel p = createPropertiesReference(signatureDocument, uriData, dataObjectStruct, signatureId);
        return serializeSignature(signatureDocument, buildSignature(dataObjectStruct, p, signatureId), null);
    }

    /**
     * Standalone enveloping signature over a fragment of the source document. Only the canonical
     * form of the node named by the URI fragment is embedded, not the whole file.
     */
    private byte[] signEmbeddedUri(URI uriData) throws PasswordException, Exception
    {
        String signatureId = XmlUtils.generateId();

        byte[] embeddedXMLBytes = DataReader.readData(uriData);
        Node embeddedObjectNode = locateNode(uriData.getFragment(), embeddedXMLBytes);

        byte[] serializedObject = XmlUtils.canonicalize(algorithms, embeddedObjectNode);

        XmlRecord tmpHash =
                createDataObject(new TransportResource(serializedObject));

        SignatureDocument signatureDocument = new SignatureDocument();
        signatureDocument.setId(XmlUtils.generateId());

        Channel dataObjectStruct = createObjectReference(tmpHash, signatureDocument);
        Channel p = createPropertiesReference(signatureDocument, uriData, dataObjectStruct, signatureId);
        return serializeSignature(signatureDocument, buildSignature(dataObjectStruct, p, signatureId), null);
    }

    /**
     * Without a target fragment there is no insertion point, so the result is a parallel,
     * enveloping or detached standalone signature. With a fragment, the signature is inserted into
     * the target document, where parallel mode is refused.
     */
    private byte[] signByFragment(URI dataUri, URI targetUri) throws PasswordException, Exception
    {
        if(targetUri.getFragment() == null || targetUri.getFragment().length() == 0) {
            if(signingProperties.isParallelSignature())
            {
                return addSignatureToUris(dataUri, targetUri, signingProperties);
            }
            if(signingProperties.isDataAttach())
            {
                return signEmbeddedUri(dataUri);
            }
            return signDetachedUri(dataUri);
        }

        if(signingProperties.isParallelSignature()) {
            throw new Exception(TEXTS[20]);
        }

        if(signingProperties.isDataAttach())
        {
            return signEmbeddedPair(dataUri, targetUri);
        }
        else
        {
            return signFragmentPair(dataUri, targetUri);
        }
    }

    /**
     * Counter-signs an existing signature in the same file. A new signature referencing docUri is
     * drafted and placed temporarily under the main signature node, and its element found by local
     * name TEXTS[2] is canonicalized and hashed. The draft is then removed, the digest signed, and
     * the completed signature appended under the node that sigUri's fragment names.
     */
    private byte[] signCounterSignature(URI docUri, URI sigUri) throws PasswordException, Exception
    {
        String attributeId = XmlUtils.generateId();
        byte[] mainSignatureBytes = DataReader.readData(docUri);
        Node mainSignatureNode = XmlUtils.parseNode(docUri.getFragment(), mainSignatureBytes);

        // sdummy collects the objects created while building the properties reference; they are
        // copied onto the signed document further down, since signDigest's result does not carry
        // them.
        SignatureDocument sdummy = new SignatureDocument();
        Channel cdummy = createReference(new TransportResource(docUri));
        SignatureDocument sigdummy = buildSignature(cdummy,
                createEmbeddedPropertiesReference(mainSignatureNode, sdummy, cdummy.getUri(), cdummy, attributeId),
                attributeId);

        Log.log(MessageManager.getMessage(TEXTS[17]));

        // Appending with the main document's encoding means the hashed element is canonicalized as
        // part of that document.
        Node check = XmlUtils.appendNamespacedXml(mainSignatureNode, sigdummy
                .toXml("", mainSignatureNode.getOwnerDocument().getXmlEncoding()));

        Node signatureNode = XmlUtils.findNodeByLocalName(TEXTS[2], check);

        byte[] signatureBytes = XmlUtils.canonicalize(algorithms, signatureNode);

        byte[] hashedSignature = signingProperties.getPublicProvider().hashMessage(signatureBytes, signingProperties
                .getDigestAlgorithm());

        // The draft must be removed before the final signature is appended, otherwise the document
        // would hold both.
        XmlUtils.removeNode(mainSignatureNode, check);

        Log.log(MessageManager.getMessage(TEXTS[1]));

        SignatureDocument p = signDigest(sigdummy, hashedSignature, signingProperties.getDigestAlgorithm());

        // Gives the signature the same id that the signed properties were built with, so they
        // match.
        p.setId(attributeId);
        p.setObjects(sdummy.getObjects());

        Node unsignedPropertiesTarget = XmlUtils.findNodeInDocument(sigUri.getFragment(), mainSignatureNode
                .getOwnerDocument());

        // The final insertion point is looked up in the main signature's own document, so the
        // result is serialized as one document containing both signatures.
        if (unsignedPropertiesTarget != null)
            XmlUtils.appendXmlString(unsignedPropertiesTarget,
                    options.complete(p, signingProperties, signingOptions).toXml("", mainSignatureNode
                            .getOwnerDocument().getXmlEncoding()));
        else {
            throw new Exception(MessageManager.getMessage(TEXTS[13]));
        }

        return DomSerializer.serializeDocument(unsignedPropertiesTarget.getOwnerDocument());
    }

    /**
     * Non-parallel routing: no target fragment gives a standalone signature, and a fragment gives
     * insertion into the target document.
     */
    private byte[] signByFragmentOrUri(URI dataUri, URI targetUri) throws PasswordException, Exception
    {
        if(targetUri.getFragment() == null || targetUri.getFragment().length() == 0) {
            return signUriDetached(dataUri);
        } else {
            return signUriPairAttached(dataUri, targetUri);
        }
    }

    /**
     * Same file path for data and target means the signature goes back into the data's document:
     * parallel signing, stream counter-signature, or fragment-based counter-signature. A fragment
     * is required unless counter-signature mode is on. A null dataUri takes the second branch.
     */
    private byte[] signByParallelMode(URI dataUri, URI targetUri)
            throws PasswordException, Exception
    {
        if (dataUri != null && dataUri.getPath().equals(targetUri.getPath()))
        {
            if (signingProperties.isParallelSignature())
            {
                return addSignatureToUris(dataUri, targetUri, signingProperties);
            }

            if (!signingProperties.isCounterSignature()
                    && ((targetUri.getFragment() == null)
                    || (targetUri.getFragment().length() == 0)))
            {
                throw new Exception(MessageManager.getMessage(TEXTS[13]));
            }

            if (signingProperties.isCounterSignature())
            {
                return signCounterSignatureStream(dataUri, targetUri);
            }
            return signCounterSignature(dataUri, targetUri);
        }
        else
        {
            if (signingProperties.isCounterSignature())
                return signCounterSignatureStream(dataUri, targetUri);
            return signByFragment(dataUri, targetUri);
        }
    }

    /**
     * Signs, then writes the result to targetUri. A source without a fragment in non-parallel mode
     * goes through signByFragmentOrUri. All other cases, including a null source, go through
     * signByParallelMode. Writing is wrapped in step 2 of the progress counters.
     */
    public void saveSignedDocument(URI sourceUri, URI targetUri, SigningProperties signingProperties)
            throws PasswordException, Exception
    {
        MemoryMonitor.gc(false);
        this.signingProperties = signingProperties;
        byte[] signatureStreamBytes;

        Log.log(MessageManager.getMessage(TEXTS[9]));

        if (sourceUri != null && (sourceUri.getFragment() == null || sourceUri.getFragment().length() == 0))
        {
            if (this.signingProperties.isParallelSignature())
            {
                signatureStreamBytes = signByParallelMode(sourceUri, targetUri);
            }
            else
            {
                signatureStreamBytes = signByFragmentOrUri(sourceUri, targetUri);
            }
        }
        else {
            signatureStreamBytes = signByParallelMode(sourceUri, targetUri);
        }

        Log.log(MessageManager.getMessage(TEXTS[23]));

        enterStep(2);

        Log.log(MessageManager.getMessage(TEXTS[3]));
        LogManager.logEvent(Level.INFO, LogEvent.SAVE_DOCUMENT_START);

        // Pretty printing is on by default. It is switched off when the source scheme is missing
        // or equals TEXTS[24], and switched back on for counter-signatures written through the
        // local branch.
        boolean formatPrettyPrint = true;

        String signatureUriScheme = targetUri.getScheme();

        if(sourceUri != null && (sourceUri.getScheme() == null
                || sourceUri.getScheme().equals(TEXTS[24]))) {
            formatPrettyPrint = false;
        }

        // A missing target scheme or one equal to TEXTS[30] writes directly. ASiC output goes to a
        // container, Base64 mode writes a formatted file at the target path, and the rest is
        // written as raw bytes.
        if(signatureUriScheme == null || signatureUriScheme.equals(TEXTS[30])) {
            if (this.signingProperties.isCounterSignature()) {
                formatPrettyPrint = true;
            }

            if (this.signingProperties.isAsic()) {
                SignatureReader.save(signatureStreamBytes, SignatureType.XAdES_BES, sourceUri, targetUri);
            }
            else if (this.signingProperties.isEncodeToBase64()) {
                XmlWriter.writeFile(new ByteArrayInputStream(signatureStreamBytes), new File(targetUri.getPath()), formatPrettyPrint);
            }
            else {
                DataWriter.writeData(targetUri, signatureStreamBytes);
            }
        }
        else
        {
            // Any other scheme first formats into a temporary file, then streams that file to the
            // target and deletes it.
            signatureUriScheme = TEXTS[16];
            File tmpDocumentFile = XmlSource.createTempFile(signatureUriScheme);
            XmlWriter.writeFile(new ByteArrayInputStream(signatureStreamBytes), tmpDocumentFile, formatPrettyPrint);
            FileInputStream fileStream = new FileInputStream(tmpDocumentFile);
            DataWriter.writeData(targetUri, fileStream);
            fileStream.close();
            tmpDocumentFile.delete();
        }

        LogManager.logEvent(Level.INFO, LogEvent.SAVE_DOCUMENT_END);

        Log.log(MessageFormat.format(MessageManager.getMessage(TEXTS[10]),
                ByteUtils.toDisplayString(targetUri)));
        leaveStep(2);
    }

    /**
     * Enveloping signature over a stream resource, written to the target's output stream with
     * formatting. A target that buffers its output is then flushed to its URI in a separate write.
     */
    private void writeSignedStream(TransportResource dataResource, TransportTarget target)
            throws PasswordException, Exception
    {
        String signatureOptionsId = XmlUtils.generateId();

        byte[] embeddedXMLBytes = null;
        Channel cdummy;

        XmlRecord tmpHash =
                createDataObject(dataResource);

        SignatureDocument sdummy = new SignatureDocument();
        sdummy.setId(XmlUtils.generateId());
        cdummy = createObjectReference(tmpHash, sdummy);

        Channel p = createPropertiesReference(sdummy, dataResource.getUri(), cdummy, signatureOptionsId);
        embeddedXMLBytes = serializeSignature(sdummy, buildSignature(cdummy, p, signatureOptionsId), null);

        enterStep(2);

        OutputStream os = target.getOutputStream();
        XmlWriter.write(new ByteArrayInputStream(embeddedXMLBytes), os, true);

        if(target.requiresWrite()) {
            DataWriter.writeData(target.getUri(), target.getOutputData());
        }

        leaveStep(2);
    }

    /**
     * Detached signature over a stream resource. The raw serialized bytes go straight to the
     * target with no formatting pass.
     */
    private void writeDetachedStream(TransportResource dataResource, TransportTarget target)
            throws PasswordException, Exception
    {
        String signatureOptionsId = XmlUtils.generateId();
        byte[] embeddedXMLBytes = null;

        Channel cdummy = createReference(dataResource);

        SignatureDocument sdummy = new SignatureDocument();
        sdummy.setId(XmlUtils.generateId());

        Channel p = createPropertiesReference(sdummy, dataResource.getUri(), cdummy, signatureOptionsId);
        embeddedXMLBytes = serializeSignature(sdummy, buildSignature(cdummy, p, signatureOptionsId), null);

        enterStep(2);

        DataWriter.writeData(target, embeddedXMLBytes);

        leaveStep(2);
    }

    /**
     * Records the data location before signing so later steps can read it. Attach mode, or a
     * resource without an identifier, produces an embedded object. When the target already holds
     * input data, the signature is inserted into that document instead of written standalone.
     */
    public void signStreams(TransportResource dataResource, TransportTarget target, SigningProperties signingProperties)
            throws PasswordException, Exception
    {
        this.signingProperties = signingProperties;
        this.signingProperties.setDataLocation(dataResource.getUri());

        String log = MessageManager.getMessage(TEXTS[7]);
        Log.log(log);

        if (signingProperties.isDataAttach() || dataResource.getIdentifier() == null)
        {
            if (target.getInputData() == null) {
                writeSignedStream(dataResource, target);
            }
            else {
                // Existing target content becomes the host document; the whole document, with the
                // signature added, is written back formatted.
                byte[] signedBytes = signStreamPair(dataResource, target);

                enterStep(2);
                OutputStream os = target.getOutputStream();
                XmlWriter.write(new ByteArrayInputStream(signedBytes), os, true);

                if(target.requiresWrite()) {
                    DataWriter.writeData(target.getUri(), target.getOutputData());
                }

                leaveStep(2);
            }
        }
        else
        {
            if (target.getInputData() == null) {
                writeDetachedStream(dataResource, target);
            }
            else {
                // Reference-only signature inserted into the target's existing document and
                // written unformatted.
                byte[] signedBytes = signStreamPairEnveloped(dataResource, target);

                enterStep(2);
                DataWriter.writeData(target, signedBytes);
                leaveStep(2);
            }
        }

        Log.log(MessageManager.getMessage(TEXTS[11]));
    }

    /**
     * Adds a parallel signature beside the first signature found at sigUri. Every reference of
     * that signature is first re-digested and checked against its stored value, so mismatching
     * data stops the process with TEXTS[26]. The new signature reuses the chosen data reference,
     * adds a reference to fresh qualifying properties, and is placed next to the existing
     * signatures. Only the serialized parent element is returned.
     */
    public byte[] addSignatureToUris(URI dataUri, URI sigUri, SigningProperties signingProperties)
            throws Exception
    {
        SignatureDocument sigDocs[] = SignatureHelper.readSignatures(sigUri, false);

        if (sigDocs == null || sigDocs.length == 0)
            throw new Exception(TEXTS[14]);

        // Only the first signature read is verified and used as the source of the data reference.
        SignatureDocument sdummy = sigDocs[0];

        VerifyingProperties verifyingProperties = new VerifyingProperties();
        verifyingProperties.addReferenceWrapper(new ReferenceWrapper(dataUri));

        VerifyingResultWrapper verifyingResultWrapper = new VerifyingResultWrapper();

        // The resolved signature location lets the digest check resolve relative references
        // against the signature file.
        if (sigUri != null)
        {
            URI signatureLocation = ByteUtils.resolveUri(sigUri, true, true);
            verifyingProperties.setSignatureFileLocation(signatureLocation);
        }

        Channel dataObject = null;
        byte[] digestValue = null;

        for (int i = 0; i < sdummy.getSignedInfo().getReferences().size(); i++)
        {
            Channel dob = null;
            try
            {
                dob = (Channel) sdummy.getSignedInfo().getReferences().get(i);

                byte[] tmpDigestValue =
                        ReferenceDigester.verifyReferenceDigest(sdummy,
                                dob, null, verifyingResultWrapper, verifyingProperties, false);

                String tmpSavedDigestValueBase64 = dob.getDigestValue().getValue();
                byte[] tmpSavedDigestValue = signingProperties.getPublicProvider()
                        .b64ToBin(tmpSavedDigestValueBase64);

                // A reference with an empty id is taken as the data reference, as is one with no
                // id while none has been chosen yet. If its URI is empty, the whole signature file
                // is instead signed by XmlSigner2 with this signer's configuration and options,
                // and that output is returned at once.
                if ((dataObject == null && dob.getId() == null) || dob.getId().isEmpty()) {
                    if (dob.getUri().toString().equalsIgnoreCase(""))  {

                           XmlSigner2 signer3 = new XmlSigner2();
                           TransportResource resource =
                                       new TransportResource(sigUri);
                           TransportTarget target = new TransportTarget();

                           signer3.setConfiguration(this.configuration);
                           signer3.setSigningOptions(this.signingOptions);
                           signer3.setOptions(this.options);

                           signer3.sign(resource, target, signingProperties);
                           return target.getOutputData();

                    }

                    dataObject = dob;
                    digestValue = tmpDigestValue;
                }

                // Runs for every reference, not only the chosen one, so any altered referenced
                // data aborts the parallel signature.
                if (!ByteUtils.areEqual(tmpSavedDigestValue, tmpDigestValue))
                {
                    throw new Exception(MessageManager.getMessage(TEXTS[26]));
                }
            } catch (FileNotFoundException e)
            {
                // A missing referenced file is reported with the reference URI and the original
                // message.
                throw new Exception(TEXTS[18] + dob.getUri().toASCIIString()
                        + TEXTS[4] + e.getMessage());
            }
        }

        String attributeId = XmlUtils.generateId();
        SignatureDocument sigUpdated = new SignatureDocument();
        List<XmlRecord> crRecords = new ArrayList<XmlRecord>();
        signingProperties.getPublicProvider().binToB64(digestValue);

        SignatureBlock signatureBlock = null;

        // The reused data reference gets a fresh id in the new signature.
        dataObject.setId(XmlUtils.generateId());
        // Qualifying properties are built only when the source signature is not plain XMLDSIG.
        // They reuse its unsigned properties note with the data object format cleared, and target
        // attributeId, which becomes the new signature's id.
        if(!sdummy.getSignatureType().isXMLDSIG()) {
            SignatureBlock targetSignatureBlock = DigestTrace.extractSignatureBlock(sdummy);
            Log.log(MessageManager.getMessage(TEXTS[28]));
            Note unsignedProperties = targetSignatureBlock.getQualifyingProperties().getNote();
            unsignedProperties.setDataObjectFormat((DataObjectFormat) null);
            prepareNote(unsignedProperties);
            Content unsignedDataObjectProperties = createContent();

            Section qualifyingProperties = new Section();

            qualifyingProperties.setId(XmlUtils.generateId());
            qualifyingProperties.setNote(unsignedProperties);
            qualifyingProperties.setContent(unsignedDataObjectProperties);
            signatureBlock = new SignatureBlock();
            signatureBlock.setQualifyingProperties(qualifyingProperties);
            signatureBlock.setId(XmlUtils.generateId());
            signatureBlock.setTarget("" + attributeId);
            Log.log(MessageManager.getMessage(TEXTS[31]));
            XmlRecord r = new XmlRecord();
            r.setSignatureBlock(signatureBlock);

            crRecords.add(r);
        }

        sigUpdated.setObjects(crRecords);

        // The record is rendered and parsed on its own so the qualifying properties node can be
        // found by id and canonicalized.
        Document sigUpdatedDocument = XmlUtils.parseDocumentQuietly(sigUpdated.toXml(
                "", signingProperties.getEncoding()));

        byte[] digestUriValue = null;
        String digestUriValueBase64 = null;
        URI uriDoc = null;

        // When the requested type is plain XMLDSIG, uriDoc and the digest stay null and the second
        // reference is built without them.
        if (!signingProperties.getSignatureType().isXMLDSIG())
        {
            Node targetNode = XmlUtils.findNodeById(signatureBlock.getQualifyingProperties().getId(), sigUpdatedDocument);
            byte[] nodeBytes = XmlUtils.canonicalize(algorithms, targetNode);
            digestUriValue = signingProperties.getPublicProvider().hashMessage(nodeBytes, signingProperties.getDigestAlgorithm());
            digestUriValueBase64 = signingProperties.getPublicProvider().binToB64(digestUriValue);
            // The reference URI is the qualifying properties id; the literal concatenation turns
            // it into a string.
            uriDoc = new URI("" + signatureBlock.getQualifyingProperties().getId());
        }

        DigestEncryptionMethod refSignature2 = new DigestEncryptionMethod();
        refSignature2.setAlgorithm(algorithms.toString());

        Channel ta = createDigestReference(uriDoc, digestUriValueBase64);
        ta.setType(TEXTS[21]);

        // A transform naming the signer's canonicalization is added to the properties reference
        // unless that canonicalization is C14N_OMMIT_COMMENTS.
        if(this.algorithms != CanonicalizationMethods.C14N_OMMIT_COMMENTS)
        {
            Header2 refSignature = new Header2();
            refSignature.setTransform(refSignature2);
            ta.setTransforms(refSignature);
        }

        SignatureDocument gardedSignature = buildSignature(dataObject, ta, attributeId);

        Log.log(MessageManager.getMessage(TEXTS[25]));

        Document sig2 = XmlUtils.parseDocumentQuietly(gardedSignature.toXml("", signingProperties.getEncoding()));

        // The element found by local name TEXTS[8] in the standalone rendering is what gets
        // canonicalized, hashed and signed.
        Node sig3 = XmlUtils.findNodeByLocalName(TEXTS[8], sig2);

        byte[] sigBytes3 = XmlUtils.canonicalize(algorithms, sig3);

        byte[] sigHashed3 = signingProperties.getPublicProvider().hashMessage(sigBytes3, signingProperties
                .getDigestAlgorithm());

        Log.log(MessageManager.getMessage(TEXTS[22]));

        SignatureDocument p = signDigest(gardedSignature, sigHashed3, signingProperties.getDigestAlgorithm());
        // The records and id are set again on signDigest's result, in the same way as the other
        // paths.
        p.setObjects(crRecords);
        p.setId(attributeId);

        // For XAdES options, the signing attributes are derived from the new qualifying properties
        // before completion.
        if (signingOptions != null && signingOptions.getSignatureType().isXAdES())
            signingOptions.setAttributes(DigestTrace.attributes(signatureBlock.getQualifyingProperties(),
                    signingProperties.getDigestAlgorithm(), null));

        SignatureDocument unsignedSignature = options.complete(p, signingProperties, signingOptions);

        ItemGroup cossig = new ItemGroup();
        cossig.setId(XmlUtils.generateId());
        byte[] enveloped = null;

        Node signatureNode = sdummy.getNode();
        Document toolsdocument = signatureNode.getOwnerDocument();

        // If the original document already has a TEXTS[15] element, the new signature is appended
        // there. Otherwise a fresh ItemGroup wrapper is parsed, and all signatures read from
        // sigUri are moved under its TEXTS[12] element first.
        Node parentSigNode = XmlUtils.findNodeByLocalName(TEXTS[15], toolsdocument);

        if (parentSigNode == null) {
            cossig.toXml("", toolsdocument.getXmlEncoding());
            sig2 = XmlUtils.parseDocumentQuietly(cossig.toXml(
                    "", signingProperties.getEncoding()));
            parentSigNode = XmlUtils.findNodeByLocalName(TEXTS[12], sig2);

            for (int i = 0; i < sigDocs.length; i++)
            {
                XmlUtils.appendNode(parentSigNode, sigDocs[i].getNode());
            }
        }

        XmlUtils.appendNamespacedXml(parentSigNode, unsignedSignature.toXml("", toolsdocument
                .getXmlEncoding()));

        // Serializes only the parent element, not the full document it lives in.
        enveloped = DomSerializer.serialize(parentSigNode);
        return enveloped;
    }

    /**
     * Counter-signs the element named by uriAttribute inside signatureBytes. That element's
     * canonical digest becomes reference ta, and a properties reference is embedded for the
     * signature block of the enclosing signature. The draft is appended under the signature block,
     * hashed at element TEXTS[2], removed and signed. The final parts are then inserted at the
     * spot chosen by prepareSignatureParts.
     */
    private byte[] signBytes(byte[] signatureBytes, URI dataUri, String uriAttribute)
            throws Exception
    {
        String signatureOptionsId = XmlUtils.generateId();
        PublicProvider provider = (PublicProvider) signingProperties.getPublicProvider();
        Node signatureRootNode = XmlUtils.parseNodeFromStream(uriAttribute,
                new ByteArrayInputStream(signatureBytes));
        // The enclosing signature is rebuilt from the parent of the parsed node, and its signature
        // block is the temporary host for the draft.
        SignatureBlock signatureBlock = DigestTrace.extractSignatureBlock(
                SignatureDocument.fromNode(signatureRootNode.getParentNode()));

        Node rootDataObject = locateNode(uriAttribute, signatureBytes);

        byte[] encodedData = XmlUtils.canonicalize(algorithms, rootDataObject);
        String hashedData = provider.binToB64(provider.hashMessage(encodedData, signingProperties.getDigestAlgorithm()));
        SignatureDocument sdummy = new SignatureDocument();
        Channel ta = createDigestReference(new URI("" + uriAttribute), hashedData);
        Channel tp = createEmbeddedPropertiesReference(signatureRootNode, sdummy, dataUri, ta, signatureOptionsId);
        SignatureDocument signatureDocument = buildSignature(ta, tp, signatureOptionsId);

        Log.log(MessageManager.getMessage(TEXTS[17]));

        byte[] sigdocument = signatureDocument.toXml(
                "", signatureRootNode.getOwnerDocument().getXmlEncoding());

        Node check = XmlUtils.appendNamespacedXml(signatureBlock.getNode(), sigdocument);

        Node sigcheck = XmlUtils.findNodeByLocalName(TEXTS[2], check);

        byte[] sigBytes = provider.hashMessage(XmlUtils.canonicalize(algorithms, sigcheck),
                signingProperties.getDigestAlgorithm());

        XmlUtils.removeNode(signatureBlock.getNode(), check);

        Log.log(MessageManager.getMessage(TEXTS[1]));

        SignatureDocument p = signDigest(signatureDocument, sigBytes, signingProperties.getDigestAlgorithm());
        p.setId(signatureOptionsId);
        p.setObjects(sdummy.getObjects());

        // The fragment must resolve in the same document, otherwise signing stops with TEXTS[6].
        Node signatureContainer = XmlUtils.findNodeInDocument(uriAttribute, signatureRootNode
                .getOwnerDocument());
        if (signatureContainer == null) {
            throw new Exception(MessageManager.getMessage(TEXTS[6]));
        }

        // Picks the deepest existing container under the enclosing signature and the XML fragment
        // to append there.
        SignatureParts ds = prepareSignatureParts(
                signatureRootNode.getParentNode(), p);

        XmlUtils.appendXmlString(ds.getNode(), ds.getContent());

        Document output = signatureContainer.getOwnerDocument();
        // For XAdES_C, XAdES_T and XAdES_A, the updated document is re-parsed. The signature whose
        // id matches p is completed a second time, and its document becomes the output.
        if (signingProperties.getSignatureType().equals(SignatureType.XAdES_C) || signingProperties.getSignatureType().equals(SignatureType.XAdES_T)
                || signingProperties.getSignatureType().equals(SignatureType.XAdES_A))
        {

            SignatureDocument sigDocs[] = SignatureHelper.parseSignatures(
                    DomSerializer.serialize(signatureContainer.getOwnerDocument()), false);
            for (int i = 0; i < sigDocs.length; i++)
            {
                if (p.getId().equals(sigDocs[i].getId()))
                {
                    options.complete(sigDocs[i], signingProperties, null);
                    output = sigDocs[i].getNode().getOwnerDocument();
                }
            }
        }

        byte[] out = DomSerializer.serialize(output);
        return out;
    }

    /**
     * Loads the whole data resource into memory and counter-signs the element named by the data
     * URI's fragment.
     */
    private byte[] signCounterSignatureStream(URI dataUri, URI targetUri) throws PasswordException, Exception
    {
        String uriAttribute =
            dataUri.getFragment();
        TransportResource res = new TransportResource(dataUri);
        ByteArrayOutputStream baos =
                new ByteArrayOutputStream();

        InputStream signatureStream = null;
        byte signatureBytes[] = null;
        try {
           signatureStream = DataReader.openStream(res);
           XmlWriter.copy(signatureStream, baos);
        }
        finally
        {
            // Close has its own try, so a close failure, including a null stream after a failed
            // open, does not replace the original exception.
            try {
                signatureStream.close();
            }
            catch(Exception e) { }
        }

        signatureBytes = baos.toByteArray();

        return signBytes(signatureBytes, dataUri, uriAttribute);
    }

    /**
     * Counter-signs bytes read from a resource with no data URI and writes the result raw inside
     * progress step 2.
     */
    private void signStreamWithId(TransportResource dataResource, TransportTarget target, String uriAttribute)
            throws PasswordException, Exception
    {
        byte[] embeddedXMLBytes = null;
        embeddedXMLBytes = signBytes(DataReader.readBytes(dataResource), null, uriAttribute);

        enterStep(2);
        DataWriter.writeData(target, embeddedXMLBytes);
        leaveStep(2);
    }

    /**
     * Stores the properties before signing, since signBytes reads them through the field.
     */
    public void signStreamWithProperties(TransportResource dataResource, TransportTarget target,
            String uriAttribute, SigningProperties signingProperties) throws PasswordException, Exception
    {
        this.signingProperties = signingProperties;

        String log = MessageManager.getMessage(TEXTS[7]);
        Log.log(log);

        signStreamWithId(dataResource, target, uriAttribute);

        log = MessageManager.getMessage(TEXTS[11]);
        Log.log(log);
    }

    /**
     * Walks the first-level children for a TEXTS[5] element, then its first TEXTS[27] child, then
     * its first TEXTS[0] child, then a TEXTS[29] child. The deeper the match, the less wrapper XML
     * is generated: the reference alone, the section with the reference, or the whole object
     * element. All use the signature block's namespace and its document's encoding. Null is
     * returned when no TEXTS[5] element has a TEXTS[27] child.
     */
    private SignatureParts prepareSignatureParts(Node sigobjectNode, SignatureDocument sigdocument)
            throws Exception
    {
        SignatureParts returnedValue = new SignatureParts(this, null);

        // Three nested wrappers (object, section, reference) are built once; which one is rendered
        // depends on how deep the walk gets.
        ObjectBuilder dataObjectElement = new ObjectBuilder();
        dataObjectElement.setId(XmlUtils.generateId());

        XmlSection dataObject = new XmlSection();
        ReferenceBuilder r = new ReferenceBuilder();
        r.setSignature(sigdocument);

        ArrayList<ReferenceBuilder> els = new ArrayList<ReferenceBuilder>();
        els.add(r);

        dataObject.setReferences(els);
        dataObjectElement.setSection(dataObject);
        NodeList nl = sigobjectNode.getChildNodes();

        for (int i = 0; i < nl.getLength(); i++)
        {
            String lname = nl.item(i).getLocalName();

            // Non-element children have a null local name and are skipped.
            if (lname == null || !lname.equals(TEXTS[5]))
                continue;

            NodeList nl2 = nl.item(i).getChildNodes();
            for (int i2 = 0; i2 < nl2.getLength(); i2++)
            {
                lname = nl2.item(i2).getLocalName();
                if (lname == null || !lname.equals(TEXTS[27]))
                    continue;

                SignatureBlock u1 = SignatureBlock.fromNode(nl2.item(i2));

                NodeList nl3 = nl2.item(i2).getChildNodes();

                for (int i3 = 0; i3 < nl3.getLength(); i3++)
                {
                    lname = nl3.item(i3).getLocalName();
                    if (lname == null || !lname.equals(TEXTS[0]))
                        continue;

                    Node dataObjectNode = nl3.item(i3);

                    NodeList nl4 = dataObjectNode.getChildNodes();

                    for (int i4 = 0; i4 < nl4.getLength(); i4++)
                    {
                        Node n = nl4.item(i4);
                        if (n != null && n.getLocalName() != null
                                && n.getLocalName().equals(TEXTS[29]))
                        {
                            returnedValue.setNode(nl4.item(i4));
                            returnedValue.setContent(r.toXml(u1.getNamespace(),
                                    "",
                                    u1.getNode()
                                            .getOwnerDocument()
                                            .getXmlEncoding()));

                            return returnedValue;
                        }
                    }

                    // No TEXTS[29] child, so the section with its reference is appended to the
                    // TEXTS[0] node.
                    returnedValue.setNode(nl3.item(i3));
                    returnedValue.setContent(dataObject.toXml(u1.getNamespace(), "",
                            u1.getNode().getOwnerDocument().getXmlEncoding()));
                    return returnedValue;
                }

                // No TEXTS[0] child under this TEXTS[27] node, so the full object element is
                // appended to it.
                returnedValue.setNode(nl2.item(i2));
                returnedValue.setContent(dataObjectElement.toXml(u1.getNamespace(), "",
                        u1.getNode().getOwnerDocument().getXmlEncoding()));
                return returnedValue;
            }
        }
        return null;
    }

    /**
     * Hashes and signs the draft p, then returns the final bytes. With a host node, the draft is
     * appended, canonicalized with algorithms at element TEXTS[2], hashed and removed. Without
     * one, the draft is parsed standalone and digested using the canonicalization named in its own
     * signed info. The result takes objects and id from sigdocument.
     */
    private byte[] serializeSignature(SignatureDocument sigdocument, SignatureDocument p, Node sigobjectNode)
            throws PasswordException, Exception
    {
        Log.log(MessageManager.getMessage(TEXTS[17]));

        byte[] p2 = null;

        // In ASiC mode the draft is wrapped in a sitemap, so the hashed element is found inside
        // that wrapper.
        if (signingProperties.isAsic()) {
            SitemapBuilder sitemap = new SitemapBuilder();
            List<SignatureDocument> signatures = new ArrayList<SignatureDocument>();
            signatures.add(p);
            sitemap.setSignatures(signatures);
            p2 = sitemap.toXml("", signingProperties.getEncoding());
        }
        else {
            // A host node's document encoding takes precedence over the configured encoding.
            if(sigobjectNode != null)
                p2 = p.toXml("", sigobjectNode.getOwnerDocument().getXmlEncoding());
            else
                p2 = p.toXml("", signingProperties.getEncoding());
        }

        byte[] sigHashed = null;

        if(sigobjectNode != null) {
            Node signatureNode = XmlUtils.appendNamespacedXml(sigobjectNode, p2);
            Node check = XmlUtils.findNodeByLocalName(TEXTS[2], signatureNode);

            byte[] sigBytes = XmlUtils.canonicalize(algorithms, check);

            sigHashed = signingProperties.getPublicProvider().hashMessage(
                    sigBytes, signingProperties.getDigestAlgorithm());

            XmlUtils.removeNode(sigobjectNode, signatureNode);
        } else {
            Document tdummy = XmlUtils.parseDocumentQuietly(p2);
            // Searches from the first child of the parsed standalone document, which is its root
            // element.
            sigHashed = XmlUtils.digestCanonical(CanonicalizationMethods
                    .fromString(p.getSignedInfo().getCanonicalizationMethod().getAlgorithm()), XmlUtils
                    .findNodeByLocalName(TEXTS[2], tdummy.getFirstChild()), signingProperties
                    .getDigestAlgorithm());
        }

        Log.log(MessageManager.getMessage(TEXTS[1]));

        SignatureDocument doc2 = signDigest(p, sigHashed, signingProperties.getDigestAlgorithm());
        // signDigest's result gets the objects and id of the document that was built alongside the
        // references.
        doc2.setObjects(sigdocument.getObjects());
        doc2.setId(sigdocument.getId());

        SignatureDocument unsignedSignature = options.complete(doc2, signingProperties, signingOptions);

        // With a host node, the completed signature is appended and the whole host document is
        // returned.
        if(sigobjectNode != null) {
            byte[] sd2 = unsignedSignature.toXml("", sigobjectNode.getOwnerDocument().getXmlEncoding());
            XmlUtils.appendNamespacedXml(sigobjectNode, sd2);
            return DomSerializer.serializeDocument(sigobjectNode.getOwnerDocument());
        }

        if (signingProperties.isAsic()) {
            SitemapBuilder sitemap = new SitemapBuilder();
            sitemap.getSignatures().add(unsignedSignature);
            return sitemap.toXml("", signingProperties.getEncoding());
        }
        else if (signingProperties.isEDeklaracja()) {
            return unsignedSignature.toPlainXml("", signingProperties.getEncoding());
        }
        else {
            ItemGroup cossig = new ItemGroup();
            cossig.setId(XmlUtils.generateId());
            cossig.getSignatures().add(unsignedSignature);
            return cossig.toXml("", signingProperties.getEncoding());
        }
    }
}
