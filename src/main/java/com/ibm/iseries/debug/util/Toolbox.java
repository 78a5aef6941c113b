package com.ibm.iseries.debug.util;

import com.ibm.as400.access.AS400;

/**
 * Access to the host's services.
 */
public class Toolbox
{
   static private Toolbox s_instance;

   public static Toolbox instance()
   {
      if (s_instance == null)
         s_instance = new Toolbox();
      return s_instance;
   }

   // An AS400 for the system and user when their password is known, else null.
   public AS400 getAS400(String system, String user)
   {
      return PasswordSecurity.instance().prepareAS400(system, user);
   }
}
