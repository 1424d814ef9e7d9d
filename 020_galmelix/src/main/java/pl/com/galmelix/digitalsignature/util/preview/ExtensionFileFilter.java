/*
 * File-chooser filter that, while the shared guard array is set, accepts directories and files
 * whose lower-cased name ends with the given extension.
 */
package pl.com.galmelix.digitalsignature.util.preview;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class ExtensionFileFilter extends FileFilter {
	private String extension = "";

	final PdfSignatureViewer owner;
	
	public ExtensionFileFilter(PdfSignatureViewer owner, String extension) {
		this.owner = owner;
		this.extension = extension;
	}

	@Override
	public boolean accept(File f) {
		int[] guard = FilePanel.getGuard();
		
		boolean b = f.isDirectory();
		if (guard == null) {
			return b;
		}
		else if(b) {
			return true;
		}

		// The extension is compared as given, so it must be lower case to match: ".pdf" matches
		// "A.PDF", but ".PDF" matches nothing.
		return f.getName().toLowerCase().endsWith(extension);
	}

	@Override
	public String getDescription() {
		return null;
	}
}
