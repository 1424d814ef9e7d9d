/*
 * Adds unsigned timestamp and validation data to an XAdES-style signature after it has been
 * signed. sign reads the signature type and calls addTimeStamp, then addRevocationValues for the C
 * types or addArchiveTimeStamp for the A types, with all of them sharing one RevocationChecker.
 * Each helper finds the first XmlRequest object with a non-null envelope and writes new elements
 * into its unsigned signature properties: into the object model, and also into the DOM tree when a
 * node exists. The order of calls matters: addTimeStamp creates the unsigned properties, and the
 * later helpers read them without a null check and add their nodes under them. Each timestamp
 * request is wrapped in startOperation(0) and finishOperation(0).
 */
package pl.com.galmelix.xml.signing2;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CRLException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.mozilla.jss.asn1.InvalidBERException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import org.apache.xml.security.c14n.CanonicalizationException;
import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedCanonicalizationMethod;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.adapters.BaseAdapter;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.CodedException;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.localstore.EntryResult;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.crypto.pkcs.CertificateException2;
import pl.com.galmelix.crypto.pkcs.TimeStampClient;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.element2.Attachment;
import pl.com.galmelix.xml.element2.CrlValues;
import pl.com.galmelix.xml.element2.Envelope;
import pl.com.galmelix.xml.element2.Guard;
import pl.com.galmelix.xml.element2.HashDataInfo;
import pl.com.galmelix.xml.element2.HashDataTimeStamp;
import pl.com.galmelix.xml.element2.OcspValues;
import pl.com.galmelix.xml.element2.Section;
import pl.com.galmelix.xml.element2.TimeStampElement;
import pl.com.galmelix.xml.element2.UnsignedProperties;
import pl.com.galmelix.xml.element2.UnsignedSignatureProperties;
import pl.com.galmelix.xml.element.signing.CellBlock;
import pl.com.galmelix.xml.element.signing.Container;
import pl.com.galmelix.xml.element.signing.ItemBlock;
import pl.com.galmelix.xml.element.signing.PageElement;
import pl.com.galmelix.xml.element2.signing.ReferenceElement;
import pl.com.galmelix.xml.element.signing.SectionElement;
import pl.com.galmelix.xml.element3.CanonicalizationMethod;
import pl.com.galmelix.xml.element3.XadesSignature;
import pl.com.galmelix.xml.element3.XmlRequest;

public class XadesSigner extends BaseAdapter {
    /**
     * Filled once by the static initializer and then read only by fixed index. Entry 17 is a
     * message key, entries 7 and 13 are charset names for String/byte conversions, and the other
     * entries are property names matched against the envelope's property order.
     */
    private static final String[] stringTable;

    static {
        // Decodes the string table from two encoded blobs made of length-prefixed parts
        String[] decoded = new String[24];
        int count = 0;
        String[] blobs = { "", "" };
        // Each part has its own key. The key is combined with a mask that depends on the
        // character's position in the current part.
        int[] keys = { 11, 59 };
        for (int blobIndex = 0; blobIndex < blobs.length; blobIndex++) {
            String blob = blobs[blobIndex];
            int length = blob.length();
            // The first part is always 25 characters long. Each later part's length is read from
            // the single character that follows the previous part.
            char partLength = '\u0019';
            // Position starts at -1 because the loop increments it before reading. The first part
            // therefore starts at index 0, and each later pass skips the length character.
            int position = -1;
            while (true) {
                position++;
                char[] chars = blob.substring(position, position + partLength).toCharArray();
                int i = 0;
                do {
                    int mask;
                    // The mask repeats every 7 characters, so characters 0 and 7 of a part use the
                    // same mask (101).
                    switch (i % 7) {
                        case 0:
                            mask = 101;
                            break;
                        case 1:
                            mask = 105;
                            break;
                        case 2:
                            mask = 19;
                            break;
                        case 3:
                            mask = 105;
                            break;
                        case 4:
                            mask = 125;
                            break;
                        case 5:
                            mask = 73;
                            break;
                        default:
                            mask = 68;
                            break;
                    }
                    // XOR with keys[blobIndex] ^ mask. For example, blob 0 at position 0 XORs with
                    // 11 ^ 101 = 110.
                    chars[i] = (char) (chars[i] ^ (keys[blobIndex] ^ mask));
                    i++;
                } while (i < chars.length);
                // Interning lets equal strings from the table share one instance.
                decoded[count++] = new String(chars).intern();
                // Moves position onto the next part's length character. Reaching or passing the
                // end of the current part's string ends that part's loop.
                position += partLength;
                if (position >= length) {
                    break;
                }
                partLength = blob.charAt(position);
            }
        }
        stringTable = decoded;
    }

