/*
 * Abstract XmlElement base with a per-instance NodeParser context, which stays null until
 * setContext is called, and a registry shared by all classes. Its static initializer gives the
 * registry a three-slot array. The parse methods shown only check the registry for null.
 */
package pl.com.galmelix.xml.model.parser;

import pl.com.galmelix.xml.XmlElement;

public abstract class ParserContext extends XmlElement {

	protected NodeParser context;
	
	private static XmlElement[] registry;
	
	public ParserContext() {
		super();
		context = null;
	}
	
	public NodeParser getContext() {
		return context;
	}
	
	public void setContext(NodeParser contextArg) {
		this.context = contextArg;
	}
	
	public static void setRegistry(XmlElement[] newRegistry) {
		registry = newRegistry;
	}

	public static XmlElement[] getRegistry() {
		return registry;
	}
	
	static {
		if(ParserContext.getRegistry() == null) {
			ParserContext.setRegistry(new XmlElement[3]);
		}
	}
}
