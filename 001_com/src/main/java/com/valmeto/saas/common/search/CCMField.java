/*
 * Serializable description of one data field: its names, owning object, numeric scale and
 * precision, Java and data type names, nullability, key flag, description and a free-form string
 * map of custom properties. It only holds state; each getter and setter reads or writes a single
 * field with no validation or conversion.
 */
package com.valmeto.saas.common.search;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CCMField implements Serializable {
    private static final long serialVersionUID = 2170766485053096068L;
    private String name;
    private String label;
    private String nativeName;
    private String parentObject;
    /**
     * Any int is accepted, including zero or negative; nothing here ties scale to precision.
     */
    private int scale;
    private int precision;
    private String javaType;
    private String dataType;
    private boolean nullable;
    private boolean key;
    private String description;
    /**
     * Never null after construction unless setCustomProperties is passed null; the setter keeps
     * the caller's map itself, so later changes to that map show through this field.
     */
    private Map<String, String> customProperties;
    /**
     * Plain flags kept beside scale and precision; setScale and setPrecision do not consult them,
     * so callers must check them before changing those values.
     */
    private boolean scaleEditable;
    private boolean precisionEditable;


    public CCMField() {
        // Starting from an empty HashMap lets callers put properties directly without a null
        // check.
        setCustomProperties(new HashMap<String, String>());
    }


    public String getName() {
        return name;
    }


    public String getLabel() {
        return label;
    }

    public String getNativeName() {
        return nativeName;
    }


    public String getParentObject() {
        return parentObject;
    }


    public int getScale() {
        return scale;
    }


    public int getPrecision() {
        return precision;
    }


    public String getJavaType() {
        return javaType;
    }


    public boolean isNullable() {
        return nullable;
    }


    public void setName(String name) {
        this.name = name;
    }

    public void setLabel(String label) {
        this.label = label;
    }


    public void setNativeName(String nativeName) {
        this.nativeName = nativeName;
    }


    public void setParentObject(String parentObject) {
        this.parentObject = parentObject;
    }


    public void setScale(int scale) {
        this.scale = scale;
    }


    public void setPrecision(int precision) {
        this.precision = precision;
    }


    public void setJavaType(String javaType) {
        this.javaType = javaType;
    }


    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }

    public Map<String, String> getCustomProperties() {
        return customProperties;
    }

    public void setCustomProperties(Map<String, String> customProperties) {
        this.customProperties = customProperties;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }


    public void setKey(boolean key) {
        this.key = key;
    }


    public boolean isKey() {
        return key;
    }


    public void setDescription(String description) {
        this.description = description;
    }


    public String getDescription() {
        return description;
    }


    public boolean isScaleEditable() {
        return scaleEditable;
    }


    public void setScaleEditable(boolean scaleEditable) {
        this.scaleEditable = scaleEditable;
    }


    public boolean isPrecisionEditable() {
        return precisionEditable;
    }


    public void setPrecisionEditable(boolean precisionEditable) {
        this.precisionEditable = precisionEditable;
    }

}
