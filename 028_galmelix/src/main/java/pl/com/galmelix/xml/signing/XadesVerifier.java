/*
 * Verifies XML signatures in plain XMLDSIG and XAdES forms, and can extend a XAdES signature by
 * writing new time-stamps and validation data into its unsigned properties. verify drives the work
 * in order: it checks each reference digest, checks the SignedInfo signature with the certificate
 * taken from the signature itself, builds a certificate path into resultWrapper, verifies the
 * time-stamps present, and matches the signing certificate against the signed properties. It may
 * then upgrade the signature through addSignatureTimeStamp, addValidationData or addTimeStamp, and
 * finally calls checkCertificateChain. The signature and signingCertificate fields are set by
 * verify and read by the private helpers, so a verify call must come first. One CertPairChecker
 * per call is shared by every step, and its verification date is moved to each verified
 * time-stamp's time so that later certificate checks run at that time.
 */
package pl.com.galmelix.xml.signing;

import org.mozilla.jss.pkix.primitive.Name;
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
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.ASN1Util;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import pl.com.galmelix.certificate.Certificate;
import pl.com.galmelix.certificate.CertificateChainUtil;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.common.utils.CryptoFileUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.adapters.VerifierAdapter;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.CertificateRecord;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.validation.CertPairChecker;
import pl.com.galmelix.validation.ChainValidationException;
import pl.com.galmelix.validation.ProcessingException;
import pl.com.galmelix.validation.TspVerifier;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.SignatureUtils;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.elements.CertificateChain;
import pl.com.galmelix.xml.elements.CertificateDigest;
import pl.com.galmelix.xml.elements.CertificateId;
import pl.com.galmelix.xml.elements.CertificateRef;
import pl.com.galmelix.xml.elements.CertificateRefs;
import pl.com.galmelix.xml.elements.CertificateValues;
import pl.com.galmelix.xml.elements.CounterSignatures;
import pl.com.galmelix.xml.elements.DataObjectTimeStamp;
import pl.com.galmelix.xml.elements.DetachedTimeStamp;
import pl.com.galmelix.xml.elements.DigestValue;
import pl.com.galmelix.xml.elements.EncapsulatedCertificateList;
import pl.com.galmelix.xml.elements.Identifier;
import pl.com.galmelix.xml.elements.IncludeReference;
import pl.com.galmelix.xml.elements.RevocationInfo;
import pl.com.galmelix.xml.elements.RevocationValues;
import pl.com.galmelix.xml.elements.SignedDataObjectProperties;
import pl.com.galmelix.xml.elements.SigningCertificate;
import pl.com.galmelix.xml.elements.TimeStampElement;
import pl.com.galmelix.xml.elements.Timestamp;
import pl.com.galmelix.xml.elements.UnsignedProperties;
import pl.com.galmelix.xml.elements.VerificationData;
import pl.com.galmelix.xml.elements.timestamp.ArchiveTimeStamp;
import pl.com.galmelix.xml.elements.timestamp.RefsOnlyTimeStamp;
import pl.com.galmelix.xml.elements.timestamp.SigAndRefsTimeStamp;
import pl.com.galmelix.xml.elements.timestamp.SignatureTimeStamp;
import pl.com.galmelix.xml.elements.timestamp.TimeStampReference;
import pl.com.galmelix.xml.elements.timestamp.TimeStampValidationData;
import pl.com.galmelix.xml.model.CanonicalizationMethod;
import pl.com.galmelix.xml.model.DataReference;
import pl.com.galmelix.xml.model.KeyInfo;
import pl.com.galmelix.xml.model.SignatureDocument;
import pl.com.galmelix.xml.model.TimestampHolder;
import pl.com.galmelix.xml.model.X509Data;
import org.apache.xml.security.c14n.CanonicalizationException;

/**
 * Builds on VerifierAdapter, whose inherited verifyingProperties, resultWrapper, startStep,
 * finishStep and setError are used throughout. setError records a message with a numeric code
 * (1002, 1003, 1004, 1006 or 1999 here). The step numbers 0, 3, 4 and 7 bracket the TSA requests,
 * the reference and signature check, the chain check and the time-stamp checks.
 */
public class XadesVerifier extends VerifierAdapter {
	/**
	 * Used for Base64 conversion, hashing and the signature check. It must be set through
	 * setCryptoProvider before verify is called.
	 */
	private CryptoProvider cryptoProvider;
	/**
	 * Holds the signature being verified. verify assigns it at its start, and findNodeById and
	 * verifyReference read it, so those helpers only work during or after a verify call.
	 */
	private SignatureDocument signature;
	/**
	 * Decoded in verify once the references have passed. checkCertificateChain and
	 * getSigningCertificate read it, so before that point it is null or still belongs to an
	 * earlier signature.
	 */
	private org.mozilla.jss.pkix.cert.Certificate signingCertificate;
	/**
	 * Optional. It stays null unless the setter is called, and is then passed on as null to the
	 * time-stamp and certificate-path helpers.
	 */
	private CertificateInfoWrapperFactory certificateInfoFactory = null;

	public void setCertificateInfoWrapperFactory(CertificateInfoWrapperFactory certificateInfoFactory) {
		this.certificateInfoFactory = certificateInfoFactory;
	}

	/**
	 * Stores the properties in the field inherited from VerifierAdapter. verify both reads them
	 * and changes them through setVerifyWithRevocationValues, so an object shared between
	 * verifiers is modified by each call.
	 */
	@Override
	public void setVerifyingProperties(VerifyingProperties verifyingProperties) {
		this.verifyingProperties = verifyingProperties;
	}

	@Override
	public void setCryptoProvider(CryptoProvider cryptoProvider) {
		this.cryptoProvider = cryptoProvider;
	}

	/**
	 * Turns a same-document reference into a DOM element by looking up its ID in the owner
	 * document of the signature held in the field. A reference of length zero makes substring(1,
	 * 0) throw StringIndexOutOfBoundsException.
	 */
	private Node findNodeById(String referenceId) throws NoSuchFieldException {
		String id = referenceId;
		if (!id.startsWith("")) {
			throw new NoSuchFieldException(new StringBuilder(strings[25]).append(referenceId).toString());
		}
		// Drops the first character of the reference before the lookup. For "#v1" the ID searched
		// is "v1".
		id = referenceId.substring(1, referenceId.length());
		return SignatureUtils.findElementById(id, signature.getNode().getOwnerDocument());
	}

	/**
	 * Searches the signature time-stamps of the given qualifying properties for the entry whose
	 * embedded time-stamp identifier equals uri, casting each entry to DetachedTimeStamp. verify
	 * uses it for qualifying properties of format 0. Missing unsigned properties, counter
	 * signatures or list, or no match at all, each end in NoSuchFieldException with a localized
	 * message. An entry of another class makes the cast throw ClassCastException.
	 */
	private DetachedTimeStamp findReference(Timestamp timestamp, String uri) throws NoSuchFieldException {
		if (timestamp.getUnsignedProperties() != null
				&& timestamp.getUnsignedProperties().getCounterSignatures() != null
				&& timestamp.getUnsignedProperties().getCounterSignatures().getSignatureTimeStamps() != null) {
			for (int index = 0; index < timestamp.getUnsignedProperties().getCounterSignatures()
					.getSignatureTimeStamps().size(); index++) {
				DetachedTimeStamp c2 = (DetachedTimeStamp) timestamp.getUnsignedProperties().getCounterSignatures()
						.getSignatureTimeStamps().get(index);
				if (uri.equals(c2.getTimeStamp().getId())) {
					return c2;
				}
			}
		}
		throw new NoSuchFieldException(MessageManager.getMessage(strings[24]));
	}

	/**
	 * Works like findReference over SignatureTimeStamp entries, but checks each entry in turn. An
	 * entry is returned when uri passes the literal test, or equals the entry's time-stamp ID, or
	 * equals the Base64 text of a SHA-1 hash of the entry's token value. The first entry that
	 * matches wins, and no match throws NoSuchFieldException.
	 */
	private SignatureTimeStamp findTimeStamp(Timestamp timestamp, String uri) throws NoSuchFieldException,
			ProviderException {
		PublicProvider provider = null;
		if (timestamp.getUnsignedProperties() != null
				&& timestamp.getUnsignedProperties().getCounterSignatures() != null
				&& timestamp.getUnsignedProperties().getCounterSignatures().getSignatureTimeStamps() != null) {
			for (int index = 0; index < timestamp.getUnsignedProperties().getCounterSignatures()
					.getSignatureTimeStamps().size(); index++) {
				SignatureTimeStamp c3 = (SignatureTimeStamp) timestamp.getUnsignedProperties().getCounterSignatures()
						.getSignatureTimeStamps().get(index);
				if (uri.equals("") || uri.equals(c3.getTimeStamp().getId())) {
					return c3;
				}
				// The provider is created only when an entry fails both ID tests, and is then
				// reused for the later entries. The hash is taken over the characters of the
				// stored Base64 value, turned into bytes with the platform default charset.
				if (provider == null) {
					provider = new PublicProvider();
				}
				// the time-stamp may also be addressed by the SHA-1 of its encoded token
				if (uri.equals(provider.binToB64(provider.hashMessage(c3.getTimeStamp().getValue().getBytes(),
						SupportedDigestAlgorithm.SHA1)))) {
					return c3;
				}
			}
		}
		throw new NoSuchFieldException(MessageManager.getMessage(strings[24]));
	}

