package pl.com.galmelix.asn1.structures;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.d.a.f;

public class ItemList implements j
{  

    private CertificateEntry head = null;
    private ad items = null;
    private ad encoder = null;
    private static final ai tag;

    static 
    {
        tag = ad.e;
    }

    private static final ItemTemplate template = new ItemTemplate();

    public CertificateEntry getHead()
    {
        return head;
    }

    public int getLength()
    {
        int i = BerDecoder.getAlignment();
        if (i == 0 && items == null)
            return 0;
        return items.a_4();
    }

    public f getItem(int i)
    {
        j j1 = items;
        if(BerDecoder.getCounter() != 0)
        {
            if(j1 == null)
            {
                throw new ArrayIndexOutOfBoundsException();
            }
            j1 = items.a(i);
        }
        return (f)j1;
    }

    public ItemList(CertificateEntry certificateentry, ad sequence)
    {
        int i = BerDecoder.getAlignment();
        encoder = new ad();
        head = certificateentry;
        encoder.a(certificateentry);
        if(i != 0)
        {
            sequence.a(sequence);
            return;
        }
        if(sequence == null)
            return;
        items = sequence;
        encoder.a(sequence);
    }

    @Override
    public ai a_3()
    {
        return tag;
    }

    @Override
    public void a(OutputStream outputstream)
        throws IOException
    {
        a(tag, outputstream);
    }

    @Override
    public void a(ai implicitTag, OutputStream outputstream)
        throws IOException
    {
        encoder.a(implicitTag, outputstream);
    }

    public static ItemTemplate getTemplate()
    {
        return template ;
    }

    static ai getTag()
    {
        return tag;
    }
    
}
