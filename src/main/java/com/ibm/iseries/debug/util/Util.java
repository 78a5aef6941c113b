package com.ibm.iseries.debug.util;

import com.ibm.iseries.debug.dialog.ISeriesMessageDialog;

import java.awt.Window;

public class Util
{
   // "myhost" gives "Myhost".
   public static String firstUpper(String s)
   {
      if (s == null || s.length() == 0)
         return s;
      return s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase();
   }

   public static String upper(String s)
   {
      return s.toUpperCase();
   }

   // The name before the first dot: "SYS1.EXAMPLE.COM" gives "SYS1".
   public static String getSystemShortName(String system)
   {
      int dot = system.indexOf('.');
      return dot < 0 ? system : system.substring(0, dot);
   }

   /**
    * Shows a modal error message over parent (a frame, a dialog or null).
    */
   public static void errorMessage(Window parent, String title, String msg)
   {
      new ISeriesMessageDialog(parent, title, msg).setVisible(true);
   }

   /**
    * Makes an object of the named class with its no-argument constructor; null when it cannot.
    */
   public static Object loadObject(String className)
   {
      try
      {
         return Class.forName(className).getDeclaredConstructor().newInstance();
      }
      catch (Throwable t)
      {
         return null;
      }
   }
}
