/**
 * Runs a one-time login exchange and tracks it in a static state byte: 0 is not started, 1 is
 * running, 2 is skipped and 3 is finished. authenticate moves the state to 1 first; any later call
 * just sets it to 3. When no user is pending and connectType is 0, it sends request 24 with an
 * empty payload. If the reply echoes 24 and the next byte is 1, it reads a host and a token. It
 * then makes up to two attempts to open protocolPrefix+host+token; if the redirect location
 * contains "corp=" at index 7 or later, the text after it becomes pendingUser and the attempts
 * stop. Every network path ends with endWait, closeConnection and state 3; the skipped path sets
 * state 2. isDone reports true for either 2 or 3.
 */
public final class SessionManager
{
  private static byte state = 0;

  public static boolean isDone()
  {
    if ((state == 2) || (state == 3))
      return true;
    return false;
  }

  public static void authenticate(NetworkClient client)
  {
    if (state != 0)
    {
      state = 3;
      return;
    }
    state = 1;
    ByteReader reader = null;
    // The network exchange only runs when no user is pending and connectType is 0. Otherwise the
    // state goes straight to 2.
    if ((GameData.pendingUser.equals("")) && (GameData.connectType == 0))
    {
      int accepted = 0;
      client.setRetryEnabled(false);
      if (client.openServerConnection())
      {
        if (client.checkRetryTimeout())
        {
          client.endWait();
          client.closeConnection();
          state = 3;
          return;
        }
        if (client.writeRequest((byte)24, new byte[0]))
        {
          reader = new ByteReader();
          byte[] response;
          if ((response = client.readResponse()) == null)
          {
            client.endWait();
            client.closeConnection();
            state = 3;
            return;
          }
          reader.setData(response);
          if (reader.readByte() == 24)
          {
            if ((accepted = (byte)(reader.readByte() == 1 ? 1 : 0)) != 0)
            {
              GameData.lookupHost = reader.readString();
              GameData.pendingToken = reader.readString();
            }
          }
          if (accepted != 0)
            for (byte b = 0; b < 2; b = (byte)(b + 1))
            {
              client.beginWait();
              if ((client.openConnection(new StringBuffer(String.valueOf(GameData.protocolPrefix)).append(GameData.lookupHost).append(GameData.pendingToken).toString(), (byte)0, true, GameData.lookupHost)) && (!client.checkRetryTimeout()))
              {
                String location;
                if ((location = client.getRedirectLocation()) != null)
                {
                  if (location.indexOf("corp=", 7) != -1)
                  {
                    GameData.pendingUser = location.substring(location.indexOf("corp=", 7) + 5);
                    break;
                  }
                  GameData.pendingUser = "";
                }
                else
                {
                  client.readResponse();
                }
                client.endWait();
              }
              else
                break;
            }
        }
      }
      client.endWait();
      client.closeConnection();
      state = 3;
      return;
    }
    else
    {
      state = 2;
    }
  }
}
