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
import pl.com.galmelix.crypto.common.utils.ContainerWriter;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.common.utils.SigningState;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.UriReferenceWrapper;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.client.LogEvent;
import pl.com.galmelix.crypto.client.LogSetup;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.transport.UriDataSource;
import pl.com.galmelix.xml.FileLocator;
import pl.com.galmelix.xml.XmlConverter;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.document.SitemapWriter;
import pl.com.galmelix.xml.element4.ComplexItem;
import pl.com.galmelix.xml.element4.Hyperlink;
import pl.com.galmelix.xml.element4.Layout;
import pl.com.galmelix.xml.element4.Page;
import pl.com.galmelix.xml.element4.Reference;
import pl.com.galmelix.xml.element4.Signature2;
import pl.com.galmelix.xml.element4.Template;
import pl.com.galmelix.xml.element4.Widget;
import pl.com.galmelix.xml.signature.DigestSigner;
import pl.com.galmelix.xml.signature.GroupElement;
import pl.com.galmelix.xml.signature.ItemGroup;
import pl.com.galmelix.xml.signature.Resource;
import pl.com.galmelix.xml.document.XadesSignature;
import pl.com.galmelix.xml.signature.XmlItem;

public class XmlSigner extends AbstractXadesSigner {

    private byte[] signUri(URI input) throws PasswordException, Exception {
        SigningState.setCancelled(false);

        String id = XmlUtils.generateId();
        XmlItem dataObject = this.createDataObject(new TransportResource(input));
        XadesSignature documentSignature = new XadesSignature();
        documentSignature.setId(XmlUtils.generateId());
        Resource resource = this.createReferenceForObject(dataObject, documentSignature);

        XadesSignature signature = this.createSignatureForDocument(documentSignature, input, resource, id);
        XadesSignature signature2 = this.createXmlSignature(resource, signature, id);

        return this.serializeSignature(documentSignature, signature2, null);
    }

    private byte[] signDataUri(URI input) throws PasswordException, Exception {
        String id = XmlUtils.generateId();
        Resource resource = this.createReferenceForData(new TransportResource(input));
        XadesSignature signature = new XadesSignature();
        signature.setId(XmlUtils.generateId());
        XadesSignature signature2 = this.createSignatureForDocument(signature, input, resource, id);
        XadesSignature signature3 = this.createXmlSignature(resource, signature2, id);
        return this.serializeSignature(signature, signature3, null);
    }

    private byte[] signUriToLocation(URI input, URI output) throws PasswordException, Exception {
        return this.signStreamToStream(new TransportResource(input), new UriDataSource(output));
    }

    private byte[] signStreamToStream(TransportResource input, UriDataSource output) throws PasswordException,
            Exception {

        String id = XmlUtils.generateId();
        byte[] vectorData;
        if (output.getData() != null) {
            vectorData = output.getData();
        } else {
            vectorData = DataReader.readData(output.getUri());
        }
        Node valueInfoNode = XmlUtils.parseFragment(output.getFragment(), vectorData);

        XmlItem dataObject = this.createDataObject(input);
        XadesSignature documentSignature = new XadesSignature();
        documentSignature.setId(XmlUtils.generateId());
        Resource resource = this.createReferenceForNode(dataObject, documentSignature, valueInfoNode);
        XadesSignature signature = this.createSignatureForNode(valueInfoNode, documentSignature,
                input.getUri(), resource, id);
        XadesSignature signature2 = this.createXmlSignature(resource, signature, id);
        return this.serializeSignature(documentSignature, signature2, valueInfoNode);
    }

    private byte[] signDataToLocation(URI input, URI output) throws PasswordException, Exception {
        return this.signStreamData(new TransportResource(input), new UriDataSource(output));
    }

    private byte[] signStreamData(TransportResource input, UriDataSource output) throws PasswordException,
            Exception {

        Log.log(MessageManager.getMessage(messageKeys[8]));
        byte[] vectorData;
        if (output.getData() != null) {
            vectorData = output.getData();
        } else {
            vectorData = DataReader.readData(output.getUri());
        }
        String id = XmlUtils.generateId();
        Node valueInfoNode = XmlUtils.parseFragment(output.getFragment(), vectorData);

        XadesSignature documentSignature = new XadesSignature();
        documentSignature.setId(XmlUtils.generateId());
        Resource resource = this.createReferenceForData(input);
        XadesSignature signature = this.createSignatureForNode(valueInfoNode, documentSignature,
                resource.getUri(), resource, id);
        XadesSignature signature2 = this.createXmlSignature(resource, signature, id);
        return this.serializeSignature(documentSignature, signature2, valueInfoNode);
    }

