/*
 * Wraps 3DES encryption, SHA-256 MAC generation and gzip file handling in a field-based call
 * style. A caller fills fields through the setters, calls ORG_MAC, ORG_TXN_CRYPT or
 * ORG_FILE_CRYPT, then reads strRetcd ("000" on success, "102" on failure) and the output fields.
 * Real-time and file encryption share one two-layer scheme. Data is 3DES-encrypted with the
 * caller's key padded to 24 characters; the first 128 hex characters of that result are encrypted
 * again under a fixed class key; and a four-digit length prefix marks where the outer part ends.
 * File work goes line by line through work files beside the input, and all text is converted with
 * GBK.
 */
package talent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.Key;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Instances keep state between calls: each entry point reads fields set earlier and overwrites
 * strRetcd and the output fields, so concurrent calls on one instance overwrite each other's
 * values.
 */
public class CfbsAPI
{
	/*常量相关*/
//————————————————————————————————————————————————————————————————————————————
    private static final String CFBS_RETCD_SUC		= "000";				/*返回码：操作成功*/
    /**
     * Failure code, set on every early return and caught exception; success is written only as the
     * last step, so any earlier exit leaves this value.
     */
    private static final String CFBS_RETCD_FAL		= "102";				/*返回码：操作失败*/
    private static final int CFBS_ACTCD_ENC		= 0;					/*操作标志：加密*/
    private static final int CFBS_ACTCD_DEC		= 1;					/*操作标志：解密*/
    /**
     * Second-layer key used for the outer encryption in both real-time and file modes; padded with
     * '0' to 24 chars when shorter, then hex-encoded like the caller key.
     */
    private static final String CFBS_PUB_KEY		= "PUB_KEY_PLACEHOLDER";	/*公钥*/
    /**
     * Upper bound on the message length ORG_MAC hashes from; a longer message is cut so that 9999
     * - 64 = 9935 bytes are hashed.
     */
    private static final int CFBS_MSG_MAX_LEN	= 9999;					/*计算MAC报文最大长度*/
    /**
     * Length of the SHA-256 hex MAC (32 digest bytes, 2 hex chars each); ORG_MAC also leaves this
     * many bytes off the end of the hashed message.
     */
    private static final int CFBS_MAC_LEN		= 64;					/*MAC串长度*/
    /**
     * Character offset in strMsg where ORG_MAC reads its 24-character key.
     */
    private static final int CFBS_PREFIX_MAC_LEN	= 10;				/*计算MAC报文时前缀长度*/
    /**
     * Number of inner-ciphertext hex chars that get the outer encryption; any hex beyond this is
     * carried after the outer part unchanged.
     */
    private static final int CFBS_PREFIX_TXN_LEN	= 128;				/*前缀报文长度*/
    /**
     * Caller keys of 1 to 24 chars are padded with '0' to this length, and ORG_MAC reads this many
     * key chars.
     */
    private static final int CFBS_KEY_LEN			= 24;				/*密钥长度*/
    /**
     * Largest file size that fits the 8-digit size suffix added to output file names.
     */
    private static final long CFBS_MAX_FILE_SIZE	= 99999999L;		/*最大文件长度*/
    /**
     * Chunk size for copying bytes through the gzip streams.
     */
    private static final int CFBS_BUF_SIZE		= 1024;					/*缓冲区长度*/

	
/*成员变量相关*/
//——————————————————————————————————————————————————————————————————————————————————————
	/*公共类相关成员*/
	private boolean blnDebug;						/*是否为调试状态*/
	/*接口成员*/
	/*计算/校验mac*/
	private String 	strMsg;						/*加密报文*/
	/**
	 * Byte length ORG_MAC works with; it must exceed 98 (10 + 24 + 64) and decides how many
	 * leading bytes of strMsg are hashed.
	 */
	private long		lngLength;					/*加密报文长度*/
	/**
	 * Output of ORG_MAC: 64 uppercase hex chars, left unchanged when ORG_MAC fails.
	 */
	private String 	strMac;						/*生成MAC值*/
	/**
	 * Written by each entry point, so it reflects only the most recent call.
	 */
	private String	strRetcd;					/*返回码*/
	/*加解密接口*/
	private String 	strKey;						/*加密秘钥*/
	/**
	 * Must be 0 (encrypt) or 1 (decrypt); any other value makes ORG_TXN_CRYPT and ORG_FILE_CRYPT
	 * fail before doing any work.
	 */
	private int		intAction;					/*操作标识*/
	private String	strInMsg;					/*输入明文*/
	/**
	 * ORG_TXN_CRYPT only checks that this is positive; the data actually processed comes from
	 * strInMsg.
	 */
	private long		lngInLength;				/*输入明文长度*/
	private String	strOutMsg;					/*输出密文*/
	/**
	 * After encryption this is the character count of strOutMsg. After decryption it is the
	 * decrypted byte count, which differs from the char count when GBK multi-byte characters are
	 * present.
	 */
	private long		lngOutLength;				/*输出密文长度*/
	/*文件加解密接口*/
	private String	strInFilename;				/*输入文件名*/
	/**
	 * Set by file processing to the bare name, without directory, of the file it produced beside
	 * the input.
	 */
	private String	strOutFilename;				/*输出文件名*/
//——————————————————————————————————————————————————————————————————————————————————————
	
	
/*初始化相关函数*/
//——————————————————————————————————————————————————————————————————————————————————————
	
/*function:
//		CfbsAPI()
//param: 
//		bool_debug是否为调试状态
//remark:
//		构造函数
*/
	public CfbsAPI()
	{
		// Debug is off by default, so only ERROR lines and stack traces reach standard output.
		blnDebug = false;
	}

