/*
 * Connects to a main server and falls back to a backup address. It sends one framed request and
 * classifies the reply by its leading bracketed type tag. Each step is reported by posting a
 * Message to the Handler, with arg1 set to 100 and arg2 set to a status code. Status 1 marks the
 * start. The statuses are 2 when both connects fail, 3 on stream or frame errors, 10 when the tag
 * is "[20]", and 14, 17, 18, 11 or 12 for tags [4], [7], [8], [21] and [22]. Each handled exit
 * ends with status 4. The request and reply frames both carry a total length that counts an 8-byte
 * header.
 */
package com.pelderio.smartvideophone.network;

import android.os.Handler;
import android.os.Message;

import com.pelderio.smartvideophone.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

public final class ServerConnectThread extends Thread {
   private String backupIp;
   private String ip;

   private Socket socket = null;
   private int backupPort;
   private int port;
   private String sendData;
   /**
    * Set to 4 in the constructor and written as the third request byte.
    */
   private byte protocolVersion;
   private DataInputStream inputStream = null;
   private String responseBody;
   private String msgType;

   private DataOutputStream outputStream= null;
   private byte[] headerBuf= new byte[8];
   /**
    * Reply bodies over 2048 bytes are rejected, not read.
    */
   private byte[] bodyBuf = new byte[2048];
   /**
    * Holds the last read result; the loops leave it at -1 when the stream ended early, and the
    * checks after them rely on that.
    */
   private int readCount= -1;
   /**
    * Built once per run and not reset, so the thread is meant to run a single time.
    */
   private ByteArrayOutputStream requestBuf =new ByteArrayOutputStream();
   private String tag = getClass().getSimpleName();


   private Handler handler = null;

   public ServerConnectThread(Handler handler, String ip, int port, String backupIp, int backupPort, String sendData) {
      this.handler = handler;

      this.ip = ip;
      this.port = port;
      this.backupIp = backupIp;
      this.backupPort = backupPort;

      this.protocolVersion = (byte)4;
      this.sendData = sendData;
   }

   /**
    * Returns a connected socket, or null when connecting fails. The connect waits at most 8 s, and
    * later reads on the socket block at most 15 s. A SocketException is swallowed silently, while
    * an IOException or an IllegalArgumentException is printed first.
    */
   private static Socket connect(String ip, int port) {
      Socket socketConnected = new Socket();
      InetSocketAddress address = new InetSocketAddress(ip, port);
      try {
         socketConnected.connect(address, 8000);
         socketConnected.setSoTimeout(15000);
         return socketConnected;
      } catch (IllegalArgumentException e) {
         e.printStackTrace();
      } catch (SocketException e) {
         // Empty catch block
      } catch (IOException e) {
         e.printStackTrace();
      }
      return null;
   }

   private void closeSocket() {
      if (socket != null) {
         try {
            socket.close();
         } catch (IOException e) {
            e.printStackTrace();
         }
         socket = null;
      }
      inputStream = null;
      outputStream = null;
   }


   /**
    * Does nothing when no Handler was given; otherwise each call posts a new Message with arg1 100
    * and the status in arg2.
    */
   private void sendStatus(int status) {
      if (this.handler != null) {
         Message message = new Message();
         message.arg1 = 100;
         message.arg2 = status;
         this.handler.sendMessage(message);
      }
   }

