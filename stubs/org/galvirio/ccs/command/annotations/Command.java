// Stand-in for the control-system framework (stubs/): marks a method that a user can type.
package org.galvirio.ccs.command.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Command {

    CommandType type();

    String description();

    enum CommandType { QUERY, ACTION }
}
