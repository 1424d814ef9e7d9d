/*
 * Checks the signatures of a file named by a URI and returns a VerifyingResultWrapper whose result
 * is 0 when every checked signature passed, 2 when a verifier rejected one, and 1 when an
 * exception stopped the check. verifyData asks SignatureDetector for the signature kind. It then
 * sends each signer to one of three verifiers: the XAdES verifier, the PKCS#7 verifier (also used
 * for S/MIME), or the PAdES verifier. All three share one certificate-info factory and one
 * listener. When the caller asks for a higher signature level, a signature that passed is
 * rewritten to the same URI through the saveSignature overloads. The last result and failure
 * details stay in fields, which every verify call overwrites.
 */
package pl.com.galmelix.crypto.library.adapters;

import pl.com.galmelix.timestamp.CmsHelper;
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
import org.xml.sax.SAXException;

import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.common.utils.FileUtils;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.common.utils.SignedPdfReader;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SignatureDetector;
import pl.com.galmelix.crypto.library.interfaces.ExportCallback;
import pl.com.galmelix.crypto.library.interfaces.ILogger;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.StringLogger;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider2;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.smime.MissingDataException;
import pl.com.galmelix.smime.Pkcs7Container;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.timestamp.CodedException;
import pl.com.galmelix.timestamp.ErrorCodeException;
import pl.com.galmelix.signing.DocumentSignatureVerifier;
import pl.com.galmelix.signing.SignatureVerifier;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.FileLocator;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlTransformer;
import pl.com.galmelix.xml.XmlUtil;
import pl.com.galmelix.xml.document.XadesSignature;
import pl.com.galmelix.xml.signing.XadesVerifier;

/**
 * Verifies signatures of xml- and pkcs7-signed files.
 * @see BaseSigningAdapter
 */
public class VerifyingAdapter extends BaseSigningAdapter {

    /**
     * Handles every XAdES variant; verifyData also sets the directory of a local signature file on
     * its properties before each check.
     */
    private XadesVerifier xadesVerifier = null;
    /**
     * Used for plain PKCS#7 signer infos, for S/MIME containers and by verifySignatureELS.
     */
    private SignatureVerifier pkcs7Verifier = null;
    /**
     * Needs the signer info, the signature name and a SignedPdfReader for each check.
     */
    private DocumentSignatureVerifier padesVerifier = null;
    /**
     * Handed to all three verifiers in each constructor, so they build certificate details the
     * same way.
     */
    private CertificateInfoWrapperFactory certificateInfoWrapperFactory = new CertificateInfoWrapperFactory();
    /**
     * Reset to empty at the start of verifyData and filled from the rejecting verifier; in the
     * single-signature methods it is the only place the rejection message is kept.
     */
    private String failMessage = "";
    /**
     * -1 means no verifier has rejected a signature since the last reset in verifyData.
     */
    private int failCode = -1;
    /**
     * Only stored and returned by its accessors in the code here.
     */
    private RevocationChecker tslFacade;
    /**
     * Replaced by a new object on every verify call, so the getter returns the outcome of the
     * latest call only.
     */
    private VerifyingResultWrapper verifyingResultWrapper;
    /**
     * Built once when the class loads; entries serve as message keys, an exception text, a charset
     * name, a temp-file prefix and a URI scheme to compare against.
     */
    private static final String[] TEXTS;

    static {
        // Each entry goes through decode, so the array holds the decoded, interned strings.
        TEXTS = new String[] {
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode("")
        };
    }

