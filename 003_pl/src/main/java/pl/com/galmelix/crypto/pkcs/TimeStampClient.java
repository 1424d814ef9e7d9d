/*
 * Builds time-stamp requests from a digest, posts them to the configured host, decodes the
 * replies, and verifies or parses the tokens that come back. buildRequest is the one place that
 * encodes a request. Each request* method calls it, posts the bytes through DataReader and decodes
 * the answer as a Container. formatStatus turns a failing status into a CodedException, and the
 * method then returns the token or the raw bytes, or fills a result or header. The properties
 * field must be set before any instance request method runs, because buildRequest reads the
 * provider, digest algorithm and policy from it, and the request methods read the host from it.
 * Verification goes through verifyResponseTime or verifyTokenTime and their Strict twins, which
 * unwrap the bytes down to SignedData and share verifyTimeStampToken; the static extract and parse
 * helpers read values without checking any signature.
 */
package pl.com.galmelix.crypto.pkcs;

import pl.com.galmelix.timestamp.RevocationChecker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Base64;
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
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;

import pl.com.galmelix.cert.TbsCertList;
import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.FooterBlock;
import pl.com.galmelix.asn1.ObjectWrapper;
import pl.com.galmelix.cert.ExtensionType;
import pl.com.galmelix.asn1.TaggedChoice;
import pl.com.galmelix.cert.Bundle;
import pl.com.galmelix.cert.Container;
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
import pl.com.galmelix.xml.element2.Header3;
import pl.com.galmelix.xml.XmlUtils;

public class TimeStampClient {

    /**
     * Source of the public provider, digest algorithm, policy, host, authorisation flag and
     * signing key. It is null after the one-argument constructor, so it must be set before a
     * request is built.
     */
    private TimeStampingProperties properties;

    /**
     * Read only by buildRequest, where it is handed to signData when the request has to be signed.
     */
    private PasswordContainer passwordContainer = null;

    /**
     * Texts and message keys filled once by the static block. They are used by fixed index
     * throughout, so the order of entries must stay as the block produces it.
     */
    private static final String[] strings;

