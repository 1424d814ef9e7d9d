package pl.com.galmelix.i.signing;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.R;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.c.u;
import org.mozilla.jss.c.w;

import pl.com.galmelix.codec.Asn1Decoder;
import pl.com.galmelix.codec.ElementList;
import pl.com.galmelix.codec.ItemList;
import pl.com.galmelix.codec.ResponseBytes;
import pl.com.galmelix.codec.RevocationInfoChoice;
import pl.com.galmelix.codec.SequenceValue;
import pl.com.galmelix.codec.SingleResponseSource;
import pl.com.galmelix.codec.TaggedChoice2;
import pl.com.galmelix.codec.wrap.CrlSequence;
import pl.com.galmelix.asn1.wrap.OptionalTripleSequence;
import pl.com.galmelix.asn1.wrap.PairSequence;
import pl.com.galmelix.asn1.wrap.RequiredSequence;
import pl.com.galmelix.crypto.common.utils.AsicBuilder;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.MemoryMonitor;
import pl.com.galmelix.crypto.common.utils.ProgressLog;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.adapters.SigningAdapter;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.CryptoProviderException;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.localstore.CertPathInfo;
import pl.com.galmelix.localstore.OcspEntry;
import pl.com.galmelix.localstore.OcspSource;
import pl.com.galmelix.localstore.OcspType;
import pl.com.galmelix.signing.CertificateDecodeException;
import pl.com.galmelix.signing.CertificateVerifier;
import pl.com.galmelix.signing.TimeStampClient;
import pl.com.galmelix.signing.VerificationException;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.ResourceBuffer;
import pl.com.galmelix.transport.ResourceSource;
import pl.com.galmelix.util.ByteArrayUtil;

public class CmsSigner extends SigningAdapter {
	
	protected CertificateInfoWrapperFactory certificateInfoWrapperFactory;

	private static final String[] TEXTS;

	static {
		// Decodes the text table: each block is a run of segments, every segment after the first
		// prefixed by its length char, XOR-masked with the block key and a 7-step pattern
		String[] blocks = { "", "" };
		int[] firstLengths = { 19, 38 };
		int[] keys = { 104, 21 };
		int[] pattern = { 22, 50, 43, 18, 75, 82, 101 };
		String[] texts = new String[40];
		int count = 0;
		for (int block = 0; block < blocks.length; block++) {
			String data = blocks[block];
			int length = firstLengths[block];
			int position = 0;
			while (true) {
				char[] chars = data.substring(position, position + length).toCharArray();
				int index = 0;
				do {
					chars[index] = (char) (chars[index] ^ (keys[block] ^ pattern[index % 7]));
					index++;
				} while (index < chars.length);
				texts[count++] = new String(chars).intern();
				position += length;
				if (position >= data.length()) {
					break;
				}
				length = data.charAt(position);
				position++;
			}
		}
		TEXTS = texts;
	}

	@Override
	public void setCertificateInfoWrapperFactory(CertificateInfoWrapperFactory certificateInfoFactory) {
		certificateInfoWrapperFactory = certificateInfoFactory;
	}

	protected u buildSignedData(ac signedAttributesSet, org.mozilla.jss.c.c content) {
		u signedData;
		org.mozilla.jss.d.a.a signingCertificate;

		signingCertificate = signingProperties.getKeyCertInfo().getCertDecoded();

		ac certificatesSet;
		certificatesSet = new ac();
		certificatesSet.a(new TaggedChoice2(0, signingCertificate));
	
		org.mozilla.jss.d.c.d algoId;
		algoId = new org.mozilla.jss.d.c.d(signingProperties.getDigestAlgorithm().getOID(), new R());
		ac digestAlgorithmIdentifiersSet = new ac();
		digestAlgorithmIdentifiersSet.a(algoId);

		signedData = new u(digestAlgorithmIdentifiersSet, content, certificatesSet, null, signedAttributesSet);

		return signedData;
	}

