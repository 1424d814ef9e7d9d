/*
 * Adapts several signature formats behind one entry point, choosing a signer from the signature
 * type and flags in SigningProperties and returning a SigningResultWrapper. Every signer is built
 * once in the constructor and shares the same password container, so PIN handling is common to all
 * formats. Each create call follows the same path: route Log output into a fresh StringLogger,
 * optionally check the key certificate, dispatch to one signer, then fill in a result flag, the
 * certificate path and the text report. Failures never escape the wrapper-returning methods; they
 * become result 3 with a fail message and code. Message texts come from the messageKeys table
 * built in the static initialiser.
 */
package pl.com.galmelix.crypto.library.adapters;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.GregorianCalendar;
import java.util.logging.Level;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.OctetStringContent;
import pl.com.galmelix.asn1.SignedDataSequence;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.crypto.common.utils.VerificationException;
import pl.com.galmelix.signing.AsnSigner;
import pl.com.galmelix.signing.CmsSignedDataWriter;
import pl.com.galmelix.signing.EldSigner;
import pl.com.galmelix.signing.ElnSigner;
import pl.com.galmelix.signing.PadesSigner;
import pl.com.galmelix.signing.Pkcs7CounterSigner;
import pl.com.galmelix.signing.Signer;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.library.interfaces.ILogger;
import pl.com.galmelix.crypto.library.interfaces.ProgressListener;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.StringLogger;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.events.EventLogger;
import pl.com.galmelix.events.EventType;
import pl.com.galmelix.settings.Settings2;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.transport.ResourceBuffer;
import pl.com.galmelix.xml.signature.XadesSigner2;
import pl.com.galmelix.xml.signature.XmlSignatureHelper;
import pl.com.galmelix.xml.signature.XmldsigSigner;
import pl.com.galmelix.xml.signing2.XmlSigner;

public class SigningAdapter extends AbstractCryptoAdapter {
	private XadesSigner2 xmlSigner = null;
	private Signer pkcs7Signer = null;
	private Pkcs7CounterSigner counterSignatureSigner = null;
	private AsnSigner parallelSigner = null;
	private CmsSignedDataWriter elsSigner = null;
	private EldSigner eldSigner = null;
	private ElnSigner elnSigner = null;
	private XmlSigner defaultSigner = null;
	private XmldsigSigner envelopedSigner = null;
	private PadesSigner asicSigner = null;
	
	/**
	 * Shared by xmlSigner and envelopedSigner through setSignatureHelper, so both XML paths use
	 * one helper instance and its listeners.
	 */
	private XmlSignatureHelper xadesSigner = null;

	/**
	 * Replaced at the start of every wrapper-returning create call, so the getter returns the
	 * result of the most recent call.
	 */
	private SigningResultWrapper signingResult;

	public SigningResultWrapper getSigningResultWrapper(){
		return signingResult;
	}
	
	/**
	 * All signers get this.logger from the superclass, except the ELS, ELD, ELN and default XML
	 * signers, which only get the password container.
	 */
	public SigningAdapter(PasswordContainer container) {
		this.passwordContainer = container;

		this.xadesSigner = new XmlSignatureHelper();
		this.xadesSigner.setLogger(this.logger);
		this.xadesSigner.setPasswordContainer(this.passwordContainer);

		this.xmlSigner = new XadesSigner2();
		this.xmlSigner.setLogger(this.logger);
		this.xmlSigner.setPasswordContainer(this.passwordContainer);
		this.xmlSigner.setSignatureHelper(this.xadesSigner);
		
		this.pkcs7Signer = new Signer();
		this.pkcs7Signer.setLogger(this.logger);
		this.pkcs7Signer.setPasswordContainer(this.passwordContainer);
		this.counterSignatureSigner = new Pkcs7CounterSigner();
		this.counterSignatureSigner.setLogger(this.logger);
		this.counterSignatureSigner.setPasswordContainer(this.passwordContainer);
		this.parallelSigner = new AsnSigner();
		this.parallelSigner.setLogger(this.logger);
		this.parallelSigner.setPasswordContainer(this.passwordContainer);
		this.asicSigner = new PadesSigner();
		this.asicSigner.setLogger(this.logger);
		this.asicSigner.setPasswordContainer(this.passwordContainer);
		
		this.elsSigner = new CmsSignedDataWriter();
		this.elsSigner.setPasswordContainer(this.passwordContainer);
		this.eldSigner = new EldSigner();
		this.eldSigner.setPasswordContainer(this.passwordContainer);
		this.elnSigner = new ElnSigner();
		this.elnSigner.setPasswordContainer(this.passwordContainer);

		this.defaultSigner = new XmlSigner();
		this.defaultSigner.setPasswordContainer(this.passwordContainer);

		this.envelopedSigner = new XmldsigSigner();
		this.envelopedSigner.setLogger(this.logger);
		this.envelopedSigner.setPasswordContainer(this.passwordContainer);
		this.envelopedSigner.setSignatureHelper(this.xadesSigner);
	}

