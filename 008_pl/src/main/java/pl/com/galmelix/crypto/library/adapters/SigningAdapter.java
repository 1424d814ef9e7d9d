/*
 * Routes signing requests to one of ten signature builders, chosen from the requested signature
 * type and flags, and packages the outcome as a SigningResultWrapper. The constructor gives every
 * builder the same password container and gives six of them the inherited certificate info
 * factory; the XAdES and enveloped builders also share one XmlSignatureAdapter. Each
 * wrapper-returning method installs a fresh result logger and wrapper, may pre-verify the signing
 * certificate, dispatches to a builder, then maps the certificate type to a numeric result and
 * attaches the certificate path and text report. Exceptions are caught and become result 3 with a
 * message, code and captured stack trace, while the two byte-array overloads throw to their
 * caller.
 */
package pl.com.galmelix.crypto.library.adapters;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.GregorianCalendar;
import java.util.logging.Level;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.Content;
import pl.com.galmelix.asn1.EldDocument;
import pl.com.galmelix.crypto.common.utils.CryptoLogger;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedCertificateType;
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
import pl.com.galmelix.logging.LogMessage;
import pl.com.galmelix.logging.LogSetup;
import pl.com.galmelix.properties.internal.SdkSettings;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.crypto.common.utils.VerificationException;
import pl.com.galmelix.x509.signing.CmsSigner;
import pl.com.galmelix.x509.signing.CmsSigner2;
import pl.com.galmelix.x509.signing.CounterSigner;
import pl.com.galmelix.x509.signing.ElnSignatureBuilder;
import pl.com.galmelix.x509.signing.Pkcs7Signer;
import pl.com.galmelix.x509.signing.Pkcs7Signer2;
import pl.com.galmelix.x509.signing.Pkcs7Signer3;
import pl.com.galmelix.xml.legacy.signing.impl.LegacyXmlSigner;
import pl.com.galmelix.xml.signing.XadesSigner;
import pl.com.galmelix.xml.signing.XmlSignatureAdapter;
import pl.com.galmelix.xml.signing.XmlSigner;

/**
 * Inherits from AdapterBase the passwordContainer and certificateInfoFactory fields, the listener
 * registration and the begin/end event methods used below.
 */
public class SigningAdapter extends AdapterBase {

    /* XML */
    private XadesSigner xmlBuilder = null;
    /**
     * Each builder is created once in the constructor and reused by every call; each call hands
     * the chosen builder its own result wrapper just before signing, so the builder reports into
     * that call's wrapper.
     */
    private CmsSigner pkcsBuilder = null;
    private CounterSigner counterSignatureBuilder = null;
    private CmsSigner2 parallelBuilder = null;
    private Pkcs7Signer3 documentBuilder = null;
    private Pkcs7Signer2 cerberBuilder = null;
    private ElnSignatureBuilder elnBuilder = null;
    private LegacyXmlSigner legacyBuilder = null;
    private XmlSigner elsBuilder = null;
    private Pkcs7Signer envelopedBuilder = null;
    /* XML Context */
    private XmlSignatureAdapter xmlContext = null;
    /**
     * Replaced by a new instance at the start of each of the four wrapper-returning methods, so it
     * holds the outcome of the latest such call only; the byte-array overloads leave it unchanged.
     */
    private SigningResultWrapper resultWrapper;

    /**
     * Returns the wrapper from the most recent wrapper-returning call, or null if none has run yet
     * on this instance.
     */
    public SigningResultWrapper getSigningResultWrapper() {
        return resultWrapper;
    }

