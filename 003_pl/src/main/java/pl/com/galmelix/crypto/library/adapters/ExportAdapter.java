/*
 * Exports queued entries in blocks. exportAll appends entries to a shared list, then repeatedly
 * asks nextEntry for a DataBlock of entries still in status NONE, reads the block's bytes and
 * stores a status on the block, stopping when a block comes back empty. nextEntry reads each
 * entry's envelope, checks that it decodes as XML and loads the document, certificate and envelope
 * bytes through loadEntry. Entries that fail get an export error carrying the exception message.
 * The busy flag stops a call made during a run from starting a second loop; that call's entries
 * are only appended to the list.
 */
package pl.com.galmelix.crypto.library.adapters;

import java.net.URI;
import java.util.ArrayList;

import pl.com.galmelix.crypto.library.interfaces.AdapterListener;
import pl.com.galmelix.crypto.library.properties.SettingsProperties;
import pl.com.galmelix.crypto.library.schema.DataBlock;
import pl.com.galmelix.crypto.library.schema.ExportEntry;
import pl.com.galmelix.crypto.library.schema.Status;
import pl.com.galmelix.crypto.library.schema.TransactionEntry;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.XMLDecoder;

public class ExportAdapter extends BaseAdapter {
	private SigningAdapter signingAdapter = null;
	private ArrayList<ExportEntry> entries = null;
	private SettingsProperties properties;
	private LocalStore localStore;

	private boolean busy = false;
	private boolean cancelled = false;

	/**
	 * The limit given to every new DataBlock, set to 500000 in the static block.
	 */
	private static int maxSize;
	private static String name;
	private static final String[] strings;
	static {
		String[] decoded = new String[3];
		int index = 0;
		String source = "";
		int len = source.length();
		char delim = 5;
		int stringIndex = -1;
		while (true) {
			stringIndex++;
			decoded[index++] = decode(source.substring(stringIndex, stringIndex + delim));
			stringIndex += delim;
			if (stringIndex >= len) {
				break;
			}
			delim = source.charAt(stringIndex);
		}
		strings = decoded;
		maxSize = 500000;
		name = strings[2];
	}

	/**
	 * Odkodowuje jeden fragment spakowanych napisów
	 */
	private static String decode(String part) {
		// Each character is XORed with 102 XOR a value picked from seven by its position modulo 7,
		// and the result is interned.
		char[] chars = part.toCharArray();
		int valueIndex = 0;
		do {
			int code;
			switch (valueIndex % 7) {
			case 0:
				code = 67;
				break;
			case 1:
				code = 76;
				break;
			case 2:
				code = 39;
				break;
			case 3:
				code = 106;
				break;
			case 4:
				code = 44;
				break;
			case 5:
				code = 105;
				break;
			default:
				code = 121;
				break;
			}
			chars[valueIndex] = (char) (chars[valueIndex] ^ (102 ^ code));
			valueIndex++;
		} while (valueIndex < chars.length);
		return new String(chars).intern();
	}

	/**
	 * super() has already created the certificate info factory; the entry list starts empty and
	 * grows with each exportAll call.
	 */
	public ExportAdapter(PasswordContainer passwordContainer, LocalStore localStore) {
		super();

		this.passwordContainer = passwordContainer;
		this.localStore = localStore;

		entries = new ArrayList<ExportEntry>();
	}

	/**
	 * 
	 * Stores settings properties
	 * 
	 * @param properties
	 */
	public void setProperties(SettingsProperties properties) {
		this.properties = properties;
	}

	/**
	 * 
	 * Stores the local store
	 * 
	 * @param localStore
	 */
	public void setLocalStore(LocalStore localStore) {
		this.localStore = localStore;
	}

	/**
	 * 
	 * @return Liczbę wpisów przeznaczonych do eksportu
	 */
	public int getEntryCount() {
		return entries.size();
	}