	/**
	 * Log.setLogger is static, so this logger takes effect for every Log call in the process, not
	 * only for this adapter.
	 */
	public SigningAdapter(PasswordContainer container, ILogger logger) {
		this(container);
		Log.setLogger(logger);
	}

	/**
	 * The same listener is added to every signer and the shared helper, so progress is reported
	 * whichever signer a create call picks; registerListener also ties it to the adapter's own
	 * onOperationStart/onOperationEnd.
	 */
	public void addActionListener(ProgressListener listener) {
		this.xmlSigner.addListener(listener);
		this.pkcs7Signer.addListener(listener);
		this.counterSignatureSigner.addListener(listener);
		this.parallelSigner.addListener(listener);
		this.asicSigner.addListener(listener);
		this.elsSigner.addListener(listener);
		this.eldSigner.addListener(listener);
		this.elnSigner.addListener(listener);
		this.defaultSigner.addListener(listener);
		this.envelopedSigner.addListener(listener);
		this.xadesSigner.addListener(listener);
		registerListener(listener);
	}

	/**
	 * Signs the data at a URI and writes the signature to another URI; the first matching branch
	 * wins, so branch order decides which signer handles overlapping types.
	 */
	public SigningResultWrapper createSignature(URI dataToBeSigned, URI signatureFile, SigningProperties signingProperties) {
		StringLogger reportWriter = new StringLogger();
		
		// Log is static: from here on its fallback output lands in this call's StringLogger, whose
		// text becomes the report in the finally block.
		Log.setFallbackLogger(reportWriter);

		// Writes the data location into the caller's properties object, so that object is changed
		// by this call.
		signingProperties.setDataLocation(dataToBeSigned);

		signingResult = new SigningResultWrapper();

		try {
			// Runs before any progress event, so a rejected certificate ends the call with result
			// 3 without starting the operation.
			verifyKeyCertificate(signingProperties);

			// Paired with onOperationEnd(5) at the end of the try; if any step throws, the end
			// call is skipped.
			onOperationStart(5);
			
			EventLogger.log(Level.INFO, EventType.SIGNATURE_PROCESS_START);
			
			signingResult.setDataToSign(dataToBeSigned);
			signingResult.setSignatureType(signingProperties.getSignatureType());
			
			// Marks ASiC types on the properties so the signer picked below can see the container
			// mode through the same object.
			if (signingProperties.getSignatureType().isASIC())
				signingProperties.setAsic(true);

			// XAdES goes here only when the properties are not enveloped, XMLDSIG only when its
			// type is not enveloped; enveloped variants fall through to the envelopedSigner branch
			// further down.
			if ((signingProperties.getSignatureType().isXAdES() && !signingProperties.isEnveloped())
					|| (signingProperties.getSignatureType().isXMLDSIG() && !signingProperties.getSignatureType().isEnveloped())
					|| signingProperties.getSignatureType().isASICSXAdES()) {
				this.xmlSigner.setSigningResult(this.signingResult);
				this.xmlSigner.sign(dataToBeSigned, signatureFile, signingProperties);
			}
			else if (signingProperties.getSignatureType().isPKCS7() || signingProperties.getSignatureType().isASICSCAdES()) {
				// Counter signature is checked before parallel, so if both flags are set only the
				// counter signer runs.
				if(signingProperties.isCounterSignature()){
					this.counterSignatureSigner.setSigningResult(this.signingResult);
					this.counterSignatureSigner.addSignature(dataToBeSigned, signatureFile, signingProperties);
				}
				else if(signingProperties.isParallelSignature()){
					this.parallelSigner.setSigningResult(this.signingResult);
					this.parallelSigner.addSignature(dataToBeSigned, signatureFile, signingProperties);
				}
				else{
					this.pkcs7Signer.setSigningResult(this.signingResult);
					this.pkcs7Signer.sign(dataToBeSigned, signatureFile, signingProperties);
				}
			} else if(signingProperties.getSignatureType().isPADES()) {
				this.asicSigner.setSigningResult(this.signingResult);
				this.asicSigner.sign(dataToBeSigned, signatureFile, signingProperties);
			} else if(signingProperties.getSignatureType().isEnveloped() || signingProperties.isEnveloped()) {
				this.envelopedSigner.setSigningResult(this.signingResult);
				this.envelopedSigner.sign(dataToBeSigned, signatureFile, signingProperties);
			} else if(signingProperties.getSignatureType().isELS()) {
				this.elsSigner.setSigningResult(this.signingResult);
				this.elsSigner.sign(dataToBeSigned, signatureFile, signingProperties);
			} else if(signingProperties.getSignatureType().isELD()) {
				this.eldSigner.setSigningResult(this.signingResult);
				this.eldSigner.sign(dataToBeSigned, signatureFile, signingProperties);
			} else if(signingProperties.getSignatureType().isELN()) {
				this.elnSigner.setSigningResult(this.signingResult);
				this.elnSigner.sign(dataToBeSigned, signatureFile, signingProperties);
			} else {
				this.defaultSigner.setSigningResult(this.signingResult);
				this.defaultSigner.sign(dataToBeSigned, signatureFile, signingProperties);
			}

			// setting signature file/s
			this.signingResult.setSignatureFile(signatureFile);
			
			// setting result flag by certificate type
			if(signingProperties.getKeyCertInfo().getCertificateType() == SupportedCertificateType.QUALIFIED) {
				this.signingResult.setResult(0);
			} else if(signingProperties.getKeyCertInfo().getCertificateType() == SupportedCertificateType.NONQUALIFIED_OSOBISTY) {
				this.signingResult.setResult(2);
			} else {
				this.signingResult.setResult(1);
			}
			
			// The path is built from the signing certificate and the local store in the
			// properties.
			this.signingResult.setCertPath(ASN1Utils.buildCertPath(signingProperties.getKeyCertInfo().getCertDecoded(), signingProperties.getLocalStore(), new CertificateInfoWrapperFactory()));
			this.signingResult.setTextReport(reportWriter.toString());
			
			onOperationEnd(5);

		} catch(VerificationException ve) {
			this.signingResult.setResult(3);
			signingResult.setFailMessage(ve.getMessage(), ve.getCode());
			Log.log(ve.getMessage());
			
			EventLogger.log(Level.INFO, EventType.CERTIFICATE_SET_CANCEL);
			
		} catch(PasswordException pe) {
			this.signingResult.setResult(3);
			// A PasswordException without a message gets a fixed text with code 3003; the log
			// entry uses a different message key than the fail message.
			if(pe.getMessage() == null){
				signingResult.setFailMessage(MessageManager.getMessage(messageKeys[7]), 3003);
				Log.log(MessageManager.getMessage(messageKeys[6]));
			}else{
				signingResult.setFailMessage(pe.getMessage(), pe.getCode());
				Log.log(pe.getMessage());
			}
			
			EventLogger.log(Level.INFO, EventType.PIN_CANCEL);
			
		} catch(Exception e) {
			e.printStackTrace();
			
			final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			final PrintStream printStream = new PrintStream(byteArrayOutputStream);
			e.printStackTrace(printStream);
			if(e.getMessage() != null)
				signingResult.setFailMessage(e.getMessage(), 2999);
			try {
				// The charset name comes from messageKeys; if the JVM does not know it, the
				// platform default charset is used instead.
				signingResult.setStackTrace(new String(byteArrayOutputStream.toByteArray(), messageKeys[5]));
			}
			catch(UnsupportedEncodingException ue) {
				signingResult.setStackTrace(new String(byteArrayOutputStream.toByteArray()));
			}

			this.signingResult.setResult(3);
			// A null message leaves no fail message set; only a non-empty one is stored here.
			if(e.getMessage() != null){
				if(e.getMessage().length() > 0){
					signingResult.setFailMessage(e.getMessage(), 2999);
				}
			}
			Log.log(e.getMessage());
			
		} finally {

			// report
			this.signingResult.setTextReport(reportWriter.toString());
			EventLogger.log(Level.INFO, EventType.SIGNATURE_PROCESS_END);
		}

		return this.signingResult;
	}

