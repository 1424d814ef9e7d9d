/*
 * Abstract contract for adapters that sign and verify data and list the certificates in a
 * signature, all returning ErrorInfo instead of throwing. Each operation comes in a URI form and a
 * stream form. The class also holds encryption properties, an error wrapper, a password container
 * and a progress listener. It does not extend AdapterBase, but its progress methods read
 * AdapterBase's static state to decide whether to skip the listener.
 */
package pl.com.galmelix.crypto.library.adapters;

import java.net.URI;
import java.util.List;

import pl.com.galmelix.crypto.library.interfaces.IProgressListener;
import pl.com.galmelix.crypto.library.properties.EncryptionProperties;
import pl.com.galmelix.crypto.library.wrappers.Attribute2;
import pl.com.galmelix.crypto.library.wrappers.ErrorInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.xml.NodeBase;

public abstract class SignatureAdapter {

  protected EncryptionProperties properties;
  protected ErrorInfo wrapper=null;

  public SignatureAdapter() {}

  public void setWrapper(ErrorInfo wrapper) {
    this.wrapper = wrapper;
  }
  
  protected PasswordContainer passwordContainer=null;
  private IProgressListener listener=null;

  public void setListener(IProgressListener listener) {
    this.listener = listener;
  }

  /**
   * Skips the listener only when the shared AdapterBase state is non-null and no listener was set.
   */
  protected void reportStart(int id) {
    int state[]=AdapterBase.getState();
    if (null != state && null == listener) return;
    listener.reportStart(id);
  }

  protected void reportEnd(int id) {
    int state[]=AdapterBase.getState();
    if (null != state && null == listener) return;
    listener.reportEnd(id);
  }

  /**
   * uriFrom names the data to read and uriTo the place to write the signed or verified output;
   * failures come back inside the returned ErrorInfo.
   */
  abstract public ErrorInfo signUris(URI uriFrom, URI uriTo);
  abstract public ErrorInfo verifyUris(URI uriFrom, URI uriTo);

  /**
   * Stream versions of signUris and verifyUris, reading from a transport resource and writing to
   * an output target.
   */
  abstract public ErrorInfo signStreams(TransportResource inputFileResource, OutputData outputFileUri);
  abstract public ErrorInfo verifyStreams(TransportResource inputFileResource, OutputData outputFileUri);

  /**
   * Unlike the sign and verify calls, the certificate listing methods report failure by throwing.
   */
  abstract public List<Attribute2> listCertificatesFromUri(URI sigUri) throws Exception;
  abstract public List<Attribute2> listCertificatesFromStream(TransportResource sigData) throws Exception;

  public PasswordContainer getPasswordContainer() {
    return passwordContainer;
  }

  public void setPasswordContainer(PasswordContainer passwordContainer) {
    this.passwordContainer = passwordContainer;
  }


}
