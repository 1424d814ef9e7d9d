package pl.com.galmelix.signing;

import java.io.ByteArrayOutputStream;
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
import org.mozilla.jss.c.o;

import pl.com.galmelix.asn1.ChoiceValue;
import pl.com.galmelix.asn1.CommitmentTypeIndication;
import pl.com.galmelix.asn1.SignedDocument;
import pl.com.galmelix.asn1.SignerIdentifier;
import pl.com.galmelix.asn1.SignerInfo;
import pl.com.galmelix.asn1.SignerInfos;
import pl.com.galmelix.crypto.common.utils.DebugLog;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.Resource;
import pl.com.galmelix.transport.ResourceTransport;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlElement;

public class CmsSigner4 extends CmsSigner {

	private ac buildAttributes(
			byte[] hash, org.mozilla.jss.d.a.a certificate, Date xadesSignTime) throws Exception {

		DebugLog.log(MessageManager.getMessage(strings[12]));
		ac signedAttributes = new ac();

		// Content Type
		ac oSet = new ac();
		oSet.a(new T(strings[5]));
		signedAttributes.a(new org.mozilla.jss.c.a(new T(strings[16]), oSet));

		// Message Digest
		oSet = new ac();
		oSet.a(new V(hash));
		signedAttributes.a(new org.mozilla.jss.c.a(new T(strings[2]), oSet));

		// Issuer and serial number of the signing certificate
		oSet = new ac();
		o signingCertificate =
			new o(
					certificate.e().d(), certificate.e().b());
		oSet.a(signingCertificate);
		signedAttributes.a(new org.mozilla.jss.c.a(new T(strings[3]), oSet));

		// Signing Time
		oSet = new ac();
		oSet.a(new ao(new GregorianCalendar().getTime()));
		signedAttributes.a(new org.mozilla.jss.c.a(new T(strings[13]), oSet));

		// Certificate hash with issuer and serial number
		oSet = new ac();
		ChoiceValue choiceValue = new ChoiceValue(4,
				certificate.e().d());

		ad name = new ad();
		name.a(choiceValue);

		SignerIdentifier signerIdentifier = new SignerIdentifier(name,
				certificate.e().b());

		// Fingerprint of the certificate, hashed explicitly with SHA-1
		byte[] certificateFingerprintSHA1 = new PublicProvider().hashMessage(
				org.mozilla.jss.asn1.i.a(certificate),
				SupportedDigestAlgorithm.SHA1);

		SignerInfo signerInfo = new SignerInfo(
				new V(certificateFingerprintSHA1),
				signerIdentifier);

		name = new ad();
		name.a(signerInfo);
		SignerInfos signerInfos = new SignerInfos(name);

		oSet.a(signerInfos);
		signedAttributes.a(new org.mozilla.jss.c.a(new T(strings[8]), oSet));

		// Commitment Type Indication
		oSet = new ac();
		T oid = new T(strings[10]);
		CommitmentTypeIndication commitmentTypeIndication =
			new CommitmentTypeIndication(oid);
		oSet.a(commitmentTypeIndication);
		signedAttributes.a(new org.mozilla.jss.c.a(new T(strings[6]), oSet));

		DebugLog.log(MessageManager.getMessage(strings[14]));

		return signedAttributes;
	}