	/**
	 * Lets SignatureContentResolver resolve the reference with the signed-data buffer, result
	 * wrapper and properties, then compares its bytes with the Base64-decoded DigestValue of the
	 * reference. Equal arrays mean the reference verifies, so the resolver's result is compared as
	 * the computed digest and not as raw content.
	 */
	private boolean verifyReference(DataReference reference) throws CanonicalizationException,
			ParserConfigurationException, SAXException, NoSuchFieldException,
			URISyntaxException, TransportException, IOException,
			ProviderException, TransformerFactoryConfigurationError,
			TransformerException, NoSuchAlgorithmException {
		byte content[] = SignatureContentResolver.resolveReference(signature, reference,
				verifyingProperties.getSignedDataBuffer(), resultWrapper, verifyingProperties);
		byte base64Sigvalue[] = cryptoProvider.b64ToBin(reference.getDigestValue().getValue());
		return CryptoFileUtils.equalArrays(base64Sigvalue, content);
	}

	/**
	 * Adds an archive time-stamp to the signature. For XAdES-C it first requests and appends a
	 * SigAndRefsTimeStamp. It then hashes the referenced data, SignedInfo, SignatureValue and
	 * KeyInfo, followed by the unsigned properties in the order given by the reference list and by
	 * objects without qualifying properties. Certificate and revocation values are added first
	 * when missing. After the token is appended as an ArchiveTimeStamp, the TSA certificate is
	 * checked and a TimeStampValidationData with the chain's certificates and revocation entries
	 * is appended. The signature is changed in place.
	 */
	private SignatureDocument addTimeStamp(SignatureDocument signature, CertPairChecker chain,
			TspVerifier tspVerifier) throws CanonicalizationException, NoSuchFieldException,
			SAXException, IOException, XmlException, URISyntaxException,
			ParserConfigurationException, TransportException, ProviderException,
			TransformerFactoryConfigurationError, TransformerException,
			PasswordException, ProcessingException, CRLException,
			NoSuchAlgorithmException, ChainValidationException {
		// Every element canonicalized in this method uses the canonicalization method of
		// SignedInfo. The new time-stamps record that method only when it differs from
		// C14N_OMMIT_COMMENTS.
		CanonicalizationMethods digestParams = CanonicalizationMethods.fromAlgorithm(signature.getSignedInfo()
				.getCanonicalizationMethod().getAlgorithm());
		String allReferences = "";
		String signatureValueC14n = XadesHelper.canonicalizeSignatureValue(signature, digestParams);
		String referencedDataC14n = XadesHelper.canonicalizeReferencedData(signature, digestParams);

		// locate the first object carrying qualifying properties
		Timestamp tsObj = null;
		// Leaves holderIndex at the first object whose holder has qualifying properties, casting
		// each object to TimestampHolder. If there is none, holderIndex equals the object count
		// and the get below throws IndexOutOfBoundsException.
		int holderIndex = 0;
		for (; holderIndex < signature.getObjects().size(); holderIndex++) {
			tsObj = ((TimestampHolder) signature.getObjects().get(holderIndex)).getTimestamp();
			if (tsObj != null) {
				break;
			}
		}
		// Reads the counter signatures of the same holder that tsObj came from, so unsigned and
		// tsObj.getUnsignedProperties().getCounterSignatures() refer to one element.
		CounterSignatures unsigned = ((TimestampHolder) signature.getObjects().get(holderIndex)).getTimestamp()
				.getUnsignedProperties().getCounterSignatures();

		// Each of the four reference lists is canonicalized once when present. An absent list
		// stays an empty string, so its name in the reference list adds nothing to the hashed
		// data.
		String completeCertificateRefs = "";
		String completeRevocationRefs = "";
		String attributeCertificateRefs = "";
		String attributeRevocationRefs = "";
		// Keeps the node appended for a new SigAndRefsTimeStamp. The model object created for it
		// has no node, so the canonicalization below falls back to this one.
		Node sigAndRefsNode = null;
		if (unsigned.getCompleteCertificateRefs() != null) {
			completeCertificateRefs = SignatureUtils.canonicalize(digestParams,
					unsigned.getCompleteCertificateRefs().getNode());
		}
		if (unsigned.getCompleteRevocationRefs() != null) {
			completeRevocationRefs = SignatureUtils.canonicalize(digestParams,
					unsigned.getCompleteRevocationRefs().getNode());
		}
		if (unsigned.getAttributeCertificateRefs() != null) {
			attributeCertificateRefs = SignatureUtils.canonicalize(digestParams,
					unsigned.getAttributeCertificateRefs().getNode());
		}
		if (unsigned.getAttributeRevocationRefs() != null) {
			attributeRevocationRefs = SignatureUtils.canonicalize(digestParams,
					unsigned.getAttributeRevocationRefs().getNode());
		}

		// XAdES-C signatures get a SigAndRefsTimeStamp first
		if (signature.getSignatureType() == SignatureType.XAdES_C) {
			// The SigAndRefsTimeStamp data starts with the canonical SignatureValue text. The
			// pieces named in getReferenceIds follow in their listed order, and names that match
			// none of the five tests are skipped.
			allReferences = allReferences + signatureValueC14n;
			Iterator referenceIds = unsigned.getReferenceIds().iterator();
			while (referenceIds.hasNext()) {
				String reference = (String) referenceIds.next();
				if (reference.equalsIgnoreCase(strings[15])) {
					allReferences = allReferences + referencedDataC14n;
				} else if (reference.equalsIgnoreCase(strings[13])) {
					allReferences = allReferences + completeCertificateRefs;
				} else if (reference.equalsIgnoreCase(strings[6])) {
					allReferences = allReferences + completeRevocationRefs;
				} else if (reference.equalsIgnoreCase(strings[10])) {
					allReferences = allReferences + attributeCertificateRefs;
				} else if (reference.equalsIgnoreCase(strings[7])) {
					allReferences = allReferences + attributeRevocationRefs;
				}
			}
			// Hashes the concatenated text, turned into bytes with the platform default charset,
			// under the time-stamping digest algorithm. The same algorithm goes into the TSA
			// request so that the token's imprint is computed the same way.
			byte[] hashedMessage = cryptoProvider.hashMessage(allReferences.getBytes(),
					verifyingProperties.getTimeStampingProperties().getDigestAlgorithm());
			startStep(0);
			// A fresh record is handed to resultWrapper before the request and is also passed into
			// requestTimeStamp, so the wrapper holds the record for this new time-stamp.
			CertificateRecord timeStampingRecord = new CertificateRecord();
			if (resultWrapper != null) {
				resultWrapper.setTimeStampingWrapper(timeStampingRecord);
			}
			ContentInfo tst = tspVerifier.requestTimeStamp(hashedMessage,
					verifyingProperties.getTimeStampingProperties().getDigestAlgorithm(),
					timeStampingRecord, verifyingProperties.getLocalStore(), certificateInfoFactory);
			finishStep(0);
			Identifier identifier = new Identifier();
			identifier.setId(SignatureUtils.generateId());
			// The token is encoded through CertificateChainUtil and stored in Base64 under a
			// freshly generated ID.
			identifier.setValue(cryptoProvider.binToB64(CertificateChainUtil.encode(tst)));
			SigAndRefsTimeStamp sigAndRefs = new SigAndRefsTimeStamp();
			sigAndRefs.setTimeStamp(identifier);
			if (digestParams != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
				CanonicalizationMethod cm = new CanonicalizationMethod();
				cm.setAlgorithm(digestParams.toString());
				sigAndRefs.setCanonicalizationMethod(cm);
			}
			// The entry is added to the model list and also appended as XML, serialized with the
			// namespace prefix of the qualifying properties and the document's encoding, then read
			// back as text with the charset named by strings[0].
			unsigned.getSigAndRefsTimeStamps().add(sigAndRefs);
			Node unsProperties = tsObj.getUnsignedProperties().getCounterSignatures().getNode();
			sigAndRefsNode = SignatureUtils.appendXml(unsProperties,
					new String(sigAndRefs.toXml(tsObj.getNamespacePrefix(), "",
							unsProperties.getOwnerDocument().getXmlEncoding()), strings[0]));
		}

		// The digest algorithm's toString is used as the JCA name, so an unknown name throws
		// NoSuchAlgorithmException. XadesHelper.digestReferencedData feeds the referenced data
		// first, so it comes before SignedInfo in the hashed input.
		MessageDigest digest = MessageDigest.getInstance(verifyingProperties.getTimeStampingProperties()
				.getDigestAlgorithm().toString());
		XadesHelper.digestReferencedData(signature, verifyingProperties, digest);
		String signedInfoC14n = SignatureUtils.canonicalize(digestParams, signature.getSignedInfo().getNode());
		String signatureValueNodeC14n = SignatureUtils.canonicalize(digestParams,
				signature.getSignatureValue().getNode());
		// KeyInfo is optional. When it is absent the empty string adds nothing to the digest.
		String keyInfoC14n = "";
		if (signature.getKeyInfo() != null) {
			keyInfoC14n = SignatureUtils.canonicalize(digestParams, signature.getKeyInfo().getNode());
		}
		String objectsC14n = "";
		// All object elements are canonicalized and joined in array order. The joined text is only
		// used for reference names that pass the strings[16] prefix test below.
		for (int index = 0; index < signature.getObjectElements().length; index++) {
			objectsC14n = objectsC14n
					+ SignatureUtils.canonicalize(digestParams, signature.getObjectElements()[index].getNode());
		}

		// elements created above have no node yet, the freshly appended node is used instead
		String sigAndRefsC14n = "";
		// An entry read from the document uses its own node. An entry created above has no node
		// and uses the node appended for it.
		for (int index = 0; index < unsigned.getSigAndRefsTimeStamps().size(); index++) {
			SigAndRefsTimeStamp sigAndRefs = (SigAndRefsTimeStamp) unsigned.getSigAndRefsTimeStamps().get(index);
			if (sigAndRefs.getNode() != null) {
				sigAndRefsC14n = sigAndRefsC14n + SignatureUtils.canonicalize(digestParams, sigAndRefs.getNode());
			} else if (sigAndRefsNode != null) {
				sigAndRefsC14n = sigAndRefsC14n + SignatureUtils.canonicalize(digestParams, sigAndRefsNode);
			} else {
				sigAndRefsC14n = sigAndRefsC14n + SignatureUtils.canonicalize(digestParams, sigAndRefs.getNode());
			}
		}

		// Uses the same rule of own node first, then the freshly appended node, for the RefsOnly
		// time-stamps.
		String refsOnlyC14n = "";
		for (int index = 0; index < unsigned.getRefsOnlyTimeStamps().size(); index++) {
			RefsOnlyTimeStamp refsOnly = (RefsOnlyTimeStamp) unsigned.getRefsOnlyTimeStamps().get(index);
			if (refsOnly.getNode() != null) {
				refsOnlyC14n = refsOnlyC14n + SignatureUtils.canonicalize(digestParams, refsOnly.getNode());
			} else if (sigAndRefsNode != null) {
				refsOnlyC14n = refsOnlyC14n + SignatureUtils.canonicalize(digestParams, sigAndRefsNode);
			} else {
				refsOnlyC14n = refsOnlyC14n + SignatureUtils.canonicalize(digestParams, refsOnly.getNode());
			}
		}

		String certificateValuesC14n = "";
		Node certificateValuesNode = null;
		String revocationValuesC14n = "";
		Node revocationValuesNode = null;
		// Missing certificate values or verification data are built from the CertPairChecker's
		// collected certificates and revocation entries, and appended before hashing, so the
		// archive time-stamp covers them.
		if (unsigned.getEncapsulatedCertificates() == null || unsigned.getVerificationData() == null) {
			if (unsigned.getEncapsulatedCertificates() == null) {
				EncapsulatedCertificateList certificates = new EncapsulatedCertificateList();
				certificates.setId(SignatureUtils.generateId());
				// Each certificate is DER-encoded with ASN1Util and stored in Base64 under a fresh
				// ID, in the order of chain.getCertificates().
				for (int certIndex = 0; certIndex < chain.getCertificates().size(); certIndex++) {
					org.mozilla.jss.pkix.cert.Certificate cert = (org.mozilla.jss.pkix.cert.Certificate) chain.getCertificates().get(certIndex);
					CertificateDigest dv = new CertificateDigest();
					dv.setId(SignatureUtils.generateId());
					byte[] dataCert = ASN1Util.encode(cert);
					dv.setValue(cryptoProvider.binToB64(dataCert));
					certificates.getCertificates().add(dv);
				}
				// Set in the model and appended to the DOM. certificateValuesNode keeps the
				// appended node because the model object has none of its own.
				tsObj.getUnsignedProperties().getCounterSignatures().setEncapsulatedCertificates(certificates);
				Node unsProperties = tsObj.getUnsignedProperties().getCounterSignatures().getNode();
				certificateValuesNode = SignatureUtils.appendXml(unsProperties,
						new String(certificates.toXml(tsObj.getNamespacePrefix(), "",
								unsProperties.getOwnerDocument().getXmlEncoding()), strings[0]));
			}
			if (unsigned.getVerificationData() == null) {
				VerificationData verificationData = new VerificationData();
				verificationData.setId(SignatureUtils.generateId());
				CertificateRefs refs = new CertificateRefs();
				verificationData.setCertificateRefs(refs);
				// Each revocation entry is cast to Certificate, and its encoded form is stored in
				// Base64 as a DigestValue under a fresh ID.
				for (int certIndex = 0; certIndex < chain.getRevocationEntries().size(); certIndex++) {
					Certificate cert = (Certificate) chain.getRevocationEntries().get(certIndex);
					DigestValue dv = new DigestValue();
					dv.setId(SignatureUtils.generateId());
					dv.setValue(cryptoProvider.binToB64(cert.getEncoded()));
					refs.getValues().add(dv);
				}
				tsObj.getUnsignedProperties().getCounterSignatures().setVerificationData(verificationData);
				Node unsProperties = tsObj.getUnsignedProperties().getCounterSignatures().getNode();
				revocationValuesNode = SignatureUtils.appendXml(unsProperties,
						new String(verificationData.toXml(tsObj.getNamespacePrefix(), "",
								unsProperties.getOwnerDocument().getXmlEncoding()), strings[0]));
			}
		}

		// Uses the node parsed from the document when there is one, otherwise the node appended
		// just above.
		if (unsigned.getEncapsulatedCertificates() != null) {
			if (unsigned.getEncapsulatedCertificates().getNode() != null) {
				certificateValuesC14n = certificateValuesC14n
						+ SignatureUtils.canonicalize(digestParams, unsigned.getEncapsulatedCertificates().getNode());
			} else if (certificateValuesNode != null) {
				certificateValuesC14n = certificateValuesC14n
						+ SignatureUtils.canonicalize(digestParams, certificateValuesNode);
			} else {
				certificateValuesC14n = certificateValuesC14n
						+ SignatureUtils.canonicalize(digestParams, unsigned.getEncapsulatedCertificates().getNode());
			}
		}
		if (unsigned.getVerificationData() != null) {
			if (unsigned.getVerificationData().getNode() != null) {
				revocationValuesC14n = revocationValuesC14n
						+ SignatureUtils.canonicalize(digestParams, unsigned.getVerificationData().getNode());
			} else if (revocationValuesNode != null) {
				revocationValuesC14n = revocationValuesC14n
						+ SignatureUtils.canonicalize(digestParams, revocationValuesNode);
			} else {
				revocationValuesC14n = revocationValuesC14n
						+ SignatureUtils.canonicalize(digestParams, unsigned.getVerificationData().getNode());
			}
		}

		// Optional attribute-authority values are included only when present. Otherwise they add
		// an empty string.
		String attrAuthoritiesCertValuesC14n = "";
		if (unsigned.getAttrAuthoritiesCertValues() != null) {
			attrAuthoritiesCertValuesC14n = attrAuthoritiesCertValuesC14n
					+ SignatureUtils.canonicalize(digestParams, unsigned.getAttrAuthoritiesCertValues().getNode());
		}
		String attributeRevocationValuesC14n = "";
		if (unsigned.getAttributeRevocationValues() != null) {
			attributeRevocationValuesC14n = attributeRevocationValuesC14n
					+ SignatureUtils.canonicalize(digestParams, unsigned.getAttributeRevocationValues().getNode());
		}

		// collect the canonicalized unsigned properties in the order of the references
		String timeStampsData = "";
		// Walks getReferenceIds in order, and each name selects one canonical piece, so the order
		// of the names fixes the byte order of the hashed data. Names with the strings[8] or
		// strings[9] prefix carry a suffix: an earlier archive token's value, or a validation
		// data's certificate-values ID. That suffix selects one specific element. Names matching
		// no test add nothing.
		Iterator references = unsigned.getReferenceIds().iterator();
		while (references.hasNext()) {
			String reference = (String) references.next();
			if (reference.equalsIgnoreCase(strings[15])) {
				timeStampsData = timeStampsData + referencedDataC14n;
			} else if (reference.equalsIgnoreCase(strings[13])) {
				timeStampsData = timeStampsData + completeCertificateRefs;
			} else if (reference.equalsIgnoreCase(strings[6])) {
				timeStampsData = timeStampsData + completeRevocationRefs;
			} else if (reference.equalsIgnoreCase(strings[10])) {
				timeStampsData = timeStampsData + attributeCertificateRefs;
			} else if (reference.equalsIgnoreCase(strings[7])) {
				timeStampsData = timeStampsData + attributeRevocationRefs;
			} else if (reference.startsWith(strings[16])) {
				timeStampsData = timeStampsData + objectsC14n;
			} else if (reference.equalsIgnoreCase(strings[11])) {
				timeStampsData = timeStampsData + sigAndRefsC14n;
			} else if (reference.equalsIgnoreCase(strings[4])) {
				timeStampsData = timeStampsData + refsOnlyC14n;
			} else if (reference.equalsIgnoreCase(strings[14])) {
				timeStampsData = timeStampsData + certificateValuesC14n;
			} else if (reference.equalsIgnoreCase(strings[5])) {
				timeStampsData = timeStampsData + revocationValuesC14n;
			} else if (reference.equalsIgnoreCase(strings[3])) {
				timeStampsData = timeStampsData + attrAuthoritiesCertValuesC14n;
			} else if (reference.equalsIgnoreCase(strings[12])) {
				timeStampsData = timeStampsData + attributeRevocationValuesC14n;
			} else if (reference.startsWith(strings[8])) {
				String archiveC14n = "";
				// Each match overwrites archiveC14n, so when several archive time-stamps have the
				// same value the last one in list order is used. With no match the name adds an
				// empty string.
				for (int index = 0; index < unsigned.getArchiveTimeStamps().size(); index++) {
					ArchiveTimeStamp archive = (ArchiveTimeStamp) unsigned.getArchiveTimeStamps().get(index);
					if (reference.equals(strings[8] + archive.getTimeStamp().getValue())) {
						archiveC14n = SignatureUtils.canonicalize(digestParams, archive.getNode());
					}
				}
				timeStampsData = timeStampsData + archiveC14n;
			} else if (reference.startsWith(strings[9])) {
				String validationDataC14n = "";
				// Matches on the ID of the validation data's certificate values. The last match
				// wins, as for archive time-stamps.
				for (int index = 0; index < unsigned.getTimeStampValidationData().size(); index++) {
					TimeStampValidationData validationData = (TimeStampValidationData) unsigned
							.getTimeStampValidationData().get(index);
					String id = validationData.getCertificateValues().getId();
					if (reference.equals(strings[9] + id)) {
						validationDataC14n = SignatureUtils.canonicalize(digestParams, validationData.getNode());
					}
				}
				timeStampsData = timeStampsData + validationDataC14n;
			}
		}

		// The hashed input runs in this order: referenced data fed earlier, SignedInfo,
		// SignatureValue, KeyInfo, the ordered unsigned-property text, then the objects without
		// qualifying properties. Each string is encoded with the charset named by strings[0], and
		// any change to this order changes the hash.
		digest.update(signedInfoC14n.getBytes(strings[0]));
		digest.update(signatureValueNodeC14n.getBytes(strings[0]));
		digest.update(keyInfoC14n.getBytes(strings[0]));
		digest.update(timeStampsData.getBytes(strings[0]));

		// Only holders without qualifying properties are fed whole through
		// SignatureContentResolver.updateDigest. The qualifying properties reach the hash piece by
		// piece through the reference list.
		for (int index = 0; index < signature.getObjects().size(); index++) {
			TimestampHolder currentHolder = (TimestampHolder) signature.getObjects().get(index);
			if (currentHolder.getTimestamp() == null) {
				SignatureContentResolver.updateDigest(digest, digestParams, currentHolder.getNode());
			}
		}
		byte[] hashedMessage = digest.digest();

		startStep(0);
		// Follows the same request pattern as the SigAndRefsTimeStamp above. The record filled
		// here later supplies the TSA certificate that is checked below.
		CertificateRecord timeStampingRecord = new CertificateRecord();
		if (resultWrapper != null) {
			resultWrapper.setTimeStampingWrapper(timeStampingRecord);
		}
		ContentInfo tst = tspVerifier.requestTimeStamp(hashedMessage,
				verifyingProperties.getTimeStampingProperties().getDigestAlgorithm(),
				timeStampingRecord, verifyingProperties.getLocalStore(), certificateInfoFactory);
		finishStep(0);
		Identifier identifier = new Identifier();
		identifier.setId(SignatureUtils.generateId());
		identifier.setValue(cryptoProvider.binToB64(CertificateChainUtil.encode(tst)));
		ArchiveTimeStamp archiveTimeStamp = new ArchiveTimeStamp();
		// The entry is marked archived, gets the new token, and records its canonicalization only
		// when it is not C14N_OMMIT_COMMENTS. It is then added to the model and appended to the
		// counter signatures node.
		archiveTimeStamp.setArchived(true);
		archiveTimeStamp.setTimeStamp(identifier);
		if (digestParams != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
			CanonicalizationMethod cm = new CanonicalizationMethod();
			cm.setAlgorithm(digestParams.toString());
			archiveTimeStamp.setCanonicalizationMethod(cm);
		}
		tsObj.getUnsignedProperties().getCounterSignatures().getArchiveTimeStamps().add(archiveTimeStamp);
		Node unsProperties = tsObj.getUnsignedProperties().getCounterSignatures().getNode();
		SignatureUtils.appendXml(unsProperties,
				new String(archiveTimeStamp.toXml(tsObj.getNamespacePrefix(), "",
						unsProperties.getOwnerDocument().getXmlEncoding()), strings[0]));

		// validation data of the new time-stamp
		TimeStampValidationData validationData = new TimeStampValidationData();
		// The revocation-values flag is switched off before the TSA certificate is checked at
		// level 1 with no local store. The flag stays off after this method returns. The lists
		// read just below come from the same chain object after this check.
		verifyingProperties.setVerifyWithRevocationValues(false);
		chain.checkCertificate(timeStampingRecord.getCertificate(), 1, null);
		EncapsulatedCertificateList certificates = new EncapsulatedCertificateList();
		certificates.setId(SignatureUtils.generateId());
		// Builds the certificate values exactly as in the missing-values case above: DER-encoded,
		// Base64, a fresh ID each.
		for (int certIndex = 0; certIndex < chain.getCertificates().size(); certIndex++) {
			org.mozilla.jss.pkix.cert.Certificate cert = (org.mozilla.jss.pkix.cert.Certificate) chain.getCertificates().get(certIndex);
			CertificateDigest dv = new CertificateDigest();
			dv.setId(SignatureUtils.generateId());
			byte[] dataCert = ASN1Util.encode(cert);
			dv.setValue(cryptoProvider.binToB64(dataCert));
			certificates.getCertificates().add(dv);
		}
		validationData.setCertificateValues(certificates);
		VerificationData revocationData = new VerificationData();
		revocationData.setId(SignatureUtils.generateId());
		CertificateRefs refs = new CertificateRefs();
		revocationData.setCertificateRefs(refs);
		for (int certIndex = 0; certIndex < chain.getRevocationEntries().size(); certIndex++) {
			Certificate cert = (Certificate) chain.getRevocationEntries().get(certIndex);
			DigestValue dv = new DigestValue();
			dv.setId(SignatureUtils.generateId());
			dv.setValue(cryptoProvider.binToB64(cert.getEncoded()));
			refs.getValues().add(dv);
		}
		validationData.setRevocationValues(revocationData);
		// Added to the model and appended after the archive time-stamp, so in document order it
		// follows the time-stamp it validates.
		tsObj.getUnsignedProperties().getCounterSignatures().getTimeStampValidationData().add(validationData);
		String validationDataXml = new String(validationData.toXml(tsObj.getNamespacePrefix(), "",
				unsProperties.getOwnerDocument().getXmlEncoding()), strings[0]);
		SignatureUtils.appendXml(unsProperties, validationDataXml);
		// Returns the same object it was given, changed in place. The callers in verify ignore the
		// return value.
		return signature;
	}

