package com.serotonin.bacnet4j.type.enumerated;

/**
 * Stand-in for the bacnet4j library: a request to change the state of a program object (run 2, halt 3, restart 4, unload 5).
 */
public class ProgramRequest extends Enumerated {

    public ProgramRequest(int value) {
        super(value);
    }
}
