/*
 * Builds time-stamp requests (message imprint, optional policy, nonce, certificate-request flag),
 * sends them through DataReader, decodes the replies as SignedMessage and checks their status.
 * buildTimeStampRequest is the shared core of every request method, and it can also wrap the
 * request in a CMS SignedData signed with the configured key. The verification path runs through
 * the verify*Date methods. They decode a response or a bare token and funnel it into the private
 * verifyTimeStampToken, which checks the imprint, the digest attribute, the signature and the
 * signer certificate. Static helpers read the token time, the digest algorithm or display data
 * without verifying anything. Instances share the properties and passwordContainer fields, and
 * every class member reads message keys, OIDs and log prefixes from the STRINGS table filled at
 * class load.
 */
package pl.com.galmelix.x509;

import pl.com.galmelix.timestamp.RevocationChecker;


import pl.com.galmelix.crypto.common.utils.VerificationException;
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

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.BOOLEAN;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTF8String;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.CertificateChoice;
import pl.com.galmelix.asn1.CrlChoice;
import pl.com.galmelix.asn1.Name2;
import pl.com.galmelix.asn1.OptionalTagged;
import pl.com.galmelix.asn1.SignedMessage;
import pl.com.galmelix.asn1.TbsCertificate2;
import pl.com.galmelix.asn1.TbsCertificate3;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.TimeStampInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.KeyGenerationException;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.XMLUtils;
import pl.com.galmelix.xml.model3.SigningTime2;

/**
 * Instances carry the request configuration; the static methods work on their arguments alone, so
 * they need no instance.
 */
public class TimeStampProcessor {

    /**
     * Null after the one-argument constructor. Every request method reads the provider, digest
     * algorithm, policy and transport settings from it, so setProperties must run before any of
     * them.
     */
    private TimeStampingProperties properties;
    /**
     * Used only when the request is signed in the authorisation branch of buildTimeStampRequest,
     * where it goes to the private provider's signData.
     */
    private PasswordContainer passwordContainer = null;
    /**
     * Entries are looked up by fixed index, as MessageManager keys, attribute OIDs and log
     * prefixes. They are written once in the static initializer and only read afterwards.
     */
    private static final String[] STRINGS;

    // packed strings, decoded once at class load
    static {
        // Holds 51 slots; the highest index read anywhere is 50. The second unpack call starts at
        // the count returned by the first, so both packed tables land in this one array.
        String[] strings = new String[51];
        int count = unpack("", 47, 56, strings, 0);
        unpack("", 20, 85, strings, count);
        STRINGS = strings;
    }

    // Splits a packed literal into length-prefixed segments and decodes each with the given key
    private static int unpack(String packed, int length, int key, String[] target, int count) {
        int position = 0;
        while (true) {
            // target must have room for every segment, or an ArrayIndexOutOfBoundsException
            // escapes from the static initializer.
            target[count++] = decode(packed.substring(position, position + length), key);
            position += length;
            if (position >= packed.length()) {
                return count;
            }
            // The length is the char's numeric code, not a digit, and the position then steps past
            // that length char.
            length = packed.charAt(position);
            position++;
        }
    }

    /**
     * XORs each char with key XOR a mask chosen by the char's position modulo 7. Because XOR
     * undoes itself, running the same routine over a decoded string with the same key gives back
     * the input.
     */
    private static String decode(String segment, int key) {
        char[] chars = segment.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 119;
                    break;
                case 1:
                    mask = 125;
                    break;
                case 2:
                    mask = 123;
                    break;
                case 3:
                    mask = 93;
                    break;
                case 4:
                    mask = 62;
                    break;
                case 5:
                    mask = 50;
                    break;
                default:
                    mask = 55;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        // Interning makes each table entry the same String instance as any equal literal or
        // interned string.
        return new String(chars).intern();
    }

    /**
     * Leaves properties null, which is enough for describeExtensions and the static methods;
     * request methods need setProperties first.
     */
    public TimeStampProcessor(PasswordContainer pc){
        this.passwordContainer = pc;
    }

    public TimeStampProcessor(TimeStampingProperties properties, PasswordContainer pc) {
        this.properties = properties;
        this.passwordContainer = pc;
    }

    public TimeStampingProperties getProperties() {
        return properties;
    }

    public void setProperties(TimeStampingProperties properties) {
        this.properties = properties;
    }

    /**
     * Hashes the raw data with the configured algorithm and hands the digest to
     * buildTimeStampRequest, so the return value is the encoded request, ready for
     * DataReader.sendRequest.
     */
    public byte[] digestData(byte[] fileData) throws PasswordException, Exception {
        //digest message
        byte[] tsaDigest = properties.getPublicProvider().hashMessage(fileData, properties.getDigestAlgorithm());

        //build request message to get time stamping token
        byte[] tsTokenRequest = buildTimeStampRequest(tsaDigest, properties.getDigestAlgorithm());
        return tsTokenRequest;
    }

