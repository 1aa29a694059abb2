/*
 * Entry point that the Servoy client drives. initialize stores the client access handle, and
 * BusyScriptObject's constructor reads it through getIClientPluginAccess when getScriptObject
 * first builds that object. The script object is created once and then reused, so initialize must
 * run before the first getScriptObject call or the object captures a null handle. unload drops the
 * handle and disposes the cached object, so a later getScriptObject call builds a fresh one. On
 * web clients initialize only logs an error and does not throw.
 */
package com.renmezo.plugins.busy;

import com.servoy.j2db.plugins.IClientPlugin;
import com.servoy.j2db.plugins.IClientPluginAccess;
import com.servoy.j2db.plugins.PluginException;
import com.servoy.j2db.preference.PreferencePanel;
import com.servoy.j2db.scripting.IScriptObject;
import com.servoy.j2db.util.Debug;

import java.beans.PropertyChangeEvent;
import java.util.Properties;

import javax.swing.Icon;

public class BusyClientPlugin implements IClientPlugin
{
	private static final String PLUGIN_NAME = "busy";

	/**
	 * Set by initialize. The script object copies this reference at construction, so a later
	 * change here does not reach an already built instance.
	 */
	private IClientPluginAccess application;
	private IScriptObject iso;

	/**
	 * @see com.servoy.j2db.plugins.IClientPlugin#initialize(com.servoy.j2db.plugins.IClientPluginAccess)
	 */
	public void initialize(IClientPluginAccess app) throws PluginException
	{
		this.application = app;

		// application types 5 and 4 are the web based clients
		if (app.getApplicationType() == 5 || app.getApplicationType() == 4)
			Debug.error("Busy plugin is not web client compatible! It will do nothing.");
	}

	/**
	 * @return the iClientPluginAccess
	 */
	IClientPluginAccess getIClientPluginAccess()
	{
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
	 * 
	 * @see com.servoy.j2db.plugins.IClientPlugin#getScriptObject()
	 */
	public IScriptObject getScriptObject()
	{
		// singleton
		if (iso == null)
		{
			iso = new BusyScriptObject(this);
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
		this.application = null;
		// Clears the script object's references to the client and the glass panes before the
		// cached instance is dropped.
		if (iso != null) ((BusyScriptObject)iso).dispose();
		this.iso = null;
	}

	public void propertyChange(PropertyChangeEvent evt)
	{
	}

}
