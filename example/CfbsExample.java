/*
 * Runs one CfbsAPI instance through three steps in order: it computes a MAC, encrypts a real-time
 * message and decrypts it back, then encrypts a file and decrypts the file that encryption
 * produced. Each step sets its inputs, calls the operation, and prints the return code and the
 * result.
 */
import java.io.File;

import talent.CfbsAPI;

/*function:
//		CfbsExample
//param: 
//		args[0]	加密秘钥
//		args[1]	报文（10位前缀 + 24位密钥域 + 报文体 + 64位MAC域）
//		args[2]	文件名（含路径，以8位长度域结尾）
//remark:
//		调用方示例：依次调用ORG_MAC、ORG_TXN_CRYPT加解密、ORG_FILE_CRYPT加解密
//		运行：java -cp target/classes example/CfbsExample.java <key> <message> <file>
*/
public class CfbsExample
{
	public static void main(String[] args) throws Exception
	{
		String 	strKey		= args[0];
		String 	strMsg		= args[1];
		String	strInFile	= args[2];
		CfbsAPI	cfbsApi		= new CfbsAPI(false);
		
		/*计算MAC*/
		cfbsApi.setStrMsg(strMsg);
		// The length is given in GBK bytes, not characters, so Chinese text in the message is
		// counted correctly.
		cfbsApi.setLngLength(strMsg.getBytes("GBK").length);
		cfbsApi.ORG_MAC();
		System.out.println("ORG_MAC " + cfbsApi.getStrRetcd() + " " + cfbsApi.getStrMac());
		
		/*实时报文加密，再解密*/
		cfbsApi.setStrKey(strKey);
		cfbsApi.setIntAction(0);
		cfbsApi.setStrInMsg(strMsg);
		cfbsApi.setLngInLength(strMsg.getBytes("GBK").length);
		cfbsApi.ORG_TXN_CRYPT();
		System.out.println("ORG_TXN_CRYPT " + cfbsApi.getStrRetcd() + " " + cfbsApi.getStrOutMsg());
		
		cfbsApi.setIntAction(1);
		// Decryption takes the ciphertext and its output length from the encryption call on the
		// same instance.
		cfbsApi.setStrInMsg(cfbsApi.getStrOutMsg());
		cfbsApi.setLngInLength(cfbsApi.getLngOutLength());
		cfbsApi.ORG_TXN_CRYPT();
		System.out.println("ORG_TXN_CRYPT " + cfbsApi.getStrRetcd() + " " + cfbsApi.getStrOutMsg());
		
		/*批量文件加密，再解密其生成的文件*/
		cfbsApi.setIntAction(0);
		cfbsApi.setStrInFilename(strInFile);
		cfbsApi.ORG_FILE_CRYPT();
		System.out.println("ORG_FILE_CRYPT " + cfbsApi.getStrRetcd() + " " + cfbsApi.getStrOutFilename());
		
		cfbsApi.setIntAction(1);
		// The output name is a bare file name, so it is resolved against the input file's
		// directory.
		cfbsApi.setStrInFilename(new File(new File(strInFile).getParentFile(), String.valueOf(cfbsApi.getStrOutFilename())).getPath());
		cfbsApi.ORG_FILE_CRYPT();
		System.out.println("ORG_FILE_CRYPT " + cfbsApi.getStrRetcd() + " " + cfbsApi.getStrOutFilename());
	}
}