	/**
	 * Adds validation data for the XAdES-C form. From the chain's certificates it builds an
	 * encapsulated certificate list and a CertificateChain holding one CertificateId each. From
	 * the revocation entries it builds a VerificationData with the encoded entries and a
	 * RevocationInfo whose CertificateRef items point to those entries by ID. All four are set on
	 * the counter signatures of the first object with qualifying properties and written to the
	 * DOM. If no object has qualifying properties, timeStamp stays null and the first dereference
	 * throws NullPointerException.
	 */
	private SignatureDocument addValidationData(SignatureDocument signature,
			CertPairChecker chain) throws PasswordException,
			ProviderException, InvalidBERException,
			CRLException, UnsupportedEncodingException, XmlException,
			URISyntaxException {
		Timestamp timeStamp = null;
		for (int index = 0; index < signature.getObjects().size(); index++) {
			timeStamp = ((TimestampHolder) signature.getObjects().get(index)).getTimestamp();
			if (timeStamp != null) {
				break;
			}
		}

		VerifyingProperties properties = new VerifyingProperties();
		properties.setLocalStore(properties.getLocalStore());
		properties.setVerifyingDate(new GregorianCalendar().getTime());

		EncapsulatedCertificateList dataObj = new EncapsulatedCertificateList();
		dataObj.setId(SignatureUtils.generateId());
		CertificateChain certificateValuesList = new CertificateChain();
		certificateValuesList.setId(SignatureUtils.generateId());
		CertificateValues certList = new CertificateValues();
		// Each certificate yields two entries at matching positions: the full encoded certificate,
		// and its identifier made by XadesHelper with the digest algorithm from
		// verifyingProperties.
		for (int certIndex = 0; certIndex < chain.getCertificates().size(); certIndex++) {
			org.mozilla.jss.pkix.cert.Certificate cert = (org.mozilla.jss.pkix.cert.Certificate) chain.getCertificates().get(certIndex);
			CertificateDigest dv = new CertificateDigest();
			dv.setId(SignatureUtils.generateId());
			byte[] dataCert = ASN1Util.encode(cert);
			dv.setValue(cryptoProvider.binToB64(dataCert));
			dataObj.getCertificates().add(dv);

			CertificateId certVal = XadesHelper.createCertificateId(cert, cryptoProvider,
					verifyingProperties.getDigestAlgorithm());
			certList.getCertificates().add(certVal);
		}
		certificateValuesList.setCertificateValues(certList);

		// revocation values with their references
		VerificationData timeStampVerification = new VerificationData();
		timeStampVerification.setId(SignatureUtils.generateId());
		CertificateRefs certificateRefs = new CertificateRefs();
		timeStampVerification.setCertificateRefs(certificateRefs);

		RevocationInfo revocationValues = new RevocationInfo();
		revocationValues.setId(SignatureUtils.generateId());
		RevocationValues revocationValues2 = new RevocationValues();
		revocationValues.setRevocationValues(revocationValues2);

		// Each revocation entry yields a stored DigestValue and a CertificateRef. The ref's URI
		// joins the code's literal prefix with that DigestValue's generated ID, which ties the two
		// together, and an unparsable URI throws URISyntaxException.
		for (int certIndex = 0; certIndex < chain.getRevocationEntries().size(); certIndex++) {
			Certificate cert = (Certificate) chain.getRevocationEntries().get(certIndex);
			DigestValue dv = new DigestValue();
			dv.setId(SignatureUtils.generateId());
			dv.setValue(cryptoProvider.binToB64(cert.getEncoded()));
			certificateRefs.getValues().add(dv);

			CertificateRef revWithRefCert = XadesHelper.createCertificateRef(cert, cryptoProvider,
					new URI("" + dv.getId()), verifyingProperties.getDigestAlgorithm());
			revocationValues2.getRefs().add(revWithRefCert);
		}

		// The model is updated before the DOM, so the counter signatures object carries all four
		// elements whatever the structure type.
		timeStamp.getUnsignedProperties().getCounterSignatures().setCertificateChain(certificateValuesList);
		timeStamp.getUnsignedProperties().getCounterSignatures().setRevocationInfo(revocationValues);
		timeStamp.getUnsignedProperties().getCounterSignatures().setEncapsulatedCertificates(dataObj);
		CounterSignatures counterSignatures = timeStamp.getUnsignedProperties().getCounterSignatures();
		counterSignatures.setVerificationData(timeStampVerification);

		// For structure type 1, CertificateChain and RevocationInfo are added with appendXml. The
		// encapsulated list and the verification data are added with insertXmlBytes, as they are
		// for the other types.
		if (signature.getStructureType() == 1) {
			Node unsignedProperties = timeStamp.getUnsignedProperties().getCounterSignatures().getNode();
			SignatureUtils.appendXml(unsignedProperties,
					new String(certificateValuesList.toXml(timeStamp.getNamespacePrefix(), "",
							unsignedProperties.getOwnerDocument().getXmlEncoding()), strings[0]));
			SignatureUtils.appendXml(unsignedProperties,
					new String(revocationValues.toXml(timeStamp.getNamespacePrefix(), "",
							unsignedProperties.getOwnerDocument().getXmlEncoding()), strings[0]));
			Node node = timeStamp.getUnsignedProperties().getCounterSignatures().getNode();
			SignatureUtils.insertXmlBytes(node, dataObj.toXml(timeStamp.getNamespacePrefix(), "",
					node.getOwnerDocument().getXmlEncoding()));
			SignatureUtils.insertXmlBytes(node, timeStampVerification.toXml(timeStamp.getNamespacePrefix(), "",
					node.getOwnerDocument().getXmlEncoding()));
			return signature;
		}

		// For the other structure types, the first two elements go in through insertXml instead of
		// appendXml. The last two are handled the same way.
		counterSignatures = timeStamp.getUnsignedProperties().getCounterSignatures();
		Node unsignedProperties = counterSignatures.getNode();
		SignatureUtils.insertXml(unsignedProperties,
				new String(certificateValuesList.toXml(timeStamp.getNamespacePrefix(), "",
						unsignedProperties.getOwnerDocument().getXmlEncoding()), strings[0]));
		SignatureUtils.insertXml(unsignedProperties,
				new String(revocationValues.toXml(timeStamp.getNamespacePrefix(), "",
						unsignedProperties.getOwnerDocument().getXmlEncoding()), strings[0]));
		Node node = timeStamp.getUnsignedProperties().getCounterSignatures().getNode();
		SignatureUtils.insertXmlBytes(node, dataObj.toXml(timeStamp.getNamespacePrefix(), "",
				node.getOwnerDocument().getXmlEncoding()));
		SignatureUtils.insertXmlBytes(node, timeStampVerification.toXml(timeStamp.getNamespacePrefix(), "",
				node.getOwnerDocument().getXmlEncoding()));
		return signature;
	}