    /**
     * Uses one VerifyingProperties with the signing local store and the current time, and one
     * RevocationChecker built from it. The returned signature may be a new DOM-backed instance
     * rather than the argument. For types that are not XAdES, ASiC-S XAdES or enveloped, or that
     * have no timestamp, the signature comes back unchanged and a null timestamp result is set on
     * the wrapper.
     */
    XadesSignature sign(XadesSignature signature, SigningProperties signingProperties, SigningResultWrapper signingResultWrapper)
             throws PasswordException, Exception {
        VerifyingProperties vp = new VerifyingProperties();
        vp.setLocalStore(signingProperties.getLocalStore());
        vp.setVerifyingDate(new GregorianCalendar().getTime());
        TimeStampingResultWrapper result = null;
        RevocationChecker vc = new RevocationChecker(vp, signingProperties.getPublicProvider(), vp.getVerifyingDate(), null);
        SignatureType signatureType = signingProperties.getSignatureType();
        boolean containsTimestamp = false;
        boolean containsCRLOCSPValues = false;

        // containsTimestamp can become true only for these three families, and only when
        // hasTimestamp is set.
        if (signatureType.isXAdES() || signatureType.isASICSXAdES() || signatureType.isEnveloped()) {
            containsTimestamp = signatureType.hasTimestamp();
        }

        if (containsTimestamp) {
            // The helpers insert XML into a live tree. A signature without a node is therefore
            // serialized with an empty prefix, parsed, imported into its parent node's document
            // and rebuilt from that node. The local variable is reassigned, so every later step
            // uses the DOM-backed instance.
            if (signature.getNode() == null) {
                Document doc = XmlUtils.parseDocument(signature.toXmlBytes("", signingProperties.getEncoding())
                );
                signature = XadesSignature.fromNode(XmlUtils.importDocument(signature.getParentNode(), doc));
            }

            // Always the first unsigned step. It creates the unsigned properties that
            // addRevocationValues and addArchiveTimeStamp dereference.
            result = addTimeStamp(signature, vc, signingProperties.getTimeStampingProperties(), vp.getLocalStore());

            if ((signatureType == SignatureType.XAdES_C) || (signatureType == SignatureType.EPO_XAdES_C)) {
                // Checks the signer's certificate so that vc holds the valid certificates and
                // revocation entries that addRevocationValues writes out.
                vc.verifyCertificate(signingProperties.getKeyCertInfo().getCertDecoded(), true, 1, null);
                containsCRLOCSPValues = true;

                // The valid certificate list from vc is passed as the list that
                // KeyInfoBuilder.buildCrlValues turns into CrlValues.
                addRevocationValues(signature, vc.getValidCertificates(), vc.getRevocationEntries(), signingProperties.getDigestAlgorithm());
            }

            // Archive timestamping uses its own VerifyingProperties, which also carry the data
            // location and the timestamping settings. The RevocationChecker stays the one built
            // from vp.
            if ((signatureType == SignatureType.XAdES_A) || (signatureType == SignatureType.EPO_XAdES_A)) {
                VerifyingProperties vpArchiveTimestamping = new VerifyingProperties();
                vpArchiveTimestamping.setLocalStore(signingProperties.getLocalStore());
                vpArchiveTimestamping.setVerifyingDate(new GregorianCalendar().getTime());
                vpArchiveTimestamping.setSignatureFileLocation(signingProperties.getDataLocation());
                vpArchiveTimestamping.setTimeStampingProperties(signingProperties.getTimeStampingProperties());

                // addArchiveTimeStamp reads vc's valid certificates and revocation entries. The
                // signer's certificate must therefore be verified before it runs unless the C
                // branch already did so.
                if (!containsCRLOCSPValues) {
                    vc.verifyCertificate(signingProperties.getKeyCertInfo().getCertDecoded(), true, 1, null);
                }

                // A null list is skipped. Each wrapper with a data location gets the file name of
                // that URI as its data key, and this changes the wrappers held by
                // signingProperties itself.
                for (int i = 0; (signingProperties.getReferenceWrappers() != null) && (i < signingProperties.getReferenceWrappers().size()); i++) {
                    URI uri = ((ReferenceWrapper) signingProperties.getReferenceWrappers().get(i)).getDataLocation();

                    if (uri != null) {
                        ((ReferenceWrapper) signingProperties.getReferenceWrappers().get(i)).setDataKey(ByteUtils.getFileName(uri));
                    }

                }

                vpArchiveTimestamping.setReferenceWrappers(signingProperties.getReferenceWrappers());

                // For A types the archive result replaces the first timestamp's result, so the
                // caller's wrapper receives the archive result.
                result = addArchiveTimeStamp(signature, vc, vpArchiveTimestamping);
            }
        }
        if (signingResultWrapper != null) {
            signingResultWrapper.setTimeStampingWrapper(result);
        }
        return signature;
    }

