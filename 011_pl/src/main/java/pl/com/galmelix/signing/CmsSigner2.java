/*
 * Turns an XML document into a CMS SignedData structure with signed attributes and returns its
 * encoded bytes. signStreamsWithProperties reads the source, parses the XML into an AsnRecord and
 * passes it to sign. sign stores the properties in the inherited signingProperties field, which
 * signMessage then reads, so it must be set first. signMessage hashes the content, builds the
 * signed attributes, hashes their encoding, has the private provider sign that hash and wraps the
 * SignerInfo in SignedData and an outer ContentInfo. The static STRINGS table supplies the log
 * message keys and the OID strings used throughout.
 */
package pl.com.galmelix.signing;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.GregorianCalendar;

import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;

import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.encoding.AlgorithmId;
import pl.com.galmelix.encoding.AsnRecord;
import pl.com.galmelix.asn1.EssCertId;
import pl.com.galmelix.asn1.OptionalPairSequence;
import pl.com.galmelix.asn1.ItemList;
import pl.com.galmelix.encoding.PairSequence;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportSource;
import pl.com.galmelix.transport.UriTransport;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.signature.XmlSignature;

/**
 * Podpisuje dokumenty, tworzac strukture CMS SignedData z atrybutami
 * podpisanymi.
 */
public class CmsSigner2 extends DocumentSigner
{
	/**
	 * Filled once by the static initializer; each index is either a MessageManager key or an OID
	 * string passed to OBJECT_IDENTIFIER.
	 */
	private static final String[] STRINGS;

	static
	{
// Dekodowanie tablicy napisow: dwa spakowane lancuchy segmentow
// poprzedzonych dlugoscia, kazdy znak maskowany XOR zaleznie od pozycji.
		String[] strings = new String[17];
		// Next free slot in the array of 17 entries; the decoded entries are stored in order, so
		// an entry's index is its position in the packed data.
		int count = 0;
		String packed = "";
		// XORed with the per-position mask, so the effective key at index 0 of the first part is
		// 88 ^ 21 = 77.
		int baseKey = 88;
		int segmentLength = '\u001f';
		// Starts at -1 because the loop increments it before each substring, so the first segment
		// begins at 0 and later segments skip their length character.
		int position = -1;
		boolean lastPart = false;
		while (true)
		{
			position++;
			char[] chars = packed.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do
			{
				int mask;
				// The mask repeats every seven characters, so characters at the same position
				// modulo 7 share a key within one part.
				switch (index % 7)
				{
					case 0:
						mask = 21;
						break;
					case 1:
						mask = 68;
						break;
					case 2:
						mask = 19;
						break;
					case 3:
						mask = 88;
						break;
					case 4:
						mask = 18;
						break;
					case 5:
						mask = 34;
						break;
					default:
						mask = 73;
						break;
				}
				chars[index] = (char) (chars[index] ^ (baseKey ^ mask));
				index++;
			}
			while (index < chars.length);
			// Interning lets equal decoded strings share one instance.
			strings[count++] = new String(chars).intern();
			position += segmentLength;
			// After a segment, position points at the character holding the next segment's length.
			if (position < packed.length())
			{
				segmentLength = packed.charAt(position);
			}
			else if (!lastPart)
			{
				// When the first packed string is exhausted, decoding restarts on a second one
				// with its own key and first length; lastPart limits this to two parts.
				packed = "";
				baseKey = 47;
				segmentLength = '!';
				position = -1;
				lastPart = true;
			}
			else
			{
				break;
			}
		}
		STRINGS = strings;
	}

