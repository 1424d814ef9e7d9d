/*
 * Queues archive items, packs them into size-limited batches and exports each batch to a SOAP
 * service through Apache Axis. exportItems drains the queue one batch at a time, and nextBatch
 * reads each waiting item's three URIs, checks the tertiary document as XML and adds entries until
 * the ArchiveBuilder refuses one. exportSigned gets a nonce from the service, signs it as an
 * attached PKCS7 signature through SigningAdapter, sends the Base64 signature with the batch bytes
 * and maps the parsed reply to a Status. A static initializer fills the string table and sets
 * system properties when the class loads.
 */
package pl.com.galmelix.crypto.library.adapters;

import java.io.File;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;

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
import pl.com.galmelix.xml.XMLDecoder;

@SuppressWarnings("deprecation")
public class SoapSigningAdapter extends BaseSigningAdapter {

	/**
	 * Capacity given to every ArchiveBuilder that nextBatch creates; it is static, so all
	 * instances share it.
	 */
	private static int batchSize = 500000;
	private static final String[] stringTable;
	private static String savedProperty;
	private static String resourceName;
	private SigningAdapter signingAdapter = null;
	private IPasswordHandler passwordHandler;
	/**
	 * Items are only added here, never removed, so pendingCount includes items that were already
	 * exported or failed.
	 */
	private ArrayList<ArchiveSettings> pendingItems = null;
	private ExportProperties settings;
	private LocalStore localStore;
	private boolean busy = false;

	private boolean cancelRequested = false;

	public SoapSigningAdapter(IPasswordHandler passwordHandler, LocalStore localStore) {
		this.passwordHandler = passwordHandler;
		this.localStore = localStore;
		pendingItems = new ArrayList<ArchiveSettings>();
	}

	public void setSettings(ExportProperties settings) {
		this.settings = settings;
	}

	public void setLocalStore(LocalStore localStore) {
		this.localStore = localStore;
	}

	public int pendingCount() {
		return pendingItems.size();
	}

	/**
	 * A call made while a drain is running only queues its items, and the running loop picks them
	 * up because nextBatch rescans the whole list. The loop stops when a batch comes back empty,
	 * so its progress depends on setCompression moving batched items out of mode NONE.
	 */
	public void exportItems(ArrayList<ArchiveSettings> items) {
		pendingItems.addAll(items);
		if (busy) {
			return;
		}
		busy = true;
		try {
			ArchiveBuilder batch = nextBatch();
			while (batch.getEntryCount() > 0) {
				if (cancelRequested) {
					cancelRequested = false;
					break;
				}
				batch.setCompression(Status.PROCESSED);
				byte[] data = null;
				try {
					data = batch.toBytes();
				}
				catch (Throwable e) {
					// A serialization failure marks the batch and stops the whole drain, and any
					// remaining items stay queued.
					batch.setCompression(Status.EXPORT_ERROR);
					break;
				}
				Status result = null;
				try {
					result = exportSigned(data);
					batch.setCompression(result);
				}
				catch (Throwable e) {
					// A null result means exportSigned itself threw; otherwise setCompression
					// failed, so the same status is applied again.
					if (result == null) {
						batch.setCompression(Status.EXPORT_ERROR);
					}
					else {
						batch.setCompression(result);
					}
				}
				batch = nextBatch();
			}
		}
		finally {
			busy = false;
		}
	}

	public void export(ExportCallback callback) {
		setListener(callback);
	}

	/**
	 * Selects only items in mode NONE. An item whose entry the full batch refuses stays in NONE
	 * and waits for the next batch.
	 */
	private ArchiveBuilder nextBatch() {
		ArchiveBuilder batch = new ArchiveBuilder(batchSize);
		Iterator<ArchiveSettings> i = pendingItems.iterator();
		while (true) {
			if (!i.hasNext()) {
				break;
			}
			ArchiveSettings item = i.next();
			if (item.getMode() == Status.NONE) {
				URI uri = item.getTertiaryUri();
				try {
					// Decodes the bytes with the charset name held in stringTable[5], which is
					// also used to encode the nonce.
					String src = new String(DataReader.readData(uri), stringTable[5]);
					new XMLDecoder().validateXml(src);

					ArchiveEntry payload = buildPayload(item);
					// the batch refuses further payloads once it is full
					if (!batch.addEntry(payload)) {
						break;
					}
				}
				catch (Exception e) {
					// Puts a failing item into an error mode so that later batches skip it.
					item.setMode(Status.EXPORT_ERROR.withMessage(e.getMessage()));
				}
			}
		}
		return batch;
	}

