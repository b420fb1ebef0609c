package cn.com.tallelix.vo.sruct;

/**
 * Body of the decrypt request (function 6) after the 12-byte header: the source path, then the
 * destination path, each 512 bytes of zero-filled UTF-16LE.
 */
public class _DECRYPT_FILE_INFO
{
  public byte[] wszSrcFilePath = new byte[512];
  public byte[] wszDestFilePath = new byte[512];
  
}
