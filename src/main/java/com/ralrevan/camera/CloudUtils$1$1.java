/*
 * Guava function that turns one event value into its string form, keeping null as null, for the
 * mapper that CloudUtils$1 builds.
 */
package com.ralrevan.camera;

import com.google.common.base.Function;
import com.whitecryption.jcp.generated.scp;

class CloudUtils$1$1 implements Function {

    final CloudUtils$1 this$0;

    static {
        scp.initialize();
        __scpClassInit();
    }

    CloudUtils$1$1(CloudUtils$1 mapper) {
        this$0 = mapper;
    }

    static void __scpClassInit() {}

    @Override
    public Object apply(Object input) {
        return applyToString(input);
    }

    public String applyToString(Object input) {
        // String.valueOf applies only to non-null input: 42 gives "42" and Boolean true gives
        // "true".
        return input == null ? null : String.valueOf(input);
    }
}
