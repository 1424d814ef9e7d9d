package pl.com.galmelix.signing;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.GregorianCalendar;

import org.mozilla.jss.asn1.R;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ao;
import org.mozilla.jss.asn1.ay;

import pl.com.galmelix.asn1.CertIdentifier;
import pl.com.galmelix.asn1.IssuerSerial;
import pl.com.galmelix.asn1.OctetStringContent;
import pl.com.galmelix.asn1.PolicyIdentifier;
import pl.com.galmelix.asn1.SigningCertificate;
import pl.com.galmelix.asn1.TaggedOctets;
import pl.com.galmelix.crypto.common.utils.Logger;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataSource;
import pl.com.galmelix.transport.ResourceBuffer;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.AbstractXmlNode;

public class CmsSignedDataWriter extends Signer {
	private static final String[] strings;

	// Decodes the two encoded string tables into one array.
	static {
		String[] decoded = new String[17];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char partLength = '\u0014';
		int offset = -1;
		int key = 54;
		boolean secondTable = false;
		while (true) {
			offset++;
			char[] chars = data.substring(offset, offset + partLength).toCharArray();
			int pos = 0;
			do {
				chars[pos] = (char) (chars[pos] ^ (key ^ (pos % 7 != 0 ? (pos % 7 != 1 ? (pos % 7 != 2 ? (pos % 7 != 3 ? (pos % 7 != 4 ? (pos % 7 != 5 ? 122 : 101)
						: 119) : 124) : 55) : 23) : 105)));
				pos++;
			} while (pos < chars.length);
			decoded[count++] = new String(chars).intern();
			offset += partLength;
			if (offset < dataLength) {
				partLength = data.charAt(offset);
				continue;
			}
			if (secondTable) {
				break;
			}
			data = "";
			dataLength = data.length();
			partLength = '\u001a';
			offset = -1;
			key = 31;
			secondTable = true;
		}
		strings = decoded;
	}

	private ac buildSignedAttributes(byte[] hash, org.mozilla.jss.d.a.a certificate, Date date) throws Exception {
		Logger.log(MessageManager.getMessage(strings[16]));
		ac attributes = new ac();
		ac oidValues = new ac();
		oidValues.a(new T(strings[1]));
		attributes.a(new org.mozilla.jss.c.a(new T(strings[12]), oidValues));
		ac hashValues = new ac();
		hashValues.a(new V(hash));
		attributes.a(new org.mozilla.jss.c.a(new T(strings[11]), hashValues));
		ac issuerValues = new ac();
		issuerValues.a(new org.mozilla.jss.c.o(certificate.e().d(), certificate.e().b()));
		attributes.a(new org.mozilla.jss.c.a(new T(strings[6]), issuerValues));
		ac timeValues = new ac();
		timeValues.a(new ao(new GregorianCalendar().getTime()));
		attributes.a(new org.mozilla.jss.c.a(new T(strings[0]), timeValues));
		ac certificateValues = new ac();
		TaggedOctets taggedOctets = new TaggedOctets(4, certificate.e().d());
		ad issuerNames = new ad();
		issuerNames.a(taggedOctets);
		IssuerSerial issuerSerial = new IssuerSerial(issuerNames, certificate.e().b());
		PublicProvider provider = new PublicProvider();
		hash = provider.hashMessage(org.mozilla.jss.asn1.i.a(certificate), SupportedDigestAlgorithm.SHA1);
		CertIdentifier certIdentifier = new CertIdentifier(new V(hash), issuerSerial);
		ad certIdentifiers = new ad();
		certIdentifiers.a(certIdentifier);
		certificateValues.a(new SigningCertificate(certIdentifiers));
		attributes.a(new org.mozilla.jss.c.a(new T(strings[7]), certificateValues));
		ac policyValues = new ac();
		T policyOid = new T(strings[4]);
		PolicyIdentifier policyIdentifier = new PolicyIdentifier(policyOid);
		policyValues.a(policyIdentifier);
		attributes.a(new org.mozilla.jss.c.a(new T(strings[3]), policyValues));
		Logger.log(MessageManager.getMessage(strings[9]));
		return attributes;
	}

