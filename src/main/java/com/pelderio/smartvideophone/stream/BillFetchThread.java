/*
 * Downloads a bill text file over TCP on a worker thread and reports progress through a
 * MessageSender with message id 20. run() makes attempts while the static running flag is true.
 * Each attempt recreates the target file under the "Bill" storage directory, connects, sends one
 * packed request, then reads framed replies made of an 8-byte header and a body, appending bodies
 * whose header status is 16 or 17 to the file. Status 18 ends with a message carrying the file
 * suffix, statuses 4 to 6 end with code 5, and other failures retry until five attempts have been
 * made. release() closes the file stream and the socket used by one attempt.
 */
package com.pelderio.smartvideophone.stream;

import android.os.Handler;

import com.pelderio.smartvideophone.AppUtils;
import com.pelderio.smartvideophone.c.MessageSender;
import com.pelderio.smartvideophone.network.DeviceUtils;
import com.pelderio.smartvideophone.network.MessagePacker;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

/*
 * 类说明：电子联单获取类
 */
public final class BillFetchThread extends Thread {
    /**
     * Shared by all instances and polled by every loop in run(). It starts false and run() never
     * sets it, so the caller must set it before start(), or the thread only sends the start
     * message and exits. Clearing it from another thread stops reading after the current blocking
     * call returns.
     */
    public static volatile boolean running = false;
    /**
     * Attempt limit: a failure on attempts 1 to 4 retries, while a failure on attempt 5 sends an
     * error code and clears running.
     */
    private final int maxRetries = 5;
    private int msgId = 20;
    private String ip = null;
    private int port = 0;
    private InetSocketAddress address = null;
    private Socket socket;
    private String billRequest = null;
    private String fileSuffix = null;
    private String billFilePath;
    /**
     * Reused for every reply header; byte 0 must be 64, and byte 7 holds the status that run()
     * branches on.
     */
    private byte[] header = new byte[8];
    private DataOutputStream output = null;
    private DataInputStream input = null;
    /**
     * Body chunk buffer; bodies longer than 1024 bytes are read in several passes.
     */
    private byte[] buffer = new byte[1024];
    private String logTag = "GetBillThread";

    /**
     * Running count of bytes read across all attempts, logged after each attempt.
     */
    private long totalBytes = 0;
    private MessageSender sender = null;

    /**
     * Constructor.
     */
    @SuppressWarnings("resource")
    public BillFetchThread(String ip, int port, String billRequest, String fileSuffix, Handler handler) {
        this.ip = ip;
        this.port = port;
        this.billRequest = billRequest;
        this.fileSuffix = fileSuffix;
        this.sender = new MessageSender(handler);
    }

