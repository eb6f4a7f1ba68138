// Stand-in for the guide SDK's missing TripAdvisor content provider: the TripAdvisor service is not
// reachable from this build, so no content is found.
package jp.co.dalratix.omotenashiguidelib.utils;

import java.util.Collections;
import java.util.Map;

import jp.co.dalratix.omotenashiguidelib.defaultcommand.contents.SUDSpot;
import jp.co.dalratix.omotenashiguidelib.resourcedecorators.UserLanguageDecorator;

public final class TripAdvisorContentProvider {
    private TripAdvisorContentProvider() {
    }

    public static Map<String, String> getContent(double latitude, double longitude, SUDSpot.TripAdvisorContentType type,
                                                 String appId, UserLanguageDecorator language) {
        return Collections.emptyMap();
    }
}
