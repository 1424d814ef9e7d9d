/*
 * Verifies electronic signatures and reports each outcome in a VerifyingResultWrapper. It handles
 * CAdES and XAdES inside ASiC containers, standalone XAdES, PKCS#7 and timestamp tokens, PAdES in
 * PDF files, and S/MIME as the fallback type. verifyData detects the type from the URI, uses the
 * URI fragment to pick a signature, and hands it to one of three verifiers built in the
 * constructor; it may then write an upgraded signature back through a saveSignature overload. The
 * verifiers share one certificate info wrapper factory and one password container, and listeners
 * and the public provider are fanned out to them. The result wrapper, fail message and fail code
 * are instance state that each verify call overwrites, so concurrent calls on one adapter would
 * clobber each other's results; a result of 0 means valid, 2 means a signature was rejected and 1
 * means an error.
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
import pl.com.galmelix.config.runtime.RuntimeFlags;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.AsicContainerReader;
import pl.com.galmelix.crypto.common.utils.CryptoUtils;
import pl.com.galmelix.crypto.common.utils.DocumentReader;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.common.utils.ReferenceEntry;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureDetector;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.interfaces.IActionListener;
import pl.com.galmelix.crypto.library.interfaces.ILogger;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.StringLogger;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider2;
import pl.com.galmelix.mime.MimeException;
import pl.com.galmelix.mime.SMimeMessage;
import pl.com.galmelix.signature.TrustListManager;
import pl.com.galmelix.cert.EngineCodeException;
import pl.com.galmelix.crypto.common.utils.VerificationException;
import pl.com.galmelix.signing.verify.PAdESSignatureVerifier;
import pl.com.galmelix.signing.SignatureVerifier;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.TemporaryFile;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlPacker;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.element.Catalog;
import pl.com.galmelix.xml.engine.Item;
import pl.com.galmelix.xml.engine.KeyMaterial;
import pl.com.galmelix.xml.verification.SignatureFileVerifier;
import pl.com.galmelix.xml.verification.XAdESUpdateSignatureService;
import pl.com.galmelix.xml.xades.ClaimedRole;
import pl.com.galmelix.xml.element2.ContainerElement;

public class VerifyingAdapter extends AbstractCryptoAdapter
{
    /**
     * Replaced by a fresh wrapper at the start of every verify method and handed to whichever
     * verifier runs, so the getter reports the most recent call until the next one starts.
     */
    private VerifyingResultWrapper verifyingResultWrapper;
    /**
     * Verifies XML signature items, both standalone XAdES files and those read from ASiC
     * containers; the constructor wires the XAdES update service into it.
     */
    private SignatureFileVerifier signatureFileVerifier = null;
    /**
     * Verifies CMS SignerInfo structures for the ASiC-CAdES, PKCS#7, timestamp and S/MIME paths,
     * and for verifySignatureELS.
     */
    private SignatureVerifier signatureVerifier = null;
    /**
     * Verifies PDF signatures; it needs the signature, the signature field name and a
     * DocumentReader over the PDF.
     */
    private PAdESSignatureVerifier pAdESVerifier = null;

    /**
     * The constructor hands this same instance to all four services.
     */
    private CertificateInfoWrapperFactory certificateInfoWrapperFactory;
    /**
     * These are copied from the verifier that rejected a signature. verifyData resets them to
     * empty and -1 first, but the other verify methods only write them on a rejection, so after a
     * success there they still hold the previous failure. Exceptions are recorded only in the
     * wrapper, not here.
     */
    private String failMessage = "";
    private int failCode = -1;

    /**
     * Created in the constructor and passed to signatureFileVerifier as its update service.
     */
    private XAdESUpdateSignatureService xaAdESUpdateSignatureService = null;
    private TrustListManager tslFacade;

    /**
     * Filled once by the static block. Entries are used by index as message keys, log fragments,
     * charset names, algorithm identifier strings, a URI scheme and a temporary file argument.
     */
    private static final String[] lookupStrings;

    // Decodes the string table: each encoded text is a run of length-prefixed parts, XOR-ed with a per-text key.
    static
    {
        // Each decoded part is stored at the next index. The loop ends only after the second data
        // string has run out, so the array must be large enough for the parts of both strings.
        String[] decoded = new String[23];
        int index = 0;
        boolean secondPart = false;
        String data = "";
        int dataLength = data.length();
        // The first part of a data string has a fixed length, 4 here and 32 (the code of ' ') in
        // the second pass. Each later part is preceded by a single char whose code is that part's
        // length.
        int partLength = 4;
        int key = 71;
        int position = -1;
        while (true)
        {
            // Position starts at -1, so this increment lands on 0 for the first part. Afterwards
            // it steps over the length char. For example, with length 4 the first part spans chars
            // 0 to 3, char 4 holds the next length L, and the next part spans chars 5 to 4+L.
            position++;
            decoded[index++] = decode(data.substring(position, position + partLength), key);
            position += partLength;
            if (position < dataLength)
            {
                partLength = data.charAt(position);
                continue;
            }
            // When the first string is exhausted, one second pass runs over the next string with
            // key 74. The end of that pass breaks out of the loop.
            if (secondPart)
                break;
            secondPart = true;
            data = "";
            dataLength = data.length();
            partLength = ' ';
            key = 74;
            position = -1;
        }
        lookupStrings = decoded;
    }

    /**
     * XORs every char with the key XORed with a mask, and the mask is picked from seven fixed
     * values by the char index modulo 7. The pattern therefore repeats every seven chars: index 7
     * uses the same mask as index 0.
     */
    private static String decode(String part, int key)
    {
        char[] chars = part.toCharArray();
        int k = 0;
        do
        {
            int mask;
            switch (k % 7)
            {
                case 0:
                    mask = 54;
                    break;
                case 1:
                    mask = 64;
                    break;
                case 2:
                    mask = 127;
                    break;
                case 3:
                    mask = 11;
                    break;
                case 4:
                    mask = 22;
                    break;
                case 5:
                    mask = 99;
                    break;
                default:
                    mask = 67;
                    break;
            }
            // For key 71 at index 0 the mask is 54, so each char there is XORed with 71^54 = 113.
            // At index 1 it is 71^64 = 7.
            chars[k] = (char) (chars[k] ^ (key ^ mask));
            k++;
        } while (k < chars.length);
        // Interning makes equal decoded texts share one String instance.
        return new String(chars).intern();
    }


    public TrustListManager getTslFacade() {
        return tslFacade;
    }

    public void setTslFacade(TrustListManager tslFacade) {
        this.tslFacade = tslFacade;
    }

    /**
     * Only this adapter's field is replaced. The signatureFileVerifier keeps the service the
     * constructor gave it, but later addActionListener calls register with the new one.
     */
    public void setXaAdESUpdateSignatureService(XAdESUpdateSignatureService xaAdESUpdateSignatureService)
    {
        this.xaAdESUpdateSignatureService = xaAdESUpdateSignatureService;
    }

    /**
     * This is null until a verify method has run.
     */
    public VerifyingResultWrapper getVerifyingResultWrapper()
    {
        return verifyingResultWrapper;
    }

    /**
     * The initial value is empty; see the fields for when it is reset.
     */
    public String getFailMessage()
    {
        return failMessage;
    }

    /**
     * The initial value is -1, and verifyData resets it to -1 on every call.
     */
    public int getFailCode()
    {
        return failCode;
    }

    /**
     * Builds the update service first so that it can be given to signatureFileVerifier. Every
     * service gets the same wrapper factory and password container, and the password container is
     * also kept in the inherited field.
     */
    public VerifyingAdapter(PasswordContainer passwordContainer)
    {
        certificateInfoWrapperFactory = new CertificateInfoWrapperFactory();
        this.passwordContainer = passwordContainer;

        xaAdESUpdateSignatureService = new XAdESUpdateSignatureService();
        xaAdESUpdateSignatureService.setWrapperFactory(certificateInfoWrapperFactory);
        xaAdESUpdateSignatureService.setPasswordContainer(this.passwordContainer);

        signatureFileVerifier = new SignatureFileVerifier();
        signatureFileVerifier.setWrapperFactory(certificateInfoWrapperFactory);
        signatureFileVerifier.setPasswordContainer(this.passwordContainer);

        signatureFileVerifier.setUpdateSignatureService(xaAdESUpdateSignatureService);

        signatureVerifier = new SignatureVerifier();
        signatureVerifier.setWrapperFactory(certificateInfoWrapperFactory);
        signatureVerifier.setPasswordContainer(this.passwordContainer);

        pAdESVerifier = new PAdESSignatureVerifier();
        pAdESVerifier.setWrapperFactory(certificateInfoWrapperFactory);
        pAdESVerifier.setPasswordContainer(this.passwordContainer);
    }

    /**
     * The logger is installed through the static Log class rather than on this adapter. A null
     * logger leaves the current one in place.
     */
    public VerifyingAdapter(PasswordContainer passwordContainer, ILogger logger)
    {
        this(passwordContainer);
        if (logger != null)
            Log.setLogger(logger);
    }


    /**
     * Fans the listener out to all four services and also registers it with the adapter itself,
     * whose notifyActionStarted and notifyActionFinished calls mark verification (5) and saving
     * (2).
     */
    public void addActionListener(IActionListener actionListener)
    {
        signatureFileVerifier.addActionListener(actionListener);
        signatureVerifier.addActionListener(actionListener);
        pAdESVerifier.addActionListener(actionListener);
        xaAdESUpdateSignatureService.addActionListener(actionListener);

        registerActionListener(actionListener);
    }

    /**
     * Only the three verifiers receive the provider; the XAdES update service is not given one
     * here.
     */
    public void setPublicProvider(CryptoProvider2 publicProvider)
    {
        signatureFileVerifier.setPublicProvider(publicProvider);
        signatureVerifier.setPublicProvider(publicProvider);
        pAdESVerifier.setPublicProvider(publicProvider);
    }

    /**
     * Verifies the signature or signatures at the URI and never throws for verification problems.
     * A rejection returns result 2 with the verifier's fail message and code, any exception yields
     * result 1 with a message, code and stack trace, and otherwise the result is 0. The URI
     * fragment selects a signature, with a meaning that differs per format.
     */
    public VerifyingResultWrapper verifyData(URI dataToVerifyURI, VerifyingProperties props)
    {
        // The StringLogger collects log output as the fallback logger. The finally block copies
        // its text into the wrapper as the text report, and the early returns pass through that
        // block too.
        StringLogger report = new StringLogger();
        Log.setFallbackLogger(report);
        verifyingResultWrapper = new VerifyingResultWrapper();
        verifyingResultWrapper.setDataToVerify(dataToVerifyURI);
        verifyingResultWrapper.setTime(props.getVerifyingDate());
        verifyingResultWrapper.setSignedData(dataToVerifyURI);
        // Static byte utility state is cleared before verification and again in the finally block,
        // so a failed run does not leave it behind.
        ByteUtils.cleanup();
        // Records the three runtime flags in the report; each flag picks one of two table strings.
        Log.log(lookupStrings[18] + (RuntimeFlags.isPrimaryOptionSet() ? lookupStrings[13] : lookupStrings[2])
                + lookupStrings[8] + (RuntimeFlags.isSecondaryOptionSet() ? lookupStrings[13] : lookupStrings[2])
                + lookupStrings[10] + (RuntimeFlags.isTertiaryOptionSet() ? lookupStrings[13] : lookupStrings[2]) + "");
        DocumentReader dataToVerifyReader = null;

        try
        {
            // Clears the previous outcome so that a successful run does not report an old failure.
            failMessage = "";
            failCode = -1;
            int verifiedFilesCounter = 0;
            // The matching notifyActionFinished(5) runs only on the success path. Rejections and
            // exceptions leave the action started.
            notifyActionStarted(5);

            // The detected type is stored in props before the verifiers get props, so they see it
            // too.
            SignatureType signatureType = SignatureDetector.detectUri(dataToVerifyURI);

            props.setSignatureType(signatureType);
            // ASiC with CAdES: the outer fragment is itself a URI whose path names the signature
            // inside the container and whose fragment is a 1-based signature number.
            if (signatureType.isASICSCAdES())
            {
                signatureVerifier.setVerifyingResultWrapper(verifyingResultWrapper);
                signatureVerifier.setProperties(props);
                // For example, an outer fragment of "sig.p7s#2" gives the inner path "sig.p7s" and
                // signature number 2, which becomes index 1.
                URI innerURI = new URI(dataToVerifyURI.getFragment());
                String path = innerURI.getPath();
                // If the inner fragment is missing, parseInt gets null and throws
                // NumberFormatException, which the generic catch reports as code 2999.
                int numerPodpisu = Integer.parseInt(innerURI.getFragment()) - 1;
                List signatures = AsicContainerReader.readSignatures(dataToVerifyURI, path);
                Catalog catalog = AsicContainerReader.readCatalog(dataToVerifyURI, path);
                // An empty container is an error, not a pass.
                if (signatures.size() == 0)
                    throw new Exception(MessageManager.getMessage(lookupStrings[4]));
                for (int i = 0; i < signatures.size(); i++) {
                    SignerInfo sig = (SignerInfo) signatures.get(i);
                    // The outer fragment is always non-empty on this path, so only the signature
                    // at the chosen index is verified and all others are skipped.
                    if ((dataToVerifyURI.getFragment() != null)
                            && (dataToVerifyURI.getFragment().length() > 0)
                            && (numerPodpisu != i))
                        continue;
                    // The result holds the timestamp tokens found in the signature. Any token at
                    // all marks the result as CAdES_T.
                    String[] bledy = CryptoUtils.getTimestampTokens(sig);
                    if (bledy.length > 0) {
                        verifyingResultWrapper.setSignatureType(SignatureType.CAdES_T);
                    } else if (signatureType == SignatureType.TIMESTAMP_P7) {
                        verifyingResultWrapper.setSignatureType(SignatureType.TIMESTAMP_P7);
                    } else {
                        verifyingResultWrapper.setSignatureType(SignatureType.PKCS7);
                    }

                    // The container catalog is passed so the verifier can check the signature
                    // against it.
                    boolean wynik = signatureVerifier.verify(sig, catalog);
                    // The first rejected signature ends the call with result 2 and the text
                    // collected so far.
                    if (!wynik)
                    {
                        failMessage = signatureVerifier.getFailMessage();
                        failCode = signatureVerifier.getFailCode();

                        verifyingResultWrapper.setFailureMessage(failMessage, failCode);
                        verifyingResultWrapper.setResult(2);
                        verifyingResultWrapper.setTextReport(report.toString());
                        return verifyingResultWrapper;
                    }
                    verifiedFilesCounter++;
                }
            } else if (signatureType.isASICSXAdES()) {
                // ASiC with XAdES: every signature item in the container is verified, and the URI
                // fragment is not used to filter them.
                Item[] items = AsicContainerReader.readXmlSignatures(dataToVerifyURI, false);
                signatureFileVerifier.setProperties(props);
                signatureFileVerifier.setVerifyingResultWrapper(verifyingResultWrapper);
                verifyingResultWrapper.setSignatureType(signatureType);
                for (int i = 0; i < items.length; i++) {
                    Item item = items[i];
                    // The signature file URI is set on the verifier's context before each item,
                    // because verify reads it from there.
                    signatureFileVerifier.verificationContext.setSignatureFileURI(dataToVerifyURI);
                    boolean wynik = signatureFileVerifier.verify(item);
                    if (!wynik)
                    {
                        failMessage = signatureFileVerifier.getFailMessage();
                        failCode = signatureFileVerifier.getFailCode();

                        verifyingResultWrapper.setResult(2);
                        verifyingResultWrapper.setTextReport(report.toString());
                        verifyingResultWrapper.setFailureMessage(failMessage, failCode);
                        return verifyingResultWrapper;
                    }
                    verifiedFilesCounter++;
                }
            } else if (signatureType.isXAdES()) {
                // Standalone XAdES: a non-empty fragment names the signature file to verify. Only
                // one item is processed, either the first one whose name matches or, without a
                // fragment, the first item.
                Item[] items = SignatureHelper.readXmlSignatures(dataToVerifyURI, false);
                signatureFileVerifier.setProperties(props);
                signatureFileVerifier.setVerifyingResultWrapper(verifyingResultWrapper);
                verifyingResultWrapper.setSignatureType(signatureType);
                for (int i = 0; i < items.length; i++) {
                    Item item = items[i];

                    // For a local URI the resolved location goes into the context before the name
                    // filter runs.
                    if (ByteUtils.isLocal(dataToVerifyURI)) {
                        URI archiveLocation = ByteUtils.resolveUri(dataToVerifyURI, true, true);
                        signatureFileVerifier.verificationContext.setSignatureFileLocation(archiveLocation);
                    }
                    // a non-empty fragment selects the signature file by name
                    if ((dataToVerifyURI.getFragment() != null)
                            && (dataToVerifyURI.getFragment().length() > 0)
                            && (!(item.getFileName()).equals(dataToVerifyURI.getFragment())))
                        continue;

                    boolean wynik = signatureFileVerifier.verify(item);
                    if (!wynik)
                    {
                        failMessage = signatureFileVerifier.getFailMessage();
                        failCode = signatureFileVerifier.getFailCode();

                        verifyingResultWrapper.setResult(2);
                        verifyingResultWrapper.setTextReport(report.toString());
                        verifyingResultWrapper.setFailureMessage(failMessage, failCode);
                        return verifyingResultWrapper;
                    }
                    verifiedFilesCounter++;
                    // A signature is upgraded only when the requested type is a higher level than
                    // the item's, in the order BES < T < C < A. For example, an XAdES_T item with
                    // XAdES_A requested is saved, while an XAdES_C item with XAdES_T requested is
                    // not.
                    SignatureType newSignatureType = props.getNewSignatureType();
                    if (newSignatureType != null)
                    {
                        if (((newSignatureType.equals(SignatureType.XAdES_T))
                                && (item.getSignatureType().equals(SignatureType.XAdES_BES)))
                                || ((props.getNewSignatureType().equals(SignatureType.XAdES_C))
                                        && (item.getSignatureType().equals(SignatureType.XAdES_BES)))
                                || ((props.getNewSignatureType().equals(SignatureType.XAdES_A))
                                        && (item.getSignatureType().equals(SignatureType.XAdES_BES)))
                                || ((props.getNewSignatureType().equals(SignatureType.XAdES_C))
                                        && (item.getSignatureType().equals(SignatureType.XAdES_T)))
                                || ((props.getNewSignatureType().equals(SignatureType.XAdES_A))
                                        && (item.getSignatureType().equals(SignatureType.XAdES_T)))
                                || ((props.getNewSignatureType().equals(SignatureType.XAdES_A))
                                        && (item.getSignatureType().equals(SignatureType.XAdES_C)))) {
                            // Writes the updated signature document back to the URI it was read
                            // from.
                            saveSignature(item, dataToVerifyURI);
                        }
                    }
                    // only the first matching signature file is processed
                    break;
                }
                // Zero means the file had no items or no item matched the fragment name.
                if (verifiedFilesCounter == 0)
                    throw new Exception(MessageManager.getMessage(lookupStrings[7]));

            } else if (signatureType.isPKCS7() || signatureType == SignatureType.TIMESTAMP_P7)
            {
                signatureVerifier.setVerifyingResultWrapper(verifyingResultWrapper);
                signatureVerifier.setProperties(props);
                SignerInfo[] signatures = SignatureHelper.readSignatures(dataToVerifyURI);
                if (signatures.length == 0) throw new Exception(MessageManager.getMessage(lookupStrings[7]));
                String fragment = dataToVerifyURI.getFragment();
                int numerPodpisu = -1;
                if ((fragment != null) && (fragment.length() > 0))
                    numerPodpisu = Integer.parseInt(dataToVerifyURI.getFragment());
                for (int i = 0; i < signatures.length; i++) {
                    SignerInfo sig = signatures[i];
                    // Without a fragment every signature is verified in order; with one, only the
                    // matching index is.
                    if ((dataToVerifyURI.getFragment() == null)
                            || (dataToVerifyURI.getFragment().length() == 0)
                            || (numerPodpisu == i)) {
                        // Remembers whether the signature already carries a timestamp, so that
                        // saving is skipped for it.
                        boolean ciw = false;
                        String[] bledy = CryptoUtils.getTimestampTokens(sig);
                        if (bledy.length > 0) {
                            ciw = true;
                            verifyingResultWrapper.setSignatureType(SignatureType.PKCS7_T);
                        } else if (signatureType == SignatureType.TIMESTAMP_P7) {
                            verifyingResultWrapper.setSignatureType(SignatureType.TIMESTAMP_P7);
                        } else {
                            verifyingResultWrapper.setSignatureType(SignatureType.PKCS7);
                        }

                        // Detached PKCS#7 has no catalog, so null is passed.
                        boolean wynik = signatureVerifier.verify(sig, null);
                        if (!wynik)
                        {
                            failMessage = signatureVerifier.getFailMessage();
                            failCode = signatureVerifier.getFailCode();

                            verifyingResultWrapper.setFailureMessage(failMessage, failCode);
                            verifyingResultWrapper.setResult(2);
                            verifyingResultWrapper.setTextReport(report.toString());
                            return verifyingResultWrapper;
                        }

                        // the signature is written back only when a timestamp was requested and it had none
                        if ((props.getNewSignatureType() != null)
                                && (props.getNewSignatureType().hasTimestamp())
                                && !ciw)
                            saveSignature(sig, dataToVerifyURI);
                        // Counts only signatures that were actually verified.
                        verifiedFilesCounter++;
                    }
                }
                // An index outside the list leaves the counter at 0 and ends in this error.
                if (verifiedFilesCounter == 0) throw new Exception(MessageManager.getMessage(lookupStrings[7]));
            } else if (signatureType.isPADES())
            {

                // PAdES: exactly one signature is verified, chosen by a fragment that holds either
                // a signature field name or a 0-based index.
                pAdESVerifier.setVerifyingResultWrapper(verifyingResultWrapper);
                pAdESVerifier.setProperties(props);
                // The map keys are matched against the fragment as field names. As a LinkedHashMap
                // it iterates in insertion order, which gives the index path a stable order.
                LinkedHashMap byteRangeSignaturesMap = SignatureHelper.readPdfSignatures(dataToVerifyURI);
                if (byteRangeSignaturesMap.size() == 0)
                    throw new Exception(MessageManager.getMessage(lookupStrings[7]));

                String cntid = "";
                int numerPodpisu = -1;

                // Without a fragment, cntid stays empty and the index parsed below defaults to 0,
                // the first signature.
                if ((dataToVerifyURI.getFragment() != null)
                        && (dataToVerifyURI.getFragment().length() > 0))
                    cntid = dataToVerifyURI.getFragment();

                try
                {
                    // A key match is checked before the index, so a field literally named "1" wins
                    // over the second signature.
                    numerPodpisu = Integer.parseInt(cntid.length() > 0 ? cntid : "0");
                } catch (NumberFormatException nfe)
                {
                    // the fragment is a signature name, not an index
                }

                // The fragment is rejected only if it is neither a key nor an index in range. For
                // example, with two signatures "2" and "-1" fail, a non-numeric unknown name stays
                // at -1 and fails, and "1" selects the second.
                if ((!byteRangeSignaturesMap.containsKey(cntid))
                        && (numerPodpisu < 0
                        || numerPodpisu >= byteRangeSignaturesMap.size()))
                    throw new Exception(MessageManager.getMessage(lookupStrings[22]));

                SignerInfo sig = null;
                String contentId = "";
                org.mozilla.jss.pkix.cert.Certificate signerInfo = null;

                // Index path: cntid is replaced by the entry's field name, because the verifier
                // expects a name rather than a number.
                if (!byteRangeSignaturesMap.containsKey(cntid))
                {
                    ReferenceEntry cws = (ReferenceEntry) byteRangeSignaturesMap.values().toArray()[numerPodpisu];
                    sig = cws.getSignatures()[0];
                    contentId = cws.getContentId();
                    cntid = cws.getFieldName();
                } else
                {
                    ReferenceEntry cse = (ReferenceEntry) byteRangeSignaturesMap.get(cntid);
                    // For this subfilter the entry holds a certificate instead of a CMS signature,
                    // so a SignerInfo is assembled by hand for the verifier.
                    if (cse.getSubFilter().contains(lookupStrings[15]))
                    {
                        // The signer bytes are decoded as an X.509 certificate, and this
                        // certificate is later passed to verifyWithSignerInfo.
                        signerInfo = (org.mozilla.jss.pkix.cert.Certificate) ASN1Utils.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(), cse.getSignerInfoBytes());

                        // The SignerInfo gets version 1, the certificate's issuer and serial
                        // number, two algorithm identifiers with NULL parameters taken from table
                        // OIDs, and the entry's content decoded as an OCTET STRING.
                        SignerInfo signedDataNew = new SignerInfo();
                        signedDataNew.a(new INTEGER(1L));
                        IssuerAndSerialNumber aid = new IssuerAndSerialNumber(signerInfo.getInfo().getIssuer(), signerInfo.getInfo().getSerialNumber());
                        new SET().addElement(signerInfo);
                        org.mozilla.jss.pkix.primitive.AlgorithmIdentifier ce = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(lookupStrings[9]), new NULL());
                        new SET().addElement(ce);
                        org.mozilla.jss.pkix.primitive.AlgorithmIdentifier ce3 = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(lookupStrings[11]), new NULL());
                        OCTET_STRING encapsulatedContent = (OCTET_STRING) ASN1Utils.decode(OCTET_STRING.getTemplate(), cse.getContentBytes());
                        signedDataNew.a(aid);
                        signedDataNew.a(ce);
                        signedDataNew.b(ce3);
                        signedDataNew.a((SET) null);
                        signedDataNew.b((SET) null);
                        signedDataNew.a(encapsulatedContent);
                        // The built signature replaces the entry's signatures, so the next line
                        // picks it up.
                        cse.setSignatures(new SignerInfo[]{signedDataNew});
                    }
                    sig = cse.getSignatures()[0];
                    contentId = cse.getContentId();
                }

                // Any timestamp token marks the result as PAdES_T; otherwise it is PAdES.
                String[] bledy = CryptoUtils.getTimestampTokens(sig);

                if (bledy.length > 0)
                    verifyingResultWrapper.setSignatureType(SignatureType.PAdES_T);
                else verifyingResultWrapper.setSignatureType(SignatureType.PAdES);


                // An LTV content id overrides the type chosen above, compared case-insensitively.
                if (contentId.equalsIgnoreCase(SignatureType.PAdES_LTV.toString()))
                    verifyingResultWrapper.setSignatureType(SignatureType.PAdES_LTV);

                // The reader stays open through verification and any rewrite, and the finally
                // block closes it.
                dataToVerifyReader = new DocumentReader(dataToVerifyURI);
                boolean wynik;

                // The certificate path is used only when the hand-built SignerInfo came from the
                // special subfilter.
                if (signerInfo != null)
                    wynik = pAdESVerifier.verifyWithSignerInfo(sig, signerInfo, cntid, dataToVerifyReader);
                else wynik = pAdESVerifier.verify(sig, cntid, dataToVerifyReader);
                if (!wynik)
                {
                    failMessage = pAdESVerifier.getFailMessage();
                    failCode = pAdESVerifier.getFailCode();

                    verifyingResultWrapper.setFailureMessage(failMessage, failCode);
                    verifyingResultWrapper.setResult(2);
                    verifyingResultWrapper.setTextReport(report.toString());
                    return verifyingResultWrapper;
                }

                // The document is rewritten only when the requested type isParentThan the detected
                // one. The verifier is expected to have updated the reader's content by then.
                boolean update = props.getNewSignatureType().isParentThan(signatureType);

                if (update)
                {
                    // Writes the whole document from the reader back over the original URI.
                    DataWriter.writeData(dataToVerifyURI, dataToVerifyReader.getContent());
                }
                verifiedFilesCounter++;
            } else {
                // Any other type is read as an S/MIME message. The signed content is put into
                // props before setProperties, because the verifier checks the signatures against
                // that buffer.
                byte[] buf = DataReader.readData(dataToVerifyURI);
                SMimeMessage source = new SMimeMessage(buf);
                if (source == null) throw new MimeException(lookupStrings[19]);
                signatureVerifier.setVerifyingResultWrapper(verifyingResultWrapper);
                props.setSignedDataBuffer(source.getSignedContent());
                signatureVerifier.setProperties(props);
                // Signatures come only from the signature part of the message.
                SignerInfo[] signatures = SignatureHelper.readMimeSignatures(source.getSignaturePart());
                if (signatures.length == 0) throw new Exception(MessageManager.getMessage(lookupStrings[7]));
                for (int i = 0; i < signatures.length; i++) {
                    SignerInfo sig = signatures[i];
                    String[] bledy = CryptoUtils.getTimestampTokens(sig);
                    // A timestamp token marks the result as SMIME_T and also blocks re-saving.
                    boolean ciw = (bledy.length > 0);
                    if (ciw)
                    {
                        verifyingResultWrapper.setSignatureType(SignatureType.SMIME_T);
                    }
                    else
                        verifyingResultWrapper.setSignatureType(SignatureType.SMIME);

                    // As with PKCS#7, no catalog is used here.
                    boolean wynik = signatureVerifier.verify(sig, null);
                    if (!wynik)
                    {
                        failMessage = signatureVerifier.getFailMessage();
                        failCode = signatureVerifier.getFailCode();

                        verifyingResultWrapper.setFailureMessage(failMessage, failCode);
                        verifyingResultWrapper.setResult(2);
                        verifyingResultWrapper.setTextReport(report.toString());
                        return verifyingResultWrapper;
                    }
                    // the signature is written back only when S/MIME-T was requested and it had no timestamp
                    if (props.getNewSignatureType() != null
                            && props.getNewSignatureType().equals(SignatureType.SMIME_T)
                            && !ciw)
                        saveSignature(sig, dataToVerifyURI);
                    verifiedFilesCounter++;
                }

                if (verifiedFilesCounter == 0) throw new Exception(MessageManager.getMessage(lookupStrings[7]));
            }

            // Reached only when no branch returned early or threw, so result 0 means every
            // processed signature passed.
            notifyActionFinished(5);
            verifyingResultWrapper.setResult(0);
        }
        catch(PasswordException pe)
        {
            // A password failure keeps the exception's own message and code. Its stack trace is
            // stored as text decoded with a table charset name, falling back to the platform
            // charset if that name is unsupported.
            verifyingResultWrapper.setFailureMessage(pe.getMessage(), pe.getCode());
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            pe.printStackTrace(new PrintStream(bos));
            try
            {
                verifyingResultWrapper.setStackTrace(new String(bos.toByteArray(), lookupStrings[1]));
            }
            catch(UnsupportedEncodingException uee)
            {
                verifyingResultWrapper.setStackTrace(new String(bos.toByteArray()));
            }
            verifyingResultWrapper.setResult(1);
        }
        catch(EngineCodeException de)
        {
            // Engine code errors are printed to standard error and logged as well as stored, with
            // result 1 and the exception's code.
            de.printStackTrace();
            verifyingResultWrapper.setFailureMessage(de.getMessage(), de.getCode());
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            de.printStackTrace(new PrintStream(bos));
            try
            {
                verifyingResultWrapper.setStackTrace(new String(bos.toByteArray(), lookupStrings[17]));
            }
            catch(UnsupportedEncodingException uee)
            {
                verifyingResultWrapper.setStackTrace(new String(bos.toByteArray()));
            }
            verifyingResultWrapper.setResult(1);

            Log.log(de.getMessage());
        }
        catch(VerificationException ce)
        {
            // Verification exceptions follow the same pattern but are not printed to standard
            // error.
            verifyingResultWrapper.setFailureMessage(ce.getMessage(), ce.getCode());
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ce.printStackTrace(new PrintStream(bos));
            try
            {
                verifyingResultWrapper.setStackTrace(new String(bos.toByteArray(), lookupStrings[17]));
            }
            catch(UnsupportedEncodingException uee)
            {
                verifyingResultWrapper.setStackTrace(new String(bos.toByteArray()));
            }
            verifyingResultWrapper.setResult(1);

            Log.log(ce.getMessage());
        }
        catch (EngineException e)
        {
            // Other engine errors keep their own code; this catch comes after the more specific
            // ones, so those keep their separate handling.
            e.printStackTrace();
            verifyingResultWrapper.setFailureMessage(e.getMessage(), e.getCode());
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            e.printStackTrace(new PrintStream(bos));
            try
            {
                verifyingResultWrapper.setStackTrace(new String(bos.toByteArray(), lookupStrings[17]));
            }
            catch(UnsupportedEncodingException uee)
            {
                verifyingResultWrapper.setStackTrace(new String(bos.toByteArray()));
            }
            verifyingResultWrapper.setResult(1);

            Log.log(e.getMessage());
        }
        catch(Exception e)
        {
            // The catch-all for everything else, for example a NumberFormatException from a bad
            // fragment, uses the fixed code 2999.
            e.printStackTrace();
            verifyingResultWrapper.setFailureMessage(e.getMessage(), 2999);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            e.printStackTrace(new PrintStream(bos));
            try
            {
                verifyingResultWrapper.setStackTrace(new String(bos.toByteArray(), lookupStrings[17]));
            }
            catch(UnsupportedEncodingException uee)
            {
                verifyingResultWrapper.setStackTrace(new String(bos.toByteArray()));
            }
            verifyingResultWrapper.setResult(1);

            Log.log(e.getMessage());
        }
        finally
        {
            // Runs on every exit, including the early rejection returns. It closes the PDF reader
            // if one was opened, stores the complete report, and clears the byte utility state.
            if (dataToVerifyReader != null) dataToVerifyReader.close();
            verifyingResultWrapper.setTextReport(report.toString());
            ByteUtils.cleanup();
        }

        return verifyingResultWrapper;
    }


    /**
     * Wraps the SignedData taken from the signer into a ContentInfo and returns its encoding
     * without writing it anywhere. The save notifications fire back to back only so that listeners
     * still see a save action.
     */
    public byte[] saveSignature(SignerInfo signedData) throws Exception
    {
        org.mozilla.jss.pkcs7.SignedData cmsSignedData = signedData.p();

        org.mozilla.jss.pkcs7.ContentInfo cs = new org.mozilla.jss.pkcs7.ContentInfo(cmsSignedData);
        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        cs.encode(bas);
        notifyActionStarted(2);
        notifyActionFinished(2);
        return bas.toByteArray();
    }


    /**
     * Writes the encoded ContentInfo to the URI. A local URI goes through a temporary file, and
     * any other URI goes through an in-memory buffer.
     */
    public void saveSignature(SignerInfo signedData, URI signatureURI) throws Exception
    {
        org.mozilla.jss.pkcs7.SignedData cmsSignedData = signedData.p();

        org.mozilla.jss.pkcs7.ContentInfo cs = new org.mozilla.jss.pkcs7.ContentInfo(cmsSignedData);
        if (ByteUtils.isLocal(signatureURI))
        {
            // The stream is closed before DataWriter reads the file, so the whole encoding is on
            // disk.
            File archiveFile = ByteUtils.createTempFile();
            FileOutputStream fos = new FileOutputStream(archiveFile);
            cs.encode(fos);
            fos.close();
            notifyActionStarted(2);
            DataWriter.writeData(signatureURI, archiveFile);
            notifyActionFinished(2);
        }
        else
        {
            // For non-local URIs the bytes stay in memory and are written in one call.
            ByteArrayOutputStream bas = new ByteArrayOutputStream();
            cs.encode(bas);
            notifyActionStarted(2);
            DataWriter.writeData(signatureURI, bas.toByteArray());
            notifyActionFinished(2);
        }

    }


    /**
     * Returns the bytes of the signature's whole owner document. A packed item is repacked and its
     * temporary file deleted, so the item should not be saved again afterwards.
     */
    public byte[] saveSignature(Item item) throws Exception
    {
        byte[] signature = XmlSerializer.nodeToBytes(item.getSignatureElement()
                .getOwnerDocument());
        if (item.isPacked())
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            XmlPacker.packToStream(new ByteArrayInputStream(signature), bos, true);
            signature = bos.toByteArray();
            new TemporaryFile(item.getTemporaryPath()).getFile().delete();
        }
        notifyActionStarted(2);
        notifyActionFinished(2);
        return signature;
    }


    /**
     * Serializes the signature's owner document and writes it to the URI. A packed item is
     * repacked first, either straight into a file or through a temporary file for other schemes.
     */
    public void saveSignature(Item item, URI signatureFileURI) throws Exception
    {
        notifyActionStarted(2);
        byte[] signature = XmlSerializer.serializeNode((Node) item.getSignatureElement()
                .getOwnerDocument());
        if (item.isPacked())
        {
            // a URI without a scheme or with the lookupStrings[6] scheme is written directly as a file
            boolean czyKatalog = (signatureFileURI.getScheme() == null)
                    || signatureFileURI.getScheme().equals(lookupStrings[6]);
            if (czyKatalog)
            {
                // This constructor keeps only the scheme, host and path, so any port, user info,
                // query and fragment are dropped from the destination.
                URI destlocation = new URI(signatureFileURI.getScheme(), signatureFileURI.getHost(), signatureFileURI.getPath(), null);
                XmlPacker.packToFile(new ByteArrayInputStream(signature), new File(destlocation), true);
                // The item's temporary unpacked file is removed once the packed output exists.
                TemporaryFile co = new TemporaryFile(item.getTemporaryPath());
                co.getFile().delete();
            } else {
                // Other schemes are packed into a temporary file that DataWriter then streams to
                // the destination.
                File destfile = TemporaryFile.create(lookupStrings[14]);

                XmlPacker.packToFile(new ByteArrayInputStream(signature), destfile, true);
                // The try-with-resources closes the stream before the finally block deletes the
                // temporary file, so the delete is not blocked by an open handle.
                try (FileInputStream fis = new FileInputStream(destfile))
                {
                    DataWriter.writeData(new URI(signatureFileURI.getScheme(), signatureFileURI.getHost(), signatureFileURI.getPath(), null), fis);
                } finally
                {
                    destfile.delete();
                }
            }
        }
        else
        {
            // An unpacked item is written to the full URI as given, including any fragment.
            DataWriter.writeData(signatureFileURI, signature);
        }
        notifyActionFinished(2);
    }


    /**
     * Verifies one XML signature item and first records its claimed signer role, if any. Unlike
     * verifyData it sets no text report, does no cleanup, and reports exceptions only through the
     * wrapper, with result 1.
     */
    public VerifyingResultWrapper verifySignature(Item item,
                                                   VerifyingProperties verifyingProperities) throws VerificationException, CertificateException, CRLException, NoSuchAlgorithmException, ProviderException, InvalidBERException, NoSuchFieldException, EngineCodeException, ParserConfigurationException, SAXException, URISyntaxException, TransportException, IOException, PasswordException, XmlException, Exception
    {
        verifyingResultWrapper = new VerifyingResultWrapper();
        signatureFileVerifier.setVerifyingResultWrapper(verifyingResultWrapper);
        Log.log(lookupStrings[18] + (RuntimeFlags.isPrimaryOptionSet() ? lookupStrings[13] : lookupStrings[2])
                + lookupStrings[8] + (RuntimeFlags.isSecondaryOptionSet() ? lookupStrings[13] : lookupStrings[2])
                + lookupStrings[10] + (RuntimeFlags.isTertiaryOptionSet() ? lookupStrings[13] : lookupStrings[2]) + "");
        try
        {
            if (item.getKeyInfoContent() != null)
            {
                // Each KeyMaterial entry whose container has a signer role contributes its first
                // claimed role. A later entry overwrites an earlier one.
                for (int i = 0; i < item.getKeyInfoContent().size(); i++)
                {
                    Object element = item.getKeyInfoContent().get(i);
                    if (element instanceof KeyMaterial)
                    {
                        ContainerElement cum = ((KeyMaterial) element).getContainer();
                        if ((cum != null)
                                && (cum.getQualifyingProperties().getSignedProperties().getSignerRole() != null))
                        {
                            ClaimedRole role = (ClaimedRole) ((KeyMaterial) element).getContainer().getQualifyingProperties()
                                    .getSignedProperties().getSignerRole().getClaimedRoles().getRoles().get(0);
                            // The role is rebuilt from its element before its value is read, and a
                            // null result leaves the wrapper's role unset.
                            ClaimedRole am = ClaimedRole.fromElement(role.getElement(), 1);
                            if (am != null)
                            {
                                verifyingResultWrapper.setXadesClaimedRole(am.getValue());
                            }
                        }
                    }
                }
            }
        } catch (Exception e)
        {
            // errors while reading the claimed role are ignored
        }

        signatureFileVerifier.setProperties(verifyingProperities);
        try
        {
            // Result 0 means valid and 2 means rejected, in which case the fail message and code
            // come from the verifier.
            boolean wynik = signatureFileVerifier.verify(item);
            if (wynik) {
                verifyingResultWrapper.setResult(0);
            } else
            {
                failMessage = signatureFileVerifier.getFailMessage();
                failCode = signatureFileVerifier.getFailCode();
                verifyingResultWrapper.setResult(2);
            }

        }
        catch (EngineException e)
        {
            verifyingResultWrapper.setResult(1);
            verifyingResultWrapper.setFailureMessage(e.getMessage(), e.getCode());
        }
        catch(PasswordException pe)
        {
            verifyingResultWrapper.setResult(1);
            // A password exception without a message gets a table text and code 3003.
            if (pe.getMessage() != null)
                verifyingResultWrapper.setFailureMessage(pe.getMessage(), pe.getCode());
            else verifyingResultWrapper.setFailureMessage(lookupStrings[21], 3003);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            verifyingResultWrapper.setResult(1);
            verifyingResultWrapper.setFailureMessage(e.getMessage(), 2999);
        }

        return verifyingResultWrapper;
    }


    /**
     * Verifies a signature against a given signer certificate with no catalog. There is no try
     * block, so every exception reaches the caller and no wrapper error is recorded.
     */
    public VerifyingResultWrapper verifySignatureELS(SignerInfo signatureData,
            org.mozilla.jss.pkix.cert.Certificate signerInfo,
            VerifyingProperties verifyingProperties) throws PasswordException, ProviderException, IOException, InvalidBERException, NoSuchFieldException, URISyntaxException, TransportException, EngineCodeException, VerificationException, EngineException, NoSuchAlgorithmException, CryptoException {

        verifyingResultWrapper = new VerifyingResultWrapper();
        signatureVerifier.setVerifyingResultWrapper(verifyingResultWrapper);
        signatureVerifier.setProperties(verifyingProperties);
        Log.log(lookupStrings[18] + (RuntimeFlags.isPrimaryOptionSet() ? lookupStrings[13] : lookupStrings[2])
                + lookupStrings[8] + (RuntimeFlags.isSecondaryOptionSet() ? lookupStrings[13] : lookupStrings[2])
                + lookupStrings[10] + (RuntimeFlags.isTertiaryOptionSet() ? lookupStrings[13] : lookupStrings[2]) + "");

        // Only the result and, on a rejection, the fail fields are set; no failure message is put
        // into the wrapper here.
        boolean wynik = signatureVerifier.verifyEls(signatureData, signerInfo, null);
        if (wynik) {
            verifyingResultWrapper.setResult(0);
        } else
        {
            failMessage = signatureVerifier.getFailMessage();
            failCode = signatureVerifier.getFailCode();

            verifyingResultWrapper.setResult(2);
        }
        return verifyingResultWrapper;
    }


    /**
     * Verifies one CMS signature, optionally against a catalog that is passed straight to the
     * verifier. Exceptions become result 1 with the exception's code, or 2999 for ones that are
     * not engine exceptions.
     */
    public VerifyingResultWrapper verifySignature(SignerInfo signatureData,
                                                   VerifyingProperties verifyingProperties,
                                                   Catalog catalogPattern)
    {
        verifyingResultWrapper = new VerifyingResultWrapper();
        signatureVerifier.setVerifyingResultWrapper(verifyingResultWrapper);
        signatureVerifier.setProperties(verifyingProperties);
        Log.log(lookupStrings[18] + (RuntimeFlags.isPrimaryOptionSet() ? lookupStrings[13] : lookupStrings[2])
                + lookupStrings[8] + (RuntimeFlags.isSecondaryOptionSet() ? lookupStrings[13] : lookupStrings[2])
                + lookupStrings[10] + (RuntimeFlags.isTertiaryOptionSet() ? lookupStrings[13] : lookupStrings[2]) + "");
        try
        {
            boolean wynik = signatureVerifier.verify(signatureData, catalogPattern);
            if (wynik) {
                verifyingResultWrapper.setResult(0);
            } else
            {
                failMessage = signatureVerifier.getFailMessage();
                failCode = signatureVerifier.getFailCode();

                verifyingResultWrapper.setResult(2);
            }
        }
        catch (EngineException e)
        {
            verifyingResultWrapper.setResult(1);
            verifyingResultWrapper.setFailureMessage(e.getMessage(), e.getCode());
        }
        catch(PasswordException pe)
        {
            verifyingResultWrapper.setResult(1);
            if (pe.getMessage() != null)
                verifyingResultWrapper.setFailureMessage(pe.getMessage(), pe.getCode());
            else verifyingResultWrapper.setFailureMessage(lookupStrings[5], 3003);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            verifyingResultWrapper.setResult(1);
            verifyingResultWrapper.setFailureMessage(e.getMessage(), 2999);
        }

        return verifyingResultWrapper;
    }


    /**
     * Verifies one PDF signature by field or content id. The caller owns the DocumentReader and
     * must close it, because this method never does.
     */
    public VerifyingResultWrapper verifyPAdESSignature(SignerInfo signedData, VerifyingProperties
            verifyingProperties, String contentId, DocumentReader dr)
    {
        verifyingResultWrapper = new VerifyingResultWrapper();
        pAdESVerifier.setVerifyingResultWrapper(verifyingResultWrapper);
        pAdESVerifier.setProperties(verifyingProperties);
        // The log line uses a different set of table strings from the other verify methods, but it
        // still reports the same three runtime flags.
        Log.log(lookupStrings[3] + (RuntimeFlags.isPrimaryOptionSet() ? lookupStrings[0] : lookupStrings[12])
                + lookupStrings[16] + (RuntimeFlags.isSecondaryOptionSet() ? lookupStrings[13] : lookupStrings[2])
                + lookupStrings[20] + (RuntimeFlags.isTertiaryOptionSet() ? lookupStrings[13] : lookupStrings[2]) + "");
        try
        {
            // A rejection copies the fail message and code into this adapter but not into the
            // wrapper.
            boolean wynik = pAdESVerifier.verify(signedData, contentId, dr);
            if (wynik)
            {
                verifyingResultWrapper.setResult(0);
            } else
            {
                failMessage = pAdESVerifier.getFailMessage();
                failCode = pAdESVerifier.getFailCode();

                verifyingResultWrapper.setResult(2);
            }

        } catch (EngineException e)
        {
            verifyingResultWrapper.setResult(1);
            verifyingResultWrapper.setFailureMessage(e.getMessage(), e.getCode());
        } catch(Exception e)
        {
            e.printStackTrace();
            verifyingResultWrapper.setResult(1);
            verifyingResultWrapper.setFailureMessage(e.getMessage(), 2999);
        }

        return verifyingResultWrapper;
    }


    /**
     * Only the field is replaced; the services built in the constructor keep the factory they were
     * given.
     */
    public void setCertificateInfoWrapperFactory(CertificateInfoWrapperFactory
                                                         certificateInfoWrapperFactory)
    {
        this.certificateInfoWrapperFactory = certificateInfoWrapperFactory;
    }

}
