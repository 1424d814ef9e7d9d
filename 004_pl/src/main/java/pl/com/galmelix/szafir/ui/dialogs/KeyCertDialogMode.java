package pl.com.galmelix.szafir.ui.dialogs;

/**
 * The certificate dialogs' common type. Their mode is a plain int: 0 signing and time-stamp
 * certificate, 1 signing only, 2 time-stamp only.
 */
public interface KeyCertDialogMode {
}
