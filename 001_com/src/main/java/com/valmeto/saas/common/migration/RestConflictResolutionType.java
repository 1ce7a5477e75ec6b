/*
 * Three choices for resolving a conflict: reuse, overwrite, or rename.
 */
package com.valmeto.saas.common.migration;

public enum RestConflictResolutionType {

    REUSE, OVERWRITE, RENAME
}
