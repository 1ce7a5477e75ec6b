/*
 * Names the three ODBC ini file kinds and the file each is written to; MYSQLODBCINST shares
 * odbcinst.ini with ODBCINST, but DSNHandler writes its Driver values without the driver-directory
 * prefix.
 */
package com.valmeto.saas.sluseragentconfig.parser.handlers.odbc;

public enum ODBCType {
    ODBC("ODBC", "odbc.ini"), ODBCINST("ODBCINST", "odbcinst.ini"), MYSQLODBCINST("MYSQLODBCINST", "odbcinst.ini");

    private String key;
    private String fileName;

    public String getKey() { return this.key; }
    public String getFileName() { return this.fileName; }

    private ODBCType(String key, String fileName) {
        this.key = key;
        this.fileName = fileName;
    }
}
