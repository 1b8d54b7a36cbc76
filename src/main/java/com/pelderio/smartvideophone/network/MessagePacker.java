/*
 * Builds the packets exchanged over the socket and reads their headers back. Both builders make an
 * inner packet of a type byte, a priority byte, the constant 1 and the GB2312 body, then prefix it
 * with '@' and a four-digit ASCII decimal length. buildEncodedPacket Base64-encodes the inner
 * packet and counts the encoded bytes. buildRawPacket sends the inner packet as it is and counts
 * its own bytes. parseLength reads those four digits back from a received header.
 */
package com.pelderio.smartvideophone.network;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * 对Socket传输的数据包进行字节的组帧、分割
 */
public final class MessagePacker {

    /**
     * Lazy singleton; every method is static, so the instance carries no state.
     */
    private static MessagePacker instance = null;

    public static synchronized MessagePacker getInstance() {
        if (instance == null) {
            instance = new MessagePacker();
        }
        return instance;
    }

    /**
     * 组帧并进行Base64编码，前面加上'@'和四位长度
     *
     * @param type     数据包类型
     * @param priority 数据包优先级
     * @param body     数据内容
     * @return 编码后的帧
     */
    public static byte[] buildEncodedPacket(byte type, byte priority, String body) {
        int packetLen = 0;
        byte[] packetData = null;

        // A null body gives a 3 byte packet of type, priority and the constant 1.
        if (null == body) {
            // An empty string also ends up as 3 bytes, because it has no GB2312 bytes.
            packetLen = 3;
        } else {
            try {
                packetLen = 3 + body.getBytes("GB2312").length;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }
        }

        if (packetLen == 3) {
            packetData = new byte[3];
            packetData[0] = type;
            packetData[1] = priority;
            packetData[2] = 1;
        }

        if (packetLen > 3) {
            packetData = new byte[packetLen];
            packetData[0] = type;
            packetData[1] = priority;
            packetData[2] = 1;
            try {
                System.arraycopy(body.getBytes("GB2312"), 0, packetData, 3, body.getBytes("GB2312").length);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }
        }

        // Base64.DEFAULT wraps long lines and ends the output with a newline, and those bytes
        // count toward the length. The 3-byte null-body packet encodes to 4 characters plus a
        // newline, so its header is "@0005".
        byte[] rawBuffer = Base64.encode(packetData, Base64.DEFAULT);
        byte[] encodedData = new byte[5 + rawBuffer.length];
        //数据头部为标志位'@'
        encodedData[0] = '@';

        // Zero-padded to four digits. Only the first four characters are copied, so lengths up to
        // 9999 are represented.
        String len = String.format(Locale.CHINA, "%04d", rawBuffer.length);
        Log.i("mMsgData", "len : " + len);
        System.arraycopy(len.getBytes(), 0, encodedData, 1, 4);
        System.arraycopy(rawBuffer, 0, encodedData, 5, rawBuffer.length);

        return encodedData;
    }

    /**
     * 组帧编码的命令包（类型109，优先级3）
     *
     * @param body 数据内容
     * @return 编码后的帧
     */
    public static byte[] buildEncodedCommand(String body) {
        return buildEncodedPacket((byte) 109, (byte) 0x03, body);
    }

    /**
     * 组帧编码的命令包（类型109，优先级2）
     *
     * @param body 数据内容
     * @return 编码后的帧
     */
    public static byte[] buildEncodedCommandPriority2(String body) {
        return buildEncodedPacket((byte) 109, (byte) 2, body);
    }

    public static byte[] buildRawPacket(byte type, byte priority, String body) {
        int packetLen = 0;
        byte[] packetData = null;

        if (null == body) {
            packetLen = 3;
        } else {
            try {
                packetLen = 3 + body.getBytes("GB2312").length;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }
        }

        if (packetLen == 3) {
            // The header is "@0003" and is followed by the three inner bytes, eight bytes in all.
            packetData = new byte[8];
            packetData[0] = '@';
            packetData[1] = '0';
            packetData[2] = '0';
            packetData[3] = '0';
            packetData[4] = '3';//数据的长度
            packetData[5] = type;
            packetData[6] = priority;
            packetData[7] = 1;
        }

        if (packetLen > 3) {
            // The length counts the three inner header bytes plus the body, but not the five-byte
            // prefix; a 4-byte body gives packetLen 7, the prefix "@0007" and 12 bytes in all.
            String off = String.valueOf(packetLen);
            byte[] offset = off.getBytes();
            packetData = new byte[5 + packetLen];
            // pad is the number of leading '0' characters needed to fill the four digit places.
            int pad = 4 - off.length();
            packetData[0] = '@';
            for (int j = 0; j < 4; j++) {
                if (j < pad) {
                    packetData[j + 1] = 0x30;//ASCII码为0的字节
                } else {
                    packetData[j + 1] = offset[j - pad];
                }

            }
            packetData[5] = type;
            packetData[6] = priority;
            packetData[7] = 1;
            try {
                byte[] bytes = body.getBytes("GB2312");
                for (int i = 0; i < packetLen - 3; i++) {
                    packetData[i + 8] = bytes[i];
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }
        }

        return packetData;
    }

    /**
     * 网络数据的读取长度
     *
     * @param data 数据包头部的长度表达数据
     * @return 帧长度
     */
    public static int parseLength(byte[] data) {
        int len = 0;
        try {
            // Bytes 1 to 4 are parsed as decimal text, so "@0012..." gives 12. A null or too-short
            // array, or text that is not a number, gives -1.
            String mDataLen = new String(data, 1, 4);
            len = Integer.valueOf(mDataLen);
        } catch (NullPointerException | IndexOutOfBoundsException | NumberFormatException e) {
            return -1;
        }
        return len;
    }

    /**
     * 获取8字节数据包的最后一个字节
     *
     * @param data 数据包
     * @return 最后一个字节，长度不为8时返回0
     */
    public static byte getStatusByte(byte[] data) {
        // Index 7 is the byte that follows the type and priority in the eight-byte buildRawPacket
        // layout.
        if (data != null && data.length == 8) {
            return data[7];
        }
        return 0;
    }
}
