/*
 * Builds a static welcome screen with a large bold title at the top, an HTML page loaded from a
 * classpath resource in the centre, and fixed 20-pixel struts on the left, right and bottom as
 * margins. An anonymous hyperlink listener sends activated links to the desktop's default browser.
 * It reports failures in error dialogs and on the console.
 */
package org.pelvatec.puckinstaller.views;

import fr.devinsy.util.FileTools;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Font;
import java.io.IOException;
import java.net.URISyntaxException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class WelcomePanel extends JPanel
{
	private static final long serialVersionUID = 7820156017631003040L;

	public WelcomePanel()
	{
		setLayout(new BorderLayout(0, 0));

		JPanel northPanel = new JPanel();
		add(northPanel, BorderLayout.NORTH);
		northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.X_AXIS));

		JLabel lblWelcome = new JLabel("WELCOME");
		northPanel.add(lblWelcome);
		lblWelcome.setFont(new Font("Dialog", Font.BOLD, 32));

		JEditorPane editorPane = new JEditorPane("text/html", "");
		editorPane.setEditorKit(JEditorPane.createEditorKitForContentType("text/html"));
		editorPane.addHyperlinkListener(new HyperlinkListener() {
			@Override
			public void hyperlinkUpdate(HyperlinkEvent event)
			{
				try
				{
					// Only ACTIVATED events, meaning clicks, are acted on; hover enter and exit
					// events fall through. If the desktop API exists but cannot browse, the click
					// does nothing; an error dialog appears only when the API is missing
					// altogether.
					if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
					{
						if (Desktop.isDesktopSupported())
						{
							Desktop desktop = Desktop.getDesktop();
							if (desktop.isSupported(Desktop.Action.BROWSE))
							{
								// toURI can throw URISyntaxException for a URL that java.net.URL
								// accepted but URI rejects; that case is handled by the second
								// catch.
								desktop.browse(event.getURL().toURI());
							}
						}
						else
						{
							JOptionPane.showMessageDialog(null, "Sorry, no browser seems to be available.", "Error",
									JOptionPane.ERROR_MESSAGE);
						}
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
					System.err.println("The system cannot find the URL specified: [" + event.getURL().toString() + "]");
					JOptionPane.showMessageDialog(null, "Sorry, browser call returns an error.", "Error",
							JOptionPane.ERROR_MESSAGE);
				}
				catch (URISyntaxException e)
				{
					e.printStackTrace();
					System.out.println("Illegal character in path [" + event.getURL().toString() + "]");
					JOptionPane.showMessageDialog(null, "Sorry, browser call returns an error.", "Error",
							JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		// The pane must be read-only: HTML link activation events are only delivered while a
		// JEditorPane is not editable.
		editorPane.setEditable(false);

		String content = null;
		try
		{
			// The page is read once, at construction, from an absolute classpath path. On a read
			// failure a one-line HTML message replaces it, so the panel still builds.
			content = FileTools.load(WelcomePanel.class.getResource("/org/pelvatec/puckinstaller/views/welcome.html"));
		}
		catch (IOException e)
		{
			e.printStackTrace();
			content = "<html>Error reading welcome file.</html>";
		}
		editorPane.setText(content);

		// With no constraint, BorderLayout places the pane in CENTER, so it fills whatever space
		// the title and struts leave.
		add(editorPane);

		JPanel southPanel = new JPanel();
		add(southPanel, BorderLayout.SOUTH);
		southPanel.setLayout(new BoxLayout(southPanel, BoxLayout.X_AXIS));

		// The vertical strut only gives the south area a 20-pixel height, acting as a bottom
		// margin.
		Box.Filler bottomFiller = (Box.Filler) Box.createVerticalStrut(20);
		southPanel.add(bottomFiller);

		Box.Filler leftFiller = (Box.Filler) Box.createHorizontalStrut(20);
		add(leftFiller, BorderLayout.WEST);

		Box.Filler rightFiller = (Box.Filler) Box.createHorizontalStrut(20);
		add(rightFiller, BorderLayout.EAST);
	}

}
