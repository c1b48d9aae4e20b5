package psdi.webclient.system.controller;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a text into a value that can stand in a URL, and back, with a key made from a salt
 * (the HTTP session's random "randomSalt"): a link made in one session can be read only in that
 * session. AES-GCM with the key SHA-256(salt), a random 12-byte IV before the cipher text, and
 * URL-safe Base64 without padding; text is turned into bytes in the encoding given.
 */
public class JCEncryptUtil
{
	/**
	 * The IV is stored in plain view ahead of the cipher text and read back from there.
	 */
	private static final int IV_LENGTH = 12;
	/**
	 * With a 128-bit tag, any changed byte, or the wrong salt, makes doFinal fail.
	 */
	private static final int TAG_BITS = 128;
	private static final SecureRandom random = new SecureRandom();

	private final SecretKeySpec key;
	private final String encoding;

	public JCEncryptUtil(byte[] salt, String encoding)
	{
		try
		{
			// SHA-256 gives 32 bytes, so salts of any length give an AES-256 key.
			this.key = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(salt), "AES");
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
		this.encoding = encoding;
	}

	/**
	 * A new random salt for a session.
	 */
	public static byte[] newSalt()
	{
		byte[] salt = new byte[16];
		random.nextBytes(salt);
		return salt;
	}

	/**
	 * The text encrypted, as URL-safe Base64 (a new IV each call).
	 */
	public String URLSafeEncrypt(String text)
	{
		try
		{
			byte[] iv = new byte[IV_LENGTH];
			// A fresh IV each call, so the same text encrypts to a different value every time.
			random.nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
			byte[] sealed = cipher.doFinal(text.getBytes(encoding));
			// Layout: IV, then cipher text and tag. For example, 5 text bytes give 12 + 5 + 16 =
			// 33 bytes, which is 44 characters.
			return Base64.getUrlEncoder().withoutPadding().encodeToString(
				ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array());
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The text of a value that URLSafeEncrypt made with the same salt. A value that was not made
	 * with this salt, or was changed, throws IllegalArgumentException.
	 */
	public String URLSafeDecrypt(String value)
	{
		try
		{
			byte[] data = Base64.getUrlDecoder().decode(value);
			// A value longer than the IV but shorter than the tag reaches doFinal, fails there and
			// ends in the same exception below.
			if (data.length <= IV_LENGTH)
				throw new IllegalArgumentException("The value is too short to be an encrypted link");
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
			return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), encoding);
		}
		catch (IllegalArgumentException e)
		{
			// Bad Base64 from the decoder passes through as it is.
			throw e;
		}
		catch (Exception e)
		{
			// A wrong salt, a changed value or an unknown encoding all end here.
			throw new IllegalArgumentException("The link was not made in this session", e);
		}
	}
}
