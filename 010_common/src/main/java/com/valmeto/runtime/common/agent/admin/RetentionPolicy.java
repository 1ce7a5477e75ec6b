/*
 * Decides, for one application directory, whether it is retained; implementations may throw any
 * exception.
 */
package com.valmeto.runtime.common.agent.admin;

import java.nio.file.Path;

public interface RetentionPolicy {

	boolean isRetained(Path applicationDir) throws Exception;

}
