package pl.com.galmelix.digitalsignature.util.preview;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import pl.com.galmelix.digitalsignature.util.view.ListViewer;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.html.HTMLBuilder;

class ParsedListRenderer extends JLabel implements ListCellRenderer {

	private static final long serialVersionUID = 1L;

	private int renderCount = 0;

	private HTMLBuilder builder = new HTMLBuilder();

	final ListViewer owner;
	
	private static final String[] tokens;

	static {
		String[] a = new String[9];

		int ai = 0;

		String packed = "";
		int bm = "".length();
		char bn = '\u0002';
		int bi = -1;
		int tint = 7;
		boolean lastPart = false;

		// each packed string holds parts prefixed by their length
		while (true) {
			bi++;

			char[] a1 = packed.substring(bi, bi + bn).toCharArray();
			int a1i = 0;
			int a1m = a1.length;

			// the first character is decoded before the length check
			boolean loopFlag1 = true;

			while (true) {
				if (loopFlag1) {
					char ch = a1[a1i];

					switch (a1i % 7) {
					case 0:
			    	ch ^= (char) (tint ^ 63);
			      break;
					case 1:
	      			ch ^= (char) (tint ^ 90); 
			      break;
				    case 2:
			      ch ^= (char) (tint ^ 8);
			      break;
				    case 3:
			    	ch ^= (char) (tint ^ 63);
				      break;
				    case 4:
				      ch ^= (char) (tint ^ 92);
				      break;
				    case 5:
		      	ch ^= (char) (tint ^ 63);
			      break;
				    default:
				      ch ^= (char) (tint ^ 127); 
					}

					a1[a1i] = ch;

					a1i++;
					loopFlag1 = a1i < a1m;

					continue;
				} else {
					break;
				}
			}

			a[ai++] = new String(a1).intern();

			if ((bi += bn) < bm) {
				bn = packed.charAt(bi);
				continue;
			}

			if (lastPart) {
				break;
			}

			// continue with the second packed string
			packed = "";
			bm = "".length();
			bn = '\u0002';
			bi = -1;
			tint = 16;
			lastPart = true;
		}

		tokens = a;

	}

	public ParsedListRenderer(ListViewer owner) {
		super();
		this.owner = owner;
	}

	@Override
	public Component getListCellRendererComponent(JList list,
			Object value, int index, boolean selected,
			boolean focused) {

		int[] guard = FilePanel.getGuard();
		renderCount++;

		String text = new String((byte[]) value);
		
		setFont(ListViewer.getListFont());

		if (guard != null && renderCount <= list.getModel().getSize()) {
			setText(text);
			return this;
		}

		try {
			setText(buildText(text));
		} catch (Exception e) {
			setText(text);
		}

		return this;
	}

	private String buildText(String text) {
		int[] guard = FilePanel.getGuard();
		
		builder = new HTMLBuilder();

		// without the guard the first pass skips the length check
		boolean loopFlag = guard != null;

		while (true) {
			String s1 = text;
			if (loopFlag && text.length() <= 0) {
				s1 = builder.toHTMLString();
				if (guard != null) {
					return s1;
				}
			}

			int p = s1.indexOf("");
			int p1 = text.indexOf("");

			if (guard != null) {
				if (p >= 0 && p1 > p) {
					if (p > 0) {
						appendText(text.substring(0, p), builder);
					}
	
					appendEntry(text.substring(p, p1 + 1), builder);
	
					text = text.substring(p1 + 1);
					continue;
				}

				appendText(text, builder);
				return builder.toHTMLString();
			}

			loopFlag = true;
		}
	}

	private void appendEntry(String text, HTMLBuilder sb) {

		int[] guard = FilePanel.getGuard();
		if (guard != null && text.startsWith(tokens[6])) {
			sb.addText(text, ListViewer.getPrimaryAttributes());
			return;
		}
		
		String h = "";
		String h1 = text;
		String h2 = "";
		String h3 = "";
		String h4 = "";

		if (guard == null) {
			h1 = text.substring(1);
			h2 = text;
		} else if (h1.startsWith(tokens[1]) == true) {
			h1 = text.substring(2);
			h2 = tokens[7];
		} else {
			h1 = text.substring(1);
		}

		if (guard == null) {
			h3 = h1;
			h1 = h1.substring(0, h1.length() - 1);
		} else if (h1.endsWith(tokens[4]) == true) {
			h1 = h1.substring(0, h1.length() - 2);
			h3 = tokens[2];
		} else {
			h1 = h1.substring(0, h1.length() - 1);
		}

		sb.addText(h2, ListViewer.getPrimaryAttributes());

		int p = h1.indexOf(" ");

		if (p > 0) {
			h = h1.substring(0, p);
			h1 = h1.substring(p + 1);
			sb.addText(h, ListViewer.getSecondaryAttributes());

			// without the guard the first attribute is read before the end check
			boolean loopFlag = guard != null;

			while (true) {
				if (loopFlag) {
					if (h1 == null) {
						sb.addText(h3, ListViewer.getPrimaryAttributes());
						return;
					}

					p = h1.length();
					if (guard != null) {
						if (p <= 0) {
							sb.addText(h3, ListViewer.getPrimaryAttributes());
							return;
						}

						p = h1.indexOf(tokens[0]);
					}
				} else {
					p = h1.indexOf(tokens[0]);
				}

				int p1 = h1.indexOf("", p + 2);

				h = h1.substring(0, p);
				h4 = h1.substring(p + 2, p1);

				sb.addText(" ");
				sb.addText(h, ListViewer.getSecondaryAttributes());
				sb.addText(tokens[8], ListViewer.getPrimaryAttributes());
				sb.addText(h4, ListViewer.getEmphasisAttributes());
				sb.addText("", ListViewer.getPrimaryAttributes());

				h1 = h1.substring(p1 + 1);
				loopFlag = true;
			}
		}

		sb.addText(h1, ListViewer.getSecondaryAttributes());
		sb.addText(h3, ListViewer.getPrimaryAttributes());
	}

	private void appendText(String text, HTMLBuilder sb) {
		
		int[] guard = FilePanel.getGuard();
		
		String s2 = text.trim();
		if (guard != null) {
			if (s2.length() == 0) {
				s2 = StringUtil.replace(text, " ", tokens[3]);
				sb.addHTMLText(s2);
				return;
			}

			s2 = StringUtil.replace(text, " ", tokens[5]);
		}

		sb.addHTMLText(s2, ListViewer.getEmphasisAttributes());
	}
}