    /**
     * Timestamps the canonicalized SignatureValue element using the SignedInfo canonicalization
     * method, verifies the token, and attaches it under the first envelope. The hash uses the
     * TSA's digest algorithm, not the signing digest. Fails with NoSuchFieldException when no
     * object has an envelope. Every object is cast to XmlRequest while searching.
     */
    public TimeStampingResultWrapper addTimeStamp(XadesSignature signature, RevocationChecker vc, TimeStampingProperties tssParameters, LocalStore localStore)
            throws NoSuchFieldException, CanonicalizationException, ProviderException, pl.com.galmelix.keys.CodedException, PasswordException, IOException, URISyntaxException, XmlException, CertificateException2, InvalidBERException, CodedException {
        TimeStampClient tsClient = new TimeStampClient(tssParameters, adapterContext);
        TimeStampingResultWrapper result = new TimeStampingResultWrapper();
        PublicProvider provider = new PublicProvider();
        Envelope envelope = null;
        int x = 0;

        // Stops at the first non-null envelope, so later envelopes are never changed.
        while (x < signature.getObjects().size()) {
            envelope = ((XmlRequest) signature.getObjects().get(x)).getEnvelope();

            if (envelope != null) {
                break;
            }

            x++;
        }

        if (envelope == null) {
            throw new NoSuchFieldException(MessageManager.getMessage(stringTable[17]));
        }

        // Only the hashing and the network request fall between startOperation and
        // finishOperation. Token verification follows afterwards.
        startOperation(0);
        SupportedCanonicalizationMethod c14nMethod = SupportedCanonicalizationMethod.fromAlgorithm(signature.getSignedInfo().getCanonicalizationMethod().getAlgorithm());
        byte[] canonizedSS = XmlUtils.canonicalize(c14nMethod, signature.getSignatureValue().getElement());
        byte[] hash = provider.hashMessage(canonizedSS, tssParameters.getDigestAlgorithm());
        org.mozilla.jss.pkcs7.ContentInfo pkiTimeStampToken = tsClient.requestTimeStamp(hash, tssParameters.getDigestAlgorithm(), result, localStore, requestContext);
        finishOperation(0);
        // Verification gets the canonical bytes, not the hash, so the check works from the same
        // data that was hashed for the request.
        tsClient.verifyTimeStamp(pkiTimeStampToken, canonizedSS, vc, null);

        TimeStampElement timeStamp;
        // Version 1 signatures store the token in a Container that references the SignatureValue
        // id. Other versions use a HashDataTimeStamp with a single HashDataInfo carrying that id
        // as a URI. In both cases the token is DER-encoded and then Base64-encoded.
        if (signature.getVersion() == 1) {
            Attachment tsaAttachment = new Attachment();
            tsaAttachment.setId(XmlUtils.generateId());
            tsaAttachment.setContent(provider.binToB64(ASN1Utils.encode(pkiTimeStampToken)));
            ReferenceElement include = new ReferenceElement();
            include.setUri("" + signature.getSignatureValue().getId());
            Container container = new Container();
            container.setReference(include);
            container.setAttachment(tsaAttachment);
            // A CanonicalizationMethod child is written only when the method differs from
            // C14N_OMMIT_COMMENTS, so leaving it out means that method.
            if (c14nMethod != SupportedCanonicalizationMethod.C14N_OMMIT_COMMENTS) {
                CanonicalizationMethod cmel = new CanonicalizationMethod();
                cmel.setAlgorithm(c14nMethod.toString());
                container.setCanonicalizationMethod(cmel);
            }
            timeStamp = container;
        } else {
            HashDataInfo hashDataInfo = new HashDataInfo();
            hashDataInfo.setUri(new URI("" + signature.getSignatureValue().getId()));
            Attachment tsaAttachment = new Attachment();
            tsaAttachment.setId(XmlUtils.generateId());
            tsaAttachment.setContent(provider.binToB64(ASN1Utils.encode(pkiTimeStampToken)));
            HashDataTimeStamp hashDataTimeStamp = new HashDataTimeStamp();
            hashDataTimeStamp.setAttachment(tsaAttachment);
            ArrayList hashDataInfos = new ArrayList<>();
            hashDataInfos.add(hashDataInfo);
            hashDataTimeStamp.setHashDataInfos(hashDataInfos);
            timeStamp = hashDataTimeStamp;
        }

        // Wraps the single new timestamp at every nesting level. Which level is attached depends
        // on what the envelope already has.
        UnsignedSignatureProperties unsignedSignatureProperties = new UnsignedSignatureProperties();
        ArrayList timeStamps = new ArrayList<>();
        timeStamps.add(timeStamp);
        unsignedSignatureProperties.setTimeStamps(timeStamps);
        UnsignedProperties unsignedProperties = new UnsignedProperties();
        unsignedProperties.setUnsignedSignatureProperties(unsignedSignatureProperties);

        // In the DOM path the code finds the first missing level under the envelope node. It
        // serializes the new element with the envelope prefix and the owner document's encoding,
        // and inserts it there. The returned node is kept on the model object so later helpers can
        // append under it.
        if (envelope.getNode() != null) {
            // The envelope is already part of a DOM tree, so the new elements are written into it as well
            if (envelope.getUnsignedProperties() == null) {
                // The model is rebuilt from the inserted node with the envelope namespace, so its
                // node references point into the tree.
                unsignedProperties = UnsignedProperties.fromNode(XmlUtils.insertXmlBytes(envelope.getNode(),
                        unsignedProperties.toXmlBytes(envelope.getPrefix(), "", envelope.getNode().getOwnerDocument().getXmlEncoding())), envelope.getNamespace());
                envelope.setUnsignedProperties(unsignedProperties);
                return result;
            }

            if (envelope.getUnsignedProperties().getUnsignedSignatureProperties() == null) {
                Node node = XmlUtils.insertXmlBytes(envelope.getUnsignedProperties().getNode(),
                        unsignedSignatureProperties.toXmlBytes(envelope.getPrefix(), "", envelope.getUnsignedProperties().getNode().getOwnerDocument().getXmlEncoding()));
                envelope.getUnsignedProperties().setUnsignedSignatureProperties(unsignedSignatureProperties);
                envelope.getUnsignedProperties().getUnsignedSignatureProperties().setNode(node);
                return result;
            }

            // When the timestamp list already exists, the new timestamp is added to it. Only the
            // new timestamp element is then inserted under the existing
            // UnsignedSignatureProperties node.
            if (envelope.getUnsignedProperties().getUnsignedSignatureProperties().getTimeStamps() == null) {
                envelope.getUnsignedProperties().getUnsignedSignatureProperties().setTimeStamps(timeStamps);
            } else {
                envelope.getUnsignedProperties().getUnsignedSignatureProperties().getTimeStamps().add(timeStamp);
            }

            // Only two kinds of timestamp are built above, so anything that is not a
            // HashDataTimeStamp is the Container.
            if (timeStamp instanceof HashDataTimeStamp) {
                HashDataTimeStamp hashDataTimeStamp = (HashDataTimeStamp) timeStamp;
                Node node = XmlUtils.insertXmlBytes(envelope.getUnsignedProperties().getUnsignedSignatureProperties().getNode(),
                        hashDataTimeStamp.toXmlBytes(envelope.getPrefix(), "", envelope.getUnsignedProperties().getUnsignedSignatureProperties().getNode().getOwnerDocument().getXmlEncoding()));
                hashDataTimeStamp.setNode(node);
                return result;
            }

            Container container = (Container) timeStamp;
            Node node = XmlUtils.insertXmlBytes(envelope.getUnsignedProperties().getUnsignedSignatureProperties().getNode(),
                    container.toXmlBytes(envelope.getPrefix(), "", envelope.getUnsignedProperties().getUnsignedSignatureProperties().getNode().getOwnerDocument().getXmlEncoding()));
            container.setNode(node);
            return result;
        }

        // Without a DOM node, only the object model changes. The same rule applies: attach at the
        // first missing level, otherwise add to the existing list.
        if (envelope.getUnsignedProperties() == null) {
            envelope.setUnsignedProperties(unsignedProperties);
            return result;
        }

        if (envelope.getUnsignedProperties().getUnsignedSignatureProperties() == null) {
            envelope.getUnsignedProperties().setUnsignedSignatureProperties(unsignedSignatureProperties);
            return result;
        }

        if (envelope.getUnsignedProperties().getUnsignedSignatureProperties().getTimeStamps() == null) {
            envelope.getUnsignedProperties().getUnsignedSignatureProperties().setTimeStamps(timeStamps);
            return result;
        }

        envelope.getUnsignedProperties().getUnsignedSignatureProperties().getTimeStamps().add(timeStamp);
        return result;
    }

