package util.config;

import java.util.Properties;

/**
 * Configuracoes de uma categoria, obtidas por ConfigManager.
 */
public class Config {

	private Properties propriedades;

	/**
	 * @param umasPropriedades valores da categoria
	 */
	Config(Properties umasPropriedades) {
		propriedades = umasPropriedades;
	}

	/**
	 * @param chave nome da configuracao
	 * @return o valor configurado ou null quando ausente
	 */
	public String getString(String chave) {
		return propriedades.getProperty(chave);
	}
}
