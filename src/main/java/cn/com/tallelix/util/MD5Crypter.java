/*
 * Computes 16-byte MD5 digests of a string encoded as UTF-8, of a string encoded as ISO-8859-1, or
 * of a raw byte array. Each call builds its own MessageDigest, so no digest state is shared
 * between calls, and a missing algorithm or charset is logged at info level and turned into a null
 * result.
 */
package cn.com.tallelix.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.log4j.Logger;

public class MD5Crypter
{

  private static Logger logger = Logger.getLogger("com.hintsoft.util.encoding.MD5Crypter");

  public static byte[] encryptUTF(String message)
      throws RuntimeException
  {
    try
    {
      MessageDigest md = MessageDigest.getInstance("MD5");
      md.reset();
      // A null message throws NullPointerException here, which none of the catch blocks handle.
      return md.digest(message.getBytes("UTF-8"));
    }
    catch (NoSuchAlgorithmException e)
    {
      logger.info("Password Md5 Error!");
    }
    catch (UnsupportedEncodingException e)
    {
      logger.info("Password Md5 Error!");
    }
    // Reached only after a logged failure, so callers must check for null rather than an
    // exception.
    return null;
  }

  public static byte[] encryptiso(String message)
      throws RuntimeException
  {
    try
    {
      MessageDigest md = MessageDigest.getInstance("MD5");
      md.reset();
      return md.digest(message.getBytes("iso8859-1"));
    }
    catch (NoSuchAlgorithmException e)
    {
      logger.info("Password Md5 Error!");
    }
    catch (UnsupportedEncodingException e)
    {
      logger.info("Password Md5 Error!");
    }
    return null;
  }

  public static byte[] encrypt(byte[] message)
      throws RuntimeException
  {
    try
    {
      MessageDigest md = MessageDigest.getInstance("MD5");
      md.reset();
      // The result is always 16 bytes; callers such as SpecialCrypter copy exactly 16 bytes from
      // it.
      return md.digest(message);
    }
    catch (NoSuchAlgorithmException e)
    {
      logger.info("Password Md5 Error!");
    }
    return null;
  }

}
