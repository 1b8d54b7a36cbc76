/*
 * Long-running connection that receives push messages over TCP and hands them to an Android
 * Handler. Each pass of run connects through PushMessageUtil, sends one packet built from the
 * current sequence and message, then reads frames of a 9-byte header plus body until a read fails.
 * After a failure it waits in reconnectWait and a further pause before connecting again. The
 * sequence from each received header replaces the one held, so a reconnect sends the last one
 * seen. shutdown, called from another thread, clears the running flag that every loop and wait
 * checks and closes the socket.
 */
package com.pelderio.smartvideophone.pushmsg;

import android.os.Handler;
import android.os.Message;

import com.pelderio.smartvideophone.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;

public final class PushSocketThread extends Thread
{

    private String tag = getClass().getSimpleName();
    private String host = null;
    private int port;
    private String message = null;
    private Handler handler;
    private int sequence = 0;
    /**
     * Volatile because shutdown writes it from another thread while run polls it.
     */
    private volatile boolean running = true;
    /**
     * Header buffer, filled to exactly 9 bytes before it is decoded.
     */
    private byte[] headBuffer = new byte[9];
    /**
     * Body chunk buffer; bodies longer than 1024 bytes are read in several passes.
     */
    private byte[] bodyBuffer = new byte[1024];
    private Socket socket = null;
    private DataInputStream input = null;
    private DataOutputStream output = null;
    private int length = 0;
    /**
     * Collects one frame's body across chunks. It is reset after a command 1 body is decoded or
     * when a body read fails.
     */
    private ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final int timeout = 6000;


    public PushSocketThread(String host, int port, String message, Handler handler, int sequence)
    {
        this.message = message;
        this.host = host;
        this.port = port;
        this.handler = handler;
        this.sequence = sequence;
    }

