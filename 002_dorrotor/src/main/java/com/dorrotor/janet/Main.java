/*
 * Runs the Janet runtime as a standalone process: prints a short banner to standard error, calls
 * Janet.init, blocks until input arrives on standard input, then calls Janet.shutdown and exits.
 */
package com.dorrotor.janet;

import com.dorrotor.janet.control.Janet;

import java.io.IOException;

public class Main
{

  public static void main(String[] args) throws RemoteException
  {
	  System.err.println(decryptString(""));
	  System.err.println(decryptString(""));
	  System.err.println("");
	  System.err.println(decryptString(""));
    Janet.init();
    // wait for a return key
    byte[] buffer = new byte[34];

    try
    {
      // The read blocks until at least one byte (for example a return key) or end of stream
      // arrives; at most 34 bytes are consumed and their content is ignored.
      System.in.read(buffer);
    }
    catch (IOException ex)
    {
      // A read failure is only printed, and shutdown still runs afterwards.
      ex.printStackTrace();
    }

    Janet.shutdown();
    System.exit(0);
  }

  private Main()
  {
  }

	/**
	 * Decodes an obfuscated string constant.
	 */
	private static String decryptString(String input) {
		char[] encryptedChars = input.toCharArray();
		int size = encryptedChars.length;
		char key;
		int i = 0;
		boolean check = size != 1;
		while (true) {
			if (check) {
				if (i >= size)
					break;
				check = false;
				continue;
			}
			char[] chars = encryptedChars;
			do {
				key = encryptedChars[i];
				switch (i % 5) {
					case 0:
						key ^= 0x63;
						break;
					case 1:
						key ^= 0x2c;
						break;
					case 2:
						key ^= 0x79;
						break;
					case 3:
						key ^= 0x39;
						break;
					default:
						key ^= 0x3a;
				}

				chars[i] = key;
				i++;
			} while (size == 0);
			check = true;
		}
		return new String(encryptedChars);
	}
}
