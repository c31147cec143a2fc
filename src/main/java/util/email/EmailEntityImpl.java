/*
 * Sends mail through Email, using settings from the "util.email" configuration category. The
 * constructor reads the SMTP host and debug flag once. Each enviar overload reads Usuario and
 * Senha again on every call, and the overloads without an origem parameter also read Origem. Each
 * overload then normalizes these values and delegates to Email.enviarAutenticado. A
 * MessagingException is rethrown as EmailIOException, which keeps the original as its cause.
 */
package util.email;

import javax.mail.MessagingException;

import util.config.Config;
import util.config.ConfigManager;

/**
 * Implementacao da entidade Email.
 *
 *
 */
public class EmailEntityImpl extends EmailEntity {

	private static final String CATEGORIA = "util.email";

	private Config config;

	private Email mail;

	/**
	 * Construtor padrao.
	 * @throws EmailException
	 */
	protected EmailEntityImpl() throws EmailException {
		super();
		boolean bDebug = false;
		// The Config is kept in a field because each send reads its keys again, so changes to the
		// stored settings apply to later sends.
		config = ConfigManager.getDevConfig(CATEGORIA);

		String smtp = config.getString("IPServidorSMTP");
		String debug = config.getString("depuracao");

		if (smtp == null) {
			System.out.println("[Email] IPServidorSMTP nao configurado");
			// This exception leaves the constructor, so EmailEntity.getEmailEntity keeps its
			// cached instance null and tries to build one again on its next call.
			throw new EmailException("IPServidorSMTP nao configurado");
		}

		// Only the exact string "1" enables debug output. Values such as "true" or " 1" leave it
		// off.
		if (debug != null && debug.equals("1")) {
			bDebug = true;
		}

		mail = new Email(smtp, bDebug);
	}

	public void enviar(String[] destinos, String[] copias, String assunto, String texto) throws EmailException,
			EmailIOException {
		try {
			// BUSCANDO CONFIGURAÇÕES
			String origem = config.getString("Origem");
			// A null Origem becomes "". Email sets a From address only for a non-empty origem, so
			// the message goes out without one.
			if (origem == null) {
				origem = "";
			}

			String usuario = config.getString("Usuario");
			if (usuario != null) {
				// An empty user becomes null. Email treats null and empty the same way, so both
				// send without SMTP authentication.
				if (usuario.length() == 0) {
					usuario = null;
				}
			}

			String senha = config.getString("Senha");
			// A null password becomes "", so the authenticator never receives null.
			if (senha == null) {
				senha = "";
			} else if (senha.length() == 0) {
				senha = "";
			}

			// ENVIA MENSAGEM
			mail.enviarAutenticado(origem, usuario, senha, destinos, copias, assunto, texto,null);
		} catch (MessagingException e) {
			throw new EmailIOException("Erro no envio de e-mail causado por:" + e.getMessage(), e);
		}
	}

	public void enviar(String origem, String[] destinos, String[] copias, String assunto, String texto)
			throws EmailException, EmailIOException {
		try {
			// BUSCANDO CONFIGURAÇÕES

			String usuario = config.getString("Usuario");
			// Here origem comes from the caller. A null or empty value means no From address is
			// set.
			if (usuario != null) {
				if (usuario.length() == 0) {
					usuario = null;
				}
			}

			String senha = config.getString("Senha");
			if (senha == null) {
				senha = "";
			} else if (senha.length() == 0) {
				senha = "";
			}

			// ENVIA MENSAGEM
			mail.enviarAutenticado(origem, usuario, senha, destinos, copias, assunto, texto,null);
		} catch (MessagingException e) {
			throw new EmailIOException("Erro no envio de e-mail causado por:" + e.getMessage(), e);
		}
	}

	public void enviar(String origem, String[] destinos, String[] copias, String assunto, String texto, Anexo[] anexos)
			throws EmailException, EmailIOException {
		try {
			// BUSCANDO CONFIGURAÇÕES

			String usuario = config.getString("Usuario");
			if (usuario != null) {
				if (usuario.length() == 0) {
					usuario = null;
				}
			}

			String senha = config.getString("Senha");
			if (senha == null) {
				senha = "";
			} else if (senha.length() == 0) {
				senha = "";
			}

			// ENVIA MENSAGEM
			mail.enviarAutenticado(origem, usuario, senha, destinos, copias, assunto, texto, anexos);

		} catch (MessagingException e) {
			throw new EmailIOException("Erro no envio de e-mail causado por:" + e.getMessage(), e);
		}

	}

	/**
	 * Same as the four-argument overload, but the attachments are passed on. A null or empty array
	 * sends a plain UTF-8 text body.
	 */
	public void enviar(String[] destinos, String[] copias, String assunto, String texto, Anexo[] anexos)
			throws EmailException, EmailIOException {
		try {
			// BUSCANDO CONFIGURAÇÕES
			String origem = config.getString("Origem");
			if (origem == null) {
				origem = "";
			}

			String usuario = config.getString("Usuario");
			if (usuario != null) {
				if (usuario.length() == 0) {
					usuario = null;
				}
			}

			String senha = config.getString("Senha");
			if (senha == null) {
				senha = "";
			} else if (senha.length() == 0) {
				senha = "";
			}

			// ENVIA MENSAGEM
			mail.enviarAutenticado(origem, usuario, senha, destinos, copias, assunto, texto, anexos);
		} catch (MessagingException e) {
			throw new EmailIOException("Erro no envio de e-mail causado por:" + e.getMessage(), e);
		}

	}
}
