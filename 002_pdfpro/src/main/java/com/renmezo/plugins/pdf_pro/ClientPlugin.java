/*
 * Plugin entry point that keeps the client access object given to initialize, hands scripts one
 * lazily made ScriptObject, and drops both on unload. The ScriptObject is built with this plugin,
 * and getIClientPluginAccess returns null before initialize and after unload. No image, preference
 * panels or properties are offered, and load and propertyChange do nothing.
 */
package com.renmezo.plugins.pdf_pro;

import com.servoy.j2db.plugins.IClientPlugin;
import com.servoy.j2db.plugins.IClientPluginAccess;
import com.servoy.j2db.plugins.PluginException;
import com.servoy.j2db.preference.PreferencePanel;
import com.servoy.j2db.scripting.IScriptObject;

import java.beans.PropertyChangeEvent;
import java.util.Properties;

import javax.swing.Icon;

/**
 * Client plugin registered under the name "pdf_pro" that hands scripts a ScriptObject.
 */
public class ClientPlugin implements IClientPlugin
{
    private static final String PLUGIN_NAME = "pdf_pro";

    private IClientPluginAccess application;
    private IScriptObject iso;

    /**
     * @see com.servoy.j2db.plugins.IClientPlugin#initialize(com.servoy.j2db.plugins.IClientPluginAccess)
     */
    public void initialize(IClientPluginAccess app) throws PluginException
    {
        this.application = app;
    }

    /**
     * @return the iClientPluginAccess
     */
    IClientPluginAccess getIClientPluginAccess()
    {
        // Package-private, for classes in this package such as ScriptObject, which is built with
        // this plugin.
        return application;
    }

    /**
     * @see com.servoy.j2db.plugins.IClientPlugin#getImage()
     */
    public Icon getImage()
    {
        return null;
    }

    /**
     * @see com.servoy.j2db.plugins.IClientPlugin#getName()
     */
    public String getName()
    {
        return PLUGIN_NAME;
    }

    /**
     * @see com.servoy.j2db.plugins.IClientPlugin#getPreferencePanels()
     */
    public PreferencePanel[] getPreferencePanels()
    {
        return null;
    }

    /**
     * @see com.servoy.j2db.plugins.IClientPlugin#getScriptObject()
     */
    public IScriptObject getScriptObject()
    {
        // singleton, created once and reused until unload
        if (iso == null)
        {
            // Built with this plugin rather than the access object, so it can be made whether or
            // not initialize has run.
            iso = new ScriptObject(this);
        }

        return iso;
    }

    /**
     * @see com.servoy.j2db.plugins.IClientPlugin#load()
     */
    public void load() throws PluginException
    {
    }

    /**
     * @see com.servoy.j2db.plugins.IClientPlugin#getProperties()
     */
    public Properties getProperties()
    {
        return null;
    }

    /**
     * @see com.servoy.j2db.plugins.IPlugin#unload()
     */
    public void unload() throws PluginException
    {
        // Clearing both means a later getScriptObject builds a fresh ScriptObject, and
        // getIClientPluginAccess returns null until initialize runs again.
        this.application = null;
        this.iso = null;
    }

    public void propertyChange(PropertyChangeEvent evt)
    {
    }
}
