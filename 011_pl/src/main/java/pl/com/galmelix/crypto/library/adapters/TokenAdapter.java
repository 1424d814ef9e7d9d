/*
 * Gives an application one entry point for hardware-token work: listing and selecting tokens,
 * logging in and out, importing keys and certificates, checking a token certificate against
 * revocation data, and building certification requests. The constructor links the local store into
 * verifying properties with CRL checking on, and creates the token manager rooted at the given PKI
 * directory. Nearly every token operation hands off to that manager. verify maps a revocation
 * checker's outcome to a status; sign and createSignatureRequest assemble subject name, key-usage
 * bits and extensions before asking the manager for a request. Object identifiers and other fixed
 * texts are read by index from the static messages array, filled once at class load.
 */
package pl.com.galmelix.crypto.library.adapters;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharConversionException;
import java.io.File;
import java.io.IOException;
import java.util.BitSet;
import java.util.Calendar;
import java.util.List;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.pkix.cert.Extension;
import org.mozilla.jss.pkix.primitive.Name;

import pl.com.galmelix.timestamp.CodedException;
import pl.com.galmelix.certificate.VerificationResult;
import pl.com.galmelix.certificate.VerificationStatus;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.library.interfaces.IProgressListener;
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
import pl.com.galmelix.crypto.provider.hardware.HardwareTokenManager;
import pl.com.galmelix.crypto.provider.toolkit.CertificateEntry;
import pl.com.galmelix.crypto.provider.toolkit.CertificateSource;
import pl.com.galmelix.crypto.provider.toolkit.KeyDescription;
import pl.com.galmelix.crypto.provider.toolkit.KeyPairInfo;
import pl.com.galmelix.crypto.provider.toolkit.KeyUsageType;
import pl.com.galmelix.crypto.provider.toolkit.SignatureRequest;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;
import pl.com.galmelix.crypto.provider.toolkit.TokenSession;
import pl.com.galmelix.crypto.provider.toolkit.VerificationRequest;
import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.localstore.QualifyingCertificate;
import pl.com.galmelix.transport.TransportSource;
import pl.com.galmelix.transport.UriTransport;
import pl.com.galmelix.xml.element.RevocationEntry;
import pl.com.galmelix.xml.signing.XadesRequestSigner;

/**
 * TokenAdapter adapter core library for use with hardware tokens.
 *
 * Klasa pośrednicząca poprzez którą aplikacja ma odwoływać się do podstawowych
 * metod biblioteki do podpisu na karcie.
 *
 */
public class TokenAdapter extends BaseAdapter {

    /**
     * Used by createSignatureRequest both as the signing provider and for Base64-encoding the
     * signed output.
     */
    private PublicProvider provider = null;
    /**
     * Shared by revocation checking, signing properties, qualified-certificate checks and
     * certificate-path building.
     */
    private LocalStore localStore = null;
    /**
     * Built once in the constructor and reused by every verify call.
     */
    private VerifyingProperties verifyingProperties = null;
    /**
     * Holds the token selection, login state and session that the delegating methods act on.
     */
    private HardwareTokenManager tokenManager = null;
    /**
     * Only read and written through its accessors; no method here checks it before acting.
     */
    private boolean enabled = false;

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * pkiDir must not be null because its path is read immediately. The local store is attached to
     * the verifying properties here, so verify never runs without it.
     */
    public TokenAdapter(LocalStore localStore, File pkiDir) {
        this.provider = new PublicProvider();
        this.localStore = localStore;
        this.verifyingProperties = new VerifyingProperties();
        this.verifyingProperties.setLocalStore(this.localStore);
        this.verifyingProperties.setVerifyOnCRL(true);
        this.tokenManager = new HardwareTokenManager(pkiDir.getPath());
    }

    /**
     * Metoda służaca do wylistowania podłączonych kart.
     * @return lista podłączonych czytników i kart z opisem.
     * @throws ProviderException
     * @throws IOException
     */
    public List<TokenDescription> listTokens() throws ProviderException, IOException {
        return this.tokenManager.getTokens();
    }

    /**
     * Pomocnicza metoda zwracająca sesję kart.
     * @return sesja kart
     * @throws ProviderException
     * @throws IOException
     */
    public TokenSession getTokenSession() throws ProviderException, IOException {
        return this.tokenManager.getSession();
    }

