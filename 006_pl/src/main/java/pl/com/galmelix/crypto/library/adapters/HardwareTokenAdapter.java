/*
 * Wraps a hardware token provider so that callers can list, open and log in to tokens, import
 * certificates onto them, verify certificates, and build certificate requests. Most token methods
 * forward straight to the HardwareTokenProvider created in the constructor. Verification instead
 * uses a CertificateVerifier with VerifyingProperties bound to the local store. Request generation
 * builds a subject Name, derives a KeyUsage bit string and can generate a 2048-bit key pair;
 * signRequest also signs the request as XAdES-BES XML. Message and format strings come from the
 * static strings table, filled once when the class loads.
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
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.pkix.primitive.Name;

import pl.com.galmelix.certificates.CertificatePathBuilder;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.library.interfaces.AdapterListener;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.RequestResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.hardware.HardwareTokenProvider;
import pl.com.galmelix.crypto.provider.toolkit.CertificateEntry;
import pl.com.galmelix.crypto.provider.toolkit.CertificateHolder;
import pl.com.galmelix.crypto.provider.toolkit.KeyPairHandle;
import pl.com.galmelix.crypto.provider.toolkit.KeyRequestParams;
import pl.com.galmelix.crypto.provider.toolkit.KeyUsage;
import pl.com.galmelix.crypto.provider.toolkit.SigningRequest;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;
import pl.com.galmelix.crypto.provider.toolkit.TokenInfo;
import pl.com.galmelix.crypto.provider.toolkit.VerifyRequest;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.localstore.QualifyingCertificate;
import pl.com.galmelix.transport.ResourceBuffer;
import pl.com.galmelix.transport.ResourceSource;
import pl.com.galmelix.signing.CertificateVerifier;
import pl.com.galmelix.signing.VerificationException;
import pl.com.galmelix.signing.VerificationResult;
import pl.com.galmelix.signing.VerificationStatus;
import pl.com.galmelix.xml.model.Envelope3;
import pl.com.galmelix.xml.signing.XmlSigner2;

/**
 * Klasa HardwareTokenAdapter, używana przy obsłudze nośników sprzętowych
 *
 */
public class HardwareTokenAdapter extends AbstractAdapter {

    /**
     * Used by signRequest for signing properties and base64 output; verifyCertificate and
     * generateKeyRequest create their own PublicProvider instead.
     */
    private PublicProvider publicProvider = null;
    /**
     * Shared by verification, qualification checks and certificate path building, so all of them
     * see the same certificate store.
     */
    private LocalStore localStore = null;
    /**
     * Built once in the constructor and reused by every verifyCertificate call.
     */
    private VerifyingProperties verifyingProperties = null;
    private HardwareTokenProvider hardwareProvider = null;
    /**
     * Only read and written through isEnabled and setEnabled; no other method in this class
     * consults it.
     */
    private boolean enabled = false;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Konstruktor klasy HardwareTokenAdapter
     * @param localStore : obiekt z którego pobierane są certyfikaty
     * @param nssLib : ścieżka przekazywana do dostawcy obsługującego tokeny
     */
    public HardwareTokenAdapter(LocalStore localStore, File nssLib) {
        // Verification is set up with CRL checking on and the given local store; the token
        // provider receives only the path of nssLib, so nssLib must not be null.
        publicProvider = new PublicProvider();
        this.localStore = localStore;
        verifyingProperties = new VerifyingProperties();
        verifyingProperties.setLocalStore(this.localStore);
        verifyingProperties.setVerifyOnCRL(true);
        hardwareProvider = new HardwareTokenProvider(nssLib.getPath());
    }

    /**
     * Metoda, która zwraca listę tokenów
     * @throws ProviderException
     * @throws IOException
     */
    public List<TokenDescription> listTokens() throws ProviderException, IOException {
        // Returns the provider's list directly, without copying or filtering it.
        List<TokenDescription> tokens = hardwareProvider.getTokens();
        return tokens;
    }

    public TokenInfo getTokenInfo() throws ProviderException, IOException {
        return hardwareProvider.getTokenInfo();
    }

    /**
     * Metoda, która otwiera token
     * @param tokenDescription : obiekt,który reprezentuje token
     * @throws ProviderException
     */
    public void openToken(TokenDescription tokenDescription) throws ProviderException {
        hardwareProvider.openToken(tokenDescription);
    }

    /**
     * Metoda dokonuje autoryzacji tokena
     * @param tokenDescription : obiekt,który reprezentuje token
     * @param passwordContainer : obiekt,który przekazuje informacje, do poprawnej autoryzacji tokena
     * @throws PasswordException
     * @throws ProviderException
     */
    public void login(TokenDescription tokenDescription, PasswordContainer passwordContainer) throws PasswordException, ProviderException {
        hardwareProvider.login(tokenDescription, passwordContainer);
    }

