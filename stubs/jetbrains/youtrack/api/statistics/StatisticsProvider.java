// Stand-in for the host's counted feature: a feature of a category, with the fields its events carry
// (field path -> rule). Java, so callers may use both the getter and the property form.
package jetbrains.youtrack.api.statistics;

import java.util.Map;

public interface StatisticsProvider {
    String getFeatureName();

    String getCategory();

    Map<String, String> getEventFieldsSpecification();
}
