package pl.com.galmelix.i.signing;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.GregorianCalendar;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.codec.CertTemplate;
import pl.com.galmelix.codec.ChoiceValue;
import pl.com.galmelix.codec.ItemList;
import pl.com.galmelix.codec.SequenceValue;
import pl.com.galmelix.asn1.EssCertId;
import pl.com.galmelix.asn1.PairSequence;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.signing.DocumentSigner;
import pl.com.galmelix.transport.TransportSource;
import pl.com.galmelix.transport.UriTransport;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.sign.SignatureDocument;

public class CmsSigner3 extends DocumentSigner{

	private static final String[] strings4;

	// Decodes the packed string table: two blocks of length-prefixed segments, each XOR-ed with its own key
	static {
		String[] decoded = new String[17];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char segmentLength = '\u0015';
		int position = -1;
		int key = 95;
		boolean lastBlock = false;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:	mask = 121;	break;
					case 1:	mask = 27;	break;
					case 2:	mask = 57;	break;
					case 3:	mask = 85;	break;
					case 4:	mask = 19;	break;
					case 5:	mask = 80;	break;
					default:	mask = 51;	break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += segmentLength) < packedLength) {
				segmentLength = packed.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			lastBlock = true;
			packed = "";
			packedLength = "".length();
			segmentLength = '\u0005';
			position = -1;
			key = 7;
		}
		strings4 = decoded;
	}

	private SET buildSignedAttributes(byte[] paramArrayOfByte, Certificate paramCertificate, Date paramDate)
			throws Exception
		{
			Log.log(MessageManager.getMessage(strings4[7]));

			SET localac = new SET();

			SET localac1 = new SET();
			localac1.addElement(new OBJECT_IDENTIFIER(strings4[0]));
			localac.addElement(new Attribute(new OBJECT_IDENTIFIER(strings4[6]), localac1));

			SET localac2 = new SET();
			localac2.addElement(new OCTET_STRING(paramArrayOfByte));
			localac.addElement(new Attribute(new OBJECT_IDENTIFIER(strings4[2]), localac2));

			SET localac3 = new SET();
			localac3.addElement(new IssuerAndSerialNumber(paramCertificate.getInfo().getIssuer(), paramCertificate.getInfo().getSerialNumber()));
			localac.addElement(new Attribute(new OBJECT_IDENTIFIER(strings4[11]), localac3));

			SET localac4 = new SET();
			localac4.addElement(new UTCTime(new GregorianCalendar().getTime()));
			localac.addElement(new Attribute(new OBJECT_IDENTIFIER(strings4[4]), localac4));

			SET localac5 = new SET();
			ChoiceValue localChoiceValue = new ChoiceValue(4, paramCertificate.getInfo().getIssuer());
			SEQUENCE localad = new SEQUENCE();
			localad.addElement(localChoiceValue);
			PairSequence localValueSet = new PairSequence(localad, paramCertificate.getInfo().getSerialNumber());

			byte[] arrayOfByte = new PublicProvider().hashMessage(ASN1Util.encode(paramCertificate), SupportedDigestAlgorithm.SHA1);
			EssCertId localCertIdEntry = new EssCertId(new OCTET_STRING(arrayOfByte), localValueSet);
			SEQUENCE localad1 = new SEQUENCE();
			localad1.addElement(localCertIdEntry);
			localac5.addElement(new ItemList(localad1));

			localac.addElement(new Attribute(new OBJECT_IDENTIFIER(strings4[12]), localac5));

			SET localac6 = new SET();
			OBJECT_IDENTIFIER localObjectIdentifier = new OBJECT_IDENTIFIER(strings4[9]);
			localac6.addElement(new SequenceValue(localObjectIdentifier));
			localac.addElement(new Attribute(new OBJECT_IDENTIFIER(strings4[10]), localac6));

			Log.log(MessageManager.getMessage(strings4[8]));

			return localac;
		}

	public byte[] encodeSignedData(CertTemplate paramCertTemplate)
			throws PasswordException, Exception
		{
			Certificate localCertificate = this.signingProperties.getKeyCertInfo().getCertDecoded();

			ContentInfo localc = new ContentInfo(new OBJECT_IDENTIFIER(strings4[16]), paramCertTemplate);

			AlgorithmIdentifier locald1 = new AlgorithmIdentifier(SupportedDigestAlgorithm.SHA1.getOid(), new NULL());

			SET localac1 = new SET();
			localac1.addElement(locald1);

			SET localac2 = buildSignedAttributes(this.signingProperties.getPublicProvider().hashMessage(ASN1Util.encode(paramCertTemplate), SupportedDigestAlgorithm.SHA1), localCertificate, paramCertTemplate.getTrailer().toDate());

			ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
			localac2.encode(localByteArrayOutputStream);
			byte[] arrayOfByte = this.signingProperties.getPublicProvider().hashMessage(localByteArrayOutputStream.toByteArray(), SupportedDigestAlgorithm.SHA1);

			SEQUENCE localad1 = new SEQUENCE();
			localad1.addElement(new INTEGER(1L));
			localad1.addElement(new IssuerAndSerialNumber(localCertificate.getInfo().getIssuer(), localCertificate.getInfo().getSerialNumber()));
			localad1.addElement(locald1);

			localad1.addElement(new Tag(0L), localac2);

			localad1.addElement(new AlgorithmIdentifier(new OBJECT_IDENTIFIER(strings4[1]), new NULL()));

			notifyStart(1);
			Log.log(MessageManager.getMessage(strings4[5]));
			byte[] arrayOfByte1 = this.signingProperties.getKeyCertInfo().getPrivateProvider().signData(arrayOfByte, SupportedDigestAlgorithm.SHA1, this.signingProperties.getKeyCertInfo(), passwordContainer);

			Log.log(MessageManager.getMessage(strings4[13]));
			notifyEnd(1);
			localad1.addElement(new OCTET_STRING(arrayOfByte1));

			SET localac3 = new SET();
			localac3.addElement(localad1);

			SignedData localu = new SignedData(localac1, localc, null, null, localac3);
			ContentInfo localc1 = new ContentInfo(localu);

			ByteArrayOutputStream localByteArrayOutputStream1 = new ByteArrayOutputStream();
			localc1.encode(localByteArrayOutputStream1);

			return localByteArrayOutputStream1.toByteArray();
		}

	public byte[] sign(CertTemplate paramCertTemplate, SigningProperties paramSigningProperties)
			throws PasswordException, Exception
		{
			this.signingProperties = paramSigningProperties;

			Log.log(MessageManager.getMessage(strings4[14]));

			byte[] arrayOfByte = encodeSignedData(paramCertTemplate);
			notifyStart(2);
			notifyEnd(2);
			Log.log(MessageManager.getMessage(strings4[3]));
			return arrayOfByte;
		}

	@Override
	public void signStreamsWithProperties(TransportSource paramResourceSource, UriTransport paramResourceBuffer, SigningProperties paramSigningProperties)
			throws PasswordException, Exception
		{
			XMLDecoder localXMLDecoder = new XMLDecoder();

			byte[] arrayOfByte1 = DataReader.readAll(paramResourceSource);

			CertTemplate localCertTemplate = CertTemplate.fromXml(SignatureDocument.parse(localXMLDecoder.decode(arrayOfByte1).getDocumentElement()));

			byte[] arrayOfByte2 = sign(localCertTemplate, paramSigningProperties);

			paramResourceBuffer.openOutputStream().write(arrayOfByte2);
		}
}
