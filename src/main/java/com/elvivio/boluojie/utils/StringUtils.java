/*
 * Static string and number helpers: formatting counts, parsing digits and hex, decoding byte
 * buffers, and cutting text around markers. They also split on a character, shift decimal points
 * in numeric strings, and find the nth occurrence of a character or substring. Each method is
 * independent, except that decodeBuffer uses trimSafe for its log message.
 */
package com.elvivio.boluojie.utils;

import com.elvivio.boluojie.common.ByteUtils;
import com.elvivio.boluojie.util.AppLogger;

import java.math.RoundingMode;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.text.DecimalFormat;

public class StringUtils {

  /**
   * Counts of 10000 or more are divided by 10000, floored to one decimal and given the suffix "W":
   * 12345 gives "1.2W" and 20000 gives "2W". Smaller counts print unchanged.
   */
  public static String formatCount(long count) {
    StringBuilder sb = new StringBuilder();
    DecimalFormat df = new DecimalFormat();
    df.setMaximumFractionDigits(1);
    df.setGroupingSize(0);
    df.setRoundingMode(RoundingMode.FLOOR);
    if (count >= 10000) {
      sb.append(df.format(count / 10000.0)).append("W");
    } else {
      sb.append(count);
    }
    return sb.toString();
  }

  /**
   * True only for non-empty text made of ASCII digits, with an optional leading '-'.
   */
  public static boolean isNumeric(String str) {
    boolean flag = false;
    if (str != null && str.length() > 0) {
      char[] arr = str.toCharArray();
      for (int i = 0; i < str.length(); i++) {
        if (arr[i] < '0' || arr[i] > '9') {
          if (i != 0 || arr[i] != '-') {
            return flag;
          }
        }
      }
      flag = true;
    }
    return flag;
  }

  /**
   * Digits before the first '.' are accumulated and other characters are skipped, so "-12.7" gives
   * -12 and "1a2" gives 12. Null or empty input gives 0.
   */
  public static int toInt(String str) {
    int result = 0;
    boolean minus = false;
    if (str != null && str.length() > 0) {
      char[] arr = str.toCharArray();
      if (arr.length > 1 && arr[0] == '-') {
        minus = true;
      }
      if (str.split("\\.").length > 0) {
        str = str.split("\\.")[0];
      }
      for (int i = 0; i < str.length(); i++) {
        if (arr[i] >= '0' && arr[i] <= '9') {
          result = result * 10 + arr[i] - 48;
        }
      }
    }
    return minus ? -result : result;
  }

  /**
   * flip() sets the limit to the current position and rewinds, so the buffer must be passed right
   * after writing and not already flipped. On an unknown charset or malformed input, the method
   * logs and returns null.
   */
  public static String decodeBuffer(ByteBuffer buf, String charset) {
    String cs = null;
    try {
      ((Buffer) buf).flip();
      Charset c = Charset.forName(charset);
      CharsetDecoder de = c.newDecoder();
      CharBuffer cbuf = de.decode(buf);
      cs = cbuf.toString();
    } catch (Exception exception) {
      String msg = trimSafe(exception.getMessage());
      AppLogger.logInfo("StringAction:decode:" + msg);
    }
    return cs;
  }

  /**
   * Returns the text after the first start marker and before the next end marker, so ("a[b]c",
   * "[", "]") gives "b". Empty content or a missing marker gives null.
   */
  public static String substringBetween(String str, String start, String end) {
    int st = str.indexOf(start);
    if (st >= 0) {
      st += start.length();
      int ed = str.indexOf(end, st);
      if (ed > st) {
        return str.substring(st, ed);
      }
    }
    return null;
  }

  /**
   * Uses the same marker rule as substringBetween. The markers stay in place and only the text
   * between them is swapped; str comes back unchanged when nothing non-empty lies between.
   */
  public static String replaceBetween(String str, String start, String end, String value) {
    int si = str.indexOf(start);
    if (si >= 0) {
      si += start.length();
      int ei = str.indexOf(end, si);
      if (ei > si) {
        str = str.substring(0, si) + value + str.substring(ei, str.length());
      }
    }
    return str;
  }

  /**
   * An index of 0 counts as not found, so a string that starts with a gives null here and itself
   * in substringBeforeOrSelf.
   */
  public static String substringBefore(String str, String a) {
    int st = str.indexOf(a);
    return st > 0 ? str.substring(0, st) : null;
  }

  public static String substringBeforeOrSelf(String str, String a) {
    int st = str.indexOf(a);
    return st > 0 ? str.substring(0, st) : str;
  }

  public static String substringAfter(String str, String a) {
    int st = str.indexOf(a);
    return st >= 0 ? str.substring(st + a.length(), str.length()) : null;
  }

  public static String substringAfterOrSelf(String str, String a) {
    int st = str.indexOf(a);
    return st >= 0 ? str.substring(st + a.length(), str.length()) : str;
  }

  public static String[] split(String str, char separator) {
    return splitWithLimit(str, separator, -1);
  }

