// Stand-in for the guide SDK's missing entrance (ad-hoc) spot check-in manager: the codes checked in.
package jp.co.dalratix.omotenashiguidelib.checkin;

import java.util.ArrayList;
import java.util.List;

public class AdHocCheckinManager {
    private final List<String> checkedIn = new ArrayList<>();

    public synchronized void checkin(String code) {
        if (!checkedIn.contains(code)) checkedIn.add(code);
    }

    public synchronized void checkout(String code) {
        checkedIn.remove(code);
    }

    public synchronized List<String> getCheckinState() {
        return new ArrayList<>(checkedIn);
    }
}
