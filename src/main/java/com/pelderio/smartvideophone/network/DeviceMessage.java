/*
 * Builds and parses binary control frames and holds the one shared TCP socket they are sent over.
 * Outgoing frames are '@', a status byte, the bytes 0x01 and 0x00, a two-byte little-endian
 * parameter length and then the GB2312 parameter bytes. buildXmlMessage wraps a hardware string in
 * a small XML document and frames it with status 0x29. sendBytes writes to whatever socket
 * setSocket last stored, and setSocket(null) closes it. The parse helpers read fixed offsets of a
 * received array: the type from byte 0, a four-byte little-endian int from bytes 1 to 4 and a
 * little-endian short from bytes 5 and 6.
 */
package com.pelderio.smartvideophone.network;

import android.util.Xml;

import com.pelderio.smartvideophone.AppUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.Socket;

import org.xmlpull.v1.XmlSerializer;

/**
 * 单例模式的网络数据交换的通道
 */
public final class DeviceMessage {

    /**
     * Shared by every caller through the static methods; sendBytes returns false while it is null.
     */
    public static Socket currentSocket = null;
    public static boolean connected = false;

    /**
     * Created lazily by getInstance; the class keeps no instance state, so all the work is done in
     * the static methods.
     */
    public static DeviceMessage instance = null;

    public static synchronized DeviceMessage getInstance() {
        if (null == instance) {
            instance = new DeviceMessage();
        }
        return instance;
    }

    /**
     * 组帧控制指令
     *
     * @param status 状态位
     * @param command 控制指令
     * @return 返回一组组帧的byte[], 可以直接用于发送
     */
    public static byte[] buildFrame(byte status, String command) {//报文组成＝帧头+参数长度+参数
        // "".equals(null) is false and both flags are computed before the non-short-circuit &, so
        // a null command is never dereferenced and, like an empty one, takes the six-byte branch
        // with length 0.
        boolean notNull, notEmpty;
        notNull = command != null;
        notEmpty = !"".equals(command);
        byte[] body;

        if (notNull & notEmpty) {
            body = null;
            try {
                byte[] paramArr = command.getBytes("GB2312");
                int paramLen = paramArr.length;
                // Six header bytes plus the parameter; status 0x05 with command "ab" gives 8
                // bytes: '@', 0x05, 0x01, 0x00, 0x02, 0x00, 'a', 'b'.
                body = new byte[paramLen + 6];
                body[0] = '@';
                body[1] = status;
                body[2] = (byte) 0x01;
                body[3] = (byte) 0x00;

                // Only the low 16 bits of paramLen survive the cast, and they are written low byte
                // first.
                byte[] lenArr = shortToBytes((short) paramLen);
                body[4] = lenArr[0];
                body[5] = lenArr[1];
                for (int i = 0; i < paramLen; i++) {
                    body[i + 6] = paramArr[i];
                }
                return body;
            } catch (UnsupportedEncodingException e) {
                // On an encoding failure body is still null, so the method returns null.
                e.printStackTrace();
            }

        } else {
            body = new byte[6];
            body[0] = '@';
            body[1] = status;
            body[2] = (byte) 0x01;
            body[3] = (byte) 0x00;

            byte[] lenArr = shortToBytes((short) 0);
            body[4] = lenArr[0];
            body[5] = lenArr[1];
        }
        return body;
    }

    private static byte[] shortToBytes(short n) {
        //把short大小的n拆成两个byte,存入byte数组形成n的代表byte数组
        byte[] buf = new byte[2];
        for (int i = 0; i < buf.length; i++) {
            // Each pass takes the low byte and then shifts right by eight, so buf[0] holds the low
            // byte; 0x0102 gives {0x02, 0x01}.
            buf[i] = Integer.valueOf(n & 0xff).byteValue();
            n = (short) (n >> 8);
        }
        return buf;
    }

    public static short parseShort(byte[] b) {//低位在前，高位在后
        byte[] pb = new byte[2];
        // Bytes 5 and 6 are read low first and each is masked to unsigned before they are
        // combined; 0x34 then 0x12 gives 0x1234.
        pb[0] = b[5];
        pb[1] = b[6];
        short high, low;
        high = pb[1];
        high &= 0xff;
        high = (short) (high << 8);
        low = pb[0];
        low &= 0xff;
        high |= low;
        return high;
    }

    public static int getLength(byte[] b) {
        byte[] p = new byte[4];
        for (int i = 0; i < 4; i++) {
            p[i] = b[i + 1];
        }
        // Each byte is masked to 0..255 before shifting so sign extension does not spill into the
        // higher bits; bytes 0x10, 0, 0, 0 give 16.
        int a = p[0] & 0xFF;
        a |= ((p[1] & 0xFF) << 8);
        a |= ((p[2] & 0xFF) << 16);
        a |= ((p[3] & 0xFF) << 24);

        return a;
    }

    public static int getType(byte[] b) {//获取帧中得type类型
        // Masked so the type comes back as 0..255 rather than as a negative byte.
        return b[0] & 0xFF;
    }

    public static byte[] buildXmlMessage(String devhard) {
        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            xmlSerializer.setOutput(writer);
            //开始序列化
            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag("", "Message");
            xmlSerializer.startTag("", "DevHard");
            xmlSerializer.text(devhard);
            xmlSerializer.endTag("", "DevHard");
            xmlSerializer.endTag("", "Message");
            xmlSerializer.endDocument();
            String xmlStr = writer.toString();
            AppUtils.getInstance().logDebug("XML", xmlStr);
            // Any exception from the serializer is caught below, and the method then returns null.
            return buildFrame((byte) 0x29, xmlStr);
        } catch (Exception e) {
            AppUtils.getInstance().logDebug("XML", "ERROR:" + e.toString());
        }
        return null;
    }

    /**
     * 发送字节流数据
     */
    public static boolean sendBytes(byte[] data) {

        DataOutputStream stream = null;

        if (currentSocket != null) {
            try {
                // A new wrapper is made on each call and left open, because closing it would also
                // close the socket's stream. A write failure logs, returns false and does not
                // clear the socket.
                stream = new DataOutputStream(currentSocket.getOutputStream());
                stream.write(data);
                stream.flush();
                return true;

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 设置替换当前的tcp连接，传入null时关闭当前连接
     */
    public static void setSocket(Socket s) {
        // A non-null socket replaces the current one without closing the old one.
        if (s == null) {
            if (null != currentSocket) {
                try {
                    currentSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            currentSocket = null;
        } else {
            currentSocket = s;
        }
    }

    public static Socket getSocket() {
        return currentSocket;
    }
}
