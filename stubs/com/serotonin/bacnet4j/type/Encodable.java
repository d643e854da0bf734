package com.serotonin.bacnet4j.type;

import java.io.Serializable;

/**
 * Stand-in for the bacnet4j library: the common base of every BACnet value. Values travel between
 * processes by Java serialization.
 */
public abstract class Encodable implements Serializable {
}
