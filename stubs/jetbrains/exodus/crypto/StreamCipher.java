// Stand-in for the entity store's stream cipher: encrypting and decrypting are the same byte operation.
package jetbrains.exodus.crypto;

public interface StreamCipher {
    void init(byte[] key, long iv);

    byte crypt(byte b);
}
