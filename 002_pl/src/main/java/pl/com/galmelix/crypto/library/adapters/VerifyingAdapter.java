/*
 * Verifies electronic signatures in several formats and reports each outcome through a
 * VerifyingResultWrapper. The constructor builds a XAdES, a CAdES, a PAdES and a plain signature
 * verifier plus a XAdES update service, wiring the same certificate-info factory and password
 * container into each; listener and provider setters then pass configuration on to them.
 * verifyData detects the format of a file or URL, sends each selected signature to the matching
 * verifier, and can write an upgraded signature back through the saveSignature overloads when the
 * properties request a newer signature type. The remaining verify methods wrap one verifier call
 * around an already parsed signature. Each verify call replaces the shared result wrapper, and
 * failure message and code live in instance fields, so concurrent calls on one instance would
 * overwrite each other's state.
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
import java.util.Date;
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
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.config.Options;
import pl.com.galmelix.crypto.common.utils.AsicHelper;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.EntryInfo;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.common.utils.ManifestHelper;
import pl.com.galmelix.crypto.common.utils.PdfDetector;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureDetector;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.interfaces.ActionListener;
import pl.com.galmelix.crypto.library.interfaces.ILogger;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.BufferLogger;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.CryptoProviderException;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider2;
import pl.com.galmelix.smime.SmimeException;
import pl.com.galmelix.smime.SmimeMessage;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.tsl.TslFacade;
import pl.com.galmelix.verify.PathValidationException;
import pl.com.galmelix.verify.SignedDataException;
import pl.com.galmelix.verify.impl.CadesVerifier;
import pl.com.galmelix.verify.impl.PadesVerifier;
import pl.com.galmelix.signing.SignatureVerifier;
import pl.com.galmelix.xml.TempFile;
import pl.com.galmelix.xml.XmlFormatter;
import pl.com.galmelix.xml.XmlProcessingException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.archive.ZipContainer;
import pl.com.galmelix.xml.elements2.ElementDecl;
import pl.com.galmelix.xml.elements2.ListItem;
import pl.com.galmelix.xml.signature.SignatureObject;
import pl.com.galmelix.xml.signature.XmlSignature;
import pl.com.galmelix.xml.xades.XadesUpdateSignatureService;
import pl.com.galmelix.xml.xades.XadesVerifier;

/**
 * Result codes follow one scheme across the verify methods: 0 when the run ends without a negative
 * verdict, 2 when a verifier returned false, and 1 when this class caught an exception and turned
 * it into a failure message.
 */