   @Override
   public final void run() {
      this.sendStatus(1);
      AppUtils.getInstance();
      AppUtils.logDebug(this.tag, "Start Connect " + this.ip + ":" + this.port);
      this.socket = new Socket();
      this.socket = ServerConnectThread.connect(this.ip, this.port);
      if (this.socket == null) {
         AppUtils.getInstance();
         AppUtils.logDebug(this.tag, "Connect " + this.ip + "  Failed");
         AppUtils.getInstance();
         AppUtils.logDebug(this.tag, "Start Connect " + this.backupIp + ":" + this.backupPort);
         // The backup address is tried only after the main one returns null.
         this.socket = ServerConnectThread.connect(this.backupIp, this.backupPort);
         if (this.socket == null) {
            AppUtils.getInstance();
            AppUtils.logDebug(this.tag, "Connect " + this.backupIp + "  Failed");
            this.sendStatus(2);
            this.sendStatus(4);
            return;
         }
      }
      try {
         this.inputStream = new DataInputStream(this.socket.getInputStream());
         this.outputStream = new DataOutputStream(this.socket.getOutputStream());
      } catch (IOException e) {
         this.closeSocket();
         this.sendStatus(3);
         this.sendStatus(4);
         return;
      }
      try {
         // Request layout: the bytes 1, 1, protocolVersion and 1, then AppUtils.intToBytes of 8
         // plus the UTF-8 body length, then the body itself. For example, a 12-byte body gives a
         // length field of 20.
         this.requestBuf.write(1);
         this.requestBuf.write(1);
         this.requestBuf.write(this.protocolVersion);
         this.requestBuf.write(1);
         AppUtils.getInstance();
         this.requestBuf.write(AppUtils.intToBytes(8 + this.sendData.getBytes("UTF-8").length));
         this.requestBuf.write(this.sendData.getBytes("UTF-8"));
         this.outputStream.write(this.requestBuf.toByteArray());
         AppUtils.getInstance();
         AppUtils.logDebug(this.tag, "send data " + this.sendData);
         this.outputStream.flush();
         int i = 0;
         // Reads until 8 header bytes are in; a -1 breaks out, leaves readCount at -1, and sends
         // statuses 3 and 4.
         while (i < 8) {
            this.readCount = this.inputStream.read(this.headerBuf, i, 8 - i);
            AppUtils.getInstance();
            AppUtils.logDebug(this.tag, "Read:" + this.readCount);
            if (this.readCount == -1)
               break;
            i += this.readCount;
         }
         if (this.readCount == -1) {
            this.closeSocket();
            this.sendStatus(3);
            this.sendStatus(4);
            return;
         }
         // The length is taken from header bytes 4 to 7. Those bytes are copied to the front
         // because bytesToInt is given the whole array.
         this.headerBuf[0] = this.headerBuf[4];
         this.headerBuf[1] = this.headerBuf[5];
         this.headerBuf[2] = this.headerBuf[6];
         this.headerBuf[3] = this.headerBuf[7];
         AppUtils.getInstance();
         // The reply's total length counts the 8 header bytes. For example, a value of 40 means a
         // 32-byte body.
         int msgDataLen = AppUtils.bytesToInt(this.headerBuf) - 8;
         AppUtils.getInstance();
         AppUtils.logDebug(this.tag, "Data Len : " + msgDataLen);
         if (msgDataLen < 0 || msgDataLen > this.bodyBuf.length) {
            this.closeSocket();
            this.sendStatus(3);
            this.sendStatus(4);
            return;
         }
         int j = 0;
         // Reset to 0 so that a body length of 0, where the loop never runs, does not inherit a -1
         // and pass the check below.
         this.readCount = 0;
         while (j < msgDataLen) {
            this.readCount = this.inputStream.read(this.bodyBuf, j, msgDataLen - j);
            AppUtils.getInstance();
            AppUtils.logDebug(this.tag, "Read : " + this.readCount);
            if (this.readCount == -1)
               break;
            j += this.readCount;
         }
         if (this.readCount == -1) {
            this.closeSocket();
            this.sendStatus(3);
            this.sendStatus(4);
            return;
         }
         this.responseBody = new String(this.bodyBuf, 0, msgDataLen, "UTF-8");
         AppUtils.getInstance();
         AppUtils.logDebug(this.tag, " Read : Data is " + this.responseBody);
         // A body shorter than 3 bytes is too short for a tag such as "[4]" and is reported as
         // status 3.
         if (msgDataLen < 3) {
            this.sendStatus(3);
            this.closeSocket();
            this.sendStatus(4);
            return;
         }
         try {
            // msgType is everything up to and including the first ']'. For example, "[20]ok" gives
            // "[20]". With no ']', indexOf returns -1 and substring(0, 0) gives "", which matches
            // no tag, so only status 4 is sent.
            int index = this.responseBody.indexOf("]");
            this.msgType = this.responseBody.substring(0, index + 1);
         } catch (NullPointerException e) {
         } catch (IndexOutOfBoundsException e) {
         }
         AppUtils.getInstance();
         AppUtils.logDebug(this.tag, "m_strType:" + this.msgType);
         // Any tag other than "[20]" ends the run. Known tags send their own status first, and
         // unknown tags send only status 4.
         if (!this.msgType.equals("[20]")) {
            if (this.msgType.equals("[4]"))
               this.sendStatus(14);
            if (this.msgType.equals("[7]"))
               this.sendStatus(17);
            if (this.msgType.equals("[8]"))
               this.sendStatus(18);
            if (this.msgType.equals("[21]"))
               this.sendStatus(11);
            if (this.msgType.equals("[22]"))
               this.sendStatus(12);
            this.closeSocket();
            this.sendStatus(4);
            return;
         }
      } catch (IOException e) {
         this.closeSocket();
         this.sendStatus(3);
         this.sendStatus(4);
         e.printStackTrace();
         AppUtils.getInstance();
         AppUtils.logDebug(this.tag, "IO error");
         return;
      }
      // Reached only for "[20]": status 10 reports success, and status 4 follows as on every other
      // handled exit.
      this.closeSocket();
      this.sendStatus(10);
      this.sendStatus(4);
      AppUtils.getInstance();
      AppUtils.logDebug(this.tag, "finish");
      this.closeSocket();
   }
}
