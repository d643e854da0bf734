package com.serotonin.bacnet4j.util;

/**
 * Stand-in for the bacnet4j library: the program passes none, so it has no members.
 */
public interface RequestListener {
}
