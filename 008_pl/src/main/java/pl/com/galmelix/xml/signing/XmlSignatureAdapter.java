/*
 * Adds unsigned timestamp and validation properties to an XML signature that has already been
 * signed. signDocument drives the flow. It builds verifying properties dated now and a
 * RevocationChecker. For timestamped signature types it calls addTimeStamp, which stamps the
 * canonicalized signature element, then addValidationData with what the checker has collected, and
 * addArchiveTimeStamp for the archive types. Each helper finds the first header entry with a
 * non-null element and extends that element's footer and filter, both in the object model and,
 * where a DOM node exists, by appending serialized XML fragments. The gate flags array read at the
 * start of each method switches every step between two branches.
 */
package pl.com.galmelix.xml.signing;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CRLException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkix.cert.Certificate;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import org.apache.xml.security.c14n.CanonicalizationException;
import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.adapters.AdapterSupport;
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
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.localstore.RevocationInformation;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.crypto.common.utils.VerificationException;
import pl.com.galmelix.x509.TimeStampClient;
import pl.com.galmelix.x509.X509Exception;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.element.Authentication;
import pl.com.galmelix.xml.element.Binding;
import pl.com.galmelix.xml.element.Definitions;
import pl.com.galmelix.xml.element.DocumentBlock;
import pl.com.galmelix.xml.elements.DigestValue;
import pl.com.galmelix.xml.element.Environment;
import pl.com.galmelix.xml.element.Flags;
import pl.com.galmelix.xml.element.NamedElement;
import pl.com.galmelix.xml.element.RowNode;
import pl.com.galmelix.xml.element.ShapeRecord;
import pl.com.galmelix.xml.element.UriElement;
import pl.com.galmelix.xml.model2.CanonicalizationMethod;
import pl.com.galmelix.xml.model2.Header;
import pl.com.galmelix.xml.model2.XmlEntry;

/**
 * Inherits passwordContainer, certificateInfoFactory and the fireBeginAction/fireEndAction
 * progress callbacks from AdapterSupport. The callbacks bracket every timestamp request made here,
 * always with action id 0.
 */
public class XmlSignatureAdapter extends AdapterSupport {
    /**
     * Filled once by the static initializer and read by index only. Index 18 is passed to
     * MessageManager as a message key. Indices 6 and 10 are used as charset names in String and
     * getBytes conversions. The other indices are tag names or tag prefixes compared against
     * present tags.
     */
    private static final String strings[];

