package pl.com.galmelix.x509.signing;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Q;
import org.mozilla.jss.asn1.S;
import org.mozilla.jss.asn1.U;
import org.mozilla.jss.asn1.ab;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ax;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.p;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.CertificateChoice;
import pl.com.galmelix.asn1.ItemList;
import pl.com.galmelix.asn1.ListPair;
import pl.com.galmelix.asn1.OcspExtension;
import pl.com.galmelix.asn1.OptionalPairSequence;
import pl.com.galmelix.asn1.RevocationItem;
import pl.com.galmelix.asn1.RevocationList;
import pl.com.galmelix.asn1.extension.OptionalTripleSequence;
import pl.com.galmelix.asn1.extension.PairSequence;
import pl.com.galmelix.asn1.attributes.SingleItemSequence;
import pl.com.galmelix.asn1.extension.TaggedItemSequence;
import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.common.utils.MemoryMonitor;
import pl.com.galmelix.crypto.common.utils.SignatureFileSaver;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.adapters.SignerAdapter;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.ProviderFailure;
import pl.com.galmelix.localstore.CRLRevocationInfo;
import pl.com.galmelix.localstore.Flags;
import pl.com.galmelix.localstore.OCSPRevocationInfo;
import pl.com.galmelix.localstore.RevocationInformation;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.x509.CertVerifier;
import pl.com.galmelix.x509.CertificateVerificationException;
import pl.com.galmelix.x509.CodedException;
import pl.com.galmelix.x509.TimeStampProcessor;

public class Pkcs7Signer extends SignerAdapter {

	protected CertificateInfoWrapperFactory wrapperFactory;

	private static String currentUser;

	private static final String[] MESSAGE_KEYS;

