/*
 * Holds one static pair of DES/CBC/PKCS5Padding ciphers, built by init() from an MD5-derived key
 * and a fixed IV, and uses them for Base64 string encryption and decryption and for encrypting
 * byte arrays with an MD5 digest. Because the ciphers are static, getInstance().init() must run
 * before any encrypt, decrypt, hmac or seal call, or the synchronized blocks hit a null cipher.
 * Each doFinal locks its cipher because a Cipher keeps internal state between calls. Cipher
 * failures are swallowed and reported as a null return.
 */
package cn.com.tallelix.util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.servlet.GenericServlet;

import java.util.Base64;

public class SpecialCrypter
{

  private static Cipher enSpecialCipher;

  private static Cipher deSpecialCipher;

  private static SpecialCrypter _special_instance = null;

  /**
   * Creates the instance on first call; it holds no state of its own, and init() fills the static
   * ciphers.
   */
  public static SpecialCrypter getInstance()
  {
    if (_special_instance == null)
    {
      _special_instance = new SpecialCrypter();
    }

    return _special_instance;
  }

  public void init()
      throws Exception
  {
    String keybyte = "";
    String ivbyte = "tlx-iv08";
    byte[] secKey = keybyte.getBytes();
    // DES in CBC mode needs an 8-byte IV, and this 8-character string gives 8 bytes in any
    // ASCII-compatible default charset.
    byte[] secIv = ivbyte.getBytes();

    MessageDigest md = MessageDigest.getInstance("MD5");
    md.update(secKey);
    // The MD5 digest is 16 bytes; DESKeySpec uses only its first 8 as the DES key.
    DESKeySpec dks = new DESKeySpec(md.digest());
    SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
    SecretKey key = keyFactory.generateSecret(dks);
    AlgorithmParameterSpec paramSpec = new IvParameterSpec(secIv);

    enSpecialCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
    deSpecialCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

    // Both ciphers share key and IV, so output of enSpecialCipher decrypts with deSpecialCipher;
    // each doFinal resets the cipher to this initial state.
    enSpecialCipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
    deSpecialCipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
  }

  public static String encrypt(String str, String encode)
  {
    // Null or empty input returns null instead of an encrypted padding block.
    if (str == null || str.equals(""))
    {
      return null;
    }
    else
    {
      try
      {
        // An unknown charset name falls into the catch below and yields null.
        byte[] data = str.getBytes(encode);
        byte[] enc = null;
        synchronized (enSpecialCipher)
        {
          enc = enSpecialCipher.doFinal(data);
        }
        // Example: 5 input bytes pad to one 8-byte block, which encodes to 12 Base64 characters.
        return Base64.getEncoder().encodeToString(enc);
      }
      catch (Exception e)
      {
      }
    }
    return null;
  }

  /**
   * Unlike encrypt(String), there is no empty check: an empty array encrypts to one full 8-byte
   * padding block.
   */
  public static String encryptByte(byte[] bytes)
  {
    try
    {

      byte[] enc = null;
      synchronized (enSpecialCipher)
      {
        enc = enSpecialCipher.doFinal(bytes);
      }
      return Base64.getEncoder().encodeToString(enc);
    }
    catch (BadPaddingException e)
    {
    }
    catch (IllegalBlockSizeException e)
    {
    }
    return null;
  }

  public static String decrypt(String str)
      throws Exception
  {
    if (str == null || str.equals(""))
    {
      return null;
    }
    else
    {
      try
      {
        // The MIME decoder skips line breaks and other non-alphabet characters; malformed Base64
        // throws IllegalArgumentException, caught below.
        byte[] dec = Base64.getMimeDecoder().decode(str);
        byte[] result = null;
        synchronized (deSpecialCipher)
        {
          result = deSpecialCipher.doFinal(dec);
        }
        // The plaintext is always decoded as UTF-8, whatever charset encrypt(String) was given.
        return new String(result, "utf-8");
      }
      catch (BadPaddingException e)
      {
      }
      catch (IllegalBlockSizeException e)
      {
      }
      catch (IllegalArgumentException e)
      {
      }
    }
    return null;
  }

  /**
   * Raw-byte variant used by hmac and seal; the ciphertext is returned without Base64 encoding.
   */
  private static byte[] encrypt(byte[] data)
  {
    if (data == null || data.length == 0)
    {
      return null;
    }
    else
    {
      try
      {
        byte[] enc = null;
        synchronized (enSpecialCipher)
        {
          enc = enSpecialCipher.doFinal(data);
          return enc;
        }
      }
      catch (BadPaddingException e)
      {
      }
      catch (IllegalBlockSizeException e)
      {
      }
    }
    return null;
  }

  /**
   * Digests content[start, start+length) with MD5 and encrypts the 16-byte digest, which pads to
   * 24 bytes of output; a slice outside the array makes arraycopy throw.
   */
  public static byte[] hmac(byte[] content, int start, int length)
  {
    byte[] temp = new byte[length];
    System.arraycopy(content, start, temp, 0, length);
    byte[] md5 = MD5Crypter.encrypt(temp);
    return encrypt(md5);
  }

  /**
   * Appends the input's 16-byte MD5 and encrypts the whole buffer; e.g. 10 input bytes make a
   * 26-byte buffer, padded to 32 bytes of ciphertext.
   */
  public static byte[] seal(byte[] input)
  {
    int inlen = input.length;
    byte[] buf = new byte[inlen + 16];
    byte[] md = MD5Crypter.encrypt(input);
    System.arraycopy(input, 0, buf, 0, input.length);
    System.arraycopy(md, 0, buf, inlen, 16);
    return encrypt(buf);
  }

  /**
   * Plain Base64 encoding with no encryption; an unknown charset prints a stack trace and returns
   * null.
   */
  public static String getBase64(String str, String encode)
  {
    byte[] b = null;
    String s = null;
    try
    {
      b = str.getBytes(encode);
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
    }
    if (b != null)
    {
      s = Base64.getEncoder().encodeToString(b);
    }
    return s;
  }

  public static String getFromBase64(String s)
  {
    byte[] b = null;
    String result = null;
    // Null input returns null; undecodable input prints a stack trace and also returns null.
    if (s != null)
    {
      try
      {
        b = Base64.getMimeDecoder().decode(s);
        result = new String(b, "utf-8");
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }

    }
    return result;
  }

  public static void main(String[] args)
      throws Exception
  {
    // Must come first, since every cipher call below relies on the static ciphers init() creates.
    SpecialCrypter.getInstance().init();
    String str = "";
    String strEn = SpecialCrypter.encrypt(str, "utf-8");
    System.out.println(strEn);
    System.out.println(new String(SpecialCrypter.decrypt(strEn).getBytes(), "utf-8"));
    System.out.println(SpecialCrypter.decrypt(""));
    System.out.println(SpecialCrypter.getBase64(str, "utf-8"));
    System.out.println(SpecialCrypter.getFromBase64(SpecialCrypter.getBase64(str, "utf-8")));
    System.out.println("Default Charset=" + Charset.defaultCharset());
  }

  public static GenericServlet specialCrypter()
  {
    return null;
  }

}
