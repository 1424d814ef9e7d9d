/*
 * Exposes key and certificate operations on a token by forwarding them to a TokenProvider built
 * from a library path. It adds three operations of its own: checking a certificate's revocation
 * status, building a CSR, and XAdES-BES signing of a freshly made certificate request. The
 * constructor sets up state the other methods share: the local store, verifying properties with
 * CRL checking turned on, and a PublicProvider reused during signing. Error messages, a charset
 * name and an extension OID are read from a string table that the static initializer fills once.
 */
package pl.com.galmelix.crypto.library.adapters;

import java.io.ByteArrayInputStream;
import java.io.CharConversionException;
import java.io.File;
import java.io.IOException;
import java.util.BitSet;
import java.util.Calendar;
import java.util.List;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.pkix.primitive.Name;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.certificate2.VerificationResult;
import pl.com.galmelix.crypto.common.utils.VerificationException;
import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.interfaces.AdapterListener;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.SignatureResult;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.dialog.CertChainElement;
import pl.com.galmelix.crypto.provider.dialog.CertificateData;
import pl.com.galmelix.crypto.provider.dialog.CsrParams;
import pl.com.galmelix.crypto.provider.dialog.EntryRef;
import pl.com.galmelix.crypto.provider.dialog.KeyEntry;
import pl.com.galmelix.crypto.provider.dialog.KeyEntryData;
import pl.com.galmelix.crypto.provider.dialog.KeyPairHandle;
import pl.com.galmelix.crypto.provider.dialog.KeyUsage;
import pl.com.galmelix.crypto.provider.dialog.TokenInfo;
import pl.com.galmelix.crypto.provider.pkcs11.TokenProvider;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.localstore.QualifyingCertificate;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.xml.signing.XmlSigner2;

public class ProviderAdapter extends BaseAdapter {

	private PublicProvider publicProvider = null;
	private LocalStore localStore = null;
	/**
	 * Shared by every verifySignature call; holds the local store, and the constructor turns CRL
	 * checking on.
	 */
	private VerifyingProperties verifyingProperties = null;
	private TokenProvider tokenProvider = null;

	public ProviderAdapter(LocalStore localStore, File libraryPath) {
		publicProvider = new PublicProvider();
		this.localStore = localStore;
		verifyingProperties = new VerifyingProperties();
		verifyingProperties.setLocalStore(this.localStore);
		verifyingProperties.setVerifyOnCRL(true);
		// The token provider is built from the library's file path; every key, login and
		// certificate call below goes through it.
		tokenProvider = new TokenProvider(libraryPath.getPath());
	}

	@Override
	public List<KeyEntry> listCertificates() throws ProviderException,
			IOException {
		return tokenProvider.getKeys();
	}

	@Override
	public TokenInfo getTokenInfo() throws ProviderException, IOException {
		return tokenProvider.getTokenInfo();
	}

	@Override
	public void importKey(KeyEntry keyEntry) throws ProviderException {
		tokenProvider.importKey(keyEntry);
	}

	@Override
	public void loginWithPassword(KeyEntry keyEntry,
			PasswordContainer passwordContainer) throws PasswordException,
			ProviderException {
		tokenProvider.login(keyEntry, passwordContainer);
	}

	@Override
	public void deleteKey(KeyEntry keyEntry) throws ProviderException {
		tokenProvider.deleteKey(keyEntry);
	}

	@Override
	public void logout() throws ProviderException {
		tokenProvider.logout();
	}

	@Override
	public void attachCertChain(KeyEntry keyEntry,
			List<CertChainElement> certChainList) throws ProviderException {
		tokenProvider.attachCertChain(keyEntry, certChainList);
	}

	@Override
	public void importCertificate(KeyEntry keyEntry, byte[] certData)
			throws ProviderException {
		try {
			// setCert parses the bytes, so malformed DER surfaces here as InvalidBERException and
			// is rethrown as a ProviderException carrying a table message.
			KeyCertInfo keyCertInfo = new KeyCertInfo();
			keyCertInfo.setCert(certData);
			tokenProvider.importCertificate(keyEntry, keyCertInfo);
		} catch (InvalidBERException e) {
			throw new ProviderException(strings[0]);
		}

	}

	@Override
	public void importCertificateData(KeyEntry keyEntry,
			CertificateData certData) throws ProviderException {
		try {
			KeyCertInfo keyCertInfo = new KeyCertInfo();
			keyCertInfo.setCert(certData.getEncoded());
			tokenProvider.importCertificate(keyEntry, keyCertInfo);
		} catch (InvalidBERException e) {
			throw new ProviderException(strings[9]);
		}
	}

