/*
 * Exception for XML engine failures that always reports code 1200; both constructors pass the
 * message and optional cause to XmlException.
 */
package pl.com.galmelix.xml;


public class XmlEngineException extends XmlException {
   private int code = 1200;
   private static final long serialVersionUID = -3782678832044232375L;

   @Override
   public int getCode() {
      return this.code;
   }

   public XmlEngineException(String message) {
      super(message);
   }

   public XmlEngineException(String message, Throwable th) {
      super(message, th);
   }
}
