package pl.zendato.core.common.internal.util;

import org.w3c.dom.Element;

import pl.dorroria.toolkit.base.core.exceptions.XmlException;

public class ElementMatchValidator extends ElementValidator {

	@Override
	public void validate(StateFlags matcherType, Element el) throws XmlException{
		String ex = matcherType.getLocalName();
		String exNs = matcherType.getNamespaceUri();
		
		String n = el.getLocalName();
		String ns = el.getNamespaceURI();
		
		// the namespace is compared by reference, the local name by value
		boolean hasMatch = (exNs==ns && ex.equals(n)==true );
		
		if(hasMatch==false){
			throw new XmlException(errorFormat,new Object[]{ns+""+n,exNs+""+ex});
		}
	}
	private static final String errorFormat  = new String(new char[] {
			
		}).intern();
}
