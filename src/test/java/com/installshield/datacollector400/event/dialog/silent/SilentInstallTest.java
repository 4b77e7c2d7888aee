/*
 * Runs the whole silent install end to end. Each test gets a fresh copy of stubs/image and
 * stubs/ifs, edits dcInputs.txt with set and starts Wizard in a child JVM. It then checks the exit
 * status, the output, the install logs and the files left behind. Tests that need a second clean
 * run call copyExample again.
 */
package com.installshield.datacollector400.event.dialog.silent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;

/** Each job run as the program runs it: the Wizard in a child JVM, on a copy of the example in stubs/. */
public class SilentInstallTest {
	/**
	 * These paths are relative to work; the ifs/ ones lie in the host folder that the child gets
	 * as as400.ifs.root.
	 */
	private static final String AM_HOME = "ifs/QIBM/UserData/ITCAM/DC/";
	private static final String WAS_HOME = "ifs/QIBM/ProdData/WebSphere/AppServer/V61/Base/";
	private static final String INSTALLER = "image/Installer-DC/";

	private File work;
	private int status;
	private String output;

	@Before
	public void copyExample() throws Exception {
		work = Files.createTempDirectory("dcinst").toFile();
		// This needs a Unix cp and a working directory that holds stubs/.
		assertEquals(0, new ProcessBuilder("cp", "-R", "stubs/image", "stubs/ifs", work.getPath()).start().waitFor());
		// The OS400Service stub creates no parent folders, so CRTSAVF and RSTOBJ into QGPL need
		// QGPL.LIB to exist first.
		new File(work, "ifs/tmp").mkdirs();
		new File(work, "ifs/QSYS.LIB/QGPL.LIB").mkdirs();
	}

