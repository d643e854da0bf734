package com.serotonin.bacnet4j.type.enumerated;

/**
 * Stand-in for the bacnet4j library: the segmentation a device supports.
 */
public class Segmentation extends Enumerated {

    public static final Segmentation noSegmentation = named(new Segmentation(3), "noSegmentation");

    public Segmentation(int value) {
        super(value);
    }
}
