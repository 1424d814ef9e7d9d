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

	private SET buildSignedAttributes(byte[] messageDigest, Certificate certificate, Date date)
			throws Exception
		{
			Log.log(MessageManager.getMessage(strings4[7]));

			SET attributes = new SET();

			SET contentTypeValues = new SET();
			contentTypeValues.addElement(new OBJECT_IDENTIFIER(strings4[0]));
			attributes.addElement(new Attribute(new OBJECT_IDENTIFIER(strings4[6]), contentTypeValues));

			SET digestValues = new SET();
			digestValues.addElement(new OCTET_STRING(messageDigest));
			attributes.addElement(new Attribute(new OBJECT_IDENTIFIER(strings4[2]), digestValues));

			SET issuerSerialValues = new SET();
			issuerSerialValues.addElement(new IssuerAndSerialNumber(certificate.getInfo().getIssuer(), certificate.getInfo().getSerialNumber()));
			attributes.addElement(new Attribute(new OBJECT_IDENTIFIER(strings4[11]), issuerSerialValues));

			SET timeValues = new SET();
			timeValues.addElement(new UTCTime(new GregorianCalendar().getTime()));
			attributes.addElement(new Attribute(new OBJECT_IDENTIFIER(strings4[4]), timeValues));

			SET certIdValues = new SET();
			ChoiceValue issuerName = new ChoiceValue(4, certificate.getInfo().getIssuer());
			SEQUENCE generalNames = new SEQUENCE();
			generalNames.addElement(issuerName);
			PairSequence issuerSerial = new PairSequence(generalNames, certificate.getInfo().getSerialNumber());

			byte[] certHash = new PublicProvider().hashMessage(ASN1Util.encode(certificate), SupportedDigestAlgorithm.SHA1);
			EssCertId certId = new EssCertId(new OCTET_STRING(certHash), issuerSerial);
			SEQUENCE certIds = new SEQUENCE();
			certIds.addElement(certId);
			certIdValues.addElement(new ItemList(certIds));

			attributes.addElement(new Attribute(new OBJECT_IDENTIFIER(strings4[12]), certIdValues));

			SET oidValues = new SET();
			OBJECT_IDENTIFIER objectIdentifier = new OBJECT_IDENTIFIER(strings4[9]);
			oidValues.addElement(new SequenceValue(objectIdentifier));
			attributes.addElement(new Attribute(new OBJECT_IDENTIFIER(strings4[10]), oidValues));

			Log.log(MessageManager.getMessage(strings4[8]));

			return attributes;
		}

	public byte[] encodeSignedData(CertTemplate content)
			throws PasswordException, Exception
		{
			Certificate certificate = this.signingProperties.getKeyCertInfo().getCertDecoded();

			ContentInfo contentInfo = new ContentInfo(new OBJECT_IDENTIFIER(strings4[16]), content);

			AlgorithmIdentifier digestAlgorithm = new AlgorithmIdentifier(SupportedDigestAlgorithm.SHA1.getOid(), new NULL());

			SET digestAlgorithms = new SET();
			digestAlgorithms.addElement(digestAlgorithm);

			SET signedAttributes = buildSignedAttributes(this.signingProperties.getPublicProvider().hashMessage(ASN1Util.encode(content), SupportedDigestAlgorithm.SHA1), certificate, content.getTrailer().toDate());

			ByteArrayOutputStream attributesOut = new ByteArrayOutputStream();
			signedAttributes.encode(attributesOut);
			byte[] attributesDigest = this.signingProperties.getPublicProvider().hashMessage(attributesOut.toByteArray(), SupportedDigestAlgorithm.SHA1);

			SEQUENCE signerInfo = new SEQUENCE();
			signerInfo.addElement(new INTEGER(1L));
			signerInfo.addElement(new IssuerAndSerialNumber(certificate.getInfo().getIssuer(), certificate.getInfo().getSerialNumber()));
			signerInfo.addElement(digestAlgorithm);

			signerInfo.addElement(new Tag(0L), signedAttributes);

			signerInfo.addElement(new AlgorithmIdentifier(new OBJECT_IDENTIFIER(strings4[1]), new NULL()));

			notifyStart(1);
			Log.log(MessageManager.getMessage(strings4[5]));
			byte[] signatureValue = this.signingProperties.getKeyCertInfo().getPrivateProvider().signData(attributesDigest, SupportedDigestAlgorithm.SHA1, this.signingProperties.getKeyCertInfo(), passwordContainer);

			Log.log(MessageManager.getMessage(strings4[13]));
			notifyEnd(1);
			signerInfo.addElement(new OCTET_STRING(signatureValue));

			SET signerInfos = new SET();
			signerInfos.addElement(signerInfo);

			SignedData signedData = new SignedData(digestAlgorithms, contentInfo, null, null, signerInfos);
			ContentInfo signedContentInfo = new ContentInfo(signedData);

			ByteArrayOutputStream encodedOut = new ByteArrayOutputStream();
			signedContentInfo.encode(encodedOut);

			return encodedOut.toByteArray();
		}

	public byte[] sign(CertTemplate content, SigningProperties signingProperties)
			throws PasswordException, Exception
		{
			this.signingProperties = signingProperties;

			Log.log(MessageManager.getMessage(strings4[14]));

			byte[] signedData = encodeSignedData(content);
			notifyStart(2);
			notifyEnd(2);
			Log.log(MessageManager.getMessage(strings4[3]));
			return signedData;
		}

	@Override
	public void signStreamsWithProperties(TransportSource source, UriTransport target, SigningProperties signingProperties)
			throws PasswordException, Exception
		{
			XMLDecoder decoder = new XMLDecoder();

			byte[] input = DataReader.readAll(source);

			CertTemplate content = CertTemplate.fromXml(SignatureDocument.parse(decoder.decode(input).getDocumentElement()));

			byte[] signedData = sign(content, signingProperties);

			target.openOutputStream().write(signedData);
		}
}
