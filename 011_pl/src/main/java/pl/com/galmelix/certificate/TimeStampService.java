/*
 * Builds time-stamp requests, sends them through DataReader, decodes the replies as Item
 * structures, checks their status, and then reads the token time or verifies the token's signature
 * and signer certificate. All request methods start at createRequest. It reads the digest
 * algorithm, policy, provider and optional signing key from the shared properties field, so
 * properties must be set (by the two-argument constructor or setProperties) before any request is
 * made. Verification methods accept either a full Item reply or a bare ContentInfo token and
 * funnel into verifyTimeStampToken, which fills a LocalStore and drives the RevocationChecker.
 * Message keys and log prefixes are positions in the encodedStrings table, and failures surface as
 * EngineCodeException with numeric codes such as 1024, 1025 and 1026.
 */
package pl.com.galmelix.certificate;

import pl.com.galmelix.timestamp.RevocationChecker;

import pl.com.galmelix.encoding.NameStrings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.BitSet;
import java.util.Date;
import java.util.List;

import org.mozilla.jss.asn1.UTF8String;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.FooterElement;
import pl.com.galmelix.encoding.MessageElement;
import pl.com.galmelix.asn1.RevocationElement;
import pl.com.galmelix.encoding.TaggedValue;
import pl.com.galmelix.cert.Bundle;
import pl.com.galmelix.cert.TbsCertList;
import pl.com.galmelix.asn1.Item;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.TimeStampInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.CodedException;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.transport.TransportSource;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.elements.TimeElement;

/**
 * Usługa znakowania czasem.
 */
public class TimeStampService {

    /**
     * Configuration read by hashData, createRequest and the request methods. The one-argument
     * constructor leaves it null, so setProperties must be called before any of those run. The
     * static readers and the verification methods do not touch it.
     */
    private TimeStampingProperties properties;
    /**
     * Password source handed to the private provider's signData, and only when the properties ask
     * for an authorised request.
     */
    private PasswordContainer passwordContainer = null;

    /**
     * Texts filled once by the static initializer. The class refers to them only by index, up to
     * 50, so the order the two unpackStrings runs produce must stay fixed.
     */
    private static final String[] encodedStrings;

    // Teksty są przechowywane w postaci zakodowanej i odkodowywane przy ładowaniu klasy.
    static {
        String[] strings = new String[51];
        // The first run fills from index 0 and returns the next free slot. The second run starts
        // there, so the two runs occupy one consecutive range of the array.
        int count = unpackStrings(strings, 0, "", 18, 124);
        unpackStrings(strings, count, "", 20, 37);
        encodedStrings = strings;
    }

    /**
     * Odkodowanie spakowanych tekstów; każdy kolejny fragment poprzedza znak z jego długością.
     *
     * @param target Tablica na odkodowane teksty.
     * @param index  Pierwsza wolna pozycja w tablicy.
     * @param packed Spakowane teksty.
     * @param length Długość pierwszego fragmentu.
     * @param key    Klucz fragmentów.
     * @return Następna wolna pozycja w tablicy.
     */
    private static int unpackStrings(String[] target, int index, String packed, int length, int key) {
        int position = 0;
        while (true) {
            // Each chunk is cut out at the current position, then each character is XORed with key
            // XOR a mask chosen by its index modulo 7. Characters 0, 7, 14 and so on share one
            // mask.
            char[] chars = packed.substring(position, position + length).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 104;
                        break;
                    case 1:
                        mask = 126;
                        break;
                    case 2:
                        mask = 82;
                        break;
                    case 3:
                        mask = 94;
                        break;
                    case 4:
                        mask = 125;
                        break;
                    case 5:
                        mask = 88;
                        break;
                    default:
                        mask = 68;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            // Interned, so equal decoded texts share one instance.
            target[index++] = new String(chars).intern();
            position += length;
            // The packed text must end exactly at a chunk boundary. The loop stops only when a
            // chunk ends at or past the end; otherwise it reads another length character.
            if (position >= packed.length()) {
                return index;
            }
            // After each chunk, the next character holds the length of the following chunk and is
            // skipped. With a first length of 18, characters 0 to 17 form the first text,
            // character 18 gives the next length, and the next chunk starts at 19.
            length = packed.charAt(position);
            position++;
        }
    }

    /**
     * .ctr.
     *
     * @param passwordContainer Kontener na hasło.
     */
    public TimeStampService(PasswordContainer passwordContainer) {
        this.passwordContainer = passwordContainer;
    }

    /**
     * .ctr.
     *
     * @param properties        Parametry usługi.
     * @param passwordContainer Kontener na hasło.
     */
    public TimeStampService(TimeStampingProperties properties, PasswordContainer passwordContainer) {
        this.properties = properties;
        this.passwordContainer = passwordContainer;
    }

    public TimeStampingProperties getProperties() {
        return properties;
    }

    public void setProperties(TimeStampingProperties properties) {
        this.properties = properties;
    }

    /**
     * Utworzenie żądania znacznika czasu dla danych.
     *
     * @param nonce Dane do oznakowania.
     * @return Struktura żądania.
     * @throws PasswordException Błędne hasło.
     * @throws Exception         Wyjątek.
     */
    public byte[] hashData(byte[] nonce) throws PasswordException, Exception {
        // Hashes the given bytes with the configured algorithm and passes that digest, with the
        // same algorithm, to createRequest. The returned bytes are the encoded request.
        return createRequest(properties.getPublicProvider().hashMessage(nonce, properties.getDigestAlgorithm()), properties.getDigestAlgorithm());
    }

