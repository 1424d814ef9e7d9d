package pl.dorroria.toolkit.base.core.dom.attr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Node;

public class AttributeMap {

    private static final AttrStore emptyMap;

    // Decodes the two strings used for the initial entry.
    static {
        String[] messages = new String[2];
        int count = 0;
        String obfuscated = "";
        int length = obfuscated.length();
        int chunkLength = 5;
        int index = -1;

        do {
            index++;

            char[] chars = obfuscated.substring(index, index + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;

                switch (pos % 7) {
                    case 0:
                        mask = 65;
                        break;

                    case 1:
                        mask = 62;
                        break;

                    case 2:
                        mask = 72;
                        break;

                    case 3:
                        mask = 74;
                        break;

                    case 4:
                        mask = 116;
                        break;

                    case 5:
                        mask = 100;
                        break;

                    default:
                        mask = 120;
                        break;
                }

                chars[pos] = (char) (chars[pos] ^ (42 ^ mask));
                pos++;
            } while (pos < chars.length);

            messages[count++] = new String(chars).intern();

            index += chunkLength;
            if (index < length) {
                chunkLength = obfuscated.charAt(index);
            }
        } while (index < length);

        emptyMap = new AttrStore();
        AttrEntry tempEntry = new AttrEntry("", null, true, messages[0]);
        tempEntry.renderedValue = "";

        emptyMap.put(messages[1], tempEntry);
    }

    private boolean ownsMap = true;
    private AttrStore map;

    private List<AttrStore> undoStack;

    public AttributeMap() {
        undoStack = new ArrayList<AttrStore>();
        map = (AttrStore) emptyMap.clone();
    }

    /**
     * Adds the <code>Attr</code> of every entry that has not been rendered yet
     * to [collection] and marks those entries as rendered.
     */
    public void collectAttrs(Collection<Attr> collection) {
        final boolean parserMode = RuntimeFlags.skipChecks();

        Iterator iterator = map.entries().iterator();
        while (iterator.hasNext()) {
            AttrEntry entry = (AttrEntry) iterator.next();
            if (parserMode || (!entry.rendered && entry.attr != null)) {
                Object candidate = parserMode ? entry.attr : entry.clone();
                AttrEntry res = (AttrEntry) candidate;

                copyOnWrite();
                map.put(res.name, res);
                res.renderedValue = res.value;
                res.rendered = true;

                collection.add(res.attr);
            }

            if (parserMode) {
                return;
            }
        }
    }

    public void beginScope() {
        pushMarker();
    }

    public void endScope() {
        popMarker();
    }

    /**
     * Starts a new scope by pushing a marker onto the undo stack.
     */
    public void pushMarker() {
        undoStack.add(null);
        ownsMap = false;
    }

    /**
     * Ends the current scope. If an <code>AttrStore</code> was saved for it, that store
     * becomes the current map again.
     */
    public void popMarker() {
        int entry = undoStack.size() - 1;

        final boolean parserMode = RuntimeFlags.checksEnabled();

        Object temp = undoStack.remove(entry);
        if (parserMode) {
            if (temp == null) {
                ownsMap = false;
                return;
            }
            map = (AttrStore) temp;
        }

        if (entry == 0) {
            ownsMap = false;

            if (parserMode) {
                return;
            }
        }
        ownsMap = undoStack.get(entry - 1) != map;

        if (parserMode) {
            return;
        }

        ownsMap = false;
    }

    /**
     * Ensures that this <code>AttributeMap</code> owns its current
     * <code>AttrStore</code> &mdash; that is, it has its own copy of
     * the underlying map. Must be called before a value in the map is modified.
     */
    final void copyOnWrite() {
        final boolean parserMode = RuntimeFlags.skipChecks();

        if (!parserMode) {
            if (ownsMap) {
                return;
            }
            AttrStore newMap = (AttrStore) map.clone();
            undoStack.set(undoStack.size() - 1, map);
            map = newMap;
        }

        ownsMap = true;
    }