public class VerifyingAdapter
        extends AbstractAdapter
{
    /**
     * The four verifiers are created once in the constructor and reused for every call, so the
     * properties and result wrapper each call sets on them stay attached until the next call
     * replaces them.
     */
    private XadesVerifier xadesVerifier        = null;
    private CadesVerifier cadesVerifier        = null;
    private PadesVerifier padesVerifier        = null;
    private SignatureVerifier rsaVerifier      = null;
    /**
     * Initialised at the field so the constructor can hand it to every verifier; the setter at the
     * end of the class only reassigns this field and does not pass the new factory to verifiers
     * that were already configured.
     */
    private CertificateInfoWrapperFactory certificateInfoWrapperFactory = new CertificateInfoWrapperFactory();
    /**
     * failMessage and failCode are reset to "" and -1 only at the start of verifyData; the
     * single-signature verify methods write them only when a verifier returns false, so after a
     * successful call they can still hold an earlier failure.
     */
    private String failMessage                 = "";
    private int failCode                       = -1;
    /**
     * Only stored and returned by the accessors below; no verification path in this class reads
     * it.
     */
    private TslFacade tslFacade;
    
    public TslFacade getTslFacade() {
		return tslFacade;
	}

	public void setTslFacade(final TslFacade tslFacade) {
		this.tslFacade = tslFacade;
	}

	/**
	 * The constructor passes this instance to xadesVerifier, so replacing it through the setter
	 * changes which service addActionListener notifies, but not the service the XAdES verifier was
	 * given.
	 */
	private XadesUpdateSignatureService xaAdESUpdateSignatureService = null;
    
    /**
     * Replaced by a new wrapper at the start of every verify method, so the getter always returns
     * the result of the most recent call.
     */
    private VerifyingResultWrapper verifyingResultWrapper;
    
    public void setXaAdESUpdateSignatureService(
        final XadesUpdateSignatureService aXaAdESUpdateSignatureService)
    {
       this.xaAdESUpdateSignatureService = aXaAdESUpdateSignatureService;
    }
    
    /**
     * Returns null until the first verify call has run.
     */
    public VerifyingResultWrapper getVerifyingResultWrapper() {
        return verifyingResultWrapper;
    }
    
    /**
     * Holds the message copied from the last verifier that returned false, or the value set when
     * verifyData last started.
     */
    public String getFailMessage()
    {
        return failMessage;
    }
    
    /**
     * -1 after verifyData starts and before any verifier reports a failure.
     */
    public int getFailCode()
    {
        return failCode;
    }
    
    /**
     * The password container must be assigned before the wiring below, because each verifier and
     * the update service receive it; the update service is also built and configured before
     * xadesVerifier so it can be handed over fully set up.
     */
    public VerifyingAdapter(final PasswordContainer aPasswordContainer) {
        super();
        this.passwordContainer = aPasswordContainer;
        xaAdESUpdateSignatureService = new XadesUpdateSignatureService();
        xaAdESUpdateSignatureService.setCertificateInfoWrapperFactory(certificateInfoWrapperFactory);
        xaAdESUpdateSignatureService.setPasswordContainer(passwordContainer);
        this.xadesVerifier = new XadesVerifier();
        this.xadesVerifier.setCertificateInfoWrapperFactory(certificateInfoWrapperFactory);
        this.xadesVerifier.setPasswordContainer(passwordContainer);
        this.xadesVerifier.setUpdateSignatureService(xaAdESUpdateSignatureService);
        this.cadesVerifier = new CadesVerifier();
        this.cadesVerifier.setCertificateInfoWrapperFactory(certificateInfoWrapperFactory);
        this.cadesVerifier.setPasswordContainer(passwordContainer);
        this.padesVerifier = new PadesVerifier();
        this.padesVerifier.setCertificateInfoWrapperFactory(certificateInfoWrapperFactory);
        this.padesVerifier.setPasswordContainer(passwordContainer);
        this.rsaVerifier = new SignatureVerifier();
        this.rsaVerifier.setCertificateInfoWrapperFactory(certificateInfoWrapperFactory);
        this.rsaVerifier.setPasswordContainer(passwordContainer);
    }
    
    /**
     * Log.setLogger is a static call, so the logger is installed for all later logging, not just
     * for this adapter; a null logger leaves the current one in place.
     */
    public VerifyingAdapter(final PasswordContainer aPasswordContainer, final ILogger aLogger) {
        this(aPasswordContainer);
        if (aLogger != null) {
            Log.setLogger(aLogger);
        }
    }
    
    /**
     * The listener reaches the XAdES, CAdES and PAdES verifiers and the update service;
     * rsaVerifier never receives it. registerActionListener also subscribes it to the adapter's
     * own fireActionStarted and fireActionFinished events.
     */
    public void addActionListener(final ActionListener anActionListener) {
        xadesVerifier.addActionListener(anActionListener);
        cadesVerifier.addActionListener(anActionListener);
        padesVerifier.addActionListener(anActionListener);
        xaAdESUpdateSignatureService.addActionListener(anActionListener);
        registerActionListener(anActionListener);
    }
    
    /**
     * Only the XAdES, CAdES and PAdES verifiers get the provider; rsaVerifier and the update
     * service are left as they are.
     */
    public void setPublicProvider(final CryptoProvider2 aPublicProvider) {
        xadesVerifier.setPublicProvider(aPublicProvider);
        cadesVerifier.setPublicProvider(aPublicProvider);
        padesVerifier.setPublicProvider(aPublicProvider);
    }
    
    /**
     * Detects the signature format of the target, then runs the first matching branch; every
     * branch ends with a result on the wrapper, either by an early return with code 2, by falling
     * through to code 0, or through one of the handlers below with code 1. The URI fragment can
     * select a single signature, and its meaning differs per format.
     */
    public VerifyingResultWrapper verifyData(final URI aFileOrUrlToVerify, final VerifyingProperties aProperties) {
    	// Everything logged during this run is also collected here, and its text becomes the
    	// wrapper's text report in the failure returns and again in the finally block.
    	BufferLogger logger = new BufferLogger();
    	Log.setFallbackLogger(logger);
        this.verifyingResultWrapper = new VerifyingResultWrapper();
        verifyingResultWrapper.setDataToVerify(aFileOrUrlToVerify);
        verifyingResultWrapper.setTime(aProperties.getVerifyingDate());
        verifyingResultWrapper.setSignedData(aFileOrUrlToVerify);
        // Called at the start and again in finally so state held in ByteUtils from an earlier run
        // cannot leak into this one.
        ByteUtils.cleanup();
        // Each of the three option flags picks one of two texts, so the log line records the
        // current auto-save, paused and strict settings.
        Log.log(TEXTS[23] + ((Options.isAutoSave()) ? TEXTS[22] : TEXTS[6]) + TEXTS[20] + ((Options.isPaused()) ? TEXTS[22] : TEXTS[6]) + TEXTS[5] + ((Options.isStrict()) ? TEXTS[22] : TEXTS[6]) + "");
        PdfDetector pdfDetector = null;
        try {
            failMessage = "";
            failCode = -1;
            // Event 5 is finished only on the success path; early returns for a rejected signature
            // and the exception handlers never fire the matching finish.
            fireActionStarted(5);
            boolean verificationFlag = false;
            int verifiedSignatures = 0;
            // The detected type is also stored in the properties so the verifiers reading them see
            // the same type.
            SignatureType signatureType = SignatureDetector.detectSignatureType(aFileOrUrlToVerify);
            aProperties.setSignatureType(signatureType);
            if (signatureType.isASICSCAdES())
            {
                cadesVerifier.setVerifyingResultWrapper(verifyingResultWrapper);
                cadesVerifier.setVerifyingProperties(aProperties);
                // The outer fragment is parsed as its own URI: its path names the entry inside the
                // container and its fragment gives a 1-based signature number. For a fragment
                // "data.p7s#2" the entry is "data.p7s" and signatureNumber is 1. Without an outer
                // or inner fragment, parsing throws here and the generic handler reports code
                // 2999.
                String fileName = new URI(aFileOrUrlToVerify.getFragment()).getPath();
                int signatureNumber = Integer.parseInt(new URI(aFileOrUrlToVerify.getFragment()).getFragment()) - 1;
                final List signerInfos = AsicHelper.getSignerInfos(aFileOrUrlToVerify, fileName);
                ZipContainer zipFile = AsicHelper.getContainer(aFileOrUrlToVerify, fileName);
                // A container without signer infos ends as an exception result (code 1) rather
                // than as a rejected signature.
                if (signerInfos.size() == 0) {
                    throw new Exception(MessageManager.getMessage(TEXTS[15]));
                }
                for (int i = 0; i < signerInfos.size(); ++i) {
                    SignerInfo signerInfo = (SignerInfo) signerInfos.get(i);
                    // When a fragment is present, only the signer whose 0-based position equals
                    // signatureNumber is verified; others are skipped without counting.
                    if (aFileOrUrlToVerify.getFragment() != null && aFileOrUrlToVerify.getFragment().length() > 0 && signatureNumber != i) {
                        continue;
                    }
                    final String[] rawManifest = ManifestHelper.getRawManifest(signerInfo);
                    // A non-empty raw manifest marks the signer as timestamped, so the report type
                    // becomes CAdES_T before verification.
                    if (rawManifest.length > 0) {
                        verifyingResultWrapper.setSignatureType(SignatureType.CAdES_T);
                    }
                    else if (signatureType == SignatureType.TIMESTAMP_P7) {
                        verifyingResultWrapper.setSignatureType(SignatureType.TIMESTAMP_P7);
                    }
                    else {
                        verifyingResultWrapper.setSignatureType(SignatureType.PKCS7);
                    }
                    // The ZIP container is passed so the verifier can reach the signed entries
                    // stored next to the signature.
                    verificationFlag = cadesVerifier.verify(signerInfo, zipFile);
                    // The first rejected signer stops the loop: the failure is copied from the
                    // verifier, and the wrapper is returned with result 2 while later signers stay
                    // unchecked.
                    if (!verificationFlag) {
                        failMessage = cadesVerifier.getFailMessage();
                        failCode = cadesVerifier.getFailCode();
                        verifyingResultWrapper.setFailureMessage(failMessage, failCode);
                        verifyingResultWrapper.setResult(2);
                        verifyingResultWrapper.setTextReport(logger.toString());
                        return this.verifyingResultWrapper;
                    }
                    ++verifiedSignatures;
                }
            }
            else if (signatureType.isASICSXAdES()) {
                // Every XML signature in the container is verified in order; no fragment selection
                // happens in this branch.
                XmlSignature[] xmlSignatures = AsicHelper.getXmlSignatures(aFileOrUrlToVerify, false);
                xadesVerifier.setVerifyingProperties(aProperties);
                xadesVerifier.setVerifyingResultWrapper(verifyingResultWrapper);
                verifyingResultWrapper.setSignatureType(signatureType);
                for (int i = 0; i < xmlSignatures.length; ++i) {
                    XmlSignature xmlSignature = xmlSignatures[i];
                    // Each iteration points the verifier's properties at the container URI before
                    // verifying.
                    xadesVerifier.verifyingProperties.setSignatureFileURI(aFileOrUrlToVerify);
                    verificationFlag = xadesVerifier.verify(xmlSignature);
                    if (!verificationFlag) {
                        failMessage = xadesVerifier.getFailMessage();
                        failCode = xadesVerifier.getFailCode();
                        verifyingResultWrapper.setResult(2);
                        verifyingResultWrapper.setTextReport(logger.toString());
                        verifyingResultWrapper.setFailureMessage(failMessage, failCode);
                        return this.verifyingResultWrapper;
                    }
                    ++verifiedSignatures;
                }
            }
            else if (signatureType.isXAdES()) {
                // For a plain XML document the fragment selects a signature by its Id instead of
                // by number.
                XmlSignature[] xmlSignatures = SignatureHelper.getXmlSignatures(aFileOrUrlToVerify, false);
                xadesVerifier.setVerifyingProperties(aProperties);
                xadesVerifier.setVerifyingResultWrapper(verifyingResultWrapper);
                verifyingResultWrapper.setSignatureType(signatureType);
                for (int i = 0; i < xmlSignatures.length; ++i) {
                    XmlSignature xmlSignature = xmlSignatures[i];
                    // For local targets the resolved file location is stored in the verifier's
                    // properties before each signature, including the ones skipped below.
                    if (ByteUtils.isLocal(aFileOrUrlToVerify)) {
                        final URI xpathFileUri = ByteUtils.resolveUri(aFileOrUrlToVerify, true, true);
                        xadesVerifier.verifyingProperties.setSignatureFileLocation(xpathFileUri);
                    }
                    // A non-empty fragment that differs from this signature's Id skips it; with no
                    // fragment the first signature is taken.
                    if (aFileOrUrlToVerify.getFragment() != null && aFileOrUrlToVerify.getFragment().length() > 0 && !xmlSignature.getId().equals(aFileOrUrlToVerify.getFragment())) {
                        continue;
                    }
                    verificationFlag = xadesVerifier.verify(xmlSignature);
                    if (!verificationFlag) {
                        failMessage = xadesVerifier.getFailMessage();
                        failCode = xadesVerifier.getFailCode();
                        verifyingResultWrapper.setResult(2);
                        verifyingResultWrapper.setTextReport(logger.toString());
                        verifyingResultWrapper.setFailureMessage(failMessage, failCode);
                        return this.verifyingResultWrapper;
                    }
                    ++verifiedSignatures;
                    // Writes the document back only when the requested type is a later level than
                    // the signature's current one in the order BES, T, C, A. For example,
                    // requesting XAdES_A for an XAdES_T signature saves, while requesting XAdES_T
                    // for an XAdES_C signature does not.
                    if (aProperties.getNewSignatureType() != null) {
                        if ((aProperties.getNewSignatureType().equals(SignatureType.XAdES_T) && xmlSignature.getSignatureType().equals(SignatureType.XAdES_BES))
                                || (aProperties.getNewSignatureType().equals(SignatureType.XAdES_C) && xmlSignature.getSignatureType().equals(SignatureType.XAdES_BES))
                                || (aProperties.getNewSignatureType().equals(SignatureType.XAdES_A) && xmlSignature.getSignatureType().equals(SignatureType.XAdES_BES))
                                || (aProperties.getNewSignatureType().equals(SignatureType.XAdES_C) && xmlSignature.getSignatureType().equals(SignatureType.XAdES_T))
                                || (aProperties.getNewSignatureType().equals(SignatureType.XAdES_A) && xmlSignature.getSignatureType().equals(SignatureType.XAdES_T))
                                || (aProperties.getNewSignatureType().equals(SignatureType.XAdES_A) && xmlSignature.getSignatureType().equals(SignatureType.XAdES_C))) {
                            saveSignature(xmlSignature, aFileOrUrlToVerify);
                        }
                    }
                    // only the first signature that is not skipped is processed
                    break;
                }
                // Zero verified signatures means the fragment matched no Id or the document held
                // no signature; both end as an exception result.
                if (verifiedSignatures == 0) {
                    throw new Exception(MessageManager.getMessage(TEXTS[12]));
                }
            }
            else if (signatureType.isPKCS7() || signatureType == SignatureType.TIMESTAMP_P7) {
                cadesVerifier.setVerifyingResultWrapper(verifyingResultWrapper);
                cadesVerifier.setVerifyingProperties(aProperties);
                final SignerInfo[] signers = SignatureHelper.getSignerInfos(aFileOrUrlToVerify);
                if (signers.length == 0) {
                    throw new Exception(MessageManager.getMessage(TEXTS[12]));
                }
                // Unlike the container branch, the fragment here is already a 0-based index, so
                // "#0" selects the first signer; a non-numeric fragment throws and ends with code
                // 2999.
                int signatureNumber = -1;
                if (aFileOrUrlToVerify.getFragment() != null && aFileOrUrlToVerify.getFragment().length() > 0) {
                    signatureNumber = Integer.parseInt(aFileOrUrlToVerify.getFragment());
                }
                for (int i = 0; i < signers.length; ++i) {
                    final SignerInfo signerInfo = signers[i];
                    if (aFileOrUrlToVerify.getFragment() != null && aFileOrUrlToVerify.getFragment().length() > 0 && signatureNumber != i) {
                        continue;
                    }
                    // Records whether the signer already carried a manifest, which decides below
                    // whether an upgrade save is needed.
                    boolean hasTimestamp = false;
                    final String[] rawManifest = ManifestHelper.getRawManifest(signerInfo);
                    if (rawManifest.length > 0) {
                        hasTimestamp = true;
                        verifyingResultWrapper.setSignatureType(SignatureType.PKCS7_T);
                    }
                    else if (signatureType == SignatureType.TIMESTAMP_P7) {
                        verifyingResultWrapper.setSignatureType(SignatureType.TIMESTAMP_P7);
                    }
                    else {
                        verifyingResultWrapper.setSignatureType(SignatureType.PKCS7);
                    }
                    // A null container means the verifier must work from the PKCS#7 data alone.
                    verificationFlag = cadesVerifier.verify(signerInfo, null);
                    if (!verificationFlag) {
                        failMessage = cadesVerifier.getFailMessage();
                        failCode = cadesVerifier.getFailCode();
                        verifyingResultWrapper.setFailureMessage(failMessage, failCode);
                        verifyingResultWrapper.setResult(2);
                        verifyingResultWrapper.setTextReport(logger.toString());
                        return this.verifyingResultWrapper;
                    }
                    ++verifiedSignatures;
                    // A signature is rewritten only when the requested new type has a timestamp
                    // and this signer had no manifest; the rewrite goes to the same URI that was
                    // verified.
                    if (aProperties.getNewSignatureType() != null && aProperties.getNewSignatureType().hasTimestamp() && !hasTimestamp) {
                        saveSignature(signerInfo, aFileOrUrlToVerify);
                    }
                }
                // Reached with zero when a fragment names an index outside the signer list, since
                // every signer was skipped.
                if (verifiedSignatures == 0) {
                    throw new Exception(MessageManager.getMessage(TEXTS[12]));
                }
            }
            else if (signatureType.isPADES()) {
                padesVerifier.setVerifyingResultWrapper(verifyingResultWrapper);
                padesVerifier.setVerifyingProperties(aProperties);
                final LinkedHashMap signatures = SignatureHelper.getPdfSignatures(aFileOrUrlToVerify);
                if (signatures.size() == 0) {
                    throw new Exception(MessageManager.getMessage(TEXTS[12]));
                }
                // The fragment can name a PDF signature or give its 0-based position. An empty
                // fragment is parsed as "0" and selects the first signature; "2" with two
                // signatures is out of range and throws; a non-numeric name that is not a key
                // leaves fragmentNumber at -1 and also throws.
                String fragment = "";
                if (aFileOrUrlToVerify.getFragment() != null && aFileOrUrlToVerify.getFragment().length() > 0) {
                    fragment = aFileOrUrlToVerify.getFragment();
                }
                int fragmentNumber = -1;
                try {
                    fragmentNumber = Integer.parseInt(fragment.length() > 0 ? fragment : "0");
                }
                catch (NumberFormatException ex2) {}
                // A fragment that is a map key is used as a name even if it also looks like a
                // number.
                if (!signatures.containsKey(fragment)) {
                    if (fragmentNumber < 0 || fragmentNumber >= signatures.size()) {
                        throw new Exception(MessageManager.getMessage(TEXTS[17]));
                    }
                }
                // Stays null unless the filter branch below decodes a certificate; a non-null
                // value later selects verifyWithCertificate instead of verify.
                org.mozilla.jss.pkix.cert.Certificate certificate = null;
                EntryInfo entryInfo;
                SignerInfo signerInfo;
                String subFilter;
                if (signatures.containsKey(fragment)) {
                    entryInfo = (EntryInfo) signatures.get(fragment);
                    // For entries whose filter contains the text at index 2, the signer info is
                    // assembled from the entry's certificate and contents, and stored back on the
                    // entry so the shared lines below read it like any other entry.
                    if (entryInfo.getFilter().contains(TEXTS[2])) {
                        // builds a signer info from the certificate and the raw signature value
                        certificate = (org.mozilla.jss.pkix.cert.Certificate) ASN1Utils.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(), entryInfo.getCertificate());
                        final SignerInfo dummySignerInfo = new SignerInfo();
                        dummySignerInfo.a(new INTEGER(1L));
                        final IssuerAndSerialNumber issuerAndSerial = new IssuerAndSerialNumber(certificate.getInfo().getIssuer(), certificate.getInfo().getSerialNumber());
                        final SET certificateSequence = new SET();
                        certificateSequence.addElement(certificate);
                        final org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestAlgorithm = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(TEXTS[3]), new NULL());
                        final SET digestAlgorithmSequence = new SET();
                        digestAlgorithmSequence.addElement(digestAlgorithm);
                        final org.mozilla.jss.pkix.primitive.AlgorithmIdentifier encryptionAlgorithm = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(TEXTS[10]), new NULL());
                        // The entry contents are decoded as an OCTET STRING and used as the
                        // signature value of the assembled signer info.
                        final OCTET_STRING digestObject = (OCTET_STRING) ASN1Utils.decode(OCTET_STRING.getTemplate(), entryInfo.getContents());
                        dummySignerInfo.a(issuerAndSerial);
                        dummySignerInfo.a(digestAlgorithm);
                        dummySignerInfo.b(encryptionAlgorithm);
                        dummySignerInfo.a((SET) null);
                        dummySignerInfo.b((SET) null);
                        dummySignerInfo.a(digestObject);
                        final SignerInfo[] dummySignerInfoArray = { dummySignerInfo };
                        entryInfo.setSignerInfos(dummySignerInfoArray);
                    }
                    // Only the first signer info of the selected entry is verified.
                    final SignerInfo[] entryInfoArray = entryInfo.getSignerInfos();
                    signerInfo = entryInfoArray[0];
                    subFilter = entryInfo.getSubFilter();
                }
                else {
                    // Values come back in the insertion order of the LinkedHashMap, so
                    // fragmentNumber counts entries in that order; the fragment is then replaced
                    // by the entry's name so the verifier gets a name in both cases.
                    final Object[] values = signatures.values().toArray();
                    entryInfo = (EntryInfo) values[fragmentNumber];
                    final SignerInfo[] entryInfoArray = entryInfo.getSignerInfos();
                    signerInfo = entryInfoArray[0];
                    subFilter = entryInfo.getSubFilter();
                    fragment = entryInfo.getName();
                }
                final String[] rawManifest = ManifestHelper.getRawManifest(signerInfo);
                final Set streamKeys = entryInfo.getTimestamps().keySet();
                // Either a manifest on the signer or at least one timestamp stream in the entry
                // makes the report type PAdES_T.
                if (rawManifest.length > 0 || !streamKeys.isEmpty()) {
                    verifyingResultWrapper.setSignatureType(SignatureType.PAdES_T);
                }
                else {
                    verifyingResultWrapper.setSignatureType(SignatureType.PAdES);
                }
                // A sub-filter equal to the PAdES_LTV constant's text, compared
                // case-insensitively, overrides the type chosen just above.
                if (subFilter.equalsIgnoreCase(SignatureType.PAdES_LTV.toString())) {
                    verifyingResultWrapper.setSignatureType(SignatureType.PAdES_LTV);
                }
                // Assigned to the outer variable so the finally block can close it on every exit
                // path.
                pdfDetector = new PdfDetector(aFileOrUrlToVerify);
                verificationFlag = (certificate != null) ? padesVerifier.verifyWithCertificate(signerInfo, certificate, fragment, pdfDetector) : padesVerifier.verify(signerInfo, fragment, pdfDetector);
                if (!verificationFlag) {
                    failMessage = padesVerifier.getFailMessage();
                    failCode = padesVerifier.getFailCode();
                    verifyingResultWrapper.setFailureMessage(failMessage, failCode);
                    verifyingResultWrapper.setResult(2);
                    verifyingResultWrapper.setTextReport(logger.toString());
                    return this.verifyingResultWrapper;
                }
                // verificationFlag is reused here as the decision to save: the document bytes are
                // written back to the source only when a new type is requested and isParentThan
                // holds for the detected type.
                verificationFlag = aProperties.getNewSignatureType() != null && aProperties.getNewSignatureType().isParentThan(signatureType);
                if (verificationFlag) {
                    DataWriter.writeData(aFileOrUrlToVerify, pdfDetector.getDocumentBytes());
                }
                ++verifiedSignatures;
            }
            else if (signatureType.isSMIME()) {
                // The message content becomes the properties' signed data buffer before the
                // properties are handed to the verifier, since the detached signature is checked
                // against it.
                final byte[] smimeInBytes = DataReader.readData(aFileOrUrlToVerify);
                final SmimeMessage smimeChecker = new SmimeMessage(smimeInBytes);
                if (smimeChecker != null) {
                    cadesVerifier.setVerifyingResultWrapper(verifyingResultWrapper);
                    aProperties.setSignedDataBuffer(smimeChecker.getContent());
                    cadesVerifier.setVerifyingProperties(aProperties);
                }
                else {
                    throw new SmimeException(TEXTS[4]);
                }
                // Signer infos are parsed from the signature part of the message; every signer is
                // verified because no fragment selection applies to this format.
                final SignerInfo[] signers = SignatureHelper.parseSignerInfos(smimeChecker.getSignature());
                if (signers.length == 0) {
                    throw new Exception(MessageManager.getMessage(TEXTS[12]));
                }
                for (int i = 0; i < signers.length; ++i) {
                    final SignerInfo signerInfo = signers[i];
                    boolean hasTimestamp = false;
                    final String[] rawManifest = ManifestHelper.getRawManifest(signerInfo);
                    if (rawManifest.length > 0) {
                        hasTimestamp = true;
                        verifyingResultWrapper.setSignatureType(SignatureType.SMIME_T);
                    }
                    else {
                        verifyingResultWrapper.setSignatureType(SignatureType.SMIME);
                    }
                    verificationFlag = cadesVerifier.verify(signerInfo, null);
                    if (!verificationFlag) {
                        failMessage = cadesVerifier.getFailMessage();
                        failCode = cadesVerifier.getFailCode();
                        verifyingResultWrapper.setFailureMessage(failMessage, failCode);
                        verifyingResultWrapper.setResult(2);
                        verifyingResultWrapper.setTextReport(logger.toString());
                        return this.verifyingResultWrapper;
                    }
                    ++verifiedSignatures;
                    // Only a request for SMIME_T triggers a save, and only for signers that had no
                    // manifest.
                    if (aProperties.getNewSignatureType() != null && aProperties.getNewSignatureType().equals(SignatureType.SMIME_T) && !hasTimestamp) {
                        saveSignature(signerInfo, aFileOrUrlToVerify);
                    }
                }
                if (verifiedSignatures == 0) {
                    throw new Exception(MessageManager.getMessage(TEXTS[12]));
                }
            }
            else if (signatureType.isUndetermined()) {
                // No verification runs for an undetermined type; after this console message
                // control continues to the success path and the result becomes 0.
                System.out.println(TEXTS[18] + Thread.currentThread() + " " + new Date() + " " + MessageManager.getMessage(TEXTS[14]));
            }
            // Reached only when no branch returned early, after all selected signatures passed or
            // no branch matched.
            fireActionFinished(5);
            verifyingResultWrapper.setResult(0);
            return this.verifyingResultWrapper;
        }
        catch (PasswordException pe) {
            verifyingResultWrapper.setFailureMessage(pe.getMessage(), pe.getCode());
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            pe.printStackTrace(new PrintStream(out));
            try {
                // If the named charset is not supported, the trace is decoded with the platform
                // default charset instead.
                verifyingResultWrapper.setStackTrace(new String(out.toByteArray(), TEXTS[24]));
            }
            catch (UnsupportedEncodingException e) {
                verifyingResultWrapper.setStackTrace(new String(out.toByteArray()));
            }
            verifyingResultWrapper.setResult(1);
        }
        catch (PathValidationException pve) {
            // Path validation failures are also printed to standard error and logged, in addition
            // to being recorded on the wrapper.
            pve.printStackTrace();
            verifyingResultWrapper.setFailureMessage(pve.getMessage(), pve.getCode());
            final ByteArrayOutputStream out2 = new ByteArrayOutputStream();
            pve.printStackTrace(new PrintStream(out2));
            try {
                verifyingResultWrapper.setStackTrace(new String(out2.toByteArray(), TEXTS[8]));
            }
            catch (UnsupportedEncodingException e) {
                verifyingResultWrapper.setStackTrace(new String(out2.toByteArray()));
            }
            verifyingResultWrapper.setResult(1);
            Log.log(pve.getMessage());
        }
        catch (SignedDataException sde) {
            verifyingResultWrapper.setFailureMessage(sde.getMessage(), sde.getCode());
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            sde.printStackTrace(new PrintStream(out));
            try {
                verifyingResultWrapper.setStackTrace(new String(out.toByteArray(), TEXTS[8]));
            }
            catch (UnsupportedEncodingException e) {
                verifyingResultWrapper.setStackTrace(new String(out.toByteArray()));
            }
            verifyingResultWrapper.setResult(1);
            Log.log(sde.getMessage());
        }
        catch (EngineException ia) {
            ia.printStackTrace();
            verifyingResultWrapper.setFailureMessage(ia.getMessage(), ia.getCode());
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            ia.printStackTrace(new PrintStream(out));
            try {
                verifyingResultWrapper.setStackTrace(new String(out.toByteArray(), TEXTS[8]));
            }
            catch (UnsupportedEncodingException e) {
                verifyingResultWrapper.setStackTrace(new String(out.toByteArray()));
            }
            verifyingResultWrapper.setResult(1);
            Log.log(ia.getMessage());
        }
        catch (Exception e2) {
            e2.printStackTrace();
            verifyingResultWrapper.setFailureMessage(e2.getMessage(), 2999);
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            e2.printStackTrace(new PrintStream(out));
            try {
                verifyingResultWrapper.setStackTrace(new String(out.toByteArray(), TEXTS[8]));
            }
            catch (UnsupportedEncodingException e3) {
                verifyingResultWrapper.setStackTrace(new String(out.toByteArray()));
            }
            verifyingResultWrapper.setResult(1);
            Log.log(e2.getMessage());
        }
        finally {
            if (pdfDetector != null) {
                pdfDetector.close();
            }
            verifyingResultWrapper.setTextReport(logger.toString());
            ByteUtils.cleanup();
        }
        // Reached only after one of the handlers above has set result 1.
        return this.verifyingResultWrapper;
    }
    
    /**
     * Wraps the signed data obtained from the signer info in a ContentInfo and returns its
     * encoding without writing anything; the save events fire back to back after encoding is done.
     */
    public byte[] saveSignature(final SignerInfo aSignerInfo) throws Exception {
        final SignedData safeContents = aSignerInfo.p();
        final org.mozilla.jss.pkcs7.ContentInfo contentInfo = new org.mozilla.jss.pkcs7.ContentInfo(safeContents);
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        contentInfo.encode(baos);
        fireActionStarted(2);
        fireActionFinished(2);
        return baos.toByteArray();
    }
    
    /**
     * Encodes the same ContentInfo as the byte-returning overload; local targets are written
     * through a temporary file, other targets from an in-memory buffer, with the save events
     * framing only the write itself.
     */
    public void saveSignature(final SignerInfo aSignerInfo, final URI aFileOrUrlToSave) throws Exception {
        final SignedData safeContents = aSignerInfo.p();
        final org.mozilla.jss.pkcs7.ContentInfo contentInfo = new org.mozilla.jss.pkcs7.ContentInfo(safeContents);
        if (ByteUtils.isLocal(aFileOrUrlToSave)) {
            final File aTemporaryFileWithOwner = ByteUtils.createTempFile();
            final FileOutputStream fout = new FileOutputStream(aTemporaryFileWithOwner);
            contentInfo.encode(fout);
            fout.close();
            fireActionStarted(2);
            DataWriter.writeData(aFileOrUrlToSave, aTemporaryFileWithOwner);
            fireActionFinished(2);
        }
        else {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            contentInfo.encode(baos);
            fireActionStarted(2);
            DataWriter.writeData(aFileOrUrlToSave, baos.toByteArray());
            fireActionFinished(2);
        }
    }
    
    /**
     * Serialises the signature's whole owner document. When the signature has a temporary file,
     * the output is reformatted and that temporary file is deleted before the bytes are returned;
     * otherwise the serialised bytes are returned unchanged.
     */
    public byte[] saveSignature(final XmlSignature aSignature) throws Exception {
        final byte[] dataToSignByteArray = XmlSerializer.serializeDocument(aSignature.getElement().getOwnerDocument());
        if (aSignature.hasTempFile()) {
            final ByteArrayOutputStream byteOs = new ByteArrayOutputStream();
            XmlFormatter.formatToStream(new ByteArrayInputStream(dataToSignByteArray), byteOs, true);
            final byte[] raw = byteOs.toByteArray();
            TempFile xpath = new TempFile(aSignature.getTempFilePath());
            xpath.getFile().delete();
            fireActionStarted(2);
            fireActionFinished(2);
            return raw;
        }
        fireActionStarted(2);
        fireActionFinished(2);
        return dataToSignByteArray;
    }
    
    /**
     * Event 2 starts before serialisation but finishes only if no exception is thrown; the bytes
     * come from the signature's whole owner document.
     */
    public void saveSignature(final XmlSignature aSignature, final URI aFileOrUrlToSave) throws Exception {
        fireActionStarted(2);
        final byte[] dataToSignByteArray = XmlSerializer.serializeNode((Node)aSignature.getElement().getOwnerDocument());
        if (aSignature.hasTempFile()) {
            // When the scheme is missing or equals the text at index 0, the URI is rebuilt without
            // query or fragment so a trailing signature Id does not become part of the file path,
            // and the formatted document is written straight to that file.
            if (aFileOrUrlToSave.getScheme() == null || aFileOrUrlToSave.getScheme().equals(TEXTS[0])) {
                final URI aFileOrUrlToSaveTmp = new URI(aFileOrUrlToSave.getScheme(), aFileOrUrlToSave.getHost(), aFileOrUrlToSave.getPath(), null);
                XmlFormatter.formatToFile(new ByteArrayInputStream(dataToSignByteArray), new File(aFileOrUrlToSaveTmp), true);
                TempFile xpath = new TempFile(aSignature.getTempFilePath());
                xpath.getFile().delete();
            }
            else {
                // other schemes are written through a local temporary file
                final File byteOs = TempFile.createTemporaryFile(TEXTS[7]);
                XmlFormatter.formatToFile(new ByteArrayInputStream(dataToSignByteArray), byteOs, true);
                try {
                    try (final FileInputStream fileInputStream = new FileInputStream(byteOs)) {
                        DataWriter.writeData(new URI(aFileOrUrlToSave.getScheme(), aFileOrUrlToSave.getHost(), aFileOrUrlToSave.getPath(), null), fileInputStream);
                    }
                }
                finally {
                    byteOs.delete();
                }
            }
        }
        else {
            // Without a temporary file the serialised bytes go to the URI exactly as given,
            // fragment included.
            DataWriter.writeData(aFileOrUrlToSave, dataToSignByteArray);
        }
        fireActionFinished(2);
    }
    
    /**
     * Reads the signer's claimed role when present, then verifies the XML signature with the XAdES
     * verifier. When the verifier returns false, the message and code are kept only in this
     * adapter's fields, not on the wrapper.
     */
    public VerifyingResultWrapper verifySignature(final XmlSignature aXmlSignature, final VerifyingProperties aProperties)
        throws SignedDataException,
        CertificateException,
        CRLException,
        NoSuchAlgorithmException,
        ProviderException,
        InvalidBERException,
        NoSuchFieldException,
        PathValidationException,
        ParserConfigurationException,
        SAXException,
        URISyntaxException,
        TransportException,
        IOException,
        PasswordException,
        XmlProcessingException,
        Exception
    {
        this.verifyingResultWrapper = new VerifyingResultWrapper();
        xadesVerifier.setVerifyingResultWrapper(verifyingResultWrapper);
        Log.log(TEXTS[23] + ((Options.isAutoSave()) ? TEXTS[22] : TEXTS[6]) + TEXTS[20] + ((Options.isPaused()) ? TEXTS[22] : TEXTS[6]) + TEXTS[5] + ((Options.isStrict()) ? TEXTS[22] : TEXTS[6]) + "");
        try {
            // Walks every signature object; for each one with a signer role, the first claimed
            // role is parsed and its text stored, so a later object overwrites a role found
            // earlier.
            if (aXmlSignature.getObjects() != null) {
            	for (int i = 0; i < aXmlSignature.getObjects().size(); i++) {
            		Object obj = aXmlSignature.getObjects().get(i);
            		if (obj instanceof SignatureObject && ((SignatureObject) obj).getQualifyingProperties() != null) {
            			ElementDecl cert = ((SignatureObject) obj).getQualifyingProperties();
            			Object object = cert.getSignedProperties().getSignedSignatureProperties().getSignerRole();
            			if (object != null) {
                			object = ((SignatureObject) obj).getQualifyingProperties().getSignedProperties().getSignedSignatureProperties().getSignerRole().getClaimedRoles().getClaimedRole().get(0);
            			} else {
            				continue;
            			}
            			ListItem listItem = ListItem.parse(((ListItem) object).getContent(), 1);
            			if (listItem != null) {
                			verifyingResultWrapper.setXadesClaimedRole(listItem.getText());
                		}
                	}
                }
            }
        }
        catch (Exception e) {
            // the claimed role is optional; reading it must not stop the verification
        }
        // Properties are set only after the role lookup, immediately before verification, so the
        // verifier runs with this call's properties.
        xadesVerifier.setVerifyingProperties(aProperties);
        try {
            final boolean result = xadesVerifier.verify(aXmlSignature);
            if (!result) {
                failMessage = xadesVerifier.getFailMessage();
                failCode = xadesVerifier.getFailCode();
                verifyingResultWrapper.setResult(2);
            }
            else {
                verifyingResultWrapper.setResult(0);
            }
        }
        catch (EngineException ia) {
            verifyingResultWrapper.setResult(1);
            verifyingResultWrapper.setFailureMessage(ia.getMessage(), ia.getCode());
        }
        catch (PasswordException pe) {
            verifyingResultWrapper.setResult(1);
            if (pe.getMessage() != null) {
                verifyingResultWrapper.setFailureMessage(pe.getMessage(), pe.getCode());
            }
            else {
                verifyingResultWrapper.setFailureMessage(TEXTS[1], 3003);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            verifyingResultWrapper.setResult(1);
            verifyingResultWrapper.setFailureMessage(e.getMessage(), 2999);
        }
        return verifyingResultWrapper;
    }
    
    /**
     * Verifies a CAdES signer against an explicitly given certificate with no container. Unlike
     * the other verify methods it catches nothing, so every exception propagates to the caller and
     * no result is set for that case.
     */
    public VerifyingResultWrapper verifySignatureELS(final SignerInfo aSignerInfo, final org.mozilla.jss.pkix.cert.Certificate aCertificate, final VerifyingProperties aProperties)
        throws PasswordException,
        ProviderException,
        IOException,
        InvalidBERException,
        NoSuchFieldException,
        URISyntaxException,
        TransportException,
        PathValidationException,
        SignedDataException,
        EngineException,
        NoSuchAlgorithmException,
        CryptoProviderException
    {
        verifyingResultWrapper = new VerifyingResultWrapper();
        cadesVerifier.setVerifyingResultWrapper(verifyingResultWrapper);
        cadesVerifier.setVerifyingProperties(aProperties);
        // Uses a different set of text indices from the other verify methods for the same three
        // option flags.
        Log.log(TEXTS[9] + ((Options.isAutoSave()) ? TEXTS[11] : TEXTS[16]) + TEXTS[21] + ((Options.isPaused()) ? TEXTS[22] : TEXTS[6]) + TEXTS[19] + ((Options.isStrict()) ? TEXTS[22] : TEXTS[6]) + "");
        final boolean result = cadesVerifier.verifyWithCertificate(aSignerInfo, aCertificate, null);
        if (!result) {
            failMessage = cadesVerifier.getFailMessage();
            failCode = cadesVerifier.getFailCode();
            verifyingResultWrapper.setResult(2);
        }
        else {
            verifyingResultWrapper.setResult(0);
        }
        return verifyingResultWrapper;
    }
    
    /**
     * Verifies one CAdES signer, optionally against entries of a ZIP container; a false result
     * sets code 2, and caught exceptions set code 1 with the exception's code or 2999.
     */
    public VerifyingResultWrapper verifySignature(final SignerInfo aSignerInfo, final VerifyingProperties aProperties, final ZipContainer aZipFile) {
        this.verifyingResultWrapper = new VerifyingResultWrapper();
        cadesVerifier.setVerifyingResultWrapper(verifyingResultWrapper);
        cadesVerifier.setVerifyingProperties(aProperties);
        Log.log(TEXTS[23] + ((Options.isAutoSave()) ? TEXTS[22] : TEXTS[6]) + TEXTS[20] + ((Options.isPaused()) ? TEXTS[22] : TEXTS[6]) + TEXTS[5] + ((Options.isStrict()) ? TEXTS[22] : TEXTS[6]) + "");
        try {
            final boolean result = cadesVerifier.verify(aSignerInfo, aZipFile);
            if (!result) {
                failMessage = cadesVerifier.getFailMessage();
                failCode = cadesVerifier.getFailCode();
                verifyingResultWrapper.setResult(2);
            }
            else {
                verifyingResultWrapper.setResult(0);
            }
        }
        catch (EngineException ia) {
            verifyingResultWrapper.setResult(1);
            verifyingResultWrapper.setFailureMessage(ia.getMessage(), ia.getCode());
        }
        catch (PasswordException pe) {
            verifyingResultWrapper.setResult(1);
            if (pe.getMessage() != null) {
                verifyingResultWrapper.setFailureMessage(pe.getMessage(), pe.getCode());
            }
            else {
                // A PasswordException without a message falls back to the text at index 13 with
                // code 3003.
                verifyingResultWrapper.setFailureMessage(TEXTS[13], 3003);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            verifyingResultWrapper.setResult(1);
            verifyingResultWrapper.setFailureMessage(e.getMessage(), 2999);
        }
        return verifyingResultWrapper;
    }
    
    /**
     * Verifies one PAdES signer through the caller's detector, which this method neither creates
     * nor closes. The string argument is passed to the verifier in the position where verifyData
     * passes the signature name.
     */
    public VerifyingResultWrapper verifyPAdESSignature(final SignerInfo aSignerInfo, final VerifyingProperties aProperties, final String aContentHashNumericIndexInList, final PdfDetector aDetector) {
        verifyingResultWrapper = new VerifyingResultWrapper();
        padesVerifier.setVerifyingResultWrapper(verifyingResultWrapper);
        padesVerifier.setVerifyingProperties(aProperties);
        Log.log(TEXTS[23] + ((Options.isAutoSave()) ? TEXTS[22] : TEXTS[6]) + TEXTS[20] + ((Options.isPaused()) ? TEXTS[22] : TEXTS[6]) + TEXTS[5] + ((Options.isStrict()) ? TEXTS[22] : TEXTS[6]) + "");
        try {
            final boolean result = padesVerifier.verify(aSignerInfo, aContentHashNumericIndexInList, aDetector);
            if (!result) {
                failMessage = padesVerifier.getFailMessage();
                failCode = padesVerifier.getFailCode();
                verifyingResultWrapper.setResult(2);
            }
            else {
                verifyingResultWrapper.setResult(0);
            }
        }
        catch (EngineException ia) {
            verifyingResultWrapper.setResult(1);
            verifyingResultWrapper.setFailureMessage(ia.getMessage(), ia.getCode());
        }
        catch (Exception e) {
            e.printStackTrace();
            verifyingResultWrapper.setResult(1);
            verifyingResultWrapper.setFailureMessage(e.getMessage(), 2999);
        }
        return verifyingResultWrapper;
    }
    
    /**
     * The plain signature path is the only single-call method that also copies the failure message
     * and code onto the wrapper when the verifier returns false.
     */
    public VerifyingResultWrapper verifyRSASignature(final byte[] aSignedData, final byte[] aSignature, final SupportedSignatureAlgorithm aSignatureAlgorithm, final org.mozilla.jss.pkix.cert.Certificate aCertificate, final VerifyingProperties aProperties) {
        verifyingResultWrapper = new VerifyingResultWrapper();
        rsaVerifier.setVerifyingResultWrapper(verifyingResultWrapper);
        rsaVerifier.setVerifyingProperties(aProperties);
        Log.log(TEXTS[23] + ((Options.isAutoSave()) ? TEXTS[22] : TEXTS[6]) + TEXTS[20] + ((Options.isPaused()) ? TEXTS[22] : TEXTS[6]) + TEXTS[5] + ((Options.isStrict()) ? TEXTS[22] : TEXTS[6]) + "");
        try {
            final boolean result = rsaVerifier.verify(aSignedData, aSignature, aSignatureAlgorithm, aCertificate);
            if (!result) {
                failMessage = rsaVerifier.getFailMessage();
                failCode = rsaVerifier.getFailCode();
                verifyingResultWrapper.setFailureMessage(failMessage, failCode);
                verifyingResultWrapper.setResult(2);
            }
            else {
                verifyingResultWrapper.setResult(0);
            }
        }
        catch (EngineException ia) {
            verifyingResultWrapper.setResult(1);
            verifyingResultWrapper.setFailureMessage(ia.getMessage(), ia.getCode());
        }
        catch (Exception e) {
            e.printStackTrace();
            verifyingResultWrapper.setResult(1);
            verifyingResultWrapper.setFailureMessage(e.getMessage(), 2999);
        }
        return verifyingResultWrapper;
    }
    
    /**
     * Affects only this field; the verifiers keep the factory they were given in the constructor.
     */
    public void setCertificateInfoWrapperFactory(final CertificateInfoWrapperFactory certificateInfoWrapperFactory) {
        this.certificateInfoWrapperFactory = certificateInfoWrapperFactory;
    }
    
    /**
     * Filled once by the static initializer below; every TEXTS index used in this class refers to
     * an entry of this table.
     */
    private static final String[] TEXTS;
    
    // Decodes the text table: length-prefixed segments, XOR-ed with a per-block key and a seven-value mask
    static {
        // Holds 25 entries; count advances by one for each decoded segment, across both blocks.
        final String[] texts = new String[25];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // The first segment of each block has a fixed length (4 for the first block, 26 for the
        // second); later segment lengths are read from the data.
        int segmentLength = 4;
        int position = -1;
        int key = 99;
        boolean lastBlock = false;
        while (true) {
            ++position;
            // position is incremented before each read, so reading starts at index 0 and, after a
            // length character, starts just past it.
            final char[] chars = data.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                final int mask;
                switch (index % 7) {
                    case 0:
                        mask = 107;
                        break;
                    case 1:
                        mask = 95;
                        break;
                    case 2:
                        mask = 43;
                        break;
                    case 3:
                        mask = 127;
                        break;
                    case 4:
                        mask = 105;
                        break;
                    case 5:
                        mask = 42;
                        break;
                    default:
                        mask = 61;
                        break;
                }
                // The mask index restarts at 0 for every segment, so the seven-value cycle lines
                // up with the start of each segment.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                ++index;
            } while (index < chars.length);
            texts[count++] = new String(chars).intern();
            // The character right after a segment gives the next segment's length as its char
            // code; when no data is left, the current block is finished.
            if ((position += segmentLength) < dataLength) {
                segmentLength = data.charAt(position);
                continue;
            }
            // After the second block finishes, decoding stops; after the first, the state is reset
            // for the second block with a new data string, first length and key.
            if (lastBlock) {
                break;
            }
            lastBlock = true;
            data = "";
            dataLength = data.length();
            segmentLength = 26;
            position = -1;
            key = 44;
        }
        // Assigned only after both blocks have been decoded, so TEXTS is set exactly once.
        TEXTS = texts;
    }
}
