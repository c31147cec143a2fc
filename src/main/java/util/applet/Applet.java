package util.applet;

/**
 * descreve o contrato para acesso aos nomes dos applets
 * 
 * descreve forma utilizada para ofuscar o nome dos applets, 
 * eh necessario definir se eh um jar ou class
 */
public abstract class Applet {

    private static Applet instance;

    /**
     * Protected so outside code gets an instance through getInstance rather than by construction.
     */
    protected Applet() {}

    /**
     * Lazily creates the one AppletImpl on first call; later calls return that same object, so
     * every caller shares its configured names and moduli.
     */
    public static Applet getInstance() {
        if (instance == null) {
            instance = new AppletImpl();
        }
        return instance;
    }

    /**
     * gera um nome aleatorio
     * 
     * limite: 52 primeira letra (soh letras maiusculas e minusculas)
     *            62 demais letras (letras e digitos)
     * 
     * o ultimo caracter eh verificador
     * 
     * @param nomeOriginal
     * @throws NomeAppletInvalidoException
     */
    public abstract String gerarNomeAleatorio(String nomeOriginal, String codeBaseOrigen) throws NomeAppletInvalidoException;

    /**
     * @return codebase
     */
    public abstract String getCodeBase();

    /**
     * dado um nome (possivelmente gerado) por este componente, retorna o
     * modulo que identifica o seu original
     * 
     * @param nomeAleatorio - nome possivelmente gerado por algum metodo deste componente
     * @return modulo do original ou -1
     */
    protected abstract int obterAppletOriginal(String nomeAleatorio);
}
