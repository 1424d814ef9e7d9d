package pl.com.galmelix.validation;

import java.util.ArrayList;
import java.util.List;

/**
 * What the qualification-validation service said of a certificate.
 */
public class ValidationResult {

    private String status;

    private String message;

    private final List<String> details = new ArrayList<>();

    private String qualification;

    private String level;

    private String description;

    private boolean passed;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    /**
     * No field is set in this class, so the getters give null, false or this empty list; the list
     * is returned itself, not a copy.
     */
    public List<String> getDetails() {
        return details;
    }

    public String getQualification() {
        return qualification;
    }

    public String getLevel() {
        return level;
    }

    public String getDescription() {
        return description;
    }

    public boolean isPassed() {
        return passed;
    }
}
