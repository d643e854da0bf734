package com.serotonin.bacnet4j.service.unconfirmed;

import java.io.Serializable;

/**
 * Stand-in for the bacnet4j library: a request that gets no answer.
 */
public abstract class UnconfirmedRequestService implements Serializable {
}
