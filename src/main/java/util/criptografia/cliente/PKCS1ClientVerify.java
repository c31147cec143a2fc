/*
 * Verifies RSASSA-PSS signatures (SHA-1, MGF1, 20-byte salt) against an RSA public key that is
 * unpacked once at class load. The static initializer hex-decodes the embedded constant, derives
 * an AES-128 key with OMAC, checks and decrypts one region with EAX, and reads the modulus and
 * exponent from it. verify calls rsaSSAPSSVerify, which applies the public exponent and
 * left-aligns the result to the modulus length. rsaEMSAPSSVerify then unmasks it through rsaMGF1
 * and checks the padding and hash. The only shared state is the two static key fields.
 */
package util.criptografia.cliente;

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

public final class PKCS1ClientVerify {

	/**
	 * Decodes to 384 bytes: OMAC input at 0..95, an EAX nonce at 96, 256 ciphertext bytes at 112
	 * and a tag at 368.
	 */
	private static final String hookClient = "3559CADB191BB18271D7EA2092995AC174ED2553B551FC241F7781462E55AA57086A2AE43A7AA3E40D85BFACD8A4CA1D94FC41C0E35D5C7A80DE2389E97D61A82726EEFB03DFF9D66AFAEB1A19ABD12E6B69BF7539820F333117E9FE99815946FF5722B6475551EE8EC4EACB18A09D8190AF7DE633848E8046A7F7D65087A99AD5771A5CF2B36194902300FAD63BEE8381BB9F6918EDCECF63D837BBE5E51F8695E13072DC4ED163BCF4F42D0A9798C9C3965DFA3DE8333F3DCF54BEA613DC9E13C78FE7AA08E24CEA174E5AF18E7F189EC56CAB16B367A63BA05C818BA2DC13E754C052F65CCE933123AADD68F9B4A286E56B982205DE813F3140EB8C16C8AA43FD83CBD658DEC4026817D4707F97F2FF595CE896EC952861329F2A4F2481BA16E69DDCCC6977DFCEC8280688C7759B4CB8FEC07F283E252EDF6ADABDF45DFA2711826E0F5F2FA6FDD42FF80CEE96CD7A10676713C385B039A4FB7B0CBEB7FC6B3C9F5041B0367201CFD87CFF53B320B245C3E88CAF2A241231C18E00CB52A4";
	private static final int PSS_SALT_LENGTH = 20;
	private static final SecureRandom randSource = new SecureRandom();
	/**
	 * Written only by the static initializer; if that throws, the class is unusable.
	 */
	private static BigInteger inoc_n = null;
	private static BigInteger inoc_e = null;