	/**
	 * Adds a SignatureTimeStamp over the signature value of the given signature.
	 *
	 * @param signature
	 *            signature to add the time-stamp to
	 * @param chain
	 *            certificate chain checker used for time-stamp verification
	 * @param tspVerifier
	 *            verifier used to obtain and check the time-stamp
	 * @return time of the new time-stamp
	 * @throws NoSuchFieldException
	 *             when the signature has no qualifying properties
	 */
	public Date addSignatureTimeStamp(SignatureDocument signature,
			CertPairChecker chain, TspVerifier tspVerifier)
			throws IOException, PasswordException, NoSuchFieldException,
			CanonicalizationException, ProviderException, ProcessingException,
			UnsupportedEncodingException, ChainValidationException, InvalidBERException,
			XmlException, URISyntaxException, DOMException,
			TransformerFactoryConfigurationError, TransformerException {
		startStep(0);

		Timestamp timeStamp = null;
		for (int index = 0; index < signature.getObjects().size(); index++) {
			timeStamp = ((TimestampHolder) signature.getObjects().get(index)).getTimestamp();
			if (timeStamp != null) {
				break;
			}
		}
		if (timeStamp == null) {
			throw new NoSuchFieldException(MessageManager.getMessage(strings[1]));
		}
		// The record is put into resultWrapper before the request, so the wrapper ends up
		// describing the TSA of this new time-stamp.
		CertificateRecord timeStampingRecord = new CertificateRecord();
		if (resultWrapper != null) {
			resultWrapper.setTimeStampingWrapper(timeStampingRecord);
		}
		// The time-stamped data is the SignatureValue element, canonicalized with SignedInfo's
		// method. Its hash under the time-stamping digest algorithm is sent to the TSA.
		// verifyToken then checks the returned token against the unhashed canonical bytes using
		// the chain and returns the token's generation time.
		CanonicalizationMethods digestMethod = CanonicalizationMethods.fromAlgorithm(signature.getSignedInfo()
				.getCanonicalizationMethod().getAlgorithm());
		String signatureValueC14Ned = SignatureUtils.canonicalize(digestMethod,
				signature.getSignatureValue().getNode());

		ContentInfo tst = tspVerifier.requestTimeStamp(
				cryptoProvider.hashMessage(signatureValueC14Ned.getBytes(strings[0]),
						verifyingProperties.getTimeStampingProperties().getDigestAlgorithm()),
				verifyingProperties.getTimeStampingProperties().getDigestAlgorithm(),
				timeStampingRecord, verifyingProperties.getLocalStore(), certificateInfoFactory);

		Date genTime = tspVerifier.verifyToken(tst, signatureValueC14Ned.getBytes(strings[0]), chain, null);
		TimeStampElement ref;
		// Structure type 1 gets a SignatureTimeStamp that references the SignatureValue ID and
		// carries a non-default canonicalization. Other types get a DetachedTimeStamp with one
		// IncludeReference and no canonicalization, which matches verify canonicalizing included
		// nodes with C14N_OMMIT_COMMENTS.
		if (signature.getStructureType() == 1) {
			// Enveloped Reference
			Identifier tcIdentifier = new Identifier();
			tcIdentifier.setId(SignatureUtils.generateId());
			tcIdentifier.setValue(cryptoProvider.binToB64(CertificateChainUtil.encode(tst)));
			TimeStampReference ni = new TimeStampReference();
			ni.setUri("" + signature.getSignatureValue().getId());
			SignatureTimeStamp envelopedTimeStamp = new SignatureTimeStamp();
			envelopedTimeStamp.setReference(ni);
			envelopedTimeStamp.setTimeStamp(tcIdentifier);
			if (digestMethod != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
				CanonicalizationMethod cm = new CanonicalizationMethod();
				cm.setAlgorithm(digestMethod.toString());
				envelopedTimeStamp.setCanonicalizationMethod(cm);
			}
			ref = envelopedTimeStamp;
		} else {
			// Detached Reference
			IncludeReference dxr = new IncludeReference();
			dxr.setUri(new URI("" + signature.getSignatureValue().getId()));
			Identifier tcIdentifier = new Identifier();
			tcIdentifier.setId(SignatureUtils.generateId());
			tcIdentifier.setValue(cryptoProvider.binToB64(CertificateChainUtil.encode(tst)));
			DetachedTimeStamp detachedTimeStamp = new DetachedTimeStamp();
			detachedTimeStamp.setTimeStamp(tcIdentifier);
			ArrayList referenceUris = new ArrayList<>();
			referenceUris.add(dxr);
			detachedTimeStamp.setIncludes(referenceUris);
			ref = detachedTimeStamp;
		}
		// The wrapper built here is only written when the signature lacks that level. With no
		// unsigned properties, the whole UnsignedProperties is inserted and read back through
		// fromNode. With no counter signatures, only they are inserted and their node attached.
		// Otherwise only the new time-stamp element is added.
		CounterSignatures counterSignatures = new CounterSignatures();
		ArrayList timestamps = new ArrayList<>();
		timestamps.add(ref);
		counterSignatures.setSignatureTimeStamps(timestamps);
		UnsignedProperties unsignedProperties = new UnsignedProperties();
		unsignedProperties.setCounterSignatures(counterSignatures);
		// fromNode reads the inserted element back with the holder's format, so the model gets
		// nodes that match the DOM.
		if (timeStamp.getUnsignedProperties() == null) {
			timeStamp.setUnsignedProperties(UnsignedProperties.fromNode(SignatureUtils.insertXmlBytes(
					timeStamp.getNode(), unsignedProperties.toXml(timeStamp.getNamespacePrefix(), "",
							timeStamp.getNode().getOwnerDocument().getXmlEncoding())),
					timeStamp.getFormat()));
			finishStep(0);
			return genTime;
		}
		if (timeStamp.getUnsignedProperties().getCounterSignatures() == null) {
			Node newTimestampsElem = SignatureUtils.insertXmlBytes(timeStamp.getUnsignedProperties().getNode(),
					counterSignatures.toXml(timeStamp.getNamespacePrefix(), "",
							timeStamp.getUnsignedProperties().getNode().getOwnerDocument().getXmlEncoding()));
			// The counter signatures built in memory have no node, so the inserted node is set
			// explicitly. Later additions, such as addTimeStamp, insert under it.
			timeStamp.getUnsignedProperties().setCounterSignatures(counterSignatures);
			timeStamp.getUnsignedProperties().getCounterSignatures().setNode(newTimestampsElem);
			finishStep(0);
			return genTime;
		}

		// A missing list is replaced by the one-entry list, otherwise the new time-stamp is
		// appended. In both cases the element is then inserted under the existing counter
		// signatures node.
		ArrayList ct = timeStamp.getUnsignedProperties().getCounterSignatures().getSignatureTimeStamps();
		if (ct == null) {
			timeStamp.getUnsignedProperties().getCounterSignatures().setSignatureTimeStamps(timestamps);
		} else {
			timeStamp.getUnsignedProperties().getCounterSignatures().getSignatureTimeStamps().add(ref);
			timeStamp.getUnsignedProperties().getCounterSignatures().getSignatureTimeStamps().size();
		}

		// The node returned by insertXmlBytes is kept on the new element, so that canonicalization
		// in the same run can reach it.
		if (ref instanceof DetachedTimeStamp) {
			DetachedTimeStamp detachedTimeStamp = (DetachedTimeStamp) ref;
			detachedTimeStamp.setNode(SignatureUtils.insertXmlBytes(
					timeStamp.getUnsignedProperties().getCounterSignatures().getNode(),
					detachedTimeStamp.toXml(timeStamp.getNamespacePrefix(), "",
							timeStamp.getUnsignedProperties().getCounterSignatures().getNode()
									.getOwnerDocument().getXmlEncoding())));
		} else {
			SignatureTimeStamp envelopedTimeStamp = (SignatureTimeStamp) ref;
			envelopedTimeStamp.setNode(SignatureUtils.insertXmlBytes(
					timeStamp.getUnsignedProperties().getCounterSignatures().getNode(),
					envelopedTimeStamp.toXml(timeStamp.getNamespacePrefix(), "",
							timeStamp.getUnsignedProperties().getCounterSignatures().getNode()
									.getOwnerDocument().getXmlEncoding())));
		}
		finishStep(0);
		return genTime;
	}

