package beldetia.fixers;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Name, description and action string tokens of a fixer class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface FixerInfo {

    String name();

    String description();

    /**
     * Comma separated tokens that name the fixer in an action string.
     */
    String actionStringToken();
}
