/*
 * Reads a whole stream or file into a byte array. readStream copies through buffered wrappers and
 * closes the input; readFile does the same for a file but swallows its errors.
 */
package com.sylelin.dataset;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils
{
    private static final int    BUFFER_SIZE = 2048;

    public static byte[] readStream(InputStream inputStream) throws IOException {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        BufferedOutputStream bos = new BufferedOutputStream(baos, 1024);

        BufferedInputStream bis = new BufferedInputStream(inputStream, 1024);

        byte[] buffer = new byte[BUFFER_SIZE];
        int read;

        try
        {
            while ((read = bis.read(buffer, 0, BUFFER_SIZE)) != -1)
            {
                bos.write(buffer, 0, read);
            }
        }
        finally
        {
            bis.close();
        }
        // Closing bos flushes its last buffered bytes into baos; without it the array could miss
        // the tail of the stream.
        bos.close();

        return baos.toByteArray();
    }
    
    public static byte[] readFile(File file)
    {
      byte[] buf=new byte[16384];
      int size=0;
      ByteArrayOutputStream baos = new ByteArrayOutputStream();	
      
      try
      {
        InputStream in=new BufferedInputStream(new FileInputStream(file));
        
        try
        {
        while ((size=in.read(buf))!=-1)
               {
                 if (size>0){
                    baos.write(buf,0,size);
                    }
               }
        }
        finally
        {
        in.close();
        }
      }
      catch(Exception e)
      {
	    // Errors are printed rather than thrown, so a missing file returns an empty array and a
	    // failure mid-read returns the bytes read so far.
	    e.printStackTrace();
      }
      return baos.toByteArray();	  
    }
}
