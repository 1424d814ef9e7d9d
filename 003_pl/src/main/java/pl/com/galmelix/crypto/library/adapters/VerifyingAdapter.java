/*
 * Verifies electronic signatures found at a URI and reports the outcome in a
 * VerifyingResultWrapper. It picks a XAdES verifier, a CMS verifier or a PAdES verifier according
 * to the signature type that SignatureDetector reports for the URI. The constructor wires one
 * CertificateInfoWrapperFactory and PasswordContainer into every verifier, and the listener and
 * provider setters pass their argument on to the verifiers. verifyData handles a whole resource,
 * where an optional URI fragment picks one signature, and it can write an extended signature back
 * through the saveSignature overloads; the other verify methods check a single signature that has
 * already been parsed. Each verify call replaces the shared result wrapper, and messages come from
 * a static string table filled once when the class loads.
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
import org.xml.sax.SAXException;

import pl.com.galmelix.app.config.AppSettings;
import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.pkcs.CertificateException2;
import pl.com.galmelix.keys.CodedException;
import pl.com.galmelix.i.signing.PadesSignatureVerifier;
import pl.com.galmelix.i.signing.PkcsSignatureVerifier;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.common.utils.SignatureAttributeUtils;
import pl.com.galmelix.crypto.common.utils.SignatureEntry;
import pl.com.galmelix.crypto.common.utils.SignatureFileUtils;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.common.utils.SignedDataHolder;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureDetector;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.interfaces.ActionListener;
import pl.com.galmelix.crypto.library.interfaces.ILogger;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.StringLogger;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider2;
import pl.com.galmelix.stream.SmimeCheck;
import pl.com.galmelix.stream.StreamException;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.trustlist.TrustListManager;
import pl.com.galmelix.xml.FileLocator;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlTransformer;
import pl.com.galmelix.xml.element2.ClaimedRole;
import pl.com.galmelix.xml.element3.XadesSignature;
import pl.com.galmelix.xml.element3.XmlRequest;
import pl.com.galmelix.xml.signing2.XadesSignatureVerifier;
import pl.com.galmelix.xml.signing2.XadesSigner;
import pl.com.galmelix.xml.sitemap.Sitemap;

/**
 * Holds one verifier of each kind for the life of the adapter. Every verify method replaces
 * verifyingResultWrapper and hands it to the verifier it uses, so the getter reflects only the
 * most recent call.
 */
public class VerifyingAdapter extends BaseAdapter {

	/**
	 * Used by verifyData for ASiC XAdES and plain XAdES resources, and by
	 * verifySignature(XadesSignature, ...).
	 */
	private XadesSignatureVerifier xadesVerifier = null;
	/**
	 * Used for ASiC CAdES, PKCS#7, timestamp and S/MIME resources, and by the two SignerInfo-based
	 * verify methods.
	 */
	private PkcsSignatureVerifier cmsVerifier = null;
	private PadesSignatureVerifier padesVerifier = null;
	private CertificateInfoWrapperFactory certificateInfoWrapperFactory = new CertificateInfoWrapperFactory();
	/**
	 * Reset to an empty string only at the start of verifyData; the other verify methods overwrite
	 * it only when their verifier returns false.
	 */
	private String failMessage = "";
	/**
	 * Starts at -1 and, like failMessage, is copied from the verifier that last reported a false
	 * result.
	 */
	private int failCode = -1;
	private TrustListManager tslFacade;

	public TrustListManager getTslFacade() {
		return tslFacade;
	}
	/**
	 * Setter of the property <tt>tslFacade</tt>
	 * @param tslFacade  the tslFacade to set
	 */
	public void setTslFacade(TrustListManager tslFacade) {
		this.tslFacade = tslFacade;
	}

	/**
	 * Created in the constructor and passed to xadesVerifier as its update signature service, so
	 * both refer to the same signer.
	 */
	private XadesSigner xaAdESUpdateSignatureService = null;
	  /**
	   * Replaced with a new wrapper at the start of each verify method; verifyData returns the
	   * same object it stores here.
	   */
	  private VerifyingResultWrapper verifyingResultWrapper;
	  
	  /**
	   * Replaces only this field: xadesVerifier keeps the signer it received in the constructor,
	   * while later addActionListener calls register with the new one.
	   */
	  public void setXaAdESUpdateSignatureService(XadesSigner xaAdESUpdateSignatureService) {
	    this.xaAdESUpdateSignatureService = xaAdESUpdateSignatureService;
	  }
	  
	  public VerifyingResultWrapper getVerifyingResultWrapper() {
	    return this.verifyingResultWrapper;
	  }
	  
	  public String getFailMessage() {
	    return this.failMessage;
	  }
	  
	  public int getFailCode() {
	    return this.failCode;
	  }
	  
	  /**
	   * Builds the XadesSigner before the XAdES verifier because the verifier takes it as its
	   * update service. Each verifier receives the same factory and password container instances,
	   * so a later setCertificateInfoWrapperFactory on this adapter does not reach them.
	   */
	  public VerifyingAdapter(PasswordContainer passwordContainer)
	  {
	    this.passwordContainer = passwordContainer;
	    this.xaAdESUpdateSignatureService = new XadesSigner();
	    this.xaAdESUpdateSignatureService.setCertificateInfoWrapperFactory(this.certificateInfoWrapperFactory);
	    this.xaAdESUpdateSignatureService.setPasswordContainer(this.passwordContainer);
	    
	    this.xadesVerifier = new XadesSignatureVerifier();
	    this.xadesVerifier.setCertificateInfoWrapperFactory(this.certificateInfoWrapperFactory);
	    this.xadesVerifier.setPasswordContainer(this.passwordContainer);
	    this.xadesVerifier.setUpdateSignatureService(this.xaAdESUpdateSignatureService);
	    
	    this.cmsVerifier = new PkcsSignatureVerifier();
	    this.cmsVerifier.setCertificateInfoWrapperFactory(this.certificateInfoWrapperFactory);
	    this.cmsVerifier.setPasswordContainer(this.passwordContainer);
	    
	    this.padesVerifier = new PadesSignatureVerifier();
	    this.padesVerifier.setCertificateInfoWrapperFactory(this.certificateInfoWrapperFactory);
	    this.padesVerifier.setPasswordContainer(this.passwordContainer);
	  }
	  
