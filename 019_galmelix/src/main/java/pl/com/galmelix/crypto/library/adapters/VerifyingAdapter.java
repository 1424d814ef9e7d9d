/*
 * Checks electronic signatures on a document named by a URI and records the outcome in a
 * VerifyingResultWrapper. verifyData detects the signature format, parses the signatures and sends
 * the chosen ones to one of three verifiers (XML, PKCS#7, PAdES). The three verifiers share this
 * adapter's certificate-info factory, listeners and public provider. After a signature passes, a
 * saveSignature overload may write it back to the URI when the properties request a newer
 * signature type. The verifySignature and verifyPAdESSignature methods run one already-parsed
 * signature through its verifier, with no format detection and no exception handling. Each run
 * replaces the stored wrapper, and failures overwrite failMessage and failCode, so one instance
 * holds only the latest run's state.
 */
package pl.com.galmelix.crypto.library.adapters;

import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkcs7.ContentInfo;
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

import javax.xml.parsers.ParserConfigurationException;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import pl.com.galmelix.smime.SignedDataBuffer;
import pl.com.galmelix.smime.SignedDataException;
import pl.com.galmelix.crypto.common.utils.CryptoUtilsException;
import pl.com.galmelix.crypto.common.utils.DocumentSource;
import pl.com.galmelix.crypto.common.utils.FileUtils;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureDetector;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.interfaces.ExportCallback;
import pl.com.galmelix.crypto.library.interfaces.ILogger;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.TextReportBuffer;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider2;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.d.CertificateLocator;
import pl.com.galmelix.envelope.Pkcs7SignatureVerifier;
import pl.com.galmelix.envelope.PadesSignatureVerifier;
import pl.com.galmelix.envelope.EnvelopeException;
import pl.com.galmelix.envelope.SignatureVerificationException;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.TextDecoder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlFilter;
import pl.com.galmelix.xml.XmlTempFile;
import pl.com.galmelix.xml.reference.XmlSignatureVerifier;
import pl.com.galmelix.xml.signature.XmlSignature;

/**
 * Adapter dla weryfikacji dokumentu podpisanego podpisem elektronicznym.
 */
public class VerifyingAdapter extends ListenerAdapter {
  /**
   * The three verifiers are created in each constructor and share the factory below. They receive
   * the current properties and result wrapper before every verification.
   */
  private XmlSignatureVerifier xmlVerifier = null;
  private Pkcs7SignatureVerifier pkcs7Verifier = null;
  private PadesSignatureVerifier padesVerifier = null;
  /**
   * Created with the adapter and passed to every verifier in the constructors, so all three build
   * certificate details through the same factory object.
   */
  private CertificateInfoWrapperFactory certificateInfoWrapperFactory = new CertificateInfoWrapperFactory();
  /**
   * Copied from the verifier only when a signature check returns false. Exceptions caught in
   * verifyData go to the result wrapper instead, and leave these fields at their reset values.
   */
  private String failMessage = "";
  private int failCode = -1;
  private CertificateLocator tslFacade;

  /**
   * Filled once in the static initializer. Entry 0 is a temp-file argument, entry 1 a URI scheme
   * to compare against, entry 2 an exception message, entry 3 a charset name for stack traces, and
   * entries 4 and 5 are MessageManager keys.
   */
  private static final String[] STRINGS;

  static {
    String[] strings = new String[6];
    strings[0] = decode("");
    strings[1] = decode("");
    strings[2] = decode("");
    strings[3] = decode("");
    strings[4] = decode("");
    strings[5] = decode("");
    STRINGS = strings;
  }

  /**
   * Odkodowanie napisu zapisanego w klasie (XOR z cyklicznym kluczem).
   */
  private static String decode(String encoded) {
    // Each character is XORed with one of five keys, chosen by its position modulo 5. For example,
    // the character at index 7 uses the key in case 2, because 7 % 5 = 2. Applying the same key
    // cycle twice gives back the input.
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 22;
          break;
        case 1:
          key = 103;
          break;
        case 2:
          key = 82;
          break;
        case 3:
          key = 39;
          break;
        default:
          key = 86;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    // intern() returns the pooled instance, so equal decoded texts share one String object.
    return new String(chars).intern();
  }

  /**
   * Metoda zwraca informacje o statusie certyfikatu w liœcie TSL
   */
  public CertificateLocator getTslFacade() {
    return tslFacade;
  }

  /**
   * Metoda ustawia informacje o statusie certyfikatu w liœcie TSL
   */
  public void setTslFacade(CertificateLocator tslFacade) {
    this.tslFacade = tslFacade;
  }

  /**
   * Replaced by a new wrapper at the start of verifyData and of each verifySignature or
   * verifyPAdESSignature call, so the getter returns the result of the most recent run.
   */
  private VerifyingResultWrapper verifyingResultWrapper;

  /**
   * Metoda zwraca rezultat ostatniego przeprowadzonego procesu weryfikacji.
   */
  public VerifyingResultWrapper getVerifyingResultWrapper() {
    return verifyingResultWrapper;
  }

