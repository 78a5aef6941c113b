/*
 * Abstract base for one debugger session: it connects to a host system, lays out the debugger
 * window and keeps menu and toolbar actions in step with what is selected. Subclasses supply the
 * argument parsing, the settings, and the loaders for the program environment, managers, actions,
 * menus, toolbar, desktop, disassembly view and communication link. loadConfig builds the
 * managers, actions and Swing split and tabbed panes, so it must run before any method that
 * touches the action group, desktop or panes. establishCommLink opens the link, and this object
 * then listens to it for status changes and packets. clear resets the per-program state, and
 * cleanUp tears everything down once.
 */
package com.ibm.iseries.debug;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.CommandCall;
import com.ibm.iseries.debug.dialog.ISeriesMessageDialog;
import com.ibm.iseries.debug.event.ContextEvent;
import com.ibm.iseries.debug.manager.BreakpointManager;
import com.ibm.iseries.debug.manager.ContextManager;
import com.ibm.iseries.debug.manager.CursorManager;
import com.ibm.iseries.debug.manager.LAFManager;
import com.ibm.iseries.debug.manager.SettingsManager;
import com.ibm.iseries.debug.manager.SourceViewManager;
import com.ibm.iseries.debug.panel.ConsolePanel;
import com.ibm.iseries.debug.util.Action;
import com.ibm.iseries.debug.util.ActionGroup;
import com.ibm.iseries.debug.util.CommLink;
import com.ibm.iseries.debug.util.CommLinkEvent;
import com.ibm.iseries.debug.util.CommLinkListener;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.DebugDesktop;
import com.ibm.iseries.debug.util.DebugPgmEnv;
import com.ibm.iseries.debug.util.DebugSource;
import com.ibm.iseries.debug.util.Dialog;
import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.Manager;
import com.ibm.iseries.debug.util.Menubar;
import com.ibm.iseries.debug.util.Packet;
import com.ibm.iseries.debug.util.Request;
import com.ibm.iseries.debug.util.Settings;
import com.ibm.iseries.debug.util.TabPanel;
import com.ibm.iseries.debug.util.TabbedPane;
import com.ibm.iseries.debug.util.Tokenizer;
import com.ibm.iseries.debug.util.Toolbar;
import com.ibm.iseries.debug.util.Toolbox;
import com.ibm.iseries.debug.util.Util;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * Wires subclass-supplied pieces into one debug context and listens to its own CommLink. Most
 * methods dereference the action group, desktop or panes without null checks, so they assume
 * loadConfig has already run.
 */
public abstract class AbstractDebugContext implements DebugContext, CommLinkListener, DebugConstants
{
	/**
	 * Delay in milliseconds for the one-shot AnimationTimer. A run only shows as running if it has
	 * not stopped within this delay.
	 */
	protected static final int    ANIMATION_TIMER = 750;

	protected DebugFrame          m_frame;
	/**
	 * The other context sharing this frame, or null. When it is set, saveContextConfig adds the
	 * frame's tab height to the saved bottom pane heights.
	 */
	protected DebugContext        m_partnerCtxt;

	// Debugger specific components
	protected Menubar             m_menuBar;
	protected Toolbar             m_toolBar;

	protected JSplitPane          m_mainSplitPane; // split top/bottom
	protected JSplitPane          m_topSplitPane;  // split left/right
	protected JSplitPane          m_botSplitPane;  // split left/right
	/**
	 * Created and discarded together with m_disassembly in showDisassembly. It holds the desktop
	 * above the disassembly view.
	 */
	protected JSplitPane          m_srcSplitPane;  // split top/bot (optional - for disassembly)

	protected TabbedPane          m_topTabPane;
	protected TabbedPane          m_botMainTabPane;
	protected TabbedPane          m_botOtherTabPane;
	protected DebugDesktop        m_desktop;

	// Assembler support
	protected DebugSource         m_disassembly;

	// Debugged program environment
	protected DebugPgmEnv         m_pgmEnv;
	/**
	 * One-shot Swing timer whose firing calls startAnimation. stopAnimation cancels it.
	 */
	protected AnimationTimer      m_animationTimer;
	/**
	 * True from startAnimationTimer until the timer fires or stopAnimation cancels it.
	 */
	protected boolean             m_animationPending;
	/**
	 * True from startAnimation until stopAnimation. It stops the running state from being entered
	 * twice.
	 */
	protected boolean             m_animationActive;

	// Communication link
	protected CommLink            m_commLink;
	/**
	 * Counts connect calls made by one establishCommLink. A communication-error status only raises
	 * an error dialog once this is above 1, which is on the retry after startDebugHub.
	 */
	protected int                 m_connectAttempts;

	// Global data
	protected ActionGroup         m_actionGroup;
	/**
	 * TabPanels keyed by getKey(), filled by loadTabPanels. A later panel with the same key
	 * replaces the earlier entry here.
	 */
	protected HashMap             m_panels;
	/**
	 * Filled by the subclass's loadManagers. This class looks up the "ctxtmgr", "cursormgr",
	 * "brkmgr" and "srcmgr" entries by key.
	 */
	protected HashMap             m_mgrs;         // managers of events or data
	protected SettingsManager     m_settingsMgr;
	protected ContextManager      m_ctxtMgr;
	protected CursorManager       m_cursorMgr;

	// Active dialog, if present
	protected Dialog              m_activeDialog;

	// Current tab panel and current source file
	protected TabPanel            m_activePanel;
	/**
	 * Null, the disassembly, or a desktop source. setActiveSource keeps exactly this one flagged
	 * active.
	 */
	protected DebugSource         m_activeSource;

	// VariableType-type attribute
	protected int                 m_varMask;

	// Debug context attributes
	protected String              m_sysArg           = "";   // $NON-NLS-1$
	/**
	 * Starts as the JVM's user name and is replaced by the link's user after each connect attempt.
	 */
	protected String              m_userArg          = System.getProperty("user.name");   // $NON-NLS-1$
	protected String              m_pgmArg           = "";   // $NON-NLS-1$
	protected String              m_pgmParmsArg      = "";   // $NON-NLS-1$
	protected String              m_jobIdArg         = "";   // $NON-NLS-1$
	/**
	 * -1 means no process. clear resets it to -1.
	 */
	protected int                 m_pidArg           = -1;
	protected String              m_dcrptKey         = "";   // $NON-NLS-1$
	protected String              m_iaspName         = "";   // $NON-NLS-1$
	protected int                 m_lastRunAction;
	/**
	 * Nesting depth of postClock calls. Only the transitions between 0 and 1 change the cursor.
	 */
	protected int                 m_clockDepth;
	protected boolean             m_initialized;
	/**
	 * Set once by cleanUp. cleanUp, setActivePanel, setActiveSource(String) and
	 * commLinkStatusChanged return early once it is set.
	 */
	protected boolean             m_closed;