	public byte[] signToBytes(OctetStringContent octetStringContent) throws PasswordException, Exception {
		org.mozilla.jss.d.a.a certificate = signingProperties.getKeyCertInfo().getCertDecoded();
		org.mozilla.jss.c.c contentInfo = new org.mozilla.jss.c.c(new T(strings[14]), octetStringContent);
		R r = new R();
		org.mozilla.jss.d.c.d digestAlgorithm = new org.mozilla.jss.d.c.d(SupportedDigestAlgorithm.SHA1.getOid(), r);
		ac digestAlgorithms = new ac();
		digestAlgorithms.a(digestAlgorithm);
		PublicProvider publicProvider = signingProperties.getPublicProvider();
		byte[] bytes = publicProvider.hashMessage(org.mozilla.jss.asn1.i.a(octetStringContent), SupportedDigestAlgorithm.SHA1);
		int[] flags = getFlags();
		ac signedAttributes = buildSignedAttributes(bytes, certificate, octetStringContent.getHeader().getDate());
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		signedAttributes.a(byteArrayOutputStream);
		publicProvider = signingProperties.getPublicProvider();
		bytes = byteArrayOutputStream.toByteArray();
		bytes = publicProvider.hashMessage(bytes, SupportedDigestAlgorithm.SHA1);
		ad signerInfo = new ad();
		signerInfo.a(new ay(1L));
		org.mozilla.jss.c.o issuerAndSerial = new org.mozilla.jss.c.o(certificate.e().d(), certificate.e().b());
		signerInfo.a(issuerAndSerial);
		signerInfo.a(digestAlgorithm);
		signerInfo.a(new ai(0L), signedAttributes);
		org.mozilla.jss.d.c.d signatureAlgorithm = new org.mozilla.jss.d.c.d(new T(strings[5]), new R());
		signerInfo.a(signatureAlgorithm);
		beginStage(1);
		Logger.log(MessageManager.getMessage(strings[10]));
		bytes = signingProperties.getKeyCertInfo().getPrivateProvider().signData(bytes, SupportedDigestAlgorithm.SHA1, signingProperties.getKeyCertInfo(), detached);
		Logger.log(MessageManager.getMessage(strings[2]));
		endStage(1);
		signerInfo.a(new V(bytes));
		ac signerInfos = new ac();
		signerInfos.a(signerInfo);
		org.mozilla.jss.c.u signedData = new org.mozilla.jss.c.u(digestAlgorithms, contentInfo, null, null, signerInfos);
		org.mozilla.jss.c.c signedContentInfo = new org.mozilla.jss.c.c(signedData);
		ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();
		try {
			signedContentInfo.a(outputBuffer);
			bytes = outputBuffer.toByteArray();
			if (flags != null) {
				AbstractXmlNode.mark("");
			}
			return bytes;
		} catch (PasswordException e) {
			throw unwrapPasswordException(e);
		}
	}

	public byte[] signWithProperties(OctetStringContent octetStringContent, SigningProperties signingProperties) throws PasswordException, Exception {
		this.signingProperties = signingProperties;
		Logger.log(MessageManager.getMessage(strings[15]));
		byte[] signed = signToBytes(octetStringContent);
		beginStage(2);
		endStage(2);
		Logger.log(MessageManager.getMessage(strings[13]));
		return signed;
	}

	@Override
	public void signStreams(DataSource dataSource, ResourceBuffer resourceBuffer, SigningProperties signingProperties) throws PasswordException, Exception {
		XMLDecoder xMLDecoder = new XMLDecoder();
		byte[] bytes = DataReader.readContent(dataSource);
		String text = new String(bytes, strings[8]);
		OctetStringContent octetStringContent = OctetStringContent.fromXml(xMLDecoder.decode(text));
		bytes = signWithProperties(octetStringContent, signingProperties);
		OutputStream outputStream = resourceBuffer.getOutputStream();
		outputStream.write(bytes);
	}

	private static PasswordException unwrapPasswordException(PasswordException passwordException) {
		return passwordException;
	}
}
