public final class SessionManager
{
  /**
   * 0 means not started and 1 means running. Both 2 and 3 count as done for isDone.
   */
  private static byte state = 0;

  public static boolean isDone()
  {
    if ((state == 2) || (state == 3))
      return true;
    return false;
  }

  public static void authenticate(NetworkClient paramNetworkClient)
  {
    // Only the first call does any work. Any later call just marks the session done.
    if (state != 0)
    {
      state = 3;
      return;
    }
    state = 1;
    ByteReader localByteReader = null;
    // The network exchange only runs when no user is pending and languageCode is 0. Otherwise the
    // state goes straight to 2.
    if ((GameData.pendingUser.equals("")) && (GameData.languageCode == 0))
    {
      int i2 = 0;
      paramNetworkClient.setRetryEnabled(false);
      if (paramNetworkClient.openServerConnection())
      {
        if (paramNetworkClient.checkRetryTimeout())
        {
          paramNetworkClient.endWait();
          paramNetworkClient.closeConnection();
          state = 3;
          return;
        }
        if (paramNetworkClient.writeRequest((byte)24, new byte[0]))
        {
          localByteReader = new ByteReader();
          byte[] arrayOfByte;
          if ((arrayOfByte = paramNetworkClient.readResponse()) == null)
          {
            paramNetworkClient.endWait();
            paramNetworkClient.closeConnection();
            state = 3;
            return;
          }
          localByteReader.setData(arrayOfByte);
          // The reply must echo request type 24. A second byte of 1 means two strings follow and
          // enables the connection attempts.
          if (localByteReader.readByte() == 24)
          {
            ByteReader localByteReader2 = localByteReader;
            if ((i2 = (byte)(localByteReader.readByte() == 1 ? 1 : 0)) != 0)
            {
              GameData.pendingPassword = localByteReader2.readString();
              GameData.pendingToken = localByteReader2.readString();
            }
          }
          if (i2 != 0)
            for (byte b = 0; b < 2; b = (byte)(b + 1))
            {
              paramNetworkClient.beginWait();
              if ((paramNetworkClient.openConnection(new StringBuffer(String.valueOf(GameData.protocolPrefix)).append(GameData.pendingPassword).append(GameData.pendingToken).toString(), (byte)0, true, GameData.pendingPassword)) && (!paramNetworkClient.checkRetryTimeout()))
              {
                String str;
                if ((str = paramNetworkClient.getRedirectLocation()) != null)
                {
                  // Searching from index 7 skips the first seven characters. The text after
                  // "corp=" becomes the pending user and stops the retries. A redirect without it
                  // clears the user and tries again.
                  if (str.indexOf("corp=", 7) != -1)
                  {
                    GameData.pendingUser = str.substring(str.indexOf("corp=", 7) + 5);
                    break;
                  }
                  GameData.pendingUser = "";
                }
                else
                {
                  paramNetworkClient.readResponse();
                }
                paramNetworkClient.endWait();
              }
              else
                break;
            }
        }
      }
      // Every path that reaches here closes the connection and marks the session done.
      paramNetworkClient.endWait();
      paramNetworkClient.closeConnection();
      state = 3;
      return;
    }
    else
    {
      state = 2;
    }
  }
}
