package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Przekazuje zmiane stanu elementu do okna wyboru certyfikatu
 * 
 * <b>Plik:</b> ItemChangeHandler.java<br>
 */
class ItemChangeHandler implements ItemListener {
	
	final CertificateSelectDialog owner;
	
	ItemChangeHandler(CertificateSelectDialog owner) {
		this.owner=owner;
	}
	
	@Override
	public void itemStateChanged(final ItemEvent e) {
		CertificateSelectDialog.dispatchReload(this.owner,e);
	}
	
}
