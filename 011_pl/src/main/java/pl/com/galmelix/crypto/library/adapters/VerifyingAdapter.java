/*
 * Verifies signed data in several formats. It detects the signature type from a URI and hands the
 * work to one of four verifiers (XAdES, CMS, PAdES, RSA), which the constructor builds and wires
 * with one shared password container and one certificate-info factory. verifyData is the main
 * path: it clears the failure state, reads the signatures, verifies them in order, stops at the
 * first rejection, and can write an upgraded signature back through the saveSignature overloads.
 * The other verify methods check one already parsed signature; each creates a fresh
 * VerifyingResultWrapper, writes a configuration line to the log and sets a result code from 0, 1
 * and 2. Every verify method replaces the verifyingResult field, so the getter returns the outcome
 * of the latest call.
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
import org.mozilla.jss.pkcs7.SignerInfo;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import pl.com.galmelix.asn.AsnDecoder;
import pl.com.galmelix.certificate.EngineCodeException;
import pl.com.galmelix.certificate.verification.PadesSignatureVerifier;
import pl.com.galmelix.signing.RsaVerifier;
import pl.com.galmelix.signing.SignatureVerifier;
import pl.com.galmelix.config.crypto.CryptoConfig;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.CertificateUtils;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.KeyEntry;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.common.utils.SignatureDocuments;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.common.utils.engine.CryptoEngine;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureDetector;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.interfaces.IProgressListener;
import pl.com.galmelix.crypto.library.interfaces.ILogger;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.StringLogger;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.CodedException;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.encoding2.InvalidSignedDataException;
import pl.com.galmelix.encoding2.MimeChecker;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.trust.TrustListManager;
import pl.com.galmelix.xml.FileLocation;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlFormatter;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.element5.Cell;
import pl.com.galmelix.xml.element5.RootElement;
import pl.com.galmelix.xml.link.Sitemap;
import pl.com.galmelix.xml.signing.XadesUpdateService;
import pl.com.galmelix.xml.signing.XadesVerifier;
import pl.com.galmelix.xml.signing2.XadesSignature;
import pl.com.galmelix.xml.signing2.XmlElement;

/**
 * Obiekt weryfikujący dane na podstawie podpisu.
 */
public class VerifyingAdapter extends BaseAdapter {

    /**
     * XML signature verifier. The constructor gives it the update service stored in
     * xadesUpdateService, so at first verifying and updating XAdES signatures go through the same
     * service instance.
     */
    private XadesVerifier xadesVerifier = null;
    /**
     * CMS verifier used by the ASiC-CAdES, PKCS#7, timestamp, S/MIME, ELS and attribute-map paths.
     * Each path gives it the current result wrapper and properties before calling verify.
     */
    private SignatureVerifier cmsVerifier = null;
    /**
     * PAdES verifier used by the PDF branch of verifyData and by verifyPAdESSignature.
     */
    private PadesSignatureVerifier padesVerifier = null;
    /**
     * RSA verifier used only by verifyRSASignature. Unlike the other verifiers it gets neither
     * listeners nor a public provider.
     */
    private RsaVerifier rsaVerifier = null;
    private TrustListManager tslFacade;
    /**
     * The constructor hands this one factory instance to every verifier and to the update service.
     * Replacing it later through setCertificateInfoWrapperFactory changes only this field, and the
     * verifiers keep the instance they were given.
     */
    private CertificateInfoWrapperFactory certificateInfoWrapperFactory = new CertificateInfoWrapperFactory();

    /**
     * zwraca obiekt do obsługi list zaufania.
     *
     * @return obiekt
     */
    public TrustListManager getTslFacade() {
        return tslFacade;
    }

    /**
     * ustawia obiekt do obsługi list zaufania.
     *
     * @param tslFacade obiekt
     */
    public void setTslFacade(TrustListManager tslFacade) {
        this.tslFacade = tslFacade;
    }
    /**
     * Message of the latest rejection, copied from the verifier that rejected. verifyData resets
     * it to empty when it starts.
     */
    private String failMessage = "";
    /**
     * Failure code that goes with failMessage. verifyData resets it to -1 before verifying, so -1
     * after that call means no verifier rejected.
     */
    private int failCode = -1;

    /**
     * Update service created in the constructor and passed to xadesVerifier. The setter below
     * replaces only this field.
     */
    private XadesUpdateService xadesUpdateService = null;

    /**
     * Result wrapper of the most recent verify call. Each verify method creates a new one and
     * passes it to the verifier it calls.
     */
    private VerifyingResultWrapper verifyingResult;

    /**
     * Text constants indexed by position and filled once by the static initializer. They are used
     * as log fragments, message keys, OID strings, charset names, a URI scheme and a temp-file
     * argument.
     */
    private static final String[] stringTable;