	/**
	 * Maps a server source path to a client source path. clear empties it, and cleanUp empties it
	 * and sets it to null.
	 */
	protected HashMap             m_addPgmClientSrcPathMap;

	// Argument parsing methods --------------------------------------------- 
	
	public abstract void parseArgs(String[] args);

	// Class loading routines ----------------------------------------------- 

	protected abstract void loadSettings(String sFileName, String iniFile, String iniFileExt);

	/**
	 * Called from loadConfig after the variable mask and look and feel are set, and before the
	 * managers are loaded.
	 */
	protected abstract DebugPgmEnv loadPgmEnv(Settings config);

	/**
	 * Expected to put the managers into m_mgrs. loadConfig reads "ctxtmgr" and "cursormgr" from
	 * the map right after this call.
	 */
	protected abstract void loadManagers(Settings config);

	/**
	 * Loaded after the managers, so the action group can be built once the managers exist.
	 */
	protected abstract ActionGroup loadActionGroup(Settings config);

	protected abstract Menubar loadMenuBar(Settings config);

	protected abstract Toolbar loadToolBar(Settings config);

	/**
	 * The returned desktop's component is placed in the top split pane by loadConfig, so it must
	 * not be null.
	 */
	protected abstract DebugDesktop loadDesktop(Settings config);

	/**
	 * Called lazily by showDisassembly the first time disassembly is shown, not by loadConfig.
	 */
	protected abstract DebugSource loadDisassembly(Settings config);

	// Misc methods --------------------------------------------------------- 

	protected abstract CommLink createCommLink() throws UnknownHostException;

	// Initialization ------------------------------------------------------- 

	public AbstractDebugContext(DebugFrame frm)
	{
		// The timer is created and its listener attached here, so startAnimationTimer works before
		// loadConfig. MRI is initialised before any message lookups.
		m_frame = frm;
		m_animationTimer = new AnimationTimer();
		m_animationTimer.init();

		m_mgrs = new HashMap();
		m_panels = new HashMap();
		m_addPgmClientSrcPathMap = new HashMap();

		MRI.init();
	}

	public JFrame getJFrame()
	{
		return m_frame;
	}

	public void bringToFront()
	{
		m_frame.bringToFront(this);
	}

	public String getSystem()
	{
		return m_sysArg;
	}

	public double getSystemVersion()
	{
		// Returns 0.0 when no link exists.
		return m_commLink != null ? m_commLink.getSystemVersion() : 0.0;
	}

	public String getUser()
	{
		return m_userArg;
	}

