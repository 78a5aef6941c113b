package com.ibm.iseries.debug.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

// This class provides the password encryption for passwordLevel 2.
public class PassEncrypt2Util
{
   /**
    * Returns a 20-byte SHA-1 digest, or null when no SHA provider exists. encodedUser must hold at
    * least 10 bytes.
    */
   public static byte[] encryptPassword(char password [],
                                        byte clientSeed[],
                                        byte serverSeed[],
                                        byte encodedUser[])
   {
      // User id converted from its EBCDIC sign-on bytes.
      char [] chars = SignOnByteArrayToCharArray(encodedUser);
      byte [] userid = PasswordSecurity.charArrayToByteArray(chars);

      // Strip trailing nulls, blanks and ideographic spaces from the password.
      int j;
      // Scans back from the end to the last character that is not a null, a blank or U+3000.
      for (j=password.length-1; j>=0 && (password[j]==0||password[j]==' '||password[j]==0x3000); j--);
      // j+1 is the kept length: "ab  " gives j = 1 and a 2-character copy, "  " gives j = -1 and none.
      char [] newPassword = new char[j+1];
      System.arraycopy(password,0,newPassword,0,newPassword.length);

      byte [] password_b = PasswordSecurity.charArrayToByteArray(newPassword);

      byte [] tokenValue = null;
      byte [] ending     = {0, 0, 0, 0, 0, 0, 0, 1};
      MessageDigest md   = null;
             
      byte [] passwd   = null;
      try
      {
         // "SHA" selects SHA-1.
         md = MessageDigest.getInstance("SHA");
         md.update(userid);
         md.update(password_b);
         // digest resets md, so the second hash starts fresh with the token.
         tokenValue = md.digest();
         // The second hash covers the token, server seed, client seed, user id and the 8-byte
         // counter in that order. Changing the order changes the result.
         md.update(tokenValue);

         md.update(serverSeed);
         md.update(clientSeed);
         md.update(userid);
         md.update(ending);
         passwd = md.digest();

      }
      catch (NoSuchAlgorithmException exc)
      {
         return null;
      }
      
      return passwd;         
   }


   // Maps EBCDIC user id bytes to characters; returns null for any other byte.
   private static char[] SignOnByteArrayToCharArray(byte[] charbytes)
   {
      // Only the first 10 bytes are read. A shorter array throws ArrayIndexOutOfBoundsException.
      char[] realBytes = new char[10];

      for (int i=0; i<10; i++)
      {
         switch (charbytes[i] & 0xff)
         {
           case 0x40: realBytes[i] = ' '; break; // space
           case 0x6D: realBytes[i] = '_'; break; // underscore
           case 0xC1: realBytes[i] = 'A'; break; // capital A
           case 0xC2: realBytes[i] = 'B'; break; // capital B
           case 0xC3: realBytes[i] = 'C'; break; // capital C
           case 0xC4: realBytes[i] = 'D'; break; // capital D
           case 0xC5: realBytes[i] = 'E'; break; // capital E
           case 0xC6: realBytes[i] = 'F'; break; // capital F
           case 0xC7: realBytes[i] = 'G'; break; // capital G
           case 0xC8: realBytes[i] = 'H'; break; // capital H
           case 0xC9: realBytes[i] = 'I'; break; // capital I
           case 0xD1: realBytes[i] = 'J'; break; // capital J
           case 0xD2: realBytes[i] = 'K'; break; // capital K
           case 0xD3: realBytes[i] = 'L'; break; // capital L
           case 0xD4: realBytes[i] = 'M'; break; // capital M
           case 0xD5: realBytes[i] = 'N'; break; // capital N
           case 0xD6: realBytes[i] = 'O'; break; // capital O
           case 0xD7: realBytes[i] = 'P'; break; // capital P
           case 0xD8: realBytes[i] = 'Q'; break; // capital Q
           case 0xD9: realBytes[i] = 'R'; break; // capital R
           case 0xE2: realBytes[i] = 'S'; break; // capital S
           case 0xE3: realBytes[i] = 'T'; break; // capital T
           case 0xE4: realBytes[i] = 'U'; break; // capital U
           case 0xE5: realBytes[i] = 'V'; break; // capital V
           case 0xE6: realBytes[i] = 'W'; break; // capital W
           case 0xE7: realBytes[i] = 'X'; break; // capital X
           case 0xE8: realBytes[i] = 'Y'; break; // capital Y
           case 0xE9: realBytes[i] = 'Z'; break; // capital Z
           case 0xF0: realBytes[i] = '0'; break; // number 0
           case 0xF1: realBytes[i] = '1'; break; // number 1
           case 0xF2: realBytes[i] = '2'; break; // number 2
           case 0xF3: realBytes[i] = '3'; break; // number 3
           case 0xF4: realBytes[i] = '4'; break; // number 4
           case 0xF5: realBytes[i] = '5'; break; // number 5
           case 0xF6: realBytes[i] = '6'; break; // number 6
           case 0xF7: realBytes[i] = '7'; break; // number 7
           case 0xF8: realBytes[i] = '8'; break; // number 8
           case 0xF9: realBytes[i] = '9'; break; // number 9
           case 0x5B: realBytes[i] = '$'; break; // $
           case 0x7B: realBytes[i] = '#'; break; // #
           case 0x7C: realBytes[i] = '@'; break; // @
           // A single unmapped byte makes the whole result null.
           default:   return null;
         } // end switch
      } // end for

      return realBytes;
   }
}
