/*
 * Drives the busy plugin's script object through StandInClient and checks the window afterwards:
 * the glass pane swapped in, its text and cancel button, the status label and the cursor. Each
 * test calls load first, which sets the client and frame that status and closeWindow read, so
 * neither works before it. The tests cover showing and updating the busy message, a status-only
 * call, cancel state across busy periods, picking a named dialog or falling back to the window,
 * undoing with ready, the web client declining, and the script help texts.
 */
package com.renmezo.plugins.busy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Cursor;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.After;
import org.junit.Test;

import standin.StandInClient;

/**
 * Each busy job through BusyClientPlugin as the host joins it, on the stand-in client's window.
 */
public class BusyClientPluginTest
{
	private StandInClient client;
	private JFrame frame;

	/**
	 * Creates a client of the given application type, keeps its current window as the frame under
	 * test, and loads the plugin by class name, casting what comes back to the busy script object.
	 */
	private BusyScriptObject load(int applicationType) throws Exception
	{
		client = new StandInClient(applicationType);
		frame = (JFrame)client.getCurrentWindow();
		return (BusyScriptObject)client.load(BusyClientPlugin.class.getName());
	}

	private String status()
	{
		// Reads the status line as the text of the first component of the frame's content pane,
		// which the tests expect to be a JLabel. An empty string means nothing is shown.
		return ((JLabel)frame.getContentPane().getComponent(0)).getText();
	}

	@After
	public void closeWindow()
	{
		frame.dispose();
	}

	@Test
	public void busyShowsGlassPaneWithMessageAndBlocksOnce() throws Exception
	{
		BusyScriptObject busy = load(StandInClient.CLIENT);
		busy.js_busy("Processing... please wait.");

		GlassPane pane = (GlassPane)frame.getGlassPane();
		assertTrue(pane.isVisible());
		assertEquals("Processing... please wait.", pane.getText());
		assertFalse(pane.isCancelButtonVisible());
		assertEquals("Processing... please wait.", status());
		assertEquals(Cursor.WAIT_CURSOR, frame.getCursor().getType());

		// A second busy call before ready updates only the pane text, while the status line keeps
		// the first message.
		busy.js_busy("Still busy");
		assertEquals("Still busy", pane.getText());
		assertEquals("the GUI is blocked once a busy period", "Processing... please wait.", status());
	}

	@Test
	public void busyWithoutGlassPaneShowsStatusOnly() throws Exception
	{
		BusyScriptObject busy = load(StandInClient.CLIENT);
		Component own = frame.getGlassPane();
		// The false argument asks for no glass pane, so the window keeps its own pane, still
		// hidden, and only the status line changes.
		busy.js_busy("In the status line", false);

		assertSame(own, frame.getGlassPane());
		assertFalse(own.isVisible());
		assertEquals("In the status line", status());
	}

	@Test
	public void cancelButtonIsCanceledUntilTheNextBusy() throws Exception
	{
		BusyScriptObject busy = load(StandInClient.CLIENT);
		// The two true flags show the glass pane with a cancel button, which the test takes as the
		// pane's first child.
		busy.js_busy("Processing... please wait.", true, true);

		GlassPane pane = (GlassPane)frame.getGlassPane();
		JButton cancel = (JButton)pane.getComponent(0);
		assertTrue(cancel.isVisible());
		assertFalse(busy.js_isCanceled());

		// Clicking cancel sets the canceled flag and disables the button. The next busy call
		// clears the flag and enables the button again.
		cancel.doClick();
		assertTrue(busy.js_isCanceled());
		assertFalse(cancel.isEnabled());

		busy.js_busy("Again", true, true);
		assertFalse(busy.js_isCanceled());
		assertTrue(cancel.isEnabled());
	}

