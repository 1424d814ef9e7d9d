package pl.com.galmelix.digitalsignature.util.preview;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.text.MessageFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import pl.com.galmelix.codec.ContentDecoder;
import pl.com.galmelix.crypto.common.utils.HexUtil;
import pl.com.galmelix.crypto.common.utils.UriUtil;
import pl.com.galmelix.crypto.library.gui.CryptoBaseDialog;
import pl.com.galmelix.crypto.library.gui.Mode;
import pl.com.galmelix.crypto.library.gui.callbacks.KeyInfoCallback;
import pl.com.galmelix.crypto.library.gui.callbacks.ProgressTask;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.platform.env.Environment;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportData;
import pl.com.galmelix.xml.XmlExtractor;

/**
 * <p>
 * Resolves the object pending in a {@link ContentPanel}, picks a viewer for it
 * and shows it in the given panel.
 */
class ShowThread extends Thread {
	private int state;
	private JPanel contentPanel = null;
	private String stamp;
	final ContentPanel owner;

	public ShowThread(ContentPanel owner, JPanel panel, int state, String stamp) {
		super();

		this.owner = owner;
		this.contentPanel = panel;
		this.state = state;
		this.stamp = stamp;
	}

	@Override
	public void run() {
		ContentPanel.getBusy(owner).set(true);

		ContentPanel.getDialog(owner).setBusy(false);

		JLabel info = new JLabel(MessageManager.getMessage(strings[12]));
		info.setHorizontalAlignment(JLabel.CENTER);

		if (Environment.isEmbedded()) {
			// the panel has to be cleared on the event dispatch thread
			try {
				SwingUtilities.invokeAndWait(new ClearPanelTask(this));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			owner.removeAll();
		}

		owner.add(info);
		owner.updateUI();

		int width;
		int height;

		width = info.getWidth();
		height = info.getHeight();

		String status = null;

		synchronized (ContentPanel.getPending(owner)) {
			status = render(ContentPanel.getPending(owner), width, height);

			if (status != null) {
				owner.showStatus(status);
			}

			if (ContentPanel.getContent(owner) != null) {
				contentPanel.removeAll();
				contentPanel.add(ContentPanel.getContent(owner));

				contentPanel.updateUI();
			} else if (status != null) {
				owner.showStatus(status);
			} else {
				owner.showNotice(MessageManager.getMessage(strings[6]));
			}
		}

		ContentPanel.getBusy(owner).set(false);
		ContentPanel.getDialog(owner).setBusy(true);
	}

	/**
	 * Picks a viewer for the pending object and shows the object in it.
	 * 
	 * @return an error message, or null when nothing went wrong
	 */
	private String render(Object pendingObject, int width, int height) {
		ConfigRegistry registry;
		
		registry = ConfigRegistry.getInstance();
		
		String target = null;

		TransportData transport = null;
				
		if (pendingObject instanceof String) {
			target = registry.lookup((String) pendingObject);
		} else if (pendingObject instanceof byte[]) {
			String signatureType = HexUtil.toHex((byte[]) pendingObject);

			target = registry.lookup(strings[7] + signatureType);
		} else if (pendingObject instanceof TransportData) {
			try {
				TransportData source = (TransportData) pendingObject;

				String fileName = "";
				String fragment = "";
				boolean matchesScheme = false;
	
				if (source != null && source.getUri() != null && source.getUri().getFragment() != null) {
					fragment = source.getUri().getFragment();
	
					if (source.getUri().getScheme().equalsIgnoreCase(strings[8])) {
						matchesScheme = true;
					}
				}

				transport = source;
	
				String signatureType = HexUtil.toHex(DataReader.readHeader(source));
	
				if (transport.isLocal()
						&& (Environment.isEmbedded()
								|| UriUtil.isDownloaded(transport.getUri())
								|| strings[10].equalsIgnoreCase(signatureType))) {
					if (fragment.isEmpty() || matchesScheme) {
						pendingObject = transport.getBody();
					} else {
						// only the part of the document named by the fragment is shown
						String extracted = XmlExtractor.extractFragment(fragment, DataReader.openInput(source));
	
						if (extracted != null) {
							pendingObject = extracted.getBytes(strings[1]);
						}
					}
				} else {
					byte[] documentBytes = DataReader.readData(DataReader.openInput(source));
	
					pendingObject = documentBytes;

					if (strings[0].equalsIgnoreCase(signatureType)) {
						// this type is shown from a file, so the data is written out first
						String directory = System.getProperty(strings[2]);

						File content;
		
						if (ContentPanel.getFileName(owner) != null) {
							content = new File(directory, ContentPanel.getFileName(owner));
						} else {
							content = File.createTempFile(strings[4], strings[5]);
						}
		
						FileOutputStream stream = new FileOutputStream(content);
		
						stream.write(documentBytes);
						stream.close();
		
						content.deleteOnExit();
		
						transport = new TransportData(content.toURI());

						pendingObject = content;
					} else {
						try {
							URI uri = source.getUri();

							if (uri != null && uri.getFragment() != null
									&& uri.getFragment().equalsIgnoreCase(strings[11])) {
								pendingObject = ContentDecoder.decode(documentBytes);
							}
						} catch (Exception e) {
							// the raw bytes are shown instead
						}
					}
				}
	
				String retake = registry.lookup(strings[13] + signatureType);
	
				target = retake;
			} catch (ProviderException pe) {
				pe.printStackTrace();
	
				return MessageFormat.format(MessageManager.getMessage(strings[9]), pe.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
	
				return MessageFormat.format(MessageManager.getMessage(strings[3]), e.getMessage());
			}
		}

		CryptoBaseDialog dialog = ContentPanel.getDialog(owner);

		dialog.setStamp(stamp);
	
		if (transport != null) {
			ContentPanel.getDialog(owner).setFirstKeyInfo(transport);
		} else {
			ContentPanel.getDialog(owner).setPayload((byte[]) pendingObject);
		}
	
		// no viewer is registered for this content
		if (target == null && state != 0) {
			state = 2;
	
			ContentPanel.getDialog(owner).setMaxProgress(state);
	
			ContentPanel.getDialog(owner).setTreeVisible(false);
		}

		if (state == 0) {
			return null;
		}
	
		if (state == 2) {
			ContentPanel.setContent(owner, registry.createForUnknown(ContentPanel.isTitled(owner)));
		} else {
			// a viewer of another class is released before the right one is made
			if (ContentPanel.getContent(owner) != null
					&& !ContentPanel.getContent(owner).getClass().getName().equals(target)) {
				ContentPanel.getContent(owner).reset();
	
				ContentPanel.setContent(owner, null);
			}
	
			if (ContentPanel.getContent(owner) == null) {
			    try {
					ContentPanel.setContent(owner, registry.instantiate(
							Class.forName(target), ContentPanel.isTitled(owner)));
			    }
			    catch (ClassNotFoundException cnfe) {
			        ContentPanel.setContent(owner, registry.fallback(ContentPanel.isTitled(owner)));
			    }
			}
		}
	
		if (ContentPanel.getContent(owner) instanceof PdfSignatureViewer) {
			KeyInfoCallback viewer = (KeyInfoCallback) ContentPanel.getContent(owner);
	
			ContentPanel.getDialog(owner).setDialogListener(viewer);
	
			if (ContentPanel.getDialog(owner).getMode() == Mode.SIGNING) {
				((PdfSignatureViewer) ContentPanel.getContent(owner)).setListener(ContentPanel.getDialog(owner));
				((PdfSignatureViewer) ContentPanel.getContent(owner)).setSigningEnabled(true);
				ContentPanel.getDialog(owner).setDialogPanel((ProgressTask) ((PdfSignatureViewer) ContentPanel.getContent(owner)));
			} else {
				((PdfSignatureViewer) ContentPanel.getContent(owner)).setSigningEnabled(false);
			}
	
			viewer.accept(ContentPanel.getDialog(owner).getFirstKeyInfo());
		}
	
		ContentPanel.getContent(owner).setSize(width, height);
	
		try {
			display(pendingObject);
		}
		catch (OutOfMemoryError oome) {
			// free the current viewer and retry with the fallback one
			ContentPanel.getContent(owner).reset();
	
			ContentPanel.setContent(owner, null);
	
			System.gc();
	
			ContentPanel.setContent(owner, registry.fallback(ContentPanel.isTitled(owner)));
	
			try {
				display(pendingObject);
			} catch (Exception e) {
				ContentPanel.setContent(owner, null);
	
				owner.removeAll();
			}
		} catch (Exception e) {
			e.printStackTrace();
	
			ContentPanel.setContent(owner, registry.fallback(ContentPanel.isTitled(owner)));
	
			try {
				display(pendingObject);
			} catch (Exception ee) {
				ContentPanel.setContent(owner, null);
	
				owner.removeAll();
			}
		} catch (Throwable t) {
			ContentPanel.setContent(owner, null);
	
			owner.removeAll();
		}
	
		return null;
	}
	
	/**
	 * Passes the object to the current viewer.
	 * 
	 * @param object a path, raw bytes or a file
	 * @throws Exception
	 */
	private void display(Object object) throws Exception {
		if (object instanceof String) {
			ContentPanel.getContent(owner).openPath((String) object);
		} else if (object instanceof byte[]) {
			ContentPanel.getContent(owner).saveBytes((byte[]) object, stamp);
		} else if (object instanceof File) {
			ContentPanel.getContent(owner).openPath(((File) object).getPath());
		}
	}

	static ContentPanel getOwner(ShowThread thread) {
		return thread.owner;
	}
	
	private static final String[] strings;
	
	static {
		String[] decoded = new String[14];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\u0003';
		int position = -1;
		int key = 39;
		int stage = -1;

		while (true) {
			position++;

			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;

			do {
				int mask;

				switch (index % 7) {
				case 0:
					mask = 50;
					break;
				case 1:
					mask = 72;
					break;
				case 2:
					mask = 124;
					break;
				case 3:
					mask = 20;
					break;
				case 4:
					mask = 29;
					break;
				case 5:
					mask = 109;
					break;
				default:
					mask = 10;
					break;
				}

				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);

			decoded[count++] = new String(chars).intern();

			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);

				continue;
			}

			if (stage == 0) {
				strings = decoded;
				break;
			}

			// second block of encoded strings
			data = "";
			dataLength = data.length();
			chunkLength = '\u001b';
			position = -1;
			key = 30;
			stage = 0;
		}
	}
}
