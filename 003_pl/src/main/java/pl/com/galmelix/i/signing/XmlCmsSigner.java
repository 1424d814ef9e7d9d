package pl.com.galmelix.i.signing;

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
import org.mozilla.jss.c.c;
import org.mozilla.jss.c.o;
import org.mozilla.jss.c.u;

import pl.com.galmelix.asn1.AlgorithmSequence;
import pl.com.galmelix.asn1.Attributes2;
import pl.com.galmelix.asn1.ExtendedSequence;
import pl.com.galmelix.asn1.ItemSequence;
import pl.com.galmelix.asn1.TableBlock;
import pl.com.galmelix.asn1.TaggedChoice2;
import pl.com.galmelix.asn1.TbsCertificate;
import pl.com.galmelix.crypto.common.utils.LogUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportSource;
import pl.com.galmelix.transport.TransportStream;
import pl.com.galmelix.xml.XMLDecoder;

public class XmlCmsSigner extends CmsSigner {

	private static final String[] strings;
	
	private ac buildSignedAttributes(byte[] hash, org.mozilla.jss.d.a.a signingCert, Date signingTime,
			
			SupportedDigestAlgorithm digestAlg) throws Exception {
		
		LogUtils.log(MessageManager.getMessage(strings[8]));
		
		ac signedAttributesSequence = new ac();
		
		// content type
		ac contentTypeValues = new ac();
		contentTypeValues.a(new T(strings[2]));
		org.mozilla.jss.c.a contentType = new org.mozilla.jss.c.a(new T(strings[16]),
				contentTypeValues);
		signedAttributesSequence.a(contentType);
		
		// message digest
		ac digestValues = new ac();
		digestValues.a(new V(hash));
		org.mozilla.jss.c.a messageDigest = new org.mozilla.jss.c.a(new T(strings[5]),
				digestValues);
		signedAttributesSequence.a(messageDigest);
		
		// signing certificate
		ac signingCertificateValues = new ac();
		o signingCertificate = new o(
				signingCert.e().d(),
				signingCert.e().b());
		signingCertificateValues.a(signingCertificate);
		org.mozilla.jss.c.a signingCertificateAttribute = new org.mozilla.jss.c.a(new T(strings[0]),
				signingCertificateValues);
		signedAttributesSequence.a(signingCertificateAttribute);
		
		// signing time
		ac signingTimeValues = new ac();
		signingTimeValues.a(new ao(new GregorianCalendar().getTime()));
		org.mozilla.jss.c.a signingTimeAttribute = new org.mozilla.jss.c.a(new T(strings[3]),
				signingTimeValues);
		signedAttributesSequence.a(signingTimeAttribute);
		
		//ESS Signing Certificate
		ac essSigningCertificatev2Values = new ac();
		
		if (digestAlg == SupportedDigestAlgorithm.SHA1) {
			TaggedChoice2 directoryName = new TaggedChoice2(4/*tag*/, signingCert.e().d());
			ad directoryNameSet = new ad();
			directoryNameSet.a(directoryName);
			Attributes2 serial = new Attributes2(directoryNameSet, signingCert.e().b());
			
			byte[] signingCertHash = new PublicProvider().hashMessage(org.mozilla.jss.asn1.i.a(signingCert), SupportedDigestAlgorithm.SHA1);
			
			TableBlock x509CertSignInfo = new TableBlock(new V(signingCertHash), serial);
			ad essSigningCertificateSequence = new ad();
			essSigningCertificateSequence.a(x509CertSignInfo);
			ItemSequence ourESSCertId = new ItemSequence(essSigningCertificateSequence);
			
			essSigningCertificatev2Values.a(ourESSCertId);
			
			org.mozilla.jss.c.a essSigningCertificatev2Attribute = new org.mozilla.jss.c.a(new T(strings[4]), essSigningCertificatev2Values);
			signedAttributesSequence.a(essSigningCertificatev2Attribute);
		} else {
			ad essSigningCertificateSequence2 = new ad();
			essSigningCertificateSequence2.a(EssCertIdBuilder.build(signingCert, digestAlg));
			ExtendedSequence ourESSCertId2 = new ExtendedSequence(essSigningCertificateSequence2);
			
			essSigningCertificatev2Values.a(ourESSCertId2);
			
			org.mozilla.jss.c.a essSigningCertificatev2Attribute = new org.mozilla.jss.c.a(new T(strings[15]), essSigningCertificatev2Values);
			signedAttributesSequence.a(essSigningCertificatev2Attribute);
		}
		
		// content identifier
		ac contentIdValues = new ac();
		T contentIdObj = new T(strings[9]);
		contentIdValues.a(new AlgorithmSequence(contentIdObj));
		org.mozilla.jss.c.a contentId = new org.mozilla.jss.c.a(new T(strings[6]),
				contentIdValues);
		signedAttributesSequence.a(contentId);
		
		LogUtils.log(MessageManager.getMessage(strings[12]));
		return signedAttributesSequence;
	}
	
