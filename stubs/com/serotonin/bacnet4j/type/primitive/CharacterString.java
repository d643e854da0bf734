package com.serotonin.bacnet4j.type.primitive;

import com.serotonin.bacnet4j.type.Encodable;

/**
 * Stand-in for the bacnet4j library: a text value.
 */
public class CharacterString extends Encodable {

    private final String value;

    /**
     * Only toString gives the text here; the library class also has getValue.
     */
    public CharacterString(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CharacterString && ((CharacterString) o).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
