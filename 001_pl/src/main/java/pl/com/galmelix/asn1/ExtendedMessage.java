/*
 * Adds no behaviour of its own; construction, encoding and tagging all come from Message.
 */
package pl.com.galmelix.asn1;

import org.mozilla.jss.asn1.ANY;

public class ExtendedMessage extends Message 
{
    public ExtendedMessage(org.mozilla.jss.asn1.OBJECT_IDENTIFIER header, ANY trailer) 
    {
        super(header, trailer);
    }
}
