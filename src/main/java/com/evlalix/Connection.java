/*
 * Runs the text link to the mud server. connect opens a socket to the host and port read from XML,
 * send writes each command with a trailing newline, and execute reads whatever has arrived,
 * decodes it as UTF-8, strips escape sequences ending in 'm' and passes the rest to
 * Process.process. The decoder's leftover bytes and the open escape state are kept in fields so a
 * character or sequence cut across reads is completed by the next one. A failed connect shows an
 * Info dialog; failed reads and sends call showDisconnected.
 */
package com.evlalix;

import android.graphics.Color;

import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

import org.w3c.dom.Element;

/**
 * TCP client whose reads are polled through available() so execute does not block; a poll with
 * nothing waiting waits at most 1 ms.
 */
public class Connection extends ConnectionBase {

    /**
     * Server address from XML; the defaults are an empty host and port -1.
     */
    String host;
    int port;

    Connection(Element mudxml) {
        host = XML.getAttribute(mudxml, "host", "");
        port = XML.getIntegerAttribute(mudxml, "port", -1);
    }

    //Telnet Connection
    Socket sk;
    InputStream sockIn;
    OutputStream sockOut;

    /**
     * lasttick spaces reads at least 50 ms apart; last10tick is reset once more than 10 seconds
     * have passed.
     */
    long last10tick;
    long lasttick;

    // Decoder state and undecoded trailing bytes carried between read chunks.
    CharsetDecoder decoder = Charset.forName("UTF-8").newDecoder()
            .onMalformedInput(CodingErrorAction.REPLACE)
            .onUnmappableCharacter(CodingErrorAction.REPLACE);
    /**
     * Room for one 2048-byte read plus up to three leftover bytes of a UTF-8 character cut off by
     * the previous read.
     */
    ByteBuffer pendingIn = ByteBuffer.allocate(2048 + 3);
    // Escape sequence state carried between read chunks.
    boolean escIgnore;
    /**
     * Text of an escape sequence still open at the end of the last chunk.
     */
    String escLine = "";

    @Override
    void connect() {
        super.connect();
        // The button stays disabled while the socket opens and is re-enabled whatever the outcome.
        Misc.mudclient3D.btConnect.setEnabled(false);
        try {
            // sk is set last: execute() also runs on the GL thread and reads sockIn once sk is connected.
            Socket s = new Socket(host, port);
            // execute's one-byte read waits at most 1 ms for a quiet server.
            s.setSoTimeout(1);
            sockIn = s.getInputStream();
            sockOut = s.getOutputStream();
            // Clearing leftovers and escape state keeps a previous connection's partial data out
            // of the new one.
            pendingIn.clear();
            decoder.reset();
            escIgnore = false;
            escLine = "";
            sk = s;
        } catch (Exception e) {
            System.out.println(e + "Error connecting");
            Info.caption = "Connection Error";
            Info.lines = "Sorry, could not connect to server.\n"
                    + "Please make sure your internet\n"
                    + "connection is working correctly.\n" + "Also make sure "
					+ GUI.title + " is up to date.\n";
            Info.sendcaption = "Ok";
            Info.quitcaption = null;
            Info.show(true);
        }
        Misc.mudclient3D.btConnect.setEnabled(true);
    }

    @Override
    void disconnect() {
        // Closing is skipped when no socket is open, so a second disconnect call does nothing.
        if (sk != null && sk.isConnected()) {
            try {
                sk.shutdownInput();
                sk.shutdownOutput();
            } catch (Exception e) {
                System.out.println("Connection disconnect " + e);
            }
            try {
                sk.close();
                // sk is cleared only if close succeeds, and that is what makes isConnected return
                // false.
                sk = null;
            } catch (Exception e) {
                System.out.println("Connection disconnect " + e);
            }
        }
    }

    @Override
    boolean isConnected() {
        return (sk != null && sk.isConnected());
    }

    @Override
    void send(String comm) {
        if (isConnected()) {
            try {
                String s = comm + "\n";
                // getBytes encodes with the platform's default charset.
                byte[] buffer = s.getBytes();
                sockOut.write(buffer, 0, buffer.length);
                sockOut.flush();
                Misc.log("sent", s);
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println(e + "Sending to connection");
                // A write failure, like sending with no connection, reports the client as
                // disconnected.
                Misc.mudclient3D.showDisconnected(true);
            }
        } else
            Misc.mudclient3D.showDisconnected(true);
    }

