/*
 * Verifies electronic signatures by detecting the format from the URI and dispatching to one of
 * three verifier services. The formats are ASiC-S containers holding CMS or XAdES, plain XAdES
 * XML, PKCS#7 and timestamp tokens, PAdES PDFs, and an S/MIME fallback. The constructor builds
 * those verifiers and a XAdES signer around one password container and one certificate-info
 * factory; listeners and a public provider are then passed to them. Each verify call replaces the
 * shared result wrapper and keeps the failing verifier's message and code in this adapter. After a
 * successful check, verifyData may upgrade a signature through the saveSignature overloads, which
 * encode it and write it back over the input URI.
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
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.AsicContainerReader;
import pl.com.galmelix.crypto.common.utils.CertRecord;
import pl.com.galmelix.crypto.common.utils.CertificateUtils;
import pl.com.galmelix.crypto.common.utils.DetachedSignatureHelper;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.PdfDocumentReader;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureDetector;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.interfaces.ILogger;
import pl.com.galmelix.crypto.library.interfaces.IProgressListener;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.FailureTextCreator;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.CryptoProviderException;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider2;
import pl.com.galmelix.mime.StreamProbe;
import pl.com.galmelix.mime.StreamProbeException;
import pl.com.galmelix.signing.CertificateDecodeException;
import pl.com.galmelix.signing.VerificationException;
import pl.com.galmelix.i.signing.PadesVerifier;
import pl.com.galmelix.i.signing.SignedDocumentVerifier;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.trust.TrustListManager;
import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.FileLocation;
import pl.com.galmelix.xml.ParseContext;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.archive.Site;
import pl.com.galmelix.xml.elements.AnyElement;
import pl.com.galmelix.xml.element5.Block;
import pl.com.galmelix.xml.element5.Root;
import pl.com.galmelix.xml.element5.Sequence;
import pl.com.galmelix.xml.signature3.Page2;
import pl.com.galmelix.xml.signature3.XadesSignature;
import pl.com.galmelix.xml.signing.XadesSigner2;
import pl.com.galmelix.xml.signing.XadesVerifier;

public class VerifyingAdapter extends AbstractAdapter
{

	/**
	 * Table of strings filled once in the static block and read by index as message keys,
	 * separators, charset names and OID text; every index from 0 to 17 is read somewhere in this
	 * class.
	 */
	private static final String[] decodedStrings;

	static
	{
		// Two packed runs are decoded back to back; the count returned by the first is the start
		// slot for the second, so the second run's strings follow the first's in the array.
		String[] strings = new String[18];
		int count = decodeStrings("", 24, 24, strings, 0);
		decodeStrings("", 22, 69, strings, count);
		decodedStrings = strings;
	}

	/**
	 * Splits the packed data into length-prefixed chunks and unmasks each chunk with the key.
	 */
	private static int decodeStrings(String data, int firstLength, int key, String[] target, int count)
	{
		// The first chunk's length comes from the argument; after each chunk the character at the
		// next position is read as the following chunk's length, and the pre-increment at the top
		// of the loop steps past that length character.
		int length = firstLength;
		// Starts at -1 so the first pre-increment lands on index 0, where the first chunk begins
		// with no length character in front of it.
		int pos = -1;
		while (true)
		{
			pos++;
			char[] chars = data.substring(pos, pos + length).toCharArray();
			int i = 0;
			do
			{
				int mask;
				// The mask cycles through seven constants by character position and is combined
				// with the key before the XOR, so positions 0, 7 and 14 of a chunk share one mask.
				switch (i % 7)
				{
				case 0:
					mask = 101;
					break;
				case 1:
					mask = 110;
					break;
				case 2:
					mask = 77;
					break;
				case 3:
					mask = 7;
					break;
				case 4:
					mask = 92;
					break;
				case 5:
					mask = 75;
					break;
				default:
					mask = 20;
					break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
				i++;
			} while (i < chars.length);
			// The returned count is the next free slot in the target, which the static block
			// passes as the second run's starting offset.
			target[count++] = new String(chars).intern();
			pos += length;
			// Stops once the position reaches the end of the data; otherwise the character at that
			// position gives the next chunk's length.
			if (pos >= data.length())
			{
				return count;
			}
			length = data.charAt(pos);
		}
	}

	/**
	 * PDF verifier; it receives the shared result wrapper and the properties before each PAdES
	 * verification.
	 */
	private PadesVerifier padesVerifier = null;
	/**
	 * XAdES signer, handed to the XAdES verifier as its update-signature service in the
	 * constructor.
	 */
	private XadesSigner2 xaAdESUpdateSignatureService = null;
	/**
	 * Result of the latest verify call; every public verify method replaces it with a new
	 * instance, and the getter returns only the most recent one.
	 */
	private VerifyingResultWrapper verifyingResultWrapper;
	private XadesVerifier xadesVerifier = null;
	/**
	 * CMS verifier used for the ASiC-S CAdES, PKCS#7 and S/MIME branches and for the CMS entry
	 * points further down.
	 */
	private SignedDocumentVerifier cadesVerifier = null;
	/**
	 * Factory given to all four services built in the constructor.
	 */
	private CertificateInfoWrapperFactory certificateInfoWrapperFactory = new CertificateInfoWrapperFactory();
	/**
	 * Message and code of the last verifier that returned false; verifyData resets them to an
	 * empty string and -1 before dispatching, while the other verify methods only overwrite them
	 * on failure.
	 */
	private String failMessage = "";
	private int failCode = -1;
	private TrustListManager tslFacade;
	
	public TrustListManager getTslFacade() {
		return this.tslFacade;
	}
	
	public void setTslFacade(TrustListManager tslFacade) {
		this.tslFacade = tslFacade;
	}
	
	/**
	 * Replaces only this field; the XAdES verifier keeps the signer it was given as update service
	 * in the constructor.
	 */
	public void setXaAdESUpdateSignatureService(XadesSigner2 xaAdESUpdateSignatureService) {
		this.xaAdESUpdateSignatureService = xaAdESUpdateSignatureService;
	}


	/**
	 * Null until the first verify call.
	 */
	public VerifyingResultWrapper getVerifyingResultWrapper() {
		return this.verifyingResultWrapper;
	}


	/**
	 * @return the failMessage
	 */
	public String getFailMessage() {
		return this.failMessage;
	}

	/**
	 * Stays -1 until a verifier returns false.
	 */
	public int getFailCode() {
		return this.failCode;
	}

	/**
	 * All four services share the same password container and certificate-info factory; the XAdES
	 * verifier additionally gets the signer as its update-signature service.
	 */
	public VerifyingAdapter(PasswordContainer passwordContainer)
	{
		this.passwordContainer = passwordContainer;

		this.xaAdESUpdateSignatureService = new XadesSigner2();
		this.xaAdESUpdateSignatureService.setCertificateInfoWrapperFactory(certificateInfoWrapperFactory);
		this.xaAdESUpdateSignatureService.setPasswordContainer(passwordContainer);

		this.xadesVerifier = new XadesVerifier();
		this.xadesVerifier.setCertificateInfoWrapperFactory(certificateInfoWrapperFactory);
		this.xadesVerifier.setPasswordContainer(passwordContainer);
		this.xadesVerifier.setUpdateSignatureService(this.xaAdESUpdateSignatureService);

		this.cadesVerifier = new SignedDocumentVerifier();
		this.cadesVerifier.setCertificateInfoWrapperFactory(certificateInfoWrapperFactory);
		this.cadesVerifier.setPasswordContainer(passwordContainer);

		this.padesVerifier = new PadesVerifier();
		this.padesVerifier.setCertificateInfoWrapperFactory(certificateInfoWrapperFactory);
		this.padesVerifier.setPasswordContainer(passwordContainer);
	}

	public VerifyingAdapter(PasswordContainer passwordContainer, ILogger logger)
	{
		this(passwordContainer);

		// A null logger leaves the current logger in place; Log.setLogger is called statically, so
		// a non-null logger replaces it for every user of Log, not only this adapter.
		if(logger != null)
		{
			Log.setLogger(logger);
		}
	}

	/**
	 * Registers the listener with each of the four services so progress from any format reaches
	 * it, then passes it to setDelegate for this adapter's own steps.
	 */
	public void addActionListener(IProgressListener listener)
	{
		this.xadesVerifier.addActionListener(listener);
		this.cadesVerifier.addActionListener(listener);
		this.padesVerifier.addActionListener(listener);
		this.xaAdESUpdateSignatureService.addActionListener(listener);

		this.setDelegate(listener);
	}

	/**
	 * Only the three verifiers receive the provider; the XAdES signer is left unchanged.
	 */
	public void setPublicProvider(CryptoProvider2 publicProvider)
	{
		this.xadesVerifier.setPublicProvider(publicProvider);
		this.cadesVerifier.setPublicProvider(publicProvider);
		this.padesVerifier.setPublicProvider(publicProvider);
	}

	/**
	 * This function verifies the signature.
	 *
	 * @param dataToValidateUri		The URI of data to verify. 
	 * @param properties			Parameters which are necessary for verifying the signature.
	 * @return						the result of the verification.
	 */
	public VerifyingResultWrapper verifyData(URI dataToValidateUri, VerifyingProperties properties)
	{
		// The text creator is installed as the fallback logger, and its toString becomes the text
		// report on every exit path, including the early returns, because the finally block sets
		// it again.
		FailureTextCreator failureTextCreator = new FailureTextCreator();
		Log.setFallbackLogger(failureTextCreator);

		// A fresh wrapper for each call; the URI is recorded both as the data to verify and as the
		// signed data.
		this.verifyingResultWrapper = new VerifyingResultWrapper();
		this.verifyingResultWrapper.setDataToVerify(dataToValidateUri);
		this.verifyingResultWrapper.setTime(properties.getVerifyingDate());
		this.verifyingResultWrapper.setSignedData(dataToValidateUri);
		// Called here and again in the finally block, so each call starts and ends with a cleanup.
		DetachedSignatureHelper.cleanup();

		try
		{
			boolean result = false;

			// Reset so that a message or code left by an earlier call is never reported for this
			// one.
			this.failMessage = "";
			this.failCode = -1;
			// Progress step 5 spans the whole verification; endStep(5) is reached only when the
			// chosen branch completes without an early return or an exception.
			this.beginStep(5);

			// The detected type selects exactly one of the branches below and is stored in the
			// properties that the verifiers receive.
			SignatureType signatureType = SignatureDetector.detectFromUri(dataToValidateUri);

			properties.setSignatureType(signatureType);

			// ASiC-S with CMS: the URI fragment is itself parsed as a URI whose path names the
			// signature inside the container and whose own fragment is a 1-based signature number.
			// Example: a fragment of META-INF/signature.p7s#2 gives the relative path
			// META-INF/signature.p7s and idx 1, so only the second signer is verified.
			if(signatureType.isASICSCAdES())
			{
				this.cadesVerifier.setResultWrapper(verifyingResultWrapper);
				this.cadesVerifier.setProperties(properties);

				String fragment = dataToValidateUri.getFragment();
				URI uri = new URI(fragment);
				String relativeUri = uri.getPath();
				int idx = Integer.parseInt(uri.getFragment()) - 1;
				List<SignerInfo> list = AsicContainerReader.readCmsSignatures(dataToValidateUri, relativeUri);
				Site xmlSite = AsicContainerReader.readSignedData(dataToValidateUri, relativeUri);
				// An empty signer list ends in an exception, which the generic catch turns into
				// result 1 with code 1999.
				if(list.size() == 0)
				{
					throw new Exception(MessageManager.getMessage(decodedStrings[1]));
				}
				for (int i = 0; i < list.size(); i++) 
				{
					SignerInfo signature = list.get(i);
					if(dataToValidateUri.getFragment() == null || dataToValidateUri.getFragment().length() <= 0 || i == idx)
					{
						String[] xaIds = CertificateUtils.findAttributeIndices(signature);
						
						// A signer for which findAttributeIndices returns entries is reported as
						// CAdES_T; otherwise the detected type decides between TIMESTAMP_P7 and
						// PKCS7.
						if(xaIds.length > 0)
						{
							verifyingResultWrapper.setSignatureType(SignatureType.CAdES_T);
						} else if (signatureType == SignatureType.TIMESTAMP_P7) 
						{
							verifyingResultWrapper.setSignatureType(SignatureType.TIMESTAMP_P7);
						} else 
						{
							verifyingResultWrapper.setSignatureType(SignatureType.PKCS7);
						}
						// The container's signed data is passed with the signer; the first failure
						// copies the verifier's message and code, sets result 2 and returns at
						// once.
						result = this.cadesVerifier.verify(signature, xmlSite);
						if(!result)
						{
							this.failMessage = this.cadesVerifier.getFailMessage();
							this.failCode = this.cadesVerifier.getFailCode();
							verifyingResultWrapper.setFailureMessage(this.failMessage, this.failCode);
							verifyingResultWrapper.setResult(2);
							verifyingResultWrapper.setTextReport(failureTextCreator.toString());
							return verifyingResultWrapper;
						}
							
					}
				}
			}
			
			else if(signatureType.isASICSXAdES())
			{
				// ASiC-S with XAdES: every signature in the container is verified in order,
				// whatever the fragment says, and the first failure returns result 2.
				XadesSignature[] signatures = AsicContainerReader.readXadesSignatures(dataToValidateUri, false);

				this.xadesVerifier.setProperties(properties);
				this.xadesVerifier.setResultWrapper(this.verifyingResultWrapper);
				this.verifyingResultWrapper.setSignatureType(signatureType);
				for (int i = 0; i < signatures.length; i++) 
				{
					XadesSignature xadesSignature = signatures[i];
					// The container URI is set on the verifier's context before each signature is
					// verified.
					this.xadesVerifier.signatureContext.setSignatureFileURI(dataToValidateUri);
					result = this.xadesVerifier.verify(xadesSignature);
					if(!result)
					{
						this.failMessage = this.xadesVerifier.getFailMessage();
						this.failCode = this.xadesVerifier.getFailCode();
						verifyingResultWrapper.setResult(2);
						verifyingResultWrapper.setTextReport(failureTextCreator.toString());
						verifyingResultWrapper.setFailureMessage(this.failMessage, this.failCode);
						return verifyingResultWrapper;
					}
				}
			}
			
			else if(signatureType.isXAdES())
			{
				// Plain XAdES: a fragment selects a signature by its Id; with no fragment the
				// first signature matches, and the break stops after that single one.
				XadesSignature[] xadesSignatures = SignatureHelper.readXadesSignatures(dataToValidateUri, false);
				boolean allXadesOk = false;
				this.xadesVerifier.setProperties(properties);
				this.xadesVerifier.setResultWrapper(this.verifyingResultWrapper);
				this.verifyingResultWrapper.setSignatureType(signatureType);
				for (int i = 0; i < xadesSignatures.length; i++) 
				{
					XadesSignature xadesSignature = xadesSignatures[i];
					
					// For a detached location, the resolved URI is set on the verifier's context
					// before each candidate is checked.
					if((DetachedSignatureHelper.isDetachedLocation(dataToValidateUri)))
					{
						URI newLocation = DetachedSignatureHelper.resolveLocation(dataToValidateUri, true, true);
						xadesVerifier.signatureContext.setSignatureFileLocation(newLocation);
					}
					if (dataToValidateUri.getFragment() == null || dataToValidateUri.getFragment().length() <= 0 || xadesSignature.getId().equals(dataToValidateUri.getFragment()))
					{
						result = this.xadesVerifier.verify(xadesSignature);
						if(!result)
						{
							this.failMessage = this.xadesVerifier.getFailMessage();
							this.failCode = this.xadesVerifier.getFailCode();
							this.verifyingResultWrapper.setResult(2);
							this.verifyingResultWrapper.setTextReport(failureTextCreator.toString());
							this.verifyingResultWrapper.setFailureMessage(this.failMessage, this.failCode);
							return this.verifyingResultWrapper;
						}
						// An upgrade is saved only when the requested type is higher than the
						// current one: T, C or A from BES, C or A from T, and A from C. Example: a
						// BES signature with XAdES_T requested is rewritten to the URI, while a T
						// signature with XAdES_T requested is not.
						if (properties.getNewSignatureType() != null
								&& (properties.getNewSignatureType().equals(SignatureType.XAdES_T) && xadesSignature.getSignatureType().equals(SignatureType.XAdES_BES)
										|| properties.getNewSignatureType().equals(SignatureType.XAdES_C) && xadesSignature.getSignatureType().equals(SignatureType.XAdES_BES)
										|| properties.getNewSignatureType().equals(SignatureType.XAdES_A) && xadesSignature.getSignatureType().equals(SignatureType.XAdES_BES)
										|| properties.getNewSignatureType().equals(SignatureType.XAdES_A) && xadesSignature.getSignatureType().equals(SignatureType.XAdES_T)
										|| properties.getNewSignatureType().equals(SignatureType.XAdES_A) && xadesSignature.getSignatureType().equals(SignatureType.XAdES_C)
										|| properties.getNewSignatureType().equals(SignatureType.XAdES_C) && xadesSignature.getSignatureType().equals(SignatureType.XAdES_T)))
						{
							this.saveSignature(xadesSignature, dataToValidateUri);
						}
						// Marks that a signature matched; if the fragment names no Id, the loop
						// ends with this still false and an exception follows.
						allXadesOk = true;
						// only the first selected signature is processed
						break;
					}
				}
				if(!allXadesOk)
				{
					throw new Exception(MessageManager.getMessage(decodedStrings[8]));
				}
			}
			else if(signatureType.isPKCS7() || signatureType == SignatureType.TIMESTAMP_P7)
			{
				this.cadesVerifier.setResultWrapper(this.verifyingResultWrapper);
				this.cadesVerifier.setProperties(properties);

				boolean allSDV = false;
				SignerInfo[] signatures = SignatureHelper.readCmsSignatures(dataToValidateUri);
				if (signatures.length == 0)
				{
					throw new Exception(MessageManager.getMessage(decodedStrings[8]));
				}

				// -1 matches no loop index, but with an empty fragment the loop condition accepts
				// every signer anyway.
				int idx = -1;
				if (dataToValidateUri.getFragment() != null) {
					int pos = dataToValidateUri.getFragment().length();
					if (pos > 0) {
						idx = Integer.parseInt(dataToValidateUri.getFragment());
					}
				}
				
				for (int i = 0; i < signatures.length; i++)
				{
					SignerInfo signature = signatures[i];
					if((dataToValidateUri.getFragment() == null || dataToValidateUri.getFragment().length() <= 0 || idx == i))
					{
						boolean isPKCS7T = false;
						String[] xaIds = CertificateUtils.findAttributeIndices(signature);
						if(xaIds.length > 0)
						{
							isPKCS7T = true;
							verifyingResultWrapper.setSignatureType(SignatureType.PKCS7_T);
						} else if (signatureType == SignatureType.TIMESTAMP_P7) {
							verifyingResultWrapper.setSignatureType(SignatureType.TIMESTAMP_P7);
						} else {
							verifyingResultWrapper.setSignatureType(SignatureType.PKCS7);
						}
						
						// Null is passed where the ASiC branch passes the container's signed data.
						result = this.cadesVerifier.verify(signature, null);
						if(!result)
						{
							this.failMessage = this.cadesVerifier.getFailMessage();
							this.failCode = this.cadesVerifier.getFailCode();
							verifyingResultWrapper.setFailureMessage(this.failMessage, this.failCode);
							verifyingResultWrapper.setResult(2);
							verifyingResultWrapper.setTextReport(failureTextCreator.toString());
							return verifyingResultWrapper;
						}
						
						// A timestamp is added only if the requested type has one and the signer
						// does not already carry the attributes that marked it PKCS7_T; the
						// upgraded signature overwrites the input URI.
						boolean addTimestamp = false;
						if(properties.getNewSignatureType() != null)
						{
							addTimestamp = properties.getNewSignatureType().hasTimestamp();
						}
						if(addTimestamp && !isPKCS7T)
						{
							this.saveSignature(signature, dataToValidateUri);
						}
						allSDV = true;
					}
				}
				// Stays false when the index matches no signer, for example fragment 5 with three
				// signers, which ends in an exception.
				if(!allSDV)
				{
					throw new Exception(MessageManager.getMessage(decodedStrings[8]));
				}
			}
			else if(signatureType.isPADES())
			{
				// PAdES: signatures are keyed by name in insertion order; the fragment may be a
				// name, a 0-based position, or empty to select the first signature.
				this.padesVerifier.setResultWrapper(this.verifyingResultWrapper);
				this.padesVerifier.setProperties(properties);

				LinkedHashMap<String, CertRecord> certificates = SignatureHelper.readPdfSignatures(dataToValidateUri);
				if (certificates.size() == 0)
				{
					throw new Exception(MessageManager.getMessage(decodedStrings[8]));
				}
				String fragment = "";
				int idx = -1;
				if (dataToValidateUri.getFragment() != null) {
					int pos = dataToValidateUri.getFragment().length();
					if (pos > 0) {
						fragment = dataToValidateUri.getFragment();
					}
				}
				try
				{
					// An empty fragment is parsed as 0; a non-numeric fragment leaves idx at -1,
					// so it must then match a key.
					idx = Integer.parseInt(fragment.length() > 0 ? fragment : "0"); 
				} catch (NumberFormatException e)
				{
					// the fragment is a signature name, not an index
				}
				// Rejects a fragment that is neither a key nor a position in range. Example: with
				// three signatures, fragment 2 selects the third by position, fragment 3 is
				// rejected, and Signature1 passes only if that name is a key.
				if(!certificates.containsKey(fragment) && (idx < 0 || idx >= certificates.size()))
				{
					throw new Exception(MessageManager.getMessage(decodedStrings[16]));
				}
				CertRecord certRecord = null;	
				SignerInfo certificate = null;
				String issuer = "";
				org.mozilla.jss.pkix.cert.Certificate certWrapper = null;
				if(certificates.containsKey(fragment))
				{
					certRecord = certificates.get(fragment);
					// For a record whose comment contains a marker string from the table, the
					// record's data is decoded as a certificate. A single SignerInfo is then built
					// from its issuer and serial number, two algorithm identifiers with NULL
					// parameters whose OIDs come from the table, and the record's hash decoded as
					// an OCTET_STRING. It replaces the record's certificate entries, and
					// certWrapper stays set, which selects the certificate-based verification
					// below.
					if(certRecord.getComment().contains(decodedStrings[17]))
					{
						certWrapper = (org.mozilla.jss.pkix.cert.Certificate) ASN1Utils.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(), certRecord.getData());
						
						SignerInfo newCert = new SignerInfo();
						newCert.a(new INTEGER(1L));
						IssuerAndSerialNumber issuerX500Name = new IssuerAndSerialNumber(certWrapper.getInfo().getIssuer(), certWrapper.getInfo().getSerialNumber());
						new SET().addElement(certWrapper);
						org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestAlgorithm = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(decodedStrings[5]), new NULL());
						new SET().addElement(digestAlgorithm);
						org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestAlgorithmAndValue = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(decodedStrings[6]), new NULL());
						OCTET_STRING digestValue = (OCTET_STRING) ASN1Utils.decode(OCTET_STRING.getTemplate(), certRecord.getHash());
						newCert.a(issuerX500Name);
						newCert.a(digestAlgorithm);
						newCert.b(digestAlgorithmAndValue);
						newCert.a((SET) null);
						newCert.b((SET) null);
						newCert.a(digestValue);
						SignerInfo[] newCertReferences = new SignerInfo[1];
						newCertReferences[0] = newCert;
						certRecord.setCertificates(newCertReferences);
					}
					certificate = certRecord.getCertificates()[0];
					issuer = certRecord.getIssuer();
				} else {
					// A positional pick indexes the map's values in insertion order, then uses the
					// record's own name as the fragment passed to the verifier.
					certRecord = (CertRecord) certificates.values().toArray()[idx];
					certificate = certRecord.getCertificates()[0];
					issuer = certRecord.getIssuer();
					fragment = certRecord.getName();
				}
				
				// PAdES_T when attribute indices are found, PAdES otherwise; an issuer equal to
				// the PAdES_LTV name, ignoring case, overrides both.
				String[] xaIds = CertificateUtils.findAttributeIndices(certificate);
				if(xaIds.length > 0)
				{
					verifyingResultWrapper.setSignatureType(SignatureType.PAdES_T);
				} else {
					verifyingResultWrapper.setSignatureType(SignatureType.PAdES);
				}
				if(issuer.equalsIgnoreCase(SignatureType.PAdES_LTV.toString()))
				{
					verifyingResultWrapper.setSignatureType(SignatureType.PAdES_LTV);
				}
				
				// The same reader is passed to the verifier, and its content is what gets written
				// back below when an upgrade is requested.
				PdfDocumentReader pdfDocument = new PdfDocumentReader(dataToValidateUri);
				result = (certWrapper == null) 
						? this.padesVerifier.verify(certificate, fragment, pdfDocument)
						: this.padesVerifier.verifyWithCertificate(certificate, certWrapper, fragment, pdfDocument);
				
				if(!result){
					this.failMessage = this.padesVerifier.getFailMessage();
					this.failCode = this.padesVerifier.getFailCode();
					verifyingResultWrapper.setFailureMessage(this.failMessage, this.failCode);
					verifyingResultWrapper.setResult(2);
					verifyingResultWrapper.setTextReport(failureTextCreator.toString());
					return verifyingResultWrapper;
				}
				// When the requested type ranks above the detected one, the PDF content is written
				// back over the input URI.
				boolean parentThanCurrent = properties.getNewSignatureType().isParentThan(signatureType);
				if(parentThanCurrent){
					DataWriter.writeData(dataToValidateUri, pdfDocument.getContent());
				}
			}
			
			else
			{
				// Fallback, reported as SMIME or SMIME_T: the bytes are read in full and the probe
				// splits them into signed content and signature data.
				byte[] fileBuffer = DataReader.readData(dataToValidateUri);
				StreamProbe fileInputProbe = new StreamProbe(fileBuffer);
				if(fileInputProbe == null)
				{
					throw new StreamProbeException(decodedStrings[0]);
				}


				this.cadesVerifier.setResultWrapper(this.verifyingResultWrapper);
				// The signed content reaches the CMS verifier through the properties, not through
				// the verify call, which passes null.
				properties.setSignedDataBuffer(fileInputProbe.getSignedContent());

				this.cadesVerifier.setProperties(properties);

				SignerInfo[] signatures = SignatureHelper.parseCmsSignatures(fileInputProbe.getSignatureData());
				int counter = 0;
				int termsSize = signatures.length;
				if (signatures.length == 0)
				{
					throw new Exception(MessageManager.getMessage(decodedStrings[8]));
				}

				// Every signer is verified in order, and the first failure returns result 2, so
				// counter equals the number of signers whenever the loop completes.
				for (int i = 0; i < termsSize; i++)
				{
					boolean isCMS_N = true;
					SignerInfo signature = signatures[i];
					
					String[] xaIds = CertificateUtils.findAttributeIndices(signature);
					if(xaIds.length > 0)
					{
						isCMS_N = false;
						verifyingResultWrapper.setSignatureType(SignatureType.SMIME_T);
					} else {
						verifyingResultWrapper.setSignatureType(SignatureType.SMIME);
					}
					
					result = this.cadesVerifier.verify(signature, null);
					if (!result)
					{
						this.failMessage = this.cadesVerifier.getFailMessage();
						this.failCode = this.cadesVerifier.getFailCode();
						verifyingResultWrapper.setFailureMessage(this.failMessage, this.failCode);
						verifyingResultWrapper.setResult(2);
						verifyingResultWrapper.setTextReport(failureTextCreator.toString());
						return verifyingResultWrapper;
					}
					counter++;
					boolean addTimestamp = false;
					if(properties.getNewSignatureType() != null)
					{
						SignatureType newType = properties.getNewSignatureType();
						addTimestamp = newType.equals(SignatureType.SMIME_T);
					}
					
					// A timestamp is added only for SMIME_T requests and only to signers without
					// the attributes that marked them SMIME_T.
					if(addTimestamp && isCMS_N){
						this.saveSignature(signature, dataToValidateUri);
					}
				}
				if (counter == 0)
				{
					throw new Exception(MessageManager.getMessage(decodedStrings[8]));
				}
			}
			// Result 0 is set only here, after the chosen branch has finished without returning or
			// throwing.
			this.endStep(5);
			verifyingResultWrapper.setResult(0);
		} catch (PasswordException e)
		{
			// Each catch records the exception's message with its code, captures the stack trace
			// as text and sets result 1; the specific exception types keep their own code, while
			// the generic catch uses 1999.
			verifyingResultWrapper.setFailureMessage(e.getMessage(), e.getCode());
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream s = new PrintStream(baos);
			e.printStackTrace(s);
			try
			{
				// The trace is decoded with a charset named in the table and falls back to the
				// platform default if that name is unsupported; this catch reads entry 12, while
				// the others read entry 11.
				verifyingResultWrapper.setStackTrace(new String(baos.toByteArray(), decodedStrings[12]));
			} catch (UnsupportedEncodingException e1)
			{
				verifyingResultWrapper.setStackTrace(new String(baos.toByteArray()));
			}
			verifyingResultWrapper.setResult(1);
		} catch (CertificateDecodeException e)
		{
			e.printStackTrace();
			verifyingResultWrapper.setFailureMessage(e.getMessage(), e.getCode());
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream s = new PrintStream(baos);
			e.printStackTrace(s);
			try
			{
				verifyingResultWrapper.setStackTrace(new String(baos.toByteArray(), decodedStrings[11]));
			} catch (UnsupportedEncodingException e1)
			{
				verifyingResultWrapper.setStackTrace(new String(baos.toByteArray()));
			}
			verifyingResultWrapper.setResult(1);
			Log.log(e.getMessage());
		} catch (VerificationException e)
		{
			verifyingResultWrapper.setFailureMessage(e.getMessage(), e.getCode());
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream s = new PrintStream(baos);
			e.printStackTrace(s);
			try
			{
				verifyingResultWrapper.setStackTrace(new String(baos.toByteArray(), decodedStrings[11]));
			} catch (UnsupportedEncodingException e1)
			{
				verifyingResultWrapper.setStackTrace(new String(baos.toByteArray()));
			}
			verifyingResultWrapper.setResult(1);
			Log.log(e.getMessage());
		} catch (EngineException e)
		{
			e.printStackTrace();
			verifyingResultWrapper.setFailureMessage(e.getMessage(), e.getCode());
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream s = new PrintStream(baos);
			e.printStackTrace(s);
			try
			{
				verifyingResultWrapper.setStackTrace(new String(baos.toByteArray(), decodedStrings[11]));
			} catch (UnsupportedEncodingException e1)
			{
				verifyingResultWrapper.setStackTrace(new String(baos.toByteArray()));
			}
			verifyingResultWrapper.setResult(1);
			Log.log(e.getMessage());
		} catch (Exception e)
		{
			e.printStackTrace();
			verifyingResultWrapper.setFailureMessage(e.getMessage(), 1999);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream s = new PrintStream(baos);
			e.printStackTrace(s);
			try
			{
				verifyingResultWrapper.setStackTrace(new String(baos.toByteArray(), decodedStrings[11]));
			} catch (UnsupportedEncodingException e1)
			{
				verifyingResultWrapper.setStackTrace(new String(baos.toByteArray()));
			}
			verifyingResultWrapper.setResult(1);
			Log.log(e.getMessage());
		} finally {
			verifyingResultWrapper.setTextReport( failureTextCreator.toString() );
			DetachedSignatureHelper.cleanup();
		}

		return this.verifyingResultWrapper;
	}


	/**
	 * This function encodes the CMS signature.
	 *
	 * @param cmsSignatureWrapper			CMS signature to encode.
	 * @return 								byte array of the encoded signature.
	 * 										
	 * @throws Exception
	 */
	public byte[] saveSignature(SignerInfo cmsSignatureWrapper) throws Exception
	{
		// The SignedData obtained from the signer is wrapped in a PKCS#7 ContentInfo and encoded
		// into memory; nothing is written to any destination.
		SignedData root_up = cmsSignatureWrapper.p();

		org.mozilla.jss.pkcs7.ContentInfo oos = new org.mozilla.jss.pkcs7.ContentInfo(root_up);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		oos.encode(baos);

		// Step 2 is begun and ended with nothing in between, after the encoding is already done.
		this.beginStep(2);
			
		this.endStep(2);
		
		return baos.toByteArray();
	}

	/**
	 * This function saves the CMS signature to a file.
	 *
	 * @param cmsSignatureWrapper			CMS signature to save.
	 * @param uriToSignatureToSave			URI to file in which signature will be saved. 
	 * 										The signature will be overwritten if it already exists.
	 * @throws Exception
	 */
	public void saveSignature(SignerInfo cmsSignatureWrapper, URI uriToSignatureToSave) throws Exception
	{
		// Same encoding as the byte-returning overload, but the result overwrites the URI; the
		// helper decides whether the bytes are staged in a temporary file or passed from memory.
		SignedData root_up = cmsSignatureWrapper.p();

		org.mozilla.jss.pkcs7.ContentInfo oos = new org.mozilla.jss.pkcs7.ContentInfo(root_up);

		boolean saveToFile = DetachedSignatureHelper.requiresTemporaryFile(uriToSignatureToSave);

		if(saveToFile)
		{
			File output = DetachedSignatureHelper.createTemporaryFile();

			FileOutputStream fos = new FileOutputStream( output );

			// The stream is closed before DataWriter reads the file, so all encoded bytes are
			// flushed to it first.
			oos.encode(fos);
			fos.close();

			this.beginStep(2);
			
			DataWriter.writeData(uriToSignatureToSave, output);

			this.endStep(2);
		} else
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			oos.encode(baos);

			this.beginStep(2);
			DataWriter.writeData(uriToSignatureToSave, baos.toByteArray());
			this.endStep(2);
		}
	}


	/**
	 * This function serializes the XAdES signature.
	 *
	 * @param xadesSignature			XAdES signature to save. 
	 * 										
	 * @throws Exception
	 */
	public byte[] saveSignature(XadesSignature xadesSignature) throws Exception
	{
		// The whole owner document is serialized, not only the signature element, so the result
		// includes all XML around the signature.
		Document doc = xadesSignature.getNode().getOwnerDocument();


		byte[] signature_bytes = DomSerializer.serialize(doc);

		// For a detached signature the bytes are rewritten through ParseContext.write, and the
		// file named by the signature's document content is deleted afterwards.
		if(xadesSignature.isDetached())
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream(); 
			
			ParseContext.write(new ByteArrayInputStream(signature_bytes), 
					out, true);
			signature_bytes = out.toByteArray();
			
			FileLocation dl = new FileLocation(xadesSignature.getDocumentContent()); 
			dl.getFile().delete();
		}

		this.beginStep(2);
		this.endStep(2);

		return signature_bytes;
	}

	/**
	 * This function saves the XAdES signature back to XML document.
	 *
	 * @param xadesSignature			XAdES signature to save. 
	 * @param uriToSignatureToSave		URI to file in which signature will be saved. 
	 * 									The signature will be overwritten if it already exists.
	 * @throws Exception
	 */
	public void saveSignature(XadesSignature xadesSignature, URI uriToSignatureToSave) throws Exception
	{
		// Step 2 brackets the whole save here, unlike the byte-returning overloads, where it
		// follows the encoding.
		this.beginStep(2);

		byte[] signature_bytes = DomSerializer.serialize(xadesSignature.getNode().getOwnerDocument());

		if(xadesSignature.isDetached())
		{
			URI uri = uriToSignatureToSave;
			// With no scheme, or the scheme held in table entry 7, the bytes are written straight
			// to a File built from the URI; any other scheme goes through a temporary file
			// streamed by DataWriter.
			if(uri.getScheme() == null || uri.getScheme().equals(decodedStrings[7]))
			{
				// The four-argument constructor keeps only the scheme, host and path, dropping the
				// query and any fragment that selected a signature. Example: a URI ending in
				// #sig-1 is written without #sig-1.
				uri = new URI(uriToSignatureToSave.getScheme(), uriToSignatureToSave.getHost(), uriToSignatureToSave.getPath(), null);
				ParseContext.write(new ByteArrayInputStream(signature_bytes), new File(uri), true);
				FileLocation dl = new FileLocation(xadesSignature.getDocumentContent()); 
				dl.getFile().delete();
			} else
			{
				// The temporary file is created from table entry 10 and is deleted once its stream
				// has been handed to DataWriter and closed.
				File newBuffer = FileLocation.createTempFile(decodedStrings[10]);
				
				ParseContext.write(new ByteArrayInputStream(signature_bytes), newBuffer, true);
				
				FileInputStream in = new FileInputStream(newBuffer);
				uri = new URI(uriToSignatureToSave.getScheme(), uriToSignatureToSave.getHost(), uriToSignatureToSave.getPath(), null);
				DataWriter.writeData(uri, in);
				in.close();
				
				newBuffer.delete();
			}
		} else {
			// For an attached signature the original URI, with any fragment, is passed to
			// DataWriter.
			DataWriter.writeData(uriToSignatureToSave, signature_bytes);
		}
		this.endStep(2);
	}

	/**
	 * This function verifies the XAdES signature.
	 *
	 * @param xadesSignature	Signature which consists of ds:SignatureValue element.
	 * @param properties		Parameters which are necessary for verifying the signature.
	 * @return					the result of the verification.
	 */
	public VerifyingResultWrapper verifySignature(XadesSignature xadesSignature,
			VerifyingProperties properties) throws VerificationException, CertificateException,
			CRLException, 
			NoSuchAlgorithmException, ProviderException, InvalidBERException, NoSuchFieldException, CertificateDecodeException,
			ParserConfigurationException, SAXException, URISyntaxException, TransportException, 
			IOException, PasswordException, XmlException, Exception
			{
		// The wrapper is replaced and handed to the XAdES verifier before the signing reason is
		// read, so a reason found below lands in the same result.
		this.verifyingResultWrapper = new VerifyingResultWrapper();
		this.xadesVerifier.setResultWrapper(this.verifyingResultWrapper);

		try
		{
			// Looks for a signing reason in references of type Page2 by parsing the first element
			// of a nested body; the whole search sits in a catch-all, so any failure leaves the
			// reason unset and verification still runs.
			if(xadesSignature.getReferences() != null)
			{
				for (int i = 0; i < xadesSignature.getReferences().size(); i++)
				{
					Object xadesReference = (Object) xadesSignature.getReferences().get(i);
					if(xadesReference instanceof Page2)
					{
						Block reference;
						try
						{
							// A parse failure for one reference becomes null, and that reference
							// is skipped.
							reference = Block.parse(((AnyElement) ((Page2) xadesReference).getImage().getContent().getChild().getChild().getBody().getElements().get(0)).getNode().getFirstChild(), 1);
						} catch(Exception e){
							reference = null;
						}
						if(reference == null)
						{
							continue;
						}
						// With a root element, the reason is built from its parts' index values,
						// joined by spaces and separators from the table; the K part is added only
						// when present and non-empty. Each matching reference overwrites the
						// reason set by an earlier one.
						Root first = reference.getElement().getRoot();
						if(first != null)
						{	
							StringBuilder prepare = new StringBuilder();
							prepare.append(decodedStrings[15]);
							prepare.append(first.getPartL().getIndex()).append(" ");
							
							if(first.getPartK() != null && !first.getPartK().getIndex().isEmpty()){
								prepare.append(first.getPartK().getIndex()).append(" ");
							}
							
							prepare.append(first.getPartM().getIndex());
							prepare.append(decodedStrings[13]).append(first.getPartN().getIndex());
							prepare.append(decodedStrings[9]).append(first.getPartJ().getIndex());
							this.verifyingResultWrapper.setSigningReason(prepare.toString());
						} else
						{
							// Without a root, a sequence, if present, gives a shorter reason from
							// its second part's index and its first part; when neither exists, the
							// reason is left untouched.
							Sequence secondSequence = reference.getElement().getSequence();
					        if(secondSequence != null)
					        {
					        	StringBuilder signingReasonBuilder = new StringBuilder();
					        	signingReasonBuilder.append(decodedStrings[2]);
					        	signingReasonBuilder.append(secondSequence.getSecond().getIndex());
					        	signingReasonBuilder.append(decodedStrings[4]).append(secondSequence.getFirst());
					        	this.verifyingResultWrapper.setSigningReason(signingReasonBuilder.toString());
					        }
						}
					}
				}
			}
		} catch (Exception e)
		{
			// failures while reading the signing reason are ignored
		}
		
		// Properties are set only after the reason search and just before verification.
		this.xadesVerifier.setProperties(properties);
		boolean result = false;
		try
		{
			result = this.xadesVerifier.verify(xadesSignature);
			
			// Result 0 on success; result 2 when the verifier returns false, with its message and
			// code kept in this adapter's fields. Unlike verifyData, the wrapper is not given the
			// failure message in that case.
			if (!result)
			{
				this.failMessage = this.xadesVerifier.getFailMessage();
				this.failCode = this.xadesVerifier.getFailCode();
				verifyingResultWrapper.setResult(2);
			} else {
				verifyingResultWrapper.setResult(0);
			}
		} catch (EngineException e)
		{
			// Exceptions become result 1: an EngineException keeps its code, a PasswordException
			// without a message gets table entry 3 with code 3003, and anything else gets code
			// 2999.
			verifyingResultWrapper.setResult(1);
			verifyingResultWrapper.setFailureMessage(e.getMessage(), e.getCode());
		} catch (PasswordException e)
		{
			verifyingResultWrapper.setResult(1);
			if(e.getMessage() == null)
			{
				verifyingResultWrapper.setFailureMessage(decodedStrings[3], 3003);
			} else {
				verifyingResultWrapper.setFailureMessage(e.getMessage(), e.getCode());
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			verifyingResultWrapper.setResult(1);
			verifyingResultWrapper.setFailureMessage(e.getMessage(), 2999);
		}
		return verifyingResultWrapper;
			}
	
	/**
	 * This function verifies the CMS signature with the given certificate.
	 *
	 * @param cmsSignatureWrapper	CMS signature to verify.
	 * @param xadesCert				Certificate used for the verification.
	 * @param properties			Parameters which are necessary for verifying the signature.
	 * @return						the result of the verification.
	 */
	public VerifyingResultWrapper verifySignatureELS(SignerInfo cmsSignatureWrapper, org.mozilla.jss.pkix.cert.Certificate xadesCert,
			VerifyingProperties properties) throws PasswordException, ProviderException, IOException, InvalidBERException,
			NoSuchFieldException, URISyntaxException, TransportException, CertificateDecodeException, VerificationException, 
			EngineException, NoSuchAlgorithmException, CryptoProviderException
			{
		
		// Nothing is caught here, so any exception from the CMS verifier propagates to the caller;
		// only a false result is mapped, to 2, with the message kept in this adapter's fields.
		this.verifyingResultWrapper = new VerifyingResultWrapper();
		this.cadesVerifier.setResultWrapper(this.verifyingResultWrapper);
		this.cadesVerifier.setProperties(properties);
		
		
		// Verifies against the supplied certificate, with null where the other CMS calls pass
		// signed data.
		boolean result = this.cadesVerifier.verifyWithCertificate(cmsSignatureWrapper, xadesCert, null);
		if(!result)
		{
			this.failMessage = this.cadesVerifier.getFailMessage();
			this.failCode = this.cadesVerifier.getFailCode();
			verifyingResultWrapper.setResult(2);
		} else {
			verifyingResultWrapper.setResult(0);
		}
		
		return verifyingResultWrapper;
			}

	
	/**
	 * This function verifies the CMS signature.
	 *
	 * @param cmsSignatureWrapper	CMS signature to verify.
	 * @param properties			Parameters which are necessary for verifying the signature.
	 * @param xmlSite				Signed data of the signature.
	 * @return						the result of the verification.
	 */
	public VerifyingResultWrapper verifySignature(SignerInfo cmsSignatureWrapper, VerifyingProperties properties, Site xmlSite)
			{
		
		// Same result mapping as the XAdES overload: 0, 2, or 1, with code 2999 for unexpected
		// exceptions and table entry 14 with code 3003 for a PasswordException without a message.
		// verifyData itself calls the CMS verifier with null in the xmlSite position for PKCS#7
		// and S/MIME.
		this.verifyingResultWrapper = new VerifyingResultWrapper();
		this.cadesVerifier.setResultWrapper(this.verifyingResultWrapper);
		this.cadesVerifier.setProperties(properties);
		try
		{
			boolean result = this.cadesVerifier.verify(cmsSignatureWrapper, xmlSite);
			if(!result)
			{
				this.failMessage = this.cadesVerifier.getFailMessage();
				this.failCode = this.cadesVerifier.getFailCode();
				verifyingResultWrapper.setResult(2);
			} else {
				verifyingResultWrapper.setResult(0);
			}
		} catch (EngineException e)
		{
			verifyingResultWrapper.setResult(1);
			verifyingResultWrapper.setFailureMessage(e.getMessage(), e.getCode());
		} catch (PasswordException e)
		{
			verifyingResultWrapper.setResult(1);
			if(e.getMessage() == null)
			{
				verifyingResultWrapper.setFailureMessage(decodedStrings[14], 3003);
			} else {
				verifyingResultWrapper.setFailureMessage(e.getMessage(), e.getCode());
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			verifyingResultWrapper.setResult(1);
			verifyingResultWrapper.setFailureMessage(e.getMessage(), 2999);
		}
		return verifyingResultWrapper;
			}
		
		/**
		 * Verifies one PDF signature by its id, using a reader the caller supplies; there is no
		 * PasswordException branch, so such an exception falls to the generic catch with code
		 * 2999. Unlike verifyData, nothing is written back to the PDF.
		 */
		public VerifyingResultWrapper verifyPAdESSignature(SignerInfo cmsSignatureWrapper, VerifyingProperties properties, String certificateId, PdfDocumentReader pdfDocument)
		{
			this.verifyingResultWrapper = new VerifyingResultWrapper();

			this.padesVerifier.setResultWrapper(this.verifyingResultWrapper);
			this.padesVerifier.setProperties(properties);
			try
			{
				boolean result = padesVerifier.verify(cmsSignatureWrapper, certificateId, pdfDocument);
				if(!result)
				{
					this.failMessage = this.padesVerifier.getFailMessage();
					this.failCode = this.padesVerifier.getFailCode();
					verifyingResultWrapper.setResult(2);
				} else {
					verifyingResultWrapper.setResult(0);
				}
			} catch (EngineException e)
			{
				verifyingResultWrapper.setResult(1);
				verifyingResultWrapper.setFailureMessage(e.getMessage(), e.getCode());
			} catch (Exception e)
			{
				e.printStackTrace();
				verifyingResultWrapper.setResult(1);
				verifyingResultWrapper.setFailureMessage(e.getMessage(), 2999);
			}
			return verifyingResultWrapper;
		}
	
	/**
	 * Replaces only this field; the services built in the constructor keep the factory they were
	 * given there.
	 */
	public void setCertificateInfoWrapperFactory(CertificateInfoWrapperFactory certificateInfoWrapperFactory) {
		this.certificateInfoWrapperFactory = certificateInfoWrapperFactory;
	}
}
