package com.valdador.pwfl.archive.search;

import com.valdador.pwfl.archive.WfDocument;

/**
 * Stand-in for the workflow platform's archive search filter (host of 013_esignature).
 */
public interface IndexFilter {

    boolean matches(WfDocument document);
}
