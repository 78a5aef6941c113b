/*
 * Declares the contract a debugger session object meets on top of DebugWindow. It covers the
 * target system, user and job, request traffic over a communication link, and a life cycle of
 * init, close and clean up. It also covers links to a partner context and access to the frame's
 * menus, toolbar, panels, actions, settings and status icon. It holds no state or code itself.
 * Where callers may change a value, such as the partner context, decryption key, IASP name or
 * client source paths, a getter is paired with a setter or remover.
 */
package com.ibm.iseries.debug.util;

import com.ibm.iseries.debug.BreakpointDescriptor;
import com.ibm.iseries.debug.DebugFrame;

import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 * Extends DebugWindow, so any context can be handed to code that takes a window, such as
 * Help.displayHelp, which calls postClock, retractClock and getJFrame on it.
 */
public interface DebugContext extends DebugWindow
{
   // Debugger options.
   static public final int PASE = 1;
   
   /**
    * Together with PASE these ids form the consecutive run 1 to 16 with each value distinct, so a
    * new option needs a value not already taken.
    */
   static public final int MEMORY_PANEL = 2; // Invoke the memory panel if true.
   static public final int STRDBG_INIT_CMD = 3; // STRDBG initial command.
   static public final int STRDBG_OPTIONS = 4; // STRDBG TEST_LEVEL options.
   static public final int SVC_ENTRY_PT = 5; // SVC entry point.
   static public final int INC_BASE_CLASSES = 6; // Include bases classes in tree view if true.
   static public final int STEP_OUT = 7; // Support step out via service job.
   static public final int IO_PANEL = 8; // Command console I/O panel if true.
   static public final int STRDBG_ILE_PASE = 9; // Indicates debug job has both ILE and PASE parts.
   static public final int DCRPT_KEY = 10; // Support the use of a decryption key for debugging.
   static public final int ADD_PGM_HOST_SOURCE_PATH = 11; // Host source path location is specified via Add Program dialog.
   static public final int IASP_DEVICE = 12; // IASP device name.
   static public final int SQL_STEP = 13; // SQL Step Into option.
   static public final int SQL_EVAL = 14; // SQL Evaluate Expressions option.
   static public final int COND_SEP = 15; // Use ILE conditional-break separator option.
   static public final int HEART_BEAT = 16; // Heart beat debug throbber timer task.


   public JFrame   getJFrame();
   public void   bringToFront();
   public int      getHelpSetId();

   public String         getSystem();
   public double         getSystemVersion();

   public String         getUser();


   public void   postClock();
   public void   retractClock();
   public void   cancelClock();
   public Dialog getActiveDialog();
   public void   setActiveDialog(Dialog dlg);


   public boolean   sendRequest(Request req);


   /**
    * The option argument has the int type of the option ids above, and the version has the double
    * type that getSystemVersion returns.
    */
   public boolean   isSupported(int option, double version);

   
   public void      init();
   public boolean   isInitialized();

   public void      close();
   public boolean   isClosed();

   public void    clear(int iconStateId);
   public void    cleanUp();

   /**
    * Takes an array of program paths, while getPgmPath returns a single String for the context.
    */
   public DebugContext   clone(String[] pgmPath);
   public DebugFrame   getDebugFrame();
   public void         firstContextEvent();
   public boolean      hasPeerContext();
   public boolean      hasPartnerContext();
   /**
    * The partner link can be read here, replaced through setPartnerContext and dropped through
    * removePartnerContext, and hasPartnerContext reports it separately from hasPeerContext.
    */
   public DebugContext   getPartnerContext();
   public void setPartnerContext(DebugContext partnerCtx);
   public void removePartnerContext();
   public boolean      isMasterContext();
   public boolean      isSlaveContext();
   public void primePartnerStep();

   public void setTitle();
   
   public void setProgramInfo(Packet pkt);

   public void changeSystem(String sys);

   public String   getDebuggerName();
   public String   getJobId();
   public int      getPID();
   public String   getPgmPath();
   public int      getDebugOptions();
   public int      getAddrSizeInBits();
   public int      getAddrOffsetSizeInBits();
	public String getDcrptKey();
	public void   setDcrptKey(String dcrptKey);
	public String getIASPName();
	
	public void   setIASPName(String iaspName);
   public void   addClientSrcPath(String hostLocation, String clientLocation);
   public void   rmvClientSrcPath(String hostLocation);
   public String   getClientSrcPath(String hostLocation);


   public JComponent      getComponent();
   public Menubar      getMenubar();
   public Toolbar      getToolbar();
   public Manager      getManager(String name);
   public TabPanel      getPanel(String name);
   public DebugPgmEnv getPgmEnv();
   public DebugDesktop getDesktop();
   public JComponent getDesktopNextFocusComponent();

   public ActionGroup   getActionGroup();
   public Action      getAction(String name);
   public void         enableAction(String name, boolean enable);
   public void         supportAction(String name, boolean support);


   public boolean      isDisassemblyShown();
   public boolean      isDisassemblyActive();
   public void       showDisassembly(boolean show, boolean changeContextLine);
   public DebugSource   getDisassembly();


   public Settings      getConfig();
   public Settings      getUserConfig();
   public void         commitUserConfig();


   public TabPanel      getActivePanel();
   public void         setActivePanel(TabPanel pnl);
   public void         clearActivePanel();
   public DebugSource      getActiveSource();
   public void         setActiveSource(DebugSource src);
   public void          setActiveSource(String path);


   public void         setMessage(String msg);
   public void         clearMessage();
   
   public void         setDebugIcon(int iconId);
   public void         setDebugIcon(int iconId, String msg);
   public void         setDebugIconTooltip(String msg);
   public void         startAnimationTimer();
   public void         startAnimation();
   public void         stopAnimation();

   public void         allowRunAction(boolean allow);
   public boolean               runActionAllowed();
   public void 		  runActionInitiated(int runCmd);
   public boolean   isConnected();
   public boolean   establishCommLink(String sysName);
   public boolean   establishCommLink();
   public void      closeCommLink();

   public String getCommLinkId();
   
   /**
    * Unlike sendRequest, which returns only a boolean, this form also takes a request type and
    * returns a Packet, the same type that setProgramInfo consumes.
    */
   public Packet   sendRequestAndWait(Request req, int requestType);

   public int            getVariableDisplayMask();
   /**
    * Both add and remove take a set of int flags and return an int, matching the type that
    * getVariableDisplayMask reports.
    */
   public int            addToVariableDisplayMask(int newFlags);
   public int            removeFromVariableDisplayMask(int oldFlags);

   // Utility methods.
   public void updateBreakpointActions();
   /**
    * There are three overloads: one with no argument, one for a single BreakpointDescriptor, and
    * one taking a group flag, a count and a raw ArrayList of selected breakpoints whose element
    * type the signature does not fix.
    */
   public void updateBreakpointActions(BreakpointDescriptor bpd);
   public void updateBreakpointActions(boolean isDefGroup, int groupCount, ArrayList selectedBrkList);
}
