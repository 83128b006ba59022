/*
 * Runtime-retained annotation on a fixer class that lists the checker error types it handles, so
 * they can be read by reflection.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The error types a fixer class fixes.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Fixes {

    StructureCheckerErrorType[] value();
}
