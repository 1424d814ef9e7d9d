package pl.com.galmelix.crypto.common.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs7.SignerInfo;

import pl.com.galmelix.asn1.SignatureDocument;
import pl.com.galmelix.certificate2.CodedEngineException;
import pl.com.galmelix.certificate2.SignatureUtils;
import pl.com.galmelix.certificate2.TimeStampingClient;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.wrappers.TimeStampInfoWrapper;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.xml.element4.ComplexItem;
import pl.com.galmelix.xml.element4.RegistryElement;
import pl.com.galmelix.xml.element4.Signature;
import pl.com.galmelix.xml.element4.Template;
import pl.com.galmelix.xml.document.XadesSignature;
import pl.com.galmelix.xml.signing.SignatureConverter;

public class CertificateUtils {

	/**
	 * Metoda zwraca zawartość wskazanego elementu z listy przycisków podpisu, zdekodowaną z base64.
	 * Element rozpoznawany jest po identyfikatorze albo po skrócie SHA-1 jego zawartości zapisanym
	 * w base64. Gdy identyfikator jest pusty (null), zwracany jest pierwszy element.
	 *
	 * @param xadesSignature	- podpis dokumentu
	 * @param identifier		- identyfikator elementu lub skrót jego zawartości
	 * @return	- zawartość elementu
	 * @throws NoSuchFieldException gdy element nie został znaleziony
	 * @throws ProviderException
	 */
	public static byte[] findXmlBinary(XadesSignature xadesSignature, String identifier) throws NoSuchFieldException, ProviderException {
		Signature signature = SignatureConverter.toSignature(xadesSignature);
		PublicProvider provider = new PublicProvider();
		Object object = null;
		Template template = null;

		if (signature.getObject() != null) {
			object = signature.getObject();
		}
		if (object != null) {
			template = ((ComplexItem) object).getSubItem();
		}
		if (template == null) {
			throw new NoSuchFieldException(labels[0]);
		}
		if (template.getButtons() != null) {
			for (int i = 0; i < signature.getObject().getSubItem().getButtons().size(); i++) {
				RegistryElement registry = (RegistryElement) signature.getObject().getSubItem().getButtons().get(i);
				if (identifier == null || identifier.equals(registry.getCategory().getIdentifier())) {
					return provider.b64ToBin(registry.getCategory().getValue());
				}
				String hash = provider.binToB64(provider.hashMessage(registry.getCategory().getValue().getBytes(), SupportedDigestAlgorithm.SHA1));
				if (identifier.equals(hash)) {
					return provider.b64ToBin(registry.getCategory().getValue());
				}
			}
		}
		throw new NoSuchFieldException(labels[0]);
	}

	/**
	 * Metoda parsuje znacznik czasu do postaci obiektu opisującego jego szczegóły.
	 *
	 * @param timeStamp	- znacznik czasu zarejestrowanego dokumentu
	 * @return	- szczegóły znacznika czasu
	 * @throws CodedEngineException
	 */
	public static TimeStampInfoWrapper parseCertificateInfo(byte[] timeStamp) throws CodedEngineException {
		return TimeStampingClient.readTimeStampInfoBytes(timeStamp);
	}

	/**
	 * Metoda zwraca wartość atrybutu o wskazanym indeksie, jeżeli jego typ odpowiada szukanemu
	 * identyfikatorowi OID. Wartość typu OCTET STRING zwracana jest bez opakowania, każda inna
	 * w postaci zakodowanej. Gdy atrybut nie zostanie znaleziony, zwracany jest null.
	 *
	 * @param certificate	- obiekt z atrybutami
	 * @param oid			- indeks atrybutu w postaci tekstowej
	 * @return				- wartość atrybutu w postaci binarnej
	 * @throws EngineException gdy odczyt się nie powiedzie
	 */
	public static byte[] findAttributeValue(SignerInfo certificate, String oid) throws EngineException, InvalidBERException {
		try {
			OBJECT_IDENTIFIER id = new OBJECT_IDENTIFIER(labels[1]);
			SET attrArray = certificate.getUnauthenticatedAttributes();

			for (int i = 0; i < attrArray.size(); i++) {
				if (i == Integer.parseInt(oid)) {
					org.mozilla.jss.pkcs7.Attribute attrInfo = (org.mozilla.jss.pkcs7.Attribute) attrArray.elementAt(i);
					if (attrInfo.getType().equals(id)) {
						org.mozilla.jss.asn1.ASN1Value a_4 = attrInfo.getValues().elementAt(0);
						try {
							org.mozilla.jss.asn1.OCTET_STRING s = (org.mozilla.jss.asn1.OCTET_STRING) org.mozilla.jss.asn1.ASN1Util.decode(org.mozilla.jss.asn1.OCTET_STRING.getTemplate(), org.mozilla.jss.asn1.ASN1Util.encode(a_4));
							return s.toByteArray();
						}
						catch (Exception e) {
							// wartość nie jest typu OCTET STRING - zwracana jest w postaci zakodowanej
							ByteArrayOutputStream stream = new ByteArrayOutputStream();
							a_4.encode(stream);
							return stream.toByteArray();
						}
					}
				}
			}
			return null;
		}
		catch (Exception e) {
			throw new EngineException(labels[0], 1033);
		}
	}

