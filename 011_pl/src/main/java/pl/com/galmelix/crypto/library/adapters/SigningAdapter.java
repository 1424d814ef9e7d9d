package pl.com.galmelix.crypto.library.adapters;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.GregorianCalendar;
import java.util.logging.Level;

import pl.com.galmelix.timestamp.CodedException;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.config.crypto.CryptoConfig;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.interfaces.ExportCallback;
import pl.com.galmelix.crypto.library.interfaces.IProgressListener;
import pl.com.galmelix.crypto.library.interfaces.ILogger;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.StringLogger;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.asn1.SequenceRecord;
import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.cert.CertificateUtils;
import pl.com.galmelix.encoding.TbsCertificate;
import pl.com.galmelix.logging.LogEvent;
import pl.com.galmelix.logging.LogManager;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.transport.TransportSource;
import pl.com.galmelix.transport.UriTransport;

public class SigningAdapter extends BaseAdapter
{
	private pl.com.galmelix.xml.signing.XadesSigner2 xadesSigner = null;
	private pl.com.galmelix.signing.DocumentSigner pkcs7Signer = null;
	private pl.com.galmelix.signing.CounterSigner counterSigner = null;
	private pl.com.galmelix.signing.DocumentSigner2 parallelSigner = null;
	private pl.com.galmelix.signing.CmsSigner3 elsSigner = null;
	private pl.com.galmelix.signing.CmsSigner eldSigner = null;
	private pl.com.galmelix.signing.CmsSigner2 elnSigner = null;
	private pl.com.galmelix.signing.StreamSigner rsaSigner = null;
	private pl.com.galmelix.xml.signing3.XmlDocumentSigner cerberSigner = null;
	private pl.com.galmelix.xml.signing.XmlDocumentSigner padesSigner = null;
	private pl.com.galmelix.signing.PadesSigner enveloper = null;
	private pl.com.galmelix.xml.signing.XadesSigner xadesVerifier = null;
	private SigningResultWrapper resultWrapper = null;

	private static final String[] messages;

	static
	{
		String[] decoded = new String[8];
		int count = decodeStrings("", '%', 55, decoded, 0);
		decodeStrings("", '\u0005', 26, decoded, count);
		messages = decoded;
	}

	/**
	 * Odkodowuje kolejne segmenty poprzedzone swoja dlugoscia i dopisuje je do tablicy.
	 * @return liczba wypelnionych pozycji tablicy.
	 */
	private static int decodeStrings(String encoded, int firstLength, int key, String[] target, int count)
	{
		int length = encoded.length();
		int segmentLength = firstLength;
		int index = -1;

		while (true)
		{
			index++;
			char[] chars = encoded.substring(index, index + segmentLength).toCharArray();
			int position = 0;

			do
			{
				chars[position] = (char) (chars[position] ^ (key ^ maskAt(position)));
				position++;
			}
			while (position < chars.length);

			target[count++] = new String(chars).intern();
			index += segmentLength;

			if (index >= length)
				return count;

			segmentLength = encoded.charAt(index);
		}
	}

	private static int maskAt(int position)
	{
		switch (position % 7)
		{
			case 0:
				return 19;
			case 1:
				return 122;
			case 2:
				return 103;
			case 3:
				return 7;
			case 4:
				return 95;
			case 5:
				return 103;
			default:
				return 2;
		}
	}

	public SigningResultWrapper getSigningResultWrapper()
	{
		return this.resultWrapper;
	}
	
