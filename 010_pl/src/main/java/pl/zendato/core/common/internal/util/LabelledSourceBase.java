package pl.zendato.core.common.internal.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import pl.dorroria.toolkit.base.core.exceptions.XmlException;

public abstract class LabelledSourceBase extends StateFlags{

	protected LabelledSourceBase(){}
	
	public LabelledSourceBase(Element el, String rootName) throws XmlException{
		super(el,rootName);
	}
	
	
	public LabelledSourceBase(Document doc){
		super();
		
		if(doc==null)
			throw new RuntimeException(labels[0]);
		
		setDocument(doc);
		setElement(DomUtils.createElementNS(doc, getLocalName()));
	}
	
	@Override
	public String getNamespaceUri(){return docName;}
	private static final String[] labels=new String[]{
		"",
		""
	};
	private static final String docName=labels[1];
	
}
