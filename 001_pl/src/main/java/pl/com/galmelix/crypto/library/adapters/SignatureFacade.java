/*
 * Offers signing, verification and certificate listing over URIs and streams by forwarding each
 * call to a SignatureAdapterImpl that it creates and owns. The EncryptionProperties are stored
 * directly on the delegate. Each sign or verify call first installs a fresh ErrorInfo wrapper, so
 * results do not carry over between calls.
 */
package pl.com.galmelix.crypto.library.adapters;

import java.net.URI;
import java.util.List;

import pl.com.galmelix.crypto.library.interfaces.ProgressListener;
import pl.com.galmelix.crypto.library.properties.EncryptionProperties;
import pl.com.galmelix.crypto.library.wrappers.Attribute2;
import pl.com.galmelix.crypto.library.wrappers.ErrorInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.impl.signing.SignatureAdapterImpl;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.transport.OutputData;

public class SignatureFacade extends BaseAdapter {
   
   private SignatureAdapter delegate = null;
   
   public SignatureFacade(EncryptionProperties settings, PasswordContainer container) {
     this.delegate = new SignatureAdapterImpl();
     this.delegate.properties = settings;
     this.delegate.setPasswordContainer(container);
   }
   
   /**
    * properties stays null here, so setSettings must be called before signFiles, verifyFiles,
    * signStream or verifyStream, all of which dereference it.
    */
   public SignatureFacade(PasswordContainer container) {
     this.delegate = new SignatureAdapterImpl();
     this.delegate.properties = null;
     this.delegate.setPasswordContainer(container);
   }
   
   public void setSettings(EncryptionProperties settings)
   {
     this.delegate.properties = settings;
   }
   
   public void setProgressListener(ProgressListener listener)
   {
	   // Registered on both the delegate and this facade, so progress reported by either reaches
	   // the listener.
	   this.delegate.setListener(listener);
	   setListener(listener);
   }
   
   public ErrorInfo signFiles(URI dataUri, URI outputUri)
   {
     // The locations are written into the shared properties object and stay there for later calls
     // until overwritten.
     this.delegate.properties.setDataLocation(dataUri);
     this.delegate.properties.setOutputLocation(outputUri);
     this.delegate.setWrapper(new ErrorInfo());
     return this.delegate.signUris(dataUri, outputUri);
   }
   
   public ErrorInfo verifyFiles(URI dataUri, URI outputUri)
   {
     this.delegate.properties.setDataLocation(dataUri);
     this.delegate.properties.setOutputLocation(outputUri);
     this.delegate.setWrapper(new ErrorInfo());
     
     return this.delegate.verifyUris(dataUri, outputUri);
   }

   public ErrorInfo signStream(TransportResource source, OutputData sink)
   {
     this.delegate.setWrapper(new ErrorInfo());
     // A new PublicProvider replaces any earlier one on every stream call.
     this.delegate.properties.setProvider(new PublicProvider());
     
     return this.delegate.signStreams(source, sink);
   }
   
   public ErrorInfo verifyStream(TransportResource source, OutputData sink)
   {
     this.delegate.setWrapper(new ErrorInfo());
     this.delegate.properties.setProvider(new PublicProvider());
     
     return this.delegate.verifyStreams(source, sink);
   }
   
   /**
    * Exceptions from the delegate pass through unchanged; no ErrorInfo wrapper is installed for
    * listing.
    */
   public List<Attribute2> readSignatures(URI uri) throws Exception
   {
     return this.delegate.listCertificatesFromUri(uri);
   }
   
   public List<Attribute2> readSignaturesFromStream(TransportResource source) throws Exception
   {
     return this.delegate.listCertificatesFromStream(source);
   }
}
