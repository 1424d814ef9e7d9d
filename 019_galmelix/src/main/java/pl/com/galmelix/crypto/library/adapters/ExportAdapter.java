/*
 * Exports pending archive items to a remote SOAP service in batches. exportAll adds items to a
 * shared list and, unless a run is already active, builds batches from items whose mode is NONE,
 * turns each batch into bytes and passes them to exportData. exportData fetches a value from the
 * service and signs it as an attached PKCS7 signature. It then uploads that signature in base64
 * along with the batch bytes and maps the reply to a Status. The cancelled flag is checked between
 * steps and is reset once honoured; listener stage 1 brackets signing and stage 2 brackets the
 * upload.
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
import pl.com.galmelix.crypto.library.archive.ArchiveBuilder;
import pl.com.galmelix.crypto.library.archive.ArchiveEntry;
import pl.com.galmelix.crypto.library.archive.ArchiveSettings;
import pl.com.galmelix.crypto.library.archive.Status;
import pl.com.galmelix.crypto.library.archive.ResultParser;
import pl.com.galmelix.crypto.library.archive.ValidationResult;
import pl.com.galmelix.crypto.library.interfaces.ExportCallback;
import pl.com.galmelix.crypto.library.properties.ExportProperties;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.resources.ResourceLoader;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.transport.TransportSink;
import pl.com.galmelix.transport.TransportSource;
import pl.com.galmelix.util.NullSafeComparator;
import pl.com.galmelix.xml.XMLDecoder;

public class ExportAdapter extends ListenerAdapter {
	
	/**
	 * Usage by index: 1 is the charset for byte/text conversion, 0 the success message, 2 and 3
	 * error texts, 5 the namespace, 4 and 8 operation names, 7 and 6 parameter names.
	 */
	private static final String[] strings = {
		/* 0 */	decodeString(decodeChars("")),
		/* 1 */	decodeString(decodeChars("")),
		/* 2 */	decodeString(decodeChars("")),
		/* 3 */	decodeString(decodeChars("")),
		/* 4 */	decodeString(decodeChars("")),
		/* 5 */	decodeString(decodeChars("")),
		/* 6 */	decodeString(decodeChars("")),
		/* 7 */	decodeString(decodeChars("")),
		/* 8 */	decodeString(decodeChars(""))
		};
	/**
	 * Capacity given to every ArchiveBuilder; the field is static, so all instances share it.
	 */
	private static int maxDataSize = 500000;
	
	private SigningAdapter signingAdapter = null;
	private IPasswordHandler passwordHandler;
	/**
	 * Items are never removed here; nextPendingItem only picks those whose mode is still NONE, and
	 * getPendingCount counts all of them.
	 */
	private ArrayList<ArchiveSettings> pendingItems = null;
	private ExportProperties serviceProperties;
	private LocalStore localStore;
	
	// set while an export run is in progress, so a second call only queues its items
	private boolean exporting = false;
	
	// cancellation flag, checked between export steps
	private boolean cancelled = false;

	private static String secondPropertyValue = decodeString(decodeChars(""));
	private static String reservedValue = decodeString(decodeChars(""));
	
	static {		
		// Runs once at class load. The resource bytes are written into the directory named by a
		// system property, and a separator is added only when that string does not already end
		// with one.
		byte[] resourceData = ResourceLoader.loadResource(decodeString(decodeChars("")));
		String extractedPath = "";
		try {
			StringBuilder sb = new StringBuilder(System.getProperty(decodeString(decodeChars("")))); 
			if (sb.toString().endsWith(""+File.separatorChar)) {
				sb.append(decodeString(decodeChars("")));
			} else {
				sb.append(File.separatorChar).append(decodeString(decodeChars("")));
			}
			String path = sb.toString();
			File f = new File(path);
			FileOutputStream fos = new FileOutputStream(f);
			fos.write(resourceData);
			fos.close();
			extractedPath = f.getAbsolutePath();
		} catch (Exception ex) {
			// A missing property makes the StringBuilder constructor throw NullPointerException;
			// that and any write failure are only printed, and extractedPath keeps its initial
			// value.
			ex.printStackTrace();
		}
		// Both properties are set even when extraction failed.
		System.setProperty(decodeString(decodeChars("")), extractedPath);
		System.setProperty(decodeString(decodeChars("")), secondPropertyValue);
	}
	
	public ExportAdapter(IPasswordHandler passwordHandler, LocalStore localStore) {
		this.passwordHandler = passwordHandler;
		this.localStore = localStore;
		pendingItems = new ArrayList<ArchiveSettings>();
	}
	
	public void setServiceProperties(ExportProperties serviceProperties) {
		this.serviceProperties = serviceProperties;
	}
	
	public void setLocalStore(LocalStore localStore) {
		this.localStore = localStore;
	}
	
	public int getPendingCount() {
		return pendingItems.size();
	}
	
	/**
	 * A call made while a run is active only appends its items; the running loop sees them the
	 * next time it builds a batch, because it rereads pendingItems.
	 */
	public void exportAll(ArrayList<ArchiveSettings> items) {
		pendingItems.addAll(items);
		if (exporting) {
			return;
		}
		exporting = true;
		try {
			ArchiveBuilder itemQueue = nextPendingItem();
			// The run ends when a built batch has no entries.
			while (itemQueue.getEntryCount() > 0) {
				// Cancelling returns without updating the batch; the finally still clears
				// exporting.
				if (cancelled) {
					cancelled = false;
					return;
				}
				// If the batch cannot be turned into bytes it is marked EXPORT_ERROR and the whole
				// run stops, so later items stay NONE for a future call.
				itemQueue.setCompression(Status.PROCESSED);
				byte[] data = null;
				try {
					data = itemQueue.toBytes();
				} catch (Throwable t) {
					itemQueue.setCompression(Status.EXPORT_ERROR);
					break;
				}
				Status exportStatus = null;
				try {
					exportStatus = exportData(data);
					itemQueue.setCompression(exportStatus);
				} catch (Throwable t) {
					// exportStatus is non-null here only when exportData returned and
					// setCompression then threw.
					if (exportStatus == null) {
						itemQueue.setCompression(Status.EXPORT_ERROR);
					} else {
						itemQueue.setCompression(exportStatus);
					}
				}
				itemQueue = nextPendingItem();
			}
		} finally {
			exporting = false;
		}
	}
	
	public void attachListener(ExportCallback listener) {
		setListener(listener);
	}
	
	/**
	 * For each NONE item, the tertiary URI's content is read, turned into text with charset
	 * strings[1] and parsed by XMLDecoder as a check. Any exception marks only that item
	 * EXPORT_ERROR with the exception message, and the loop goes on.
	 */
	private ArchiveBuilder nextPendingItem() {
		ArchiveBuilder queue = new ArchiveBuilder(maxDataSize);
		for (ArchiveSettings item : pendingItems) {
			if (item.getMode() != Status.NONE) {
				continue;
			}
			URI uri = item.getTertiaryUri();
			try {
				byte[] data = DataReader.readData(uri);
				String xml = new String(data, strings[1]);
				new XMLDecoder().decode(xml);
				// stop once the queue takes no further items
				if (!queue.addEntry(readItemData(item))) {
					break; 
				}
			} catch (Exception ex) {
				item.setMode(
						Status.EXPORT_ERROR.withMessage(ex.getMessage()));
			}
		}
		return queue;
	}
	
	/**
	 * Reads the primary, secondary and tertiary URIs in that order; the first TransportException
	 * propagates and nextPendingItem records it on the item.
	 */
	private ArchiveEntry readItemData(ArchiveSettings item) throws TransportException {
		byte[] signature = null;
		byte[] messageDigest = null;
		byte[] certificate = null;
		signature = DataReader.readData(item.getPrimaryUri());
		messageDigest = DataReader.readData(item.getSecondaryUri());
		certificate = DataReader.readData(item.getTertiaryUri());
		return new ArchiveEntry(item, signature, messageDigest, certificate);
	}
	
	/**
	 * Any Throwable inside the try, OutOfMemoryError included, is returned as EXPORT_ERROR
	 * carrying its message instead of being thrown.
	 */
	private Status exportData(byte[] data) {
		Status result = null;
		try {
			PublicProvider publicProvider = new PublicProvider();
			// check cancellation flag
			if (cancelled) {
				cancelled = false;
				return Status.CANCELLED;
			}
			String responseText = fetchRemoteValue();
			// check cancellation flag
			if (cancelled) {
				cancelled = false;
				return Status.CANCELLED;
			}
			KeyCertInfo keyCertInfo = serviceProperties.getKeyCertInfo();
            // Created on the first export and reused for every later batch of this adapter.
            if (signingAdapter == null) {
                signingAdapter = new SigningAdapter(passwordHandler, null);
            }
			SigningProperties signingProperties = new SigningProperties();
			signingProperties.setPublicProvider(publicProvider);
			signingProperties.setKeyCertInfo(keyCertInfo);
			signingProperties.setLocalStore(localStore);
			signingProperties.setSignatureType(SignatureType.PKCS7);
			signingProperties.setDataAttach(true);
			signingProperties.setTimeStampingProperties(null);
			signingProperties.setCounterSignature(false);
			signingProperties.setParallelSignature(false);
			// The service reply is encoded with charset strings[1] and signed with the data
			// attached, no timestamp, and neither a counter nor a parallel signature.
			TransportSource ts = new TransportSource(responseText.getBytes(strings[1]));
			TransportSink sink = new TransportSink();
			// check cancellation flag
			if (cancelled) {
				cancelled = false;
				return Status.CANCELLED;
			}
			// sign the value returned by the service
			reportStart(1);
			SigningResultWrapper signingResult = signingAdapter.createSignature(ts, sink, signingProperties);
			reportEnd(1);
			// Any result other than 2 goes on to the upload; result 2 is returned as EXPORT_ERROR,
			// with strings[3] placed before the fail message.
			if (signingResult.getResult() != 2) {
				byte[] signerData = sink.getBufferedBytes();
				// check cancellation flag
				if (cancelled) {
					cancelled = false;
					return Status.CANCELLED;
				}
				reportStart(2);
				// The signed bytes from the sink are sent base64-encoded as the first argument,
				// and the raw batch bytes as the second.
				String remoteResult = remoteExport(publicProvider.binToB64(signerData), data);
				reportEnd(2);
				if (NullSafeComparator.isEmpty(remoteResult)) {
					return Status.EXPORT_ERROR.withMessage(strings[2]);
				}
				ValidationResult validationResult = ResultParser.parse2(remoteResult);
				// Success requires isDefaultKey on the parsed reply; otherwise the parsed value
				// becomes the error message.
				if (validationResult.isDefaultKey()) {
					result = Status.EXPORTED.withMessage(strings[0]);
				} else {
					result = Status.EXPORT_ERROR.withMessage(validationResult.getValue());
				}
				
				return result;
			} else {
				return Status.EXPORT_ERROR.withMessage(strings[3] + signingResult.getFailMessage());
			}
		} catch (OutOfMemoryError oome) {
			// A garbage collection is requested before the error status is built.
			System.gc();
			result = Status.EXPORT_ERROR.withMessage(oome.getMessage());
		} catch (Throwable t) {
			result = Status.EXPORT_ERROR.withMessage(t.getMessage());
		}
		return result;
	}
	
	/**
	 * Builds a new Axis Service and Call for each request and invokes a no-argument operation with
	 * a 30000 ms timeout. A bad URL or a remote fault propagates to the catch in exportData.
	 */
	private String fetchRemoteValue() throws ServiceException, MalformedURLException, RemoteException {
		Service service = new Service();
		Call call = (Call) service.createCall();
		URL endpoint = new URL(serviceProperties.getServiceUrl());
		call.setTargetEndpointAddress(endpoint);
		call.setOperationName(new QName(strings[5], strings[4]));	
		call.setReturnType(XMLType.XSD_STRING);
		call.setTimeout(new Integer(30000));
		return (String) call.invoke(new Object[]{});
	}
	
	/**
	 * Uses the same endpoint and namespace as fetchRemoteValue. The parameters are declared in the
	 * order string, then base64 binary, which matches the argument order given to invoke.
	 */
	private String remoteExport(String signature, byte[] data) throws ServiceException, MalformedURLException, RemoteException {
		Service service = new Service();
		Call call = (Call) service.createCall();
		URL endpoint = new URL(serviceProperties.getServiceUrl());
		call.setTargetEndpointAddress(endpoint);
		call.setOperationName(new QName(strings[5], strings[8]));
		call.addParameter(strings[7], XMLType.XSD_STRING, ParameterMode.IN);
		call.addParameter(strings[6], XMLType.SOAP_BASE64BINARY, ParameterMode.IN);
		call.setReturnType(XMLType.XSD_STRING);
		call.setTimeout(new Integer(30000));
		return (String) call.invoke(new Object[]{signature, data});
	}
	/**
	 * Changes only a one-character input, whose single char is XORed with 92; an empty input or a
	 * longer one comes back unchanged.
	 */
	private static char[] decodeChars(String input) {
		char[] chars = input.toCharArray();
		if (chars.length < 2) {
			switch(chars.length) {
			case 0:
				return chars;
			}
			chars[0] ^= 92;
		}
		return chars;
	}
	
	/**
	 * XORs each char in place, with the key chosen by index mod 5 (8, 34, 50, 79, 92), so the
	 * array passed in is modified. For example, index 7 gives 7 % 5 = 2 and key 50. The result is
	 * interned.
	 */
	private static String decodeString(char[] chars) {
		char[] buffer = (char[]) chars;
		for (int i = 0, length = buffer.length; i < length; i++) {
			char c = buffer[i];
			switch(i%5) {
			case 0:
				buffer[i] = (char)(c^8);
				break;
			case 1:
				buffer[i] = (char)(c^34);
				break;
			case 2:
				buffer[i] = (char)(c^50);
				break;
			case 3:
				buffer[i] = (char)(c^79);
				break;
			default:
				buffer[i] = (char)(c^92);
				break;
			}
		}
		return new String(buffer).intern();
	}
}