	/**
	 * Buffer-based variant of the URI method with a different dispatch: no ASiC types, CERBER goes
	 * to the default XML signer, and a type with no matching branch throws, ending as result 3
	 * with code 2999.
	 */
	public SigningResultWrapper createSignature(TransportResource dataToBeSigned, ResourceBuffer signatureFile, SigningProperties signingProperties) {
		StringLogger reportWriter = new StringLogger();
		
		Log.setFallbackLogger(reportWriter);

		this.signingResult = new SigningResultWrapper();

		try {
			verifyKeyCertificate(signingProperties);

			onOperationStart(5);

			EventLogger.log(Level.INFO, EventType.SIGNATURE_PROCESS_START);
			
			this.signingResult.setSignatureType(signingProperties.getSignatureType());
			if((signingProperties.getSignatureType().isXAdES() && !signingProperties.isEnveloped())
					|| (signingProperties.getSignatureType().isXMLDSIG() && !signingProperties.getSignatureType().isEnveloped())) {
				this.xmlSigner.setSigningResult(this.signingResult);
				this.xmlSigner.sign(dataToBeSigned, signatureFile, signingProperties);
			} else if(signingProperties.getSignatureType().isPKCS7()) {
				
				if(signingProperties.isCounterSignature()){
					this.counterSignatureSigner.addSignature(dataToBeSigned, signatureFile, signingProperties);
				}
				else if(signingProperties.isParallelSignature()){
					// With a TransportResource and buffer, the parallel signer is called through
					// signParallel with null as its first data argument and this call's data as
					// the second.
					this.parallelSigner.signParallel(null, dataToBeSigned,  signatureFile, signingProperties);
				}else{
					this.pkcs7Signer.setSigningResult(this.signingResult);
					this.pkcs7Signer.sign(dataToBeSigned, signatureFile, signingProperties);
				}
			} else if(signingProperties.getSignatureType().isPADES()) {
				this.asicSigner.setSigningResult(this.signingResult);
				this.asicSigner.sign(dataToBeSigned, signatureFile, signingProperties);
			} else if(signingProperties.getSignatureType().isCERBER()) {
				this.defaultSigner.setSigningResult(this.signingResult);
				this.defaultSigner.sign(dataToBeSigned, signatureFile, signingProperties);
			} else if(signingProperties.getSignatureType().isELS()) {
				this.elsSigner.setSigningResult(this.signingResult);
				this.elsSigner.sign(dataToBeSigned, signatureFile, signingProperties);
			} else if(signingProperties.getSignatureType().isELD()) {
				this.eldSigner.setSigningResult(this.signingResult);
				this.eldSigner.sign(dataToBeSigned, signatureFile, signingProperties);
			} else if(signingProperties.getSignatureType().isELN()) {
				this.elnSigner.setSigningResult(this.signingResult);
				this.elnSigner.sign(dataToBeSigned, signatureFile, signingProperties);
			} else 	if(signingProperties.getSignatureType().isEnveloped() || signingProperties.isEnveloped()) {
				this.envelopedSigner.setSigningResult(this.signingResult);
				this.envelopedSigner.sign(dataToBeSigned, signatureFile, signingProperties);
			} else {
				throw new Exception(MessageManager.getMessage(messageKeys[3]));
			}

			// setting result flag by certificate type
			if(signingProperties.getKeyCertInfo().getCertificateType() == SupportedCertificateType.QUALIFIED) {
				this.signingResult.setResult(0);
			} else if(signingProperties.getKeyCertInfo().getCertificateType() == SupportedCertificateType.NONQUALIFIED_OSOBISTY) {
				this.signingResult.setResult(2);
			} else {
				this.signingResult.setResult(1);
			}		
			
			this.signingResult.setCertPath(ASN1Utils.buildCertPath(signingProperties.getKeyCertInfo().getCertDecoded(), signingProperties.getLocalStore(), new CertificateInfoWrapperFactory()));
			this.signingResult.setTextReport(reportWriter.toString());
			
			onOperationEnd(5);
		} catch(VerificationException ve) {
			this.signingResult.setResult(3);
			signingResult.setFailMessage(ve.getMessage(), ve.getCode());
			Log.log(ve.getMessage());
			
			EventLogger.log(Level.INFO, EventType.CERTIFICATE_SET_CANCEL);	
			
		} catch(PasswordException pe) {
			this.signingResult.setResult(3);
			signingResult.setFailMessage(pe.getMessage(), pe.getCode());
			Log.log(pe.getMessage());
			
			EventLogger.log(Level.INFO, EventType.PIN_CANCEL);
			
		} catch(Exception e) {
			e.printStackTrace();
			final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			final PrintStream printStream = new PrintStream(byteArrayOutputStream);
			e.printStackTrace(printStream);
			if(e.getMessage() != null) {
				signingResult.setFailMessage(e.getMessage(), 2999);
			}
			try {
				// The stack trace charset here comes from a different messageKeys entry than in
				// the URI variant.
				signingResult.setStackTrace(new String(byteArrayOutputStream.toByteArray(), messageKeys[2]));
			}
			catch(UnsupportedEncodingException ue) {
				signingResult.setStackTrace(new String(byteArrayOutputStream.toByteArray()));
			}

			this.signingResult.setResult(3);
			if(e.getMessage() != null){
				if(e.getMessage().length() > 0){
					signingResult.setFailMessage(e.getMessage(), 2999);
				}
			}
			Log.log(e.getMessage());
		} finally {
			this.signingResult.setTextReport(reportWriter.toString());
			EventLogger.log(Level.INFO, EventType.SIGNATURE_PROCESS_END);
		}

		return this.signingResult;
	}

