/*
 * Recovers an RSA modulus, public exponent and private exponent at class load by turning a hex
 * constant into 512 bytes, checking its EAX tag and decrypting it in place. It then offers
 * RSA-OAEP encryption and decryption with SHA-1 and MGF1 and an empty label. encrypt goes through
 * rsaESOAEPEncrypt, which pads with rsaEMEOAEPEncode and then does modular exponentiation; decrypt
 * goes through rsaESOAPEDecrypt, which exponentiates and then unpads with rsaEMEOAEPDecode.
 * Instances carry no state: every one shares the static key fields and the static SecureRandom.
 */
package util.criptografia.servidor;

import java.math.BigInteger;
import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import util.criptografia.AES;
import util.criptografia.BlockCipher;
import util.criptografia.EAX;
import util.criptografia.OMAC;
import util.criptografia.PKCS1Exception;

/**
 * <p>
 * RSA-OAEP encryption and decryption with the server's built-in key.
 * </p>
 */
public final class PKCS1ServerCrypt {

   /**
    * The built-in, EAX-protected RSA key of this server (modulus, public
    * and private exponent) in hexadecimal form.
    */
	private static final String hookServer="11C614CD91128F200ABB7DFDD216BF17"+
	                                  "0350DEA7CFBDD00CF776B921C0B277B1"+
	                                  "ACECF8D8B0FC5E534B6113A76D57A824"+
	                                  "AC303F42E5B87B62F09EFC32D690503A"+
	                                  "4B6ED9C243947FD043AED8773A114C0D"+
	                                  "9B95AAD54A1EC9552A1BB1819AB1AB98"+
	                                  "CDCD0BAD06B5B3C0B3E2098BF78CACE6"+
	                                  "93360DE5D0E39F0359571CC346FE85F2"+
	                                  "41009B426EC0BDCB864964746BD63B22"+
	                                  "3AEBCF5F1DD0F1CD538D7A98184A23BF"+
	                                  "35351D465DB500EB6CFE4AA13356D8DF"+
	                                  "DFE965EB0E9CA4D5BC81E89D3AF8161E"+
	                                  "1F33B5ACED9CFCB09661B358096D4B7F"+
	                                  "6EFEA6426F7704B5D8437E88901A5E50"+
	                                  "9D6FD933F4A6955499F15342E3888B24"+
	                                  "F7E1B77394CFEAFB1FEC8B9B5ABB0B92"+
	                                  "C7497CB174342F5F0AF085C4B99EF983"+
	                                  "43953D0138F51953F1AD91BE53E293F3"+
	                                  "E85B2CAD8FBDDED5C693430FA2B6C953"+
	                                  "F7B7E369D13F0B29BD908F66644C1CFF"+
	                                  "B84CF0D9959B52D83BEBE97BBAC67808"+
	                                  "501E378C5FC4653060CE37DB7145D7CE"+
	                                  "3E2C3EDF3C6F2625A484D4F82CFDD4C4"+
	                                  "BF055395459CEB7783ED57086E9EB0A7"+
	                                  "A2D0B510E11E897912354632C2536C48"+
	                                  "286E9502D2C0666E0178789951B2E72B"+
	                                  "2DA3371CBA073E764C8658AD430FB15B"+
	                                  "F78D15B8588E3A1A83EC878CF8B41B0D"+
	                                  "61F56EE755B039AC55A041296DD67AC7"+
	                                  "DD4F861C04EF960003C75141A7066DB9"+
	                                  "8AF708F4D5C6CC2DAE3120E638399A76"+
	                                  "324E8E1A97FEC55B8DD77492A3AE1E15";
                                     
    /**
     * The size of a PKCS#1 ASN.1 DigestInfo of a SHA-1 message.
     */
    private static final int DIGESTINFOSIZE = 35;

    /**
     * The PSS salt length in bytes.
     */
    private final static int PSS_SALT_LENGTH = 20;

    /**
     * The source of random bits used for OAEP seed generation.
     */
    private static final SecureRandom randSource = new SecureRandom();

    /**
     * Set once by the static initializer from three consecutive 128-byte unsigned fields, and only
     * read afterwards by encrypt and decrypt.
     */
    private static BigInteger inoc_n=null, inoc_e=null, inoc_d=null;
    
