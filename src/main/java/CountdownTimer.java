/**
 * Carries a record's text, flags and cached arrays, and formats the time left before endTime as an
 * HH:MM:SS string. reset drops the text and most of the arrays but leaves the timing fields, table
 * and mode as they are.
 */
public final class CountdownTimer
{
  String title;
  String subtitle;
  byte type;
  int count;
  short code;
  byte level;
  boolean paused = false;
  boolean running;
  boolean expired;
  int endTime;
  int startOffset;
  
  byte[] buffer = null;
  int bufferPos = -1;
  int index = -1;
  String[] lines = null;
  byte[] data = null;
  String[] items = null;
  short[][] table = null;
  byte mode = -1;
  String[] names = null;
  
  short[] values = null;
  short[] indices = null;
  String[] labels = null;
  
  public final String formatTime(int currentTime)
  {
    // When running is false, the empty string is returned.
    String result = "";
    if (running)
    {
      int remaining;
      // Elapsed time is currentTime minus startOffset; the other branch handles a clock reading
      // below the offset.
      if (currentTime >= startOffset) {
        remaining = endTime - (currentTime - startOffset);
      } else {
        remaining = endTime - (currentTime + startOffset) % Integer.MAX_VALUE;
      }
      // Under one second left, or already past endTime, shows 00:00:00.
      if (remaining >= 10)
      {
        // remaining is in tenths of a second
        int hours = remaining / 36000;
        // Example: remaining 37265 gives 1 hour, then 1265 gives 2 minutes, then 65 gives 6
        // seconds, so the result is 01:02:06; 100 hours or more print three digits.
        int minutes = (remaining -= hours * 36000) / 600;
        int seconds = (remaining -= minutes * 600) / 10;
        result = hours >= 10 ? 
        
          new StringBuffer(String.valueOf(result)).append(hours).append(":").toString() : new StringBuffer(String.valueOf(result)).append("0").append(hours).append(":").toString();

        result = minutes >= 10 ? 
          new StringBuffer(String.valueOf(result)).append(minutes).append(":").toString() : new StringBuffer(String.valueOf(result)).append("0").append(minutes).append(":").toString();

        result = seconds >= 10 ? 
          new StringBuffer(String.valueOf(result)).append(seconds).toString() : new StringBuffer(String.valueOf(result)).append("0").append(seconds).toString();
      }
      else
      {
        result = "00:00:00";
      }
    }
    return result;
  }
  
  public final void reset()
  {
    buffer = null;
    lines = null;
    title = null;
    subtitle = null;
    names = null;
    values = null;
    indices = null;
    labels = null;
    items = null;
    data = null;
  }
}
