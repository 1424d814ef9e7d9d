/*
 * Swing panel that shows either one BaseSignaturePanel content view or a bold, blue, centered
 * message label. loadTransport and loadBytes record the request in pending and start a
 * ViewerLoader only while the busy flag is false, so requests that arrive during a load just
 * replace pending. The static accessors expose the fields to other classes in the package, and
 * setContentView is the only shown way a view gets installed. clear removes the current view.
 * showMessage and showStatus replace it with the label, and showMessage also passes the text to
 * the listener.
 */
package pl.com.galmelix.digitalsignature.util.archive;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.layout.GroupLayout;

import pl.com.galmelix.crypto.library.gui.AbstractKeyCertDialog;
import pl.com.galmelix.crypto.library.gui.MessageListener;
import pl.com.galmelix.digitalsignature.common.state.StateGuard;
import pl.com.galmelix.transport.DataPacket;

public class ViewerPanel extends JPanel implements ComponentListener
{
	private static final long serialVersionUID = 1364847484687278215L;

	private BaseSignaturePanel contentView = null;
	private AtomicBoolean busy = new AtomicBoolean(false);
	/**
	 * Holds a DataPacket or a byte array; only the most recent request is kept.
	 */
	private Object pending = null;

	private boolean readOnly		= false;
	private boolean resizable		= false;

	private JLabel		messageLabel	= null;
	private MessageListener	messageListener	= null;

	private AbstractKeyCertDialog owner = null;
	private String title = null;

	public ViewerPanel(boolean readOnly, boolean resizable, AbstractKeyCertDialog owner)
	{
		int state = BaseSignaturePanel.getState();

		this.readOnly	= readOnly;
		this.resizable	= resizable;
		this.owner		= owner;
		
		// The GroupLayout set here, with a preferred size of 517 by 365, is replaced right after
		// by a one-cell GridLayout so that a single child fills the panel.
		initLayout();
		
		this.setLayout(new GridLayout(1, 1));
		// The resize listener and the message label are created only when getState is nonzero.
		if(state != 0){
			if(this.resizable)
				this.addComponentListener(this);
			
			this.messageLabel = new JLabel();
			this.messageLabel.setHorizontalAlignment(JLabel.CENTER);
			this.messageLabel.setFont(this.messageLabel.getFont().deriveFont(Font.BOLD));
			this.messageLabel.setForeground(Color.BLUE);
		}
		if(state == 0)
			StateGuard.update(new int[3]);
	}

	private void initLayout() {
		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
			.add(0, 517, Short.MAX_VALUE)
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
			.add(0, 365, Short.MAX_VALUE)
		);
	}

	public void setTitle(String title){
		this.title = title;
	}

	/**
	 * All load, clear and message methods share this object's monitor, so they do not interleave
	 * with each other.
	 */
	public synchronized void loadTransport(DataPacket dp, int viewerId)
	{
		this.pending = dp;
		if(!this.busy.get())
			new ViewerLoader(this, this, viewerId, this.title).start();
	}
	
	public synchronized void loadBytes(byte[] bytes, int viewerId)
	{
		this.pending = bytes;
		if(!this.busy.get())
			new ViewerLoader(this, this, viewerId, null).start();
	}
	
	public synchronized void clear()
	{
		int state = BaseSignaturePanel.getState();
		if(state == 0 || this.contentView != null){
			// The view's own clear runs before it is detached; removeAll then drops every child,
			// including a shown message label.
			this.contentView.clear();
			this.contentView = null;
			this.removeAll();
			this.updateUI();
		}
	}

	@Override
	public void componentResized(ComponentEvent event)
	{
		int state = BaseSignaturePanel.getState();
		// Each resize asks the view to refresh when the panel is resizable and has a view.
		if(state == 0 || (this.resizable && this.contentView != null))
			this.contentView.refresh();
	}
	
	@Override
	public void componentMoved(ComponentEvent event)
	{
	}

	@Override
	public void componentShown(ComponentEvent event)
	{
	}

	@Override
	public void componentHidden(ComponentEvent event)
	{
	}

	public synchronized void showMessage(String msg) {
		this.clear();
		this.showAndNotify(msg);
	}

	public synchronized void showStatus(String msg) {
		this.clear();
		this.setLabelText(msg);
	}

	private static final String[] texts = new String[2];

	static {
		decode(texts, 0, "", 43);
	}

	/**
	 * Decodes a string table stored as length-prefixed chunks, each character
	 * masked with the key and a seven-value rotating mask.
	 */
	private static int decode(String[] target, int index, String data, int key)
	{
		final int[] mask = {56, 105, 91, 126, 65, 76, 55};
		int length = 6;
		int pos = 0;
		while(true){
			char[] chars = data.substring(pos, pos + length).toCharArray();
			for(int k = 0; k < chars.length; k++)
				chars[k] = (char)(chars[k] ^ (key ^ mask[k % 7]));
			target[index++] = new String(chars).intern();
			pos += length;
			if(pos >= data.length())
				return index;
			length = data.charAt(pos++);
		}
	}

	private void setLabelText(final String text)
	{
		// The message sits between the two table strings.
		this.messageLabel.setText(texts[0]+
			text + texts[1]);

		this.removeAll();
		this.add(this.messageLabel);
		this.updateUI();
	}

	private void showAndNotify(final String msg)
	{
		int mode = BaseSignaturePanel.getMask();
		this.setLabelText(msg);
		// The listener gets the raw message, without the surrounding table strings.
		if(mode != 0 || (this.messageListener != null))
		{
			this.messageListener.onMessage(msg);
		}
	}
	
	public void setMessageListener(MessageListener messageListener){
 		this.messageListener = messageListener;
	}

	static AtomicBoolean getBusy(ViewerPanel panel) {
		return panel.busy;
	}

	static AbstractKeyCertDialog getOwner(ViewerPanel panel) {
		return panel.owner;
	}

	static Object getPending(ViewerPanel panel) {
		return panel.pending;
	}

	static BaseSignaturePanel getContentView(ViewerPanel panel) {
		return panel.contentView;
	}

	static String getTitle(ViewerPanel panel) {
		return panel.title;
	}

	static BaseSignaturePanel setContentView(ViewerPanel panel, BaseSignaturePanel view) {
		// Returns the view just stored, so a caller can assign it and use it in one expression.
		return panel.contentView = view;
	}

	static boolean isReadOnly(ViewerPanel panel) {
		return panel.readOnly;
	}
}
