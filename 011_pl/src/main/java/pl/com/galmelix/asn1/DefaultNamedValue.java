package pl.com.galmelix.asn1;

import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.e;

public class DefaultNamedValue extends NamedValue
{
   public DefaultNamedValue(T tag,e value) {
       super(tag,value);
   }
}