	public CfbsAPI(boolean bool_debug)
	{
		// With debug on, inputs and outputs, including plaintext, are printed to standard output;
		// ORG_TXN_CRYPT and ORG_FILE_CRYPT print the key only as a mask.
		blnDebug = bool_debug;
	}
//——————————————————————————————————————————————————————————————————————————————————————

	
/*get/set函数相关*/
//——————————————————————————————————————————————————————————————————————————————————————
	/*接口成员*/
	/*action*/
	/*function:
	//		getIntAction()
	//param: 
	//		void
	//remark:
	//		获取action
	*/
	public int getIntAction()
	{
		return intAction;
	}
	
/*function:
//		setIntAction()
//param: 
//		int_action
//remark:
//		设置action
*/
	public void setIntAction(int int_action)
	{
		// No check here; the value is validated only when an entry point runs.
		intAction = int_action;
	}
	
	/*length*/
	/*function:
	//		getLngLength()
	//param: 
	//		void
	//remark:
	//		获取length
	*/
	public long getLngLength()
	{
		return lngLength;
	}
	
/*function:
//		setLngLength
//param: 
//		lng_length
//remark:
//		设置length
*/
	public void setLngLength(long lng_length)
	{
		lngLength = lng_length;
	}
	
	/*infilename*/
	/*function:
	//		getStrInFilename()
	//param: 
	//		void
	//remark:
	//		获取infilename
	*/
	public String getStrInFilename()
	{
		return strInFilename;
	}
	
/*function:
//		setStrInFilename()
//param: 
//		str_in_filename
//remark:
//		设置infilename
*/
	public void setStrInFilename(String str_in_filename)
	{
		strInFilename = str_in_filename;
	}
	
	/*key*/
	/*function:
	//		getStrKey()
	//param: 
	//		void
	//remark:
	//		获取key
	*/
	public String getStrKey()
	{
		return strKey;
	}
	
/*function:
//		setStrKey()
//param: 
//		str_key
//remark:
//		设置key
*/
	public void setStrKey(String str_key)
	{
		// The key is trimmed and checked for 1 to 24 characters only when an entry point runs.
		strKey = str_key;
	}
	
	/*mac*/
	/*function:
	//		getStrMac()
	//param: 
	//		void
	//remark:
	//		获取mac
	*/
	public String getStrMac()
	{
		return strMac;
	}
	
/*function:
//		setStrMac()
//param: 
//		str_mac
//remark:
//		设置mac
*/
	public void setStrMac(String str_mac)
	{
		strMac = str_mac;
	}
	
	/*msg*/
	/*function:
	//		getStrMsg()
	//param: 
	//		void
	//remark:
	//		获取msg
	*/
	public String getStrMsg()
	{
		return strMsg;
	}
	
/*function:
//		setStrMsg()
//param: 
//		str_msg
//remark:
//		设置msg
*/
	public void setStrMsg(String str_msg)
	{
		strMsg = str_msg;
	}
	
	/*outfilename*/
	/*function:
	//		getStrOutFilename()
	//param: 
	//		void
	//remark:
	//		获取outfilename
	*/
	public String getStrOutFilename()
	{
		return strOutFilename;
	}
	
/*function:
//		setStrOutFilename()
//param: 
//		str_outfilename
//remark:
//		设置outfilename
*/
	public void setStrOutFilename(String str_outfilename)
	{
		strOutFilename = str_outfilename;
	}
	
	/*retcd*/
	/*function:
	//		getStrRetcd()
	//param: 
	//		void
	//remark:
	//		获取retcd
	*/
	public String getStrRetcd()
	{
		return strRetcd;
	}
	
/*function:
//		setStrRetcd()
//param: 
//		str_retcd
//remark:
//		设置str_retcd
*/
	public void setStrRetcd(String str_retcd)
	{
		strRetcd = str_retcd;
	}
	
	/*inlength*/
	/*function:
	//		getLngInLength()
	//param: 
	//		void
	//remark:
	//		获取inlength
	*/
	public long getLngInLength()
	{
		return lngInLength;
	}
	
/*function:
//		setLngInLength()
//param: 
//		lng_inlength
//remark:
//		设置inlength
*/
	public void setLngInLength(long lng_inlength)
	{
		lngInLength = lng_inlength;
	}
	
	/*outlength*/
	/*function:
	//		getLngOutLength()
	//param: 
	//		void
	//remark:
	//		获取outlength
	*/
	public long getLngOutLength()
	{
		return lngOutLength;
	}
	
/*function:
//		setLngOutLength()
//param: 
//		lng_outlength
//remark:
//		设置outlength
*/
	public void setLngOutLength(long lng_outlength)
	{
		lngOutLength = lng_outlength;
	}
	
	/*inmsg*/
	/*function:
	//		getStrInMsg()
	//param: 
	//		void
	//remark:
	//		获取inmsg
	*/
	public String getStrInMsg()
	{
		return strInMsg;
	}
	
/*function:
//		setStrInMsg()
//param: 
//		str_inmsg
//remark:
//		设置inmsg
*/
	public void setStrInMsg(String str_inmsg)
	{
		strInMsg = str_inmsg;
	}
	
