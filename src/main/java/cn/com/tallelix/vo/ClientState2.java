/*
 * Public-field holder for a client's IP, start time, raw user-name bytes and read/write sizes.
 */
package cn.com.tallelix.vo;

public class ClientState2
{
  public int dwClientIp;
  public int StartTime;
  public byte[] szUserName;
  public int dwReadDataKSize;
  public int dwWriteDataKSize;
}