	/**
	 * Reads three byte arrays in a fixed order: signed, data and certificate, from the primary,
	 * secondary and tertiary URIs.
	 */
	private ArchiveEntry buildPayload(ArchiveSettings item) throws TransportException {
		byte[] signed = null;
		byte[] data = null;
		byte[] cert = null;
		signed = DataReader.readData(item.getPrimaryUri());
		data = DataReader.readData(item.getSecondaryUri());
		cert = DataReader.readData(item.getTertiaryUri());
		return new ArchiveEntry(item, signed, data, cert);
	}

	/**
	 * Checks cancelRequested before each remote or signing step and clears it when it answers
	 * CANCELLED. Every exception ends up as an EXPORT_ERROR status with its message.
	 */
	private Status exportSigned(byte[] data) {
		try {
			PublicProvider provider = new PublicProvider();
			if (cancelRequested) {
				cancelRequested = false;
				return Status.CANCELLED;
			}
			String nonce = requestNonce();
			if (cancelRequested) {
				cancelRequested = false;
				return Status.CANCELLED;
			}
			KeyCertInfo certInfo = settings.getKeyCertInfo();
			// Created on first use and then reused for every later batch.
			if (signingAdapter == null) {
				signingAdapter = new SigningAdapter(new PasswordContainer(passwordHandler), null);
			}
			SigningProperties signingProperties = new SigningProperties();
			signingProperties.setPublicProvider(provider);
			signingProperties.setKeyCertInfo(certInfo);
			signingProperties.setLocalStore(localStore);
			signingProperties.setSignatureType(SignatureType.PKCS7);
			signingProperties.setDataAttach(true);
			signingProperties.setTimeStampingProperties(null);
			signingProperties.setCounterSignature(false);
			signingProperties.setParallelSignature(false);
			TransportSource reqSource = new TransportSource(nonce.getBytes(stringTable[5]));
			UriTransport reqBuffer = new UriTransport();
			if (cancelRequested) {
				cancelRequested = false;
				return Status.CANCELLED;
			}
			reportProgress(1);
			SigningResultWrapper wrapper = signingAdapter.createSignature(reqSource, reqBuffer, signingProperties);
			reportDone(1);
			// A result code of 2 from createSignature is treated as failure.
			if (wrapper.getResult() == 2) {
				return Status.EXPORT_ERROR.withMessage(stringTable[6] + wrapper.getFailMessage());
			}
			byte[] signed = reqBuffer.getContent();
			if (cancelRequested) {
				cancelRequested = false;
				return Status.CANCELLED;
			}
			reportProgress(2);
			String response = sendSigningRequest(provider.binToB64(signed), data);
			reportDone(2);
			if (StringUtil.isEmpty(response)) {
				return Status.EXPORT_ERROR.withMessage(stringTable[7]);
			}
			ValidationResult validation = ResultParser.parse2(response);
			// Only a result whose isDefaultKey is true counts as EXPORTED; any other reply returns
			// its value as the error message.
			if (validation.isDefaultKey()) {
				return Status.EXPORTED.withMessage(stringTable[8]);
			}
			return Status.EXPORT_ERROR.withMessage(validation.getValue());
		}
		catch (OutOfMemoryError e) {
			// Handles memory exhaustion apart from other errors by requesting garbage collection
			// before it reports the failure.
			System.gc();
			return Status.EXPORT_ERROR.withMessage(e.getMessage());
		}
		catch (Throwable e) {
			e.printStackTrace();
			return Status.EXPORT_ERROR.withMessage(e.getMessage());
		}
	}

