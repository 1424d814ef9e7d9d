/*
 * Adapts a set of signature engines to one calling API: the constructor builds one engine per
 * signature format and wires them to the shared password container and certificate info factory,
 * then each createSignature-style call picks an engine from the signature type and flags in
 * SigningProperties. The four methods that return SigningResultWrapper share one shape: install a
 * fresh TextLogger as the secondary log sink, run the engine, map the certificate type to a result
 * code, attach the certificate path and captured log text, and turn every caught failure into
 * result code 3. The byte-array overloads skip the wrapper and let exceptions reach the caller.
 * The last wrapper built is kept in a field and exposed through getSigningResultWrapper.
 */
package pl.com.galmelix.crypto.library.adapters;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.GregorianCalendar;
import java.util.logging.Level;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.codec.RequestData;
import pl.com.galmelix.codec.SiteSource;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.library.interfaces.ILogger;
import pl.com.galmelix.crypto.library.interfaces.ProgressListener;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.TextLogger;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.log.AppLogger;
import pl.com.galmelix.log.LogEvent;
import pl.com.galmelix.settings.Config;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.crypto.common.utils.VerificationException;
import pl.com.galmelix.signing.CmsSigner;
import pl.com.galmelix.signature.creation.CounterSigner;
import pl.com.galmelix.signing.DocumentSigner;
import pl.com.galmelix.signature.creation.EldSigner;
import pl.com.galmelix.signature.creation.ElnSigner;
import pl.com.galmelix.signature.creation.ElsSigner;
import pl.com.galmelix.signing.PadesSigner;
import pl.com.galmelix.transport.ContentSource;
import pl.com.galmelix.transport.ResponseBuffer;
import pl.com.galmelix.xml.cerber.signing.core.CerberSigner;
import pl.com.galmelix.xml.signing.XadesSigner;
import pl.com.galmelix.xml.signing.XmlDsigSigner;
import pl.com.galmelix.xml.signing.XmlSigner;

/**
 *
 * SigningAdapter adapter for signing library 
 *
 */
public class SigningAdapter extends BaseAdapter {

  /**
   * One engine per format, created once in the constructor and reused on every call, so each
   * engine lives as long as the adapter and keeps whatever listeners and result wrapper were last
   * given to it.
   */
  private XadesSigner xadesSigner = null;
  private CmsSigner padesSigner = null;
  private CounterSigner counterSigner = null;
  private DocumentSigner parallelSigner = null;
  private ElsSigner elsSigner = null;
  private EldSigner eldSigner = null;
  private ElnSigner elnSigner = null;
  private CerberSigner cerberSigner = null;
  private XmlSigner envelopedSigner = null;
  private PadesSigner asicscSigner = null;
  private XmlDsigSigner xmlDsigSigner = null;

  /**
   * Replaced by a fresh wrapper at the start of each wrapper-returning signing call, so it always
   * reflects the most recent such call, whether it succeeded or failed.
   */
  private SigningResultWrapper signingResult;

  /**
   * Message keys and charset names looked up by index below; index 7 and index 0 are passed as
   * charset names to new String, the others go through MessageManager.getMessage.
   */
  private static final String[] TEXTS;