    /**
     * Builds CrlValues from the given certificate list and OcspValues from the revocation entries,
     * together with a Guard built from those same entries. Both are set on the first envelope's
     * unsigned signature properties. The precondition is that those properties exist, which
     * addTimeStamp ensures when it runs first.
     */
    protected void addRevocationValues(XadesSignature signature, List<org.mozilla.jss.pkix.cert.Certificate> crls, List<EntryResult> ocspResults, SupportedDigestAlgorithm digestAlgorithm)
            throws ProviderException, CRLException, UnsupportedEncodingException, XmlException {
        Envelope envelope = null;

        int x = 0;
        while (x < signature.getObjects().size()) {
            envelope = ((XmlRequest) signature.getObjects().get(x)).getEnvelope();
            if (envelope != null) {
                break;
            }
            x++;
        }

        CrlValues crlValues = KeyInfoBuilder.buildCrlValues(crls, digestAlgorithm);
        OcspValues ocspValues = KeyInfoBuilder.buildOcspValues(ocspResults, KeyInfoBuilder.buildGuard(ocspResults), digestAlgorithm);

        // The model is updated even when there is no node. The XML is written only when the
        // UnsignedSignatureProperties node exists.
        envelope.getUnsignedProperties().getUnsignedSignatureProperties().setCrlValues(crlValues);
        envelope.getUnsignedProperties().getUnsignedSignatureProperties().setOcspValues(ocspValues);

        // Version 1 signatures add the elements with appendXml and other versions use insertXml.
        // Both use the bytes decoded with the charset named by stringTable[7].
        if (signature.getVersion() == 1) {
            Node node = envelope.getUnsignedProperties().getUnsignedSignatureProperties().getNode();
            if (node != null) {
                XmlUtils.appendXml(node, new String(crlValues.toXmlBytes(envelope.getPrefix(), "", node.getOwnerDocument().getXmlEncoding()), stringTable[7]));

                XmlUtils.appendXml(node, new String(ocspValues.toXmlBytes(envelope.getPrefix(), "", node.getOwnerDocument().getXmlEncoding()), stringTable[7]));
            }

        } else {
            Node node = envelope.getUnsignedProperties().getUnsignedSignatureProperties().getNode();
            if (node != null) {
                XmlUtils.insertXml(node, new String(crlValues.toXmlBytes(envelope.getPrefix(), "", node.getOwnerDocument().getXmlEncoding()), stringTable[7]));

                XmlUtils.insertXml(node, new String(ocspValues.toXmlBytes(envelope.getPrefix(), "", node.getOwnerDocument().getXmlEncoding()), stringTable[7]));
            }
        }

    }

