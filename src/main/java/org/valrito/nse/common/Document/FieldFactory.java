/*
 * Creates a fresh field object from its simple class name by exact, case-sensitive comparison. Any
 * other name, including null or VectorField, yields null, so callers must check the result.
 */
package org.valrito.nse.common.Document;

public class FieldFactory {

    public static AbstractField getField(String fieldType) {
        AbstractField field = "DateField".equals(fieldType) ?new DateField()
                : "DoubleField".equals(fieldType) ? new DoubleField()
                : "FloatField".equals(fieldType) ? new FloatField()
                : "IntField".equals(fieldType) ? new IntField()
                : "LongField".equals(fieldType) ? new LongField()
                : "StringField".equals(fieldType) ? new StringField()
                : "TextField".equals(fieldType) ? new TextField()
                : null;
        return field;
    }
}