	/**
	 * Konstruktor.
	 * @param passwordContainer kontener hasel.
	 */
	public SigningAdapter(PasswordContainer passwordContainer)
	{
		super();
		
		this.passwordContainer = passwordContainer;

		xadesVerifier = new pl.com.galmelix.xml.signing.XadesSigner();	
		xadesVerifier.setCertificateInfoWrapperFactory(certificateInfoFactory);
		
		xadesSigner = new pl.com.galmelix.xml.signing.XadesSigner2();
		xadesSigner.setCertificateInfoFactory(certificateInfoFactory);
		xadesSigner.setPasswordContainer(this.passwordContainer);
		xadesSigner.setXadesProperties(xadesVerifier);

		pkcs7Signer = new pl.com.galmelix.signing.DocumentSigner();
		pkcs7Signer.setCertificateInfoFactory(certificateInfoFactory);
		pkcs7Signer.setPasswordContainer(this.passwordContainer);

		counterSigner = new pl.com.galmelix.signing.CounterSigner();
		counterSigner.setCertificateInfoFactory(certificateInfoFactory);
		counterSigner.setPasswordContainer(this.passwordContainer);

		parallelSigner = new pl.com.galmelix.signing.DocumentSigner2();
		parallelSigner.setCertificateInfoFactory(certificateInfoFactory);
		parallelSigner.setPasswordContainer(this.passwordContainer);

		enveloper = new pl.com.galmelix.signing.PadesSigner();
		enveloper.setCertificateInfoFactory(certificateInfoFactory);
		enveloper.setPasswordContainer(this.passwordContainer);

		elsSigner = new pl.com.galmelix.signing.CmsSigner3();
		elsSigner.setPasswordContainer(this.passwordContainer);

		eldSigner = new pl.com.galmelix.signing.CmsSigner();
		eldSigner.setPasswordContainer(this.passwordContainer);

		elnSigner = new pl.com.galmelix.signing.CmsSigner2();
		elnSigner.setPasswordContainer(this.passwordContainer);
		
		cerberSigner = new pl.com.galmelix.xml.signing3.XmlDocumentSigner();
		cerberSigner.setPasswordContainer(this.passwordContainer);
		
		padesSigner = new pl.com.galmelix.xml.signing.XmlDocumentSigner();
		padesSigner.setCertificateInfoFactory(certificateInfoFactory);
		padesSigner.setPasswordContainer(this.passwordContainer);
		padesSigner.setXadesProperties(xadesVerifier);
		
		rsaSigner = new pl.com.galmelix.signing.StreamSigner();
		rsaSigner.setPasswordContainer(this.passwordContainer);
	}
	
	public SigningAdapter(PasswordContainer passwordContainer, ILogger logger)
	{
		this(passwordContainer);

		Log.setLogger(logger);
	}

	public void addActionListener(IProgressListener actionListener)
	{
		xadesSigner.setListener(actionListener);
		pkcs7Signer.setListener(actionListener);
		counterSigner.setListener(actionListener);
		parallelSigner.setListener(actionListener);
		enveloper.setListener(actionListener);
		elsSigner.setListener(actionListener);
		eldSigner.setListener(actionListener);
		elnSigner.setListener(actionListener);
		cerberSigner.setListener(actionListener);
		padesSigner.setListener(actionListener);
		xadesVerifier.setListener(actionListener == null ? null : new ExportCallback() {
			public void onStart(int step) {
				actionListener.reportStart(step);
			}

			public void onEnd(int step) {
				actionListener.reportEnd(step);
			}
		});
		
		this.setListener(actionListener);
	}

