package pl.com.galmelix.signing;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.text.MessageFormat;

import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;

import pl.com.galmelix.cert.CertificateUtils;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.timestamp.CmsHelper;

public class XmlSigner extends CmsSigner {
	
	/**
	 * Metoda przygotowuje źródła danych, a następnie wywołuje <code>signDocument</code>, aby przetworzyć strukturę CMS.
	 * 
	 * @param uriInitial adres sygnowanego pliku
	 * @param uriFinal adres pliku podpisu
	 * @param signingProperties parametry podpisu
	 * @throws Exception
	 * @throws PasswordException
	 */
	public void sign(final URI uriInitial, final URI uriFinal, final SigningProperties signingProperties) throws PasswordException, Exception{
		final TransportResource initialSource = new TransportResource(uriFinal);
		TransportResource resultTarget = null;
		
		if (uriInitial != null)
			resultTarget = new TransportResource(uriInitial);
		
		signDocument(resultTarget, initialSource, new OutputData(uriFinal), signingProperties);
	}
	
	/**
	 * Główna metoda wykonująca podpis i weryfikująca zgodność skrótu zapisanego w kopercie z rzeczywistym skrótem sygnowanego pliku.
	 * 
	 * @param originalSource miejsce pobrania sygnowanego dokumentu
	 * @param initialSource miejsce pobrania początkowego pliku CMS
	 * @param result miejsce zapisania końcowego pliku CMS
	 * @param signingProperties parametry podpisu
	 * @throws PasswordException
	 * @throws Exception 
	 */
	public void signDocument(final TransportResource originalSource, final TransportResource initialSource, final OutputData result, final SigningProperties signingProperties) throws PasswordException, Exception
	{
		Log.log(MessageManager.getMessage(messages[8]));
		this.signingProperties = signingProperties;
		
		InputStream contentStream = null;
		final OBJECT_IDENTIFIER tagOidWymagany = new OBJECT_IDENTIFIER(messages[7]);
		final OBJECT_IDENTIFIER tagOidZnaleziony = new OBJECT_IDENTIFIER(messages[9]);
		
		String tekstPodpisywany = null;
		
		byte[] referenceHash = null;
	
		final int customOptions = getMode();
		
		Log.log(MessageManager.getMessage(messages[1]));
		org.mozilla.jss.pkcs7.ContentInfo contentInfo = null;
		
		try{
			contentStream = DataReader.openStream(initialSource);
			Log.log(MessageManager.getMessage(messages[6]));
			
			contentInfo = (org.mozilla.jss.pkcs7.ContentInfo) org.mozilla.jss.pkcs7.ContentInfo.getTemplate().decode(contentStream);	
		}finally{
			if (contentStream != null)
				try {
					contentStream.close();
				} catch (Exception ex) {
					// błąd zamknięcia strumienia jest pomijany
				}
		}
		
		final SignedData safeDataContent = ((SignedData) contentInfo.getInterpretedContent());

		Log.log(MessageManager.getMessage(messages[14]));
		Log.log(MessageManager.getMessage(messages[4]));
		final IssuerAndSerialNumber sid = new IssuerAndSerialNumber(signingProperties.getKeyCertInfo().getCertDecoded().getInfo().getIssuer(), signingProperties.getKeyCertInfo().getCertDecoded().getInfo().getSerialNumber());
		
		//dodaj certyfikat nowego podpisującego
		safeDataContent.getCertificates().addElement(signingProperties.getKeyCertInfo().getCertDecoded());

		final SET safeSignatures = safeDataContent.getSignerInfos();
		final SignerInfo signedData = (SignerInfo) safeSignatures.elementAt(0);
		
		final SupportedDigestAlgorithm saDigest = SupportedDigestAlgorithm.fromOid((signedData.getDigestAlgorithm()).toOID());
		
		Log.log(MessageManager.getMessage(messages[11]));
		
		for (int licznik = 0; licznik<signedData.getAuthenticatedAttributes().size(); licznik++)
		{
			final org.mozilla.jss.pkcs7.Attribute encapCont = ((org.mozilla.jss.pkcs7.Attribute) signedData.getAuthenticatedAttributes().elementAt(licznik));
			
			if (encapCont.getType().equals(tagOidWymagany)){
				final org.mozilla.jss.asn1.ASN1Value eContent = encapCont.getValues().elementAt(0);
				
				final ByteArrayOutputStream errorBuffer = new ByteArrayOutputStream();
				eContent.encode(errorBuffer);
				errorBuffer.close();
				
				final OCTET_STRING dokumentontentObject = (OCTET_STRING) org.mozilla.jss.asn1.ASN1Util.decode(OCTET_STRING.getTemplate(), errorBuffer.toByteArray());
				referenceHash = dokumentontentObject.toByteArray();
			}
			else if (encapCont.getType().equals(tagOidZnaleziony)){
				final SET eContent = encapCont.getValues();
				
				//dekoduj tekst
				final ByteArrayOutputStream errorBuffer = new ByteArrayOutputStream();
				eContent.elementAt(0).encode(errorBuffer);
				errorBuffer.close();
				
				final OCTET_STRING dokumentontentObject = (OCTET_STRING) org.mozilla.jss.asn1.ASN1Util.decode(OCTET_STRING.getTemplate(), errorBuffer.toByteArray());
				tekstPodpisywany = new String(dokumentontentObject.toByteArray());
			}
		}
		
		if (referenceHash == null)
			throw new Exception(MessageManager.getMessage(messages[5]));
		
		//weryfikujemy skrót wyliczony z zawartości do podpisania ze skrótem wpisanym do koperty
		if (customOptions != 0 || originalSource != null) {
			final byte[] dokumentontentHash = DataReader.computeDigest(originalSource, saDigest);
			if (!ByteUtils.areEqual(referenceHash, dokumentontentHash))
				throw new Exception(MessageManager.getMessage(messages[15]));
		}
		if (customOptions == 0)
			Log.log(MessageManager.getMessage(messages[3]));
		
		//generuj nowe atrybuty uwierzytelnione
		final SET authAttrs = buildSignedAttributes(referenceHash, signingProperties.getKeyCertInfo().getCertDecoded(), tekstPodpisywany);

		//skrót atrybutów
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		authAttrs.encode(baos);
		final byte[] hash = signingProperties.getPublicProvider().hashMessage(baos.toByteArray(), signingProperties.getDigestAlgorithm());
		
		//podpisujemy
		notifyStart(1);
		Log.log(MessageManager.getMessage(messages[0]));
		final byte[] signature = signingProperties.getKeyCertInfo().getPrivateProvider().signData(hash, signingProperties.getDigestAlgorithm(), signingProperties.getKeyCertInfo(), passwordContainer);
		Log.log(MessageManager.getMessage(messages[12]));
		notifyEnd(1);

		//generuj nowe informacje o podpisującym
		final org.mozilla.jss.pkix.primitive.AlgorithmIdentifier insideContentInfo = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(saDigest.getOid(), new NULL());
		
		final INTEGER version = new INTEGER(1L);
		final SET unauthAttrs = new SET();
		final org.mozilla.jss.pkix.primitive.AlgorithmIdentifier contentInfo2 = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(messages[2]), new NULL());

