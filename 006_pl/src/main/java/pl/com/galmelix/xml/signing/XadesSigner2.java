/*
 * Extends an existing XAdES signature in place by adding signature timestamps, certificate and
 * revocation validation data, and archive timestamps, chosen by the requested SignatureType.
 * extendSignature is the entry point: it gates on the type, rebuilds a DOM for signatures that
 * have none, then calls addTimestamp, then addValidationData for the C types, then
 * timestampSignature for the A types. Each helper finds the same target, the envelope of the first
 * Page2 reference that has one, and updates both the element object model and, when nodes exist,
 * the bound DOM. The order matters because addValidationData and timestampSignature dereference
 * the NamedBlock and TemplateBlock that addTimestamp creates. The CertificateVerifier is shared
 * across these calls, and its certificate and OCSP lists, filled by each verify call, feed the
 * validation data that is built afterwards.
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
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import org.apache.xml.security.c14n.CanonicalizationException;
import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.adapters.AdapterBase;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.KeyGenerationException;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.localstore.OcspSource;
import pl.com.galmelix.signing.CertificateDecodeException;
import pl.com.galmelix.signing.CertificateVerifier;
import pl.com.galmelix.signing.TimeStampClient;
import pl.com.galmelix.signing.VerificationException;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.element4.CertificateTimestamp;
import pl.com.galmelix.xml.element4.ContentNode;
import pl.com.galmelix.xml.element4.ElementGroup;
import pl.com.galmelix.xml.element4.FrameNode;
import pl.com.galmelix.xml.element4.SignatureElement;
import pl.com.galmelix.xml.element4.SignedRequest;
import pl.com.galmelix.xml.elements.Article;
import pl.com.galmelix.xml.elements.Attribute2;
import pl.com.galmelix.xml.elements.Entry;
import pl.com.galmelix.xml.elements.Envelope2;
import pl.com.galmelix.xml.elements.ItemParser;
import pl.com.galmelix.xml.elements.NamedBlock;
import pl.com.galmelix.xml.elements.NamedElement;
import pl.com.galmelix.xml.elements.Part;
import pl.com.galmelix.xml.elements.Reference;
import pl.com.galmelix.xml.elements.TemplateBlock;
import pl.com.galmelix.xml.elements.UriElement;
import pl.com.galmelix.xml.signature3.CanonicalizationMethod;
import pl.com.galmelix.xml.signature3.Page2;
import pl.com.galmelix.xml.signature3.XadesSignature;

/**
 * Adapter implementation for XAdES signatures.
 */
public class XadesSigner2 extends AdapterBase {

    /**
     * Only delegates to AdapterBase; members such as passwordContainer, certificateInfoFactory and
     * beginOperation/endOperation, used below, come from that base class.
     */
    public XadesSigner2() {
        super();
    }

    /**
     * Extend signature.
     * 
     * @param signature
     *            the signature to be extended
     * @param parameters
     *            the parameters
     * @return the xades signature
     * @throws PasswordException
     *             the password exception
     * @throws Exception
     */
    XadesSignature extendSignature(XadesSignature signature,
            SigningProperties parameters) throws PasswordException, Exception {
        // Only PasswordException is caught, and wrapException returns the same object, so it is
        // rethrown unchanged; every other exception propagates directly.
        try {
            // Index into the reference wrapper list, advanced only by the XAdES-A loop below.
            int i = 0;
            // Set once the signer certificate has been verified for a C type, so the A branch does
            // not run the same verification a second time.
            boolean verifyCert = false;
            // These properties configure the shared verifier; the verifying date is the current
            // time, so certificate status is judged as of this call.
            VerifyingProperties verifyingProperties = new VerifyingProperties();
            verifyingProperties.setLocalStore(parameters.getLocalStore());
            verifyingProperties.setVerifyingDate(new GregorianCalendar()
                    .getTime());
            // When getFlags returns null, each scanning loop in this class stops after its first
            // pass.
            String[] flags = SigningUtils.getFlags();
            // The verifier accumulates the certificate chain and OCSP responses in its own lists
            // during verify; addValidationData and timestampSignature read those lists later.
            CertificateVerifier verifier = new CertificateVerifier(
                    verifyingProperties, parameters.getPublicProvider(),
                    verifyingProperties.getVerifyingDate(), null);
            SignatureType signatureType = parameters.getSignatureType();

            // Returns the signature untouched unless the type belongs to the XAdES, ASiC-S XAdES
            // or enveloped family and also carries a timestamp; for example, an XAdES type with
            // hasTimestamp false returns at once.
            if (!(signatureType.isXAdES()
                    || signatureType.isASICSXAdES()
                    || signatureType.isEnveloped())
                    || !signatureType.hasTimestamp()) {
                return signature;
            }

            // a signature without a node is rebuilt from its serialized form
            if (signature.getNode() == null) {
                // Serializes with an empty prefix and the configured encoding, then parses the
                // bytes into a fresh Document, because the helpers below write into DOM nodes
                // reached through the envelope.
                Document doc = XmlUtils
                        .parseBytesQuietly(signature
                                .serialize(
                                        "",
                                        parameters
                                                .getEncoding()));

                // Uses the signature id to build the Document that is parsed next; the result
                // replaces doc.
                doc = XmlUtils.appendCopy(signature
                        .getSignatureId(), doc);
                // Re-parsing yields a signature object whose elements are bound to nodes, so
                // addTimestamp takes its DOM-writing branch instead of changing only the model.
                signature = XadesSignature.parse(doc);
            }

            // Adds the signature timestamp for every type that passed the gate; the returned
            // result wrapper is not used here.
            addTimestamp(signature, verifier, parameters
                    .getTimeStampingProperties(), verifyingProperties
                    .getLocalStore());
            // Only the two C variants get validation data at this step; A variants take the later
            // branch instead.
            if (signatureType == SignatureType.XAdES_C
                    || signatureType == SignatureType.EPO_XAdES_C) {
                // Verifying the signer certificate fills the verifier's certificate and OCSP lists
                // that are passed to addValidationData on the next step.
                verifier.verify(parameters.getKeyCertInfo()
                        .getCertDecoded(), true, 1, null);
                verifyCert = true;

                // Validation data is written into the TemplateBlock that addTimestamp has just
                // ensured exists.
                addValidationData(signature, verifier.getCertificates(), verifier.getOcspResponses(),
                        parameters.getDigestAlgorithm());
            }

            // Archive branch; it runs after the timestamp and, for C types, after the validation
            // data, so the archive digest covers those additions.
            if ((signatureType == SignatureType.XAdES_A)
                    || (signatureType == SignatureType.EPO_XAdES_A)) {

                // A separate properties object carries the data location, timestamping settings
                // and reference wrappers into timestampSignature; the verifier keeps the
                // properties it was built with.
                VerifyingProperties properties = new VerifyingProperties();

                properties.setLocalStore(parameters.getLocalStore());
                properties.setVerifyingDate(new GregorianCalendar()
                        .getTime());

                // Ensures the verifier's lists are filled even when the C branch did not run.
                if (!verifyCert) {
                    verifier.verify(parameters.getKeyCertInfo()
                            .getCertDecoded(), true, 1, null);
                }

                // The data location of the signed file is handed on with the other archive inputs.
                properties.setSignatureFileLocation(parameters
                        .getDataLocation());
                properties.setTimeStampingProperties(parameters
                        .getTimeStampingProperties());
                // Walks every reference wrapper while the list is non-null; a null list skips the
                // loop and leaves i at zero.
                while ((parameters.getReferenceWrappers() != null)
                        && (i < parameters
                                .getReferenceWrappers().size())) {
                    // Only wrappers that name an external data location have their bytes loaded
                    // into the data key; wrappers without one keep their existing data key.
                    if (((ReferenceWrapper) parameters.getReferenceWrappers().get(i))
                            .getDataLocation() != null) {
                        ((ReferenceWrapper) parameters.getReferenceWrappers().get(i))
                                .setDataKey(ByteArrayUtils
                                                .readBytes(((ReferenceWrapper) parameters
                                                        .getReferenceWrappers()
                                                        .get(i))
                                                        .getDataLocation()));
                    }

                    // Advances to the next wrapper whether or not bytes were loaded.
                    i++;

                    if (flags == null) {
                        break;
                    }
                }

                // The same list, now with loaded data keys, is what timestampSignature receives.
                properties.setReferenceWrappers(parameters
                        .getReferenceWrappers());

                // Adds the archive timestamp; its result wrapper is discarded.
                timestampSignature(signature, verifier, properties);
            }

            // Returns either the original object or the re-parsed one, so callers must use the
            // return value rather than their own reference.
            return signature;
        } catch (PasswordException e) {
            throw wrapException(e);
        }
    }

