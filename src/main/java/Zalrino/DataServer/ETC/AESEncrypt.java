package Zalrino.DataServer.ETC;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESEncrypt
{
	/**
	 * Decrypts Base64 text of AES/ECB/PKCS5Padding ciphertext. Text that is no such ciphertext
	 * gives no bytes.
	 */
	public byte[] fnDecrypt(String strText, byte[] key)
	{
		try
		{
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));

			return cipher.doFinal(Base64Coder.decode(strText.trim()));
		}
		catch (Exception e)
		{
			return new byte[0];
		}
	}
}
