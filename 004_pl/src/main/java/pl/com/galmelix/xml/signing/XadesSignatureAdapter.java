/*
 * Raises an already signed XML signature to higher XAdES levels by adding unsigned properties to
 * it. applySignatureLevel uses the signature type to choose the steps for time-stamped types. It
 * first adds a signature time-stamp over the canonical SignatureValue through addTimeStamp. For C
 * types it verifies the signer certificate and records certificate and revocation references
 * through addValidationData. For A types it adds an archive time-stamp through
 * addArchiveTimeStamp. The first object that carries qualifying properties is changed in the model
 * and, where it has DOM nodes, in the document, so the time-stamp step must run first: it creates
 * the unsigned signature properties that the later steps write under. A shared RevocationChecker
 * gathers the certificates and revocation entries that later steps embed, and element names and a
 * charset name are read from the static decodedStrings table.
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

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.CommonUtilsException;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationVersion;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.adapters.BaseSignatureAdapter;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.KeyGenerationException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.localstore.RevocationInformation;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.x509.CertVerifierException;
import pl.com.galmelix.x509.CertificateStatusException;
import pl.com.galmelix.x509.TimeStampClient;
import pl.com.galmelix.xml.XMLUtils;
import pl.com.galmelix.xml.XmlProcessingException;
import pl.com.galmelix.xml.dsig.CanonicalizationMethod;
import pl.com.galmelix.xml.dsig.SignatureObject;
import pl.com.galmelix.xml.document.XmlSignature;
import pl.com.galmelix.xml.xades.CertificateValues;
import pl.com.galmelix.xml.xades.CompleteCertificateRefs;
import pl.com.galmelix.xml.xades.CompleteRevocationRefs;
import pl.com.galmelix.xml.xades.EncapsulatedPKIData;
import pl.com.galmelix.xml.xades.EncapsulatedTimeStamp;
import pl.com.galmelix.xml.xades.GenericTimeStamp;
import pl.com.galmelix.xml.xades.QualifyingProperties;
import pl.com.galmelix.xml.xades.RevocationValues;
import pl.com.galmelix.xml.xades.UnsignedProperties;
import pl.com.galmelix.xml.xades.UnsignedSignatureProperties;
import pl.com.galmelix.xml.xades.XAdESTimeStamp;
import pl.com.galmelix.xml.xades.extended.ArchiveTimeStamp;
import pl.com.galmelix.xml.xades.extended.HashDataInfo;
import pl.com.galmelix.xml.xades.extended.LegacyTimeStamp;
import pl.com.galmelix.xml.xades.extended.RefsOnlyTimeStamp;
import pl.com.galmelix.xml.xades.extended.SigAndRefsTimeStamp;
import pl.com.galmelix.xml.xades.extended.TimeStampValidationData;
import org.apache.xml.security.c14n.CanonicalizationException;

/**
 * Holds no state of its own; time-stamp requests use the inherited passwordContainer and
 * certificateFactory, and the inherited beginTimeStampRequest and endTimeStampRequest bracket
 * every request made here.
 */
