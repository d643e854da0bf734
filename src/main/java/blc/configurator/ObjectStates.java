package blc.configurator;

/**
 * Enum class representing possible object states with corresponding int value.
 */
public enum ObjectStates {
    ON(1),
    OFF(0);

    private final int value;

    ObjectStates(int value) {
        this.value = value;
    }

    public int nr() {
        return value;
    }

    /**
     * Return state name corresponding to given number
     * @param  nr state number
     * @return state name
     */
    public String getName(int nr) {
        // Numbers other than 0 and 1 come back as decimal text, so 7 gives "7"; the receiver
        // constant plays no part.
        if (nr == ON.nr()) {
            return "ON";
        }
        if (nr == OFF.nr()) {
            return "OFF";
        }
        return Integer.toString(nr);
    }

    @Override
    public String toString(){
        int i = this.nr();
        if (i == ON.nr()) {
            return "ON";
        }
        if (i == OFF.nr()) {
            return "OFF";
        }
        // Not reached: every constant is ON or OFF.
        return Integer.toString(i);
    }
}
