package pl.com.galmelix.xml.dom;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.document.UnsignedSignatureInfo;

/**
 * Base class holding a handler and a string table shared by all subclasses.
 */
public abstract class ParserBase extends XmlNodeBase {

	
	private static String[] stringTable = null;
	
  static {
	if (getStringTable()!=null) {
	  setStringTable(new String[2]);
	}
  }
  
  /**
   * Handler associated with this element.
   */
  protected UnsignedSignatureInfo handler = null;
  
  /**
   * Gets handler associated with current element.
   * @return handler, or null if none was set
   */
  public UnsignedSignatureInfo getHandler() {
    return handler;
  }

  /**
   * Sets handler for current element.
   * @param handler object to be used as handler.
   */
  public void setHandler(UnsignedSignatureInfo handler) {
    this.handler = handler;
  }

public static void setStringTable(String[] stringTable) {
	ParserBase.stringTable = stringTable;
}

public static String[] getStringTable() {
	return stringTable;
}
}
