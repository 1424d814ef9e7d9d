package pl.gov.zendetor.giif.signencrypt.crypto.szafir;

import pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.tasklist.StringCodeType;

/**
 * Wynik operacji kryptograficznej.
 */
class OperationResult {
    StringCodeType result;
    StringCodeType description;

    public OperationResult(StringCodeType result, StringCodeType description) {
        this.result = result;
        this.description = description;
    }

    /**
     * Sprawdza czy operacja zakończyła się sukcesem.
     *
     * @return {@code true} gdy operacja się powiodła
     */
    public boolean isSuccessful() {
        // A result code of 0 means success. A null code, or any other value, counts as failure.
        return Integer.valueOf(0).equals(result.getCode());
    }

    /**
     * Zwraca wiadomość zwróconą z Szafir SDK.
     *
     * @return wiadomość
     */
    public String getMessage() {
        // Two lines, one per part: "[code] value" for the result, then for the description.
        return String.format("[%d] %s%n[%d] %s%n",
                result.getCode(), result.getValue(), description.getCode(), description.getValue());
    }
}
