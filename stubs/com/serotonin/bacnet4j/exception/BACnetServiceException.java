package com.serotonin.bacnet4j.exception;

/**
 * Stand-in for the bacnet4j library: a service could not be carried out locally.
 */
public class BACnetServiceException extends Exception {
}
