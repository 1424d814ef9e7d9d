package pl.com.galmelix.signing;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.text.MessageFormat;

import org.mozilla.jss.asn1.R;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.pkcs12.o;
import org.mozilla.jss.pkcs12.u;
import org.mozilla.jss.pkcs12.w;

import pl.com.galmelix.cms.AttributeConverter;
import pl.com.galmelix.cms.SignerIdentifier;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.LogUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataSource;
import pl.com.galmelix.transport.DataTarget;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.xml.XmlOption;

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
		final DataSource initialSource = new DataSource(uriFinal);
		DataSource resultTarget = null;
		
		if (uriInitial != null)
			resultTarget = new DataSource(uriInitial);
		
		signDocument(resultTarget, initialSource, new DataTarget(uriFinal), signingProperties);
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
	public void signDocument(final DataSource originalSource, final DataSource initialSource, final DataTarget result, final SigningProperties signingProperties) throws PasswordException, Exception
	{
		LogUtils.log(MessageManager.getMessage(messages[8]));
		this.properties = signingProperties;
		
		InputStream contentStream = null;
		final T tagOidWymagany = new T(messages[7]);
		final T tagOidZnaleziony = new T(messages[9]);
		
		String tekstPodpisywany = null;
		
		byte[] referenceHash = null;
	
		final XmlOption[] customOptions = getOptions();
		
		LogUtils.log(MessageManager.getMessage(messages[1]));
		org.mozilla.jss.c.c contentInfo = null;
		
		try{
			contentStream = DataReader.open(initialSource);
			LogUtils.log(MessageManager.getMessage(messages[6]));
			
			contentInfo = (org.mozilla.jss.c.c) org.mozilla.jss.asn1.i.a(org.mozilla.jss.c.c.g(), contentStream);	
		}finally{
			if (contentStream != null)
				try {
					contentStream.close();
				} catch (Exception ex) {
					// błąd zamknięcia strumienia jest pomijany
				}
		}
		
		final u safeDataContent = ((u) contentInfo.d());

		LogUtils.log(MessageManager.getMessage(messages[14]));
		LogUtils.log(MessageManager.getMessage(messages[4]));
		final o sid = new o(properties.getKeyCertInfo().getCertDecoded().e().d(), properties.getKeyCertInfo().getCertDecoded().e().b());
		
		//dodaj certyfikat nowego podpisującego
		safeDataContent.e().a(properties.getKeyCertInfo().getCertDecoded());

		final ac safeSignatures = safeDataContent.i();
		final w signedData = (w) safeSignatures.a(0);
		
		final SupportedDigestAlgorithm saDigest = SupportedDigestAlgorithm.fromOid((signedData.f()).a());
		
		LogUtils.log(MessageManager.getMessage(messages[11]));
		
		for (int licznik = 0; licznik<signedData.h().a_4(); licznik++)
		{
			final org.mozilla.jss.c.a encapCont = ((org.mozilla.jss.c.a) signedData.h().a(licznik));
			
			if (encapCont.a_4().equals(tagOidWymagany)){
				final org.mozilla.jss.asn1.j eContent = encapCont.b().a(0);
				
				final ByteArrayOutputStream errorBuffer = new ByteArrayOutputStream();
				eContent.a(errorBuffer);
				errorBuffer.close();
				
				final V dokumentontentObject = (V) org.mozilla.jss.asn1.i.a(V.d(), errorBuffer.toByteArray());
				referenceHash = dokumentontentObject.a_4();
			}
			else if (encapCont.a_4().equals(tagOidZnaleziony)){
				final ac eContent = encapCont.b();
				
				//dekoduj tekst
				final ByteArrayOutputStream errorBuffer = new ByteArrayOutputStream();
				eContent.a(0).a(errorBuffer);
				errorBuffer.close();
				
				final V dokumentontentObject = (V) org.mozilla.jss.asn1.i.a(V.d(), errorBuffer.toByteArray());
				tekstPodpisywany = new String(dokumentontentObject.a_4());
			}
		}
		
		if (referenceHash == null)
			throw new Exception(MessageManager.getMessage(messages[5]));
		
		//weryfikujemy skrót wyliczony z zawartości do podpisania ze skrótem wpisanym do koperty
		if (customOptions == null || originalSource != null) {
			final byte[] dokumentontentHash = DataReader.read(originalSource, saDigest, null);
			if (!ByteUtils.areEqual(referenceHash, dokumentontentHash))
				throw new Exception(MessageManager.getMessage(messages[15]));
		}
		if (customOptions != null)
			LogUtils.log(MessageManager.getMessage(messages[3]));
		
		//generuj nowe atrybuty uwierzytelnione
		final ac authAttrs = buildAuthenticatedAttributes(referenceHash, properties.getKeyCertInfo().getCertDecoded(), tekstPodpisywany);

		//skrót atrybutów
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		authAttrs.a(baos);
		final byte[] hash = properties.getPublicProvider().hashMessage(baos.toByteArray(), properties.getDigestAlgorithm());
		
		//podpisujemy
		startStep(1);
		LogUtils.log(MessageManager.getMessage(messages[0]));
		final byte[] signature = properties.getKeyCertInfo().getPrivateProvider().signData(hash, properties.getDigestAlgorithm(), properties.getKeyCertInfo(), passwordHandler);
		LogUtils.log(MessageManager.getMessage(messages[12]));
		endStep(1);

		//generuj nowe informacje o podpisującym
		final org.mozilla.jss.d.c.d insideContentInfo = new org.mozilla.jss.d.c.d(saDigest.getOid(), new R());
		
		final ay version = new ay(1L);
		final ac unauthAttrs = new ac();
		final org.mozilla.jss.d.c.d contentInfo2 = new org.mozilla.jss.d.c.d(new T(messages[2]), new R());

		final w newSignedData = new w(version, new SignerIdentifier(sid), insideContentInfo, authAttrs, contentInfo2, signature, unauthAttrs);
		
		verifySignature(safeDataContent, newSignedData);
		
		safeSignatures.a(newSignedData);
		
		if (customOptions == null || signingResult != null)
			signingResult.setAttributes(AttributeConverter.convert(authAttrs, signedData));

		contentInfo = new org.mozilla.jss.c.c(safeDataContent);

		startStep(2);
			
		//fizycznie zapisz plik
		if (customOptions == null || result.isBuffered()) {
			if (customOptions != null)
				LogUtils.log(MessageManager.getMessage(messages[13]));
			
			final OutputStream fileOutputStream = result.getOutputStream();
			try{
				contentInfo.a(fileOutputStream);
			}
			catch(final Exception ex){
				ex.printStackTrace();
			}
			
			if (customOptions == null || result.isWriteRequired())
				DataWriter.writeData(result.getData(), result.getTarget());
			
			fileOutputStream.close();
			
			final String signatureString = MessageFormat.format(MessageManager.getMessage(messages[10]), ByteUtils.toHexString(result.getData()));
			
			LogUtils.log(signatureString);
			
			if (customOptions == null)
				contentInfo.a(result.getOutputStream());
		}
		else
			contentInfo.a(result.getOutputStream());
		
		endStep(2);
		LogUtils.log(MessageManager.getMessage(messages[16]));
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
