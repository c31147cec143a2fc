package util.email;

import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Message.RecipientType;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Representa a forma de envio de um email. <br>
 * A classe solicita os parametros necessarios para o envio do email. <br>
 * <li>ipSmtpServer: endereco IP do servidor do e-mail (SMTP). <br>
 * <li>debug: <tt>true</tt> indica que sera feita a Depuracao, o que mostra
 * mensagens na console do JAVA <br>
 *
 * <br>
 *
 */
public class Email {

	private String ipSmtpServer;

	private boolean debug;

	/**
	 * Construtor.
	 *
	 * @param umIpSmtpServer: representa o IP do servidor de email.
	 * @param pardebug:Se true faz avisos de depuracao.
	 */
	public Email(String umIpSmtpServer, boolean pardebug) {
		ipSmtpServer = umIpSmtpServer;
		debug = pardebug;
	}

	/**
	 * Metodo de envio do email. <br>
	 * Pega as informacoes a respeito do email e envia.
	 *
	 * @param origem:String, a origem da mensagem. ex.Fulano Exemplo <br>
	 *            <fulano@mail.example>.
	 * @param usuario: usuario da conta que vai ser usada como postagem.
	 * @param senha: senha da conta que vai ser usada como postagem.
	 * @param recipients: String[],destinatarias do email. ex.[ prof1@mail.example,
	 *            beltrano@mail.example ].
	 * @param ccs: String[], destinatarias em carta copia.
	 * recebem a mesma mensagem que as que estao no vetor recipient.
	 * @param subject: assunto do email.
	 * @param message: o corpo da mensagem do email.
	 * @param anexos Vetor contendo os arquivos que sao anexados ao email.
	 * @throws MessagingException: Caso exista algum problema com a estrutura de
	 *             dados do e-mail.
	 */
	public void enviarAutenticado(String origem, String usuario, String senha, String[] recipients, String[] ccs,
			String subject, String message, Anexo[] anexos) throws MessagingException {
		// Instantiate a new Mail Session
		Properties props = new Properties();
		// Set mail host
		props.put("mail.smtp.host", ipSmtpServer);
		Session session;
		// autenticacao SMTP
		if (null != usuario && usuario.length() > 0) {
			// Login is enabled only for a non-empty user. With a null or empty user, no login is
			// attempted and senha is ignored.
			props.put("mail.smtp.auth", "true");
			session = Session.getInstance(props, new SMTPAuthenticator(usuario, senha));
		} else {
			session = Session.getInstance(props, null);
		}
		// debug
		session.setDebug(debug);
		// The message is bound to this session, so Transport.send uses its host, authenticator and
		// debug flag.
		MimeMessage msg = new MimeMessage(session); // '::New' to message
													// object

		// Set sender address
		if ((origem != null) && (origem.length() != 0)) {
			// A null or empty origem leaves From unset. A malformed address throws
			// AddressException, a MessagingException, before anything is sent.
			InternetAddress addressFrom = new InternetAddress(origem);
			msg.setFrom(addressFrom);
		}

		// A null array leaves TO unset. Each entry is parsed separately, so one malformed address
		// aborts the whole send.
		if (recipients != null) {
			// Set recipient address
			InternetAddress addressTo[] = new InternetAddress[recipients.length];
			for (int i = 0; i < recipients.length; i++) {
				addressTo[i] = new InternetAddress(recipients[i]);
			}
			msg.setRecipients(RecipientType.TO, addressTo);
		}

		// Same rule as TO: a null array leaves CC unset, and one bad address aborts the send.
		if (ccs != null) {
			// Set carbon copy recipient address
			InternetAddress addressCc[] = new InternetAddress[ccs.length];
			for (int i = 0; i < ccs.length; i++) {
				addressCc[i] = new InternetAddress(ccs[i]);
			}
			msg.setRecipients(RecipientType.CC, addressCc);
		}
		// Set message subject and fill
		msg.setSubject(subject, "UTF-8");
		// A null or empty array sends single-part UTF-8 text. Any other array builds a multipart
		// message, even if every attachment is later skipped.
		if (anexos != null && anexos.length != 0) {
			gerarEmailComAnexos(msg, message, anexos);
		} else {
			msg.setText(message, "UTF-8");
		}
		// Failures while connecting or sending come back as MessagingException.
		Transport.send(msg); // Use Transport class to send mesg.
	}

	/**
	 * Metodo de envio do email. <br>
	 * Pega as informacoes a respeito do email e envia.
	 *
	 * @param origem:String, a origem da mensagem. ex.Fulano Exemplo <br>
	 *            <fulano@mail.example>.
	 * @param usuario: usuario da conta que vai ser usada como postagem.
	 * @param senha: senha da conta que vai ser usada como postagem.
	 * @param recipients: String[],destinatarias do email. ex.[ prof1@mail.example,
	 *            beltrano@mail.example ].
	 * @param ccs: String[], destinatarias em carta copia.
	 * recebem a mesma mensagem que as que estao no vetor recipient.
	 * @param subject: assunto do email.
	 * @param message: o corpo da mensagem do email.
	 * @throws MessagingException: Caso exista algum problema com a estrutura de dados do e-mail.
	 */
	public void enviarAutenticado(String origem, String usuario, String senha, String[] recipients, String[] ccs,
			String subject, String message) throws MessagingException {
		// Same as the full method with no attachments, so the body is plain single-part text.
		this.enviarAutenticado(origem, usuario, senha, recipients, ccs, subject, message, null);
	}

	/**
	 * Gera um email de conteudo de texto e anexos.
	 *
	 * @param msg
	 * @param texto
	 * @param anexos
	 * @throws MessagingException
	 */
	private void gerarEmailComAnexos(Message msg, String texto, Anexo[] anexos) throws MessagingException {

		// The body text is always the first part, ahead of every attachment, and is encoded as
		// UTF-8.
		MimeBodyPart messageBodyPart = new MimeBodyPart();
		messageBodyPart.setText(texto, "UTF-8");

		// Create a Multipart
		Multipart multipart = new MimeMultipart();

		// Add part one
		multipart.addBodyPart(messageBodyPart);

		AnexoDataSource anexoDataSource;
		for (int i = 0; i < anexos.length; i++) {
			Anexo anexo = anexos[i];
			// Null entries and entries without content are skipped without error; the rest keep
			// their array order.
			if (anexo != null && anexo.getConteudo() != null) {

				// Part two is attachment
				messageBodyPart = new MimeBodyPart();
				anexoDataSource = new AnexoDataSource(anexo);
				messageBodyPart.setDataHandler(new DataHandler(anexoDataSource));
				// The recipient sees getNome as the file name; the content type comes from the
				// data source.
				messageBodyPart.setFileName(anexo.getNome());
				multipart.addBodyPart(messageBodyPart);
			}
		}

		// Put parts in message
		msg.setContent(multipart);

	}

	/**
	 * Classe de Autenticacao do SMTP. Utilizada para prover somente nome do
	 * usuario e senha para acesso ao Servidor.
	 */
	private static class SMTPAuthenticator extends Authenticator {
		/**
		 * Credentials handed to the session, which asks for them when the server requires login.
		 */
		private String usuario, senha;

		/**
		 * Construtor.
		 * @param umUsuario
		 * @param umaSenha
		 */
		SMTPAuthenticator(String umUsuario, String umaSenha) {
			usuario = umUsuario;
			senha = umaSenha;
		}

		/**
		 * Returns the same user and password on every request.
		 */
		public PasswordAuthentication getPasswordAuthentication() {
			// usuario e senha
			return new PasswordAuthentication(usuario, senha);
		}
	}
}
