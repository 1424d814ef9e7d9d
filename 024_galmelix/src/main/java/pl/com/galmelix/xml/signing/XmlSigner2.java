/*
 * Signs an XML document read from a transport source and writes the signed result to a target.
 * signDocument parses the source, picks a node from a copy of the document and runs the configured
 * extra transforms on it. It then hashes either that document's canonical bytes or the bytes a
 * decryptor produced, and builds a reference with createReference. For signature types other than
 * XMLDSIG it also builds a signed object and a second reference to it. Each signature form is
 * appended to the document, canonicalized, hashed and removed, and the final form is appended
 * before serialization. The sign overloads must set the signingProperties field first, because
 * createReference reads it rather than taking it as a parameter.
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
import pl.com.galmelix.app.config.FeatureFlags;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.logging.LogEvent;
import pl.com.galmelix.logging.LogManager;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.transport.TransportTarget;
import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.elements3.Channel;
import pl.com.galmelix.xml.elements3.DigestEncryptionMethod;
import pl.com.galmelix.xml.elements3.Header2;
import pl.com.galmelix.xml.elements3.SignatureDocument;
import pl.com.galmelix.xml.elements3.XPathFilter;
import pl.com.galmelix.xml.elements3.XmlDecryptor;
import pl.com.galmelix.xml.elements3.XmlEncryptionMethod;
import pl.com.galmelix.xml.elements3.XmlEncryptor;
import pl.com.galmelix.xml.elements3.XmlRecord;
import pl.com.galmelix.xml.node.SignatureBlock;

public class XmlSigner2 extends AbstractXadesSigner {

    private static final String[] TEXTS;

    // Unpacks the text table: two packed blocks, each a run of
    // length-prefixed segments XOR-ed with the block's key.
    static {
        // Each character is XOR-ed with the block key and with masks[index % 7], so the mask
        // repeats every seven characters. The character just after each segment gives the next
        // segment's length. When the first block runs out, the loop switches once to the second
        // block, with its own key and starting length. The fourteen slots are filled in order, and
        // TEXTS indexes into them.
        final int[] masks = { 93, 43, 30, 119, 97, 66, 114 };
        String[] texts = new String[14];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char segmentLength = '5';
        int position = -1;
        int key = 90;
        boolean lastBlock = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                chars[index] ^= key ^ masks[index % 7];
                index++;
            } while (index < chars.length);
            texts[count++] = new String(chars).intern();
            if ((position += segmentLength) < packedLength) {
                segmentLength = packed.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            lastBlock = true;
            packed = "";
            packedLength = packed.length();
            segmentLength = '\n';
            position = -1;
            key = 40;
        }
        TEXTS = texts;
    }

    /**
     * Stores the properties before delegating, since createReference reads them from the field.
     */
    public void sign(TransportResource docSource, TransportTarget target,
            SigningProperties signingProperties) throws PasswordException, Exception {
        this.signingProperties = signingProperties;
        signDocument(docSource, target, signingProperties);
    }

    /**
     * Wraps both URIs in transport objects and delegates, and that overload stores the properties
     * again.
     */
    public void sign(URI docSource, URI target, SigningProperties signingProperties)
            throws PasswordException, Exception {
        this.signingProperties = signingProperties;
        sign(new TransportResource(docSource), new TransportTarget(target),
                signingProperties);
    }

    /**
     * Transforms are added in a fixed order: the XPath filter first, then every additional
     * transform in its configured order, then the canonicalization transform when it applies.
     */
    private Channel createReference(String digestValue,
            SupportedDigestAlgorithm digestAlgorithm) throws URISyntaxException {
        DigestEncryptionMethod digestMethod = new DigestEncryptionMethod();
        // The algorithm set here is the canonicalization method's name, not the digest algorithm.
        digestMethod.setAlgorithm(canonicalization.toString());

        // This four-argument URI constructor takes scheme, host, path and fragment; with only an
        // empty path it yields the empty URI, which refers to the whole enclosing document.
        Channel ref = createReference(new URI(null, null, "", null), digestValue);

        XPathFilter filter = null;
        try {
            filter = new XPathFilter(TEXTS[11]);
            // The same condition picks the node expression in signDocument, so the transform here
            // describes the same selection that was digested there.
            if (includeAttributes || FeatureFlags.isEnabled()) {
                filter.setExpression(TEXTS[13]);
            } else {
                filter.setExpression(TEXTS[9]);
            }
        } catch (Exception e) {
        }

        Header2 header = new Header2();
        header.add(filter);

        Header2 additionalTransforms = signingProperties
                .getAdditionalXMLDSigTransforms();
        boolean hasDecryption = false;

        if (additionalTransforms != null) {
            for (XmlEncryptionMethod xmlEncryptionMethod : additionalTransforms
                    .getItems()) {
                // OR-accumulates, so one decryptor anywhere in the list is enough to set the flag.
                hasDecryption |= xmlEncryptionMethod instanceof XmlDecryptor;
                header.add(xmlEncryptionMethod);
            }
        }

        // Example: with a decryptor among the additional transforms, or with C14N_OMMIT_COMMENTS,
        // no canonicalization transform is appended and the header holds only the filter and the
        // additional transforms.
        if (!hasDecryption && canonicalization != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
            header.add(digestMethod);
        }

        ref.setHeader(header);

        return ref;
    }

    private void signDocument(TransportResource docSource, TransportTarget target,
            SigningProperties signingProperties) throws PasswordException, Exception {
        // One id serves both the signature and the signed object built for non-XMLDSIG types, so
        // it is created once here.
        final String signatureId = XmlUtils.generateId();
        String idAttributeValue = null;

        InputStream is = null;
        Document doc;
        try {
            is = DataReader.openSource(docSource);
            doc = XmlUtils.parseDocument(is);

            // Only the document's first child is checked. Its attribute value later becomes the
            // reference URI in place of the empty one.
            if (includeAttributes) {
                Node firstChild = doc.getFirstChild();
                if (firstChild.hasAttributes()) {
                    Node namedItem = firstChild.getAttributes()
                            .getNamedItem(TEXTS[7]);
                    if (namedItem != null) {
                        idAttributeValue = namedItem.getNodeValue();
                    }
                }
            }
        } finally {
            // Close failures are ignored so that they cannot hide an exception from parsing.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ee) {
                }
            }
        }

        // Transforms work on this copy, so an encryptor replacing refNode leaves doc, the document
        // that is signed and saved, unchanged.
        Document domDoc = XmlUtils.copyDocument(doc);

        XPathFilter filter = new XPathFilter(TEXTS[5]);
        if (includeAttributes || FeatureFlags.isEnabled()) {
            filter.setExpression(TEXTS[0]);
        } else {
            filter.setExpression(TEXTS[3]);
        }

        Node refNode = filter.selectNode(XmlUtils.getRootElement(domDoc), null);

        boolean isDecodeWithEncryption = false;
        byte[] encodedBinary = null;

        Header2 additionalTransforms = signingProperties
                .getAdditionalXMLDSigTransforms();

        // Transforms run in their configured order, each on the current refNode. An XPath filter
        // narrows it, an encryptor replaces it, and a decryptor encodes it to bytes. With several
        // decryptors, the last one's bytes are used. An XPath failure is printed and refNode stays
        // as it was.
        if (additionalTransforms != null) {
            for (XmlEncryptionMethod xmlEncryptionMethod : additionalTransforms
                    .getItems()) {
                if (xmlEncryptionMethod instanceof XmlDecryptor) {
                    encodedBinary = ((XmlDecryptor) xmlEncryptionMethod)
                            .encodeNode(refNode);
                    isDecodeWithEncryption = true;
                    continue;
                }

                if (xmlEncryptionMethod instanceof XPathFilter) {
                    XPathFilter xp = (XPathFilter) xmlEncryptionMethod;
                    try {
                        refNode = xp.selectNode(refNode, null);
                    } catch (XPathExpressionException e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                if (xmlEncryptionMethod instanceof XmlEncryptor) {
                    refNode = ((XmlEncryptor) xmlEncryptionMethod)
                            .decodeNode(refNode);
                    continue;
                }
            }
        }

        // Without a decryptor, the whole document that owns refNode is canonicalized, not refNode
        // alone.
        byte[] dataToDigest = isDecodeWithEncryption ? encodedBinary
                : XmlUtils.canonicalize(canonicalization,
                        refNode.getOwnerDocument());

        byte[] dataDigest = signingProperties.getPublicProvider().hashMessage(dataToDigest,
                signingProperties.getDigestAlgorithm());

        Channel ref = createReference(signingProperties.getPublicProvider().binToB64(dataDigest),
                signingProperties.getDigestAlgorithm());
        if (idAttributeValue != null) {
            // The three-argument constructor treats its last argument as a fragment, so an
            // attribute value of abc gives the same-document URI #abc.
            ref.setUri(new URI(null, null, idAttributeValue));
        }

        SignatureDocument objectsDocument = new SignatureDocument();
        Channel manifestRef = null;

        // For non-XMLDSIG types, a signed object is built around a signature element that carries
        // the first reference, and a second reference to that object is added.
        if (!signingProperties.getSignatureType().isXMLDSIG()) {
            SignatureBlock manifestElement = createSignature(ref.getUri(),
                    ref, signatureId);
            XmlRecord signedAsiceObject = new XmlRecord();
            signedAsiceObject.setContent(manifestElement);

            objectsDocument.getObjects().add(signedAsiceObject);

            // The object is appended to doc only so that its element can be found by id and
            // canonicalized in the document's context. It is removed again once its digest is
            // taken.
            Node signedInfoNode = appendSignedInfo(objectsDocument, doc);

            String manifestDigest = signingProperties
                    .getPublicProvider()
                    .binToB64(
                            signingProperties.getPublicProvider().hashMessage(
                                    XmlUtils.canonicalize(canonicalization,
                                            XmlUtils.findNodeInDocument(manifestElement.getElement().getId(), doc)),
                                    signingProperties.getDigestAlgorithm()));

            // The id becomes a plain relative URI, with no # prefix.
            URI manifestUri = new URI("" + manifestElement.getElement().getId());
            XmlUtils.getRootElement(doc).removeChild(signedInfoNode);
            manifestRef = createReference(manifestUri,
                    manifestDigest);

            // Follows the same rule as createReference: no canonicalization transform for
            // C14N_OMMIT_COMMENTS.
            if (canonicalization != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
                DigestEncryptionMethod manifestDigestMethod = new DigestEncryptionMethod();
                manifestDigestMethod.setAlgorithm(canonicalization.toString());
                Header2 header = new Header2();
                header.add(manifestDigestMethod);
                manifestRef.setHeader(header);
            }

            manifestRef.setDescription(TEXTS[1]);
        }

        // manifestRef is still null for XMLDSIG types.
        SignatureDocument sv = buildSignature(ref, manifestRef, signatureId);
        Log.log(MessageManager.getMessage(TEXTS[8]));

        // The signature is appended so its signed info can be canonicalized in place. With
        // includeAttributes that node is looked up by local name, otherwise by the id the
        // signature assigned.
        Node signedInfoNode = appendSignedInfo(sv, doc);

        byte[] canonicalizedSignedInfo = (includeAttributes) ? XmlUtils.canonicalize(canonicalization,
                XmlUtils.findNodeByLocalName(TEXTS[12], doc))
                : XmlUtils.canonicalize(canonicalization,
                        XmlUtils.findNodeInDocument(sv.getSignedInfo().getId(), doc));

        // Removing the node here keeps the final append below from leaving two signature elements
        // in the document.
        XmlUtils.getRootElement(doc).removeChild(signedInfoNode);

        byte[] digest = signingProperties.getPublicProvider().hashMessage(
                canonicalizedSignedInfo, signingProperties.getDigestAlgorithm());
        Log.log(MessageManager.getMessage(TEXTS[10]));
        sv = addSignatureValue(sv, digest,
                signingProperties.getDigestAlgorithm());

        // The objects are attached only after the signature value is computed. They are covered
        // only through the second reference's digest, not by the signed info bytes themselves.
        sv.setObjects(objectsDocument.getObjects());

        // Re-reading the signature from the appended node gives referenceBuilder the element that
        // now lives inside doc.
        sv = SignatureDocument.fromNode(appendSignedInfo(sv, doc));

        referenceBuilder.addSignatureElement(sv, signingProperties, signingContext);

        // Serialization comes after referenceBuilder, so anything it adds is written out.
        byte[] documentBytes = DomSerializer.serialize((Node) doc);
        Log.log(MessageManager.getMessage(TEXTS[2]));
        // The external hook runs before the write and the internal hook after it.
        afterSignExternal(2);

        Log.log(MessageManager.getMessage(TEXTS[6]));
        LogManager.log(Level.INFO, LogEvent.SAVE_DOCUMENT_START);
        DataWriter.writeData(target, documentBytes);
        LogManager.log(Level.INFO, LogEvent.SAVE_DOCUMENT_END);
        afterSignInternal(2);
    }

    private Node appendSignedInfo(SignatureDocument signatureDocument, Document doc)
            throws SAXException, ParserConfigurationException, CanonicalizationException {
        // The signature form is turned into XML text, parsed, deep-imported into doc and appended
        // to its root. The appended node is returned so callers can remove it later.
        Node node = doc.importNode(
                XmlUtils.parseString(signatureDocument.toXml("", TEXTS[4])).getFirstChild(), true);
        return XmlUtils.getRootElement(doc).appendChild(node);
    }
}
