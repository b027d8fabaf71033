/*
 * Opens a TCP connection to a node and sends a fourteen-byte little-endian rejoin packet: a header
 * whose packet id depends on the call role, followed by the conversation id. The target is either
 * a dotted IPv4 address or a name that is resolved with a domain suffix, with one retry after two
 * seconds. The send counts as a success only when the node's single reply byte equals OK's code.
 */
package com.peltadex.android.horizoncalllibrary.node;

import com.peltadex.android.horizoncalllibrary.CallRole;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.account.MiniHeader;
import com.peltadex.android.horizoncalllibrary.support.IpAddressUtils;
import com.peltadex.android.horizoncalllibrary.signaling.TcpConnection;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Sends a rejoin request for a conversation to a node.
 */
public class RejoinSender
{
  private final CallRole role;

  public RejoinSender(CallRole role)
  {
    this.role = role;
  }

  public boolean sendRejoin(long conversationId, int port, String sessionIpOrHostName)
  {
    // Fourteen bytes minus the eight-byte long leaves six for the header, so a longer header.data
    // would overflow the buffer at putLong.
    int required = 14;//header and conversation id
    ByteBuffer buffer = ByteBuffer.allocate(required).order(ByteOrder.LITTLE_ENDIAN);
    // A caller sends packet id 13; any other role sends 14.
    int packetId = (role == CallRole.Caller) ? 13 : 14;
    MiniHeader header = new MiniHeader(packetId);
    buffer.put(header.data);
    buffer.putLong(conversationId);
    byte[] ipAddress;
    String hostName;
    if(IpAddressUtils.isValidIpv4(sessionIpOrHostName))
    {
      ipAddress = IpAddressUtils.toIpv4Bytes(sessionIpOrHostName);
      hostName = "";
    }
    else
    {
      ipAddress = null;
      //Try host resolver up to 2 times, sleep if 1st time fails
      //Try first attempt
      hostName = HostResolver.resolveHost(sessionIpOrHostName + HostResolver.domainSuffix);
      //If failed
      if (StringUtils.isEmpty(hostName))
      {
        //Sleep for 2 seconds
        try
        {
          Thread.sleep(2000);
        }
        catch(InterruptedException e)
        {
          // Thread.interrupted() clears the thread's interrupt status, and the second lookup then
          // runs immediately.
          Thread.interrupted();
        }
        //Try again
        hostName = HostResolver.resolveHost(sessionIpOrHostName + HostResolver.domainSuffix);
      }
    }
    TcpConnection connection;
    boolean success = false;
    try
    {
      // An empty host name means the IPv4 branch ran or both lookups failed; in either case the
      // byte address is used.
      if (StringUtils.isEmpty(hostName))
      {
        connection = new TcpConnection(ipAddress, port);
      }
      else
      {
        connection = new TcpConnection(hostName, port);
      }
      connection.writeBytes(buffer.array());

      byte statusCode = connection.readByteDefault();
      connection.close();
      // OK's code is -56, so any other byte, including an error code, gives false. Any exception
      // also leaves the result false after it is printed.
      success = statusCode == ResponseStatus.OK.getCode();
    }
    catch(Exception ex)
    {
      System.out.println("Exception thrown while sending rejoin request: " + ex.toString() + "\n");
      ex.printStackTrace();
    }
    return success;
  }
}
