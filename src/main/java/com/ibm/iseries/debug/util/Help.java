/*
 * Opens JavaHelp topics from one of three bundled help sets, caching at most one Help per help set
 * index through instance. The first time a broker is needed, both displayHelp overloads load the
 * HelpSet through the class loader and show the owner's busy clock during the load. They then
 * point the broker at the owner window, select the topic id and show it. Loading and display
 * failures are reported through Util.errorMessage rather than thrown, and a failed load leaves
 * m_helpBroker null so the next call tries again.
 */
package com.ibm.iseries.debug.util;

import java.net.URL;

import javax.help.DefaultHelpBroker;
import javax.help.HelpBroker;
import javax.help.HelpSet;

public class Help
{
   static public final String OVERVIEW   = "dbgoverview";
   static public final String SOURCE_VIEW   = "dbgsource_p";
   static public final String BREAKPOINTS   = "dbgbrkpts_p";
   static public final String PROGRAMS   = "dbgpgms_p";

   static public final String LOCALS      = "dbglcl_p";
   static public final String MONITORS      = "dbgmonitor_p";
   static public final String CONSOLE      = "dbgcon_p";

   static public final String CALLSTACK   = "dbgcallstk_p";
   static public final String THREADS      = "dbgthread_p";
   static public final String MEMORY      = "dbgmemory_p";
   static public final String IO         = "dbgio_p";

   static public final String UNIX_SOURCE_FILES   = "dbgfiles_p";
   static public final String UNIX_METHODS      = "dbgmethods_p";
   static public final String UNIX_LOADMAP      = "dbgloadmap_p";

   static public final String UNIX_REGISTERS      = "dbgregs_p";
   static public final String UNIX_GPR_REGS      = "dbggprreg_p";
   static public final String UNIX_FPR_REGS      = "dbgfprreg_p";
   static public final String UNIX_STATUS_REGS   = "dbgstatusreg_p";

   static public final String SIGNON_DIALOG   = "signon";
   static public final String STARTDEBUG_DIALOG= "dbgstrdbg";
   static public final String ADDPGM_DIALOG   = "dbgaddobj";
   static public final String RMVPGM_DIALOG   = "dbgrmvobj";   
   static public final String BRK_DIALOG      = "dbgbrkprop"; 
   static public final String EDIT_BRK_DIALOG  = "dbgeditbrk"; 
   
   static public final String NEWGRP_DIALOG   = "dbgnewgrp";
   static public final String DLTGRP_DIALOG   = "dbgrmvgrp";
   static public final String BRKGRP_DIALOG   = "dbgbrkptsprop";
   static public final String COLUMNS_DIALOG   = "dbgcolumns";
   static public final String CHGVIEW_DIALOG   = "dbgchgsrcview";
   
   static public final String PREFERENCES_DIALOG    = "preferences";

   static public final String BROWSE_JOB_DIALOG = "dbgbrowsejobs";
   
   static public final String DECKEY_DIALOG = "dbgentdeckey";
   
   static public final String STARTPASEDEBUG_DIALOG = "dbgstrpasedbg";
   static public final String BROWSE_PROCESS_DIALOG = "dbgbrowseproc";
   static public final String DEBUG_OPTS_DIALOG ="dbgopts";
   
   static public final String DBGMGR_OVERVIEW = "dbgmgroverview";
   static public final String DBGMGR_ADDSYS_DIALOG = "dbgmgraddsys";
   static public final String DBGMGR_RMVSYS_DIALOG = "dbgmgrrmvsys";
   static public final String DBGMGR_ADDUSER_DIALOG = "dbgmgraddusr";
   static public final String DBGMGR_RMVUSER_DIALOG = "dbgmgrrmvusr";
   

   /**
    * Both ids are 0, so the debugger and the debug manager share one cached Help and the first
    * help set path.
    */
   static public final int IDBG_HELPSET = 0;
   static public final int IDBGMGR_HELPSET = 0; 
   static public final int PASE_HELPSET = 1;
   static public final int PIRANHA_HELPSET = 2;
   
   
   /**
    * Indexed by help set id, and its length of 3 matches s_helpSet, so an id outside 0 to 2 throws
    * ArrayIndexOutOfBoundsException in instance.
    */
   static private Help s_instance[] = new Help[3];

   /**
    * The order must follow the id constants; PASE_HELPSET, value 1, selects the second path.
    */
   static private String s_helpSet[] =   { "com/ibm/iseries/debug/Help/TES_HelpSet.hs",
                                       "com/ibm/iseries/debug/Help/PASETES_HelpSet.hs",
                                       "com/ibm/iseries/debug/Help/Piranha_HelpSet.hs"};

   private int m_helpSetId;                                    
   private HelpSet      m_helpSet;
   private HelpBroker   m_helpBroker;


