/*
 * A user name and password pair that a tunnel context requires.
 */
package com.valmeto.cloud.common.tunnel;

public interface Credentials {

    String getUser();

    String getPassword();
}