	/**
	 * Definiuje atrybuty obrazu dokumentu. Atrybuty s¹ do³¹czane do podpisu.
	 * 
	 * @param digestedData
	 *            Skrot przetwarzanego dokumentu.
	 * @param certificate
	 *            Certyfikat s³u¿¹cy do podpisu dokumentu.
	 * @param signDate
	 *            Data utworzenia sygnatury.
	 * @param digestAlgorithm
	 *            Algorytm skrotu.
	 * @return Zbiór atrybutów obrazu dokumentu.
	 * @throws Exception
	 *             Wszystkie mo¿liwe do wyst¹pienia wyj¹tki.
	 */
	private SET buildSignedAttributes(byte[] digestedData,
			org.mozilla.jss.pkix.cert.Certificate certificate, Date signDate, SupportedDigestAlgorithm digestAlgorithm) throws Exception
	{
		Log.log(MessageManager.getMessage(STRINGS[0]));
		int q;
		// A result of zero adds the digest-request attribute in the SHA1 branch as well.
		q = DocumentSigner.getModeOffset();
		
		SET signedAttrSet
			= new SET();

// Atrybut z identyfikatorem obiektu.
		SET contentTypeSet
			= new SET();
		contentTypeSet.addElement(
				new OBJECT_IDENTIFIER(STRINGS[6]));
		signedAttrSet.addElement(
				new org.mozilla.jss.pkcs7.Attribute(
						new OBJECT_IDENTIFIER(STRINGS[8]), contentTypeSet));

// Atrybut ze skrotem dokumentu.
		SET digestSet
			= new SET();
		// digestedData is the hash of the encoded content, computed by signMessage with the same
		// digest algorithm.
		digestSet.addElement(new OCTET_STRING(
				digestedData));
		signedAttrSet.addElement(
				new org.mozilla.jss.pkcs7.Attribute(
						new OBJECT_IDENTIFIER(STRINGS[13]), digestSet));

// Atrybut z wystawca i numerem seryjnym certyfikatu.
		SET issuerSerialSet
			= new SET();
		// Holds the same issuer and serial number that are later placed in the SignerInfo.
		issuerSerialSet.addElement(
				new IssuerAndSerialNumber(
						certificate.getInfo().getIssuer(),
						certificate.getInfo().getSerialNumber()));
		signedAttrSet.addElement(
				new org.mozilla.jss.pkcs7.Attribute(
						new OBJECT_IDENTIFIER(STRINGS[5]),
						issuerSerialSet));

// Atrybut z czasem utworzenia podpisu.
		SET signingTimeSet
			= new SET();
		// The signing time is taken from the clock at the moment of the call.
		signingTimeSet.addElement(
				new UTCTime(new GregorianCalendar().getTime()));
		signedAttrSet.addElement(
				new org.mozilla.jss.pkcs7.Attribute(
						new OBJECT_IDENTIFIER(STRINGS[2]),
						signingTimeSet));
		
// Identyfikator certyfikatu: dla SHA1 skrot SHA1 certyfikatu z wystawca i numerem seryjnym,
// w innym wypadku postac zalezna od algorytmu skrotu.
		SET timestamp
			= new SET();

	    // For SHA1, the certificate identifier holds the SHA1 hash of the DER-encoded certificate
	    // together with an issuer and serial pair.
	    if (digestAlgorithm==SupportedDigestAlgorithm.SHA1)
	    {
			AlgorithmId algId
				= new AlgorithmId(4, certificate.getInfo().getIssuer());
			SEQUENCE algSeq
				= new SEQUENCE();
			algSeq.addElement(algId);
			pl.com.galmelix.asn1.PairSequence issuerSerial
				= new pl.com.galmelix.asn1.PairSequence(algSeq, certificate.getInfo().getSerialNumber());
			EssCertId basicDi
				= new EssCertId(
						new OCTET_STRING(
								new PublicProvider().hashMessage(org.mozilla.jss.asn1.ASN1Util.encode(certificate), SupportedDigestAlgorithm.SHA1)),
						issuerSerial);
			SEQUENCE sequenceBit
				= new SEQUENCE();
			sequenceBit
				.addElement(basicDi);
		
			// The same timestamp SET object is passed to this attribute and, when q is zero, to
			// the one added below.
			timestamp
				.addElement(new ItemList(sequenceBit));
		
			signedAttrSet.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(
				STRINGS[9]),
				timestamp));	
	
			if (q==0)
			{	
				SEQUENCE requestSequence
					= new SEQUENCE();
				requestSequence
					.addElement(TimeStampUtils.buildDigestRequest(certificate, digestAlgorithm));
			
				timestamp
					.addElement(new PairSequence(requestSequence));
		
				signedAttrSet.addElement(
						new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(STRINGS[11]), timestamp));
			}
	    }
	    else
	    {
			// Other algorithms get only the digest-request attribute and no EssCertId.
			SEQUENCE requestSequence
				= new SEQUENCE();
			requestSequence
				.addElement(TimeStampUtils.buildDigestRequest(certificate, digestAlgorithm));
		
			timestamp
				.addElement(new PairSequence(requestSequence));
	
			signedAttrSet.addElement(
					new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(STRINGS[11]), timestamp));	
	    	
	    }

		
		
// Atrybut zawierajacy identyfikator obiektu.
		SET term
			= new SET();
		// Wraps a single OID in an OptionalPairSequence and stores it as the value of the last
		// signed attribute.
		OptionalPairSequence termSet
			= new OptionalPairSequence(new OBJECT_IDENTIFIER(STRINGS[4]));
		term.addElement(termSet);
		signedAttrSet.addElement(
				new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(STRINGS[3]), term));

		Log.log(MessageManager.getMessage(STRINGS[7]));
		return signedAttrSet;
	}


	///////////////////////////////////////////////////////////////////////////


	public byte[] signMessage(AsnRecord content) throws PasswordException,
 		Exception
	{
		
// Pobierz interesuj¹ce informacje.
		org.mozilla.jss.pkix.cert.Certificate certificate
			= signingProperties.getKeyCertInfo().getCertDecoded();

		// One algorithm is used for the content hash, the attribute hash, both digest
		// AlgorithmIdentifiers and signData.
		SupportedDigestAlgorithm digestAlgorithm
			= signingProperties.getDigestAlgorithm();

// Utwórz zawartoœæ komunikatu.
		org.mozilla.jss.pkcs7.ContentInfo contentInfo
			= new org.mozilla.jss.pkcs7.ContentInfo(new OBJECT_IDENTIFIER(STRINGS[1]), content);

// Utwórz podstawowe atrybuty sygnatury.
		org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestAlgId
			= new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
					digestAlgorithm.getOid(), new NULL());
		// Becomes the digestAlgorithms field of SignedData and lists the one algorithm used.
		SET digestAlgIdSet
			= new SET();
		digestAlgIdSet.addElement(digestAlgId);
		// Placed after the signed attributes, as the signature algorithm field of the SignerInfo.
		org.mozilla.jss.pkix.primitive.AlgorithmIdentifier signedAlgId
			= createDigestAlgorithmId(signingProperties);

