package pl.com.galmelix.xml.signing;

import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.log.AppLogger;
import pl.com.galmelix.log.LogEvent;
import pl.com.galmelix.settings.Config;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.ContentSource;
import pl.com.galmelix.transport.ResponseBuffer;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.xml.element4.SignedReference;
import pl.com.galmelix.xml.algorithm.Algorithm;
import pl.com.galmelix.xml.algorithm.DigestAlgorithm;
import pl.com.galmelix.xml.algorithm.DocumentEncryptor;
import pl.com.galmelix.xml.algorithm.DocumentSigner;
import pl.com.galmelix.xml.algorithm.Enclosure;
import pl.com.galmelix.xml.algorithm.Part;
import pl.com.galmelix.xml.algorithm.SegmentList;
import pl.com.galmelix.xml.algorithm.XPathQuery;
import pl.com.galmelix.xml.algorithm.XadesSignature;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlUtils;
import org.apache.xml.security.c14n.CanonicalizationException;

public class XmlSigner extends AbstractXmlSigner {

    private static final String[] strings;

    static {
        String[] decoded = new String[14];
        int index = 0;
        String enc = "";
        int length = enc.length();
        char step = '5';
        int i = -1;
        int seed = 27;
        boolean lastBlock = false;
        while (true) {
            i++;
            decoded[index++] = decode(enc.substring(i, i + step), seed);
            if ((i += step) < length) {
                step = enc.charAt(i);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // pozostale napisy sa w drugim bloku, kodowanym innym ziarnem
            lastBlock = true;
            enc = "";
            length = enc.length();
            step = '\u0002';
            i = -1;
            seed = 88;
        }
        strings = decoded;
    }

    private static String decode(String part, int seed) {
        char[] chars = part.toCharArray();
        int j = 0;
        do {
            int key;
            switch (j % 7) {
                case 0:
                    key = 87;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 72;
                    break;
                case 3:
                    key = 94;
                    break;
                case 4:
                    key = 62;
                    break;
                case 5:
                    key = 125;
                    break;
                default:
                    key = 37;
                    break;
            }
            chars[j] = (char) (chars[j] ^ (seed ^ key));
            j++;
        } while (j < chars.length);
        return new String(chars).intern();
    }

    /**
     * Podpisuje plik XML.
     *
     * @param inputSource
     *            Obiekt wejœæiowy - dane pliku.
     * @param outputFile
     *            Obiekt wyjœciowy.
     * @param signerConfig
     *            Konfiguracja podpisu.
     * @throws Exception
     *             W razie b³êdu.
     */
    public void sign(ContentSource inputSource, ResponseBuffer outputFile, SigningProperties signerConfig) throws PasswordException, Exception {
        this.signingProperties = signerConfig;
        signDocument(inputSource, outputFile, signerConfig);
    }

    /**
     * Podpisuje plik XML.
     *
     * @param inputURI
     *            UIR pliku.
     * @param outputURI
     *            Obiekt wyjœciowy.
     * @param signerConfig
     *            Konfiguracja podpisu.
     * @throws Exception
     *             W razie b³êdu.
     */
    public void sign(URI inputURI, URI outputURI, SigningProperties signerConfig) throws PasswordException, Exception {
        this.signingProperties = signerConfig;
        sign(new ContentSource(inputURI), new ResponseBuffer(outputURI), signerConfig);
    }


    /**
     * Tworzy obiekt referencji. Dodaje domyœlne xPath'y.
     *
     * @param digestValue
     *            Wartoœæ skrótu referencji.
     * @param digestMethod
     *            Algorytm skrótu.
     * @return Nowy obiekt referencji.
     * @throws URISyntaxException
     */
    private Enclosure createDocumentReference(String digestValue, SupportedDigestAlgorithm digestMethod) throws URISyntaxException {
        DigestAlgorithm canonicalization = new DigestAlgorithm();
        canonicalization.setAlgorithm(algorithmSet.toString());
        Enclosure reference = createReference(new URI(null, null,
                "", null), digestValue);
        XPathQuery xPathQuery = null;
        try {
            xPathQuery = new XPathQuery(XmlSigner.strings[10]);
            if (detached || Config.isReady()) {
                xPathQuery.addExpression(XmlSigner.strings[3]);
            } else {
                xPathQuery.addExpression(XmlSigner.strings[13]);
            }
        } catch (Exception e) {
        }
        SegmentList segmentList = new SegmentList();
        segmentList.add(xPathQuery);
        SegmentList algorithmsArrayList = signingProperties
                .getAdditionalXMLDSigTransforms();
        boolean anyOfSignedByEnvelope = false;
        if (algorithmsArrayList != null) {
            for (Algorithm algorithm : algorithmsArrayList.getSegments()) {
                if (algorithm instanceof DocumentEncryptor) {
                    anyOfSignedByEnvelope = true;
                }
                segmentList.add(algorithm);
            }
        }
        if (!anyOfSignedByEnvelope
                && algorithmSet != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
            segmentList.add(canonicalization);
        }
        reference.setTransforms(segmentList);
        return reference;
    }

    /**
     * Podpisuje dokument XML.
     *
     * @param inputSource
     *            Obiekt wejœæiowy - dane pliku.
     * @param outputTarget
     *            Obiekt wyjœciowy.
     * @param signingProperties
     *            Konfiguracja podpisu.
     * @throws Exception
     *             W razie b³êdu.
     */
    private void signDocument(ContentSource inputSource, ResponseBuffer outputTarget, SigningProperties signingProperties)
            throws PasswordException, Exception {
        try {
            Node rootNode;
            String referenceId = XmlUtils.generateId();
            String originalEnvelopeId = null;
            Document document;
            InputStream in = null;
            try {
                in = DataReader.openStream(inputSource);
                document = XmlUtils.parseDocument(in);
                if(detached) {
                    Node firstNode = document.getFirstChild();
                    if(firstNode.hasAttributes()) {
                        Node envelopeIdAttributeNode = firstNode
                                .getAttributes().getNamedItem(XmlSigner.strings[12]);
                        if(envelopeIdAttributeNode != null) {
                            originalEnvelopeId =
                                    envelopeIdAttributeNode.getNodeValue();
                        }
                    }
                }
            } finally {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
            Document xmlDoc = XmlUtils.copyDocument(document);
            XPathQuery xPathQuery = new XPathQuery(
                    XmlSigner.strings[11]);
            if(detached || Config.isReady()) {
                xPathQuery.addExpression(XmlSigner.strings[0]);
            } else {
                xPathQuery.addExpression(XmlSigner.strings[6]);
            }
            rootNode = xPathQuery.filterNodes(XmlUtils.getRootElement(xmlDoc), null);
            boolean anyOfSignedByEnvelope = false;
            byte[] alteredDocument = null;
            SegmentList algorithmsArrayList = signingProperties
                    .getAdditionalXMLDSigTransforms();
            if (algorithmsArrayList != null) {
                for (Algorithm algorithm : algorithmsArrayList.getSegments()) {
                    if (algorithm instanceof DocumentEncryptor) {
                        alteredDocument = ((DocumentEncryptor) algorithm)
                                .transformToBytes(rootNode);
                        anyOfSignedByEnvelope = true;
                    } else if (algorithm instanceof XPathQuery) {
                        try {
                            rootNode = ((XPathQuery) algorithm).filterNodes(rootNode,
                                    null);
                        } catch (XPathExpressionException e) {
                            e.printStackTrace();
                        }
                    } else if (algorithm instanceof DocumentSigner) {
                        rootNode = ((DocumentSigner) algorithm)
                                .transform(rootNode);
                    }
                }
            }
            byte[] atachedDigest = (anyOfSignedByEnvelope) ? alteredDocument
                    : XmlUtils.canonicalize(algorithmSet, rootNode.getOwnerDocument());
            byte[] digestValue = signingProperties.getPublicProvider().hashMessage(atachedDigest,
                    signingProperties.getDigestAlgorithm());
            Enclosure reference = createDocumentReference(signingProperties.getPublicProvider()
                            .binToB64(digestValue),
                    signingProperties.getDigestAlgorithm());
            if(originalEnvelopeId != null) {
                reference.setUri(new URI(null, null, originalEnvelopeId));
            }
            XadesSignature signature = new XadesSignature();
            Enclosure objectReference = null;
            if(!signingProperties.getSignatureType().isXMLDSIG()) {
                SignedReference otherObject = this.buildSignatureObject(reference.getId(), reference, referenceId);
                Part object = new Part();
                object.setContent(otherObject);
                signature.getObjects().add(object);
                Node signatureNode = this.importSignature(signature, document);
                byte[] objectDigest = XmlUtils.canonicalize(algorithmSet,
                        XmlUtils.getElementById(otherObject.getProperties().getId(), document));
                String digest = signingProperties.getPublicProvider().binToB64(signingProperties.getPublicProvider().hashMessage(objectDigest,
                        signingProperties.getDigestAlgorithm()));
                URI uri = new URI("" + otherObject.getProperties().getId());
                Node rootNode1 = XmlUtils.getRootElement(document);
                rootNode1.removeChild(signatureNode);
                objectReference = this.createReference(uri, digest);
                objectReference.setType(XmlSigner.strings[5]);
            }
            XadesSignature resultSignature = this.buildSignedInfo(reference, objectReference, referenceId);
            LogDispatcher.log(MessageManager.getMessage(XmlSigner.strings[7]));
            Node signatureNode = this.importSignature(resultSignature, document);
            byte[] referenceData = (detached) ? XmlUtils.serializeElement(XmlSigner.strings[4],
                    document)
                    : XmlUtils.canonicalize(algorithmSet, XmlUtils.getElementById(resultSignature
                            .getSignedInfo().getId(), document));
            Node rootNode1 = XmlUtils.getRootElement(document);
            rootNode1.removeChild(signatureNode);
            byte[] referenceDigest = signingProperties.getPublicProvider().hashMessage(referenceData,
                    signingProperties.getDigestAlgorithm());
            LogDispatcher.log(MessageManager.getMessage(XmlSigner.strings[1]));
            resultSignature = appendSignatureValue(resultSignature,
                    referenceDigest, signingProperties.getDigestAlgorithm());
            resultSignature.setObjects(signature.getObjects());
            resultSignature = XadesSignature.fromNode(this.importSignature(resultSignature,
                    document));
            currentReference.finalizeSignature(resultSignature, signingProperties, signingContext);
            byte[] xmlData = XmlSerializer.serialize((Node) document);
            LogDispatcher.log(MessageManager.getMessage(XmlSigner.strings[9]));
            beginPhase(2);
            LogDispatcher.log(MessageManager.getMessage(XmlSigner.strings[2]));
            AppLogger.logEvent(Level.INFO, LogEvent.SAVE_DOCUMENT_START);
            DataWriter.writeData(outputTarget, xmlData);
            AppLogger.logEvent(Level.INFO, LogEvent.SAVE_DOCUMENT_END);
            endPhase(2);
        } catch (Exception e) {
            throw(e);
        }
    }


    private Node importSignature(XadesSignature signature, Document document)
            throws SAXException, ParserConfigurationException, CanonicalizationException {
        Node tempNode = XmlUtils.parseString(signature.toXml("",
                XmlSigner.strings[8])).getFirstChild();
        Node signatureNode = document.importNode(tempNode, true);
        Node rootNode = XmlUtils.getRootElement(document);
        rootNode = rootNode.appendChild(signatureNode);
        return rootNode;
    }
}
