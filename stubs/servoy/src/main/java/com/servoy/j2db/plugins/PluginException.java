// Stand-in of the host client's plug-in API: the exception a plug-in throws on load, initialize and unload.
package com.servoy.j2db.plugins;

public class PluginException extends Exception
{
    private static final long serialVersionUID = 1L;
}
