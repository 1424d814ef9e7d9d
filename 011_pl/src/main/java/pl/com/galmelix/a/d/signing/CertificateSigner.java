/*
 * Builds and signs a sample document from a certificate file and a keystore key. main reads the
 * certificate, uses its issuer and serial number to form the header and body, and attaches two
 * attributes: a validity record and a SignedEnvelope. It then assembles a Document2 and passes it,
 * with a key loaded from a keystore URI, to signEnvelope. signEnvelope hashes the DER encoding
 * with SHA-512, wraps the digest in a DigestInfo, signs that, and wraps the document, certificate
 * and signature in an Envelope. The static label array in PasswordHandler acts as shared state
 * between signEnvelope, main and PasswordHandler.getPassword.
 */
package pl.com.galmelix.a.d.signing;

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
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.asn1.ObjectIds;
import pl.com.galmelix.asn1.d.signed.TimeRange;
import pl.com.galmelix.asn1.d.signed.ValueRecord;
import pl.com.galmelix.a.d.envelope.SignedEnvelope;
import pl.com.galmelix.envelope.Tagged;
import pl.com.galmelix.envelope.NamedPair;
import pl.com.galmelix.asn1.sequence.IdentifiedValue;
import pl.com.galmelix.envelope.Envelope;
import pl.com.galmelix.envelope.Document2;
import pl.com.galmelix.envelope.Envelope2;
import pl.com.galmelix.envelope.HeaderRecord;
import pl.com.galmelix.envelope.MetaElement;
import pl.com.galmelix.encoding.AlgorithmId;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.jss.JssProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.xml.XmlNodeBase;

public class CertificateSigner {
    
    /**
     * Nine decoded strings, used as a keystore URI, a file path, OIDs, passwords and console
     * messages.
     */
    private static final String[] labels;

    // Decodes the labels from two blobs of length-prefixed, XOR-masked segments.
    static {
        String[] _arr = new String[9];
        int _pos = 0;
        String _data = "";
        int _dsz = _data.length();
        int _op = 21;
        int _type = 109;
        boolean _last = false;
        int _p = -1;
        while (true) {
            _p++;
            char[] _chrs = _data.substring(_p, _p + _op).toCharArray();
            int _cpos = 0;
            do {
                int _mask;
                switch (_cpos % 7) {
                case 0:
                    _mask = 42;
                    break;
                case 1:
                    _mask = 22;
                    break;
                case 2:
                    _mask = 20;
                    break;
                case 3:
                    _mask = 109;
                    break;
                case 4:
                    _mask = 70;
                    break;
                case 5:
                    _mask = 95;
                    break;
                default:
                    _mask = 83;
                }
                _chrs[_cpos] = (char) (_chrs[_cpos] ^ (_type ^ _mask));
                _cpos++;
            } while (_cpos < _chrs.length);
            _arr[_pos++] = new String(_chrs).intern();
            _p = _p + _op;
            if (_p < _dsz) {
                _op = _data.charAt(_p);
                continue;
            }
            if (_last) {
                break;
            }
            _last = true;
            _data = "";
            _dsz = _data.length();
            _op = 18;
            _p = -1;
            _type = 39;
        }
        labels = _arr;
    }

    private ValueRecord createValidity(
            Date dateFrom, Date dateTo, int skipSig, int checkSig) {
        // Date.setYear changes the caller's objects in place, adding 70 years. Because main passes
        // db and de here before createRecord, createRecord receives the shifted dates.
        dateFrom.setYear(dateFrom.getYear() + 70);
        dateTo.setYear(dateTo.getYear() + 70);
        TimeRange from = new TimeRange(new INTEGER(dateFrom.getTime()), new INTEGER(0L), null);
        TimeRange to = new TimeRange(new INTEGER(dateTo.getTime()), new INTEGER(0L), null);
        // Second counts become milliseconds in int arithmetic, e.g. checkSig 100 gives 100000.
        // Values above about 2.1 million seconds overflow before reaching INTEGER.
        TimeRange checkAfterSign = new TimeRange(new INTEGER(0L), new INTEGER(checkSig * 1000), null);
        TimeRange checkBeforeSign = new TimeRange(new INTEGER(0L), new INTEGER(skipSig * 1000), null);
        // Argument order is from, the skipSig range, the checkSig range, then to. Swapping the two
        // check ranges would swap their meaning in the record.
        return new ValueRecord(from, checkBeforeSign, checkAfterSign, to, null);
    }

