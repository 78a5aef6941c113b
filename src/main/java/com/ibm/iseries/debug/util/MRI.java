package com.ibm.iseries.debug.util;

import java.awt.ComponentOrientation;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The strings the debugger shows, from the com/ibm/iseries/debug/MRI resource bundle.
 */
public class MRI
{
   static private ResourceBundle s_bundle;

   public static void init()
   {
      if (s_bundle == null)
         s_bundle = ResourceBundle.getBundle("com.ibm.iseries.debug.MRI");
   }

   // A missing key gives the key itself.
   public static String get(String key)
   {
      init();
      try
      {
         return s_bundle.getString(key);
      }
      catch (MissingResourceException e)
      {
         return key;
      }
   }

   public static boolean isLtoR()
   {
      return ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight();
   }
}
