/*
 * Produces an enveloped XML signature for a document read from an InputData and writes the signed
 * document to an OutputData. signDocument parses the input, strips matching nodes from a clone,
 * applies any extra transforms, then hashes the canonical bytes to build the main reference that
 * createReference describes. For non-XMLDSIG signature types it also builds a second reference
 * over an element from createSignature. The SignedInfo is then hashed, signed, attached to the
 * original root and serialized. appendSignature is called several times to attach a signature part
 * so it can be canonicalized in place, and the caller removes it afterwards. The public sign
 * methods must store signingProperties in the field first, because createReference reads it from
 * there.
 */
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
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.log.LogConfigurator;
import pl.com.galmelix.log.LogEvent;
import pl.com.galmelix.properties.internal.SdkSettings;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.xml.XMLUtils;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.document.CanonicalTransform;
import pl.com.galmelix.xml.document.ItemList;
import pl.com.galmelix.xml.document.Resource;
import pl.com.galmelix.xml.document.XPathSelector;
import pl.com.galmelix.xml.document.XPathTransform;
import pl.com.galmelix.xml.document.XmlCrypto;
import pl.com.galmelix.xml.document.XmlRecord;
import pl.com.galmelix.xml.document.XmlSignature;
import pl.com.galmelix.xml.document.XsltTransform;
import pl.com.galmelix.xml.model3.XmlElement;

public class XmlDocumentSigner extends AbstractXadesSigner {

    /**
     * Encoded string table, decoded once when the class is loaded.
     */
    private static final String[] strings;

    static {
        // The table is stored as two blocks of length-prefixed segments, each block with its own key.
        final String[] table = new String[14];
        int index = 0;
        String block = "";
        int blockLength = block.length();
        // The first segment length comes from a character code. Each later length is read from the
        // character that follows the previous segment.
        int segmentLength = ',';
        int key = 95;
        boolean secondBlock = false;
        int position = -1;
        while (true) {
            position++;
            // Each segment is decoded with the key of its block and stored in the next table slot.
            table[index++] = decode(block.substring(position, position + segmentLength), key);
            position += segmentLength;
            if (position < blockLength) {
                segmentLength = block.charAt(position);
                continue;
            }
            // When the first block is used up, the loop restarts once on the second block with its
            // own first length and key. After the second block it stops.
            if (secondBlock) {
                break;
            }
            secondBlock = true;
            block = "";
            blockLength = block.length();
            segmentLength = '5';
            key = 62;
            position = -1;
        }
        strings = table;
    }

