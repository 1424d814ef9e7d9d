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

import pl.com.galmelix.crypto.common.utils.CryptoLogger;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.logging.LogMessage;
import pl.com.galmelix.logging.LogSetup;
import pl.com.galmelix.properties.internal.SdkSettings;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.xml.element.NamedElement;
import pl.com.galmelix.xml.model2.CryptoMethod;
import pl.com.galmelix.xml.model2.DigestMethod;
import pl.com.galmelix.xml.model2.Header;
import pl.com.galmelix.xml.model2.MediaItem;
import pl.com.galmelix.xml.model2.Sequence;
import pl.com.galmelix.xml.model2.XPathSelector;
import pl.com.galmelix.xml.model2.XmlEncryptedBlob;
import pl.com.galmelix.xml.model2.XmlEncryptedValue;
import pl.com.galmelix.xml.model2.XmlEntry;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.DomSerializer;
import org.apache.xml.security.c14n.CanonicalizationException;

public class XmlSigner extends AbstractSigner {

    private static final String[] strings;

    static {
        String[] decoded = new String[14];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int partLength = 5;
        int key = 117;
        boolean lastBlock = false;
        int index = -1;
        while (true) {
            index++;
            decoded[count++] = decode(packed.substring(index, index + partLength), key);
            if ((index += partLength) < packedLength) {
                partLength = packed.charAt(index);
                continue;
            }
            if (lastBlock) {
                break;
            }
            //the remaining strings come from a second block with its own key
            lastBlock = true;
            packed = "";
            packedLength = packed.length();
            partLength = '#';
            key = 54;
            index = -1;
        }
        strings = decoded;
    }

