package util.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Fornece as configuracoes de cada categoria.
 *
 * As configuracoes da categoria X ficam no arquivo X.properties na raiz do
 * classpath (ex.: util.email.properties).
 */
public class ConfigManager {

	private ConfigManager() {
	}

	/**
	 * Le as configuracoes de desenvolvimento de uma categoria. Uma categoria
	 * sem arquivo nao tem nenhuma configuracao.
	 *
	 * @param categoria nome da categoria
	 * @return Config da categoria
	 */
	public static Config getDevConfig(String categoria) {
		Properties propriedades = new Properties();
		InputStream in = ConfigManager.class.getClassLoader().getResourceAsStream(categoria + ".properties");

		if (in != null) {
			try {
				try {
					propriedades.load(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				throw new RuntimeException("[ConfigManager] erro lendo " + categoria + " : " + e.getMessage());
			}
		}
		return new Config(propriedades);
	}
}
