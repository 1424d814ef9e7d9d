package pl.com.galmelix.xml.sitemap;

import java.util.ArrayList;
import java.util.List;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.document.Settings2;
import pl.com.galmelix.xml.document.XadesSignature;

public class SitemapWriter extends XmlNodeBase {
  // ---         Entries
  private List<XadesSignature> entries = new ArrayList<>();

  // ---         Properties
  public List<XadesSignature> getEntries() {
    return entries;
  }

  public void setEntries(List<XadesSignature> entries) {
    this.entries = entries;
  }

  private static final String[] strings;

  // Decodes the string table in two passes, each over its own data with its own multiplier.
  static {
    String[] decoded = new String[8];
    int count = 0;
    String data = "";
    int length = "".length();
    char size = '\u0005';
    int pos = -1;
    int multiplier = 27;
    boolean secondPass = false;

    while (true) {
      pos++;
      char[] chars = data.substring(pos, pos + size).toCharArray();
      int j = 0;
      do {
        int key;
        switch (j % 7) {
          case 0:
            key = 58;
            break;
          case 1:
            key = 63;
            break;
          case 2:
            key = 127;
            break;
          case 3:
            key = 102;
            break;
          case 4:
            key = 24;
            break;
          case 5:
            key = 123;
            break;
          default:
            key = 69;
            break;
        }
        chars[j] = (char) (chars[j] ^ (multiplier ^ key));
        j++;
      } while (j < chars.length);
      decoded[count++] = new String(chars).intern();

      if ((pos += size) < length) {
        size = data.charAt(pos);
        continue;
      }
      if (secondPass) {
        break;
      }
      data = "";
      length = "".length();
      size = '\u0005';
      pos = -1;
      multiplier = 117;
      secondPass = true;
    }

    strings = decoded;
  }

  public byte[] render(String secretKey, String xml) {
    XmlWriter w = new XmlWriter(secretKey, xml);
    int[] guard = Sitemap.isDebug() ? null : new int[0];
    w.writeText(StringUtil.replace(strings[5], strings[1], xml)
      , true);

    w.writeIndented(strings[4]);

    {
      String urlSet = strings[6];
      int count = Settings2.getPrefix().length();

      if (guard == null) {
        if (count > 0) {
          urlSet += strings[0].substring(0
            , strings[2].length() - 1);
        }
        w.writeAttribute(urlSet, SitemapWriter.strings[7]);
        w.writeBlankLine(true);
        count = entries.size();
      }

      if (count > 0) {
        for (int i = 0; i < entries.size(); i++) {
          byte[] entry = entries.get(i)
            .serialize(secretKey + "", xml);
          w.writeRawBytes(entry);
          // With the guard set, output stops after the first entry.
          if (guard != null) {
            return w.getOutput();
          }
        }
      }
    }

    w.writeOpenTag(SitemapWriter.strings[3]);
    return w.getOutput();
  }
}
