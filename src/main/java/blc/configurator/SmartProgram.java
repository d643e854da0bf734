package blc.configurator;

import com.serotonin.bacnet4j.type.enumerated.ObjectType;
import com.serotonin.bacnet4j.type.primitive.ObjectIdentifier;
import com.serotonin.bacnet4j.type.primitive.UnsignedInteger;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * One program line: an optional trigger, an optional condition and a required action. Each is held
 * as BACnet values and as JavaFX string properties for display.
 */
public class SmartProgram {
    /**
     * Description of Trigger object
     */
    private StringProperty trigObjStr;
    /**
     * Trigger object state
     */
    private StringProperty trigStateStr = new SimpleStringProperty("");
    /**
     * Delay of activation of trigger
     */
    private StringProperty trigTimeStr;
    /**
     * Description of Condition Object
     */
    private StringProperty condObjStr;
    /**
     * Condition object state
     */
    private StringProperty condStateStr = new SimpleStringProperty("");
    /**
     * Action command
     */
    private StringProperty actCommandStr = new SimpleStringProperty("");
    /**
     * Action object identifier
     */
    private StringProperty actObjStr;
    /**
     * Command priority
     */
    private StringProperty actPrioirtyStr;

    /**
     * Line number
     */
    private IntegerProperty lineInt;
    /**
     * Determines if trigger is present
     */
    private boolean trig;
    /**
     * Trigger object identifier
     */
    private ObjectIdentifier trigObj;
    /**
     * Trigger object state
     */
    private UnsignedInteger trigState;
    /**
     * Delay of activation of trigger
     */
    private UnsignedInteger trigTime;
    /**
     * Determines if condition is present
     */
    private boolean cond;
    /**
     * Condition object identifier
     */
    private ObjectIdentifier condObj;
    /**
     * Condition object state
     */
    private UnsignedInteger condState;
    /**
     * Action executor device
     */
    private ObjectIdentifier actObj;
    /**
     * Action command
     */
    private UnsignedInteger actCommand;
    /**
     * Action command priority
     */
    private UnsignedInteger priority;
    /**
     * Line number in program list
     */
    private UnsignedInteger lineNumber;
    /**
     * Determines if line is empty
     */
    private boolean empty;