	/**
	 * Metoda odczytuje informację na temat certyfikatu bezpośrednio z podpisanej struktury.
	 *
	 * @param token	- struktura, z której odczytywany jest certyfikat
	 * @return 		- wartości dekodowane z certyfikatu lub null
	 */
	public static TimeStampInfoWrapper readCertificateInfo(SignerInfo token) {
		TimeStampInfoWrapper certificate = null;

		try {
			org.mozilla.jss.pkcs7.ContentInfo content = token.p().d();
			OBJECT_IDENTIFIER type = new OBJECT_IDENTIFIER(labels[2]);
			if (content.getContentType().equals(type)) {
				org.mozilla.jss.pkix.cert.Certificate signer_info = SignatureUtils.findSignerInfo(token.p().e(), token.getIssuerAndSerialNumber());

				org.mozilla.jss.asn1.OCTET_STRING text = (org.mozilla.jss.asn1.OCTET_STRING) content.getInterpretedContent();
				ByteArrayInputStream stream = new ByteArrayInputStream(text.toByteArray());

				SignatureDocument document = (SignatureDocument) SignatureDocument.getTemplate().a(stream);
				if (document != null) {
					certificate = new TimeStampInfoWrapper();
					certificate.setCertificate(signer_info);
					certificate.setTime(document.getContent().a_4());
					certificate.setIssuer(signer_info.getInfo().getIssuer().getRFC1485());
					certificate.setSubject(signer_info.getInfo().getSubject().getRFC1485());
					certificate.setSerialNumber(signer_info.getInfo().getSerialNumber().toString());
				}
			}
		}
		catch (Exception exception) {
			exception.printStackTrace();
		}

		return certificate;
	}

	/**
	 * Metoda zwraca zawartość wskazanego wpisu podpisu, zdekodowaną z base64.
	 * Wpis rozpoznawany jest po identyfikatorze albo po skrócie SHA-1 jego zawartości zapisanym
	 * w base64. Gdy identyfikator jest pusty (null), zwracany jest pierwszy wpis.
	 *
	 * @param xadesSignature 	- podpis dokumentu
	 * @param identifier		- identyfikator wpisu lub skrót jego zawartości
	 * @return 					- obiekt binarny
	 * @throws NoSuchFieldException gdy wpis nie został znaleziony
	 * @throws ProviderException
	 */
	public static byte[] findEntryBinary(XadesSignature xadesSignature, String identifier) throws NoSuchFieldException, ProviderException {
		Object object = null;
		Template template = null;
		Signature signature = SignatureConverter.toSignature(xadesSignature);
		PublicProvider provider = new PublicProvider();

		if (signature.getObject() != null) {
			object = signature.getObject();
		}
		if (object != null) {
			template = ((ComplexItem) object).getSubItem();
		}
		if (template == null) {
			throw new NoSuchFieldException(labels[4]);
		}
		if (template.getEntries() != null) {
			for (int i = 0; i < signature.getObject().getSubItem().getEntries().size(); i++) {
				RegistryElement registry = (RegistryElement) signature.getObject().getSubItem().getEntries().get(i);
				if (identifier == null || identifier.equals(registry.getCategory().getIdentifier())) {
					return provider.b64ToBin(registry.getCategory().getValue());
				}
				String hash = provider.binToB64(provider.hashMessage(registry.getCategory().getValue().getBytes(), SupportedDigestAlgorithm.SHA1));
				if (identifier.equals(hash)) {
					return provider.b64ToBin(registry.getCategory().getValue());
				}
			}
		}
		throw new NoSuchFieldException(labels[4]);
	}