  /**
   * Metoda zwraca komunikat o niepowodzeniu.
   */
  public String getFailMessage() {
    return failMessage;
  }

  /**
   * Kod b³êdu weryfikacji
   *
   * @return Kod b³êdu
   */
  public int getFailCode() {
    return failCode;
  }

  /**
   * Konstruktor domyœlny. Tworzy i inicjalizuje wystapienie klasy VerifyingAdapter.
   */
  public VerifyingAdapter() {
    // All three constructors build the verifiers the same way. The other two first register a
    // password handler, and the last one also installs a logger.
    xmlVerifier = new XmlSignatureVerifier();
    xmlVerifier.setCertificateInfoWrapperFactory(certificateInfoWrapperFactory);

    pkcs7Verifier = new Pkcs7SignatureVerifier();
    pkcs7Verifier.setCertificateInfoWrapperFactory(certificateInfoWrapperFactory);

    padesVerifier = new PadesSignatureVerifier();
    padesVerifier.setCertificateInfoWrapperFactory(certificateInfoWrapperFactory);
  }

  /**
   * Konstruktor wykorzystuj¹cy konstruktor domyœlny, dodaj¹c odpowiedni¹ obs³ugê hase³
   * do kontenerów.
   *
   * @param passwordProvider IPasswordHandler
   */
  public VerifyingAdapter(IPasswordHandler passwordProvider) {
    // getInstance registers the handler with the PasswordContainer singleton. The returned
    // instance is discarded, so the call is made only for that effect, and it runs before any
    // verifier is built.
    PasswordContainer.getInstance(passwordProvider);

    xmlVerifier = new XmlSignatureVerifier();
    xmlVerifier.setCertificateInfoWrapperFactory(certificateInfoWrapperFactory);

    pkcs7Verifier = new Pkcs7SignatureVerifier();
    pkcs7Verifier.setCertificateInfoWrapperFactory(certificateInfoWrapperFactory);

    padesVerifier = new PadesSignatureVerifier();
    padesVerifier.setCertificateInfoWrapperFactory(certificateInfoWrapperFactory);
  }

  /**
   * Konstruktor domyœlny do którego mo¿na przekazaæ odpowiedni¹ konfiguracje
   * i obs³ugê hase³.
   *
   * @param handler    Implementacja delegata IPasswordHandler.
   * @param logger     Implementacja delegata ILogger.
   */
  public VerifyingAdapter(IPasswordHandler handler, ILogger logger) {
    PasswordContainer.getInstance(handler);

    xmlVerifier = new XmlSignatureVerifier();
    xmlVerifier.setCertificateInfoWrapperFactory(certificateInfoWrapperFactory);

    pkcs7Verifier = new Pkcs7SignatureVerifier();
    pkcs7Verifier.setCertificateInfoWrapperFactory(certificateInfoWrapperFactory);

    padesVerifier = new PadesSignatureVerifier();
    padesVerifier.setCertificateInfoWrapperFactory(certificateInfoWrapperFactory);

    // The logger is passed to the static Log class rather than stored in this adapter.
    Log.setLogger(logger);
  }

  /**
   * Metoda rejestruje obiekt implementuj¹cy interfejs ActionListener.
   *
   * @param actionListener Obiekt implementuj¹cy interfejs ActionListener.
   */
  public void addActionListener(ExportCallback actionListener) {
    // The same callback goes to each verifier and to the inherited listener slot. Events from
    // every signature format, and the reportStart/reportEnd calls in this class, can then reach
    // it.
    xmlVerifier.addActionListener(actionListener);
    pkcs7Verifier.addActionListener(actionListener);
    padesVerifier.addActionListener(actionListener);
    setListener(actionListener);
  }

  /**
   * Ustawia publicznego dostawcê kryptograficznego
   *
   * @param provider CryptoProvider
   */
  public void setPublicProvider(CryptoProvider2 provider) {
    // Forwarded to all three verifiers; the adapter keeps no reference of its own.
    xmlVerifier.setPublicProvider(provider);
    pkcs7Verifier.setPublicProvider(provider);
    padesVerifier.setPublicProvider(provider);
  }

