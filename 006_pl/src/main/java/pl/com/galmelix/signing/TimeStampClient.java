/*
 * Builds time-stamp requests, sends them to a configured server, and decodes and verifies the
 * signed tokens that come back. A request holds a digest with its algorithm, an optional policy, a
 * nonce and a certificate-request flag. When authorisation is enabled, it is wrapped in a PKCS#7
 * SignedData signed with the configured key. The request methods post the DER bytes to the host
 * from properties, decode the reply into a PayloadRecord and reject it when describeStatus yields
 * text. The verify and parse methods then read the signed content as a TaggedBlock and check its
 * digest, signed attributes, signature and certificate.
 */
package pl.com.galmelix.signing;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Date;

import org.mozilla.jss.asn1.UTF8String;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.BOOLEAN;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;

import pl.com.galmelix.asn1.KeyValuePair;
import pl.com.galmelix.codec.Header;
import pl.com.galmelix.codec.TaggedBlock;
import pl.com.galmelix.codec.EntryRecord;
import pl.com.galmelix.codec.PayloadRecord;
import pl.com.galmelix.timestamp.TokenUtils;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.CertificateWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.KeyGenerationException;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.ResourceSource;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.elements.Header2;

/**
 * Klient znacznika czasu - sposób działania:
 * - wysłanie żądania znacznika czasu dla skrótu dokumentu
 * - odebranie odpowiedzi i jej weryfikacja
 * @see TimeStampingProperties
 */
public class TimeStampClient {
    /**
     * Text table filled once by the static initializer; entries are used by index as
     * MessageManager keys, as object identifier strings and as a file path in main.
     */
    private static final String[] strings;

    // Dekodowanie zaszyfrowanych tekstów
    static {
        // Sized for 43 entries; decodedCount moves forward by one for each decoded block across
        // both passes, so the second pass continues where the first stopped.
        String[] decoded = new String[43];
        int decodedCount = 0;
        String encoded = "";
        int encodedLength = "".length();
        // The first block of a pass has this fixed length; each later block is preceded by one
        // character that holds its length.
        char blockLength = 0x16;
        // Starts at -1 because the loop increments index before reading, so the first block starts
        // at 0.
        int index = -1;
        int key = 0x7e;
        boolean lastPart = false;

        while (true) {
            index++;
            // Example with blockLength 0x16: the first block spans characters 0 to 21. Character
            // 22 gives the next length, and the next block starts at 23 after the increment.
            char[] blockChars = encoded.substring(index, index + blockLength).toCharArray();
            int offset = 0;
            // każdy blok dekodowany jest co najmniej raz
            do {
                int mask;
                // The mask cycles through seven values by position within the block, so offsets 0
                // and 7 use the same mask.
                switch (offset % 7) {
                    case 0:
                        mask = 0x7d;
                        break;
                    case 1:
                        mask = 0x4c;
                        break;
                    case 2:
                        mask = 0x7e;
                        break;
                    case 3:
                        mask = 0x3e;
                        break;
                    case 4:
                        mask = 0x47;
                        break;
                    case 5:
                        mask = 0x37;
                        break;
                    default:
                        mask = 3;
                        break;
                }
                // Each character is XORed with the pass key combined with the position mask;
                // applying the same XOR again restores the input.
                blockChars[offset] = (char) (blockChars[offset] ^ (key ^ mask));
                offset++;
            } while (offset < blockChars.length);
            // Interning lets equal decoded texts share one String instance.
            decoded[decodedCount++] = new String(blockChars).intern();
            // Moves past the block; if input remains, the character at the new index is the next
            // block length, and the increment at the loop top steps over it.
            if ((index += blockLength) < encodedLength) {
                blockLength = encoded.charAt(index);
                continue;
            }
            // The second pass ends the loop; the first pass falls through and switches input
            // below.
            if (lastPart) {
                break;
            }
            // Second pass setup: a new input, a first block length of 0x24 and key 0x78, with
            // index reset so the next block again starts at 0.
            encoded = "";
            encodedLength = "".length();
            blockLength = 0x24;
            index = -1;
            key = 0x78;
            lastPart = true;
        }
        strings = decoded;
    }

    /**
     * Parametry serwera
     */
    private TimeStampingProperties properties;
    /**
     * Hasła do kluczy
     */
    private PasswordContainer passwordContainer = null;

    /**
     * Konstruktor
     *
     * @param pc kontener haseł do kluczy prywatnych
     */
    public TimeStampClient(PasswordContainer pc) {
        // Leaves properties null, so setProperties must be called before createRequest,
        // encodeRequest or any request method, because they all read properties.
        passwordContainer = pc;
    }

    /**
     * Konstruktor
     *
     * @param properties informacja o serwerze
     * @param pc         kontener haseł
     */
    public TimeStampClient(TimeStampingProperties properties, PasswordContainer pc) {
        this.properties = properties;
        this.passwordContainer = pc;
    }

    /**
     * Parametry znacznika czasu
     *
     * @return parametry serwera, skrótu i certyfikatu
     */
    public TimeStampingProperties getProperties() {
        return properties;
    }

    /**
     * Ustawienie parametrów znacznika czasu
     *
     * @param properties parametry serwera, skrótu i certyfikatu
     */
    public void setProperties(TimeStampingProperties properties) {
        this.properties = properties;
    }

    /**
     * Tworzenie danych do zamówienia dla danych binarnych
     *
     * @param data dane do podpisania
     * @return dane wejściowe do tworzenia żądania
     */
    public byte[] createRequest(byte[] data) throws PasswordException, Exception {
        // Hashes the raw data with the configured algorithm and passes the same algorithm on, so
        // the request names the algorithm that produced the digest.
        byte[] digestData = properties.getPublicProvider().hashMessage(data, properties.getDigestAlgorithm());
        return encodeRequest(digestData, properties.getDigestAlgorithm());
    }

