/*
 * Verifies an XML signature held in a XadesSignature and, when the properties request a higher
 * signature type, extends that signature in place. verify drives the work: it stores the signature
 * and the decoded signing certificate in fields, checks each reference digest through
 * verifyReference, checks the signature value and builds the certificate path. It then verifies
 * the selected, archive and other stored time stamps, moving one RevocationChecker's date to each
 * proven time, and checks the SigningCertificate digest. Next it calls addSignatureTimeStamp,
 * addCompleteReferences or addArchiveTimeStamp as the old and new types require, with
 * checkSigningCertificate filling the verifier state those methods write out. setProperties and
 * setProvider must run before verify, and resolveReference and verifyReference read the signature
 * field that verify sets.
 */
package pl.com.galmelix.xml.signing;

import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkcs7.ContentInfo;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.security.auth.x500.X500Principal;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.mozilla.jss.asn1.InvalidBERException;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import org.mozilla.jss.asn1.ASN1Util;

import pl.com.galmelix.cert.CertificateUtils;
import pl.com.galmelix.crypto.common.utils.FileUtils;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.common.utils.VerificationException;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.adapters.VerifyingAdapterBase;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider2;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.timestamp.CodedException;
import pl.com.galmelix.timestamp.ErrorCodeException;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.timestamp.TimeStampClient;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlUtil;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.document.CanonicalizationMethod;
import pl.com.galmelix.xml.document.Envelope;
import pl.com.galmelix.xml.document.Part;
import pl.com.galmelix.xml.document.Property;
import pl.com.galmelix.xml.document.XadesSignature;
import pl.com.galmelix.xml.dsig.X509IssuerSerial;
import pl.com.galmelix.xml.elements.CertificateDigest;
import pl.com.galmelix.xml.elements.CertificateId;
import pl.com.galmelix.xml.elements.DigestValue;
import pl.com.galmelix.xml.elements.FooterDef;
import pl.com.galmelix.xml.elements.HeaderDef;
import pl.com.galmelix.xml.elements.IncludeUri;
import pl.com.galmelix.xml.elements.QualifyingProperties;
import pl.com.galmelix.xml.elements.SectionDef;
import pl.com.galmelix.xml.elements.SignatureElement;
import pl.com.galmelix.xml.elements.SignedObject;
import pl.com.galmelix.xml.elements.XmlTemplate;
import pl.com.galmelix.xml.elements.entries.ArchiveRefsEntry;
import pl.com.galmelix.xml.elements.entries.ArchiveTimeStampEntry;
import pl.com.galmelix.xml.elements.entries.CellItem;
import pl.com.galmelix.xml.elements.entries.RefsTimeStampEntry;
import pl.com.galmelix.xml.elements.entries.SectionItem;
import pl.com.galmelix.xml.elements.timestamp.TimeStampIncludes;
import pl.com.galmelix.xml.xades.Cert;
import pl.com.galmelix.xml.xades.DataObjectProperties;
import pl.com.galmelix.xml.xades.DataObjectsTimeStamp;
import pl.com.galmelix.xml.xades.SigningCertificate;
import org.apache.xml.security.c14n.CanonicalizationException;

/**
 * The <code>XadesVerifier</code> class verifies XML-DSig and XAdES signatures and can extend
 * a verified signature to a higher XAdES form.
 */
public class XadesVerifier extends VerifyingAdapterBase {

	/** The crypto provider used for hashing, encoding and signature checks. */
	private CryptoProvider2 cryptoProvider;

	/** The signature currently being verified. */
	private XadesSignature signature;

	/** The signing certificate taken from the verified signature. */
	private Certificate signingCertificate;

	/** The factory used when building certificate paths and time stamp wrappers. */
	private CertificateInfoWrapperFactory certificateInfoWrapperFactory = null;

	/** Encoded string constants, decoded once when the class is loaded. */
	private static final String[] STRINGS = decodeStrings(new String[] {
			"", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "" });

