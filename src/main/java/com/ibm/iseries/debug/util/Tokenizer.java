package com.ibm.iseries.debug.util;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class Tokenizer
{
   /**
    * Splits a list separated by blanks and/or commas; empty entries are dropped.
    */
   public static String[] tokenize(String list)
   {
      ArrayList tokens = new ArrayList();
      StringTokenizer st = new StringTokenizer(list, " \t,");
      while (st.hasMoreTokens())
         tokens.add(st.nextToken());
      return (String[])tokens.toArray(new String[tokens.size()]);
   }
}
