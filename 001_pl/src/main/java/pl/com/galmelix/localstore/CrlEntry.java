/*
 * Holds revocation data for a certificate entry: either a decoded CRL with optional listed CRLs,
 * or a label and a list of strings restored from XML. It reports its kind as CRL. The branches in
 * setItems and the note constructor depend on LocalStore's enabled state.
 */
package pl.com.galmelix.localstore;

import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.asn1.CrlData;

public class CrlEntry implements ResponseSource {

	private CrlData crl = null;
	private CrlData payload = null;
	
	public CrlData getPayload() {
		return payload;
	}

	public void setPayload(CrlData payload) {
		this.payload = payload;
	}

	public CrlData getCrl() {
		return crl;
	}

	private String label = "";
	private ArrayList<String> values = new ArrayList<String>();
	private ArrayList<CrlData> items = new ArrayList<CrlData>();
	
	public ArrayList<CrlData> getItems() {
		return items;
	}

	/**
	 * With the store enabled, this replaces the contents and treats null as empty; when disabled,
	 * it appends to the existing list.
	 */
	public void setItems(List<CrlData> items) {
		if(!LocalStore.isDisabled()) {
			this.items.clear();
			if(items == null) return;
		}
		this.items.addAll(items);
	}

	/**
	 * With the store enabled, this keeps the note as label and ignores a null list, so the empty
	 * default stays; otherwise it stores the given list reference.
	 */
	public CrlEntry(String note, ArrayList<String> emails) {
		if(LocalStore.isEnabled()) {
			this.label = note;
			if(emails == null) return;
		}
		this.values = emails;
	}
	
	public CrlEntry(CrlData crl, List<CrlData> listedCrls) {
		this.crl = crl;
		setItems(listedCrls);
	}
	
	public CrlEntry(byte[] encoded) throws CRLException, CertificateException, InvalidBERException {
		 this.crl = CrlData.decode(encoded);
	}
	
	
	public CrlEntry(CrlData crl) {
		this.crl = crl;
	}
	
	
	public ArrayList<String> getValues() {
		return values;
	}

	/**
	 * Copies the elements into the existing list rather than keeping the caller's list.
	 */
	public void setValues(ArrayList<String> emails) {
		this.values.clear();
		this.values.addAll(emails);
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String note) {
		this.label = note;
	}
	

	@Override
	public EntryKind getKind() {
		return EntryKind.CRL;
	}
}