	public byte[] sign(TbsCertificate cmsObject) throws PasswordException, Exception {
		org.mozilla.jss.d.a.a signingCertificate = signingProperties.getKeyCertInfo().getCertDecoded();
		
		SupportedDigestAlgorithm digestAlg = signingProperties.getDigestAlgorithm();
		
		o signer = new o(
				signingCertificate.e().d(),
				signingCertificate.e().b());
		
		c encapsulatedContent;
		
		T contentType = new T(strings[7]);
		c newCmsContent = new c(contentType, cmsObject);
		encapsulatedContent = newCmsContent;
		
		// DigestAlgorithms:
		ac digestAlgIdentifiers;
		org.mozilla.jss.d.c.d digestAlgIdentifier = new org.mozilla.jss.d.c.d(digestAlg.getOid(), new R());
		digestAlgIdentifiers = new ac();
		digestAlgIdentifiers.a(digestAlgIdentifier);
		
		// SignerInfos:
		org.mozilla.jss.d.c.d digestAlgIdentifier2 = this.digestAlgorithmIdentifier(signingProperties);
		byte[] fea = org.mozilla.jss.asn1.i.a(cmsObject);
		byte[] hashM = signingProperties.getPublicProvider().hashMessage(fea, digestAlg);
		ac signedAttributesSequence = this.buildSignedAttributes(hashM, signingCertificate, cmsObject.getPublicKey().getSigningTime(), digestAlg);
		
		// SignedAttributes
		ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
		signedAttributesSequence.a(baos2);
		
		byte[] signedAttributes = baos2.toByteArray();
		
		byte[] hash = signingProperties.getPublicProvider().hashMessage(signedAttributes, digestAlg);
		
		ad signerInfo = new ad();
		signerInfo.a(new ay(1L));
		signerInfo.a(signer);
		signerInfo.a(digestAlgIdentifier);
		signerInfo.a(new ai(0L), signedAttributesSequence);
		signerInfo.a(digestAlgIdentifier2);
		
		enterStage(1);
		LogUtils.log(MessageManager.getMessage(strings[14]));
		byte[] signedHash = signingProperties.getKeyCertInfo().getPrivateProvider().signData(hash, digestAlg,
						signingProperties.getKeyCertInfo(), password);
		LogUtils.log(MessageManager.getMessage(strings[10]));
		
		exitStage(1);
		
		V signature = new V(signedHash);
		signerInfo.a(signature);
		
		ac signS = new ac();
		signS.a(signerInfo);
		
		u signedData = new u(digestAlgIdentifiers, encapsulatedContent, null, null, signS);
		
		c wrappedCMSSignedData= new c(signedData);
		ByteArrayOutputStream baos3 = new ByteArrayOutputStream();
		wrappedCMSSignedData.a(baos3);
		
		byte[] endResult;
		endResult = baos3.toByteArray();
		
		return endResult;
	}
		
	public byte[] signWithProperties(TbsCertificate cmsObject, SigningProperties signingProperties) throws PasswordException, Exception {
		
		this.signingProperties = signingProperties;
		
		LogUtils.log(MessageManager.getMessage(strings[11]));
		
		byte[] signedData = sign(cmsObject);
		
		enterStage(2);
		exitStage(2);
		
		LogUtils.log(MessageManager.getMessage(strings[1]));
		return signedData;
	}

	@Override
	public void signTransport(TransportSource inputData, TransportStream outputData, SigningProperties signingProperties)
			throws PasswordException, Exception {
		
		XMLDecoder d = new XMLDecoder();
		
		byte[] allBytes = DataReader.readContent(inputData);
		
		String text = new String(allBytes, strings[13]);
		TbsCertificate cmsObject = TbsCertificate.parse(d.decode(text));
		
		byte[] signedData = signWithProperties(cmsObject, signingProperties);
		outputData.getOutputStream().write(signedData);
	}


	// decodes the string table from two length-prefixed blocks, each with its own seed
	static {
		String[] t = new String[17];
		int n = 0;
		String s = "";
		int j = s.length();
		char c = 21;
		int seed = 96;
		boolean secondBlock = false;
		int i = -1;
		while (true) {
			i++;
			char[] chars = s.substring(i, i + c).toCharArray();
			int l = 0;
			do {
				int mask;
				switch (l % 7) {
				case 0:
					mask = 13;
					break;
				case 1:
					mask = 126;
					break;
				case 2:
					mask = 111;
					break;
				case 3:
					mask = 23;
					break;
				case 4:
					mask = 29;
					break;
				case 5:
					mask = 60;
					break;
				default:
					mask = 42;
					break;
				}
				chars[l] ^= seed ^ mask;
				l++;
			} while (l < chars.length);
			t[n++] = new String(chars).intern();
			if ((i += c) < j) {
				c = s.charAt(i);
			} else if (!secondBlock) {
				secondBlock = true;
				s = "";
				j = s.length();
				c = 26;
				seed = 17;
				i = -1;
			} else {
				break;
			}
		}
		
		strings = t;
	}
}
