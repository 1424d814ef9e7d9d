/*
 * Selects a signer for each requested signature type and runs it, collecting the outcome in a
 * SigningResultWrapper. The constructor builds every signer and gives each one the shared password
 * container, and most of them the inherited certificate factory. The URI and stream
 * createSignature methods, and the counter and parallel methods, each follow the same pattern:
 * install a fresh ResultLogger, sign, set a result code from the signer certificate type, build
 * the certificate path and store the log text. Failures become result 3 instead of being thrown.
 * The two byte[] createSignature overloads throw their exceptions to the caller instead.
 */
package pl.com.galmelix.crypto.library.adapters;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.GregorianCalendar;
import java.util.logging.Level;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.AsnRecord;
import pl.com.galmelix.asn1.TbsCertificate;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.interfaces.IAdapterActionListener;
import pl.com.galmelix.crypto.library.interfaces.ILogger;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.ResultLogger;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.log.LogConfigurator;
import pl.com.galmelix.log.LogEvent;
import pl.com.galmelix.properties.internal.SdkSettings;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.crypto.common.utils.VerificationException;
import pl.com.galmelix.x509.signing.CmsSigner;
import pl.com.galmelix.x509.signing.CmsSigner2;
import pl.com.galmelix.x509.signing.DigestSigner;
import pl.com.galmelix.x509.signing.Pkcs7Signer;
import pl.com.galmelix.x509.signing.Pkcs7Signer2;
import pl.com.galmelix.x509.signing.Pkcs7Signer3;
import pl.com.galmelix.x509.signing.Pkcs7Signer4;
import pl.com.galmelix.x509.signing.Pkcs7Signer5;
import pl.com.galmelix.xml.dsig.enveloped.EnvelopedSigner;
import pl.com.galmelix.xml.signing.XadesSignatureAdapter;
import pl.com.galmelix.xml.signing.XadesSigner;
import pl.com.galmelix.xml.signing.XmlDocumentSigner;

/**
 * Funkcjonalności podpisywania.
 */
public class SigningAdapter extends AbstractAdapter {
  
  /**
   * Signer instances held for the adapter's lifetime, created once in the constructor and reused
   * by every call; each call points the chosen one at the current signingResult before using it.
   */
  private XadesSigner xmlSigner = null;
  private Pkcs7Signer pkcs7Signer = null;
  private CmsSigner asicSigner = null;
  private Pkcs7Signer2 cadesSigner = null;
  private Pkcs7Signer5 xadesSigner = null;
  private Pkcs7Signer3 padesSigner = null;
  private Pkcs7Signer4 elsSigner = null;
  private DigestSigner eldSigner = null;
  private EnvelopedSigner cerberSigner = null;
  private XmlDocumentSigner counterSigner = null;
  private CmsSigner2 rsaSigner = null;
  /**
   * Shared by xmlSigner and counterSigner as their signature adapter, so it is built before either
   * of them.
   */
  private XadesSignatureAdapter xmlReferenceFactory = null;
  /**
   * Replaced by a new wrapper at the start of every wrapper-returning call; it holds only the
   * outcome of the most recent such call.
   */
  private SigningResultWrapper signingResult;

  /** Zaszyfrowane teksty, odszyfrowywane przy ładowaniu klasy. */
  private static final String[] TEXTS;

  static {
    // Two decodeTexts passes fill one array: the second pass starts at the index the first pass
    // returns, so its entries follow the first pass's entries.
    String[] texts = new String[8];
    // The first chunk length and the mask are given as arguments here; later chunk lengths come
    // from the data itself.
    int count = decodeTexts("", '%', 59, texts, 0);
    decodeTexts("", ' ', 13, texts, count);
    TEXTS = texts;
  }

  /**
   * Odszyfrowuje kolejne fragmenty bloku; każdy następny fragment poprzedza znak z jego długością.
   */
  private static int decodeTexts(String data, int firstLength, int mask, String[] target, int index) {
    // Reads a chunk of chunkLength characters, decodes it into target[index], then reads the next
    // chunk's length from the character that follows it. It stops when the position passes the end
    // of the data and returns the next free index.
    int length = data.length();
    int chunkLength = firstLength;
    int position = -1;
    while (true) {
      // Starting at -1 and incrementing first makes the first chunk begin at 0; every later
      // increment skips the length character that precedes a chunk.
      position++;
      target[index++] = decodeText(data.substring(position, position + chunkLength), mask);
      position += chunkLength;
      if (position >= length) {
        return index;
      }
      // The character's numeric value becomes the next chunk length, so a chunk can be up to 65535
      // characters long.
      chunkLength = data.charAt(position);
    }
  }

