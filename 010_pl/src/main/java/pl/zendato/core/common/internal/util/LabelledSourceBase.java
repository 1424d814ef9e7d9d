/*
 * Abstract ElementProxy base that pins the namespace to a class constant and leaves the local name
 * to subclasses. It either wraps an existing element or, given a non-null Document, creates a
 * fresh element named by the base namespace and local name.
 */
package pl.zendato.core.common.internal.util;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.utils.ElementProxy;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class LabelledSourceBase extends ElementProxy{

	protected LabelledSourceBase(){}
	
	public LabelledSourceBase(Element el, String rootName) throws XMLSecurityException{
		super(el,rootName);
	}
	
	
	public LabelledSourceBase(Document doc){
		super();
		
		if(doc==null)
			throw new RuntimeException(labels[0]);
		
		// This order matters: createElementForFamily needs the document already set. The abstract
		// getBaseLocalName runs before subclass fields are assigned, so overrides should return
		// constants.
		setDocument(doc);
		setElement(createElementForFamily(doc, getBaseNamespace(), getBaseLocalName()));
	}
	
	@Override
	public String getBaseNamespace(){return docName;}
	private static final String[] labels=new String[]{
		"",
		""
	};
	private static final String docName=labels[1];
	
}