	static {
		// Every fixed offset below assumes exactly 384 decoded bytes.
		if (hookClient.length() != 768)
			throw new ExceptionInInitializerError("inoculation error");

		byte[] hook = new byte[hookClient.length() / 2];

		for (int i = 0; i < hook.length; i++) {
			// A non-hex character matches no case and adds 0 instead of failing; for "3F", 3<<4 +
			// 15 gives 63.
			int b = 0;

			switch (hookClient.charAt(2 * i)) {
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
				b = hookClient.charAt(2 * i) - '0';
				break;

			case 'a':
			case 'b':
			case 'c':
			case 'd':
			case 'e':
			case 'f':
				b = hookClient.charAt(2 * i) - 'a' + 10;
				break;

			case 'A':
			case 'B':
			case 'C':
			case 'D':
			case 'E':
			case 'F':
				b = hookClient.charAt(2 * i) - 'A' + 10;
				break;
			}

			b <<= 4;

			switch (hookClient.charAt(2 * i + 1)) {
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
				b += hookClient.charAt(2 * i + 1) - '0';
				break;

			case 'a':
			case 'b':
			case 'c':
			case 'd':
			case 'e':
			case 'f':
				b += hookClient.charAt(2 * i + 1) - 'a' + 10;
				break;

			case 'A':
			case 'B':
			case 'C':
			case 'D':
			case 'E':
			case 'F':
				b += hookClient.charAt(2 * i + 1) - 'A' + 10;
				break;
			}

			hook[i] = (byte) b;
		}

		byte[] key = new byte[16];
		Arrays.fill(key, (byte) 0);

		AES aes = new AES();
		aes.makeKey(key, 128, BlockCipher.DIR_ENCRYPT);

		OMAC omac = new OMAC(aes);
		omac.init();
		omac.update(hook, 0, 96);
		omac.finish();

		// The OMAC tag over bytes 0..95 becomes the EAX key, so changing those bytes changes the
		// key.
		key = omac.getTag();

		EAX eax = new EAX();
		eax.init(key, 128 / 8, aes);
		eax.provideNonce(hook, 12 * 8, 16);
		eax.provideCiphertext(hook, 14 * 8, 256);

		// Authenticates before decrypting; a mismatch throws, and class loading fails.
		if (!eax.checkTag(hook, 46 * 8))
			throw new ExceptionInInitializerError("inoculation error");


		// Decrypts in place, so bytes 112..367 become plaintext.
		eax.computePlaintext(hook, 14 * 8, 256, hook, 14 * 8);

		byte[] val = new byte[128];

		// Bytes 112..239 become n and 240..367 become e, both read as unsigned.
		System.arraycopy(hook, 14 * 8, val, 0, 128);
		inoc_n = new BigInteger(1, val);

		System.arraycopy(hook, 30 * 8, val, 0, 128);
		inoc_e = new BigInteger(1, val);

		Arrays.fill(val, (byte) 0);
		Arrays.fill(hook, (byte) 0);
	}

	private PKCS1ClientVerify() {

	}


	/**
	 * XORs an MGF1 mask, seeded by S[sPos..sPos+sLen), into M in place; each block hashes the seed
	 * plus a big-endian 4-byte counter.
	 */
	private void rsaMGF1(byte[] S, int sPos, int sLen, byte[] M, int mPos, int mLen)
			throws NoSuchAlgorithmException, DigestException {
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		int hLen = sha1.getDigestLength();
		byte[] C = new byte[4];

		// Ceiling division: mLen 107 with hLen 20 gives 6 blocks.
		int blocks = (mLen + hLen - 1) / hLen;

		for (int counter = 0; counter < blocks; counter++) {
			C[0] = (byte) (counter >> 24);
			C[1] = (byte) (counter >> 16);
			C[2] = (byte) (counter >> 8);
			C[3] = (byte) (counter);

			sha1.reset();
			sha1.update(S, sPos, sLen);
			sha1.update(C, 0, 4);

			byte[] H = sha1.digest();

			// mLen shrinks by hLen after each block, so the last block uses 107-100 = 7 bytes.
			for (int h = 0; h < (hLen <= mLen ? hLen : mLen); h++) {
				int i = mPos;
				mPos++;

				M[i] ^= (byte) (H[h] & 0xff);
			}

			mLen -= hLen;
		}
	}