    /**
     * Execute Connection Loop.
     */
    @Override
    void execute() {
        // Runs at most once per 50 ms, and only while connected.
        if (isConnected() && System.currentTimeMillis() - lasttick > 50) {
            if (System.currentTimeMillis() - last10tick > 10000) {
                last10tick = System.currentTimeMillis();
            }
            String rawstr = null;
            byte[] readBuffer = new byte[2048];
            try {
                // available() stays 0 once the server has closed, so a poll with nothing waiting
                // still reads one byte: the timeout ends that read while the server is quiet, and
                // it returns -1 once the server has closed.
                int count = Math.max(sockIn.available(), 1);
                // Caps one read at the buffer size; further bytes wait for the next run.
                if (count >= readBuffer.length)
                    count = readBuffer.length;
                count = sockIn.read(readBuffer, 0, count);
                if (count < 0)
                    throw new EOFException();
                pendingIn.put(readBuffer, 0, count);
                pendingIn.flip();
                // Each decoded char takes at least one byte, so a buffer of remaining() chars
                // always fits the output.
                CharBuffer chars = CharBuffer.allocate(pendingIn.remaining());
                // With endOfInput false, an incomplete character at the end stays in pendingIn,
                // and compact moves it to the front for the next read.
                decoder.decode(pendingIn, chars, false);
                pendingIn.compact();
                chars.flip();
                rawstr = chars.toString();
            } catch (SocketTimeoutException e) {
                // nothing came in
            } catch (Exception e) {
                Misc.mudclient3D.showDisconnected(true);
            }
            if (rawstr != null) {
                String sCodeLine, msg, currline;
                String sCode;
                String[] slCodes;
                boolean bIgnoreTelnet;
                boolean bFound;
                char ch;
                msg = "";
                currline = escLine;
                bIgnoreTelnet = escIgnore;
                int l, k;
                for (int i = 0; i < rawstr.length(); i = i + 1) {
                    ch = rawstr.charAt(i);
                    // ESC opens a sequence; its characters are collected in currline rather than
                    // shown, until an 'm' ends it.
                    if (ch == 0x1B) {
                        bIgnoreTelnet = true;
                        currline = "";
                    } else if (bIgnoreTelnet && ch == 'm') {
                        bIgnoreTelnet = false;
                        // Sequences shorter than two characters, resets starting "[0" and ones
                        // whose second character is '7' are dropped.
                        if (currline.length() < 2 || currline.substring(0,2).equals("[0"))
                            continue;
                        else if (currline.charAt(1) == 0x37)
                            continue;
                        else {
                            bFound = false;
                            k = currline.length();
                            // Drops the leading '[' and splits the parameters, so "[1;36" gives
                            // "1" and "36".
                            sCodeLine = currline.substring(1, k);
                            slCodes = sCodeLine.split(";");
                        for (l = 0; l < slCodes.length; l++) {
                            sCode = slCodes[l];
                            if (sCode.equals("30")) {
                                bFound = true;
                            } else if (sCode.equals("31")) {
                                bFound = true;
                            } else if (sCode.equals("32")) {
                                bFound = true;
                            } else if (sCode.equals("33")) {
                                bFound = true;
                            } else if (sCode.equals("34")) {
                                bFound = true;
                            } else if (sCode.equals("36")) {
                                int color = Color.rgb(111, 219, 146);
                                bFound = true;
                            } else if (sCode.equals("37")) {
                                bFound = true;
                            } else if (sCode.equals("39")) {
                                bFound = true;
                            } else if (sCode.equals("35")) {
                                int color = Color.rgb(255, 0, 255);
                                bFound = true;
                            } else if (sCode.equals("41")) {
                                bFound = true;
                            } else if (sCode.equals("42")) {
                                bFound = true;
                            } else if (sCode.equals("44")) {
                                bFound = true;
                            } else if (sCode.equals("46")) {
                                int color = Color.rgb(111, 219, 146);
                                bFound = true;
                            }
                        }
                            //End of for
                        }
                    } else {
                        // A sequence ended by any letter other than 'm' keeps swallowing text
                        // until the next 'm'.
                        if (!bIgnoreTelnet)
                            msg = msg + ch;
                        else if (bIgnoreTelnet)
                            currline = currline + ch;
                    }
                }
                // Called once per chunk, even when escapes took all of it and msg is empty.
                Process.process(msg);
                // Saving the escape state lets a sequence split across two reads finish on the
                // next one.
                escIgnore = bIgnoreTelnet;
                escLine = currline;
            }
            // Stamped even when nothing arrived, so an idle connection is still polled only every
            // 50 ms.
            lasttick = System.currentTimeMillis();
        }
    }
}
