/*
 * Talks to a UDP service at the host named by the "udpHost" config property on port 7735, using
 * little-endian packets. Each packet opens with a 12-byte header: a 4-byte signature, then a
 * 2-byte function number (1, 4, 5 or 6), then in replies a 2-byte return status at offset 6. Each
 * request method builds that header, sends it from a fresh DatagramSocket that it closes in
 * finally, and for replies checks the echoed signature before slicing fixed offsets into value
 * objects. Listing clients reads datagrams until status 259 arrives; the other calls read at most
 * one reply. Strings travel as two-byte little-endian UTF-16 code units padded with zeros and are
 * cut at the first NUL when read back.
 */
package base;

import base.util.PropertiesTools;

import cn.com.tallelix.vo.ClientState;
import cn.com.tallelix.vo.ServerSystemInfo;
import cn.com.tallelix.vo.sruct._DECRYPT_FILE_INFO;
import cn.com.tallelix.vo.sruct._RFS_COMM_PACKET2;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import struct.JavaStruct;

public class UdpReceive {

    //int转byte[]
    public static byte[] toByteArray(int iSource, int iArrayLen) {
        // Writes iSource least significant byte first. Only the first four slots are ever filled,
        // so a longer array keeps zeros after index 3 and a shorter one keeps only the low bytes:
        // 0x01020304 with length 2 gives {0x04, 0x03}.
        byte[] bLocalArr = new byte[iArrayLen];
        for (int i = 0; (i < 4) && (i < iArrayLen); i++) {
            bLocalArr[i] = (byte) (iSource >> 8 * i & 0xff);
        }
        return bLocalArr;
    }

    /**
     * Reads the array as an unsigned little-endian value, the 0xFF mask stopping sign extension:
     * {0x10, 0x27, 0, 0} gives 0x2710 = 10000. Every caller in this class passes four bytes.
     */
    public static int toInt(byte[] bRefArr) {
        int iOutcome = 0;
        for (int i = 0; i < bRefArr.length; i++) {
            byte bLoop = bRefArr[i];
            iOutcome += (bLoop & 0xFF) << 8 * i;
        }
        return iOutcome;
    }

    /**
     * Uses b[0] as the low byte and b[1] as the high byte, ignoring any further bytes: {0x03,
     * 0x01} gives 0x0103 = 259, the status that ends the client listing.
     */
    public static short toShort(byte[] b) {
        return (short)((b[1] << 8) | b[0] & 0xff);
    }
    
    /**
     * Decodes each byte pair as one little-endian UTF-16 code unit. An odd trailing byte is
     * dropped because iCharSize rounds down.
     */
    public static char[] byte2Char(byte[] bByte){
    	int iCharSize = bByte.length/2;
    	char[] cArray = new char[iCharSize];
    	char clow,chigh;
    	for (int iLoop = 0;iLoop < iCharSize;iLoop++) {
    		// Adding 256 to a negative byte yields its unsigned value, so -23 (0xE9) becomes 233
    		// before it is used as the low half.
    		if (bByte[iLoop*2] < 0) {
    			clow = (char) (bByte[iLoop*2]+256 & 0xff);
			}else{
				clow = (char) (bByte[iLoop*2] & 0xff);
			}
    		if (bByte[iLoop*2+1] < 0) {
				chigh = (char) ((bByte[iLoop*2+1]+256) << 8);
			}else{
				chigh = (char) (bByte[iLoop*2+1] << 8);
			}
    		// Bytes {0x41, 0x00} combine to 'A'.
    		cArray[iLoop] = (char) (chigh | clow);
    	}
    	return cArray;
    }
    
    /**
     * Returns the code unit low byte first, the inverse of byte2Char. Here clow holds the high 8
     * bits and chigh ends up with the low 8 bits, so 'A' (0x0041) gives {0x41, 0x00}.
     */
    public static byte[] char2Bytes(final char cChar){
    	byte[] bByte = new byte[2];
    	 char clow = (char) (cChar>>8);
         // Shifting left 8 inside a char drops the high byte, and the right shift on the next line
         // brings the low byte back down.
         char chigh = (char) (cChar<<8);
         chigh = (char) (chigh>>8);
         bByte[0] = (byte)chigh;
         bByte[1] = (byte)clow;
    	return bByte;
    }
    

