/*
 * Pairs a BACnet object identifier and a name with JavaFX properties so a table can show and edit
 * them. The setters for obj and name also update the matching string property, keeping the
 * displayed text in step with the stored value. The four boolean flags start false and are exposed
 * as properties for binding.
 */
package blc.configurator;

import com.serotonin.bacnet4j.type.primitive.ObjectIdentifier;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class MyBACnetObject {

    private ObjectIdentifier obj;
    private StringProperty objStr;
    private String name;
    private StringProperty nameStr;
    private SimpleBooleanProperty visible;
    private SimpleBooleanProperty delete;
    private SimpleBooleanProperty command;
    private SimpleBooleanProperty edit;


    public MyBACnetObject(ObjectIdentifier obj, String name) {

        this.obj = obj;
        this.name = name;
        // Label text is the object type and the instance number separated by a space.
        this.objStr = new SimpleStringProperty(obj.getObjectType().toString() + " " + obj.getInstanceNumber());
        this.nameStr = new SimpleStringProperty(name);
        this.visible = new SimpleBooleanProperty(false);
        this.delete = new SimpleBooleanProperty(false);
        this.command = new SimpleBooleanProperty(false);
        this.edit = new SimpleBooleanProperty(false);

    }

    /**
     * @return the obj
     */
    public ObjectIdentifier getObj() {
        return obj;
    }

    /**
     * @param obj the obj to set
     */
    public void setObj(ObjectIdentifier obj) {

        // Replaces the identifier and rebuilds the label in the same format the constructor uses.
        this.obj = obj;
        this.objStr.set(obj.getObjectType().toString() + " " + obj.getInstanceNumber());
    }

    /**
     * @return the objStr
     */
    public StringProperty getObjStr() {
        return objStr;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
        nameStr.set(name);
    }

    /**
     * @return the nameStr
     */
    public StringProperty getNameStr() {
        return nameStr;
    }

    /**
     * Takes a Boolean, so passing null fails when it is unboxed for the property.
     */
    public void setVisible(Boolean visible) {
        this.visible.set(visible);
    }

    public void setDelete(Boolean delete) {
        this.delete.set(delete);
    }

    public void setCommand(Boolean command) {
        this.command.set(command);
    }

    public void setEdit(Boolean edit) {
        this.edit.set(edit);
    }

    public SimpleBooleanProperty getVisible() {
        return visible;
    }

    public SimpleBooleanProperty getDelete() {
        return delete;
    }

    public SimpleBooleanProperty getCommand() {
        return command;
    }

    public SimpleBooleanProperty getEdit() {
        return edit;
    }

}