    /**
     * Returns the <code>Attr</code> stored under [name] and marks it as rendered,
     * or <code>null</code> if there is none or it has already been rendered.
     */
    public Attr getOwnedAttr(String name) {
        final boolean parserMode = RuntimeFlags.checksEnabled();

        AttrEntry entry = map.get(name);
        if (parserMode) {
            if (entry == null || entry.rendered) {
                return null;
            }

            AttrEntry res = (AttrEntry) entry.clone();

            copyOnWrite();
            map.put(name, res);
            res.rendered = true;

            res.renderedValue = res.value;
            entry = res;
        }

        return entry.attr;
    }

    /**
     * Returns the <code>Attr</code> stored under [name], or <code>null</code> if there is
     * none or it has already been rendered.
     */
    public Attr getAttr(String name) {
        final boolean parserMode = RuntimeFlags.skipChecks();

        AttrEntry entry = map.get(name);
        if (parserMode || entry != null) {
            if (parserMode || !entry.rendered) {
                return entry.attr;
            }
        }

        return null;
    }

    /**
     * Stores [value] with its <code>Attr</code> under [name]. Returns <code>false</code>
     * if the same value is already stored. The new entry counts as rendered when the
     * last rendered value equals [value].
     */
    public boolean setAttr(String name, String value, Attr remove) {
        final boolean parserMode = RuntimeFlags.checksEnabled();

        AttrEntry entry = map.get(name);
        AttrEntry res = entry;
        if (parserMode) {
            if (entry != null && value.equals(entry.value)) {
                return false;
            }
            res = new AttrEntry(value, remove, false, name);
        }

        copyOnWrite();
        map.put(name, res);

        if (!parserMode) {
            return entry.renderedValue.equals(value);
        }

        if (entry == null) {
            return true;
        }
        res.renderedValue = entry.renderedValue;

        if (entry.renderedValue == null) {
            return true;
        }

        if (entry.renderedValue.equals(value)) {
            res.rendered = true;
        }
        return true;
    }

    /**
     * Stores [value] with its <code>Attr</code> under [name] and marks it as rendered.
     * Returns the <code>Attr</code> that has to be output, or <code>null</code> if the
     * value has already been rendered.
     */
    public Node setAttrNode(String name, String value, Attr remove) {
        final boolean parserMode = RuntimeFlags.skipChecks();

        AttrEntry entry = map.get(name);
        AttrEntry res = entry;

        if (!parserMode) {
            if (entry != null && value.equals(entry.value)) {
                if (entry.rendered) {
                    return null;
                }

                AttrEntry copy = (AttrEntry) entry.clone();
                copyOnWrite();
                map.put(name, copy);
                copy.renderedValue = value;
                copy.rendered = true;

                return copy.attr;
            }
            res = new AttrEntry(value, remove, true, name);
        }

        res.renderedValue = value;

        copyOnWrite();
        map.put(name, res);

        if (!parserMode && entry != null && entry.renderedValue != null && entry.renderedValue.equals(value)) {
            res.rendered = true;

            return null;
        }

        return res.attr;
    }

    // Determine our current list size
    public int size() {
        return undoStack.size();
    }

    /**
     * Removes the entry stored under [name].
     */
    public void removeAttr(String name) {
        final boolean parserMode = RuntimeFlags.skipChecks();

        AttrEntry entry = map.get(name);
        if (!parserMode) {
            if (entry == null) {
                return;
            }
            copyOnWrite();
        }

        map.put(name, null);
    }

    /**
     * Removes the entry stored under [name] unless it has been rendered.
     *
     * @param name
     */
    public void removeAttrIfOwned(String name) {
        final boolean parserMode = RuntimeFlags.skipChecks();

        AttrEntry entry = map.get(name);
        if (parserMode || entry != null) {
            if (!entry.rendered) {
                copyOnWrite();
                map.put(name, null);
            }
        }
    }

    /**
     * Removes the entry stored under [name] if it has been rendered.
     */
    public boolean removeAttrAndReport(String name) {
        final boolean parserMode = RuntimeFlags.checksEnabled();

        AttrEntry entry = map.get(name);
        if (parserMode && entry == null) {
            return false;
        }

        boolean rendered = entry.rendered;
        if (!parserMode) {
            return rendered;
        }

        if (rendered) {
            copyOnWrite();
            map.put(name, null);
        }

        return false;
    }
}
