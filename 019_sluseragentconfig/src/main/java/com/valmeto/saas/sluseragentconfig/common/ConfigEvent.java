/*
 * Lists three event kinds, INIT, UPDATE and CONFIGURE_K8, with no attached behavior.
 */
package com.valmeto.saas.sluseragentconfig.common;

public enum ConfigEvent {
    INIT,
    UPDATE,
    CONFIGURE_K8;

}
