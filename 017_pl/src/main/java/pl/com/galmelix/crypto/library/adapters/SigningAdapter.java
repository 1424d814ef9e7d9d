/*
 * Routes each signing request to one of six signer objects, chosen from the signature type and
 * enveloped flag in SigningProperties, and records the outcome in a SigningResultWrapper kept in a
 * field and returned. The constructors register the password handler with PasswordContainer, build
 * all signers and give four of them the certificate info factory inherited from the base class.
 * addActionListener hands one ExportCallback to every signer and to the base class, so progress
 * comes from both levels. The wrapper-returning methods capture log text through a fallback logger
 * and turn any exception into result code 2 instead of throwing; the byte-array variant lets
 * exceptions reach the caller.
 */
package pl.com.galmelix.crypto.library.adapters;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.logging.Level;

import pl.com.galmelix.cert.Asn1Bytes;
import pl.com.galmelix.cert.CertificateUtils;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.interfaces.ExportCallback;
import pl.com.galmelix.crypto.library.interfaces.ILogger;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.StringLogger;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.logging.LogEvent;
import pl.com.galmelix.logging.LogManager;
import pl.com.galmelix.signing.CmsSigner;
import pl.com.galmelix.signing.PdfSigner;
import pl.com.galmelix.signing.XmlSigner;
import pl.com.galmelix.transport.ContentSource;
import pl.com.galmelix.transport.ResponseBuffer;
import pl.com.galmelix.xml.document.cerber.impl.CerberSigner;
import pl.com.galmelix.xml.signing.XadesSigner2;
import pl.com.galmelix.xml.signing.XadesSigner3;

/**
 * Adapter providing access to the signing functionality.
 */
public class SigningAdapter extends BaseSigningAdapter {
    /** The XAdES signer. */
    private XadesSigner2 xadesSigner = null;

    /** The PKCS#7 signer. */
    private CmsSigner pkcs7Signer = null;

    /** The E-LS signer. */
    private XmlSigner elsSigner = null;

    /** The CERBER signer. */
    private CerberSigner cerberSigner = null;

    /** The XMLDSIG signer. */
    private XadesSigner3 xmlDsigSigner = null;

    /** The PAdES signer. */
    private PdfSigner padesSigner = null;

    /** The signing result. */
    private SigningResultWrapper result;

    /**
     *
     * @return signingResultWrapper the signing result
     */
    public SigningResultWrapper getSigningResultWrapper() {
        // Holds whatever the latest call of a wrapper-returning signing method stored, and is null
        // before any such call; the byte-array createSignature never sets it.
        return this.result;
    }

    /**
     * Initializes a new instance of the SigningAdapter class.
     *
     * @param passwordHandler
     *            the password handler
     */
    public SigningAdapter(final IPasswordHandler passwordHandler) {
        // initialize password container
        PasswordContainer.getInstance(passwordHandler);

        // All signers are built eagerly. The XAdES, PKCS#7, PAdES and XMLDSIG signers receive the
        // same certInfoFactory instance the adapter inherits, while the E-LS and CERBER signers
        // are given no factory here.
        this.xadesSigner = new XadesSigner2();
        this.xadesSigner.setCertificateInfoFactory(this.certInfoFactory);
        this.pkcs7Signer = new CmsSigner();
        this.pkcs7Signer.setCertificateInfoFactory(this.certInfoFactory);
        this.padesSigner = new PdfSigner();
        this.padesSigner.setCertificateInfoFactory(this.certInfoFactory);
        this.elsSigner = new XmlSigner();
        this.cerberSigner = new CerberSigner();
        this.xmlDsigSigner = new XadesSigner3();
        this.xmlDsigSigner.setCertificateInfoFactory(this.certInfoFactory);

    }

    /**
     * Initializes a new instance of the SigningAdapter class with a logger.
     *
     * @param passwordHandler
     *            the password handler
     * @param handler
     *            the logger
     */
    public SigningAdapter(final IPasswordHandler passwordHandler,
            final ILogger handler) {
        // initialize password container
        PasswordContainer.getInstance(passwordHandler);

        // The signer setup matches the one-argument constructor; this constructor additionally
        // installs the logger once the signers exist.
        this.xadesSigner = new XadesSigner2();
        this.xadesSigner.setCertificateInfoFactory(this.certInfoFactory);
        this.pkcs7Signer = new CmsSigner();
        this.pkcs7Signer.setCertificateInfoFactory(this.certInfoFactory);
        this.padesSigner = new PdfSigner();
        this.padesSigner.setCertificateInfoFactory(this.certInfoFactory);
        this.elsSigner = new XmlSigner();
        this.cerberSigner = new CerberSigner();
        this.xmlDsigSigner = new XadesSigner3();
        this.xmlDsigSigner.setCertificateInfoFactory(this.certInfoFactory);
        // The logger goes in through a static call on Log, not through a field of this adapter.
        Log.setLogger(handler);
    }

