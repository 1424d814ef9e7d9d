package pl.com.galmelix.xml.signing;

import org.mozilla.jss.pkix.primitive.Name;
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

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.mozilla.jss.asn1.InvalidBERException;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import pl.com.galmelix.asn1.Asn1Utils;
import pl.com.galmelix.crypto.common.utils.ByteArrays;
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
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider2;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.validation.CertificateVerificationException;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.validation.TimeStampVerificationException;
import pl.com.galmelix.validation.TimeStampVerifier;
import pl.com.galmelix.xml.NodeSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.document.CanonicalizationMethod;
import pl.com.galmelix.xml.dsig.Reference;
import pl.com.galmelix.xml.dsig.X509Data;
import pl.com.galmelix.xml.dsig.X509IssuerSerial;
import pl.com.galmelix.xml.dsig.XmlObject;
import pl.com.galmelix.xml.dsig.XmlSignature;
import pl.com.galmelix.xml.elements.AllDataObjectsTimeStamp;
import pl.com.galmelix.xml.xades.Cert;
import pl.com.galmelix.xml.elements.CertificateId;
import pl.com.galmelix.xml.elements.CompleteCertificateRefs;
import pl.com.galmelix.xml.elements.CompleteRevocationRefs;
import pl.com.galmelix.xml.elements.EncapsulatedTimeStamp;
import pl.com.galmelix.xml.elements.Include;
import pl.com.galmelix.xml.elements.LegacySignatureTimeStamp;
import pl.com.galmelix.xml.elements.QualifyingProperties;
import pl.com.galmelix.xml.elements.RevocationValues;
import pl.com.galmelix.xml.elements.SignedDataObjectProperties;
import pl.com.galmelix.xml.xades.SigningCertificate;
import pl.com.galmelix.xml.elements.TimeStampProperty;
import pl.com.galmelix.xml.elements.UnsignedProperties;
import pl.com.galmelix.xml.elements.UnsignedSignatureProperties;
import pl.com.galmelix.xml.elements.timestamps.ArchiveTimeStamp;
import pl.com.galmelix.xml.elements.timestamps.RefsOnlyTimeStamp;
import pl.com.galmelix.xml.elements.timestamps.SigAndRefsTimeStamp;
import pl.com.galmelix.xml.elements.timestamps.SignatureTimeStamp;
import pl.com.galmelix.xml.elements.timestamps.TimeStampInclude;
import pl.com.galmelix.xml.elements.timestamps.TimeStampValidationData;
import org.apache.xml.security.c14n.CanonicalizationException;

/**
 * The <code>XadesVerifier</code> class verifies XML-DSig and XAdES signatures and can extend
 * a verified signature to a higher XAdES form.
 */
public class XadesVerifier extends VerifyingAdapterBase {

	/** The crypto provider used for hashing, encoding and signature checks. */
	private CryptoProvider2 cryptoProvider;