    /**
     * Metoda, która dokonuje wylogowania się z tokena
     * @param tokenDescription : obiekt,który reprezentuje token
     * @throws ProviderException
     */
    public void logout(TokenDescription tokenDescription) throws ProviderException {
        hardwareProvider.logout(tokenDescription);
    }

    /**
     * Metoda, która zamyka dostawcę tokenów
     * @throws ProviderException
     */
    public void closeProvider() throws ProviderException {
        hardwareProvider.close();
    }

    /**
     * Metoda, która dokonuje importu certyfikatów na token
     * @param tokenDescription : obiekt,który reprezentuje token
     * @param certificateEntries : lista certyfikatów, które mają zostać importowane
     * @throws ProviderException
     */
    public void addCertificates(TokenDescription tokenDescription, List<CertificateEntry> certificateEntries) throws ProviderException {
        hardwareProvider.addCertificates(tokenDescription, certificateEntries);
    }

    /**
     * Metoda, która dokonuje importu certyfikatu na token
     * @throws ProviderException
     */
    public void importCertificate(TokenDescription tokenDescription, byte[] array) throws ProviderException {
        try {
            // setCert parses the bytes, so malformed input fails here, before anything reaches the
            // token.
            KeyCertInfo info = new KeyCertInfo();
            info.setCert(array);

            hardwareProvider.importCertificate(tokenDescription, info);
        } catch (InvalidBERException e1) {
            // The InvalidBERException is replaced by a ProviderException that carries only the
            // strings[8] text, so the parse details are lost.
            throw new ProviderException(strings[8]);
        }
    }

    /**
     * Metoda, która dokonuje importu certyfikatu na token
     * @throws ProviderException
     */
    public void importCertificateHolder(TokenDescription tokenDescription, CertificateHolder certificateHolder) throws ProviderException {
        try {
            KeyCertInfo info = new KeyCertInfo();
            // Re-encodes the holder's certificate and stores it the same way importCertificate
            // does; a parse failure here is reported with strings[9] instead of strings[8].
            info.setCert(certificateHolder.getEncoded());

            hardwareProvider.importCertificate(tokenDescription, info);
        } catch (InvalidBERException e1) {
            throw new ProviderException(strings[9]);
        }
    }

    public void storeCertificate(TokenDescription tokenDescription, byte[] array) throws ProviderException {
        // Unlike importCertificate, the raw bytes go to the provider unparsed.
        hardwareProvider.storeCertificate(tokenDescription, array);
    }

    public void importFromFile(TokenDescription tokenDescription, File file, PasswordContainer passwordContainer) throws ProviderException, PasswordException {
        hardwareProvider.importFromFile(tokenDescription, file, passwordContainer);
    }

    /**
     * Metoda, która dokonuje weryfikacji certyfikatu
     * @param verifyRequest : obiekt, który przechowuje informacje o weryfikacji
     * @throws ProviderException
     */
    public VerificationResult verifyCertificate(VerifyRequest verifyRequest) throws ProviderException {
        VerificationResult verificationResult = null;
        VerifyingResultWrapper verifyingResultWrapper = null;
        CertificateVerifier certificateVerifier = null;
        // This local variable hides the field, so each verification gets a fresh PublicProvider.
        PublicProvider publicProvider = null;

        publicProvider = new PublicProvider();

        verificationResult = new VerificationResult();
        verifyingResultWrapper = new VerifyingResultWrapper();
        // The verifier checks against the current time and writes revocation details into
        // verifyingResultWrapper, which the catch block reads.
        certificateVerifier = new CertificateVerifier(verifyingProperties, publicProvider, Calendar.getInstance().getTime(), verifyingResultWrapper);

        try {
            // Reaching the next line without a VerificationException is the only way to get status
            // OK.
            certificateVerifier.verify(verifyRequest.getKeyCertInfo().getCertDecoded(), true, 1, localStore);
            verificationResult.setStatus(VerificationStatus.OK);
        } catch (VerificationException e2) {
            verificationResult.setMessage(e2.getMessage());
            // BAD is chosen only when the verifier left revocation info with an envelope. Then its
            // date, reason and serial number are copied into the result.
            if ((verifyingResultWrapper.getRevocationInfo() != null) && (verifyingResultWrapper.getRevocationInfo().getEnvelope() != null)) {
                Envelope3 envelope = verifyingResultWrapper.getRevocationInfo().getEnvelope();
                verificationResult.setRevocationDate(envelope.getRevocationDate().getValue());
                verificationResult.setRevocationReason(envelope.getRevocationReason().getValue());
                verificationResult.setSerialNumber(envelope.getSerialNumber().getValue());
                verificationResult.setStatus(VerificationStatus.BAD);
            } else {
                // Any other verification failure, with no revocation envelope, is reported as
                // NOT_COMPLETED with the exception's message.
                verificationResult.setStatus(VerificationStatus.NOT_COMPLETED);
            }
        }
        return verificationResult;
    }

