package com.valdador.pwfl.web.ui;

/**
 * Stand-in for the workflow platform's icon set (host of 013_esignature).
 */
public enum DivanteIcon {
    PEN
}
