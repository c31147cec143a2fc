import java.beans.SimpleBeanInfo;

/**
 * BeanInfo do applet, servido com ele em cada .jar; nao nomeia outra classe,
 * pois so o seu proprio nome eh trocado no bytecode.
 */
public class scopuscriptappletJNrmBeanInfo extends SimpleBeanInfo {
}
