// Stand-in for the control-system framework (stubs/): fills each @ConfigurationParameter field of a
// component from the configuration (key = field name) and prints the parameters that it filled.
package org.galvirio.ccs;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.galvirio.ccs.commons.annotations.ConfigurationParameter;

public class ConfigurationService {

    private final Properties config;
    private final StringBuilder parameters = new StringBuilder("Configuration parameters:");

    public ConfigurationService(Properties config) {
        this.config = config;
    }

    void configure(Object component) throws IllegalAccessException {
        for (Field field : component.getClass().getDeclaredFields()) {
            String value = config.getProperty(field.getName());
            if (value != null && field.isAnnotationPresent(ConfigurationParameter.class)) {
                field.setAccessible(true);
                field.set(component, convert(value, field.getType()));
                parameters.append("\n  ").append(field.getName()).append(" = ").append(value);
            }
        }
    }

    public String printConfigurationParameters() {
        return parameters.toString();
    }

    /** Converts a configured or typed value to the given type: lists are comma-separated, durations in seconds. */
    static Object convert(String value, Class<?> type) {
        String[] items = value.isBlank() ? new String[0] : value.trim().split("\\s*,\\s*");
        if (type == int.class)
            return Integer.parseInt(value.trim());
        if (type == Duration.class)
            return Duration.parse("PT" + value.trim() + "S");
        if (type == String[].class)
            return items;
        if (type == List.class)
            return new ArrayList<>(Arrays.asList(items));
        return value.trim();
    }
}