  /**
   * Metoda weryfikuje dokument podpisany podpisem elektronicznym.
   *
   * @param uri        URI weryfikowanego dokumentu.
   * @param properties W³aœciwoœci weryfikacji.
   * @return Obiekt wynikowy weryfikacji.
   */
  public VerifyingResultWrapper verifyData(URI uri, VerifyingProperties properties) {
    // A fresh TextReportBuffer becomes Log's fallback logger for this run. Its toString() is
    // stored as the wrapper's text report in the finally block, whatever the outcome.
    TextReportBuffer logger = new TextReportBuffer();
    Log.setFallbackLogger(logger);

    verifyingResultWrapper = new VerifyingResultWrapper();

    verifyingResultWrapper.setDataToVerify(uri);

    // properties must be non-null. It is read here, outside the try block, so a null value throws
    // out of the method instead of being reported in the wrapper.
    verifyingResultWrapper.setTime(properties.getVerifyingDate());
    verifyingResultWrapper.setSignedData(uri);

    // Temp files are deleted both here and in the finally block, so each run starts and ends with
    // FileUtils' temp files removed.
    FileUtils.deleteTempFiles();

    try {
      // Reset on every call so that a message from an earlier failure is not reported for this
      // run.
      failMessage = "";
      failCode = -1;
      reportStart(5);
      int verifySignatures = 0;
      // The detected type picks one of four branches: XAdES levels, PKCS#7 variants including a
      // timestamp token, any PAdES type, and otherwise binary S/MIME signed data.
      SignatureType signatureType = SignatureDetector.detect(uri);
      if (signatureType.equals(SignatureType.XAdES_BES) || signatureType.equals(SignatureType.XAdES_T) ||
        signatureType.equals(SignatureType.XAdES_C) || signatureType.equals(SignatureType.XAdES_A)) {
        XmlSignature[] signatures = SignatureHelper.parseXmlSignatures(uri, false);

        xmlVerifier.setProperties(properties);
        xmlVerifier.setResultWrapper(verifyingResultWrapper);
        verifyingResultWrapper.setSignatureType(signatureType);

        // Weryfikacja ka¿dego z podpisów
        for (int i = 0; i < signatures.length; i++) {
          XmlSignature xmlSignature = signatures[i];

          // ustawienie œcie¿ki pliku plikiem XML z podpisami
          if (FileUtils.isLocalUri(uri)) {
            // Rebuilding the URI from scheme, host and path drops the query and fragment, which
            // java.io.File(URI) rejects. The verifier's signature location then points at the
            // folder that holds the XML file.
            URI signatureUri = new URI(uri.getScheme(), uri.getHost(), uri.getPath(), null);
            File sigFile = new File(signatureUri);
            xmlVerifier.signatureLocation.setSignatureFileLocation(sigFile.getParent());
          }

          // weryfikacja tyko wybranego podpisu gdy uri zawiera kotwicê
          if ((uri.getFragment() == null) || (uri.getFragment().length() <= 0) || xmlSignature.getId().equals(uri.getFragment())) {
            // wykonanie weryfikacji
            boolean hasVerificationPassed = xmlVerifier.verify(xmlSignature);
            // weryfikacja negatywna
            if (!hasVerificationPassed) {
              // On a false result the verifier's message and code go to the fields and the
              // wrapper, and result 2 marks a negative verification. The method then returns at
              // once, so later signatures are not checked. The finally block still runs.
              failMessage = xmlVerifier.getFailMessage();
              failCode = xmlVerifier.getFailCode();
              verifyingResultWrapper.setResult(2);
              verifyingResultWrapper.setTextReport(logger.toString());

              verifyingResultWrapper.setFailureMessage(failMessage, failCode);

              return verifyingResultWrapper;
            }
            // Counts verified signatures. The break below ends the loop after the first signature
            // whose id matches the fragment, or after the first signature in the file when there
            // is no fragment.
            verifySignatures++;

            // jesli podanych jest wiele plikow to obslugiwane jest tylko pierwszy
            if (properties.getNewSignatureType() != null) {
              /*
               * sprawdzanie czy ma zostaæ zapisany wynik weryfikacji
               */
              if ((properties.getNewSignatureType().equals(SignatureType.XAdES_T) && xmlSignature.getSignatureType().equals(SignatureType.XAdES_BES)) ||
                (properties.getNewSignatureType().equals(SignatureType.XAdES_C) && xmlSignature.getSignatureType().equals(SignatureType.XAdES_BES)) ||
                (properties.getNewSignatureType().equals(SignatureType.XAdES_A) && xmlSignature.getSignatureType().equals(SignatureType.XAdES_BES)) ||
                (properties.getNewSignatureType().equals(SignatureType.XAdES_C) && xmlSignature.getSignatureType().equals(SignatureType.XAdES_T)) ||
                (properties.getNewSignatureType().equals(SignatureType.XAdES_A) && xmlSignature.getSignatureType().equals(SignatureType.XAdES_T)) ||
                (properties.getNewSignatureType().equals(SignatureType.XAdES_A) && xmlSignature.getSignatureType().equals(SignatureType.XAdES_C))) {
                // The save condition holds only when the requested type is a later XAdES level
                // than the signature's own: BES to T, C or A; T to C or A; and C to A. Requesting
                // the same or an earlier level saves nothing.
                saveSignature(xmlSignature, uri);
              }
            }
            break;
          }
        }
        if (verifySignatures == 0) {
          // Reached when the fragment matches no signature id in the file, so nothing was
          // verified. The generic catch below reports this with code 1999.
          throw new Exception(MessageManager.getMessage(STRINGS[4]));
        }
      } else if (signatureType.equals(SignatureType.PKCS7) || signatureType.equals(SignatureType.PKCS7_T) ||
        signatureType.equals(SignatureType.TIMESTAMP_P7)) {
        pkcs7Verifier.setResultWrapper(verifyingResultWrapper);
        pkcs7Verifier.setProperties(properties);
        SignerInfo[] signatures = SignatureHelper.parsePkcs7Signatures(uri);

        if (signatures.length == 0) {
          throw new Exception(MessageManager.getMessage(STRINGS[4]));
        }

        // okreslenie ktory podpis ma byc weryfikowany
        // domyslnine bedon to caly plik
        int index = -1;
        // The fragment selects a signer by zero-based position: '#1' verifies only the second
        // signer. No fragment, or an empty one, verifies all signers. A non-numeric fragment makes
        // parseInt throw, and the generic catch reports it with code 1999.
        if (uri.getFragment() == null) {
          index = -1;
        }
        else if (uri.getFragment().length() > 0) {
          // weryfikacja konkretnego pliku
          index = Integer.parseInt(uri.getFragment());
        }

        // Weryfikacja ka¿dego z podpisów
        for (int i = 0; i < signatures.length; i++) {
          SignerInfo signature = signatures[i];

          // weryfikacja tyko wybranego podpisu
          if ((uri.getFragment() == null) || (uri.getFragment().length() <= 0) || index == i) {
            // The wrapper type is set per signer, so after the loop it reflects the last signer
            // verified. It is PKCS7_T if that signer carries timestamps, TIMESTAMP_P7 if the file
            // was detected as a timestamp token, and PKCS7 otherwise.
            boolean timestampValidated = SignatureHelper.getTimestamps(signature).length > 0;
            if (timestampValidated) {
              verifyingResultWrapper.setSignatureType(SignatureType.PKCS7_T);
            } else if (signatureType == SignatureType.TIMESTAMP_P7) {
              verifyingResultWrapper.setSignatureType(SignatureType.TIMESTAMP_P7);
            } else {
              verifyingResultWrapper.setSignatureType(SignatureType.PKCS7);
            }

            // wykonanie weryfikacji
            boolean hasVerificationPassed = pkcs7Verifier.verify(signature);

            // weryfikacja negatywna
            if (!hasVerificationPassed) {
              // Same failure handling as the XAdES branch: copy the message and code, mark result
              // 2, and stop at the first failing signer.
              failMessage = pkcs7Verifier.getFailMessage();
              failCode = pkcs7Verifier.getFailCode();

              verifyingResultWrapper.setFailureMessage(failMessage, failCode);
              verifyingResultWrapper.setResult(2);
              verifyingResultWrapper.setTextReport(logger.toString());

              return verifyingResultWrapper;
            }
            // Unlike the XAdES branch there is no break, so with no fragment every signer is
            // verified in order.
            verifySignatures++;

            /*
             * sprawdzanie czy ma zostaæ zapisany wynik weryfikacji
             */
            if (properties.getNewSignatureType() != null) {
              // A signer is written back only when PKCS7_T is requested and the signer had no
              // timestamp when the loop checked it.
              if (properties.getNewSignatureType().equals(SignatureType.PKCS7_T) && !timestampValidated) {
                saveSignature(signature, uri);
              }
            }
          }
        }
        // Zero here means the fragment index lay outside 0..signatures.length-1, for example '#5'
        // with three signers.
        if (verifySignatures == 0) {
          throw new Exception(MessageManager.getMessage(STRINGS[4]));
        }
      } else if (signatureType.isPADES()) {
        padesVerifier.setResultWrapper(verifyingResultWrapper);
        padesVerifier.setProperties(properties);
        // The keys are signature ids. Insertion order in the LinkedHashMap is what the positional
        // lookup below relies on.
        LinkedHashMap signatures = SignatureHelper.parsePadesSignatures(uri);
        String signatureId = "";

        if (signatures.size() == 0) {
          throw new Exception(MessageManager.getMessage(STRINGS[4]));
        }

        // okreslenie ktory podpis ma byc weryfikowany
        int index = -1;
        if (uri.getFragment() == null) {
          index = -1;
        }
        // jest index
        else if (uri.getFragment().length() > 0) {
          signatureId = uri.getFragment();
        }

        // konwersja id na index
        try {
          // An empty id is parsed as "0", so with no fragment the first signature is chosen. A
          // numeric fragment such as '#2' becomes index 2. A non-numeric one leaves index at -1
          // and can only match by id.
          index = Integer.parseInt(signatureId.length() > 0 ? signatureId : "0");
        }
        // uri nie zawiera numeru
        catch (NumberFormatException e) {
        }
        // uri zawiera id
        boolean containsKey = signatures.containsKey(signatureId);

        // Rejects a fragment that is neither a key nor a valid position. Examples are '#abc'
        // absent from the map (index -1), or '#4' when there are four signatures.
        if (!containsKey && (index < 0 || index >= signatures.size())) {
          throw new Exception(MessageManager.getMessage(STRINGS[5]));
        }

        // wybor weryfikowanego podpisu po id lub po indeksie
        SignerInfo pkcs7;
        // An id match takes priority over position, so a fragment '1' that is also a key selects
        // that key's signature, not the one at index 1.
        if (signatures.containsKey(signatureId)) {
          pkcs7 = (SignerInfo) (signatures.get(signatureId));
        } else {
          pkcs7 = (SignerInfo) (signatures.values().toArray())[index];
        }

        // Only the one selected signature is checked in this branch. Its timestamps decide between
        // PAdES_T and PAdES, and nothing is saved back here.
        boolean timestampValidated = SignatureHelper.getTimestamps(pkcs7).length > 0;
        if (timestampValidated) {
          verifyingResultWrapper.setSignatureType(SignatureType.PAdES_T);
        } else {
          verifyingResultWrapper.setSignatureType(SignatureType.PAdES);
        }

        DocumentSource documentSource = new DocumentSource(uri);

        // wykonanie weryfikacji
        boolean hasVerificationPassed = padesVerifier.verify(pkcs7, signatureId, documentSource);

        // weryfikacja negatywna
        if (!hasVerificationPassed) {
          failMessage = padesVerifier.getFailMessage();
          failCode = padesVerifier.getFailCode();
          verifyingResultWrapper.setFailureMessage(failMessage, failCode);
          verifyingResultWrapper.setResult(2);
          verifyingResultWrapper.setTextReport(logger.toString());

          return verifyingResultWrapper;
        }
        verifySignatures++;
      }
      // domyœlna weryfikacja podpisu binarnego
      else {
        // The whole resource is read into memory. The URI fragment is not consulted in this
        // branch, so every signer is verified.
        byte[] data = DataReader.readData(uri);
        SignedDataBuffer signedDataBuffer = new SignedDataBuffer(data);

        if (signedDataBuffer == null)
          throw new SignedDataException(STRINGS[2]);

        pkcs7Verifier.setResultWrapper(verifyingResultWrapper);

        // The raw buffer is stored in the caller's properties object before it goes to the
        // verifier, so this call changes that object.
        properties.setSignedDataBuffer(signedDataBuffer.getBuffer());

        pkcs7Verifier.setProperties(properties);

        SignerInfo[] signatures = SignatureHelper.parseSmimeSignatures(signedDataBuffer.getBytes());

        if (signatures.length == 0) {
          throw new Exception(MessageManager.getMessage(STRINGS[4]));
        }

        // Weryfikacja ka¿dego z podpisów
        for (int i = 0; i < signatures.length; i++) {
          SignerInfo signature = signatures[i];

          // As in the PKCS#7 branch, the type is set per signer: SMIME_T for a signer with
          // timestamps, SMIME otherwise.
          boolean timestampValidated = SignatureHelper.getTimestamps(signature).length > 0;
          if (timestampValidated) {
            verifyingResultWrapper.setSignatureType(SignatureType.SMIME_T);
          } else {
            verifyingResultWrapper.setSignatureType(SignatureType.SMIME);
          }

          // wykonanie weryfikacji
          boolean hasVerificationPassed = pkcs7Verifier.verify(signature);

          // weryfikacja negatywna
          if (!hasVerificationPassed) {
            // The first failing signer ends the run with result 2.
            failMessage = pkcs7Verifier.getFailMessage();
            failCode = pkcs7Verifier.getFailCode();
            verifyingResultWrapper.setFailureMessage(failMessage, failCode);
            verifyingResultWrapper.setResult(2);

            verifyingResultWrapper.setTextReport(logger.toString());

            return verifyingResultWrapper;
          }
          verifySignatures++;

          /*
           * sprawdzanie czy ma zostaæ zapisany wynik weryfikacji
           */
          if (properties.getNewSignatureType() != null) {
            // Saving is triggered by an SMIME_T request and applies only to signers that had no
            // timestamp.
            if (properties.getNewSignatureType().equals(SignatureType.SMIME_T) && !timestampValidated) {
              saveSignature(signature, uri);
            }
          }
        }

        if (verifySignatures == 0) {
          throw new Exception(MessageManager.getMessage(STRINGS[4]));
        }
      }

      // wywolanie metody informujacej o zakonczeniu procesu weryfikacji
      reportEnd(5);
      // Result 0 is reached only when the chosen branch finished without a failed check or an
      // exception.
      verifyingResultWrapper.setResult(0);
    }
    catch (PasswordException e) {
      // Each catch stores the message, an error code and the printed stack trace in the wrapper,
      // and marks result 1. This separates an error from the result 2 of a failed check. Specific
      // types come before Exception, and PasswordException alone is not written to Log.
      verifyingResultWrapper.setFailureMessage(e.getMessage(), e.getCode());

      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      e.printStackTrace(new PrintStream(stream));
      try
      {
        // The stack trace bytes are decoded with the charset named by STRINGS[3]. If that name is
        // unsupported, the platform default charset is used.
        verifyingResultWrapper.setStackTrace(new String(stream.toByteArray(), STRINGS[3]));
      }
      catch (UnsupportedEncodingException ex)
      {
        verifyingResultWrapper.setStackTrace(new String(stream.toByteArray()));
      }
      verifyingResultWrapper.setResult(1);
    }
    catch (EnvelopeException e) {
      verifyingResultWrapper.setFailureMessage(e.getMessage(), e.getCode());

      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      e.printStackTrace(new PrintStream(stream));
      try
      {
        verifyingResultWrapper.setStackTrace(new String(stream.toByteArray(), STRINGS[3]));
      }
      catch (UnsupportedEncodingException ex)
      {
        verifyingResultWrapper.setStackTrace(new String(stream.toByteArray()));
      }
      verifyingResultWrapper.setResult(1);
      Log.log(e.getMessage());
    }
    catch (SignatureVerificationException e) {
      verifyingResultWrapper.setFailureMessage(e.getMessage(), e.getCode());

      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      e.printStackTrace(new PrintStream(stream));
      try
      {
        verifyingResultWrapper.setStackTrace(new String(stream.toByteArray(), STRINGS[3]));
      }
      catch (UnsupportedEncodingException ex)
      {
        verifyingResultWrapper.setStackTrace(new String(stream.toByteArray()));
      }
      verifyingResultWrapper.setResult(1);
      Log.log(e.getMessage());
    }
    catch (Exception e) {
      // Any other exception gets the fixed code 1999 and is also printed to standard error. This
      // includes those thrown above for missing or unselected signatures and for bad fragments.
      e.printStackTrace();
      verifyingResultWrapper.setFailureMessage(e.getMessage(), 1999);

      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      e.printStackTrace(new PrintStream(stream));
      try
      {
        verifyingResultWrapper.setStackTrace(new String(stream.toByteArray(), STRINGS[3]));
      }
      catch (UnsupportedEncodingException ex)
      {
        verifyingResultWrapper.setStackTrace(new String(stream.toByteArray()));
      }
      verifyingResultWrapper.setResult(1);
      Log.log(e.getMessage());
    }
    finally {
      // finally also runs after the early returns above. The text report set there is therefore
      // replaced with the buffer's final contents, and temp files are deleted on every exit.
      verifyingResultWrapper.setTextReport(logger.toString());

      FileUtils.deleteTempFiles();
    }

    return verifyingResultWrapper;
  }