  /**
   * XORs each character with the mask combined with one of seven fixed constants, chosen by the
   * character's position modulo 7. The constant cycle repeats every seven characters.
   */
  private static String decodeText(String chunk, int mask) {
    char[] chars = chunk.toCharArray();
    int i = 0;
    do {
      int key;
      // Position 0 uses the first constant, position 7 uses it again, and position 8 uses the
      // second, and so on.
      switch (i % 7) {
        case 0:
          key = 117;
          break;
        case 1:
          key = 111;
          break;
        case 2:
          key = 23;
          break;
        case 3:
          key = 43;
          break;
        case 4:
          key = 124;
          break;
        case 5:
          key = 83;
          break;
        default:
          key = 85;
          break;
      }
      // Applying the same XOR again with the same mask and position restores the input, because
      // XOR is its own inverse.
      chars[i] = (char) (chars[i] ^ (mask ^ key));
      i++;
    } while (i < chars.length);
    // Interned, so the returned strings are the canonical pooled instances.
    return new String(chars).intern();
  }

  /**
   * 
   * @return wynik ostatniego podpisania
   */
  public SigningResultWrapper getSigningResultWrapper() {

    // Returns null before the first signing call; after that it returns the wrapper of the last
    // createSignature, createCounterSignature or createParallelSignature call.
    return signingResult;
  }

  /**
   * 
   * @param passwordContainer kontener haseł
   */
  public SigningAdapter(PasswordContainer passwordContainer) {
    this.passwordContainer = passwordContainer;
    
    // The password container and certificate factory are passed to each signer here, so signers
    // must be built after passwordContainer is assigned.
    xmlReferenceFactory = new XadesSignatureAdapter();
    xmlReferenceFactory.setCertificateFactory(this.certificateInfoFactory);
    xmlReferenceFactory.setPasswordContainer(this.passwordContainer);
    
    xmlSigner = new XadesSigner();
    xmlSigner.setCertificateFactory(this.certificateInfoFactory);
    xmlSigner.setPasswordContainer(this.passwordContainer);
    // Gets the reference factory built above; counterSigner below is given the same instance.
    xmlSigner.setSignatureAdapter(xmlReferenceFactory);

    pkcs7Signer = new Pkcs7Signer();
    pkcs7Signer.setCertificateFactory(this.certificateInfoFactory);
    pkcs7Signer.setPasswordContainer(this.passwordContainer);
    
    asicSigner = new CmsSigner();
    asicSigner.setCertificateFactory(this.certificateInfoFactory);
    asicSigner.setPasswordContainer(this.passwordContainer);
    
    cadesSigner = new Pkcs7Signer2();
    cadesSigner.setCertificateFactory(this.certificateInfoFactory);
    cadesSigner.setPasswordContainer(this.passwordContainer);
    
    rsaSigner = new CmsSigner2();
    rsaSigner.setCertificateFactory(this.certificateInfoFactory);
    rsaSigner.setPasswordContainer(this.passwordContainer);
    
    // This signer and the next four receive only the password container, without the certificate
    // factory.
    xadesSigner = new Pkcs7Signer5();
    xadesSigner.setPasswordContainer(this.passwordContainer);
    
    padesSigner = new Pkcs7Signer3();
    padesSigner.setPasswordContainer(this.passwordContainer);
    
    elsSigner = new Pkcs7Signer4();
    elsSigner.setPasswordContainer(this.passwordContainer);
    
    cerberSigner = new EnvelopedSigner();
    cerberSigner.setPasswordContainer(this.passwordContainer);
    
    counterSigner = new XmlDocumentSigner();
    counterSigner.setCertificateFactory(this.certificateInfoFactory);
    counterSigner.setPasswordContainer(this.passwordContainer);
    counterSigner.setSignatureAdapter(xmlReferenceFactory);
    
    eldSigner = new DigestSigner();
    eldSigner.setPasswordContainer(this.passwordContainer);
 
  }