// Utwórz zbiór atrybutów sygnatury.
		SET signedAttributes
			= buildSignedAttributes(
					signingProperties.getPublicProvider().hashMessage(
							org.mozilla.jss.asn1.ASN1Util.encode(content),
							digestAlgorithm),
					certificate,
					content.getSignature().toDate(),
					digestAlgorithm);

// Przygotuj zbiór atrybutów do obliczenia ich skrótu.
		ByteArrayOutputStream output
			= new ByteArrayOutputStream();
		// The attributes are hashed in their plain SET encoding, while the SignerInfo carries them
		// under the [0] tag, as CMS requires.
		signedAttributes.encode(output);

// Oblicz skrót atrybutów.
		byte[] attrHash
			= signingProperties.getPublicProvider().hashMessage(
					output.toByteArray(), digestAlgorithm);

// Utwórz informacje o podpisie.
		SEQUENCE signerInfoElement
			= new SEQUENCE();
		// Version 1 goes with identifying the signer by issuer and serial number.
		signerInfoElement.addElement(new INTEGER(1L));
		signerInfoElement.addElement(new IssuerAndSerialNumber(
				certificate.getInfo().getIssuer(),
						certificate.getInfo().getSerialNumber()));
		signerInfoElement.addElement(digestAlgId);


		// Adds signedAttributes to the sequence under context tag [0].
		signerInfoElement.addElement(new Tag(0L), signedAttributes);

		signerInfoElement.addElement(signedAlgId);

// Wygeneruj podpis.
		notifyStart(1);
		Log.log(MessageManager.getMessage(STRINGS[10]));
		// The private provider receives the attribute hash rather than the raw attributes, along
		// with the key info and passwordContainer.
		byte[] signature
			= signingProperties.getKeyCertInfo().getPrivateProvider().signData(
					attrHash,
					digestAlgorithm,
					signingProperties.getKeyCertInfo(),
					passwordContainer);
		Log.log(MessageManager.getMessage(STRINGS[12]));

		notifyEnd(1);
		
// Zbierz caloœæ do kupy.
		signerInfoElement.addElement(new OCTET_STRING(signature));


		SET signerInfos
			= new SET();
		signerInfos.addElement(signerInfoElement);

		// Certificates and CRLs are passed as null, so neither is embedded in the result.
		org.mozilla.jss.pkcs7.SignedData signedData
			= new org.mozilla.jss.pkcs7.SignedData(
					digestAlgIdSet,
					contentInfo,
					null,
					null,
					signerInfos);

		org.mozilla.jss.pkcs7.ContentInfo signature1
			= new org.mozilla.jss.pkcs7.ContentInfo(signedData);

		// A fresh stream is used so that the encoded attributes are not mixed into the result.
		output = new ByteArrayOutputStream();
		signature1.encode(output);
		return output.toByteArray();
	}


	public byte[] sign(AsnRecord content, SigningProperties properties) throws
			PasswordException, Exception
	{
		// signMessage reads signingProperties, so it must be assigned before the call.
		this.signingProperties = properties;
// Utwórz strukturê CMS.
		Log.log(MessageManager.getMessage(STRINGS[14]));
		byte[] signedMessage				
			= signMessage(content);
			
		// Phase 2 is opened and closed with no work between the two calls.
		notifyStart(2);
		notifyEnd(2);

		Log.log(MessageManager.getMessage(STRINGS[15]));
		return signedMessage;
	}

	@Override
	public void signStreamsWithProperties(
			TransportSource source,
			UriTransport target,
			SigningProperties properties) throws PasswordException, Exception
	{
		XMLDecoder decoder
			= new XMLDecoder();
		
		// Loads the whole source into memory before parsing.
		byte[] content = DataReader.readAll(source);
		// Decodes the XML, parses its root element into an XmlSignature and converts it into the
		// AsnRecord to be signed.
		byte [] signedData = sign(
				AsnRecord.fromXml(
						XmlSignature.parse(decoder.decode(content).getDocumentElement())), 
								properties);
			
		// The whole encoded ContentInfo is written in a single call to the target's output stream.
		target.openOutputStream().write(signedData);
	}
}