  /**
   * Metoda zapisuje plik Pkcs7 (binarny) po wykonaniu operacji refactor.
   *
   * @param signature Podpis do przetworzenia
   * @return Tablica bajtów zawieraj¹ca element ASN.1 z podpisem binarnym
   * (SignedData)..
   */
  public byte[] saveSignature(SignerInfo signature) throws Exception {
    // Wraps the signer's SignedData, obtained from m(), in a ContentInfo and encodes it into
    // memory. The start and end events fire back to back after encoding, with no write between
    // them, and the caller gets the bytes.
    SignedData signedContent = signature.m();
    ContentInfo content = new ContentInfo(signedContent);
    ByteArrayOutputStream signatureOutputStream = new ByteArrayOutputStream();
    content.encode(signatureOutputStream);

    // Wywo³anie metody informuj¹cej zdarzenia o zakoñczeniu operacji zapisu.
    reportStart(2);
    reportEnd(2);

    return signatureOutputStream.toByteArray();
  }

  /**
   * Metoda zapisuje plik Pkcs7 (binarny) po wykonaniu operacji refactor.
   *
   * @param signature Podpis do przetworzenia
   */
  public void saveSignature(SignerInfo signature, URI uri)
    throws Exception {
    // Same encoding as the overload above, but the result is written to the URI through
    // DataWriter. FileUtils.isLargeUri chooses between a temp file and an in-memory buffer.
    SignedData signedContent = signature.m();
    ContentInfo content = new ContentInfo(signedContent);
    // -- modyfikacja dla du¿ych plików.
    if (FileUtils.isLargeUri(uri)) // Wykryto du¿y plik
    {
      // For large resources the encoding goes to a temp file, and DataWriter is given that file
      // rather than a byte array.
      File signatureFile = FileUtils.createTempFile();
      FileOutputStream signatureOutputStream = new FileOutputStream(
        signatureFile);
      content.encode(signatureOutputStream);

      // The stream is closed before DataWriter is handed the file, so the encoded bytes are
      // flushed first.
      signatureOutputStream.close();

      // Wywo³anie metody informuj¹cej zdarzenia o rozpoczêciu operacji
      // zapisu danych do pliku.
      reportStart(2);
      DataWriter.writeData(uri, signatureFile);

      // Wywo³anie metody informuj¹cej zdarzenia o zakoñczeniu operacji
      // zapisu.
      reportEnd(2);

      return;
    } else
    // Standardowa realizacja (duze pliki nie przechodz¹ dalej)
    {
      // Smaller resources are encoded in memory and written as one byte array.
      ByteArrayOutputStream signatureOutputStream = new ByteArrayOutputStream();
      content.encode(signatureOutputStream);

      // Wywo³anie metody informuj¹cej zdarzenia o rozpoczêciu operacji zapisu
      // danych do bufora pamiêci.
      reportStart(2);
      DataWriter.writeData(uri, signatureOutputStream.toByteArray());

      // Wywo³anie metody informuj¹cej zdarzenia o zakoñczeniu operacji zapisu.
      reportEnd(2);
    }
  }