    /**
     * Stores the container in the inherited field, then builds the shared XML context before
     * xmlBuilder and elsBuilder because both are given it. documentBuilder, cerberBuilder,
     * elnBuilder and legacyBuilder receive only the password container, not the certificate info
     * factory.
     */
    public SigningAdapter(PasswordContainer passwordContainer) {
        this.passwordContainer = passwordContainer;
        xmlContext = new XmlSignatureAdapter();
        xmlContext.setCertificateInfoFactory(certificateInfoFactory);
        xmlContext.setPasswordContainer(passwordContainer);
        xmlBuilder = new XadesSigner();
        xmlBuilder.setCertificateInfoFactory(certificateInfoFactory);
        xmlBuilder.setPasswordContainer(passwordContainer);
        xmlBuilder.setXmlSignatureAdapter(xmlContext);
        pkcsBuilder = new CmsSigner();
        pkcsBuilder.setCertificateInfoFactory(certificateInfoFactory);
        pkcsBuilder.setPasswordContainer(passwordContainer);
        counterSignatureBuilder = new CounterSigner();
        counterSignatureBuilder.setCertificateInfoFactory(certificateInfoFactory);
        counterSignatureBuilder.setPasswordContainer(passwordContainer);
        parallelBuilder = new CmsSigner2();
        parallelBuilder.setCertificateInfoFactory(certificateInfoFactory);
        parallelBuilder.setPasswordContainer(passwordContainer);
        envelopedBuilder = new Pkcs7Signer();
        envelopedBuilder.setCertificateInfoFactory(certificateInfoFactory);
        envelopedBuilder.setPasswordContainer(passwordContainer);
        documentBuilder = new Pkcs7Signer3();
        documentBuilder.setPasswordContainer(passwordContainer);
        cerberBuilder = new Pkcs7Signer2();
        cerberBuilder.setPasswordContainer(passwordContainer);
        elnBuilder = new ElnSignatureBuilder();
        elnBuilder.setPasswordContainer(passwordContainer);
        legacyBuilder = new LegacyXmlSigner();
        legacyBuilder.setPasswordContainer(passwordContainer);
        elsBuilder = new XmlSigner();
        elsBuilder.setCertificateInfoFactory(certificateInfoFactory);
        elsBuilder.setPasswordContainer(passwordContainer);
        elsBuilder.setXmlSignatureAdapter(xmlContext);
    }

    /**
     * Delegates to the other constructor first so all builders exist, then installs the logger
     * through a static call on CryptoLogger rather than on this instance.
     */
    public SigningAdapter(PasswordContainer passwordContainer, ILogger logger) {
        this(passwordContainer);
        CryptoLogger.setLogger(logger);
    }

    /**
     * Registers the listener on all ten builders, on the shared XML context and on the adapter
     * itself, so it receives both the builders' own events and the begin/end events this adapter
     * fires with the value 5.
     */
    public void addActionListener(IAdapterActionListener actionListener) {
        xmlBuilder.addActionListener(actionListener);
        pkcsBuilder.addActionListener(actionListener);
        counterSignatureBuilder.addActionListener(actionListener);
        parallelBuilder.addActionListener(actionListener);
        envelopedBuilder.addActionListener(actionListener);
        documentBuilder.addActionListener(actionListener);
        cerberBuilder.addActionListener(actionListener);
        elnBuilder.addActionListener(actionListener);
        legacyBuilder.addActionListener(actionListener);
        elsBuilder.addActionListener(actionListener);
        xmlContext.addActionListener(actionListener);
        this.registerActionListener(actionListener);
    }

    /**
     * Lookup keys passed to MessageManager for user-facing texts; entries 6 and 1 are instead used
     * directly as charset names when decoding captured stack traces.
     */
    private static final String[] messageKeys = {
            "nWE1tSuYSKB450cJ_CUJhY",
            "oEVB2oyzfF",
            "oTdfsXjBbV",
            "mJfL9NOAYeOO9Uf4Zprq665",
            "mUL4j0tthpOWdj5DgpcUBLg",
            "mnx8CfLSXNYgUGSiv3b0jk5aerZv3lIfHL3KTTQ_IUI",
            "pjSa2KOFRDPX3YQbq6M",
            "mnx8CfLSXNYgUGSiv3b0jk5aerZv3lIfHL3KTTfSCwWPGVxvY8_JHlD9SA",
    };

