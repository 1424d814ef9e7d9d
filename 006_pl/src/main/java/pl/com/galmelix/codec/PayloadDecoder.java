/*
 * Decodes a SEQUENCE of a header, read with ExtensionType's decoder, and an optional ContentInfo
 * into a PayloadRecord, attaching the body according to the header's status.
 */
package pl.com.galmelix.codec;

public class PayloadDecoder implements org.mozilla.jss.asn1.ASN1Template {
    /**
     * The field initializer for template runs before this constructor body, so the elements are
     * added to an already created template.
     */
    public PayloadDecoder() {
        template.addElement(pl.com.galmelix.cert.ExtensionType.getDecoder());
        template.addOptionalElement(org.mozilla.jss.pkcs7.ContentInfo.getTemplate());
    }
    
    org.mozilla.jss.asn1.SEQUENCE.Template template = new org.mozilla.jss.asn1.SEQUENCE.Template();
    
    @Override
    public boolean tagMatch(org.mozilla.jss.asn1.Tag tag) {
        return PayloadRecord.TAG.equals(tag);
    }

    @Override
    public org.mozilla.jss.asn1.ASN1Value decode(java.io.InputStream istream) throws org.mozilla.jss.asn1.InvalidBERException, java.io.IOException {
        return decode(PayloadRecord.TAG, istream);
    }

    @Override
    public org.mozilla.jss.asn1.ASN1Value decode(org.mozilla.jss.asn1.Tag tag, java.io.InputStream istream) throws org.mozilla.jss.asn1.InvalidBERException, java.io.IOException {
        org.mozilla.jss.asn1.SEQUENCE seq = 
                (org.mozilla.jss.asn1.SEQUENCE)template.decode(tag, istream);
        // Element 0 is always present because the header is not optional, while element 1 is null
        // when no ContentInfo was read.
        pl.com.galmelix.cert.ExtensionType header = (pl.com.galmelix.cert.ExtensionType)seq.elementAt(0);
        PayloadRecord record = new PayloadRecord(header);
        // only header values 0 and 1 are followed by a body
        switch (header.getStatus().intValue()) {
            case 0:
            case 1:
                 
                record.setBody((org.mozilla.jss.pkcs7.ContentInfo) seq.elementAt(1));
                break;
        }
         
        return record;
    }    
}
