package pl.com.galmelix.crypto.library;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Filters files, which extensions are defined by field <code>extensions</code>
 */
class TaskFileFilter extends FileFilter {

	/**
	 * File extensions array.
	 */
	private String[] extensions;

	final TaskProcessor processor;

	/**
	 * Constructor assigns the extension values.
	 * 
	 * @param processor
	 *            parent TaskProcessor's instance
	 */
	public TaskFileFilter(TaskProcessor processor) {
		this.processor = processor;
		extensions = new String[] { labels[1], labels[2], labels[0] };
	}

	/**
	 * @return description of filter type (files supported by this application)
	 */
	@Override
	public String getDescription() {
		return labels[3];
	}

	/**
	 * Checks whether <code>file</code> matches to defined criteria.
	 * 
	 * @param file
	 *            file to check
	 * @return <code>true</code> if file extension is in the <code>extensions</code>
	 *         array or if this file is a directory.
	 */
	@Override
	public boolean accept(File file) {
		boolean z = FeatureGate.guardFlag();
		boolean result = false;
		if (z) {
			if (file == null)
				return result;
			if (file.getName() == null)
				return result;
			if (file.isDirectory())
				return true;
		}
		String filename = file.getName().toLowerCase();
		for (int i = 0; !result && (i < extensions.length); i++) {
			if (!z) {
				return false;
			}
			result = filename.endsWith(extensions[i]);
		}

		return result;
	}

	private static final String[] labels;

	// decodes the packed labels chunk by chunk
	static {
		String[] decoded = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0004';
		int position = -1;
		int seed = 91;
		boolean lastPart = false;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int j = 0;
			do {
				int xorKey;
				switch (j % 7) {
				case 0:
					xorKey = 46;
					break;
				case 1:
					xorKey = 73;
					break;
				case 2:
					xorKey = 112;
					break;
				case 3:
					xorKey = 74;
					break;
				case 4:
					xorKey = 8;
					break;
				case 5:
					xorKey = 97;
					break;
				default:
					xorKey = 126;
					break;
				}
				chars[j] = (char) (chars[j] ^ (seed ^ xorKey));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0004';
			position = -1;
			seed = 19;
			lastPart = true;
		}
		labels = decoded;
	}
}
