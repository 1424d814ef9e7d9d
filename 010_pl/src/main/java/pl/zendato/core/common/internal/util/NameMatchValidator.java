package pl.zendato.core.common.internal.util;

import org.w3c.dom.Element;

import pl.dorroria.toolkit.base.core.exceptions.XmlException;

public class NameMatchValidator extends ElementValidator{

	
	@Override
	public void validate(StateFlags matcherType, Element el) throws XmlException{
		String exName = matcherType.getLocalName();
		String exNs = matcherType.getNamespaceUri();
		
		String n = el.getLocalName();
		String ns = el.getNamespaceURI();
		
		if(exNs.equals(ns)==false || exName.equals(n)==false)
			throw new XmlException(errorFormat,new Object[]{ns+""+n,exNs+""+exName});
	}
	
	private static final String errorFormat  = new String(new char[] {
		
			}).intern();
}