	/**
	 * Podpisuje plik dokumentu zgodnie z typem podpisu wskazanym we wlasciwosciach
	 * (dla PKCS#7 rowniez kontrasygnata lub podpis rownolegly).
	 *
	 * @param dataFile plik dokumentu podpisywanego,
	 * @param signatureFile plik podpisu,
	 * @param properties wlasciwosci podpisu.
	 */
  	public SigningResultWrapper createSignature(URI dataFile, URI signatureFile,
  				SigningProperties properties)
	{
		StringLogger logger = new StringLogger();
		Log.setFallbackLogger(logger);
		
		properties.setDataLocation(dataFile);
		resultWrapper = new SigningResultWrapper();

		try
		{
			verifyKeyCertificate(properties);
			reportProgress(5);
			
			LogManager.logEvent(Level.INFO, LogEvent.SIGNATURE_PROCESS_START);

			resultWrapper.setDataToSign(dataFile);
			resultWrapper.setSignatureType(properties.getSignatureType());
			
			boolean applies = properties.getSignatureType().isASIC();
			
			if (applies)
					properties.setAsic(true);
			
			boolean xades = false;
			applies = properties.getSignatureType().isXAdES();
			
			if (applies)
				xades = !properties.isEnveloped();

			if (!xades)
			{
				applies = properties.getSignatureType().isXMLDSIG();

				if (applies)
					xades = !properties.getSignatureType().isEnveloped();
			}

			if (!xades)
				xades = properties.getSignatureType().isASICSXAdES();

			if (xades)
			{
				xadesSigner.setSigningResult(resultWrapper);
				xadesSigner.signToFile(dataFile, signatureFile, properties);
			}
			else if (properties.getSignatureType().isPKCS7() || properties.getSignatureType().isASICSCAdES())
			{
				applies = properties.isCounterSignature();
				
				if (applies)
				{
					counterSigner.setSigningResult(resultWrapper);
					counterSigner.sign(dataFile, signatureFile, properties);
				}
				else
				{
					applies = properties.isParallelSignature();
					
					if (applies)
					{
						parallelSigner.setSigningResult(resultWrapper);
						parallelSigner.sign(dataFile, signatureFile, properties);
					}
					else
					{
						pkcs7Signer.setSigningResult(resultWrapper);
						pkcs7Signer.signFileWithProperties(dataFile, signatureFile, properties);
					}
				}
			}
			else if (properties.getSignatureType().isPADES())
			{
				enveloper.setSigningResult(resultWrapper);
				enveloper.signFileWithProperties(dataFile, signatureFile, properties);
			}
			else if (properties.getSignatureType().isEnveloped() || properties.isEnveloped())
			{
				padesSigner.setSigningResult(resultWrapper);
				padesSigner.sign(dataFile, signatureFile, properties);
			}
			else if (properties.getSignatureType().isELS())
			{
				elsSigner.setSigningResult(resultWrapper);
				elsSigner.signFileWithProperties(dataFile, signatureFile, properties);
			}
			else if (properties.getSignatureType().isELD())
			{
				eldSigner.setSigningResult(resultWrapper);
				eldSigner.signFileWithProperties(dataFile, signatureFile, properties);
			}
			else if (properties.getSignatureType().isELN())
			{
				elnSigner.setSigningResult(resultWrapper);
				elnSigner.signFileWithProperties(dataFile, signatureFile, properties);
			}
			else if (properties.getSignatureType().isRSASignature())
			{
				rsaSigner.setSigningResult(resultWrapper);
				rsaSigner.signFile(dataFile, signatureFile, properties);
			}
			else if (properties.getSignatureType().isRSASHA256())
			{
				rsaSigner.setSigningResult(resultWrapper);
				rsaSigner.signFile(dataFile, signatureFile, SupportedDigestAlgorithm.SHA256, properties);
			}
			else
			{
				cerberSigner.setSigningResult(resultWrapper);
				cerberSigner.signFile(dataFile, signatureFile, properties);
			}

			resultWrapper.setSignatureFile(signatureFile);
			
			if (properties.getKeyCertInfo().getCertificateType() == SupportedCertificateType.QUALIFIED)
				resultWrapper.setResult(0);
			else
				if (properties.getKeyCertInfo().getCertificateType() == SupportedCertificateType.NONQUALIFIED_OSOBISTY)
					resultWrapper.setResult(2);
				else
					resultWrapper.setResult(1);

			resultWrapper.setCertPath(CertificateUtils.getChain(
	  				properties.getKeyCertInfo().getCertDecoded(), 
					properties.getLocalStore(), 
	  				new CertificateInfoWrapperFactory()));
			resultWrapper.setTextReport(logger.toString());
			reportStatus(5);
		}
		catch (CodedException vex)
		{
			resultWrapper.setResult(3);
			resultWrapper.setFailMessage(vex.getMessage(), vex.getCode());
			Log.log(vex.getMessage());
			LogManager.logEvent(Level.INFO, LogEvent.CERTIFICATE_SET_CANCEL);
		}
		catch (PasswordException pex)
		{
			resultWrapper.setResult(3);

			String message = pex.getMessage();
			
			if (message == null)
			{
				resultWrapper.setFailMessage(MessageManager.getMessage(messages[3]), 3003);
				Log.log(MessageManager.getMessage(messages[5]));
			}
			else
			{
				resultWrapper.setFailMessage(pex.getMessage(), pex.getCode());
				Log.log(pex.getMessage());
			}
			
			LogManager.logEvent(Level.INFO, LogEvent.PIN_CANCEL);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			ByteArrayOutputStream buff = new java.io.ByteArrayOutputStream();
			java.io.PrintStream paps = new java.io.PrintStream(buff);
			e.printStackTrace(paps);
			
			if (e.getMessage() != null)
				resultWrapper.setFailMessage(e.getMessage(), 2999);

			try
			{
				resultWrapper.setStackTrace(new String(buff.toByteArray(), messages[7]));
			}
			catch (UnsupportedEncodingException e1)
			{
				resultWrapper.setStackTrace(new String(buff.toByteArray()));
			}
			
			resultWrapper.setResult(3);
			
			String message = e.getMessage();
			
			if (message != null)
			{					
				message = e.getMessage();
				
				if (message.length() > 0)
					resultWrapper.setFailMessage(e.getMessage(), 2999);
			}

			Log.log(e.getMessage());
		}
		finally
		{
			resultWrapper.setTextReport(logger.toString());
			LogManager.logEvent(Level.INFO, LogEvent.SIGNATURE_PROCESS_END);
		}
		
		return resultWrapper;
	}

