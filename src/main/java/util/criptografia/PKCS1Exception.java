/*
 * Checked exception thrown by the signing and encryption helpers, which CriptografiaImpl wraps.
 */
package util.criptografia;

public class PKCS1Exception extends Exception
{
  public PKCS1Exception()
  {
    super();
  }
  public PKCS1Exception(String detail)
  {
    super(detail);
  }

}
