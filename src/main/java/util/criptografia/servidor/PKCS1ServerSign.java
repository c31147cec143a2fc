package util.criptografia.servidor;

import java.math.BigInteger;
import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import util.criptografia.AES;
import util.criptografia.BlockCipher;
import util.criptografia.EAX;
import util.criptografia.OMAC;
import util.criptografia.PKCS1Exception;

/**
 * Classe que implementa todas as funções de assinatura digital PKCS1
 * necessárias
 */

public final class PKCS1ServerSign {
	
	
	/* Consts de inoculação */
	private static final String hookServer = "9956527B9D1DB122C7B98DEFB415A96122A89FE4699EA73D9A0E5B8E2487FA84513E130225773A5D5E7ADF7B87913050C3FB5CE3F7C47530A14030FB8792855D6E2428B8D0CECF213B7C2D398BB60ECFC015C8484667C60EAF1A4030959B01AFE2958DD8B0FF8E84EF620A1E1AB27FE63B510F48A686B4D1029884DDD9A319CB881F434474892563A88E5703A5704170F7AB1A5AD3A625BCAF15B200484669C91B3D5EC81758B719BC6E20D569E33E69A0C4186492EB2D5E4F589A9EC7EA5C845BD9AC7E9597DDB8BB1AB66AFD6F9E0AD6556CA13CADC4D4AAEBD162F8F01C8396B388EF93FE8115D0118B6377B060F10CE2AF3408D04B67CE76A1F3EDF85CB06D4A137E693E4AC187BA85C732C7BF2820020B5F69A70173717E68DEA4EFACCC400D5A82D1CD781F58D373344CB17C324B2A799021FD678F4740821D435D7CC74B0657103ECAFCD6D513E8FEE3B365830F82E79A2A0078DAD08F551C19D3A2435D476F43969F9652C081CDF9923A407DE57F0456B65F62002A662935E4F6D93F875389FF110D87AC354193BCD044B91AF2C922D485373D960FC0DA6FC7AD66A6003C7FD6FFFDEA75B4FE7486B10720EDC08D8DB974D4A275C68FFD01C02F4B0B01B4EF88BD79F9544FEF9F0944549EE3680BF983B4BEED50C5ABA7517A6643062DEBED1B6D6774047F388734D8A5290D6C1CE56F17A8E24EFD7005A5F5D0F26E";
	
	/* Dados auxiliares */
	private static final int DIGESTINFOSIZE = 35;
	private static final int PSS_SALT_LENGTH = 20;
	private static final SecureRandom randSource = new SecureRandom();
    private static BigInteger inoc_n = null; // módulo
    private static BigInteger inoc_e = null; // expoente público
    private static BigInteger inoc_d = null; // expoente privado
    
    static {
    	
    	// The string must be 1024 hex digits, giving 512 bytes: 96 hashed bytes, a 16-byte nonce,
    	// 384 bytes of ciphertext and a 16-byte tag.
    	if (hookServer.length() != 1024) {
    		throw new ExceptionInInitializerError("inoculation error");
    	}
		
		byte[] hook = new byte[hookServer.length() / 2];
    	for (int i = 0; i < hook.length; i++) {
    		int b = 0;
    		char c = hookServer.charAt(2 * i);
    		switch (c) {
    		case '0':
    		case '1':
    		case '2':
    		case '3':
    		case '4':
    		case '5':
    		case '6':
    		case '7':
    		case '8':
    		case '9':
    			b = c - '0'; break;
    		case 'A':
    		case 'B':
    		case 'C':
    		case 'D':
    		case 'E':
    		case 'F':
    			b = 10 + (c - 'A'); break;
    		case 'a':
    		case 'b':
    		case 'c':
    		case 'd':
    		case 'e':
    		case 'f':
    			b = 10 + (c - 'a'); break;
    		}
    		// The first digit of each pair is the high nibble.
    		b <<= 4;
    		c = hookServer.charAt(2 * i + 1);
    		switch (c) {
    		case '0':
    		case '1':
    		case '2':
    		case '3':
    		case '4':
    		case '5':
    		case '6':
    		case '7':
    		case '8':
    		case '9':
    			b += c - '0'; break;
    		case 'A':
    		case 'B':
    		case 'C':
    		case 'D':
    		case 'E':
    		case 'F':
    			b += 10 + (c - 'A'); break;
    		case 'a':
    		case 'b':
    		case 'c':
    		case 'd':
    		case 'e':
    		case 'f':
    			b += 10 + (c - 'a'); break;
    		}
    		hook[i] = (byte)b;
    	}
		
		byte[] key = new byte[16];
		Arrays.fill(key, (byte)0);
		
		AES aes = new AES();
		aes.makeKey(key, 128, BlockCipher.DIR_ENCRYPT);
		OMAC omac = new OMAC(aes);
		omac.init();
		// The OMAC tag over the first 96 bytes becomes the EAX key, so changing any of those bytes
		// changes the key and the tag check fails.
		omac.update(hook, 0, 96);
		omac.finish();
		key = omac.getTag();
		
		EAX eax = new EAX();
		eax.init(key, 16, aes);
		eax.provideNonce(hook, 96, 16);
		eax.provideCiphertext(hook, 112, 384);
		// The tag is checked before anything is decrypted, and a mismatch makes class
		// initialisation fail.
		if (!eax.checkTag(hook, 112 + 384)) {
    		throw new ExceptionInInitializerError("inoculation error");
		}
		// Decrypts in place, so bytes 112 to 495 of hook now hold plaintext.
		eax.computePlaintext(hook, 112, 384, hook, 112);
		
		// The plaintext is n, e and d in that order, each a 128-byte unsigned big-endian value.
		byte[] val = new byte[128];
		
		System.arraycopy(hook, 112, val, 0, 128);
    	inoc_n = new BigInteger(1, val);
		
		System.arraycopy(hook, 112 + 128, val, 0, 128);
    	inoc_e = new BigInteger(1, val);
    	
		System.arraycopy(hook, 112 + 128 + 128, val, 0, 128);
    	inoc_d = new BigInteger(1, val);
		
		// Both buffers are wiped so the private exponent stays only in inoc_d.
		Arrays.fill(val, (byte)0);
		
		Arrays.fill(hook, (byte)0);
    }
	