	/**
	 * Adds a counter signature to an existing signature: XAdES uses xmlSigner.counterSign with
	 * signatureFileId, PKCS7 uses the counter signer, any other type throws. The key certificate
	 * is not checked and no process events are logged here.
	 */
	public SigningResultWrapper createCounterSignature(TransportResource dataToCosign, ResourceBuffer cosignedFile, String signatureFileId, SigningProperties signingProperties) {
		StringLogger reportWriter = new StringLogger();
		Log.setFallbackLogger(reportWriter);

		this.signingResult = new SigningResultWrapper();

		try {
			onOperationStart(5);
			this.signingResult.setSignatureType(signingProperties.getSignatureType());
			if(signingProperties.getSignatureType().isXAdES()) {
				this.xmlSigner.setSigningResult(this.signingResult);
				this.xmlSigner.counterSign(dataToCosign, cosignedFile, signatureFileId, signingProperties);
			}
			else if(signingProperties.getSignatureType().isPKCS7()) {
				this.counterSignatureSigner.setSigningResult(this.signingResult);
				this.counterSignatureSigner.addSignature(dataToCosign, cosignedFile, signingProperties);
			}
			else {
				throw new Exception(MessageManager.getMessage(messageKeys[1]));
			}
			
			// setting result flag by certificate type
			if(signingProperties.getKeyCertInfo().getCertificateType() == SupportedCertificateType.QUALIFIED) {
				this.signingResult.setResult(0);
			} else if(signingProperties.getKeyCertInfo().getCertificateType() == SupportedCertificateType.NONQUALIFIED_OSOBISTY) {
				this.signingResult.setResult(2);
			} else {
				this.signingResult.setResult(1);
			}		
			this.signingResult.setCertPath(ASN1Utils.buildCertPath(signingProperties.getKeyCertInfo().getCertDecoded(), signingProperties.getLocalStore(), new CertificateInfoWrapperFactory()));
			this.signingResult.setTextReport(reportWriter.toString());

			onOperationEnd(5);

		} catch (PasswordException pe) {
			this.signingResult.setResult(3);
			signingResult.setFailMessage(pe.getMessage(), pe.getCode());
			Log.log(pe.getMessage());
		} catch(Exception e) {
			final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			final PrintStream printStream = new PrintStream(byteArrayOutputStream);
			e.printStackTrace(printStream);
			if(e.getMessage() != null) {
				signingResult.setFailMessage(e.getMessage(), 2999);
			}
			try {
				signingResult.setStackTrace(new String(byteArrayOutputStream.toByteArray(), messageKeys[5]));
			}
			catch(UnsupportedEncodingException ue) {
				signingResult.setStackTrace(new String(byteArrayOutputStream.toByteArray()));
			}


			this.signingResult.setResult(3);
			if(e.getMessage() != null){
				if(e.getMessage().length() > 0){
					signingResult.setFailMessage(e.getMessage(), 2999);
				}
			}
			Log.log(e.getMessage());
		} finally {
			this.signingResult.setTextReport(reportWriter.toString());
		}

		return this.signingResult;
	}