    /**
     * Tworzenie żądania - znacznika czasu.
     * Certyfikat może być dołączany
     *
     * @param digestData      skrót do podpisania
     * @param digestAlgorithm algorytm skrótu
     * @return żądanie do serwera
     * @throws PasswordException
     * @throws ProviderException
     * @throws KeyGenerationException
     */
    public byte[] encodeRequest(byte[] digestData, SupportedDigestAlgorithm digestAlgorithm) throws PasswordException, ProviderException, KeyGenerationException {
        // wartość skrótu dokumentu
        KeyValuePair mi = new KeyValuePair(new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(digestAlgorithm.getOid()), new OCTET_STRING(digestData));
        // Żądanie
        EntryRecord request = new EntryRecord(mi);
        // A null or empty policy string means no policy element in the request.
        if (properties.getPolicy() != null
                && properties.getPolicy().length() > 0)
            request.setPolicy(new OBJECT_IDENTIFIER(properties.getPolicy()));
        // The nonce is the hash of a freshly generated id, so it differs per call and its length
        // is the digest output length.
        byte[] nonceData = properties.getPublicProvider().hashMessage(XmlUtils.generateId().getBytes(), properties.getDigestAlgorithm());
        // INTEGER reads the bytes as a signed big-endian number; a first byte with its high bit
        // set would give a negative nonce. Example: a first byte of 0xA3 (-93 as a Java byte) is
        // replaced by 0x10, keeping the value positive.
        if (nonceData[0] < 0)
            nonceData[0] = 0x10;
        request.setNonce(new INTEGER(nonceData));
        // The flag is always set to true; verifyResponse and parseToken look up the signer
        // certificate in the token's own certificate set.
        request.setCertReq(new BOOLEAN(true));
        // DER of the bare request: it is returned as is when authorisation is off, and otherwise
        // becomes both the signed content and the input to the digest attribute.
        byte[] requestData = org.mozilla.jss.asn1.ASN1Util.encode(request);

        if (!properties.isAuthorisation())
            return requestData;

        // Wersja z uwierzytelnieniem zamawiającego
        org.mozilla.jss.pkcs7.ContentInfo contentInfo = new org.mozilla.jss.pkcs7.ContentInfo(requestData);
        // zestaw certyfikatów
        SET certSet = new SET();
        certSet.elementAt(properties.getKeyCertInfo().getCertDecoded());
        // Informacja o algorytmie skrótu
        org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestAlgorithmInfo = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(properties.getDigestAlgorithm().getOid(), new NULL());
        // Zestaw informacji
        SET digestAlgorithms = new SET();
        // This AlgorithmIdentifier, with explicit NULL parameters, is reused inside signerInfo so
        // both places name the same digest algorithm.
        digestAlgorithms.addElement(digestAlgorithmInfo);

        // Atrybuty podpisane
        // Skrót dokumentu
        byte[] digest = properties.getPublicProvider().hashMessage(requestData, properties.getDigestAlgorithm());
        // Zestaw atrybutów podpisanych
        SET signedAttributes = new SET();
        // typ dokumentu
        SET objectSet = new SET();
        // The first signed attribute has a type and a single value, both object identifiers taken
        // from the string table; attributes are encoded in the order they are added.
        objectSet.addElement(new OBJECT_IDENTIFIER(strings[31]));
        Attribute typePair = new Attribute(new OBJECT_IDENTIFIER(strings[26]), objectSet);
        signedAttributes.addElement(typePair);
        // Skrót dokumentu
        SET digestSet = new SET();
        digestSet.addElement(new OCTET_STRING(digest));
        // The second signed attribute carries the hash of requestData, tying the signature to the
        // exact request bytes.
        Attribute digestPair = new Attribute(new OBJECT_IDENTIFIER(strings[7]), digestSet);
        signedAttributes.addElement(digestPair);
        // Kodowanie Asn1
        ByteArrayOutputStream derOut = new ByteArrayOutputStream();
        try {
            // The SET is encoded on its own because the signature covers the hash of this
            // encoding, not requestData directly; the same SET object is then placed into
            // signerInfo.
            signedAttributes.encode(derOut);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // skrót z atrybutów do podpisania
        byte[] signedAttributesDigest = properties.getPublicProvider().hashMessage(derOut.toByteArray(), properties.getDigestAlgorithm());
        // podpis danych
        byte[] signedData = properties.getKeyCertInfo().getPrivateProvider().signData(signedAttributesDigest, properties.getDigestAlgorithm(), properties.getKeyCertInfo(), passwordContainer);
        // dane certyfikatu
        org.mozilla.jss.pkix.cert.Certificate certificate = properties.getKeyCertInfo().getCertDecoded();
        // podpis
        SEQUENCE signerInfo = new SEQUENCE();
        // Signer info version 1, identifying the signer by issuer and serial number.
        signerInfo.addElement(new INTEGER(1L));
        // Issuer and serial come from the configured certificate, which is also the certificate
        // placed in certSet.
        signerInfo.addElement(new org.mozilla.jss.pkcs7.IssuerAndSerialNumber(certificate.getInfo().getIssuer(), certificate.getInfo().getSerialNumber()));
        signerInfo.addElement(digestAlgorithmInfo);
        // Signed attributes go in under context tag 0, after the digest algorithm, as the
        // SignerInfo layout requires.
        signerInfo.addElement(new Tag(0L), signedAttributes);
        // Algorytm podpisu

        org.mozilla.jss.pkix.primitive.AlgorithmIdentifier signAlgorithmInfo = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(strings[27]), new NULL());
        // The signature algorithm identifier uses an OID from the string table with NULL
        // parameters, followed by the raw signature bytes.
        signerInfo.addElement(signAlgorithmInfo);
        // Podpis
        signerInfo.addElement(new OCTET_STRING(signedData));
        // zestaw podpisów
        SET signerSet = new SET();
        signerSet.addElement(signerInfo);

        // One digest algorithm, the request as content, the signer certificate set, no CRLs and a
        // single signer.
        SignedData signedData2 = new SignedData(
                digestAlgorithms,    // zestaw algorytmów skrótu
                contentInfo,    // CMS do podpisania
                certSet,    // zestaw certyfikatów (BER)
                null,    // Brak list certyfikatów CRL
                signerSet    // Podpis
        );
        // The SignedData is wrapped in an outer ContentInfo, and its encoding is returned instead
        // of the bare request.
        org.mozilla.jss.pkcs7.ContentInfo signedContentInfo = new org.mozilla.jss.pkcs7.ContentInfo(signedData2);
        ByteArrayOutputStream signedDerOut = new ByteArrayOutputStream();
        try {
            signedContentInfo.encode(signedDerOut);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return signedDerOut.toByteArray();
    }

    /**
     * Przetłumaczenie flag wyniku
     *
     * @param header nagłówek odpowiedzi
     * @return opis wyniku
     */
    public String describeStatus(Header header) {
        // An empty result means success; every caller in this class treats any non-empty result as
        // a rejected response.
        String result = "";
        // Status values of 1 or less return the empty string at once, without reading the flag
        // bits or the texts.
        if (header.getTagValue().intValue() <= 1)
            return result;
        org.mozilla.jss.asn1.BIT_STRING status = header.getKeyset();
        if (status != null) {
            // Only the lowest set bit picks a message. Example: bits 2 and 5 set gives
            // nextSetBit(0) = 2, so only that message appears. With no bits set, nextSetBit
            // returns -1 and the default adds nothing.
            switch (status.toBitSet().nextSetBit(0)) {
                case 0:
                    result += MessageManager.getMessage(strings[39]);
                    break;
                case 2:
                    result += MessageManager.getMessage(strings[14]);
                    break;
                case 5:
                    result += MessageManager.getMessage(strings[23]);
                    break;
                case 14:
                    result += MessageManager.getMessage(strings[42]);
                    break;
                case 15:
                    result += MessageManager.getMessage(strings[41]);
                    break;
                case 16:
                    result += MessageManager.getMessage(strings[37]);
                    break;
                case 17:
                    result += MessageManager.getMessage(strings[36]);
                    break;
                case 25:
                    result += MessageManager.getMessage(strings[16]);
                    break;
                // Bit positions other than 0, 2, 5, 14, 15, 16, 17 and 25 add no message.
                default:
                    break;
            }
        }
        String attributesInfo = "";
        // Free-text entries are joined with a newline between entries. Empty entries add no text
        // but still get a separator: entries "a", "", "b" give "a\n\nb".
        for (int i = 0; i < header.getAttributes().a_4(); i++) {
            UTF8String attribute = (UTF8String) header.getAttributes().a(i);
            if (attribute.toString().length() > 0)
                attributesInfo += attribute.toString();
            if (i + 1 < header.getAttributes().a_4())
                attributesInfo += "\n";
        }
        // The texts are added only when non-empty. A status of 2 with no mapped bit and no texts
        // therefore still returns "", which callers read as success.
        if (attributesInfo.length() > 0)
            result += "" + MessageFormat.format(MessageManager.getMessage(strings[34]), attributesInfo) + "";
        return result;
    }

    /***
     * Żądanie znacznika czasu
     * @param sampleData dane do podpisania
     * @param algorithm algorytm skrótu dla ażądania
     * @return znacznik czasu
     * @throws CertificateDecodeException
     */
    public org.mozilla.jss.pkcs7.ContentInfo requestTimeStamp(byte[] sampleData, SupportedDigestAlgorithm algorithm) throws CertificateDecodeException {
        Log.log(MessageManager.getMessage(strings[18]));
        byte[] request = null;
        try {
            // sampleData is sent as the digest itself, without hashing; createRequest is the
            // variant that hashes first.
            request = encodeRequest(sampleData, algorithm);
        } catch (PasswordException e) {
            // Checked failures from building the request become CertificateDecodeException with
            // the original code kept.
            throw new CertificateDecodeException(e.getMessage(), e.getCode());
        } catch (KeyGenerationException e) {
            throw new CertificateDecodeException(e.getMessage(), e.getCode());
        } catch (ProviderException e) {
            throw new CertificateDecodeException(e.getMessage(), e.getCode());
        }
        byte[] responseData = null;
        try {
            // Any failure here, from building the URL or posting, is reported with code 1025.
            responseData = DataReader.postData(new URL(properties.getTimeStampHost()), request);
        } catch (Exception e) {
            throw new CertificateDecodeException(MessageManager.getMessage(strings[20]) + " " + e.getMessage(), 1025);
        }
        PayloadRecord response = null;
        try {
            // Replies that cannot be decoded as a PayloadRecord are reported with code 1024.
            response = (PayloadRecord) org.mozilla.jss.asn1.ASN1Util.decode(PayloadRecord.getDecoder(), responseData);
        } catch (Exception e) {
            throw new CertificateDecodeException(MessageManager.getMessage(strings[11]) + " " + e.getMessage(), 1024);
        }
        // describeStatus is evaluated once for the test and again for the message, both on the
        // same header.
        if (describeStatus(response.getHeader()).length() > 0) {
            throw new CertificateDecodeException(MessageManager.getMessage(strings[17]) + " " + describeStatus(response.getHeader()), 1026);
        }
        Log.log(MessageManager.getMessage(strings[1]));
        // Returns the token body without checking its signature; verifyTimeStamp or
        // verifyAndGetTime do that separately.
        return response.getBody();
    }

    /**
     * Żądanie znacznika czasu z odczytem wyniku
     * @param sampleData      dane do podpisania
     * @param digestAlgorithm algorytm skrótu dla ażądania
     * @param resultWrapper   wynik odczytu znacznika (może być null)
     * @param store           pamięc podręczna certyfikatów
     * @param factory         fabryka
     * @return znacznik czasu
     * @throws PasswordException
     * @throws ProviderException
     * @throws CertificateDecodeException
     * @throws KeyGenerationException
     */
    public org.mozilla.jss.pkcs7.ContentInfo requestTimeStampAndParse(byte[] sampleData, SupportedDigestAlgorithm digestAlgorithm, TimeStampingResultWrapper resultWrapper, LocalStore store, CertificateInfoWrapperFactory factory) throws PasswordException, ProviderException, CertificateDecodeException, KeyGenerationException {
        Log.log(MessageManager.getMessage(strings[18]));
        org.mozilla.jss.pkcs7.ContentInfo timeStamp;
        // Unlike requestTimeStamp, exceptions from building the request propagate unchanged.
        byte[] request = encodeRequest(sampleData, digestAlgorithm);

        byte[] responseData = null;
        try {
            // Transport failures map to 1025 and a malformed host URL to 1027, each with its own
            // message.
            responseData = DataReader.postData(new URL(properties.getTimeStampHost()), request);
        } catch (TransportException e) {
            throw new CertificateDecodeException(MessageManager.getMessage(strings[8]) + " " + e.getMessage(), 1025);
        } catch (MalformedURLException e) {
            throw new CertificateDecodeException(MessageManager.getMessage(strings[2]) + " " + e.getMessage(), 1027);
        } catch (IOException e) {
            e.printStackTrace();
        }

        PayloadRecord response = null;
        try {
            response = (PayloadRecord) org.mozilla.jss.asn1.ASN1Util.decode(PayloadRecord.getDecoder(), responseData);
        } catch (Exception e) {
            throw new CertificateDecodeException(MessageManager.getMessage(strings[11]) + " " + e.getMessage(), 1024);
        }
        if (describeStatus(response.getHeader()).length() > 0) {
            throw new CertificateDecodeException(MessageManager.getMessage(strings[17]) + " " + describeStatus(response.getHeader()), 1026);
        }
        // Parsing into the wrapper happens only when a wrapper is given; any failure while filling
        // it is rethrown with code 1999.
        if (resultWrapper != null)
            try {
                SignedData token = response.buildBody();
                // The time comes from the token content, and result 0 is stored as soon as the
                // time is read.
                resultWrapper.setTime(PayloadRecord.parse(token).getFlags().toDate());
                resultWrapper.setResult(0);
                // Only the first signer is read; its certificate is used to build the certificate
                // path with the given store and factory.
                SignerInfo signerInfo = (SignerInfo) token.getSignerInfos().elementAt(0);
                resultWrapper.setCertPath(TokenUtils.buildCertPath(TokenUtils.findSigningCertificate(signerInfo), store, factory));
                resultWrapper.setAttributes(TokenUtils.buildAttributes(signerInfo.getAuthenticatedAttributes(), signerInfo));
                // The signing certificate is looked up a second time here rather than reused from
                // the path step.
                resultWrapper.setSigningCertificate(TokenUtils.findSigningCertificate(signerInfo));
            } catch (Exception e) {
                e.printStackTrace();
                throw new CertificateDecodeException(e.getMessage(), 1999);
            }


        Log.log(MessageManager.getMessage(strings[1]));
        timeStamp = response.getBody();
        return timeStamp;
    }

    /***
     * Żądanie znacznika czasu
     * @param digestValue skrót dokumentu
     * @param algorithm   algorytm skrótu dla ażądania
     * @return dane odpowiedzi serwera
     * @throws CertificateDecodeException
     * @throws KeyGenerationException
     */
    public byte[] requestTimeStampToken(byte[] digestValue, SupportedDigestAlgorithm algorithm, LocalStore store) throws PasswordException, ProviderException, CertificateDecodeException, KeyGenerationException {
        Log.log(MessageManager.getMessage(strings[18]));
        byte[] request = null;
        // digestValue is sent unhashed as the digest, as in requestTimeStamp.
        request = encodeRequest(digestValue, algorithm);
        byte[] responseData = null;
        try {
            responseData = DataReader.postData(new URL(properties.getTimeStampHost()), request);
        } catch (TransportException e) {
            throw new CertificateDecodeException(MessageManager.getMessage(strings[8]) + " " + e.getMessage(), 1025);
        } catch (MalformedURLException e) {
            // A malformed host URL is reported with code 1027, using a different message key than
            // in requestTimeStampAndParse.
            throw new CertificateDecodeException(MessageManager.getMessage(strings[28]) + " " + e.getMessage(), 1027);
        }
        PayloadRecord response = null;
        try {
            response = (PayloadRecord) org.mozilla.jss.asn1.ASN1Util.decode(PayloadRecord.getDecoder(), responseData);
        } catch (Exception e) {
            throw new CertificateDecodeException(MessageManager.getMessage(strings[11]) + " " + e.getMessage(), 1024);
        }
        if (describeStatus(response.getHeader()).length() > 0) {
            throw new CertificateDecodeException(MessageManager.getMessage(strings[17]) + " " + describeStatus(response.getHeader()), 1026);
        }
        Log.log(MessageManager.getMessage(strings[1]));
        // Returns the whole encoded reply, not just the body. verifyTimeStampData and
        // verifyTimeStampBytes accept this full form as well as a bare body.
        return responseData;
    }

    /***
     * Żądanie znacznika czasu z wpisaniem jego czasu do nagłówka
     * @param sampleData      dane do podpisania
     * @param digestAlgorithm algorytm skrótu dla ażądania
     * @param header          nagłówek, do którego wpisywany jest czas znacznika
     * @return znacznik czasu
     * @throws CertificateDecodeException
     * @throws KeyGenerationException
     */
    public org.mozilla.jss.pkcs7.ContentInfo requestTimeStampInto(byte[] sampleData, SupportedDigestAlgorithm digestAlgorithm, Header2 header) throws CertificateDecodeException, KeyGenerationException {
        Log.log(MessageManager.getMessage(strings[22]));
        org.mozilla.jss.pkcs7.ContentInfo timeStamp;
        byte[] request = null;
        try {
            // KeyGenerationException is not caught here and reaches the caller unchanged.
            request = encodeRequest(sampleData, digestAlgorithm);
        } catch (PasswordException e) {
            throw new CertificateDecodeException(e.getMessage(), e.getCode());
        } catch (ProviderException e) {
            throw new CertificateDecodeException(e.getMessage(), e.getCode());
        }
        byte[] responseData = null;
        try {
            // Any posting failure is reported with code 1026 here, whereas the other request
            // methods use 1025.
            responseData = DataReader.postData(new URL(properties.getTimeStampHost()), request);
        } catch (Exception e) {
            throw new CertificateDecodeException(MessageManager.getMessage(strings[17]) + " " + e.getMessage(), 1026);
        }
        PayloadRecord response = null;
        try {
            // Decoding and time extraction share one try, so a failure at any step is reported
            // with code 1024, and this happens before the status check below.
            response = (PayloadRecord) org.mozilla.jss.asn1.ASN1Util.decode(PayloadRecord.getDecoder(), responseData);
            // The body is a SignedData whose content is an OCTET STRING holding the DER of a
            // TaggedBlock; the time is read from that block.
            SignedData tokenData = (SignedData) response.getBody().getInterpretedContent();
            byte[] verificationData = ((OCTET_STRING) tokenData.getContentInfo().getInterpretedContent()).toByteArray();
            TaggedBlock timeInfo = (TaggedBlock) org.mozilla.jss.asn1.ASN1Util.decode(TaggedBlock.getTemplate(), verificationData);
            // The header is updated here, before the status check, so it already holds the date
            // when the status check throws.
            header.setDate(DateUtils.formatDateTime(timeInfo.getFlags().toDate()));
        } catch (Exception e) {
            throw new CertificateDecodeException(MessageManager.getMessage(strings[11]) + " " + e.getMessage(), 1024);
        }
        if (describeStatus(response.getHeader()).length() > 0) {
            throw new CertificateDecodeException(MessageManager.getMessage(strings[17]) + " " + describeStatus(response.getHeader()), 1026);
        }
        Log.log(MessageManager.getMessage(strings[9]));
        timeStamp = response.getBody();
        return timeStamp;
    }

    /**
     * Dekodowanie i weryfikacja znacznika czasu
     * @param digestData dane do znacznika
     * @param verifier
     * @param digest     czy dane są już skrótem?
     * @return token
     * @throws VerificationException
     * @throws CertificateDecodeException
     * @throws InvalidBERException
     * @throws ProviderException
     */
    private TaggedBlock verifyResponse(SignedData tokenData, CertificateVerifier verifier, byte[] digestData, LocalStore store, boolean digest) throws VerificationException, CertificateDecodeException, InvalidBERException, ProviderException {
        Log.log(MessageManager.getMessage(strings[32]));
        // Dane
        SignerInfo signerInfo = (SignerInfo) tokenData.getSignerInfos().elementAt(0);
        SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm.fromOid(signerInfo.getDigestAlgorithmIdentifer().getOID());
        SupportedSignatureAlgorithm signatureAlgorithm = SupportedSignatureAlgorithm.fromAlgorithm(signerInfo.getDigestEncryptionAlgorithmIdentifier());
        // zdekodowanie danych
        byte[] resivedTimeData = ((OCTET_STRING) tokenData.getContentInfo().getInterpretedContent()).toByteArray();
        TaggedBlock mmm = null;
        try {
            // Content that is not a TaggedBlock is reported with code 1030.
            mmm = (TaggedBlock) org.mozilla.jss.asn1.ASN1Util.decode(TaggedBlock.getTemplate(), resivedTimeData);
        } catch (Exception e) {
            throw new CertificateDecodeException(MessageManager.getMessage(strings[21]), 1030);
        }
        // Weryfikacja skrótu
        byte[] timeTokenDigest = mmm.getKind().getDigest().a_4();
        SupportedDigestAlgorithm timeTokenDigestType = SupportedDigestAlgorithm.fromOid(mmm.getKind().getAlgorithm().a_4());
        // With digest true the caller's bytes are taken as already hashed; otherwise they are
        // hashed with the algorithm named inside the token, not the signer's. verifyTimeStamp
        // passes false and verifyAndGetTime passes true.
        byte[] checkSum = ((digest) ? digestData : verifier.getProvider().hashMessage(digestData, timeTokenDigestType));
        // A mismatch between the digest in the token and the caller's data gives code 1028.
        if (!ByteUtils.areEqual(timeTokenDigest, checkSum))
            throw new CertificateDecodeException(MessageManager.getMessage(strings[29]), 1028);
        // Sprawdzenie skrótu atrybutów
        SET attributes = signerInfo.getAuthenticatedAttributes();
        boolean digestMatched = false;
        if (attributes != null) {
            int asize = attributes.size();
            // The loop looks for the attribute whose type equals this OID from the string table;
            // the first match decides, and the loop stops there.
            OBJECT_IDENTIFIER timeAttributeName = new OBJECT_IDENTIFIER(strings[25]);
            for (int i = 0; i < asize; i++) {
                Attribute attribute = (Attribute) attributes.elementAt(i);
                if (attribute.getType().equals(timeAttributeName)) {
                    OCTET_STRING timeDigest = null;
                    try {
                        ByteArrayOutputStream boos = new ByteArrayOutputStream();
                        // The first value is re-encoded and decoded with the OCTET STRING template
                        // to get its bytes for comparison.
                        attribute.getValues().elementAt(0).encode(boos);
                        boos.close();
                        timeDigest = (OCTET_STRING) org.mozilla.jss.asn1.ASN1Util.decode(OCTET_STRING.getTemplate(), boos.toByteArray());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The hash of the content bytes with the signer's digest algorithm must equal
                    // the attribute value; otherwise code 1028.
                    byte[] checkDigest = verifier.getProvider().hashMessage(resivedTimeData, digestAlgorithm);
                    if (!ByteUtils.areEqual(checkDigest, timeDigest.toByteArray()))
                        throw new CertificateDecodeException(MessageManager.getMessage(strings[19]), 1028);
                    else {
                        digestMatched = true;
                        break;
                    }
                }
            }
        }
        // Missing signed attributes, or no attribute of the expected type, give the same 1028
        // error as a mismatch.
        if (!digestMatched)
            throw new CertificateDecodeException(MessageManager.getMessage(strings[19]), 1028);
        byte[] signedData = signerInfo.getEncryptedDigest();
        // Certyfikat już posiadamy
        org.mozilla.jss.pkix.cert.Certificate certificate = CertificateUtils.findCertificate(tokenData.getCertificates(), signerInfo.getIssuerAndSerialNumber());
        // The signature is checked first against the DER encoding of the attribute SET, using the
        // certificate found in the token by issuer and serial number.
        boolean signatureValid = verifier.getProvider().verifySignature(org.mozilla.jss.asn1.ASN1Util.encode(attributes), signedData, signatureAlgorithm, certificate, timeTokenDigestType);
        // If that fails, it is retried once over the SET's BER encoding with its own tag; a pass
        // on either encoding is accepted.
        if (!signatureValid && attributes != null) {
            ByteArrayOutputStream derOutputBytes = new ByteArrayOutputStream();
            try {
                attributes.BERencode(attributes.getTag(), derOutputBytes);
            } catch (Exception e) {
            }
            byte[] derOut = derOutputBytes.toByteArray();
            signatureValid = verifier.getProvider().verifySignature(derOut, signedData, signatureAlgorithm, certificate, timeTokenDigestType);
        }
        // Failing both encodings gives code 1029.
        if (!signatureValid)
            throw new CertificateDecodeException(MessageManager.getMessage(strings[10]), 1029);

        // Uzyskanie daty
        Date date = mmm.getFlags().toDate();
        // weryfikacja certyfikatu
        verifier.setVerificationDate(date);
        // The verification date is set to the token's time first, so the certificate is judged as
        // of the stamping time; this call must follow setVerificationDate.
        verifier.verifyCertificate(certificate, false, 4, store);
        Log.log(MessageManager.getMessage(strings[4]));
        // Returns the decoded TaggedBlock so callers can read the time from it.
        return mmm;
    }

    /**
     * Weryfikacja znacznika z zastosowaniem skrótu danych
     * @param response pobrana odpowiedź (rozkodowana)
     * @param verifier parametry weryfikacji
     * @param digest   dane, z których liczony jest skrót
     * @return data znacznika czasu w sygnaturze
     * @throws ProviderException
     * @throws CertificateDecodeException
     * @throws VerificationException
     * @throws InvalidBERException
     */
    public Date verifyTimeStamp(org.mozilla.jss.pkcs7.ContentInfo response, byte[] digest, CertificateVerifier verifier, LocalStore store) throws ProviderException, CertificateDecodeException, VerificationException, InvalidBERException {
        SignedData token = null;
        try {
            Log.log(MessageManager.getMessage(strings[0]));
            // A body that is not SignedData is reported with code 1024 before any verification.
            token = (SignedData) response.getInterpretedContent();
            Log.log(MessageManager.getMessage(strings[6]));
        } catch (Exception e) {
            throw new CertificateDecodeException(MessageManager.getMessage(strings[11]) + " " + e.getMessage(), 1024);
        }
        // Passes false, so the given bytes are hashed with the token's algorithm before
        // comparison.
        TaggedBlock mmm = verifyResponse(token, verifier, digest, store, false);
        return mmm.getFlags().toDate();
    }

    /**
     * Data znacznika czasu
     *
     * @param response
     * @return czas zapisany w tokenie znacznika czasu
     * @throws CertificateDecodeException
     */
    public static Date getTimeStampDate(org.mozilla.jss.pkcs7.ContentInfo response) throws CertificateDecodeException {
        try {
            // Reads the time without any digest, signature or certificate check; any failure gives
            // code 1030.
            SignedData tokenData = (SignedData) response.getInterpretedContent();
            byte[] verificationData = ((OCTET_STRING) tokenData.getContentInfo().getInterpretedContent()).toByteArray();
            TaggedBlock timeInfo = (TaggedBlock) org.mozilla.jss.asn1.ASN1Util.decode(TaggedBlock.getTemplate(), verificationData);
            return timeInfo.getFlags().toDate();
        } catch (Exception e) {
            throw new CertificateDecodeException(MessageManager.getMessage(strings[21]), 1030);
        }
    }

    /**
     * Weryfikacja znacznika, gdy podany jest już skrót danych
     */
    public Date verifyAndGetTime(org.mozilla.jss.pkcs7.ContentInfo response, byte[] digest, CertificateVerifier verifier, LocalStore store) throws ProviderException, CertificateDecodeException, VerificationException, InvalidBERException {
        SignedData token = null;
        try {
            Log.log(MessageManager.getMessage(strings[13]));
            token = (SignedData) response.getInterpretedContent();
            Log.log(MessageManager.getMessage(strings[13]));
        } catch (Exception e) {
            throw new CertificateDecodeException(MessageManager.getMessage(strings[11]) + " " + e.getMessage(), 1024);
        }
        // Passes true, so the given bytes must already be the digest in the token's algorithm.
        TaggedBlock mmm = verifyResponse(token, verifier, digest, store, true);
        return mmm.getFlags().toDate();
    }

    /**
     * Weryfikacja i rozpakowanie danych serwera
     *
     * @param responseData dane odpowiedzi - kodowane  PayloadRecord lub body
     * @param digest       dane, z których liczony jest skrót
     * @param verifier     obiekt weryfikacji
     * @return data podpisu
     */
    public Date verifyTimeStampData(byte[] responseData, byte[] digest, CertificateVerifier verifier, LocalStore store) throws ProviderException, CertificateDecodeException, VerificationException, InvalidBERException {
        PayloadRecord response;
        org.mozilla.jss.pkcs7.ContentInfo content = null;
        try {
            Log.log(MessageManager.getMessage(strings[3]));
            try {
                // wersja pełna
                response = (PayloadRecord) org.mozilla.jss.asn1.ASN1Util.decode(PayloadRecord.getDecoder(), responseData);
                content = response.getBody();
            } catch (InvalidBERException notImportant) {
                content = (org.mozilla.jss.pkcs7.ContentInfo) org.mozilla.jss.asn1.ASN1Util.decode(org.mozilla.jss.pkcs7.ContentInfo.getTemplate(), responseData);
            }
            Log.log(MessageManager.getMessage(strings[38]));
        } catch (Exception e) {
            // Other exceptions, or a fallback that also fails, are reported with code 1024.
            throw new CertificateDecodeException(MessageManager.getMessage(strings[11]) + " " + e.getMessage(), 1024);
        }
        // Verification hashes the given data before comparing it with the token's digest.
        return verifyTimeStamp(content, digest, verifier, store);
    }

    /**
     * Weryfikacja i rozpakowanie danych serwera
     * @param responseData dane odpowiedzi - kodowane  PayloadRecord lub body
     * @param digest       skrót danych
     * @param verifier     obiekt weryfikacji
     * @return data podpisu
     */
    public Date verifyTimeStampBytes(byte[] responseData, byte[] digest, CertificateVerifier verifier, LocalStore store) throws ProviderException, CertificateDecodeException, VerificationException, InvalidBERException {
        PayloadRecord response;
        org.mozilla.jss.pkcs7.ContentInfo content = null;
        try {
            Log.log(MessageManager.getMessage(strings[15]));
            try {
                // wersja pełna
                response = (PayloadRecord) org.mozilla.jss.asn1.ASN1Util.decode(PayloadRecord.getDecoder(), responseData);
                content = response.getBody();
            } catch (InvalidBERException notImportant) {
                content = (org.mozilla.jss.pkcs7.ContentInfo) org.mozilla.jss.asn1.ASN1Util.decode(org.mozilla.jss.pkcs7.ContentInfo.getTemplate(), responseData);
            }
            Log.log(MessageManager.getMessage(strings[24]));
        } catch (Exception e) {
            // Same decoding paths as verifyTimeStampData, with a different message key on failure.
            throw new CertificateDecodeException(MessageManager.getMessage(strings[35]) + " " + e.getMessage(), 1024);
        }
        // The given bytes are treated as the finished digest.
        return verifyAndGetTime(content, digest, verifier, store);
    }

    /**
     * Algorytm skrótu znacznika czasu
     *
     * @param responseData odpowiedź - PayloadRecord lub body
     * @return algorytm skrótu
     */
    public static SupportedDigestAlgorithm getDigestAlgorithm(byte[] responseData) throws CertificateDecodeException {
        PayloadRecord response;
        org.mozilla.jss.pkcs7.ContentInfo content = null;
        try {
            Log.log(MessageManager.getMessage(strings[3]));
            try {
                // wersja pełna
                response = (PayloadRecord) org.mozilla.jss.asn1.ASN1Util.decode(PayloadRecord.getDecoder(), responseData);
                content = response.getBody();
            } catch (InvalidBERException notImportant) {
                content = (org.mozilla.jss.pkcs7.ContentInfo) org.mozilla.jss.asn1.ASN1Util.decode(org.mozilla.jss.pkcs7.ContentInfo.getTemplate(), responseData);
            }
            SignedData tokenData = (SignedData) content.getInterpretedContent();
            byte[] verificationData = ((OCTET_STRING) tokenData.getContentInfo().getInterpretedContent()).toByteArray();
            TaggedBlock timeInfo;
            try {
                timeInfo = (TaggedBlock) org.mozilla.jss.asn1.ASN1Util.decode(TaggedBlock.getTemplate(), verificationData);
            } catch (Exception e) {
                // This 1030 error is thrown inside the outer try, so the outer catch rewraps it as
                // 1024 with this message appended.
                throw new CertificateDecodeException(MessageManager.getMessage(strings[30]), 1030);
            }
            Log.log(MessageManager.getMessage(strings[38]));
            // Returns the algorithm named inside the token content. verifyResponse uses the same
            // algorithm to hash the data when its digest flag is false.
            return SupportedDigestAlgorithm.fromOid(timeInfo.getKind().getAlgorithm().a_4());
        } catch (Exception e) {
            throw new CertificateDecodeException(MessageManager.getMessage(strings[11]) + " " + e.getMessage(), 1024);
        }
    }

    /**
     * Parsowanie danych certyfikatu.
     * @param payload dane
     * @return dane certyfikatu i czas znacznika
     * @throws CertificateDecodeException
     */
    public static CertificateWrapper parseResponse(PayloadRecord payload) throws CertificateDecodeException {
        try {
            // The body must be SignedData; any failure here or in parseToken becomes code 1024.
            SignedData tokenData = (SignedData) payload.getBody().getInterpretedContent();
            return parseToken(tokenData);

        } catch (Exception e) {
            throw new CertificateDecodeException(MessageManager.getMessage(strings[11]) + " " + e.getMessage(), 1024);
        }
    }

    /**
     * Reads the first signer, finds its certificate in the token by issuer and serial, and decodes
     * the content as a TaggedBlock for the time. The wrapper is filled with the certificate, time,
     * issuer, subject and serial number, and exceptions pass to the caller.
     */
    public static CertificateWrapper parseToken(SignedData tokenData) throws Exception {
        CertificateWrapper certificate;
        SignerInfo signerInfo = (SignerInfo) tokenData.getSignerInfos().elementAt(0);
        org.mozilla.jss.pkix.cert.Certificate certificateDecoded = CertificateUtils.findCertificate(tokenData.getCertificates(), signerInfo.getIssuerAndSerialNumber());
        OCTET_STRING timeBlock = (OCTET_STRING) tokenData.getContentInfo().getInterpretedContent();
        byte[] timeData = timeBlock.toByteArray();
        TaggedBlock m = null;
        m = (TaggedBlock) org.mozilla.jss.asn1.ASN1Util.decode(TaggedBlock.getTemplate(), timeData);
        certificate = new CertificateWrapper();
        certificate.setCertificate(certificateDecoded);
        Date date = m.getFlags().toDate();
        certificate.setTime(date);
        certificate.setIssuer(certificateDecoded.getInfo().getIssuer().d());
        certificate.setSubject(certificateDecoded.getInfo().getSubject().d());
        // The serial number is stored as its decimal string.
        String publicKeyObjectID = certificateDecoded.getInfo().getSerialNumber().toString();
        certificate.setSerialNumber(publicKeyObjectID);
        return certificate;
    }

    /**
     * Parsowanie danych podpisów
     * @param timestampData dane
     * @return dane certyfikatu i czas znacznika
     * @throws CertificateDecodeException
     */
    public static CertificateWrapper parseTimeStamp(byte[] timestampData) throws CertificateDecodeException {
        try {
            // Tries the input as a bare ContentInfo first and falls back to a full reply record on
            // any exception, the reverse of the order in verifyTimeStampData.
            org.mozilla.jss.pkcs7.ContentInfo payload = (org.mozilla.jss.pkcs7.ContentInfo) org.mozilla.jss.asn1.ASN1Util.decode(org.mozilla.jss.pkcs7.ContentInfo.getTemplate(), timestampData);
            SignedData tokenData = (SignedData) payload.getInterpretedContent();
            return parseToken(tokenData);
        } catch (Exception notPayload) {
            try {
                PayloadRecord payloadRecord = (PayloadRecord) org.mozilla.jss.asn1.ASN1Util.decode(PayloadRecord.getDecoder(), timestampData);
                return parseResponse(payloadRecord);
            } catch (Exception e) {
                // Only a failure of both attempts is reported, with code 1024 and the second
                // attempt's message.
                throw new CertificateDecodeException(MessageManager.getMessage(strings[11]) + " " + e.getMessage(), 1024);
            }
        }
    }

    /**
     * Weryfikacja odpowiedzi
     * @param request żądanie do serwisu
     * @param source  wczytywanie pliku
     * @return odczytana odpowiedź
     * @throws Exception
     */
    public static PayloadRecord readResponse(byte[] request, ResourceSource source) throws Exception {
        // Reads the stored reply from the source and decodes it as a full reply record.
        byte[] responseData = DataReader.readContent(source);
        PayloadRecord response = (PayloadRecord) org.mozilla.jss.asn1.ASN1Util.decode(PayloadRecord.getDecoder(), responseData);
        // weryfikacja, że dla zadanych danych zwrócone zostały dane do podpisu
        byte[] resivedDigest = response.parseBody().getKind().getDigest().a_4();
        // The request argument is compared byte for byte with the digest inside the reply, so
        // callers pass the digest bytes; a mismatch throws a plain Exception.
        if (!ByteUtils.areEqual(request, resivedDigest))
            throw new Exception(MessageManager.getMessage(strings[33]));
        return response;
    }


    /**
     * Sprawdzenie poprawności skrótu danych
     *
     * @param digest            skrót danych (bez metadata)
     * @param timestampResponse dane z TST
     * @return odebrane dane
     * @throws Exception
     */
    public static byte[] readData(byte[] digest, ResourceSource timestampResponse) throws Exception {
        // Same digest check as readResponse, but the raw reply bytes are returned instead of the
        // decoded record.
        byte[] responseData = DataReader.readContent(timestampResponse);
        // weryfikacja, że dla zadanych danych zwrócone zostały dane do podpisu
        byte[] resivedDigest = ((PayloadRecord) org.mozilla.jss.asn1.ASN1Util.decode(PayloadRecord.getDecoder(), responseData)).parseBody().getKind().getDigest().a_4();
        if (!ByteUtils.areEqual(digest, resivedDigest))
            throw new Exception(MessageManager.getMessage(strings[12]));
        return responseData;
    }

    /**
     * Odczyt i weryfikacja odpowiedzi
     * @param args argumenty programu
     */
    public static void main(String[] args) {
        // Created without properties; main calls only describeStatus on it, which does not read
        // properties.
        TimeStampClient client = new TimeStampClient(null);
        try {
            // The input file path is taken from the string table; the file must hold a full reply
            // record.
            File testXmlFile = new File(strings[40]);
            byte[] fileData = DataReader.readData(testXmlFile);
            PayloadRecord payloadRecord = (PayloadRecord) org.mozilla.jss.asn1.ASN1Util.decode(PayloadRecord.getDecoder(), fileData);
            payloadRecord = (PayloadRecord) org.mozilla.jss.asn1.ASN1Util.decode(PayloadRecord.getDecoder(), fileData);
            SignedData tokenData = (SignedData) payloadRecord.getBody().getInterpretedContent();
            byte[] verificationData = ((OCTET_STRING) tokenData.getContentInfo().getInterpretedContent()).toByteArray();
            TaggedBlock m = (TaggedBlock) org.mozilla.jss.asn1.ASN1Util.decode(TaggedBlock.getTemplate(), verificationData);
            // a) status odpowiedzi
            if (client.describeStatus(payloadRecord.getHeader()).length() > 0) {
                throw new CertificateDecodeException(MessageManager.getMessage(strings[5]) + " " + client.describeStatus(payloadRecord.getHeader()), 1026);
            }
            TimeStampingResultWrapper resultWrapper = new TimeStampingResultWrapper();
            {
                Date time = m.getFlags().toDate();
                // Fills the wrapper with the token time, result 0, the first signer's attributes
                // and its signing certificate; the certificate path is left null because no store
                // is given.
                resultWrapper.setTime(time);
                {
                    int result = 0;
                    resultWrapper.setResult(result);
                    // b) uzyskanie głównego certyfikatu serwera
                    SignerInfo signerInfo = (SignerInfo) tokenData.getSignerInfos().elementAt(0);
                    resultWrapper.setCertPath(null);
                    resultWrapper.setAttributes(TokenUtils.buildAttributes(signerInfo.getAuthenticatedAttributes(), signerInfo));
                    resultWrapper.setSigningCertificate(TokenUtils.findSigningCertificate(signerInfo));
                }
            }
        } catch (Exception e) {
            // Every failure, including a rejected status, is printed rather than rethrown.
            e.printStackTrace();
        }
    }

}
