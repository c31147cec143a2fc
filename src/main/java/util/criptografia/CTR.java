/*
 * Counter-mode keystream generator. init copies the nonce into counter N and sets S = E(nonce).
 * update XORs data with the unused bytes of S, and when S runs out it adds one to N as a
 * big-endian number and encrypts it into S.
 */
package util.criptografia;

import java.util.Arrays;

final public class CTR {

  private BlockCipher E;
  private int block_size;
  private byte[] N;
  private byte[] S;
  /**
   * Count of unused keystream bytes left in S; the next one is S[block_size - s].
   */
  private int s;

  // ctor
  public CTR(BlockCipher E) {
    this.E = E;
    block_size = E.blockSize();
    N = new byte[block_size];
    Arrays.fill(N, (byte)0x00);
    S = new byte[block_size];
    Arrays.fill(S, (byte)0x00);
    s = 0;
  }

  public void init(byte[] N) {
    // N <- Nonce;
    System.arraycopy(N, 0, this.N, 0, block_size);
    // S | U <- E(N);
    E.encrypt(N, S);
    s = block_size;
  }

  public void update(byte[] M, int m0, int m, byte[] C, int c0) {
    int i = block_size - s, j = 0, b;

    while(m >= s) {
      // C <- M XOR S
      for(b = 0; b < s; b++)
	C[c0 + j + b] = (byte)(M[m0 + j + b] ^ S[i + b]);
      m -= s; j += s;
      // N <- N + 1;
      for(b = block_size - 1; b >= 0; b--)
	if((++N[b] & 0x00FF) != 0) break;
      // S | U <- E(N);
      E.encrypt(N, S);
      s = block_size;
      i = 0;
    }
    // Example with 16-byte blocks and s = 16: m = 20 runs the loop once for 16 bytes, then XORs 4
    // more and leaves s = 12, so the next call starts at S[4].
    for(b = 0; b < m; b++)
      C[c0 + j + b] = (byte)(M[m0 + j + b] ^ S[i + b]);
    s -= m;
    // no need to continue incrementing the counter (N) ...
  }


  public byte[] finish() {
    return null;
  }
  
  public void finalize() {
    Arrays.fill(N, (byte)0x00);
    Arrays.fill(S, (byte)0x00);
  }

}