	public SigningResultWrapper createSignature(TransportSource dataSource, UriTransport signatureTransport, 
  			SigningProperties properties)
	{
		boolean applies = true;
		
		StringLogger logger = new StringLogger();
		Log.setFallbackLogger(logger);
		
		resultWrapper = new SigningResultWrapper();

		try
		{
			verifyKeyCertificate(properties);
			reportProgress(5);

			LogManager.logEvent(Level.INFO, LogEvent.SIGNATURE_PROCESS_START);
			resultWrapper.setSignatureType(properties.getSignatureType());

			boolean xades = false;
			applies = properties.getSignatureType().isXAdES();
			
			if (applies)
				xades = !properties.isEnveloped();

			if (!xades)
			{
				applies = properties.getSignatureType().isXMLDSIG();

				if (applies)
					xades = !properties.getSignatureType().isEnveloped();
			}

			if (xades)
			{
				xadesSigner.setSigningResult(resultWrapper);
				xadesSigner.signStreamsWithProps(dataSource, signatureTransport, properties);
			}
			else if (properties.getSignatureType().isPKCS7())
			{
				applies = properties.isCounterSignature();
				
				if (applies)
				{
					counterSigner.sign(dataSource, signatureTransport, properties);
				}
				else
				{
					applies = properties.isParallelSignature();
					
					if (applies)
					{
						parallelSigner.signDocument(null, dataSource, signatureTransport, properties);
					}
					else
					{
						pkcs7Signer.setSigningResult(resultWrapper);
						pkcs7Signer.signStreamsWithProperties(dataSource, signatureTransport, properties);
					}
				}
			}
			else if (properties.getSignatureType().isPADES())
			{
				enveloper.setSigningResult(resultWrapper);
				enveloper.signStreamsWithProperties(dataSource, signatureTransport, properties);
			}
			else if (properties.getSignatureType().isCERBER())
			{
				cerberSigner.setSigningResult(resultWrapper);
				OutputData output = outputOf(signatureTransport);
				cerberSigner.signToStream(dataSource, output, properties);
				copyBack(output, signatureTransport);
			}
			else if (properties.getSignatureType().isELS())
			{
				elsSigner.setSigningResult(resultWrapper);
				elsSigner.signStreamsWithProperties(dataSource, signatureTransport, properties);
			}
			else if (properties.getSignatureType().isELD())
			{
				eldSigner.setSigningResult(resultWrapper);
				eldSigner.signStreamsWithProperties(dataSource, signatureTransport, properties);
			}
			else if (properties.getSignatureType().isELN())
			{
				elnSigner.setSigningResult(resultWrapper);
				elnSigner.signStreamsWithProperties(dataSource, signatureTransport, properties);
			}
			else if (properties.getSignatureType().isRSASignature())
			{
				rsaSigner.setSigningResult(resultWrapper);
				rsaSigner.signStreamsWithProperties(dataSource, signatureTransport, properties);
			}
			else if (properties.getSignatureType().isRSASHA256())
			{
				rsaSigner.setSigningResult(resultWrapper);
				rsaSigner.signStream(dataSource, signatureTransport, SupportedDigestAlgorithm.SHA256, properties);
			}
			else if (properties.getSignatureType().isRSASignature())
			{
				rsaSigner.setSigningResult(resultWrapper);
				rsaSigner.signStreamsWithProperties(dataSource, signatureTransport, properties);
			}
			else
			{
				applies = properties.getSignatureType().isEnveloped();

				if (!applies)
				{
					applies = properties.isEnveloped();
				}
				
				if (!applies)
				{
					throw new Exception(MessageManager.getMessage(messages[1]));
				}

				padesSigner.setSigningResult(resultWrapper);
				OutputData output = outputOf(signatureTransport);
				padesSigner.sign(resourceOf(dataSource), output, properties);
				copyBack(output, signatureTransport);
			}
			
			if (properties.getKeyCertInfo().getCertificateType() == SupportedCertificateType.QUALIFIED)
			{
				resultWrapper.setResult(0);
			}
			else
			{
				if (properties.getKeyCertInfo().getCertificateType() == SupportedCertificateType.NONQUALIFIED_OSOBISTY)
				{
					resultWrapper.setResult(2);
				}
				else
				{
					resultWrapper.setResult(1);
				}
			}

			resultWrapper.setCertPath(CertificateUtils.getChain(
   		  				properties.getKeyCertInfo().getCertDecoded(), 
   		  				properties.getLocalStore(), 
   		  				new CertificateInfoWrapperFactory()));
   			resultWrapper.setTextReport(logger.toString());
   			reportStatus(5);
		}
		catch (CodedException vex)
		{
			resultWrapper.setResult(3);
			resultWrapper.setFailMessage(vex.getMessage(), vex.getCode());
			Log.log(vex.getMessage());
			LogManager.logEvent(Level.INFO, LogEvent.CERTIFICATE_SET_CANCEL);
		}
		catch (PasswordException pex)
		{
			resultWrapper.setResult(3);
			resultWrapper.setFailMessage(pex.getMessage(), pex.getCode());
			Log.log(pex.getMessage());
			LogManager.logEvent(Level.INFO, LogEvent.PIN_CANCEL);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			ByteArrayOutputStream buff = new java.io.ByteArrayOutputStream();
			java.io.PrintStream paps = new java.io.PrintStream(buff);
			e.printStackTrace(paps);
			
			if (e.getMessage() != null)
				resultWrapper.setFailMessage(e.getMessage(), 2999);

			try
			{
				resultWrapper.setStackTrace(new String(buff.toByteArray(), messages[7]));
			}
			catch (UnsupportedEncodingException e1)
			{
				resultWrapper.setStackTrace(new String(buff.toByteArray()));
			}
			
			resultWrapper.setResult(3);
			
			String message = e.getMessage();
			
			if (message != null)
			{					
				message = e.getMessage();
				
				if (message.length() > 0)
					resultWrapper.setFailMessage(e.getMessage(), 2999);
			}
			
			Log.log(e.getMessage());
		}
		finally
		{
			resultWrapper.setTextReport(logger.toString());
			LogManager.logEvent(Level.INFO, LogEvent.SIGNATURE_PROCESS_END);
		}

		return resultWrapper;
	}

