/*
 * Exports batches of pending archive records to a SOAP service, sending each batch with a
 * signature. exportAll queues ArchiveSettings and, unless a run is already in progress, repeatedly
 * asks nextPending for a batch built from settings still in Status.NONE, serializes that batch and
 * passes it to signAndExport. signAndExport fetches a string from the service, signs it as an
 * attached PKCS7 signature through a lazily created SigningAdapter, and submits the Base64
 * signature together with the batch bytes. The parsed reply decides the status recorded on the
 * batch. The cancelRequested flag is polled between steps and cleared whenever it is honored.
 */
package pl.com.galmelix.crypto.library.adapters;

import java.io.File;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.ServiceException;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.XMLType;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.archive.Credentials;
import pl.com.galmelix.crypto.library.archive.SettingsXmlHandler;
import pl.com.galmelix.crypto.library.archive.ArchiveBuilder;
import pl.com.galmelix.crypto.library.archive.ArchiveEntry;
import pl.com.galmelix.crypto.library.archive.ArchiveSettings;
import pl.com.galmelix.crypto.library.archive.Status;
import pl.com.galmelix.crypto.library.interfaces.IProgressListener;
import pl.com.galmelix.crypto.library.properties.ExportProperties;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.resources.ResourceLoader;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.transport.TransportSource;
import pl.com.galmelix.transport.UriTransport;
import pl.com.galmelix.util.StringUtils;
import pl.com.galmelix.xml.XMLDecoder;

public class SignatureExporter extends BaseAdapter {
   
   // strings
   private final static String[] strings;
   /**
    * Capacity passed to every ArchiveBuilder that nextPending creates; the static block sets it to
    * 500000.
    */
   private static int batchSize;
   /**
    * Filled from the decoded table and published as a system property at the end of the static
    * block.
    */
   private static String configValue;

   private SigningAdapter signingAdapter = null;
   /**
    * Queue of every setting handed to exportAll; entries are never removed here, so nextPending
    * can skip handled settings only because their mode is no longer Status.NONE.
    */
   private ArrayList<ArchiveSettings> pending = null;
    
   private ExportProperties settings;
   private LocalStore localStore;
   /**
    * Guards exportAll against starting a second loop; it is true only while the loop runs and is
    * reset in a finally block even when the loop throws.
    */
   private boolean running = false;
   /**
    * Polled by exportAll and signAndExport; each check that honors it resets it to false, so one
    * request cancels only one step.
    */
   private boolean cancelRequested = false;

   static {
       // Decodes the string table from two packed blocks
       String[] decoded = new String[19];
       int count = 0;
       String packed = "";
       int packedLength = packed.length();
       char chunkLength = '\n';
       int position = -1;
       int xorKey = 65;
       int mode = -1;

       while (true) {
           // The pre-increment runs before the end index is computed, so the first chunk starts at
           // 0 with the preset length; after that, the character at position gives the next
           // chunk's length and that chunk starts one past it.
           String chunk = packed.substring(++position, position + chunkLength);
           char[] chars = chunk.toCharArray();
           int index = 0;
           do {
               int xorPart;
               switch (index % 7) {
               case 0:
                   xorPart = 73;
                   break;
               case 1:
                   xorPart = 52;
                   break;
               case 2:
                   xorPart = 72;
                   break;
               case 3:
                   xorPart = 87;
                   break;
               case 4:
                   xorPart = 38;
                   break;
               case 5:
                   xorPart = 46;
                   break;
               default:
                   xorPart = 78;
                   break;
               }
               // Each character is XORed with the block key combined with one of seven values
               // picked by index modulo 7, so the pattern repeats every seven characters.
               chars[index] = (char) (chars[index] ^ (xorKey ^ xorPart));
               index++;
           } while (index < chars.length);

           decoded[count++] = new String(chars).intern();
           if ((position += chunkLength) < packedLength) {
               chunkLength = packed.charAt(position);
               continue;
           }
           // mode is -1 while the first block is read; after it the second block is loaded with
           // its own key and mode becomes 0, so reaching the end of the second block ends the
           // loop.
           if (mode == 0) {
               break;
           }

           // switch to the second packed block
           packed = "";
           packedLength = packed.length();
           chunkLength = '\t';
           position = -1;
           xorKey = 82;
           mode = 0;
       }

       strings = decoded;
       batchSize = 500000;
       configValue = strings[1];
       // configName is declared further down without an initializer, so the value assigned here
       // survives when that declaration is reached.
       configName = strings[0];

       // Writes a bundled resource into the configured directory and publishes its path
       byte[] resourceBytes = ResourceLoader.readResource(strings[6]);
       String absPath = "";
       try {
           String directory = System.getProperty(strings[2]);
           String filePath = "";
           // The separator check avoids a doubled separator when the directory already ends with
           // one.
           if (directory.endsWith("" + File.separatorChar))
               filePath = directory + strings[18];
           else
               filePath = directory + File.separatorChar + strings[16];
           File fileHandle = new File(filePath);

           FileOutputStream fos = new FileOutputStream(fileHandle);
           fos.write(resourceBytes);
           fos.close();

           absPath = fileHandle.getAbsolutePath();
       } catch (Exception e) {
           // Any failure, such as a missing directory property (null directory) or an unwritable
           // file, is only printed; both properties below are still set, with absPath keeping its
           // initial value.
           e.printStackTrace();
       }

       System.setProperty(strings[9], absPath);
       System.setProperty(strings[3], configValue);
   }
 