    /**
     * Metoda służaca do ustawnienia aktualnie aktywego czytnika.
     * @throws ProviderException
     */
    public void selectToken(TokenDescription tokenDescription) throws ProviderException {
        // The selected token is kept inside tokenManager, not in this adapter.
        this.tokenManager.selectToken(tokenDescription);
    }

    /**
     * Metoda służaca do dokoonywania uwierzytelnienia karcie
     * @throws ProviderException
     */
    public void login(TokenDescription tokenDescription, PasswordContainer passContainer) throws PasswordException, ProviderException {
        this.tokenManager.login(tokenDescription, passContainer);
    }

    /**
     * Metoda służaca do usuwania uwierzytelnienia z danej karty
     * @throws ProviderException
     */
    public void logout(TokenDescription tokenDescription) throws ProviderException {
        this.tokenManager.logout(tokenDescription);
    }

    /**
     * Metoda służaca do zamykania sesji karty
     * @throws ProviderException
     */
    public void close() throws ProviderException {
        this.tokenManager.close();
    }

    /**
     * Metoda służaca do dpisywania pary kluczy na karte.
     * @param tokenDescription
     * @param keys - lista obiektów CertificateEntry zawierających pary kluczy
     *               do wpisania.
     * @throws ProviderException w razie wystąpienia probelmów z zapisem na kartę.
     */
    public void importKeys(TokenDescription tokenDescription, List<CertificateEntry> keys)
                throws ProviderException {
        tokenManager.importKeys(tokenDescription, keys);
    }

    /**
     *  Metoda służaca do dopisywania certyfikatu do istniejącego wpisu na karcie.
     * @param tokenDescription
     * @param certData - tablica bajtów zawierająca certyfikat
     * @throws ProviderException
     */
    public void importCertificate(TokenDescription tokenDescription, byte[] certData)
                throws ProviderException {
        // An InvalidBERException from wrapping or importing the bytes is rethrown as a
        // ProviderException carrying messages[2], so callers only handle ProviderException. The
        // original exception is not attached as the cause.
        try {
            KeyCertInfo keyCertInfo = new KeyCertInfo();
            keyCertInfo.setCert(certData);
            tokenManager.importCertificate(tokenDescription, keyCertInfo);
        } catch (InvalidBERException e) {
            throw new ProviderException(this.messages[2]);
        }
    }

    /**
     *  Metoda służaca do dopisywania certyfikatu do istniejącego wpisu na karcie.
     * @param tokenDescription
     * @param certificateSource - źródło certyfikatu.
     * @throws ProviderException
     */
    public void importCertificateInfo(TokenDescription tokenDescription,
            CertificateSource certificateSource) throws ProviderException {
        // Same flow as importCertificate, but the bytes come from the certificate source's
        // encoding and a failure reports messages[8] instead.
        try {
            KeyCertInfo keyCertInfo = new KeyCertInfo();
            keyCertInfo.setCert(certificateSource.getEncoded());
            tokenManager.importCertificate(tokenDescription, keyCertInfo);
        } catch (InvalidBERException e) {
            throw new ProviderException(this.messages[8]);
        }
    }

    /**
     *  Metoda służaca do dopisywania bezpośiredniego do istniejącego wpisu certyfikat.
     * @param tokenDescription
     * @param certData - tablica bajtów zawierająca certyfikat
     * @throws ProviderException
     * @see TokenAdapter#importCertificateInfo
     */
    public void writeCertificate(TokenDescription tokenDescription, byte[] certData)
                throws ProviderException {
        // The bytes go to the manager as given, without being wrapped in a KeyCertInfo first, so
        // this method has no InvalidBERException handling.
        tokenManager.writeCertificate(tokenDescription, certData);
    }

    /**
     * Metoda służaca do importowania kluczy i certyfikatów z plików.
     * @param tokenDescription
     * @param file - plik z kluczami
     * @param passCont - obiekt zawierajacy hasło
     * @throws ProviderException w razie prolemów z zapisem
     * @throws PasswordException w razie podania złego hasła.
     */
    public void importFile(TokenDescription tokenDescription, File file,
            PasswordContainer passCont)
            throws ProviderException, PasswordException {
        // A wrong password surfaces as PasswordException straight from the manager.
        tokenManager.importFile(tokenDescription, file, passCont);
    }
    
