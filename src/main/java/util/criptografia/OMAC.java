/*
 * One-key CBC MAC. init derives subkey L by encrypting a zero block and doubling it. update XORs
 * data into the running block T and encrypts each full block except the last. finish doubles L
 * once more and pads with 10...0 when the last block is partial, then XORs in L and encrypts once
 * more.
 */
package util.criptografia;

import java.util.Arrays;

final public class OMAC {

  private BlockCipher E;
  private int block_size;
  private byte[] L, T;
  private int t;
  private int mask;
  /**
   * -1 before init or after finalize, 0 while accepting data, 1 after finish.
   */
  private int state;

  public OMAC(BlockCipher E) {
    this.E = E;
    this.t = this.block_size = E.blockSize();
    // Reduction constant XORed in when doubling shifts a set top bit out: 0x87 for 16-byte blocks,
    // 0x1B for 8-byte ones.
    if((block_size == 16) || (block_size == 8))
      mask = (block_size == 16 ? 0x87 : 0x1B);
    else
      throw new RuntimeException("Block size not supported");
    L = new byte[block_size];
    Arrays.fill(L, (byte)0x00);
    T = new byte[block_size];
    Arrays.fill(T, (byte)0x00);
    state = -1;
  }


  public void init() {
    int c, b;
    // L <- E_k(0^b);
    Arrays.fill(L, (byte)0x00);
    E.encrypt(L, L);
    // L <- 2L;
    c = L[0] & 0x80;
    for(b = 0; b < block_size - 1; b++)
      L[b] = (byte)(L[b] << 1 | (L[b + 1] & 0x00FF) >>> 7);
    L[block_size - 1] = (byte)((L[block_size - 1] << 1) ^ (c != 0 ? mask : 0));
    // reset T
    Arrays.fill(T, (byte)0x00);
    t = block_size;

    state = 0;
  }

  public void update(byte[] M, int z, int m) {
    if(state != 0)
      throw new RuntimeException("OMAC computation not initialized");

    int i = block_size - t, j = 0, b;

    // The strict > keeps the last block, even a full one, buffered for finish. With 16-byte blocks
    // and t = 16, m = 20 encrypts one block and leaves t = 12, while m = 16 encrypts nothing and
    // leaves t = 0.
    while(m > t) {
      // T <- T XOR M_j;
      for(b = 0; b < t; b++) T[i + b] ^= M[z + j + b];
      // T <- E_k(T);
      E.encrypt(T, T);
      m -= t;
      j += t;
      t = block_size;
      i = 0;
    }
    for(b = 0; b < m; b++) T[i + b] ^= M[z + j + b];
    t -= m;
  }


  public void finish() {
    if(state != 0)
      throw new RuntimeException("OMAC computation not initialized");

    // t > 0 marks a partial final block, and the padding bit goes at T[block_size - t].
    if(t > 0) {
      int c, b;
      // L <- 2L;
      c = L[0] & 0x80;
      for(b = 0; b < block_size - 1; b++)
	L[b] = (byte)(L[b] << 1 | (L[b + 1] & 0x00FF) >>> 7);
      L[block_size - 1] = (byte)((L[block_size - 1] << 1) ^ (c != 0 ? mask : 0));
      // pad M_z with 10...0;
      T[block_size - t] ^= 0x80;
      t = 0;
    }
    // T <- T XOR L;
    for(int b = 0; b < block_size; b++)
      T[b] ^= L[b];
    // T <- E_k(T);
    E.encrypt(T, T);

    state = 1;
  }


  public byte[] getTag() {
    if(state == 0) { finish(); }
    else if(state != 1)
      throw new RuntimeException("OMAC computation not initialized");
    // Returns the internal T array itself, which init and finalize overwrite.
    return T;
  }


  public void finalize() {
    Arrays.fill(L, (byte)0x00);
    Arrays.fill(T, (byte)0x00);
    state = -1;
  }

}
