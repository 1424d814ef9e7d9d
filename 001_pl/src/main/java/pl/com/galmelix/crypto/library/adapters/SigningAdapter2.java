/*
 * Adds signing properties and a result wrapper to AdapterBase's password, factory and listener
 * state; the result is set through setSigningResult.
 */
package pl.com.galmelix.crypto.library.adapters;

import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;

public class SigningAdapter2 extends AdapterBase {

  protected SigningProperties signingProperties;
  protected SigningResultWrapper signingResult=null;

  public void setSigningResult(SigningResultWrapper signingResult) {
    this.signingResult = signingResult;
  }
}
