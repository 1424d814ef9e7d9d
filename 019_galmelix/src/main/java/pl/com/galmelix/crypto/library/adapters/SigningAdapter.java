/*
 * Routes signing requests to one of six signer objects and wraps each outcome in a
 * SigningResultWrapper. The choice of signer depends on the signature type and the envelopment
 * flags in SigningProperties. Constructors build all signers up front and hand the password
 * handler to PasswordContainer; addActionListener then fans one listener out to every signer. Each
 * wrapper-returning call registers a fresh TextReportBuffer as the fallback logger, replaces the
 * shared signingResult field and dispatches. It then fills the result with a status code (0
 * qualified certificate, 1 not qualified, 2 failure), the certificate path and the captured text
 * report. Those calls turn exceptions into result fields, while the Envelope overload lets them
 * propagate.
 */
package pl.com.galmelix.crypto.library.adapters;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;

import pl.com.galmelix.asn1.CertificateUtils;
import pl.com.galmelix.asn1.Envelope;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.interfaces.ExportCallback;
import pl.com.galmelix.crypto.library.interfaces.ILogger;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.TextReportBuffer;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.envelope.ElsSignerImpl;
import pl.com.galmelix.envelope.Pkcs7SignerImpl;
import pl.com.galmelix.envelope.PadesSignerImpl;
import pl.com.galmelix.transport.TransportSink;
import pl.com.galmelix.transport.TransportSource;
import pl.com.galmelix.xml.reference.EpoSignerImpl;
import pl.com.galmelix.xml.reference.XmlSignerBase;
import pl.com.galmelix.xml.signature.cerber.impl.CerberSignerImpl;

public class SigningAdapter extends SigningBaseAdapter
{
	/**
	 * Signers are created once per adapter and reused across calls; each call first hands the
	 * chosen one the current result wrapper through setSigningResult.
	 */
	private XmlSignerBase xmlSigner = null;
	private Pkcs7SignerImpl pkcs7Signer = null;
	private ElsSignerImpl elsSigner = null;
	private CerberSignerImpl cerberSigner = null;
	private EpoSignerImpl epoSigner = null;
	private PadesSignerImpl padesSigner = null;

	/**
	 * Replaced at the start of every wrapper-returning signing call, including failed ones, so the
	 * getter only reflects the most recent such call.
	 */
	private SigningResultWrapper signingResult;

	// Strings are stored XOR-encoded and decoded on class load.
	private static final String[] TEXTS = {
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode("")
	};

