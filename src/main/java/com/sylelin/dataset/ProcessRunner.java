/*
 * Runs the command held in the public command bytes as a child process and collects its standard
 * output line by line. execute decodes command with the default charset, startProcess destroys any
 * earlier process before Runtime.exec starts the new one, and readOutput reads to end of stream,
 * waits for exit and leaves the lines in output for getOutput.
 */
package com.sylelin.dataset;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public class ProcessRunner
{
   private Vector output;
   public byte[] command;
   Process process;

   /**
    * Any failure, including an exec failure that leaves process null, ends in the catch and yields
    * null instead of a partial list.
    */
   private Vector readOutput(String command){
    try{
	  startProcess(command);
      Vector lines=new Vector();
      DataInputStream is=new DataInputStream(process.getInputStream());
      BufferedReader reader=new BufferedReader(new InputStreamReader(is));
      String line;
      try{
        while ((line=reader.readLine())!=null){
          lines.addElement(line);
        }
        process.waitFor();
      }finally{
        reader.close();
        process.getErrorStream().close();
        process.getOutputStream().close();
      }
      return lines;
    }catch(Exception e)
    {
      return null;
    }
   }

   public String execute()
   {
     output = readOutput(new String(command));
     if(output != null)
     {
       // Vector.toString joins the lines as [first, second]; a failed run returns "" and leaves
       // output null.
       return output.toString();
     }
     else
       return "";
   }

   public Vector getOutput()
   {
     return output;
   }

   // Run the command as a new process.
   private void startProcess(String aCommand)
   {
       try {
           if (process != null)
           {
               // already running, stop the old one before starting the new
               stopProcess();
           }

           process = Runtime.getRuntime().exec(aCommand);
       } catch (Exception e)
           {
            Logger.error("Execute failed!");
           }
   }

   // Destroy the running process, if any.
   private void stopProcess() {
       if (process != null) {
           process.destroy();
           process = null;
       }
   }
}
