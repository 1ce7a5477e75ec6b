package com.drasaren.rt.hub.tf.paramset.cli.utils;

/**
 *  Parameter Set CLI constants for Json properties
 */
public interface IAeParamSetCliJsonUtil
{

  /** Parameter Set Name */
  public static final String PARAMSET_NAME = "paramSetName";

  /** Parameter File Directory Path */
  public static final String PARAMETER_DIR = "parameterDir";

  /** Parameter File Name */
  public static final String PARAMETER_FILE_NAME = "parameterFileName";

  /** Parameter FileContent */
  public static final String PARAMETER_FILE_CONTENT = "parameterFileContent";
  
  /** Parameter File Size */
  public static final String PARAMETER_FILE_SIZE = "parameterFileSize";
  
  /** Parameter Creation Date */
  public static final String CREATION_DATE = "creationDate";

  /** Parameter Created By */
  public static final String CREATED_BY = "createdBy";

  /** Force flag to overwrite an existing parameter set */
  public static final String FORCE_UPDATE = "force";

}