	public SigningResultWrapper createCounterSignature(TransportSource dataSource, 
  			UriTransport signatureTransport, String xpathCSExpression, SigningProperties properties)
	{
		boolean applies = true;
		
		StringLogger logger = new StringLogger();
		Log.setFallbackLogger(logger);
		resultWrapper = new SigningResultWrapper();

		try
		{
			reportProgress(5);

			resultWrapper.setSignatureType(properties.getSignatureType());
			applies = properties.getSignatureType().isXAdES();

			if (applies)
			{
				xadesSigner.setSigningResult(resultWrapper);
				xadesSigner.signStreamsWithFragment(dataSource, signatureTransport, xpathCSExpression, properties);
			}
			else
			{
				applies = properties.getSignatureType().isPKCS7();
				
				if (applies)
				{
					counterSigner.setSigningResult(resultWrapper);
					counterSigner.sign(dataSource, signatureTransport, properties);
				}
				else
				{
					throw new Exception(MessageManager.getMessage(messages[4]));
				}
			}

			if (properties.getKeyCertInfo().getCertificateType() == SupportedCertificateType.QUALIFIED)
				resultWrapper.setResult(0);
			else
			{
				if (properties.getKeyCertInfo().getCertificateType() == SupportedCertificateType.NONQUALIFIED_OSOBISTY)
					resultWrapper.setResult(2);
				else
					resultWrapper.setResult(1);
			}

			resultWrapper.setCertPath(CertificateUtils.getChain(
	  				properties.getKeyCertInfo().getCertDecoded(),
	  				properties.getLocalStore(), 
	  				new CertificateInfoWrapperFactory()));
			resultWrapper.setTextReport(logger.toString());
			reportStatus(5);
		}
		catch (PasswordException pex)
		{
			resultWrapper.setResult(3);
			resultWrapper.setFailMessage(pex.getMessage(), pex.getCode());
			Log.log(pex.getMessage());
		}
		catch (Exception e)
		{
			ByteArrayOutputStream buff = new java.io.ByteArrayOutputStream();
			java.io.PrintStream paps = new java.io.PrintStream(buff);
			e.printStackTrace(paps);
			
			if (e.getMessage() != null)
				this.resultWrapper.setFailMessage(e.getMessage(), 2999);

			try
			{
				resultWrapper.setStackTrace(new String(buff.toByteArray(), messages[7]));
			}
			catch (UnsupportedEncodingException e1)
			{
				resultWrapper.setStackTrace(new String(buff.toByteArray()));
			}
			
			resultWrapper.setResult(3);
			
			String message = e.getMessage();
			
			if (message != null)
			{					
				message = e.getMessage();
				
				if (message.length() > 0)
					resultWrapper.setFailMessage(e.getMessage(), 2999);
			}
			
			Log.log(e.getMessage());
		}
		finally
		{
			resultWrapper.setTextReport(logger.toString());
		}
		
		return resultWrapper;
	}