    private byte[] signOrAttachUri(URI input, URI output) throws PasswordException, Exception {

        if (this.signingProperties.isDataAttach()) {
            return this.signUriToLocation(input, output);
        }

        return this.signDataToLocation(input, output);
    }

    private byte[] signAsicUri(URI input) throws PasswordException, Exception {

        if (this.signingProperties.isDataAttach() && !this.signingProperties.isAsic()) {
            return this.signUri(input);
        }

        return this.signDataUri(input);

    }

    private byte[] signEnvelopedUri(URI input, URI id) throws PasswordException, Exception {

        String fragmentId = XmlUtils.generateId();
        byte[] vectorData = DataReader.readData(id);
        Node valueInfoNode = XmlUtils.parseNode(id.getFragment(), vectorData);

        Resource resource = this.createReferenceForData(new TransportResource(input));
        XadesSignature documentSignature = new XadesSignature();
        documentSignature.setId(XmlUtils.generateId());

        XadesSignature signature = this.createSignatureForNode(valueInfoNode, documentSignature,
                resource.getUri(), resource, fragmentId);
        XadesSignature signature2 = this.createXmlSignature(resource, signature, fragmentId);
        return this.serializeSignature(documentSignature, signature2, valueInfoNode);
    }

    private byte[] signFragmentAttached(URI input, URI id) throws PasswordException, Exception {
        String fragmentId = XmlUtils.generateId();
        byte[] vectorData = DataReader.readData(input);

        byte[] data = DataReader.readData(id);
        Node valueInfoNode = XmlUtils.parseNode(id.getFragment(), data);

        Node node = this.findFragmentNode(input.getFragment(), vectorData);
        vectorData = XmlUtils.canonicalize(this.canonicalizationAlgorithm, node);
        XmlItem xmlItem = this.createDataObject(new TransportResource(vectorData));
        XadesSignature documentSignature = new XadesSignature();
        documentSignature.setId(XmlUtils.generateId());
        Resource resource = this.createReferenceForNode(xmlItem, documentSignature, valueInfoNode);
        XadesSignature signature = this.createSignatureForNode(valueInfoNode, documentSignature,
                input, resource, fragmentId);
        XadesSignature signature2 = this.createXmlSignature(resource, signature, fragmentId);
        return this.serializeSignature(documentSignature, signature2, valueInfoNode);
    }

    private byte[] signDetachedUri(URI input) throws PasswordException, Exception {
        String fragmentId = XmlUtils.generateId();
        Resource resource = this.createReferenceForData(new TransportResource(input));
        XadesSignature documentSignature = new XadesSignature();
        documentSignature.setId(XmlUtils.generateId());
        XadesSignature signature = this.createSignatureForDocument(documentSignature, input, resource, fragmentId);
        XadesSignature signature2 = this.createXmlSignature(resource, signature, fragmentId);
        return this.serializeSignature(documentSignature, signature2, null);
    }

    private byte[] signEnvelopedAttached(URI input) throws PasswordException, Exception {
        String fragmentId = XmlUtils.generateId();
        byte[] vectorData = DataReader.readData(input);
        Node node = this.findFragmentNode(input.getFragment(), vectorData);
        vectorData = XmlUtils.canonicalize(this.canonicalizationAlgorithm, node);
        XmlItem xmlItem = this.createDataObject(new TransportResource(vectorData));
        XadesSignature documentSignature = new XadesSignature();
        documentSignature.setId(XmlUtils.generateId());
        Resource resource = this.createReferenceForObject(xmlItem, documentSignature);
        XadesSignature signature = this.createSignatureForDocument(documentSignature, input, resource, fragmentId);
        XadesSignature signature2 = this.createXmlSignature(resource, signature, fragmentId);
        return this.serializeSignature(documentSignature, signature2, null);
    }