   /**
    * Creates the Help for an id on first request and returns that same object afterwards, so
    * calling instance(PASE_HELPSET) twice yields one object and one loaded help set.
    */
   public static Help instance(int helpSetId)
   {
      if (s_instance[helpSetId] == null)
         s_instance[helpSetId] = new Help(helpSetId);
      return s_instance[helpSetId];
   }


   /**
    * A Help built here directly is not stored in s_instance, so it loads its own HelpSet rather
    * than sharing the cached one.
    */
   public Help(int helpSetId)
   {
      m_helpSetId = helpSetId;
   }


   // Loads the help set on first use.
   public void displayHelp(String id,
                           DebugWindow win)
   {
      // A null broker means the help set was never loaded or the last load failed, so loading is
      // attempted on every call until it succeeds.
      if (m_helpBroker == null)
      {
         // The clock is posted only while loading and is retracted after the try block, so it
         // comes down whether loading succeeded, found no URL or threw.
         if (win != null)
            win.postClock();
         
         try
         {
            //
            // Find the HelpSet file and create the HelpSet object
            // 
            URL hsURL = HelpSet.findHelpSet(getClass().getClassLoader(),
                                            s_helpSet[m_helpSetId]);
         
            //
            // Search hsURL returns null if the helpset is not found
            //
            if (hsURL != null)
            {
               m_helpSet = new HelpSet(getClass().getClassLoader(), hsURL);

               // 
               // create the default HelpBroker for the help set
               //
               m_helpBroker = m_helpSet.createHelpBroker();
            }
            else
            {
               Util.errorMessage((win != null ? win.getJFrame() : null), MRI.get("DBG_ERROR"),
                                 MRI.get("DBG_JAVA_HELP_ID_NOT_FOUND"));
            }
         }
         catch (Throwable t)
         {
            // Any Throwable, including errors, is caught here, so a broken help set never
            // propagates to the caller and m_helpBroker stays null.
            t.printStackTrace();     
            
            Util.errorMessage((win != null ? win.getJFrame() : null), MRI.get("DBG_ERROR"),
                              MRI.get("DBG_JAVA_HELP_NOT_FOUND"));
         }

         if (win != null)
            win.retractClock();         
      }
      
      // Reached right after a successful load as well as on later calls, so the first call both
      // loads the help set and shows the topic.
      if (m_helpBroker != null)
      { 
         // The cast expects createHelpBroker to return a DefaultHelpBroker; a ClassCastException,
         // like an unknown id, lands in the catch below and is reported as a missing help id.
         try
         {
            ((DefaultHelpBroker)m_helpBroker).setActivationWindow(win != null ? win.getJFrame() : null);         
            // The topic is set before setDisplayed, so the help window opens on the requested
            // page.
            m_helpBroker.setCurrentID(id);
            m_helpBroker.setDisplayed(true); 
         }
         catch (Throwable t)
         {   
            //Called when help ID is not found
            Util.errorMessage((win != null ? win.getJFrame() : null), MRI.get("DBG_ERROR"),
                              MRI.get("DBG_JAVA_HELP_ID_NOT_FOUND"));
         }
      }
   }


   // Loads the help set on first use.
   public void displayHelp(String id,
                           Dialog  dlg)
   {  
      // Follows the same load-then-show path as the DebugWindow overload, but passes the dialog
      // itself as owner of the clock, the error messages and the help window; with a null dialog
      // the clock steps are skipped and null is passed on.
      if (m_helpBroker == null)
      {
         if (dlg != null)
            dlg.postClock();
      
         try
         {
            //
            // Find the HelpSet file and create the HelpSet object
            // 
            URL hsURL = HelpSet.findHelpSet(getClass().getClassLoader(),
                                            s_helpSet[m_helpSetId]);
         
            //
            // Search hsURL returns null if the helpset is not found
            //
            if (hsURL != null)
            {
               m_helpSet = new HelpSet(getClass().getClassLoader(), hsURL);

               // 
               // create the default HelpBroker for the help set
               //
               m_helpBroker = m_helpSet.createHelpBroker();
            }
            else
            {
               Util.errorMessage(dlg, MRI.get("DBG_ERROR"),
                                 MRI.get("DBG_JAVA_HELP_ID_NOT_FOUND"));
            }
         }
         catch (Throwable t)
         {
            t.printStackTrace();      
            Util.errorMessage(dlg, MRI.get("DBG_ERROR"),
                              MRI.get("DBG_JAVA_HELP_NOT_FOUND"));
         }
         
         if (dlg != null)
            dlg.retractClock();
      }
      
      if (m_helpBroker != null)
      { 
         try
         {
            ((DefaultHelpBroker)m_helpBroker).setActivationWindow(dlg);
            m_helpBroker.setCurrentID(id);
            m_helpBroker.setDisplayed(true);
         }
         catch (Throwable t)
         {   
            //Called when help ID is not found
            Util.errorMessage(dlg, MRI.get("DBG_ERROR"),
                              MRI.get("DBG_JAVA_HELP_ID_NOT_FOUND"));
         }
      }         
   }
   
}
