package pl.com.galmelix.crypto.library.adapters;

import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider2;

/**
 * Adds to AdapterBase what a verifying adapter needs: verifying properties, a result wrapper and a
 * CryptoProvider2, each set through its own setter. It also keeps a message and code pair for
 * subclasses.
 */
public class VerifyingAdapter2 extends AdapterBase {

  protected VerifyingProperties verifyingProperties;
  protected VerifyingResultWrapper verifyingResult=null;

  /**
   * Until setMessageAndCode runs, getMessage returns an empty string and getCode returns -1.
   */
  protected String message="";
  protected int code=-1;

  protected CryptoProvider2 provider;

  protected void setMessageAndCode(String message, int code) {
    this.code = code;
    this.message = message;
  }

  public void setVerifyingResult(VerifyingResultWrapper verifyingResult) {
    this.verifyingResult = verifyingResult;
  }

  public void setVerifyingProperties(VerifyingProperties verifyingProperties) {
    this.verifyingProperties = verifyingProperties;
  }

  public void setProvider(CryptoProvider2 provider) {
    this.provider = provider;
  }

  protected String getMessage() {return message;}
  protected int getCode() {return code;}
}
