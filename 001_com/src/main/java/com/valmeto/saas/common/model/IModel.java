/*
 * Contract for a persisted model with a version number, name, description, and creation and update
 * times and users, each readable and settable.
 */
package com.valmeto.saas.common.model;

import java.util.Date;

public interface IModel extends IPersistence {
    /**
     * Callers and implementations share this zero to test for a version not yet assigned.
     */
    public final static int UNASSIGNED_VERSION = 0;

    public int getVersion();

    public boolean isNew();

    public String getName();

    public String getDescription();

    public Date getCreateTime();

    public Date getUpdateTime();

    public String getCreatedBy();

    public String getUpdatedBy();

    public void setVersion(int version);

    public void setName(String name);

    public void setDescription(String description);

    public void setCreateTime(Date createTime);

    public void setUpdateTime(Date updateTime);

    public void setCreatedBy(String createdBy);

    public void setUpdatedBy(String updatedBy);

}