    /**
     * Adds the timestamp to XAdES signature.
     * 
     * @param signature
     *            the signature
     * @param verifier
     *            certificate verifier
     * @param tsProperties
     *            timestamping properties
     * @param localStore
     *            local OCSP responses container
     * @return result wrapper
     * @throws NoSuchFieldException
     *             thrown if the signature has no qualifying envelope
     * @throws SerializationException
     *             thrown if there is a serialization problem
     * @throws ProviderException
     *             thrown if there is a token-related problem, which was not
     *             described by another exception type
     * @throws CertificateDecodeException
     * @throws PasswordException
     * @throws IOException
     * @throws URISyntaxException
     * @throws XmlException
     * @throws VerificationException
     *             thrown if there is a timestamp's verification failure
     * @throws InvalidBERException
     * @throws KeyGenerationException
     */
    public TimeStampingResultWrapper addTimestamp(XadesSignature signature,
            CertificateVerifier verifier,
            TimeStampingProperties tsProperties, LocalStore localStore)
            throws NoSuchFieldException, CanonicalizationException,
            ProviderException, CertificateDecodeException, PasswordException,
            IOException, URISyntaxException, XmlException,
            VerificationException, InvalidBERException, KeyGenerationException {
        // The client uses the inherited passwordContainer for any credentials the timestamping
        // service needs.
        TimeStampClient ts = new TimeStampClient(tsProperties,
                passwordContainer);
        // Same loop guard as in extendSignature.
        String[] flags = SigningUtils.getFlags();
        // Filled by requestTimestamp with details of the timestamp response and returned to the
        // caller.
        TimeStampingResultWrapper result = new TimeStampingResultWrapper();
        // Provides the hashing and Base64 encoding used for the token.
        PublicProvider p = new PublicProvider();
        Envelope2 envelope = null;
        int i2 = 0;

        // Finds the envelope of the first reference that has one; with an empty reference list the
        // loop does not run and envelope stays null.
        while (i2 < signature.getReferences().size()) {
            Page2 tempRef = ((Page2) signature
                    .getReferences().get(i2));

            envelope = tempRef.getEnvelope();
            if (envelope != null) {
                break;
            } // end if

            i2++;

            if (flags == null) {
                break;
            }
        } // end while

        // Without an envelope there is nowhere to store the timestamp, so the method fails before
        // contacting the timestamping service.
        if (envelope == null) {
            throw new NoSuchFieldException(MessageManager
                    .getMessage(decodedStrings[2]));
        }

        // Brackets only the remote timestamp request, so the operation markers cover the service
        // call and not the XML work.
        beginOperation(0);

        // The canonicalization method is taken from SignedInfo, so the timestamped bytes are
        // canonicalized the same way as the signed content.
        CanonicalizationMethods c = CanonicalizationMethods
                .fromString(signature.getSignedInfo().getCanonicalizationMethod()
                        .getAlgorithm());
        // The timestamp covers the canonical form of the value node reached through getKeyInfo,
        // and the same bytes are later checked by verifyToken.
        byte[] b = XmlUtils.canonicalize(c, signature.getKeyInfo()
                .getValueNode());
        // The message is hashed with the timestamping digest algorithm before sending, and the
        // same algorithm is declared in the request.
        org.mozilla.jss.pkcs7.ContentInfo token =
                ts.requestTimestamp(p.hashMessage(b, tsProperties
                        .getDigestAlgorithm()),
                        tsProperties.getDigestAlgorithm(), result,
                        localStore, certificateInfoFactory);
        endOperation(0);

        // Checks the returned token against the original canonical bytes using the shared
        // verifier, so a mismatched or untrusted token fails before any XML is changed.
        ts.verifyToken(token, b, verifier, null);

        Part part = null;

        // Mode 1 stores the token in an ElementGroup that points at the signed element; other
        // modes use an ItemParser that carries a list of URIs.
        if (signature.getMode() == 1) {
            Attribute2 xadesNoAttribute1 = new Attribute2();

            // Each attribute gets a freshly generated id, so repeated extensions do not collide on
            // ids.
            xadesNoAttribute1.setId(XmlUtils.generateId());
            // The token is DER-encoded through ASN1Utils and stored as Base64 text.
            xadesNoAttribute1.setValue(p.binToB64(ASN1Utils
                    .encode(token)));

            SignatureElement signatureElement = new SignatureElement();

            // The reference target is the id of the element whose value node was timestamped.
            signatureElement.setUri("" + signature.getKeyInfo()
                    .getId());

            ElementGroup elementGroup = new ElementGroup();

            elementGroup.setSignatureElement(signatureElement);
            elementGroup.setAttribute(xadesNoAttribute1);
            // A CanonicalizationMethod element is emitted only for non-default methods; when it is
            // absent, readers treat the value as canonicalized with C14N_OMMIT_COMMENTS.
            if (c != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
                CanonicalizationMethod canonicalizationMethod = new CanonicalizationMethod();

                canonicalizationMethod.setAlgorithm(c.toString());
                elementGroup.setCanonicalizationMethod(
                        canonicalizationMethod);
            }

            part = elementGroup;
        } else {
            UriElement uriElement = new UriElement();

            // The URI is parsed strictly here, so an id that is not a valid URI raises
            // URISyntaxException at this point.
            uriElement
                    .setUri(new URI(
                            "" + signature.getKeyInfo()
                                    .getId()));

            Attribute2 xadesNoAttribute = new Attribute2();

            xadesNoAttribute
                    .setId(XmlUtils.generateId());
            xadesNoAttribute
                    .setValue(p.binToB64(ASN1Utils
                            .encode(token)));

            // The ItemParser holds the token attribute and a one-element URI list naming the
            // timestamped element.
            ItemParser itemParser = new ItemParser();

            itemParser.setAttribute(xadesNoAttribute);

            List q = new ArrayList();

            q.add(uriElement);
            itemParser
                    .setUris(q);
            part = itemParser;
        }

        // A new TemplateBlock holding only this part; it is used when the envelope does not yet
        // have one.
        TemplateBlock templateBlock = new TemplateBlock();

        Part[] parts = {
                part
        };
        // Builds a one-element list from the single part; the loop bound of 1 matches the array
        // length.
        List c2 = new ArrayList();

        for (int i3 = 0; i3 < 1; i3++) {
            Part p2 = parts[i3];

            c2.add(p2);
        }

        // The one-element list becomes the part list of the new TemplateBlock.
        templateBlock.setParts(
                c2);

        // A new NamedBlock wrapping that TemplateBlock, used only when the envelope has no
        // NamedBlock yet.
        NamedBlock namedBlock = new NamedBlock();

        namedBlock.setTemplateBlock(templateBlock);
        if (envelope.getNode() != null) {
            // the envelope is bound to a node, so the new elements are written into it as well
            if (envelope.getNamedBlock() == null) {
                // With no NamedBlock yet, the whole new block is serialized with the envelope's
                // prefix and the document's declared encoding and appended under the envelope
                // node.
                Node appended = XmlUtils.appendBytes(
                        envelope.getNode(),
                        namedBlock
                                .toBytes(envelope.getPrefix(), "", envelope
                                        .getNode().getOwnerDocument()
                                        .getXmlEncoding()));

                // Parsing the appended node replaces the detached object with one bound to the
                // DOM, so later calls can find its nodes.
                namedBlock = NamedBlock
                        .parse(appended,
                                envelope.getNamespace());
                envelope.setNamedBlock(namedBlock);
                return result;
            }

            TemplateBlock templateBlock2 = envelope.getNamedBlock().getTemplateBlock();

            // A NamedBlock without a TemplateBlock gets the whole new template appended, and the
            // template object is bound to the appended node.
            if (templateBlock2 == null) {
                Node appended = XmlUtils.appendBytes(
                        envelope.getNamedBlock().getNode(),
                        templateBlock
                                .render(envelope.getPrefix(), "", envelope.getNamedBlock()
                                        .getNode().getOwnerDocument()
                                        .getXmlEncoding()));

                // The model is updated before setNode so that the getter on the next line returns
                // the new template.
                envelope.getNamedBlock().setTemplateBlock(templateBlock);
                envelope.getNamedBlock().getTemplateBlock().setNode(appended);
                return result;
            } else {
                templateBlock2 = envelope.getNamedBlock().getTemplateBlock();
            }

            // When a TemplateBlock already exists, the new part is recorded in its part list, and
            // a missing list is replaced by the one-element list.
            ArrayList c3 = templateBlock2.getParts();

            if (c3 == null) {
                envelope.getNamedBlock()
                        .getTemplateBlock().setParts(c2);
            } else {
                envelope.getNamedBlock().getTemplateBlock().getParts()
                        .add(part);
            }

            // Only the single new part is serialized and appended under the existing template
            // node, and its object is bound to the appended node.
            if (part instanceof ItemParser) {
                ItemParser itemParser = (ItemParser) part;
                Node appended = XmlUtils
                        .appendBytes(envelope.getNamedBlock()
                                .getTemplateBlock().getNode(),
                                itemParser
                                        .toBytes(envelope.getPrefix(), "", envelope
                                                .getNamedBlock().getTemplateBlock()
                                                .getNode()
                                                .getOwnerDocument()
                                                .getXmlEncoding()));

                itemParser.setNode(appended);
                return result;
            } else {
                // The only other part type built above is ElementGroup, so the cast matches the
                // mode 1 branch.
                ElementGroup g = (ElementGroup) part;
                Node appended = XmlUtils
                        .appendBytes(envelope.getNamedBlock()
                                .getTemplateBlock().getNode(),
                                g.toBytes(envelope.getPrefix(), "", envelope
                                        .getNamedBlock().getTemplateBlock().getNode()
                                        .getOwnerDocument()
                                        .getXmlEncoding()));

                g.setNode(appended);
                return result;
            }
        }
        // With no DOM node on the envelope, only the object model changes; the new elements are
        // written out later when the signature is serialized.
        if (envelope.getNamedBlock() == null) {
            envelope.setNamedBlock(namedBlock);
            return result;
        }

        if (envelope.getNamedBlock().getTemplateBlock() == null) {
            envelope.getNamedBlock().setTemplateBlock(templateBlock);
            return result;
        }

        // Same merging rule as the DOM branch: set the list if missing, otherwise append the part.
        TemplateBlock templateBlock2 = envelope.getNamedBlock().getTemplateBlock();
        ArrayList c3 = templateBlock2.getParts();

        if (c3 == null) {
            envelope.getNamedBlock().getTemplateBlock().setParts(c2);
        } else {
            envelope.getNamedBlock().getTemplateBlock().getParts().add(part);
        }

        return result;
    }