    private byte[] signCounterOrParallel(URI input, URI id) throws PasswordException, Exception {

        if (id.getFragment() != null && id.getFragment().length() != 0) {
            if (this.signingProperties.isParallelSignature()) {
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

    private byte[] signManifestUri(URI input, URI sectionUri) throws PasswordException, Exception {

        String id = XmlUtils.generateId();

        byte[] vectorData = DataReader.readData(input);
        Node contentNode = XmlUtils.parseNode(input.getFragment(), vectorData);
        XadesSignature metaSignature = new XadesSignature();
        Resource resource = this.createReferenceForData(new TransportResource(input));
        XadesSignature signature = this.createSignatureForNode(contentNode, metaSignature, resource.getUri(),
                resource, id);
        XadesSignature signature2 = this.createXmlSignature(resource, signature, id);

        Log.log(MessageManager.getMessage(messageKeys[12]));
        byte[] omit = signature2.toBytes("", contentNode.getOwnerDocument().getXmlEncoding());
        Node itemNode = XmlUtils.appendXmlBytes(contentNode, omit);
        Node elementNode = XmlUtils.findNodeByLocalName(messageKeys[17], itemNode);
        vectorData = XmlUtils.canonicalize(this.canonicalizationAlgorithm, elementNode);
        byte[] digest = this.signingProperties.getPublicProvider().hashMessage(vectorData,
                this.signingProperties.getDigestAlgorithm());
        XmlUtils.removeNode(contentNode, itemNode);
        Log.log(MessageManager.getMessage(messageKeys[21]));

        XadesSignature signature3 = this.addSignatureValue(signature2, digest,
                this.signingProperties.getDigestAlgorithm());
        signature3.setId(id);
        signature3.setObjects(metaSignature.getObjects());

        Node rootNode = XmlUtils.findNodeInDocument(sectionUri.getFragment(), contentNode.getOwnerDocument());

        if (rootNode == null) {
            throw new Exception(MessageManager.getMessage(messageKeys[2]));
        }
        XmlUtils.insertXml(rootNode, this.xadesProperties.complete(signature3, this.signingProperties)
                .toBytes("", contentNode.getOwnerDocument().getXmlEncoding()));
        return XmlSerializer.serializeDocument(rootNode.getOwnerDocument());
    }

    private byte[] signSelectedUri(URI input, URI id) throws PasswordException, Exception {

        if (id.getFragment() != null) {
            if (id.getFragment().length() == 0) {
                return this.signAsicUri(input);
            }
            return this.signOrAttachUri(input, id);
        }

        return this.signAsicUri(input);

    }

    private byte[] signCounterSignatureUri(URI input, URI id) throws PasswordException, Exception {

        if (input != null && input.getPath().equals(id.getPath())) {
            if (this.signingProperties.isParallelSignature()) {
                return this.verifySignature(input, id, this.signingProperties);
            }
            if (!this.signingProperties.isCounterSignature()
                    && (id.getFragment() == null || id.getFragment().length() == 0)) {
                throw new Exception(MessageManager.getMessage(messageKeys[18]));
            }
            if (this.signingProperties.isCounterSignature()) {
                return this.signCounterSignatureData(input, id);
            }
            return this.signManifestUri(input, id);
        }

        if (this.signingProperties.isCounterSignature()) {
            return this.signCounterSignatureData(input, id);
        }

        return this.signCounterOrParallel(input, id);

    }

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
        LogSetup.logEvent(Level.INFO, LogEvent.SAVE_DOCUMENT_START);
        boolean zipFile = true;
        if (input != null && (input.getScheme() == null || input.getScheme().equals(messageKeys[31]))) {
            zipFile = false;
        }
        String toolsuffix = output.getScheme();

        if (toolsuffix == null || toolsuffix.equals(messageKeys[29])) {
            if (this.signingProperties.isCounterSignature()) {
                zipFile = true;
            }
            if (this.signingProperties.isAsic()) {
                ContainerWriter.write(data, SignatureType.XAdES_BES, input, output);
            } else if (this.signingProperties.isEncodeToBase64()) {
                XmlConverter.convertFile(new ByteArrayInputStream(data), new File(output.getPath()), zipFile);
            } else {
                DataWriter.writeData(output, data);
            }
        } else {
            File tmpFile = FileLocator.createTempFile(messageKeys[7]);
            XmlConverter.convertFile(new ByteArrayInputStream(data), tmpFile, zipFile);
            FileInputStream ins = new FileInputStream(tmpFile);
            DataWriter.writeData(output, ins);
            ins.close();
            tmpFile.delete();
        }

        LogSetup.logEvent(Level.INFO, LogEvent.SAVE_DOCUMENT_END);
        Log.log(MessageFormat.format(MessageManager.getMessage(messageKeys[15]), ByteUtils.toDisplayString(output)));
        this.notifyEnd(2);
    }

    private void writeSignedStream(TransportResource input, UriDataSource output) throws PasswordException,
            Exception {

        String id = XmlUtils.generateId();

        XmlItem xmlItem = this.createDataObject(input);
        XadesSignature documentSignature = new XadesSignature();
        documentSignature.setId(XmlUtils.generateId());
        Resource resource = this.createReferenceForObject(xmlItem, documentSignature);
        XadesSignature signature = this.createSignatureForDocument(documentSignature, input.getUri(), resource, id);
        XadesSignature signature2 = this.createXmlSignature(resource, signature, id);
        byte[] vectorData = this.serializeSignature(documentSignature, signature2, null);
        this.notifyStart(2);

        OutputStream stream = output.getOutputStream();
        XmlConverter.convertStream(new ByteArrayInputStream(vectorData), stream, true);

        if (output.isUriTarget()) {
            DataWriter.writeData(output.getUri(), output.getWrittenData());
        }

        this.notifyEnd(2);
    }

    private void writeDetachedStream(TransportResource input, UriDataSource output) throws PasswordException,
            Exception {

        String id = XmlUtils.generateId();
        Resource resource = this.createReferenceForData(input);
        XadesSignature dataSignature = new XadesSignature();
        dataSignature.setId(XmlUtils.generateId());
        XadesSignature documentSignature = this.createSignatureForDocument(dataSignature, input.getUri(), resource,
                id);
        XadesSignature signature = this.createXmlSignature(resource, documentSignature, id);
        byte[] vectorData = this.serializeSignature(dataSignature, signature, null);
        this.notifyStart(2);
        DataWriter.writeData(output, vectorData);
        this.notifyEnd(2);
    }

    public void signStreams(TransportResource input, UriDataSource output,
                            SigningProperties properties) throws PasswordException,
            Exception {

        byte[] vectorData;
        this.signingProperties = properties;

        this.signingProperties.setDataLocation(input.getUri());

        Log.log(MessageManager.getMessage(messageKeys[0]));

        if (properties.isDataAttach() || input.getName() == null) {
            if (output.getData() != null) {
                vectorData = this.signStreamToStream(input, output);
                this.notifyStart(2);

                OutputStream stream = output.getOutputStream();

                XmlConverter.convertStream(new ByteArrayInputStream(vectorData), stream, true);

                if (output.isUriTarget()) {
                    DataWriter.writeData(output.getUri(), output.getWrittenData());
                }

                this.notifyEnd(2);
            } else {
                this.writeSignedStream(input, output);
            }
        } else {
            if (output.getData() != null) {
                vectorData = this.signStreamData(input, output);
                this.notifyStart(2);
                DataWriter.writeData(output, vectorData);
                this.notifyEnd(2);
            } else {
                this.writeDetachedStream(input, output);
            }

        }

        Log.log(MessageManager.getMessage(messageKeys[5]));
    }

    public byte[] verifySignature(URI uri, URI location, SigningProperties inputProperties) throws Exception {
        final XadesSignature[] signatures = SignatureHelper.readSignatures(location, false);
        if (signatures == null || signatures.length == 0) {
            throw new Exception(messageKeys[27]);
        }

        XadesSignature xS = signatures[0];
        final VerifyingProperties vp = new VerifyingProperties();
        vp.addReferenceWrapper(new UriReferenceWrapper(uri));
        final VerifyingResultWrapper vr = new VerifyingResultWrapper();

        if (location != null) {
            vp.setSignatureFileLocation(ByteUtils.resolveUri(location, true, true));
        }

        Resource effectiveResource = null;
        byte[] another = null;

        for (int whichFile = 0; whichFile < xS.getSignedInfo().getReferences().size(); ++whichFile) {
            Resource ref = null;
            try {
                ref = (Resource) xS.getSignedInfo().getReferences().get(whichFile);

                final byte[] computedDigest = ReferenceDigester.resolveReferenceData(xS, ref, null, vr, vp, false);
                final byte[] expectedDigest = inputProperties.getPublicProvider().b64ToBin(ref.getParams().getValue());

                if ((effectiveResource == null && ref.getMimeType() == null) || ref.getMimeType().isEmpty()) {
                    String content = ref.getUri().toString();
                    if (content.equalsIgnoreCase("")) {
                        TransportResource thr = new TransportResource(location);
                        UriDataSource targetData = new UriDataSource();
                        DataSigner dataSigner = new DataSigner();
                        dataSigner.setParameters(this.parameters);
                        dataSigner.setSigningResult(this.signingResult);
                        dataSigner.setXadesProperties(this.xadesProperties);
                        dataSigner.signStreams(thr, targetData, inputProperties);
                        return targetData.getWrittenData();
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
        final List objects = new ArrayList();
        inputProperties.getPublicProvider().binToB64(another);
        Signature2 prev = null;
        effectiveResource.setId(XmlUtils.generateId());
        if (!xS.getSignatureType().isXmlDsig()) {
            Signature2 current = SignatureUtils.toSignature(xS);
            Log.log(MessageManager.getMessage(messageKeys[3]));

            Layout sl = current.getKeyInfo().getSection();
            sl.setHeader((Hyperlink) null);
            this.setSection(sl);
            final Page signedProps = this.buildSignedProperties();
            final Widget signatureRoot = new Widget();
            signatureRoot.setName(XmlUtils.generateId());
            signatureRoot.setSection(sl);
            signatureRoot.setBody(signedProps);
            prev = new Signature2();
            prev.setKeyInfo(signatureRoot);
            prev.setNamespace(XmlUtils.generateId());
            prev.setId("" + name);
            Log.log(MessageManager.getMessage(messageKeys[9]));

            XmlItem xmlItem = new XmlItem();
            xmlItem.setChild(prev);
            objects.add(xmlItem);
        }

        signatureFile.setObjects(objects);
        final Document doc = XmlUtils.parseDocument(signatureFile.toBytes("", inputProperties.getEncoding()));
        String digestValue = null;
        URI referenceUri = null;
        if (!inputProperties.getSignatureType().isXmlDsig()) {
            final byte[] tempBuff = XmlUtils.canonicalize(this.canonicalizationAlgorithm,
                    XmlUtils.findById(prev.getKeyInfo().getPrefix(), doc));
            digestValue = inputProperties.getPublicProvider().binToB64(inputProperties.getPublicProvider()
                    .hashMessage(tempBuff, inputProperties.getDigestAlgorithm()));
            referenceUri = new URI("" + prev.getKeyInfo().getPrefix());
        }

        final DigestSigner digestSigner = new DigestSigner();
        digestSigner.setAlgorithm(this.canonicalizationAlgorithm.toString());

        final Resource resource2 = this.createReference(referenceUri, digestValue);
        resource2.setMimeType(messageKeys[14]);

        if (this.canonicalizationAlgorithm != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
            final ItemGroup itemGroup2 = new ItemGroup();
            itemGroup2.addItem(digestSigner);
            resource2.setHeader(itemGroup2);
        }

        XadesSignature signature = this.createXmlSignature(effectiveResource, resource2, name);

        Log.log(MessageManager.getMessage(messageKeys[30]));

        Document itemDocument = XmlUtils.parseDocument(signature.toBytes("", inputProperties.getEncoding()));
        Node signedInfoNode = XmlUtils.findNodeByLocalName(messageKeys[1], itemDocument);
        byte[] canonicalData = XmlUtils.canonicalize(this.canonicalizationAlgorithm, signedInfoNode);
        byte[] signatureDigest = inputProperties.getPublicProvider().hashMessage(canonicalData,
                inputProperties.getDigestAlgorithm());

        Log.log(MessageManager.getMessage(messageKeys[4]));

        final XadesSignature signature2 = this.addSignatureValue(signature, signatureDigest,
                inputProperties.getDigestAlgorithm());

        signature2.setObjects(objects);
        signature2.setId(name);

        if (this.signingResult != null && this.signingResult.getSignatureType().requiresAttributes()) {
            this.signingResult.setAttributes(SignatureUtils.buildAttributes(prev.getKeyInfo(),
                    inputProperties.getDigestAlgorithm(), null));
        }

        final XadesSignature groupXadesSignature = this.xadesProperties.complete(signature2, inputProperties);

        final GroupElement out = new GroupElement();
        out.setText(XmlUtils.generateId());

        Document ownerDocument = signatures[0].getNode().getOwnerDocument();
        Node containerNode = XmlUtils.findNodeByLocalName(messageKeys[10], ownerDocument);

        if (containerNode == null) {
            out.toBytes("", ownerDocument.getXmlEncoding());
            final Document tempObjectDocument = XmlUtils.parseDocument(out.toBytes("",
                    inputProperties.getEncoding()));
            containerNode = XmlUtils.findNodeByLocalName(messageKeys[24], tempObjectDocument);
            for (int i = 0; i < signatures.length; ++i) {
                XmlUtils.appendNode(containerNode, signatures[i].getNode());
            }
        }
        XmlUtils.appendXml(containerNode, groupXadesSignature.toBytes("", ownerDocument.getXmlEncoding()));
        return XmlSerializer.serialize(containerNode);
    }

    private byte[] upgradeSignatureLevel(byte[] buffer, URI sectionUri, String namespace) throws Exception {
        String name = XmlUtils.generateId();
        PublicProvider provider = (PublicProvider) this.signingProperties.getPublicProvider();
        Node node = XmlUtils.parseNodeFromStream(namespace, new ByteArrayInputStream(buffer));
        Signature2 signature = SignatureUtils.toSignature(XadesSignature.parse(node.getParentNode()));
        Node node2 = this.findFragmentNode(namespace, buffer);
        String value = provider.binToB64(provider.hashMessage(
                XmlUtils.canonicalize(this.canonicalizationAlgorithm, node2),
                this.signingProperties.getDigestAlgorithm()));
        XadesSignature documentSignature = new XadesSignature();

        Resource resource = this.createReference(new URI("" + namespace), value);
        XadesSignature signature2 = this.createSignatureForNode(node, documentSignature, sectionUri, resource, name);

        XadesSignature signature3 = this.createXmlSignature(resource, signature2, name);
        Log.log(MessageManager.getMessage(messageKeys[30]));

        byte[] data = signature3.toBytes("", node.getOwnerDocument().getXmlEncoding());

        Node completeNode = XmlUtils.appendXmlBytes(signature.getNode(), data);
        Node singleNode = XmlUtils.findNodeByLocalName(messageKeys[1], completeNode);

        byte[] digest = provider.hashMessage(XmlUtils.canonicalize(this.canonicalizationAlgorithm, singleNode),
                this.signingProperties.getDigestAlgorithm());
        XmlUtils.removeNode(signature.getNode(), completeNode);

        Log.log(MessageManager.getMessage(messageKeys[4]));

        XadesSignature signature4 = this.addSignatureValue(signature3, digest, this.signingProperties
                .getDigestAlgorithm());
        signature4.setId(name);
        signature4.setObjects(documentSignature.getObjects());

        Node signatureNode = XmlUtils.findNodeInDocument(namespace, node.getOwnerDocument());
        if (signatureNode == null) {
            throw new Exception(MessageManager.getMessage(messageKeys[2]));
        }

        SignedNode signedNode = this.findSignatureNode(node.getParentNode(), signature4);
        XmlUtils.appendNamespacedXml(signedNode.getNode(), signedNode.getDigest());
        Document ownerDocument = signatureNode.getOwnerDocument();

        if (this.signingProperties.getSignatureType().equals(SignatureType.XAdES_C)
                || this.signingProperties.getSignatureType().equals(SignatureType.XAdES_T)
                || this.signingProperties.getSignatureType().equals(SignatureType.XAdES_A)) {
            XadesSignature[] signatures = SignatureHelper.parseSignatures(
                    XmlSerializer.serialize(signatureNode.getOwnerDocument()), false);
            for (int i = 0; i < signatures.length; ++i) {
                if (signature4.getId().equals(signatures[i].getId())) {
                    this.xadesProperties.complete(signatures[i], this.signingProperties);
                    ownerDocument = signatures[i].getNode().getOwnerDocument();
                }
            }
        }

        return XmlSerializer.serialize(ownerDocument);
    }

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

    private void signNamedStream(TransportResource source, UriDataSource target, String localName)
            throws PasswordException, Exception {
        byte[] vectorData = this.upgradeSignatureLevel(DataReader.readBytes(source), null, localName);
        this.notifyStart(2);
        DataWriter.writeData(target, vectorData);
        this.notifyEnd(2);
    }

    public void signNamedStreamWith(TransportResource input, UriDataSource output, String name,
                                    SigningProperties inputProperties) throws PasswordException, Exception {
        this.signingProperties = inputProperties;
        Log.log(MessageManager.getMessage(messageKeys[23]));
        this.signNamedStream(input, output, name);
        Log.log(MessageManager.getMessage(messageKeys[19]));
    }

    private SignedNode findSignatureNode(Node document, XadesSignature xadesSignature) throws DOMException,
            XmlEngineException, URISyntaxException, org.apache.xml.security.c14n.CanonicalizationException, TransformerFactoryConfigurationError,
            TransformerException {

        SignedNode signedNode = new SignedNode(this, null);

        ComplexItem item = new ComplexItem();
        item.setValue(XmlUtils.generateId());
        Template template = new Template();

        Reference reference = new Reference();
        reference.setOwner(xadesSignature);
        List list = new ArrayList();
        list.add(reference);
        template.setElements(list);
        item.setSubItem(template);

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
                Signature2 signature = Signature2.fromNode(nodeList2.item(j));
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
                            signedNode.setNode(nodeList4.item(l));
                            signedNode.setDigest(reference.encode(signature.getPrefix(), "",
                                    signature.getNode().getOwnerDocument().getXmlEncoding()));
                            return signedNode;
                        }
                    }

                    // No matching child: the new content goes into this element
                    signedNode.setNode(nodeList3.item(k));
                    signedNode.setDigest(template.toBytes(signature.getPrefix(), "",
                            signature.getNode().getOwnerDocument().getXmlEncoding()));
                    return signedNode;
                }

                signedNode.setNode(nodeList2.item(j));
                signedNode.setDigest(item.serialize(signature.getPrefix(), "",
                        signature.getNode().getOwnerDocument().getXmlEncoding()));
                return signedNode;
            }
        }
        return null;
    }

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
            data = signature.toBytes("", signedDocument.getOwnerDocument().getXmlEncoding());
        } else {
            data = signature.toBytes("", this.signingProperties.getEncoding());
        }

