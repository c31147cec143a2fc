/*
 * EAX authenticated encryption built from one BlockCipher. Three OMAC instances, tweaked by 0, 1
 * and 2, authenticate the nonce, the header and the ciphertext, and a CTR seeded with the nonce
 * tag encrypts. The tag is the XOR of the three OMAC outputs, truncated to tag_size bytes. Calls
 * must run in this order: provideNonce, then any provideHeader, then computeCiphertext or
 * provideCiphertext, then one computeTag or checkTag.
 */
package util.criptografia;

import java.util.Arrays;

final public class EAX {

  private BlockCipher E;
  private OMAC N, H, M;
  private int tag_size;
  private int block_size;
  private CTR C;
  /**
   * Tweak block that is all zero except its last byte, which is set to 0, 1 or 2 before each OMAC
   * starts.
   */
  private byte[] t_n;

  public void init(byte[] K, int t, BlockCipher bc) {
    if(K == null)
      throw new RuntimeException("invalid key size");
    if(t > bc.blockSize())
      throw new RuntimeException("invalid tag size");

    E = bc;

    // Only the encrypt direction is keyed, because CTR and OMAC never call decrypt.
    E.makeKey(K, 8 * K.length, BlockCipher.DIR_ENCRYPT);

    N = new OMAC(E);
    H = new OMAC(E);
    M = new OMAC(E);
    C = new CTR(E);

    tag_size = t;
    block_size = E.blockSize();
    t_n = new byte[E.blockSize()];
    Arrays.fill(t_n, (byte)0x00);
  }

  public void provideHeader(byte [] H, int h0, int h) {
    if(H == null && h > 0 || h0 < 0)
      throw new RuntimeException("invalid header");
    // Must follow provideNonce, which restarts this OMAC. encrypt() calls provideNonce itself, so
    // it always authenticates an empty header.
    this.H.update(H, h0, h);
  }

  public void zeroize() {
    t_n[block_size - 1] = (byte)0x00; // t_0
    N.finalize();
    H.finalize();
    M.finalize();
    C.finalize();
  }

  public void encrypt(byte[] N, int n0, int n,
		      byte[] M, int m0, int m,
		      byte[] C, int c0,
		      byte[] T, int t0) {
    provideNonce(N, n0, n);
    computeCiphertext(M, m0, m, C, c0);
    computeTag(T, t0);
  }

  /* Only accepts null tags when `tag_size' is 0.
   */
  public boolean decrypt(byte[] N, int n0, int n,
			 byte[] C, int c0, int c,
			 byte[] T, int t0,
			 byte[] P, int p0) {
    provideNonce(N, n0, n);
    provideCiphertext(C, c0, c);
    // Plaintext is written to P only after the tag matches. provideNonce reset the CTR, so
    // decryption replays the keystream from its start.
    if(checkTag(T, t0)) {
      computePlaintext(C, c0, c, P, p0);
      return true;
    }
    else
      return false;
  }

  // Public methods
  public void provideNonce(byte[] N, int n0, int n) {
    if(N == null && n > 0 || n0 < 0)
      throw new RuntimeException("invalid nonce");

    // N* <- OMAC_0(N)
    t_n[block_size - 1] = (byte)0x00; // t_0
    // N* is the OMAC of the tweak block with last byte 0 followed by the nonce; its tag seeds the
    // CTR counter.
    this.N.init();
    this.N.update(t_n, 0, block_size);
    this.N.update(N, n0, n);
    this.N.finish();
    // IV <- get_nonce(N*)
    C.init(this.N.getTag());
    // H* <- OMAC_1(H)
    t_n[block_size - 1]++; // t_1
    H.init();
    H.update(t_n, 0, block_size);
    // M* <- OMAC_2(C);
    t_n[block_size - 1]++; // t_2
    M.init();
    M.update(t_n, 0, block_size);
  }

  public void computeCiphertext(byte[] M, int m0, int m,
				byte[] C, int c0) {
    if((M == null && m > 0) || m0 < 0 || c0 < 0 || C == null)
      throw new RuntimeException("invalid buffer(s)");
    this.C.update(M, m0, m, C, c0);
    // The ciphertext just written, not the plaintext, feeds the third OMAC.
    this.M.update(C, c0, m);
  }

  public void computeTag(byte[] T, int t0) {
    if((T == null && tag_size > 0) || t0 < 0)
      throw new RuntimeException("invalid tag");
    // finish on an already finished OMAC throws, so computeTag or checkTag can run only once per
    // nonce.
    H.finish();
    M.finish();
    byte nt[]= N.getTag();
    byte ht[]= H.getTag();
    byte mt[]= M.getTag();
    // T <- lsb_t(N* ^ H* ^ M*)
    for(int i = 0; i < tag_size; i++)
      T[t0 + i] = (byte)(nt[i] ^ ht[i] ^ mt[i]);
  }

  public void provideCiphertext(byte[] C, int c0, int c) {
    if((C == null && c > 0) || c0 < 0)
      throw new RuntimeException("invalid ciphertext");
    M.update(C, c0, c);
  }

  public boolean checkTag(byte[] T, int t0) {
    if((T == null && tag_size > 0) || t0 < 0)
      throw new RuntimeException("invalid tag");
    H.finish();
    M.finish();
    byte nt[]= N.getTag();
    byte ht[]= H.getTag();
    byte mt[]= M.getTag();
    // Compares only the first tag_size bytes and stops at the first mismatch.
    for(int i = 0; i < tag_size; i++)
      if(T[t0 + i] != (byte)(nt[i] ^ ht[i] ^ mt[i])) return false;
    return true;
  }

  public void computePlaintext(byte[] C, int c0, int c,
			       byte[] P, int p0) {
    if((C == null && c > 0) || c0 < 0 || p0 < 0 || P == null)
      throw new RuntimeException("invalid buffer(s)");
    this.C.update(C, c0, c, P, p0);
  }

}
