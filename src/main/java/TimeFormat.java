import java.io.IOException;
import java.io.InputStream;

public final class TimeFormat {
   private static char[] minuteChars = new char[2];
   private static char[] secondChars = new char[2];
   private static char[] zeroChars = new char[]{'0', '0'};
   private static final char[] digits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};

   public static void printList(String title, Node head) {
      System.out.println(title);
      if (head.prev == head && head.next == head) {
         System.out.println("list is empty");
      } else {
         int count = 0;

         for(Node node = head.prev; node != head; node = node.prev) {
            ++count;
         }

         System.out.println("list contains " + count + " items");
      }

   }

   public static void closeQuietly(InputStream in) {
      if (in != null) {
         try {
            in.close();
         } catch (IOException e) {
         }

      }
   }

   public static int formatTime(char[] dest, int time) {
      int seconds = FixedMath.toInt(time);
      System.arraycopy(zeroChars, 0, minuteChars, 0, minuteChars.length);
      System.arraycopy(zeroChars, 0, secondChars, 0, secondChars.length);
      int minuteLength = minuteChars.length;
      int secondLength = secondChars.length;
      if (seconds > 0) {
         int minutes = seconds / 60;
         int rest = seconds % 60;
         if (minutes > 0) {
            minuteLength = writeDigits(minuteChars, minutes);
         }

         if (rest > 0) {
            secondLength = writeDigits(secondChars, seconds % 60);
            if (rest < 10) {
               secondChars[1] = secondChars[0];
               secondChars[0] = '0';
               ++secondLength;
            }
         }
      }

      System.arraycopy(minuteChars, 0, dest, 0, minuteLength);
      System.arraycopy(secondChars, 0, dest, minuteLength + 1, secondLength);
      dest[minuteLength] = ':';
      return minuteLength + secondLength + 1;
   }

   public static int writeDigits(char[] dest, int value) {
      if (value == 0) {
         dest[0] = '\u0000';
         return 1;
      } else {
         int count = 0;
         int place = 10;

         // digits are written least significant first, then reversed
         while(value > 0) {
            int remainder = value - value / place * place;
            int index = remainder / (place / 10);
            dest[count] = digits[index];
            value -= remainder;
            place *= 10;
            ++count;
         }

         for(int i = 0; i <= count / 2 - 1; ++i) {
            char ch = dest[i];
            dest[i] = dest[count - 1 - i];
            dest[count - 1 - i] = ch;
         }

         return count;
      }
   }
}
