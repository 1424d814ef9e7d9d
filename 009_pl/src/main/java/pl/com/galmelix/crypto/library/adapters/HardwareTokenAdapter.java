/*
 * Adapts a hardware token provider to the cryptographic adapter interface. Token listing,
 * connection, imports and closing go straight to a HardwareProvider built from a JSS configuration
 * directory. Certificate checks run through a RevocationChecker that uses CRL-enabled verifying
 * properties bound to the shared LocalStore. Certification requests are created on the token,
 * either for a newly generated key pair or for an existing private key, with key-usage bits taken
 * from the requested usage. The XAdES path also signs the request and classifies the signing
 * certificate. Messages and an object identifier come from a string table that the static
 * initializer decodes once, before any instance exists.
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
import pl.com.galmelix.crypto.common.utils.VerificationException;
import pl.com.galmelix.cert.VerificationResult;
import pl.com.galmelix.cert.VerificationStatus;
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
import pl.com.galmelix.crypto.provider.hardware.HardwareProvider;
import pl.com.galmelix.crypto.provider.toolkit.CertificateItem;
import pl.com.galmelix.crypto.provider.toolkit.DataItem;
import pl.com.galmelix.crypto.provider.toolkit.KeyUsage;
import pl.com.galmelix.crypto.provider.toolkit.PrivateKeyItem;
import pl.com.galmelix.crypto.provider.toolkit.SignatureRequest;
import pl.com.galmelix.crypto.provider.toolkit.SigningOptions;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;
import pl.com.galmelix.crypto.provider.toolkit.TokenInfo;
import pl.com.galmelix.crypto.provider.toolkit.TokenItem;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.localstore.QualifyingCertificate;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.transport.ResourceBuffer;
import pl.com.galmelix.xml.signature.XadesSigner;
import pl.com.galmelix.xml.elements.RevocationInfo;

public class HardwareTokenAdapter extends AbstractCryptoAdapter {

    /**
     * Flag exposed only through the getter and setter below; nothing else in this class reads it.
     */
    private boolean active = false;

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Shared across calls: provider serves XAdES signing and Base64 output, localStore backs
     * verification, signing and the qualified-certificate check, and hardwareProvider does every
     * token operation.
     */
    private PublicProvider provider = null;
    private LocalStore localStore = null;
    private VerifyingProperties verifyingProperties = null;
    private HardwareProvider hardwareProvider = null;

    /**
     * jssConfigDir must be non-null because its path is read directly. Verification is set up once
     * here with CRL checking switched on, and each later verifySignature call reuses it.
     */
    public HardwareTokenAdapter(LocalStore localStore, File jssConfigDir) {
        provider = new PublicProvider();
        this.localStore = localStore;
        verifyingProperties = new VerifyingProperties();
        verifyingProperties.setLocalStore(localStore);
        verifyingProperties.setVerifyOnCRL(true);
        hardwareProvider = new HardwareProvider(jssConfigDir.getPath());
    }

    /**
     * This and the following token methods add no logic: results and exceptions pass through from
     * the hardware provider unchanged.
     */
    @Override
    public List<TokenDescription> getTokens() throws ProviderException, IOException {
        return hardwareProvider.getTokens();
    }

    @Override
    public TokenInfo getTokenInfo() throws ProviderException, IOException {
        return hardwareProvider.getTokenInfo();
    }

    @Override
    public void connect(TokenDescription desc) throws ProviderException {
        hardwareProvider.connect(desc);
    }

    @Override
    public void connectWithPassword(TokenDescription desc, PasswordContainer container) throws PasswordException, ProviderException {
        hardwareProvider.connectWithPassword(desc, container);
    }

    @Override
    public void disconnect(TokenDescription desc) throws ProviderException {
        hardwareProvider.disconnect(desc);
    }

    @Override
    public void close() throws ProviderException {
        hardwareProvider.close();
    }

    @Override
    public void importKeyEntries(TokenDescription description, List<TokenItem> seq) throws ProviderException {

        hardwareProvider.importKeyEntries(description, seq);
    }


    /**
     * The raw bytes are wrapped in a KeyCertInfo before import. If setCert throws
     * InvalidBERException, it is rethrown as ProviderException with message table entry 1, and the
     * token is not touched.
     */
    @Override
    public void importCertificate(TokenDescription description, byte[] certData) throws ProviderException {
        try {
            KeyCertInfo keyCertInfo = new KeyCertInfo();
            keyCertInfo.setCert(certData);
            hardwareProvider.importCertificate(description, keyCertInfo);
        } catch (InvalidBERException e) {
            throw new ProviderException(messages[1]);
        }
    }

    /**
     * Same flow as importCertificate, but the bytes come from the DataItem's encoding, and a BER
     * failure reports message table entry 8 instead.
     */
    @Override
    public void importCertificateHolder(TokenDescription description, DataItem data) throws ProviderException {
        try {
            KeyCertInfo keyCertInfo = new KeyCertInfo();
            keyCertInfo.setCert(data.getEncoded());
            hardwareProvider.importCertificate(description, keyCertInfo);
        } catch (InvalidBERException e) {
            throw new ProviderException(messages[8]);
        }
    }


    @Override
    public void importData(TokenDescription description, byte[] data) throws ProviderException {
        hardwareProvider.importData(description, data);
    }

    @Override
    public void importFromFile(TokenDescription description, File file, PasswordContainer container) throws ProviderException, PasswordException {
        hardwareProvider.importFromFile(description, file, container);
    }

    /**
     * Gets OK, BAD or NOT_COMPLETED from whether verifyCertificate throws and, if it does, from
     * whether the wrapper captured revocation details.
     */
    @Override
    public VerificationResult verifySignature(CertificateItem certBytes) throws ProviderException {
        VerificationResult result = new VerificationResult();
        // A local PublicProvider is created for this check and hides the field of the same name,
        // so verification never uses the instance provider.
        PublicProvider provider = new PublicProvider();
        VerifyingResultWrapper wrapper = new VerifyingResultWrapper();


        // The checker is bound to the current time, so every call validates the certificate as of
        // the moment it runs.
        RevocationChecker signatureChecker = new RevocationChecker(
                verifyingProperties,
                provider,
                Calendar.getInstance().getTime(),
                wrapper
        );

        try {
            // Reaching the next line means the checker accepted the certificate; any
            // VerificationException skips the OK status.
            signatureChecker.verifyCertificate(certBytes.getKeyCertInfo().getCertDecoded(), true, 1, localStore);
            result.setStatus(VerificationStatus.OK);
        } catch (VerificationException ve) {
            result.setMessage(ve.getMessage());
            // Both levels are null-checked because the checker may fail before it finds revocation
            // data. Example: a revoked certificate fills the wrapper and yields BAD with time,
            // reason and serial, while a lookup failure leaves it empty and yields NOT_COMPLETED.
            if (wrapper.getRevocationInfo() != null && wrapper.getRevocationInfo().getInfo() != null) {
                RevocationInfo revocationInfo = wrapper.getRevocationInfo().getInfo();
                result.setRevocationTime(revocationInfo.getRevocationTime().getText());
                result.setRevocationReason(revocationInfo.getRevocationReason().getText());
                result.setSerialNumber(revocationInfo.getSerialNumber().getText());
                result.setStatus(VerificationStatus.BAD);

            } else {
                result.setStatus(VerificationStatus.NOT_COMPLETED);
            }
        }
        return result;
    }

    /**
     * Builds a certification request on the token and returns it as Base64 placed between message
     * table entries 9 and 2. The pin flag is only passed on when generating a key pair.
     */
    @Override
    public String signDigest(TokenDescription description, SigningOptions options, boolean pin) throws ProviderException, PasswordException {
        // The subject can be null if any name field fails character conversion; it is passed on to
        // the provider as is.
        final Name subject = buildDistinguishedName(options);
        String message = "";
        PrivateKeyItem privateKeyItem = options.getPrivateKey();
        BIT_STRING keyUsage = null;
        // Key usage bits: 0 digitalSignature, 2 keyEncipherment, 3 dataEncipherment
        BitSet usageFlags = new BitSet(8);


        // Both branches compute the same bits from the usage; they differ in whether a new key
        // pair is generated or the existing key from the options is reused.
        if (options.isGenerateKey()) {


            if (options.getKeyUsage() == KeyUsage.DIGITAL_SIGNATURE) {
                // Because the BitSet is new and empty, flip only sets bits here. Example:
                // ENCIPHERMENT sets bits 2 and 3, giving a key usage of {2,3}.
                usageFlags.flip(0);
            } else if (options.getKeyUsage() == KeyUsage.ENCIPHERMENT) {
                usageFlags.flip(2);
                usageFlags.flip(3);
            } else {
                usageFlags.flip(0);
                usageFlags.flip(2);
                usageFlags.flip(3);
            }
            keyUsage = new BIT_STRING(usageFlags, 8);

            // The generated key replaces the one from the options, so the request is built for the
            // new pair.
            privateKeyItem = hardwareProvider.generateKeyPair(description, options.getKeySize(), subject, pin, keyUsage);
        } else {
            // The existing key is tagged with the requested usage before the bits are derived, so
            // the branch below reads the usage just set.
            privateKeyItem.setUsage(options.getKeyUsage());

            if (privateKeyItem.getUsage() == KeyUsage.DIGITAL_SIGNATURE) {
                usageFlags.flip(0);
            } else if (privateKeyItem.getUsage() == KeyUsage.ENCIPHERMENT) {
                usageFlags.flip(2);
                usageFlags.flip(3);
            } else {
                usageFlags.flip(0);
                usageFlags.flip(2);
                usageFlags.flip(3);
            }

            keyUsage = new BIT_STRING(usageFlags, 8);
        }
        // The same keyUsage computed above is embedded in the request, so the request always
        // matches the branch taken.
        byte[] signature = hardwareProvider.createRequest(description, subject, privateKeyItem, keyUsage);
        String signatureString = new PublicProvider().binToB64(signature);
        StringBuilder result = new StringBuilder();
        result.append(messages[9]);
        result.append(signatureString);
        result.append(messages[2]);

        return result.toString();
    }

    /**
     * Builds a certification request from the signing certificate's subject and key usage, signs
     * it as attached XAdES-BES and returns it as Base64 when the certificate type is accepted.
     */
    @Override
    public RequestResultWrapper signXadesRequest(TokenDescription description, SignatureRequest signatureRequest, boolean isTwoCards) throws ProviderException, PasswordException {
        RequestResultWrapper requestResult = new RequestResultWrapper();
        SigningProperties xadesSP = new SigningProperties();
        xadesSP.setDataAttach(true);
        xadesSP.setLocalStore(localStore);
        xadesSP.setSignatureType(SignatureType.XAdES_BES);
        xadesSP.setPublicProvider(provider);
        QualifyingCertificate qc = new QualifyingCertificate(localStore);


        KeyCertInfo signingKeyCertInfo = signatureRequest.getCertificate().getKeyCertInfo();
        Name subject = signingKeyCertInfo.getSubjectName();

        PrivateKeyItem privateKeyItem = signatureRequest.getPrivateKey();
        BIT_STRING keyUsage = null;
        try {
            // Message table entry 3 supplies the identifier of the extension to look up. If the
            // extension is present, its value is decoded as a BIT_STRING and used as the key
            // usage.
            org.mozilla.jss.pkix.cert.Extension keyUsageExtension = signingKeyCertInfo.getCertDecoded().getInfo().getExtension(new OBJECT_IDENTIFIER(messages[3]));
            if (keyUsageExtension != null) {
                keyUsage = (BIT_STRING) org.mozilla.jss.asn1.ASN1Util.decode(BIT_STRING.getTemplate(), keyUsageExtension.getExtnValue().toByteArray());
            }
        } catch (Exception e) {
            // If lookup or decoding fails, the error is printed and keyUsage stays null, and the
            // request is still built with null usage.
            e.printStackTrace();
        }

        // The existing key is tagged BOTH no matter what the certificate's extension says. A newly
        // generated key replaces it when a new key is required.
        privateKeyItem.setUsage(KeyUsage.BOTH);
        if (signatureRequest.isNewKeyRequired()) {
            // New keys here are always 2048 bits, and isTwoCards is passed where signDigest passes
            // its pin flag.
            privateKeyItem = hardwareProvider.generateKeyPair(description, 2048, subject, isTwoCards, keyUsage);
        }

        // The raw request bytes become the data that the XAdES signer signs and attaches below.
        final byte[] xadesSignature = hardwareProvider.createRequest(description, subject, privateKeyItem, keyUsage);

        System.out.println(messages[5]);
        TransportResource dataSource = new TransportResource(xadesSignature);
        ResourceBuffer resourceBuffer = new ResourceBuffer();
        SigningResultWrapper result = new SigningResultWrapper();
        XadesSigner signer = new XadesSigner(description);
        signer.setListener(listener);

        signer.setResultWrapper(result);


        String signedRequest;
        try {
            // The qualified flag must be set on the KeyCertInfo before it goes into the signing
            // properties, because the type read after sign comes from that same object.
            boolean isQualifyingCertificate = qc.isQualifyingCertificicate(signingKeyCertInfo);
            signingKeyCertInfo.setQualified(new Boolean(isQualifyingCertificate));
            xadesSP.setKeyCertInfo(signingKeyCertInfo);
            signer.sign(dataSource, resourceBuffer, xadesSP);
            // The type is mapped to a result code: QUALIFIED gives 0, NONQUALIFIED_OSOBISTY gives
            // 2, and any other type gives 1.
            if (xadesSP.getKeyCertInfo().getCertificateType() == SupportedCertificateType.QUALIFIED) {
                result.setResult(0);
            } else if (xadesSP.getKeyCertInfo().getCertificateType() == SupportedCertificateType.NONQUALIFIED_OSOBISTY) {
                result.setResult(2);
            } else {
                result.setResult(1);
            }
            result.setCertPath(ASN1Utils.buildCertPath(xadesSP.getKeyCertInfo().getCertDecoded(), xadesSP.getLocalStore(), new CertificateInfoWrapperFactory()));
            // Only codes 0 and 1 return a signed request. Code 2 marks requestResult as failed
            // with message table entry 7.
            if (result.getResult() == 1 || result.getResult() == 0) {

                System.out.println(messages[4]);
                ByteArrayInputStream inXML = new ByteArrayInputStream(resourceBuffer.toByteArray());
                byte[] output = provider.binToB64(inXML, 16);
                // The Base64 bytes are turned into text using the charset named by message table
                // entry 6.
                signedRequest = new String(output, messages[6]);
                requestResult.setSignedRequest(signedRequest);
                requestResult.setResult(true);
            } else {
                requestResult.setResult(false);
                System.out.println(messages[0]);
                requestResult.setMessage(messages[7]);
            }

        } catch (PasswordException pe) {
            result.setResult(3);
            result.setFailMessage(pe.getMessage(), pe.getCode());
        } catch (Exception e) {
            e.printStackTrace();
            if (e.getMessage() != null) {
                result.setFailMessage(e.getMessage(), 2999);
            }
            result.setResult(3);
            if (e.getMessage() != null) {
                if (e.getMessage().length() > 0) {
                    result.setFailMessage(e.getMessage(), 2999);
                }
            }
        }
        // When an exception was caught, requestResult holds only what had been set before the
        // failure.
        return requestResult;
    }


    /**
     * Listeners are added through the base class; signXadesRequest hands the inherited listener to
     * its signer.
     */
    @Override
    public void registerListener(AdapterListener listener) {
        this.addListener(listener);
    }

    /**
     * Each optional field of the options is added only when it is non-null. A
     * CharConversionException on any field makes the whole result null instead of a partial name.
     */
    private Name buildDistinguishedName(SigningOptions requestData) {
        Name subject = new Name();
        try {
            if (requestData.getCommonName() != null) subject.removeElementAt(requestData.getCommonName());
        } catch (CharConversionException e) {
            return null;
        }
        try {
            if (requestData.getCountryName() != null) subject.addStateOrProvinceName(requestData.getCountryName());
        } catch (CharConversionException e) {
            return null;
        }
        try {
            if (requestData.getLocalityName() != null) subject.addLocalityName(requestData.getLocalityName());
        } catch (CharConversionException e) {
            return null;
        }
        try {
            if (requestData.getOrganizationName() != null) subject.addOrganizationName(requestData.getOrganizationName());
        } catch (CharConversionException e) {
            return null;
        }
        try {
            if (requestData.getOrganizationalUnitName() != null) subject.addOrganizationalUnitName(requestData.getOrganizationalUnitName());
        } catch (CharConversionException e) {
            return null;
        }
        try {
            if (requestData.getDepartmentName() != null) subject.addOrganizationalUnitName(requestData.getDepartmentName());
        } catch (CharConversionException e) {
            return null;
        }
        try {
            if (requestData.getStateName() != null) subject.elementAt(requestData.getStateName());
        } catch (CharConversionException e) {
            return null;
        }
        try {
            if (requestData.getEmailAddress() != null) subject.h(requestData.getEmailAddress());
        } catch (CharConversionException e) {
            return null;
        }
        try {
            if (requestData.getSerialNumber() != null) subject.g(requestData.getSerialNumber());
        } catch (CharConversionException e) {
            return null;
        }

        return subject;
    }

    /**
     * Filled only by the static initializer. Entries are used by index across the class and are
     * never changed afterwards.
     */
    private static final String[] messages;

    // Decodes the message table: two packed blocks of length-prefixed parts,
    // each character XOR-ed with the block key and a 7-entry mask.
    static {
        // The table has room for ten entries; count advances by one for each part decoded across
        // both blocks.
        String[] decoded = new String[10];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The char literal is used as a number: it gives the length of the first part. Later
        // lengths are read from the packed text itself.
        char partLength = '%';
        int position = -1;
        int key = 107;
        boolean lastBlock = false;
        while (true) {
            // The position starts at -1 and is advanced before each read, so each part starts just
            // past its length character, or at 0 for the first part.
            position++;
            char[] chars = packed.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles with period 7 by character index within the part, and every mask
                // is combined with the current block key.
                switch (index % 7) {
                    case 0:
                        mask = 65;
                        break;
                    case 1:
                        mask = 91;
                        break;
                    case 2:
                        mask = 73;
                        break;
                    case 3:
                        mask = 123;
                        break;
                    case 4:
                        mask = 48;
                        break;
                    case 5:
                        mask = 27;
                        break;
                    default:
                        mask = 80;
                        break;
                }
                // XOR undoes itself, so applying the same key and mask to each character restores
                // the encoded text.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Strings are interned so equal entries share one instance.
            decoded[count++] = new String(chars).intern();
            position += partLength;
            // After a part, the position rests on the length character of the next part, if any
            // data remains in this block.
            if (position < packedLength) {
                partLength = packed.charAt(position);
                continue;
            }
            // The loop stops only after the second block is used up, and it publishes the table
            // only at that point.
            if (lastBlock) {
                messages = decoded;
                break;
            }
            // A second block starts with its own text, first length and key, and keeps filling the
            // same array from where count stopped.
            packed = "";
            packedLength = packed.length();
            partLength = '1';
            position = -1;
            key = 28;
            lastBlock = true;
        }
    }
}
