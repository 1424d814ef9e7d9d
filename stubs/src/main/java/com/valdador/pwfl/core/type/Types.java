package com.valdador.pwfl.core.type;

/**
 * Stand-in for the workflow platform's parameter types (host of 013_esignature).
 */
public enum Types {
    STRING, STRING_ARRAY, INTEGER, INTEGER_ARRAY, BOOLEAN, VARIABLE
}
