package com.plusmpm.database.dbspecific;

/**
 * Stand-in for the workflow platform's database dialect (host of 013_esignature): a database with
 * a boolean type, so a boolean is compared as it is.
 */
public class NativeSql {

    public Object getBooleanValue(boolean value) {
        return value;
    }
}
