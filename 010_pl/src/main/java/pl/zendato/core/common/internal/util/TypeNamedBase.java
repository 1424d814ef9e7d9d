/*
 * Abstract ElementProxy base that fixes the namespace to a class constant, and subclasses cannot
 * change it. It passes either a Document or an existing Element with label straight to
 * ElementProxy.
 */
package pl.zendato.core.common.internal.util;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.utils.ElementProxy;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class TypeNamedBase extends ElementProxy{

	public TypeNamedBase(Document doc) {
		super(doc);
	}
	
	public TypeNamedBase(Element el, String label) throws XMLSecurityException{
		super(el,label);
	}
	
	/**
	 * Final, so every subclass reports this same namespace to any caller comparing base names.
	 */
	@Override
	public final String getBaseNamespace(){return typeName;}
	private static final String typeName = new String(new char[] {
		}).intern();
	
}