    public static List<ClientState> getClientStateList() throws Exception {
        // Sends function 1 and builds one ClientState per 156-byte record in each reply. A
        // signature mismatch, a zero count or a wrong length returns the list gathered so far. Any
        // exception, including the receive timeout, returns null and discards records already
        // read.
        DatagramSocket socket = null;
        List<ClientState> clientStateList = new ArrayList<ClientState>();
        try {
            int iSendSignature = 1432769911;//发送signature
            int iRecSignature = 0;//接收signature
            int iCurClientCount = 0;
            short sMajorFunction = 1;//发送功能号
            short sRetStatus = 0;
            short sErrorNoMoreItems = 259;
            int iClientInfoSize = 156;//ClientInfo结构定义
            int iRFSCommPacketSize = 12;//RFS_COMM_PACKET结构大小
            int iIntSize = 4;
            int iShortSize = 2;
            int iMaxRecvBufSize = 2 << 12;//8192
            int iClientIpSize = 16;
            int iUserName = 64;

            byte[] bytesToSend;
            bytesToSend = new byte[iRFSCommPacketSize];

            byte[] bCurClientCount = new byte[iIntSize];

            byte[] bSendSignature = toByteArray(iSendSignature, iIntSize);
            byte[] bRecSignature = new byte[iIntSize];
            byte[] bRetStatus = new byte[iShortSize];
            // The short widens to int here, so the two bytes written are its low 16 bits in
            // little-endian order.
            byte[] bMajorFunction = toByteArray(sMajorFunction, iShortSize);

            System.arraycopy(bSendSignature, 0, bytesToSend, 0, iIntSize);
            System.arraycopy(bMajorFunction, 0, bytesToSend, 4, iShortSize);

            socket = new DatagramSocket();
            // After 2000 ms without a datagram, receive throws SocketTimeoutException, which the
            // catch turns into a null result.
            socket.setSoTimeout(2000);

            DatagramPacket sendPacket = new DatagramPacket(bytesToSend, bytesToSend.length, InetAddress.getByName(PropertiesTools.getConfigProperties("udpHost")), 7735);
            DatagramPacket receivePacket = new DatagramPacket(new byte[iMaxRecvBufSize], iMaxRecvBufSize);
            socket.send(sendPacket);

            // One request can yield several reply datagrams. Each carries its status at offset 6
            // and its record count at offset 8, and reading stops only on status 259.
            while (true) {
                socket.receive(receivePacket);

                System.arraycopy(receivePacket.getData(), 0, bRecSignature, 0, iIntSize);
                iRecSignature = toInt(bRecSignature);

                if (iRecSignature != iSendSignature) {// signature错误
                    return clientStateList;
                }

                System.arraycopy(receivePacket.getData(), 8, bCurClientCount, 0, iIntSize);
                System.arraycopy(receivePacket.getData(), 6, bRetStatus, 0, iShortSize);

                iCurClientCount = toInt(bCurClientCount);
                sRetStatus = toShort(bRetStatus);

                if (iCurClientCount == 0) {// 没有客户端信息
                    return clientStateList;
                }

                byte[] bClientInfo = new byte[iClientInfoSize * iCurClientCount];//字节临时数组
                // Three clients must arrive in exactly 3 * 156 + 12 = 480 bytes; any other length
                // ends the call with the records already added.
                if (iCurClientCount * iClientInfoSize + iRFSCommPacketSize != receivePacket.getLength()) {// 报文结构错误
                    return clientStateList;
                }

                ClientState clientState;
                for (int i = 0; i < iCurClientCount; i++) {
                    clientState = new ClientState();
                    byte[] bConnectTime = new byte[iIntSize];
                    byte[] bClientIp = new byte[iClientIpSize];
                    byte[] bUserName = new byte[iUserName];
                    byte[] bReadDataKSize = new byte[iIntSize];
                    byte[] bWriteDataKSize = new byte[iIntSize];

                    // The whole payload after the header is copied again for every record, and the
                    // copies below pick record i by offset i * 156.
                    System.arraycopy(receivePacket.getData(), iRFSCommPacketSize, bClientInfo, 0, receivePacket.getLength() - iRFSCommPacketSize);

                    // Record layout: connect time at 0 (4 bytes), IP text at 4 (16 bytes), user
                    // name at 20 (64 bytes, i.e. 32 UTF-16 units), read size at 148, write size at
                    // 152. Bytes 84 to 147 are not read.
                    System.arraycopy(bClientInfo, i * iClientInfoSize, bConnectTime, 0, iIntSize);
                    System.arraycopy(bClientInfo, i * iClientInfoSize + 4, bClientIp, 0, iClientIpSize);
                    System.arraycopy(bClientInfo, i * iClientInfoSize + 20, bUserName, 0, iUserName);
                    System.arraycopy(bClientInfo, i * iClientInfoSize + 148, bReadDataKSize, 0, iIntSize);
                    System.arraycopy(bClientInfo, i * iClientInfoSize + 152, bWriteDataKSize, 0, iIntSize);

                    clientState.setConnectTime(toInt(bConnectTime));
                    int allS = toInt(bConnectTime);
                    // 3725 seconds gives 1 hour with 125 left, then 2 minutes and 5 seconds. The
                    // unit words come from the language properties for the configured langType.
                    int hour = allS/3600;
                    int leftS = allS%3600;
                    int minuts = leftS/60;
                    int second = leftS%60;
                    String hUnit = PropertiesTools.getLangProperties("option_hour", PropertiesTools.getConfigProperties("langType"));
                    String mUnit = PropertiesTools.getLangProperties("minutes", PropertiesTools.getConfigProperties("langType"));
                    String sUnit = PropertiesTools.getLangProperties("option_second", PropertiesTools.getConfigProperties("langType"));
                    clientState.setConTime(hour+hUnit+minuts+mUnit+second+sUnit);
                    // The IP bytes are decoded with the platform default charset, and only the
                    // text before the first NUL is kept.
                    clientState.setClientIp(new String(bClientIp).split("\0")[0]);
                    String username = String.valueOf(byte2Char(bUserName)).split("\0")[0];
                    // The user name is decoded as UTF-16LE and lower-cased before storing.
                    clientState.setUserName(username.toLowerCase());
                    clientState.setReadDataKSize(toInt(bReadDataKSize));
                    clientState.setWriteDataKSize(toInt(bWriteDataKSize));
                    clientStateList.add(clientState);
                }

                // Records in the datagram carrying status 259 are already in the list when the
                // loop breaks.
                if (sRetStatus == sErrorNoMoreItems) {
                    break;
                }
            }

        } catch (Exception e) {
            return null;
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
        return clientStateList;
    }
    
    public static ServerSystemInfo getServerSystemInfo() throws Exception{
    	// Sends function 4 and expects a single reply of exactly 12 + 336 = 348 bytes. Any other
    	// length, a timeout or any exception returns null.
    	DatagramSocket socket = null;
    	ServerSystemInfo serverSystemInfo;
    	try {
    		int iSendSignature = 1432769911;//发送signature
            int iRecSignature = 0;//接收signature
            short sMajorFunction = 4;//发送功能号
            int iRFSCommPacketSize = 12;//RFS_COMM_PACKET结构大小
            int iIntSize = 4;
            int iShortSize = 2;
            int iMaxRecvBufSize = 2 << 12;//8192
            // Payload layout: CPU usage at 0, boot time at 4, total physical memory at 8,
            // available physical memory at 12, IP list at 16 (256 bytes), computer name at 272 (64
            // bytes). Since 272 + 64 = 336, the layout fills the payload exactly.
            int iServerSystemInfoSize = 336;
            int iIpListSize = 256;
            int iComputerNameSize = 64;
    		
            byte[] bytesToSend;
            bytesToSend = new byte[iRFSCommPacketSize];
            
            byte[] bSendSignature = toByteArray(iSendSignature, iIntSize);
            byte[] bRecSignature = new byte[iIntSize];
            byte[] bMajorFunction = toByteArray(sMajorFunction, iShortSize);
            byte[] bCpuUsage = new byte[iIntSize];//cpu使用率
            byte[] bBootTimes = new byte[iIntSize];//启动时间
            byte[] bServerIpList = new byte[iIpListSize];//IP列表
            byte[] bComputerName = new byte[iComputerNameSize];//计算机名
            byte[] bTotalPhysMSize = new byte[iIntSize];
            byte[] bAvailPhysMSize = new byte[iIntSize];

            System.arraycopy(bSendSignature, 0, bytesToSend, 0, iIntSize);
            System.arraycopy(bMajorFunction, 0, bytesToSend, 4, iShortSize);
            
            serverSystemInfo = new ServerSystemInfo();
            socket = new DatagramSocket();
            socket.setSoTimeout(2000);

            DatagramPacket sendPacket = new DatagramPacket(bytesToSend, bytesToSend.length, InetAddress.getByName(PropertiesTools.getConfigProperties("udpHost")), 7735);
            DatagramPacket receivePacket = new DatagramPacket(new byte[iMaxRecvBufSize], iMaxRecvBufSize);
            socket.send(sendPacket);

            socket.receive(receivePacket);

            System.arraycopy(receivePacket.getData(), 0, bRecSignature, 0, iIntSize);
            iRecSignature = toInt(bRecSignature);

            // On a signature mismatch the method still returns the ServerSystemInfo created above,
            // with none of its fields set, rather than null.
            if (iRecSignature == iSendSignature) {// signature正确
            	if (receivePacket.getLength() != iRFSCommPacketSize+iServerSystemInfoSize) {
					return null;
				}
            	System.arraycopy(receivePacket.getData(), iRFSCommPacketSize,bCpuUsage,0,iIntSize);
            	System.arraycopy(receivePacket.getData(), iRFSCommPacketSize+4,bBootTimes,0,iIntSize);
            	System.arraycopy(receivePacket.getData(), iRFSCommPacketSize+8,bTotalPhysMSize,0,iIntSize);
            	System.arraycopy(receivePacket.getData(), iRFSCommPacketSize+12,bAvailPhysMSize,0,iIntSize);
            	System.arraycopy(receivePacket.getData(), iRFSCommPacketSize+16,bServerIpList,0,iIpListSize);
            	System.arraycopy(receivePacket.getData(), iRFSCommPacketSize+272,bComputerName,0,iComputerNameSize);
            	serverSystemInfo.setCpuUsage(toInt(bCpuUsage));
            	serverSystemInfo.setBootTimes(toInt(bBootTimes));
            	serverSystemInfo.setTotalPhysMSize(toInt(bTotalPhysMSize));
            	serverSystemInfo.setAvailPhysMSize(toInt(bAvailPhysMSize));
            	// The IP list uses the platform default charset and keeps only the text before the
            	// first zero byte.
            	serverSystemInfo.setServerIpList((new String(bServerIpList)).split("\0")[0]);
            	// The computer name is decoded as UTF-16LE units, unlike the IP list.
            	serverSystemInfo.setComputerName(new String(byte2Char(bComputerName)).split("\0")[0]);
            }
    	} catch (Exception e) {
    		return null;
		}finally{
			if(socket != null){
				socket.close();
			}
		}
    	return serverSystemInfo;
    }
    
    public static void deleteUser(String userName) throws Exception{
    	// Sends function 5 with the user name and reads no reply. Errors are printed rather than
    	// rethrown, so the caller cannot tell whether the request was sent.
    	DatagramSocket socket = null;
    	try{
    		int iSendSignature = 1432769911;//发送signature
            short sMajorFunction = 5;//发送功能号
            int iRFSCommPacketSize = 140;//发送报文大小
            
            byte[] bytesToSend;
            bytesToSend = new byte[iRFSCommPacketSize];
            
            byte[] bSendSignature = toByteArray(iSendSignature, 4);
            byte[] bMajorFunction = toByteArray(sMajorFunction, 2);
            
            System.arraycopy(bSendSignature, 0, bytesToSend, 0, 4);
            System.arraycopy(bMajorFunction, 0, bytesToSend, 4, 2);
            
            // The name is written from offset 12 at two bytes per char, leaving 128 bytes, so at
            // most 64 chars fit. A 65th char makes arraycopy throw, which is caught, and nothing
            // is sent. Shorter names stay zero-terminated because the array starts zeroed.
            char[] cUserName = userName.toCharArray();
            for (int i = 0; i < cUserName.length; i++) {
            	byte[] bByte = char2Bytes(cUserName[i]);
            	System.arraycopy(bByte, 0, bytesToSend, i*2+12, bByte.length);
			}
            
            socket = new DatagramSocket();
            DatagramPacket sendPacket = new DatagramPacket(bytesToSend, bytesToSend.length, InetAddress.getByName(PropertiesTools.getConfigProperties("udpHost")), 7735);
            
            socket.send(sendPacket);
    	}catch (Exception e) {
    		e.printStackTrace();
    	}finally{
    		if (socket != null) {
				socket.close();
			}
    	}
    }
    public int isEnteyFileByUdp(String wszSrcFilePath, String wszDestFilePath){
        // Sends function 6 with a 12-byte header followed by a 1024-byte _DECRYPT_FILE_INFO
        // holding two 512-byte path buffers. It then waits up to 20 s for one reply and returns
        // that reply's sRetStatus. If any exception occurs, including the timeout, the result is
        // 999.
        DatagramSocket socket = null;
        short resNum = 999;
        try {
            int iSendSignature = 1432769911;//发送signature
            int iMaxRecvBufSize = 2 << 12;//8192
            short sMajorFunction = 6;//发送功能号
            int sendLength = 12;//发送报文头字节数
            int sendFilePathLength = 1024;//路径长度字节数

            _RFS_COMM_PACKET2 rfs_comm_packet2 = new _RFS_COMM_PACKET2();
            rfs_comm_packet2.sMajorFunction = sMajorFunction;
            rfs_comm_packet2.iSignature = iSendSignature;
            // JavaStruct packs the header little-endian, and only its first 12 bytes are copied
            // into the outgoing array.
            byte[] bytePack = JavaStruct.pack(rfs_comm_packet2, ByteOrder.LITTLE_ENDIAN);
            byte[] bytesToSends = new byte[sendLength + sendFilePathLength];
            System.arraycopy(bytePack, 0, bytesToSends, 0, sendLength);
            _DECRYPT_FILE_INFO decrypt_file_info = new _DECRYPT_FILE_INFO();

            // Each 512-byte buffer holds at most 256 chars. A longer path makes StringToByte
            // throw, and the method then returns 999.
            decrypt_file_info.wszDestFilePath = StringToByte(wszDestFilePath, 512);
            decrypt_file_info.wszSrcFilePath = StringToByte(wszSrcFilePath, 512);

            byte[] filePathByteS = JavaStruct.pack(decrypt_file_info, ByteOrder.LITTLE_ENDIAN);
            // Exactly 1024 bytes are copied, so the packed struct must be at least that long or
            // arraycopy throws.
            System.arraycopy(filePathByteS, 0, bytesToSends, sendLength, sendFilePathLength);
            
            DatagramPacket sendPacket = new DatagramPacket(bytesToSends, bytesToSends.length, InetAddress.getByName(PropertiesTools.getConfigProperties("udpHost")), 7735);

            socket = new DatagramSocket();
            socket.setSoTimeout(20000);

            DatagramPacket receivePacket = new DatagramPacket(new byte[iMaxRecvBufSize], iMaxRecvBufSize);
            // 发送报文
            socket.send(sendPacket);
            // 等待接收报文
            socket.receive(receivePacket);

            byte[] wszDesByte = new byte[sendLength];
            System.arraycopy(receivePacket.getData(), 0, wszDesByte, 0, sendLength);
            // The first 12 reply bytes are unpacked into the same object, replacing the sent
            // fields with the reply's values. The reply signature is not compared here.
            JavaStruct.unpack(rfs_comm_packet2, wszDesByte, ByteOrder.LITTLE_ENDIAN);
            byte[] wszDesByteRes = JavaStruct.pack(rfs_comm_packet2, ByteOrder.LITTLE_ENDIAN);
            JavaStruct.unpack(rfs_comm_packet2, wszDesByteRes, ByteOrder.LITTLE_ENDIAN);
            resNum = rfs_comm_packet2.sRetStatus;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
        // The short status widens to int, so negative statuses keep their sign.
        return resNum;
    }
    
    /**
     * Writes each char as a little-endian UTF-16 unit into a zero-filled array: "ab" with length 8
     * gives {0x61, 0, 0x62, 0, 0, 0, 0, 0}. A string longer than length / 2 chars makes arraycopy
     * throw.
     */
    public static byte[] StringToByte(String str, int length) {
        byte[] gbt = new byte[length];
        char[] ctr = str.toCharArray();
        for (int i = 0; i < ctr.length; i++) {
            byte[] bByte = char2Bytes(ctr[i]);
            System.arraycopy(bByte, 0, gbt, i * 2, bByte.length);
        }
        return gbt;
    }
    public static void main(String[] args) {
        // Runs one function-6 request with two sample paths and discards the returned status.
        UdpReceive udpReceive = new UdpReceive();
        udpReceive.isEnteyFileByUdp("D:\\datastore\\UserRes\\abc\\编辑5.TXT", "C:\\datastore\\PubRes\\123武汉.txt");
    }
}