	/**
	 * Metoda zwraca identyfikatory elementów z listy przycisków podpisu. Dla elementu bez
	 * identyfikatora zwracany jest skrót SHA-1 jego zawartości zapisany w base64.
	 *
	 * @param xadesSignature 	- podpis dokumentu
	 * @return	- tablica identyfikatorów
	 * @throws NoSuchFieldException
	 * @throws ProviderException
	 */
	public static String[] listHashes(XadesSignature xadesSignature) throws NoSuchFieldException, ProviderException {
		Signature signature = SignatureConverter.toSignature(xadesSignature);
		Object object = null;
		Template template = null;
		ArrayList<String> identifiers = new ArrayList<>();
		PublicProvider provider = null;

		if (signature.getObject() != null) {
			object = signature.getObject();
		}
		if (object != null) {
			template = ((ComplexItem) object).getSubItem();
		}
		if (template != null) {
			if (template.getButtons() != null) {
				for (int i = 0; i < signature.getObject().getSubItem().getButtons().size(); i++) {
					RegistryElement registry = (RegistryElement) signature.getObject().getSubItem().getButtons().get(i);
					String category = registry.getCategory().getIdentifier();
					if (category == null) {
						provider = provider != null ? provider : new PublicProvider();
						category = provider.binToB64(provider.hashMessage(registry.getCategory().getValue().getBytes(), SupportedDigestAlgorithm.SHA1));
					}
					identifiers.add(category);
				}
			}
		}

		return identifiers.toArray(new String[identifiers.size()]);
	}

	/**
	 * Metoda zwraca indeksy atrybutów, których typ odpowiada szukanemu identyfikatorowi OID.
	 *
	 * @param timeStamp 	- obiekt z atrybutami
	 * @return	- tablica indeksów w postaci tekstowej
	 */
	public static String[] listMatchingIndices(SignerInfo timeStamp) {
		ArrayList<String> indices = new ArrayList<>();
		OBJECT_IDENTIFIER identifier = new OBJECT_IDENTIFIER(labels[3]);
		SET attrArray = timeStamp.getUnauthenticatedAttributes();

		if (attrArray != null) {
			for (int i = 0; i < attrArray.size(); i++) {
				boolean matches;
				org.mozilla.jss.pkcs7.Attribute attrInfo = (org.mozilla.jss.pkcs7.Attribute) attrArray.elementAt(i);
				matches = attrInfo.getType().equals(identifier);
				if (matches) {
					indices.add(String.valueOf(i));
				}
			}
		}

		return indices.toArray(new String[indices.size()]);
	}

	/**
	 * Metoda zwraca identyfikatory wpisów podpisu. Dla wpisu bez identyfikatora zwracany jest
	 * skrót SHA-1 jego zawartości zapisany w base64.
	 *
	 * @param xadesSignature 	- podpis dokumentu
	 * @return - lista identyfikatorów
	 * @throws NoSuchFieldException
	 * @throws ProviderException
	 */
	public static String[] listEntryHashes(XadesSignature xadesSignature) throws NoSuchFieldException, ProviderException {
		Signature signature = SignatureConverter.toSignature(xadesSignature);
		Object object = null;
		Template template = null;
		ArrayList<String> identifiers = new ArrayList<>();
		PublicProvider provider = null;

		if (signature.getObject() != null) {
			object = signature.getObject();
		}
		if (object != null) {
			template = ((ComplexItem) object).getSubItem();
		}
		if (template != null) {
			if (template.getEntries() != null) {
				for (int i = 0; i < signature.getObject().getSubItem().getEntries().size(); i++) {
					RegistryElement registry = (RegistryElement) signature.getObject().getSubItem().getEntries().get(i);
					String category = registry.getCategory().getIdentifier();
					if (category == null) {
						provider = provider != null ? provider : new PublicProvider();
						category = provider.binToB64(provider.hashMessage(registry.getCategory().getValue().getBytes(), SupportedDigestAlgorithm.SHA1));
					}
					identifiers.add(category);
				}
			}
		}

		return identifiers.toArray(new String[identifiers.size()]);
	}

	/** Teksty odkodowywane przy ładowaniu klasy */
	private static final String[] labels;
	static {
		String[] decoded = new String[5];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = '\u0014';
		int position = -1;
		int key = 4;
		boolean lastPart = false;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + partLength).toCharArray();
			// każdy znak części jest odkodowywany kluczem i maską zależną od pozycji
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 80;
						break;
					case 1:
						mask = 68;
						break;
					case 2:
						mask = 4;
						break;
					case 3:
						mask = 68;
						break;
					case 4:
						mask = 92;
						break;
					case 5:
						mask = 15;
						break;
					default:
						mask = 44;
						break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += partLength) < packedLength) {
				partLength = packed.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			partLength = '\u001a';
			position = -1;
			key = 59;
			lastPart = true;
		}
		labels = decoded;
	}
}
