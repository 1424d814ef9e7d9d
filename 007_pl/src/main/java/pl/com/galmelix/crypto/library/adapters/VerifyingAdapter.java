/*
 * Verifies electronic signatures (ASiC-S CAdES and XAdES containers, plain XAdES, PKCS#7 and
 * time-stamp tokens, S/MIME and PAdES) and reports each outcome in a VerifyingResultWrapper whose
 * result is 0 for a valid signature, 2 for a failed check and 1 for an exception. The constructor
 * builds the XAdES, CMS and PDF verifiers and wires them to one shared factory and password
 * container. verifyData detects the signature type from the URI, picks the matching verifier and
 * optionally rewrites the source with an upgraded signature through the saveSignature overloads.
 * The other verify methods check a single signature object that has already been parsed. The
 * latest result and failure details stay in fields, and each call replaces them.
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

import javax.xml.parsers.ParserConfigurationException;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.settings.Config;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.DocumentField;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.common.utils.PdfDocument;
import pl.com.galmelix.crypto.common.utils.SignatureFileWriter;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.common.utils.XmlSignatureUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureDetector;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.interfaces.ILogger;
import pl.com.galmelix.crypto.library.interfaces.ProgressListener;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.TextReportLogger;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderConfigurationException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.interfaces.PublicProvider;
import pl.com.galmelix.mime.SmimeException;
import pl.com.galmelix.mime.SmimeMessage;
import pl.com.galmelix.signing.DecodingException;
import pl.com.galmelix.signing.SignatureProcessingException;
import pl.com.galmelix.signing.PdfSignatureVerifier;
import pl.com.galmelix.signing.SignatureVerifier;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.TemporaryFile;
import pl.com.galmelix.xml.XmlElementException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.uri.Schema;
import pl.com.galmelix.xml.element4.Group;
import pl.com.galmelix.xml.element4.SignedReference;
import pl.com.galmelix.xml.algorithm.Part;
import pl.com.galmelix.xml.algorithm.XadesSignature;
import pl.com.galmelix.xml.signing.XadesUpdateSignatureService;
import pl.com.galmelix.xml.signing.XadesVerifier;

public class VerifyingAdapter extends BaseAdapter
{
	/**
	 * The three verifiers below are built once in the constructor and reused by every call, so
	 * their result and properties setters must be called before each verify.
	 */
	private XadesVerifier xadesVerifier = null;
	private SignatureVerifier cmsVerifier = null;
	private PdfSignatureVerifier padesVerifier = null;
	private CertificateInfoWrapperFactory certificateInfoWrapperFactory;
	/**
	 * Only verifyData resets this and failCode. The other entry points write them only when a
	 * check fails, so after a success they still hold the values from an earlier call.
	 */
	private String failMessage = "";
	private int failCode = -1;
	
	private pl.com.galmelix.field.TrustListManager tslFacade;
	
	public pl.com.galmelix.field.TrustListManager getTslFacade()
	{
		return tslFacade;
	}

	public void setTslFacade(pl.com.galmelix.field.TrustListManager tslFacade)
	{
		this.tslFacade = tslFacade;
	}

	private XadesUpdateSignatureService xaAdESUpdateSignatureService = null;
	/**
	 * Replaced at the start of every verify method and returned by getVerifyingResultWrapper, so
	 * it always refers to the most recent call.
	 */
	private VerifyingResultWrapper verifyingResult;
	/**
	 * Text table filled once by the static initializer. Entries are picked by index for log text,
	 * message keys, charset names, an OID, a URI scheme and a temporary-file argument.
	 */
	private static final String[] STRINGS;

	// odkodowanie tekstów zapisanych w klasie
	static
	{
		String[] strings = new String[23];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		int chunkLength = '\r';
		int position = -1;
		int key = 62;
		boolean secondPart = false;
		while (true)
		{
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do
			{
				int mask;
				switch (index % 7)
				{
					case 0:
						mask = 28;
						break;
					case 1:
						mask = 8;
						break;
					case 2:
						mask = 117;
						break;
					case 3:
						mask = 60;
						break;
					case 4:
						mask = 100;
						break;
					case 5:
						mask = 88;
						break;
					default:
						mask = 42;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			}
			while (index < chars.length);
			strings[count++] = new String(chars).intern();

			position += chunkLength;
			if (position < dataLength)
			{
				chunkLength = data.charAt(position);
				continue;
			}
			if (secondPart)
				break;

			secondPart = true;
			data = "";
			dataLength = "".length();
			chunkLength = ' ';
			position = -1;
			key = 42;
		}
		STRINGS = strings;
	}

	public void setXaAdESUpdateSignatureService(XadesUpdateSignatureService xaAdESUpdateSignatureService)
	{
		this.xaAdESUpdateSignatureService = xaAdESUpdateSignatureService;
	}
	
	public VerifyingResultWrapper getVerifyingResultWrapper()
	{
		return verifyingResult;
	}

	public String getFailMessage()
	{
		return failMessage;
	}

	public int getFailCode()
	{
		return failCode;
	}

	/**
	 * Inicjalizuje silnik.
	 * 
	 * @param passwordContainer
	 *            Obiekt, który zawiera informacje o has³ach sk³adowanych w
	 *            systemie.
	 */
	public VerifyingAdapter(PasswordContainer passwordContainer)
	{
		this.passwordContainer = passwordContainer;
		certificateInfoWrapperFactory = new CertificateInfoWrapperFactory();
		
		xaAdESUpdateSignatureService = new XadesUpdateSignatureService();
		xaAdESUpdateSignatureService.setCertificateInfoWrapperFactory(certificateInfoWrapperFactory);
		xaAdESUpdateSignatureService.setPasswordContainer(passwordContainer);
		
		xadesVerifier = new XadesVerifier();
		xadesVerifier.setCertificateInfoWrapperFactory(certificateInfoWrapperFactory);
		xadesVerifier.setPasswordContainer(passwordContainer);
		xadesVerifier.setUpdateSignatureService(xaAdESUpdateSignatureService);
		
		cmsVerifier = new SignatureVerifier();
		cmsVerifier.setCertificateInfoWrapperFactory(certificateInfoWrapperFactory);
		cmsVerifier.setPasswordContainer(passwordContainer);
		
		padesVerifier = new PdfSignatureVerifier();
		padesVerifier.setCertificateInfoWrapperFactory(certificateInfoWrapperFactory);
		padesVerifier.setPasswordContainer(passwordContainer);
	}
	
	/**
	 * Inicjalizuje silnik.
	 * 
	 * @param passwordContainer Obiekt, który zawiera informacje o has³ach sk³adowanych w
	 *            systemie.
	 * @param logger Klasa logger.
	 */
	public VerifyingAdapter(PasswordContainer passwordContainer, ILogger logger)
	{
		// inicjalizacja klas
		this(passwordContainer);
		
		// dodanie loggera
		if (logger != null)
			LogDispatcher.setPrimaryLogger(logger);
	}
	
	/**
	 * Dodaje obiekt, który chce byæ informowany przez obiakty silnika
	 * o zmianie stanu swojej pracy.
	 * 
	 * @param listener
	 *            Obiekt, który chce odbieraæ informacje o zmianach stanu.
	 */
	public void addActionListener(ProgressListener listener)
	{
		// Registers the listener with all four worker objects and with the base class, so every
		// stage of a verification reports progress to it.
		xadesVerifier.addActionListener(listener);
		cmsVerifier.addActionListener(listener);
		padesVerifier.addActionListener(listener);
		xaAdESUpdateSignatureService.addActionListener(listener);
		this.setListener(listener);
	}
	
	/**
	 * Ustawia publicznego dostawcę.
	 * 
	 * @param provider
	 *            Publiczny dostawca.
	 */
	public void setPublicProvider(PublicProvider provider)
	{
		// The provider reaches only the three verifiers. The update service built in the
		// constructor does not receive it.
		xadesVerifier.setPublicProvider(provider);
		cmsVerifier.setPublicProvider(provider);
		padesVerifier.setPublicProvider(provider);
	}
	
	/**
	 * Weryfikuje podpis dokumentu.
	 * 
	 * @param signatureFileURI
	 *            ścieżka do pliku z podpisem
	 * @param verifyingProperties
	 *            Parametry weryfikacji.
	 * @return Informacja o weryfikacji podpisu
	 */
	public VerifyingResultWrapper verifyData(URI signatureFileURI,
			VerifyingProperties verifyingProperties)
	{
		// Installed as the secondary logger so that everything logged during this run is
		// collected. Its text is copied into the result on every exit path, including the finally
		// block.
		TextReportLogger wrapper = new TextReportLogger();
		LogDispatcher.setSecondaryLogger(wrapper);
		verifyingResult = new VerifyingResultWrapper();

		verifyingResult.setDataToVerify(signatureFileURI);
		verifyingResult.setTime(verifyingProperties.getVerifyingDate());
		verifyingResult.setSignedData(signatureFileURI);
		PdfDocument document = null;
		// Called here and again in finally, so each run starts and ends with it regardless of the
		// outcome.
		ByteUtils.cleanup();

		LogDispatcher.log(STRINGS[9]
				+ (Config.isVersionLogEnabled() ? STRINGS[7] : STRINGS[18])
				+ STRINGS[20]
				+ (Config.isCompilationLogEnabled() ? STRINGS[7] : STRINGS[18])
				+ STRINGS[3]
				+ (Config.isBuildLogEnabled() ? STRINGS[7] : STRINGS[18])
				+ "");

		try
		{
			this.failMessage = "";
			this.failCode = -1;
			// Progress is bracketed by notifyStarted(5) and notifyFinished(5). The finish call is
			// reached only when no branch returns early or throws.
			notifyStarted(5);
			int verifiedCount = 0;

			SignatureType uriType = SignatureDetector
					.detectUriType(signatureFileURI);
			// The detected type is stored in the properties before any verifier receives them, so
			// the verifiers see the same type that selects the branch below.
			verifyingProperties.setSignatureType(uriType);

			// CAdES
			if (uriType.isASICSCAdES())
			{
				cmsVerifier.setVerifyingResult(verifyingResult);
				cmsVerifier.setVerifyingProperties(verifyingProperties);
				
				// The outer fragment must itself be a URI whose path names the file inside the
				// container and whose fragment is a 1-based signature index. For example,
				// "doc.xml#2" gives target "doc.xml" and index 1. A missing outer fragment or a
				// non-numeric index throws, and the generic handler then reports code 2999.
				URI targetURI = new URI(signatureFileURI.getFragment());
				String targetFileName = targetURI.getPath();
				int targetIndex = Integer.parseInt(targetURI.getFragment()) - 1;

				// The signer infos and the container schema are both read for the same target
				// file, and the schema is handed to the CMS verifier with each signer.
				List signatures = SignatureFileWriter
						.readCadesSignatures(signatureFileURI, targetFileName);
				Schema schema = SignatureFileWriter
					.readCadesContainer(signatureFileURI, targetFileName);
				
				if (signatures.size() == 0)
					throw new Exception(MessageManager
							.getMessage(STRINGS[16]));

				for (int i = 0; i < signatures.size(); ++i)
				{
					SignerInfo signature = (SignerInfo) signatures.get(i);
					// The fragment is always present on this path, so only the signer at
					// targetIndex is verified and all the others are skipped.
					if (signatureFileURI.getFragment() != null
							&& signatureFileURI.getFragment().length() > 0
							&& targetIndex != i)
						continue;

					String[] matchingAttributeIndices = XmlSignatureUtils
							.findMatchingAttributeIndices(signature);
					// A non-empty match list classifies the signer as time-stamped (CAdES_T).
					// Otherwise the type depends on whether the URI was detected as a time-stamp
					// token.
					if (matchingAttributeIndices.length > 0)
					{
						verifyingResult.setSignatureType(SignatureType.CAdES_T);
					}
					else if (uriType == SignatureType.TIMESTAMP_P7)
					{
						verifyingResult
								.setSignatureType(SignatureType.TIMESTAMP_P7);
					}
					else
					{
						verifyingResult.setSignatureType(SignatureType.PKCS7);
					}

					// The first failing signer ends the call with result 2. Its message and code
					// are copied from the verifier into this adapter's fields and into the result.
					boolean result = cmsVerifier.verify(signature, schema);
					if (!result)
					{
						failMessage = cmsVerifier.getFailMessage();
						failCode = cmsVerifier.getFailCode();
						verifyingResult.setFailureMessage(failMessage, failCode);
						verifyingResult.setResult(2);
						verifyingResult.setTextReport(wrapper.toString());
						return verifyingResult;
					}
					verifiedCount++;
				}
			}
			// XAdES
			else if (uriType.isASICSXAdES())
			{
				// Every XAdES signature read from the container is verified in turn. There is no
				// fragment filtering here, and any failure returns immediately.
				XadesSignature[] sxits = SignatureFileWriter
						.readXadesSignatures(signatureFileURI, false);
				xadesVerifier.setVerifyingProperties(verifyingProperties);
				xadesVerifier.setVerifyingResult(verifyingResult);
				verifyingResult.setSignatureType(uriType);

				for (int i = 0; i < sxits.length; ++i)
				{
					XadesSignature updateSignature = sxits[i];
					
					// The signature file URI is set on the verifier's context before each verify
					// call.
					xadesVerifier.signatureContext.setSignatureFileURI(signatureFileURI);
					boolean checkResult = xadesVerifier
							.verify(updateSignature);

					if (!checkResult)
					{
						failMessage = xadesVerifier.getFailMessage();
						failCode = xadesVerifier.getFailCode();
						verifyingResult.setResult(2);
						verifyingResult.setTextReport(wrapper.toString());
						verifyingResult.setFailureMessage(failMessage, failCode);
						return verifyingResult;
					}
					verifiedCount++;
				}
			}
			else if (uriType.isXAdES())
			{
				XadesSignature[] sxits = SignatureHelper.readXadesSignatures(
						signatureFileURI, false);
				xadesVerifier.setVerifyingProperties(verifyingProperties);
				xadesVerifier.setVerifyingResult(verifyingResult);
				verifyingResult.setSignatureType(uriType);

				for (int i = 0; i < sxits.length; ++i)
				{
					XadesSignature updateSignature = sxits[i];

					// For local URIs, a resolved location of the signature file is placed on the
					// verifier's context before the signature is checked.
					if (ByteUtils.isLocal(signatureFileURI))
					{
						URI signatureFileLocation = ByteUtils.resolveUri(
								signatureFileURI, true, true);
						xadesVerifier.signatureContext.setSignatureFileLocation(signatureFileLocation);
					}
					// An empty or missing fragment selects the first signature. Otherwise only the
					// signature whose Id equals the fragment is checked. Because of the break
					// below, at most one signature is verified per call.
					if (signatureFileURI.getFragment() == null
							|| (signatureFileURI.getFragment() != null && signatureFileURI
									.getFragment().length() <= 0)
							|| updateSignature.getId().equals(
									signatureFileURI.getFragment()))
					{
						boolean checkResult = xadesVerifier
								.verify(updateSignature);

						if (!checkResult)
						{
							failMessage = xadesVerifier.getFailMessage();
							failCode = xadesVerifier.getFailCode();
							verifyingResult.setResult(2);
							verifyingResult.setTextReport(wrapper.toString());
							verifyingResult.setFailureMessage(failMessage, failCode);
							return verifyingResult;
						}
						verifiedCount++;

						// Je¿eli podpisy maja byæ uaktualniony
						SignatureType newSignatureType = verifyingProperties
								.getNewSignatureType();
						// An upgrade is saved only when the requested level is higher than the
						// current one: BES to T, C or A; T to C or A; or C to A. Requesting the
						// current level or a lower one leaves the file untouched.
						if (newSignatureType != null
							&& (newSignatureType.equals(SignatureType.XAdES_T)
							&& updateSignature.getSignatureType().equals(
								SignatureType.XAdES_BES)
							|| verifyingProperties.getNewSignatureType().equals(
								SignatureType.XAdES_C)
							&& updateSignature.getSignatureType().equals(
								SignatureType.XAdES_BES)
							|| verifyingProperties.getNewSignatureType().equals(
								SignatureType.XAdES_A)
							&& updateSignature.getSignatureType().equals(
								SignatureType.XAdES_BES)
							|| verifyingProperties.getNewSignatureType().equals(
								SignatureType.XAdES_C)
							&& updateSignature.getSignatureType().equals(
								SignatureType.XAdES_T)
							|| verifyingProperties.getNewSignatureType().equals(
								SignatureType.XAdES_A)
							&& updateSignature.getSignatureType().equals(
								SignatureType.XAdES_T)
							|| verifyingProperties.getNewSignatureType().equals(
								SignatureType.XAdES_A)
							&& updateSignature.getSignatureType().equals(
								SignatureType.XAdES_C)))
						{
							// Rewrites the whole owner document of the signature back to the
							// source URI. The upgraded content is therefore persisted only after
							// the signature has passed verification.
							saveSignature(updateSignature, signatureFileURI);
						}
						break;
					}
				}

				// Raised when the fragment named an Id that no signature carries, or when the file
				// held no signatures.
				if (verifiedCount == 0)
				{
					throw new Exception(MessageManager
							.getMessage(STRINGS[17]));
				}
			}
			else if (uriType.isPKCS7() || uriType == SignatureType.TIMESTAMP_P7)
			{
				cmsVerifier.setVerifyingResult(verifyingResult);
				cmsVerifier.setVerifyingProperties(verifyingProperties);

				SignerInfo[] signatures = SignatureHelper
						.readCmsSignatures(signatureFileURI);
				
				if (signatures.length == 0)
					throw new Exception(MessageManager
							.getMessage(STRINGS[17]));

				// Unlike the ASiC case, this fragment is a 0-based index: "#0" selects the first
				// signer. A non-numeric fragment throws NumberFormatException, which is reported
				// with code 2999.
				int index = -1;
				if (signatureFileURI.getFragment() != null
						&& signatureFileURI.getFragment().length() > 0)
				{
					index = Integer.parseInt(signatureFileURI.getFragment());
				}

				for (int i = 0; i < signatures.length; ++i)
				{
					SignerInfo signature = signatures[i];
					// szukaj konkretnego podpisu, który ma byæ weryfikowany, i
					// weryfikuj tylko jego
					if (signatureFileURI.getFragment() != null
							&& signatureFileURI.getFragment().length() > 0
							&& index != i)
						continue;

					String[] matchingAttributeIndices = XmlSignatureUtils
							.findMatchingAttributeIndices(signature);
					// Records whether the signer already has a time stamp, so that an upgrade is
					// written only for signers that lack one.
					boolean targetTimestamped;
					if (matchingAttributeIndices.length > 0)
					{
						targetTimestamped = true;
						verifyingResult.setSignatureType(SignatureType.PKCS7_T);
					}
					// PKCS7 czysty z jeszcze nie zatimestampowanym podpisem
					else
					{
						targetTimestamped = false;
						if (uriType == SignatureType.TIMESTAMP_P7)
						{
							verifyingResult
									.setSignatureType(SignatureType.TIMESTAMP_P7);
						}
						else
						{
							verifyingResult.setSignatureType(SignatureType.PKCS7);
						}
					}

					// A null container is passed on this path, whereas the ASiC branch supplies
					// the schema read from the container.
					boolean result = cmsVerifier.verify(signature, null);
					if (!result)
					{
						failMessage = cmsVerifier.getFailMessage();
						failCode = cmsVerifier.getFailCode();
						verifyingResult.setFailureMessage(failMessage, failCode);
						verifyingResult.setResult(2);
						verifyingResult.setTextReport(wrapper.toString());
						return verifyingResult;
					}
					verifiedCount++;

					// Rewrites the source file with the ContentInfo built by saveSignature when a
					// time-stamped level is requested and this signer was not yet time-stamped.
					if (verifyingProperties.getNewSignatureType() != null
							&& verifyingProperties.getNewSignatureType().hasTimestamp()
							&& !targetTimestamped)
					{
						saveSignature(signature, signatureFileURI);
					}
				}

				if (verifiedCount == 0)
					throw new Exception(MessageManager
							.getMessage(STRINGS[17]));
			}
			// S/MIME
			else if (!uriType.isPADES())
			{
				byte[] data = DataReader.readData(signatureFileURI);
				SmimeMessage message = new SmimeMessage(data);
				if (message == null)
					throw new SmimeException(STRINGS[2]);

				cmsVerifier.setVerifyingResult(verifyingResult);
				// The signed MIME content is placed in the properties before they are handed to
				// the CMS verifier, so that the verifier checks the signature against that buffer.
				verifyingProperties.setSignedDataBuffer(message.getSignedContent());
				cmsVerifier.setVerifyingProperties(verifyingProperties);

				SignerInfo[] signatures = SignatureHelper
						.readSmimeSignatures(message.getSignatureContent());

				if (signatures.length == 0)
					throw new Exception(MessageManager
							.getMessage(STRINGS[17]));

				// All signers in the message are verified. There is no fragment selection here,
				// and the first failure returns result 2.
				for (int i = 0; i < signatures.length; ++i)
				{
					SignerInfo signature = signatures[i];
					boolean targetTimestamped = false;
					String[] matchingAttributeIndices = XmlSignatureUtils
							.findMatchingAttributeIndices(signature);
					if (matchingAttributeIndices.length > 0)
					{
						targetTimestamped = true;
						verifyingResult.setSignatureType(SignatureType.SMIME_T);
					}
					else
					{
						verifyingResult.setSignatureType(SignatureType.SMIME);
					}

					boolean result = cmsVerifier.verify(signature, null);
					if (!result)
					{
						failMessage = cmsVerifier.getFailMessage();
						failCode = cmsVerifier.getFailCode();
						verifyingResult.setFailureMessage(failMessage, failCode);
						verifyingResult.setResult(2);
						verifyingResult.setTextReport(wrapper.toString());
						return verifyingResult;
					}
					verifiedCount++;

					// Only an explicit SMIME_T request on a signer without a time stamp causes the
					// message to be rewritten.
					if (verifyingProperties.getNewSignatureType() != null
							&& verifyingProperties.getNewSignatureType().equals(SignatureType.SMIME_T)
							&& !targetTimestamped)
					{
						saveSignature(signature, signatureFileURI);
					}
				}

				if (verifiedCount == 0)
					throw new Exception(MessageManager
							.getMessage(STRINGS[17]));
			}
			// PAdES
			else
			{
				padesVerifier.setVerifyingResult(verifyingResult);
				padesVerifier.setVerifyingProperties(verifyingProperties);
				LinkedHashMap<String, DocumentField> signatures = SignatureHelper
						.readPdfSignatures(signatureFileURI);

				if (signatures.size() == 0)
					throw new Exception(MessageManager
							.getMessage(STRINGS[17]));

				// The fragment may be a field name used as a map key or a 0-based position in the
				// map's insertion order. For example, "Sig1" selects that field if it exists, "1"
				// (when not a key) selects the second field, and an empty fragment selects the
				// first.
				int id = -1;
				String uniqueTargetName = "";
				if (signatureFileURI.getFragment() != null
						&& signatureFileURI.getFragment().length() > 0)
				{
					uniqueTargetName = signatureFileURI
							.getFragment();
				}
				
				try
				{
					// A non-numeric name leaves id at -1. If that name is also not a key, the
					// check below rejects it.
					id = Integer.parseInt(uniqueTargetName.length() > 0 ? uniqueTargetName : "0");
				}
				catch (NumberFormatException e)
				{
				}
				
				// Fails when the fragment is neither a known field name nor a position inside the
				// map. For example, position 3 is rejected when only two signature fields exist.
				if (!signatures.containsKey(uniqueTargetName)
						&& (id < 0 || id >= signatures.size()))
					throw new Exception(MessageManager
							.getMessage(STRINGS[10]));

				SignerInfo signature = null;
				org.mozilla.jss.pkix.cert.Certificate certificate = null;

				String uid = "";
				if (signatures.containsKey(uniqueTargetName))
				{
					DocumentField df = signatures.get(uniqueTargetName);
					// For fields whose sub-filter contains the marker string, the field's raw
					// certificate and signature bytes are assembled into a SignerInfo. That
					// SignerInfo is stored back on the field, so the read below finds it. The
					// decoded certificate also makes the verifier use verifyWithCertificate.
					if (df.getSubFilter().contains(STRINGS[8]))
					{
						certificate = (org.mozilla.jss.pkix.cert.Certificate) ASN1Utils
								.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(), df
										.getCertificateData());
						SignerInfo sig = new SignerInfo();
						sig.a(new INTEGER(1L));

						IssuerAndSerialNumber issuer = new IssuerAndSerialNumber(certificate.getInfo().getIssuer(), certificate.getInfo().getSerialNumber());
						new SET().addElement(certificate);

						org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestAlgorithm = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
								new OBJECT_IDENTIFIER(STRINGS[0]), new NULL());
						new SET().addElement(digestAlgorithm);

						org.mozilla.jss.pkix.primitive.AlgorithmIdentifier signatureAlgorithm = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
								new OBJECT_IDENTIFIER(STRINGS[11]), new NULL());
						OCTET_STRING signatureValue = (OCTET_STRING) ASN1Utils
								.decode(OCTET_STRING.getTemplate(), df.getSignatureData());

						sig.a(issuer);
						sig.a(digestAlgorithm);
						sig.b(signatureAlgorithm);
						sig.a((SET) null);
						sig.b((SET) null);
						sig.a(signatureValue);

						SignerInfo[] ts = new SignerInfo[]
							{ sig };
						df.setSignerInfos(ts);
					}

					SignerInfo[] tsArray = df.getSignerInfos();
					// Only the first signer info of the chosen field is verified.
					signature = tsArray[0];
					uid = df.getSignatureLevel();
				}
				else
				{
					DocumentField t = (DocumentField) signatures
							.values()
							.toArray()[id];

					SignerInfo[] tsArray = t.getSignerInfos();
					signature = tsArray[0];
					uid = t.getSignatureLevel();
					// When selection was positional, the field's own name replaces the fragment
					// text, so the verifier receives a real field name.
					uniqueTargetName = t.getName();
				}

				String[] matchingAttributeIndices = XmlSignatureUtils
						.findMatchingAttributeIndices(signature);
				if (matchingAttributeIndices.length > 0)
				{
					verifyingResult.setSignatureType(SignatureType.PAdES_T);
				}
				// PAdES BES z jeszcze nie zatimestampowanym podpisem
				else
				{
					verifyingResult.setSignatureType(SignatureType.PAdES);
				}

				// A signature level equal to the PAdES_LTV name, compared without regard to case,
				// overrides the -T/BES classification above.
				if (uid.equalsIgnoreCase(SignatureType.PAdES_LTV.toString()))
				{
					verifyingResult.setSignatureType(SignatureType.PAdES_LTV);
				}

				// Opened here and closed in finally, where its temporary file is also deleted. Any
				// write-back of that file must therefore happen inside this branch.
				document = new PdfDocument(signatureFileURI);
				boolean result;
				if (certificate != null)
					result = padesVerifier.verifyWithCertificate(signature,
							certificate, uniqueTargetName, document);
				else
					result = padesVerifier.verify(signature,
							uniqueTargetName, document);

				if (!result)
				{
					failMessage = padesVerifier.getFailMessage();
					failCode = padesVerifier.getFailCode();
					verifyingResult.setFailureMessage(failMessage, failCode);
					verifyingResult.setResult(2);
					verifyingResult.setTextReport(wrapper.toString());
					return verifyingResult;
				}

				// When the requested type ranks above the detected one, the document's temporary
				// file (the upgraded PDF) is written over the source before finally deletes it.
				if (verifyingProperties.getNewSignatureType() != null
						&& verifyingProperties.getNewSignatureType().isParentThan(
								uriType))
				{
					DataWriter.writeData(signatureFileURI, document.getTemporaryFile());
				}
				verifiedCount++;
			}

			notifyFinished(5);
			verifyingResult.setResult(0);
		}
		catch (PasswordException e)
		{
			// Each handler stores the exception's message and code (2999 for exceptions with no
			// code of their own) together with its printed stack trace, and sets result 1.
			verifyingResult.setFailureMessage(e.getMessage(),
					e.getCode());
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			e.printStackTrace(new PrintStream(stream));
			try
			{
				// The stack trace bytes are decoded with the charset named in the table. If that
				// charset is unsupported, the platform default is used instead.
				verifyingResult.setStackTrace(new String(stream
						.toByteArray(), STRINGS[12]));
			}
			catch (UnsupportedEncodingException e1)
			{
				verifyingResult.setStackTrace(new String(stream
						.toByteArray()));
			}
			verifyingResult.setResult(1);
		}
		catch (DecodingException e)
		{
			e.printStackTrace();
			verifyingResult.setFailureMessage(e.getMessage(),
					e.getCode());
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			e.printStackTrace(new PrintStream(stream));
			try
			{
				verifyingResult.setStackTrace(new String(stream
						.toByteArray(), STRINGS[1]));
			}
			catch (UnsupportedEncodingException e1)
			{
				verifyingResult.setStackTrace(new String(stream
						.toByteArray()));
			}
			verifyingResult.setResult(1);
			LogDispatcher.log(e.getMessage());
		}
		catch (SignatureProcessingException e)
		{
			verifyingResult.setFailureMessage(e.getMessage(),
					e.getCode());
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			e.printStackTrace(new PrintStream(stream));
			try
			{
				verifyingResult.setStackTrace(new String(stream
						.toByteArray(), STRINGS[1]));
			}
			catch (UnsupportedEncodingException e1)
			{
				verifyingResult.setStackTrace(new String(stream
						.toByteArray()));
			}
			verifyingResult.setResult(1);
			LogDispatcher.log(e.getMessage());
		}
		catch (EngineException e)
		{
			e.printStackTrace();
			verifyingResult.setFailureMessage(e.getMessage(),
					e.getCode());
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			e.printStackTrace(new PrintStream(stream));
			try
			{
				verifyingResult.setStackTrace(new String(stream
						.toByteArray(), STRINGS[1]));
			}
			catch (UnsupportedEncodingException e1)
			{
				verifyingResult.setStackTrace(new String(stream
						.toByteArray()));
			}
			verifyingResult.setResult(1);
			LogDispatcher.log(e.getMessage());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			verifyingResult.setFailureMessage(e.getMessage(), 2999);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			e.printStackTrace(new PrintStream(stream));
			try
			{
				verifyingResult.setStackTrace(new String(stream
						.toByteArray(), STRINGS[1]));
			}
			catch (UnsupportedEncodingException e1)
			{
				verifyingResult.setStackTrace(new String(stream
						.toByteArray()));
			}
			verifyingResult.setResult(1);
			LogDispatcher.log(e.getMessage());
		}
		finally
		{
			// Runs on every path, including the early returns, so the PDF is closed and its
			// temporary file removed even after a failed check.
			if (document != null)
			{
				document.close();
				if (document.getTemporaryFile() != null)
					document.getTemporaryFile().delete();
			}
			verifyingResult.setTextReport(wrapper.toString());
			ByteUtils.cleanup();
		}
		return verifyingResult;
	}

	/**
	 * Wraps the SignedData reached from the signer info in a ContentInfo and returns its encoding.
	 * The progress events only signal completion, since nothing is written here.
	 */
	public byte[] saveSignature(SignerInfo signature)
		throws Exception
	{
		org.mozilla.jss.pkcs7.SignedData content = signature.p();
		org.mozilla.jss.pkcs7.ContentInfo ts = new org.mozilla.jss.pkcs7.ContentInfo(content);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ts.encode(out);

		notifyStarted(2);
		notifyFinished(2);
		return out.toByteArray();
	}
	
	public void saveSignature(SignerInfo signature, URI signatureFileURI)
		throws Exception
	{
		org.mozilla.jss.pkcs7.SignedData content = signature.p();
		org.mozilla.jss.pkcs7.ContentInfo ts = new org.mozilla.jss.pkcs7.ContentInfo(content);

		// Local targets are written through a temporary file. Other targets are encoded in memory
		// and sent as a byte array. Both paths send the same ContentInfo encoding.
		if (ByteUtils.isLocal(signatureFileURI))
		{
			File file = BinaryUtils
					.createTemporaryFile();
			FileOutputStream out = new FileOutputStream(file);
			ts.encode(out);
			out.close();

			notifyStarted(2);
			DataWriter.writeData(signatureFileURI, file);
			notifyFinished(2);
		}
		else
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ts.encode(out);
			notifyStarted(2);
			DataWriter.writeData(signatureFileURI, out
					.toByteArray());
			notifyFinished(2);
		}
	}

	
	public byte[] saveSignature(XadesSignature sxit)
			throws Exception {
		
		// Serializes the whole owner document, not only the signature element, so that any other
		// content in the file is kept.
		byte[] sxitBytes = XmlSerializer.serializeDocument(sxit.getElement().getOwnerDocument());

		// A signature backed by a temporary file is passed through XmlWriter once more, and the
		// temporary file is deleted after its content has been captured.
		if (sxit.isStoredInTemporaryFile()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			XmlWriter.writeToStream(new ByteArrayInputStream(sxitBytes),
					out, true);
			sxitBytes = out.toByteArray();

			new TemporaryFile(sxit.getTemporaryFileName()).getFile()
					.delete();
		}
		
		notifyStarted(2);
		notifyFinished(2);
		
		return sxitBytes;
	}
	
	/**
	 * Progress start is reported before serialization, so listeners see the whole write inside the
	 * started/finished pair.
	 */
	public void saveSignature(XadesSignature sxit, URI signatureURI)
		throws Exception
	{
		notifyStarted(2);
		byte[] sxitBytes = XmlSerializer.serializeNode((Node) sxit.getElement().getOwnerDocument());

		if (sxit.isStoredInTemporaryFile())
		{
			// A missing scheme or one equal to the table's scheme string writes straight to a
			// File. The URI is rebuilt from scheme, host and path, which drops any fragment and
			// query that selected the signature.
			if (signatureURI.getScheme() == null
				|| signatureURI.getScheme().equals(STRINGS[5]))
			{
				URI fileURI = new URI(signatureURI.getScheme(), signatureURI.getHost(),
					signatureURI.getPath(), null);
				XmlWriter.writeToFile(new ByteArrayInputStream(sxitBytes),
					new File(fileURI), true);
				new TemporaryFile(sxit.getTemporaryFileName()).getFile().delete();
			}
			else
			{
				// Other schemes go through a local temporary file that is streamed to the
				// fragment-free target URI and deleted once the stream is closed.
				File temp = TemporaryFile.create(STRINGS[13]);
				XmlWriter.writeToFile(new ByteArrayInputStream(sxitBytes),
					temp, true);
				FileInputStream fis = new FileInputStream(temp);
				URI outputTempURI = new URI(signatureURI.getScheme(), signatureURI.getHost(),
						signatureURI.getPath(), null);
				
				DataWriter.writeData(outputTempURI, fis);
				fis.close();
				temp.delete();
			}
		}
		else
		{
			// In-memory signatures are written to the URI exactly as given, including its
			// fragment.
			DataWriter.writeData(signatureURI, sxitBytes);
		}
		notifyFinished(2);
	}
	

	/**
	 * Weryfikuje wygenerowany podpis.
	 * 
	 * @param signature Podpis XAdES.
	 * @param verifyingProperties
	 *            Parametry weryfikacji.
	 * @return Informacja o weryfikacji podpisu
	 */
	public VerifyingResultWrapper verifySignature(XadesSignature signature,
			VerifyingProperties verifyingProperties)
		throws SignatureProcessingException, CertificateException, CRLException, NoSuchAlgorithmException, ProviderException, InvalidBERException, NoSuchFieldException, DecodingException, ParserConfigurationException, SAXException, URISyntaxException, TransportException, IOException, PasswordException, XmlElementException, Exception
	{
		verifyingResult = new VerifyingResultWrapper();

		xadesVerifier.setVerifyingResult(verifyingResult);

		LogDispatcher.log(STRINGS[9]
				+ (Config.isVersionLogEnabled() ? STRINGS[7] : STRINGS[18])
				+ STRINGS[20]
				+ (Config.isCompilationLogEnabled() ? STRINGS[7] : STRINGS[18])
				+ STRINGS[3]
				+ (Config.isBuildLogEnabled() ? STRINGS[7] : STRINGS[18])
				+ "");

		try
		{
			// Copies the first claimed signer role into the result. The loop checks only Part
			// objects that carry a signed reference and a signer role. Any exception while walking
			// these properties is ignored, so a malformed role never stops the verification that
			// follows.
			if (signature.getObjects() != null)
				for (int i = 0; i < signature.getObjects().size(); ++i)
				{
					Object object = signature.getObjects()
							.get(i);
					if (!(object instanceof Part))
						continue;

					if (((Part) object).getSignedReference() == null)
						continue;
					SignedReference reference = ((Part) object).getSignedReference();
					Object xadesObject = reference.getSignedProperties()
							.getSignedSignatureProperties()
							.getSignerRole();
					if (xadesObject != null)
					{
						Object xadesObject2 = ((Part) object)
								.getSignedReference().getSignedProperties()
								.getSignedSignatureProperties()
								.getSignerRole().getClaimedRoles().getItems()
								.get(0);
						// Rebuilds the role item as a Group from its DOM element. A null return
						// leaves the claimed role unset.
						Group roleAttribute = Group
								.fromElement(((Group) xadesObject2).getElement(),
										1);
						if (roleAttribute != null)
							verifyingResult
									.setXadesClaimedRole(roleAttribute
											.getValue());
					}
				}
		}
		catch (Exception e)
		{
		}
		
		xadesVerifier.setVerifyingProperties(verifyingProperties);
		
		try
		{
			// Result 0 means the signature is valid, 2 means the check failed with details kept in
			// the adapter's fields, and 1 means an exception was thrown, with its message stored
			// in the result.
			boolean checkedSignature = xadesVerifier.verify(signature);
			if (!checkedSignature)
			{
				this.failMessage = xadesVerifier.getFailMessage();
				this.failCode = xadesVerifier.getFailCode();
				verifyingResult.setResult(2);
			}
			else
			{
				verifyingResult.setResult(0);
			}
		}
		catch (EngineException e)
		{
			verifyingResult.setResult(1);
			verifyingResult.setFailureMessage(e
					.getMessage(), e.getCode());
		}
		catch (PasswordException e)
		{
			verifyingResult.setResult(1);
			if (e.getMessage() != null)
				verifyingResult.setFailureMessage(e
						.getMessage(), e.getCode());
			else
				verifyingResult
						.setFailureMessage(STRINGS[21], 3003);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			verifyingResult.setResult(1);
			verifyingResult.setFailureMessage(e
					.getMessage(), 2999);
		}
		
		return verifyingResult;
	}

	/**
	 * Unlike the sibling methods, this one has no try block, so exceptions from the verifier
	 * propagate to the caller and no result 1 is ever set. Verification uses the supplied
	 * certificate instead of one taken from the signature.
	 */
	public VerifyingResultWrapper verifySignatureELS(SignerInfo signature,
			org.mozilla.jss.pkix.cert.Certificate validationData,
			VerifyingProperties properties) 
		throws PasswordException, ProviderException, IOException, InvalidBERException, NoSuchFieldException, URISyntaxException, TransportException, DecodingException, SignatureProcessingException, EngineException, NoSuchAlgorithmException, ProviderConfigurationException
	{
		verifyingResult = new VerifyingResultWrapper();

		cmsVerifier.setVerifyingResult(verifyingResult);
		cmsVerifier.setVerifyingProperties(properties);
		
		LogDispatcher.log(STRINGS[19]
				+ (Config.isVersionLogEnabled() ? STRINGS[6] : STRINGS[15])
				+ STRINGS[14]
				+ (Config.isCompilationLogEnabled() ? STRINGS[7] : STRINGS[18])
				+ STRINGS[4]
				+ (Config.isBuildLogEnabled() ? STRINGS[7] : STRINGS[18])
				+ "");
		
		// No container is passed to this check.
		boolean checkSignature = cmsVerifier.verifyWithCertificate(signature, validationData, null);
		if (!checkSignature)
		{
			this.failMessage = cmsVerifier.getFailMessage();
			this.failCode = cmsVerifier.getFailCode();
			verifyingResult.setResult(2);
		}
		else
		{
			verifyingResult.setResult(0);
		}
		
		return verifyingResult;
	}

	/**
	 * Checks one CMS signer against the given container. The exception mapping matches the XAdES
	 * variant: the exception's own code, 3003 for a password error without a message, and 2999 for
	 * anything else.
	 */
	public VerifyingResultWrapper verifySignature(SignerInfo signature,
			VerifyingProperties verifyingProperties, Schema tempSignatureFileContainer)
	{
		verifyingResult = new VerifyingResultWrapper();
		cmsVerifier.setVerifyingResult(verifyingResult);
		cmsVerifier.setVerifyingProperties(verifyingProperties);

		LogDispatcher.log(STRINGS[9]
				+ (Config.isVersionLogEnabled() ? STRINGS[7] : STRINGS[18])
				+ STRINGS[20]
				+ (Config.isCompilationLogEnabled() ? STRINGS[7] : STRINGS[18])
				+ STRINGS[3]
				+ (Config.isBuildLogEnabled() ? STRINGS[7] : STRINGS[18])
				+ "");
		
		try
		{			
			boolean checkSignature = cmsVerifier
					.verify(signature, tempSignatureFileContainer);
			if (!checkSignature)
			{
				this.failMessage = cmsVerifier.getFailMessage();
				this.failCode = cmsVerifier.getFailCode();
				verifyingResult.setResult(2);
			}
			else
			{
				verifyingResult.setResult(0);
			}
		}
		catch (EngineException e)
		{
			verifyingResult.setResult(1);
			verifyingResult.setFailureMessage(e
					.getMessage(), e.getCode());
		}
		catch (PasswordException e)
		{
			verifyingResult.setResult(1);
			if (e.getMessage() != null)
				verifyingResult.setFailureMessage(e
						.getMessage(), e.getCode());
			else
				verifyingResult
						.setFailureMessage(STRINGS[22], 3003);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			verifyingResult.setResult(1);
			verifyingResult.setFailureMessage(e
					.getMessage(), 2999);
		}
		
		return verifyingResult;
	}
	
	/**
	 * A caller-supplied PdfDocument is used and is not closed here, so closing it and deleting its
	 * temporary file remain the caller's duty. There is no password-specific branch, so password
	 * errors are reported with code 2999.
	 */
	public VerifyingResultWrapper verifyPAdESSignature(SignerInfo signature,
			VerifyingProperties verifyingProperties, String uniqueID,
			PdfDocument document)
	{
		verifyingResult = new VerifyingResultWrapper();
		padesVerifier.setVerifyingResult(verifyingResult);
		padesVerifier.setVerifyingProperties(verifyingProperties);

		LogDispatcher.log(STRINGS[9]
				+ (Config.isVersionLogEnabled() ? STRINGS[7] : STRINGS[18])
				+ STRINGS[20]
				+ (Config.isCompilationLogEnabled() ? STRINGS[7] : STRINGS[18])
				+ STRINGS[3]
				+ (Config.isBuildLogEnabled() ? STRINGS[7] : STRINGS[18])
				+ "");
		
		try
		{
			boolean checkSignature = padesVerifier.verify(signature, uniqueID, document);
			
			if (!checkSignature)
			{
				this.failMessage = padesVerifier.getFailMessage();
				this.failCode = padesVerifier.getFailCode();
				verifyingResult.setResult(2);
			}
			else
			{
				verifyingResult.setResult(0);
			}
		}
		catch (EngineException e)
		{
			verifyingResult.setResult(1);
			verifyingResult.setFailureMessage(e
					.getMessage(), e.getCode());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			verifyingResult.setResult(1);
			verifyingResult.setFailureMessage(e
					.getMessage(), 2999);
		}
		
		return verifyingResult;
	}
	
	/**
	 * Replaces only this field. The verifiers and update service built by the constructor keep the
	 * factory they were originally given.
	 */
	public void setCertificateInfoWrapperFactory(CertificateInfoWrapperFactory certificateInfoWrapperFactory)
	{
		this.certificateInfoWrapperFactory = certificateInfoWrapperFactory;
	}
}
