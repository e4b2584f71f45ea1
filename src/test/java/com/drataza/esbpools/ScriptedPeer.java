/*
 * Speaks the app's framed protocol. Each message is a four-byte big-endian length followed by that
 * many UTF-8 bytes, read and written with DataInputStream and DataOutputStream. An accept thread
 * hands each connection to its own thread, which loops request by request, so one connection can
 * carry many exchanges. Tests script replies with reply, point the app at port(), then read what
 * arrived with received.
 */
package com.drataza.esbpools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A server on loopback that answers each request code with the replies a test chose, in turn (the
 * last one repeats), for replies the stand-in never gives. "{txid}" in a reply stands for the
 * request's sixth field (a purchase's transaction id). It records every request, and closes the
 * connection of one whose code has no reply.
 */
class ScriptedPeer {
    /**
     * Connection threads add to this while the test thread reads it; received still locks it
     * because iterating a synchronized list is not atomic.
     */
    final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Guarded by this object's lock, which reply and answer both take.
     */
    private final Map<String, LinkedList<String>> replies = new HashMap<String, LinkedList<String>>();
    private final ServerSocket socket;

    ScriptedPeer() throws IOException {
        // Port 0 lets the system choose a free port, and binding to loopback keeps it local to the
        // machine.
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(new Runnable() {
            public void run() {
                try {
                    // Runs until accept throws, for example when the socket is closed; the
                    // exception is dropped and the thread ends.
                    while (true) {
                        final Socket client = socket.accept();
                        new Thread(new Runnable() {
                            public void run() {
                                serve(client);
                            }
                        }).start();
                    }
                } catch (IOException e) {
                }
            }
        });
        // A daemon thread does not keep the JVM running once the tests finish.
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * Replaces any earlier script for the code, and returns this so calls can be chained.
     */
    synchronized ScriptedPeer reply(String code, String... answers) {
        replies.put(code, new LinkedList<String>(java.util.Arrays.asList(answers)));
        return this;
    }

    private synchronized String answer(String request) {
        // The code is the text before the first space, so a request must contain one; without it
        // substring gets -1 and throws.
        LinkedList<String> answers = replies.get(request.substring(0, request.indexOf(' ')));
        if (answers == null) {
            return null;
        }
        // The -1 limit keeps trailing empty fields. For buy's "1002 id~9~25~draw~A,...,$~idtx~..."
        // fields[5] is "idtx", which "{txid}" becomes.
        String[] fields = request.split("~", -1);
        // With replies "a" and "b", the first request gets "a" and removes it, and every later one
        // gets "b".
        return (answers.size() > 1 ? answers.removeFirst() : answers.getFirst()).replace("{txid}", fields.length > 5 ? fields[5] : "");
    }

    int port() {
        return socket.getLocalPort();
    }

    /** Requests received with this code. */
    List<String> received(String code) {
        List<String> found = new ArrayList<String>();
        synchronized (requests) {
            for (String request : requests) {
                // Matching on the code plus a space keeps "80" from also counting "801" requests.
                if (request.startsWith(code + " ")) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    private void serve(Socket client) {
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            DataOutputStream out = new DataOutputStream(client.getOutputStream());
            while (true) {
                // readInt takes the four-byte length; when the client closes, it throws
                // EOFException, ending this thread quietly.
                byte[] request = new byte[in.readInt()];
                in.readFully(request);
                String text = new String(request, StandardCharsets.UTF_8);
                // Recorded before answering, so requests that get no reply are still counted.
                requests.add(text);
                String answer = answer(text);
                if (answer == null) {
                    // Closing without a reply makes the app see the connection end with no answer.
                    client.close();
                    return;
                }
                byte[] reply = answer.getBytes(StandardCharsets.UTF_8);
                out.writeInt(reply.length);
                out.write(reply);
                out.flush();
            }
        } catch (IOException e) {
        }
    }
}
