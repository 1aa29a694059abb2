package com.renmezo.plugins.busy;

import com.servoy.j2db.plugins.IClientPlugin;
import com.servoy.j2db.plugins.IClientPluginAccess;
import com.servoy.j2db.scripting.IScriptObject;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Scripting object behind busy/ready/isCanceled. Every js_ method does nothing on web clients. The
 * busy flag marks an open busy period, so repeated busy calls block the GUI only once.
 */
public class BusyScriptObject implements IScriptObject
{
	private IClientPluginAccess application;
	private GlassPane glassPane;
	private boolean busy = false;
	private Component origGlassPane;
	private String dialogName;

	public BusyScriptObject(IClientPlugin plugin)
	{
		this.application = ((BusyClientPlugin)plugin).getIClientPluginAccess();

		// The glass pane exists only for non-web clients. Every method that touches it checks
		// isWeb first.
		if (!isWeb()) glassPane = new GlassPane();
	}

	/**
	 * Show the busy cursor only.
	 */
	public void js_busy()
	{
		// Passes the stored dialogName, so shorter overloads keep targeting the dialog named in an
		// earlier call.
		if (!isWeb()) js_busy(null, dialogName, false, false);
	}

	/**
	 * Show a message in the glass pane and the status area, and show the busy cursor.
	 * @param msg the message in the glass pane and in the status area
	 */
	public void js_busy(String msg)
	{
		if (!isWeb()) js_busy(msg, dialogName, true, false);
	}

	/**
	 * Show a message in the glass pane and the status area, and show the busy cursor.
	 * 
	 * @param dialogName - the name of a dialog owned by the current window to put the glass pane on.
	 * If no such dialog is found, or the name is null, the current window is used.
	 */
	public void js_busy(String msg, String dialogName)
	{
		if (!isWeb()) js_busy(msg, dialogName, true, false);
	}

	/**
	 * @param showGlassPane if true show a glass pane with msg in it; otherwise just show the msg in the status area
	 * (will not paint a glass pane)
	 */
	public void js_busy(String msg, boolean showGlassPane)
	{
		if (!isWeb()) js_busy(msg, dialogName, showGlassPane, false);
	}

	/**
	 * @param msg the message in the glass pane and/or the status area.
	 * @param dialogName - the name of a dialog owned by the current window to put the glass pane on.
	 * If no such dialog is found, or the name is null, the current window is used.
	 * @param showGlassPane boolean indicating whether to display the glass pane
	 */
	public void js_busy(String msg, String dialogName, boolean showGlassPane)
	{
		if (!isWeb()) js_busy(msg, dialogName, showGlassPane, false);
	}

	/**
	 * Show a message in the glass pane and/or the status area, as the isCanceled sample calls it.
	 * @param showCancelButton show a cancel button (can be queried with isCanceled)
	 */
	public void js_busy(String msg, boolean showGlassPane, boolean showCancelButton)
	{
		if (!isWeb()) js_busy(msg, dialogName, showGlassPane, showCancelButton);
	}

	/**
	 * Show a message in the glass pane and/or the status area.
	 * @param msg the message in the glass pane and/or the status area.
	 * @param showCancelButton show a cancel button (can be queried with isCanceled)
	 */
	public void js_busy(String msg, String dialogName, boolean showGlassPane, boolean showCancelButton)
	{
		// Stored even when the call does nothing. getWindow uses it for every later call,
		// including js_ready.
		this.dialogName = dialogName;
		if (!isWeb())
		{
			getOrigGlassPane(); // remember the window's own glass pane before it is replaced
			if (showGlassPane)
			{
				setGlassPane(glassPane);
				glassPane.setText(msg);
				glassPane.setCancelButtonVisible(showCancelButton);
			}
			else setGlassPane(getOrigGlassPane()); // restore the original glass pane
			// GlassPane.setVisible(true) clears the canceled flag and re-enables the button on
			// every call. setVisible(false) drops the text.
			glassPane.setVisible(showGlassPane);
			// Later calls in the same busy period skip blockGUI. That keeps it paired with the
			// single releaseGUI in js_ready.
			if (!busy) application.blockGUI(msg);
			glassPane.revalidate();
			rootPaneRevalidate();
			doRepaint();

			// Blocks the calling thread 400 ms on every busy call. An interrupt is ignored and
			// busy is still set.
			try
			{
				// pause so the changes get painted
				Thread.sleep(400);
			}
			catch (InterruptedException e)
			{
			}
			busy = true;
		}
	}

	/**
	 * Returns true if the cancel button was pressed.
	 */
	public boolean js_isCanceled()
	{
		// Web clients report canceled, so script loops like the sample stop at once.
		if (isWeb()) return true;
		return glassPane.isCanceled();
	}

	/**
	 * Allow user input.
	 */
	public void js_ready()
	{
		if (!isWeb())
		{
			glassPane.setVisible(false);
			// Called even when no busy call came first. Resetting busy lets the next busy call
			// block again.
			application.releaseGUI();
			doRepaint();
			setGlassPane(getOrigGlassPane()); // restore the original glass pane
			busy = false;
		}
	}

	public Class[] getAllReturnedTypes()
	{
		return null;
	}

	public String[] getParameterNames(String methodName)
	{
		// One entry per parameter of the longest overload. All are optional.
		if ("busy".equals(methodName)) return new String[] { "[message]", "[dialogName]", "[showGlassPane]", "[showCancelButton] " };

		return null;
	}