    // Decodes a stored text by XOR-ing its characters with a rotating five-value key
    private static String decode(String encoded) {
        // The decoding works on a copy of the characters, so the argument itself is untouched.
        char[] chars = encoded.toCharArray();
        int index = 0;
        // The key slot depends only on the position: positions 0, 5 and 10 get the first key,
        // positions 1, 6 and 11 the second, and so on.
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 46;
                    break;
                case 1:
                    key = 101;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 3;
                    break;
                default:
                    key = 33;
                    break;
            }
            // XOR with the same key is its own inverse, so applying this step again to the output
            // gives back the input.
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        // Interning lets equal decoded texts share one String instance.
        return new String(chars).intern();
    }

    public RevocationChecker getTslFacade() {
        return tslFacade;
    }

    public void setTslFacade(RevocationChecker tslFacade) {
        this.tslFacade = tslFacade;
    }

    /**
     * Holds the same object that the last verify call returned, or null before any call.
     */
    public VerifyingResultWrapper getVerifyingResultWrapper() {
        return verifyingResultWrapper;
    }

    /**
     * After verifyData this is empty unless a verifier rejected a signature; exceptions go into
     * the result wrapper instead.
     */
    public String getFailMessage() {
        return failMessage;
    }

    public int getFailCode() {
        return failCode;
    }

    /**
     * Constructs a VerifyingAdapter object
     */
    public VerifyingAdapter() {
        // Each verifier gets its factory before any verify call, because their reports rely on it.
        xadesVerifier = new XadesVerifier();
        xadesVerifier.setCertificateInfoWrapperFactory(certificateInfoWrapperFactory);
        pkcs7Verifier = new SignatureVerifier();
        pkcs7Verifier.setCertFactory(certificateInfoWrapperFactory);
        padesVerifier = new DocumentSignatureVerifier();
        padesVerifier.setCertFactory(certificateInfoWrapperFactory);
    }

    /**
     * Constructs a new VerifyingAdapter object setting the provided password handler in the PasswordContainer
     * @param passwordHandler a callback that will be used to obtain password
     * @see PasswordContainer
     */
    public VerifyingAdapter(IPasswordHandler passwordHandler) {
        // The handler is passed to PasswordContainer.getInstance before the verifiers are built;
        // the returned container is not kept.
        PasswordContainer passwordContainer = PasswordContainer.getInstance(passwordHandler);
        xadesVerifier = new XadesVerifier();
        xadesVerifier.setCertificateInfoWrapperFactory(certificateInfoWrapperFactory);
        pkcs7Verifier = new SignatureVerifier();
        pkcs7Verifier.setCertFactory(certificateInfoWrapperFactory);
        padesVerifier = new DocumentSignatureVerifier();
        padesVerifier.setCertFactory(certificateInfoWrapperFactory);
    }

    /**
     * With this constructor you can set a custom implementation of the ILogger to use
     */
    public VerifyingAdapter(IPasswordHandler passwordHandler, ILogger logger) {
        // Same wiring as the one-argument constructor, plus a logger change at the end.
        PasswordContainer passwordContainer = PasswordContainer.getInstance(passwordHandler);
        xadesVerifier = new XadesVerifier();
        xadesVerifier.setCertificateInfoWrapperFactory(certificateInfoWrapperFactory);
        pkcs7Verifier = new SignatureVerifier();
        pkcs7Verifier.setCertFactory(certificateInfoWrapperFactory);
        padesVerifier = new DocumentSignatureVerifier();
        padesVerifier.setCertFactory(certificateInfoWrapperFactory);
        // This goes through a static method of Log rather than a field of this adapter.
        Log.setLogger(logger);
    }

    /**
     * Sets the provided listener to <code>xadesVerifier</code>, <code>pkcs7Verifier</code>,
     * <code>padesVerifier</code> and this adapter
     */
    public void addActionListener(ExportCallback listener) {
        // All three verifiers get the same callback, so progress from any signature kind reaches
        // one listener.
        xadesVerifier.setListener(listener);
        pkcs7Verifier.setListener(listener);
        padesVerifier.setListener(listener);
        setListener(listener);
    }

    /**
     * Sets provider to <code>xadesVerifier</code>, <code>pkcs7Verifier</code> and <code>padesVerifier</code>
     */
    public void setPublicProvider(CryptoProvider2 provider) {
        // The provider must be set before verifying; each verifier keeps its own reference.
        this.xadesVerifier.setProvider(provider);
        this.pkcs7Verifier.setProvider(provider);
        this.padesVerifier.setProvider(provider);
    }

    /**
     * Verifies the signatures of the data file, depending on the detected signature type
     * (XAdES, PKCS#7, PAdES or S/MIME).
     * @param dataUri URI of the file with path and fragment, if any, separated by '#'.
     * If fragment is set, i.e. not empty, only the signature it selects will be verified
     * @return the verification result
     * @see VerifyingProperties
     */
    public VerifyingResultWrapper verifyData(URI dataUri,
                                             VerifyingProperties verifyingProperties) {
        // Log messages written during this call are collected here and copied into the result as
        // its text report.
        StringLogger textReport = new StringLogger();
        // Registered before any verifier runs, so messages from detection onward are captured.
        Log.setFallbackLogger(textReport);
        // A fresh wrapper per call keeps data from an earlier verification out of this result.
        this.verifyingResultWrapper = new VerifyingResultWrapper();
        this.verifyingResultWrapper.setDataToVerify(dataUri);
        this.verifyingResultWrapper.setTime(verifyingProperties.getVerifyingDate());
        this.verifyingResultWrapper.setSignedData(dataUri);

        // Temporary files are cleared both before and, in the finally block, after verification.
        FileUtils.deleteTempFiles();

        try {
            // The fail fields are reset inside the try so that a failure from a previous call
            // never leaks into this one.
            failMessage = "";
            failCode = -1;
            // Progress step 5 is opened here and closed by reportDone(5) only when every branch
            // finishes without a rejection or exception.
            reportProgress(5);
            int signaturesCount = 0;
            // The detected type picks the branch; any type that is not XAdES, PKCS#7 or PAdES is
            // treated as S/MIME in the final else.
            SignatureType signatureType = SignatureDetector.detectUri(dataUri);
            // All four XAdES levels share one path; the level is stored on the result before
            // verifying.
            if (signatureType.equals(SignatureType.XAdES_BES) || signatureType.equals(SignatureType.XAdES_T)
                    || signatureType.equals(SignatureType.XAdES_C) || signatureType.equals(SignatureType.XAdES_A)) {
                // All XML signatures of the document are read up front; the fragment then selects
                // which one is checked.
                XadesSignature[] signatures = SignatureHelper.readXmlSignaturesChecked(dataUri, false);
                xadesVerifier.setProperties(verifyingProperties);
                xadesVerifier.setResultWrapper(this.verifyingResultWrapper);
                this.verifyingResultWrapper.setSignatureType(signatureType);
                for (int signatureIndex = 0; signatureIndex < signatures.length; signatureIndex++) {
                    XadesSignature xadesSignature = signatures[signatureIndex];
                    URI newUri = dataUri;
                    // For a local URI the fragment is removed to find the signature file on disk;
                    // its parent directory becomes the base for locating referenced data.
                    if (!FileUtils.isExternalUri(dataUri)) {
                        newUri =
                                new URI(dataUri.getScheme(), dataUri.getHost(), dataUri.getPath(), null);
                        File signatureFile = new File(newUri);
                        // This writes to the verifier's properties object, which setProperties set
                        // just before, so it applies to the check below.
                        xadesVerifier.properties.setSignatureFileLocation(
                                signatureFile.getParent());
                    }
                    String dataUriFragment = dataUri.getFragment();
                    // A null or empty fragment selects the first signature; a non-empty fragment
                    // selects the signature whose URI equals it, for example "#sig-2" picks the
                    // one whose getUri() is "sig-2".
                    if (dataUriFragment == null || (dataUriFragment.length() > 0 && (xadesSignature.getUri().
                            equals(dataUri.getFragment()))) || dataUriFragment.length() == 0) {
                        // A rejection ends the call at once with result 2; the return still runs
                        // the finally block.
                        if (!xadesVerifier.verify(xadesSignature)) {
                            failMessage = xadesVerifier.getErrorMessage();
                            failCode = xadesVerifier.getErrorCode();
                            this.verifyingResultWrapper.setResult(2);
                            this.verifyingResultWrapper.setTextReport(textReport.toString());
                            this.verifyingResultWrapper.setFailureMessage(failMessage, failCode);
                            return this.verifyingResultWrapper;
                        } else {
                            signaturesCount += 1;
                            // The signature is saved only when the requested level is above its
                            // current one in the order BES, T, C, A; for example a request for
                            // XAdES_C saves a T signature but leaves a C or A signature alone.
                            if ((verifyingProperties.getNewSignatureType() != null) &&
                                    ((verifyingProperties.getNewSignatureType().equals(SignatureType.XAdES_T) &&
                                            xadesSignature.getSignatureType().equals(SignatureType.XAdES_BES))
                                            || verifyingProperties.getNewSignatureType().equals(SignatureType.XAdES_C) &&
                                            xadesSignature.getSignatureType().equals(SignatureType.XAdES_BES)
                                            || verifyingProperties.getNewSignatureType().equals(SignatureType.XAdES_A) &&
                                            xadesSignature.getSignatureType().equals(SignatureType.XAdES_BES) ||
                                            verifyingProperties.getNewSignatureType().equals(SignatureType.XAdES_C) &&
                                                    xadesSignature.getSignatureType().equals(SignatureType.XAdES_T) ||
                                            verifyingProperties.getNewSignatureType().equals(SignatureType.XAdES_A) &&
                                                    xadesSignature.getSignatureType().equals(SignatureType.XAdES_T)
                                                    ||
                                                    verifyingProperties.getNewSignatureType().equals(SignatureType.XAdES_A) &&
                                                            xadesSignature.getSignatureType().equals(SignatureType.XAdES_C))) {
                                // The original dataUri, fragment included, is passed as the place
                                // to store the upgraded signature.
                                saveSignature(xadesSignature, dataUri);
                            }
                        }
                        // only the first selected signature is verified
                        break;
                    }
                }
                // Reached when the fragment matched no signature URI or the document had none; the
                // message key is looked up through MessageManager.
                if (signaturesCount == 0) {
                    throw new Exception(MessageManager.getMessage(TEXTS[4]));
                }
            } else if (signatureType.equals(SignatureType.PKCS7) || signatureType.equals(SignatureType.
                    PKCS7_T) || signatureType.equals(SignatureType.TIMESTAMP_P7)) {
                // The wrapper and properties must be set before verify, since the verifier records
                // its findings into them.
                pkcs7Verifier.setResultWrapper(verifyingResultWrapper);
                pkcs7Verifier.setProperties(verifyingProperties);
                // The empty-list case is rejected before any parsing of the fragment.
                SignerInfo[] signerInfos = SignatureHelper.readSignerInfos(dataUri);
                if (signerInfos.length == 0) {
                    throw new Exception(MessageManager.getMessage(TEXTS[4]));

                }
                // -1 means no fragment was given, so every signer info is checked.
                int userChoice = -1;

                String dataUriFragment = "";
                if (dataUri.getFragment() == null) {
                    dataUriFragment = "";
                } else {
                    dataUriFragment = dataUri.getFragment();
                }

                if (dataUriFragment.length() > 0) {
                    // For PKCS#7 the fragment must be a zero-based signer index; "1" checks only
                    // the second signer, and a non-numeric fragment throws NumberFormatException,
                    // which ends in the generic handler with code 1999.
                    userChoice = Integer.parseInt(dataUri.getFragment());
                }

                for (int signatureIndex =
                        0; signatureIndex < signerInfos.length; signatureIndex++) {
                    SignerInfo signerInfo = signerInfos[signatureIndex];

                    dataUriFragment = "";
                    if (dataUri.getFragment() == null) {
                        dataUriFragment = "";
                    } else {
                        dataUriFragment = dataUri.getFragment();
                    }

                    // With a fragment, every other index is skipped; an index past the end skips
                    // them all and leads to the "no signature" exception below.
                    if (dataUriFragment.length() > 0 &&
                            userChoice != signatureIndex) {
                        continue;
                    }
                    // A signer with at least one timestamp attribute is reported as PKCS7_T,
                    // whatever type was detected for the file.
                    boolean hasTimestamp =
                            SignatureHelper.getTimestampIndexes(signerInfo).length > 0 ? true : false;
                    // The type is set per signer, so when several are checked the result holds the
                    // type of the last one.
                    if (hasTimestamp) {
                        this.verifyingResultWrapper.setSignatureType(SignatureType.PKCS7_T);
                    } else if (signatureType == SignatureType.TIMESTAMP_P7) {
                        this.verifyingResultWrapper.setSignatureType(SignatureType.TIMESTAMP_P7);
                    } else {
                        this.verifyingResultWrapper.setSignatureType(SignatureType.PKCS7);
                    }
                    // Signers are checked in order and the first rejection ends the call; later
                    // signers are not verified.
                    if (!pkcs7Verifier.verify(signerInfo)) {
                        failMessage = pkcs7Verifier.getErrorMessage();
                        failCode = pkcs7Verifier.getErrorCode();
                        this.verifyingResultWrapper.setFailureMessage(failMessage, failCode);
                        this.verifyingResultWrapper.setResult(2);
                        this.verifyingResultWrapper.setTextReport(textReport.toString());
                        return this.verifyingResultWrapper;
                    } else {
                        signaturesCount += 1;
                        // Only an upgrade to PKCS7_T is supported here, and only for signers that
                        // lack a timestamp.
                        if ((verifyingProperties.getNewSignatureType() != null) && (
                                verifyingProperties.getNewSignatureType().equals(SignatureType.PKCS7_T)
                                        && !hasTimestamp)) {
                            saveSignature(signerInfo, dataUri);
                        }
                    }
                }
                // Zero means the fragment index matched no signer.
                if (signaturesCount == 0) {
                    throw new Exception(MessageManager.getMessage(TEXTS[4]));
                }
            } else if (signatureType.isPADES()) {
                // Unlike the other branches, exactly one PAdES signature is verified per call.
                padesVerifier.setResultWrapper(verifyingResultWrapper);
                padesVerifier.setProperties(verifyingProperties);
                // The map keeps insertion order, which is what lets a numeric fragment pick a
                // signature by position.
                LinkedHashMap<String, SignerInfo> signerInfos = SignatureHelper.getNamedSignerInfos(dataUri);

                if (signerInfos.size() == 0) {
                    throw new Exception(MessageManager.getMessage(TEXTS[4]));
                }

                int userChoice = -1;
                String dataUriFragment = "";
                if (dataUri.getFragment() == null) {
                    dataUriFragment = "";
                } else {
                    dataUriFragment = dataUri.getFragment();
                }

                if (dataUriFragment.length() > 0) {
                    dataUriFragment = dataUri.getFragment();
                }

                // A fragment that is not a number leaves userChoice at -1, so then only a matching
                // signature name can select a signature.
                try {
                    // An empty fragment becomes "0", which selects the first signature in the map.
                    userChoice = Integer.parseInt(dataUriFragment.length() > 0 ? dataUriFragment : "0");
                } catch (NumberFormatException e) {
                }

                // The fragment is rejected only if it is neither a signature name nor an index in
                // range; for example "5" with three signatures and no key "5" throws.
                if (!signerInfos.containsKey(dataUriFragment) && (userChoice < 0 ||
                        userChoice >= signerInfos.size())) {
                    throw new Exception(
                            MessageManager.getMessage(TEXTS[2]));
                }

                // A name match wins over an index; "1" that is not a key picks the second value in
                // map order.
                SignerInfo signerInfo =
                        signerInfos.containsKey(dataUriFragment) ? signerInfos.get(dataUriFragment) :
                                (SignerInfo) signerInfos.values().toArray()[userChoice];
                // The PAdES level reported comes from whether the chosen signer carries a
                // timestamp.
                boolean hasTimestamp =
                        SignatureHelper.getTimestampIndexes(signerInfo).length > 0 ? true : false;
                if (!hasTimestamp) {
                    this.verifyingResultWrapper.setSignatureType(SignatureType.PAdES);
                } else {
                    this.verifyingResultWrapper.setSignatureType(SignatureType.PAdES_T);
                }

                SignedPdfReader docReader = null;
                // The reader is built from the full URI and passed to the verifier with the chosen
                // fragment as the signature name.
                docReader = new SignedPdfReader(dataUri);
                // The fragment string is passed even when the signature was picked by index, so
                // the name the verifier receives may be a number.
                if (!padesVerifier.verify(signerInfo, dataUriFragment, docReader)) {
                    failMessage = padesVerifier.getErrorMessage();
                    failCode = padesVerifier.getErrorCode();
                    this.verifyingResultWrapper.setFailureMessage(failMessage, failCode);
                    this.verifyingResultWrapper.setResult(2);
                    this.verifyingResultWrapper.setTextReport(textReport.toString());
                    return this.verifyingResultWrapper;
                } else {
                    signaturesCount += 1;
                }
            } else {
                // Whole file contents are read into memory to parse the S/MIME container.
                byte[] fileData = DataReader.readData(dataUri);
                Pkcs7Container p7Container = null;
                p7Container = new Pkcs7Container(fileData);
                if (p7Container == null) {
                    throw new MissingDataException(TEXTS[1]);
                }
                pkcs7Verifier.setResultWrapper(this.verifyingResultWrapper);
                // The container's hashed content is put into the properties before setProperties,
                // so the verifier checks signatures against that content.
                verifyingProperties.setSignedDataBuffer(p7Container.getHashedData());
                pkcs7Verifier.setProperties(verifyingProperties);
                // Signer infos come from the container's signature part, not from the file as a
                // whole.
                SignerInfo[] signerInfos = SignatureHelper.getSignerInfos(p7Container.getSignature());
                if (signerInfos.length == 0) {
                    throw new Exception(MessageManager.getMessage(TEXTS[4]));

                } else {
                    // No fragment is used here: every signer is verified in order until the first
                    // rejection.
                    for (int signatureIndex = 0; signatureIndex < signerInfos.length;
                         signatureIndex++) {
                        SignerInfo signerInfo = signerInfos[signatureIndex];
                        boolean hasTimestamp =
                                SignatureHelper.getTimestampIndexes(signerInfo).length > 0 ? true : false;
                        if (!hasTimestamp) {
                            this.verifyingResultWrapper.setSignatureType(SignatureType.SMIME);
                        } else {
                            this.verifyingResultWrapper.setSignatureType(SignatureType.SMIME_T);
                        }
                        if (!pkcs7Verifier.verify(signerInfo)) {
                            failMessage = pkcs7Verifier.getErrorMessage();
                            failCode = pkcs7Verifier.getErrorCode();
                            this.verifyingResultWrapper.setFailureMessage(failMessage, failCode);
                            this.verifyingResultWrapper.setResult(2);
                            this.verifyingResultWrapper.setTextReport(textReport.toString());
                            return this.verifyingResultWrapper;
                        } else {
                            signaturesCount += 1;
                            // Only an upgrade to SMIME_T for a signer without a timestamp triggers
                            // a save.
                            if ((verifyingProperties.getNewSignatureType() != null) && (
                                    verifyingProperties.getNewSignatureType().equals(SignatureType.SMIME_T)
                                            && !hasTimestamp)) {
                                saveSignature(signerInfo, dataUri);
                            }
                        }
                    }
                    if (signaturesCount == 0) {
                        throw new Exception(MessageManager.getMessage(TEXTS[4]));
                    }
                }
            }

            // Reached only when no branch returned early or threw, so result 0 means every
            // selected signature passed.
            reportDone(5);
            this.verifyingResultWrapper.setResult(0);

        } catch (PasswordException pwdExc) {
            // The exception's own code goes into the result; unlike the other handlers, this one
            // does not log the message.
            this.verifyingResultWrapper.setFailureMessage(pwdExc.getMessage(), pwdExc.getCode());
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            pwdExc.printStackTrace(new PrintStream(os));
            try {
                // The captured stack trace is decoded with the charset named in TEXTS[3].
                this.verifyingResultWrapper.setStackTrace(new String(os.toByteArray(), TEXTS[3]));
            } catch (UnsupportedEncodingException ex) {
                // If that charset is unsupported, the platform default charset is used instead.
                this.verifyingResultWrapper.setStackTrace(new String(os.toByteArray()));
            }
            // Result 1 marks a check stopped by an exception, as opposed to 2 for a rejected
            // signature.
            this.verifyingResultWrapper.setResult(1);
        } catch (ErrorCodeException errCodeExc) {
            // Same handling as the password case, plus logging of the message.
            this.verifyingResultWrapper.setFailureMessage(errCodeExc.getMessage(), errCodeExc.getCode());
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            errCodeExc.printStackTrace(new PrintStream(os));
            try {
                this.verifyingResultWrapper.setStackTrace(new String(os.toByteArray(), TEXTS[3]));
            } catch (UnsupportedEncodingException ex) {
                this.verifyingResultWrapper.setStackTrace(new String(os.toByteArray()));
            }
            this.verifyingResultWrapper.setResult(1);
            // The message goes to the logger, which may be the fallback that feeds the text
            // report.
            Log.log(errCodeExc.getMessage());
        } catch (CodedException coExc) {
            this.verifyingResultWrapper.setFailureMessage(coExc.getMessage(), coExc.getCode());
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            coExc.printStackTrace(new PrintStream(os));
            try {
                this.verifyingResultWrapper.setStackTrace(new String(os.toByteArray(), TEXTS[3]));
            } catch (UnsupportedEncodingException ex) {
                this.verifyingResultWrapper.setStackTrace(new String(os.toByteArray()));
            }
            this.verifyingResultWrapper.setResult(1);
            Log.log(coExc.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions without their own code, such as the "no signature" exceptions thrown
            // above, get the fixed code 1999.
            this.verifyingResultWrapper.setFailureMessage(e.getMessage(), 1999);

            ByteArrayOutputStream os = new ByteArrayOutputStream();
            e.printStackTrace(new PrintStream(os));
            try {
                this.verifyingResultWrapper.setStackTrace(new String(os.toByteArray(), TEXTS[3]));
            } catch (UnsupportedEncodingException ex) {
                this.verifyingResultWrapper.setStackTrace(new String(os.toByteArray()));
            }
            this.verifyingResultWrapper.setResult(1);
            Log.log(e.getMessage());
        } finally {
            // Runs on every exit, including early returns after a rejection, so the text report
            // always holds everything logged during the call.
            this.verifyingResultWrapper.setTextReport(textReport.toString());
            FileUtils.deleteTempFiles();
        }

        // The same object is also kept in verifyingResultWrapper for getVerifyingResultWrapper.
        return verifyingResultWrapper;
    }

    /**
     * Prepares PKCS#7-bound signature of the w object provided.
     * @param signerInfo the w object, containing the digital signature
     * @return the encoded signature
     */
    public byte[] saveSignature(SignerInfo signerInfo)
            throws Exception {
        // The single signer is wrapped into a SignedData structure so it can be encoded on its
        // own.
        SignedData contentInfo = CmsHelper.getSignedData(signerInfo);

        // ContentInfo adds the outer PKCS#7 wrapper around the signed data.
        ContentInfo encoder = new ContentInfo(contentInfo);
        ByteArrayOutputStream is = new ByteArrayOutputStream();
        // Encoding goes to memory; the returned bytes are the full encoded structure.
        encoder.encode(is);
        // Progress and completion are reported together after encoding, so a listener sees step 2
        // only once the bytes are ready.
        reportProgress(2);

        reportDone(2);
        return is.toByteArray();
    }

    /**
     * Saves PKCS#7-bound signature of the w object provided into the
     * specified URI store.
     * @param signerInfo the w object, containing the digital signature
     * @param storeUri URI to the signature storage
     */
    public void saveSignature(SignerInfo signerInfo, URI storeUri)
            throws Exception {
        SignedData contentInfo = CmsHelper.getSignedData(signerInfo);

        ContentInfo encoder = new ContentInfo(contentInfo);
        // External URIs are written from a temp file, local ones from an in-memory buffer; both
        // encode the same structure.
        if (FileUtils.isExternalUri(storeUri)) {
            // The temp file is created through FileUtils, the same helper verifyData calls to
            // clear temp files.
            File finalFile = FileUtils.createTempFile();
            FileOutputStream fos = new FileOutputStream(finalFile);
            encoder.encode(fos);
            fos.close();
            reportProgress(2);
            DataWriter.writeData(storeUri, finalFile);
            reportDone(2);
        } else {
            // For local targets the encoding is written straight from memory.
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            encoder.encode(os);
            reportProgress(2);
            final byte[] data = os.toByteArray();
            DataWriter.writeData(storeUri, data);
            reportDone(2);
        }
    }

    /**
     * Prepares XAdES-bound signature in byte-buffer form
     * @param xadesSignature the xades signature container
     * @return Saved signature
     */
    public byte[] saveSignature(XadesSignature xadesSignature)
            throws Exception {
        // The whole owner document is serialized, not only the signature node, so the bytes hold
        // the complete XML.
        byte[] resultBuffer = XmlUtil.serializeDocument(xadesSignature.getNode().getOwnerDocument());
        // Only a validated signature is passed through the transformer; otherwise the plain
        // serialized bytes are returned.
        if (xadesSignature.isValidated()) {
            ByteArrayOutputStream xmlOutputStream = new ByteArrayOutputStream();
            ByteArrayInputStream xmlPreparedStream = new ByteArrayInputStream(resultBuffer);
            // The transformed output replaces resultBuffer, so the return value is the transformed
            // XML.
            XmlTransformer.transformStream(xmlPreparedStream, xmlOutputStream, true);
            resultBuffer = xmlOutputStream.toByteArray();
            // After transforming, the file found through the signature's data content is deleted.
            File file = new FileLocator(xadesSignature.getDataContent()).getFile();
            file.delete();
        }
        reportProgress(2);
        reportDone(2);

        return resultBuffer;
    }

    /**
     * Saves XAdES-bound signature in the specified URI store
     * @param xadesSignature the xades signature container
     * @param storeUri URI to the storage location
     */
    public void saveSignature(XadesSignature xadesSignature, URI storeUri)
            throws Exception {
        // Unlike the other save methods, progress is reported before serialization starts.
        reportProgress(2);
        // This overload uses serializeNode on the owner document, while the byte[] overload uses
        // serializeDocument.
        byte[] buffer = XmlUtil.serializeNode(xadesSignature.getNode().getOwnerDocument());

        if (xadesSignature.isValidated()) {
            // A missing scheme or the scheme in TEXTS[6] is treated as a file on disk; any other
            // scheme is posted through DataWriter.
            if (storeUri.getScheme() == null || storeUri.getScheme().equals(TEXTS[6])) {
                //Saves in the file system
                URI resultURI = storeUri;
                // The fragment is dropped because it selects a signature inside the file, not a
                // location on disk.
                resultURI = new URI(storeUri.getScheme(), storeUri.getHost(), storeUri.getPath(), null);

                XmlTransformer.transformToFile(new ByteArrayInputStream(buffer), new File(resultURI), true);

                File file = new FileLocator(xadesSignature.getDataContent()).getFile();
                file.delete();
                // This branch returns early, so it has to report completion itself.
                reportDone(2);
                return;
            } else {
                // A temp file with this prefix holds the transformed XML until it is posted.
                String tempFilePrefix = TEXTS[5];
                File tempFile = FileLocator.createTempFile(tempFilePrefix);
                XmlTransformer.transformToFile(new ByteArrayInputStream(buffer), tempFile, true);

                //Post file to the destination
                FileInputStream is = null;
                is = new FileInputStream(tempFile);
                //Remove the fragment
                storeUri = new URI(storeUri.getScheme(), storeUri.getHost(), storeUri.getPath(), null);
                // The stream is posted to the URI without its fragment, then closed, and the temp
                // file is removed.
                DataWriter.postData(storeUri, is);
                is.close();
                tempFile.delete();
            }
        } else {
            // An unvalidated signature is written as serialized, to the URI with its fragment
            // kept.
            byte[] resultBuffer = buffer;
            DataWriter.writeData(storeUri, resultBuffer);
        }
        reportDone(2);
    }

    public VerifyingResultWrapper verifySignature(XadesSignature xadesSignature, VerifyingProperties
            verifyingProperties) throws CodedException, CertificateException, CRLException,
            NoSuchAlgorithmException, ProviderException, InvalidBERException, NoSuchFieldException,
            ErrorCodeException, ParserConfigurationException, SAXException, URISyntaxException,
            TransportException, IOException, PasswordException, XmlException, Exception {
        // Each call builds a fresh wrapper and uses the given properties for this single
        // signature.
        this.verifyingResultWrapper = new VerifyingResultWrapper();
        xadesVerifier.setResultWrapper(this.verifyingResultWrapper);
        xadesVerifier.setProperties(verifyingProperties);
        try {
            // Result 0 if the verifier accepts, 2 if it rejects, 1 if an exception escapes verify.
            if (xadesVerifier.verify(xadesSignature)) {
                this.verifyingResultWrapper.setResult(0);
            } else {
                // On rejection the message and code go only to the fail fields, read through
                // getFailMessage and getFailCode, not into the wrapper.
                failMessage = xadesVerifier.getErrorMessage();
                failCode = xadesVerifier.getErrorCode();
                this.verifyingResultWrapper.setResult(2);
            }
        } catch (CryptoException cryptoException) {
            this.verifyingResultWrapper.setResult(1);
            this.verifyingResultWrapper.setFailureMessage(cryptoException.getMessage(), cryptoException.getCode());
        } catch (CodedException coExc) {
            this.verifyingResultWrapper.setResult(1);
            this.verifyingResultWrapper.setFailureMessage(coExc.getMessage(), coExc.getCode());
        } catch (PasswordException pwdException) {
            this.verifyingResultWrapper.setResult(1);
            // A password exception without a message gets TEXTS[0] as text and the fixed code
            // 1001.
            if (pwdException.getMessage() == null) {
                this.verifyingResultWrapper.setFailureMessage(TEXTS[0], 1001);
            } else {
                this.verifyingResultWrapper.setFailureMessage(pwdException.getMessage(), pwdException.getCode());
            }
        } catch (Exception e) {
            this.verifyingResultWrapper.setResult(1);
            // Unclassified exceptions use code 2999 here, while verifyData uses 1999 for the same
            // case.
            this.verifyingResultWrapper.setFailureMessage(e.getMessage(), 2999);
        }
        return this.verifyingResultWrapper;
    }

    public VerifyingResultWrapper verifySignatureELS(SignerInfo si, Certificate
            cmCert, VerifyingProperties
            verifyingProperties) throws PasswordException, ProviderException, IOException,
            InvalidBERException, NoSuchFieldException, URISyntaxException, TransportException,
            ErrorCodeException, CodedException, CryptoException, NoSuchAlgorithmException {
        // No try block here: any exception from the verifier reaches the caller, so result 1 is
        // never set by this method.
        this.verifyingResultWrapper = new VerifyingResultWrapper();

        pkcs7Verifier.setResultWrapper(this.verifyingResultWrapper);
        pkcs7Verifier.setProperties(verifyingProperties);
        // The signer is checked against the certificate passed in by the caller.
        if (pkcs7Verifier.verifyWithCertificate(si, cmCert)) {
            this.verifyingResultWrapper.setResult(0);
        } else {
            failMessage = pkcs7Verifier.getErrorMessage();
            failCode = pkcs7Verifier.getErrorCode();
            this.verifyingResultWrapper.setResult(2);
        }
        return this.verifyingResultWrapper;
    }

    public VerifyingResultWrapper verifySignature(SignerInfo si, VerifyingProperties verifyingProperties) {
        // Same result rules as the XAdES overload, using the PKCS#7 verifier.
        this.verifyingResultWrapper = new VerifyingResultWrapper();

        pkcs7Verifier.setResultWrapper(this.verifyingResultWrapper);
        pkcs7Verifier.setProperties(verifyingProperties);
        try {
            // Only this signer is checked; its timestamp status does not change the signature type
            // on the result.
            if (pkcs7Verifier.verify(si)) {
                this.verifyingResultWrapper.setResult(0);
            } else {
                failMessage = pkcs7Verifier.getErrorMessage();
                failCode = pkcs7Verifier.getErrorCode();
                this.verifyingResultWrapper.setResult(2);
            }
        } catch (CryptoException cryptoException) {
            this.verifyingResultWrapper.setResult(1);
            this.verifyingResultWrapper.setFailureMessage(cryptoException.getMessage(), cryptoException.getCode());
        } catch (CodedException coExc) {
            this.verifyingResultWrapper.setResult(1);
            this.verifyingResultWrapper.setFailureMessage(coExc.getMessage(), coExc.getCode());
        } catch (PasswordException pwdException) {
            this.verifyingResultWrapper.setResult(1);
            if (pwdException.getMessage() == null) {
                // As with XAdES, a message-less password failure maps to TEXTS[0] with code 1001.
                this.verifyingResultWrapper.setFailureMessage(TEXTS[0], 1001);
            } else {
                this.verifyingResultWrapper.setFailureMessage(pwdException.getMessage(), pwdException.getCode());
            }
        } catch (Exception e) {
            this.verifyingResultWrapper.setResult(1);
            this.verifyingResultWrapper.setFailureMessage(e.getMessage(), 2999);

        }
        return this.verifyingResultWrapper;
    }

    /**
     * The caller supplies the signature name and an open SignedPdfReader, which verifyData
     * otherwise builds from the URI and fragment.
     */
    public VerifyingResultWrapper verifyPAdESSignature(SignerInfo paDesSignature, VerifyingProperties
            verifyingProperties,
                                                       String sigName, SignedPdfReader docReader) {

        verifyingResultWrapper = new VerifyingResultWrapper();

        // The wrapper must be attached before verify so the verifier can record its findings.
        padesVerifier.setResultWrapper(verifyingResultWrapper);
        padesVerifier.setProperties(verifyingProperties);
        try {
            // Result codes follow the other single-signature methods: 0 accepted, 2 rejected, 1
            // exception.
            if (padesVerifier.verify(paDesSignature, sigName, docReader)) {
                verifyingResultWrapper.setResult(0);
            } else {
                failMessage = padesVerifier.getErrorMessage();
                failCode = padesVerifier.getErrorCode();
                verifyingResultWrapper.setResult(2);
            }
        } catch (CryptoException cryptoException) {
            verifyingResultWrapper.setResult(1);
            verifyingResultWrapper.setFailureMessage(cryptoException.getMessage(), cryptoException.getCode());
        } catch (CodedException coExc) {
            verifyingResultWrapper.setResult(1);
            verifyingResultWrapper.setFailureMessage(coExc.getMessage(), coExc.getCode());
        } catch (Exception e) {
            // Without a separate password handler, any exception other than the two coded kinds
            // ends here with code 2999.
            verifyingResultWrapper.setResult(1);
            verifyingResultWrapper.setFailureMessage(e.getMessage(), 2999);
        }
        return verifyingResultWrapper;
    }

    public void setCertificateInfoWrapperFactory(
            CertificateInfoWrapperFactory certificateInfoWrapperFactory) {
        // Only the field changes; the three verifiers keep the factory they were given in the
        // constructor.
        this.certificateInfoWrapperFactory = certificateInfoWrapperFactory;
    }
}
