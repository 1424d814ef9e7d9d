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

import org.apache.xml.security.c14n.CanonicalizationException;
import pl.com.galmelix.config.crypto.CryptoConfig;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.logging.LogEvent;
import pl.com.galmelix.logging.LogManager;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportSource;
import pl.com.galmelix.transport.UriTransport;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.element5.RootElement;
import pl.com.galmelix.xml.signing2.DigestSigner;
import pl.com.galmelix.xml.signing2.Hyperlink;
import pl.com.galmelix.xml.signing2.PlainXmlSigner;
import pl.com.galmelix.xml.signing2.Section2;
import pl.com.galmelix.xml.signing2.Signer;
import pl.com.galmelix.xml.signing2.TransformedXmlSigner;
import pl.com.galmelix.xml.signing2.XPathFilter;
import pl.com.galmelix.xml.signing2.XadesSignature;
import pl.com.galmelix.xml.signing2.XmlElement;

public class XmlSigner extends XadesSigner {

    private void signDocument(TransportSource sourceResource,
            UriTransport outputResource, SigningProperties properties)
            throws PasswordException, Exception {

        String signatureId = XmlUtils.generateId();
        Document xhtmlDocument;
        String referenceHref = null;
        InputStream docInputStream = null;
        try {
            docInputStream = DataReader.openStream(sourceResource);
            xhtmlDocument = XmlUtils.parseDocument(docInputStream);
            if (omitSignatureId) {
                Node docElem = xhtmlDocument.getFirstChild();
                if (docElem.hasAttributes()) {
                    Node idAttribute = docElem.getAttributes().getNamedItem(
                            strings[13]);
                    if (idAttribute != null) {
                        referenceHref = idAttribute.getNodeValue();
                    }
                }
            }
        } finally {
            try {
                docInputStream.close();
            } catch (Exception ex) {
                // do nothing
            }
        }
        Document doc = XmlUtils.copyDocument(xhtmlDocument);

        XPathFilter fullSignatureDetacher = new XPathFilter(strings[8]);
        if (omitSignatureId || CryptoConfig.useAlternativeFilter())
            fullSignatureDetacher.setExpression(strings[7]);
        else
            fullSignatureDetacher.setExpression(strings[2]);

        Node signedData = fullSignatureDetacher.prune(XmlUtils
                .getRootElement(doc), null);

        byte[] signedDataElement = null;

        boolean signatureRequiresPostTransform = false;

        Section2 additionalTransforms = properties
                .getAdditionalXMLDSigTransforms();
        if (additionalTransforms != null) {
            for (Signer t : additionalTransforms.getItems()) {
                if (t instanceof PlainXmlSigner) {
                    signedDataElement = ((PlainXmlSigner) t)
                            .encodeNode(signedData);
                    signatureRequiresPostTransform = true;
                } else if (t instanceof XPathFilter) {
                    try {
                        signedData = ((XPathFilter) t).prune(signedData, null);
                    } catch (XPathExpressionException e) {
                        e.printStackTrace();
                    }
                } else if (t instanceof TransformedXmlSigner) {
                    signedData = ((TransformedXmlSigner) t)
                            .decodeNode(signedData);
                }
            }
        }

        if (!signatureRequiresPostTransform)
            signedDataElement = XmlUtils.canonicalize(c14nAlgorithm, signedData
                    .getOwnerDocument());

        byte[] signedDataDigest = properties.getPublicProvider().hashMessage(
                signedDataElement, properties.getDigestAlgorithm());

        final byte[] theDigest = signedDataDigest;
        Hyperlink dataReference = createContentReference(properties.getPublicProvider()
                .binToB64(theDigest), properties.getDigestAlgorithm());
        if (referenceHref != null) {
            dataReference.setUri(new URI(null, null, referenceHref));
        }

        XadesSignature signatureForSet = new XadesSignature();
        XmlElement objectForSet = null;
        Hyperlink signedPropertiesLink = null;

        // plain XMLDSig signatures carry no signed properties object
        if (!properties.getSignatureType().isXMLDSIG()) {
            RootElement etsiROOT = buildEtsiElement(dataReference.getUri(),
                    dataReference, signatureId);

            Node signedPropertiesFinal = null;

            XmlElement obj = new XmlElement();
            obj.setContent(etsiROOT);

            signatureForSet.getReferences().add(obj);
            signedPropertiesFinal = appendSignature(signatureForSet, xhtmlDocument);

            Node spNode = XmlUtils.findNodeInDocument(etsiROOT.getHeader()
                    .getValue(), xhtmlDocument);

            byte[] signedPropertiesData = XmlUtils.canonicalize(c14nAlgorithm, spNode);

            byte[] signedPropertiesDataHashed = properties
                    .getPublicProvider().hashMessage(signedPropertiesData,
                            properties.getDigestAlgorithm());

            String signedPropHash = properties.getPublicProvider().binToB64(
                    signedPropertiesDataHashed);
            URI id = new URI("" + etsiROOT.getHeader().getValue());

            XmlUtils.getRootElement(xhtmlDocument).removeChild(
                    signedPropertiesFinal);

            signedPropertiesLink = createReference(id, signedPropHash);
            if (c14nAlgorithm != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
                DigestSigner transf = new DigestSigner();
                transf.setAlgorithm(c14nAlgorithm.toString());
                Section2 list = new Section2();
                list.addItem(transf);
                signedPropertiesLink.setInfo(list);
            }
            signedPropertiesLink.setTitle(strings[4]);
        }

        XadesSignature rootSig = buildSignature(dataReference, signedPropertiesLink, signatureId);

        Log.log(MessageManager.getMessage(strings[1]));
        Node signatureFinal = appendSignature(rootSig, xhtmlDocument);

        Node node = null;

        if (omitSignatureId)
            node = XmlUtils.findNodeByLocalName(strings[10], xhtmlDocument);
        else
            node = XmlUtils.findNodeInDocument(rootSig.getSignedInfo().getIdentifier(), xhtmlDocument);

        byte[] rootSigHashData = XmlUtils.canonicalize(c14nAlgorithm, node);

        XmlUtils.getRootElement(xhtmlDocument).removeChild(signatureFinal);

        byte[] rootSigHashed = properties.getPublicProvider().hashMessage(
                rootSigHashData, properties.getDigestAlgorithm());

        Log.log(MessageManager.getMessage(strings[3]));
        // fill xml signature
        XadesSignature xadesXmlSign = signWithDigest(rootSig, rootSigHashed,
                properties.getDigestAlgorithm());

        xadesXmlSign.setReferences(signatureForSet.getReferences());

        Node realSignatureNode = appendSignature(xadesXmlSign, xhtmlDocument);

        XadesSignature rootContext = XadesSignature
                .parse(realSignatureNode);

        signatureContext.sign(rootContext, properties,
                keyInfoBuilder);

        byte[] serializedDoc = XmlSerializer
                .serializeDocument((Node) xhtmlDocument);
        Log.log(MessageManager.getMessage(strings[11]));
        notifyStart(2);

        Log.log(MessageManager.getMessage(strings[0]));
        LogManager.logEvent(Level.INFO, LogEvent.SAVE_DOCUMENT_START);
        DataWriter.writeData(outputResource, serializedDoc);
        LogManager.logEvent(Level.INFO, LogEvent.SAVE_DOCUMENT_END);
        notifyEnd(2);
    }

