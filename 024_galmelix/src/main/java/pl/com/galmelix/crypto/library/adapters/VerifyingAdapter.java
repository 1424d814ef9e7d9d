/*
 * Verifies electronic signatures in several formats (XAdES, ASiC, CMS/PKCS#7, PAdES, S/MIME and
 * raw key signatures) and collects each outcome in a VerifyingResultWrapper. The constructor
 * builds one verifier per format and gives them all the same certificate-info factory and password
 * container; listeners and the public provider are then passed on to the XAdES, CMS and PAdES
 * verifiers. verifyData detects the format from a URI, reads the signatures, sends each to the
 * matching verifier and, when a higher signature level is requested, writes the upgraded signature
 * back through the saveSignature overloads. The other verify methods check one already-parsed
 * signature. Every verify call replaces the shared result wrapper and may overwrite failMessage
 * and failCode, so one instance holds the state of one verification at a time.
 */
package pl.com.galmelix.crypto.library.adapters;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.xml.sax.SAXException;

import pl.com.galmelix.asn.Asn1Decoder;
import pl.com.galmelix.app.config.FeatureFlags;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.CertificateUtils;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.PdfDocument;
import pl.com.galmelix.crypto.common.utils.SignatureEntry;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.common.utils.SignatureReader;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SignatureDetector;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.interfaces.ActionListener;
import pl.com.galmelix.crypto.library.interfaces.ILogger;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.BufferedLogger;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.KeyGenerationException;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.interfaces.PublicProvider2;
import pl.com.galmelix.io.DataBuffer;
import pl.com.galmelix.io.DataException;
import pl.com.galmelix.signature.TrustListManager;
import pl.com.galmelix.keyfind.CertificateException2;
import pl.com.galmelix.keyfind.VerificationException;
import pl.com.galmelix.signing.CmsVerifier;
import pl.com.galmelix.signing.PadesVerifier;
import pl.com.galmelix.signing.SignatureVerifier;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSource;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements3.SignatureDocument;
import pl.com.galmelix.xml.elements3.XmlRecord;
import pl.com.galmelix.xml.link.UrlSet;
import pl.com.galmelix.xml.node.ClaimedRole;
import pl.com.galmelix.xml.signing.SigningOptions;
import pl.com.galmelix.xml.signing.XadesSignatureVerifier;

public class VerifyingAdapter extends BaseAdapter {

	private XadesSignatureVerifier xadesVerifier;
	private CmsVerifier cmsVerifier;
	private PadesVerifier padesVerifier;
	private SignatureVerifier rsaVerifier;
	/**
	 * Created once here and passed to every verifier and to the signing options in the
	 * constructor.
	 */
	private CertificateInfoWrapperFactory certificateInfoWrapperFactory = new CertificateInfoWrapperFactory();
	
	/**
	 * Details of the last rejected signature, copied from whichever verifier returned false;
	 * verifyData resets them to "" and -1 before it starts, while the single-signature methods
	 * only write them on a failed check and leave them alone on exceptions.
	 */
	private String failMessage = "";
	private int failCode = -1;
	
	private TrustListManager tslFacade;
	
	public TrustListManager getTslFacade() {
		return tslFacade;
	}
	
	public void setTslFacade(TrustListManager tslFacade) {
		this.tslFacade = tslFacade;
	}

	/**
	 * Created in the constructor and handed to the XAdES verifier as its update service; it also
	 * receives every listener added through addActionListener.
	 */
	private SigningOptions xadesUpdateSignatureService;
	/**
	 * Result of the most recent verify call; each verify method assigns a fresh wrapper here
	 * before doing any work, so the getter always returns the last run's result.
	 */
	private VerifyingResultWrapper verifyingResultWrapper;

	public void setXaAdESUpdateSignatureService(
			SigningOptions updateSignatureService) {
		xadesUpdateSignatureService = updateSignatureService;
	}

	public VerifyingResultWrapper getVerifyingResultWrapper() {
		return verifyingResultWrapper;
	}
	

	public String getFailMessage() {
		return failMessage;
	}

	public int getFailCode() {
		return failCode;
	}

	/**
	 * The signing options are configured before they are handed to the XAdES verifier, so that
	 * verifier receives them with the shared factory and password container already set.
	 */
	public VerifyingAdapter(PasswordContainer passwordContainer) {
		this.passwordContainer = passwordContainer;
		xadesUpdateSignatureService = new SigningOptions();
		xadesUpdateSignatureService.setCertificateInfoWrapperFactory(certificateInfoWrapperFactory);
		xadesUpdateSignatureService.setPasswordContainer(this.passwordContainer);
		xadesVerifier = new XadesSignatureVerifier();
		xadesVerifier.setCertificateInfoWrapperFactory(certificateInfoWrapperFactory);
		xadesVerifier.setPasswordContainer(this.passwordContainer);
		xadesVerifier.setUpdateSignatureService(xadesUpdateSignatureService);
		cmsVerifier = new CmsVerifier();
		cmsVerifier.setCertificateInfoWrapperFactory(certificateInfoWrapperFactory);
		cmsVerifier.setPasswordContainer(this.passwordContainer);
		padesVerifier = new PadesVerifier();
		padesVerifier.setCertificateInfoWrapperFactory(certificateInfoWrapperFactory);
		padesVerifier.setPasswordContainer(this.passwordContainer);
		rsaVerifier = new SignatureVerifier();
		rsaVerifier.setCertificateInfoWrapperFactory(certificateInfoWrapperFactory);
		rsaVerifier.setPasswordContainer(this.passwordContainer);
	}

	/**
	 * The global Log logger is replaced only when a logger is given; passing null keeps whatever
	 * logger was installed before.
	 */
	public VerifyingAdapter(PasswordContainer passwordContainer, ILogger logger) {
		this(passwordContainer);
		if (logger != null) {
			Log.setLogger(logger);
		}
	}

	/**
	 * The raw signature verifier is not given the listener; the XAdES, CMS and PAdES verifiers,
	 * the signing options and this adapter each get it.
	 */
	public void addActionListener(ActionListener actionListener) {
		xadesVerifier.addActionListener(actionListener);
		cmsVerifier.addActionListener(actionListener);
		padesVerifier.addActionListener(actionListener);
		xadesUpdateSignatureService.addActionListener(actionListener);
		registerListener(actionListener);
	}

