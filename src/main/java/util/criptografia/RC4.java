/*
 * RC4 stream cipher: makeKey builds a 256-entry permutation from the key, and cipher XORs each
 * input byte with the next keystream byte.
 */
package util.criptografia;

public final class RC4 {

  private static final int TAM_KEY_EXT = 256;

  private static final int FF_HEX = 0x00FF;

  public static void cipher(byte[] inBuf,   // input buffer
        int inPos,    // position in inBuf
        int inLen,   // number of bytes to input
        byte[] outBuf,   // output buffer
        int outPos,   // position in outBuf
        byte[] userKey  // session key
        )
  {
    int x = 0;
    int y = 0;

    int sBox[] = new int[TAM_KEY_EXT];

    // The state is rebuilt on every call, so each call starts the keystream afresh and encryption
    // and decryption are the same operation.
    makeKey(userKey, sBox);

    for (int i = 0; i < inLen; i++) {

      x = (x + 1) & FF_HEX;

      y = (sBox[x] + y) & FF_HEX;


      // swap values

      int swap = sBox[x];
      sBox[x] = sBox[y];
      sBox[y] = swap;


      int xorIndex = (sBox[x] + sBox[y]) & FF_HEX;

      outBuf[outPos++] = (byte) (inBuf[inPos++] ^ sBox[xorIndex]);
    }
  }

  private static void makeKey(byte[] userkey, int[] sBox)
  {
    int t1, t2;
    int len = userkey.length;

    for (int i = 0; i < TAM_KEY_EXT; i++) {
      sBox[i] = i;
    }

    t1 = 0;
    t2 = 0;

    for (int i = 0; i < TAM_KEY_EXT; i++) {
      // Key bytes are used cyclically through t1; an empty key fails on the first read here.
      t2 = ( ((userkey[t1] & FF_HEX) + sBox[i]) + t2) & FF_HEX;
      // swap values
      int swap = sBox[i];
      sBox[i] = sBox[t2];
      sBox[t2] = swap;
      t1 = (t1 + 1) % len;
    }
  }

}
