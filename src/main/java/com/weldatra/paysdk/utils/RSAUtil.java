/*
 * Generates 1024-bit RSA key pairs as Base64 strings and uses them to encrypt and decrypt UTF-8
 * text with RSA/ECB/PKCS1Padding. encrypt parses a Base64 X.509 public key, encrypts the text in
 * slices of at most 117 bytes, joins the 128-byte cipher blocks, then Base64-encodes and
 * URL-encodes the result. decrypt undoes those steps in reverse order, decrypting 128-byte blocks
 * with the PKCS#8 private key that getPrivateKey parses. Both block sizes match a 1024-bit key: a
 * 128-byte modulus, less 11 bytes of PKCS#1 padding, leaves 117 bytes of plaintext per block.
 */
package com.weldatra.paysdk.utils;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA工具类
 */
public class RSAUtil {

	// RSA最大加密明文大小
	private static final int MAX_ENCRYPT_BLOCK = 117;
	// RSA最大解密密文大小
	private static final int MAX_DECRYPT_BLOCK = 128;

	/**
	 * 生成密钥对
	 * 
	 * @return the public key string (X.509, Base64) and the private key string (PKCS#8, Base64)
	 * @throws NoSuchAlgorithmException
	 */
	public static String[] genKeyPair() throws NoSuchAlgorithmException {
		KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance("RSA");
		// MAX_ENCRYPT_BLOCK and MAX_DECRYPT_BLOCK assume this key size, so a different size needs
		// both constants changed.
		keyPairGen.initialize(1024, new SecureRandom());
		KeyPair keyPair = keyPairGen.generateKeyPair();
		RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();
		RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
		// 公钥匙的字串
		String pub = Base64.encode(publicKey.getEncoded());
		// 私钥匙的字串
		String pri = Base64.encode(privateKey.getEncoded());
		// Index 0 is the key for encrypt and index 1 is the key for decrypt.
		return new String[] { pub, pri };
	}

	/**
	 * 加密
	 * 
	 * @param content
	 *            要加密的中文
	 * @param pub
	 *            publickey
	 * @return 加密后的中文
	 * @throws Exception
	 */
	public static String encrypt(String content, String pub) throws Exception {
		byte[] publicKeyByte = Base64.decode(pub);
		KeyFactory keyf = KeyFactory.getInstance("RSA");
		RSAPublicKey publicKey = (RSAPublicKey) keyf
				.generatePublic(new X509EncodedKeySpec(publicKeyByte));

		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

		cipher.init(Cipher.ENCRYPT_MODE, publicKey);

		byte[] data = content.getBytes("utf-8");

		int inputLen = data.length;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int offSet = 0;
		int i = 0;
		byte[] cache;
		// 分段加密
		while (inputLen - offSet > 0) {
			if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
				cache = cipher.doFinal(data, offSet, MAX_ENCRYPT_BLOCK);
			} else {
				cache = cipher.doFinal(data, offSet, inputLen - offSet);
			}
			out.write(cache, 0, cache.length);
			i++;
			offSet = i * MAX_ENCRYPT_BLOCK;
		}
		String res = Base64.encode(out.toByteArray());

		out.close();
		// Base64 output can contain '+', '/' and '=', so the result is URL-encoded; decrypt
		// expects this form because it URL-decodes first.
		return URLEncoder.encode(res, "utf-8");
	}

	/**
	 * 解密
	 * 
	 * @param content
	 *            加密后的中文
	 * @param pri
	 *            privatekey
	 * @return 解密后的中文
	 * @throws Exception
	 */
	public static String decrypt(String content, String pri) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, getPrivateKey(pri));
		// URLDecoder turns '+' into a space, so passing raw Base64 instead of the URL-encoded form
		// would corrupt the data.
		byte[] turndata = Base64.decode(URLDecoder.decode(content, "utf-8"));

		ByteArrayOutputStream out = new ByteArrayOutputStream();

		int inputLen = turndata.length;

		int offSet = 0;
		int i = 0;
		byte[] cache;
		// 分段解密
		while (inputLen - offSet > 0) {
			// Input that is a whole number of 128-byte blocks decrypts block by block, and each
			// block gives back at most 117 bytes.
			if (inputLen - offSet > MAX_DECRYPT_BLOCK) {
				cache = cipher.doFinal(turndata, offSet, MAX_DECRYPT_BLOCK);
			} else {
				cache = cipher.doFinal(turndata, offSet, inputLen - offSet);
			}
			out.write(cache, 0, cache.length);
			i++;
			offSet = i * MAX_DECRYPT_BLOCK;
		}

		byte[] ret = out.toByteArray();
		out.close();
		// Bytes are turned back into text only after all blocks are joined, so a multi-byte UTF-8
		// character split across two 117-byte slices is restored intact.
		return new String(ret, "utf-8");

	}

	/**
	 * 得到私钥
	 * 
	 * @param key
	 *            密钥字符串（经过base64编码）
	 * @throws Exception
	 */
	public static PrivateKey getPrivateKey(String key) throws Exception {

		byte[] keyBytes;

		keyBytes = Base64.decode(key);

		PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);

		// Unlike encrypt, this asks for the "BC" provider; KeyFactory throws
		// NoSuchProviderException if that provider is not installed.
		KeyFactory keyFactory = KeyFactory.getInstance("RSA", "BC");

		return keyFactory.generatePrivate(keySpec);
	}

}