    /**
     * Signs the data at dataUri into signatureUri and returns a wrapper instead of throwing for
     * any Exception; Errors are not caught. It first writes dataUri into the caller's
     * signingProperties as the data location, so the properties object is changed by the call.
     */
    @SuppressWarnings("ThrowFromFinallyBlock")
    public SigningResultWrapper createSignature(
            URI dataUri,
            URI signatureUri,
            SigningProperties signingProperties) {
        // A new ResultLogger becomes CryptoLogger's fallback for this call, and its collected text
        // is what ends up as the wrapper's text report.
        ResultLogger resultLogger = new ResultLogger();
        CryptoLogger.setFallbackLogger(resultLogger);
        signingProperties.setDataLocation(dataUri);
        resultWrapper = new SigningResultWrapper();
        try {
            // Runs before the begin event, so a rejected certificate yields result 3 and a
            // CERTIFICATE_SET_CANCEL log entry without any begin or end event reaching listeners.
            preVerifySignature(signingProperties);
            fireBeginAction(5);
            LogSetup.log(Level.INFO, LogMessage.SIGNATURE_PROCESS_START);
            resultWrapper.setDataToSign(dataUri);
            resultWrapper.setSignatureType(signingProperties.getSignatureType());
            // ASiC types also raise the asic flag on the properties the builder receives; an
            // ASiC-S XAdES type then goes to xmlBuilder and an ASiC-S CAdES type to the PKCS7
            // branch.
            if (signingProperties.getSignatureType().isASIC()) {
                signingProperties.setAsic(true);
            }
            // pick the builder matching the requested signature type; anything unmatched goes to the legacy builder
            if ((signingProperties.getSignatureType().isXAdES() && !signingProperties.isEnveloped())
                    || (signingProperties.getSignatureType().isXMLDSIG() && !signingProperties.getSignatureType().isEnveloped())
                    || signingProperties.getSignatureType().isASICSXAdES()) {
                // The XAdES test reads the enveloped flag from the properties while the XMLDSIG
                // test reads it from the type; for example a XAdES type with the properties flag
                // set skips this branch and, unless it is also PKCS7 or PAdES, lands in the
                // elsBuilder branch.
                xmlBuilder.setResultWrapper(resultWrapper);
                xmlBuilder.signUris(dataUri, signatureUri, signingProperties);
            } else if (signingProperties.getSignatureType().isPKCS7() || signingProperties.getSignatureType().isASICSCAdES()) {
                // Counter-signing takes precedence over parallel signing when both flags are set.
                if (signingProperties.isCounterSignature()) {
                    counterSignatureBuilder.setResultWrapper(resultWrapper);
                    counterSignatureBuilder.countersignFile(dataUri, signatureUri, signingProperties);
                } else if (signingProperties.isParallelSignature()) {
                    parallelBuilder.setResultWrapper(resultWrapper);
                    parallelBuilder.signFile(dataUri, signatureUri, signingProperties);
                } else {
                    pkcsBuilder.setResultWrapper(resultWrapper);
                    pkcsBuilder.signFile(dataUri, signatureUri, signingProperties);
                }
            } else if (signingProperties.getSignatureType().isPADES()) {
                envelopedBuilder.setResultWrapper(resultWrapper);
                envelopedBuilder.signFile(dataUri, signatureUri, signingProperties);
            } else if (signingProperties.getSignatureType().isEnveloped() || signingProperties.isEnveloped()) {
                elsBuilder.setResultWrapper(resultWrapper);
                elsBuilder.sign(dataUri, signatureUri, signingProperties);
            } else if (signingProperties.getSignatureType().isELS()) {
                documentBuilder.setResultWrapper(resultWrapper);
                documentBuilder.signFile(dataUri, signatureUri, signingProperties);
            } else if (signingProperties.getSignatureType().isELD()) {
                cerberBuilder.setResultWrapper(resultWrapper);
                cerberBuilder.signFile(dataUri, signatureUri, signingProperties);
            } else if (signingProperties.getSignatureType().isELN()) {
                elnBuilder.setResultWrapper(resultWrapper);
                elnBuilder.signFile(dataUri, signatureUri, signingProperties);
            } else {
                legacyBuilder.setResultWrapper(resultWrapper);
                legacyBuilder.signFile(dataUri, signatureUri, signingProperties);
            }
            // Set only after the builder returned without throwing, so a failed call leaves the
            // signature file unset.
            resultWrapper.setSignatureFile(signatureUri);
            // 0 for qualified, 2 for non-qualified personal, 1 for any other certificate
            SupportedCertificateType supportedCertificateType = signingProperties.getKeyCertInfo().getCertificateType();
            if (SupportedCertificateType.QUALIFIED == supportedCertificateType) {
                resultWrapper.setResult(0);
            } else if (SupportedCertificateType.NONQUALIFIED_OSOBISTY == supportedCertificateType) {
                resultWrapper.setResult(2);
            } else {
                resultWrapper.setResult(1);
            }
            // Builds the certificate path from the signing certificate and the local store, using
            // a new CertificateInfoWrapperFactory rather than the inherited one.
            resultWrapper.setCertPath(ASN1Utils.buildCertPath(signingProperties.getKeyCertInfo().getCertDecoded(), signingProperties.getLocalStore(), new CertificateInfoWrapperFactory()));
            // Captures the log so far on the success path; the finally block overwrites it with
            // the complete log of the call, including anything logged afterwards or in a catch
            // block.
            resultWrapper.setTextReport(resultLogger.toString());
            // Reached only on success, so listeners see an end event only when signing completed.
            fireEndAction(5);
        } catch (VerificationException cve) {
            // Result 3 marks failure in every catch block, whatever the certificate type.
            resultWrapper.setResult(3);
            resultWrapper.setFailMessage(cve.getMessage(), cve.getCode());
            CryptoLogger.log(cve.getMessage());
            LogSetup.log(Level.INFO, LogMessage.CERTIFICATE_SET_CANCEL);
        } catch (PasswordException pe) {
            resultWrapper.setResult(3);
            // A PasswordException without a message gets a fixed text with code 3003 in the
            // wrapper, while a different text is written to the log.
            if (pe.getMessage() == null) {
                resultWrapper.setFailMessage(MessageManager.getMessage(messageKeys[0]), 3003);
                CryptoLogger.log(MessageManager.getMessage(messageKeys[2]));
            } else {
                resultWrapper.setFailMessage(pe.getMessage(), pe.getCode());
                CryptoLogger.log(pe.getMessage());
            }
            // Logged for every PasswordException, with or without a message.
            LogSetup.log(Level.INFO, LogMessage.PIN_CANCEL);
        } catch (Exception e) {
            // Prints to standard error and separately renders the same trace into a buffer so it
            // can be stored in the wrapper.
            e.printStackTrace();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(baos);
            e.printStackTrace(ps);
            // With a null message no fail message is set, leaving only result 3 and the stack
            // trace; a non-null message is stored with code 2999.
            if (e.getMessage() != null) {
                resultWrapper.setFailMessage(e.getMessage(), 2999);
            }
            try {
                // The key string is used as the charset name; if the runtime rejects it, the bytes
                // are decoded with the platform default charset instead.
                resultWrapper.setStackTrace(new String(baos.toByteArray(), messageKeys[6]));
            } catch (UnsupportedEncodingException exc) {
                resultWrapper.setStackTrace(new String(baos.toByteArray()));
            }
            resultWrapper.setResult(3);
            if (e.getMessage() != null && e.getMessage().length() > 0) {
                resultWrapper.setFailMessage(e.getMessage(), 2999);
            }
            CryptoLogger.log(e.getMessage());
        } finally {
            // Runs on every path, so the wrapper always carries the full log of this call and the
            // end-of-process entry is logged even after a failure.
            resultWrapper.setTextReport(resultLogger.toString());
            LogSetup.log(Level.INFO, LogMessage.SIGNATURE_PROCESS_END);
        }
        return resultWrapper;
    }