  /**
   * Metoda zapisuje plik XAdES po wykonaniu operacji refactor.
   *
   * @param signature Podpis do przetworzenia
   * @return Tablica bajtów zawieraj¹ca podpisane dane wraz z podpisem
   * (SignedData)..
   */
  public byte[] saveSignature(XmlSignature signature) throws Exception {
    // The owner document is serialized, so the bytes hold the whole XML document, not only the
    // signature element.
    Node signatureNode = signature.getNode().getOwnerDocument();
    byte[] xadesSignature = TextDecoder.toBytes(signatureNode);

    // An enveloped signature is passed through XmlFilter with the flag set, and the temp file tied
    // to the signature's file path is deleted. The filtered bytes are then returned.
    if (signature.isEnveloped()) {
      ByteArrayInputStream inputStream = new ByteArrayInputStream(xadesSignature);
      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
      XmlFilter.transformStreamFlagged(inputStream, outputStream, true);
      xadesSignature = outputStream.toByteArray();

      new XmlTempFile(signature.getFilePath()).getFile().delete();
    }

    // Wywo³anie metody informuj¹cej zdarzenia o rozpoczêciu operacji zapisu
    // danych do bufora pamiêci.
    reportStart(2);
    // Wywo³anie metody informuj¹cej zdarzenia o zakoñczeniu operacji
    // zapisu.
    reportEnd(2);
    return xadesSignature;
  }

