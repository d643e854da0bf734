/*
 * Holds one row of a binding table: a source device number and object, a destination object, a
 * bind type, a time and a priority. Each value is mirrored in a JavaFX property holding its
 * display text, and the setters keep the raw value and that text in step. An empty flag marks rows
 * that lack a source or have been cleared; setting a source or a numeric destination turns it off,
 * and clear or setDelete(true) turns it on again.
 */
package blc.configurator;

import com.serotonin.bacnet4j.type.enumerated.ObjectType;
import com.serotonin.bacnet4j.type.primitive.ObjectIdentifier;
import com.serotonin.bacnet4j.type.primitive.UnsignedInteger;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class BindData {

    private IntegerProperty lineNumber;
    private UnsignedInteger srcID;
    private ObjectIdentifier srcObj;
    private ObjectIdentifier destObj;
    /**
     * -1 after the empty-row constructor; after that it holds the last non-null code passed in,
     * even one other than 0, 1 or 2.
     */
    private int bindType;
    private IntegerProperty time;
    private UnsignedInteger priority;
    private StringProperty priorityStr;

    private StringProperty srcObjStr;
    private StringProperty destObjStr;
    private StringProperty bindTypeStr;
    /**
     * Tracks whether the row has content, apart from the text properties; only the constructors
     * and the setters below change it.
     */
    private boolean empty;

    /**
     * Codes map to names as 1 = confirmed, 0 = unconfirmed, 2 = polling; toString picks the label
     * by comparing numeric codes.
     */
    public static enum BindType {

        BIND_CCOV(1), BIND_UCOV(0), BIND_POLL(2);

        private final int value;

        BindType(final int value) {
            this.value = value;
        }

        public int nr() {
            return value;
        }

        @Override
        public String toString() {
            int type = this.nr();

            if (type == BIND_CCOV.nr()) {
                return "Confirmed COV";
            } else if (type == BIND_UCOV.nr()) {
                return "Unconfirmed COV";
            } else if (type == BIND_POLL.nr()) {
                return "Polling";
            } else {
                return "Unknow bind type";
            }

        }
    }

    /**
     * Builds a blank row: every text property is "", time is 0, bindType is -1 and the row counts
     * as empty.
     */
    public BindData(int line) {
        this.lineNumber = new SimpleIntegerProperty(line);
        this.destObj = null;
        this.destObjStr = new SimpleStringProperty("");
        this.srcObjStr = new SimpleStringProperty("");
        this.bindTypeStr = new SimpleStringProperty("");
        this.time = new SimpleIntegerProperty(0);
        this.srcID = null;
        this.bindType = -1;
        this.bindTypeStr.set("");
        this.empty = true;
        this.priority = null;
        this.priorityStr = new SimpleStringProperty("");
    }

    /**
     * Builds a filled row from raw BACnet values. Emptiness depends only on the source pair, not
     * on the destination.
     */
    public BindData(int line, UnsignedInteger srcID, ObjectIdentifier srcObj, ObjectIdentifier destObj, UnsignedInteger bindType, UnsignedInteger time, UnsignedInteger priority) {
        this.destObjStr = new SimpleStringProperty("");
        this.srcObjStr = new SimpleStringProperty("");
        this.bindTypeStr = new SimpleStringProperty("");
        this.bindTypeStr.set("");
        this.priorityStr = new SimpleStringProperty("");
        this.time = new SimpleIntegerProperty(0);
        this.lineNumber = new SimpleIntegerProperty(line);
        this.srcID = srcID;
        this.srcObj = srcObj;
        if (srcID != null && srcObj != null) {
            // Label is device number, dot, short type, instance; e.g. srcID 12 with an object of
            // type code 3 and instance 7 gives "12.BI7".
            this.srcObjStr.set(srcID + "." + getShortObjectType(srcObj) + srcObj.getInstanceNumber());
            this.empty = false;
        } else {
            this.empty = true;
            this.srcObjStr.set("");
        }
        this.destObj = destObj;
        this.destObjStr.set(this.destObj.toString());

        // When bindType is null the int field keeps its Java default 0, so getBindType then
        // reports the same code as Unconfirmed COV.
        if (bindType == null) {
            this.bindTypeStr.set("");
        } else {
            this.bindType = bindType.intValue();
            // A code other than 0, 1 or 2 is stored in the int field but leaves the text blank.
            switch (bindType.intValue()) {
                case 2:
                    this.bindTypeStr.set("Polling");
                    break;
                case 0:
                    this.bindTypeStr.set("Unconfirmed COV");
                    break;
                case 1:
                    this.bindTypeStr.set("Confirmed COV");
                    break;
            }
        }
        this.time.set(time.intValue());
        this.priority = priority;
        // A priority of 0 is shown as blank text; any other value is shown as its number.
        if (priority.intValue() == 0) {
            this.priorityStr.set("");
        } else {
            this.priorityStr.set(priority.toString());
        }
    }

    /**
     * Setting a destination by numeric type and instance always marks the row non-empty, even with
     * no source.
     */
    public void setDestObj(int type, int id) {
        this.destObj = new ObjectIdentifier(new ObjectType(type), id);
        this.destObjStr.set(this.destObj.toString());
        this.empty = false;
    }

    public ObjectIdentifier getSrcObj() {
        return srcObj;
    }

    public ObjectIdentifier getDestObj() {
        return destObj;
    }

    /**
     * Same rule as the full constructor: the row is non-empty only when both device number and
     * object are given.
     */
    public void setSrcObj(UnsignedInteger srcID, ObjectIdentifier srcObj) {
        this.srcID = srcID;
        this.srcObj = srcObj;
        if (srcID != null && srcObj != null) {
            this.srcObjStr.set(srcID + "." + getShortObjectType(srcObj) + srcObj.getInstanceNumber());
            this.empty = false;
        } else {
            this.empty = true;
            this.srcObjStr.set("");
        }
    }

    /**
     * Uses the same mapping as the constructor; a null code blanks the text and leaves the stored
     * int unchanged.
     */
    public void setBindType(UnsignedInteger bindType) {
        if (bindType == null) {
            this.bindTypeStr.set("");
        } else {
            this.bindType = bindType.intValue();
            switch (bindType.intValue()) {
                case 2:

                    this.bindTypeStr.set("Polling");
                    break;
                case 0:

                    this.bindTypeStr.set("Unconfirmed COV");
                    break;
                case 1:

                    this.bindTypeStr.set("Confirmed COV");
                    break;
            }
        }
    }

    public int getBindType() {
        return this.bindType;
    }

    public boolean isEmpty() {
        return this.empty;
    }

    /**
     * true clears the objects, time, priority and their text, but keeps srcID, bindType and
     * lineNumber; false only marks the row non-empty.
     */
    public void setDelete(boolean delete) {
        if (delete == true) {
            this.srcObj = null;
            this.srcObjStr.set("");
            this.bindTypeStr.set("");
            this.time.set(0);
            this.priority = null;
            this.priorityStr.set("");
            this.destObj = null;
            this.destObjStr.set("");
        }
        this.empty = delete;
    }

    /**
     * Maps object-type codes 3, 4, 17 and 5 to short labels; any other code yields null.
     */
    private String getShortObjectType(ObjectIdentifier oid) {
        switch (oid.getObjectType().intValue()) {
            case 3:
                return "BI";
            case 4:
                return "BO";
            case 17:
                return "SCH";
            case 5:
                return "BV";
        }
        return null;
    }

    /**
     * Same reset as setDelete(true): srcID, bindType and lineNumber survive.
     */
    public void clear() {
        this.srcObj = null;
        this.srcObjStr.set("");
        this.bindTypeStr.set("");
        this.time.set(0);
        this.empty = true;
        this.priorityStr.set("");
        this.priority = null;
        this.destObj = null;
        this.destObjStr.set("");

    }

    public UnsignedInteger getSrcID() {
        return this.srcID;
    }

    public void setSrcID(UnsignedInteger srcID) {
        this.srcID = srcID;
    }

    public StringProperty getSrcObjStr() {
        return this.srcObjStr;
    }

    public void setSrcObjStr(String srcObj) {
        this.srcObjStr.set(srcObj);
    }
    public StringProperty getDestObjStr() {
        return this.destObjStr;
    }

    /**
     * Replaces the property object itself rather than its text, so anything holding the previous
     * property keeps the old one.
     */
    public void setDestObj(StringProperty destObj) {
        this.destObjStr = destObj;
    }

    public StringProperty getBindTypeStr() {
        return this.bindTypeStr;
    }

    public void setBindTypeStr(String bindType) {
        this.bindTypeStr.set(bindType);
    }

    public IntegerProperty getTime() {
        return this.time;
    }

    public void setTime(UnsignedInteger time) {
        this.time.set(time.intValue());
    }

    public UnsignedInteger getPriority() {
        return this.priority;
    }

    public StringProperty getPriorityStr() {
        return this.priorityStr;
    }

    public IntegerProperty getLineNumber() {
        return this.lineNumber;
    }
    /**
     * Unlike the full constructor, a priority of 0 shows as "0" here.
     */
    public void setPriority(UnsignedInteger priority) {
        this.priority = priority;
        this.priorityStr.set(priority.toString());
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }
}
