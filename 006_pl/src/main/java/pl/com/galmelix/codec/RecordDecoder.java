/*
 * Reads the SEQUENCE written by EntryRecord.encode back into an EntryRecord. The constructor
 * builds a positional template once. decode runs that template and copies each element by index
 * into a new record, so the element order here, the indices in decode and the order in encode must
 * stay in step.
 */
package pl.com.galmelix.codec;

import pl.com.galmelix.asn1.KeyValuePair;

public class RecordDecoder implements org.mozilla.jss.asn1.ASN1Template {
    public RecordDecoder() {

        // version (with default), subject, optional issuer, optional serial number,
        // critical flag (default false) and an optional [0] list of entries
        org.mozilla.jss.asn1.INTEGER.Template versionTV = (org.mozilla.jss.asn1.INTEGER.Template) org.mozilla.jss.asn1.INTEGER.getTemplate();
        org.mozilla.jss.asn1.INTEGER versionDefault = new org.mozilla.jss.asn1.INTEGER(EntryRecord.defaultVersion());
        // Because of this default, a missing version decodes as EntryRecord's value 1 rather than
        // as null.
        template.addElement(versionTV, versionDefault);
        template.addElement(KeyValuePair.getDecoder());
        // The two optional elements are told apart by tag: an OBJECT IDENTIFIER fills the issuer
        // slot and an INTEGER fills the serial-number slot.
        template.addOptionalElement(org.mozilla.jss.asn1.OBJECT_IDENTIFIER.getTemplate());
        template.addOptionalElement(org.mozilla.jss.asn1.INTEGER.getTemplate());
        {
            org.mozilla.jss.asn1.BOOLEAN.Template critTV = 
                    org.mozilla.jss.asn1.BOOLEAN.getTemplate();
            org.mozilla.jss.asn1.BOOLEAN critVal = 
                    new org.mozilla.jss.asn1.BOOLEAN(false);
            // Because of this default, element 4 is never null after decoding, which the
            // setCritical call in decode relies on.
            template.addElement(critTV, critVal);
        }
        {
            org.mozilla.jss.asn1.SEQUENCE.OF_Template seq =
                    new org.mozilla.jss.asn1.SEQUENCE.OF_Template(org.mozilla.jss.pkix.cert.Extension.getTemplate());
            // Entries are read only under context tag [0], and each is parsed with the Extension
            // template.
            template.addOptionalElement(new org.mozilla.jss.asn1.Tag(0L), seq);
        }
    }
    
    org.mozilla.jss.asn1.SEQUENCE.Template template = new org.mozilla.jss.asn1.SEQUENCE.Template();

    @Override
    public boolean tagMatch(org.mozilla.jss.asn1.Tag tag) {
        return EntryRecord.TAG.equals(tag);
    }

    @Override
    public org.mozilla.jss.asn1.ASN1Value decode(java.io.InputStream istream) throws org.mozilla.jss.asn1.InvalidBERException, java.io.IOException {
        return decode(EntryRecord.TAG, istream);
    }

    @Override
    public org.mozilla.jss.asn1.ASN1Value decode(
            org.mozilla.jss.asn1.Tag tag,
            java.io.InputStream istream) throws org.mozilla.jss.asn1.InvalidBERException, java.io.IOException {
        org.mozilla.jss.asn1.SEQUENCE seq = 
                (org.mozilla.jss.asn1.SEQUENCE)template.decode(tag, istream);

        // Indices follow the template: 0 version, 1 subject, 2 issuer, 3 serial number, 4
        // critical, 5 entries. Absent optional elements come back as null.
        KeyValuePair subject = (KeyValuePair) seq.elementAt(1);
        EntryRecord record = new EntryRecord(subject);
        {
            Object o = seq.elementAt(0);
            record.setVersion((org.mozilla.jss.asn1.INTEGER) o);
            o = seq.elementAt(2);
            if (o != null) {
                record.setIssuer((org.mozilla.jss.asn1.OBJECT_IDENTIFIER)o);
            }
            o = seq.elementAt(3);
            if (o != null) {
                record.setSerialNumber((org.mozilla.jss.asn1.INTEGER)o);
            }
            o =  seq.elementAt(4);
            record.setCritical((org.mozilla.jss.asn1.BOOLEAN)o);
            o = seq.elementAt(5);
            // When no [0] list was present, the record keeps the empty list its constructor
            // created.
            if (o != null) {
                record.setEntries((org.mozilla.jss.asn1.SEQUENCE)o);
            }
            
        }
        return record;
    }        
}