    private SignedEnvelope createEnvelope(
            String text, int beforeSign, int afterSign) {
        // text must be a dotted OID string, because OBJECT_IDENTIFIER parses it.
        OBJECT_IDENTIFIER toSign = new OBJECT_IDENTIFIER(text);
        INTEGER before = new INTEGER(0L);
        INTEGER after = new INTEGER(afterSign * 1000);
        TimeRange checkAfter = new TimeRange(before, after, null);
        before = new INTEGER(0L);
        after = new INTEGER(beforeSign * 1000);
        TimeRange checkBefore = new TimeRange(before, after, null);
        
        SEQUENCE ctx = new SEQUENCE();
        ctx.addElement(toSign);
        // beforeSign becomes the [0] range and afterSign the [1] range. main passes 500 and 100,
        // giving 500000 and 100000 ms.
        return new SignedEnvelope(ctx, checkBefore, checkAfter);
    }

    private Document2 createRecord(
            Envelope2 headerRecord, Tagged body, AlgorithmIdentifier alg,
            Date validFromDate, Date validToDate, SEQUENCE attrSet) {
        // Version is fixed at 1 and creationDate is the current epoch milliseconds. Validity is
        // kept both as a GeneralizedTime pair and, separately, in attrSet.
        INTEGER version = new INTEGER(1L);
        GeneralizedTime validFrom = new GeneralizedTime(validFromDate);
        GeneralizedTime validTo = new GeneralizedTime(validToDate);
        NamedPair validity = new NamedPair(validFrom, validTo);
        INTEGER creationDate = new INTEGER(new Date().getTime());
        return new Document2(version, headerRecord, body, alg, creationDate, 
                validity, attrSet, null, null);
    }

