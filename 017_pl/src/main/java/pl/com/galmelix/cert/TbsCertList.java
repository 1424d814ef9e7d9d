package pl.com.galmelix.cert;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.dc;
import org.mozilla.jss.asn1.e;
import org.mozilla.jss.asn1.ic;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.kb;
import org.mozilla.jss.asn1.nc;
import org.mozilla.jss.asn1.o;
import org.mozilla.jss.asn1.tb;
import org.mozilla.jss.asn1.yc;
import org.mozilla.jss.d.a.f;

public class TbsCertList implements j {
	static final ic sequenceTag = dc.e;
	private static final o falseFlag = new o(false);
	private yc version;
	private tb serialNumber;
	private NamedValue signatureAlgorithm;
	private yc thisUpdate;
	private nc issuer;
	private ExtensionList crlExtensions;
	private o criticalFlag;
	private yc nextUpdate;
	private e extensionSet;
	private dc revokedEntries;
	private static final TbsCertListDecoder decoder = new TbsCertListDecoder();

	public TbsCertList(tb serial, NamedValue algorithm, yc date,
			nc name) {
		version = new yc(1L);
		serialNumber = serial;
		signatureAlgorithm = algorithm;
		thisUpdate = date;
		issuer = name;
	}

	public yc getVersion() {
		return version;
	}

	public void setVersion(yc version) {
		requireNonNull(version);
		this.version = version;
	}

	public void setSerialNumber(tb serialNumber) {
		this.serialNumber = serialNumber;
	}

	public tb getSerialNumber() {
		return serialNumber;
	}

	public NamedValue getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	public void setSignatureAlgorithm(NamedValue signatureAlgorithm) {
		this.signatureAlgorithm = signatureAlgorithm;
	}

	public yc getThisUpdate() {
		return thisUpdate;
	}

	public void setThisUpdate(yc thisUpdate) {
		this.thisUpdate = thisUpdate;
	}

	public nc getIssuer() {
		return issuer;
	}

	public void setIssuer(nc issuer) {
		this.issuer = issuer;
	}

	public ExtensionList getCrlExtensions() {
		return crlExtensions;
	}

	public void setCrlExtensions(ExtensionList crlExtensions) {
		this.crlExtensions = crlExtensions;
	}

	public o getCriticalFlag() {
		return criticalFlag;
	}

	public void setCriticalFlag(o criticalFlag) {
		requireNonNull(criticalFlag);
		this.criticalFlag = criticalFlag;
	}

	public yc getNextUpdate() {
		return nextUpdate;
	}

	public void setNextUpdate(yc nextUpdate) {
		this.nextUpdate = nextUpdate;
	}

	public boolean hasNextUpdate() {
		return nextUpdate != null;
	}

	public boolean hasExtensionSet() {
		return extensionSet != null;
	}

	public void setExtensionSet(e extensionSet) {
		this.extensionSet = extensionSet;
	}

	public e getExtensionSet() {
		return extensionSet;
	}

	public boolean hasRevokedEntries() {
		int variant = revokedEntries == null ? 0 : revokedEntries.a_4();
		if (!CertificateUtils.skipChecks) {
			variant = variant > 0 ? 1 : 0;
		}
		return (variant & 1) != 0;
	}

	public dc getRevokedEntries() {
		return revokedEntries;
	}

	public boolean containsSerial(tb serial) {
		return findRevokedEntry(serial) != null;
	}

	public f findRevokedEntry(tb serial) {
		boolean loop = CertificateUtils.skipChecks;
		int limit = revokedEntries == null ? 0 : revokedEntries.a_4();
		int i = 0;
		while (i < limit) {
			f element = (f) revokedEntries
					.a(i);
			if (!loop) {
				if (serial.equals(element.a_4()))
					return element;
				i++;
			}
			if (loop)
				break;
		}
		return null;
	}

	public void setRevokedEntries(dc blocks) {
		requireNonNull(blocks);
		revokedEntries = blocks;
	}

	public void addRevokedEntry(f blocks) {
		revokedEntries.a(blocks);
	}

	public void a(OutputStream outs) throws IOException {
		a(sequenceTag, outs);
	}

	public void a(ic tag, OutputStream outs) 
			throws IOException {
		boolean hook = CertificateUtils.skipChecks;
		dc tbs = new dc();
		tbs.a(version);
		tbs.a(serialNumber);
		tbs.a(signatureAlgorithm);
		tbs.a(thisUpdate);
		tbs.a(issuer);
		TbsCertList self = this;
		if (!hook) {
			if (self.crlExtensions != null) {
				tbs.a(crlExtensions);
			}
			self = this;
		}
		if (!hook) {
			if (self.criticalFlag.a_4()) {
				tbs.a(new o(true));
			}
			self = this;
		}
		if (!hook) {
			if (self.nextUpdate != null) {
				tbs.a(nextUpdate);
			}
			self = this;
		}
		if (!hook) {
			if (self.extensionSet != null) {
				tbs.a(new kb(new ic(
						0L), extensionSet));
			}
			self = this;
		}
		dc blocks = self.revokedEntries;
		if (!hook) {
			if (blocks != null && blocks.a_4() > 0) {
				tbs.a(new ic(1L),
						revokedEntries);
			}
			blocks = tbs;
		}
		blocks.a(tag, outs);
	}

	public ic a_3() {
		return sequenceTag;
	}

	private void requireNonNull(Object obj) {
		if (obj == null) {
			throw new NullPointerException();
		}
	}

	public static TbsCertListDecoder getDecoder() {
		return decoder;
	}

	static o getFalseFlag() {
		return falseFlag;
	}
}
