/*
 * Keeps a path while its age, the current time minus its creation time, is at most a fixed period
 * in milliseconds: with a one-day period of 86,400,000, an entry created 25 hours ago is not
 * retained. Attribute read errors propagate to the caller.
 */
package com.valmeto.saas.infaagent.agentcore.admin;

import com.valmeto.runtime.common.agent.admin.RetentionPolicy;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

public class RetentionPolicyImpl implements RetentionPolicy {
    long period;

    public RetentionPolicyImpl(long period) {
        this.period = period;
    }

    public long getPeriod() {
        return period;
    }

    @Override
    public boolean isRetained(Path path) throws Exception {
        BasicFileAttributes attr = Files.readAttributes(path, BasicFileAttributes.class);

        return (System.currentTimeMillis() - attr.creationTime().toMillis()) <= period;
    }
}