  /**
   * 
   * @param passwordContainer hasla
   * @param logger logger
   */
  public SigningAdapter(PasswordContainer passwordContainer, ILogger logger) {
    this(passwordContainer);
    // Routes the given logger through a static call on LogDispatcher, so it is not held by this
    // instance; ResultLogger instances installed later go to the secondary slot instead.
    LogDispatcher.setPrimary(logger);
  }

  /**
   * 
   * @param listener listener
   */
  public void addActionListener(IAdapterActionListener listener) {

    // Hands the same listener to the signers and the reference factory, then records it on the
    // adapter through setActionListener.
    xmlSigner.setListener(listener);
    pkcs7Signer.setListener(listener);
    asicSigner.setListener(listener);
    cadesSigner.setListener(listener);
    rsaSigner.setListener(listener);
    xadesSigner.setListener(listener);
    padesSigner.setListener(listener);
    elsSigner.setListener(listener);
    cerberSigner.setListener(listener);
    counterSigner.setListener(listener);
    xmlReferenceFactory.setListener(listener);
    setActionListener(listener);
  }

  /**
   * 
   * @param dataFile URI dla pliku data
   * @param signFile URI dla pliku podpisu
   * @param signingProperties dane
   * @return wynik podpisania
   * @see SigningResultWrapper
   */
  public SigningResultWrapper createSignature(URI dataFile, 
    URI signFile, 
    SigningProperties signingProperties) {

    // A fresh logger per call, registered as the secondary target, so the text report holds only
    // this call's log output.
    ResultLogger logger = new ResultLogger();
    LogDispatcher.setSecondary(logger);
    // Records the data URI in the properties before signing, so the chosen signer can read the
    // location from them.
    signingProperties.setDataLocation(dataFile);
    signingResult = new SigningResultWrapper();
    
    try {
      // Runs before beginAction, so a certificate rejected here never starts the action and goes
      // straight to the VerificationException handler.
      preVerifyCertificate(signingProperties);
      
      beginAction(5);
      LogConfigurator.log3(Level.INFO, LogEvent.SIGNATURE_PROCESS_START);
      signingResult.setDataToSign(dataFile);
      signingResult.setSignatureType(signingProperties.getSignatureType());
	  
      // ASiC types force the asic flag on, whatever the caller set, before dispatch.
      if (signingProperties.getSignatureType().isASIC()) signingProperties.setAsic(true);
	  
      // Branches are tried in order and the first match wins. For example, an XAdES type with the
      // enveloped property set fails this test and is handled by the enveloped branch further
      // down. Types matching no branch fall through to cerberSigner.
      if ((signingProperties.getSignatureType().isXAdES() && !signingProperties.isEnveloped())
          || (signingProperties.getSignatureType().isXMLDSIG() && !signingProperties.getSignatureType().isEnveloped())
          || signingProperties.getSignatureType().isASICSXAdES()) {
        xmlSigner.setResultWrapper(signingResult);
        xmlSigner.saveSignedUri(dataFile, signFile, signingProperties);
      } else if (signingProperties.getSignatureType().isPKCS7() || signingProperties.getSignatureType().isASICSCAdES())
      {
        // Counter-signature takes precedence over parallel signature when both flags are set; with
        // neither set, the plain PKCS7 signer is used.
        if (signingProperties.isCounterSignature()) {
          asicSigner.setResultWrapper(signingResult);
          asicSigner.counterSignUri(dataFile, signFile, signingProperties);
        } else if (signingProperties.isParallelSignature()) {
          cadesSigner.setResultWrapper(signingResult);
          cadesSigner.parallelSignUri(dataFile, signFile, signingProperties);
        } else {
          pkcs7Signer.setResultWrapper(signingResult);
          pkcs7Signer.saveSignedUri(dataFile, signFile, signingProperties);
        }
      } else if (signingProperties.getSignatureType().isPADES())
      {
        rsaSigner.setResultWrapper(signingResult);
        rsaSigner.signFileWithProperties(dataFile, signFile, signingProperties);
      } else if (signingProperties.getSignatureType().isEnveloped() || signingProperties.isEnveloped())
      {
        // Reached for any type whose enveloped flag is set, or when the properties request
        // enveloping, unless an earlier branch matched.
        counterSigner.setResultWrapper(signingResult);
        counterSigner.signUri(dataFile, signFile, signingProperties);
      } else if (signingProperties.getSignatureType().isELS()) {
        xadesSigner.setResultWrapper(signingResult);
        xadesSigner.signUri(dataFile, signFile, signingProperties);
      } else if (signingProperties.getSignatureType().isELD()) {
        padesSigner.setResultWrapper(signingResult);
        padesSigner.signUri(dataFile, signFile, signingProperties);
      } else if (signingProperties.getSignatureType().isELN()) {
        elsSigner.setResultWrapper(signingResult);
        elsSigner.signUri(dataFile, signFile, signingProperties);
      } else if (signingProperties.getSignatureType().isRSASignature()) {
        eldSigner.setResultWrapper(signingResult);
        eldSigner.signUriFile(dataFile, signFile, signingProperties);
      } else if (signingProperties.getSignatureType().isRSASHA256()) {
        eldSigner.setResultWrapper(signingResult);
        eldSigner.signUriWithDigest(dataFile, signFile, SupportedDigestAlgorithm.SHA256, signingProperties);
      } else {
        // Default branch: any type not matched above is signed by cerberSigner, so this method
        // never rejects a type itself.
        cerberSigner.setResultWrapper(signingResult);
        cerberSigner.signUri(dataFile, signFile, signingProperties);
      }
      
      // Set only after the signer returned, so a failed call leaves the signature file unset.
      signingResult.setSignatureFile(signFile);
      // Result codes in use: 0 for a qualified certificate, 2 for NONQUALIFIED_OSOBISTY, 1 for any
      // other type, and 3 for every failure path below.
      if (signingProperties.getKeyCertInfo().getCertificateType() == SupportedCertificateType.QUALIFIED) {
        signingResult.setResult(0);
      }
      else if (signingProperties.getKeyCertInfo().getCertificateType() == SupportedCertificateType.NONQUALIFIED_OSOBISTY) {
            signingResult.setResult(2);
      }
      else
      {
        signingResult.setResult(1);
      }

      // Builds the signer certificate path from the local store. An exception here still makes the
      // call fail with result 3, even though signing itself finished.
      signingResult.setCertPath(ASN1Utils.buildCertPath(
        signingProperties.getKeyCertInfo()
        .getCertDecoded(), 
        signingProperties.getLocalStore(), 
        new CertificateInfoWrapperFactory()));
      
      // Stored here and again in finally; the finally copy wins because it also contains anything
      // logged afterwards.
      signingResult.setTextReport(logger.toString());
      // Reached only on success; none of the catch blocks call endAction.
      endAction(5);
    } catch (VerificationException e) {
      // Certificate rejected, either by preVerifyCertificate or by a signer; the exception's own
      // code is kept as the fail code.
      signingResult.setResult(3);
      signingResult.setFailMessage(e.getMessage(), e.getCode());
      LogDispatcher.log(e.getMessage());
      LogConfigurator.log3(Level.INFO, LogEvent.CERTIFICATE_SET_CANCEL);
    } catch (PasswordException pe) {
      signingResult.setResult(3);
      // With no message, a fixed text and code 3003 are used. Otherwise the exception's message
      // and code are passed through.
      if (pe.getMessage() == null) {
          signingResult.setFailMessage(MessageManager.getMessage(TEXTS[2]), 3003);
          LogDispatcher.log(MessageManager.getMessage(TEXTS[6]));
      } else {
          signingResult.setFailMessage(pe.getMessage(), pe.getCode());
          LogDispatcher.log(pe.getMessage());
      }
      LogConfigurator.log3(Level.INFO, LogEvent.PIN_CANCEL);
    } catch (Exception e) {
      // The stack trace is printed to standard error and also captured into a byte buffer, so the
      // result wrapper can carry it as a string.
      e.printStackTrace();
      ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
      PrintStream ps = new PrintStream(baos);
      e.printStackTrace(ps);
      
      if (e.getMessage() != null) {
        signingResult.setFailMessage(e.getMessage(), 2999);
      }
      try {
        // Decodes the captured trace with the charset named by a TEXTS entry; if that name is not
        // supported, it falls back to the platform default charset.
        signingResult.setStackTrace(new String(baos.toByteArray(), TEXTS[7]));
      } catch (UnsupportedEncodingException e2) {
        signingResult.setStackTrace(new String(baos.toByteArray()));
      } 
      signingResult.setResult(3);
      // A null message leaves the fail message unset. A non-null message is set by the earlier
      // call and set again here only when it is non-empty, both times with code 2999.
      if ((e.getMessage() != null) && (e.getMessage().length() > 0)) {
        signingResult.setFailMessage(e.getMessage(), 2999);
      }
      LogDispatcher.log(e.getMessage());
    } finally {

      // Runs on success and on failure alike, so every returned wrapper carries the log text
      // collected during the call.
      signingResult.setTextReport(logger.toString());
      LogConfigurator.log3(Level.INFO, LogEvent.SIGNATURE_PROCESS_END);
    }
    return signingResult;
  }