  // decodes the packed texts used by this class
  static {
    String[] texts = new String[8];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    // The first chunk is 5 characters long; every later chunk length is read from the character
    // that follows the previous chunk.
    int chunkLength = 5;
    // Starts at -1 because the loop increments before reading, so the first chunk begins at index
    // 0.
    int position = -1;
    // The XOR key is 17 for the first packed string and switches to 23 for the second.
    int key = 17;
    boolean secondPart = false;
    int[] mask = {60, 65, 3, 107, 27, 113, 117};
    while (true) {
      position++;
      // With position p and length n, the chunk is characters p to p+n-1; for the first pass that
      // is indexes 0 to 4.
      char[] chars = packed.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        // Each character is XORed with the key combined with a mask entry picked by the
        // character's index modulo 7, so the mask repeats every seven characters of a chunk.
        chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
        index++;
      } while (index < chars.length);
      // Interned so equal decoded strings share one instance; count advances once per chunk,
      // filling the 8-slot array in order.
      texts[count++] = new String(chars).intern();
      // After this step position points at the length character for the next chunk; the next loop
      // turn increments past it. Example: after the first chunk (0 to 4), the length is read at 5
      // and the next chunk starts at 6.
      position += chunkLength;
      if (position < packedLength) {
        chunkLength = packed.charAt(position);
      } else if (!secondPart) {
        secondPart = true;
        packed = "";
        packedLength = packed.length();
        chunkLength = 30;
        position = -1;
        key = 23;
      } else {
        break;
      }
    }
    TEXTS = texts;
  }

  /**
   * Returns the wrapper from the most recent file, stream, counter or parallel call; it is null
   * until one of those has run.
   */
  public SigningResultWrapper getSigningResultWrapper() {
    return signingResult;
  }

  /**
   * Constructor
   *
   * @param passContainer general password container
   */
  public SigningAdapter(PasswordContainer passContainer) {
    // passwordContainer and certificateInfoFactory are inherited fields; the factory must already
    // be set when this constructor runs, because it is handed to most engines below.
    this.passwordContainer = passContainer;

    // Built first because the XAdES and enveloped XML engines receive this same instance through
    // setXmlDsigSigner further down.
    xmlDsigSigner = new XmlDsigSigner();
    xmlDsigSigner.setCertificateInfoFactory(certificateInfoFactory);
    xmlDsigSigner.setPasswordContainer(passContainer);

    xadesSigner = new XadesSigner();
    xadesSigner.setCertificateInfoFactory(certificateInfoFactory);
    xadesSigner.setPasswordContainer(passContainer);
    xadesSigner.setXmlDsigSigner(xmlDsigSigner);

    padesSigner = new CmsSigner();
    padesSigner.setCertificateInfoFactory(certificateInfoFactory);
    padesSigner.setPasswordContainer(passContainer);

    counterSigner = new CounterSigner();
    counterSigner.setCertificateInfoFactory(certificateInfoFactory);
    counterSigner.setPasswordContainer(passContainer);

    parallelSigner = new DocumentSigner();
    parallelSigner.setCertificateInfoFactory(certificateInfoFactory);
    parallelSigner.setPasswordContainer(passContainer);
    
    asicscSigner = new PadesSigner();
    asicscSigner.setCertificateInfoFactory(certificateInfoFactory);
    asicscSigner.setPasswordContainer(passContainer);

    // The ELS, ELD, ELN and Cerber engines receive only the password container, never the
    // certificate info factory.
    elsSigner = new ElsSigner();
    elsSigner.setPasswordContainer(passContainer);

    eldSigner = new EldSigner();
    eldSigner.setPasswordContainer(passContainer);

    elnSigner = new ElnSigner();
    elnSigner.setPasswordContainer(passContainer);

    cerberSigner = new CerberSigner();
    cerberSigner.setPasswordContainer(passContainer);

    envelopedSigner = new XmlSigner();
    envelopedSigner.setCertificateInfoFactory(certificateInfoFactory);
    envelopedSigner.setPasswordContainer(passContainer);
    envelopedSigner.setXmlDsigSigner(xmlDsigSigner);

  }
  
  /**
   * Constructor
   *
   * @param passContainer general password container
   * @param logger - primary logger
   */
  public SigningAdapter(PasswordContainer passContainer, ILogger logger) {
    // Runs the full engine setup first, then installs the logger through LogDispatcher's static
    // setter, so the setting applies beyond this adapter instance.
    this(passContainer);
    LogDispatcher.setPrimaryLogger(logger);
  }

  /**
   * add action listener
   *
   * @param listener action listener
   */
  public void addActionListener(ProgressListener listener) {
    // The same listener is registered on all eleven engines, so progress events from whichever
    // engine a later call picks reach it.
    xadesSigner.addActionListener(listener);
    padesSigner.addActionListener(listener);
    counterSigner.addActionListener(listener);
    parallelSigner.addActionListener(listener);
    asicscSigner.addActionListener(listener);
    elsSigner.addActionListener(listener);
    eldSigner.addActionListener(listener);
    elnSigner.addActionListener(listener);
    cerberSigner.addActionListener(listener);
    envelopedSigner.addActionListener(listener);
    xmlDsigSigner.addActionListener(listener);
    // Also stores the listener in the inherited state, which the notifyStarted and notifyFinished
    // calls in the signing methods go through.
    setListener(listener);
  }

  /**
   * signs file
   *
   * @param dataPath the path to the file with data to sign
   * @param signaturePath signature path
   * @param signingProperties signature properties
   * @return pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper
   */
  public SigningResultWrapper createSignature(URI dataPath, URI signaturePath, SigningProperties signingProperties) {
    String message;
    TextLogger logger = new TextLogger();
    // A new TextLogger per call collects the log lines of this run only; its text becomes the
    // wrapper's text report.
    LogDispatcher.setSecondaryLogger(logger);
    // The data location is written into the caller's properties object, so the caller's instance
    // is changed by this call.
    signingProperties.setDataLocation(dataPath);

    signingResult = new SigningResultWrapper();
    try {
      // Runs before any progress notification; a VerificationException thrown here lands in the
      // first catch with result code 3 and no engine runs.
      checkKeyCertificate(signingProperties);
      notifyStarted(5);
      AppLogger.logEvent(Level.INFO, LogEvent.SIGNATURE_PROCESS_START);
      signingResult.setDataToSign(dataPath);
      signingResult.setSignatureType(signingProperties.getSignatureType());
      // ASiC types also set the asic flag on the properties so the chosen engine can see it.
      boolean asic = signingProperties.getSignatureType().isASIC();
      if (asic) {
        signingProperties.setAsic(true);
      }
      // The tests run in order and the first match wins. Example: a XAdES type with the
      // properties' enveloped flag set fails the first clause here, is not PKCS7, ASiC or PAdES,
      // and so reaches the enveloped XML engine further down. Any type matching none of the tests
      // goes to the Cerber engine.
      if ((signingProperties.getSignatureType().isXAdES() && (!signingProperties.isEnveloped()))
              || (signingProperties.getSignatureType().isXMLDSIG() && (!signingProperties.getSignatureType().isEnveloped()))
              || signingProperties.getSignatureType().isASICSXAdES()) {
        xadesSigner.setSigningResult(signingResult);
        xadesSigner.signFile(dataPath, signaturePath, signingProperties);
      } else if (signingProperties.getSignatureType().isPKCS7() || signingProperties.getSignatureType().isASICSCAdES()) {
        // Within the PKCS7 and ASiC-CAdES branch, the counter-signature flag is checked before the
        // parallel flag, so when both are set only a counter-signature is made.
        if (signingProperties.isCounterSignature()) {
          counterSigner.setSigningResult(signingResult);
          counterSigner.signFile(dataPath, signaturePath, signingProperties);
        } else if (signingProperties.isParallelSignature()) {
          parallelSigner.setSigningResult(signingResult);
          parallelSigner.sign(dataPath, signaturePath, signingProperties);
        } else {
          padesSigner.setSigningResult(signingResult);
          padesSigner.signFile(dataPath, signaturePath, signingProperties);
        }
      } else if (signingProperties.getSignatureType().isPADES()) {
        // PAdES types go to the PadesSigner held in asicscSigner.
        asicscSigner.setSigningResult(signingResult);
        asicscSigner.signFile(dataPath, signaturePath, signingProperties);
      } else if (signingProperties.getSignatureType().isEnveloped() || signingProperties.isEnveloped()) {
        // This enveloped test comes before the ELS, ELD and ELN tests here, the reverse of the
        // order used in the stream overload.
        envelopedSigner.setSigningResult(signingResult);
        envelopedSigner.sign(dataPath, signaturePath, signingProperties);
      } else if (signingProperties.getSignatureType().isELS()) {
        elsSigner.setSigningResult(signingResult);
        elsSigner.signFile(dataPath, signaturePath, signingProperties);
      } else if (signingProperties.getSignatureType().isELD()) {
        eldSigner.setSigningResult(signingResult);
        eldSigner.signFile(dataPath, signaturePath, signingProperties);
      } else if (signingProperties.getSignatureType().isELN()) {
        elnSigner.setSigningResult(signingResult);
        elnSigner.signFile(dataPath, signaturePath, signingProperties);
      } else {
        cerberSigner.setSigningResult(signingResult);
        cerberSigner.signFile(dataPath, signaturePath, signingProperties);
      }
      // Set only after the engine returned normally; on failure the wrapper carries no signature
      // file.
      signingResult.setSignatureFile(signaturePath);
      int result;

      // Result code from the signing certificate's type: 0 for QUALIFIED, 2 for
      // NONQUALIFIED_OSOBISTY, 1 for any other type; failures below use 3.
      if (signingProperties.getKeyCertInfo().getCertificateType() == SupportedCertificateType.QUALIFIED) {
        // Certificate qualified
        result = 0;
      } else if (signingProperties.getKeyCertInfo().getCertificateType() == SupportedCertificateType.NONQUALIFIED_OSOBISTY) {
        // Certificate Osobisty
        result = 2;
      } else {
        // other certificate type
        result = 1;
      }
      signingResult.setResult(result);

      // Builds the certificate chain from the signing certificate and the local store given in the
      // properties; an exception here still turns the whole call into a failure.
      signingResult.setCertPath(ASN1Utils.buildCertPath(signingProperties.getKeyCertInfo().getCertDecoded(),
              signingProperties.getLocalStore(), new CertificateInfoWrapperFactory()));
      signingResult.setTextReport(logger.toString());

      // Reached only on success, so listeners see a finish event only when signing completed.
      notifyFinished(5);

    } catch (VerificationException ex) {
      // A failed certificate check keeps the exception's own code as the failure code.
      signingResult.setResult(3);
      signingResult.setFailMessage(ex.getMessage(), ex.getCode());
      LogDispatcher.log(ex.getMessage());
      AppLogger.logEvent(Level.INFO, LogEvent.CERTIFICATE_SET_CANCEL);
    } catch (PasswordException ex) {
      signingResult.setResult(3);
      // A PasswordException without a message gets failure code 3003 and a message looked up
      // through TEXTS[4], while a different key, TEXTS[1], is used for the log line.
      if (ex.getMessage() == null) {
        signingResult.setFailMessage(MessageManager.getMessage(TEXTS[4]), 3003);
        LogDispatcher.log(MessageManager.getMessage(TEXTS[1]));
      } else {
        signingResult.setFailMessage(ex.getMessage(), ex.getCode());
        message = ex.getMessage();
        LogDispatcher.log(message);
      }
      AppLogger.logEvent(Level.INFO, LogEvent.PIN_CANCEL);
    } catch (Exception ex) {
      // The stack trace goes once to standard error and once into an in-memory buffer that is
      // stored in the wrapper.
      ex.printStackTrace();

      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      PrintStream ps = new PrintStream(baos);
      ex.printStackTrace(ps);
      if (ex.getMessage() != null) {
        signingResult.setFailMessage(ex.getMessage(), 2999);
      }
      try {
        // TEXTS[7] names the charset used to turn the captured bytes into text; if that charset is
        // not supported, the platform default charset is used instead.
        signingResult.setStackTrace(new String(baos.toByteArray(), TEXTS[7]));
      } catch (UnsupportedEncodingException ueex) {
        signingResult.setStackTrace(new String(baos.toByteArray()));
      }
      // Any other exception maps to result code 3 with the generic failure code 2999 whenever it
      // carries a message.
      signingResult.setResult(3);
      message = ex.getMessage();
      if (ex.getMessage() != null && ex.getMessage().length() > 0) {
        signingResult.setFailMessage(ex.getMessage(), 2999);
      }
      LogDispatcher.log(message);
    } finally {
      // Runs on every path, so even a failed call returns the log text gathered up to the failure.
      signingResult.setTextReport(logger.toString());
      AppLogger.logEvent(Level.INFO, LogEvent.SIGNATURE_PROCESS_END);
    }
    // Failures never propagate from this method; the caller must inspect the wrapper's result
    // code.
    return signingResult;
  }

  /**
   * signs stream
   *
   * @param dataSource data source
   * @param dataSink data sink
   * @param signingProperties signature properties
   * @return pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper
   */
  public SigningResultWrapper createSignature(ContentSource dataSource, ResponseBuffer dataSink, SigningProperties signingProperties) {
    String message;
    TextLogger logger = new TextLogger();
    // As in the file overload, this installs a fresh per-call sink, so log text from an earlier
    // call does not leak into this report.
    LogDispatcher.setSecondaryLogger(logger);

    signingResult = new SigningResultWrapper();
    try {
      // The same pre-check as the file overload; no data location or signature file is recorded
      // for streams.
      checkKeyCertificate(signingProperties);
      notifyStarted(5);
      AppLogger.logEvent(Level.INFO, LogEvent.SIGNATURE_PROCESS_START);
      signingResult.setSignatureType(signingProperties.getSignatureType());
      // The stream dispatch has no ASiC branches and tests CERBER explicitly. A type that matches
      // no test raises an exception with the TEXTS[2] message, which the generic catch turns into
      // result code 3.
      if (signingProperties.getSignatureType().isXAdES() && (!signingProperties.isEnveloped())
              || signingProperties.getSignatureType().isXMLDSIG() && (!signingProperties.getSignatureType().isEnveloped())) {
        xadesSigner.setSigningResult(signingResult);
        xadesSigner.signDocument(dataSource, dataSink, signingProperties);
      } else if (signingProperties.getSignatureType().isPKCS7()) {
        if (signingProperties.isCounterSignature()) {
          counterSigner.signStream(dataSource, dataSink, signingProperties);
        } else if (signingProperties.isParallelSignature()) {
          // The parallel engine here gets null as its first source and dataSource as the second
          // argument.
          parallelSigner.signParallel(null, dataSource, dataSink, signingProperties);
        } else {
          padesSigner.setSigningResult(signingResult);
          padesSigner.signTransport(dataSource, dataSink, signingProperties);
        }
      } else if (signingProperties.getSignatureType().isPADES()) {
        asicscSigner.setSigningResult(signingResult);
        asicscSigner.signTransport(dataSource, dataSink, signingProperties);
      } else if (signingProperties.getSignatureType().isCERBER()) {
        // Cerber is only picked for a CERBER type here, whereas the file overload uses it as the
        // fallback.
        cerberSigner.setSigningResult(signingResult);
        cerberSigner.signStream(dataSource, dataSink, signingProperties);
      } else if (signingProperties.getSignatureType().isELS()) {
        elsSigner.setSigningResult(signingResult);
        elsSigner.signStream(dataSource, dataSink, signingProperties);
      } else if (signingProperties.getSignatureType().isELD()) {
        eldSigner.setSigningResult(signingResult);
        eldSigner.signStream(dataSource, dataSink, signingProperties);
      } else if (signingProperties.getSignatureType().isELN()) {
        elnSigner.setSigningResult(signingResult);
        elnSigner.signStream(dataSource, dataSink, signingProperties);
      } else if (signingProperties.getSignatureType().isEnveloped() || signingProperties.isEnveloped()) {
        // Enveloped XML is tested last here, after the ELS, ELD and ELN branches.
        envelopedSigner.setSigningResult(signingResult);
        envelopedSigner.sign(dataSource, dataSink, signingProperties);
      } else {
        throw new Exception(MessageManager.getMessage(TEXTS[2]));
      }

      // Same certificate-type mapping as the file overload: 0, 2 or 1 on success.
      int result;
      if (signingProperties.getKeyCertInfo().getCertificateType() == SupportedCertificateType.QUALIFIED) {
        // Certificate qualified
        result = 0;
      } else if (signingProperties.getKeyCertInfo().getCertificateType() == SupportedCertificateType.NONQUALIFIED_OSOBISTY) {
        // Certificate Osobisty
        result = 2;
      } else {
        // other certificate type
        result = 1;
      }
      signingResult.setResult(result);

      // The certificate chain is built from the signing certificate and the local store, as in the
      // file overload.
      signingResult.setCertPath(ASN1Utils.buildCertPath(signingProperties.getKeyCertInfo().getCertDecoded(),
              signingProperties.getLocalStore(), new CertificateInfoWrapperFactory()));
      signingResult.setTextReport(logger.toString());

      notifyFinished(5);

    } catch (VerificationException ex) {
      // A certificate check failure keeps the exception's code and logs a certificate-set-cancel
      // event.
      signingResult.setResult(3);
      signingResult.setFailMessage(ex.getMessage(), ex.getCode());
      LogDispatcher.log(ex.getMessage());
      AppLogger.logEvent(Level.INFO, LogEvent.CERTIFICATE_SET_CANCEL);
    } catch (PasswordException ex) {
      // Unlike the file overload, a PasswordException without a message is not given a default
      // text or the 3003 code; its own message and code are used as they are.
      signingResult.setResult(3);
      signingResult.setFailMessage(ex.getMessage(), ex.getCode());
      LogDispatcher.log(ex.getMessage());
      AppLogger.logEvent(Level.INFO, LogEvent.PIN_CANCEL);
    } catch (Exception ex) {
      ex.printStackTrace();

      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      PrintStream ps = new PrintStream(baos);
      ex.printStackTrace(ps);
      if (ex.getMessage() != null) {
        signingResult.setFailMessage(ex.getMessage(), 2999);
      }
      try {
        // TEXTS[0] is passed as the charset name here, not TEXTS[7] as in the file overload.
        signingResult.setStackTrace(new String(baos.toByteArray(), TEXTS[0]));
      } catch (UnsupportedEncodingException ueex) {
        signingResult.setStackTrace(new String(baos.toByteArray()));
      }
      signingResult.setResult(3);
      message = ex.getMessage();
      if (ex.getMessage() != null && ex.getMessage().length() > 0) {
        signingResult.setFailMessage(ex.getMessage(), 2999);
      }
      LogDispatcher.log(message);
    } finally {
      // Always attaches the captured log text and logs the process-end event, on success and
      // failure alike.
      signingResult.setTextReport(logger.toString());
      AppLogger.logEvent(Level.INFO, LogEvent.SIGNATURE_PROCESS_END);
    }
    // As in the file overload, failures are reported only through the wrapper's result code and
    // fail message.
    return signingResult;
  }

  /**
   * signs stream as counter signature
   *
   * @param dataSource data source
   * @param dataTarget data sink
   * @param outputFile output file
   * @param signingProperties signature properties
   * @return pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper
   */
  public SigningResultWrapper createCounterSignature(ContentSource dataSource, ResponseBuffer dataTarget,
          String outputFile, SigningProperties signingProperties) {
    String message;
    TextLogger logger = new TextLogger();
    LogDispatcher.setSecondaryLogger(logger);

    // This method does not run checkKeyCertificate and logs no process start or end events, unlike
    // the createSignature overloads.
    signingResult = new SigningResultWrapper();
    try {
      // Progress is reported as started before the type is checked.
      notifyStarted(5);
      signingResult.setSignatureType(signingProperties.getSignatureType());
      // Only XAdES and PKCS7 types are accepted; XAdES counter-signing also receives the output
      // file name.
      boolean xAdES = signingProperties.getSignatureType().isXAdES();
      if (xAdES) {
        xadesSigner.setSigningResult(signingResult);
        xadesSigner.counterSign(dataSource, dataTarget, outputFile, signingProperties);
      } else if (signingProperties.getSignatureType().isPKCS7()) {
        counterSigner.setSigningResult(signingResult);
        counterSigner.signStream(dataSource, dataTarget, signingProperties);
      } else {
        // Any other type is rejected with the TEXTS[3] message and becomes result code 3 in the
        // generic catch.
        throw new Exception(MessageManager.getMessage(TEXTS[3]));
      }
      // Certificate-type result mapping as above: 0 qualified, 2 NONQUALIFIED_OSOBISTY, 1
      // otherwise.
      int result;
      if (signingProperties.getKeyCertInfo().getCertificateType() == SupportedCertificateType.QUALIFIED) {
        // Certificate qualified
        result = 0;
      } else if (signingProperties.getKeyCertInfo().getCertificateType() == SupportedCertificateType.NONQUALIFIED_OSOBISTY) {
        // Certificate Osobisty
        result = 2;
      } else {
        // other certificate type
        result = 1;
      }
      signingResult.setResult(result);

      signingResult.setCertPath(ASN1Utils.buildCertPath(signingProperties.getKeyCertInfo().getCertDecoded(),
              signingProperties.getLocalStore(), new CertificateInfoWrapperFactory()));
      signingResult.setTextReport(logger.toString());

      notifyFinished(5);

    } catch (PasswordException ex) {
      // There is no separate VerificationException branch here; any exception other than
      // PasswordException goes through the generic catch with code 2999.
      signingResult.setResult(3);
      signingResult.setFailMessage(ex.getMessage(), ex.getCode());
      LogDispatcher.log(ex.getMessage());
    } catch (Exception ex) {

      // This catch does not print the trace to standard error; it is only captured into the
      // wrapper.
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      PrintStream ps = new PrintStream(baos);
      ex.printStackTrace(ps);
      if (ex.getMessage() != null) {
        signingResult.setFailMessage(ex.getMessage(), 2999);
      }
      try {
        signingResult.setStackTrace(new String(baos.toByteArray(), TEXTS[0]));
      } catch (UnsupportedEncodingException ueex) {
        signingResult.setStackTrace(new String(baos.toByteArray()));
      }
      signingResult.setResult(3);
      message = ex.getMessage();
      if (ex.getMessage() != null && ex.getMessage().length() > 0) {
        signingResult.setFailMessage(ex.getMessage(), 2999);
      }
      LogDispatcher.log(message);
    } finally {
      // Only the text report is set in finally; no application event is logged.
      signingResult.setTextReport(logger.toString());
    }
    return signingResult;
  }

  /**
   * signs stream as parallel signature
   *
   * @param dataSource data source
   * @param dataSink data sink
   * @param dataTarget data target
   * @param signingProperties signature properties
   * @return pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper
   */
  public SigningResultWrapper createParallelSignature(ContentSource dataSource,
          ContentSource dataSink, ResponseBuffer dataTarget, SigningProperties signingProperties) {
    String message;
    TextLogger logger = new TextLogger();
    LogDispatcher.setSecondaryLogger(logger);

    // Like the counter-signature method, this skips the certificate pre-check and the application
    // start and end events.
    signingResult = new SigningResultWrapper();
    try {
      notifyStarted(5);
      signingResult.setSignatureType(signingProperties.getSignatureType());

      // Only PKCS7 types reach the parallel engine, with log lines from TEXTS[6] before the call
      // and TEXTS[5] after it.
      if (signingProperties.getSignatureType().isPKCS7()) {
        LogDispatcher.log(MessageManager.getMessage(TEXTS[6]));
        parallelSigner.setSigningResult(signingResult);
        // The second argument, named dataSink, is a ContentSource read by the engine alongside
        // dataSource, while dataTarget receives the output.
        parallelSigner.signParallel(dataSource, dataSink, dataTarget, signingProperties);
        LogDispatcher.log(MessageManager.getMessage(TEXTS[5]));
      }

      // The result code again comes from the certificate type, so it is set by this mapping even
      // when no engine call was made above.
      int result;
      if (signingProperties.getKeyCertInfo().getCertificateType() == SupportedCertificateType.QUALIFIED) {
        // Certificate qualified
        result = 0;
      } else if (signingProperties.getKeyCertInfo().getCertificateType() == SupportedCertificateType.NONQUALIFIED_OSOBISTY) {
        // Certificate Osobisty
        result = 2;
      } else {
        // other certificate type
        result = 1;
      }
      signingResult.setResult(result);

      signingResult.setCertPath(ASN1Utils.buildCertPath(signingProperties.getKeyCertInfo().getCertDecoded(),
              signingProperties.getLocalStore(), new CertificateInfoWrapperFactory()));
      signingResult.setTextReport(logger.toString());

      notifyFinished(5);

    } catch (PasswordException ex) {
      // A PasswordException keeps its own message and code; no default message is supplied when it
      // has none.
      signingResult.setResult(3);
      signingResult.setFailMessage(ex.getMessage(), ex.getCode());
      LogDispatcher.log(ex.getMessage());
    } catch (Exception ex) {
      ex.printStackTrace();

      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      PrintStream ps = new PrintStream(baos);
      ex.printStackTrace(ps);
      if (ex.getMessage() != null) {
        signingResult.setFailMessage(ex.getMessage(), 2999);
      }
      try {
        // TEXTS[0] is passed as the charset name for the captured trace.
        signingResult.setStackTrace(new String(baos.toByteArray(), TEXTS[0]));
      } catch (UnsupportedEncodingException ueex) {
        signingResult.setStackTrace(new String(baos.toByteArray()));
      }
      signingResult.setResult(3);
      message = ex.getMessage();
      if (ex.getMessage() != null && ex.getMessage().length() > 0) {
        signingResult.setFailMessage(ex.getMessage(), 2999);
      }
      LogDispatcher.log(message);
    } finally {
      // Always attaches the captured log text, on success and failure alike.
      signingResult.setTextReport(logger.toString());
    }
    return signingResult;
  }

  /**
   * create ELS signature
   *
   * @param requestData the access to data source to sign
   * @param els signing properties
   * @return byte[] signature
   * @throws PasswordException
   * @throws Exception
   */
  public byte[] createSignature(RequestData requestData, SigningProperties els)
          throws PasswordException, Exception {
    // No wrapper, no secondary logger and no catch here: PasswordException and other exceptions
    // reach the caller directly.
    notifyStarted(5);
    byte[] result = null;
    // Only ELS properties are accepted; notifyFinished runs only after the engine returns a
    // result.
    if (els.getSignatureType().isELS()) {
      result = elsSigner.sign(requestData, els);

      notifyFinished(5);
    } else {
      // Any non-ELS type raises an exception with the TEXTS[2] message, the same key used for
      // unsupported types in the stream overload.
      throw new Exception(MessageManager.getMessage(TEXTS[2]));
    }
    return result;
  }

  /**
   * create ELD signature
   *
   * @param document document to sign
   * @param properties ELD signing properties
   * @return byte[] signature
   * @throws PasswordException
   * @throws Exception
   */
  public byte[] createSignature(SiteSource document, SigningProperties properties)
          throws PasswordException, Exception {
    // Same shape as the RequestData overload, but for ELD; exceptions propagate to the caller.
    notifyStarted(5);
    byte[] result = null;
    // Only ELD properties are accepted; the engine's byte array is returned unchanged.
    if (properties.getSignatureType().isELD()) {
      result = eldSigner.sign(document, properties);

      notifyFinished(5);
    } else {
      throw new Exception(MessageManager.getMessage(TEXTS[2]));
    }
    return result;
  }

  /**
   * check if key and certificate is analyzed correctly
   *
   * @param sp signature properties to configure signature process
   * @throws VerificationException
   */
  private void checkKeyCertificate(SigningProperties sp) throws VerificationException {
    // The revocation check runs only when Config reports compact mode; otherwise this method does
    // nothing and signing proceeds unchecked.
    if (Config.isCompact()) {
      // A throwaway VerifyingProperties carries only the local store from the signing properties,
      // and a throwaway result wrapper collects the checker's output, which this method discards.
      VerifyingProperties vp = new VerifyingProperties();
      vp.setLocalStore(sp.getLocalStore());
      VerifyingResultWrapper vrw = new VerifyingResultWrapper();
      // Verifies the signing certificate as of the current time; the method returns normally
      // unless the checker throws VerificationException, which callers turn into result code 3.
      new RevocationChecker(vp, new PublicProvider(),
              new GregorianCalendar().getTime(), vrw).
              verify(sp.getKeyCertInfo().getCertDecoded(), true, 1, null);
    }
  }
}