    /**
     * Adds the validation data to the XAdES-C signature.
     * 
     * @param signature
     *            the signature
     * @param certificates
     *            full certificates path validation chain
     * @param ocspResponses
     *            ocsp responses for each certificate
     * @param digestAlgorithm
     *            the digest algorithm
     * @throws ProviderException
     *             thrown if there is a token-related problem, which was not
     *             described by another exception type
     * @throws CRLException
     * @throws UnsupportedEncodingException
     * @throws XmlException
     */
    protected void addValidationData(XadesSignature signature,
            List<org.mozilla.jss.pkix.cert.Certificate> certificates,
            List<OcspSource> ocspResponses,
            SupportedDigestAlgorithm digestAlgorithm)
            throws ProviderException, CRLException,
            UnsupportedEncodingException, XmlException {
        // Same loop guard as in the other methods.
        String[] flags = SigningUtils.getFlags();
        Envelope2 envelope = null;
        int i2 = 0;

        // Finds the envelope the same way as addTimestamp, so both methods write into the same
        // envelope.
        while (i2 < signature.getReferences().size()) {
            Page2 tempRef = ((Page2) signature
                    .getReferences().get(i2));

            envelope = tempRef.getEnvelope();
            if (envelope != null) {
                break;
            } // end if

            i2++;

            if (flags == null) {
                break;
            }
        } // end while

        // The reference covers the certificate chain, digested with the given algorithm.
        Reference reference = SigningUtils.createReference(certificates,
                digestAlgorithm);
        // The entry is built from the OCSP responses and a NamedElement made from the same
        // responses.
        Entry entry = SigningUtils.createEntry(ocspResponses,
                SigningUtils.createNamedElement(ocspResponses),
                digestAlgorithm);

        // The envelope, its NamedBlock and its TemplateBlock are dereferenced without checks, so
        // addTimestamp must already have created them.
        envelope.getNamedBlock().getTemplateBlock().setReference(reference);

        TemplateBlock templateBlock = envelope.getNamedBlock().getTemplateBlock();

        // The entry is set on the same TemplateBlock instance that received the reference.
        templateBlock.setEntry(entry);

        // Mode 1 places the serialized elements with XmlUtils.insertXml, while other modes use
        // appendXml; both write the reference first, then the entry.
        if (signature.getMode() == 1) {
            Node node = envelope.getNamedBlock().getTemplateBlock().getNode();

            // A template without a DOM node gets the model change only.
            if (node != null) {
                // The serialized bytes are turned into a String using the charset named by
                // decodedStrings[8] before insertion.
                XmlUtils.insertXml(node, new String(reference.toBytes(envelope
                        .getPrefix(), "", node.getOwnerDocument()
                        .getXmlEncoding()), decodedStrings[8]));

                XmlUtils.insertXml(node, new String(entry.toBytes(envelope
                        .getPrefix(), "", node.getOwnerDocument()
                        .getXmlEncoding()), decodedStrings[8]));
            }
            // Stops here so mode 1 signatures are not also given the appended copy below.
            return;
        }

        Node node = envelope.getNamedBlock().getTemplateBlock()
                .getNode();

        // Without a bound node there is nothing to append to, so only the model keeps the new
        // data.
        if (node == null) {
            return;
        }
        // Appends the reference first and the entry second; this order is the order in which they
        // appear in the document.
        XmlUtils.appendXml(node, new String(reference.toBytes(envelope
                .getPrefix(), "", node.getOwnerDocument()
                .getXmlEncoding()), decodedStrings[8]));

        XmlUtils.appendXml(node, new String(entry.toBytes(envelope
                .getPrefix(), "", node.getOwnerDocument()
                .getXmlEncoding()), decodedStrings[8]));
    }

