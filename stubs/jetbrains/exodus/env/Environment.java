// Stand-in for the storage environment under the entity store.
package jetbrains.exodus.env;

import jetbrains.exodus.crypto.StreamCipherProvider;

public interface Environment {
    EnvironmentStatistics getStatistics();

    byte[] getCipherKey();

    long getCipherBasicIV();

    /** Null for a store that is not encrypted. */
    StreamCipherProvider getCipherProvider();
}