	/**
	 * Checks the certificate chain of the signing certificate.
	 *
	 * @param chain
	 *            certificate chain checker
	 * @param localStore
	 *            store used for the check
	 * @return true if the chain has been verified, false if not
	 * @throws ChainValidationException
	 *             when the chain check fails
	 */
	public boolean checkCertificateChain(CertPairChecker chain,
			LocalStore localStore) throws ChainValidationException {
		// The chain is first tested for the signing certificate held in the field. Failure records
		// error 1002 and returns false without finishing step 4.
		startStep(4);
		boolean correct = chain.isChainValid(signingCertificate);
		if (!correct) {
			setError(MessageManager.getMessage(strings[2]), 1002);
			return false;
		}
		// Once the chain is valid, the signing certificate is checked at level 1 against the given
		// store. Any failure surfaces as an exception, not as false.
		chain.checkCertificate(signingCertificate, 1, localStore);
		finishStep(4);
		return true;
	}

	/**
	 * Verifies the references, the signature value, the signing certificate and the
	 * time-stamps of a signature and, when requested, extends it to a newer form.
	 *
	 * @param signature
	 *            signature to be verified
	 * @return true if signature is correct, false if not.
	 */
	public boolean verify(SignatureDocument signature) throws CanonicalizationException, ProviderException,
			InvalidBERException, NoSuchFieldException, CertificateException, CRLException, ProcessingException,
			ChainValidationException, NoSuchAlgorithmException, ParserConfigurationException, SAXException,
			URISyntaxException, TransportException, IOException, PasswordException, XmlException,
			CryptoException, DOMException, TransformerFactoryConfigurationError, TransformerException {
		// Resets the error state to code -1 so a reused verifier starts clean, and stores the
		// signature for the helpers that read the field.
		setError("", -1);
		this.signature = signature;
		// Revocation values are off by default. They are switched on for XAdES-A, both when the
		// local store is built from the signature and before the final chain check.
		verifyingProperties.setVerifyWithRevocationValues(false);
		// One checker serves the whole call. It starts at the configured verifying date and is
		// moved to each verified time-stamp's time.
		CertPairChecker chain = new CertPairChecker(verifyingProperties, cryptoProvider,
				verifyingProperties.getVerifyingDate(), resultWrapper);

		TspVerifier tspVerifier = new TspVerifier(verifyingProperties.getTimeStampingProperties());
		// The SignedInfo signature method is mapped to a supported algorithm and used only for the
		// signature check below.
		SupportedSignatureAlgorithm xmldsigSignatureMethod = SupportedSignatureAlgorithm
				.getFromXMLDSIGConstant(signature.getSignedInfo().getSignatureMethod().getAlgorithm());
		startStep(3);

		/** Checking references */
		DataReference reference = null;
		// References are checked in order, and the first mismatch returns false with error 1003
		// and its URI. Any exception in the loop becomes error 1999 and false instead of
		// propagating. A FileNotFoundException's message carries the URI as well.
		for (int index = 0; index < signature.getSignedInfo().getReferences().size(); index++) {
			try {
				reference = (DataReference) signature.getSignedInfo().getReferences().get(index);
				boolean correct = verifyReference(reference);
				if (!correct) {
					setError(MessageManager.getMessage(strings[22]) + "" + reference.getUri().toASCIIString(),
							1003);
					return false;
				}
			} catch (FileNotFoundException fe) {
				setError(strings[18] + reference.getUri().toASCIIString() + strings[20] + fe.getMessage(), 1999);
				return false;
			} catch (Exception e) {
				setError(e.getMessage(), 1999);
				return false;
			}
		}

		// The signed bytes are SignedInfo canonicalized with its own method. The certificate bytes
		// from XadesHelper.getSigningCertificateBytes are decoded with the JSS template and kept
		// in the field. The raw bytes are also kept for the certificate digest check and for
		// building the local store.
		CanonicalizationMethods sigcanmeth = CanonicalizationMethods.fromAlgorithm(signature.getSignedInfo()
				.getCanonicalizationMethod().getAlgorithm());
		String signatureValueC14Ned = SignatureUtils.canonicalize(sigcanmeth, signature.getSignedInfo().getNode());
		byte decodedSignatureValue[] = cryptoProvider.b64ToBin(signature.getSignatureValue().getValue());
		byte dataAsFlatSignatureC14Nedbin[] = XadesHelper.getSigningCertificateBytes(signature);

		signingCertificate = (org.mozilla.jss.pkix.cert.Certificate) CertificateChainUtil.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(),
				dataAsFlatSignatureC14Nedbin);