    /**
     * Timestamps the signature together with its validation data.
     * 
     * @param signature
     *            the signature
     * @param verifier
     *            the verifier
     * @param verifyingProperties
     *            the verifying properties
     * @return the time stamping result wrapper
     * @throws SerializationException
     *             thrown if there is a serialization problem
     * @throws NoSuchFieldException
     * @throws SAXException
     * @throws IOException
     *             thrown if there is an IO error
     * @throws URISyntaxException
     * @throws ParserConfigurationException
     * @throws TransformerFactoryConfigurationError
     * @throws TransformerException
     * @throws PasswordException
     *             thrown if there is a password verification problem
     * @throws CRLException
     * @throws NoSuchAlgorithmException
     * @throws EngineException
     * @throws KeyGenerationException
     */
    protected TimeStampingResultWrapper timestampSignature(
            XadesSignature signature, CertificateVerifier verifier,
            VerifyingProperties verifyingProperties) throws CanonicalizationException,
            NoSuchFieldException, SAXException, IOException, URISyntaxException,
            ParserConfigurationException, TransformerFactoryConfigurationError,
            TransformerException, PasswordException, CRLException, NoSuchAlgorithmException, EngineException,
            KeyGenerationException {
        // The timestamping settings come from the properties built in extendSignature, not from
        // the verifier's properties.
        TimeStampingProperties tsProperties = verifyingProperties.getTimeStampingProperties();
        TimeStampClient ts = new TimeStampClient(tsProperties, passwordContainer);
        TimeStampingResultWrapper result = new TimeStampingResultWrapper();
        PublicProvider p = new PublicProvider();
        // Looks up the canonicalization method from SignedInfo with fromAlgorithm; every piece
        // hashed below is canonicalized with this one method.
        CanonicalizationMethods c = CanonicalizationMethods.fromAlgorithm(signature.getSignedInfo()
                .getCanonicalizationMethod().getAlgorithm());
        String[] flags = SigningUtils.getFlags();
        // After the loop, i2 is the index of the reference whose envelope was found, and every
        // later get(i2) relies on that envelope existing.
        int i2 = 0;
        Envelope2 envelope = null;

        while (i2 < signature.getReferences().size()) {
            Page2 tempRef = ((Page2) signature.getReferences().get(i2));

            envelope = tempRef.getEnvelope();
            if (envelope != null) {
                break;
            } // end if

            i2++;

            if (flags == null) {
                break;
            }
        } // end while

        // Each piece defaults to an empty string, so an absent element adds nothing to the
        // concatenated content.
        String content = "";
        // The signature value and signed properties are prepared up front because both hashing
        // passes below may use them.
        String signatureValue = SigningUtils.getSignatureValue(signature, c);
        String signedProperties = SigningUtils.getSignedProperties(signature, c);
        String signatureInfo = "";
        String keyInfo = "";
        String certOffValues = "";
        String revocationOfValues = "";
        Node node = null;

        // Each optional template element is canonicalized only if present.
        if (((Page2) signature.getReferences()
                .get(i2)).getEnvelope().getNamedBlock().getTemplateBlock().getSignatureInfo() != null) {
            signatureInfo = XmlUtils.canonicalizeToString(c, ((Page2) signature
                    .getReferences().get(i2)).getEnvelope().getNamedBlock()
                    .getTemplateBlock().getSignatureInfo()
                    .getNode());
        }

        if (((Page2) signature.getReferences()
                .get(i2)).getEnvelope().getNamedBlock().getTemplateBlock().getKeyInfo() != null) {
            keyInfo = XmlUtils.canonicalizeToString(c, ((Page2) signature
                    .getReferences().get(i2)).getEnvelope().getNamedBlock()
                    .getTemplateBlock().getKeyInfo()
                    .getNode());
        }

        if (((Page2) signature.getReferences()
                .get(i2)).getEnvelope().getNamedBlock().getTemplateBlock().getCertOffValues() != null) {
            certOffValues = XmlUtils.canonicalizeToString(c, ((Page2) signature
                    .getReferences().get(i2)).getEnvelope().getNamedBlock()
                    .getTemplateBlock().getCertOffValues()
                    .getNode());
        }

        if (((Page2) signature.getReferences()
                .get(i2)).getEnvelope().getNamedBlock().getTemplateBlock().getRevocationOfValues() != null) {
            revocationOfValues = XmlUtils.canonicalizeToString(c, ((Page2) signature
                    .getReferences().get(i2)).getEnvelope().getNamedBlock()
                    .getTemplateBlock().getRevocationOfValues()
                    .getNode());
        }

        // The content timestamp is built only when the signature itself reports XAdES_C; for other
        // types the frame fallback node below stays null.
        if (signature.getSignatureType() == SignatureType.XAdES_C) {
            // The content is the signature value followed by the pieces named in the template's
            // field names, in that list's order; a name that matches no key adds nothing. For
            // example, three names where only the second matches the key-info key give
            // signatureValue + keyInfo.
            content = content + signatureValue;

            for (String fieldName : ((Page2) signature
                    .getReferences().get(i2)).getEnvelope().getNamedBlock()
                    .getTemplateBlock().getFieldNames()) {
                if (fieldName.equalsIgnoreCase(decodedStrings[18])) {
                    content = content + signedProperties;
                } else if (fieldName.equalsIgnoreCase(decodedStrings[7])) {
                    content = content + signatureInfo;
                } else if (fieldName.equalsIgnoreCase(decodedStrings[23])) {
                    content = content + keyInfo;
                } else if (fieldName.equalsIgnoreCase(decodedStrings[3])) {
                    content = content + certOffValues;
                } else if (fieldName.equalsIgnoreCase(decodedStrings[19])) {
                    content = content + revocationOfValues;
                }

                if (flags == null) {
                    break;
                }
            }

            // Hashes the concatenated content with the timestamping digest algorithm.
            byte[] contentHash = p.hashMessage(content.getBytes(), tsProperties.getDigestAlgorithm());

            beginOperation(0);
            // This timestamp gets its own result wrapper, which is not returned.
            TimeStampingResultWrapper contentResult = new TimeStampingResultWrapper();
            org.mozilla.jss.pkcs7.ContentInfo contentToken =
                    ts.requestTimestamp(contentHash,
                            tsProperties.getDigestAlgorithm(),
                            contentResult, verifyingProperties.getLocalStore(), certificateInfoFactory);
            endOperation(0);

            Attribute2 contentAttribute = new Attribute2();

            contentAttribute.setId(XmlUtils.generateId());
            // The token is DER-encoded and stored as Base64, the same form used in addTimestamp.
            contentAttribute.setValue(p.binToB64(ASN1Utils
                    .encode(contentToken)));

            // The FrameNode wraps the content timestamp, with a canonicalization element only for
            // non-default methods.
            FrameNode frameNode = new FrameNode();

            frameNode.setAttribute(contentAttribute);
            if (c != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
                CanonicalizationMethod canonicalizationMethod = new CanonicalizationMethod();

                canonicalizationMethod.setAlgorithm(c.toString());
                frameNode.setCanonicalizationMethod(canonicalizationMethod);
            }
            ((Page2) signature.getReferences()
                    .get(i2)).getEnvelope().getNamedBlock().getTemplateBlock().getFrameNodes().add(frameNode);

            // The FrameNode is added to the model list and also inserted into the DOM; the
            // returned node is kept so frame entries without their own node can be hashed through
            // it.
            Node templateNode = envelope.getNamedBlock().getTemplateBlock().getNode();

            // Here the serialized frame is turned into a String using the charset named by
            // decodedStrings[5].
            node = XmlUtils.insertXml(templateNode, new String(frameNode.toBytes(envelope.getPrefix(), "",
                    templateNode.getOwnerDocument().getXmlEncoding()), decodedStrings[5]));
        }

        byte[] digestInput;
        MessageDigest messageDigest;
        Iterator iterator;
        // The digest is looked up by the algorithm's string form, so a name unknown to the
        // installed providers throws NoSuchAlgorithmException.
        messageDigest = MessageDigest.getInstance(tsProperties.getDigestAlgorithm().toString());
        // SigningUtils feeds its data into the digest first; the updates further down follow, and
        // changing that order changes the archive hash.
        SigningUtils.updateDigest(signature, verifyingProperties, messageDigest);

        // SignedInfo, the signature value element and an optional Manifest are canonicalized for
        // the fixed-order digest updates below.
        String signedInfo = XmlUtils.canonicalizeToString(c, signature.getSignedInfo().getNode());
        String signatureValueContent = XmlUtils.canonicalizeToString(c, signature.getKeyInfo().getValueNode());
        String manifest = "";
        if (null != signature.getManifest()) {
            manifest = XmlUtils.canonicalizeToString(c, signature.getManifest().getNode());
        }

        String objects = "";
        // All object elements are concatenated in array order; their combined form is used when a
        // field name carries the objects prefix.
        for (int i3 = 0; i3 < signature.getObjectsArray().length; i3++) {
            objects = objects + XmlUtils.canonicalizeToString(c, signature.getObjectsArray()[i3].getNode());
        }

        String frameContent = "";

        // Each frame entry is canonicalized in list order; an entry whose node is still null falls
        // back to the node inserted for the content timestamp when one exists.
        for (int index2 = 0; index2 < ((Page2) signature.getReferences()
                .get(i2)).getEnvelope().getNamedBlock().getTemplateBlock().getFrameNodes().size(); index2++) {

            Node nd = ((FrameNode) ((Page2) signature
                    .getReferences().get(i2)).getEnvelope().getNamedBlock().getTemplateBlock()
                    .getFrameNodes().get(index2))
                    .getNode();

            // an element without its own node falls back to the newly inserted timestamp node
            if ((nd == null) && (node != null)) {
                frameContent = frameContent + XmlUtils.canonicalizeToString(c, node);
            } else {
                frameContent = frameContent + XmlUtils.canonicalizeToString(c,
                        ((FrameNode) ((Page2) signature.getReferences()
                                        .get(i2)).getEnvelope().getNamedBlock().getTemplateBlock()
                                        .getFrameNodes().get(index2))
                                .getNode());
            }
        }

        // Content nodes follow the same fallback rule as frame entries.
        String contentNodesContent = "";

        for (int index2 = 0; index2 < ((Page2) signature.getReferences()
                .get(i2)).getEnvelope().getNamedBlock().getTemplateBlock().getContentNodes().size(); index2++) {

            Node nd = ((ContentNode) ((Page2) signature
                    .getReferences().get(i2)).getEnvelope().getNamedBlock()
                    .getTemplateBlock().getContentNodes().get(index2))
                    .getNode();

            if ((nd == null) && (node != null)) {
                contentNodesContent = contentNodesContent + XmlUtils.canonicalizeToString(c, node);
            } else {
                contentNodesContent = contentNodesContent + XmlUtils
                        .canonicalizeToString(c,
                                ((ContentNode) ((Page2) signature
                                        .getReferences().get(i2)).getEnvelope()
                                        .getNamedBlock().getTemplateBlock().getContentNodes().get(index2))
                                        .getNode());
            }
        }

        String certificateValuesContent = "";
        Node articleNode = null;
        String revocationValuesContent = "";
        Node namedElementNode = null;

        // Missing certificate values or revocation values are created from the verifier's lists,
        // filled by the verify calls in extendSignature, and inserted before hashing so the
        // archive digest covers them.
        if ((((Page2) signature.getReferences()
                .get(i2)).getEnvelope().getNamedBlock().getTemplateBlock().getArticle() == null)
                || (((Page2) signature.getReferences()
                        .get(i2)).getEnvelope().getNamedBlock().getTemplateBlock().getNamedElement() == null)) {
            if (((Page2) signature.getReferences()
                    .get(i2)).getEnvelope().getNamedBlock().getTemplateBlock().getArticle() == null) {
                // The Article lists the certificates the verifier collected.
                Article article = SigningUtils.createArticle(verifier.getCertificates());

                envelope.getNamedBlock().getTemplateBlock().setArticle(article);

                Node templateNode = envelope.getNamedBlock().getTemplateBlock().getNode();

                // The returned node is kept as a fallback for an Article whose own node is still
                // unset.
                articleNode = XmlUtils.insertXml(templateNode, new String(article.toBytes(envelope.getPrefix(),
                        "", templateNode.getOwnerDocument().getXmlEncoding()), decodedStrings[8]));
            }

            if (((Page2) signature.getReferences()
                    .get(i2)).getEnvelope().getNamedBlock().getTemplateBlock().getNamedElement() == null) {
                // The NamedElement is built from the verifier's OCSP responses, cast to a raw List
                // for SigningUtils.
                NamedElement namedElement = SigningUtils.createNamedElement((List) verifier.getOcspResponses());

                envelope.getNamedBlock().getTemplateBlock().setNamedElement(namedElement);

                Node templateNode = envelope.getNamedBlock().getTemplateBlock().getNode();

                namedElementNode = XmlUtils.insertXml(templateNode, new String(namedElement.toBytes(
                        envelope.getPrefix(), "", templateNode.getOwnerDocument().getXmlEncoding()),
                        decodedStrings[8]));
            }
        }

        // Uses the Article's own node when set and otherwise the node just inserted.
        if (((Page2) signature.getReferences()
                .get(i2)).getEnvelope().getNamedBlock().getTemplateBlock().getArticle() != null) {
            Node nd = ((Page2) signature.getReferences()
                    .get(i2)).getEnvelope().getNamedBlock().getTemplateBlock().getArticle().getNode();

            if ((nd == null) && (articleNode != null)) {
                certificateValuesContent = certificateValuesContent
                        + XmlUtils.canonicalizeToString(c, articleNode);
            } else {
                certificateValuesContent = certificateValuesContent
                        + XmlUtils.canonicalizeToString(c, ((Page2) signature.getReferences()
                                .get(i2)).getEnvelope().getNamedBlock().getTemplateBlock().getArticle()
                                .getNode());
            }
        }

        // Same fallback rule for the NamedElement.
        if (((Page2) signature.getReferences()
                .get(i2)).getEnvelope().getNamedBlock().getTemplateBlock().getNamedElement() != null) {
            Node nd = ((Page2) signature.getReferences()
                    .get(i2)).getEnvelope().getNamedBlock().getTemplateBlock().getNamedElement().getNode();

            if ((nd == null) && (namedElementNode != null)) {
                revocationValuesContent = revocationValuesContent
                        + XmlUtils.canonicalizeToString(c, namedElementNode);
            } else {
                revocationValuesContent = revocationValuesContent
                        + XmlUtils.canonicalizeToString(c, ((Page2) signature.getReferences()
                                .get(i2)).getEnvelope().getNamedBlock().getTemplateBlock()
                                .getNamedElement().getNode());
            }
        }

        // The additional and supplementary elements are canonicalized only when present.
        String additionalContent = "";
        if (((Page2) signature.getReferences().get(i2))
                .getEnvelope().getNamedBlock().getTemplateBlock().getAdditionalElement() != null) {
            additionalContent = additionalContent + XmlUtils.canonicalizeToString(c,
                    ((Page2) signature.getReferences().get(i2)).getEnvelope().getNamedBlock()
                            .getTemplateBlock().getAdditionalElement().getNode());
        }

        String supplementaryContent = "";
        if (((Page2) signature.getReferences().get(i2))
                .getEnvelope().getNamedBlock().getTemplateBlock().getSupplementaryElement() != null) {
            supplementaryContent = supplementaryContent + XmlUtils.canonicalizeToString(c,
                    ((Page2) signature.getReferences().get(i2)).getEnvelope().getNamedBlock()
                            .getTemplateBlock().getSupplementaryElement().getNode());
        }

        // The template's field-name list fixes which pieces enter the archive hash and in what
        // order; names are compared case-insensitively, except the objects, timestamp and request
        // names, which are matched by prefix and then by exact text.
        String fieldsContent = "";

        iterator = ((Page2) signature.getReferences()
                .get(i2)).getEnvelope().getNamedBlock().getTemplateBlock().getFieldNames().iterator();
        while (iterator.hasNext()) {
            String interestingFields = ((String) iterator.next());

            if (interestingFields.equalsIgnoreCase(decodedStrings[9])) {
                fieldsContent = fieldsContent + signedProperties;
            } else if (interestingFields.equalsIgnoreCase(decodedStrings[11])) {
                fieldsContent = fieldsContent + signatureInfo;
            } else if (interestingFields.equalsIgnoreCase(decodedStrings[17])) {
                fieldsContent = fieldsContent + keyInfo;
            } else if (interestingFields.equalsIgnoreCase(decodedStrings[4])) {
                fieldsContent = fieldsContent + certOffValues;
            } else if (interestingFields.equalsIgnoreCase(decodedStrings[1])) {
                fieldsContent = fieldsContent + revocationOfValues;
            } else if (interestingFields.startsWith(decodedStrings[12])) {
                fieldsContent = fieldsContent + objects;
            } else if (interestingFields.equalsIgnoreCase(decodedStrings[6])) {
                fieldsContent = fieldsContent + frameContent;
            } else if (interestingFields.equalsIgnoreCase(decodedStrings[16])) {
                fieldsContent = fieldsContent + contentNodesContent;
            } else if (interestingFields.equalsIgnoreCase(decodedStrings[14])) {
                fieldsContent = fieldsContent + certificateValuesContent;
            } else if (interestingFields.equalsIgnoreCase(decodedStrings[0])) {
                fieldsContent = fieldsContent + revocationValuesContent;
            } else if (interestingFields.equalsIgnoreCase(decodedStrings[22])) {
                fieldsContent = fieldsContent + additionalContent;
            } else if (interestingFields.equalsIgnoreCase(decodedStrings[15])) {
                fieldsContent = fieldsContent + supplementaryContent;
            } else if (interestingFields.startsWith(decodedStrings[21])) {
                // Among certificate timestamps, the one whose name is the prefix plus its
                // attribute id is used; if several match, the last one wins, and if none match,
                // nothing is added.
                String timestampContent = "";

                for (int index = 0; index < ((Page2) signature
                            .getReferences().get(i2)).getEnvelope()
                            .getNamedBlock().getTemplateBlock().getCertificateTimestamps()
                            .size(); index++) {

                    CertificateTimestamp certTS = ((CertificateTimestamp) ((Page2) signature
                            .getReferences().get(i2)).getEnvelope()
                            .getNamedBlock().getTemplateBlock().getCertificateTimestamps()
                            .get(index));

                    if (interestingFields.equals(decodedStrings[13] + certTS.getAttribute().getId())) {
                        timestampContent = XmlUtils.canonicalizeToString(c, certTS.getNode());
                    }
                }

                fieldsContent = fieldsContent + timestampContent;
            } else if (interestingFields.startsWith(decodedStrings[20])) {
                // Signed requests are matched the same way, by the prefix plus the value of their
                // certificate id.
                String requestContent = "";

                for (int index = 0; index < ((Page2) signature
                            .getReferences().get(i2)).getEnvelope()
                            .getNamedBlock().getTemplateBlock().getSignedRequests()
                            .size(); index++) {

                    SignedRequest signrequest = ((SignedRequest) ((Page2) signature
                            .getReferences().get(i2)).getEnvelope()
                            .getNamedBlock().getTemplateBlock().getSignedRequests()
                            .get(index));

                    String certificateId = signrequest.getCertificateId().getValue();

                    if (interestingFields.equals(decodedStrings[10] + certificateId)) {
                        requestContent = XmlUtils.canonicalizeToString(c, signrequest.getNode());
                    }
                }

                fieldsContent = fieldsContent + requestContent;
            }
        }

        // Digest order after updateDigest: SignedInfo, signature value, Manifest, the
        // field-ordered content, then references without an envelope. All strings are encoded with
        // the charset named by decodedStrings[8].
        messageDigest.update(signedInfo.getBytes(decodedStrings[8]));
        messageDigest.update(signatureValueContent.getBytes(decodedStrings[8]));
        messageDigest.update(manifest.getBytes(decodedStrings[8]));
        messageDigest.update(fieldsContent.getBytes(decodedStrings[8]));

        // Only references without an envelope are digested here; the envelope's content has
        // already entered through the field-ordered pass.
        for (int index = 0; index < signature.getReferences()
                .size(); index++) {
            Page2 txfmRef = ((Page2) signature
                    .getReferences().get(index));

            if (txfmRef.getEnvelope() == null) {
                ReferenceDigester.digest(messageDigest, c, txfmRef
                        .getNode());
            } // if

            if (flags == null) {
                break;
            }
        } // for
        // The final digest is what gets timestamped; it is sent as is, without further hashing.
        digestInput = messageDigest.digest();

        beginOperation(0);
        // This fresh result wrapper is the one returned, so callers see the archive timestamp and
        // not the content timestamp.
        result = new TimeStampingResultWrapper();
        org.mozilla.jss.pkcs7.ContentInfo token =
                ts.requestTimestamp(digestInput,
                        tsProperties.getDigestAlgorithm(),
                        result, verifyingProperties.getLocalStore(), certificateInfoFactory);
        endOperation(0);
        Attribute2 xadesNoAttribute1 = new Attribute2();

        xadesNoAttribute1.setId(XmlUtils.generateId());
        xadesNoAttribute1.setValue(p.binToB64(ASN1Utils
                .encode(token)));

        // The archive timestamp is stored as a CertificateTimestamp with its flag set and, for
        // non-default methods, a canonicalization element.
        CertificateTimestamp enXCVTS = new CertificateTimestamp();

        enXCVTS.setFlag(true);
        enXCVTS.setAttribute(xadesNoAttribute1);
        if (c != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
            CanonicalizationMethod canonicalizationMethod = new CanonicalizationMethod();

            canonicalizationMethod.setAlgorithm(c.toString());
            enXCVTS.setCanonicalizationMethod(canonicalizationMethod);
        }
        // Adding it to the model list lets a later archive pass find it by its attribute id.
        envelope.getNamedBlock().getTemplateBlock().getCertificateTimestamps().add(enXCVTS);

        Node experimentalNode2 = envelope.getNamedBlock().getTemplateBlock()
                .getNode();

        // Serialized with the envelope prefix and the document's declared encoding, then inserted
        // under the template node.
        byte[] digestedData = enXCVTS.toBytes(
                envelope.getPrefix(), "", experimentalNode2
                        .getOwnerDocument().getXmlEncoding());

        XmlUtils.insertXml(
                experimentalNode2,
                new String(digestedData, decodedStrings[8]));

        SignedRequest xadesNoSignedRequest1 = new SignedRequest();

        verifyingProperties.setVerifyWithRevocationValues(false);
        // Verifies the certificate of the timestamping service returned in the result; this
        // refills the verifier's certificate and OCSP lists used for the SignedRequest.
        verifier.verify(result.getSigningCertificate(),
                false, 1, null);

        // The SignedRequest records the timestamping service's certificate chain and its OCSP
        // responses.
        xadesNoSignedRequest1
                .setArticle(SigningUtils.createArticle(verifier
                        .getCertificates()));

        xadesNoSignedRequest1
                .setNamedElement(SigningUtils.createNamedElement((List) verifier
                        .getOcspResponses()));

        // Like the timestamp, the request is added to the model first and then serialized and
        // inserted into the DOM.
        envelope.getNamedBlock().getTemplateBlock().getSignedRequests().add(
                xadesNoSignedRequest1);

        String secondSignedRequest = new String(xadesNoSignedRequest1.toBytes(envelope.getPrefix(), "",
                experimentalNode2.getOwnerDocument().getXmlEncoding()), decodedStrings[8]);

        XmlUtils.insertXml(experimentalNode2, secondSignedRequest);
        return result;
    }

