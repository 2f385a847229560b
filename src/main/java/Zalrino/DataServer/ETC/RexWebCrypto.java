package Zalrino.DataServer.ETC;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Undoes the DES output encryption: Base64 text of DES with the all-zero key over UTF-16LE text.
 */
public class RexWebCrypto implements IRexCrypto
{
	public String decrypt(String strValue) throws Exception
	{
		byte[] desKey = {0,0,0,0,0,0,0,0};
		SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(desKey));
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.DECRYPT_MODE, key);

		return new String(cipher.doFinal(Base64Coder.decode(strValue)), "UTF-16LE");
	}
}
