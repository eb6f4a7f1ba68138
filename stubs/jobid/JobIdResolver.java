package jobid;

import java.util.ArrayList;

/**
 * Stand-in for the module host's job-id allocator (KLoP2 framework, not published). KLoP2Manager
 * gives each module a job module number from 10001 on; a module asks here for its block of
 * JobScheduler ids: count ids (4 or 8) from moduleNumber * 100. Returns null while the module
 * number or the count is not set (0 or less).
 */
public final class JobIdResolver {

    private JobIdResolver() {
    }

    public static ArrayList<Integer> createJobIdList(int moduleNumber, int jobCount) {
        if (moduleNumber <= 0 || jobCount <= 0) {
            return null;
        }
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < jobCount; i++) {
            ids.add(moduleNumber * 100 + i);
        }
        return ids;
    }
}
