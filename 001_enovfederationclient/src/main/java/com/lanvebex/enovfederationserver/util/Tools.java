package com.lanvebex.enovfederationserver.util;

/**
 * Small string helpers shared by the client classes.
 */
public class Tools {

  /**
   * Upper case for the first character, lower case for the rest, so "aBC" gives "Abc". Null stays
   * null.
   */
  public static String toMixedCase(String s) {
    if(s == null || s.length() == 0) {
      return s;
    }
    return s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase();
  }

}
