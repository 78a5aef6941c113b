/*
 * Adds typed getters and setters to Properties, which stores every value as a string. getInt trims
 * the value and falls back to def when it cannot be parsed. getBool gives def only when the key is
 * absent.
 */
package com.ibm.iseries.debug.util;

import java.util.Properties;

/**
 * Typed access to a set of key=value settings; a missing or malformed value gives the default.
 */
public class Settings extends Properties
{
   public String getString(String key, String def)
   {
      return getProperty(key, def);
   }

   public boolean getBool(String key, boolean def)
   {
      String value = getProperty(key);
      // A present value gives true only when it reads "true" in any case after trimming; for
      // example " TRUE " gives true and "yes" gives false.
      return value == null ? def : Boolean.valueOf(value.trim()).booleanValue();
   }

   public int getInt(String key, int def)
   {
      try
      {
         // A missing key turns def into a string and parses it back, so def 5 gives "5" and then
         // 5.
         return Integer.parseInt(getProperty(key, "" + def).trim());
      }
      catch (NumberFormatException e)
      {
         return def;
      }
   }

   public void setString(String key, String value)
   {
      setProperty(key, value);
   }

   public void setInt(String key, int value)
   {
      setProperty(key, "" + value);
   }
}