	// Decodes the string table: two packed blocks of length-prefixed, XOR-masked strings
	static {
		String[] keys = new String[40];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0013';
		setCurrentUser("");
		int mask = 78;
		boolean secondBlock = false;
		int position = -1;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength)
					.toCharArray();
			int index = 0;
			do {
				int key;
				switch (index % 7) {
				case 0:
					key = 5;
					break;
				case 1:
					key = 109;
					break;
				case 2:
					key = 52;
					break;
				case 3:
					key = 110;
					break;
				case 4:
					key = 3;
					break;
				case 5:
					key = 62;
					break;
				default:
					key = 9;
					break;
				}
				chars[index] = (char) (chars[index] ^ (mask ^ key));
				index++;
			} while (index < chars.length);
			keys[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (secondBlock) {
				break;
			}
			secondBlock = true;
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0015';
			position = -1;
			mask = 39;
		}
		MESSAGE_KEYS = keys;
	}

	@Override
	public void setWrapperFactory(CertificateInfoWrapperFactory wrapperFactory) {
		this.wrapperFactory = wrapperFactory;
	}

	/**
	 * Build and return PKCS7/PKCS7v1.6 SignedData structure
	 * 
	 * @param signerInfo
	 *            - signer informations
	 * @param contentInfo
	 *            - content informations
	 * @return SignedData object for encoding PKCS7/PKCS7v1.6 structure
	 */
	protected SignedData createSignedData(ab signerInfo,
			ContentInfo contentInfo) {
		Certificate signerCert = signingProperties.getKeyCertInfo()
				.getCertDecoded();
		ab signerCertSet = new ab(); // signer certificates set
		CertificateChoice certChoice = new CertificateChoice(0, signerCert);
		signerCertSet.a(certChoice);
		Q nullParams = new Q();
		org.mozilla.jss.pkix.primitive.d digestAlgID = new org.mozilla.jss.pkix.primitive.d(
				signingProperties.getDigestAlgorithm().getAlgorithmOID(), nullParams);
		ab digestAlgIDs = new ab(); // digest algorithms set
		digestAlgIDs.a(digestAlgID); // digest algorithm id
		SignedData signedData = new SignedData(digestAlgIDs, contentInfo,
				signerCertSet, null /** crls - certificate revocation list */
				, signerInfo);
		return signedData;
	}

	/**
	 * Build and return SignerInfo data.
	 * 
	 * @param digestValue
	 *            - digest of the signed content
	 * @param signingFile
	 *            - title name attribute in signed data
	 * @return SignerInfo with signed attributes
	 * @throws Exception
	 */
	protected p signContent(byte[] digestValue, String signingFile)
			throws Exception {
		Certificate signerCert = signingProperties.getKeyCertInfo()
				.getCertDecoded();
		org.mozilla.jss.pkcs7.j issuerAndSerialNumber = new org.mozilla.jss.pkcs7.j(
				signerCert.getInfo().getIssuer(), signerCert.getInfo()
						.getSerialNumber()); // issuer
											// dn and
											// serial of
											// sign
											// certificate
		org.mozilla.jss.pkix.primitive.d digestAlgID = new org.mozilla.jss.pkix.primitive.d(
				signingProperties.getDigestAlgorithm().getAlgorithmOID(), new Q());
		ab signedAttributes = buildSignedAttributes(digestValue,
				signerCert, signingFile);
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		signedAttributes.encode(byteStream);
		digestValue = signingProperties.getPublicProvider()
				.hashMessage(byteStream.toByteArray(),
						signingProperties.getDigestAlgorithm());
		beginStep(1);
		LogDispatcher.log(MessageManager
				.getMessage(MESSAGE_KEYS[2]));
		byte[] encodedDigestValue = null;
		encodedDigestValue = signingProperties.getKeyCertInfo()
				.getPrivateProvider().signData(digestValue,
						signingProperties.getDigestAlgorithm(),
						signingProperties.getKeyCertInfo(), passwordContainer);
		p result = createSignerInfo(issuerAndSerialNumber, digestAlgID,
				createDigestAlgorithmId(signingProperties), signedAttributes,
				encodedDigestValue);
		LogDispatcher.log(MessageManager
				.getMessage(MESSAGE_KEYS[14]));
		endStep(1);
		return result;
	}

	/**
	 * Create SignerInfo
	 * 
	 * @param issuerAndSerialNumber
	 *            - signer issuer and serial
	 * @param digestAlgID
	 *            - digest algorithm OID
	 * @param signatureAlgID
	 *            - signature algorithm OID
	 * @param signedAttributes
	 *            - signed attributes set
	 * @param encodedDigestValue
	 *            - signature value
	 * @return SignerInfo object with signed attributes
	 */
	public static p createSignerInfo(
			org.mozilla.jss.pkcs7.j issuerAndSerialNumber,
			org.mozilla.jss.pkix.primitive.d digestAlgID,
			org.mozilla.jss.pkix.primitive.d signatureAlgID, ab signedAttributes,
			byte[] encodedDigestValue) {
		ab unsignedAttributes = new ab();
		p signerInfo = new p();
		signerInfo.a(new ax(1L));
		signerInfo.a(issuerAndSerialNumber);
		signerInfo.a(digestAlgID);
		signerInfo.b(signatureAlgID);
		signerInfo.a(signedAttributes);
		signerInfo.b(unsignedAttributes);
		signerInfo.a(new U(encodedDigestValue));
		return signerInfo;
	}

	/**
	 * Create signed attributes
	 * 
	 * @param digestValue
	 *            - data digest value
	 * @param cert
	 *            - signer certificate
	 * @param signingFile
	 *            - file name
	 * @return attributes set
	 * @throws Exception
	 */
	public ab buildSignedAttributes(byte[] digestValue,
			Certificate cert, String signingFile) throws Exception {
		LogDispatcher.log(MessageManager
				.getMessage(MESSAGE_KEYS[15]));
		String currentUser = getCurrentUser();
		ab signedAttributes = new ab();
		if (!signingProperties.isCounterSignature()) {
			ab attrValue1 = new ab();
			S title = new S(MESSAGE_KEYS[25]);
			attrValue1.a(title);
			org.mozilla.jss.pkcs7.a contentTypeAttribute = new org.mozilla.jss.pkcs7.a(
					new S(MESSAGE_KEYS[19]), attrValue1);
			signedAttributes.a(contentTypeAttribute);
		}

		ab attrValue3 = new ab();
		U messageDigest = new U(digestValue);

		attrValue3.a(messageDigest); // digest
		org.mozilla.jss.pkcs7.a messageDigestAttribute = new org.mozilla.jss.pkcs7.a(
				new S(MESSAGE_KEYS[13]), attrValue3);
		signedAttributes.a(messageDigestAttribute);

		ab attrValue4 = new ab();
		ac certificateSet = new ac();

		/**
		 * Signing-certificate attribute: ESS certificate identifier of the
		 * signer certificate
		 */
		if (signingProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1) {
			certificateSet.a(SignatureVerifier3.createEssCertId(cert));
			ItemList certList = new ItemList(
					certificateSet);

			attrValue4.a(certList);
			org.mozilla.jss.pkcs7.a certificateAttribute = new org.mozilla.jss.pkcs7.a(
					new S(MESSAGE_KEYS[24]), attrValue4);
			signedAttributes.a(certificateAttribute);

		}
		if (signingProperties.getDigestAlgorithm() != SupportedDigestAlgorithm.SHA1
				|| currentUser == null) {
			certificateSet.a(SignatureVerifier3.createEssCertIdV2(cert,
					signingProperties.getDigestAlgorithm()));
			ListPair certList = new ListPair(
					certificateSet);
			attrValue4.a(certList);
			org.mozilla.jss.pkcs7.a certificate2Attribute = new org.mozilla.jss.pkcs7.a(
					new S(MESSAGE_KEYS[37]), attrValue4);
			signedAttributes.a(certificate2Attribute);
		}

		/**
		 * Add signing time to signing attributes
		 */
		Date signingTime = new GregorianCalendar().getTime();
		if (currentUser != null && signingResultWrapper != null) {
			signingResultWrapper.setTime(signingTime);
		}
		if (currentUser != null
				&& !signingProperties.getSignatureType().isPADES()) {
			ab attrValue2 = new ab();
			org.mozilla.jss.asn1.an signing = new org.mozilla.jss.asn1.an(
					signingTime);

			attrValue2.a(signing);
			org.mozilla.jss.pkcs7.a attribute = new org.mozilla.jss.pkcs7.a(
					new S(MESSAGE_KEYS[18]),
					attrValue2);
			signedAttributes.a(attribute);

			if (signingFile != null) {
				ab descriptor = new ab();
				descriptor.a(new U(signingFile.getBytes()));
				org.mozilla.jss.pkcs7.a title = new org.mozilla.jss.pkcs7.a(
						new S(MESSAGE_KEYS[5]),
						descriptor);
				signedAttributes.a(title);
			}
		}

		if (currentUser != null
				&& signingProperties.getContentTimeStamp() != null) {
			// content time-stamp attribute
			beginStep(8); // uruchomienie licznika pracy
			ab tsValue = new ab();
			tsValue.a(TimeStampProcessor.buildContentTimeStamp(digestValue,
					signingProperties.getContentTimeStamp()));
			org.mozilla.jss.pkcs7.a contentStampAttribute = new org.mozilla.jss.pkcs7.a(
					new S(MESSAGE_KEYS[6]),
					tsValue);
			signedAttributes.a(contentStampAttribute);
			endStep(8); // wylączenie licznika pracy
		}
		/**
		 * Commitment type indication attribute
		 */

		CommitmentType commitmentType = signingProperties
						.getCommitmentType();
		if (currentUser == null
				|| commitmentType != null) {
			S commitmentOID = commitmentType.getOID();
			if (currentUser == null) {
				return signedAttributes;
			}
			if (commitmentOID != null) {

				ab commitTypeIndication = new ab();
				OptionalPairSequence oid = new OptionalPairSequence(
						commitmentOID);
				commitTypeIndication.a(oid);
				org.mozilla.jss.pkcs7.a certificate4Attribute = new org.mozilla.jss.pkcs7.a(
						new S(MESSAGE_KEYS[11]),
						commitTypeIndication);
				signedAttributes.a(certificate4Attribute);
			}
		}

		LogDispatcher.log(MessageManager
				.getMessage(MESSAGE_KEYS[16]));
		return signedAttributes;
	}

	/**
	 * Add time-stamp to signer info
	 * 
	 * @param signerInfo
	 * @param ts
	 * @throws CodedException
	 * @throws CertificateVerificationException
	 * @throws ProviderFailure
	 * @throws PasswordException
	 */
	protected void addTimeStamp(p signerInfo,
			CertVerifier ts) throws PasswordException,
			CodedException, CertificateVerificationException,
			ProviderFailure {
		TimeStampingResultWrapper tsWrapper = new TimeStampingResultWrapper();
		String currentUser = getCurrentUser();
		if (currentUser != null) {
			if (signingResultWrapper != null) {
				signingResultWrapper.setTimeStampingWrapper(tsWrapper);
			}
		}
		beginStep(0); // uruchomienie licznika pracy
		try {
			TimeStampProcessor timeStamping = new TimeStampProcessor(
					this.signingProperties.getTimeStampingProperties(),
					passwordContainer);
			byte[] digestValue = signingProperties.getPublicProvider()
					.hashMessage(signerInfo.l(),
							signingProperties.getTimeStampingProperties()
									.getDigestAlgorithm());
			ContentInfo contentInfo = timeStamping.parseTimeStampResponse(
					digestValue,
					signingProperties.getTimeStampingProperties()
							.getDigestAlgorithm(), tsWrapper,
					signingProperties.getLocalStore(), this.wrapperFactory);
			try {
				timeStamping.verifyContentDate(contentInfo,
						signerInfo.l(), ts,
						signingProperties.getLocalStore());
			} catch (InvalidBERException e) {
				throw new CodedException(
						MESSAGE_KEYS[10],
						1029);
			}
			endStep(0); // zakończenie mierzenia pracy
			ab tsValue = new ab();
			tsValue.a(contentInfo);

			org.mozilla.jss.pkcs7.a contentStampAttribute = new org.mozilla.jss.pkcs7.a(
					new S(MESSAGE_KEYS[32]),
					tsValue);
			signerInfo.m().a(contentStampAttribute);
		} catch (ProviderException e) {
			throw new CodedException(e.getMessage(), 2999);
		}
	}

	/**
	 * Add certificate values attribute – add ESSCertId value for certificate
	 * used during signature verify
	 */
	private void addValidationData(p signerInfo,
			CertVerifier ts) {
		// Add certificate values
		ArrayList cvalues = ts.getCertificateValues();
		ac essCertSet = new ac();
		String currentUser = getCurrentUser();
		for (int i = 0; i < cvalues.size(); i++) {
			Certificate certificate = (Certificate) cvalues.get(i);
			essCertSet.a(SignatureVerifier3.createEssCertId(certificate));
			if (currentUser == null) {
				break;
			}
		}
		TaggedItemSequence certSequence = new TaggedItemSequence(
				essCertSet);
		ab attrValue1 = new ab();
		attrValue1.a(certSequence);
		org.mozilla.jss.pkcs7.a attribute = new org.mozilla.jss.pkcs7.a(
				new S(MESSAGE_KEYS[9]),
				attrValue1);
		signerInfo.m().a(attribute);

		// Add CRL references
		ac crlSet = new ac();
		ArrayList rinfos = ts.getRevocationInfos();

		for (int i = 0; i < rinfos.size(); i++) {
			RevocationInformation rinfo = (RevocationInformation) rinfos.get(i);
			if (currentUser != null) {
				if (rinfo.getRevocationType() == Flags.CRL) {
					CRLRevocationInfo crlInfo = (CRLRevocationInfo) rinfo;
					PairSequence timeStampInfo = SignatureVerifier3
							.createTimeStampInfo(crlInfo.getCrlUsedToVerify());
					ac crlIds = new ac();
					crlIds.a(timeStampInfo);
					SingleItemSequence crlListID = new SingleItemSequence(
							crlIds);
					OptionalTripleSequence crlValue = new OptionalTripleSequence(
							crlListID, null, null);
					crlSet.a(crlValue);
				}
			}
			if (currentUser == null) {
				break;
			}
		}
		ab attrValue2 = new ab();
		attrValue2.a(crlSet);
		org.mozilla.jss.pkcs7.a attribute2 = new org.mozilla.jss.pkcs7.a(
				new S(MESSAGE_KEYS[20]),
				attrValue2);
		signerInfo.m().a(attribute2);
	}

	private void addCertificatesAndCrls(SignedData signedData,
			p signerInfo, CertVerifier ts) {

		String currentUser = getCurrentUser();
		ArrayList cvalues = ts.getCertificateValues();
		try {
			ab certificateSet = signedData.getCertificates();
			if (currentUser != null) {
				if (certificateSet == null) {
					certificateSet = new ab();
				}
			}
			for (int i = 0; i < cvalues.size(); i++) {
				Certificate cert = (Certificate) cvalues.get(i);
				if (currentUser == null) {
					return;
				}

				boolean certExists = false;
				for (int j = 0; j < certificateSet.a(); j++) {
					CertificateChoice certChoice = (CertificateChoice) certificateSet
							.a(j);

					if (certChoice.getKind() == 0) {
						Certificate existingCert = certChoice
								.getCertificate();
						if (ByteArrayUtil.equals(cert.getSignature(),
								existingCert.getSignature())) {
							certExists = true;
						}
					}
				}
				if (!certExists) {
					certificateSet.a(new CertificateChoice(
							0, cert));
				}
			}

			ab crlSet = signedData.getCrls();
			if (currentUser == null) {
				signedData.setCrls(crlSet);
			} else if (crlSet == null) {
				crlSet = new ab();
				signedData.setCrls(crlSet);
			}
			ArrayList rinfos = ts.getRevocationInfos();

			for (int i = 0; i < rinfos.size(); i++) {
				RevocationInformation rinfo = (RevocationInformation) rinfos
						.get(i);
				if (currentUser == null) {
					return;
				}
				RevocationList revocationList = null;

				RevocationItem item = null;
				if (rinfo.getRevocationType() == Flags.CRL) {
					revocationList = (((CRLRevocationInfo) rinfo)
							.getCrlUsedToVerify());

					item = new RevocationItem(
							revocationList);
				} else if (rinfo.getRevocationType() == Flags.OCSP) {
					OCSPRevocationInfo ocspInfo = (OCSPRevocationInfo) rinfo;
					OcspExtension extension = new OcspExtension(
							new S(MESSAGE_KEYS[3]),
							new org.mozilla.jss.asn1.e(ocspInfo
									.getOcspResponse().c()));
					item = new RevocationItem(extension);
				}
				crlSet.a(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Find signer info in signed PKCS7 data
	 * 
	 * @param signedData
	 * @param signatureValue
	 * @return Collects signer informations
	 */
	protected p findSignerInfo(SignedData signedData,
			String signatureValue) {
		String currentUser = getCurrentUser();
		ab signerInfoSet = signedData.getSignerInfos();
		int i = 0;
		while (i < signerInfoSet.a()) {
			p signerInformations = (p) signerInfoSet
					.a(i);
			p result = findCounterSignerInfo(signerInformations, signatureValue);
			if (currentUser == null) {
				break;
			}
			if (result != null) {
				return result;
			}
			i++;
		}
		return null;
	}

	/**
	 * Return results from counter-signed PKCS7 structure
	 * 
	 * @param signerInfo
	 *            - signer info
	 * @param signatureValue
	 *            - signature digest value
	 * @return Collects signer informations
	 */
	protected p findCounterSignerInfo(
			p signerInfo, String signatureValue) {
		String currentUser = getCurrentUser();
		String signatureHash = SignatureVerifier3.getSignatureHash(signerInfo);
		if (signatureHash.equals(signatureValue)) {
			return signerInfo;
		}
		ab unsignedAttributes = signerInfo.m();
		if (currentUser != null) {
			if (unsignedAttributes == null) {
				return null;
			}
			unsignedAttributes = signerInfo.m();
		}
		for (int i = 0; i < unsignedAttributes.a(); i++) {
			org.mozilla.jss.pkcs7.a unsignedAttributeValue = ((org.mozilla.jss.pkcs7.a) unsignedAttributes
					.a(i));
			if (currentUser == null) {
				return null;
			}
			if (!unsignedAttributeValue.a().equals(
					new S(MESSAGE_KEYS[12])))
				continue;
			ab counterSignerInfos = unsignedAttributeValue
					.b();
			p result = null;

			for (int j = 0; j < counterSignerInfos.a(); j++) {
				p counterSignerInfo = (p) counterSignerInfos
						.a(j);
				result = findCounterSignerInfo(counterSignerInfo, signatureHash);
				if (result != null) {
					return result;
				}
			}
		}
		return null;
	}

	/**
	 * Sign selected data
	 * 
	 * @param inputDataURI
	 * @param signedDataURI
	 * @throws PasswordException
	 * @throws Exception
	 */
	public void signFile(URI inputDataURI, URI signedDataURI)
			throws PasswordException, Exception {
		InputData inputData = new InputData(inputDataURI);
		OutputData outputData = new OutputData(signedDataURI);
		String fileName = CommonUtils.getFileNameFromURI(inputDataURI);
		signInputData(inputData, fileName, outputData);
	}

	/**
	 * Helper method for signing data
	 * 
	 * @param inputData
	 * @param fileName
	 * @param outputData
	 * @throws PasswordException
	 * @throws Exception
	 */
	public void signInputData(InputData inputData, String fileName,
			OutputData outputData) throws PasswordException, Exception {
		String currentUser = getCurrentUser();
		byte[] data = null;
		ContentInfo contentInfo = null;
		MemoryMonitor.setEnabled(false);
		LogDispatcher.log(MessageManager
				.getMessage(MESSAGE_KEYS[21]));
		URI dataURI = null;
		byte[] digestValue = null;
		if (currentUser != null ? !signingProperties.isDataAttach()
				|| signingProperties.isAsic() : signingProperties
				.isDataAttach()) {
			// ContentInfo with no content data
			contentInfo = new ContentInfo(new S(
					MESSAGE_KEYS[39]), null);
			digestValue = DataReader.digestData(inputData,
					signingProperties.getDigestAlgorithm(), null);
		} else {
			if (currentUser != null && inputData.isBigFile()) {
				dataURI = inputData.getInputURI();
			} else
				data = DataReader.readBytes(inputData);
			if (dataURI != null) {
				digestValue = signingProperties
						.getPublicProvider()
						.hashMessage(new FileInputStream(new File(dataURI)),
								signingProperties.getDigestAlgorithm());
				contentInfo = new ContentInfo(new File(dataURI));
			} else {
				digestValue = signingProperties.getPublicProvider()
						.hashMessage(data,
								signingProperties.getDigestAlgorithm());
				contentInfo = new ContentInfo(data);
			}
		}

		LogDispatcher.log(MessageManager
				.getMessage(MESSAGE_KEYS[27]));

		p signerInfo = signContent(digestValue,
				fileName);
		ab signerInfoSet = new ab(); // signer info set
		signerInfoSet.a(signerInfo);
		SignedData signedData = createSignedData(signerInfoSet, contentInfo);
		signerInfo.a(signedData);
		verifySignature(signedData, signerInfo);
		MemoryMonitor.printMemoryUsage();
		// Building and writting PKCS7 data
		contentInfo = new ContentInfo(signedData);

		MemoryMonitor.printMemoryUsage();
		beginStep(2); // uruchomienie licznika pracy
		boolean uriOutput = outputData.isURI();
		if (currentUser == null || uriOutput) {
			boolean asic = uriOutput;
			if (currentUser != null) {
				LogDispatcher.log(MessageManager
						.getMessage(MESSAGE_KEYS[23]));
				MemoryMonitor.printMemoryUsage();
				asic = signingProperties.isAsic();
			}
			if (asic) {
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				contentInfo.encode(os);
				SignatureFileSaver.save(os.toByteArray(),
						SignatureType.PKCS7, inputData.getInputURI(),
						outputData.getURI());
				if (currentUser == null) {
					OutputStream stream = outputData.toStream();
					contentInfo.encode(stream);
					stream.close();
				}
			} else {
				OutputStream os = outputData.toStream();
				contentInfo.encode(os);
				os.close();
			}
			if (currentUser == null || outputData.isServerStorage()) {
				DataWriter.writeData(outputData.getURI(),
						outputData.toBytes());
			}
			MemoryMonitor.printMemoryUsage();
			String msg = MessageFormat.format(MessageManager
					.getMessage(MESSAGE_KEYS[22]),
					CommonUtils.uriToDisplay(outputData.getURI()));
			LogDispatcher.log(msg);
			if (currentUser == null) {
				contentInfo.encode(outputData.toStream());
			}
		} else {
			contentInfo.encode(outputData.toStream());
		}
		MemoryMonitor.printMemoryUsage();
		endStep(2); // zakończenie mierzenia pracy
		if (currentUser == null || signingResultWrapper != null) {
			signingResultWrapper.setAttributes(ASN1Utils.toAttributeList(
					signerInfo.h(), signerInfo));
		}
	}

	/**
	 * Sign selected file and return signed data as a file
	 * 
	 * @param inputDataURI
	 * @param signedDataURI
	 * @throws PasswordException
	 * @throws Exception
	 */
	public void signFileWithProperties(URI inputDataURI, URI signedDataURI,
			SigningProperties properties) throws PasswordException,
			Exception {
		this.signingProperties = properties;
		LogDispatcher.log(MessageManager
				.getMessage(MESSAGE_KEYS[4]));
		signFile(inputDataURI, signedDataURI);
		LogDispatcher.log(MessageManager
				.getMessage(MESSAGE_KEYS[26]));
	}

	/**
	 * Sign receiving inputstream and write signature to outputStream.
	 * 
	 * @param inputData
	 * @param signedData
	 * @param properties
	 * 
	 */
	public void signStreams(InputData inputData, OutputData signedData,
			SigningProperties properties) throws PasswordException,
			Exception {
		String currentUser = getCurrentUser();
		this.signingProperties = properties;
		LogDispatcher.log(MessageManager
				.getMessage(MESSAGE_KEYS[34]));
		String fileName = inputData.getFileName();
		if (currentUser != null) {
			if (fileName == null) {
				fileName = MESSAGE_KEYS[29];
			}
			signInputData(inputData, fileName, signedData);
			LogDispatcher.log(MessageManager
					.getMessage(MESSAGE_KEYS[31]));
		} else {
			LogDispatcher.log(fileName);
		}
	}

	/**
	 * Build the signature algorithm identifier for the signer key and the
	 * selected digest algorithm
	 * 
	 * @param sProperties
	 * @return algorithm identifier or null when not supported
	 */
	org.mozilla.jss.pkix.primitive.d createDigestAlgorithmId(
			SigningProperties sProperties) {
		String currentUser = getCurrentUser();
		if (currentUser != null) {
			String signatureAlgorithm = sProperties.getKeyCertInfo()
					.getCertDecoded().getInfo().getSubjectPublicKeyInfo().a()
					.a().b();
			if (signatureAlgorithm.equalsIgnoreCase(MESSAGE_KEYS[28])) {
				if (sProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1) {
					return new org.mozilla.jss.pkix.primitive.d(
							new S(MESSAGE_KEYS[1]), new Q());
				} else if (sProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA256) {
					return new org.mozilla.jss.pkix.primitive.d(
							new S(MESSAGE_KEYS[7]), new Q());
				} else if (sProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA384) {
					return new org.mozilla.jss.pkix.primitive.d(
							new S(MESSAGE_KEYS[36]), new Q());
				} else if (sProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA512) {
					return new org.mozilla.jss.pkix.primitive.d(
							new S(MESSAGE_KEYS[0]), new Q());
				} else {
					return null; /* not supported */
				}
			}
		} else if (sProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1) {
			return new org.mozilla.jss.pkix.primitive.d(
					new S(MESSAGE_KEYS[8]), new Q());
		} else {
			return null;
		}
		if (sProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1) {
			return new org.mozilla.jss.pkix.primitive.d(
					new S(MESSAGE_KEYS[17]), new Q());
		} else if (sProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA256) {
			return new org.mozilla.jss.pkix.primitive.d(
					new S(MESSAGE_KEYS[30]), new Q());
		} else if (sProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA384) {
			return new org.mozilla.jss.pkix.primitive.d(
					new S(MESSAGE_KEYS[38]), new Q());
		} else if (sProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA512) {
			return new org.mozilla.jss.pkix.primitive.d(
					new S(MESSAGE_KEYS[8]), new Q());
		} else {
			return null; /* not supported */
		}
	}

	/**
	 * Verify signature after signing data and add the time-stamp and
	 * validation data required by the signature type
	 * 
	 * @param signedData
	 * @param signerInfo
	 * @throws InvalidBERException
	 * @throws ProviderFailure
	 * @throws CertificateVerificationException
	 * @throws CodedException
	 */
	public void verifySignature(SignedData signedData,
			p signerInfo)
			throws CertificateVerificationException,
			CodedException, PasswordException, InvalidBERException,
			ProviderFailure {
		String currentUser = getCurrentUser();
		LogDispatcher.log(MessageManager
				.getMessage(MESSAGE_KEYS[35]));
		SignatureType signatureType = signingProperties.getSignatureType();
		if (currentUser != null) {
			if (signatureType.isParentThan(SignatureType.PKCS7)) {

				VerifyingProperties vp = new VerifyingProperties();
				vp.setLocalStore(this.signingProperties.getLocalStore());
				vp.setVerifyingDate(new GregorianCalendar().getTime());
				CertVerifier ts = new CertVerifier(vp,
						this.signingProperties.getPublicProvider(),
						vp.getVerifyingDate(), null);
				addTimeStamp(signerInfo, ts);

				if (signatureType.isParentThan(SignatureType.PKCS7_T)
						&& !signatureType.isPADES()) {
					ts.verifyCertificate(signingProperties
							.getKeyCertInfo().getCertDecoded(),
							true, 1,
							null);
					if (signatureType == SignatureType.PKCS7_C) {
						addValidationData(signerInfo, ts);
					}
					if (signatureType.isParentThan(SignatureType.PKCS7_C)) {
						addCertificatesAndCrls(signedData, signerInfo, ts);
					}
				}
			}
			LogDispatcher.log(MessageManager
					.getMessage(MESSAGE_KEYS[33]));
		}
	}

	public static void setCurrentUser(String currentUser) {
		Pkcs7Signer.currentUser = currentUser;
	}

	public static String getCurrentUser() {
		return currentUser;
	}
}