		/** SIGNATURE VERIFICATION */
		boolean correct = cryptoProvider.verifySignature(signatureValueC14Ned.getBytes(strings[0]),
				decodedSignatureValue, xmldsigSignatureMethod, signingCertificate);
		// A failed signature check records error 1004 and returns false. Step 3 is finished only
		// after success.
		if (!correct) {
			setError(MessageManager.getMessage(strings[23]), 1004);
			return false;
		}
		finishStep(3);

		Timestamp timeStamp = null;
		X509Data unsignatedProperties = null;
		// Qualifying properties and the KeyInfo X509Data are read only for XAdES types. For plain
		// XMLDSIG timeStamp stays null.
		if (!signature.getSignatureType().isXMLDSIG()) {
			timeStamp = XadesHelper.getQualifyingProperties(signature);
			KeyInfo unsignedObject = signature.getKeyInfo();
			if (unsignedObject != null) {
				unsignatedProperties = signature.getKeyInfo().getX509Data();
			}
		}

		/** CERTIFICATE CHAIN */
		if (resultWrapper != null) {
			if (signature.getSignatureType() == SignatureType.XAdES_A) {
				LocalStore localStore = LocalStore.prepareLocalStore(timeStamp, unsignatedProperties,
						cryptoProvider, dataAsFlatSignatureC14Nedbin);
				resultWrapper.setCertPath(CertificateChainUtil.buildCertPath(signingCertificate, localStore,
						certificateInfoFactory, verifyingProperties.getVerifyingDate()));
				verifyingProperties.setVerifyWithRevocationValues(true);
				resultWrapper.setVerifyingLocalStore(localStore);
			} else {
				resultWrapper.setCertPath(CertificateChainUtil.buildCertPath(signingCertificate,
						verifyingProperties.getLocalStore(), certificateInfoFactory,
						verifyingProperties.getVerifyingDate()));
				resultWrapper.setVerifyingLocalStore(verifyingProperties.getLocalStore());
			}

			if (!signature.getSignatureType().isXMLDSIG()) {
				resultWrapper.setAttributes(XadesHelper.getSignedAttributes(timeStamp.getSignedProperties()));
			}
		}

		// Content Time Stamping
		if (timeStamp != null && timeStamp.getSignedProperties().getSignedDataObjectProperties() != null) {
			SignedDataObjectProperties dataObjectProperties = timeStamp.getSignedProperties()
					.getSignedDataObjectProperties();
			DataObjectTimeStamp[] contentTimeStamps = dataObjectProperties.getDataObjectTimeStamps();
			if (contentTimeStamps.length > 0) {
				CertificateRecord contentTimeStampingRecord = CertificateChainUtil.createTimeStampRecord(
						cryptoProvider.b64ToBin(contentTimeStamps[0].getTimeStamp().getValue()),
						verifyingProperties.getLocalStore(), certificateInfoFactory);
				if (resultWrapper != null) {
					resultWrapper.setContentTimeStampingWrapper(contentTimeStampingRecord);
				}
			}
		}

		// When a time-stamp ID is configured, that one time-stamp is verified under step 7. Format
		// 0 uses the detached form: its first include is resolved and canonicalized with
		// C14N_OMMIT_COMMENTS. Other formats use findTimeStamp with the canonicalization the
		// time-stamp records.
		String vTimeStampId = verifyingProperties.getTimeStampId();