	@Override
	public void storeCertificate(KeyEntry keyEntry, byte[] certData)
			throws ProviderException {
		tokenProvider.storeCertificate(keyEntry, certData);
	}

	@Override
	public void importKeyFromFile(KeyEntry keyEntry, File packageFile,
			PasswordContainer passwordContainer) throws ProviderException,
			PasswordException {
		tokenProvider.importKeyFromFile(keyEntry, packageFile, passwordContainer);
	}

	@Override
	public VerificationResult verifySignature(EntryRef signerEntry)
			throws ProviderException {
		VerificationResult verificationResult = new VerificationResult();
		// A new local PublicProvider is used here, hiding the field of the same name.
		PublicProvider publicProvider = new PublicProvider();
		VerifyingResultWrapper verifyingResultWrapper = new VerifyingResultWrapper();

		// Revocation is judged against the current time, and findings are written into
		// verifyingResultWrapper, which the catch block reads.
		RevocationChecker verificationContext = new RevocationChecker(
				verifyingProperties, publicProvider, Calendar.getInstance()
						.getTime(), verifyingResultWrapper);
		try {
			// Returning normally means the certificate passed, so the status becomes OK; only
			// VerificationException is caught, and any other failure reaches the caller.
			verificationContext.verifyCertificate(signerEntry.getKeyCertInfo().getCertDecoded(), true, 1,
					localStore);
			verificationResult
					.setStatus(pl.com.galmelix.certificate2.VerificationStatus.OK);
		} catch (VerificationException e) {
			verificationResult.setMessage(e.getMessage());
			// A revocation entry in the wrapper separates a revoked certificate (BAD, with date,
			// reason and serial copied over) from a check that stopped for some other reason
			// (NOT_COMPLETED).
			if (verifyingResultWrapper.getRevocationInfo() != null
					&& verifyingResultWrapper.getRevocationInfo().getRevocationEntry() != null) {
				verificationResult
						.setRevocationDate(verifyingResultWrapper.getRevocationInfo().getRevocationEntry()
								.getRevocationDate().getValue());
				verificationResult.setRevocationReason(verifyingResultWrapper.getRevocationInfo()
						.getRevocationEntry().getReason().getValue());
				verificationResult
						.setSerialNumber(verifyingResultWrapper.getRevocationInfo().getRevocationEntry()
								.getSerialNumber().getValue());
				verificationResult
						.setStatus(pl.com.galmelix.certificate2.VerificationStatus.BAD);
			} else {
				verificationResult
						.setStatus(pl.com.galmelix.certificate2.VerificationStatus.NOT_COMPLETED);
			}
		}
		return verificationResult;
	}

	@Override
	public String createCsr(KeyEntry keyEntry, CsrParams csrParams)
			throws ProviderException, PasswordException {

		Name x509Name = buildSubjectName(csrParams);

		KeyPairHandle keyPairHandle = csrParams.getKeyPair();
		// Without a request for a new pair, the handle supplied in csrParams is used as is;
		// otherwise a 2048-bit pair is generated on the token under the built subject name.
		if (csrParams.isNewKeyPair())
			keyPairHandle = tokenProvider.generateKeyPair(keyEntry, 2048, x509Name);
		keyPairHandle.setKeyUsage(csrParams.getKeyUsage());

		// Maps the requested usage onto X.509 KeyUsage bit positions: DIGITAL_SIGNATURE sets bit
		// 0, ENCIPHERMENT sets bits 2 and 3, and any other value sets all three.
		BitSet bitset = new BitSet(8);
		if (keyPairHandle.getKeyUsage() == KeyUsage.DIGITAL_SIGNATURE)
			bitset.flip(0);
		else if (keyPairHandle.getKeyUsage() == KeyUsage.ENCIPHERMENT) {
			bitset.flip(2);
			bitset.flip(3);
		} else {
			bitset.flip(0);
			bitset.flip(2);
			bitset.flip(3);
		}

		// The BIT_STRING is eight bits wide, so bits 0 to 7 are encoded and unset bits stay zero.
		BIT_STRING keyUsage = new BIT_STRING(bitset, 8);

		byte[] csr = tokenProvider.createCertificateRequest(keyEntry, x509Name, keyPairHandle,
				keyUsage);
		String strB64 = new PublicProvider().binToB64(csr);
		// The Base64 request body is wrapped between two table strings, used as prefix and suffix.
		return strings[3] + strB64 + strings[2];
	}

