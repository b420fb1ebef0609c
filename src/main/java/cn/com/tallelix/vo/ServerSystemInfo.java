/*
 * Mutable bean carrying server status: memory sizes as strings and ints, a time split into hour,
 * minute and second strings, IP addresses, user, team and resource counts, CPU usage, boot count,
 * computer name and version. The getters and setters store and return values unchanged, except the
 * String overload of setServerIpList, which splits its argument.
 */
package cn.com.tallelix.vo;

public class ServerSystemInfo
{
  private String physicalMemorySize;
  private String physicalSize;
  /**
   * hh, mm and ss are set one by one; nothing here checks their ranges or keeps them consistent
   * with time.
   */
  private String hh;
  private String mm;
  private String ss;
  /**
   * Kept apart from serverIpList; no setter links the two.
   */
  private String ips;
  private int userCount;
  private int userOnlineCount;
  private int teamCount;
  private int resourceCount;
  private int cpuUsage;
  private int bootTimes;

  public String getVersion()
  {
    return version;
  }

  public void setVersion(String version)
  {
    this.version = version;
  }

  /**
   * Starts as an empty string, unlike the other reference fields that start null, so getVersion
   * returns non-null until setVersion(null) is called.
   */
  private String version = "";

  /**
   * Not derived from the String memory fields; each is set on its own.
   */
  private int totalPhysMSize;
  private int availPhysMSize;

  private String[] serverIpList;
  private String computerName;
  private String time;

  public int getTotalPhysMSize()
  {
    return totalPhysMSize;
  }

  public void setTotalPhysMSize(int totalPhysMSize)
  {
    this.totalPhysMSize = totalPhysMSize;
  }

  public int getAvailPhysMSize()
  {
    return availPhysMSize;
  }

  public void setAvailPhysMSize(int availPhysMSize)
  {
    this.availPhysMSize = availPhysMSize;
  }

  /**
   * Splits a comma-separated list, e.g. "a,b" gives two entries; split drops trailing empty
   * strings, so "a,b," also gives two, and a null argument throws NullPointerException.
   */
  public void setServerIpList(String szServerIpList)
  {
    this.serverIpList = szServerIpList.split(",");
  }

  public int getCpuUsage()
  {
    return cpuUsage;
  }

  public void setCpuUsage(int cpuUsage)
  {
    this.cpuUsage = cpuUsage;
  }

  public int getBootTimes()
  {
    return bootTimes;
  }

  public void setBootTimes(int bootTimes)
  {
    this.bootTimes = bootTimes;
  }

  /**
   * Returns the stored array itself, so changes made by the caller show up in this bean.
   */
  public String[] getServerIpList()
  {
    return serverIpList;
  }

  public void setServerIpList(String[] serverIpList)
  {
    this.serverIpList = serverIpList;
  }

  public String getComputerName()
  {
    return computerName;
  }

  public void setComputerName(String computerName)
  {
    this.computerName = computerName;
  }

  public int getUserCount()
  {
    return userCount;
  }

  public void setUserCount(int userCount)
  {
    this.userCount = userCount;
  }

  public int getTeamCount()
  {
    return teamCount;
  }

  public void setTeamCount(int teamCount)
  {
    this.teamCount = teamCount;
  }

  public int getResourceCount()
  {
    return resourceCount;
  }

  public void setResourceCount(int resourceCount)
  {
    this.resourceCount = resourceCount;
  }

  public int getUserOnlineCount()
  {
    return userOnlineCount;
  }

  public void setUserOnlineCount(int userOnlineCount)
  {
    this.userOnlineCount = userOnlineCount;
  }

  public String getTime()
  {
    return time;
  }

  public void setTime(String time)
  {
    this.time = time;
  }

  public String getIps()
  {
    return ips;
  }

  public void setIps(String ips)
  {
    this.ips = ips;
  }

  public String getPhysicalMemorySize()
  {
    return physicalMemorySize;
  }

  public String getHh()
  {
    return hh;
  }

  public void setHh(String hh)
  {
    this.hh = hh;
  }

  public String getMm()
  {
    return mm;
  }

  public void setMm(String mm)
  {
    this.mm = mm;
  }

  public String getSs()
  {
    return ss;
  }

  public void setSs(String ss)
  {
    this.ss = ss;
  }

  public void setPhysicalMemorySize(String physicalMemorySize)
  {
    this.physicalMemorySize = physicalMemorySize;
  }

  public String getPhysicalSize()
  {
    return physicalSize;
  }

  public void setPhysicalSize(String physicalSize)
  {
    this.physicalSize = physicalSize;
  }
}
