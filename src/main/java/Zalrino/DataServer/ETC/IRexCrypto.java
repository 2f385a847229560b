package Zalrino.DataServer.ETC;

/**
 * Decrypts a value: web parameters (rex.crypto.web.factory) and database fields
 * (rex.crypto.dbfield.decode.factory) name an implementing class in Crypto.properties.
 */
public interface IRexCrypto
{
	public String decrypt(String strValue) throws Exception;
}