	/**
	 * XORs each character with a key picked by its index modulo 5 from the cycle 44, 49, 58, 96,
	 * 112, then interns the result. For example, index 7 gives 7 % 5 = 2 and key 58, and index 10
	 * wraps back to key 44. Running it twice on its own output restores the input.
	 */
	private static String decode(String encoded)
	{
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
			case 0:
				key = 44;
				break;
			case 1:
				key = 49;
				break;
			case 2:
				key = 58;
				break;
			case 3:
				key = 96;
				break;
			default:
				key = 112;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Returns null until one of the wrapper-returning signing methods has run, since the field has
	 * no initializer.
	 */
	public SigningResultWrapper getSigningResultWrapper() {
		return signingResult;
	}

	/**
	 * Attaches the inherited wrapperFactory to the XML, PKCS#7, PAdES and EPO signers; the ELS and
	 * Cerber signers are built without it. This form leaves the Log target unchanged.
	 */
	public SigningAdapter(IPasswordHandler hgIPasswordHandler)
	{
		super();
		// The handler reaches PasswordContainer before any signer is constructed.
		PasswordContainer.getInstance(hgIPasswordHandler);
		xmlSigner = new XmlSignerBase();
		xmlSigner.setWrapperFactory(wrapperFactory);
		pkcs7Signer = new Pkcs7SignerImpl();
		pkcs7Signer.setWrapperFactory(wrapperFactory);
		padesSigner = new PadesSignerImpl();
		padesSigner.setWrapperFactory(wrapperFactory);
		elsSigner = new ElsSignerImpl();
		cerberSigner = new CerberSignerImpl();
		epoSigner = new EpoSignerImpl();
		epoSigner.setWrapperFactory(wrapperFactory);
	}

	/**
	 * Same construction as the single-argument form, then installs ipLogger as the Log target once
	 * the signers exist.
	 */
	public SigningAdapter(IPasswordHandler ipHandler,ILogger ipLogger)
	{
		super();
		PasswordContainer.getInstance(ipHandler);
		xmlSigner = new XmlSignerBase();
		xmlSigner.setWrapperFactory(wrapperFactory);
		pkcs7Signer = new Pkcs7SignerImpl();
		pkcs7Signer.setWrapperFactory(wrapperFactory);
		padesSigner = new PadesSignerImpl();
		padesSigner.setWrapperFactory(wrapperFactory);
		elsSigner = new ElsSignerImpl();
		cerberSigner = new CerberSignerImpl();
		epoSigner = new EpoSignerImpl();
		epoSigner.setWrapperFactory(wrapperFactory);
		Log.setLogger(ipLogger);
	}

	/**
	 * Also passes pConfirmationRequired to PasswordContainer together with the handler; otherwise
	 * it matches the two-argument form.
	 */
	public SigningAdapter(IPasswordHandler ipPasswordHandler, ILogger ipLogger, boolean pConfirmationRequired) {
		super();
		PasswordContainer.getInstance(ipPasswordHandler, pConfirmationRequired);
		xmlSigner = new XmlSignerBase();
		xmlSigner.setWrapperFactory(wrapperFactory);
		pkcs7Signer = new Pkcs7SignerImpl();
		pkcs7Signer.setWrapperFactory(wrapperFactory);
		padesSigner = new PadesSignerImpl();
		padesSigner.setWrapperFactory(wrapperFactory);
		elsSigner = new ElsSignerImpl();
		cerberSigner = new CerberSignerImpl();
		epoSigner = new EpoSignerImpl();
		epoSigner.setWrapperFactory(wrapperFactory);
		Log.setLogger(ipLogger);
	}

	/**
	 * Registers the listener on all six signers and in the base adapter via setListener, so
	 * callbacks reach it whichever signer a later call picks.
	 */
	public void addActionListener(ExportCallback ipListener)
	{
		xmlSigner.addActionListener(ipListener);
		pkcs7Signer.addActionListener(ipListener);
		padesSigner.addActionListener(ipListener);
		elsSigner.addActionListener(ipListener);
		cerberSigner.addActionListener(ipListener);
		epoSigner.addActionListener(ipListener);
		setListener(ipListener);
	}

	/**
	 * Signs the data at ipLocation into ipDestination. Unlike the transport overload, it records
	 * both URIs in the result and copies ipLocation into ipProperties before dispatch.
	 */
	public SigningResultWrapper createSignature(URI ipLocation, URI ipDestination, SigningProperties ipProperties)
	{
		// A new buffer per call is registered with Log, so the text gathered during this call can
		// be copied into the result's report.
		TextReportBuffer textReport = new TextReportBuffer();
		Log.setFallbackLogger(textReport);

		// ipProperties must be non-null, because this call runs before the try block and its
		// failure would escape the method.
		ipProperties.setDataLocation(ipLocation);
		signingResult = new SigningResultWrapper();
		try
		{
			reportStart(5);

			signingResult.setDataToSign(ipLocation);
			signingResult.setSignatureType(ipProperties.getSignatureType());

			// Branch order matters. XAdES goes to the XML signer only when ipProperties is not
			// enveloped, while XMLDSIG tests the flag on the signature type instead. An enveloped
			// XAdES request that is neither PKCS#7 nor PAdES falls through to the EPO branch, and
			// a type matching none of the tests goes to the Cerber signer.
			if ((ipProperties.getSignatureType().isXAdES() && !ipProperties.isEnveloped()) || (ipProperties.getSignatureType().isXMLDSIG() && !ipProperties.getSignatureType().isEnveloped()))
			{
				xmlSigner.setSigningResult(signingResult);
				xmlSigner.sign(ipLocation, ipDestination, ipProperties);
			} else if (ipProperties.getSignatureType().isPKCS7())
			{
				pkcs7Signer.setSigningResult(signingResult);
				pkcs7Signer.sign(ipLocation, ipDestination,ipProperties);		
			}else if (ipProperties.getSignatureType().isPADES())
			{
				//NOTE Call PAdES signer
				padesSigner.setSigningResult(signingResult);
				padesSigner.sign(ipLocation, ipDestination,ipProperties);
			} 
			else if (ipProperties.getSignatureType().isEPO() || ipProperties.isEnveloped())
			{
				epoSigner.setSigningResult(signingResult);
				epoSigner.sign(ipLocation, ipDestination, ipProperties);
			} else
			{
				cerberSigner.setSigningResult(signingResult);
				cerberSigner.sign(ipLocation, ipDestination, ipProperties);
			}
			
			// Only reached when the signer returned without throwing.
			signingResult.setSignatureFile(ipDestination);
			
			// Status 0 marks a qualified signing certificate and 1 an unqualified one; the failure
			// handlers below set 2 instead.
			if (ipProperties.getKeyCertInfo().getQualified())
				signingResult.setResult(0);
			else
				signingResult.setResult(1);

			// Builds the certificate path from the decoded key certificate and the configured
			// local store. An exception here also lands in the failure handlers, even though the
			// signer itself completed.
			signingResult.setCertPath( CertificateUtils.parseWrapper(ipProperties.getKeyCertInfo().getCertDecoded()
					,ipProperties.getLocalStore()
					, new CertificateInfoWrapperFactory()) );
			signingResult.setTextReport(textReport.toString());

			// reportEnd is skipped whenever anything above throws, although reportStart has
			// already run.
			reportEnd(5);
		} catch (PasswordException ePassword)
		{
			// A PasswordException without a message gets the MessageManager text for TEXTS[1] and
			// code 1001; otherwise its own message and code are kept.
			signingResult.setResult(2);
			if (ePassword.getMessage() == null)
			{
				signingResult.setFailMessage(MessageManager.getMessage(TEXTS[1]), 1001);
				Log.log(MessageManager.getMessage(TEXTS[1]));
			} else
			{
				signingResult.setFailMessage(ePassword.getMessage(), ePassword.getCode());
				Log.log(ePassword.getMessage());
			}

		} catch (Exception eSign)
		{
			// This overload prints the trace to standard error as well as capturing it below.
			eSign.printStackTrace();

			// The trace is rendered into memory and decoded with TEXTS[0] as the charset name,
			// falling back to the platform default if that name is unsupported.
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			eSign.printStackTrace(new PrintStream(os));
			// With a null message no fail message is set, but the status still becomes 2 and the
			// stack trace is kept.
			if (eSign.getMessage() != null)
			{
				signingResult.setFailMessage(eSign.getMessage(), 1999);
			}
			try
			{
				signingResult.setStackTrace(new String(os.toByteArray(), TEXTS[0]));
			} catch (UnsupportedEncodingException eEnc)
			{
				signingResult.setStackTrace(new String(os.toByteArray()));
			}
			signingResult.setResult(2);
			if (eSign.getMessage() != null)
			{
				if (eSign.getMessage().length() > 0)
					signingResult.setFailMessage(eSign.getMessage(), 1999);
				Log.log(eSign.getMessage());
			} else
				Log.log(eSign.getMessage());
		} finally
		{
			// Runs on every path, so a failed call still carries the log text gathered up to the
			// exception.
			signingResult.setTextReport(textReport.toString());
		}
		return signingResult;
	}
	
	/**
	 * Same flow as the URI overload, but it reads from a TransportSource, writes to a
	 * TransportSink and records neither location in the result.
	 */
	public SigningResultWrapper createSignature(TransportSource ipSource, TransportSink ipSink, SigningProperties ipProperties)
	{
		TextReportBuffer textReport = new TextReportBuffer();
		Log.setFallbackLogger(textReport);

		signingResult = new SigningResultWrapper();
		try
		{
			reportStart(5);

			signingResult.setSignatureType(ipProperties.getSignatureType());

			// Here Cerber and ELS have their own branches ahead of the EPO/enveloped test. A type
			// matching none of the branches throws with the TEXTS[2] message, which the generic
			// handler turns into status 2 with code 1999.
			if ((ipProperties.getSignatureType().isXAdES() && !ipProperties.isEnveloped()) || (ipProperties.getSignatureType().isXMLDSIG() && !ipProperties.getSignatureType().isEnveloped()))
			{
				xmlSigner.setSigningResult(signingResult);
				xmlSigner.sign(ipSource, ipSink, ipProperties);
			} else if (ipProperties.getSignatureType().isPKCS7())
			{
				pkcs7Signer.setSigningResult(signingResult);
				pkcs7Signer.sign(ipSource, ipSink,ipProperties);		
			}else if (ipProperties.getSignatureType().isPADES())
			{
				//NOTE Call PAdES signer
				padesSigner.setSigningResult(signingResult);
				padesSigner.sign(ipSource, ipSink,ipProperties);
			}else if(ipProperties.getSignatureType().isCERBER())
			{
				cerberSigner.setSigningResult(signingResult);
				cerberSigner.sign(ipSource, ipSink, ipProperties);
			}else if(ipProperties.getSignatureType().isELS())
			{
				elsSigner.setSigningResult(signingResult);
				elsSigner.sign(ipSource, ipSink, ipProperties);
			}else if (ipProperties.getSignatureType().isEPO() || ipProperties.isEnveloped())
			{
				epoSigner.setSigningResult(signingResult);
				epoSigner.sign(ipSource, ipSink, ipProperties);
			} else
			{
				throw new Exception(MessageManager.getMessage(TEXTS[2]));
			}

			if (ipProperties.getKeyCertInfo().getQualified())
				signingResult.setResult(0);
			else
				signingResult.setResult(1);

			signingResult.setCertPath( CertificateUtils.parseWrapper(ipProperties.getKeyCertInfo().getCertDecoded()
					,ipProperties.getLocalStore()
					, new CertificateInfoWrapperFactory()) );
			signingResult.setTextReport(textReport.toString());

			reportEnd(5);
		} catch (PasswordException ePassword)
		{
			signingResult.setResult(2);
			// Unlike the URI overload, the exception's message and code are stored as they are,
			// with no substitute for a null message.
			signingResult.setFailMessage(ePassword.getMessage(), ePassword.getCode());
			Log.log(ePassword.getMessage());
		} catch (Exception eSign)
		{
			// The trace is only captured into the result here, using the same charset rule as the
			// URI overload.
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			eSign.printStackTrace(new PrintStream(os));
			if (eSign.getMessage() != null)
			{
				signingResult.setFailMessage(eSign.getMessage(), 1999);
			}
			try
			{
				signingResult.setStackTrace(new String(os.toByteArray(), TEXTS[0]));
			} catch (UnsupportedEncodingException eEnc)
			{
				signingResult.setStackTrace(new String(os.toByteArray()));
			}
			signingResult.setResult(2);
			if (eSign.getMessage() != null)
			{
				if (eSign.getMessage().length() > 0)
					signingResult.setFailMessage(eSign.getMessage(), 1999);
				Log.log(eSign.getMessage());
			} else
				Log.log(eSign.getMessage());
		} finally
		{
			signingResult.setTextReport(textReport.toString());
		}
		return signingResult;
	}
	
	/**
	 * Passes ipId and both transport ends to the XML signer's counterSign. It is only valid for
	 * XAdES; any other type throws the TEXTS[2] message and is reported as status 2, code 1999.
	 */
	public SigningResultWrapper createCounterSignature(TransportSource ipSource, TransportSink ipSink, String ipId,
			SigningProperties ipProperties)
	{
		TextReportBuffer textReport = new TextReportBuffer();
		Log.setFallbackLogger(textReport);
		
		signingResult = new SigningResultWrapper();
		try
		{
			reportStart(5);
			
			signingResult.setSignatureType(ipProperties.getSignatureType());
			
			if (ipProperties.getSignatureType().isXAdES())
			{
				xmlSigner.setSigningResult(signingResult);
				xmlSigner.counterSign(ipSource, ipSink, ipId, ipProperties);
			} else
			{
				throw new Exception(MessageManager.getMessage(TEXTS[2]));
			}
			
			if (ipProperties.getKeyCertInfo().getQualified())
				signingResult.setResult(0);
			else
				signingResult.setResult(1);
			
			signingResult.setCertPath( CertificateUtils.parseWrapper(ipProperties.getKeyCertInfo().getCertDecoded()
					,ipProperties.getLocalStore()
					, new CertificateInfoWrapperFactory()) );
			signingResult.setTextReport(textReport.toString());
			
			reportEnd(5);
		} catch (PasswordException ePassword)
		{
			signingResult.setResult(2);
			signingResult.setFailMessage(ePassword.getMessage(), ePassword.getCode());
			Log.log(ePassword.getMessage());
		} catch (Exception eSign)
		{
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			eSign.printStackTrace(new PrintStream(os));
			if (eSign.getMessage() != null)
			{
				signingResult.setFailMessage(eSign.getMessage(), 1999);
			}
			try
			{
				signingResult.setStackTrace(new String(os.toByteArray(), TEXTS[0]));
			} catch (UnsupportedEncodingException eEnc)
			{
				signingResult.setStackTrace(new String(os.toByteArray()));
			}
			signingResult.setResult(2);
			if (eSign.getMessage() != null)
			{
				if (eSign.getMessage().length() > 0)
					signingResult.setFailMessage(eSign.getMessage(), 1999);
				Log.log(eSign.getMessage());
			} else
				Log.log(eSign.getMessage());
		} finally
		{
			signingResult.setTextReport(textReport.toString());
		}
		return signingResult;
	}
	
	/**
	 * Feeds both sources and the target sink to the PKCS#7 signer's signParallel. The TEXTS[4]
	 * message is logged before that call and the TEXTS[3] message after it.
	 */
	public SigningResultWrapper createParallelSignature(TransportSource ipSourceFirst, TransportSource ipSourceSecond,
			TransportSink ipSinkTarget, SigningProperties ipProperties)
	{
		TextReportBuffer textReport = new TextReportBuffer();
		Log.setFallbackLogger(textReport);
		
		signingResult = new SigningResultWrapper();
		try
		{
			reportStart(5);
			
			signingResult.setSignatureType(ipProperties.getSignatureType());
			
			if (ipProperties.getSignatureType().isPKCS7())
			{
				Log.log(MessageManager.getMessage(TEXTS[4]));
				pkcs7Signer.setSigningResult(signingResult);
				pkcs7Signer.signParallel(ipSourceFirst, ipSourceSecond, ipSinkTarget, ipProperties);
				Log.log(MessageManager.getMessage(TEXTS[3]));
			}
			
			if (ipProperties.getKeyCertInfo().getQualified())
				signingResult.setResult(0);
			else
				signingResult.setResult(1);
			
			signingResult.setCertPath( CertificateUtils.parseWrapper(ipProperties.getKeyCertInfo().getCertDecoded()
					,ipProperties.getLocalStore()
					, new CertificateInfoWrapperFactory()) );
			signingResult.setTextReport(textReport.toString());
			
			reportEnd(5);
		} catch (PasswordException ePassword)
		{
			signingResult.setResult(2);
			signingResult.setFailMessage(ePassword.getMessage(), ePassword.getCode());
			Log.log(ePassword.getMessage());
		} catch (Exception eSign)
		{
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			eSign.printStackTrace(new PrintStream(os));
			if (eSign.getMessage() != null)
			{
				signingResult.setFailMessage(eSign.getMessage(), 1999);
			}
			try
			{
				signingResult.setStackTrace(new String(os.toByteArray(), TEXTS[0]));
			} catch (UnsupportedEncodingException eEnc)
			{
				signingResult.setStackTrace(new String(os.toByteArray()));
			}
			signingResult.setResult(2);
			if (eSign.getMessage() != null)
			{
				if (eSign.getMessage().length() > 0)
					signingResult.setFailMessage(eSign.getMessage(), 1999);
				Log.log(eSign.getMessage());
			} else
				Log.log(eSign.getMessage());
		} finally
		{
			signingResult.setTextReport(textReport.toString());
		}
		return signingResult;
	}

	/**
	 * Signs an in-memory Envelope with the ELS signer and returns the raw signature bytes. It
	 * builds no result wrapper and leaves signingResult and the fallback logger untouched.
	 * Exceptions escape to the caller, and in that case reportEnd does not run after reportStart.
	 */
	public byte[] createSignature(Envelope ipEnvelope, SigningProperties ipProperties) throws PasswordException, Exception
	{
		byte[] signature = null;
		reportStart(5);

		if (ipProperties.getSignatureType().isELS())
		{
			signature = elsSigner.sign(ipEnvelope, ipProperties);
		} else
		{
			throw new Exception(MessageManager.getMessage(TEXTS[2]));
		}
		reportEnd(5);
		return signature;
	}

}
