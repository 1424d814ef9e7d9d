/*
 * Base class for adapters that carries a password container, a certificate-info wrapper factory
 * and an optional progress listener for subclasses. It also keeps one static NodeBase array that
 * every adapter reads and any caller may replace. reportStart and reportEnd pass a step id on to
 * the listener.
 */
package pl.com.galmelix.crypto.library.adapters;

import pl.com.galmelix.crypto.library.interfaces.IProgressListener;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.xml.NodeBase;

public abstract class AdapterBase {

  protected PasswordContainer passwordContainer=null;

  private IProgressListener listener=null;

  public void setListener(IProgressListener listener) {
    this.listener = listener;
  }

  /**
   * Returns early only when the shared state is non-null and no listener is set; while the shared
   * state is null the listener is called whatever it holds.
   */
  protected void reportStart(int id) {
    NodeBase state[]=getState();
    if (null != state && null == listener) return;
    listener.reportStart(id);
  }

  protected void reportEnd(int id) {
    NodeBase state[]=getState();
    if (null != state && null == listener) return;
    listener.reportEnd(id);
  }

  public PasswordContainer getPasswordContainer() {
    return passwordContainer;
  }

  public void setPasswordContainer(PasswordContainer passwordContainer) {
    this.passwordContainer = passwordContainer;
  }

  protected CertificateInfoWrapperFactory certificateInfoWrapperFactory = null;

  // Shared static state, created on class load when absent.
  private static NodeBase state[];
  static {
    // The static field has no initializer, so at class load this always installs a fresh
    // three-slot array; setState later swaps it for all adapters at once.
    if (null == getState()) setState(new NodeBase[3]);
  }

  public void setCertificateInfoWrapperFactory(CertificateInfoWrapperFactory certificateInfoWrapperFactory) {
    this.certificateInfoWrapperFactory = certificateInfoWrapperFactory;
  }

  public static void setState(NodeBase state[]) {
    AdapterBase.state = state;
  }

  public static NodeBase[] getState() {
    return state;
  }

}
