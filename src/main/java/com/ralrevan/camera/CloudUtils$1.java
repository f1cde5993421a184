/*
 * Converts one decoded event map into a map of string values, applied by CloudUtils.read to each
 * event of a log file.
 */
package com.ralrevan.camera;

import com.google.common.base.Function;
import com.google.common.collect.Maps;
import com.whitecryption.jcp.generated.scp;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps an event with object values to one with string values.
 */
final class CloudUtils$1 implements Function<Map<String, Object>, Map<String, String>> {

    static {
        scp.initialize();
        __scpClassInit();
    }

    static void __scpClassInit() {}

    @Override
    @SuppressWarnings("unchecked")
    public Map<String, String> apply(Map<String, Object> input) {
        // transformValues returns a lazy view that calls the function again on each read, so
        // copying it into a HashMap converts each value once.
        return new HashMap<>(Maps.transformValues(input, new CloudUtils$1$1(this)));
    }
}