        byte[] vectorData;
        if (signedDocument != null) {
            Node result = XmlUtils.appendXmlBytes(signedDocument, data);
            Node signedInfoNode = XmlUtils.findNodeByLocalName(messageKeys[1], result);
            byte[] canonicalizedDocument = XmlUtils.canonicalize(this.canonicalizationAlgorithm, signedInfoNode);
            vectorData = this.signingProperties.getPublicProvider().hashMessage(canonicalizedDocument,
                    this.signingProperties.getDigestAlgorithm());
            XmlUtils.removeNode(signedDocument, result);
        } else {
            Document document = XmlUtils.parseDocumentBytes(data);
            vectorData = XmlUtils.digest(CanonicalizationMethods.fromAlgorithm(
                    signature.getSignedInfo().getCanonicalizationMethod().getAlgorithm()),
                    XmlUtils.findNodeByLocalName(messageKeys[1], document.getFirstChild()),
                    this.signingProperties.getDigestAlgorithm());
        }

        Log.log(MessageManager.getMessage(messageKeys[4]));

        XadesSignature xadesSignature = this.addSignatureValue(signature, vectorData,
                this.signingProperties.getDigestAlgorithm());

        xadesSignature.setObjects(inputSignature.getObjects());
        xadesSignature.setId(inputSignature.getId());

