package pl.com.galmelix.crypto.library.adapters;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.GregorianCalendar;
import java.util.logging.Level;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.codec.CertTemplate;
import pl.com.galmelix.codec.Certificate3;
import pl.com.galmelix.config.Settings2;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.library.interfaces.ILogger;
import pl.com.galmelix.crypto.library.interfaces.IProgressListener;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.TextReport;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.logging.LogConfigurator;
import pl.com.galmelix.logging.LogEvent;
import pl.com.galmelix.signing.CertificateVerifier;
import pl.com.galmelix.signing.VerificationException;
import pl.com.galmelix.i.signing.CmsSigner;
import pl.com.galmelix.i.signing.CmsSigner2;
import pl.com.galmelix.i.signing.CmsSigner3;
import pl.com.galmelix.i.signing.CmsSigner4;
import pl.com.galmelix.i.signing.PadesSigner;
import pl.com.galmelix.i.signing.Pkcs7Signer;
import pl.com.galmelix.i.signing.Pkcs7Signer2;
import pl.com.galmelix.transport.ResourceBuffer;
import pl.com.galmelix.transport.ResourceSource;
import pl.com.galmelix.xml.signing.enveloped.EnvelopedXmlSigner;
import pl.com.galmelix.xml.signing.XadesSigner;
import pl.com.galmelix.xml.signing.XadesSigner2;
import pl.com.galmelix.xml.signing.XmlSigner;

public class SigningAdapter extends AbstractAdapter {
	
	private XadesSigner xadesSigner = null;
	
	private CmsSigner padesSigner = null;
	
	private Pkcs7Signer pkcs7Signer = null;
	
	private CmsSigner2 cadesSigner = null;
	
	private CmsSigner4 elsSigner = null;
	
	private CmsSigner3 eldSigner = null;
	
	private Pkcs7Signer2 elnSigner = null;
	
	private EnvelopedXmlSigner cerberSigner = null;
	
	private XmlSigner xmldsigSigner = null;
	
	private PadesSigner asicSigner = null;
	
	private XadesSigner2 sharedSigner = null;
	
	private SigningResultWrapper signingResult;

	private static final String[] TEXTS;

