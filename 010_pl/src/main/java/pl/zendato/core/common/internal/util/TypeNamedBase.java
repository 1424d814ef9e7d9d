package pl.zendato.core.common.internal.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import pl.dorroria.toolkit.base.core.exceptions.XmlException;

public abstract class TypeNamedBase extends StateFlags{

	public TypeNamedBase(Document doc) {
		super(doc);
	}
	
	public TypeNamedBase(Element el, String label) throws XmlException{
		super(el,label);
	}
	
	@Override
	public final String getNamespaceUri(){return typeName;}
	private static final String typeName = new String(new char[] {
		}).intern();
	
}
