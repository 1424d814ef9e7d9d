package pl.com.galmelix.xml.xades;

import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import org.apache.xml.security.c14n.CanonicalizationException;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.logging.LogEvent;
import pl.com.galmelix.logging.LogManager;
import pl.com.galmelix.properties.internal.SdkSettings;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.transport.UriTransport;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.document.Batch;
import pl.com.galmelix.xml.document.Part;
import pl.com.galmelix.xml.document.Property;
import pl.com.galmelix.xml.document.XadesSignature;
import pl.com.galmelix.xml.elements.SignatureElement;
import pl.com.galmelix.xml.elements2.DigestingEngine;
import pl.com.galmelix.xml.elements2.XmlCanonicalEngine;
import pl.com.galmelix.xml.elements2.XmlTransformEngine;
import pl.com.galmelix.xml.signature.ItemGroup;
import pl.com.galmelix.xml.signature.Signer;
import pl.com.galmelix.xml.signature.XPathNodeFilter;
import pl.com.galmelix.xml.signing.AbstractXadesSigner;

public class XmlSigner extends AbstractXadesSigner {

    private static final String[] strings;

    static {
        // Unpacks the string table: entries are length-prefixed and masked, stored in two blocks
        String[] table = new String[14];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int entryLength = '\u0002';
        int position = -1;
        int seed = 22;
        boolean lastBlock = false;
        while (true) {
            position++;
            String entry = packed.substring(position, position + entryLength);
            table[count++] = unmask(entry.toCharArray(), seed);
            position += entryLength;
            if (position < packedLength) {
                entryLength = packed.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            lastBlock = true;
            packed = "";
            packedLength = packed.length();
            entryLength = ',';
            position = -1;
            seed = 62;
        }
        strings = table;
    }

    private static String unmask(char[] chars, int seed) {
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 63;
                    break;
                case 3:
                    key = 100;
                    break;
                case 4:
                    key = 34;
                    break;
                case 5:
                    key = 35;
                    break;
                default:
                    key = 107;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (seed ^ key));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    public void signStreams(TransportResource sourceDocument, UriTransport signedDocument, SigningProperties options) throws PasswordException, Exception {
        signingProperties = options;
        signDocument(sourceDocument, signedDocument, options);
    }

    public void signUris(URI source, URI signed, SigningProperties options) throws PasswordException, Exception {
        signingProperties = options;
        signStreams(new TransportResource(source), new UriTransport(signed), options);
    }

    private Property createContentReference(String digestValue, SupportedDigestAlgorithm digestAlgorithm) throws Exception {
        DigestingEngine digestingEngine = new DigestingEngine();
        digestingEngine.setAlgorithmName(canonicalizationAlgorithm.toString());
        Property result = createReference2(new URI(null, null, "", null), digestValue);
        XPathNodeFilter refDigest = null;
        try {
            refDigest = new XPathNodeFilter(detached || SdkSettings.isUseEnvelopedTransform() ? strings[1] : strings[12]);
            refDigest.setAlgorithmName(strings[3]);
        } catch (Exception ex) {
        }
        ItemGroup transformGroup = new ItemGroup();
        transformGroup.addItem(refDigest);
        boolean hasCanonical = false;

        ItemGroup userDef = signingProperties.getAdditionalXMLDSigTransforms();
        if (userDef != null) {
            for (Signer aSigner : userDef.getItems()) {
                if (aSigner instanceof XmlCanonicalEngine) {
                    hasCanonical = true;
                }
                transformGroup.addItem(aSigner);
            }
        }
        if (!hasCanonical && canonicalizationAlgorithm != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
            transformGroup.addItem(digestingEngine);
        }
        result.setTransforms(Batch.parse(XmlUtils.parseDocumentBytes(
                transformGroup.serialize("", signingProperties.getEncoding())).getDocumentElement()));
        return result;
    }

    private void signDocument(TransportResource source, UriTransport result, SigningProperties options) throws
            PasswordException,
            Exception {
        String signatureId = XmlUtils.generateId();
        Document originalDocument = null;
        String referenceURI = null;
        InputStream inputStream = null;
        try {
            inputStream = DataReader.openStream(source);
            originalDocument = XmlUtils.parseDocument(inputStream);
            if (detached) {
                Node rootElement = originalDocument.getFirstChild();
                if (rootElement.hasAttributes()) {
                    Node urlAttr = rootElement.getAttributes().getNamedItem(strings[0]);
                    if (urlAttr != null) {
                        referenceURI = urlAttr.getNodeValue();
                    }
                }
            }
        } finally {
            try {
                inputStream.close();
            } catch (Exception ex) {
            }
        }

        Document document = XmlUtils.copyDocument(originalDocument);
        XPathNodeFilter refDigest = new XPathNodeFilter(detached || SdkSettings.isUseEnvelopedTransform() ? strings[4] : strings[5]);
        refDigest.setAlgorithmName(strings[13]);

        Node element = refDigest.removeMatchingNodes(
                XmlUtils.getRootElement(document),
                null);
        boolean hascanon = false;
        byte[] sigDataBinary = null;

        ItemGroup userDef = options.getAdditionalXMLDSigTransforms();
        if (userDef != null) {
            for (Signer aSigner : userDef.getItems()) {
                if (aSigner instanceof XmlCanonicalEngine) {
                    sigDataBinary = ((XmlCanonicalEngine) aSigner).encode(element);
                    hascanon = true;
                    continue;
                }
                boolean isAvalaible = aSigner instanceof XPathNodeFilter;
                if (isAvalaible) {
                    try {
                        element = ((XPathNodeFilter) aSigner).removeMatchingNodes(element, null);
                    } catch (XPathExpressionException ex) {
                        ex.printStackTrace();
                    }
                } else if (aSigner instanceof XmlTransformEngine) {
                    element = ((XmlTransformEngine) aSigner).decode(element);
                }
            }
        }

        if (!hascanon) {
            sigDataBinary = XmlUtils.canonicalize(canonicalizationAlgorithm, element.getOwnerDocument());
        }
        byte[] hash = options.getPublicProvider().hashMessage(sigDataBinary, options.getDigestAlgorithm());
        String digest = options.getPublicProvider().binToB64(hash);
        Property reference = createContentReference(digest, options.getDigestAlgorithm());
        try {
            if (referenceURI != null) {
                reference.setUri(new URI(null, null, referenceURI));
            }
        } catch (Exception ex) {
            throw ex;
        }
        XadesSignature signatureEntry = new XadesSignature();
        SignatureElement bigSignedInfoObj = null;
        Property xmldsigRef = null;
        if (!options.getSignatureType().isXMLDSIG()) {
            bigSignedInfoObj = createSignature(reference.getUri(), reference, signatureId);
            Part ote = new Part();
            ote.setSignature(bigSignedInfoObj);
            signatureEntry.getReferences().add(ote);
            Node signedInfoNode = appendSignature(signatureEntry, originalDocument);
            byte[] signedInfoBin = XmlUtils.canonicalize(
                    canonicalizationAlgorithm,
                    XmlUtils.findNodeInDocument(bigSignedInfoObj.getSignedProperties().getId(), originalDocument));
            String hashedBigSI = options.getPublicProvider().binToB64(options.getPublicProvider().hashMessage(signedInfoBin, options.getDigestAlgorithm()));
            URI xsrc = new URI("" + bigSignedInfoObj.getSignedProperties().getId());
            XmlUtils.getRootElement(originalDocument).removeChild(signedInfoNode);
            xmldsigRef = createReference2(xsrc, hashedBigSI);
            if (canonicalizationAlgorithm != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
                DigestingEngine digestingEngine = new DigestingEngine();
                digestingEngine.setAlgorithmName(canonicalizationAlgorithm.toString());
                ItemGroup transformsGroup = new ItemGroup();
                transformsGroup.addItem(digestingEngine);
                xmldsigRef.setTransforms(Batch.parse(XmlUtils.parseDocumentBytes(
                        transformsGroup.serialize("", options.getEncoding())).getDocumentElement()));
            }
            xmldsigRef.setType(strings[9]);
        }
        XadesSignature signatureContent = createXadesWithObject(reference, xmldsigRef, signatureId);

        LogDispatcher.log(MessageManager.getMessage(strings[7]));
        Node signatureNode = appendSignature(signatureContent, originalDocument);

        byte[] signatureData = null;
        if (this.detached) {
            signatureData = XmlUtils.canonicalize(
                    this.canonicalizationAlgorithm,
                    XmlUtils.findNodeByLocalName(strings[6], originalDocument));
        } else {
            signatureData = XmlUtils.canonicalize(
                    this.canonicalizationAlgorithm,
                    XmlUtils.findNodeInDocument(signatureContent.getKeyInfo().getName(), originalDocument));
        }
        XmlUtils.getRootElement(originalDocument).removeChild(signatureNode);

        byte[] hashedSignature = options.getPublicProvider().hashMessage(signatureData, options.getDigestAlgorithm());
        XadesSignature signature_ = null;

        LogDispatcher.log(MessageManager.getMessage(strings[8]));
        signature_ = addSignatureValue(signatureContent, hashedSignature, options.getDigestAlgorithm());
        signature_.setReferences(signatureEntry.getReferences());
        Node finalNode = appendSignature(signature_, originalDocument);
        XadesSignature final_ = XadesSignature.parse(finalNode);

        XmlUtils.getRootElement(originalDocument).removeChild(finalNode);
        appendSignature(this.xadesProperties.complete(final_, options), originalDocument);

        byte[] outputBinary = XmlSerializer.serializeNode((Node) originalDocument);

        LogDispatcher.log(MessageManager.getMessage(strings[10]));
        notifyStart(2);
        LogDispatcher.log(MessageManager.getMessage(strings[2]));
        LogManager.logEvent(Level.INFO, LogEvent.SAVE_DOCUMENT_START);
        DataWriter.writeData(result, outputBinary);
        LogManager.logEvent(Level.INFO, LogEvent.SAVE_DOCUMENT_END);
        notifyEnd(2);
    }

    private Node appendSignature(XadesSignature signature, Document document)
            throws SAXException,
            ParserConfigurationException,
            CanonicalizationException, NoSuchFieldException, java.io.IOException {
        Node importedNode = document.importNode(XmlUtils.parseDocumentBytes(signature.generateSignature("", strings[11])).getFirstChild(), true);
        return XmlUtils.getRootElement(document).appendChild(importedNode);
    }

}