    /**
     * Stream variant of the URI method: it records no data or signature location and does no ASiC
     * handling, and an unsupported type ends in result 3 with code 2999 instead of falling through
     * to legacyBuilder.
     */
    @SuppressWarnings("ThrowFromFinallyBlock")
    public SigningResultWrapper createSignature(
            InputData tis,
            OutputData tos,
            SigningProperties signingProperties) {
        ResultLogger resultLogger = new ResultLogger();
        CryptoLogger.setFallbackLogger(resultLogger);
        resultWrapper = new SigningResultWrapper();
        try {
            preVerifySignature(signingProperties);
            fireBeginAction(5);
            LogSetup.log(Level.INFO, LogMessage.SIGNATURE_PROCESS_START);
            resultWrapper.setSignatureType(signingProperties.getSignatureType());
            // pick the builder matching the requested signature type; unsupported types are rejected
            if ((signingProperties.getSignatureType().isXAdES() && !signingProperties.isEnveloped())
                    || (signingProperties.getSignatureType().isXMLDSIG() && !signingProperties.getSignatureType().isEnveloped())) {
                xmlBuilder.setResultWrapper(resultWrapper);
                xmlBuilder.signDocument(tis, tos, signingProperties);
            } else if (signingProperties.getSignatureType().isPKCS7()) {
                if (signingProperties.isCounterSignature()) {
                    counterSignatureBuilder.countersignData(tis, tos, signingProperties);
                } else if (signingProperties.isParallelSignature()) {
                    // The parallel builder gets null as its first input and the single input as
                    // its second; createParallelSignature passes two inputs in those positions.
                    parallelBuilder.signDocument(null, tis, tos, signingProperties);
                } else {
                    pkcsBuilder.setResultWrapper(resultWrapper);
                    pkcsBuilder.signData(tis, tos, signingProperties);
                }
            } else if (signingProperties.getSignatureType().isPADES()) {
                envelopedBuilder.setResultWrapper(resultWrapper);
                envelopedBuilder.signData(tis, tos, signingProperties);
            } else if (signingProperties.getSignatureType().isCERBER()) {
                legacyBuilder.setResultWrapper(resultWrapper);
                legacyBuilder.signToStream(tis, tos, signingProperties);
            } else if (signingProperties.getSignatureType().isELS()) {
                documentBuilder.setResultWrapper(resultWrapper);
                documentBuilder.signData(tis, tos, signingProperties);
            } else if (signingProperties.getSignatureType().isELD()) {
                cerberBuilder.setResultWrapper(resultWrapper);
                cerberBuilder.signData(tis, tos, signingProperties);
            } else if (signingProperties.getSignatureType().isELN()) {
                elnBuilder.setResultWrapper(resultWrapper);
                elnBuilder.signData(tis, tos, signingProperties);
            } else if (signingProperties.getSignatureType().isEnveloped() || signingProperties.isEnveloped()) {
                elsBuilder.setResultWrapper(resultWrapper);
                elsBuilder.sign(tis, tos, signingProperties);
            } else {
                // Caught by the generic handler below, which stores the message as the fail text
                // with code 2999.
                throw new Exception(MessageManager.getMessage(messageKeys[7]));
            }
            // Same certificate-type mapping as the URI variant: 0, 2 or 1.
            SupportedCertificateType supportedCertificateType = signingProperties.getKeyCertInfo().getCertificateType();
            if (SupportedCertificateType.QUALIFIED == supportedCertificateType) {
                resultWrapper.setResult(0);
            } else if (SupportedCertificateType.NONQUALIFIED_OSOBISTY == supportedCertificateType) {
                resultWrapper.setResult(2);
            } else {
                resultWrapper.setResult(1);
            }
            resultWrapper.setCertPath(ASN1Utils.buildCertPath(signingProperties.getKeyCertInfo().getCertDecoded(), signingProperties.getLocalStore(), new CertificateInfoWrapperFactory()));
            resultWrapper.setTextReport(resultLogger.toString());
            fireEndAction(5);
        } catch (VerificationException cve) {
            resultWrapper.setResult(3);
            resultWrapper.setFailMessage(cve.getMessage(), cve.getCode());
            CryptoLogger.log(cve.getMessage());
            LogSetup.log(Level.INFO, LogMessage.CERTIFICATE_SET_CANCEL);
        } catch (PasswordException pe) {
            // Unlike the URI variant, a PasswordException with no message is stored as it is,
            // without the fixed fallback text and code 3003.
            resultWrapper.setResult(3);
            resultWrapper.setFailMessage(pe.getMessage(), pe.getCode());
            CryptoLogger.log(pe.getMessage());
            LogSetup.log(Level.INFO, LogMessage.PIN_CANCEL);
        } catch (Exception e) {
            e.printStackTrace();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(baos);
            e.printStackTrace(ps);
            if (e.getMessage() != null) {
                resultWrapper.setFailMessage(e.getMessage(), 2999);
            }
            try {
                // Same charset fallback as in the URI variant.
                resultWrapper.setStackTrace(new String(baos.toByteArray(), messageKeys[6]));
            } catch (UnsupportedEncodingException exc) {
                resultWrapper.setStackTrace(new String(baos.toByteArray()));
            }
            resultWrapper.setResult(3);
            if (e.getMessage() != null && e.getMessage().length() > 0) {
                resultWrapper.setFailMessage(e.getMessage(), 2999);
            }
            CryptoLogger.log(e.getMessage());
        } finally {
            // As in the URI variant, the full log replaces the report on every path, including
            // failures.
            resultWrapper.setTextReport(resultLogger.toString());
            LogSetup.log(Level.INFO, LogMessage.SIGNATURE_PROCESS_END);
        }
        return resultWrapper;
    }

