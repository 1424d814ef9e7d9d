/*
 * Holds revocation data of the CRL kind: either addresses from which CRLs can be fetched, or
 * parsed RevocationList objects (a current one plus historical ones), and separately the CRL used
 * in a verification. Each constructor fills one of these groups, and the rest keep their defaults
 * of an empty address, empty lists and null CRLs. Getters return the live lists rather than
 * copies, so a caller that changes them changes this object. getRevocationType reports Flags.CRL
 * so code holding a RevocationInformation can tell this kind from the OCSP kind.
 */
package pl.com.galmelix.localstore;

import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.asn1.RevocationList;

public class CRLRevocationInfo implements RevocationInformation {

	private RevocationList currentCrl = null;
	/**
	 * Kept apart from currentCrl; only its setter fills it, and no constructor does.
	 */
	private RevocationList crlUsedToVerify = null;

	private String crlAddress = "";
	private List<String> historicalCRLsAddresses = new ArrayList<>();
	private List<RevocationList> historicalCRLs = new ArrayList<>();

	public RevocationList getCrlUsedToVerify() {
		return crlUsedToVerify;
	}

	public void setCrlUsedToVerify(RevocationList crlUsedToVerify) {
		this.crlUsedToVerify = crlUsedToVerify;
	}

	public RevocationList getCurrentCrl() {
		return currentCrl;
	}

	public List<RevocationList> getHistoricalCRLs() {
		return historicalCRLs;
	}

	/**
	 * When LocalStore reports modes, empties the held list and copies the given CRLs into it, so
	 * the caller's list is not kept; a null argument then leaves the list empty.
	 */
	private void replaceHistoricalCRLs(List<RevocationList> historicalCRLs) {
		String[] modes = LocalStore.getModes();
		this.historicalCRLs.clear();
		if (modes != null) {
			if (historicalCRLs == null)
				return;
			this.historicalCRLs.addAll(historicalCRLs);
		} else {
			historicalCRLs.addAll(historicalCRLs);
		}
	}

	/**
	 * With modes present, stores the address and adopts the caller's address list as the held
	 * list, keeping the default empty list when the argument is null; without modes the address
	 * stays empty and the list is adopted as given.
	 */
	public CRLRevocationInfo(String crlAddress, List<String> historicalCRLsAddresses) {
		String[] modes = LocalStore.getModes();
		if (modes != null) {
			this.crlAddress = crlAddress;
			if (historicalCRLsAddresses == null)
				return;
		}
		this.historicalCRLsAddresses = historicalCRLsAddresses;
	}

	public CRLRevocationInfo(RevocationList currentCrl, List<RevocationList> historicalCRLs) {
		this.currentCrl = currentCrl;
		replaceHistoricalCRLs(historicalCRLs);
	}

	/**
	 * Errors from RevocationList.parse propagate, so no object is built from unreadable CRL bytes.
	 */
	public CRLRevocationInfo(byte[] crl) throws CRLException, CertificateException, InvalidBERException {
		this.currentCrl = RevocationList.parse(crl);
	}

	public CRLRevocationInfo(RevocationList crl) {
		this.currentCrl = crl;
	}

	public List<String> getHistoricalCRLsAddresses() {
		return historicalCRLsAddresses;
	}

	/**
	 * Refills the held list in place; if the constructor adopted a caller's list, that same list
	 * is cleared and refilled too.
	 */
	public void setHistoricalCRLsAddresses(List<String> historicalCRLsAddresses) {
		this.historicalCRLsAddresses.clear();
		this.historicalCRLsAddresses.addAll(historicalCRLsAddresses);
	}

	public String getCRLAddress() {
		return crlAddress;
	}

	public void setCRLAddress(String crlAddress) {
		this.crlAddress = crlAddress;
	}

	@Override
	public Flags getRevocationType() {
		return Flags.CRL;
	}

}
