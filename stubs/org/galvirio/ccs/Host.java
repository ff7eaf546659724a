// Stand-in for the control-system framework (stubs/): the host that runs a subsystem and its
// children. It fills their configuration parameters and lookup fields, calls their lifecycle, and
// takes typed commands, one a line: a @Command method of the subsystem with its arguments, stop,
// halt, and quit.
package org.galvirio.ccs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

import org.galvirio.ccs.command.annotations.Command;
import org.galvirio.ccs.commons.annotations.LookupField;
import org.galvirio.ccs.framework.HasLifecycle;
import org.galvirio.ccs.framework.Signal;
import org.galvirio.ccs.framework.SignalHandler;
import org.galvirio.ccs.framework.SignalLevel;
import org.galvirio.ccs.services.alert.AlertService;

public class Host {

    private final Subsystem subsystem;
    private final List<Object> components = new ArrayList<>();

    public Host(Subsystem subsystem, Properties config, Object... children) throws IllegalAccessException {
        this.subsystem = subsystem;
        components.add(subsystem);
        components.addAll(Arrays.asList(children));
        ConfigurationService configService = new ConfigurationService(config);
        List<Object> tree = new ArrayList<>(components);
        tree.add(new AlertService());
        tree.add(configService);
        for (Object component : components) {
            configService.configure(component);
            List<Object> descendants = component == subsystem ? Arrays.asList(children) : List.of();
            for (Field field : component.getClass().getDeclaredFields()) {
                LookupField lookup = field.getAnnotation(LookupField.class);
                if (lookup == null)
                    continue;
                for (Object found : lookup.strategy() == LookupField.Strategy.TREE ? tree : descendants) {
                    if (field.getType().isInstance(found)) {
                        field.setAccessible(true);
                        field.set(component, found);
                        break;
                    }
                }
            }
        }
    }

    /** Starts the components, takes commands until quit or the end of the input, then shuts them down. */
    public void run(InputStream input) throws IOException {
        start();
        BufferedReader in = new BufferedReader(new InputStreamReader(input));
        for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine())
            System.out.println(execute(line));
        shutdown();
    }

    public void start() {
        lifecycles().forEach(HasLifecycle::init);
        lifecycles().forEach(HasLifecycle::start);
        lifecycles().forEach(HasLifecycle::postStart);
    }

    public void shutdown() {
        lifecycles().forEach(HasLifecycle::shutdown);
    }

    private Stream<HasLifecycle> lifecycles() {
        return components.stream().filter(HasLifecycle.class::isInstance).map(HasLifecycle.class::cast);
    }

    /** Runs one typed line and returns what to print: the command's result or the error's message. */
    public String execute(String line) {
        String[] words = line.trim().split("\\s+");
        if (words[0].equals("stop") || words[0].equals("halt"))
            return ((SignalHandler) subsystem).signal(new Signal(SignalLevel.valueOf(words[0].toUpperCase()))).toString();
        for (Method method : subsystem.getClass().getMethods()) {
            if (!method.isAnnotationPresent(Command.class) || !method.getName().equals(words[0]))
                continue;
            if (method.getParameterCount() != words.length - 1)
                return words[0] + " takes " + method.getParameterCount() + " argument(s).";
            try {
                Object[] args = new Object[words.length - 1];
                for (int i = 0; i < args.length; i++)
                    args[i] = ConfigurationService.convert(words[i + 1], method.getParameterTypes()[i]);
                return String.valueOf(method.invoke(subsystem, args));
            } catch (InvocationTargetException exc) {
                return exc.getCause().getMessage();
            } catch (ReflectiveOperationException | RuntimeException exc) {
                return exc.getMessage();
            }
        }
        return "No such command: " + words[0];
    }
}