	/**
	 * The raw signature verifier does not receive the provider.
	 */
	public void setPublicProvider(PublicProvider2 publicProvider) {
		xadesVerifier.setPublicProvider(publicProvider);
		cmsVerifier.setPublicProvider(publicProvider);
		padesVerifier.setPublicProvider(publicProvider);
		
	}

	/**
	 * Verifies the resource at signatureFileURI; the URI fragment, when present, selects a single
	 * signature in a format-specific way. Result 0 is set only after every selected signature
	 * passes; 2 is set with the verifier's fail message and returned at the first rejected
	 * signature; 1 is set with message, code and stack trace when an exception escapes. In all
	 * cases the finally block closes any opened PDF and stores the buffered log as the text
	 * report.
	 */
	public VerifyingResultWrapper verifyData(URI signatureFileURI,
			VerifyingProperties verifyingProperties) {
		// The buffered logger is installed as fallback before anything is logged, so all output of
		// this run can be attached to the result as its text report.
		BufferedLogger logger = new BufferedLogger();
		Log.setFallbackLogger(logger);
		verifyingResultWrapper = new VerifyingResultWrapper(); 
		verifyingResultWrapper.setDataToVerify(signatureFileURI);		
		verifyingResultWrapper.setTime(verifyingProperties
				.getVerifyingDate());
		verifyingResultWrapper.setSignedData(signatureFileURI);

		// Called both before the checks and again in the finally block, so it runs even when a
		// branch returns early or throws.
		ByteUtils.cleanup();

		// Builds one log line from fixed text pieces, choosing between two fragments for each of
		// the feature flags O, A and N; the same pattern appears in the single-signature methods.
		StringBuilder logMessageBuilder = new StringBuilder();
		logMessageBuilder.append(messages[0]);
		if (FeatureFlags.isFlagO()) {
			logMessageBuilder.append(messages[1]);
		} else {
			logMessageBuilder.append(messages[9]);
		}
	
		logMessageBuilder = logMessageBuilder.append(messages[19]);
		if (FeatureFlags.isFlagA()) {
			logMessageBuilder.append(messages[1]);
		} else {
			logMessageBuilder.append(messages[9]);
		}
		logMessageBuilder = logMessageBuilder.append(messages[18]);
		if (FeatureFlags.isFlagN()) {
			logMessageBuilder.append(messages[1]);
		} else {
			logMessageBuilder.append(messages[9]);
		}
		Log.log(logMessageBuilder.append("")
				.toString());

		PdfDocument document = null;
		try {
			failMessage = "";
			failCode = -1;
			// The matching endStep(5) is reached only when no signature was rejected and no
			// exception was thrown.
			beginStep(5);
			boolean allSignaturesOK = false;
			int validCount = 0;
			SignatureType signatureType = SignatureDetector.detectUri(signatureFileURI);
			// The detected type is stored in the properties, which are then handed to whichever
			// verifier the branch uses.
			verifyingProperties.setSignatureType(signatureType);
			if (signatureType.isASICSCAdES()) {
				cmsVerifier.setVerifyingResultWrapper(verifyingResultWrapper);
				cmsVerifier.setVerifyingProperties(verifyingProperties);
				// The outer fragment is itself parsed as a URI: its path names the signature file
				// inside the container and its own fragment is a 1-based signature number, so an
				// inner fragment of 2 yields index 1. A missing outer fragment makes this
				// constructor throw, which ends in the generic handler with code 2999.
				URI innerUri = new URI(signatureFileURI.getFragment());
				String xadesFileName = innerUri.getPath();
				int indexOfSignature = Integer.parseInt(innerUri.getFragment()) - 1;
				List cmsSignatures = SignatureReader.readCmsSignatures(
								signatureFileURI, xadesFileName);
				UrlSet urlSet = SignatureReader.readUrlSet(
								signatureFileURI, xadesFileName);
				// An empty list is turned into an exception, so it is reported with result 1
				// rather than as a pass.
				if (cmsSignatures.size() == 0) {
					throw new Exception(MessageManager.getMessage(messages[12]));
				}
				for (int i = 0; i < cmsSignatures.size(); i++) {
					 SignerInfo cmsSignature = (SignerInfo) cmsSignatures.get(i);
					// Since a fragment is needed to reach this loop, only the signature at
					// indexOfSignature is checked and all others are skipped.
					if (signatureFileURI.getFragment() != null
							&& signatureFileURI.getFragment().length() > 0
							&& i != indexOfSignature) {
						 continue;
					}

					// A non-empty result from findAttributeIndices is recorded as CAdES_T;
					// otherwise the detected TIMESTAMP_P7 type is kept, and anything else is
					// recorded as PKCS7.
					String[] indices = CertificateUtils.findAttributeIndices(cmsSignature);
					if (indices.length > 0) {
						verifyingResultWrapper.setSignatureType(SignatureType.CAdES_T);
					} else if(signatureType == SignatureType.TIMESTAMP_P7) {
						verifyingResultWrapper.setSignatureType(SignatureType.TIMESTAMP_P7);
					} else {
						verifyingResultWrapper.setSignatureType(SignatureType.PKCS7);
					}
					allSignaturesOK = cmsVerifier.verify(cmsSignature,
							urlSet);
					// The early return still runs the finally block, which rewrites the same text
					// report and runs cleanup again.
					if (allSignaturesOK == false) {
						failMessage = cmsVerifier.getFailMessage();
						failCode = cmsVerifier.getFailCode();
						verifyingResultWrapper.setFailureMessage(failMessage,
								failCode);
						verifyingResultWrapper
								.setResult(2);
						verifyingResultWrapper.setTextReport(logger
								.toString());
						return verifyingResultWrapper;
					}
					validCount++;
				}
			} else if (signatureType.isASICSXAdES()) {
				 // This branch applies no fragment filter: every signature in the container is
				 // checked, and the locator is pointed at the container URI before each check.
				 SignatureDocument[] signatures = SignatureReader.readXadesSignatures(signatureFileURI, false);
				xadesVerifier.setVerifyingProperties(verifyingProperties);
				xadesVerifier.setVerifyingResultWrapper(verifyingResultWrapper);
				verifyingResultWrapper.setSignatureType(signatureType);
				for (int i = 0; i < signatures.length; i++) {
					SignatureDocument signature = signatures[i];
					xadesVerifier.signatureLocator.setSignatureFileURI(signatureFileURI);
					allSignaturesOK = xadesVerifier.verify(signature);
					if (!allSignaturesOK) {
						failMessage = xadesVerifier.getFailMessage();
						failCode = xadesVerifier.getFailCode();
						verifyingResultWrapper
								.setResult(2);
						verifyingResultWrapper.setTextReport(logger
								.toString());
						verifyingResultWrapper.setFailureMessage(failMessage,
								failCode);
						return verifyingResultWrapper;
					}
					validCount++;
				}
			} else if (signatureType
					.isXAdES()) {
				SignatureDocument xadesSignature;
				 SignatureDocument[] signatures = SignatureHelper.readXadesSignatures
							(signatureFileURI, false);
				xadesVerifier.setVerifyingProperties(verifyingProperties);
				xadesVerifier.setVerifyingResultWrapper(verifyingResultWrapper);
				verifyingResultWrapper.setSignatureType(signatureType);
				for (int i = 0; i < signatures.length; i++) {
					xadesSignature = signatures[i];
					// Only local URIs get a resolved file location for the locator; remote URIs
					// keep whatever location the locator already holds.
					if (ByteUtils.isLocal(signatureFileURI)) {
						xadesVerifier.signatureLocator.setSignatureFileLocation(
								ByteUtils.resolveUri(signatureFileURI, true, true));
					}
					// In this branch the fragment selects a signature by its Id, for example "#S1"
					// checks only the signature whose getId() is S1.
					if (signatureFileURI.getFragment() != null
							&& signatureFileURI.getFragment().length() > 0
							&& !xadesSignature.getId().equals
									(signatureFileURI.getFragment())) {
						continue;
					}
					allSignaturesOK = xadesVerifier.verify(xadesSignature);
					if (!allSignaturesOK) {
						failMessage = xadesVerifier.getFailMessage();
						failCode = xadesVerifier.getFailCode();
						verifyingResultWrapper
								.setResult(2);
						verifyingResultWrapper.setTextReport(logger
								.toString());
						verifyingResultWrapper.setFailureMessage(failMessage,
								failCode);
						
						return verifyingResultWrapper;
					}
					validCount++;
					// Saves only when the requested level is above the current one in the order
					// BES, T, C, A: BES can become T, C or A, T can become C or A, and C can
					// become A. Requesting XAdES_C for an XAdES_T signature saves it; requesting
					// XAdES_T for an XAdES_T signature does not.
					if (verifyingProperties.getNewSignatureType() != null
							&& (verifyingProperties.getNewSignatureType().equals(
									SignatureType.XAdES_T)
							&& xadesSignature.getSignatureType().equals(
									SignatureType.XAdES_BES)
							|| verifyingProperties.getNewSignatureType().equals(
									SignatureType.XAdES_C)
									&& xadesSignature.getSignatureType().equals(
											SignatureType.XAdES_BES)
							|| verifyingProperties.getNewSignatureType().equals(
									SignatureType.XAdES_A)
									&& xadesSignature.getSignatureType().equals(
											SignatureType.XAdES_BES)
							|| verifyingProperties.getNewSignatureType().equals(
									SignatureType.XAdES_C)
									&& xadesSignature.getSignatureType().equals(
											SignatureType.XAdES_T)
							|| verifyingProperties.getNewSignatureType().equals(
									SignatureType.XAdES_A)
									&& xadesSignature.getSignatureType().equals(
											SignatureType.XAdES_T)
							|| verifyingProperties.getNewSignatureType().equals(
									SignatureType.XAdES_A)
									&& xadesSignature.getSignatureType().equals(
											SignatureType.XAdES_C))) {
						saveSignature(xadesSignature, signatureFileURI);
					}
					// processing stops after the first signature that was checked
					break;
				}
				// Because of the break above, validCount is at most 1 here; it stays 0 when the
				// fragment matches no signature Id.
				if (validCount == 0) {
					throw new Exception(
							MessageManager.getMessage(messages[16]));
				}
			} else if (signatureType
					.isPKCS7() || signatureType == SignatureType.TIMESTAMP_P7) {
				
				cmsVerifier.setVerifyingResultWrapper(verifyingResultWrapper);
				cmsVerifier.setVerifyingProperties(verifyingProperties);
				SignerInfo[] cmsSignatures = SignatureHelper
						.readPkcs7Signatures(signatureFileURI);
				if (cmsSignatures.length == 0) {
					throw new Exception(MessageManager.getMessage(messages[16]));
				}
				// In this branch the fragment is a 0-based index, unlike the 1-based number used
				// for ASiC CAdES, so "#1" selects the second signature; a non-numeric fragment
				// throws NumberFormatException and ends with code 2999.
				int indexOfSignature = -1;
				if (signatureFileURI.getFragment() != null) {
					if (signatureFileURI.getFragment().length() > 0) {
						indexOfSignature = Integer.parseInt(signatureFileURI
								.getFragment());
					}
				}
				for (int i = 0; i < cmsSignatures.length; i++) {
					 SignerInfo cmsSignature = cmsSignatures[i];
					// With no fragment the first test passes but the null test fails, so nothing
					// is skipped and every signature is checked; an empty fragment is also never
					// skipped; any other fragment keeps only the signature at indexOfSignature.
					if (!"".equals(signatureFileURI.getFragment())
							&& signatureFileURI.getFragment() != null
							&& i != indexOfSignature) {
						 continue;
					}
					String[] indices = CertificateUtils.findAttributeIndices(cmsSignature);
					boolean isTimestamp = false;
					if (indices.length > 0) {
						isTimestamp = true;
						verifyingResultWrapper.setSignatureType(SignatureType.PKCS7_T);
					} else if(signatureType == SignatureType.TIMESTAMP_P7) {
						verifyingResultWrapper.setSignatureType(SignatureType.TIMESTAMP_P7);
					} else {
						verifyingResultWrapper.setSignatureType(SignatureType.PKCS7);
					}
					allSignaturesOK = cmsVerifier.verify(cmsSignature,
							null);
					if (!allSignaturesOK) {
						failMessage = cmsVerifier.getFailMessage();
						failCode = cmsVerifier.getFailCode();
						verifyingResultWrapper.setFailureMessage(failMessage,
								failCode);
						verifyingResultWrapper.setResult(2);
						verifyingResultWrapper.setTextReport(logger.toString());
						
						return verifyingResultWrapper;
					}
					validCount++;
					// The signature is written back only when the requested type has a timestamp
					// and this signature was not already found to carry one.
					if (verifyingProperties.getNewSignatureType() != null
									&& verifyingProperties.getNewSignatureType().hasTimestamp()
									&& !isTimestamp) {
						saveSignature(cmsSignature, signatureFileURI);
					}
				}
				// Reached with a count of 0 when the fragment index is at or beyond the number of
				// signatures, so no loop pass was checked.
				if (validCount == 0) {
					throw new Exception(MessageManager.getMessage(messages[16]));
				}
			} else if (signatureType
					.isPADES()) {
				padesVerifier.setVerifyingResultWrapper(verifyingResultWrapper);
				padesVerifier.setVerifyingProperties(verifyingProperties);
				 LinkedHashMap pdfSignatures = SignatureHelper
						.readPdfSignatures(signatureFileURI);
				if (pdfSignatures.size() == 0) {
					throw new Exception(MessageManager.getMessage(messages[16]));
				}
				// Without a fragment, signName stays empty and the index parsed below defaults to
				// 0, which selects the first entry in the map's insertion order.
				String signName = "";
				if (signatureFileURI.getFragment() != null) {
					if (signatureFileURI.getFragment().length() > 0) {
						signName = signatureFileURI.getFragment();
					}
				}
				int indexOfSignature = -1;
				try {
					indexOfSignature = Integer.parseInt(signName.length() > 0 ? signName : "0");
				} catch (NumberFormatException e) {
					// the fragment is a signature name, not an index
				}
				// Fails only when the fragment is neither a key of the map nor a valid index; with
				// 3 signatures, a fragment of 5 that is not a name throws here, while 2 selects
				// the third entry.
				if (!pdfSignatures.containsKey(signName)
						&& (indexOfSignature < 0
						|| indexOfSignature >= pdfSignatures.size())) {
					throw new Exception(MessageManager.getMessage(messages[3]));
				}

				SignatureEntry pdfSignature;
				org.mozilla.jss.pkix.cert.Certificate certificate = null;
				SignerInfo cmsSignature;
				String hashAlgorithm;
				if (pdfSignatures.containsKey(signName)) {
					pdfSignature = (SignatureEntry) pdfSignatures.get(signName);
					// For entries whose type contains the table text at index 11, a SignerInfo is
					// assembled from the certificate decoded from the entry contents, its issuer
					// and serial number, two algorithm identifiers built from table OIDs, and the
					// digest data decoded as an OCTET STRING. That SignerInfo replaces the entry's
					// signature list, and the decoded certificate is kept for the verify call
					// below.
					if (pdfSignature.getType()
							.contains(messages[11])) {
						certificate = (org.mozilla.jss.pkix.cert.Certificate) Asn1Decoder.decode
								(org.mozilla.jss.pkix.cert.Certificate.getTemplate(), pdfSignature.getContents());
						SignerInfo tsTst = new SignerInfo();
						tsTst.a(new INTEGER(1L));
						IssuerAndSerialNumber sgnIDnsSequence = new IssuerAndSerialNumber(
								certificate.getInfo().getIssuer(), 
								certificate.getInfo().getSerialNumber());
						SET digestAlgorithmEntity = new SET();
						digestAlgorithmEntity.addElement(certificate);
						org.mozilla.jss.pkix.primitive.AlgorithmIdentifier encapsulatedTsctSequence = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
								new OBJECT_IDENTIFIER(messages[10]), 
								new NULL());
						SET encapTstEntity = new SET();
						encapTstEntity.addElement(encapsulatedTsctSequence);
						org.mozilla.jss.pkix.primitive.AlgorithmIdentifier messageDigest = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
								new OBJECT_IDENTIFIER(messages[15]), 
								new NULL());

						OCTET_STRING accuracy = (OCTET_STRING) Asn1Decoder.decode(OCTET_STRING.getTemplate(), pdfSignature.getDigestData());

						tsTst.a(sgnIDnsSequence);
						tsTst.a(encapsulatedTsctSequence);
						tsTst.b(messageDigest);
						tsTst.a((SET) null);
						tsTst.b((SET) null);
						tsTst.a(accuracy);
						pdfSignature.setSignatures(new SignerInfo[] { tsTst });
					}
					// A key match takes precedence over an index, so a signature whose name is
					// also a number is chosen by name.
					cmsSignature = pdfSignature.getSignatures()[0];
					hashAlgorithm = pdfSignature.getLevel();
				} else {
					// Lookup by position relies on the LinkedHashMap keeping the order in which
					// the signatures were read; signName is then replaced by the entry's real name
					// for the verifier.
					pdfSignature = (SignatureEntry) pdfSignatures.values().toArray()[indexOfSignature];
					cmsSignature = pdfSignature.getSignatures()[0];
					hashAlgorithm = pdfSignature.getLevel();
					signName = pdfSignature.getName();
				}

				String[] indices = CertificateUtils
						.findAttributeIndices(cmsSignature);
				// The signature counts as PAdES_T when either the signer info yields attribute
				// indices or the PDF entry lists timestamps; an LTV level string then overrides
				// both.
				Set timestampKeys = pdfSignature.getTimestamps().keySet();
				if (indices.length > 0
						|| !timestampKeys.isEmpty()) {
					verifyingResultWrapper.setSignatureType(SignatureType.PAdES_T);
				} else {
					verifyingResultWrapper.setSignatureType(SignatureType.PAdES);
				}
				if (hashAlgorithm.equalsIgnoreCase(SignatureType.PAdES_LTV.toString())) {
					verifyingResultWrapper.setSignatureType(SignatureType.PAdES_LTV);
				}
				// The document opened here is closed in the finally block, including after an
				// early return.
				document = new PdfDocument(signatureFileURI);
				if (certificate != null) {
					allSignaturesOK = padesVerifier.verify(cmsSignature,
							certificate, signName, document);
				} else {
					allSignaturesOK = padesVerifier.verify(cmsSignature,
							signName, document);
				}
				if (allSignaturesOK == false) {
					failMessage = padesVerifier.getFailMessage();
					failCode = padesVerifier.getFailCode();
					verifyingResultWrapper.setFailureMessage(failMessage,
							failCode);
					verifyingResultWrapper.setResult(2);
					verifyingResultWrapper.setTextReport(logger.toString());
					
					return verifyingResultWrapper;
				}
				// When the requested type ranks above the detected one, the whole updated PDF is
				// written back over the source URI.
				boolean save = false;
				if (verifyingProperties.getNewSignatureType()
								.isParentThan(signatureType)) {
					save = true;
				}
				if (save) {
					DataWriter.writeData(signatureFileURI,
							document.toByteArray());
				}
				validCount++;
			} else {
				 byte[] signatureData = DataReader
						.readData(signatureFileURI);
				// DataBuffer splits the raw bytes into signed data, which goes into the properties
				// before the CMS verifier receives them, and signature data, which is parsed into
				// signer infos.
				DataBuffer dataBuffer = new DataBuffer(signatureData);
				if (dataBuffer == null) {
					throw new DataException(messages[5]);
				}			
				cmsVerifier.setVerifyingResultWrapper(verifyingResultWrapper);
				verifyingProperties.setSignedDataBuffer(dataBuffer.getSignedData());
				cmsVerifier.setVerifyingProperties(verifyingProperties);				
				SignerInfo[] cmsSignatures = SignatureHelper
						.readCmsSignatures(dataBuffer.getSignatureData());
				if (cmsSignatures.length == 0) {
					throw new Exception(MessageManager.getMessage(messages[16]));
				}
				for (int i = 0; i < cmsSignatures.length; i++) {
					 SignerInfo cmsSignature = cmsSignatures[i];
					String[] indices = CertificateUtils.findAttributeIndices(cmsSignature);
					boolean isTimestamp = false;
					if (indices.length > 0) {
						isTimestamp = true;
						verifyingResultWrapper.setSignatureType(SignatureType.SMIME_T);
					} else {
						verifyingResultWrapper.setSignatureType(SignatureType.SMIME);
					}		
					allSignaturesOK = cmsVerifier.verify(cmsSignature,
							null);
					if (allSignaturesOK == false) {
						failMessage = cmsVerifier.getFailMessage();
						failCode = cmsVerifier.getFailCode();
						verifyingResultWrapper.setFailureMessage(failMessage,
								failCode);
						verifyingResultWrapper.setResult(2);
						verifyingResultWrapper.setTextReport(logger.toString());
						return verifyingResultWrapper;
					}
					validCount++;
					// An S/MIME signature is written back only when SMIME_T is requested and the
					// signature does not already carry the attributes found above.
					if (verifyingProperties.getNewSignatureType() != null
									&& verifyingProperties.getNewSignatureType().equals(
											SignatureType.SMIME_T)
									&& !isTimestamp) {
						saveSignature(cmsSignature, signatureFileURI);
					}
				}
				if (validCount == 0) {
					throw new Exception(MessageManager.getMessage(messages[16]));
				}
			}
			endStep(5);
			verifyingResultWrapper.setResult(0);

		} catch (PasswordException e) {
			// Each handler copies the exception's message and code into the result, renders the
			// stack trace into a string using a charset name from the table, falls back to the
			// platform default charset if that name is unsupported, and sets result 1. The
			// specific handlers come before the generic one so their codes are kept; anything else
			// is reported with 2999.
			verifyingResultWrapper.setFailureMessage(e.getMessage(), e.getCode());
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			PrintStream printStream = new PrintStream(byteArrayOutputStream);
			e.printStackTrace(printStream);
			try {
				verifyingResultWrapper.setStackTrace(new String(byteArrayOutputStream
						.toByteArray(), messages[14]));
			} catch (UnsupportedEncodingException unsupportedEncodingException) {
				verifyingResultWrapper.setStackTrace(new String(byteArrayOutputStream
						.toByteArray()));
			}
			verifyingResultWrapper.setResult(1);
		} catch (VerificationException d1) {
			d1.printStackTrace();
			verifyingResultWrapper.setFailureMessage(d1.getMessage(), d1.getCode());
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			PrintStream printStream = new PrintStream(byteArrayOutputStream);
			d1.printStackTrace(printStream);
			try {
				verifyingResultWrapper.setStackTrace(new String(byteArrayOutputStream
						.toByteArray(), messages[20]));
			} catch (UnsupportedEncodingException unsupportedEncodingException) {
				verifyingResultWrapper.setStackTrace(new String(byteArrayOutputStream
						.toByteArray()));
			}
			verifyingResultWrapper.setResult(1);
			Log.log(d1.getMessage());
		} catch (CertificateException2 c1) {
			
			verifyingResultWrapper.setFailureMessage(c1.getMessage(), c1.getCode());
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			PrintStream printStream = new PrintStream(byteArrayOutputStream);
			c1.printStackTrace(printStream);
			try {
				verifyingResultWrapper.setStackTrace(new String(byteArrayOutputStream
						.toByteArray(), messages[20]));
			} catch (UnsupportedEncodingException unsupportedEncodingException) {
				verifyingResultWrapper.setStackTrace(new String(byteArrayOutputStream
						.toByteArray()));
			}
			verifyingResultWrapper.setResult(1);
			Log.log(c1.getMessage());
		} catch (EngineException e) {
			e.printStackTrace();
			verifyingResultWrapper.setFailureMessage(e.getMessage(), e.getCode());
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			PrintStream printStream = new PrintStream(byteArrayOutputStream);
			e.printStackTrace(printStream);
			try {
				verifyingResultWrapper.setStackTrace(new String(byteArrayOutputStream
						.toByteArray(), messages[20]));
			} catch (UnsupportedEncodingException unsupportedEncodingException) {
				verifyingResultWrapper.setStackTrace(new String(byteArrayOutputStream
						.toByteArray()));
			}
			verifyingResultWrapper.setResult(1);
			Log.log(e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			verifyingResultWrapper.setFailureMessage(e.getMessage(),
					2999);
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			PrintStream printStream = new PrintStream(byteArrayOutputStream);
			e.printStackTrace(printStream);
			try {
				verifyingResultWrapper.setStackTrace(new String(byteArrayOutputStream
						.toByteArray(), messages[20]));
			} catch (UnsupportedEncodingException unsupportedEncodingException) {
				verifyingResultWrapper.setStackTrace(new String(byteArrayOutputStream
						.toByteArray()));
			}
			verifyingResultWrapper.setResult(1);
			Log.log(e.getMessage());
		} finally {
			// Setting the text report here, after the catch blocks, makes it include whatever they
			// logged.
			if(document != null) {
				document.close();
			}
			verifyingResultWrapper.setTextReport(logger.toString());
			ByteUtils.cleanup();
		}
		return verifyingResultWrapper;
	}

	

	/**
	 * Encodes a ContentInfo around the signed data and writes it to the URI. Local URIs are
	 * written through a temporary file and others from an in-memory buffer; the step 2 bracket
	 * surrounds only the write.
	 */
	public void saveSignature(SignerInfo cmsSignature, URI signatureFileURI)
			throws Exception {
		org.mozilla.jss.pkcs7.SignedData sgnDt = cmsSignature.p();		
		org.mozilla.jss.pkcs7.ContentInfo contentInfo = new org.mozilla.jss.pkcs7.ContentInfo(sgnDt);		
		if (ByteUtils.isLocal(signatureFileURI)) {
			File temporaryFile = ByteUtils.createTempFile();
			FileOutputStream fos = new FileOutputStream(temporaryFile);
			contentInfo.encode(fos);
			fos.close();
			beginStep(2);
			DataWriter.writeData(signatureFileURI, temporaryFile);
			endStep(2);
		} else {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			contentInfo.encode(baos);
			beginStep(2);
			DataWriter.writeData(signatureFileURI, baos.toByteArray());
			endStep(2);
		}
	}
	
	/**
	 * Returns the same encoding as the overload above without writing it anywhere; the step 2
	 * bracket here surrounds no work.
	 */
	public byte[] saveSignature(SignerInfo cmsSignature)
			throws Exception {
		org.mozilla.jss.pkcs7.SignedData sgnDt = cmsSignature.p();		
		org.mozilla.jss.pkcs7.ContentInfo contentInfo = new org.mozilla.jss.pkcs7.ContentInfo(sgnDt);		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		contentInfo.encode(baos);
		beginStep(2);
		endStep(2);
		return baos.toByteArray();
	}

	/**
	 * Serializes the whole owner document of the signature node. A detached signature is first
	 * passed through XmlWriter, and the file named by the signature is deleted before the bytes
	 * are returned.
	 */
	public byte[] saveSignature(SignatureDocument signature)
			throws Exception {		
		byte[] signatureData = DomSerializer
				.serialize(signature.getNode().getOwnerDocument());
		if (signature.isDetached()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();		
			XmlWriter.write(new ByteArrayInputStream(signatureData), out, true);
			signatureData = out.toByteArray();			
			File archivedFile = new XmlSource(signature.getFileName()).getFile();
			archivedFile.delete();
		}
		beginStep(2);
		endStep(2);
		return signatureData;
	}

	public void saveSignature(SignatureDocument signature, URI targetURI)
			throws Exception {
		// Here step 2 covers the serialization as well as the write.
		beginStep(2);
		byte[] signatureData = DomSerializer
				.serialize(signature.getNode().getOwnerDocument());
		if (signature.isDetached()) {
			
			if (targetURI.getScheme() == null
					|| targetURI.getScheme().equals(messages[4])) {
				// Rebuilds the target from scheme, host and path only, dropping the query and the
				// fragment that verifyData uses to select a signature; for example,
				// file:/a/sig.xml#S1 becomes file:/a/sig.xml.
				URI newUri = new URI(targetURI.getScheme(), 
						targetURI.getHost(), 
						targetURI.getPath(), 
						null);
				File target = new File(newUri);
				XmlWriter.writeFile(new ByteArrayInputStream(signatureData), target, true);
				XmlSource o = new XmlSource(signature.getFileName());
				// After the new file is written, the signature's own source file is deleted.
				o.getFile().delete();
			} else {
				
				// For other schemes the XML is written to a temporary file and streamed to the
				// fragment-free URI; the inner finally deletes the temporary file even when the
				// transfer throws.
				File tempFile = XmlSource
						.createTempFile(messages[6]);
				XmlWriter.writeFile(new ByteArrayInputStream(signatureData), tempFile, true);
				try {
					try (FileInputStream tempInputByteStream = new FileInputStream(
							tempFile)) {
						DataWriter.writeData(new URI(
								targetURI.getScheme(), 
								targetURI.getHost(), 
								targetURI.getPath(), 
								null), 
								tempInputByteStream);
					}
				} finally {
					tempFile.delete();
				}
				
			}
		} else {
			// A non-detached signature is written to the full target URI, fragment included.
			DataWriter.writeData(targetURI, signatureData);
		}
		endStep(2);
	}

	/**
	 * Checks one parsed XAdES signature. The claimed role is read first and any failure while
	 * reading it is ignored, so it cannot affect the verification result. Exceptions from the
	 * verifier become result 1, but a false result only fills the adapter's fail fields and sets
	 * result 2.
	 */
	public VerifyingResultWrapper verifySignature(SignatureDocument signature,
			VerifyingProperties verifyingProperties)
			throws CertificateException2, CertificateException,
			CRLException, NoSuchAlgorithmException, ProviderException,
			InvalidBERException, NoSuchFieldException,
			VerificationException, ParserConfigurationException,
			SAXException, URISyntaxException, TransportException,
			IOException, PasswordException, XmlException, Exception {

		verifyingResultWrapper = new VerifyingResultWrapper();
		xadesVerifier.setVerifyingResultWrapper(verifyingResultWrapper);
		boolean signatureOK;

		StringBuilder logMessageBuilder = new StringBuilder();
		logMessageBuilder.append(messages[0]);
		 if (FeatureFlags.isFlagO()) {			 
			 logMessageBuilder.append(messages[1]);
		 } else {
			 logMessageBuilder.append(messages[9]);
		 }
		 logMessageBuilder = logMessageBuilder.append(messages[19]);
		 if (FeatureFlags.isFlagA()) {			 
			 logMessageBuilder.append(messages[1]);
		 } else {
			 logMessageBuilder.append(messages[9]);
		 }			 
		 logMessageBuilder = logMessageBuilder.append(messages[18]);
		 if (FeatureFlags.isFlagN()) {			 
			 logMessageBuilder.append(messages[1]);
		 } else {
			 logMessageBuilder.append(messages[9]);
		 }
		 Log.log(logMessageBuilder.append("").toString());

		try {

			if (signature.getXmlRecords() != null) {
				// Every XmlRecord whose content has signature info sets the role from its first
				// claimed role, so a later record overwrites an earlier one; a record without
				// roles throws and stops the loop through the outer catch.
				for (int i = 0; i < signature.getXmlRecords().size(); i++) {
					Object xmlRecord = (Object) (signature.getXmlRecords()
							.get(i));					
					if (xmlRecord instanceof XmlRecord) {
						if (((XmlRecord) xmlRecord).getContent() != null
								&& ((XmlRecord) xmlRecord).getContent().getDocument()
										.getSignature().getInfo() != null) {
							ClaimedRole claimedRole = (ClaimedRole) ((XmlRecord) xmlRecord)
									.getContent().getDocument().getSignature()
									.getInfo().getSignerRole().getClaimedRoles().get(0);
							claimedRole =
									ClaimedRole
											.fromValue(
													claimedRole.getValue(), 
													1);
							
							if (claimedRole != null) {
								verifyingResultWrapper
										.setXadesClaimedRole(claimedRole
												.getRole());
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// the claimed role is optional
		}

		xadesVerifier.setVerifyingProperties(verifyingProperties);
		try {
			signatureOK = xadesVerifier.verify(signature);
			if (signatureOK) {
				verifyingResultWrapper
						.setResult(0);
			} else {
				failMessage = xadesVerifier.getFailMessage();
				failCode = xadesVerifier.getFailCode();
				verifyingResultWrapper
						.setResult(2);
			}
		} catch (EngineException e) {
			verifyingResultWrapper.setResult(1);
			verifyingResultWrapper.setFailureMessage(e.getMessage(), e.getCode());
		} catch (PasswordException e) {
			
			verifyingResultWrapper
					.setResult(1);

			if (e.getMessage() != null) {
				verifyingResultWrapper.setFailureMessage(e.getMessage(), e
						.getCode());
			} else {
				// A PasswordException without a message gets fixed table text and code 3003
				// instead.
				verifyingResultWrapper.setFailureMessage(
						messages[17],
						3003);
			}
		} catch (Exception e) {
			e.printStackTrace();
			verifyingResultWrapper.setResult(1);
			verifyingResultWrapper.setFailureMessage(e.getMessage(),
					2999);
		}

		return verifyingResultWrapper;
	}

	/**
	 * Checks a CMS signer info against an explicitly given certificate, with no URL set. This
	 * method has no try block, so every exception propagates to the caller and the result wrapper
	 * is left with no result set. It also logs with its own set of table fragments.
	 */
	public VerifyingResultWrapper verifySignatureELS(SignerInfo cmsSgnt,
			org.mozilla.jss.pkix.cert.Certificate certificate,
			VerifyingProperties verifyingProperties) throws PasswordException,
			ProviderException, IOException,
			InvalidBERException, NoSuchFieldException, URISyntaxException,
			TransportException, VerificationException, CertificateException2, EngineException,
			NoSuchAlgorithmException, KeyGenerationException {
		verifyingResultWrapper = new VerifyingResultWrapper();
		cmsVerifier.setVerifyingResultWrapper(verifyingResultWrapper);
		boolean signatureOK;
		cmsVerifier.setVerifyingProperties(verifyingProperties);
		StringBuilder logMessageBuilder = new StringBuilder();
		logMessageBuilder.append(messages[22]);
		 if (FeatureFlags.isFlagO()) {			 
			 logMessageBuilder.append(messages[2]);
		 } else {
			 logMessageBuilder.append(messages[13]);
		 }
		 logMessageBuilder = logMessageBuilder.append(messages[21]);
		 if (FeatureFlags.isFlagA()) {			 
			 logMessageBuilder.append(messages[1]);
		 } else {
			 logMessageBuilder.append(messages[9]);
		 }			 
		 logMessageBuilder = logMessageBuilder.append(messages[7]);
		 if (FeatureFlags.isFlagN()) {			 
			 logMessageBuilder.append(messages[1]);
		 } else {
			 logMessageBuilder.append(messages[9]);
		 }
		Log.log(logMessageBuilder.append("").toString());
		signatureOK = cmsVerifier.verify(cmsSgnt, certificate, null);
		if (signatureOK) {
			verifyingResultWrapper
					.setResult(0);
		} else {
			failMessage = cmsVerifier.getFailMessage();
			failCode = cmsVerifier.getFailCode();
			verifyingResultWrapper
					.setResult(2);
		}

		return verifyingResultWrapper;
	}
	/**
	 * Checks a CMS signer info with an optional URL set. Exceptions become result 1; a
	 * PasswordException without a message gets table text and code 3003; other exceptions get code
	 * 2999.
	 */
	public VerifyingResultWrapper verifySignature(SignerInfo cmsSignature, VerifyingProperties verifyingProperties, UrlSet urlSet) {
		verifyingResultWrapper = new VerifyingResultWrapper();
		boolean signatureOK;
		cmsVerifier.setVerifyingResultWrapper(verifyingResultWrapper);
		cmsVerifier.setVerifyingProperties(verifyingProperties);
		StringBuilder logMessageBuilder = new StringBuilder();
		logMessageBuilder.append(messages[0]);
		 if (FeatureFlags.isFlagO()) {			 
			 logMessageBuilder.append(messages[1]);
		 } else {
			 logMessageBuilder.append(messages[9]);
		 }
		 logMessageBuilder = logMessageBuilder.append(messages[19]);
		 if (FeatureFlags.isFlagA()) {			 
			 logMessageBuilder.append(messages[1]);
		 } else {
			 logMessageBuilder.append(messages[9]);
		 }			 
		 logMessageBuilder = logMessageBuilder.append(messages[18]);
		 if (FeatureFlags.isFlagN()) {			 
			 logMessageBuilder.append(messages[1]);
		 } else {
			 logMessageBuilder.append(messages[9]);
		 }
		Log.log(logMessageBuilder.append("").toString());
		try {
			signatureOK = cmsVerifier.verify(cmsSignature,
					urlSet);
			if (signatureOK) {
				verifyingResultWrapper
						.setResult(0);
			} else {
				failMessage = cmsVerifier.getFailMessage();
				failCode = cmsVerifier.getFailCode();
				verifyingResultWrapper.setResult
				(2);
			}
		} catch (EngineException e) {
			verifyingResultWrapper.setResult(1);
			verifyingResultWrapper.setFailureMessage(e.getMessage(), e
					.getCode());
		} catch (PasswordException e) {
			verifyingResultWrapper
					.setResult(1);

			if (e.getMessage() != null) {
				verifyingResultWrapper.setFailureMessage(e.getMessage(), e
						.getCode());
			} else {
				verifyingResultWrapper.setFailureMessage(
						messages[8],
						3003);
			}
		} catch (Exception e) {
			e.printStackTrace();
			verifyingResultWrapper.setResult(1);
			verifyingResultWrapper.setFailureMessage(e.getMessage(),
					2999);
		}
		
		return verifyingResultWrapper;
	}
	/**
	 * Checks one PDF signature by name against a document owned by the caller, which this method
	 * does not close. Without a PasswordException handler, such errors fall into the generic
	 * handler with code 2999.
	 */
	public VerifyingResultWrapper verifyPAdESSignature(
			SignerInfo cmsSignature,
			VerifyingProperties verifyingProperties, 
			String signatureName,
			PdfDocument document) {
		verifyingResultWrapper = new VerifyingResultWrapper();
		boolean signatureOK;
		padesVerifier.setVerifyingResultWrapper(verifyingResultWrapper);
		padesVerifier.setVerifyingProperties(verifyingProperties);
		StringBuilder logMessageBuilder = new StringBuilder();
		logMessageBuilder.append(messages[0]);
		 if (FeatureFlags.isFlagO()) {			 
			 logMessageBuilder.append(messages[1]);
		 } else {
			 logMessageBuilder.append(messages[9]);
		 }
		 logMessageBuilder = logMessageBuilder.append(messages[19]);
		 if (FeatureFlags.isFlagA()) {			 
			 logMessageBuilder.append(messages[1]);
		 } else {
			 logMessageBuilder.append(messages[9]);
		 }			 
		 logMessageBuilder = logMessageBuilder.append(messages[18]);
		 if (FeatureFlags.isFlagN()) {			 
			 logMessageBuilder.append(messages[1]);
		 } else {
			 logMessageBuilder.append(messages[9]);
		 }
		Log.log(logMessageBuilder.append("").toString());
		try {
			
			signatureOK = padesVerifier.verify(cmsSignature, 
					signatureName,
					document);			
			if (signatureOK) {
				verifyingResultWrapper.setResult(0);
			} else {
				failMessage = padesVerifier.getFailMessage();
				failCode = padesVerifier.getFailCode();
				verifyingResultWrapper.setResult(2);
			}
		
		} catch (EngineException e) {
			verifyingResultWrapper.setResult(1);
			verifyingResultWrapper.setFailureMessage(e.getMessage(), e.getCode());
		} catch (Exception e) {
			e.printStackTrace();
			verifyingResultWrapper.setResult(1);
			verifyingResultWrapper.setFailureMessage(e.getMessage(),
					2999);
		}
		
		return verifyingResultWrapper;
	}
	/**
	 * Checks a raw signature value against the given public key bytes, algorithm and certificate.
	 * Unlike the other single-signature methods, a false result also copies the fail message and
	 * code into the wrapper.
	 */
	public VerifyingResultWrapper verifyRSASignature(
			byte[] publicKey,
			byte[] signatureValue,
			SupportedSignatureAlgorithm signatureAlgorithm, 
			org.mozilla.jss.pkix.cert.Certificate signedData,
			VerifyingProperties verifyingProperties) {
		verifyingResultWrapper = new VerifyingResultWrapper();
		boolean signatureOK;
		rsaVerifier.setVerifyingResultWrapper(verifyingResultWrapper);
		rsaVerifier.setVerifyingProperties(verifyingProperties);
		StringBuilder logMessageBuilder = new StringBuilder();
		logMessageBuilder.append(messages[0]);
		 if (FeatureFlags.isFlagO()) {			 
			 logMessageBuilder.append(messages[1]);
		 } else {
			 logMessageBuilder.append(messages[9]);
		 }
		 logMessageBuilder = logMessageBuilder.append(messages[19]);
		 if (FeatureFlags.isFlagA()) {			 
			 logMessageBuilder.append(messages[1]);
		 } else {
			 logMessageBuilder.append(messages[9]);
		 }			 
		 logMessageBuilder = logMessageBuilder.append(messages[18]);
		 if (FeatureFlags.isFlagN()) {			 
			 logMessageBuilder.append(messages[1]);
		 } else {
			 logMessageBuilder.append(messages[9]);
		 }
		Log.log(logMessageBuilder.append("").toString());
		try {
			signatureOK = rsaVerifier.verify(publicKey, signatureValue, signatureAlgorithm, signedData);	
			if (signatureOK) {
				verifyingResultWrapper.setResult(0);
			} else {
				failMessage = rsaVerifier.getFailMessage();
				failCode = rsaVerifier.getFailCode();
				verifyingResultWrapper.setFailureMessage(failMessage,
						failCode);		
				verifyingResultWrapper.setResult(2);
			}		
		} catch (EngineException e) {
			verifyingResultWrapper.setResult(1);
			verifyingResultWrapper.setFailureMessage(e.getMessage(), e.getCode());
		} catch (Exception e) {
			e.printStackTrace();
			verifyingResultWrapper.setResult(1);
			verifyingResultWrapper.setFailureMessage(e.getMessage(),
					2999);
		}
		return verifyingResultWrapper;
	}

	public void setCertificateInfoWrapperFactory(
			CertificateInfoWrapperFactory certificateInfoWrapperFactory) {
		this.certificateInfoWrapperFactory = certificateInfoWrapperFactory;
	}

	/**
	 * Text table filled once by the static initializer; the methods read it by index for log
	 * fragments, message keys, charset names, OID strings and a URI scheme.
	 */
	private static final String messages[];

	static {
		// The table has room for exactly 23 entries; the code above reads indices 0 through 22.
		String decoded[] = new String[23];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkLength = '\u001a';
		int position = -1;
		int key = 39;
		boolean lastPart = false;
		// the encoded text holds length-prefixed chunks, each xored with a key and a position mask
		while (true) {
			position++;
			// The pre-increment at the top of the loop skips the length character that precedes
			// every chunk after the first.
			char chars[] = encoded.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 41;
					break;
				case 1:
					mask = 68;
					break;
				case 2:
					mask = 119;
					break;
				case 3:
					mask = 48;
					break;
				case 4:
					mask = 77;
					break;
				case 5:
					mask = 80;
					break;
				default:
					mask = 78;
					break;
				}
				// Each character is XORed with the current key combined with one of seven masks,
				// chosen by the character's position modulo 7.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			// The character right after a chunk gives the length of the next chunk; the loop
			// continues until the current text is used up.
			if (position < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			// After the first text is used up, the loop runs once more over a second text with its
			// own start length of 20 and key 23; after that text it stops.
			lastPart = true;
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = '\u0014';
			position = -1;
			key = 23;
		}
		messages = decoded;
	}
}
