/*
 * Encrypts and decrypts strings with a DES-family cipher whose algorithm name, transformation,
 * charset and two keys are built by first() from fixed character positions in BaseString and
 * cached in static fields. Every encrypt and decrypt method calls first() before touching those
 * fields. Optionally only the first encStringLength characters are encrypted, giving upper-case
 * hex ciphertext, then StrSplit, then the remaining plaintext unchanged. decrypt tries the
 * IV-based mode and falls back to decryptOld, and every failure returns "" instead of throwing.
 */
package com.veltavex.ArticleShow_Joke;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class JMJM {
    /**
     * first() picks single characters from this string by index, so editing or reordering any
     * character changes the derived names and keys, and text encrypted before the change no longer
     * decrypts.
     */
    protected static final String BaseString = "|#a$Fv%z1&tx-'3(sm)K*+2cETY4K,Gn39p}5rcT~Q-08q.dXe(/gj2fD:k6;ybFu<E=>?Sh@8lSiA[w9o]U^_`b{BC:?TUI(*kji{eRgP";
    /**
     * Hex ciphertext holds only 0-9 and A-F, so the first occurrence of this separator in an
     * encrypted value is always the boundary between ciphertext and clear remainder.
     */
    public static final String StrSplit = "~`|`~";
    protected static final int encLength = 10;
    
    /**
     * An empty string marks a value as not yet derived; first() fills each of these once, and
     * later calls reuse the cached value.
     */
    private static String password = "";
    private static String charsetName = "";
    private static String algorithm = "";
    private static String cipherinstance = "";
    private static String newPassword = "";
    
    /**
     * 加密（默认不分段）
     * @param content 明文
     * @return 密文
     */
    protected static String encryptOld(String content) {
        // With Integer.MAX_VALUE as the limit no string is ever longer, so the whole text is
        // encrypted and no StrSplit is appended.
        return encryptOld(content, Integer.MAX_VALUE);
    }
    
    /**
     * 加密
     */
    protected static String encryptOld(String content, int encStringLength) {
    	
    	first();
    	
    	boolean partEnc = false;
    	
        try {
        	String TheRest = "";
        	// Example: "abcdefghijkl" with limit 10 encrypts "abcdefghij" and appends StrSplit
        	// plus "kl" in clear; a null content throws here, inside the try, and yields "".
        	if (content.length() > encStringLength) {
        		partEnc = true;
        		TheRest = content.substring(encStringLength, content.length());
        		content = content.substring(0, encStringLength);
        	}
        	
            SecureRandom sr = new SecureRandom();
            // Old mode keys from password only, with no IV; decryptOld must derive the key the
            // same way or old values cannot be read back.
            DESKeySpec dks = new DESKeySpec(password.getBytes(charsetName));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algorithm);
            SecretKey key = keyFactory.generateSecret(dks);
            
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.ENCRYPT_MODE, key, sr);

            byte data[] = content.getBytes(charsetName);
            byte encryptedData[] = cipher.doFinal(data);

            // Each byte becomes two hex characters, so the output is twice the ciphertext length.
            String s = parseByte2HexStr(encryptedData);
            
            if (partEnc) {
            	s += StrSplit + TheRest;
            }
            
            return s;
        } 
        catch(Exception e)
        {
            // Bad charset, key or cipher errors all collapse to "", so callers cannot tell a
            // failure from empty input.
            return "";
        }
    }
    
    /**
     * 解密
     */
    protected static String decryptOld(String content) {
    	
    	first();
    	
    	boolean partEnc = false;
    	
        try {
        	
        	String TheRest = "";
        	// Splits at the first StrSplit; whatever follows it was never encrypted and is
        	// appended back verbatim after decryption.
        	if (content.contains(StrSplit)) {
        		partEnc = true;
        		TheRest = content.substring(content.indexOf(StrSplit) + StrSplit.length(), content.length());
        		content = content.substring(0, content.indexOf(StrSplit));
        	}
        	
        	SecureRandom sr = new SecureRandom();
            DESKeySpec dks = new DESKeySpec(password.getBytes(charsetName));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algorithm);
            SecretKey key = keyFactory.generateSecret(dks);
            
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.DECRYPT_MODE, key, sr);
            
            byte[] decryptedData = cipher.doFinal(parseHexStr2Byte(content));
            // new String(byte[]) decodes with the platform default charset, not charsetName.
            String r = new String(decryptedData);
            
            if (partEnc) {
            	r += TheRest;
            }            
            
            return r;
        }
        catch(Exception e) {
            // Last resort for decrypt: when old-mode decryption also fails the caller gets "".
            return "";
        }
    }
    
    /**
     * 二进制数据转化为16进制字符串
     */
    protected static String parseByte2HexStr(byte buf[]) {
        StringBuffer sb = new StringBuffer();
        for (int i=0;i<buf.length;i++) {
            // Masking with 0xFF maps the signed byte to 0..255; byte -1 gives "ff" and byte 10
            // gives "a", padded below to "0A".
            String hex = Integer.toHexString(buf[i] & 0xFF);
            if (hex.length() == 1) {
                hex = "0" + hex;
            }
            sb.append(hex.toUpperCase());
        }
        return sb.toString();
    }
    
    /**
     * 十六进制字符串转化为二进制数据
     */
    protected static byte[] parseHexStr2Byte(String hexStr) {
        byte[] result = null;
        // Length is halved with truncation, so an odd-length string drops its last character, e.g.
        // "0A1" gives one byte 0x0A; any non-hex character throws NumberFormatException.
        if (hexStr.length() < 1) return null;
        result = new byte[hexStr.length()/2];
        for (int i = 0; i < hexStr.length()/2; i++) {            
        	int high = Integer.parseInt(hexStr.substring(i*2,i*2+1),16);
            int low = Integer.parseInt(hexStr.substring(i*2+1,i*2+2),16);
            // Example: "FF" gives high 15 and low 15, so 15*16+15 = 255, which the cast turns into
            // byte -1.
            result[i] = (byte) (high * 16 + low);
        }
        return result;
    }
    
    /**
     * 翻转字节序
     */
    protected static byte[] reverseByte(byte[] b) {
        byte[] b2 = new byte[b.length];
        // Copies b into a new array in reverse order, so b[0] ends up at the last index.
        for (int i = b.length-1, j = 0; i >= 0; i--, j++) {
        	b2[i] = b[j];
        }
        byte[] b3 = b2;
        for (int n = 0, m = b2.length-1; n > b2.length; n += 2) {
        	b3[n] = b2[m];
            m = m - 2;
        }
        return b2;
    }
    
    /**
     * 加密
     */
    protected static String encrypt(String content, int encStringLength) {
    	
    	first();
    	
    	boolean partEnc = false;
    	
        try{
        	String TheRest = "";
        	if (content.length() > encStringLength) {
        		partEnc = true;
        		TheRest = content.substring(encStringLength, content.length());
        		content = content.substring(0, encStringLength);
        	}
        	
	        // New mode uses the full transformation in cipherinstance and takes the IV from the
	        // same newPassword bytes as the key; decrypt must build key and IV identically.
	        Cipher cipher = Cipher.getInstance(cipherinstance);
	        DESKeySpec desKeySpec = new DESKeySpec(newPassword.getBytes(charsetName));
	        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algorithm);
	        SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
	        IvParameterSpec iv = new IvParameterSpec(newPassword.getBytes(charsetName));
	        cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);

	        String s = parseByte2HexStr(cipher.doFinal(content.getBytes(charsetName))).toUpperCase();
	        
	        if (partEnc) {
	    		s += StrSplit + TheRest;
	    	} 
	        
	        return s;
        } 
        catch(Exception e) {
        	return  "";
        }       
    }
    
    /**
     * Public entry point that encrypts the whole string.
     */
    public static String encrypt(String content) {
    	return encrypt(content, Integer.MAX_VALUE);
    }
    
    /**
     * 解密（失败时按旧方式解密）
     */
    protected static String decrypt(String content) {
    	
    	// Keeps the unsplit text so the fallback to decryptOld can do its own StrSplit parsing
    	// from the start.
    	String originalContent = content;
    	
    	first();
    	
    	boolean partEnc = false;
    	
        try{
        	
        	String TheRest = "";
        	if (content.contains(StrSplit)) {
        		partEnc = true;
        		TheRest = content.substring(content.indexOf(StrSplit) + StrSplit.length(), content.length());
        		content = content.substring(0, content.indexOf(StrSplit));
        	}
        	
	        byte[] bytesrc = parseHexStr2Byte(content);
	
	        Cipher cipher = Cipher.getInstance(cipherinstance);
	        DESKeySpec desKeySpec = new DESKeySpec(newPassword.getBytes(charsetName));
	        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algorithm);
	        
	        SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
	        IvParameterSpec iv = new IvParameterSpec(newPassword.getBytes(charsetName));
	        cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
	        
	        byte[] retByte = cipher.doFinal(bytesrc);
	
	        String r = new String(retByte);
	        
	        if (partEnc) {
	        	r += TheRest;
	        }
	        
	        return r;
        } 
        catch(Exception e) {
        	// Any failure in the new mode, such as a padding error on old-format ciphertext or bad
        	// hex, retries with decryptOld, which returns "" if it fails too.
        	return decryptOld(originalContent);
        }        		
    }
    
    /**
     * Builds each value only while it is still "", so repeated calls are cheap; algorithm must be
     * built before cipherinstance, which starts with it, and every index must stay below
     * BaseString's length.
     */
    static void first() {
    	if (password.equals("")) {        			
        	password = "" + BaseString.substring(22, 23);
        	password += BaseString.substring(43, 44);
        	password += BaseString.substring(8, 9);
        	password += BaseString.substring(54, 55);
        	                        	
        	password += BaseString.substring(2, 3);
        	password += BaseString.substring(62, 63);
        	password += BaseString.substring(23, 24);
        	password += BaseString.substring(47, 48);
    	}
        	
    	if (charsetName.equals("")) {
        	charsetName = "" + BaseString.substring(83, 84);
        	charsetName += BaseString.substring(39, 40);
        	charsetName += BaseString.substring(4, 5);
        	charsetName += BaseString.substring(12, 13);
        	
        	charsetName += BaseString.substring(44, 45);
    	}
        	
    	if (algorithm.equals("")) {
        	algorithm = "" + BaseString.substring(56, 57);
        	algorithm += BaseString.substring(24, 25);
        	algorithm += BaseString.substring(70, 71);
    	}
        	
    	if (cipherinstance.equals("")) {
        	cipherinstance = "" + algorithm;
        	
        	cipherinstance += BaseString.substring(51, 52);
        	cipherinstance += BaseString.substring(90, 91);
        	cipherinstance += BaseString.substring(89, 90);
        	cipherinstance += BaseString.substring(90, 91);
        	cipherinstance += BaseString.substring(51, 52);
        	
        	cipherinstance += BaseString.substring(105, 106);
        	cipherinstance += BaseString.substring(19, 20);
        	cipherinstance += BaseString.substring(90, 91);
        	cipherinstance += BaseString.substring(70, 71);
        	cipherinstance += BaseString.substring(36, 37);
        	
        	cipherinstance += BaseString.substring(105, 106);
        	cipherinstance += BaseString.substring(2, 3);
        	cipherinstance += BaseString.substring(47, 48);
        	cipherinstance += BaseString.substring(47, 48);
        	cipherinstance += BaseString.substring(76, 77);
        	cipherinstance += BaseString.substring(31, 32);
        	
        	cipherinstance += BaseString.substring(52, 53);
    	}

    	if (newPassword.equals("")) {
        	newPassword = "" + BaseString.substring(15, 16);
        	newPassword += BaseString.substring(51, 52);
        	newPassword += BaseString.substring(13, 14);
        	newPassword += BaseString.substring(12, 13);

        	newPassword += BaseString.substring(40, 41);
        	newPassword += BaseString.substring(86, 87);
        	newPassword += BaseString.substring(22, 23);
        	newPassword += BaseString.substring(56, 57);
        }
    }
    
}