	protected w createSignature(byte[] contentHash, String signingTime) throws Exception {
		w signatureElement = null;

		org.mozilla.jss.c.o issuer;

		org.mozilla.jss.d.a.a signingCertificate = signingProperties.getKeyCertInfo().getCertDecoded();

		issuer = new org.mozilla.jss.c.o(signingCertificate.e().d(), signingCertificate.e().b());

		org.mozilla.jss.d.c.d algoId;
		algoId = new org.mozilla.jss.d.c.d(signingProperties.getDigestAlgorithm().getOID(), new R());
		ac signinfo = buildSignedAttributes(contentHash, signingCertificate, signingTime);

		byte[] digestedData = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		signinfo.a(baos);
		digestedData = signingProperties.getPublicProvider().hashMessage(baos.toByteArray(), signingProperties.getDigestAlgorithm());

		startOperation(1);
		ProgressLog.log(MessageManager.getMessage(TEXTS[12]));
		byte[] signedData = signingProperties.getKeyCertInfo().getPrivateProvider().signData(digestedData, signingProperties.getDigestAlgorithm(), signingProperties.getKeyCertInfo(), passwordContainer);

		org.mozilla.jss.d.c.d sAlgoId;
		sAlgoId = getDigestAlgorithmIdentifier(signingProperties);

		ac unsignedAttributes = new ac();

		signatureElement = new w();
		signatureElement.a(new ay(1L));
		signatureElement.a(issuer);
		signatureElement.a(algoId);
		signatureElement.b(sAlgoId);
		signatureElement.a(signinfo);
		signatureElement.b(unsignedAttributes);
		signatureElement.a(new V(signedData));

		ProgressLog.log(MessageManager.getMessage(TEXTS[3]));
		finishOperation(1);
		return signatureElement;
	}

	public ac buildSignedAttributes(byte[] contentHash, org.mozilla.jss.d.a.a certificate, String signingTime) throws Exception {
		ac signedAttributes = null;

		ProgressLog.log(MessageManager.getMessage(TEXTS[26]));
		signedAttributes = new ac();
		if (!signingProperties.isCounterSignature()) {
			ac roleValue = new ac();
			roleValue.a(new T(TEXTS[31]));
			signedAttributes.a(new org.mozilla.jss.c.a(new T(TEXTS[17]), roleValue));
		}
		ac messageDigestAttr = new ac();
		messageDigestAttr.a(new V(contentHash));

		signedAttributes.a(new org.mozilla.jss.c.a(new T(TEXTS[8]), messageDigestAttr));

		ac signingCertificateAttr = new ac();

		ad certIds = new ad();
		if (signingProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1) {
			certIds.a(SignatureValidator.buildCertId(certificate));

			signingCertificateAttr.a(new ItemList(certIds));
			signedAttributes.a(new org.mozilla.jss.c.a(new T(TEXTS[34]), signingCertificateAttr));
		} else {
			certIds.a(SignatureValidator.buildCertIdSha256(certificate));

			signingCertificateAttr.a(new ElementList(certIds));
			signedAttributes.a(new org.mozilla.jss.c.a(new T(TEXTS[32]), signingCertificateAttr));
		}

		Date signingTimeDate = new GregorianCalendar().getTime();
		if (signingResult != null) {
			signingResult.setTime(signingTimeDate);
		}

		ac signTimeAttr = new ac();
		signTimeAttr.a(new org.mozilla.jss.asn1.ao(signingTimeDate));
		signedAttributes.a(new org.mozilla.jss.c.a(new T(TEXTS[10]), signTimeAttr));

		
		if (!signingProperties.getSignatureType().isPADES()) {
			if (signingTime != null) {
				ac signingDateAttr = new ac();
				signingDateAttr.a(new V(signingTime.getBytes()));
				signedAttributes.a(new org.mozilla.jss.c.a(new T(TEXTS[20]), signingDateAttr));
			}
		}

		if (signingProperties.getContentTimeStamp() != null) {
			startOperation(8);
			ac contentTSAttr = new ac();
			contentTSAttr.a(TimeStampClient.readResponse(contentHash, signingProperties.getContentTimeStamp()));
			signedAttributes.a(new org.mozilla.jss.c.a(new T(TEXTS[2]), contentTSAttr));
			finishOperation(8);
		}

		CommitmentType ct = signingProperties.getCommitmentType();
		if (ct != null) {
			T type = signingProperties.getCommitmentType().getOID();
			if (type != null) {
				ac cts = new ac();
				cts.a(new SequenceValue(type));
				signedAttributes.a(new org.mozilla.jss.c.a(new T(TEXTS[23]), cts));
			}
		}

		ProgressLog.log(MessageManager.getMessage(TEXTS[38]));
		return signedAttributes;
	}


