package util.criptografia.servidor;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;

import util.criptografia.AES;
import util.criptografia.BlockCipher;
import util.criptografia.EAX;
import util.criptografia.OMAC;
import util.criptografia.PKCS1Exception;

/**
 * Classe com métodos de criptografia para o servidor
 */

public final class ProprServerCrypt {
	/**
	 * Parâmetros da chave RSA do servidor, cifrados com EAX/AES
	 */
	private static final String hookServer = "BCBBDDEA2D03D48C8B648BA952E2A199C8565969D1FE8D53EED6188CD8785F4A5CBA4E150803F30E01A90973AF56CC8220E7BFE047E78F5716D97EB745CA8ABA7654B31EF72BE51D4604F54AE28FCC6438FFE7AC3D2A6B2A254862D40FEE0621D3B637CC16CF6BC87ACEE3101BFA0EC133A3F4B153B31EB61D1EB2B8A2F6BC31E9B1702B19C49238170200A443A21CECBE765BA861F3FA5F9A4BC6F04ED6C80E137F3EBB679E548C701C5932CBDCE81F41CD875767499329B5516CAAE18D248E9A760EB350D91A25F79D3AE006F5F7B81DB1E7532BA88DB88B4A4910E3755D0201C4470E4BC76BEB6914E33653DFC28A91E53D1BC9B3FDFE64EAB8B81A6CABB1C52B7CEAEA58426B8AE21C44E9082F248B9CD5023AEC68DECA25A7DE1B674AAD145F84FCD4DF2DE0EB810F623E3BA43E74CC59B9C11E2323A769B76A3A4A8C048F7315299291E08AFB323CA2DB580BB535C498B83F166637DD054677B9B8E9E88F6203A970B045A0EBB028D0190766ACA7095988FF932ABFA9A9932AD171532CB94CEF600C817520ECC61411763B5784695E58FEA584108E9C5A5552C7304D0BD25D36884E86787C812CE34E7AB0442527840695EDE999434DE24A53DB69C3ECF1C30B4CBDF16AB0D494E537988CB49844BF50CFE45926860A9E64218896119394860F35EDF38C915DA3D6E265396A56348F5A480084D4271235EEC49F8114B1";
	/**
	 * Quantidade de bytes utilizada para encodificar os algoritmos de assinatura
	 */
	private final static int DIGESTINFOSIZE = 35;
	/**
	 * Quantidade de bytes utilizada para o padding de uma assinatura
	 */
	private final static int PSS_SALT_LENGTH = 20;
	/**
	 * Gerador de números aleatórios
	 */
	private final static SecureRandom randSource = new SecureRandom();

	/* chave pública e privada RSA de 1024 bits utilizada nas funções de
	criptografia assimétrica do servidor */

	/**
	 * Chave RSA pública de 1024 bits (parâmetro modulus)
	 */
	private static BigInteger inoc_n = null;
	/**
	 * Chave RSA pública de 1024 bits (parâmetro exponent)
	 */
	private static BigInteger inoc_e = null;
	/**
	 * Chave RSA privada de 1024 bits
	 */
	private static BigInteger inoc_d = null;
	
	static {
		/*
		 A variável estática hookServer é decifrada durante a iniciação da
		 classe, de forma a produzir os parâmetros inoc_n, inoc_e e inoc_d,
		 necessários para o funcionamento dos algoritmos RSA.
		 */

		if (hookServer.length() != 1024) throw new ExceptionInInitializerError(
		"inoculation error");
		
		// converte string hexadecimal em vetor de bytes
		byte[] hook = new byte[hookServer.length()/2];
		for (int i=0; i<hook.length; i++) {
			int b = 0;
			char c = hookServer.charAt(2*i);
			switch (c) {
			case '0': case '1': case '2': case '3': case '4':
			case '5': case '6': case '7': case '8': case '9':
				b = c - 48;
				break;
			case 'A': case 'B': case 'C': case 'D': case 'E': case 'F':
				b = c - 65 + 10;
				break;
			case 'a': case 'b': case 'c': case 'd': case 'e': case 'f':
				b = c - 97 + 10;
				break;
			}
			b <<= 4;
			c = hookServer.charAt(2*i+1);
			switch (c) {
			case '0': case '1': case '2': case '3': case '4':
			case '5': case '6': case '7': case '8': case '9':
				b += c - 48;
				break;
			case 'A': case 'B': case 'C': case 'D': case 'E': case 'F':
				b += c - 65 + 10;
				break;
			case 'a': case 'b': case 'c': case 'd': case 'e': case 'f':
				b += c - 97 + 10;
				break;
			}
			hook[i] = (byte)b;
		}

		// chave AES fixa (zerada)
		byte[] key = new byte[16];
		Arrays.fill(key, (byte)0x00);
		AES aes = new AES();
		aes.makeKey(key, 128, BlockCipher.DIR_ENCRYPT);

		// cálculo da chave AES que governa hookServer
		OMAC omac = new OMAC(aes);
		omac.init();
		omac.update(hook, 0, 96);
		omac.finish();
		key = omac.getTag();

		/*
		hook[00,...,095] informações preparadas para o uso de OMAC
		hook[96,...,111] nonce utilizado em EAX
		hook[112,...,495] parâmetros da chave RSA cifrados com AES
		hook[112,...,239] modulus
		hook[240,...,367] exponent
		hook[368,...,495] private exponent
		hook[496,...,511] tag EAX para este hookServer
		*/

		// decifração (com verificação) dos parâmetros da chave RSA
		EAX eax = new EAX();
		eax.init(key, 16 /*bytes*/, aes);	// chave derivada da tag OMAC
		eax.provideNonce(hook, 96, 16);
		eax.provideCiphertext(hook, 112, 384);
		if (! eax.checkTag(hook, 496))
			throw new ExceptionInInitializerError("inoculation error");
		eax.computePlaintext(hook, 112, 384, hook, 112);
		byte[] val = new byte[128];	// values
		System.arraycopy(hook, 112, val, 0, 128);
		inoc_n = new BigInteger(1, val);
		System.arraycopy(hook, 240, val, 0, 128);
		inoc_e = new BigInteger(1, val);
		System.arraycopy(hook, 368, val, 0, 128);
		inoc_d = new BigInteger(1, val);

		// zera variáveis
		Arrays.fill(val, (byte)0x00);
		Arrays.fill(hook, (byte)0x00);
	}
	
