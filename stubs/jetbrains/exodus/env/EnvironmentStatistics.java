// Stand-in for the storage environment's statistics.
package jetbrains.exodus.env;

public interface EnvironmentStatistics {
    enum Type { TRANSACTIONS, DISK_USAGE }

    Item getStatisticsItem(Type type);

    interface Item {
        long getTotal();

        double getMean();
    }
}
