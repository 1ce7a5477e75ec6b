/*
 * Serializable description of one data operation passed between components: plugin identity,
 * design-time and runtime attribute maps, projected and sort fields, filter lists, connection,
 * partitioning, join, source objects and columns to update. It holds state only; every accessor
 * reads or replaces one field without copying or validation. Collection fields start as empty
 * instances, so getters return usable collections unless a setter has stored null, and any list or
 * map handed to a setter is shared with the caller afterwards.
 */
package com.valmeto.saas.common.search;

import com.valmeto.saas.common.ccm.CCMConnection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CCMOperation implements Serializable {
    private static final long serialVersionUID = 7931108288301615902L;
    /**
     * Exposed through getReadWrieType and setReadWrieType; the enum values are READ and WRTITE as
     * declared below.
     */
    @Deprecated
    private CCMOperationType readWriteType;
    private String pluginId;
    private String pluginShortName;
    private String pluginVersion;
    /**
     * Design-time and runtime attributes are kept in separate string maps, while additionalParams
     * allows arbitrary object values.
     */
    private Map<String, String> designtimeAttributes = new HashMap<String, String>();
    private Map<String, String> runtimeAttributes = new HashMap<String, String>();
    private Map<String, Object> additionalParams = new HashMap<String, Object>();
    /**
     * Holds a string rather than a flag; it is stored and returned unchanged.
     */
    private String serializeDataOperationAsXML;
    private String containerName;
    private Record selectedRecord;
    private List<CCMField> projectedFields = new ArrayList<CCMField>();
    private List<CCMField> sortFields = new ArrayList<CCMField>();
    private String operationType;
    private String nmoType;
    /**
     * Package-private and exposed through getFilterList and setFilterList, whose names do not
     * match the field; nativeFilterList below is a separate list with its own accessors.
     */
    List<String> infaFilterList = new ArrayList<String>();
    List<String> nativeFilterList = new ArrayList<String>();

    private CCMConnection ccmConnection;
    /**
     * Partition type and partition info are set independently, so nothing here keeps KEY_RANGE and
     * the presence of partitionInfo in step.
     */
    private CCMPartitionType partitionType;
    private boolean sortDescending;

    private CCMPartitionInfo partitionInfo;

    /**
     * Column names as plain strings, whereas projected, sort and updated-precision fields are full
     * CCMField descriptions.
     */
    private List<String> updateColumns = new ArrayList<String>();
    private CCMJoin join;
    private List<String> sourceObjects = new ArrayList<String>();
    /**
     * A separate list from projectedFields, so a field appearing in both is two references that
     * may point to the same CCMField instance.
     */
    private List<CCMField> updatedPrecisionFields = new ArrayList<CCMField>();



    public CCMOperationType getReadWrieType() {
        return readWriteType;
    }


    public String getPluginId() {
        return pluginId;
    }


    public String getPluginShortName() {
        return pluginShortName;
    }


    public String getPluginVersion() {
        return pluginVersion;
    }


    public Map<String, String> getDesigntimeAttributes() {
        return designtimeAttributes;
    }


    public Map<String, String> getRuntimeAttributes() {
        return runtimeAttributes;
    }


    public Map<String, Object> getAdditionalParams() {
        return additionalParams;
    }


    public String getSerializeDataOperationAsXML() {
        return serializeDataOperationAsXML;
    }


    public String getContainerName() {
        return containerName;
    }


    public Record getSelectedRecord() {
        return selectedRecord;
    }


    public List<CCMField> getProjectedFields() {
        return projectedFields;
    }


    public List<CCMField> getSortFields() {
        return sortFields;
    }


    public String getOperationType() {
        return operationType;
    }


    public String getNmoType() {
        return nmoType;
    }


    public List<String> getFilterList() {
        return infaFilterList;
    }


    public void setReadWrieType(CCMOperationType readWriteType) {
        this.readWriteType = readWriteType;
    }


    public void setPluginId(String pluginId) {
        this.pluginId = pluginId;
    }


    public void setPluginShortName(String pluginShortName) {
        this.pluginShortName = pluginShortName;
    }


    public void setPluginVersion(String pluginVersion) {
        this.pluginVersion = pluginVersion;
    }


    public void setDesigntimeAttributes(Map<String, String> designtimeAttributes) {
        this.designtimeAttributes = designtimeAttributes;
    }


    public void setRuntimeAttributes(Map<String, String> runtimeAttributes) {
        this.runtimeAttributes = runtimeAttributes;
    }


    public void setAdditionalParams(Map<String, Object> additionalParams) {
        this.additionalParams = additionalParams;
    }


    public void setSerializeDataOperationAsXML(String serializeDataOperationAsXML) {
        this.serializeDataOperationAsXML = serializeDataOperationAsXML;
    }


    public void setContainerName(String containerName) {
        this.containerName = containerName;
    }


    public void setSelectedRecord(Record selectedRecord) {
        this.selectedRecord = selectedRecord;
    }


    public void setProjectedFields(List<CCMField> projectedFields) {
        this.projectedFields = projectedFields;
    }


    /**
     * Despite the parameter name, the list becomes the sort fields read by getSortFields.
     */
    public void setSortFields(List<CCMField> filterableFields) {
        this.sortFields = filterableFields;
    }


    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }


    public void setNmoType(String nmoType) {
        this.nmoType = nmoType;
    }


    /**
     * Replaces the list that getFilterList returns; the native filter list is not touched.
     */
    public void setFilterList(List<String> filterList) {
        this.infaFilterList = filterList;
    }


    public enum CCMOperationType {
        READ, WRTITE;
    }

    public CCMConnection getCCMConnection() {
        return ccmConnection;
    }


    public void setCCMConnection(CCMConnection ccmConnection) {
        this.ccmConnection = ccmConnection;
    }

    public enum CCMPartitionType {
        KEY_RANGE, OTHER;
    }

    public void setPartitionType(CCMPartitionType partitionType) {
        this.partitionType = partitionType;
    }


    public CCMPartitionType getPartitionType() {
        return partitionType;
    }


    public void setPartitionInfo(CCMPartitionInfo partitionInfo) {
        this.partitionInfo = partitionInfo;
    }


    public CCMPartitionInfo getPartitionInfo() {
        return partitionInfo;
    }

    public List<String> getNativeFilterList() {
        return nativeFilterList;
    }


    public void setNativeFilterList(List<String> nativeFilterList) {
        this.nativeFilterList = nativeFilterList;
    }


    public boolean isSortDescending() {
        return sortDescending;
    }


    public void setSortDescending(boolean sortDescending) {
        this.sortDescending = sortDescending;
    }

    public List<String> getUpdateColumns() {
        return updateColumns;
    }


    public void setUpdateColumns(List<String> updateColumns) {
        this.updateColumns = updateColumns;
    }


    public CCMJoin getJoin() {
        return join;
    }


    public void setJoin(CCMJoin join) {
        this.join = join;
    }


    public List<String> getSourceObjects() {
        return sourceObjects;
    }


    public void setSourceObjects(List<String> sourceObjects) {
        this.sourceObjects = sourceObjects;
    }


    public List<CCMField> getUpdatedPrecisionFields() {
        return updatedPrecisionFields;
    }


    public void setUpdatedPrecisionFields(List<CCMField> updatedPrecisionFields) {
        this.updatedPrecisionFields = updatedPrecisionFields;
    }


}