    /**
     * Tworzenie żądania znacznika czasu.
     *
     * @param md        Skrót wiadomości.
     * @param algorithm Funkcja skrótu.
     * @return Struktura żądania.
     * @throws PasswordException   Błędne hasło.
     * @throws ProviderException   Brak dostępu do providera.
     * @throws CodedException Nie znaleziono algorytmu.
     */
    public byte[] createRequest(byte[] md, SupportedDigestAlgorithm algorithm) throws PasswordException, ProviderException, CodedException {
        // The message imprint pairs the caller's digest with the caller-given algorithm's OID.
        // That algorithm may differ from the configured one used below for the nonce and the
        // signature.
        org.mozilla.jss.pkix.primitive.AlgorithmIdentifier dai = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(algorithm.getOid());
        Bundle request = new Bundle(new FooterElement(dai, new OCTET_STRING(md)));
        // A policy OID is added only when the configured string is non-null and non-empty.
        if (properties.getPolicy() != null) {
            if (properties.getPolicy().length() > 0) {
                request.setPolicy(new OBJECT_IDENTIFIER(properties.getPolicy()));
            }
        }
        // The nonce is the configured-algorithm hash of a freshly generated identifier, so its
        // length equals the digest length and it changes on each call.
        byte[] nonce = properties.getPublicProvider().hashMessage(XmlUtils.generateId().getBytes(), properties.getDigestAlgorithm());
        // An INTEGER built from bytes reads them as a signed big-endian number. Replacing a
        // negative first byte with 16 keeps the value positive: a first byte of -3 (0xFD) becomes
        // 0x10 and the other bytes stay as they are.
        if (nonce[0] < 0) {
            nonce[0] = 16;
        }
        request.setAlgorithm(new INTEGER(nonce));
        request.setExtra(new org.mozilla.jss.asn1.BOOLEAN(true));
        byte[] requestBs = ASN1Util.encode(request);
        // With authorisation on, the plain encoded request becomes the content of a SignedData
        // signed with the configured key. Otherwise the plain encoding is returned unchanged.
        if (properties.isAuthorisation()) {
            byte[] timeStampRequest = requestBs;
            org.mozilla.jss.pkcs7.ContentInfo requestInfo = new org.mozilla.jss.pkcs7.ContentInfo(timeStampRequest);
            SET dais = new SET();
            // The signer's certificate travels in the certificates set so the receiver can find
            // the key that checks the signature.
            dais.addElement(properties.getKeyCertInfo().getCertDecoded());
            org.mozilla.jss.pkix.primitive.AlgorithmIdentifier head = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(properties.getDigestAlgorithm().getOid(), new NULL());
            SET headers = new SET();
            headers.addElement(head);
            // This hash of the encoded request becomes the value of the second signed attribute.
            byte[] oidHash = properties.getPublicProvider().hashMessage(timeStampRequest, properties.getDigestAlgorithm());
            SET attr = new SET();
            SET attrHead1 = new SET();
            attrHead1.addElement(new OBJECT_IDENTIFIER(encodedStrings[50]));
            Attribute attrValue1 = new Attribute(new OBJECT_IDENTIFIER(encodedStrings[45]), attrHead1);
            attr.addElement(attrValue1);
            SET attrHead2 = new SET();
            attrHead2.addElement(new OCTET_STRING(oidHash));
            Attribute attrValue2 = new Attribute(new OBJECT_IDENTIFIER(encodedStrings[13]), attrHead2);
            attr.addElement(attrValue2);
            // The signature covers the hash of the attributes encoded as a SET, while the signer
            // sequence carries them under tag [0]. verifyTimeStampToken also checks signatures
            // over the SET encoding first.
            ByteArrayOutputStream attrSequenceBS = new ByteArrayOutputStream();
            try {
                attr.encode(attrSequenceBS);
            } catch (IOException e) {
                e.printStackTrace();
            }
            oidHash = properties.getPublicProvider().hashMessage(attrSequenceBS.toByteArray(), properties.getDigestAlgorithm());
            // The private provider signs the attribute hash using the configured algorithm, key
            // information and password container.
            byte[] signature = properties.getKeyCertInfo().getPrivateProvider().signData(oidHash, properties.getDigestAlgorithm(), properties.getKeyCertInfo(), passwordContainer);
            org.mozilla.jss.pkix.cert.Certificate cert = properties.getKeyCertInfo().getCertDecoded();
            // The signer information is assembled by hand in this order: version 1, issuer and
            // serial of the signing certificate, digest algorithm, the [0] attributes, a signature
            // algorithm from encodedStrings[11] with NULL parameters, and the signature bytes.
            SEQUENCE dataSequence = new SEQUENCE();
            dataSequence.addElement(new INTEGER(1L));
            dataSequence.addElement(new org.mozilla.jss.pkcs7.IssuerAndSerialNumber(cert.getInfo().getIssuer(), cert.getInfo().getSerialNumber()));
            dataSequence.addElement(head);
            dataSequence.addElement(new Tag(0L), attr);
            dataSequence.addElement(new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(encodedStrings[11]), new NULL()));
            dataSequence.addElement(new OCTET_STRING(signature));
            SET informations = new SET();
            informations.addElement(dataSequence);
            // The CRL argument is null, so the wrapped request carries certificates and signer
            // information but no revocation data.
            SignedData data = new SignedData(headers, requestInfo, dais, null, informations);
            org.mozilla.jss.pkcs7.ContentInfo contentinfo = new org.mozilla.jss.pkcs7.ContentInfo(data);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                contentinfo.encode(baos);
            } catch (IOException e) {
                e.printStackTrace();
            }
            requestBs = baos.toByteArray();
        }
        return requestBs;
    }

    /**
     * Formatowanie czytelnej wiadomości o statusie.
     *
     * @param status Wartość statusu.
     * @return Informacja o statusie.
     */
    public String formatStatus(MessageElement status) {
        // Every caller treats an empty result as success and throws only when the returned text is
        // non-empty.
        String ret = "";
        // Status identifiers of 1 or less give empty text at once; failure bits and status texts
        // are then ignored.
        if (status.getIdentifier().intValue() <= 1) {
            return ret;
        }

        if (status.getBits() != null) {
            org.mozilla.jss.asn1.BIT_STRING bits = status.getBits();
            BitSet b = bits.toBitSet();
            // Only the lowest set bit picks a message. With bits 2 and 5 set, nextSetBit returns 2
            // and only that message is added. An empty bit string gives -1 and, like any unlisted
            // position, adds nothing.
            switch (b.nextSetBit(0)) {
                case 0:
                    ret += MessageManager.getMessage(encodedStrings[28]);
                    break;
                case 2:
                    ret += MessageManager.getMessage(encodedStrings[2]);
                    break;
                case 5:
                    ret += MessageManager.getMessage(encodedStrings[7]);
                    break;
                case 14:
                    ret += MessageManager.getMessage(encodedStrings[4]);
                    break;
                case 15:
                    ret += MessageManager.getMessage(encodedStrings[41]);
                    break;
                case 16:
                    ret += MessageManager.getMessage(encodedStrings[33]);
                    break;
                case 17:
                    ret += MessageManager.getMessage(encodedStrings[1]);
                    break;
                case 25:
                    ret += MessageManager.getMessage(encodedStrings[25]);
                    break;
                default:
                    break;
            }
        }

        String errs = "";
        // Status texts are joined with newlines. An empty entry adds no text but still gets its
        // separator, so "a", "", "b" give "a\n\nb".
        for (int i = 0; i < status.getAttributes().size(); i++) {
            UTF8String an = (UTF8String) status.getAttributes().elementAt(i);
            if (an.toString().length() > 0) {
                errs += an.toString();
            }
            if ((i + 1) < status.getAttributes().size()) {
                errs += "\n";
            }
        }
        // The joined texts go into the formatted message only when at least one is non-empty. A
        // status above 1 with no recognised bit and no text therefore still returns empty and is
        // treated as success.
        if (errs.length() > 0) {
            ret += "" + MessageFormat.format(MessageManager.getMessage(encodedStrings[21]), errs) + "";
        }

        return ret;
    }

    /**
     * Pobranie znacznika czasu.
     *
     * @param md     Skrót dokumentu.
     * @param digest Algorytm skrótu.
     * @return Elementy podpisu SignedData.
     * @throws EngineCodeException Błąd usługi.
     */
    public org.mozilla.jss.pkcs7.ContentInfo fetchTimeStampToken(byte[] md, SupportedDigestAlgorithm digest) throws EngineCodeException {
        Log.log(MessageManager.getMessage(encodedStrings[39]));

        byte[] q = null;
        try {
            // Failures while building the request keep their own message and code when rethrown.
            q = createRequest(md, digest);
        } catch (PasswordException e) {
            throw new EngineCodeException(e.getMessage(), e.getCode());
        } catch (CodedException e) {
            throw new EngineCodeException(e.getMessage(), e.getCode());
        } catch (ProviderException e) {
            throw new EngineCodeException(e.getMessage(), e.getCode());
        }

        byte[] a = null;
        try {
            // Any sending failure becomes code 1025, with the cause's message appended.
            a = DataReader.sendRequest(properties, q);
        } catch (Exception e) {
            throw new EngineCodeException(MessageManager.getMessage(encodedStrings[20]) + " " + e.getMessage(), 1025);
        }

        Item b;
        try {
            b = (Item) ASN1Util.decode(Item.getTemplate(), a);
        } catch (Exception e) {
            // Before an undecodable reply is reported as 1024, both the request and the reply are
            // logged in Base64.
            logExchange(q, a);
            throw new EngineCodeException(MessageManager.getMessage(encodedStrings[36]), 1024);
        }
        String errorMsg;
        // formatStatus runs once for the test and again for the message; a non-empty result aborts
        // with 1026.
        if (formatStatus(b.getStatus()).length() > 0) {
            throw new EngineCodeException(MessageManager.getMessage(encodedStrings[3]) + " " + formatStatus(b.getStatus()), 1026);
        } else {
            errorMsg = MessageManager.getMessage(encodedStrings[5]);
        }
        Log.log(errorMsg);
        // The token is returned without checking its signature or imprint. Those checks happen in
        // getTokenTime and the related methods.
        org.mozilla.jss.pkcs7.ContentInfo contentInfo = b.getTimeStampToken();
        return contentInfo;
    }

    /**
     * Wykonanie żądania signedData
     *
     * @param md     Skrót.
     * @param digest Funkcja skrótu.
     * @param result Wrapper wyniku.
     * @param store  Lokalny store.
     * @param cache  Cache
     * @return Elementy podpisy signedData.
     * @throws PasswordException      Błędne hasło.
     * @throws ProviderException      Brak dostępu do providera.
     * @throws EngineCodeException    Wyjątek.
     * @throws CodedException Nie znaleziono algorytmu.
     */
    public org.mozilla.jss.pkcs7.ContentInfo requestTimeStampWithResult(byte[] md, SupportedDigestAlgorithm digest, TimeStampingResultWrapper result, LocalStore store, CertificateInfoWrapperFactory cache) throws PasswordException, ProviderException, EngineCodeException, CodedException {
        Log.log(MessageManager.getMessage(encodedStrings[35]));

        // Unlike fetchTimeStampToken, exceptions from building the request reach the caller
        // unchanged.
        byte[] request = createRequest(md, digest);
        byte[] response = null;

        try {
            // Transport failures map to 1025 and malformed addresses to 1027.
            response = DataReader.sendRequest(properties, request);
        } catch (TransportException e) {
            throw new EngineCodeException(MessageManager.getMessage(encodedStrings[12]) + " " + e.getMessage(), 1025);
        } catch (MalformedURLException me) {
            throw new EngineCodeException(MessageManager.getMessage(encodedStrings[44]) + " " + me.getMessage(), 1027);
        } catch (Exception pe) {
            pe.printStackTrace();
        }

        Item rsp = null;
        try {
            // An undecodable reply is logged through logExchange and reported as 1024.
            rsp = (Item) ASN1Util.decode(Item.getTemplate(), response);
        } catch (Exception e) {
            logExchange(request, response);
            throw new EngineCodeException(MessageManager.getMessage(encodedStrings[8]), 1024);
        }
        if (formatStatus(rsp.getStatus()).length() > 0) {
            throw new EngineCodeException(MessageManager.getMessage(encodedStrings[0]) + " " + formatStatus(rsp.getStatus()), 1026);
        }
        try {
            // The wrapper is filled only when one is given. Its result is set to 0, its time comes
            // from the decoded token content, and its certificate path is built from the first
            // signer's certificate using the store and cache.
            if (result != null) {
                SignedData signedData = rsp.getSignedData();
                TbsCertList timeStampTokenInfo = Item.toTokenInfo(signedData);
                result.setTime(timeStampTokenInfo.getIssuer().a_4());
                result.setResult(0);
                SignerInfo signerInformation = (SignerInfo) signedData.getSignerInfos().elementAt(0);
                result.setCertPath(ASN1Utils.buildCertPath(ASN1Utils.getSigningCertificate(signerInformation), store, cache));
                result.setAttributes(ASN1Utils.getAttributes(signerInformation.getAuthenticatedAttributes(), signerInformation));
                result.setSigningCertificate(ASN1Utils.getSigningCertificate(signerInformation));
            }
        } catch (Exception te) {
            te.printStackTrace();
            throw new EngineCodeException(te.getMessage(), 2999);
        }
        Log.log(MessageManager.getMessage(encodedStrings[15]));
        return rsp.getTimeStampToken();
    }

    /**
     * Pobranie odpowiedzi znakowania czasem.
     *
     * @param md     Skrót dokumentu.
     * @param digest Algorytm skrótu.
     * @return Odpowiedź TSA.
     * @throws PasswordException   Błędne hasło.
     * @throws ProviderException   Brak dostępu do providera.
     * @throws EngineCodeException Błąd usługi.
     * @throws CodedException Nie znaleziono algorytmu.
     */
    public byte[] requestTimeStampBytes(byte[] md, SupportedDigestAlgorithm digest, LocalStore store) throws PasswordException, ProviderException, EngineCodeException, CodedException {
        Log.log(MessageManager.getMessage(encodedStrings[35]));
        // Same sending and status steps as requestTimeStampWithResult. On success the raw reply
        // bytes are returned exactly as received, not the decoded token.
        byte[] q = createRequest(md, digest);
        byte[] a = null;
        try {
            a = DataReader.sendRequest(properties, q);
        } catch (TransportException e) {
            throw new EngineCodeException(MessageManager.getMessage(encodedStrings[12]) + " " + e.getMessage(), 1025);
        } catch (MalformedURLException me) {
            throw new EngineCodeException(MessageManager.getMessage(encodedStrings[42]) + " " + me.getMessage(), 1027);
        }
        Item b = null;
        try {
            b = (Item) ASN1Util.decode(Item.getTemplate(), a);
        } catch (Exception e) {
            logExchange(q, a);
            throw new EngineCodeException(MessageManager.getMessage(encodedStrings[8]), 1024);
        }
        String errorMsg;
        if (formatStatus(b.getStatus()).length() > 0) {
            throw new EngineCodeException(MessageManager.getMessage(encodedStrings[0]) + " " + formatStatus(b.getStatus()), 1026);
        } else {
            errorMsg = MessageManager.getMessage(encodedStrings[15]);
        }
        Log.log(errorMsg);
        return a;
    }

    /**
     * Pobranie znacznika czasu i zapisanie jego daty.
     *
     * @param md     Skrót.
     * @param digest Funckja skrótu.
     * @param dat    Element na datę znacznika.
     * @return Elementy podpisy signedData data.
     * @throws EngineCodeException Wyjątek.
     * @throws CodedException Nie znaleziono algorytmu.
     */
    public org.mozilla.jss.pkcs7.ContentInfo requestTimeStampWithTime(byte[] md, SupportedDigestAlgorithm digest, TimeElement dat) throws EngineCodeException, CodedException {
        Log.log(MessageManager.getMessage(encodedStrings[35]));

        byte[] request = null;
        try {
            // PasswordException and ProviderException are rewrapped with their own codes, while
            // CodedException passes through as declared.
            request = createRequest(md, digest);
        } catch (PasswordException e) {
            throw new EngineCodeException(e.getMessage(), e.getCode());
        } catch (ProviderException e) {
            throw new EngineCodeException(e.getMessage(), e.getCode());
        }
        byte[] a = null;
        try {
            // Here every sending failure, transport errors included, is reported as 1026, whereas
            // the other request methods use 1025.
            a = DataReader.sendRequest(properties, request);
        } catch (Exception e) {
            throw new EngineCodeException(MessageManager.getMessage(encodedStrings[0]) + " " + e.getMessage(), 1026);
        }
        Item b = null;
        try {
            b = (Item) ASN1Util.decode(Item.getTemplate(), a);
            // The time is read inside the decoding try, so a token whose time cannot be read is
            // reported as 1024 like an undecodable reply. dat is written before the status is
            // checked.
            OCTET_STRING t = (OCTET_STRING) ((SignedData) b.getTimeStampToken().d()).getContentInfo().getInterpretedContent();
            Date time = ((TbsCertList) ASN1Util.decode(TbsCertList.getDecoder(), t.toByteArray())).getGenTime().a_4();
            dat.setValue(DateUtils.formatUtc(time));
        } catch (Exception e) {
            logExchange(request, a);
            throw new EngineCodeException(MessageManager.getMessage(encodedStrings[8]), 1024);
        }
        String errorMsg;
        if (formatStatus(b.getStatus()).length() > 0) {
            throw new EngineCodeException(MessageManager.getMessage(encodedStrings[0]) + " " + formatStatus(b.getStatus()), 1026);
        } else {
            errorMsg = MessageManager.getMessage(encodedStrings[15]);
        }
        Log.log(errorMsg);
        return b.getTimeStampToken();
    }

    /**
     * Sprawdzenie potwierdzenia znakowania czasem.
     *
     * @param tsResponse Podpis znacznika.
     * @param digest     Oznakowane dane lub ich skrót.
     * @param validator  Kontekst weryfikacji.
     * @param store      Lokalny store.
     * @return Token czasu.
     * @throws pl.com.galmelix.timestamp.CodedException  Błąd sprawdzenia podpisu.
     * @throws EngineCodeException  Wyjątek.
     * @throws InvalidBERException  Nieprawidłowy format.
     * @throws ProviderException    Brak dostępu do providera.
     */
    private TbsCertList verifyTimeStampToken(SignedData tsResponse,
                                                    RevocationChecker validator, byte[] digest, LocalStore store, boolean fullCertChain) throws pl.com.galmelix.timestamp.CodedException, EngineCodeException, InvalidBERException, ProviderException {
        Log.log(MessageManager.getMessage(encodedStrings[10]));
        SET s = tsResponse.getSignerInfos();
        // Only the first signer is examined.
        SignerInfo signInfo = (SignerInfo) s.elementAt(0);
        TbsCertList s1 = null;

        // The signer's digest algorithm is used below to hash the encapsulated content for the
        // signed-attribute check; the signature algorithm is used for the signature check.
        SupportedDigestAlgorithm digAlg = SupportedDigestAlgorithm.fromOid(signInfo.getDigestAlgorithmIdentifer().getOID());
        SupportedSignatureAlgorithm sigAlg = SupportedSignatureAlgorithm.fromAlgorithm(signInfo.getDigestEncryptionAlgorithmIdentifier(), digAlg);

        OCTET_STRING content = (OCTET_STRING) tsResponse.getContentInfo().getInterpretedContent();
        byte[] q = content.toByteArray();

        try {
            // The encapsulated content is decoded; if that fails, the result is 1030.
            s1 = (TbsCertList) ASN1Util.decode(TbsCertList.getDecoder(), q);
        } catch (Exception e) {
            throw new EngineCodeException(MessageManager.getMessage(encodedStrings[29]), 1030);
        }

        // The imprint value and its algorithm come from the decoded content. The caller's bytes,
        // prepared as described below, must equal that value exactly, or the result is 1028.
        byte[] p = s1.getSignatureAlgorithm().getValue().a_4();
        SupportedDigestAlgorithm hdig = SupportedDigestAlgorithm.fromOid(s1.getSignatureAlgorithm().getName().a_4());
        // Podany gotowy skrót nie jest liczony ponownie.
        if (!fullCertChain) {
            // When false, the bytes are treated as the original data and hashed with the imprint's
            // algorithm. getTokenTime passes false and getTokenTimeStrict passes true.
            digest = validator.getCryptoProvider().hashMessage(digest, hdig);
        }
        if (!ByteUtils.areEqual(p, digest)) {
            throw new EngineCodeException(MessageManager.getMessage(encodedStrings[49]), 1028);
        }
        SET sigAttributes = signInfo.getAuthenticatedAttributes();
        boolean digestMatched = false;
        if (sigAttributes != null) {
            // Looks for the signed attribute of type encodedStrings[47]. Its first value is
            // re-encoded, decoded as an OCTET STRING, and must equal the signer-algorithm hash of
            // the raw encapsulated content.
            OBJECT_IDENTIFIER signedAttributeContentType = new OBJECT_IDENTIFIER(encodedStrings[47]);
            for (int i = 0; i < sigAttributes.size(); i++) {
                Attribute attr = (Attribute) sigAttributes.elementAt(i);
                if (attr.getType().equals(signedAttributeContentType)) {
                    OCTET_STRING attrValue = null;
                    try {
                        java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
                        attr.getValues().elementAt(0).encode(baos);
                        baos.close();
                        attrValue = (OCTET_STRING) org.mozilla.jss.asn1.ASN1Util.decode(OCTET_STRING.getTemplate(), baos.toByteArray());
                    } catch (IOException ie) {
                        ie.printStackTrace();
                    }

                    p = validator.getCryptoProvider().hashMessage(q, digAlg);
                    if (!ByteUtils.areEqual(p, attrValue.toByteArray())) {
                        throw new EngineCodeException(MessageManager.getMessage(encodedStrings[26]), 1028);
                    }
                    digestMatched = true;
                    break;
                }
            }
        }
        // A missing attribute set, or no attribute of that type, is rejected with the same 1028 as
        // a mismatch.
        if (!digestMatched) {
            throw new EngineCodeException(MessageManager.getMessage(encodedStrings[26]), 1028);
        }

        SET certificates = tsResponse.getCertificates();
        List signatories = new ArrayList<>();
        List certificateList = new ArrayList<>();
        List revocationList = new ArrayList<>();
        // Only certificate entries whose variant is 0 are collected; other entries are skipped.
        for (int i = 0; i < certificates.size(); i++) {
            TaggedValue certData = (TaggedValue) certificates.elementAt(i);
            if (certData.getVariant() == 0) {
                signatories.add(certData.getHeader());
            }
        }
        // Only revocation entries that hold a CRL are kept.
        SET revocations = tsResponse.getCrls();
        if (revocations != null) {
            for (int i = 0; i < revocations.size(); i++) {
                RevocationElement revocation = (RevocationElement) revocations.elementAt(i);
                if (revocation.getCrl() != null) {
                    revocationList.add(revocation.getCrl());
                }
            }
        }

        // The signer certificate is found by issuer and serial and removed from the collected
        // list, and the rest go into the store with the CRLs. certificateList is passed empty, and
        // failures while adding are ignored.
        org.mozilla.jss.pkix.cert.Certificate timestampCertificate = SignatureUtils.findMatchingSignature(certificates, signInfo.getIssuerAndSerialNumber());
        signatories.remove(timestampCertificate);
        try {
            store.add(LocalStore.prepareCertLocalStore(signatories, certificateList, revocationList, new PublicProvider()));
        } catch (Exception e) {
        }
        byte[] signature = signInfo.getEncryptedDigest();
        byte[] signBlock = ASN1Util.encode(sigAttributes);
        // The signature is first checked over the standard encoding of the attributes. If that
        // fails and attributes exist, it is checked again over a BER encoding with the same tag,
        // and either success is accepted.
        boolean valid = validator.getCryptoProvider().verifySignature(signBlock, signature, sigAlg, timestampCertificate);
        if (!valid) {
            if (sigAttributes != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try {
                    sigAttributes.BERencode(sigAttributes.getTag(), baos);
                } catch (Exception e) {
                }
                byte[] buffer = baos.toByteArray();
                valid = validator.getCryptoProvider().verifySignature(buffer, signature, sigAlg, timestampCertificate);
            }
        }
        // A failed signature gives 1029. On success, the checker's verification date is set from
        // the token before the signer certificate is verified with flag false, value 4 and the
        // filled store.
        if (!valid) {
            throw new EngineCodeException(MessageManager.getMessage(encodedStrings[32]), 1029);
        } else {
            validator.setVerificationDate(s1.getIssuer().a_4());
            validator.verifyCertificate(timestampCertificate, false, 4, store);
            Log.log(MessageManager.getMessage(encodedStrings[14]));
        }
        return s1;
    }

    /**
     * Zwrócenie daty dokumentu z tokena.
     *
     * @param ts         Znacznik.
     * @param digest     Oznakowane dane.
     * @param validator  Kontekst weryfikacji.
     * @param store      Lokalny store.
     * @return Data status.
     * @throws EngineCodeException Błąd usługi.
     * @throws pl.com.galmelix.timestamp.CodedException Błąd walidacji.
     * @throws InvalidBERException Błąd w BER
     * @throws ProviderException   Błąd provider.
     */
    public Date getTokenTime(org.mozilla.jss.pkcs7.ContentInfo ts, byte[] digest, RevocationChecker validator, LocalStore store) throws ProviderException, EngineCodeException, pl.com.galmelix.timestamp.CodedException, InvalidBERException {
        SignedData s;
        try {
            Log.log(MessageManager.getMessage(encodedStrings[38]));
            // The token must hold SignedData; a decoding error or another content type gives 1024
            // before any verification.
            s = (SignedData) ts.getInterpretedContent();
            Log.log(MessageManager.getMessage(encodedStrings[23]));
        } catch (Exception e) {
            throw new EngineCodeException(MessageManager.getMessage(encodedStrings[17]) + " " + e.getMessage(), 1024);
        }
        // False means digest holds the original data, which verifyTimeStampToken hashes itself
        // before comparing.
        TbsCertList tsti = verifyTimeStampToken(s, validator, digest, store, false);
        return tsti.getIssuer().a_4();
    }

    /**
     * Data znacznika czasu.
     *
     * @param ts Struktura znacznika czasu.
     * @return Data znacznika.
     * @throws EngineCodeException Błąd w strukturze danych.
     */
    public static Date getTimeFromToken(org.mozilla.jss.pkcs7.ContentInfo ts) throws EngineCodeException {
        try {
            // Reads the time without checking signature, imprint or status. Any failure along the
            // chain is reported as 1030.
            SignedData s = (SignedData) ts.getInterpretedContent();
            OCTET_STRING t = (OCTET_STRING) s.getContentInfo().getInterpretedContent();
            Date d = ((TbsCertList) ASN1Util.decode(TbsCertList.getDecoder(), t.toByteArray())).getGenTime().a_4();
            return d;
        } catch (Exception e) {
            throw new EngineCodeException(MessageManager.getMessage(encodedStrings[16]), 1030);
        }
    }

    /**
     * Zwrócenie daty dokumentu z tokena dla gotowego skrótu wiadomości.
     *
     * @param ts         Znacznik.
     * @param digest     Skrót wiadomości.
     * @param validator  Kontekst weryfikacji.
     * @param store      Lokalny store.
     * @return Data status.
     * @throws EngineCodeException Błąd usługi.
     * @throws pl.com.galmelix.timestamp.CodedException Błąd walidacji.
     * @throws InvalidBERException Błąd w BER
     */
    public Date getTokenTimeStrict(org.mozilla.jss.pkcs7.ContentInfo ts, byte[] digest, RevocationChecker validator, LocalStore store) throws ProviderException, EngineCodeException, pl.com.galmelix.timestamp.CodedException, InvalidBERException {
        SignedData s;
        try {
            Log.log(MessageManager.getMessage(encodedStrings[30]));
            s = (SignedData) ts.getInterpretedContent();
            Log.log(MessageManager.getMessage(encodedStrings[30]));
        } catch (Exception e) {
            throw new EngineCodeException(MessageManager.getMessage(encodedStrings[17]) + " " + e.getMessage(), 1024);
        }
        // True means digest is already the imprint value and is compared as given.
        TbsCertList tsti = verifyTimeStampToken(s, validator, digest, store, true);
        return tsti.getIssuer().a_4();
    }

    /**
     * Pobranie z odpowiedzi daty wygenerowania i wysyłki odpowiedzi.
     *
     * @param tsResponse Podpisane dane.
     * @param digest     Oryginalne dane.
     * @param verifier   Kontekst weryfikacji.
     * @param store      Lokalny store.
     * @return Data znacznika.
     * @throws pl.com.galmelix.timestamp.CodedException Błąd sprawdzenia podpisu.
     * @throws EngineCodeException Wyjątek.
     * @throws InvalidBERException Nieprawidłowy format.
     * @throws ProviderException   Brak dostępu do providera.
     *
     */
    public Date getTimeFromResponse(byte[] tsResponse, byte[] digest, RevocationChecker verifier, LocalStore store) throws ProviderException, EngineCodeException, pl.com.galmelix.timestamp.CodedException, InvalidBERException {
        org.mozilla.jss.pkcs7.ContentInfo ts = null;

        try {
            Log.log(MessageManager.getMessage(encodedStrings[34]));
            try {
                // The bytes are first read as a full reply. An InvalidBERException falls back to
                // reading them as a bare token, so both forms are accepted; any other exception
                // from either decode becomes 1024.
                ts = ((Item) ASN1Util.decode(Item.getTemplate(), tsResponse)).getTimeStampToken();
            } catch (InvalidBERException e) {
                ts = (org.mozilla.jss.pkcs7.ContentInfo) ASN1Util.decode(org.mozilla.jss.pkcs7.ContentInfo.getTemplate(), tsResponse);
            }

            Log.log(MessageManager.getMessage(encodedStrings[22]));
        } catch (Exception e) {
            throw new EngineCodeException(MessageManager.getMessage(encodedStrings[17]) + " " + e.getMessage(), 1024);
        }
        // Verification treats digest as the original data.
        return getTokenTime(ts, digest, verifier, store);
    }

    /**
     * Pobranie z odpowiedzi daty wygenerowania i wysyłki odpowiedzi dla gotowego skrótu wiadomości.
     *
     * @param tsResponse Podpisane dane.
     * @param digest     Skrót danych.
     * @param verifier   Kontekst weryfikacji.
     * @param store      Lokalny store.
     * @return Data znacznika.
     * @throws pl.com.galmelix.timestamp.CodedException Błąd sprawdzenia podpisu.
     * @throws EngineCodeException Wyjątek.
     * @throws InvalidBERException Nieprawidłowy format.
     * @throws ProviderException   Brak dostępu do providera.
     *
     */
    public Date getTimeFromResponseStrict(byte[] tsResponse, byte[] digest, RevocationChecker verifier, LocalStore store) throws ProviderException, EngineCodeException, pl.com.galmelix.timestamp.CodedException, InvalidBERException {
        org.mozilla.jss.pkcs7.ContentInfo ts = null;

        try {
            Log.log(MessageManager.getMessage(encodedStrings[31]));
            try {
                ts = ((Item) ASN1Util.decode(Item.getTemplate(), tsResponse)).getTimeStampToken();
            } catch (InvalidBERException e) {
                ts = (org.mozilla.jss.pkcs7.ContentInfo) ASN1Util.decode(org.mozilla.jss.pkcs7.ContentInfo.getTemplate(), tsResponse);
            }

            Log.log(MessageManager.getMessage(encodedStrings[27]));
        } catch (Exception e) {
            throw new EngineCodeException(MessageManager.getMessage(encodedStrings[40]) + " " + e.getMessage(), 1024);
        }
        // Same steps as getTimeFromResponse, apart from the log and failure message keys, but
        // verification treats digest as the precomputed imprint value.
        return getTokenTimeStrict(ts, digest, verifier, store);
    }

    /**
     * Pobranie informacji o algorytmie skrótu znalezionej w odpowiedzi TSA.
     *
     * @param tsResponse Odpowiedź TSA.
     * @return Algorytm skrótu dla odpowiedzi TSA
     * @throws EngineCodeException Wyjątek.
     */
    public static SupportedDigestAlgorithm getDigestAlgorithm(byte[] tsResponse) throws EngineCodeException {
        org.mozilla.jss.pkcs7.ContentInfo ts = null;

        try {
            Log.log(MessageManager.getMessage(encodedStrings[34]));
            try {
                // The same two-step decoding as getTimeFromResponse: full reply first, then a bare
                // token.
                ts = ((Item) ASN1Util.decode(Item.getTemplate(), tsResponse)).getTimeStampToken();
            } catch (InvalidBERException e) {
                ts = (org.mozilla.jss.pkcs7.ContentInfo) ASN1Util.decode(org.mozilla.jss.pkcs7.ContentInfo.getTemplate(), tsResponse);
            }

            byte[] q = null;
            // Walks from the token to its SignedData to the encapsulated content without checking
            // any signature.
            q = ((OCTET_STRING) ((SignedData) ts.getInterpretedContent()).getContentInfo().getInterpretedContent()).toByteArray();
            TbsCertList s1 = null;
            try {
                s1 = (TbsCertList) ASN1Util.decode(TbsCertList.getDecoder(), q);
            } catch (Exception e) {
                // This 1030 exception is caught by the outer handler and reported as 1024, with
                // its message appended.
                throw new EngineCodeException(MessageManager.getMessage(encodedStrings[29]), 1030);
            }

            Log.log(MessageManager.getMessage(encodedStrings[22]));
            // Returns the imprint's algorithm, the same one verifyTimeStampToken uses when it
            // hashes original data.
            SupportedDigestAlgorithm hdig = SupportedDigestAlgorithm.fromOid(s1.getSignatureAlgorithm().getName().a_4());
            return hdig;
        } catch (Exception e) {
            throw new EngineCodeException(MessageManager.getMessage(encodedStrings[17]) + " " + e.getMessage(), 1024);
        }
    }

    /**
     * Budowa wrappera informacji o znaczniku czasu z odpowiedzi TSA.
     *
     * @param ts Struktura wyniku.
     * @return Wrapper wyniku.
     * @throws EngineCodeException Wyjątek.
     */
    public static TimeStampInfoWrapper toResultWrapper(Item ts) throws EngineCodeException {
        TimeStampInfoWrapper result = null;

        try {
            // Any failure, including a token that is not SignedData, becomes 1024.
            org.mozilla.jss.pkcs7.ContentInfo ts1 = ts.getTimeStampToken();
            SignedData signedData = (SignedData) ts1.getInterpretedContent();
            result = toResultWrapperFromToken(signedData);
        } catch (Exception e) {
            throw new EngineCodeException(MessageManager.getMessage(encodedStrings[17]) + " " + e.getMessage(), 1024);
        }
        return result;
    }

    /**
     * Budowa wrappera informacji o znaczniku czasu z podpisanych danych.
     *
     * @param signedData Struktura wyniku.
     * @return Wrapper wyniku.
     * @throws Exception Wyjątek.
     */
    public static TimeStampInfoWrapper toResultWrapperFromToken(SignedData signedData) throws Exception {
        TimeStampInfoWrapper result = null;
        // Uses only the first signer. Its certificate is located in the embedded set by issuer and
        // serial and supplies the issuer, subject and serial texts, while the time comes from the
        // encapsulated content. Nothing is verified.
        SignerInfo sInfo = (SignerInfo) signedData.getSignerInfos().elementAt(0);
        org.mozilla.jss.pkix.cert.Certificate x509 = SignatureUtils.findMatchingSignature(signedData.getCertificates(), sInfo.getIssuerAndSerialNumber());
        OCTET_STRING t = (OCTET_STRING) signedData.getContentInfo().getInterpretedContent();
        Date d = ((TbsCertList) ASN1Util.decode(TbsCertList.getDecoder(), t.toByteArray())).getGenTime().a_4();
        result = new TimeStampInfoWrapper();
        result.setCertificate(x509);
        result.setTime(d);
        result.setIssuer(NameStrings.text(x509.getInfo().getIssuer()));
        result.setSubject(NameStrings.text(x509.getInfo().getSubject()));
        result.setSerialNumber(x509.getInfo().getSerialNumber().toString());
        return result;
    }
    /**
     * Tworzenie wrappera wyniku na podstawie odpowiedzi TSA.
     *
     * @param tsResponse Odpowiedź TSA.
     * @return Wrapper wyniku.
     * @throws EngineCodeException Wyjątek.
     */
    public static TimeStampInfoWrapper parseResultWrapper(byte[] tsResponse) throws EngineCodeException {
        try {
            // The order here is opposite to getTimeFromResponse: a bare token first, then a full
            // reply. The first failure is discarded, and only the second attempt's error is
            // reported, as 1024.
            org.mozilla.jss.pkcs7.ContentInfo ts = (org.mozilla.jss.pkcs7.ContentInfo) ASN1Util.decode(org.mozilla.jss.pkcs7.ContentInfo.getTemplate(), tsResponse);
            SignedData signedData = (SignedData) ts.getInterpretedContent();
            return toResultWrapperFromToken(signedData);
        } catch (Exception e) {
        }

        try {
            Item ts = (Item) ASN1Util.decode(Item.getTemplate(), tsResponse);
            return toResultWrapper(ts);
        } catch (Exception e2) {
            throw new EngineCodeException(MessageManager.getMessage(encodedStrings[17]) + " " + e2.getMessage(), 1024);
        }
    }

    /**
     * Ściągnięcie odpowiedzi z TSA.
     *
     * @param request Skrót oznakowanych danych.
     * @param ds      Zdalne źródło.
     * @return Odpowiedź TSA.
     * @throws Exception Błąd dostępu/sprawdzenia.
     */
    public static Item readVerifiedResponse(byte[] request, TransportSource ds) throws Exception {
        // The reply is accepted only when its hashed message equals the given bytes exactly, so
        // the argument must be the digest that was sent. Decoding errors propagate unchanged.
        byte[] b = DataReader.readResponse(ds);
        Item r = (Item) ASN1Util.decode(Item.getTemplate(), b);
        byte[] cbs = r.getTokenInfo().getMessageImprint().getHashedMessage().a_4();
        if (!ByteUtils.areEqual(request, cbs)) {
            throw new Exception(MessageManager.getMessage(encodedStrings[18]));
        }
        return r;
    }

    /**
     * Ściągnięcie danych binarnych TSA.
     *
     * @param digest Skrót oznakowanych danych.
     * @param ds     Żródło danych.
     * @return Dane znacznika czasu.
     * @throws Exception Wyjątek.
     */
    public static byte[] readVerifiedData(byte[] digest, TransportSource ds) throws Exception {
        byte[] b = null;
        byte[] tsResponse = DataReader.readResponse(ds);
        Item r = (Item) ASN1Util.decode(Item.getTemplate(), tsResponse);
        byte[] cbs = r.getTokenInfo().getMessageImprint().getHashedMessage().a_4();
        // Same imprint check as readVerifiedResponse, but the undecoded reply bytes are returned.
        if (!ByteUtils.areEqual(digest, cbs)) {
            throw new Exception(MessageManager.getMessage(encodedStrings[48]));
        }
        b = tsResponse;
        return b;
    }

    /**
     * Zapisanie komunikatów do logów.
     *
     * @param tsRequest  Żądanie.
     * @param tsResponse Odpowiedź.
     */
    private void logExchange(byte[] tsRequest, byte[] tsResponse) {
        // Null arguments are skipped, so only the request is logged when no reply bytes exist.
        // Each message that is present goes both to standard output, with the current thread and
        // time, and to Log.
        if (tsRequest != null) {
            String requestB64 = Base64.getEncoder().encodeToString(tsRequest);
            System.out.println(encodedStrings[24] + Thread.currentThread() + " " + new Date() + encodedStrings[19] + requestB64);
            Log.log(encodedStrings[37] + requestB64);
        }
        if (tsResponse != null) {
            String responseB64 = Base64.getEncoder().encodeToString(tsResponse);
            System.out.println(encodedStrings[9] + Thread.currentThread() + " " + new Date() + encodedStrings[6] + responseB64);
            Log.log(encodedStrings[43] + responseB64);
        }
    }

    /**
     * Main.
     *
     * @param args Parametry.
     */
    public static void main(String[] args) {
        // Built with a null password container and no properties, so only formatStatus and the
        // static-style decoding are exercised.
        TimeStampService tss = new TimeStampService(null);
        try {
            byte[] bs = DataReader.readData(new File(encodedStrings[46]));
            Item r2 = (Item) ASN1Util.decode(Item.getTemplate(), bs);
            // The same file bytes are decoded twice: r2 supplies the token and rsp supplies the
            // status.
            Item rsp = (Item) ASN1Util.decode(Item.getTemplate(), bs);

            org.mozilla.jss.pkcs7.ContentInfo ts = r2.getTimeStampToken();
            SignedData signedData = (SignedData) ts.getInterpretedContent();
            OCTET_STRING t = (OCTET_STRING) signedData.getContentInfo().getInterpretedContent();
            TbsCertList tsti = (TbsCertList) ASN1Util.decode(TbsCertList.getDecoder(), t.toByteArray());

            if (tss.formatStatus(rsp.getStatus()).length() > 0) {
                throw new EngineCodeException(MessageManager.getMessage(encodedStrings[0]) + " " + tss.formatStatus(rsp.getStatus()), 1026);
            }

            // The wrapper is filled from the first signer with a null certificate path. Any
            // exception along the way is only printed.
            TimeStampingResultWrapper result = new TimeStampingResultWrapper();
            result.setTime(tsti.getIssuer().a_4());
            result.setResult(0);
            SignerInfo signInfo = (SignerInfo) signedData.getSignerInfos().elementAt(0);
            result.setCertPath(null);
            result.setAttributes(ASN1Utils.getAttributes(signInfo.getAuthenticatedAttributes(), signInfo));
            result.setSigningCertificate(ASN1Utils.getSigningCertificate(signInfo));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