    /**
     * Initializes a new instance of the SigningAdapter class with a logger and
     * a flag passed on to the password container.
     *
     * @param passwordHandler
     *            password handler implementation
     * @param logger
     *            logger implementation
     * @param active
     *            flag passed to the password container
     */
    public SigningAdapter(final IPasswordHandler passwordHandler,
            final ILogger logger,
            final boolean active) {
        // The explicit super call only runs the field initializers of the base class, which
        // happens implicitly in the other constructors too.
        super();
        // Unlike the other constructors, this one passes the boolean flag to PasswordContainer
        // together with the handler.
        PasswordContainer.getInstance(passwordHandler, active);
        this.xadesSigner = new XadesSigner2();
        this.xadesSigner.setCertificateInfoFactory(this.certInfoFactory);
        this.pkcs7Signer = new CmsSigner();
        this.pkcs7Signer.setCertificateInfoFactory(this.certInfoFactory);
        this.padesSigner = new PdfSigner();
        this.padesSigner.setCertificateInfoFactory(this.certInfoFactory);
        this.elsSigner = new XmlSigner();
        this.cerberSigner = new CerberSigner();
        this.xmlDsigSigner = new XadesSigner3();
        this.xmlDsigSigner.setCertificateInfoFactory(this.certInfoFactory);
        Log.setLogger(logger);
    }
    /**
         * Adds an action listener.
         *
         * @param listener
         *            The listener.
         */
    public void addActionListener(final ExportCallback listener) {
        // The same listener object is handed to all six signers, so progress events raised inside
        // any signer reach it. The reports from this adapter itself need the base-class listener
        // set as well.
        this.xadesSigner.setListener(listener);
        this.pkcs7Signer.setListener(listener);
        this.padesSigner.setListener(listener);
        this.elsSigner.setListener(listener);
        this.cerberSigner.setListener(listener);
        this.xmlDsigSigner.setListener(listener);
        // Without this call, reportProgress and reportDone of the adapter find a null listener and
        // notify nothing; passing null here switches those adapter-level reports off.
        this.setListener(listener);
    }

