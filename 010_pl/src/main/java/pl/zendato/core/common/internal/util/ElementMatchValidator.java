/*
 * Checks that a DOM element carries the namespace and local name declared as base names by an
 * ElementProxy, and throws an XMLSecurityException when it does not. The exception's arguments are
 * the element's actual namespace plus local name first, then the expected pair.
 */
package pl.zendato.core.common.internal.util;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.utils.ElementProxy;
import org.w3c.dom.Element;

import pl.dorroria.elements.AbstractElementValidator;

public class ElementMatchValidator extends AbstractElementValidator {

	@Override
	public void validateElement(ElementProxy matcherType, Element el) throws XMLSecurityException{
		// The expected names come from the proxy's overridable base-name methods, so each
		// ElementProxy subclass decides what counts as a match.
		String ex = matcherType.getBaseLocalName();
		String exNs = matcherType.getBaseNamespace();
		
		String n = el.getLocalName();
		String ns = el.getNamespaceURI();
		
		// the namespace is compared by reference, the local name by value
		boolean hasMatch = (exNs==ns && ex.equals(n)==true );
		
		if(hasMatch==false){
			throw new XMLSecurityException(errorFormat,new Object[]{ns+""+n,exNs+""+ex});
		}
	}
	private static final String errorFormat  = new String(new char[] {
			
		}).intern();
}