public class XadesSignatureAdapter
		extends BaseSignatureAdapter
{

	public XadesSignatureAdapter()
	{
	}

	/**
	 * Returns the upgraded signature, which may be a different object from the argument: a
	 * signature without a DOM node is rebuilt from a temporary document, so callers must use the
	 * return value. signingResultWrapper may be null, and any verification or time-stamping
	 * failure propagates as an exception.
	 */
	XmlSignature applySignatureLevel(XmlSignature xmlSignature, SigningProperties signingProperties, SigningResultWrapper signingResultWrapper)
		throws PasswordException, Exception {
		// The verification context uses the signing local store and the current time, so
		// certificate and revocation checks are made as of the moment of signing.
		VerifyingProperties verifyingProperties = new VerifyingProperties();
		verifyingProperties.setLocalStore(signingProperties.getLocalStore());
		verifyingProperties.setVerifyingDate(new GregorianCalendar().getTime());

		TimeStampingResultWrapper timeStampingWrapper = null;

		// This single checker is shared by every step below; verifyCertificate fills its
		// valid-certificate and revocation-entry lists, which addValidationData and
		// addArchiveTimeStamp then read.
		RevocationChecker certVerifier = new RevocationChecker(verifyingProperties, signingProperties.getPublicProvider(), verifyingProperties.getVerifyingDate(), null);

		SignatureType signatureType = signingProperties.getSignatureType();

		// Records whether the signer certificate was already verified in the C branch, so the A
		// branch does not verify it a second time.
		boolean revocationInfoApplied = false;

		// Any other type, or a type without a time-stamp, is returned unchanged, and the result
		// wrapper then receives a null time-stamping result.
		if ((signatureType.isXAdES() || signatureType.isASICSXAdES() || signatureType.isEnveloped()) && signatureType.hasTimestamp()) {
			if (xmlSignature.getNode() == null) {
				// the signature is not part of a DOM yet, so it is read back from a temporary document
				Document document = XMLUtils.createTempDoc(xmlSignature.toXml("", signingProperties.getEncoding()));
				xmlSignature = XmlSignature.fromNode(XMLUtils.getNodeById(xmlSignature.getId(), document));
			}
			// The signature time-stamp comes first because both later branches expect the unsigned
			// signature properties that this call creates.
			timeStampingWrapper = addTimeStamp(xmlSignature, certVerifier, signingProperties.getTimeStampingProperties(), verifyingProperties.getLocalStore());

			// Verifies the signer's decoded certificate with the checker, then writes references
			// to the certificates and revocation entries it collected, digested with the signing
			// digest algorithm.
			if (signatureType == SignatureType.XAdES_C || signatureType == SignatureType.EPO_XAdES_C) {
				certVerifier.verifyCertificate(signingProperties.getKeyCertInfo().getCertDecoded(), true, 1, null);
				revocationInfoApplied = true;
				addValidationData(xmlSignature, certVerifier.getValidCertificates(), certVerifier.getRevocationEntries(), signingProperties.getDigestAlgorithm());
			}

			// The archive step needs its own verification context that also carries the data
			// location, the references and the time-stamping settings, so that the signed data can
			// be digested again.
			if (signatureType == SignatureType.XAdES_A || signatureType == SignatureType.EPO_XAdES_A) {
				VerifyingProperties adeVerifyingProperties = new VerifyingProperties();
				adeVerifyingProperties.setLocalStore(signingProperties.getLocalStore());
				adeVerifyingProperties.setVerifyingDate(new GregorianCalendar().getTime());
				adeVerifyingProperties.setSignatureFileLocation(signingProperties.getDataLocation());
				adeVerifyingProperties.setTimeStampingProperties(signingProperties.getTimeStampingProperties());
				// When no C branch ran, for example for XAdES_A, the signer certificate is
				// verified here so the checker has lists from which CertificateValues and
				// RevocationValues can be built.
				if (!revocationInfoApplied) {
					certVerifier.verifyCertificate(signingProperties.getKeyCertInfo().getCertDecoded(), true, 1, null);
				}
				// A null reference list skips the loop entirely, and references without a data
				// location are left as they are. Each other reference gets its data key set from
				// ByteUtils.getFileName of its location. The wrappers are changed in place, so the
				// signing properties see the new keys as well.
				for (int i = 0; (signingProperties.getReferenceWrappers() != null) && (i < signingProperties.getReferenceWrappers().size()); i++) {
					URI dataReferenceLocation = ((ReferenceWrapper) signingProperties.getReferenceWrappers().get(i)).getDataLocation();
					if (dataReferenceLocation != null)
						((ReferenceWrapper) signingProperties.getReferenceWrappers().get(i)).setDataKey(ByteUtils.getFileName(dataReferenceLocation));
				}

				adeVerifyingProperties.setReferenceWrappers(signingProperties.getReferenceWrappers());
				// The archive result replaces the signature time-stamp result, so for A types the
				// wrapper reports only the last time-stamp.
				timeStampingWrapper = addArchiveTimeStamp(xmlSignature, certVerifier, adeVerifyingProperties);
			}
		}

		// Passing null skips reporting; the upgraded signature is returned either way.
		if (signingResultWrapper != null)
			signingResultWrapper.setTimeStampingWrapper(timeStampingWrapper);

		return xmlSignature;
	}

	/**
	 * Time-stamps the hash of the canonical SignatureValue element, verifies the returned token
	 * against the same bytes, and attaches it under the first qualifying properties found. The
	 * UnsignedProperties or UnsignedSignatureProperties level is created when it is missing.
	 * Returns the wrapper that the time-stamp client filled during the request.
	 */
	public TimeStampingResultWrapper addTimeStamp(XmlSignature xmlSignature, RevocationChecker certVerifier,
			TimeStampingProperties timeStampingProperties, LocalStore extLocalStore)
			throws NoSuchFieldException, CanonicalizationException, ProviderException, CertVerifierException,
			PasswordException, IOException, URISyntaxException, XmlProcessingException,
			CertificateStatusException, InvalidBERException, KeyGenerationException
	{
		// The provider is used both to hash the message and to Base64-encode the DER form of the
		// token.
		TimeStampClient tspVerifier = new TimeStampClient(timeStampingProperties, passwordContainer);
		TimeStampingResultWrapper timeStampingResultWrapper = new TimeStampingResultWrapper();
		PublicProvider provider = new PublicProvider();

		QualifyingProperties unsignedProperties = null;
		// Only the first object whose qualifying properties are non-null is used; later objects
		// are ignored.
		for (int i = 0; i < xmlSignature.getObjects().size(); i++) {
			unsignedProperties = ((SignatureObject) xmlSignature.getObjects().get(i)).getQualifyingProperties();
			if (unsignedProperties != null)
				break;
		}

		// Without qualifying properties there is nowhere to put the time-stamp, so the method
		// fails before contacting the time-stamping service.
		if (unsignedProperties == null) {
			throw new NoSuchFieldException(MessageManager.getMessage(decodedStrings[15]));
		}
		beginTimeStampRequest(0);

		// The canonicalization comes from the SignedInfo's method, so a verifier that uses the
		// same algorithm reproduces exactly the time-stamped bytes.
		CanonicalizationVersion canonVersion = CanonicalizationVersion.fromAlgorithm(xmlSignature.getSignedInfo().getCanonicalizationMethod().getAlgorithm());
		byte[] messageToTimeStamp = XMLUtils.toCanonVersionBytes(canonVersion, xmlSignature.getSignatureValue().getElement());
		// Only the digest is sent, computed with the time-stamping digest algorithm, and the same
		// algorithm is named in the request; the client records details of the response in
		// timeStampingResultWrapper.
		ContentInfo timeStampToken = tspVerifier.requestTimeStamp(provider.hashMessage(messageToTimeStamp, timeStampingProperties.getDigestAlgorithm()),
				timeStampingProperties.getDigestAlgorithm(), timeStampingResultWrapper, extLocalStore, certificateFactory);

		endTimeStampRequest(0);
		// The token is checked against the unhashed canonical bytes, and its signer is checked
		// with the shared checker.
		tspVerifier.verifyTimeStamp(timeStampToken, messageToTimeStamp, certVerifier, null);

		GenericTimeStamp timestampObject;
		// XAdES version 1 gets a LegacyTimeStamp whose HashDataInfo points to the SignatureValue
		// URI. Every other version gets an EncapsulatedTimeStamp whose single reference is an
		// XAdESTimeStamp with that same URI.
		if (xmlSignature.getXadesVersion() == 1) {
			EncapsulatedPKIData encapsulatedTimeStamp = new EncapsulatedPKIData();
			encapsulatedTimeStamp.setId(XMLUtils.generateUUID());
			// The token is stored as Base64 of its DER encoding under a freshly generated UUID id.
			encapsulatedTimeStamp.setValue(provider.binToB64(ASN1Utils.toDer(timeStampToken)));

			HashDataInfo hashDataInfo = new HashDataInfo();
			hashDataInfo.setUri("" + xmlSignature.getSignatureValue().getUri());
			LegacyTimeStamp xadesTimeStamp = new LegacyTimeStamp();
			xadesTimeStamp.addHashDataInfo(hashDataInfo);
			xadesTimeStamp.setEncapsulatedPKIData(encapsulatedTimeStamp);
			// A CanonicalizationMethod is written only for algorithms other than
			// C14N_OMMIT_COMMENTS, which is left implied.
			if (canonVersion != CanonicalizationVersion.C14N_OMMIT_COMMENTS) {
				CanonicalizationMethod canonicalizationMethod = new CanonicalizationMethod();
				canonicalizationMethod.setAlgorithm(canonVersion.toString());
				xadesTimeStamp.setCanonicalizationMethod(canonicalizationMethod);
			}
			timestampObject = xadesTimeStamp;

		} else {
			XAdESTimeStamp xadesTimeStamp = new XAdESTimeStamp();
			xadesTimeStamp.setUri(new URI("" + xmlSignature.getSignatureValue().getUri()));
			EncapsulatedPKIData encapsulatedTimeStamp = new EncapsulatedPKIData();
			encapsulatedTimeStamp.setId(XMLUtils.generateUUID());
			encapsulatedTimeStamp.setValue(provider.binToB64(ASN1Utils.toDer(timeStampToken)));

			EncapsulatedTimeStamp timeStamp = new EncapsulatedTimeStamp();
			timeStamp.setEncapsulatedPKIData(encapsulatedTimeStamp);
			ArrayList timestampEncapsulatedTimestampOds = new ArrayList();
			timestampEncapsulatedTimestampOds.add(xadesTimeStamp);
			timeStamp.setReferences(timestampEncapsulatedTimestampOds);
			timestampObject = timeStamp;
		}
		// A complete UnsignedProperties fragment holding just this time-stamp is prepared; which
		// part of it is used depends on which level is already present.
		UnsignedSignatureProperties unsignedSignatureProperties = new UnsignedSignatureProperties();
		ArrayList timestamps = new ArrayList();
		timestamps.add(timestampObject);
		unsignedSignatureProperties.setSignatureTimeStamps(timestamps);

		UnsignedProperties updatedUnsignedProperties = new UnsignedProperties();
		updatedUnsignedProperties.setUnsignedSignatureProperties(unsignedSignatureProperties);

		if (unsignedProperties.getNode() != null) {
			// the signature lives in a DOM, so the new elements are written into it as well
			if (unsignedProperties.getUnsignedProperties() == null) {
				// When UnsignedProperties is missing, the whole fragment is serialized with the
				// qualifying properties' prefix and the owner document's encoding. It is appended
				// under the QualifyingProperties node and parsed back into the model with the same
				// version, so the model objects carry their new nodes.
				updatedUnsignedProperties = UnsignedProperties.fromNode(XMLUtils.addXMLChildToNode(unsignedProperties.getNode(),
						updatedUnsignedProperties.toXml(unsignedProperties.getNamespacePrefix(), "", unsignedProperties.getNode().getOwnerDocument().getXmlEncoding())),
						unsignedProperties.getVersion());
				unsignedProperties.setUnsignedProperties(updatedUnsignedProperties);
				return timeStampingResultWrapper;
			}
			if (unsignedProperties.getUnsignedProperties().getUnsignedSignatureProperties() == null) {
				// When only UnsignedSignatureProperties is missing, it is appended and its new
				// node is stored on the model, because addValidationData and addArchiveTimeStamp
				// write under that node.
				Node node = XMLUtils.addXMLChildToNode(unsignedProperties.getUnsignedProperties().getNode(),
						unsignedSignatureProperties.toXml(unsignedProperties.getNamespacePrefix(), "", unsignedProperties.getUnsignedProperties().getNode().getOwnerDocument().getXmlEncoding()));
				unsignedProperties.getUnsignedProperties().setUnsignedSignatureProperties(unsignedSignatureProperties);
				unsignedProperties.getUnsignedProperties().getUnsignedSignatureProperties().setNode(node);
				return timeStampingResultWrapper;
			}
			// When both levels exist, the model's time-stamp list gets the new entry, or the
			// one-element list if it had none, and the element is then appended in the document.
			if (unsignedProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSignatureTimeStamps() == null) {
				unsignedProperties.getUnsignedProperties().getUnsignedSignatureProperties().setSignatureTimeStamps(timestamps);
			} else {
				unsignedProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSignatureTimeStamps().add(timestampObject);
			}
			// timestampObject is always one of the two kinds built above, so the cast to
			// LegacyTimeStamp below cannot meet a third kind.
			if (timestampObject instanceof EncapsulatedTimeStamp) {
				EncapsulatedTimeStamp timeStamp = (EncapsulatedTimeStamp) timestampObject;
				Node node = XMLUtils.addXMLChildToNode(unsignedProperties.getUnsignedProperties().getUnsignedSignatureProperties().getNode(),
						timeStamp.toXml(unsignedProperties.getNamespacePrefix(), "", unsignedProperties.getUnsignedProperties().getUnsignedSignatureProperties().getNode().getOwnerDocument().getXmlEncoding()));
				timeStamp.setNode(node);
				return timeStampingResultWrapper;
			}
			LegacyTimeStamp xadesTimeStamp = (LegacyTimeStamp) timestampObject;
			Node node = XMLUtils.addXMLChildToNode(unsignedProperties.getUnsignedProperties().getUnsignedSignatureProperties().getNode(),
					xadesTimeStamp.toXml(unsignedProperties.getNamespacePrefix(), "", unsignedProperties.getUnsignedProperties().getUnsignedSignatureProperties().getNode().getOwnerDocument().getXmlEncoding()));
			xadesTimeStamp.setNode(node);
			return timeStampingResultWrapper;
		}

		// Without a DOM node only the model is updated, through the same three cases; no nodes are
		// recorded, so the later DOM writes in addValidationData are skipped for such a signature.
		if (unsignedProperties.getUnsignedProperties() == null) {
			unsignedProperties.setUnsignedProperties(updatedUnsignedProperties);
			return timeStampingResultWrapper;
		}
		if (unsignedProperties.getUnsignedProperties().getUnsignedSignatureProperties() == null) {
			unsignedProperties.getUnsignedProperties().setUnsignedSignatureProperties(unsignedSignatureProperties);
			return timeStampingResultWrapper;
		}
		if (unsignedProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSignatureTimeStamps() == null) {
			unsignedProperties.getUnsignedProperties().getUnsignedSignatureProperties().setSignatureTimeStamps(timestamps);
			return timeStampingResultWrapper;
		}
		unsignedProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSignatureTimeStamps().add(timestampObject);

		return timeStampingResultWrapper;
	}

	/**
	 * Builds CompleteCertificateRefs from the given certificates and CompleteRevocationRefs from
	 * the revocation list, then stores both on the first qualifying properties found. When the
	 * unsigned signature properties have a DOM node, both are also appended there, certificate
	 * references first. The unsigned signature properties must already exist, which addTimeStamp
	 * ensures.
	 */
	protected void addValidationData(XmlSignature xmlSignature, List<Certificate> certificatesList,
	                                 List<RevocationInformation> revocationInfoList, SupportedDigestAlgorithm digestAlgorithm)
			throws ProviderException, CRLException, UnsupportedEncodingException, XmlProcessingException
	{
		QualifyingProperties unsignedProperties = null;
		for (int i = 0; i < xmlSignature.getObjects().size(); i++) {
			unsignedProperties = ((SignatureObject) xmlSignature.getObjects().get(i)).getQualifyingProperties();
			if (unsignedProperties != null) {
				break;
			}
		}

		CompleteCertificateRefs certRefs = XadesUtils.createCompleteCertificateRefs(certificatesList, digestAlgorithm);
		// The revocation references are built together with RevocationValues created from the same
		// list, using the given digest algorithm.
		CompleteRevocationRefs revocationRefs = XadesUtils.createCompleteRevocationRefs(revocationInfoList,
				XadesUtils.createRevocationValues(revocationInfoList), digestAlgorithm);

		unsignedProperties.getUnsignedProperties().getUnsignedSignatureProperties().setCompleteCertificateRefs(certRefs);
		unsignedProperties.getUnsignedProperties().getUnsignedSignatureProperties().setCompleteRevocationRefs(revocationRefs);
		// XAdES version 1 appends through addXMLChildToNodeWithNamespace132 and other versions
		// through addXMLChildToNodeWithNamespace; the serialized bytes are turned back into text
		// with the charset named by decodedStrings[11].
		if (xmlSignature.getXadesVersion() == 1) {
			Node xmlnode = unsignedProperties.getUnsignedProperties().getUnsignedSignatureProperties().getNode();
			if (xmlnode != null) {
				XMLUtils.addXMLChildToNodeWithNamespace132(xmlnode, new String(certRefs.toXml(unsignedProperties.getNamespacePrefix(), "", xmlnode.getOwnerDocument().getXmlEncoding()), decodedStrings[11]));
				XMLUtils.addXMLChildToNodeWithNamespace132(xmlnode, new String(revocationRefs.toXml(unsignedProperties.getNamespacePrefix(), "", xmlnode.getOwnerDocument().getXmlEncoding()), decodedStrings[11]));
			}
		}
		else {
			Node xmlnode = unsignedProperties.getUnsignedProperties().getUnsignedSignatureProperties().getNode();
			if (xmlnode != null) {
				XMLUtils.addXMLChildToNodeWithNamespace(xmlnode, new String(certRefs.toXml(unsignedProperties.getNamespacePrefix(), "", xmlnode.getOwnerDocument().getXmlEncoding()), decodedStrings[11]));
				XMLUtils.addXMLChildToNodeWithNamespace(xmlnode, new String(revocationRefs.toXml(unsignedProperties.getNamespacePrefix(), "", xmlnode.getOwnerDocument().getXmlEncoding()), decodedStrings[11]));
			}
		}
	}

	/**
	 * Adds an archive time-stamp. For a XAdES_C signature it first adds a SigAndRefs time-stamp
	 * over the SignatureValue and the references. It then digests, in a fixed order, whatever
	 * xadesAPrecompute feeds, SignedInfo, SignatureValue, KeyInfo, the unsigned signature
	 * properties in document order, and the objects without qualifying properties. It requests a
	 * time-stamp over that digest and appends an ArchiveTimeStamp, followed by
	 * TimeStampValidationData for the time-stamp signer. The unsigned signature properties must
	 * have a DOM node, because new elements are written under it.
	 */
	protected TimeStampingResultWrapper addArchiveTimeStamp(XmlSignature xmlSignature, RevocationChecker certVerifier, VerifyingProperties verifyingProperties)
			throws CanonicalizationException, NoSuchFieldException, SAXException, IOException, URISyntaxException, ParserConfigurationException, TransformerFactoryConfigurationError, TransformerException, PasswordException, CRLException, NoSuchAlgorithmException, CommonUtilsException, KeyGenerationException
	{
		TimeStampingProperties timeStampingProperties = verifyingProperties.getTimeStampingProperties();
		TimeStampClient adeTspVerifier = new TimeStampClient(timeStampingProperties, this.passwordContainer);

		new TimeStampingResultWrapper();
		PublicProvider pp = new PublicProvider();
		CanonicalizationVersion canonVersion = CanonicalizationVersion.fromAlgorithm(xmlSignature.getSignedInfo().getCanonicalizationMethod().getAlgorithm());

		QualifyingProperties unsignedProperties = null;
		int unsignedPropertiesIndex;
		// The loop keeps the index of the object that holds the qualifying properties, and
		// everything below reaches that object again through this index.
		for (unsignedPropertiesIndex = 0; unsignedPropertiesIndex < xmlSignature.getObjects().size(); unsignedPropertiesIndex++) {
			unsignedProperties = ((SignatureObject) xmlSignature.getObjects().get(unsignedPropertiesIndex)).getQualifyingProperties();
			if (unsignedProperties != null)
				break;
		}

		// Every canonical part starts as empty text, so an element that is absent adds nothing to
		// any concatenation.
		String sigAndRefsData = "";
		String signatureValueData = XadesUtils.getCanonicalSignatureValue(xmlSignature, canonVersion);
		String signatureTimeStampsData = XadesUtils.getCanonicalSignatureTimeStamps(xmlSignature, canonVersion);
		String completeCertRefsData = "";
		String completeRevocationRefsData = "";
		String attributeCertRefsData = "";
		String attributeRevocationRefsData = "";
		Node sigAndRefsNode = null;

		if (((SignatureObject) xmlSignature.getObjects().get(unsignedPropertiesIndex)).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getCompleteCertificateRefs() != null)
			completeCertRefsData = XMLUtils.toCanonVersionString(canonVersion, ((SignatureObject) xmlSignature.getObjects().get(unsignedPropertiesIndex)).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getCompleteCertificateRefs().getNode());
		if (((SignatureObject) xmlSignature.getObjects().get(unsignedPropertiesIndex)).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getCompleteRevocationRefs() != null)
			completeRevocationRefsData = XMLUtils.toCanonVersionString(canonVersion, ((SignatureObject) xmlSignature.getObjects().get(unsignedPropertiesIndex)).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getCompleteRevocationRefs().getNode());
		if (((SignatureObject) xmlSignature.getObjects().get(unsignedPropertiesIndex)).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getAttributeCertificateRefs() != null)
			attributeCertRefsData = XMLUtils.toCanonVersionString(canonVersion, ((SignatureObject) xmlSignature.getObjects().get(unsignedPropertiesIndex)).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getAttributeCertificateRefs().getNode());
		if (((SignatureObject) xmlSignature.getObjects().get(unsignedPropertiesIndex)).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationRefs() != null) {
			attributeRevocationRefsData = XMLUtils.toCanonVersionString(canonVersion, ((SignatureObject) xmlSignature.getObjects().get(unsignedPropertiesIndex)).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationRefs().getNode());
		}
		// The signature's own type is tested here, not the requested signing type; the data begins
		// with the canonical SignatureValue.
		if (xmlSignature.getSignatureType() == SignatureType.XAdES_C)
		{
			sigAndRefsData += signatureValueData;

			// The document's element order decides the concatenation order: entries equal,
			// ignoring case, to decodedStrings [0], [2], [8], [19] or [23] append signature
			// time-stamps, certificate references, revocation references, attribute certificate
			// references or attribute revocation references respectively, and other names are
			// skipped.
			for (String element : ((SignatureObject) xmlSignature.getObjects().get(unsignedPropertiesIndex)).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getElementOrder()) {
				if (element.equalsIgnoreCase(decodedStrings[0])) {
					sigAndRefsData += signatureTimeStampsData;
				} else if (element.equalsIgnoreCase(decodedStrings[2])) {
					sigAndRefsData += completeCertRefsData;
				} else if (element.equalsIgnoreCase(decodedStrings[8])) {
					sigAndRefsData += completeRevocationRefsData;
				} else if (element.equalsIgnoreCase(decodedStrings[19])) {
					sigAndRefsData += attributeCertRefsData;
				} else if (element.equalsIgnoreCase(decodedStrings[23])) {
					sigAndRefsData += attributeRevocationRefsData;
				}
			}

			// getBytes() with no argument uses the platform default charset, unlike the archive
			// digest below, which names its charset explicitly.
			byte[] sigAndRefsHash = pp.hashMessage(sigAndRefsData.getBytes(), timeStampingProperties.getDigestAlgorithm());
			beginTimeStampRequest(0);

			// This wrapper only receives the client's details for the SigAndRefs request and is
			// not returned.
			TimeStampingResultWrapper tmpTimeStampingWrapper = new TimeStampingResultWrapper();

			ContentInfo rawTimeStampData = adeTspVerifier.requestTimeStamp(sigAndRefsHash, timeStampingProperties.getDigestAlgorithm(), tmpTimeStampingWrapper, verifyingProperties.getLocalStore(), this.certificateFactory);

			endTimeStampRequest(0);

			EncapsulatedPKIData encapsulatedTimeStamp = new EncapsulatedPKIData();
			encapsulatedTimeStamp.setId(XMLUtils.generateUUID());
			encapsulatedTimeStamp.setValue(pp.binToB64(ASN1Utils.toDer(rawTimeStampData)));

			SigAndRefsTimeStamp sigAndRefsTimeStamp = new SigAndRefsTimeStamp();
			sigAndRefsTimeStamp.setEncapsulatedPKIData(encapsulatedTimeStamp);
			// As for the other time-stamps, the method element is omitted for C14N_OMMIT_COMMENTS.
			if (canonVersion != CanonicalizationVersion.C14N_OMMIT_COMMENTS) {
				CanonicalizationMethod canonicalizationMethod = new CanonicalizationMethod();
				canonicalizationMethod.setAlgorithm(canonVersion.toString());
				sigAndRefsTimeStamp.setCanonicalizationMethod(canonicalizationMethod);
			}

			((SignatureObject) xmlSignature.getObjects().get(unsignedPropertiesIndex)).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimeStamps().add(sigAndRefsTimeStamp);

			Node signaturePropertiesNode = unsignedProperties.getUnsignedProperties().getUnsignedSignatureProperties().getNode();
			// The inserted node is kept because the model object added above has no node of its
			// own, and the SigAndRefs loop below substitutes it.
			sigAndRefsNode = XMLUtils.addXMLChildToNodeWithNamespace132(signaturePropertiesNode, new String(sigAndRefsTimeStamp.toXml(unsignedProperties.getNamespacePrefix(), "", signaturePropertiesNode.getOwnerDocument().getXmlEncoding()), decodedStrings[21]));
		}

		// The time-stamping digest algorithm's text must be a name that MessageDigest accepts,
		// otherwise NoSuchAlgorithmException is thrown.
		MessageDigest afterTimeStampDigest = MessageDigest.getInstance(timeStampingProperties.getDigestAlgorithm().toString());

		// The digest is handed to xadesAPrecompute first, so whatever it feeds comes before
		// SignedInfo in the archive hash.
		XadesUtils.xadesAPrecompute(xmlSignature, verifyingProperties, afterTimeStampDigest);
		String signedInfoData = XMLUtils.toCanonVersionString(canonVersion, xmlSignature.getSignedInfo().getNode());
		String signatureValueElementData = XMLUtils.toCanonVersionString(canonVersion, xmlSignature.getSignatureValue().getElement());

		// KeyInfo is optional; without it this part adds nothing.
		String keyInfoData = "";
		if (xmlSignature.getKeyInfo() != null) {
			keyInfoData = XMLUtils.toCanonVersionString(canonVersion, xmlSignature.getKeyInfo().getNode());
		}

		String additionalElementsData = "";
		// Additional elements are concatenated in array order into one block, which the
		// element-order loop inserts where their name appears.
		for (int i = 0; i < xmlSignature.getAdditionalElements().length; i++) {
			additionalElementsData = additionalElementsData + XMLUtils.toCanonVersionString(canonVersion, xmlSignature.getAdditionalElements()[i].getNode());
		}

		// elements created above have no node of their own yet, the freshly inserted node stands in for them
		String sigAndRefsTimeStampsData = "";
		for (int i = 0; i < ((SignatureObject) xmlSignature.getObjects().get(unsignedPropertiesIndex)).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimeStamps().size(); i++) {
			Node nodeToAdd = ((SigAndRefsTimeStamp) ((SignatureObject) xmlSignature.getObjects().get(unsignedPropertiesIndex)).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimeStamps().get(i)).getNode();
			if (nodeToAdd == null && sigAndRefsNode != null) {
				nodeToAdd = sigAndRefsNode;
			}
			sigAndRefsTimeStampsData = sigAndRefsTimeStampsData + XMLUtils.toCanonVersionString(canonVersion, nodeToAdd);
		}
		String refsOnlyTimeStampsData = "";
		// Refs-only time-stamps are collected in the same way, and a missing node also falls back
		// to the node inserted for SigAndRefs.
		for (int i = 0; i < ((SignatureObject) xmlSignature.getObjects().get(unsignedPropertiesIndex)).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimeStamps().size(); i++) {
			Node nodeToAdd = ((RefsOnlyTimeStamp) ((SignatureObject) xmlSignature.getObjects().get(unsignedPropertiesIndex)).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimeStamps().get(i)).getNode();
			if (nodeToAdd == null && sigAndRefsNode != null) {
				nodeToAdd = sigAndRefsNode;
			}
			refsOnlyTimeStampsData = refsOnlyTimeStampsData + XMLUtils.toCanonVersionString(canonVersion, nodeToAdd);
		}
		String certificateValuesData = "";
		Node certificateValuesNode = null;
		String revocationValuesData = "";
		Node revocationValuesNode = null;

		// CertificateValues is created from the checker's valid certificates only when the
		// signature has none, and is appended to the document; its new node is kept because the
		// model object does not carry it.
		CertificateValues certValues = ((SignatureObject) xmlSignature.getObjects().get(unsignedPropertiesIndex)).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getCertificateValues();
		if (certValues == null) {
			certValues = XadesUtils.createCertificateValues(certVerifier.getValidCertificates());
			unsignedProperties.getUnsignedProperties().getUnsignedSignatureProperties().setCertificateValues(certValues);
			Node signaturePropertiesNode = unsignedProperties.getUnsignedProperties().getUnsignedSignatureProperties().getNode();
			certificateValuesNode = XMLUtils.addXMLChildToNodeWithNamespace132(signaturePropertiesNode, new String(certValues.toXml(unsignedProperties.getNamespacePrefix(), "", signaturePropertiesNode.getOwnerDocument().getXmlEncoding()), decodedStrings[11]));
		}
		RevocationValues revValues = ((SignatureObject) xmlSignature.getObjects().get(unsignedPropertiesIndex)).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getRevocationValues();
		// RevocationValues is handled the same way, built from the checker's revocation entries.
		if (revValues == null) {
			revValues = XadesUtils.createRevocationValues(certVerifier.getRevocationEntries());
			unsignedProperties.getUnsignedProperties().getUnsignedSignatureProperties().setRevocationValues(revValues);
			Node signaturePropertiesNode = unsignedProperties.getUnsignedProperties().getUnsignedSignatureProperties().getNode();
			revocationValuesNode = XMLUtils.addXMLChildToNodeWithNamespace132(signaturePropertiesNode, new String(revValues.toXml(unsignedProperties.getNamespacePrefix(), "", signaturePropertiesNode.getOwnerDocument().getXmlEncoding()), decodedStrings[11]));
		}

		if (((SignatureObject) xmlSignature.getObjects().get(unsignedPropertiesIndex)).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getCertificateValues() != null) {
			Node nodeToAdd = ((SignatureObject) xmlSignature.getObjects().get(unsignedPropertiesIndex)).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getCertificateValues().getNode();
			// A created CertificateValues has no model node, so the node inserted above is
			// canonicalized instead; an existing one uses its own node.
			if (nodeToAdd == null && certificateValuesNode != null) {
				certificateValuesData = certificateValuesData + XMLUtils.toCanonVersionString(canonVersion, certificateValuesNode);
			} else {
				certificateValuesData = certificateValuesData + XMLUtils.toCanonVersionString(canonVersion, ((SignatureObject) xmlSignature.getObjects().get(unsignedPropertiesIndex)).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getCertificateValues().getNode());
			}
		}

		if (((SignatureObject) xmlSignature.getObjects().get(unsignedPropertiesIndex)).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getRevocationValues() != null) {
			Node nodeToAdd = ((SignatureObject) xmlSignature.getObjects().get(unsignedPropertiesIndex)).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getRevocationValues().getNode();
			// The same fallback applies to revocation values.
			if (nodeToAdd == null && revocationValuesNode != null) {
				revocationValuesData = revocationValuesData + XMLUtils.toCanonVersionString(canonVersion, revocationValuesNode);
			} else {
				revocationValuesData = revocationValuesData + XMLUtils.toCanonVersionString(canonVersion, ((SignatureObject) xmlSignature.getObjects().get(unsignedPropertiesIndex)).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getRevocationValues().getNode());
			}
		}

		String attrAuthoritiesCertValuesData = "";
		if (((SignatureObject) xmlSignature.getObjects().get(unsignedPropertiesIndex)).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getAttrAuthoritiesCertValues() != null) {
			attrAuthoritiesCertValuesData = attrAuthoritiesCertValuesData + XMLUtils.toCanonVersionString(canonVersion, ((SignatureObject) xmlSignature.getObjects().get(unsignedPropertiesIndex)).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getAttrAuthoritiesCertValues().getNode());
		}
		String attributeRevocationValuesData = "";
		if (((SignatureObject) xmlSignature.getObjects().get(unsignedPropertiesIndex)).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationValues() != null) {
			attributeRevocationValuesData = attributeRevocationValuesData + XMLUtils.toCanonVersionString(canonVersion, ((SignatureObject) xmlSignature.getObjects().get(unsignedPropertiesIndex)).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationValues().getNode());
		}

		// unsigned signature properties are digested in the order in which they appear in the signature
		String unsignedPropertiesData = "";
		for (String arcRef : ((SignatureObject) xmlSignature.getObjects().get(unsignedPropertiesIndex)).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getElementOrder())
		{
			// Most names are matched exactly, ignoring case, but entries starting with
			// decodedStrings [12], [1] or [6] are matched by prefix; these bring in the additional
			// elements, one archive time-stamp, or one validation-data block.
			if (arcRef.equalsIgnoreCase(decodedStrings[22])) {
				unsignedPropertiesData = unsignedPropertiesData + signatureTimeStampsData;
			} else if (arcRef.equalsIgnoreCase(decodedStrings[16])) {
				unsignedPropertiesData = unsignedPropertiesData + completeCertRefsData;
			} else if (arcRef.equalsIgnoreCase(decodedStrings[14])) {
				unsignedPropertiesData = unsignedPropertiesData + completeRevocationRefsData;
			} else if (arcRef.equalsIgnoreCase(decodedStrings[9])) {
				unsignedPropertiesData = unsignedPropertiesData + attributeCertRefsData;
			} else if (arcRef.equalsIgnoreCase(decodedStrings[18])) {
				unsignedPropertiesData = unsignedPropertiesData + attributeRevocationRefsData;
			} else if (arcRef.startsWith(decodedStrings[12])) {
				unsignedPropertiesData = unsignedPropertiesData + additionalElementsData;
			} else if (arcRef.equalsIgnoreCase(decodedStrings[10])) {
				unsignedPropertiesData = unsignedPropertiesData + sigAndRefsTimeStampsData;
			} else if (arcRef.equalsIgnoreCase(decodedStrings[20])) {
				unsignedPropertiesData = unsignedPropertiesData + refsOnlyTimeStampsData;
			} else if (arcRef.equalsIgnoreCase(decodedStrings[4])) {
				unsignedPropertiesData = unsignedPropertiesData + certificateValuesData;
			} else if (arcRef.equalsIgnoreCase(decodedStrings[17])) {
				unsignedPropertiesData = unsignedPropertiesData + revocationValuesData;
			} else if (arcRef.equalsIgnoreCase(decodedStrings[7])) {
				unsignedPropertiesData = unsignedPropertiesData + attrAuthoritiesCertValuesData;
			} else if (arcRef.equalsIgnoreCase(decodedStrings[3])) {
				unsignedPropertiesData = unsignedPropertiesData + attributeRevocationValuesData;
			} else if (arcRef.startsWith(decodedStrings[1])) {
				String refToDigest = "";

				// The archive time-stamp whose id, after the prefix decodedStrings[5], equals the
				// entry is canonicalized; if none matches, nothing is added, and if several match,
				// the last one wins.
				for (int i = 0; i < ((SignatureObject) xmlSignature.getObjects().get(unsignedPropertiesIndex)).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getArchiveTimeStamps().size(); i++) {
					ArchiveTimeStamp xadesARManifestRef = (ArchiveTimeStamp) ((SignatureObject) xmlSignature.getObjects().get(unsignedPropertiesIndex)).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getArchiveTimeStamps().get(i);
					if (arcRef.equals(decodedStrings[5] + xadesARManifestRef.getIdAttribute().getValue())) {
						refToDigest = XMLUtils.toCanonVersionString(canonVersion, xadesARManifestRef.getNode());
					}
				}
				unsignedPropertiesData = unsignedPropertiesData + refToDigest;
			} else if (arcRef.startsWith(decodedStrings[6])) {
				String refToDigest = "";

				// Validation data is matched on its identifier name after the prefix
				// decodedStrings[13], with the same empty and last-match rules.
				for (int i = 0; i < ((SignatureObject) xmlSignature.getObjects().get(unsignedPropertiesIndex)).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getTimeStampValidationData().size(); i++) {
					TimeStampValidationData xadesARScRef = (TimeStampValidationData) ((SignatureObject) xmlSignature.getObjects().get(unsignedPropertiesIndex)).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getTimeStampValidationData().get(i);
					String reportId = xadesARScRef.getIdentifier().getName();
					if (arcRef.equals(decodedStrings[13] + reportId)) {
						refToDigest = XMLUtils.toCanonVersionString(canonVersion, xadesARScRef.getNode());
					}
				}
				unsignedPropertiesData = unsignedPropertiesData + refToDigest;
			}
		}

		// The update order is part of the archive hash: moving or dropping any step changes the
		// digest that the archive time-stamp covers. All parts are encoded with the charset named
		// by decodedStrings[11].
		afterTimeStampDigest.update(signedInfoData.getBytes(decodedStrings[11]));
		afterTimeStampDigest.update(signatureValueElementData.getBytes(decodedStrings[11]));
		afterTimeStampDigest.update(keyInfoData.getBytes(decodedStrings[11]));
		afterTimeStampDigest.update(unsignedPropertiesData.getBytes(decodedStrings[11]));

		// objects that do not carry the qualifying properties are digested last
		for (int i = 0; i < xmlSignature.getObjects().size(); i++)
		{
			SignatureObject tmpSignature = (SignatureObject) xmlSignature.getObjects().get(i);
			// Objects that carry qualifying properties are skipped, since their unsigned
			// properties were already added in element order above.
			if (tmpSignature.getQualifyingProperties() == null)
			{
				XadesDigestUtils.updateDigest(afterTimeStampDigest, canonVersion, tmpSignature.getNode());
			}
		}
		// digest() completes the hash and resets the MessageDigest, so it is not reused after this
		// point.
		byte[] archiveHash = afterTimeStampDigest.digest();
		beginTimeStampRequest(0);
		TimeStampingResultWrapper adeTimeStampingResultWrapper = new TimeStampingResultWrapper();
		// The returned wrapper receives the time-stamp signer's certificate, which is verified
		// below and then returned to the caller.
		ContentInfo rawADETimeStampData = adeTspVerifier.requestTimeStamp(archiveHash, timeStampingProperties.getDigestAlgorithm(), adeTimeStampingResultWrapper, verifyingProperties.getLocalStore(), this.certificateFactory);

		endTimeStampRequest(0);

		EncapsulatedPKIData ade_EncapsulatedTimeStamp = new EncapsulatedPKIData();
		ade_EncapsulatedTimeStamp.setId(XMLUtils.generateUUID());
		ade_EncapsulatedTimeStamp.setValue(pp.binToB64(ASN1Utils.toDer(rawADETimeStampData)));

		ArchiveTimeStamp ade_ArchiveTimeStamp = new ArchiveTimeStamp();
		// The archive time-stamp is always marked with setXAdES141(true), whatever the signature's
		// XAdES version.
		ade_ArchiveTimeStamp.setXAdES141(true);
		ade_ArchiveTimeStamp.setEncapsulatedPKIData(ade_EncapsulatedTimeStamp);
		if (canonVersion != CanonicalizationVersion.C14N_OMMIT_COMMENTS) {
			CanonicalizationMethod canonicalizationMethod = new CanonicalizationMethod();
			canonicalizationMethod.setAlgorithm(canonVersion.toString());
			ade_ArchiveTimeStamp.setCanonicalizationMethod(canonicalizationMethod);
		}
		// It is added to the model and the document only after the digest was taken, so the new
		// time-stamp is not part of its own input.
		unsignedProperties.getUnsignedProperties().getUnsignedSignatureProperties().getArchiveTimeStamps().add(ade_ArchiveTimeStamp);

		Node xmlnode = unsignedProperties.getUnsignedProperties().getUnsignedSignatureProperties().getNode();
		byte[] archiveTimeStampXml = ade_ArchiveTimeStamp.toXml(unsignedProperties.getNamespacePrefix(), "", xmlnode.getOwnerDocument().getXmlEncoding());
		XMLUtils.addXMLChildToNodeWithNamespace132(xmlnode, new String(archiveTimeStampXml, decodedStrings[11]));

		TimeStampValidationData xadesAR = new TimeStampValidationData();
		// This flag is cleared on the verification context before the time-stamp signer
		// certificate is checked.
		verifyingProperties.setVerifyWithInternalRevocationValues(false);
		certVerifier.verifyCertificate(adeTimeStampingResultWrapper.getSigningCertificate(), false, 1, null);
		// The validation data is built from the checker's certificate and revocation lists as they
		// stand after this verification, and is appended after the archive time-stamp.
		xadesAR.setCertificateValues(XadesUtils.createCertificateValues(certVerifier.getValidCertificates()));
		xadesAR.setRevocationValues(XadesUtils.createRevocationValues(certVerifier.getRevocationEntries()));
		unsignedProperties.getUnsignedProperties().getUnsignedSignatureProperties().getTimeStampValidationData().add(xadesAR);

		XMLUtils.addXMLChildToNodeWithNamespace132(xmlnode, new String(xadesAR.toXml(unsignedProperties.getNamespacePrefix(), "", xmlnode.getOwnerDocument().getXmlEncoding()), decodedStrings[11]));

		return adeTimeStampingResultWrapper;
	}

	/**
	 * Holds the 24 strings built once in the static block; the methods above read element names,
	 * prefixes, a message key and a charset name from it by index.
	 */
	private static final String[] decodedStrings;

	static {

		// The strings are read from encoded text in blocks. Each block's length is the character
		// just before the block, except for the first block, whose length starts at 18. Two
		// encoded sources are processed, each with its own mask.
		String[] strings = new String[24];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char partLength = '\u0012';
		int currentPos = -1;
		int mask = 41;
		boolean lastBlock = false;

		while (true) {
			// The pre-increment skips the length character, so the block starts right after it.
			char[] charArray = encoded.substring(++currentPos, currentPos + partLength).toCharArray();
			int k = 0;
			// every character is XOR-ed with the block mask and a key chosen by its position
			do {
				int key;
				switch (k % 7) {
				case 0:
					key = 32;
					break;
				case 1:
					key = 53;
					break;
				case 2:
					key = 92;
					break;
				case 3:
					key = 72;
					break;
				case 4:
					key = 79;
					break;
				case 5:
					key = 116;
					break;
				default:
					key = 107;
					break;
				}
				// Each character is XOR-ed with the block mask combined with one of the seven
				// keys; k modulo 7 picks the key, so positions 0 and 7 use the same one.
				charArray[k] = (char) (charArray[k] ^ (mask ^ key));
				k++;
			} while (k < charArray.length);

			// Interning makes every result the canonical String instance for its text.
			strings[count++] = new String(charArray).intern();

			// When more text remains, the character at the new position is the next block's
			// length, which the pre-increment in the next pass skips.
			if ((currentPos += partLength) < encodedLength) {
				partLength = encoded.charAt(currentPos);
				continue;
			}
			// After the second source has been used up, the loop ends.
			if (lastBlock) {
				break;
			}
			// The second source is processed from the start, with the length reset to 18 and the
			// mask set to 112.
			encoded = "";
			encodedLength = encoded.length();
			partLength = '\u0012';
			currentPos = -1;
			mask = 112;
			lastBlock = true;
		}
		// The field is assigned only after every block has been decoded.
		decodedStrings = strings;
	}

}
