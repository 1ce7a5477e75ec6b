/*
 * Holds the mutable migration state of one org as plain getters and setters with no logic. It
 * keeps a stage from OrgMigStatus, free text details, the export and import results as JSON, their
 * start times as strings, their durations, and two flags that request skipping post-migration
 * steps.
 */
package com.valmeto.saas.migration.org;

import com.fasterxml.jackson.databind.JsonNode;

public class MigrationOrgStatus {

    /**
     * A new status starts waiting for export, with empty rather than null details.
     */
    private OrgMigStatus status = OrgMigStatus.WAITING_EXPORT;
    private String details = "";

    /**
     * Null until the export or import step stores its result.
     */
    private JsonNode detailsExport;
    private JsonNode detailsImport;

    /**
     * Start times are kept as strings, in whatever form the caller writes them.
     */
    private String importStartTime;
    private String exportStartTime;

    /**
     * Durations are boxed, so null means the step has not been timed yet.
     */
    private Long exportTIme;
    private Long importTime;

    /**
     * Both start false until a caller sets them.
     */
    private boolean skipICRTPostMigration = false;
    private boolean skipB2BPostMigration = false;

    public OrgMigStatus getStatus() {
        return status;
    }

    public void setStatus(OrgMigStatus status) {
        this.status = status;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public JsonNode getDetailsExport() {
        return detailsExport;
    }

    public void setDetailsExport(JsonNode detailsExport) {
        this.detailsExport = detailsExport;
    }

    public JsonNode getDetailsImport() {
        return detailsImport;
    }

    public void setDetailsImport(JsonNode detailsImport) {
        this.detailsImport = detailsImport;
    }

    public Long getExportTIme() {
        return exportTIme;
    }

    public void setExportTIme(Long exportTIme) {
        this.exportTIme = exportTIme;
    }

    public Long getImportTime() {
        return importTime;
    }

    public void setImportTime(Long importTime) {
        this.importTime = importTime;
    }

    public String getImportStartTime() {
        return importStartTime;
    }

    public void setImportStartTime(String importStartTime) {
        this.importStartTime = importStartTime;
    }

    public String getExportStartTime() {
        return exportStartTime;
    }

    public void setExportStartTime(String exportStartTime) {
        this.exportStartTime = exportStartTime;
    }

    public boolean isSkipICRTPostMigration() {
        return skipICRTPostMigration;
    }

    public void setSkipICRTPostMigration(boolean skipICRTPostMigration) {
        this.skipICRTPostMigration = skipICRTPostMigration;
    }

    public boolean isSkipB2BPostMigration() {
        return skipB2BPostMigration;
    }

    public void setSkipB2BPostMigration(boolean skipB2BPostMigration) {
        this.skipB2BPostMigration = skipB2BPostMigration;
    }
}
