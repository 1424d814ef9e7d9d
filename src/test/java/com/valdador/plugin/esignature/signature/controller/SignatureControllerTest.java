package com.valdador.plugin.esignature.signature.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valdador.plugin.esignature.PlatformHost;

import java.util.List;

import org.junit.jupiter.api.Test;

class SignatureControllerTest {

    private final PlatformHost host = new PlatformHost();

    @Test
    void listsTheVersionsAndTheFormatsOfEachVersion() throws Exception {
        assertEquals(List.of("BES", "T", "LTV_A"), values("signature/versions?query=&start=0&limit=10"));
        // With limit=1 the total still counts all 21 formats.
        assertEquals(21, PlatformHost.json(host.get("signature/allFormats?query=&start=0&limit=1")).get("total").asInt());
        // Version T also holds PKCS7_WITH_TIME, whose name has no _T suffix; "pades" below matches
        // in any case.
        assertEquals(List.of("XADES_T", "EPO_XADES_T", "CADES_T", "PKCS7_T", "PKCS7_WITH_TIME", "PADES_T", "ASIC_S_XADES_T", "ASIC_S_CADES_T"),
                values("signature/formats/T?query=&start=0&limit=10"));
        assertEquals(List.of("PADES_LTV", "PADES_LTV_REFRESH"), values("signature/formats/LTV_A?query=pades&start=0&limit=10"));
    }

    private List<String> values(String pathAndQuery) throws Exception {
        return PlatformHost.json(host.get(pathAndQuery)).get("data").findValuesAsText("value");
    }
}