	/** The signature currently being verified. */
	private XmlSignature signature;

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
		String[] decoded = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			for (int position = 0; position < chars.length; position++) {
				chars[position] = (char) (chars[position] ^ keyAt(position));
			}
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
		this.certificateInfoWrapperFactory = certificateInfoWrapperFactory;
	}

	@Override
	public void setVerifyingProperties(VerifyingProperties verifyingProperties) {
		this.verifyingProperties = verifyingProperties;
	}

	@Override
	public void setCryptoProvider(CryptoProvider2 provider) {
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
		id = reference.substring(1, reference.length());
		return XmlUtils.findElementById(id, signature.getNode().getOwnerDocument());
	}

	/**
	 * Finds a signature time stamp of the older format by its encapsulated time stamp id.
	 *
	 * @param qualifyingProperties the qualifying properties to search
	 * @param id the time stamp id
	 * @return the matching time stamp
	 * @throws NoSuchFieldException if no time stamp matches
	 */
	private LegacySignatureTimeStamp findLegacySignatureTimeStamp(QualifyingProperties qualifyingProperties,
			String id) throws NoSuchFieldException {
		if (qualifyingProperties.getUnsignedProperties() != null
				&& qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties() != null
				&& qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties()
						.getSignatureTimeStamps() != null) {
			for (int index = 0; index < qualifyingProperties.getUnsignedProperties()
					.getUnsignedSignatureProperties().getSignatureTimeStamps().size(); index++) {
				LegacySignatureTimeStamp timeStamp = (LegacySignatureTimeStamp) qualifyingProperties
						.getUnsignedProperties().getUnsignedSignatureProperties().getSignatureTimeStamps()
						.get(index);
				if (id.equals(timeStamp.getEncapsulatedTimeStamp().getId())) {
					return timeStamp;
				}
			}
		}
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
	private SignatureTimeStamp findSignatureTimeStamp(QualifyingProperties qualifyingProperties, String id)
			throws NoSuchFieldException, ProviderException {
		PublicProvider provider = null;
		if (qualifyingProperties.getUnsignedProperties() != null
				&& qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties() != null
				&& qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties()
						.getSignatureTimeStamps() != null) {
			for (int index = 0; index < qualifyingProperties.getUnsignedProperties()
					.getUnsignedSignatureProperties().getSignatureTimeStamps().size(); index++) {
				SignatureTimeStamp timeStamp = (SignatureTimeStamp) qualifyingProperties.getUnsignedProperties()
						.getUnsignedSignatureProperties().getSignatureTimeStamps().get(index);
				if (id.equals("")) {
					return timeStamp;
				}
				if (id.equals(timeStamp.getEncapsulatedTimeStamp().getId())) {
					return timeStamp;
				}
				if (provider == null) {
					provider = new PublicProvider();
				}
				String hash = provider.binToB64(provider.hashMessage(
						timeStamp.getEncapsulatedTimeStamp().getValue().getBytes(), SupportedDigestAlgorithm.SHA1));
				if (id.equals(hash)) {
					return timeStamp;
				}
			}
		}
		throw new NoSuchFieldException(MessageManager.getMessage(STRINGS[29]));
	}

	/**
	 * Checks the digest of a single signed reference.
	 *
	 * @param reference the reference
	 * @return <code>true</code> if the computed digest equals the stored one
	 */
	private boolean verifyReference(Reference reference) throws CanonicalizationException,
			ParserConfigurationException, SAXException, NoSuchFieldException, URISyntaxException,
			TransportException, IOException, ProviderException, TransformerFactoryConfigurationError,
			TransformerException, NoSuchAlgorithmException {
		byte[] digest = DigestUtils.digestReference(signature, reference, verifyingProperties.getSignedDataBuffer(),
				verifyingResult, verifyingProperties);
		return ByteArrays.areEqual(cryptoProvider.b64ToBin(reference.getDigestValue().getValue()), digest);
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
	private XmlSignature addArchiveTimeStamp(XmlSignature signature, RevocationChecker certificateVerifier,
			TimeStampVerifier timeStampVerifier) throws CanonicalizationException, NoSuchFieldException,
			SAXException, IOException, XmlException, URISyntaxException, ParserConfigurationException,
			TransportException, ProviderException, TransformerFactoryConfigurationError, TransformerException,
			PasswordException, TimeStampVerificationException, CRLException, NoSuchAlgorithmException,
			CertificateVerificationException {
		CanonicalizationMethods canonicalization = CanonicalizationMethods
				.getFromString(signature.getSignedInfo().getCanonicalizationMethod().getValue());
		String sigAndRefsInput = "";
		String signatureValue = XadesUtils.canonicalizeSignatureValue(signature, canonicalization);
		String signatureTimeStamps = XadesUtils.canonicalizeSignatureTimeStamps(signature, canonicalization);
		QualifyingProperties qualifyingProperties = null;
		int objectIndex = 0;
		while (objectIndex < signature.getObjects().size()) {
			qualifyingProperties = ((XmlObject) signature.getObjects().get(objectIndex)).getQualifyingProperties();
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
		UnsignedSignatureProperties unsignedProperties = ((XmlObject) signature.getObjects().get(objectIndex))
				.getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties();
		if (unsignedProperties.getCompleteCertificateRefs() != null) {
			completeCertificateRefs = XmlUtils.canonicalize(canonicalization,
					unsignedProperties.getCompleteCertificateRefs().getNode());
		}
		if (unsignedProperties.getCompleteRevocationRefs() != null) {
			completeRevocationRefs = XmlUtils.canonicalize(canonicalization,
					unsignedProperties.getCompleteRevocationRefs().getNode());
		}
		if (unsignedProperties.getAttributeCertificateRefs() != null) {
			attributeCertificateRefs = XmlUtils.canonicalize(canonicalization,
					unsignedProperties.getAttributeCertificateRefs().getNode());
		}
		if (unsignedProperties.getAttributeRevocationRefs() != null) {
			attributeRevocationRefs = XmlUtils.canonicalize(canonicalization,
					unsignedProperties.getAttributeRevocationRefs().getNode());
		}
		if (signature.getSignatureType() == SignatureType.XAdES_C) {
			sigAndRefsInput = sigAndRefsInput + signatureValue;
			for (String name : unsignedProperties.getPropertyOrder()) {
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
			byte[] sigAndRefsDigest = cryptoProvider.hashMessage(sigAndRefsInput.getBytes(),
					verifyingProperties.getTimeStampingProperties().getDigestAlgorithm());
			startStage(0);
			TimeStampingResultWrapper wrapper = new TimeStampingResultWrapper();
			if (verifyingResult != null) {
				verifyingResult.setTimeStampingWrapper(wrapper);
			}
			ContentInfo token = timeStampVerifier.requestTimeStamp(sigAndRefsDigest,
					verifyingProperties.getTimeStampingProperties().getDigestAlgorithm(), wrapper,
					verifyingProperties.getLocalStore(), certificateInfoWrapperFactory);
			finishStage(0);
			EncapsulatedTimeStamp encapsulatedTimeStamp = new EncapsulatedTimeStamp();
			encapsulatedTimeStamp.setId(XmlUtils.generateId());
			encapsulatedTimeStamp.setValue(cryptoProvider.binToB64(Asn1Utils.encode(token)));
			SigAndRefsTimeStamp sigAndRefsTimeStamp = new SigAndRefsTimeStamp();
			sigAndRefsTimeStamp.setEncapsulatedTimeStamp(encapsulatedTimeStamp);
			if (canonicalization != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
				CanonicalizationMethod method = new CanonicalizationMethod();
				method.setValue(canonicalization.toString());
				sigAndRefsTimeStamp.setCanonicalizationMethod(method);
			}
			unsignedProperties.getSigAndRefsTimeStamps().add(sigAndRefsTimeStamp);
			Node parent = unsignedProperties.getNode();
			sigAndRefsNode = XmlUtils.appendXml(parent,
					new String(sigAndRefsTimeStamp.toXml(qualifyingProperties.getPrefix(), "",
							parent.getOwnerDocument().getXmlEncoding()), STRINGS[0]));
		}
		MessageDigest digest = MessageDigest
				.getInstance(verifyingProperties.getTimeStampingProperties().getDigestAlgorithm().toString());
		XadesUtils.digestReferencedData(signature, verifyingProperties, digest);
		String signedInfo = XmlUtils.canonicalize(canonicalization, signature.getSignedInfo().getNode());
		String signatureValueElement = XmlUtils.canonicalize(canonicalization,
				signature.getSignatureValue().getNode());
		String keyInfo = "";
		if (signature.getKeyInfo() != null) {
			keyInfo = XmlUtils.canonicalize(canonicalization, signature.getKeyInfo().getNode());
		}
		String counterSignatures = "";
		for (int index = 0; index < signature.getCounterSignatures().length; index++) {
			counterSignatures = counterSignatures
					+ XmlUtils.canonicalize(canonicalization, signature.getCounterSignatures()[index].getNode());
		}
		// a time stamp added above has no node of its own yet, so the node created for it is used
		String sigAndRefsTimeStamps = "";
		for (int index = 0; index < unsignedProperties.getSigAndRefsTimeStamps().size(); index++) {
			SigAndRefsTimeStamp timeStamp = (SigAndRefsTimeStamp) unsignedProperties.getSigAndRefsTimeStamps()
					.get(index);
			if (timeStamp.getNode() == null && sigAndRefsNode != null) {
				sigAndRefsTimeStamps = sigAndRefsTimeStamps + XmlUtils.canonicalize(canonicalization, sigAndRefsNode);
			} else {
				sigAndRefsTimeStamps = sigAndRefsTimeStamps
						+ XmlUtils.canonicalize(canonicalization, timeStamp.getNode());
			}
		}
		String refsOnlyTimeStamps = "";
		for (int index = 0; index < unsignedProperties.getRefsOnlyTimeStamps().size(); index++) {
			RefsOnlyTimeStamp timeStamp = (RefsOnlyTimeStamp) unsignedProperties.getRefsOnlyTimeStamps()
					.get(index);
			if (timeStamp.getNode() == null && sigAndRefsNode != null) {
				refsOnlyTimeStamps = refsOnlyTimeStamps + XmlUtils.canonicalize(canonicalization, sigAndRefsNode);
			} else {
				refsOnlyTimeStamps = refsOnlyTimeStamps + XmlUtils.canonicalize(canonicalization, timeStamp.getNode());
			}
		}
		String certificateValues = "";
		Node certificateValuesNode = null;
		String revocationValues = "";
		Node revocationValuesNode = null;
		if (unsignedProperties.getCertificateValues() == null) {
			CertificateId createdCertificateValues = XadesUtils
					.createCertificateValues(certificateVerifier.getValidCertificates());
			unsignedProperties.setCertificateValues(createdCertificateValues);
			Node parent = unsignedProperties.getNode();
			certificateValuesNode = XmlUtils.appendXml(parent,
					new String(createdCertificateValues.toXml(qualifyingProperties.getPrefix(), "",
							parent.getOwnerDocument().getXmlEncoding()), STRINGS[0]));
		}
		if (unsignedProperties.getRevocationValues() == null) {
			RevocationValues createdRevocationValues = XadesUtils
					.createRevocationValues(certificateVerifier.getRevocationEntries());
			unsignedProperties.setRevocationValues(createdRevocationValues);
			Node parent = unsignedProperties.getNode();
			revocationValuesNode = XmlUtils.appendXml(parent,
					new String(createdRevocationValues.toXml(qualifyingProperties.getPrefix(), "",
							parent.getOwnerDocument().getXmlEncoding()), STRINGS[0]));
		}
		if (unsignedProperties.getCertificateValues() != null) {
			if (unsignedProperties.getCertificateValues().getNode() == null && certificateValuesNode != null) {
				certificateValues = certificateValues + XmlUtils.canonicalize(canonicalization, certificateValuesNode);
			} else {
				certificateValues = certificateValues
						+ XmlUtils.canonicalize(canonicalization, unsignedProperties.getCertificateValues().getNode());
			}
		}
		if (unsignedProperties.getRevocationValues() != null) {
			if (unsignedProperties.getRevocationValues().getNode() == null && revocationValuesNode != null) {
				revocationValues = revocationValues + XmlUtils.canonicalize(canonicalization, revocationValuesNode);
			} else {
				revocationValues = revocationValues
						+ XmlUtils.canonicalize(canonicalization, unsignedProperties.getRevocationValues().getNode());
			}
		}
		String attributeCertificateValues = "";
		if (unsignedProperties.getAttrAuthoritiesCertValues() != null) {
			attributeCertificateValues = attributeCertificateValues
					+ XmlUtils.canonicalize(canonicalization, unsignedProperties.getAttrAuthoritiesCertValues().getNode());
		}
		String attributeRevocationValues = "";
		if (unsignedProperties.getAttributeRevocationValues() != null) {
			attributeRevocationValues = attributeRevocationValues
					+ XmlUtils.canonicalize(canonicalization, unsignedProperties.getAttributeRevocationValues().getNode());
		}
		// the unsigned properties are taken in the order in which they appear in the document
		String archiveInput = "";
		for (String name : unsignedProperties.getPropertyOrder()) {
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
				for (int index = 0; index < unsignedProperties.getArchiveTimeStamps().size(); index++) {
					ArchiveTimeStamp timeStamp = (ArchiveTimeStamp) unsignedProperties.getArchiveTimeStamps()
							.get(index);
					if (name.equals(STRINGS[11] + timeStamp.getEncapsulatedTimeStamp().getValue())) {
						canonical = XmlUtils.canonicalize(canonicalization, timeStamp.getNode());
					}
				}
				archiveInput = archiveInput + canonical;
			} else if (name.startsWith(STRINGS[5])) {
				String canonical = "";
				for (int index = 0; index < unsignedProperties.getTimeStampValidationData().size(); index++) {
					TimeStampValidationData validationData = (TimeStampValidationData) unsignedProperties
							.getTimeStampValidationData().get(index);
					String reference = validationData.getReference().getUri();
					if (name.equals(STRINGS[5] + reference)) {
						canonical = XmlUtils.canonicalize(canonicalization, validationData.getNode());
					}
				}
				archiveInput = archiveInput + canonical;
			}
		}
		digest.update(signedInfo.getBytes(STRINGS[0]));
		digest.update(signatureValueElement.getBytes(STRINGS[0]));
		digest.update(keyInfo.getBytes(STRINGS[0]));
		digest.update(archiveInput.getBytes(STRINGS[0]));
		for (int index = 0; index < signature.getObjects().size(); index++) {
			XmlObject object = (XmlObject) signature.getObjects().get(index);
			if (object.getQualifyingProperties() == null) {
				DigestUtils.updateDigest(digest, canonicalization, object.getNode());
			}
		}
		byte[] archiveDigest = digest.digest();
		startStage(0);
		TimeStampingResultWrapper wrapper = new TimeStampingResultWrapper();
		if (verifyingResult != null) {
			verifyingResult.setTimeStampingWrapper(wrapper);
		}
		ContentInfo token = timeStampVerifier.requestTimeStamp(archiveDigest,
				verifyingProperties.getTimeStampingProperties().getDigestAlgorithm(), wrapper,
				verifyingProperties.getLocalStore(), certificateInfoWrapperFactory);
		finishStage(0);
		EncapsulatedTimeStamp encapsulatedTimeStamp = new EncapsulatedTimeStamp();
		encapsulatedTimeStamp.setId(XmlUtils.generateId());
		encapsulatedTimeStamp.setValue(cryptoProvider.binToB64(Asn1Utils.encode(token)));
		ArchiveTimeStamp archiveTimeStamp = new ArchiveTimeStamp();
		archiveTimeStamp.setUseExtendedNamespace(true);
		archiveTimeStamp.setEncapsulatedTimeStamp(encapsulatedTimeStamp);
		if (canonicalization != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
			CanonicalizationMethod method = new CanonicalizationMethod();
			method.setValue(canonicalization.toString());
			archiveTimeStamp.setCanonicalizationMethod(method);
		}
		qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getArchiveTimeStamps()
				.add(archiveTimeStamp);
		Node parent = qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getNode();
		XmlUtils.appendXml(parent, new String(archiveTimeStamp.toXml(qualifyingProperties.getPrefix(), "",
				parent.getOwnerDocument().getXmlEncoding()), STRINGS[0]));
		TimeStampValidationData validationData = new TimeStampValidationData();
		verifyingProperties.setVerifyWithRevocationValues(false);
		certificateVerifier.verifyCertificate(wrapper.getSignerCertificate(), false, 1, null);
		validationData.setCertificateValues(XadesUtils.createCertificateValues(certificateVerifier.getValidCertificates()));
		validationData.setRevocationValues(XadesUtils.createRevocationValues(certificateVerifier.getRevocationEntries()));
		qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getTimeStampValidationData()
				.add(validationData);
		XmlUtils.appendXml(parent, new String(validationData.toXml(qualifyingProperties.getPrefix(), "",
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
	private XmlSignature addCompleteReferences(XmlSignature signature, RevocationChecker certificateVerifier)
			throws PasswordException, ProviderException, InvalidBERException, CRLException,
			UnsupportedEncodingException, XmlException, URISyntaxException {
		QualifyingProperties qualifyingProperties = null;
		int objectIndex = 0;
		while (objectIndex < signature.getObjects().size()) {
			qualifyingProperties = ((XmlObject) signature.getObjects().get(objectIndex)).getQualifyingProperties();
			if (qualifyingProperties != null) {
				break;
			}
			objectIndex++;
		}
		VerifyingProperties properties = new VerifyingProperties();
		properties.setLocalStore(properties.getLocalStore());
		properties.setVerifyingDate(new GregorianCalendar().getTime());
		CertificateId certificateValues = XadesUtils.createCertificateValues(certificateVerifier.getValidCertificates());
		CompleteCertificateRefs certificateRefs = XadesUtils.createCompleteCertificateRefs(
				certificateVerifier.getValidCertificates(), verifyingProperties.getDigestAlgorithm());
		RevocationValues revocationValues = XadesUtils.createRevocationValues(certificateVerifier.getRevocationEntries());
		CompleteRevocationRefs revocationRefs = XadesUtils.createCompleteRevocationRefs(
				certificateVerifier.getRevocationEntries(), revocationValues, verifyingProperties.getDigestAlgorithm());
		UnsignedSignatureProperties unsignedProperties = qualifyingProperties.getUnsignedProperties()
				.getUnsignedSignatureProperties();
		unsignedProperties.setCompleteCertificateRefs(certificateRefs);
		unsignedProperties.setCompleteRevocationRefs(revocationRefs);
		unsignedProperties.setCertificateValues(certificateValues);
		unsignedProperties.setRevocationValues(revocationValues);
		Node node = unsignedProperties.getNode();
		if (signature.getFormatVersion() == 1) {
			XmlUtils.appendXml(node, new String(certificateRefs.toXml(qualifyingProperties.getPrefix(), "",
					node.getOwnerDocument().getXmlEncoding()), STRINGS[0]));
			XmlUtils.appendXml(node, new String(revocationRefs.toXml(qualifyingProperties.getPrefix(), "",
					node.getOwnerDocument().getXmlEncoding()), STRINGS[0]));
		} else {
			XmlUtils.insertXml(node, new String(certificateRefs.toXml(qualifyingProperties.getPrefix(), "",
					node.getOwnerDocument().getXmlEncoding()), STRINGS[0]));
			XmlUtils.insertXml(node, new String(revocationRefs.toXml(qualifyingProperties.getPrefix(), "",
					node.getOwnerDocument().getXmlEncoding()), STRINGS[0]));
		}
		Node parent = qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getNode();
		XmlUtils.insertXmlBytes(parent, certificateValues.toXml(qualifyingProperties.getPrefix(), "",
				parent.getOwnerDocument().getXmlEncoding()));
		XmlUtils.insertXmlBytes(parent, revocationValues.toXml(qualifyingProperties.getPrefix(), "",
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
	public Date addSignatureTimeStamp(XmlSignature signature, RevocationChecker certificateVerifier,
			TimeStampVerifier timeStampVerifier) throws IOException, PasswordException, NoSuchFieldException,
			CanonicalizationException, ProviderException, TimeStampVerificationException,
			UnsupportedEncodingException, CertificateVerificationException, InvalidBERException, XmlException,
			URISyntaxException, DOMException, TransformerFactoryConfigurationError, TransformerException {
		startStage(0);
		QualifyingProperties qualifyingProperties = null;
		for (int index = 0; index < signature.getObjects().size(); index++) {
			qualifyingProperties = ((XmlObject) signature.getObjects().get(index)).getQualifyingProperties();
			if (qualifyingProperties != null) {
				break;
			}
		}
		if (qualifyingProperties == null) {
			throw new NoSuchFieldException(MessageManager.getMessage(STRINGS[1]));
		}
		TimeStampingResultWrapper wrapper = new TimeStampingResultWrapper();
		if (verifyingResult != null) {
			verifyingResult.setTimeStampingWrapper(wrapper);
		}
		CanonicalizationMethods canonicalization = CanonicalizationMethods
				.getFromString(signature.getSignedInfo().getCanonicalizationMethod().getValue());
		String signatureValue = XmlUtils.canonicalize(canonicalization, signature.getSignatureValue().getNode());
		ContentInfo token = timeStampVerifier.requestTimeStamp(
				cryptoProvider.hashMessage(signatureValue.getBytes(STRINGS[0]),
						verifyingProperties.getTimeStampingProperties().getDigestAlgorithm()),
				verifyingProperties.getTimeStampingProperties().getDigestAlgorithm(), wrapper,
				verifyingProperties.getLocalStore(), certificateInfoWrapperFactory);
		Date date = timeStampVerifier.verifyToken(token, signatureValue.getBytes(STRINGS[0]), certificateVerifier,
				null);
		TimeStampProperty timeStamp;
		if (signature.getFormatVersion() == 1) {
			EncapsulatedTimeStamp encapsulatedTimeStamp = new EncapsulatedTimeStamp();
			encapsulatedTimeStamp.setId(XmlUtils.generateId());
			encapsulatedTimeStamp.setValue(cryptoProvider.binToB64(Asn1Utils.encode(token)));
			TimeStampInclude include = new TimeStampInclude();
			include.setUri("" + signature.getSignatureValue().getId());
			SignatureTimeStamp signatureTimeStamp = new SignatureTimeStamp();
			signatureTimeStamp.setInclude(include);
			signatureTimeStamp.setEncapsulatedTimeStamp(encapsulatedTimeStamp);
			if (canonicalization != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
				CanonicalizationMethod method = new CanonicalizationMethod();
				method.setValue(canonicalization.toString());
				signatureTimeStamp.setCanonicalizationMethod(method);
			}
			timeStamp = signatureTimeStamp;
		} else {
			Include include = new Include();
			include.setUri(new URI("" + signature.getSignatureValue().getId()));
			EncapsulatedTimeStamp encapsulatedTimeStamp = new EncapsulatedTimeStamp();
			encapsulatedTimeStamp.setId(XmlUtils.generateId());
			encapsulatedTimeStamp.setValue(cryptoProvider.binToB64(Asn1Utils.encode(token)));
			LegacySignatureTimeStamp legacyTimeStamp = new LegacySignatureTimeStamp();
			legacyTimeStamp.setEncapsulatedTimeStamp(encapsulatedTimeStamp);
			ArrayList includes = new ArrayList<>();
			includes.add(include);
			legacyTimeStamp.setIncludes(includes);
			timeStamp = legacyTimeStamp;
		}
		UnsignedSignatureProperties unsignedSignatureProperties = new UnsignedSignatureProperties();
		ArrayList timeStamps = new ArrayList<>();
		timeStamps.add(timeStamp);
		unsignedSignatureProperties.setSignatureTimeStamps(timeStamps);
		UnsignedProperties unsignedProperties = new UnsignedProperties();
		unsignedProperties.setUnsignedSignatureProperties(unsignedSignatureProperties);
		if (qualifyingProperties.getUnsignedProperties() == null) {
			qualifyingProperties.setUnsignedProperties(UnsignedProperties.fromNode(
					XmlUtils.insertXmlBytes(qualifyingProperties.getNode(),
							unsignedProperties.toXml(qualifyingProperties.getPrefix(), "",
									qualifyingProperties.getNode().getOwnerDocument().getXmlEncoding())),
					qualifyingProperties.getVersion()));
			finishStage(0);
			return date;
		}
		if (qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties() == null) {
			Node node = XmlUtils.insertXmlBytes(qualifyingProperties.getUnsignedProperties().getNode(),
					unsignedSignatureProperties.toXml(qualifyingProperties.getPrefix(), "",
							qualifyingProperties.getUnsignedProperties().getNode().getOwnerDocument()
									.getXmlEncoding()));
			qualifyingProperties.getUnsignedProperties().setUnsignedSignatureProperties(unsignedSignatureProperties);
			qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().setNode(node);
			finishStage(0);
			return date;
		}
		if (qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties()
				.getSignatureTimeStamps() == null) {
			qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties()
					.setSignatureTimeStamps(timeStamps);
		} else {
			qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSignatureTimeStamps()
					.add(timeStamp);
		}
		Node parent = qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getNode();
		if (timeStamp instanceof LegacySignatureTimeStamp) {
			LegacySignatureTimeStamp legacyTimeStamp = (LegacySignatureTimeStamp) timeStamp;
			legacyTimeStamp.setNode(XmlUtils.insertXmlBytes(parent, legacyTimeStamp.toXml(
					qualifyingProperties.getPrefix(), "", parent.getOwnerDocument().getXmlEncoding())));
		} else {
			SignatureTimeStamp signatureTimeStamp = (SignatureTimeStamp) timeStamp;
			signatureTimeStamp.setNode(XmlUtils.insertXmlBytes(parent, signatureTimeStamp.toXml(
					qualifyingProperties.getPrefix(), "", parent.getOwnerDocument().getXmlEncoding())));
		}
		finishStage(0);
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
			throws CertificateVerificationException {
		startStage(4);
		boolean valid = certificateVerifier.verifyCertificate(signingCertificate);
		if (!valid) {
			String subject = "";
			try {
				subject = signingCertificate.getInfo().getSubject().getRFC1485();
			} catch (InvalidBERException e) {
				// the subject stays empty when it cannot be decoded
			}
			setStatus(MessageFormat.format(MessageManager.getMessage(STRINGS[30]), subject), 1002);
			finishStage(4);
			return false;
		}
		certificateVerifier.verifyCertificate(signingCertificate, true, 1, store);
		finishStage(4);
		return true;
	}

	/**
	 * Verifies the signature and, when a new signature type is requested, extends it.
	 *
	 * @param signature the signature to verify
	 * @return <code>true</code> if the signature is valid
	 */
	public boolean verify(XmlSignature signature) throws CanonicalizationException, ProviderException,
			InvalidBERException, NoSuchFieldException, CertificateException, CRLException,
			TimeStampVerificationException, CertificateVerificationException, NoSuchAlgorithmException,
			ParserConfigurationException, SAXException, URISyntaxException, TransportException, IOException,
			PasswordException, XmlException, VerificationException, DOMException,
			TransformerFactoryConfigurationError, TransformerException {
		setStatus("", -1);
		this.signature = signature;
		verifyingProperties.setVerifyWithRevocationValues(false);
		byte[] certificateBytes = XadesUtils.getSigningCertificateBytes(signature);
		signingCertificate = (Certificate) Asn1Utils.decode(Certificate.getTemplate(), certificateBytes);
		this.verifyingResult.setSigningCertificate(signingCertificate);
		this.verifyingResult.setTime(verifyingProperties.getVerifyingDate());
		RevocationChecker certificateVerifier = new RevocationChecker(verifyingProperties, cryptoProvider,
				verifyingProperties.getVerifyingDate(), this.verifyingResult);
		TimeStampVerifier timeStampVerifier = new TimeStampVerifier(verifyingProperties.getTimeStampingProperties());
		SupportedSignatureAlgorithm signatureAlgorithm = SupportedSignatureAlgorithm
				.getFromXMLDSIGConstant(signature.getSignedInfo().getSignatureMethod().getValue());
		startStage(3);
		Reference reference = null;
		for (int index = 0; index < signature.getSignedInfo().getReferences().size(); index++) {
			try {
				reference = (Reference) signature.getSignedInfo().getReferences().get(index);
				String uri = "";
				if (reference.getUri() != null) {
					uri = reference.getUri().toASCIIString();
				}
				Log.log(MessageFormat.format(MessageManager.getMessage(STRINGS[16]), reference.getId(), uri));
				if (!verifyReference(reference)) {
					Log.log(MessageManager.getMessage(STRINGS[27]));
					setStatus(MessageManager.getMessage(STRINGS[25]) + "" + uri, 1003);
					return false;
				}
				Log.log(MessageManager.getMessage(STRINGS[26]));
			} catch (FileNotFoundException e) {
				Log.log(MessageManager.getMessage(STRINGS[21]));
				setStatus(STRINGS[20] + reference.getUri().toASCIIString() + STRINGS[24] + e.getMessage(), 1999);
				return false;
			} catch (Exception e) {
				setStatus(e.getMessage(), 1999);
				return false;
			}
		}
		String canonicalizationName = signature.getSignedInfo().getCanonicalizationMethod().getValue();
		String signedInfo = XmlUtils.canonicalize(CanonicalizationMethods.fromAlgorithm(canonicalizationName),
				signature.getSignedInfo().getNode());
		byte[] signatureValue = cryptoProvider.b64ToBin(signature.getSignatureValue().getValue());
		Log.log(MessageManager.getMessage(STRINGS[22]));
		if (!cryptoProvider.verifySignature(signedInfo.getBytes(STRINGS[0]), signatureValue, signatureAlgorithm,
				signingCertificate)) {
			setStatus(MessageManager.getMessage(STRINGS[23]), 1004);
			return false;
		}
		Log.log(MessageManager.getMessage(STRINGS[18]));
		finishStage(3);
		QualifyingProperties qualifyingProperties = null;
		X509Data x509Data = null;
		if (!signature.getSignatureType().isXMLDSIG()) {
			qualifyingProperties = XadesUtils.getQualifyingProperties(signature);
			if (signature.getKeyInfo() != null) {
				x509Data = signature.getKeyInfo().getX509Data();
			}
		}
		if (this.verifyingResult != null) {
			if (signature.getSignatureType() == SignatureType.XAdES_A) {
				LocalStore store = LocalStore.prepareLocalStore(qualifyingProperties, x509Data, cryptoProvider,
						certificateBytes);
				this.verifyingResult.setCertPath(Asn1Utils.buildCertPath(signingCertificate, store,
						certificateInfoWrapperFactory, verifyingProperties.getVerifyingDate()));
				verifyingProperties.setVerifyWithRevocationValues(true);
				this.verifyingResult.setVerifyingLocalStore(store);
			} else {
				this.verifyingResult.setCertPath(Asn1Utils.buildCertPath(signingCertificate,
						verifyingProperties.getLocalStore(), certificateInfoWrapperFactory,
						verifyingProperties.getVerifyingDate()));
				this.verifyingResult.setVerifyingLocalStore(verifyingProperties.getLocalStore());
			}
			if (!signature.getSignatureType().isXMLDSIG()) {
				this.verifyingResult.setAttributes(
						XadesUtils.getSignedAttributes(qualifyingProperties.getSignedProperties()));
			}
		}
		if (qualifyingProperties != null) {
			SignedDataObjectProperties dataObjectProperties = qualifyingProperties.getSignedProperties()
					.getSignedDataObjectProperties();
			if (dataObjectProperties != null) {
				AllDataObjectsTimeStamp[] contentTimeStamps = dataObjectProperties.getAllDataObjectsTimeStamps();
				if (contentTimeStamps.length > 0) {
					TimeStampingResultWrapper contentWrapper = Asn1Utils.createTimeStampingWrapper(
							cryptoProvider.b64ToBin(contentTimeStamps[0].getEncapsulatedTimeStamp().getValue()),
							verifyingProperties.getLocalStore(), certificateInfoWrapperFactory);
					if (this.verifyingResult != null) {
						this.verifyingResult.setContentTimeStampingWrapper(contentWrapper);
					}
				}
			}
		}
		String timeStampId = verifyingProperties.getTimeStampId();
		if (timeStampId != null && timeStampId.length() >= 0) {
			startStage(7);
			if (qualifyingProperties.getVersion() == 0) {
				LegacySignatureTimeStamp timeStamp = findLegacySignatureTimeStamp(qualifyingProperties,
						verifyingProperties.getTimeStampId());
				byte[] token = cryptoProvider.b64ToBin(timeStamp.getEncapsulatedTimeStamp().getValue());
				Node node = resolveReference(((Include) timeStamp.getIncludes().get(0)).getUri().toString());
				String data = XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N_OMMIT_COMMENTS, node);
				certificateVerifier.setVerificationDate(new GregorianCalendar().getTime());
				Date date = timeStampVerifier.verifyTimeStamp(token, data.getBytes(STRINGS[0]), certificateVerifier,
						this.verifyingResult.getVerifyingLocalStore());
				if (this.verifyingResult != null) {
					this.verifyingResult.setTime(date);
					this.verifyingResult.setTimeStampingWrapper(Asn1Utils.createTimeStampingWrapper(token,
							verifyingProperties.getLocalStore(), certificateInfoWrapperFactory));
				}
				certificateVerifier.setVerificationDate(date);
			} else {
				SignatureTimeStamp timeStamp = findSignatureTimeStamp(qualifyingProperties,
						verifyingProperties.getTimeStampId());
				CanonicalizationMethods canonicalization = CanonicalizationMethods.C14N_OMMIT_COMMENTS;
				if (timeStamp.getCanonicalizationMethod() != null) {
					canonicalization = CanonicalizationMethods
							.getFromString(timeStamp.getCanonicalizationMethod().getValue());
				}
				byte[] token = cryptoProvider.b64ToBin(timeStamp.getEncapsulatedTimeStamp().getValue());
				Node node;
				if (timeStamp.getInclude() != null && timeStamp.getInclude().getUri() != null) {
					Document document = XmlUtils.parseDocument(NodeSerializer
							.serialize(resolveReference(timeStamp.getInclude().getUri().toString())));
					String uri = timeStamp.getInclude().getUri().toString();
					node = XmlUtils.findNodeInDocument(uri.substring(1, uri.length()), document);
				} else {
					node = signature.getSignatureValue().getNode();
				}
				String data = XmlUtils.canonicalizeToString(canonicalization, node);
				certificateVerifier.setVerificationDate(new GregorianCalendar().getTime());
				Date date;
				try {
					date = timeStampVerifier.verifyTimeStamp(token, data.getBytes(STRINGS[0]), certificateVerifier,
							this.verifyingResult.getVerifyingLocalStore());
				} catch (TimeStampVerificationException e) {
					// retry with the included node taken directly from the signed document
					if (timeStamp.getInclude() == null || timeStamp.getInclude().getUri() == null) {
						throw e;
					}
					Node includedNode = resolveReference(timeStamp.getInclude().getUri().toString());
					String includedData = XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N_OMMIT_COMMENTS,
							includedNode);
					date = timeStampVerifier.verifyTimeStamp(token, includedData.getBytes(STRINGS[0]),
							certificateVerifier, this.verifyingResult.getVerifyingLocalStore());
				}
				if (this.verifyingResult != null) {
					this.verifyingResult.setTime(date);
					this.verifyingResult.setTimeStampingWrapper(Asn1Utils.createTimeStampingWrapper(token,
							verifyingProperties.getLocalStore(), certificateInfoWrapperFactory));
				}
				certificateVerifier.setVerificationDate(date);
			}
			finishStage(7);
		}
		if (!signature.getSignatureType().isXMLDSIG()) {
			boolean certificateMatches = false;
			SigningCertificate signingCertificates = qualifyingProperties.getSignedProperties()
					.getSignedSignatureProperties().getSigningCertificate();
			for (int index = 0; index < signingCertificates.getCertificates().size(); index++) {
				Cert cert = (Cert) signingCertificates.getCertificates().get(index);
				String serialNumber = cert.getIssuerSerial().getSerialNumber().getText();
				if (!serialNumber.equals(signingCertificate.getInfo().getSerialNumber().toString())) {
					continue;
				}
				X509IssuerSerial issuerSerial = signature.getKeyInfo().getX509Data().getIssuerSerial();
				if (issuerSerial != null) {
					Name issuerName = Name.p(issuerSerial.getIssuerName().getValue());
					if (!Name.p(cert.getIssuerSerial().getIssuerName().getValue()).a(issuerName)) {
						break;
					}
				}
				SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm
						.getFromXMLDSIGConstant(cert.getCertDigest().getDigestMethod().getValue());
				certificateMatches = ByteArrays.areEqual(cryptoProvider.hashMessage(certificateBytes, digestAlgorithm),
						cryptoProvider.b64ToBin(cert.getCertDigest().getDigestValue().getValue()));
				if (digestAlgorithm == null) {
					String message = MessageFormat.format(MessageManager.getMessage(STRINGS[19]),
							cert.getCertDigest().getDigestMethod().getValue());
					throw new NoSuchAlgorithmException(message);
				}
			}
			if (!certificateMatches) {
				setStatus(MessageManager.getMessage(STRINGS[17]), 1006);
				throw new VerificationException(MessageManager.getMessage(STRINGS[17]), 1006);
			}
		}
		if (signature.getSignatureType() == SignatureType.XAdES_A) {
			startStage(7);
			UnsignedSignatureProperties unsignedProperties = qualifyingProperties.getUnsignedProperties()
					.getUnsignedSignatureProperties();
			ArrayList archiveTimeStamps = unsignedProperties.getArchiveTimeStamps();
			// archive time stamps are checked from the newest to the oldest
			for (int index = archiveTimeStamps.size(); index > 0; index--) {
				ArchiveTimeStamp archiveTimeStamp = (ArchiveTimeStamp) archiveTimeStamps.get(index - 1);
				byte[] token = cryptoProvider.b64ToBin(archiveTimeStamp.getEncapsulatedTimeStamp().getValue());
				byte[] archiveDigest = XadesUtils.computeArchiveTimeStampDigest(signature, archiveTimeStamp,
						verifyingProperties);
				if (archiveDigest == null) {
					setStatus(MessageManager.getMessage(STRINGS[28]), 1006);
					throw new VerificationException(MessageManager.getMessage(STRINGS[28]), 1006);
				}
				Date date = timeStampVerifier.verifyArchiveTimeStamp(token, archiveDigest, certificateVerifier,
						this.verifyingResult.getVerifyingLocalStore());
				if (this.verifyingResult != null) {
					this.verifyingResult.setTime(date);
					this.verifyingResult.setTimeStampingWrapper(Asn1Utils.createTimeStampingWrapper(token,
							verifyingProperties.getLocalStore(), certificateInfoWrapperFactory));
				}
				certificateVerifier.setVerificationDate(date);
			}
			// the time stamped data is the same for all time stamps of one kind, so it is computed once
			String canonicalData = null;
			for (Object item : unsignedProperties.getRefsOnlyTimeStamps()) {
				RefsOnlyTimeStamp timeStamp = (RefsOnlyTimeStamp) item;
				if (canonicalData == null) {
					canonicalData = XadesUtils.canonicalizeRefsOnlyTimeStampInput(signature, timeStamp);
				}
				byte[] token = cryptoProvider.b64ToBin(timeStamp.getEncapsulatedTimeStamp().getValue());
				Date date = timeStampVerifier.verifyTimeStamp(token, canonicalData.getBytes(STRINGS[0]),
						certificateVerifier, this.verifyingResult.getVerifyingLocalStore());
				if (this.verifyingResult != null) {
					this.verifyingResult.setTime(date);
					this.verifyingResult.setTimeStampingWrapper(Asn1Utils.createTimeStampingWrapper(token,
							verifyingProperties.getLocalStore(), certificateInfoWrapperFactory));
				}
			}
			canonicalData = null;
			for (Object item : unsignedProperties.getSigAndRefsTimeStamps()) {
				SigAndRefsTimeStamp timeStamp = (SigAndRefsTimeStamp) item;
				if (canonicalData == null) {
					canonicalData = XadesUtils.canonicalizeSigAndRefsTimeStampInput(signature, timeStamp);
				}
				byte[] token = cryptoProvider.b64ToBin(timeStamp.getEncapsulatedTimeStamp().getValue());
				Date date = timeStampVerifier.verifyTimeStamp(token, canonicalData.getBytes(STRINGS[0]),
						certificateVerifier, this.verifyingResult.getVerifyingLocalStore());
				if (this.verifyingResult != null) {
					this.verifyingResult.setTime(date);
					this.verifyingResult.setTimeStampingWrapper(Asn1Utils.createTimeStampingWrapper(token,
							verifyingProperties.getLocalStore(), certificateInfoWrapperFactory));
				}
			}
			for (int index = 0; index < unsignedProperties.getSignatureTimeStamps().size(); index++) {
				Object element = unsignedProperties.getSignatureTimeStamps().get(index);
				try {
					SignatureTimeStamp timeStamp = (SignatureTimeStamp) element;
					CanonicalizationMethods canonicalization = CanonicalizationMethods.C14N_OMMIT_COMMENTS;
					if (timeStamp.getCanonicalizationMethod() != null) {
						canonicalization = CanonicalizationMethods
								.getFromString(timeStamp.getCanonicalizationMethod().getValue());
					}
					byte[] token = cryptoProvider.b64ToBin(timeStamp.getEncapsulatedTimeStamp().getValue());
					Node node;
					if (timeStamp.getInclude() != null && timeStamp.getInclude().getUri() != null) {
						node = resolveReference(timeStamp.getInclude().getUri().toString());
					} else {
						node = signature.getSignatureValue().getNode();
					}
					String data = XmlUtils.canonicalizeToString(canonicalization, node);
					Date date;
					try {
						date = timeStampVerifier.verifyTimeStamp(token, data.getBytes(STRINGS[0]), certificateVerifier,
								this.verifyingResult.getVerifyingLocalStore());
					} catch (TimeStampVerificationException e) {
						// retry with the included node taken from a standalone copy of the document
						if (timeStamp.getInclude() == null || timeStamp.getInclude().getUri() == null) {
							throw e;
						}
						Document document = XmlUtils.parseDocument(NodeSerializer.serialize(node));
						String uri = timeStamp.getInclude().getUri().toString();
						Node includedNode = XmlUtils.findNodeInDocument(uri.substring(1, uri.length()), document);
						date = timeStampVerifier.verifyTimeStamp(token,
								XmlUtils.canonicalize(CanonicalizationMethods.C14N_OMMIT_COMMENTS, includedNode)
										.getBytes(STRINGS[0]),
								certificateVerifier, this.verifyingResult.getVerifyingLocalStore());
						certificateVerifier.setVerificationDate(date);
					}
					if (this.verifyingResult != null) {
						this.verifyingResult.setTime(date);
						this.verifyingResult.setTimeStampingWrapper(Asn1Utils.createTimeStampingWrapper(token,
								verifyingProperties.getLocalStore(), certificateInfoWrapperFactory));
					}
				} catch (ClassCastException e) {
					// the time stamp has the older format
					LegacySignatureTimeStamp legacyTimeStamp = (LegacySignatureTimeStamp) element;
					byte[] token = cryptoProvider.b64ToBin(legacyTimeStamp.getEncapsulatedTimeStamp().getValue());
					Node node = resolveReference(((Include) legacyTimeStamp.getIncludes().get(0)).getUri().toString());
					Date date = timeStampVerifier.verifyTimeStamp(token,
							XmlUtils.canonicalize(CanonicalizationMethods.C14N_OMMIT_COMMENTS, node)
									.getBytes(STRINGS[0]),
							certificateVerifier, this.verifyingResult.getVerifyingLocalStore());
					if (this.verifyingResult != null) {
						this.verifyingResult.setTime(date);
						this.verifyingResult.setTimeStampingWrapper(Asn1Utils.createTimeStampingWrapper(token,
								verifyingProperties.getLocalStore(), certificateInfoWrapperFactory));
					}
					certificateVerifier.setVerificationDate(date);
				}
			}
			finishStage(7);
		}
		SignatureType newType = verifyingProperties.getNewSignatureType();
		if (newType != null && !signature.getSignatureType().isXMLDSIG()) {
			if (verifyingProperties.getNewSignatureType().equals(SignatureType.XAdES_T)
					&& signature.getSignatureType().equals(SignatureType.XAdES_BES)) {
				Date date = addSignatureTimeStamp(signature, certificateVerifier, timeStampVerifier);
				if (this.verifyingResult != null) {
					this.verifyingResult.setTime(date);
				}
				certificateVerifier.setVerificationDate(date);
				return checkSigningCertificate(certificateVerifier, this.verifyingResult.getVerifyingLocalStore());
			}
			if (verifyingProperties.getNewSignatureType().equals(SignatureType.XAdES_C)
					&& (signature.getSignatureType().equals(SignatureType.XAdES_BES)
							|| signature.getSignatureType().equals(SignatureType.XAdES_T))) {
				if (signature.getSignatureType().equals(SignatureType.XAdES_C)) {
					return checkSigningCertificate(certificateVerifier, this.verifyingResult.getVerifyingLocalStore());
				}
				if (signature.getSignatureType().equals(SignatureType.XAdES_BES)) {
					Date date = addSignatureTimeStamp(signature, certificateVerifier, timeStampVerifier);
					if (this.verifyingResult != null) {
						this.verifyingResult.setTime(date);
					}
					certificateVerifier.setVerificationDate(date);
				}
				if (!checkSigningCertificate(certificateVerifier, this.verifyingResult.getVerifyingLocalStore())) {
					return false;
				}
				addCompleteReferences(signature, certificateVerifier);
				return true;
			}
		}
		newType = verifyingProperties.getNewSignatureType();
		if (newType.equals(SignatureType.XAdES_A) && signature.getSignatureType() != SignatureType.XAdES_A
				&& !signature.getSignatureType().isXMLDSIG()) {
			if (signature.getSignatureType().equals(SignatureType.XAdES_BES)) {
				if (!checkSigningCertificate(certificateVerifier, this.verifyingResult.getVerifyingLocalStore())) {
					return false;
				}
				Date date = addSignatureTimeStamp(signature, certificateVerifier, timeStampVerifier);
				if (this.verifyingResult != null) {
					this.verifyingResult.setTime(date);
				}
				certificateVerifier.setVerificationDate(date);
				addArchiveTimeStamp(signature, certificateVerifier, timeStampVerifier);
				return true;
			}
			if (!checkSigningCertificate(certificateVerifier, this.verifyingResult.getVerifyingLocalStore())) {
				return false;
			}
			addArchiveTimeStamp(signature, certificateVerifier, timeStampVerifier);
			return true;
		}
		if (verifyingProperties.getNewSignatureType() == SignatureType.XAdES_A_REFRESH
				&& signature.getSignatureType() == SignatureType.XAdES_A) {
			addArchiveTimeStamp(signature, certificateVerifier, timeStampVerifier);
		}
		if (signature.getSignatureType() == SignatureType.XAdES_A) {
			verifyingProperties.setVerifyWithRevocationValues(true);
		}
		return checkSigningCertificate(certificateVerifier, this.verifyingResult.getVerifyingLocalStore());
	}

	/**
	 * Gets the signing certificate of the last verified signature.
	 *
	 * @return the signing certificate
	 */
	public Certificate getSigningCertificate() {
		return signingCertificate;
	}
}