	  /**
	   * Log.setLogger is a static call, so a non-null logger replaces the log target for all code
	   * that writes through Log, not only for this adapter.
	   */
	  public VerifyingAdapter(PasswordContainer passwordContainer, ILogger logger)
	  {
	    this(passwordContainer);
	    if (logger != null) {
	      Log.setLogger(logger);
	    }
	  }
	  
	  /**
	   * Registers the listener with all three verifiers and the XAdES signer, then stores it
	   * through setListener so this adapter's own notifyStatus and notifyCount calls reach it too.
	   */
	  public void addActionListener(ActionListener actionListener)
	  {
	    this.xadesVerifier.addActionListener(actionListener);
	    this.cmsVerifier.addActionListener(actionListener);
	    this.padesVerifier.addActionListener(actionListener);
	    this.xaAdESUpdateSignatureService.addActionListener(actionListener);
	    setListener(actionListener);
	  }
	  
	  /**
	   * The XAdES signer created in the constructor does not receive this provider; only the three
	   * verifiers do.
	   */
	  public void setPublicProvider(CryptoProvider2 cryptoProvider)
	  {
	    this.xadesVerifier.setPublicProvider(cryptoProvider);
	    this.cmsVerifier.setPublicProvider(cryptoProvider);
	    this.padesVerifier.setPublicProvider(cryptoProvider);
	  }
	  
