// Stand-in for the guide SDK's missing command interface: a command receives each posted event.
package jp.co.dalratix.omotenashiguidelib;

import jp.co.dalratix.omotenashiguidelib.event.Event;

public interface Command {
    void execute(Event event, boolean isDuplicate);
}