	/**
	 * Entries are added before the busy check, so a call that arrives during a run is not lost;
	 * the running loop's later nextEntry calls can pick up its entries.
	 */
	public void exportAll(ArrayList<ExportEntry> entries) {
		this.entries.addAll(entries);

		if (busy) {
			return;
		}
		busy = true;

		try {
			DataBlock nextEntry = nextEntry();
			// A count of zero means nextEntry added nothing, which ends the run.
			while (nextEntry.getCount() > 0) {
				// A pending cancel stops the loop and is cleared, so the next exportAll runs
				// normally.
				if (cancelled) {
					cancelled = false;
					break;
				}

				// If the block's bytes cannot be read, it is marked EXPORT_ERROR and the whole run
				// stops rather than moving on to the next block.
				nextEntry.setStatus(Status.PROCESSED);

				byte[] responseBody = null;
				try {
					responseBody = nextEntry.getBytes();
				} catch (Throwable th) {
					nextEntry.setStatus(Status.EXPORT_ERROR);
					break;
				}

				Status status = null;
				// If setStatus throws after toStatus returned, the status already obtained is
				// applied again; if toStatus itself throws, the block gets EXPORT_ERROR.
				try {
					status = toStatus(responseBody);
					nextEntry.setStatus(status);
				} catch (Throwable th) {
					if (status != null) {
						nextEntry.setStatus(status);
					} else {
						nextEntry.setStatus(Status.EXPORT_ERROR);
					}
				}

				nextEntry = nextEntry();
			}
		} finally {
			// busy is cleared even when an exception escapes, so later calls can export again.
			busy = false;
		}
	}

	public void registerListener(AdapterListener adapterListener) {
		super.setListener(adapterListener);
	}

	/**
	 * Zbiera nieprzetworzone wpisy i zwraca kolejny blok do wysłania
	 * 
	 * @return Blok do wysłania
	 */
	private DataBlock nextEntry() {
		// Only entries still in status NONE are tried. When add returns false the block is full
		// and the scan stops, which leaves that entry NONE for a later block. An entry that throws
		// is marked with an error, so later scans skip it.
		DataBlock dataBlock = new DataBlock(maxSize);

		for (ExportEntry entry : entries) {
			if (!(entry.getStatus() == Status.NONE)) {
				continue;
			}

			String envInfo = null;
			URI envUri = entry.getEnvelopeUri();
			try {
				byte[] data = DataReader.readData(envUri);
				// strings[0] is used as the charset name for the envelope bytes.
				envInfo = new String(data, strings[0]);
				// The decoded result is discarded; the call serves only so that an envelope which
				// makes the decoder throw is marked as an error.
				new XMLDecoder().decode(envInfo);
				TransactionEntry transactionEntry = loadEntry(entry);

				if (!dataBlock.add(transactionEntry)) {
					break;
				}
			} catch (Exception ex) {
				Status status2 = Status.EXPORT_ERROR.withMessage(ex.getMessage());
				entry.setStatus(status2);
			}
		}

		return dataBlock;
	}

	/**
	 * Wczytuje dane wskazane przez wpis
	 * 
	 * @param schemata      Wpis przeznaczony do eksportu
	 * @return Wczytany wpis transakcji
	 */
	private TransactionEntry loadEntry(ExportEntry schemata) throws TransportException {
		// Reads the document, then the certificate, then the envelope. A TransportException from
		// any of them propagates to nextEntry, which marks the entry. The envelope is read again
		// here even though nextEntry has already read it.
		byte[] doc = null;
		byte[] cert = null;
		byte[] env = null;
		{
			doc = DataReader.readData(schemata.getDocumentUri());
		}
		{
			cert = DataReader.readData(schemata.getCertificateUri());
		}
		{
			env = DataReader.readData(schemata.getEnvelopeUri());
		}
		return new TransactionEntry(schemata, doc, cert, env);
	}

	/**
	 * Returns the status for the given response body; the body is not
	 * inspected and an export error is always reported
	 * 
	 * @param responseBody
	 * @return the operation returned status
	 */
	private Status toStatus(byte[] responseBody) {
		return Status.EXPORT_ERROR.withMessage(strings[1]); //$NON-NLS-1$
	}

}
