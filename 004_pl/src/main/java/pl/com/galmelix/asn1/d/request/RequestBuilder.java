/*
 * Builds a request record from a certificate file and fixed parameters, signs it with the first
 * key of a keystore and returns the encoded signed record. main reads the certificate, forms
 * issuer info, a bundle, an algorithm identifier, a validity attribute and a certificate-reference
 * attribute, and passes them to buildRequest before loadKeyCertInfo and signRequest. signRequest
 * hashes the encoded header with SHA-512, wraps the digest in a DigestInfo, signs it through the
 * key's private provider using a CertPasswordHandler, and then verifies the signature against the
 * header bytes. File paths, passwords, OIDs and console messages come from the static labels
 * array.
 */
package pl.com.galmelix.asn1.d.request;

import org.mozilla.jss.pkcs7.DigestInfo;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;

import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.asn1.ObjectIds;
import pl.com.galmelix.asn1.GeneralNameChoice;
import pl.com.galmelix.asn1.cert2.Bundle;
import pl.com.galmelix.asn1.cert2.IssuerInfo;
import pl.com.galmelix.asn1.cert2.Record;
import pl.com.galmelix.asn1.cert2.RecordHeader;
import pl.com.galmelix.asn1.cert2.TaggedValue;
import pl.com.galmelix.asn1.cert2.TbsCertificate;
import pl.com.galmelix.asn1.cert2.TypePair;
import pl.com.galmelix.asn1.d.signed.SignedEnvelope;
import pl.com.galmelix.asn1.d.signed.TimeRange;
import pl.com.galmelix.asn1.d.signed.ValueRecord;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.jss.JssProvider;
import pl.com.galmelix.asn1.sequence.IdentifiedValue;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.xml.NodeHolder;

public class RequestBuilder
{

  public RequestBuilder()
  {
  }

  /**
   * Changes both passed Dates in place by adding 70 years, so a caller that reuses them, as main
   * does with buildRequest, sees the shifted values. The two ints are multiplied by 1000 in int
   * arithmetic: 200 and 100 become 200000 and 100000, while values above 2147483 overflow before
   * the INTEGER is made.
   */
  private ValueRecord buildValidity(Date noissState, Date noissFinishedState, int desired, int actual)
  {

    noissState.setYear(noissState.getYear() + 70);
    noissFinishedState.setYear(noissFinishedState.getYear() + 70);
    // Absolute instants go in the first INTEGER of a TimeRange and durations in the second, with
    // the other slot zero.
    TimeRange timeRange = new TimeRange(new INTEGER(noissState.getTime()), new INTEGER((long)0),null);
    TimeRange timeRange1 = new TimeRange(new INTEGER(noissFinishedState.getTime()), new INTEGER((long)0),null);
    TimeRange timeRange2 = new TimeRange(new INTEGER((long)0), new INTEGER(actual * 1000),null);
    TimeRange timeRange3 = new TimeRange(new INTEGER((long)0), new INTEGER(desired * 1000),null);
    // The order is start, desired, actual, end, which differs from the order of the parameters.
    return new ValueRecord(timeRange, timeRange3, timeRange2, timeRange1,null);
  }

  /**
   * certId must be a dotted OID string. The start time carries currentState and the end time
   * carries desiredState, both times 1000: main's 500 and 100 give 500000 and 100000.
   */
  private SignedEnvelope buildCertificateEntry(String certId, int currentState, int desiredState)
  {
    OBJECT_IDENTIFIER identifier = new OBJECT_IDENTIFIER(certId);
    TimeRange timeRange = new TimeRange(new INTEGER((long)0), new INTEGER(desiredState * 1000), null);
    TimeRange timeRange1 = new TimeRange(new INTEGER((long)0), new INTEGER(currentState * 1000), null);
    SEQUENCE sequence = new SEQUENCE();
    sequence.addElement(identifier);
    SignedEnvelope signedEnvelope = new SignedEnvelope(sequence, timeRange1, timeRange);
    return signedEnvelope;
  }

  /**
   * The header gets version 1, the two dates as a GeneralizedTime pair, the current time in
   * milliseconds as an INTEGER, and null for its last two fields.
   */
  private RecordHeader buildRequest(TbsCertificate to, TaggedValue bundle, AlgorithmIdentifier algorithm, Date noissfinishedState, Date noissFinishedState, SEQUENCE attributes)
  {
    INTEGER aInt = new INTEGER((long)1);
    GeneralizedTime noissState = new GeneralizedTime(noissfinishedState);
    GeneralizedTime noissFinishedState1 = new GeneralizedTime(noissFinishedState);
    TypePair forward = new TypePair(noissState, noissFinishedState1);
    INTEGER noissActualState = new INTEGER(new Date().getTime());
    RecordHeader header = new RecordHeader(aInt,
            to,
            bundle,
            algorithm,
            noissActualState,
            forward,
            attributes,
            null,
            null);
    return header;
  }
  /**
   * Opens a JSS keystore at the URI in labels[4] and returns the first key/certificate entry it
   * lists.
   */
  public KeyCertInfo loadKeyCertInfo(){
       KeyCertInfo keyCertInfo = null;
       JssProvider keystoreEnvironment;
       {
            keystoreEnvironment = new JssProvider();
        }

       try {
           ArrayList<URI> arrayList = new ArrayList<>();
           URI uri = new URI(labels[4]);
           arrayList.add(uri);
           keystoreEnvironment.setKeyStoreUris(arrayList);
           keystoreEnvironment.open();
       }catch(Exception e){
           e.printStackTrace();
       }
       keyCertInfo = keystoreEnvironment.getKeyCertList().get(0);
       return keyCertInfo;
  }

