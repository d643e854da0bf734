package com.serotonin.bacnet4j.exception;

/**
 * Stand-in for the bacnet4j library: a request failed or got no answer.
 */
public class BACnetException extends Exception {

    public BACnetException(String message) {
        super(message);
    }
}