	public String getSample(String method)
	{
		StringBuffer sb = new StringBuffer();
		if ("busy".equals(method) || "ready".equals(method))
		{
			// The GUI stays blocked until ready runs, so the sample puts it in finally.
			sb.append("\n//NOTE: BE SURE TO USE A TRY/FINALLY BLOCK! (or else an exception will cause the client to need a restart)\n");
			sb.append("try{\n");
			sb.append("\t%%elementName%%.busy('Processing... please wait.'); // show the message on a glass pane and in the status area. Also, show a busy cursor\n");
			sb.append("\t// or %%elementName%%.busy('Processing... please wait.', false); // show the message in the status area (no glass pane). Also, show a busy cursor\n");
			sb.append("\t// or %%elementName%%.busy(null, true); // show a blank glass pane and status area. Also, show a busy cursor\n");
			sb.append("\t// or %%elementName%%.busy(); // just show a busy cursor\n");
			sb.append("\n\t// do some process intensive work here\n");
			sb.append("\tapplication.sleep(3000); //for example :)\n\n");
			sb.append("}finally{\n");
			sb.append("\t%%elementName%%.ready();\n");
			sb.append("}\n");
		}
		else if ("isCanceled".equals(method))
		{
			sb.append("\n//NOTE: BE SURE TO USE A TRY/FINALLY BLOCK! (or else an exception will cause the client to need a restart)\n");
			sb.append("try{\n");

			sb.append("\tfor(var i=0;i<20;i++)\n");
			sb.append("\t{\n");
			sb.append("\t\t%%elementName%%.busy('Processing... please wait. ' + i,true,true);\n");
			sb.append("\t\tapplication.sleep(500)\n");
			sb.append("\t\tif(%%elementName%%.isCanceled())\n");
			sb.append("\t\t{\n");
			sb.append("\t\t\t%%elementName%%.busy('Canceling...');\n");
			sb.append("\t\t\tapplication.sleep(400)\n");
			sb.append("\t\t\tbreak;\n");
			sb.append("\t\t}\n\t}\n");

			sb.append("}finally{\n");
			sb.append("\t%%elementName%%.ready();\n");
			sb.append("}\n");
		}
		else return null;

		return sb.toString();
	}

	public String getToolTip(String method)
	{
		if ("busy".equals(method)) return "Indicates that the solution is busy and blocks user input.";
		else if ("ready".equals(method)) return "Allow user input (undo busy)";
		else if ("isCanceled".equals(method)) return "Returns true if the user clicked the cancel button";
		else return null;
	}

	public boolean isDeprecated(String name)
	{
		return false;
	}

	public void dispose()
	{
		application = null;
		glassPane = null;
		origGlassPane = null;
	}

	private boolean isWeb()
	{
		// application types 5 and 4 are the web based clients
		if (application != null && (application.getApplicationType() == 5 || application.getApplicationType() == 4))
		{
			return true;
		}

		return false;
	}

	/**
	 * Cached on the first lookup. Later calls return that component even if the current window has
	 * changed. Null when no JFrame or JDialog is found.
	 */
	private Component getOrigGlassPane()
	{
		if (origGlassPane == null)
		{
			Component window = getWindow();
			if (window != null)
			{
				if (window instanceof JFrame)
				{
					origGlassPane = ((JFrame)window).getGlassPane();
				}
				else if (window instanceof JDialog)
				{
					origGlassPane = ((JDialog)window).getGlassPane();
				}
			}
		}
		return origGlassPane;
	}

	private void rootPaneRevalidate()
	{
		Component window = getWindow();
		if (window != null)
		{
			if (window instanceof JFrame)
			{
				((JFrame)window).getRootPane().revalidate();
			}
			else if (window instanceof JDialog)
			{
				((JDialog)window).getRootPane().revalidate();
			}
		}
	}

	private void setGlassPane(Component pane)
	{
		Component window = getWindow();
		if (window != null)
		{
			if (window instanceof JFrame)
			{
				((JFrame)window).setGlassPane(pane);
			}
			else if (window instanceof JDialog)
			{
				((JDialog)window).setGlassPane(pane);
			}
		}
	}

	private void doRepaint()
	{
		Component window = getWindow();
		if (window != null)
		{
			window.repaint();
		}
	}

	/**
	 * Uses the named dialog when found, otherwise the current window. Null when the current window
	 * is neither JFrame nor JDialog, and then all pane operations are skipped.
	 */
	private Window getWindow()
	{
		Window window = this.dialogName == null ? getMainWindow() : getDialog();
		if (this.dialogName != null && window == null)
		{
			window = getMainWindow();
		}
		return window;
	}

	/**
	 * Searches only windows directly owned by the current window. Returns the first JDialog whose
	 * component name equals dialogName.
	 */
	private JDialog getDialog()
	{
		Window window = getMainWindow();
		if (window != null)
		{
			Window[] windows = window.getOwnedWindows();
			if (windows != null && windows.length > 0)
			{
				for (int i = 0; i < windows.length; i++)
				{
					if (windows[i] instanceof JDialog)
					{
						if (this.dialogName.equals(windows[i].getName())) return (JDialog)windows[i];
					}
				}
			}
			else return null;
		}
		return null;
	}

	private Window getMainWindow()
	{
		if (application != null)
		{
			Window window = application.getCurrentWindow();
			// Only JFrame and JDialog expose the root and glass panes used here.
			if (window instanceof JFrame || window instanceof JDialog)
			{
				return window;
			}
		}
		return null;
	}
}