	  /**
	   * Detects the signature type from the URI and runs one branch per type. A branch returns
	   * right away with result 2 on the first signature that fails. A caught exception gives
	   * result 1, and result 0 is set only after every selected signature passes. The finally
	   * block always stores the collected log text and releases resources.
	   */
	  public VerifyingResultWrapper verifyData(URI uri, VerifyingProperties properties)
	  {
	    // Everything logged during this call is captured here as a fallback target and later
	    // stored as the wrapper's text report.
	    StringLogger stringLogger = new StringLogger();
	    Log.setFallbackLogger(stringLogger);
	    this.verifyingResultWrapper = new VerifyingResultWrapper();
	    this.verifyingResultWrapper.setDataToVerify(uri);
	    
	    this.verifyingResultWrapper.setTime(properties.getVerifyingDate());
	    this.verifyingResultWrapper.setSignedData(uri);
	    // Called both here and in the finally block, so buffers left by an earlier call are
	    // cleared before and after this verification.
	    ByteUtils.cleanup();
	    
	    // Records in the report whether CRL, OCSP and trust-list checking are switched on in
	    // AppSettings; the same pattern is logged by the single-signature verify methods.
	    Log.log(strings[14] + 
	      (AppSettings.isCrlCheckEnabled() ? strings[4] : strings[18]) + strings[17] + 
	      (AppSettings.isOcspCheckEnabled() ? strings[4] : strings[18]) + strings[3] + 
	      (AppSettings.isTslCheckEnabled() ? strings[4] : strings[18]) + "");
	    
	    SignedDataHolder signedDataHolder = null;
	    try
	    {
	      // Cleared so that a result from an earlier call does not leak into this one.
	      this.failMessage = "";
	      this.failCode = -1;
	      // Signals the start of verification; the matching notifyCount(5) runs only on the
	      // success path.
	      notifyStatus(5);
	      
	      boolean verified = false;
	      int verifiedCount = 0;
	      SignatureType signatureType = SignatureDetector.detectTypeFromUri(uri);
	      // Stored on properties so the verifiers can read the detected type from the properties
	      // they are given.
	      properties.setSignatureType(signatureType);
	      
	      // For ASiC with CMS, the URI fragment is itself a URI. Its path names the signature
	      // entry inside the container, and its own fragment is a 1-based signer number. For
	      // example, a decoded fragment of "META-INF/sig.p7s#2" gives path "META-INF/sig.p7s" and
	      // signatureIndex 1. A non-numeric number makes parseInt throw, which ends in the generic
	      // catch with code 2999.
	      if (signatureType.isASICSCAdES()) {
	        this.cmsVerifier.setVerifyingResultWrapper(this.verifyingResultWrapper);
	        this.cmsVerifier.setVerifyingProperties(properties);
	        String fragment = uri.getFragment();
	        URI fragmentUri = new URI(fragment);
	        String path = fragmentUri.getPath();
	        int signatureIndex = Integer.parseInt(fragmentUri.getFragment()) - 1;
	        List signerInfos = SignatureFileUtils.readSignerInfos(uri, path);
	        Sitemap sitemap = SignatureFileUtils.readSitemap(uri, path);
	        // An entry without signer infos is thrown as a plain Exception, so it reaches the
	        // generic catch and yields result 1 with code 2999.
	        if (signerInfos.size() == 0) {
	          throw new Exception(MessageManager.getMessage(strings[16]));
	        }
	        
	        for (int index = 0; index < signerInfos.size(); index++) {
	          SignerInfo signerInfo = (SignerInfo) signerInfos.get(index);
	          // With an empty fragment every signer is verified; otherwise only the signer whose
	          // zero-based position equals signatureIndex is verified.
	          if ((uri.getFragment() == null) || (uri.getFragment().length() <= 0) || (signatureIndex == index))
	          {
	            // The wrapper keeps only one type, so with several signers it ends up holding the
	            // type of the last signer checked.
	            String[] timestamps = SignatureAttributeUtils.getTimestamps(signerInfo);
	            if (timestamps.length > 0) {
	              this.verifyingResultWrapper.setSignatureType(SignatureType.CAdES_T);
	            } else if (signatureType == SignatureType.TIMESTAMP_P7) {
	              this.verifyingResultWrapper.setSignatureType(SignatureType.TIMESTAMP_P7);
	            } else {
	              this.verifyingResultWrapper.setSignatureType(SignatureType.PKCS7);
	            }
	            // Passes the sitemap read from the same container entry so the CMS verifier can
	            // work against the container's contents.
	            verified = this.cmsVerifier.verify(signerInfo, sitemap);
	            if (!verified) {
	              // The verifier's message and code are copied both to this adapter and to the
	              // wrapper before returning; the finally block still runs afterwards and stores
	              // the text report again.
	              this.failMessage = this.cmsVerifier.getFailMessage();
	              this.failCode = this.cmsVerifier.getFailCode();
	              this.verifyingResultWrapper.setFailureMessage(this.failMessage, this.failCode);
	              this.verifyingResultWrapper.setResult(2);
	              this.verifyingResultWrapper.setTextReport(stringLogger.toString());
	              return this.verifyingResultWrapper;
	            }
	            // This branch has no zero-count check, so a signer number that matches no signer
	            // still reaches result 0.
	            verifiedCount++;
	          }
	        }
	      }
	      else if (signatureType.isASICSXAdES()) {
	        // Every XAdES signature in the container is verified in order, with no fragment
	        // filtering, and the first failure stops the loop.
	        XadesSignature[] signatures = SignatureFileUtils.readXadesSignatures(uri, false);
	        
	        this.xadesVerifier.setVerifyingProperties(properties);
	        this.xadesVerifier.setVerifyingResultWrapper(this.verifyingResultWrapper);
	        this.verifyingResultWrapper.setSignatureType(signatureType);
	        for (int index = 0; index < signatures.length; index++)
	        {
	          XadesSignature signature = signatures[index];
	          // The container URI is set on the verifier's signature file before each signature so
	          // the verifier works against the container itself.
	          this.xadesVerifier.signatureFile.setSignatureFileURI(uri);
	          verified = this.xadesVerifier.verify(signature);
	          
	          if (!verified)
	          {
	            this.failMessage = this.xadesVerifier.getFailMessage();
	            this.failCode = this.xadesVerifier.getFailCode();
	            this.verifyingResultWrapper.setResult(2);
	            this.verifyingResultWrapper.setTextReport(stringLogger.toString());
	            this.verifyingResultWrapper.setFailureMessage(this.failMessage, this.failCode);
	            return this.verifyingResultWrapper;
	          }
	          verifiedCount++;
	        }
	      }
	      else if (signatureType.isXAdES()) {
	        // For a plain XAdES document the fragment, when present, holds a signature id rather
	        // than an index.
	        XadesSignature[] signatures = SignatureHelper.readXadesSignatures(uri, false);
	        
	        this.xadesVerifier.setVerifyingProperties(properties);
	        this.xadesVerifier.setVerifyingResultWrapper(this.verifyingResultWrapper);
	        this.verifyingResultWrapper.setSignatureType(signatureType);
	        for (int index = 0; index < signatures.length; index++)
	        {
	          XadesSignature signature = signatures[index];
	          // For a local URI, the location returned by ByteUtils.resolveUri is given to the
	          // verifier's signature file before verification.
	          if (ByteUtils.isLocal(uri)) {
	            URI localUri = ByteUtils.resolveUri(uri, true, true);
	            this.xadesVerifier.signatureFile.setSignatureFileLocation(localUri);
	          }
	          // a non-empty fragment selects the signature by its id
	          if ((uri.getFragment() != null) && (uri.getFragment().length() > 0) && (!signature.getId().equals(uri.getFragment()))) {
	            continue;
	          }
	          verified = this.xadesVerifier.verify(signature);
	          
	          if (!verified)
	          {
	            this.failMessage = this.xadesVerifier.getFailMessage();
	            this.failCode = this.xadesVerifier.getFailCode();
	            this.verifyingResultWrapper.setResult(2);
	            this.verifyingResultWrapper.setTextReport(stringLogger.toString());
	            this.verifyingResultWrapper.setFailureMessage(this.failMessage, this.failCode);
	            return this.verifyingResultWrapper;
	          }
	          verifiedCount++;
	          // the signature is saved when it is extended to a higher XAdES form
	          if ((properties.getNewSignatureType() != null) && (
	              ((properties.getNewSignatureType().equals(SignatureType.XAdES_T)) && (signature.getSignatureType().equals(SignatureType.XAdES_BES)))
	              || ((properties.getNewSignatureType().equals(SignatureType.XAdES_C)) && (signature.getSignatureType().equals(SignatureType.XAdES_BES)))
	              || ((properties.getNewSignatureType().equals(SignatureType.XAdES_A)) && (signature.getSignatureType().equals(SignatureType.XAdES_BES)))
	              || ((properties.getNewSignatureType().equals(SignatureType.XAdES_C)) && (signature.getSignatureType().equals(SignatureType.XAdES_T)))
	              || ((properties.getNewSignatureType().equals(SignatureType.XAdES_A)) && (signature.getSignatureType().equals(SignatureType.XAdES_T)))
	              || ((properties.getNewSignatureType().equals(SignatureType.XAdES_A)) && (signature.getSignatureType().equals(SignatureType.XAdES_C))))) {
	            saveSignature(signature, uri);
	          }
	          // only the first matching signature is verified
	          break;
	        }
	        // Reached with zero when no signature id equals the fragment or the document holds no
	        // signatures, and it is reported as an exception rather than as result 2.
	        if (verifiedCount == 0) {
	          throw new Exception(MessageManager.getMessage(strings[6]));
	        }
	      }
	      else if ((signatureType.isPKCS7()) || (signatureType == SignatureType.TIMESTAMP_P7)) {
	        this.cmsVerifier.setVerifyingResultWrapper(this.verifyingResultWrapper);
	        this.cmsVerifier.setVerifyingProperties(properties);
	        SignerInfo[] signerInfos = SignatureHelper.readSignerInfos(uri);
	        if (signerInfos.length == 0) {
	          throw new Exception(MessageManager.getMessage(strings[6]));
	        }
	        int signatureIndex = -1;
	        if (uri.getFragment() != null) {
	          int length = uri.getFragment().length();
	          if (length > 0) {
	            signatureIndex = Integer.parseInt(uri.getFragment());
	          }
	        }
	        for (int index = 0; index < signerInfos.length; index++) {
	          SignerInfo signerInfo = signerInfos[index];
	          // a non-empty fragment selects the signature by its index
	          if ((uri.getFragment() != null) && (uri.getFragment().length() > 0) && (signatureIndex != index)) {
	            continue;
	          }
	          // Recorded so that saving below happens only for signers that do not yet carry a
	          // timestamp.
	          boolean hasTimestamp = false;
	          String[] timestamps = SignatureAttributeUtils.getTimestamps(signerInfo);
	          if (timestamps.length > 0) {
	            hasTimestamp = true;
	            this.verifyingResultWrapper.setSignatureType(SignatureType.PKCS7_T);
	          } else if (signatureType == SignatureType.TIMESTAMP_P7) {
	            this.verifyingResultWrapper.setSignatureType(SignatureType.TIMESTAMP_P7);
	          } else {
	            this.verifyingResultWrapper.setSignatureType(SignatureType.PKCS7);
	          }
	          // No sitemap applies outside a container, so null is passed.
	          verified = this.cmsVerifier.verify(signerInfo, null);
	          if (!verified) {
	            this.failMessage = this.cmsVerifier.getFailMessage();
	            this.failCode = this.cmsVerifier.getFailCode();
	            this.verifyingResultWrapper.setFailureMessage(this.failMessage, this.failCode);
	            this.verifyingResultWrapper.setResult(2);
	            this.verifyingResultWrapper.setTextReport(stringLogger.toString());
	            return this.verifyingResultWrapper;
	          }
	          verifiedCount++;
	          // When the requested type carries a timestamp and this signer has none, the signer
	          // is written back over the source URI. Without a fragment, several signers can each
	          // trigger such a write in one call.
	          if ((properties.getNewSignatureType() != null) && 
	            (properties.getNewSignatureType().hasTimestamp()) && (!hasTimestamp)) {
	            saveSignature(signerInfo, uri);
	          }
	        }
	        if (verifiedCount == 0) {
	          throw new Exception(MessageManager.getMessage(strings[6]));
	        }
	      }
	      else if (signatureType.isPADES()) {
	        this.padesVerifier.setVerifyingResultWrapper(this.verifyingResultWrapper);
	        this.padesVerifier.setVerifyingProperties(properties);
	        LinkedHashMap signatures = SignatureHelper.readPdfSignatures(uri);
	        if (signatures.size() == 0) {
	          throw new Exception(MessageManager.getMessage(strings[6]));
	        }
	        String signatureName = "";
	        if (uri.getFragment() != null) {
	          int length = uri.getFragment().length();
	          if (length > 0) {
	            signatureName = uri.getFragment();
	          }
	        }
	        // An empty fragment becomes "0", so the first signature is used. For example, a
	        // fragment of "2" that is not a key selects the third entry, while a non-numeric name
	        // that is not a key leaves -1 and fails the range check below.
	        int signatureIndex = -1;
	        try {
	          signatureIndex = Integer.parseInt(signatureName.length() > 0 ? signatureName : "0");
	        }
	        catch (NumberFormatException numberFormatException) {}
	        
	        // Throws only when the fragment is neither a known name nor an index inside 0 to
	        // size-1.
	        if ((!signatures.containsKey(signatureName)) && (signatureIndex < 0 || signatureIndex >= signatures.size())) {
	          throw new Exception(MessageManager.getMessage(strings[5]));
	        }
	        SignerInfo signerInfo = null;
	        String signatureLevel = null;
	        org.mozilla.jss.pkix.cert.Certificate certificate = null;
	        SignatureEntry entry;
	        // When selecting by index, the field name is taken from the entry so the verifier
	        // receives the real signature name instead of the numeric fragment.
	        if (!signatures.containsKey(signatureName)) {
	          entry = (SignatureEntry) signatures.values().toArray()[signatureIndex];
	          signerInfo = entry.getSignerInfos()[0];
	          signatureLevel = entry.getSignatureLevel();
	          signatureName = entry.getFieldName();
	        } else {
	          entry = (SignatureEntry) signatures.get(signatureName);
	          String filter = entry.getFilter();
	          // When the entry's filter contains the marker from the string table, the entry's
	          // signer infos are replaced by one built here. It is built from the decoded
	          // certificate, two algorithm identifiers whose object identifiers come from the
	          // string table, and the decoded signature value.
	          if (filter.contains(strings[11])) {
	            // the signer info is rebuilt from the certificate and the raw signature value
	            certificate = (org.mozilla.jss.pkix.cert.Certificate) ASN1Utils.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(), entry.getCertificate());
	            SignerInfo rebuiltSignerInfo = new SignerInfo();
	            rebuiltSignerInfo.a(new INTEGER(1L));
	            IssuerAndSerialNumber issuerAndSerial = new IssuerAndSerialNumber(certificate.getInfo().getIssuer(), certificate.getInfo().getSerialNumber());
	            new SET().addElement(certificate);
	            org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestAlgorithm = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(strings[20]), new NULL());
	            new SET().addElement(digestAlgorithm);
	            org.mozilla.jss.pkix.primitive.AlgorithmIdentifier signatureAlgorithm = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(strings[10]), new NULL());
	            OCTET_STRING signatureValue = (OCTET_STRING) ASN1Utils.decode(OCTET_STRING.getTemplate(), entry.getSignatureValue());
	            
	            rebuiltSignerInfo.a(issuerAndSerial);
	            rebuiltSignerInfo.a(digestAlgorithm);
	            rebuiltSignerInfo.b(signatureAlgorithm);
	            rebuiltSignerInfo.a((SET) null);
	            rebuiltSignerInfo.b((SET) null);
	            
	            rebuiltSignerInfo.a(signatureValue);
	            SignerInfo[] rebuiltSignerInfos = { rebuiltSignerInfo };
	            // Stored on the entry so the shared getSignerInfos()[0] read below returns the
	            // rebuilt signer for this case as well.
	            entry.setSignerInfos(rebuiltSignerInfos);
	          }
	          signerInfo = entry.getSignerInfos()[0];
	          signatureLevel = entry.getSignatureLevel();
	        }
	        
