package pl.com.galmelix.certificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.J;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.W;
import org.mozilla.jss.asn1.X;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.aj;
import org.mozilla.jss.asn1.am;
import pl.com.galmelix.xml.NodeBase;

/**
 * Reads a CertificateInfo: header, a tagged status choice, serial, then optional issuer under tag
 * 0 and extensions under tag 1.
 */
public class CertificateInfoCodec
implements org.mozilla.jss.asn1.h {
    private X codec = new X();

    public CertificateInfoCodec() {
        this.codec.a(new ProtocolMessageDecoder());
        this.codec.a(new org.mozilla.jss.asn1.f());
        this.codec.a(new am());
        this.codec.b(new K(new af(0L), new am()));
        this.codec.b(new K(new af(1L), new W(new org.mozilla.jss.d.a.i())));
    }

    @Override
    public boolean a(af tag) {
        return CertificateInfo.getTag().equals(tag);
    }

    @Override
    public org.mozilla.jss.asn1.j a(InputStream inputStream) throws InvalidBERException, IOException {
        return this.a(CertificateInfo.getTag(), inputStream);
    }

    @Override
    public org.mozilla.jss.asn1.j a(af tag, InputStream inputStream) throws InvalidBERException, IOException {
        CertificateInfo certificateInfo;
        aa sequence = (aa)this.codec.a(tag, inputStream);
        ProtocolMessage protocolMessage = (ProtocolMessage)sequence.a(0);
        boolean modeSet = ReportDecoder.getMode() != null;
        Primitive status = null;
        org.mozilla.jss.asn1.e choice = (org.mozilla.jss.asn1.e)sequence.a(1);
        // the tag number of the choice selects the decoder of its value
        if (!modeSet) {
            if (choice.a_3().a() == 0L) {
                // Without the mode set only tag 0 is decoded, as NullValue; every other tag leaves
                // the status null.
                status = (NullValue)NullValue.getDecoder().a(choice.a_3(), new ByteArrayInputStream(choice.a_4()));
            }
        } else if (choice.a_3().a() == 0L) {
            status = (ZeroTagValue)ZeroTagValue.getDecoder().a(choice.a_3(), new ByteArrayInputStream(choice.a_4()));
        } else if (choice.a_3().a() == 1L) {
            status = (Payload2)Payload2.getDecoder().a(choice.a_3(), new ByteArrayInputStream(choice.a_4()));
        } else if (choice.a_3().a() == 2L) {
            status = (NullValue)NullValue.getDecoder().a(choice.a_3(), new ByteArrayInputStream(choice.a_4()));
        }
        aj serial = (aj)sequence.a(2);
        aj issuer = null;
        // Without the mode set the explicit wrapper is unwrapped even when absent, so a missing
        // issuer fails.
        if (!modeSet || sequence.a(3) != null) {
            org.mozilla.jss.asn1.j explicitIssuer = sequence.a(3);
            issuer = (aj)((J)explicitIssuer).a_4();
        }
        certificateInfo = new CertificateInfo(protocolMessage, status, serial, issuer);
        // Without the mode set the extension list is likewise required.
        if (!modeSet || sequence.a(4) != null) {
            org.mozilla.jss.asn1.j explicitList = sequence.a(4);
            certificateInfo.setList((aa)((J)explicitList).a_4());
        }
        // Sets the mode after the first decode unless NodeBase is locked, so later decodes take
        // the optional-field paths.
        if (NodeBase.isLocked()) return certificateInfo;
        ReportDecoder.setMode("sm6gIc");
        return certificateInfo;
    }
}