	/**
	 * Creates a parallel signature over two inputs; only PKCS7 runs a signer, and for any other
	 * type no signer runs and the method goes straight to the result flag and certificate path.
	 */
	public SigningResultWrapper createParallelSignature(TransportResource dataToSign1, TransportResource dataToSign2, ResourceBuffer signature, SigningProperties properties) {
		StringLogger reportWriter = new StringLogger();
		Log.setFallbackLogger(reportWriter);

		this.signingResult = new SigningResultWrapper();

		try {
			onOperationStart(5);
			this.signingResult.setSignatureType(properties.getSignatureType());
			if(properties.getSignatureType().isPKCS7()) {
				// These two log lines wrap the signing in the report text, one before and one
				// after signParallel.
				Log.log(MessageManager.getMessage(messageKeys[4]));
				this.parallelSigner.setSigningResult(this.signingResult);
				this.parallelSigner.signParallel(dataToSign1, dataToSign2, signature, properties);
				Log.log(MessageManager.getMessage(messageKeys[0]));
				
			}
			// setting result flag by certificate type
			if(properties.getKeyCertInfo().getCertificateType() == SupportedCertificateType.QUALIFIED) {
				this.signingResult.setResult(0);
			} else if(properties.getKeyCertInfo().getCertificateType() == SupportedCertificateType.NONQUALIFIED_OSOBISTY) {
				this.signingResult.setResult(2);
			} else {
				this.signingResult.setResult(1);
			}		
			this.signingResult.setCertPath(ASN1Utils.buildCertPath(properties.getKeyCertInfo().getCertDecoded(), properties.getLocalStore(), new CertificateInfoWrapperFactory()));
			this.signingResult.setTextReport(reportWriter.toString());

			onOperationEnd(5);

		} catch (PasswordException pe) {
			this.signingResult.setResult(3);
			signingResult.setFailMessage(pe.getMessage(), pe.getCode());
			Log.log(pe.getMessage());
		} catch(Exception e) {
			e.printStackTrace();
			final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			final PrintStream printStream = new PrintStream(byteArrayOutputStream);
			e.printStackTrace(printStream);

			if(e.getMessage() != null) {
				signingResult.setFailMessage(e.getMessage(), 2999);
			}
			try {
				signingResult.setStackTrace(new String(byteArrayOutputStream.toByteArray(), messageKeys[5]));
			}
			catch(UnsupportedEncodingException ue) {
				signingResult.setStackTrace(new String(byteArrayOutputStream.toByteArray()));
			}

			this.signingResult.setResult(3);
			if(e.getMessage() != null){
				if(e.getMessage().length() > 0){
					signingResult.setFailMessage(e.getMessage(), 2999);
				}
			}
			Log.log(e.getMessage());
		} finally {
			this.signingResult.setTextReport(reportWriter.toString());
		}

		return this.signingResult;
	}
	
