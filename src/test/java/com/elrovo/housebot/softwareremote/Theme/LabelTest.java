package com.elrovo.housebot.softwareremote.Theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Static, property and remote labels, and the edit control. */
public class LabelTest extends ControlTestBase
{
	@Test
	public void labelsShowTheirTextsAndTheEditSendsOnEnter() throws Exception
	{
		Skin panel = StartAppAndWaitForPanel("Den");

		SkinLabel label = Control(panel, SkinLabel.class);
		assertEquals("Sample", label.m_ctrl.getText().toString());
		assertEquals(220, label.m_ctrl.getWidth());
		assertEquals(30, label.m_ctrl.getHeight());

		// The property label shows the value (set by Main's enter list), then follows 2002
		SkinPropertyLabel text = Control(panel, SkinPropertyLabel.class);
		WaitFor("the value", () -> "Main entered".equals(text.m_ctrl.getText().toString()));
		m_server.setProperty(1, 2, "Dinner");
		WaitFor("the new value", () -> "Dinner".equals(text.m_ctrl.getText().toString()));
		// Its charset is Hebrew (FNT_CSET 177): the value's bytes are read as windows-1255
		m_server.setProperty(1, 2, "\u00f9\u00ec\u00e5\u00ed");
		WaitFor("the Hebrew value", () -> "\u05e9\u05dc\u05d5\u05dd".equals(text.m_ctrl.getText().toString()));

		// Remote labels: panel name, battery level, connection
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57));
		WaitFor("the battery level", () -> RemoteLabels(panel).contains("57 %"));
		assertEquals("[Main, 57 %, Connected]", RemoteLabels(panel).toString());
		// The panel name's label has no width (CX 0): it takes its text's, and keeps its height
		assertTrue(Control(panel, SkinRemoteLabel.class).m_ctrl.getWidth() > 0);
		assertEquals(30, Control(panel, SkinRemoteLabel.class).m_ctrl.getHeight());

		// The edit control asks the keyboard for text, and sends its text when Enter is released
		SkinEdit edit = Control(panel, SkinEdit.class);
		EditorInfo info = new EditorInfo();
		edit.m_ctrl.onCreateInputConnection(info);
		assertEquals(InputType.TYPE_CLASS_TEXT, info.inputType & InputType.TYPE_MASK_CLASS);
		edit.m_ctrl.setText("Lunch");
		edit.m_ctrl.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		edit.m_ctrl.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		WaitLogged("Den -> 1005 [1, 2, \"Lunch\"]");
		WaitFor("the edited value", () -> "Lunch".equals(text.m_ctrl.getText().toString()));

		// A popup opened with a context names it, and its text control shows the context's property
		Skin popup = ShowPanel(panel, "Popup");
		assertEquals("Kitchen", Control(popup, SkinRemoteLabel.class).m_ctrl.getText().toString());
		WaitFor("the context's value", () -> "Kitchen light off".equals(Control(popup, SkinPropertyLabel.class).m_ctrl.getText().toString()));
	}

	private List<String> RemoteLabels(Skin panel)
	{
		List<String> listTexts = new ArrayList<>();
		for (int nID = 1; nID < 100; nID++)
		{
			if (panel.GetControlFromResourceID(nID) instanceof SkinRemoteLabel)
			{
				listTexts.add(((SkinRemoteLabel) panel.GetControlFromResourceID(nID)).m_ctrl.getText().toString());
			}
		}
		return listTexts;
	}
}
