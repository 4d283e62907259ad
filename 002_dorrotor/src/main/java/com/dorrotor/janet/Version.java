/*
 * Prints the string returned by Janet.getVersion to standard output when run.
 */
package com.dorrotor.janet;

import com.dorrotor.janet.control.Janet;

public class Version
{

  public static void main(String[] args)
  {
    System.out.println(Janet.getVersion());
  }

}