    /**
     * Construct SmartProgram object with all elements
     *
     * @param lineNumber line number in program list
     * @param empty determines if line is empty
     * @param trig determines if trigger is present
     * @param trigObj trigger object identifier
     * @param trigState trigger object state
     * @param trigTime trigger activation delay
     * @param cond determines if condition is present
     * @param condObj condition object identifier
     * @param condState condition object state
     * @param actObj action executor device
     * @param actCommand action command
     * @param priority action command priority
     */
    public SmartProgram (UnsignedInteger lineNumber, boolean empty, boolean trig, ObjectIdentifier trigObj, UnsignedInteger trigState,
                         UnsignedInteger trigTime, boolean cond, ObjectIdentifier condObj, UnsignedInteger condState,
                         ObjectIdentifier actObj, UnsignedInteger actCommand, UnsignedInteger priority) {

        // lineNumber must be non-null even for an empty line, because intValue() is called on it.
        this.lineNumber = lineNumber;
        this.lineInt = new SimpleIntegerProperty(lineNumber.intValue());
        this.empty = empty;
        // An empty line has null BACnet values and empty descriptions. trig and cond are not
        // assigned, so they keep their default of false.
        if (empty) {
            this.trigObj = null;
            this.trigState = null;
            this.trigTime = null;
            this.trigObjStr = new SimpleStringProperty("");
            this.trigStateStr = new SimpleStringProperty("");
            this.trigTimeStr = new SimpleStringProperty("");

            this.condObj = null;
            this.condState = null;
            this.condObjStr = new SimpleStringProperty("");
            this.condStateStr = new SimpleStringProperty("");

            this.actObj = null;
            this.actCommand = null;
            this.priority = null;

            this.actCommandStr = new SimpleStringProperty("");
            this.actObjStr = new SimpleStringProperty("");
            this.actPrioirtyStr = new SimpleStringProperty("");
        }
        else {
            // Trigger fields are taken from the arguments only when trig is true; otherwise the
            // passed values are ignored.
            this.trig = trig;
            if (trig) {
                this.trigObj = trigObj;
                this.trigState = trigState;
                this.trigTime = trigTime;
            }
            else {
                // An absent trigger stores device 0 with state and delay 0, so getters return
                // non-null values on a non-empty line. The description is still left empty.
                this.trigObj = new ObjectIdentifier(ObjectType.device, 0);
                this.trigState = new UnsignedInteger(0);
                this.trigTime = new UnsignedInteger(0);
            }
            this.cond = cond;
            if (cond) {
                this.condObj = condObj;
                this.condState = condState;
            }
            else {
                // Same placeholder scheme as the trigger: device 0 with state 0.
                this.condObj = new ObjectIdentifier(ObjectType.device, 0);
                this.condState = new UnsignedInteger(0);
            }

            // The action is always required on a non-empty line. actObj, actCommand and priority
            // are dereferenced below, so null here throws NullPointerException.
            this.actObj = actObj;
            this.actCommand = actCommand;
            this.priority = priority;

            if (trig) {
                // Description is the object type text, a space, then the instance number.
                this.trigObjStr = new SimpleStringProperty(trigObj.getObjectType().toString() + " " + trigObj.getInstanceNumber());
                // Only states 0 and 1 get text; any other trigger state leaves trigStateStr empty.
                if (trigState.intValue() == 0) {
                    this.trigStateStr = new SimpleStringProperty("OFF");
                }
                if (trigState.intValue() == 1) {
                    this.trigStateStr = new SimpleStringProperty("ON");
                }
                this.trigTimeStr = new SimpleStringProperty(Integer.toString(trigTime.intValue()));
            }
            else {
                this.trigObjStr = new SimpleStringProperty("");
                this.trigStateStr = new SimpleStringProperty("");
                this.trigTimeStr = new SimpleStringProperty("");
            }
            if (cond) {
                this.condObjStr = new SimpleStringProperty(condObj.getObjectType().toString() + " " + condObj.getInstanceNumber());
                // Only states 0 and 1 get text; any other condition state leaves condStateStr
                // empty.
                if (condState.intValue() == 0) {
                    this.condStateStr = new SimpleStringProperty("OFF");
                }
                if (condState.intValue() == 1) {
                    this.condStateStr = new SimpleStringProperty("ON");
                }
            }
            else {
                this.condObjStr = new SimpleStringProperty("");
                this.condStateStr = new SimpleStringProperty("");
            }
            // Codes 0 to 5 get text; any other command leaves actCommandStr empty.
            if (actCommand.intValue() == 0) {
                this.actCommandStr = new SimpleStringProperty("OFF");
            }
            if (actCommand.intValue() == 1) {
                this.actCommandStr = new SimpleStringProperty("ON");
            }
            if (actCommand.intValue() == 2) {
                this.actCommandStr = new SimpleStringProperty("NULL");
            }
            if (actCommand.intValue() == 3) {
                this.actCommandStr = new SimpleStringProperty("TOGGLE");
            }
            if (actCommand.intValue() == 4) {
                this.actCommandStr = new SimpleStringProperty("WARNING OFF");
            }
            if (actCommand.intValue() == 5) {
                this.actCommandStr = new SimpleStringProperty("PULSE");
            }
            this.actObjStr = new SimpleStringProperty(actObj.getObjectType().toString() + " " + actObj.getInstanceNumber());
            this.actPrioirtyStr = new SimpleStringProperty(priority.toString());
        }
    }

    /**
     * Sets the existing properties in place so anything bound to them sees the new text. Does
     * nothing on an empty line. A state outside 0 and 1, or a command outside 0 to 5, keeps the
     * previous text. setTrig(true) on a line built without a trigger shows the placeholder,
     * "device" text followed by 0.
     */
    public void updateStrings() {
        if (!empty) {
            if (trig) {
                this.trigObjStr.set(trigObj.getObjectType().toString() + " " + trigObj.getInstanceNumber());
                if (trigState.intValue() == 0) {
                    this.trigStateStr.set("OFF");
                }
                if (trigState.intValue() == 1) {
                    this.trigStateStr.set("ON");
                }
                this.trigTimeStr.set(Integer.toString(trigTime.intValue()));
            }
            else {
                this.trigObjStr.set("");
                this.trigStateStr.set("");
                this.trigTimeStr.set("");
            }
            if (cond) {
                this.condObjStr.set(condObj.getObjectType().toString() + " " + condObj.getInstanceNumber());
                if (condState.intValue() == 0) {
                    this.condStateStr.set("OFF");
                }
                if (condState.intValue() == 1) {
                    this.condStateStr.set("ON");
                }
            }
            else {
                this.condObjStr.set("");
                this.condStateStr.set("");
            }
            if (actCommand.intValue() == 0) {
                this.actCommandStr.set("OFF");
            }
            if (actCommand.intValue() == 1) {
                this.actCommandStr.set("ON");
            }
            if (actCommand.intValue() == 2) {
                this.actCommandStr.set("NULL");
            }
            if (actCommand.intValue() == 3) {
                this.actCommandStr.set("TOGGLE");
            }
            if (actCommand.intValue() == 4) {
                this.actCommandStr.set("WARNING OFF");
            }
            if (actCommand.intValue() == 5) {
                this.actCommandStr.set("PULSE");
            }
            this.actObjStr.set(actObj.getObjectType().toString() + " " + actObj.getInstanceNumber());
            this.actPrioirtyStr.set(priority.toString());
        }
    }