	// Decodes the encoded string table when the class is initialised.
	static {
		String[] table = new String[8];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = ' ';
		int position = -1;
		int key = 82;
		boolean lastBlock = false;
		while (true) {
			String part = packed.substring(++position, position + partLength);
			char[] chars = part.toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 65;
					break;
				case 1:
					mask = 103;
					break;
				case 2:
					mask = 124;
					break;
				case 3:
					mask = 99;
					break;
				case 4:
					mask = 55;
					break;
				case 5:
					mask = 107;
					break;
				default:
					mask = 88;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			table[count++] = new String(chars).intern();
			if ((position += partLength) < packedLength) {
				partLength = packed.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			partLength = '\u0005';
			position = -1;
			key = 25;
			lastBlock = true;
		}
		TEXTS = table;
	}

	public SigningAdapter(PasswordContainer pswProvider) {
		this.passwordContainer = pswProvider;
		
		sharedSigner = new XadesSigner2();
		sharedSigner.setCertificateInfoFactory(certificateInfoFactory);
		sharedSigner.setPasswordContainer(pswProvider);
		
		xadesSigner = new XadesSigner();
		xadesSigner.setCertificateInfoFactory(certificateInfoFactory);
		xadesSigner.setPasswordContainer(pswProvider);
		xadesSigner.setXadesHelper(sharedSigner);
		
		padesSigner = new CmsSigner();
		padesSigner.setCertificateInfoFactory(certificateInfoFactory);
		padesSigner.setPasswordContainer(pswProvider);
		
		pkcs7Signer = new Pkcs7Signer();
		pkcs7Signer.setCertificateInfoFactory(certificateInfoFactory);
		pkcs7Signer.setPasswordContainer(pswProvider);
		
		cadesSigner = new CmsSigner2();
		cadesSigner.setCertificateInfoFactory(certificateInfoFactory);
		cadesSigner.setPasswordContainer(pswProvider);
		
		asicSigner = new PadesSigner();
		asicSigner.setCertificateInfoFactory(certificateInfoFactory);
		asicSigner.setPasswordContainer(pswProvider);
		
		elsSigner = new CmsSigner4();
		elsSigner.setPasswordContainer(pswProvider);
		
		eldSigner = new CmsSigner3();
		eldSigner.setPasswordContainer(pswProvider);
		
		elnSigner = new Pkcs7Signer2();
		elnSigner.setPasswordContainer(pswProvider);
		
		cerberSigner = new EnvelopedXmlSigner();
		cerberSigner.setPasswordContainer(pswProvider);
		
		xmldsigSigner = new XmlSigner();
		xmldsigSigner.setCertificateInfoFactory(certificateInfoFactory);
		xmldsigSigner.setPasswordContainer(pswProvider);
		xmldsigSigner.setXadesHelper(sharedSigner);
	}
	
	public SigningAdapter(PasswordContainer pswProvider, ILogger logger) {
		this(pswProvider);
		Log.setLogger(logger);
	}
	
	public void addActionListener(IProgressListener listener) {
		
		xadesSigner.setListener(listener);
		
		padesSigner.setListener(listener);
		
		pkcs7Signer.setListener(listener);
		
		cadesSigner.setListener(listener);
		
		asicSigner.setListener(listener);
		
		elsSigner.setListener(listener);
		
		eldSigner.setListener(listener);
		
		elnSigner.setListener(listener);
		
		cerberSigner.setListener(listener);
		
		xmldsigSigner.setListener(listener);
		
		sharedSigner.setListener(listener);
		
		setDelegate(listener);
	}
	
	public SigningResultWrapper createSignature(URI sourceUri, URI outputUri, SigningProperties props) {

		TextReport txtRep = new TextReport();
		Log.setFallbackLogger(txtRep);
		props.setDataLocation(sourceUri);
		signingResult = new SigningResultWrapper();
		try {
			
			verifyCertificate(props);
			
			beginStep(5);
			LogConfigurator.logEvent(Level.INFO, LogEvent.SIGNATURE_PROCESS_START);
			signingResult.setDataToSign(sourceUri);
			signingResult.setSignatureType(props.getSignatureType());
			if (props.getSignatureType().isASIC()) {
				props.setAsic(true);
			}
			
			if ((props.getSignatureType().isXAdES() && !props.isEnveloped())
					|| (props.getSignatureType().isXMLDSIG() && !props.getSignatureType().isEnveloped())
					|| props.getSignatureType().isASICSXAdES()) {
				xadesSigner.setSigningResult(signingResult);
				xadesSigner.signUrisWithProperties(sourceUri, outputUri, props);
				
			} else if (props.getSignatureType().isPKCS7() || props.getSignatureType().isASICSCAdES()) {
				if (props.isCounterSignature()) {
					pkcs7Signer.setSigningResult(signingResult);
					pkcs7Signer.signByUri(sourceUri, outputUri, props);
				} else if (props.isParallelSignature()) { 
					cadesSigner.setSigningResult(signingResult);
					cadesSigner.signByUri(sourceUri, outputUri, props);
				} else {
					padesSigner.setSigningResult(signingResult);
					padesSigner.signFileWithProperties(sourceUri, outputUri, props);
				}
			} else if (props.getSignatureType().isPADES()) {
				asicSigner.setSigningResult(signingResult);
				asicSigner.signFileWithProperties(sourceUri, outputUri, props);
			} else if (props.getSignatureType().isEnveloped() || props.isEnveloped()) {
				xmldsigSigner.setSigningResult(signingResult);
				xmldsigSigner.signUris(sourceUri, outputUri, props);
				
			} else if (props.getSignatureType().isELS()) {
				elsSigner.setSigningResult(signingResult);
				elsSigner.signFile(sourceUri, outputUri, props);
			} else if (props.getSignatureType().isELD()) {
				eldSigner.setSigningResult(signingResult);
				eldSigner.signFile(sourceUri, outputUri, props);
			} else if (props.getSignatureType().isELN()) {
				elnSigner.setSigningResult(signingResult);
				elnSigner.signFile(sourceUri, outputUri, props);
			} else {
				cerberSigner.setSigningResult(signingResult);
				cerberSigner.signFile(sourceUri, outputUri, props);
			}
			
			signingResult.setSignatureFile(outputUri);
			
			if (props.getKeyCertInfo().getCertificateType() == SupportedCertificateType.QUALIFIED) {
				signingResult.setResult(0);
			} else if (props.getKeyCertInfo().getCertificateType() == SupportedCertificateType.NONQUALIFIED_OSOBISTY) {
				signingResult.setResult(2);
			} else {
				signingResult.setResult(1);
			}
			
			signingResult.setCertPath(ASN1Utils.decodeCertPath(props.getKeyCertInfo().getCertDecoded(),
					props.getLocalStore(), new CertificateInfoWrapperFactory()));
			
			signingResult.setTextReport(txtRep.toString());
			endStep(5);
		} catch (VerificationException e) {
			signingResult.setResult(3);
			signingResult.setFailMessage(e.getMessage(), e.getCode());
			Log.log(e.getMessage());
			LogConfigurator.logEvent(Level.INFO, LogEvent.CERTIFICATE_SET_CANCEL);
		} catch (PasswordException e) {
			signingResult.setResult(3);
			if (e.getMessage() == null) {
				signingResult.setFailMessage(MessageManager.getMessage(TEXTS[3]), 3003);
				Log.log(MessageManager.getMessage(TEXTS[0]));
			} else {
				signingResult.setFailMessage(e.getMessage(), e.getCode());
				Log.log(e.getMessage());
			}
			LogConfigurator.logEvent(Level.INFO, LogEvent.PIN_CANCEL);
		} catch (Exception e) {
			e.printStackTrace();
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			PrintStream p = new PrintStream(os);
			e.printStackTrace(p);
			if (e.getMessage() != null) {
				signingResult.setFailMessage(e.getMessage(), 1999);
			}
			try {
				signingResult.setStackTrace(new String(os.toByteArray(), TEXTS[6]));
			}
			catch (UnsupportedEncodingException ex) {
				signingResult.setStackTrace(new String(os.toByteArray()));
			}
			signingResult.setResult(3);
			String message = e.getMessage();
			if (message != null && message.length() > 0) {
				signingResult.setFailMessage(e.getMessage(), 1999);
			}
			Log.log(e.getMessage());
		} finally {
			signingResult.setTextReport(txtRep.toString());
			LogConfigurator.logEvent(Level.INFO, LogEvent.SIGNATURE_PROCESS_END);
		}
		
		return signingResult;
	}

	public SigningResultWrapper createSignature(ResourceSource stream,
			ResourceBuffer outputStream, SigningProperties props) {
		
		TextReport txtRep = new TextReport();
		Log.setFallbackLogger(txtRep);
		signingResult = new SigningResultWrapper();
		
		try {
			
			verifyCertificate(props);
			
			beginStep(5);
			LogConfigurator.logEvent(Level.INFO, LogEvent.SIGNATURE_PROCESS_START);
			signingResult.setSignatureType(props.getSignatureType());
			
			if ((props.getSignatureType().isXAdES() && !props.isEnveloped())
					|| (props.getSignatureType().isXMLDSIG() && !props.getSignatureType().isEnveloped())) {
				xadesSigner.setSigningResult(signingResult);
				xadesSigner.signStreamsWithProperties(stream, outputStream, props);
				
			} else if (props.getSignatureType().isPKCS7()) {
				if (props.isCounterSignature()) {
					pkcs7Signer.signStreams(stream, outputStream, props);
				} else if (props.isParallelSignature()) {
					cadesSigner.signDocument(null, stream, outputStream, props);
				} else {
					padesSigner.setSigningResult(signingResult);
					padesSigner.signStreamWithProperties(stream, outputStream, props);
				}
			} else if (props.getSignatureType().isPADES()) {
				asicSigner.setSigningResult(signingResult);
				asicSigner.signStreamWithProperties(stream, outputStream, props);
			} else if (props.getSignatureType().isCERBER()) {
				cerberSigner.setSigningResult(signingResult);
				cerberSigner.signToStream(stream, outputStream, props);
			} else if (props.getSignatureType().isELS()) {
				elsSigner.setSigningResult(signingResult);
				elsSigner.signStreamWithProperties(stream, outputStream, props);
			} else if (props.getSignatureType().isELD()) {
				eldSigner.setSigningResult(signingResult);
				eldSigner.signStreamWithProperties(stream, outputStream, props);
			} else if (props.getSignatureType().isELN()) {
				elnSigner.setSigningResult(signingResult);
				elnSigner.signStreamWithProperties(stream, outputStream, props);
			} else if (props.getSignatureType().isEnveloped() || props.isEnveloped()) {
				xmldsigSigner.setSigningResult(signingResult);
				xmldsigSigner.signTransports(stream, outputStream, props);
			} else {
				throw new Exception(MessageManager.getMessage(TEXTS[2]));
			}
			
			if (props.getKeyCertInfo().getCertificateType() == SupportedCertificateType.QUALIFIED) {
				signingResult.setResult(0);
			} else if (props.getKeyCertInfo().getCertificateType() == SupportedCertificateType.NONQUALIFIED_OSOBISTY) {
				signingResult.setResult(2);
			} else {
				signingResult.setResult(1);
			}
			
			signingResult.setCertPath(ASN1Utils.decodeCertPath(props.getKeyCertInfo().getCertDecoded(),
					props.getLocalStore(), new CertificateInfoWrapperFactory()));
			
			signingResult.setTextReport(txtRep.toString());
			endStep(5);
		} catch (VerificationException e) {
			signingResult.setResult(3);
			signingResult.setFailMessage(e.getMessage(), e.getCode());
			Log.log(e.getMessage());
			LogConfigurator.logEvent(Level.INFO, LogEvent.CERTIFICATE_SET_CANCEL);
		} catch (PasswordException e) {
			signingResult.setResult(3);
			signingResult.setFailMessage(e.getMessage(), e.getCode());
			Log.log(e.getMessage());
			LogConfigurator.logEvent(Level.INFO, LogEvent.PIN_CANCEL);
		} catch (Exception e) {
			e.printStackTrace();
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			PrintStream p = new PrintStream(os);
			e.printStackTrace(p);
			if (e.getMessage() != null) {
				signingResult.setFailMessage(e.getMessage(), 1999);
			}
			try {
				signingResult.setStackTrace(new String(os.toByteArray(), TEXTS[6]));
			}
			catch (UnsupportedEncodingException ex) {
				signingResult.setStackTrace(new String(os.toByteArray()));
			}
			signingResult.setResult(3);
			String message = e.getMessage();
			if (message != null && message.length() > 0) {
				signingResult.setFailMessage(e.getMessage(), 1999);
			}
			Log.log(e.getMessage());
		} finally {
			signingResult.setTextReport(txtRep.toString());
			LogConfigurator.logEvent(Level.INFO, LogEvent.SIGNATURE_PROCESS_END);
		}
		
		return signingResult;
	}

	public SigningResultWrapper createCounterSignature(ResourceSource stream, ResourceBuffer outputStream,
			String attributeName, SigningProperties props) {
		TextReport txtRep = new TextReport();
		Log.setFallbackLogger(txtRep);
		signingResult = new SigningResultWrapper();
		try {
			beginStep(5);
			signingResult.setSignatureType(props.getSignatureType());
			
			if (props.getSignatureType().isXAdES()) {
				xadesSigner.setSigningResult(signingResult);
				xadesSigner.signStreamWithFragmentAndProperties(stream, outputStream, attributeName, props);
				
			} else if (props.getSignatureType().isPKCS7()) {
				pkcs7Signer.setSigningResult(signingResult);
				pkcs7Signer.signStreams(stream, outputStream, props);
			} else {
				throw new Exception(MessageManager.getMessage(TEXTS[5]));
			}
			
			if (props.getKeyCertInfo().getCertificateType() == SupportedCertificateType.QUALIFIED) {
				signingResult.setResult(0);
			} else if (props.getKeyCertInfo().getCertificateType() == SupportedCertificateType.NONQUALIFIED_OSOBISTY) {
				signingResult.setResult(2);
			} else {
				signingResult.setResult(1);
			}
			
			signingResult.setCertPath(ASN1Utils.decodeCertPath(props.getKeyCertInfo().getCertDecoded(),
					props.getLocalStore(), new CertificateInfoWrapperFactory()));
			
			signingResult.setTextReport(txtRep.toString());
			endStep(5);
		} catch (PasswordException e) {
			signingResult.setResult(3);
			signingResult.setFailMessage(e.getMessage(), e.getCode());
			Log.log(e.getMessage());
		} catch (Exception e) {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			PrintStream p = new PrintStream(os);
			e.printStackTrace(p);
			if (e.getMessage() != null) {
				signingResult.setFailMessage(e.getMessage(), 1999);
			}
			try {
				signingResult.setStackTrace(new String(os.toByteArray(), TEXTS[6]));
			}
			catch (UnsupportedEncodingException ex) {
				signingResult.setStackTrace(new String(os.toByteArray()));
			}
			signingResult.setResult(3);
			String message = e.getMessage();
			if (message != null && message.length() > 0) {
				signingResult.setFailMessage(e.getMessage(), 1999);
			}
			Log.log(e.getMessage());
		} finally {
			signingResult.setTextReport(txtRep.toString());
		}
		
		return signingResult;
	}

	public SigningResultWrapper createParallelSignature(ResourceSource cnt1, ResourceSource cnt2,
			ResourceBuffer outputStream, SigningProperties props) {
		TextReport txtRep = new TextReport();
		Log.setFallbackLogger(txtRep);
		signingResult = new SigningResultWrapper();
		try {
			beginStep(5);
			signingResult.setSignatureType(props.getSignatureType());
			
			if (props.getSignatureType().isPKCS7()) {
				Log.log(MessageManager.getMessage(TEXTS[7]));
				cadesSigner.setSigningResult(signingResult);
				cadesSigner.signDocument(cnt1, cnt2, outputStream, props);
				Log.log(MessageManager.getMessage(TEXTS[1]));
			}
			
			if (props.getKeyCertInfo().getCertificateType() == SupportedCertificateType.QUALIFIED) {
				signingResult.setResult(0);
			} else if (props.getKeyCertInfo().getCertificateType() == SupportedCertificateType.NONQUALIFIED_OSOBISTY) {
				signingResult.setResult(2);
			} else {
				signingResult.setResult(1);
			}
			
			signingResult.setCertPath(ASN1Utils.decodeCertPath(props.getKeyCertInfo().getCertDecoded(),
					props.getLocalStore(), new CertificateInfoWrapperFactory()));
			
			signingResult.setTextReport(txtRep.toString());
			endStep(5);
		} catch (PasswordException e) {
			signingResult.setResult(3);
			signingResult.setFailMessage(e.getMessage(), e.getCode());
			Log.log(e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			PrintStream p = new PrintStream(os);
			e.printStackTrace(p);
			if (e.getMessage() != null) {
				signingResult.setFailMessage(e.getMessage(), 1999);
			}
			try {
				signingResult.setStackTrace(new String(os.toByteArray(), TEXTS[4]));
			}
			catch (UnsupportedEncodingException ex) {
				signingResult.setStackTrace(new String(os.toByteArray()));
			}
			signingResult.setResult(3);
			String message = e.getMessage();
			if (message != null && message.length() > 0) {
				signingResult.setFailMessage(e.getMessage(), 1999);
			}
			Log.log(e.getMessage());
		} finally {
			signingResult.setTextReport(txtRep.toString());
		}
		
		return signingResult;
	}

	public byte[] createSignature(Certificate3 cert, SigningProperties props) throws PasswordException, Exception {
		
		beginStep(5);
		byte[] signature = null;
		if (props.getSignatureType().isELS()) {
			signature = elsSigner.signWithProperties(cert, props);
		} else {
			throw new Exception(MessageManager.getMessage(TEXTS[5]));
		}
		
		endStep(5);
		return signature;
	}
	
	public byte[] createSignature(CertTemplate unsignedCert, SigningProperties props) throws PasswordException, Exception {
		beginStep(5);
		byte[] signature = null;
		if (props.getSignatureType().isELD()) {
			signature = eldSigner.sign(unsignedCert, props);
		} else {
			throw new Exception(MessageManager.getMessage(TEXTS[5]));
		}
		
		endStep(5);
		return signature;
	}
	
	private void verifyCertificate(SigningProperties props) throws VerificationException {
		if (Settings2.IS_DEBUG()) {
			VerifyingProperties verifProps = new VerifyingProperties();
			verifProps.setLocalStore(props.getLocalStore());
			
			VerifyingResultWrapper result = new VerifyingResultWrapper();
			
			CertificateVerifier verifier = new CertificateVerifier(verifProps, new PublicProvider(),
					new GregorianCalendar().getTime(), result);
			verifier.verify(props.getKeyCertInfo().getCertDecoded(), true, 1, null);
		}
	}
	
	public SigningResultWrapper getSigningResultWrapper() {
		return signingResult;
	}

}