	public byte[] sign(SignedDocument signedDoc) throws PasswordException, Exception {

		org.mozilla.jss.d.a.a certificate = signingProperties.getKeyCertInfo().getCertDecoded();

		// Create the Data
		org.mozilla.jss.c.c encapCI = new org.mozilla.jss.c.c(
				new org.mozilla.jss.asn1.T(strings[1]),
				signedDoc);

		org.mozilla.jss.d.c.d digestAlgId =
				new org.mozilla.jss.d.c.d(
						SupportedDigestAlgorithm.SHA1.getOid(), new org.mozilla.jss.asn1.R());
		ac digestAlgs = new ac();
		digestAlgs.a(digestAlgId);

		// Compute digest and signature
		byte[] data = org.mozilla.jss.asn1.i.a(signedDoc);
		byte[] digest = signingProperties.getPublicProvider().hashMessage(data, SupportedDigestAlgorithm.SHA1);

		ac attributes = buildAttributes(digest, certificate, signedDoc.getMetadata().getSigningTime());

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		boolean isEnabled = SignatureHelper2.isEnabled();

		attributes.a(baos);
		digest = signingProperties.getPublicProvider().hashMessage(
				baos.toByteArray(),
				SupportedDigestAlgorithm
						.SHA1);

		// Build SignerInfo
		ad signerInfos = new ad();
		signerInfos.a(new ay(
				1L));
		o signingCertificate =
			new o(
					certificate.e().d(), certificate.e().b());
		signerInfos.a(signingCertificate);
		signerInfos.a(digestAlgId);

		// Attach the signedAttributes
		signerInfos.a(
				new ai(0L), attributes);

		// Prepare signature
		org.mozilla.jss.d.c.d sigAlg = new org.mozilla.jss.d.c.d(
				new T(strings[15]),
				new R());
		signerInfos.a(sigAlg);

		// Sign the digest of the signed attributes
		fireStarted(1);
		DebugLog.log(MessageManager.getMessage(strings[9]));
		byte[] signature = signingProperties.getKeyCertInfo()
				.getPrivateProvider()
				.signData(
						digest, SupportedDigestAlgorithm.SHA1,
						signingProperties.getKeyCertInfo(),
						signingContext);
		DebugLog.log(MessageManager.getMessage(strings[11]));
		fireFinished(1);
		signerInfos.a(
				new V(
						signature));

		// Build SignedData
		ac signerInfoSet = new ac();
		signerInfoSet.a(signerInfos);

		org.mozilla.jss.c.u sd = new org.mozilla.jss.c.u(
				digestAlgs, encapCI, null, null, signerInfoSet);

		// Build ContentInfo
		org.mozilla.jss.c.c ci = new org.mozilla.jss.c.c(sd);

		// Encode ContentInfo
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ci.a(
				out);
		byte[] encoded = out.toByteArray();
		if (XmlElement.getInstance() != null) {
			return encoded;
		}
		SignatureHelper2.setEnabled(!isEnabled);
		return encoded;
	}

	public byte[] sign(SignedDocument signedDoc, SigningProperties signingProperties) throws PasswordException, Exception {

		this.signingProperties = signingProperties;

		DebugLog.log(MessageManager.getMessage(strings[7]));
		byte[] payload = sign(signedDoc);
		fireStarted(2);
		fireFinished(2);
		DebugLog.log(MessageManager.getMessage(strings[0]));
		return payload;
	}

	@Override
	public void sign(Resource resource, ResourceTransport transport, SigningProperties properties) throws PasswordException, Exception {

		XMLDecoder xmlDecoder = new XMLDecoder();
		byte[] toSign = DataReader.readPayload(resource);
		byte[] payload = sign(
				SignedDocument.fromXml(
						xmlDecoder.parse(new String(toSign, strings[4]))), properties);
		transport.getOutputStream()
				.write(
						payload);
	}

	private static final String[] strings;
	static {
		String[] ss = new String[17];
		int count = 0;
		String packed = "";
		int length = "".length();
		char chunk = '!';
		int pos = -1;
		int seed = 54;
		boolean lastPart = false;
		while (true) {
			pos++;
			char[] cs = packed.substring(pos, pos + chunk).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 52;
					break;
				case 1:
					mask = 120;
					break;
				case 2:
					mask = 108;
					break;
				case 3:
					mask = 75;
					break;
				case 4:
					mask = 13;
					break;
				case 5:
					mask = 47;
					break;
				default:
					mask = 114;
					break;
				}
				cs[index] = (char) (cs[index] ^ (seed ^ mask));
				index++;
			} while (index < cs.length);
			ss[count++] = new String(cs).intern();
			if ((pos += chunk) < length) {
				chunk = packed.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			// second packed block, decoded with another seed
			packed = "";
			length = "".length();
			chunk = '\u0014';
			pos = -1;
			seed = 7;
			lastPart = true;
		}
		strings = ss;
	}
}