    // Decodes the string table: each chunk is prefixed by its length and xored with a rotating key.
    static {
        // Sized for exactly 24 entries. count grows by one per decoded chunk, so the two data
        // parts together must yield at most that many chunks or the store throws
        // ArrayIndexOutOfBoundsException.
        String[] decoded = new String[24];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // Only the first chunk of each part has a fixed length, 16 here and 22 for the second
        // part. Each later length is taken from the single character that follows the previous
        // chunk.
        int chunkLength = 16;
        // Starts at -1 because it is incremented before every substring. This makes the first
        // chunk begin at 0 and each later chunk begin one past its length character.
        int position = -1;
        // The per-character xor value is mask ^ key. With mask 6 and position 1 in a chunk this
        // gives 0x49 (0x4f ^ 0x06). With mask 64 the same position gives 0x0f.
        int mask = 6;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                // The key repeats with period 7 over the position inside the chunk and restarts at
                // 0 for every chunk. So positions 0 and 7 both use 0x58, and position 8 uses 0x4f.
                switch (index % 7) {
                case 0:
                    key = 0x58;
                    break;
                case 1:
                    key = 0x4f;
                    break;
                case 2:
                    key = 0x77;
                    break;
                case 3:
                    key = 0x2d;
                    break;
                case 4:
                    key = 0x46;
                    break;
                case 5:
                    key = 0x41;
                    break;
                default:
                    key = 0x53;
                    break;
                }
                chars[index] = (char) (chars[index] ^ (mask ^ key));
                index++;
            } while (index < chars.length);
            // Interning makes every entry the canonical String instance for its text. This lets
            // the entries be shared with identical literals elsewhere.
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            // The character right after a chunk is its successor's length. Reaching the end of the
            // current part instead falls through to the part switch or the exit.
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            // The loop ends only after the second part has also been exhausted.
            if (lastPart) {
                break;
            }
            // Switches to the second part and resets chunk length, start position and mask for it.
            data = "";
            dataLength = "".length();
            chunkLength = 22;
            position = -1;
            mask = 64;
            lastPart = true;
        }
        strings = decoded;
    }

    /**
     * Returns the header to keep using, which may be a freshly parsed copy rather than the
     * argument. The timestamp wrapper stored on resultWrapper is the archive wrapper if an archive
     * stamp was added, otherwise the signature-timestamp wrapper, otherwise null. Must be called
     * on a header that already holds SignedInfo and a signature node, since both are canonicalized
     * later.
     */
    Header signDocument(Header header, SigningProperties properties, SigningResultWrapper resultWrapper) throws PasswordException, Exception {
        // Both the checker and the later verifyCertificate calls use this single verifying date,
        // taken when signing starts.
        VerifyingProperties verifyingProperties = new VerifyingProperties();
        verifyingProperties.setLocalStore(properties.getLocalStore());
        verifyingProperties.setVerifyingDate((new GregorianCalendar()).getTime());
        TimeStampingResultWrapper timeStampingResultWrapper = null;
        // The same checker instance is passed to every helper. Its getValidCertificates and
        // getRevocationEntries therefore reflect every verification made so far in this call.
        RevocationChecker certVerifier = new RevocationChecker(verifyingProperties, properties.getPublicProvider(), verifyingProperties.getVerifyingDate(), null);
        // a null gate array selects the alternate processing paths
        int[] gateFlags = OptionsElement.getGateFlags();
        // Without gate flags, only isXAdES decides whether anything is added. With gate flags, the
        // type must also report hasTimestamp. For example, an enveloped type without a timestamp
        // skips all steps and the header is returned unchanged.
        SignatureType signatureType = properties.getSignatureType();
        boolean certificateVerified = false;
        boolean timestamped = signatureType.isXAdES();
        if (gateFlags != null) {
            timestamped = (timestamped || signatureType.isASICSXAdES() || signatureType.isEnveloped())
                    && signatureType.hasTimestamp();
        }

        if (timestamped) {
            // Re-encodes the header in the configured encoding, parses it into a new DOM document
            // and re-parses the header from a copy appended to its target. This ensures the model
            // has DOM nodes for the helpers to append fragments to. Without gate flags this
            // happens every time. With gate flags it happens only when the header has no node yet.
            if (gateFlags == null || header.getNode() == null) {
                Document document = XmlUtils.parseDocumentQuietly(header.encode("", properties.getEncoding()));
                header = Header.parse(XmlUtils.appendCopy(header.getTarget(), document));
            }

            // Must run before addValidationData and addArchiveTimeStamp. It is the step that
            // creates the footer, filter and declarations those methods dereference.
            timeStampingResultWrapper = addTimeStamp(header, certVerifier, properties.getTimeStampingProperties(), verifyingProperties.getLocalStore());
            // Without gate flags, validation data is always added from whatever the checker has
            // gathered so far. With gate flags, it is added only for XAdES_C and EPO_XAdES_C,
            // after the signing certificate has been verified into the checker.
            if (gateFlags == null) {
                addValidationData(header, certVerifier.getValidCertificates(), certVerifier.getRevocationEntries(), properties.getDigestAlgorithm());
            } else if (signatureType == SignatureType.XAdES_C || signatureType == SignatureType.EPO_XAdES_C) {
                certVerifier.verifyCertificate(properties.getKeyCertInfo().getCertDecoded(), true, 1, null);
                // Records the verification so that the archive branch below does not verify the
                // signing certificate a second time.
                certificateVerified = true;

                addValidationData(header, certVerifier.getValidCertificates(), certVerifier.getRevocationEntries(), properties.getDigestAlgorithm());
            }

            // XAdES_A always takes the archive branch. EPO_XAdES_A takes it only when gate flags
            // are present.
            if (signatureType == SignatureType.XAdES_A
                    || (gateFlags != null && signatureType == SignatureType.EPO_XAdES_A)) {
                // Uses separate properties for the archive step. They carry the data location, the
                // timestamping properties and the reference list that addArchiveTimeStamp reads.
                VerifyingProperties archProps = new VerifyingProperties();
                archProps.setLocalStore(properties.getLocalStore());
                archProps.setVerifyingDate((new GregorianCalendar()).getTime());
                archProps.setSignatureFileLocation(properties.getDataLocation());
                archProps.setTimeStampingProperties(properties.getTimeStampingProperties());
                if (gateFlags != null && !certificateVerified) {
                    certVerifier.verifyCertificate(properties.getKeyCertInfo().getCertDecoded(), true, 1, null);
                }
                // Without gate flags, the loop breaks on its first pass and leaves every data key
                // untouched. With gate flags, each reference that has a data location gets that
                // URI's file name as its data key. References with a null location are skipped.
                for (int i = 0; properties.getReferenceWrappers() != null && i < properties.getReferenceWrappers().size(); ++i) {
                    URI uri = ((ReferenceWrapper) properties.getReferenceWrappers().get(i)).getDataLocation();
                    if (gateFlags == null) break;
                    if (uri == null) continue;
                    ((ReferenceWrapper) properties.getReferenceWrappers().get(i)).setDataKey(ByteUtils.getFileName(uri));
                }
                // Passes the same list object, so the data keys set above are seen by the archive
                // step.
                archProps.setReferenceWrappers(properties.getReferenceWrappers());
                timeStampingResultWrapper = addArchiveTimeStamp(header, certVerifier, archProps);
            }
        }

        // With gate flags, a null resultWrapper is accepted and the stamps stay only in the
        // header.
        if (gateFlags != null && resultWrapper == null) return header;
        resultWrapper.setTimeStampingWrapper(timeStampingResultWrapper);
        return header;
    }

    /**
     * Hashes the canonicalized signature element with the timestamping digest algorithm and
     * requests a timestamp for that hash. It verifies the returned token against the same bytes
     * and records it as an unsigned property of the first entry element. The returned wrapper is
     * the one filled by the timestamp request.
     */
    public TimeStampingResultWrapper addTimeStamp(Header header, RevocationChecker certVerifier, TimeStampingProperties timeStampingProperties, LocalStore localStore) throws NoSuchFieldException, CanonicalizationException, ProviderException, X509Exception, PasswordException, IOException, URISyntaxException, XmlException, VerificationException, InvalidBERException, CodedException {
        int[] gateFlags = OptionsElement.getGateFlags();
        TimeStampClient timeStampClient = new TimeStampClient(timeStampingProperties, this.passwordContainer);
        TimeStampingResultWrapper timeStampingResultWrapper = new TimeStampingResultWrapper();

        PublicProvider publicProvider = new PublicProvider();
        NamedElement namedElement = null;
        int i = 0;
        // Without gate flags, the loop stops at the first entry even if its element is null. With
        // gate flags, it skips entries until one has an element. An empty entry list, or no entry
        // with an element, leaves namedElement null and ends in the NoSuchFieldException below.
        while (i < header.getEntries().size()) {
            namedElement = ((XmlEntry) header.getEntries().get(i)).getElement();
            if (gateFlags == null || namedElement != null) break;
            i++;
        }
        if (namedElement == null) {
            throw new NoSuchFieldException(MessageManager.getMessage(strings[18]));
        }
        fireBeginAction(0);
        // The canonicalization is chosen from the SignedInfo's declared method index. The same
        // method is written into the Container below, so a verifier can repeat it.
        CanonicalizationMethods digestLibrary = CanonicalizationMethods.forIndex(header.getSignedInfo().getCanonicalization().getIndex());
        byte[] signatureBytes = XmlUtils.transformBytes(digestLibrary, header.getSignature().getNode());
        ContentInfo contentInfo = timeStampClient.requestTimeStampWithWrapper(publicProvider.hashMessage(signatureBytes, timeStampingProperties.getDigestAlgorithm()), timeStampingProperties.getDigestAlgorithm(), timeStampingResultWrapper, localStore, this.certificateInfoFactory);
        fireEndAction(0);
        // Checks the token against the unhashed signature bytes using the shared checker. The date
        // it returns is not used here.
        timeStampClient.verifyAndGetDate(contentInfo, signatureBytes, certVerifier, null);
        Flags flags = null;
        // For index 1 the stamp is a Container whose credentials username is the signature serial
        // as text. The timestamp element and canonicalization are attached to it only when gate
        // flags are present.
        if (header.getIndex() == 1) {
            DigestValue elementNode = new DigestValue();
            elementNode.setId(XmlUtils.generateId());
            elementNode.setValue(publicProvider.binToB64(ASN1Utils.toDer(contentInfo)));
            pl.com.galmelix.xml.auth.Credentials credentials = new pl.com.galmelix.xml.auth.Credentials();
            credentials.setUsername("" + header.getSignature().getSerial());
            pl.com.galmelix.xml.auth.Container container = new pl.com.galmelix.xml.auth.Container();
            container.setCredentials(credentials);
            if (gateFlags != null) {
                container.setElement(elementNode);
                // C14N_OMMIT_COMMENTS is left implicit. A CanonicalizationMethod element is
                // written only for any other method.
                if (digestLibrary != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
                    CanonicalizationMethod canonicalizationMethod = new CanonicalizationMethod();
                    canonicalizationMethod.setAlgorithm(digestLibrary.toString());
                    container.setCanonicalization(canonicalizationMethod);
                }
            }
            flags = container;
        }
        // Falls back to a RowNode that points at the signature serial through a URI. This happens
        // when the index is not 1, and always when gate flags are absent, in which case it
        // replaces the Container. A serial whose text is not a valid URI throws
        // URISyntaxException.
        if (flags == null || gateFlags == null) {
            UriElement uriElement = new UriElement();
            uriElement.setUri(new URI("" + header.getSignature().getSerial()));
            DigestValue elementNode = new DigestValue();
            elementNode.setId(XmlUtils.generateId());
            elementNode.setValue(publicProvider.binToB64(ASN1Utils.toDer(contentInfo)));
            RowNode rowNode = new RowNode();
            rowNode.setElement(elementNode);
            ArrayList<UriElement> uris = new ArrayList<UriElement>();
            uris.add(uriElement);
            rowNode.setUris(uris);
            flags = rowNode;
        }
        // The new stamp is wrapped in a DocumentBlock inside a Binding. This lets the whole
        // missing chain be attached at once when the element has no footer or filter yet.
        DocumentBlock documentBlock = new DocumentBlock();
        ArrayList<Flags> timeStamps = new ArrayList<Flags>();
        timeStamps.add(flags);
        documentBlock.setDeclarations(timeStamps);
        Binding binding = new Binding();
        binding.setFilter(documentBlock);
        // Without gate flags, the stamp is only added to the model. An existing footer, filter and
        // declarations list are assumed.
        if (gateFlags == null) {
            namedElement.getFooter().getFilter().getDeclarations().add(flags);
            return timeStampingResultWrapper;
        }
        // When the element has a DOM node, the first missing level is encoded in the document's
        // own XML encoding and appended, and its new node is attached to the model. A missing
        // footer makes the whole Binding get appended and re-parsed with the element's index. A
        // missing filter appends only the DocumentBlock.
        if (namedElement.getNode() != null) {
            if (namedElement.getFooter() == null) {
                binding = Binding.parse(XmlUtils.appendXmlFragment(namedElement.getNode(), binding.encode(namedElement.getName(), "", namedElement.getNode().getOwnerDocument().getXmlEncoding())), namedElement.getIndex());
                namedElement.setFooter(binding);
                return timeStampingResultWrapper;
            }
            if (namedElement.getFooter().getFilter() == null) {
                Node node = XmlUtils.appendXmlFragment(namedElement.getFooter().getNode(), documentBlock.encode(namedElement.getName(), "", namedElement.getFooter().getNode().getOwnerDocument().getXmlEncoding()));
                namedElement.getFooter().setFilter(documentBlock);
                namedElement.getFooter().getFilter().setNode(node);
                return timeStampingResultWrapper;
            }
            // timeStamps already contains the new stamp. Setting it as the declarations therefore
            // adds the stamp exactly once.
            if (namedElement.getFooter().getFilter().getDeclarations() != null) {
                namedElement.getFooter().getFilter().getDeclarations().add(flags);
            } else {
                namedElement.getFooter().getFilter().setDeclarations(timeStamps);
            }
            // Appends only the new declaration under the existing filter node and keeps its node,
            // so earlier declarations are not rewritten.
            if (flags instanceof RowNode) {
                RowNode rowNode = (RowNode) flags;
                Node node = XmlUtils.appendXmlFragment(namedElement.getFooter().getFilter().getNode(), rowNode.toBytes(namedElement.getName(), "", namedElement.getFooter().getFilter().getNode().getOwnerDocument().getXmlEncoding()));
                rowNode.setNode(node);
                return timeStampingResultWrapper;
            }
            // Any stamp that is not a RowNode was built as the Container for index 1 above.
            pl.com.galmelix.xml.auth.Container container = (pl.com.galmelix.xml.auth.Container) flags;
            Node node = XmlUtils.appendXmlFragment(namedElement.getFooter().getFilter().getNode(), container.encode(namedElement.getName(), "", namedElement.getFooter().getFilter().getNode().getOwnerDocument().getXmlEncoding()));
            container.setNode(node);
            return timeStampingResultWrapper;
        }
        // Without a DOM node only the model changes. The smallest missing level is attached,
        // mirroring the DOM branch above.
        if (namedElement.getFooter() == null) {
            namedElement.setFooter(binding);
        } else if (namedElement.getFooter().getFilter() == null) {
            namedElement.getFooter().setFilter(documentBlock);
        } else if (namedElement.getFooter().getFilter().getDeclarations() == null) {
            namedElement.getFooter().getFilter().setDeclarations(timeStamps);
        } else {
            namedElement.getFooter().getFilter().getDeclarations().add(flags);
        }
        return timeStampingResultWrapper;
    }

    /**
     * Builds Definitions from certificates and an Environment from revocation entries. It sets
     * both on the first entry element's filter and appends their XML under the filter's DOM node.
     * It requires that element to already have a footer and a filter, which addTimeStamp creates.
     */
    protected void addValidationData(Header header, List<Certificate> list, List<RevocationInformation> list2, SupportedDigestAlgorithm supportedDigestAlgorithm) throws ProviderException, CRLException, UnsupportedEncodingException, XmlException {
        NamedElement namedElement = null;
        int[] gateFlags = OptionsElement.getGateFlags();
        // Definitions are built from the certificate list by default. Without gate flags, the
        // header entries are used instead and the loop exits on its first pass. An empty entry
        // list keeps the certificate list.
        List definitionSource = list;
        int i = 0;
        while (i < header.getEntries().size()) {
            if (gateFlags == null) {
                definitionSource = header.getEntries();
                break;
            }
            namedElement = ((XmlEntry) header.getEntries().get(i)).getElement();
            if (namedElement != null) break;
            i++;
        }
        Definitions definitions = OptionsElement.buildDefinitions(definitionSource, supportedDigestAlgorithm);
        // The revocation key is derived from the same revocation list that the environment is
        // built from.
        Environment environment = OptionsElement.buildEnvironment(list2, OptionsElement.revocationKey(list2), supportedDigestAlgorithm);
        namedElement.getFooter().getFilter().setDefinitions(definitions);
        DocumentBlock documentBlock = namedElement.getFooter().getFilter();
        documentBlock.setEnvironment(environment);
        // Index 1 decodes the serialized definitions with the charset named by strings[6].
        // Otherwise both fragments use strings[10]. In both cases definitions are appended before
        // the environment.
        if (header.getIndex() == 1) {
            Node node = namedElement.getFooter().getFilter().getNode();
            // A filter without a DOM node gets only the model update.
            if (node != null) {
                XmlUtils.appendXmlString(node, new String(definitions.serialize(namedElement.getName(), "", node.getOwnerDocument().getXmlEncoding()), strings[6]));
                XmlUtils.appendXmlString(node, new String(environment.encode(namedElement.getName(), "", node.getOwnerDocument().getXmlEncoding()), strings[10]));
            }
        } else {
            Node node = namedElement.getFooter().getFilter().getNode();
            if (node != null) {
                XmlUtils.appendXmlString(node, new String(definitions.serialize(namedElement.getName(), "", node.getOwnerDocument().getXmlEncoding()), strings[10]));
                XmlUtils.appendXmlString(node, new String(environment.encode(namedElement.getName(), "", node.getOwnerDocument().getXmlEncoding()), strings[10]));
            }
        }
    }

    /**
     * Builds an archive timestamp. The digest takes, in order: what OptionsElement.updateDigest
     * feeds, then the canonical SignedInfo, signature and KeyInfo, then the unsigned properties
     * concatenated in present-tag order, then every entry that has no element. For XAdES_C headers
     * it first adds a references timestamp, which is part of that hash. The new archive stamp and
     * a Request holding validation data for the TSA certificate are added to the model and
     * appended to the DOM.
     */
    protected TimeStampingResultWrapper addArchiveTimeStamp(Header header, RevocationChecker certVerifier, VerifyingProperties verifyingProperties) throws CanonicalizationException, NoSuchFieldException, SAXException, IOException, URISyntaxException, ParserConfigurationException, TransformerFactoryConfigurationError, TransformerException, PasswordException, CRLException, NoSuchAlgorithmException, CryptoException, CodedException {
        int[] gateFlags = OptionsElement.getGateFlags();
        TimeStampingProperties timeStampingProperties = verifyingProperties.getTimeStampingProperties();
        TimeStampClient timeStampClient = new TimeStampClient(timeStampingProperties, this.passwordContainer);
        new TimeStampingResultWrapper();
        PublicProvider publicProvider = new PublicProvider();
        // Every fragment below is canonicalized with the SignedInfo's method, so the hash is
        // reproducible with that single method.
        CanonicalizationMethods digestLibrary = CanonicalizationMethods.forIndex(header.getSignedInfo().getCanonicalization().getIndex());
        NamedElement namedElement = null;
        int index = 0;
        // Same search as in addTimeStamp. Without gate flags index stays 0. All later lookups
        // re-fetch the element through this index.
        while (index < header.getEntries().size()) {
            namedElement = ((XmlEntry) header.getEntries().get(index)).getElement();
            if (gateFlags == null || namedElement != null) break;
            index++;
        }
        String referencesText = "";
        // Computed once and reused by both tag-ordered concatenations below.
        String firstText = OptionsElement.buildFirstText(header, digestLibrary);
        String secondText = OptionsElement.buildSecondText(header, digestLibrary);
        String methodText = "";
        String transformText = "";
        String digestValueText = "";
        String keyInfoText = "";
        Node referencesTimeStampNode = null;
        Object method = ((XmlEntry) header.getEntries().get(index)).getElement().getFooter().getFilter().getMethod();
        if (gateFlags == null) {
            // without gate flags the method element is read as an entry, which fails
            ((XmlEntry) method).getElement();
        }
        // An absent property leaves its text empty, so it contributes nothing when concatenated.
        // The same holds for the transform, digest value and key info below.
        if (method != null) {
            methodText = XmlUtils.canonicalizeToString(digestLibrary, ((XmlEntry) header.getEntries().get(index)).getElement().getFooter().getFilter().getMethod().getNode());
        }
        if (((XmlEntry) header.getEntries().get(index)).getElement().getFooter().getFilter().getTransform() != null) {
            transformText = XmlUtils.canonicalizeToString(digestLibrary, ((XmlEntry) header.getEntries().get(index)).getElement().getFooter().getFilter().getTransform().getNode());
        }
        if (((XmlEntry) header.getEntries().get(index)).getElement().getFooter().getFilter().getDigestValue() != null) {
            digestValueText = XmlUtils.canonicalizeToString(digestLibrary, ((XmlEntry) header.getEntries().get(index)).getElement().getFooter().getFilter().getDigestValue().getNode());
        }
        if (((XmlEntry) header.getEntries().get(index)).getElement().getFooter().getFilter().getKeyInfo() != null) {
            keyInfoText = XmlUtils.canonicalizeToString(digestLibrary, ((XmlEntry) header.getEntries().get(index)).getElement().getFooter().getFilter().getKeyInfo().getNode());
        }
        // Only for XAdES_C. referencesText is firstText followed by the texts of the present tags,
        // in their order. For example, tags matching strings[12] then strings[17] give firstText +
        // secondText + digestValueText. Tags that match none add nothing.
        if (header.getSignatureType() == SignatureType.XAdES_C) {
            referencesText = referencesText + firstText;
            for (String tag : ((XmlEntry) header.getEntries().get(index)).getElement().getFooter().getFilter().getPresentTags()) {
                if (tag.equalsIgnoreCase(strings[12])) {
                    referencesText = referencesText + secondText;
                } else if (tag.equalsIgnoreCase(strings[7])) {
                    referencesText = referencesText + methodText;
                } else if (tag.equalsIgnoreCase(strings[16])) {
                    referencesText = referencesText + transformText;
                } else if (tag.equalsIgnoreCase(strings[17])) {
                    referencesText = referencesText + digestValueText;
                } else if (tag.equalsIgnoreCase(strings[21])) {
                    referencesText = referencesText + keyInfoText;
                }
            }
            // getBytes() without an argument uses the platform default charset. The archive digest
            // below instead encodes with the charset named by strings[10].
            byte[] referencesHash = publicProvider.hashMessage(referencesText.getBytes(), timeStampingProperties.getDigestAlgorithm());
            fireBeginAction(0);
            TimeStampingResultWrapper referencesWrapper = new TimeStampingResultWrapper();
            // Uses its own wrapper. Only the archive wrapper is returned to the caller.
            ContentInfo contentInfo = timeStampClient.requestTimeStampWithWrapper(referencesHash, timeStampingProperties.getDigestAlgorithm(), referencesWrapper, verifyingProperties.getLocalStore(), this.certificateInfoFactory);
            fireEndAction(0);
            DigestValue elementNode = new DigestValue();
            elementNode.setId(XmlUtils.generateId());
            elementNode.setValue(publicProvider.binToB64(ASN1Utils.toDer(contentInfo)));
            pl.com.galmelix.xml.auth.ElementParserB elementParserB = new pl.com.galmelix.xml.auth.ElementParserB();
            elementParserB.setElement(elementNode);
            if (digestLibrary != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
                CanonicalizationMethod canonicalizationMethod = new CanonicalizationMethod();
                canonicalizationMethod.setAlgorithm(digestLibrary.toString());
                elementParserB.setCanonicalization(canonicalizationMethod);
            }
            ((XmlEntry) header.getEntries().get(index)).getElement().getFooter().getFilter().getFilters().add(elementParserB);
            Node node = namedElement.getFooter().getFilter().getNode();
            referencesTimeStampNode = XmlUtils.appendXmlString(node, new String(elementParserB.readBytes(namedElement.getName(), "", node.getOwnerDocument().getXmlEncoding()), strings[10]));
        }
        // The enum's string form must be a MessageDigest algorithm name, or
        // NoSuchAlgorithmException is thrown.
        MessageDigest messageDigest = MessageDigest.getInstance(timeStampingProperties.getDigestAlgorithm().toString());
        // Runs before any other update, so whatever it feeds comes first in the archive hash.
        OptionsElement.updateDigest(header, verifyingProperties, messageDigest);
        String signedInfoText = XmlUtils.canonicalizeToString(digestLibrary, header.getSignedInfo().getNode());
        String signatureValueText = XmlUtils.canonicalizeToString(digestLibrary, header.getSignature().getNode());
        String keyInfoElementText = "";
        if (header.getKeyInfo() != null) {
            keyInfoElementText = XmlUtils.canonicalizeToString(digestLibrary, header.getKeyInfo().getNode());
        }
        String objectsText = "";
        // Objects are concatenated in array order. None gives an empty string.
        for (int i = 0; i < header.getObjects().length; ++i) {
            objectsText = objectsText + XmlUtils.canonicalizeToString(digestLibrary, header.getObjects()[i].getNode());
        }
        String filtersText = "";
        for (int i = 0; i < ((XmlEntry) header.getEntries().get(index)).getElement().getFooter().getFilter().getFilters().size(); ++i) {
            Node filterNode = ((pl.com.galmelix.xml.auth.ElementParserB) ((XmlEntry) header.getEntries().get(index)).getElement().getFooter().getFilter().getFilters().get(i)).getNode();
            // A filter without a model node is taken to be the references stamp appended above,
            // and its DOM node is canonicalized instead. Without that stamp the model node is used
            // as is.
            if (filterNode == null && referencesTimeStampNode != null) {
                filtersText = filtersText + XmlUtils.canonicalizeToString(digestLibrary, referencesTimeStampNode);
            } else {
                filtersText = filtersText + XmlUtils.canonicalizeToString(digestLibrary, ((pl.com.galmelix.xml.auth.ElementParserB) ((XmlEntry) header.getEntries().get(index)).getElement().getFooter().getFilter().getFilters().get(i)).getNode());
            }
        }
        String mappingsText = "";
        for (int i = 0; i < ((XmlEntry) header.getEntries().get(index)).getElement().getFooter().getFilter().getMappings().size(); ++i) {
            Node mappingNode = ((pl.com.galmelix.xml.element.auth.MappingEntry) ((XmlEntry) header.getEntries().get(index)).getElement().getFooter().getFilter().getMappings().get(i)).getNode();
            // Same substitution rule as for filters, applied to the mappings list.
            if (mappingNode == null && referencesTimeStampNode != null) {
                mappingsText = mappingsText + XmlUtils.canonicalizeToString(digestLibrary, referencesTimeStampNode);
            } else {
                mappingsText = mappingsText + XmlUtils.canonicalizeToString(digestLibrary, ((pl.com.galmelix.xml.element.auth.MappingEntry) ((XmlEntry) header.getEntries().get(index)).getElement().getFooter().getFilter().getMappings().get(i)).getNode());
            }
        }
        String resourcesText = "";
        Node resourcesNode = null;
        String permissionsText = "";
        Node permissionsNode = null;
        // If either resources or permissions is missing, the missing one is built from the
        // checker's certificates or revocation entries. It is set on the filter and appended to
        // the filter's DOM node, and the appended node is kept for canonicalization.
        if (((XmlEntry) header.getEntries().get(index)).getElement().getFooter().getFilter().getResources() == null
                || ((XmlEntry) header.getEntries().get(index)).getElement().getFooter().getFilter().getPermissions() == null) {
            Authentication authentication = ((XmlEntry) header.getEntries().get(index)).getElement().getFooter().getFilter().getResources();
            if (authentication == null) {
                authentication = OptionsElement.buildAuthentication(certVerifier.getValidCertificates());
                namedElement.getFooter().getFilter().setResources(authentication);
                Node node = namedElement.getFooter().getFilter().getNode();
                resourcesNode = XmlUtils.appendXmlString(node, new String(authentication.serialize(namedElement.getName(), "", node.getOwnerDocument().getXmlEncoding()), strings[10]));
            }
            ShapeRecord shapeRecord = ((XmlEntry) header.getEntries().get(index)).getElement().getFooter().getFilter().getPermissions();
            if (shapeRecord == null) {
                shapeRecord = OptionsElement.buildShapeRecord((List) certVerifier.getRevocationEntries());
                namedElement.getFooter().getFilter().setPermissions(shapeRecord);
                Node node = namedElement.getFooter().getFilter().getNode();
                permissionsNode = XmlUtils.appendXmlString(node, new String(shapeRecord.serialize(namedElement.getName(), "", node.getOwnerDocument().getXmlEncoding()), strings[10]));
            }
        }
        // Prefers the model's node. It falls back to the node appended above only when the model
        // has none.
        if (((XmlEntry) header.getEntries().get(index)).getElement().getFooter().getFilter().getResources() != null) {
            if (((XmlEntry) header.getEntries().get(index)).getElement().getFooter().getFilter().getResources().getNode() == null && resourcesNode != null) {
                resourcesText = resourcesText + XmlUtils.canonicalizeToString(digestLibrary, resourcesNode);
            } else {
                resourcesText = resourcesText + XmlUtils.canonicalizeToString(digestLibrary, ((XmlEntry) header.getEntries().get(index)).getElement().getFooter().getFilter().getResources().getNode());
            }
        }
        if (((XmlEntry) header.getEntries().get(index)).getElement().getFooter().getFilter().getPermissions() != null) {
            if (((XmlEntry) header.getEntries().get(index)).getElement().getFooter().getFilter().getPermissions().getNode() == null && permissionsNode != null) {
                permissionsText = permissionsText + XmlUtils.canonicalizeToString(digestLibrary, permissionsNode);
            } else {
                permissionsText = permissionsText + XmlUtils.canonicalizeToString(digestLibrary, ((XmlEntry) header.getEntries().get(index)).getElement().getFooter().getFilter().getPermissions().getNode());
            }
        }
        String optionsText = "";
        if (((XmlEntry) header.getEntries().get(index)).getElement().getFooter().getFilter().getOptions() != null) {
            optionsText = optionsText + XmlUtils.canonicalizeToString(digestLibrary, ((XmlEntry) header.getEntries().get(index)).getElement().getFooter().getFilter().getOptions().getNode());
        }
        String extensionsText = "";
        if (((XmlEntry) header.getEntries().get(index)).getElement().getFooter().getFilter().getExtensions() != null) {
            extensionsText = extensionsText + XmlUtils.canonicalizeToString(digestLibrary, ((XmlEntry) header.getEntries().get(index)).getElement().getFooter().getFilter().getExtensions().getNode());
        }
        String unsignedText = "";
        // Fixes the order of the unsigned properties in the hash. Most tags match ignoring case.
        // The strings[0], strings[1] and strings[4] prefixes are matched case-sensitively with
        // startsWith. Tags that match nothing contribute nothing.
        Iterator<String> iterator = ((XmlEntry) header.getEntries().get(index)).getElement().getFooter().getFilter().getPresentTags().iterator();
        while (iterator.hasNext()) {
            String tag = iterator.next();
            if (tag.equalsIgnoreCase(strings[5])) {
                unsignedText = unsignedText + secondText;
            } else if (tag.equalsIgnoreCase(strings[9])) {
                unsignedText = unsignedText + methodText;
            } else if (tag.equalsIgnoreCase(strings[22])) {
                unsignedText = unsignedText + transformText;
            } else if (tag.equalsIgnoreCase(strings[13])) {
                unsignedText = unsignedText + digestValueText;
            } else if (tag.equalsIgnoreCase(strings[14])) {
                unsignedText = unsignedText + keyInfoText;
            } else if (tag.startsWith(strings[0])) {
                unsignedText = unsignedText + objectsText;
            } else if (tag.equalsIgnoreCase(strings[11])) {
                unsignedText = unsignedText + filtersText;
            } else if (tag.equalsIgnoreCase(strings[19])) {
                unsignedText = unsignedText + mappingsText;
            } else if (tag.equalsIgnoreCase(strings[23])) {
                unsignedText = unsignedText + resourcesText;
            } else if (tag.equalsIgnoreCase(strings[3])) {
                unsignedText = unsignedText + permissionsText;
            } else if (tag.equalsIgnoreCase(strings[20])) {
                unsignedText = unsignedText + optionsText;
            } else if (tag.equalsIgnoreCase(strings[2])) {
                unsignedText = unsignedText + extensionsText;
            } else if (tag.startsWith(strings[1])) {
                // Finds the binding whose key value appended to strings[8] equals the tag exactly.
                // If several match, the last one wins. If none matches, the text is empty.
                String bindingText = "";
                for (int i = 0; i < ((XmlEntry) header.getEntries().get(index)).getElement().getFooter().getFilter().getBindings().size(); ++i) {
                    pl.com.galmelix.xml.auth.ElementParserA archiveStamp = (pl.com.galmelix.xml.auth.ElementParserA) ((XmlEntry) header.getEntries().get(index)).getElement().getFooter().getFilter().getBindings().get(i);
                    if (tag.equals(strings[8] + archiveStamp.getKey().getValue())) {
                        bindingText = XmlUtils.canonicalizeToString(digestLibrary, archiveStamp.getNode());
                    }
                }
                unsignedText = unsignedText + bindingText;
            } else if (tag.startsWith(strings[4])) {
                // Finds the reference whose URI text appended to strings[15] equals the tag. As
                // with bindings, the last match wins and no match adds nothing.
                String requestText = "";
                for (int i = 0; i < ((XmlEntry) header.getEntries().get(index)).getElement().getFooter().getFilter().getReferences().size(); ++i) {
                    pl.com.galmelix.xml.auth.Request request = (pl.com.galmelix.xml.auth.Request) ((XmlEntry) header.getEntries().get(index)).getElement().getFooter().getFilter().getReferences().get(i);
                    String uri = request.getUri().getText();
                    if (tag.equals(strings[15] + uri)) {
                        requestText = XmlUtils.canonicalizeToString(digestLibrary, request.getNode());
                    }
                }
                unsignedText = unsignedText + requestText;
            }
        }
        // All parts of the archive hash are encoded with the charset named by strings[10], in the
        // order SignedInfo, signature, KeyInfo, unsigned properties.
        messageDigest.update(signedInfoText.getBytes(strings[10]));
        messageDigest.update(signatureValueText.getBytes(strings[10]));
        messageDigest.update(keyInfoElementText.getBytes(strings[10]));
        messageDigest.update(unsignedText.getBytes(strings[10]));

        // Entries without an element come last, each canonicalized and hashed through
        // DigestCalculator in entry order.
        for (int i = 0; i < header.getEntries().size(); ++i) {
            XmlEntry entry = (XmlEntry) header.getEntries().get(i);
            if (entry.getElement() == null) {
                DigestCalculator.updateDigestCanonical(messageDigest, digestLibrary, entry.getNode());
            }
        }

        byte[] archiveHash = messageDigest.digest();
        fireBeginAction(0);
        TimeStampingResultWrapper archiveWrapper = new TimeStampingResultWrapper();
        ContentInfo contentInfo = timeStampClient.requestTimeStampWithWrapper(archiveHash, timeStampingProperties.getDigestAlgorithm(), archiveWrapper, verifyingProperties.getLocalStore(), this.certificateInfoFactory);
        fireEndAction(0);
        DigestValue elementNode = new DigestValue();
        elementNode.setId(XmlUtils.generateId());
        elementNode.setValue(publicProvider.binToB64(ASN1Utils.toDer(contentInfo)));
        pl.com.galmelix.xml.auth.ElementParserA elementParserA = new pl.com.galmelix.xml.auth.ElementParserA();
        // The archive stamp is flagged present, and a CanonicalizationMethod is added only when
        // the method is not C14N_OMMIT_COMMENTS.
        elementParserA.setPresent(true);
        elementParserA.setElement(elementNode);
        if (digestLibrary != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
            CanonicalizationMethod canonicalizationMethod = new CanonicalizationMethod();
            canonicalizationMethod.setAlgorithm(digestLibrary.toString());
            elementParserA.setCanonicalization(canonicalizationMethod);
        }
        // Added to the model's bindings and appended to the filter's DOM node, after every
        // fragment that was hashed.
        namedElement.getFooter().getFilter().getBindings().add(elementParserA);
        Node node = namedElement.getFooter().getFilter().getNode();
        XmlUtils.appendXmlString(node, new String(elementParserA.encode(namedElement.getName(), "", node.getOwnerDocument().getXmlEncoding()), strings[10]));
        pl.com.galmelix.xml.auth.Request request = new pl.com.galmelix.xml.auth.Request();
        // Turns off revocation values on the archive properties before the TSA certificate is
        // verified.
        verifyingProperties.setVerifyWithRevocationValues(false);
        // Verifies the certificate that signed the archive timestamp through the shared checker.
        // The checker's certificates and revocation entries then feed the Request's authentication
        // and security parts.
        certVerifier.verifyCertificate(archiveWrapper.getSigningCertificate(), false, 1, null);
        request.setAuth(OptionsElement.buildAuthentication(certVerifier.getValidCertificates()));
        request.setSecurity(OptionsElement.buildShapeRecord((List) certVerifier.getRevocationEntries()));
        namedElement.getFooter().getFilter().getReferences().add(request);
        // The Request is appended after the archive stamp, so the DOM holds the stamp first and
        // its validation data next.
        XmlUtils.appendXmlString(node, new String(request.buildMessage(namedElement.getName(), "", node.getOwnerDocument().getXmlEncoding()), strings[10]));

        // Returns the archive wrapper, which signDocument stores on the result in place of the
        // signature-timestamp wrapper.
        return archiveWrapper;
    }
}