    static {
        // dekodowanie tablicy napisów
        String[] strings = new String[25];
        // count is the next free slot. Each decoded chunk fills one slot, so both sources together
        // must hold no more than 25 chunks.
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        // Only the first chunk's length is fixed here. Every later length is read from the
        // character that follows the previous chunk.
        int chunkLength = 26;
        // position starts at -1 so the increment at the top of the loop makes the first chunk
        // begin at 0. On later passes the same increment steps over the length character.
        int position = -1;
        // Base XOR value for the first source. The second source uses its own value, set where the
        // loop switches sources.
        int key = 124;
        boolean secondPart = false;
        while (true) {
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            char[] chars = chunk.toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles through seven values by character index, so indices 0, 7, 14 and
                // so on share one mask; index 9 gives 9 % 7 = 2 and mask 103. Each character is
                // XORed with key ^ mask.
                switch (index % 7) {
                    case 0:
                        mask = 79;
                        break;
                    case 1:
                        mask = 123;
                        break;
                    case 2:
                        mask = 103;
                        break;
                    case 3:
                        mask = 21;
                        break;
                    case 4:
                        mask = 7;
                        break;
                    case 5:
                        mask = 55;
                        break;
                    default:
                        mask = 36;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Each decoded chunk is interned and stored at the next index. That order defines the
            // stringTable indices used in the rest of the class.
            strings[count++] = new String(chars).intern();
            // After this step position points at the character holding the next chunk's length, if
            // the current source has any text left.
            position += chunkLength;
            if (position < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            // Once secondPart is set, both sources have been read, so the loop ends.
            if (secondPart) {
                break;
            }
            // Switches to the second source, with its own first length of 5 and key of 10. Its
            // strings continue to fill the same array after the first source's entries.
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = 5;
            position = -1;
            key = 10;
            secondPart = true;
        }
        stringTable = strings;
    }

    /**
     * ustawia obiekt odpowiedzialny za aktualizację podpisów XAdES.
     * @param xadesUpdateService serwis aktualizacji podpisów
     */
    public void setXaAdESUpdateSignatureService(XadesUpdateService xadesUpdateService) {
        // Only this field changes: xadesVerifier keeps the service it got in the constructor.
        // addActionListener, however, registers listeners on whichever service is stored here.
        this.xadesUpdateService = xadesUpdateService;
    }

    /**
     * metoda zwraca obiekt z aktualnym rezultatem weryfikacji podpisu.
     *
     * @return {@link pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper}
     * obiekt
     */
    public VerifyingResultWrapper getVerifyingResultWrapper() {
        // Returns the wrapper created by the latest verify call, or null before any call.
        return verifyingResult;
    }

    /**
     * Only verifyData clears this value. The single-signature verify methods set it when a
     * verifier rejects and leave it untouched otherwise.
     */
    public String getFailMessage() {
        return failMessage;
    }

    /**
     * Stays at -1 after a verifyData run in which no verifier rejected.
     */
    public int getFailCode() {
        return failCode;
    }

    /**
     * Konstruktor klasy.
     *
     * @param passwordContainer obiekt z informacjami potrzebnymi do
     * uwierzytelnienia użytkownika procesu
     */
    public VerifyingAdapter(PasswordContainer passwordContainer) {
        // The container is stored first, so every verifier and the update service built below
        // receive the same instance.
        this.passwordContainer = passwordContainer;
        xadesUpdateService = new XadesUpdateService();
        xadesUpdateService.setCertificateInfoWrapperFactory(certificateInfoWrapperFactory);
        xadesUpdateService.setPasswordContainer(this.passwordContainer);
        // The XAdES verifier is built after the update service because it is given that service at
        // the end of this block.
        xadesVerifier = new XadesVerifier();
        xadesVerifier.setCertificateInfoWrapperFactory(certificateInfoWrapperFactory);
        xadesVerifier.setPasswordContainer(this.passwordContainer);
        xadesVerifier.setUpdateService(xadesUpdateService);
        cmsVerifier = new SignatureVerifier();
        cmsVerifier.setCertificateInfoWrapperFactory(certificateInfoWrapperFactory);
        cmsVerifier.setPasswordContainer(this.passwordContainer);
        padesVerifier = new PadesSignatureVerifier();
        padesVerifier.setCertificateInfoWrapperFactory(certificateInfoWrapperFactory);
        padesVerifier.setPasswordContainer(this.passwordContainer);
        rsaVerifier = new RsaVerifier();
        rsaVerifier.setCertificateInfoWrapperFactory(certificateInfoWrapperFactory);
        rsaVerifier.setPasswordContainer(this.passwordContainer);
    }

    /**
     * Konstruktor klasy.
     *
     * @param passwordContainer obiekt z informacjami potrzebnymi do
     * uwierzytelnienia użytkownika procesu
     * @param textLogger obiekt do zapisu tekstowych logów
     */
    public VerifyingAdapter(PasswordContainer passwordContainer, ILogger textLogger) {
        // A null logger leaves Log's current primary logger in place. Any other logger becomes
        // primary through Log's static setter.
        this(passwordContainer);
        if (textLogger == null) {
            return;
        }
        Log.setPrimary(textLogger);
    }

    /**
     *
     * Dodaje słuchacza zdarzeń ważnych dla metody wywołującej.
     *
     * @param actionListener klasa implementująca interfejs słuchacza
     */
    public void addActionListener(IProgressListener actionListener) {
        // The listener goes to the XAdES, CMS and PAdES verifiers, to the update service currently
        // stored, and to this adapter's own listener list. The RSA verifier gets none.
        xadesVerifier.addActionListener(actionListener);
        cmsVerifier.addActionListener(actionListener);
        padesVerifier.addActionListener(actionListener);
        xadesUpdateService.addActionListener(actionListener);
        registerActionListener(actionListener);
    }

    /**
     * The provider reaches the XAdES, CMS and PAdES verifiers only. The RSA verifier and the
     * update service do not get it.
     */
    public void setPublicProvider(CryptoProvider publicProvider) {
        xadesVerifier.setPublicProvider(publicProvider);
        cmsVerifier.setPublicProvider(publicProvider);
        padesVerifier.setPublicProvider(publicProvider);
    }

    /**
     * Weryfikuje podpisane dane wskazane adresem pliku z podpisem.
     *
     * @param signatureFileURI URL do pliku z podpisem
     * @param verifyingParameters parametry weryfikacji podpisu
     *
     * @return {@link VerifyingResultWrapper} wynik weryfikacji
     */
    public VerifyingResultWrapper verifyData(URI signatureFileURI, VerifyingProperties verifyingParameters) {
        // A new StringLogger becomes Log's secondary sink and collects this run's log text. The
        // finally block copies that text into the result on every exit, early returns included.
        StringLogger stringLogger = new StringLogger();
        Log.setSecondary(stringLogger);
        verifyingResult = new VerifyingResultWrapper();
        verifyingResult.setDataToVerify(signatureFileURI);
        verifyingResult.setTime(verifyingParameters.getVerifyingDate());
        verifyingResult.setSignedData(signatureFileURI);
        // cleanup runs here and again in the finally block, so it brackets the whole run.
        ByteUtils.cleanup();
        // Writes one configuration line: three CryptoConfig flags, each shown as one of two table
        // strings, between fixed fragments.
        Log.write(new StringBuilder().append(stringTable[16])
                .append(CryptoConfig.isPrimaryOptionEnabled() ? stringTable[20] : stringTable[2])
                .append(stringTable[8])
                .append(CryptoConfig.isSecondaryOptionEnabled() ? stringTable[20] : stringTable[2])
                .append(stringTable[7])
                .append(CryptoConfig.isTertiaryOptionEnabled() ? stringTable[20] : stringTable[2])
                .append("").toString());
        CryptoEngine engine = null;
        try {
            // Failure state from an earlier call is cleared before any branch runs.
            failMessage = "";
            failCode = -1;
            // The matching fireActionFinished(5) is reached only on the success path. Rejections
            // return and exceptions are caught without it.
            fireActionStarted(5);
            // verifiedCount counts accepted signatures. If a branch ends with none, the check
            // after the branches throws.
            boolean verified = false;
            int verifiedCount = 0;
            // The detected type chooses the branch below. It is also written into
            // verifyingParameters before any verifier receives them.
            SignatureType signatureType = SignatureDetector.detectFromUri(signatureFileURI);
            verifyingParameters.setSignatureType(signatureType);
            if (signatureType.isASICSCAdES()) {
                List<SignerInfo> detachedSignatures;
                Sitemap attributesURIMap;
                cmsVerifier.setVerifyingResult(verifyingResult);
                cmsVerifier.setVerifyingProperties(verifyingParameters);
                // In this path the outer fragment is itself a URI: the document inside the
                // container and a one-based signature number. For a fragment of doc.xml#2, path is
                // doc.xml and index becomes 1, which selects the second detached signature.
                String fragment = signatureFileURI.getFragment();
                URI documentURIFromFragment = new URI(fragment);
                String path = documentURIFromFragment.getPath();
                int index = Integer.parseInt(documentURIFromFragment.getFragment()) - 1;
                // The detached signatures and the attribute map are read for that path, and the
                // same map goes to every CMS verify call in this branch.
                detachedSignatures = SignatureDocuments.getDetachedSignatures(signatureFileURI, path);
                attributesURIMap = SignatureDocuments.getAttributesMap(signatureFileURI, path);
                // An empty list throws with the stringTable[19] message. The generic catch turns
                // that into result 1 with code 2999.
                if (detachedSignatures.size() == 0) {
                    throw new Exception(MessageManager.getMessage(stringTable[19]));
                }
                for (int i = 0; i < detachedSignatures.size(); i++) {
                    SignerInfo detachedSignature = (SignerInfo) detachedSignatures.get(i);
                    // With a fragment, only the signature whose zero-based position equals index
                    // is checked. Without one, every signature in the list passes this test.
                    if (signatureFileURI.getFragment() == null || signatureFileURI.getFragment().length() <= 0 || index == i) {
                        // Any matching attribute index labels the result CAdES_T. Otherwise the
                        // detected type chooses between PKCS7 and TIMESTAMP_P7.
                        String[] matchingAttributesRefs = CertificateUtils.listMatchingAttributeIndices(detachedSignature);
                        if (matchingAttributesRefs.length > 0) {
                            verifyingResult.setSignatureType(SignatureType.CAdES_T);
                        } else if (signatureType != SignatureType.TIMESTAMP_P7) {
                            verifyingResult.setSignatureType(SignatureType.PKCS7);
                        } else {
                            verifyingResult.setSignatureType(SignatureType.TIMESTAMP_P7);
                        }
                        verified = cmsVerifier.verify(detachedSignature, attributesURIMap);
                        if (verified) {
                            verifiedCount++;
                        } else {
                            // The first rejection ends the whole call. The CMS verifier's message
                            // and code are copied to the adapter fields and to the result, which
                            // gets code 2. The finally block still runs.
                            failMessage = cmsVerifier.getFailMessage();
                            failCode = cmsVerifier.getFailCode();
                            verifyingResult.setFailureMessage(failMessage, failCode);
                            verifyingResult.setResult(2);
                            verifyingResult.setTextReport(stringLogger.toString());
                            return verifyingResult;
                        }
                    }
                }
            } else if (signatureType.isASICSXAdES()) {
                // Every XAdES signature in the container is verified, with no fragment filter. The
                // signature context gets the container URI again before each one.
                XadesSignature[] xadesSignatures = SignatureDocuments.getXadesSignatures(signatureFileURI, false);
                xadesVerifier.setVerifyingProperties(verifyingParameters);
                xadesVerifier.setVerifyingResult(verifyingResult);
                verifyingResult.setSignatureType(signatureType);
                for (int i2 = 0; i2 < xadesSignatures.length; i2++) {
                    xadesVerifier.signatureContext.setSignatureFileURI(signatureFileURI);
                    verified = xadesVerifier.verify(xadesSignatures[i2]);
                    if (verified) {
                        verifiedCount++;
                    } else {
                        failMessage = xadesVerifier.getFailMessage();
                        failCode = xadesVerifier.getFailCode();
                        verifyingResult.setResult(2);
                        verifyingResult.setTextReport(stringLogger.toString());
                        verifyingResult.setFailureMessage(failMessage, failCode);
                        return verifyingResult;
                    }
                }
            } else if (signatureType.isXAdES()) {
                // A plain XAdES document is read from the URI, and the signatures are tried in
                // document order.
                XadesSignature[] xadesSignatures = SignatureHelper.readXadesSignatures(signatureFileURI, false);
                xadesVerifier.setVerifyingProperties(verifyingParameters);
                xadesVerifier.setVerifyingResult(verifyingResult);
                verifyingResult.setSignatureType(signatureType);
                for (int i2 = 0; i2 < xadesSignatures.length; i2++) {
                    XadesSignature xadesSignature = xadesSignatures[i2];
                    // For a remote URI the verifier's context gets the resolved location. This is
                    // set again for each signature before it is checked.
                    if (ByteUtils.isRemote(signatureFileURI)) {
                        URI origSignatureFileURI = ByteUtils.resolveUri(signatureFileURI, true, true);
                        xadesVerifier.signatureContext.setSignatureFileLocation(origSignatureFileURI);
                    }
                    // A non-empty fragment selects the signature whose id equals it. With no
                    // fragment the first signature matches, and the break below makes it the only
                    // one verified or saved.
                    if (signatureFileURI.getFragment() == null || signatureFileURI.getFragment().length() <= 0 || xadesSignature.getId().equals(signatureFileURI.getFragment())) {
                        verified = xadesVerifier.verify(xadesSignature);
                        if (verified) {
                            verifiedCount++;
                        } else {
                            failMessage = xadesVerifier.getFailMessage();
                            failCode = xadesVerifier.getFailCode();
                            verifyingResult.setResult(2);
                            verifyingResult.setTextReport(stringLogger.toString());
                            verifyingResult.setFailureMessage(failMessage, failCode);
                            return verifyingResult;
                        }
                        // The file is rewritten only when the requested type ranks above the
                        // verified one: T, C or A over BES, C or A over T, or A over C. Any other
                        // pair, equal types included, leaves the file as it is.
                        if (verifyingParameters.getNewSignatureType() != null) {
                            if (verifyingParameters.getNewSignatureType().equals(SignatureType.XAdES_T) && xadesSignature.getSignatureType().equals(SignatureType.XAdES_BES)) {
                                saveSignature(xadesSignature, signatureFileURI);
                            } else if (verifyingParameters.getNewSignatureType().equals(SignatureType.XAdES_C) && xadesSignature.getSignatureType().equals(SignatureType.XAdES_BES)) {
                                saveSignature(xadesSignature, signatureFileURI);
                            } else if (verifyingParameters.getNewSignatureType().equals(SignatureType.XAdES_A) && xadesSignature.getSignatureType().equals(SignatureType.XAdES_BES)) {
                                saveSignature(xadesSignature, signatureFileURI);
                            } else if (verifyingParameters.getNewSignatureType().equals(SignatureType.XAdES_A) && xadesSignature.getSignatureType().equals(SignatureType.XAdES_T)) {
                                saveSignature(xadesSignature, signatureFileURI);
                            } else if (verifyingParameters.getNewSignatureType().equals(SignatureType.XAdES_C) && xadesSignature.getSignatureType().equals(SignatureType.XAdES_T)) {
                                saveSignature(xadesSignature, signatureFileURI);
                            } else if (verifyingParameters.getNewSignatureType().equals(SignatureType.XAdES_A) && xadesSignature.getSignatureType().equals(SignatureType.XAdES_T)) {
                                saveSignature(xadesSignature, signatureFileURI);
                            } else if (verifyingParameters.getNewSignatureType().equals(SignatureType.XAdES_A) && xadesSignature.getSignatureType().equals(SignatureType.XAdES_C)) {
                                saveSignature(xadesSignature, signatureFileURI);
                            }
                        }
                        // przetwarzany jest tylko pierwszy pasujący podpis
                        break;
                    }
                }
                // Reached when the file held no signatures or none matched the fragment. It throws
                // with the stringTable[13] message.
                if (verifiedCount == 0) {
                    throw new Exception(MessageManager.getMessage(stringTable[13]));
                }
            } else if (signatureType.isPKCS7() || signatureType == SignatureType.TIMESTAMP_P7) {
                cmsVerifier.setVerifyingResult(verifyingResult);
                cmsVerifier.setVerifyingProperties(verifyingParameters);
                // Standalone CMS or timestamp file. An empty signer list throws before any
                // verification.
                SignerInfo[] frames = SignatureHelper.readCmsSignatures(signatureFileURI);
                if (frames.length == 0) {
                    throw new Exception(MessageManager.getMessage(stringTable[13]));
                }
                // Here the fragment is a zero-based index used as is, unlike the one-based number
                // in the ASiC path, so #0 selects the first signer. A non-numeric fragment makes
                // parseInt throw, which ends in result 1.
                int index = -1;
                if (signatureFileURI.getFragment() != null && signatureFileURI.getFragment().length() > 0) {
                    index = Integer.parseInt(signatureFileURI.getFragment());
                }
                for (int i2 = 0; i2 < frames.length; i2++) {
                    SignerInfo frame = frames[i2];
                    if (signatureFileURI.getFragment() == null || signatureFileURI.getFragment().length() <= 0 || index == i2) {
                        // hasTimestamp records whether the signer already had matching attributes.
                        // It sets the reported type (PKCS7_T) and decides whether an upgrade save
                        // is needed below.
                        String[] matchingAttributesRefs = CertificateUtils.listMatchingAttributeIndices(frame);
                        boolean hasTimestamp = false;
                        if (matchingAttributesRefs.length > 0) {
                            hasTimestamp = true;
                            verifyingResult.setSignatureType(SignatureType.PKCS7_T);
                        } else if (signatureType == SignatureType.TIMESTAMP_P7) {
                            verifyingResult.setSignatureType(SignatureType.TIMESTAMP_P7);
                        } else {
                            verifyingResult.setSignatureType(SignatureType.PKCS7);
                        }
                        // No attribute map is passed for a standalone CMS file, unlike the ASiC
                        // path.
                        verified = cmsVerifier.verify(frame, null);
                        if (verified) {
                            verifiedCount++;
                        } else {
                            failMessage = cmsVerifier.getFailMessage();
                            failCode = cmsVerifier.getFailCode();
                            verifyingResult.setFailureMessage(failMessage, failCode);
                            verifyingResult.setResult(2);
                            verifyingResult.setTextReport(stringLogger.toString());
                            return verifyingResult;
                        }
                        // The signer is saved back to the same URI only when a type with a
                        // timestamp is requested and the signer had no matching attributes.
                        if (verifyingParameters.getNewSignatureType() != null && verifyingParameters.getNewSignatureType().hasTimestamp()) {
                            if (!hasTimestamp) {
                                saveSignature(frame, signatureFileURI);
                            }
                        }
                    }
                }
                if (verifiedCount == 0) {
                    throw new Exception(MessageManager.getMessage(stringTable[13]));
                }
            } else if (signatureType.isPADES()) {
                // The PDF branch verifies exactly one signature per call, chosen by the fragment.
                padesVerifier.setVerifyingResult(verifyingResult);
                padesVerifier.setVerifyingProperties(verifyingParameters);
                // PDF signatures keyed by name. The map keeps insertion order, so a numeric index
                // can also select an entry by position.
                LinkedHashMap frames2 = SignatureHelper.readPdfSignatures(signatureFileURI);
                if (frames2.size() == 0) {
                    throw new Exception(MessageManager.getMessage(stringTable[13]));
                }
                // The fragment is tried first as a map key, then as a position. #Signature1
                // selects that entry by name; #1 selects the second entry when no entry is named
                // 1; an empty fragment parses as 0, the first entry.
                String certificateKey = "";
                if (signatureFileURI.getFragment() != null && signatureFileURI.getFragment().length() > 0) {
                    certificateKey = signatureFileURI.getFragment();
                }
                int documentSignatureIndex = -1;
                try {
                    // A non-numeric fragment leaves the index at -1. If it is also not a key, the
                    // check below throws with the stringTable[12] message.
                    documentSignatureIndex = Integer.parseInt(certificateKey.length() > 0 ? certificateKey : "0");
                } catch (NumberFormatException e) {
                    // brak numeru podpisu w adresie
                }
                if (!frames2.containsKey(certificateKey) && (documentSignatureIndex < 0 || documentSignatureIndex >= frames2.size())) {
                    throw new Exception(MessageManager.getMessage(stringTable[12]));
                }
                // signingCertificate stays null unless the SignerInfo is built below. That null
                // decides which verify method is called later.
                org.mozilla.jss.pkix.cert.Certificate signingCertificate = null;
                KeyEntry signature;
                SignerInfo signatureFrame;
                String signatureFieldName;
                if (frames2.containsKey(certificateKey)) {
                    signature = (KeyEntry) frames2.get(certificateKey);
                    // For entries whose filter name contains stringTable[22], a SignerInfo is
                    // assembled from the entry's certificate data and raw signature value.
                    if (signature.getFilterName().contains(stringTable[22])) {
                        // The certificate bytes are decoded with the Certificate template. Its
                        // issuer and serial number then identify the signer in the built
                        // SignerInfo.
                        signingCertificate = (org.mozilla.jss.pkix.cert.Certificate) AsnDecoder.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(), signature.getCertificateData());
                        SignerInfo signerInfo = new SignerInfo();
                        signerInfo.a(new INTEGER(1L));
                        IssuerAndSerialNumber issuerAndSerialNumber = new IssuerAndSerialNumber(signingCertificate.getInfo().getIssuer(), signingCertificate.getInfo().getSerialNumber());
                        new SET().addElement(signingCertificate);
                        // Both algorithm identifiers come from fixed OID strings in the table,
                        // with NULL parameters. They are not read from the entry.
                        org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestAlgorithm = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(stringTable[14]), new NULL());
                        new SET().addElement(digestAlgorithm);
                        org.mozilla.jss.pkix.primitive.AlgorithmIdentifier signatureAlgorithm = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(stringTable[10]), new NULL());
                        // The stored signature value is parsed as an ASN.1 OCTET STRING before it
                        // goes into the SignerInfo.
                        OCTET_STRING signatureValue = (OCTET_STRING) AsnDecoder.decode(OCTET_STRING.getTemplate(), signature.getSignatureValue());
                        signerInfo.a(issuerAndSerialNumber);
                        signerInfo.a(digestAlgorithm);
                        signerInfo.b(signatureAlgorithm);
                        signerInfo.a((SET) null);
                        signerInfo.b((SET) null);
                        signerInfo.a(signatureValue);
                        // The built SignerInfo replaces the entry's signer list. The shared code
                        // after this block can then read element 0 for both kinds of entry.
                        signature.setSignerInfos(new SignerInfo[]{signerInfo});
                    }
                    signatureFrame = signature.getSignerInfos()[0];
                    signatureFieldName = signature.getSignatureLevel();
                } else {
                    // Selects the entry by position in map order. The entry's own name then
                    // becomes certificateKey, so the verifier gets a name in both cases.
                    signature = (KeyEntry) frames2.values().toArray()[documentSignatureIndex];
                    signatureFrame = signature.getSignerInfos()[0];
                    signatureFieldName = signature.getSignatureLevel();
                    certificateKey = signature.getName();
                }
                // The result is labelled PAdES only when the signer has no matching attributes and
                // the entry has no timestamps. Either one makes it PAdES_T.
                String[] matchingAttributesRefs = CertificateUtils.listMatchingAttributeIndices(signatureFrame);
                Set timestamps = signature.getTimestamps().keySet();
                if (matchingAttributesRefs.length <= 0 && timestamps.isEmpty()) {
                    verifyingResult.setSignatureType(SignatureType.PAdES);
                } else {
                    verifyingResult.setSignatureType(SignatureType.PAdES_T);
                }
                // A signature level equal to the PAdES_LTV name, ignoring case, overrides the type
                // set just above.
                if (signatureFieldName.equalsIgnoreCase(SignatureType.PAdES_LTV.toString())) {
                    verifyingResult.setSignatureType(SignatureType.PAdES_LTV);
                }
                // The engine is opened on the PDF and closed in the finally block on every exit.
                // Its output is what gets written back below.
                engine = new CryptoEngine(signatureFileURI);
                // A built SignerInfo is checked against the decoded certificate. An entry read
                // from the PDF is checked by the verifier on its own.
                verified = signingCertificate != null ? padesVerifier.verifyWithCertificate(signatureFrame, signingCertificate, certificateKey, engine) : padesVerifier.verify(signatureFrame, certificateKey, engine);
                if (!verified) {
                    failMessage = padesVerifier.getFailMessage();
                    failCode = padesVerifier.getFailCode();
                    verifyingResult.setFailureMessage(failMessage, failCode);
                    verifyingResult.setResult(2);
                    verifyingResult.setTextReport(stringLogger.toString());
                    return verifyingResult;
                }
                // When the requested new type ranks above the detected one, the engine's output
                // replaces the file at the URI.
                if (verifyingParameters.getNewSignatureType().isParentThan(signatureType)) {
                    DataWriter.writeData(signatureFileURI, engine.getOutput());
                }
                // Only one signature is verified in this branch, so the count becomes 1 here.
                verifiedCount++;
            } else if (signatureType.isSMIME()) {
                // The whole S/MIME message is read and split into its signed part and its
                // signature part.
                byte[] signedDataBuffer = DataReader.readData(signatureFileURI);
                MimeChecker mimeMessage = new MimeChecker(signedDataBuffer);
                if (mimeMessage == null) {
                    throw new InvalidSignedDataException(stringTable[21]);
                }
                cmsVerifier.setVerifyingResult(verifyingResult);
                // The signed part goes into the properties as the data buffer before the CMS
                // verifier receives them. Only the signature part is parsed into signer infos.
                verifyingParameters.setSignedDataBuffer(mimeMessage.getSignedData());
                cmsVerifier.setVerifyingProperties(verifyingParameters);
                SignerInfo[] mimeSignatures = SignatureHelper.parseCmsSignatures(mimeMessage.getSignature());
                if (mimeSignatures.length == 0) {
                    throw new Exception(MessageManager.getMessage(stringTable[13]));
                }
                // Every signer in the message is verified; there is no fragment filter in this
                // branch.
                for (int i4 = 0; i4 < mimeSignatures.length; i4++) {
                    SignerInfo mimeSignature = mimeSignatures[i4];
                    boolean hasTimestamp = false;
                    String[] matchingAttributesRefs = CertificateUtils.listMatchingAttributeIndices(mimeSignature);
                    if (matchingAttributesRefs.length > 0) {
                        hasTimestamp = true;
                        verifyingResult.setSignatureType(SignatureType.SMIME_T);
                    } else {
                        verifyingResult.setSignatureType(SignatureType.SMIME);
                    }
                    verified = cmsVerifier.verify(mimeSignature, null);
                    if (verified) {
                        verifiedCount++;
                    } else {
                        failMessage = cmsVerifier.getFailMessage();
                        failCode = cmsVerifier.getFailCode();
                        verifyingResult.setFailureMessage(failMessage, failCode);
                        verifyingResult.setResult(2);
                        verifyingResult.setTextReport(stringLogger.toString());
                        return verifyingResult;
                    }
                    // A signer is saved back only when SMIME_T is requested and the signer had no
                    // matching attributes.
                    if (verifyingParameters.getNewSignatureType() != null && verifyingParameters.getNewSignatureType().equals(SignatureType.SMIME_T)) {
                        if (!hasTimestamp) {
                            saveSignature(mimeSignature, signatureFileURI);
                        }
                    }
                }
                if (verifiedCount == 0) {
                    throw new Exception(MessageManager.getMessage(stringTable[13]));
                }
            } else if (signatureType.isUndetermined()) {
                // Prints a diagnostic line with the current thread and time to standard output,
                // then throws. The generic catch turns that into result 1 with code 2999.
                System.out.println(new StringBuilder().append(stringTable[9]).append(Thread.currentThread()).append(" ").append(new Date()).append(" ").append(MessageManager.getMessage(stringTable[1])).toString());
                throw new Exception(MessageManager.getMessage(stringTable[1]));
            }
            // Covers branches that can finish without accepting a signature, such as the ASiC
            // paths when no position matched. It also covers a type that no branch handles.
            if (verifiedCount == 0) {
                throw new Exception(MessageManager.getMessage(stringTable[13]));
            }
            fireActionFinished(5);

            // Result 0 is set only here. The finally block still runs to close the engine and set
            // the text report.
            verifyingResult.setResult(0);
            return verifyingResult;
        } catch (PasswordException e2) {
            verifyingResult.setFailureMessage(e2.getMessage(), e2.getCode());
            ByteArrayOutputStream stackTraceStream = new ByteArrayOutputStream();
            e2.printStackTrace(new PrintStream(stackTraceStream));
            try {
                // The stack trace bytes are decoded with a charset name from the table, or with
                // the platform default if that charset is not supported.
                verifyingResult.setStackTrace(new String(stackTraceStream.toByteArray(), stringTable[23]));
            } catch (UnsupportedEncodingException e3) {
                verifyingResult.setStackTrace(new String(stackTraceStream.toByteArray()));
            }
            verifyingResult.setResult(1);
        } catch (EngineCodeException e4) {
            e4.printStackTrace();
            verifyingResult.setFailureMessage(e4.getMessage(), e4.getCode());
            ByteArrayOutputStream stackTraceStream = new ByteArrayOutputStream();
            e4.printStackTrace(new PrintStream(stackTraceStream));
            try {
                verifyingResult.setStackTrace(new String(stackTraceStream.toByteArray(), stringTable[3]));
            } catch (UnsupportedEncodingException e5) {
                verifyingResult.setStackTrace(new String(stackTraceStream.toByteArray()));
            }
            verifyingResult.setResult(1);
            Log.write(e4.getMessage());
        } catch (pl.com.galmelix.timestamp.CodedException e6) {
            verifyingResult.setFailureMessage(e6.getMessage(), e6.getCode());
            ByteArrayOutputStream stackTraceStream = new ByteArrayOutputStream();
            e6.printStackTrace(new PrintStream(stackTraceStream));
            try {
                verifyingResult.setStackTrace(new String(stackTraceStream.toByteArray(), stringTable[3]));
            } catch (UnsupportedEncodingException e7) {
                verifyingResult.setStackTrace(new String(stackTraceStream.toByteArray()));
            }
            verifyingResult.setResult(1);
            Log.write(e6.getMessage());
        } catch (EngineException e8) {
            e8.printStackTrace();
            verifyingResult.setFailureMessage(e8.getMessage(), e8.getCode());
            ByteArrayOutputStream stackTraceStream = new ByteArrayOutputStream();
            e8.printStackTrace(new PrintStream(stackTraceStream));
            try {
                verifyingResult.setStackTrace(new String(stackTraceStream.toByteArray(), stringTable[3]));
            } catch (UnsupportedEncodingException e9) {
                verifyingResult.setStackTrace(new String(stackTraceStream.toByteArray()));
            }
            verifyingResult.setResult(1);
            Log.write(e8.getMessage());
        } catch (Exception e10) {
            e10.printStackTrace();
            // An exception without its own code gets 2999. The other verify methods use the same
            // code in the same case.
            verifyingResult.setFailureMessage(e10.getMessage(), 2999);
            ByteArrayOutputStream stackTraceStream = new ByteArrayOutputStream();
            e10.printStackTrace(new PrintStream(stackTraceStream));
            try {
                verifyingResult.setStackTrace(new String(stackTraceStream.toByteArray(), stringTable[3]));
            } catch (UnsupportedEncodingException e11) {
                verifyingResult.setStackTrace(new String(stackTraceStream.toByteArray()));
            }
            verifyingResult.setResult(1);
            Log.write(e10.getMessage());
        } finally {
            // The engine is non-null only when the PDF branch got as far as opening it.
            if (engine != null) {
                engine.close();
            }
            // Overwrites the report set by an early return with all log text collected up to this
            // point.
            verifyingResult.setTextReport(stringLogger.toString());
            ByteUtils.cleanup();
        }
        // Reached only after a catch. The success path and rejections return inside the try.
        return verifyingResult;
    }

    /**
     * serializuje podpis do tablicy bajtów
     *
     * @param certificateInformation obiekt podpisu
     * @return zserializowany podpis
     * @throws Exception błąd serializacji
     */
    public byte[] saveSignature(SignerInfo certificateInformation) throws Exception {
        // The signer's SignedData is wrapped in a ContentInfo and encoded in memory. The start and
        // finish events fire after encoding with nothing between them, and no file is written.
        org.mozilla.jss.pkcs7.SignedData derCertificate = certificateInformation.p();

        org.mozilla.jss.pkcs7.ContentInfo certificateContentInfo = new org.mozilla.jss.pkcs7.ContentInfo(derCertificate);

        ByteArrayOutputStream signatureOutputStream = new ByteArrayOutputStream();
        certificateContentInfo.encode(signatureOutputStream);

        fireActionStarted(2);

        fireActionFinished(2);

        return signatureOutputStream.toByteArray();
    }

    /**
     * zapisuje podpis pod wskazanym adresem
     *
     * @param certificateInformation obiekt podpisu
     * @param signatureFileURI adres docelowy
     * @throws Exception błąd zapisu
     */
    public void saveSignature(SignerInfo certificateInformation, URI signatureFileURI) throws Exception {
        org.mozilla.jss.pkcs7.SignedData derCertificate = certificateInformation.p();
        org.mozilla.jss.pkcs7.ContentInfo certificateContentInfo = new org.mozilla.jss.pkcs7.ContentInfo(derCertificate);
        // A remote target is encoded into a temp file first, and the file is handed to DataWriter.
        // A local target is encoded in memory and written as bytes. In both cases the events
        // bracket only the write.
        if (ByteUtils.isRemote(signatureFileURI)) {
            File signatureFile = ByteUtils.createTempFile();
            FileOutputStream signatureOutputStream = new FileOutputStream(signatureFile);
            certificateContentInfo.encode(signatureOutputStream);
            // The stream is closed before DataWriter gets the file, so all encoded bytes are in
            // it.
            signatureOutputStream.close();
            fireActionStarted(2);
            DataWriter.writeData(signatureFileURI, signatureFile);
            fireActionFinished(2);
            return;
        }
        ByteArrayOutputStream signatureOutputStream2 = new ByteArrayOutputStream();
        certificateContentInfo.encode(signatureOutputStream2);

        fireActionStarted(2);

        DataWriter.writeData(signatureFileURI, signatureOutputStream2.toByteArray());

        fireActionFinished(2);
    }

    /**
     * Serializuje do tablicy bajtów dokument zawierający sygnaturę obiektu
     * Xades.
     *
     * @param xadesSignature obiekt
     * @return tablica bajtów w formacie zdefiniowanym dla podpisów XAdES.
     * @throws Exception błąd serializacji
     */
    public byte[] saveSignature(XadesSignature xadesSignature) throws Exception {
        // Serializes the whole document that owns the signature element, not just the signature.
        byte[] xadesSignatureBytes = XmlSerializer.serializeDocument(xadesSignature.getSignatureElement().getOwnerDocument());

        // A signature kept in its own file is reformatted, and the file at getFilePath is deleted
        // here, although this overload writes nothing itself.
        if (xadesSignature.isStoredInFile()) {
            ByteArrayOutputStream xadesSignatureStream = new ByteArrayOutputStream();
            XmlFormatter.format(new ByteArrayInputStream(xadesSignatureBytes), xadesSignatureStream, true);
            xadesSignatureBytes = xadesSignatureStream.toByteArray();
            FileLocation fileLocation = new FileLocation(xadesSignature.getFilePath());
            fileLocation.getFile().delete();
        }

        fireActionStarted(2);

        fireActionFinished(2);

        return xadesSignatureBytes;
    }

    /**
     * serializuje podpis do lokalizacji
     *
     * @param xadesSignature obiekt
     * @param signatureFileURI docelowe urls
     * @throws Exception błąd zapisu
     */
    public void saveSignature(XadesSignature xadesSignature, URI signatureFileURI) throws Exception {
        // Here the events bracket serialization and writing together, unlike the SignerInfo
        // overloads.
        fireActionStarted(2);

        byte[] xadesSignatureBytes = XmlSerializer.serializeNode((Node) xadesSignature.getSignatureElement().getOwnerDocument());

        if (xadesSignature.isStoredInFile()) {
            // A null scheme, or one equal to stringTable[4], is handled as a local file. The URI
            // is rebuilt from scheme, host and path without the fragment, so file:/tmp/a.xml#sig1
            // becomes file:/tmp/a.xml.
            if (signatureFileURI.getScheme() == null || signatureFileURI.getScheme().equals(stringTable[4])) {
                URI outputURI = new URI(signatureFileURI.getScheme(), signatureFileURI.getHost(), signatureFileURI.getPath(), null);
                File outputFile = new File(outputURI);
                XmlFormatter.formatToFile(new ByteArrayInputStream(xadesSignatureBytes), outputFile, true);
                // The signature's source file is deleted after the formatted output has been
                // written.
                FileLocation fileLocation = new FileLocation(xadesSignature.getFilePath());
                fileLocation.getFile().delete();
            } else {
                // Any other scheme is formatted into a temp file and streamed to the URI without
                // its fragment. The temp file is deleted in the finally block even when the write
                // fails.
                File tempFile = FileLocation.createTempFile(stringTable[5]);
                XmlFormatter.formatToFile(new ByteArrayInputStream(xadesSignatureBytes), tempFile, true);
                try {
                    try (FileInputStream tempInputStream = new FileInputStream(tempFile)) {
                        URI tmpURI = new URI(signatureFileURI.getScheme(), signatureFileURI.getHost(), signatureFileURI.getPath(), null);
                        DataWriter.writeData(tmpURI, tempInputStream);
                    }
                } finally {
                    tempFile.delete();
                }
            }
        } else {
            // A signature not kept in its own file is written unformatted to the URI as given,
            // fragment included.
            DataWriter.writeData(signatureFileURI, xadesSignatureBytes);
        }

        fireActionFinished(2);
    }

    /**
     * Weryfikuje dokument zawierający sygnaturę Xades.
     *
     * @param xadesSignature obiekt
     * @param verifyingParameters parametry weryfikacji
     * @return {@link pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper}
     * obiekt wyniku
     * @throws pl.com.galmelix.timestamp.CodedException certificate exception
     * @throws CertificateException certificate exception
     * @throws CRLException certificate exception
     * @throws NoSuchAlgorithmException exception
     * @throws ProviderException exception
     * @throws InvalidBERException exception
     * @throws NoSuchFieldException exception
     * @throws EngineCodeException exception
     * @throws ParserConfigurationException exception
     * @throws SAXException exception
     * @throws URISyntaxException exception
     * @throws TransportException exception
     * @throws IOException exception
     * @throws PasswordException exception
     * @throws XmlException exception
     * @throws Exception exception
     */
    public VerifyingResultWrapper verifySignature(XadesSignature xadesSignature, VerifyingProperties verifyingParameters) throws pl.com.galmelix.timestamp.CodedException, CertificateException, CRLException, NoSuchAlgorithmException, ProviderException, InvalidBERException, NoSuchFieldException, EngineCodeException, ParserConfigurationException, SAXException, URISyntaxException, TransportException, IOException, PasswordException, XmlException, Exception {
        // The new wrapper goes to the XAdES verifier before the claimed role is read, so the role
        // is recorded on the same result that verification fills.
        verifyingResult = new VerifyingResultWrapper();
        xadesVerifier.setVerifyingResult(verifyingResult);
        Log.write(new StringBuilder().append(stringTable[16])
                .append(CryptoConfig.isPrimaryOptionEnabled() ? stringTable[20] : stringTable[2])
                .append(stringTable[8])
                .append(CryptoConfig.isSecondaryOptionEnabled() ? stringTable[20] : stringTable[2])
                .append(stringTable[7])
                .append(CryptoConfig.isTertiaryOptionEnabled() ? stringTable[20] : stringTable[2])
                .append("").toString());
        try {
            // Looks for a claimed signer role in each XmlElement object and takes the first role
            // of each. With several qualifying objects, the last one read is kept.
            if (xadesSignature.getObjects() != null) {
                for (int signatureCount = 0; signatureCount < xadesSignature.getObjects().size(); signatureCount++) {
                    Object signatureObject = xadesSignature.getObjects().get(signatureCount);
                    if (!(signatureObject instanceof XmlElement)) {
                        continue;
                    }
                    RootElement xadesSignedProperties = ((XmlElement) signatureObject).getQualifyingProperties();
                    if (xadesSignedProperties != null && xadesSignedProperties.getSignedProperties().getSignedSignatureProperties().getSignerRole() != null) {
                        // The first claimed role's node is turned into a Cell, and its text
                        // becomes the claimed role in the result.
                        Cell signProRole = Cell.fromNode(((Cell) ((XmlElement) signatureObject).getQualifyingProperties().getSignedProperties().getSignedSignatureProperties().getSignerRole().getClaimedRoles().getRoles().get(0)).getNode(), 1);
                        if (signProRole != null) {
                            verifyingResult.setXadesClaimedRole(signProRole.getText());
                        }
                    }
                }
            }
        } catch (Exception e) {
            // błędy odczytu roli podpisującego nie przerywają weryfikacji
        }
        // Any error while reading the role is swallowed above, so it does not stop verification.
        // The properties are set on the verifier only after that.
        xadesVerifier.setVerifyingProperties(verifyingParameters);
        try {
            // On rejection the failure details go only to the adapter fields, not to the result,
            // which gets code 2. An exception gives code 1.
            boolean verified = xadesVerifier.verify(xadesSignature);
            if (!verified) {
                failMessage = xadesVerifier.getFailMessage();
                failCode = xadesVerifier.getFailCode();
                verifyingResult.setResult(2);
            } else {
                verifyingResult.setResult(0);
            }
        } catch (EngineException engineException) {
            verifyingResult.setResult(1);
            verifyingResult.setFailureMessage(engineException.getMessage(), engineException.getCode());
        } catch (PasswordException passwordException) {
            verifyingResult.setResult(1);
            if (passwordException.getMessage() != null) {
                verifyingResult.setFailureMessage(passwordException.getMessage(), passwordException.getCode());
            } else {
                verifyingResult.setFailureMessage(stringTable[18], 3003);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            verifyingResult.setResult(1);
            verifyingResult.setFailureMessage(ex.getMessage(), 2999);
        }
        return verifyingResult;
    }

    /**
     * weryfikuje podpis definiowany przez obiekt interfejsu {@link w}
     *
     * @param signatureInformation sygnatura
     * @param certificateContentInfo obiekt mozilli z certyfikatem
     * @param verifyingParameters parametry weryfikacji
     * @return wynik weryfikacji
     * @throws PasswordException exception
     * @throws ProviderException exception
     * @throws IOException exception
     * @throws InvalidBERException exception
     * @throws NoSuchFieldException exception
     * @throws URISyntaxException exception
     * @throws TransportException exception
     * @throws EngineCodeException exception
     * @throws pl.com.galmelix.timestamp.CodedException exception
     * @throws EngineException exception
     * @throws NoSuchAlgorithmException exception
     * @throws CodedException exception
     */
    public VerifyingResultWrapper verifySignatureELS(SignerInfo signatureInformation, org.mozilla.jss.pkix.cert.Certificate certificateContentInfo, VerifyingProperties verifyingParameters) throws PasswordException, ProviderException, IOException, InvalidBERException, NoSuchFieldException, URISyntaxException, TransportException, EngineCodeException, pl.com.galmelix.timestamp.CodedException, EngineException, NoSuchAlgorithmException, CodedException {
        // Unlike the other single-signature methods, this one catches nothing. Every exception
        // from the CMS verifier reaches the caller, and the result only ever gets 0 or 2.
        verifyingResult = new VerifyingResultWrapper();
        cmsVerifier.setVerifyingResult(verifyingResult);
        cmsVerifier.setVerifyingProperties(verifyingParameters);
        // The first flag is shown with a different pair of table strings than in the other verify
        // methods.
        Log.write(new StringBuilder().append(stringTable[0])
                .append(CryptoConfig.isPrimaryOptionEnabled() ? stringTable[6] : stringTable[11])
                .append(stringTable[24])
                .append(CryptoConfig.isSecondaryOptionEnabled() ? stringTable[20] : stringTable[2])
                .append(stringTable[15])
                .append(CryptoConfig.isTertiaryOptionEnabled() ? stringTable[20] : stringTable[2])
                .append("").toString());
        // Checks the signer against the given certificate, with null as the third argument.
        boolean verified = cmsVerifier.verifyWithCertificate(signatureInformation, certificateContentInfo, null);
        if (!verified) {
            failMessage = cmsVerifier.getFailMessage();
            failCode = cmsVerifier.getFailCode();
            verifyingResult.setResult(2);
        } else {
            verifyingResult.setResult(0);
        }
        return verifyingResult;
    }

    /**
     * weryfikuje podpis CMS z użyciem mapy atrybutów
     *
     * @param signatureInformation sygnatura
     * @param verifyingParameters parametry weryfikacji
     * @param attributesURIMap mapa atrybutów podpisu
     * @return wynik weryfikacji
     */
    public VerifyingResultWrapper verifySignature(SignerInfo signatureInformation, VerifyingProperties verifyingParameters, Sitemap attributesURIMap) {
        // Same flow as the XAdES variant, but the CMS verifier is used and the attribute map is
        // passed to it unchanged.
        verifyingResult = new VerifyingResultWrapper();
        cmsVerifier.setVerifyingResult(verifyingResult);
        cmsVerifier.setVerifyingProperties(verifyingParameters);
        Log.write(new StringBuilder().append(stringTable[16])
                .append(CryptoConfig.isPrimaryOptionEnabled() ? stringTable[20] : stringTable[2])
                .append(stringTable[8])
                .append(CryptoConfig.isSecondaryOptionEnabled() ? stringTable[20] : stringTable[2])
                .append(stringTable[7])
                .append(CryptoConfig.isTertiaryOptionEnabled() ? stringTable[20] : stringTable[2])
                .append("").toString());
        try {
            boolean verified = cmsVerifier.verify(signatureInformation, attributesURIMap);
            if (!verified) {
                failMessage = cmsVerifier.getFailMessage();
                failCode = cmsVerifier.getFailCode();
                verifyingResult.setResult(2);
            } else {
                verifyingResult.setResult(0);
            }
        } catch (EngineException engineException) {
            verifyingResult.setResult(1);
            verifyingResult.setFailureMessage(engineException.getMessage(), engineException.getCode());
        } catch (PasswordException passwordException) {
            verifyingResult.setResult(1);
            if (passwordException.getMessage() != null) {
                verifyingResult.setFailureMessage(passwordException.getMessage(), passwordException.getCode());
            } else {
                // A password exception without a message gets the stringTable[17] text with code
                // 3003.
                verifyingResult.setFailureMessage(stringTable[17], 3003);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            verifyingResult.setResult(1);
            verifyingResult.setFailureMessage(ex.getMessage(), 2999);
        }
        return verifyingResult;
    }

    /**
     * weryfikuje podpis PAdES definiowany przez obiekt interfejsu {@link w}
     *
     * @param signatureInformation sygnatura
     * @param verifyingParameters parametry weryfikacji
     * @param paramString nazwa podpisu w dokumencie
     * @param engine silnik kryptograficzny
     * @return wynik weryfikacji
     */
    public VerifyingResultWrapper verifyPAdESSignature(SignerInfo signatureInformation, VerifyingProperties verifyingParameters, String paramString, CryptoEngine engine) {
    	// The caller owns the engine: it is passed to the verifier and not closed here.
    	// verifyData, by contrast, closes the engine it opens.
    	verifyingResult = new VerifyingResultWrapper();
    	padesVerifier.setVerifyingResult(verifyingResult);
    	padesVerifier.setVerifyingProperties(verifyingParameters);
    	Log.write(new StringBuilder().append(stringTable[16])
    			.append(CryptoConfig.isPrimaryOptionEnabled() ? stringTable[20] : stringTable[2])
    			.append(stringTable[8])
    			.append(CryptoConfig.isSecondaryOptionEnabled() ? stringTable[20] : stringTable[2])
    			.append(stringTable[7])
    			.append(CryptoConfig.isTertiaryOptionEnabled() ? stringTable[20] : stringTable[2])
    			.append("").toString());
    	try {
    		// paramString plays the same part as certificateKey in verifyData's PDF branch.
    		// Password exceptions have no separate catch here and end with code 2999.
    		boolean verified = padesVerifier.verify(signatureInformation, paramString, engine);
    		if (!verified) {
    			failMessage = padesVerifier.getFailMessage();
    			failCode = padesVerifier.getFailCode();
    			verifyingResult.setResult(2);
    		} else {
    			verifyingResult.setResult(0);
    		}
    	} catch (EngineException engineException) {
    		verifyingResult.setResult(1);
    		verifyingResult.setFailureMessage(engineException.getMessage(), engineException.getCode());
    	} catch (Exception ex) {
    		ex.printStackTrace();
    		verifyingResult.setResult(1);
    		verifyingResult.setFailureMessage(ex.getMessage(), 2999);
    	}
    	return verifyingResult;
    }

    /**
     * Weryfikuje sygnaturę podpisu RSA na podstawie danych podpisanych,
     * klucza publicznego i wybranej sygnatury algorytmu.
     *
     * @param signature podpis w formie tablicy bajtów
     * @param signedData dane, które zostały podpisane w formie oryginalnej
     * @param algorithm sygnatura algorytmu
     * @param certificateContentInfo obiekt mozilli z certyfikatem
     * @param verifyingParameters parametry weryfikacji
     * @return rezultat
     */
    public VerifyingResultWrapper verifyRSASignature(byte[] signature, byte[] signedData, SupportedSignatureAlgorithm algorithm, org.mozilla.jss.pkix.cert.Certificate certificateContentInfo, VerifyingProperties verifyingParameters) {
        // The wrapper and properties go to the RSA verifier before the check, as in the other
        // verify methods.
        verifyingResult = new VerifyingResultWrapper();
        rsaVerifier.setVerifyingResult(verifyingResult);
        rsaVerifier.setVerifyingProperties(verifyingParameters);
        Log.write(new StringBuilder().append(stringTable[16])
                .append(CryptoConfig.isPrimaryOptionEnabled() ? stringTable[20] : stringTable[2])
                .append(stringTable[8])
                .append(CryptoConfig.isSecondaryOptionEnabled() ? stringTable[20] : stringTable[2])
                .append(stringTable[7])
                .append(CryptoConfig.isTertiaryOptionEnabled() ? stringTable[20] : stringTable[2])
                .append("").toString());
        try {
            // The RSA verifier gets the raw signature, the original data, the algorithm and the
            // certificate directly, with no signature-type detection.
            boolean verified = rsaVerifier.verify(signature, signedData, algorithm, certificateContentInfo);
            if (!verified) {
                failMessage = rsaVerifier.getFailMessage();
                failCode = rsaVerifier.getFailCode();
                // Unlike verifySignature, a rejection here also puts the failure message and code
                // on the result.
                verifyingResult.setFailureMessage(failMessage, failCode);
                verifyingResult.setResult(2);
            } else {
                verifyingResult.setResult(0);
            }
        } catch (EngineException engineException) {
            verifyingResult.setResult(1);
            verifyingResult.setFailureMessage(engineException.getMessage(), engineException.getCode());
        } catch (Exception ex) {
            ex.printStackTrace();
            verifyingResult.setResult(1);
            verifyingResult.setFailureMessage(ex.getMessage(), 2999);
        }
        return verifyingResult;
    }

    /**
     * Replaces only the adapter's field. The verifiers and the update service built in the
     * constructor keep their original factory.
     */
    public void setCertificateInfoWrapperFactory(CertificateInfoWrapperFactory certificateInfoWrapperFactory) {
        this.certificateInfoWrapperFactory = certificateInfoWrapperFactory;
    }
}