    /**
     * Construtor
     */
    
	private PKCS1ServerSign() {
	}
	
    /** 
	 * Implementa a operação PKCS1 MGF, versão 1
	 * 
	 * @param S - seed 
	 * @param sPos - posição inicial do seed a utilizar
	 * @param sLen - tamanho do seed
	 * @param M - output, with (xored) seed mask  
	 * @param mPos - posição inicial do output
	 * @param mLen - tamanho do output
	 */
	
	private void rsaMGF1(byte[] S, int sPos, int sLen, byte[] M, int mPos, int mLen) throws NoSuchAlgorithmException, DigestException {
		
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		int hLen = sha1.getDigestLength();
		byte[] C = new byte[4];
		// Rounds up. For mLen 107 and hLen 20 this gives 6 blocks, and the last block uses 7
		// bytes.
		int blocks = (mLen + hLen -1) / hLen;
		
		for (int counter = 0; counter < blocks; counter++) {
			
			C[0] = (byte)(counter >> 24);
			C[1] = (byte)(counter >> 16);
			C[2] = (byte)(counter >> 8);
			C[3] = (byte)(counter);
			
			sha1.reset();
			sha1.update(S, sPos, sLen);
			sha1.update(C, 0, 4);
			
			byte[] H = sha1.digest();
			for (int h = 0; h < (hLen <= mLen ? hLen : mLen); h++) {
				// The mask is XORed into M rather than written, so callers pass in the bytes to be
				// masked or unmasked.
				M[mPos++] ^= (byte)(H[h] & 0xff);
			}
			mLen -= hLen;
		}
	}
	
	/**
	 * implementa PKCS1 EMSA-PSS-ENCODE
	 * using SHA-1 for the hash calculation and a random salt
	 * 
	 * @param M - message to be encoded 
	 * @param mLen - length in octets of the message to be encoded
	 * @param emBits - maximal bit length of the integer 
	 * @param sLen - length in octets of the salt 
	 * 
	 * @return encoded message, an octet string of length emLen = ceil(emBits/8) 
	 */

