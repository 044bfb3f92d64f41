/*
 * Stand-in for LitePal's LitePalDB (LitePal is not served by a registry): names one database. A database made
 * fromDefault holds the same tables as the default one that assets/litepal.xml describes.
 */
package org.litepal;

public class LitePalDB {

    final String dbName;

    public LitePalDB(String dbName) {
        this.dbName = dbName;
    }

    /** A database with the given name and the default database's tables. */
    public static LitePalDB fromDefault(String dbName) {
        return new LitePalDB(dbName);
    }
}
