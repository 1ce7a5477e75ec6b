/*
 * Times work under a tag: construction records a wall-clock start and a nanosecond reading, and
 * stop converts the nanosecond difference to milliseconds.
 */
package com.valmeto.saas.common.log;

import java.util.concurrent.TimeUnit;

public class StopWatch {
  /******************** Constructor ********************/

  public StopWatch(String tag) {
    this.tag = tag;
    this.startTime = System.currentTimeMillis();
    this.startTimeNano = System.nanoTime();
    // -1 means stop has not yet been called.
    this.elapsedTime = -1;
  }

  /******************** Operations ********************/

  public void stop() {
    // Each call measures from construction, not from a previous stop.
    this.elapsedTime = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - this.startTimeNano);
  }

  /******************** Fields ********************/

  private String tag;
  private long startTime;
  private long startTimeNano;
  private long elapsedTime;

  /******************** Getter Setter ********************/

  public String getTag() {
    return this.tag;
  }

  public long getStartTime() {
    return this.startTime;
  }

  public long getStartTimeNano() {
    return this.startTimeNano;
  }

  public long getElapsedTime() {
    return this.elapsedTime;
  }
}