	/**
	 * Podpisuje (ELS) treść podaną jako parametr i zwraca podpis
	 * @param os
	 * @param properties
	 */
	public byte[] createSignature(OctetStringContent os, SigningProperties properties) throws PasswordException, Exception{
		onOperationStart(5);
		
		if(properties.getSignatureType().isELS()){
			byte[] r = elsSigner.sign(os, properties);
			
			onOperationEnd(5);
			
			return r;
			
		} else {
			// Any non-ELS type is refused with the same message used by the other type checks in
			// this class.
			throw new Exception(MessageManager.getMessage(messageKeys[1]));
		}
	}

	/**
	 * Podpisuje (ELD) signedData podane jako parametr i zwraca podpis
	 * @param sd
	 * @param properties
	 */
	public byte[] createSignature(SignedDataSequence sd, SigningProperties properties) throws PasswordException, Exception{
		onOperationStart(5);
		
		if(properties.getSignatureType().isELD()){
			byte[] r = eldSigner.sign(sd, properties);
			
			onOperationEnd(5);
			
			return r;
			
		} else {
			throw new Exception(MessageManager.getMessage(messageKeys[1]));
		}		
	}
	
	/**
	 * Checks the signing certificate only when Settings2.isHidden() is true; otherwise it does
	 * nothing. A fresh VerifyingProperties carries just the local store, and the check runs
	 * against the current time; a rejection surfaces as VerificationException to the caller.
	 */
	private void verifyKeyCertificate(SigningProperties properties) throws VerificationException {
		if (Settings2.isHidden()) {
			// Verification of key certificate.
			VerifyingProperties verifyingProperties = new VerifyingProperties();
			verifyingProperties.setLocalStore(properties.getLocalStore());
			// The verifying result is a throwaway wrapper; only the thrown exception reaches the
			// signing result.
			VerifyingResultWrapper verifyingResult = new VerifyingResultWrapper();
			RevocationChecker signatureChecker = new RevocationChecker(verifyingProperties, new PublicProvider(), (new GregorianCalendar()).getTime(), verifyingResult);
			signatureChecker.verifyCertificate(properties.getKeyCertInfo().getCertDecoded(), true, 1, null);
		}
	}