    /**
     * Metoda, która generuje żądanie wystawienia certyfikatu
     * @param tokenDescription : obiekt,który reprezentuje token
     * @param keyRequestParams : obiekt zawierający parametry certyfikatu
     * @throws ProviderException
     * @throws PasswordException
     */
    public String generateKeyRequest(TokenDescription tokenDescription, KeyRequestParams keyRequestParams, boolean generateNotExtractabble) throws ProviderException, PasswordException {
        // May be null if a subject field could not be encoded; that null is passed on to the
        // provider calls below.
        Name subjectName = buildSubjectName(keyRequestParams);

        byte[] keyRequest = null;
        String base64KeyRequest = "";
        KeyPairHandle keyPairHandle = keyRequestParams.getKeyPair();
        KeyUsage keyUsage;
        // bity rozszerzenia KeyUsage: 0 - podpis cyfrowy, 2 i 3 - szyfrowanie
        BitSet bitSet = new BitSet(8);
        BIT_STRING extensionASN = null;

        // The first bit set is built only when no key pair was supplied. For example, ENCIPHERMENT
        // sets bits 2 and 3, and any other usage, including null, sets bits 0, 2 and 3.
        if (keyPairHandle == null) {
            keyUsage = keyRequestParams.getKeyUsage();
            if (keyUsage == KeyUsage.DIGITAL_SIGNATURE) {
                bitSet.flip(0);
            } else if (keyUsage == KeyUsage.ENCIPHERMENT) {
                bitSet.flip(2);
                bitSet.flip(3);
            } else {
                bitSet.flip(0);
                bitSet.flip(2);
                bitSet.flip(3);
            }
        }

        // When a key pair was supplied and keys are also to be generated, the first block was
        // skipped, so generation receives an 8-bit string with no bits set.
        if (keyRequestParams.shouldGenerateKeys()) {
            extensionASN = new BIT_STRING(bitSet, 8);
            keyPairHandle = hardwareProvider.generateKeyPair(tokenDescription, 2048, subjectName, generateNotExtractabble, extensionASN);
        }

        // Covers both a supplied pair and a freshly generated one. The handle's usage is
        // overwritten with the requested usage and the bits are rebuilt from it, so the request's
        // extension always matches that usage.
        if (keyPairHandle != null) {
            keyPairHandle.setKeyUsage(keyRequestParams.getKeyUsage());
            // Clearing is needed because bits from the first block would otherwise stay set
            // alongside the new ones.
            bitSet.clear();
            keyUsage = keyPairHandle.getKeyUsage();
            if (keyUsage == KeyUsage.DIGITAL_SIGNATURE) {
                bitSet.flip(0);
            } else if (keyUsage == KeyUsage.ENCIPHERMENT) {
                bitSet.flip(2);
                bitSet.flip(3);
            } else {
                bitSet.flip(0);
                bitSet.flip(2);
                bitSet.flip(3);
            }
            extensionASN = new BIT_STRING(bitSet, 8);
        }

        // With no supplied pair and no generation, both the handle and the extension are null
        // here.
        keyRequest = hardwareProvider.createCertificateRequest(tokenDescription, subjectName, keyPairHandle, extensionASN);

        base64KeyRequest = new PublicProvider().binToB64(keyRequest);
        // The base64 body is placed between strings[7] and strings[0], giving the returned text
        // its header and footer.
        return (strings[7] + base64KeyRequest + strings[0]);
    }

