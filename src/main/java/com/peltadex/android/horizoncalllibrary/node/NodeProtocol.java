/*
 * Reads the node wire format from a TcpConnection. Every block starts with an 8-byte little-endian
 * header: a 4-byte payload length, a 2-byte address length, a 1-byte line count and a 1-byte
 * last-block flag. The payload holds the encoded address first, then each line as a 2-byte length
 * and its encoded bytes. readResponse loops over blocks and leaves the address and lines in fields
 * that NodeRequest reads once it returns. readMessage decodes one block straight into a
 * NodeResponse without touching those fields. readHeader reads the node's opening 8 bytes, which
 * NodeRequest needs before it can build its message.
 */
package com.peltadex.android.horizoncalllibrary.node;

import android.os.Build;

import com.peltadex.android.horizoncalllibrary.BooleanIds;
import com.peltadex.android.horizoncalllibrary.signaling.TcpConnection;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.account.UserAccount;
import com.peltadex.android.horizoncalllibrary.asynctask.RegistrationTask;
import com.peltadex.android.horizoncalllibrary.layout.CountryCodeLoader;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.message2.PayloadDecoder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NodeProtocol
{
    private static final String TAG = NodeProtocol.class.getName();

    /**
     * These hold what the most recent readResponse decoded and persist until the next call;
     * readHeader fills header and payloadLength instead.
     */
    private ArrayList<String> lines;
    private String address;
    private byte[] header;

    private byte lineCount;
    private int payloadLength;

    /**
     * Builds one semicolon-terminated record: handset manufacturer, brand, model and OS release,
     * then the Session CLI number, country, operator and network. MCC and MNC share a final field
     * joined by a comma, and StringBuilder writes a null value as the text null.
     */
    public static String getDeviceInfo()
    {
        StringBuilder info = new StringBuilder();
        // device information
        info.append(Build.MANUFACTURER).append(";");
        info.append(Build.BRAND).append(";");
        info.append(Build.MODEL).append(";");
        info.append(android.os.Build.VERSION.RELEASE).append(";");
        // CLI information
        info.append(Session.cliNumber).append(";");
        info.append(Session.cliCountry).append(";");
        info.append(Session.cliOperator).append(";");
        info.append(Session.cliNetwork).append(";");
        info.append(Session.cliMcc).append(",").append(Session.cliMnc).append(";");

        return info.toString();
    }

    protected ResponseStatus toResult(byte result)
    {
        return ResponseStatus.fromCode(result);
    }

    /**
     * When readCode is false, no status byte is read and defaultCode stands in for it. The method
     * returns Error if any block header arrives short or if a kept-open socket is refused. It
     * returns OK if the status was KeepOpen and the socket was adopted. Otherwise it returns the
     * status read or passed in.
     */
    public ResponseStatus readResponse(TcpConnection socket, boolean readCode, ResponseStatus defaultCode)
            throws IOException
    {
        final ResponseStatus status;
        if (readCode)
        {
            status = ResponseStatus.fromCode(socket.readByteDefault());
        }
        else
        {
            status = defaultCode;
        }
        // KeepOpen decides after the loop whether the socket is handed over or told to close.
        boolean keepOpen = status == ResponseStatus.KeepOpen;
        byte lastBlock;

        // One header array is reused for every block, because each block is fully decoded before
        // the next is read.
        byte[] header = new byte[8];
        boolean broken = false;

        // read blocks until one is flagged as the last
        do
        {
            // A short header read marks the response broken and leaves the loop, so lastBlock is
            // never examined unset.
            if (socket.readFully(header, header.length, TcpConnection.readTimeout) == header.length)
            {

                ByteBuffer buffer = ByteBuffer.wrap(header);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                // Example: header bytes 0A 00 00 00 03 00 02 01 give payloadLength 10,
                // addressLength 3, line count 2 and last block 1. That payload is 3 address bytes,
                // then line lengths and data, for example 2+1 and 2+2, totalling 10.
                int payloadLength = buffer.getInt();
                short addressLength = buffer.getShort();
                setLineCount(buffer.get());
                lastBlock = buffer.get();

                // A block with no payload still sets the line count and the last-block flag, but
                // adds no address or lines.
                if (payloadLength > 0)
                {
                    byte[] payloadData = new byte[payloadLength];
                    socket.readFully(payloadData, payloadData.length, TcpConnection.readTimeout);

                    ByteBuffer buf = ByteBuffer.wrap(payloadData);
                    buf.order(ByteOrder.LITTLE_ENDIAN);
                    // The address occupies the first addressLength bytes of the payload, so it
                    // must be taken before any line lengths are read.
                    if (addressLength > 0)
                    {
                        byte[] addr = new byte[addressLength];
                        buf.get(addr);
                        PayloadDecoder decoder = new PayloadDecoder();
                        String address = new String(decoder.decode(addr));
                        setAddress(address);
                    }
                    // Each block that carries lines replaces the list, so after several such
                    // blocks only the last block's lines remain. Because the count is a signed
                    // byte, values above 127 read as negative and yield no lines.
                    if (getLineCount() > 0)
                    {
                        setLines(new ArrayList<String>());
                        for (int l = 0; l < getLineCount(); l++)
                        {
                            String lineData = "";
                            // length of this line of data
                            short dataLength = buf.getShort();
                            if (dataLength > 0)
                            {
                                byte[] data = new byte[dataLength];
                                buf.get(data);
                                PayloadDecoder decoder = new PayloadDecoder();
                                lineData = new String(decoder.decode(data));
                            }
                            getLines().add(lineData);
                        }
                    }
                }
            }
            else
            {
                Session.logError(TAG,
                        "Response bytes not received.   Request response is broken on the socket for this request.  Existing loop.");
                broken = true;
                break;
            }
        }
        while (lastBlock != 1);

        // Broken wins over everything. A kept-open response reports OK because the socket lives
        // on; any other response passes its status through.
        ResponseStatus result = broken ? ResponseStatus.Error : (keepOpen ? ResponseStatus.OK : status);
        if (keepOpen)
        {
            // The open socket is handed to RegistrationTask. If it is refused, the request is
            // reported as Error.
            if (!RegistrationTask.adoptConnection(socket))
            {
                result = ResponseStatus.Error;
            }
        }
        else
        {
            try
            {
                // The close code tells the node this exchange is finished. Any failure in this
                // write is ignored, so the result computed above is returned unchanged.
                socket.writeByte(ResponseStatus.CloseSocket.getCode());
            }
            catch (Exception e)
            {

            }
        }

        return result;
    }

    /**
     * Chooses a caller id for a call to destination from the account's virtual SIM prefixes. It
     * returns an empty string when there are none. Otherwise it tries, in order: automatic
     * matching by country code, then the stored UserCID, then the first prefix.
     */
    public String pickCallerId(long destination)
    {
        String selectedCallerId = "";
        List<String> virtualSim = UserAccount.getVirtualSimPrefixes();
        if (virtualSim != null && virtualSim.size() > 0)
        {
            CountryCodeLoader loader = new CountryCodeLoader();
            List<String> code2List = new ArrayList<String>();
            List<String> code3List = new ArrayList<String>();
            List<String> nameList = new ArrayList<String>();
            loader.loadCountryCodes(MainActivity.getInstance(), code2List, code3List, nameList, "");
            // This is the same list object as code2List, now sorted shortest first, so the first
            // prefix match for a cid is its shortest matching code.
            ArrayList<String> sortedCodes = (ArrayList<String>) code2List;
            Collections.sort(sortedCodes, new LengthComparator(this));

            // Determine if we should automatically select a source CID.
            boolean useAutomaticSelection = false;
            try
            {
                // If the resource lookup throws, automatic selection stays off and the fallbacks
                // decide.
                useAutomaticSelection = MainActivity.instance.getResources().getBoolean(BooleanIds.Preference_Uses_Automatic_CallerId_Selection);
            }
            catch (Exception e)
            {

            }
            if (useAutomaticSelection)
            {
                // For each prefix, the stored UserCID is checked before the destination, so a
                // stored id sharing the prefix's country code wins over a matching destination.
                for (String cid : virtualSim)
                {
                    String selectedCode = "";
                    for (String code2 : sortedCodes)
                    {
                        if (cid.startsWith(code2))
                        {
                            selectedCode = code2;
                            break;
                        }
                    }

                    if (String.valueOf(UserSettingsStore.getLong(SettingKey.UserCID)).startsWith(selectedCode))
                    {
                        selectedCallerId = String.valueOf(UserSettingsStore.getLong(SettingKey.UserCID));
                        break;
                    }

                    if (String.valueOf(destination).startsWith(selectedCode))
                    {
                        selectedCallerId = cid;
                        break;
                    }
                }
            }
            if (selectedCallerId == "")
            {
                selectedCallerId = String.valueOf(UserSettingsStore.getLong(SettingKey.UserCID));
            }
            if (selectedCallerId == "")
            {
                selectedCallerId = virtualSim.get(0);
            }
        }
        return selectedCallerId;
    }

    public void setPayloadLength(int payloadLength)
    {
        this.payloadLength = payloadLength;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public void setLines(ArrayList<String> lines)
    {
        this.lines = lines;
    }

    public void setHeader(byte[] header)
    {
        this.header = header;
    }

    /**
     * Reads exactly 8 bytes from the node. The first 4 are a little-endian payload length, stored
     * in payloadLength; the last 4 are returned and stored as the header that NodeRequest passes
     * to buildMessage.
     */
    public byte[] readHeader(TcpConnection socket) throws IOException
    {
        byte[] data = new byte[8];
        byte[] header = new byte[4];
        // read all 8 bytes
        socket.readFully(data, 8, TcpConnection.readTimeout);
        // first 4 bytes hold the payload length, the last 4 the header
        ByteBuffer buf = ByteBuffer.wrap(data);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        // set data payload length
        setPayloadLength(buf.getInt());
        // extract header data
        buf.get(header);
        setHeader(header);

        return header;
    }

    /**
     * Reads a leading code byte and then a single block. The decoded address and lines go into a
     * new NodeResponse, and this object's fields are left untouched. The address is empty and the
     * list is empty when the payload has none.
     */
    public NodeState readMessage(TcpConnection socket) throws IOException
    {
        byte code = socket.readByteDefault();

        byte[] headerData = new byte[8];

        // The buffer wraps the array before it is filled. Because wrap shares the array, the
        // getInt below sees the bytes that readFully stores.
        ByteBuffer buf = ByteBuffer.wrap(headerData);
        buf.order(ByteOrder.LITTLE_ENDIAN);

        socket.readFully(headerData, headerData.length, TcpConnection.readTimeout);
        int payloadSize = buf.getInt();
        short addressLength = buf.getShort();
        byte lineCount = buf.get();
        byte lastBlock = buf.get();

        String address = "";
        List<String> data = new ArrayList<String>(lineCount);
        if (payloadSize > 0)
        {
            byte[] payloadData = new byte[payloadSize];
            socket.readFully(payloadData, payloadData.length, TcpConnection.readTimeout);
            buf = ByteBuffer.wrap(payloadData);
            buf.order(ByteOrder.LITTLE_ENDIAN);
            if (addressLength > 0)
            {
                PayloadDecoder decoder = new PayloadDecoder();
                byte[] addressData = new byte[addressLength];
                buf.get(addressData);
                address = new String(decoder.decode(addressData));
            }

            if (lineCount > 0)
            {
                for (int l = 0; l < lineCount; l++)
                {
                    String lineData = "";
                    // length of this line of data
                    short dataLength = buf.getShort();
                    if (dataLength > 0)
                    {
                        PayloadDecoder decoder = new PayloadDecoder();
                        byte[] track = new byte[dataLength];
                        buf.get(track);
                        lineData = new String(decoder.decode(track));
                    }
                    data.add(lineData);
                }
            }
        }

        // Only a flag value of exactly 1 marks the block as the last one.
        return NodeResponse.create(code, address, data, lastBlock == 1);

    }

    public String getAddress()
    {
        return address;
    }

    public void setLineCount(byte lineCount)
    {
        this.lineCount = lineCount;
    }

    public ArrayList<String> getLines()
    {
        return lines;
    }

    public byte getLineCount()
    {
        return lineCount;
    }

}
