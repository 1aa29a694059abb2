// Stand-in of the host client's plug-in API: the client's log, written to standard error.
package com.servoy.j2db.util;

public class Debug
{
    public static void error(String message)
    {
        System.err.println("ERROR " + message);
    }
}
