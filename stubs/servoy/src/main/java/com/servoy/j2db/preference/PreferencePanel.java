// Stand-in of the host client's plug-in API: a panel a plug-in may add to the preferences.
package com.servoy.j2db.preference;

import javax.swing.JPanel;

public abstract class PreferencePanel extends JPanel
{
    private static final long serialVersionUID = 1L;
}
