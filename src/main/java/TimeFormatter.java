/*
 * Static helpers for debugging output and stream closing, plus formatting of a time value as
 * minutes and seconds into a caller's char array. formatTime uses formatInt to fill two shared
 * static two-char buffers, then copies them around a colon, so every call reuses the same buffers.
 */
import java.io.IOException;
import java.io.InputStream;

public final class TimeFormatter
{
  private static char[] minuteDigits = new char[2];
  private static char[] secondDigits = new char[2];
  private static char[] zeroDigits = { '0', '0' };
  private static final char[] digitChars = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
  
  public static void logMemory(String label)
  {
    System.gc();
    // Shifting right by 10 divides the byte counts by 1024, so the figures print in kilobytes.
    System.out.println("MEMORY USAGE " + label + " " + (Runtime.getRuntime().freeMemory() >> 10) + "K of " + (Runtime.getRuntime().totalMemory() >> 10) + "K");
  }
  
  public static void printList(String label, ListNode list)
  {
    System.out.println(label);
    // In a circular list, an empty sentinel has next and prev pointing back to itself; otherwise
    // the loop walks from list.next until it reaches the sentinel again.
    boolean empty = list.next == list && list.prev == list;
    if (!empty)
    {
      int count = 0;
      for (ListNode node = list.next; node != list; node = node.next) {
        count++;
      }
      System.out.println("list contains " + count + " items");
    }
    else
    {
      System.out.println("list is empty");
    }
  }
  
  public static void closeStream(InputStream stream)
  {
    if (stream != null) {
      try
      {
        stream.close();
        return;
      }
      catch (IOException ioe) {}
    }
  }
  
  /** Writes the time as "m:ss" into out and returns the number of chars written. */
  public static int formatTime(char[] out, int time)
  {
    time = FixedMath.toInt(time);
    
    // Resetting both buffers to the zero digits makes a zero part print as "00", so time 0 gives
    // "00:00" and returns 5.
    System.arraycopy(zeroDigits, 0, minuteDigits, 0, minuteDigits.length);
    System.arraycopy(zeroDigits, 0, secondDigits, 0, secondDigits.length);int minuteLength = minuteDigits.length, secondLength = secondDigits.length;
    if (time > 0)
    {
      // Example: time 125 gives minutes 2 and seconds 5, and the minutes become "2" with length 1.
      int minutes = time / 60;int seconds = time % 60;
      if (minutes > 0) {
        minuteLength = formatInt(minuteDigits, minutes);
      }
      if (seconds > 0)
      {
        secondLength = formatInt(secondDigits, time % 60);
        // A single seconds digit is moved right and padded with '0', so 5 becomes "05" and the
        // result is "2:05", length 4.
        if (seconds < 10)
        {
          secondDigits[1] = secondDigits[0];
          secondDigits[0] = '0';
          secondLength++;
        }
      }
    }
    System.arraycopy(minuteDigits, 0, out, 0, minuteLength);
    // The seconds start one slot past the minutes, leaving room for the colon written next.
    System.arraycopy(secondDigits, 0, out, minuteLength + 1, secondLength);
    out[minuteLength] = ':';
    return minuteLength + secondLength + 1;
  }
  
  /** Writes the decimal digits of v into buf and returns their count. */
  public static int formatInt(char[] buf, int v)
  {
    if (v == 0)
    {
      buf[0] = '\000';
      return 1;
    }
    int i = 0;
    for (int j = 10; v > 0; j *= 10)
    {
      // Example for v 47: with j 10 the remainder is 7, the digit is 7 and v becomes 40; with j
      // 100 the remainder is 40, the digit is 4 and v becomes 0, so buf holds "74" before it is
      // reversed.
      int remainder = v - v / j * j;
      int digit = remainder / (j / 10);
      
      buf[(i++)] = digitChars[digit];
      
      v -= remainder;
    }
    // digits were produced lowest first, reverse them
    for (int k = 0; k <= i / 2 - 1; k++)
    {
      char tmp = buf[k];
      buf[k] = buf[(i - 1 - k)];
      buf[(i - 1 - k)] = tmp;
    }
    return i;
  }
}
