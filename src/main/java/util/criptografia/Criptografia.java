/*
 * Abstract facade for signing, verification, string encryption, SHA-1 hashing and RC4, reached
 * through one shared instance.
 */
package util.criptografia;

public abstract class Criptografia {
  
  private static Criptografia instance = null;
  
  protected Criptografia() {
    super();
  };

  /**
   * Creates a CriptografiaImpl on the first call and returns that same object on every later call.
   */
  public static Criptografia getInstance()
  {
    if(instance == null)
    {
      instance = new CriptografiaImpl();
    }
    
    return instance;
    
  }

  public abstract String gerarAutenticacaoDigital(String texto) throws CriptografiaException;
  public abstract boolean verificarAutenticacaoDigital(String texto, String assinatura) throws CriptografiaException;
  public abstract String decriptografar(String textoCifrado) throws CriptografiaException;
  public abstract String criptografar(String texto) throws CriptografiaException;
  public abstract String Sha1B64(String texto) throws CriptografiaException;
  public abstract byte[] criptografarRC4(byte[] byteTexto, byte[] chave) throws CriptografiaException;
  public abstract byte[] decriptografarRC4(byte[] byteCifrado, byte[] chave) throws CriptografiaException;
  
}
