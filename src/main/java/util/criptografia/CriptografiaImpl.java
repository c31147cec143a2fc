/*
 * Implements the facade with three back ends. PKCS1ServerSign signatures are carried with four
 * checksum bytes in the ConversaoBinario text form. ProprServerCrypt encrypts ISO-8859-1 text that
 * is exchanged as Base64, and RC4 handles raw bytes. Signing and verification must see identical
 * text bytes, since both use getBytes() in the default charset. Library failures are rethrown as
 * CriptografiaException, while malformed signatures make verification return false.
 */
package util.criptografia;

import java.security.MessageDigest;

import util.criptografia.servidor.PKCS1ServerSign;
import util.criptografia.servidor.ProprServerCrypt;

public class CriptografiaImpl extends Criptografia {

  protected CriptografiaImpl()
  {
    super();
  }
  
  /**
   * Output is the signature followed by 16-bit sums of the text bytes and of the signature bytes,
   * high byte first, all encoded by ConversaoBinario.codificar.
   */
  public String gerarAutenticacaoDigital(String texto) throws CriptografiaException {
    PKCS1ServerSign pkcs1 = PKCS1ServerSign.getInstance();

    byte[] textoByte = texto.getBytes();
    byte[] assinaturaByte = null;

    try {
      assinaturaByte = pkcs1.sign(textoByte);
    } catch (PKCS1Exception e) {
      throw new CriptografiaException(
          "Erro na geracao de assinatura digital", e);

    }

    // Adiciona checksums para verificação de modificação no texto
    // Checksums são do dado e da signature calculados como soma em 16-bits (short).
    // O byte mais significativo fica na primeira posição dessa terminação da signature

    byte[] assinaturaByteVerificacao = new byte[assinaturaByte.length + 4];
    // Signed bytes are summed into shorts, so the totals wrap modulo 65536.
    short cksd = 0;
    short cksa = 0;
    int i = 0;

    for (i = 0; i < textoByte.length; i++) {
      cksd += textoByte[i];
    }

    for (i = 0; i < assinaturaByte.length; i++) {
      assinaturaByteVerificacao[i] = assinaturaByte[i];
      cksa += assinaturaByte[i];
    }

    // Splits each sum into a high and a low byte with / and %: a sum of 300 gives 1 and 44. For a
    // negative sum Java's remainder is negative too, so -1 gives 0 and 0xFF. Verification uses the
    // same formulas, so the bytes still match.
    assinaturaByteVerificacao[assinaturaByte.length] = (byte) ((cksd - (cksd % 256)) / 256);
    assinaturaByteVerificacao[assinaturaByte.length + 1] = (byte) (cksd % 256);
    assinaturaByteVerificacao[assinaturaByte.length + 2] = (byte) ((cksa - (cksa % 256)) / 256);
    assinaturaByteVerificacao[assinaturaByte.length + 3] = (byte) (cksa % 256);

    // Converte o resultado para texto com ConversaoBinario
    return ConversaoBinario.codificar(assinaturaByteVerificacao);

  }

  /**
   * Returns false for undecodable text, an unexpected length or a checksum mismatch before it
   * consults the signer; only signer setup or verification errors throw.
   */
  public boolean verificarAutenticacaoDigital(String texto, String assinatura) throws CriptografiaException {

    boolean resultado = false;

    byte[] assinaturaByteOriginal = null;

    try {
      assinaturaByteOriginal = ConversaoBinario
          .decodificar(assinatura);
    } catch (Throwable t) {
      // decodificar throws when the text length is not a multiple of 4, and that is treated as a
      // bad signature.
      return false;
    }

    byte[] assinaturaByte = null;

    // Tamanho da assinatura com o sufixo de verificação de modificação: 132 ou 261
    if (assinaturaByteOriginal.length != 132) {
      // The accepted lengths follow from codificar padding. A 128-byte signature plus 4 gives 132,
      // already a multiple of 3. A 256-byte signature gives 260, which is padded to 261, so byte
      // 260 is padding and the checksums sit at 256 to 259.
      if (assinaturaByteOriginal.length != 261) {
        return false;
      }
      
      assinaturaByte = new byte[256];
      
      // É 261
      for (int i = 0; i < 256; i++) {
        assinaturaByte[i] = assinaturaByteOriginal[i];
      }
    } else {
      assinaturaByte = new byte[128];
      // É 132
      for (int i = 0; i < 128; i++) {
        assinaturaByte[i] = assinaturaByteOriginal[i];
      }
    }

    // Verifica checksums para validar se o dado ou a signature de fato não foram modificados

    short cksd = 0;
    short cksa = 0;
    int i = 0;

    byte[] textoByte = texto.getBytes();
    for (i = 0; i < textoByte.length; i++) {
      cksd += textoByte[i];
    }

    for (i = 0; i < assinaturaByte.length; i++) {
      cksa += assinaturaByte[i];
    }

    // Recomputes both sums with the same high/low split used when signing.
    if (((assinaturaByteOriginal[assinaturaByte.length] != (byte) ((cksd - (cksd % 256)) / 256)) || (assinaturaByteOriginal[assinaturaByte.length + 1] != (byte) (cksd % 256)))
        || ((assinaturaByteOriginal[assinaturaByte.length + 2] != (byte) ((cksa - (cksa % 256)) / 256)) || (assinaturaByteOriginal[assinaturaByte.length + 3] != (byte) (cksa % 256)))) {
      return false;
    }

    PKCS1ServerSign pkcs1 = null;

    try {
      pkcs1 = PKCS1ServerSign.getInstance();
    } catch (Throwable e) {
      throw new CriptografiaException(
          "Erro na inicializacao " + e.getMessage(), e);
    }

    try {
      // Verifies against the signature with its checksum suffix stripped.
      resultado = pkcs1.verify(textoByte, assinaturaByte);
    } catch (PKCS1Exception e) {
      throw new CriptografiaException("Erro na verificacao de assinatura digital",
          e);
    }

    return resultado;
  }

