package pl.com.galmelix.digitalsignature.util.browser;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import pl.com.galmelix.digitalsignature.util.view.ListViewer;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.html.HTMLBuilder;

class HtmlCellRenderer extends JLabel implements ListCellRenderer {
    
    private static final long serialVersionUID = 1L;

    final ListViewer owner;
    
    private int renderCount = 0;
    
    private HTMLBuilder html;
    
    private static final String[] strings;
    
    public HtmlCellRenderer(ListViewer owner) {
        super();
        html = new HTMLBuilder();
        this.owner = owner;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value,
            int index, boolean isSelected, boolean cellHasFocus) {
        renderCount++;
        String lineString = new String((byte[]) value);
        setFont(ListViewer.getListFont());
        if (renderCount <= list.getModel().getSize()) {
            setText(lineString);
        } else {
            try {
                setText(buildHtml(lineString));
            } catch (Exception e) {
                setText(lineString);
            }
        }
        return this;
    }
    
    private String buildHtml(String line) {
        html = new HTMLBuilder();
        String remainder = line;
        while (remainder.length() > 0) {
            int styleStart = remainder.indexOf("");
            if (styleStart >= 0) {
                int styleEnd = remainder.indexOf("");
                if (styleEnd > styleStart) {
                    if (styleStart > 0) {
                        appendPlainText(remainder.substring(0, styleStart), html);
                    }
                    appendSegment(remainder.substring(styleStart, styleEnd+1), html);
                    remainder = remainder.substring(styleEnd+1);
                } else {
                    appendPlainText(remainder, html);
                    break;
                }
            } else {
                appendPlainText(remainder, html);
                break;
            }
        }
        return html.toHTMLString();
    }
    
    private void appendSegment(String xbl, HTMLBuilder htmlIn) {
        if (xbl.startsWith(strings[6])) {
            htmlIn.addText(xbl, ListViewer.getPrimaryAttributes()); return;
        }
        
        String pre, post, tbl = null;
        
        if (xbl.startsWith(strings[3])) {
            pre = strings[7]; 
            tbl = xbl.substring(2);
        } else {
            pre = ""; 
            tbl = xbl.substring(1);
        }
        
        if (tbl.endsWith(strings[8])) {
            post = strings[4]; 
            tbl = tbl.substring(0, tbl.length()-2);
        } else {
            post = ""; 
            tbl = tbl.substring(0, tbl.length()-1);
        }
        
        htmlIn.addText(pre, ListViewer.getPrimaryAttributes());
        int empty = tbl.indexOf(" ");
        if (empty > 0) {
            String name = tbl.substring(0, empty);
            tbl = tbl.substring(empty+1);
            htmlIn.addText(name, ListViewer.getSecondaryAttributes());
            while ((tbl != null) && (tbl.length() > 0)) {
                int iEqual = tbl.indexOf(strings[5]);
                int iEqual2 = iEqual + 2;
                int iApos = tbl.indexOf("", iEqual2);
                String param = tbl.substring(0, iEqual);
                String value = tbl.substring(iEqual2, iApos);
                htmlIn.addText(" ");
                htmlIn.addText(param, ListViewer.getSecondaryAttributes());
                htmlIn.addText(strings[1], ListViewer.getPrimaryAttributes());
                htmlIn.addText(value, ListViewer.getEmphasisAttributes());
                htmlIn.addText("", ListViewer.getPrimaryAttributes());
                tbl = tbl.substring(iApos+1);
            }
        } else {
            htmlIn.addText(tbl, ListViewer.getSecondaryAttributes());
        }
        htmlIn.addText(post, ListViewer.getPrimaryAttributes());
    }
    
    private void appendPlainText(String line, HTMLBuilder htmlIn) {
        if (line.trim().length() == 0) {
            line = StringUtil.replace(line, " ", strings[0]);
            htmlIn.addHTMLText(line);
        } else {
            line = StringUtil.replace(line, " ", strings[2]);
            htmlIn.addHTMLText(line, ListViewer.getEmphasisAttributes());
        }
    }
    
    static {
        /* Dekodowanie tablicy napisow */
        String[] decoded = new String[9];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0006';
        int offset = -1;
        int key = 69;
        boolean secondPart = false;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int n = 0;
            do {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 15;
                        break;
                    case 1:
                        mask = 38;
                        break;
                    case 2:
                        mask = 112;
                        break;
                    case 3:
                        mask = 37;
                        break;
                    case 4:
                        mask = 70;
                        break;
                    case 5:
                        mask = 1;
                        break;
                    default:
                        mask = 36;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
                n++;
            } while (n < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0002';
            offset = -1;
            key = 104;
            secondPart = true;
        }
        strings = decoded;
    }
    
}
