package cn.com.tallelix.vo;

public class RfsCommPacket2
{
  public int uiSignature;
  public short usMajorFunction;
  public short usRetStatus;
  public int uiClientCount;
  
}
