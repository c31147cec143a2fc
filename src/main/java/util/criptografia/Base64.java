package util.criptografia;

/**
 * Base64 padrao (alfabeto A-Z a-z 0-9 + /, com '='), o mesmo que os applets
 * escrevem.
 */
public final class Base64 {

  private Base64() {
  }

  public static byte[] encode(byte[] dados) {
    return java.util.Base64.getEncoder().encode(dados);
  }

  public static byte[] decode(String texto) {
    return java.util.Base64.getDecoder().decode(texto);
  }

}