  /**
   * 
   * @param inputData dane wejsciowe
   * @param outputData dane wyjsciowe
   * @param signingProperties dane
   * @return wynik podpisania
   * @see SigningResultWrapper
   */
  public SigningResultWrapper createSignature(InputData inputData, 
    OutputData outputData, 
    SigningProperties signingProperties) {

    // Same flow as the URI overload, but it does not set the data location, data-to-sign or
    // signature file, and has no ASiC handling.
    ResultLogger logger = new ResultLogger();
    LogDispatcher.setSecondary(logger);
    signingResult = new SigningResultWrapper();
    try
    {
      // Same pre-check as the URI overload; a rejection lands in the VerificationException
      // handler.
      preVerifyCertificate(signingProperties);
      
      beginAction(5);
      LogConfigurator.log3(Level.INFO, LogEvent.SIGNATURE_PROCESS_START);
      signingResult.setSignatureType(signingProperties.getSignatureType());

      
      // The branch order differs from the URI overload. Here CERBER has its own branch, enveloped
      // is tested after the RSA types, and an unmatched type throws instead of defaulting.
      if ((signingProperties.getSignatureType().isXAdES() && !signingProperties.isEnveloped())
          || (signingProperties.getSignatureType().isXMLDSIG() && !signingProperties.getSignatureType().isEnveloped()))
      {
        xmlSigner.setResultWrapper(signingResult);
        xmlSigner.sign(inputData, outputData, signingProperties);
      }
      else if (signingProperties.getSignatureType().isPKCS7())
      {
        // Counter-signature takes precedence over parallel signature. The parallel path passes
        // null as the signer's first input argument.
        if (signingProperties.isCounterSignature())
          asicSigner.counterSign(inputData, outputData, signingProperties);
        else if (signingProperties.isParallelSignature())
          cadesSigner.sign(null, inputData, outputData, signingProperties);
        else {
          pkcs7Signer.setResultWrapper(signingResult);
          pkcs7Signer.sign(inputData, outputData, signingProperties);
        } 
      } else if (signingProperties.getSignatureType().isPADES())
      {
        rsaSigner.setResultWrapper(signingResult);
        rsaSigner.sign(inputData, outputData, signingProperties);

      } else if (signingProperties.getSignatureType().isCERBER())
      {
        cerberSigner.setResultWrapper(signingResult);
        cerberSigner.sign(inputData, outputData, signingProperties);

      } else if (signingProperties.getSignatureType().isELS())
      {
        xadesSigner.setResultWrapper(signingResult);
        xadesSigner.sign(inputData, outputData, signingProperties);
      }
      else if (signingProperties.getSignatureType().isELD())
      {
        padesSigner.setResultWrapper(signingResult);
        padesSigner.sign(inputData, outputData,signingProperties);
      }
      else if (signingProperties.getSignatureType().isELN())
      {
        elsSigner.setResultWrapper(signingResult);
        elsSigner.sign(inputData, outputData,signingProperties);
      }
      else if (signingProperties.getSignatureType().isRSASignature())
      {
        eldSigner.setResultWrapper(signingResult);
        eldSigner.sign(inputData, outputData,signingProperties);
      }
      else if (signingProperties.getSignatureType().isRSASHA256())
      {
        eldSigner.setResultWrapper(signingResult);
        eldSigner.signWithDigest(inputData, outputData, SupportedDigestAlgorithm.SHA256, signingProperties);
      }
      else if (signingProperties.getSignatureType().isRSASignature())
      {
        eldSigner.setResultWrapper(signingResult);
        eldSigner.sign(inputData, outputData, signingProperties);
      }
      else if (signingProperties.getSignatureType().isEnveloped() || signingProperties.isEnveloped())
      {
        counterSigner.setResultWrapper(signingResult);
        counterSigner.sign(inputData, outputData,signingProperties);
      }
      else 
      {
        // The unmatched-type exception is caught by the generic handler below, which makes it
        // result 3 with code 2999.
        throw new Exception(MessageManager.getMessage(TEXTS[5]));
      }
      // Same result codes as the URI overload: 0 qualified, 2 NONQUALIFIED_OSOBISTY, 1 otherwise,
      // 3 on failure.
      if (signingProperties.getKeyCertInfo().getCertificateType() == SupportedCertificateType.QUALIFIED) {
        signingResult.setResult(0);
      }
      else if (signingProperties.getKeyCertInfo().getCertificateType() == SupportedCertificateType.NONQUALIFIED_OSOBISTY) {
            signingResult.setResult(2);
      }
      else {
        signingResult.setResult(1);
      }

      signingResult.setCertPath(ASN1Utils.buildCertPath(
        signingProperties.getKeyCertInfo()
        .getCertDecoded(), 
        signingProperties.getLocalStore(), 
        new CertificateInfoWrapperFactory()));
      
      signingResult.setTextReport(logger.toString());
      endAction(5);
    }
    catch (VerificationException e) {
      signingResult.setResult(3);
      signingResult.setFailMessage(e.getMessage(), e.getCode());
      LogDispatcher.log(e.getMessage());
      LogConfigurator.log3(Level.INFO, LogEvent.CERTIFICATE_SET_CANCEL);
    } catch (PasswordException pe) {
      signingResult.setResult(3);
      // Unlike the URI overload, there is no fallback text here for a null message; the message is
      // passed as it is.
      signingResult.setFailMessage(pe.getMessage(), pe.getCode());
      LogDispatcher.log(pe.getMessage());
      LogConfigurator.log3(Level.INFO, LogEvent.PIN_CANCEL);
    } catch (Exception e) {
      e.printStackTrace();
      ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
      PrintStream ps = new PrintStream(baos);
      e.printStackTrace(ps);
      
      if (e.getMessage() != null) {
        signingResult.setFailMessage(e.getMessage(), 2999);
      }
      try {
        // Decodes the captured trace with the charset named by a TEXTS entry, falling back to the
        // platform default if that name is rejected.
        signingResult.setStackTrace(new String(baos.toByteArray(), TEXTS[3]));
      } catch (UnsupportedEncodingException e2) {
        signingResult.setStackTrace(new String(baos.toByteArray()));
      } 
      signingResult.setResult(3);
      if ((e.getMessage() != null) && (e.getMessage().length() > 0)) {
        signingResult.setFailMessage(e.getMessage(), 2999);
      }
      LogDispatcher.log(e.getMessage());
    } finally {

      signingResult.setTextReport(logger.toString());
      LogConfigurator.log3(Level.INFO, LogEvent.SIGNATURE_PROCESS_END);
    }
    return signingResult;
  }