    private static String decode(String part, int key) {
        char[] chars = part.toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 2;
                    break;
                case 1:
                    mask = 50;
                    break;
                case 2:
                    mask = 33;
                    break;
                case 3:
                    mask = 58;
                    break;
                case 4:
                    mask = 115;
                    break;
                case 5:
                    mask = 95;
                    break;
                default:
                    mask = 14;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    /**
     * Sign the XML document.
     * @param input Access to the XML document
     * @param output Access to the signed XML document
     * @param properties Signing properties
     * @throws Exception error
     * @throws PasswordException password error 
     */
    public void sign(InputData input, OutputData output, SigningProperties properties) throws PasswordException, Exception {
        signingProperties = properties;
        signDocument(input, output, properties);
    }
    
    /**
     * Sign the XML document.
     * @param input URI of the XML document
     * @param output URI where to save the signed XML document
     * @param properties Signing properties
     * @throws Exception error
     * @throws PasswordException password error 
     */
    public void sign(URI input, URI output, SigningProperties properties) throws PasswordException, Exception {
        signingProperties = properties;
        sign(new InputData(input), new OutputData(output), properties);
    }
    
    //creates the reference to the signed data together with its transforms
    private MediaItem createDocumentReference(String digest, SupportedDigestAlgorithm algorithm) throws  URISyntaxException {
        DigestMethod digestMethod = new DigestMethod();
        digestMethod.setAlgorithm(canonicalization.toString());
        MediaItem reference = createReference(new URI(null, null, "", null), digest);
        XPathSelector selector = null;
        try {
            selector = new XPathSelector(strings[12]);
            if (enveloped || SdkSettings.isUseEnvelopedTransform())
                selector.setFilter(strings[1]);
            else
                selector.setFilter(strings[6]); 
        } catch (Exception ignored) {}
        
        Sequence transforms = new Sequence();
        transforms.add(selector);
    
        boolean encryption = false;
        Sequence transformsFromProperties = signingProperties.getAdditionalXMLDSigTransforms();
        if (transformsFromProperties != null) {
            for (CryptoMethod tr: transformsFromProperties.getItems()) {
                if (tr instanceof XmlEncryptedBlob) {
                    encryption = true;
                }
                
                transforms.add(tr);
            }
        }
        
        //skip transform if encryption is enabled
        if (!encryption && canonicalization != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
            transforms.add(digestMethod);
        }

        reference.setTransforms(transforms);
        return reference;
    }
    
    private void signDocument(InputData input, OutputData output, SigningProperties properties) throws PasswordException, Exception {
        //creating document from the file
        String id = XmlUtils.generateUniqueId();
        InputStream is = null;
        Document doc;
        String signId = null;
        try {
            is = DataReader.openStream(input);
            doc = XmlUtils.parseDocumentFromStream(is);
            if (enveloped) {
                Node node = doc.getFirstChild();
                if (node.hasAttributes()) {
                    node = doc.getFirstChild().getAttributes().getNamedItem(strings[7]);
                
                    if (node != null)
                        signId = node.getNodeValue();
                }
            }
        } finally {
            try {
                is.close();
            } catch (Exception ignored) {}
        }
        
        Document toDigest = XmlUtils.copyDocument(doc);

        //we are about to calculate digest of the whole document
        XPathSelector selector = new XPathSelector(strings[2]);
        if (enveloped || SdkSettings.isUseEnvelopedTransform())
            selector.setFilter(strings[3]);
        else
            selector.setFilter(strings[13]); 
        Node reference = selector.select(XmlUtils.getRootElement(toDigest), null);

        boolean transformedDataUsed = false;
        byte[] transformedXml = null;
        
        //Additional XMLDSig transform
        Sequence transformsFromProperties = properties.getAdditionalXMLDSigTransforms();
        if (transformsFromProperties != null) {
            for (CryptoMethod tr: transformsFromProperties.getItems()) {

                //encryptedblob contains xml to sign
                if (tr instanceof XmlEncryptedBlob) {
                    XmlEncryptedBlob blob = (XmlEncryptedBlob)tr;
                    transformedXml = blob.toBytes(reference);
                    transformedDataUsed = true;
                } else if (tr instanceof XPathSelector) {
                    XPathSelector xpath = (XPathSelector)tr;
                    
                    try {
                        reference = xpath.select(reference, null);
                    } catch (XPathExpressionException ignore) {
                        ignore.printStackTrace();
                    }
                } else if (tr instanceof XmlEncryptedValue) {
                    XmlEncryptedValue value = (XmlEncryptedValue)tr;
                    reference = value.apply(reference);
                }
            }

        }
        
        //canonicalize the whole document unless a transform already produced the data
        if (!transformedDataUsed) {
            transformedXml = XmlUtils.computeDigest(canonicalization, reference.getOwnerDocument());
        }
        
        byte[] digest = properties.getPublicProvider().hashMessage(transformedXml, properties.getDigestAlgorithm());
        
        String base64 = properties.getPublicProvider().binToB64(digest);
        MediaItem ref = createDocumentReference(base64, properties.getDigestAlgorithm());
        
        if (signId != null)
            ref.setUri(new URI(null, null, signId));
        
        Header h = new Header();
        MediaItem keyRef = null;
        
        //for non-XMLDSIG signatures the nodemeta element gets its own reference
        if (!properties.getSignatureType().isXMLDSIG()) {
            NamedElement nodemeta = createNodemeta(ref.getId(), ref, id);
            XmlEntry entry = new XmlEntry();
            entry.setElement(nodemeta);
            
            h.getObjects().add(entry);
            //append temporarily
            Node appendedSignature = appendSignature(h, doc);

            //create second reference based on nodemeta
            byte[] nodemetaBytes = XmlUtils.computeDigest(canonicalization,
                    XmlUtils.getElementById(nodemeta.getContent().getId(), doc));
            String nodemetaDigest = properties.getPublicProvider()
                    .binToB64(properties.getPublicProvider().hashMessage(nodemetaBytes, properties.getDigestAlgorithm()));

            URI nodemetaTarget = new URI("" + nodemeta.getContent().getId());
            XmlUtils.getRootElement(doc).removeChild(appendedSignature);
            
            keyRef = createReference(nodemetaTarget, nodemetaDigest);
            keyRef.setType(strings[8]);
        }

        Header signedInfo = createSignedInfo(ref, keyRef, id);
        CryptoLogger.log(MessageManager.getMessage(strings[10]));
        
        //append temporarily to compute the digest of signed info in the document context
        Node appendedSignature = appendSignature(signedInfo, doc);
    
        //digest of signed info
        byte[] toBeSigned = null;
        if (enveloped) {
            toBeSigned = XmlUtils.computeDigest(canonicalization, XmlUtils.selectNode(strings[11], doc));
        } else {
            toBeSigned = XmlUtils.computeDigest(canonicalization, XmlUtils.getElementById(signedInfo.getInfo().getId(), doc));
        }
        
        //remove signature from document
        XmlUtils.getRootElement(doc).removeChild(appendedSignature);

        byte[] sigDig = properties.getPublicProvider().hashMessage(toBeSigned, properties.getDigestAlgorithm());
        
        CryptoLogger.log(MessageManager.getMessage(strings[9]));
         
        Header signature = createSignature(signedInfo, sigDig, properties.getDigestAlgorithm());
        signature.setObjects(h.getObjects());
        
        Header finalHeader = Header.fromNode(appendSignature(signature, doc));

        keyInfoOptions.apply(finalHeader, properties, signatureAppender);
        
        byte[] signedDocument = DomSerializer.serialize((Node) doc);
        
        CryptoLogger.log(MessageManager.getMessage(strings[5]));
        
        startPhase(2);
        
        CryptoLogger.log(MessageManager.getMessage(strings[4]));
        LogSetup.log3(Level.INFO, LogMessage.SAVE_DOCUMENT_START);
        
        DataWriter.writeData(output, signedDocument);
        
        LogSetup.log3(Level.INFO, LogMessage.SAVE_DOCUMENT_END);

        endPhase(2);
    }
    
    /**
     * Appends the signature to the document
     * @param header signature element
     * @param doc document
     * @return node
     * @throws SAXException error
     * @throws ParserConfigurationException error
     * @throws XmlBindingException error
     */
    private Node appendSignature(Header header, Document doc) throws SAXException, ParserConfigurationException, CanonicalizationException {
        String sig = header.toXml("", strings[0]);
        Document signatureDocument = XmlUtils.parseDocumentQuietly(sig);
    
        Node s = signatureDocument.getFirstChild();
        
        Node newNode = doc.importNode(s, true);
        return XmlUtils.getRootElement(doc).appendChild(newNode);
    }
}
