package com.valmeto.saas.common.ccm;

import java.io.Serializable;

/**
 * A connection model object that the connection metadata classes hand around; serializable.
 */
public interface ICCMModel extends Serializable {
}