    /**
     * Performs a digital signature of the provided file, using certificate and
     * parameters extracted from the signing properties file.
     *
     * @param sourceFile
     *            The file to be signed.
     * @param destinationFile
     *            The file to which the signed file should be saved.
     * @param signingProperties
     *            An object holding the signing properties.
     *
     * @return An object with a structure responsible for storing information about
     *         the status of the signature.
     */
    public SigningResultWrapper createSignature(final URI sourceFile,
            final URI destinationFile,
            final SigningProperties signingProperties) {
        // A fresh StringLogger serves as fallback logger for this call only. Its text is copied
        // into the result in the try block and again in finally, so failed runs still carry the
        // log lines.
        final StringLogger textReport = new StringLogger();
        Log.setFallbackLogger(textReport);

        // The source location is written into the caller's properties object before dispatch, so
        // that object is changed by the call.
        signingProperties.setDataLocation(sourceFile);

        this.result = new SigningResultWrapper();
        try {

            // Step 5 is announced here, but reportDone(5) is only reached when no exception
            // occurs, so a listener sees no end event for a failed run.
            this.reportProgress(5);
            LogManager.logEvent(Level.INFO,
                    LogEvent.SIGNATURE_PROCESS_START);

            this.result.setDataToSign(sourceFile);

            this.result.setSignatureType(signingProperties.getSignatureType());

            // Because && binds tighter than ||, this reads as (XAdES and properties not enveloped)
            // or (XMLDSIG and type not enveloped). For example, a XAdES type whose properties say
            // enveloped skips this branch and, failing the PKCS#7 and PAdES tests, ends in the
            // enveloped branch below.
            if (signingProperties.getSignatureType().isXAdES()
                    && !signingProperties.isEnveloped()
                    || signingProperties.getSignatureType().isXMLDSIG()
                    && !signingProperties.getSignatureType().isEnveloped()) {

                // The wrapper is handed over before signing so that the signer writes its details
                // into the same object this method returns.
                this.xadesSigner.setResultWrapper(this.result);
                this.xadesSigner.signUri(sourceFile, destinationFile,
                        signingProperties);
            } else if (signingProperties.getSignatureType().isPKCS7()) {

                this.pkcs7Signer.setResultWrapper(this.result);
                this.pkcs7Signer.signFileAuto(sourceFile, destinationFile,
                        signingProperties);
            } else if (signingProperties.getSignatureType().isPADES()) {

                this.padesSigner.setResultWrapper(this.result);
                this.padesSigner.signFileAuto(sourceFile, destinationFile,
                        signingProperties);
            } else if (signingProperties.getSignatureType().isEnveloped()
                    || signingProperties.isEnveloped()) {
                // enveloped or enveloping
                this.xmlDsigSigner.setResultWrapper(this.result);
                // Here the enveloped test accepts either source, the signature type or the
                // properties flag, unlike the first branch, which checks only one source per type.
                this.xmlDsigSigner.signToFile(sourceFile, destinationFile,
                        signingProperties);

            } else//CERBER
            {
                // Any type not matched above ends here; this URI variant has no branch that
                // rejects an unsupported type.
                this.cerberSigner.setResultWrapper(this.result);
                this.cerberSigner.signFile(sourceFile, destinationFile, signingProperties);
            }

            // The destination is recorded only after the signer returned without throwing.
            this.result.setSignatureFile(destinationFile);
            // Result codes: 0 when the signing certificate is qualified, 1 when it is not, and 2
            // set in the catch blocks on failure.
            if (signingProperties.getKeyCertInfo().getQualified()) {
                this.result.setResult(0);
            } else {
                this.result.setResult(1);
            }

            // The chain is built from the decoded signing certificate and the local store, using a
            // new factory rather than the shared certInfoFactory. An exception here falls into the
            // generic catch and gives code 2 even though the signed file was already written.
            this.result.setCertPath(CertificateUtils.getChain(
                    signingProperties.getKeyCertInfo().getCertDecoded(),
                    signingProperties.getLocalStore(),
                    new CertificateInfoWrapperFactory()));

            // This copy is overwritten in finally, where the text logged up to the very end is
            // stored.
            this.result.setTextReport(textReport.toString());

            this.reportDone(5);
        }
        catch (PasswordException e) {
            // A PasswordException gives code 2 and keeps its own code when it has a message; with
            // a null message a text from MessageManager is used with code 1001.
            this.result.setResult(2);
            if (e.getMessage() != null) {
                this.result.setFailMessage(e.getMessage(), e.getCode());
                Log.log(e.getMessage());
            } else {
                this.result.setFailMessage(MessageManager.getMessage(strings[4]), 1001);
                Log.log(MessageManager
                        .getMessage(strings[4]));
            }
            // The PIN_CANCEL event is logged for every PasswordException in this method, with or
            // without a message.
            LogManager.logEvent(Level.INFO, LogEvent.PIN_CANCEL);
        }
        catch (Exception e) {
            // Besides the console print, the trace is rendered into an in-memory buffer so it can
            // be stored in the result as text.
            e.printStackTrace();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            e.printStackTrace(new PrintStream(baos));

            // A non-null message is stored with code 1999. An exception whose message is null
            // leaves the fail message unset while the result still becomes 2.
            if (e.getMessage() != null) {
                this.result.setFailMessage(e.getMessage(), 1999);
            }
            try {
                // The bytes are converted with the charset named by strings[0]; if that name is
                // not supported, the fallback below uses the platform default charset.
                this.result.setStackTrace(new String(baos.toByteArray(), strings[0]));
            }
            catch (UnsupportedEncodingException e1) {
                this.result.setStackTrace(new String(baos.toByteArray()));
            }

            // Code 2 is set after the message and trace, so the wrapper ends up showing the
            // failure whatever the earlier branch stored.
            this.result.setResult(2);
            if (e.getMessage() != null && e.getMessage().length() > 0) {
                this.result.setFailMessage(e.getMessage(), 1999);
            }
            Log.log(e.getMessage());
        }
        finally {
            // Runs on every path, so the end event and the final log text are recorded for success
            // and both kinds of failure.
            this.result.setTextReport(textReport.toString());
            LogManager.logEvent(Level.INFO,
                    LogEvent.SIGNATURE_PROCESS_END);
        }

        // The same object stays in the result field until the next call replaces it.
        return this.result;
    }

