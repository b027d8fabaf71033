/*
 * Carries many local browser connections, accepted on serverSocket and handled by Peer objects,
 * over one upstream TCP link. Browser data that a peer leaves in receiveBuffer is appended by
 * postLargePacket to sendBuffer as records: instruction, sequence id, a 2-byte little-endian
 * length and a body, all after a count byte. flushSendBuffer sends a batch when it is full, when
 * the flush window expires or at once, and raw-deflates it when that makes it smaller.
 * processResponse reads upstream frames, picks the peer slot from the low six bits of the
 * instruction, drops frames whose sequence id doesn't match, inflates flagged bodies and hands the
 * data to the peer. PollLoop calls updateActivePeers, selectReadySockets and processPeerPackets in
 * that order, and these methods pass data to each other through receiveBuffer, packetSize and
 * currentPeer.
 */
package com.peltadex.android.horizoncalllibrary.connection;

import android.annotation.SuppressLint;
import android.os.Message;

import com.peltadex.android.horizoncalllibrary.PriorityLevel;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.layout.LeanBrowserFragment;
import com.peltadex.android.horizoncalllibrary.account.SurfRequestWriter;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

@SuppressLint("DefaultLocale")
public class MacsClient extends Connections {
    static final String logTag9 = MacsClient.class.getName();
    /**
     * Sized so that, after a flush, the count byte, one 4-byte record header and a full
     * receiveBuffer of MAX_PORT data bytes still fit: 1 + 4 + MAX_PORT.
     */
    private final static int sendBufferSize = MAX_PORT + 5;
    private final static int compressBufferSize = MAX_PORT + 7 + 1000;
    /**
     * updateActivePeers clears this and posts a stop message to the browser fragment once no peer
     * is active.
     */
    public static volatile boolean webViewLoading = false;
    final ServerSocket serverSocket;
    public static int getCount = 0;
    public static int postCount = 0;
    public static int requestCount = 0;
    public static int connectCount = 0;
    public static int sendCallCount = 0;
    // Client Stats
    private int startedCount = 0;
    /**
     * Highest bufferedPacketCount seen at a flush.
     */
    private byte maxBufferedPackets = 0;
    private volatile boolean compressionEnabled = true;
    /**
     * Batching window used by updateActivePeers and postLargePacket. A positive value holds
     * records until that much time has passed since bufferStartTime. Zero or less uses a fixed
     * wait, and a negative value also flushes every record as soon as it is appended.
     */
    private volatile int flushTimeout = 200;
    private volatile int picCompressionLevel = PriorityLevel.Max.getValue();
    /**
     * The level goes out inside the connect request. While this flag is set, the next successful
     * batch send in flushSendBuffer is followed by a 3-byte frame carrying the level, and the flag
     * is cleared under the object lock.
     */
    private volatile boolean compressionLevelChanged = false;
    Socket currentSocket = null;
    private Peer currentPeer = null;
    /**
     * Starts 2000 ms in the past so the first startNewPeerServer call isn't throttled, and close
     * resets it to now. Milliseconds truncated to int still give correct short differences,
     * because the subtraction wraps the same way.
     */
    private int lastStartTime = (int) System.currentTimeMillis() - 2000;
    /**
     * Time the first record entered an empty batch; updateActivePeers measures the flush window
     * from it.
     */
    private int bufferStartTime = 0;
    /**
     * Written into sendBuffer[0] on a raw send, so it is held to 127: postLargePacket flushes when
     * it reaches that value.
     */
    private byte bufferedPacketCount = 0;
    private byte[] sendBuffer = null;
    /**
     * Next write position in sendBuffer; it starts at 1 because byte 0 is kept for the record
     * count.
     */
    private int sendBufferOffset = 1;
    /**
     * Length of the data held in receiveBuffer: what a peer read from the browser, or the body of
     * the last upstream packet.
     */
    int packetSize = 0;
    /**
     * updateActivePeers fills this with the upstream socket and the live peer sockets, and
     * PollLoop then replaces it with the readable ones.
     */
    ArrayList<Socket> activeSockets = new ArrayList<Socket>();
    private int bytesSent = 0;
    private int bytesReceived = 0;
    private boolean stopRequested = false;
    private String requestMethod = null;
    /**
     * hostLength, requestHost and headerOffset describe the request now in receiveBuffer; they are
     * set through their setters and read by postLargePacket.
     */
    private int hostLength = 0;
    private String requestHost = null;
    private int headerOffset = 0;
    private boolean keepAlive = false;
    private boolean pendingFlag = false;
    private final String remoteHost;
    private final int port;
    private final long billingValue;
    /**
     * Shared scratch space that holds a peer's browser data, the last upstream body and the
     * 40-byte connect request, so each use overwrites the others.
     */
    private final byte[] receiveBuffer;
    private byte[] compressBuffer = null;

    /**
     * Starts marked as connected but with no upstream socket; startNewPeerServer opens the link
     * later through connect.
     */
    public MacsClient(final ServerSocket serverSocket, String remoteHost, int port, long billingValue) {

        connected = true;
        this.serverSocket = serverSocket;
        sendBuffer = new byte[sendBufferSize];
        receiveBuffer = new byte[MAX_PORT];
        compressBuffer = new byte[compressBufferSize];
        this.remoteHost = remoteHost;
        this.port = port;
        this.billingValue = billingValue;
    }