	        // Starts from PAdES or PAdES_T according to the timestamps, then a level string equal
	        // to PAdES_LTV, compared without regard to case, overrides either.
	        String[] timestamps = SignatureAttributeUtils.getTimestamps(signerInfo);
	        if (timestamps.length > 0) {
	          this.verifyingResultWrapper.setSignatureType(SignatureType.PAdES_T);
	        } else {
	          this.verifyingResultWrapper.setSignatureType(SignatureType.PAdES);
	        }
	        if (signatureLevel.equalsIgnoreCase(SignatureType.PAdES_LTV.toString())) {
	          this.verifyingResultWrapper.setSignatureType(SignatureType.PAdES_LTV);
	        }
	        
	        // Opened over the source URI for the verifier and, when extending, for the output; the
	        // finally block closes it on every path.
	        signedDataHolder = new SignedDataHolder(uri);
	        
	        // certificate is non-null only when the signer info was rebuilt above, and then
	        // verification goes through the certificate-based method.
	        if (certificate != null) {
	          verified = this.padesVerifier.verifyWithCertificate(signerInfo, certificate, signatureName, signedDataHolder);
	        } else {
	          verified = this.padesVerifier.verify(signerInfo, signatureName, signedDataHolder);
	        }
	        
	        if (!verified) {
	          this.failMessage = this.padesVerifier.getFailMessage();
	          this.failCode = this.padesVerifier.getFailCode();
	          this.verifyingResultWrapper.setFailureMessage(this.failMessage, this.failCode);
	          this.verifyingResultWrapper.setResult(2);
	          this.verifyingResultWrapper.setTextReport(stringLogger.toString());
	          return this.verifyingResultWrapper;
	        }
	        // Compares the requested type with the type detected from the URI, not with the type
	        // just written to the wrapper. When it is higher, the holder's data is written back
	        // over the source URI.
	        boolean extend = (properties.getNewSignatureType() != null) && properties.getNewSignatureType().isParentThan(signatureType);
	        
