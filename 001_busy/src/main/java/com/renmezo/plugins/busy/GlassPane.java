package com.renmezo.plugins.busy;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Translucent glass pane that shows an optional message and cancel button.
 * It swallows mouse events so the components below it can't be clicked.
 */
public class GlassPane extends JPanel
{
	private static final long serialVersionUID = 1L;

	private static final String DEFAULT_TEXT = null;

	private String text = DEFAULT_TEXT;
	private boolean canceled = false;
	private JButton cancelButton;

	/**
	 * Creates the glass pane with no message.
	 */
	public GlassPane()
	{
		// Not opaque, so the components below still show through the half-transparent fill.
		this.setOpaque(false);

		// an empty listener is enough to keep mouse events from reaching the components below
		this.addMouseListener(new MouseAdapter()
		{
		});

		// Null layout: the cancel button's bounds are set in paintComponent.
		setLayout(null);
		add(getCancel());
	}

	private JComponent getCancel()
	{
		cancelButton = new JButton("Cancel");
		cancelButton.setOpaque(false);
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Stays true until the pane is shown again or setCanceled(false). Disabling the
				// button makes repeat clicks do nothing.
				canceled = true;
				cancelButton.setEnabled(false);
			}
		});
		cancelButton.setVisible(false);

		return cancelButton;
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		g.setColor(new Color(0, 0, 0, 0.5f));
		g.fillRect(0, 0, getWidth(), getHeight());

		if (text != null)
		{
			// draw the message on top
			g.setColor(Color.white);
			g.setFont(g.getFont().deriveFont(Font.BOLD, 24));

			int width = g.getFontMetrics().stringWidth(text);
			// Centred horizontally. The baseline sits at the vertical middle, so the text appears
			// just above centre.
			g.drawString(text, getWidth() / 2 - width / 2, getHeight() / 2);
		}

		Dimension size = cancelButton.getPreferredSize();
		// Repositioned on every paint, 20 px below the middle. For example, an 800x600 pane with
		// an 80x26 button gives bounds 360,320,80,26.
		cancelButton.setBounds(getWidth() / 2 - size.width / 2, getHeight() / 2 + 20, size.width, size.height);
	}

	@Override
	public void setVisible(boolean aFlag)
	{
		// Hiding drops the text, so a later show without setText has no message.
		if (!aFlag)
		{
			setText(DEFAULT_TEXT);
		}
		else
		{
			setCanceled(false);
		}
		super.setVisible(aFlag);
	}

	/**
	 * @return the text
	 */
	public String getText()
	{
		return text;
	}

	/**
	 * @param text the text to set
	 */
	public void setText(String text)
	{
		this.text = text;
	}

	/**
	 * @return the canceled
	 */
	public boolean isCanceled()
	{
		return canceled;
	}

	/**
	 * @param canceled the canceled to set
	 */
	public void setCanceled(boolean canceled)
	{
		// Only clearing re-enables the button. Setting true leaves it as is.
		if (!canceled) cancelButton.setEnabled(true);
		this.canceled = canceled;
	}

	public boolean isCancelButtonVisible()
	{
		return cancelButton.isVisible();
	}

	public void setCancelButtonVisible(boolean cancelButtonVisible)
	{
		cancelButton.setVisible(cancelButtonVisible);
	}
}