	public SigningResultWrapper createParallelSignature(TransportSource dataSource, 
			TransportSource dataSource2, UriTransport signatureTransport, SigningProperties properties)
	{
		StringLogger logger = new StringLogger();
		Log.setFallbackLogger(logger);
		resultWrapper = new SigningResultWrapper();

		try
		{
			reportProgress(5);

			resultWrapper.setSignatureType(properties.getSignatureType());
			boolean pkcs7 = properties.getSignatureType().isPKCS7();
			
			if (pkcs7)
			{
				Log.log(MessageManager.getMessage(messages[2]));
				parallelSigner.setSigningResult(resultWrapper);
				parallelSigner.signDocument(dataSource, dataSource2, signatureTransport, properties);
				Log.log(MessageManager.getMessage(messages[0]));
			}

			if (properties.getKeyCertInfo().getCertificateType() == SupportedCertificateType.QUALIFIED)
				resultWrapper.setResult(0);
			else
			{
				if (properties.getKeyCertInfo().getCertificateType() == SupportedCertificateType.NONQUALIFIED_OSOBISTY)
					resultWrapper.setResult(2);
				else
					resultWrapper.setResult(1);
			}
			resultWrapper.setCertPath(CertificateUtils.getChain(
	  				properties.getKeyCertInfo().getCertDecoded(),
	  				properties.getLocalStore(), 
	  				new CertificateInfoWrapperFactory()));
			resultWrapper.setTextReport(logger.toString());
			reportStatus(5);
		}
		catch (PasswordException pex)
		{
			resultWrapper.setResult(3);
			resultWrapper.setFailMessage(pex.getMessage(), pex.getCode());
			Log.log(pex.getMessage());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			ByteArrayOutputStream buff = new java.io.ByteArrayOutputStream();
			java.io.PrintStream paps = new java.io.PrintStream(buff);
			e.printStackTrace(paps);
			
			if (e.getMessage() != null)
				this.resultWrapper.setFailMessage(e.getMessage(), 2999);

			try
			{
				resultWrapper.setStackTrace(new String(buff.toByteArray(), messages[6]));
			}
			catch (UnsupportedEncodingException e1)
			{
				resultWrapper.setStackTrace(new String(buff.toByteArray()));
			}
			
			resultWrapper.setResult(3);
			
			String message = e.getMessage();
			
			if (message != null)
			{					
				message = e.getMessage();
				
				if (message.length() > 0)
					resultWrapper.setFailMessage(e.getMessage(), 2999);
			}
			
			Log.log(e.getMessage());
		}
		finally
		{
			resultWrapper.setTextReport(logger.toString());
		}
		
		return resultWrapper;
	}
	public byte[] createSignature(SequenceRecord certificate, SigningProperties properties) throws PasswordException, Exception
	{
		reportProgress(5);

		byte[] signature = null;
		
		boolean els = properties.getSignatureType().isELS();
		
		if (els)
		{
			signature = this.elsSigner.signRequest(certificate, properties);
			reportStatus(5);
		}
		else
			throw new Exception(MessageManager.getMessage(messages[1]));
		
		return signature;
	}
	