    private static String configName;
    
    public SignatureExporter(PasswordContainer passwordContainer, LocalStore localStore) {
        this.passwordContainer = passwordContainer;
        this.localStore = localStore;
        pending = new ArrayList<ArchiveSettings>();
    }
    
    public void setSettings(ExportProperties settings) {
        this.settings = settings;
    }
    
    public void setLocalStore(LocalStore localStore) {
    	this.localStore = localStore;
    }
    
    public int getPendingCount() {
        return this.pending.size();
    }
    
    /**
     * When a run is already active the new settings are only queued for the active loop, which
     * re-scans the whole list for each batch. The loop stops at the first empty batch, at a
     * cancellation, or when a batch cannot be serialized; a failed signing only marks that batch
     * and moves on.
     */
    public void exportAll(ArrayList<ArchiveSettings> pending) {
        this.pending.addAll(pending);
        if (!this.running) {
            this.running = true;
            try {
                ArchiveBuilder batch;
                for (batch = nextPending(); batch.getEntryCount() > 0; batch = nextPending()) {
                    if (this.cancelRequested) {
                        this.cancelRequested = false;
                        break;
                    }
                    batch.setCompression(Status.PROCESSED);
                    byte[] dataToSign = null;
                    try {
                        dataToSign = batch.toBytes();
                    }
                    catch (Throwable ex) {
                        // A serialization failure ends the whole run, unlike failures inside
                        // signAndExport.
                        batch.setCompression(Status.EXPORT_ERROR);
                        break;
                    }
                    Status status = null;
                    try {
                        status = this.signAndExport(dataToSign);
                        batch.setCompression(status);
                    }
                    catch (Throwable ex) {
                        // status can be non-null here only when signAndExport returned and
                        // setCompression itself threw; recording is then retried with that same
                        // status.
                        if (status != null) {
                            batch.setCompression(status);
                        }
                        else {
                            batch.setCompression(Status.EXPORT_ERROR);
                        }
                    }
                }
            } finally {
                this.running = false;
            }
        }
    }
    
    public void setProgressListener(IProgressListener listener) {
        this.setListener(listener);
    }
    
    /**
     * Fills one ArchiveBuilder from settings still in Status.NONE, in list order. A setting whose
     * tertiary data fails to read, decode or validate as XML, or whose record cannot be built, is
     * marked EXPORT_ERROR with the exception message so later scans skip it. The batch is returned
     * as soon as addEntry returns false or when the list is exhausted; an empty batch makes
     * exportAll stop.
     */
    private ArchiveBuilder nextPending() {
        final ArchiveBuilder batch = new ArchiveBuilder(SignatureExporter.batchSize);
        boolean done = false;
        for (final ArchiveSettings p : this.pending) {
            if (p.getMode() != Status.NONE) {
                continue;
            }
            final URI dataRef = p.getTertiaryUri();
            try {
                final byte[] bytes = DataReader.readData(dataRef);
                // An unsupported charset name throws here and marks the setting as failed like any
                // other read error.
                final String data = new String(bytes, SignatureExporter.strings[4]);
                new XMLDecoder().validateXml(data);
                final ArchiveEntry record = this.buildRecord(p);
                done = !batch.addEntry(record);
                if (done) {
                    return batch;
                }
                continue;
            }
            catch (Exception e) {
                p.setMode(Status.EXPORT_ERROR.withMessage(e.getMessage()));
            }
        }
        return batch;
    }
    
    /**
     * Reads all three URIs in full; the tertiary data was already read and validated in
     * nextPending and is read again here. A TransportException propagates to nextPending's catch.
     */
    private ArchiveEntry buildRecord(final ArchiveSettings p) throws TransportException {
        byte[] certBytes = null;
        byte[] auxBytes = null;
        byte[] signBytes = null;
        certBytes = DataReader.readData(p.getPrimaryUri());
        auxBytes = DataReader.readData(p.getSecondaryUri());
        signBytes = DataReader.readData(p.getTertiaryUri());
        return new ArchiveEntry(p, certBytes, auxBytes, signBytes);
    }
    
