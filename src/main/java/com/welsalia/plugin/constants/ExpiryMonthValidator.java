/*
 * Accepts an expiry string only if, after trimming, it is exactly four digits ending in a month
 * from 01 to 12; a null or empty string is rejected.
 */
package com.welsalia.plugin.constants;

import com.welsalia.plugin.activity.WelsaliaBaseActivity;

import java.util.regex.Pattern;

public final class ExpiryMonthValidator
{
  public static boolean isValidExpiryMonth(String expiry)
  {
    boolean empty = WelsaliaBaseActivity.isEmptyOrNull(expiry);
    boolean valid = false;
    if (!empty)
    {
      String str = expiry.trim();
      // four digits, the last two of which are the month
      if ((Pattern.compile("^\\d+$").matcher(str).matches()) && (str.length() == 4))
      {
        // "0312" gives month 12 and passes; "1213" gives 13 and "0000" gives 0, so both fail.
        int month = Integer.valueOf(str.substring(2, 4)).intValue();
        if ((month > 0) && (month <= 12)) {
          valid = true;
        }
      }
    }
    return valid;
  }
}
