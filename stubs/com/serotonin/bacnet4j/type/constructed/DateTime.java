package com.serotonin.bacnet4j.type.constructed;

import com.serotonin.bacnet4j.type.Encodable;
import java.time.LocalDateTime;

/**
 * Stand-in for the bacnet4j library: a date and time; the constructor takes the current time.
 */
public class DateTime extends Encodable {

    private final LocalDateTime value = LocalDateTime.now();

    @Override
    public String toString() {
        return value.toString();
    }
}
