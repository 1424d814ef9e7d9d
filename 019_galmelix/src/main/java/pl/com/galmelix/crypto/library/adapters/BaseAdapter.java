package pl.com.galmelix.crypto.library.adapters;

import java.net.URI;

import pl.com.galmelix.crypto.library.interfaces.ActionListener;
import pl.com.galmelix.crypto.library.properties.CertificateFilter;
import pl.com.galmelix.crypto.library.wrappers.ExportResultWrapper;

public abstract class BaseAdapter {

	protected ExportResultWrapper resultWrapper = null;
	private ActionListener listener = null;
	protected CertificateFilter properties;

	public void setResultWrapper(ExportResultWrapper resultWrapper) {
		this.resultWrapper = resultWrapper;
	}

	public void setListener(ActionListener listener) {
		this.listener = listener;
	}

	public abstract ExportResultWrapper signFiles(URI srcFile, URI destFile);

	public abstract ExportResultWrapper verifyFiles(URI srcFile, URI destUri);

}
