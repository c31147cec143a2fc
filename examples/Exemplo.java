/*
 * Runs each utility once and prints every result, in the order the rest of the system would call
 * them. It draws a random applet name, round-trips the text through the Criptografia singleton's
 * cipher, signature, SHA-1 Base64 digest and RC4 with the given key, then mails the text as a
 * plain-text attachment. Any failure ends main with the thrown exception.
 */
import util.applet.Applet;
import util.criptografia.Criptografia;
import util.email.Anexo;
import util.email.EmailEntity;

/**
 * Exemplo de uso da biblioteca util, como o resto do sistema a chama.
 *
 * uso: Exemplo <texto> <chave RC4> <destinatario>
 */
public class Exemplo {

    public static void main(String[] args) throws Exception {
        // Three arguments are required; with fewer, args throws ArrayIndexOutOfBoundsException
        // before anything is printed.
        String texto = args[0];
        String chave = args[1];
        String destino = args[2];

        // nome aleatorio de applet e codebase
        Applet applet = Applet.getInstance();
        String nome = applet.gerarNomeAleatorio("scopuscriptappletJ2EE", "Mozilla");
        System.out.println("applet: " + applet.getCodeBase() + nome + ".jar");

        Criptografia cripto = Criptografia.getInstance();

        String cifrado = cripto.criptografar(texto);
        System.out.println("criptografar: " + cifrado);
        System.out.println("decriptografar: " + cripto.decriptografar(cifrado));

        String assinatura = cripto.gerarAutenticacaoDigital(texto);
        System.out.println("gerarAutenticacaoDigital: " + assinatura);
        System.out.println("verificarAutenticacaoDigital: " + cripto.verificarAutenticacaoDigital(texto, assinatura));

        System.out.println("Sha1B64: " + cripto.Sha1B64(texto));

        byte[] rc4 = cripto.criptografarRC4(texto.getBytes(), chave.getBytes());
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < rc4.length; i++) {
            // OR-ing 0x100 forces three hex digits, so substring(1) keeps a zero-padded pair: byte
            // 0x0A becomes 0x10A, "10a", then "0a".
            hex.append(Integer.toHexString((rc4[i] & 0xFF) | 0x100).substring(1));
        }
        System.out.println("criptografarRC4: " + hex);
        System.out.println("decriptografarRC4: " + new String(cripto.decriptografarRC4(rc4, chave.getBytes())));

        Anexo[] anexos = { new Anexo(texto.getBytes(), "texto.txt", "text/plain") };
        EmailEntity.getEmailEntity().enviar(new String[] { destino }, null, "Exemplo util", texto, anexos);
        System.out.println("e-mail enviado para " + destino);
    }
}
