// Stand-in for the storage environment under the entity store.
package jetbrains.exodus.env;

public interface Environment {
    EnvironmentStatistics getStatistics();

    byte[] getCipherKey();

    long getCipherBasicIV();
}
