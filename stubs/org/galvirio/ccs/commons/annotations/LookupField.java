// Stand-in for the control-system framework (stubs/): a field that the host fills with an object
// of the field's type, found by the strategy.
package org.galvirio.ccs.commons.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface LookupField {

    Strategy strategy();

    /** TREE: the whole tree and the framework's services; DESCENDANTS: the component's children. */
    enum Strategy { TREE, DESCENDANTS }
}