  /**
   * Metoda zapisuje plik XAdES po wykonaniu operacji refactor do obiektu typu URI.
   *
   * @param signature Podpis do przetworzenia
   * @param uri       URI do zapisania pliku
   */
  public void saveSignature(XmlSignature signature, URI uri) throws Exception {
    // Unlike the other overloads, reportStart fires before serialization. If serialization or
    // writing throws, listeners have seen a start and get no end event.
    reportStart(2);

    Node signatureNode = signature.getNode().getOwnerDocument();
    byte[] xadesSignature = TextDecoder.toBytes(signatureNode);
    if (signature.isEnveloped()) {
      // For an enveloped signature, a scheme other than STRINGS[1] means the filtered output goes
      // to a temp file created with STRINGS[0] and is streamed to the URI. Otherwise it is written
      // straight into the local file the URI names.
      if (uri.getScheme() != null && !uri.getScheme().equals(STRINGS[1])) {
        File refactoredFile = XmlTempFile.createTempFile(STRINGS[0]);

        ByteArrayInputStream inputStream = new ByteArrayInputStream(xadesSignature);
        XmlFilter.transformFile(inputStream, refactoredFile, true);

        // Przywrocenie stanu URI do lokalnego
        uri = new URI(uri.getScheme(), uri.getHost(), uri.getPath(), null);

        // The target is the rebuilt URI without query or fragment. The input stream is closed
        // before the temp file is deleted.
        FileInputStream refactoredInputStream = new FileInputStream(refactoredFile);
        DataWriter.writeData(uri, refactoredInputStream);

        refactoredInputStream.close();
        refactoredFile.delete();
      } else {
        // Przywrocenie stanu URI do lokalnego
        uri = new URI(uri.getScheme(), uri.getHost(), uri.getPath(), null);
        // java.io.File(URI) needs an absolute URI without query or fragment, which is why the URI
        // was rebuilt just above.
        File refactoredFile = new File(uri);
        ByteArrayInputStream inputStream = new ByteArrayInputStream(xadesSignature);
        XmlFilter.transformFile(inputStream, refactoredFile, true);

        // After the in-place write, the signature's temp copy is removed, as in the byte-returning
        // overload.
        new XmlTempFile(signature.getFilePath()).getFile().delete();
      }
    } else {
      // A non-enveloped signature is written to the URI as serialized, without filtering.
      DataWriter.writeData(uri, xadesSignature);
    }

    reportEnd(2);
  }