    /**
     * Performs a digital signature of the provided data, using certificate and
     * parameters extracted from the signing properties file.
     *
     * @param sourceStream
     *            Stream containing the data to be signed.
     * @param destinationStream
     *            Stream to which the signed data should be saved.
     * @param signingProperties
     *            An object holding the signing properties.
     *
     * @return An object with a structure responsible for storing information about
     *         the status of the signature.
     */
    public SigningResultWrapper createSignature(
            final ContentSource sourceStream,
            final ResponseBuffer destinationStream,
            final SigningProperties signingProperties) {
        // Unlike the URI variant, no data location is set on the properties and no source or
        // signature file is recorded in the result.
        final StringLogger textReport = new StringLogger();
        Log.setFallbackLogger(textReport);

        this.result = new SigningResultWrapper();
        try {

            this.reportProgress(5);
            LogManager.logEvent(Level.INFO,
                    LogEvent.SIGNATURE_PROCESS_START);

            this.result.setSignatureType(signingProperties.getSignatureType());

            // Same precedence as in the URI variant: (XAdES and properties not enveloped) or
            // (XMLDSIG and type not enveloped).
            if (signingProperties.getSignatureType().isXAdES()
                    && !signingProperties.isEnveloped()
                    || signingProperties.getSignatureType().isXMLDSIG()
                    && !signingProperties.getSignatureType().isEnveloped()) {

                this.xadesSigner.setResultWrapper(this.result);
                this.xadesSigner.signStream(sourceStream, destinationStream,
                        signingProperties);
            } else if (signingProperties.getSignatureType().isPKCS7()) {

                this.pkcs7Signer.setResultWrapper(this.result);
                // PKCS#7 stream input goes through the parallel-stream method of the CMS signer.
                this.pkcs7Signer.signParallelStream(sourceStream,
                        destinationStream, signingProperties);
            } else if (signingProperties.getSignatureType().isPADES()) {

                this.padesSigner.setResultWrapper(this.result);
                this.padesSigner.signStream(sourceStream, destinationStream,
                        signingProperties);
            } else if (signingProperties.getSignatureType().isCERBER()) {

                // Here CERBER needs an explicit type match, and E-LS has its own branch below.
                this.cerberSigner.setResultWrapper(this.result);
                this.cerberSigner.signStream(sourceStream, destinationStream, signingProperties);

            } else if (signingProperties.getSignatureType().isELS()) {

                this.elsSigner.setResultWrapper(this.result);
                this.elsSigner.signParallelStream(sourceStream,
                        destinationStream, signingProperties);
            } else if (signingProperties.getSignatureType().isEnveloped()
                    || signingProperties.isEnveloped()) {
                // enveloped or enveloping
                this.xmlDsigSigner.setResultWrapper(this.result);
                // Reached for an enveloped type or when the properties request enveloping, once no
                // earlier branch matched.
                this.xmlDsigSigner.sign(sourceStream, destinationStream,
                        signingProperties);

            } else {
                // Types matching no branch are rejected; the generic catch turns this into code 2
                // with fail code 1999.
                throw new Exception(MessageManager
                        .getMessage(strings[3]));
            }

            if (signingProperties.getKeyCertInfo().getQualified()) {
                this.result.setResult(0);
            } else {
                this.result.setResult(1);
            }

            this.result.setCertPath(CertificateUtils.getChain(
                    signingProperties.getKeyCertInfo().getCertDecoded(),
                    signingProperties.getLocalStore(),
                    new CertificateInfoWrapperFactory()));

            this.result.setTextReport(textReport.toString());
            this.reportDone(5);
        }
        catch (PasswordException e) {
            // Unlike the URI variant, the exception message and code are stored as they are, with
            // no replacement text for a null message.
            this.result.setResult(2);
            this.result.setFailMessage(e.getMessage(), e.getCode());
            Log.log(e.getMessage());
            LogManager.logEvent(Level.INFO, LogEvent.PIN_CANCEL);
        }
        catch (Exception e) {

            // The trace is captured only into the buffer; this variant prints nothing to the
            // console.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            e.printStackTrace(new PrintStream(baos));

            if (e.getMessage() != null) {
                this.result.setFailMessage(e.getMessage(), 1999);
            }
            try {
                this.result.setStackTrace(new String(baos.toByteArray(), strings[0]));
            }
            catch (UnsupportedEncodingException e1) {
                this.result.setStackTrace(new String(baos.toByteArray()));
            }

            this.result.setResult(2);
            if (e.getMessage() != null && e.getMessage().length() > 0) {
                this.result.setFailMessage(e.getMessage(), 1999);
            }
            Log.log(e.getMessage());
        }
        finally {
            this.result.setTextReport(textReport.toString());
            LogManager.logEvent(Level.INFO,
                    LogEvent.SIGNATURE_PROCESS_END);
        }

        return this.result;
    }

