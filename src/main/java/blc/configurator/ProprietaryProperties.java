/*
 * Enumerates proprietary property identifiers, each bound to a fixed integer code that nr()
 * returns.
 */
package blc.configurator;

/**
 * Collection of proprietary properties
 */
public enum ProprietaryProperties {
    PROP_BIND_SRC_ID(3000000),
    PROP_BIND_SRC_OBJ(3000001),
    PROP_BIND_TYPE(3000002),
    PROP_BIND_TIME(3000003),
    /**
     * The codes jump from 3000003 to 3000008, so no constant here takes 3000004 through 3000007.
     */
    PROP_FIRMWARE_MAJOR(3000008),
    PROP_FIRMWARE_MINOR(3000009),
    PROP_FIRMWARE_BUILD(3000010),
    PROP_SOFTWARE_MAJOR(3000011),
    PROP_SOFTWARE_MINOR(3000012),
    PROP_SOFTWARE_BUILD(3000013);

    private final int value;

    ProprietaryProperties(int value) {
        this.value = value;
    }

    public int nr() {
        return value;
    }
}