    public static int countOccurrences(String needle, String haystack) {
        // Counts non-overlapping matches from the length lost by removing them: "ab" in "abxab"
        // gives (5 - 1) / 2 = 2. The needle must not be empty, because the division would then be
        // by zero.
        return (haystack.length() - haystack.replace(needle, "").length()) / needle.length();
    }

    /**
     * Checks readiness without blocking: it keeps each connected socket whose stream reports
     * available bytes and skips duplicates. It returns null when the client is disconnected; on an
     * exception it logs the error and returns the sockets gathered so far.
     */
    ArrayList<Socket> selectReadySockets(ArrayList<Socket> list, long timeout) {
        ArrayList<Socket> readySockets = new ArrayList<Socket>();

        if (!connected) {
            return null;
        }

        try {
            Socket workingSocket;
            for (int i = 0; i < list.size(); i++) {
                long timeoutTime = System.currentTimeMillis() + timeout;
                workingSocket = list.get(i);
                if (System.currentTimeMillis() < timeoutTime) {

                    if (workingSocket != null && workingSocket.isConnected() && availableBytes(workingSocket) > 0) {
                        if (!readySockets.contains(workingSocket)) {
                            readySockets.add(workingSocket);
                        }
                    }
                }

            }

        } catch (Exception e) {
            Session.logError(logTag9, "ERROR during select. " + e.getMessage(), e);
        }
        // return the list of ready (readable) sockets
        return readySockets;
    }

    /**
     * Raw deflate at the default level; nowrap is true, so there is no zlib header or checksum.
     * Output is pulled in bufSize chunks until the compressor finishes, and if an exception
     * interrupts this the input array comes back unchanged.
     */
    public static byte[] deflate(byte[] buf, int bufSize) {
        Deflater compressor = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
        compressor.reset();
        compressor.setInput(buf);
        compressor.finish();
        ByteArrayOutputStream bos = new ByteArrayOutputStream(bufSize);

        try {
            byte[] readytoDeflate = new byte[bufSize];
            int i = 0;
            while (!compressor.finished()) {
                i = compressor.deflate(readytoDeflate);
                bos.write(readytoDeflate, 0, i);

            }
            buf = bos.toByteArray();
        } catch (Exception e) {
            Session.logError(logTag9, e.getMessage(), e);
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                Session.logError(logTag9, e.getMessage(), e);
            }
        }

        compressor.end();

