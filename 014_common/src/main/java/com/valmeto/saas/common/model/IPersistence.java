package com.valmeto.saas.common.model;

/**
 * An object that is stored under an organization. The first-class id generator reads its org id
 * to build the object's id.
 */
public interface IPersistence {

    public String getOrgId();

}