	private boolean rsaEMSAPSSVerify(byte[] M, int mLen, byte[] EM, int emBits, int sLen)
			throws NoSuchAlgorithmException, DigestException {
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		int hLen = sha1.getDigestLength();
		// Expects EM as maskedDB || H || 0xbc and unmasks EM in place; emBits 1023 gives emLen 128
		// and 1 excess bit.
		int emLen = (emBits + 7) / 8;

		if (emLen < hLen + sLen + 2)
			return false;

		if (EM[emLen - 1] != (byte) 0xbc)
			return false;

		byte LM = EM[0];

		// Excess high bits must be zero; with 0 excess bits, LM is cleared and the check passes.
		switch (emLen * 8 - emBits) {
		case 0:
			LM &= (byte) (0x00);
			break;
		case 1:
			LM &= (byte) (0x80);
			break;
		case 2:
			LM &= (byte) (0xc0);
			break;
		case 3:
			LM &= (byte) (0xe0);
			break;
		case 4:
			LM &= (byte) (0xf0);
			break;
		case 5:
			LM &= (byte) (0xf8);
			break;
		case 6:
			LM &= (byte) (0xfc);
			break;
		case 7:
			LM &= (byte) (0xfe);
			break;
		}

		if (LM != 0)
			return false;

		// The hLen bytes just before the trailer are H, the MGF1 seed.
		rsaMGF1(EM, emLen - hLen - 1, hLen, EM, 0, emLen - hLen - 1);

		// Excess bits are cleared after unmasking because the mask may set them.
		switch (emLen * 8 - emBits) {
		case 1:
			EM[0] &= (byte) 0x7f;
			break;
		case 2:
			EM[0] &= (byte) 0x3f;
			break;
		case 3:
			EM[0] &= (byte) 0x1f;
			break;
		case 4:
			EM[0] &= (byte) 0x0f;
			break;
		case 5:
			EM[0] &= (byte) 0x07;
			break;
		case 6:
			EM[0] &= (byte) 0x03;
			break;
		case 7:
			EM[0] &= (byte) 0x01;
			break;
		}

		// For emLen 128 and hLen = sLen = 20: bytes 0..85 are zero, 86 is 0x01, the salt is
		// 87..106, H is 107..126.
		for (int i = 0; i < emLen - hLen - sLen - 2; i++)
		{
			if (EM[i] != 0)
				return false;
		}

		if (EM[emLen - hLen - sLen - 2] != 1)
			return false;

		sha1.reset();
		sha1.update(M, 0, mLen);

		byte[] hash = sha1.digest();

		sha1.reset();
		byte[] Z = new byte[8];
		Arrays.fill(Z, (byte) 0);

		sha1.update(Z, 0, 8);
		sha1.update(hash, 0, hLen);
		// Reads the salt at emLen-2*hLen-1, which matches emLen-sLen-hLen-1 only while sLen equals
		// hLen.
		sha1.update(EM, emLen - 2 * hLen - 1, sLen);
		// Hashes 8 zeros || mHash || salt, reusing hash as the output buffer.
		sha1.digest(hash, 0, hLen);

		for (int i = 0; i < hLen; i++)
			if (hash[i] != EM[emLen - hLen - 1 + i])
				return false;

		return true;
	}

	private boolean rsaSSAPSSVerify(byte[] S, int sLen, byte[] M, int mLen, BigInteger e, BigInteger n)
			throws NoSuchAlgorithmException, DigestException, PKCS1Exception {
		// The signature length must equal the modulus length in bytes.
		if (sLen != ((n.bitLength() + 7) / 8))
			return false;

		BigInteger s = new BigInteger(1, S);

		if ((s.signum() < 0) || s.compareTo(n) >= 0)
			return false;


		// toByteArray may prepend a sign byte or drop leading zeros; the copy below handles both.
		byte[] DM = s.modPow(e, n).toByteArray();

		byte[] EM = new byte[(n.bitLength() + 7) / 8];
		Arrays.fill(EM, (byte) 0);


		if (DM.length <= EM.length)
			System.arraycopy(DM, 0, EM, EM.length - DM.length, DM.length);
		else
			System.arraycopy(DM, DM.length - EM.length, EM, 0, EM.length);

		Arrays.fill(DM, (byte) 0);


		// Uses emBits = modBits - 1, as the PSS encoding requires.
		if (!rsaEMSAPSSVerify(M, mLen, EM, n.bitLength() - 1, PSS_SALT_LENGTH))
			return false;

		return true;
	}


	/**
	 * The key is static, so each instance shares it.
	 */
	public static PKCS1ClientVerify getInstance() {
		return new PKCS1ClientVerify();
	}

	public boolean verify(byte[] m, byte[] s) throws PKCS1Exception {
		try {
			// A null argument fails here with NullPointerException; digest errors become
			// PKCS1Exception.
			return rsaSSAPSSVerify(s, s.length, m, m.length, inoc_e, inoc_n);
		} catch (NoSuchAlgorithmException e) {
			throw new PKCS1Exception(e.toString());
		} catch (DigestException e) {
			throw new PKCS1Exception(e.toString());
		}
	}
}
