/*
 * Abstract holder for array-style fields that records the class given to its constructor and
 * leaves reading and writing the value to subclasses.
 */
package org.valrito.nse.common.Document;

public abstract class FieldArray {

    private Class FieldType;

    private String name;
    public Object value;

    public FieldArray(Class Type) {
        this.FieldType = Type;
        this.name = fetchNameFromAnnotation();
    }

    private String fetchNameFromAnnotation() {
        return null;
    }

    public String getName (){
        return null;
    }

    public abstract Object getValue();

    public abstract void setValue();
}
