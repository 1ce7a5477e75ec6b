/*
 * Names the waiting, running and final stages of an org migration.
 */
package com.valmeto.saas.migration.org;

public enum OrgMigStatus {
    WAITING_IMPORT, WAITING_EXPORT, EXPORT, IMPORT, COMPLETE, FAILURE, ICRT_MIGRATION, B2B_MIGRATION;
}
