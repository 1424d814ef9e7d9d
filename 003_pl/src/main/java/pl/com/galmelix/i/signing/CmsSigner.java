package pl.com.galmelix.i.signing;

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
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.asn1.AlgorithmSequence;
import pl.com.galmelix.asn1.ExtendedSequence;
import pl.com.galmelix.asn1.ItemSequence;
import pl.com.galmelix.asn1.ObjectWrapper;
import pl.com.galmelix.asn1.RevocationList;
import pl.com.galmelix.asn1.SignerAttributes;
import pl.com.galmelix.asn1.TaggedChoice;
import pl.com.galmelix.asn1.VersionOneData;
import pl.com.galmelix.asn1.wrap.OptionalWrapper;
import pl.com.galmelix.asn1.wrap.SequenceWrapper;
import pl.com.galmelix.asn1.wrap.TripleRecord;
import pl.com.galmelix.asn1.VersionZeroData;
import pl.com.galmelix.crypto.common.utils.MemoryMonitor;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.ProgressLog;
import pl.com.galmelix.crypto.common.utils.SignatureWriter;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.adapters.SigningAdapter;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.CodedException;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.localstore.CertificateInfo;
import pl.com.galmelix.localstore.EntryResult;
import pl.com.galmelix.localstore.EntryType;
import pl.com.galmelix.localstore.StoreEntry;
import pl.com.galmelix.crypto.pkcs.CertificateException2;
import pl.com.galmelix.crypto.pkcs.TimeStampClient;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportSource;
import pl.com.galmelix.transport.TransportStream;
import pl.com.galmelix.util.ByteArrayUtil;

@SuppressWarnings("restriction")
public class CmsSigner extends SigningAdapter {

	protected CertificateInfoWrapperFactory certificateInfoFactory;

	@Override
	public void setCertificateInfoWrapperFactory(CertificateInfoWrapperFactory factory) {
		certificateInfoFactory = factory;
	}

	protected SignedData createSignedData(SET signerInfos, ContentInfo contentInfo) {
		// zapakowac certyfikaty i obliczyc algorytmy do ContentData
		// wyciagnij certifikat
		Certificate cert = signingProperties.getKeyCertInfo().getCertDecoded();
		// pakuj certyfikat
		SET certificates = new SET();
		certificates.elementAt(new TaggedChoice(0, cert));

		// pakuj algorytmy
		AlgorithmIdentifier algorithm = new AlgorithmIdentifier(signingProperties.getDigestAlgorithm().getOID(), new NULL());
		SET algorithms = new SET();
		algorithms.addElement(algorithm);
		return new SignedData(algorithms, contentInfo, certificates, null, signerInfos);
	}

	protected SignerInfo createSignerInfo(byte[] contentDigest, String signatureKey) throws Exception {
		// wyciagnij certifikat
		Certificate cert = signingProperties.getKeyCertInfo().getCertDecoded();

		// UTWORZ SignerInfo
		org.mozilla.jss.pkcs7.IssuerAndSerialNumber issuerAndSerial = new org.mozilla.jss.pkcs7.IssuerAndSerialNumber(cert.getInfo().getIssuer(), cert.getInfo().getSerialNumber());

		// pakuj algorytmy
		AlgorithmIdentifier algorithm = new AlgorithmIdentifier(signingProperties.getDigestAlgorithm().getOID(), new NULL());

		// stworz attributy podpisu
		SET authAttributes = buildSignedAttributes(contentDigest, cert, signatureKey);
		ByteArrayOutputStream digestedData = new ByteArrayOutputStream();
		authAttributes.encode(digestedData);
		// skrot z atrybutow podpisu
		byte[] digest = signingProperties.getPublicProvider().hashMessage(digestedData.toByteArray(),
				signingProperties.getDigestAlgorithm());

		startOperation(1);
		ProgressLog.log(MessageManager.getMessage(messageKeys[15]));
		// w tym momencie wywolujemy sign
		byte[] signature = signingProperties.getKeyCertInfo().getPrivateProvider().signData(digest,
				signingProperties.getDigestAlgorithm(), signingProperties.getKeyCertInfo(),
				passwordContainer);

		// algorytm podpisu
		AlgorithmIdentifier saig = digestAlgorithmIdentifier(signingProperties);
		SET unauthAttributes = new SET();

		// main section
		SignerInfo signerInfo = new SignerInfo();
		signerInfo.a(new INTEGER(1L));
		signerInfo.a(issuerAndSerial);
		signerInfo.a(algorithm);
		signerInfo.b(saig);
		signerInfo.a(authAttributes);
		signerInfo.b(unauthAttributes);

		signerInfo.a(new OCTET_STRING(signature));

		ProgressLog.log(MessageManager.getMessage(messageKeys[10]));
		finishOperation(1);
		return signerInfo;
	}