    /**
     * Builds a hash over the canonical forms of the referenced data, SignedInfo, SignatureValue,
     * KeyInfo, the unsigned properties in their recorded order and any envelope-less objects. It
     * then gets an archive token for that hash. The token is appended as an archived CellBlock,
     * followed by an ItemBlock holding a Section and a Guard for the TSA's certificate. For
     * XAdES_C it first adds a separate timestamp over the reference properties.
     */
    protected TimeStampingResultWrapper addArchiveTimeStamp(XadesSignature signature, RevocationChecker vc, VerifyingProperties vp)
            throws CanonicalizationException, NoSuchFieldException, SAXException, IOException, URISyntaxException, ParserConfigurationException, TransformerFactoryConfigurationError, TransformerException, PasswordException, CRLException, NoSuchAlgorithmException, EngineException, CodedException {
        TimeStampingProperties tsp = vp.getTimeStampingProperties();
        TimeStampClient tsa = new TimeStampClient(tsp, adapterContext);
        new TimeStampingResultWrapper();
        PublicProvider provider = new PublicProvider();
        // The SignedInfo canonicalization method is used for every canonicalization in this
        // method.
        SupportedCanonicalizationMethod c14nMethod = SupportedCanonicalizationMethod.fromAlgorithm(signature.getSignedInfo().getCanonicalizationMethod().getAlgorithm());
        Envelope envelope = null;

        int x = 0;
        // x is left at the index of the found envelope. The rest of the method re-reads
        // signature.getObjects().get(x), so it must stay unchanged.
        while (x < signature.getObjects().size()) {
            envelope = ((XmlRequest) signature.getObjects().get(x)).getEnvelope();
            if (envelope != null) {
                break;
            }
            x++;
        }

        // Every part starts empty, so an absent property adds nothing to the concatenations.
        String lastTimestampOrSignatureTagVal = "";
        String slotsExceptedAfterTssFirst = KeyInfoBuilder.canonicalizeExcludedSlotsFirst(signature, c14nMethod);
        String slotsExceptedAfterTssSecond = KeyInfoBuilder.canonicalizeExcludedSlotsSecond(signature, c14nMethod);
        String certificateRefsTagVal = "";
        String revocationRefsTagVal = "";
        String attributeCertificateRefsTagVal = "";
        String attributeRevocationRefsTagVal = "";
        Node timestampNode = null;

        // Each reference property is canonicalized to a string only when present. Each one is
        // later placed at its position in the property order.
        if (((XmlRequest) signature.getObjects().get(x)).getEnvelope().getUnsignedProperties().getUnsignedSignatureProperties().getCertificateRefs() != null) {
            certificateRefsTagVal = XmlUtils.canonicalizeToString(c14nMethod, ((XmlRequest) signature.getObjects().get(x)).getEnvelope().getUnsignedProperties().getUnsignedSignatureProperties().getCertificateRefs().getNode());
        }

        if (((XmlRequest) signature.getObjects().get(x)).getEnvelope().getUnsignedProperties().getUnsignedSignatureProperties().getRevocationRefs() != null) {
            revocationRefsTagVal = XmlUtils.canonicalizeToString(c14nMethod, ((XmlRequest) signature.getObjects().get(x)).getEnvelope().getUnsignedProperties().getUnsignedSignatureProperties().getRevocationRefs().getNode());
        }

        if (((XmlRequest) signature.getObjects().get(x)).getEnvelope().getUnsignedProperties().getUnsignedSignatureProperties().getAttributeCertificateRefs() != null) {
            attributeCertificateRefsTagVal = XmlUtils.canonicalizeToString(c14nMethod, ((XmlRequest) signature.getObjects().get(x)).getEnvelope().getUnsignedProperties().getUnsignedSignatureProperties().getAttributeCertificateRefs().getNode());
        }

        if (((XmlRequest) signature.getObjects().get(x)).getEnvelope().getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationRefs() != null) {
            attributeRevocationRefsTagVal = XmlUtils.canonicalizeToString(c14nMethod, ((XmlRequest) signature.getObjects().get(x)).getEnvelope().getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationRefs().getNode());
        }

        // The check reads the signature's own type. Only XAdES_C gets this extra timestamp before
        // the archive hash is built.
        if (signature.getSignatureType() == SignatureType.XAdES_C) {
            lastTimestampOrSignatureTagVal = lastTimestampOrSignatureTagVal + slotsExceptedAfterTssFirst;

            // The property order decides how the canonicalized parts are concatenated
            for (String s : ((XmlRequest) signature.getObjects().get(x)).getEnvelope().getUnsignedProperties().getUnsignedSignatureProperties().getPropertyOrder()) {
                if (s.equalsIgnoreCase(stringTable[10])) {
                    lastTimestampOrSignatureTagVal = lastTimestampOrSignatureTagVal + slotsExceptedAfterTssSecond;
                } else if (s.equalsIgnoreCase(stringTable[5])) {
                    lastTimestampOrSignatureTagVal = lastTimestampOrSignatureTagVal + certificateRefsTagVal;
                } else if (s.equalsIgnoreCase(stringTable[4])) {
                    lastTimestampOrSignatureTagVal = lastTimestampOrSignatureTagVal + revocationRefsTagVal;
                } else if (s.equalsIgnoreCase(stringTable[20])) {
                    lastTimestampOrSignatureTagVal = lastTimestampOrSignatureTagVal + attributeCertificateRefsTagVal;
                } else if (s.equalsIgnoreCase(stringTable[1])) {
                    lastTimestampOrSignatureTagVal = lastTimestampOrSignatureTagVal + attributeRevocationRefsTagVal;
                }
            }

            // This hash input is converted with the platform default charset, unlike the later
            // digest updates, which name a charset.
            byte[] hashOfConcatenationOfLastTimeStampAndSignatureWithExceptedSlots = provider.hashMessage(lastTimestampOrSignatureTagVal.getBytes(), tsp.getDigestAlgorithm());

            startOperation(0);
            TimeStampingResultWrapper resultAfterExceptedSlotsFirstVal = new TimeStampingResultWrapper();
            org.mozilla.jss.pkcs7.ContentInfo token = tsa.requestTimeStamp(hashOfConcatenationOfLastTimeStampAndSignatureWithExceptedSlots, tsp.getDigestAlgorithm(), resultAfterExceptedSlotsFirstVal, vp.getLocalStore(), requestContext);
            finishOperation(0);

            // The token is DER-encoded, then Base64-encoded, under a freshly generated id.
            Attachment tsaUnsignedAttachment = new Attachment();
            tsaUnsignedAttachment.setId(XmlUtils.generateId());
            tsaUnsignedAttachment.setContent(provider.binToB64(ASN1Utils.encode(token)));

            SectionElement se = new SectionElement();
            se.setAttachment(tsaUnsignedAttachment);
            if (c14nMethod != SupportedCanonicalizationMethod.C14N_OMMIT_COMMENTS) {
                CanonicalizationMethod cmel = new CanonicalizationMethod();
                cmel.setAlgorithm(c14nMethod.toString());
                se.setCanonicalizationMethod(cmel);
            }

            ((XmlRequest) signature.getObjects().get(x)).getEnvelope().getUnsignedProperties().getUnsignedSignatureProperties().getSectionElements().add(se);

            Node node = envelope.getUnsignedProperties().getUnsignedSignatureProperties().getNode();
            // The appended node is kept in timestampNode. The loops below use it in place of any
            // section or page element whose own node is null.
            timestampNode = XmlUtils.appendXml(node, new String(se.toXmlBytes(envelope.getPrefix(), "", node.getOwnerDocument().getXmlEncoding()), stringTable[13]));
        }

        // The digest is looked up by the TSA digest algorithm's string form. digestReferences
        // feeds the referenced data first, so those bytes come before everything added at the end
        // of the method.
        MessageDigest md = MessageDigest.getInstance(tsp.getDigestAlgorithm().toString());
        KeyInfoBuilder.digestReferences(signature, vp, md);
        // SignedInfo, SignatureValue and KeyInfo are canonicalized here and fed to the digest
        // later in that fixed order. KeyInfo is an empty string when absent.
        String detachedObjects = XmlUtils.canonicalizeToString(c14nMethod, signature.getSignedInfo().getNode());
        String signedObjects = XmlUtils.canonicalizeToString(c14nMethod, signature.getSignatureValue().getElement());
        String mimeType = "";

        if (signature.getKeyInfo() != null) {
            mimeType = XmlUtils.canonicalizeToString(c14nMethod, signature.getKeyInfo().getNode());
        }

        String detachedSigHw1 = "";
        // Referenced objects are concatenated in array order, and that string is used wherever the
        // property order has a name beginning with stringTable[2].
        for (int y = 0; y < signature.getReferencedObjects().length; y++) {
            detachedSigHw1 = detachedSigHw1 + XmlUtils.canonicalizeToString(c14nMethod, signature.getReferencedObjects()[y].getNode());

        }

        String timestamps = "";
        // Section elements are concatenated in list order. A section element without a node is
        // replaced by the node appended for the XAdES_C timestamp, if there is one.
        for (int k = 0; k < ((XmlRequest) signature.getObjects().get(x)).getEnvelope().getUnsignedProperties().getUnsignedSignatureProperties().getSectionElements().size(); k++) {
            Node sectionsNode = ((SectionElement) ((XmlRequest) signature.getObjects().get(x)).getEnvelope().getUnsignedProperties().getUnsignedSignatureProperties().getSectionElements().get(k)).getNode();

            if ((sectionsNode == null) && (timestampNode != null)) {
                timestamps = timestamps + XmlUtils.canonicalizeToString(c14nMethod, timestampNode);
            } else {
                timestamps = timestamps + XmlUtils.canonicalizeToString(c14nMethod, ((SectionElement) ((XmlRequest) signature.getObjects().get(x)).getEnvelope().getUnsignedProperties().getUnsignedSignatureProperties().getSectionElements().get(k)).getNode());
            }
        }

        String attachedSigHw1 = "";
        // Page elements follow the same rule: one without a node is replaced by timestampNode when
        // it is set.
        for (int y = 0; y < ((XmlRequest) signature.getObjects().get(x)).getEnvelope().getUnsignedProperties().getUnsignedSignatureProperties().getPageElements().size(); y++) {
            Node pageNode = ((PageElement) ((XmlRequest) signature.getObjects().get(x)).getEnvelope().getUnsignedProperties().getUnsignedSignatureProperties().getPageElements().get(y)).getNode();

            if ((pageNode == null) && (timestampNode != null)) {
                attachedSigHw1 = attachedSigHw1 + XmlUtils.canonicalizeToString(c14nMethod, timestampNode);
            } else {
                attachedSigHw1 = attachedSigHw1 + XmlUtils.canonicalizeToString(c14nMethod, ((PageElement) ((XmlRequest) signature.getObjects().get(x)).getEnvelope().getUnsignedProperties().getUnsignedSignatureProperties().getPageElements().get(y)).getNode());
            }
        }

        String sectionTagVal = "";
        Node sectionNode = null;
        String guardTagVal = "";
        Node guardNode = null;

        // When no Section exists yet, one is built from vc's valid certificates, set on the model
        // and appended to the tree. The appended node is kept because the model's own node may be
        // unset.
        if (((XmlRequest) signature.getObjects().get(x)).getEnvelope().getUnsignedProperties().getUnsignedSignatureProperties().getSection() == null) {
            Section section = KeyInfoBuilder.buildSection(vc.getValidCertificates());
            envelope.getUnsignedProperties().getUnsignedSignatureProperties().setSection(section);
            Node node = envelope.getUnsignedProperties().getUnsignedSignatureProperties().getNode();
            sectionNode = XmlUtils.appendXml(node, new String(section.toXmlBytes(envelope.getPrefix(), "", node.getOwnerDocument().getXmlEncoding()), stringTable[7]));
        }

        // The Guard is handled the same way, built from vc's revocation entries.
        if (((XmlRequest) signature.getObjects().get(x)).getEnvelope().getUnsignedProperties().getUnsignedSignatureProperties().getGuard() == null) {
            Guard guard = KeyInfoBuilder.buildGuard((List) vc.getRevocationEntries());
            envelope.getUnsignedProperties().getUnsignedSignatureProperties().setGuard(guard);
            Node node = envelope.getUnsignedProperties().getUnsignedSignatureProperties().getNode();
            guardNode = XmlUtils.appendXml(node, new String(guard.toXmlBytes(envelope.getPrefix(), "", node.getOwnerDocument().getXmlEncoding()), stringTable[7]));
        }

        // The Section's own node is preferred. The node appended above is used only when the
        // model's node is null.
        if (((XmlRequest) signature.getObjects().get(x)).getEnvelope().getUnsignedProperties().getUnsignedSignatureProperties().getSection() != null) {
            Node node = ((XmlRequest) signature.getObjects().get(x)).getEnvelope().getUnsignedProperties().getUnsignedSignatureProperties().getSection().getNode();

            if ((node == null) && (sectionNode != null)) {
                sectionTagVal = sectionTagVal + XmlUtils.canonicalizeToString(c14nMethod, sectionNode);
            } else {
                sectionTagVal = sectionTagVal + XmlUtils.canonicalizeToString(c14nMethod, ((XmlRequest) signature.getObjects().get(x)).getEnvelope().getUnsignedProperties().getUnsignedSignatureProperties().getSection().getNode());
            }
        }

        if (((XmlRequest) signature.getObjects().get(x)).getEnvelope().getUnsignedProperties().getUnsignedSignatureProperties().getGuard() != null) {
            Node node = ((XmlRequest) signature.getObjects().get(x)).getEnvelope().getUnsignedProperties().getUnsignedSignatureProperties().getGuard().getNode();

            if ((node == null) && (guardNode != null)) {
                guardTagVal = guardTagVal + XmlUtils.canonicalizeToString(c14nMethod, guardNode);
            } else {
                guardTagVal = guardTagVal + XmlUtils.canonicalizeToString(c14nMethod, ((XmlRequest) signature.getObjects().get(x)).getEnvelope().getUnsignedProperties().getUnsignedSignatureProperties().getGuard().getNode());
            }
        }

        // Attribute certificate and revocation values are optional and add an empty string when
        // absent.
        String attributeCertificateValuesTagVal = "";
        if (((XmlRequest) signature.getObjects().get(x)).getEnvelope().getUnsignedProperties().getUnsignedSignatureProperties().getAttributeCertificateValues() != null) {
            attributeCertificateValuesTagVal = attributeCertificateValuesTagVal + XmlUtils.canonicalizeToString(c14nMethod, ((XmlRequest) signature.getObjects().get(x)).getEnvelope().getUnsignedProperties().getUnsignedSignatureProperties().getAttributeCertificateValues().getNode());
        }

        String attributeRevocationValuesTagVal = "";
        if (((XmlRequest) signature.getObjects().get(x)).getEnvelope().getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationValues() != null) {
            attributeRevocationValuesTagVal = attributeRevocationValuesTagVal + XmlUtils.canonicalizeToString(c14nMethod, ((XmlRequest) signature.getObjects().get(x)).getEnvelope().getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationValues().getNode());
        }

        String unsignedPropertiesTagVal = "";
        // This is a second pass over the property order with a different set of table entries.
        // Three entries match by prefix: startsWith stringTable[2] for the detached part,
        // stringTable[21] for cell blocks and stringTable[11] for item blocks. A name that passes
        // an earlier check never reaches the later ones. Unmatched names add nothing.
        for (String s : ((XmlRequest) signature.getObjects().get(x)).getEnvelope().getUnsignedProperties().getUnsignedSignatureProperties().getPropertyOrder()) {
            if (s.equalsIgnoreCase(stringTable[3])) {
                unsignedPropertiesTagVal = unsignedPropertiesTagVal + slotsExceptedAfterTssSecond;
            } else if (s.equalsIgnoreCase(stringTable[19])) {
                unsignedPropertiesTagVal = unsignedPropertiesTagVal + certificateRefsTagVal;
            } else if (s.equalsIgnoreCase(stringTable[23])) {
                unsignedPropertiesTagVal = unsignedPropertiesTagVal + revocationRefsTagVal;
            } else if (s.equalsIgnoreCase(stringTable[9])) {
                unsignedPropertiesTagVal = unsignedPropertiesTagVal + attributeCertificateRefsTagVal;
            } else if (s.equalsIgnoreCase(stringTable[14])) {
                unsignedPropertiesTagVal = unsignedPropertiesTagVal + attributeRevocationRefsTagVal;
            } else if (s.startsWith(stringTable[2])) {
                unsignedPropertiesTagVal = unsignedPropertiesTagVal + detachedSigHw1;
            } else if (s.equalsIgnoreCase(stringTable[15])) {
                unsignedPropertiesTagVal = unsignedPropertiesTagVal + timestamps;
            } else if (s.equalsIgnoreCase(stringTable[8])) {
                unsignedPropertiesTagVal = unsignedPropertiesTagVal + attachedSigHw1;
            } else if (s.equalsIgnoreCase(stringTable[16])) {
                unsignedPropertiesTagVal = unsignedPropertiesTagVal + sectionTagVal;
            } else if (s.equalsIgnoreCase(stringTable[18])) {
                unsignedPropertiesTagVal = unsignedPropertiesTagVal + guardTagVal;
            } else if (s.equalsIgnoreCase(stringTable[22])) {
                unsignedPropertiesTagVal = unsignedPropertiesTagVal + attributeCertificateValuesTagVal;
            } else if (s.equalsIgnoreCase(stringTable[0])) {
                unsignedPropertiesTagVal = unsignedPropertiesTagVal + attributeRevocationValuesTagVal;
            } else if (s.startsWith(stringTable[21])) {
                String matchedTagVal = "";
                // A cell block matches only when the name equals stringTable[6] followed by its
                // attachment id exactly, case-sensitive. If several match, the last wins. If none
                // match, the part is empty.
                for (int j = 0; j < ((XmlRequest) signature.getObjects().get(x)).getEnvelope().getUnsignedProperties().getUnsignedSignatureProperties().getCellBlocks().size(); j++) {
                    CellBlock cellBlock = (CellBlock) ((XmlRequest) signature.getObjects().get(x)).getEnvelope().getUnsignedProperties().getUnsignedSignatureProperties().getCellBlocks().get(j);
                    if (s.equals(stringTable[6] + cellBlock.getAttachment().getId())) {
                        matchedTagVal = XmlUtils.canonicalizeToString(c14nMethod, cellBlock.getNode());
                    }
                }
                unsignedPropertiesTagVal = unsignedPropertiesTagVal + matchedTagVal;
            } else if (s.startsWith(stringTable[11])) {
                String matchedTagVal = "";
                for (int j = 0; j < ((XmlRequest) signature.getObjects().get(x)).getEnvelope().getUnsignedProperties().getUnsignedSignatureProperties().getItemBlocks().size(); j++) {
                    ItemBlock itemBlock = (ItemBlock) ((XmlRequest) signature.getObjects().get(x)).getEnvelope().getUnsignedProperties().getUnsignedSignatureProperties().getItemBlocks().get(j);
                    // Item blocks match on stringTable[12] followed by their index value, with the
                    // same rule that the last match wins.
                    String index = itemBlock.getIndex().getValue();

                    if (s.equals(stringTable[12] + index)) {
                        matchedTagVal = XmlUtils.canonicalizeToString(c14nMethod, itemBlock.getNode());
                    }
                }
                unsignedPropertiesTagVal = unsignedPropertiesTagVal + matchedTagVal;
            }
        }

        // The update order is fixed: references, SignedInfo, SignatureValue, KeyInfo, unsigned
        // properties, and then the objects without an envelope. Reordering changes the hash that
        // the archive token covers.
        md.update(detachedObjects.getBytes(stringTable[7]));
        md.update(signedObjects.getBytes(stringTable[7]));
        md.update(mimeType.getBytes(stringTable[7]));
        md.update(unsignedPropertiesTagVal.getBytes(stringTable[7]));

        // Every object without an envelope is digested in list order. Objects with an envelope are
        // covered only through the parts above.
        for (int j = 0; j < signature.getObjects().size(); j++) {
            XmlRequest request = (XmlRequest) signature.getObjects().get(j);

            if (request.getEnvelope() == null) {
                XmlDigestUtils.digestNode(md, c14nMethod, request.getNode());
            }
        }

        // digest() finishes the hash and resets md.
        byte[] hash = md.digest();

        startOperation(0);
        TimeStampingResultWrapper result = new TimeStampingResultWrapper();
        // This result wrapper is the method's return value, and its signing certificate is checked
        // below.
        org.mozilla.jss.pkcs7.ContentInfo archiveToken = tsa.requestTimeStamp(hash, tsp.getDigestAlgorithm(), result, vp.getLocalStore(), requestContext);
        finishOperation(0);

        Attachment tsaArchiveAttachment = new Attachment();
        tsaArchiveAttachment.setId(XmlUtils.generateId());
        tsaArchiveAttachment.setContent(provider.binToB64(ASN1Utils.encode(archiveToken)));

        // The archive token goes into a CellBlock marked as archived. It gets the same optional
        // CanonicalizationMethod rule as the other timestamps, and is added to the model and then
        // appended to the UnsignedSignatureProperties node.
        CellBlock cellBlockArchiveTimestamp = new CellBlock();
        cellBlockArchiveTimestamp.setArchived(true);
        cellBlockArchiveTimestamp.setAttachment(tsaArchiveAttachment);
        if (c14nMethod != SupportedCanonicalizationMethod.C14N_OMMIT_COMMENTS) {
            CanonicalizationMethod cmel = new CanonicalizationMethod();
            cmel.setAlgorithm(c14nMethod.toString());
            cellBlockArchiveTimestamp.setCanonicalizationMethod(cmel);
        }
        envelope.getUnsignedProperties().getUnsignedSignatureProperties().getCellBlocks().add(cellBlockArchiveTimestamp);

        Node node = envelope.getUnsignedProperties().getUnsignedSignatureProperties().getNode();
        byte[] canonicalizedContent = cellBlockArchiveTimestamp.toXmlBytes(envelope.getPrefix(), "", node.getOwnerDocument().getXmlEncoding());
        XmlUtils.appendXml(node, new String(canonicalizedContent, stringTable[7]));

        // The TSA's signing certificate is checked with vc. The resulting valid certificates and
        // revocation entries become the ItemBlock's Section and Guard. The ItemBlock is appended
        // after the CellBlock, so it follows the token in the tree.
        ItemBlock itemBlockArchiveTimestamp = new ItemBlock();
        // The flag is set on the vp passed to this method.
        vp.setVerifyWithRevocationValues(false);
        vc.verifyCertificate(result.getSigningCertificate(), false, 1, null);
        itemBlockArchiveTimestamp.setSection(KeyInfoBuilder.buildSection(vc.getValidCertificates()));
        itemBlockArchiveTimestamp.setGuard(KeyInfoBuilder.buildGuard((List) vc.getRevocationEntries()));
        envelope.getUnsignedProperties().getUnsignedSignatureProperties().getItemBlocks().add(itemBlockArchiveTimestamp);
        XmlUtils.appendXml(node, new String(itemBlockArchiveTimestamp.toXmlBytes(envelope.getPrefix(), "", node.getOwnerDocument().getXmlEncoding()), stringTable[7]));

        return result;
    }
}