    /**
     * Encodes a time-stamp request around an already computed digest. When
     * properties.isAuthorisation() is true, it returns the encoded ContentInfo of a SignedData
     * that carries that request as its content.
     */
    public byte[] buildTimeStampRequest(byte[] tsaDigest, SupportedDigestAlgorithm digestAlgorithm)
            throws PasswordException, ProviderException, KeyGenerationException {

        // The imprint algorithm identifier carries only the OID, with no parameters; the signed
        // variant below adds an explicit NULL parameter instead.
        AlgorithmIdentifier tsDigestAlgId = new AlgorithmIdentifier(digestAlgorithm.getOid());

        // Make message imprint
        byte[] tsHash = tsaDigest;
        // tsaDigest goes into the imprint unchanged, so callers must pass a digest made with
        // digestAlgorithm, not the raw data.
        Name2 digest = new Name2(tsDigestAlgId, new OCTET_STRING(tsHash));
        TbsCertificate3 makeTimeStamp = new TbsCertificate3(digest);

        // A null or empty policy string leaves the policy field absent, so the server applies its
        // own default.
        if (properties.getPolicy() != null && properties.getPolicy().length() > 0)
            makeTimeStamp.setPolicy(new OBJECT_IDENTIFIER(properties.getPolicy()));

        //make noonce
        byte[] myNoncel = properties.getPublicProvider().hashMessage(XMLUtils.generateUUID().getBytes(),
                properties.getDigestAlgorithm());

        // INTEGER reads the bytes as two's complement, so a first byte with the high bit set would
        // give a negative nonce. For example, a hash starting 0xC3 gets 0x10 as its first byte,
        // which keeps the value positive and the same length.
        if (myNoncel[0] < 0)
            myNoncel[0] = 0x10;
        INTEGER myNonce = new INTEGER(myNoncel);
        makeTimeStamp.setNonce(myNonce);
        // Asks the server to include its certificate in the token; verifyTimeStampToken and
        // extractTimeStampInfo later look for the signer certificate among the token's
        // certificates.
        makeTimeStamp.setCertReq(new BOOLEAN(true));

        byte[] makeTimeStampHash = ASN1Util.encode(makeTimeStamp);

        // Without authorisation the plain DER request is returned as it is.
        byte[] ret = makeTimeStampHash;

        if (properties.isAuthorisation()) {
            //make ContentInfo header single-value data with tsr
            ContentInfo contentInfo = new ContentInfo(makeTimeStampHash);

            // Despite its name, this set holds the signer's certificate; it is passed as the
            // certificates argument of the SignedData built below.
            SET digests = new SET();
            digests.addElement(properties.getKeyCertInfo().getCertDecoded());
            AlgorithmIdentifier authDigestInfo = new AlgorithmIdentifier(properties.getDigestAlgorithm().getOid(),
                    new NULL());
            //make sig digest algorithms
            SET sigDigestAlgorithms = new SET();
            sigDigestAlgorithms.addElement(authDigestInfo);

            //compute digest of tsr
            byte[] originalTimeStampDigest = properties.getPublicProvider().hashMessage(makeTimeStampHash,
                    properties.getDigestAlgorithm());

            //compute autheticated attributes

            SET authAttributes = new SET();
            // First signed attribute: type STRINGS[49] with the single OID value STRINGS[15].
            SET oidValues = new SET();
            oidValues.addElement(new OBJECT_IDENTIFIER(STRINGS[15]));
            Attribute oidAttr = new Attribute(new OBJECT_IDENTIFIER(STRINGS[49]), oidValues);
            authAttributes.addElement(oidAttr);

            SET tsHashList = new SET();
            tsHashList.addElement(new OCTET_STRING(originalTimeStampDigest));
            Attribute tsHashAttr = new Attribute(new OBJECT_IDENTIFIER(STRINGS[23]), tsHashList);
            authAttributes.addElement(tsHashAttr);
            // Encoding the SET yields the attribute bytes under the SET tag. Their digest is what
            // gets signed, and a verifier must rebuild the same encoding to check it.
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            try {
                authAttributes.encode(bOut);
            } catch (IOException e) {
                e.printStackTrace();
            }

            //compute digest to sign with authorization signature

            byte[] dataToDigest = bOut.toByteArray();
            byte[] authDigest = properties.getPublicProvider().hashMessage(dataToDigest, properties.getDigestAlgorithm());

            // signData receives the precomputed attribute digest together with the algorithm and
            // the key certificate info, not the attribute bytes themselves.
            byte[] signedData = properties.getKeyCertInfo().getPrivateProvider().signData(authDigest, properties
                    .getDigestAlgorithm(), properties.getKeyCertInfo(), passwordContainer);

            Certificate sigCert = properties.getKeyCertInfo().getCertDecoded();

            //make signer info
            SEQUENCE signerInfo = new SEQUENCE();
            signerInfo.addElement(new INTEGER(1));
            signerInfo.addElement(new IssuerAndSerialNumber(sigCert.getInfo().getIssuer(),
                    sigCert.getInfo().getSerialNumber()));
            signerInfo.addElement(authDigestInfo);
            // Tag 0 marks the authenticated attributes as an implicitly tagged field, as the
            // signer info layout requires.
            signerInfo.addElement(new Tag(0), authAttributes);
            signerInfo.addElement(new AlgorithmIdentifier(new OBJECT_IDENTIFIER(STRINGS[33]), new NULL()));
            signerInfo.addElement(new OCTET_STRING(signedData));

            SET signerInfos = new SET();
            signerInfos.addElement(signerInfo);

            //build signer info holder
            SignedData authSignedData = new SignedData(sigDigestAlgorithms, contentInfo, digests, null, signerInfos);


            ContentInfo retInfo = new ContentInfo(authSignedData);
            ByteArrayOutputStream bOut1 = new ByteArrayOutputStream();
            try {
                retInfo.encode(bOut1);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // From here on the signed wrapper replaces the plain request as the return value.
            ret = bOut1.toByteArray();
        }

        return ret;
    }

    /**
     * Turns a response status into text. It returns an empty string for an accepted status, and
     * callers treat any non-empty result as a rejection.
     */
    public String describeExtensions(OptionalTagged v) {
        String ret = "";
        // Status numbers 0 and 1 count as accepted even when failure bits or text are present;
        // only larger numbers produce text.
        if (v.getNumber().intValue() <= 1)
            return ret;

        BIT_STRING l = v.getBits();

        if (l != null) {
            l = v.getBits();
            BitSet bits = l.toBitSet();
            // Only the lowest set bit picks a message. With bits 2 and 5 set, only the message for
            // position 2 is added. Positions not listed, and -1 when no bit is set, add nothing.
            int pos = bits.nextSetBit(0);

            switch (pos) {
                case 0:
                    ret = ret + MessageManager.getMessage(STRINGS[38]);
                    break;
                case 2:
                    ret = ret + MessageManager.getMessage(STRINGS[13]);
                    break;
                case 5:
                    ret = ret + MessageManager.getMessage(STRINGS[37]);
                    break;
                case 14:
                    ret = ret + MessageManager.getMessage(STRINGS[45]);
                    break;
                case 15:
                    ret = ret + MessageManager.getMessage(STRINGS[41]);
                    break;
                case 16:
                    ret = ret + MessageManager.getMessage(STRINGS[29]);
                    break;
                case 17:
                    ret = ret + MessageManager.getMessage(STRINGS[1]);
                    break;
                case 25:
                    ret = ret + MessageManager.getMessage(STRINGS[4]);
                    break;
            }
        }

        String ba = "";
        // Every element must be a UTF8String or the cast fails. Empty texts are skipped, but a
        // separator still follows any element that is not last: elements "a" and "" give "a\n".
        for (int i = 0; i < v.getElements().size(); ++i) {
            UTF8String tmp = (UTF8String) v.getElements().elementAt(i);
            if (tmp.toString().length() > 0)
                ba = ba + tmp.toString();
            if ((i + 1) < v.getElements().size())
                ba = ba + "\n";
        }
        if (ba.length() > 0)
            ret = ret + "" + MessageFormat.format(MessageManager.getMessage(STRINGS[30]), ba) + "";
        return ret;
    }

    /**
     * Sends fileData to the server as the imprint (it must already be a digest made with
     * digestAlgorithm) and returns only the token ContentInfo. Checked failures from request
     * building are rethrown as CodedException with their own codes.
     */
    public ContentInfo requestTimeStamp(byte[] fileData, SupportedDigestAlgorithm digestAlgorithm) throws CodedException {
        LogDispatcher.log(MessageManager.getMessage(STRINGS[3]));
        // Build the request
        byte[] tsHash = null;
        try {
            tsHash = buildTimeStampRequest(fileData, digestAlgorithm);
        } catch (PasswordException e) {
            throw new CodedException(e.getMessage(), e.getCode());
        } catch (KeyGenerationException e) {
            throw new CodedException(e.getMessage(), e.getCode());
        } catch (ProviderException e) {
            throw new CodedException(e.getMessage(), e.getCode());
        }

        byte[] response = null;
        try {
            // Any transport failure becomes code 1025, with the cause message appended.
            response = DataReader.sendRequest(properties, tsHash);
        } catch (Exception e) {
            throw new CodedException(MessageManager.getMessage(STRINGS[2]) + " " + e
                    .getMessage(), 1025);
        }

        SignedMessage tspResp = null;
        try {
            // Unmarshall the response.
            tspResp = (SignedMessage) ASN1Util.decode(SignedMessage.getTemplate(), response);
        } catch (Exception e) {
            // The request and the raw response are dumped in Base64 before the 1024 failure, so
            // the bytes behind the bad reply can be inspected.
            logTokens(tsHash, response);
            throw new CodedException(MessageManager.getMessage(STRINGS[42]), 1024);
        }

        // A rejected status becomes 1026, with the status text appended. describeExtensions is
        // evaluated a second time to build the message.
        if (describeExtensions(tspResp.getVersion()).length() > 0) {
            throw new CodedException(MessageManager.getMessage(STRINGS[7]) + " "
                    + describeExtensions(tspResp.getVersion()), 1026);
        }

        LogDispatcher.log(MessageManager.getMessage(STRINGS[46]));
        return tspResp.getContentInfo2();
    }

    /**
     * Does the same as requestTimeStamp, and also fills tsWrapper with the token time, the
     * certificate path, the decoded attributes and the signing certificate when tsWrapper is not
     * null.
     */
    public ContentInfo parseTimeStampResponse(byte[] fileData, SupportedDigestAlgorithm digestAlgorithm,
                                              TimeStampingResultWrapper tsWrapper, LocalStore store,
                                              CertificateInfoWrapperFactory factory)
            throws PasswordException, ProviderException, CodedException, KeyGenerationException {

        LogDispatcher.log(MessageManager.getMessage(STRINGS[20]));

        // Build the request
        byte[] tsHash = buildTimeStampRequest(fileData, digestAlgorithm);

        byte[] response = null;

        try {
            response = DataReader.sendRequest(properties, tsHash);
        } catch (TransportException e) {
            // TransportException maps to 1025 and MalformedURLException to 1027.
            throw new CodedException(MessageManager.getMessage(STRINGS[11]) + " " + e
                    .getMessage(), 1025);
        } catch (MalformedURLException e) {
            throw new CodedException(MessageManager.getMessage(STRINGS[50]) + " " + e
                    .getMessage(), 1027);
        } catch (Exception e) {
            // Any other send failure is only printed, which leaves response null for the decode
            // step below.
            e.printStackTrace();
        }

        SignedMessage tspResp = null;
        try {
            // Unmarshall the response.
            tspResp = (SignedMessage) ASN1Util.decode(SignedMessage.getTemplate(), response);
        } catch (Exception e) {
            logTokens(tsHash, response);
            throw new CodedException(MessageManager.getMessage(STRINGS[34]), 1024);
        }

        if (describeExtensions(tspResp.getVersion()).length() > 0) {
            throw new CodedException(MessageManager.getMessage(STRINGS[21]) + " "
                    + describeExtensions(tspResp.getVersion()), 1026);
        }

        try {
            // With a null wrapper nothing is extracted, and the token is still returned.
            if (tsWrapper != null) {
                // Extract response parameters.
                SignedData sd = tspResp.getSignedData();

                TbsCertificate2 makeTimeStamp = SignedMessage.decodeTokenInfo(sd);
                // The token time comes from the decoded token info's getSubjectPublicKey date.
                // Result 0 is set right after it.
                tsWrapper.setTime(makeTimeStamp.getSubjectPublicKey().toDate());

                tsWrapper.setResult(0);

                // Only the first signer info is used, for the certificate path, the attributes and
                // the signing certificate.
                SignerInfo sinfo = (SignerInfo) sd.getSignerInfos().elementAt(0);

                // The path is built from the signing certificate with the help of store and
                // factory; any failure in this block becomes code 2999 with the original message.
                tsWrapper.setCertPath(ASN1Utils.buildCertificatePath(ASN1Utils
                        .getSigningCertificate(sinfo), store, factory));
                tsWrapper.setAttributes(ASN1Utils.decodeAttributes(sinfo.getAuthenticatedAttributes(), sinfo));
                tsWrapper.setSigningCertificate(ASN1Utils.getSigningCertificate(sinfo));

            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new CodedException(e.getMessage(), 2999);
        }

        LogDispatcher.log(MessageManager.getMessage(STRINGS[12]));
        return tspResp.getContentInfo2();

    }

    /**
     * Follows the same request, send, decode and status-check steps, but returns the whole raw
     * response bytes instead of the token, so callers keep the status part too.
     */
    public byte[] sendTimeStampRequest(byte[] fileData, SupportedDigestAlgorithm digestAlgorithm, LocalStore store)
            throws PasswordException, ProviderException, CodedException, KeyGenerationException {

        LogDispatcher.log(MessageManager.getMessage(STRINGS[20]));

        // Build the request
        byte[] tsHash = buildTimeStampRequest(fileData, digestAlgorithm);

        byte[] response = null;
        try {
            response = DataReader.sendRequest(properties, tsHash);
        } catch (TransportException e) {
            throw new CodedException(MessageManager.getMessage(STRINGS[11]) + " " + e
                    .getMessage(), 1025);
        } catch (MalformedURLException e) {
            throw new CodedException(MessageManager.getMessage(STRINGS[44]) + " " + e
                    .getMessage(), 1027);
        }

        SignedMessage tspResp = null;
        try {
            // Unmarshall the response.
            tspResp = (SignedMessage) ASN1Util.decode(SignedMessage.getTemplate(), response);
        } catch (Exception e) {
            logTokens(tsHash, response);
            throw new CodedException(MessageManager.getMessage(STRINGS[34]), 1024);
        }

        if (describeExtensions(tspResp.getVersion()).length() > 0) {
            throw new CodedException(MessageManager.getMessage(STRINGS[21]) + " "
                    + describeExtensions(tspResp.getVersion()), 1026);
        }

        LogDispatcher.log(MessageManager.getMessage(STRINGS[12]));
        return response;

    }

    /**
     * Requests a time stamp and stores its generation time in the given value holder.
     *
     * @return the time stamp token
     */
    public ContentInfo requestTimeStampWithValue(byte[] fileData, SupportedDigestAlgorithm digestAlgorithm, SigningTime2 sigTime)
            throws CodedException, KeyGenerationException {
        LogDispatcher.log(MessageManager.getMessage(STRINGS[20]));
        // Build the request
        byte[] tsaDigest = fileData;
        byte[] tsHash = null;
        try {
            tsHash = buildTimeStampRequest(tsaDigest, digestAlgorithm);
        } catch (PasswordException e) {
            throw new CodedException(e.getMessage(), e.getCode());
        } catch (ProviderException e) {
            throw new CodedException(e.getMessage(), e.getCode());
        }

        byte[] response = null;

        try {
            // Unlike the other request methods, a send failure here is reported with code 1026,
            // the code otherwise used for a rejected status.
            response = DataReader.sendRequest(properties, tsHash);
        } catch (Exception e) {
            throw new CodedException(MessageManager.getMessage(STRINGS[21]) + " " + e
                    .getMessage(), 1026);
        }

        SignedMessage tspResp = null;
        try {
            // Unmarshall the response.
            tspResp = (SignedMessage) ASN1Util.decode(SignedMessage.getTemplate(), response);
            // The token is opened inside the same try as decoding, so a response without a usable
            // token also ends in the Base64 dump and code 1024.
            ContentInfo contentInfo2 = tspResp.getContentInfo2();
            SignedData sd = (SignedData) contentInfo2.getInterpretedContent();
            OCTET_STRING octetString = (OCTET_STRING) sd.getContentInfo()
                    .getInterpretedContent();
            byte[] bytes = octetString.toByteArray();
            TbsCertificate2 tbs = (TbsCertificate2) ASN1Util.decode(TbsCertificate2.getTemplate(), bytes);
            // sigTime is set as a formatted UTC string before the status check below, so it can
            // already hold a value when the method then throws 1026.
            sigTime.setValue(DateUtils.formatUtcDate(tbs.getSubjectPublicKey().toDate()));
        } catch (Exception e) {
            logTokens(tsHash, response);
            throw new CodedException(MessageManager.getMessage(STRINGS[34]), 1024);
        }

        if (describeExtensions(tspResp.getVersion()).length() > 0) {
            throw new CodedException(MessageManager.getMessage(STRINGS[21]) + " "
                    + describeExtensions(tspResp.getVersion()), 1026);
        }

        LogDispatcher.log(MessageManager.getMessage(STRINGS[12]));
        return tspResp.getContentInfo2();
    }

    /**
     * -----------------------
     * verification
     * ------------------------
     */

    /**
     * Verifies timestamp token and returns TbsCertificate2 encapsulated in its encapsulated content.
     */
    private TbsCertificate2 verifyTimeStampToken(SignedData signedData, RevocationChecker verifier, byte[] data,
                                                 LocalStore localStore, boolean strict)
            throws VerificationException, CodedException, InvalidBERException,
            ProviderException {
        // Checks run in this order: imprint against data, then the digest attribute against the
        // token content, then the signature over the attributes, then the signer certificate at
        // the stamping time. The first failure throws.
        LogDispatcher.log(MessageManager.getMessage(STRINGS[24]));
        //get signed info Object
        SignerInfo signerInfo = (SignerInfo) signedData.getSignerInfos().elementAt(0);
        // The signer's digest algorithm covers the attribute check. The imprint has its own
        // algorithm, read at tstGenAlgoritm below, and the two may differ.
        SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm
                .fromOid(signerInfo.getDigestAlgorithmIdentifer().getOID());

        SupportedSignatureAlgorithm signatureAlgorithm = SupportedSignatureAlgorithm
                .fromAlgorithm(signerInfo.getDigestEncryptionAlgorithmIdentifier(), digestAlgorithm);

        // Extract the signed data contents (a TSTInfo)
        //inner content type of content info
        ContentInfo contentInfo = signedData.getContentInfo();

        //interpret content of content info as octet string
        OCTET_STRING eci = (OCTET_STRING) contentInfo
                .getInterpretedContent();
        byte[] blockInputData = eci.toByteArray();
        TbsCertificate2 tsTokenInfo = null;
        try {
            // A token whose content does not decode as token info fails with 1030 before any other
            // check.
            tsTokenInfo = (TbsCertificate2) ASN1Util.decode(TbsCertificate2.getTemplate(),
                    blockInputData);
        } catch (Exception e) {
            throw new CodedException(MessageManager.getMessage(STRINGS[6]), 1030);
        }

        byte[] sigPartInput = tsTokenInfo.getIssuer().getHashedMessage().a();

        SupportedDigestAlgorithm tstGenAlgoritm = SupportedDigestAlgorithm
                .fromOid(tsTokenInfo.getIssuer().getHashAlgorithm().a());

        // In non-strict mode data is the raw content and gets hashed with the imprint's algorithm.
        // In strict mode the caller must pass the digest itself. Either way the comparison is byte
        // for byte.
        if (!strict) {
            data = verifier.getCryptoProvider().hashMessage(data, tstGenAlgoritm);
        }

        if (!ByteUtils.areEqual(sigPartInput, data)) {
            throw new CodedException(MessageManager.getMessage(STRINGS[8]), 1028);
        }

        SET authAttributes = signerInfo.getAuthenticatedAttributes();
        // check the digest attribute against the token content
        boolean digestChecked = false;
        if (authAttributes != null) {
            int i = 0;
            // Only the first attribute of type STRINGS[26] is checked; the loop breaks after it.
            OBJECT_IDENTIFIER attributeOid = new OBJECT_IDENTIFIER(STRINGS[26]);
            while (i < authAttributes.size()) {
                Attribute attribute = (Attribute) authAttributes.elementAt(i);
                if (!attribute.getType().equals(attributeOid)) {
                    i++;
                    continue;
                }
                OCTET_STRING resc = null;
                try {
                    ByteArrayOutputStream bOut = new ByteArrayOutputStream();
                    // The first attribute value is re-encoded and decoded as OCTET_STRING, giving
                    // a typed octet string however the value was held. An IOException leaves resc
                    // null, which counts as a mismatch.
                    attribute.getValues().elementAt(0).encode(bOut);
                    bOut.close();
                    resc = (OCTET_STRING) ASN1Util.decode(
                            OCTET_STRING.getTemplate(),
                            bOut.toByteArray());
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The expected value is the digest, under the signer's algorithm, of the
                // encapsulated content bytes exactly as they appear in the token.
                byte[] dataToVerif = verifier.getCryptoProvider()
                        .hashMessage(blockInputData, digestAlgorithm);

                if (resc == null || !ByteUtils.areEqual(dataToVerif, resc.toByteArray())) {
                    throw new CodedException(MessageManager.getMessage(STRINGS[25]), 1028);
                }
                digestChecked = true;
                break;

            }
        }
        // A null attribute set or a missing digest attribute fails with the same 1028 as a
        // mismatch. Past this point authAttributes is therefore non-null.
        if (!digestChecked) {
            throw new CodedException(MessageManager.getMessage(STRINGS[25]), 1028);
        }

        SET certificates;
        certificates = signedData.getCertificates();

        List certs = new ArrayList();
        List contentTimes = new ArrayList();
        List crls = new ArrayList();

        // Only certificate choices of kind 0 are collected; the certificates set must be present.
        for (int i = 0; i < certificates.size(); i++) {
            CertificateChoice cc = (CertificateChoice) certificates.elementAt(i);
            if (cc.getKind() == 0) {
                certs.add(cc.getCertificate());
            }
        }

        certificates = signedData.getCrls();
        if (certificates != null) {
            for (int i = 0; i < certificates.size(); i++) {
                CrlChoice cc = (CrlChoice) certificates.elementAt(i);
                if (cc.getCrl() != null) {
                    crls.add(cc.getCrl());
                }
            }
        }

        certificates = signedData.getCertificates();

        // The signer certificate is matched by issuer and serial number and then taken out of the
        // list, so only the other certificates and the CRLs go to the local store.
        Certificate tstCert = X509Utils.findMatchingCertificate(certificates, signerInfo.getIssuerAndSerialNumber());
        certs.remove(tstCert);

        try {
            // contentTimes stays empty. A failure to update the store is swallowed, and
            // verification goes on with the store as it was.
            localStore.add(LocalStore.prepareCertLocalStore(certs, contentTimes, crls, new PublicProvider()));
        } catch (Exception e) {
            // failure to update the local store is ignored
        }

        byte[] signature = signerInfo.getEncryptedDigest();

        // The first attempt verifies over the encoding produced by ASN1Util.encode. If that fails,
        // it retries with BERencode under the set's own tag, so a signature made over either
        // encoding is accepted.
        boolean ret = verifier.getCryptoProvider()
                .verifySignature(ASN1Util.encode(authAttributes), signature, signatureAlgorithm, tstCert);

        if (!ret && authAttributes != null) {
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            try {
                authAttributes.BERencode(authAttributes.getTag(), bOut);
            } catch (Exception e) {

            }
            // If BER encoding threw, these bytes are empty or partial and the retry simply fails,
            // leading to 1029.
            byte[] encAuthAttribs = bOut.toByteArray();
            ret = verifier.getCryptoProvider()
                    .verifySignature(encAuthAttribs, signature, signatureAlgorithm, tstCert);
        }

        if (!ret) {
            throw new CodedException(MessageManager.getMessage(STRINGS[43]), 1029);
        }

        // validate the certificate at the time stamp's generation time
        verifier.setVerificationDate(tsTokenInfo.getSubjectPublicKey().toDate());

        verifier.verifyCertificate(tstCert, false, 4, localStore);

        LogDispatcher.log(MessageManager.getMessage(STRINGS[19]));

        return tsTokenInfo;

    }

    /**
     * Non-strict verification: outFileToVerify is the raw content, which is hashed with the
     * imprint's algorithm before comparison. Returns the verified token time.
     */
    public Date verifyContentDate(
            ContentInfo contentInfo,
            byte[] outFileToVerify, RevocationChecker certVerifier, LocalStore localStore
    ) throws ProviderException, CodedException, VerificationException, InvalidBERException {

        SignedData tsToken = null;
        try {
            LogDispatcher.log(MessageManager.getMessage(STRINGS[27]));
            tsToken = (SignedData) contentInfo.getInterpretedContent();
            LogDispatcher.log(MessageManager.getMessage(STRINGS[17]));
        } catch (Exception e) {
            throw new CodedException(MessageManager.getMessage(STRINGS[48]) + " " + e.getMessage(), 1024);
        }
        TbsCertificate2 info = verifyTimeStampToken(tsToken, certVerifier, outFileToVerify, localStore, false);
        return info.getSubjectPublicKey().toDate();
    }

    /**
     * Extract date of stamping
     */
    public static Date getTimeStampDate(ContentInfo contentinfo) throws CodedException {
        try {
            SignedData signedData = (SignedData) contentinfo.getInterpretedContent();
            //inner content type of content info
            ContentInfo contentInfo = signedData.getContentInfo();

            //interpret content of content info as octet string
            OCTET_STRING eci = (OCTET_STRING) contentInfo
                    .getInterpretedContent();
            byte[] blockInputData = eci.toByteArray();
            TbsCertificate2 tsTokenInfo = (TbsCertificate2) ASN1Util.decode(TbsCertificate2.getTemplate(),
                    blockInputData);
            return tsTokenInfo.getSubjectPublicKey().toDate();
        } catch (Exception e) {
            throw new CodedException(MessageManager.getMessage(STRINGS[6]), 1030);
        }
    }

    /**
     * Strict variant: outFileToVerify must already be the digest made with the imprint's
     * algorithm, because it is compared without hashing.
     */
    public Date verifyContentDateStrict(
            ContentInfo contentInfo,
            byte[] outFileToVerify, RevocationChecker certVerifier, LocalStore localStore
    ) throws ProviderException, CodedException, VerificationException, InvalidBERException {

        SignedData tsToken = null;
        try {
            LogDispatcher.log(MessageManager.getMessage(STRINGS[18]));
            tsToken = (SignedData) contentInfo.getInterpretedContent();
            LogDispatcher.log(MessageManager.getMessage(STRINGS[17]));
        } catch (Exception e) {
            throw new CodedException(MessageManager.getMessage(STRINGS[48]) + " " + e.getMessage(), 1024);
        }
        TbsCertificate2 info = verifyTimeStampToken(tsToken, certVerifier, outFileToVerify, localStore, true);
        return info.getSubjectPublicKey().toDate();
    }

    /**
     * Accepts either a full server response or a bare token ContentInfo, then verifies it in
     * non-strict mode.
     */
    public Date verifyTimeStampDate(
            byte[] tsResponse,
            byte[] outFileToVerify, RevocationChecker certVerifier, LocalStore localStore
    ) throws ProviderException, CodedException, VerificationException, InvalidBERException {
        ContentInfo tsToken = null;
        try {
            LogDispatcher.log(MessageManager.getMessage(STRINGS[35]));
            try {
                SignedMessage sm = (SignedMessage) ASN1Util.decode(
                        SignedMessage.getTemplate(),
                        tsResponse);
                tsToken = sm.getContentInfo2();
            } catch (InvalidBERException e) {
                tsToken = (ContentInfo) ASN1Util.decode(
                        ContentInfo.getTemplate(),
                        tsResponse);
            }
            LogDispatcher.log(MessageManager.getMessage(STRINGS[28]));
        } catch (Exception e) {
            throw new CodedException(MessageManager.getMessage(STRINGS[40]) + " " + e.getMessage(), 1024);
        }
        return verifyContentDate(tsToken, outFileToVerify, certVerifier, localStore);
    }

    public Date verifyTimeStampDateStrict(
            byte[] tsResponse,
            byte[] outFileToVerify, RevocationChecker certVerifier, LocalStore localStore
    ) throws ProviderException, CodedException, VerificationException, InvalidBERException {
        ContentInfo tsToken = null;
        try {
            LogDispatcher.log(MessageManager.getMessage(STRINGS[32]));
            try {
                SignedMessage sm = (SignedMessage) ASN1Util.decode(
                        SignedMessage.getTemplate(),
                        tsResponse);
                tsToken = sm.getContentInfo2();
            } catch (InvalidBERException e) {
                tsToken = (ContentInfo) ASN1Util.decode(
                        ContentInfo.getTemplate(),
                        tsResponse);
            }
            LogDispatcher.log(MessageManager.getMessage(STRINGS[9]));
        } catch (Exception e) {
            throw new CodedException(MessageManager.getMessage(STRINGS[48]) + " " + e.getMessage(), 1024);
        }
        return verifyContentDateStrict(tsToken, outFileToVerify, certVerifier, localStore);
    }

    /**
     * Returns the algorithm of the token's imprint, found with the same two-way decoding as the
     * verify methods, without verifying anything. The inner 1030 is caught by the outer handler
     * and rethrown as 1024 with its message appended.
     */
    public static SupportedDigestAlgorithm getDigestAlgorithmOf(byte[] tsResponse) throws CodedException {
        ContentInfo tsToken = null;
        try {
            LogDispatcher.log(MessageManager.getMessage(STRINGS[32]));
            try {
                SignedMessage sm = (SignedMessage) ASN1Util.decode(
                        SignedMessage.getTemplate(),
                        tsResponse);
                tsToken = sm.getContentInfo2();
            } catch (InvalidBERException e) {
                tsToken = (ContentInfo) ASN1Util.decode(
                        ContentInfo.getTemplate(),
                        tsResponse);
            }
            SignedData tsTokenContent = (SignedData) tsToken.getInterpretedContent();
            //inner content type of content info
            ContentInfo contentInfo = tsTokenContent.getContentInfo();

            //interpret content of content info as octet string
            OCTET_STRING eci = (OCTET_STRING) contentInfo
                    .getInterpretedContent();
            byte[] blockInputData = eci.toByteArray();
            TbsCertificate2 tsTokenInfo = null;
            try {
                tsTokenInfo = (TbsCertificate2) ASN1Util.decode(TbsCertificate2.getTemplate(),
                        blockInputData);
            } catch (Exception e) {
                throw new CodedException(MessageManager.getMessage(STRINGS[39]), 1030);
            }
            LogDispatcher.log(MessageManager.getMessage(STRINGS[9]));
            return SupportedDigestAlgorithm.fromOid(tsTokenInfo.getIssuer().getHashAlgorithm().a());
        } catch (Exception e) {
            throw new CodedException(MessageManager.getMessage(STRINGS[48]) + " " + e.getMessage(), 1024);
        }
    }

    /**
     * Extracts TimeStampInfoWrapper object for visualisation.
     */
    public static TimeStampInfoWrapper getTimeStampInfo(SignedMessage tspResp) throws CodedException {
        ContentInfo tsToken;
        try {
            tsToken = tspResp.getContentInfo2();
            return extractTimeStampInfo((SignedData) tsToken.getInterpretedContent());
        } catch (Exception e) {
            throw new CodedException(MessageManager.getMessage(STRINGS[48]) + " " + e.getMessage(), 1024);
        }

    }

    /**
     * Collects certificate details and the token time for display without checking the signature.
     * The certificate is the one matching the first signer's issuer and serial, and its names are
     * rendered in RFC 2253 form.
     */
    public static TimeStampInfoWrapper extractTimeStampInfo(SignedData sd) throws Exception {
        SignerInfo sinfo = (SignerInfo) sd.getSignerInfos().elementAt(0);
        Certificate matchingCertificate = X509Utils.findMatchingCertificate(
                sd.getCertificates(),
                sinfo.getIssuerAndSerialNumber()
        );
        OCTET_STRING octStr = (OCTET_STRING) sd.getContentInfo().getInterpretedContent();
        byte[] data = octStr.toByteArray();
        TbsCertificate2 tstInfo = (TbsCertificate2) ASN1Util.decode(
                TbsCertificate2.getTemplate(),
                data);

        TimeStampInfoWrapper info = new TimeStampInfoWrapper();
        info.setCertificate(matchingCertificate);
        info.setTime(tstInfo.getSubjectPublicKey().toDate());
        info.setIssuer(matchingCertificate.getInfo().getIssuer().getRFC2253());
        info.setSubject(matchingCertificate.getInfo().getSubject().getRFC2253());
        info.setSerialNumber(matchingCertificate.getInfo().getSerialNumber().toString());
        return info;
    }

    /**
     * Tries a bare token first and then a full response, the reverse of the verify methods. Only
     * the second attempt's message reaches the 1024 error.
     */
    public static TimeStampInfoWrapper parseTimeStampInfo(byte[] tsoken) throws CodedException {
        try {
            ContentInfo cInfo = (ContentInfo) ASN1Util.decode(
                    ContentInfo.getTemplate(),
                    tsoken
            );
            return extractTimeStampInfo((SignedData) cInfo.getInterpretedContent());
        } catch (Exception e) {
            try {
                SignedMessage tspResp = (SignedMessage) ASN1Util.decode(SignedMessage.getTemplate(), tsoken);
                return getTimeStampInfo(tspResp);
            } catch (Exception e1) {
                throw new CodedException(MessageManager.getMessage(STRINGS[48]) + " " + e1.getMessage(), 1024);
            }
        }
    }

    /**
     * Reads and decodes a response and accepts it when its imprint equals digestData byte for
     * byte. Status, signature and certificates are not checked here.
     */
    public static SignedMessage decodeVerifiedResponse(byte[] digestData, InputData timeStampingResponse)
            throws Exception {
        byte[] response = DataReader.readInput(timeStampingResponse);
        SignedMessage message = (SignedMessage) ASN1Util.decode(SignedMessage.getTemplate(), response);
        byte[] tstResponseDigest = message.decodeContent().getIssuer().getHashedMessage().a();

        if (!ByteUtils.areEqual(digestData, tstResponseDigest)) {
            throw new Exception(MessageManager.getMessage(STRINGS[0]));
        }
        return message;
    }

    /**
     * Runs the same imprint comparison as decodeVerifiedResponse but returns the raw bytes read,
     * so the caller can store them unchanged.
     */
    public static byte[] readVerifiedData(byte[] digestData, InputData timeStampingResponse) throws Exception {
        byte[] data = DataReader.readInput(timeStampingResponse);
        SignedMessage message = (SignedMessage) ASN1Util.decode(SignedMessage.getTemplate(), data);
        byte[] tstResponseDigest = message.decodeContent().getIssuer().getHashedMessage().a();
        if (ByteUtils.areEqual(digestData, tstResponseDigest)) {
            return data;
        } else {
            throw new Exception(MessageManager.getMessage(STRINGS[36]));
        }
    }

    /**
     * Writes each non-null buffer in Base64 to standard output, with the thread and current time,
     * and to LogDispatcher. When the response is null only the request appears.
     */
    private void logTokens(byte[] serialized, byte[] serialized2) {
        if (serialized != null) {
            String dumpToLog = new String(Base64.getEncoder().encodeToString(serialized));
            System.out.println(STRINGS[31] + Thread.currentThread() + " " + new Date() + STRINGS[22] + dumpToLog);
            LogDispatcher.log(STRINGS[47] + dumpToLog);
        }

        if (serialized2 != null) {
            String dumpToLog = new String(Base64.getEncoder().encodeToString(serialized2));
            System.out.println(STRINGS[5] + Thread.currentThread() + " " + new Date() + STRINGS[16] + dumpToLog);
            LogDispatcher.log(STRINGS[10] + dumpToLog);
        }
    }

    /**
     * Reads a stored response from the path in STRINGS[14], checks its status and fills a result
     * wrapper the way parseTimeStampResponse does. A null-properties instance is enough because
     * describeExtensions does not read properties.
     */
    public static void main(String[] args) {
        TimeStampProcessor tsProc = new TimeStampProcessor(null);
        try {
            byte[] data = DataReader.readData(new File(STRINGS[14]));
            SignedMessage tspResp = (SignedMessage) ASN1Util.decode(
                    SignedMessage.getTemplate(),
                    data);

            SignedMessage tspResp2 = (SignedMessage) ASN1Util.decode(
                    SignedMessage.getTemplate(),
                    data);
            SignedData sd = (SignedData) tspResp2.getContentInfo2().getInterpretedContent();

            OCTET_STRING octStr = (OCTET_STRING) sd.getContentInfo().getInterpretedContent();
            data = octStr.toByteArray();
            TbsCertificate2 tstInfo = (TbsCertificate2) ASN1Util.decode(
                    TbsCertificate2.getTemplate(),
                    data);

            try {
                if (tsProc.describeExtensions(tspResp2.getVersion()).length() > 0) {
                    throw new CodedException(MessageManager.getMessage(STRINGS[21]) + " "
                            + tsProc.describeExtensions(tspResp2.getVersion()),
                            1026);
                }
            } catch (Exception e) {
                throw e;
            }

            // Extract response parameters.
            TimeStampingResultWrapper tsWrapper = new TimeStampingResultWrapper();
            tsWrapper.setTime(tstInfo.getSubjectPublicKey().toDate());
            tsWrapper.setResult(0);
            SignerInfo sinfo = (SignerInfo) sd.getSignerInfos().elementAt(0);

            // No local store is available here, so the certificate path is left null.
            tsWrapper.setCertPath(null);
            tsWrapper.setAttributes(ASN1Utils.decodeAttributes(sinfo.getAuthenticatedAttributes(), sinfo));

            tsWrapper.setSigningCertificate(ASN1Utils.getSigningCertificate(sinfo));

        } catch (Exception e) {
            // Every failure, including a rejected status, ends up printed here and nothing is
            // returned.
            e.printStackTrace();
        }
    }

}