  /**
   * Runs of separators collapse and leading or trailing ones are skipped, so no empty strings
   * appear. The first pass counts the runs to size the array, and null is returned when there are
   * none. With a positive limit, slot limit-1 takes the rest of the string, separators included,
   * and later slots stay null: ("a,,b,c", ',', 2) gives ["a", "b,c", null].
   */
  public static String[] splitWithLimit(String str, char separator, int limit) {
    String[] values = null;
    char[] chs = str.toCharArray();
    boolean flag = false;
    int count = 0;
    for (char ch : chs) {
      if (ch != separator) {
        if (!flag) {
          count++;
          flag = true;
        }
      } else if (flag) {
        flag = false;
      }
    }
    if (count > 0) {
      values = new String[count];
      flag = false;
      int idx = -1, id = 0;
      for (int i = 0; i < chs.length; i++) {
        if (chs[i] != separator) {
          if (!flag) {
            idx = i;
            flag = true;
          }
          if (i == chs.length - 1 || id == limit - 1) {
            values[id] = str.substring(idx);
            break;
          }
        } else {
          if (flag) {
            values[id] = str.substring(idx, i);
            id++;
            flag = false;
          }
        }
      }
    }
    return values;
  }

  public static String trimSafe(String str) {
    return str != null ? str.trim() : null;
  }

  /**
   * Treats value as a fixed-point number with accuracy digits after the point: (12345, 2) gives
   * "123.45", (5, 2) gives "0.05" and (-5, 2) gives "-0.05".
   */
  public static String formatDecimal(int value, int accuracy) {
    String r;
    if (accuracy > 0) {
      StringBuffer sb = new StringBuffer();
      if (value < 0) {
        value = -value;
        sb.append('-');
      }
      char[] b = new char[accuracy];
      for (int i = 0; i < accuracy; i++) {
        b[accuracy - i - 1] = (char) ((value % 10) + 48);
        value = value / 10;
      }
      sb.append(value).append('.').append(b);
      r = sb.toString();
    } else {
      r = String.valueOf(value);
    }
    return r;
  }

  /**
   * Drops the point and keeps at most accuracy digits after it, padding with zeros. The result is
   * the value times 10^accuracy as a digit string: ("3.14159", 2) gives "314", ("3.1", 2) gives
   * "310" and ("5", 2) gives "500".
   */
  public static String truncateDecimal(String value, int accuracy) {
    String r = null;
    if (accuracy > 0) {
      int n = 0;
      char[] b = value.toCharArray();
      StringBuffer sb = new StringBuffer(value.length() + accuracy);
      boolean t = false;
      for (int i = 0; i < b.length; i++) {
        if (t) {
          if (accuracy == 0) {
            break;
          }
          accuracy--;
        }
        if (b[i] != '.') {
          sb.append(b[i]);
        } else {
          t = true;
        }
      }
      for (; n < accuracy; n++) {
        sb.append('0');
      }
      r = sb.toString();
    } else {
      r = value;
    }
    return r;
  }

  /**
   * Moves the point accuracy places to the right and keeps the remaining fraction, so ("3.14159",
   * 2) gives "314.159". Short fractions are zero-padded as in truncateDecimal.
   */
  public static String insertDecimalPoint(String value, int accuracy) {
    int n = 0;
    if (accuracy > 0) {
      char[] b = value.toCharArray();
      StringBuffer sb = new StringBuffer(value.length() + accuracy);
      boolean t = false;
      for (int i = 0; i < b.length; i++) {
        if (t) {
          if (accuracy == 0) {
            sb.append('.');
            t = false;
          }
          accuracy--;
        }
        if (b[i] != '.') {
          sb.append(b[i]);
        } else {
          t = true;
        }
      }
      for (; n < accuracy; n++) {
        sb.append('0');
      }
      value = sb.toString();
    }
    return value;
  }

  /**
   * Returns the index of the numberOf-th occurrence, or -1 when there are fewer, so ("a,b,c", ',',
   * 2) gives 3. A numberOf of 0 or less returns 0.
   */
  public static int indexOfNthChar(String str, char ch, int numberOf) {
    int pt = 0, count = 0;
    while (count < numberOf) {
      pt = str.indexOf(ch, count == 0 ? pt : pt + 1);
      if (pt < 0) {
        break;
      }
      count++;
    }
    return pt;
  }

  /**
   * Each search resumes one character past the last hit, so overlapping matches count: ("aaa",
   * "aa", 2) gives 1.
   */
  public static int indexOfNthString(String str, String s, int numberOf) {
    int pt = 0, count = 0;
    while (count < numberOf) {
      pt = str.indexOf(s, count == 0 ? pt : pt + 1);
      if (pt < 0) {
        break;
      }
      count++;
    }
    return pt;
  }

  /**
   * Only lowercase a–f and digits add value. Any other character, uppercase included, still shifts
   * by one hex digit, so "1f" gives 31 but "1F" gives 16.
   */
  public static int hexToInt(String str) {
    int r = 0;
    int c;
    for (char ch : str.toCharArray()) {
      c = (int) ch;
      r <<= 4;
      if (c >= 'a' && c <= 'f') {
        r += c - 'a' + 10;
      } else if (c >= '0' && c <= '9') {
        r += c - '0';
      }
    }
    return r;
  }

  public static String encodeToString(String str) {
    return ByteUtils.toHex(str.getBytes());
  }

  /**
   * True for null, for empty text, or for text of only spaces, tabs, CR and LF.
   */
  public static boolean isBlank(String str) {
    boolean f = false;
    if (str != null && !"".equals(str)) {
      for (int i = 0; i < str.length(); i++) {
        char ch = str.charAt(i);
        if (!(ch == ' ' || ch == '\t' || ch == '\r' || ch == '\n')) {
          return f;
        }
      }
      f = true;
    } else {
      f = true;
    }
    return f;
  }

}
