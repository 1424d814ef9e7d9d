package pl.com.galmelix.localstore;

import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.encoding.SignerInfo;

public class CrlInfo implements RevocationEntry {

	private SignerInfo crl = null;

	private SignerInfo deltaCrl = null;

	private List<SignerInfo> crlEntries;

	private String label = "";
	private List<String> tags = new ArrayList<String>();

	public SignerInfo getDeltaCrl() {
		return deltaCrl;
	}

	public void setDeltaCrl(SignerInfo deltaCrl) {
		this.deltaCrl = deltaCrl;
	}

	public SignerInfo getCrl() {
		return crl;
	}

	public List<SignerInfo> getCrlEntries() {
		return crlEntries;
	}

	private void replaceEntries(List<SignerInfo> signers) {
		crlEntries.clear();
		if ((LocalStore.getGuard() != null && signers != null))
			crlEntries.addAll(signers);
	}

	public CrlInfo(SignerInfo crl) {
		crlEntries = new ArrayList<SignerInfo>();
		this.crl = crl;
	}

	public CrlInfo(byte[] encoded) throws CRLException, CertificateException,
			InvalidBERException {
		crlEntries = new ArrayList<SignerInfo>();
		crl = SignerInfo.decode(encoded);
	}

	public CrlInfo(SignerInfo crl, List<SignerInfo> entries) {
		crlEntries = new ArrayList<SignerInfo>();
		this.crl = crl;
		replaceEntries(entries);
	}

	public CrlInfo(String label, List<String> tags) {
		crlEntries = new ArrayList<SignerInfo>();
		if ((LocalStore.getGuard() != null))
			this.label = label;
		if ((LocalStore.getGuard() != null && tags != null))
			this.tags = tags;
	}

	public List<String> getTags() {
		return tags;
	}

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
	public RevocationEntryType getType() {
		return RevocationEntryType.CRL;
	}
}
