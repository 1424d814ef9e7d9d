package pl.com.galmelix.asn1.cert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.J;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.O;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.Y;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.am;
import org.mozilla.jss.asn1.ap;
import org.mozilla.jss.asn1.ax;

import pl.com.galmelix.xml.XmlNode;

public class AlgorithmIndex implements ASN1Template {

    private Z sequenceDecoder = new Z();

    public AlgorithmIndex() {
        sequenceDecoder.b(new K(new Tag(0L),
                new O()));
        sequenceDecoder.a(new org.mozilla.jss.asn1.f());
        sequenceDecoder.a(new ap());
        sequenceDecoder.a(new Y(ExtendedCertInfo.getCodec()));
        sequenceDecoder.b(new K(new Tag(1L),
                new Y(org.mozilla.jss.pkix.cert.a.d())));
    }

    public boolean tagMatch(Tag tag) {
        return TbsRecord.getDefaultTag().equals(tag);
    }

    public ASN1Value decode(InputStream inputStream)
            throws InvalidBERException,
            IOException {
        return decode(TbsRecord.getDefaultTag(), inputStream);
    }

    public ASN1Value decode(Tag tag, InputStream inputStream)
            throws InvalidBERException,
            IOException {

        String[] handler = EnvelopeDecoder.getStrings();
        byte[] sig = null;
        // keep the raw encoding of the whole structure before decoding it
        try {
            inputStream.mark(30);
            sig = ((org.mozilla.jss.asn1.e) new org.mozilla.jss.asn1.f().decode(inputStream)).a();
            inputStream.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ac seq = (ac) sequenceDecoder.decode(tag,
                inputStream);
        ax version = TbsRecord.getZeroSerial();
        RecordBody name = null;
        am validity;
        ExtendedCertInfo[] extendedCertInfo = null;
        org.mozilla.jss.pkix.cert.a[] subjectPublicKeyInfo = null;

        J v = (J) seq.a(0);
        if (handler == null || v != null) {
            if (handler == null) {
                version = (ax) (ASN1Value) v;
            } else if (v.getTag().getNum() == 0L) {
                version = (ax) v.a();
            }
        }

        org.mozilla.jss.asn1.e signature = (org.mozilla.jss.asn1.e) seq.a(1);
        if (handler == null) {
            if (signature.getTag().getNum() == 1L) {
                name = (AlternativeElement) AlternativeElement.getTemplate().decode(signature.getTag(),
                        new ByteArrayInputStream(signature.a()));
            }
        } else if (signature.getTag().getNum() == 1L) {
            name = (DetailsElement) DetailsElement.getTemplate().decode(signature.getTag(),
                    new ByteArrayInputStream(signature.a()));
        } else if (signature.getTag().getNum() == 2L) {
            name = (AlternativeElement) AlternativeElement.getTemplate().decode(signature.getTag(),
                    new ByteArrayInputStream(signature.a()));
        }
        validity = (am) seq.a(2);
        ac extendedCertInfoList = (ac) seq.a(3);
        if (handler == null || (extendedCertInfoList != null &&
                extendedCertInfoList.a() > 0)) {

            int indexMax1 = extendedCertInfoList.a();
            extendedCertInfo =
                    new ExtendedCertInfo[indexMax1];
            int index1 = 0;
            int len1 = extendedCertInfoList.a();
            for (; index1 < len1; ++index1) {
                extendedCertInfo[index1] =
                        (ExtendedCertInfo) extendedCertInfoList.a(index1);
                if (handler == null) {
                    XmlNode.attach(new XmlNode[2]);
                    break;
                }
            }

        }
        v = (J) seq.a(4);
        if (handler == null || v != null) {
            ac subjectPublicKeyInfoList = handler == null
                    ? (ac) (ASN1Value) v
                    : (ac) v.a();
            subjectPublicKeyInfo =
                    new org.mozilla.jss.pkix.cert.a[subjectPublicKeyInfoList.a()];
            int index1 = 0;
            while (index1 < subjectPublicKeyInfo.length) {
                subjectPublicKeyInfo[index1] = (org.mozilla.jss.pkix.cert.a)
                        subjectPublicKeyInfoList.a(index1);
                index1++;
                if (handler == null) {
                    break;
                }
            }
        }

        TbsRecord tbsRecord =
                new TbsRecord(
                        version,
                        name,
                        validity,
                        extendedCertInfo,
                        subjectPublicKeyInfo);

        tbsRecord.signature = sig;
        return tbsRecord;
    }


}
