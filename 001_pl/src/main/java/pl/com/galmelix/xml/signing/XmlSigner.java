/*
 * Builds XAdES/XML-DSig signatures for a resource named by a URI or given as a stream, and writes
 * the signed result to a target. The public entry points store the SigningProperties in the
 * inherited signingProperties field first, because every private path reads its flags, provider
 * and digest algorithm from there. A path is chosen from the URI fragments and from the attach,
 * parallel, counter-signature and ASiC flags. Each path builds a reference or an embedded data
 * object and a XadesSignature under generated ids, then has serializeSignature (or an inline copy
 * of its steps) hash a canonical form of the rendered signature, add the signature value and
 * complete the XAdES properties. verifySignature checks an existing signature's digests before
 * adding a parallel one, and upgradeSignatureLevel nests a new signature inside an existing one.
 * Element names and messages come from the messageKeys table by index.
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
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.AsicContainerWriter;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.common.utils.SigningState;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.logging.LogEvent;
import pl.com.galmelix.logging.LogManager;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.xml.FileLocator;
import pl.com.galmelix.xml.XmlConverter;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.document.SitemapWriter;
import pl.com.galmelix.xml.elements.QualifyingProperties;
import pl.com.galmelix.xml.xades.DataObjectProperties;
import pl.com.galmelix.xml.xades.SignedSignatureProperties;
import pl.com.galmelix.xml.elements.ElementDef;
import pl.com.galmelix.xml.elements.SignatureElement;
import pl.com.galmelix.xml.elements.XmlTemplate;
import pl.com.galmelix.xml.elements.ObjectContent;
import pl.com.galmelix.xml.document.Transform;
import pl.com.galmelix.xml.signature.GroupElement;
import pl.com.galmelix.xml.document.Batch;
import pl.com.galmelix.xml.document.Property;
import pl.com.galmelix.xml.document.XadesSignature;
import pl.com.galmelix.xml.document.Part;

public class XmlSigner extends AbstractXadesSigner {

    /**
     * Signs the resource at input as a standalone signature that carries the data:
     * createDataObject embeds it as a Part, and createReferenceForObject links that object to
     * documentSignature. Passing null as the host node makes serializeSignature digest the
     * signature's own parsed bytes. documentSignature and id get separate generated ids.
     * serializeSignature then copies documentSignature's references and URI onto the final
     * signature.
     */
    private byte[] signUri(URI input) throws PasswordException, Exception {
        // Clears any earlier cancel request before signing starts; signDocument does the same.
        SigningState.setCancelled(false);

        String id = XmlUtils.generateId();
        Part dataObject = this.createDataObject(new TransportResource(input));
        XadesSignature documentSignature = new XadesSignature();
        documentSignature.setUri(XmlUtils.generateId());
        Property resource = this.createReferenceForObject(dataObject, documentSignature);

        Property signature = this.createSignatureForDocument(documentSignature, input, resource, id);
        XadesSignature signature2 = this.createXadesWithObject(resource, signature, id);

        return this.serializeSignature(documentSignature, signature2, null);
    }

    /**
     * Standalone signature that only references the data at input through createDataReference and
     * does not embed it. The other steps match signUri.
     */
    private byte[] signDataUri(URI input) throws PasswordException, Exception {
        String id = XmlUtils.generateId();
        Property resource = this.createDataReference(new TransportResource(input));
        XadesSignature signature = new XadesSignature();
        signature.setUri(XmlUtils.generateId());
        Property signature2 = this.createSignatureForDocument(signature, input, resource, id);
        XadesSignature signature3 = this.createXadesWithObject(resource, signature2, id);
        return this.serializeSignature(signature, signature3, null);
    }

    /**
     * Wraps both URIs and hands them to the stream path that embeds the data and writes the
     * signature into the document at output.
     */
    private byte[] signUriToLocation(URI input, URI output) throws PasswordException, Exception {
        return this.signStreamToStream(new TransportResource(input), new OutputData(output));
    }

    /**
     * Embeds the input data and places the signature inside an existing XML document held by
     * output. The chosen node of that document is the host passed to serializeSignature, so the
     * returned bytes are the whole document with the signature appended under that node.
     */
    private byte[] signStreamToStream(TransportResource input, OutputData output) throws PasswordException,
            Exception {

        String id = XmlUtils.generateId();
        byte[] vectorData;
        // The host document comes from output's in-memory data when it has some, and is read from
        // output's URI only otherwise.
        if (output.getInputData() != null) {
            vectorData = output.getInputData();
        } else {
            vectorData = DataReader.readData(output.getURI());
        }
        // The output fragment picks the node of the host document that will receive the signature.
        Node valueInfoNode = XmlUtils.parseNode(output.getFragment(), vectorData);

        Part dataObject = this.createDataObject(input);
        XadesSignature documentSignature = new XadesSignature();
        documentSignature.setUri(XmlUtils.generateId());
        Property resource = this.createObjReference(dataObject, documentSignature, valueInfoNode);
        Property signature = this.createSignatureForNode(valueInfoNode, documentSignature,
                input.getUri(), resource, id);
        XadesSignature signature2 = this.createXadesWithObject(resource, signature, id);
        return this.serializeSignature(documentSignature, signature2, valueInfoNode);
    }

    private byte[] signDataToLocation(URI input, URI output) throws PasswordException, Exception {
        return this.signStreamData(new TransportResource(input), new OutputData(output));
    }

    /**
     * Detached counterpart of signStreamToStream: the data is referenced, not embedded, and the
     * signature still goes into the host node chosen by output's fragment. The reference's URI,
     * not input.getUri(), is passed as the signed location.
     */
    private byte[] signStreamData(TransportResource input, OutputData output) throws PasswordException,
            Exception {

        Log.log(MessageManager.getMessage(messageKeys[8]));
        byte[] vectorData;
        if (output.getInputData() != null) {
            vectorData = output.getInputData();
        } else {
            vectorData = DataReader.readData(output.getURI());
        }
        String id = XmlUtils.generateId();
        Node valueInfoNode = XmlUtils.parseNode(output.getFragment(), vectorData);

        XadesSignature documentSignature = new XadesSignature();
        documentSignature.setUri(XmlUtils.generateId());
        Property resource = this.createDataReference(input);
        Property signature = this.createSignatureForNode(valueInfoNode, documentSignature,
                resource.getUri(), resource, id);
        XadesSignature signature2 = this.createXadesWithObject(resource, signature, id);
        return this.serializeSignature(documentSignature, signature2, valueInfoNode);
    }

    /**
     * An output URI with a fragment means signing into an existing document; data attach picks
     * embedding over referencing.
     */
    private byte[] signOrAttachUri(URI input, URI output) throws PasswordException, Exception {

        if (this.signingProperties.isDataAttach()) {
            return this.signUriToLocation(input, output);
        }

        return this.signDataToLocation(input, output);
    }

    /**
     * The data is embedded only when attach is on and ASiC is off. An ASiC request always takes
     * the reference path, even with attach on.
     */
    private byte[] signAsicUri(URI input) throws PasswordException, Exception {

        if (this.signingProperties.isDataAttach() && !this.signingProperties.isAsic()) {
            return this.signUri(input);
        }

        return this.signDataUri(input);

    }

    /**
     * The second URI names the host document and, through its fragment, the node that receives the
     * signature. The data at input is referenced, not embedded, and the whole host document with
     * the appended signature is returned.
     */
    private byte[] signEnvelopedUri(URI input, URI id) throws PasswordException, Exception {

        String fragmentId = XmlUtils.generateId();
        byte[] vectorData = DataReader.readData(id);
        Node valueInfoNode = XmlUtils.parseNode(id.getFragment(), vectorData);

        Property resource = this.createDataReference(new TransportResource(input));
        XadesSignature documentSignature = new XadesSignature();
        documentSignature.setUri(XmlUtils.generateId());

        Property signature = this.createSignatureForNode(valueInfoNode, documentSignature,
                resource.getUri(), resource, fragmentId);
        XadesSignature signature2 = this.createXadesWithObject(resource, signature, fragmentId);
        return this.serializeSignature(documentSignature, signature2, valueInfoNode);
    }

    /**
     * Embeds a fragment of the input document and places the signature in the node named by the
     * fragment of id. The input is read in full and the node selected by its fragment is found
     * with parseDocument.
     */
    private byte[] signFragmentAttached(URI input, URI id) throws PasswordException, Exception {
        String fragmentId = XmlUtils.generateId();
        byte[] vectorData = DataReader.readData(input);

        byte[] data = DataReader.readData(id);
        Node valueInfoNode = XmlUtils.parseNode(id.getFragment(), data);

        Node node = this.parseDocument(input.getFragment(), vectorData);
        // The embedded object holds the canonical bytes of the selected node, made with the
        // configured algorithm, rather than the raw input bytes.
        vectorData = XmlUtils.canonicalize(this.canonicalizationAlgorithm, node);
        Part xmlItem = this.createDataObject(new TransportResource(vectorData));
        XadesSignature documentSignature = new XadesSignature();
        documentSignature.setUri(XmlUtils.generateId());
        Property resource = this.createObjReference(xmlItem, documentSignature, valueInfoNode);
        Property signature = this.createSignatureForNode(valueInfoNode, documentSignature,
                input, resource, fragmentId);
        XadesSignature signature2 = this.createXadesWithObject(resource, signature, fragmentId);
        return this.serializeSignature(documentSignature, signature2, valueInfoNode);
    }

    /**
     * Standalone signature with a plain reference to input; it builds the same structure as
     * signDataUri but leaves the cancel flag untouched.
     */
    private byte[] signDetachedUri(URI input) throws PasswordException, Exception {
        String fragmentId = XmlUtils.generateId();
        Property resource = this.createDataReference(new TransportResource(input));
        XadesSignature documentSignature = new XadesSignature();
        documentSignature.setUri(XmlUtils.generateId());
        Property signature = this.createSignatureForDocument(documentSignature, input, resource, fragmentId);
        XadesSignature signature2 = this.createXadesWithObject(resource, signature, fragmentId);
        return this.serializeSignature(documentSignature, signature2, null);
    }

    /**
     * Embeds the canonical form of the node named by input's fragment in a standalone signature;
     * no host document is involved.
     */
    private byte[] signEnvelopedAttached(URI input) throws PasswordException, Exception {
        String fragmentId = XmlUtils.generateId();
        byte[] vectorData = DataReader.readData(input);
        Node node = this.parseDocument(input.getFragment(), vectorData);
        vectorData = XmlUtils.canonicalize(this.canonicalizationAlgorithm, node);
        Part xmlItem = this.createDataObject(new TransportResource(vectorData));
        XadesSignature documentSignature = new XadesSignature();
        documentSignature.setUri(XmlUtils.generateId());
        Property resource = this.createReferenceForObject(xmlItem, documentSignature);
        Property signature = this.createSignatureForDocument(documentSignature, input, resource, fragmentId);
        XadesSignature signature2 = this.createXadesWithObject(resource, signature, fragmentId);
        return this.serializeSignature(documentSignature, signature2, null);
    }

    /**
     * Chosen when input has a fragment or parallel signing is on. Example: id "doc.xml#n1" with
     * attach on goes to signFragmentAttached and with attach off to signEnvelopedUri, but parallel
     * signing with any fragment is refused. Without a fragment, parallel signing goes through
     * verifySignature, otherwise attach picks the embedded or detached standalone form.
     */
    private byte[] signCounterOrParallel(URI input, URI id) throws PasswordException, Exception {

        if (id.getFragment() != null && id.getFragment().length() != 0) {
            if (this.signingProperties.isParallelSignature()) {
                // The exception text is the table entry itself and is not looked up through
                // MessageManager.
                throw new Exception(messageKeys[20]);
            }
            if (this.signingProperties.isDataAttach()) {
                return this.signFragmentAttached(input, id);
            }
            return this.signEnvelopedUri(input, id);
        }

        if (this.signingProperties.isParallelSignature()) {
            return this.verifySignature(input, id, this.signingProperties);
        }

        if (this.signingProperties.isDataAttach()) {
            return this.signEnvelopedAttached(input);
        }

        return this.signDetachedUri(input);
    }

    /**
     * Signs the node named by input's fragment and appends the signature into the node named by
     * sectionUri's fragment of the same document. It returns the whole document serialized.
     */
    private byte[] signManifestUri(URI input, URI sectionUri) throws PasswordException, Exception {

        String id = XmlUtils.generateId();

        byte[] vectorData = DataReader.readData(input);
        Node contentNode = XmlUtils.parseNode(input.getFragment(), vectorData);
        XadesSignature metaSignature = new XadesSignature();
        Property resource = this.createDataReference(new TransportResource(input));
        Property signature = this.createSignatureForNode(contentNode, metaSignature, resource.getUri(),
                resource, id);
        // The signature is rendered once without a value, appended to the content node so the
        // digested element sits in place in the host document, then canonicalized, hashed and
        // removed again. The digest therefore reflects the signature as it will appear inside that
        // document.
        XadesSignature signature2 = this.createXadesWithObject(resource, signature, id);

        Log.log(MessageManager.getMessage(messageKeys[12]));
        byte[] omit = signature2.generateSignature("", contentNode.getOwnerDocument().getXmlEncoding());
        Node itemNode = XmlUtils.appendXmlBytes(contentNode, omit);
        Node elementNode = XmlUtils.findNodeByLocalName(messageKeys[17], itemNode);
        vectorData = XmlUtils.canonicalize(this.canonicalizationAlgorithm, elementNode);
        byte[] digest = this.signingProperties.getPublicProvider().hashMessage(vectorData,
                this.signingProperties.getDigestAlgorithm());
        XmlUtils.removeNode(contentNode, itemNode);
        Log.log(MessageManager.getMessage(messageKeys[21]));

        // The valued signature takes the generated id and the references collected on
        // metaSignature before it is completed and inserted.
        XadesSignature signature3 = this.addSignatureValue(signature2, digest,
                this.signingProperties.getDigestAlgorithm());
        signature3.setUri(id);
        signature3.setReferences(metaSignature.getReferences());

        // Only the fragment of sectionUri matters, and it is looked up in the input's own
        // document; a missing node fails with a message instead of appending elsewhere.
        Node rootNode = XmlUtils.findNodeInDocument(sectionUri.getFragment(), contentNode.getOwnerDocument());

        if (rootNode == null) {
            throw new Exception(MessageManager.getMessage(messageKeys[2]));
        }
        XmlUtils.appendXmlBytes(rootNode, this.xadesProperties.complete(signature3, this.signingProperties)
                .generateSignature("", contentNode.getOwnerDocument().getXmlEncoding()));
        return XmlSerializer.serializeDocument(rootNode.getOwnerDocument());
    }

    /**
     * Reached only for an input without a fragment. An output fragment that is null or empty means
     * a new standalone result; a non-empty one names the node of an existing document to sign
     * into.
     */
    private byte[] signSelectedUri(URI input, URI id) throws PasswordException, Exception {

        if (id.getFragment() != null) {
            if (id.getFragment().length() == 0) {
                return this.signAsicUri(input);
            }
            return this.signOrAttachUri(input, id);
        }

        return this.signAsicUri(input);

    }

    /**
     * Chosen when input is null, has a fragment, or parallel signing is on. Equal paths for input
     * and id mean the signature goes into the same file as the data.
     */
    private byte[] signCounterSignatureUri(URI input, URI id) throws PasswordException, Exception {

        if (input != null && input.getPath().equals(id.getPath())) {
            if (this.signingProperties.isParallelSignature()) {
                return this.verifySignature(input, id, this.signingProperties);
            }
            // For the same file and no counter-signature, a fragment naming the receiving node is
            // required; without one the request is rejected.
            if (!this.signingProperties.isCounterSignature()
                    && (id.getFragment() == null || id.getFragment().length() == 0)) {
                throw new Exception(MessageManager.getMessage(messageKeys[18]));
            }
            if (this.signingProperties.isCounterSignature()) {
                return this.signCounterSignatureData(input, id);
            }
            return this.signManifestUri(input, id);
        }

        // A counter-signature on a different file still upgrades the signature found at input, and
        // id is not used for it.
        if (this.signingProperties.isCounterSignature()) {
            return this.signCounterSignatureData(input, id);
        }

        return this.signCounterOrParallel(input, id);

    }

    /**
     * Main URI entry point: it signs, then saves. An input without a fragment and no parallel
     * signing goes to signSelectedUri; a null input or any other case goes to
     * signCounterSignatureUri. The save step is bracketed by notifyStart(2) and notifyEnd(2) and
     * by the SAVE_DOCUMENT start and end events, so listeners see it as one phase.
     */
    public void signDocument(URI input, URI output, SigningProperties inputProperties) throws PasswordException,
            Exception {
        byte[] data;

        SigningState.setCancelled(false);
        this.signingProperties = inputProperties;

        Log.log(MessageManager.getMessage(messageKeys[0]));

        if (input != null && (input.getFragment() == null || input.getFragment().length() == 0)
                && !this.signingProperties.isParallelSignature()) {
            data = this.signSelectedUri(input, output);
        } else {
            data = this.signCounterSignatureUri(input, output);
        }

        Log.log(MessageManager.getMessage(messageKeys[5]));

        this.notifyStart(2);
        Log.log(MessageManager.getMessage(messageKeys[22]));
        LogManager.logEvent(Level.INFO, LogEvent.SAVE_DOCUMENT_START);
        // zipFile starts true and turns false when the input has no scheme or its scheme equals
        // table entry 31. A counter-signature written locally forces it back to true. It is handed
        // to XmlConverter.convertFile as is.
        boolean zipFile = true;
        if (input != null && (input.getScheme() == null || input.getScheme().equals(messageKeys[31]))) {
            zipFile = false;
        }
        String toolsuffix = output.getScheme();

        // A null scheme or the scheme in table entry 29 is written by path: as an ASiC container,
        // through XmlConverter when Base64 output is asked for, or as raw bytes. Any other scheme
        // goes through a temporary file.
        if (toolsuffix == null || toolsuffix.equals(messageKeys[29])) {
            if (this.signingProperties.isCounterSignature()) {
                zipFile = true;
            }
            if (this.signingProperties.isAsic()) {
                AsicContainerWriter.write(data, SignatureType.XAdES_BES, input, output);
            } else if (this.signingProperties.isEncodeToBase64()) {
                XmlConverter.convertFile(new ByteArrayInputStream(data), new File(output.getPath()), zipFile);
            } else {
                DataWriter.writeData(output, data);
            }
        } else {
            // For other schemes the result is converted into a temporary file, streamed to
            // DataWriter, and only then is the stream closed and the file deleted.
            File tmpFile = FileLocator.createTempFile(messageKeys[7]);
            XmlConverter.convertFile(new ByteArrayInputStream(data), tmpFile, zipFile);
            FileInputStream ins = new FileInputStream(tmpFile);
            DataWriter.writeData(output, ins);
            ins.close();
            tmpFile.delete();
        }

        LogManager.logEvent(Level.INFO, LogEvent.SAVE_DOCUMENT_END);
        // The final log line names the output as ByteUtils.toDisplayString renders it.
        Log.log(MessageFormat.format(MessageManager.getMessage(messageKeys[15]), ByteUtils.toDisplayString(output)));
        this.notifyEnd(2);
    }

    /**
     * Stream form of signUri: the data is embedded in a standalone signature. The result is passed
     * through XmlConverter.convertStream into output's stream and, for server storage, also sent
     * to output's URI from output's buffered bytes.
     */
    private void writeSignedStream(TransportResource input, OutputData output) throws PasswordException,
            Exception {

        String id = XmlUtils.generateId();

        Part xmlItem = this.createDataObject(input);
        XadesSignature documentSignature = new XadesSignature();
        documentSignature.setUri(XmlUtils.generateId());
        Property resource = this.createReferenceForObject(xmlItem, documentSignature);
        Property signature = this.createSignatureForDocument(documentSignature, input.getUri(), resource, id);
        XadesSignature signature2 = this.createXadesWithObject(resource, signature, id);
        byte[] vectorData = this.serializeSignature(documentSignature, signature2, null);
        this.notifyStart(2);

        OutputStream stream = output.toStream();
        XmlConverter.convertStream(new ByteArrayInputStream(vectorData), stream, true);

        if (output.isServerStorage()) {
            DataWriter.writeData(output.getURI(), output.toBytes());
        }

        this.notifyEnd(2);
    }

    /**
     * Stream form of signDetachedUri: the data is only referenced, and writeOutput stores the
     * signature.
     */
    private void writeDetachedStream(TransportResource input, OutputData output) throws PasswordException,
            Exception {

        String id = XmlUtils.generateId();
        Property resource = this.createDataReference(input);
        XadesSignature dataSignature = new XadesSignature();
        dataSignature.setUri(XmlUtils.generateId());
        Property documentSignature = this.createSignatureForDocument(dataSignature, input.getUri(), resource,
                id);
        XadesSignature signature = this.createXadesWithObject(resource, documentSignature, id);
        byte[] vectorData = this.serializeSignature(dataSignature, signature, null);
        this.notifyStart(2);
        writeOutput(output, vectorData);
        this.notifyEnd(2);
    }

    /**
     * Stream entry point; the data location is recorded in the properties before any signing step
     * runs. Two tests pick one of four routes: attach on or an input without a path gives an
     * embedded signature, otherwise a detached one. Output that already holds document data means
     * signing into that document; otherwise the signature stands alone.
     */
    public void signStreams(TransportResource input, OutputData output,
                            SigningProperties properties) throws PasswordException,
            Exception {

        byte[] vectorData;
        this.signingProperties = properties;

        this.signingProperties.setDataLocation(input.getUri());

        Log.log(MessageManager.getMessage(messageKeys[0]));

        // An input with no path takes the embedding branch even when data attach is off.
        if (properties.isDataAttach() || input.getPath() == null) {
            if (output.getInputData() != null) {
                vectorData = this.signStreamToStream(input, output);
                this.notifyStart(2);

                OutputStream stream = output.toStream();

                XmlConverter.convertStream(new ByteArrayInputStream(vectorData), stream, true);

                if (output.isServerStorage()) {
                    DataWriter.writeData(output.getURI(), output.toBytes());
                }

                this.notifyEnd(2);
            } else {
                this.writeSignedStream(input, output);
            }
        } else {
            if (output.getInputData() != null) {
                vectorData = this.signStreamData(input, output);
                this.notifyStart(2);
                writeOutput(output, vectorData);
                this.notifyEnd(2);
            } else {
                this.writeDetachedStream(input, output);
            }

        }

        Log.log(MessageManager.getMessage(messageKeys[5]));
    }

    /**
     * Adds a parallel signature next to the signatures already stored at location, but first
     * re-checks the digests of the first one. The new signature reuses that signature's signed
     * data reference and, for XAdES, its signed data object properties, with fresh signed
     * signature properties. The result is a container element holding the old signatures and the
     * new one, serialized on its own.
     */
    public byte[] verifySignature(URI uri, URI location, SigningProperties inputProperties) throws Exception {
        final XadesSignature[] signatures = SignatureHelper.decodeXmlSignatures(DataReader.readData(location), false);
        // With no signature in the file there is nothing to sign in parallel, so the call fails.
        if (signatures == null || signatures.length == 0) {
            throw new Exception(messageKeys[27]);
        }

        XadesSignature xS = signatures[0];
        final VerifyingProperties vp = new VerifyingProperties();
        vp.addReferenceWrapper(new ReferenceWrapper(uri));
        final VerifyingResultWrapper vr = new VerifyingResultWrapper();

        if (location != null) {
            vp.setSignatureFileLocation(ByteUtils.resolveUri(location, true, true).toString());
        }

        Property effectiveResource = null;
        byte[] another = null;

        // Each reference of the first signature is dereferenced and its computed digest compared
        // with the stored Base64 digest. Any mismatch stops the call with an exception, so the
        // parallel signature is added only over data that still matches.
        for (int whichFile = 0; whichFile < xS.getKeyInfo().getEntries().size(); ++whichFile) {
            Property ref = null;
            try {
                ref = xS.getKeyInfo().getEntries().get(whichFile);

                final byte[] computedDigest = ReferenceDigester.dereferenceData(xS, ref, null, vr, vp);
                final byte[] expectedDigest = inputProperties.getPublicProvider().b64ToBin(ref.getDigestValue().getText());

                // A reference counts as the signed data when it has no type and none was picked
                // yet, or when its type is empty; a later empty-typed reference replaces the
                // earlier pick, and its computed digest is kept with it.
                if ((effectiveResource == null && ref.getType() == null) || ref.getType().isEmpty()) {
                    String content = ref.getUri().toString();
                    // An untyped reference with an empty URI covers the whole document. The work
                    // is then handed to XmlDocumentSigner over the file at location, and its
                    // output is returned directly, skipping the rest of this method.
                    if (content.equalsIgnoreCase("")) {
                        TransportResource thr = new TransportResource(location);
                        OutputData targetData = new OutputData();
                        // a reference to the whole document: the document signer signs it enveloped
                        XmlDocumentSigner dataSigner = new XmlDocumentSigner();
                        dataSigner.setSigningResult(this.signingResult);
                        dataSigner.setXadesProperties(this.xadesProperties);
                        dataSigner.sign(thr, targetData, inputProperties);
                        return targetData.toBytes();
                    }

                    effectiveResource = ref;
                    another = computedDigest;
                }

                final boolean verified = ByteUtils.areEqual(expectedDigest, computedDigest);
                if (!verified) {
                    throw new Exception(MessageManager.getMessage(messageKeys[25]));
                }
            } catch (final FileNotFoundException e) {
                throw new Exception(messageKeys[28] + ref.getUri().toASCIIString() + messageKeys[16] + e.getMessage());
            }
        }

        final String name = XmlUtils.generateId();
        final XadesSignature signatureFile = new XadesSignature();
        final ArrayList objects = new ArrayList();
        inputProperties.getPublicProvider().binToB64(another);
        SignatureElement prev = null;
        // The reused data reference gets a new id, so the new signature does not repeat the old
        // reference id.
        effectiveResource.setId(XmlUtils.generateId());
        // Only for a XAdES signature (not plain XML-DSig): the first signature's data object
        // properties are reused with their data object format cleared. They are wrapped with
        // freshly built signed signature properties under new ids, targeted at the new signature
        // name and carried as a Part object.
        if (!xS.getSignatureType().isXMLDSIG()) {
            SignatureElement current = qualifyingPropertiesOf(xS);
            Log.log(MessageManager.getMessage(messageKeys[3]));

            DataObjectProperties sl = current.getSignedProperties().getContent();
            sl.setDataObjectFormat(null);
            final SignedSignatureProperties signedProps = this.buildSignedProperties();
            final ObjectContent signatureRoot = new ObjectContent();
            signatureRoot.setId(XmlUtils.generateId());
            signatureRoot.setContent(sl);
            signatureRoot.setSignedSignatureProperties(signedProps);
            prev = new SignatureElement();
            prev.setSignedProperties(signatureRoot);
            prev.setId(XmlUtils.generateId());
            prev.setTarget("" + name);
            Log.log(MessageManager.getMessage(messageKeys[9]));

            Part xmlItem = new Part();
            xmlItem.setSignature(prev);
            objects.add(xmlItem);
        }

        signatureFile.setReferences(objects);
        // The object list is rendered and parsed so the signed properties can be found by id,
        // canonicalized and hashed. The Base64 digest and a URI holding that id form the second
        // reference.
        final Document doc = XmlUtils.parseDocumentBytes(signatureFile.generateSignature("", inputProperties.getEncoding()));
        String digestValue = null;
        URI referenceUri = null;
        if (!inputProperties.getSignatureType().isXMLDSIG()) {
            final byte[] tempBuff = XmlUtils.canonicalize(this.canonicalizationAlgorithm,
                    XmlUtils.findNodeInDocument(prev.getSignedProperties().getId(), doc));
            digestValue = inputProperties.getPublicProvider().binToB64(inputProperties.getPublicProvider()
                    .hashMessage(tempBuff, inputProperties.getDigestAlgorithm()));
            referenceUri = new URI("" + prev.getSignedProperties().getId());
        }

        final Transform digestSigner = new Transform();
        digestSigner.setAlgorithm(this.canonicalizationAlgorithm.toString());

        final Property resource2 = this.createReference2(referenceUri, digestValue);
        resource2.setType(messageKeys[14]);

        // A transform naming the canonicalization algorithm is added to that reference unless the
        // algorithm is C14N_OMMIT_COMMENTS.
        if (this.canonicalizationAlgorithm != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
            final Batch itemGroup2 = new Batch();
            itemGroup2.add(digestSigner);
            resource2.setTransforms(itemGroup2);
        }

        // The signature has two references: the reused data reference and the one over the signed
        // properties.
        XadesSignature signature = this.createXadesWithObject(effectiveResource, resource2, name);

        Log.log(MessageManager.getMessage(messageKeys[30]));

        // The value is made from a hash of the canonical form of the element named by table entry
        // 1, found in the rendered signature; addSignatureValue receives that hash and the digest
        // algorithm.
        Document itemDocument = XmlUtils.parseDocumentBytes(signature.generateSignature("", inputProperties.getEncoding()));
        Node signedInfoNode = XmlUtils.findNodeByLocalName(messageKeys[1], itemDocument);
        byte[] canonicalData = XmlUtils.canonicalize(this.canonicalizationAlgorithm, signedInfoNode);
        byte[] signatureDigest = inputProperties.getPublicProvider().hashMessage(canonicalData,
                inputProperties.getDigestAlgorithm());

        Log.log(MessageManager.getMessage(messageKeys[4]));

        final XadesSignature signature2 = this.addSignatureValue(signature, signatureDigest,
                inputProperties.getDigestAlgorithm());

        signature2.setReferences(objects);
        signature2.setUri(name);

        // The caller's signing result, when present and not XML-DSig, receives the details of the
        // new signed properties.
        if (this.signingResult != null && !this.signingResult.getSignatureType().isXMLDSIG()) {
            this.signingResult.setAttributes(SignatureBuilder.buildSignatureDetails(prev.getSignedProperties()));
        }

        final XadesSignature groupXadesSignature = this.xadesProperties.complete(signature2, inputProperties);

        final GroupElement out = new GroupElement();
        out.setText(XmlUtils.generateId());

        // An element named by table entry 10 in the original document is used as the container.
        // Without one, a GroupElement with a generated text is rendered and parsed, and copies of
        // all decoded signatures are appended to its element named by table entry 24 before the
        // new signature is added.
        Document ownerDocument = signatures[0].getNode().getOwnerDocument();
        Node containerNode = XmlUtils.findNodeByLocalName(messageKeys[10], ownerDocument);

        if (containerNode == null) {
            out.serialize("", ownerDocument.getXmlEncoding());
            final Document tempObjectDocument = XmlUtils.parseDocumentBytes(out.serialize("",
                    inputProperties.getEncoding()));
            containerNode = XmlUtils.findNodeByLocalName(messageKeys[24], tempObjectDocument);
            for (int i = 0; i < signatures.length; ++i) {
                XmlUtils.appendCopy(containerNode, signatures[i].getNode());
            }
        }
        XmlUtils.appendXmlBytes(containerNode, groupXadesSignature.generateSignature("", ownerDocument.getXmlEncoding()));
        return XmlSerializer.serializeNode(containerNode);
    }

    /**
     * Nests a new signature inside an existing one. buffer holds the document, and namespace is
     * the id of the node to sign; it serves both to select the node and as the reference URI. The
     * node's parent is parsed as a XadesSignature to get the qualifying properties that will
     * receive the new content. The node is parsed twice: node hosts the temporary append, node2 is
     * canonicalized for the reference digest.
     */
    private byte[] upgradeSignatureLevel(byte[] buffer, URI sectionUri, String namespace) throws Exception {
        String name = XmlUtils.generateId();
        PublicProvider provider = (PublicProvider) this.signingProperties.getPublicProvider();
        Node node = XmlUtils.parseNodeFromStream(namespace, new ByteArrayInputStream(buffer));
        SignatureElement signature = qualifyingPropertiesOf(XadesSignature.parse(node.getParentNode()));
        Node node2 = this.parseDocument(namespace, buffer);
        String value = provider.binToB64(provider.hashMessage(
                XmlUtils.canonicalize(this.canonicalizationAlgorithm, node2),
                this.signingProperties.getDigestAlgorithm()));
        XadesSignature documentSignature = new XadesSignature();

        Property resource = this.createReference2(new URI("" + namespace), value);
        Property signature2 = this.createSignatureForNode(node, documentSignature, sectionUri, resource, name);

        XadesSignature signature3 = this.createXadesWithObject(resource, signature2, name);
        Log.log(MessageManager.getMessage(messageKeys[30]));

        // As in signManifestUri, the unsigned signature is appended under the qualifying
        // properties node, the element named by table entry 1 is canonicalized and hashed in
        // place, and the temporary copy is removed before the value is added.
        byte[] data = signature3.generateSignature("", node.getOwnerDocument().getXmlEncoding());

        Node completeNode = XmlUtils.appendXmlBytes(signature.getNode(), data);
        Node singleNode = XmlUtils.findNodeByLocalName(messageKeys[1], completeNode);

        byte[] digest = provider.hashMessage(XmlUtils.canonicalize(this.canonicalizationAlgorithm, singleNode),
                this.signingProperties.getDigestAlgorithm());
        XmlUtils.removeNode(signature.getNode(), completeNode);

        Log.log(MessageManager.getMessage(messageKeys[4]));

        XadesSignature signature4 = this.addSignatureValue(signature3, digest, this.signingProperties
                .getDigestAlgorithm());
        signature4.setUri(name);
        signature4.setReferences(documentSignature.getReferences());

        // The document must still contain the node with id namespace, or the call fails before
        // anything is inserted.
        Node signatureNode = XmlUtils.findNodeInDocument(namespace, node.getOwnerDocument());
        if (signatureNode == null) {
            throw new Exception(MessageManager.getMessage(messageKeys[2]));
        }

        // findSignatureNode returns the deepest existing wrapper element and the markup for the
        // missing levels, so the append adds the new signature with exactly the wrappers it lacks.
        SignedNode signedNode = this.findSignatureNode(node.getParentNode(), signature4);
        XmlUtils.appendNamespacedXml(signedNode.getNode(), signedNode.getDigest());
        Document ownerDocument = signatureNode.getOwnerDocument();

        // For XAdES-C, -T and -A the document is serialized and decoded again. The signature whose
        // URI equals the new name is then completed, and its document becomes the one returned;
        // for other types, or when none matches, the modified document is returned as is.
        if (this.signingProperties.getSignatureType().equals(SignatureType.XAdES_C)
                || this.signingProperties.getSignatureType().equals(SignatureType.XAdES_T)
                || this.signingProperties.getSignatureType().equals(SignatureType.XAdES_A)) {
            XadesSignature[] signatures = SignatureHelper.decodeXmlSignatures(
                    XmlSerializer.serializeDocument(signatureNode.getOwnerDocument()), false);
            for (int i = 0; i < signatures.length; ++i) {
                if (signature4.getUri().equals(signatures[i].getUri())) {
                    this.xadesProperties.complete(signatures[i], this.signingProperties);
                    ownerDocument = signatures[i].getNode().getOwnerDocument();
                }
            }
        }

        return XmlSerializer.serializeDocument(ownerDocument);
    }

    /**
     * Reads the document at document through a stream, converts it into memory with
     * XmlConverter.convert, and upgrades the signature named by the document URI's fragment. The
     * finally block closes the stream and ignores close errors, so a close failure cannot hide the
     * result.
     */
    private byte[] signCounterSignatureData(URI document, URI signatureUri) throws PasswordException, Exception {

        String name = document.getFragment();
        TransportResource source = new TransportResource(document);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        InputStream stream = null;
        try {
            stream = DataReader.openStream(source);
            XmlConverter.convert(stream, outputStream);
        } finally {
            try {
                stream.close();
            } catch (Exception e) {
            }
        }

        return this.upgradeSignatureLevel(outputStream.toByteArray(), document, name);
    }

    /**
     * The whole source is read, and the nested signature is added with no section URI before the
     * result is written to the target.
     */
    private void signNamedStream(TransportResource source, OutputData target, String localName)
            throws PasswordException, Exception {
        byte[] vectorData = this.upgradeSignatureLevel(DataReader.readAll(source), null, localName);
        this.notifyStart(2);
        writeOutput(target, vectorData);
        this.notifyEnd(2);
    }

    /**
     * Public entry for nesting a signature into the signature named by name; the properties are
     * stored first because upgradeSignatureLevel reads them from the field.
     */
    public void signNamedStreamWith(TransportResource input, OutputData output, String name,
                                    SigningProperties inputProperties) throws PasswordException, Exception {
        this.signingProperties = inputProperties;
        Log.log(MessageManager.getMessage(messageKeys[23]));
        this.signNamedStream(input, output, name);
        Log.log(MessageManager.getMessage(messageKeys[19]));
    }

    /**
     * Walks down from document, taking at each level the first child whose local name matches:
     * table entry 11, then 26, then 13, then 6. It returns the deepest element found, with markup
     * for the levels still missing rendered in the found signature's prefix and its document's
     * encoding. The digest field of SignedNode carries this markup. When no matching element for
     * entries 11 and 26 exists, null is returned.
     */
    private SignedNode findSignatureNode(Node document, XadesSignature xadesSignature) throws DOMException,
            XmlEngineException, URISyntaxException, org.apache.xml.security.c14n.CanonicalizationException, TransformerFactoryConfigurationError,
            TransformerException, pl.com.galmelix.xml.XmlException {

        SignedNode signedNode = new SignedNode(this, null);

        // item wraps template, which wraps reference, which holds the new signature; rendering a
        // higher level yields the nested lower ones too.
        QualifyingProperties item = new QualifyingProperties();
        XmlTemplate template = new XmlTemplate();

        ElementDef reference = new ElementDef();
        reference.setSignature(xadesSignature);
        ArrayList list = new ArrayList();
        list.add(reference);
        template.setElements(list);
        item.setTemplate(template);

        NodeList nodeList = document.getChildNodes();

        for (int i = 0; i < nodeList.getLength(); ++i) {
            String sectionName = nodeList.item(i).getLocalName();
            if (sectionName == null || !sectionName.equals(messageKeys[11])) {
                continue;
            }
            NodeList nodeList2 = nodeList.item(i).getChildNodes();

            for (int j = 0; j < nodeList2.getLength(); ++j) {
                if (nodeList2.item(j).getLocalName() == null
                        || !nodeList2.item(j).getLocalName().equals(messageKeys[26])) {
                    continue;
                }
                SignatureElement signature = SignatureElement.parse(nodeList2.item(j));
                NodeList nodeList3 = nodeList2.item(j).getChildNodes();

                for (int k = 0; k < nodeList3.getLength(); ++k) {
                    if (nodeList3.item(k).getLocalName() == null
                            || !nodeList3.item(k).getLocalName().equals(messageKeys[13])) {
                        continue;
                    }
                    NodeList nodeList4 = nodeList3.item(k).getChildNodes();

                    for (int l = 0; l < nodeList4.getLength(); ++l) {
                        Node item1 = nodeList4.item(l);
                        if (item1 != null && item1.getLocalName() != null
                                && item1.getLocalName().equals(messageKeys[6])) {
                            // The innermost target exists, so only the reference element itself is
                            // rendered.
                            signedNode.setNode(nodeList4.item(l));
                            signedNode.setDigest(reference.render(signature.getPrefix(), "",
                                    signature.getNode().getOwnerDocument().getXmlEncoding()));
                            return signedNode;
                        }
                    }

                    // No matching child: the new content goes into this element
                    signedNode.setNode(nodeList3.item(k));
                    signedNode.setDigest(template.render(signature.getPrefix(), "",
                            signature.getNode().getOwnerDocument().getXmlEncoding()));
                    return signedNode;
                }

                // Only the element for entry 26 exists, so the full qualifying-properties wrapper
                // is rendered.
                signedNode.setNode(nodeList2.item(j));
                signedNode.setDigest(item.render(signature.getPrefix(), "",
                        signature.getNode().getOwnerDocument().getXmlEncoding()));
                return signedNode;
            }
        }
        return null;
    }

    /**
     * Turns a built signature into signed bytes in two passes: render without a value, digest,
     * then add the value and render again. The first rendering is an ASiC sitemap when ASiC is on,
     * otherwise the bare signature, in the host document's encoding when there is a host.
     */
    private byte[] serializeSignature(XadesSignature inputSignature, XadesSignature signature, Node signedDocument)
            throws PasswordException, Exception {

        Log.log(MessageManager.getMessage(messageKeys[30]));

        byte[] data;
        if (this.signingProperties.isAsic()) {
            SitemapWriter map = new SitemapWriter();
            List items = new ArrayList();
            items.add(signature);
            map.setEntries(items);

            data = map.render("", this.signingProperties.getEncoding());
        } else if (signedDocument != null) {
            data = signature.generateSignature("", signedDocument.getOwnerDocument().getXmlEncoding());
        } else {
            data = signature.generateSignature("", this.signingProperties.getEncoding());
        }

        byte[] vectorData;
        // With a host, the rendering is appended to it, the element named by table entry 1 is
        // canonicalized with the configured algorithm and hashed, and the rendering is removed
        // again so the host is unchanged. Without a host, the algorithm is the one named in the
        // signature's key info options instead.
        if (signedDocument != null) {
            Node result = XmlUtils.appendXmlBytes(signedDocument, data);
            Node signedInfoNode = XmlUtils.findNodeByLocalName(messageKeys[1], result);
            byte[] canonicalizedDocument = XmlUtils.canonicalize(this.canonicalizationAlgorithm, signedInfoNode);
            vectorData = this.signingProperties.getPublicProvider().hashMessage(canonicalizedDocument,
                    this.signingProperties.getDigestAlgorithm());
            XmlUtils.removeNode(signedDocument, result);
        } else {
            Document document = XmlUtils.parseDocumentBytes(data);
            vectorData = XmlUtils.digestCanonical(CanonicalizationMethods.fromAlgorithm(
                    signature.getKeyInfo().getOptions().getValue()),
                    XmlUtils.findNodeByLocalName(messageKeys[1], document.getFirstChild()),
                    this.signingProperties.getDigestAlgorithm());
        }

        Log.log(MessageManager.getMessage(messageKeys[4]));

        XadesSignature xadesSignature = this.addSignatureValue(signature, vectorData,
                this.signingProperties.getDigestAlgorithm());

        // The final signature takes its references and URI from inputSignature, not from the one
        // built for digesting.
        xadesSignature.setReferences(inputSignature.getReferences());
        xadesSignature.setUri(inputSignature.getUri());

        XadesSignature signatureValue = this.xadesProperties.complete(xadesSignature, this.signingProperties);

        // The output form goes by priority: inside the host document, then an ASiC sitemap, then
        // the bare signature when the EDeklaracja flag is set, and otherwise a GroupElement
        // wrapper with a generated text.
        if (signedDocument != null) {
            XmlUtils.appendXmlBytes(signedDocument, signatureValue.generateSignature("",
                    signedDocument.getOwnerDocument().getXmlEncoding()));
            return XmlSerializer.serializeDocument(signedDocument.getOwnerDocument());
        }

        if (this.signingProperties.isAsic()) {
            SitemapWriter map = new SitemapWriter();
            map.getEntries().add(signatureValue);
            return map.render("", this.signingProperties.getEncoding());
        }

        if (this.signingProperties.isEDeklaracja()) {
            return signatureValue.generateSignature("", this.signingProperties.getEncoding());
        }

        GroupElement group = new GroupElement();
        group.setText(XmlUtils.generateId());
        group.getChildren().add(signatureValue);
        return group.serialize("", this.signingProperties.getEncoding());
    }

    /** The qualifying properties of a signature: those its ds:Object holds. */
    private static SignatureElement qualifyingPropertiesOf(XadesSignature signature) {
        // Every reference is cast to Part. The loop stops at the first reference whose signature
        // is not null and returns null when none has one.
        SignatureElement found = null;
        for (int i = 0; i < signature.getReferences().size() && found == null; i++) {
            found = ((Part) signature.getReferences().get(i)).getSignature();
        }
        return found;
    }

    /** Writes the signed data to the target, and on to the server storage it names. */
    private static void writeOutput(OutputData output, byte[] data) throws Exception {
        // The stream is closed before output's bytes are read back for server storage.
        OutputStream stream = output.toStream();
        stream.write(data);
        output.closeStream();
        if (output.isServerStorage()) {
            DataWriter.writeData(output.getURI(), output.toBytes());
        }
    }

    /**
     * Filled once when the class loads; every message key and element name in this class is an
     * index into these 32 entries.
     */
    private static final String[] messageKeys = promoteMessages();

    // Decodes the class's string table
    private static String[] promoteMessages() {
        // Each table is a run of segments, and each segment's length is the character just before
        // it. The first length is given here, and the loop moves on to the second table when the
        // first is used up.
        String[] messageTexts = new String[32];
        int count = 0;
        String metaText = "";
        int size = metaText.length();
        char segmentLength = '\u0016';
        int textIndex = -1;
        int key = 110;
        boolean lastText = false;
        while (true) {
            ++textIndex;
            // textIndex was just moved past the length character, so the segment spans the next
            // segmentLength characters.
            char[] mask = metaText.substring(textIndex, textIndex + segmentLength).toCharArray();
            int maskIndex = 0;
            do {
                int salt;
                // The salt cycles through seven values by position, and each character is XORed
                // with key XOR salt. For example, with key 110 and position 0 the mask is 110 ^ 33
                // = 79.
                switch (maskIndex % 7) {
                    case 0:
                        salt = 33;
                        break;
                    case 1:
                        salt = 38;
                        break;
                    case 2:
                        salt = 115;
                        break;
                    case 3:
                        salt = 117;
                        break;
                    case 4:
                        salt = 104;
                        break;
                    case 5:
                        salt = 42;
                        break;
                    default:
                        salt = 87;
                        break;
                }
                mask[maskIndex] = (char) (mask[maskIndex] ^ (key ^ salt));
                maskIndex++;
            } while (maskIndex < mask.length);
            // count keeps growing across both tables, so the entries of the second table follow
            // those of the first in the same array.
            messageTexts[count++] = new String(mask).intern();
            textIndex += segmentLength;
            // If characters remain, the one at textIndex is the next segment's length; the
            // preceding increment then skips it.
            if (textIndex < size) {
                segmentLength = metaText.charAt(textIndex);
                continue;
            }
            // After the second table the array is returned. The first time the end is reached, the
            // loop restarts at the start of the second table with its own first length and key.
            if (lastText) {
                return messageTexts;
            }
            lastText = true;
            metaText = "";
            size = metaText.length();
            segmentLength = '%';
            textIndex = -1;
            key = 103;
        }
    }
}
