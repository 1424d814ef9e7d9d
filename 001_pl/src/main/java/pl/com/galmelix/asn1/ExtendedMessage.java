package pl.com.galmelix.asn1;

import org.mozilla.jss.asn1.e;

public class ExtendedMessage extends Message 
{
    public ExtendedMessage(org.mozilla.jss.asn1.R header, e trailer) 
    {
        super(header, trailer);
    }
}
