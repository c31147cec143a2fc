/*
 * Exercises the Criptografia singleton. It checks a reversible cipher whose output changes on
 * every call, and decryption that wraps bad input in a CriptografiaException with a cause. It
 * checks a signature that fails for changed text, one changed character or truncation, the SHA-1
 * Base64 digest, and RC4 against a fixed ciphertext, where null and empty keys are refused.
 */
package util.criptografia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class CriptografiaTest {

    private final Criptografia cripto = Criptografia.getInstance();

    @Test
    public void criptografarEDecriptografar() throws Exception {
        String cifrado = cripto.criptografar("ação nº 7");
        // Two encryptions of the same text must differ, so criptografar cannot be deterministic,
        // yet each one still decrypts.
        assertFalse(cifrado.equals(cripto.criptografar("ação nº 7")));
        assertEquals("ação nº 7", cripto.decriptografar(cifrado));
    }

    @Test
    public void decriptografarRecusaOQueNaoFoiCifradoComAChave() {
        // not Base64; and 1, whose power under any key is 1, not a padded block
        String[] invalidos = { "%%%%", "AQ==" };
        for (int i = 0; i < invalidos.length; i++) {
            try {
                cripto.decriptografar(invalidos[i]);
                fail(invalidos[i]);
            } catch (CriptografiaException e) {
                // Both the Base64 failure and the padding failure must be wrapped, keeping the
                // underlying exception as cause.
                assertTrue(e.getCause() != null);
            }
        }
    }

    @Test
    public void autenticacaoDigital() throws Exception {
        String assinatura = cripto.gerarAutenticacaoDigital("pedido 42");
        assertTrue(cripto.verificarAutenticacaoDigital("pedido 42", assinatura));

        assertFalse(cripto.verificarAutenticacaoDigital("pedido 43", assinatura));
        // Picks a letter that always differs from the one at index 10, so the signature really
        // changes.
        char c = assinatura.charAt(10) == 'A' ? 'B' : 'A';
        assertFalse(cripto.verificarAutenticacaoDigital("pedido 42",
                assinatura.substring(0, 10) + c + assinatura.substring(11)));
        // Lengths 172 and 171 cover one truncation that is still a multiple of four in Base64 and
        // one that is not.
        assertFalse(cripto.verificarAutenticacaoDigital("pedido 42", assinatura.substring(0, 172)));
        assertFalse(cripto.verificarAutenticacaoDigital("pedido 42", assinatura.substring(0, 171)));
    }

    @Test
    public void sha1B64() throws Exception {
        // (printf abc | sha1sum | xxd -r -p; printf X) | base64
        assertEquals("qZk+NkcGgWq6PiVxeFDCbJzQ2J1Y", cripto.Sha1B64("abc"));
    }

    @Test
    public void rc4() throws Exception {
        byte[] cifrado = cripto.criptografarRC4("Plaintext".getBytes(), "Key".getBytes());
        // The nine expected bytes fix the keystream, so any change to key scheduling or byte order
        // fails here.
        assertArrayEquals(new byte[] { (byte) 0xBB, (byte) 0xF3, 0x16, (byte) 0xE8, (byte) 0xD9, 0x40,
                (byte) 0xAF, 0x0A, (byte) 0xD3 }, cifrado);
        assertEquals("Plaintext", new String(cripto.decriptografarRC4(cifrado, "Key".getBytes())));
    }

    @Test
    public void rc4RecusaChaveNulaOuVazia() {
        // Null and zero-length keys must both make encryption and decryption throw
        // CriptografiaException.
        byte[][] chaves = { null, new byte[0] };
        for (int i = 0; i < chaves.length; i++) {
            try {
                cripto.criptografarRC4(new byte[] { 1 }, chaves[i]);
                fail();
            } catch (CriptografiaException e) {
            }
            try {
                cripto.decriptografarRC4(new byte[] { 1 }, chaves[i]);
                fail();
            } catch (CriptografiaException e) {
            }
        }
    }
}
