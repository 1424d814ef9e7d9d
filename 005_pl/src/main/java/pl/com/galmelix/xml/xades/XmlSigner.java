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
import pl.com.galmelix.events.EventLog;
import pl.com.galmelix.events.EventType;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.transport.UriTarget;
import pl.com.galmelix.util.text.Strings;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.element2.SignatureContext;
import pl.com.galmelix.xml.elements2.AbstractSigner;
import pl.com.galmelix.xml.elements2.DigestingEngine;
import pl.com.galmelix.xml.elements2.ElementGroup;
import pl.com.galmelix.xml.elements2.Reference;
import pl.com.galmelix.xml.elements2.ReferenceDigest;
import pl.com.galmelix.xml.elements2.SignatureDocument;
import pl.com.galmelix.xml.elements2.SignatureEntry;
import pl.com.galmelix.xml.elements2.XmlCanonicalEngine;
import pl.com.galmelix.xml.elements2.XmlTransformEngine;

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

    @Override
    public void signStreams(TransportResource sourceDocument, UriTarget signedDocument, SigningProperties options) throws PasswordException, Exception {
        signingProperties = options;
        signDocument(sourceDocument, signedDocument, options);
    }

    @Override
    public void signUris(URI source, URI signed, SigningProperties options) throws PasswordException, Exception {
        signingProperties = options;
        signStreams(new TransportResource(source), new UriTarget(signed), options);
    }

    private Reference createContentReference(String digestValue, SupportedDigestAlgorithm digestAlgorithm) throws URISyntaxException {
        DigestingEngine digestingEngine = new DigestingEngine();
        digestingEngine.setAlgorithm(canonicalization.toString());
        Reference result = createReference(new URI(null, null, "", null), digestValue);
        ReferenceDigest refDigest = null;
        try {
            refDigest = new ReferenceDigest(strings[3]);
            if (omitIds || Strings.isCompatibilityMode()) {
                refDigest.setExpression(strings[1]);
            } else {
                refDigest.setExpression(strings[12]);
            }
        } catch (Exception ex) {
        }
        ElementGroup transformGroup = new ElementGroup();
        transformGroup.addItem(refDigest);
        boolean hasCanonical = false;

        ElementGroup userDef = signingProperties.getAdditionalXMLDSigTransforms();
        if (userDef != null) {
            for (AbstractSigner aSigner : userDef.getItems()) {
                if (aSigner instanceof XmlCanonicalEngine) {
                    hasCanonical = true;
                }
                transformGroup.addItem(aSigner);
            }
        }
        if (!hasCanonical && canonicalization != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
            transformGroup.addItem(digestingEngine);
        }
        result.setTransforms(transformGroup);
        return result;
    }

    private void signDocument(TransportResource source, UriTarget result, SigningProperties options) throws
            PasswordException,
            Exception {
        String signatureId = XmlUtils.generateId();
        Document originalDocument = null;
        String referenceURI = null;
        InputStream inputStream = null;
        try {
            inputStream = DataReader.openStream(source);
            originalDocument = XmlUtils.parseDocument(inputStream);
            if (omitIds) {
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
        ReferenceDigest refDigest = new ReferenceDigest(strings[13]);
        if (omitIds || Strings.isCompatibilityMode()) {
            refDigest.setExpression(strings[4]);
        } else {
            refDigest.setExpression(strings[5]);
        }

        Node element = refDigest.apply(
                XmlUtils.getRootElement(document),
                null);
        boolean hascanon = false;
        byte[] sigDataBinary = null;

        ElementGroup userDef = options.getAdditionalXMLDSigTransforms();
        if (userDef != null) {
            for (AbstractSigner aSigner : userDef.getItems()) {
                if (aSigner instanceof XmlCanonicalEngine) {
                    sigDataBinary = ((XmlCanonicalEngine) aSigner).encode(element);
                    hascanon = true;
                    continue;
                }
                boolean isAvalaible = aSigner instanceof ReferenceDigest;
                if (isAvalaible) {
                    try {
                        element = ((ReferenceDigest) aSigner).apply(element, null);
                    } catch (XPathExpressionException ex) {
                        ex.printStackTrace();
                    }
                } else if (aSigner instanceof XmlTransformEngine) {
                    element = ((XmlTransformEngine) aSigner).decode(element);
                }
            }
        }

        if (!hascanon) {
            sigDataBinary = XmlUtils.canonicalize(canonicalization, element.getOwnerDocument());
        }
        byte[] hash = options.getPublicProvider().hashMessage(sigDataBinary, options.getDigestAlgorithm());
        String digest = options.getPublicProvider().binToB64(hash);
        Reference reference = createContentReference(digest, options.getDigestAlgorithm());
        try {
            if (referenceURI != null) {
                reference.setUri(new URI(null, null, referenceURI));
            }
        } catch (Exception ex) {
            throw ex;
        }
        SignatureDocument signatureEntry = new SignatureDocument();
        SignatureContext bigSignedInfoObj = null;
        Reference xmldsigRef = null;
        if (!options.getSignatureType().isXMLDSIG()) {
            bigSignedInfoObj = buildSignedInfo(reference.getId(), reference, signatureId);
            SignatureEntry ote = new SignatureEntry();
            ote.setContext(bigSignedInfoObj);
            signatureEntry.getObjects().add(ote);
            Node signedInfoNode = appendSignature(signatureEntry, originalDocument);
            byte[] signedInfoBin = XmlUtils.canonicalize(
                    canonicalization,
                    XmlUtils.findNodeInDocument(bigSignedInfoObj.getElement().getId(), originalDocument));
            String hashedBigSI = options.getPublicProvider().binToB64(options.getPublicProvider().hashMessage(signedInfoBin, options.getDigestAlgorithm()));
            URI xsrc = new URI("" + bigSignedInfoObj.getElement().getId());
            XmlUtils.getRootElement(originalDocument).removeChild(signedInfoNode);
            xmldsigRef = createReference(xsrc, hashedBigSI);
            if (canonicalization != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
                DigestingEngine digestingEngine = new DigestingEngine();
                digestingEngine.setAlgorithm(canonicalization.toString());
                ElementGroup transformsGroup = new ElementGroup();
                transformsGroup.addItem(digestingEngine);
                xmldsigRef.setTransforms(transformsGroup);
            }
            xmldsigRef.setType(strings[9]);
        }
        SignatureDocument signatureContent = buildSignatureObject(reference, xmldsigRef, signatureId);

        LogDispatcher.log(MessageManager.getMessage(strings[7]));
        Node signatureNode = appendSignature(signatureContent, originalDocument);

        byte[] signatureData = null;
        if (this.omitIds) {
            signatureData = XmlUtils.canonicalize(
                    this.canonicalization,
                    XmlUtils.findNodeByLocalName(strings[6], originalDocument));
        } else {
            signatureData = XmlUtils.canonicalize(
                    this.canonicalization,
                    XmlUtils.findNodeInDocument(signatureContent.getSignedInfo().getId(), originalDocument));
        }
        XmlUtils.getRootElement(originalDocument).removeChild(signatureNode);

        byte[] hashedSignature = options.getPublicProvider().hashMessage(signatureData, options.getDigestAlgorithm());
        SignatureDocument signature_ = null;

        LogDispatcher.log(MessageManager.getMessage(strings[8]));
        signature_ = appendSignatureValue(signatureContent, hashedSignature, options.getDigestAlgorithm());
        signature_.setObjects(signatureEntry.getObjects());
        SignatureDocument final_ = SignatureDocument.fromNode(appendSignature(signature_, originalDocument));

        this.signatureFinalizer.complete(final_, options, this.signatureOptions);

        byte[] outputBinary = XmlSerializer.serializeNode((Node) originalDocument);

        LogDispatcher.log(MessageManager.getMessage(strings[10]));
        startPhase(2);
        LogDispatcher.log(MessageManager.getMessage(strings[2]));
        EventLog.log(Level.INFO, EventType.SAVE_DOCUMENT_START);
        DataWriter.writeData(result, outputBinary);
        EventLog.log(Level.INFO, EventType.SAVE_DOCUMENT_END);
        endPhase(2);
    }

    private Node appendSignature(SignatureDocument signature, Document document)
            throws SAXException,
            ParserConfigurationException,
            CanonicalizationException {
        Node importedNode = document.importNode(XmlUtils.parseDocumentBytes(signature.toXml("", strings[11])).getFirstChild(), true);
        return XmlUtils.getRootElement(document).appendChild(importedNode);
    }

}
