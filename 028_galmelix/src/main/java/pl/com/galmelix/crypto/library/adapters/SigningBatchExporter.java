/*
 * Packs queued archive documents into size-limited batches and uploads each batch to a SOAP
 * service configured through ExportProperties. submit appends work and runs a loop that alternates
 * nextBatch, which reads and validates pending items into an ArchiveBuilder, with exportDocument.
 * exportDocument fetches a string from the service, signs it as attached PKCS7 through a lazily
 * created SigningAdapter, then sends the signature with the batch bytes. A shared running flag
 * keeps the loop single, and a cancelled flag is polled between steps. A static initializer
 * extracts a bundled resource and publishes system properties when the class loads.
 */
package pl.com.galmelix.crypto.library.adapters;

import java.io.File;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;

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
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.resources.ResourceLoader;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.transport.TransportSource;
import pl.com.galmelix.transport.UriTransport;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.xml.XMLDecoder;

/**
 * Progress is reported through beginStep/endStep and the delegate set by submitItem, all inherited
 * from AbstractAdapter.
 */
public class SigningBatchExporter extends AbstractAdapter {
	/**
	 * Passed to every ArchiveBuilder that nextBatch creates; a batch closes once its addEntry
	 * returns false.
	 */
	private static int batchSize = 500000;
	private static String propertyValue = decodeString(decodeChars(""));
	private static String secondaryValue = decodeString(decodeChars(""));
	
	/**
	 * Built on the first export and reused for every later batch of this instance.
	 */
	private SigningAdapter signingAdapter = null;
	private IPasswordHandler passwordHandler;
	/**
	 * Items stay in this list after export; nextBatch skips them unless their mode is Status.NONE.
	 */
	private ArrayList<ArchiveSettings> pendingDocuments = null;
	private ExportProperties serviceConfig;
	private LocalStore localStore;
	/**
	 * Set only for the duration of the batch loop in submit, so a nested or repeated submit only
	 * queues its items.
	 */
	private boolean running = false;
	/**
	 * Checked before each network or signing step; whichever check sees it resets it to false, so
	 * one request cancels one pending step.
	 */
	private boolean cancelled = false;
	