	protected void addTimeStamp(w signatureElement, CertificateVerifier certificateVerifier) throws PasswordException, CertificateDecodeException, VerificationException, CryptoProviderException {
		TimeStampingResultWrapper timeStampingResultWrapper = new TimeStampingResultWrapper();
		if (signingResult != null) {
			signingResult.setTimeStampingWrapper(timeStampingResultWrapper);
		}

		startOperation(0);
		try {
			TimeStampClient tsc = new TimeStampClient(signingProperties.getTimeStampingProperties(), passwordContainer);

			byte[] contentHash = signingProperties.getPublicProvider().hashMessage(signatureElement.l(), signingProperties.getTimeStampingProperties().getDigestAlgorithm());

			org.mozilla.jss.c.c ctt = tsc.requestTimeStampAndParse(contentHash, signingProperties.getTimeStampingProperties().getDigestAlgorithm(), timeStampingResultWrapper, signingProperties.getLocalStore(), certificateInfoWrapperFactory);
			try {
				tsc.verifyTimeStamp(ctt, signatureElement.l(), certificateVerifier, signingProperties.getLocalStore());

			} catch (InvalidBERException ex) {
				throw new CertificateDecodeException(TEXTS[29], 1029);
			}

			finishOperation(0);


			ac signatureTimestampAttr = new ac();
			signatureTimestampAttr.a(ctt);
			signatureElement.m().a(new org.mozilla.jss.c.a(new T(TEXTS[39]), signatureTimestampAttr));


		} catch (ProviderException re) {
			throw new CertificateDecodeException(re.getMessage(), 1999);
		}
	}

