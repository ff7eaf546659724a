// Stand-in for the control-system framework (stubs/): a field that the host fills from the
// configuration, whose key is the field's name.
package org.galvirio.ccs.commons.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ConfigurationParameter {

    String description();

    String units() default "";

    int maxLength() default 0;
}