  /**
   * Both passwords come from labels. Index 6 is the primary and index 5 the backup, and the
   * signing certificate is registered so the handler can match it by bytes.
   */
  public byte[] signRequest(KeyCertInfo keyCertInfo,RecordHeader recordHeader) throws Exception
    {
    	
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        PublicProvider pubProvider = new PublicProvider();
        CertPasswordHandler passwordHandler = new CertPasswordHandler(labels[6].toCharArray(), labels[5].toCharArray());
        passwordHandler.setSigningCert(keyCertInfo);
        PasswordContainer passContainer = new PasswordContainer(passwordHandler);
        // buffer keeps the exact header encoding that is hashed and is reused for verification, so
        // both steps see the same bytes.
        recordHeader.encode(buffer);
        byte[] digest = pubProvider.hashMessage(buffer.toByteArray(), SupportedDigestAlgorithm.SHA512);
        ByteArrayOutputStream bufferDigest = new ByteArrayOutputStream();

        OCTET_STRING oct = new OCTET_STRING(digest);
        AlgorithmIdentifier algorithmIdentifier = null;

        algorithmIdentifier = new AlgorithmIdentifier(SupportedDigestAlgorithm.SHA512.getOid(), new NULL());

        // The digest is signed as a DigestInfo (SHA-512 OID with NULL parameters) rather than as
        // raw hash bytes.
        DigestInfo pkcs7 = new DigestInfo(algorithmIdentifier, oct);
        pkcs7.encode(bufferDigest);
        byte[] encodedDigest = bufferDigest.toByteArray();
        byte[] signature = keyCertInfo.getPrivateProvider().signData(encodedDigest, SupportedDigestAlgorithm.SHA512, keyCertInfo, passContainer);
        Record record = new Record(recordHeader, recordHeader.getAlgorithm(), signature);
        ByteArrayOutputStream recordBuffer = new ByteArrayOutputStream();
        record.encode(recordBuffer);
        SupportedSignatureAlgorithm supportedSignatureAlgorithm = SupportedSignatureAlgorithm.SHA2_512withRSA;
        // Verification uses SHA-512 with RSA over the raw header bytes; its result only decides
        // whether a message is printed, and the signed data is returned either way.
        boolean signatureVerified = pubProvider.verifySignature(buffer.toByteArray(), record.getPayload(), supportedSignatureAlgorithm, keyCertInfo.getCertDecoded());
        if(signatureVerified){
            System.out.println(labels[8]);
        }
        byte[] signedData = recordBuffer.toByteArray();
        // Side effect on shared state: once NodeHolder has no instances, every CertPasswordHandler
        // then takes its configured branch.
        if(NodeHolder.getInstances() == null){
            CertPasswordHandler.setXmlConfigs(new NodeHolder[4]);
        }
        return signedData;
    }