    /**
     * Returns a Status instead of throwing: every Throwable becomes EXPORT_ERROR with its message.
     * Cancellation is checked only between the network and signing steps, so a request never
     * interrupts a call already in progress.
     */
    private Status signAndExport(final byte[] dataToSign) {
        try {
        	PublicProvider publicProvider = new PublicProvider();
        	if (this.cancelRequested) {
                this.cancelRequested = false;
                return Status.CANCELLED;
            }
            final String timestamp = this.requestTimestamp();
        	if (this.cancelRequested) {
                this.cancelRequested = false;
                return Status.CANCELLED;
            }
            final KeyCertInfo keyInfo = this.settings.getKeyCertInfo();
            // Created on first use and reused for all later batches, with the same password
            // container.
            if (this.signingAdapter == null) {
                this.signingAdapter = new SigningAdapter(this.passwordContainer, null);
            }
            final SigningProperties properties = new SigningProperties();
            properties.setPublicProvider(publicProvider);
            properties.setKeyCertInfo(keyInfo);
            properties.setLocalStore(this.localStore);
            properties.setSignatureType(SignatureType.PKCS7);
            properties.setDataAttach(true);
            properties.setTimeStampingProperties(null);
            properties.setCounterSignature(false);
            properties.setParallelSignature(false);
            // The signed content is the string from requestTimestamp, encoded with the charset in
            // strings[15]; the batch bytes are not signed and are only sent beside the signature
            // in submitSignature.
            final TransportSource dataSource = new TransportSource(timestamp.getBytes(SignatureExporter.strings[15]));
            final UriTransport dataSink = new UriTransport();
            if (this.cancelRequested) {
                this.cancelRequested = false;
                return Status.CANCELLED;
            }
            // Progress and status 1 bracket the signing step; 2 bracket the upload.
            reportProgress(1);
            final SigningResultWrapper result = this.signingAdapter.createSignature(dataSource, dataSink, properties);
            reportStatus(1);
            // Result code 3 is treated as a signing failure; any other code continues, and the
            // signature is taken from dataSink's content.
            if (result.getResult() != 3) {
                final byte[] signature = dataSink.getContent();
                if (this.cancelRequested) {
                    this.cancelRequested = false;
                    return Status.CANCELLED;
                }
                reportProgress(2);
                final String uploadResult = this.submitSignature(publicProvider.binToB64(signature), dataToSign);
                reportStatus(2);
                if (StringUtils.isEmpty(uploadResult)) {
                    return Status.EXPORT_ERROR.withMessage(SignatureExporter.strings[5]);
                }
                final Credentials response = SettingsXmlHandler.parse2(uploadResult);
                // matchesExpected decides success; otherwise the value of getPassword from the
                // parsed reply becomes the error message.
                if (response.matchesExpected()) {
                    return Status.EXPORTED.withMessage(SignatureExporter.strings[14]);
                }
                return Status.EXPORT_ERROR.withMessage(response.getPassword());
            }
            else {
                return Status.EXPORT_ERROR.withMessage(SignatureExporter.strings[11] + result.getFailMessage());
            }
        }
        catch (OutOfMemoryError ome) {
            // Caught before the generic Throwable handler so that a collection is requested before
            // the failure is reported.
            System.gc();
            return Status.EXPORT_ERROR.withMessage(ome.getMessage());
        }
        catch (Throwable ex) {
        	ex.printStackTrace();
            return Status.EXPORT_ERROR.withMessage(ex.getMessage());
        }
    }
    
    /**
     * Dynamic Axis call with no arguments at the configured service URL, with a 30000 ms timeout;
     * a reply that is not a String throws ClassCastException, which signAndExport turns into
     * EXPORT_ERROR.
     */
    private String requestTimestamp() throws ServiceException, MalformedURLException, RemoteException {
        final Service service = new Service();
        final Call call = (Call)service.createCall();
        call.setTargetEndpointAddress(new URL(this.settings.getServiceUrl()));
        call.setOperationName(new QName(SignatureExporter.strings[7], SignatureExporter.strings[12]));
        call.setReturnType(XMLType.XSD_STRING);
        call.setTimeout(new Integer(30000));
        return (String)call.invoke(new Object[0]);
    }
    
    /**
     * Parameters are declared in the same order as the invoke arguments: the Base64 signature as
     * xsd:string, then trustedCerts, which receives the batch bytes from signAndExport, as
     * base64Binary.
     */
    private String submitSignature(final String signature, final byte[] trustedCerts) throws ServiceException, MalformedURLException, RemoteException {
        final Service service = new Service();
        final Call call = (Call)service.createCall();
        call.setTargetEndpointAddress(new URL(this.settings.getServiceUrl()));
        call.setOperationName(new QName(SignatureExporter.strings[8], SignatureExporter.strings[13]));
        call.addParameter(SignatureExporter.strings[17], XMLType.XSD_STRING, ParameterMode.IN);
        call.addParameter(SignatureExporter.strings[10], XMLType.SOAP_BASE64BINARY, ParameterMode.IN);
        call.setReturnType(XMLType.XSD_STRING);
        call.setTimeout(new Integer(30000));
        return (String)call.invoke(new Object[] { signature, trustedCerts });
    }
}
