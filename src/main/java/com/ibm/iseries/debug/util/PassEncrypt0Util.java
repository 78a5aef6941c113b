package com.ibm.iseries.debug.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

// This class provides the password encryption for password levels 0 and 1: the DES substitute.
public class PassEncrypt0Util
{
   /**
    * user and password are EBCDIC, upper case and blank (0x40) padded to 10 bytes. Returns the
    * 8-byte substitute, or null when DES is not available.
    */
   public static byte[] encryptPassword(byte user[], byte password[], byte clientSeed[], byte serverSeed[])
   {
      try
      {
         int userLen = length(user);
         int pwLen = length(password);

         // The user id block: ids of 9 or 10 chars fold bytes 9 and 10 into the top bits of 1 to 8.
         byte[] user8 = new byte[8];
         System.arraycopy(user, 0, user8, 0, 8);
         if (userLen > 8)
            for (int i = 0; i < 8; i++)
               user8[i] ^= ((user[8 + i / 4] >> (6 - 2 * (i % 4))) & 3) << 6;

         // The password token; a password of 9 or 10 chars XORs the tokens of its two parts.
         byte[] token = des(key(password, 0, Math.min(pwLen, 8)), user8);
         if (pwLen > 8)
         {
            byte[] token2 = des(key(password, 8, pwLen - 8), user8);
            for (int i = 0; i < 8; i++)
               token[i] ^= token2[i];
         }

         // RDrSEQ = server seed + 1, unsigned 64-bit big-endian.
         byte[] rdrSeq = serverSeed.clone();
         for (int i = 7; i >= 0 && ++rdrSeq[i] == 0; i--);

         byte[] id16 = new byte[16];
         java.util.Arrays.fill(id16, (byte)0x40);
         System.arraycopy(user, 0, id16, 0, userLen);

         // CBC over RDrSEQ, client seed, the id XOR RDrSEQ (two blocks) and SEQ = 1; the last block.
         byte[] x = new byte[8];
         for (int block = 0; block < 5; block++)
         {
            for (int i = 0; i < 8; i++)
            {
               byte b;
               if (block == 0)
                  b = rdrSeq[i];
               else if (block == 1)
                  b = clientSeed[i];
               else if (block < 4)
                  b = (byte)(id16[(block - 2) * 8 + i] ^ rdrSeq[i]);
               else
                  b = (byte)(i == 7 ? 1 : 0);
               x[i] ^= b;
            }
            x = des(token, x);
         }
         return x;
      }
      catch (Exception e)
      {
         return null;
      }
   }

   // The length without the trailing blanks.
   private static int length(byte[] b)
   {
      int len = b.length;
      while (len > 0 && b[len - 1] == 0x40)
         len--;
      return len;
   }

   // The DES key of a password part: blank padded to 8, XOR 0x55, shifted left one bit.
   private static byte[] key(byte[] password, int offset, int len)
   {
      byte[] k = new byte[8];
      for (int i = 0; i < 8; i++)
         k[i] = (byte)((i < len ? password[offset + i] : 0x40) ^ 0x55);
      for (int i = 0; i < 8; i++)
         k[i] = (byte)((k[i] << 1) | (i < 7 ? (k[i + 1] & 0xff) >> 7 : 0));
      return k;
   }

   private static byte[] des(byte[] key, byte[] data) throws Exception
   {
      Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
      cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
      return cipher.doFinal(data);
   }
}