    /**
     * Adds a counter-signature and returns a wrapper. It runs no certificate pre-check, writes no
     * process start or end log entries and has no separate VerificationException handler. XAdES
     * types go to xmlBuilder with signatureFile as an extra argument; PKCS7 types go to
     * counterSignatureBuilder, which is not given signatureFile.
     */
    public SigningResultWrapper createCounterSignature(
            InputData source, OutputData dest,
            String signatureFile,
            SigningProperties signingProperties) {
        ResultLogger resultLogger = new ResultLogger();
        CryptoLogger.setFallbackLogger(resultLogger);
        resultWrapper = new SigningResultWrapper();
        try {
            fireBeginAction(5);
            resultWrapper.setSignatureType(signingProperties.getSignatureType());
            if (signingProperties.getSignatureType().isXAdES()) {
                xmlBuilder.setResultWrapper(resultWrapper);
                xmlBuilder.signWithId(source, dest, signatureFile, signingProperties);
            } else if (signingProperties.getSignatureType().isPKCS7()) {
                counterSignatureBuilder.setResultWrapper(resultWrapper);
                counterSignatureBuilder.countersignData(source, dest, signingProperties);
            } else {
                // Any type that is neither XAdES nor PKCS7 is rejected here and reported by the
                // generic handler as result 3 with code 2999.
                throw new Exception(MessageManager.getMessage(messageKeys[5]));
            }
            SupportedCertificateType supportedCertificateType = signingProperties.getKeyCertInfo().getCertificateType();
            if (SupportedCertificateType.QUALIFIED == supportedCertificateType) {
                resultWrapper.setResult(0);
            } else if (SupportedCertificateType.NONQUALIFIED_OSOBISTY == supportedCertificateType) {
                resultWrapper.setResult(2);
            } else {
                resultWrapper.setResult(1);
            }
            resultWrapper.setCertPath(ASN1Utils.buildCertPath(signingProperties.getKeyCertInfo().getCertDecoded(), signingProperties.getLocalStore(), new CertificateInfoWrapperFactory()));
            resultWrapper.setTextReport(resultLogger.toString());
            fireEndAction(5);
        } catch (PasswordException pe) {
            resultWrapper.setResult(3);
            resultWrapper.setFailMessage(pe.getMessage(), pe.getCode());
            CryptoLogger.log(pe.getMessage());
        } catch (Exception e) {
            // This handler does not print the trace to standard error, and decodes the buffer with
            // the charset named by entry 1 rather than entry 6.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(baos);
            e.printStackTrace(ps);
            if (e.getMessage() != null) {
                resultWrapper.setFailMessage(e.getMessage(), 2999);
            }
            try {
                resultWrapper.setStackTrace(new String(baos.toByteArray(), messageKeys[1]));
            } catch (UnsupportedEncodingException exc) {
                resultWrapper.setStackTrace(new String(baos.toByteArray()));
            }
            resultWrapper.setResult(3);
            if (e.getMessage() != null && e.getMessage().length() > 0) {
                resultWrapper.setFailMessage(e.getMessage(), 2999);
            }
            CryptoLogger.log(e.getMessage());
        } finally {
            resultWrapper.setTextReport(resultLogger.toString());
        }
        return resultWrapper;
    }