    public KeyCertInfo loadKeyCert() {
        JssProvider flags = new JssProvider();
        // The provider opens a single keystore URI. Any setup exception is only printed, so the
        // method still reaches get(0) afterwards.
        try {
            ArrayList<URI> tkts = new ArrayList<URI>();
            tkts.add(new URI(labels[1]));
            flags.setKeyStoreUris(tkts);
            flags.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flags.getKeyCertList().get(0);
    }

    public byte[] signEnvelope(KeyCertInfo cert, Document2 data) throws Exception {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        PublicProvider provider = new PublicProvider();
        // The two-argument constructor leaves checkCert false, so setCert must come next for
        // getPassword to compare certificates.
        PasswordHandler ph = new PasswordHandler(labels[5].toCharArray(), 
                labels[3].toCharArray());
        ph.setCert(cert);
        PasswordContainer pc = new PasswordContainer(ph);
        data.encode(os);
        // The digest is taken over the full DER encoding of the document. The same bytes are used
        // again later for verification.
        byte[] asn1 = provider.hashMessage(os.toByteArray(), SupportedDigestAlgorithm.SHA512);
        ByteArrayOutputStream osHash = new ByteArrayOutputStream();
        OCTET_STRING shaNode = new OCTET_STRING(asn1);
        AlgorithmIdentifier shaAlg = new AlgorithmIdentifier(SupportedDigestAlgorithm.SHA512.getOid(), new NULL());
        org.mozilla.jss.pkcs7.DigestInfo hashNode = new org.mozilla.jss.pkcs7.DigestInfo(shaAlg, shaNode);
        hashNode.encode(osHash);
        // signData receives the DER DigestInfo, which holds the SHA-512 OID with NULL parameters
        // and the digest, rather than the raw document bytes.
        byte[] sign = cert.getPrivateProvider().signData(osHash.toByteArray(), 
                SupportedDigestAlgorithm.SHA512, cert, pc);
        Envelope envelope = new Envelope(data, data.getCertificate(), sign);
        ByteArrayOutputStream envelopeStream = new ByteArrayOutputStream();
        envelope.encode(envelopeStream);
        // Verification runs over the original encoding with SHA512withRSA. Its result only decides
        // whether the message is printed, and the envelope bytes are returned either way.
        boolean valid = provider.verifySignature(os.toByteArray(), 
                envelope.getSignature(), SupportedSignatureAlgorithm.SHA2_512withRSA, 
                cert.getCertDecoded());
        if (valid){
            System.out.println(labels[7]);
        }
        byte[] result = envelopeStream.toByteArray();
        // With no XmlNodeBase registry, this installs a non-null two-slot label array. Later
        // getPassword calls then take its non-null branch.
        if (XmlNodeBase.getRegistry() == null) {
            PasswordHandler.setLabels(new String[2]);
        }
        return result;
    }

    public CertificateSigner() {
    }

    public static void main(String[] args) throws Exception {
        System.out.println(System.currentTimeMillis());
        CertificateSigner cs = new CertificateSigner();
        byte[] cert = DataReader.readFromFile(labels[6]);
        KeyCertInfo di = new KeyCertInfo();
        di.setCert(cert);
        org.mozilla.jss.pkix.cert.Certificate certificate = di.getCertDecoded();
        AlgorithmId alg = new AlgorithmId(4, certificate.getInfo().getIssuer());
        SEQUENCE alg2 = new SEQUENCE();
        alg2.addElement(alg);
        HeaderRecord record = new HeaderRecord(alg2, certificate.getInfo().getSerialNumber(), null);
        Envelope2 headerRecord = new Envelope2(record, null, null);
        // Read before signEnvelope runs, so the check at the end of main sees the state from
        // before signing.
        String[] labelState = PasswordHandler.getLabels();
        org.mozilla.jss.pkix.cert.Certificate certificate2 = di.getCertDecoded();
        AlgorithmId algBody = new AlgorithmId(4, certificate2.getInfo().getIssuer());
        SEQUENCE algBody2 = new SEQUENCE();
        algBody2.addElement(algBody);
        MetaElement body = new MetaElement(algBody2, null, null);
        Tagged tagged = new Tagged(body);
        AlgorithmIdentifier resourceAlg = new AlgorithmIdentifier(new OBJECT_IDENTIFIER(labels[0]));
        Date db = new Date();
        // One day later: 24 × 60 × 60 × 1000 = 86,400,000 ms.
        Date de = new Date(db.getTime() + 24L * 60 * 60 * 1000);
        SET validitySet = new SET();
        // skipSig 200 and checkSig 100 become 200000 and 100000 ms.
        validitySet.addElement(cs.createValidity(db, de, 200, 100));
        IdentifiedValue na = new IdentifiedValue(new OBJECT_IDENTIFIER(ObjectIds.VALIDITY), validitySet);
        SET data = new SET();
        data.addElement(cs.createEnvelope(labels[8], 500, 100));
        IdentifiedValue na2 = new IdentifiedValue(new OBJECT_IDENTIFIER(labels[4]), data);
        SEQUENCE attrSet = new SEQUENCE();
        attrSet.addElement(na);
        attrSet.addElement(na2);

        Document2 document = cs.createRecord(
                headerRecord, tagged, resourceAlg, db, de, attrSet);
        // The signing key comes from the keystore, independently of the certificate file read
        // above.
        KeyCertInfo cert2 = cs.loadKeyCert();
        cs.signEnvelope(cert2, document);
        System.out.println(labels[2]);
        if (labelState != null) {
            XmlNodeBase.setRegistry(new XmlNodeBase[3]);
        }
        return;
    }
}
