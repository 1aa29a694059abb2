// Stand-in of the host client's plug-in API: what the host hands a plug-in. Only the members the plug-ins call.
package com.servoy.j2db.plugins;

import java.awt.Window;

public interface IClientPluginAccess
{
    /** The client's type; 4 and 5 are web based clients. */
    int getApplicationType();

    /** Blocks user input and shows the message in the status line. */
    void blockGUI(String message);

    /** Gives user input back. */
    void releaseGUI();

    Window getCurrentWindow();
}