	/**
	 * Calls a parameterless operation at the configured service URL, expects an XSD string back
	 * and waits up to 30000 ms.
	 */
	private String requestNonce() throws ServiceException, MalformedURLException, RemoteException {
		Service service = new Service();
		Call call = (Call) service.createCall();
		call.setTargetEndpointAddress(new java.net.URL(settings.getServiceUrl()));
		call.setOperationName(new QName(stringTable[1], stringTable[0]));

		call.setReturnType(org.apache.axis.encoding.XMLType.XSD_STRING);
		call.setTimeout(new Integer(30000));

		return (String) call.invoke(new Object[] {});
	}

	/**
	 * The argument array passed to invoke must follow the addParameter order: a string identifier
	 * first, then the Base64-binary batch data.
	 */
	private String sendSigningRequest(String idn, byte[] data) throws ServiceException, MalformedURLException,
			RemoteException {
		Service service = new Service();
		Call call = (Call) service.createCall();
		call.setTargetEndpointAddress(new java.net.URL(settings.getServiceUrl()));
		call.setOperationName(new QName(stringTable[1], stringTable[2]));
		call.addParameter(stringTable[3], org.apache.axis.encoding.XMLType.XSD_STRING, javax.xml.rpc.ParameterMode.IN);
		call.addParameter(stringTable[4], org.apache.axis.encoding.XMLType.SOAP_BASE64BINARY,
				javax.xml.rpc.ParameterMode.IN);
		call.setReturnType(org.apache.axis.encoding.XMLType.XSD_STRING);
		call.setTimeout(new Integer(30000));

		return (String) call.invoke(new Object[] { idn, data });
	}

	static {
		// Each literal goes through xorChars and then decodeString, and the results are stored by
		// index for later lookups.
		String[] strings = new String[9];
		strings[0] = decodeString(xorChars(""));
		strings[1] = decodeString(xorChars(""));
		strings[2] = decodeString(xorChars(""));
		strings[3] = decodeString(xorChars(""));
		strings[4] = decodeString(xorChars(""));
		strings[5] = decodeString(xorChars(""));
		strings[6] = decodeString(xorChars(""));
		strings[7] = decodeString(xorChars(""));
		strings[8] = decodeString(xorChars(""));
		stringTable = strings;
		savedProperty = decodeString(xorChars(""));
		resourceName = decodeString(xorChars(""));

		// writes a bundled resource to a file and points system properties at it
		byte[] bytes = ResourceLoader.readResource(decodeString(xorChars("")));
		String fileName = "";
		try {
			// If this system property is absent, fileLoc is null and endsWith throws
			// NullPointerException, which the catch below handles.
			String fileLoc = System.getProperty(decodeString(xorChars("")));

			// Adds a separator only when the directory path does not already end with one.
			if (fileLoc.endsWith("" + File.separatorChar)) {
				fileLoc = fileLoc + decodeString(xorChars(""));
			}
			else {
				fileLoc = fileLoc + File.separatorChar + decodeString(xorChars(""));
			}
			File f = new File(fileLoc);
			FileOutputStream fos = new FileOutputStream(f);
			fos.write(bytes);
			fos.close();
			fileName = f.getAbsolutePath();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// Runs even after a write failure, in which case fileName keeps its initial value.
		System.setProperty(decodeString(xorChars("")), fileName);
		System.setProperty(decodeString(xorChars("")), savedProperty);
	}

	/**
	 * Changes only a one-character array, by XOR with 17; for example 'A' (65) becomes 'P' (80).
	 * Empty and longer arrays come back unchanged.
	 */
	private static char[] xorChars(String s) {
		char[] chars = s.toCharArray();
		int len = chars.length;
		if (len < 2) {
			if (len == 0) {
				return chars;
			}
			chars[0] = (char) (chars[0] ^ 17);
		}
		return chars;
	}

	/**
	 * Changes the array in place, using an XOR key chosen by index modulo 5: 0 gives 62, 1 gives
	 * 102, 2 gives 2, 3 gives 96 and 4 gives 17. For example, index 7 gives 7 % 5 = 2, so key 2.
	 * The result is interned.
	 */
	private static String decodeString(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? (i % 5 != 0 ? 17 : 62) : 96) : 2)
					: 102));
		}
		return new String(chars).intern();
	}

}