    /**
     * Performs a digital signature of the provided data as a counter signature,
     * using certificate and parameters extracted from the signing properties file.
     *
     * @param sourceStream
     *            Stream containing the data to be signed.
     * @param destinationStream
     *            Stream to which the signed data should be saved.
     * @param signatureId
     *            The signature identifier (used for XAdES only).
     * @param signingProperties
     *            The signing properties.
     *
     * @return An object with a structure responsible for storing information about
     *         the status of the signature.
     */
    public SigningResultWrapper createCounterSignature(
            final ContentSource sourceStream,
            final ResponseBuffer destinationStream,
            final String signatureId,
            final SigningProperties signingProperties) {
        // Unlike createSignature, this method logs no start or end process events through
        // LogManager.
        final StringLogger textReport = new StringLogger();
        Log.setFallbackLogger(textReport);

        this.result = new SigningResultWrapper();
        try {

            this.reportProgress(5);

            this.result.setSignatureType(signingProperties.getSignatureType());

            // Only XAdES and PKCS#7 are accepted; signatureId is used only for the XAdES fragment
            // signing, not for PKCS#7.
            if (signingProperties.getSignatureType().isXAdES()) {

                this.xadesSigner.setResultWrapper(this.result);
                this.xadesSigner.signStreamFragment(sourceStream,
                        destinationStream, signatureId, signingProperties);
            } else if (signingProperties.getSignatureType().isPKCS7()) {

                this.pkcs7Signer.setResultWrapper(this.result);
                this.pkcs7Signer.counterSignStream(sourceStream,
                        destinationStream, signingProperties);
            } else {
                // Any other type gives code 2 with fail code 1999 through the generic catch.
                throw new Exception(MessageManager
                        .getMessage(strings[3]));
            }

            if (signingProperties.getKeyCertInfo().getQualified()) {
                this.result.setResult(0);
            } else {
                this.result.setResult(1);
            }

            this.result.setCertPath(CertificateUtils.getChain(
                    signingProperties.getKeyCertInfo().getCertDecoded(),
                    signingProperties.getLocalStore(),
                    new CertificateInfoWrapperFactory()));

            this.result.setTextReport(textReport.toString());
            this.reportDone(5);
        }
        catch (PasswordException e) {
            // No PIN_CANCEL event is logged here, unlike the createSignature variants.
            this.result.setResult(2);
            this.result.setFailMessage(e.getMessage(), e.getCode());
            Log.log(e.getMessage());
        }
        catch (Exception e) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            e.printStackTrace(new PrintStream(baos));

            if (e.getMessage() != null) {
                this.result.setFailMessage(e.getMessage(), 1999);
            }
            try {
                this.result.setStackTrace(new String(baos.toByteArray(), strings[0]));
            }
            catch (UnsupportedEncodingException e1) {
                this.result.setStackTrace(new String(baos.toByteArray()));
            }

            this.result.setResult(2);
            if (e.getMessage() != null && e.getMessage().length() > 0) {
                this.result.setFailMessage(e.getMessage(), 1999);
            }
            Log.log(e.getMessage());
        }
        finally {
            this.result.setTextReport(textReport.toString());
        }