	/**
	 * Decodes the encoded string constants.
	 *
	 * @param encoded the encoded strings
	 * @return the decoded strings, in the same order
	 */
	private static String[] decodeStrings(String[] encoded) {
		// The result array has the same length and order as the input, and each entry is decoded
		// on its own, so the key sequence restarts at position zero for every string rather than
		// running on across the array.
		String[] decoded = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			// toCharArray returns a fresh copy, so XOR-ing the characters in place leaves the
			// encoded source string untouched.
			char[] chars = encoded[index].toCharArray();
			for (int position = 0; position < chars.length; position++) {
				// XOR with the same position-dependent key is its own inverse, so running an
				// encoded string through this loop restores the text. The int result of the XOR is
				// narrowed back to char before it is stored.
				chars[position] = (char) (chars[position] ^ keyAt(position));
			}
			// Interning returns the pooled instance, so equal decoded constants share one String
			// object.
			decoded[index] = new String(chars).intern();
		}
		return decoded;
	}

	/**
	 * Gets the value each character is XOR-ed with at the given position.
	 *
	 * @param position the character position
	 * @return the XOR value
	 */
	private static int keyAt(int position) {
		// The key repeats with a period of five. For example, position 7 gives 7 % 5 = 2, so it
		// uses the same value as position 2. Positions are never negative here, so the remainder
		// is always 0 to 4 and the default branch handles exactly remainder 4.
		switch (position % 5) {
		case 0:
			return 67;
		case 1:
			return 83;
		case 2:
			return 114;
		case 3:
			return 54;
		default:
			return 72;
		}
	}

	/**
	 * Sets the factory used when building certificate paths and time stamp wrappers.
	 *
	 * @param certificateInfoWrapperFactory the factory
	 */
	public void setCertificateInfoWrapperFactory(CertificateInfoWrapperFactory certificateInfoWrapperFactory) {
		// The factory is passed unchanged to every time stamp request, chain build and time stamp
		// parse in this class. Until this setter runs it stays null, and null is what those calls
		// then receive.
		this.certificateInfoWrapperFactory = certificateInfoWrapperFactory;
	}

	@Override
	public void setProperties(VerifyingProperties verifyingProperties) {
		// Writes the inherited properties field, which verify and all three extension methods read
		// throughout. verify dereferences it at once, so this setter must be called before verify.
		this.properties = verifyingProperties;
	}

	@Override
	public void setProvider(CryptoProvider2 provider) {
		// The reference digest comparison, Base64 conversions, hashing and signature check in
		// verify and the extension methods all go through this provider. findSignatureTimeStamp is
		// the exception, because it creates its own PublicProvider for the hash match.
		cryptoProvider = provider;
	}

	/**
	 * Resolves a same-document reference (the first character is stripped) to its node.
	 *
	 * @param reference the reference
	 * @return the referenced node
	 * @throws NoSuchFieldException if the reference has the wrong form
	 */
	private Node resolveReference(String reference) throws NoSuchFieldException {
		String id = reference;
		if (!id.startsWith("")) {
			throw new NoSuchFieldException(STRINGS[31] + reference);
		}
		// Drops the first character, so a reference of n characters yields an id of n - 1
		// characters. The id is looked up in the document that owns the node of the signature
		// field, which means verify must have set that field first.
		id = reference.substring(1, reference.length());
		return XmlUtils.findNodeInDocument(id, signature.getNode().getOwnerDocument());
	}

	/**
	 * Finds a signature time stamp of the older format by its encapsulated time stamp id.
	 *
	 * @param qualifyingProperties the qualifying properties to search
	 * @param id the time stamp id
	 * @return the matching time stamp
	 * @throws NoSuchFieldException if no time stamp matches
	 */
	private SectionDef findLegacySignatureTimeStamp(SignatureElement qualifyingProperties,
			String id) throws NoSuchFieldException {
		// Any link in the chain can be null. If one is, no search happens and control falls
		// through to the not-found exception.
		if (qualifyingProperties.getQualifyingProperties() != null
				&& qualifyingProperties.getQualifyingProperties().getTemplate() != null
				&& qualifyingProperties.getQualifyingProperties().getTemplate()
						.getSections() != null) {
			for (int index = 0; index < qualifyingProperties.getQualifyingProperties().getTemplate().getSections().size(); index++) {
				// Every section is cast to SectionDef, so a section of another type raises
				// ClassCastException. verify calls this search only when the template index is 0.
				SectionDef timeStamp = (SectionDef) qualifyingProperties
						.getQualifyingProperties().getTemplate().getSections()
						.get(index);
				// The first section whose encapsulated time stamp id equals the requested id is
				// returned. With duplicate ids, the earliest section in the list wins.
				if (id.equals(timeStamp.getDigestValue().getId())) {
					return timeStamp;
				}
			}
		}
		// Reached both when the section list is absent and when no section's id matched.
		throw new NoSuchFieldException(MessageManager.getMessage(STRINGS[29]));
	}

	/**
	 * Finds a signature time stamp by its encapsulated time stamp id or by the Base64 SHA-1
	 * hash of its encapsulated time stamp value.
	 *
	 * @param qualifyingProperties the qualifying properties to search
	 * @param id the time stamp id or hash
	 * @return the matching time stamp
	 * @throws NoSuchFieldException if no time stamp matches
	 * @throws ProviderException if hashing fails
	 */
	private SectionItem findSignatureTimeStamp(SignatureElement qualifyingProperties, String id)
			throws NoSuchFieldException, ProviderException {
		// The provider is created lazily, only after the first section that fails the id
		// comparison, and is then reused for all later sections.
		PublicProvider provider = null;
		if (qualifyingProperties.getQualifyingProperties() != null
				&& qualifyingProperties.getQualifyingProperties().getTemplate() != null
				&& qualifyingProperties.getQualifyingProperties().getTemplate()
						.getSections() != null) {
			for (int index = 0; index < qualifyingProperties.getQualifyingProperties().getTemplate().getSections().size(); index++) {
				SectionItem timeStamp = (SectionItem) qualifyingProperties.getQualifyingProperties().getTemplate().getSections().get(index);
				if (id.equals("")) {
					return timeStamp;
				}
				// Each section is tried first by id and then by hash, and either match returns
				// that section immediately, so list order decides between two candidates.
				if (id.equals(timeStamp.getDigestValue().getId())) {
					return timeStamp;
				}
				if (provider == null) {
					provider = new PublicProvider();
				}
				// The SHA-1 hash is taken over the bytes of the stored Base64 text itself, not
				// over the decoded token. getBytes uses the platform default charset, and the
				// digest is Base64-encoded again, so a caller can name a time stamp by that
				// resulting string.
				String hash = provider.binToB64(provider.hashMessage(
						timeStamp.getDigestValue().getValue().getBytes(), SupportedDigestAlgorithm.SHA1));
				if (id.equals(hash)) {
					return timeStamp;
				}
			}
		}
		// Also reached when sections exist but none matches by id or by hash.
		throw new NoSuchFieldException(MessageManager.getMessage(STRINGS[29]));
	}

	/**
	 * Checks the digest of a single signed reference.
	 *
	 * @param reference the reference
	 * @return <code>true</code> if the computed digest equals the stored one
	 */
	private boolean verifyReference(Property reference) throws CanonicalizationException,
			ParserConfigurationException, SAXException, NoSuchFieldException, URISyntaxException,
			TransportException, IOException, ProviderException, TransformerFactoryConfigurationError,
			TransformerException, NoSuchAlgorithmException {
		// ReferenceDigester.dereferenceData resolves the reference and returns the digest computed
		// over its data. It receives the signature from the field, the signed data buffer from the
		// properties and the shared result wrapper, so verify must set the field first.
		byte[] digest = ReferenceDigester.dereferenceData(signature, reference, this.properties.getSignedDataBuffer(),
				resultWrapper, this.properties);
		// The stored digest is Base64 text and is decoded before the byte-by-byte comparison. Any
		// failure while dereferencing or decoding propagates as an exception rather than a false
		// result, and verify turns that into error code 1999.
		return FileUtils.equalBytes(cryptoProvider.b64ToBin(reference.getDigestValue().getText()), digest);
	}

	/**
	 * Adds an archive time stamp, together with the time stamp validation data, to the signature.
	 * For a XAdES-C signature a SigAndRefs time stamp is added first.
	 *
	 * @param signature the signature to extend
	 * @param certificateVerifier the certificate verifier holding the validation data
	 * @param timeStampVerifier the time stamp verifier used to obtain time stamps
	 * @return the extended signature
	 */
	private XadesSignature addArchiveTimeStamp(XadesSignature signature, RevocationChecker certificateVerifier,
			TimeStampClient timeStampVerifier) throws CanonicalizationException, NoSuchFieldException,
			SAXException, IOException, XmlException, URISyntaxException, ParserConfigurationException,
			TransportException, ProviderException, TransformerFactoryConfigurationError, TransformerException,
			PasswordException, ErrorCodeException, CRLException, NoSuchAlgorithmException,
			CodedException, Exception {
		// The algorithm named by getKeyInfo().getOptions() is used for every canonicalization in
		// this method, so all concatenated pieces of the time-stamped input share one form.
		CanonicalizationMethods canonicalization = CanonicalizationMethods
				.fromAlgorithm(signature.getKeyInfo().getOptions().getValue());
		String sigAndRefsInput = "";
		// Both pieces are canonicalized up front because they feed both the SigAndRefs input and
		// the archive input built below.
		String signatureValue = SignatureBuilder.canonicalizeSignatureValue(signature, canonicalization);
		String signatureTimeStamps = SignatureBuilder.canonicalizeReferences(signature, canonicalization);
		SignatureElement qualifyingProperties = null;
		// Finds the first reference Part that carries a signature element; later parts are
		// ignored. The method needs at least one such part: otherwise objectIndex ends equal to
		// the list size and the lookup two statements below raises an index exception.
		int objectIndex = 0;
		while (objectIndex < signature.getReferences().size()) {
			qualifyingProperties = ((Part) signature.getReferences().get(objectIndex)).getSignature();
			if (qualifyingProperties != null) {
				break;
			}
			objectIndex++;
		}
		String completeCertificateRefs = "";
		String completeRevocationRefs = "";
		String attributeCertificateRefs = "";
		String attributeRevocationRefs = "";
		Node sigAndRefsNode = null;
		// The four optional elements below default to an empty string when absent, so a missing
		// element adds nothing when the pieces are concatenated.
		XmlTemplate unsignedProperties = ((Part) signature.getReferences().get(objectIndex)).getSignature().getQualifyingProperties().getTemplate();
		if (unsignedProperties.getHeader() != null) {
			completeCertificateRefs = XmlUtils.canonicalizeToString(canonicalization,
					unsignedProperties.getHeader().getNode());
		}
		if (unsignedProperties.getFooter() != null) {
			completeRevocationRefs = XmlUtils.canonicalizeToString(canonicalization,
					unsignedProperties.getFooter().getNode());
		}
		if (unsignedProperties.getNavigation() != null) {
			attributeCertificateRefs = XmlUtils.canonicalizeToString(canonicalization,
					unsignedProperties.getNavigation().getNode());
		}
		if (unsignedProperties.getTables() != null) {
			attributeRevocationRefs = XmlUtils.canonicalizeToString(canonicalization,
					unsignedProperties.getTables().getNode());
		}
		// Only a XAdES-C signature gets the extra time stamp. Its input is the signature value
		// followed by the pieces selected by the names in getProcessed, in that list's order,
		// which follows the document order of the unsigned properties.
		if (signature.getSignatureType() == SignatureType.XAdES_C) {
			sigAndRefsInput = sigAndRefsInput + signatureValue;
			// Names are compared ignoring case, and a name that matches none of the constants adds
			// nothing to the input.
			for (String name : unsignedProperties.getProcessed()) {
				if (name.equalsIgnoreCase(STRINGS[3])) {
					sigAndRefsInput = sigAndRefsInput + signatureTimeStamps;
				} else if (name.equalsIgnoreCase(STRINGS[15])) {
					sigAndRefsInput = sigAndRefsInput + completeCertificateRefs;
				} else if (name.equalsIgnoreCase(STRINGS[10])) {
					sigAndRefsInput = sigAndRefsInput + completeRevocationRefs;
				} else if (name.equalsIgnoreCase(STRINGS[7])) {
					sigAndRefsInput = sigAndRefsInput + attributeCertificateRefs;
				} else if (name.equalsIgnoreCase(STRINGS[13])) {
					sigAndRefsInput = sigAndRefsInput + attributeRevocationRefs;
				}
			}
			// The input string is encoded with the platform default charset and hashed with the
			// time stamping algorithm from the properties. The same algorithm is named in the
			// request below.
			byte[] sigAndRefsDigest = cryptoProvider.hashMessage(sigAndRefsInput.getBytes(),
					this.properties.getTimeStampingProperties().getDigestAlgorithm());
			// notifyStart(0) and notifyEnd(0) bracket the time stamp request. If the request
			// throws, notifyEnd is not reached.
			notifyStart(0);
			TimeStampingResultWrapper wrapper = new TimeStampingResultWrapper();
			// A fresh wrapper is attached to the shared result wrapper before the request, and
			// requestTimeStampInto fills that same wrapper.
			if (resultWrapper != null) {
				resultWrapper.setTimeStampingWrapper(wrapper);
			}
			ContentInfo token = timeStampVerifier.requestTimeStampInto(sigAndRefsDigest,
					this.properties.getTimeStampingProperties().getDigestAlgorithm(), wrapper,
					this.properties.getLocalStore(), certificateInfoWrapperFactory);
			notifyEnd(0);
			// The returned token is encoded with CertificateUtils.encodeContentInfo, converted to
			// Base64 and stored under a freshly generated id.
			DigestValue encapsulatedTimeStamp = new DigestValue();
			encapsulatedTimeStamp.setId(XmlUtils.generateId());
			encapsulatedTimeStamp.setValue(cryptoProvider.binToB64(CertificateUtils.encodeContentInfo(token)));
			CellItem sigAndRefsTimeStamp = new CellItem();
			sigAndRefsTimeStamp.setDigestValue(encapsulatedTimeStamp);
			// An explicit canonicalization method is written only when it differs from
			// C14N_OMMIT_COMMENTS. verify falls back to that same method for signature time stamps
			// when the element is absent.
			if (canonicalization != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
				CanonicalizationMethod method = new CanonicalizationMethod();
				method.setValue(canonicalization.toString());
				sigAndRefsTimeStamp.setCanonicalizationMethod(method);
			}
			// The entry is added to the model and also rendered into the DOM. The model entry
			// never gets a node, so the appended node is kept in sigAndRefsNode to stand in for it
			// when the archive input is built.
			unsignedProperties.getCells().add(sigAndRefsTimeStamp);
			Node parent = unsignedProperties.getNode();
			// Rendering uses the signature element's namespace prefix and the document's declared
			// XML encoding. The bytes are turned back into a String using the decoded constant as
			// the charset name, the same name later used by getBytes.
			sigAndRefsNode = XmlUtils.appendXmlString(parent,
					new String(sigAndRefsTimeStamp.render(qualifyingProperties.getPrefix(), "",
							parent.getOwnerDocument().getXmlEncoding()), STRINGS[0]));
		}
		// getInstance throws NoSuchAlgorithmException if the algorithm's toString is not a JCA
		// digest name. SignatureBuilder.digestSignedInfo receives the digest before any update
		// below, so whatever it feeds comes first.
		MessageDigest digest = MessageDigest
				.getInstance(this.properties.getTimeStampingProperties().getDigestAlgorithm().toString());
		SignatureBuilder.digestSignedInfo(signature, this.properties, digest);
		// These three pieces come from the getKeyInfo, getObjectInfo and getSignedProperties
		// nodes. keyInfo stays empty when the signature has no signed properties.
		String signedInfo = XmlUtils.canonicalizeToString(canonicalization, signature.getKeyInfo().getNode());
		String signatureValueElement = XmlUtils.canonicalizeToString(canonicalization,
				signature.getObjectInfo().getNode());
		String keyInfo = "";
		if (signature.getSignedProperties() != null) {
			keyInfo = XmlUtils.canonicalizeToString(canonicalization, signature.getSignedProperties().getNode());
		}
		String counterSignatures = "";
		// Every element of getElementArray is canonicalized and concatenated in array order. The
		// whole block is appended once for each processed name that starts with the matching
		// constant.
		for (int index = 0; index < unsignedProperties.getElementArray().length; index++) {
			counterSignatures = counterSignatures
					+ XmlUtils.canonicalizeToString(canonicalization, unsignedProperties.getElementArray()[index].getNode());
		}
		// a time stamp added above has no node of its own yet, so the node created for it is used
		String sigAndRefsTimeStamps = "";
		// Cells are concatenated in list order. For example, two stored entries plus the one added
		// above give three canonical strings, the last taken from sigAndRefsNode.
		for (int index = 0; index < unsignedProperties.getCells().size(); index++) {
			CellItem timeStamp = unsignedProperties.getCells()
					.get(index);
			if (timeStamp.getNode() == null && sigAndRefsNode != null) {
				sigAndRefsTimeStamps = sigAndRefsTimeStamps + XmlUtils.canonicalizeToString(canonicalization, sigAndRefsNode);
			} else {
				sigAndRefsTimeStamps = sigAndRefsTimeStamps
						+ XmlUtils.canonicalizeToString(canonicalization, timeStamp.getNode());
			}
		}
		String refsOnlyTimeStamps = "";
		// Rows are handled like the cells: list order, with sigAndRefsNode canonicalized in place
		// of an entry that has no node when that node was created.
		for (int index = 0; index < unsignedProperties.getRows().size(); index++) {
			RefsTimeStampEntry timeStamp = unsignedProperties.getRows()
					.get(index);
			if (timeStamp.getNode() == null && sigAndRefsNode != null) {
				refsOnlyTimeStamps = refsOnlyTimeStamps + XmlUtils.canonicalizeToString(canonicalization, sigAndRefsNode);
			} else {
				refsOnlyTimeStamps = refsOnlyTimeStamps + XmlUtils.canonicalizeToString(canonicalization, timeStamp.getNode());
			}
		}
		String certificateValues = "";
		Node certificateValuesNode = null;
		String revocationValues = "";
		Node revocationValuesNode = null;
		// When the styles slot is empty, certificate values are built from the verifier's valid
		// certificates, set into the model and appended to the DOM, so the archive time stamp
		// covers them. An existing element is reused unchanged.
		if (unsignedProperties.getStyles() == null) {
			CertificateId createdCertificateValues = SignatureBuilder
					.buildCertificateList(certificateVerifier.getValidCertificates());
			unsignedProperties.setStyles(createdCertificateValues);
			Node parent = unsignedProperties.getNode();
			certificateValuesNode = XmlUtils.appendXmlString(parent,
					new String(createdCertificateValues.render(qualifyingProperties.getPrefix(), "",
							parent.getOwnerDocument().getXmlEncoding()), STRINGS[0]));
		}
		// Revocation values are built from the verifier's revocation entries in the same way, but
		// only when the layout slot is empty.
		if (unsignedProperties.getLayout() == null) {
			CertificateDigest createdRevocationValues = SignatureBuilder
					.buildRevocationData(certificateVerifier.getRevocationEntries());
			unsignedProperties.setLayout(createdRevocationValues);
			Node parent = unsignedProperties.getNode();
			revocationValuesNode = XmlUtils.appendXmlString(parent,
					new String(createdRevocationValues.render(qualifyingProperties.getPrefix(), "",
							parent.getOwnerDocument().getXmlEncoding()), STRINGS[0]));
		}
		if (unsignedProperties.getStyles() != null) {
			// A model object set just above has no node, so the node appended for it is
			// canonicalized instead. Otherwise the stored element's own node is used.
			if (unsignedProperties.getStyles().getNode() == null && certificateValuesNode != null) {
				certificateValues = certificateValues + XmlUtils.canonicalizeToString(canonicalization, certificateValuesNode);
			} else {
				certificateValues = certificateValues
						+ XmlUtils.canonicalizeToString(canonicalization, unsignedProperties.getStyles().getNode());
			}
		}
		if (unsignedProperties.getLayout() != null) {
			if (unsignedProperties.getLayout().getNode() == null && revocationValuesNode != null) {
				revocationValues = revocationValues + XmlUtils.canonicalizeToString(canonicalization, revocationValuesNode);
			} else {
				revocationValues = revocationValues
						+ XmlUtils.canonicalizeToString(canonicalization, unsignedProperties.getLayout().getNode());
			}
		}
		String attributeCertificateValues = "";
		if (unsignedProperties.getHyperlinks() != null) {
			attributeCertificateValues = attributeCertificateValues
					+ XmlUtils.canonicalizeToString(canonicalization, unsignedProperties.getHyperlinks().getNode());
		}
		String attributeRevocationValues = "";
		if (unsignedProperties.getMetadata() != null) {
			attributeRevocationValues = attributeRevocationValues
					+ XmlUtils.canonicalizeToString(canonicalization, unsignedProperties.getMetadata().getNode());
		}
		// the unsigned properties are taken in the order in which they appear in the document
		String archiveInput = "";
		// Each processed name selects one canonical piece. Names matched with startsWith carry a
		// suffix naming one entry, so an archive time stamp or validation data element is chosen
		// by comparing the full name with the prefix plus that entry's value or key.
		for (String name : unsignedProperties.getProcessed()) {
			if (name.equalsIgnoreCase(STRINGS[3])) {
				archiveInput = archiveInput + signatureTimeStamps;
			} else if (name.equalsIgnoreCase(STRINGS[15])) {
				archiveInput = archiveInput + completeCertificateRefs;
			} else if (name.equalsIgnoreCase(STRINGS[10])) {
				archiveInput = archiveInput + completeRevocationRefs;
			} else if (name.equalsIgnoreCase(STRINGS[7])) {
				archiveInput = archiveInput + attributeCertificateRefs;
			} else if (name.equalsIgnoreCase(STRINGS[13])) {
				archiveInput = archiveInput + attributeRevocationRefs;
			} else if (name.startsWith(STRINGS[12])) {
				archiveInput = archiveInput + counterSignatures;
			} else if (name.equalsIgnoreCase(STRINGS[14])) {
				archiveInput = archiveInput + sigAndRefsTimeStamps;
			} else if (name.equalsIgnoreCase(STRINGS[6])) {
				archiveInput = archiveInput + refsOnlyTimeStamps;
			} else if (name.equalsIgnoreCase(STRINGS[9])) {
				archiveInput = archiveInput + certificateValues;
			} else if (name.equalsIgnoreCase(STRINGS[8])) {
				archiveInput = archiveInput + revocationValues;
			} else if (name.equalsIgnoreCase(STRINGS[4])) {
				archiveInput = archiveInput + attributeCertificateValues;
			} else if (name.equalsIgnoreCase(STRINGS[2])) {
				archiveInput = archiveInput + attributeRevocationValues;
			} else if (name.startsWith(STRINGS[11])) {
				String canonical = "";
				// Keeps the last archive time stamp whose encapsulated value completes the name.
				// If none does, an empty string is appended.
				for (int index = 0; index < unsignedProperties.getLists().size(); index++) {
					ArchiveTimeStampEntry timeStamp = unsignedProperties.getLists()
							.get(index);
					if (name.equals(STRINGS[11] + timeStamp.getDigestValue().getValue())) {
						canonical = XmlUtils.canonicalizeToString(canonicalization, timeStamp.getNode());
					}
				}
				archiveInput = archiveInput + canonical;
			} else if (name.startsWith(STRINGS[5])) {
				String canonical = "";
				// Keeps the last validation data entry whose key completes the name. If none does,
				// an empty string is appended.
				for (int index = 0; index < unsignedProperties.getImages().size(); index++) {
					ArchiveRefsEntry validationData = unsignedProperties
							.getImages().get(index);
					String reference = validationData.getKey();
					if (name.equals(STRINGS[5] + reference)) {
						canonical = XmlUtils.canonicalizeToString(canonicalization, validationData.getNode());
					}
				}
				archiveInput = archiveInput + canonical;
			}
		}
		// The order of these updates is fixed: SignedInfo, signature value, signed properties, the
		// archive input, then the data objects. All are encoded with the same charset name, and
		// changing either the order or the charset yields a different archive digest.
		digest.update(signedInfo.getBytes(STRINGS[0]));
		digest.update(signatureValueElement.getBytes(STRINGS[0]));
		digest.update(keyInfo.getBytes(STRINGS[0]));
		digest.update(archiveInput.getBytes(STRINGS[0]));
		// Every reference Part without a signature element is fed in canonical form in reference
		// order. The part holding the qualifying properties is skipped.
		for (int index = 0; index < signature.getReferences().size(); index++) {
			Part object = (Part) signature.getReferences().get(index);
			if (object.getSignature() == null) {
				ReferenceDigester.updateDigestWithCanonical(digest, canonicalization, object.getNode());
			}
		}
		// digest() completes the hash and resets the MessageDigest.
		byte[] archiveDigest = digest.digest();
		notifyStart(0);
		TimeStampingResultWrapper wrapper = new TimeStampingResultWrapper();
		if (resultWrapper != null) {
			resultWrapper.setTimeStampingWrapper(wrapper);
		}
		// The request pattern matches the SigAndRefs request above: same algorithm, a fresh
		// wrapper registered on the result wrapper, and phase 0 notifications around the call.
		ContentInfo token = timeStampVerifier.requestTimeStampInto(archiveDigest,
				this.properties.getTimeStampingProperties().getDigestAlgorithm(), wrapper,
				this.properties.getLocalStore(), certificateInfoWrapperFactory);
		notifyEnd(0);
		DigestValue encapsulatedTimeStamp = new DigestValue();
		encapsulatedTimeStamp.setId(XmlUtils.generateId());
		encapsulatedTimeStamp.setValue(cryptoProvider.binToB64(CertificateUtils.encodeContentInfo(token)));
		ArchiveTimeStampEntry archiveTimeStamp = new ArchiveTimeStampEntry();
		archiveTimeStamp.setDigestValue(encapsulatedTimeStamp);
		// Same rule as for the SigAndRefs entry: the method is recorded only when it is not
		// C14N_OMMIT_COMMENTS.
		if (canonicalization != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
			CanonicalizationMethod method = new CanonicalizationMethod();
			method.setValue(canonicalization.toString());
			archiveTimeStamp.setCanonicalizationMethod(method);
		}
		// The new archive time stamp is added to the model's lists and appended as the last child
		// of the template node, after everything it covers.
		qualifyingProperties.getQualifyingProperties().getTemplate().getLists()
				.add(archiveTimeStamp);
		Node parent = qualifyingProperties.getQualifyingProperties().getTemplate().getNode();
		XmlUtils.appendXmlString(parent, new String(archiveTimeStamp.render(qualifyingProperties.getPrefix(), "",
				parent.getOwnerDocument().getXmlEncoding()), STRINGS[0]));
		// Validation data for the time stamp's own certificate follows. Revocation values are
		// switched off, the certificate from the wrapper is verified with a null store, and the
		// verifier's collected certificates and revocation entries go into a new entry appended
		// after the time stamp.
		ArchiveRefsEntry validationData = new ArchiveRefsEntry();
		this.properties.setVerifyWithRevocationValues(false);
		certificateVerifier.verifyCertificate(wrapper.getSigningCertificate(), false, 1, null);
		validationData.setCertificateId(SignatureBuilder.buildCertificateList(certificateVerifier.getValidCertificates()));
		validationData.setCertificateDigest(SignatureBuilder.buildRevocationData(certificateVerifier.getRevocationEntries()));
		qualifyingProperties.getQualifyingProperties().getTemplate().getImages()
				.add(validationData);
		XmlUtils.appendXmlString(parent, new String(validationData.render(qualifyingProperties.getPrefix(), "",
				parent.getOwnerDocument().getXmlEncoding()), STRINGS[0]));
		return signature;
	}

	/**
	 * Adds the complete certificate and revocation references and the certificate and revocation
	 * values to the signature.
	 *
	 * @param signature the signature to extend
	 * @param certificateVerifier the certificate verifier holding the validation data
	 * @return the extended signature
	 */
	private XadesSignature addCompleteReferences(XadesSignature signature, RevocationChecker certificateVerifier)
			throws PasswordException, ProviderException, InvalidBERException, CRLException,
			UnsupportedEncodingException, XmlException, URISyntaxException, Exception {
		// Same search as in addArchiveTimeStamp for the first reference Part that carries a
		// signature element.
		SignatureElement qualifyingProperties = null;
		int objectIndex = 0;
		while (objectIndex < signature.getReferences().size()) {
			qualifyingProperties = ((Part) signature.getReferences().get(objectIndex)).getSignature();
			if (qualifyingProperties != null) {
				break;
			}
			objectIndex++;
		}
		VerifyingProperties properties = new VerifyingProperties();
		properties.setLocalStore(properties.getLocalStore());
		properties.setVerifyingDate(new GregorianCalendar().getTime());
		// The references use the digest algorithm from this.properties. The revocation references
		// are built with the revocation values object as an extra argument, so the values are
		// built first.
		CertificateId certificateValues = SignatureBuilder.buildCertificateList(certificateVerifier.getValidCertificates());
		HeaderDef certificateRefs = SignatureBuilder.buildCertificateChain(
				certificateVerifier.getValidCertificates(), this.properties.getDigestAlgorithm());
		CertificateDigest revocationValues = SignatureBuilder.buildRevocationData(certificateVerifier.getRevocationEntries());
		FooterDef revocationRefs = SignatureBuilder.buildValidationData(
				certificateVerifier.getRevocationEntries(), revocationValues, this.properties.getDigestAlgorithm());
		// The four model slots are replaced rather than merged, while the DOM is only appended to.
		XmlTemplate unsignedProperties = qualifyingProperties.getQualifyingProperties().getTemplate();
		unsignedProperties.setHeader(certificateRefs);
		unsignedProperties.setFooter(revocationRefs);
		unsignedProperties.setStyles(certificateValues);
		unsignedProperties.setLayout(revocationValues);
		Node node = unsignedProperties.getNode();
		if (signature.getIndex() == 1) {
			XmlUtils.appendXmlString(node, new String(certificateRefs.render(qualifyingProperties.getPrefix(), "",
					node.getOwnerDocument().getXmlEncoding()), STRINGS[0]));
			XmlUtils.appendXmlString(node, new String(revocationRefs.render(qualifyingProperties.getPrefix(), "",
					node.getOwnerDocument().getXmlEncoding()), STRINGS[0]));
		} else {
			XmlUtils.appendXmlString(node, new String(certificateRefs.render(qualifyingProperties.getPrefix(), "",
					node.getOwnerDocument().getXmlEncoding()), STRINGS[0]));
			XmlUtils.appendXmlString(node, new String(revocationRefs.render(qualifyingProperties.getPrefix(), "",
					node.getOwnerDocument().getXmlEncoding()), STRINGS[0]));
		}
		Node parent = qualifyingProperties.getQualifyingProperties().getTemplate().getNode();
		// node and parent are the same template node, so the DOM order becomes certificate
		// references, revocation references, certificate values and then revocation values.
		XmlUtils.appendNamespacedXml(parent, certificateValues.render(qualifyingProperties.getPrefix(), "",
				parent.getOwnerDocument().getXmlEncoding()));
		XmlUtils.appendNamespacedXml(parent, revocationValues.render(qualifyingProperties.getPrefix(), "",
				parent.getOwnerDocument().getXmlEncoding()));
		return signature;
	}

	/**
	 * Obtains a time stamp over the signature value and adds it to the signature as a signature
	 * time stamp.
	 *
	 * @param signature the signature to extend
	 * @param certificateVerifier the certificate verifier used when checking the time stamp
	 * @param timeStampVerifier the time stamp verifier used to obtain the time stamp
	 * @return the time of the obtained time stamp
	 * @throws NoSuchFieldException if the signature has no qualifying properties
	 */
	public Date addSignatureTimeStamp(XadesSignature signature, RevocationChecker certificateVerifier,
			TimeStampClient timeStampVerifier) throws IOException, PasswordException, NoSuchFieldException,
			CanonicalizationException, ProviderException, ErrorCodeException,
			UnsupportedEncodingException, CodedException, InvalidBERException, XmlException,
			URISyntaxException, DOMException, TransformerFactoryConfigurationError, TransformerException {
		// notifyStart(0) opens the phase, and each of the three normal return paths below closes
		// it with notifyEnd(0).
		notifyStart(0);
		SignatureElement qualifyingProperties = null;
		// Stops at the first part with a signature element. If no part has one, a
		// NoSuchFieldException is thrown before any request is made.
		for (int index = 0; index < signature.getReferences().size(); index++) {
			qualifyingProperties = ((Part) signature.getReferences().get(index)).getSignature();
			if (qualifyingProperties != null) {
				break;
			}
		}
		if (qualifyingProperties == null) {
			throw new NoSuchFieldException(MessageManager.getMessage(STRINGS[1]));
		}
		TimeStampingResultWrapper wrapper = new TimeStampingResultWrapper();
		if (resultWrapper != null) {
			resultWrapper.setTimeStampingWrapper(wrapper);
		}
		CanonicalizationMethods canonicalization = CanonicalizationMethods
				.fromAlgorithm(signature.getKeyInfo().getOptions().getValue());
		// The time-stamped data is the canonical form of the getObjectInfo node under the
		// algorithm named in getKeyInfo().getOptions(). Its hash, made with the time stamping
		// algorithm, is what the request sends.
		String signatureValue = XmlUtils.canonicalizeToString(canonicalization, signature.getObjectInfo().getNode());
		ContentInfo token = timeStampVerifier.requestTimeStampInto(
				cryptoProvider.hashMessage(signatureValue.getBytes(STRINGS[0]),
						this.properties.getTimeStampingProperties().getDigestAlgorithm()),
				this.properties.getTimeStampingProperties().getDigestAlgorithm(), wrapper,
				this.properties.getLocalStore(), certificateInfoWrapperFactory);
		// The returned token is checked against the same canonical bytes, and the time it yields
		// is this method's result.
		Date date = timeStampVerifier.verifyTimeStampDate(token, signatureValue.getBytes(STRINGS[0]), certificateVerifier,
				null);
		SignedObject timeStamp;
		// getIndex picks the format. Index 1 builds a SectionItem with one TimeStampIncludes and
		// an optional canonicalization method; any other index builds an older SectionDef with a
		// one-element list holding an IncludeUri and no canonicalization method.
		if (signature.getIndex() == 1) {
			DigestValue encapsulatedTimeStamp = new DigestValue();
			encapsulatedTimeStamp.setId(XmlUtils.generateId());
			encapsulatedTimeStamp.setValue(cryptoProvider.binToB64(CertificateUtils.encodeContentInfo(token)));
			TimeStampIncludes include = new TimeStampIncludes();
			include.setUri("" + signature.getObjectInfo().getId());
			SectionItem signatureTimeStamp = new SectionItem();
			signatureTimeStamp.setIncludes(include);
			signatureTimeStamp.setDigestValue(encapsulatedTimeStamp);
			if (canonicalization != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
				CanonicalizationMethod method = new CanonicalizationMethod();
				method.setValue(canonicalization.toString());
				signatureTimeStamp.setCanonicalizationMethod(method);
			}
			timeStamp = signatureTimeStamp;
		} else {
			IncludeUri include = new IncludeUri();
			include.setUri(new URI("" + signature.getObjectInfo().getId()));
			DigestValue encapsulatedTimeStamp = new DigestValue();
			encapsulatedTimeStamp.setId(XmlUtils.generateId());
			encapsulatedTimeStamp.setValue(cryptoProvider.binToB64(CertificateUtils.encodeContentInfo(token)));
			SectionDef legacyTimeStamp = new SectionDef();
			legacyTimeStamp.setDigestValue(encapsulatedTimeStamp);
			ArrayList includes = new ArrayList<>();
			includes.add(include);
			legacyTimeStamp.setIncludes(includes);
			timeStamp = legacyTimeStamp;
		}
		// A complete wrapper chain holding only the new time stamp is built in advance. How much
		// of it is rendered depends on which levels already exist in the signature.
		XmlTemplate unsignedSignatureProperties = new XmlTemplate();
		ArrayList timeStamps = new ArrayList<>();
		timeStamps.add(timeStamp);
		unsignedSignatureProperties.setSections(timeStamps);
		QualifyingProperties unsignedProperties = new QualifyingProperties();
		unsignedProperties.setTemplate(unsignedSignatureProperties);
		// With no qualifying properties element, the whole chain is rendered under the signature
		// element's node and parsed back, so the model's objects get nodes taken from the DOM.
		if (qualifyingProperties.getQualifyingProperties() == null) {
			qualifyingProperties.setQualifyingProperties(QualifyingProperties.parse(
					XmlUtils.appendNamespacedXml(qualifyingProperties.getNode(),
							unsignedProperties.render(qualifyingProperties.getPrefix(), "",
									qualifyingProperties.getNode().getOwnerDocument().getXmlEncoding()))));
			notifyEnd(0);
			return date;
		}
		// Qualifying properties exist but have no template, so only the template is rendered and
		// the appended node is stored on it.
		if (qualifyingProperties.getQualifyingProperties().getTemplate() == null) {
			Node node = XmlUtils.appendNamespacedXml(qualifyingProperties.getQualifyingProperties().getNode(),
					unsignedSignatureProperties.render(qualifyingProperties.getPrefix(), "",
							qualifyingProperties.getQualifyingProperties().getNode().getOwnerDocument()
									.getXmlEncoding()));
			qualifyingProperties.getQualifyingProperties().setTemplate(unsignedSignatureProperties);
			qualifyingProperties.getQualifyingProperties().getTemplate().setNode(node);
			notifyEnd(0);
			return date;
		}
		// Otherwise the time stamp joins the existing section list, or the prepared one-element
		// list becomes that list. Only the time stamp itself is rendered.
		if (qualifyingProperties.getQualifyingProperties().getTemplate()
				.getSections() == null) {
			qualifyingProperties.getQualifyingProperties().getTemplate()
					.setSections(timeStamps);
		} else {
			qualifyingProperties.getQualifyingProperties().getTemplate().getSections()
					.add(timeStamp);
		}
		Node parent = qualifyingProperties.getQualifyingProperties().getTemplate().getNode();
		// The runtime type matches the getIndex choice above. The appended node is stored on the
		// entry so later canonicalization, such as the archive input, can find it.
		if (timeStamp instanceof SectionDef) {
			SectionDef legacyTimeStamp = (SectionDef) timeStamp;
			legacyTimeStamp.setNode(XmlUtils.appendNamespacedXml(parent, legacyTimeStamp.render(
					qualifyingProperties.getPrefix(), "", parent.getOwnerDocument().getXmlEncoding())));
		} else {
			SectionItem signatureTimeStamp = (SectionItem) timeStamp;
			signatureTimeStamp.setNode(XmlUtils.appendNamespacedXml(parent, signatureTimeStamp.render(
					qualifyingProperties.getPrefix(), "", parent.getOwnerDocument().getXmlEncoding())));
		}
		notifyEnd(0);
		return date;
	}

	/**
	 * Checks the signing certificate and collects its validation data.
	 *
	 * @param certificateVerifier the certificate verifier
	 * @param store the local store used when collecting validation data
	 * @return <code>true</code> if the certificate is valid
	 */
	public boolean checkSigningCertificate(RevocationChecker certificateVerifier, LocalStore store)
			throws CodedException {
		// Phase 4 is bracketed on both outcomes.
		notifyStart(4);
		// Checks the signingCertificate field that verify decoded, so this method is meaningful
		// only after verify has run.
		boolean valid = certificateVerifier.isCertificateValid(signingCertificate);
		if (!valid) {
			String subject = "";
			// The subject is needed only for the message. A decoding failure leaves it empty
			// instead of aborting the check.
			try {
				subject = signingCertificate.getInfo().getSubject().getRFC1485();
			} catch (InvalidBERException e) {
				// the subject stays empty when it cannot be decoded
			}
			// Code 1002 reports the invalid certificate, with the subject filled into the message
			// pattern.
			setError(MessageFormat.format(MessageManager.getMessage(STRINGS[30]), subject), 1002);
			notifyEnd(4);
			return false;
		}
		// Only a valid certificate reaches verifyCertificate. After this call, the extension
		// methods read getValidCertificates and getRevocationEntries from the same verifier to
		// build the values and references they write.
		certificateVerifier.verifyCertificate(signingCertificate, true, 1, store);
		notifyEnd(4);
		return true;
	}

	/**
	 * Verifies the signature and, when a new signature type is requested, extends it.
	 *
	 * @param signature the signature to verify
	 * @return <code>true</code> if the signature is valid
	 */
	public boolean verify(XadesSignature signature) throws CanonicalizationException, ProviderException,
			InvalidBERException, NoSuchFieldException, CertificateException, CRLException,
			ErrorCodeException, CodedException, NoSuchAlgorithmException,
			ParserConfigurationException, SAXException, URISyntaxException, TransportException, IOException,
			PasswordException, XmlException, VerificationException, DOMException,
			TransformerFactoryConfigurationError, TransformerException, Exception {
		// Clears the error to an empty message with code -1, so no error from an earlier call
		// remains on this instance.
		setError("", -1);
		// verifyReference and resolveReference read this field instead of a parameter, so it must
		// be set before either one runs.
		this.signature = signature;
		// Revocation values start switched off. They are switched on for XAdES-A both when the
		// local store is prepared and before the final certificate check.
		this.properties.setVerifyWithRevocationValues(false);
		byte[] certificateBytes = SignatureBuilder.getSigningCertificateBytes(signature);
		// The same raw certificate bytes are later hashed for the SigningCertificate digest check
		// and passed to LocalStore.prepareLocalStore.
		signingCertificate = (Certificate) ASN1Util.decode(Certificate.getTemplate(), certificateBytes);
		this.resultWrapper.setSigningCertificate(signingCertificate);
		// The result time starts as the verifying date, and each verified time stamp below
		// overwrites it.
		this.resultWrapper.setTime(this.properties.getVerifyingDate());
		// One RevocationChecker and one TimeStampClient serve the whole verification and any
		// extension. The checker's verification date is moved to each time stamp's date as those
		// are verified.
		RevocationChecker certificateVerifier = new RevocationChecker(this.properties, cryptoProvider,
				this.properties.getVerifyingDate(), this.resultWrapper);
		TimeStampClient timeStampVerifier = new TimeStampClient(this.properties.getTimeStampingProperties());
		SupportedSignatureAlgorithm signatureAlgorithm = SupportedSignatureAlgorithm
				.getFromXMLDSIGConstant(signature.getKeyInfo().getLayout().getValue());
		// Phase 3 covers the reference and signature value checks. notifyEnd(3) is reached only
		// when both pass.
		notifyStart(3);
		Property reference = null;
		// References are checked in order, and the first failure ends verification. A digest
		// mismatch gives code 1003 with the URI, and a FileNotFoundException or any other
		// exception gives code 1999.
		for (int index = 0; index < signature.getKeyInfo().getEntries().size(); index++) {
			try {
				reference = signature.getKeyInfo().getEntries().get(index);
				String uri = "";
				// A reference without a URI is logged and reported with an empty URI text.
				if (reference.getUri() != null) {
					uri = reference.getUri().toASCIIString();
				}
				Log.log(MessageFormat.format(MessageManager.getMessage(STRINGS[16]), reference.getId(), uri));
				if (!verifyReference(reference)) {
					Log.log(MessageManager.getMessage(STRINGS[27]));
					setError(MessageManager.getMessage(STRINGS[25]) + "" + uri, 1003);
					return false;
				}
				Log.log(MessageManager.getMessage(STRINGS[26]));
			} catch (FileNotFoundException e) {
				Log.log(MessageManager.getMessage(STRINGS[21]));
				// The message is built from decoded constants placed around the reference URI and
				// the exception's own message.
				setError(STRINGS[20] + reference.getUri().toASCIIString() + STRINGS[24] + e.getMessage(), 1999);
				return false;
			} catch (Exception e) {
				setError(e.getMessage(), 1999);
				return false;
			}
		}
		String canonicalizationName = signature.getKeyInfo().getOptions().getValue();
		// The signature value is checked over the canonical bytes of the getKeyInfo node, using
		// the algorithm named in its options, against the Base64-decoded getObjectInfo value and
		// the signing certificate. A mismatch gives code 1004.
		String signedInfo = XmlUtils.canonicalizeToString(CanonicalizationMethods.fromAlgorithm(canonicalizationName),
				signature.getKeyInfo().getNode());
		byte[] signatureValue = cryptoProvider.b64ToBin(signature.getObjectInfo().getValue());
		Log.log(MessageManager.getMessage(STRINGS[22]));
		if (!cryptoProvider.verifySignature(signedInfo.getBytes(STRINGS[0]), signatureValue, signatureAlgorithm,
				signingCertificate)) {
			setError(MessageManager.getMessage(STRINGS[23]), 1004);
			return false;
		}
		Log.log(MessageManager.getMessage(STRINGS[18]));
		notifyEnd(3);
		SignatureElement qualifyingProperties = null;
		Envelope x509Data = null;
		// XML-DSig signatures leave qualifyingProperties null. The XAdES-only steps below are
		// guarded by the same isXMLDSIG test.
		if (!signature.getSignatureType().isXMLDSIG()) {
			qualifyingProperties = SignatureBuilder.getSignatureElement(signature);
			if (signature.getSignedProperties() != null) {
				x509Data = SignatureBuilder.getX509Data(signature);
			}
		}
		// For XAdES-A the chain is built from a store that LocalStore.prepareLocalStore assembles
		// from the qualifying properties, X509 data and certificate bytes, and revocation values
		// are switched on. Other types use the configured local store.
		if (this.resultWrapper != null) {
			if (signature.getSignatureType() == SignatureType.XAdES_A) {
				LocalStore store = LocalStore.prepareLocalStore(qualifyingProperties, x509Data, cryptoProvider,
						certificateBytes);
				this.resultWrapper.setCertPath(CertificateUtils.getChainAtDate(signingCertificate, store,
						certificateInfoWrapperFactory, this.properties.getVerifyingDate()));
				this.properties.setVerifyWithRevocationValues(true);
				this.resultWrapper.setVerifyingLocalStore(store);
			} else {
				this.resultWrapper.setCertPath(CertificateUtils.getChainAtDate(signingCertificate,
						this.properties.getLocalStore(), certificateInfoWrapperFactory,
						this.properties.getVerifyingDate()));
				this.resultWrapper.setVerifyingLocalStore(this.properties.getLocalStore());
			}
			if (!signature.getSignatureType().isXMLDSIG()) {
				this.resultWrapper.setAttributes(
						SignatureBuilder.buildSignatureDetails(qualifyingProperties.getSignedProperties()));
			}
		}
		if (qualifyingProperties != null) {
			DataObjectProperties dataObjectProperties = qualifyingProperties.getSignedProperties()
					.getSignedDataObjectProperties();
			if (dataObjectProperties != null) {
				// Only the first data object time stamp is parsed into the content time stamping
				// wrapper, and any further ones are ignored.
				DataObjectsTimeStamp[] contentTimeStamps = dataObjectProperties.getTimeStamps().toArray(new DataObjectsTimeStamp[0]);
				if (contentTimeStamps.length > 0) {
					TimeStampingResultWrapper contentWrapper = CertificateUtils.parseTimeStamp(
							cryptoProvider.b64ToBin(contentTimeStamps[0].getDigestValue().getValue()),
							this.properties.getLocalStore(), certificateInfoWrapperFactory);
					if (this.resultWrapper != null) {
						this.resultWrapper.setContentTimeStampingWrapper(contentWrapper);
					}
				}
			}
		}
		String timeStampId = this.properties.getTimeStampId();
		if (timeStampId != null && timeStampId.length() >= 0) {
			notifyStart(7);
			// A time stamp id in the properties selects one signature time stamp. A template index
			// of 0 means the older SectionDef format, found by id only; any other index searches
			// SectionItems by id or hash.
			if (qualifyingProperties.getQualifyingProperties().getTemplate().getIndex() == 0) {
				SectionDef timeStamp = findLegacySignatureTimeStamp(qualifyingProperties,
						this.properties.getTimeStampId());
				// The older format is always checked over the C14N_OMMIT_COMMENTS form of its
				// first included node in the original document.
				byte[] token = cryptoProvider.b64ToBin(timeStamp.getDigestValue().getValue());
				Node node = resolveReference(timeStamp.getIncludes().get(0).getUri().toString());
				String data = XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N_OMMIT_COMMENTS, node);
				// The checker's date is set to now while the time stamp itself is verified. It is
				// then moved to the proven date, so later certificate checks run at that time.
				certificateVerifier.setVerificationDate(new GregorianCalendar().getTime());
				Date date = timeStampVerifier.verifyEncodedTimeStampDate(token, data.getBytes(STRINGS[0]), certificateVerifier,
						this.resultWrapper.getVerifyingLocalStore());
				if (this.resultWrapper != null) {
					this.resultWrapper.setTime(date);
					this.resultWrapper.setTimeStampingWrapper(CertificateUtils.parseTimeStamp(token,
							this.properties.getLocalStore(), certificateInfoWrapperFactory));
				}
				certificateVerifier.setVerificationDate(date);
			} else {
				SectionItem timeStamp = findSignatureTimeStamp(qualifyingProperties,
						this.properties.getTimeStampId());
				// C14N_OMMIT_COMMENTS is used when the entry names no canonicalization method.
				CanonicalizationMethods canonicalization = CanonicalizationMethods.C14N_OMMIT_COMMENTS;
				if (timeStamp.getCanonicalizationMethod() != null) {
					canonicalization = CanonicalizationMethods
							.fromAlgorithm(timeStamp.getCanonicalizationMethod().getValue());
				}
				byte[] token = cryptoProvider.b64ToBin(timeStamp.getDigestValue().getValue());
				Node node;
				// With an include URI, the referenced node is serialized, parsed into a standalone
				// document and looked up again by the URI without its first character, so it is
				// canonicalized outside its original context. Without one, the getObjectInfo node
				// is used.
				if (timeStamp.getIncludes() != null && timeStamp.getIncludes().getUri() != null) {
					Document document = XmlUtils.parseDocumentBytes(XmlUtil
							.serializeNode(resolveReference(timeStamp.getIncludes().getUri().toString())));
					String uri = timeStamp.getIncludes().getUri().toString();
					node = XmlUtils.findNodeInDocument(uri.substring(1, uri.length()), document);
				} else {
					node = signature.getObjectInfo().getNode();
				}
				String data = XmlUtils.canonicalizeToString(canonicalization, node);
				certificateVerifier.setVerificationDate(new GregorianCalendar().getTime());
				Date date;
				// The first attempt uses the standalone copy. If it fails with ErrorCodeException
				// and an include URI exists, one retry is made, and a second failure propagates.
				try {
					date = timeStampVerifier.verifyEncodedTimeStampDate(token, data.getBytes(STRINGS[0]), certificateVerifier,
							this.resultWrapper.getVerifyingLocalStore());
				} catch (ErrorCodeException e) {
					// retry with the included node taken directly from the signed document
					if (timeStamp.getIncludes() == null || timeStamp.getIncludes().getUri() == null) {
						throw e;
					}
					Node includedNode = resolveReference(timeStamp.getIncludes().getUri().toString());
					String includedData = XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N_OMMIT_COMMENTS,
							includedNode);
					date = timeStampVerifier.verifyEncodedTimeStampDate(token, includedData.getBytes(STRINGS[0]),
							certificateVerifier, this.resultWrapper.getVerifyingLocalStore());
				}
				if (this.resultWrapper != null) {
					this.resultWrapper.setTime(date);
					this.resultWrapper.setTimeStampingWrapper(CertificateUtils.parseTimeStamp(token,
							this.properties.getLocalStore(), certificateInfoWrapperFactory));
				}
				certificateVerifier.setVerificationDate(date);
			}
			notifyEnd(7);
		}
		if (!signature.getSignatureType().isXMLDSIG()) {
			boolean certificateMatches = false;
			// A matching entry needs a serial number text equal to the decoded certificate's
			// serial toString and, when getIssuerSerial returns one, an equal issuer
			// X500Principal. The certificate bytes hashed with the entry's algorithm must also
			// equal its Base64 digest.
			SigningCertificate signingCertificates = qualifyingProperties.getSignedProperties()
					.getSignedSignatureProperties().getSigningCertificate();
			for (int index = 0; index < signingCertificates.getCertificates().size(); index++) {
				Cert cert = signingCertificates.getCertificates().get(index);
				String serialNumber = cert.getIssuerSerial().getSerialNumber().getText();
				if (!serialNumber.equals(signingCertificate.getInfo().getSerialNumber().toString())) {
					continue;
				}
				X509IssuerSerial issuerSerial = SignatureBuilder.getIssuerSerial(signature);
				if (issuerSerial != null) {
					X500Principal issuerName = new X500Principal(issuerSerial.getIssuerName());
					if (!new X500Principal(cert.getIssuerSerial().getIssuerName()).equals(issuerName)) {
						// An issuer mismatch on a matching serial ends the search at once, leaving
						// certificateMatches unchanged.
						break;
					}
				}
				SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm
						.fromUri(cert.getDigestMethod().getValue());
				// A later entry with the same serial and issuer overwrites an earlier result, so
				// the outcome is decided by the last such entry.
				certificateMatches = FileUtils.equalBytes(cryptoProvider.hashMessage(certificateBytes, digestAlgorithm),
						cryptoProvider.b64ToBin(cert.getDigestValue().getText()));
				if (digestAlgorithm == null) {
					String message = MessageFormat.format(MessageManager.getMessage(STRINGS[19]),
							cert.getDigestMethod().getValue());
					throw new NoSuchAlgorithmException(message);
				}
			}
			// No match records code 1006 and also throws, whereas the reference and signature
			// value checks return false.
			if (!certificateMatches) {
				setError(MessageManager.getMessage(STRINGS[17]), 1006);
				throw new VerificationException(MessageManager.getMessage(STRINGS[17]), 1006);
			}
		}
		if (signature.getSignatureType() == SignatureType.XAdES_A) {
			notifyStart(7);
			// For XAdES-A every stored time stamp is verified in turn: archive time stamps, then
			// rows, then cells, then signature time stamps. Each one updates the result time and
			// wrapper.
			XmlTemplate unsignedProperties = qualifyingProperties.getQualifyingProperties().getTemplate();
			ArrayList archiveTimeStamps = unsignedProperties.getLists();
			// archive time stamps are checked from the newest to the oldest
			for (int index = archiveTimeStamps.size(); index > 0; index--) {
				ArchiveTimeStampEntry archiveTimeStamp = (ArchiveTimeStampEntry) archiveTimeStamps.get(index - 1);
				byte[] token = cryptoProvider.b64ToBin(archiveTimeStamp.getDigestValue().getValue());
				// The digest this archive time stamp must cover is recomputed, and a null result
				// gives code 1006 with a thrown exception. verifyEncodedTimeStampDate2 takes this
				// digest rather than the raw data.
				byte[] archiveDigest = SignatureBuilder.computeArchiveTimeStampDigest(signature, archiveTimeStamp,
						this.properties);
				if (archiveDigest == null) {
					setError(MessageManager.getMessage(STRINGS[28]), 1006);
					throw new VerificationException(MessageManager.getMessage(STRINGS[28]), 1006);
				}
				Date date = timeStampVerifier.verifyEncodedTimeStampDate2(token, archiveDigest, certificateVerifier,
						this.resultWrapper.getVerifyingLocalStore());
				if (this.resultWrapper != null) {
					this.resultWrapper.setTime(date);
					this.resultWrapper.setTimeStampingWrapper(CertificateUtils.parseTimeStamp(token,
							this.properties.getLocalStore(), certificateInfoWrapperFactory));
				}
				// The newer time stamp's date becomes the checker's date before the next, older
				// one is checked, so each older time stamp is validated at the time proven by the
				// newer one.
				certificateVerifier.setVerificationDate(date);
			}
			// the time stamped data is the same for all time stamps of one kind, so it is computed once
			String canonicalData = null;
			// Rows and cells do not move the checker's date. Only the result time and the time
			// stamping wrapper change.
			for (Object item : unsignedProperties.getRows()) {
				RefsTimeStampEntry timeStamp = (RefsTimeStampEntry) item;
				if (canonicalData == null) {
					canonicalData = SignatureBuilder.canonicalizeRefsOnlyTimeStampInput(signature, timeStamp);
				}
				byte[] token = cryptoProvider.b64ToBin(timeStamp.getDigestValue().getValue());
				Date date = timeStampVerifier.verifyEncodedTimeStampDate(token, canonicalData.getBytes(STRINGS[0]),
						certificateVerifier, this.resultWrapper.getVerifyingLocalStore());
				if (this.resultWrapper != null) {
					this.resultWrapper.setTime(date);
					this.resultWrapper.setTimeStampingWrapper(CertificateUtils.parseTimeStamp(token,
							this.properties.getLocalStore(), certificateInfoWrapperFactory));
				}
			}
			// Reset so the cells build their own input instead of reusing the rows' input.
			canonicalData = null;
			for (Object item : unsignedProperties.getCells()) {
				CellItem timeStamp = (CellItem) item;
				if (canonicalData == null) {
					canonicalData = SignatureBuilder.canonicalizeSigAndRefsTimeStampInput(signature, timeStamp);
				}
				byte[] token = cryptoProvider.b64ToBin(timeStamp.getDigestValue().getValue());
				Date date = timeStampVerifier.verifyEncodedTimeStampDate(token, canonicalData.getBytes(STRINGS[0]),
						certificateVerifier, this.resultWrapper.getVerifyingLocalStore());
				if (this.resultWrapper != null) {
					this.resultWrapper.setTime(date);
					this.resultWrapper.setTimeStampingWrapper(CertificateUtils.parseTimeStamp(token,
							this.properties.getLocalStore(), certificateInfoWrapperFactory));
				}
			}
			// A section may hold either format. The SectionItem cast is tried first, and a
			// ClassCastException switches to the SectionDef handling.
			for (int index = 0; index < unsignedProperties.getSections().size(); index++) {
				Object element = unsignedProperties.getSections().get(index);
				try {
					SectionItem timeStamp = (SectionItem) element;
					CanonicalizationMethods canonicalization = CanonicalizationMethods.C14N_OMMIT_COMMENTS;
					if (timeStamp.getCanonicalizationMethod() != null) {
						canonicalization = CanonicalizationMethods
								.fromAlgorithm(timeStamp.getCanonicalizationMethod().getValue());
					}
					byte[] token = cryptoProvider.b64ToBin(timeStamp.getDigestValue().getValue());
					Node node;
					if (timeStamp.getIncludes() != null && timeStamp.getIncludes().getUri() != null) {
						// Unlike the selected time stamp check, the first attempt here uses the
						// node in the original document, and the retry uses a standalone copy.
						node = resolveReference(timeStamp.getIncludes().getUri().toString());
					} else {
						node = signature.getObjectInfo().getNode();
					}
					String data = XmlUtils.canonicalizeToString(canonicalization, node);
					Date date;
					try {
						date = timeStampVerifier.verifyEncodedTimeStampDate(token, data.getBytes(STRINGS[0]), certificateVerifier,
								this.resultWrapper.getVerifyingLocalStore());
					} catch (ErrorCodeException e) {
						// retry with the included node taken from a standalone copy of the document
						if (timeStamp.getIncludes() == null || timeStamp.getIncludes().getUri() == null) {
							throw e;
						}
						Document document = XmlUtils.parseDocumentBytes(XmlUtil.serializeNode(node));
						String uri = timeStamp.getIncludes().getUri().toString();
						Node includedNode = XmlUtils.findNodeInDocument(uri.substring(1, uri.length()), document);
						date = timeStampVerifier.verifyEncodedTimeStampDate(token,
								XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N_OMMIT_COMMENTS, includedNode)
										.getBytes(STRINGS[0]),
								certificateVerifier, this.resultWrapper.getVerifyingLocalStore());
						// The checker's date moves here only when the retry was needed. A
						// first-attempt success leaves it unchanged.
						certificateVerifier.setVerificationDate(date);
					}
					if (this.resultWrapper != null) {
						this.resultWrapper.setTime(date);
						this.resultWrapper.setTimeStampingWrapper(CertificateUtils.parseTimeStamp(token,
								this.properties.getLocalStore(), certificateInfoWrapperFactory));
					}
				} catch (ClassCastException e) {
					// the time stamp has the older format
					SectionDef legacyTimeStamp = (SectionDef) element;
					byte[] token = cryptoProvider.b64ToBin(legacyTimeStamp.getDigestValue().getValue());
					// As in the selected time stamp check, the older format uses the first include
					// and C14N_OMMIT_COMMENTS, and here it always moves the checker's date.
					Node node = resolveReference(legacyTimeStamp.getIncludes().get(0).getUri().toString());
					Date date = timeStampVerifier.verifyEncodedTimeStampDate(token,
							XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N_OMMIT_COMMENTS, node)
									.getBytes(STRINGS[0]),
							certificateVerifier, this.resultWrapper.getVerifyingLocalStore());
					if (this.resultWrapper != null) {
						this.resultWrapper.setTime(date);
						this.resultWrapper.setTimeStampingWrapper(CertificateUtils.parseTimeStamp(token,
								this.properties.getLocalStore(), certificateInfoWrapperFactory));
					}
					certificateVerifier.setVerificationDate(date);
				}
			}
			notifyEnd(7);
		}
		// Extension happens only after all the checks above have passed, and only for XAdES
		// signatures. BES to T adds a signature time stamp; BES or T to C adds a missing time
		// stamp, checks the certificate and adds complete references; any other type to A adds
		// what it needs plus an archive time stamp; A with A_REFRESH adds another archive time
		// stamp.
		SignatureType newType = this.properties.getNewSignatureType();
		if (newType != null && !signature.getSignatureType().isXMLDSIG()) {
			if (this.properties.getNewSignatureType().equals(SignatureType.XAdES_T)
					&& signature.getSignatureType().equals(SignatureType.XAdES_BES)) {
				// The new time stamp's date becomes both the result time and the checker's date,
				// so the final certificate check is made at that time.
				Date date = addSignatureTimeStamp(signature, certificateVerifier, timeStampVerifier);
				if (this.resultWrapper != null) {
					this.resultWrapper.setTime(date);
				}
				certificateVerifier.setVerificationDate(date);
				return checkSigningCertificate(certificateVerifier, this.resultWrapper.getVerifyingLocalStore());
			}
			if (this.properties.getNewSignatureType().equals(SignatureType.XAdES_C)
					&& (signature.getSignatureType().equals(SignatureType.XAdES_BES)
							|| signature.getSignatureType().equals(SignatureType.XAdES_T))) {
				if (signature.getSignatureType().equals(SignatureType.XAdES_C)) {
					return checkSigningCertificate(certificateVerifier, this.resultWrapper.getVerifyingLocalStore());
				}
				// A T signature already holds a signature time stamp, so only BES gets one here.
				if (signature.getSignatureType().equals(SignatureType.XAdES_BES)) {
					Date date = addSignatureTimeStamp(signature, certificateVerifier, timeStampVerifier);
					if (this.resultWrapper != null) {
						this.resultWrapper.setTime(date);
					}
					certificateVerifier.setVerificationDate(date);
				}
				// The certificate is checked before references are added, and that call leaves in
				// the verifier the certificates and revocation entries that addCompleteReferences
				// writes.
				if (!checkSigningCertificate(certificateVerifier, this.resultWrapper.getVerifyingLocalStore())) {
					return false;
				}
				addCompleteReferences(signature, certificateVerifier);
				return true;
			}
		}
		newType = this.properties.getNewSignatureType();
		if (SignatureType.XAdES_A.equals(newType) && signature.getSignatureType() != SignatureType.XAdES_A
				&& !signature.getSignatureType().isXMLDSIG()) {
			// For BES the certificate is checked before the time stamp is added, and the archive
			// time stamp follows directly. Neither branch calls addCompleteReferences.
			if (signature.getSignatureType().equals(SignatureType.XAdES_BES)) {
				if (!checkSigningCertificate(certificateVerifier, this.resultWrapper.getVerifyingLocalStore())) {
					return false;
				}
				Date date = addSignatureTimeStamp(signature, certificateVerifier, timeStampVerifier);
				if (this.resultWrapper != null) {
					this.resultWrapper.setTime(date);
				}
				certificateVerifier.setVerificationDate(date);
				addArchiveTimeStamp(signature, certificateVerifier, timeStampVerifier);
				return true;
			}
			if (!checkSigningCertificate(certificateVerifier, this.resultWrapper.getVerifyingLocalStore())) {
				return false;
			}
			addArchiveTimeStamp(signature, certificateVerifier, timeStampVerifier);
			return true;
		}
		// A refresh adds one more archive time stamp over the already verified XAdES-A signature,
		// then falls through to the final certificate check.
		if (this.properties.getNewSignatureType() == SignatureType.XAdES_A_REFRESH
				&& signature.getSignatureType() == SignatureType.XAdES_A) {
			addArchiveTimeStamp(signature, certificateVerifier, timeStampVerifier);
		}
		// addArchiveTimeStamp switches revocation values off, so for XAdES-A they are switched
		// back on before the final check.
		if (signature.getSignatureType() == SignatureType.XAdES_A) {
			this.properties.setVerifyWithRevocationValues(true);
		}
		// Every case not returned above, including XML-DSig signatures and type pairs that match
		// no extension, ends with the certificate check at the checker's current date.
		return checkSigningCertificate(certificateVerifier, this.resultWrapper.getVerifyingLocalStore());
	}

	/**
	 * Gets the signing certificate of the last verified signature.
	 *
	 * @return the signing certificate
	 */
	public Certificate getSigningCertificate() {
		// Null until verify decodes a certificate. Afterwards it holds the last decoded
		// certificate, even when later steps of verify failed.
		return signingCertificate;
	}
}