    /**
     * Each character is XORed with the block key combined with one of seven masks, cycling by
     * position. Decoding twice with the same key gives the input back. The result is interned.
     */
    private static String decode(final String encoded, final int key) {
        final int[] masks = {31, 60, 91, 105, 31, 123, 28};
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ (key ^ masks[i % 7]));
        }
        return new String(chars).intern();
    }

    @Override
    public void sign(
            final InputData inputData,
            final OutputData outputData,
            final SigningProperties signingProperties)
            throws PasswordException, Exception {

        // The field must be set before signing, because createReference reads the additional
        // transforms from this.signingProperties and not from a parameter.
        this.signingProperties = signingProperties;
        signDocument(inputData, outputData, signingProperties);
    }

    public void sign(
            final URI fromUri,
            final URI toUri,
            final SigningProperties signingProperties)
            throws PasswordException, Exception {

        // Wraps the URIs in transport objects and delegates to the other sign overload, which sets
        // the field again.
        this.signingProperties = signingProperties;
        final InputData inputData = new InputData(fromUri);
        final OutputData outputData = new OutputData(toUri);
        this.sign(inputData, outputData, signingProperties);
    }

    /**
     * Creates a reference to entire document
     */
    private Resource createReference(
            final String digest,
            final SupportedDigestAlgorithm digestAlgorithm)
            throws URISyntaxException {

        final CanonicalTransform transform = new CanonicalTransform();
        transform.setAlgorithm(canonicalization.toString());

        // An empty URI makes the reference point to the whole containing document.
        final Resource ref = createReference(new URI(null, null, "", null), digest);

        XPathSelector xpathSelector = null;
        // Any exception while building the selector is swallowed, so xpathSelector can stay null
        // and is still added as the first item.
        try {
            xpathSelector = new XPathSelector(strings[1]);
            // This condition matches the one in signDocument that picks the removal query, so the
            // declared transform agrees with the nodes actually removed before digesting.
            if (omitIds || SdkSettings.isUseEnvelopedTransform()) {
                xpathSelector.setQuery(strings[12]);
            } else {
                xpathSelector.setQuery(strings[4]);
            }
        } catch (final Exception e) {
        }

        final ItemList itemList = new ItemList();
        itemList.addItem(xpathSelector);

        boolean xpathTransformUsed = false;

        // Extra transforms are listed after the selector in their configured order, the same order
        // signDocument applies them in.
        final ItemList additionalTransforms = this.signingProperties.getAdditionalXMLDSigTransforms();
        if (additionalTransforms != null) {
            for (final XmlCrypto t : additionalTransforms.getItems()) {
                if (t instanceof XPathTransform) {
                    xpathTransformUsed = true;
                }
                itemList.addItem(t);
            }
        }
        // When an XPathTransform is present, the digest was taken from its bytes without
        // canonicalization, so no canonical transform is declared. None is declared for
        // C14N_OMMIT_COMMENTS either.
        if (!xpathTransformUsed && canonicalization != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
            itemList.addItem(transform);
        }

        ref.setContent(itemList);
        return ref;
    }

    private void signDocument(
            final InputData inputData,
            final OutputData outputData,
            final SigningProperties signingProperties)
            throws PasswordException, Exception {

        // One id is shared by createSignature and buildSignature, so both parts of the signature
        // refer to the same value.
        final String signatureId = XMLUtils.generateUUID();
        String resourceUri = null;
        Document document = null;
        InputStream inputStream = null;
        try {
            inputStream = DataReader.openStream(inputData);
            document = XMLUtils.getRootNode(inputStream);
            // With omitIds set, a root attribute value is kept and later replaces the empty
            // reference URI.
            if (omitIds) {
                if (document.getFirstChild().hasAttributes()) {
                    Node attr = document.getFirstChild().getAttributes().getNamedItem(strings[10]);
                    if (attr != null) {
                        resourceUri = attr.getNodeValue();
                    }
                }
            }
        } finally {
            // Any exception from close is dropped, so an exception from parsing is the one that
            // propagates.
            try {
                inputStream.close();
            } catch (final Exception e) {
            }
        }

        // The digest is computed on a copy; the signature is added to the original document.
        final Document documentCopy = XMLUtils.cloneDocument(document);

        final XPathSelector signatureRemover = new XPathSelector(strings[3]);
        if (omitIds || SdkSettings.isUseEnvelopedTransform()) {
            signatureRemover.setQuery(strings[13]);
        } else {
            signatureRemover.setQuery(strings[7]);
        }
        // Removal works on the clone's first child that is not a processing instruction, so the
        // original document is left unchanged.
        Node resourceToSign = signatureRemover.removeMatching(
                XMLUtils.getFirstChildOmitProcessing(documentCopy), null);

        byte[] transformedBytes = null;
        boolean transformed = false;
        final ItemList additionalTransforms = signingProperties.getAdditionalXMLDSigTransforms();
        if (additionalTransforms != null) {
            // Items run in order. An XPathTransform produces bytes that become the digest input,
            // and a later XPathTransform replaces them. A selector that fails to evaluate leaves
            // the node as it was.
            for (final XmlCrypto item : additionalTransforms.getItems()) {

                if (item instanceof XPathTransform) {
                    transformedBytes = ((XPathTransform) item).transformToBytes(resourceToSign);
                    transformed = true;
                } else if (item instanceof XPathSelector) {
                    try {
                        resourceToSign = ((XPathSelector) item).removeMatching(resourceToSign, null);
                    } catch (final XPathExpressionException e) {
                        e.printStackTrace();
                    }
                } else if (item instanceof XsltTransform) {
                    resourceToSign = ((XsltTransform) item).transform(resourceToSign);
                }
            }
        }
        final byte[] digest;
        if (!transformed) {
            // The whole owner document of the node is canonicalized, not just the node.
            digest = XMLUtils.toCanonVersionBytes(canonicalization, resourceToSign.getOwnerDocument());
        } else {
            digest = transformedBytes;
        }

        final SigningProperties prop = signingProperties;

        // The canonical bytes, held in the variable named digest, are hashed here and then
        // Base64-encoded for the reference.
        final byte[] digestValueBinary = prop.getPublicProvider().hashMessage(digest, prop.getDigestAlgorithm());
        final String digestValue = prop.getPublicProvider().binToB64(digestValueBinary);

        Resource resource = createReference(digestValue, prop.getDigestAlgorithm());

        if (resourceUri != null) {
            resource.setUri(new URI(null, null, resourceUri));
        }

        final XmlSignature signature = new XmlSignature();
        Node objects = null;
        Resource xadesResource = null;
        // Only non-XMLDSIG types get the extra signed element and its own reference.
        if (!prop.getSignatureType().isXMLDSIG()) {
            final XmlElement element = createSignature(resource.getUri(), resource,
                    signatureId);
            final XmlRecord recs = new XmlRecord();
            recs.setContent(element);
            signature.getRecords().add(recs);

            // The element is attached to the real document so that getNodeById can find it and it
            // canonicalizes in context. It is removed again once hashed.
            objects = appendSignature(signature, document);
            final XmlElement xelem = element;

            final byte[] val = XMLUtils.toCanonVersionBytes(canonicalization, XMLUtils.getNodeById(
                    xelem.getEncoder().getValue(), document));
            String digestValueXades = prop.getPublicProvider().binToB64(prop.getPublicProvider().hashMessage(val,
                    prop.getDigestAlgorithm()));
            URI id = new URI("" + element.getEncoder().getValue());
            XMLUtils.getFirstChildOmitProcessing(document).removeChild(objects);
            // The second reference points to the element through the value returned by its
            // encoder, with its own digest.
            xadesResource = createReference(id, digestValueXades);
            // This uses the same rule as the main reference: a canonical transform is declared
            // unless the method is C14N_OMMIT_COMMENTS.
            if (canonicalization != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
                final CanonicalTransform transform = new CanonicalTransform();
                transform.setAlgorithm(canonicalization.toString());
                final ItemList itemList = new ItemList();
                itemList.addItem(transform);
                xadesResource.setContent(itemList);
            }
            xadesResource.setLabel(strings[8]);
        }

        // For XMLDSIG, xadesResource is still null here.
        final XmlSignature signedInfo = buildSignature(resource, xadesResource, signatureId);

        LogDispatcher.log(MessageManager.getMessage(strings[9]));

        // SignedInfo is attached only so that it can be canonicalized in document context. It is
        // removed after its bytes are taken.
        objects = appendSignature(signedInfo, document);

        final byte[] bin;
        // With omitIds set, the node is found by its local name. Otherwise it is found by the id
        // of the SignedInfo.
        if (omitIds) {
            final Node node = XMLUtils.getNodeByLocalName(strings[11], document);
            bin = XMLUtils.toCanonVersionBytes(canonicalization, node);
        } else {
            bin = XMLUtils.toCanonVersionBytes(canonicalization, XMLUtils.getNodeById(signedInfo.getSignedInfo().getId(), document));
        }

        XMLUtils.getFirstChildOmitProcessing(document).removeChild(objects);

        // The SignedInfo hash and the digest algorithm are what applySignatureValue uses to
        // produce the completed signature.
        final byte[] signedInfoHash = prop.getPublicProvider().hashMessage(bin, prop.getDigestAlgorithm());

        LogDispatcher.log(MessageManager.getMessage(strings[0]));
        final XmlSignature compltedSignature = applySignatureValue(signedInfo, signedInfoHash,
                prop.getDigestAlgorithm());
        // Records built in the non-XMLDSIG branch become the signature objects. For XMLDSIG the
        // list is left as created.
        compltedSignature.setObjects(signature.getRecords());

        // This is the only append that stays in the document. It is parsed back so that descriptor
        // works on the attached signature.
        final XmlSignature psignature = XmlSignature.parse(appendSignature(compltedSignature,
                document));
        descriptor.apply(psignature, prop, options);

        final byte[] outputDoc = XmlSerializer.serialize((Node) document);

        LogDispatcher.log(MessageManager.getMessage(strings[2]));
        // The write is placed between begin and end markers for stage 2 and between the save-start
        // and save-end log events.
        beginStage(2);
        LogDispatcher.log(MessageManager.getMessage(strings[6]));
        LogConfigurator.log(Level.INFO, LogEvent.SAVE_DOCUMENT_START);

        DataWriter.writeData(outputData, outputDoc);

        LogConfigurator.log(Level.INFO, LogEvent.SAVE_DOCUMENT_END);
        endStage(2);
    }

    private Node appendSignature(
            final XmlSignature signature,
            final Document document)
            throws SAXException, ParserConfigurationException,
            CanonicalizationException {

        // The signature is encoded to text, parsed into a separate document and deep-imported,
        // because a node from another document cannot be appended directly.
        final Document tempDoc = XMLUtils.createTempDoc(signature.encode("", strings[5]));
        Node objects = document.importNode(tempDoc.getFirstChild(), true);
        // It is appended as the last child of the first non-processing-instruction child. The
        // appended node is returned so the caller can remove exactly that node.
        objects = XMLUtils.getFirstChildOmitProcessing(document).appendChild(objects);
        return objects;
    }
}
