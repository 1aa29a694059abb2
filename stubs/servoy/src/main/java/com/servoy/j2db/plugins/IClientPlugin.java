// Stand-in of the host client's plug-in API: the plug-in class the host loads. Only the members the plug-ins implement.
package com.servoy.j2db.plugins;

import com.servoy.j2db.preference.PreferencePanel;
import com.servoy.j2db.scripting.IScriptObject;

import java.beans.PropertyChangeListener;
import java.util.Properties;

import javax.swing.Icon;

public interface IClientPlugin extends PropertyChangeListener
{
    void initialize(IClientPluginAccess app) throws PluginException;

    Icon getImage();

    String getName();

    PreferencePanel[] getPreferencePanels();

    IScriptObject getScriptObject();

    void load() throws PluginException;

    Properties getProperties();

    void unload() throws PluginException;
}
