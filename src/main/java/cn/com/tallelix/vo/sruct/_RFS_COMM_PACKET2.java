/*
 * Plain holder of two int fields and two short fields, read and written directly.
 */
package cn.com.tallelix.vo.sruct;

public class _RFS_COMM_PACKET2
{
  public int iSignature;
  public short sMajorFunction;
  public short sRetStatus;
  public int uiClientCount;
  
}