  /**
   * Metoda weryfikuje podpis zawarty w pliku XML.
   *
   * @param signature  Obiekt XmlSignature, na którym
   *                   by³a wykonywana weryfikacja.
   * @param properties W³aœciwoœci weryfikacji.
   * @return Obiekt wynikowy weryfikacji.
   */
  public VerifyingResultWrapper verifySignature(XmlSignature signature, VerifyingProperties properties) throws SignatureVerificationException,
    CertificateException, CRLException, NoSuchAlgorithmException,
    ProviderException, InvalidBERException, NoSuchFieldException,
    EnvelopeException, ParserConfigurationException, SAXException,
    URISyntaxException, TransportException, IOException,
    PasswordException, XmlException, Exception {
    // Runs one parsed XML signature with no format detection. A new wrapper replaces the stored
    // one, and result 0 or 2 follows the verifier's answer. Exceptions reach the caller instead of
    // the wrapper, and there is no text report, temp-file cleanup or save step.
    verifyingResultWrapper = new VerifyingResultWrapper();

    xmlVerifier.setResultWrapper(verifyingResultWrapper);
    xmlVerifier.setProperties(properties);

    boolean signatureVerified = xmlVerifier.verify(signature);

    if (!signatureVerified) {
      failMessage = xmlVerifier.getFailMessage();
      failCode = xmlVerifier.getFailCode();
      verifyingResultWrapper.setResult(2);
      return verifyingResultWrapper;
    }

    verifyingResultWrapper.setResult(0);
    return verifyingResultWrapper;
  }