		if (vTimeStampId != null && verifyingProperties.getTimeStampId().length() >= 0) {
			startStep(7);
			if (timeStamp.getFormat() == 0) {
				DetachedTimeStamp timeStampToVerify3 = findReference(timeStamp,
						verifyingProperties.getTimeStampId());
				byte timeStampTokenBytes[] = cryptoProvider.b64ToBin(timeStampToVerify3.getTimeStamp().getValue());
				Node referencedObject3 = findNodeById(
						((IncludeReference) timeStampToVerify3.getIncludes().get(0)).getUri().toString());
				String stuffToTimeStamp = SignatureUtils.canonicalize(CanonicalizationMethods.C14N_OMMIT_COMMENTS,
						referencedObject3);
				// The verification date is set to now before the token is verified, and afterwards
				// to the token's time, so that later certificate checks run at the time the token
				// proves.
				chain.setVerificationDate(new GregorianCalendar().getTime());

				Date verdate = tspVerifier.verify(timeStampTokenBytes, stuffToTimeStamp.getBytes(strings[0]),
						chain, resultWrapper.getVerifyingLocalStore());

				if (resultWrapper != null) {
					resultWrapper.setTime(verdate);
					resultWrapper.setTimeStampingWrapper(CertificateChainUtil.createTimeStampRecord(
							timeStampTokenBytes, verifyingProperties.getLocalStore(), certificateInfoFactory));
				}
				chain.setVerificationDate(verdate);
			} else {
				SignatureTimeStamp timeStampToVerify = findTimeStamp(timeStamp,
						verifyingProperties.getTimeStampId());
				CanonicalizationMethods digestMethod = CanonicalizationMethods.C14N_OMMIT_COMMENTS;
				if (timeStampToVerify.getCanonicalizationMethod() != null) {
					digestMethod = CanonicalizationMethods.fromAlgorithm(timeStampToVerify.getCanonicalizationMethod()
							.getAlgorithm());
				}
				byte[] dataToStamp = cryptoProvider.b64ToBin(timeStampToVerify.getTimeStamp().getValue());
				TimeStampReference ni = timeStampToVerify.getReference();

				Node referencedObject;
				// With a reference URI, the element is found, serialized and parsed into a
				// separate document, and its ID is looked up again there, so canonicalization sees
				// it outside its original tree. Without a reference, the SignatureValue node is
				// used.
				if (ni != null && ni.getUri() != null) {
					// the referenced element is looked up in a detached copy of its document
					Document xdoc = SignatureUtils.parseDocument(XmlSerializer.serialize(
							findNodeById(timeStampToVerify.getReference().getUri().toString())));
					String id = timeStampToVerify.getReference().getUri().toString();
					referencedObject = SignatureUtils.findElementById(id.substring(1, id.length()), xdoc);
				} else {
					referencedObject = signature.getSignatureValue().getNode();
				}

				String stuffToTimeStamp = SignatureUtils.canonicalize(digestMethod, referencedObject);
				chain.setVerificationDate(new GregorianCalendar().getTime());
				Date verdate;
				// On a ProcessingException, a time-stamp with a reference URI gets one retry over
				// the element in the original document, canonicalized with C14N_OMMIT_COMMENTS.
				// Without a reference or URI the exception is rethrown.
				try {
					verdate = tspVerifier.verify(dataToStamp, stuffToTimeStamp.getBytes(strings[0]), chain,
							resultWrapper.getVerifyingLocalStore());
				} catch (ProcessingException npe) {
					if (timeStampToVerify.getReference() == null) {
						throw npe;
					}
					String referenceUri = timeStampToVerify.getReference().getUri();
					if (referenceUri == null) {
						throw npe;
					}
					Node referencedNode = findNodeById(timeStampToVerify.getReference().getUri().toString());
					String canonicalized = SignatureUtils.canonicalize(CanonicalizationMethods.C14N_OMMIT_COMMENTS,
							referencedNode);
					verdate = tspVerifier.verify(dataToStamp, canonicalized.getBytes(strings[0]), chain,
							resultWrapper.getVerifyingLocalStore());
				}
				if (resultWrapper != null) {
					resultWrapper.setTime(verdate);
					resultWrapper.setTimeStampingWrapper(CertificateChainUtil.createTimeStampRecord(dataToStamp,
							verifyingProperties.getLocalStore(), certificateInfoFactory));
				}
				chain.setVerificationDate(verdate);
			}
			finishStep(7);
		}

		/** SIGNING CERTIFICATE CHECK */
		if (!signature.getSignatureType().isXMLDSIG()) {
			boolean certificateMatched = false;
			SigningCertificate signingCertificates = timeStamp.getSignedProperties().getSignedSignatureProperties()
					.getSigningCertificate();
			for (int index = 0; index < signingCertificates.getCertificateIds().size(); index++) {
				CertificateId certificateId = (CertificateId) signingCertificates.getCertificateIds().get(index);
				// The serial check is textual: the stored value string is compared with the
				// toString of the certificate's serial number.
				if (certificateId.getIssuerSerial().getSerialNumber().getValue()
						.equals(signingCertificate.getInfo().getSerialNumber().toString())) {
					String digestAlgorithm;
					if (signature.getKeyInfo().getX509Data().getIssuerSerial() == null) {
						digestAlgorithm = certificateId.getCertDigest().getDigestMethod().getValue();
					} else {
						// With an IssuerSerial in KeyInfo, both issuer names are passed through
						// Name.p. The variable digestAlgorithm briefly holds the CertificateId's
						// issuer name text, and a false result of a ends the whole loop.
						Name issuer = Name.p(signature.getKeyInfo().getX509Data()
								.getIssuerSerial().getIssuerName().getValue());
						digestAlgorithm = certificateId.getIssuerSerial().getIssuerName().getValue();
						if (!Name.p(digestAlgorithm).a(issuer)) {
							break;
						}
						digestAlgorithm = certificateId.getCertDigest().getDigestMethod().getValue();
					}
					SupportedDigestAlgorithm certDigestAlgorithm = SupportedDigestAlgorithm
							.getFromXMLDSIGConstant(digestAlgorithm);
					certificateMatched = CryptoFileUtils.equalArrays(
							cryptoProvider.hashMessage(dataAsFlatSignatureC14Nedbin, certDigestAlgorithm),
							cryptoProvider.b64ToBin(certificateId.getCertDigest().getDigestValue().getValue()));
					if (certDigestAlgorithm == null) {
						String message = MessageFormat.format(MessageManager.getMessage(strings[17]),
								certificateId.getCertDigest().getDigestMethod().getValue());
						throw new NoSuchAlgorithmException(message);
					}
				}
			}
			if (!certificateMatched) {
				setError(MessageManager.getMessage(strings[19]), 1006);
				throw new CryptoException(MessageManager.getMessage(strings[19]), 1006);
			}
		}