	/**
	 * Holds eight message texts and one charset name, read by index across this class; the array
	 * is filled once when the class loads.
	 */
	private static final String[] messageKeys;

	static {
		// The strings are kept XOR-encoded in two blocks of length-prefixed chunks.
		String[] decoded = new String[8];
		// count is the next free slot in decoded; each chunk read fills one slot.
		int count = 0;
		String packed = "";
		// The XOR key for the first block; the second block switches to 102.
		int key = 54;
		// The first chunk length is given here as a char, '%' being 37; later lengths are read
		// from the packed data itself.
		char chunkLength = '%';
		// Starts at -1 because the loop increments before reading, so the first chunk begins at
		// index 0.
		int position = -1;
		boolean secondBlock = false;
		while (true) {
			position++;
			// After the first chunk, the increment steps past the one-char length prefix that sits
			// between chunks.
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask cycles through seven values by position in the chunk; for index 9 the
				// mask is 98 (9 % 7 = 2), so with key 54 that char is XORed with 54 ^ 98 = 84.
				switch (index % 7) {
				case 0:
					mask = 26;
					break;
				case 1:
					mask = 68;
					break;
				case 2:
					mask = 98;
					break;
				case 3:
					mask = 24;
					break;
				case 4:
					mask = 57;
					break;
				case 5:
					mask = 124;
					break;
				default:
					mask = 19;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			// Interned so equal texts share one String instance.
			decoded[count++] = new String(chars).intern();
			// Moves past the chunk; if data remains, the char there is the length of the next
			// chunk.
			position += chunkLength;
			if (position < packed.length()) {
				chunkLength = packed.charAt(position);
			} else if (!secondBlock) {
				// When the first block is used up, the loop restarts once on the second block with
				// its own key, first length (' ', 32) and position reset to -1.
				secondBlock = true;
				packed = "";
				key = 102;
				chunkLength = ' ';
				position = -1;
			} else {
				// Stops after the second block ends; the entries filled by then are the ones
				// published below.
				break;
			}
		}
		messageKeys = decoded;
	}
}