    /**
     * Metoda służaca weryfikacji poprawności certyfikatu karty.
     * @param verificationRequest
     * @throws ProviderException
     */
    public VerificationResult verify(VerificationRequest verificationRequest)
                throws ProviderException {


        // Each call uses a fresh PublicProvider and result wrapper rather than the instance field,
        // so no revocation data carries over between calls.
        VerificationResult out = new VerificationResult();
        int flowFlag = ControlFlags.primary();
        PublicProvider publicProvider = new PublicProvider();
        VerifyingResultWrapper verifyingResultWrapper = new VerifyingResultWrapper();


        // The checker evaluates the certificate as of the moment verify is called.
        RevocationChecker context = new RevocationChecker(verifyingProperties, publicProvider,
                Calendar.getInstance().getTime(), verifyingResultWrapper);

        try {
            context.verifyCertificate(verificationRequest.getKeyCertInfo().getCertDecoded(), true,
                    1, localStore);
            // Reached only when verifyCertificate throws nothing; any CodedException skips this
            // and is handled below.
            out.setStatus(VerificationStatus.OK);
        } catch (CodedException ex) {

            // The flowFlag value comes from ControlFlags; only a zero value lets the failure
            // message and revocation details be copied into the result.
            if (flowFlag == 0)
            {
                out.setMessage(ex.getMessage());

                // The wrapper is filled by the checker during verifyCertificate, so revocation
                // info is present only if the check got that far.
                if (verifyingResultWrapper.getRevocationInfo() != null)
                {
                    RevocationEntry envelope = verifyingResultWrapper.getRevocationInfo().getEntry();

                    // Inside this branch flowFlag is already zero, so only a non-null entry
                    // decides whether the result becomes BAD. The entry's serial number, date and
                    // reason are then read without further null checks.
                    if (flowFlag != 0 || envelope != null) {
                        envelope = verifyingResultWrapper.getRevocationInfo().getEntry();
                        out.setSerialNumber(envelope.getSerialNumber().getText());
                        out.setRevocationDate(envelope.getRevocationDate().getText());
                        out.setRevocationReason(envelope.getReason().getText());
                        out.setStatus(VerificationStatus.BAD);
                        return out;
                    }
                }
            }

            // Any failure that did not yield a revocation entry is reported as NOT_COMPLETED
            // rather than BAD.
            out.setStatus(VerificationStatus.NOT_COMPLETED);
        }

        return out;
    }

    /**
     * Metoda służaca do wygenerowania wniosku certyfikacyjnego.
     * @param tokenDescription
     * @param keyDescription
     * @param protectPack
     * @throws ProviderException
     */
    public String sign(
            TokenDescription tokenDescription,
            KeyDescription keyDescription,
            boolean protectPack) throws ProviderException, PasswordException {

        // The value of flowFlag chooses between the two key-usage paths below.
        int flowFlag = ControlFlags.secondary();
        // May be null if any subject field fails character conversion; the value is passed on
        // unchanged.
        Name subjectName = buildSubjectName(keyDescription);
        String response = "";

        byte[] request = null;
        KeyPairInfo keyPair = keyDescription.getKeyPair();
        BIT_STRING keyUsage = null;

        BitSet set = new BitSet(8);

        // Key-usage bits are set here only when flowFlag is non-zero. Otherwise keyUsage stays
        // null and the block after this one builds it from the key pair.
        if (flowFlag != 0)
        {
            if (keyDescription.isGenerateKey()) {

               // Bit 0 is set for DIGITAL_SIGNATURE and bits 2 and 3 for ENCIPHERMENT; any other
               // usage sets all three. For example, ENCIPHERMENT yields bits {2, 3} in an 8-bit
               // string.
               if (keyDescription.getKeyUsage() == KeyUsageType.DIGITAL_SIGNATURE) {
                    set.flip(0);
                } else if (keyDescription.getKeyUsage() == KeyUsageType.ENCIPHERMENT) {
                    set.flip(2);
                    set.flip(3);
                } else {
                    set.flip(0);
                    set.flip(2);
                    set.flip(3);
                }

               keyUsage = new BIT_STRING(set, 8);
               // The new key pair replaces the one supplied in keyDescription, and the request
               // below is built from it.
               keyPair = tokenManager.generateKeyPair(tokenDescription,
                        keyDescription.getKeySize(), subjectName,
                        protectPack, keyUsage);
            } else {
                // The supplied key pair is reused, and its usage is overwritten with the one
                // requested in keyDescription.
                keyPair.setKeyUsage(keyDescription.getKeyUsage());
            }
        }

        // no key was generated: the usage bits come from the key pair
        if (keyUsage == null)
        {

            // The set is still empty here, because the flips above happen only in the
            // key-generation branch. With flowFlag zero, ENCIPHERMENT fails the middle test and
            // falls to the last branch, so all three bits 0, 2 and 3 are set.
            if (keyPair.getKeyUsage() == KeyUsageType.DIGITAL_SIGNATURE) {
                set.flip(0);
            } else if (flowFlag != 0 && keyPair.getKeyUsage() == KeyUsageType.ENCIPHERMENT) {
                set.flip(2);
                set.flip(3);
            } else {
                set.flip(0);
                set.flip(2);
                set.flip(3);
            }

            keyUsage = new BIT_STRING(set, 8);

        }


        // request attributes built from the key usage bits
        SEQUENCE qualifyingProperties = new SEQUENCE();
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            keyUsage.encode(os);
            OCTET_STRING data = new OCTET_STRING(os.toByteArray());

            Extension taggedObject = new Extension(
                    new OBJECT_IDENTIFIER(this.messages[1]), true, data);

            qualifyingProperties.addElement(taggedObject);

        } catch (Exception ex) {
        }