    public StringProperty getTrigObjStr() {
        return trigObjStr;
    }

    public StringProperty getTrigStateStr() {
        return trigStateStr;
    }

    public StringProperty getTrigTimeStr() {
        return trigTimeStr;
    }

    public StringProperty getCondObjStr() {
        return condObjStr;
    }

    public StringProperty getCondStateStr() {
        return condStateStr;
    }

    public StringProperty getActCommandStr() {
        return actCommandStr;
    }

    public StringProperty getActObjStr() {
        return actObjStr;
    }

    public StringProperty getActPrioirtyStr() {
        return actPrioirtyStr;
    }

    /**
     * Set value of trig variable and update descriptions
     *
     * @param trig active state of a trigger
     */
    public void setTrig(boolean trig) {
        // Every setter stores the value and then refreshes the descriptions. On an empty line the
        // value is stored but the descriptions stay empty.
        this.trig = trig;
        updateStrings();
    }

    /**
     * Set new trigger object identifier and update description
     *
     * @param trigObj new trigger identifier
     */
    public void setTrigObj(ObjectIdentifier trigObj) {
        this.trigObj = trigObj;
        updateStrings();
    }

    /**
     * Set new trigger object state and update description
     *
     * @param trigState new trigger object state
     */
    public void setTrigState(UnsignedInteger trigState) {
        this.trigState = trigState;
        updateStrings();
    }

    /**
     * Set new trigger activation delay and update description
     *
     * @param trigTime new trigger activation delay
     */
    public void setTrigTime(UnsignedInteger trigTime) {
        this.trigTime = trigTime;
        updateStrings();
    }

    /**
     * Set new value of cond variable and update description
     *
     * @param cond active state of a condition
     */
    public void setCond(boolean cond) {
        this.cond = cond;
        updateStrings();
    }

    /**
     * Set new condition object identifier and update description
     *
     * @param condObj new condition object identifier
     */
    public void setCondObj(ObjectIdentifier condObj) {
        this.condObj = condObj;
        updateStrings();
    }

    /**
     * Set new condition state and update description
     *
     * @param condState new condition object state
     */
    public void setCondState(UnsignedInteger condState) {
        this.condState = condState;
        updateStrings();
    }

    /**
     * Set new action object identifier and update description
     *
     * @param actObj new action object identifier
     */
    public void setActObj(ObjectIdentifier actObj) {
        this.actObj = actObj;
        updateStrings();
    }

    /**
     * Set new action command identifier and update description
     *
     * @param actCommand new action command
     */
    public void setActCommand(UnsignedInteger actCommand) {
        this.actCommand = actCommand;
        updateStrings();
    }

    public boolean isTrig() {
        return trig;
    }

    public ObjectIdentifier getTrigObj() {
        return trigObj;
    }

    public UnsignedInteger getTrigState() {
        return trigState;
    }

    public UnsignedInteger getTrigTime() {
        return trigTime;
    }

    public boolean isCond() {
        return cond;
    }

    public ObjectIdentifier getCondObj() {
        return condObj;
    }

    public UnsignedInteger getCondState() {
        return condState;
    }

    public ObjectIdentifier getActObj() {
        return actObj;
    }

    public UnsignedInteger getActCommand() {
        return actCommand;
    }

    public UnsignedInteger getPriority() {
        return priority;
    }

    /**
     * priority.toString() is called during the refresh, so null fails here on a non-empty line.
     */
    public void setPriority(UnsignedInteger priority) {
        this.priority = priority;
        updateStrings();
    }

    public IntegerProperty getLineInt() {
        return lineInt;
    }

    public UnsignedInteger getLineNumber() {
        return lineNumber;
    }

    public boolean isEmpty() {
        return empty;
    }

    /**
     * Keeps the BACnet number and the bound integer property in step.
     */
    public void setLineNumber(UnsignedInteger lineNumber) {
        this.lineNumber = lineNumber;
        lineInt.set(lineNumber.intValue());
    }

    /**
     * Replaces the property objects instead of setting them, so anything bound to the old
     * properties keeps the old text. trig and cond keep their previous values. No method in this
     * class clears empty again.
     */
    public void setEmpty() {
        this.empty = true;
        this.trigObj = null;
        this.trigState = null;
        this.trigTime = null;
        this.trigObjStr = new SimpleStringProperty("");
        this.trigStateStr = new SimpleStringProperty("");
        this.trigTimeStr = new SimpleStringProperty("");

        this.condObj = null;
        this.condState = null;
        this.condObjStr = new SimpleStringProperty("");
        this.condStateStr = new SimpleStringProperty("");

        this.actObj = null;
        this.actCommand = null;
        this.priority = null;

        this.actCommandStr = new SimpleStringProperty("");
        this.actObjStr = new SimpleStringProperty("");
        this.actPrioirtyStr = new SimpleStringProperty("");
    }
}