	private byte[] rsaEMSAPSSEncode(byte[] M, int mLen, int emBits, int sLen) 
			throws NoSuchAlgorithmException, DigestException, PKCS1Exception {
		
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		int hLen = sha1.getDigestLength();
    	// Called with emBits = n.bitLength() - 1. For a 1024-bit modulus that is 1023, so emLen is
    	// 128 and one top bit is cleared.
    	int emLen = (emBits + 7) / 8;
		
    	if (emLen < hLen + sLen + 2) {
			throw new PKCS1Exception("encoding error");
		}
		
		sha1.reset();
		sha1.update(M, 0, mLen);
		byte[] hash = sha1.digest();
		
		byte[] salt = new byte[sLen];
		synchronized (randSource) {
			randSource.nextBytes(salt);
		}
		byte[] EM = new byte[emLen];
		Arrays.fill(EM, (byte)0);
		
		sha1.reset();
		// EM is still all zero here, so its first 8 bytes supply the 8 zero bytes that prefix M'.
		sha1.update(EM, 0, 8);
		sha1.update(hash, 0, hLen);
		sha1.update(salt, 0, sLen);
		// hash now holds H, not the message hash.
		sha1.digest(hash, 0, hLen);
		// The layout is zeros, 0x01, salt, H, 0xbc. For emLen 128 that is 86 + 1 + 20 + 20 + 1
		// bytes.
		EM[emLen - sLen - hLen - 2] = 1; 		
		System.arraycopy(salt, 0, EM, emLen - sLen - hLen - 1, sLen);
		Arrays.fill(salt, (byte)0);
		
		// Masks only the DB part, before H is copied in after it.
		rsaMGF1(hash, 0, hLen, EM, 0, emLen - hLen - 1);

		switch(8 * emLen - emBits) {
		case 1: EM[0] &= 0x7f; break;
		case 2: EM[0] &= 0x3f; break;
		case 3: EM[0] &= 0x1f; break;
		case 4: EM[0] &= 0x0f; break;
		case 5: EM[0] &= 0x07; break;
		case 6: EM[0] &= 0x03; break;
		case 7: EM[0] &= 0x01; break;
		}	
		
		System.arraycopy(hash, 0, EM, emLen - hLen - 1, hLen);
		
		EM[emLen - 1] = (byte)0xbc;
		
		return EM;
	}
	
	/**
	 * implements PKCS1 EMSA-PSS-VERIFY verification function
	 * using SHA-1 for the hash calculation
	 * 
	 * @param M - message  
	 * @param mLen - length in octets of the message
	 * @param EM - encoded messages
	 * @param emBits - maximal bit length of the integer 
	 * @param sLen - length in octets of the salt 
	 * 
	 * @return true is verification valid, false otherwise
	 */

	private boolean rsaEMSAPSSVerify(byte[] M, int mLen, byte[] EM, int emBits, int sLen) 
			throws NoSuchAlgorithmException, DigestException {
		
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		int hLen = sha1.getDigestLength();
    	int emLen = (emBits + 7) / 8;

    	if (emLen < hLen + sLen + 2) {
    		return false;
    	}
    	
    	if (EM[emLen - 1] != (byte)0xBC) {
    		return false;
    	}
		
    	// The top bits must be zero before unmasking; this reads the original byte.
    	byte LM = EM[0];
    	switch(8 * emLen - emBits) {
    	case 0: LM &= 0x00; break;
    	case 1: LM &= 0x80; break;
    	case 2: LM &= 0xc0; break;
    	case 3: LM &= 0xe0; break;
    	case 4: LM &= 0xf0; break;
    	case 5: LM &= 0xf8; break;
    	case 6: LM &= 0xfc; break;
    	case 7: LM &= 0xfe; break;
    	}
    	if (LM != 0) {
    		return false;
    	}
    	
    	// Unmasks DB in place, which changes the caller's EM.
    	rsaMGF1(EM, emLen - hLen -1, hLen, EM, 0, emLen - hLen - 1);

    	switch(8 * emLen - emBits) {
    	case 1: EM[0] &= 0x7f; break;
    	case 2: EM[0] &= 0x3f; break;
    	case 3: EM[0] &= 0x1f; break;
    	case 4: EM[0] &= 0x0f; break;
    	case 5: EM[0] &= 0x07; break;
    	case 6: EM[0] &= 0x03; break;
    	case 7: EM[0] &= 0x01; break;
    	}
	
    	// Every byte before the 0x01 separator must be zero after unmasking.
    	for (int i = 0; i < emLen - hLen - sLen - 2; i++) {
    		if (EM[i] != 0) {
    			return false;
    		}
    	}
    	
    	if (EM[emLen - hLen -sLen -2] != 0x01) {
    		
    		return false;		
    	}

    	sha1.reset();
    	sha1.update(M, 0, mLen);
    	byte[] hash = sha1.digest();
    	
    	sha1.reset();
    	
    	byte[] Z = new byte[8];
    	Arrays.fill(Z, (byte)0);
    	
    	sha1.update(Z, 0, 8);
    	sha1.update(hash, 0, hLen);
    	// This offset is where the salt starts only because sLen and hLen are both 20.
    	sha1.update(EM, emLen - 2 * hLen - 1, sLen);
    	sha1.digest(hash, 0, hLen);
    	
    	for (int i = 0; i < hLen; i++) {
    		if (hash[i] != EM[emLen - hLen -1 + i]) {
    			return false;
    		}
    	}
    	
    	return true;
	}
	
