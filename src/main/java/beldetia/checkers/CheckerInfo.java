package beldetia.checkers;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a checker class: its names, messages, severity and action string tokens.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CheckerInfo {

    String name();

    String localMenuName();

    String description();

    String noErrorMessage();

    String oneErrorMessage();

    String moreErrorMessage();

    CheckerSeverity severity() default CheckerSeverity.ERROR;

    /** Comma separated action string tokens, e.g. "valence,valenceerror". */
    String actionStringToken();

    String editorClassName() default "";

    String helpText() default "";
}
