/*
 * Builds a document's search fields by reflection. When a concrete subclass is constructed, each
 * of its own declared fields whose type directly extends AbstractField gets a new instance
 * configured from its SearchField annotation. That instance is assigned into the field and added
 * to a list, so the list and the fields share the same objects. setFieldValue later finds a public
 * field by name and pushes a value into the instance already placed there, so construction must
 * finish first. This constructor runs before the subclass's field initializers, so a subclass
 * field with its own initializer replaces the injected instance in the field but not in the list.
 */
package org.valrito.nse.common.Document;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import unnamed.MessageBuilder;
import unnamed.SearchField;

public abstract class AbstractDocument {

    public static enum FieldPrurality {

        SINGLE, ARRAY, LINKEDLIST
    }
    /**
     * Live list of the instances the constructor created. getFields hands it out directly, and its
     * order follows getDeclaredFields, which the JDK does not promise to match source order.
     */
    private LinkedList<AbstractField> abstractFielsdArray;

    public AbstractDocument() throws Exception {

        try {
            abstractFielsdArray = new LinkedList<AbstractField>();
            // Only fields declared on the runtime class itself are seen, not those of intermediate
            // superclasses. Each must be accessible from this class for the later set call,
            // otherwise IllegalAccessException is raised and rethrown below.
            Field[] fields = this.getClass().getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                // Every direct AbstractField subtype member is created from its annotation and registered
                if (field.getType().getSuperclass() == AbstractField.class) {
                    SearchField annotation = field.getAnnotation(SearchField.class);
                    if (annotation == null) {
                        throw new Exception("Some field restrict class: " + this.getClassName() + " has not annotated");
                    }
                    // Needs an accessible no-argument constructor on the field type; TextField's
                    // creates its ExactHighlighter here.
                    AbstractField abstractField = (AbstractField) field.getType().newInstance();
                    abstractField.setStore(annotation.stored());
                    abstractField.setName(annotation.fieldName());
                    abstractField.setPrurality(annotation.prurality());
                    abstractField.setIndexTimeBoost(annotation.IndexTimeBoost());
                    abstractField.setQueryTimeBoost(annotation.QueryTimeBoost());
                    abstractField.setSnippetSource(annotation.snippetSource());
                    abstractField.setHighlightState(annotation.highlight());
                    abstractField.setFacetState(annotation.facet());
                    this.setValueOfTheField(field, abstractField);
                    abstractFielsdArray.add(abstractField);

                }
            }
        } catch (InstantiationException ex) {
            Logger.getLogger(AbstractDocument.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        } catch (IllegalAccessException exp) {
            System.out.println(exp.getMessage());
            throw exp;
        }
    }

    public static AbstractDocument newInstance(String indexAlias) {
        return null;
    }

    public String getClassName() {
        return null;
    }

    public Class getType() {
        return null;
    }

    private String getNameOfTheField(Field field) {
        return field.getName();
    }

    private Object getValueOfTheField(Field field) throws IllegalAccessException {
        return field.get(this);
    }

    private void setPropertiesFromAnnotation() throws Exception {
        Field[] fields = this.getClass().getDeclaredFields();
        for (Field field : fields) {
            SearchField annotation = field.getAnnotation(SearchField.class);
            if (annotation == null) {
                throw new Exception(MessageBuilder.stringBuilderFromOne("Some field restrict class: ").append(this.getClassName()).append("has not annotated").toString());
            }
            AbstractField abstractField = (AbstractField) field.getType().newInstance();
            abstractField.setStore(annotation.stored());
            abstractField.setName(annotation.fieldName());
            abstractField.setPrurality(annotation.prurality());
            abstractField.setIndexTimeBoost(annotation.IndexTimeBoost());
            abstractField.setQueryTimeBoost(annotation.QueryTimeBoost());
            abstractField.setSnippetSource(annotation.snippetSource());
            abstractField.setHighlightState(annotation.highlight());
            this.setValueOfTheField(field, abstractField);
        }
    }

    public void setValue(Object xml) {
    }

    public int fieldNumber() {
        return 0;
    }

    public LinkedList<AbstractField> fieldList() {
        return null;
    }

    public void setFieldValue(AbstractField name, String value) {
    }

    private void setValueOfTheField(Field field, Object filedValue) throws IllegalAccessException {
        field.set(this, filedValue);
    }

    public LinkedList<AbstractField> getFields() {
        return abstractFielsdArray;
    }

    public void setFieldValue(String fieldName, Object fieldValue) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchFieldException {
        Field field = this.getClass().getField(fieldName);
        AbstractField abstractField = (AbstractField) Class.forName(field.getType().getCanonicalName()).newInstance();
        // Reuses the instance the constructor placed in the field, so annotation settings survive.
        // If the field is null, the set call below throws NullPointerException.
        abstractField = (AbstractField) field.get(this);
        // Values the field type rejects are dropped silently: for example, Integer 5 on a
        // StringField leaves its old value.
        abstractField.set(fieldValue);
        this.setValueOfTheField(field, abstractField);
    }
}