    public static void main(String[] args) throws Exception
    {

        System.out.println(System.currentTimeMillis());

        RequestBuilder requestBuilder = new RequestBuilder();
        // The certificate file named by labels[2] only supplies the issuer and serial number; the
        // signing key comes from the keystore in loadKeyCertInfo.
        byte[] x509Certificate = DataReader.readFromFile(labels[2]);
        KeyCertInfo keyCertInfo = new KeyCertInfo();
        keyCertInfo.setCert(x509Certificate);
        Certificate cert = keyCertInfo.getCertDecoded();
        // Choice 4 is the directoryName alternative of an X.509 GeneralName, carrying the
        // certificate issuer's name.
        GeneralNameChoice generalName = new GeneralNameChoice(4,cert.getInfo().getIssuer());
        SEQUENCE issuer = new SEQUENCE();
        issuer.addElement(generalName);
        IssuerInfo issuerInfo = new IssuerInfo(issuer,cert.getInfo().getSerialNumber(),null);
        // Captured before signRequest may replace the shared array, so the check at the end sees
        // the state at start-up.
        NodeHolder[] xmlConfig = CertPasswordHandler.getXmlConfigs();

        TbsCertificate to = new TbsCertificate(issuerInfo,null,null);

        Certificate cert1 = keyCertInfo.getCertDecoded();
        GeneralNameChoice generalName1 = new GeneralNameChoice(4, cert1.getInfo().getIssuer());
        SEQUENCE issuer1 = new SEQUENCE();
        issuer1.addElement(generalName1);
        Bundle bundle = new Bundle(issuer1,null,null);

        TaggedValue taggedBundle = new TaggedValue(bundle);

        // The algorithm OID from labels[0] is given no parameters.
        AlgorithmIdentifier algorithm = new AlgorithmIdentifier(new OBJECT_IDENTIFIER(labels[0]));

        Date noissfinishedState = new Date();
        // One day later: 24 * 60 * 60 * 1000 = 86400000 ms.
        Date nowfinishedState = new Date(noissfinishedState.getTime() + 24L * 60 * 60 * 1000);

        // After this call both dates are 70 years later, and buildRequest receives those shifted
        // values.
        ValueRecord valueRecord = requestBuilder.buildValidity(noissfinishedState, nowfinishedState, 200, 100);

        SET validity = new SET();
        validity.addElement(valueRecord);

        IdentifiedValue validityAttr = new IdentifiedValue(new OBJECT_IDENTIFIER(ObjectIds.VALIDITY), validity);

        // The current state is 500 and the desired state 100, so the start time becomes 500000 and
        // the end time 100000.
        SignedEnvelope signedEnvelope = requestBuilder.buildCertificateEntry(labels[3], 500, 100);

        SET certificateRefs = new SET();
        certificateRefs.addElement(signedEnvelope);

        IdentifiedValue certificateDigests = new IdentifiedValue(new OBJECT_IDENTIFIER(labels[7]), certificateRefs);
        SEQUENCE attributes = new SEQUENCE();

        attributes.addElement(validityAttr);
        attributes.addElement(certificateDigests);

        RecordHeader requestHeader = requestBuilder.buildRequest(to,taggedBundle,algorithm,noissfinishedState,nowfinishedState,attributes);

        // The record is signed with the keystore's first key, not with keyCertInfo built from the
        // file above.
        KeyCertInfo keyCertInfo1 = requestBuilder.loadKeyCertInfo();
        byte[] encodedRequest = requestBuilder.signRequest(keyCertInfo1,requestHeader);

        System.out.println(labels[1]);
        // Only when a shared configuration existed at start-up is NodeHolder given a one-element
        // array.
        if (xmlConfig != null) {
            NodeHolder.setInstances(new NodeHolder[1]);
        }
    }

    /**
     * Nine strings, used by index: 0 is the algorithm OID, 1 and 8 are console messages, 2 is the
     * certificate path, 3 and 7 are attribute OIDs, 4 is the keystore URI, and 5 and 6 are
     * passwords.
     */
    private static final String[] labels;

    // decodes the packed label strings
    static {
        String[] decoded = new String[9];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0015';
        int position = -1;
        decoding: while (true) {
            int key = 118;
            position++;
            // Chunks are length-prefixed: each chunk's length is the char just before it, and
            // position++ steps over that char.
            String chunk = packed.substring(position, position + chunkLength);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                boolean checkDone = charCount > 1;
                while (true) {
                    if (checkDone) {
                        if (charCount <= index) {
                            String value = new String(chars).intern();
                            // Pass -1 reads the first source with key 118; when it runs out,
                            // reading restarts on the second source with key 116, and pass 0 ends
                            // the loop at that source's end.
                            switch (pass) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((position += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(position);
                                        break;
                                    }
                                    break decoding;
                                default:
                                    decoded[count++] = value;
                                    if ((position += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(position);
                                        continue decoding;
                                    }
                                    packed = "";
                                    packedLength = "".length();
                                    chunkLength = '\u0016';
                                    position = -1;
                                    break;
                            }
                            key = 116;
                            position++;
                            chunk = packed.substring(position, position + chunkLength);
                            pass = 0;
                            break;
                        }
                        checkDone = false;
                        continue;
                    }
                    int at = index;
                    while (true) {
                        int mask;
                        switch (index % 7) {
                            case 0:
                                mask = 29;
                                break;
                            case 1:
                                mask = 92;
                                break;
                            case 2:
                                mask = 35;
                                break;
                            case 3:
                                mask = 116;
                                break;
                            case 4:
                                mask = 118;
                                break;
                            case 5:
                                mask = 96;
                                break;
                            default:
                                mask = 57;
                                break;
                        }
                        // Each char is XORed with key XOR a mask picked by index mod 7; because
                        // key is nonzero, one char is handled per inner pass.
                        chars[at] = (char) (chars[at] ^ (key ^ mask));
                        index++;
                        if (key != 0) {
                            checkDone = true;
                            break;
                        }
                        at = key;
                    }
                }
            }
        }
        labels = decoded;
    }
}
