package com.serotonin.bacnet4j.type;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the bacnet4j library: the names and order of the elements of a sequence.
 */
public class SequenceDefinition {

    private final List<ElementSpecification> elements;

    public SequenceDefinition(ElementSpecification... elements) {
        this.elements = Arrays.asList(elements);
    }

    public List<ElementSpecification> getElements() {
        return elements;
    }

    public static class ElementSpecification {

        private final String id;

        public ElementSpecification(String id, Class<? extends Encodable> clazz, boolean isSequenceOf, boolean isOptional) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