    // odszyfrowanie tablicy napisow (dwie czesci, kazdy fragment poprzedzony swoja dlugoscia)
    static {
        // Room for 51 entries, so the chunks in both parts together must not exceed that count.
        String[] decoded = new String[51];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // Length of the first chunk. Each later length is read from the character that follows the
        // chunk before it.
        char chunkLength = '/';
        int pos = -1;
        // XOR key for the first part; the second part switches to its own key below.
        int key = 37;
        boolean lastPart = false;
        while (true) {
            pos++;
            // pos has just moved past the length character, so the chunk starts here and spans
            // chunkLength characters.
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                // The mask repeats every seven characters, so index 8 uses the same mask as index
                // 1. It is combined with the key for each character.
                switch (j % 7) {
                    case 0:
                        mask = 67;
                        break;
                    case 1:
                        mask = 40;
                        break;
                    case 2:
                        mask = 114;
                        break;
                    case 3:
                        mask = 55;
                        break;
                    case 4:
                        mask = 78;
                        break;
                    case 5:
                        mask = 98;
                        break;
                    default:
                        mask = 118;
                        break;
                }
                // XOR is its own inverse, so applying the same key and mask again would give back
                // the stored characters.
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            } while (++j < chars.length);
            // Interned so that equal texts share one instance.
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            // While data remains, the character at pos is the length of the next chunk, and the
            // loop continues from there.
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            // Running out of data a second time means both parts are done.
            if (lastPart) {
                break;
            }
            // Switches to the second part: new data, its own first chunk length, pos reset to -1
            // so the increment lands on 0, and a new key.
            lastPart = true;
            data = "";
            dataLength = data.length();
            chunkLength = '\u001a';
            pos = -1;
            key = 13;
        }
        strings = decoded;
    }

    /**
     * Konstruktor
     *
     * @param properties obiekt typu TimeStampingProperties
     */
    public TimeStampClient(TimeStampingProperties properties, PasswordContainer passwordContainer) {
        // Both values are kept as given, and neither is checked here.
        this.properties = properties;
        this.passwordContainer = passwordContainer;
    }

    /**
     * Leaves properties null. setProperties must be called before any method that builds or posts
     * a request.
     */
    public TimeStampClient(PasswordContainer passwordContainer) {
        this.passwordContainer = passwordContainer;
    }

    /**
     * Pobiera wczesniej ustawione parametry, czyli ustawienia znacznika czasu
     */
    public TimeStampingProperties getProperties() {
        return properties;
    }

    /**
     * Ustawai parametry (ustawienia znacznika czasu)
     */
    public void setProperties(TimeStampingProperties properties) {
        this.properties = properties;
    }

    /**
     * Tworzy zapytanie by uzyskać token czasu
     * @param message dane do podpisania
     * @return binarny obraz zapytania
     */
    public byte[] createRequest(byte[] message) throws PasswordException, Exception {
        // Hashes the message with the configured digest algorithm and passes that same algorithm
        // to buildRequest, so the request names the algorithm that made the hash.
        byte[] hash = properties.getPublicProvider().hashMessage(message, properties.getDigestAlgorithm());
        return buildRequest(hash, properties.getDigestAlgorithm());
    }


    /**
     * Tworzy zapytanie by uzyskać Token Czasu (używane w podpisywaniu)
     * @param hash    skrot danych do podpisania
     * @param algorithm id algorytmu skrótu (np z SupportedDigestAlgorithm)
     * @return binarny obraz wiadomości w formacie TS_REQUEST
     */
    public byte[] buildRequest(
            byte[] hash, SupportedDigestAlgorithm algorithm)
            throws PasswordException, ProviderException, CodedException {

        // Pairs the algorithm OID with the given hash. The hash is taken as already computed, and
        // its length is not checked against the algorithm.
        FooterBlock digestInfo = new FooterBlock(
                new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(algorithm.getOid()), new OCTET_STRING(hash));

        Bundle request = new Bundle(digestInfo);

        // The policy element is added only for a non-null, non-empty string; otherwise it is left
        // out of the request.
        if (properties.getPolicy() != null && properties.getPolicy().length() > 0) {
            request.setPolicy(new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(properties.getPolicy()));
        }

        // A fresh id is hashed on each call, so the nonce differs from one request to the next.
        // The hash uses the configured digest algorithm.
        byte[] nonce = properties.getPublicProvider().hashMessage(
                XmlUtils.generateId().getBytes(),
                properties.getDigestAlgorithm()
        );

        // INTEGER reads the bytes as two's complement, so a first byte such as 0x9A would make the
        // number negative. Replacing that byte with 0x10 keeps the value positive and keeps the
        // length.
        if (nonce[0] < 0) nonce[0] = 0x10; // nonce jako liczba dodatnia

        // The nonce goes in through setAlgorithm, and setExtra receives the boolean true. Both
        // setters are used as they are named.
        request.setAlgorithm(new INTEGER(nonce));
        request.setExtra(new org.mozilla.jss.asn1.BOOLEAN(true));

        // These encoded bytes are the result unless authorisation is enabled, in which case they
        // become the signed content.
        byte[] data = org.mozilla.jss.asn1.ASN1Util.encode(request);


        // With authorisation on, the encoded request becomes the content of a SignedData signed
        // with the key from getKeyCertInfo, and the encoding of the outer ContentInfo replaces
        // data.
        if (properties.isAuthorisation()){
            // zapytanie opakowane w podpisana strukture z certyfikatem podpisujacego

            org.mozilla.jss.pkcs7.ContentInfo contentInfo = new org.mozilla.jss.pkcs7.ContentInfo(data);

            SET certificates = new SET();

            certificates.elementAt(
                    properties.getKeyCertInfo().getCertDecoded()
            );

            // Holds the digest algorithm identifier with NULL parameters, and is passed as the
            // first argument of SignedData.
            SET signerInfos = new SET();

            org.mozilla.jss.pkix.primitive.AlgorithmIdentifier certDigestInfo = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
                    properties.getDigestAlgorithm().getOid(),
                    new NULL()
            );

            signerInfos.addElement(certDigestInfo); // algorytm

            // Digest of the encoded request, carried in a signed attribute, so the signature
            // covers the request through that digest.
            byte[] signerCertificateDigest = properties.getPublicProvider().hashMessage(data,
                    properties.getDigestAlgorithm());

            // atrybuty podpisane
            SET signerCerM = new SET();
            // Attribute values are sets, so each value is wrapped in its own one-element SET.
            SET keyH = new SET();
            keyH.addElement(new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(
                    strings[16]));

            signerCerM.addElement(new org.mozilla.jss.pkcs7.Attribute(new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(strings[36]), keyH));
            SET signersii = new SET();
            signersii.addElement(new OCTET_STRING(signerCertificateDigest));
            // Second signed attribute, holding the request digest computed above.
            signerCerM.addElement(new org.mozilla.jss.pkcs7.Attribute(new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(strings[4]), signersii));
            ByteArrayOutputStream acos = new ByteArrayOutputStream();
            try {
                // The whole attribute SET, with its SET tag, is what gets hashed. An IOException
                // is only printed, and the steps go on with whatever was written.
                signerCerM.encode(acos);
            } catch (IOException e) {
                e.printStackTrace();
            }
            byte[] bas = acos.toByteArray();
            // The signature is made over the hash of the encoded attributes, not over the request
            // bytes directly.
            byte[] signerCertificateDigest2 = properties.getPublicProvider().hashMessage(bas, properties.getDigestAlgorithm());
            byte[] value = properties.getKeyCertInfo().getPrivateProvider().signData(signerCertificateDigest2,
                    properties.getDigestAlgorithm(), properties.getKeyCertInfo(), passwordContainer);

            org.mozilla.jss.pkix.cert.Certificate signerCertificate = properties.getKeyCertInfo().getCertDecoded();

            // Elements are added in SignerInfo order: version, issuer and serial, digest
            // algorithm, attributes under tag [0], signature algorithm, signature. Changing the
            // order changes the encoding.
            SEQUENCE signerInfo = new SEQUENCE();  // version=1

            signerInfo.addElement(new INTEGER(1L));
            signerInfo.addElement(
                    new org.mozilla.jss.pkcs7.IssuerAndSerialNumber(
                            signerCertificate.getInfo().getIssuer(),
                            signerCertificate.getInfo().getSerialNumber()
                    )
            );
            signerInfo.addElement(certDigestInfo); // algorytm
            // The attribute SET is carried under context tag 0, the same bytes that were hashed
            // and signed above, apart from that tag.
            signerInfo.addElement(new Tag(0L), signerCerM);
            signerInfo.addElement(new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
                    new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(strings[50]), new NULL()));
            signerInfo.addElement(new OCTET_STRING(value)); // podpis

            SET signers = new SET();

            signers.addElement(signerInfo);

            // null is passed for the CRL slot, so only the certificate set is included.
            SignedData signedData = new SignedData(
                    signerInfos,
                    contentInfo,
                    certificates,
                    null,
                    signers);

            // The ContentInfo holding the raw request now sits inside signedData. A new outer
            // ContentInfo wraps the SignedData itself.
            contentInfo = new org.mozilla.jss.pkcs7.ContentInfo(signedData);

            ByteArrayOutputStream kos = new ByteArrayOutputStream();

            try {
                contentInfo.encode(kos);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The outer encoding replaces the unsigned request bytes. An IOException during
            // encoding is only printed.
            data = kos.toByteArray();
        }

        return data;
    }

    /**
     * Formatuje kod statusu znacznika czasu (zwraca w czytelnej postaci)
     *
     * @param status obiekt typu ExtensionType
     * @return status jako czysty tekst
     */
    public String formatStatus(ExtensionType status) {
        // Status 0 or 1 returns empty text, which callers treat as success. A higher status gives
        // non-empty text only when a fail bit or a status string is present; otherwise it also
        // returns empty.
        String message = "";

        if (status.getStatus().intValue() <= 1) {
            return message;
        }

        org.mozilla.jss.asn1.BIT_STRING pki = status.getFailInfo();

        if (pki != null) {
            // Only the lowest set bit picks a message, so with bits 2 and 5 set only the text for
            // bit 2 is used. A bit without a case, or no set bit at all (nextSetBit gives -1),
            // adds nothing.
            switch (pki.toBitSet().nextSetBit(0)) {
                case 0:
                    message += MessageManager.getMessage(strings[27]);
                    break;
                case 2:
                    message += MessageManager.getMessage(strings[14]);
                    break;
                case 5:
                    message += MessageManager.getMessage(strings[48]);
                    break;
                case 14:
                    message += MessageManager.getMessage(strings[3]);
                    break;
                case 15:
                    message += MessageManager.getMessage(strings[44]);
                    break;
                case 16:
                    message += MessageManager.getMessage(strings[19]);
                    break;
                case 17:
                    message += MessageManager.getMessage(strings[23]);
                    break;
                case 25:
                    message += MessageManager.getMessage(strings[21]);
                    break;
            }
        }
        String info = "";
        // Joins the status strings with newlines. An empty entry adds no text but still gets its
        // separator, so the entries a, empty, b give "a\n\nb".
        for (int i = 0; i < status.getStatusStrings().size(); i++) {
            UTF8String o = (UTF8String) status.getStatusStrings().elementAt(i);
            if (o.toString().length() > 0) {
                info += ((UTF8String) o).toString();
            }
            if (i + 1 < status.getStatusStrings().size()) info += "\n";
        }

        if (info.length() > 0) {
            String message_text = MessageManager.getMessage(strings[15]);
            // The joined text fills the {0} placeholder of the localized template and is appended
            // after any fail-bit message.
            message += "" + MessageFormat.format(message_text, info) + "";
        }
        return message;
    }

    /**
     * @param message   skrot danych do podpisania
     * @param algorithm algorytm skrotu
     * @return obiekt typu org.mozilla.jss.c.c
     * @throws pl.com.galmelix.keys.CodedException kiedy nie uda się podpisać
     */
    public org.mozilla.jss.pkcs7.ContentInfo requestTimeStamp(byte[] message, SupportedDigestAlgorithm algorithm) throws pl.com.galmelix.keys.CodedException {
        // Builds a request from an already computed digest, posts it and returns the reply body.
        // Every failure is turned into pl.com.galmelix.keys.CodedException.
        Log.log(MessageManager.getMessage(strings[41]));

        byte[] request = null;

        try {
            // The three catches rethrow with the same message and the same code, so the provider's
            // codes reach the caller unchanged.
            request = buildRequest(message, algorithm);
        } catch (PasswordException e) {
            throw new pl.com.galmelix.keys.CodedException(e.getMessage(), e.getCode());
        } catch (CodedException e) {
            throw new pl.com.galmelix.keys.CodedException(e.getMessage(), e.getCode());
        } catch (ProviderException e) {
            throw new pl.com.galmelix.keys.CodedException(e.getMessage(), e.getCode());
        }

        byte[] data = null;

        try {
            // Any error here, a bad host URL included, becomes code 1025 with the cause text
            // appended.
            data = DataReader.postData(
                    new URL(properties.getTimeStampHost()),
                    request);
        } catch (Exception e) {
            throw new pl.com.galmelix.keys.CodedException(MessageManager.getMessage(strings[6]) + " " + e.getMessage(), 1025);
        }

        Container tsResponse = null;

        try {
            // If the reply cannot be decoded, both the request and the reply are logged before
            // code 1024 is thrown.
            tsResponse = (Container) org.mozilla.jss.asn1.ASN1Util.decode(Container.getDecoder(), data);
        } catch (Exception e) {
            logExchange(request, data);
            throw new pl.com.galmelix.keys.CodedException(
                    MessageManager.getMessage(strings[31]),
                    1024);
        }

        // A non-empty status text means failure (code 1026). formatStatus runs a second time to
        // build the message, which yields the same text.
        String statusDesc = formatStatus(tsResponse.getHeader());
        if (statusDesc.length() > 0) {
            throw new pl.com.galmelix.keys.CodedException(MessageManager.getMessage(strings[9]) + " " + formatStatus(tsResponse.getHeader()), 1026);
        } else {
            statusDesc = MessageManager.getMessage(strings[7]);
        }

        Log.log(statusDesc);

        return tsResponse.getBody();
    }

    /**
     * @param message   skrot danych do podpisania
     * @param algorithm algorytm skrotu
     * @return token czasu
     * @throws pl.com.galmelix.keys.CodedException kiedy nie uda się podpisać
     */
    public org.mozilla.jss.pkcs7.ContentInfo requestTimeStampToken(
            byte[] message, SupportedDigestAlgorithm algorithm, TimeStampingResultWrapper result, LocalStore localStore, CertificateInfoWrapperFactory certificateInfoWrapperFactory)
            throws PasswordException,
            ProviderException, pl.com.galmelix.keys.CodedException, CodedException {
        // Unlike requestTimeStamp, exceptions from buildRequest pass through unchanged, and
        // transport and URL failures get separate codes, 1025 and 1027.
        Log.log(MessageManager.getMessage(strings[26]));

        byte[] request = buildRequest(message, algorithm);


        byte[] data = null;
        try {
            data = DataReader.postData(
                    new URL(properties.getTimeStampHost()),
                    request);
        } catch (TransportException e) {
            throw new pl.com.galmelix.keys.CodedException(MessageManager.getMessage(strings[43]) + " " + e.getMessage(), 1025);
        } catch (MalformedURLException e) {
            throw new pl.com.galmelix.keys.CodedException(MessageManager.getMessage(strings[35]) + " " + e.getMessage(), 1027);

        } catch (Exception e) {
            // Any other exception is only printed. data stays null, so the decode step below fails
            // and reports 1024.
            e.printStackTrace();
        }

        Container tsResponse = null;
        try {
            tsResponse = (Container) org.mozilla.jss.asn1.ASN1Util.decode(Container.getDecoder(),
                    data);

        } catch (Exception e) {
            logExchange(request, data);
            throw new pl.com.galmelix.keys.CodedException(MessageManager
                    .getMessage(strings[46]),
                    1024);
        }

        // A failing status stops here with 1026, before result is touched.
        if (formatStatus(tsResponse.getHeader()).length() > 0) {
            throw new pl.com.galmelix.keys.CodedException(MessageManager.getMessage(strings[34]) + " " + formatStatus(tsResponse.getHeader()), 1026);
        }

        try{
            // result is optional. When it is given, it is filled from the first signer info: time,
            // result 0, certificate path built against localStore, attributes and signing
            // certificate.
            if (result != null) {
                SignedData token = tsResponse.getBodyTree();
                // The time is the value returned by getGenTime().a_4() of the decoded token info.
                result.setTime(Container.decodeTstInfo(token).getGenTime().a_4());
                result.setResult(0);
                SignerInfo signerInfo = (SignerInfo) (token.getSignerInfos().elementAt(0));
                result.setCertPath(
                        ASN1Utils.buildCertPath(ASN1Utils.getSigningCertificate(signerInfo), localStore, certificateInfoWrapperFactory)
                );
                result.setAttributes(ASN1Utils.getAttributes(signerInfo.getAuthenticatedAttributes(), signerInfo));
                result.setSigningCertificate(ASN1Utils.getSigningCertificate(signerInfo));
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new pl.com.galmelix.keys.CodedException(e.getMessage(), 2999);
        }

        // Reached only after decoding, the status check and the optional filling have all
        // succeeded.
        Log.log(MessageManager.getMessage(strings[20]));

        return tsResponse.getBody();
    }

    /**
     * @param message   skrot danych do podpisania
     * @param algorithm algorytm skrotu
     * @return binarna odpowiedz serwera znacznika czasu
     * @throws pl.com.galmelix.keys.CodedException kiedy nie uda się podpisać
     */
    public byte[] requestTimeStampBytes(
            byte[] message, SupportedDigestAlgorithm algorithm, LocalStore localStore)
            throws PasswordException,
            ProviderException, pl.com.galmelix.keys.CodedException,
            CodedException {
        // Same request, post and status checks as requestTimeStampToken, but it returns the reply
        // bytes exactly as received.
        Log.log(MessageManager.getMessage(strings[26]));

        byte[] request = buildRequest(message, algorithm);


        byte[] data = null;
        try {
            data = DataReader.postData(
                    new URL(properties.getTimeStampHost()),
                    request);
        } catch (TransportException e) {
            throw new pl.com.galmelix.keys.CodedException(MessageManager.getMessage(strings[43]) + " " + e.getMessage(), 1025);
        } catch (MalformedURLException e) {
            throw new pl.com.galmelix.keys.CodedException(MessageManager.getMessage(strings[42]) + " " + e.getMessage(), 1027);
        }

        Container tsResponse = null;
        try {
            // A decode failure logs both buffers and throws 1024, as in the other request methods.
            tsResponse = (Container) org.mozilla.jss.asn1.ASN1Util.decode(Container.getDecoder(),
                    data);
        } catch (Exception e) {
            logExchange(request, data);
            throw new pl.com.galmelix.keys.CodedException(MessageManager
                    .getMessage(strings[46]),
                    1024);
        }

        String statusDesc = formatStatus(tsResponse.getHeader());
        if (statusDesc.length() > 0) {
            throw new pl.com.galmelix.keys.CodedException(MessageManager.getMessage(strings[34]) + " " + formatStatus(tsResponse.getHeader()), 1026);
        } else {
            statusDesc = MessageManager.getMessage(strings[20]);
        }

        Log.log(statusDesc);

        // These raw bytes can later be given to verifyResponseTime or readResponseData, which
        // decode them again.
        return data;
    }

    /**
     * @param message   skrot danych do podpisania
     * @param algorithm algorytm skrotu
     * @return token czasu
     * @throws pl.com.galmelix.keys.CodedException kiedy nie uda się podpisać
     */
    public org.mozilla.jss.pkcs7.ContentInfo requestTimeStampWithCallback(
            byte[] message, SupportedDigestAlgorithm algorithm, Header3 header)
            throws pl.com.galmelix.keys.CodedException,
            CodedException {
        // Same flow as requestTimeStamp, but it also writes the token time into header, and
        // transport errors here get code 1026.
        Log.log(MessageManager.getMessage(strings[26]));

        byte[] request = null;
        try {
            request = buildRequest(message, algorithm);
        } catch (PasswordException e) {
            throw new pl.com.galmelix.keys.CodedException(e.getMessage(), e.getCode());
        } catch (ProviderException e) {
            throw new pl.com.galmelix.keys.CodedException(e.getMessage(), e.getCode());
        }

        byte[] data = null;

        try {
            data = DataReader.postData(
                    new URL(properties.getTimeStampHost()),
                    request);
        } catch (Exception e) {
            throw new pl.com.galmelix.keys.CodedException(MessageManager.getMessage(strings[34]) + " " + e.getMessage(), 1026);
        }

        Container tsResponse = null;
        // Decoding, unwrapping to SignedData and reading the time share one try, so a failure in
        // any of them logs the exchange and gives 1024.
        try {
            tsResponse = (Container) org.mozilla.jss.asn1.ASN1Util.decode(Container.getDecoder(),
                    data);

            org.mozilla.jss.pkcs7.ContentInfo token = tsResponse.getBody();
            SignedData ntoken = (SignedData) token.getInterpretedContent();

            OCTET_STRING digestValue = (OCTET_STRING) ntoken.getContentInfo().getInterpretedContent();

            byte[] tmp = digestValue.toByteArray();
            // The content octets are decoded as TbsCertList, and getIssuer().toDate() is taken as
            // the time, as in extractTime and parseTokenInfo.
            TbsCertList digestInfoPresen = (TbsCertList) org.mozilla.jss.asn1.ASN1Util.decode(TbsCertList.getDecoder(), tmp);

            // header is written before the status check below, so a reply that decodes but has a
            // failing status still sets the time.
            header.setTime(DateUtils.format(digestInfoPresen.getIssuer().toDate()));
        } catch (Exception e) {
            logExchange(request, data);
            throw new pl.com.galmelix.keys.CodedException(MessageManager.getMessage(strings[46]), 1024);
        }

        String statusDesc = formatStatus(tsResponse.getHeader());
        if (statusDesc.length() > 0) {
            throw new pl.com.galmelix.keys.CodedException(MessageManager.getMessage(strings[34]) + " " + formatStatus(tsResponse.getHeader()), 1026);
        } else {
            statusDesc = MessageManager.getMessage(strings[20]);
        }

        Log.log(statusDesc);

        return tsResponse.getBody();
    }

    /**
     * Checks a token in steps that throw keys.CodedException on a mismatch: the content digest
     * against the message (1028), the signed digest attribute against the content (1028), and the
     * signature (1029). It then checks the signer certificate through context. Certificates and
     * CRLs carried in the token are added to localStore before that certificate check.
     */
    private TbsCertList verifyTimeStampToken(
            SignedData token,
            RevocationChecker context,
            byte[] message,
            LocalStore localStore,
            boolean ignoreNonce)
            throws CertificateException2, pl.com.galmelix.keys.CodedException,
            InvalidBERException, ProviderException {

        Log.log(MessageManager
                .getMessage(strings[13]));

        // Only the first signer info is examined; any further signers are not checked.
        SignerInfo signerInfo = (SignerInfo) token.getSignerInfos().elementAt(0);

        SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm
                .fromOid(
                        signerInfo.getDigestAlgorithmIdentifer().getOID());

        // The signature algorithm is resolved from the encryption algorithm identifier together
        // with the digest algorithm found above.
        SupportedSignatureAlgorithm signatureAlgorithm =
                SupportedSignatureAlgorithm.fromAlgorithm(
                        signerInfo.getDigestEncryptionAlgorithmIdentifier(), digestAlgorithm);

        // The signed content is an OCTET_STRING whose bytes are decoded next; a failure there
        // gives code 1030.
        byte[] content = ((OCTET_STRING) token.getContentInfo().getInterpretedContent()).toByteArray();

        TbsCertList signedAttrs = null;

        try {
            signedAttrs = (TbsCertList) org.mozilla.jss.asn1.ASN1Util
                    .decode(TbsCertList.getDecoder(),
                            content);
        } catch (Exception e) {
            throw new pl.com.galmelix.keys.CodedException(MessageManager
                    .getMessage(strings[49]),
                    1030);
        }

        // The expected digest and its algorithm both come from getSignatureAlgorithm() of the
        // decoded content.
        byte[] messageDigest =
                signedAttrs.getSignatureAlgorithm().getValue().toByteArray();

        SupportedDigestAlgorithm digestAlgorithm2 =
                SupportedDigestAlgorithm
                        .fromOid(
                                signedAttrs.getSignatureAlgorithm().getName().getOID());

        // bez flagi przekazane dane trzeba najpierw skrocic
        if (!ignoreNonce) {
            message = context.getCryptoProvider().hashMessage(message, digestAlgorithm2);
        }
        // Byte-for-byte comparison. A ready digest passed with the flag false would be hashed a
        // second time and fail here.
        boolean ok = ByteUtils.areEqual(messageDigest, message);

        if (!ok) {
            throw new pl.com.galmelix.keys.CodedException(
                    MessageManager
                            .getMessage(strings[11]),
                    1028);
        }


        // certs holds the signer's authenticated attributes. When they are null, the
        // digest-attribute check below is skipped.
        SET certs = signerInfo.getAuthenticatedAttributes();


        if (certs != null) {
            int in = certs.size();
            OBJECT_IDENTIFIER OID = new OBJECT_IDENTIFIER(strings[8]);
            boolean digestCompared = false;

            // Stops at the first attribute with the OID. If none matches, 1028 is thrown after the
            // loop.
            for (int i = 0; i < in; i++) {
                Attribute c = (Attribute) certs.elementAt(i);
                if (c.getType().equals(OID)) {
                    OCTET_STRING so =
                            null;

                    try {
                        ByteArrayOutputStream aos = new ByteArrayOutputStream();
                        // The first value is re-encoded and decoded as an OCTET_STRING to get at
                        // its bytes.
                        c.getValues().elementAt(0).encode(aos);
                        aos.close();
                        so =
                                (OCTET_STRING) org.mozilla.jss.asn1.ASN1Util
                                        .decode(
                                                OCTET_STRING.getTemplate(),
                                                aos.toByteArray());


                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The attribute must equal the digest of the content octets under the signer's
                    // digest algorithm, which may differ from the algorithm named inside the
                    // content.
                    byte[] contentDigest = context.getCryptoProvider().hashMessage(content, digestAlgorithm);
                    if (!ByteUtils.areEqual(contentDigest, so.toByteArray())) {
                        throw new pl.com.galmelix.keys.CodedException(
                                MessageManager
                                        .getMessage(strings[28]),
                                1028);
                    }

                    digestCompared = true;
                    break;
                }

            }
            if (!digestCompared) {
                throw new pl.com.galmelix.keys.CodedException(
                        MessageManager
                                .getMessage(strings[28]),
                        1028);
            }
        }


        SET sinfos = token.getCertificates();
        List Userscertificates = new ArrayList<>();
        ArrayList aks = new ArrayList<>();
        List crls = new ArrayList<>();

        // Only choices with default tag 0 are collected as certificates; the others are skipped.
        for (int i = 0; i < sinfos.size(); i++) {
            TaggedChoice info = (TaggedChoice) sinfos.elementAt(i);
            if (info.getDefaultTag() == 0) {
                Userscertificates.add(info.getAlgorithm());
            }
        }

        sinfos = token.getCrls();


        // The CRL set may be null. Entries whose wrapped object is null are skipped.
        for (int i = 0; sinfos != null && i < sinfos.size(); i++) {
            ObjectWrapper crlInfo = (ObjectWrapper) sinfos.elementAt(i);
            if (crlInfo.getObject() != null) {
                crls.add(crlInfo.getObject());
            }

        }

        // The signer certificate is found among the token's certificates by issuer and serial
        // number.
        org.mozilla.jss.pkix.cert.Certificate signerCertificate =
                PkiDumpUtil.findSignerInfo(token.getCertificates(), signerInfo.getIssuerAndSerialNumber());

        // The signer is removed, so only the other certificates are passed to the store.
        Userscertificates.remove(signerCertificate);

        // Any exception from adding to the store is dropped, and verification continues.
        try {
            localStore
                    .add(LocalStore.prepareCertLocalStore(
                            Userscertificates,
                            aks,
                            crls,
                            new PublicProvider()
                    ));
        } catch (Exception e) {
        }

        byte[] signature =
                signerInfo.getEncryptedDigest();

        // The first attempt verifies the signature over the DER encoding of the attributes.
        ok = context.getCryptoProvider()
                .verifySignature(
                        org.mozilla.jss.asn1.ASN1Util.encode(certs),
                        signature, signatureAlgorithm,
                        signerCertificate);

        if (!ok) {
            // The second attempt encodes the attributes with BERencode under the SET's own tag.
            // Only when both attempts fail is 1029 thrown.
            if (certs != null) {
                ByteArrayOutputStream aos = new ByteArrayOutputStream();
                try {
                    certs
                            .BERencode(
                                    certs.getTag(),
                                    aos);
                } catch (Exception e) {

                }
                byte[] encoded = aos.toByteArray();
                ok = context.getCryptoProvider()
                        .verifySignature(encoded, signature,
                                signatureAlgorithm, signerCertificate);
            }


            if (!ok) {
                throw new pl.com.galmelix.keys.CodedException(MessageManager
                        .getMessage(strings[12]),
                        1029);
            }

        }

        // The token time is set as the verification date on context before the signer certificate
        // is checked.
        context.setVerificationDate(signedAttrs.getIssuer().toDate());

        context.verifyCertificate(signerCertificate, false, 4, localStore);

        Log.log(MessageManager
                .getMessage(strings[45]));

        return signedAttrs;
    }

    /**
     * Unwraps ContentInfo to SignedData (on failure, 1024 with the cause) and verifies with
     * message as raw data to be hashed. It returns getGenTime().a_4() of the checked content.
     */
    public Date verifyTokenTime(
            org.mozilla.jss.pkcs7.ContentInfo token, byte[] message,
            RevocationChecker context,
            LocalStore localStore) throws ProviderException, pl.com.galmelix.keys.CodedException,
            CertificateException2, InvalidBERException {
        SignedData tstInfoTS = null;
        try {
            Log.log(MessageManager
                    .getMessage(strings[37]));

            tstInfoTS =
                    (SignedData) token.getInterpretedContent();
            Log.log(MessageManager
                    .getMessage(strings[40]));
        } catch (Exception e) {
            throw new pl.com.galmelix.keys.CodedException(MessageManager
                    .getMessage(strings[33]) + " " + e.getMessage(), 1024);
        }

        return verifyTimeStampToken(tstInfoTS, context, message, localStore, false).getGenTime().a_4();
    }

    /**
     * Reads the time with no signature or digest check. Every failure, a wrong content type
     * included, becomes code 1030.
     */
    public static Date extractTime(org.mozilla.jss.pkcs7.ContentInfo token) throws pl.com.galmelix.keys.CodedException{
        SignedData tstInfoTS;
        Date result;
        try {
            tstInfoTS = (SignedData) token.getInterpretedContent();

            byte[] content = ((OCTET_STRING) tstInfoTS.getContentInfo().getInterpretedContent()).toByteArray();
            TbsCertList signedAttrs;

            try {
                signedAttrs = (TbsCertList)org.mozilla.jss.asn1.ASN1Util.decode(TbsCertList.getDecoder(), content);
                result = signedAttrs.getIssuer().toDate();
            } catch (Exception e) {
                throw new pl.com.galmelix.keys.CodedException(MessageManager
                        .getMessage(strings[49]),
                        1030);
            }

        } catch(Exception e) {
            throw new pl.com.galmelix.keys.CodedException(MessageManager.getMessage(strings[49]),
                    1030);
        }

        return result;
    }

    /**
     * Same as verifyTokenTime, but passes true, so message must already be the digest from the
     * token content.
     */
    public Date verifyTokenTimeStrict(
            org.mozilla.jss.pkcs7.ContentInfo token, byte[] message,
            RevocationChecker context,
            LocalStore localStore) throws ProviderException, pl.com.galmelix.keys.CodedException,
            CertificateException2, InvalidBERException {
        SignedData tstInfoTS = null;
        try {
            Log.log(MessageManager
                    .getMessage(strings[10]));

            tstInfoTS =
                    (SignedData) token.getInterpretedContent();
            Log.log(MessageManager
                    .getMessage(strings[10]));
        } catch (Exception e) {
            throw new pl.com.galmelix.keys.CodedException(MessageManager
                    .getMessage(strings[33]) + " " + e.getMessage(), 1024);
        }

        return verifyTimeStampToken(tstInfoTS, context, message, localStore, true).getGenTime().a_4();
    }

    /**
     * Accepts either a full reply or a bare token. It first decodes as Container and, on
     * InvalidBERException, decodes the same bytes as ContentInfo. Other failures give 1024.
     */
    public Date verifyResponseTime(
            byte[] responseBuffer,
            byte[] message,
            RevocationChecker context,
            LocalStore localStore) throws ProviderException, pl.com.galmelix.keys.CodedException,
            CertificateException2, InvalidBERException {

        org.mozilla.jss.pkcs7.ContentInfo token = null;
        try {

            Log.log(MessageManager
                    .getMessage(strings[24]));
            try {
                token = ((Container) org.mozilla.jss.asn1.ASN1Util.decode(
                        Container.getDecoder(),
                        responseBuffer)).getToken();
            } catch (InvalidBERException exc) {
                token = (org.mozilla.jss.pkcs7.ContentInfo) org.mozilla.jss.asn1.ASN1Util
                        .decode(
                                org.mozilla.jss.pkcs7.ContentInfo.getTemplate(),
                                responseBuffer);
            }
            Log.log(MessageManager
                    .getMessage(strings[47]));
        } catch (Exception e) {
            throw new pl.com.galmelix.keys.CodedException(MessageManager
                    .getMessage(strings[33]) + " " + e.getMessage(), 1024);
        }

        return verifyTokenTime(token, message, context, localStore);
    }

    /**
     * Strict twin of verifyResponseTime with the same two-step decoding; failures here use a
     * different message key before code 1024.
     */
    public Date verifyResponseTimeStrict(
            byte[] responseBuffer,
            byte[] message,
            RevocationChecker context,
            LocalStore localStore) throws ProviderException, pl.com.galmelix.keys.CodedException,
            CertificateException2, InvalidBERException {

        org.mozilla.jss.pkcs7.ContentInfo token = null;
        try {

            Log.log(MessageManager
                    .getMessage(strings[29]));
            try {
                token = ((Container) org.mozilla.jss.asn1.ASN1Util.decode(
                        Container.getDecoder(),
                        responseBuffer)).getToken();
            } catch (InvalidBERException exc) {
                token = (org.mozilla.jss.pkcs7.ContentInfo) org.mozilla.jss.asn1.ASN1Util
                        .decode(
                                org.mozilla.jss.pkcs7.ContentInfo.getTemplate(),
                                responseBuffer);
            }
            Log.log(MessageManager
                    .getMessage(strings[30]));
        } catch (Exception e) {
            throw new pl.com.galmelix.keys.CodedException(MessageManager
                    .getMessage(strings[5]) + " " + e.getMessage(), 1024);
        }

        return verifyTokenTimeStrict(token, message, context, localStore);
    }

    /**
     * Returns the algorithm named by the OID in getSignatureAlgorithm().getName() of the content,
     * with no signature check. The inner 1030 exception is caught by the outer catch and rethrown
     * as 1024 with its text appended.
     */
    public static SupportedDigestAlgorithm extractDigestAlgorithm(
            byte[] responseBuffer) throws pl.com.galmelix.keys.CodedException {

        org.mozilla.jss.pkcs7.ContentInfo token = null;
        try {
            Log.log(MessageManager
                    .getMessage(strings[24]));
            try {
                token = ((Container) org.mozilla.jss.asn1.ASN1Util.decode(
                        Container.getDecoder(),
                        responseBuffer)).getToken();
            } catch (InvalidBERException exc) {
                token = (org.mozilla.jss.pkcs7.ContentInfo) org.mozilla.jss.asn1.ASN1Util
                        .decode(
                                org.mozilla.jss.pkcs7.ContentInfo.getTemplate(),
                                responseBuffer);
            }
            SignedData tstInfoTS = (SignedData) token
                            .getInterpretedContent()
                    ;
            byte[] content = ((OCTET_STRING) tstInfoTS
                    .getContentInfo().getInterpretedContent()).toByteArray();
            TbsCertList signedAttrs = null;
            try {
                signedAttrs = (TbsCertList) org.mozilla.jss.asn1.ASN1Util
                        .decode(TbsCertList.getDecoder(),
                                content);
            } catch (Exception e) {
                throw new pl.com.galmelix.keys.CodedException(
                        MessageManager
                                .getMessage(strings[1]),
                        1030);
            }

            Log.log(MessageManager
                    .getMessage(strings[47]));
            return SupportedDigestAlgorithm.fromOid(
                    signedAttrs.getSignatureAlgorithm().getName().getOID());
        } catch (Exception e) {
            throw new pl.com.galmelix.keys.CodedException(MessageManager
                    .getMessage(strings[33]) + " " + e.getMessage(), 1024);
        }

    }

    /**
     * Unwraps the reply body to SignedData and delegates to parseTokenInfo; any failure becomes
     * 1024 with the cause text appended.
     */
    public static TimeStampInfoWrapper parseResponseInfo(
            Container response)
            throws pl.com.galmelix.keys.CodedException {
        SignedData token;
        try {
            token = (SignedData) response.getBody().getInterpretedContent();
            return parseTokenInfo(token);
        } catch (Exception e) {
            throw new pl.com.galmelix.keys.CodedException(MessageManager
                    .getMessage(strings[33]) + " " + e.getMessage(), 1024);
        }
    }

    /**
     * Fills the wrapper from the certificate of the first signer, found by issuer and serial
     * number, and from the time in the decoded content. Exceptions reach the caller as thrown.
     */
    public static TimeStampInfoWrapper parseTokenInfo(
            SignedData token)
            throws Exception {
        SignerInfo signerInfo = (SignerInfo) token.getSignerInfos().elementAt(0);
        org.mozilla.jss.pkix.cert.Certificate signerCertificate = PkiDumpUtil.findSignerInfo(token.getCertificates(), signerInfo.getIssuerAndSerialNumber());
        OCTET_STRING digestValue = (OCTET_STRING) token.getContentInfo().getInterpretedContent();

        TbsCertList digestInfoPresen = (TbsCertList) org.mozilla.jss.asn1.ASN1Util.decode(TbsCertList.getDecoder(), digestValue.toByteArray());

        TimeStampInfoWrapper result = new TimeStampInfoWrapper();
        result.setCertificate(signerCertificate);
        result.setTime(digestInfoPresen.getIssuer().toDate());
        // Issuer and subject are stored as RFC 1485 strings, and the serial number as its decimal
        // text.
        result.setIssuer(signerCertificate.getInfo().getIssuer().getRFC1485());
        result.setSubject(signerCertificate.getInfo().getSubject().getRFC1485());
        result.setSerialNumber(signerCertificate.getInfo().getSerialNumber().toString());

        return result;
    }

    /**
     * Parsuje token czasu i zapisuje niektore informacje do wrappera, np. certyfikat podpisujacego i czas
     *
     * @param token     bajty tokenu
     * @throws pl.com.galmelix.keys.CodedException
     */
    public static TimeStampInfoWrapper parseTokenInfoAny(
            byte[] token) throws pl.com.galmelix.keys.CodedException {
        // Tries a bare ContentInfo first and then a full Container. Only the message of the second
        // failure is reported, under code 1024.
        try {
            org.mozilla.jss.pkcs7.ContentInfo v = (org.mozilla.jss.pkcs7.ContentInfo)org.mozilla.jss.asn1.ASN1Util.decode(
                    org.mozilla.jss.pkcs7.ContentInfo.getTemplate(),
                    token);
            return parseTokenInfo(((SignedData) v.getInterpretedContent()));
        } catch (Exception e) {
            try {
                Container tsp = (Container)org.mozilla.jss.asn1.ASN1Util.decode(Container.getDecoder(),
                        token);
                return parseResponseInfo(tsp);
            } catch (Exception e1) {
                throw new pl.com.galmelix.keys.CodedException(MessageManager
                        .getMessage(strings[33]) + " " + e1.getMessage(), 1024);
            }
        }
    }

    /**
     * Metoda czyta z podanego źródła token czasu
     *
     * @param source
     */
    public static Container readResponse(byte[] message,
                                                 TransportSource source)
            throws Exception {
        // Reads the bytes from source and decodes them as a reply. message must be the digest
        // itself, because it is compared with the imprint inside the decoded body, and a mismatch
        // throws a plain Exception.
        byte[] data = DataReader.read(source);

        Container tsResponse = null;

        tsResponse = (Container) org.mozilla.jss.asn1.ASN1Util
                .decode(Container.getDecoder(),
                        data);
        byte[] messageDigest =
                tsResponse.decodeBody().getMessageImprint().getHashedMessage().a_4();

        if (!ByteUtils.areEqual(message, messageDigest)) {
            throw new Exception(
                    MessageManager
                            .getMessage(strings[18]));
        }

        return tsResponse;
    }

    /**
     * Metoda czyta z podanego źródła token czasu
     *
     * @param source
     */
    public static byte[] readResponseData(byte[] message,
                                          TransportSource source)
            throws Exception {
        // Same checks as readResponse, but returns the raw bytes, so a caller can store exactly
        // what was read.
        byte[] data = DataReader.read(source);
        Container tsResponse = null;

        tsResponse = (Container) org.mozilla.jss.asn1.ASN1Util.decode(Container.getDecoder(),
                data);

        byte[] messageDigest =
                tsResponse.decodeBody().getMessageImprint().getHashedMessage().a_4();

        if (!ByteUtils.areEqual(message, messageDigest)) {
            throw new Exception(
                    MessageManager
                            .getMessage(strings[0]));
        }

        return data;
    }


    /**
     * Writes each non-null buffer in Base64 to standard output with the thread and current time,
     * and also to Log. A null buffer, as when posting failed, is skipped.
     */
    private void logExchange(byte[] request, byte[] response) {

        if (request != null) {
            String reqBase64 = Base64.getEncoder().encodeToString(request);
            System.out.println(strings[38] + Thread.currentThread() + " " + new Date() + strings[17] + reqBase64);
            Log.log(strings[25] + reqBase64);
        }

        if (response != null) {
            String respBase64 = Base64.getEncoder().encodeToString(response);
            System.out.println(strings[2] + Thread.currentThread() + " " + new Date() + strings[22] + respBase64);
            Log.log(strings[32] + respBase64);
        }

    }


    /**
     * Decodes a reply read from a file path held in the string table and fills a result wrapper
     * from it. properties is null, so the instance only runs formatStatus, which reads no fields.
     */
    public static void main(String[] args) {

        TimeStampClient tsClient = new TimeStampClient(null);
        try {
            byte[] data =
                    DataReader.readData(new File(strings[39]));
            Container tsresp = (Container) org.mozilla.jss.asn1.ASN1Util.decode(Container.getDecoder(),
                    data);

            Container tsResponse = null;
            tsResponse = (Container) org.mozilla.jss.asn1.ASN1Util.decode(Container.getDecoder(),
                    data);
            SignedData token = (SignedData) tsResponse.getBody().getInterpretedContent();

            byte[] content = ((OCTET_STRING) token.getContentInfo().getInterpretedContent()).toByteArray();

            TbsCertList signedAttrs = (TbsCertList) org.mozilla.jss.asn1.ASN1Util.decode(TbsCertList.getDecoder(), content);

            String statusDesc = tsClient.formatStatus(tsResponse.getHeader());
            if (statusDesc.length() > 0) {
                throw new pl.com.galmelix.keys.CodedException(MessageManager.getMessage(strings[34]) + " " + tsClient.formatStatus(tsResponse.getHeader()), 1026);
            }

            TimeStampingResultWrapper result = new TimeStampingResultWrapper();
            result.setTime(signedAttrs.getIssuer().toDate());
            result.setResult(0);
            SignerInfo signerInfo = (SignerInfo) (token.getSignerInfos().elementAt(0));
            // No certificate path is built here, since no local store is at hand.
            result.setCertPath(null);
            result.setAttributes(ASN1Utils.getAttributes(signerInfo.getAuthenticatedAttributes(), signerInfo));
            result.setSigningCertificate(ASN1Utils.getSigningCertificate(signerInfo));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