  /**
   * 
   * @param dataFile data
   * @param signedDataFile podpisane dane
   * @param id id
   * @param signingProperties dane
   * @return wynik podpisania
   * @see SigningResultWrapper
   */
  public SigningResultWrapper createCounterSignature(InputData dataFile, 
    OutputData signedDataFile, 
    String id, 
    SigningProperties signingProperties)
  {
    // Adds a counter-signature to existing signed data: XAdES types go through xmlSigner with the
    // given id, PKCS7 types through asicSigner, and any other type fails.
    ResultLogger logger = new ResultLogger();
    LogDispatcher.setSecondary(logger);
    signingResult = new SigningResultWrapper();
    try {
      // No certificate pre-verification is done here, and no start or end process events are
      // logged.
      beginAction(5);
      signingResult.setSignatureType(signingProperties.getSignatureType());
      // The id argument is used only on the XAdES path; the PKCS7 path ignores it.
      if (signingProperties.getSignatureType().isXAdES()) {
        xmlSigner.setResultWrapper(signingResult);
        xmlSigner.addCounterSignature(dataFile, signedDataFile, id, signingProperties);
      } else if (signingProperties.getSignatureType().isPKCS7())
      {
        asicSigner.setResultWrapper(signingResult);
        asicSigner.counterSign(dataFile, signedDataFile, signingProperties);
      } else {
        // Caught by the generic handler below and reported as result 3 with code 2999.
        throw new Exception(MessageManager.getMessage(TEXTS[5]));
      }
      
      if (signingProperties.getKeyCertInfo().getCertificateType() == SupportedCertificateType.QUALIFIED) {
        signingResult.setResult(0);
      }
      else if (signingProperties.getKeyCertInfo().getCertificateType() == SupportedCertificateType.NONQUALIFIED_OSOBISTY) {
            signingResult.setResult(2);
      } else {
        signingResult.setResult(1);
      }
      
      signingResult.setCertPath(ASN1Utils.buildCertPath(
        signingProperties.getKeyCertInfo()
        .getCertDecoded(), 
        signingProperties.getLocalStore(), 
        new CertificateInfoWrapperFactory()));
      signingResult.setTextReport(logger.toString());
      endAction(5);
    } catch (PasswordException pe) {
      signingResult.setResult(3);
      signingResult.setFailMessage(pe.getMessage(), pe.getCode());
      LogDispatcher.log(pe.getMessage());
    } catch (Exception e) {
      // Unlike the other wrapper methods, the trace is only captured into the result and is not
      // printed to standard error.
      ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
      PrintStream ps = new PrintStream(baos);
      e.printStackTrace(ps);
      
      if (e.getMessage() != null) {
        signingResult.setFailMessage(e.getMessage(), 2999);
      }
      try {
        signingResult.setStackTrace(new String(baos.toByteArray(), TEXTS[7]));
      } catch (UnsupportedEncodingException e2) {
        signingResult.setStackTrace(new String(baos.toByteArray()));
      } 
      signingResult.setResult(3);
      if ((e.getMessage() != null) && (e.getMessage().length() > 0)) {
        signingResult.setFailMessage(e.getMessage(), 2999);
      }
      LogDispatcher.log(e.getMessage());
    } finally { 
      // Only the text report is refreshed here; no end-of-process event is logged.
      signingResult.setTextReport(logger.toString());
    }
    return signingResult;
  }

