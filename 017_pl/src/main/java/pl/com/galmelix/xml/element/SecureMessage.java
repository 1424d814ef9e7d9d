/*
 * Copies the parts of an existing Message and serializes them under the prefix element name
 * instead of namespace. Message.parse builds one for each child whose name equals prefix and
 * stores it as that message's next.
 */
package pl.com.galmelix.xml.element;

import pl.com.galmelix.xml.XmlWriter;

/**
 * <b>SecureMessage</b> element. 
 */
public class SecureMessage extends Message {
	
	private static final char[] KEYS = new char[] { 2, 91, 85, 72, 61 };

	/**
	 * Decoded without the single-character step that Message applies, then matched against child
	 * names in Message.parse.
	 */
	public static String prefix=decodeString("".toCharArray());

	/**
	 * Copies references, not deep copies; next is not copied, so the new instance has no chained
	 * message until setNext is called.
	 */
	public SecureMessage(Message parent)
	{
		this.setPayload(parent.getPayload());
		this.setHeader(parent.getHeader());
		this.setMeta(parent.getMeta());
		this.setTrailer(parent.getTrailer());
		this.setExtra(parent.getExtra());
		this.setIndex(parent.getIndex());
		this.setNode(parent.getNode());
	}
	
	@Override
	public byte[] serialize(final String type,final String password)
	{		
		
		boolean g=flag;
    	XmlWriter xw=new XmlWriter(type, password);
    	
    	xw.writeIndentedLine(prefix, active);
    	xw.writeEscaped(header.serialize(type+"",password));

        xw.writeEscaped(payload.serialize(type+"",password));

        xw.writeEscaped(trailer.serialize(type+"",password));
        
        Message executeInner=this;
        
        if(!g)
        {
        	if (((SecureMessage)executeInner).extra!=null)
        		xw.writeEscaped(extra.build(type+"",password));

        	xw.writeEscaped(meta.serialize(type+"",password));
        
        	executeInner=next;
        }

        if( executeInner!= null) {
            xw.writeEscaped(next.serialize(type + "",password));
        }

        xw.writeOpenTag(prefix);
        
        byte[] data=xw.toBytes();

        // When flag is true, each call bumps guard, which Message.serialize then checks before
        // inverting flag.
        if(g)
        {
	        guard++;
        }
        
        return data;
	}

	private static String decodeString(final char[] array)
	{
		for (int index = 0; index < array.length; index++)
			array[index] ^= getKey(index);
		return new String(array).intern();
	}

	private static char getKey(final int index)
	{
		return KEYS[index
				% KEYS.length];
	}
}