    /**
     * Combines two inputs into one output through parallelBuilder, logging a message before and
     * after the builder call; no pre-check or process start and end log entries are run here.
     */
    public SigningResultWrapper createParallelSignature(
            InputData tis,
            InputData tis2,
            OutputData tos,
            SigningProperties signingProperties) {
        ResultLogger resultLogger = new ResultLogger();
        CryptoLogger.setFallbackLogger(resultLogger);
        resultWrapper = new SigningResultWrapper();
        try {
            fireBeginAction(5);
            resultWrapper.setSignatureType(signingProperties.getSignatureType());
            if (signingProperties.getSignatureType().isPKCS7()) {
                CryptoLogger.log(MessageManager.getMessage(messageKeys[4]));
                parallelBuilder.setResultWrapper(resultWrapper);
                parallelBuilder.signDocument(tis, tis2, tos, signingProperties);
                CryptoLogger.log(MessageManager.getMessage(messageKeys[3]));
            }
            SupportedCertificateType supportedCertificateType = signingProperties.getKeyCertInfo().getCertificateType();
            if (SupportedCertificateType.QUALIFIED == supportedCertificateType) {
                resultWrapper.setResult(0);
            } else if (SupportedCertificateType.NONQUALIFIED_OSOBISTY == supportedCertificateType) {
                resultWrapper.setResult(2);
            } else {
                resultWrapper.setResult(1);
            }
            resultWrapper.setCertPath(ASN1Utils.buildCertPath(signingProperties.getKeyCertInfo().getCertDecoded(), signingProperties.getLocalStore(), new CertificateInfoWrapperFactory()));
            resultWrapper.setTextReport(resultLogger.toString());
            fireEndAction(5);
        } catch (PasswordException pe) {
            resultWrapper.setResult(3);
            resultWrapper.setFailMessage(pe.getMessage(), pe.getCode());
            CryptoLogger.log(pe.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(baos);
            e.printStackTrace(ps);
            if (e.getMessage() != null) {
                resultWrapper.setFailMessage(e.getMessage(), 2999);
            }
            try {
                resultWrapper.setStackTrace(new String(baos.toByteArray(), messageKeys[6]));
            } catch (UnsupportedEncodingException exc) {
                resultWrapper.setStackTrace(new String(baos.toByteArray()));
            }
            resultWrapper.setResult(3);
            if (e.getMessage() != null && e.getMessage().length() > 0) {
                resultWrapper.setFailMessage(e.getMessage(), 2999);
            }
            CryptoLogger.log(e.getMessage());
        } finally {
            resultWrapper.setTextReport(resultLogger.toString());
        }
        return resultWrapper;
    }

    /**
     * Returns the raw signature bytes for ELS content and lets any exception reach the caller; it
     * uses no result wrapper or result logger, and an exception skips the end event.
     */
    public byte[] createSignature(Content content, SigningProperties signingProperties) throws PasswordException, Exception {
        fireBeginAction(5);
        byte[] ret = null;
        if (signingProperties.getSignatureType().isELS()) {
            ret = documentBuilder.sign(content, signingProperties);
        } else {
            // Non-ELS types are rejected with the same unsupported-type text the stream variant
            // uses.
            throw new Exception(MessageManager.getMessage(messageKeys[7]));
        }
        fireEndAction(5);
        return ret;
    }

    /**
     * Same pattern as the Content overload, for ELD documents through cerberBuilder's
     * signWithProperties.
     */
    public byte[] createSignature(EldDocument document, SigningProperties signingProperties) throws PasswordException, Exception {
        fireBeginAction(5);
        byte[] ret = null;
        if (signingProperties.getSignatureType().isELD()) {
            ret = cerberBuilder.signWithProperties(document, signingProperties);
        } else {
            throw new Exception(MessageManager.getMessage(messageKeys[7]));
        }
        fireEndAction(5);
        return ret;
    }

    /**
     * Does nothing unless the SDK setting enables pre-verification. Otherwise it checks the
     * signing certificate at the current time against a VerifyingProperties that carries only the
     * caller's local store.
     */
    private void preVerifySignature(SigningProperties signingProperties) throws VerificationException {
        if (SdkSettings.isPreVerifySignature()) {
            VerifyingProperties verifyingProperties = new VerifyingProperties();
            verifyingProperties.setLocalStore(signingProperties.getLocalStore());
            // A local wrapper that shadows the field; what it collects is discarded, and only a
            // thrown VerificationException reaches the caller, where it becomes result 3.
            VerifyingResultWrapper resultWrapper = new VerifyingResultWrapper();
            RevocationChecker certVerifier = new RevocationChecker(verifyingProperties, new PublicProvider(), new GregorianCalendar().getTime(), resultWrapper);
            certVerifier.verifyCertificate(signingProperties.getKeyCertInfo().getCertDecoded(), true, 1, null);
        }
    }
}