	        if (extend)
	        {
	          DataWriter.writeData(uri, signedDataHolder.getData());
	        }
	        verifiedCount++;
	      } else {
	        // Any type not matched above is handled as S/MIME: the raw bytes are split into signed
	        // content and signature.
	        byte[] data = DataReader.readData(uri);
	        SmimeCheck smimeCheck = new SmimeCheck(data);
	        if (smimeCheck == null) {
	          throw new StreamException(strings[8]);
	        } else {
	          this.cmsVerifier.setVerifyingResultWrapper(this.verifyingResultWrapper);
	          // The S/MIME content is placed in properties before they are handed to the CMS
	          // verifier so it checks the signers against that content.
	          properties.setSignedDataBuffer(smimeCheck.getContent());
	          this.cmsVerifier.setVerifyingProperties(properties);
	        }
	        
	        SignerInfo[] signerInfos = SignatureHelper.parseSignerInfos(smimeCheck.getSignature());
	        if (signerInfos.length == 0) {
	          throw new Exception(MessageManager.getMessage(strings[6]));
	        }
	        // All signers are verified, because this branch has no fragment selection.
	        for (int index = 0; index < signerInfos.length; index++) {
	          SignerInfo signerInfo = signerInfos[index];
	          boolean hasTimestamp = false;
	          String[] timestamps = SignatureAttributeUtils.getTimestamps(signerInfo);
	          if (timestamps.length > 0) {
	            hasTimestamp = true;
	            this.verifyingResultWrapper.setSignatureType(SignatureType.SMIME_T);
	          } else {
	            this.verifyingResultWrapper.setSignatureType(SignatureType.SMIME);
	          }
	          verified = this.cmsVerifier.verify(signerInfo, null);
	          if (!verified) {
	            this.failMessage = this.cmsVerifier.getFailMessage();
	            this.failCode = this.cmsVerifier.getFailCode();
	            this.verifyingResultWrapper.setFailureMessage(this.failMessage, this.failCode);
	            this.verifyingResultWrapper.setResult(2);
	            this.verifyingResultWrapper.setTextReport(stringLogger.toString());
	            return this.verifyingResultWrapper;
	          }
	          verifiedCount++;
	          // Only a request for SMIME_T triggers a save, and only for signers that have no
	          // timestamp yet.
	          if ((properties.getNewSignatureType() != null) && (properties.getNewSignatureType().equals(SignatureType.SMIME_T)) && (!hasTimestamp)) {
	            saveSignature(signerInfo, uri);
	          }
	        }
	        if (verifiedCount == 0) {
	          throw new Exception(MessageManager.getMessage(strings[6]));
	        }
	      }
	      notifyCount(5);
	      // Result 0 is set only after every branch finished without an early return or exception.
	      this.verifyingResultWrapper.setResult(0);
	    }
	    catch (PasswordException passwordException)
	    {
	      this.verifyingResultWrapper.setFailureMessage(passwordException.getMessage(), passwordException.getCode());
	      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
	      PrintStream printStream = new PrintStream(outputStream);
	      passwordException.printStackTrace(printStream);
	      try
	      {
	        // The encoding name comes from the string table; if the JVM does not support it, the
	        // platform default charset is used instead.
	        this.verifyingResultWrapper.setStackTrace(new String(outputStream.toByteArray(), strings[12]));
	      }
	      catch (UnsupportedEncodingException unsupportedEncodingException)
	      {
	        this.verifyingResultWrapper.setStackTrace(new String(outputStream.toByteArray()));
	      }
	      this.verifyingResultWrapper.setResult(1);
	    }
	    catch (CodedException signingException)
	    {
	      // Besides filling the wrapper, the trace is printed to standard error and the message
	      // goes to Log.
	      signingException.printStackTrace();
	      this.verifyingResultWrapper.setFailureMessage(signingException.getMessage(), signingException.getCode());
	      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
	      PrintStream printStream = new PrintStream(outputStream);
	      signingException.printStackTrace(printStream);
	      try
	      {
	        this.verifyingResultWrapper.setStackTrace(new String(outputStream.toByteArray(), strings[0]));
	      }
	      catch (UnsupportedEncodingException unsupportedEncodingException)
	      {
	        this.verifyingResultWrapper.setStackTrace(new String(outputStream.toByteArray()));
	      }
	      this.verifyingResultWrapper.setResult(1);
	      Log.log(signingException.getMessage());
	    }
	    catch (CertificateException2 certificateException2)
	    {
	      this.verifyingResultWrapper.setFailureMessage(certificateException2.getMessage(), certificateException2.getCode());
	      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
	      PrintStream printStream = new PrintStream(outputStream);
	      certificateException2.printStackTrace(printStream);
	      try
	      {
	        this.verifyingResultWrapper.setStackTrace(new String(outputStream.toByteArray(), strings[0]));
	      }
	      catch (UnsupportedEncodingException unsupportedEncodingException)
	      {
	        this.verifyingResultWrapper.setStackTrace(new String(outputStream.toByteArray()));
	      }
	      this.verifyingResultWrapper.setResult(1);
	      Log.log(certificateException2.getMessage());
	    }
	    catch (EngineException engineException)
	    {
	      engineException.printStackTrace();
	      this.verifyingResultWrapper.setFailureMessage(engineException.getMessage(), engineException.getCode());
	      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
	      PrintStream printStream = new PrintStream(outputStream);
	      engineException.printStackTrace(printStream);
	      try
	      {
	        this.verifyingResultWrapper.setStackTrace(new String(outputStream.toByteArray(), strings[0]));
	      }
	      catch (UnsupportedEncodingException unsupportedEncodingException)
	      {
	        this.verifyingResultWrapper.setStackTrace(new String(outputStream.toByteArray()));
	      }
	      this.verifyingResultWrapper.setResult(1);
	      Log.log(engineException.getMessage());
	    }
	    catch (Exception exception)
	    {
	      exception.printStackTrace();
	      // Exceptions without their own code, including the plain Exceptions thrown for missing
	      // signatures, are all reported with code 2999.
	      this.verifyingResultWrapper.setFailureMessage(exception.getMessage(), 2999);
	      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
	      PrintStream printStream = new PrintStream(outputStream);
	      exception.printStackTrace(printStream);
	      try
	      {
	        this.verifyingResultWrapper.setStackTrace(new String(outputStream.toByteArray(), strings[0]));
	      }
	      catch (UnsupportedEncodingException unsupportedEncodingException)
	      {
	        this.verifyingResultWrapper.setStackTrace(new String(outputStream.toByteArray()));
	      }
	      this.verifyingResultWrapper.setResult(1);
	      Log.log(exception.getMessage());
	    }
	    finally
	    {
	      // Runs after the early returns as well, so the text report always holds everything
	      // logged up to the end of this call.
	      if (signedDataHolder != null) {
	        signedDataHolder.close();
	      }
	      this.verifyingResultWrapper.setTextReport(stringLogger.toString());
	      ByteUtils.cleanup();
	    }
	    return this.verifyingResultWrapper;
	  }
	  
	  /**
	   * Wraps the signer's SignedData in a ContentInfo and returns its encoding as bytes instead
	   * of writing it anywhere. It signals status 2 and count 2 like the writing overloads.
	   */
	  public byte[] saveSignature(SignerInfo signerInfo)
	    throws Exception
	  {
	    org.mozilla.jss.pkcs7.SignedData sequence = signerInfo.p();
	    org.mozilla.jss.pkcs7.ContentInfo content = new org.mozilla.jss.pkcs7.ContentInfo(sequence);
	    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

	    content.encode(outputStream);

	    notifyStatus(2);
	    notifyCount(2);
	    return outputStream.toByteArray();
	  }
	  
	  /**
	   * Encodes the same ContentInfo as the byte-array overload, then writes it over the URI. A
	   * local URI goes through a temporary file that DataWriter copies from; any other URI is
	   * encoded in memory and written as bytes.
	   */
	  public void saveSignature(SignerInfo signerInfo, URI uri)
	    throws Exception
	  {
	    org.mozilla.jss.pkcs7.SignedData sequence = signerInfo.p();
	    org.mozilla.jss.pkcs7.ContentInfo content = new org.mozilla.jss.pkcs7.ContentInfo(sequence);

	    if (ByteUtils.isLocal(uri))
	    {
	      File tempFile = ByteUtils.createTempFile();
	      FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
	      content.encode(fileOutputStream);
	      fileOutputStream.close();
	      notifyStatus(2);
	      DataWriter.writeData(uri, tempFile);
	      notifyCount(2);
	    }
	    else
	    {
	      ByteArrayOutputStream byteArrayOutput = new ByteArrayOutputStream();
	      content.encode(byteArrayOutput);
	      
	      notifyStatus(2);
	      DataWriter.writeData(uri, byteArrayOutput.toByteArray());
	      notifyCount(2);
	    }
	  }
	  
	  /**
	   * Serializes the whole document that owns the signature node. When the signature came from a
	   * temporary file, the bytes are passed through XmlTransformer first and that file is deleted
	   * after its contents are taken.
	   */
	  public byte[] saveSignature(XadesSignature xadesSignature)
	    throws Exception
	  {
	    byte[] data = XmlSerializer.serializeDocument(xadesSignature.getSignatureNode().getOwnerDocument());
	    
	    if (xadesSignature.hasTemporaryFile()) {
	      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
	      
	      XmlTransformer.transformToStream(new ByteArrayInputStream(data), outputStream, true);
	      data = outputStream.toByteArray();
	      FileLocator fileLocator = new FileLocator(xadesSignature.getTemporaryFilePath());
	      fileLocator.getFile().delete();
	    }
	    
	    notifyStatus(2);
	    notifyCount(2);
	    return data;
	  }
	  
	  /**
	   * Uses serializeNode, unlike the byte-array overload. Without a temporary file the bytes are
	   * written straight to the URI.
	   */
	  public void saveSignature(XadesSignature xadesSignature, URI uri)
	    throws Exception
	  {
	    notifyStatus(2);
	    byte[] data = XmlSerializer.serializeNode(xadesSignature.getSignatureNode().getOwnerDocument());
	    if (xadesSignature.hasTemporaryFile()) {
	      // A URI with no scheme, or with the scheme held in the string table, is written as a
	      // local file; any other scheme goes through a temporary file that is streamed to
	      // DataWriter and deleted in the finally block.
	      if ((uri.getScheme() == null) || (uri.getScheme().equals(strings[22]))) {
	        // Rebuilding from scheme, host and path drops query and fragment, so "doc.xml#sig1"
	        // writes to "doc.xml" itself.
	        URI fileUri = new URI(uri.getScheme(), uri.getHost(), uri.getPath(), null);
	        
	        XmlTransformer.transformToFile(new ByteArrayInputStream(data), new File(fileUri), true);
	        FileLocator fileLocator = new FileLocator(xadesSignature.getTemporaryFilePath());
	        fileLocator.getFile().delete();
	      } else {
	        File tempFile = FileLocator.createTempFile(strings[13]);
	        
	        XmlTransformer.transformToFile(new ByteArrayInputStream(data), tempFile, true);
	        
	        try
	        {
	          try (FileInputStream fileInputStream = new FileInputStream(tempFile))
	          {
	            DataWriter.writeData(new URI(uri.getScheme(), uri.getHost(), uri.getPath(), null), fileInputStream);
	          }
	        }
	        finally
	        {
	          tempFile.delete();
	        }
	      }
	    } else {
	      DataWriter.writeData(uri, data);
	    }
	    notifyCount(2);
	  }
	  
	  /**
	   * Verifies one already-parsed XAdES signature. Any claimed role is read first so it appears
	   * in the wrapper even when verification fails. Result codes follow verifyData: 0 for
	   * success, 2 when the verifier returns false, and 1 for a caught exception. failMessage and
	   * failCode are not reset here.
	   */
	  public VerifyingResultWrapper verifySignature(XadesSignature xadesSignature, VerifyingProperties verifyingProperties)
	    throws CertificateException2, CertificateException, CRLException, NoSuchAlgorithmException, ProviderException, InvalidBERException, NoSuchFieldException, CodedException, ParserConfigurationException, SAXException, URISyntaxException, TransportException, IOException, PasswordException, XmlException, Exception
	  {
	    this.verifyingResultWrapper = new VerifyingResultWrapper();
	    this.xadesVerifier.setVerifyingResultWrapper(this.verifyingResultWrapper);
	    Log.log(strings[7] + 
	      (AppSettings.isCrlCheckEnabled() ? strings[15] : strings[21]) + strings[1] + 
	      (AppSettings.isOcspCheckEnabled() ? strings[4] : strings[18]) + strings[19] + 
	      (AppSettings.isTslCheckEnabled() ? strings[4] : strings[18]) + "");
	    
	    try {
	      // Looks only at the first claimed role of each XmlRequest object that has qualifying
	      // properties, and a later object's role overwrites an earlier one.
	      if (xadesSignature.getObjects() != null) {
	        for (int i = 0; i < xadesSignature.getObjects().size(); i++)
	        {
	          Object object = xadesSignature.getObjects().get(i);
	          if ((object instanceof XmlRequest) && (((XmlRequest) object).getQualifyingProperties() != null))
	          {
	            Object role = ((XmlRequest) object).getQualifyingProperties().getSignedProperties().getSignedSignatureProperties().getSignerRole();
	            if (role != null) {
	              role = ((XmlRequest) object).getQualifyingProperties().getSignedProperties().getSignedSignatureProperties().getSignerRole().getClaimedRoles().getRoles().get(0);
	              ClaimedRole claimedRole = ClaimedRole.find(((ClaimedRole) role).getElement(), 1);
	              if (claimedRole != null) {
	                this.verifyingResultWrapper.setXadesClaimedRole(claimedRole.getValue());
	              }
	            }
	          }
	        }
	      }
	    } catch (Exception exception) {
	      // errors while reading the claimed role are ignored
	    }
	    
	    // Properties are set after the role lookup and just before verify, so the lookup does not
	    // depend on them.
	    this.xadesVerifier.setVerifyingProperties(verifyingProperties);
	    try {
	      boolean verified = this.xadesVerifier.verify(xadesSignature);
	      if (!verified)
	      {
	        this.failMessage = this.xadesVerifier.getFailMessage();
	        this.failCode = this.xadesVerifier.getFailCode();
	        this.verifyingResultWrapper.setResult(2);
	      }
	      else
	      {
	        this.verifyingResultWrapper.setResult(0);
	      }
	    }
	    catch (EngineException engineException)
	    {
	      this.verifyingResultWrapper.setResult(1);
	      this.verifyingResultWrapper.setFailureMessage(engineException.getMessage(), engineException.getCode());
	    }
	    catch (PasswordException passwordException) {
	      this.verifyingResultWrapper.setResult(1);
	      // A PasswordException without a message is reported with code 3003 and a fixed text from
	      // the string table.
	      if (passwordException.getMessage() != null)
	      {
	        this.verifyingResultWrapper.setFailureMessage(passwordException.getMessage(), passwordException.getCode());
	      }
	      else
	      {
	        this.verifyingResultWrapper.setFailureMessage(strings[9], 3003);
	      }
	    }
	    catch (Exception exception)
	    {
	      exception.printStackTrace();
	      this.verifyingResultWrapper.setResult(1);
	      this.verifyingResultWrapper.setFailureMessage(exception.getMessage(), 2999);
	    }
	    
	    return this.verifyingResultWrapper;
	  }
	  
	  /**
	   * Verifies a CMS signer against a certificate supplied by the caller, with no sitemap.
	   * Unlike the other single-signature methods it catches nothing, so every exception reaches
	   * the caller and no failure message is put in the wrapper.
	   */
	  public VerifyingResultWrapper verifySignatureELS(SignerInfo signerInfo, org.mozilla.jss.pkix.cert.Certificate certificate, VerifyingProperties properties)
	    throws PasswordException, ProviderException, IOException, InvalidBERException, NoSuchFieldException, URISyntaxException, TransportException, CodedException, CertificateException2, EngineException, NoSuchAlgorithmException, pl.com.galmelix.crypto.provider.CodedException
	  {
	    this.verifyingResultWrapper = new VerifyingResultWrapper();
	    this.cmsVerifier.setVerifyingResultWrapper(this.verifyingResultWrapper);
	    this.cmsVerifier.setVerifyingProperties(properties);
	    
	    Log.log(strings[14] + 
	      (AppSettings.isCrlCheckEnabled() ? strings[4] : strings[18]) + strings[17] + 
	      (AppSettings.isOcspCheckEnabled() ? strings[4] : strings[18]) + strings[3] + 
	      (AppSettings.isTslCheckEnabled() ? strings[4] : strings[18]) + "");
	    
	    boolean verified = this.cmsVerifier.verifyWithCertificate(signerInfo, certificate, null);
	    if (!verified)
	    {
	      this.failMessage = this.cmsVerifier.getFailMessage();
	      this.failCode = this.cmsVerifier.getFailCode();
	      this.verifyingResultWrapper.setResult(2);
	    }
	    else
	    {
	      this.verifyingResultWrapper.setResult(0);
	    }
	    return this.verifyingResultWrapper;
	  }

	  /**
	   * Verifies one CMS signer, passing the sitemap through unchanged, so callers without a
	   * container can pass null. It sets result 0, 2 or 1 the same way as verifySignature for
	   * XAdES, including code 3003 for a PasswordException without a message.
	   */
	  public VerifyingResultWrapper verifySignature(SignerInfo signerInfo, VerifyingProperties properties, Sitemap sitemap)
	  {
	    this.verifyingResultWrapper = new VerifyingResultWrapper();
	    this.cmsVerifier.setVerifyingResultWrapper(this.verifyingResultWrapper);
	    this.cmsVerifier.setVerifyingProperties(properties);
	    
	    Log.log(strings[14] + 
	      (AppSettings.isCrlCheckEnabled() ? strings[4] : strings[18]) + strings[17] + 
	      (AppSettings.isOcspCheckEnabled() ? strings[4] : strings[18]) + strings[3] + 
	      (AppSettings.isTslCheckEnabled() ? strings[4] : strings[18]) + "");
	    
	    try {
	      boolean verified = this.cmsVerifier.verify(signerInfo, sitemap);
	      if (!verified)
	      {
	        this.failMessage = this.cmsVerifier.getFailMessage();
	        this.failCode = this.cmsVerifier.getFailCode();
	        this.verifyingResultWrapper.setResult(2);
	      }
	      else
	      {
	        this.verifyingResultWrapper.setResult(0);
	      }
	    }
	    catch (EngineException engineException)
	    {
	      this.verifyingResultWrapper.setResult(1);
	      this.verifyingResultWrapper.setFailureMessage(engineException.getMessage(), engineException.getCode());
	    }
	    catch (PasswordException passwordException)
	    {
	      this.verifyingResultWrapper.setResult(1);
	      if (passwordException.getMessage() != null)
	      {
	        this.verifyingResultWrapper.setFailureMessage(passwordException.getMessage(), passwordException.getCode());
	      }
	      else
	      {
	        this.verifyingResultWrapper.setFailureMessage(strings[2], 3003);
	      }
	    }
	    catch (Exception exception)
	    {
	      exception.printStackTrace();
	      this.verifyingResultWrapper.setResult(1);
	      this.verifyingResultWrapper.setFailureMessage(exception.getMessage(), 2999);
	    }
	    
	    return this.verifyingResultWrapper;
	  }

	  /**
	   * Verifies one PAdES signature using a SignedDataHolder the caller provides and does not
	   * close. There is no PasswordException branch, so such an exception is reported with code
	   * 2999 unless it is an EngineException.
	   */
	  public VerifyingResultWrapper verifyPAdESSignature(SignerInfo signerInfo, VerifyingProperties properties, String signatureName, SignedDataHolder signedDataHolder)
	  {
	    this.verifyingResultWrapper = new VerifyingResultWrapper();
	    this.padesVerifier.setVerifyingResultWrapper(this.verifyingResultWrapper);
	    this.padesVerifier.setVerifyingProperties(properties);
	    
	    Log.log(strings[14] + 
	      (AppSettings.isCrlCheckEnabled() ? strings[4] : strings[18]) + strings[17] + 
	      (AppSettings.isOcspCheckEnabled() ? strings[4] : strings[18]) + strings[3] + 
	      (AppSettings.isTslCheckEnabled() ? strings[4] : strings[18]) + "");
	    
	    try {
	      boolean verified = this.padesVerifier.verify(signerInfo, signatureName, signedDataHolder);
	      if (!verified)
	      {
	        this.failMessage = this.padesVerifier.getFailMessage();
	        this.failCode = this.padesVerifier.getFailCode();
	        this.verifyingResultWrapper.setResult(2);
	      }
	      else
	      {
	        this.verifyingResultWrapper.setResult(0);
	      }
	    }
	    catch (EngineException engineException)
	    {
	      this.verifyingResultWrapper.setResult(1);
	      this.verifyingResultWrapper.setFailureMessage(engineException.getMessage(), engineException.getCode());
	    } 
	    catch (Exception exception)
	    {
	      exception.printStackTrace();
	      this.verifyingResultWrapper.setResult(1);
	      this.verifyingResultWrapper.setFailureMessage(exception.getMessage(), 2999);
	    }
	    return this.verifyingResultWrapper;
	  }
	  
	  /**
	   * Replaces only this field; the verifiers and the XAdES signer keep the factory they
	   * received in the constructor.
	   */
	  public void setCertificateInfoWrapperFactory(CertificateInfoWrapperFactory certificateInfoWrapperFactory)
	  {
	    this.certificateInfoWrapperFactory = certificateInfoWrapperFactory;
	  }
		
		/**
		 * Holds the 23 messages, format parts and identifiers used by index throughout the class,
		 * filled once by the static block below.
		 */
		private static final String[] strings;

		static {
			// Two blocks of packed text are unpacked in turn into one array. count keeps running
			// across both blocks, so the second block's entries follow the first block's.
			String[] decoded = new String[23];
			int count = 0;
			String packed = "";
			int packedLength = "".length();
			int chunkLength = 5;
			int position = -1;
			int key = 109;
			boolean secondBlock = false;
			while (true) {
				// Moves past the length character of the current entry, or past the start marker
				// of -1, so substring begins at the first encoded character.
				position++;
				// each entry is xor-encoded with the block key and a repeating seven-value mask
				char[] chars = packed.substring(position, position + chunkLength).toCharArray();
				int index = 0;
				do {
					int mask;
					switch (index % 7) {
					case 0: mask = 23; break;
					case 1: mask = 16; break;
					case 2: mask = 28; break;
					case 3: mask = 51; break;
					case 4: mask = 69; break;
					case 5: mask = 94; break;
					default: mask = 121; break;
					}
					// The key is combined with the mask for each position. In the first block, key
					// 109 with mask 23 gives 122 at position 0 and with mask 16 gives 125 at
					// position 1. In the second block, key 1 with mask 23 gives 22.
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				} while (index < chars.length);
				// Interning lets equal strings share one instance.
				decoded[count++] = new String(chars).intern();
				// Leaves position on the character that holds the next entry's length.
				position += chunkLength;
				if (position < packedLength) {
					// the length of the next entry precedes it
					chunkLength = packed.charAt(position);
					continue;
				}
				// The loop ends only after the second block is used up; after the first block the
				// state is reset with key 1 for the second.
				if (secondBlock) {
					break;
				}
				packed = "";
				packedLength = "".length();
				chunkLength = 5;
				position = -1;
				key = 1;
				secondBlock = true;
			}
			// Assigned once, after both blocks are complete, so any method reading the table sees
			// the full array.
			strings = decoded;
		}
	
}