	@Test
	public void dialogNameTakesTheOwnedDialogOrElseTheWindow() throws Exception
	{
		BusyScriptObject busy = load(StandInClient.CLIENT);
		// The frame owns a dialog named "progress". Busy with that name must put the glass pane on
		// the dialog and leave the frame's own pane in place.
		JDialog dialog = client.openDialog("progress");
		Component ownOfFrame = frame.getGlassPane();
		busy.js_busy("On the dialog", "progress");

		assertTrue(dialog.getGlassPane() instanceof GlassPane);
		assertTrue(dialog.getGlassPane().isVisible());
		assertSame(ownOfFrame, frame.getGlassPane());

		// An unknown dialog name falls back to the frame, which then gets the glass pane with the
		// new text.
		busy.js_busy("No such dialog", "missing");
		assertTrue(frame.getGlassPane() instanceof GlassPane);
		assertEquals("No such dialog", ((GlassPane)frame.getGlassPane()).getText());
		dialog.dispose();
	}

	@Test
	public void readyGivesTheGuiBack() throws Exception
	{
		BusyScriptObject busy = load(StandInClient.CLIENT);
		Component own = frame.getGlassPane();
		busy.js_busy("Processing... please wait.", true, true);
		GlassPane pane = (GlassPane)frame.getGlassPane();

		// Ready hides the pane, clears its text to null, puts the frame's original glass pane
		// back, empties the status line and resets the cursor to default.
		busy.js_ready();
		assertFalse(pane.isVisible());
		assertNull(pane.getText());
		assertSame(own, frame.getGlassPane());
		assertEquals("", status());
		assertEquals(Cursor.DEFAULT_CURSOR, frame.getCursor().getType());

		// After ready a new period blocks again, so unlike a second call within one period the
		// status line takes the new message.
		busy.js_busy("Busy again");
		assertEquals("a new busy period blocks again", "Busy again", status());
	}

	@Test
	public void webClientLogsAndDoesNothing() throws Exception
	{
		// System.err is swapped for a buffer only while loading, because the warning is expected
		// at load time. The finally block restores it even if load throws.
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log, true));
		BusyScriptObject busy;
		try
		{
			busy = load(StandInClient.WEB_CLIENT);
		}
		finally
		{
			System.setErr(err);
		}
		assertTrue(log.toString().contains("Busy plugin is not web client compatible!"));

		Component own = frame.getGlassPane();
		// On the web client busy changes nothing on the window, and isCanceled reports true.
		busy.js_busy("Processing... please wait.", true, true);
		assertSame(own, frame.getGlassPane());
		assertEquals("", status());
		assertEquals(Cursor.DEFAULT_CURSOR, frame.getCursor().getType());
		assertTrue(busy.js_isCanceled());
		busy.js_ready();
	}

	@Test
	public void scriptHelp() throws Exception
	{
		BusyScriptObject busy = load(StandInClient.CLIENT);

		// Samples call the method on the %%elementName%% placeholder. A name with no help, such as
		// sleep, yields null.
		assertTrue(busy.getSample("busy").contains("%%elementName%%.busy('Processing... please wait.');"));
		assertTrue(busy.getSample("ready").contains("}finally{\n\t%%elementName%%.ready();"));
		assertTrue(busy.getSample("isCanceled").contains("if(%%elementName%%.isCanceled())"));
		assertNull(busy.getSample("sleep"));

		assertEquals("Indicates that the solution is busy and blocks user input.", busy.getToolTip("busy"));
		assertEquals("Allow user input (undo busy)", busy.getToolTip("ready"));
		assertEquals("Returns true if the user clicked the cancel button", busy.getToolTip("isCanceled"));

		// Busy takes four parameters, with bracketed names marking the optional ones. Ready and
		// isCanceled take none, so their names come back null.
		assertEquals(4, busy.getParameterNames("busy").length);
		assertEquals("[dialogName]", busy.getParameterNames("busy")[1]);
		assertNull(busy.getParameterNames("ready"));
		assertNull(busy.getParameterNames("isCanceled"));
	}
}
