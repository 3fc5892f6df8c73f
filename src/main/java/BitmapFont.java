import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class BitmapFont {
   private static ImageSprite spriteSheet;
   private static Font font;
   private static int color;
   private static int lineHeight;
   private static int spacing;
   private static int glyphCount;
   // positive: main glyph index + 1, negative: -(extra glyph index + 1)
   private static int[] glyphIndex;
   private static int[] charCodes;
   private static byte[] glyphAdvance;
   private static byte[] glyphHeight;
   private static short[] glyphX;
   private static short[] glyphY;
   private static byte[] glyphWidth;
   private static byte[] glyphOffsetX;
   private static byte[] glyphOffsetY;
   private static byte[] extraAdvance;
   private static byte[] extraWidth;
   public static boolean loaded = false;

   public static void setSheet(ImageSprite image, int fontColor) {
      spriteSheet = image;
      color = fontColor;
   }

   public static void setFont(Font font, int colorValue) {
      BitmapFont.font = font;
      color = colorValue;
      lineHeight = font.getHeight();
   }

   public static void load(int imageId, int dataId) {
      try {
         font = null;
         spriteSheet = new ImageSprite(ResourceLoader.loadResource(imageId));
         DataInputStream dataInputStream = new DataInputStream(ResourceLoader.openStream(dataId));
         dataInputStream.readUnsignedByte();
         dataInputStream.readUnsignedByte();
         dataInputStream.readUnsignedByte();
         dataInputStream.readUnsignedByte();
         dataInputStream.readUnsignedByte();
         lineHeight = dataInputStream.readUnsignedByte();
         spacing = dataInputStream.readByte();
         dataInputStream.readByte();
         int mainCount = dataInputStream.readUnsignedShort();
         int extraCount = dataInputStream.readUnsignedShort();
         glyphCount = mainCount + extraCount;
         charCodes = new int[glyphCount];
         glyphIndex = new int[glyphCount];
         glyphX = new short[mainCount];
         glyphY = new short[mainCount];
         glyphWidth = new byte[mainCount];
         glyphHeight = new byte[mainCount];
         glyphOffsetX = new byte[mainCount];
         glyphOffsetY = new byte[mainCount];
         glyphAdvance = new byte[mainCount];
         extraAdvance = new byte[extraCount];
         extraWidth = new byte[extraCount];
         char[] mainChars = dataInputStream.readUTF().toCharArray();

         for(int i = 0; i < mainCount; ++i) {
            glyphX[i] = dataInputStream.readShort();
            glyphY[i] = dataInputStream.readShort();
            glyphWidth[i] = dataInputStream.readByte();
            glyphHeight[i] = dataInputStream.readByte();
            glyphOffsetX[i] = dataInputStream.readByte();
            glyphOffsetY[i] = dataInputStream.readByte();
            glyphAdvance[i] = dataInputStream.readByte();
            dataInputStream.readByte();
         }

         char[] extraChars = dataInputStream.readUTF().toCharArray();

         for(int i = 0; i < extraCount; ++i) {
            extraAdvance[i] = dataInputStream.readByte();
            extraWidth[i] = dataInputStream.readByte();
         }
         dataInputStream.close();

         // merge both sorted character lists into one lookup table
         int mainPos = 0;
         int extraPos = 0;
         for(int i = 0; i < glyphCount; ++i) {
            if (extraPos == extraCount || mainPos < mainCount && mainChars[mainPos] < extraChars[extraPos]) {
               glyphIndex[i] = mainPos + 1;
               charCodes[i] = mainChars[mainPos++];
            } else {
               glyphIndex[i] = -extraPos - 1;
               charCodes[i] = extraChars[extraPos++];
            }
         }

         loaded = true;
      } catch (Exception e) {
      }

   }

   private static int getGlyphIndex(char ch) {
      int found = RandomUtil.search(charCodes, ch, -1, glyphCount - 1);
      if (found >= 0) {
         return glyphIndex[found];
      } else {
         return 0;
      }
   }

   public static int getLineHeight() {
      return lineHeight;
   }

   public static int stringWidth(String text) {
      int length = text.length();
      if (font != null) {
         return font.substringWidth(text, 0, length);
      } else {
         int width = 0;
         if (text != null) {
            for(int i = 0; i < length; ++i) {
               width += charWidth(text.charAt(i));
            }
         }

         return width;
      }
   }

   public static int charWidth(char ch) {
      if (font != null) {
         return font.charWidth(ch);
      } else if (ch == '\u0001') {
         return 0;
      } else if (ch == '\u0002') {
         return 1;
      } else {
         int width = 0;
         int index;
         if ((index = getGlyphIndex(ch)) > 0) {
            width = glyphAdvance[index - 1] + spacing;
         } else if (index < 0) {
            width = extraWidth[-1 - index];
         }

         return width;
      }
   }

   private static int measureRange(char[] chars, int offset, int length) {
      int width = 0;

      int end;
      for(end = offset + length; offset < end; ++offset) {
         width += charWidth(chars[offset]);
      }

      return width;
   }

   public static int measure(char[] data) {
      return measureRange(data, 0, data.length);
   }

   public static void drawString(Graphics g, String text, int x, int y) {
      drawCharsClipped(g, text.toCharArray(), 0, text.length(), x, y, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), Graphics.TOP | Graphics.LEFT);
   }

   public static void drawStringCentered(Graphics g, String text, int x, int y) {
      drawCharsClipped(g, text.toCharArray(), 0, text.length(), x, y, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), Graphics.TOP | Graphics.HCENTER);
   }

   public static void drawChars(Graphics g, char[] chars, int x, int y, int anchor) {
      drawCharsClipped(g, chars, 0, chars.length, x, y, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), anchor);
   }

   public static void drawCharsClipped(Graphics g, char[] chars, int offset, int length, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight, int anchor) {
      try {
         if (font != null) {
            g.setFont(font);
            g.setColor(color);
            g.drawChars(chars, offset, length, x, y, anchor);
            return;
         }

         if ((anchor & Graphics.HCENTER) != 0) {
            x -= measureRange(chars, offset, length) / 2;
         }

         if ((anchor & Graphics.RIGHT) != 0) {
            x -= measureRange(chars, offset, length);
         }

         if ((anchor & Graphics.BOTTOM) != 0) {
            y -= lineHeight;
         }

         int end;
         for(end = offset + length; offset < end; ++offset) {
            // character 1 is skipped, character 2 is a one pixel space
            if (chars[offset] != 1) {
               if (chars[offset] == 2) {
                  ++x;
               } else {
                  int index;
                  if ((index = getGlyphIndex(chars[offset])) > 0) {
                     --index;
                     int width = glyphWidth[index];
                     int height = glyphHeight[index];
                     int offsetX = glyphOffsetX[index];
                     int offsetY = glyphOffsetY[index];
                     int advance = glyphAdvance[index];
                     int left = x + offsetX;
                     int top = y + offsetY;
                     int clipLeft = Math.max(left, clipX);
                     int clipTop = Math.max(top, clipY);
                     int visibleWidth = (clipWidth < 0 ? left + width : Math.min(left + width, clipX + clipWidth)) - clipLeft;
                     int visibleHeight = (clipHeight < 0 ? top + height : Math.min(top + height, clipY + clipHeight)) - clipTop;
                     if (visibleWidth > 0 && visibleHeight > 0) {
                        g.setClip(clipLeft, clipTop, visibleWidth, visibleHeight);
                        spriteSheet.drawFrame(g, x + offsetX - glyphX[index], y + offsetY - glyphY[index]);
                     }

                     x += advance + spacing;
                  } else if (index < 0) {
                     x += extraWidth[-1 - index];
                  }
               }
            }
         }

         g.setClip(clipX, clipY, clipWidth, clipHeight);
      } catch (Exception e) {
      }

   }

   public static char[][] wrapText(String text, int maxWidth) {
      int pos = 0;
      int lineWidth = 0;
      int lineStart = 0;
      int breakPos = 0;
      int length = text.length();
      StringBuffer starts = new StringBuffer(200);
      StringBuffer lengths = new StringBuffer(200);
      StringBuffer widths = new StringBuffer(200);
      char[] chars = text.toCharArray();

      while(pos < length) {
         char ch;
         switch(ch = chars[pos]) {
         case '\n':
            starts.append((char)lineStart);
            lengths.append((char)(pos - lineStart));
            widths.append((char)lineWidth);
            lineWidth = 0;
            ++pos;
            breakPos = pos;
            lineStart = pos;
            continue;
         case '\u000b':
         case '\f':
            if (lineWidth == 0) {
               ++pos;
               continue;
            }
         case ' ':
            breakPos = pos;
         }

         int prevWidth = lineWidth;
         if ((lineWidth += charWidth(ch)) >= maxWidth) {
            starts.append((char)lineStart);
            widths.append((char)(lineStart == breakPos ? prevWidth : measureRange(chars, lineStart, breakPos - lineStart)));
            if (lineStart == breakPos) {
               lengths.append((char)(pos - lineStart));
               breakPos = pos;
               lineWidth = charWidth(ch);
            } else {
               lengths.append((char)(breakPos - lineStart));
               if (chars[breakPos] == ' ') {
                  ++breakPos;
               }

               lineWidth = measureRange(chars, breakPos, pos + 1 - breakPos);
            }

            lineStart = breakPos;
         }

         ++pos;
      }

      if (length - lineStart > 0) {
         starts.append((char)lineStart);
         lengths.append((char)(length - lineStart));
         widths.append((char)measureRange(chars, lineStart, length - lineStart));
      }

      return new char[][]{chars, starts.toString().toCharArray(), lengths.toString().toCharArray(), widths.toString().toCharArray()};
   }
}