    /**
     * Posts a Message with arg1 fixed at 200, arg2 naming the payload kind and obj carrying the
     * payload. With no handler the event is dropped.
     */
    private void notifyHandler(int sign, Object obj)
    {
        if (handler == null)
            return;
        Message msg = new Message();
        msg.arg1 = 200;
        msg.arg2 = sign;// 1: message text, 2: sequence number
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    /**
     * Drops the current socket, then waits up to 30 × 500 ms = 15 s. It checks running every half
     * second, so shutdown ends the wait within about 500 ms; an interrupt only cuts one sleep
     * short.
     */
    private void reconnectWait()
    {
        int i;
        if (socket != null)
        {
            try
            {
                socket.close();
            }
            catch (IOException e)
            {
                 e.printStackTrace();
            }
            socket = null;
        }
        socket = null;
        i = 0;
        while (running && ++i <= 30)
            try
            {
                Thread.sleep(500);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
    }

    /**
     * Closing the socket makes a read blocked in run throw. With running already false, every loop
     * and wait in run then exits and the thread finishes.
     */
    public final void shutdown()
    {
        running = false;
        if (socket != null)
        {
            try
            {
                socket.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            socket = null;
        }
        socket = null;
    }

    @Override
    public final void run()
    {
        AppUtils.getInstance().logDebug(tag, "start");
        while (running)
        {
            // A null socket means the connect failed, and the thread waits before trying again.
            socket = PushMessageUtil.getInstance().connect(host, port);
            if (socket == null)
            {
                reconnectWait();
            }
            else
            {
                try
                {
                    input = new DataInputStream(socket.getInputStream());
                    output = new DataOutputStream(socket.getOutputStream());
                }
                catch (IOException e1)
                {
                    e1.printStackTrace();
                    reconnectWait();
                    AppUtils.getInstance().logDebug(tag, "get i/o error");
                    continue;
                }

                // On the first connect the packet carries the constructor's sequence; after that
                // it carries the last received header's sequence.
                byte[] data = PushMessageUtil.getInstance().createPacket(sequence, message);
                AppUtils.getInstance().logDebug(tag, host + "-" + port + "-send head seque-" + sequence + "  msg-" + message);
                try
                {
                    output.write(data);
                    output.flush();
                }
                catch (IOException e1)
                {
                    e1.printStackTrace();
                    reconnectWait();
                    AppUtils.getInstance().logDebug(tag, "send head error");
                    continue;
                }

                // Reads frames until a header or body read fails or shutdown is called; each
                // failure path calls reconnectWait before breaking out.
                while (running)
                {

                    try
                    {
                        AppUtils.getInstance().logDebug(tag, "recv head data");
                        // A single read may return fewer than 9 bytes even on a live link; the rest
                        // of the header is then read in full, and only an ended link is broken.
                        length = input.read(headBuffer);
                        if (length > 0 && length < 9)
                        {
                            input.readFully(headBuffer, length, 9 - length);
                            length = 9;
                        }
                        // A -1 from a closed stream also lands here.
                        if (length != 9)
                        {
                            reconnectWait();
                            AppUtils.getInstance().logDebug(tag, "recv head error != 9");
                            break;
                        }
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        reconnectWait();
                        AppUtils.getInstance().logDebug(tag, "recv head error");
                        break;
                    }

                    // PushMessageUtil takes the header fields apart: bytesToInt gives the frame's
                    // sequence, bytesToShort the body length in bytes, and getCommand the command
                    // byte.
                    int headSequence = PushMessageUtil.getInstance().bytesToInt(headBuffer);

                    length = PushMessageUtil.getInstance().bytesToShort(headBuffer);
                    byte signal = PushMessageUtil.getInstance().getCommand(headBuffer);
                    AppUtils.getInstance().logDebug(tag, "head - " + headSequence + " len- " + length + "  sign-" + signal);
                    for (int h = 0; h < 9; h++)
                    {
                        AppUtils.getInstance().logDebug(tag, "head[" + h + "]- " + headBuffer[h]);
                    }
                    // Kept so that the packet sent on the next connect carries this sequence.
                    sequence = headSequence;

                    int read = 0;
                    // A header with length 0 carries no body, and nothing is posted for it.
                    if (length > 0)
                    {
                        // Bodies are read in chunks. Above 1024 bytes the whole buffer may fill;
                        // at or below 1024 only the remaining count is asked for, so no byte of
                        // the next header is consumed. For example, 2500 is read as 1024, 1024,
                        // then 452 when each read returns all it asks for.
                        while (running && length > 0)
                        {
                            if (length <= 1024)
                            {
                                try
                                {
                                    AppUtils.getInstance().logDebug(tag, "recv data ");
                                    read = input.read(bodyBuffer, 0, length);
                                }
                                catch (IOException e)
                                {
                                    e.printStackTrace();

                                    AppUtils.getInstance().logDebug(tag, "rev  data error ");
                                    read = -1;
                                }
                                // -1 covers both end of stream and an I/O error mapped to -1 in
                                // the catch.
                                if (read == -1)
                                {
                                    break;
                                }
                                length -= read;
                                received.write(bodyBuffer, 0, read);
                            }
                            else
                            {
                                try
                                {
                                    AppUtils.getInstance().logDebug(tag, "recv data");
                                    read = input.read(bodyBuffer);
                                }
                                catch (IOException e)
                                {
                                    e.printStackTrace();
                                    read = -1;
                                }
                                if (read == -1)
                                {
                                    break;
                                }
                                length -= read;
                                received.write(bodyBuffer, 0, read);
                            }

                            AppUtils.getInstance().logDebug(tag, "read date num -" + read);

                        }

                        // read is -1 only when the loop above stopped on a failed read; the
                        // partial body is discarded.
                        if (read == -1)
                        {
                            received.reset();
                            reconnectWait();
                            AppUtils.getInstance().logDebug(tag, "recv data error");
                            break;
                        }
                        else
                        {
                            // Only command 1 bodies are decoded and posted. For example, header
                            // sequence 12 with body "abc" posts "12#abc" with arg2 1, then 12 with
                            // arg2 2.
                            if (signal == 1)
                            {
                                String body = "";
                                try
                                {
                                    // The body is decoded as GB2312; if the charset is missing,
                                    // body stays "" and an empty message is still passed on.
                                    body = new String(received.toByteArray(), 0, received.size(), "GB2312");
                                }
                                catch (UnsupportedEncodingException e)
                                {
                                    e.printStackTrace();
                                }
                                received.reset();
                                AppUtils.getInstance().logDebug(tag, "recv data:" + body);
                                notifyHandler(1, headSequence + "#" + body);
                                notifyHandler(2, headSequence);
                            }
                        }
                    }
                }
                // Reached only after the read loop ends. A further 10 × 800 ms = 8 s pause, cut
                // short by shutdown, comes before the next connect.
                AppUtils.getInstance().logDebug(tag, "start sleep");
                int i = 0;
                while (running && ++i <= 10)
                {
                    try
                    {
                        Thread.sleep(800);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                        AppUtils.getInstance().logDebug(tag, "InterruptedException");
                    }
                }
                AppUtils.getInstance().logDebug(tag, "stop sleep");
            }
        }
        AppUtils.getInstance().logDebug(tag, "finish");
    }

}
