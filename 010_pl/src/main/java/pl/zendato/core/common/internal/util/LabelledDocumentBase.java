package pl.zendato.core.common.internal.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import pl.dorroria.toolkit.base.core.exceptions.XmlException;

public abstract class LabelledDocumentBase extends StateFlags{

	protected LabelledDocumentBase(){}
	
	public LabelledDocumentBase(Element el, String rootName) throws XmlException{
		super(el,rootName);
	}
	
	public LabelledDocumentBase(Document doc){
		super();
		
		if(doc==null)
			throw new RuntimeException(labels[0]);
		
		setDocument(doc);
		setElement(DomUtils.createElement(doc, getLocalName()));
	}
	
	@Override
	public String getNamespaceUri(){return docName;}
	private static final String[] labels=new String[]{
			"",
			""
	};
	private static final String docName=labels[1];
	
	
}
