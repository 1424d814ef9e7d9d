/*
 * Routes a signed document, named by a URI, to one of three verifiers and collects the outcome in
 * a VerifyingResultWrapper. The routing is decided by the detected signature type: ASiC containers
 * with CAdES or XAdES content, plain XAdES, PKCS7 and timestamps, PAdES, and S/MIME as the
 * fallback. The constructor wires one shared certificate-info factory and the password container
 * into the XAdES verifier, the PKCS7 verifier, the PAdES verifier and the XAdES update signer.
 * Listeners and the public provider are then fanned out to them, so both should be set before any
 * verify call. Every verify method replaces the verifyingResultWrapper field with a fresh wrapper
 * and reports 0 for success, 2 for a rejected signature and 1 for an exception. failMessage and
 * failCode hold the latest verifier-reported failure, and the saveSignature overloads write
 * upgraded signatures back to the source URI.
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
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.xml.sax.SAXException;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.CertificateUtils;
import pl.com.galmelix.crypto.common.utils.ContainerHelper;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.common.utils.SignedDataHolder;
import pl.com.galmelix.crypto.common.utils.TempDocument;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureDetector;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.interfaces.IActionListener;
import pl.com.galmelix.crypto.library.interfaces.ILogger;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.TextLogger;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderAccessException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.interfaces.IPublicProvider;
import pl.com.galmelix.text.SignatureInput;
import pl.com.galmelix.smime.SmimeException;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.trust.TrustListManager;
import pl.com.galmelix.certificate2.CodedEngineException;
import pl.com.galmelix.crypto.common.utils.VerificationException;
import pl.com.galmelix.validation.verifiers.PadesSignatureVerifier;
import pl.com.galmelix.verification.SignatureVerifier;
import pl.com.galmelix.xml.FileLocator;
import pl.com.galmelix.xml.XmlConverter;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.document.Sitemap;
import pl.com.galmelix.xml.signing.XadesSigner;
import pl.com.galmelix.xml.signing.XadesVerifier;
import pl.com.galmelix.xml.document.XadesSignature;

/**
 * Relies on the inherited state field and on the inherited notifyStart, notifyEnd and setListener
 * helpers. Instances hold per-operation state in their fields, so one instance runs one
 * verification at a time.
 */
public class VerifyingAdapter extends BaseAdapter {
    /**
     * Obiekt weryfikujący podpisy XAdES
     */
    private XadesVerifier xadesVerifier = null;

    /**
     * Obiekt weryfikujący podpisy PKCS7
     */
    private SignatureVerifier pkcs7Verifier = null;

    /**
     * Obiekt weryfikujący podpisy PAdES
     */
    private PadesSignatureVerifier padesVerifier = null;

    /**
     * The constructor hands this instance to all four collaborators. Replacing it later through
     * setCertificateInfoWrapperFactory changes only this field, not what the collaborators already
     * hold.
     */
    private CertificateInfoWrapperFactory certificateInfoWrapperFactory = new CertificateInfoWrapperFactory();

    /**
     * Komunikat błędu z ostatniej operacji
     */
    private String failMessage = "";
    /**
     * Kod błędu z ostatniej operacji
     */
    private int failCode = -1;
    private TrustListManager tslFacade;

    public TrustListManager getTslFacade() {
        return tslFacade;
    }

    public void setTslFacade(TrustListManager tslFacade) {
        this.tslFacade = tslFacade;
    }

    /**
     * Usługa aktualizująca podpisy w formacie XAdES
     */
    private XadesSigner xaDESUpdateSignatureService = null;

    /**
     * Obiekt, do którego w czasie wykonywania operacji trafiają informacje
     * w tym ewentualne błędy
     */
    private VerifyingResultWrapper verifyingResultWrapper;

    /**
     * Zakodowane napisy, dekodowane przy ładowaniu klasy
     */
    private static final String[] STRINGS;

