/*
 * Adapts the JDK's AES to the BlockCipher contract. makeKey builds one ECB, no-padding Cipher for
 * each requested direction, and encrypt or decrypt then transform exactly one 16-byte block at
 * offset 0. A direction has to be keyed before its method is called.
 */
package util.criptografia;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 (bloco e chave de 16 bytes) sobre o AES do JDK, um bloco por vez.
 * A saida pode ser o proprio vetor de entrada.
 */
public final class AES extends BlockCipher {

  private static final int BLOCK_SIZE = 16;

  private Cipher cifrador;
  private Cipher decifrador;

  public int blockSize() {
    return BLOCK_SIZE;
  }

  public int keySize() {
    return BLOCK_SIZE;
  }

  public void makeKey(byte[] key, int size, int dir) throws RuntimeException {
    try {
      // size is in bits, so 128 takes the first 16 bytes of key; a size the JDK's AES rejects ends
      // in a RuntimeException.
      SecretKeySpec chave = new SecretKeySpec(key, 0, size / 8, "AES");
      // dir is a bit mask, so one call can set up both ciphers.
      if ((dir & DIR_ENCRYPT) != 0) {
        cifrador = Cipher.getInstance("AES/ECB/NoPadding");
        cifrador.init(Cipher.ENCRYPT_MODE, chave);
      }
      if ((dir & DIR_DECRYPT) != 0) {
        decifrador = Cipher.getInstance("AES/ECB/NoPadding");
        decifrador.init(Cipher.DECRYPT_MODE, chave);
      }
    } catch (GeneralSecurityException e) {
      throw new RuntimeException("AES: " + e.getMessage());
    }
  }

  public void encrypt(byte[] in, byte[] out) {
    bloco(cifrador, in, out);
  }

  public void decrypt(byte[] in, byte[] out) {
    bloco(decifrador, in, out);
  }

  private static void bloco(Cipher c, byte[] in, byte[] out) {
    try {
      // With NoPadding and exactly BLOCK_SIZE bytes, doFinal writes 16 bytes and resets the Cipher
      // for the next block, since ECB carries nothing between blocks.
      c.doFinal(in, 0, BLOCK_SIZE, out, 0);
    } catch (GeneralSecurityException e) {
      throw new RuntimeException("AES: " + e.getMessage());
    }
  }

  public void finalize() {
    cifrador = null;
    decifrador = null;
  }

}