	/**
	 * Construtor da classe
	 */
	private ProprServerCrypt() {
	}

	/**
	 * Devolve uma instância da classe
	 */
	public static ProprServerCrypt getInstance() {
		return new ProprServerCrypt();
	}

	public byte[] encrypt( byte[] m )
	throws PKCS1Exception {
/*
       Cipherstring:  0x00 || BT || PS || 0x00 || m || 0x00
		BT - block type; 0x02
		PS - padding string; pseudo-aleatório, até fechar o tamanho do módulo
		m - mensagem
 */
		int tamanhoN = inoc_n.bitLength()/8;
		int tamanhoM = m.length+1;				// inclui o 0x00 final nos cálculos
		if (tamanhoM > tamanhoN-11) {
			throw new PKCS1Exception("mensagem longa demais");
		}

		// preenchimento da cipherstring
		int i, p=0, j;
		byte[] buf = new byte[tamanhoN];
		buf[p++] = 0;
		buf[p++] = 2;						// block type
		j = tamanhoN-3-tamanhoM;	// quantidade de bytes pseudo-aleatórios
		byte[] aux = new byte[1];
		for (i=0; i<j; i++) {
			do {
				synchronized (randSource) {
					randSource.nextBytes(aux);
				}
			} while (aux[0] == 0);
			buf[p] = aux[0];
			p++;
		}
		buf[p++] = 0;
		for (i=0; i<m.length; i++) {
			buf[p++] = m[i];
		}
		buf[p++] = 0;
		
		BigInteger msgPad = new BigInteger(1, buf);
		BigInteger msgCifrada = msgPad.modPow( inoc_e, inoc_n );
		
		byte[] byteCifrado = msgCifrada.toByteArray();

		return byteCifrado;
	}

	public byte[] decrypt( byte[] c )
	throws PKCS1Exception {
		try {
			byte [] byteDecifrado = null, resultado = null;

			// converte o vetor de bytes cifrado para BigInteger e decifra
			BigInteger binCifrado = new BigInteger(1, c);
			BigInteger binDecifrado = binCifrado.modPow( inoc_d, inoc_n );
			byteDecifrado = binDecifrado.toByteArray();
			
			// verifica se o vetor de bytes pode ser válido
			boolean valido = byteDecifrado.length >= 3;
			if (valido) {
				valido = (byteDecifrado[0] == 2)
					& (byteDecifrado[byteDecifrado.length-1] == 0);
			}

			// localiza o byte que separa o padding da mensagem, que é 0 (zero)
			int inicio = 1;
			while ((inicio < byteDecifrado.length) && (byteDecifrado[inicio] != 0)) inicio++;
			// se não encontrou a separação, o vetor não é válido
			valido = valido && (inicio < byteDecifrado.length - 1);
			if (!valido) throw new PKCS1Exception(
			"Resultado obtido não gerado pelo applet");

			// copia o vetor da mensagem
			resultado = new byte[byteDecifrado.length - inicio - 2];
			int j = 0;
			for (int i=inicio+1; i<byteDecifrado.length-1; i++) {
				resultado[j] = byteDecifrado[i];
				j++;
			}
			return resultado;
		} catch (Throwable e) {
			throw new PKCS1Exception("Erro decrypt"+ e.getMessage());
		}
	}
}