		// For XAdES-A every archive time-stamp is checked, newest first. With three entries the
		// indices visited are 2, 1, 0. Each one's data is rebuilt by
		// XadesHelper.getArchiveTimeStampData; null records error 1006 and throws. The chain date
		// then moves to that token's time, so the next older token is checked at the time the
		// newer one proves.
		if (signature.getSignatureType() == SignatureType.XAdES_A) {
			startStep(7);

			ArrayList archiveTimeStampList = timeStamp.getUnsignedProperties().getCounterSignatures()
					.getArchiveTimeStamps();
			// archive time-stamps are verified from the last one backwards
			for (int c14NDepth = archiveTimeStampList.size(); c14NDepth > 0; c14NDepth--) {
				ArchiveTimeStamp timeStampToVerify2 = (ArchiveTimeStamp) archiveTimeStampList.get(c14NDepth - 1);
				byte[] dataToStamp2 = cryptoProvider.b64ToBin(timeStampToVerify2.getTimeStamp().getValue());
				byte stuffToTimeStamp2[] = XadesHelper.getArchiveTimeStampData(signature, timeStampToVerify2,
						verifyingProperties);
				if (stuffToTimeStamp2 == null) {
					setError(MessageManager.getMessage(strings[21]), 1006);
					throw new CryptoException(MessageManager.getMessage(strings[21]), 1006);
				}
				Date verdate = tspVerifier.verifyArchive(dataToStamp2, stuffToTimeStamp2, chain,
						resultWrapper.getVerifyingLocalStore());
				if (resultWrapper != null) {
					resultWrapper.setTime(verdate);
					resultWrapper.setTimeStampingWrapper(CertificateChainUtil.createTimeStampRecord(dataToStamp2,
							verifyingProperties.getLocalStore(), certificateInfoFactory));
				}
				chain.setVerificationDate(verdate);
			}

			// The RefsOnly data is built once, from the first entry, and reused for every later
			// entry. These checks update resultWrapper but do not move the chain date.
			String refsOnlyData = null;
			Iterator refsOnlyTimeStamps = timeStamp.getUnsignedProperties().getCounterSignatures()
					.getRefsOnlyTimeStamps().iterator();
			while (refsOnlyTimeStamps.hasNext()) {
				RefsOnlyTimeStamp refsOnly = (RefsOnlyTimeStamp) refsOnlyTimeStamps.next();
				if (refsOnlyData == null) {
					refsOnlyData = XadesHelper.getRefsOnlyTimeStampData(signature, refsOnly);
				}
				byte[] dataToStamp2 = cryptoProvider.b64ToBin(refsOnly.getTimeStamp().getValue());
				Date verdate = tspVerifier.verify(dataToStamp2, refsOnlyData.getBytes(strings[0]), chain,
						resultWrapper.getVerifyingLocalStore());
				if (resultWrapper != null) {
					resultWrapper.setTime(verdate);
					resultWrapper.setTimeStampingWrapper(CertificateChainUtil.createTimeStampRecord(dataToStamp2,
							verifyingProperties.getLocalStore(), certificateInfoFactory));
				}
			}

			// Uses the same build-once rule for SigAndRefs time-stamps. The shared data comes from
			// the first entry, and the chain date is not moved.
			String sigAndRefsData = null;
			Iterator sigAndRefsTimeStamps = timeStamp.getUnsignedProperties().getCounterSignatures()
					.getSigAndRefsTimeStamps().iterator();
			while (sigAndRefsTimeStamps.hasNext()) {
				SigAndRefsTimeStamp sigAndRefs = (SigAndRefsTimeStamp) sigAndRefsTimeStamps.next();
				if (sigAndRefsData == null) {
					sigAndRefsData = XadesHelper.getSigAndRefsTimeStampData(signature, sigAndRefs);
				}
				byte[] dataToStamp2 = cryptoProvider.b64ToBin(sigAndRefs.getTimeStamp().getValue());
				Date verdate = tspVerifier.verify(dataToStamp2, sigAndRefsData.getBytes(strings[0]), chain,
						resultWrapper.getVerifyingLocalStore());
				if (resultWrapper != null) {
					resultWrapper.setTime(verdate);
					resultWrapper.setTimeStampingWrapper(CertificateChainUtil.createTimeStampRecord(dataToStamp2,
							verifyingProperties.getLocalStore(), certificateInfoFactory));
				}
			}

			// signature time-stamps are either enveloped or detached
			for (int index = 0; index < timeStamp.getUnsignedProperties().getCounterSignatures()
					.getSignatureTimeStamps().size(); index++) {
				Object o = timeStamp.getUnsignedProperties().getCounterSignatures().getSignatureTimeStamps()
						.get(index);
				// Each entry is first treated as a SignatureTimeStamp. A ClassCastException from
				// the cast sends it to the detached branch below.
				try {
					SignatureTimeStamp timeStampToVerify = (SignatureTimeStamp) o;
					CanonicalizationMethods digestMethod = CanonicalizationMethods.C14N_OMMIT_COMMENTS;
					if (timeStampToVerify.getCanonicalizationMethod() != null) {
						digestMethod = CanonicalizationMethods.fromAlgorithm(timeStampToVerify.getCanonicalizationMethod()
								.getAlgorithm());
					}
					byte[] dataToStamp2 = cryptoProvider.b64ToBin(timeStampToVerify.getTimeStamp().getValue());
					Node referencedObject;
					if (timeStampToVerify.getReference() != null
							&& timeStampToVerify.getReference().getUri() != null) {
						referencedObject = findNodeById(timeStampToVerify.getReference().getUri().toString());
					} else {
						referencedObject = signature.getSignatureValue().getNode();
					}
					String stuffToTimeStamp = SignatureUtils.canonicalize(digestMethod, referencedObject);
					Date verdate;
					try {
						verdate = tspVerifier.verify(dataToStamp2, stuffToTimeStamp.getBytes(strings[0]), chain,
								resultWrapper.getVerifyingLocalStore());
					} catch (ProcessingException npe) {
						if (timeStampToVerify.getReference() == null) {
							throw npe;
						}
						if (timeStampToVerify.getReference().getUri() == null) {
							throw npe;
						}
						Document xdoc = SignatureUtils.parseDocument(XmlSerializer.serialize(referencedObject));
						String id = timeStampToVerify.getReference().getUri().toString();
						Node referencedNode = SignatureUtils.findElementById(id.substring(1, id.length()), xdoc);
						verdate = tspVerifier.verify(dataToStamp2,
								SignatureUtils.canonicalize(CanonicalizationMethods.C14N_OMMIT_COMMENTS, referencedNode)
										.getBytes(strings[0]),
								chain, resultWrapper.getVerifyingLocalStore());
						chain.setVerificationDate(verdate);
					}
					if (resultWrapper != null) {
						resultWrapper.setTime(verdate);
						resultWrapper.setTimeStampingWrapper(CertificateChainUtil.createTimeStampRecord(
								dataToStamp2, verifyingProperties.getLocalStore(), certificateInfoFactory));
					}
				} catch (ClassCastException cce) {
					// The detached form canonicalizes the first included element with
					// C14N_OMMIT_COMMENTS and moves the chain date to the verified time.
					DetachedTimeStamp timeStampToVerify2 = (DetachedTimeStamp) o;
					byte[] dataToStamp2 = cryptoProvider.b64ToBin(timeStampToVerify2.getTimeStamp().getValue());
					Node wh = findNodeById(
							((IncludeReference) timeStampToVerify2.getIncludes().get(0)).getUri().toString());
					Date verdate = tspVerifier.verify(dataToStamp2,
							SignatureUtils.canonicalize(CanonicalizationMethods.C14N_OMMIT_COMMENTS, wh).getBytes(strings[0]),
							chain, resultWrapper.getVerifyingLocalStore());
					if (resultWrapper != null) {
						resultWrapper.setTime(verdate);
						resultWrapper.setTimeStampingWrapper(CertificateChainUtil.createTimeStampRecord(
								dataToStamp2, verifyingProperties.getLocalStore(), certificateInfoFactory));
					}
					chain.setVerificationDate(verdate);
				}
			}

			finishStep(7);
		}

		/**
		 * Extending signature version
		 */
		SignatureType newSignatureType = verifyingProperties.getNewSignatureType();
		if (newSignatureType != null && !signature.getSignatureType().isXMLDSIG()) {
			if (verifyingProperties.getNewSignatureType().equals(SignatureType.XAdES_T)
					&& signature.getSignatureType().equals(SignatureType.XAdES_BES)) {
				Date verdate = addSignatureTimeStamp(signature, chain, tspVerifier);
				if (resultWrapper != null) {
					resultWrapper.setTime(verdate);
				}
				chain.setVerificationDate(verdate);
				return checkCertificateChain(chain, resultWrapper.getVerifyingLocalStore());
			}
			if (verifyingProperties.getNewSignatureType().equals(SignatureType.XAdES_C)
					&& (signature.getSignatureType().equals(SignatureType.XAdES_BES)
							|| signature.getSignatureType().equals(SignatureType.XAdES_T))) {
				if (signature.getSignatureType().equals(SignatureType.XAdES_C)) {
					return checkCertificateChain(chain, resultWrapper.getVerifyingLocalStore());
				}
				if (signature.getSignatureType().equals(SignatureType.XAdES_BES)) {
					Date verdate = addSignatureTimeStamp(signature, chain, tspVerifier);
					if (resultWrapper != null) {
						resultWrapper.setTime(verdate);
					}
					chain.setVerificationDate(verdate);
				}
				boolean verifiedChain = checkCertificateChain(chain, resultWrapper.getVerifyingLocalStore());
				if (!verifiedChain) {
					return verifiedChain;
				}
				addValidationData(signature, chain);
				return true;
			}
		}

		// Upgrading to A checks the chain before any change. BES also gets a signature time-stamp
		// with the chain date moved to it, then addTimeStamp appends the archive stamp and true is
		// returned without a further chain check.
		if (verifyingProperties.getNewSignatureType() != null
				&& verifyingProperties.getNewSignatureType().equals(SignatureType.XAdES_A)) {
			if (signature.getSignatureType() != SignatureType.XAdES_A
					&& !signature.getSignatureType().isXMLDSIG()) {
				if (signature.getSignatureType().equals(SignatureType.XAdES_BES)) {
					boolean conditionSatisfied = checkCertificateChain(chain,
							resultWrapper.getVerifyingLocalStore());
					if (!conditionSatisfied) {
						return conditionSatisfied;
					}
					Date verdate = addSignatureTimeStamp(signature, chain, tspVerifier);
					if (resultWrapper != null) {
						resultWrapper.setTime(verdate);
					}
					chain.setVerificationDate(verdate);
					addTimeStamp(signature, chain, tspVerifier);
					return true;
				}
				boolean conditionSatisfied = checkCertificateChain(chain, resultWrapper.getVerifyingLocalStore());
				if (!conditionSatisfied) {
					return conditionSatisfied;
				}
				addTimeStamp(signature, chain, tspVerifier);
				return true;
			}
		}

		// A refresh of an XAdES-A signature appends one more archive time-stamp, then falls
		// through to the final chain check.
		if (verifyingProperties.getNewSignatureType() == SignatureType.XAdES_A_REFRESH) {
			if (signature.getSignatureType() == SignatureType.XAdES_A) {
				addTimeStamp(signature, chain, tspVerifier);
			}
		}
		// XAdES-A signatures are checked with revocation values switched on. Every other path that
		// reaches this point keeps the flag as it was set earlier.
		if (signature.getSignatureType() == SignatureType.XAdES_A) {
			verifyingProperties.setVerifyWithRevocationValues(true);
		}

		return checkCertificateChain(chain, resultWrapper.getVerifyingLocalStore());
	}

	/**
	 * Returns null until a verify call has decoded the certificate.
	 */
	public org.mozilla.jss.pkix.cert.Certificate getSigningCertificate() {
		return signingCertificate;
	}

	/** Reverses the XOR masking of the literals below. */
	private static String decode(String masked) {
		// Each character is XORed with a key chosen by its position modulo 5, and the five keys
		// repeat along the string. Index 7 gives 7 % 5 = 2, so key 45. XOR with the same key twice
		// restores a character, and the result is interned.
		char[] chars = masked.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
			case 0:
				key = 69;
				break;
			case 1:
				key = 78;
				break;
			case 2:
				key = 45;
				break;
			case 3:
				key = 12;
				break;
			default:
				key = 95;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * The constants read by index throughout: message keys for MessageManager, the charset name at
	 * index 0 used by getBytes and new String, and the reference names compared in addTimeStamp.
	 * Each is computed once, through decode, when the class is initialized.
	 */
	private static final String[] strings = {
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
	};
}