        return buf;
    }

    /**
     * Writes i low byte first at startIndex and startIndex + 1, then returns the same array: 300
     * (0x012C) gives 0x2C, then 0x01.
     */
    private byte[] writeLittleEndianShort(byte[] b, short i, int startIndex) {

        ByteBuffer bb = ByteBuffer.allocate(2);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putShort(0, i);
        byte[] bytes = bb.array();
        b[startIndex] = bytes[0];
        b[startIndex + 1] = bytes[1];
        return b;
    }

    /**
     * Number of bytes readable without blocking, taken from InputStream.available; a null socket
     * or an IOException gives 0.
     */
    private int availableBytes(Socket socket) {
        int available = 0;
        try {
            if (socket != null && socket.getInputStream() != null) {
                available = socket.getInputStream().available();
                if (available > 0) {
                    Session.logError(logTag9, "currentSocket has data size:" + available);
                }
            }
        } catch (IOException e) {
            Session.logError(logTag9, e.getMessage(), e);
        }


        return available;
    }

    /**
     * Raw inflate that matches deflate: the whole input is decompressed in bufSize chunks, and on
     * an exception the input array comes back unchanged.
     */
    public static byte[] inflate(byte[] buf, int bufSize) {

        Inflater decompresser = new Inflater(true);
        decompresser.reset();
        decompresser.setInput(buf);

        ByteArrayOutputStream bos = new ByteArrayOutputStream(bufSize);

        try {

            byte[] readytoInf = new byte[bufSize];
            int i = 0;

            while (!decompresser.finished()) {
                i = decompresser.inflate(readytoInf);
                bos.write(readytoInf, 0, i);
            }
            buf = bos.toByteArray();
        } catch (Exception e) {
            Session.logError(logTag9, e.getMessage(), e);
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                Session.logError(logTag9, e.getMessage(), e);
            }
        }

        decompresser.end();

        return buf;
    }

    /**
     * Raw-inflates the first inputLength bytes of input straight into output and returns the byte
     * count, or -1 on malformed data. It stops when the stream ends, when output is full, or when
     * nothing came out because more input or a dictionary is needed. Without that last check, a
     * truncated body would keep the loop spinning.
     */
    private static int inflateInto(byte[] input, int inputLength, byte[] output) {
        Inflater decompresser = new Inflater(true);
        try {
            decompresser.setInput(input, 0, inputLength);
            int total = 0;
            while (!decompresser.finished() && total < output.length) {
                int n = decompresser.inflate(output, total, output.length - total);
                if (n == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
                    break;
                }
                total += n;
            }
            return total;
        } catch (DataFormatException e) {
            Session.logError(logTag9, e.getMessage(), e);
            return -1;
        } finally {
            decompresser.end();
        }
    }

    /**
     * PollLoop runs this before each readiness scan. A batch whose window has expired is flushed
     * first, and a failed send closes the client. timeout is set to the remaining window times
     * 1000: flushTimeout 200 with 150 elapsed gives 50000. activeSockets is then rebuilt from the
     * upstream socket and each of the first count peers whose state is past Stopped.
     */
    final void updateActivePeers() {
        if (flushTimeout > 0) {
            if (bufferedPacketCount > 0) {
                int curTime = (int) System.currentTimeMillis();
                int delta = curTime - bufferStartTime;
                if (delta >= flushTimeout) {
                    if (!flushSendBuffer()) {
                        close(false);
                    }
                    timeout = flushTimeout * 1000;
                } else {
                    timeout = (flushTimeout - delta) * 1000;
                }
            } else {
                timeout = flushTimeout * 1000;
            }
        } else {
            timeout = 200000;//set blocked time out as 200 s
        }

        activeSockets.clear();
        if (socket != null) {
            activeSockets.add(socket);
        }

        int peerCount = 0;
        //add peer Sockets
        for (byte i = 0; i < count; i++) {
            currentPeer = (Peer) connectionList[i];
            if (currentPeer.state.value > PeerState.Stopped.value) {
                activeSockets.add(currentPeer.socket);
                peerCount++;
            }
        }

        // If no peer is active while a page load is flagged, or once the client is disconnected,
        // the browser fragment's stop handler is told to stop loading.
        if ((peerCount == 0 && webViewLoading) || !connected) {
            Session.logError(logTag9, "No more active peers.  Stopping the webview loading.");
            LeanBrowserFragment.stopHandler.sendMessage(Message.obtain());
            webViewLoading = false;
        }
    }

    /**
     * The upstream socket goes through processResponse and any other socket through its peer's
     * processRequest. A failure on either side closes the whole client and ends this pass; close
     * clears connected, which stops PollLoop.
     */
    final void processPeerPackets() throws IOException {
        for (Socket socket : activeSockets) {
            if (socket == this.socket) {
                Session.logError(logTag9, " MacsClient has a new response Packet");
                if (!processResponse()) {
                    close(false);
                    break;
                }
            } else {
                Session.logError(logTag9, "PeerServer has a new Packet");
                currentPeer = (Peer) findConnectionBySocket(socket);
                if (currentPeer != null && currentPeer.state != PeerState.Stopped && !currentPeer.processRequest()) {
                    close(false);
                    break;
                }
            }

        }
    }

    /**
     * Reopens the upstream link through connect if it is down, but within 2000 ms of the last
     * close it accepts the waiting browser connection and closes it at once instead. It then gives
     * currentSocket to the first stopped peer, creating peers in empty slots on the way. If no
     * slot up to MAX_CONNECTIONS qualifies it sets stopRequested, and it returns false only when
     * connect reports failure.
     */
    final boolean startNewPeerServer() throws IOException {
        Session.logError(logTag9, "began to start new peer server..");
        Session.logError(logTag9, "At this point, all the _peerServers are be stopped");

        if (socket == null) {
            if (((int) System.currentTimeMillis()) - lastStartTime < 2000) {
                // accept blocks until a browser connection arrives; here that connection is shut
                // down and closed without being handled.
                Socket socket = serverSocket.accept();
                socket.shutdownInput();
                socket.shutdownOutput();
                socket.close();
                return true;
            }

            synchronized (this) {
                // connect assigns socket only on success, so after a failure socket stays null and
                // the next call tries again, subject to the 2000 ms throttle that close sets.
                if (!connect()) {
                    close(true);
                    return false;
                }
            }
            startedCount++;
            Session.logError(logTag9, startedCount + "_STARTED");
        }

        Peer peer;
        for (int i = 0; i < MAX_CONNECTIONS; i++) {
            peer = (Peer) connectionList[i];
            if (peer == null) {
                Session.logError(logTag9, "start to create peerServer");
                peer = (Peer) createConnection((byte) i);
                connectionList[i] = peer;
                count++;
            }

            if (peer.state == PeerState.Stopped) {
                Session.logError(logTag9, "STARTING PEER: (webview->MacsClient) start to start peerServer");
                if (currentSocket != null) {
                    peer.attach(currentSocket);
                }
                return true;
            }
        }

        Session.logError(logTag9, "**** MAX PEER COUNT REACHED !");
        setStopRequested(true);
        return true;
    }

    /**
     * Reads one upstream frame: the instruction byte, the sequence id and a 2-byte length, then
     * the body into receiveBuffer. The body is read before the peer is checked, so frames for a
     * stopped peer or an old sequence id are dropped without breaking the framing of the stream.
     * It returns false on a failed read, an oversized length or a bad inflated body, and the
     * caller then closes the client.
     */
    private boolean processResponse() throws IOException {
        Session.logError(logTag9, "start to process Response..");
        bytesReceived += 4;

        if (!StreamHelper.receiveBytes(socket.getInputStream(), getReceiveBuffer(), 4)) {
            Session.logError(logTag9, "Unsuccessful read of response on peer " + instruction + ", " + sequenceId);
            return false;
        }

        instruction = getReceiveBuffer()[0];
        sequenceId = getReceiveBuffer()[1];
        // The length is an unsigned little-endian short.
        packetSize = ByteBuffer.wrap(getReceiveBuffer(), 2, 2).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xFFFF;
        Session.logError(logTag9, "-_packetSize " + packetSize);

        // The low six bits select the peer's slot; 0x40 (tunnel open) and 0x80 (deflated body) are
        // flags.
        currentPeer = (Peer) connectionList[instruction & 0x3F];

        // Checked before the body is read, so an oversized length can't overrun receiveBuffer.
        if (packetSize > getReceiveBuffer().length) {
            Session.logError(logTag9, "Invalid packet size on peer " + instruction + ", " + sequenceId);
            return false;
        }

        if (packetSize > 0) {
            bytesReceived += packetSize;
            if (!StreamHelper.receiveBytes(socket.getInputStream(), getReceiveBuffer(), packetSize)) {
                return false;
            }
        }

        // Frames for a stopped peer, or for one whose sequence id differs, are consumed and
        // ignored; returning true keeps the client running.
        if (currentPeer.state == null || currentPeer.state == PeerState.Stopped || currentPeer.sequenceId != sequenceId) {
            return true;
        }

        if (packetSize > 0) {
            // Turns the signed byte into 0 to 255: -112 becomes 144 (0x90), which is at least 0x80
            // and so marks a deflated body.
            int instr = instruction >= 0 ? instruction : instruction + 0x100;
            if (instr < 0x80) {
                Session.logError(logTag9, "no compress...");
                currentPeer.sendData(getReceiveBuffer());
            } else {
                Session.logError(logTag9, "" + getCompressBuffer().length);
                Session.logError(logTag9, getReceiveBuffer()[0] + "~" + getReceiveBuffer()[1]);
                compressBuffer = new byte[66542];
                int inflatedSize = inflateInto(getReceiveBuffer(), packetSize, getCompressBuffer());
                Session.logError(logTag9, "compress the buffer to get the size of the packetbuffer: " + inflatedSize);
                if (inflatedSize < 2) {
                    return false;
                }
                // Inflated data starts with its own 2-byte little-endian length, which must fit in
                // what follows those two bytes. For example, 102 inflated bytes with a stored
                // length of 100 pass, and 100 bytes are moved from offset 2 to offset 0 before the
                // peer gets them.
                packetSize = ByteBuffer.wrap(getCompressBuffer(), 0, 2).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xFFFF;
                if (packetSize < 0 || packetSize > inflatedSize - 2) {
                    Session.logError(logTag9, "Invalid decompressed size on peer " + instruction + ", " + sequenceId);
                    return false;
                }
                System.arraycopy(getCompressBuffer(), 2, getCompressBuffer(), 0, packetSize);
                Session.logError(logTag9, "Decompress -> =" + packetSize);
                currentPeer.sendData(getCompressBuffer());
            }
        } else if ((instruction & 0x40) > 0) {
            currentPeer.sendData(null);
        } else if ((instruction & ~0x7f) > 0) {
            currentPeer.sendForbidden(" (S-AV)");
        } else {
            Session.logError(logTag9, "STOPPING Peer (processResponse).  " + instruction + ", " + sequenceId);
            currentPeer.close(true);
        }

        return true;
    }

    /**
     * Sends the batch in sendBuffer, clearing the batch before each send. Compression is tried
     * when it is enabled, the current peer isn't in TlsWaiting and more than 350 bytes are
     * buffered, or more than 10 for CONNECT. The deflated frame is sent only if it is smaller than
     * the raw batch; otherwise the raw batch goes out. Exceptions are logged and the method still
     * returns true.
     */
    private boolean flushSendBuffer() {
        int offset;

        Session.logError(logTag9, "start to send Buffered Request..");
        sendCallCount++;

        try {
            // Remember the maximum number of packets buffered.
            if (bufferedPacketCount > maxBufferedPackets) {
                maxBufferedPackets = bufferedPacketCount;
            }
            int comp = 350;
            if (StringUtils.isNotEmpty(requestMethod) && requestMethod.equals("CONNECT")) {
                comp = 10;
            }
            Session.logError(logTag9, "judge.." + (compressionEnabled && currentPeer.state != PeerState.TlsWaiting && sendBufferOffset > comp));
            if (compressionEnabled
                    && (currentPeer.state != PeerState.TlsWaiting) && sendBufferOffset > comp) {
                Session.logError(logTag9, "Macs.HEADER_INSTRUCTION_SIZE:1" + "  _sendBufferOffset - Macs.HEADER_INSTRUCTION_SIZE:" + (sendBufferOffset - 1));
                byte[] requestBuffer = new byte[sendBufferOffset - 1];
                System.arraycopy(sendBuffer, 1, requestBuffer, 0, sendBufferOffset - 1);
                // The request text starts after the 4 byte packet header.
                byte[] headerBytes = new byte[requestBuffer.length - 4];
                // headerBytes skips the count byte and the first record's 4-byte header, so the
                // text starts at that record's body.
                System.arraycopy(sendBuffer, 5, headerBytes, 0, sendBufferOffset - 1 - 4);

                String requestHeader = new String(headerBytes, "ISO-8859-1");
                // Rewriting to identity and HTTP/1.0 asks the origin for plain, unchunked bodies.
                // The rewrite is padded to the original length and copied back over the original
                // bytes.
                if (requestHeader.contains("Accept-Encoding: gzip, deflate") && requestHeader.contains("HTTP/1.1")) {
                    int occurances = countOccurrences("Accept-Encoding: gzip, deflate", requestHeader);
                    // Each replacement is as long as the text it replaces, 13 and 8 characters, so
                    // every record's length field stays valid.
                    requestHeader = requestHeader.replaceAll("Accept-Encoding: gzip, deflate", "Accept-Encoding: identity     ");
                    requestHeader = requestHeader.replaceAll("HTTP/1.1", "HTTP/1.0");
                    byte[] newRequestHeader = requestHeader.getBytes("ISO-8859-1");
                    System.arraycopy(newRequestHeader, 0, requestBuffer, 4, newRequestHeader.length);
                    Session.logError(logTag9, "Request Header(a) (occurances: " + occurances + "): " + requestHeader);
                } else {
                    Session.logError(logTag9, "Request Header(b): " + requestHeader);
                }

                requestBuffer = deflate(requestBuffer, requestBuffer.length);
                compressBuffer = new byte[66542];

                // Bytes 0 to 2 are kept free for the count byte and the compressed length.
                System.arraycopy(requestBuffer, 0, getCompressBuffer(), 3, requestBuffer.length);
                int compSize = requestBuffer.length + 3;
                Session.logError(logTag9, "compression size:" + compSize + " _sendBufferOffset:" + sendBufferOffset);
                // Compression is used only if it shrinks the batch. The header rewrite was made in
                // a copy, so the raw fallback sends the original headers.
                if (compSize < sendBufferOffset) {
                    Session.logError(logTag9, bufferedPacketCount + " buffered packet(s) COMPRESSED: "
                            + requestBuffer.length + " / " + sendBufferOffset);
                    // The count is sent with its high bit set: 3 packets give 3 - 128 = -125,
                    // which is 0x83.
                    getCompressBuffer()[0] = (byte) (bufferedPacketCount - 0x80);
                    Session.logError(logTag9, "Compressed flag " + getCompressBuffer()[0]);

                    compressBuffer = writeLittleEndianShort(getCompressBuffer(), (short) requestBuffer.length, 1);
                    // The batch is cleared before the send, whatever its outcome.
                    sendBufferOffset = 1;
                    bufferedPacketCount = 0;

                    boolean sent = StreamHelper.sendBytes(socket.getOutputStream(), getCompressBuffer(), 0, compSize);
                    bytesSent = bytesSent + compSize;
                    if (!sent) {
                        return false;
                    }
                    Session.logError(logTag9, "send Bytes success");
                    Session.logError(logTag9, "MacsClient._picCompressionLevelHasChanged: " + compressionLevelChanged);

                    synchronized (this) {
                        // A 3-byte frame with count 0 and the new level in byte 1 goes out only
                        // after a successful batch send.
                        if (compressionLevelChanged) {
                            compressionLevelChanged = false;
                            sendBuffer[0] = 0;
                            sendBuffer[1] = (byte) picCompressionLevel;
                            Session.logError(logTag9, "_picCompressionLevel: " + sendBuffer[1]);
                            boolean levelSent = StreamHelper.sendBytes(socket.getOutputStream(), sendBuffer, 0, 3);
                            bytesSent += 3;
                            return levelSent;
                        }
                    }

                    return true;
                }
            } else {
                String requestBuffer = new String(sendBuffer, "UTF-8");
                Session.logError(logTag9, "Raw Send Buffer: " + requestBuffer);
            }

            // In a raw frame the count goes in byte 0, and every byte up to sendBufferOffset is
            // sent as it stands.
            sendBuffer[0] = bufferedPacketCount;
            offset = sendBufferOffset;
            sendBufferOffset = 1;
            bufferedPacketCount = 0;
            boolean sent = StreamHelper.sendBytes(socket.getOutputStream(), sendBuffer, 0, offset);
            bytesSent += offset;
            if (!sent) {
                return false;
            }

            Session.logError(logTag9, "MacsClient._picCompressionLevelHasChanged: " + compressionLevelChanged);
            synchronized (this) {
                if (compressionLevelChanged) {
                    compressionLevelChanged = false;
                    sendBuffer[0] = 0;
                    sendBuffer[1] = (byte) picCompressionLevel;
                    Session.logError(logTag9, "_picCompressionLevel: " + sendBuffer[1]);
                    boolean levelSent = StreamHelper.sendBytes(socket.getOutputStream(), sendBuffer, 0, 3);
                    bytesSent += 3;
                    return levelSent;
                }
            }

        } catch (Exception e) {
            Session.logError(logTag9, e.getMessage(), e);
        }
        return true;
    }

    @Override
    protected PeerConnection createConnection(byte id) {
        Session.logError(logTag9, "create peer..");
        return new Peer(this, id);
    }

    public void setHostLength(int length) {
        this.hostLength = length;
    }

    public void setRequestMethod(String rh) {
        this.requestMethod = rh;
    }

    @Override
    public void close(boolean unregister) {
        // Stop doing stuff...
        connected = false;
        try {
            super.close(unregister);
        } catch (Exception e) {
            Session.logError(logTag9, "Exception while shutting down macs client. ", e);
        }

        lastStartTime = (int) System.currentTimeMillis();
        sendBufferOffset = 1;
        bufferedPacketCount = 0;
        bytesReceived = 0;
        bytesSent = 0;
    }

    /**
     * Opens the upstream link with a 20000 ms connect timeout, sends a 40-byte request that
     * SurfRequestWriter builds in receiveBuffer, and reads a 1-byte reply. A reply of -56 or 0
     * accepts the link, and 0 also turns keepAlive on. Any other reply, or a failed send or read,
     * closes the new socket and returns false, while errors from the connect call itself are
     * thrown.
     */
    public boolean connect() throws IOException {

        Session.logError(logTag9, "START TO CONNECT TO SURF SERVER....");
        // The link becomes socket only once accepted: the poll thread reads from socket.
        Socket upstream = new Socket();
        InetSocketAddress endPoint = new InetSocketAddress(remoteHost, port);
        upstream.connect(endPoint, 20000);
        SurfRequestWriter.write(receiveBuffer, (byte) (picCompressionLevel + 64),
                UserSettingsStore.getLong(SettingKey.UserExt),
                UserSettingsStore.getString(SettingKey.TerminalID),
                UserSettingsStore.getLong(SettingKey.BillingID),
                BigDecimal.valueOf(billingValue));

        boolean success = StreamHelper.sendBytes(upstream.getOutputStream(), getReceiveBuffer(), 0, 40);
        boolean received = StreamHelper.receiveBytes(upstream.getInputStream(), getReceiveBuffer(), 1);
        // The byte counters count this exchange only if both the send and the 1-byte read
        // succeeded.
        if (success && received) {
            bytesSent += 40;
            bytesReceived++;

            if (getReceiveBuffer()[0] == -56) {
                compressionLevelChanged = false;
                socket = upstream;
                return true;
            } else if (getReceiveBuffer()[0] == 0) {
                setKeepAlive(true);
                compressionLevelChanged = false;
                socket = upstream;
                return true;
            }
        }
        upstream.close();
        Session.logError(logTag9, "Unable to connect to the Node with a Surf Request on port=" + port + " using ip=" + remoteHost);
        return false;
    }

    public void setHeaderOffset(int offset) {
        this.headerOffset = offset;
    }

    public void setRequestHost(String rh) {
        this.requestHost = rh;
    }

    public void setKeepAlive(boolean value) {
        this.keepAlive = value;
    }

    /**
     * Appends the packetSize bytes in receiveBuffer to sendBuffer as records and flushes when the
     * batch is full or holds 127 records. For a peer in WaitingForRequest, CONNECT writes
     * instruction - 0x20 with a host length byte and the host, skipping headerOffset data bytes.
     * Other methods write instruction - 0x60 with the host when it differs from requestHost, and
     * instruction + 0x20 otherwise. A peer in any other state sends its plain instruction. Data
     * that doesn't fit is split across batches.
     */
    public boolean postLargePacket() {
        byte[] hbyte = null;
        int instruction = 0;
        int instruction_index = 0;

        Session.logError(logTag9, " start to post 64k packet..");
        int spaceLeft = sendBufferSize - sendBufferOffset;
        if (currentPeer.state == PeerState.WaitingForRequest) {
            if (requestMethod.equals("CONNECT")) {
                Session.logError(logTag9, " start to post 64k packet..method=CONNECT");
                connectCount++;
                currentPeer.state = PeerState.TlsTunnelInit;
                // The record header, the host length byte and the host take hostLength + 5 bytes;
                // this check asks for one more.
                if (spaceLeft < hostLength + 5 + 1
                        || bufferedPacketCount == 127) {
                    if (!flushSendBuffer()) {
                        return false;
                    }
                    spaceLeft = sendBufferSize - sendBufferOffset;
                }
                if (bufferedPacketCount == 0) {
                    bufferStartTime = (int) System.currentTimeMillis();
                }
                bufferedPacketCount++;

                sendBuffer[sendBufferOffset++] = (byte) (currentPeer.instruction - 0x20);
                sendBuffer[sendBufferOffset++] = currentPeer.sequenceId;

                // Total record size: host "a.com" (5), packetSize 100 and headerOffset 20 give 5 +
                // 5 + 100 - 20 = 90, and the length field then holds 90 - 4 = 86.
                int size = hostLength + 5 + packetSize - getHeaderOffset();
                Session.logError(logTag9, "post64kpacket..toalToSend: " + size + "  spaceLeft: " + spaceLeft);

                if (spaceLeft >= size) {
                    // Copy the request host and the receive buffer to the send buffer.

                    // Set the Size
                    size = size - 4;
                    sendBuffer = writeLittleEndianShort(sendBuffer, (short) size, sendBufferOffset);

                    sendBufferOffset += 2;

                    sendBuffer[sendBufferOffset++] = (byte) hostLength;

                    // This deprecated form of String.getBytes copies the low byte of each of the
                    // first hostLength chars; hostLength must not exceed the hostname's length.
                    currentPeer.hostname.getBytes(0, hostLength, sendBuffer, sendBufferOffset);
                    sendBufferOffset += hostLength;

                    //Copy the buffer data
                    size = packetSize - getHeaderOffset();
                    System.arraycopy(getReceiveBuffer(), getHeaderOffset(), sendBuffer,
                            sendBufferOffset, size);
                    sendBufferOffset += size;

                    if (flushTimeout < 0) {
                        return flushSendBuffer();
                    }
                    return true;
                } else {
                    // Set the Size
                    spaceLeft -= 4;
                    sendBuffer = writeLittleEndianShort(sendBuffer, (short) spaceLeft, sendBufferOffset);
                    sendBufferOffset += 2;
                    sendBuffer[sendBufferOffset++] = (byte) hostLength;

                    try {
                        hbyte = currentPeer.hostname.getBytes("US-ASCII");
                    } catch (Exception e) {
                        Session.logError(logTag9, e.getMessage(), e);
                        hbyte = null;
                    }
                    System.arraycopy(hbyte, 0, sendBuffer, sendBufferOffset, hostLength);
                    sendBufferOffset += hostLength;

                    //Copy the buffer data
                    spaceLeft = spaceLeft - (hostLength + 1);
                    System.arraycopy(getReceiveBuffer(), getHeaderOffset(), sendBuffer, sendBufferOffset, spaceLeft);
                    sendBufferOffset += spaceLeft;

                    // Data still to send is packetSize - headerOffset - copied, and the next copy
                    // starts at headerOffset + copied.
                    packetSize -= spaceLeft + getHeaderOffset();
                    instruction_index = spaceLeft + getHeaderOffset();
                    spaceLeft = 0;
                }
            } else {
                Session.logError(logTag9, " start to post 64k packet..method=GET");
                getCount++;
                currentPeer.state = PeerState.WaitingForResponse;
                Session.logError(logTag9, (getRequestHost() + " " + currentPeer.hostname));
                if (!currentPeer.hostname.equals(getRequestHost())) {
                    if (spaceLeft < hostLength + 5 + 1
                            || bufferedPacketCount == 127) {
                        if (!flushSendBuffer()) {
                            return false;
                        }

                        spaceLeft = sendBufferSize - sendBufferOffset;
                    }

                    if (bufferedPacketCount == 0) {
                        bufferStartTime = (int) System.currentTimeMillis();
                    }
                    bufferedPacketCount++;

                    sendBuffer[sendBufferOffset++] = (byte) (currentPeer.instruction - 0x60);
                    sendBuffer[sendBufferOffset++] = currentPeer.sequenceId;

                    // This path has no headerOffset: the whole receive buffer follows the host.
                    int size = hostLength + 5 + packetSize;
                    if (spaceLeft >= size) {
                        // Copy the request host and the receive buffer to the send buffer.

                        // Set the Size
                        size = size - 4;
                        sendBuffer = writeLittleEndianShort(sendBuffer, (short) size, sendBufferOffset);

                        sendBufferOffset += 2;

                        sendBuffer[sendBufferOffset++] = (byte) hostLength;

                        try {
                            hbyte = currentPeer.hostname.getBytes("US-ASCII");
                        } catch (Exception e) {
                            Session.logError(logTag9, e.getMessage(), e);
                        }
                        System.arraycopy(hbyte, 0, sendBuffer, sendBufferOffset, hostLength);
                        sendBufferOffset += hostLength;

                        //Copy the buffer data
                        System.arraycopy(getReceiveBuffer(), 0, sendBuffer, sendBufferOffset, packetSize);
                        sendBufferOffset += packetSize;

                        if (flushTimeout < 0) {
                            return flushSendBuffer();
                        }
                        return true;
                    } else {
                        // Set the Size
                        spaceLeft -= 4;
                        sendBuffer = writeLittleEndianShort(sendBuffer, (short) spaceLeft, sendBufferOffset);
                        sendBufferOffset += 2;
                        sendBuffer[sendBufferOffset++] = (byte) hostLength;

                        try {
                            hbyte = currentPeer.hostname.getBytes("US-ASCII");
                        } catch (Exception e) {
                            Session.logError(logTag9, e.getMessage(), e);
                        }
                        System.arraycopy(hbyte, 0, sendBuffer, sendBufferOffset, hostLength);
                        sendBufferOffset += hostLength;

                        //Copy the buffer data
                        spaceLeft = spaceLeft - (hostLength + 1);
                        System.arraycopy(getReceiveBuffer(), 0, sendBuffer, sendBufferOffset, spaceLeft);
                        sendBufferOffset += spaceLeft;
                        packetSize -= spaceLeft;
                        instruction_index = spaceLeft;
                        spaceLeft = 0;
                    }
                } else {
                    // Same host as the request: send as plain data with the instruction offset.
                    instruction = 0x20;
                }
            }
        }
        // Shared tail for the remaining data: fewer than 5 free bytes, or 127 buffered records,
        // forces a flush first.
        if (spaceLeft < 5 || bufferedPacketCount == 127) {
            if (!flushSendBuffer()) {
                return false;
            }
            spaceLeft = sendBufferSize - sendBufferOffset;
        }

        if (bufferedPacketCount == 0) {
            bufferStartTime = (int) System.currentTimeMillis();
        }
        Session.logError(logTag9, " start to update the packet count in send buffer..");
        bufferedPacketCount++;

        // Copy instruction, channelId, packetSize and buffer into next available send location.
        sendBuffer[sendBufferOffset++] = (byte) (currentPeer.instruction + instruction);
        sendBuffer[sendBufferOffset++] = currentPeer.sequenceId;
        int totalToSend = packetSize + 4;
        Session.logError(logTag9, " spaceLeft<totalToSend.." + (spaceLeft < totalToSend));
        if (spaceLeft < totalToSend) {
            // Fill the remaining space, flush, and continue the packet in the next buffer.
            spaceLeft -= 4;
            Session.logError(logTag9, "_instruction_index=" + currentPeer.instruction + " Size=" + spaceLeft);
            sendBuffer = writeLittleEndianShort(sendBuffer, (short) spaceLeft, sendBufferOffset);
            sendBufferOffset += 2;
            System.arraycopy(getReceiveBuffer(), instruction_index, sendBuffer, sendBufferOffset, spaceLeft);
            sendBufferOffset += spaceLeft;
            packetSize -= spaceLeft;
            instruction_index += spaceLeft;

            if (!flushSendBuffer()) {
                return false;
            }

            // The flush emptied the batch, so the continuation record restarts the timer and the
            // count under the same instruction and sequence id.
            bufferStartTime = (int) System.currentTimeMillis();
            bufferedPacketCount++;
            sendBuffer[sendBufferOffset++] = (byte) (instruction + currentPeer.instruction);
            sendBuffer[sendBufferOffset++] = currentPeer.sequenceId;
        }
        Session.logError(logTag9, "_instruction_index=" + currentPeer.instruction + " Size=" + spaceLeft);
        // Set the Size
        sendBuffer = writeLittleEndianShort(sendBuffer, (short) packetSize, sendBufferOffset);
        sendBufferOffset += 2;

        //Copy the buffer data
        System.arraycopy(getReceiveBuffer(), instruction_index, sendBuffer, sendBufferOffset, packetSize);
        sendBufferOffset += packetSize;

        // A negative flushTimeout sends each record at once instead of waiting for
        // updateActivePeers.
        if (flushTimeout < 0) {
            return flushSendBuffer();
        }
        return true;
    }

    // Estimate the usage cost of the session, then shut everything down.
    public void destroy() {
        int cost = 0;
        if (CallSignaling.userAccount.billingEnabled && (bytesReceived + bytesSent) > 0) {
            // The division comes first: 2720 bytes give 2720 / 1360 = 2, so cost = 460 + 2 * 40 +
            // 40 = 580. This must run before close, which sets both counters to zero.
            cost = (int) (460L + Math.round((double) ((bytesReceived + bytesSent) / 1360)) * 40L + 40L);
            Session.logError(logTag9, "Destroying MacsCients-->0");
        }
        close(true);
        try {
            // Closing the server socket makes an accept blocked in startNewPeerServer throw.
            serverSocket.close();
            // Null once the poll loop has seen the client closed, or after an earlier destroy.
            ArrayList<Socket> sockets = activeSockets;
            if (sockets != null) sockets.clear();
            activeSockets = null;
        } catch (IOException e) {
            Session.logError(logTag9, e.getMessage(), e);
        }
    }

    public void setStopRequested(boolean value) {
        stopRequested = value;
    }

    public void start() {
        // The receive loop and PollLoop each run on their own single-thread executor and both get
        // this client; if the client is already disconnected, it is destroyed straight away.
        Executors.newSingleThreadExecutor().execute(new ReceiveLoop(this, this));
        Executors.newSingleThreadExecutor().execute(new PollLoop(this, this));
        if (!connected) {
            destroy();
        }
    }

    public String getRequestMethod() {
        return this.requestMethod;
    }

    public boolean isPending() {
        return pendingFlag;
    }

    public int getHostLength() {
        return this.hostLength;
    }

    public String getRequestHost() {
        return this.requestHost;
    }

    public int getHeaderOffset() {
        return this.headerOffset;
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    public boolean isStopRequested() {
        return stopRequested;
    }

    protected byte[] getReceiveBuffer() {
        return receiveBuffer;
    }

    protected byte[] getCompressBuffer() {
        return compressBuffer;
    }
}
