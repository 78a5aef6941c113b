package com.ibm.iseries.debug.util;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

// This class provides the password encryption for passwordLevel 4
public class PassEncrypt4Util {

    /**
     * PBKDF2 with HMAC-SHA512, 10022 iterations and a 512-bit key gives a 64-byte token. The
     * result is null if the algorithm is missing or the key spec is rejected.
     */
    private static byte[] _generatePwdTokenForPasswordLevel4(String username,
            char[] password) {

        byte[] salt = PassEncrypt4Util._generateSaltForPasswordLevel4(username, password);

        PBEKeySpec pbeKeySpec = new PBEKeySpec(password, salt , 10022 , 512);

        try {
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA512");

            return secretKeyFactory.generateSecret(pbeKeySpec).getEncoded();

        } catch (NoSuchAlgorithmException nsae) {
            return null;
        } catch (InvalidKeySpecException e) {
          return null;
        }
    }

    /**
     * The salt is SHA-256 over 14 UTF-16BE characters: the user name padded or cut to 10, then the
     * last 4 password characters padded with blanks. That is 28 bytes in and 32 bytes out.
     */
    private static byte[] _generateSaltForPasswordLevel4(String username,
                                                         char[] password) {
        
        // Prepare a buffer for the username & password in Utf-16be encoding
        char[] chars = new char[14];
        CharBuffer charBuffer = CharBuffer.wrap(chars);
      
        // Write the 10 character username first, padded if necessary
        charBuffer.put((username + "          ").substring(0,10));
        
        // Write the last 4 characters of the password after that, padded if necessary
        int passwordLength = password.length;
        // For "secret12", first is 4 and "et12" is written. For "ab", first is 0.
        int first = Math.max(passwordLength - 4, 0);
        
        for (int i = first; i < passwordLength; i++) {
            charBuffer.put(password[i]);
        }
        
        // The padding length is 4 minus the characters written: "ab" gets 2 blanks and "secret12"
        // gets none.
        charBuffer.put(("    ").substring(0,4 - passwordLength + first)); // Provide padding in case password is shorter than 4 characters
      
        // Prepare the buffer for reading
        charBuffer.flip();
      
        // Convert to UTF-16BE
        ByteBuffer bytes = Charset.forName("utf-16be").encode(charBuffer);
      
        // Hash the username and password characters to get the salt
        MessageDigest messageDigest = null; 
        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(bytes.array());
            // The buffers are cleared only after a successful digest.
            byte[] salt = messageDigest.digest();  
            
            // Clear the username/password data
            Arrays.fill(chars, ' ');
            Arrays.fill(bytes.array(), (byte)0);
            return salt;
        }
        
        catch (NoSuchAlgorithmException nsae) {
            return null;
        }
  
    }
  
    private static byte[] _generateSha512Substitute(String user,
            byte[] pwdToken, byte[] serverSeed, byte[] clientSeed,
            byte[] counter) {

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-512");

            messageDigest.update(pwdToken);
            messageDigest.update(serverSeed);
            messageDigest.update(clientSeed);
            // The user name is padded or cut to 10 characters and encoded as UTF-16BE, giving 20
            // bytes.
            messageDigest.update((user + "          ").substring(0, 10).getBytes("utf-16be"));
            messageDigest.update(counter);
            
            return messageDigest.digest();
        }

        catch (NoSuchAlgorithmException nsae) {
            return null;
        } catch (UnsupportedEncodingException uee) {
            return null;
        }

    }

  public static byte[] encryptPassword(String username, char[] password ,
                                        byte[] clientSeed,
                                        byte[] serverSeed) {

      // An 8-byte counter with the value 1.
      byte counter[] = {0,0,0,0,0,0,0,1};

      // The 64-byte digest covers the token, serverSeed, clientSeed, the padded user and the
      // counter, in that order.
      return  _generateSha512Substitute(username, _generatePwdTokenForPasswordLevel4(username, password) , serverSeed, clientSeed, counter);
    
  }
}