		final SignerInfo newSignedData = CmsHelper.newSignerInfo(version, sid, insideContentInfo, authAttrs, contentInfo2, signature, unauthAttrs);
		
		processSignature(safeDataContent, newSignedData);
		
		safeSignatures.addElement(newSignedData);
		
		if (signingResult != null)
			signingResult.setAttributes(CertificateUtils.getAttributes(authAttrs));

		contentInfo = new org.mozilla.jss.pkcs7.ContentInfo(safeDataContent);

		notifyStart(2);
			
		//fizycznie zapisz plik
		if (customOptions != 0 || result.isURI()) {
			if (customOptions == 0)
				Log.log(MessageManager.getMessage(messages[13]));
			
			final OutputStream fileOutputStream = result.toStream();
			try{
				contentInfo.encode(fileOutputStream);
			}
			catch(final Exception ex){
				ex.printStackTrace();
			}
			
			if (customOptions != 0 || result.isServerStorage())
				DataWriter.writeData(result.getURI(), result.toBytes());
			
			fileOutputStream.close();
			
			final String signatureString = MessageFormat.format(MessageManager.getMessage(messages[10]), ByteUtils.toHexString(result.toBytes()));
			
			Log.log(signatureString);
			
			if (customOptions != 0)
				contentInfo.encode(result.toStream());
		}
		else
			contentInfo.encode(result.toStream());
		
		notifyEnd(2);
		Log.log(MessageManager.getMessage(messages[16]));
	}
	
	private static final String[] messages;
	
	static
	{
		final String[] decoded = new String[17];
		int count = 0;
		// dwa bloki napisów z prefiksem długości, każdy kodowany własnym kluczem XOR
		String encoded = "";
		int end = encoded.length();
		int partLength = '\u000f';
		int position = -1;
		int key = 77;
		boolean lastBlock = false;
		while (true)
		{
			position++;
			final char[] chars = encoded.substring(position, position + partLength).toCharArray();
			int counter = 0;
			do
			{
				final int mask;
				switch (counter % 7)
				{
				case 0:
					mask = 78;
					break;
				case 1:
					mask = 47;
					break;
				case 2:
					mask = 52;
					break;
				case 3:
					mask = 124;
					break;
				case 4:
					mask = 10;
					break;
				case 5:
					mask = 56;
					break;
				default:
					mask = 111;
					break;
				}
				chars[counter] = (char) (chars[counter] ^ (key ^ mask));
				counter++;
			} while (counter < chars.length);
			
			decoded[count++] = new String(chars).intern();
			position += partLength;
			if (position < end)
			{
				partLength = encoded.charAt(position);
				continue;
			}
			if (lastBlock)
				break;
			lastBlock = true;
			encoded = "";
			end = encoded.length();
			partLength = '\u0014';
			position = -1;
			key = 13;
		}
		messages = decoded;
	}
}
