/*
 * Checks connecting and signing on from start to finish. Each test sets up a host with Ui.host,
 * giving a password level and a system version, then starts a session with command-line arguments.
 * It answers the sign-on dialog and waits until the session connects or reports an error. The
 * cases cover connecting at each password level, remembering a password in the cache file, the
 * messages for an unknown host, a refused sign-on and a host that is not running, cancelling, and
 * the actions an older host cannot serve.
 */
package com.ibm.iseries.debug;

import static org.junit.Assert.*;

import com.ibm.iseries.debug.dialog.SignonDialog;
import com.ibm.iseries.debug.util.PasswordSecurity;

import java.awt.Cursor;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.Test;

/** Connect and sign on to the stand-in host. */
public class ConnectTest extends Ui
{
	@Test
	public void startsTheDebugServiceAndConnectsAtEveryPasswordLevel() throws Exception
	{
		// Runs at password levels 0, 1 and 2; PassEncrypt0Util handles levels 0 and 1.
		for (int level = 0; level < 3; level++)
		{
			Ui.reset();
			Ui.host(level, 7.5, false);
			ISeriesDebugContext ctx = Ui.start("-s", "localhost", "-u", "bob", "-p", "LIB/PGM");
			// Before connecting, the title holds the system name in upper case and the program.
			assertEquals("System Debugger - LOCALHOST - LIB/PGM", ctx.getDebugFrame().getTitle());
			Ui.signon("Secret1", false);
			Ui.until(() -> ctx.isConnected());
			assertTrue("level " + level, ctx.isConnected());
			String console = Ui.console(ctx);
			// The pattern (?s) lets .* span lines and fixes the order: the first connect fails,
			// the debug server is started, and the second connect succeeds.
			assertTrue(console, console.matches("(?s)Connecting.*Cannot communicate.*Starting the debug server.*Connecting.*Connected to system Localhost.*"));
			// After connecting, the title also shows the debug server's job id.
			assertEquals("System Debugger - LOCALHOST - LIB/PGM - 000001/BOB/QDBGSRV", ctx.getDebugFrame().getTitle());
			assertEquals(7.5, ctx.getSystemVersion(), 0);
			assertTrue(ctx.getAction("showdsm").isEnabled());
		}
	}

	@Test
	public void remembersThePasswordOnlyWhenAskedAndUntilItExpires() throws Exception
	{
		Ui.host(2, 7.5, true);
		ISeriesDebugContext ctx = Ui.start("-s", "localhost", "-u", "bob");
		Ui.signon("Secret1", true);
		Ui.until(() -> ctx.isConnected());
		Ui.closeAll();
		// The cache file must be readable and writable by its owner only.
		assertEquals(PosixFilePermissions.fromString("rw-------"), Files.getPosixFilePermissions(new File(Ui.HOME, ".idbgcache").toPath()));

		Ui.newCache();
		Ui.host(2, 7.5, true);
		ISeriesDebugContext again = Ui.start("-s", "localhost", "-u", "bob");
		Ui.until(() -> again.isConnected());
		assertTrue(again.isConnected());
		// The second start connects from the cache without showing the sign-on dialog.
		for (Window w : Window.getWindows())
			assertFalse(w instanceof SignonDialog && w.isShowing());

		PasswordSecurity.instance().remember("localhost", "ann", "pw", false, 5);
		PasswordSecurity.instance().remember("localhost", "bob", "Secret1", true, -1);
		Ui.newCache();
		assertNull(PasswordSecurity.instance().prepareAS400("localhost", "ann"));
		// ann was stored without asking to remember, and bob's lifetime of -1 has already run out,
		// so neither has a password after the reload.
		assertNull(PasswordSecurity.instance().prepareAS400("localhost", "bob"));

		// A failed local host lookup leaves the local user and host names empty.
		for (String name : new String[] { "m_thisUser", "m_thisSystem" })
		{
			Field f = PasswordSecurity.class.getDeclaredField(name);
			f.setAccessible(true);
			// Sets the private local user and host name fields to empty strings through
			// reflection.
			f.set(PasswordSecurity.instance(), "");
		}
		PasswordSecurity.instance().remember("localhost", "bob", "Secret1", true, 5);
		// Remembering still works with both local names empty.
		assertEquals("Secret1", Ui.get(PasswordSecurity.instance().prepareAS400("localhost", "bob"), "m_password"));
	}

	@Test
	public void tellsTheUserOfAnUnknownHostAndARefusedSignon() throws Exception
	{
		Ui.start("-s", "no-such-host.invalid", "-u", "bob");
		// The system name appears with only its first letter in upper case.
		assertTrue(Ui.message().contains("System No-such-host.invalid is not a known host."));

		Ui.closeAll();
		Ui.host(2, 7.5, true);
		ISeriesDebugContext ctx = Ui.start("-s", "localhost", "-u", "bob");
		Ui.signon("wrong", false);
		assertTrue(Ui.message().contains("System Localhost refused the sign-on of user bob."));
		assertFalse(ctx.isConnected());
	}

	@Test
	public void cancelStopsTheConnect() throws Exception
	{
		Ui.host(2, 7.5, true);
		ISeriesDebugContext ctx = Ui.start("-s", "localhost", "-u", "bob");
		SignonDialog d = Ui.waitFor(SignonDialog.class);
		// A caller's wait cursor outlasts the failed connect.
		Ui.edt(() -> {
			// Runs on the Swing event thread; the check at 1109 confirms that the cancelled
			// connect does not retract this wait cursor.
			ctx.postClock();
			return null;
		});
		Ui.click(d, "Cancel");
		// An empty comm link id marks that the connect attempt has ended.
		Ui.until(() -> ctx.getCommLinkId().length() == 0);
		assertFalse(ctx.isConnected());
		// Cancelling is not reported as a communication failure.
		assertFalse(Ui.console(ctx).contains("Cannot"));
		assertEquals(Cursor.WAIT_CURSOR, ctx.getComponent().getCursor().getType());
	}

	@Test
	public void showsTheCommunicationErrorOnceWhenNoHostRuns() throws Exception
	{
		ISeriesDebugContext ctx = Ui.start("-s", "localhost", "-u", "bob");
		Ui.signon("Secret1", false);
		assertTrue(Ui.message().contains("Cannot communicate with system Localhost."));
		// Half a second gives a repeated error dialog time to appear before the check that none is
		// showing.
		Thread.sleep(500);
		for (Window w : Window.getWindows())
			assertFalse(w instanceof com.ibm.iseries.debug.dialog.ISeriesMessageDialog && w.isShowing());
		assertFalse(ctx.isConnected());
	}

	@Test
	public void anOlderHostLeavesActionsItCannotServeUnsupported() throws Exception
	{
		Ui.host(1, 7.1, true);
		ISeriesDebugContext ctx = Ui.start("-s", "localhost", "-u", "bob");
		Ui.signon("Secret1", false);
		Ui.until(() -> ctx.isConnected());
		Ui.edt(() -> {
			// Against a 7.1 host, enabling showdsm still leaves it disabled, while strdbg remains
			// enabled.
			ctx.enableAction("showdsm", true);
			return null;
		});
		assertFalse(ctx.getAction("showdsm").isEnabled());
		assertTrue(ctx.getAction("strdbg").isEnabled());
	}
}