	private void install() throws Exception {
		File dir = new File(work, INSTALLER + "silent/run");
		dir.mkdirs();
		// A child JVM is used because Wizard.exit calls System.exit, which would end the test JVM.
		// Its classpath is target/classes, so the classes must be built first.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				new File("target/classes").getAbsolutePath(), "-Das400.ifs.root=" + new File(work, "ifs"),
				"com.installshield.wizard.Wizard").directory(dir).redirectErrorStream(true).start();
		// Stderr is merged into stdout so the exit message lands in output. The output is read to
		// its end before waitFor so that a full pipe cannot stall the child.
		output = new String(p.getInputStream().readAllBytes());
		status = p.waitFor();
	}

	/** Sets a key of dcInputs.txt; null takes it out. */
	private void set(String key, String value) throws Exception {
		// Drops every line that starts with key= and appends the new pair at the end. For example,
		// set("CONFIGURE", "false") leaves exactly one CONFIGURE line, placed last.
		File f = new File(work, INSTALLER + "dcInputs.txt");
		List<String> lines = new ArrayList<String>();
		for (String line : Files.readAllLines(f.toPath())) {
			if (!line.startsWith(key + "=")) lines.add(line);
		}
		if (value != null) lines.add(key + "=" + value);
		Files.write(f.toPath(), lines);
	}

	private String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(work, path).toPath()), StandardCharsets.UTF_8);
	}

	private boolean exists(String path) {
		return new File(work, path).exists();
	}

	private String log() throws Exception {
		String text = "";
		for (File f : new File(work, INSTALLER).listFiles()) {
			if (f.getName().startsWith("iSerials_dc_v61_install_log_")) text += read(INSTALLER + f.getName());
		}
		return text;
	}

	private String file(String dir, String part) {
		// Returns the first name that contains part, or null. When several names match, the one
		// picked depends on the order list gives.
		for (String name : new File(work, dir).list()) {
			if (name.contains(part)) return dir + name;
		}
		return null;
	}

	@Test
	public void installsAndConfigures() throws Exception {
		// A file with an apostrophe in its name holds a placeholder. The install must still
		// succeed and log a failed CCSID conversion, and this file must stay as written with no
		// .bk copy.
		String unconvertible = "image/dc/dc_home/notes/it's.properties";
		new File(work, unconvertible).getParentFile().mkdirs();
		Files.write(new File(work, unconvertible).toPath(), "home=@{AM_HOME}\n".getBytes());
		install();
		assertEquals(output, 0, status);
		assertTrue(output.contains("installation successfully completed"));

		String properties = read(AM_HOME + "itcamdc/etc/datacollector.properties");
		assertTrue(properties.contains("am.home=/QIBM/UserData/ITCAM/DC/itcamdc"));
		assertFalse(properties, properties.contains("@{"));
		assertTrue(exists(AM_HOME + "config_dc/dcInputs.txt"));
		assertTrue(exists(AM_HOME + "runtime/was61.node1.server1"));

		// Each LIB/OBJ must exist as the file /QSYS.LIB/LIB.LIB/OBJ.SRVPGM.
		for (String object : new String[] { "QTIVCCGTS.LIB/LIBCCLOG", "QTIVCCGTS.LIB/LIBCFFDC", "QTIVCCGTS.LIB/LIBMSG23",
				"QTIVTMTP.LIB/LIBJITI", "QTIVTMTP.LIB/LIBJVMPI", "QGPL.LIB/SJITI", "QGPL.LIB/AM_SUN_16" }) {
			assertTrue(object, exists("ifs/QSYS.LIB/" + object + ".SRVPGM"));
		}

		String attributes = read(file(INSTALLER, "setAttrsForServer_"));
		assertEquals(attributes, read(WAS_HOME + "config/server1.properties"));
		assertTrue(attributes.contains("-agentlib:am_sun_16"));
		assertTrue(exists(file("ifs/tmp/ibm_am_installer_dc/", ".zip")));

		String log = log();
		for (String step : new String[] { "Successed to read", "WAS Version is: 6.1.0.29 BASE", "processType : UnManagedProcess",
				"create ascii file on OS/400", "Executing:RSTOBJ OBJ(LIBCCLOG)", "Executing:CRTSAVF FILE(QGPL/AMV5R416)",
				"dcGenConcreteConfig", "backupConfig", "osgiCfgInit", "installation successfully completed" }) {
			assertTrue(step, log.contains(step));
		}
		assertTrue(log.contains("CCSID convertion failed."));
		assertEquals("home=@{AM_HOME}\n", read(unconvertible));
		assertFalse(exists(unconvertible + ".bk"));
	}

	@Test
	public void installsWithoutConfiguring() throws Exception {
		String before = read(WAS_HOME + "config/server1.properties");
		set("CONFIGURE", "false");
		install();
		assertEquals(output, 0, status);
		assertTrue(output.contains("installation successfully completed"));

		assertTrue(read(AM_HOME + "itcamdc/etc/datacollector.properties").contains("kernel.hosts=localhost"));
		assertTrue(exists("ifs/QSYS.LIB/QGPL.LIB/AM_SUN_16.SRVPGM"));
		assertFalse(exists(AM_HOME + "runtime"));
		assertFalse(exists("image/dc/dc_home/runtime"));
		assertEquals(before, read(WAS_HOME + "config/server1.properties"));
		assertEquals(null, file(INSTALLER, "setAttrsForServer_"));
		assertEquals(null, file("ifs/tmp/ibm_am_installer_dc/", ".zip"));
	}

	@Test
	public void writesTheFullFormAndTheShortenedOneForWps51() throws Exception {
		install();
		assertEquals(output, 0, status);
		String full = read(file(INSTALLER, "setAttrsForServer_"));
		// Cuts out the text between genericJvmArguments and classpath, which relies on
		// genericJvmArguments coming first.
		String arguments = full.substring(full.indexOf("server.genericJvmArguments="), full.indexOf("server.classpath="));
		assertTrue(arguments.contains("-Dam.home=") && arguments.contains("-agentlib:am_sun_16 "));
		// Checks properties 0 to 15: i = 14 must be absent, and every other index, such as 15,
		// must be present.
		for (int i = 0; i <= 15; i++) {
			assertEquals("systemproperty" + i, i != 14, full.contains("server.systemproperty" + i + "="));
		}

		// Starts from a fresh copy, because a second install on the same folder is refused.
		copyExample();
		set("WAS_TYPE", "wps");
		set("WPS_VERSION", "51");
		install();
		assertEquals(output, 0, status);
		String cut = read(file(INSTALLER, "setAttrsForServer_"));
		assertTrue(cut.contains("-agentlib:am_sun_16=${ITCAM61HOME}/runtime/was61.wps51.node1.server1/"));
		assertFalse(cut.contains("-Dam.home="));
		assertTrue(cut.contains("server.systemproperty0=java.security.policy="));
		assertFalse(cut.contains("server.systemproperty1="));
	}

	@Test
	public void refusesAServerConfiguredBeforeAndAConfigurationThatFails() throws Exception {
		install();
		assertEquals(output, 0, status);
		// The second install on the same folder must exit with 255.
		install();
		assertEquals(output, 255, status);
		assertTrue(output.contains("Server had been configured with another Data Collector."));

		copyExample();
		// Without the configuration script, the wsadmin step fails with status 10.
		new File(work, "image/dc/dc_home/config_dc/configDataCollector.jacl").delete();
		install();
		assertEquals(output, 10, status);
		assertTrue(log().contains("wsadmin -conntype NONE"));
	}

	@Test
	public void keepsTheExportAddressGivenFallsBackToTheBindOneAndRefusesAnEmptyOne() throws Exception {
		String installed = AM_HOME + "itcamdc/etc/datacollector.properties";
		// Each case is {export address set, address expected}. A null case removes the key, so the
		// bind address localhost is expected instead.
		String[][] cases = { { "dc-export.example", "dc-export.example" }, { null, "localhost" } };
		for (String[] c : cases) {
			copyExample();
			set("AM_SOCKET_BINDIP", "localhost");
			set("AM_SOCKET_EXPORTIP", c[0]);
			install();
			assertEquals(output, 0, status);
			assertTrue(read(installed).contains("am.socket.exportip=" + c[1] + "\n"));
		}

		copyExample();
		set("AM_SOCKET_EXPORTIP", "");
		install();
		assertEquals(output, 3, status);
		assertTrue(output.contains("property not set:[AM_SOCKET_EXPORTIP]"));
	}

	@Test
	public void refusesSettingsMissingOrOutOfRange() throws Exception {
		// Each case is {key, value or null to remove it, text expected after "property not set:"}.
		// For example, PROBE_RMI_PORT=8300 falls outside 8200-8299.
		String[][] cases = { { "AM_HOME", null, "[AM_HOME]" },
				{ "OS400_VERSION", "V7R1", "[OS400_VERSION=[V5R2|V5R3|V5R4|V6R1]]" },
				{ "PROBE_RMI_PORT", "8300", "[PROBE_RMI_PORT=[8200-8299]]" } };
		for (String[] c : cases) {
			copyExample();
			set("FIREWALL_ENABLE", "true");
			set(c[0], c[1]);
			install();
			assertEquals(output, 3, status);
			assertTrue(output, output.contains("property not set:" + c[2]));
		}
	}

	@Test
	public void refusesNoEditionAnExistingInstallFolderAndAnUnsupportedVersion() throws Exception {
		new File(work, "image/dc/dc_home/itcamdc/ITCAMBASIC/am.mod").delete();
		install();
		assertEquals(output, 255, status);
		assertTrue(log().contains("Failed to check the am.mod file"));

		copyExample();
		new File(work, AM_HOME).mkdirs();
		install();
		assertEquals(output, 5, status);
		assertTrue(output.contains("can not install on existing directory"));

		copyExample();
		String product = WAS_HOME + "properties/version/WAS.product";
		Files.write(new File(work, product).toPath(), read(product).replace("6.1.0.29", "8.0.0.0").getBytes());
		install();
		assertEquals(output, 3, status);
		assertTrue(output.contains("unsupported version is detected"));
	}

	@Test
	public void withGlobalSecurityLogsNoPasswordAndFillsTheEncryptedOne() throws Exception {
		set("GLOBAL_SECURITY", "true");
		set("WS_USER", "wasadmin");
		set("WS_PASSWORD", "Plain4Secret");
		Files.write(new File(work, "image/dc/dc_home/itcamdc/etc/datacollector.properties").toPath(),
				"was.password=@{WAS_PASSWORD}\n".getBytes(), StandardOpenOption.APPEND);
		install();
		assertEquals(output, 0, status);

		String log = log();
		assertFalse(log.contains("Plain4Secret"));
		String marker = "Password after encypted is ";
		// The encrypted text is taken from the log as the first word after the marker. The test
		// cannot compute it, because the stubbed AMCryptoManager generates a new AES key in each
		// JVM.
		String encrypted = log.substring(log.indexOf(marker) + marker.length()).split("\\s")[0];
		String runtime = read(AM_HOME + "runtime/was61.node1.server1/was61.node1.server1.datacollector.properties");
		assertTrue(runtime, encrypted.length() > 0 && runtime.contains("was.password=" + encrypted + "\n"));
	}
}
