// Stand-in for the entity store's cipher provider: makes the stream ciphers an encrypted store uses.
package jetbrains.exodus.crypto;

public interface StreamCipherProvider {
    StreamCipher newCipher();
}
