package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.valrito.nse.common.Document.AbstractDocument;

/**
 * Kept at runtime and inherited, so reflection can find it on fields of document classes.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface SearchField {

	/**
	 * The index-time boost factor. Defaults to {@code 1}.
	 */
	double IndexTimeBoost() default 1;

	/**
	 * The name of this field in the document.
	 */
	String fieldName();

	/**
	 * Specifies whether this field can be placed in a facet bucket. Defaults to
	 * {@code false}.
	 */
	boolean facet() default false;

	/**
	 * Specifies whether this field is a snippet source. Defaults to
	 * {@code false}.
	 */
	boolean snippetSource() default false;

	/**
	 * The query-time boost factor. Defaults to {@code 1}.
	 */
	double QueryTimeBoost() default 1;

	/**
	 * Value indicating if this field should be stored in the index.
	 */
	boolean stored() default true;

	/**
	 * The prurality description for this field. This description indicates
	 * whether this field may hold multiple values or not.
	 */
	AbstractDocument.FieldPrurality prurality() default AbstractDocument.FieldPrurality.SINGLE;
	
	// Defaults to false, so a field is highlighted only when this is set.
	boolean highlight() default false;

}