    private Node appendSignature(XadesSignature s, Document xhtmlDocument)
            throws SAXException, ParserConfigurationException,
            CanonicalizationException {

        XmlElement etsiContentExternal1 = s.sign("", strings[12]);

        Document etsiDoc1 = XmlUtils.getRawBytes(etsiContentExternal1);

        Node realSignatureNode1 = etsiDoc1.getFirstChild();
        Node realSigMain = xhtmlDocument.importNode(realSignatureNode1, true);
        return XmlUtils.getRootElement(xhtmlDocument).appendChild(realSigMain);
    }
    
	public void sign(TransportSource sourceResource, UriTransport outputResource, SigningProperties properties)
			throws PasswordException, Exception {
        this.signingProperties = properties;
		signDocument(sourceResource, outputResource, properties);
	}

	public void signUris(URI inputURI, URI outputURI, SigningProperties properties)
			throws PasswordException, Exception {
        this.signingProperties = properties;
		sign(new TransportSource(inputURI), new UriTransport(outputURI), properties);
	}

    private Hyperlink createContentReference(String sigHash, SupportedDigestAlgorithm algo) throws URISyntaxException {
        DigestSigner transf = new DigestSigner();
        transf.setAlgorithm(c14nAlgorithm.toString());
        Hyperlink contentHL = createReference(new URI(null, null, "", null), sigHash);
        XPathFilter filter = null;
        try {
            filter = new XPathFilter(strings[6]);
            if (omitSignatureId || CryptoConfig.useAlternativeFilter())
                filter.setExpression(strings[5]);
            else
                filter.setExpression(strings[9]);
        } catch (Exception e){}
        Section2 myList = new Section2();
        myList.addItem(filter);

        boolean canonizationAdded = false;
        Section2 ls = signingProperties.getAdditionalXMLDSigTransforms();
        if (ls != null) {
            for (Signer t : ls.getItems()) {
                if (t instanceof PlainXmlSigner)
                    canonizationAdded = true;
                myList.addItem(t);
            }
        }

        if (!canonizationAdded && c14nAlgorithm != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
            myList.addItem(transf);
        }

        contentHL.setInfo(myList);

        return contentHL;
    }

    private static final String[] strings;

    // decodes the packed string table, two blocks with their own seeds
    static {
        String[] decoded = new String[14];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char partLength = '\u0017';
        int position = -1;
        int seed = 112;
        boolean lastBlock = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 121;
                        break;
                    case 1:
                        key = 61;
                        break;
                    case 2:
                        key = 59;
                        break;
                    case 3:
                        key = 37;
                        break;
                    case 4:
                        key = 98;
                        break;
                    case 5:
                        key = 120;
                        break;
                    default:
                        key = 23;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ key));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += partLength;
            if (position < packedLength) {
                partLength = packed.charAt(position);
                continue;
            }
            if (lastBlock)
                break;
            packed = "";
            packedLength = "".length();
            partLength = '\u0005';
            position = -1;
            seed = 110;
            lastBlock = true;
        }
        strings = decoded;
    }
}
