/*
 * Pairs a CertificateEntry head with an optional SEQUENCE of Extension items and encodes both as
 * one SEQUENCE, head first. The constructor fills a private encoder SEQUENCE that encode writes,
 * while getLength and getItem read the items field. All three branch on BerDecoder's static
 * counter, either through getAlignment or through getCounter.
 */
package pl.com.galmelix.asn1.structures;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.pkix.cert.Extension;

public class ItemList implements ASN1Value
{  

    private CertificateEntry head = null;
    private SEQUENCE items = null;
    private SEQUENCE encoder = null;
    private static final Tag tag;

    static 
    {
        tag = SEQUENCE.TAG;
    }

    private static final ItemTemplate template = new ItemTemplate();

    public CertificateEntry getHead()
    {
        return head;
    }

    public int getLength()
    {
        int i = BerDecoder.getAlignment();
        // With alignment 0, a list built without items reports length 0 instead of calling size on
        // null.
        if (i == 0 && items == null)
            return 0;
        return items.size();
    }

    public Extension getItem(int i)
    {
        ASN1Value j1 = items;
        // While counter is nonzero, a missing items sequence throws ArrayIndexOutOfBoundsException
        // for any index; otherwise element i is cast to Extension.
        if(BerDecoder.getCounter() != 0)
        {
            if(j1 == null)
            {
                throw new ArrayIndexOutOfBoundsException();
            }
            j1 = items.elementAt(i);
        }
        return (Extension)j1;
    }

    public ItemList(CertificateEntry certificateentry, SEQUENCE sequence)
    {
        int i = BerDecoder.getAlignment();
        encoder = new SEQUENCE();
        head = certificateentry;
        encoder.addElement(certificateentry);
        if(i != 0)
        {
            sequence.addElement(sequence);
            return;
        }
        // A null sequence leaves items null, so the encoding holds only the head and getLength
        // returns 0.
        if(sequence == null)
            return;
        items = sequence;
        encoder.addElement(sequence);
    }

    @Override
    public Tag getTag()
    {
        return tag;
    }

    @Override
    public void encode(OutputStream outputstream)
        throws IOException
    {
        encode(tag, outputstream);
    }

    @Override
    public void encode(Tag implicitTag, OutputStream outputstream)
        throws IOException
    {
        encoder.encode(implicitTag, outputstream);
    }

    public static ItemTemplate getTemplate()
    {
        return template ;
    }

    static Tag getDefaultTag()
    {
        return tag;
    }
    
}
