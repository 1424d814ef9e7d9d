/*
 * Holds three protected fields that start out null: an endpoint URI, a GMTTime attachment and an
 * ElementNode handler. Each has a plain getter and setter, and subclasses can reach the fields
 * directly.
 */
package pl.com.galmelix.xml.model;

import java.net.URI;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.tasks.GMTTime;

public class ExtendedEnvelope extends XmlNodeBase
{
	protected URI endpoint = null;
	protected GMTTime attachment = null;
	protected ElementNode handler = null;
	
	public GMTTime getAttachment()
	{
		return attachment;
	}
	
	public void setAttachment(GMTTime value)
	{
		this.attachment = value;
	}
	
	public ElementNode getHandler()
	{
		return handler;
	}
	
	public void setHandler(ElementNode value)
	{
		this.handler = value;
	}
	
	public URI getEndpoint()
	{
		return endpoint;
	}
	
	public void setEndpoint(URI value)
	{
		this.endpoint = value;
	}

}
