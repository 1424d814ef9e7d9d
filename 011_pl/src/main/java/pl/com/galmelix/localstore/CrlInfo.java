/*
 * Holds one revocation list, an optional delta list, a list of further revocation lists, and a
 * label with tags, and reports itself as a CRL-kind revocation entry. Each constructor first
 * creates an empty entry list. The byte-array constructor parses the list from its encoding.
 * Entries, the label and tags passed to constructors are kept only while LocalStore reports
 * checking.
 */
package pl.com.galmelix.localstore;

import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.cert.RevocationList;

public class CrlInfo implements RevocationEntry {

	private RevocationList crl = null;

	private RevocationList deltaCrl = null;

	/**
	 * Never null after construction, since every constructor creates it before anything else.
	 */
	private List<RevocationList> crlEntries;

	private String label = "";
	private List<String> tags = new ArrayList<String>();

	public RevocationList getDeltaCrl() {
		return deltaCrl;
	}

	public void setDeltaCrl(RevocationList deltaCrl) {
		this.deltaCrl = deltaCrl;
	}

	public RevocationList getCrl() {
		return crl;
	}

	public List<RevocationList> getCrlEntries() {
		return crlEntries;
	}

	/**
	 * Clears the list before copying, so it ends up holding only the given lists. With checking
	 * off or null input it stays empty rather than keeping old entries.
	 */
	private void replaceEntries(List<RevocationList> signers) {
		crlEntries.clear();
		if ((LocalStore.isChecking() && signers != null))
			crlEntries.addAll(signers);
	}

	public CrlInfo(RevocationList crl) {
		crlEntries = new ArrayList<RevocationList>();
		this.crl = crl;
	}

	public CrlInfo(byte[] encoded) throws CRLException, CertificateException,
			InvalidBERException {
		crlEntries = new ArrayList<RevocationList>();
		crl = RevocationList.parse(encoded);
	}

	public CrlInfo(RevocationList crl, List<RevocationList> entries) {
		crlEntries = new ArrayList<RevocationList>();
		this.crl = crl;
		replaceEntries(entries);
	}

	/**
	 * Leaves crl null. With checking off, the label stays empty and the tags stay a fresh empty
	 * list.
	 */
	public CrlInfo(String label, List<String> tags) {
		crlEntries = new ArrayList<RevocationList>();
		if ((LocalStore.isChecking()))
			this.label = label;
		if ((LocalStore.isChecking() && tags != null))
			this.tags = tags;
	}

	public List<String> getTags() {
		return tags;
	}

	/**
	 * Copies elements into the current tag list. When the constructor stored a caller's list,
	 * clearing here also empties that list.
	 */
	public void setTags(List<String> tags) {
		this.tags.clear();
		this.tags.addAll(tags);
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public RevocationKind getKind() {
		return RevocationKind.CRL;
	}
}