    static {
       // The byte offsets below need exactly 512 bytes, which is 1024 hex digits, with the final
       // 16-byte tag ending at byte 512.
       if (hookServer.length() != 1024) {
          throw new ExceptionInInitializerError("inoculation error");
       }
       byte[] hook = new byte[hookServer.length()/2];
       int i, s;
       // Each pair of hex digits becomes one byte, high digit first, in either case; for example
       // "b4" gives 11*16+4 = 180, which is stored as the byte -76.
       for (i = 0; i<hook.length; i++) {
          s = 0;
          char c = hookServer.charAt(2*i);
          switch (c) {
             case '0': case '1': case '2': case '3': case '4': case '5':
             case '6': case '7': case '8': case '9': s += (c-'0'); break;
             case 'A': case 'B': case 'C': case 'D': case 'E': case 'F':
                s += (c-'A')+10; break;
             case 'a': case 'b': case 'c': case 'd': case 'e': case 'f':
                s += (c-'a')+10; break;
             default: ;
          }
          // Moves the first digit into the high nibble before the second digit is added.
          s <<= 4;
          c = hookServer.charAt(2*i+1);
          switch (c) {
             case '0': case '1': case '2': case '3': case '4': case '5':
             case '6': case '7': case '8': case '9': s += (c-'0'); break;
             case 'A': case 'B': case 'C': case 'D': case 'E': case 'F':
                s += (c-'A')+10; break;
             case 'a': case 'b': case 'c': case 'd': case 'e': case 'f':
                s += (c-'a')+10; break;
             default: ;
          }
          hook[i] = (byte)s;
       }
       // An OMAC over bytes 0..95 under this AES-128 key produces the 16-byte tag that becomes the
       // EAX key.
       byte[] key = new byte[16];
       java.util.Arrays.fill(key, (byte)0);
       // The same AES instance serves OMAC here and is handed to EAX below.
       AES aes = new AES();
       aes.makeKey(key, 128, BlockCipher.DIR_ENCRYPT);
       OMAC omac = new OMAC(aes);
       omac.init();
       omac.update(hook, 0, 96);
       omac.finish();
       key = omac.getTag();
       EAX eax = new EAX();
       eax.init(key, 16, aes);
       // Layout: nonce at bytes 96..111, ciphertext at 112..495, tag at 496..511.
       eax.provideNonce(hook, 96, 16);
       eax.provideCiphertext(hook, 112, 384);
       // The tag is checked before any plaintext is produced, and a mismatch aborts class
       // initialization, so the class cannot be used.
       if (!eax.checkTag(hook, 496)) {
          throw new ExceptionInInitializerError("inoculation error");
       }
       // Decrypts in place, so bytes 112..495 now hold the plaintext.
       eax.computePlaintext(hook, 112, 384, hook, 112);
       // The plaintext is three 128-byte big-endian values: modulus, public exponent, private
       // exponent. Signum 1 keeps them positive even when the high bit is set.
       byte[] val = new byte[128];
       System.arraycopy(hook, 112, val, 0, 128);
       inoc_n = new BigInteger(1, val);
       System.arraycopy(hook, 240, val, 0, 128);
       inoc_e = new BigInteger(1, val);
       System.arraycopy(hook, 368, val, 0, 128);
       inoc_d = new BigInteger(1, val);
       // Wipes the temporary buffers once the BigIntegers are built.
       java.util.Arrays.fill(val, (byte)0);
       java.util.Arrays.fill(hook, (byte)0);
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private PKCS1ServerCrypt() {
    }

    /**
     * MGF1 over SHA-1 XORs the mask region in place with SHA-1(source || counter) for counter 0,
     * 1, …, where the counter is 4 bytes big-endian. For maskLen 107 and hLen 20 there are 6
     * blocks, and the last one uses 7 bytes.
     */
    private void rsaMGF1(byte[] source, int sourcePos, int sourceLen,
                         byte[] mask, int maskPos, int maskLen)
            throws NoSuchAlgorithmException, DigestException 
    {
      MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
      int hLen = sha1.getDigestLength();
      byte[] counterBytes = new byte[4];
      int counter, h;
      
      byte H[];
      
      int blocks = (maskLen + hLen - 1) / hLen;
      
      for (counter = 0; counter < blocks; counter++)  {
         counterBytes[0] = (byte)(counter>>24);
         counterBytes[1] = (byte)(counter>>16);
         counterBytes[2] = (byte)(counter>>8);      
         counterBytes[3] = (byte)(counter);         
         sha1.reset();
         sha1.update(source, sourcePos, sourceLen);
         sha1.update(counterBytes, 0, 4);
         
         H = sha1.digest();                  
         // Truncates the final block to the bytes still needed.
         for (h = 0; h < (hLen <= maskLen ? hLen : maskLen); h++) {
            mask[maskPos++] ^= (byte)(H[h] & 0xFF); 
         }
         // Counts down the remaining mask bytes so the bound above shrinks on the last block.
         maskLen -= hLen;
      }
    }
       
    /**
     * Builds EM = 0x00 || maskedSeed(hLen) || maskedDB, where DB = lHash || zero padding || 0x01
     * || message. With emLen 128 and hLen 20, the longest message is 128-42 = 86 bytes.
     */
    private byte[] rsaEMEOAEPEncode(byte[] message, int messageLen,
                                    byte[] label, int labelLen, int emLen)
      throws NoSuchAlgorithmException, DigestException, PKCS1Exception 
    {
      byte[] EM = new byte[emLen];
      MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
      int hLen = sha1.getDigestLength();
      if (messageLen > emLen - 2*hLen - 2 ||
          messageLen < 0 || 
          message == null || 
          EM == null) {
         throw new PKCS1Exception("message too long or bad parameters");
      }
      
      EM[0] = 0;
      byte[] seed = new byte[hLen];
      // The SecureRandom is static and shared by every instance, so the draw is serialized.
      synchronized (randSource) {      
         randSource.nextBytes(seed);
      }
      System.arraycopy(seed, 0, EM, 1, hLen);
      java.util.Arrays.fill(seed, (byte)0);
      
      sha1.reset();
      // With a null label or labelLen 0, lHash is the SHA-1 of empty input.
      if (label != null && labelLen > 0) sha1.update(label, 0, labelLen);      
      byte[] pHash = sha1.digest();
      System.arraycopy(pHash, 0, EM, 1+hLen, hLen);
      // fill excludes its end index. For emLen 128 and a 10-byte message, zeros fill 41..116, 0x01
      // sits at 117 and the message occupies 118..127.
      java.util.Arrays.fill(EM, 1+2*hLen, emLen - messageLen - 1, (byte)0);
      EM[emLen - messageLen -1] = (byte)1;
      System.arraycopy(message, 0, EM, emLen - messageLen, messageLen);
      // Masks DB with the seed first, then masks the seed with the masked DB; decoding undoes
      // these in reverse order.
      rsaMGF1(EM, 1, hLen, EM, 1+hLen, emLen-1-hLen);
      rsaMGF1(EM, 1+hLen, emLen-1-hLen, EM, 1, hLen);
      
      return EM;
   }

   /**
    * Expects EM already normalized to exactly emLen bytes. Returns the message bytes after the
    * 0x01 separator, or throws.
    */
   private byte[] rsaEMEOAEPDecode(byte[] EM, int emLen, byte[] label, int labelLen)
                    throws NoSuchAlgorithmException, DigestException, PKCS1Exception 
   {
      MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
      int hLen = sha1.getDigestLength();
      if (emLen < 2*hLen + 2) throw new PKCS1Exception("decoding error #1");
      
      // Recovers the seed from the masked DB first, then uses it to unmask DB, the reverse of the
      // encoding order.
      rsaMGF1(EM, 1+hLen, emLen-1-hLen, EM, 1, hLen);
      rsaMGF1(EM, 1, hLen, EM, 1+hLen, emLen-1-hLen);
      
      sha1.reset();
      if (label != null && labelLen > 0) sha1.update(label, 0, labelLen);      
      byte[] pHash = sha1.digest();
      
      // Folds a nonzero leading byte and any lHash mismatch into bad without branching, so every
      // check runs whatever the input.
      int bad = EM[0] & 0xFF;
      for (int i = 0; i < hLen; i++) {
         bad |= (pHash[i] ^ EM[1+hLen+i]) & 0xFF;
      }
      java.util.Arrays.fill(pHash, (byte)0);
      
      int Moff = 0;
      int looking = 1;
      // Branch-free scan for the 0x01 after the zero padding. isZero is 1 only for b==0, since b-1
      // has its sign bit set, and isOne uses b^1 the same way. While looking, a 0x01 records its
      // index in Moff and any other nonzero byte sets bad; looking clears at the first nonzero
      // byte. For bytes 0,0,1,5 at 41..44, Moff is 43.
      for (int i = 1+2*hLen; i < emLen; i++) {
         int b = EM[i] & 0xFF;
         int isZero = ((b - 1) >>> 31) & 1;
         int isOne = (((b ^ 1) - 1) >>> 31) & 1;
         Moff |= i & -(looking & isOne);
         bad |= looking & (1 - isZero) & (1 - isOne);
         looking &= isZero;
      }
      // If no nonzero byte is found, the separator is missing and decoding fails.
      bad |= looking;
      // All failures share one error so callers cannot tell the causes apart.
      if (bad != 0) throw new PKCS1Exception("decoding error");
      // The message starts just past the separator; it is empty if 0x01 is the last byte.
      Moff++;
      byte[] message = new byte[emLen-Moff];
      System.arraycopy(EM, Moff, message, 0, emLen-Moff);
      return message;
   }
   
   /**
    * The message limit is k-2-2*hLen, with k the modulus size in bytes; for a 1024-bit modulus
    * that is 128-42 = 86.
    */
   private byte[] rsaESOAEPEncrypt(byte[] message, int messageLen,
                                   byte[] label, int labelLen, BigInteger e, BigInteger n) 
             throws NoSuchAlgorithmException, DigestException, PKCS1Exception 
   {
         MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
         int hLen = sha1.getDigestLength();
         if (messageLen > (n.bitLength()+7)/8-2-2*hLen) {
            throw new PKCS1Exception("message too long (" + messageLen +
                                             " bytes, max = " + ((n.bitLength()+7)/8-2-2*hLen) + " bytes)");
         }
      
         byte[] EM = rsaEMEOAEPEncode(message, messageLen, label, labelLen, (n.bitLength()+7)/8);
      
         // EM begins with 0x00, so as an unsigned integer it is below n.
         BigInteger m = new BigInteger(1, EM);
         // toByteArray can add a sign byte or drop leading zeros, so the result is left-padded or
         // trimmed to exactly k bytes. For example, 129 bytes loses its first byte and 126 bytes
         // gains two leading zeros.
         byte[] encrypted = m.modPow(e, n).toByteArray();
         
         byte[] cipherText = new byte[(n.bitLength()+7)/8];
         java.util.Arrays.fill(cipherText, (byte)0);
         if (encrypted.length <= cipherText.length) {
            System.arraycopy(encrypted, 0, cipherText, cipherText.length-encrypted.length, encrypted.length);
         } else {
            System.arraycopy(encrypted, encrypted.length-cipherText.length, cipherText, 0, cipherText.length);
         }
         // Wipes the unnormalized copy.
         java.util.Arrays.fill(encrypted, (byte)0);
         return cipherText;
   }

   private byte[] rsaESOAPEDecrypt(byte[] cipherText, int cipherLen,
                                   byte[] label, int labelLen, BigInteger d, BigInteger n) 
                   throws NoSuchAlgorithmException, DigestException, PKCS1Exception 
   {
      // The ciphertext must be exactly k bytes and, read as an unsigned integer, less than n.
      if (cipherLen != (n.bitLength()+7)/8) {
         throw new PKCS1Exception("decryption error");
      }
      
      BigInteger c = new BigInteger(1, cipherText);
      if (c.compareTo(n) >= 0) {
         throw new PKCS1Exception("decryption error");
      }
      byte[] DM = c.modPow(d, n).toByteArray();
      byte[] EM = new byte[(n.bitLength()+7)/8];
      java.util.Arrays.fill(EM, (byte)0);
      // Applies the same k-byte normalization as encryption before OAEP decoding.
      if (DM.length <= EM.length) {
         System.arraycopy(DM, 0, EM, EM.length-DM.length, DM.length);
      } else {
         System.arraycopy(DM, DM.length-EM.length, EM, 0, EM.length);
      }
      java.util.Arrays.fill(DM, (byte)0);
      return rsaEMEOAEPDecode(EM, EM.length, label, labelLen);
   }

    /**
     * Creates an instance of PKCS1ServerCrypt.
     *
     * @return a new instance of PKCS1ServerCrypt.
     */
    public static PKCS1ServerCrypt getInstance() {
        // Each call returns a new object, but all of them share the single static key.
        return new PKCS1ServerCrypt();
    }



    /**
     * Returns the encryption of the specified message using the server's
     * built-in public key with the RSA-OAEP encryption method.
     *
     * @param m the message to encrypt.
     *
     * @return the encryption of message m using the server's key.
     *
     * @exception PKCS1Exception if some error occurred.
     */
    public byte[] encrypt(byte[] m) throws PKCS1Exception {
        try {
            // Encrypts with no label; checked exceptions from the SHA-1 lookup are rewrapped as
            // PKCS1Exception.
            return rsaESOAEPEncrypt(m, m.length, null, 0, inoc_e, inoc_n);
        } catch (NoSuchAlgorithmException e) {
            throw new PKCS1Exception(e.toString());
        } catch (DigestException e) {
            throw new PKCS1Exception(e.toString());
        }
    }
    
    /**
     * Returns the decryption of the specified ciphertext using the server's
     * built-in private key with the RSA-OAEP encryption method.
     *
     * @return the decryption of ciphertext c using the server's key.
     *
     * @exception PKCS1Exception if some error occurred.
     */
    public byte[] decrypt(byte[] c) throws PKCS1Exception {
        try {
            // Decrypts with the private exponent and no label, so it matches encrypt only when
            // both sides use an empty label.
            return rsaESOAPEDecrypt(c, c.length, null, 0, inoc_d, inoc_n);
        } catch (NoSuchAlgorithmException e) {
            throw new PKCS1Exception(e.toString());
        } catch (DigestException e) {
            throw new PKCS1Exception(e.toString());
        }
    }
    
}
