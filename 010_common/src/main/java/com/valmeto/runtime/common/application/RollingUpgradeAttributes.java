package com.valmeto.runtime.common.application;

/**
 * The rollingUpgradeAttributes entry of an application spec. No caller reads a member of it yet,
 * so it holds none; the spec loads it from an empty mapping and writes it back as one.
 */
public class RollingUpgradeAttributes {
}
