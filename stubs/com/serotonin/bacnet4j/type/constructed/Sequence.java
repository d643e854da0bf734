package com.serotonin.bacnet4j.type.constructed;

import com.serotonin.bacnet4j.type.Encodable;
import com.serotonin.bacnet4j.type.SequenceDefinition;
import java.util.Map;

/**
 * Stand-in for the bacnet4j library: named values laid out by a SequenceDefinition.
 */
public class Sequence {

    private final SequenceDefinition definition;
    private final Map<String, Encodable> values;

    public Sequence(SequenceDefinition definition, Map<String, Encodable> values) {
        this.definition = definition;
        this.values = values;
    }

    public SequenceDefinition getDefinition() {
        return definition;
    }

    public Map<String, Encodable> getValues() {
        return values;
    }
}
