package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.html.HTMLBuilder;

@SuppressWarnings({"unchecked", "rawtypes"})
class HtmlListCellRenderer extends JLabel implements ListCellRenderer {
    private static final long serialVersionUID = 1L;

    public HtmlListCellRenderer(ListViewPanel x) {
        styles = x;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean hasFocus) {
        this.index++;
        byte[] baValue = (byte[]) value;
        String strValue = new String(baValue);
        int state = BasePanel.getState();
        setFont(ListViewPanel.getListFont());
        if (state != 0 && this.index <= list.getModel().getSize()) {
            setText(strValue);
            return this;
        }
        try {
            setText(toHtml(strValue));
        }
        catch(Exception e) {
            setText(strValue);
        }
        return this;
    }

    private String toHtml(String text) {
        int state = BasePanel.getState();
        htmlBuilder = new HTMLBuilder();
        while (text.length() > 0) {
            int start = text.indexOf("");
            if (state == 0) {
                return text;
            }
            int end = text.indexOf("");
            if (start >= 0 && end > start) {
                if (start > 0) {
                    appendText(text.substring(0, start), htmlBuilder);
                }
                appendEntry(text.substring(start, end + 1), htmlBuilder);
                text = text.substring(end + 1);
                continue;
            }
            appendText(text, htmlBuilder);
            break;
        }
        return htmlBuilder.toHTMLString();
    }

    private void appendEntry(String text, HTMLBuilder htmlBuilder) {
        int state = BasePanel.getState();
        if (state != 0 && text.startsWith(tags[0])) {
            htmlBuilder.addText(text, ListViewPanel.getTitleAttributes());
            return;
        }
        String prefix;
        String body;
        if (state == 0) {
            prefix = text;
            body = text.substring(1);
        } else if (text.startsWith(tags[6])) {
            prefix = tags[3];
            body = text.substring(2);
        } else {
            prefix = "";
            body = text.substring(1);
        }
        String suffix;
        if (state == 0) {
            suffix = body;
            body = body.substring(0, body.length() - 1);
        } else if (body.endsWith(tags[4])) {
            suffix = tags[8];
            body = body.substring(0, body.length() - 2);
        } else {
            suffix = "";
            body = body.substring(0, body.length() - 1);
        }
        htmlBuilder.addText(prefix, ListViewPanel.getTitleAttributes());
        int i = body.indexOf(" ");
        if (i > 0) {
            String name = body.substring(0, i);
            body = body.substring(i + 1);
            htmlBuilder.addText(name, ListViewPanel.getTextAttributes());
            while (body != null) {
                int j = body.length();
                if (state != 0) {
                    if (j <= 0) {
                        break;
                    }
                    j = body.indexOf(tags[5]);
                }
                int end = body.indexOf("", j + 2);
                String attributeName = body.substring(0, j);
                String attributeValue = body.substring(j + 2, end);
                htmlBuilder.addText(" ");
                htmlBuilder.addText(attributeName, ListViewPanel.getTextAttributes());
                htmlBuilder.addText(tags[7], ListViewPanel.getTitleAttributes());
                htmlBuilder.addText(attributeValue, ListViewPanel.getEmphasisAttributes());
                htmlBuilder.addText("", ListViewPanel.getTitleAttributes());
                body = body.substring(end + 1);
                if (state == 0) {
                    break;
                }
            }

            if (state != 0) {
                htmlBuilder.addText(suffix, ListViewPanel.getTitleAttributes());
                return;
            }
        }
        htmlBuilder.addText(body, ListViewPanel.getTextAttributes());
        htmlBuilder.addText(suffix, ListViewPanel.getTitleAttributes());
    }

    private void appendText(String text, HTMLBuilder htmlBuilder) {
        int offset = BasePanel.getOffset();
        String s1 = text.trim();
        if (offset == 0) {
            if (s1.length() == 0) {
                text = StringUtil.replace(text, " ", tags[1]);
                htmlBuilder.addHTMLText(text);
                return;
            }
            s1 = StringUtil.replace(text, " ", tags[2]);
        }
        htmlBuilder.addHTMLText(s1, ListViewPanel.getEmphasisAttributes());
    }

    final ListViewPanel styles;
    private int index = 0;
    private HTMLBuilder htmlBuilder = new HTMLBuilder();
    private static final String[] tags;

    // each packed entry is preceded by its length; the second block uses another key
    static {
        String[] as = new String[9];
        int count = 0;
        String s = "";
        int length = "".length();
        char c = '\u0002';
        int k = -1;
        int key = 54;
        boolean lastBlock = false;
        while (true) {
            k++;
            char[] cs = s.substring(k, k + c).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 11;
                        break;
                    case 1:
                        mask = 102;
                        break;
                    case 2:
                        mask = 15;
                        break;
                    case 3:
                        mask = 79;
                        break;
                    case 4:
                        mask = 108;
                        break;
                    case 5:
                        mask = 30;
                        break;
                    default:
                        mask = 45;
                        break;
                }
                cs[j] = (char) (cs[j] ^ (key ^ mask));
                j++;
            } while (j < cs.length);
            as[count++] = new String(cs).intern();
            if ((k += c) < length) {
                c = s.charAt(k);
            } else if (lastBlock) {
                break;
            } else {
                s = "";
                length = "".length();
                c = '\u0002';
                k = -1;
                key = 68;
                lastBlock = true;
            }
        }
        tags = as;
    }
}