        XadesSignature signatureValue = this.xadesProperties.complete(xadesSignature, this.signingProperties);

        if (signedDocument != null) {
            XmlUtils.insertXml(signedDocument, signatureValue.toBytes("",
                    signedDocument.getOwnerDocument().getXmlEncoding()));
            return XmlSerializer.serializeDocument(signedDocument.getOwnerDocument());
        }

        if (this.signingProperties.isAsic()) {
            SitemapWriter map = new SitemapWriter();
            map.getEntries().add(signatureValue);
            return map.render("", this.signingProperties.getEncoding());
        }

        if (this.signingProperties.isEDeklaracja()) {
            return signatureValue.toStandaloneBytes("", this.signingProperties.getEncoding());
        }

        GroupElement group = new GroupElement();
        group.setText(XmlUtils.generateId());
        group.getItems().add(signatureValue);
        return group.toBytes("", this.signingProperties.getEncoding());
    }

    private static final String[] messageKeys = promoteMessages();

    // Decodes the class's string table
    private static String[] promoteMessages() {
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
            char[] mask = metaText.substring(textIndex, textIndex + segmentLength).toCharArray();
            int maskIndex = 0;
            do {
                int salt;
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
            messageTexts[count++] = new String(mask).intern();
            textIndex += segmentLength;
            if (textIndex < size) {
                segmentLength = metaText.charAt(textIndex);
                continue;
            }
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