	@Override
	public SignatureResult signDocument(KeyEntry keyEntry, KeyEntryData keyEntryData)
			throws ProviderException, PasswordException {
		SignatureResult signingResult = new SignatureResult();
		SigningProperties signingProperties = new SigningProperties();
		// Signing properties are built fresh on each call: data is attached and the signature type
		// is XAdES-BES.
		signingProperties.setDataAttach(true);
		signingProperties.setLocalStore(localStore);
		signingProperties.setSignatureType(SignatureType.XAdES_BES);
		signingProperties.setPublicProvider(publicProvider);

		QualifyingCertificate qualifyingCertificate = new QualifyingCertificate(
				localStore);

		KeyCertInfo keyCertInfo = keyEntryData.getEntry().getKeyCertInfo();

		Name x509Name = keyCertInfo.getSubjectName();

		KeyPairHandle keyPairHandle = keyEntryData.getKeyPair();
		BIT_STRING keyUsage = null;
		// Reads the key usage extension, looked up by a table OID, from the existing certificate.
		// If it is absent or decoding fails, keyUsage stays null and is passed on as null.
		try {
			org.mozilla.jss.pkix.cert.Extension keyUsageExtension = keyCertInfo.getCertDecoded().getInfo()
					.getExtension(new OBJECT_IDENTIFIER(strings[5]));
			if (keyUsageExtension != null) {
				keyUsage = (BIT_STRING) org.mozilla.jss.asn1.ASN1Util.decode(BIT_STRING.getTemplate(), keyUsageExtension
						.getExtnValue().toByteArray());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// BOTH is set on the handle taken from keyEntryData; when a new pair is requested, the
		// generated handle replaces it for the request below.
		keyPairHandle.setKeyUsage(KeyUsage.BOTH);

		if (keyEntryData.isNewKeyPair())
			keyPairHandle = tokenProvider.generateKeyPair(keyEntry, 2048, x509Name);

		byte[] csr = tokenProvider.createCertificateRequest(keyEntry, x509Name, keyPairHandle,
				keyUsage);

		System.out.println(strings[1]);

		// The certificate request bytes are the content that gets signed.
		TransportResource transportResourceToSign = new TransportResource(csr);

		OutputData uriDataSource = new OutputData();

		SigningResultWrapper signingResultWrapper = new SigningResultWrapper();

		// The signer reports progress through the listener registered with the base adapter, and
		// reports outcomes through signingResultWrapper.
		XmlSigner2 xmlSigner = new XmlSigner2(keyEntry);
		xmlSigner.setListener(listener);
		xmlSigner.setResultWrapper(signingResultWrapper);
		
		try {
			// The qualified flag is computed against the local store before signing, and the
			// certificate type read after signing selects the result code.
			keyCertInfo.setQualified(new Boolean(
					qualifyingCertificate
							.isQualifyingCertificicate(keyCertInfo)));
			signingProperties.setKeyCertInfo(keyCertInfo);
			xmlSigner.sign(transportResourceToSign, uriDataSource,
					signingProperties);

			// Result codes: QUALIFIED gives 0, NONQUALIFIED_OSOBISTY gives 2, any other type gives
			// 1; code 3 is set on failure.
			if (signingProperties.getKeyCertInfo().getCertificateType() == SupportedCertificateType.QUALIFIED)
				signingResultWrapper.setResult(0);
			else if (signingProperties.getKeyCertInfo().getCertificateType() == SupportedCertificateType.NONQUALIFIED_OSOBISTY)
				signingResultWrapper.setResult(2);
			else
				signingResultWrapper.setResult(1);
			
			signingResultWrapper.setCertPath(ASN1Utils.buildCertPath(signingProperties.getKeyCertInfo().getCertDecoded(), signingProperties.getLocalStore(), new CertificateInfoWrapperFactory()));
			
			// Only codes 0 and 1 yield signed data; code 2 marks the result unsuccessful with a
			// table message.
			if(signingResultWrapper.getResult() == 1 || signingResultWrapper.getResult() == 0) {
				System.out.println(strings[7]);

				ByteArrayInputStream bis = new ByteArrayInputStream(
						uriDataSource.getInputData());
				// The signed output is Base64 encoded with 20 passed as the second argument, then
				// turned into a String using the charset named in the table.
				byte[] binSec = publicProvider.binToB64(bis, 20);
				String b64Sec = new String(binSec, strings[8]);

				signingResult.setSignedData(b64Sec);
				signingResult.setSuccess(true);
			} else {
				signingResult.setSuccess(false);
				System.out.println(strings[4]);
				signingResult.setMessage(strings[6]);
			}
		} catch (PasswordException pex) {
			// Failures are recorded only on the local signingResultWrapper; in these branches
			// signingResult is returned without setSuccess or setMessage being called.
			signingResultWrapper.setResult(3);
			signingResultWrapper.setFailMessage(pex.getMessage(),
					pex.getCode());
		} catch (Exception e) {
			// Other exceptions get code 1999 as the fail message code, and only when the exception
			// has a message.
			e.printStackTrace();
			String errMessage = e.getMessage();
			if (errMessage != null)
				signingResultWrapper.setFailMessage(e.getMessage(), 1999);
			signingResultWrapper.setResult(3);

			errMessage = e.getMessage();
			if (errMessage != null && errMessage.length() > 0)
				signingResultWrapper
						.setFailMessage(
								e.getMessage(), 1999);
		}

		return signingResult;
	}

	@Override
	public void setListener(AdapterListener listener) {
		registerListener(listener);
	}

	/**
	 * Adds subject attributes in a fixed order (CN, OU, department as a second OU, O, C) and skips
	 * any field that is null.
	 */
	private Name buildSubjectName(CsrParams csrParams) {
		// Name building
		Name x509Name = new Name();
		try {

			if (csrParams.getCommonName() != null)
				x509Name.addCommonName(csrParams.getCommonName());
			if (csrParams.getOrganizationalUnit() != null)
				x509Name.addOrganizationalUnitName(csrParams.getOrganizationalUnit());
			if (csrParams.getDepartment() != null)
				x509Name.addOrganizationalUnitName(csrParams.getDepartment());
			if (csrParams.getOrganization() != null)
				x509Name.addOrganizationName(csrParams.getOrganization());
			if (csrParams.getCountry() != null)
				x509Name.addCountryName(csrParams.getCountry());

			return x509Name;
		} catch (CharConversionException e) {
			// A CharConversionException from any attribute makes the whole name null, and that
			// null is what the callers pass on to the token.
			return null;
		}
	}
	
	/**
	 * Filled once by the static initializer. Indexes 0 to 9 are read by the methods above as
	 * messages, prefixes, an OID and a charset name.
	 */
	private static final String[] strings;

	// Unpacks the string table: length-prefixed segments in two batches
	static {
		String[] decoded = new String[10];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// The first segment's length is fixed at 31. After that, the char that follows each
		// segment gives the length of the next one.
		char segmentLength = 31;
		int offset = -1;
		int seed = 91;
		boolean lastBatch = false;
		while (true) {
			offset++;
			// Each segment is decoded with the current batch seed and stored at the next free
			// slot.
			decoded[count++] = decode(packed.substring(offset, offset + segmentLength), seed);
			offset += segmentLength;
			if (offset < packedLength) {
				segmentLength = packed.charAt(offset);
			} else if (lastBatch) {
				break;
			} else {
				// When the first batch runs out, decoding restarts on a second packed string whose
				// first segment has length 5 and whose seed is 61. Running out again ends the
				// loop.
				lastBatch = true;
				packed = "";
				packedLength = packed.length();
				segmentLength = 5;
				offset = -1;
				seed = 61;
			}
		}
		strings = decoded;
	}

	/**
	 * Reverses the per-character masking: each char is XORed with seed XOR a mask chosen by its
	 * position.
	 */
	private static String decode(String segment, int seed) {
		char[] chars = segment.toCharArray();
		int index = 0;
		do {
			int mask;
			// The mask repeats every seven characters, so positions 0 and 7 both use 27. With seed
			// 91, position 0 is XORed with 91 ^ 27 = 64.
			switch (index % 7) {
			case 0:
				mask = 27;
				break;
			case 1:
				mask = 86;
				break;
			case 2:
				mask = 45;
				break;
			case 3:
				mask = 115;
				break;
			case 4:
				mask = 126;
				break;
			case 5:
				mask = 77;
				break;
			default:
				mask = 35;
				break;
			}
			chars[index] = (char) (chars[index] ^ (seed ^ mask));
		} while (++index < chars.length);
		// Interning makes equal decoded strings share one instance.
		return new String(chars).intern();
	}
}