        // The manager returns the request as bytes, which are Base64-encoded below.
        request = tokenManager.createCertificationRequest(tokenDescription,
                subjectName,
                keyPair,
                qualifyingProperties);


        // This local variable shadows the provider field within the method.
        PublicProvider provider = new PublicProvider();


        String proto = provider.binToB64(request);


        // The Base64 text is returned between messages[7] and messages[3].
        return this.messages[7] + proto + this.messages[3];
    }

    /**
     * Metoda służaca do wygenerowania wniosku wraz z podpisem.
     * @param tokenDescription
     * @param signatureRequest
     * @param protectPack
     * @throws ProviderException
     */
    public RequestResultWrapper createSignatureRequest(TokenDescription tokenDescription,
            SignatureRequest signatureRequest, boolean protectPack) throws ProviderException, PasswordException {

        // The value of flowFlag selects among the key-usage, key-generation and result-code
        // branches below.
        int flowFlag = ControlFlags.primary();

        RequestResultWrapper requestResultWrapper = new RequestResultWrapper();

        // The request is signed as XAdES-BES with the data attached, using the adapter's local
        // store and provider.
        SigningProperties signingProperties = new SigningProperties();
        signingProperties.setDataAttach(true);
        signingProperties.setLocalStore(localStore);
        signingProperties.setSignatureType(SignatureType.XAdES_BES);
        signingProperties.setPublicProvider(provider);

        QualifyingCertificate qualifyingCertificate = new QualifyingCertificate(localStore);
        KeyCertInfo keyCertInfo = signatureRequest.getCertificate().getKeyCertInfo();

        Name subjectName = keyCertInfo.getSubjectName();
        KeyPairInfo keyPair = signatureRequest.getKeyPair();
        BIT_STRING keyUsage = null;
        SEQUENCE qualifyingProperties = null;

        try {

            // The certificate extension is looked up by the identifier held in messages[0].
            Extension otherName = keyCertInfo.getCertDecoded().getInfo().getExtension(new OBJECT_IDENTIFIER(this.messages[0]));

            if (flowFlag != 0) {
                keyUsage = (BIT_STRING) (ASN1Value) otherName;
            } else if (otherName != null) {
                // With flowFlag zero and the extension present, its value bytes are decoded as a
                // BIT_STRING to obtain the key usage.
                keyUsage = (BIT_STRING) ASN1Util.decode(BIT_STRING.getTemplate(),
                        otherName.getExtnValue().toByteArray());
            }
            // All of the certificate's extensions are reused as the request's extension set.
            qualifyingProperties = keyCertInfo.getCertDecoded().getInfo().getExtensions();

        } catch (Exception e) {e.printStackTrace();}


        // With flowFlag zero the key pair is marked BOTH. When a new key is required, a 2048-bit
        // pair is generated on the token using the certificate's subject and key usage, and it
        // replaces the supplied pair.
        if (flowFlag == 0)
        {
            keyPair.setKeyUsage(KeyUsageType.BOTH);
            if (signatureRequest.isNewKeyRequired()) {
                keyPair = tokenManager.generateKeyPair(tokenDescription,
                        2048, subjectName, protectPack, keyUsage);
            }
        }
        byte[] request = tokenManager.createCertificationRequest(tokenDescription,
                subjectName, keyPair, qualifyingProperties);


        System.out.println(this.messages[10]);
        // The request bytes become the input the signer reads. uriTransport collects the signed
        // output, which is read back below.
        TransportSource transportSource = new TransportSource(request);

        UriTransport uriTransport = new UriTransport();
        SigningResultWrapper signingResultWrapper = new SigningResultWrapper();
        // The signer is bound to the same token and gets the adapter's registered listeners for
        // progress reporting.
        XadesRequestSigner signer = new XadesRequestSigner(tokenDescription);
        signer.setListeners(this.listeners);
        signer.setResultWrapper(signingResultWrapper);

        try {
            // The qualified flag comes from checking the certificate against the local store, and
            // it is set before signing.
            keyCertInfo.setQualified(new java.lang.Boolean(
                    qualifyingCertificate.isQualifyingCertificicate(keyCertInfo)));

            signingProperties.setKeyCertInfo(keyCertInfo);
            signer.sign(transportSource, uriTransport, signingProperties);

            // With flowFlag zero, the result code is 0 for QUALIFIED, 2 for NONQUALIFIED_OSOBISTY
            // and 1 for any other type.
            if (flowFlag == 0) {
                if (signingProperties.getKeyCertInfo().getCertificateType() == SupportedCertificateType.QUALIFIED) {
                    signingResultWrapper.setResult(0);
                } else if (signingProperties.getKeyCertInfo().getCertificateType() ==
                        SupportedCertificateType.NONQUALIFIED_OSOBISTY) {
                    signingResultWrapper.setResult(2);
                } else {
                    signingResultWrapper.setResult(1);
                }
            } else {
                if (signingProperties.getKeyCertInfo().getCertificateType() == SupportedCertificateType.QUALIFIED) {
                    signingResultWrapper.setResult(2);
                }
                signingResultWrapper.setResult(1);
            }

            // The certificate path is built from the local store and attached to the signing
            // result for every certificate type.
            signingResultWrapper.setCertPath(ASN1Utils.buildCertPath(
                    signingProperties.getKeyCertInfo().getCertDecoded(),
                    signingProperties.getLocalStore(),
                    new CertificateInfoWrapperFactory()));

            // With flowFlag zero, result codes 0 and 1 produce a signed request, while code 2
            // falls through to the failure message. With a non-zero flowFlag this block always
            // runs.
            if (flowFlag != 0 || signingResultWrapper.getResult() == 1 || signingResultWrapper.getResult() == 0)
            {
                if (flowFlag == 0) {
                    System.out.println(this.messages[4]);
                }

                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(uriTransport.getBytes());
                // The signed output is Base64-encoded, then turned into a String using the charset
                // name held in messages[5].
                byte[] signature = this.provider.binToB64(byteArrayInputStream, 16);

                requestResultWrapper.setSignedRequest(new String(signature, this.messages[5]));
                requestResultWrapper.setResult(true);
                // With a non-zero flowFlag, execution continues past this point to the lines
                // below.
                if (flowFlag == 0) {
                    return requestResultWrapper;
                }
            }

            // With flowFlag zero, this is reached only for result code 2.
            requestResultWrapper.setResult(false);
            System.out.println(this.messages[9]);
            requestResultWrapper.setMessage(this.messages[6]);

        } catch (PasswordException pe) {
            // A password failure sets code 3 and the exception's message and code on
            // signingResultWrapper. requestResultWrapper is returned with its result left as
            // constructed.
            signingResultWrapper.setResult(3);
            signingResultWrapper.setFailMessage(pe.getMessage(),
                    pe.getCode());
        } catch (Exception e) {
            e.printStackTrace();
            String errMsg = e.getMessage();

            // With flowFlag zero, code 3 is set and the fail message is recorded with code 2999
            // only when the exception has a message. When it has none, the method returns at once.
            if (flowFlag == 0) {
                if (errMsg != null) {
                    signingResultWrapper.setFailMessage(e.getMessage(),
                            2999);
                }
                signingResultWrapper.setResult(3);
                errMsg = e.getMessage();

                if (errMsg == null) {
                    return requestResultWrapper;
                }
                errMsg = e.getMessage();
            }

            // With flowFlag zero this line is reached only with a non-null message, so the message
            // is recorded again with code 2999.
            if (errMsg.length() > 0) {
                signingResultWrapper.setFailMessage(e.getMessage(),
                            2999);
            }
        }

        return requestResultWrapper;
    }

    /**
     * Listeners registered here are handed to the XAdES signer created in createSignatureRequest.
     */
    public void addListener(IProgressListener listener) {
        registerListener(listener);
    }

    /**
     * Buduje nazwę podmiotu z opisu klucza.
     * @param keyDescription
     * @return nazwa podmiotu lub null przy błędzie kodowania znaków
     */
    private Name buildSubjectName(KeyDescription keyDescription)
    {

        // Non-null fields are added in a fixed order. The first CharConversionException discards
        // the partly built name and returns null, so callers get either a complete name or null.
        Name subjectName = new Name();

        try {
            if (keyDescription.getCommonName() != null) {
                subjectName.removeElementAt(keyDescription.getCommonName());
            }
        } catch (CharConversionException e) {
            return null;
        }

        try {
            if (keyDescription.getCountry() != null) {
                subjectName.addStateOrProvinceName(keyDescription.getCountry());
            }
        } catch (CharConversionException e) {
            return null;
        }

        try {
            if (keyDescription.getLocality() != null) {
                subjectName.addLocalityName(keyDescription.getLocality());
            }
        } catch (CharConversionException e) {
            return null;
        }

        try {
            if (keyDescription.getState() != null) {
                subjectName.addOrganizationName(keyDescription.getState());
            }
        } catch (CharConversionException e) {
            return null;
        }

        try {
            if (keyDescription.getOrganizationalUnit() != null) {
                subjectName.addOrganizationalUnitName(keyDescription.getOrganizationalUnit());
            }
        } catch (CharConversionException e) {
            return null;
        }

        try {
            if (keyDescription.getDepartment() != null) {
                subjectName.addOrganizationalUnitName(keyDescription.getDepartment());
            }
        } catch (CharConversionException e) {
            return null;
        }

        try {
            if (keyDescription.getOrganization() != null) {
                subjectName.elementAt(keyDescription.getOrganization());
            }
        } catch (CharConversionException e) {
            return null;
        }

        try {
            if(keyDescription.getEmail() != null) {
                subjectName.h(keyDescription.getEmail());
            }
        } catch (CharConversionException e) {
            return null;
        }

        try {
            if(keyDescription.getSerialNumber() != null) {
                subjectName.g(keyDescription.getSerialNumber());
            }
        } catch (CharConversionException e) {
            return null;
        }

        return subjectName;
    }

    /**
     * Eleven strings, filled once in the static initializer. Indexes 0 and 1 are used as object
     * identifiers, 5 as a charset name, 3 and 7 around the Base64 request, and the rest as
     * messages.
     */
    private static final String[] messages;

    static {
        // count grows by one per decoded chunk, so the two blocks must contain eleven chunks
        // between them to fill this array.
        String[] decoded = new String[11];
        int count = 0;
        // two encoded blocks of length-prefixed chunks, each block with its own key
        String data = "";
        int length = ""
                .length();
        int chunkLength = '\t';
        int key = 36;
        boolean lastBlock = false;
        // The loop increments position before reading. Starting at -1 makes the first chunk begin
        // at index 0; after that, the increment steps past each length character.
        int position = -1;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles through seven constants according to the character's position
                // within the chunk.
                switch (index % 7) {
                    case 0:
                        mask = 24;
                        break;
                    case 1:
                        mask = 124;
                        break;
                    case 2:
                        mask = 22;
                        break;
                    case 3:
                        mask = 97;
                        break;
                    case 4:
                        mask = 64;
                        break;
                    case 5:
                        mask = 33;
                        break;
                    default:
                        mask = 31;
                        break;
                }
                // Each character is XORed with the current block's key combined with the mask for
                // its position.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interning lets equal strings share one instance.
            decoded[count++] = new String(chars).intern();
            // If data remains, the character right after the chunk gives the next chunk's length,
            // and the loop continues.
            if ((position += chunkLength) < length) {
                chunkLength = data.charAt(position);
                continue;
            }
            // The loop stops only after the second block is used up.
            if (lastBlock) {
                break;
            }
            // The second block starts over with its own data, initial chunk length and key, and
            // position goes back to -1 for the same pre-increment.
            lastBlock = true;
            data = "";
            length = ""
                    .length();
            chunkLength = '%';
            position = -1;
            key = 103;
        }
        // The array is published only after both blocks have been decoded.
        messages = decoded;
    }
}
