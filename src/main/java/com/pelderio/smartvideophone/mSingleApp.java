/*
 * Application class with static helpers for the device link. Socket access is forwarded to
 * DeviceMessage. buildPacket writes a 6-byte header of '@', the command byte, 1, 0 and a 2-byte
 * little-endian length, followed by the GB2312 body. bytesToInt and bytesToShort read fields at
 * fixed offsets of a received packet.
 */
package com.pelderio.smartvideophone;

import android.app.Application;

import com.pelderio.smartvideophone.network.DeviceMessage;

import java.io.UnsupportedEncodingException;
import java.net.Socket;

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
		// msg needs at least one byte. The mask turns a signed byte such as -1 into 255.
		byte first = msg[0];
		return first & 0xff;
	}

	public static Socket getSocket()
    {
        // The socket lives in DeviceMessage, and these two methods only forward to it.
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
		byte[] packet = null;
		// A null or empty message gives a header-only packet with length bytes 0, 0.
		boolean hasBody = (null != msg) && !msg.equals("");
		if(hasBody)
		{
			try
			{
				// The length counts encoded bytes, not characters, so two Chinese characters in
				// GB2312 give a length of 4.
				byte[] data = msg.getBytes("GB2312");
				int dataLen = data.length;
				byte[] sendData = new byte[6 + dataLen];
				sendData[0] = '@';
				sendData[1] = commandID;
				sendData[2] = 1;
				sendData[3] = 0;
				// Only the low 16 bits of the length are written. For example, 300 becomes bytes
				// 0x2C, 0x01.
				byte[] len = shortToBytes((short) dataLen);
				sendData[4] = len[0];
				sendData[5] = len[1];
				for(int i = 0; i < dataLen; i++)
				{
					sendData[6 + i] = data[i];
				}
				return sendData;
			}
			catch(UnsupportedEncodingException e)
			{
				// When the encoding is unavailable, execution falls through and the method returns
				// null.
				e.printStackTrace();
			}
		}
		else
		{
			byte[] sendData = new byte[6];
			sendData[0] = '@';
			sendData[1] = commandID;
			sendData[2] = 1;
			sendData[3] = 0;
			byte[] len = shortToBytes((short) 0);
			sendData[4] = len[0];
			sendData[5] = len[1];
			packet = sendData;
		}
		return packet;
	}

	private static byte[] shortToBytes(final short value)
    {
        short number = value;
        byte[] buf = new byte[2];

        for (int i = 0; i < buf.length; i++)
        {
            // Each pass takes the low byte and then shifts right by 8, so 0x012C gives 0x2C and
            // then 0x01.
            buf[i] = Integer.valueOf(number & 0xff).byteValue(); // 写入最低位字节
            number >>= 8;
        }
        return buf;
    }
	
	
	/**
	 * Reads packet[1..4] as a little-endian int; packet needs at least 5 bytes.
	 */
	public static int bytesToInt(byte[] packet)
	{
		byte[] bytes = new byte[4];
		for(int tmp = 0, i = 1; i < 5; i++, tmp++)
		{
			bytes[tmp] = packet[i];
		}
		// Each byte is masked so a negative byte's sign extension cannot spill into higher bits.
		// For example, bytes 0x01, 0x00, 0x00, 0x00 give 1.
		int result = bytes[0] & 0xFF;
		result |= ((bytes[1] << 8) & 0xFF00);
		result |= ((bytes[2] << 16) & 0xFF0000);
		result |= ((bytes[3] << 24) & 0xFF000000);
		return result;
	}
	
	/**
	 * Reads packet[5] (low byte) and packet[6] (high byte); packet needs at least 7 bytes.
	 */
	public static short bytesToShort(byte[] packet)
	{
		byte[] bytes = new byte[5];
		for(int tmp = 0, i = 5; i < 7; i++, tmp++)
		{
			bytes[tmp] = packet[i];
		}
		short low = (short) (bytes[0] & 0xFF);
		// The high byte's sign-extended bits fall away in the short cast. So 0x2C, 0x01 give 300,
		// and 0x2C, 0xFF give -212.
		return (short) (low | (bytes[1] << 8));
	}
}