  /**
   * 
   * @param firstDataFile pierwszy data
   * @param secondDataFile drugi data
   * @param signedDataFile data podpisane
   * @param signingProperties dane
   * @return wynik podpisania
   * @see SigningResultWrapper
   */
  public SigningResultWrapper createParallelSignature(InputData firstDataFile, 
    InputData secondDataFile, 
    OutputData signedDataFile, 
    SigningProperties signingProperties) {

    ResultLogger logger = new ResultLogger();
    LogDispatcher.setSecondary(logger);
    signingResult = new SigningResultWrapper();
    try {
      beginAction(5);
      signingResult.setSignatureType(signingProperties.getSignatureType());
      // Only PKCS7 types reach the signer. For any other type, nothing is signed, yet the code
      // below still sets a success code and builds the certificate path.
      if (signingProperties.getSignatureType().isPKCS7()) {
        // Log entries written before and after signing mark the parallel step in the collected
        // text report.
        LogDispatcher.log(MessageManager.getMessage(TEXTS[1]));
        cadesSigner.setResultWrapper(signingResult);
        cadesSigner.sign(firstDataFile, secondDataFile, signedDataFile, 
          signingProperties);
        LogDispatcher.log(MessageManager.getMessage(TEXTS[0]));
      }
      
      // Same result codes: 0 qualified, 2 NONQUALIFIED_OSOBISTY, 1 otherwise, 3 on failure.
      if (signingProperties.getKeyCertInfo().getCertificateType() == SupportedCertificateType.QUALIFIED) {
        signingResult.setResult(0);
      }
      else if (signingProperties.getKeyCertInfo().getCertificateType() == SupportedCertificateType.NONQUALIFIED_OSOBISTY) {
            signingResult.setResult(2);
      }
      else {
        signingResult.setResult(1);
      }
      
      signingResult.setCertPath(ASN1Utils.buildCertPath(
        signingProperties.getKeyCertInfo()
        .getCertDecoded(), 
        signingProperties.getLocalStore(), 
        new CertificateInfoWrapperFactory()));
      
      signingResult.setTextReport(logger.toString());
      endAction(5);
    } catch (PasswordException pe) {
      signingResult.setResult(3);
      signingResult.setFailMessage(pe.getMessage(), pe.getCode());
      LogDispatcher.log(pe.getMessage());
    } catch (Exception e) {
      e.printStackTrace();
      ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
      PrintStream ps = new PrintStream(baos);
      e.printStackTrace(ps);
      
      if (e.getMessage() != null) {
        signingResult.setFailMessage(e.getMessage(), 2999);
      }
      try {
        signingResult.setStackTrace(new String(baos.toByteArray(), TEXTS[7]));
      } catch (UnsupportedEncodingException e2) {
        signingResult.setStackTrace(new String(baos.toByteArray()));
      } 
      signingResult.setResult(3);
      if ((e.getMessage() != null) && (e.getMessage().length() > 0)) {
        signingResult.setFailMessage(e.getMessage(), 2999);
      }
      LogDispatcher.log(e.getMessage());
    } finally {

      signingResult.setTextReport(logger.toString());
    }
    return signingResult;
  }

