package com.plusmpm.database.dbspecific;

/**
 * Stand-in for the workflow platform's access to its database dialect (host of 013_esignature).
 */
public final class NativeDatabase {

    private NativeDatabase() {
    }

    public static NativeSql getImplementation() {
        return new NativeSql();
    }
}