    @Override
    public final void run() {
        // Code 1 is sent once per run, before any attempt; code 2 follows each attempt that gets
        // as far as the reading stage.
        sender.send(msgId, 1);
        AppUtils.getInstance();
        AppUtils.logDebug(logTag, "start thread");
        String savePath = null;
        int attemptNum = 0;
        FileOutputStream fileOutput = null;
        while (running) {
            attemptNum++;
            File file = null;
            AppUtils.getInstance();
            // The path is rebuilt on each attempt from the Bill storage directory, the suffix and
            // ".txt".
            savePath = String.valueOf(AppUtils.getStorageSubDir("Bill")) + fileSuffix + ".txt";
            billFilePath = savePath;
            try {
                file = new File(savePath);
                // Deleting and then creating the file empties anything left by an earlier attempt
                // or run, so the append-mode stream below starts at zero length.
                file.delete();
                file.createNewFile();
                fileOutput = new FileOutputStream(file, true);
                AppUtils.getInstance();
                AppUtils.logDebug(logTag, "create file");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                if (attemptNum < maxRetries) {
                    AppUtils.getInstance();
                    AppUtils.logDebug(logTag, "FileNotFoundException---continue");
                    continue;
                } else {
                    sender.send(msgId, 3);
                    running = false;
                    AppUtils.getInstance();
                    AppUtils.logDebug(logTag, "FileNotFoundException---break");
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (attemptNum < maxRetries) {
                    AppUtils.getInstance();
                    AppUtils.logDebug(logTag, "IOException---continue");
                    continue;
                } else {
                    AppUtils.getInstance();
                    AppUtils.logDebug(logTag, "IOException---break");
                    sender.send(msgId, 3);
                    running = false;
                    break;
                }
            }
            try {
                // A failed connect gives an IOException, and a bad host or port may give an
                // IllegalArgumentException. Each handler closes the open file through release()
                // before retrying, and the next attempt recreates the file.
                address = new InetSocketAddress(ip, port);
                AppUtils.getInstance();
                AppUtils.logDebug(logTag, String.valueOf(ip) + ":" + port + "-" + billRequest);
                socket = new Socket();
                // The connect waits at most 8 seconds. Each later read may block up to 30 seconds
                // before throwing, which the header loop treats like end of stream.
                socket.connect(address, 8 * 1000);// 8 seconds
                socket.setSoTimeout(30000);
                output = new DataOutputStream(socket.getOutputStream());
                input = new DataInputStream(socket.getInputStream());
                // The request string is packed with the byte codes 113 and 12 and written once per
                // attempt.
                byte[] msgByte = MessagePacker.getInstance().buildEncodedPacket(
                        (byte) 113, (byte) 12, billRequest);
                output.write(msgByte);
                AppUtils.getInstance();
                AppUtils.logDebug(logTag, new String(msgByte, 0, msgByte.length, "GB2312"));

            } catch (IllegalArgumentException e) {
                release(fileOutput);
                e.printStackTrace();
                AppUtils.getInstance();
                AppUtils.logDebug(logTag, "IllegalArgumentException:" + e.getMessage());
                if (attemptNum < maxRetries) {
                    AppUtils.getInstance();
                    AppUtils.logDebug(logTag, "IllegalArgumentException---continue");
                    continue;
                } else {
                    sender.send(msgId, 4);
                    running = false;
                    AppUtils.getInstance();
                    AppUtils.logDebug(logTag, "IllegalArgumentException---break");
                    break;
                }
            } catch (SocketException e) {
                release(fileOutput);
                AppUtils.getInstance();
                AppUtils.logDebug(logTag, "SocketException:" + e.getMessage());
                if (attemptNum < maxRetries) {
                    AppUtils.getInstance();
                    AppUtils.logDebug(logTag, "SocketException---continue");
                    continue;
                } else {
                    sender.send(msgId, 4);
                    AppUtils.getInstance();
                    AppUtils.logDebug(logTag, "SocketException---break");
                    running = false;
                    break;
                }
            } catch (IOException e) {
                release(fileOutput);
                e.printStackTrace();
                AppUtils.getInstance();
                AppUtils.logDebug(logTag, "IOException:" + e.getMessage());
                if (attemptNum < maxRetries) {
                    AppUtils.getInstance();
                    AppUtils.logDebug(logTag, "Socket IOException---continue");
                    continue;
                } else {
                    AppUtils.getInstance();
                    AppUtils.logDebug(logTag, "Socket IOException---break");
                    sender.send(msgId, 4);
                    running = false;
                    break;
                }
            }
            int headLen = 0;
            int readLen = 0;
            // Each pass reads one reply. After a data reply the loop reads the next header, so a
            // sequence ends only on status 18, 4, 5 or 6, an incomplete or bad header, or a short
            // body.
            while (running) {
                readLen = 0;
                headLen = 0;
                // read() may return fewer bytes than asked for, so the offset advances until all 8
                // header bytes are in. An exception is folded into -1, so end of stream and a
                // timeout both stop the header read with headLen below 8.
                while (running) {
                    if (headLen >= 8) {
                        AppUtils.getInstance();
                        AppUtils.logDebug(logTag, "Rec Head data total Num : " + headLen);
                        break;
                    }
                    try {
                        readLen = input.read(header, headLen, 8 - headLen);
                        totalBytes += readLen;
                        AppUtils.getInstance();
                        AppUtils.logDebug(logTag, "Rec Head data Num : " + readLen);
                    } catch (IOException e) {
                        e.printStackTrace();
                        readLen = -1;
                        AppUtils.getInstance();
                        AppUtils.logDebug(logTag, "Rec Head data error : -1");

                    }
                    if (readLen == -1) {
                        AppUtils.getInstance();
                        AppUtils.logDebug(logTag, "Rec Head data total Num : " + headLen);
                        break;
                    }
                    headLen += readLen;
                }
                AppUtils.getInstance();
                AppUtils.logDebug(logTag, "Head State :" + header[7]);
                // Only a complete header whose first byte is 64 is parsed; anything else ends the
                // attempt.
                if (headLen == 8 && header[0] == 64) {
                    if (header[7] == 16 || header[7] == 17) {
                        AppUtils.getInstance();
                        // The declared length includes 3 bytes that are not body, so they are
                        // subtracted. Example: a declared length of 1030 gives 1027 body bytes.
                        // The first read asks for the full 1024-byte buffer and, if it returns
                        // 1024, the remaining 3 bytes are read into the start of the buffer.
                        int msgDataLen = AppUtils.parseHeaderLength(header) - 3;
                        AppUtils.getInstance();
                        AppUtils.logDebug(logTag, "MsgDataLen :" + msgDataLen);
                        while (running && msgDataLen > 0) {
                            // When the remainder fits in the buffer, the read is capped at
                            // msgDataLen so that bytes of the next reply header are not taken as
                            // body.
                            if (msgDataLen <= buffer.length) {
                                try {

                                    readLen = input.read(buffer, 0, msgDataLen);
                                    totalBytes += readLen;
                                    AppUtils.getInstance();
                                    AppUtils.logDebug(logTag, "ReadLen :" + readLen);
                                } catch (IOException e) {
                                    readLen = -1;
                                    e.printStackTrace();
                                    AppUtils.getInstance();
                                    AppUtils.logDebug(logTag, "Rec User data error " + e.getMessage());
                                }
                                if (readLen != -1) {
                                    msgDataLen -= readLen;
                                    try {
                                        fileOutput.write(buffer, 0, readLen);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            } else {
                                try {
                                    readLen = input.read(buffer);
                                    totalBytes += readLen;
                                    AppUtils.getInstance();
                                    AppUtils.logDebug(logTag, "ReadLen :" + readLen);
                                } catch (IOException e) {
                                    readLen = -1;
                                    e.printStackTrace();
                                    AppUtils.getInstance();
                                    AppUtils.logDebug(logTag, "Rec User data error " + e.getMessage());
                                }
                                if (readLen != -1) {
                                    msgDataLen -= readLen;
                                    try {
                                        fileOutput.write(buffer, 0, readLen);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                        AppUtils.getInstance();
                        AppUtils.logDebug(logTag, "MsgDataLen :" + msgDataLen);
                        // A positive remainder means the body was cut short. The partial file is
                        // emptied, and its stream is closed and set to null so the close after the
                        // loop is skipped. The outer loop then retries with a new file unless this
                        // was the last attempt.
                        if (msgDataLen > 0) {
                            try {
                                file.delete();
                                file.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            readLen = -1;
                            AppUtils.getInstance();
                            AppUtils.logDebug(logTag, "Rec User data Break: error ID " + readLen);

                            try {
                                fileOutput.close();
                                fileOutput = null;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            if (attemptNum >= maxRetries) {
                                sender.send(msgId, 4);
                                running = false;
                            }
                            break;
                        }
                    } else if (header[7] == 18) {
                        // Code 8 carries the suffix so the receiver can tell which saved file the
                        // download produced.
                        sender.send(msgId, 8, fileSuffix);
                        running = false;
                        break;
                    } else if (header[7] == 4) {
                        sender.send(msgId, 5);
                        running = false;
                        break;
                    } else if (header[7] == 5) {
                        sender.send(msgId, 5);
                        running = false;
                        break;
                    } else if (header[7] == 6) {
                        sender.send(msgId, 5);
                        running = false;
                        break;
                    } else {
                        // Any other status is ignored and the loop goes on to read the next
                        // header.
                        continue;
                    }
                } else {
                    AppUtils.getInstance();
                    AppUtils.logDebug(logTag, "Rec Head data Break: error ID -1 " + "  Head Type :"
                            + header[0] + " -" + headLen);
                    // A bad header on attempts 1 to 4 leaves running set, so the outer loop
                    // reconnects.
                    if (attemptNum >= maxRetries) {
                        running = false;
                        sender.send(msgId, 4);
                    }
                    break;
                }
            }
            AppUtils.getInstance();
            AppUtils.logDebug(logTag, "Rec total data len :" + totalBytes);
            if (fileOutput != null) {
                try {
                    fileOutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Only the socket needs releasing here, since the file stream was already closed just
            // above.
            release(null);
            sender.send(msgId, 2);
        }
    }

    /**
     * 关闭本次的文件与连接
     */
    private void release(FileOutputStream fileOutput) {
        if (fileOutput != null) {
            try {
                fileOutput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        DeviceUtils.closeSocket(socket);
        socket = null;
    }
}