  /**
   * Metoda weryfikuje podpis zawarty w pliku Pkcs7.
   *
   * @param signature  Podpis binarny, na którym by³a
   *                   wykonywana weryfikacja.
   * @param provider   Obiekt przekazywany do weryfikacji podpisu.
   * @param properties W³aœciwoœci weryfikacji.
   * @return Obiekt wynikowy weryfikacji.
   */
  public VerifyingResultWrapper verifySignature(SignerInfo signature, Certificate provider, VerifyingProperties properties) throws PasswordException, ProviderException, IOException, InvalidBERException, NoSuchFieldException,
    URISyntaxException, TransportException, EnvelopeException, SignatureVerificationException, CryptoUtilsException, NoSuchAlgorithmException {
    // Same flow for one PKCS#7 signer; the given Certificate goes to the verifier's two-argument
    // verify.
    verifyingResultWrapper = new VerifyingResultWrapper();

    pkcs7Verifier.setResultWrapper(verifyingResultWrapper);

    pkcs7Verifier.setProperties(properties);

    boolean signatureVerified = pkcs7Verifier.verify(signature, provider);

    if (!signatureVerified) {
      failMessage = pkcs7Verifier.getFailMessage();
      failCode = pkcs7Verifier.getFailCode();
      verifyingResultWrapper.setResult(2);
      return verifyingResultWrapper;
    }

    verifyingResultWrapper.setResult(0);
    return verifyingResultWrapper;
  }

  /**
   * Metoda weryfikuje podpis zawarty w pliku Pkcs7.
   *
   * @param signature  Podpis binarny, na którym by³a
   *                   wykonywana weryfikacja.
   * @param properties W³aœciwoœci weryfikacji.
   * @return Obiekt wynikowy weryfikacji.
   */
  public VerifyingResultWrapper verifySignature(SignerInfo signature, VerifyingProperties properties) throws PasswordException, ProviderException, IOException, InvalidBERException, NoSuchFieldException,
    URISyntaxException, TransportException, EnvelopeException, SignatureVerificationException, CryptoUtilsException, NoSuchAlgorithmException {
    // Same flow as the overload above, but the verifier receives only the signer.
    verifyingResultWrapper = new VerifyingResultWrapper();

    pkcs7Verifier.setResultWrapper(verifyingResultWrapper);

    pkcs7Verifier.setProperties(properties);

    boolean signatureVerified = pkcs7Verifier.verify(signature);

    if (!signatureVerified) {
      failMessage = pkcs7Verifier.getFailMessage();
      failCode = pkcs7Verifier.getFailCode();
      verifyingResultWrapper.setResult(2);
      return verifyingResultWrapper;
    }

    verifyingResultWrapper.setResult(0);
    return verifyingResultWrapper;
  }

  /**
   * Metoda weryfikuje podpis PDF
   *
   * @param signature      Podpis binarny, na którym by³a
   *                       wykonywana weryfikacja.
   * @param properties     W³aœciwoœci weryfikacji.
   * @param signatureId    Identyfikator podpisu.
   * @param documentSource ród³o dokumentu.
   * @return Obiekt wynikowy weryfikacji.
   */
  public VerifyingResultWrapper verifyPAdESSignature(SignerInfo signature, VerifyingProperties properties, String signatureId, DocumentSource documentSource) throws PasswordException, ProviderException, IOException, InvalidBERException, NoSuchFieldException,
    URISyntaxException, TransportException, EnvelopeException, SignatureVerificationException, CryptoUtilsException, NoSuchAlgorithmException {
    // PAdES variant of the same flow. The caller supplies the signature id and DocumentSource that
    // verifyData would otherwise derive from the URI.
    verifyingResultWrapper = new VerifyingResultWrapper();

    padesVerifier.setResultWrapper(verifyingResultWrapper);

    padesVerifier.setProperties(properties);

    boolean signatureVerified = padesVerifier.verify(signature, signatureId, documentSource);

    if (!signatureVerified) {
      failMessage = padesVerifier.getFailMessage();
      failCode = padesVerifier.getFailCode();
      verifyingResultWrapper.setResult(2);
      return verifyingResultWrapper;
    }

    verifyingResultWrapper.setResult(0);
    return verifyingResultWrapper;
  }

  /**
   * Setter
   */
  public void setCertificateInfoWrapperFactory(CertificateInfoWrapperFactory certificateInfoWrapperFactory) {
    this.certificateInfoWrapperFactory = certificateInfoWrapperFactory;
  }
}
