/*
 * Mutable bean describing one connected client: its connect time, IP, user name and how much it
 * has read and written. Each time and size is kept twice, as a number and as a String counterpart,
 * and no setter derives one from the other, so whoever fills the bean must set both.
 */
package cn.com.tallelix.vo;

public class ClientState
{
  /**
   * Numeric connect time; conTime is its String counterpart and is set separately.
   */
  private int connectTime;
  private String conTime;
  private String clientIp;
  private String userName;
  /**
   * The K-size and plain-size pairs are independent fields; nothing in this class converts between
   * them.
   */
  private int readDataKSize;
  private String readDataKSizeStr;
  private int writeDataKSize;
  private String writeDataKSizeStr;
  private int readDataSize;
  private String readDataSizeStr;
  private int writeDataSize;
  private String writeDataSizeStr;

  /**
   * Boxed, so it stays null until set, unlike the int fields that default to 0.
   */
  private Integer userId;

  public int getConnectTime()
  {
    return connectTime;
  }

  public void setConnectTime(int connectTime)
  {
    this.connectTime = connectTime;
  }

  public String getClientIp()
  {
    return clientIp;
  }

  public void setClientIp(String clientIp)
  {
    this.clientIp = clientIp;
  }

  public String getUserName()
  {
    return userName;
  }

  public void setUserName(String userName)
  {
    this.userName = userName;
  }

  public int getReadDataKSize()
  {
    return readDataKSize;
  }

  public void setReadDataKSize(int readDataKSize)
  {
    this.readDataKSize = readDataKSize;
  }

  public int getWriteDataKSize()
  {
    return writeDataKSize;
  }

  public void setWriteDataKSize(int writeDataKSize)
  {
    this.writeDataKSize = writeDataKSize;
  }

  public int getReadDataSize()
  {
    return readDataSize;
  }

  public void setReadDataSize(int readDataSize)
  {
    this.readDataSize = readDataSize;
  }

  public int getWriteDataSize()
  {
    return writeDataSize;
  }

  public void setWriteDataSize(int writeDataSize)
  {
    this.writeDataSize = writeDataSize;
  }

  public Integer getUserId()
  {
    return userId;
  }

  public void setUserId(Integer userId)
  {
    this.userId = userId;
  }

  public String getConTime()
  {
    return conTime;
  }

  public void setConTime(String conTime)
  {
    this.conTime = conTime;
  }

  public String getReadDataKSizeStr()
  {
    return readDataKSizeStr;
  }

  public void setReadDataKSizeStr(String readDataKSizeStr)
  {
    this.readDataKSizeStr = readDataKSizeStr;
  }

  public String getWriteDataKSizeStr()
  {
    return writeDataKSizeStr;
  }

  public void setWriteDataKSizeStr(String writeDataKSizeStr)
  {
    this.writeDataKSizeStr = writeDataKSizeStr;
  }

  public String getReadDataSizeStr()
  {
    return readDataSizeStr;
  }

  public void setReadDataSizeStr(String readDataSizeStr)
  {
    this.readDataSizeStr = readDataSizeStr;
  }

  public String getWriteDataSizeStr()
  {
    return writeDataSizeStr;
  }

  public void setWriteDataSizeStr(String writeDataSizeStr)
  {
    this.writeDataSizeStr = writeDataSizeStr;
  }

}
