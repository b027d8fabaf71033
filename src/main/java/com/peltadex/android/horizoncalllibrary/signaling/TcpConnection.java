/*
 * Blocking TCP client over one java.net.Socket that connects to a primary address, optionally
 * retries, and then falls back to a failover address. It offers byte-level reads and writes with
 * per-call read timeouts. Every read and write fetches the socket's stream and adds to bytesRead
 * or bytesWritten, and the size getters turn those counters into estimates with per-segment
 * overhead. The static useFailover flag is shared by all instances: once a failover connect
 * succeeds, later failover-capable constructors skip the retries and go to the failover address
 * after the first primary failure.
 */
package com.peltadex.android.horizoncalllibrary.signaling;

import com.peltadex.android.horizoncalllibrary.FeatureFlags;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class TcpConnection {
	private static final String logTag = TcpConnection.class.getName();
    /**
     * Shared by every connection and never reset in this class; it becomes true on the first
     * successful failover connect.
     */
    private static Boolean useFailover = false;
	/**
	 * Default read timeout in milliseconds, used by readByteDefault; it is public and mutable, so
	 * changing it affects every later call.
	 */
	public static int readTimeout = 30000;
	/**
	 * Connect timeout in milliseconds, used by constructors without a requestTimeout and always by
	 * the failover attempt.
	 */
	public static int connectTimeout = 5000;
	/**
	 * Built with the private constructor, so it has no socket: isConnected returns false and
	 * available returns 0.
	 */
	public static final TcpConnection INSTANCE = new TcpConnection();
    protected Socket socket;
    public int port;
    public InetSocketAddress address = null;
    protected OutputStream output;
    protected InputStream input;
    // Keep track of the number of bytes exchanged over the socket
    protected int bytesRead = 0;
    /**
     * Total bytes handed to the output stream, fed by writeByte, writeBytes and writeChunked.
     */
    protected int bytesWritten = 0;
    
    private TcpConnection()
    {
    }
    
    /**
     * Connects with connectTimeout and rethrows any IOException through sneakyThrow, so callers
     * get the checked exception even though the signature does not declare it.
     */
    public TcpConnection(String ipAddress, int port) {
    	this.port = port;
        try {
            socket = new Socket();
            address = new InetSocketAddress(ipAddress, port);
            socket.connect(address, connectTimeout);
            if(FeatureFlags.enabled) System.out.println(logTag + ": (A) New Socket Created to ipAddress " + ipAddress + " on port " + port);
        } catch (IOException e) {
        	throw sneakyThrow(e);
        }
    }
    
    /**
     * Makes a single attempt with the caller's timeout; the failure is logged when
     * FeatureFlags.enabled and rethrown.
     */
    public TcpConnection(String ipAddress, int port, int requestTimeout) throws IOException{
    	this.port = port;        
        try {
            socket = new Socket();
            address = new InetSocketAddress(ipAddress, port);
            socket.connect(address, requestTimeout);
        } catch (IOException e) {
        	if(FeatureFlags.enabled) System.out.println(logTag + ": Error connecting to " + address + ":" + this.port);
        	if(FeatureFlags.enabled) e.printStackTrace();
        	throw e;
        }
    }
    
    /*
     * This constructor is passed main and failover ip.
     */
    
    public TcpConnection(String ipAddress, String failoverIpAddress, int port) throws IOException {
    	this.port = port;
    	IOException main;
        // Makes up to three primary attempts 500 ms apart, then one failover attempt; if
        // useFailover is already true, only one primary attempt is made before failover. Whichever
        // path fails, the exception from the first primary attempt is the one thrown.
        try {
            socket = new Socket();
            address = new InetSocketAddress(ipAddress, port);
            socket.connect(address, connectTimeout);
            if(FeatureFlags.enabled) System.out.println(logTag + ": (B) New Socket Created to ipAddress " + ipAddress + " on port " + port);
        } catch (IOException e) {
        	// Kept so the caller sees the first primary failure rather than a later retry or
        	// failover error.
        	main = e;
        	if(useFailover) {
        		reconnectFailover(failoverIpAddress, port, e);
        	} else {
        		try {
    				Thread.sleep(500);
    			} catch (InterruptedException e0) {                        
                  Thread.currentThread().interrupt(); // ignore/reset
    			}
        		try {
        			socket = new Socket();
                    address = new InetSocketAddress(ipAddress, port);
                    socket.connect(address, connectTimeout);
                    if(FeatureFlags.enabled) System.out.println(logTag + ": (C) New Socket Created to ipAddress " + ipAddress + " on port " + port);
        		} catch (IOException f) {
        			try {
        				Thread.sleep(500);
        			} catch (InterruptedException f1) {                        
                      Thread.currentThread().interrupt(); // ignore/reset
        			}
              		try {
            			socket = new Socket();
                        address = new InetSocketAddress(ipAddress, port);
                        socket.connect(address, connectTimeout);
                        if(FeatureFlags.enabled) System.out.println(logTag + ": (D) New Socket Created to ipAddress " + ipAddress + " on port " + port);
            		} catch (IOException g) {
            			// The third primary failure falls back to the failover address.
            			reconnectFailover(failoverIpAddress, port, main);
            		}
        		}
        	}
        }
    }

    /*
     * This constructor is passed main and failover ip.
     */
    
    public TcpConnection(String ipAddress, String failoverIpAddress, int port, int requestTimeout) throws IOException {
    	// Follows the same retry and failover order as the constructor above, but every primary
    	// attempt uses requestTimeout. The failover attempt still uses connectTimeout, and each
    	// primary failure is logged with its attempt number.
    	this.port = port;
    	IOException main;
        try {
            socket = new Socket();
            address = new InetSocketAddress(ipAddress, port);
            socket.connect(address, requestTimeout);
        } catch (IOException e) {
        	main = e;
        	if(FeatureFlags.enabled) System.out.println(logTag + ": Error connecting to " + address + ":" + this.port + ", attempt: 1");
        	if(FeatureFlags.enabled) e.printStackTrace();
        	if(useFailover) {
        		reconnectFailover(failoverIpAddress, port, main);
        	} else {
        		try {
    				Thread.sleep(500);
    			} catch (InterruptedException e0) {                        
                      Thread.currentThread().interrupt(); // ignore/reset
    			}
        		
        		try {
        			socket = new Socket();
                    address = new InetSocketAddress(ipAddress, port);
                    socket.connect(address, requestTimeout);
                } catch (IOException f) {
                    if (FeatureFlags.enabled) System.out.println(logTag + ": Error connecting to " + address + ":" + this.port + ", attempt: 2");
                    if (FeatureFlags.enabled) f.printStackTrace();
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException f1) {
                        Thread.currentThread().interrupt(); // ignore/reset
                    }
                    try {
                        socket = new Socket();
                        address = new InetSocketAddress(ipAddress, port);
                        socket.connect(address, requestTimeout);
                    } catch (IOException g) {
                        if (FeatureFlags.enabled)
                            System.out.println(logTag + ": Error connecting to " + address + ":" + TcpConnection.this.port + ", attempt: 3");
                        if (FeatureFlags.enabled) g.printStackTrace();
                        reconnectFailover(failoverIpAddress, port, main);
                    }
        		}
        	}
        }
    }
    
    /**
     * Connects to a raw address of 4 or 16 bytes. An array InetAddress rejects makes the
     * constructor return quietly with no socket and port 0, so isConnected reports false; connect
     * failures are logged and rethrown.
     */
    public TcpConnection(byte[] ipAddress, int port) throws IOException {
        InetAddress ip;
        try {
        	ip = InetAddress.getByAddress(ipAddress);
		} catch (UnknownHostException e) {
			if(FeatureFlags.enabled) System.out.println(logTag + ": Unknown Host");
        	if(FeatureFlags.enabled) e.printStackTrace();
			return;
		}
        socket = new Socket();      
        this.port = port;
        address = new InetSocketAddress(ip, this.port);
        try {
            socket.connect(address, connectTimeout);
        } catch (IOException e) {
        	if(FeatureFlags.enabled) System.out.println(logTag + ": Error connecting to " + address + ":" + this.port);
        	if(FeatureFlags.enabled) e.printStackTrace();
        	throw e;
        }
    }
    
    // Adds 40 bytes of overhead per 1360-byte segment.
    public static int withOverhead(int rawByteCount) {
    	// The division is integer and the first segment is always counted: 0 bytes gives 40, 1360
    	// gives 1360 + 2*40 = 1440, and 3000 gives 3000 + 3*40 = 3120.
    	return rawByteCount + (((Math.round(rawByteCount / 1360)) + 1) * 40);
    }

    // ************************************************************
    // Private methods
    // ************************************************************
    
    // Attempts to failover to the backup server.
    // The current connection gets connected to the backup server.
    private void reconnectFailover(String failoverIpAddress, int port, IOException exception) throws IOException {
    	// Sleeps 500 ms, then tries the failover address once with connectTimeout, replacing
    	// socket and address. Success sets the shared useFailover flag; failure discards that
    	// error and throws the exception passed in.
    	IOException main = exception;
		try {
			Thread.sleep(500);
		} catch (InterruptedException e1) {                        
              Thread.currentThread().interrupt(); // ignore/reset
		}
		try {
			socket = new Socket();
            address = new InetSocketAddress(failoverIpAddress, port);
            socket.connect(address, connectTimeout);
            useFailover = true;
            if(FeatureFlags.enabled) System.out.println(logTag + ": New Socket Created to **failoverIpAddress** " + failoverIpAddress + " on port " + port);
		} catch(IOException h) {
			throw main;
		}
    }
    
    // Adds a fixed 460 bytes plus 40 bytes of overhead per 1360-byte segment.
    public static int withOverheadAlt(int rawByteCount) {
        // For example, 3000 bytes gives 3000 + 460 + 3*40 = 3580, and 0 bytes gives 500.
        return rawByteCount + 460 + (((Math.round(rawByteCount / 1360)) + 1) * 40);
    }

    /**
     * Reads one byte after setting the socket timeout to requestTimeout ms; a timeout throws
     * SocketTimeoutException and end of stream throws EOFException. suppressError only decides
     * whether the stack trace is printed, since the exception is rethrown either way. The result
     * is cast to byte, so values 128 to 255 come back negative.
     */
    public byte readByteTimed(int requestTimeout, boolean suppressError) throws IOException {
        int tempValue = 0;
        try {
            socket.setSoTimeout(requestTimeout);
            input = socket.getInputStream();
            DataInputStream in = new DataInputStream(input);
            // At end of stream read() returns -1; an EOFException is thrown and bytesRead is not
            // incremented.
            tempValue = in.read();
            if (tempValue < 0) {
                throw new EOFException("End of stream");
            }
            bytesRead++;
        } catch (SocketTimeoutException e) {
        	if(suppressError) {
        		if(FeatureFlags.enabled) System.out.println(logTag + ": ReadByte() timed out on read");
        	} else {
        		if(FeatureFlags.enabled) System.out.println(logTag + ": ReadByte() timed out on read");
        		if(FeatureFlags.enabled) e.printStackTrace();
        	}
        	throw e;
        } catch (IOException e) {
        	if(suppressError) {
        		if(FeatureFlags.enabled) System.out.println(logTag + ": ReadByte()");
        	} else {
        		if(FeatureFlags.enabled) System.out.println(logTag + ": ReadByte()");
        		if(FeatureFlags.enabled) e.printStackTrace();
        	}
        	throw e;
        }
        return (byte) tempValue;
    }
    
    /**
     * Estimated received size: bytesRead plus 40 bytes per started 1360-byte segment.
     */
    public int getBytesReadSize(){
    	return withOverhead(bytesRead);
    }
    
    /**
     * Writes and counts one byte, returning 1, or throws without counting it.
     */
    public int writeByte(byte data) throws IOException {
        try {
            output = socket.getOutputStream();
            output.write(data);  
                bytesWritten++;
                return 1;
        } catch (IOException e) {
        	if(FeatureFlags.enabled) System.out.println(logTag + ": Send byte");
        	if(FeatureFlags.enabled) e.printStackTrace();
            throw e;
        }
    }

    /**
     * Writes the whole array in one call and adds its length to bytesWritten only after the write
     * succeeds.
     */
    public int writeBytes(byte[] data) throws IOException {
        try {
            output = socket.getOutputStream();
            output.write(data);
            bytesWritten += data.length;
        } catch (IOException e) {
        	if(FeatureFlags.enabled) System.out.println(logTag + ": Send bytes");
        	if(FeatureFlags.enabled) e.printStackTrace();
            throw e;
        }
        return data.length;
    }

    /**
     * Loops until size bytes fill data from offset 0 or the stream ends, and the timeout applies
     * to each read rather than the whole loop. The return is less than size only when the stream
     * ended early; for example, size 100 with 60 bytes before end of stream returns 60.
     */
    public int readFully(byte[] data, int size, int requestTimeout) throws IOException {
        try {
            socket.setSoTimeout(requestTimeout);
            input = socket.getInputStream();
            DataInputStream in = new DataInputStream(input);
            int tempValue;
            int offset = 0;
            while (offset < size) {
                tempValue = in.read(data,offset, size - offset);
                if(tempValue < 0) {
                	if(FeatureFlags.enabled) System.out.println(logTag + ": Socket: no further bytes to read. bytesRead: " + tempValue);
                    break;
                }
                offset += tempValue;
                bytesRead += tempValue;
            }
            return offset;
        } catch (SocketTimeoutException e) {
        	if(FeatureFlags.enabled) System.out.println(logTag + ": Socket timed out on read");
        	if(FeatureFlags.enabled) e.printStackTrace();
            throw e;
        } catch (IOException e) {
        	if(FeatureFlags.enabled) System.out.println(logTag + ": TCP Recieve IOException");
        	if(FeatureFlags.enabled) e.printStackTrace();
            throw e;
        }
    }

    /**
     * Makes a single read of up to size bytes into data at index, so it may return fewer than
     * size, or -1 at end of stream.
     */
    public int receive(byte[] data, int index, int size, int requestTimeout) throws IOException {
        try {
            socket.setSoTimeout(requestTimeout);
            input = socket.getInputStream();
            DataInputStream in = new DataInputStream(input);
            int bytes = in.read(data, index,size);
            bytesRead += bytes;
            return bytes;
        } catch (IOException e) {
        	if(FeatureFlags.enabled) System.out.println(logTag + ": Receive()");
        	if(FeatureFlags.enabled) e.printStackTrace();
            throw e;
        }
    }
    
    /**
     * Estimated sent size: bytesWritten plus a fixed 460 and 40 bytes per started 1360-byte
     * segment.
     */
    public int getWriteLength(){
    	return withOverheadAlt(bytesWritten);
    }

    // Writes the data in chunks of at most 8000 bytes.
    public int writeChunked(byte[] data) throws IOException {
        try {
        	// Arrays over 8000 bytes are copied out and written piece by piece, so 20000 bytes go
        	// out as 8000, 8000 and 4000. bytesWritten grows by the full length only after every
        	// piece is written, so a failure part way adds nothing.
        	int chunkSize = 8000;
            output = socket.getOutputStream();
            if(data.length > chunkSize) {
                int length = data.length;
                int offset = 0;

                while (offset < length) {
                    int bufferSize = 0;
                    if (length - offset > chunkSize) {
                        bufferSize = chunkSize;
                    } else {
                        bufferSize = length - offset;
                    }
                    byte[] buffer = new byte[bufferSize];
                    System.arraycopy(data, offset, buffer, 0, buffer.length);
                    output.write(buffer);
                    offset = offset + buffer.length;
                 }
            } else {
                output.write(data);
            }
            bytesWritten += data.length;
            return data.length;
        } catch (IOException e) {
            if (FeatureFlags.enabled)
                System.out.println(logTag + ": Send bytes");
            if (FeatureFlags.enabled) e.printStackTrace();
            throw e;
        }
    }

    public byte readByte(int timeout) throws IOException{
    	return readByteTimed(timeout, false);
    }
    
    /**
     * Sums the read and write estimates, so 3000 bytes read and 3000 written give 3120 + 3580 =
     * 6700.
     */
    public int getTotalSize() {
    	return getBytesReadSize() + getWriteLength();
    }

    /**
     * Returns the bytes readable without blocking, or 0 when there is no socket, as after a
     * successful close or on INSTANCE.
     */
    public int available() throws IOException{
    	if(socket != null && socket.getInputStream() != null ) {
    		return socket.getInputStream().available();
    	}
    	return 0;
    }
    
    /**
     * Socket.isConnected stays true once a connect has succeeded, so this does not detect a peer
     * that has gone away.
     */
    public boolean isConnected(){
    	if(socket == null) return false;
    	return socket.isConnected();
    }

    // Returns the number of bytes available, or -987 if it could not be determined.
	public int checkAvailable() throws IOException {
		// The value stays -987 when there is no socket, when available() throws or returns a
		// negative number, or on OutOfMemoryError. An IOException from getInputStream itself is
		// not caught and propagates.
		int available = -987;
		try {
	        if(socket != null) {
	        	InputStream is = socket.getInputStream();
	        	try {
	        		int result = is.available();
	        		if(result > 0) {
	        			available = result;
	        		} else if(result == 0){
	        			available = 0;
	        		}
	        	} catch (IOException e) {
	        		if(FeatureFlags.enabled) System.out.println(logTag + ": IOException while checking availability of socket");
	        	}
	        }
		} catch(OutOfMemoryError oom) {
			if(FeatureFlags.enabled) System.out.println(logTag + ": Out Of Memory  while checking availability of socket: " + oom.toString());
		}
        return available;
    }
	
	// Uses the default read timeout.
    public byte readByteDefault() throws IOException{
    	return readByte(TcpConnection.readTimeout);
    }

    /**
     * Closes the socket and drops the reference, so isConnected and available then report false
     * and 0. If close throws, the socket is kept and the error is only logged.
     */
    public void close()
    {        
        if (socket != null)
        {
            try
            {
                socket.close();
                socket = null;
            }
            catch (IOException e)
            {
            	if(FeatureFlags.enabled) System.out.println(logTag + ": Close()");
            	if(FeatureFlags.enabled) e.printStackTrace();
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the checked exception is thrown unchanged; at the call site
        // T is inferred as a runtime exception, which lets the compiler accept it without a throws
        // clause.
        throw (T) thrown;
    }

}
