package pl.com.galmelix.signature;

/**
 * What the trust-list manager reports of a trusted list's scheme information: its sequence,
 * issue time and next update, type, name and description.
 */
public class ListSummary {

	/**
	 * All fields stay null until the manager sets them. The values are kept as given strings and
	 * are never parsed.
	 */
	private String footer;
	private String path;
	private String keyword;
	private String tag;
	private String body;
	private String description;

	public void setFooter(String footer) {
		this.footer = footer;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
