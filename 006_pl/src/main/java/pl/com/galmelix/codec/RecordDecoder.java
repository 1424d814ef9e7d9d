package pl.com.galmelix.codec;

/**
 * Decodes the sequence written by EntryRecord, with the fields in the same order.
 */
public class RecordDecoder implements org.mozilla.jss.asn1.h {
    public RecordDecoder() {

        // version (with default), subject, optional issuer, optional serial number,
        // critical flag (default false) and an optional [0] list of entries
        org.mozilla.jss.asn1.P versionTV = (org.mozilla.jss.asn1.P) org.mozilla.jss.asn1.ay.d();
        org.mozilla.jss.asn1.ay versionDefault = new org.mozilla.jss.asn1.ay(EntryRecord.defaultVersion());
        // An absent version decodes as a copy of the default value, so position 0 is never null.
        template.a(versionTV, versionDefault);
        template.a(BlockKind.getDecoder());
        template.b(org.mozilla.jss.asn1.T.e());
        template.b(org.mozilla.jss.asn1.ay.d());
        {
            org.mozilla.jss.asn1.p critTV = 
                    org.mozilla.jss.asn1.o.b();
            org.mozilla.jss.asn1.o critVal = 
                    new org.mozilla.jss.asn1.o(false);
            // An absent critical flag decodes as false, so position 4 is never null and
            // setCritical always receives a value.
            template.a(critTV, critVal);
        }
        {
            org.mozilla.jss.asn1.Z seq =
                    new org.mozilla.jss.asn1
                    .Z(org.mozilla.jss.d.a.f.d());
            // The entry list is optional under tag [0], so position 5 may be null and the empty
            // list from the constructor is kept.
            template.b(new org.mozilla.jss.asn1.ai(0L), seq);
        }
    }
    
    org.mozilla.jss.asn1.aa template = new org.mozilla.jss.asn1.aa();

    @Override
    public boolean a(org.mozilla.jss.asn1.ai tag) {
        return EntryRecord.TAG.equals(tag);
    }

    @Override
    public org.mozilla.jss.asn1.j a(java.io.InputStream istream) throws org.mozilla.jss.asn1.InvalidBERException, java.io.IOException {
        return a(EntryRecord.TAG, istream);
    }

    @Override
    public org.mozilla.jss.asn1.j a(
            org.mozilla.jss.asn1.ai tag,
            java.io.InputStream istream) throws org.mozilla.jss.asn1.InvalidBERException, java.io.IOException {
        org.mozilla.jss.asn1.ad seq = 
                (org.mozilla.jss.asn1.ad)template.a(tag, istream);

        // Positions follow the template order: 0 version, 1 subject, 2 issuer, 3 serial, 4
        // critical, 5 entries.
        BlockKind subject = (BlockKind) seq.a(1);
        EntryRecord record = new EntryRecord(subject);
        {
            Object o = seq.a(0);
            record.setVersion((org.mozilla.jss.asn1.ay) o);
            o = seq.a(2);
            if (o != null) {
                record.setIssuer((org.mozilla.jss.asn1.T)o);
            }
            o = seq.a(3);
            if (o != null) {
                record.setSerialNumber((org.mozilla.jss.asn1.ay)o);
            }
            o =  seq.a(4);
            record.setCritical((org.mozilla.jss.asn1.o)o);
            o = seq.a(5);
            if (o != null) {
                record.setEntries((org.mozilla.jss.asn1.ad)o);
            }
            
        }
        return record;
    }        
}
