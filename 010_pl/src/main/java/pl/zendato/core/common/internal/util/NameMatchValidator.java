/*
 * Validates that an element's namespace URI and local name both equal, by string value, those the
 * given ElementProxy declares. Otherwise it throws an XMLSecurityException holding the actual and
 * expected names.
 */
package pl.zendato.core.common.internal.util;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.utils.ElementProxy;
import org.w3c.dom.Element;

import pl.dorroria.elements.AbstractElementValidator;

public class NameMatchValidator extends AbstractElementValidator{

	
	@Override
	public void validateElement(ElementProxy matcherType, Element el) throws XMLSecurityException{
		String exName = matcherType.getBaseLocalName();
		String exNs = matcherType.getBaseNamespace();
		
		String n = el.getLocalName();
		String ns = el.getNamespaceURI();
		
		// exNs is the receiver, so a proxy with a null base namespace throws NullPointerException
		// here. An element with a null namespace simply fails the match. For example, {urn:a}x
		// checked against {urn:a}y fails on the name test and throws.
		if(exNs.equals(ns)==false || exName.equals(n)==false)
			throw new XMLSecurityException(errorFormat,new Object[]{ns+""+n,exNs+""+exName});
	}
	
	private static final String errorFormat  = new String(new char[] {
		
			}).intern();
}