        return this.result;
    }

    /**
     * Adds a parallel signature.
     *
     * @param sourceStream
     *            Stream containing the data to be signed.
     * @param sourcePkcs7Stream
     *            Stream containing the PKCS#7 signature.
     * @param destinationStream
     *            Stream to which the signed data should be saved.
     * @param signingProperties
     *            The signing properties.
     *
     * @return An object with a structure responsible for storing information about
     *         the status of the signature.
     */
    public SigningResultWrapper createParallelSignature(
            final ContentSource sourceStream,
            final ContentSource sourcePkcs7Stream,
            final ResponseBuffer destinationStream,
            final SigningProperties signingProperties) {
        // Follows the same report, dispatch and result steps as the other stream methods, with one
        // signer branch.
        final StringLogger textReport = new StringLogger();
        Log.setFallbackLogger(textReport);
        this.result = new SigningResultWrapper();
        try {

            this.reportProgress(5);
            this.result.setSignatureType(signingProperties.getSignatureType());
            // Only PKCS#7 triggers signing. For any other type no signer is called, and the code
            // still goes on to set the result code and certificate chain below.
            if (signingProperties.getSignatureType().isPKCS7()) {
                // Localized texts are logged before and after adding the signature, so they appear
                // in the text report in that order.
                Log.log(MessageManager
                        .getMessage(strings[2]));
                this.pkcs7Signer.setResultWrapper(this.result);
                // The existing PKCS#7 signature stream and the original data are both handed to
                // the signer, which writes the combined output to destinationStream.
                this.pkcs7Signer.addParallelSignature(sourceStream,
                        sourcePkcs7Stream, destinationStream, signingProperties);
                Log
                .log(MessageManager.getMessage(strings[1]));
            }
            if (signingProperties.getKeyCertInfo().getQualified()) {
                this.result.setResult(0);
            } else {
                this.result.setResult(1);
            }

            this.result.setCertPath(CertificateUtils.getChain(
                    signingProperties.getKeyCertInfo().getCertDecoded(),
                    signingProperties.getLocalStore(),
                    new CertificateInfoWrapperFactory()));

            this.result.setTextReport(textReport.toString());
            this.reportDone(5);
        }
        catch (PasswordException e) {
            // Code 2 with the exception's own code; no PIN_CANCEL event is logged.
            this.result.setResult(2);
            this.result.setFailMessage(e.getMessage(), e.getCode());
            Log.log(e.getMessage());
        }
        catch (Exception e) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            e.printStackTrace(new PrintStream(baos));

            if (e.getMessage() != null) {
                this.result.setFailMessage(e.getMessage(), 1999);
            }
            try {
                this.result.setStackTrace(new String(baos.toByteArray(), strings[0]));
            }
            catch (UnsupportedEncodingException e1) {
                this.result.setStackTrace(new String(baos.toByteArray()));
            }

            this.result.setResult(2);
            if (e.getMessage() != null && e.getMessage().length() > 0) {
                this.result.setFailMessage(e.getMessage(), 1999);
            }
            Log.log(e.getMessage());
        }
        finally {
            this.result.setTextReport(textReport.toString());
        }

        return this.result;
    }

    /**
     * Performs an E-LS signature of the provided data, using certificate and
     * parameters extracted from the signing properties file.
     *
     * @param data
     *            Data to be signed.
     * @param signingProperties
     *            An object holding the signing properties.
     *
     * @return The signed data.
     */
    public byte[] createSignature(final Asn1Bytes data,
            final SigningProperties signingProperties)
                    throws PasswordException, Exception {

        // This variant builds no result wrapper, and exceptions reach the caller, so reportDone(5)
        // is only sent on success.
        this.reportProgress(5);

        byte[] ret = null;

        // Only the E-LS type is accepted; the signer returns the signed bytes directly.
        if (signingProperties.getSignatureType().isELS()) {
            ret = this.elsSigner.signWithProperties(data, signingProperties);
        } else {
            throw new Exception(MessageManager
                    .getMessage(strings[3]));
        }

        this.reportDone(5);

        return ret;
    }

    /**
     * Encoded texts used by this class.
     */
    private static final String[] strings;
    /**
     * Runs once at class load. Each entry is passed through decode into a temporary array, which
     * is assigned to the final field only after all five entries are done.
     */
    static
    {
        final String[] tmp = new String[5];
        final String[] encoded = { "", "", "", "", "" };
        for (int stringsIndex = 0; stringsIndex < tmp.length; stringsIndex++) {
            tmp[stringsIndex] = decode(encoded[stringsIndex]);
        }
        strings = tmp;
    }

    /**
     * Decodes a text by XOR-ing each character with a key chosen by its position.
     */
    private static String decode(final String string) {
        // XOR works on a copy of the characters, so the argument string is not changed; empty
        // input yields an empty string. Applying the same keys twice restores the input, so this
        // routine also produces the encoded form.
        final char[] chars = string.toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            final int key;
            // The key depends only on the position modulo 5: positions 0 to 4 use 12, 57, 14, 15
            // and 88, and position 5 starts over with 12, position 7 uses 14.
            switch (pos % 5) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 57;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 15;
                    break;
                default:
                    key = 88;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
        }
        // Interning makes equal results share one String instance from the JVM pool.
        return new String(chars).intern();
    }
}
