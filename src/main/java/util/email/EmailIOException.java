package util.email;

import util.BaseException;

/**
 * Excecao lancada por problemas externos a aplicacao.
 *
 *
 */
public class EmailIOException extends BaseException {

    /**
     * Construtor padrão.
     */
    public EmailIOException() {
        super();
    }

    /**
     * Construtor a partir de uma mensagem.
     *
     * @param arg0 mensagem
     */
    public EmailIOException(String arg0) {
        super(arg0);
    }

    /**
     * Construtor a partir de uma exceção.
     *
     * @param arg0 Exceção
     */
    public EmailIOException(Throwable arg0) {
        super(arg0);
    }

    /**
     * Construtor a partir de mensagem e exceção.
     *
     * @param arg0 mensagem
     * @param arg1 Exceção
     */
    public EmailIOException(String arg0, Throwable arg1) {
        // EmailEntityImpl uses this form to wrap a MessagingException, keeping it as the cause.
        super(arg0, arg1);
    }

    /**
     * Construtor a partir da mensagem, codigo e LOG.
     *
     * @param arg0 mensagem
     * @param umCodigo codigo associado a excecao
     * @param umLocal onde foi lancada
     */
    public EmailIOException(String arg0, int umCodigo, String umLocal) {
        // The code and location are handed to BaseException unchanged; this class adds no checks
        // of its own.
        super(arg0, umCodigo, umLocal);
    }

    /**
     * Construtor a partir de mensagem, exceção e LOG.
     *
     * @param arg0 mensagem
     * @param arg1 Exceção
     * @param umCodigo codigo associado a excecao
     * @param umLocal onde foi lancada a excecao
     */
    public EmailIOException(String arg0, Throwable arg1, int umCodigo, String umLocal) {
        super(arg0, arg1, umCodigo, umLocal);
    }
}
