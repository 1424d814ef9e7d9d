/*
 * Serializes a signature element to bytes through XmlWriter by writing the prefixed name. When the
 * class-wide phase is 0, it also writes the escaped prefix text and an open tag. Every encode
 * method and getTextValue read that static phase, so setPhase changes all instances at once.
 */
package pl.com.galmelix.xml.algorithm;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public abstract class AbstractSignatureElement extends XmlNodeBase { 
  
  protected String prefix = null;
  boolean checked = false;	
	
	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}	

	protected byte[] encodeSegment(String ns, String newLine, String encoding) {
              int i = getPhase();
	    XmlWriter writer = new XmlWriter(newLine, encoding);
	    writer.writePrefixed(ns, valid);
	    if (i == 0) 
		{
		    if (prefix != null)
			writer.writeEscaped(prefix);
		    writer.writeOpenTag(ns);
		}
	    
	    return writer.getOutput();
	}

	/**
	 * The prefix parameter shadows the field: it only builds the tag name, while this.prefix
	 * supplies the escaped text.
	 */
	protected byte[] encodeSegmentWithName(String prefix, String name, String newLine, String encoding) {
              int i = getPhase();
	    XmlWriter writer = new XmlWriter(newLine, encoding);
	    writer.writePrefixed(prefix+name, valid);
	    if (i == 0) {
		if (this.prefix != null)
		    writer.writeEscaped(this.prefix);
		writer.writeOpenTag(prefix+name);
	    }
	    
	    return writer.getOutput();
	}

	public static String getTextValue(Node node) {
              // With a nonzero phase the null check is skipped and getNodeValue is called
              // directly.
              int i = getPhase();
              String value = i == 0?((node == null)?"":node.getNodeValue()):node.getNodeValue();
	    return value;
	}

	  private static int phase;

	  /**
	   * At class load phase is still 0, so probe returns 0x6d, the test fails and phase stays 0.
	   */
	  static 
	  {
		  if (probe()  == 0) 
			  setPhase(0x60);
	  }

	  public static void setPhase(int phase) 
	  {
	    AbstractSignatureElement.phase = phase;
	  } 

	  public static int getPhase() 
	  {
	    return phase;
	  }

	  public static int probe() 
	  {
	    return getPhase() == 0 ? 0x6d : 0x0;
	  } 


}
