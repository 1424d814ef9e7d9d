package pl.com.galmelix.codec;

public class PayloadDecoder implements org.mozilla.jss.asn1.h {
    public PayloadDecoder() {
        template.a(Header.getDecoder());
        template.b(org.mozilla.jss.c.c.g());
    }
    
    org.mozilla.jss.asn1.aa template = new org.mozilla.jss.asn1.aa();
    
    @Override
    public boolean a(org.mozilla.jss.asn1.ai tag) {
        return PayloadRecord.TAG.equals(tag);
    }

    @Override
    public org.mozilla.jss.asn1.j a(java.io.InputStream istream) throws org.mozilla.jss.asn1.InvalidBERException, java.io.IOException {
        return a(PayloadRecord.TAG, istream);
    }

    @Override
    public org.mozilla.jss.asn1.j a(org.mozilla.jss.asn1.ai tag, java.io.InputStream istream) throws org.mozilla.jss.asn1.InvalidBERException, java.io.IOException {
        org.mozilla.jss.asn1.ad seq = 
                (org.mozilla.jss.asn1.ad)template.a(tag, istream);
        Header header = (Header)seq.a(0);
        PayloadRecord record = new PayloadRecord(header);
        // only header values 0 and 1 are followed by a body
        switch (header.getTagValue().intValue()) {
            case 0:
            case 1:
                 
                // For values 0 and 1, a missing body makes setBody throw NullPointerException,
                // because position 1 is null when the body is absent.
                record.setBody((org.mozilla.jss.c.c) seq.a(1));
                break;
        }
         
        return record;
    }    
}
