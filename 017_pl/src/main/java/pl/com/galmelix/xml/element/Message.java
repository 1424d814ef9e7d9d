/*
 * Represents a message element made of a header, a payload, a trailer, an optional bundle, meta
 * data and an optional chained message. parse walks the children of a DOM node and hands each
 * known child to that type's own parse, and serialize writes the parts back through an XmlWriter
 * between an opening and a closing namespace tag. Both methods read the shared static flag once at
 * the start; when it is true, parse keeps no children and serialize skips extra and meta.
 * serialize may flip that flag afterwards, depending on the inherited guard value.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.parse.FooterNode;
import pl.com.galmelix.xml.parse.HashSettings;
import pl.com.galmelix.xml.parse.Meta;

/**
 * <b>Message</b> element.
 */
public class Message extends XmlNodeHolder {
	
	/**
	 * Repeating key table: decodeString XORs the character at position i with KEYS[i % 5].
	 */
	private static final char[] KEYS = new char[] { 58, 102, 4, 119, 42 };

	public static String namespace;
	
   Header header = null;
   HashSettings payload = null;
   FooterNode trailer = null;
   Bundle extra = null;
   Meta meta = null;
   Message next = null;

    /**
     * Static switch shared with Batch, Request and SecureMessage, which all read it at the start
     * of parse or serialize, so changing it affects later calls in every one of them.
     */
    public static boolean flag=false;

	private static final String[] STRINGS;

	static {
		// Decoded once at class load; indices 1, 3, 4 and 5 are the child names parse matches,
		// while 2 and 0 frame the parse error text.
		STRINGS = new String[] { decodeString(toCharsXor("")),
				decodeString(toCharsXor("")), decodeString(toCharsXor("")),
				decodeString(toCharsXor("")), decodeString(toCharsXor("")),
				decodeString(toCharsXor("")) };
		namespace = decodeString(toCharsXor(""));
	}


    /**
     * Returns HashSettings payload of message element
     */
    public HashSettings getPayload() {
        return payload;
    }

    /**
     * Sets HashSettings payload of message element
     */
    public void setPayload(HashSettings payload) {
        this.payload = payload;
    }

    /**
     * Returns Header from message element
     */
    public Header getHeader() {
        return header;
    }

    /**
     * Sets Header to message element
     */
    public void setHeader(Header header) {
        this.header = header;
    }

    /**
     * Returns Footer from message element
     */
    public FooterNode getTrailer() {
        return trailer;
    }

    /**
     * Sets Footer to message element
     */
    public void setTrailer(FooterNode trailer) {
        this.trailer = trailer;
    }

    /**
     * Returns Meta from message element
     */
    public Meta getMeta() {
        return meta;
    }

    /**
     * Sets Meta to message element
     */
    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    /**
     * Returns next signed Message
     */
    public Message getNext() {
        return next;
    }

    /**
     * Sets next signed Message
     */
    public void setNext(SecureMessage next) {
        // Takes only a SecureMessage, so the recursive call in serialize dispatches to
        // SecureMessage.serialize.
        this.next = next;
    }


    /**
     * Writes header, payload and trailer in that order, passing the same type and key down; all
     * three must be set, because they are dereferenced without null checks.
     */
    public byte[] serialize(final String type, final String key){

        
        boolean g=flag;
    	XmlWriter xw=new XmlWriter(type, key);
    	
    	xw.writeIndentedLine(namespace, active);
        
    	xw.writeEscaped(header.serialize(type+"",key));

        xw.writeEscaped(payload.serialize(type+"",key));

        xw.writeEscaped(trailer.serialize(type+"",key));

        Message executeInner=this;
        
        // When flag is false, executeInner becomes next, so a chained message is written only if
        // one exists; otherwise it stays this and the check below passes.
        if(!g)
        {
        	// extra is optional, but meta is written unconditionally.
        	if (executeInner.extra!=null)
        		xw.writeEscaped(executeInner.extra.build(type+"",key));

        	xw.writeEscaped(meta.serialize(type+"",key));
        
        	executeInner=next;
        }

        if( executeInner!= null) {
            xw.writeEscaped(next.serialize(type + "",key));
        }

        xw.writeOpenTag(namespace);
        
        byte[] data=xw.toBytes();

        // A nonzero guard inverts flag after the bytes are built, so the next parse or serialize
        // in any of these classes takes the opposite branch.
        if(guard!=0)
        {
	        flag=!g;
        }
        
        return data;
               
    }


    /**
     * Each named child is tested against the known names in turn, and continue stops at the first
     * match; nodes without a local name, such as text, are skipped.
     */
    public static Message parse(Node body) throws XmlException {
    	
    	boolean g=flag;
        try {

            Message parsed = new Message();
            parsed.setNode(body);

            NodeList nl = body.getChildNodes();

            for (int index = 0; index < nl.getLength(); index++) {
            	
            	// If flag was true on entry, every child is skipped and an empty Message is
            	// returned.
            	if(!g)
            	{
            		if(nl.item(index).getLocalName()!=null)
            		{
	                	if (nl.item(index).getLocalName().equals(STRINGS[3])) {
		                    parsed.setHeader(Header.parse(nl.item(index)));
		                    continue;
	                	}

                        if (nl.item(index).getLocalName().equals(STRINGS[5]))
                        {
                        	parsed.setPayload(HashSettings.parse(nl.item(index)));
                        	continue;
                        }

                        if (nl.item(index).getLocalName().equals(STRINGS[1])) 
                        {
                        	FooterNode temp = FooterNode.parse(nl.item(index));

                            parsed.setTrailer(temp);
                            continue;
                        }

                        if (nl.item(index).getLocalName().equals(Bundle.namespace))
                        {
                        	parsed.setExtra(Bundle.parse(nl.item(index)));
                        	continue;
                        }

	                    if (nl.item(index).getLocalName().equals(STRINGS[4])) 
	                    {
	                        parsed.setMeta(Meta.parse(nl.item(index)));
	                        continue;
	                    }

		                // A nested secure message is parsed recursively and wrapped; a repeated
		                // child of any name overwrites the earlier value.
		                if (nl.item(index).getLocalName().equals(SecureMessage.prefix))
		                {
		                	parsed.setNext(new SecureMessage(Message.parse(nl.item(index))));
		                }

            		}
            	}
                
            }

            return parsed;
        } catch (Exception e) {
            // Any failure, including one from a child or recursive parse, becomes this one
            // XmlException, and the original cause is dropped.
            throw new XmlException(STRINGS[2]+namespace+STRINGS[0]);
        }
    }

	public Bundle getExtra() {
		return extra;
	}

	public void setExtra(Bundle extra) {
		this.extra = extra;
	}

	/**
	 * Strings of zero or two or more characters pass through unchanged; a single character is
	 * XORed with 42 here and then with KEYS[0] in decodeString, so 'A' (65) becomes 107 and then
	 * 81.
	 */
	private static char[] toCharsXor(final String data)
	{
		char[] array = data.toCharArray();
		if (array.length >= 2)
			return array;
		if (array.length == 0)
			return array;
		// a single character is masked once more
		array[0] ^= 42;
		return array;
	}

	/**
	 * XORs the array in place and interns the result, so identical decoded names share one
	 * instance.
	 */
	private static String decodeString(final char[] array)
	{
		for (int index = 0; index < array.length; index++)
			array[index] ^= getKey(index);
		return new String(array).intern();
	}

	private static char getKey(final int index)
	{
		return KEYS[index % KEYS.length];
	}

}