	/**
	 * Nested wait cursor. With two postClock calls and one retractClock the wait cursor stays up,
	 * and the second retract restores it. getComponent is the main split pane, so this needs
	 * loadConfig first.
	 */
	public void postClock()
	{
		if (++m_clockDepth == 1)
		{
			getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)); // Display a wait cursor over the debugger GUI
			if (m_cursorMgr != null)
				m_cursorMgr.firePostCursor(2);
		}
	}

	public void retractClock()
	{
		// Clamps the depth to 0, so an extra retract cannot push the count negative and leave
		// later posts unbalanced.
		if (--m_clockDepth <= 0)
		{
			getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)); // Restore the default cursor over the debugger GUI
			m_clockDepth = 0;
			if (m_cursorMgr != null)
				m_cursorMgr.firePostCursor(1);
		}
	}

	/**
	 * Drops the wait cursor whatever the nesting depth, for use when pending work will never
	 * retract, as on a dropped connection.
	 */
	public void cancelClock()
	{
		getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)); // Restore the default cursor over the debugger GUI
		m_clockDepth = 0;
		if (m_cursorMgr != null)
			m_cursorMgr.firePostCursor(1);
	}

	public Dialog getActiveDialog()
	{
		return m_activeDialog;
	}

	public void setActiveDialog(Dialog dialog)
	{
		m_activeDialog = dialog;
	}

	// Send/Receive packets ------------------------------------------------- 

	public boolean sendRequest(Request request)
	{
		// Returns false when there is no connected link or the send throws. Throwables are printed
		// and swallowed. The request's cleanUp runs only on the connected path.
		boolean toRet = false;
		if ((m_commLink != null) && m_commLink.isConnected())
		{
			try
			{
				toRet = m_commLink.sendRequest(request);
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
			request.cleanUp();
		}
		return toRet;
	}

	/**
	 * Same rules as sendRequest, but the result is the reply packet, or null on no link or on an
	 * error.
	 */
	public Packet sendRequestAndWait(Request request, int requestType)
	{
		Packet toRet = null;
		if ((m_commLink != null) && m_commLink.isConnected())
		{
			try
			{
				toRet = m_commLink.sendRequestAndWait(request, requestType);
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
			request.cleanUp();
		}
		return toRet;
	}

	// Misc methods --------------------------------------------------------- 

	public boolean isSupported(int featureID, double minVersion)
	{
		// Base answer is false for every feature and version.
		return false;
	}

	public DebugFrame getDebugFrame()
	{
		return m_frame;
	}

	public boolean isInitialized()
	{
		return m_initialized;
	}

	public void close()
	{
		m_frame.close();
	}

	public boolean isClosed()
	{
		return m_closed;
	}

	public void cleanUp()
	{
		// The m_closed guard makes repeat calls no-ops.
		if (m_closed)
			return;
		m_closed = true;

		// Stopping animation and closing the link first means no timer or link events reach a
		// half-torn-down context.
		stopAnimation();
		closeCommLink();

		if (m_pgmEnv != null)
		{
			m_pgmEnv.autoSave();
			m_pgmEnv.cleanUp();
		}

		m_actionGroup.cleanUp();
		m_menuBar.cleanUp();
		m_toolBar.cleanUp();
		m_desktop.cleanUp();
		m_addPgmClientSrcPathMap.clear();
		m_addPgmClientSrcPathMap = null;

		if (m_disassembly != null)
			m_disassembly.cleanUp();

		// Must run before the tabbed panes and panels are cleaned up, because saveContextConfig
		// reads their bounds and divider locations and calls saveSettings on the tabbed panes.
		commitUserConfig();

		cleanUpTabbedPanes();
		cleanUpPanels();
		// Managers go last, and m_panels and m_mgrs become null, so getPanel and getManager cannot
		// be used after this.
		cleanUpManagers();
	}

	/**
	 * Returns the context to a no-program state while keeping the link and layout. The icon is
	 * only changed while a link exists, which is why commLinkStatusChanged calls this before
	 * closing the link.
	 */
	public void clear(int iconStateId)
	{
		stopAnimation();

		if (m_commLink != null)
			setDebugIcon(iconStateId);

		m_actionGroup.clearAllContexts();
		m_actionGroup.setDefaultEnablement();

		m_menuBar.setDefaultEnablement();

		m_pgmArg = "";
		m_jobIdArg = "";
		m_pidArg = -1;

		setTitle();
		clearMessage();
		m_desktop.clear();
		m_topTabPane.clearPanels();
		m_botMainTabPane.clearPanels();
		m_botOtherTabPane.clearPanels();
		m_addPgmClientSrcPathMap.clear();

		// If the disassembly is still shown, it is deactivated when active, emptied but kept
		// visible, and the show/hide actions are set to the shown state.
		if (m_disassembly != null)
		{
			if (m_activeSource == m_disassembly)
			{
				m_disassembly.setActiveSource(false);
				m_activeSource = null;
			}
			m_disassembly.clear();
			enableAction("showdsm", false); //$NON-NLS-1$
			enableAction("hidedsm", true); //$NON-NLS-1$
		}

		m_activeSource = null;
		m_actionGroup.setActiveSource(null);

		if (m_pgmEnv != null)
			m_pgmEnv.autoSave();
		// Each manager is cleared and then re-initialised. After that, the layout is written back
		// to the user config.
		clearManagers();

		commitUserConfig();
	}

	// Managed debug program client source paths ----------------------------- 

	public void addClientSrcPath(String svrSrcPath, String clientSrcPath)
	{
		m_addPgmClientSrcPathMap.put(svrSrcPath, clientSrcPath);
	}

	public void rmvClientSrcPath(String serverSrcPath)
	{
		m_addPgmClientSrcPathMap.remove(serverSrcPath);
	}

	public String getClientSrcPath(String serverSrcPath)
	{
		return (String)m_addPgmClientSrcPathMap.get(serverSrcPath);
	}

	// Dual debug context support ------------------------------------------- 

	public boolean hasPeerContext()
	{
		// True when the frame holds more than one context, whether or not m_partnerCtxt is set.
		return m_frame.hasMultipleContexts();
	}

	public boolean hasPartnerContext()
	{
		return m_partnerCtxt != null;
	}

	public DebugContext getPartnerContext()
	{
		return m_partnerCtxt;
	}

	public void setPartnerContext(DebugContext partnerCtxt)
	{
		m_partnerCtxt = partnerCtxt;
	}

	public void removePartnerContext()
	{
		// Asks the frame to remove the partner. m_partnerCtxt itself is not reset here.
		if (m_partnerCtxt != null)
			m_frame.removeDebugContext(m_partnerCtxt);
	}

	public boolean isMasterContext()
	{
		return m_frame.isMasterContext(this);
	}

	public boolean isSlaveContext()
	{
		return m_frame.isSlaveContext(this);
	}

	/**
	 * Empty hook in this class.
	 */
	public void firstContextEvent()
	{
	}

	// Attribute access methods --------------------------------------------- 

	public void changeSystem(String sysArg)
	{
		postClock();

		// Switch to the new system and restart debugging
		m_sysArg = sysArg;
		getUserConfig().setString("system", m_sysArg); //$NON-NLS-1$

		closeCommLink();
		setDebugIcon(0, null);
		getAction("strdbg").run(); //$NON-NLS-1$
		retractClock();
	}

	public String getJobId()
	{
		return m_jobIdArg;
	}

	public int getPID()
	{
		return m_pidArg;
	}

	public String getPgmPath()
	{
		return m_pgmArg;
	}

	public String getDcrptKey()
	{
		return m_dcrptKey;
	}

	public void setDcrptKey(String dcrptKey)
	{
		m_dcrptKey = dcrptKey;
	}
	
	public String getIASPName()
	{
		return m_iaspName;
	}
	
	public void setIASPName(String iaspName)
	{
		m_iaspName = iaspName;
	}
	
	public ActionGroup getActionGroup()
	{
		return m_actionGroup;
	}

	public Action getAction(String iconId)
	{
		return m_actionGroup.get(iconId);
	}

	public void enableAction(String iconId, boolean enable)
	{
		Action action = m_actionGroup.get(iconId);
		if (action != null)
			action.setEnabled(enable);
	}

	public void supportAction(String iconId, boolean isSupported)
	{
		Action action = m_actionGroup.get(iconId);
		if (action != null)
			action.setSupported(isSupported);
	}

	public JComponent getComponent()
	{
		return m_mainSplitPane;
	}

	public Menubar getMenubar()
	{
		return m_menuBar;
	}

	public Toolbar getToolbar()
	{
		return m_toolBar;
	}

	public DebugDesktop getDesktop()
	{
		return m_desktop;
	}

	public JComponent getDesktopNextFocusComponent()
	{
		// With a disassembly shown but not active, focus moves to its view. Otherwise it moves to
		// the bottom main tabs in left-to-right layouts and to the top tabs in right-to-left ones.
		return m_disassembly != null && m_activeSource != m_disassembly ? m_disassembly.getViewComponent() : (MRI.isLtoR() ? m_botMainTabPane : m_topTabPane);
	}

	public Manager getManager(String key)
	{
		return (Manager)m_mgrs.get(key);
	}

	public TabPanel getPanel(String key)
	{
		return (TabPanel)m_panels.get(key);
	}

	public DebugPgmEnv getPgmEnv()
	{
		return m_pgmEnv;
	}

	public DebugSource getDisassembly()
	{
		return m_disassembly;
	}

	public boolean isDisassemblyShown()
	{
		return m_disassembly != null;
	}

	public boolean isDisassemblyActive()
	{
		return m_disassembly != null && m_activeSource == m_disassembly;
	}

	public void showDisassembly(boolean show, boolean changeContextLine)
	{
		// Swapping components in a JSplitPane can move its divider, so the location is read here
		// and restored after each swap.
		int divLoc = m_topSplitPane.getDividerLocation();

		if (show)
		{
			// Showing again while already shown changes no layout and only resets the show/hide
			// actions.
			if (m_disassembly == null)
			{
				m_disassembly = loadDisassembly(m_settingsMgr.getConfig());

				// A vertical split gives 75% of the space to the desktop. With resize weight .75,
				// three quarters of any extra space also goes to the desktop on top.
				m_srcSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
				m_srcSplitPane.setOneTouchExpandable(true);
				m_srcSplitPane.setDividerLocation(.75);
				m_srcSplitPane.setResizeWeight(.75);

				m_topSplitPane.remove(m_desktop.getComponent());
				m_srcSplitPane.setTopComponent(m_desktop.getComponent());
				m_srcSplitPane.setBottomComponent(m_disassembly.getComponent());

				// The source side is right in left-to-right layouts and left otherwise, matching
				// where loadConfig placed the desktop.
				if (MRI.isLtoR())
					m_topSplitPane.setRightComponent(m_srcSplitPane);
				else
					m_topSplitPane.setLeftComponent(m_srcSplitPane);

				m_topSplitPane.setDividerLocation(divLoc);
				m_topSplitPane.validate();

				// Closes any desktop view that has the disassembly's view id, so the same view is
				// not open twice.
				m_desktop.closeSource(m_disassembly.getViewId());

				// Only a positive assembler context line is sent to the source view manager for
				// positioning.
				if (changeContextLine && m_ctxtMgr.getAsmContextLineNum() > 0)
					((SourceViewManager)getManager("srcmgr")).requestSourceViewContext(m_ctxtMgr.getAsmContextViewId(), m_ctxtMgr.getAsmContextLineNum());
			}
		}
		else if (m_disassembly != null)
		{
			// Captured before cleanUp, because m_disassembly is set to null next and the
			// comparison would be lost.
			boolean wasActive = m_disassembly == m_activeSource;

			m_disassembly.cleanUp();
			m_disassembly = null;

			m_topSplitPane.remove(m_srcSplitPane);
			m_srcSplitPane.removeAll();
			m_srcSplitPane = null;

			if (MRI.isLtoR())
				m_topSplitPane.setRightComponent(m_desktop.getComponent());
			else
				m_topSplitPane.setLeftComponent(m_desktop.getComponent());

			m_topSplitPane.setDividerLocation(divLoc);
			m_topSplitPane.validate();

			// With the disassembly gone, setActiveSource(String) can only resolve to the desktop's
			// active source.
			if (wasActive)
			{
				m_activeSource = null;
				setActiveSource(m_desktop.getActiveViewId());
			}
		}

		enableAction("showdsm", !show); //$NON-NLS-1$
		enableAction("hidedsm", show); //$NON-NLS-1$
	}

	public Settings getConfig()
	{
		return m_settingsMgr.getConfig();
	}

	public Settings getUserConfig()
	{
		return m_settingsMgr.getUserConfig();
	}

	public void commitUserConfig()
	{
		// The layout is written into the user config first, so the settings manager commits the
		// current sizes.
		saveContextConfig();
		m_settingsMgr.commitUserConfig();
	}

	// Active tab panel support --------------------------------------------- 

	public TabPanel getActivePanel()
	{
		return m_activePanel;
	}

	public void clearActivePanel()
	{
		m_activePanel = null;
		m_actionGroup.setActivePanel(null);
	}

	/**
	 * No-op after cleanUp. panel must be non-null, since it is dereferenced without a check. The
	 * previous panel is deactivated only when a different panel is passed.
	 */
	public void setActivePanel(TabPanel panel)
	{
		if (m_closed)
			return;
		// Deactivate the current panel, if present
		if (m_activePanel != null && panel != m_activePanel)
			m_activePanel.setActivePanel(false);

		// Set the new active tab if supported, deactivate otherwise
		m_activePanel = panel;
		m_activePanel.setActivePanel(true);

		// Suspend and resume act as a toggle pair that mirrors the panel's suspended state. Both
		// are disabled when the panel cannot suspend.
		if (m_activePanel.canDoSuspend())
		{
			this.enableAction("supd", !m_activePanel.isSuspended()); //$NON-NLS-1$
			this.enableAction("rupd", m_activePanel.isSuspended()); //$NON-NLS-1$
		}
		else
		{
			this.enableAction("supd", false); //$NON-NLS-1$
			this.enableAction("rupd", false); //$NON-NLS-1$
		}

		this.enableAction("cols", m_activePanel.canDoColumns()); //$NON-NLS-1$
		this.enableAction("find", m_activePanel.canDoFind()); //$NON-NLS-1$
		this.enableAction("copy", m_activePanel.canDoCopy()); //$NON-NLS-1$
		this.enableAction("cpypnl", m_activePanel.canDoCopyPanel()); //$NON-NLS-1$

		// Go to line and go to address only apply to a source view, so they are disabled when a
		// panel becomes active.
		this.enableAction("goline", false); //$NON-NLS-1$
		this.enableAction("goaddr", false); //$NON-NLS-1$

		if (m_activePanel.getKey()!= "programs") 
		{			
			this.enableAction("chgview", false); //$NON-NLS-1$
		}

		m_actionGroup.setActivePanel(m_activePanel);
	}

	public DebugSource getActiveSource()
	{
		return m_activeSource;
	}

	/**
	 * Makes a source (or null) the active target in place of any panel. Panel-only actions are
	 * disabled, and the action group's active panel is cleared so a panel and a source are never
	 * both active.
	 */
	public void setActiveSource(DebugSource source)
	{
		if (m_activeSource != null && source != m_activeSource)
			m_activeSource.setActiveSource(false);

		m_activeSource = source;
		if (m_activeSource != null)
			m_activeSource.setActiveSource(true);

		this.enableAction("cols", false); //$NON-NLS-1$
		this.enableAction("supd", false); //$NON-NLS-1$
		this.enableAction("rupd", false); //$NON-NLS-1$
		this.enableAction("cpypnl", false); //$NON-NLS-1$

		if (m_activeSource == null)
		{
			this.enableAction("goline", false); //$NON-NLS-1$
			this.enableAction("gometh", false); //$NON-NLS-1$
			this.enableAction("goaddr", false); //$NON-NLS-1$
			this.enableAction("chgview", false); //$NON-NLS-1$
		}
		else
		{
			this.enableAction("find", true); //$NON-NLS-1$
			this.enableAction("chgview", true); //$NON-NLS-1$

			// A non-assembler source gets go to line and go to method, and an assembler source
			// gets go to address instead.
			this.enableAction("goline", !m_activeSource.isAssembler()); //$NON-NLS-1$
			this.enableAction("gometh", !m_activeSource.isAssembler()); //$NON-NLS-1$
			this.enableAction("goaddr", m_activeSource.isAssembler()); //$NON-NLS-1$
		}

		m_actionGroup.setActivePanel(null);
		m_actionGroup.setActiveSource(m_activeSource);
	}

	/**
	 * Deactivates any active panel. viewId is only matched against the disassembly; for any other
	 * id the desktop's current active source is used, whatever the id was.
	 */
	public void setActiveSource(String viewId)
	{
		if (m_closed)
			return;
		DebugSource source = null;

		if (m_activePanel != null)
		{
			m_activePanel.setActivePanel(false);
			m_activePanel = null;
		}

		if (m_disassembly != null && m_disassembly.getViewId().equals(viewId))
			source = m_disassembly;
		else
			source = m_desktop.getActiveSource();

		setActiveSource(source);
	}

	// Debug frame manipulation --------------------------------------------- 

	public void setMessage(String message)
	{
		m_frame.setMessage(this, message);
	}

	public void clearMessage()
	{
		m_frame.clearMessage(this);
	}

	public void setDebugIcon(int iconId)
	{
		m_frame.setDebugIcon(this, iconId);
	}

	public void setDebugIcon(int iconId, String msg)
	{
		m_frame.setDebugIcon(this, iconId, msg);
	}

	public void setDebugIconTooltip(String msg)
	{
		m_frame.setDebugIconTooltip(this, msg);
	}

	// Animation timer ------------------------------------------------------ 

	public void allowRunAction(boolean flag)
	{
		m_ctxtMgr.allowRun(flag);
	}

	public boolean runActionAllowed()
	{
		return m_ctxtMgr.runAllowed();
	}

	public void runActionInitiated(int runCmd)
	{
		// Records the run command and tells the context manager that a run started.
		m_lastRunAction = runCmd;
		m_ctxtMgr.runInitiated();
	}

	/**
	 * Defers the running state. If the program stops within 750 ms, stopAnimation cancels the
	 * timer and the running icon never appears. Otherwise the timer calls startAnimation.
	 */
	public void startAnimationTimer()
	{
		m_animationPending = true;
		m_animationTimer.start();

		m_frame.clearMessage(this);
	}

	public void startAnimation()
	{
		// The guard stops a second call from re-setting the icon and firing another context event.
		if (!m_animationActive)
		{
			m_animationPending = false;
			m_animationActive = true;
			m_frame.setDebugIcon(this, 1);
			getActionGroup().setPgmRunning(true);

			m_ctxtMgr.fireContextEvent(new ContextEvent(this, 3));
		}
	}

	/**
	 * Cancels a pending timer and leaves the running state. The debug icon is not reset here;
	 * callers such as clear set it.
	 */
	public void stopAnimation()
	{
		if (m_animationPending)
		{
			m_animationPending = false;
			m_animationTimer.stop();
		}

		if (m_animationActive)
		{
			m_animationActive = false;
			m_actionGroup.setPgmRunning(false);
		}
	}

	// Variable attributes -------------------------------------------------- 

	public int getVariableDisplayMask()
	{
		return m_varMask;
	}

	/**
	 * Bitwise OR. With a mask of 2, adding 1 gives 3.
	 */
	public int addToVariableDisplayMask(int mask)
	{
		m_varMask |= mask;
		return m_varMask;
	}

	public int removeFromVariableDisplayMask(int mask)
	{
		// Clears the given bits. With a mask of 3, removing 2 gives 1.
		m_varMask &= (~mask);
		return m_varMask;
	}

	// Comm link methods ---------------------------------------------------- 

	public boolean isConnected()
	{
		boolean toRet = false;
		if (m_commLink != null)
			toRet = m_commLink.isConnected();
		return toRet;
	}

	/** Starts the debug server on the host system; returns whether it was started. */
	protected boolean startDebugHub()
	{
	    boolean serverStarted = false;    	    
	    ConsolePanel console  = (ConsolePanel)m_panels.get("console");   //$NON-NLS-1$

		try  
		{
		    AS400 server = Toolbox.instance().getAS400(m_sysArg, m_userArg);
		    if (server != null)
			{	
		        Object[] args = { m_sysArg };
				String msg = MessageFormat.format(MRI.get("DBGMGR_STRTCPSVR_FMT"), args); //$NON-NLS-1$
	
				if (console != null)
				    console.logMsg(msg);
				m_frame.setMessage(this, msg);
	
				CommandCall cmd = new CommandCall(server);
				serverStarted   = cmd.run("QSYS/STRTCPSVR SERVER(*DBG)"); //$NON-NLS-1$
				
				if (!serverStarted)
				    serverStarted = cmd.run("CALL PGM(QSYS/QTESSTRSVR)"); //$NON-NLS-1$				    				    
			}
		}
		catch (IOException ex)
		{
		    ex.printStackTrace();
            
		    Object[] args = new Object[] { Util.firstUpper(m_sysArg) };
			String msg = MessageFormat.format(MRI.get("DBG_COMMUNICATION_ERROR_FMT"), args); //$NON-NLS-1$

			if (console != null)
			    console.logMsg(msg);

			m_frame.setMessage(this, msg);
			m_frame.setDebugIcon(this, 2, msg);
			Util.errorMessage(m_frame, MRI.get("DBG_ERROR"), msg); //$NON-NLS-1$
	    }
		catch (Throwable t)
		{
			m_frame.clearMessage(this);
			m_frame.setDebugIcon(this, 2, null);
		    t.printStackTrace();
		}
	    
		return serverStarted;
	}

	protected boolean startDebugServer()
	{
	    // Base returns false. establishCommLink treats false as a failed connection and closes the
	    // link.
	    return false;
	}
	
	protected void validateDebugServer(double ver)
	{
	    // Passes the host's version to the action group so it can mark which actions are
	    // supported.
	    m_actionGroup.setSupported(ver);
	}
	
	/**
	 * Sets the system name and then connects.
	 */
	public boolean establishCommLink(String sysName)
	{
		m_sysArg = sysName;
		return establishCommLink();
	}

	/**
	 * Runs under a wait cursor. createCommLink failing with an unknown host shows a dialog and
	 * returns false before any connect. Otherwise it connects; on failure with status -1 it tries
	 * startDebugHub and connects once more, making the attempt count 2. A connected link must then
	 * pass startDebugServer and relay(true), or it is closed.
	 */
	public boolean establishCommLink()
	{
		postClock();
		clearMessage();

		try
		{
			m_connectAttempts = 0;
			m_commLink = createCommLink();
			m_commLink.addListener(this);
		}
		catch (UnknownHostException uhe)
		{
	        Object[] args = new Object[] { Util.firstUpper(m_sysArg) };		        
			String msg = MessageFormat.format(MRI.get("DBG_UNKNOWN_HOST_SYSTEM_FMT"), args); //$NON-NLS-1$
			String title = MRI.get("DBG_ERROR"); //$NON-NLS-1$

			Util.errorMessage(m_frame, title, msg);
			retractClock();
			return false;
		}

		m_connectAttempts++;
		boolean rc = m_commLink.connect(false);
		// System and user are copied back from the link after every connect attempt.
		m_sysArg = m_commLink.getSystem();
		m_userArg = m_commLink.getUser();

		// On a communication error, try starting the debug server and connect again
		if (!rc && m_commLink.getStatus() == -1 && startDebugHub())
		{
		    m_connectAttempts++;
			rc = m_commLink.connect(false);
			m_sysArg = m_commLink.getSystem();
			m_userArg = m_commLink.getUser();
		}

		if (rc)
		{
		    rc = startDebugServer();
		    if (rc)
		        rc = m_commLink.relay(true);
		}
		
		if (!rc)
		{
			closeCommLink();
		}
		else
		    validateDebugServer(m_commLink.getSystemVersion());
		
		// The title and cursor are restored on both the success and failure paths.
		setTitle();
		retractClock();
		return rc;
	}

	public void closeCommLink()
	{
		// The listener is removed before close, so closing raises no status events in this
		// context. Throwables are swallowed so teardown always continues.
		try
		{
			if (m_commLink != null)
			{
				m_commLink.removeListener(this);
				m_commLink.close();
				m_commLink.cleanUp();
				m_commLink = null;
			}
		}
		catch (Throwable t)
		{
		}
	}

	public String getCommLinkId()
	{
		// Returns an empty string when no link exists.
		return m_commLink != null ? m_commLink.getSystem() : ""; //$NON-NLS-1$
	}

	/**
	 * No breakpoint is selected, so every breakpoint action is disabled except remove-all.
	 * Remove-all is enabled whenever the "brkmgr" manager reports breakpoints.
	 */
	public void updateBreakpointActions()
	{
		enableAction("dgrp", false); //$NON-NLS-1$
		enableAction("grpp", false); //$NON-NLS-1$
		enableAction("abrk", false); //$NON-NLS-1$
		enableAction("rbrk", false); //$NON-NLS-1$
		enableAction("ebrk", false); //$NON-NLS-1$
		enableAction("dbrk", false); //$NON-NLS-1$
		enableAction("brkp", false); //$NON-NLS-1$
		enableAction("editbrk", false); //$NON-NLS-1$
		enableAction("rabrk", ((BreakpointManager)getManager("brkmgr")).hasBreakpoints()); //$NON-NLS-1$ //$NON-NLS-2$
		enableAction("gosrc", false); //$NON-NLS-1$
	}

	public void updateBreakpointActions(BreakpointDescriptor brkPoint)
	{
		boolean addEnabled = false;
		boolean remEnabled = false;
		boolean enbEnabled = false;
		boolean dbEnabled = false;
		boolean gotoEnabled = false;

		if (brkPoint != null)
		{
			// State 0 enables only add. State 1 enables goto, disable and remove. State 2 enables
			// goto, enable and remove. Any other state leaves all of these false, while a null
			// descriptor enables add.
			switch (brkPoint.getState())
			{
				case 0:
					addEnabled = true;
					break;

				case 1:
					gotoEnabled = true;
					dbEnabled = true;
					remEnabled = true;
					break;

				case 2:
					gotoEnabled = true;
					enbEnabled = true;
					remEnabled = true;
					break;
			}
		}
		else
			addEnabled = true;

		enableAction("dgrp", false); //$NON-NLS-1$
		enableAction("grpp", false); //$NON-NLS-1$
		enableAction("abrk", addEnabled); //$NON-NLS-1$
		enableAction("rbrk", remEnabled); //$NON-NLS-1$
		enableAction("ebrk", enbEnabled); //$NON-NLS-1$
		enableAction("dbrk", dbEnabled); //$NON-NLS-1$
		enableAction("brkp", gotoEnabled); //$NON-NLS-1$
		enableAction("editbrk", gotoEnabled); //$NON-NLS-1$
		enableAction("rabrk", ((BreakpointManager)getManager("brkmgr")).hasBreakpoints()); //$NON-NLS-1$ //$NON-NLS-2$
		enableAction("gosrc", false); //$NON-NLS-1$
	}

	/**
	 * Sets the actions for a multi-selection. selectedBrkList must be non-null and hold
	 * BreakpointDescriptors.
	 */
	public void updateBreakpointActions(boolean isDefGroup, int groupCount, ArrayList selectedBrkList)
	{
		int itemCount = selectedBrkList.size();
		boolean gotoEnabled = false;
		boolean remEnabled = itemCount > 0;
		boolean enEnabled = false;
		boolean disEnabled = false;

		// The scan stops as soon as both an enabled and a disabled breakpoint are found. For
		// example, in [enabled, disabled] both flags are set at the second item.
		for (int i = 0; i < itemCount; i++)
		{
			BreakpointDescriptor brkPoint = (BreakpointDescriptor)selectedBrkList.get(i);
			if (!enEnabled && brkPoint.isDisabled())
			{
				enEnabled = true;
				if (disEnabled)
					break;
			}
			if (!disEnabled && brkPoint.isEnabled())
			{
				disEnabled = true;
				if (enEnabled)
					break;
			}
		}

		// Group delete needs a default group with at least one group. Group properties need
		// exactly one group.
		enableAction("dgrp", isDefGroup && groupCount > 0); //$NON-NLS-1$
		enableAction("grpp", isDefGroup && groupCount == 1); //$NON-NLS-1$
		// gotoEnabled stays false in this method, so add is always disabled for a list selection.
		enableAction("abrk", gotoEnabled); //$NON-NLS-1$
		enableAction("rbrk", remEnabled); //$NON-NLS-1$
		enableAction("ebrk", enEnabled); //$NON-NLS-1$
		enableAction("dbrk", disEnabled); //$NON-NLS-1$

		enableAction("brkp", itemCount == 1); //$NON-NLS-1$
		enableAction("editbrk", remEnabled); //$NON-NLS-1$

		enableAction("rabrk", ((BreakpointManager)getManager("brkmgr")).hasBreakpoints()); //$NON-NLS-1$ //$NON-NLS-2$

		// Only a single selection enables go to source and gives the action group that
		// breakpoint's view and line.
		if (itemCount == 1)
		{
			enableAction("gosrc", true); //$NON-NLS-1$
			BreakpointDescriptor brkPoint = (BreakpointDescriptor)selectedBrkList.get(0);
			getActionGroup().setGotoSrcContext(brkPoint.getViewId(), brkPoint.getLineNum());
		}
		else
			enableAction("gosrc", false); //$NON-NLS-1$
	}

	public void setTitle(String title)
	{
		m_frame.setTitle(this, title);
	}

	/**
	 * Builds the whole context and must run before the GUI is used. The variable display mask is
	 * ORed into the existing value. The hex setting adds bit 1, and one character set bit is
	 * chosen in the order EBCDIC (2), ASCII (4), UNICODE (8). With the defaults the mask becomes
	 * 2.
	 */
	public void loadConfig()
	{
		Settings config = m_settingsMgr.getConfig();

		// Get the user values.
		Settings uConfig = m_settingsMgr.getUserConfig();
		boolean varsHex = uConfig.getBool("varsHex", false); //$NON-NLS-1$
		boolean varsEBCDIC = uConfig.getBool("varsEBCDIC", true); //$NON-NLS-1$
		boolean varsASCII = uConfig.getBool("varsASCII", false); //$NON-NLS-1$
		boolean varsUNICODE = uConfig.getBool("varsUNICODE", false); //$NON-NLS-1$

		if (varsHex)
			m_varMask |= 1;
		if (varsEBCDIC)
			m_varMask |= 2;
		else if (varsASCII)
			m_varMask |= 4;
		else if (varsUNICODE)
			m_varMask |= 8;

		// The default look and feel is the Windows one when os.name starts with "Windows", and the
		// cross-platform one otherwise.
		String lookAndFeel = uConfig.getString("lookAndFeel", System.getProperty("os.name").startsWith("Windows") ? "com.sun.java.swing.plaf.windows.WindowsLookAndFeel" : UIManager.getCrossPlatformLookAndFeelClassName()); //$NON-NLS-1$ //$NON-NLS-2$
		LAFManager.instance().setLookAndFeel(lookAndFeel, false);

		m_pgmEnv = loadPgmEnv(config);
		loadManagers(config);

		// These lookups only work because loadManagers has already filled m_mgrs. They stay null
		// if the subclass omits those keys.
		m_ctxtMgr = (ContextManager)m_mgrs.get("ctxtmgr"); //$NON-NLS-1$
		m_cursorMgr = (CursorManager)m_mgrs.get("cursormgr"); //$NON-NLS-1$

		m_actionGroup = loadActionGroup(config);

		m_menuBar = loadMenuBar(config);
		m_toolBar = loadToolBar(config);

		// The split panes below need the desktop component, so the desktop is loaded first.
		m_desktop = loadDesktop(config);

		// Create the tabbed pane components.
		m_topTabPane = new TabbedPane(this);
		m_botMainTabPane = new TabbedPane(this);
		m_botOtherTabPane = new TabbedPane(this);

		// Create the top split pane.
		if (MRI.isLtoR())
			m_topSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, m_topTabPane, m_desktop.getComponent());
		else
			m_topSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, m_desktop.getComponent(), m_topTabPane);
		m_topSplitPane.setOneTouchExpandable(true);

		// Create the bottom split pane.
		if (MRI.isLtoR())
			m_botSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, m_botMainTabPane, m_botOtherTabPane);
		else
			m_botSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, m_botOtherTabPane, m_botMainTabPane);
		m_botSplitPane.setOneTouchExpandable(true);

		// Create the main split pane using the top and bottom split panes.
		m_mainSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, m_topSplitPane, m_botSplitPane);
		m_mainSplitPane.setOneTouchExpandable(true);

		// Load the tabs into the tabbed panes.
		loadTabs(config);
		// Applied last, because it sizes the tabbed panes and sets the dividers created above.
		loadContextConfig();
	}

	protected void loadTabs(Settings config)
	{
		loadTabPanels(m_topTabPane, config, "topTabs"); //$NON-NLS-1$
		loadTabPanels(m_botMainTabPane, config, "botMainTabs"); //$NON-NLS-1$
		loadTabPanels(m_botOtherTabPane, config, "botOtherTabs"); //$NON-NLS-1$
	}

	/**
	 * Reads a token list from config attribute attrStr. Tokens starting with "com.ibm.iseries" are
	 * used as full class names; others get panelPkg and a dot in front. Objects that fail to load
	 * or are not TabPanels are skipped silently.
	 */
	protected void loadTabPanels(TabbedPane tabPane, Settings config, String attrStr)
	{
		// Get the tab package location
		String panelPkg = config.getString("panelPkg", ""); //$NON-NLS-1$ //$NON-NLS-2$

		String[] pkgStr = Tokenizer.tokenize(config.getString(attrStr, ""));
		for (int i = 0; i < pkgStr.length; i++)
		{
			String pkgName;

			if (pkgStr[i].startsWith("com.ibm.iseries"))
			{
				pkgName = pkgStr[i];
			}
			else
			{
				pkgName = panelPkg + "." + pkgStr[i]; //$NON-NLS-1$
			}

			Object obj = Util.loadObject(pkgName);

			if (obj != null && obj instanceof TabPanel)
			{
				TabPanel panel = (TabPanel)obj;
				tabPane.addTab(panel);
				// A duplicate key replaces the earlier map entry, but both panels stay in the
				// pane.
				m_panels.put(panel.getKey(), panel);
			}
		}
	}

	/**
	 * Restores pane sizes and divider positions from the user config, using the shown defaults
	 * when a value is missing. A zero minimum size lets the one-touch dividers collapse any pane
	 * fully.
	 */
	protected void loadContextConfig()
	{
		Settings config = m_settingsMgr.getUserConfig();
		Dimension dim = new Dimension(0, 0);

		int topWidth = config.getInt("topWidth", 250); //$NON-NLS-1$
		int topHeight = config.getInt("topHeight", 325); //$NON-NLS-1$
		int topDiv = config.getInt("topDiv", 250); //$NON-NLS-1$
		int botDiv = config.getInt("botDiv", 375); //$NON-NLS-1$
		int mainDiv = config.getInt("mainDiv", 325); //$NON-NLS-1$
		m_topTabPane.setMinimumSize(dim);
		m_topTabPane.setPreferredSize(new Dimension(topWidth, topHeight));
		m_topSplitPane.setDividerLocation(topDiv);
		m_mainSplitPane.setDividerLocation(mainDiv);

		int srcWidth = config.getInt("srcWidth", 500); //$NON-NLS-1$
		int srcHeight = config.getInt("srcHeight", 325); //$NON-NLS-1$
		m_desktop.getComponent().setMinimumSize(dim);
		m_desktop.getComponent().setPreferredSize(new Dimension(srcWidth, srcHeight));

		int botMainWidth = config.getInt("botMainWidth", 375); //$NON-NLS-1$
		int botMainHeight = config.getInt("botMainHeight", 225); //$NON-NLS-1$
		m_botMainTabPane.setMinimumSize(dim);
		m_botMainTabPane.setPreferredSize(new Dimension(botMainWidth, botMainHeight));
		m_botSplitPane.setDividerLocation(botDiv);

		int botOtherWidth = config.getInt("botOtherWidth", 375); //$NON-NLS-1$
		int botOtherHeight = config.getInt("botOtherHeight", 225); //$NON-NLS-1$
		m_botOtherTabPane.setMinimumSize(dim);
		m_botOtherTabPane.setPreferredSize(new Dimension(botOtherWidth, botOtherHeight));
	}

	protected void saveContextConfig()
	{
		Settings config = m_settingsMgr.getUserConfig();
		Rectangle wBounds = m_frame.getBounds();
		Rectangle srcBounds = m_desktop.getComponent().getBounds();
		Rectangle topBounds = m_topTabPane.getBounds();
		Rectangle botMainBounds = m_botMainTabPane.getBounds();
		Rectangle botOtherBounds = m_botOtherTabPane.getBounds();
		// With a partner context, the frame's tab height is added to the saved bottom pane
		// heights. It is 0 otherwise.
		int tabHeight = hasPartnerContext() ? getDebugFrame().getTabHeight() : 0;

		// The window position is stored here but not read back in this class.
		config.setInt("windowTop", wBounds.y); //$NON-NLS-1$
		config.setInt("windowLeft", wBounds.x); //$NON-NLS-1$

		config.setInt("topWidth", topBounds.width); //$NON-NLS-1$
		config.setInt("topHeight", topBounds.height); //$NON-NLS-1$
		config.setInt("topDiv", m_topSplitPane.getDividerLocation()); //$NON-NLS-1$
		config.setInt("botDiv", m_botSplitPane.getDividerLocation()); //$NON-NLS-1$
		config.setInt("mainDiv", m_mainSplitPane.getDividerLocation()); //$NON-NLS-1$

		config.setInt("srcWidth", srcBounds.width); //$NON-NLS-1$
		config.setInt("srcHeight", srcBounds.height); //$NON-NLS-1$

		config.setInt("botMainWidth", botMainBounds.width); //$NON-NLS-1$
		config.setInt("botMainHeight", botMainBounds.height + tabHeight); //$NON-NLS-1$

		config.setInt("botOtherWidth", botOtherBounds.width); //$NON-NLS-1$
		config.setInt("botOtherHeight", botOtherBounds.height + tabHeight); //$NON-NLS-1$

		m_topTabPane.saveSettings();
		m_botMainTabPane.saveSettings();
		m_botOtherTabPane.saveSettings();

		config.setString("lookAndFeel", LAFManager.instance().getLookAndFeel()); //$NON-NLS-1$
	}

	/**
	 * Each manager is cleared and then re-initialised, so it is ready for the next program rather
	 * than discarded.
	 */
	protected void clearManagers()
	{
		Iterator iter = m_mgrs.values().iterator();
		while (iter.hasNext())
		{
			Manager mgr = (Manager)iter.next();
			mgr.clear();
			mgr.init();
		}
	}

	protected void cleanUpTabbedPanes()
	{
		m_topTabPane.cleanUp();
		m_botMainTabPane.cleanUp();
		m_botOtherTabPane.cleanUp();
	}

	/**
	 * Called last by cleanUp, which leaves m_mgrs null.
	 */
	protected void cleanUpManagers()
	{
		Iterator iter = m_mgrs.values().iterator();
		while (iter.hasNext())
		{
			Manager mgr = (Manager)iter.next();
			mgr.cleanUp();
		}

		m_mgrs.clear();
		m_mgrs = null;
	}

	/**
	 * Leaves m_panels null, so commLinkStatusChanged relies on its m_closed check to avoid reading
	 * it afterwards.
	 */
	protected void cleanUpPanels()
	{
		Iterator iter = m_panels.values().iterator();
		while (iter.hasNext())
		{
			TabPanel panel = (TabPanel)iter.next();
			panel.cleanUp();
		}

		m_panels.clear();
		m_panels = null;
	}

	/**
	 * Ignored after cleanUp or once the link is gone. Each status type is logged to the console
	 * panel, if it exists, and shown in the frame's message area.
	 */
	public void commLinkStatusChanged(CommLinkEvent evt)
	{
		if (!m_closed && m_commLink != null)
		{
			CommLink commLink	= (CommLink)evt.getSource();
			ConsolePanel console = (ConsolePanel)m_panels.get("console"); //$NON-NLS-1$

			switch (evt.getType())
			{
				case 5:
				{
					String msg = MRI.get("DBG_ACCEPTING_CONNECTION_FMT"); //$NON-NLS-1$

					if (console != null)
						console.logMsg(msg);
					m_frame.setMessage(this, msg);
					break;
				}
				case 1:
				{
					Object[] args = new Object[] { Util.firstUpper(commLink.getSystem()), commLink.getIp() };
					String msg = MessageFormat.format(MRI.get("DBG_CONNECTING_FMT"), args); //$NON-NLS-1$

					if (console != null)
						console.logMsg(msg);
					m_frame.setMessage(this, msg);
					break;
				}
				case 6:
				{
					Object[] args = new Object[] { Util.firstUpper(commLink.getSystem()), commLink.getIp() };
					String msg = MessageFormat.format(MRI.get("DBG_ACCEPTED_CONNECTION_FMT"), args); //$NON-NLS-1$

					if (console != null)
						console.logMsg(msg);
					m_frame.setMessage(this, msg);
					break;
				}
				case 2:
				{
					Object[] args = new Object[] { Util.firstUpper(commLink.getSystem()), commLink.getIp() };
					String msg = MessageFormat.format(MRI.get("DBG_CONNECTED_FMT"), args); //$NON-NLS-1$

					if (console != null)
						console.logMsg(msg);
					m_frame.setMessage(this, msg);
					break;
				}
				// Dropped connection. Open dialogs are disposed unless they are message dialogs.
				// clear runs before closeCommLink so it can still set the icon, and cancelClock
				// drops any wait cursor that outstanding requests left up.
				case 4:
				{
					// Close the CommLink
					Dialog activeDialog = getActiveDialog();
					if (activeDialog != null)
					{
						if (!(activeDialog instanceof ISeriesMessageDialog))
							activeDialog.dispose();
					}

					Object[] args = new Object[] { Util.firstUpper(commLink.getSystem()) };
					String msg = MessageFormat.format(MRI.get("DBG_DROPPED_CONNECTION_FMT"), args); //$NON-NLS-1$

					clear(2);
					setDebugIconTooltip(msg);

					if (console != null)
						console.logMsg(msg);
					m_frame.setMessage(this, msg);
					Util.errorMessage(m_frame, MRI.get("DBG_ERROR"), msg); //$NON-NLS-1$

					closeCommLink();
					cancelClock();
					break;
				}
				case -1:
				{
					Object[] args = new Object[] { Util.firstUpper(commLink.getSystem()) };
					String msg = MessageFormat.format(MRI.get("DBG_COMMUNICATION_ERROR_FMT"), args); //$NON-NLS-1$

					if (console != null)
						console.logMsg(msg);
					m_frame.setMessage(this, msg);

					// On the first attempt the failure is only logged. The dialog appears once
					// establishCommLink has retried after starting the hub.
					if (m_connectAttempts > 1)
						Util.errorMessage(m_frame, MRI.get("DBG_ERROR"), msg); //$NON-NLS-1$
					break;
				}
			}
		}
	}

	/**
	 * Packets are run on the Swing event dispatch thread via invokeLater, so their handling can
	 * update Swing components there. Null packets are dropped.
	 */
	public void commLinkPacket(CommLinkEvent evt)
	{
		Packet packet = evt.getPacket();
		if (packet != null)
		{
			// Let Swing fire our packet on the event thread
			SwingUtilities.invokeLater(packet);
		}
	}

	// Animation timer ------------------------------------------------------ 

	private class AnimationTimer extends Timer implements ActionListener
	{
		public AnimationTimer()
		{
			super(ANIMATION_TIMER, null);
			setRepeats(false);
		}

		public void init()
		{
			addActionListener(this);
		}

		/**
		 * Swing timers fire on the event dispatch thread, so startAnimation runs there.
		 */
		public void actionPerformed(ActionEvent e)
		{
			startAnimation();
		}
	}

}