	private static final String[] constants = {
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars(""))
	};
	
	// Writes a bundled resource to a file and publishes its path as a system property
	static {
		// Written out whole; if reading, the directory property or the write fails, the path
		// property below is still set, to an empty string.
		byte[] resourceData = ResourceLoader.readResource(decodeString(decodeChars("")));
		String extractedPath = "";
		String directoryProperty = decodeString(decodeChars(""));
		try {
			String path = System.getProperty(directoryProperty);
			// Avoids doubling the separator when the configured directory already ends with one.
			if(path.endsWith(File.separatorChar + "")) {
				path += decodeString(decodeChars(""));
			} else {
				path += File.separatorChar + decodeString(decodeChars(""));
			}
			File file = new File(path);
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(resourceData);
			fos.close();
			extractedPath = file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even after a failure, so readers must handle an empty path.
		System.setProperty(decodeString(decodeChars("")), extractedPath);
		System.setProperty(decodeString(decodeChars("")), SigningBatchExporter.propertyValue);
	}
	
	/**
	 * A null or empty value removes the property instead of storing an empty string.
	 */
	private void setOrClearProperty(String name, String value) {
		Log.log(SigningBatchExporter.constants[1], name);
		if (!StringUtil.isEmpty(value)) {
			System.setProperty(name, value);
		} else {
			System.clearProperty(name);
		}
	}
	
	public SigningBatchExporter(IPasswordHandler passwordHandler, LocalStore localStore) {
		this.passwordHandler = passwordHandler;
		this.localStore = localStore;
		this.pendingDocuments = new ArrayList<ArchiveSettings>();
	}
	
	public void setServiceConfig(ExportProperties serviceConfig) {
		this.serviceConfig = serviceConfig;
	}
	
	public void setLocalStore(LocalStore localStore) {
		this.localStore = localStore;
	}
	
	public int size() {
		return this.pendingDocuments.size();
	}
	
	/**
	 * New items are appended before the running check, so a call made while the loop runs still
	 * has its items picked up by the next nextBatch call.
	 */
	public void submit(ArrayList<ArchiveSettings> items) {
		this.pendingDocuments.addAll(items);
		if (this.running) {
			return;
		}
		this.running = true;
		try {
			ArchiveBuilder nextBatch = nextBatch();
			// The update clause resets the flag right after the body sets it, so the loop in
			// effect continues while nextBatch returns a builder with at least one entry.
			for (boolean firstItemInBatch = false; firstItemInBatch || (nextBatch.getEntryCount() > 0); firstItemInBatch = false) {
				if (this.cancelled) {
					this.cancelled = false;
					break;
				}
				// The batch is marked before serialization; a toBytes failure overwrites this with
				// EXPORT_ERROR and ends the loop, leaving later items for the next submit.
				nextBatch.setCompression(Status.PROCESSED);
				byte[] exportData = null;
				try {
					exportData = nextBatch.toBytes();
				} catch (Throwable t) {
					nextBatch.setCompression(Status.EXPORT_ERROR);
					break;
				}
				Status itemStatus = null;
				try {
					// exportDocument turns its own failures into a Status, so the catch below only
					// covers failures in setCompression itself.
					itemStatus = exportDocument(exportData);
					nextBatch.setCompression(itemStatus);
				} catch (Throwable t1) {
					if (itemStatus == null) {
						nextBatch.setCompression(Status.EXPORT_ERROR);
					} else {
						nextBatch.setCompression(itemStatus);
					}
				}
				nextBatch = nextBatch();
				firstItemInBatch = true;
			}
		} finally {
			this.running = false;
		}
	}
	
	/**
	 * Installs the progress listener that the inherited beginStep/endStep calls report to.
	 */
	public void submitItem(IProgressListener item) {
		setDelegate(item);
	}
	
	/**
	 * Walks the whole pending list each time, building at most one batch; an item that fails to
	 * load or validate gets EXPORT_ERROR with the exception message, so later scans skip it.
	 */
	private ArchiveBuilder nextBatch() {
		ArchiveBuilder next = new ArchiveBuilder(batchSize);
		boolean full = false;
		Iterator<ArchiveSettings> it = pendingDocuments.iterator();
		while ((full) || (it.hasNext())) {
			if (full) {
				return next;
			}
			ArchiveSettings item = it.next();
			// Only untouched items qualify; items already given a status by an earlier batch or
			// failure are skipped.
			if (item.getMode() == Status.NONE) {
				URI docUri = item.getTertiaryUri();
				String xmlText = "";
				try {
					byte[] xmlData = DataReader.readData(docUri);	
					xmlText = new String(xmlData, constants[0]);
					XMLDecoder check = new XMLDecoder();
					// The tertiary URI's content is decoded with the charset in constants[0] and
					// must pass XML validation before any data is read for the entry.
					check.validateXml(xmlText);
					
					ArchiveEntry batchItem = buildBatchItem(item);
					// When addEntry rejects an entry, full ends the scan on the next pass; the
					// rejected item keeps its mode and can join a later batch.
					full = !next.addEntry(batchItem);
				} catch (Exception e) {
					item.setMode(Status.EXPORT_ERROR.withMessage(e.getMessage()));
				}
			}
		}
		return next;
	}
	
	/**
	 * Reads three URIs in order; any TransportException leaves the item out and marks it as failed
	 * in nextBatch.
	 */
	private ArchiveEntry buildBatchItem(ArchiveSettings item) throws TransportException {
		byte[] xmlData = null;
		byte[] hashes = null;
		byte[] timestamps = null;
		xmlData = DataReader.readData(item.getPrimaryUri());
		hashes = DataReader.readData(item.getSecondaryUri());
		timestamps = DataReader.readData(item.getTertiaryUri());
		return new ArchiveEntry(item, xmlData, hashes, timestamps);
	}
	
	/**
	 * Steps run in a fixed order: fetch the request string, sign it, upload signature plus batch,
	 * parse the reply. Every exception becomes an EXPORT_ERROR status carrying its message rather
	 * than propagating.
	 */
	private Status exportDocument(byte[] data) {
		try {
			PublicProvider provider = new PublicProvider();
			if (this.cancelled) {
				this.cancelled = false;
				return Status.CANCELLED;
			}
			// The service's string, not the batch data, is what gets signed; its bytes are taken
			// in the constants[0] charset.
			String requestId = requestDataToSign();
			if (this.cancelled) {
				this.cancelled = false;
				return Status.CANCELLED;
			}
			KeyCertInfo keyCertInfo = this.serviceConfig.getKeyCertInfo();
			// Created once and reused; the password handler it wraps is the one given to the
			// constructor.
			if (this.signingAdapter == null) {
				this.signingAdapter = new SigningAdapter(new PasswordContainer(this.passwordHandler), null);
			}
			SigningProperties properties = new SigningProperties();
			properties.setPublicProvider(provider);
			properties.setKeyCertInfo(keyCertInfo);
			properties.setLocalStore(this.localStore);
			properties.setSignatureType(SignatureType.PKCS7);
			// Attached PKCS7 with no timestamp, counter-signature or parallel signature, so the
			// signature carries the signed string itself.
			properties.setDataAttach(true);
			properties.setTimeStampingProperties(null);
			properties.setCounterSignature(false);
			properties.setParallelSignature(false);
			TransportSource transportSource = new TransportSource(requestId.getBytes(constants[0]));
			UriTransport transportSink = new UriTransport();
			if (this.cancelled) {
				this.cancelled = false;
				return Status.CANCELLED;
			}
			beginStep(1);
			SigningResultWrapper signingResult = this.signingAdapter.createSignature(transportSource, transportSink, properties);
			endStep(1);
			// A result code of 2 is treated as failure and stops before the upload; any other code
			// proceeds to read the sink.
			if (signingResult.getResult() == 2) {
				return Status.EXPORT_ERROR.withMessage(constants[7] + signingResult.getFailMessage());
			}
			byte[] signature = transportSink.getContent();
			if (this.cancelled) {
				this.cancelled = false;
				return Status.CANCELLED;
			}
			beginStep(2);
			// The signature is sent Base64-encoded as a string parameter, while the batch goes as
			// raw bytes in a base64Binary parameter.
			String serviceResponse = sendExport(provider.binToB64(signature), data);
			endStep(2);
			if (StringUtil.isEmpty(serviceResponse)) {
				return Status.EXPORT_ERROR.withMessage(constants[9]);
			}
			// An empty or null reply was already rejected above, so parsing only sees non-empty
			// text; a mismatch returns the parsed password field as the error message.
			Credentials result = SettingsXmlHandler.parse2(serviceResponse);
			if (result.matchesExpected()) {
				return Status.EXPORTED.withMessage(constants[8]);
			}
			return Status.EXPORT_ERROR.withMessage(result.getPassword());
		} catch (OutOfMemoryError oome) {
			// Requests a collection before returning, so the loop in submit can go on to the next
			// batch.
			System.gc();
			return Status.EXPORT_ERROR.withMessage(oome.getMessage());
		} catch (Throwable t) {
			return Status.EXPORT_ERROR.withMessage(t.getMessage());
		}
	}
	
	/**
	 * Calls a parameterless operation at the configured URL and returns its string reply.
	 */
	private String requestDataToSign() throws ServiceException, MalformedURLException, RemoteException {
		Service service = new Service();
		Call call = (Call)service.createCall();
		call.setTargetEndpointAddress(new java.net.URL(this.serviceConfig.getServiceUrl()));
		call.setOperationName(new QName(
				SigningBatchExporter.constants[3], SigningBatchExporter.constants[6]));
		call.setReturnType(XMLType.XSD_STRING);
		// Axis takes this timeout in milliseconds, so each call waits up to 30 seconds.
		call.setTimeout(new Integer(30000));
		
		String result = (String)call.invoke(new Object[0]);
		return result;
	}
	
	private String sendExport(String signature, byte[] data) throws ServiceException, MalformedURLException, RemoteException {
		Service service = new Service();
		Call call = (Call)service.createCall();
		call.setTargetEndpointAddress(new java.net.URL(this.serviceConfig.getServiceUrl()));
		call.setOperationName(new QName(
				SigningBatchExporter.constants[3], SigningBatchExporter.constants[5]));
		call.addParameter(
				SigningBatchExporter.constants[2],
				XMLType.XSD_STRING, ParameterMode.IN);
		call.addParameter(
				SigningBatchExporter.constants[4],
				XMLType.SOAP_BASE64BINARY, ParameterMode.IN);
		call.setReturnType(XMLType.XSD_STRING);
		call.setTimeout(new Integer(30000));
		
		// Values must follow the addParameter order above: signature first, batch bytes second.
		Object[] parameters = new Object[2];
		parameters[0] = signature;
		parameters[1] = data;

		String result = (String)call.invoke(parameters);
		return result;
	}
	
	// First stage of the constant de-obfuscation: single characters get an extra XOR
	private static char[] decodeChars(String text) {
		char[] chars = text.toCharArray();
		// Only one-character input gets this extra XOR with 0x2c; other lengths pass through
		// unchanged to decodeString.
		if (chars.length == 1) {
			chars[0] ^= 0x2c;
		}
		return chars;
	}
	
	// Second stage of the constant de-obfuscation: XOR with a repeating five-value key
	private static String decodeString(char[] chars) {
		for (int index = 0; index < chars.length; index++) {
			int key;
			// The key cycles by position, so index 7 uses 7 % 5 = 2 and key 78, and index 9 falls
			// to the default key 44.
			switch (index % 5) {
			case 0:
				key = 76;
				break;
			case 1:
				key = 120;
				break;
			case 2:
				key = 78;
				break;
			case 3:
				key = 41;
				break;
			default:
				key = 44;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		// Interning lets equal decoded values share a single String instance.
		return new String(chars).intern();
	}

}
