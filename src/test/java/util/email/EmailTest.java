package util.email;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.mail.AuthenticationFailedException;
import javax.mail.Message.RecipientType;
import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/** Sends through the SMTP server that util.email.properties names: GreenMail on localhost:25. */
public class EmailTest {

    private static final String[] DESTINOS = { "ana@localhost", "bia@localhost" };

    private GreenMail servidor;

    @Before
    public void iniciar() {
        // Port 25 must be free, since sending goes to localhost:25; on many systems, binding a
        // port below 1024 needs extra privileges.
        servidor = new GreenMail(new ServerSetup(25, "127.0.0.1", "smtp"));
        servidor.start();
    }

    @After
    public void parar() {
        servidor.stop();
    }

    private static byte[] ler(Part parte) throws Exception {
        InputStream in = parte.getInputStream();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != -1;) b.write(c);
        return b.toByteArray();
    }

    @Test
    public void enviaComAnexoPelaEntidade() throws Exception {
        byte[] pdf = { 37, 80, 68, 70, 0, -1, 10 };
        EmailEntity.getEmailEntity().enviar(DESTINOS, new String[] { "caio@localhost" }, "Extrato",
                "Segue o extrato.", new Anexo[] { new Anexo(pdf, "extrato.pdf") });

        MimeMessage[] recebidas = servidor.getReceivedMessages();
        // The server keeps one copy per recipient, so two TO addresses and one CC address give 3.
        assertEquals(3, recebidas.length);
        MimeMessage m = recebidas[0];
        // This overload takes no origin, so the From address is the default the entity supplies.
        assertEquals("sistema@localhost", m.getFrom()[0].toString());
        assertEquals(2, m.getRecipients(RecipientType.TO).length);
        assertEquals("caio@localhost", m.getRecipients(RecipientType.CC)[0].toString());
        assertEquals("Extrato", m.getSubject());
        MimeMultipart partes = (MimeMultipart) m.getContent();
        assertEquals(2, partes.getCount());
        // Part 0 is the text body and part 1 the attachment, in that order.
        assertEquals("Segue o extrato.", partes.getBodyPart(0).getContent());
        assertEquals("extrato.pdf", partes.getBodyPart(1).getFileName());
        // The attachment includes 0 and -1 (0xFF), so this checks the bytes come back unchanged.
        assertArrayEquals(pdf, ler(partes.getBodyPart(1)));
    }

    @Test
    public void origemPropriaEAnexoNuloIgnorado() throws Exception {
        // The overload with a leading origin sets From, and the null entry in the array must be
        // skipped without error.
        EmailEntity.getEmailEntity().enviar("loja@localhost", DESTINOS, null, "Pedido", "Recebido.",
                new Anexo[] { null, new Anexo("nota".getBytes(), "nota.txt") });

        MimeMessage m = servidor.getReceivedMessages()[0];
        assertEquals("loja@localhost", m.getFrom()[0].toString());
        MimeMultipart partes = (MimeMultipart) m.getContent();
        // Body plus the one real attachment: the null entry was dropped, not sent as an empty
        // part.
        assertEquals(2, partes.getCount());
        assertEquals("nota.txt", partes.getBodyPart(1).getFileName());
    }

    @Test
    public void enderecoMalformado() throws Exception {
        try {
            EmailEntity.getEmailEntity().enviar(new String[] { "ana@@localhost" }, null, "s", "t");
            fail();
        } catch (EmailIOException e) {
            // The address error arrives wrapped in EmailIOException with the MessagingException as
            // cause.
            assertTrue(e.getCause() instanceof MessagingException);
        }
        assertEquals(0, servidor.getReceivedMessages().length);
    }

    @Test
    public void loginSomenteComUsuario() throws Exception {
        servidor.setUser("ana@localhost", "ana", "segredo");
        // Built directly with a host and false, without the entity's configuration.
        Email email = new Email("localhost", false);

        email.enviarAutenticado(null, "ana", "segredo", DESTINOS, null, "s", "t");
        // One copy for each of the two recipients.
        assertEquals(2, servidor.getReceivedMessages().length);
        try {
            // A wrong password is rejected at login with AuthenticationFailedException, and
            // nothing is delivered.
            email.enviarAutenticado(null, "ana", "errada", DESTINOS, null, "s", "t");
            fail();
        } catch (AuthenticationFailedException e) {
        }
        // no user: no login, so the password is never checked
        email.enviarAutenticado(null, null, "errada", DESTINOS, null, "s", "t");
        // 2 from the first send plus 2 from this one; the rejected send added none.
        assertEquals(4, servidor.getReceivedMessages().length);
    }
}
