/*
 * Pairs the client and server PKCS1 singletons. Text encrypted by either the client or the server
 * must decrypt on the server. A server signature must verify on both the server and the client,
 * and it must fail on the client for a changed message.
 */
package util.criptografia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import util.criptografia.cliente.PKCS1ClientCrypt;
import util.criptografia.cliente.PKCS1ClientVerify;
import util.criptografia.servidor.PKCS1ServerCrypt;
import util.criptografia.servidor.PKCS1ServerSign;

public class PKCS1Test {

    @Test
    public void oaepDoClienteParaOServidor() throws Exception {
        byte[] m = "cartao 4111".getBytes();
        PKCS1ServerCrypt servidor = PKCS1ServerCrypt.getInstance();
        assertArrayEquals(m, servidor.decrypt(PKCS1ClientCrypt.getInstance().encrypt(m)));
        assertArrayEquals(m, servidor.decrypt(servidor.encrypt(m)));
    }

    @Test
    public void pssDoServidorVerificadoNoCliente() throws Exception {
        byte[] m = "extrato".getBytes();
        byte[] assinatura = PKCS1ServerSign.getInstance().sign(m);
        assertTrue(PKCS1ServerSign.getInstance().verify(m, assinatura));
        assertTrue(PKCS1ClientVerify.getInstance().verify(m, assinatura));
        // Appending one byte to the message is enough to make verification fail.
        assertFalse(PKCS1ClientVerify.getInstance().verify("extrato!".getBytes(), assinatura));
    }
}
