package com.serotonin.bacnet4j.type.constructed;

import com.serotonin.bacnet4j.type.Encodable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the bacnet4j library: a list of values, read as [a, b, c].
 */
public class SequenceOf<T extends Encodable> extends Encodable {

    private final ArrayList<T> values;

    @SafeVarargs
    public SequenceOf(T... values) {
        this.values = new ArrayList<>(Arrays.asList(values));
    }

    public List<T> getValues() {
        return values;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SequenceOf && ((SequenceOf<?>) o).values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