	public SET buildSignedAttributes(byte[] digestedData, Certificate cert, String identifier) throws Exception {
		ProgressLog.log(MessageManager.getMessage(messageKeys[3]));

		org.mozilla.jss.pkcs7.Attribute item = null;
		SET container = null;
		SET signingAttributes = new SET();
		if(!signingProperties.isCounterSignature()) {
			// dodaj content Type
			container = new SET();
			container.addElement(new OBJECT_IDENTIFIER(messageKeys[27]));
			item = new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(messageKeys[30]), container);
			signingAttributes.addElement(item);
		}
		// dodaj digest
		container = new SET();
		container.addElement(new OCTET_STRING(digestedData));

		item = new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(messageKeys[24]), container);
		signingAttributes.addElement(item);

		// dodaj signingCertificate
		container = new SET();

		SEQUENCE sequence = new SEQUENCE();

		if (signingProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1) {
			sequence.elementAt(CertificateEncoder.createCertId(cert));
			container.elementAt(new ItemSequence(sequence));

			item = new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(messageKeys[7]), container);
			signingAttributes.addElement(item);
		} else {
			sequence.elementAt(CertificateEncoder.createCertId(cert, signingProperties.getDigestAlgorithm()));
			container.elementAt(new ExtendedSequence(sequence));

			item = new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(messageKeys[22]), container);
			signingAttributes.addElement(item);
		}

		// dodaj signing time
		GregorianCalendar current = new GregorianCalendar();
		Date date = current.getTime();

		if (signingResult != null)
			signingResult.setTime(date);

		// dodaj czas podpisu i komentarz, ale nie w PADES
		if (!signingProperties.getSignatureType().isPADES()) {
			container = new SET();
			container.addElement(new org.mozilla.jss.asn1.UTCTime(date));

			item = new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(messageKeys[23]), container);
			signingAttributes.addElement(item);

			//jesli komentarz
			if (identifier != null) {
				container = new SET();
				container.addElement(new OCTET_STRING(identifier.getBytes()));
				item = new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(messageKeys[33]), container);
				signingAttributes.addElement(item);
			}
		}

		// dodaj content Time Stamp
		if (signingProperties.getContentTimeStamp() != null) {
			startOperation(8);
			container = new SET();
			container.elementAt(TimeStampClient.createContentTimeStamp(digestedData, signingProperties.getContentTimeStamp()));
			item = new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(messageKeys[37]), container);
			signingAttributes.addElement(item);
			finishOperation(8);
		}

		// dodaj commitment type
		if (signingProperties.getCommitmentType() != null) {
			OBJECT_IDENTIFIER commitmentOID = signingProperties.getCommitmentType().getOID();

			if (commitmentOID != null) {
				container = new SET();
				container.addElement(new AlgorithmSequence(commitmentOID));
				item = new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(messageKeys[0]), container);
				signingAttributes.addElement(item);
			}
		}

		ProgressLog.log(MessageManager.getMessage(messageKeys[12]));
		return signingAttributes;
	}

	protected void addTimestamp(SignerInfo signerInfo, RevocationChecker context)throws PasswordException ,
			pl.com.galmelix.keys.CodedException ,
			CertificateException2 ,
			CodedException
	{
		TimeStampingResultWrapper timeStampingWrapper = new TimeStampingResultWrapper();
		if(signingResult != null)signingResult.setTimeStampingWrapper(timeStampingWrapper);
		startOperation(0);
		try {
			TimeStampClient timeStampClient = new TimeStampClient(signingProperties.getTimeStampingProperties(),
					passwordContainer);

			ContentInfo timeStamp = timeStampClient.requestTimeStampToken(signingProperties.getPublicProvider().hashMessage(signerInfo.getEncryptedDigest(),
					signingProperties.getTimeStampingProperties().getDigestAlgorithm()),
					signingProperties.getTimeStampingProperties().getDigestAlgorithm(), timeStampingWrapper,
					signingProperties.getLocalStore(), certificateInfoFactory);
			try {
				timeStampClient.verifyTimeStampToken(timeStamp, signerInfo.getEncryptedDigest(), context, signingProperties.getLocalStore());
			} catch (InvalidBERException e) {
				throw new pl.com.galmelix.keys.CodedException(messageKeys[31], 1029);
			}
			finishOperation(0);
			// znacznik czasu jako atrybut niepodpisany
			SET signatureTimestampAttribute = new SET();
			signatureTimestampAttribute.addElement(timeStamp);
			org.mozilla.jss.pkcs7.Attribute item = new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(messageKeys[11]), signatureTimestampAttribute);
			signerInfo.getUnauthenticatedAttributes().addElement(item);
		} catch (ProviderException e) {
			throw new pl.com.galmelix.keys.CodedException(e.getMessage(), 2999);
		}

	}

	private void addCertificatesAndCrls(SignerInfo signerInfo, RevocationChecker context)
	{

		// certyfikaty w kontekscie
		ArrayList list = context.getValidCertificates();
		SEQUENCE certificates = new SEQUENCE();
		for (int i = 0; i < list.size(); ++i) {
			Certificate cert = (Certificate) list.get(i);
			certificates.elementAt(CertificateEncoder.createCertId(cert));
		}
		OptionalWrapper certificatesWrapper = new OptionalWrapper(certificates);
		SET signatureTimestampAttribute = new SET();
		signatureTimestampAttribute.addElement(certificatesWrapper);

		org.mozilla.jss.pkcs7.Attribute item = new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(messageKeys[28]), signatureTimestampAttribute);
		signerInfo.getUnauthenticatedAttributes().addElement(item);

		SEQUENCE sequence = new SEQUENCE();
		list = context.getRevocationEntries();

		for (int i = 0; i < list.size(); ++i) {

			EntryResult entry = (EntryResult) list.get(i);
			CertificateInfo info;

			if (entry.getType() == EntryType.CRL) {
				info = (CertificateInfo) entry;
				VersionZeroData crl = CertificateEncoder.createCrlId(info.getCrl());
				SEQUENCE sqe = new SEQUENCE();
				sqe.elementAt(crl);
				SequenceWrapper wrapper = new SequenceWrapper(sqe);
				sequence.addElement(new TripleRecord(wrapper, null, null));
			}
		}

		signatureTimestampAttribute = new SET();
		signatureTimestampAttribute.addElement(sequence);
		item = new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(messageKeys[6]), signatureTimestampAttribute);
		signerInfo.getUnauthenticatedAttributes().addElement(item);

	}

	private void addRevocationInfo(SignedData signedData, SignerInfo signerInfo, RevocationChecker context)
	{

		ArrayList list = context.getValidCertificates();

		try {
			SET certificates = signedData.getCertificates();
			if (certificates == null)
				certificates = new SET();

			for (Certificate cert : (ArrayList<Certificate>) list) {

				boolean found = false;
				for (int j = 0; j < certificates.size(); ++j) {
					TaggedChoice choice = (TaggedChoice) certificates.elementAt(j);
					if (choice.getDefaultTag() == 0) {
						Certificate certificate = choice.getCertificate();
						if (ByteArrayUtil.equals(cert.d(), certificate.d()))
							found = true;
					}
				}

				if (!found)
					certificates.elementAt(new TaggedChoice(0, cert));

			}

			// dodaj crls i ocsp

			SET revokation = signedData.getCrls();
			if (revokation == null) {
				revokation = new SET();
				signedData.b(revokation);
			}

			list = context.getRevocationEntries();

			for (int i = 0; i < list.size(); i++) {
				EntryResult stamp = (EntryResult) list.get(i);
				ObjectWrapper crlOrcsp = null;
				if (stamp.getType() == EntryType.CRL) {
					RevocationList data = ((CertificateInfo) stamp).getCrl();
					crlOrcsp = new ObjectWrapper(data);

				} else if (stamp.getType() == EntryType.OCSP) {

					StoreEntry ocs = (StoreEntry) stamp;

					org.mozilla.jss.asn1.ANY encoded = new org.mozilla.jss.asn1.ANY(ocs.getResponse().getEncoded());

					VersionOneData data = new VersionOneData(new OBJECT_IDENTIFIER(messageKeys[35]), encoded);
					crlOrcsp = new ObjectWrapper(data);
				}
				revokation.elementAt(crlOrcsp);
			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	protected SignerInfo findSignerInfo(SignedData signature, String key)
	{
		SET infos = signature.getSignerInfos();

		for (int i = 0; i < infos.size(); ++i) {
			SignerInfo info = (SignerInfo) infos.elementAt(i);
			SignerInfo counter = findCounterSignature(info, key);

			if (counter != null)
				return counter;

		}
		return null;
	}

	protected SignerInfo findCounterSignature(SignerInfo signerInfo, String key)
	{

		String signKey = CertificateEncoder.getSignerKey(signerInfo);
		if (signKey.equals(key))
			return signerInfo;

		SET counter = signerInfo.getUnauthenticatedAttributes();
		if (counter == null)
			return null;

		counter = signerInfo.getUnauthenticatedAttributes();

		// w counter jest lista atrybutów
		for (int i = 0; i < counter.size(); ++i) {
			org.mozilla.jss.pkcs7.Attribute attribute = (org.mozilla.jss.pkcs7.Attribute) counter.elementAt(i);
			if (attribute.getType().equals(new OBJECT_IDENTIFIER(messageKeys[14]))) {
				SET signerInfos = attribute.getValues();
				for (int j = 0; j < signerInfos.size(); ++j) {
					SignerInfo signer = (SignerInfo) signerInfos.elementAt(j);
					signer = findCounterSignature(signer, signKey);
					if (signer != null)
						return signer;
				}
			}
		}
		return null;
	}

	public void signFile(URI uriSource, URI uriTarget) throws PasswordException, Exception {
		TransportSource source = new TransportSource(uriSource);
		TransportStream stream = new TransportStream(uriTarget);
		signTransport(source, ByteUtils.getFileName(uriSource), stream);

	}

	public void signTransport(TransportSource source, String key, TransportStream stream)throws PasswordException ,
			Exception
	{
		MemoryMonitor.setEnabled(false);
		ProgressLog.log(MessageManager.getMessage(messageKeys[32]));

		// odpowiada za sczytanie i wyliczenie digestu
		byte[] digestedData = null;
		ContentInfo signedContent;
		if (signingProperties.isDataAttach() && !signingProperties.isAsic()) {
			// dane dolaczane do podpisu
			URI uri = null;
			byte[] data = null;
			if (source.isFile())
				uri = source.getUri();
			else
				data = DataReader.readData(source);

			if (uri != null) {
				digestedData = signingProperties.getPublicProvider().hashMessage(new FileInputStream(new File(uri)),
						signingProperties.getDigestAlgorithm());
				signedContent = new ContentInfo(new File(uri));// dataContener

			} else {
				digestedData = signingProperties.getPublicProvider().hashMessage(data, signingProperties.getDigestAlgorithm());
				signedContent = new ContentInfo(data);// dataContener

			}
		} else {
			// podpis bez danych - liczony jest tylko skrot
			signedContent = new ContentInfo(new OBJECT_IDENTIFIER(messageKeys[8]), null);
			digestedData = DataReader.digestData(source, signingProperties.getDigestAlgorithm(), null);
		}
		// 1. wylicz skrot a nastepnie algorytmy do content data
		// 2. podpisz i wygeneruj SignerInfo

		ProgressLog.log(MessageManager.getMessage(messageKeys[1]));
		// Create SignerInfo
		SignerInfo signerInfo = createSignerInfo(digestedData, key);
		// zapakuj signer info do kontekstu
		SET signers = new SET();
		signers.addElement(signerInfo);

		// tworzymy cala paczke
		SignedData signature = createSignedData(signers, signedContent);

		// wstaw podpis do signerInfo
		signerInfo.a(signature);

		processSignature(signature, signerInfo);

		MemoryMonitor.printMemoryUsage();

		ContentInfo aether = new ContentInfo(signature);

		MemoryMonitor.printMemoryUsage();
		startOperation(2);

		if (stream.isFile()) {
			ProgressLog.log(MessageManager.getMessage(messageKeys[20]));
			MemoryMonitor.printMemoryUsage();
			if (signingProperties.isAsic()) {
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				aether.encode(os);
				SignatureWriter.writeContainer(os.toByteArray(), SignatureType.PKCS7, source.getUri(), stream.getUri());
			} else {
				OutputStream out = stream.getOutputStream();
				aether.encode(out);
				out.close();
			}

			if (stream.hasData())
				DataWriter.writeData(stream.getUri(), stream.getData());
			MemoryMonitor.printMemoryUsage();

			String message = MessageFormat.format(MessageManager.getMessage(messageKeys[5]),
					ByteUtils.toDisplayString(stream.getUri()));
			ProgressLog.log(message);
		} else {
			aether.encode(stream.getOutputStream());
		}
		MemoryMonitor.printMemoryUsage();
		finishOperation(2);
		if (signingResult != null)
			signingResult.setAttributes(SignerAttributes.collect(signerInfo.getAuthenticatedAttributes(), signerInfo));
	}

	public void signFile(URI uriSource, URI uriTarget, SigningProperties properties) throws PasswordException, Exception {
		signingProperties = properties;
		String message = null;
		message = MessageManager.getMessage(messageKeys[9]);
        ProgressLog.log(message);
		signFile(uriSource, uriTarget);
		ProgressLog.log(MessageManager.getMessage(messageKeys[21]));
	}

	public void signTransport(TransportSource source, TransportStream stream, SigningProperties properties)throws PasswordException ,
			Exception
	{
		signingProperties = properties;

		ProgressLog.log(MessageManager.getMessage(messageKeys[13]));

		String tag = source.getName();
		signTransport(source, tag != null ? tag : messageKeys[38], stream);

		ProgressLog.log(MessageManager.getMessage(messageKeys[39]));
	}

	// tworzy identyfikator algorytmu podpisu
	AlgorithmIdentifier digestAlgorithmIdentifier(SigningProperties properties) {
		if (properties.getKeyCertInfo().getCertDecoded().getInfo().getSubjectPublicKeyInfo().getAlgorithmIdentifier().getOID().toDottedString().equalsIgnoreCase(messageKeys[36])) {
			if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1) {
				return new AlgorithmIdentifier(new OBJECT_IDENTIFIER(messageKeys[16]), new NULL());
			} else if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA256) {
				return new AlgorithmIdentifier(new OBJECT_IDENTIFIER(messageKeys[18]), new NULL());
			} else if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA384) {
				return new AlgorithmIdentifier(new OBJECT_IDENTIFIER(messageKeys[34]), new NULL());
			} else if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA512) {
				return new AlgorithmIdentifier(new OBJECT_IDENTIFIER(messageKeys[25]), new NULL());	
			}
			return null;
		}

		if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1) {
			return new AlgorithmIdentifier(new OBJECT_IDENTIFIER(messageKeys[19]), new NULL());
		} else if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA256) {
			return new AlgorithmIdentifier(new OBJECT_IDENTIFIER(messageKeys[29]), new NULL());
		} else if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA384) {
			return new AlgorithmIdentifier(new OBJECT_IDENTIFIER(messageKeys[4]), new NULL());
		} else if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA512) {			
			return new AlgorithmIdentifier(new OBJECT_IDENTIFIER(messageKeys[17]), new NULL());	
		}
		return null;
	}

	// uzupelnia podpis o znacznik czasu, certyfikaty i informacje o uniewaznieniu
	public void processSignature(SignedData signature, SignerInfo signerInfo)throws CertificateException2 ,
			pl.com.galmelix.keys.CodedException ,
			PasswordException ,
			InvalidBERException ,
			CodedException
	{

		ProgressLog.log(MessageManager.getMessage(messageKeys[2]));
		SignatureType type = signingProperties.getSignatureType();
		if (type.isParentThan(SignatureType.PKCS7)) {

			// rob kontext
			VerifyingProperties properties = new VerifyingProperties();
			properties.setLocalStore(signingProperties.getLocalStore());
			properties.setVerifyingDate(new GregorianCalendar().getTime());

			RevocationChecker context = new RevocationChecker(properties, signingProperties.getPublicProvider(),
					properties.getVerifyingDate(), null);

			// tworzenie TimeStampowania i wstawienie do Contenu
			addTimestamp(signerInfo, context);

			// dla PADES nie dodajemy danych weryfikacyjnych
			if (type.isParentThan(SignatureType.PKCS7_T) && !type.isPADES()) {
				context.verifyCertificate(signingProperties.getKeyCertInfo().getCertDecoded(), true, 1, null);

				// dodaj certyfikaty i Crl
				if (type == SignatureType.PKCS7_C)
					addCertificatesAndCrls(signerInfo, context);

				if (type.isParentThan(SignatureType.PKCS7_C))
					addRevocationInfo(signature, signerInfo, context);
			}
		}

		ProgressLog.log(MessageManager.getMessage(messageKeys[26]));

	}

	public static void setLogContext(String logContext) {
		CmsSigner.logContext = logContext;
	}

	public static String getLogContext() {
		return logContext;
	}

	private static String logContext;

	private static final String[] messageKeys;

	// odkodowanie tablicy kluczy: kazdy znak maskowany jest ziarnem bloku i kluczem o dlugosci 7
	static {
		String[] keys = new String[40];
		int count = 0;
		setLogContext("");
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u001a';
		int position = -1;
		int seed = 59;
		boolean lastBlock = false;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 40;
					break;
				case 1:
					mask = 32;
					break;
				case 2:
					mask = 86;
					break;
				case 3:
					mask = 123;
					break;
				case 4:
					mask = 99;
					break;
				case 5:
					mask = 68;
					break;
				default:
					mask = 11;
					break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ mask));
				index++;
			} while (index < chars.length);
			keys[count++] = new String(chars).intern();
			if ((position += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			encoded = "";
			encodedLength = "".length();
			chunkLength = '\u000b';
			position = -1;
			seed = 48;
			lastBlock = true;
		}
		messageKeys = keys;
	}
}
