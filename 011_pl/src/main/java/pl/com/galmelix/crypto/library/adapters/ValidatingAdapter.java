package pl.com.galmelix.crypto.library.adapters;

import java.net.URI;
import java.util.ArrayList;

import pl.com.galmelix.crypto.library.archive.ArchiveBuilder;
import pl.com.galmelix.crypto.library.archive.ArchiveEntry;
import pl.com.galmelix.crypto.library.archive.ArchiveSettings;
import pl.com.galmelix.crypto.library.archive.Status;
import pl.com.galmelix.crypto.library.interfaces.IProgressListener;
import pl.com.galmelix.crypto.library.properties.CryptoProperties;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.XMLDecoder;

public class ValidatingAdapter extends BaseAdapter {
	private static int maxBytes = 500000;
	private static String defaultLabel;
	
	private CryptoProperties properties;
	private LocalStore localStore;
	private SigningAdapter signingAdapter = null;
	private ArrayList<ArchiveSettings> pendingItems = null;
	
	private boolean running = false;
	private boolean stopRequested = false;
	
	private static final String[] strings = { "".intern(), "".intern(), "".intern() };
	
	static {
		defaultLabel = strings[0];
	}
	
	/** 
	 * Creates the adapter with an empty list of pending items.
	 * 
	 * @param passwordContainer : password container
	 * @param store : local store
	 */
	public ValidatingAdapter(PasswordContainer passwordContainer, LocalStore store) {
		this.passwordContainer = passwordContainer;
		this.localStore = store;
		this.pendingItems = new ArrayList<ArchiveSettings>();
	}
	
	public void setProperties(CryptoProperties properties) {
		this.properties = properties;
	}
	
	public void setLocalStore(LocalStore store) {
		this.localStore = store;
	}
	
	/** 
	 * Getter method for number of pending items.
	 * 
	 * @return : an int value
	 */
	public int getItemCount() {
		return pendingItems.size();
	}
	
	/** 
	 * Adds the items to the pending list and processes the collected batches
	 * until none is left or a stop is requested.
	 * 
	 * @param list : list of items for processing
	 */
	public void processItems(ArrayList<ArchiveSettings> list) {
		pendingItems.addAll(list);
		
		int level = ControlFlags.getLevel();
		if (level != 0) {
			if (running) return;
			running = true;
		}
		
		try {
			ArchiveBuilder builder = collectEntries();
			while (builder.getEntryCount() > 0 && level != 0) {
				if (stopRequested) {
					stopRequested = false;
					break;
				}
				builder.setCompression(Status.PROCESSED);
				byte[] data = null;
				try {
					data = builder.toBytes();
				} catch (Throwable th) {
					builder.setCompression(Status.EXPORT_ERROR);
					break;
				}
				Status mode = null;
				try {
					mode = toResult(data);
					builder.setCompression(mode);
				} catch (Throwable th) {
					if (mode != null) {
						builder.setCompression(mode);
					} else {
						builder.setCompression(Status.EXPORT_ERROR);
					}
				}
				builder = collectEntries();
			}
		} finally {
			running = false;
		}
	}
	
	/** 
	 * Sets the listener that receives progress and status reports.
	 * 
	 * @param listener : listener to notify
	 */
	public void attachListener(IProgressListener listener) {
		setListener(listener);
	}
	
	/** 
	 * Collects the pending items that are not processed yet into a new builder,
	 * until the builder accepts no more entries. Items that fail to load are
	 * marked with an export error.
	 * 
	 * @return : builder holding the collected entries
	 */
	private ArchiveBuilder collectEntries() {
		ArchiveBuilder result = new ArchiveBuilder(maxBytes);
		
		for (ArchiveSettings entry : pendingItems) {
			if (entry.getMode() != Status.NONE) {
				continue;
			}
			try {
				String data = new String(DataReader.readData(entry.getTertiaryUri()), strings[2]);
				new XMLDecoder().decode(data.getBytes(strings[2]));
				ArchiveEntry record = buildRecord(entry);
				if (result.addEntry(record) == false) {
					break;
				}
			} catch (Exception ex) {
				entry.setMode(Status.EXPORT_ERROR.withMessage(ex.getMessage()));
			}
		}
		return result;
	}
	
	/** 
	 * Reads the three documents referenced by the settings into an entry.
	 * 
	 * @param settings : source of information
	 * @return : entry holding the settings and the read data
	 */
	private ArchiveEntry buildRecord(ArchiveSettings settings) throws TransportException {
		URI primaryUri = settings.getPrimaryUri();
		URI secondaryUri = settings.getSecondaryUri();
		URI tertiaryUri = settings.getTertiaryUri();

		byte[] primary = DataReader.readData(primaryUri);
		byte[] secondary = DataReader.readData(secondaryUri);
		byte[] tertiary = DataReader.readData(tertiaryUri);
		
		ArchiveEntry entry = new ArchiveEntry(settings, primary, secondary, tertiary);
		return entry;
	}
	
	/** 
	 * Returns the result mode for the exported data; always an export error.
	 * 
	 * @param builtData : exported data
	 * @return : reference to mode implementation
	 */
	private Status toResult(byte[] builtData) {
		return Status.EXPORT_ERROR.withMessage(strings[1]);
	}
}