    /**
     * Returns its argument unchanged.
     */
    private static Exception wrapException(Exception e1) {
        return e1;
    }

    /**
     * Filled by the static initializer with 24 entries; the code above uses them as field-name
     * keys for matching and, at indexes 5 and 8, as charset names for byte and string conversion.
     */
    private static final String[] decodedStrings;

    static {
        String[] bufferStrings = new String[24];
        int bufferIndex = 0;
        String sourceString = "";
        int sourceLength = sourceString.length();
        char charBuffer = 16;
        int offset = -1;
        int key = 90;
        boolean secondGroup = false;
        while (true) {
            offset++;
            String nextSegment = sourceString.substring(offset, offset + charBuffer);
            char[] blockChars = nextSegment.toCharArray();
            int index = 0;
            // each character is xored with the group key and a position dependent mask
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 31;
                        break;
                    case 1:
                        mask = 21;
                        break;
                    case 2:
                        mask = 51;
                        break;
                    case 3:
                        mask = 46;
                        break;
                    case 4:
                        mask = 9;
                        break;
                    case 5:
                        mask = 112;
                        break;
                    default:
                        mask = 54;
                        break;
                }
                blockChars[index] = (char) (blockChars[index] ^ (key ^ mask));
                index++;
            } while (index < blockChars.length);
            String decryptedString = (new String(blockChars)).intern();
            bufferStrings[bufferIndex++] = decryptedString;
            offset += charBuffer;
            if (offset < sourceLength) {
                charBuffer = sourceString.charAt(offset);
            } else if (!secondGroup) {
                sourceString = "";
                sourceLength = sourceString.length();
                charBuffer = 25;
                offset = -1;
                key = 32;
                secondGroup = true;
            } else {
                break;
            }
        }
        decodedStrings = bufferStrings;
    }
}