  public String decriptografar(String textoCifrado) throws CriptografiaException  {
    ProprServerCrypt pkcs1;
    try {
      pkcs1 = ProprServerCrypt.getInstance();
    } catch(Throwable e)
    {
      throw new CriptografiaException("Erro getInstance " + e.getMessage(), e);
    }
    
    byte[] byteCifrado;
    try {
      byteCifrado = Base64.decode(textoCifrado);
    } catch(Throwable e)
    {
      throw new CriptografiaException("Erro conversao Base64" + e.getMessage(), e);
    }
    byte[] textoClaro;
        
    try {
      textoClaro = pkcs1.decrypt(byteCifrado);
    } catch(PKCS1Exception e)
    {
      throw new CriptografiaException("Erro decrypt " + e.getMessage(), e);
    } catch(Throwable e)
    {
      throw new CriptografiaException("Erro decrypt " + e.getMessage(), e);
    }
    
    String resultado;
    
    try {
      // ISO-8859-1 turns each byte into one char, matching the encoding criptografar uses on the
      // way in.
      resultado = new String(textoClaro, "ISO-8859-1");
    } catch(Throwable e)
    {
      throw new CriptografiaException("Erro new String " + e.getMessage(), e);
    }
    
    return resultado;
    
  }
  
  /**
   * Reverse of decriptografar: ISO-8859-1 bytes, then ProprServerCrypt.encrypt, then Base64 text.
   */
  public String criptografar(String texto) throws CriptografiaException  {
    
    String resultado = "";
    
    ProprServerCrypt pkcs1 = ProprServerCrypt.getInstance();
    
    try {
      
      byte[] byteTexto = texto.getBytes("ISO-8859-1");
      byte[] byteCifrado = pkcs1.encrypt(byteTexto);
      resultado = new String(Base64.encode(byteCifrado));
      
    } catch (PKCS1Exception e) {
      throw new CriptografiaException("Erro ao criptografar" + e.getMessage(), e);
    } catch (java.io.UnsupportedEncodingException e) {
      throw new CriptografiaException("Erro ao criptografar" + e.getMessage(), e);
    }
    
    return resultado;
    
  }
  
  
  /**
   * Hashes the ISO-8859-1 bytes, appends the byte 0x58 ('X') after the digest and Base64-encodes
   * the result; a 20-byte SHA-1 digest becomes 21 bytes.
   */
  public String Sha1B64(String texto) throws CriptografiaException {

    try {
      MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
      int hLen = sha1.getDigestLength();

      sha1.reset();
      
      sha1.update(texto.getBytes("ISO-8859-1"));
      byte sha1Text[] = sha1.digest();

      // concatena 'X' ao hash antes da conversao para Base64
      byte sha1TextComp[] = new byte[hLen + 1];
      for (int i = 0; i < sha1Text.length; i++)
        sha1TextComp[i] = sha1Text[i];
      sha1TextComp[sha1Text.length] = 0x58; //X

      byte sha1Base64[] = Base64.encode(sha1TextComp);
      return new String(sha1Base64);

    } catch (Exception e) {
      // Only the message is kept; the caught exception is not passed on as the cause.
      throw new CriptografiaException("Erro ao gerar Sha1B64 : " + e.getMessage());
    }
  }

  /**
   * Writes tamEntrada bytes into saida from offset 0 and returns that same array.
   */
  private byte[] cipherRC4(byte[] entrada, int tamEntrada, byte[] saida, byte[] chave)  {
    
    RC4.cipher(entrada, 0, tamEntrada, saida, 0, chave);

    return saida;
    
  }
  
  
  public byte[] criptografarRC4(byte[] byteTexto, byte[] chave) throws CriptografiaException  {
    
    // RC4.makeKey reads the key bytes and steps through them modulo the key length, so a null or
    // empty key would fail there; these checks report it first.
    if(chave == null) throw new CriptografiaException("Erro no componente de Criptografia:Chave inválida");
    if(chave.length == 0) throw new CriptografiaException("Erro no componente de Criptografia:Chave tamanho inválido");
    
    int tamEntrada = byteTexto.length;
    
    byte[] saida = new byte[tamEntrada];
    
    return cipherRC4(byteTexto, tamEntrada, saida, chave);
  
  }
  
  /**
   * Same operation as criptografarRC4. RC4 XORs with a keystream rebuilt from the key on every
   * call, so applying it again with the same key restores the input.
   */
  public byte[] decriptografarRC4(byte[] byteCifrado, byte[] chave) throws CriptografiaException  {
    
    if(chave == null) throw new CriptografiaException("Erro no componente de Criptografia:Chave inválida");
    if(chave.length == 0) throw new CriptografiaException("Erro no componente de Criptografia:Chave tamanho inválido");
    
    int tamEntrada = byteCifrado.length;
    
    byte[] saida = new byte[tamEntrada];
    
    return cipherRC4(byteCifrado, tamEntrada, saida, chave);
  
  }
  
}
