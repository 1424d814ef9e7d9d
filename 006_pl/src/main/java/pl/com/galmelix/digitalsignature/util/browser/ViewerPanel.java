package pl.com.galmelix.digitalsignature.util.browser;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.layout.GroupLayout;

import pl.com.galmelix.crypto.library.gui.KeyCertDialog;
import pl.com.galmelix.crypto.library.gui.StatusListener;
import pl.com.galmelix.digitalsignature.dialog.BaseDialog;
import pl.com.galmelix.transport.ResourceSource;

/**
 * Panel for handling document viewer.
 * 
 * 
 */
public class ViewerPanel extends JPanel implements ComponentListener
{
	private static final long serialVersionUID = 1364847484687278215L;

	private GuardFlags viewer = null;

	private AtomicBoolean running=new AtomicBoolean(false);

	private Object pending = null;

	private boolean resizable = false;
	private boolean resizeEnabled = false;

	private JLabel messageLabel = null;

	private StatusListener listener = null;

	private KeyCertDialog callback;
	
	private String caption=null;

	/**
	 * Create panel
	 * 
	 * @param resizable
	 *            resizable flag passed to the viewer thread
	 */
	public ViewerPanel(boolean resizable, boolean debug, KeyCertDialog pickerCallback)
	{
		this.resizable = resizable;
		this.resizeEnabled = debug;
		this.callback = pickerCallback;
		
		// build layout
		buildLayout();
		// create grid margin for one element
		this.setLayout(new GridLayout(1,1));

		// intialize message panel when necessary
		if (!GuardFlags.checkGuard())
		{
			if (resizeEnabled)
			{
				// intercept resizing of surface
				this.addComponentListener(this);
			}

			// create inner label
			messageLabel=new JLabel();
			messageLabel.setHorizontalAlignment(JLabel.CENTER);
			// set bold font and blue color
			messageLabel.setFont(messageLabel.getFont().deriveFont(Font.BOLD));
			messageLabel.setForeground(Color.BLUE);
		}

		// replace dialog instances when guard flag is set
		if (GuardFlags.checkGuard())
		{
			BaseDialog.setInstances(new BaseDialog[3]);
		}
	}

	private void buildLayout()
	{
        GroupLayout thisLayout = new GroupLayout(this);
        this.setLayout(thisLayout);
        thisLayout.setHorizontalGroup(thisLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 517, Short.MAX_VALUE));
        thisLayout.setVerticalGroup(thisLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 365, Short.MAX_VALUE));
	}

	/**
	 * Set caption for this viewer.
	 * @param caption label text for document
	 */
	public void setCaption(String caption)
	{
		this.caption=caption;
	}

	/**
	 * Display specified resource.
	 * 
	 * @param resource
	 *            reference to source
	 * @param doctype
	 *            document type
	 */
	public synchronized void display(ResourceSource resource, int doctype)
	{
		this.pending=resource;
		// launch viewer thread unless one is running
		if (!running.get())
		{
			// prepare and launch new viewer thread
			PreviewThread thread=new PreviewThread(this, this, doctype, this.caption);
			thread.start();
		}
	}

	/**
	 * Display specified bytes.
	 * 
	 * @param data
	 *            binary data of document
	 * @param doctype
	 *            document type
	 */
	public synchronized void display(byte[] data, int doctype)
	{
		this.pending=data;
		// launch viewer thread unless one is running
		if (!running.get())
		{
			// prepare and launch new viewer thread
			PreviewThread thread=new PreviewThread(this, this, doctype, null);
			thread.start();
		}
	}

	/**
	 * Reset state of component.
	 */
	public synchronized void clear()
	{
		// check current document viewer
		if (!GuardFlags.checkGuardAlt() || (viewer != null))
		{
			// clear detached document, if created previously
			viewer.dispose();
			// remove pointer
			viewer = null;
			// update state of this viewer
			this.removeAll();
			this.updateUI();
		}
	}

	/*
	 * Activated by resizing of panel.
	 */
	@Override
	public void componentResized(ComponentEvent event)
	{
		// support for active resizing, if applicable
		if (!GuardFlags.checkGuardAlt() || resizeEnabled)
		{
			// check document viewer
			if (!GuardFlags.checkGuardAlt() || (viewer !=null))
			{
				// refresh status of viewer
				viewer.refresh();
			}
		}
	}

	// intentionally blank events
	@Override
	public void componentMoved(ComponentEvent event)
	{
	}
	@Override
	public void componentHidden(ComponentEvent event)
	{
	}
	@Override
	public void componentShown(ComponentEvent event)
	{
	}

	/**
	 * Display message inside this panel and notify the listener.
	 * 
	 * @param msg
	 *            message text
	 */
	public synchronized void showMessage(String msg)
	{
		// reset current state
		this.clear();
		// show and communicate
		this.showAndNotify(msg);
	}

	/**
	 * Display message inside this panel.
	 * 
	 * @param msg
	 *            message to dislay
	 */
	public synchronized void showError(String msg)
	{
		// reset current state
		this.clear();
		// show message
		this.setMessage(msg);
	}

	/*
	 * Replace inner content with prepared message.
	 * 
	 * @param msg
	 *            message text
	 */
	private void setMessage(String msg)
	{
		// set message text
		messageLabel.setText((new StringBuilder()).append(strings[0]).append(msg).append(strings[1]).toString());
		// remove old content
		this.removeAll();
		// assign to this panel
		this.add(messageLabel);
		this.updateUI();
	}

	/*
	 * Show new message and update listener.
	 * 
	 * @param msg
	 *            new message to display
	 */
	private void showAndNotify(String msg)
	{
		// show message
		this.setMessage(msg);
		// update listener when necessary
		if (GuardFlags.checkGuard() || (listener != null)) {
			listener.onStatus(msg);
		}
	}

	/**
	 * @param listener
	 * the listener to set
	 */
	public void setListener(StatusListener listener)
	{
		this.listener = listener;
	}

	// decoded string table
	private static final String[] strings;

	static
	{
		// decode string table
		String[] table = new String[2];
		decode("", '\u0006', 46, table, 0);
		strings = table;
	}

	/*
	 * Decode length-prefixed strings into the target array, starting at the given index.
	 */
	private static int decode(String data, int length, int key, String[] target, int index)
	{
		int[] mask = { 47, 51, 85, 22, 45, 72, 43 };
		int offset = 0;
		while (true)
		{
			char[] chars = data.substring(offset, offset + length).toCharArray();
			for (int pos = 0; pos < chars.length; pos++)
			{
				chars[pos] = (char) (chars[pos] ^ (key ^ mask[pos % 7]));
			}
			target[index++] = new String(chars).intern();
			offset += length;
			if (offset >= data.length())
			{
				return index;
			}
			length = data.charAt(offset);
			offset++;
		}
	}
}
