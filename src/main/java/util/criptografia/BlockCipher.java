/*
 * Abstract single-block cipher contract; CTR and OMAC in this document call only blockSize and
 * encrypt, and EAX keys it for the encrypt direction alone.
 */
package util.criptografia;

abstract public class BlockCipher {

  // Direction tags
  public static final int DIR_ENCRYPT = 0x01;
  public static final int DIR_DECRYPT = 0x02;
  public static final int DIR_BOTH = (DIR_ENCRYPT | DIR_DECRYPT);

  public abstract int blockSize();
  
  public abstract int keySize();

  /**
   * size is the key length in bits; EAX passes 8 * K.length.
   */
  public abstract void makeKey(byte[] key, int size, int dir)
    throws RuntimeException;

  public abstract void encrypt(byte[] in, byte[] out);

  public abstract void decrypt(byte[] in, byte[] out);

  public abstract void finalize();

}
