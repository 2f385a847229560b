package Zalrino.DataServer.ETC;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DESEncrypt
{
	/**
	 * Returns the Base64 text of the DES ciphertext of data, or "" when it can't be encrypted.
	 */
	public static String fnEncrypt(byte[] data, byte[] key)
	{
		try
		{
			SecretKey desKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key));
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.ENCRYPT_MODE, desKey);

			return java.util.Base64.getEncoder().encodeToString(cipher.doFinal(data));
		}
		catch (Exception e)
		{
			return "";
		}
	}
}
