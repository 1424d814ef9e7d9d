/*
 * Holds a single store entry of type CRL: a decoded CRL, an optional issuer, an entry name, a list
 * of aliases and a further list of CRLs. Each constructor starts from an empty name and empty
 * lists, then fills the fields it is given. The byte-array constructor decodes its input through
 * Crl.decode, and the list constructor copies its input through replaceCrls.
 */
package pl.com.galmelix.localstore;

import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.cert.Crl;

/**
 * Wpis magazynu zawierający listę certyfikatów unieważnionych (CRL).
 */
public class CrlEntry implements CertChain {
	
	/** Obiekt CRL */
	private Crl crl;

	/**
	 * Stays null until setIssuer is called, whichever constructor was used.
	 */
	private Crl issuer;

	/**
	 * Nazwa wpisu do magazynu
	 */
	private String name;

	/** Lista aliasów */
	private ArrayList<String> aliases;

	/** Lista CRL */
	private ArrayList<Crl> crls;

	public CrlEntry(Crl crl) {
		issuer = null;
		name = "";
		aliases = new ArrayList<String>();
		crls = new ArrayList<Crl>();
		this.crl = crl;
	}

	public CrlEntry(byte[] encCrl) throws CRLException,
			CertificateException, InvalidBERException {
		crl = null;
		issuer = null;
		name = "";
		aliases = new ArrayList<String>();
		crls = new ArrayList<Crl>();
		crl = Crl.decode(encCrl);
	}

	/**
	 * Keeps the caller's aliases list object itself, so later changes to it show here; null keeps
	 * the empty list. The crl field stays null.
	 */
	public CrlEntry(String name, ArrayList<String> aliases) {
		issuer = null;
		this.name = "";
		this.aliases = new ArrayList<String>();
		crls = new ArrayList<Crl>();
		this.name = name;
		if (aliases != null)
			this.aliases = aliases;
	}

	public CrlEntry(Crl rowX509CRL, List<Crl> newCrls) {
		crl = null;
		issuer = null;
		name = "";
		aliases = new ArrayList<String>();
		crls = new ArrayList<Crl>();
		crl = rowX509CRL;
		replaceCrls(newCrls);
	}

	public Crl getCrl() {
		return crl;
	}

	public Crl getIssuer() {
		return issuer;
	}

	public void setIssuer(Crl issuer) {
		this.issuer = issuer;
	}

	public ArrayList<String> getAliases() {
		return aliases;
	}

	/**
	 * Copies into the existing list, so a list handed out by getAliases sees the new contents; a
	 * null argument makes addAll throw NullPointerException.
	 */
	public void setAliases(ArrayList<String> aliases) {
		this.aliases.clear();
		this.aliases.addAll(aliases);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the live list, so callers' changes alter this entry.
	 */
	public ArrayList<Crl> getCrls() {
		return crls;
	}

	/**
	 * Clears first so the entry holds exactly newCrls; null leaves the list empty.
	 */
	private void replaceCrls(List<Crl> newCrls) {
		crls.clear();
		if (newCrls == null)
			return;
		crls.addAll(newCrls);
	}

	@Override
	public EntryType getType() {
		return EntryType.CRL;
	}

}
