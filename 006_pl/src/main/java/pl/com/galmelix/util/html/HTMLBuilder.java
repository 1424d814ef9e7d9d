package pl.com.galmelix.util.html;

/**
 * Builds the HTML that the dialogs show in labels and panes: text (escaped, or as HTML), line
 * breaks, non-breaking spaces and tables. toHTMLString wraps it in {@code <html>}.
 */
public class HTMLBuilder {

	private final StringBuilder html = new StringBuilder();

	/** text with &lt;, &gt;, &amp; and quotes escaped and line ends as breaks. */
	public void addText(String text) {
		addText(text, null);
	}

	public void addText(String text, HTMLTextAttributes attributes) {
		addHTMLText(escape(text), attributes);
	}

	/** text that is HTML already. */
	public void addHTMLText(String text) {
		addHTMLText(text, null);
	}

	public void addHTMLText(String text, HTMLTextAttributes attributes) {
		if (attributes == null) {
			html.append(text);
			return;
		}
		if (attributes.color != null)
			html.append("<font color=\"").append(attributes.color).append("\">");
		if (attributes.bold)
			html.append("<b>");
		if (attributes.italic)
			html.append("<i>");
		html.append(text);
		if (attributes.italic)
			html.append("</i>");
		if (attributes.bold)
			html.append("</b>");
		if (attributes.color != null)
			html.append("</font>");
	}

	/** Raw markup. */
	public void addHTML(String markup) {
		html.append(markup);
	}

	public void addBR() {
		addBR(1);
	}

	public void addBR(int count) {
		for (int i = 0; i < count; i++)
			html.append("<br>");
	}

	public void addNBSP(int count) {
		for (int i = 0; i < count; i++)
			html.append("&nbsp;");
	}

	public void openBold() {
		html.append("<b>");
	}

	public void closeBold() {
		html.append("</b>");
	}

	public void openTABLE() {
		html.append("<table>");
	}

	public void openTABLE(HTMLTableAttributes attributes) {
		html.append("<table border=\"").append(attributes.border).append('"');
		if (attributes.width != null)
			html.append(" width=\"").append(attributes.width).append('"');
		if (attributes.background != null)
			html.append(" bgcolor=\"").append(attributes.background).append('"');
		html.append('>');
	}

	public void closeTABLE() {
		html.append("</table>");
	}

	public void openTR() {
		html.append("<tr>");
	}

	public void closeTR() {
		html.append("</tr>");
	}

	public void openTD() {
		html.append("<td>");
	}

	public void openTD(HTMLSizeAttributes attributes) {
		html.append("<td width=\"").append(attributes.width).append("\">");
	}

	public void closeTD() {
		html.append("</td>");
	}

	/** A cell holding text. */
	public void addTD(String text) {
		addTD(text, null);
	}

	public void addTD(String text, HTMLTextAttributes attributes) {
		openTD();
		addText(text, attributes);
		closeTD();
	}

	public String toHTMLString() {
		return "<html>" + html + "</html>";
	}

	@Override
	public String toString() {
		return toHTMLString();
	}

	private static String escape(String text) {
		if (text == null)
			return "";
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\n': sb.append("<br>"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
