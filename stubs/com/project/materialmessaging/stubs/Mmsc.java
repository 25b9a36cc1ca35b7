/*
 * Stand-in for the carrier's MMSC (the MMS relay/server the phone talks HTTP to). It is not the
 * app's: the start and the tests run it on 127.0.0.1 at a free port, and the stand-in telephony
 * provider's APN row gives its URL (through TelephonyProvider.MMSC_URL_PROPERTY).
 * It answers an M-Send.req with an M-Send.conf (status Ok, or the status a run sets, and a new
 * message id), takes any other PDU posted to it (notify response, acknowledge) with an empty 200,
 * and serves at a content location the M-Retrieve.conf bytes that were put there.
 */
package com.project.materialmessaging.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class Mmsc {

    public static final String MMS_CONTENT_TYPE = "application/vnd.wap.mms-message";

    // MMS encapsulation: header field codes and values (each code has its high bit set).
    private static final int MESSAGE_TYPE = 0x8C;
    private static final int TRANSACTION_ID = 0x98;
    private static final int MMS_VERSION = 0x8D;
    private static final int RESPONSE_STATUS = 0x92;
    private static final int MESSAGE_ID = 0x8B;
    private static final int M_SEND_REQ = 0x80;
    private static final int M_SEND_CONF = 0x81;
    private static final int VERSION_1_2 = 0x92;
    private static final int RESPONSE_STATUS_OK = 0x80;

    private final HttpServer mServer;
    private final Map<String, byte[]> mContent = new ConcurrentHashMap<>();
    private final List<byte[]> mReceived = new CopyOnWriteArrayList<>();
    private final AtomicInteger mMessageIds = new AtomicInteger();
    private volatile int mResponseStatus = RESPONSE_STATUS_OK;

    private Mmsc(HttpServer server) {
        mServer = server;
    }

    /**
     * Starts an MMSC on 127.0.0.1 at a free port and publishes its URL in the system property
     * that the stand-in telephony provider's APN row reads.
     */
    public static Mmsc start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final Mmsc mmsc = new Mmsc(server);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                mmsc.handle(exchange);
            }
        });
        server.start();
        System.setProperty(TelephonyProvider.MMSC_URL_PROPERTY, mmsc.getUrl());
        return mmsc;
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The URL the phone posts its PDUs to. */
    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/mms";
    }

    /** Puts an M-Retrieve.conf at a content location and returns that location's URL. */
    public String put(String name, byte[] retrieveConf) {
        mContent.put("/mms/" + name, retrieveConf);
        return getUrl() + "/" + name;
    }

    /** Sets the response status of the M-Send.conf answers that follow, e.g. 0x82 (service denied). */
    public void setResponseStatus(int status) {
        mResponseStatus = status;
    }

    /** Every PDU posted so far, oldest first. */
    public List<byte[]> getReceived() {
        return new ArrayList<>(mReceived);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] answer;
        int status = 200;
        if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            byte[] pdu = readAll(exchange.getRequestBody());
            mReceived.add(pdu);
            answer = pdu.length > 1 && (pdu[0] & 0xFF) == MESSAGE_TYPE && (pdu[1] & 0xFF) == M_SEND_REQ
                    ? sendConf(pdu) : new byte[0];
        } else {
            answer = mContent.get(exchange.getRequestURI().getPath());
            if (answer == null) {
                status = 404;
                answer = new byte[0];
            }
        }
        exchange.getResponseHeaders().set("Content-Type", MMS_CONTENT_TYPE);
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    /** M-Send.conf for a send request: its transaction id, the set status and a new message id. */
    private byte[] sendConf(byte[] sendReq) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(MESSAGE_TYPE);
        out.write(M_SEND_CONF);
        byte[] transactionId = transactionId(sendReq);
        if (transactionId != null) {
            out.write(TRANSACTION_ID);
            out.write(transactionId, 0, transactionId.length);
            out.write(0);
        }
        out.write(MMS_VERSION);
        out.write(VERSION_1_2);
        out.write(RESPONSE_STATUS);
        out.write(mResponseStatus);
        byte[] messageId = ("standin-" + mMessageIds.incrementAndGet()).getBytes(StandardCharsets.US_ASCII);
        out.write(MESSAGE_ID);
        out.write(messageId, 0, messageId.length);
        out.write(0);
        return out.toByteArray();
    }

    /**
     * The transaction id's text-string bytes (without the end NUL), from the header fields that
     * lead a request: message type, transaction id, version.
     */
    private static byte[] transactionId(byte[] pdu) {
        int i = 0;
        while (i < pdu.length) {
            int field = pdu[i] & 0xFF;
            if (field == MESSAGE_TYPE || field == MMS_VERSION) {
                i += 2;
            } else if (field == TRANSACTION_ID) {
                int end = i + 1;
                while (end < pdu.length && pdu[end] != 0) end++;
                byte[] id = new byte[end - i - 1];
                System.arraycopy(pdu, i + 1, id, 0, id.length);
                return id;
            } else {
                return null;
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