	private void addCertificatesAndCrls(w signatureElement, CertificateVerifier certificateVerifier) {
		ArrayList<org.mozilla.jss.d.a.a> certPath = certificateVerifier.getCertificatePath();
		ad certifiates = new ad();
		for (int i = 0; i < certPath.size(); i++) {
			certifiates.a(SignatureValidator.buildCertId(certPath.get(i)));

		}

		RequiredSequence certSequence = new RequiredSequence(certifiates);
		ac certSet = new ac();
		certSet.a(certSequence);
		signatureElement.m().a(new org.mozilla.jss.c.a(new T(TEXTS[24]), certSet));


		ad singleResponses = new ad();

		ArrayList<OcspSource> ocsps = certificateVerifier.getRevocationSources();
		for (int i = 0; i < ocsps.size(); i++) {
			OcspSource os = ocsps.get(i);
			if (os.getType() == OcspType.CRL) {
				PairSequence single = null;
				SingleResponseSource singleResponseCRL = ((CertPathInfo) os).getCrl();
				single = SignatureValidator
						.buildSingleResponse(singleResponseCRL);
				ad array = new ad();
				array.a(single);
				CrlSequence crlSequence = new CrlSequence(
						array);
				OptionalTripleSequence result = new OptionalTripleSequence(
						crlSequence, null, null);
				singleResponses.a(result);
			}
		}
		
		ac crls = new ac();
		crls.a(singleResponses);
		signatureElement.m().a(new org.mozilla.jss.c.a(
				new T(TEXTS[16]), crls));
	}

	
	private void addCertificates(u signedData, w signatureElement, CertificateVerifier certificateVerifier) {
		ArrayList<org.mozilla.jss.d.a.a> certPath = certificateVerifier.getCertificatePath();
		try {
			boolean done = false;
			ac certificatesSet = signedData.e();
			if (certificatesSet == null) {
				certificatesSet = new ac();

			}
			for (org.mozilla.jss.d.a.a wCert : certPath) {
				done = false;
				for (int i = 0; i < certificatesSet.a_4(); i++) {
					TaggedChoice2 choice = (TaggedChoice2) certificatesSet.a(i);
					if (choice.getTag() == 0) {
						org.mozilla.jss.d.a.a wCert1 = choice.getFirstChoice();
						if (ByteArrayUtil.equals(wCert.d(),wCert1.d())) {
							done = true;
						}
					}
				}
				if (!done) {
					certificatesSet.a(new TaggedChoice2(0, wCert));
				}

			}

			ac crlsSet = signedData.g();
			if (crlsSet == null) {
				crlsSet = new ac();
				signedData.b(crlsSet);
			}
			ArrayList<OcspSource> ocsps = certificateVerifier.getRevocationSources();
			for (OcspSource os : ocsps) {
				RevocationInfoChoice revocationInfo = null;
				if (os.getType() == OcspType.CRL) {
					SingleResponseSource singleResponseCRL = ((CertPathInfo) os).getCrl();

					revocationInfo = new RevocationInfoChoice(singleResponseCRL);
				} else if (os.getType() == OcspType.OCSP) {
					OcspEntry ocspEntry = (OcspEntry) os;

					T id = new T(TEXTS[28]);
					org.mozilla.jss.asn1.e ocspResponse = new org.mozilla.jss.asn1.e(ocspEntry.getOcspResponse().getEncoded());

					ResponseBytes data = new ResponseBytes(id, ocspResponse);

					revocationInfo = new RevocationInfoChoice(data);
				}
				crlsSet.a(revocationInfo);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected w findSignature(u signedData, String signatureValue) {
		ac signaturesSet = signedData.i();
		for (int iIndex = 0; iIndex < signaturesSet.a_4(); iIndex++) {
			w signature = (w) signaturesSet.a(iIndex);
			signature = findCounterSignature(signature, signatureValue);
			if (signature != null) {
				return signature;
			}
		}
		return null;
	}

	protected w findCounterSignature(w signature, String signatureValue) {
		String currentSignatureValue = SignatureValidator.hashToBase64(signature);
		if (currentSignatureValue.equals(signatureValue)) {
			return signature;
		}

		ac unsignedAttrs = signature.m();

		if (unsignedAttrs == null) {
			return null;
		}
		ac counterSignatureAttr = signature.m();

		for (int iAttrIndex = 0; iAttrIndex < counterSignatureAttr.a_4(); iAttrIndex++) {
			org.mozilla.jss.c.a counterSignatureCandidate = (org.mozilla.jss.c.a) counterSignatureAttr.a(iAttrIndex);
			if (counterSignatureCandidate.a_4().equals(new T(TEXTS[33]))) {
				ac signatures = counterSignatureCandidate.b();
				for (int iSignatureIndex = 0; iSignatureIndex < signatures.a_4(); iSignatureIndex++) {
					w candidateSignature = (w) signatures.a(iSignatureIndex);
					candidateSignature = findCounterSignature(candidateSignature, currentSignatureValue);
					if (candidateSignature != null) {
						return candidateSignature;
					}
				}
			}
		}


		return null;
	}

	public void signFile(URI fileUri, URI outputFileUri) throws PasswordException, Exception {
		ResourceSource rs = new ResourceSource(fileUri);
		ResourceBuffer rb = new ResourceBuffer(outputFileUri);

		String fileName = ByteUtils.getFileName(fileUri);
		signStream(rs, fileName, rb);
	}
	
	public void signStream(ResourceSource resource, String fileName, ResourceBuffer targetBuffer) throws PasswordException, Exception {

		MemoryMonitor.setDebugEnabled(false);
		ProgressLog.log(MessageManager.getMessage(TEXTS[11]));
		URI dataUri = null;
		org.mozilla.jss.c.c content;
		byte[] contentHash;
		// the content is embedded only for attached, non-ASiC signatures
		boolean dataAttach = signingProperties.isDataAttach() && !signingProperties.isAsic();
		if (dataAttach) {

			byte[] contentBytes = null;

			if (resource.isFile()) {
				dataUri = resource.getUri();
			} else {
				contentBytes = DataReader.readAll(resource);
			}

			if (dataUri != null) {
				InputStream dataStream = new FileInputStream(new File(dataUri));
				contentHash = signingProperties.getPublicProvider().hashMessage(dataStream, signingProperties.getDigestAlgorithm());
				content = new org.mozilla.jss.c.c(new File(dataUri));
			} else {

				contentHash = signingProperties.getPublicProvider().hashMessage(contentBytes, signingProperties.getDigestAlgorithm());
				content = new org.mozilla.jss.c.c(contentBytes);
			}
		} else {

			content = new org.mozilla.jss.c.c(new T(TEXTS[14]), null);

			contentHash = DataReader.hashData(resource, signingProperties.getDigestAlgorithm(), null);

		}

		ProgressLog.log(MessageManager.getMessage(TEXTS[25]));
		w signatureElement = createSignature(contentHash, fileName);

		
		ac signatures = new ac();

		signatures.a(signatureElement);
		u signedData = buildSignedData(signatures, content);

		signatureElement.a(signedData);

		verifySignature(signedData, signatureElement);
		MemoryMonitor.printMemoryUsage();
		org.mozilla.jss.c.c signedContent = new org.mozilla.jss.c.c(signedData);

		OutputStream outputStream = null;
		MemoryMonitor.printMemoryUsage();

		startOperation(2);
		if (targetBuffer.isFile()) {
			ProgressLog.log(MessageManager.getMessage(TEXTS[27]));
			MemoryMonitor.printMemoryUsage();

			if (signingProperties.isAsic()) {

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				signedContent.a(baos);

				byte[] buffer = baos.toByteArray();

				AsicBuilder.createContainer(buffer, SignatureType.PKCS7, resource.getUri(), targetBuffer.getUri());

			} else {
				outputStream = targetBuffer.getOutputStream();
					signedContent.a(outputStream);
					outputStream.close();
			}

			if (targetBuffer.hasContent()) {
				DataWriter.writeData(targetBuffer.getUri(), targetBuffer.getContent());
			}

			MemoryMonitor.printMemoryUsage();
			String textMessage = MessageFormat.format(MessageManager.getMessage(TEXTS[30]), ByteUtils.toDisplayString(targetBuffer.getUri()));
			ProgressLog.log(textMessage);
		} else {
			signedContent.a(targetBuffer.getOutputStream());
		}

		MemoryMonitor.printMemoryUsage();
		finishOperation(2);
		if (signingResult != null) {
			signingResult.setAttributes(Asn1Decoder.decodeAttributes(signatureElement.h(), signatureElement));
		}
	}

	public void signFileWithProperties(URI fileUri, URI targetFileUri, SigningProperties signingProperties) throws PasswordException, Exception {
		this.signingProperties = signingProperties;
		String processStepName = MessageManager.getMessage(TEXTS[4]);
		ProgressLog.log(processStepName);
		signFile(fileUri, targetFileUri);
		String post8Processing = MessageManager.getMessage(TEXTS[35]);
		ProgressLog.log(post8Processing);
	}

	public void signStreamWithProperties(ResourceSource source, ResourceBuffer targetBuffer, SigningProperties signingProperties) throws PasswordException, Exception {
		this.signingProperties = signingProperties;
		String processStepName = MessageManager.getMessage(TEXTS[6]);
		ProgressLog.log(processStepName);
		String name = source.getName();
		if (name == null) {
			name = TEXTS[13];
		}
		signStream(source, name, targetBuffer);
		String post8Processing = MessageManager.getMessage(TEXTS[21]);
		ProgressLog.log(post8Processing);
	}

	org.mozilla.jss.d.c.d getDigestAlgorithmIdentifier(SigningProperties sp) {
		org.mozilla.jss.d.c.d sAlgoId = null;
		if (sp.getKeyCertInfo().getCertDecoded().e().h().a_4().a_4().b().equalsIgnoreCase(TEXTS[9])) {
			if (sp.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1) {
				sAlgoId = new org.mozilla.jss.d.c.d(new T(TEXTS[5]), new R());
			} else if (sp.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA256) {
				sAlgoId = new org.mozilla.jss.d.c.d(new T(TEXTS[18]), new R());
			} else if (sp.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA384) {
				sAlgoId = new org.mozilla.jss.d.c.d(new T(TEXTS[22]), new R());
			} else if (sp.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA512) {
				sAlgoId = new org.mozilla.jss.d.c.d(new T(TEXTS[0]), new R());
			}
		} else {
			if (sp.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1) {
				sAlgoId = new org.mozilla.jss.d.c.d(new T(TEXTS[19]), new R());
			} else if (sp.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA256) {
				sAlgoId = new org.mozilla.jss.d.c.d(new T(TEXTS[36]), new R());
			} else if (sp.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA384) {
				sAlgoId = new org.mozilla.jss.d.c.d(new T(TEXTS[37]), new R());
			} else if (sp.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA512) {
				sAlgoId = new org.mozilla.jss.d.c.d(new T(TEXTS[1]), new R());
			}
		}

		return sAlgoId;
	}

	public void verifySignature(u signedData, w signatureElement) throws VerificationException, CertificateDecodeException, PasswordException, InvalidBERException, CryptoProviderException {

		ProgressLog.log(MessageManager.getMessage(TEXTS[7]));

		SignatureType st = signingProperties.getSignatureType();
		if (st.isParentThan(SignatureType.PKCS7)) {
			VerifyingProperties verProp = new VerifyingProperties();
			verProp.setLocalStore(signingProperties.getLocalStore());

			verProp.setVerifyingDate(new GregorianCalendar().getTime());
			CertificateVerifier certificateVerifier = new CertificateVerifier(verProp, signingProperties.getPublicProvider(), verProp.getVerifyingDate(), null);
			addTimeStamp(signatureElement, certificateVerifier);
			if (st.isParentThan(SignatureType.PKCS7_T) && !st.isPADES()) {
				certificateVerifier.verify(signingProperties.getKeyCertInfo().getCertDecoded(), true, 1, null);

				if (st == SignatureType.PKCS7_C) {
					addCertificatesAndCrls(signatureElement, certificateVerifier);

				}			

				if (st.isParentThan(SignatureType.PKCS7_C)) {
					addCertificates(signedData, signatureElement, certificateVerifier);
				}
			}
		}

		ProgressLog.log(MessageManager.getMessage(TEXTS[15]));
	}
}