    static {
        // Exactly 13 slots are filled, one per decoded chunk, across two passes over two encoded
        // sources. Indexes into STRINGS elsewhere in the class must stay below 13.
        String[] decoded = new String[13];
        int index = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        // Length of the first chunk of the first source. Each later chunk length is read from the
        // character that follows the previous chunk.
        char chunkLength = '\u0011';
        int position = -1;
        // The labelled loop lets the stage switch below either start the next chunk of the same
        // source or leave the whole decoding once the last chunk of the second source is stored.
        outer: while (true) {
            int key = 39;
            position++;
            // The chunk starts one character after the length marker, which is why position is
            // incremented before the substring is taken.
            String chunk = encoded.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                int currentStage = stage;
                char[] buffer = chunk.toCharArray();
                int charCount = buffer.length;
                int charIndex = 0;
                int limit = charCount;
                int currentKey = key;
                int finished;
                // A chunk of one character or less goes straight to the XOR step. A longer chunk
                // first passes the end check, which fails at index 0, and then also reaches the
                // XOR step, so every character is transformed exactly once.
                if (charCount <= 1) {
                    finished = 0;
                } else {
                    finished = 1;
                }
                while (true) {
                    if (finished != 0) {
                        if (limit <= charIndex) {
                            String value = new String(buffer).intern();
                            // Stage -1 is the first source and stage 0 the second. In the first
                            // source, running out of chunks switches to the second source with key
                            // 21 and a new first length. Running out in the second source
                            // publishes the array.
                            switch (currentStage) {
                                case 0:
                                    decoded[index++] = value;
                                    // Advancing past the chunk lands on its trailing length
                                    // marker. If that marker is still inside the source, its
                                    // character value becomes the next chunk length.
                                    if ((position += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(position);
                                        break;
                                    }
                                    // The only assignment of the static final array, made once
                                    // after all 13 values are stored, as the language requires for
                                    // a final static field.
                                    STRINGS = decoded;
                                    break outer;
                                default:
                                    decoded[index++] = value;
                                    if ((position += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(position);
                                        continue outer;
                                    }
                                    encoded = "";
                                    encodedLength = ""
                                            .length();
                                    chunkLength = '\u0016';
                                    position = -1;
                                    break;
                            }
                            // Reached after a second-source chunk when more chunks remain, and
                            // right after switching sources. Either way, the next chunk is read
                            // with key 21 under stage 0.
                            key = 21;
                            position++;
                            chunk = encoded.substring(position, position + chunkLength);
                            stage = 0;
                            break;
                        }
                        finished = 0;
                        continue;
                    }
                    int keyPart = currentKey;
                    int targetIndex = charIndex;
                    while (true) {
                        char ch = buffer[targetIndex];
                        int mask;
                        // The mask cycles with period 7 over the character index. For example, the
                        // character at index 8 uses the case-1 mask because 8 % 7 is 1.
                        switch (charIndex % 7) {
                            case 0:
                                mask = 102;
                                break;
                            case 1:
                                mask = 67;
                                break;
                            case 2:
                                mask = 65;
                                break;
                            case 3:
                                mask = 3;
                                break;
                            case 4:
                                mask = 100;
                                break;
                            case 5:
                                mask = 105;
                                break;
                            default:
                                mask = 49;
                                break;
                        }
                        // Each character is XORed with the chunk key combined with the positional
                        // mask, so the same source character decodes differently at different
                        // positions.
                        buffer[targetIndex] = (char) (ch ^ (keyPart ^ mask));
                        charIndex++;
                        // Both keys used here are non-zero, so the loop always exits after one
                        // character and hands control back to the end-of-chunk check.
                        if (currentKey != 0) {
                            finished = 1;
                            break;
                        }
                        keyPart = currentKey;
                        targetIndex = currentKey;
                    }
                }
            }
        }
    }

    /**
     * Only the field is replaced. The XAdES verifier keeps the signer it received in the
     * constructor, while addActionListener registers listeners on whatever this field holds at
     * that moment.
     */
    public void setXaAdESUpdateSignatureService(XadesSigner xaDESUpdateSignatureService) {
        this.xaDESUpdateSignatureService = xaDESUpdateSignatureService;
    }
	
    /**
     * Metoda udostępniająca obiekt, do którego w czasie wykonywania
     * operacji trafiają informacje w tym ewentualne błędy
     * 
     * @return VerifyingResultWrapper Obiekt, do którego w czasie wykonywania
     * operacji trafiają informacje w tym ewentualne błędy
     * @see VerifyingResultWrapper
     */
    public VerifyingResultWrapper getVerifyingResultWrapper() {
        // Returns the wrapper created by the latest verify call, or null if none has run yet. Each
        // verify call replaces it, so callers should keep their own reference to the previous one.
        return verifyingResultWrapper;
    }


    /**
     * Metoda zwracająca komunikat błędu z ostatniej operacji
     * 
     * @return Komunikat błędu z ostatniej operacji
     */
    public String getFailMessage() {
        // Filled only when a verifier returns false. Exception paths write to the wrapper instead.
        // Only verifyData resets this to empty first, so the other verify methods can leave an
        // older message in place.
        return failMessage;
    }

    /**
     * Metoda zwracająca kod błędu z ostatniej operacji
     * 
     * @return Kod błędu z ostatniej operacji
     */
    public int getFailCode() {
        // -1 means no verifier-reported failure. Like the message, it is reset only at the start
        // of verifyData.
        return failCode;
    }

    /**
     * Konstruktor pozwalający przekazać silnikowi zestaw parametrów (hasła).
     * 
     * @param state Kontener haseł
     */
    public VerifyingAdapter(PasswordContainer state) {
        // The update signer is built first because the XAdES verifier receives it. All four
        // collaborators share the same factory and password container, so password state entered
        // during one verification is visible to the others.
        super();
        this.state = state;

        xaDESUpdateSignatureService = new XadesSigner();
        xaDESUpdateSignatureService.setCertificateInfoWrapperFactory(certificateInfoWrapperFactory);
        xaDESUpdateSignatureService.setPasswordContainer(state);

        xadesVerifier = new XadesVerifier();
        xadesVerifier.setCertificateInfoWrapperFactory(certificateInfoWrapperFactory);
        xadesVerifier.setPasswordContainer(state);
        xadesVerifier.setUpdateSignatureService(xaDESUpdateSignatureService);

        pkcs7Verifier = new SignatureVerifier();
        pkcs7Verifier.setCertificateInfoWrapperFactory(certificateInfoWrapperFactory);
        pkcs7Verifier.setPasswordContainer(state);
        padesVerifier = new PadesSignatureVerifier();
        padesVerifier.setCertificateInfoWrapperFactory(certificateInfoWrapperFactory);
        padesVerifier.setPasswordContainer(state);
    }

    /**
     * Konstruktor pozwalający przekazać silnikowi zestaw parametrów (hasła).
     * 
     * @param state  Kontener haseł
     * @param logger Obiekt pozwalający kontrolować tworzenie logów tekstowych
     * 				 jeżeli chcemy żeby biblioteka sama utworzyła logi należy wpisać null
     */
    public VerifyingAdapter(PasswordContainer state, ILogger logger) {
        // A null logger leaves the current Log configuration unchanged.
        this(state);
        if (logger != null) {
            Log.setLogger(logger);
        }
    }

    /**
     * Metoda pozwalająca zarejestrować listenera monitorującego stan 
     * wykonywanej operacji
     * 
     * @param listener Obiekt monitorujący stan wykonywanej operacji
     */
	public void addActionListener(IActionListener listener)
	{
            // The same listener goes to all three verifiers, to the update signer and to the base
            // class, which fires the notifyStart and notifyEnd events of this adapter.
            xadesVerifier.addActionListener(listener);
            pkcs7Verifier.addActionListener(listener);
            padesVerifier.addActionListener(listener);
            xaDESUpdateSignatureService.addActionListener(listener);
            setListener(listener);
	}

    /**
     * Metoda pozwalająca ustawić dostawcę z publicznymi elementami kryptografii.
     * 
     * @param publicProvider Provider z publicznymi elementami kryptografii
     * @see IPublicProvider
     */
    public void setPublicProvider(IPublicProvider publicProvider) {
        // The provider reaches the three verifiers only. The XAdES update signer is not given it
        // here.
        xadesVerifier.setPublicProvider(publicProvider);
        pkcs7Verifier.setPublicProvider(publicProvider);
        padesVerifier.setPublicProvider(publicProvider);
    }

    /**
     * Metoda pozwalająca zweryfikować kilka podpisów na jednym dokumencie.
     * Podpisy weryfikowane są zgodnie z kolejnością występowania (i zagnieżdżenia)
     * podpisów w dokumencie podpisanym.
     * @param dataToVerify Dane podpisane/Podpis
     * @param properties Parametry weryfikacji - dostępny wybór poszczególnych podpisów
     * @return VerifyingResultWrapper Kompletny rezultat weryfikacji i ew. komunikat o błędzie
     * @see VerifyingProperties
     * @see VerifyingResultWrapper
     */
    public VerifyingResultWrapper verifyData(URI dataToVerify,
        VerifyingProperties properties) {
        // The text logger catches log output that has no other target. Its content becomes the
        // wrapper's text report on every exit, because the finally block sets it again after any
        // early return.
        TextLogger textListener = new TextLogger();
        Log.setFallbackLogger(textListener);
        verifyingResultWrapper = new VerifyingResultWrapper();
        verifyingResultWrapper.setDataToVerify(dataToVerify);
        // The verification date from the properties is copied into the wrapper before any branch
        // runs. This way it is present even when detection or reading fails.
        verifyingResultWrapper.setTime(properties.getVerifyingDate());
        verifyingResultWrapper.setSignedData(dataToVerify);

        // Cleanup runs both before the work and in the finally block, so buffers left by an
        // earlier failed call do not leak into this one.
        ByteUtils.cleanup();

        try {
            failMessage = "";
            failCode = -1;
            // Paired with notifyEnd(5) only on the success path. Early returns for rejected
            // signatures and all exceptions skip the end notification.
            notifyStart(5);
            boolean result = false;

            int processedSignatures = 0;

            // The detected type is stored in the properties so the verifiers, which receive the
            // same properties object, see it too.
            SignatureType sigType = SignatureDetector.detectFromUri (dataToVerify);
            properties.setSignatureType(sigType);
            if (sigType.isASICSCAdES()) {
                pkcs7Verifier.setResultWrapper(verifyingResultWrapper);
                pkcs7Verifier.setProperties(properties);

                // In an ASiC CAdES container, the fragment is itself a URI: its path names the
                // signature entry inside the container and its own fragment is a 1-based signer
                // number. For example, a fragment reading entry#2 selects the SignerInfo at index
                // 1. A missing fragment or non-numeric number throws here and ends in the generic
                // handler with code 1999.
                String signature = dataToVerify.getFragment();
                URI innerUri = new URI(signature);
                String innerPath = innerUri.getPath();
                int sigNumber = Integer.parseInt(innerUri.getFragment()) - 1;
                List sigs = ContainerHelper.readSignerInfos(dataToVerify, innerPath);
                Sitemap sitemap = ContainerHelper.readSitemap(dataToVerify, innerPath);
                if (sigs.size() == 0) {
                    throw new Exception(MessageManager.getMessage(STRINGS[0]));
                }

                // Only the signer whose 0-based index equals sigNumber is verified when a fragment
                // is present.
                for (int i = 0; i < sigs.size(); i++) {
                    if (dataToVerify.getFragment() == null
                        || dataToVerify.getFragment().length() <= 0
                        || sigNumber == i) {
                        SignerInfo currentSignature = (SignerInfo)sigs.get(i);
                        // A non-empty result from listMatchingIndices marks the signer as
                        // timestamped, so it is reported as CAdES_T. Otherwise the detected
                        // TIMESTAMP_P7 type is kept, or plain PKCS7 is used.
                        if (CertificateUtils.listMatchingIndices(currentSignature).length > 0) {
                            verifyingResultWrapper.setSignatureType(SignatureType.CAdES_T);
                        }
                        else if (sigType == SignatureType.TIMESTAMP_P7) {
                            verifyingResultWrapper.setSignatureType(SignatureType.TIMESTAMP_P7);
                        }
                        else {
                            verifyingResultWrapper.setSignatureType(SignatureType.PKCS7);
                        }

                        // The sitemap read from the same container entry is passed so the verifier
                        // can reach the signed data described there.
                        result = pkcs7Verifier.verify(currentSignature, sitemap);

                        // The first rejected signature stops the loop. The verifier's message and
                        // code are copied both into the adapter fields and into the wrapper, and
                        // result 2 is returned. The finally block still runs.
                        if (!result) {
                            failMessage = pkcs7Verifier.getFailMessage();
                            failCode = pkcs7Verifier.getFailCode();
                            verifyingResultWrapper.setFailureMessage(failMessage,
                                failCode);
                            verifyingResultWrapper.setResult(2);
                            verifyingResultWrapper.setTextReport(textListener.toString());
                            return verifyingResultWrapper;
                        }

                        processedSignatures++;
                    }
                }

            } else if (sigType.isASICSXAdES()) {
                // Every XAdES signature in the container is verified in order, with no fragment
                // selection. The container URI is set on the verifier context before each one.
                XadesSignature[] sigs = ContainerHelper.readXadesSignatures(dataToVerify, false);
                xadesVerifier.setProperties(properties);
                xadesVerifier.setResultWrapper(verifyingResultWrapper);
                verifyingResultWrapper.setSignatureType(sigType);
                for (int i = 0; i < sigs.length; i++) {
                    XadesSignature signature = sigs[i];
                    xadesVerifier.context.setSignatureFileURI(dataToVerify);
                    result = xadesVerifier.verify(signature);
                    if (!result) {
                        failMessage = xadesVerifier.getFailMessage();
                        failCode = xadesVerifier.getFailCode();
                        verifyingResultWrapper.setResult(2);
                        verifyingResultWrapper.setTextReport(textListener.toString());
                        verifyingResultWrapper.setFailureMessage(failMessage,
                            failCode);
                        return verifyingResultWrapper;
                    }
                    processedSignatures++;
                }

            } else if (sigType.isXAdES()) {
                // For a local URI, the resolved location is set on the verifier context before
                // each signature, so references relative to the signature file can be resolved. A
                // remote URI leaves the context location untouched.
                XadesSignature[] sigs = SignatureHelper.readXadesSignatures(
	                    dataToVerify, false);
                xadesVerifier.setProperties(properties);
                xadesVerifier.setResultWrapper(verifyingResultWrapper);
                verifyingResultWrapper.setSignatureType(sigType);
                for (int i = 0; i < sigs.length; i++) {
                    XadesSignature signature = sigs[i];
                    URI signatureURI = dataToVerify;
                    if (ByteUtils.isLocal(signatureURI)) {
                        signatureURI = ByteUtils.resolveUri(dataToVerify, true, true);
                        xadesVerifier.context.setSignatureFileLocation(signatureURI);
                    }
                    // A signature is taken when its id equals the fragment, or when there is no
                    // fragment at all. Without a fragment, the break below means only the first
                    // signature in the document is verified.
                    if ((dataToVerify.getFragment() != null && dataToVerify.getFragment().length() > 0 && signature.getId().equals(dataToVerify.getFragment()))
                        || (dataToVerify.getFragment() == null || dataToVerify.getFragment().length() <= 0)) {
                        result = xadesVerifier.verify(signature);
                        if (!result) {
                            failMessage = xadesVerifier.getFailMessage();
                            failCode = xadesVerifier.getFailCode();
                            verifyingResultWrapper.setResult(2);
                            verifyingResultWrapper.setTextReport(textListener.toString());
                            verifyingResultWrapper.setFailureMessage (failMessage, failCode);
                            return verifyingResultWrapper;
                        }

                        processedSignatures++;
                        // Saving happens only for a forward upgrade: BES to T, C or A, T to C or
                        // A, and C to A. For example, a request for XAdES_T on an XAdES_C
                        // signature takes the final else and leaves the loop without writing
                        // anything.
                        SignatureType type = properties.getNewSignatureType();
                        if (type != null) {
                            if (type.equals(SignatureType.XAdES_T) &&
                            		signature.getSignatureType().equals(SignatureType.XAdES_BES))
                            {}
                            else if (properties.getNewSignatureType().equals(SignatureType.XAdES_C) &&
                            		signature.getSignatureType().equals(SignatureType.XAdES_BES))
                            {}
                            else if (properties.getNewSignatureType().equals(SignatureType.XAdES_A) &&
                            		signature.getSignatureType().equals(SignatureType.XAdES_BES))
                            {}
                            else if (properties.getNewSignatureType().equals(SignatureType.XAdES_C) &&
                            		signature.getSignatureType().equals(SignatureType.XAdES_T))
                            {}
                            else if (properties.getNewSignatureType().equals(SignatureType.XAdES_A) &&
                            		signature.getSignatureType().equals(SignatureType.XAdES_T))
                            {}
                            else if (properties.getNewSignatureType().equals(SignatureType.XAdES_A) &&
                            		signature.getSignatureType().equals(SignatureType.XAdES_C))
                            {}
                            else
                            {
                                break;
                            }
                            // Writes the signature's owning XML document back to the verified URI,
                            // replacing the original content.
                            saveSignature(signature, dataToVerify);
                        }
                        // Przetwarzany jest tylko pierwszy pasujący podpis
                        break;
                    }
                }
                // No signature matched the fragment id, or the file held none. The exception is
                // caught by the generic handler and reported with code 1999.
                if (processedSignatures == 0) {
                    throw new Exception(MessageManager.getMessage(STRINGS[9]));
                }
            } else if (sigType.isPKCS7() || sigType == SignatureType.TIMESTAMP_P7) {
                pkcs7Verifier.setResultWrapper(verifyingResultWrapper);
                pkcs7Verifier.setProperties(properties);

                // Unlike the ASiC branch, the fragment here is a plain 0-based index. For example,
                // #1 selects the second signer. A non-numeric fragment makes parseInt throw, which
                // is reported with code 1999.
                SignerInfo signedData[] = SignatureHelper.readPkcs7Signatures(dataToVerify);
                if (signedData.length == 0) {
                    throw new Exception(MessageManager.getMessage(STRINGS[9]));
                }

                int sigNumber = -1;
                if (dataToVerify.getFragment() != null && dataToVerify.getFragment().length() > 0) {
                    sigNumber = Integer.parseInt(dataToVerify.getFragment());
                }

                for (int i = 0; i < signedData.length; i++) {
                    if (dataToVerify.getFragment() == null
                        || dataToVerify.getFragment().length() <= 0
                        || sigNumber == i) {
                        SignerInfo signedDocument = signedData[i];
                        boolean signatureTimeStampPresent = false;
                        // The flag records whether the signer was already timestamped. It later
                        // decides whether the requested upgrade should be written back.
                        if (CertificateUtils.listMatchingIndices(signedDocument).length > 0) {
                            signatureTimeStampPresent = true;
                            verifyingResultWrapper.setSignatureType(SignatureType.PKCS7_T);
                        }
                        else if (sigType == SignatureType.TIMESTAMP_P7) {
                            verifyingResultWrapper.setSignatureType(SignatureType.TIMESTAMP_P7);
                        }
                        else {
                            verifyingResultWrapper.setSignatureType(SignatureType.PKCS7);
                        }

                        // No sitemap is passed for a standalone PKCS7 file.
                        result = pkcs7Verifier.verify(signedDocument, null);
                        if (!result) {
                            failMessage = pkcs7Verifier.getFailMessage();
                            failCode = pkcs7Verifier.getFailCode();
                            verifyingResultWrapper.setFailureMessage(failMessage,
                                failCode);
                            verifyingResultWrapper.setResult(2);
                            verifyingResultWrapper.setTextReport(textListener.toString());
                            return verifyingResultWrapper;
                        }
                        processedSignatures++;

                        SignatureType type = properties.getNewSignatureType();
                        // The signer is saved only when the requested new type carries a timestamp
                        // and the signer had none, so an already timestamped signer is never
                        // rewritten by this branch.
                        if (type != null && type.hasTimestamp() && !signatureTimeStampPresent) {
                            saveSignature(signedDocument, dataToVerify);
                        }
                    }
                }

                if (processedSignatures == 0) {
                    throw new Exception(MessageManager.getMessage(STRINGS[9]));
                }
            } else if (sigType.isPADES()) {
                padesVerifier.setResultWrapper(verifyingResultWrapper);
                padesVerifier.setProperties(properties);
                // The map keys are signature locations and its values are SignedDataHolder
                // objects. The fragment may give either a key or a 0-based position.
                LinkedHashMap sigs = SignatureHelper.readPadesSignatures(dataToVerify);
                if (sigs.size() == 0) {
                    throw new Exception(MessageManager.getMessage(STRINGS[9]));
                }
                String signature = "";
                if (dataToVerify.getFragment() != null && dataToVerify.getFragment().length() > 0) {
                    signature = dataToVerify.getFragment();
                }

                int index = -1;

                try
                {
                    // An empty fragment parses as "0" and selects the first entry. A fragment that
                    // is not a number leaves index at -1.
                    index = Integer.parseInt(signature.length() > 0 ? signature : "0");
                }
                catch (NumberFormatException e)
                {}

                // When the fragment is a key, it wins over its numeric reading. For example, a key
                // named "2" is looked up by name rather than as the third entry.
                if (sigs.containsKey(signature))
                {
                    index = -1;
                }

                // Because && binds tighter than ||, this reads as: index beyond the map, or
                // negative while the fragment is not a key. Both cases end with the STRINGS[11]
                // message and code 1999.
                if (index >= sigs.size() || index < 0 && !sigs.containsKey(signature)) {
                    throw new Exception(MessageManager.getMessage(STRINGS[11]));
                }

                SignedDataHolder holder = null;
                org.mozilla.jss.pkix.cert.Certificate certificate = null;
                if (sigs.containsKey(signature))
                {
                    holder = (SignedDataHolder)sigs.get(signature);

                    // For holders whose filter name contains STRINGS[2], a SignerInfo is assembled
                    // from the stored certificate bytes and encrypted digest. Setting certificate
                    // here also makes the later call go through verifyWithCertificate.
                    if (holder.getFilterName().contains(STRINGS[2]))
                    {
                        // Odtworzenie struktury podpisu z certyfikatu i podpisanego skrótu
                        certificate = (org.mozilla.jss.pkix.cert.Certificate) ASN1Utils.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(), holder.getCertificateBytes());
                        // The new SignerInfo is filled with an INTEGER 1, the issuer-and-serial
                        // taken from the certificate, the two algorithm identifiers with OIDs from
                        // STRINGS[4] and STRINGS[12], two null SETs, and the decoded OCTET_STRING.
                        // These are passed through its a and b overloads in this order.
                        SignerInfo newSig = new SignerInfo();
                        newSig.a(new INTEGER(1L));
                        org.mozilla.jss.pkcs7.IssuerAndSerialNumber isu = new org.mozilla.jss.pkcs7.IssuerAndSerialNumber(
                                certificate.getInfo().getIssuer(), certificate.getInfo().getSerialNumber());
                        SET certs = new SET();
                        certs.addElement(certificate);
                        org.mozilla.jss.pkix.primitive.AlgorithmIdentifier di = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
                                    new OBJECT_IDENTIFIER(STRINGS[4]),
                                    new NULL());
                        SET signedAttr = new SET();
                        signedAttr.addElement(di);
                        org.mozilla.jss.pkix.primitive.AlgorithmIdentifier da = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
                                new OBJECT_IDENTIFIER(STRINGS[12]),
                                new NULL());
                        OCTET_STRING encryptedDigest = (OCTET_STRING) ASN1Utils.decode(OCTET_STRING.getTemplate(), holder.getEncryptedDigest());

                        newSig.a(isu);
                        newSig.a(di);
                        newSig.b(da);
                        newSig.a((SET)null);
                        newSig.b((SET)null);
                        newSig.a(encryptedDigest);

                        // The rebuilt signer replaces the holder's signer list, so the common path
                        // below reads it as element 0.
                        holder.setSignerInfos(new SignerInfo[] { newSig });
                    }
                }
                else
                {
                    // A LinkedHashMap iterates in insertion order, so the numeric index counts
                    // entries in the order the reader added them. The holder's location then
                    // replaces the fragment text as the signature name given to the verifier.
                    holder = (SignedDataHolder)sigs.values().toArray()[index];
                    signature = holder.getLocation();
                }

                // Only the first SignerInfo of the holder is verified.
                SignerInfo sig = holder.getSignerInfos()[0];
                String type = holder.getType();

                int sigsMatching = CertificateUtils.listMatchingIndices(sig).length;
                if (sigsMatching > 0) {
                    verifyingResultWrapper.setSignatureType(SignatureType.PAdES_T);
                }
                else
                {
                    verifyingResultWrapper.setSignatureType(SignatureType.PAdES);
                }
                // An LTV holder type overrides the PAdES or PAdES_T type chosen just above.
                if (type.equalsIgnoreCase(SignatureType.PAdES_LTV.toString()))
                {

                    verifyingResultWrapper.setSignatureType(SignatureType.PAdES_LTV);
                }

                TempDocument tempDoc = null;
                // The verifier works on this temporary copy. Only on success, with an upgrade
                // requested, is its content written back over the source.
                tempDoc = new TempDocument(dataToVerify);

                boolean status = false;

                if (certificate != null)
                {
                    status = padesVerifier.verifyWithCertificate(sig, certificate, signature, tempDoc);
                }
                else
                {
                    status = padesVerifier.verify(sig, signature, tempDoc);
                }

                if (status) {
                    // The copy is written back only when the requested new type isParentThan the
                    // detected type. Otherwise the source stays unchanged.
                    boolean saved = properties.getNewSignatureType() != null
                        && properties.getNewSignatureType().isParentThan(sigType);
                    if (saved)
                    {
                        DataWriter.writeData(dataToVerify, tempDoc.getContent());
                    }
                } else {
                    failMessage = padesVerifier.getFailMessage();
                    failCode = padesVerifier.getFailCode();
                    verifyingResultWrapper.setFailureMessage(failMessage,
                        failCode);
                    verifyingResultWrapper.setResult(2);
                    verifyingResultWrapper.setTextReport(textListener.toString());
                    return verifyingResultWrapper;
                }
                processedSignatures++;
            } else {
                // Fallback branch for S/MIME. SignatureInput separates the signed content from the
                // signature bytes, and the content is placed in the properties before they are
                // handed to the verifier.
                byte sigFile[] = DataReader.readData(dataToVerify);
                SignatureInput signedDataFile = new SignatureInput(sigFile);

                if (signedDataFile == null)
                {
                    throw new SmimeException(STRINGS[7]);
                }

                pkcs7Verifier.setResultWrapper(verifyingResultWrapper);
                properties.setSignedDataBuffer(signedDataFile.getSignedData());
                pkcs7Verifier.setProperties(properties);

                SignerInfo signedData[] = SignatureHelper.readSmimeSignatures(signedDataFile.getSignature());
                if (signedData.length == 0) {
                    throw new Exception(MessageManager.getMessage(STRINGS[9]));
                }

                for (int i = 0; i < signedData.length; i++) {
                    SignerInfo signedDocument = signedData[i];
                    boolean signatureTimeStampPresent = false;
                    // A non-empty match list marks the signer as timestamped, which selects
                    // SMIME_T and prevents it from being saved again below.
                    int matchingIndices = CertificateUtils.listMatchingIndices(signedDocument).length;
                    if (matchingIndices > 0) {
                        signatureTimeStampPresent = true;
                        verifyingResultWrapper.setSignatureType(SignatureType.SMIME_T);
                    } else {
                        verifyingResultWrapper.setSignatureType(SignatureType.SMIME);
                    }

                    result = pkcs7Verifier.verify(signedDocument, null);
                    if (!result) {
                        failMessage = pkcs7Verifier.getFailMessage();
                        failCode = pkcs7Verifier.getFailCode();
                        verifyingResultWrapper.setFailureMessage(failMessage,
                        failCode);
                        verifyingResultWrapper.setResult(2);
                        verifyingResultWrapper.setTextReport(textListener.toString());
                        return verifyingResultWrapper;
                    }
                    processedSignatures++;

                    SignatureType type = properties.getNewSignatureType();
                    // Only a request for SMIME_T on an untimestamped signer triggers the write
                    // back.
                    if (type != null && type.equals(SignatureType.SMIME_T) && !signatureTimeStampPresent) {
                        saveSignature(signedDocument, dataToVerify);
                    }
                }

                if (processedSignatures == 0) {
                    throw new Exception(MessageManager.getMessage(STRINGS[9]));
                }
            }