	public byte[] createSignature(TbsCertificate certificate, SigningProperties properties) throws PasswordException, Exception
	{
		reportProgress(5);

		byte[] signature = null;

		boolean eld = properties.getSignatureType().isELD();

		if (eld)
		{
			signature = this.eldSigner.sign(certificate, properties);
			reportStatus(5);
		}
		else
			throw new Exception(MessageManager.getMessage(messages[1]));
		
		return signature;
	}
	/** The XML signers read 024's TransportResource: the caller's source, by its data or its URI. */
	private static TransportResource resourceOf(TransportSource source)
	{
		return source.getData() != null ? new TransportResource(source.getData(), source.getUri()) : new TransportResource(source.getUri());
	}

	/** The XML signers write 004's OutputData: to the caller's target URI, or kept for its stream. */
	private static OutputData outputOf(UriTransport target)
	{
		return target.hasUri() ? new OutputData(target.getUri()) : new OutputData();
	}

	private static void copyBack(OutputData output, UriTransport target) throws Exception
	{
		if (!target.hasUri())
		{
			java.io.OutputStream stream = target.openOutputStream();
			stream.write(output.toBytes());
			target.closeOutput();
		}
	}

	private void verifyKeyCertificate(SigningProperties properties) throws CodedException
	{
		if (CryptoConfig.isSignerCertificateVerificationEnabled())
		{
			VerifyingProperties verifyingProperties = new VerifyingProperties();
			verifyingProperties.setLocalStore(properties.getLocalStore());
			
			VerifyingResultWrapper resultWrapper = new VerifyingResultWrapper();
			
			RevocationChecker verifyingContext = new RevocationChecker(verifyingProperties, new PublicProvider(), 
					new GregorianCalendar().getTime(), resultWrapper);
			verifyingContext.verifyCertificate(properties.getKeyCertInfo().getCertDecoded(), true, 1, null);
		}
	}
}