    /**
     * Metoda, która dokonuje elektronicznego podpisu żądania za pomocą tokena
     * @param tokenDescription : obiekt,który reprezentuje token
     * @param signingRequest : obiekt z żądaniem podpisu
     * @throws ProviderException
     * @throws PasswordException
     */
    @SuppressWarnings("static-access")
    public RequestResultWrapper signRequest(TokenDescription tokenDescription, SigningRequest signingRequest, boolean generateNotExtractabble) throws ProviderException, PasswordException {
        RequestResultWrapper ret = new RequestResultWrapper();
        SigningProperties signingProperties = new SigningProperties();
        byte[] keyRequest = null;
        // Every handle taken from the request is marked for both signing and encipherment; a pair
        // generated below replaces the handle and does not get this setting from this method.
        KeyUsage keyUsage = KeyUsage.BOTH;
        signingProperties.setDataAttach(true);

        signingProperties.setLocalStore(localStore);
        signingProperties.setSignatureType(SignatureType.XAdES_BES);
        signingProperties.setPublicProvider(publicProvider);

        QualifyingCertificate qualifyingCertificate = new QualifyingCertificate(localStore);
        KeyCertInfo keyCertInfo = signingRequest.getCertificate().getKeyCertInfo();
        Name subjectName = keyCertInfo.getSubjectName();

        // Stays null unless the certificate carries the extension read below; any failure while
        // reading it is printed and signing goes on without it.
        BIT_STRING constraintsASN = null;

        try {
            ASN1Value oid = keyCertInfo.getCertDecoded().getInfo().getExtension(new OBJECT_IDENTIFIER(strings[4]));
            if (oid != null) {
                // The extension value is an OCTET STRING that wraps a DER BIT_STRING, so it is
                // decoded a second time with the BIT_STRING template.
                oid = org.mozilla.jss.asn1.ASN1Util.decode(BIT_STRING.getTemplate(), ((org.mozilla.jss.pkix.cert.Extension) oid).getExtnValue().toByteArray());
                constraintsASN = (BIT_STRING) oid;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        KeyPairHandle keyPairHandle = signingRequest.getKeyPair();

        keyPairHandle.setKeyUsage(keyUsage);

        if (signingRequest.shouldGenerateKeys()) {
            // The new pair reuses the existing certificate's subject and its decoded extension
            // bits rather than values from the request.
            keyPairHandle = hardwareProvider.generateKeyPair(tokenDescription, 2048, subjectName, generateNotExtractabble, constraintsASN);
        }
        keyRequest = hardwareProvider.createCertificateRequest(tokenDescription, subjectName, keyPairHandle, constraintsASN);
        System.out.println(strings[3]);

        // The certificate request bytes become the document that XmlSigner2 signs.
        ResourceSource inputStream = new ResourceSource(keyRequest);

        ResourceBuffer outputStream = new ResourceBuffer();
        SigningResultWrapper signingResultWrapper = new SigningResultWrapper();

        XmlSigner2 xmlSigner = new XmlSigner2(tokenDescription);
        xmlSigner.setCertificateInfoFactory(certificateInfoFactory);
        xmlSigner.setResultWrapper(signingResultWrapper);

        try {
            // Qualification must be set before signing, because the certificate type read after
            // sign() decides the result code.
            keyCertInfo.setQualified(qualifyingCertificate.isQualifyingCertificicate(keyCertInfo));
            signingProperties.setKeyCertInfo(keyCertInfo);

            xmlSigner.sign(inputStream, outputStream, signingProperties);
            // Result codes: QUALIFIED gives 0, NONQUALIFIED_OSOBISTY gives 2, and any other type
            // gives 1.
            if (signingProperties.getKeyCertInfo().getCertificateType() == SupportedCertificateType.QUALIFIED) {
                signingResultWrapper.setResult(0);
            } else if (signingProperties.getKeyCertInfo().getCertificateType() == SupportedCertificateType.NONQUALIFIED_OSOBISTY) {
                signingResultWrapper.setResult(2);
            } else {
                signingResultWrapper.setResult(1);
            }

            // The path is stored on signingResultWrapper, which this method does not return.
            signingResultWrapper.setCertPath(CertificatePathBuilder.build(
                    signingProperties.getKeyCertInfo().getCertDecoded(),
                    signingProperties.getLocalStore(),
                    new CertificateInfoWrapperFactory()));

            // Only codes 0 and 1 produce a signed request. Code 2 ends in failure with the
            // strings[6] message.
            if ((signingResultWrapper.getResult() == 1)
                    || (signingResultWrapper.getResult() == 0)) {
                System.out.println(strings[2]);

                ByteArrayInputStream is = new ByteArrayInputStream(outputStream.toByteArray());
                // The signed XML is base64-encoded with the argument 16 and then turned into text
                // using the charset named by strings[1].
                byte[] b = publicProvider.binToB64(is, 16);

                ret.setSignedRequest(new String(b, strings[1]));
                ret.setResult(true);
            } else {
                ret.setResult(false);
                System.out.println(strings[5]);
                ret.setMessage(strings[6]);
            }
        } catch (PasswordException p) {
            signingResultWrapper.setResult(3);
            signingResultWrapper.setFailMessage(p.getMessage(), p.getCode());
        } catch (Exception e) {
            e.printStackTrace();
            if (e.getMessage() != null) {
                // A non-null message is recorded under code 1999 here, and recorded again below
                // when it is also non-empty.
                signingResultWrapper.setFailMessage(e.getMessage(), 1999);
            }
            signingResultWrapper.setResult(3);
            String message = e.getMessage();
            if (message != null) {
                if (message.length() > 0) {
                    signingResultWrapper.setFailMessage(e.getMessage(), 1999);
                }
            }
        }
        return ret;
    }

    /**
     * Metoda, która ustawia obiekt nasłuchujący
     * @param listener obiekt nasłuchujący
     */
    public void setCallback(AdapterListener listener) {
        // The listener is handed to the superclass, which owns it.
        setDelegate(listener);
    }

    private Name buildSubjectName(KeyRequestParams keyRequestParams) {
        // Each non-null field of keyRequestParams is passed, in the order below, to one Name
        // method; null fields are skipped, so empty params give an empty Name.
        Name subjectName = new Name();

        try {
            if (keyRequestParams.getCommonName() != null) {
                subjectName.removeElementAt(keyRequestParams.getCommonName());
            }
        } catch (CharConversionException e) {
            // A CharConversionException in any step returns null, discarding parts already added,
            // so callers never get a partial name.
            return null;
        }
        try {
            if (keyRequestParams.getSurname() != null) {
                subjectName.addStateOrProvinceName(keyRequestParams.getSurname());
            }
        } catch (CharConversionException e) {
            return null;
        }
        try {
            if (keyRequestParams.getGivenName() != null) {
                subjectName.addLocalityName(keyRequestParams.getGivenName());
            }
        } catch (CharConversionException e) {
            return null;
        }
        try {
            if (keyRequestParams.getOrganization() != null) {
                subjectName.addOrganizationName(keyRequestParams.getOrganization());
            }
        } catch (CharConversionException e) {
            return null;
        }
        try {
            if (keyRequestParams.getOrganizationalUnit() != null) {
                subjectName.addOrganizationalUnitName(keyRequestParams.getOrganizationalUnit());
            }
        } catch (CharConversionException e) {
            return null;
        }
        try {
            if (keyRequestParams.getSecondOrganizationalUnit() != null) {
                subjectName.addOrganizationalUnitName(keyRequestParams.getSecondOrganizationalUnit());
            }
        } catch (CharConversionException e) {
            return null;
        }
        try {
            if (keyRequestParams.getCountry() != null) {
                subjectName.elementAt(keyRequestParams.getCountry());
            }
        } catch (CharConversionException e) {
            return null;
        }
        try {
            if (keyRequestParams.getLocality() != null) {
                subjectName.h(keyRequestParams.getLocality());
            }
        } catch (CharConversionException e) {
            return null;
        }
        try {
            if (keyRequestParams.getEmail() != null) {
                subjectName.g(keyRequestParams.getEmail());
            }
        } catch (CharConversionException e) {
            return null;
        }
        return subjectName;
    }

    /**
     * Indices 0 to 9 are read across the class; the static block fills all of them when the class
     * loads.
     */
    private static final String[] strings;

    static {
        // Odszyfrowanie napisów używanych w klasie
        String[] decoded = new String[10];
        // count is the next free slot in decoded, one per decoded chunk.
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The first chunk's length is fixed here; later lengths are read from the packed text
        // itself.
        int chunkLength = '"';
        int position = -1;
        // The key starts at 87 for the first packed block and changes to 121 for the second.
        int key = 87;
        boolean lastBlock = false;
        while (true) {
            position++;
            // position was just incremented past the length character, so the chunk starts right
            // after it.
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles through seven values by index within the chunk, and is combined
                // with the block key before each character is XORed.
                switch (index % 7) {
                    case 0:
                        mask = 45;
                        break;
                    case 1:
                        mask = 6;
                        break;
                    case 2:
                        mask = 83;
                        break;
                    case 3:
                        mask = 20;
                        break;
                    case 4:
                        mask = 76;
                        break;
                    case 5:
                        mask = 47;
                        break;
                    default:
                        mask = 101;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Decoded text is interned, so equal strings share one instance.
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            // The character after a chunk gives the next chunk's length. For example, after a
            // 34-character chunk starting at position 0, position becomes 34, that character is
            // read as the length, and the next pass starts at 35.
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            // Reaching the end of the second block ends the loop; the first block's end switches
            // to the second.
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u001f';
            position = -1;
            // The second block restarts at position -1 with its own initial chunk length and key,
            // and lastBlock makes its end final.
            key = 121;
            lastBlock = true;
        }
        strings = decoded;
    }
}
