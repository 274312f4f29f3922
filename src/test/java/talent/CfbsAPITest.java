/*
 * Tests CfbsAPI the way a caller would: each helper builds a fresh instance, sets its inputs and
 * makes one call. The tests check the MAC value, round trips for messages and files, and the
 * output lengths and names. Success is return code "000". Every rejected input tested here returns
 * "102".
 */
package talent;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class CfbsAPITest
{
	/**
	 * Every byte length handed to the API is counted in GBK, matching what the API is given.
	 */
	private static final Charset GBK	= Charset.forName("GBK");
	
	/**
	 * JUnit gives each test a fresh directory. Encrypted and decrypted files are written next to
	 * their input there.
	 */
	@TempDir
	Path pathDir;
	
/*function:
//		txnCrypt()
//param: 
//		intAction, strKey, strInMsg
//remark:
//		按调用方方式调用ORG_TXN_CRYPT
*/
	private CfbsAPI txnCrypt(int intAction, String strKey, String strInMsg)
	{
		CfbsAPI cfbsApi = new CfbsAPI();
		cfbsApi.setIntAction(intAction);
		cfbsApi.setStrKey(strKey);
		cfbsApi.setStrInMsg(strInMsg);
		cfbsApi.setLngInLength(strInMsg.getBytes(GBK).length);
		cfbsApi.ORG_TXN_CRYPT();
		return cfbsApi;
	}
	
/*function:
//		fileCrypt()
//param: 
//		intAction, strInFilename
//remark:
//		按调用方方式调用ORG_FILE_CRYPT
*/
	private CfbsAPI fileCrypt(int intAction, String strInFilename)
	{
		CfbsAPI cfbsApi = new CfbsAPI();
		cfbsApi.setIntAction(intAction);
		cfbsApi.setStrKey("FILEKEY");
		cfbsApi.setStrInFilename(strInFilename);
		cfbsApi.ORG_FILE_CRYPT();
		return cfbsApi;
	}
	
	@Test
	public void macIsSha256OfHexKeyAndMessageWithoutMacField() throws Exception
	{
		// The message is built as a 10-character prefix, a 24-character key field, the body, and a
		// 64-character MAC field.
		String strMsg = "HEAD000001" + "KEY 1234 ABCD 5678 EFGH " + "报文体 body" + "0".repeat(64);
		byte[] byeMsg = strMsg.getBytes(GBK);
		CfbsAPI cfbsApi = new CfbsAPI();
		cfbsApi.setStrMsg(strMsg);
		cfbsApi.setLngLength(byeMsg.length);
		cfbsApi.ORG_MAC();
		
		MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
		// The expected key is the key field with each space turned into '0', written as uppercase
		// hex of its GBK bytes. The digest then covers all of the message except the last 64
		// bytes.
		messageDigest.update(HexFormat.of().withUpperCase().formatHex("KEY012340ABCD056780EFGH0".getBytes(GBK)).getBytes(GBK));
		messageDigest.update(byeMsg, 0, byeMsg.length - 64);
		assertEquals("000", cfbsApi.getStrRetcd());
		assertEquals(HexFormat.of().withUpperCase().formatHex(messageDigest.digest()), cfbsApi.getStrMac());
	}
	
	@Test
	public void txnEncryptThenDecryptGivesMessageBack()
	{
		/*短报文：密文不超过128位，整段经公钥加密；长报文：仅前128位经公钥加密*/
		String[] strMsgs		= {"短报文 short", "长报文 long message ".repeat(6)};
		// The first four characters of the ciphertext are a zero-padded length: 80 for the short
		// message and 272 for the long one. Total output is then 84 and 404.
		int[] intPrefixLens	= {80, 272};
		int[] intOutLens		= {84, 404};
		for (int intLoop = 0; intLoop < strMsgs.length; intLoop++)
		{
			String strMsg = strMsgs[intLoop];
			CfbsAPI cfbsEnc = txnCrypt(0, "CALLERKEY", strMsg);
			assertEquals("000", cfbsEnc.getStrRetcd());
			String strOut = cfbsEnc.getStrOutMsg();
			assertEquals(intOutLens[intLoop], cfbsEnc.getLngOutLength());
			assertEquals(String.format("%04d", intPrefixLens[intLoop]), strOut.substring(0, 4));
			
			CfbsAPI cfbsDec = txnCrypt(1, "CALLERKEY", strOut);
			assertEquals("000", cfbsDec.getStrRetcd());
			assertEquals(strMsg, cfbsDec.getStrOutMsg());
			assertEquals(strMsg.getBytes(GBK).length, cfbsDec.getLngOutLength());
			// Decrypting with a different key must fail rather than give wrong text.
			assertEquals("102", txnCrypt(1, "OTHERKEY", strOut).getStrRetcd());
		}
	}
	
	@Test
	public void fileEncryptThenDecryptGivesContentBackUnderSizedNames() throws Exception
	{
		byte[] byeContent = "第一行 line one\r\n\r\n第三行 line three\r\n".getBytes(GBK);
		Files.write(pathDir.resolve("CFBSDATA00000000"), byeContent);
		
		CfbsAPI cfbsEnc = fileCrypt(0, pathDir.resolve("CFBSDATA00000000").toString());
		assertEquals("000", cfbsEnc.getStrRetcd());
		Path pathEnc = pathDir.resolve(cfbsEnc.getStrOutFilename());
		// The input name ends in eight zeros. The output name keeps the prefix and replaces those
		// digits with the produced file's size, padded to 8 digits.
		assertEquals(String.format("CFBSDATA%08d", Files.size(pathEnc)), cfbsEnc.getStrOutFilename());
		
		CfbsAPI cfbsDec = fileCrypt(1, pathEnc.toString());
		assertEquals("000", cfbsDec.getStrRetcd());
		assertEquals(String.format("CFBSDATA%08d", byeContent.length), cfbsDec.getStrOutFilename());
		assertArrayEquals(byeContent, Files.readAllBytes(pathDir.resolve(cfbsDec.getStrOutFilename())));
		// Exactly three files remain: the plain input, the encrypted file and the decrypted file.
		assertEquals(3, pathDir.toFile().list().length);
	}
	
	@Test
	public void macRejectsMessageNoLongerThanPrefixKeyAndMac()
	{
		CfbsAPI cfbsApi = new CfbsAPI();
		// 98 is 10 + 24 + 64, so the message has prefix, key and MAC fields but no body.
		cfbsApi.setStrMsg("X".repeat(98));
		cfbsApi.setLngLength(98);
		cfbsApi.ORG_MAC();
		assertEquals("102", cfbsApi.getStrRetcd());
	}
	
	@Test
	public void txnRejectsUnknownActionAndInvalidKey()
	{
		// Action 2 is neither encrypt (0) nor decrypt (1).
		assertEquals("102", txnCrypt(2, "CALLERKEY", "message").getStrRetcd());
		assertEquals("102", txnCrypt(0, "", "message").getStrRetcd());
		// 25 characters is one more than the 24-character key field.
		assertEquals("102", txnCrypt(0, "K".repeat(25), "message").getStrRetcd());
	}
	
	@Test
	public void fileRejectsMissingOrEmptyFileAndNameWithoutDirectory() throws Exception
	{
		assertEquals("102", fileCrypt(0, pathDir.resolve("MISSING00000000").toString()).getStrRetcd());
		Files.createFile(pathDir.resolve("EMPTY00000000"));
		assertEquals("102", fileCrypt(0, pathDir.resolve("EMPTY00000000").toString()).getStrRetcd());
		
		// This name has no parent directory, so the file is created in the working directory. The
		// finally block deletes it even if an assertion fails.
		Path pathBare = Path.of("CFBSNODIR00000000");
		Files.write(pathBare, "line\r\n".getBytes(GBK));
		try
		{
			CfbsAPI cfbsApi = fileCrypt(0, pathBare.toString());
			assertEquals("102", cfbsApi.getStrRetcd());
			// On failure no output file name is set.
			assertTrue(cfbsApi.getStrOutFilename() == null);
		}
		finally
		{
			Files.delete(pathBare);
		}
	}
}