	/*outmsg*/
	/*function:
	//		getStrOutMsg()
	//param: 
	//		void
	//remark:
	//		获取outmsg
	*/
	public String getStrOutMsg()
	{
		return strOutMsg;
	}
	
/*function:
//		setStrOutMsg()
//param: 
//		str_outmsg
//remark:
//		设置outmsg
*/
	public void setStrOutMsg(String str_outmsg)
	{
		strOutMsg = str_outmsg;
	}
//——————————————————————————————————————————————————————————————————————————————————————
	

/*辅助函数相关*/
//——————————————————————————————————————————————————————————————————————————————————————
/*function:
//		strReplace()
//param: 
//		from原元素字符串
//		to目标字符串
//		source源字符串
//remark:
//		将源串中的所有原元素字符串替换为目标字符串
*/
	private String strReplace(String from, String to, String source)
	{
		StringBuffer bf=new StringBuffer("");
		// Each char of from is a delimiter, and delimiters are returned as tokens. For a
		// single-char from, every occurrence therefore becomes its own token. For example, from "
		// ", to "0" and source "A B  C" give tokens A, ' ', B, ' ', ' ', C and the result
		// "A0B00C". An empty source yields no tokens and returns "".
		StringTokenizer st=new StringTokenizer(source, from, true);
		while(st.hasMoreTokens())
		{
			String tmp=st.nextToken();
			if(tmp.equals(from)) bf.append(to);
			else bf.append(tmp);
		}
		return bf.toString();
	}
	

/*function:
//		byte2hex()
//param: 
//		byte[] b
//remark:
//		字节码转16进制字符串
*/
	private String byte2hex(byte[] b) 
	{                                      
        // Two uppercase hex chars per byte, high nibble first, so the result is always twice the
        // input length.
        char[] cHex=new char[b.length*2];              
        for (int i=0; i<b.length; i++) 
        {     
        	// Masking after the shift removes sign extension: byte 0xA5 (-91) >> 4 is -6, and -6 &
        	// 0xF is 10, giving 'A'. The low nibble 5 gives '5', so the byte becomes "A5".
        	cHex[2*i]	= "0123456789ABCDEF".charAt( (0xF & (b[i]>>4)) );
        	cHex[2*i+1] = "0123456789ABCDEF".charAt( (b[i]&0xF) );
        }
        return new String(cHex);
     }

	
/*function:
//		hex2byte()
//param: 
//		String strHex
//remark:
//		16进制转字节码
*/
	private byte[] hex2byte(String strHex)
	{   
		try
		{
			// Odd-length input returns null instead of throwing; a null passed on to DESCrypt
			// makes the key spec or cipher throw, and DESCrypt then returns null.
			if (strHex.length()%2!=0) return null;
			byte[] bts=new byte[strHex.length()/2];  
			for (int i=0; i<bts.length; i++) 
			{         
				// Parsing as int and then casting handles values above 127: "A5" parses to 165,
				// and the cast gives -91. A non-hex pair throws, and the method returns null.
				bts[i]=(byte) Integer.parseInt(strHex.substring(2*i, 2*i+2), 16);
			}         
			return bts;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	
/*function:
//		DESCrypt()
//param: 
//		byte[] bData
//		String strHexKey
//		boolean blnEncrypt
//remark:
//		3DES加解密，blnEncrypt为true时加密，否则解密
*/
	private byte[] DESCrypt(byte[] bData, String strHexKey, boolean blnEncrypt)
	{   
		try
		{
			// The hex key is turned back into bytes; a padded 24-char ASCII key is 48 hex chars,
			// which gives 24 bytes. DESedeKeySpec uses the first 24 bytes and throws when fewer
			// are given, which ends in a null return.
			DESedeKeySpec dks = new DESedeKeySpec(hex2byte(strHexKey));
			
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
			
			Key key = keyFactory.generateSecret(dks);
			 
			// Only the algorithm name is given, so the provider's default mode and padding apply
			// to both encryption and decryption here.
			Cipher cipher = Cipher.getInstance("DESede");
			
			if (blnEncrypt)
				cipher.init(Cipher.ENCRYPT_MODE, key);
			else
				cipher.init(Cipher.DECRYPT_MODE, key);
		    
    		// Any failure, including a bad key, bad padding or null data, is printed and reported
    		// as null; every caller checks for that null.
    		return cipher.doFinal(bData);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
//——————————————————————————————————————————————————————————————————————————————————————	
	

/*接口（组织代码）相关定义*/
//——————————————————————————————————————————————————————————————————————————————————————
/*function:
//		ORG_MAC() //生成MAC值
//param: 
//		strMsg	待计算MAC报文
//		strMac	计算得到的MAC码
//remark:
//		调用前所有获取参数必须赋值
//		调用后判断strRetcd是否为CFBS_RETCD_SUC成功
*/	
	public void ORG_MAC()
	{
		byte[] 			byeContent	= null;
		String 			strHexKey	= null;
		byte[]			byeHexKey	= null;
	
		if (blnDebug)
			System.out.println("INFO: ORG_MAC()");
		
		// The length must exceed the 10-char prefix, the 24-char key and the 64-char MAC together,
		// i.e. more than 98; otherwise the call fails before strMac is touched.
		if (lngLength <= (CFBS_PREFIX_MAC_LEN + CFBS_KEY_LEN + CFBS_MAC_LEN) )
		{
			System.out.println("ERROR: lngLength = ["+lngLength+"] invalid!");
			strRetcd		= CFBS_RETCD_FAL;
			return;
		}
		
		if (blnDebug)
			System.out.println("INFO: input string = ["+lngLength+"]["+strMsg+"]");
		
		try
		{
			
			// The hashed content is the leading GBK bytes of the message without the trailing 64.
			// With lngLength 200 that is 136 bytes; with anything over 9999 it is capped at 9935.
			if (lngLength>CFBS_MSG_MAX_LEN)
			{
				byeContent = strMsg.getBytes("GBK");
				byeContent = new String(byeContent, 0, CFBS_MSG_MAX_LEN - CFBS_MAC_LEN, "GBK").getBytes("GBK");
			}
			else
			{
				byeContent = strMsg.getBytes("GBK");
				byeContent = new String(byeContent, 0, (int)lngLength - CFBS_MAC_LEN, "GBK").getBytes("GBK");
			}
			
			// The key is the 24 chars at offset 10 of strMsg, with spaces replaced by '0'; a
			// message shorter than 34 chars throws here, and the call fails.
			strHexKey = strReplace(" ", "0", strMsg.substring(CFBS_PREFIX_MAC_LEN, CFBS_PREFIX_MAC_LEN + CFBS_KEY_LEN));
			
			// The key goes into the digest as its hex text, so a 24-byte key contributes 48 ASCII
			// hex bytes.
			byeHexKey = byte2hex(strHexKey.getBytes("GBK")).getBytes("GBK");
			
			MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
			// Order matters: the MAC is SHA-256 over the hex key text followed by the content, and
			// the 32-byte digest becomes the 64-char uppercase strMac.
			messageDigest.update(byeHexKey);
			messageDigest.update(byeContent);
			strMac = byte2hex(messageDigest.digest());
			
			if (blnDebug)
			{
				System.out.println("INFO: gen mac cont = ["+byeContent.length + "]["+ new String(byeContent, "GBK") +"]");
				System.out.println("INFO: mac generated ["+strMac+"]");
			}
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			strRetcd		= CFBS_RETCD_FAL;
			return;
		}
		/*函数正常结束*/
		strRetcd	= CFBS_RETCD_SUC;
	}
	
//——————————————————————————————————————————————————————————————————————————————————————

	
/*function:
//		ORG_TXN_CRYPT() //实时交易加解密处理
//param: 
//		int intAction	加解密标识
//		String strKey	加密秘钥
//		long lngInLength	待加解密报文长度
//		String strInMsg	待加解密报文
//		long lngOutLength	加解密生成报文长度
//		String strOutMsg	加解密生成报文
//remark:
//		调用前所有获取参数必须赋值
//		调用后判断strRetcd是否为CFBS_RETCD_SUC成功
*/	
	public void ORG_TXN_CRYPT()
	{
		String 			strHexKey	= null;
		String 			strPubKey	= null;
		byte[]			byeData		= null;
		byte[]			byeData128	= null;
		byte[]			byeDataTmp	= null;
		int				intLoop		= 0;
		int 			intFixLen	= 0;
		
		if (blnDebug)
			System.out.println("INFO: ORG_TXN_CRYPT()");
		
		// Action, length and key are checked before any crypto, so a bad call fails with 102 and
		// leaves strOutMsg and lngOutLength unchanged.
		if ( (intAction != CFBS_ACTCD_ENC) && (intAction != CFBS_ACTCD_DEC) )
		{
			System.out.println("ERROR: unknown action ["+intAction+"]!");
			strRetcd		= CFBS_RETCD_FAL;
			return;
		}
		
		if (lngInLength <= 0)
		{
			System.out.println("ERROR: lngInLength = ["+lngInLength+"] invalid!");
			strRetcd		= CFBS_RETCD_FAL;
			return;
		}
		
		/*校验key有效性*/
		strHexKey = strKey.trim();
		// Length is checked after trimming, and only 1 to 24 chars pass. A null strKey throws on
		// the trim above; that trim is outside the try, so the exception reaches the caller.
		if  ((strHexKey.length() == 0) || (strHexKey.length() > CFBS_KEY_LEN))
		{
			System.out.println("ERROR: key [******] is invalid!");
			strRetcd		= CFBS_RETCD_FAL;
			return;
		}
		
		if (blnDebug)
		{
			System.out.println("INFO: input key = [******]");
			System.out.println("INFO: input action = ["+intAction+"]");
			System.out.println("INFO: input string = ["+lngInLength+"] [" + strInMsg+"]");
		}
		
		try
		{
			/*密钥规整到24位*/
			intFixLen = CFBS_KEY_LEN - strHexKey.length();
			// Pads the key on the right with '0': "abc" becomes "abc" plus 21 zeros. Its GBK bytes
			// are then hex-encoded (48 chars for an ASCII key), since DESCrypt takes a hex key.
			for (intLoop = 0; intLoop < intFixLen; intLoop++)
			{
				strHexKey = strHexKey + "0";
			}
			
			strHexKey = byte2hex(strHexKey.getBytes("GBK"));
			
			strPubKey = CFBS_PUB_KEY;
			// The class key gets the same padding and encoding; when it already has 24 or more
			// chars, intFixLen is zero or negative and the loop adds nothing.
			intFixLen = CFBS_KEY_LEN - strPubKey.length();
			for (intLoop = 0; intLoop < intFixLen; intLoop++)
			{
				strPubKey = strPubKey + "0";
			}
			
			strPubKey = byte2hex(strPubKey.getBytes("GBK"));
			
			if (intAction == CFBS_ACTCD_ENC)
			{
				// Inner layer: the plaintext's GBK bytes are encrypted with the caller key.
				byeData = DESCrypt(strInMsg.getBytes("GBK"), strHexKey, true);
				
				if (byeData == null)
				{
					System.out.println("ERROR: encrypt real-time message failed 1!");
					strRetcd		= CFBS_RETCD_FAL;
					return;
				}
				
				// The outer layer works on the hex text of the inner ciphertext, not on its raw
				// bytes.
				byeDataTmp = byte2hex(byeData).getBytes("GBK");
				
				// Short case: the whole hex text is at most 128 chars, so all of it gets the outer
				// encryption, and the output is the 4-digit length of the outer hex followed by
				// that hex. For example, a 40-byte outer result gives "0080" plus 80 hex chars.
				if (byeDataTmp.length <= CFBS_PREFIX_TXN_LEN)
				{
					byeData128 = DESCrypt(byeDataTmp, strPubKey, true);
					if (byeData128 == null)
					{
						System.out.println("ERROR: encrypt real-time message failed 2!");
						strRetcd		= CFBS_RETCD_FAL;
						return;
					}

					DecimalFormat df = new DecimalFormat("0000");
					strOutMsg = df.format(byte2hex(byeData128).length()) + byte2hex(byeData128);
					lngOutLength = strOutMsg.length();
				}
				else
				{
					// Long case: only the first 128 hex chars are encrypted again. The output is
					// the 4-digit outer hex length, the outer hex, then the rest of the inner hex
					// as is; for example, 200 inner hex chars leave 72 chars at the end.
					byeData128 = DESCrypt(byte2hex(byeData).substring(0, CFBS_PREFIX_TXN_LEN).getBytes("GBK"), strPubKey, true);
					if (byeData128 == null)
					{
						System.out.println("ERROR: encrypt real-time message failed 3!");
						strRetcd		= CFBS_RETCD_FAL;
						return;
					}
					String strTmp = byte2hex(byeData128) + byte2hex(byeData).substring(CFBS_PREFIX_TXN_LEN);
					DecimalFormat df = new DecimalFormat("0000");
					strOutMsg = df.format(byte2hex(byeData128).length()) + strTmp;
					lngOutLength = strOutMsg.length();
				}
			}
			else
			{
				String strTmp = null;
				// The first 4 chars give the outer hex length; a non-numeric prefix or a message
				// under 4 chars throws, and the call fails with 102.
				int intPrefixLen = Integer.parseInt(strInMsg.substring(0, 4));
				
				/*前缀长度等于剩余报文长度时，整段均为公钥加密部分*/
				if (intPrefixLen == strInMsg.getBytes("GBK").length - 4)
				{
					// The whole remainder is outer hex, matching the short encryption case; the
					// text is hex, so its GBK byte count equals its char count.
					byeData128 = DESCrypt(hex2byte(strInMsg.substring(4)), strPubKey, false);
					if (byeData128 == null)
					{
						System.out.println("ERROR: decrypt real-time message failed 1!");
						strRetcd		= CFBS_RETCD_FAL;
						return;
					}
					strTmp = new String(byeData128, "GBK");
				}
				else
				{
					// Otherwise chars 4 to prefix+4 are the outer part, and the rest is inner hex
					// carried as is. Decrypting the outer part restores the first 128 inner hex
					// chars, and the rest is appended to them.
					byeData128 = DESCrypt(hex2byte(strInMsg.substring(4, intPrefixLen + 4)), strPubKey, false);
					if (byeData128 == null)
					{
						System.out.println("ERROR: decrypt real-time message failed 2!");
						strRetcd		= CFBS_RETCD_FAL;
						return;
					}
					strTmp = new String(byeData128, "GBK") + strInMsg.substring(intPrefixLen + 4);
				}
				
				// The rebuilt hex text becomes the inner ciphertext again and is decrypted with
				// the caller key to get the GBK plaintext.
				byeData = DESCrypt(hex2byte(strTmp), strHexKey, false);
				if (byeData == null)
				{
					System.out.println("ERROR: decrypt real-time message failed 3!");
					strRetcd		= CFBS_RETCD_FAL;
					return;
				}
				strOutMsg = new String(byeData, "GBK");
				lngOutLength = byeData.length;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			strRetcd		= CFBS_RETCD_FAL;
			return;
		}
		
		if (blnDebug)
			System.out.println("INFO: crypt succeeded ["+lngOutLength+"] ["+strOutMsg+"]");
		
		/*函数正常结束*/
		strRetcd	= CFBS_RETCD_SUC;
	}
//——————————————————————————————————————————————————————————————————————————————————————
	
	
/*function:
//		ORG_FILE_CRYPT() //批量文件加解密处理
//param: 
//		int intAction	加解密标识
//		String strKey	加密秘钥
//		String strInFilename	待加解密文件名
//		String strOutFilename	加解密生成文件名
//remark:
//		调用前所有获取参数必须赋值
//		调用后判断strRetcd是否为CFBS_RETCD_SUC成功
*/	
	public void ORG_FILE_CRYPT()
	{
		String 			strLocKey	= null;
		File 			fInFile		= null;
		
		if (blnDebug)
			System.out.println("INFO: ORG_FILE_CRYPT()");
		
		// Checks shared by both directions run here; the helpers go straight to work and rely on
		// an existing, non-empty input and a valid key.
		if ( (intAction != CFBS_ACTCD_ENC) && (intAction != CFBS_ACTCD_DEC) )
		{
			System.out.println("ERROR: unknown action ["+intAction+"]!");
			strRetcd		= CFBS_RETCD_FAL;
			return;
		}
		
		/*校验key有效性*/
		strLocKey = strKey.trim();
		// The trimmed key is only validated here; fileEncrypt and fileDecrypt trim and pad strKey
		// again themselves.
		if  ((strLocKey.length() == 0) || (strLocKey.length() > CFBS_KEY_LEN))
		{
			System.out.println("ERROR: key [******] is invalid!");
			strRetcd		= CFBS_RETCD_FAL;
			return;
		}
		
		// A null strInFilename makes the File constructor throw out of this method, since no try
		// surrounds it.
		fInFile = new File(strInFilename);
		if (!fInFile.exists())
		{
			System.out.println("ERROR: file ["+ strInFilename +"] not exist!");
			strRetcd		= CFBS_RETCD_FAL;
			return;
		}
		
		if (fInFile.length() == 0)
		{
			System.out.println("ERROR: file ["+ strInFilename +"] is empty!");
			strRetcd		= CFBS_RETCD_FAL;
			return;
		}
		
		if (blnDebug)
		{
			System.out.println("INFO: input key = [******]");
			System.out.println("INFO: input action = ["+intAction+"]");
			System.out.println("INFO: input file = [" + strInFilename+"]");
		}
		
		// The helper sets strRetcd on each path it takes, so the debug line after it reports the
		// output name only on success.
		if (intAction == CFBS_ACTCD_ENC)
			fileEncrypt();
		else
			fileDecrypt();
		
		if (blnDebug && CFBS_RETCD_SUC.equals(strRetcd))
			System.out.println("INFO: ouput file = ["+strOutFilename+"]");
		
		return;
	}
//——————————————————————————————————————————————————————————————————————————————————————	

	
/*function:
//		fileEncrypt() //批量加密函数
//param: 
//		
//remark:
//		与ORG_FILE_CRYPT同步修改
*/	
	private void fileEncrypt()
	{
		String 			strHexKey	= null;
		String 			strPubKey	= null;
		String			strTmpFileName	= null;
		String			strZipFileName	= null;
		String			strOutFileName	= null;
		String			strFileName		= null;
		String			strFilePath		= null;
		String			strLine			= null;
		String			strData			= null;
		byte[]			byeData			= null;
		byte[]			byeData128		= null;
		byte[]			byeLineEnd		= {0x0D, 0x0A};
		int				intIndex		= 0;
		int				intLoop			= 0;
		int 			intFixLen		= 0;
		File 			fTmpFile		= null;
		File 			fZipFile		= null;
		File 			fOutFile		= null;
		
		try
		{
			/*密钥规整到24位*/
			strHexKey = strKey.trim();
			intFixLen = CFBS_KEY_LEN - strHexKey.length();
			for (intLoop = 0; intLoop < intFixLen; intLoop++)
			{
				strHexKey = strHexKey + "0";
			}
			
			strHexKey = byte2hex(strHexKey.getBytes("GBK"));
			
			strPubKey = CFBS_PUB_KEY;
			intFixLen = CFBS_KEY_LEN - strPubKey.length();
			for (intLoop = 0; intLoop < intFixLen; intLoop++)
			{
				strPubKey = strPubKey + "0";
			}
			
			strPubKey = byte2hex(strPubKey.getBytes("GBK"));
			
			// The path is split at the last backslash, else at the last slash. An index of 0 or -1
			// counts as no directory, so a name with no separator, or whose only separator is its
			// first char, fails.
			intIndex = strInFilename.lastIndexOf("\\");
			if ( intIndex <= 0 )
			{
				intIndex = strInFilename.lastIndexOf("/");
				if ( intIndex <= 0 )
				{
					System.out.println("ERROR: file ["+ strInFilename +"] not include path!");
					strRetcd		= CFBS_RETCD_FAL;
					return;
				}
			}
			
			strFileName = strInFilename.substring(intIndex + 1);
			strFilePath = strInFilename.substring(0, intIndex);
			
			// Work files are made beside the input: name.tmp holds the encrypted lines, then
			// name.tmp.gz holds the compressed copy; existing ones are replaced.
			strTmpFileName = strFileName + ".tmp";
			fTmpFile = new File(strFilePath, strTmpFileName);
			if (fTmpFile.exists())
					fTmpFile.delete();
			fTmpFile.createNewFile();
			
			InputStream isInFile = new FileInputStream(strInFilename);
			BufferedReader brInFile = new BufferedReader(new InputStreamReader(isInFile, "GBK"));
			OutputStream osTmpFile = new FileOutputStream(fTmpFile.getAbsolutePath());
			// readLine strips line ends, so each line is encrypted alone, and the temp file always
			// uses CRLF whatever the input used.
			strLine = brInFile.readLine();
			while ( strLine != null )
	        {
	        	// Each line goes through the same two layers as ORG_TXN_CRYPT, giving one
	        	// prefix-plus-hex record per line.
	        	byeData = DESCrypt(strLine.getBytes("GBK"), strHexKey, true);
				
				if (byeData == null)
				{
					System.out.println("ERROR: encrypt file data failed 1!");
					// Failure paths close all three streams before deleting the partial temp file.
					osTmpFile.close();
					brInFile.close();
					isInFile.close();
					fTmpFile.delete();
					strRetcd		= CFBS_RETCD_FAL;
					return;
				}
				
				if (byte2hex(byeData).length() <= CFBS_PREFIX_TXN_LEN)
				{
					byeData128 = DESCrypt(byte2hex(byeData).getBytes("GBK"), strPubKey, true);
					if (byeData128 == null)
					{
						System.out.println("ERROR: encrypt file data failed 2!");
						osTmpFile.close();
						brInFile.close();
						isInFile.close();
						fTmpFile.delete();
						strRetcd		= CFBS_RETCD_FAL;
						return;
					}

					DecimalFormat df = new DecimalFormat("0000");
					strData = df.format(byte2hex(byeData128).length()) + byte2hex(byeData128);
				}
				else
				{
					byeData128 = DESCrypt(byte2hex(byeData).substring(0, CFBS_PREFIX_TXN_LEN).getBytes("GBK"), strPubKey, true);
					if (byeData128 == null)
					{
						System.out.println("ERROR: encrypt file data failed 3!");
						osTmpFile.close();
						brInFile.close();
						isInFile.close();
						fTmpFile.delete();
						strRetcd		= CFBS_RETCD_FAL;
						return;
					}
					String strTmp = byte2hex(byeData128) + byte2hex(byeData).substring(CFBS_PREFIX_TXN_LEN);
					DecimalFormat df = new DecimalFormat("0000");
					strData = df.format(byte2hex(byeData128).length()) + strTmp;
				}
				osTmpFile.write(strData.getBytes("GBK"));
				osTmpFile.write(byeLineEnd);
				strLine = brInFile.readLine();
			}
			osTmpFile.close();
			brInFile.close();
			isInFile.close();
			
			
			strZipFileName = strTmpFileName + ".gz";
			fZipFile = new File(strFilePath, strZipFileName);
			if (fZipFile.exists())
					fZipFile.delete();
			fZipFile.createNewFile();
			
			FileInputStream fileInputStream = new FileInputStream(fTmpFile.getAbsolutePath());
			FileOutputStream fileOutputStream = new FileOutputStream(fZipFile.getAbsolutePath());

			GZIPOutputStream gzipOutputStream = new GZIPOutputStream(fileOutputStream);
			byte[] byeBuf = new byte[CFBS_BUF_SIZE];
			int intNumber;
			
			// Copies the temp file through gzip in 1024-byte chunks; the gzip stream is closed,
			// writing its trailer, before the compressed size is read below.
			while ((intNumber = fileInputStream.read(byeBuf)) != -1)
			{
				gzipOutputStream.write(byeBuf, 0, intNumber);
			}

			gzipOutputStream.close();
			fileOutputStream.close();
			fileInputStream.close();
			
			fTmpFile.delete();
			
			// The output name drops the last 8 chars of the input name and appends the gz size
			// zero-padded to 8 digits: input "ABCD00001234" with a 5678-byte result gives
			// "ABCD00005678". A name under 8 chars throws, and the call fails.
			strOutFileName = strFileName.substring(0, strFileName.length() - 8);
			
			// A size over 99999999 would need 9 digits, so the compressed file is removed and the
			// call fails.
			if (fZipFile.length() > CFBS_MAX_FILE_SIZE)
			{
				System.out.println("ERROR: file size [" + fZipFile.length() +"] overflow");
				fZipFile.delete();
				strRetcd		= CFBS_RETCD_FAL;
				return;
			}
			
			intFixLen = 8 - (String.valueOf(fZipFile.length())).length();
			for (intLoop = 0; intLoop < intFixLen; intLoop++)
			{
				strOutFileName = strOutFileName + "0";
			}
			strOutFileName = strOutFileName + String.valueOf(fZipFile.length());
			
			// An existing file with the output name is deleted before the rename; strOutFilename
			// gets the bare name, without the directory.
			fOutFile = new File(strFilePath, strOutFileName);
			if (fOutFile.exists())
					fOutFile.delete();
			fZipFile.renameTo(fOutFile);
			strOutFilename = strOutFileName;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			strRetcd		= CFBS_RETCD_FAL;
			return;
		}
		
		/*函数正常结束*/
		strRetcd	= CFBS_RETCD_SUC;
	}
//——————————————————————————————————————————————————————————————————————————————————————
	
	
/*function:
//		fileDecrypt() //批量解密函数
//param: 
//		
//remark:
//		与ORG_FILE_CRYPT同步修改
*/	
	private void fileDecrypt()
	{
		String 			strHexKey	= null;
		String 			strPubKey	= null;
		String			strTmpFileName	= null;
		String			strZipFileName	= null;
		String			strOutFileName	= null;
		String			strFileName		= null;
		String			strFilePath		= null;
		String			strLine			= null;
		String			strData			= null;
		byte[]			byeData			= null;
		byte[]			byeData128		= null;
		byte[]			byeLineEnd		= {0x0D, 0x0A};
		int				intIndex		= 0;
		int				intLoop			= 0;
		int 			intFixLen		= 0;
		File 			fTmpFile		= null;
		File 			fZipFile		= null;
		File 			fOutFile		= null;
		
		try
		{
			/*密钥规整到24位*/
			strHexKey = strKey.trim();
			intFixLen = CFBS_KEY_LEN - strHexKey.length();
			for (intLoop = 0; intLoop < intFixLen; intLoop++)
			{
				strHexKey = strHexKey + "0";
			}
			
			strHexKey = byte2hex(strHexKey.getBytes("GBK"));
			
			strPubKey = CFBS_PUB_KEY;
			intFixLen = CFBS_KEY_LEN - strPubKey.length();
			for (intLoop = 0; intLoop < intFixLen; intLoop++)
			{
				strPubKey = strPubKey + "0";
			}
			
			strPubKey = byte2hex(strPubKey.getBytes("GBK"));
			
			intIndex = strInFilename.lastIndexOf("\\");
			if ( intIndex <= 0 )
			{
				intIndex = strInFilename.lastIndexOf("/");
				if ( intIndex <= 0 )
				{
					System.out.println("ERROR: file ["+ strInFilename +"] not include path!");
					strRetcd		= CFBS_RETCD_FAL;
					return;
				}
			}
			
			strFileName = strInFilename.substring(intIndex + 1);
			strFilePath = strInFilename.substring(0, intIndex);
			
			// Steps run in reverse order: the gzip input is first expanded into name.ugz, then its
			// lines are decrypted into name.tmp.
			strZipFileName = strFileName + ".ugz";
			fZipFile = new File(strFilePath, strZipFileName);
			if (fZipFile.exists())
					fZipFile.delete();
			fZipFile.createNewFile();
			
			FileInputStream fileInputStream = new FileInputStream(strInFilename);
			// An input that is not gzip data throws here or while reading, and the call fails with
			// 102.
			GZIPInputStream gzipInputStream = new GZIPInputStream(fileInputStream);

			FileOutputStream fileOutputStream = new FileOutputStream(fZipFile.getAbsolutePath());

			byte[] byeBuf = new byte[CFBS_BUF_SIZE];
			int intNumber;

			while ((intNumber = gzipInputStream.read(byeBuf, 0, byeBuf.length)) != -1)
			{
				fileOutputStream.write(byeBuf, 0, intNumber);
			}

			gzipInputStream.close();
			fileOutputStream.close();
			fileInputStream.close();

			
			strTmpFileName = strFileName + ".tmp";
			fTmpFile = new File(strFilePath, strTmpFileName);
			if (fTmpFile.exists())
					fTmpFile.delete();
			fTmpFile.createNewFile();
		
			InputStream isInFile = new FileInputStream(fZipFile.getAbsolutePath());
			BufferedReader brInFile = new BufferedReader(new InputStreamReader(isInFile, "GBK"));
			OutputStream osTmpFile = new FileOutputStream(fTmpFile.getAbsolutePath());
			strLine = brInFile.readLine();
			while ( strLine != null )
	        {
				String strTmp = null;
				// Each line must start with the 4-digit outer length written by fileEncrypt; a
				// line under 4 chars, such as an empty line, throws and fails the whole file.
				int intPrefixLen = Integer.parseInt(strLine.substring(0, 4));
				
				/*前缀长度等于剩余报文长度时，整段均为公钥加密部分*/
				if (intPrefixLen == strLine.getBytes("GBK").length - 4)
				{
					byeData128 = DESCrypt(hex2byte(strLine.substring(4)), strPubKey, false);
					if (byeData128 == null)
					{
						System.out.println("ERROR: decrypt file data failed 1!");
						osTmpFile.close();
						brInFile.close();
						isInFile.close();
						// Failures at this stage remove both work files.
						fZipFile.delete();
						fTmpFile.delete();
						strRetcd		= CFBS_RETCD_FAL;
						return;
					}
					strTmp = new String(byeData128, "GBK");
				}
				else
				{
					// Same split as in ORG_TXN_CRYPT decryption: the outer part restores the first
					// 128 inner hex chars, and the rest of the line follows them.
					byeData128 = DESCrypt(hex2byte(strLine.substring(4, intPrefixLen + 4)), strPubKey, false);
					if (byeData128 == null)
					{
						System.out.println("ERROR: decrypt file data failed 2!");
						osTmpFile.close();
						brInFile.close();
						isInFile.close();
						fZipFile.delete();
						fTmpFile.delete();
						strRetcd		= CFBS_RETCD_FAL;
						return;
					}
					strTmp = new String(byeData128, "GBK") + strLine.substring(intPrefixLen + 4);
				}
				
				byeData = DESCrypt(hex2byte(strTmp), strHexKey, false);
				if (byeData == null)
				{
					System.out.println("ERROR: decrypt file data failed!");
					osTmpFile.close();
					brInFile.close();
					isInFile.close();
					fZipFile.delete();
					fTmpFile.delete();
					strRetcd		= CFBS_RETCD_FAL;
					return;
				}
				// Decrypted text is written back as GBK, with CRLF after every line, including the
				// last.
				strData = new String(byeData, "GBK");
				osTmpFile.write(strData.getBytes("GBK"));
				osTmpFile.write(byeLineEnd);
				strLine = brInFile.readLine();
			}
			osTmpFile.close();
			brInFile.close();
			isInFile.close();
			
			// The expanded copy is no longer needed once all lines are decrypted.
			fZipFile.delete();
			
			if (fTmpFile.length() > CFBS_MAX_FILE_SIZE)
			{
				System.out.println("ERROR: file size [" + fTmpFile.length() +"] overflow");
				fTmpFile.delete();
				strRetcd		= CFBS_RETCD_FAL;
				return;
			}
			
			// Naming matches fileEncrypt, but the suffix is the size of the decrypted file: a
			// 1234-byte result from "ABCD00005678" gives "ABCD00001234".
			strOutFileName = strFileName.substring(0, strFileName.length() - 8);
			
			intFixLen = 8 - (String.valueOf(fTmpFile.length())).length();
			for (intLoop = 0; intLoop < intFixLen; intLoop++)
			{
				strOutFileName = strOutFileName + "0";
			}
			strOutFileName = strOutFileName + String.valueOf(fTmpFile.length());
			
			fOutFile = new File(strFilePath, strOutFileName);
			if (fOutFile.exists())
					fOutFile.delete();
			fTmpFile.renameTo(fOutFile);
			strOutFilename = strOutFileName;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			strRetcd		= CFBS_RETCD_FAL;
			return;
		}
		
		/*函数正常结束*/
		strRetcd	= CFBS_RETCD_SUC;
	}
//——————————————————————————————————————————————————————————————————————————————————————
	
}
