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
import org.mozilla.jss.asn1.R;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.c.c;
import org.mozilla.jss.c.u;
import org.mozilla.jss.c.w;
import org.mozilla.jss.d.a.a;
import org.mozilla.jss.d.c.d;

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
import pl.com.galmelix.crypto.provider.CertRequestException;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.localstore.CertificateInfo;
import pl.com.galmelix.localstore.EntryResult;
import pl.com.galmelix.localstore.EntryType;
import pl.com.galmelix.localstore.StoreEntry;
import pl.com.galmelix.crypto.pkcs.CertificateException2;
import pl.com.galmelix.crypto.pkcs.SigningException;
import pl.com.galmelix.crypto.pkcs.TimeStampClient;
import pl.com.galmelix.crypto.pkcs.VerificationContext;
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

	protected u createSignedData(ac signerInfos, c contentInfo) {
		// zapakowac certyfikaty i obliczyc algorytmy do ContentData
		// wyciagnij certifikat
		a cert = signingProperties.getKeyCertInfo().getCertDecoded();
		// pakuj certyfikat
		ac certificates = new ac();
		certificates.a(new TaggedChoice(0, cert));

		// pakuj algorytmy
		d algorithm = new d(signingProperties.getDigestAlgorithm().getOID(), new R());
		ac algorithms = new ac();
		algorithms.a(algorithm);
		return new u(algorithms, contentInfo, certificates, null, signerInfos);
	}

	protected w createSignerInfo(byte[] contentDigest, String signatureKey) throws Exception {
		// wyciagnij certifikat
		a cert = signingProperties.getKeyCertInfo().getCertDecoded();

		// UTWORZ SignerInfo
		org.mozilla.jss.c.o issuerAndSerial = new org.mozilla.jss.c.o(cert.e().d(), cert.e().b());

		// pakuj algorytmy
		d algorithm = new d(signingProperties.getDigestAlgorithm().getOID(), new R());

		// stworz attributy podpisu
		ac authAttributes = buildSignedAttributes(contentDigest, cert, signatureKey);
		ByteArrayOutputStream digestedData = new ByteArrayOutputStream();
		authAttributes.a(digestedData);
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
		d saig = digestAlgorithmIdentifier(signingProperties);
		ac unauthAttributes = new ac();

		// main section
		w signerInfo = new w();
		signerInfo.a(new ay(1L));
		signerInfo.a(issuerAndSerial);
		signerInfo.a(algorithm);
		signerInfo.b(saig);
		signerInfo.a(authAttributes);
		signerInfo.b(unauthAttributes);

		signerInfo.a(new V(signature));

		ProgressLog.log(MessageManager.getMessage(messageKeys[10]));
		finishOperation(1);
		return signerInfo;
	}

	public ac buildSignedAttributes(byte[] digestedData, a cert, String identifier) throws Exception {
		ProgressLog.log(MessageManager.getMessage(messageKeys[3]));

		org.mozilla.jss.c.a item = null;
		ac container = null;
		ac signingAttributes = new ac();
		if(!signingProperties.isCounterSignature()) {
			// dodaj content Type
			container = new ac();
			container.a(new T(messageKeys[27]));
			item = new org.mozilla.jss.c.a(new T(messageKeys[30]), container);
			signingAttributes.a(item);
		}
		// dodaj digest
		container = new ac();
		container.a(new V(digestedData));

		item = new org.mozilla.jss.c.a(new T(messageKeys[24]), container);
		signingAttributes.a(item);

		// dodaj signingCertificate
		container = new ac();

		ad sequence = new ad();

		if (signingProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1) {
			sequence.a(CertificateEncoder.createCertId(cert));
			container.a(new ItemSequence(sequence));

			item = new org.mozilla.jss.c.a(new T(messageKeys[7]), container);
			signingAttributes.a(item);
		} else {
			sequence.a(CertificateEncoder.createCertId(cert, signingProperties.getDigestAlgorithm()));
			container.a(new ExtendedSequence(sequence));

			item = new org.mozilla.jss.c.a(new T(messageKeys[22]), container);
			signingAttributes.a(item);
		}

		// dodaj signing time
		GregorianCalendar current = new GregorianCalendar();
		Date date = current.getTime();

		if (signingResult != null)
			signingResult.setTime(date);

		// dodaj czas podpisu i komentarz, ale nie w PADES
		if (!signingProperties.getSignatureType().isPADES()) {
			container = new ac();
			container.a(new org.mozilla.jss.asn1.ao(date));

			item = new org.mozilla.jss.c.a(new T(messageKeys[23]), container);
			signingAttributes.a(item);

			//jesli komentarz
			if (identifier != null) {
				container = new ac();
				container.a(new V(identifier.getBytes()));
				item = new org.mozilla.jss.c.a(new T(messageKeys[33]), container);
				signingAttributes.a(item);
			}
		}

		// dodaj content Time Stamp
		if (signingProperties.getContentTimeStamp() != null) {
			startOperation(8);
			container = new ac();
			container.a(TimeStampClient.createContentTimeStamp(digestedData, signingProperties.getContentTimeStamp()));
			item = new org.mozilla.jss.c.a(new T(messageKeys[37]), container);
			signingAttributes.a(item);
			finishOperation(8);
		}

		// dodaj commitment type
		if (signingProperties.getCommitmentType() != null) {
			T commitmentOID = signingProperties.getCommitmentType().getOID();

			if (commitmentOID != null) {
				container = new ac();
				container.a(new AlgorithmSequence(commitmentOID));
				item = new org.mozilla.jss.c.a(new T(messageKeys[0]), container);
				signingAttributes.a(item);
			}
		}

		ProgressLog.log(MessageManager.getMessage(messageKeys[12]));
		return signingAttributes;
	}

	protected void addTimestamp(w signerInfo, VerificationContext context)throws PasswordException ,
			SigningException ,
			CertificateException2 ,
			CertRequestException
	{
		TimeStampingResultWrapper timeStampingWrapper = new TimeStampingResultWrapper();
		if(signingResult != null)signingResult.setTimeStampingWrapper(timeStampingWrapper);
		startOperation(0);
		try {
			TimeStampClient timeStampClient = new TimeStampClient(signingProperties.getTimeStampingProperties(),
					passwordContainer);

			c timeStamp = timeStampClient.requestTimeStampToken(signingProperties.getPublicProvider().hashMessage(signerInfo.l(),
					signingProperties.getTimeStampingProperties().getDigestAlgorithm()),
					signingProperties.getTimeStampingProperties().getDigestAlgorithm(), timeStampingWrapper,
					signingProperties.getLocalStore(), certificateInfoFactory);
			try {
				timeStampClient.verifyTimeStampToken(timeStamp, signerInfo.l(), context, signingProperties.getLocalStore());
			} catch (InvalidBERException e) {
				throw new SigningException(messageKeys[31], 1029);
			}
			finishOperation(0);
			// znacznik czasu jako atrybut niepodpisany
			ac signatureTimestampAttribute = new ac();
			signatureTimestampAttribute.a(timeStamp);
			org.mozilla.jss.c.a item = new org.mozilla.jss.c.a(new T(messageKeys[11]), signatureTimestampAttribute);
			signerInfo.m().a(item);
		} catch (ProviderException e) {
			throw new SigningException(e.getMessage(), 2999);
		}

	}

	private void addCertificatesAndCrls(w signerInfo, VerificationContext context)
	{

		// certyfikaty w kontekscie
		ArrayList list = context.getCertificates();
		ad certificates = new ad();
		for (int i = 0; i < list.size(); ++i) {
			a cert = (a) list.get(i);
			certificates.a(CertificateEncoder.createCertId(cert));
		}
		OptionalWrapper certificatesWrapper = new OptionalWrapper(certificates);
		ac signatureTimestampAttribute = new ac();
		signatureTimestampAttribute.a(certificatesWrapper);

		org.mozilla.jss.c.a item = new org.mozilla.jss.c.a(new T(messageKeys[28]), signatureTimestampAttribute);
		signerInfo.m().a(item);

		ad sequence = new ad();
		list = context.getRevocationEntries();

		for (int i = 0; i < list.size(); ++i) {

			EntryResult entry = (EntryResult) list.get(i);
			CertificateInfo info;

			if (entry.getType() == EntryType.CRL) {
				info = (CertificateInfo) entry;
				VersionZeroData crl = CertificateEncoder.createCrlId(info.getCrl());
				ad sqe = new ad();
				sqe.a(crl);
				SequenceWrapper wrapper = new SequenceWrapper(sqe);
				sequence.a(new TripleRecord(wrapper, null, null));
			}
		}

		signatureTimestampAttribute = new ac();
		signatureTimestampAttribute.a(sequence);
		item = new org.mozilla.jss.c.a(new T(messageKeys[6]), signatureTimestampAttribute);
		signerInfo.m().a(item);

	}

	private void addRevocationInfo(u signedData, w signerInfo, VerificationContext context)
	{

		ArrayList list = context.getCertificates();

		try {
			ac certificates = signedData.e();
			if (certificates == null)
				certificates = new ac();

			for (a cert : (ArrayList<a>) list) {

				boolean found = false;
				for (int j = 0; j < certificates.a_4(); ++j) {
					TaggedChoice choice = (TaggedChoice) certificates.a(j);
					if (choice.getTag() == 0) {
						a certificate = choice.getCertificate();
						if (ByteArrayUtil.equals(cert.d(), certificate.d()))
							found = true;
					}
				}

				if (!found)
					certificates.a(new TaggedChoice(0, cert));

			}

			// dodaj crls i ocsp

			ac revokation = signedData.g();
			if (revokation == null) {
				revokation = new ac();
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

					org.mozilla.jss.asn1.e encoded = new org.mozilla.jss.asn1.e(ocs.getResponse().getEncoded());

					VersionOneData data = new VersionOneData(new T(messageKeys[35]), encoded);
					crlOrcsp = new ObjectWrapper(data);
				}
				revokation.a(crlOrcsp);
			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	protected w findSignerInfo(u signature, String key)
	{
		ac infos = signature.i();

		for (int i = 0; i < infos.a_4(); ++i) {
			w info = (w) infos.a(i);
			w counter = findCounterSignature(info, key);

			if (counter != null)
				return counter;

		}
		return null;
	}

	protected w findCounterSignature(w signerInfo, String key)
	{

		String signKey = CertificateEncoder.getSignerKey(signerInfo);
		if (signKey.equals(key))
			return signerInfo;

		ac counter = signerInfo.m();
		if (counter == null)
			return null;

		counter = signerInfo.m();

		// w counter jest lista atrybutów
		for (int i = 0; i < counter.a_4(); ++i) {
			org.mozilla.jss.c.a attribute = (org.mozilla.jss.c.a) counter.a(i);
			if (attribute.a_4().equals(new T(messageKeys[14]))) {
				ac signerInfos = attribute.b();
				for (int j = 0; j < signerInfos.a_4(); ++j) {
					w signer = (w) signerInfos.a(j);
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
		c signedContent;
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
				signedContent = new c(new File(uri));// dataContener

			} else {
				digestedData = signingProperties.getPublicProvider().hashMessage(data, signingProperties.getDigestAlgorithm());
				signedContent = new c(data);// dataContener

			}
		} else {
			// podpis bez danych - liczony jest tylko skrot
			signedContent = new c(new T(messageKeys[8]), null);
			digestedData = DataReader.digestData(source, signingProperties.getDigestAlgorithm(), null);
		}
		// 1. wylicz skrot a nastepnie algorytmy do content data
		// 2. podpisz i wygeneruj SignerInfo

		ProgressLog.log(MessageManager.getMessage(messageKeys[1]));
		// Create SignerInfo
		w signerInfo = createSignerInfo(digestedData, key);
		// zapakuj signer info do kontekstu
		ac signers = new ac();
		signers.a(signerInfo);

		// tworzymy cala paczke
		u signature = createSignedData(signers, signedContent);

		// wstaw podpis do signerInfo
		signerInfo.a(signature);

		processSignature(signature, signerInfo);

		MemoryMonitor.printMemoryUsage();

		c aether = new c(signature);

		MemoryMonitor.printMemoryUsage();
		startOperation(2);

		if (stream.isFile()) {
			ProgressLog.log(MessageManager.getMessage(messageKeys[20]));
			MemoryMonitor.printMemoryUsage();
			if (signingProperties.isAsic()) {
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				aether.a(os);
				SignatureWriter.writeContainer(os.toByteArray(), SignatureType.PKCS7, source.getUri(), stream.getUri());
			} else {
				OutputStream out = stream.getOutputStream();
				aether.a(out);
				out.close();
			}

			if (stream.hasData())
				DataWriter.writeData(stream.getUri(), stream.getData());
			MemoryMonitor.printMemoryUsage();

			String message = MessageFormat.format(MessageManager.getMessage(messageKeys[5]),
					ByteUtils.toDisplayString(stream.getUri()));
			ProgressLog.log(message);
		} else {
			aether.a(stream.getOutputStream());
		}
		MemoryMonitor.printMemoryUsage();
		finishOperation(2);
		if (signingResult != null)
			signingResult.setAttributes(SignerAttributes.collect(signerInfo.h(), signerInfo));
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
	d digestAlgorithmIdentifier(SigningProperties properties) {
		if (properties.getKeyCertInfo().getCertDecoded().e().h().a_4().a_4().b().equalsIgnoreCase(messageKeys[36])) {
			if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1) {
				return new d(new T(messageKeys[16]), new R());
			} else if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA256) {
				return new d(new T(messageKeys[18]), new R());
			} else if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA384) {
				return new d(new T(messageKeys[34]), new R());
			} else if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA512) {
				return new d(new T(messageKeys[25]), new R());	
			}
			return null;
		}

		if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1) {
			return new d(new T(messageKeys[19]), new R());
		} else if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA256) {
			return new d(new T(messageKeys[29]), new R());
		} else if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA384) {
			return new d(new T(messageKeys[4]), new R());
		} else if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA512) {			
			return new d(new T(messageKeys[17]), new R());	
		}
		return null;
	}

	// uzupelnia podpis o znacznik czasu, certyfikaty i informacje o uniewaznieniu
	public void processSignature(u signature, w signerInfo)throws CertificateException2 ,
			SigningException ,
			PasswordException ,
			InvalidBERException ,
			CertRequestException
	{

		ProgressLog.log(MessageManager.getMessage(messageKeys[2]));
		SignatureType type = signingProperties.getSignatureType();
		if (type.isParentThan(SignatureType.PKCS7)) {

			// rob kontext
			VerifyingProperties properties = new VerifyingProperties();
			properties.setLocalStore(signingProperties.getLocalStore());
			properties.setVerifyingDate(new GregorianCalendar().getTime());

			VerificationContext context = new VerificationContext(properties, signingProperties.getPublicProvider(),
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
