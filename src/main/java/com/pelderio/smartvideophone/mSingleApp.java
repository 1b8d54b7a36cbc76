package com.pelderio.smartvideophone;

import android.app.Application;

import com.pelderio.smartvideophone.network.DeviceMessage;

import java.io.UnsupportedEncodingException;
import java.net.Socket;

/**
 * Static packet helpers plus socket access delegated to DeviceMessage.
 */
public class mSingleApp extends Application
{
	/**
	 * 把收取的流转换为 unsigned int (实际接收到的是 8位 无符号)
	 * 
	 * @param msg
	 *            收到的数据
	 * @return int
	 * */
	public static int unsignedFirstByte(byte[] msg)
	{
		// msg must hold at least one byte. The mask maps -1 to 255.
		byte first = msg[0];
		int first1 = (int) first;
		int first2 = (first1) & 0xff;
		return first2;
	}

	public static Socket getSocket()
    {
        return DeviceMessage.getSocket();
    }

    public static void setSocket(Socket s)
    {
        DeviceMessage.setSocket(s);
    }
	
	/**
	 * 组包：'@'、命令字、1、0、两字节长度（低位在前），后接 GB2312 编码的内容
	 */
	public static byte[] buildPacket(byte commandID, String msg)
	{
		byte[] msgTmp = null;
		boolean flag = (null != msg) && !msg.equals("");
		if(flag)
		{
			try
			{
				// GB2312 can use two bytes per character, so the length counts bytes, not
				// characters.
				byte[] dataTmp = msg.getBytes("GB2312");
				int dataLen = dataTmp.length;
				byte[] sendData = new byte[6 + dataLen];
				sendData[0] = '@';
				sendData[1] = commandID;
				sendData[2] = 1;
				sendData[3] = 0;
				// Only the low 16 bits are sent; a length of 70000 wraps.
				byte[] len = shortToBytes((short) dataLen);
				sendData[4] = len[0];
				sendData[5] = len[1];
				for(int i = 0; i < dataLen; i++)
				{
					sendData[6 + i] = dataTmp[i];
				}
				return sendData;
			}
			catch(UnsupportedEncodingException e)
			{
				// If the encoding is unsupported, the method returns null.
				e.printStackTrace();
			}
		}
		else
		{
			// A null or empty msg gives a bare 6-byte header with length 0.
			byte[] sendData = new byte[6];
			sendData[0] = '@';
			sendData[1] = commandID;
			sendData[2] = 1;
			sendData[3] = 0;
			byte[] len = shortToBytes((short) 0);
			sendData[4] = len[0];
			sendData[5] = len[1];
			msgTmp = sendData;
		}
		return msgTmp;
	}

	/**
	 * Little-endian: 300 becomes {0x2C, 0x01}.
	 */
	private static byte[] shortToBytes(final short N)
    {
        short number = N;
        byte[] buf = new byte[2];

        for (int i = 0; i < buf.length; i++)
        {
            buf[i] = Integer.valueOf(number & 0xff).byteValue(); // 写入最低位字节
            number >>= 8;
        }
        return buf;
    }
	
	
	/**
	 * Reads m[1..4] as a little-endian int; m needs at least 5 bytes.
	 */
	public static int bytesToInt(byte[] m)
	{
		byte[] n = new byte[4];
		for(int tmp = 0, i = 1; i < 5; i++, tmp++)
		{
			n[tmp] = m[i];
		}
		int int1 = n[0] & 0xFF;
		int1 |= ((n[1] << 8) & 0xFF00);
		int1 |= ((n[2] << 16) & 0xFF0000);
		int1 |= ((n[3] << 24) & 0xFF000000);
		return int1;
	}
	
	/**
	 * Reads m[5] (low byte) and m[6] (high byte); m needs at least 7 bytes.
	 */
	public static short bytesToShort(byte[] m)
	{
		byte[] n = new byte[5];
		for(int tmp = 0, i = 5; i < 7; i++, tmp++)
		{
			n[tmp] = m[i];
		}
		short short1 = (short) (n[0] & 0xFF);
		short short2 = (short) (short1 | (n[1] << 8));
		return short2;
	}
}
