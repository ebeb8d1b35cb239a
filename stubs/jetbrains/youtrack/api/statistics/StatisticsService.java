// Stand-in for the host's usage-statistics service: the user's consent and the entry point for
// events. Java, so callers may use both isAllowedToCollectStat() and the property form.
package jetbrains.youtrack.api.statistics;

import java.util.Map;

public interface StatisticsService {
    boolean isAllowedToCollectStat();

    void logEvent(StatisticsProvider feature, boolean feedback, long timestamp, Map<String, String> eventFields,
                  Map<String, String> clientData);
}
