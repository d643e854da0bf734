package com.serotonin.bacnet4j.service.confirmed;

import java.io.Serializable;

/**
 * Stand-in for the bacnet4j library: a request that the receiving device answers.
 */
public abstract class ConfirmedRequestService implements Serializable {
}
