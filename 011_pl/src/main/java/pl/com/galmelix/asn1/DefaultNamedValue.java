/*
 * Subclass of NamedValue that adds nothing: it builds the same OID-plus-optional-value sequence
 * through the parent constructor.
 */
package pl.com.galmelix.asn1;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.ANY;

public class DefaultNamedValue extends NamedValue
{
   public DefaultNamedValue(OBJECT_IDENTIFIER tag,ANY value) {
       super(tag,value);
   }
}
