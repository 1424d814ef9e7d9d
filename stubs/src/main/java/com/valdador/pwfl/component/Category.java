package com.valdador.pwfl.component;

/**
 * Stand-in for the workflow platform's component category (host of 013_esignature).
 */
public interface Category {

    String getName();
}
