/*
 * A serializable bag of one int priority and seven optional strings, filled by constructors or
 * setters. Unset strings are null and an unset priority is -1. The two constructors taking code
 * and extra also touch shared state. The two-string one increments Label.count while AppFlags.flag
 * is set. The three-argument one flips AppFlags.flag whenever Label.count is nonzero, so building
 * objects in different orders can leave the flag in different states.
 */
package pl.com.galmelix.cache.model;

import java.io.Serializable;

import pl.com.galmelix.cache.AppFlags;

public class Options implements Serializable {
    private static final long serialVersionUID = 5115987947365873657L;
    /**
     * -1 means no priority was given; any int passed in, negatives included, is stored as is.
     */
    private int priority;
    private String title;
    private String label;
    private String summary;
    private String detail;
    private String note;
    private String code;
    private String extra;

    public Options() {
        // Every field is set to its default before an argument is applied, so each constructor
        // overrides only the fields it names. Title, summary, detail and note are filled only
        // through setters.
        this.priority = -1;
        this.title = null;
        this.label = null;
        this.summary = null;
        this.detail = null;
        this.note = null;
        this.code = null;
        this.extra = null;
    }

    public Options(final int priority) {
        this.priority = -1;
        this.title = null;
        this.label = null;
        this.summary = null;
        this.detail = null;
        this.note = null;
        this.code = null;
        this.extra = null;
        this.priority = priority;
    }

    /**
     * Overloads differ by arity: one String sets label, while two Strings set code and extra
     * instead.
     */
    public Options(final String label) {
        this.priority = -1;
        this.title = null;
        this.label = null;
        this.summary = null;
        this.detail = null;
        this.note = null;
        this.code = null;
        this.extra = null;
        this.label = label;
    }

    /**
     * Here the String is the label; in the three-argument form the Strings go to code and extra.
     */
    public Options(final int priority, final String label) {
        this.priority = -1;
        this.title = null;
        this.label = null;
        this.summary = null;
        this.detail = null;
        this.note = null;
        this.code = null;
        this.extra = null;
        this.priority = priority;
        this.label = label;
    }

    public Options(final String code, final String extra) {
        this.priority = -1;
        this.title = null;
        this.label = null;
        this.summary = null;
        this.detail = null;
        this.note = null;
        this.code = null;
        this.extra = null;
        this.code = code;
        this.extra = extra;
        // Example: with the flag true and Label.count at 0, this call leaves count at 1. After
        // that, each call of the three-argument constructor flips the flag.
        if (AppFlags.flag) {
            ++Label.count;
        }
    }

    public Options(final int priority, final String code, final String extra) {
        this.priority = -1;
        this.title = null;
        this.label = null;
        this.summary = null;
        this.detail = null;
        this.note = null;
        this.code = null;
        this.extra = null;
        this.priority = priority;
        this.code = code;
        this.extra = extra;
        if (Label.count != 0) {
            AppFlags.flag = !AppFlags.flag;
        }
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    public String getDetail() {
        return this.detail;
    }

    public void setDetail(final String detail) {
        this.detail = detail;
    }

    public String getSummary() {
        return this.summary;
    }

    public void setSummary(final String summary) {
        this.summary = summary;
    }

    public String getNote() {
        return this.note;
    }

    public void setNote(final String note) {
        this.note = note;
    }

    public int getPriority() {
        return this.priority;
    }

    public void setPriority(final int priority) {
        this.priority = priority;
    }

    public String getExtra() {
        return this.extra;
    }

    public void setExtra(final String extra) {
        this.extra = extra;
    }

    public String getCode() {
        return this.code;
    }

    public void setCode(final String code) {
        this.code = code;
    }

}
