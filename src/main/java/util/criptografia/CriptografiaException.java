package util.criptografia;

import util.BaseException;

public class CriptografiaException extends BaseException {

  /**
   * Construtor Default.
   */
  public CriptografiaException() {
    super();
  }

  /**
   * Construtor com parâmetro para mensagem explicativa.
   * 
   * @param mensagem
   *          Mensagem de Erro
   */
  public CriptografiaException(String mensagem) {
    super(mensagem);
  }

  /**
   * Construtor com parâmetro para tipo de Throwable, isto é, qualquer objeto
   * executável pelo JVM.
   * 
   * @param causa
   *          Causa da exception
   */
  public CriptografiaException(Throwable causa) {
    super(causa);
  }

  /**
   * Construtor com parâmetro de mensagem e tipo Throwable.
   * 
   * @param mensagem
   *          Mensagem explicativa do erro
   * @param causa
   *          A causa da exceção
   */
  public CriptografiaException(String mensagem, Throwable causa) {
    super(mensagem, causa);
  }

  /**
   * Construtor com parâmetros de mensagem e código de referência. Identificação
   * do módulo é levantada automaticamente.
   * 
   * @param mensagem
   *          O detalhamento do erro
   * @param umCodigo
   *          O código do identificador deste erro
   * @param umLocal
   *          O módulo onde originou do erro
   */
  public CriptografiaException(String mensagem, int umCodigo,
      String umLocal) {
    super(mensagem, umCodigo, umLocal);
  }

  /**
   * Construtor com parâmetros de mensagem explicativa, causa do erro e
   * identificadores da origem.
   * 
   * @param mensagem
   *          Mensagem de Erro
   * @param causa
   *          A causa da exception
   * @param umCodigo
   *          A origem da exception
   * @param umLocal
   *          O identificador do local da exception
   */
  public CriptografiaException(String mensagem, Throwable causa,
      int umCodigo, String umLocal) {
    super(mensagem, causa, umCodigo, umLocal);
  }

}