            // Reached only when every selected signature passed. It closes the notifyStart(5)
            // above and sets result 0.
            notifyEnd(5);

            verifyingResultWrapper.setResult(0);
        } catch (PasswordException e) {
            verifyingResultWrapper.setFailureMessage(e.getMessage(), e.getCode());

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(bos);
            e.printStackTrace(ps);

            try {
                // The stack trace bytes are decoded with the charset named by STRINGS[5]. If that
                // name is not supported, the platform default charset is used instead.
                verifyingResultWrapper.setStackTrace(new String(bos.toByteArray(), STRINGS[5]));
            } catch (UnsupportedEncodingException ex) {
                verifyingResultWrapper.setStackTrace(new String(bos.toByteArray()));
            }

            verifyingResultWrapper.setResult(1);
        } catch (CodedEngineException e) {
            e.printStackTrace();
            verifyingResultWrapper.setFailureMessage(e.getMessage(), e.getCode());

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(bos);
            e.printStackTrace(ps);

            try {
                verifyingResultWrapper.setStackTrace(new String(bos.toByteArray(), STRINGS[10]));
            } catch (UnsupportedEncodingException ex) {
                verifyingResultWrapper.setStackTrace(new String(bos.toByteArray()));
            }

            verifyingResultWrapper.setResult(1);
            Log.log(e.getMessage());
        } catch (VerificationException e) {
            verifyingResultWrapper.setFailureMessage(e.getMessage(), e.getCode());

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(bos);
            e.printStackTrace(ps);

            try {
                verifyingResultWrapper.setStackTrace(new String(bos.toByteArray(), STRINGS[10]));
            } catch (UnsupportedEncodingException ex) {
                verifyingResultWrapper.setStackTrace(new String(bos.toByteArray()));
            }

            verifyingResultWrapper.setResult(1);
            Log.log(e.getMessage());
        } catch (EngineException e) {
            e.printStackTrace();
            verifyingResultWrapper.setFailureMessage(e.getMessage(), e.getCode());

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(bos);
            e.printStackTrace(ps);

            try {
                verifyingResultWrapper.setStackTrace(new String(bos.toByteArray(), STRINGS[10]));
            } catch (UnsupportedEncodingException ex) {
                verifyingResultWrapper.setStackTrace(new String(bos.toByteArray()));
            }

            verifyingResultWrapper.setResult(1);
            Log.log(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            verifyingResultWrapper.setFailureMessage(e.getMessage(),
                1999);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(bos);
            e.printStackTrace(ps);

            try {
                verifyingResultWrapper.setStackTrace(new String(bos.toByteArray(), STRINGS[10]));
            } catch (UnsupportedEncodingException ex) {
                verifyingResultWrapper.setStackTrace(new String(bos.toByteArray()));
            }

            verifyingResultWrapper.setResult(1);
            Log.log(e.getMessage());
        } finally {
            // Runs after early returns as well, so the text report always holds the full log of
            // this call, and cleanup always runs.
            verifyingResultWrapper.setTextReport(textListener.toString());

            ByteUtils.cleanup();
        }
        return verifyingResultWrapper;
    }

    /**
     * Metoda zwracająca zakodowany podpis PKCS#7.
     * @param signature Podpis PKCS#7 SignerInfo
     * @return Podpis w postaci tablicy bajtów
     * @throws Exception
     */
    public byte[] saveSignature(SignerInfo signature) throws Exception
    {
        // Wraps the SignedData returned by p() in a ContentInfo and encodes it to bytes in memory.
        // The notify pair fires after encoding with no work between the two calls.
        SignedData contentInfo = signature.p();
        org.mozilla.jss.pkcs7.ContentInfo source = new org.mozilla.jss.pkcs7.ContentInfo(contentInfo);
        ByteArrayOutputStream ba = new ByteArrayOutputStream();
        source.encode(ba);

        notifyStart(2);
        notifyEnd(2);

        return ba.toByteArray();
    }

    /**
     * Metoda zapisująca zakodowany podpis PKCS#7 we wskazanym miejscu.
     * @param signature Podpis PKCS#7 SignerInfo
     * @param url Miejsce zapisu
     * @throws Exception
     */
    public void saveSignature(SignerInfo signature, URI url) throws Exception
    {
        SignedData contentInfo = signature.p();
        org.mozilla.jss.pkcs7.ContentInfo source = new org.mozilla.jss.pkcs7.ContentInfo(contentInfo);

        // A local target is written through a temporary file created by ByteUtils. Any other
        // target is encoded in memory and passed to DataWriter as a byte array.
        if (ByteUtils.isLocal(url))
        {
                File tempFile = ByteUtils.createTempFile();
                FileOutputStream fos = new FileOutputStream(tempFile);
                source.encode(fos);
                fos.close();

                notifyStart(2);
                DataWriter.writeData(url, tempFile);
                notifyEnd(2);
        }
        else
        {
                ByteArrayOutputStream ba = new ByteArrayOutputStream();
                source.encode(ba);

                notifyStart(2);
                DataWriter.writeData(url, ba.toByteArray());
                notifyEnd(2);
        }
    }

    /**
     * Metoda zwracająca dokument XML zawierający podpis.
     * @param signature Podpis w postaci elementów XML
     * @return Dokument z podpisem w postaci tablicy bajtów
     * @throws Exception
     */
    public byte[] saveSignature(XadesSignature signature) throws Exception
    {
        // Serializes the whole document that owns the signature element, not just the element.
        // When the signature has a temporary file, the bytes are passed through XmlConverter and
        // the temporary file is deleted.
        byte[] result = XmlSerializer.serializeDocument(signature.getSignatureElement().getOwnerDocument());

        if (signature.hasTemporaryFile())
        {
                    ByteArrayOutputStream ba = new ByteArrayOutputStream();
                    XmlConverter.convertStream(new ByteArrayInputStream(result), ba, true);
                    result = ba.toByteArray();
                    FileLocator locator = new FileLocator(signature.getTemporaryLocation());
                locator.getFile().delete();
        }
            notifyStart(2);
            notifyEnd(2);
        return result;
    }

    /**
     * Metoda zapisująca dokument XML zawierający podpis we wskazanym miejscu.
     * @param signature Podpis w postaci elementów XML
     * @param url Miejsce zapisu
     * @throws Exception
     */
    public void saveSignature(XadesSignature signature, URI url) throws Exception
    {
        // Unlike the byte-array overload, this one uses serializeNode. The notify pair encloses
        // the whole write.
        notifyStart(2);
        byte[] result = XmlSerializer.serializeNode(signature.getSignatureElement().getOwnerDocument());

        if (signature.hasTemporaryFile())
        {
            // A URI with no scheme, or with the scheme in STRINGS[3], is treated as a local file.
            // It is rebuilt from scheme, host and path only, so any query or fragment of the
            // original URI is dropped before the file is opened.
            if (url.getScheme() == null || url.getScheme().equals(STRINGS[3]))
            {
                URI fileUrl = new URI(url.getScheme(), url.getHost(), url.getPath(), null);
                XmlConverter.convertFile(new ByteArrayInputStream(result), new File(fileUrl), true);
                FileLocator locator = new FileLocator(signature.getTemporaryLocation());
                locator.getFile().delete();
            }
            else
            {
                // For other schemes, the converted XML is first written to a temporary file with
                // the STRINGS[1] prefix. It is then streamed to the target without its query or
                // fragment, and the temporary file is deleted after the stream closes.
                String prefix = STRINGS[1];
                File destinationFile = FileLocator.createTempFile(prefix);
                XmlConverter.convertFile(new ByteArrayInputStream(result), destinationFile, true);
                FileInputStream fin = new FileInputStream(destinationFile);
                URI diskUrl = new URI(url.getScheme(), url.getHost(), url.getPath(), null);
                DataWriter.writeData(diskUrl, fin);
                fin.close();
                destinationFile.delete();
            }
        }
        else
        {
            // Without a temporary file, the serialized bytes go to the URI exactly as given,
            // fragment included.
            DataWriter.writeData(url, result);
        }

        notifyEnd(2);
    }

    /**
     * Metoda dokonująca weryfikacji podanego podpisu.
     * <p>Metoda nie obsługuje operacji znacznikowania.
     * @param signature Podpis w postaci XML        
     * @param properties Parametry weryfikacji
     * @return Kompletny rezultat weryfikacji i ew. komunikat o błędzie
     * @throws VerificationException
     * @throws CertificateException
     * @throws CRLException
     * @throws NoSuchAlgorithmException
     * @throws ProviderException
     * @throws InvalidBERException
     * @throws NoSuchFieldException
     * @throws CodedEngineException
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws URISyntaxException
     * @throws TransportException
     * @throws IOException
     * @throws PasswordException
     * @throws XmlEngineException
     * @throws Exception
     */
    public VerifyingResultWrapper verifySignature(XadesSignature signature, VerifyingProperties properties)
    throws 
        VerificationException, 
        CertificateException, 
        CRLException, 
        NoSuchAlgorithmException, 
        ProviderException, 
        InvalidBERException, 
        NoSuchFieldException, 
        CodedEngineException, 
        ParserConfigurationException, 
        SAXException, 
        URISyntaxException, 
        TransportException, 
        IOException, 
        PasswordException, 
        XmlEngineException, 
        Exception 
    {
        // Verifies one already parsed XAdES signature with no type upgrade or saving. Only the
        // three setup lines can throw out of this method, because the body catches every
        // Exception.
        verifyingResultWrapper = new VerifyingResultWrapper();
        xadesVerifier.setResultWrapper(verifyingResultWrapper);
        xadesVerifier.setProperties(properties);

        try {
            boolean result = xadesVerifier.verify(signature);
            // On rejection, the verifier's message and code go only into the adapter fields. The
            // wrapper gets result 2 without a failure message.
            if (!result) {
                    failMessage = xadesVerifier.getFailMessage();
                failCode = xadesVerifier.getFailCode();
                verifyingResultWrapper.setResult(2);
            }
            else {
                    verifyingResultWrapper.setResult(0);
            }
        } catch (EngineException e) {
            verifyingResultWrapper.setResult(1);
            verifyingResultWrapper.setFailureMessage(e.getMessage(), e.getCode());
        } catch (PasswordException e) {
            verifyingResultWrapper.setResult(1);
            if (e.getMessage() == null)
            {
                verifyingResultWrapper.setFailureMessage(STRINGS[6], 3003);
            }
            else
            {
                verifyingResultWrapper.setFailureMessage(e.getMessage(), e.getCode());
            }
        } catch (Exception e) {
            e.printStackTrace();
            verifyingResultWrapper.setResult(1);
            verifyingResultWrapper.setFailureMessage(e.getMessage(), 2999);
        }
        return verifyingResultWrapper;
    }

    /**
     * Metoda dokonująca weryfikacji podanego podpisu z użyciem wskazanego certyfikatu.
     * @param sdPart Podpis
     * @param certificate Certyfikat
     * @param properties Parametry weryfikacji
     * @return Kompletny rezultat weryfikacji
     * @throws PasswordException
     * @throws ProviderException
     * @throws IOException
     * @throws InvalidBERException
     * @throws NoSuchFieldException
     * @throws URISyntaxException
     * @throws TransportException
     * @throws CodedEngineException
     * @throws VerificationException
     * @throws EngineException
     * @throws NoSuchAlgorithmException
     * @throws ProviderAccessException
     */
    public VerifyingResultWrapper verifySignatureELS(SignerInfo sdPart, org.mozilla.jss.pkix.cert.Certificate certificate, VerifyingProperties properties)
    throws 
        PasswordException, 
        ProviderException, 
        IOException, 
        InvalidBERException, 
        NoSuchFieldException, 
        URISyntaxException, 
        TransportException, 
        CodedEngineException, 
        VerificationException, 
        EngineException, 
        NoSuchAlgorithmException, 
        ProviderAccessException 
    {
        // Verifies one signer against a certificate supplied by the caller, with no sitemap. There
        // is no try block, so every exception from the verifier reaches the caller and the wrapper
        // keeps no result for it.
        verifyingResultWrapper = new VerifyingResultWrapper();

        pkcs7Verifier.setResultWrapper(verifyingResultWrapper);
        pkcs7Verifier.setProperties(properties);
        boolean result = pkcs7Verifier.verifyWithCertificate(sdPart, certificate, null);
        // As with the other single-signature methods, rejection sets result 2 and fills only the
        // adapter fields, not the wrapper message.
        if (!result) {
                failMessage = pkcs7Verifier.getFailMessage();
            failCode = pkcs7Verifier.getFailCode();
            verifyingResultWrapper.setResult(2);
        }
        else {
                verifyingResultWrapper.setResult(0);
        }
        return verifyingResultWrapper;
    }

    /**
     * Metoda dokonująca weryfikacji podanego podpisu.
     * @param sdPart Podpis
     * @param properties Parametry weryfikacji
     * @param sitemap Informacje o danych podpisanych
     * @return Kompletny rezultat weryfikacji i ew. komunikat o błędzie
     */
    public VerifyingResultWrapper verifySignature(SignerInfo sdPart, VerifyingProperties properties, Sitemap sitemap)
    {

        // Verifies one PKCS7 signer, with the sitemap passed on to describe the signed data, for
        // callers that have already read the signers themselves.
        verifyingResultWrapper = new VerifyingResultWrapper();
        pkcs7Verifier.setResultWrapper(verifyingResultWrapper);
        pkcs7Verifier.setProperties(properties);

        try {
            boolean result = pkcs7Verifier.verify(sdPart, sitemap);

            if (!result) {
                    failMessage = pkcs7Verifier.getFailMessage();
                failCode = pkcs7Verifier.getFailCode();
                verifyingResultWrapper.setResult(2);
            }
            else {
                    verifyingResultWrapper.setResult(0);
            }

        } catch (EngineException e) {
            verifyingResultWrapper.setResult(1);
            verifyingResultWrapper.setFailureMessage(e.getMessage(), e.getCode());
        } catch (PasswordException e) {
            verifyingResultWrapper.setResult(1);
            if (e.getMessage() == null)
            {
                verifyingResultWrapper.setFailureMessage(STRINGS[8], 3003);
            }
            else
            {
                    verifyingResultWrapper.setFailureMessage(e.getMessage(), e.getCode());
            }
        } catch (Exception e) {
            e.printStackTrace();
            verifyingResultWrapper.setResult(1);
            verifyingResultWrapper.setFailureMessage(e.getMessage(), 2999);
        }
        return verifyingResultWrapper;
    }

    /**
     * Metoda weryfikująca sygnatury o formacie PAdES
     * @param signature Sygnatura
     * @param properties Parametry procedury weryfikującej
     * @param baseLocation Lokalizacja podpisu w dokumencie
     * @param dataToProcess Dane, które mają być poddane weryfikacji
     * @return Rezultat procedury weryfikującej
     */
    public VerifyingResultWrapper verifyPAdESSignature(SignerInfo signature, VerifyingProperties properties, String baseLocation, TempDocument dataToProcess){

            // Verifies one PAdES signer at the given location against the caller's temporary
            // document. Unlike verifyData, it never writes the document back.
            verifyingResultWrapper = new VerifyingResultWrapper();

            padesVerifier.setResultWrapper(verifyingResultWrapper);
            padesVerifier.setProperties(properties);

            try
            {
                    // The verifier receives the caller's TempDocument directly, so any change it
                    // makes to that document stays with the caller.
                    boolean result = padesVerifier.verify(signature, baseLocation, dataToProcess);

                    if (!result) {
                            failMessage = padesVerifier.getFailMessage();
                            failCode = padesVerifier.getFailCode();
                            verifyingResultWrapper.setResult(2);
                    }
                    else {
                            verifyingResultWrapper.setResult(0);
                    }

            } catch (EngineException e) {
                verifyingResultWrapper.setResult(1);
                verifyingResultWrapper.setFailureMessage(e.getMessage(), e.getCode());
            }
           	catch (Exception e) {
                e.printStackTrace();
                verifyingResultWrapper.setResult(1);
                verifyingResultWrapper.setFailureMessage(e.getMessage(), 2999);
            }

            return verifyingResultWrapper;
    }

    /**
     * Affects only the field. The four collaborators keep the factory given to them in the
     * constructor, so calling this after construction does not change how they build certificate
     * information.
     */
    public void setCertificateInfoWrapperFactory(
        CertificateInfoWrapperFactory certificateInfoWrapperFactory) {
        this.certificateInfoWrapperFactory = certificateInfoWrapperFactory;
    }
}
