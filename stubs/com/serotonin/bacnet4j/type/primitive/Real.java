package com.serotonin.bacnet4j.type.primitive;

import com.serotonin.bacnet4j.type.Encodable;

/**
 * Stand-in for the bacnet4j library: a BACnet real; the program names only its class.
 */
public class Real extends Encodable {
}
