// Stand-in for the guide SDK's missing command registry.
package jp.co.dalratix.omotenashiguidelib.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.dalratix.omotenashiguidelib.Command;

public class CommandDispatcher {
    private static final CommandDispatcher instance = new CommandDispatcher();

    public static CommandDispatcher getInstance() {
        return instance;
    }

    private final List<Command> commands = new CopyOnWriteArrayList<>();

    /** One command of each class: a newer registration replaces an older one. */
    public void register(Command command) {
        for (Command old : commands) {
            if (old.getClass() == command.getClass()) commands.remove(old);
        }
        commands.add(command);
    }

    public void dispatch(Event event, boolean repeated) {
        for (Command command : commands) {
            command.execute(event, repeated);
        }
    }
}
