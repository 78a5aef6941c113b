/*
 * Shows a read-only text area inside a scroll pane that carries two borders: the titled border on
 * the viewport names the view, and the outer line border marks whether this is the active source.
 * When the text area gains focus it reports its view id to the context. Each view starts with the
 * inactive grey border. cleanUp empties the text and removes the focus listener, so the view stops
 * reporting focus.
 */
package com.ibm.iseries.debug.util;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A view of a program's source, or of its disassembly (an assembler view). Focusing the view
 * makes it the session's active source.
 */
public class DebugSource
{
   private DebugContext m_ctx;
   private String       m_viewId;
   private boolean      m_assembler;
   private JTextArea    m_view = new JTextArea();
   private JScrollPane  m_scroll = new JScrollPane(m_view);
   /**
    * Kept in a field so that cleanUp can remove this same listener instance.
    */
   private FocusAdapter m_focus;

   public DebugSource(DebugContext ctx, String viewId, String title, boolean assembler)
   {
      m_ctx = ctx;
      m_viewId = viewId;
      m_assembler = assembler;
      m_view.setEditable(false);
      m_focus = new FocusAdapter()
      {
         public void focusGained(FocusEvent e)
         {
            // Passes the view id rather than this object.
            m_ctx.setActiveSource(m_viewId);
         }
      };
      m_view.addFocusListener(m_focus);
      // The title goes on the viewport border, which leaves the outer border free for the active
      // marker set at 337.
      m_scroll.setViewportBorder(BorderFactory.createTitledBorder(title));
      setActiveSource(false);
   }

   public JComponent getComponent()
   {
      return m_scroll;
   }

   public JComponent getViewComponent()
   {
      return m_view;
   }

   public String getViewId()
   {
      return m_viewId;
   }

   public boolean isAssembler()
   {
      return m_assembler;
   }

   // The active source is framed in the selection colour.
   public void setActiveSource(boolean active)
   {
      // Two pixels wide, drawn in the text area's own selection colour when active and grey
      // otherwise.
      m_scroll.setBorder(BorderFactory.createLineBorder(active ? m_view.getSelectionColor() : Color.GRAY, 2));
   }

   public void clear()
   {
      m_view.setText("");
   }

   public void cleanUp()
   {
      clear();
      m_view.removeFocusListener(m_focus);
   }
}