	/**
	 * implements PKCS1 RSASSA-PSS-SIGN signature function
	 * using SHA-1 for the hash calculation
	 * 
	 * @param M - message  
	 * @param mLen - length in octets of the message
	 * @param d - private exponent
	 * @param n - modulus
	 * 
	 * @return byte array of signature of length ceil(n.bitLength()/8) 
	 */
	
	private byte[] rsaSSAPSSSign(byte[] M, int mLen, BigInteger d, BigInteger n) 
			throws NoSuchAlgorithmException, DigestException, PKCS1Exception {
		
	   	byte[] EM = rsaEMSAPSSEncode(M, mLen, n.bitLength() - 1, PSS_SALT_LENGTH);		
		BigInteger m = new BigInteger(1, EM);	
		// toByteArray can return an extra leading sign byte or fewer bytes, so the result is
		// fitted to the modulus length below.
		byte[] D = m.modPow(d, n).toByteArray();
		byte[] S = new byte[(n.bitLength() + 7) / 8];							// pads/truncates result
		Arrays.fill(S, (byte)0);
		if (D.length <= S.length) {
			System.arraycopy(D, 0, S, S.length - D.length, D.length);
		}
		else {
			System.arraycopy(D, D.length - S.length, S, 0, S.length);
		}
		Arrays.fill(D, (byte)0);
		
		return S;
	}
	
	/**
	 * implements PKCS1 RSASSA-PSS-VERIFY verification function
	 * using SHA-1 for the hash calculation
	 * 
	 * @param S - signature  
	 * @param sLen - length in octets of the signature - has to be consistent with modulus
	 * @param M - message  
	 * @param mLen - length in octets of the message
	 * @param e - public exponent 
	 * @param n - modulus
	 * 
	 * @return true is signature is valid, false otherwise 
	 */
	
	private boolean rsaSSAPSSVerify(byte[] S, int sLen, byte[] M, int mLen, BigInteger e, BigInteger n) 
			throws NoSuchAlgorithmException, DigestException, PKCS1Exception {
		
		// The signature must be exactly as long as the modulus in bytes.
		if (sLen != (n.bitLength() + 7) / 8) {
			return false;
		}
		
		BigInteger s = new BigInteger(1, S);
		// The signature value must be below n. It is never negative because it is built as
		// unsigned.
		if ((s.signum() < 0) || (s.compareTo(n) >= 0)) {
			return false;
		} 
		byte[] DM = s.modPow(e, n).toByteArray();		

		// The recovered value is right-aligned into a fixed buffer of the modulus length before
		// decoding.
		byte[] EM = new byte[(n.bitLength() + 7) / 8];		// pads/truncates DM
		Arrays.fill(EM, (byte)0);
		if (DM.length <= EM.length) {
			System.arraycopy(DM, 0, EM, EM.length - DM.length, DM.length);
		}
		else {
			System.arraycopy(DM, DM.length - EM.length, EM, 0, EM.length);
		}
		Arrays.fill(DM, (byte)0);
				
		if (rsaEMSAPSSVerify(M, mLen, EM, n.bitLength() - 1, PSS_SALT_LENGTH) == false) {
			return false;
		}
		return true;
	}
	
	/**
	 * Função para instanciamento do objeto
	 */
	
	public static PKCS1ServerSign getInstance() {
		return new PKCS1ServerSign();
	}
	
	/**
	 * Assina a mensagem com a chave privada do servidor
	 */
	
	public byte[] sign(byte[] m) throws PKCS1Exception {
		try {
			return rsaSSAPSSSign(m, m.length, inoc_d, inoc_n);
		} catch (NoSuchAlgorithmException e) {
			throw new PKCS1Exception(e.toString());
		} catch (DigestException e) {
			throw new PKCS1Exception(e.toString());
		}
	}
	
	/**
	 * Verifica a assinatura da mensagem com a chave pública do servidor
	 */
	
	public boolean verify(byte[] m, byte[] s) throws PKCS1Exception {
		try {
			return rsaSSAPSSVerify(s, s.length, m, m.length, inoc_e, inoc_n);
		} catch (NoSuchAlgorithmException e) {
			throw new PKCS1Exception(e.toString());
		} catch (DigestException e) {
			throw new PKCS1Exception(e.toString());
		}
	}
}