  /**
   * 
   * @param tbs data
   * @param signingProperties dane
   * @return wynik podpisania
   * @throws PasswordException hasla
   * @throws Exception wyjątek
   */
  public byte[] createSignature(TbsCertificate tbs, 
    SigningProperties signingProperties) throws PasswordException, Exception {
    // Signs a TBS certificate structure and returns the raw signature bytes instead of a wrapper.
    // Exceptions reach the caller, and endAction runs only on success.
    beginAction(5);
    byte[] signature = null;
    // Only ELS types are accepted, and they are handled by xadesSigner.signContent.
    if (signingProperties.getSignatureType().isELS()) {
      signature = xadesSigner.signContent(tbs, signingProperties);
      endAction(5);
      return signature;
    }
    // Any other type throws; beginAction has already run, and endAction is not called.
    throw new Exception(MessageManager.getMessage(TEXTS[4]));
  }

  /**
   * 
   * @param tbs data
   * @param signingProperties dane
   * @throws PasswordException hasla
   * @throws Exception wyjątek
   * @return tablica
   */
  public byte[] createSignature(AsnRecord tbs, SigningProperties signingProperties)
    throws PasswordException, Exception
  {
    // Signs an ASN.1 record and returns the raw bytes. Only ELD types are accepted, through
    // padesSigner; exceptions propagate to the caller as in the TBS overload.
    beginAction(5);
    byte[] signature = null;
    if (signingProperties.getSignatureType().isELD()) {
      signature = padesSigner.signContent(tbs, signingProperties);
      endAction(5);
      return signature;
    }
    // A non-ELD type throws after beginAction, without a matching endAction.
    throw new Exception(MessageManager.getMessage(TEXTS[5]));
  }
  
  /**
   * Wstępna weryfikacja certyfikatu podpisującego, jeśli jest włączona w ustawieniach SDK.
   */
  private void preVerifyCertificate(SigningProperties signingProperties) throws VerificationException {
    // Does nothing unless the SDK setting enables pre-verification, in which case a rejected
    // certificate surfaces as a VerificationException.
    if (SdkSettings.isPreVerifySignature()) {
      VerifyingProperties verifyingProperties = new VerifyingProperties();
      verifyingProperties.setLocalStore(signingProperties.getLocalStore());
      VerifyingResultWrapper result = new VerifyingResultWrapper();
      // The verification properties carry only the signer's local store, the check uses the
      // current time, and the result wrapper is created only for this check and then dropped.
      RevocationChecker verifier = new RevocationChecker(verifyingProperties, new PublicProvider(), new GregorianCalendar().getTime(), result);
      // The check result is not returned; a rejection is reported only through a thrown
      // VerificationException.
      verifier.verifyCertificate(signingProperties.getKeyCertInfo().getCertDecoded(), true, 1, null);
  
    }
  }
}
